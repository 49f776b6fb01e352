/*
 * Drives a view-scoped popup in which the user picks metadata values for a folder and has them
 * propagated through FolderOperationHelper. A button that carries a folderGUID attribute calls
 * launchPopup. That looks up the folder, keeps a writable copy, builds the metadata form with the
 * folder's ACL lists filled in, and opens the propagation popup. Submitting goes through
 * propagateMetadataActionListener. If any ACL field is among the form's values and the run is not
 * folders-only, a warning dialog comes first, and propagateWarningListener resumes with the stored
 * action event. propagateMetadata validates the form, requires at least one value and passes the
 * work on; DisMode switches between page-level messages and popup handling.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.resource.FoldersBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * Registered under the name wccPropagateMetadataBean; both the constructor's form-bean expression
 * and getCurrentInstance depend on that exact name.
 */
@ManagedBean(name = "wccPropagateMetadataBean")
@ViewScoped
public class PropagateMetadataBean implements Serializable
{
    /**
     * The logger.
     */
    private final static WccLogger s_Logger = WccLogger.getLogger();
    /**
     * Holds what createWritableCopy returned, not the folder passed in; it is null until a GUID
     * resolves, and launchPopup clears it before each lookup.
     */
    private Folder m_Folder;
    /**
     * Set in setFolderGuid even when the lookup fails, so it can name a GUID for which no folder
     * was found.
     */
    private String m_FolderGuid;
    /**
     * Both propagation options go back to false whenever setFolder installs a new folder.
     */
    private boolean m_FoldersOnlyPropagation;
    private boolean m_ForcePropagation;
    /**
     * The form for folder metadata.
     */
    private Form m_MetadataForm;
    
    /**
     * Created eagerly so the EL path in the constructor resolves; it only receives m_MetadataForm
     * once initializeMetadataForm runs with a non-null folder.
     */
    private DynamicFormBean m_MetadataFormBean = new DynamicFormBean();
    
    /**
     * When true, propagateMetadata reports an empty selection with a WCC error message and leaves
     * popups alone, neither closing nor refreshing them.
     */
    private boolean m_DisMode;
    
    private boolean m_ShowPopup;
    
    /**
     * The submit event saved by propagateMetadataActionListener, so that a yes in the ACL warning
     * dialog can replay propagation against the original component.
     */
    private ActionEvent actionEvent;
    
    
    public PropagateMetadataBean()
    {
      // The expression must match the @ManagedBean name plus the metadataFormBean property.
      m_MetadataFormBean.setDynamicFormBeanExpression("wccPropagateMetadataBean.metadataFormBean");
      m_DisMode = false;
      m_ShowPopup = false;
    }
    /**
     * Resolves the bean through EL, so JSF finds or creates the view-scoped instance; it throws
     * instead of returning null when nothing resolves.
     */
    public static PropagateMetadataBean getCurrentInstance()
    {
      PropagateMetadataBean metadataBean = 
        (PropagateMetadataBean)JsfUtils.
          resolveExpression("#{wccPropagateMetadataBean}");
      if (metadataBean == null)
        throw new NullPointerException("Could not find a PropagateMetadataBean");
      return metadataBean;
    }
    
    /**
    * Returns the folder corresponding to the GUID.
    *
    * @return the folder corresponding to the GUID.
    */
   public Folder getFolder()
   {
     return m_Folder;
   }
   
   /**
    * Returns the folder GUID passed to the page on the server.
    *
    * @return the folder GUID passed to the page on the server.
    */
   public String getFolderGuid()
   {
       return m_FolderGuid;
   }
   
   /**
    * Sets the folder GUID.
    *
    * @param folderGuid 
    * @see #getFolderGuid
    */
   public void setFolderGuid(String folderGuid)
   {
     // The assert only runs with assertions enabled; otherwise a null GUID reaches findFolder
     // unchecked.
     assert folderGuid != null;
     s_Logger.log(Level.FINE, "guid" + folderGuid);
     m_FolderGuid = folderGuid;
     // On a failed lookup setFolder is skipped, so the previous folder, form and flags stay in
     // place.
     Folder folder = findFolder(m_FolderGuid);
     if (folder != null)
     {
       setFolder(folder);
     }
   }
   
   public void setFolder(Folder folder)
   {
     assert folder != null;
     // The GUID is read back from the folder itself, so m_FolderGuid and m_Folder agree even when
     // setFolder is called directly.
     m_FolderGuid = folder.getFFolderGUID();
     // initializeMetadataForm reads getFolder, so the copy must be stored before the form is
     // built.
     m_Folder = (Folder)folder.createWritableCopy();
     initializeMetadataForm();
     setFoldersOnlyPropagation(false);
     setForcePropagation(false);
     
     
   }
   
   public DynamicFormBean getMetadataFormBean(){
     return m_MetadataFormBean;
   }
   
   public void setMetadataFormBean(DynamicFormBean formBean){
     m_MetadataFormBean = formBean;
   }
   
  public boolean getFoldersOnlyPropagation()
  {
    return m_FoldersOnlyPropagation;
  }
   
  public void setFoldersOnlyPropagation(boolean foldersOnlyPropagation)
  {
    m_FoldersOnlyPropagation = foldersOnlyPropagation;
  }
  
  public boolean isForcePropagation()
  {
    return m_ForcePropagation;
  }
  
  public void setForcePropagation(boolean forcePropagation)
  {
    m_ForcePropagation = forcePropagation;
  }

  public void setDisMode(boolean disMode) {
    m_DisMode = disMode;
  }

  public boolean isDisMode() {
    return m_DisMode;
  }

  public boolean getShowPopup() {
    return m_ShowPopup;
  }

  public void setShowPopup(boolean showPopup) {
    m_ShowPopup = showPopup;
  }
  
  public void setActionEvent(ActionEvent actionEvent)
  {
    this.actionEvent = actionEvent;
  }

  public ActionEvent getActionEvent()
  {
    return actionEvent;
  }

  /**
   * A cancelled popup resets the form bean, discarding whatever was entered.
   */
  public void popupCancelListener(PopupCanceledEvent popupCanceledEvent)
  {
    Profiler.captureEventHandler();
    getMetadataFormBean().reset();
  }

  public void launchPopup(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();
    UIComponent component = actionEvent.getComponent();
    // The clicked component must carry a String folderGUID attribute; any other type fails the
    // cast.
    String guid = (String)component.getAttributes().get("folderGUID");
    // Clearing the folder first makes a failed lookup leave getFolder null, so a folder from an
    // earlier launch cannot open the popup.
    m_Folder = null;
    setFolderGuid(guid);
    if (getFolder() != null)
    {
      setShowPopup(true);
      RichPopup popup = 
        (RichPopup)JsfUtils.findComponentViaParent(component, "popupPropagateMetadata");
      popup.show(new RichPopup.PopupHints());
    }
  }
  
  public void propagateMetadataActionListener(ActionEvent actionEvent)
  {
    try
    { 
      Profiler.captureEventHandler();
      UIComponent component = actionEvent.getComponent();
      setActionEvent(actionEvent);
      // Needs a form from an earlier setFolder; without one the NullPointerException is caught
      // below and passed to WccExceptionHandler.
      Map<String, Serializable> values = m_MetadataForm.getFieldValues();
      // Only the presence of a key counts, not its value.
      boolean aclSelected = 
        (values.containsKey("xClbraUserList") || values.containsKey("xClbraAliasList") || 
         values.containsKey("xClbraRoleList"));
      // Example: folders-only with xClbraUserList selected propagates at once; not folders-only
      // with xClbraRoleList selected shows the warning popup instead.
      if (getFoldersOnlyPropagation() || !aclSelected) 
      {
        propagateMetadata(actionEvent);
      }
      else
      {
        setShowPopup(true);
        RichPopup popup = 
          (RichPopup)JsfUtils.findComponentViaParent(component, "popupPropagateWarning");
        popup.show(new RichPopup.PopupHints());
      }
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void propagateWarningListener(DialogEvent dialogEvent)
  {
    Profiler.captureEventHandler();
    // Yes replays propagation with the event stored at submit time; any other outcome only closes
    // the warning popup.
    if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()))
    {
      propagateMetadata(getActionEvent());
    }
    else
    {
      JsfUtils.findAndClosePopup(actionEvent.getComponent(), "popupPropagateWarning");
    }
  }

  public void closePopup(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      JsfUtils.closePopup(actionEvent);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public boolean isMetadataSelected()
  {
    // True only when a form exists and has at least one field value.
    Map<String, Serializable> values = m_MetadataForm == null ? null : m_MetadataForm.getFieldValues();
    return values != null && ! values.isEmpty();
  }
  
   /**
    * Propagates metadata values to the folder.
    * @param actionEvent ActionEvent
    * @return boolean 
    */
   public boolean propagateMetadata(ActionEvent actionEvent)
   {
     Profiler.captureEventHandler();
     // Stays false when validation fails or nothing is selected; only FolderOperationHelper's
     // result can make it true.
     boolean statusFlag=false;
     UIComponent component = actionEvent.getComponent();
     // Validation runs first; an invalid form returns false without any message added here.
     boolean formValidationStatus = getMetadataFormBean().validateForm();
     Map<String, Serializable> values = m_MetadataForm.getFieldValues();
     if (formValidationStatus)
     {
       if (values == null || values.isEmpty())
       {
         // An empty selection is reported either as a WCC error message (DisMode) or as a faces
         // message tied to the PMSV:metadataError component, whose client id is null when that
         // component is not found.
         if (isDisMode())
         {
           MessageUtils.
             addWccErrorMessage(FoldersBundle.class, "PROPAGATE_SELECT_A_FIELD");
         }
         else
         {
           UIComponent invisible = 
             JsfUtils.findComponentViaParent(component, "PMSV:metadataError");
           String clientId = invisible == null ? null : invisible.getClientId();
           JsfUtils.
             addFacesErrorMessageForComponent(clientId, FoldersBundle.class, 
                                               "PROPAGATE_SELECT_A_FIELD");
         }
       }
       else
       {
         if (!isDisMode())
         {
           // The popup is closed before the operation runs, not after.
           closePopup(actionEvent);
         }
         statusFlag = 
         FolderOperationHelper.propagateMetadata(getFolder(), values, getFoldersOnlyPropagation(),
                                                  isForcePropagation());
         if (!isDisMode())
         {
           // After the operation the form is reset and the popup refreshed, so the next opening
           // starts empty.
           getMetadataFormBean().reset();
           JsfUtils.refreshPopup(actionEvent);
         }
       }
     }
     return statusFlag;
   }
   
   /**
     * Finds the folder with the given GUID.
     *
     * @param fFolderGUID the GUID of the folder to find
     * @return the folder corresponding to the GUID.
     */
    protected Folder findFolder(final String fFolderGUID)
    {
        // Returns null on any failure; the invalid-GUID message is only added when
        // WccExceptionHandler maps the error to a user error, and other errors pass silently.
        Folder folder = null;
        try
        {
            FolderManager fm = FolderManager.getInstance();
            folder = fm.findByGuid(null, fFolderGUID);
        }
        catch (Exception e)
        {
            WccException userError = WccExceptionHandler.getUserError(e);
            if (userError != null)
            {
              MessageUtils.
                addWccErrorMessage(MainBundle.class, "ERROR_MESSAGE_INVALID_FOLDER_GUID");
            }
        }
        return folder;
    } 
   
    /**
      * Initializes the metadata form.
      */
     protected void initializeMetadataForm()
     {
         FormManager fm = FormManager.getInstance();
         // The form is built for the current folder, so m_Folder must already be set.
         m_MetadataForm = fm.getPropagateMetadataForm(getFolder());

         // Initialize the ACL fields
         Folder docLib = getFolder();
         // With no folder the form is still created but never handed to the form bean.
         if (docLib != null)
         {
           // Each ACL field is pre-filled from the folder only if the form contains that field.
           if (m_MetadataForm.getField("xClbraUserList") != null)
             m_MetadataForm.getField("xClbraUserList").setValue(docLib.getFClbraUserList());
           if (m_MetadataForm.getField("xClbraRoleList") != null)
             m_MetadataForm.getField("xClbraRoleList").setValue(docLib.getFClbraRoleList());
           if (m_MetadataForm.getField("xClbraAliasList") != null)
             m_MetadataForm.getField("xClbraAliasList").setValue(docLib.getFClbraAliasList());
           
           getMetadataFormBean().setForm(m_MetadataForm);
         }
     }
    
}
