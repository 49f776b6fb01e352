/*
 * Backs the folder listing screens as a view-scoped JSF bean. It holds one row per folder returned
 * by the shared folder query, tracks which rows are checked, and drives the popups and actions for
 * rename, delete, copy, move, shortcut, favorite, follow and cloud sharing. The QueryPager runs
 * the FolderQuery taken from the search bar, and when a run finishes QueryExecutedListener
 * rebuilds the FolderItem rows and re-renders the pglMV container. Popup fetch listeners turn the
 * clicked folder's GUID into m_SelectedFolder before the matching action listener runs, and most
 * actions use checked rows first and fall back to that folder. FolderItem reaches back into the
 * current bean through EL, so it only works while a FoldersBean is resolvable.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.share.ADFContext;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.CapabilitiesManager.Capability;
import oracle.wcc.adf.model.FavoriteManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.FolderManager.CopyNameConflictResolution;
import oracle.wcc.adf.model.FolderQuery;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.MainBean.PageType;
import oracle.wcc.adf.vc.PersonalizationBean.ViewType;
import oracle.wcc.adf.vc.help.WccHelpDefinition.HelpContext;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.resource.FavoritesBundle;
import oracle.wcc.adf.vc.resource.FoldersBundle;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * Resolved in pages and in getCurrentInstance as #{wccFoldersBean}. View scope keeps the rows,
 * selection and popup state across postbacks of the same view.
 */
@ManagedBean(name = "wccFoldersBean")
@ViewScoped
public class FoldersBean implements Serializable
{
    /**
     * Values of the selection attribute read by selectionListener. The attribute string must match
     * a constant name exactly, because an unknown value makes valueOf throw.
     */
    public enum SelectionType
    {
        ALL,
        NONE
    }

    /**
     * Shared logger for the FINE and FINEST traces of construction and popup GUID handling.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Current layout (list, thumbnail or tabular). It is seeded from personalization at
     * construction and written back to personalization whenever the user picks a different one.
     */
    private ViewType m_SelectedView;
    
    /**
     * Pages and runs the folder query. Its listener is what keeps m_FolderItems in step with each
     * execution.
     */
    private QueryPager m_QueryPager;
    /**
     * GUID passed by the last popup fetch. It may be null or empty when the popup source carried
     * none.
     */
    private String m_SelectedFolderGUID;
    /**
     * Writable copy of the row folder whose GUID matched m_SelectedFolderGUID, or null after an
     * empty GUID.
     */
    private Folder m_SelectedFolder;
    /**
     * One row per folder from the last query run. The list is cleared and refilled in place and
     * never replaced, so the list returned by getFolderItems stays the same object.
     */
    private ArrayList<FolderItem> m_FolderItems;
    /**
     * Mirror of the select-all checkbox. selectAll and selectNone set it, and rebuilding the rows
     * clears it; it is never recomputed from the individual rows.
     */
    private boolean m_SelectAll;
    private String m_FolderRenameToName;
    private String m_ShortcutName;
    /**
     * Picker for the shortcut target. A new instance is built on each shortcut popup fetch, and
     * the shortcut close action resets it.
     */
    private FolderPickerBean m_FldShortcutLovBean;
    /**
     * Picker for move destinations. It is replaced only when the copy/move popup is fetched in
     * move mode.
     */
    private FolderPickerBean m_FldMoveLovBean;
    /**
     * Picker for copy destinations. It is replaced only when the copy/move popup is fetched in
     * copy mode, and it is cancelled on popup cancel.
     */
    private FolderPickerBean m_FldCopyLovBean;
    /**
     * True while the copy/move popup is in copy mode. It decides which picker, which error
     * component, which help topic and which messages are used.
     */
    private boolean m_CopyMode;
    /**
     * Help topic shown by the copy/move dialog. It switches between the destination page and the
     * options page.
     */
    private HelpContext m_CopyDialogHelpContext;

    // menu capabilities and the set of capabilities to inquire
    private HashMap<String, Boolean> m_Capabilities;
    /**
     * Fixed at construction and passed unchanged to CapabilitiesManager on every capability
     * lookup.
     */
    private HashSet<Capability> m_CapabilitiesToInquire;
    
    // message when deleting folders
    private String m_DeleteFoldersInfoMessage;
    /**
     * Both delete texts are computed by deleteFolderPopupFetchListener before the delete dialog
     * displays them.
     */
    private String m_DeleteFoldersConfirmMessage;
    
    // conflict resolution when copying folders
    private String m_ConflictResolutionDescription;
    /**
     * Policy for name clashes when copying. It is defaulted from configuration on each copy popup
     * fetch, can be changed by the user, and is overridden for a single operation when the target
     * is a cloud folder.
     */
    private CopyNameConflictResolution m_ConflictResolutionMethod;
    /**
     * False shows the destination page and true shows the conflict options page;
     * handleNextPrevButtons flips it and the copy fetch resets it to false.
     */
    private boolean m_ShowConflictResolution; // flag for copy page 1 or 2
    
    // broken cloud folder trigger
    private ArrayList<FolderItem> m_SelectedBrokenCloudFolders;
    /**
     * Set by setCtxBrokenCloudFolder only when creating the app link for the context-menu folder
     * fails with a user error.
     */
    private boolean m_CtxBrokenCloudFolder;

    /**
     * Reads PersonalizationBean and SearchBean at creation, so both must be resolvable when the
     * view first creates this bean.
     */
    public FoldersBean()
    {
        s_Logger.log(Level.FINE, "constructor");
        
        final PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
        m_SelectedView = pb.getFoldersContextViewType();

        final FolderQuery folderQuery =
            SearchBean.getCurrentInstance().getSearchBarBean().getFolderQuery();
        // The pager gets the search bar's own FolderQuery, so getFolderQuery returns the same
        // query that the search bar edits.
        m_QueryPager = new QueryPager();
        m_QueryPager.setItemsPerPageChoices(PersonalizationBean.ITEMS_PER_PAGE_CHOICES);
        m_QueryPager.setQuery(folderQuery);
        // Without this listener the rows would never be rebuilt after the pager runs a query.
        m_QueryPager.setQueryExecutedListener(new QueryExecutedListener());
        
        m_FolderItems = new ArrayList<FolderItem>();
        
        // init the broken Cloud folders cache
        m_SelectedBrokenCloudFolders = new ArrayList<FolderItem>();
        
        // init the menu capabilities
        m_CapabilitiesToInquire = new HashSet<Capability>();
        // Only DCS-enabled setups ask for the create and remove share capabilities. Every other
        // setup asks for the base seven, so the share entries are absent from the capability map.
        if ( ElFunctions.isDcsIntegrationEnabled() )
        {
            Collections.addAll(m_CapabilitiesToInquire,
                               new Capability[] {Capability.UPDATE_METADATA, Capability.MOVE, Capability.COPY, Capability.DELETE, 
                                                 Capability.FOLLOW, Capability.UNFOLLOW, Capability.PROPAGATE_METADATA,
                                                 Capability.CREATE_DOCS_SHARE, Capability.REMOVE_DOCS_SHARE});
        }
        else
        {
            Collections.addAll(m_CapabilitiesToInquire,
                               new Capability[] {Capability.UPDATE_METADATA, Capability.MOVE, Capability.COPY, Capability.DELETE, 
                                                 Capability.FOLLOW, Capability.UNFOLLOW, Capability.PROPAGATE_METADATA});
        }
        
        // Invoke reset state
        resetSingleSelectState();
    }
    
    /**
     * Looks up the view-scoped instance through EL. A missing bean raises NullPointerException
     * with a message instead of returning null, so callers need no null check.
     */
    public static FoldersBean getCurrentInstance()
    {
        FoldersBean foldersBean =
            (FoldersBean)JsfUtils.resolveExpression("#{wccFoldersBean}");
        if (foldersBean == null)
        {
            throw new NullPointerException("Could not find a FoldersBean");
        }
        return foldersBean;
    }

    public void setSelectedView(final ViewType selectedView)
    {
        m_SelectedView = selectedView;
    }

    /**
     * Only a real change is stored, so re-pinning the current view causes no personalization
     * write.
     */
    public void setViewFromPin(final ViewType viewFromPin)
    {
        if (getSelectedView() != viewFromPin)
        {
            setSelectedView(viewFromPin);
            final PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
            pb.setFoldersContextViewType(viewFromPin);
        }
    }
    
    public ViewType getSelectedView()
    {
        return m_SelectedView;
    }
    
    public void setFolderRenameToName(String folderRenameToName)
    {
        this.m_FolderRenameToName = folderRenameToName;
    }

    public String getFolderRenameToName()
    {
        return m_FolderRenameToName;
    }

    /**
     * The cast holds because the constructor gave the pager a FolderQuery, and nothing in this
     * bean sets a different query.
     */
    public FolderQuery getFolderQuery()
    {
        return (FolderQuery)m_QueryPager.getQuery();
    }

    public QueryPager getQueryPager()
    {
        return m_QueryPager;
    }    
    
    /**
     * Returns the live list and not a copy. Callers see later rebuilds and selection changes.
     */
    public List<FolderItem> getFolderItems()
    {
        return m_FolderItems;
    }
    
    /**
     * Sets the guid of the folder selected in the popups
     *
     * @param fFolderGUID id of the selected folder
     *
     * @see #getSelectedFolderGUID
     * @see #getSelectedFolder
     */
    public void setSelectedFolderGUID(final String fFolderGUID)
    {
        s_Logger.log(Level.FINEST, "fFolderGUID = " + fFolderGUID);
        s_Logger.log(Level.FINEST, "m_SelectedFolderGUID = " + m_SelectedFolderGUID);
        m_SelectedFolderGUID = fFolderGUID;

        // An empty or null GUID clears the folder. A GUID with no matching row updates
        // m_SelectedFolderGUID but leaves m_SelectedFolder holding its previous value.
        if (fFolderGUID == null || fFolderGUID.equals(""))
        {
            m_SelectedFolder = null;
        }
        else
        {
            final List<FolderItem> folderItems = getFolderItems();
            if(folderItems != null)
            {
                // Rows are scanned in order, and the first row whose folder GUID equals the
                // argument wins.
                for (final FolderItem fi : folderItems)
                {
                    if (fi.getFolder().getFFolderGUID().equals(fFolderGUID))
                    {
                        s_Logger.log(Level.FINEST, "Found the selected folder = " +
                                                   fFolderGUID);
                        // A copy is kept instead of the row's folder. renameFolder re-copies from
                        // the row after a failed rename, which puts this copy back in step with
                        // the row.
                        m_SelectedFolder =
                                (Folder)fi.getFolder().createWritableCopy();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Gets the guid of the folder selected in the popups
     *
     * @return guid or <code>null</code> if a folder hasn't been selected
     *
     * @see #getSelectedFolder
     * @see #setSelectedFolderGUID
     */
    public String getSelectedFolderGUID()
    {
        return m_SelectedFolderGUID;
    }

    /**
     * Gets the folder selected in the popups
     *
     * @return selected folder or <code>null</code> if a folder hasn't been
     *         selected
     *
     * @see #setSelectedFolderGUID
     * @see #getSelectedFolderGUID
     */
    public Folder getSelectedFolder()
    {
        return m_SelectedFolder;
    }
    
    /**
     * Stops at the first checked row. An empty row list gives false.
     */
    public boolean isSelected()
    {
        boolean selected = false;
        for (final FolderItem fi : m_FolderItems)
        {
            if (fi.isSelected())
            {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Tri-state scan: null means no checked row seen yet, TRUE means exactly one, and FALSE means
     * a second was found. Rows [off, on, off] give TRUE; rows [on, off, on] turn it to FALSE at
     * the third row and stop.
     */
    public boolean isSingleSelected()
    {
        Boolean singleSelected = null;
        for (final FolderItem fi : m_FolderItems)
        {
            if (!fi.isSelected())
                continue;
            if (singleSelected != null)
            {
                singleSelected = Boolean.FALSE;
                break;
            }
            singleSelected = Boolean.TRUE;
        }
        return singleSelected != null && singleSelected.booleanValue();
    }
    
    /**
     * Counts checked rows but stops at two, because only "two or more" matters. Rows [on, on, on]
     * return true after the second row without looking at the third.
     */
    public boolean isMultipleSelected()
    {
        int count = 0;
        for (final FolderItem fi : m_FolderItems)
        {
            if (fi.isSelected())
            {
                ++count;
                if (count == 2)
                {
                    break;
                }
            }
        }
        return count >= 2;
    }
    
    /**
     * Convenience method that returns the selected item.  WARNING:
     * If more than one item is selected, this method will return the
     * first selected item found.
     * 
     * @return the selected item, if any, <code>null</code> otherwise.
     */
    public Folder getSelectedItem()
    {
        // Returns the row's own folder, unlike getSelectedFolder, which holds a writable copy.
        // Actions below prefer this over the popup folder whenever any row is checked.
        Folder folder = null;
        for (final FolderItem fi : m_FolderItems)
        {
            if (fi.isSelected())
            {
                folder = fi.getFolder();
                break;
            }
        }
        return folder;
    }

    /**
     * Builds a new list on each call, in row order. It is empty, never null, when nothing is
     * checked.
     */
    public ArrayList<Folder> getSelectedItems()
    {
        ArrayList<Folder> folders = new ArrayList<Folder>();        
        for (final FolderItem fi : m_FolderItems)
        {
            if (fi.isSelected())
            {
                folders.add(fi.getFolder());
            }
        }
        return folders;
    }

    /**
     * Rebuilds the whole selected list only to count it, so each call scans every row.
     */
    public int getSelectedItemsCount()
    {
        return getSelectedItems().size();
    }
    
    public void setSelectAll(boolean selectAll)
    {
        this.m_SelectAll = selectAll;
    }

    public boolean isSelectAll()
    {
        return m_SelectAll;
    }
    
    public void setShortcutName(String name) 
    {
        this.m_ShortcutName = name;
    }
    
    public String getShortcutName() 
    {
        return m_ShortcutName;
    }
    
    public void setFldShortcutLovBean(FolderPickerBean shortcutLovBean) 
    {
        this.m_FldShortcutLovBean = shortcutLovBean;
    }

    public FolderPickerBean getFldShortcutLovBean()
    {
        return m_FldShortcutLovBean;
    }

    public void setFldMoveLovBean(FolderPickerBean moveLovBean)
    {
        this.m_FldMoveLovBean = moveLovBean;
    }

    public FolderPickerBean getFldMoveLovBean()
    {
        return m_FldMoveLovBean;
    }

    public void setFldCopyLovBean(FolderPickerBean copyLovBean)
    {
        this.m_FldCopyLovBean = copyLovBean;
    }

    public FolderPickerBean getFldCopyLovBean()
    {
        return m_FldCopyLovBean;
    }
    
    public void setCopyMode(boolean copyMode)
    {
        this.m_CopyMode = copyMode;
    }

    /**
     * Named with get rather than is. EL still resolves it as the copyMode property.
     */
    public boolean getCopyMode()
    {
        return m_CopyMode;
    }

    public HelpContext getCopyDialogHelpContext()
    {
        return m_CopyDialogHelpContext;
    }

    /**
     * Null until a context menu opens or a selection computes toolbar capabilities. Each of those
     * paths replaces the whole map.
     */
    public Map<String, Boolean> getMenuCapabilities()
    {
        return m_Capabilities;
    }
    
    public String getDeleteFoldersInfoMessage()
    {
        return m_DeleteFoldersInfoMessage;
    }

    public String getDeleteFoldersConfirmMessage()
    {
        return m_DeleteFoldersConfirmMessage;
    }

    public String getConflictResolutionDescription()
    {
        return m_ConflictResolutionDescription;
    }
    
    public void setConflictResolutionMethod(CopyNameConflictResolution method)
    {
        m_ConflictResolutionMethod = method;
    }
    
    public CopyNameConflictResolution getConflictResolutionMethod()
    {
        return m_ConflictResolutionMethod;
    }
    
    public boolean getShowConflictResolution()
    {
        return m_ShowConflictResolution;
    }
    
    /**
     * Reads the current row through the folderItem EL variable, so it only works while a row
     * iterator with that variable is rendering. Types are tested in fixed order: query, retention,
     * cloud, then plain. A folder that reports two types gets the icons of the first test it
     * passes. The map always has exactly the src_sm, src_lg and alt keys, and alt is a localized
     * text with the folder name.
     */
    public Map<String, String> getFolderTypeIcon()
    {
        final Map<String, String> properties = new HashMap<String, String>(2);
        final Folder folder =
            (Folder)JsfUtils.resolveExpression("#{folderItem.folder}");
        final String folderName = folder.getFFolderName();
        if (folder.isQueryFolder())
        {
            properties.put("src_sm", "queryfolder.png");
            properties.put("src_lg", "queryfolder_lg.png");
            properties.put("alt",
                           LocalizationUtils.formatMessage(LibrariesBundle.class, 
                                                           "QUERY_FOLDER_ALT", 
                                                           new Object[] {folderName}));
        }
        else if (folder.isRetentionFolder())
        {
            properties.put("src_sm", "retnfolder.png");
            properties.put("src_lg", "retnfolder_lg.png");
            properties.put("alt",
                           LocalizationUtils.formatMessage(LibrariesBundle.class, 
                                                           "RETENTION_FOLDER_ALT", 
                                                           new Object[] {folderName}));
        }
        else if (folder.isCloudFolder())
        {
            properties.put("src_sm", "cloudfolder.png");
            properties.put("src_lg", "cloudfolder_lg.png");
            properties.put("alt",
                           LocalizationUtils.formatMessage(LibrariesBundle.class, 
                                                           "CLOUD_FOLDER_ALT", 
                                                           new Object[] {folderName}));
        }
        else
        {
            properties.put("src_sm", "folder.png");
            properties.put("src_lg", "folder_lg.png");
            properties.put("alt",
                           LocalizationUtils.formatMessage(LibrariesBundle.class, 
                                                           "FOLDER_ALT", 
                                                           new Object[] {folderName}));
        }
        return properties;
    }
    
    /**
     * A getter used for its side effect. Each time the page evaluates it, it queues a JavaScript
     * call that re-runs client behavior setup for the list view, passing the instance key and the
     * row CSS component's client id. The return value is always null.
     */
    public String getListViewRefresher()
    {
        final MainBean mb = MainBean.getCurrentInstance();
        final InstanceBean ib = InstanceBean.getCurrentInstance();
        String wccListViewRowCssId = mb.getWccListViewRowCss().getClientId();
        JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod(" +
                                    "'" + ib.getInstanceKey() + "', " +
                                    "'revisionResults.initClientBehaviorHandling', " +
                                    "'folders', 'list', " +
                                    "'" + wccListViewRowCssId + "');");
        return null;
    }
    
    /**
     * Same as the list refresher but for thumbnail view. It passes the thumbnail border
     * component's client id instead of the row one.
     */
    public String getThumbnailViewRefresher()
    {
        final MainBean mb = MainBean.getCurrentInstance();
        final InstanceBean ib = InstanceBean.getCurrentInstance();
        String wccThumbnailViewBorderCssId = mb.getWccThumbnailViewBorderCss().getClientId();
        JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod(" +
                                    "'" + ib.getInstanceKey() + "', " +
                                    "'revisionResults.initClientBehaviorHandling', " +
                                    "'folders', 'thumbnail', " +
                                    "'" + wccThumbnailViewBorderCssId + "');");
        return null;
    }
    
    /**
     * Tabular view passes only the instance key and view names, with no component client id.
     */
    public String getTabularViewRefresher()
    {
        final InstanceBean ib = InstanceBean.getCurrentInstance();
        JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod(" +
                                    "'" + ib.getInstanceKey() + "', " +
                                    "'revisionResults.initClientBehaviorHandling', " +
                                    "'folders', 'tabular');");
        return null;
    }
    
    public ArrayList<FolderItem> getSelectedBrokenCloudFolders()
    {
        return m_SelectedBrokenCloudFolders;
    }
    
    /**
     * The flag is reset on every call, so a folder that is not a cloud folder, or an anonymous
     * user, always leaves it false. For an authenticated user and a cloud folder, creating the app
     * link is tried. A failure that maps to a user error shows that error and sets the flag. Other
     * failures are dropped without setting it.
     */
    public void setCtxBrokenCloudFolder(Folder fld)
    {
        this.m_CtxBrokenCloudFolder = false;
        
        // only run on Cloud folder if authenticated
        if (fld.isCloudFolder() && ADFContext.getCurrent().getSecurityContext().isAuthenticated())
        {
            try
            {
                FolderManager.getInstance().createAppLink(fld);
            }
            catch (Exception exp)
            {
                final WccException userError = WccExceptionHandler.getUserError(exp);
                if (userError != null)
                {
                    final String message = userError.getErrorMessage();
                    MessageUtils.addWccErrorMessage(message, userError);
                    m_CtxBrokenCloudFolder = true;
                }
            }
        }        
    }
    
    public boolean isCtxBrokenCloudFolder()
    {
        return m_CtxBrokenCloudFolder;
    }
    
    /**
     * If folders are selected (from tabular, list or thumbnail view), then calling this
     * will select or unselect them all.  Which is invoked is determined by the attribute
     * <code>selection</code> in the click-able.    
     */
    public void selectionListener(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            final UIComponent component = actionEvent.getComponent();
            final String selection = (String)component.getAttributes().get("selection");
            // A component without the selection attribute is ignored. An unknown value makes
            // valueOf throw, and the catch below passes that to WccExceptionHandler.
            if (selection == null)
                return;
            final SelectionType selectionType = SelectionType.valueOf(selection);
            switch (selectionType)
            {
                case ALL:
                    selectAll();
                    break;
                case NONE:
                    selectNone();
                    break;
                default:
                    break;
            }
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Changes the view to the one indicated.
     * 
     * @param actionEvent
     */
    public void selectView(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            final UIComponent component = actionEvent.getComponent();
            final String view = (String)component.getAttributes().get("view");
            // A missing view attribute does nothing. An unknown name throws from valueOf into the
            // catch.
            if (view == null)
                return;
            final ViewType newView = ViewType.valueOf(view);
            // Clicking the view that is already active changes nothing and writes nothing to
            // personalization.
            if (newView != getSelectedView())
            {
                setSelectedView(newView);
                // Reset previously selected row index 
                if ( TaskFlowBean.isBoundedTaskFlow() &&
                     !TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode()) &&
                     TaskFlowBean.isDisableMultiSelect() )
                {
                    // In a bounded task flow whose override mode is not Off and whose multi-select
                    // is disabled, switching layout clears all checks and the client-side
                    // remembered single-selected row. The new layout then starts with no
                    // selection.
                    selectNone();
                    resetSingleSelectState();
                }

                final PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
                pb.setFoldersContextViewType(newView);
            }
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Handles the popup fetch event for various popup operations. These operations could be
     * Rename/Share/Favorite/Etc...
     *
     * @param popupFetchEvent
     */
    public void popupFetchListener(final PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();

        // The component that launches the popup carries the folder GUID as its folderGUID
        // attribute. The other popup fetch listeners call this method first, so that
        // m_SelectedFolder is set before they read it.
        final String guid =
            (String)JsfUtils.resolveExpression("#{source.attributes.folderGUID}");
        s_Logger.log(Level.FINEST, "popup guid = " + guid);
        setSelectedFolderGUID(guid);
    }
    
    /**
     * Makes a call to the base popup listener, then sets the FolderRename field to the current name for the rename folder popup. 
     *
     * @param popupFetchEvent
     */
    public void renameFldPopupFetchListener(final PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();

        popupFetchListener(popupFetchEvent);
        // A checked row takes priority over the clicked folder. The prefilled name is therefore
        // the first checked row's name whenever any row is checked.
        Folder fld = getSelectedItem() == null ? getSelectedFolder() : getSelectedItem();
        setFolderRenameToName(fld.getFFolderName());
    }
        
    /**
     * Makes a call to the base popup listener for create shortcut
     * and setup for the selection of target folder for shortcut.
     *
     * @param popupFetchEvent
     */
    public void createShortcutPopupFetchListener(final PopupFetchEvent popupFetchEvent) 
    {
        Profiler.captureEventHandler();

        popupFetchListener(popupFetchEvent);
        
        // default shortcut name
        String fmtMsg =
            LocalizationUtils.formatMessage(LibrariesBundle.class,
                                            "SHORTCUT_FOR_TEXT",
                                            new Object[] {getSelectedFolder().getFFolderName()});
        setShortcutName(fmtMsg);
        
        // init the folder picker for target
        final FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        setFldShortcutLovBean(folderPicker);
    }
    
    public void createShortcutActionListener(final ActionEvent actionEvent) 
    {
        try
        {
            Profiler.captureEventHandler();

            UIComponent component = actionEvent.getComponent();
            
            // get the target location
            Folder destFolder = getFldShortcutLovBean().getSelectedFolder();
            
            // if no target folder is selected
            if (destFolder == null)
            {
                // With no target chosen, the error is attached to the fldShrctErr component found
                // near the button, and the method returns with the popup still open.
                UIComponent invisible = JsfUtils.findComponentViaParent(component, "fldShrctErr");
                String clientId = (invisible == null) ? null :  invisible.getClientId();
       
                JsfUtils.addFacesErrorMessageForComponent(clientId, 
                                                          FoldersBundle.class,
                                                          "SHORTCUT_NO_PATH_SELECTED");
                return;
            }     
            
            // get the shortcut name
            String shortcutName = getShortcutName();

            // close the dialog to move on to creating
            closePopup(actionEvent);

            // call the folder operation helper
            FolderOperationHelper.createShortcut(getSelectedFolder(),   // source
                                                 destFolder,            // target
                                                 shortcutName);
            
            JsfUtils.refreshPopup(actionEvent);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }        
    }
    
    /**
     * Take necessary actions when the context menu for a folder is about to open
     */
    public void popupMenuFetchListener(final PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();

        final String guid =
            (String)JsfUtils.resolveExpression("#{source.attributes.folderGUID}");
            
        // If items are selected and then the context menu is accessed, the current
        // selection is removed and the context menu works on a single folder.
        if (isSingleSelected() || isMultipleSelected()) 
        {   
            selectNone();   // unselect all selected ones
            
            final UIComponent component = popupFetchEvent.getComponent();
            final UIComponent pComponent = JsfUtils.findComponentViaParent(component, "pglMV");
            // pglMV is re-rendered so the cleared checkboxes show.
            AdfFacesContext.getCurrentInstance().addPartialTarget(pComponent);  // partial refresh
        }
        
        s_Logger.log(Level.FINEST, "popup guid = " + guid);
        setSelectedFolderGUID(guid);
        
        // Prefills the rename field from the clicked folder, so a rename started from the menu
        // opens with the current name.
        setFolderRenameToName(getSelectedFolder().getFFolderName());
        
        // Obtain menu items enabled for this context
                
        final List<AbstractItem> folder = new ArrayList<AbstractItem>();
        folder.add(getSelectedFolder());            
        m_Capabilities = getCapabilities(folder);
        
        // Set the broken cloud folders flag for context menu
        setCtxBrokenCloudFolder(getSelectedFolder());
              
    }
    
    public void toggleFavorite(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();
    
            UIComponent component = actionEvent.getComponent();
            FolderItem fi =
                (FolderItem)component.getAttributes().get("currentFolderItem");
            // The assert only runs with assertions enabled. Otherwise a missing attribute fails at
            // getFolder, and the outer catch handles it.
            assert(fi != null);
            
            Folder folder = fi.getFolder();
            // A shortcut is toggled through its target folder, whose favorite state is both read
            // and changed.
            if (folder.isShortcut())
            {
                folder = folder.getTarget();
            }
            
            boolean isFavorite = folder.isFavorite();
            try
            {
                if (isFavorite)
                {
                    FavoriteManager.getInstance().unfavorite(folder);
                }
                else
                {
                    FavoriteManager.getInstance().favorite(folder, null);
                }
            }
            catch (WccException wcc)
            {
                // Errors that map to a user error get a localized message naming the folder,
                // worded for favorite or unfavorite. Other favorite errors are dropped. In both
                // cases the component is still re-rendered below.
                final WccException userError = WccExceptionHandler.getUserError(wcc);
                if (userError != null)
                {
                    final String messageName =
                        isFavorite ? "UNFAVORITE_ERROR" : "FAVORITE_ERROR";
                    String message =
                        LocalizationUtils.formatMessage(FavoritesBundle.class,
                                                        messageName, 
                                                        new Object[] {folder.getFFolderName()});
                    MessageUtils.addWccErrorMessage(message, userError);
                }
            }

            // Re-renders the clicked toggle so it shows the folder's new or unchanged state.
            AdfFacesContext.getCurrentInstance().addPartialTarget(component);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }
    
    /**
     * Makes a call to the base popup listener, then sets the info and confirmation
     * messages of the delete folder popup.
     *
     * @param popupFetchEvent
     */
    public void deleteFolderPopupFetchListener(final PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();

        // Read once so that every message chosen below agrees on whether deleted folders go to
        // trash.
        boolean isTrashEnabled = ElFunctions.isTrashEnabled();
        
        popupFetchListener(popupFetchEvent);
        List<Folder> folders = getSelectedItems();
        // With no checked rows, the clicked folder is added to the fresh list from
        // getSelectedItems, so the single-folder rules below apply to it.
        if ( folders == null || folders.size() == 0 )
            folders.add(getSelectedFolder());
        else 
        {                
            // Two or more checked rows choose messages by kind. Two plain folders get the folder
            // messages, two query folders get the QFL ones, and one of each gets the mixed
            // folder/QFL pair. Trash-enabled setups get the TRASH confirm variant in every case.
            if ( folders.size() != 1 )
            {
                // pick the messages by whether the folders are all
                // folders, all query folders or a mix of both
                
                boolean allFolders = true;
                boolean allQFolders = true;
                // The loop stops as soon as both flags are false, because a mix has been found and
                // further rows cannot change the result.
                for ( Folder folder : folders )
                {
                    if ( folder.isQueryFolder() )
                        allFolders = false;
                    else 
                        allQFolders = false;
                    if (!allFolders && !allQFolders)
                        break;
                }
                
                // With at least two folders, allFolders being true means no query folder was seen.
                // allQFolders is then already false, so this branch means only plain folders.
                if ( allFolders && !allQFolders )
                {
                    m_DeleteFoldersInfoMessage =
                        LocalizationUtils.formatMessage(FoldersBundle.class,
                                                        "DELETE_FOLDER_INFO_MESSAGE", new Object[] {});
                    if ( isTrashEnabled )
                    {
                        m_DeleteFoldersConfirmMessage =
                            LocalizationUtils.formatMessage(FoldersBundle.class,
                                                            "DELETE_TRASH_MULTI_FOLDER_CONFIRM_MESSAGE", new Object[] {});
                    }
                    else
                    {
                        m_DeleteFoldersConfirmMessage =
                            LocalizationUtils.formatMessage(FoldersBundle.class,
                                                            "DELETE_MULTI_FOLDER_CONFIRM_MESSAGE", new Object[] {});
                    }
                } 
                else if ( !allFolders && allQFolders )
                {
                    m_DeleteFoldersInfoMessage =
                        LocalizationUtils.formatMessage(FoldersBundle.class,
                                                        "DELETE_QFL_INFO_MESSAGE", new Object[] {});
                    if ( isTrashEnabled )
                    {
                        m_DeleteFoldersConfirmMessage =
                            LocalizationUtils.formatMessage(FoldersBundle.class,
                                                            "DELETE_TRASH_MULTI_QFL_CONFIRM_MESSAGE", new Object[] {});
                    }
                    else
                    {
                        m_DeleteFoldersConfirmMessage =
                            LocalizationUtils.formatMessage(FoldersBundle.class,
                                                            "DELETE_MULTI_QFL_CONFIRM_MESSAGE", new Object[] {});
                    }
                }
                else
                {
                    m_DeleteFoldersInfoMessage =
                        LocalizationUtils.formatMessage(FoldersBundle.class,
                                                        "DELETE_FOLDER_QFL_INFO_MESSAGE", new Object[] {});
                    if ( isTrashEnabled )
                    {
                        m_DeleteFoldersConfirmMessage =
                            LocalizationUtils.formatMessage(FoldersBundle.class,
                                                            "DELETE_TRASH_FOLDER_QFL_CONFIRM_MESSAGE", new Object[] {});
                    } 
                    else
                    {
                        m_DeleteFoldersConfirmMessage =
                            LocalizationUtils.formatMessage(FoldersBundle.class,
                                                            "DELETE_FOLDER_QFL_CONFIRM_MESSAGE", new Object[] {});
                    }
                }
                // Multi-selection returns here, so the branches below only run for exactly one
                // folder.
                return;
            }   
        }
        // A single folder is tested as query, then cloud, then plain. For a cloud folder the trash
        // setting changes both the info text and the confirm text; for the other kinds it changes
        // only the confirm text.
        if ( folders.get(0).isQueryFolder() )
        {
            m_DeleteFoldersInfoMessage =
                LocalizationUtils.formatMessage(FoldersBundle.class,
                                                "DELETE_QFL_INFO_MESSAGE", new Object[] {});
            if ( isTrashEnabled )
            {
                m_DeleteFoldersConfirmMessage =
                    LocalizationUtils.formatMessage(FoldersBundle.class,
                                                    "DELETE_TRASH_QFL_CONFIRM_MESSAGE", new Object[] {});
            }
            else
                m_DeleteFoldersConfirmMessage =
                    LocalizationUtils.formatMessage(FoldersBundle.class,
                                                    "DELETE_QFL_CONFIRM_MESSAGE", new Object[] {});
        }
        else if ( folders.get(0).isCloudFolder() )
        {
            m_DeleteFoldersInfoMessage =
                LocalizationUtils.formatMessage(FoldersBundle.class,
                                                isTrashEnabled ? "DELETE_TRASH_DCS_INFO_MESSAGE" :"DELETE_DCS_INFO_MESSAGE", new Object[] {});
            if ( isTrashEnabled )
            {
                m_DeleteFoldersConfirmMessage =
                    LocalizationUtils.formatMessage(FoldersBundle.class,
                                                    "DELETE_TRASH_DCS_CONFIRM_MESSAGE", new Object[] {});
            }
            else
            {
                m_DeleteFoldersConfirmMessage =
                    LocalizationUtils.formatMessage(FoldersBundle.class,
                                                    "DELETE_DCS_CONFIRM_MESSAGE", new Object[] {});
            }
            
        }
        else 
        {
            m_DeleteFoldersInfoMessage =
                LocalizationUtils.formatMessage(FoldersBundle.class,
                                                "DELETE_FOLDER_INFO_MESSAGE", new Object[] {});
            if ( isTrashEnabled )
            {
                m_DeleteFoldersConfirmMessage =
                    LocalizationUtils.formatMessage(FoldersBundle.class,
                                                    "DELETE_TRASH_FOLDER_CONFIRM_MESSAGE", new Object[] {});
            }
            else
            {
                m_DeleteFoldersConfirmMessage =
                    LocalizationUtils.formatMessage(FoldersBundle.class,
                                                    "DELETE_FOLDER_CONFIRM_MESSAGE", new Object[] {});
            }
        }
    }
    
    public void deleteFolders(final DialogEvent dialogEvent)
    {
        UIComponent component = dialogEvent.getComponent();

        DialogEvent.Outcome outcome = dialogEvent.getOutcome();
        // Only the yes outcome acts. Any other outcome leaves folders and page unchanged.
        if ( DialogEvent.Outcome.yes.equals(outcome) )
        {
            List<Folder> selectedFolders = getSelectedItems(); // multiple selections
            // The same fallback as the delete fetch: with no checked rows the clicked folder alone
            // is deleted.
            if ( selectedFolders == null || selectedFolders.size() == 0 )
            {                            
                selectedFolders = new ArrayList<Folder>();
                selectedFolders.add(getSelectedFolder());
            }

            FolderOperationHelper.deleteFolders(selectedFolders);
            JsfUtils.refreshPopup(dialogEvent);
            
            // Refresh main page
            MainBean mainBean = MainBean.getCurrentInstance();
            // The main query is marked to rerun and the page refreshed, so deleted rows disappear.
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
    }
       
    public void navigateToLibrary(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            MainBean mainBean = MainBean.getCurrentInstance();
            SearchBean searchBean = SearchBean.getCurrentInstance();
            UIComponent component = actionEvent.getComponent();
            Folder folder =
                (Folder)component.getAttributes().get("currentFolder");
            
            // Reload the folder by its instance name and GUID
            String wccInstanceName = folder.getWccInstanceName();
            String fFolderGUID = folder.getFFolderGUID();
            // The folder from the row attribute is fetched again by instance name and GUID, and
            // the fresh object is used from here on.
            folder = FolderManager.getInstance().findByGuid(wccInstanceName, fFolderGUID);

            SearchBarBean searchBarBean = searchBean.getSearchBarBean();
            // The search bar is switched to a document query scoped to this folder before the page
            // type changes to the document list.
            searchBarBean.setQueryType(SearchBarBean.QueryType.DOCUMENT_QUERY);
            searchBarBean.setFolder(folder);
           
            // Switch to the document list page
            mainBean.setPageType(PageType.DOCUMENT_LIST_PAGE);

            // If the folder is a query folder then execute the search and
            // land on the document page with the query results shown.
            if (!folder.isShortcut() && folder.isQueryFolder() &&
                !folder.isInSystemLibrary())
            {
                // Saved searches run only for query folders that are not shortcuts and are not in
                // the system library. The guidance text has a separate key for anonymous users.
                String messageKey = ADFContext.getCurrent().getSecurityContext().isAuthenticated() ?
                                        "GUIDANCE_MESSAGE_SAVED_SEARCH" :
                                        "GUIDANCE_MESSAGE_SAVED_SEARCH_FOR_ANONYMOUS_USER";
                MessageUtils.addWccGuidanceMessage(messageKey, folder.getFFolderName());
                searchBarBean.enterQueryFolder(folder);
            }
            
            DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
            // The document list is told which folder it belongs to before the rerun and refresh
            // below.
            documentsBean.setDocumentLibrary(folder);
            
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    public void renameFolder(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            UIComponent component = actionEvent.getComponent();
            // Renames the writable copy to the name typed in the popup. The helper's boolean
            // reports success.
            boolean successFlag = FolderOperationHelper.renameFolder(getSelectedFolder(), getFolderRenameToName());
            if(!successFlag)
            {
                // On failure the copy is rebuilt from the row with the stored GUID, so the popup
                // state returns to the row's values. The loop has no break, so the last matching
                // row would win; it needs m_SelectedFolderGUID set by a popup fetch.
                for (final FolderItem fi : m_FolderItems)
                {
                    if(m_SelectedFolderGUID.equals(fi.getFolder().getFFolderGUID()))
                    {
                        m_SelectedFolder = (Folder)fi.getFolder().createWritableCopy();
                    }
                }
            }
            // The popup closes and the main page refreshes whether or not the rename succeeded.
            closePopup(actionEvent);
            JsfUtils.refreshPopup(actionEvent);
            // Refresh the main page not only the popup
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Rebuilds rows from the current query results and clears the client single-select state.
     * These are the same steps the query listener runs, without its partial refresh.
     */
    public void updatePageBean()
    {
        updateFolderItems();
        resetSingleSelectState();
    }
    
    /**
     * Marks the main query to rerun and refreshes the main page from the event's component.
     * Follow, unfollow, share and unshare call it after acting.
     */
    public void refreshPage(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            final UIComponent component = actionEvent.getComponent();
            MainBean mainBean = MainBean.getCurrentInstance();
            mainBean.setRerunQuery();
            mainBean.updateMainPage(component);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }    
    
    public void copyOrMoveFolderPopupFetchListener(PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();

        popupFetchListener(popupFetchEvent);

        // The popup source must carry a copyMode attribute. Unboxing a missing value throws here,
        // and this method has no catch.
        boolean copyMode = 
            (Boolean)JsfUtils.resolveExpression("#{source.attributes.copyMode}");

        // cloud targets are allowed only when copying a plain folder
        Folder sourceFolder = getSelectedFolder();
        // A plain folder being copied allows cloud targets. Moving any folder, or copying a
        // shortcut, cloud, query or retention folder, does not allow them.
        boolean cloudFolderAllowed = copyMode && !sourceFolder.isShortcut() && !sourceFolder.isCloudFolder() && 
                                       !sourceFolder.isQueryFolder() && !sourceFolder.isRetentionFolder();
        
        // init the folder picker
        final FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        folderPicker.setCloudFolderAllowed(cloudFolderAllowed);
        // Only the picker for the current mode is replaced. The other mode's picker keeps its last
        // instance.
        if (copyMode)
            setFldCopyLovBean(folderPicker);
        else
            setFldMoveLovBean(folderPicker);
        
        setCopyMode(copyMode);

        if ( getCopyMode() )
        {
            // Set conflict resolution flag            
            boolean resolveDupName = WccContext.getWccConfiguration().isHandleDuplicateFileFolderName();    
            if ( resolveDupName )
                m_ConflictResolutionMethod = FolderManager.CopyNameConflictResolution.ResolveDuplicates;
            else 
                m_ConflictResolutionMethod = FolderManager.CopyNameConflictResolution.FailDuplicates;
            deriveConflictResolutionPrompt(m_ConflictResolutionMethod);
            // Set current page to 1
            m_ShowConflictResolution = false;
        }

        // Moves always show the destination topic. Copies start on the destination page, matching
        // the flag reset just above.
        m_CopyDialogHelpContext =
            getCopyMode() ? HelpContext.WCC_COPY_CHOOSE_DESTINATION : HelpContext.WCC_MOVE_CHOOSE_DESTINATION;
    }
    
    public void copyFolderPopupCanceledListener(PopupCanceledEvent popupCanceledEvent)
    {
        // Lets the copy picker undo its state when the popup is dismissed. Before any copy fetch
        // the picker is null and nothing happens.
        final FolderPickerBean fpBean = getFldCopyLovBean();
        if (fpBean != null)
        {
            fpBean.cancelFolderPicker(popupCanceledEvent);
        }
    }
    
    public void copyOrMoveFolderActionListener(ActionEvent actionEvent) 
    {
        try
        {
            Profiler.captureEventHandler();

            UIComponent component = actionEvent.getComponent();
            
            // Get the destination location from the corresponding picker
            final FolderPickerBean fpBean = 
                getCopyMode() ? getFldCopyLovBean() : getFldMoveLovBean();
            Folder destFolder = null;
            String targetDcsChildFolderGUID = null;
            String targetDcsChildFolderName = null;
            boolean copyToChildDcsFolder = false;
            // Starts from the user's policy. A cloud destination overrides it below, for this
            // operation only.
            CopyNameConflictResolution conflictResolution = getConflictResolutionMethod();
            if ( getCopyMode() )
            {
                // Only check cloud when doing copy.
                destFolder = fpBean.getSelectedFolder();

                // If nothing is selected but the context folder is a cloud folder, the selection
                // is from the DCS picker: the context folder becomes the destination
                if ( destFolder == null && fpBean.getContextFolder().isCloudFolder() )
                {
                    // Nothing was picked inside a cloud context folder, so that folder becomes the
                    // destination and the child DCS folder chosen in the picker is the real
                    // target. A GUID for that child is then required.
                    destFolder = fpBean.getContextFolder();
                    targetDcsChildFolderGUID = fpBean.getSelectedDcsFolderGUID();
                    targetDcsChildFolderName = fpBean.getSelectedDcsFolderName();
                    copyToChildDcsFolder = true;
                }
                // if the target folder is a cloud folder then always resolve duplicates
                if ( destFolder != null && destFolder.isCloudFolder() )
                    conflictResolution = CopyNameConflictResolution.ResolveDuplicates;
            }
            else
                destFolder = fpBean.getSelectedFolder();

            // Check if the destination location is selected
            // For the folder copied to cloud, it may include dcs folder guid which is required
            if (destFolder == null || (copyToChildDcsFolder && targetDcsChildFolderGUID == null) )
            {
                // Validation failure: the error is attached to the mode's error component near the
                // button, and the dialog stays open. For example, a copy into a cloud context
                // folder with no child folder chosen lands here because the child GUID is null.
                String componentId = getCopyMode() ? "fldCopyFolderErr" : "fldCopyMoveFolderErr";
                UIComponent invisible = 
                    JsfUtils.findComponentViaParent(component, componentId);
                String clientId = (invisible == null) ? null :  invisible.getClientId();
                
                String messageName = "";
                if ( getCopyMode() )
                {
                    if ( getSelectedFolder().isQueryFolder() )
                        messageName = "FLD_COPY_NO_DEST_SELECTED";
                    else
                        messageName = "FLD_COPY_NO_DEST_SELECTED";
                }
                else // move
                {
                    // Move messages tell query folders (QFL) apart from plain folders.
                    if ( getSelectedFolder().isQueryFolder() )
                        messageName = "QFL_MOVE_NO_DEST_SELECTED";
                    else
                        messageName = "FLD_MOVE_NO_DEST_SELECTED";
                }
                JsfUtils.addFacesErrorMessageForComponent(clientId, 
                                                          FoldersBundle.class,
                                                          messageName);

                return;
            }            

            // Close the dialog to move on to processing
            closePopup(actionEvent);
            
            // Call FolderOperationHelper
            FolderOperationHelper.copyOrMoveFolder(getSelectedFolder(), // fld to move
                                                   destFolder,          // destination path
                                                   targetDcsChildFolderGUID,
                                                   targetDcsChildFolderName,
                                                   getCopyMode(),
                                                   conflictResolution);

            JsfUtils.refreshPopup(actionEvent);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }        
    }
    
    public void closePopup(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // Errors while closing are handled here and not passed on, so callers continue after
            // this returns.
            JsfUtils.closePopup(actionEvent);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Closes the popup for the folder copy and resets the folder picker LOV.
     * 
     * @param actionEvent
     */    
    public void closeFldCopyPopup(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // Needs a copy picker from an earlier fetch. A null picker throws into the catch, and
            // the popup then stays open.
            getFldCopyLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Closes the popup for the folder move and resets the folder picker LOV.
     * 
     * @param actionEvent
     */
    public void closeFldMovePopup(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // Needs a move picker from an earlier fetch. A null picker throws into the catch
            // before the close.
            getFldMoveLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }
    
    /**
     * Closes the popup for the shortcut creation and resets the name field and the folder picker LOV.
     * 
     * @param actionEvent
     */
    public void closeFldShortcutPopup(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // reset the input text field
            UIComponent component = actionEvent.getComponent();
            Map<String, Object> attrs = component.getAttributes();
            // The text field id comes from the button's textFieldId attribute and is looked up
            // relative to the button.
            String textFieldId = (String) attrs.get("textFieldId");
            RichInputText textField = (RichInputText) JsfUtils.findComponentViaParent(component, 
                                                                                      textFieldId);
            // Clears the field's local and submitted values, so the next opening shows the model
            // value rather than leftover input.
            textField.resetValue();
                
            // reset the folder picker LOV
            getFldShortcutLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    public void popupPathFetchListener(final PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();

        final String guid =
            (String)JsfUtils.resolveExpression("#{source.attributes.folderGUID}");

        // Populate enough folder information for path pop-up to work
        final Folder folder = new Folder();
        // Only the GUID is set on a new Folder; PathInfoBean receives this object in place of a
        // row folder.
        folder.setFFolderGUID(guid);

        final PathInfoBean pathInfoBean = PathInfoBean.getCurrentInstance();
        try
        {
            pathInfoBean.setAbstractItem(folder);
        }
        catch (final Exception e)
        {
            // When loading the path fails, the popup is cancelled before the error is reported, so
            // it does not open.
            RichPopup popup = (RichPopup)popupFetchEvent.getSource();
            popup.cancel();
            WccExceptionHandler.handleException(e);
        }

        // Global and guidance messages are restored after the fetch, whether or not it failed.
        GlobalMessageBean.getCurrentInstance().restoreMessage();
        GuidanceMessageBean.getCurrentInstance().restoreMessage();
    }

    public void followFolder(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // Acts on the first checked row, or on the clicked folder when none is checked. It
            // then reruns the main query.
            Folder folder = getSelectedItem() == null ? getSelectedFolder() : getSelectedItem();
            FolderOperationHelper.followFolder(folder);

            refreshPage(actionEvent);
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }
    
    public void unfollowFolder(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // Same selection rule as follow: the first checked row, else the clicked folder,
            // followed by a main page rerun.
            Folder folder = getSelectedItem() == null ? getSelectedFolder() : getSelectedItem();
            FolderOperationHelper.unfollowFolder(folder);

            refreshPage(actionEvent);
        }
        catch (final Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }
   
    /**
     * Listen to changes in the Conflicet Resolution choice and update the description
     * appropriately.
     * 
     * @param valueChangeEvent
     */
    public void conflictResolutionChanged(ValueChangeEvent valueChangeEvent)
    {
        try
        {
            // The new value is the enum constant itself. Any value other than the two known
            // policies leaves the previous description in place.
            CopyNameConflictResolution method =
                (CopyNameConflictResolution) valueChangeEvent.getNewValue();
            deriveConflictResolutionPrompt(method);
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }    

    public void handleNextPrevButtons(ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            UIComponent component = actionEvent.getComponent();
            
            // flip the page
            m_ShowConflictResolution = !getShowConflictResolution();
            
            // if next page is to show, validate that the folder lov has a value
            if ( m_ShowConflictResolution )
            {   
                // get the picker that's on effect
                Folder destFolder = null;
                // Reads the picker for the current mode, the same one the action listener will use
                // later.
                if ( getCopyMode() )
                    destFolder = getFldCopyLovBean().getSelectedFolder();
                else
                    destFolder = getFldMoveLovBean().getSelectedFolder();
                
                // if not folder chosen, put up an error message
                if ( destFolder == null )
                {
                    UIComponent invisible = 
                        JsfUtils.findComponentViaParent(component, "fldCopyFolderErr");
                    String clientId = (invisible == null) ? null :  invisible.getClientId();
                    
                    String messageName = "";
                    if ( getCopyMode() )
                    {
                        if ( getSelectedFolder().isQueryFolder() )
                            messageName = "FLD_COPY_NO_DEST_SELECTED";
                        else
                            messageName = "FLD_COPY_NO_DEST_SELECTED";
                    }
                    else // move
                    {
                        if ( getSelectedFolder().isQueryFolder() )
                            messageName = "QFL_MOVE_NO_DEST_SELECTED";
                        else
                            messageName = "FLD_MOVE_NO_DEST_SELECTED";
                    }
                    JsfUtils.addFacesErrorMessageForComponent(clientId, 
                                                              FoldersBundle.class,
                                                              messageName);
                    
                    // flip back selecting value
                    m_ShowConflictResolution = !m_ShowConflictResolution;
                    return;
                }
            }

            // update the help context
            m_CopyDialogHelpContext =
                m_ShowConflictResolution ? HelpContext.WCC_COPY_OPTIONS : HelpContext.WCC_COPY_CHOOSE_DESTINATION;

            // refresh
            UIComponent dialog =
                JsfUtils.findComponentViaParent(component, "popupCopyFolder");
            // popupCopyFolder is re-rendered so the page switch and help change show.
            AdfFacesContext.getCurrentInstance().addPartialTarget(dialog);
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }        
    }  

    /**
     * Refreshes the clicked component so that its value is reloaded.
     * @param clientEvent clientEvent that knows the clicked item.
     */
    public void uncheckCheckbox(ClientEvent clientEvent)
    {
        Profiler.captureEventHandler();
        
        // Reload to get the new checkbox value.
        UIComponent component = clientEvent.getComponent();
        // Only the clicked component is re-rendered; no row state changes here.
        AdfFacesContext.getCurrentInstance().addPartialTarget(component);
    }
    
    public void shareCloudFolder(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // Shares the first checked row, or the clicked folder when none is checked, then
            // reruns the main query.
            Folder folder = getSelectedItem() == null ? getSelectedFolder() : getSelectedItem();
            FolderOperationHelper.shareCloudFolder(folder);
    
            refreshPage(actionEvent);
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    public void unshareCloudFolder(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();

            // Unshares with the same selection rule as share, then reruns the main query.
            Folder folder = getSelectedItem() == null ? getSelectedFolder() : getSelectedItem();
            FolderOperationHelper.unshareCloudFolder(folder);
    
            refreshPage(actionEvent);
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }
    
    /**
     * Clears rows, select-all and the broken cloud cache before rebuilding, so no checks survive a
     * query run. A null result leaves the list empty, and every new row starts unchecked.
     */
    private void updateFolderItems()
    {
        m_FolderItems.clear();
        setSelectAll(false);
        
        // reset the selected Cloud folders cache
        m_SelectedBrokenCloudFolders.clear();

        final FolderQuery folderQuery = getFolderQuery();
        final List<Folder> folders = folderQuery.getFolders();
        
        if(folders != null)
        {
            for (final Folder folder : folders)
            {
                final FolderItem fi = new FolderItem(folder);
                m_FolderItems.add(fi);
            }
        }
    }

    /**
     * Uses setSelectedOnly, which skips the per-row capability and cloud link work. Toolbar
     * capabilities are then computed once for the whole set.
     */
    private void selectAll()
    {
        for (final FolderItem fi : m_FolderItems)
        {
            fi.setSelectedOnly(true);            
        }
        setSelectAll(true);
        setToolbarMenuCapabilities();
        
        // Reset the broken cloud folder flag as selections changed
        m_SelectedBrokenCloudFolders.clear();
    }
    
    /**
     * Clears checks and the broken cache without recomputing capabilities, so the menu map keeps
     * its previous value.
     */
    private void selectNone()
    {
        for (final FolderItem fi : m_FolderItems)
        {
            fi.setSelectedOnly(false);
        }
        setSelectAll(false);
        
        // Reset the broken cloud folder flag as selections changed
        m_SelectedBrokenCloudFolders.clear();
    }
    
    /**
     * Runs only in a bounded task flow whose override mode is not Off and whose multi-select is
     * disabled. It sets the client-side last single-selected row index to -1 and the row to null,
     * so the next click starts with no remembered row.
     */
    private void resetSingleSelectState()
    {
        // Reset previously selected row index 
        if ( TaskFlowBean.isBoundedTaskFlow() &&
             !TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode()) &&
             TaskFlowBean.isDisableMultiSelect() )

            {
                StringBuilder sb = new StringBuilder();
                sb.append("oracle.wcc.adf.revisionResults.lastSingleSelectedRowIndex = -1;");
                sb.append("oracle.wcc.adf.revisionResults.lastSingleSelected = null;");
                JsfUtils.invokeJavaScript(sb.toString());
            }
    }
    
    private HashMap<String, Boolean> getCapabilities(List<AbstractItem> folders)
    {
        // The assert states the precondition that at least one item is passed. The lookup always
        // asks for the fixed set chosen at construction.
        assert (folders != null && folders.size() > 0);
        CapabilitiesManager cm = CapabilitiesManager.getInstance();
        return cm.getCapabilities(folders, m_CapabilitiesToInquire);
    }

    private void setToolbarMenuCapabilities()
    {
        // With no checked rows the map stays empty rather than null, so every capability lookup
        // returns null.
        HashMap<String, Boolean> results = new HashMap<String, Boolean>();
        
        List<Folder> selectedFolders = getSelectedItems();  // get the selected folder set        
        if ( selectedFolders != null && selectedFolders.size() > 0 )
        {
            List<AbstractItem> items = new ArrayList<AbstractItem>();
            items.addAll(selectedFolders);
            
            results = getCapabilities(items);
        }
        m_Capabilities = results;
    }
    
    private void deriveConflictResolutionPrompt(CopyNameConflictResolution method)
    {
        // Only the two known policies set a description. Any other value, including null, keeps
        // the previous text.
        if ( CopyNameConflictResolution.FailDuplicates.equals(method) )
        {
            m_ConflictResolutionDescription =
                LocalizationUtils.formatMessage(FoldersBundle.class,
                                                "CONFLICT_SINGLE_FLD_STOP_OPERATION_DESC", new Object[] {});
        }
        else if ( CopyNameConflictResolution.ResolveDuplicates.equals(method) )
        {
            m_ConflictResolutionDescription =
                LocalizationUtils.formatMessage(FoldersBundle.class,
                                                "CONFLICT_SINGLE_FLD_RENAME_COPY_DESC", new Object[] {});
        }
    }
    
    /**
     * Row wrapper pairing a folder with its checkbox state. setSelected is the UI path with side
     * effects, and setSelectedOnly is the silent path used for bulk changes.
     */
    public static class FolderItem implements Serializable
    {
        public FolderItem(Folder folder)
        {
            m_Folder = folder;
            m_Selected = false;
        }
        
        public void setFolder(Folder folder)
        {
            m_Folder = folder;
        }
        
        public Folder getFolder()
        {
            return m_Folder;
        }
        
        public void setSelected(boolean selected)
        {
            m_Selected = selected;
            // Fetched first because both branches and the broken-folder tracking below need the
            // bean.
            final FoldersBean foldersBean = FoldersBean.getCurrentInstance();
            // Normal mode (not a bounded task flow, or override Off) recomputes toolbar
            // capabilities for the new selection. Otherwise, with multi-select disabled, checking
            // a row clears every other row, giving single selection.
            if (!TaskFlowBean.isBoundedTaskFlow() ||
                TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode()))
            {
                foldersBean.setToolbarMenuCapabilities();
            }
            else if ( selected && TaskFlowBean.isDisableMultiSelect() )
            {
                // When this is a clicked selection , reset rest of the items
                for (final FolderItem fi : foldersBean.getFolderItems())
                {
                    if (fi.isSelected())
                    {
                        fi.m_Selected = false;
                    }
                }
                // The loop above also clears this row, which is why m_Selected is set again after
                // it.
                m_Selected = selected;
            }
            
            // Cloud folders need an app link; a failure is reported and the item
            // is tracked as a broken cloud folder
            if ( getFolder().isCloudFolder() )
            {
                // Checking a cloud folder tries to create its app link. A user-error failure is
                // shown and the row is added to the broken list. Unchecking removes it from that
                // list if present.
                if (selected)
                {
                    try
                    {
                        FolderManager.getInstance().createAppLink(getFolder());
                    }
                    catch (Exception exp)
                    {
                        final WccException userError = WccExceptionHandler.getUserError(exp);
                        if (userError != null)
                        {
                            MessageUtils.addWccErrorMessage(userError);
                            foldersBean.m_SelectedBrokenCloudFolders.add(this);
                        }
                    }
                }
                else if ( foldersBean.m_SelectedBrokenCloudFolders.contains(this) )
                    foldersBean.m_SelectedBrokenCloudFolders.remove(this);
            }
        }
        
        /**
         * Support selection setter with not processing effect whatsoever.
         * 
         * @param selected
         */        
        public void setSelectedOnly(boolean selected)
        {
            // Changes only the flag, with no capability, task-flow or cloud link processing.
            m_Selected = selected;
        }
        
        public boolean isSelected()
        {
            return m_Selected;
        }
        
        private Folder m_Folder;
        private boolean m_Selected;
    }
    
    /**
     * Holds no bean reference and looks up the current FoldersBean on each callback. It rebuilds
     * the rows, clears the client single-select state, then re-renders pglMV found relative to the
     * component that triggered the query.
     */
    private static class QueryExecutedListener implements QueryPager.QueryExecutedListener
    {
        @Override
        public void queryExecuted(final UIComponent component)
        {
            FoldersBean.getCurrentInstance().updateFolderItems();
            
            // Reset the single selection state
            FoldersBean.getCurrentInstance().resetSingleSelectState();
            
            final AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
            final UIComponent uic = JsfUtils.findComponentViaParent(component, "pglMV");
            adfFacesContext.addPartialTarget(uic);
        }
    }
}
