/*
 * Backs the popups and dialogs that create, rename, copy, move, delete, shortcut, file and approve
 * folders and documents, and the client events sent by an embedded document frame. Most operations
 * come in pairs: a popup fetch listener (or an initialize method called before showing a popup)
 * fills this bean's fields, and an action or dialog listener later reads them. That listener
 * validates the input, closes the popup, calls a helper to do the work, then refreshes the tree
 * and calls MainBean.setRerunQuery before updateMainPage. The target document or folder always
 * comes from DocumentsBean (selected link, open document link, context folder or selected items).
 * Copy mode, conflict resolution, help context and m_rhsCtxAction are shared by the folder,
 * document and multi-item flows, so the popup opened most recently decides what they hold.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.data.RichTree;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.Rendition;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.help.WccHelpDefinition;
import oracle.wcc.adf.vc.lov.FolderLovBean;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.message.WccOutcomeMessage;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.FoldersBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.upload.CheckInUploadBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.ParsedPath;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.myfaces.trinidad.component.UIXCollection;
import org.apache.myfaces.trinidad.model.RowKeyPropertyTreeModel;
import org.apache.myfaces.trinidad.model.RowKeySet;
import org.apache.myfaces.trinidad.model.RowKeySetTreeImpl;

/**
 * Pages resolve the bean under this name, and getCurrentInstance looks up the same key in page
 * flow scope and in EL, so the name and those strings must change together.
 */
@ManagedBean(name = "wccDocumentSupportBean")
@ViewScoped
public class DocumentSupportBean implements Serializable {
    /**
     * Static, so it is not part of the state serialized with the view-scoped bean.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();
    /**
     * Folder being built by the create-folder popup. resetCreateFolder replaces it with a new
     * Folder on every fetch, createFolderActionListener adds the parent GUID and cloud flags, and
     * it is cleared after a create or a cancel.
     */
    private Folder m_CreateFolder;
    /**
     * Kind of folder to create. It is null outside the popup's lifetime, so
     * createFolderActionListener depends on resetCreateFolder having run first.
     */
    private FolderType m_CreateFolderType;
    /**
     * Read only for CLOUD_FOLDER creates, where it sets the sharing flag on the new folder. It
     * also chooses which success message key is shown.
     */
    private boolean m_ShareWithMyDocsAccount;
    /**
     * Parsed from the popup source attribute isFolder in popupFldLinkFetchListener.
     * Boolean.valueOf gives false for a missing attribute or any text other than "true".
     */
    private boolean m_LinkTargetFolder;
    /**
     * Proposed shortcut name, shared by the folder and document shortcut popups. Each fetch
     * pre-fills it from SHORTCUT_FOR_TEXT with the item's name.
     */
    private String m_ShortcutName;
    /// <summary>
    /// LOV bean of the popup
    /// </summary>
    private FolderPickerBean m_FldShortcutLovBean;
    /**
     * Starts as the context folder's current name and is bound to the rename field.
     */
    private String m_RenameFolderToName;
    /// <summary>
    /// LOV bean of the popup
    /// </summary>
    private FolderPickerBean m_FldMoveLovBean;
    /**
     * Taken from the rhsCtxAction attribute in the folder move and delete fetch listeners, and
     * forced to true by the multi-item move and delete fetch listeners. It is passed to the tree
     * refresh, and it decides whether single-folder moves and deletes requery the main page.
     */
    private boolean m_rhsCtxAction;
    /**
     * Destination picker for folder copy. It is kept apart from the move picker so that cancelling
     * the copy popup cancels only this picker.
     */
    private FolderPickerBean m_FldCopyLovBean;
    /**
     * Conflict method for folder copy. The fetch listener seeds it from the duplicate-name
     * configuration, the options page can change it, and at submit time it is ignored for cloud
     * targets, which use ResolveDuplicates.
     */
    private FolderManager.CopyNameConflictResolution m_FldConflictResolutionMethod;
    /**
     * Shared by the folder and document copy/move popups. It picks which picker bean, error
     * component and message keys apply, so whichever popup fetched last decides how the next
     * submit behaves.
     */
    private boolean m_CopyMode;
    /**
     * Switches between the choose-destination and options help topics as the copy dialog moves
     * between its two pages.
     */
    private WccHelpDefinition.HelpContext m_CopyDialogHelpContext;
    /**
     * Text explaining the chosen conflict method. The two derive methods set it, and they leave it
     * unchanged when the method matches none of their cases.
     */
    private String m_ConflictResolutionDescription;
    /// <summary>
    /// Determines whether to display conflict resolution options info.
    /// </summary>
    private boolean m_ShowConflictResolution;
    /**
     * Bound to the reject popup. rejectDocumentActionListener clears it after use so the next
     * rejection starts empty.
     */
    private String m_WorkflowRejectReason;
    private FolderPickerBean m_DocShortcutLovBean;
    /**
     * Base name without extension for a normal document, or the full file name for a shortcut.
     */
    private String m_DocumentRenameToName;
    /**
     * Extension including its leading dot, for example ".docx". It is null for shortcuts and for
     * original names that contain no dot, and renameDocumentActionListener uses that null to
     * reject names that contain a dot.
     */
    private String m_DocumentRenameExtension;
    /**
     * Destination picker for moving documents. initializeCopyOrMoveDocumentsPopup replaces it when
     * not in copy mode.
     */
    private FolderPickerBean m_DocMoveLovBean;
    /// <summary>
    /// LOV bean of the popup
    /// </summary>
    private FolderPickerBean m_DocCopyLovBean;
    /**
     * Conflict method for document and multi-item copies. It is seeded from configuration and
     * changed through conflictResolutionChanged.
     */
    private DocumentManager.CopyNameConflictResolution m_ConflictResolutionMethod;
    /**
     * Prompt above the conflict options. It is chosen from the shortcut and document mix of the
     * selection when a copy popup opens.
     */
    private String m_ConflictResolutionPrompt;
    /**
     * Revise is offered by default. It is turned off when the copied set contains only shortcuts,
     * and for multi-item copies when any folder or any document shortcut is selected.
     */
    private boolean m_ConflictOptionReviseEnabled;
    /**
     * Info, confirm and trash-confirm texts for document delete are always set together by
     * initializeDeleteDocumentPopup, so the three stay in step.
     */
    private String m_DeleteDocumentsInfoMessage;
    private String m_DeleteDocumentsConfirmMessage;
    private String m_TrashDeleteDocumentsConfirmMessage;
    /**
     * Library picker for filing a document. It is rebuilt each time initializeAddToLibraryPopup
     * runs.
     */
    private FolderPickerBean m_DocAddToLibraryLovBean;
    /// <summary>
    /// To hold the renditions associated with the revision.
    /// </summary>
    private ArrayList<DocInfoBean.SelectableRendition> m_Renditions = new ArrayList<DocInfoBean.SelectableRendition>();
    private FolderPickerBean m_FolderPickerBean;
    /**
     * Move and copy pickers for the multi-item popups. They are separate from the single-item
     * pickers, so a multi-item popup never uses a document or folder picker.
     */
    private FolderPickerBean m_MultiMoveLovBean;
    private FolderPickerBean m_MultiCopyLovBean;
    /**
     * Replace is offered only for multi-item copies made up entirely of documents.
     * copyMultiPopupFetchListener resets it to true before checking the selection.
     */
    private boolean m_ConflictOptionReplaceEnabled;
    /**
     * Stays false when the selection has neither a non-shortcut document nor a non-shortcut
     * folder, for example when only shortcuts are selected. The previous info message is then kept
     * but not rendered.
     */
    private boolean m_RenderDeleteMultiInfoMessage;
    private String m_DeleteMultiInfoMessage;
    /**
     * Multi-item confirm texts do not depend on the selection mix; only the info message does.
     */
    private String m_DeleteMultiConfirmMessage;
    private String m_TrashDeleteMultiConfirmMessage;

    /**
     * Choice offered by the create-folder popup. LOCAL_FOLDER is the default set on each fetch,
     * and CLOUD_FOLDER sets the cloud flags before creating.
     */
    public enum FolderType {
        LOCAL_FOLDER,
        CLOUD_FOLDER
    }

    /**
     * State starts null or false and is filled by the fetch listeners. Only a log entry happens
     * here.
     */
    public DocumentSupportBean() {
        s_Logger.log(Level.FINE, "constructor");
    }

    /**
     * Looks in ADF page flow scope first and then falls back to evaluating the EL name. A null
     * page flow scope map skips straight to EL. Callers never receive null, because a failed
     * lookup throws NullPointerException.
     */
    public static DocumentSupportBean getCurrentInstance() {
        AdfFacesContext afc = AdfFacesContext.getCurrentInstance();
        Map<String, Object> pageFlowScope = afc.getPageFlowScope();
        DocumentSupportBean docSupportBean =
            (pageFlowScope == null) ? null : (DocumentSupportBean)pageFlowScope.get("wccDocumentSupportBean");
        if (docSupportBean == null)
            docSupportBean = (DocumentSupportBean)JsfUtils.resolveExpression("#{wccDocumentSupportBean}");
        if (docSupportBean == null)
            throw new NullPointerException("Could not find a DocumentSupportBean");
        return docSupportBean;
    }

    public void setCreateFolder(Folder folder) {
        m_CreateFolder = folder;
    }

    public Folder getCreateFolder() {
        return m_CreateFolder;
    }

    public void setCreateFolderType(FolderType folderType) {
        m_CreateFolderType = folderType;
    }

    public FolderType getCreateFolderType() {
        return m_CreateFolderType;
    }

    public void setShareWithMyDocsAccount(boolean share) {
        m_ShareWithMyDocsAccount = share;
    }

    public boolean getShareWithMyDocsAccount() {
        return m_ShareWithMyDocsAccount;
    }

    public boolean isLinkTargetFolder() {
        return m_LinkTargetFolder;
    }

    public void setShortcutName(String name) {
        m_ShortcutName = name;
    }

    public String getShortcutName() {
        return m_ShortcutName;
    }

    public void setFldShortcutLovBean(FolderPickerBean shortcutLovBean) {
        m_FldShortcutLovBean = shortcutLovBean;
    }

    public FolderPickerBean getFldShortcutLovBean() {
        return m_FldShortcutLovBean;
    }

    public void setRenameFolderToName(String name) {
        m_RenameFolderToName = name;
    }

    public String getRenameFolderToName() {
        return m_RenameFolderToName;
    }

    public void setFldMoveLovBean(FolderPickerBean moveLovBean) {
        m_FldMoveLovBean = moveLovBean;
    }

    public FolderPickerBean getFldMoveLovBean() {
        return m_FldMoveLovBean;
    }

    public void setFldCopyLovBean(FolderPickerBean copyLovBean) {
        m_FldCopyLovBean = copyLovBean;
    }

    public FolderPickerBean getFldCopyLovBean() {
        return m_FldCopyLovBean;
    }

    public void setFldConflictResolutionMethod(FolderManager.CopyNameConflictResolution method) {
        m_FldConflictResolutionMethod = method;
    }

    public FolderManager.CopyNameConflictResolution getFldConflictResolutionMethod() {
        return m_FldConflictResolutionMethod;
    }

    public void setCopyMode(boolean copyMode) {
        m_CopyMode = copyMode;
    }

    public boolean getCopyMode() {
        return m_CopyMode;
    }

    public WccHelpDefinition.HelpContext getCopyDialogHelpContext() {
        return m_CopyDialogHelpContext;
    }

    public boolean getShowConflictResolution() {
        return m_ShowConflictResolution;
    }

    public String getConflictResolutionDescription() {
        return m_ConflictResolutionDescription;
    }

    public String getWorkflowRejectReason() {
        return m_WorkflowRejectReason;
    }

    public void setWorkflowRejectReason(String workflowRejectReason) {
        m_WorkflowRejectReason = workflowRejectReason;
    }

    public void setDocShortcutLovBean(FolderPickerBean shortcutLovBean) {
        m_DocShortcutLovBean = shortcutLovBean;
    }

    public FolderPickerBean getDocShortcutLovBean() {
        return m_DocShortcutLovBean;
    }

    public void setDocumentRenameToName(String name) {
        m_DocumentRenameToName = name;
    }

    public String getDocumentRenameToName() {
        return m_DocumentRenameToName;
    }

    public void setDocumentRenameExtension(String extension) {
        m_DocumentRenameExtension = extension;
    }

    public String getDocumentRenameExtension() {
        return m_DocumentRenameExtension;
    }

    public void setDocMoveLovBean(FolderPickerBean moveLovBean) {
        m_DocMoveLovBean = moveLovBean;
    }

    public FolderPickerBean getDocMoveLovBean() {
        return m_DocMoveLovBean;
    }

    public void setDocCopyLovBean(FolderPickerBean copyLovBean) {
        m_DocCopyLovBean = copyLovBean;
    }

    public FolderPickerBean getDocCopyLovBean() {
        return m_DocCopyLovBean;
    }

    public void setConflictResolutionMethod(DocumentManager.CopyNameConflictResolution method) {
        m_ConflictResolutionMethod = method;
    }

    public DocumentManager.CopyNameConflictResolution getConflictResolutionMethod() {
        return m_ConflictResolutionMethod;
    }

    public String getConflictResolutionPrompt() {
        return m_ConflictResolutionPrompt;
    }

    public boolean getConflictOptionReviseEnabled() {
        return m_ConflictOptionReviseEnabled;
    }

    public String getDeleteDocumentsInfoMessage() {
        return m_DeleteDocumentsInfoMessage;
    }

    public String getDeleteDocumentsConfirmMessage() {
        return m_DeleteDocumentsConfirmMessage;
    }

    public void setDocAddToLibraryLovBean(FolderPickerBean addToLibrary) {
        m_DocAddToLibraryLovBean = addToLibrary;
    }

    public FolderPickerBean getDocAddToLibraryLovBean() {
        return m_DocAddToLibraryLovBean;
    }

    public void setMultiMoveLovBean(FolderPickerBean moveLovBean) {
        m_MultiMoveLovBean = moveLovBean;
    }

    public FolderPickerBean getMultiMoveLovBean() {
        return m_MultiMoveLovBean;
    }

    public void setMultiCopyLovBean(FolderPickerBean copyLovBean) {
        m_MultiCopyLovBean = copyLovBean;
    }

    public FolderPickerBean getMultiCopyLovBean() {
        return m_MultiCopyLovBean;
    }

    public boolean getConflictOptionReplaceEnabled() {
        return m_ConflictOptionReplaceEnabled;
    }

    public boolean isRenderDeleteMultiInfoMessage() {
        return m_RenderDeleteMultiInfoMessage;
    }

    public String getDeleteMultiInfoMessage() {
        return m_DeleteMultiInfoMessage;
    }

    public String getDeleteMultiConfirmMessage() {
        return m_DeleteMultiConfirmMessage;
    }

    public void setFolderPickerBean(FolderPickerBean bean) {
        m_FolderPickerBean = bean;
    }

    public FolderPickerBean getFolderPickerBean() {
        return m_FolderPickerBean;
    }

    /**
     * Scans the rendition list and stops at the first selected entry. It returns false when the
     * list is null or empty.
     */
    public boolean isRenditionSelected() {
        boolean retVal = false;
        if (this.getRenditions() != null) {
            for (DocInfoBean.SelectableRendition rendition : this.getRenditions()) {
                if (rendition.isSelected()) {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Runs on every popup fetch, so each opening starts with a new Folder, a local type and
     * sharing off, whatever was typed before.
     */
    public void resetCreateFolder(PopupFetchEvent event) {
        m_CreateFolder = new Folder();
        m_CreateFolderType = FolderType.LOCAL_FOLDER;
        m_ShareWithMyDocsAccount = false;
    }

    /**
     * Releases the half-built folder when the popup is cancelled. resetCreateFolder must run again
     * before the next create.
     */
    public void destroyCreateFolder(PopupCanceledEvent event) {
        m_CreateFolder = null;
        m_CreateFolderType = null;
        m_ShareWithMyDocsAccount = false;
    }

    public void setRenditions(ArrayList<DocInfoBean.SelectableRendition> renditions) {
        this.m_Renditions = renditions;
    }

    public ArrayList<DocInfoBean.SelectableRendition> getRenditions() {
        return m_Renditions;
    }

    /**
     * The parent is DocumentsBean's selected folder. On success or a recognised sharing error it
     * shows a success message that links to the new folder and closes the popup. Any other user
     * error stays inside the popup. It then refreshes the parent's tree node and requeries the
     * main page. Errors not caught in the inner block go to WccExceptionHandler.
     */
    public void createFolderActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            String fParentGUID = docBean.getSelectedFolder().getFFolderGUID();
            String parentPath = docBean.getSelectedFolder().getPath();
            FolderManager fm = FolderManager.getInstance();
            Folder createFolder = getCreateFolder();
            // The popup only supplies name, type and sharing, so the parent GUID must be set here
            // before create.
            createFolder.setFParentGUID(fParentGUID);
            // Relies on resetCreateFolder having set the type. A null type throws here, and the
            // outer handler reports it.
            if (getCreateFolderType().equals(FolderType.CLOUD_FOLDER)) {
                createFolder.setCloudFolder(true);
                createFolder.setCloudFolderShared(getShareWithMyDocsAccount());
            }
            Folder newFolder = null;
            // The name is read before create so it can be used to find the folder by path if
            // create throws after the folder exists.
            String newFolderName = createFolder.getFFolderName();
            try {
                newFolder = fm.create(createFolder);
                MessageUtils.addWccSuccessMessage(newFolder.getFFolderName(), "#{wccMainBean.navigateToDestination}",
                                                  newFolder, DocumentsBundle.class,
                                                  (getShareWithMyDocsAccount() ? "CREATE_CLOUD_FOLDER_SHARE_SUCCESS" :
                                                                                  "CREATE_FOLDER_SUCCESS"));
                // closePopup is followed by refreshPopup, the same order used by every action
                // listener in this bean.
                this.closePopup(actionEvent);
                JsfUtils.refreshPopup(actionEvent);
            } catch (Exception e) {
                WccException userError = WccExceptionHandler.getUserError(e);
                // A non-null user error is handled here. If getUserError returns null, it has
                // already reported the error, and the popup keeps the folder for a retry.
                if (userError != null) {
                    // the folder was created, only sharing it failed
                    if ((userError.getErrorNumber() == 12802) ||
                        (userError.getErrorNumber() == 12805)) {
                        // The selected folder may have no path loaded, so the path is fetched by
                        // GUID first. Example: parent path "/Lib/Sub" and name "New" give the
                        // lookup path "/Lib/Sub/New".
                        if (parentPath == null) {
                            Folder parentFolder = fm.findByGuid(null, fParentGUID);
                            parentPath = parentFolder.getPath();
                        }
                        newFolder = fm.findByPath(null, parentPath + "/" + newFolderName);
                        // 12802 maps to CREATE_CLOUD_FOLDER_SHARE_ERROR and 12805 to
                        // CREATE_CLOUD_FOLDER_SHARE_ERROR_TWO. Both still report through the
                        // success-message channel with a link to the folder.
                        String msgKey =
                            (userError.getErrorNumber() == 12802 ?
                             "CREATE_CLOUD_FOLDER_SHARE_ERROR" : "CREATE_CLOUD_FOLDER_SHARE_ERROR_TWO");
                        MessageUtils.addWccSuccessMessage(newFolder.getFFolderName(),
                                                          "#{wccMainBean.navigateToDestination}", newFolder,
                                                          DocumentsBundle.class, msgKey);
                        this.closePopup(actionEvent);
                        JsfUtils.refreshPopup(actionEvent);
                    } else {
                        // The error is attached to the hidden component "it31" so it shows inside
                        // the popup. The popup stays open, and the return skips the tree refresh
                        // and main page update.
                        UIComponent invisible = JsfUtils.findComponentViaParent(component, "it31");
                        String clientId = invisible.getClientId();
                        FacesMessage message =
                            JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class,
                                                                      "CREATE_FOLDER_ERROR",
                                                                      createFolder.getFFolderName());
                        message.setDetail(userError.getErrorMessage());
                        JsfUtils.refreshPopup(actionEvent);
                        return;
                    }
                } else {
                    return;
                }
            }
            // refresh only the affected nodes of the tree.
            String treeId = TaskFlowBean.isBoundedTaskFlow() ? "DOCSV:tfTree" : "DOCSV:sf1:tree1";
            UIComponent treeComp =
                JsfUtils.findComponentViaParent(component, treeId, TaskFlowBean.isBoundedTaskFlow());
            if (treeComp != null) {
                RichTree tree = (RichTree)treeComp;
                RowKeyPropertyTreeModel treeBinding = (RowKeyPropertyTreeModel)tree.getValue();
                // Moves the tree model to the parent node. A negative row index means the key is
                // not in the model; the node reset is then skipped and only the partial refresh is
                // added.
                treeBinding.setRowKey(docBean.getSelectedRowKey());
                FolderTreeModel.Node parentNode = null;
                if (treeBinding.getRowIndex() >= 0) {
                    parentNode = (FolderTreeModel.Node)treeBinding.getRowData();
                    s_Logger.log(Level.FINEST, "parentNode name = " + parentNode.getName());
                    // Collects every disclosed key whose segments include all segments of the
                    // parent key: the parent itself and its open descendants. Example: parent
                    // [a,b] with disclosed [a], [a,b] and [a,b,c] collects [a,b] and [a,b,c] and
                    // keeps [a]. containsAll ignores segment order.
                    RowKeySet collapseRKS = new RowKeySetTreeImpl();
                    collapseRKS.setCollectionModel(docBean.getTreeModel());
                    RowKeySet disclosedRKS = tree.getDisclosedRowKeys();
                    for (Object x : disclosedRKS) {
                        @SuppressWarnings("unchecked")
                        List<String> rk = (List<String>)x;
                        if (rk.containsAll(docBean.getSelectedRowKey())) {
                            collapseRKS.add(rk);
                        }
                    }
                    s_Logger.log(Level.FINEST, "# of items in collapseRKS = " + collapseRKS.size());
                    // Removal happens in a second loop so disclosedRKS is not changed while it is
                    // being iterated.
                    for (Object y : collapseRKS) {
                        s_Logger.log(Level.FINEST, "rk to remove = " + y);
                        disclosedRKS.remove(y);
                    }
                    // Opens the parent again on its own, so the new child shows under an expanded
                    // parent whose former sub-branches are collapsed.
                    disclosedRKS.add(docBean.getSelectedRowKey());
                    tree.setDisclosedRowKeys(disclosedRKS);
                    // Resetting the node makes it reload its children, so the new folder appears
                    // when the tree repaints.
                    parentNode.reset();
                }
                AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
                adfFacesContext.addPartialTarget(treeComp);
            }
            // Reached only after success or a sharing error. The "it31" error path keeps the
            // folder so the user can edit and retry.
            m_CreateFolder = null;
            MainBean mainBean = MainBean.getCurrentInstance();
            // The rerun flag is set before updateMainPage; every listener that refreshes the main
            // page uses this order.
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Unless the popup was opened by right-click, the selected folder becomes the context folder.
     * On right-click the context folder already set elsewhere is kept.
     */
    public void popupFldLinkFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        boolean isRightClick =
            Boolean.valueOf((String)JsfUtils.resolveExpression("#{source.attributes.isRightClick}"));
        if (!isRightClick) {
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            docBean.setCtxFolder(docBean.getSelectedFolder());
        }
        m_LinkTargetFolder =
                Boolean.valueOf((String)JsfUtils.resolveExpression("#{source.attributes.isFolder}"));
    }

    /**
     * Reads DocumentsBean's context folder, so the link fetch listener or a context menu must have
     * set it. A new picker is built on every fetch, so an earlier destination does not carry over.
     */
    public void createFldShortcutPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        String shortcutName =
            LocalizationUtils.formatMessage(DocumentsBundle.class, "SHORTCUT_FOR_TEXT",
                                            new Object[] { docBean.getCtxFolder().getFFolderName() });
        this.setShortcutName(shortcutName);
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        setDefaultLibrary(folderPicker);
        this.setFldShortcutLovBean(folderPicker);
    }

    /**
     * Requires a destination. Without one, SHORTCUT_NO_PATH_SELECTED is attached to "fldShrctErr"
     * and the popup stays open. The popup is closed before the helper runs. The tree and main page
     * are refreshed only when the destination is the folder selected in the tree, because only
     * then does the visible content gain the new shortcut.
     */
    public void createFldShortcutActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            Folder targetFolder = this.getFldShortcutLovBean().getSelectedFolder();
            if (targetFolder == null) {
                UIComponent invisible = JsfUtils.findComponentViaParent(component, "fldShrctErr");
                // When the hidden error component is not found, a null client id is passed, so the
                // message is not tied to a component.
                String clientId = invisible == null ? null : invisible.getClientId();
                JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class,
                                                          "SHORTCUT_NO_PATH_SELECTED");
                return;
            }
            this.closePopup(actionEvent);
            FolderOperationHelper.createShortcut(docBean.getCtxFolder(), targetFolder, this.getShortcutName());
            JsfUtils.refreshPopup(actionEvent);
            if (targetFolder.getFFolderGUID().equals(docBean.getSelectedFolderGUID())) {
                String treeId = TaskFlowBean.isBoundedTaskFlow() ? "DOCSV:tfTree" : "DOCSV:sf1:tree1";
                UIComponent treeComp =
                    JsfUtils.findComponentViaParent(component, treeId, TaskFlowBean.isBoundedTaskFlow());
                if (treeComp != null) {
                    RichTree tree = (RichTree)treeComp;
                    RowKeyPropertyTreeModel treeBinding = (RowKeyPropertyTreeModel)tree.getValue();
                    treeBinding.setRowKey(docBean.getSelectedRowKey());
                    // Unlike createFolderActionListener, this reads the row data without checking
                    // the row index first.
                    FolderTreeModel.Node parentNode = (FolderTreeModel.Node)treeBinding.getRowData();
                    s_Logger.log(Level.FINEST, "parentNode name = " + parentNode.getName());
                    RowKeySet collapseRKS = new RowKeySetTreeImpl();
                    collapseRKS.setCollectionModel(docBean.getTreeModel());
                    RowKeySet disclosedRKS = tree.getDisclosedRowKeys();
                    for (Object x : disclosedRKS) {
                        @SuppressWarnings("unchecked")
                        List<String> rk = (List<String>)x;
                        if (rk.containsAll(docBean.getSelectedRowKey())) {
                            collapseRKS.add(rk);
                        }
                    }
                    s_Logger.log(Level.FINEST, "# of items in collapseRKS = " + collapseRKS.size());
                    for (Object y : collapseRKS) {
                        s_Logger.log(Level.FINEST, "rk to remove = " + y);
                        disclosedRKS.remove(y);
                    }
                    disclosedRKS.add(docBean.getSelectedRowKey());
                    tree.setDisclosedRowKeys(disclosedRKS);

                    parentNode.reset();
                    AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
                    adfFacesContext.addPartialTarget(treeComp);
                }
                MainBean mainBean = MainBean.getCurrentInstance();
                mainBean.setRerunQuery();
                mainBean.updateMainPage(component);
            }
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * When the button carries a textFieldId attribute, that field's submitted value is discarded,
     * so a reopened popup shows the pre-filled name. The picker is reset before the popup closes.
     */
    public void closeFldShortcutPopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            UIComponent comp = actionEvent.getComponent();
            Map<String, Object> attrs = comp.getAttributes();
            String textFieldId = (String)attrs.get("textFieldId");
            if (textFieldId != null) {
                RichInputText textField =
                    (RichInputText)JsfUtils.findComponentViaParent(comp, textFieldId);
                textField.resetValue();
            }
            this.getFldShortcutLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Pre-fills the field with the context folder's current name.
     */
    public void renameFolderPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        Folder folder = docBean.getCtxFolder();
        this.setRenameFolderToName(folder.getFFolderName());
    }

    /**
     * Renames the context folder. The tree refresh gets false when the renamed folder is the one
     * selected in the tree and true otherwise. Both cases then requery the main page.
     */
    public void renameFolderActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            FolderOperationHelper.renameFolder(docBean.getCtxFolder(), this.getRenameFolderToName());
            this.closePopup(actionEvent);
            JsfUtils.refreshPopup(actionEvent);
            if (docBean.getCtxFolder().equals(docBean.getSelectedFolder())) {
                docBean.refreshTreeAfterRenameFolderOperation(component,
                                                              docBean.getCtxFolder().getFFolderGUID(), false);
            } else {
                docBean.refreshTreeAfterRenameFolderOperation(component,
                                                              docBean.getCtxFolder().getFFolderGUID(), true);
            }
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * The copyMode and rhsCtxAction attributes are unboxed directly, so the popup source must
     * define both. Cloud destinations are allowed only when copying a plain folder: not a
     * shortcut, cloud, query or retention folder. Copy mode also seeds the conflict method from
     * configuration and starts on the destination page.
     */
    public void copyOrMoveFolderPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        boolean copyMode =
            (Boolean)JsfUtils.resolveExpression("#{source.attributes.copyMode}");
        m_rhsCtxAction =
            (Boolean)JsfUtils.resolveExpression("#{source.attributes.rhsCtxAction}");
        Folder sourceFolder = DocumentsBean.getCurrentInstance().getCtxFolder();
        boolean cloudFolderAllowed =
            copyMode && !sourceFolder.isShortcut() && !sourceFolder.isCloudFolder() &&
            !sourceFolder.isQueryFolder() && !sourceFolder.isRetentionFolder();
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        folderPicker.setCloudFolderAllowed(cloudFolderAllowed);
        setDefaultLibrary(folderPicker);
        if (copyMode) {
            this.setFldCopyLovBean(folderPicker);
        } else {
            this.setFldMoveLovBean(folderPicker);
        }
        this.setCopyMode(copyMode);
        if (this.getCopyMode()) {
            boolean resolveDupName =
                WccContext.getWccConfiguration().isHandleDuplicateFileFolderName();
            if (resolveDupName) {
                this.setFldConflictResolutionMethod(FolderManager.CopyNameConflictResolution.ResolveDuplicates);
            } else {
                this.setFldConflictResolutionMethod(FolderManager.CopyNameConflictResolution.FailDuplicates);
            }
            this.deriveFldConflictResolutionPrompt(this.getFldConflictResolutionMethod());
            m_ShowConflictResolution = false;
        }
        // Help context follows the mode: WCC_COPY_CHOOSE_DESTINATION for copy,
        // WCC_MOVE_CHOOSE_DESTINATION for move.
        m_CopyDialogHelpContext =
                this.getCopyMode() ? WccHelpDefinition.HelpContext.WCC_COPY_CHOOSE_DESTINATION :
                WccHelpDefinition.HelpContext.WCC_MOVE_CHOOSE_DESTINATION;
    }

    /**
     * Cancels only the copy picker. Cancelling the move popup does not reach a picker through this
     * method.
     */
    public void copyFolderPopupCanceledListener(PopupCanceledEvent popupCanceledEvent) {
        FolderPickerBean fpBean = this.getFldCopyLovBean();
        if (fpBean != null) {
            fpBean.cancelFolderPicker(popupCanceledEvent);
        }
    }

    /**
     * Picks the copy or move picker by m_CopyMode. When copying with no folder selected but the
     * picker's context folder is a cloud folder, that folder becomes the target and the chosen
     * child folder is sent by GUID and name. The copy then fails validation if no child GUID was
     * picked. Cloud targets always use ResolveDuplicates. After a move that went through the tree is
     * refreshed, and the main page is requeried only for right-hand-side actions.
     */
    public void copyOrMoveFolderActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            FolderPickerBean fpBean =
                this.getCopyMode() ? this.getFldCopyLovBean() : this.getFldMoveLovBean();
            UIComponent component = actionEvent.getComponent();
            Folder targetFolder = null;
            String targetDcsChildFolderGUID = null;
            String targetDcsChildFolderName = null;
            boolean copyToChildDcsFolder = false;
            FolderManager.CopyNameConflictResolution conflictResolution =
                this.getFldConflictResolutionMethod();
            if (this.getCopyMode()) {
                targetFolder = fpBean.getSelectedFolder();
                if (targetFolder == null && fpBean.getContextFolder().isCloudFolder()) {
                    targetFolder = fpBean.getContextFolder();
                    targetDcsChildFolderGUID = fpBean.getSelectedDcsFolderGUID();
                    targetDcsChildFolderName = fpBean.getSelectedDcsFolderName();
                    copyToChildDcsFolder = true;
                }
                if ((targetFolder != null) && targetFolder.isCloudFolder()) {
                    conflictResolution = FolderManager.CopyNameConflictResolution.ResolveDuplicates;
                }
            } else {
                targetFolder = fpBean.getSelectedFolder();
            }
            // The error component and message key depend on mode and on the context folder:
            // shortcut keys start with SFL, query-folder moves use QFL, and all other folders use
            // FLD.
            if ((targetFolder == null) || (copyToChildDcsFolder && (targetDcsChildFolderGUID == null))) {
                String componentId =
                    this.getCopyMode() ? "fldCopyFolderErr" : "fldCopyMoveFolderErr";
                UIComponent invisible = JsfUtils.findComponentViaParent(component, componentId);
                String clientId = invisible == null ? null : invisible.getClientId();
                String messageName = "";
                if (this.getCopyMode()) {
                    if (docBean.getCtxFolder().isShortcut()) {
                        messageName = "SFL_COPY_NO_DEST_SELECTED";
                    } else if (docBean.getCtxFolder().isQueryFolder()) {
                        messageName = "FLD_COPY_NO_DEST_SELECTED";
                    } else {
                        messageName = "FLD_COPY_NO_DEST_SELECTED";
                    }
                } else {
                    if (docBean.getCtxFolder().isShortcut()) {
                        messageName = "SFL_MOVE_NO_DEST_SELECTED";
                    } else if (docBean.getCtxFolder().isQueryFolder()) {
                        messageName = "QFL_MOVE_NO_DEST_SELECTED";
                    } else {
                        messageName = "FLD_MOVE_NO_DEST_SELECTED";
                    }
                }
                JsfUtils.addFacesErrorMessageForComponent(clientId, FoldersBundle.class, messageName);
                return;
            }
            // The popup is closed before the helper runs, so a helper failure is reported by the
            // handler rather than inside the popup.
            this.closePopup(actionEvent);
            FolderOperationHelper.copyOrMoveFolder(docBean.getCtxFolder(), targetFolder, targetDcsChildFolderGUID,
                                                   targetDcsChildFolderName, this.getCopyMode(),
                                                   conflictResolution);
            JsfUtils.refreshPopup(actionEvent);
            // A refused move (the helper's error message) leaves the tree and the folder shown.
            if (!this.getCopyMode() && !GlobalMessageBean.getCurrentInstance().isMessageRegistered(WccOutcomeMessage.MessageType.ERROR)) {
                docBean.refreshTreeAfterDeleteMoveFolderOperation(component, m_rhsCtxAction);
                if (m_rhsCtxAction) {
                    MainBean mainBean = MainBean.getCurrentInstance();
                    mainBean.setRerunQuery();
                    mainBean.updateMainPage(component);
                }
            }
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Only the description changes here. The chosen method reaches m_FldConflictResolutionMethod
     * through its setter binding.
     */
    public void fldConflictResolutionChanged(ValueChangeEvent valueChangeEvent) {
        try {
            FolderManager.CopyNameConflictResolution method = (FolderManager.CopyNameConflictResolution)valueChangeEvent.getNewValue();
            this.deriveFldConflictResolutionPrompt(method);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Toggles between the destination page and the options page. Moving forward requires a
     * destination in the picker for the current mode. If none is chosen, the error goes to
     * "fldCopyFolderErr", the flag is flipped back, and the dialog stays on the first page.
     */
    public void handleFldNextPrevButtons(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            m_ShowConflictResolution = !this.getShowConflictResolution();
            if (m_ShowConflictResolution) {
                Folder targetFolder = null;
                if (this.getCopyMode()) {
                    targetFolder = this.getFldCopyLovBean().getSelectedFolder();
                } else {
                    targetFolder = this.getFldMoveLovBean().getSelectedFolder();
                }
                if (targetFolder == null) {
                    UIComponent invisible = JsfUtils.findComponentViaParent(component, "fldCopyFolderErr");
                    String clientId = invisible == null ? null : invisible.getClientId();
                    String messageName = "";
                    if (this.getCopyMode()) {
                        if (docBean.getCtxFolder().isShortcut()) {
                            messageName = "SFL_COPY_NO_DEST_SELECTED";
                        } else if (docBean.getCtxFolder().isQueryFolder()) {
                            messageName = "FLD_COPY_NO_DEST_SELECTED";
                        } else {
                            messageName = "FLD_COPY_NO_DEST_SELECTED";
                        }
                    } else {
                        if (docBean.getCtxFolder().isShortcut()) {
                            messageName = "SFL_MOVE_NO_DEST_SELECTED";
                        } else if (docBean.getCtxFolder().isQueryFolder()) {
                            messageName = "QFL_MOVE_NO_DEST_SELECTED";
                        } else {
                            messageName = "FLD_MOVE_NO_DEST_SELECTED";
                        }
                    }
                    JsfUtils.addFacesErrorMessageForComponent(clientId, FoldersBundle.class, messageName);
                    // Restores the previous page state, because the flag was flipped before
                    // validation.
                    m_ShowConflictResolution = !m_ShowConflictResolution;
                    return;
                }
            }
            // Uses the copy help topics in either mode. The dialog with id "popupFldCopyFolder" is
            // repainted so the page change shows.
            m_CopyDialogHelpContext =
                    m_ShowConflictResolution ? WccHelpDefinition.HelpContext.WCC_COPY_OPTIONS :
                    WccHelpDefinition.HelpContext.WCC_COPY_CHOOSE_DESTINATION;
            UIComponent dialog =
                JsfUtils.findComponentViaParent(component, "popupFldCopyFolder");
            AdfFacesContext.getCurrentInstance().addPartialTarget(dialog);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Resets the move picker before closing, so the next fetch starts from a clean picker. The
     * copy close method does the same for the copy picker.
     */
    public void closeFldMovePopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            this.getFldMoveLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    public void closeFldCopyPopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            this.getFldCopyLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * A broken shortcut cannot be chosen through the normal context menu path, so the selected
     * folder becomes the context folder here. rhsCtxAction is unboxed from the source attribute
     * and must be present.
     */
    public void deleteFolderPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        if (docBean.getSelectedFolder().isBrokenShortcut()) {
            docBean.setCtxFolder(docBean.getSelectedFolder());
        }
        m_rhsCtxAction =
            (Boolean)JsfUtils.resolveExpression("#{source.attributes.rhsCtxAction}");
    }

    /**
     * Acts only on the yes outcome and wraps the context folder in a one-element list for the
     * helper. Exceptions here are not caught locally.
     */
    public void deleteFolderDialogListener(DialogEvent dialogEvent) {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        UIComponent component = dialogEvent.getComponent();
        Folder deleteFolder = docBean.getCtxFolder();
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            List<Folder> folders = new ArrayList<Folder>();
            folders.add(deleteFolder);
            FolderOperationHelper.deleteFolders(folders);
            JsfUtils.refreshPopup(dialogEvent);
            docBean.refreshTreeAfterDeleteMoveFolderOperation(component, m_rhsCtxAction);
            if (m_rhsCtxAction) {
                MainBean mainBean = MainBean.getCurrentInstance();
                mainBean.setRerunQuery();
                mainBean.updateMainPage(component);
            }
        }
    }

    /**
     * APPROVE is checked before SIGN_AND_APPROVE. APPROVE opens the plain approve popup; otherwise
     * the workflow bean opens its popup for the open document's dID. If neither capability is
     * true, nothing happens.
     */
    public void approveDocActionListener(ActionEvent actionEvent) {
        try {
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent comp = actionEvent.getComponent();
            if ((Boolean)docBean.getDocumentMenuCapabilities().get(CapabilitiesManager.Capability.APPROVE.toString())) {
                RichPopup popup =
                    (RichPopup)JsfUtils.findComponentViaParent(comp, "popupApproveDocument");
                popup.show(new RichPopup.PopupHints());
            } else if ((Boolean)docBean.getDocumentMenuCapabilities().get(CapabilitiesManager.Capability.SIGN_AND_APPROVE.toString())) {
                WorkflowApprovalBean wfBean = WorkflowApprovalBean.getCurrentInstance();
                wfBean.showApprovalPopup(docBean.getDocLink().getRevision().getDID(), comp);
            }
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Acts only on the ok outcome, then requeries the main page.
     */
    public void workflowApproveDialogListener(DialogEvent dialogEvent) {
        try {
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            Profiler.captureEventHandler();
            if (DialogEvent.Outcome.ok.equals(dialogEvent.getOutcome())) {
                DocumentOperationHelper.approveDocument(docBean.getDocLink().getRevision());
                JsfUtils.refreshPopup(dialogEvent);
                MainBean mainBean = MainBean.getCurrentInstance();
                mainBean.setRerunQuery();
                mainBean.updateMainPage(dialogEvent.getComponent());
            }
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Closes first, rejects with the bound reason, then clears the reason so the next rejection
     * popup opens empty.
     */
    public void rejectDocumentActionListener(ActionEvent actionEvent) {
        try {
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            Profiler.captureEventHandler();
            this.closePopup(actionEvent);
            DocumentOperationHelper.rejectDocument(docBean.getDocLink().getRevision(),
                                                   this.getWorkflowRejectReason());
            this.setWorkflowRejectReason("");
            JsfUtils.refreshPopup(actionEvent);
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(actionEvent.getComponent());
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Acts only on the yes outcome.
     */
    public void workflowRemoveFromAssignmentsListener(DialogEvent dialogEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
                DocumentOperationHelper.removeDocumentFromAssignments(docBean.getDocLink().getRevision());
                JsfUtils.refreshPopup(dialogEvent);
                MainBean mainBean = MainBean.getCurrentInstance();
                mainBean.setRerunQuery();
                mainBean.updateMainPage(dialogEvent.getComponent());
            }
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Wraps the component overload so an exception from locating or showing the popup goes to the
     * handler.
     */
    public void showUploadPopup(ActionEvent event) {
        try {
            Profiler.captureEventHandler();
            showUploadPopup(event.getComponent());
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Shows "popupChooseDestinationProfile" instead of "checkInUploadPopup" when the open revision
     * is revision 1 and has no original file name, empty or null. Example: revision 1 with a null
     * original name picks the profile popup; revision 2 always gets the check-in popup.
     */
    public void showUploadPopup(UIComponent component) {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        String popupId = "checkInUploadPopup";
        if ((docBean.getDocLink().getRevision().getDOriginalName() == null ||
            docBean.getDocLink().getRevision().getDOriginalName().isEmpty()) &&
            docBean.getDocLink().getRevision().getDRevisionID().longValue() == 1) {
            popupId = "popupChooseDestinationProfile";
        }
        RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(component, popupId);
        RichPopup.PopupHints hints = new RichPopup.PopupHints();
        popup.show(hints);
    }

    /**
     * Sets the check-in bean's revision to the open document, clears its profile and sets the
     * upload type through EL, then calls initialize. checkInRevision runs this before
     * showUploadPopup.
     */
    public void initializeUploadPopupForCheckIn(UIComponent component) {
        Revision revision = DocumentsBean.getCurrentInstance().getDocLink().getRevision();
        JsfUtils.setExpressionValue("#{wccCheckInUploadBean.revision}", revision);

        JsfUtils.setExpressionValue("#{wccCheckInUploadBean.docProfile}", null);
        JsfUtils.setExpressionValue("#{wccCheckInUploadBean.uploadType}", "CheckInNewRevision");
        CheckInUploadBean.getCurrentInstance().initialize(null);
    }

    public void getDocumentUrlsPopupListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        RichPopup popup = (RichPopup)popupFetchEvent.getComponent();
        this.initializeGetDocumentUrlPopup(popup);
    }

    /**
     * A link selected in the list takes precedence over the open document's link. The
     * DocumentLinksInfoBean is given the dID and dDocName before setupLinks builds the links.
     */
    public void initializeGetDocumentUrlPopup(RichPopup popup) {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        Link selectedLink = docBean.getSelectedLink();
        if (selectedLink == null) {
            selectedLink = docBean.getDocLink();
        }
        DocumentLinksInfoBean docLinksInfoBean = DocumentLinksInfoBean.getCurrentInstance();
        docLinksInfoBean.setDID(selectedLink.getRevision().getDID());
        docLinksInfoBean.setDDocName(selectedLink.getRevision().getDDocName());
        docLinksInfoBean.setupLinks(popup);
    }

    public void createDocShortcutPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        RichPopup popup = (RichPopup)popupFetchEvent.getComponent();
        this.initializeCreateDocShortcutPopup(popup);
    }

    /**
     * Same selected-link fallback as the other initializers. The shortcut name uses the revision's
     * display name, and a new picker replaces any earlier one.
     */
    public void initializeCreateDocShortcutPopup(RichPopup popup) {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        Link selectedLink = docBean.getSelectedLink();
        if (selectedLink == null) {
            selectedLink = docBean.getDocLink();
        }
        String shortcutName =
            LocalizationUtils.formatMessage(DocumentsBundle.class, "SHORTCUT_FOR_TEXT",
                                            new Object[] { selectedLink.getRevision().getDisplayName() });
        this.setShortcutName(shortcutName);
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popup);
        setDefaultLibrary(folderPicker);
        this.setDocShortcutLovBean(folderPicker);
    }

    /**
     * A destination is required, otherwise the error goes to "docShrctErr". The name and MainBean
     * are read before closeDocShortcutPopup, which resets the name field and the picker as it
     * closes.
     */
    public void createDocShortcutActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            Folder targetFolder = this.getDocShortcutLovBean().getSelectedFolder();
            if (targetFolder == null) {
                UIComponent invisible = JsfUtils.findComponentViaParent(component, "docShrctErr");
                String clientId = invisible == null ? null : invisible.getClientId();
                JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class,
                                                          "SHORTCUT_NO_PATH_SELECTED");
                return;
            }
            Link selectedLink = docBean.getSelectedLink();
            if (selectedLink == null) {
                selectedLink = docBean.getDocLink();
            }
            String shortcutName = this.getShortcutName();
            MainBean mainBean = MainBean.getCurrentInstance();
            this.closeDocShortcutPopup(actionEvent);
            DocumentOperationHelper.createShortcut(selectedLink.getRevision(), targetFolder, shortcutName);
            JsfUtils.refreshPopup(actionEvent);
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Same reset sequence as closeFldShortcutPopup, but against the document shortcut picker.
     */
    public void closeDocShortcutPopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            UIComponent comp = actionEvent.getComponent();
            Map<String, Object> attrs = comp.getAttributes();
            String textFieldId = (String)attrs.get("textFieldId");
            if (textFieldId != null) {
                RichInputText textField =
                    (RichInputText)JsfUtils.findComponentViaParent(comp, textFieldId);
                textField.resetValue();
            }
            this.getDocShortcutLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    public void renameDocumentPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        this.initializeRenameDocumentPopup();
    }

    /**
     * Shortcuts rename the whole file name. Documents split the original name at the last dot:
     * "report.final.docx" gives name "report.final" and extension ".docx", "README" gives "README"
     * and null, and a null original name gives null for both.
     */
    public void initializeRenameDocumentPopup() {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        Link selectedLink = docBean.getSelectedLink();
        if (selectedLink == null) {
            selectedLink = docBean.getDocLink();
        }
        if (selectedLink.isShortcut()) {
            this.setDocumentRenameToName(selectedLink.getFFileName());
            this.setDocumentRenameExtension(null);
        } else {
            String dOriginalName = selectedLink.getRevision().getDOriginalName();
            int index = dOriginalName == null ? -1 : dOriginalName.lastIndexOf(".");
            String name = index == -1 ? dOriginalName : dOriginalName.substring(0, index);
            String extension = index == -1 ? null : dOriginalName.substring(index);
            this.setDocumentRenameToName(name);
            this.setDocumentRenameExtension(extension);
        }
    }

    /**
     * A document whose original name had no extension may not be given a name containing a dot.
     * The error text is formatted here and passed with a null bundle, and the popup stays open.
     * Otherwise the helper renames with the separate extension and the main page is requeried.
     */
    public void renameDocumentActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            Link selectedLink = docBean.getSelectedLink();
            if (selectedLink == null) {
                selectedLink = docBean.getDocLink();
            }
            String name = this.getDocumentRenameToName();
            String extension = this.getDocumentRenameExtension();
            if (!selectedLink.isShortcut() && extension == null && name.contains(".")) {
                UIComponent invisible = JsfUtils.findComponentViaParent(component, "itRenameMsg");
                String clientId = invisible == null ? null : invisible.getClientId();
                String errorMessage =
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "DOC_RENAME_EXTENSION_ERROR");
                // The message is already localized, so no bundle is passed.
                JsfUtils.addFacesErrorMessageForComponent(clientId, null, errorMessage);
            } else {
                DocumentOperationHelper.rename(selectedLink, name, extension);
                this.closePopup(actionEvent);
                JsfUtils.refreshPopup(actionEvent);
                MainBean mainBean = MainBean.getCurrentInstance();
                mainBean.setRerunQuery();
                mainBean.updateMainPage(component);
            }
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * copyMode is unboxed from the popup source attribute, which must be present.
     */
    public void copyOrMoveDocumentsPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        boolean copyMode =
            (Boolean)JsfUtils.resolveExpression("#{source.attributes.copyMode}");
        RichPopup popup = (RichPopup)popupFetchEvent.getComponent();
        this.initializeCopyOrMoveDocumentsPopup(popup, copyMode);
    }

    /**
     * Cloud destinations are allowed only when copying and no selected link is a shortcut. An
     * empty selection gets the open document's link added to the list returned by
     * getSelectedLinks. In copy mode the method also seeds the conflict method, computes the
     * description, resets the options page and picks a prompt from the selection mix.
     */
    public void initializeCopyOrMoveDocumentsPopup(RichPopup popup, boolean copyMode) {
        this.setCopyMode(copyMode);
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        boolean cloudFolderAllowed = copyMode;
        if (cloudFolderAllowed) {
            List<Link> selectedLinks = docBean.getSelectedLinks();
            if (selectedLinks.size() == 0) {
                selectedLinks.add(docBean.getDocLink());
            }
            for (Link link : selectedLinks) {
                if (link.isShortcut()) {
                    cloudFolderAllowed = false;
                    break;
                }
            }
        }
        FolderPickerBean fpBean = new FolderPickerBean();
        fpBean.initFolderPicker(popup);
        fpBean.setCloudFolderAllowed(cloudFolderAllowed);
        setDefaultLibrary(fpBean);
        if (copyMode) {
            this.setDocCopyLovBean(fpBean);
        } else {
            this.setDocMoveLovBean(fpBean);
        }
        if (this.getCopyMode()) {
            boolean resolveDupName =
                WccContext.getWccConfiguration().isHandleDuplicateFileFolderName();
            if (resolveDupName) {
                m_ConflictResolutionMethod = DocumentManager.CopyNameConflictResolution.ResolveDuplicates;
            } else {
                m_ConflictResolutionMethod = DocumentManager.CopyNameConflictResolution.FailDuplicates;
            }
            this.deriveConflictResolutionPrompt(m_ConflictResolutionMethod);
            m_ConflictOptionReviseEnabled = true;
            m_ShowConflictResolution = false;
            List<Link> selectedLinks = docBean.getSelectedLinks();
            if (selectedLinks.size() == 0) {
                selectedLinks.add(docBean.getDocLink());
            }
            // One shortcut gets the shortcut prompt with Revise off; one document gets the
            // document prompt.
            if (selectedLinks.size() == 1) {
                if (selectedLinks.get(0).isShortcut()) {
                    m_ConflictResolutionPrompt =
                            LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_SC_PROMPT_TEXT");
                    m_ConflictOptionReviseEnabled = false;
                } else {
                    m_ConflictResolutionPrompt =
                            LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_PROMPT_TEXT");
                }
            } else {
                // Classifies the selection. More than one link cannot be both all documents and
                // all shortcuts, so exactly one of the inner branches runs when the outer test
                // passes.
                boolean allDocuments = true;
                boolean allShortcuts = true;
                for (Link link : selectedLinks) {
                    if (link.isShortcut()) {
                        allDocuments = false;
                    } else {
                        allShortcuts = false;
                    }
                }
                if (allDocuments || allShortcuts) {
                    if (!allDocuments && allShortcuts) {
                        m_ConflictResolutionPrompt =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_MULTI_DOC_SC_PROMPT_TEXT");
                        m_ConflictOptionReviseEnabled = false;
                    } else if (allDocuments && !allShortcuts) {
                        m_ConflictResolutionPrompt =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_MULTI_DOC_PROMPT_TEXT");
                    }
                } else {
                    // Mixed shortcuts and documents keep Revise on and use the mixed prompt.
                    m_ConflictResolutionPrompt =
                            LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_MULTI_MIX_PROMPT_TEXT");
                }
            }
        }
        m_CopyDialogHelpContext =
                this.getCopyMode() ? WccHelpDefinition.HelpContext.WCC_COPY_CHOOSE_DESTINATION :
                WccHelpDefinition.HelpContext.WCC_MOVE_CHOOSE_DESTINATION;
    }

    /**
     * Cancels only the document copy picker.
     */
    public void copyDocumentsPopupCanceledListener(PopupCanceledEvent popupCanceledEvent) {
        FolderPickerBean fpBean = this.getDocCopyLovBean();
        if (fpBean != null) {
            fpBean.cancelFolderPicker(popupCanceledEvent);
        }
    }

    /**
     * Same target rules as copyOrMoveFolderActionListener: a cloud context folder with a picked
     * child can be the target in copy mode, and cloud targets force ResolveDuplicates. Errors use
     * document keys on "docCopyErr" or "docCopyOrMoveErr". An empty selection falls back to the
     * open document's link, and every path ends with a main page requery rather than a tree
     * refresh.
     */
    public void copyOrMoveDocumentsActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            FolderPickerBean fpBean =
                this.getCopyMode() ? this.getDocCopyLovBean() : this.getDocMoveLovBean();
            UIComponent component = actionEvent.getComponent();
            Folder targetFolder = null;
            String targetDcsChildFolderGUID = null;
            String targetDcsChildFolderName = null;
            boolean copyToChildDcsFolder = false;
            DocumentManager.CopyNameConflictResolution conflictResolution =
                this.getConflictResolutionMethod();
            if (this.getCopyMode()) {
                targetFolder = fpBean.getSelectedFolder();
                if (targetFolder == null && fpBean.getContextFolder().isCloudFolder()) {
                    targetFolder = fpBean.getContextFolder();
                    targetDcsChildFolderGUID = fpBean.getSelectedDcsFolderGUID();
                    targetDcsChildFolderName = fpBean.getSelectedDcsFolderName();
                    copyToChildDcsFolder = true;
                }
                if ((targetFolder != null) && targetFolder.isCloudFolder()) {
                    conflictResolution = DocumentManager.CopyNameConflictResolution.ResolveDuplicates;
                }
            } else {
                targetFolder = fpBean.getSelectedFolder();
            }
            if ((targetFolder == null) || (copyToChildDcsFolder && (targetDcsChildFolderGUID == null))) {
                String componentId = this.getCopyMode() ? "docCopyErr" : "docCopyOrMoveErr";
                UIComponent invisible = JsfUtils.findComponentViaParent(component, componentId);
                String clientId = invisible == null ? null : invisible.getClientId();
                String messageName =
                    this.getCopyMode() ? "COPY_DOC_NO_PATH_SELECTED" : "MOVE_DOC_NO_PATH_SELECTED";
                JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class, messageName);
                return;
            }
            List<Link> selectedLinks = docBean.getSelectedLinks();
            if (selectedLinks == null || selectedLinks.size() == 0) {
                selectedLinks.add(docBean.getDocLink());
            }
            MainBean mainBean = MainBean.getCurrentInstance();
            // The popup is closed before the helper runs, so errors are reported through the
            // handler.
            this.closePopup(actionEvent);
            DocumentOperationHelper.copyOrMoveDocuments(selectedLinks, targetFolder, targetDcsChildFolderGUID,
                                                        targetDcsChildFolderName, this.getCopyMode(),
                                                        conflictResolution);
            JsfUtils.refreshPopup(actionEvent);
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Recomputes only the description; the method field is updated through its setter binding.
     */
    public void conflictResolutionChanged(ValueChangeEvent valueChangeEvent) {
        try {
            DocumentManager.CopyNameConflictResolution method = (DocumentManager.CopyNameConflictResolution)valueChangeEvent.getNewValue();
            this.deriveConflictResolutionPrompt(method);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Document version of the two-page toggle. Moving forward needs a destination in the current
     * mode's picker. The error is always attached to "docCopyErr", and "popupCopyDocuments" is
     * repainted.
     */
    public void handleNextPrevButtons(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            UIComponent component = actionEvent.getComponent();
            m_ShowConflictResolution = !this.getShowConflictResolution();
            if (m_ShowConflictResolution) {
                Folder targetFolder = null;
                if (this.getCopyMode()) {
                    targetFolder = this.getDocCopyLovBean().getSelectedFolder();
                } else {
                    targetFolder = this.getDocMoveLovBean().getSelectedFolder();
                }
                if (targetFolder == null) {
                    UIComponent invisible = JsfUtils.findComponentViaParent(component, "docCopyErr");
                    String clientId = invisible == null ? null : invisible.getClientId();
                    String messageName =
                        this.getCopyMode() ? "COPY_DOC_NO_PATH_SELECTED" : "MOVE_DOC_NO_PATH_SELECTED";
                    JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class, messageName);
                    // Flips back so the dialog stays on the destination page.
                    m_ShowConflictResolution = !m_ShowConflictResolution;
                    return;
                }
            }
            m_CopyDialogHelpContext =
                    m_ShowConflictResolution ? WccHelpDefinition.HelpContext.WCC_COPY_OPTIONS :
                    WccHelpDefinition.HelpContext.WCC_COPY_CHOOSE_DESTINATION;
            UIComponent dialog = JsfUtils.findComponentViaParent(component, "popupCopyDocuments");
            AdfFacesContext.getCurrentInstance().addPartialTarget(dialog);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Each close method resets its own picker before closing; the move variant below uses the move
     * picker.
     */
    public void closeDocCopyPopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            this.getDocCopyLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    public void closeDocMovePopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            this.getDocMoveLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    public void deleteDocumentsPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        this.initializeDeleteDocumentPopup();
    }

    /**
     * One link picks shortcut or document texts. For several links the loop stops once both kinds
     * are seen, then picks all-shortcut, all-document or mixed texts. An empty selection is
     * treated as the open document.
     */
    public void initializeDeleteDocumentPopup() {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        List<Link> selectedLinks = docBean.getSelectedLinks();
        if (selectedLinks == null || selectedLinks.size() == 0) {
            selectedLinks.add(docBean.getDocLink());
        }
        if (selectedLinks.size() == 1) {
            if (selectedLinks.get(0).isShortcut()) {
                m_DeleteDocumentsInfoMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_SHORTCUT_INFO_MESSAGE");
                m_DeleteDocumentsConfirmMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_SHORTCUT_CONFIRM_MESSAGE");
                m_TrashDeleteDocumentsConfirmMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_TRASH_SHORTCUT_CONFIRM_MESSAGE");
            } else {
                m_DeleteDocumentsInfoMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_DOCUMENT_INFO_MESSAGE");
                m_DeleteDocumentsConfirmMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_DOCUMENT_CONFIRM_MESSAGE");
                m_TrashDeleteDocumentsConfirmMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_TRASH_DOCUMENT_CONFIRM_MESSAGE");
            }
        } else {
            boolean allDocuments = true;
            boolean allShortcuts = true;
            for (Link link : selectedLinks) {
                if (link.isShortcut()) {
                    allDocuments = false;
                } else {
                    allShortcuts = false;
                }
                // Early exit once the mix is known, since further links cannot change the
                // classification.
                if (!allDocuments && !allShortcuts) {
                    break;
                }
            }
            if (allDocuments || allShortcuts) {
                if (!allDocuments && allShortcuts) {
                    m_DeleteDocumentsInfoMessage =
                            LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_SHORTCUT_INFO_MESSAGE");
                    m_DeleteDocumentsConfirmMessage =
                            LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                            "DELETE_MULT_SHORTCUT_CONFIRM_MESSAGE");
                    m_TrashDeleteDocumentsConfirmMessage =
                            LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                            "DELETE_TRASH_MULT_SHORTCUT_CONFIRM_MESSAGE");
                } else if (allDocuments && !allShortcuts) {
                    m_DeleteDocumentsInfoMessage =
                            LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_DOCUMENT_INFO_MESSAGE");
                    m_DeleteDocumentsConfirmMessage =
                            LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                            "DELETE_MULT_DOCUMENT_CONFIRM_MESSAGE");
                    m_TrashDeleteDocumentsConfirmMessage =
                            LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                            "DELETE_TRASH_MULT_DOCUMENT_CONFIRM_MESSAGE");
                }
            } else {
                m_DeleteDocumentsInfoMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_DOC_AND_SHORTCUT_INFO_MESSAGE");
                m_DeleteDocumentsConfirmMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                        "DELETE_DOC_AND_SHORTCUT_CONFIRM_MESSAGE");
                m_TrashDeleteDocumentsConfirmMessage =
                        LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                        "DELETE_TRASH_DOC_AND_SHORTCUT_CONFIRM_MESSAGE");
            }
        }
    }

    /**
     * Acts only on yes. Items go to trash only when the FILE_DOCUMENT capability is false, trash
     * is enabled and the search bar is not showing expired content; otherwise moveToTrash is
     * false. The capability map must contain FILE_DOCUMENT, which deleteDocument refreshes before
     * showing the popup.
     */
    public void deleteDocuments(DialogEvent dialogEvent) {
        UIComponent component = dialogEvent.getComponent();
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        SearchBean searchBean = SearchBean.getCurrentInstance();
        SearchBarBean sbb = searchBean.getSearchBarBean();
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            List<Link> selectedLinks = docBean.getSelectedLinks();
            if (selectedLinks.size() == 0) {
                selectedLinks.add(docBean.getDocLink());
            }
            // The map value is unboxed, so a missing FILE_DOCUMENT entry throws here.
            boolean isFiledDocument = !(Boolean)docBean.getDocumentMenuCapabilities().get("FILE_DOCUMENT");
            boolean isExpiredDocument = sbb.isExpiredContent();
            boolean moveToTrash = isFiledDocument && ElFunctions.isTrashEnabled() && !isExpiredDocument;
            DocumentOperationHelper.deleteDocuments(moveToTrash, selectedLinks);
            JsfUtils.refreshPopup(dialogEvent);
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
    }

    public void addToLibraryPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        RichPopup popup = (RichPopup)popupFetchEvent.getComponent();
        this.initializeAddToLibraryPopup(popup);
    }

    /**
     * Builds a new picker for the popup and applies the default library rules.
     */
    public void initializeAddToLibraryPopup(RichPopup popup) {
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popup);
        setDefaultLibrary(folderPicker);
        this.setDocAddToLibraryLovBean(folderPicker);
    }

    /**
     * Requires a library. Without one, FILE_NO_LIBRARY_SELECTED is attached to "docAddtoLibErr".
     * Otherwise the selected link, or the open document, is filed and the main page is requeried.
     */
    public void addToLibraryActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            Folder targetFolder = this.getDocAddToLibraryLovBean().getSelectedFolder();
            if (targetFolder == null) {
                UIComponent invisible = JsfUtils.findComponentViaParent(component, "docAddtoLibErr");
                String clientId = invisible == null ? null : invisible.getClientId();
                JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class,
                                                          "FILE_NO_LIBRARY_SELECTED");
                return;
            }
            Link selectedLink = docBean.getSelectedLink();
            if (selectedLink == null) {
                selectedLink = docBean.getDocLink();
            }
            MainBean mainBean = MainBean.getCurrentInstance();
            this.closePopup(actionEvent);
            DocumentOperationHelper.file(selectedLink.getRevision(), targetFolder);
            JsfUtils.refreshPopup(actionEvent);
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Resets the library picker before closing so the next popup starts clean.
     */
    public void closeDocAddToLibraryPopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            this.getDocAddToLibraryLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Acts only on yes. Uses the selected link, or the open document when nothing is selected.
     */
    public void unfileDocument(DialogEvent dialogEvent) {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        UIComponent component = dialogEvent.getComponent();
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            Link selectedLink = docBean.getSelectedLink();
            if (selectedLink == null) {
                selectedLink = docBean.getDocLink();
            }
            DocumentOperationHelper.unfile(selectedLink.getRevision());
            JsfUtils.refreshPopup(dialogEvent);
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
    }

    /**
     * Finds the clipboard popup by id and resets its table before showing. The rendition list
     * itself is filled when the popup fetches.
     */
    public void showAddToRenditionPopup(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        UIComponent component = actionEvent.getComponent();
        RichPopup popup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popAddToClipboard");
        this.showAddToClipboardPopup(popup);
    }

    /**
     * Searches from the popup down for the table with id "attTab", clears its row state and the
     * selection flags, then shows the popup.
     */
    private void showAddToClipboardPopup(RichPopup popup) {
        resetAddToRenditionPopup("attTab", popup);
        RichPopup.PopupHints hints = new RichPopup.PopupHints();
        popup.show(hints);
    }

    public void addToClipBoardRenditionsFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        RichPopup popup = (RichPopup)popupFetchEvent.getSource();
        this.initializeAddToClipboardPopup(popup);
    }

    /**
     * If the revision has no renditions loaded, it is rediscovered once. Dynamic conversions are
     * left out of the selectable list. On any failure the popup is cancelled before the handler
     * reports the error.
     */
    private void initializeAddToClipboardPopup(RichPopup popup) {
        try {
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            Link selectedLink = docBean.getSelectedLink();
            if (selectedLink == null) {
                selectedLink = docBean.getDocLink();
            }
            Revision revision = selectedLink.getRevision();
            if (revision.getRenditions() == null) {
                revision = DocumentManager.getInstance().rediscover(revision, null);
            }
            ArrayList<Rendition> renditions = revision.getRenditions();
            ArrayList<DocInfoBean.SelectableRendition> selectableRenditions =
                new ArrayList<DocInfoBean.SelectableRendition>();
            for (Rendition rendition : renditions) {
                if (!rendition.isDynamicConversion()) {
                    DocInfoBean.SelectableRendition selectableRendition =
                        new DocInfoBean.SelectableRendition(rendition);
                    selectableRenditions.add(selectableRendition);
                }
            }
            this.setRenditions(selectableRenditions);
        } catch (Exception e) {
            popup.cancel();
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Sends only selected renditions, and calls the basket helper only when at least one is
     * selected. The popup closes either way.
     */
    public void addToClipBoardRenditionsListener(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        ArrayList<Rendition> renditions = new ArrayList<Rendition>();
        for (DocInfoBean.SelectableRendition att : this.getRenditions()) {
            if (att.isSelected()) {
                renditions.add(att.getRendition());
            }
        }
        if (renditions.size() > 0) {
            AssetBasketHelper.addToBasket(renditions);
        }
        this.closePopup(actionEvent);
        JsfUtils.refreshPopup(actionEvent);
    }

    /**
     * Multi-item moves always count as right-hand-side actions, which affects the tree refresh in
     * moveMultiItemsActionListener.
     */
    public void moveMultiPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        setDefaultLibrary(folderPicker);
        this.setMultiMoveLovBean(folderPicker);
        m_rhsCtxAction = true;
    }

    /**
     * Requires a destination, otherwise the error goes to "multiMoveErr". The tree refresh is
     * skipped in descendant-search mode; the main page is requeried in all cases.
     */
    public void moveMultiItemsActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            Folder targetFolder = this.getMultiMoveLovBean().getSelectedFolder();
            if (targetFolder == null) {
                String componentId = "multiMoveErr";
                UIComponent invisible = JsfUtils.findComponentViaParent(component, componentId);
                String clientId = invisible == null ? null : invisible.getClientId();
                JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class,
                                                          "MOVE_MULTI_ITEMS_NO_PATH_SELECTED");
                return;
            }
            List<AbstractItem> selectedItems = docBean.getSelectedItems();
            MainBean mainBean = MainBean.getCurrentInstance();
            this.closePopup(actionEvent);
            DocumentOperationHelper.moveMultiItems(selectedItems, targetFolder);
            if (!isSearchMode())
                docBean.refreshTreeAfterDeleteMoveFolderOperation(component, m_rhsCtxAction);
            JsfUtils.refreshPopup(actionEvent);
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    public void closeMultiMovePopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            this.getMultiMoveLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Cloud destinations are refused if any selected folder is a shortcut, cloud, query or
     * retention folder, or any link is a shortcut. The conflict method is seeded from
     * configuration. One prompt is used for every mix. Replace and Revise start on and are then
     * narrowed by the selection.
     */
    public void copyMultiPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        boolean cloudFolderAllowed = true;
        List<AbstractItem> selectedItems = DocumentsBean.getCurrentInstance().getSelectedItems();
        for (AbstractItem item : selectedItems) {
            if (item instanceof Folder) {
                Folder sourceFolder = (Folder)item;
                if (sourceFolder.isShortcut() || sourceFolder.isCloudFolder() ||
                    sourceFolder.isQueryFolder() || sourceFolder.isRetentionFolder()) {
                    cloudFolderAllowed = false;
                    break;
                }
            } else if (item instanceof Link) {
                Link sourceLink = (Link)item;
                if (sourceLink.isShortcut()) {
                    cloudFolderAllowed = false;
                    break;
                }
            }
        }
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        folderPicker.setCloudFolderAllowed(cloudFolderAllowed);
        setDefaultLibrary(folderPicker);
        this.setMultiCopyLovBean(folderPicker);
        m_CopyDialogHelpContext = WccHelpDefinition.HelpContext.WCC_COPY_CHOOSE_DESTINATION;
        boolean resolveDupName =
            WccContext.getWccConfiguration().isHandleDuplicateFileFolderName();
        if (resolveDupName) {
            this.m_ConflictResolutionMethod =
                    DocumentManager.CopyNameConflictResolution.ResolveDuplicates;
        } else {
            this.m_ConflictResolutionMethod =
                    DocumentManager.CopyNameConflictResolution.FailDuplicates;
        }
        // The description depends on the selected items, which are already known at this point.
        this.deriveConflictResolutionPrompt(this.m_ConflictResolutionMethod);
        this.m_ConflictOptionReplaceEnabled = true;
        this.m_ConflictOptionReviseEnabled = true;
        m_ShowConflictResolution = false;

        boolean allDocuments = true;
        boolean allShortcuts = true;
        boolean allFolders = true;
        boolean anyDocShortcut = false;
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        List<AbstractItem> items = docBean.getSelectedItems();
        for (AbstractItem ai : items) {
            if (ai instanceof Link) {
                allFolders = false;
                if (!((Link)ai).isShortcut()) {
                    allShortcuts = false;
                } else {
                    anyDocShortcut = true;
                }
            } else {
                allDocuments = false;
                if (!((Folder)ai).isShortcut()) {
                    allShortcuts = false;
                }
            }
        }
        m_ConflictResolutionPrompt = LocalizationUtils.formatMessage(DocumentsBundle.class, "COPY_MULTI_ITEMS_CONFLICT_PROMPT_TEXT");
        // Any folder turns off both Replace and Revise. An all-document selection that includes a
        // shortcut keeps Replace but loses Revise.
        if (!allDocuments) {
            this.m_ConflictOptionReplaceEnabled = false;
            this.m_ConflictOptionReviseEnabled = false;
        } else if (allDocuments && anyDocShortcut) {
            this.m_ConflictOptionReviseEnabled = false;
        }
    }

    /**
     * Cancels only the multi-item copy picker.
     */
    public void copyMultiPopupCanceledListener(PopupCanceledEvent popupCanceledEvent) {
        FolderPickerBean fpBean = this.getMultiCopyLovBean();
        if (fpBean != null) {
            fpBean.cancelFolderPicker(popupCanceledEvent);
        }
    }

    /**
     * Same cloud child-folder fallback and forced ResolveDuplicates as the single-item copies, but
     * always in copy mode. Errors go to "multiCopyErr" with COPY_MULTI_ITEMS_NO_PATH_SELECTED.
     */
    public void copyMultiItemsActionListener(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            FolderPickerBean fpBean = this.getMultiCopyLovBean();
            UIComponent component = actionEvent.getComponent();
            Folder targetFolder = fpBean.getSelectedFolder();
            String targetDcsChildFolderGUID = null;
            String targetDcsChildFolderName = null;
            boolean copyToChildDcsFolder = false;
            DocumentManager.CopyNameConflictResolution conflictResolution =
                this.getConflictResolutionMethod();
            if (targetFolder == null && fpBean.getContextFolder().isCloudFolder()) {
                targetFolder = fpBean.getContextFolder();
                targetDcsChildFolderGUID = fpBean.getSelectedDcsFolderGUID();
                targetDcsChildFolderName = fpBean.getSelectedDcsFolderName();
                copyToChildDcsFolder = true;
            }
            if ((targetFolder != null) && targetFolder.isCloudFolder()) {
                conflictResolution = DocumentManager.CopyNameConflictResolution.ResolveDuplicates;
            }
            if ((targetFolder == null) || (copyToChildDcsFolder && (targetDcsChildFolderGUID == null))) {
                String componentId = "multiCopyErr";
                UIComponent invisible = JsfUtils.findComponentViaParent(component, componentId);
                String clientId = invisible == null ? null : invisible.getClientId();
                JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class,
                                                          "COPY_MULTI_ITEMS_NO_PATH_SELECTED");
                return;
            }

            List<AbstractItem> selectedItems = docBean.getSelectedItems();
            MainBean mainBean = MainBean.getCurrentInstance();
            this.closePopup(actionEvent);
            DocumentOperationHelper.copyMultiItems(selectedItems, targetFolder, targetDcsChildFolderGUID,
                                                        targetDcsChildFolderName, conflictResolution);
            JsfUtils.refreshPopup(actionEvent);
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Multi-item version of the two-page toggle. It needs a destination in the multi-copy picker
     * to move forward and repaints "popupCopyMulti".
     */
    public void handleMultiNextPrevButtons(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            m_ShowConflictResolution = !this.getShowConflictResolution();
            UIComponent component = actionEvent.getComponent();
            if (m_ShowConflictResolution) {
                Folder targetFolder = null;
                targetFolder = this.getMultiCopyLovBean().getSelectedFolder();
                if (targetFolder == null) {
                    UIComponent invisible = JsfUtils.findComponentViaParent(component, "multiCopyErr");
                    String clientId = invisible == null ? null : invisible.getClientId();
                    JsfUtils.addFacesErrorMessageForComponent(clientId, DocumentsBundle.class,
                                                              "COPY_MULTI_ITEMS_NO_PATH_SELECTED");
                    m_ShowConflictResolution = !m_ShowConflictResolution;
                    return;
                }
            }
            m_CopyDialogHelpContext =
                    m_ShowConflictResolution ? WccHelpDefinition.HelpContext.WCC_COPY_OPTIONS :
                    WccHelpDefinition.HelpContext.WCC_COPY_CHOOSE_DESTINATION;
            UIComponent dialog =
                JsfUtils.findComponentViaParent(component, "popupCopyMulti");
            AdfFacesContext.getCurrentInstance().addPartialTarget(dialog);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Resets the multi-copy picker before closing.
     */
    public void closeMultiCopyPopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            this.getMultiCopyLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Shortcuts count as neither documents nor folders. Example: one document and one folder
     * shortcut find only a document and show DELETE_DOCUMENT_INFO_MESSAGE; shortcuts alone leave
     * the info hidden. Confirm texts are the same for every mix, and the action is marked
     * right-hand-side.
     */
    public void deleteMultiPopupFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        List<AbstractItem> selectedItems = docBean.getSelectedItems();
        boolean foundADocument = false;
        boolean foundAFolder = false;
        for (AbstractItem ai : selectedItems) {
            if (ai instanceof Link) {
                if (!((Link)ai).isShortcut()) {
                    foundADocument = true;
                }
            } else {
                if (!((Folder)ai).isShortcut()) {
                    foundAFolder = true;
                }
            }
            if (foundADocument && foundAFolder) {
                break;
            }
        }
        m_RenderDeleteMultiInfoMessage = false;
        if ((foundADocument && !foundAFolder)) {
            m_RenderDeleteMultiInfoMessage = true;
            m_DeleteMultiInfoMessage =
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_DOCUMENT_INFO_MESSAGE");
        } else if ((!foundADocument && foundAFolder)) {
            m_RenderDeleteMultiInfoMessage = true;
            m_DeleteMultiInfoMessage =
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_FOLDER_INFO_MESSAGE");
        } else if ((foundADocument && foundAFolder)) {
            m_RenderDeleteMultiInfoMessage = true;
            m_DeleteMultiInfoMessage =
                    LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_MULTI_ITEMS_INFO_MESSAGE");
        }
        m_DeleteMultiConfirmMessage =
                LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_MULTI_ITEMS_CONFIRM_MESSAGE");
        m_TrashDeleteMultiConfirmMessage =
                LocalizationUtils.formatMessage(DocumentsBundle.class, "DELETE_TRASH_MULTI_ITEMS_CONFIRM_MESSAGE");
        m_rhsCtxAction = true;
    }

    /**
     * Trash use depends only on trash being enabled and the search bar not showing expired
     * content; there is no capability check as in single-document delete. Acts only on yes. The
     * tree refresh is skipped in descendant-search mode.
     */
    public void deleteMultiDialogListener(DialogEvent dialogEvent) {
        UIComponent component = dialogEvent.getComponent();
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        SearchBean searchBean = SearchBean.getCurrentInstance();
        SearchBarBean sbb = searchBean.getSearchBarBean();
        boolean moveToTrash = ElFunctions.isTrashEnabled() && !sbb.isExpiredContent();
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            List<AbstractItem> selectedItems = docBean.getSelectedItems();
            DocumentOperationHelper.deleteMultiItems(moveToTrash, selectedItems);
            if (!isSearchMode())
                docBean.refreshTreeAfterDeleteMoveFolderOperation(component, m_rhsCtxAction);
            JsfUtils.refreshPopup(dialogEvent);
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
    }

    /**
     * Errors while closing are passed to the handler and not rethrown, so listeners that close
     * first still go on to run their operation.
     */
    public void closePopup(ActionEvent actionEvent) {
        try {
            Profiler.captureEventHandler();
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Stores the location hash sent by the client, then restores the global and guidance messages.
     */
    public void updatePsHash(ClientEvent clientEvent) {
        Profiler.captureEventHandler();
        String psLocationHash = (String)clientEvent.getParameters().get("psLocationHash");
        DocumentsBean.getCurrentInstance().setPackagedSearchHash(psLocationHash);
        GlobalMessageBean.getCurrentInstance().restoreMessage();
        GuidanceMessageBean.getCurrentInstance().restoreMessage();
    }

    /**
     * The dID parameter must be a decimal string; a missing or non-numeric value throws before any
     * change. With no open link the current dID is -1, so any real dID counts as new. A new link
     * is loaded by dID, the correct-extension state is updated, and "pglpsintg" is repainted.
     */
    public void selectDocument(ClientEvent clientEvent) {
        Profiler.captureEventHandler();
        String dIDString = (String)clientEvent.getParameters().get("dID");
        BigInteger dID = new BigInteger(dIDString);
        String dDocName = (String)clientEvent.getParameters().get("dDocName");
        DocumentsBean docsBean = DocumentsBean.getCurrentInstance();
        // The operations act on the list's selection first, so the document picked here clears it.
        if (docsBean.isSingleSelected() || docsBean.isMultipleSelected()) {
            docsBean.selectNone();
        }
        Link docLink = docsBean.getDocLink();
        BigInteger currentDID = docLink == null ? BigInteger.valueOf(-1) : docLink.getRevision().getDID();
        String currentDDocName = docLink == null ? null : docLink.getRevision().getDDocName();
        // Only update if we actually have a new doc
        if (!dID.equals(currentDID) || !dDocName.equals(currentDDocName)) {
            Link psDocLink = DocumentManager.getInstance().getLinkByDID(null, dID);
            docsBean.setDocLink(psDocLink);
            docsBean.setCOAOCorrectExtension();
            UIComponent component = clientEvent.getComponent();
            UIComponent pgl = JsfUtils.findComponentViaParent(component, "pglpsintg");
            AdfFacesContext.getCurrentInstance().addPartialTarget(pgl);
        }
    }

    /**
     * Dispatches on operationId; unknown ids do nothing. Most handlers act on DocumentsBean's
     * current document link, which selectDocument sets, and only the properties drill-down selects
     * the document itself first.
     */
    public void invokePsOperation(ClientEvent clientEvent) {
        Profiler.captureEventHandler();
        String operationId = (String)clientEvent.getParameters().get("operationId");
        if ("checkOut".equals(operationId)) {
            UIComponent component = clientEvent.getComponent();
            DocumentsBean.getCurrentInstance().checkOutDocument(component);
        } else if ("cancelCheckout".equals(operationId)) {
            UIComponent component = clientEvent.getComponent();
            DocumentsBean.getCurrentInstance().undoCheckoutDocument(component);
        } else if ("download".equals(operationId)) {
            this.downloadDocument(clientEvent);
        } else if ("viewWebRendition".equals(operationId)) {
            this.viewWebRendition(clientEvent);
        } else if ("viewDynamicConversion".equals(operationId)) {
            this.viewDynamicConversion(clientEvent);
        } else if ("addToClipboard".equals(operationId)) {
            this.addToClipboard(clientEvent);
        } else if ("getLink".equals(operationId)) {
            this.getDocumentLinks(clientEvent);
        } else if ("follow".equals(operationId)) {
            UIComponent component = clientEvent.getComponent();
            DocumentsBean.getCurrentInstance().followDocument(component);
        } else if ("unfollow".equals(operationId)) {
            UIComponent component = clientEvent.getComponent();
            DocumentsBean.getCurrentInstance().unfollowDocument(component);
        } else if ("rename".equals(operationId)) {
            this.renameDocument(clientEvent);
        } else if ("copy".equals(operationId)) {
            this.copyDocument(clientEvent);
        } else if ("move".equals(operationId)) {
            this.moveDocument(clientEvent);
        } else if ("delete".equals(operationId)) {
            this.deleteDocument(clientEvent);
        } else if ("createShortcut".equals(operationId)) {
            this.createDocShortcut(clientEvent);
        } else if ("file".equals(operationId)) {
            this.fileDocument(clientEvent);
        } else if ("unfile".equals(operationId)) {
            this.unfileDocument(clientEvent);
        } else if ("checkInNewRev".equals(operationId)) {
            this.checkInRevision(clientEvent);
        } else if ("uploadSimilar".equals(operationId)) {
            this.uploadSimilarDocument(clientEvent);
        } else if ("properties-drilldown".equals(operationId)) {
            this.launchDocPropertiesPage(clientEvent);
        }
    }

    /**
     * dDocName is escaped with escapeJavaScript because it is embedded in a single-quoted script
     * string. The dID prints as plain digits. The frame's client id selects which script instance
     * receives ps.launchDocInfo.
     */
    public void launchDocPropertiesPage(ClientEvent clientEvent) {
        // Select this document before firing off the call
        this.selectDocument(clientEvent);
        String dIDString = (String)clientEvent.getParameters().get("dID");
        BigInteger dID = new BigInteger(dIDString);
        String dDocName = (String)clientEvent.getParameters().get("dDocName");
        String escapedDDocName = StringEscapeUtils.escapeJavaScript(dDocName);
        String jsInstanceKey = DocumentsBean.getCurrentInstance().getPsFrame().getClientId();
        JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + jsInstanceKey +
                                  "', 'ps.launchDocInfo', '" + escapedDDocName + "', '" + dID + "');");
    }

    /**
     * '_self' replaces the current window with the native file download. The web rendition and
     * dynamic conversion handlers open '_blank' instead.
     */
    public void downloadDocument(ClientEvent clientEvent) {
        Revision revision = DocumentsBean.getCurrentInstance().getDocLink().getRevision();
        String downloadUrl = ElFunctions.getRevisionNativeFileExternalUrl(revision);
        // Append the download url to the reply
        String script = "window.open('" + downloadUrl + "', '_self');";
        JsfUtils.invokeJavaScript(script);
    }

    public void viewWebRendition(ClientEvent clientEvent) {
        Revision revision = DocumentsBean.getCurrentInstance().getDocLink().getRevision();
        String downloadUrl = ElFunctions.getRevisionWebViewableExternalUrl(revision);
        // Append the download url to the reply
        String script = "window.open('" + downloadUrl + "', '_blank');";
        JsfUtils.invokeJavaScript(script);
    }

    public void viewDynamicConversion(ClientEvent clientEvent) {
        Revision revision = DocumentsBean.getCurrentInstance().getDocLink().getRevision();
        String downloadUrl = ElFunctions.getDynamicConversionUrl(revision);
        // Append the download url to the reply
        String script = "window.open('" + downloadUrl + "', '_blank');";
        JsfUtils.invokeJavaScript(script);
    }

    /**
     * Fills the rendition list directly and then resets and shows the popup, because this path
     * does not go through the popup fetch listener.
     */
    public void addToClipboard(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup popup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popAddToClipboard");
        this.initializeAddToClipboardPopup(popup);
        this.showAddToClipboardPopup(popup);
    }

    /**
     * Prepares the links for the open or selected document before the popup is shown.
     */
    public void getDocumentLinks(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup linksPopup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popupGetUrl");
        this.initializeGetDocumentUrlPopup(linksPopup);
        linksPopup.show(new RichPopup.PopupHints());
    }

    /**
     * Each client-event handler below runs the same initializer as the matching fetch listener and
     * then shows the popup itself.
     */
    public void renameDocument(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup renamePopup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popDocRenameDocument");
        this.initializeRenameDocumentPopup();
        renamePopup.show(new RichPopup.PopupHints());
    }

    public void copyDocument(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup copyPopup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popupCopyDocuments");
        this.initializeCopyOrMoveDocumentsPopup(copyPopup, true);
        copyPopup.show(new RichPopup.PopupHints());
    }

    public void moveDocument(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup movePopup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popupMoveDocuments");
        this.initializeCopyOrMoveDocumentsPopup(movePopup, false);
        movePopup.show(new RichPopup.PopupHints());
    }

    public void deleteDocument(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup deletePopup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popupDeleteDocument");
        this.initializeDeleteDocumentPopup();
        // Refreshes capabilities before showing, because deleteDocuments reads FILE_DOCUMENT when
        // the user confirms.
        DocumentsBean.getCurrentInstance().updateDocumentCapabilities();
        deletePopup.show(new RichPopup.PopupHints());
    }

    public void createDocShortcut(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup popup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popupDocCreateShortcut");
        this.initializeCreateDocShortcutPopup(popup);
        popup.show(new RichPopup.PopupHints());
    }

    public void fileDocument(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup popup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popupDocAddToLibrary");
        this.initializeAddToLibraryPopup(popup);
        popup.show(new RichPopup.PopupHints());
    }

    public void unfileDocument(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        RichPopup unfilePopup =
            (RichPopup)JsfUtils.findComponentViaParent(component, "popupUnfileDocument");
        // The unfile popup needs no preparation; unfileDocument(DialogEvent) reads the link when
        // confirmed.
        unfilePopup.show(new RichPopup.PopupHints());
    }

    /**
     * Prepares the check-in bean first; showUploadPopup then chooses the check-in or profile popup
     * from the revision.
     */
    public void checkInRevision(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        this.initializeUploadPopupForCheckIn(component);
        this.showUploadPopup(component);
    }

    /**
     * Passes true to DocumentsBean's upload-similar popup along with the triggering component.
     */
    public void uploadSimilarDocument(ClientEvent clientEvent) {
        UIComponent component = clientEvent.getComponent();
        DocumentsBean.getCurrentInstance().showUploadSimilarPopup(component, true);
    }

    /**
     * Under restricted navigation it uses the start folder. Otherwise it finds the library of the
     * search bar's folder: the folder itself when it is a library, or the first breadcrumb of an
     * enterprise library path. That library becomes the default only if it allows creating the
     * kinds of items selected; for example, documents plus folders need both child capabilities.
     */
    private void setDefaultLibrary(FolderLovBean folderLovBean) {
        s_Logger.log(Level.FINEST, "TaskFlowBean.isRestrictNavigationOn() = " + TaskFlowBean.isRestrictNavigationOn());
        if (TaskFlowBean.isRestrictNavigationOn()) {
            setTreeRootAtStartFolder(folderLovBean);
            return;
        }
        SearchBean searchBean = SearchBean.getCurrentInstance();
        SearchBarBean sbb = searchBean.getSearchBarBean();
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        Folder folder = sbb.getFolder();
        if (folder != null) {
            Library parent = null;
            if (!folder.isLibrary()) {
                ParsedPath path = new ParsedPath(folder);
                if (path.getPathType() == ParsedPath.PathType.ENTERPRISE_LIBRARY) {
                    String libPath = path.getBreadcrumbs().get(0).getItemPath();
                    Folder library = null;
                    try {
                        // Any WccException leaves library null, so no default is set and the
                        // picker keeps its own.
                        library = FolderManager.getInstance().findByPath(null, libPath);
                    } catch (WccException wcc) {
                        if (wcc.getErrorNumber() == 12418) {
                            library = null;
                        }
                    }
                    if (library != null) {
                        parent = (Library)library;
                    }
                }
            } else {
                parent = (Library)folder.createWritableCopy();
            }
            if (parent != null) {
                CapabilitiesManager cm = CapabilitiesManager.getInstance();
                List<AbstractItem> selectedItems = docBean.getSelectedItems();
                // With no selection the open document is preferred over the context folder. If
                // neither exists, both flags stay false, no capability is asked for, and the final
                // test cannot pass.
                if (selectedItems.size() == 0) {
                    if (docBean.getDocLink() != null) {
                        selectedItems.add(docBean.getDocLink());
                    } else if (docBean.getCtxFolder() != null) {
                        selectedItems.add(docBean.getCtxFolder());
                    }
                }
                boolean foundADocument = false;
                boolean foundAFolder = false;
                for (AbstractItem ai : selectedItems) {
                    if (ai instanceof Link) {
                        foundADocument = true;
                    } else {
                        foundAFolder = true;
                    }
                    if (foundADocument && foundAFolder) {
                        break;
                    }
                }
                Set<CapabilitiesManager.Capability> capsToInquire = new HashSet<CapabilitiesManager.Capability>();
                if (foundADocument && foundAFolder) {
                    Collections.addAll(capsToInquire,
                                       CapabilitiesManager.Capability.CREATE_CHILD_FOLDER,
                                       CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT);
                } else if ((foundADocument && !foundAFolder)) {
                    capsToInquire =
                            Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT);
                } else if ((!foundADocument && foundAFolder)) {
                    capsToInquire =
                            Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER);
                }
                Map<String, Boolean> capsReturned =
                    cm.getCapabilities(Collections.singletonList(parent), capsToInquire);
                // Each capability value is unboxed, so the map must contain every capability that
                // was asked for.
                if ((foundADocument && foundAFolder &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT.toString()) &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString())) ||
                    (foundADocument && !foundAFolder &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT.toString())) ||
                    (!foundADocument && foundAFolder &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString()))) {
                    folderLovBean.setDefaultLibrary(parent);
                }
            }
        }
    }

    /**
     * For pickers, only enterprise library paths apply and no capability check is made. Under
     * restricted navigation the start folder is used instead.
     */
    private void setDefaultLibrary(FolderPickerBean folderPickerBean) {
        if (TaskFlowBean.isRestrictNavigationOn()) {
            setFolderPickerAtStartFolder(folderPickerBean);
            return;
        }
        SearchBean searchBean = SearchBean.getCurrentInstance();
        SearchBarBean sbb = searchBean.getSearchBarBean();
        Folder folder = sbb.getFolder();
        if (folder != null) {
            ParsedPath path = new ParsedPath(folder);
            if (ParsedPath.PathType.ENTERPRISE_LIBRARY.equals(path.getPathType())) {
                List<ParsedPath.Breadcrumb> pathElements = path.getBreadcrumbs();
                // The first breadcrumb of an enterprise library path is the library level, so its
                // item path identifies the library that contains the folder.
                ParsedPath.Breadcrumb libraryCrumb = pathElements.get(0);
                String librayPath = libraryCrumb.getItemPath();
                Library library = null;
                try {
                    library = (Library)FolderManager.getInstance().findByPath(null, librayPath);
                } catch (WccException wcc) {
                    if (wcc.getErrorNumber() == 12418) {
                        library = null;
                    }
                }
                if (library != null) {
                    folderPickerBean.setDefaultLibrary(library);
                }
            }
        }
    }

    /**
     * Checks only CREATE_CHILD_FOLDER on the start folder, whatever is selected. If that is
     * refused or the start folder is null, the picker is left unchanged.
     */
    private void setFolderPickerAtStartFolder(FolderPickerBean folderPickerBean) {
        s_Logger.log(Level.FINEST, "ENTER ==>");
        boolean restrictNavigation = TaskFlowBean.isRestrictNavigationOn();
        if (restrictNavigation) {
            Folder startFolder = TaskFlowBean.getStartFolder();
            if (startFolder != null) {
                CapabilitiesManager cm = CapabilitiesManager.getInstance();
                Set<CapabilitiesManager.Capability> capsToInquire = new HashSet<CapabilitiesManager.Capability>();
                capsToInquire = Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER);
                Map<String, Boolean> capsReturned =
                    cm.getCapabilities(Collections.singletonList(startFolder), capsToInquire);
                if (capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString())) {
                    s_Logger.log(Level.FINE,
                                 "going to call folderPickerBean.setFolderPickerAtStartFolder()");
                    folderPickerBean.setFolderPickerAtStartFolder(startFolder);
                }
            }
        }
    }

    /**
     * Same selection and capability rules as the default-library path, but checked against the
     * task flow's start folder. When the selected kinds may be created there, the tree root moves
     * to that folder.
     */
    private void setTreeRootAtStartFolder(FolderLovBean folderLovBean) {
        s_Logger.log(Level.FINEST, "ENTER ==>");
        boolean restrictNavigation = TaskFlowBean.isRestrictNavigationOn();
        if (restrictNavigation) {
            Folder startFolder = TaskFlowBean.getStartFolder();
            DocumentsBean docBean = DocumentsBean.getCurrentInstance();
            if (startFolder != null) {
                CapabilitiesManager cm = CapabilitiesManager.getInstance();
                List<AbstractItem> selectedItems = docBean.getSelectedItems();
                if (selectedItems.size() == 0) {
                    if (docBean.getDocLink() != null) {
                        selectedItems.add(docBean.getDocLink());
                    } else if (docBean.getCtxFolder() != null) {
                        selectedItems.add(docBean.getCtxFolder());
                    }
                }
                boolean foundADocument = false;
                boolean foundAFolder = false;
                for (AbstractItem ai : selectedItems) {
                    if (ai instanceof Link) {
                        foundADocument = true;
                    } else {
                        foundAFolder = true;
                    }
                    if (foundADocument && foundAFolder) {
                        break;
                    }
                }
                Set<CapabilitiesManager.Capability> capsToInquire = new HashSet<CapabilitiesManager.Capability>();
                if (foundADocument && foundAFolder) {
                    Collections.addAll(capsToInquire,
                                       CapabilitiesManager.Capability.CREATE_CHILD_FOLDER,
                                       CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT);
                } else if ((foundADocument && !foundAFolder)) {
                    capsToInquire =
                            Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT);
                } else if ((!foundADocument && foundAFolder)) {
                    capsToInquire =
                            Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER);
                }
                Map<String, Boolean> capsReturned =
                    cm.getCapabilities(Collections.singletonList(startFolder), capsToInquire);
                if ((foundADocument && foundAFolder &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT.toString()) &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString())) ||
                    (foundADocument && !foundAFolder &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_DOCUMENT.toString())) ||
                    (!foundADocument && foundAFolder &&
                     capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString()))) {
                    s_Logger.log(Level.FINE,
                                 "going to call folderLovBean.setTreeRootAsStartFolder()");
                    folderLovBean.setTreeRootAtStartFolder(startFolder);
                }
            }
        }
    }

    /**
     * Only FailDuplicates and ResolveDuplicates have folder descriptions; any other value leaves
     * the previous text in place.
     */
    private void deriveFldConflictResolutionPrompt(FolderManager.CopyNameConflictResolution method) {
        if (FolderManager.CopyNameConflictResolution.FailDuplicates.equals(method)) {
            m_ConflictResolutionDescription =
                    LocalizationUtils.formatMessage(FoldersBundle.class, "CONFLICT_SINGLE_FLD_STOP_OPERATION_DESC");

        } else if (FolderManager.CopyNameConflictResolution.ResolveDuplicates.equals(method)) {
            m_ConflictResolutionDescription =
                    LocalizationUtils.formatMessage(FoldersBundle.class, "CONFLICT_SINGLE_FLD_RENAME_COPY_DESC");
        }
    }

    /**
     * Adds the open document, or else the context folder, to the list returned by getSelectedItems
     * when it is empty. It then picks single-shortcut, single-document, single-folder or
     * multi-item texts. Revise has text only for documents and multi-item copies, and a single
     * folder has only Fail and Resolve texts.
     */
    private void deriveConflictResolutionPrompt(DocumentManager.CopyNameConflictResolution method) {
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();
        List<AbstractItem> items = docBean.getSelectedItems();
        if (items.size() == 0) {
            if (docBean.getDocLink() != null) {
                items.add(docBean.getDocLink());
            } else if (docBean.getCtxFolder() != null) {
                items.add(docBean.getCtxFolder());
            }
        }
        if (items.size() == 1) {
            if (items.get(0) instanceof Link) {
                Link lk = (Link)items.get(0);
                if (lk.isShortcut()) {
                    if (DocumentManager.CopyNameConflictResolution.FailDuplicates.equals(method)) {
                        m_ConflictResolutionDescription =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_SC_STOP_OPERATION_DESC");
                    } else if (DocumentManager.CopyNameConflictResolution.ResolveDuplicates.equals(method)) {
                        m_ConflictResolutionDescription =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_SC_RENAME_COPY_DESC");
                    } else if (DocumentManager.CopyNameConflictResolution.OverrideDuplicates.equals(method)) {
                        m_ConflictResolutionDescription =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_SC_REPLACE_EXISTING_DOC_DESC");
                    }
                } else {
                    if (DocumentManager.CopyNameConflictResolution.FailDuplicates.equals(method)) {
                        m_ConflictResolutionDescription =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_STOP_OPERATION_DESC");
                    } else if (DocumentManager.CopyNameConflictResolution.ResolveDuplicates.equals(method)) {
                        m_ConflictResolutionDescription =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_RENAME_COPY_DESC");
                    } else if (DocumentManager.CopyNameConflictResolution.OverrideDuplicates.equals(method)) {
                        m_ConflictResolutionDescription =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_REPLACE_EXISTING_DOC_DESC");
                    } else if (DocumentManager.CopyNameConflictResolution.ReviseDuplicates.equals(method)) {
                        m_ConflictResolutionDescription =
                                LocalizationUtils.formatMessage(DocumentsBundle.class, "CONFLICT_SINGLE_DOC_REVISE_EXISTING_DOC_DESC");
                    }
                }
            } else {
                if (DocumentManager.CopyNameConflictResolution.FailDuplicates.equals(method)) {
                    m_ConflictResolutionDescription =
                            LocalizationUtils.formatMessage(FoldersBundle.class, "CONFLICT_SINGLE_FLD_STOP_OPERATION_DESC");
                } else if (DocumentManager.CopyNameConflictResolution.ResolveDuplicates.equals(method)) {
                    m_ConflictResolutionDescription =
                            LocalizationUtils.formatMessage(FoldersBundle.class, "CONFLICT_SINGLE_FLD_RENAME_COPY_DESC");
                }
            }
        } else {
            if (DocumentManager.CopyNameConflictResolution.FailDuplicates.equals(method)) {
                m_ConflictResolutionDescription =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "COPY_MULTI_ITEMS_CONFLICT_STOP_OPERATION_DESC");
            } else if (DocumentManager.CopyNameConflictResolution.ResolveDuplicates.equals(method)) {
                m_ConflictResolutionDescription =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "COPY_MULTI_ITEMS_CONFLICT_RENAME_COPY_DESC");
            } else if (DocumentManager.CopyNameConflictResolution.OverrideDuplicates.equals(method)) {
                m_ConflictResolutionDescription =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "COPY_MULTI_ITEMS_CONFLICT_REPLACE_EXISTING_DOC_DESC");
            } else if (DocumentManager.CopyNameConflictResolution.ReviseDuplicates.equals(method)) {
                m_ConflictResolutionDescription =
                        LocalizationUtils.formatMessage(DocumentsBundle.class, "COPY_MULTI_ITEMS_CONFLICT_REVISE_EXISTING_DOC_DESC");
            }
        }
    }

    /**
     * Depth-first search for the first component with the given id that is a stamped collection.
     * It clears that component's row state, deselects every rendition and repaints it. Returning
     * true stops the search at the first match.
     */
    private boolean resetAddToRenditionPopup(String stampedCompId, UIComponent comp) {
        if (stampedCompId.equals(comp.getId()) && (comp instanceof UIXCollection)) {
            UIXCollection stampedComp = (UIXCollection)comp;
            stampedComp.resetStampState();
            for (DocInfoBean.SelectableRendition selRend : m_Renditions) {
                selRend.setSelected(false);
            }
            AdfFacesContext.getCurrentInstance().addPartialTarget(comp);
            return true;
        }
        if (comp.getChildCount() > 0) {
            List<UIComponent> children = comp.getChildren();
            for (UIComponent childComp : children) {
                if (resetAddToRenditionPopup(stampedCompId, childComp))
                    return true;
            }
        }
        return false;
    }

    /**
     * True only when the search bar query is in SEARCH_DESCENDANTS mode; move and delete then skip
     * the folder tree refresh.
     */
    private static boolean isSearchMode() {
        SearchBean searchBean = SearchBean.getCurrentInstance();
        SearchBarBean searchBarBean = searchBean.getSearchBarBean();
        DocumentQuery docQuery = searchBarBean.getDocumentQuery();
        boolean retVal;
        if (DocumentQuery.Mode.SEARCH_DESCENDANTS.equals(docQuery.getMode()) ) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Set with the other multi-delete texts in deleteMultiPopupFetchListener.
     */
    public String getTrashDeleteMultiConfirmMessage() {
        return m_TrashDeleteMultiConfirmMessage;
    }

    /**
     * Set with the other document delete texts in initializeDeleteDocumentPopup.
     */
    public String getTrashDeleteDocumentsConfirmMessage() {
        return m_TrashDeleteDocumentsConfirmMessage;
    }
}
