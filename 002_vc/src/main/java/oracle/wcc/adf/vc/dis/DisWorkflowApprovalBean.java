/*
 * Backs a DIS page for signing and approving the latest revision named in the request. The
 * constructor reads disCallback, applies localization preferences and checks the SIGN_AND_APPROVE
 * capability on that revision. When the capability is granted, it initializes the shared
 * WorkflowApprovalBean with the revision. Whether that bean has a form decides the onload status.
 * signAndApprove delegates to the shared bean and, depending on the outcome, tears it down,
 * re-renders the psl1 component and reports the status. cancel always tears down and asks the host
 * to dismiss.
 */
package oracle.wcc.adf.vc.dis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.CapabilitiesManager.Capability;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.WorkflowApprovalBean;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

/**
 * 
 * <b>INTERNAL ONLY</b> This class represents a wrapper bean for workflow approval operations.
 *
 */
public class DisWorkflowApprovalBean implements Serializable {
  private final static Integer PAGE_MINIMUM_WIDTH  = 500;
  private final static Integer PAGE_MINIMUM_HEIGHT = null;
  private static final WccLogger s_Logger = WccLogger.getLogger();

  private String m_TriggerParameter = null;
  private String m_DisCallback      ;
  /**
   * Set true only after initialization produces a form; both signAndApprove and cancel reset it to
   * false when they tear down the shared bean.
   */
  private boolean m_FormDefined     = false;

  public DisWorkflowApprovalBean() {
    s_Logger.log(Level.FINE, "constructor");
    if(DisHelper.isPageExpired())
      return;

    // Fetch the bean properties
    m_DisCallback = (String) JsfUtils.resolveExpression("#{param.disCallback}");

    DisHelper.processLocalizationPreferences();

    Revision revision = UrlUtils.getLatestRevisionFromRequest();

    // A null revision skips every check, so the onload status is ERROR.
    if(revision != null) {
      // Check the user's permissions on the "latest" revision
      CapabilitiesManager cm = CapabilitiesManager.getInstance();

      Set<Capability> testSet = new HashSet<Capability>();
      testSet.add(Capability.SIGN_AND_APPROVE);
      List<Revision> items = new ArrayList<Revision>();
      items.add(revision);
      Map<String, Boolean> capabilities = cm.getCapabilities(items, testSet);
      // A missing or null entry in the capability map counts as no capability.
      boolean hasCapability = Boolean.TRUE.equals(capabilities.get(Capability.SIGN_AND_APPROVE.toString()));

      if(!hasCapability) {
        MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_NO_SIGN_AND_APPROVE_CAPABILITY", revision.getDisplayName());

      } else {
        // Get the WorkflowApprovalBean and trigger initialization with the Revision
        WorkflowApprovalBean wfaBean = WorkflowApprovalBean.getCurrentInstance();
        // There is no try block here, so an exception from initialization leaves the constructor
        // before the onload script is emitted.
        wfaBean.initializeForDis(revision);

        // If the WorkflowApprovalBean has a form, then it must be fully defined
        if(wfaBean.getMetadataFormBean().getForm() != null)
          m_FormDefined = true;
      }
    }

    // Resolve doc complete onload callback
    DisHelper.RenderStatus status = isFormDefined() ? DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;
    String script = DisHelper.generateOnloadCallback(status, PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, getDisCallback());
    JsfUtils.invokeJavaScript(script);
  }

  public void setTriggerParameter(String triggerParameter) {
    // Intentionally empty
  }

  public String getTriggerParameter() {
    return m_TriggerParameter;
  }

  public String getDisCallback() {
    return m_DisCallback;
  }

  public boolean isFormDefined() {
    return m_FormDefined;
  }

  /**
   * ActionListener for "Sign And Approve" command.
   * 
   * @param actionEvent
   */
  public void signAndApprove(ActionEvent actionEvent) {
    Profiler.captureEventHandler();
    try {
      // Delegate the sign and approve operation to WorkflowApprovalBean
      WorkflowApprovalBean.OperationStatus status = WorkflowApprovalBean.getCurrentInstance().signAndApprove(actionEvent);

      // Decide what action to take based on the returned status
      switch(status) {
      // SUCCESS, TIMEOUT and ERROR share one path: tear down, reset the flag, re-render, then
      // report the status to the host.
      case SUCCESS:
      case TIMEOUT:
      case ERROR:

        // Signal that the DIS is torn down
        WorkflowApprovalBean.getCurrentInstance().tearDown();
        // Reset so that isFormDefined reflects the torn-down state when the region re-renders.
        m_FormDefined = false;

        // Partially update the view
        UIComponent psl = JsfUtils.findComponentViaParent(actionEvent.getComponent(), "psl1");
        // psl1 is looked up relative to the command component and added as a partial target so it
        // re-renders after teardown.
        AdfFacesContext.getCurrentInstance().addPartialTarget(psl);

        // Generate javascript to notify the host control of the outcome
        String script = generateJavaScript("approveComplete", status);
        JsfUtils.invokeJavaScript(script);
        break;

      case LOGOUT:
        // User has logged out, can't continue. Generate script to pass status back to
        // host control. Do NOT partial page update.
        script = generateJavaScript("approveComplete", status);
        JsfUtils.invokeJavaScript(script);
        break;

      // Any other status sends nothing to the host.
      default:
        break;
      }

    } catch (Exception exp) {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   * ActionListener for "Cancel" command. Generates javascript to command the
   * host control to dismiss the floating panel.
   * 
   * @param actionEvent
   */
  public void cancel(ActionEvent actionEvent) {
    Profiler.captureEventHandler();
    try {
      // Signal that the DIS is torn down
      WorkflowApprovalBean.getCurrentInstance().tearDown();
      m_FormDefined = false;

      // Partially update the view
      UIComponent psl = JsfUtils.findComponentViaParent(actionEvent.getComponent(), "psl1");
      AdfFacesContext.getCurrentInstance().addPartialTarget(psl);

      // Generate javascript to command the host control to dismiss the floating panel
      String script = generateJavaScript("dismissHostControl", null);
      JsfUtils.invokeJavaScript(script);

    } catch (Exception e) {
      WccExceptionHandler.handleException(e);
    }
  }

  /**
   * Generate the javascript to be injected into the DIS document. Always specifies
   * the operation. If the operation is "approveComplete" and a status is given, then
   * the status of the operation is also specified.
   * 
   * @param operation
   * @param status
   * @return operation script
   */
  private String generateJavaScript(String operation, WorkflowApprovalBean.OperationStatus status) {
    assert (operation != null);
    StringBuilder sb = new StringBuilder();
    sb.append("var returnObj = new Object();");

    // Specify the operation
    sb.append("returnObj.operation = '" + operation + "';");

    // The status is written as its toString() text inside single quotes, without escaping, and
    // only for approveComplete.
    if(operation.equals("approveComplete") && status != null) {
      // Specify operation status
      sb.append("returnObj.operationStatus = '");
      sb.append(status.toString());
      sb.append("';");
    }

    // Invoke the DIS callback with this returnObj
    sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
    sb.append(DisHelper.escapeDisCallback(getDisCallback()));
    sb.append("', returnObj);");

    s_Logger.log(Level.FINEST, " ### script = ", sb.toString());
    return sb.toString();
  }

}
