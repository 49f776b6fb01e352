/*
 * Drives the signature-and-approval step for a revision pending approval, either through a popup
 * or, in DIS mode, inline without a popup. Opening first checks that the browser connection is
 * secure and that the content server connection allows signing. It then loads the revision, builds
 * its signature metadata form, and starts the timer when the popup is fetched or at once in DIS
 * mode. signAndApprove then enforces the two-minute window, validates the form, re-authenticates
 * the user and submits the approval with the form values and possibly the password. On success it
 * closes the popup and refreshes the document info page or the main page. The revision, form and
 * start time are kept on the bean between requests of the same view.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.impl.WccInstanceImpl;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.resource.WorkflowBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * View-scoped backing bean for the approval popup on the
 * DocInfoPage and MainPage. This page allows the user to approve a
 * revision that is in a Pending Approval state.
 */
@ManagedBean(name = "wccWorkflowApprovalBean")
@ViewScoped
public class WorkflowApprovalBean extends AuthenticatorBean implements Serializable {
   /**
    * Id of the approval popup, found relative to the event's component both when showing and when
    * closing it.
    */
   private static final String POPUP_ID = "popupWfApproveDoc";

   /**
    * Operation status returned by signAndApprove.
    */
   public enum OperationStatus {
      /**
       * LOGOUT is produced only in DIS mode, after re-authentication reports the maximum number of
       * failed attempts.
       */
      SUCCESS, TIMEOUT, VALIDATION_FAILURE, ERROR, LOGOUT;
   }

   private static final WccLogger s_Logger = WccLogger.getLogger();
   private Revision m_Revision;
   private DynamicFormBean m_MetadataFormBean;
   private Form m_MetadataForm;
   /**
    * Start of the two-minute approval window, set by popupFetchListener or initializeForDis and
    * cleared to 0 by tearDown.
    */
   private long m_StartTimeMillis;
   /**
    * Once set by initializeForDis, this flag stays true for the bean's lifetime, because only the
    * constructor assigns false.
    */
   private boolean m_DisMode;
   /**
    * Chooses which page signAndApprove refreshes after an approval made from the popup.
    */
   private boolean m_DocInfoPageMode;


   /**
    * Constructor.
    * 
    * Do not invoke this constructor directly. It is invoked automatically
    * by JSF by following the EL binding expression #{wccWorkflowApprovalBean}.
    */
   public WorkflowApprovalBean() {
      m_MetadataFormBean = new DynamicFormBean();
      // The string matches this bean's managed-bean name plus its metadataFormBean property, so
      // renaming either requires changing it.
      getMetadataFormBean().setDynamicFormBeanExpression("wccWorkflowApprovalBean.metadataFormBean");
      m_DisMode = false;
      m_DocInfoPageMode = false;
   }

   /**
    * Get the current instance of WorkflowApprovalBean from the managed
    * bean called <b>wccWorkflowApprovalBean</b>.
    *
    * @return current WorkflowApprovalBean instance.
    * @throws NullPointerException if a matching bean instance cannot be
    *                              found.
    */
   public static WorkflowApprovalBean getCurrentInstance() {
      // A null result means the EL name did not resolve to a bean, which is turned into an
      // explicit exception.
      WorkflowApprovalBean wfApprovalBean = (WorkflowApprovalBean) JsfUtils.resolveExpression("#{wccWorkflowApprovalBean}");
      if (wfApprovalBean == null) {
         throw new NullPointerException("Could not find a WorkflowApprovalBean");
      }
      return wfApprovalBean;
   }

   /**
    * Get the revision being approved.
    *
    * @return Revision
    */
   public Revision getRevision() {
      return m_Revision;
   }

   /**
    * Set the revision being approved.
    *
    * @param revision Revision being approved
    */
   public void setRevision(Revision revision) {
      m_Revision = revision;
   }

   /**
    * Get the DynamicFormBean for the metadata form.
    *
    * @return DynamicFormBean metadataFormBean.
    */
   public DynamicFormBean getMetadataFormBean() {
      return m_MetadataFormBean;
   }

   /**
    * @param formBean the formBean value to set
    */
   public void setMetadataFormBean(DynamicFormBean formBean) {
      m_MetadataFormBean = formBean;
   }

   /**
    * Get the metadata form.
    *
    * @return metadataForm
    */
   public Form getMetadataForm() {
      return m_MetadataForm;
   }

   /**
    * Set the metadata form.
    *
    * @param form The form to be set
    */
   public void setMetadataForm(Form form) {
      m_MetadataForm = form;
   }

   public boolean isDisMode() {
      return m_DisMode;
   }

   public boolean isDocInfoPageMode() {
      return m_DocInfoPageMode;
   }

   public void setDocInfoPageMode(boolean docInfoPageMode) {
      m_DocInfoPageMode = docInfoPageMode;
   }

   /**
    * Checks whether the request is executed on a secure connection, unless
    * the electronic signature SSL check is disabled.
    * 
    * @return <tt>true</tt> if the request is secure, <tt>false</tt> otherwise.
    */
   public boolean isSecureRequest() {
      WccInstance wccInstance = WccContext.getWccInstance(null);
      boolean isESigSSLCheckDisabled = ConfigurationManager.getInstance().isESigSSLCheckDisabled(wccInstance);
      boolean result = false;
      // With the electronic signature SSL check disabled, any request counts as secure. Otherwise
      // the servlet request's own isSecure flag decides.
      if (isESigSSLCheckDisabled) {
         result = true;
      }
      else {
         FacesContext facesContext = FacesContext.getCurrentInstance();
         ExternalContext externalContext = facesContext.getExternalContext();
         HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
         result = request.isSecure();
      }
      return result;
   }

   /**
    * Show the popup.
    *
    * @param dID DID of revision to approve
    * @param component JSF component
    */
   public void showApprovalPopup(BigInteger dID, UIComponent component) {
      // Clears state from any earlier approval through the inherited reset() before a new revision
      // is loaded.
      reset();
      if (isSecureRequest()) {
         setRevision(DocumentManager.getInstance().findByDID(null, dID));
         // A second check covers the link from this application to the content server, while
         // isSecureRequest covered the browser connection.
         if (!isRequestAllowed(getRevision())) {
            MessageUtils.addWccErrorMessage(WorkflowBundle.class, "NOT_SECURE_REQUEST_CS");
         }
         else {
            initializeMetadataForm();
            RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(component, POPUP_ID);
            // The timer is not started here; popupFetchListener starts it when the popup content
            // is fetched.
            popup.show(new RichPopup.PopupHints());
         }
      }
      else {
         MessageUtils.addWccErrorMessage(WorkflowBundle.class, "NOT_SECURE_REQUEST");
      }
   }

   public void initializeForDis(Revision revision) {
      // DIS mode is set before the shared checks, and the timer starts immediately because no
      // popup fetch will occur.
      m_DisMode = true;
      reset();
      if (isSecureRequest()) {
         setRevision(revision);
         if (!isRequestAllowed(getRevision())) {
            MessageUtils.addWccErrorMessage(WorkflowBundle.class, "NOT_SECURE_REQUEST_CS");
         }
         else {
            initializeMetadataForm();
            m_StartTimeMillis = System.currentTimeMillis();
         }
      }
      else {
         MessageUtils.addWccErrorMessage(WorkflowBundle.class, "NOT_SECURE_REQUEST");
      }
   }

   /**
    * Sign and approve the revision.
    *
    * @param actionEvent Action event.
    *
    * @return OperationStatus.
    */
   public OperationStatus signAndApprove(ActionEvent actionEvent) {
      // the password is only sent along when the connection is over HTTP
      boolean sendPassword = false;
      // The password field is located relative to the button that fired the event, using this id
      // as it stands.
      RichInputText itPassword = (RichInputText) JsfUtils.findComponentViaParent(actionEvent.getComponent(), "APPSV:it2");
      String password = getPassword();
      // refresh the password field
      AdfFacesContext.getCurrentInstance().addPartialTarget(itPassword);
      OperationStatus status;
      // The limit is 120000 ms, that is, two minutes. When the timer was never started or was
      // cleared by tearDown, the start is 0, so the difference is the full current time and the
      // result is always TIMEOUT.
      if (System.currentTimeMillis() - m_StartTimeMillis > 120000L) {
         // approval timed out; do NOT perform the approval
         status = OperationStatus.TIMEOUT;
         if (!isDisMode()) {
            // if this page is a dismode page, then leave the popup open
            closePopup(actionEvent);
         }
         MessageUtils.addWccErrorMessage(WorkflowBundle.class, "WF_SIGN_FAILURE");
      }
      else {
         // This status remains when the form is invalid, when the password is wrong, or when
         // re-authentication ends some other way in popup mode.
         status = OperationStatus.VALIDATION_FAILURE;
         if (formValidationSuccess()) {
            // The flag passed is true in popup mode and false in DIS mode.
            Result result = reauthenticate(!isDisMode());
            if (result == Result.SUCCESS) {
               WccInstanceImpl wccInstanceImpl = (WccInstanceImpl) WccContext.getWccInstance(getRevision().getWccInstanceName());
               sendPassword = wccInstanceImpl.isConnectionOverHttp();
               Map<String, Serializable> metaDataValues = getMetadataValues();
               // The form values are copied into a new map so that adding the password does not
               // alter them; a null or empty result gives an empty map.
               Map<String, Serializable> esigParams = ((metaDataValues != null) && !metaDataValues.isEmpty()) ?
                                                     new HashMap<>(metaDataValues)
                                                     :
                                                     new HashMap<>();
               // The password is added only when the content server link is HTTP and
               // isRequestAllowed accepts it, that is, when the link is secure or the SSL check is
               // disabled.
               if (sendPassword && isRequestAllowed(getRevision())) {
                  esigParams.put("ESigSignContentPassword", password);
               }
               status = DocumentOperationHelper.signAndApproveDocument(getRevision(), esigParams) ? 
                        OperationStatus.SUCCESS 
                        : 
                        OperationStatus.ERROR;
               if (!isDisMode()) {
                  // if this is an dismode page, then leave the popup open
                  closePopup(actionEvent);
                  // A document info page refreshes the current revision's properties, while the
                  // main page is flagged to rerun its query before being updated.
                  if (isDocInfoPageMode()) {
                     DocInfoBean docInfoBean = DocInfoBean.getCurrentInstance();
                     docInfoBean.updateDocProperties(actionEvent.getComponent(), DocInfoBean.USE_REVISION.USE_CURRENT_REVISION); 
                  }
                  else {
                     MainBean mainBean = MainBean.getCurrentInstance();
                     mainBean.setRerunQuery();
                     mainBean.updateMainPage(actionEvent.getComponent());
                  }
               }
            }
            else if (result == Result.FAILURE) {
               // A wrong password leaves the popup open with an error attached to the password
               // field, and the status stays VALIDATION_FAILURE.
               JsfUtils.addFacesErrorMessageForComponent(itPassword.getClientId(), WorkflowBundle.class, "INVALID_PASSWORD");
            }
            else {
               s_Logger.log(Level.FINE, "Re-authentication result: ", new Object[] { result });
               // Other results are only logged. Reaching the maximum failed attempts becomes
               // LOGOUT in DIS mode, and remains VALIDATION_FAILURE in popup mode.
               if (isDisMode() && (result == Result.FAILURE_MAX_ATTEMPTS)) {
                  status = OperationStatus.LOGOUT;
               }
            }
         }
      }
      return status;
   }

   /**
    * Validates the metadata form.
    *
    * @return <tt>true</tt> when the form is valid, <tt>false</tt> otherwise.
    */
   public boolean formValidationSuccess() {
      return getMetadataFormBean().validateForm();
   }

   /**
    * Check whether the Approve page form has unsaved changes.
    * 
    * @return <tt>true</tt> when user has made changes to form, <tt>false</tt> otherwise.
    */
   public boolean isFormDirty() {
      return getMetadataFormBean().getForm().isDirty();
   }


   /**
    * Retrieve the values from the approve popup metadata form.
    * 
    * @return metadata form values.
    */
   public Map<String, Serializable> getMetadataValues() {
      // Depends on initializeMetadataForm having run; before that, m_MetadataForm is null.
      return m_MetadataForm.getFieldValues();
   }


   /**
    * Reset the state of this bean.
    */
   public void tearDown() {
      reset();
      // With the start time cleared, any sign attempt times out until the popup is fetched again
      // or initializeForDis runs.
      m_StartTimeMillis = 0;
      getMetadataFormBean().reset();
   }

   /**
    * Handle the Approve action event.
    *
    * @param actionEvent Action event.
    */
   public void approveActionListener(ActionEvent actionEvent) {
      try {
         Profiler.captureEventHandler();
         // The returned status is not used here, because signAndApprove has already added any
         // messages and closed or refreshed what it needs.
         signAndApprove(actionEvent);
      }
      catch (Exception e) {
         // Any failure is handed to the shared exception handler instead of propagating out of the
         // listener.
         WccExceptionHandler.handleException(e);
      }
   }

   /**
    * Handle the cancel button click event.
    *
    * @param actionEvent Action event.
    */
   public void cancelActionListener(ActionEvent actionEvent) {
      try {
         Profiler.captureEventHandler();
         closePopup(actionEvent);
      }
      catch (Exception e) {
         WccExceptionHandler.handleException(e);
      }
   }

   /**
    * Handle the popup fetch event by restarting the 2-minute approval timer.
    *
    * @param popupFetchEvent Popup fetch event
    */
   public void popupFetchListener(PopupFetchEvent popupFetchEvent) {
      try {
         Profiler.captureEventHandler();
         // Each fetch of the popup restarts the two-minute window used by signAndApprove.
         m_StartTimeMillis = System.currentTimeMillis();
      }
      catch (Exception e) {
         WccExceptionHandler.handleException(e);
      }
   }

   /**
    * Handle the popup cancel event.
    *
    * @param popupCanceledEvent Popup canceledEvent
    */
   public void popupCancelListener(PopupCanceledEvent popupCanceledEvent) {
      try {
         Profiler.captureEventHandler();
         tearDown();
         // After the bean is cleared, both page message beans restore their earlier message.
         GlobalMessageBean.getCurrentInstance().restoreMessage();
         GuidanceMessageBean.getCurrentInstance().restoreMessage();
      }
      catch (Exception e) {
         WccExceptionHandler.handleException(e);
      }
   }

   /**
    * Close popup.
    * 
    * @param actionEvent Action event
    */
   private void closePopup(ActionEvent actionEvent) {
      RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(actionEvent.getComponent(), POPUP_ID);
      popup.cancel();
   }

   /**
    * Detects whether the request to sign content is allowed.
    * 
    * @param revision the revision.
    * @return <tt>true</tt> if the request is allowed, <tt>false</tt> otherwise.
    */
   private boolean isRequestAllowed(Revision revision) {
      // Only checked when assertions are enabled; callers pass the revision already loaded by the
      // show or initialize methods.
      assert revision != null;
      boolean allowed = true;
      WccInstanceImpl wccInstanceImpl = (WccInstanceImpl) WccContext.getWccInstance(revision.getWccInstanceName());
      // Signing is allowed unless the content server link uses HTTP without security. In that case
      // it is allowed only when the SSL check is disabled for that instance.
      if (wccInstanceImpl.isConnectionOverHttp()) {
         if (!wccInstanceImpl.isConnectionSecure()) {
            allowed = ConfigurationManager.getInstance().isESigSSLCheckDisabled(wccInstanceImpl);
         }
      }
      return allowed;
   }
   
   /**
    * Initialize the metadata form. This form is used to collect information
    * relating to a signature and its reason to be applied to the content.
    */
   protected void initializeMetadataForm() {
      FormManager fm = FormManager.getInstance();
      // The same form object is handed to the form bean, so validation through the bean and
      // getMetadataValues read the same fields.
      setMetadataForm(fm.getUpdateSignaturePropertiesForm(getRevision()));
      getMetadataFormBean().setForm(getMetadataForm());
   }
}
