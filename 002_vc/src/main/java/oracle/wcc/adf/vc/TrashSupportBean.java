/*
 * Backs the user actions in the trash view: emptying the whole trash, permanently deleting or
 * restoring trashed documents, shortcuts, folders and libraries, and a popup that lists one
 * document's trashed revisions so some can be deleted or restored. Page components call the public
 * handlers and pass their intent through component attributes keyed by the TrashItemSelections
 * texts. A permanent delete runs in two steps: the action handler builds the selection and the
 * popup texts and stores them in fields, then the dialog listener deletes that stored selection
 * and resets it. Restores run at once. The revisions popup works from m_SelectableTrashRevList and
 * m_ChosenTrashedDocRevsOwnerLink, which revisionsInTrash must fill first, and m_IsBusyState
 * blocks the other handlers while the trash is being emptied.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.WccOutcomeMessage;
import oracle.wcc.adf.vc.resource.DocInfoBundle;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.FoldersBundle;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * Trash Support Bean class.
 * <p>
 * This class is setup to support the user actions done in the trash folder.
 * 
 */
@ManagedBean(name = "wccTrashSupportBean")
@ViewScoped
public class TrashSupportBean implements Serializable 
{	
    /**
     * Shared by all instances; only the constructor and deleteFromTrashPopupAction write to it, at
     * fine levels.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();
	    
        public static TrashSupportBean getCurrentInstance()
        {
            // The cast works because the managed bean registered under this name is this class.
            TrashSupportBean trashSupportBean = (TrashSupportBean)JsfUtils.resolveExpression("#{wccTrashSupportBean}");
            if (trashSupportBean == null)
                throw new NullPointerException("Could not find a TrashSupportBean");
            return trashSupportBean;
        }            
	      

    /**
     * Each constant carries a short text that pages use as an attribute name or as an attribute
     * value. The handlers compare attribute keys and the "selectionMode" value against getText(),
     * so changing a text breaks every page component that still uses the old string.
     */
    public enum TrashItemSelections
    {        
        /**
         * These first four texts are values of the "selectionMode" attribute: "multSel" takes the
         * multi-select path, and the two single texts pick one row by GUID.
         */
        MULTI_SELECT                          ("multSel"),
        SINGLE_SELECT                         ("snglSel"),
        SINGLE_SELECT_DOCUMENT_REVISION_SHORTCUT("snglSelDrs"),
        SINGLE_SELECT_LIBRARY_FOLDER_SHORTCUT ("snglSelLfs"),
        NO_SELECTION                          ("noSel"),
        /**
         * The text "selectionMode" is the attribute name whose value is one of the selection texts
         * above.
         */
        SELECTION_MODE                        ("selectionMode"),
        /**
         * The four action texts are attribute names whose value must be the string "true" to
         * request that action; deleteOrRestoreFromTrashHandler reads the first pair and
         * deleteOrRestoreRevisionsFromTrashHandler reads the second.
         */
        PERMANENT_DELETE_FROM_TRASH           ("permDelFromTrash"),
        RESTORE_FROM_TRASH                    ("restFromTrash"),
        PERMANENT_DELETE_REVISIONS_FROM_TRASH ("permDelRevsFromTrash"),
        RESTORE_REVISIONS_FROM_TRASH          ("restRevsFromTrash");
        
        TrashItemSelections(String text) 
        {
            this.m_Text = text;
        }
        
        public String getText() 
        {
            return m_Text;
        }
        
        /**
         * Returning the short text instead of the constant name means a token written out by a
         * page expression yields, for example, "multSel" rather than "MULTI_SELECT", which matches
         * what the handlers compare against.
         */
        @Override
        public String toString() 
        {
            return getText();
        }
        /**
         * Fixed per constant when the enum is initialized and never changed.
         */
        private final String m_Text;
    }

	
	/**
	 * True only while clearAllTrashContents is inside emptyTrash; both delete/restore handlers
	 * throw IllegalArgumentException while it is set. Being transient, it is not serialized with
	 * the view state and comes back false.
	 */
	private transient boolean m_IsBusyState = false;
	/**
	 * Items chosen by the last deleteOrRestoreFromTrashHandler call. The list lives across
	 * requests so deleteFromTrashPopupAction can delete exactly the confirmed items; it is cleared
	 * when a handler call starts and after any dialog outcome.
	 */
	private List<AbstractItem> m_SelectedTrashItems;
	/**
	 * Decides which message set the prepare methods build for m_SelectedTrashItems; it is
	 * NO_SELECTION before a handler run and after the delete dialog closes.
	 */
	private TrashItemSelections m_TrashItemSelectionMode;
	/**
	 * Success text (messages[3]) computed when the delete popup opens, shown only if the user
	 * confirms, and reset to null after the dialog closes whatever the outcome.
	 */
	private String m_DeleteFromTrashOutComeMsg;
	/**
	 * Title of the revision-delete popup only; set by showDeleteRevisionFromTrashPopupAction and
	 * cleared after a confirmed revision delete.
	 */
	private String m_DeleteFromTrashDlgTitle;
	/**
	 * The three popup texts below are filled just before a popup is shown and read back through
	 * the getters while it renders.
	 */
	private String m_PopupDetailMsg;
	private String m_PopupInfoMsg;
	/**
	 * Shared by the item-delete and revision-delete popups, so it holds whichever popup was opened
	 * last.
	 */
	private String m_PopupConfirmMsg;	
        
        /**
         * Rows of the trashed-revisions popup. The page toggles each row's selected flag, and the
         * revision handlers read those flags; refreshTrashedRevisionsList rebuilds the rows.
         */
        private ArrayList<TrashSelectableRevItem> m_SelectableTrashRevList = null;
        /**
         * Owner link of the document whose trashed revisions are listed. revisionsInTrash sets it,
         * the restore and delete paths pass it to refreshTrashedRevisionsList to reload rows, and
         * a popup cancel clears it.
         */
        private Link m_ChosenTrashedDocRevsOwnerLink = null;
	
	/**
	 * Both lists start empty rather than null, so the clear() calls and for-each loops in the
	 * handlers work before any selection exists.
	 */
	public TrashSupportBean()
	{
            s_Logger.log(Level.FINE, "constructor");
            // Kept final in practice: the same list object is cleared and refilled on each handler
            // run.
            m_SelectedTrashItems = new ArrayList<AbstractItem>();
            m_SelectableTrashRevList  = new ArrayList<TrashSelectableRevItem>();
	}
	
    /**
     * The token getters expose enum constants to EL, so a page can write, for example,
     * #{wccTrashSupportBean.trashMultiSelectToken} and get the text "multSel" through toString.
     */
    public TrashItemSelections getTrashMultiSelectToken()
    {
        return TrashSupportBean.TrashItemSelections.MULTI_SELECT;
    }

    public TrashItemSelections getTrashSingleSelectToken()
    {
        return TrashSupportBean.TrashItemSelections.SINGLE_SELECT;
    }
    
    public TrashItemSelections getTrashSingleSelectDrsToken()
    {
        return TrashSupportBean.TrashItemSelections.SINGLE_SELECT_DOCUMENT_REVISION_SHORTCUT;
    }

    public TrashItemSelections getTrashSingleSelectLfsToken()
    {
        return TrashSupportBean.TrashItemSelections.SINGLE_SELECT_LIBRARY_FOLDER_SHORTCUT;
    }
    
    public TrashItemSelections getTrashNoSelection()
    {
        return TrashSupportBean.TrashItemSelections.NO_SELECTION;
    }
        
    public TrashItemSelections getTrashSelectionMode()
    {
        return TrashSupportBean.TrashItemSelections.SELECTION_MODE;
    }    
    
    /**
     * The action-name getters return the constants whose texts are the attribute keys the handlers
     * look up, so a page can name its attribute without hard-coding "permDelFromTrash" and the
     * like.
     */
    public TrashItemSelections getDeleteFromTrashActionName()
    {
        return TrashSupportBean.TrashItemSelections.PERMANENT_DELETE_FROM_TRASH;
    }

    public TrashItemSelections getRestoreFromTrashActionName()
    {
        return TrashSupportBean.TrashItemSelections.RESTORE_FROM_TRASH;
    }
    
    public TrashItemSelections getDeleteRevisionsFromTrashActionName()
    {
        return TrashSupportBean.TrashItemSelections.PERMANENT_DELETE_REVISIONS_FROM_TRASH;
    }

    public TrashItemSelections getRestoreRevisionsFromTrashActionName()
    {
        return TrashSupportBean.TrashItemSelections.RESTORE_REVISIONS_FROM_TRASH;
    }
            
    /**
     * Returns the revision popup title; it is null whenever no revision delete popup has been
     * prepared since the last confirmed revision delete.
     */
    public String getPopupDialogTitle()
    {
        return m_DeleteFromTrashDlgTitle;
    }

    public String getPopupDetailMsg()
    {
        return m_PopupDetailMsg;
    }

    public String getPopupInfoMsg()
    {
        return m_PopupInfoMsg;
    }

    public String getPopupConfirmMsg()
    {
        return m_PopupConfirmMsg;
    }
    
    /**
     * Stores the given list reference itself, so later clear() and add() calls made by
     * refreshTrashedRevisionsList change the caller's list too.
     */
    public void setTrashedRevisionItems(ArrayList<TrashSelectableRevItem> selTrashRevList)
    {
        this.m_SelectableTrashRevList = selTrashRevList;
    }
    
    public ArrayList<TrashSelectableRevItem> getTrashedRevisionItems()
    {
        return this.m_SelectableTrashRevList;
    }
    
    /**
     * Gives 0 for a null or empty list, otherwise the size, so a page can test the count without a
     * null check; it returns the same value as getTotalTrashedRevisionsAvailable.
     */
    public int getTrashedRevisionItemsCount()
    {
        return m_SelectableTrashRevList != null && ( ! m_SelectableTrashRevList.isEmpty()) ? m_SelectableTrashRevList.size() : 0;
    }
	
    /**
     * Acts only on a yes outcome; any other outcome leaves everything untouched.
     */
    public void clearAllTrashContents(DialogEvent dialogEvent)
    {      
        UIComponent component = null;
        // The busy flag is raised inside the try so the finally block always lowers it, even when
        // emptyTrash throws; otherwise the delete and restore handlers would keep refusing every
        // later request in this view.
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()))
        {
            try
            {
                m_IsBusyState = true;
                component = dialogEvent.getComponent();
                FolderManager folderManager = FolderManager.getInstance();
                // While this call runs, the flag above makes concurrent delete or restore handler
                // calls on this bean throw.
                folderManager.emptyTrash();
                MessageUtils.addWccSuccessMessage(MainBundle.class, "EMPTY_TRASH_SUCCESS_MSG");
            }
            catch(Exception e)
            {
                // When getUserError returns null no message is added at all, and the page is only
                // refreshed below.
                WccException userError = WccExceptionHandler.getUserError(e);
                if(userError != null)
                {
                    //Checking for Time out occurred in this operation
                    if(userError.getErrorNumber() == 11420)
                    {
                        MessageUtils.addWccInformationMessage(MainBundle.class, "EMPTY_TRASH_TIMEOUT_MSG");
                    }
                    // The 'No Cloud folder access' information messages should be treated as a Success case
                    else if(   (userError.getErrorNumber() == 12800)
                            || (userError.getErrorNumber() == 12801)
                            || (userError.getErrorNumber() == 12416))
                    {
                        MessageUtils.addWccSuccessMessage(MainBundle.class,
                                                          "EMPTY_TRASH_SUCCESS_CLOUD_FOLDER_NO_ACCESS_MSG");
                    }
                    else
                    {
                        // Any other user error shows the localized generic failure text together
                        // with the user error's details.
                        String errorMsg = LocalizationUtils.formatMessage(MainBundle.class, 
                                                                          "EMPTY_TRASH_ERROR_MSG");
                        MessageUtils.addWccErrorMessage(errorMsg, userError);
                    }
                }
            }
            finally
            {
                m_IsBusyState = false;
            }
            // Runs after the try/finally whatever the outcome. The main query is flagged to rerun
            // before updateMainPage so the listing reloads its contents.
            JsfUtils.refreshPopup(dialogEvent);
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            // component is the dialog's component taken inside the try; it is assigned before the
            // call that can fail.
            mainBean.updateMainPage(component);
        }
    }
    
    /**
     * The action source carries either "permDelRevsFromTrash" or "restRevsFromTrash" set to
     * "true". A delete only opens the confirmation popup "delRevFtP2", and the actual deletion
     * happens in deleteRevisionsFromTrashPopupAction; a restore runs here at once.
     */
    public void deleteOrRestoreRevisionsFromTrashHandler(ActionEvent actionEvent)
    {
        int                     processedRevCnt         = 0;
        boolean                 isDeleteTrashedRevAction= false;
        boolean                 isRestoreTrashedRevAction = false;
        Revision                firstRev = null;
                
        // Rejected outright while clearAllTrashContents is still emptying the trash.
        if(m_IsBusyState)
        {
            throw new IllegalArgumentException("Operation not allowed in between ongoing " + 
                                               " Empty Trash operation");
        }
        UIComponent component = (UIComponent) actionEvent.getSource();
               
        // Boolean.parseBoolean returns false for null or any text other than "true" ignoring case,
        // so a missing attribute simply means not this action. Delete is checked first, so if both
        // attributes say "true" the delete wins.
        isDeleteTrashedRevAction  =
                     Boolean.parseBoolean((String) component.getAttributes().get(TrashItemSelections.
                                                                                 PERMANENT_DELETE_REVISIONS_FROM_TRASH.
                                                                                 getText()));
            
        if(!isDeleteTrashedRevAction)
        {
            isRestoreTrashedRevAction = Boolean.parseBoolean((String) component.getAttributes().
                                                             get(TrashItemSelections.RESTORE_REVISIONS_FROM_TRASH.
                                                                 getText()));
        }
        // With neither attribute set to "true" the call is rejected as an invalid request.
        if(!isDeleteTrashedRevAction && !isRestoreTrashedRevAction)
        {
            throw new IllegalArgumentException("Invalid action on trashed revision!");
        }
        
        List<Revision> trashedRevsSelList = new ArrayList<Revision>();
        
        // Collects the selected rows in list order; firstRev is the first selected revision, whose
        // label names the single-revision title and message.
        for(TrashSelectableRevItem selItem:m_SelectableTrashRevList)
        {
            if(selItem.isSelected())
            {
                trashedRevsSelList.add(selItem.getRevision());
                if(firstRev == null)
                {
                    firstRev = selItem.getRevision();
                }
            }
        }
            
        //at least one revision must be selected
        assert(trashedRevsSelList != null && !trashedRevsSelList.isEmpty());
        
        //The hidden text component is the target for the messages
        UIComponent hiddenTxt = JsfUtils.findComponentViaParent(component, "it171");
        // Messages are attached to the client id of the component "it171", found relative to the
        // action source, so they show next to the revisions list rather than as page messages.
        assert(hiddenTxt != null);
                      
        String messagesClientId = hiddenTxt.getClientId();
        
        if (isDeleteTrashedRevAction)
        {
            //Handle single/multiple dialog 
            String dlgTitle = null;
            String confirmMsg = null;
            // One selected revision gives a title containing its label; more give a count title,
            // e.g. three selected rows give DELETE_REVISIONS_TITLE formatted with 3, plus the
            // plural confirm text.
            if(trashedRevsSelList.size() == 1)
            {
                dlgTitle = LocalizationUtils.formatMessage(DocInfoBundle.class, "DELETE_REVISION_TITLE", 
                                                           firstRev.getDRevLabel());
                                               
                confirmMsg = LocalizationUtils.formatMessage(DocInfoBundle.class,
                                             "DELETE_REVISION_CONFIRM_MESSAGE");
            }
            else
            {
                dlgTitle = LocalizationUtils.formatMessage(DocInfoBundle.class, "DELETE_REVISIONS_TITLE",
                                                           trashedRevsSelList.size());
                confirmMsg = LocalizationUtils.formatMessage(DocInfoBundle.class,
                                             "DELETE_REVISIONS_CONFIRM_MESSAGE");
            }
            // The title and confirm text go into fields before the popup is shown, because the
            // popup reads them back through getPopupDialogTitle and getPopupConfirmMsg.
            showDeleteRevisionFromTrashPopupAction("delRevFtP2", dlgTitle, confirmMsg, component);
        }
        else if(isRestoreTrashedRevAction)
        {
            try
            {               
                // The returned count picks the message: 0 gives the restore error, 1 gives a
                // success naming firstRev's label, and for example 4 gives the multi-revision
                // success formatted with 4.
                processedRevCnt = DocumentManager.getInstance().restoreRevisionsFromTrash(trashedRevsSelList); 
                if(processedRevCnt > 0)
                {
                    if(processedRevCnt == 1)
                    {
                        JsfUtils.addFacesSuccessMessageForComponent(messagesClientId, DocumentsBundle.class, 
                                                                    "TRASH_SINGLE_REVISION_RESTORE_SUCCESS",
                                                                    firstRev.getDRevLabel());
                    }
                    else
                    {
                        JsfUtils.addFacesSuccessMessageForComponent(messagesClientId, DocumentsBundle.class,
                                                                    "TRASH_MULTI_REVISION_RESTORE_SUCCESS",
                                                                    processedRevCnt);
                    }
                    
                    // Reloads the rows from the server through the stored owner link, so restored
                    // revisions leave the list and all selection flags start over;
                    // revisionsInTrash must have set that link earlier.
                    if(trashedRevsSelList != null && !trashedRevsSelList.isEmpty())
                    {
			DocumentsBean docsBean = DocumentsBean.getCurrentInstance();
                        assert(docsBean != null);                                                                                                                 
                        Revision rev = trashedRevsSelList.get(0);
                        assert(rev != null);                        
                        
                        refreshTrashedRevisionsList(true, m_ChosenTrashedDocRevsOwnerLink, null);
                    }                      
                }
                else
                {
                    JsfUtils.addFacesErrorMessageForComponent(messagesClientId, MainBundle.class, 
                                                              "RESTORE_FROM_TRASH_ERROR_MSG");
                }
            }
            catch(Exception e)
            {
                // Any failure from the restore ends here; with a null user error no message is
                // shown.
                WccException userError = WccExceptionHandler.getUserError(e);
                if(userError != null)
                {
                    JsfUtils.addFacesErrorMessageForComponent(messagesClientId, MainBundle.class, 
                                                              "RESTORE_FROM_TRASH_ERROR_MSG");
                }
            }
        
            // Runs after success or failure alike: the main listing is flagged for a new query and
            // updated, then the revisions popup parts are re-rendered.
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(actionEvent.getComponent());
                
            refreshTrashedRevsChanges(component);                    
            
        }
        
    }

    
    /**
     * The source component supplies "permDelFromTrash" or "restFromTrash" as "true" plus a
     * "selectionMode" text. Single modes pick one row from the full item list by GUID, multi mode
     * sorts the selected items into groups. A delete prepares texts and opens popup "delFtP1",
     * leaving the work to deleteFromTrashPopupAction; a restore runs here.
     */
    public void deleteOrRestoreFromTrashHandler(ActionEvent actionEvent)
    {
        boolean      isDeleteAction = false;
        boolean      isRestoreAction = false;
        // Four buckets let multi-selected items be appended below in a fixed order after the items
        // that fit no bucket.
        List<AbstractItem> shortcuts    = new ArrayList<AbstractItem>();
        List<AbstractItem> docOwnerLinks = new ArrayList<AbstractItem>();
        List<AbstractItem> folders      = new ArrayList<AbstractItem>();
        List<AbstractItem> libraries    = new ArrayList<AbstractItem>();
                
            
        // Same guard as the revision handler: no action while the trash is being emptied.
        if(m_IsBusyState)
        {
            throw new IllegalArgumentException("Operation not allowed in between ongoing " + 
                                               " Empty Trash operation");
        }

        UIComponent component = (UIComponent) actionEvent.getSource();
       
        // parseBoolean semantics as above; if both attributes are "true" only the delete runs.
        isDeleteAction  = Boolean.parseBoolean((String) component.getAttributes().get(TrashItemSelections.PERMANENT_DELETE_FROM_TRASH.getText()));
                
        if (!isDeleteAction)
        {
            isRestoreAction = Boolean.parseBoolean((String) component.getAttributes().get(TrashItemSelections.RESTORE_FROM_TRASH.getText()));
        }
            
        String isSingleSelect  = (String) component.getAttributes().get(TrashItemSelections.SINGLE_SELECT.getText());
        // A component without a "selectionMode" attribute leaves this null, and the equals call
        // below then throws NullPointerException.
        String selectionMode   = (String) component.getAttributes().get(TrashItemSelections.SELECTION_MODE.getText());    
        
        assert(isDeleteAction || isRestoreAction); 
        assert(!StringUtils.isNullOrEmpty(selectionMode));
        
        // Both are reset before a new selection is built, so nothing from an earlier call mixes
        // into this one.
        m_SelectedTrashItems.clear();
        m_TrashItemSelectionMode = TrashSupportBean.TrashItemSelections.NO_SELECTION;
        
        DocumentsBean docsBean = DocumentsBean.getCurrentInstance();
        assert(docsBean != null);
        
        // Any text other than "multSel" takes the single-item path, and a text matching neither
        // single mode is rejected below.
        if(!selectionMode.equals(TrashItemSelections.MULTI_SELECT.getText()))
        {
            // Initially retrieve all items
            List<DocumentsBean.Item> allSelectedItems = docsBean.getItems();
            
            // Looks through every listed item rather than only the selected ones, because the row
            // action identifies its item by GUID.
            if (selectionMode.equals(TrashItemSelections.SINGLE_SELECT_DOCUMENT_REVISION_SHORTCUT.getText()))
            {
                // Takes the first Link whose getFFileGUID equals the "fileGUID" attribute. If
                // nothing matches, the list stays empty and the mode stays NO_SELECTION, which
                // both prepare methods reject in their default case.
                String fileGUID = (String) component.getAttributes().get("fileGUID");
                assert(fileGUID != null);
                for (DocumentsBean.Item item : allSelectedItems)
                {
                    AbstractItem absItem = item.getAbstractItem();
                    if (absItem instanceof Link)
                    {
                        Link link = (Link) item.getAbstractItem();
                        if (fileGUID.equals(link.getFFileGUID()))
                        {
                            m_SelectedTrashItems.add(link);
                            m_TrashItemSelectionMode = TrashSupportBean.TrashItemSelections.SINGLE_SELECT_DOCUMENT_REVISION_SHORTCUT;
                            break;
                        }
                    }
                }
            }
            else if (selectionMode.equals(TrashItemSelections.SINGLE_SELECT_LIBRARY_FOLDER_SHORTCUT.getText()))
            {
                //get the folder guid value from the component attributes
                String folderGUID = (String) component.getAttributes().get("folderGUID"); 
                // Same search for folders and libraries, matching the "folderGUID" attribute
                // against getFFolderGUID and stopping at the first match.
                for(DocumentsBean.Item item : allSelectedItems)
                {
                    AbstractItem absItem = item.getAbstractItem();
                    if(absItem instanceof Folder || absItem instanceof Library)
                    {
                        Folder folder = (Folder) item.getAbstractItem();
                        //if the guids match, the folder becomes the selected item
                        if (folderGUID.equals(folder.getFFolderGUID()))
                        {
                            m_SelectedTrashItems.add(folder);
                            m_TrashItemSelectionMode = TrashSupportBean.TrashItemSelections.SINGLE_SELECT_LIBRARY_FOLDER_SHORTCUT;
                            break;
                        }
                    }
                }
            }
            else
            {
                // Reached for any selection mode text that is not one of the known modes.
                throw new IllegalArgumentException("Invalid parameter for delete from trash");
            }
        }
        else
        {
            // Links are split by isShortcut, and folders by whether they are libraries; items of
            // any other type go straight into m_SelectedTrashItems, so they end up first.
            List<AbstractItem> selectedItems = docsBean.getSelectedItems();
            for(AbstractItem item:selectedItems)
            {             
                if(item instanceof Link)
                {
                    Link link = (Link) item;
                    if(link.isShortcut())
                    {
                        shortcuts.add(item);
                    }
                    else
                    {
                        docOwnerLinks.add(item);
                    }
                }
                else if(item instanceof Folder || item instanceof Library)
                {
                    Folder folder = (Folder) item;
                    // An item counts as a library when isLibrary() is set or it is a Library
                    // instance; only a plain non-library folder goes to folders.
                    if(!folder.isLibrary() && !(folder instanceof Library))
                    {
                        folders.add(folder);
                    }
                    else
                    {
                        libraries.add(folder);
                    }
                }
                else
                {                   
                    m_SelectedTrashItems.add(item);
                }
             
            }
           // The mode is MULTI_SELECT here; a lone selected item is narrowed to a single mode below.
           m_TrashItemSelectionMode = TrashItemSelections.MULTI_SELECT; 
        }
        
        // Each addAll inserts at the current size, which is also 0 for an empty list, so every
        // group is appended at the end. Selecting a folder, a shortcut and a document gives
        // [shortcut, document, folder].
        m_SelectedTrashItems.addAll((m_SelectedTrashItems.isEmpty()? 0 : m_SelectedTrashItems.size()), shortcuts);
        m_SelectedTrashItems.addAll((m_SelectedTrashItems.isEmpty()? 0 : m_SelectedTrashItems.size()), docOwnerLinks);
        m_SelectedTrashItems.addAll((m_SelectedTrashItems.isEmpty()? 0 : m_SelectedTrashItems.size()), folders);
        m_SelectedTrashItems.addAll((m_SelectedTrashItems.isEmpty()? 0 : m_SelectedTrashItems.size()), libraries);
        
        if(m_TrashItemSelectionMode == TrashItemSelections.MULTI_SELECT && m_SelectedTrashItems.size() == 1)
        {
            AbstractItem absItem = m_SelectedTrashItems.get(0);
            if (absItem instanceof Link)
            {
                m_TrashItemSelectionMode = TrashItemSelections.SINGLE_SELECT_DOCUMENT_REVISION_SHORTCUT;
            }
            else if(absItem instanceof Library || absItem instanceof Folder)
            {
                m_TrashItemSelectionMode = TrashItemSelections.SINGLE_SELECT_LIBRARY_FOLDER_SHORTCUT;
            }
        }
        
        assert( m_TrashItemSelectionMode != TrashSupportBean.TrashItemSelections.NO_SELECTION || m_SelectedTrashItems.isEmpty() && 
            (   shortcuts.isEmpty() || 
                docOwnerLinks.isEmpty() && folders.isEmpty() && libraries.isEmpty() ) );
        

        assert(m_TrashItemSelectionMode != TrashSupportBean.TrashItemSelections.NO_SELECTION || m_SelectedTrashItems.isEmpty());
        
        // messages holds four texts: [0] detail, [1] info and [2] confirm shown in the popup, and
        // [3] the success text kept until the user confirms.
        if (isDeleteAction)
        {
            //Handle single/multiple dialog
            String[] messages = prepareDeleteFromTrashMessages(m_TrashItemSelectionMode, m_SelectedTrashItems);
                                                      
            assert( messages != null && messages[0] != null && messages[1] != null && 
                    messages[2] != null && messages[3] != null);
            // The three popup texts are stored in fields by showDeleteFromTrashPopup; messages[3]
            // is saved for deleteFromTrashPopupAction.
            showDeleteFromTrashPopup("delFtP1", "ph3", messages[0], messages[1], messages[2], component);
            m_DeleteFromTrashOutComeMsg = messages[3];
        }
        else if(isRestoreAction)
        {
            try
            {               
                // Reverses the list in place, so the restore receives libraries, folders, document
                // links and shortcuts in that order, followed by the ungrouped items. The list
                // stays reversed until the next handler run clears it.
                Collections.reverse(m_SelectedTrashItems);
                FolderManager folderManager = FolderManager.getInstance();
                
                folderManager.restoreFromTrash(m_SelectedTrashItems);
                
                // Success messages are added only when restoreFromTrash returned without throwing;
                // the mode picks a named single message or a count message.
                prepareRestoreFromTrashMessages(m_TrashItemSelectionMode, m_SelectedTrashItems);
            }
            catch(Exception exp)
            {
                WccException userError = WccExceptionHandler.getUserError(exp);
                if(userError != null)
                {
                    //Checking for Time out occurred in this operation
                    if(userError.getErrorNumber() == 11420)
                    {
                        MessageUtils.addWccInformationMessage(MainBundle.class, "RESTORE_FROM_TRASH_TIMEOUT_MSG");
                    }
                    else
                    {
                        String errorMsg = LocalizationUtils.formatMessage(MainBundle.class, "RESTORE_FROM_TRASH_ERROR_MSG");
                        MessageUtils.addWccErrorMessage(errorMsg, userError);              
                    }
                }
            }
            
            // The listing is flagged to rerun and updated whether the restore succeeded or failed.
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(actionEvent.getComponent());
        }
    }
    
    //Notifies the user the status of the action
    public void deleteFromTrashPopupAction(DialogEvent dialogEvent)
    {
        int     deletedItemCount     = 0;
        UIComponent component = null;
        
        // Only a yes outcome deletes; the field resets at the end of the method run for every
        // outcome, so a refused or dismissed popup discards the stored selection too.
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()))
        {
            try
            {               
                component = dialogEvent.getComponent();
                FolderManager folderManager = FolderManager.getInstance();
                
                // Deletes exactly the items stored when the popup was opened. The precomputed
                // messages[3] text becomes a success message through GlobalMessageBean, e.g.
                // TRASHED_MULTI_DELETE_SUCCESS_MSG formatted with "3" for three items.
                deletedItemCount = folderManager.deleteFromTrash(m_SelectedTrashItems);
                
                WccOutcomeMessage message = new WccOutcomeMessage(WccOutcomeMessage.MessageType.SUCCESS, 
                                                                  m_DeleteFromTrashOutComeMsg);           
                GlobalMessageBean gmb = GlobalMessageBean.getCurrentInstance();
                assert(gmb != null);            
                gmb.setMessage(message);
            }
            catch(Exception e)
            {
                WccException userError = WccExceptionHandler.getUserError(e);
                if(userError != null)
                {
                    // Logs the user error number at FINEST before the code is classified below.
                    s_Logger.log(Level.FINEST,"error number = "+userError.getErrorNumber());
                    //Checking for Time out occurred in this operation
                    if(userError.getErrorNumber() == 11420)
                    {
                        MessageUtils.addWccInformationMessage(MainBundle.class, "DELETE_FROM_TRASH_TIMEOUT_MSG");
                    }
                    // The 'No Cloud folder access' information messages should be treated as a Success case
                    else if(    (userError.getErrorNumber() == 12800)
                            ||  (userError.getErrorNumber() == 12801)
                            ||  (userError.getErrorNumber() == 12416))
                    {
                        // Picks singular or plural wording: one item gives the SINGLE text and
                        // three give the MULTI text, and a null list counts as 2, so plural. The
                        // chosen text is combined with the stored success text in one success
                        // message.
                        int numDeleteItems = (m_SelectedTrashItems == null) ? 2 : m_SelectedTrashItems.size();
                        String deleteCloudFolderNoAccessMsg = "";
                        if (numDeleteItems > 1)
                        {
                            deleteCloudFolderNoAccessMsg =
                                LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                "DELETE_TRASHED_MULTI_CLOUD_FOLDER_NO_ACCESS_MSG");
                        }
                        else
                        {
                            deleteCloudFolderNoAccessMsg =
                                LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                "DELETE_TRASHED_SINGLE_CLOUD_FOLDER_NO_ACCESS_MSG");
                        }
                        MessageUtils.addWccSuccessMessage(FoldersBundle.class,
                                                          "DELETE_TRASHED_CLOUD_FOLDER_DETAIL_MSG",
                                                          m_DeleteFromTrashOutComeMsg, deleteCloudFolderNoAccessMsg);
                    }
                    else
                    {
                        // Other user errors show the generic delete failure with details; a null
                        // user error adds nothing.
                        String errorMsg = LocalizationUtils.formatMessage(MainBundle.class, "DELETE_FROM_TRASH_ERROR_MSG");
                        MessageUtils.addWccErrorMessage(errorMsg, userError);
                    }
                }
            }
            
            // Refreshes the popup and the listing after success or failure, still inside the yes
            // branch.
            JsfUtils.refreshPopup(dialogEvent);
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
        // These resets run for every dialog outcome, so a new handler call is needed before
        // another delete can be confirmed.
        m_DeleteFromTrashOutComeMsg = null;
        m_TrashItemSelectionMode = TrashItemSelections.NO_SELECTION;
        m_SelectedTrashItems.clear();    
    }
        
    /**
     * Acts only on a yes outcome. The selected revisions are gathered again from the row flags at
     * confirm time, so the rows checked now, not when the popup opened, are deleted.
     */
    public void deleteRevisionsFromTrashPopupAction(DialogEvent dialogEvent)
    {
        int deletedItemCount = 0;
        Revision firstSelRev = null;
        UIComponent component = null;
        
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()))
        {                 
            component = dialogEvent.getComponent();
            // Messages go to the component "it171", found relative to the dialog, the same target
            // the opening handler used.
            UIComponent hiddenTxt = JsfUtils.findComponentViaParent(component, "it171");
            assert(hiddenTxt != null);
            String messagesClientId = hiddenTxt.getClientId();
            
            try
            {
                List<Revision> trashedRevsSelList = new ArrayList<Revision>();
                for(TrashSelectableRevItem selItem:m_SelectableTrashRevList)
                {
                    if(selItem.isSelected())
                    {
                        trashedRevsSelList.add(selItem.getRevision());
                        if(firstSelRev == null)
                        {
                            firstSelRev = selItem.getRevision();
                        }
                    }
                }
                // The returned count picks the message as in the restore path: 0 is an error, 1
                // names firstSelRev's label, and larger counts are formatted into the plural
                // message.
                deletedItemCount = DocumentManager.getInstance().deleteRevisionsFromTrash(trashedRevsSelList);
                
                if(deletedItemCount > 0)
                {
                    if(deletedItemCount == 1)
                    {
                        JsfUtils.addFacesSuccessMessageForComponent(messagesClientId,DocumentsBundle.class, 
                                                                    "TRASHED_SINGLE_REVISION_DELETE_SUCCESS",
                                                                    firstSelRev.getDRevLabel());
                    }
                    else
                    {
                        JsfUtils.addFacesSuccessMessageForComponent(messagesClientId,DocumentsBundle.class, 
                                                            "TRASHED_MULTI_REVISION_DELETE_SUCCESS_MSG", deletedItemCount);
                    }
                    
                    DocumentsBean docsBean = DocumentsBean.getCurrentInstance();
                    assert(docsBean != null);                    
                                                                                
                    Revision rev = trashedRevsSelList.get(0);
                    assert(rev != null);
                    
                    // Reloads the rows through the stored owner link so deleted revisions vanish
                    // and selections reset.
                    refreshTrashedRevisionsList(true, m_ChosenTrashedDocRevsOwnerLink, null);                                                                                          
                    // As after a restore, the main listing runs again, so a document whose last
                    // revision went is no longer listed.
                    MainBean mainBean = MainBean.getCurrentInstance();
                    mainBean.setRerunQuery();
                    mainBean.updateMainPage(component);
                }
                else
                {
                    //Failed while deleting from trash
                    JsfUtils.addFacesErrorMessageForComponent(messagesClientId, MainBundle.class, 
                                                              "DELETE_FROM_TRASH_ERROR_MSG"); 
                }
            }
            catch (Exception e)
            {        
                WccException userError = WccExceptionHandler.getUserError(e);
                // User error 12416 adds no message here, other user errors show the generic delete
                // failure, and a null user error shows nothing.
                if(userError != null && userError.getErrorNumber() != 12416)
                {
                    //Failed while deleting from trash
                    JsfUtils.addFacesErrorMessageForComponent(messagesClientId, MainBundle.class, 
                                                              "DELETE_FROM_TRASH_ERROR_MSG");                                
                }
            }
            //Reset the variables which are set when the pop is launched!
            m_DeleteFromTrashDlgTitle = null;
            // Cleared only on a yes outcome; on other outcomes the title and confirm text stay
            // until the next popup open overwrites them.
            m_PopupConfirmMsg = null;
            JsfUtils.refreshPopup(dialogEvent);

            // Re-renders the revisions popup parts so the reloaded rows appear.
            refreshTrashedRevsChanges(component);
        }
    }
    
    /**
     * The three texts are stored before the popup is shown, because the popup reads them through
     * getPopupDetailMsg, getPopupInfoMsg and getPopupConfirmMsg while it renders. The popup is
     * found by id relative to the given component.
     */
    public void showDeleteFromTrashPopup(String popupId, String alignId, 
                                         String topMsg, String midMsg, String bottMsg, UIComponent component)
    {
        assert(popupId != null && component != null);
        
        RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(component, popupId);        
        assert(popup != null);
        
        m_PopupDetailMsg = topMsg;
        m_PopupInfoMsg   = midMsg;
        m_PopupConfirmMsg = bottMsg;
               
        RichPopup.PopupHints hints = new RichPopup.PopupHints(); 
        popup.show(hints);
    }
            
    
    /**
     * Stores the title and confirm text for the revision popup, then shows the popup found by id
     * relative to the component.
     */
    public void showDeleteRevisionFromTrashPopupAction(String popupId, String dlgTitle,
                                                       String confirmMsg, UIComponent component)
    {
        assert(popupId != null && component != null);
                        
        RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(component, popupId);        
        assert(popup != null);
             
        m_DeleteFromTrashDlgTitle = dlgTitle;
        m_PopupConfirmMsg         = confirmMsg;
               
        RichPopup.PopupHints hints = new RichPopup.PopupHints(); 
        popup.show(hints);
    }
    
    
    // Shows the popup with the trashed revisions of the chosen document
    public void revisionsInTrash(ActionEvent actionEvent)
    {
        // Starts from the revision behind the document link currently held by DocumentsBean.
        DocumentsBean docsBean = DocumentsBean.getCurrentInstance();
        assert(docsBean != null);
        Revision chosenTrashedDocRevision = docsBean.getDocLink().getRevision();        
        assert(chosenTrashedDocRevision != null);
        
        // The owner link is what the server lookup of trashed revisions needs.
        Link linkToTrashFolder = chosenTrashedDocRevision.getOwnerLink();
        
        //No owner link available, reload the revision by its ID
        if(linkToTrashFolder == null)
        {
            // When the held revision has no owner link, it is reloaded by its dID on its own WCC
            // instance and the owner link is read from the fresh copy.
            DocumentManager documentManager = DocumentManager.getInstance();
            String wccInstanceName = chosenTrashedDocRevision.getWccInstanceName();
            chosenTrashedDocRevision = documentManager.findByDID(wccInstanceName, chosenTrashedDocRevision.getDID());
            linkToTrashFolder = chosenTrashedDocRevision.getOwnerLink();
        }
       
        assert(linkToTrashFolder != null && chosenTrashedDocRevision.isTrashed());
        
        // Kept so the restore and delete paths can reload this document's rows later; a popup
        // cancel clears it.
        m_ChosenTrashedDocRevsOwnerLink = linkToTrashFolder;
        // A full refresh drops rows and selections left from any document shown earlier before the
        // popup opens.
        refreshTrashedRevisionsList(true, m_ChosenTrashedDocRevsOwnerLink, null);
        
        UIComponent comp = (UIComponent)actionEvent.getSource();      
        // The popup "popupRevsInTrash" is found relative to the action source and shown after the
        // rows are ready.
        RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(comp, "popupRevsInTrash");
        popup.show(new RichPopup.PopupHints());         
        
    }

    /**
     * Same result as getTrashedRevisionsItemsCount: 0 for a null or empty list, otherwise the
     * size.
     */
    public int getTotalTrashedRevisionsAvailable()
    {
        return m_SelectableTrashRevList != null && ! m_SelectableTrashRevList.isEmpty()? m_SelectableTrashRevList.size() : 0;
    }
    

    /**
     * Stops at the first selected row, so the result is true as soon as any row is selected and
     * false for an empty list.
     */
    public boolean isAtleastOneRevisionSelected()
    {
        int selectCount = 0;
        for(TrashSelectableRevItem revItem: m_SelectableTrashRevList)
        {
            if(revItem.isSelected())
            {
                selectCount++;
                break;
            }
        }
        return (selectCount > 0)? true : false;
    }
    
    /**
     * Forgets the chosen document's owner link and updates the main page; the rows stay in the
     * list until revisionsInTrash rebuilds them.
     */
    public void handleRevsInTrashPopupCancelled(PopupCanceledEvent cancelEvent)
    {
        m_ChosenTrashedDocRevsOwnerLink = null;
        MainBean mainBean = MainBean.getCurrentInstance();
	mainBean.updateMainPage(cancelEvent.getComponent());
    }

    
    /**
     * Records the event with Profiler, then closes the popup around the action source. Any
     * exception is passed to WccExceptionHandler.handleException rather than thrown to the caller.
     */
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
    
    //Private Methods
    private String[] prepareDeleteFromTrashMessages(TrashItemSelections itemSelectMode, List<AbstractItem> tbDelTrashItems)
    {
        // Returns four texts in the layout detail, info, confirm and success, building them from
        // the first item in single modes and from the count in multi mode. Any other mode,
        // including NO_SELECTION, throws IllegalArgumentException.
        boolean  generated = false;
        String param = null;
        String[] messages = new String[4];        
        switch(itemSelectMode)
        {
            case SINGLE_SELECT_DOCUMENT_REVISION_SHORTCUT:                
                 AbstractItem item = tbDelTrashItems.get(0);
                 assert(item instanceof Link);
                 Link link = (Link) item;
                 // A shortcut is named by its file name; a document is named through its revision.
                 if (link.isShortcut()) // 1. when only one shortcut is selected
                 {    
                    param = link.getFFileName();
                    messages[0] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "DELETE_TRASHED_SHORTCUT_DETAIL", param);
                    messages[1] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "DELETE_SHORTCUT_INFO_MESSAGE");
                    messages[2] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "DELETE_SHORTCUT_CONFIRM_MESSAGE");
                    messages[3] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "SHORTCUT_SINGLE_DELETE_SUCCESS", param);
                 }
                 else // 2. a document is selected
                 {
                    // Uses the revision's original name, falling back to its title when the name
                    // is null or empty.
                    param = link.getRevision().getDOriginalName();
                    if (StringUtils.isNullOrEmpty(param))
                    {
                        param = link.getRevision().getDDocTitle();
                    }
                    messages[0] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "DELETE_TRASHED_DOCUMENT_DETAIL", param);
                    messages[1] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "DELETE_DOCUMENT_INFO_MESSAGE");
                    messages[2] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "DELETE_DOCUMENT_CONFIRM_MESSAGE");
                    messages[3] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                  "REVISION_SINGLE_DELETE_SUCCESS", param);
                 }
                 generated = true;
             break;
             
            // Library is tested before Folder, so a Library item always gets the library texts.
            case SINGLE_SELECT_LIBRARY_FOLDER_SHORTCUT:                               
                 item = tbDelTrashItems.get(0);
                 assert(item instanceof Library || item instanceof Folder);                 
                 if(item instanceof Library)
                 {
                     Library library = (Library) item; 
                     param = library.getFFolderName();
                     // A plain library gets library texts, while a library shortcut gets the
                     // shortcut texts with library-specific info.
                     if(!library.isShortcut())  // 3. only the library selected
                     {                         
                        messages[0] = LocalizationUtils.formatMessage(LibrariesBundle.class,
                                                                      "DELETE_TRASHED_LIBRARY_DETAIL", param);
                        messages[1] = LocalizationUtils.formatMessage(LibrariesBundle.class,
                                                                      "DELETE_LIBRARY_INFO_MESSAGE");
                        messages[2] = LocalizationUtils.formatMessage(LibrariesBundle.class,
                                                                      "DELETE_LIBRARY_CONFIRM_MESSAGE");
                        messages[3] = LocalizationUtils.formatMessage(LibrariesBundle.class,
                                                                      "LIBRARY_SINGLE_DELETE_SUCCESS", param);
                     }
                     else // 4. library shortcut selected
                     {
                        messages[0] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                      "DELETE_TRASHED_SHORTCUT_DETAIL",
                                                                      param);
                        //handle Library !
                        Folder targetFolder = library.getTarget();	
                        // The info text depends on what the shortcut points to: a library target
                        // gives the library shortcut info, and a null or non-library target gives
                        // the folder shortcut info.
                        if(targetFolder != null && targetFolder.isLibrary())
                        {
                            messages[1] = LocalizationUtils.formatMessage(LibrariesBundle.class,
                                                                          "DELETE_SHORTCUT_LIBRARY_INFO_MESSAGE");
                        }
                        else
                        {
                            messages[1] = LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                          "DELETE_SHORTCUT_FOLDER_INFO_MESSAGE");
                        }
                        messages[2] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                      "DELETE_SHORTCUT_CONFIRM_MESSAGE");

                        messages[3] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                      "SHORTCUT_SINGLE_DELETE_SUCCESS",
                                                                      param);
                     }
                     generated = true;
                 }
                 else
                 {
                    // Splits into a folder shortcut and a plain folder; both use getFFolderName as
                    // the name.
                    if(item instanceof Folder) /* 5. only the folder selected / folder shortcut selected*/
                    {
                       Folder folder = (Folder) item; 
                       param = folder.getFFolderName();
                       if(folder.isShortcut())
                       {
                          messages[0] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                        "DELETE_TRASHED_SHORTCUT_DETAIL", 
                                                                        param);
                          
                          Folder targetFolder = folder.getTarget();
                          // A folder shortcut's info text follows its target: a library target
                          // gives the library text, a folder target gives the folder text, and a
                          // null target gives the generic shortcut text.
                          if(targetFolder != null)
                          {
                             if(targetFolder.isLibrary())
                             {
                                messages[1] = LocalizationUtils.formatMessage(LibrariesBundle.class,
                                                                              "DELETE_SHORTCUT_LIBRARY_INFO_MESSAGE");
                             }
                             else
                             {
                                messages[1] = LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                              "DELETE_SHORTCUT_FOLDER_INFO_MESSAGE");
                             }
                          }                           
                          else
                          {
                             messages[1] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                           "DELETE_SHORTCUT_INFO_MESSAGE");
                          }
                          messages[2] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                        "DELETE_SHORTCUT_CONFIRM_MESSAGE");
                          messages[3] = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                        "SHORTCUT_SINGLE_DELETE_SUCCESS", 
                                                                        param);
                        }
                        else
                        {
                            // A plain folder uses the folder texts from FoldersBundle throughout.
                            messages[0] = LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                          "DELETE_TRASHED_FOLDER_DETAIL", 
                                                                          param);  
                            messages[1] = LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                          "DELETE_FOLDER_INFO_MESSAGE");
                            messages[2] = LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                          "DELETE_FOLDER_CONFIRM_MESSAGE");
                            messages[3] = LocalizationUtils.formatMessage(FoldersBundle.class,
                                                                          "FOLDER_SINGLE_DELETE_SUCCESS", param);
                         }
                         generated = true;                            
                      }      
                 }                 
             break;
             
             case MULTI_SELECT: //displays the count of selected items when multiple items are selected
                 // The count comes from the list size, so five items give "5" in both the detail
                 // and the success text.
                 param = String.valueOf(tbDelTrashItems.size());
                 messages[0] = LocalizationUtils.formatMessage(MainBundle.class,
                                                               "DELETE_TRASHED_MULTI_DETAIL_MSG", param);
                 messages[1] = LocalizationUtils.formatMessage(MainBundle.class,
                                                               "DELETE_TRASHED_MULTI_INFO_MSG");
                 messages[2] = LocalizationUtils.formatMessage(MainBundle.class,
                                                               "DELETE_TRASHED_MULTI_CONFIRM_MSG");
                 messages[3] = LocalizationUtils.formatMessage(MainBundle.class,
                                                               "TRASHED_MULTI_DELETE_SUCCESS_MSG", param);
                 generated = true;   
             break;
             
             default:
                 throw new IllegalArgumentException("Invalid Selection Mode" + itemSelectMode);
        }
               
        assert(generated);
        return messages;
    }
    
    /**
     * Adds the restore success message directly instead of returning texts: a named message for
     * single modes and a count message for multi mode. Any other mode throws
     * IllegalArgumentException.
     */
    private void prepareRestoreFromTrashMessages(TrashItemSelections itemSelectMode, List<AbstractItem> restoreTrashItems)
    {
        String param = null;
        Folder folder  = null;
        Library library = null;
        
        switch(itemSelectMode)
        {
            case SINGLE_SELECT_DOCUMENT_REVISION_SHORTCUT:
                
                AbstractItem item = restoreTrashItems.get(0);
                assert(item instanceof Link);
                Link link = (Link) item;
                            
                // The document message carries the revision and the EL action
                // "#{wccMainBean.navigateToDestination}", so the message can offer navigation to
                // the restored document.
                param = link.getRevision().getDisplayName();                
                MessageUtils.addWccSuccessMessage(param, "#{wccMainBean.navigateToDestination}", link.getRevision(), 
                                                  MainBundle.class,"TRASH_SINGLE_RESTORE_SUCCESS");
                             
            break;
                 
            case SINGLE_SELECT_LIBRARY_FOLDER_SHORTCUT:
                
                // As in the delete texts, Library is checked first, and a shortcut is named by its
                // target's display name, when it has a target, rather than its own.
                item = restoreTrashItems.get(0);
                assert(item instanceof Library || item instanceof Folder);
                
                if(item instanceof Library)
                {
                    library = (Library) item;
                    param = library.getDisplayName();
                    if(library.isShortcut() == true)
                    {
                        Folder targetFolder = library.getTarget();
                        if(targetFolder != null)
                        {
                            param = targetFolder.getDisplayName();
                        }
                    }
                }
                else if(item instanceof Folder)
                {
                    folder = (Folder) item;
                    param = folder.getDisplayName();
                    if(folder.isShortcut() == true)
                    {
                        Folder targetFolder = folder.getTarget();
                        if(targetFolder != null)
                        {
                            param = targetFolder.getDisplayName();
                        }
                    }
                }                
                MessageUtils.addWccSuccessMessage(MainBundle.class,"TRASH_SINGLE_RESTORE_SUCCESS", param);                            
            break;
            
            case MULTI_SELECT:               
                // The number is the size of the list sent to restoreFromTrash, e.g. "4" for four
                // items.
                param = String.valueOf(restoreTrashItems.size());        
                MessageUtils.addWccSuccessMessage(MainBundle.class, "TRASH_MULTIPLE_RESTORE_SUCCESS", param);
            break;
            
            default:
                throw new IllegalArgumentException("Invalid Selection Mode" + itemSelectMode);
        }           
    }    
    
    /**
     * With fullRefresh true, every row is dropped and the rows are rebuilt from the server for the
     * given owner link; every call in this class uses that path.
     */
    private void refreshTrashedRevisionsList(boolean fullRefresh, Link trashedRevOwnerLink, List<Revision> affectedRevs)
    {
        assert(trashedRevOwnerLink != null);
        Revision currRev = null;
        
        if(fullRefresh == false && m_SelectableTrashRevList != null && !m_SelectableTrashRevList.isEmpty())
        {
            if(affectedRevs != null && !affectedRevs.isEmpty())
            {
                int itemCnt = m_SelectableTrashRevList.size();
                List<Revision> lclAffectedRevs = new ArrayList<Revision>();
                lclAffectedRevs.addAll(affectedRevs);
                int goneRevsCnt = lclAffectedRevs.size();               
                Revision goneRev = null;
                                
                TrashSelectableRevItem selRevItem = null;
                // Walks the rows from the end so removing one by index does not shift the indexes
                // still to be visited; matches are by getDID, and each matched revision is removed
                // from the local copy so it is not matched twice.
                for(int i=itemCnt-1; i >= 0; i--)
                {
                    selRevItem = m_SelectableTrashRevList.get(i);
                    currRev = selRevItem.getRevision();
                    goneRevsCnt = lclAffectedRevs.size();
                    for(int j=goneRevsCnt-1; j >= 0; j--)
                    {
                        goneRev = lclAffectedRevs.get(j);
                        if(goneRev.getDID().equals(currRev.getDID()))
                        {
                            m_SelectableTrashRevList.remove(i);
                            lclAffectedRevs.remove(j);
                        }
                        else
                        {
                            selRevItem.setSelected(false);
                        }   
                    }                   
                }
                
            }
            else
            {
                //Clear the selection of all items
                for(TrashSelectableRevItem selItem:m_SelectableTrashRevList)
                {
                    selItem.setSelected(false);
                }
            }            
        }
        else
        {            
            if(m_SelectableTrashRevList != null)
            {
                m_SelectableTrashRevList.clear();
            }
            
            // Fetches the trashed revisions of the owner link's document; a null result leaves the
            // list empty.
            List<Revision> trashedRevisions = DocumentManager.getInstance().getTrashedRevisionsList(trashedRevOwnerLink);            
            TrashSelectableRevItem selTrashRevItem = null;
            m_SelectableTrashRevList.clear(); 
            
            if(trashedRevisions != null)
            {
                for(Revision rev: trashedRevisions)
                {
                    // Each revision gets a new row object, so no selection flag survives a full
                    // refresh.
                    selTrashRevItem = new TrashSelectableRevItem(rev);
                    m_SelectableTrashRevList.add(selTrashRevItem);
                }
            }       
        }
    }
    
    /**
     * Flags the main query to rerun, then re-renders the revisions popup parts, but only when
     * "vmrTab2" is found near the component.
     */
    private void refreshTrashedRevsChanges(UIComponent component)
    {
        //handle the changes to be reflected in the view revs in trash window
        MainBean mainBean = MainBean.getCurrentInstance();
        mainBean.setRerunQuery();
            
        // The extra true argument is used here and for "okb100"; the code then checks both results
        // for null, since either may be absent.
        UIComponent trashRevDlgComp = JsfUtils.findComponentViaParent(component, "vmrTab2", true);
            
        //Only refresh when the revisions in trash window is present
        if(trashRevDlgComp != null)
        {                
            // Each addPartialTarget asks ADF to re-render that component in the partial page
            // response, so the popup's list, dialog and buttons "pg99", "db99", "rb99" and "cb98"
            // show the reloaded rows.
            AdfFacesContext.getCurrentInstance().addPartialTarget(trashRevDlgComp);
            trashRevDlgComp = JsfUtils.findComponentViaParent(component, "pg99");
            AdfFacesContext.getCurrentInstance().addPartialTarget(trashRevDlgComp);
            trashRevDlgComp = JsfUtils.findComponentViaParent(component, "db99");
            AdfFacesContext.getCurrentInstance().addPartialTarget(trashRevDlgComp);
            trashRevDlgComp = JsfUtils.findComponentViaParent(component, "rb99");
            AdfFacesContext.getCurrentInstance().addPartialTarget(trashRevDlgComp);
            trashRevDlgComp = JsfUtils.findComponentViaParent(component, "cb98");
            AdfFacesContext.getCurrentInstance().addPartialTarget(trashRevDlgComp);
                
            // "okb100" is added only when found, as it may be absent.
            trashRevDlgComp = JsfUtils.findComponentViaParent(component, "okb100", true);
            if(trashRevDlgComp != null)
            {
                AdfFacesContext.getCurrentInstance().addPartialTarget(trashRevDlgComp);
            }
        }
    }
    
    /**
    * This class represents an item in the list of trashed/deleted revisions for a document.
    */
    public static class TrashSelectableRevItem extends DocInfoBean.SelectableRevItem
    {
        /**
         * Wraps one trashed revision as a selectable row of the revisions popup.
         */
        public TrashSelectableRevItem(Revision revision)
        {
            super(revision);
        }
        
        /**
         * Assigns the inherited m_Selected field directly and does nothing else, so toggling a row
         * changes only its flag.
         */
        @Override
        public void setSelected(boolean selected)
        {          
            m_Selected = selected;
        }
    }    
    
}
