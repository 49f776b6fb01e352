/*
 * Backs a folder picker made of a library chooser, a folder tree rooted at the chosen library or
 * start folder, a breadcrumb path above the tree, and an instant folder search. Choosing a
 * library, clicking a shortcut, an ancestor breadcrumb or a search hit all lead to setLibrary,
 * which rebuilds the tree model, collapses the tree to its root and splits the parsed path into
 * ancestor items and tree items. Clicks on nodes inside the current root go through
 * updateTreeSelection instead. Row keys are lists of folder GUIDs from the root down, and the code
 * reads the last element as the node's GUID. Panels are repainted by adding them as ADF partial
 * targets, found from the event component or from the top panel this bean registers in
 * FolderLovBackingBean, and each selection change can push the folder GUID to the browser through
 * a generated script call.
 */
package oracle.wcc.adf.vc.lov;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import oracle.adf.view.rich.component.rich.data.RichTree;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.InstantSearchResultQuery;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.FolderTreeModel;
import oracle.wcc.adf.vc.LibraryHelper;
import oracle.wcc.adf.vc.TaskFlowBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.CollectionUtils;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.ParsedPath;

import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.RowKeySet;
import org.apache.myfaces.trinidad.model.RowKeySetTreeImpl;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

/**
 * Backing bean for FolderLov JSFF.
 */
public class FolderLovBean implements Serializable {

    /**
     * Decides which panel the page shows. Focus on the inactive search box switches it to
     * SEARCH_PROMPT and a non-empty search to SEARCH_RESULT. Blur, clear, reset and every
     * setLibrary call put it back to BROWSE.
     */
    public static enum FolderLayoutType {
        BROWSE,         // Path breadcrumbs and tree
        SEARCH_PROMPT,  // Folder search placeholder text and recent folder list
        SEARCH_RESULT   // The list of matching folders when searched for text
    }

    private final static WccLogger s_Logger = WccLogger.getLogger();

    // Currently selected library
    private Folder m_DocumentLibrary;
    /**
     * Kept in step with m_DocumentLibrary by setLibrary and cleared together with it by resetLov.
     * It is also the single element of the tree's root row key.
     */
    private String m_DocumentLibraryGUID;
    
    // Tree Panel
    private transient FolderTreeModel m_TreeModel;
    /**
     * Row key of the selected tree node: folder GUIDs from the tree root down, for example
     * [rootGuid, childGuid]. setLibrary resets it to just the root GUID.
     */
    private ArrayList<String> m_SelectedRowKey;
    /**
     * Every change goes through setSelectedFolderGUID, so the client notification can fire
     * whenever the selection moves.
     */
    private String m_SelectedFolderGUID;
    private Folder m_SelectedFolder;


    // Folder Path Panel
    private ArrayList<FolderItem> m_AncestorFolderPathItems;  // Folders occurring before the tree root in the full path
    /**
     * Ancestor items (the field above) carry no row key and are therefore unresolved, so clicking
     * one re-roots the tree through a path lookup. Items in this list carry row keys and select a
     * node in the current tree.
     */
    private ArrayList<FolderItem> m_TreeFolderPathItems;      // Folders occurring in the tree in the full path

    /**
     * A null value means the search box is inactive. updateLayoutOnFocus sets it to an empty
     * string, and blur, clear and library changes set it back to null.
     */
    private String m_FolderSearchText;
    /**
     * Prompt shown in the empty search box. It names the selected library when the lov holds one
     * and otherwise uses the generic folder prompt.
     */
    private String m_FolderSearchPlaceholderText;

    // Library Panel
    private LovLargeSingleSelectBean    m_LibraryLovBean;                       // Library lov list
    /**
     * Holds the library item the lov shows. A new helper replaces it whenever the library is set
     * from outside, reset, or rolled back after a failed lookup.
     */
    private LibraryHelper               m_LibraryLovModelHelper;                // Library lov model helper

    /**
     * Parsed path of the current tree root, rebuilt by setLibrary. Its breadcrumbs feed the
     * ancestor and tree path item lists.
     */
    private ParsedPath m_ParsedPath;

    /**
     * Raised only when setDocumentLibraryGUID fails to find the chosen library.
     * nodeSelectionListener reads it and clears it.
     */
    private boolean m_IsFolderAccessError;

    // Search Result Panel
    private ArrayList<Folder> m_Folders;
    private FolderLayoutType m_FolderLayoutType;
    /**
     * Maximum hit count held as text. searchFolders parses it with Integer.parseInt, so it must
     * hold a decimal integer before any non-empty search runs.
     */
    private String m_FolderSearchResultCount;

    // ADF Tooltip used during search result
    private String m_SearchResultFolderPath;
    /**
     * Prefix of the client ids that resetLov(UIComponent) uses to find the search and library
     * inputs.
     */
    private String m_InstanceId;

    /**
     * Name of the client event passed to the generated script in setSelectedFolderGUID. While it
     * is null, no script is emitted at all.
     */
    private String m_ValueChangeEvent;

    /**
     * Passed unchanged, escaped, as the third argument of that same script call.
     */
    private String m_Token;
    
    /**
     * Raised by setDefaultLibrary and setTreeRootAtStartFolder, and lowered once by
     * getFolderSearchPlaceholderText, which then builds the tree for m_DocumentLibrary.
     */
    private boolean m_SetDefaultLibrary;

    // This property is used by the LOV Bean to indicate that the current
    // instance is a placeholder and it has not been used yet(the first
    // constructor call of this class creates this type).
    private boolean m_Placeholder;

    /**
     * Constructor.
     */
    public FolderLovBean() {
        s_Logger.log(Level.FINE, "constructor");

        // Sets the search text to null, the generic placeholder and the BROWSE layout. resetLov
        // reuses the same defaults.
        initializeLov();

        String libraryPlaceHolderText =
            LocalizationUtils.formatMessage(MainBundle.class, "LOV_SPECIFY_A_LIBRARY");
        // The lov and its helper both start out showing the localized prompt text. searchFolders
        // compares the lov value against that same text to tell whether a real library is chosen.
        m_LibraryLovBean = new LovLargeSingleSelectBean(libraryPlaceHolderText,
                                                        RecentItemType.LIBRARY);
        m_LibraryLovModelHelper = new LibraryHelper(libraryPlaceHolderText,
                                                    libraryPlaceHolderText, libraryPlaceHolderText);
        // Cleared by the first setInstanceId call.
        m_Placeholder = true;
    }

    /**
     * Gets the current document library.
     *
     * @return the document library.
     */
    public Folder getDocumentLibrary() {
        return m_DocumentLibrary;
    }

    /**
     * Sets the guid of the document library.
     */
    public void setDocumentLibraryGUID(SelectItem item) {
        // The item's value is taken as the library GUID. A null value would fail here, which is
        // why updateFolderTree checks for a blank value first.
        String docLibGuid = item.getValue().toString();

        // Before we update library set to null.
        Folder folder = null;
        try {
            // On lookup failure the current library, tree and path stay untouched; only the
            // library lov is rolled back.
            folder = FolderManager.getInstance().findByGuid(null, docLibGuid);
        } catch (WccException we) {
            handleFindFolderException(we);
            // This is an error condition and we need to remove the bad
            // recent library item
            m_LibraryLovBean.removeRecentItem(item);
            // Author/Admin may or may not have permissions on current library
            // If author/admin does not have permission then we need to reset the library
            // lov
            Folder existingfolder = getDocumentLibrary();
            // The lov is pointed back at the library still shown in the tree, or blanked when
            // there is none, so the picker and the tree show the same library.
            if (existingfolder == null) {
                m_LibraryLovModelHelper = new LibraryHelper("", "", "");
                m_LibraryLovBean.setValue(m_LibraryLovModelHelper.getLibrary());
            } else {
                m_LibraryLovModelHelper = new LibraryHelper(existingfolder.getFFolderGUID(),
                                                            existingfolder.getFFolderName(),
                                                            existingfolder.getFFolderDescription());
                m_LibraryLovBean.setValue(m_LibraryLovModelHelper.getLibrary());
            }
            // Records the failure so nodeSelectionListener skips its lov update on the next
            // shortcut click.
            m_IsFolderAccessError = true;
            return;
        }
        // Re-roots the tree at the found library; see setLibrary.
        setLibrary(folder);
    }

    /**
     * Gets the current library guid.
     *
     * @return The document library guid.
     */
    public String getDocumentLibraryGUID() {
        return m_DocumentLibraryGUID;
    }

    /**
     * Gets the hierarchical tree model for the current document library.
     *
     * @return the tree model.
     */
    public FolderTreeModel getTreeModel() {
        // Built lazily. The field is transient, so after the bean is serialized and restored it is
        // null and gets rebuilt here from m_DocumentLibrary. While no library is set, nothing is
        // built and null is returned.
        if (m_TreeModel == null && m_DocumentLibrary != null) {
            // When navigation is restricted the tree is rooted at the start folder
            if(TaskFlowBean.isRestrictNavigationOn()){
                // Under restricted navigation the full setLibrary runs on the start folder, which
                // also resets the selection and the path items, not only the model.
                setLibrary(TaskFlowBean.getStartFolder());
            }
            else{
            createTreeModel();
            }
            // Both branches reach createTreeModel, either directly or through setLibrary.
            assert m_TreeModel != null;
        }

        return m_TreeModel;
    }

    /**
     * Gets a RowKeySet containing the RowKey of the selected node in the tree
     *
     * @return selected node.
     */
    public RowKeySet getSelectedRKS(){
        // A fresh set is built on every call holding only the current selected key, so the tree's
        // selection always mirrors m_SelectedRowKey.
        RowKeySet rks = new RowKeySetTreeImpl();
        rks.setCollectionModel(getTreeModel());
        rks.add(getSelectedRowKey());
        return rks;
    }

    /**
     * Sets the selected row key.
     *
     * @param selectedRowKey The selected row key.
     */
    public void setSelectedRowKey(List<String> selectedRowKey) {
        m_SelectedRowKey = CollectionUtils.asArrayList(selectedRowKey);
    }

    /**
     * Gets the selected row key.
     *
     * @return the selected row key.
     */
    public List<String> getSelectedRowKey() {
        return m_SelectedRowKey;
    }

    /**
     * Sets the selected folder guid.
     *
     * @param selFolderGUID The selected folder guid.
     */
    public void setSelectedFolderGUID(String selFolderGUID) {
      // Stores the GUID first. Then, if a client event name was supplied, it queues a script with
      // the event, GUID and token. setLibrary, updateTreeSelection and resetLov all go through
      // here, so each of them can trigger the call.
      m_SelectedFolderGUID = selFolderGUID;
      if(m_ValueChangeEvent!=null)
      {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ExtendedRenderKitService erks = Service.getRenderKitService(facesContext, ExtendedRenderKitService.class);
        // Each argument is escaped and wrapped in single quotes. A null GUID, as sent by resetLov,
        // therefore arrives as the quoted text null rather than a JavaScript null.
        erks.addScript(facesContext,
                       "oracle.wcc.adf.flov.invokeClientEvent('" + escapeJsString(m_ValueChangeEvent) + "', '"
                       + escapeJsString(m_SelectedFolderGUID) + "', '" + escapeJsString(m_Token) + "')");
      
      }
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     * A null value is rendered as "null".
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are replaced first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s. A < becomes \x3C, so the text cannot
        // end an enclosing script element.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n")
                    .replace("<", "\\x3C");
    }
    
    /**
     * Gets the selected folder guid.
     *
     * @return the selected folder guid.
     */
    public String getSelectedFolderGUID() {
        return m_SelectedFolderGUID;
    }

    /**
     * Sets the selected folder.
     *
     * @param selectedFolder The selected folder.
     */
    public void setSelectedFolder(Folder selectedFolder) {
        m_SelectedFolder = selectedFolder;
    }

    /**
     * Gets the selected folder.
     *
     * @return the selected folder.
     */
    public Folder getSelectedFolder() {
        return m_SelectedFolder;
    }

    /**
     * Gets the selected folder path items.
     *
     * @return The collection of FolderItem objects.
     */
    public List<FolderItem> getSelectedFolderPathItems() {
        // Ancestor items come first, then tree items, giving the whole path from its top down to
        // the selected node. A new list is built on each call and missing lists are skipped, so
        // the result is empty rather than null.
        List<FolderItem> folderList = new ArrayList<FolderItem>();
        if ((m_AncestorFolderPathItems != null) && (m_AncestorFolderPathItems.size() > 0)) {
            folderList.addAll(m_AncestorFolderPathItems);
        }

        if ((m_TreeFolderPathItems != null) && (m_TreeFolderPathItems.size() > 0)) {
            folderList.addAll(m_TreeFolderPathItems);
        }
        return folderList;
    }

    /**
     * Sets the tree folder path items.
     *
     * @param folderPathItems The list of folder path items.
     */
    public void setTreeFolderPathItems(ArrayList<FolderItem> folderPathItems) {
        // Called by updateTreeSelection. The ancestor part of the path is rebuilt only by
        // setLibrary.
        m_TreeFolderPathItems = folderPathItems;
    }

    /**
     * Gets whether there are components in the ancestor path bar.
     *
     * @return true if there are, false otherwise
     */
    public boolean isAncestorFolderPathItemsAvailable() {
        boolean available = false;
        if ((m_AncestorFolderPathItems != null) && (m_AncestorFolderPathItems.size() > 0)) {
            available = true;
        }
        return available;
    }

    /**
     * Set the folder search text.
     *
     * @param searchText Text to be set
     */
    public void setFolderSearchText(String searchText) {
        m_FolderSearchText = searchText;
    }

    /**
     * Gets the folder search text
     *
     * @return String
     */
    public String getFolderSearchText() {
        return m_FolderSearchText;
    }

    /**
     * Sets the folder search placeholder text.
     *
     * @param placeholderText
     */
    public void setFolderSearchPlaceholderText(String placeholderText) {
        m_FolderSearchPlaceholderText = placeholderText;
    }

    /**
     * Gets the folder search placeholder text.
     *
     * @return String
     */
    public String getFolderSearchPlaceholderText() {
        // Deferred build: setDefaultLibrary and setTreeRootAtStartFolder only record the folder
        // and raise the flag. The first read here lowers the flag and runs setLibrary, which needs
        // the top panel registered through setFolderLovTopPgl. It then computes the
        // library-specific prompt.
        if(m_DocumentLibrary != null && m_SetDefaultLibrary)
        {
            m_SetDefaultLibrary = false;
            setLibrary(m_DocumentLibrary);
            updateFolderSearchPlaceholderContext();
        }
        return m_FolderSearchPlaceholderText;
    }

    /**
     * Gets the Library Lov Bean.
     *
     * @return the library lov bean.
     */
    public LovLargeSingleSelectBean getLibraryLovBean() {
        return m_LibraryLovBean;
    }

    /**
     * Gets the Library Lov model helper. Used by the selectItems component
     * to populate the initial list of libraries.
     *
     * @return The library lov model helper.
     */
    public LibraryHelper getLibraryLovModelHelper() {
        return m_LibraryLovModelHelper;
    }
    
    /**
     * Gets the current folder's parsed path.
     *
     * @return the parsed path.
     */
    public ParsedPath getParsedPath() {
        return m_ParsedPath;
    }

    /**
     * Gets the list of folders during a search.
     *
     * @return the collection of folders.
     */
    public List<Folder> getFolders() {
        return m_Folders;
    }

    /**
     * Gets the current folder layout type.
     *
     * @return the FolderLayoutType.
     */
    public FolderLayoutType getFolderLayoutType() {
        return m_FolderLayoutType;
    }

    /**
     * Gets the full path of the search result (used for setting
     * tooltip on search result list).
     * @return string representing the path
     */
    public String getSearchResultFolderPath() {
        return m_SearchResultFolderPath;
    }

    /**
     * Also clears the placeholder flag set by the constructor, marking this instance as in use.
     */
    public void setInstanceId (String instanceId) {
        // If this instance is a placeholder (not used yet) turn off this flag.
        if (m_Placeholder) {
            m_Placeholder = false;
        }
        m_InstanceId = instanceId;
    }

    /**
     * Sets the number of items to be shown in the search results window.
     *
     * @param folderSearchResultCount The number of folders.
     */
    public void setFolderSearchResultCount(String folderSearchResultCount) {
        m_FolderSearchResultCount = folderSearchResultCount;
    }

    /**
     * Gets the number of items to be shown in the search results window.
     *
     * @return number of folders.
     */
    public String getFolderSearchResultCount() {
        return m_FolderSearchResultCount;
    }

     /**
     * Set the value-change event.
     *
     * @param ValueChangeEvent
     */
    public void setValueChangeEvent(String ValueChangeEvent) {
      m_ValueChangeEvent = ValueChangeEvent;
    }
    
    /**
     * Set the token.
     *
     * @param token
     */
    public void setToken(String token) {
      m_Token = token;
    }

    /**
     * Registers the top component.
     */
    public void setFolderLovTopPgl(RichPanelGroupLayout topPgl) {
        // The component is stored in a map on FolderLovBackingBean keyed by this bean, not in a
        // field here. Every panel lookup that starts from the top panel goes through that entry.
        FolderLovBackingBean flbb = FolderLovBackingBean.getCurrentInstance();
        flbb.getFolderLovTopPgls().put(this, topPgl);
    }

    /**
     * Gets the top component registered for this bean.
     *
     * @return RichPanelGroupLayout
     */
    public RichPanelGroupLayout getFolderLovTopPgl() {
        FolderLovBackingBean flbb = FolderLovBackingBean.getCurrentInstance();
        // Returns whatever was registered for this exact instance, or null if nothing was.
        // resetLov, updateLibrary and collapseTreeToOnlyRootNode all search from this component.
        return flbb.getFolderLovTopPgls().get(this);
    }

    /**
     * Tranfers the component binding that FolderLov registered in the
     * backing bean for access from outside of the Folder Lov bean.
     * This method should be called from within the action listener when the value
     * returned to its caller is used to interact with it.
     *
     * @param otherFlovBean A Folder Lov bean that may contain component binding.
     */
    public void transferComponentBinding(FolderLovBean otherFlovBean) {
        // Nothing to do for a null bean or for this bean itself.
        if ((otherFlovBean == null) || (otherFlovBean == this)) {
            return;
        }
        FolderLovBackingBean flbb = FolderLovBackingBean.getCurrentInstance();
        Map<FolderLovBean, RichPanelGroupLayout> topPgls = flbb.getFolderLovTopPgls();
        RichPanelGroupLayout pgl = null;
        // Keys are compared by identity, so only the exact other instance matches.
        for (FolderLovBean flovBean : topPgls.keySet()) {
            if (flovBean == otherFlovBean) {
                pgl = topPgls.get(flovBean);
                break;
            }
        }
        // If found component binding make sure to tranfer it.
        if (pgl != null) {
            // The other bean's entry stays in the map, so both beans now point at the same panel.
            topPgls.put(this, pgl);
            s_Logger.log(Level.FINEST, "Transfered component binding for ",
                         pgl.getClientId(), " to ", this);
        }
    }

    /**
     * SelectListener to update properties when the tree selection has changed.
     *
     * @param event The SelectionEvent.
     */
    public void nodeSelectionListener(SelectionEvent event) {
        UIComponent tree = event.getComponent();
        RowKeySet selectedRKS = event.getAddedSet();
        
        s_Logger.log(Level.FINEST, "Added: " + selectedRKS);
        s_Logger.log(Level.FINEST, "selectedRKS.getSize() = " + selectedRKS.getSize());

        // Only the first key of the added set is read.
        Iterator iter = selectedRKS.iterator();
        List<String> rowKey = (List<String>)iter.next();
        // The last GUID in the key is the clicked node; for example, [libGuid, subGuid] gives
        // subGuid.
        String folderGUID = (String)rowKey.get(rowKey.size() - 1);
        Folder folder = null;
        try {
            folder = FolderManager.getInstance().findByGuid(null, folderGUID);
        } catch (WccException wce) {
            // On lookup failure a message is queued and the previous selection stays.
            handleFindFolderException(wce);
            return;
        }
        
        // If the selection is a query folder or retention folder do nothing.
        if (folder.isQueryFolder()) {
          return;
        }
        
        if (folder.isRetentionFolder()) {
            return;    
        }
        
        // A shortcut re-roots the tree at its target rather than selecting a node in the current
        // tree, unless it is broken, a query or retention folder, or its target lies in the system
        // library.
        if (folder.isShortcut()) {
            // Ignore query, broken, retention and system library shortcuts.
            if (folder.isQueryFolder() ||
                folder.isBrokenShortcut() ||
                folder.isRetentionFolder() ||
                folder.getTarget().isInSystemLibrary()) {
                return;
            }
            // Otherwise the shortcut is an enterprise folder or enterprise library.
            // We need to switch to the library that the shortcut is a member of
            // and display the target folder path/treeRoot.
            setLibrary(folder.getTarget());
            // setLibrary has already run on the target above. If an earlier library lookup raised
            // the flag, this pass skips the lov update and the repaint and clears the flag, so the
            // next shortcut click proceeds normally.
            if (!m_IsFolderAccessError) {
                //Update Library LOV Bean with target folder's library.
                updateLibrary(folder.getTarget());
                refreshTree(event.getComponent());
            } else {
                m_IsFolderAccessError = false;
            }

        } else if (folder.isLibrary() || folder.isInEnterpriseLibrary()) {
            
            // If a library has been selected make sure the library lov has a value set as well.
            if (getLibraryLovBean().getValue().getValue() == null) {
                // Reached when the lov still shows no library. The clicked library or enterprise
                // folder fills the lov from its library and becomes the new tree root. When a
                // library is already chosen, the node is only selected inside the current tree.
                updateLibrary(folder);
                setLibrary(folder);
                refreshTree(event.getComponent());
            } else {
                // Otherwise the folder has to be an enterprise folder.
                updateTreeSelection(tree, rowKey, false, folder);
            }
        } else {
            // Otherwise the folder is an enterprise folder.
            updateTreeSelection(tree, rowKey, false, folder);
        }
    }

    /**
     * Action Listener to update properties when the folder breadcrumb is pressed.
     *
     * @param actionEvent The ActionEvent.
     */
   public void folderBreadcrumbActionListener(ActionEvent actionEvent) {

        Profiler.captureEventHandler();
        
        UIComponent component = actionEvent.getComponent();
        // The breadcrumb component carries its FolderItem in the currentFolderItem attribute.
        FolderItem folderItem = (FolderItem)component.getAttributes().get("currentFolderItem");
        List<String> rowKey = folderItem.getRowKey();
        
        // Items with a row key lie in the current tree and only move the selection. Items without
        // one are ancestors of the root.
        if (rowKey != null) {
            updateTreeSelection(component, rowKey, true, null);
        } else {
            if (folderItem.isItemResolved() == false) {
                try {
                    // The ancestor is found by its path and becomes the new tree root, so the tree
                    // grows upward to include it.
                    Folder folder =
                        FolderManager.getInstance().findByPath(null, folderItem.getBreadcrumb().getItemPath());
                    setLibrary(folder);
                    refreshTree(actionEvent.getComponent());
                } catch (WccException wcce) {
                    // set user friendly exception message to be displayed to the end-user
                   WccException userError = WccExceptionHandler.getUserError(wcce);
                    if (userError != null) {
                        FacesMessage message = null;
                        // Library breadcrumbs get the library-specific message and all others the
                        // folder message. The user error text becomes the message detail.
                        if (folderItem.getBreadcrumb().getItemType() == ParsedPath.ItemType.LIBRARY) {
                          // Set the component as 'null' to allow the result message to appear outside of the dialog
                          // in which case the message is 'global' to the page
                            message =
                                JsfUtils.addFacesErrorMessageForComponent(null, DocumentsBundle.class, "CANNOT_ACCESS_LIBRARY",
                                                                          folderItem.getName());
                        } else {
                            message =
                                JsfUtils.addFacesErrorMessageForComponent(null, DocumentsBundle.class, "CANNOT_ACCESS_FOLDER",
                                                                          folderItem.getName());
                        }
                        message.setDetail(userError.getErrorMessage());
                    }
                }
            }
        }
    }

    /**
     * Client listener to populate model items and refresh the tree
     * when the library is changed in the LOV.
     *
     * @param clientEvent The ClientEvent.
     */
    public void updateFolderTree(ClientEvent clientEvent) {

        Profiler.captureEventHandler();

        // A value that is null, empty or only whitespace counts as no library. It triggers a
        // partial reset that leaves the lov value alone.
        SelectItem library = getLibraryLovBean().getValue();
        if (library.getValue() != null && library.getValue().toString().trim().length() > 0) {
            // Loads the chosen library and roots the tree at it. On lookup failure the lov is
            // rolled back instead.
            setDocumentLibraryGUID(library);
            // Reset folder search box
            setFolderSearchText(null);
            // Update the folder search placeholder text to reflect the new library name
            updateFolderSearchPlaceholderContext();
            refreshTree(clientEvent.getComponent());
        } else {
            resetLov(false);
        }
    }

    /**
     * Action Listener to reset the Folder Lov components.
     *
     * @param actionEvent The ActionEvent.
     */
    public void resetActionListener(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        // Full reset: this also blanks the library lov and repaints the whole component.
        resetLov(true);
    }

    /**
     * Gets the icon file name indicating the type of folder
     *
     * @return folder type icon file
     */
    public String getTreeFolderTypeIcon() {
        // Resolves the tree row being stamped through #{node}, so it only gives a meaningful
        // result while the tree renders a node.
        String fileName = "tree_folder.png";
        FolderTreeModel.Node node = (FolderTreeModel.Node)JsfUtils.resolveExpression("#{node}");
        // Shortcut checks come first. Broken shortcuts win, then query and retention shortcuts
        // that are not system-library shortcuts, then system-library, enterprise-library and plain
        // shortcuts. Other nodes map libraries by type, then query, retention and cloud folders,
        // and fall back to tree_folder.png.
        if (node.isShortcut()) {
            if (node.isBrokenShortcut()) {
                fileName = "tree_blind_shortcut.png";
            } else {
                if (node.isQueryFolder() && !node.isSystemLibraryShortcut()) {
                    fileName = "tree_queryfolder_shortcut.png";
                } else if (node.isRetentionFolder() && !node.isSystemLibraryShortcut()) {
                    fileName = "tree_retn_folder_shortcut.png";
                } else if (node.isSystemLibraryShortcut()) {
                    fileName = "tree_sys_library_shortcut.png";
                } else if (node.isEnterpriseLibraryShortcut()) {
                    fileName = "tree_library_shortcut.png";
                } else {
                    fileName = "tree_folder_shortcut.png";
                }
            }
        } else {
            if (node.isLibrary()) {
                if (node.getLibraryType() == FolderTreeModel.Node.LibraryType.ENTERPRISE) {
                    fileName = "tree_library.png";
                } else {
                    fileName = "tree_sys_library.png";
                }
            } else if (node.isQueryFolder()) {
                fileName = "tree_queryfolder.png";
            } else if (node.isRetentionFolder()) {
                fileName = "tree_retn_folder.png";
            } else if (node.isCloudFolder()) {
                fileName = "tree_cloudfolder.png";
            }
        }
        return fileName;
    }

    /**
     * This methods is called from a ClientListener to search folders based on the
     * search text entry.  Searched is executed by creating and executing an
     * instance of the InstantSearchResultQuery class.
     *
     * @param event The ClientEvent.
     */
    public void searchFolders(ClientEvent event) {
        Profiler.captureEventHandler();
        // The search text comes from the client event parameters, not from the bound field.
        String folderSearchText = (String)event.getParameters().get("folderSearchText");
        // The lov value may be the localized prompt text rather than a GUID, which is why it is
        // compared to that text below.
        String selectedLibraryId = (String)getLibraryLovBean().getValue().getValue();

        // Empty or missing text returns to the browse layout instead of searching.
        if (folderSearchText != null && folderSearchText.length() > 0) {

            //perform the search operation
            InstantSearchResultQuery isrq = new InstantSearchResultQuery();
            isrq.setSearchText(folderSearchText);
            isrq.setMaxItemCount(Integer.parseInt(m_FolderSearchResultCount));
            isrq.setFolderSearch(true);
            // Shortcuts are excluded unless a library constraint is applied. The constraint is
            // added only when the lov value is non-empty and differs from the prompt text. A value
            // equal to the prompt means no library is chosen, so the search spans all folders
            // without shortcuts.
            isrq.setIncludeFolderShortcuts(false);


            // Set the search context constraint.  This should always be the library
            // GUID that is currently active in the library lov.
            if (selectedLibraryId != null && selectedLibraryId.length() > 0 &&
                !selectedLibraryId.equals(LocalizationUtils.formatMessage(MainBundle.class, "LOV_SPECIFY_A_LIBRARY"))) {
                isrq.setFolderConstraintGUID(selectedLibraryId);
                isrq.setIncludeFolderShortcuts(true);
            }
            isrq.executeQuery();

            // Setup the folder layout to be of type SEARCH_RESULT
            m_Folders = isrq.getFolders();
            m_FolderLayoutType = FolderLayoutType.SEARCH_RESULT;

            // Get the instance of AdfFacesContext for partial refresh
            AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();

            // Get the component which hold the folder search list and add it to
            // the partial refresh.

            UIComponent folderLayout = JsfUtils.findComponentViaParent(event.getComponent(),        
                                                                       "pgl-flov");
            UIComponent clearButton = JsfUtils.findComponentViaParent(event.getComponent(),        
                                                                       "cb1_flov");         
            UIComponent folderSearchAndRemoveButton = JsfUtils.findComponentViaParent(event.getComponent(),
                                                                       "pgl22_flov");
            // Repaints the folder list panel, the clear button and the search box panel; the tree
            // panel is not repainted.
            adfFacesContext.addPartialTarget(folderLayout);
            adfFacesContext.addPartialTarget(clearButton);
            adfFacesContext.addPartialTarget(folderSearchAndRemoveButton);
            
            
        } else {
            // No item provided in the search box so we want to revert back
            // to the browse layout
            updateFolderSearchPlaceholderContext();
            m_FolderLayoutType = FolderLayoutType.BROWSE;
            refreshTree(event.getComponent());
        }
    }

    /**
     * Update the layout type to be SEARCH_PROMPT based on whether focus is applied
     * on the search box.
     *
     * @param event The ClientEvent.
     */
    public void updateLayoutOnFocus(ClientEvent event) {
        Profiler.captureEventHandler();

        // Runs only while the box is inactive. Setting the text to an empty string stops repeated
        // focus events from running this again until blur sets it back to null.
        if (getFolderSearchText() == null) {
            
            setFolderSearchText("");
            // Set the folder layout type to be of type SEARCH_PROMPT
            m_FolderLayoutType = FolderLayoutType.SEARCH_PROMPT;

            // Get the panel component which holds the folder search place holder and
            // search result list and add it to the partial refresh
            UIComponent folderSearchAndRemoveButton =
                JsfUtils.findComponentViaParent(event.getComponent(),
                                                "pbl1_flov");
            AdfFacesContext.getCurrentInstance().addPartialTarget(folderSearchAndRemoveButton);

            // Get the current libary name to be used in Screen Reader message.
            String folderName = null;
            if(m_DocumentLibrary != null)
            {
              folderName = m_DocumentLibrary.getFFolderName();
            }
                        
            // The library name, or null when no library is set, goes to the library lov for its
            // screen reader message.
            m_LibraryLovBean.screenReaderValidateData(event, folderName);
        }
    }

    /**
     * Update the layout type based on when the focus is lost on the search box
     *
     * @param event The ClientEvent.
     */
    public void updateLayoutOnBlur(ClientEvent event) {
        Profiler.captureEventHandler();

        // Blur always returns to the browse layout and drops the typed text, whatever it was.
        updateFolderSearchPlaceholderContext();
        setFolderSearchText(null);

        // Set the folder layout type to be of type BROWSE
        m_FolderLayoutType = FolderLayoutType.BROWSE;

        // Get the component which hold the tree and path breadcrumb panel and
        // add it to the partial refresh
        UIComponent treeComp =
            JsfUtils.findComponentViaParent(event.getComponent(),
                                            "flov_pgl1");
        // Only the tree and breadcrumb panel is repainted.
        AdfFacesContext.getCurrentInstance().addPartialTarget(treeComp);
    }

    /**
     * Action Listener to render the tree panel to display the contents of
     * the selected folder.
     * 
     * @param actionEvent The ActionEvent.
     */
    public void displayFolderTree(ActionEvent actionEvent) {

        Profiler.captureEventHandler();

        // The component's folder attribute gives the search hit, which is reloaded by GUID before
        // use.
        Folder folder = ((Folder)actionEvent.getComponent().getAttributes().get("folder"));
        try {
            // Get the folder if it's exist
            folder = FolderManager.getInstance().findByGuid(null, folder.getFFolderGUID());
        } catch (WccException wccException) {
            handleFindFolderException(wccException);
            return;
        }

        // Query and retention folders, broken shortcuts and shortcuts into the system library are ignored.
        if (folder.isQueryFolder() || folder.isRetentionFolder() || (folder.isShortcut() && (folder.isBrokenShortcut() || folder.getTarget().isInSystemLibrary()))) {
            // do nothing
        } else if (folder.isShortcut()) {

            // Make sure to update folder library before setting the library
            // in order to retain the folder path.
            updateLibrary(folder.getTarget());
            // The lov is set to the owning library first. A shortcut then re-roots the tree at its
            // target, and any other hit re-roots it at the folder itself.
            setLibrary(folder.getTarget());
            refreshTree(actionEvent.getComponent());
        } else {

            //Update Library LOV Bean with target folder's library.
            updateLibrary(folder);
            setLibrary(folder);
            refreshTree(actionEvent.getComponent());
        }
    }

    /**
     * Runs when a search hit's path popup is fetched. It reloads the hit from the source
     * component's folder attribute and stores its parsed path tooltip for display.
     */
    public void popupFolderPathFetchListener(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();
        Folder folder = ((Folder)JsfUtils.resolveExpression("#{source.attributes.folder}"));
        try {
            folder = FolderManager.getInstance().findByGuid(null, folder.getFFolderGUID());
        } catch (WccException wccException) {
            handleFindFolderException(wccException);
            return;
        }
        ParsedPath parsedPath = new ParsedPath(folder);
        m_SearchResultFolderPath = parsedPath.getTooltip();
    }

    /** Action Listener to clear out the search text in the Folder Search box and
     * and refresh the division to allow the placeholder text to reappear.
     *
     * @param actionEvent
     */
    public void clearFolderSearchActionListener(ActionEvent actionEvent) {
        Profiler.captureEventHandler();

        updateFolderSearchPlaceholderContext();
        setFolderSearchText(null);

        m_FolderLayoutType = FolderLayoutType.BROWSE;

        refreshTree(actionEvent.getComponent());
    }

    /** Gets the icon file name indicating the type of folder
     *
     * @return folder type icon file
     */
    public String getFolderSearchIconType() {
        String fileName = "tree_folder.png";
        // Resolves #{folder}, the search result row being rendered.
        Folder folder = ((Folder)JsfUtils.resolveExpression("#{folder}"));
        // A shortcut gets the shortcut icon whatever its target. Otherwise query, retention and
        // cloud folders get their own icons.
        if (folder.isShortcut()) {
            fileName = "tree_folder_shortcut.png";
        } else if (folder.isQueryFolder()) {
            fileName = "tree_queryfolder.png";
        } else if (folder.isRetentionFolder()) {
            fileName = "tree_retn_folder.png";
        } else if (folder.isCloudFolder()) {
            fileName = "tree_cloudfolder.png";
        }
        return fileName;
    }


    /**
     * Sets the library shown in the library lov. The tree is built from it
     * the next time the placeholder text is read.
     *
     * @param library
     */
    public void setDefaultLibrary(Library library){

        //only set the library if one is given
        if(library != null){
            // Make sure rebuild the model helper object with new library.
            m_LibraryLovModelHelper =
                new LibraryHelper(library.getFFolderGUID(), library.getFFolderName(),
                                  library.getFFolderDescription());
            // Only the lov and m_DocumentLibrary are set here. The tree, path and selection wait
            // for the flag to be consumed in getFolderSearchPlaceholderText.
            m_LibraryLovBean.setValue(m_LibraryLovModelHelper.getLibrary());

            m_DocumentLibrary = library;
            m_SetDefaultLibrary = true;
        }
    }
    /**
     * Same deferred pattern as setDefaultLibrary, but it takes any folder as the tree root.
     */
    public void setTreeRootAtStartFolder(Folder folder){
        s_Logger.log(Level.FINEST, "ENTER ==>");
        // Does nothing unless navigation is restricted and a folder is given. The folder then
        // appears in the library lov and becomes the tree root on the deferred build.
        if(TaskFlowBean.isRestrictNavigationOn() && folder != null){
            m_LibraryLovModelHelper =
                new LibraryHelper(folder.getFFolderGUID(), folder.getFFolderName(),
                                  folder.getFFolderDescription());
            m_LibraryLovBean.setValue(m_LibraryLovModelHelper.getLibrary());

            m_DocumentLibrary = folder;
            m_SetDefaultLibrary = true;
        }
    }
    /**
     * Resets the values of the folder search and library picker components.
     */

    public void resetLov(UIComponent component) {
     // Client ids are built from m_InstanceId, so setInstanceId must have run before this. Both
     // inputs drop their submitted values.
     RichInputText folderSearchComp =
            (RichInputText)JsfUtils.findComponentViaParent(component,m_InstanceId + ":sf_flov:it2_flov");
      
     RichInputText libraryPickerComp =
            (RichInputText)JsfUtils.findComponentViaParent(component,m_InstanceId + ":sf_flov:library:itext_lovssli" );
     folderSearchComp.resetValue();
     libraryPickerComp.resetValue();
    
    }    
    /**
     * Resets the lov components. Set all values to null.  When full reset is true,
     * we remove the library even in the library lov.
     * <p>
     * This method is also called by folder lov which on a null value set for library
     * value change.
     * @param fullReset
     */

    private void resetLov(boolean fullReset) {

        /* Only reset values which are relevant to the currently
           fetched folder.*/
        initializeLov();
        // Clears everything tied to the current root. The m_SetDefaultLibrary and
        // m_IsFolderAccessError flags are left as they are.
        m_DocumentLibrary = null;
        m_DocumentLibraryGUID = null;
        m_TreeModel = null;
        m_SelectedRowKey = null;
        // Goes through the setter, so a configured client event is sent with a null GUID.
        setSelectedFolderGUID(null);
        m_SelectedFolder = null;
        m_AncestorFolderPathItems = null;
        m_TreeFolderPathItems = null;
        m_ParsedPath = null;

        m_Folders = null;
        m_SearchResultFolderPath = null;

        UIComponent folderLov = null;
        AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();

        UIComponent topPgl = getFolderLovTopPgl();
        // A full reset repaints the whole top panel and blanks the library lov. A partial reset
        // repaints only the tree panel, keeps the lov value and clears the library input's style
        // class.
        if (fullReset) {
            folderLov = topPgl;
            // Make sure to reset the library if this is a full reset.
            LocalizationUtils.formatMessage(MainBundle.class, "LOV_SPECIFY_A_LIBRARY");
            m_LibraryLovModelHelper = new LibraryHelper("", "", "");
            m_LibraryLovBean.setValue(m_LibraryLovModelHelper.getLibrary());
        } else {
            // When not a full reset then find only the tree panel and
            // unselect the library from list if it is selected.
            folderLov = JsfUtils.findComponentViaParent(topPgl, "flov_pgl1");
            RichInputText libraryPickerComp =
                (RichInputText)JsfUtils.findComponentViaParent(topPgl,
                                                               "library:itext_lovssli");
            libraryPickerComp.getAttributes().put("styleClass", "");
        }
        adfFacesContext.addPartialTarget(folderLov);
    }


    /**
     * Initializes properties to default values for the Folder Lov.
     */
    private void initializeLov() {
        m_FolderSearchText = null;
        m_FolderSearchPlaceholderText =
                LocalizationUtils.formatMessage(MainBundle.class, "FOLDER_LOV_FOLDER_PLACEHOLDER_TEXT");
        m_FolderLayoutType = FolderLayoutType.BROWSE;
    }

    /**
     * Creates the tree model for the currently selected document library.
     */
    private void createTreeModel() {
        // The model is rooted at m_DocumentLibrary, which may be a library or, under restricted
        // navigation, a start folder.
        m_TreeModel = new FolderTreeModel(m_DocumentLibrary);
    }

    /**
     * Refreshes the tree panel.
     * @param source The source component.
     */
    private void refreshTree(UIComponent source) {
        AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
        // The panel is searched for relative to the event source, so the source must sit inside
        // the same folder lov instance.
        UIComponent treeComp = JsfUtils.findComponentViaParent(source, "flov_pgl1");
        adfFacesContext.addPartialTarget(treeComp);
    }

    /**
     * Updates the selected tree path.
     *
     * @param component The component.
     * @param rowKey row key value in the tree.
     * @param breadcrumbAction Boolean indicating whether the selection was received from
     *                         the breadcrumb action.
     * @param folder Folder.
     */
    private void updateTreeSelection(UIComponent component, List<String> rowKey,
                                     boolean breadcrumbAction, Folder folder) {
        // Breadcrumb clicks and tree clicks share this path; only breadcrumb clicks adjust the
        // tree focus and repaint it.
        setSelectedRowKey(rowKey);
        String selectedGUID = rowKey.get(rowKey.size() - 1);
        s_Logger.log(Level.FINEST, "selectedGUID = " + selectedGUID);
        setSelectedFolderGUID(selectedGUID);

        if (breadcrumbAction) {
            UIComponent treeComp =
                JsfUtils.findComponentViaParent(component, "tree_flov");
            RichTree tree = (RichTree)treeComp;
            List<String> focusRowKey = (List<String>)tree.getFocusRowKey();
            s_Logger.log(Level.FINEST, "selectedRowKey = " + getSelectedRowKey());
            s_Logger.log(Level.FINEST, "focusRowKey = " + focusRowKey);
            if (focusRowKey != null) {

                // Selecting the root clears the focus. Otherwise the focus moves to the selected
                // key only when every GUID in it is part of the current focus key. For example,
                // with focus [A,B,C], clicking B with key [A,B] sets the focus to [A,B].
                if (getSelectedRowKey().size() == 1) {
                    tree.setFocusRowKey(null);
                } else if (focusRowKey.containsAll(getSelectedRowKey())) {
                    tree.setFocusRowKey(getSelectedRowKey());
                }
            }
        }

        FolderTreeModel treeModel = getTreeModel();
        // Working copy: elements are removed from its end below without touching the stored
        // selection.
        List<String> rk = new ArrayList<String>(rowKey);

        ArrayList<FolderItem> folderItems = new ArrayList<FolderItem>();

        // Tree clicks pass in the folder they already loaded, while breadcrumb clicks load it here
        // by GUID.
        if (folder == null) {

            try {
                folder = FolderManager.getInstance().findByGuid(null, selectedGUID);
            } catch (WccException wccException) {
                handleFindFolderException(wccException);
                return;
            }
        }
        setSelectedFolder(folder);

        ParsedPath parsedPath = new ParsedPath(folder);
        List<ParsedPath.Breadcrumb> breadcrumbs = parsedPath.getBreadcrumbs();

        // Walks from the selected node up to the root by dropping the last GUID on each pass,
        // matching each node's name to the first breadcrumb with that name. Items are inserted at
        // the front, so key [A,B,C] yields items A, B, C from the root down. A node with no
        // matching name gets no item.
        while (rk.size() > 0) {
            FolderTreeModel.Node node = (FolderTreeModel.Node)treeModel.getRowData(rk);
            String folderName = node.getName();

            for (ParsedPath.Breadcrumb crumb : breadcrumbs) {
                if (folderName.equals(crumb.getItemName())) {
                    // Each item gets its own copy of the current key prefix, because rk keeps
                    // shrinking.
                    FolderItem item = new FolderItem(folderName, new ArrayList<String>(rk), crumb);
                    folderItems.add(0, item);
                    break;
                }
            }
            rk.remove(rk.size() - 1);
        }

        // Only the tree part of the path changes here; the ancestor items built by setLibrary
        // stay.
        setTreeFolderPathItems(folderItems);

        if (breadcrumbAction) {
            refreshTree(component);
        }
    }


    /**
     * Collapses the tree so that only the given root row key is disclosed,
     * and resets the child nodes of that root node.
     */
    private void collapseTreeToOnlyRootNode(List<String> rowKey){

        UIComponent topPgl = getFolderLovTopPgl();
        UIComponent treeComp = JsfUtils.findComponentViaParent(topPgl,"tree_flov");
        RichTree tree = (RichTree)treeComp;
        
        // The tree's existing disclosed set is cleared and reused. A new set bound to the model is
        // made only when the tree has none.
        RowKeySet rks = (RowKeySet)tree.getDisclosedRowKeys();
        if (rks != null) {
            rks.clear();
        } else {
            rks = new RowKeySetTreeImpl();
            rks.setCollectionModel(getTreeModel());
        }
        rks.add(rowKey);
        tree.setDisclosedRowKeys(rks);
        tree.setFocusRowKey(null);
        
        // After the collapse, every child node of the root has reset() called on it. If the root
        // node cannot be found, this step is skipped.
        if(rowKey != null){
            FolderTreeModel treeModel = getTreeModel();
            FolderTreeModel.Node rootNode = (FolderTreeModel.Node)treeModel.getRowData(rowKey);
            if(rootNode != null){
                List<FolderTreeModel.Node> childNodes = rootNode.getChildNodes();
                
                for(FolderTreeModel.Node childNode : childNodes){                    
                  childNode.reset();
                }
            }        
        }
    }    

    /**
     * Updates the library from the given folder.
     *
     * @param folder The folder.
     */
    private void updateLibrary(Folder folder) {
        // Get the library for the target and update the library lov.
        Folder library = getLibraryByFolder(folder);
        // Folders outside an enterprise library yield null and leave the lov unchanged.
        if (library != null) {
            LibraryHelper libraryHelper =
                new LibraryHelper(library.getFFolderGUID(), library.getFFolderName(),
                                  library.getFFolderDescription());
            // Unlike setDefaultLibrary, this does not replace m_LibraryLovModelHelper; only the
            // lov value changes.
            m_LibraryLovBean.setValue(libraryHelper.getLibrary());
            // Reset the folder search area.
            setFolderSearchText(null);
            updateFolderSearchPlaceholderContext();
            // Now refresh the library picker area.
            UIComponent topPgl = getFolderLovTopPgl();
            UIComponent libraryPicker =
                JsfUtils.findComponentViaParent(topPgl, "flov_pgl2");
            RichInputText libraryPickerComp =
                (RichInputText)JsfUtils.findComponentViaParent(topPgl,
                                                               "library:itext_lovssli");
            // Clears the library input's style class before repainting the picker panel flov_pgl2.
            libraryPickerComp.getAttributes().put("styleClass", "");

            AdfFacesContext.getCurrentInstance().addPartialTarget(libraryPicker);
        }
    }

    /**
     * Finds the enterprise library that holds the folder; it returns null for any other path type
     * or when the lookup fails.
     */
    private Folder getLibraryByFolder(Folder folder) {
        Folder library = null;
        String libraryPath = null;

        ParsedPath parsedPath = new ParsedPath(folder);
        // Only enterprise-library paths give a library. Its path is taken from the first
        // breadcrumb, the topmost item of the path.
        if (parsedPath.getPathType() == ParsedPath.PathType.ENTERPRISE_LIBRARY) {
            libraryPath = parsedPath.getBreadcrumbs().get(0).getItemPath();
        }

        if (libraryPath != null) {
            try {
                library = FolderManager.getInstance().findByPath(null, libraryPath);
            } catch (WccException wccException) {
                // A failed lookup queues the message and leaves the result null.
                handleFindFolderException(wccException);
            }
        }
        return library;
    }

    /**
     * User friendly messging
     * @param wccException
     */
    private void handleFindFolderException(WccException wccException) {
        // set user friendly exception message to be displayed to the end-user
        WccException userError = WccExceptionHandler.getUserError(wccException);
        // Errors with no user-facing form are dropped without a message. The null component makes
        // the message page-level.
        if(userError != null){
            JsfUtils.addFacesErrorMessageForComponent(null, MainBundle.class,"FOLDER_LOV_FIND_BY_ID_ERROR",userError.getErrorMessage());   
        }        
    }

    /**
     * Recomputes the search prompt from the library lov; called whenever the library or search
     * state changes.
     */
    private void updateFolderSearchPlaceholderContext() {
        SelectItem library = getLibraryLovBean().getValue();
        // Uses the same blank check as updateFolderTree. A blank value falls back to the generic
        // prompt; otherwise the lov label is put into the search prompt.
        if (library.getValue() != null && library.getValue().toString().trim().length() > 0) {
            m_FolderSearchPlaceholderText =               
                LocalizationUtils.formatMessage(MainBundle.class, "FOLDER_LOV_SEARCH_PLACEHOLDER_TEXT",
                                            getLibraryLovBean().getValue().getLabel());
        } else {
            m_FolderSearchPlaceholderText =
                    LocalizationUtils.formatMessage(MainBundle.class, "FOLDER_LOV_FOLDER_PLACEHOLDER_TEXT");
        }
    }

    /**
     * Sets the current library, rebuilds the tree model rooted at it and
     * the folder path breadcrumb items.
     *
     * @param folder  Active library folder
     */
    public void setLibrary(Folder folder) {
        // The folder must be non-null, since it is dereferenced at once. The top panel must
        // already be registered, because collapseTreeToOnlyRootNode searches from it.
        m_DocumentLibraryGUID = folder.getFFolderGUID();
        m_DocumentLibrary = folder;

        createTreeModel();

        // The root row key is just the new root's GUID, for example [libGuid]. It becomes the
        // selection and the only disclosed key.
        ArrayList<String> rowKey = new ArrayList<String>(1);
        rowKey.add(m_DocumentLibraryGUID);

        setSelectedRowKey(rowKey);
        collapseTreeToOnlyRootNode(rowKey);

        // Libraries use the Library form of ParsedPath; other folders, such as a restricted start
        // folder, use the Folder form.
        if (m_DocumentLibrary.isLibrary()) {
            m_ParsedPath = new ParsedPath((Library)m_DocumentLibrary);
        } else {
            m_ParsedPath = new ParsedPath(m_DocumentLibrary);
        }

        m_AncestorFolderPathItems = new ArrayList<FolderItem>();
        m_TreeFolderPathItems = new ArrayList<FolderItem>();

        FolderItem newItem = null;


        List<ParsedPath.Breadcrumb> bCrumbs = m_ParsedPath.getBreadcrumbs();
        s_Logger.log(Level.FINEST, "bCrumbs # of items = " + bCrumbs.size());
        for (ParsedPath.Breadcrumb crumb : bCrumbs) {
            s_Logger.log(Level.FINEST, "Adding crumb item = " + crumb.getItemName());
            // If we are at the last item in the breadcrumb we create a new item
            // representative of what is going to be in the tree panel
            if (crumb.isLastItem()) {
                // The last breadcrumb is the tree root and gets the root key. All earlier
                // breadcrumbs lie above the tree and get no key, which marks them unresolved. For
                // example, a root at Lib/A/B gives ancestor items Lib and A, and tree item B.
                s_Logger.log(Level.FINEST, "...crumb isLastItem = " + crumb.isLastItem());
                newItem = new FolderItem(crumb.getItemName(), new ArrayList<String>(rowKey), crumb);
                m_TreeFolderPathItems.add(newItem);
            } else {
                newItem = new FolderItem(crumb.getItemName(), null, crumb);
                m_AncestorFolderPathItems.add(newItem);
            }
        }

        // Selection and layout are reset to the new root, which can fire the client event.
        setSelectedFolderGUID(m_DocumentLibraryGUID);
        setSelectedFolder(m_DocumentLibrary);

        m_FolderLayoutType = FolderLayoutType.BROWSE;
    }

    /**
     * The FolderItem class represents a folder in the path breadcrumb.
     */
    public static class FolderItem implements Serializable {
        private String m_Name;
        private ArrayList<String> m_RowKey;
        /**
         * True exactly when a row key was given to the constructor; setItemResolved can change it
         * later.
         */
        private boolean m_ItemResolved;
        private ParsedPath.Breadcrumb m_Breadcrumb;
        private boolean m_DisplayLink;

        /**
         * Creates a folder item.
         */
        public FolderItem(String name, ArrayList<String> rowKey, ParsedPath.Breadcrumb brc) {
            m_Name = name;
            m_RowKey = rowKey;
            m_Breadcrumb = brc;
            m_ItemResolved = (rowKey != null) ? true : false;
        }

        /**
         * Gets the folder name.
         *
         * @return The folder name.
         */
        public String getName() {
            return m_Name;
        }

        /**
         * Gets the row key of the folder.
         *
         * @return The row key.
         */
        public List<String> getRowKey() {
            return m_RowKey;
        }

        /**
         * Set the boolean to indicate if the folder item has
         * been found in WCC.
         */
        public void setItemResolved(boolean value) {
            m_ItemResolved = value;
        }

        public boolean isItemResolved() {
            return m_ItemResolved;
        }

        public ParsedPath.Breadcrumb getBreadcrumb() {
            return m_Breadcrumb;
        }

        public boolean isDisplayLink() {
            // Recomputed on every call. It is true unless navigation is restricted and the
            // breadcrumb path does not start with the start folder's path. For example, with start
            // folder /A/B, /A/B/C is a link and /A is plain text.
            m_DisplayLink = true;
            boolean restrictNavOn=TaskFlowBean.isRestrictNavigationOn();
            s_Logger.log(Level.FINEST, "restrictNavOn = " + restrictNavOn);
            // When navigation is restricted, only breadcrumbs at or below the
            // start folder are displayed as links.
            if(restrictNavOn){
            String brcPath= getBreadcrumb().getItemPath();
            s_Logger.log(Level.FINEST, "brcPath = " + brcPath);
            s_Logger.log(Level.FINEST, "startFolderPath = " + TaskFlowBean.getStartFolder().getPath());
            if(!brcPath.startsWith(TaskFlowBean.getStartFolder().getPath())){
               m_DisplayLink=false;
            }
            }

        
            return m_DisplayLink;
        }
    }
}
