package oracle.wcc.adf.vc.search;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.share.ADFContext;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.output.RichSpacer;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.AbstractQuery;
import oracle.wcc.adf.model.AssetQuery;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.FavoriteQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.FolderQuery;
import oracle.wcc.adf.model.InstantSearchResultQuery;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.LibraryQuery;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Profile;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.Workflow;
import oracle.wcc.adf.model.WorkflowManager;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.model.util.UnmodifiableArrayList;
import oracle.wcc.adf.vc.DocumentsBean;
import oracle.wcc.adf.vc.DynamicFormBean;
import oracle.wcc.adf.vc.ElFunctions;
import oracle.wcc.adf.vc.FolderPickerBean;
import oracle.wcc.adf.vc.MainBean;
import oracle.wcc.adf.vc.PathInfoBean;
import oracle.wcc.adf.vc.PersonalizationBean;
import oracle.wcc.adf.vc.TaskFlowBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.lov.FolderLovBean;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.DynamicFormBundle;
import oracle.wcc.adf.vc.resource.SearchBarBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.ParsedPath;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * SearchBarBean binds the search bar desktop-view component.
 */
public class SearchBarBean implements Serializable {
    /**
     * Static, so the logger is shared by all instances and is not part of the serialized bean
     * state.
     */
    static private final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Capabilities we inquire with the CapabilitiesManager to determine whether the current user may update a saved search (i.e. query folder).
     */
    static private final Set<CapabilitiesManager.Capability> s_UpdateSavedSearchCapabilitiesRequired = Collections.unmodifiableSet(Collections
            .singleton(CapabilitiesManager.Capability.UPDATE_METADATA));

    /** Pointer to this class's controller component. */
    final private Controller m_Controller;

    /** Pointer to this class's dynamic form backing bean. */
    final private DynamicFormBean m_DynamicFormBean;

    /** If true, then everything is read-only. */
    final private boolean m_ReadOnly;

    /** The different query types. */
    public enum QueryType {
        /**
         * setQueryType accepts every value. PACKAGED_SEARCH_QUERY has no query object in this
         * bean, so executeQuery runs nothing for it, getSearchButtonDescription returns an empty
         * string, and its search text is ignored by performSearch.
         */
        DOCUMENT_QUERY, LIBRARY_QUERY, FOLDER_QUERY, FAVORITE_QUERY, ASSET_QUERY, PACKAGED_SEARCH_QUERY
    };

    /** The query type. */
    private QueryType m_QueryType;

    /**
     * Captures the possible styles.
     */
    public enum Style {
        /**
         * Browse mode. Browse style affects a few image icons.
         */
        BROWSE,

        /**
         * Search mode. Search style affects a few image icons.
         */
        SEARCH
    }

    /** The internal page and sort state which is persisted across switches between folders. */
    final private DocumentQuery m_DocumentQuery;

    /** The internal page and sort state for library queries. */
    final private LibraryQuery m_LibraryQuery;

    /** The internal page and sort state for folder queries. */
    final private FolderQuery m_FolderQuery;

    /** The internal page and sort state for favorite queries. */
    final private FavoriteQuery m_FavoriteQuery;

    /** The internal page and sort state for asset queries. */
    final private AssetQuery m_AssetQuery;

    /** The internal page and sort state for instant search queries. */
    final private InstantSearchResultQuery m_InstantSearchResultQuery;

    /** List of Filter entries indicating those filters that are active. */
    private ArrayList<Filter> m_AppliedFilters;

    /** List of FilterGroup entries indicating possible filters. */
    private ArrayList<FilterGroup> m_FilterGroups;

    /** Query folder corresponding to current query. Only non-null if the current query was loaded from a saved search (query folder) and the user may update it. */
    private Folder m_CurrentQueryFolder;

    /** Save Search custom beans. */
    private String m_SaveSearchName;
    /**
     * The name and description are set to empty strings when the save-search popup is fetched and
     * back to null when it is cancelled; handleSaveSearchActionEvent trims the name and treats
     * null as empty.
     */
    private String m_SaveSearchDescription;
    /**
     * A new picker is created on every popup fetch. handleSaveSearchActionEvent reads the selected
     * folder from it, so the popup fetch has to happen before a save action.
     */
    private FolderPickerBean m_SaveSearchLocation;

    /**
     * Holds a search text which was supposed to be set on the inputText component but the component was not available yet.
     */
    private String m_DeferredSearchText;

    /**
     * Constructs an instance of <code>SearchBarBean</code>.
     *
     * @param controller Pointer to this class's controller component.
     * @param searchBarBeanExpression Expression to access this bean.
     * @param readOnly If <code>true</code>, then everything is read-only.
     *
     * @throws NullPointerException If a parameter is <code>null</code>.
     */
    public SearchBarBean(Controller controller, String searchBarBeanExpression, boolean readOnly) {
        // Both arguments are checked up front because the controller is kept for every later
        // query-change callback and the expression is needed right away to build the dynamic form
        // bean's EL path.
        if (controller == null)
            throw new NullPointerException("controller");
        if (searchBarBeanExpression == null)
            throw new NullPointerException("searchBarBeanExpression");

        s_Logger.log(Level.FINE, "constructor");

        m_Controller = controller;

        m_DynamicFormBean = new DynamicFormBean();
        // The dynamic form bean's expression is nested under this bean's expression by plain
        // concatenation, e.g. "searchBar" becomes "searchBar.dynamicFormBean".
        m_DynamicFormBean.setDynamicFormBeanExpression(searchBarBeanExpression + ".dynamicFormBean");

        m_ReadOnly = readOnly;
        // The type is assigned directly rather than through setQueryType, so resetQuery is not
        // invoked during construction.
        m_QueryType = QueryType.DOCUMENT_QUERY;

        // Page sizes are read from the user's personalization once, here; setMaxItemCount is not
        // called anywhere else in this class.
        PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
        m_DocumentQuery = new DocumentQuery();
        m_DocumentQuery.setMaxItemCount(pb.getDocumentsContextPageSize());
        m_LibraryQuery = new LibraryQuery();
        m_LibraryQuery.setMaxItemCount(pb.getLibrariesContextPageSize());
        m_FolderQuery = new FolderQuery();
        m_FolderQuery.setMaxItemCount(pb.getFoldersContextPageSize());
        m_FavoriteQuery = new FavoriteQuery();
        m_FavoriteQuery.setMaxItemCount(pb.getFavoritesContextPageSize());
        m_AssetQuery = new AssetQuery();
        m_AssetQuery.setMaxItemCount(pb.getAssetsContextPageSize());
        m_InstantSearchResultQuery = new InstantSearchResultQuery();
        // Instant search results are capped at five items, independent of any personalization
        // setting.
        m_InstantSearchResultQuery.setMaxItemCount(5);

        // Both lists start empty so getAppliedFilters, getFilterGroups, getFilterGroupCount and
        // isFilterButtonEnabled work before the first executeQuery.
        m_AppliedFilters = new ArrayList<Filter>(0);
        m_FilterGroups = new ArrayList<FilterGroup>(0);

        // No saved search is associated until enterQueryFolder, a save, or an update assigns one.
        m_CurrentQueryFolder = null;

        m_SaveSearchName = null;
        m_SaveSearchDescription = null;
        m_SaveSearchLocation = null;

        // Only set when updateItSearchTextValue runs inside a bounded task flow before the input
        // component is registered; getRefresher applies it once the component exists.
        m_DeferredSearchText = null;
    }

    /** Returns the current query type. */
    public QueryType getQueryType() {
        return m_QueryType;
    }

    /** Returns Style corresponding to the current query. */
    public Style getStyle() {
        // The search style needs to be set:
        // - For all packaged search queries.
        // - For document queries in search mode, unless we're currently in a system library.
        boolean b = m_QueryType == QueryType.PACKAGED_SEARCH_QUERY ||
                m_QueryType == QueryType.DOCUMENT_QUERY && m_DocumentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS &&
                        (getFolder() == null || !getFolder().isInSystemLibrary());
        // Example: a document query in SEARCH_DESCENDANTS mode with no folder or a regular folder
        // yields SEARCH; the same query on a folder inside a system library yields BROWSE, and so
        // does any library, folder, favorite or asset query. The style picks icon variants and
        // decides which filters render as links.
        return b ? Style.SEARCH : Style.BROWSE;
    }

    /**
     * Sets the query type.
     *
     * @param queryType The desired query type.
     *
     * @throws NullPointerException If <i>queryType</i> is <code>null</code>.
     * @throws IllegalArgumentException If <i>queryType</i> is not a valid value.
     */
    public void setQueryType(QueryType queryType) {
        if (queryType == null)
            throw new NullPointerException("queryType");
        // Every enum constant is listed, so this branch can only be reached if the enum gains a
        // value that is not added here.
        if (queryType != QueryType.DOCUMENT_QUERY &&
                queryType != QueryType.LIBRARY_QUERY &&
                queryType != QueryType.FOLDER_QUERY &&
                queryType != QueryType.FAVORITE_QUERY &&
                queryType != QueryType.ASSET_QUERY &&
                queryType != QueryType.PACKAGED_SEARCH_QUERY)
            throw new IllegalArgumentException("Invalid query type: " + queryType);

        // Setting the current type again is a no-op, so repeated calls keep filters and search
        // text. Callers that need a guaranteed reset, such as navigateToFolder and the filter
        // remove handlers, call resetQuery explicitly after setQueryType.
        if (queryType != m_QueryType) {
            m_QueryType = queryType;
            resetQuery();
        }
    }

    /**
     * Resets the query for the current query type.
     *
     * @see #resetQuery(boolean)
     */
    public void resetQuery() {
        // Passes true so the client-side input is cleared as well; performSearch uses the private
        // variant with false to keep the text the user just typed.
        resetQuery(true);
    }

    /**
     * Returns the folder that is currently used as search constraint or browse folder (dependent on the mode).
     *
     * @return The constraint or browse folder or <code>null</code> if not set or if the current query type is not document query.
     */
    public Folder getFolder() {
        // Only document queries expose a folder; every other type reports null, which getStyle,
        // getWindowTitle and isExpiredContent treat as having no folder.
        return m_QueryType == QueryType.DOCUMENT_QUERY ? m_DocumentQuery.getFolder() : null;
    }

    /**
     * Sets the folder to be used as search constraint or browse folder (dependent on the mode).
     *
     * @param folder The constraint or browse folder or <code>null</code> to participate in a global search.
     *
     * @throws IllegalStateException If the current query type is not document query.
     */
    public void setFolder(Folder folder) {
        // Keeps folder constraints off library, folder, favorite, asset and packaged searches,
        // since only the document query can hold a folder.
        if (m_QueryType != QueryType.DOCUMENT_QUERY)
            throw new IllegalStateException(m_QueryType + " prohibits folder constraint");

        // GUIDs are captured before the query is updated so the old and new folder can be compared
        // afterwards.
        String folderGUID = folder == null ? null : folder.getFFolderGUID();
        Folder existingFolder = m_DocumentQuery.getFolder();
        String existingFolderGUID = existingFolder == null ? null : existingFolder.getFFolderGUID();

        // The folder is stored even when the GUID is unchanged, so a newer Folder object for the
        // same GUID replaces the old one without touching the mode or the filters.
        m_DocumentQuery.setFolder(folder);

        // if the folder guid changed reset the filters
        if (folderGUID == null ? existingFolderGUID != null : !folderGUID.equals(existingFolderGUID)) {
            // Regular folders open in browse mode, while a null folder (global search) or any
            // folder in a system library is searched with descendants. Example: moving from a
            // regular folder to the checked-out content library sets SEARCH_DESCENDANTS and also
            // switches on the checked-out-by-me filter below.
            if (folder != null && !folder.isInSystemLibrary()) {
                m_DocumentQuery.setMode(DocumentQuery.Mode.BROWSE_CHILDREN);
            } else {
                m_DocumentQuery.setMode(DocumentQuery.Mode.SEARCH_DESCENDANTS);
            }

            // folderGUID is the argument of equals, so a null folder simply matches none of the
            // three system libraries. The checked-out and work-in-progress filters are only ever
            // switched on here; resetQuery is what clears them again.
            if (FolderManager.getCheckedOutContentSystemLibraryGuid().equals(folderGUID)) {
                m_DocumentQuery.setCheckedOutByMeFilter(true);
            }

            if (FolderManager.getWorkInProgressSystemLibraryGuid().equals(folderGUID)) {
                m_DocumentQuery.setAuthoredByMeFilter(true);
            }

            if (FolderManager.getContentInWorkflowSystemLibraryGuid().equals(folderGUID)) {
                // folder is non-null here because its GUID matched the Content in Workflow library
                // GUID.
                WccInstance wccInstance = WccContext.getWccInstance(folder.getWccInstanceName());

                // set assign to me only if the Enable Workflow In Queue is ON.
                boolean assignedToMeAllowed = ConfigurationManager.getInstance().isWorkflowInQueueEnabled(wccInstance);
                // Assigned-to-me follows the instance's workflow-in-queue setting, so it may be
                // set to false as well, and the workflow name filter is cleared every time this
                // library is entered.
                m_DocumentQuery.setAssignedToMeFilter(assignedToMeAllowed);
                m_DocumentQuery.setWorkflowNameFilter(null);

                // clear cache so filter is updated when switching between CIW and
                // other libraries
                WorkflowManager.getInstance().invalidateWorkflowSessionCache(wccInstance);
            }
        }
    }

    /**
     * Returns <code>true</code> if search descendants mode is allowed for the current query type and folder. Search descendants mode is not allowed for
     * shortcuts, query folders, retention folders and cloud folders. For regular folders, the configuration of the instance decides.
     */
    public boolean isSearchDescandantsAllowed() {
        // The folder is read straight from the document query, but the type check below already
        // makes the result false for any non-document query.
        Folder folder = m_DocumentQuery.getFolder();

        boolean allowed = m_QueryType == QueryType.DOCUMENT_QUERY &&
                (folder == null || !(folder.isShortcut() || folder.isQueryFolder() || folder.isRetentionFolder() || folder.isCloudFolder()));

        if (allowed) {
            // Global search and libraries are always allowed; a plain folder depends on the
            // instance's folder-descendants configuration. Example: a regular folder on an
            // instance with that option off yields false, and shortcuts, query, retention and
            // cloud folders were already rejected above.
            if (folder == null || folder.isLibrary()) {
                allowed = true;
            } else {
                // default behavior for folders is to take the configuration into account
                WccInstance wccInstance = WccContext.getWccInstance(folder.getWccInstanceName());
                allowed = ConfigurationManager.getInstance().isFolderDescendantsQueryEnabled(wccInstance);
            }
        }

        return allowed;
    }

    /**
     * Executes the provided query folder after wiping out an information about any previous query.
     *
     * @param queryFolder The query folder, which must not be <code>null</code> and must not be a shortcut, but must be a query folder.
     *
     * @throws NullPointerException If <i>queryFolder</i> is <code>null</code>.
     * @throws IllegalArgumentException If <i>queryFolder</i> is a shortcut or <i>queryFolder</i> is not a query folder.
     *
     * @see #enterQueryFolder(Folder, boolean)
     */
    public void enterQueryFolder(Folder queryFolder) {
        // Full-reset variant: the current folder, search text and every filter are discarded
        // before the saved search is merged in.
        enterQueryFolder(queryFolder, false);
    }

    /**
     * Executes the provided query folder after wiping out an information about any previous query or only add query settings to an existing query.
     *
     * @param queryFolder The query folder, which must not be <code>null</code> and must not be a shortcut, but must be a query folder.
     * @param partialReset the parameter determining whether only a partial reset of any previous query should be performed
     *
     * @throws NullPointerException If <i>queryFolder</i> is <code>null</code>.
     * @throws IllegalArgumentException If <i>queryFolder</i> is a shortcut or <i>queryFolder</i> is not a query folder.
     */
    public void enterQueryFolder(Folder queryFolder, boolean partialReset) {
        // All three checks run before any state is touched, so a rejected argument leaves the
        // current query exactly as it was.
        if (queryFolder == null)
            throw new NullPointerException("queryFolder");
        if (queryFolder.isShortcut())
            throw new IllegalArgumentException("queryFolder must not be a shortcut");
        if (!queryFolder.isQueryFolder())
            throw new IllegalArgumentException("queryFolder must be a query folder");

        // A partial reset keeps the folder, mode, search text and user filters and only clears
        // paging, results and additional search expressions, so the merged settings layer on top.
        // The full path calls resetQuery after setQueryType because setQueryType resets nothing
        // when the type is already DOCUMENT_QUERY.
        if (partialReset) {
            resetDocumentQueryForQueryFolder();
        } else {
            setQueryType(QueryType.DOCUMENT_QUERY);
            resetQuery();
        }

        // Get the document query from the current query folder.
        DocumentManager.getInstance().mergeQueryFolderIntoDocumentQuery(queryFolder, m_DocumentQuery);

        // Capabilities are requested for this one folder and read back by the capability's string
        // name; the folder is tracked only when UPDATE_METADATA comes back true, otherwise
        // m_CurrentQueryFolder is set to null.
        CapabilitiesManager cm = CapabilitiesManager.getInstance();
        Map<String, Boolean> capabilities = cm.getCapabilities(
                Collections.singletonList(queryFolder), s_UpdateSavedSearchCapabilitiesRequired);

        // Only track the current query folder if the current user has permission to update it.
        m_CurrentQueryFolder = capabilities.get(CapabilitiesManager.Capability.UPDATE_METADATA.toString()) ? queryFolder : null;
    }

    /** Returns the associated document query. */
    public DocumentQuery getDocumentQuery() {
        return m_DocumentQuery;
    }

    /** Returns the associated library query. */
    public LibraryQuery getLibraryQuery() {
        return m_LibraryQuery;
    }

    /** Returns the associated folder query. */
    public FolderQuery getFolderQuery() {
        return m_FolderQuery;
    }

    /** Returns the associated favorite query. */
    public FavoriteQuery getFavoriteQuery() {
        return m_FavoriteQuery;
    }

    /** Returns the associated asset query. */
    public AssetQuery getAssetQuery() {
        return m_AssetQuery;
    }

    /**
     * Executes the currently selected query and recomputes the applied filters and filter groups.
     */
    public void executeQuery() {
        // Runs in three stages: pick and run the query for the current type, rebuild the applied
        // filters and filter groups from the resulting state, then sync the search text input and
        // request a search bar refresh.
        s_Logger.log(Level.FINE, "executeQuery " + m_QueryType);

        AbstractQuery query = null;
        // query stays null only for PACKAGED_SEARCH_QUERY; executeQuery becomes false for packaged
        // searches and for special folders whose contents are not fetched by a query.
        boolean executeQuery = true;

        switch (m_QueryType) {
            case DOCUMENT_QUERY:
                DocumentQuery documentQuery = getDocumentQuery();
                query = documentQuery;
                Folder folder = documentQuery.getFolder();
                // If folder we are browsing is a system library, we should execute a search query.
                if (folder != null && folder.isInSystemLibrary()) {
                    // Forces search mode even if the folder had been set while in browse mode, so
                    // a system library is always searched with descendants.
                    documentQuery.setMode(DocumentQuery.Mode.SEARCH_DESCENDANTS);
                }
                // If folder we are browsing is a shortcut, query folder, retention folder or cloud folder,
                // we only need to show the contents and not execute the query.
                else if (folder != null && (folder.isShortcut() || folder.isQueryFolder() || folder.isRetentionFolder() || folder.isCloudFolder())) {
                    // Shortcuts, query, retention and cloud folders get browse mode with every
                    // result list and count zeroed, so the view shows no items and no query is
                    // executed for them.
                    documentQuery.setMode(DocumentQuery.Mode.BROWSE_CHILDREN);
                    documentQuery.setItems(UnmodifiableArrayList.emptyList());
                    documentQuery.setLinks(UnmodifiableArrayList.emptyList());
                    documentQuery.setItemCount(0);
                    documentQuery.setHitCount(0L);
                    documentQuery.setChildFolders(UnmodifiableArrayList.<Folder>emptyList());
                    documentQuery.setChildFolderHitCount(0L);
                    executeQuery = false;
                }
                break;
            case LIBRARY_QUERY:
                query = getLibraryQuery();
                break;
            case FOLDER_QUERY:
                query = getFolderQuery();
                break;
            case FAVORITE_QUERY:
                query = getFavoriteQuery();
                break;
            case ASSET_QUERY:
                query = getAssetQuery();
                break;
            case PACKAGED_SEARCH_QUERY:
                query = null;
                // Packaged searches are not executed here.
                executeQuery = false;
                break;
        }

        // Only the packaged search type may leave query null.
        assert query != null || (m_QueryType == QueryType.PACKAGED_SEARCH_QUERY);

        // DocumentsBean's saved-search source context survives only while a saved search may still
        // be active in search mode; browsing a folder or switching to another query type drops
        // both that context and the current query folder.
        DocumentsBean docBean = DocumentsBean.getCurrentInstance();

        switch (m_QueryType) {
            case DOCUMENT_QUERY:
                if (m_DocumentQuery.getMode() == DocumentQuery.Mode.BROWSE_CHILDREN) {
                    // Once the user was browsing an actual folder, we need to reset any query folder reference.
                    resetCurrentQueryFolder();
                    docBean.resetSavedSearchSourceFolderContext();
                } else if (m_DocumentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS) {
                    // In search mode the query folder is kept because the search may still be the
                    // loaded saved search; when none is tracked the context is cleared as well.
                    if (getCurrentQueryFolder() == null) {
                        docBean.resetSavedSearchSourceFolderContext();
                    }
                }
                break;
            case LIBRARY_QUERY:
            case FOLDER_QUERY:
            case FAVORITE_QUERY:
            case ASSET_QUERY:
                resetCurrentQueryFolder();
                docBean.resetSavedSearchSourceFolderContext();
                break;
        }

        if (executeQuery) {
            // Query always means: we go to the first page and execute the query.
            query.setItemOffset(0);
            // The cache max age is forced to 0 for this run so an explicit search always asks for
            // fresh results; the finally block restores the previous value even when executeQuery
            // throws.
            int oldCacheMaxAge = query.getCacheMaxAge();
            query.setCacheMaxAge(0);
            try {
                query.executeQuery();
            } finally {
                query.setCacheMaxAge(oldCacheMaxAge);
            }
        }

        // Compute filter groups for accordion.
        FilterGroup appliedFilters = new FilterGroup(this, null, false);
        // appliedFilters is a label-less FilterGroup that only collects the filters shown as
        // applied; filterGroups holds the accordion sections.
        ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();

        // The order of these calls fixes the order of the applied list: query type, library,
        // folder, expiration date, then additional search expressions; applied filters found in
        // the groups are appended after these.
        addQueryTypeFilter(appliedFilters);
        addLibraryFilter(appliedFilters);
        addFolderFilter(appliedFilters);
        addAppliedExpirationDateFilter(appliedFilters);
        addAdditionalSearchExpressionFilters(appliedFilters);

        
        // Anonymous users get no system, library type or content-in-workflow groups; the browse
        // list, expired content, facet and search form groups are built for everyone.
        boolean authenticated = ADFContext.getCurrent().getSecurityContext().isAuthenticated();
        // The order of the group calls below is the accordion order shown to the user.
        addBrowseListFilterGroup(filterGroups);

        if (authenticated) {
        addSystemFilterGroup(filterGroups);
        }
        addExpiredContentFilterGroups(filterGroups);

        if (authenticated) {
        addLibraryTypeFilterGroup(filterGroups);
        }

        addFacetedNavigationFilterGroups(filterGroups);
        addSearchFormFilterGroup(filterGroups);

        if (authenticated) {
        addContentInWorkflowFilterGroups(filterGroups);
        }
        
        // Every applied filter from the groups is also copied into the applied list, so it appears
        // both in its group and among the applied filters. Example: a constrained facet value
        // shows in its facet group and after the folder filter.
        for (FilterGroup filterGroup : filterGroups) {
            for (Filter filter : filterGroup.getFilters()) {
                if (filter.isApplied()) {
                    appliedFilters.getFilters().add(filter);
                }
            }
        }

        // Both fields are replaced only once the new lists are complete, so the getters never
        // return a partly built list.
        m_AppliedFilters = appliedFilters.getFilters();
        m_FilterGroups = filterGroups;

        // PACKAGED_SEARCH_QUERY has no text source, so searchText stays null and the input is
        // cleared below.
        String searchText = null;
        switch (m_QueryType) {
            case DOCUMENT_QUERY:
                searchText = m_DocumentQuery.getSearchText();
                break;
            case LIBRARY_QUERY:
                searchText = m_LibraryQuery.getNameSubstringFilter();
                break;
            case FOLDER_QUERY:
                searchText = m_FolderQuery.getNameSubstringFilter();
                break;
            case FAVORITE_QUERY:
                searchText = m_FavoriteQuery.getNameSubstringFilter();
                break;
            case ASSET_QUERY:
                searchText = m_AssetQuery.getSearchText();
                break;
        }

        // When the search text is unset, then clear the inputText explicitly.
        if (searchText == null) {
            // Only an unset text clears the input; a non-null value is not written back here, so
            // the input keeps what the user typed.
            resetItSearchTextValue();
        }

        // force search bar to rerender
        pprSearchBarComponent();

        // Reported after the query ran, as an error message plus a log entry, without stopping the
        // rest of the update.
        if (query != null && query.isUserOverMaxAccountsForQuery()) {
            WccException exp = WccException.getException("14001");
            MessageUtils.addWccErrorMessage(exp);
            s_Logger.log("14001", exp);
        }
    }

    /** Resets the concept of a current query folder. */
    public void resetCurrentQueryFolder() {
        // Also cleared by resetQuery, by removing an additional search expression filter, and by
        // executeQuery when browsing a folder or running a non-document query.
        m_CurrentQueryFolder = null;
    }

    /** Returns this class's dynamic form backing bean. */
    public DynamicFormBean getDynamicFormBean() {
        return m_DynamicFormBean;
    }

    /** Returns the RichInputText used for the search for this SearchBarBean. */
    public RichInputText getItSearchText() {
        // The input component lives in SearchBarBackingBean's map keyed by this bean, not in a
        // field of this serializable bean; the result is null when no component has been
        // registered for this bean.
        SearchBarBackingBean sbbb = SearchBarBackingBean.getCurrentInstance();
        RichInputText itSearchText = (RichInputText)sbbb.getItSearchTexts().get(this);
        return itSearchText;
    }

    /**
     * Sets the RichInputText used for the search for this SearchBarBean.
     *
     * @param itSearchText The RichInputText used for the serach.
     */
    public void setItSearchText(RichInputText itSearchText) {
        SearchBarBackingBean sbbb = SearchBarBackingBean.getCurrentInstance();
        // Registering replaces any component previously mapped to this bean.
        sbbb.getItSearchTexts().put(this, itSearchText);
    }

    /** Returns the title to be used as the window title. */
    public String getWindowTitle() {
        // Global search or a non-document query passes a null folder name to the branded title.
        Folder f = getFolder();
        String fFolderName = f == null ? null : f.getFFolderName();
        return MainBean.getBrandedDynamicWindowTitle(fFolderName);
    }

    /**
     * Applies any deferred search text, collapses the search text component and notifies the client that the search bar was rendered, passing the window
     * title.
     */
    public String getRefresher() {
        // Runs as a side effect of the page reading this property: any text deferred from a
        // bounded task flow is first pushed to the now-available component, which also clears the
        // deferred value.
        if (m_DeferredSearchText != null) {
            updateItSearchTextValue(m_DeferredSearchText);
        }

        // The content width is reset to 0px and the field hidden until setSearchTextWidth writes a
        // real width and shows it again. Example: a style " color:red; width:250px;" becomes "
        // color:red; width:0px;".
        RichInputText itSearchText = getItSearchText();
        if (itSearchText != null) {
            String s = itSearchText.getContentStyle();
            s = s.replaceAll(" width:[^;]*px;", "");
            s = s + " width:0px;";
            itSearchText.setContentStyle(s);
            itSearchText.setVisible(false);

            String windowTitle = getWindowTitle();
            // A null title is sent as an empty string; otherwise it is JavaScript-escaped because
            // it is embedded in a single-quoted script literal together with the input's client
            // id.
            if (windowTitle == null) {
                windowTitle = "";
            } else {
                // escape any single quotes, double_quotes, backslashes etc.
                windowTitle = StringEscapeUtils.escapeJavaScript(windowTitle);
            }

            JsfUtils.invokeJavaScript("oracle.wcc.adf.searchBar.handleRendered('" + itSearchText.getClientId() + "','" + windowTitle + "');");
        }

        // Returns null so the bound value renders nothing; only the side effects above matter.
        return null;
    }

    /**
     * Returns a list of the currently applied Filter objects.
     */
    public List<Filter> getAppliedFilters() {
        // Returns the list built by the last executeQuery; the next run replaces it with a new
        // list rather than editing this one.
        return m_AppliedFilters;
    }

    /**
     * Returns a list of FilterGroup entries to represent subsequent levels of the filter accordion.
     *
     * @see #getFilterGroupCount()
     */
    public List<FilterGroup> getFilterGroups() {
        return m_FilterGroups;
    }

    /** Returns the number of FilterGroup entries. */
    public int getFilterGroupCount() {
        return m_FilterGroups.size();
    }

    /** Returns <code>true</code> if the search text should be enabled. */
    public boolean isSearchTextEnabled() {
        // Always disabled in read-only mode and for packaged searches; library, folder, favorite
        // and asset queries are always enabled otherwise.
        boolean enabled = false;

        if (!m_ReadOnly) {
            if (m_QueryType == QueryType.DOCUMENT_QUERY) {
                Folder folder = m_DocumentQuery.getFolder();
                // For document queries the text is enabled in global search and inside the Content
                // in Workflow library, but disabled in other system libraries and in shortcuts,
                // query, retention and cloud folders. Example: a saved search folder selected as
                // browse folder disables the field.
                enabled = folder == null || FolderManager.getContentInWorkflowSystemLibraryGuid().equals(folder.getFFolderGUID()) ||
                        !(folder.isInSystemLibrary() || folder.isShortcut() || folder.isQueryFolder() || folder.isRetentionFolder() || folder.isCloudFolder());
            } else if (m_QueryType == QueryType.PACKAGED_SEARCH_QUERY) {
                enabled = false;
            } else {
                enabled = true;
            }
        }

        return enabled;
    }

    /** Returns <code>true</code> if the filter button should be enabled. */
    public boolean isFilterButtonEnabled() {
        // Enabled only when the last executeQuery produced at least one filter group and the bean
        // is not read-only.
        return !m_ReadOnly && m_FilterGroups.size() > 0;
    }

    /** Returns the description of the search button to match the current query type. */
    public String getSearchButtonDescription() {
        // The switch only picks a resource key; PACKAGED_SEARCH_QUERY leaves it null and is mapped
        // to an empty string below instead of being looked up.
        String description = null;

        switch (m_QueryType) {
            case DOCUMENT_QUERY:
                description = "SEARCH_FOR_DOCUMENTS";
                break;
            case LIBRARY_QUERY:
                description = "SEARCH_FOR_LIBRARIES";
                break;
            case FOLDER_QUERY:
                description = "SEARCH_FOR_FOLDERS";
                break;
            case FAVORITE_QUERY:
                description = "SEARCH_FOR_FAVORITES";
                break;
            case ASSET_QUERY:
                description = "SEARCH_FOR_ASSETS";
                break;
            case PACKAGED_SEARCH_QUERY:
                break;
        }

        description = m_QueryType == QueryType.PACKAGED_SEARCH_QUERY ?
                "" :
                LocalizationUtils.formatMessage(SearchBarBundle.class, description);

        return description;
    }

    /** Returns <code>true</code> if the search button should be enabled. */
    public boolean isSearchButtonEnabled() {
        // The search button and the search text share one enabling rule.
        return isSearchTextEnabled();
    }

    /**
     * Determined whether the currently selected library or folder is the Expired Content system library.
     *
     * @return <code>true</code> if the currently selected library or folder is the Expired Content system library or <code>false</code> otherwise.
     */
    public boolean isExpiredContent() {
        // Compares GUIDs only; for a non-document query getFolder returns null, so the result is
        // false.
        Folder folder = getFolder();
        String folderGUID = folder == null ? null : folder.getFFolderGUID();
        return FolderManager.getExpiredContentSystemLibraryGuid().equals(folderGUID);
    }

    /** Returns <code>true</code> if the save search button should be enabled. */
    public boolean isSaveSearchEnabled() {
        // Saving is offered only for document searches in descendants mode outside system
        // libraries and special folders; a global search with no folder qualifies.
        Folder folder = getFolder();
        return !m_ReadOnly && m_QueryType == QueryType.DOCUMENT_QUERY &&
                m_DocumentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS &&
                (folder == null || !folder.isInSystemLibrary() && !folder.isShortcut() && !folder.isQueryFolder() && !folder.isRetentionFolder() && !folder.isCloudFolder());
    }

    /** Returns the instant search result query. */
    public InstantSearchResultQuery getInstantSearchResultQuery() {
        return m_InstantSearchResultQuery;
    }

    /** Returns the query folder that corresponds to the current query, if any. */
    public Folder getCurrentQueryFolder() {
        return m_CurrentQueryFolder;
    }

    /** Returns the value passed to InputPopup in attribute saveSearchName */
    public String getSaveSearchName() {
        return m_SaveSearchName;
    }

    /** Sets the value passed into the InputPopup in attribute saveSearchName */
    public void setSaveSearchName(String name) {
        m_SaveSearchName = name;
    }

    /** Returns the value passed to InputPopup in attribute saveSearchDescription */
    public String getSaveSearchDescription() {
        return m_SaveSearchDescription;
    }

    /** Sets the value passed into the InputPopup in attribute saveSearchDescription */
    public void setSaveSearchDescription(String description) {
        m_SaveSearchDescription = description;
    }

    /** Returns the folder picker used to select the save search location. */
    public FolderPickerBean getSaveSearchLocation() {
        return m_SaveSearchLocation;
    }

    /** Handles the mouse-over of a text link - displays a paths popup for the dID! */
    public void pathPopupMouseOver(ClientEvent event) {
        Profiler.captureEventHandler();

        // Get the dID.
        BigInteger dID = new BigInteger((String)event.getParameters().get("dID"));

        // Set it on PathInfoBean - to force content!
        Revision revision = new Revision();
        // A new Revision carrying only the dID parsed from the client's "dID" parameter is handed
        // to PathInfoBean as the item whose paths are shown.
        revision.setDID(dID);

        PathInfoBean pathInfo = PathInfoBean.getCurrentInstance();
        pathInfo.setAbstractItem(revision);

        // The pglpp panel is found relative to the event's component, hidden and added as a
        // partial target; the client script then receives its id and the hovered link's id to show
        // the popup.
        RichPanelGroupLayout pglpp = (RichPanelGroupLayout)JsfUtils.findComponentViaParent(event.getComponent(), "pglpp");
        pglpp.setVisible(false);
        AdfFacesContext.getCurrentInstance().addPartialTarget(pglpp);

        // Show the popup!
        JsfUtils.invokeJavaScript("oracle.wcc.adf.searchBar.showPathPopup('" + pglpp.getClientId() + "', '" + event.getComponent().getClientId() + "');");
    }

    /** Handles the mouse-over of a text link - displays a paths popup for the fFolderGUID! */
    public void pathPopupMouseOverForFolder(ClientEvent event) {
        Profiler.captureEventHandler();

        // Get the fFolderGUID.
        String fFolderGUID = (String)event.getParameters().get("fFolderGUID");

        // Set it on PathInfoBean - to force content!
        Folder folder = new Folder();
        // Same flow as pathPopupMouseOver, but the item handed to PathInfoBean is a Folder
        // identified only by the GUID from the "fFolderGUID" parameter.
        folder.setFFolderGUID(fFolderGUID);

        PathInfoBean pathInfo = PathInfoBean.getCurrentInstance();
        pathInfo.setAbstractItem(folder);

        RichPanelGroupLayout pglpp = (RichPanelGroupLayout)JsfUtils.findComponentViaParent(event.getComponent(), "pglpp");
        pglpp.setVisible(false);
        AdfFacesContext.getCurrentInstance().addPartialTarget(pglpp);

        // Show the popup!
        JsfUtils.invokeJavaScript("oracle.wcc.adf.searchBar.showPathPopup('" + pglpp.getClientId() + "', '" + event.getComponent().getClientId() + "');");
    }

    /** Sets the inputText's content width as a style. */
    public void setSearchTextWidth(ClientEvent event) {
        Profiler.captureEventHandler();

        // The client sends the width as a Double; intValue truncates, so 250.7 becomes 250.
        int width = ((Double)event.getParameters().get("width")).intValue();

        RichInputText itSearchText = getItSearchText();
        // Any earlier width declaration is stripped before appending the new one, so widths never
        // accumulate. Example: " width:0px;" with width 250 becomes " width:250px;".
        String s = itSearchText.getContentStyle();
        s = s.replaceAll(" width:[^;]*px;", "");
        s = s + " width:" + width + "px;";
        itSearchText.setContentStyle(s);
        // The field is shown again only when it is not disabled, undoing the hiding done in
        // getRefresher.
        itSearchText.setVisible(!itSearchText.isDisabled());

        AdfFacesContext.getCurrentInstance().addPartialTarget(itSearchText);

        // if there was a guidance or global message set prior to this PPR call,
        // we have to restore it now since it wiped it
        GlobalMessageBean.getCurrentInstance().restoreMessage();
        GuidanceMessageBean.getCurrentInstance().restoreMessage();
    }

    /** Handles a keystroke in the search bar to refresh the instant search results. */
    public void refreshInstantSearchResults(ClientEvent event) {
        Profiler.captureEventHandler();

        // If we're currently inside the Content in Workflow system library, the
        // instant search feature is disabled.
        boolean withinContentInWorkflow =
                m_QueryType.equals(QueryType.DOCUMENT_QUERY) &&
                        m_DocumentQuery.getFolder() != null &&
                        m_DocumentQuery.getFolder().getFFolderGUID().equals(FolderManager.getContentInWorkflowSystemLibraryGuid()
                ) ? true : false;

        // Inside the Content in Workflow library the handler does nothing at all: no query runs
        // and the popup is neither shown, updated nor hidden.
        if (!withinContentInWorkflow) {
            RichInputText itSearchText = getItSearchText();
            // The popup and the spacer it aligns to are looked up relative to the input component.
            RichPopup pInstantSearch = (RichPopup)itSearchText.findComponent("pInstantSearch");
            RichSpacer spEnd = (RichSpacer)itSearchText.findComponent("spEnd");

            // Both visibility flags come from the client, which has to send them with every event
            // for the unboxing to succeed.
            boolean oldInstantSearchVisible = (Boolean)event.getParameters().get("oldInstantSearchVisible");
            boolean newInstantSearchVisible = (Boolean)event.getParameters().get("newInstantSearchVisible");

            // The text is read from the input component's value, not from the event parameters.
            String searchText = (String)itSearchText.getValue();

            String folderConstraintGUID = null;
            boolean revisionSearch = false;
            boolean librarySearch = false;
            boolean folderSearch = false;

            // Determine which item types to search based on the current query.
            switch (m_QueryType) {
                case DOCUMENT_QUERY:
                    // A folder constraint is only ever passed for document queries; every other
                    // type leaves it null.
                    Folder folderConstraint = m_DocumentQuery.getFolder();
                    folderConstraintGUID = folderConstraint == null ? null : folderConstraint.getFFolderGUID();
                    boolean folderFilter = folderConstraintGUID != null;
                    boolean otherFilters =
                            m_DocumentQuery.isAuthoredByMeFilter() ||
                                    m_DocumentQuery.isCheckedOutByMeFilter() ||
                                    m_DocumentQuery.isFavoritedByMeFilter() ||
                                    m_DocumentQuery.isFollowedByMeFilter() ||
                                    m_DocumentQuery.getAdvancedSearchForm() != null ||
                                    (m_DocumentQuery.getAdditionalSearchExpressions().size() > 0) ||
                                    (FolderManager.getContentInWorkflowSystemLibraryGuid().equals(folderConstraintGUID) ? true : false);
                    // also make sure no facet value is used as a constraint
                    if (!otherFilters) {
                        // Any constrained facet value counts as another filter; the break only
                        // leaves the inner loop, which is enough because otherFilters is already
                        // true.
                        for (DocumentQuery.Facet facet : m_DocumentQuery.getFacets()) {
                            for (DocumentQuery.FacetValue facetValue : facet.getFacetValues()) {
                                if (facetValue.isConstraint()) {
                                    otherFilters = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Example: a document search in SEARCH_DESCENDANTS mode on a folder with no
                    // other filters searches revisions and folders but not libraries; the same
                    // state in browse mode searches only folders; with no folder in search mode
                    // all three are searched; any user filter turns all three off.
                    revisionSearch = m_DocumentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS && !otherFilters;
                    librarySearch = !folderFilter && !otherFilters;
                    folderSearch = !otherFilters;
                    break;
                // Library, favorite and asset queries search nothing, so the popup never opens for
                // them, although the instant query below still executes.
                case LIBRARY_QUERY:
                    revisionSearch = false;
                    librarySearch = false;
                    folderSearch = false;
                    break;
                case FOLDER_QUERY:
                    // Folder queries search folders unless the favorited or followed filter is on.
                    otherFilters = m_FolderQuery.isFavoritedFilter() || m_FolderQuery.isFollowedFilter();
                    revisionSearch = false;
                    librarySearch = false;
                    folderSearch = !otherFilters;
                    break;
                case FAVORITE_QUERY:
                    revisionSearch = false;
                    librarySearch = false;
                    folderSearch = false;
                    break;
                case ASSET_QUERY:
                    revisionSearch = false;
                    librarySearch = false;
                    folderSearch = false;
                    break;
            }

            // Every setting is rewritten on each keystroke, so nothing from the previous call
            // carries over; folder shortcuts are always excluded.
            m_InstantSearchResultQuery.setFolderConstraintGUID(folderConstraintGUID);
            m_InstantSearchResultQuery.setRevisionSearch(revisionSearch);
            m_InstantSearchResultQuery.setFolderSearch(folderSearch);
            m_InstantSearchResultQuery.setIncludeFolderShortcuts(false);
            m_InstantSearchResultQuery.setLibrarySearch(librarySearch);
            m_InstantSearchResultQuery.setSearchText(searchText);
            // The query runs even when all three search types are off; the visibility logic below
            // only controls the popup.
            m_InstantSearchResultQuery.executeQuery();

            // Instant search is only visible if at least one type of search will be conducted.
            newInstantSearchVisible = newInstantSearchVisible && (revisionSearch || librarySearch || folderSearch);

            // Show or hide the popup as required.
            if (oldInstantSearchVisible && !newInstantSearchVisible) {
                // Four transitions: hide when it disappears, show aligned after the end of spEnd
                // when it appears, re-render only pglInstantSearch when it stays visible, and do
                // nothing when it stays hidden.
                pInstantSearch.hide();
            } else if (!oldInstantSearchVisible && newInstantSearchVisible) {
                RichPopup.PopupHints hints = new RichPopup.PopupHints();
                hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID, spEnd.getClientId());
                hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN, RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_END);
                pInstantSearch.show(hints);
            } else if (oldInstantSearchVisible && newInstantSearchVisible) {
                AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
                adfFacesContext.addPartialTarget(pInstantSearch.findComponent("pglInstantSearch"));
            }

            // The client script is told the refresh finished, with the input's client id.
            String itSearchTextClientId = itSearchText.getClientId();
            JsfUtils.invokeJavaScript("oracle.wcc.adf.searchBar.postRefreshInstantSearchResults('" + itSearchTextClientId + "')");
        }
    }

    /** Performs the search for the current perspective or subject. */
    public void performSearch(ClientEvent event) {
        Profiler.captureEventHandler();
        RichInputText itSearchText = getItSearchText();
        String searchText = (String)itSearchText.getValue();

        // An optional "queryType" parameter switches the type, and valueOf throws for an unknown
        // name. A change resets all queries with resetQuery(false), bypassing setQueryType, so the
        // text just read survives to become the new search.
        String s = (String)event.getParameters().get("queryType");
        QueryType queryType = (s == null) ? m_QueryType : QueryType.valueOf(s);

        if (queryType != m_QueryType) {
            m_QueryType = queryType;
            resetQuery(false);
        }

        // The text goes to the type's own field: search text for documents and assets, a name
        // substring filter for libraries, folders and favorites; packaged searches ignore it.
        switch (m_QueryType) {
            case DOCUMENT_QUERY:
                m_DocumentQuery.setSearchText(searchText);
                break;
            case LIBRARY_QUERY:
                m_LibraryQuery.setNameSubstringFilter(searchText);
                break;
            case FOLDER_QUERY:
                m_FolderQuery.setNameSubstringFilter(searchText);
                break;
            case FAVORITE_QUERY:
                m_FavoriteQuery.setNameSubstringFilter(searchText);
                break;
            case ASSET_QUERY:
                m_AssetQuery.setSearchText(searchText);
                break;
        }

        // Guidance messages are added after the controller has been notified and read the text
        // back from the document query.
        handleQueryChanged();

        // add the guidance messages when the user searches for some text either in
        // browse or search mode when in document query
        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            // The stored text is trimmed and then HTML-escaped for the guidance message. Example:
            // "  <b> " becomes "&lt;b&gt;".
            searchText = m_DocumentQuery.getSearchText();
            searchText = searchText == null ? null : searchText.trim();

            // do html escape so that the search text displayed in the guidance
            // is not rendered as html if the user enters '<' or '>'
            if (null != searchText && searchText.length() > 0) {
                searchText = StringEscapeUtils.escapeHtml(searchText);
            }

            if (searchText != null && searchText.length() > 0) {
                // Inside the Content in Workflow system library a dedicated guidance message is shown.
                boolean withinContentInWorkflow =
                        m_QueryType.equals(QueryType.DOCUMENT_QUERY) &&
                                m_DocumentQuery.getFolder() != null &&
                                m_DocumentQuery.getFolder().getFFolderGUID().equals(FolderManager.getContentInWorkflowSystemLibraryGuid()
                        ) ? true : false;

                if (withinContentInWorkflow) {
                    MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_SEARCH_TEXT_IN_CIW", searchText);
                } else {
                    // Outside Content in Workflow the message depends on the mode; browse mode
                    // also names the current folder, with a separate message for the trash folder.
                    switch (m_DocumentQuery.getMode()) {
                        case SEARCH_DESCENDANTS:
                            MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_SEARCH_TEXT_IN_SEARCH_MODE", searchText);
                            break;
                        case BROWSE_CHILDREN:
                            String folderName = m_DocumentQuery.getFolder().getFFolderName();

                            MessageUtils.addWccGuidanceMessage(
                                    m_DocumentQuery.getFolder().isTrashFolder() ?
                                            "GUIDANCE_MESSAGE_SEARCH_TEXT_IN_TRASH_BROWSE_MODE" :
                                            "GUIDANCE_MESSAGE_SEARCH_TEXT_IN_BROWSE_MODE",
                                    folderName, searchText);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reset pagination state of the filter groups.
     *
     * @param clientEvent The client event.
     */
    public void resetPaginationState(ClientEvent clientEvent) {
        // handle reset of pagination state of all filter groups
        for (FilterGroup filterGroup : getFilterGroups()) {
            // Every group goes back to its first page, and only the pglFilters panel found near
            // the event's component is re-rendered.
            filterGroup.resetPaginationState();
        }

        // Re-render the filters panel.
        UIComponent comp = JsfUtils.findComponentViaParent(clientEvent.getComponent(), "pglFilters");
        AdfFacesContext.getCurrentInstance().addPartialTarget(comp);
    }

    /**
     * Handles the submission of the advanced search form.
     *
     * @param actionEvent The action event to process.
     */
    public void handleSearchFormActionEvent(ActionEvent actionEvent) {
        Profiler.captureEventHandler();

        // Force the dynamic form in the popup to validate.
        if (m_DynamicFormBean.validateForm()) {
            // Search form validated so set it on the query.
            m_DocumentQuery.setAdvancedSearchForm(m_DynamicFormBean.getForm());
            // On validation failure nothing here runs, so the popup stays open for correction; on
            // success the validated form becomes the query's advanced search form before the
            // controller is notified and the popup closes.
            handleQueryChanged();
            closePopup(actionEvent);
        }
    }

    /**
     * Handles the cancel of the advanced search popup.
     *
     * @param popupCanceledEvent The popup canceled event.
     */
    public void popupCancelListener(PopupCanceledEvent popupCanceledEvent) {
        Profiler.captureEventHandler();

        // Cancelling discards only the edits in the dynamic form; the advanced search form already
        // on the query is untouched.
        m_DynamicFormBean.reset();
    }

    /**
     * Closes the popup corresponding to <i>actionEvent</i>.
     *
     * @param actionEvent The action event to process.
     */
    public void closePopup(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        JsfUtils.closePopup(actionEvent);
    }

    /**
     * Executes a query for the folder linked to the component that this action event originated from.
     *
     * @param actionEvent The action event to process.
     */
    public void navigateToFolder(ActionEvent actionEvent) {
        Profiler.captureEventHandler();

        try {
            // The component's "folder" attribute supplies only the instance name and GUID; the
            // folder is fetched again through FolderManager before it is used.
            UIComponent component = actionEvent.getComponent();
            Folder folder = (Folder)component.getAttributes().get("folder");
            String wccInstanceName = folder.getWccInstanceName();
            String fFolderGUID = folder.getFFolderGUID();
            folder = FolderManager.getInstance().findByGuid(wccInstanceName, fFolderGUID);

            // setQueryType followed by resetQuery guarantees a full reset even when already on
            // document queries; setFolder then picks the mode and system-library filters for the
            // new folder.
            setQueryType(QueryType.DOCUMENT_QUERY);
            resetQuery();
            setFolder(folder);
            handleQueryChanged();
        } catch (Exception exp) {
            // Any failure is passed to WccExceptionHandler instead of propagating out of the
            // action listener.
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Handles the save search popup fetch processing by creating a new folder picker for this popup.
     *
     * @param popupFetchEvent The popup fetch event to process.
     */
    public void handleSaveSearchPopupFetch(PopupFetchEvent popupFetchEvent) {
        Profiler.captureEventHandler();

        // Each fetch starts the dialog with empty name and description and a new folder picker
        // preset to the library of the current search, where one applies.
        m_SaveSearchName = "";
        m_SaveSearchDescription = "";
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        m_SaveSearchLocation = folderPicker;

        setDefaultLibrary(m_SaveSearchLocation);
    }

    /**
     * Cancel drops all save dialog state, including the folder picker.
     */
    public void handleSaveSearchPopupCancel(PopupCanceledEvent popupCanceledEvent) {
        Profiler.captureEventHandler();

        m_SaveSearchName = null;
        m_SaveSearchDescription = null;
        m_SaveSearchLocation = null;
    }

    /**
     * Handles the submission of the save search form.
     *
     * @param actionEvent The action event to process.
     */
    public void handleSaveSearchActionEvent(ActionEvent actionEvent) {
        Profiler.captureEventHandler();

        // Validation errors are attached to the itSaveSearchError component, found relative to the
        // dialog, and the method returns early so the popup stays open.
        UIComponent dSaveSearch = actionEvent.getComponent();
        UIComponent itSaveSearchError = JsfUtils.findComponentViaParent(dSaveSearch, "itSaveSearchError");
        // A null name counts as empty, and surrounding whitespace is trimmed.
        String name = m_SaveSearchName == null ? "" : m_SaveSearchName.trim();
        Folder location = m_SaveSearchLocation.getSelectedFolder();

        // Check constraints.
        if (name.length() == 0 && (location == null || !location.isQueryFolder())) {
            // An empty name is accepted only when the chosen location is itself a query folder,
            // whose own name is then used. Example: an empty name with no location selected
            // reports SAVE_SEARCH_NO_NAME, because the name check runs first.
            JsfUtils.addFacesErrorMessageForComponent(itSaveSearchError.getClientId(), SearchBarBundle.class, "SAVE_SEARCH_NO_NAME");
            return;
        }
        if (location == null) {
            // Reached only with a non-empty name and no location selected.
            JsfUtils.addFacesErrorMessageForComponent(itSaveSearchError.getClientId(), SearchBarBundle.class, "SAVE_SEARCH_NO_LOCATION");
            return;
        }

        try {
            // See whether a query folder under the selected location with the given name already exists.
            DocumentManager documentManager = DocumentManager.getInstance();
            FolderManager folderManager = FolderManager.getInstance();
            Folder queryFolder = null;
            // An existing query folder is found in one of two ways: the location itself, or a
            // child of the location whose path ends in the entered name.
            if (location.isQueryFolder()) {
                // The selected location is a query folder, so update it.
                queryFolder = location;
                // When the selected query folder is updated, its stored name replaces any typed
                // name and is the name used in error messages.
                name = queryFolder.getFFolderName();
            } else {
                // Load the path of the location if it is not known yet.
                String path = location.getPath();
                // A location without a known path is reloaded by GUID to obtain one.
                if (path == null) {
                    Folder target = folderManager.findByGuid(location.getWccInstanceName(), location.getFFolderGUID());
                    if (target != null) {
                        path = target.getPath();
                    }
                }
                // Builds the candidate path of the saved search. Example: location path
                // "/Lib/Reports" and name "Q1" give "/Lib/Reports/Q1"; "/Lib/" with "Q1" gives
                // "/Lib/Q1".
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                path = path + name;
                try {
                    Folder folder = folderManager.findByPath(location.getWccInstanceName(), path);
                    // A folder found at that path is reused only if it is a query folder; any
                    // other folder leaves queryFolder null, so the create branch below runs.
                    if (folder.isQueryFolder()) {
                        queryFolder = folder;
                    }
                } catch (WccException e) {
                    // A missing folder is expected; rethrow anything else.
                    if (e.getErrorNumber() != 12416) {
                        // Only error number 12416 is swallowed; every other WccException is
                        // rethrown to the outer catch, which shows the save error.
                        throw e;
                    }
                }
            }
            if (queryFolder == null) {
                // Create a new query folder.
                queryFolder = new Folder();
                // The new folder is parented under the location's GUID and receives the document
                // query's settings before it is created; the object returned by create becomes the
                // tracked query folder.
                queryFolder.setFParentGUID(location.getFFolderGUID());
                queryFolder.setFFolderName(name);
                queryFolder.setFFolderDescription(m_SaveSearchDescription);
                documentManager.mergeDocumentQueryIntoQueryFolder(m_DocumentQuery, queryFolder);
                queryFolder = folderManager.create(queryFolder);
                m_CurrentQueryFolder = queryFolder;
                // The success message names the saved search and links to it through
                // navigateToDestination.
                MessageUtils.addWccSuccessMessage(
                        queryFolder.getFFolderName(),
                        "#{wccMainBean.navigateToDestination}",
                        queryFolder,
                        SearchBarBundle.class,
                        "SAVE_SEARCH_CREATE_SUCCESS");
                s_Logger.log(Level.FINE, "Created query folder ", queryFolder.getFParentGUID(), " ", location.getPath(), " ", name);
            } else {
                // Update an existing query folder.
                queryFolder = (Folder)queryFolder.createWritableCopy();
                // Updates go through a writable copy; its description is replaced with whatever
                // the dialog holds, which is an empty string if the field was left blank.
                queryFolder.setFFolderDescription(m_SaveSearchDescription);
                documentManager.mergeDocumentQueryIntoQueryFolder(m_DocumentQuery, queryFolder);
                queryFolder = folderManager.update(queryFolder);
                // Tracking the updated folder lets handleUpdateSavedSearchAction write later
                // changes into it without the dialog.
                m_CurrentQueryFolder = queryFolder;
                MessageUtils.addWccSuccessMessage(
                        queryFolder.getFFolderName(),
                        "#{wccMainBean.navigateToDestination}",
                        queryFolder,
                        SearchBarBundle.class,
                        "SAVE_SEARCH_UPDATE_SUCCESS");
                s_Logger.log(Level.FINE, "Updated query folder ", queryFolder.getPath());
            }
        } catch (Exception e) {
            // Display an error message.
            WccException userError = WccExceptionHandler.getUserError(e);
            // Only errors that WccExceptionHandler maps to a user error are shown; other failures
            // produce no message here.
            if (userError != null) {
                String message = LocalizationUtils.formatMessage(SearchBarBundle.class, "SAVE_SEARCH_ERROR", name);
                MessageUtils.addWccErrorMessage(message, userError);
            }
        }

        // The popup closes whether the save succeeded or failed, unlike the validation errors
        // above, which keep it open.
        JsfUtils.closePopup(actionEvent);

        // force search bar to rerender after closing popup
        pprSearchBarComponent();
    }

    /**
     * Updates the search text's value and makes the client aware of this its change to update the client object too.
     *
     * @param newValue The new value.
     */
    public void updateItSearchTextValue(String newValue) {
        // Callers pass non-null text; clearing goes through resetItSearchTextValue instead.
        assert newValue != null;
        RichInputText itSearchText = getItSearchText();

        if (itSearchText != null) {
            // Server value and client widget are updated together, the text JavaScript-escaped for
            // the single-quoted literal, e.g. it's becomes it\'s; once applied, any deferred text
            // is dropped.
            itSearchText.setValue(newValue);
            JsfUtils.invokeJavaScript("oracle.wcc.adf.searchBar.updateSearchText('" + itSearchText.getClientId() + "', '"
                    + StringEscapeUtils.escapeJavaScript(newValue) + "');");
            m_DeferredSearchText = null;
        }
        // inside a bounded task flow, keep the text until the inputText component is available
        else if (TaskFlowBean.isBoundedTaskFlow()) {
            // Outside a bounded task flow, a missing component means the text is not kept
            // anywhere.
            m_DeferredSearchText = newValue;
        }
    }

    /**
     * Confirmation dialog handler: on "yes" it writes the current document query into the tracked
     * saved search, and any other outcome does nothing, not even a refresh. It works on
     * m_CurrentQueryFolder, which enterQueryFolder only sets when the user may update that folder
     * and which a save or an earlier update sets as well.
     */
    public void handleUpdateSavedSearchAction(DialogEvent dialogEvent) {
        if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome())) {
            Profiler.captureEventHandler();

            try {
                // Update the existing query folder.
                DocumentManager documentManager = DocumentManager.getInstance();
                FolderManager folderManager = FolderManager.getInstance();
                // The tracked folder is copied to a writable instance before merging, and the
                // object returned by update replaces the tracked reference.
                Folder queryFolder = (Folder)m_CurrentQueryFolder.createWritableCopy();
                documentManager.mergeDocumentQueryIntoQueryFolder(m_DocumentQuery, queryFolder);
                queryFolder = folderManager.update(queryFolder);
                m_CurrentQueryFolder = queryFolder;
                MessageUtils.addWccSuccessMessage(
                        queryFolder.getFFolderName(),
                        "#{wccMainBean.navigateToDestination}",
                        queryFolder,
                        SearchBarBundle.class,
                        "SAVE_SEARCH_UPDATE_SUCCESS");
                s_Logger.log(Level.FINE, "Updated query folder ", queryFolder.getPath());
            } catch (Exception e) {
                // Display an error message.
                WccException userError = WccExceptionHandler.getUserError(e);
                if (userError != null) {
                    // The error names the tracked folder, which still refers to the previous
                    // object when the update failed.
                    String message = LocalizationUtils.formatMessage(SearchBarBundle.class, "SAVE_SEARCH_ERROR", m_CurrentQueryFolder.getFFolderName());
                    MessageUtils.addWccErrorMessage(message, userError);
                }
            }

            // Update the search bar.
            pprSearchBarComponent();
        }
    }

    /**
     * Determined whether the search bar is in global search mode. This is the case when no folder is set.
     *
     * @return <code>true</code> if the search bar is in global search mode or <code>false</code> otherwise.
     */
    public boolean isGlobalSearchMode() {
        // True only for a document search with no folder; a document query in browse mode without
        // a folder still reports false.
        return m_QueryType == QueryType.DOCUMENT_QUERY &&
                m_DocumentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS &&
                getFolder() == null;
    }

    /**
     * Returns the searchBarBean's readonly setting.
     *
     * @return Setting of the searchBarBean's readonly setting...
     */
    private boolean isReadOnly() {
        return m_ReadOnly;
    }

    /** Gets the top level component of the search bar. It is used to refresh the entire search bar. */
    private UIComponent getSearchBarComponent() {
        // The "sb" component is searched relative to the input component, so with no registered
        // input there is nothing to refresh and null is returned.
        UIComponent itSearchText = getItSearchText();
        UIComponent searchBar = (itSearchText == null) ? null : itSearchText.findComponent("sb");
        return searchBar;
    }

    /**
     * Schedules a partial refresh of the whole search bar, and does nothing when
     * getSearchBarComponent finds no component.
     */
    private void pprSearchBarComponent() {
        UIComponent searchBar = getSearchBarComponent();
        if (searchBar != null) {
            AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
            adfFacesContext.addPartialTarget(searchBar);
        }
    }

    /**
     * Clears the state of all queries.
     * <p>
     * The query folder reference will be unset and user constraints cleared.
     *
     * @param resetSearchText <code>true</code> to reset the search text in the UI, or <code>false</code> otherwise.
     */
    private void resetQuery(boolean resetSearchText) {
        // Every query object is cleared, not only the current type's, so switching types never
        // brings back stale filters or results. The document query returns to SEARCH_DESCENDANTS
        // with no folder, which is global search; counts are set to 0, hit counts to null, and
        // result lists to empty lists.
        m_DocumentQuery.setItemOffset(0);
        m_DocumentQuery.setMode(DocumentQuery.Mode.SEARCH_DESCENDANTS);
        m_DocumentQuery.setFolder(null);
        m_DocumentQuery.setSearchText(null);
        m_DocumentQuery.setAssignedToMeFilter(false);
        m_DocumentQuery.setWorkflowNameFilter(null);
        m_DocumentQuery.setBrowseListFilter(null);
        m_DocumentQuery.setAuthoredByMeFilter(false);
        m_DocumentQuery.setCheckedOutByMeFilter(false);
        m_DocumentQuery.setFavoritedByMeFilter(false);
        m_DocumentQuery.setFollowedByMeFilter(false);
        m_DocumentQuery.setExpirationDate(null);
        m_DocumentQuery.setAdvancedSearchForm(null);
        // Additional expressions and facets are cleared in place through the lists the query
        // returns.
        m_DocumentQuery.getAdditionalSearchExpressions().clear();
        m_DocumentQuery.setSortField(null);
        m_DocumentQuery.setSortDirection(null);
        m_DocumentQuery.setItemCount(0);
        m_DocumentQuery.setHitCount(null);
        m_DocumentQuery.setItems(UnmodifiableArrayList.emptyList());
        m_DocumentQuery.setLinks(UnmodifiableArrayList.emptyList());
        m_DocumentQuery.getFacets().clear();
        m_DocumentQuery.setChildFolderHitCount(null);
        m_DocumentQuery.setChildFolders(UnmodifiableArrayList.<Folder>emptyList());

        m_LibraryQuery.setItemOffset(0);
        m_LibraryQuery.setNameSubstringFilter(null);
        m_LibraryQuery.setLibraryTypeFilter(null);
        m_LibraryQuery.setCreatedByMeFilter(false);
        m_LibraryQuery.setFavoritedFilter(false);
        m_LibraryQuery.setFollowedFilter(false);
        m_LibraryQuery.setItemCount(0);
        m_LibraryQuery.setHitCount(null);
        m_LibraryQuery.setLibraries(UnmodifiableArrayList.<Library>emptyList());

        m_FolderQuery.setItemOffset(0);
        m_FolderQuery.setNameSubstringFilter(null);
        m_FolderQuery.setFavoritedFilter(false);
        m_FolderQuery.setFollowedFilter(false);
        m_FolderQuery.setItemCount(0);
        m_FolderQuery.setHitCount(null);
        m_FolderQuery.setFolders(UnmodifiableArrayList.<Folder>emptyList());

        m_FavoriteQuery.setItemOffset(0);
        m_FavoriteQuery.setNameSubstringFilter(null);
        m_FavoriteQuery.setItemCount(0);
        m_FavoriteQuery.setHitCount(null);
        m_FavoriteQuery.setFavorites(UnmodifiableArrayList.emptyList());

        // The asset query has no name filter; its search text is cleared instead.
        m_AssetQuery.setSearchText(null);
        m_AssetQuery.setItemOffset(0);
        m_AssetQuery.setItemCount(0);
        m_AssetQuery.setHitCount(null);
        m_AssetQuery.setAssets(UnmodifiableArrayList.emptyList());

        // Any saved-search association ends with the reset.
        m_CurrentQueryFolder = null;

        // performSearch passes false so the text the user just entered survives a type switch.
        if (resetSearchText) {
            resetItSearchTextValue();
        }
    }

    /**
     * Partially clears the state of the document query. This is used when entering a query folder without dropping the folder selection, so that the
     * query folder does not always run against the root folder.
     */
    private void resetDocumentQueryForQueryFolder() {
        // Unlike resetQuery this keeps the folder, mode, search text, sort, expiration date, user
        // filters, facets and advanced form; only paging, results and additional search
        // expressions are cleared before a saved search is merged in.
        m_DocumentQuery.setItemOffset(0);
        m_DocumentQuery.getAdditionalSearchExpressions().clear();
        m_DocumentQuery.setItemCount(0);
        m_DocumentQuery.setHitCount(null);
        m_DocumentQuery.setItems(UnmodifiableArrayList.emptyList());
        m_DocumentQuery.setLinks(UnmodifiableArrayList.emptyList());
        m_DocumentQuery.setChildFolderHitCount(null);
        m_DocumentQuery.setChildFolders(UnmodifiableArrayList.<Folder>emptyList());
    }

    /** Clears the search text's value to make this change available in the client. */
    private void resetItSearchTextValue() {
        // Clears both the server value and the client widget; without a registered component
        // nothing happens.
        RichInputText itSearchText = getItSearchText();
        if (itSearchText != null) {
            itSearchText.setValue("");
            JsfUtils.invokeJavaScript("oracle.wcc.adf.searchBar.clearSearchText('" + itSearchText.getClientId() + "');");
        }
    }

    /** Handles the fact that the query state changed. */
    private void handleQueryChanged() {
        // Every filter handler and search action ends here; the component argument is null when no
        // input component is registered.
        m_Controller.handleQueryChanged(this, getSearchBarComponent());
    }

    /**
     * Adds a filter to the provided filterGroup parameter that indicates query types other than document queries. Examples are libraries, folders,
     * favorites, assets, packaged searches.
     *
     * @param filterGroup Group who owns this filter
     */
    private void addQueryTypeFilter(FilterGroup filterGroup) {
        assert filterGroup != null;

        // Document queries get no type filter; every other type gets one applied, unavailable
        // filter naming that type.
        if (m_QueryType != QueryType.DOCUMENT_QUERY) {
            String label = null;

            switch (m_QueryType) {
                case LIBRARY_QUERY:
                    label = "LIBRARIES_TAG";
                    break;
                case FOLDER_QUERY:
                    label = "FOLDERS_TAG";
                    break;
                case FAVORITE_QUERY:
                    label = "FAVORITES_TAG";
                    break;
                case ASSET_QUERY:
                    label = "ASSETS_TAG";
                    break;
                case PACKAGED_SEARCH_QUERY:
                    label = "PACKAGED_SEARCH_TAG";
                    break;
            }

            // The description reuses the label, and only asset and packaged searches get an icon.
            label = LocalizationUtils.formatMessage(SearchBarBundle.class, label);
            String description = label;
            String icon =
                    (m_QueryType == QueryType.ASSET_QUERY) ? "/resources/wcc/images/clipboard.png" :
                            (m_QueryType == QueryType.PACKAGED_SEARCH_QUERY) ? "/resources/wcc/images/search_mode_icon.png" : null;
            boolean applied = true;
            boolean available = false;

            // Removing this filter returns to a fresh document query, which also clears the search
            // text.
            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();

                    try {
                        // Change to the document query.
                        setQueryType(QueryType.DOCUMENT_QUERY);
                        // resetQuery is called explicitly because setQueryType resets nothing when
                        // the type is already DOCUMENT_QUERY at click time.
                        resetQuery();
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }
    }

    /**
     * Adds a filter to the provided filterGroup parameter that shows the library being browsed or searched.
     *
     * @param filterGroup Group who owns this filter
     */
    private void addLibraryFilter(FilterGroup filterGroup) {
        assert filterGroup != null;

        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            Folder folder = m_DocumentQuery.getFolder();

            // If we're browsing a folder in a library, construct a filter entry that may take us
            // back to the library by clicking onto it.
            if (folder != null) {
                // Style and parsed path are captured as finals for the anonymous Filter, so they
                // reflect the state when the filters were built, not at click time.
                final Style style = getStyle(); // for inner class use...
                // A library needs no path parsing; for a folder, the library name comes from its
                // parsed path and may be null, in which case no library filter is added.
                final ParsedPath parsedPath = folder.isLibrary() ? null : new ParsedPath(folder); // if user chose to search in library no need to parse path
                final String libraryName = folder.isLibrary() ? folder.getFFolderName() : parsedPath.getLibraryName();
                if (libraryName != null) {
                    // The label is cut with ElFunctions.truncateAt at 20, while the description
                    // carries the full library name.
                    String label = ElFunctions.truncateAt(libraryName, 20);
                    // Browse style uses the plain library descriptions and search style the
                    // BROWSE_ variants, since only in search style is the filter a link back to
                    // browsing. The assertion states that the folder lies in an enterprise or a
                    // system library.
                    String description = (style == Style.BROWSE) ?
                            folder.isInEnterpriseLibrary() ? "ENTERPRISE_LIBRARY_X" : folder.isInSystemLibrary() ? "SYSTEM_LIBRARY_X" : null :
                            folder.isInEnterpriseLibrary() ? "BROWSE_ENTERPRISE_LIBRARY_X" : folder.isInSystemLibrary() ? "BROWSE_SYSTEM_LIBRARY_X" : null;
                    assert description != null;
                    description = LocalizationUtils.formatMessage(SearchBarBundle.class, description, libraryName);
                    // Icons follow the same enterprise/system and browse/search split, with _alt
                    // variants in search style.
                    String icon = (style == Style.BROWSE) ?
                            folder.isInEnterpriseLibrary() ? "/resources/wcc/images/tree_library.png" :
                                    folder.isInSystemLibrary() ? "/resources/wcc/images/tree_sys_library.png" : null :
                            folder.isInEnterpriseLibrary() ? "/resources/wcc/images/tree_library_alt.png" :
                                    folder.isInSystemLibrary() ? "/resources/wcc/images/tree_sys_library_alt.png" : null;
                    boolean applied = true;
                    boolean available = false;

                    Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                        // The filter is a link only in search style; under restricted navigation
                        // it additionally needs the task flow's start folder to be a library.
                        public boolean isLink() {
                            return (style == Style.SEARCH && !TaskFlowBean.isRestrictNavigationOn()) || (style == Style.SEARCH && TaskFlowBean
                                    .isRestrictNavigationOn() && TaskFlowBean.getStartFolder().isLibrary());
                        }

                        // Under restricted navigation the library filter is never removable;
                        // otherwise the default read-only rule applies.
                        public boolean isRemovable() {
                            // No library removal for restricted navigation
                            boolean results = !TaskFlowBean.isRestrictNavigationOn();
                            if (!TaskFlowBean.isRestrictNavigationOn()) {
                                results = super.isRemovable();
                            }
                            return results;
                        }

                        // The user navigates back to browsing the library.
                        public void handleLinkActivated(ActionEvent event) {
                            // Performance: Capture the event handler for performance measurements.
                            Profiler.captureEventHandler();
                            try {
                                // A library folder is used directly; otherwise the library is
                                // fetched by the path of the first breadcrumb, which the assertion
                                // expects to be a library.
                                Library library = null;
                                if (folder.isLibrary()) {
                                    // if user had choosen to search the library this will contain library object otherwise null
                                    library = (Library)folder;
                                } else {
                                    // We're searching on a folder in a library. Obtain the library for the current folder.
                                    // It should always match the first breadcrumb element.
                                    assert parsedPath.getBreadcrumbs().get(0).getItemType() == ParsedPath.ItemType.LIBRARY;

                                    String libraryPath = parsedPath.getBreadcrumbs().get(0).getItemPath();

                                    try {
                                        // A failed lookup is reported as CANNOT_ACCESS_LIBRARY and
                                        // leaves library null, so the query stays unchanged.
                                        library = (Library)FolderManager.getInstance().findByPath(folder.getWccInstanceName(), libraryPath);
                                    } catch (WccException e) {
                                        MessageUtils.addWccErrorMessage(DocumentsBundle.class, "CANNOT_ACCESS_LIBRARY", libraryName);
                                    }
                                }

                                if (library != null) {
                                    // resetQuery drops all filters and the search text, then
                                    // setFolder opens the library in browse mode. Example:
                                    // searching in a folder of library Lib and clicking this
                                    // filter browses Lib with no filters.
                                    resetQuery();

                                    // Switch into browse mode on the library.
                                    setFolder(library);
                                    handleQueryChanged();
                                    MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_ENTER_BROWSE_MODE", libraryName);
                                }
                            } catch (Exception exp) {
                                WccExceptionHandler.handleException(exp);
                            }
                        }

                        // Note: removal of the filter also means eliminating the constraint.
                        public void handleRemove(ActionEvent event) {
                            // Performance: Capture the event handler for performance measurements.
                            Profiler.captureEventHandler();

                            try {
                                // Switch back to a plain document query.
                                setQueryType(QueryType.DOCUMENT_QUERY);
                                // Removal clears everything, the same way as removing the query
                                // type filter.
                                resetQuery();
                                handleQueryChanged();
                            } catch (Exception exp) {
                                WccExceptionHandler.handleException(exp);
                            }
                        }
                    };

                    filterGroup.getFilters().add(filter);
                }
            }
        }
    }

    /**
     * Adds the folder filter to the provided filterGroup parameter.
     *
     * @param filterGroup Group who owns this filter
     */
    private void addFolderFilter(FilterGroup filterGroup) {
        assert filterGroup != null;

        // If we're in a folder within a library, construct a filter entry for that folder.
        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            // The folder is captured as final so the handlers act on exactly the folder this
            // filter shows.
            final Folder folder = m_DocumentQuery.getFolder();

            // Libraries are shown by addLibraryFilter, so they get no folder filter here.
            if (folder != null && !folder.isLibrary()) {
                final Style style = getStyle(); // for inner class use...
                // The trash folder shows a localized TRASH label instead of its stored name.
                final String folderName = folder.isTrashFolder() ?
                        LocalizationUtils.formatMessage(SearchBarBundle.class, "TRASH") :
                        folder.getFFolderName();
                String label = ElFunctions.truncateAt(folderName, 20);

                String description = null;
                String icon = null;
                // Every shortcut description uses SHORTCUT_FOLDER_X; only the icon varies, chosen
                // from the broken state first, then an enterprise or system library target, then
                // the shortcut's own folder flags.
                if (folder.isShortcut()) {
                    Folder target = folder.getTarget();
                    if (folder.isBrokenShortcut()) {
                        description = "BROKEN_SHORTCUT_X";
                        icon = "/resources/wcc/images/tree_blind_shortcut.png";
                    } else if (target instanceof Library) {
                        Library targetLibrary = (Library)target;
                        if (targetLibrary.isEnterpriseLibrary()) {
                            description = "SHORTCUT_FOLDER_X";
                            icon = "/resources/wcc/images/tree_library_shortcut.png";
                        } else if (targetLibrary.isSystemLibrary()) {
                            description = "SHORTCUT_FOLDER_X";
                            icon = "/resources/wcc/images/tree_sys_library_shortcut.png";
                        }
                    }
                    // Reached when the shortcut is not broken and its target is not an enterprise
                    // or system library.
                    if (description == null) {
                        if (folder.isQueryFolder()) {
                            description = "SHORTCUT_FOLDER_X";
                            icon = "/resources/wcc/images/tree_queryfolder_shortcut.png";
                        } else if (folder.isRetentionFolder()) {
                            description = "SHORTCUT_FOLDER_X";
                            icon = "/resources/wcc/images/tree_retn_folder_shortcut.png";
                        } else if (folder.isCloudFolder()) {
                            description = "SHORTCUT_FOLDER_X";
                            icon = "/resources/wcc/images/tree_cloudfolder_shortcut.png";
                        } else {
                            description = "SHORTCUT_FOLDER_X";
                            icon = "/resources/wcc/images/tree_folder_shortcut.png";
                        }
                    }
                } else if (folder.isQueryFolder()) {
                    // Non-shortcut special folders get fixed keys; a plain folder's key and icon
                    // depend on the style, with BROWSE_FOLDER_X and the _alt icon in search style.
                    description = "SAVED_SEARCH_X";
                    icon = "/resources/wcc/images/tree_queryfolder.png";
                } else if (folder.isRetentionFolder()) {
                    icon = "/resources/wcc/images/tree_retn_folder.png";
                    description = "RETENTION_FOLDER_X";
                } else if (folder.isCloudFolder()) {
                    icon = "/resources/wcc/images/tree_cloudfolder.png";
                    description = "CLOUD_FOLDER_X";
                } else if (folder.isTrashFolder()) {
                    icon = "/resources/wcc/images/tree_trash.png";
                    description = "TRASH";
                } else if (style == Style.BROWSE) {
                    description = "FOLDER_X";
                    icon = "/resources/wcc/images/tree_folder.png";
                } else {
                    description = "BROWSE_FOLDER_X";
                    icon = "/resources/wcc/images/tree_folder_alt.png";
                }
                assert description != null;
                assert icon != null;
                // The TRASH key takes no argument, so it is formatted without the folder name.
                if (folder.isTrashFolder()) {
                    description = LocalizationUtils.formatMessage(SearchBarBundle.class, description);
                } else {
                    description = LocalizationUtils.formatMessage(SearchBarBundle.class, description, folderName);
                }

                boolean applied = true;
                boolean available = false;

                Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                    // Only search-style folder filters are links; clicking one returns to browsing
                    // this folder.
                    public boolean isLink() {
                        return (style == Style.SEARCH);
                    }

                    // Without restricted navigation the default read-only rule decides; with it,
                    // removal is allowed only when the start folder is a library, because removal
                    // moves the constraint up to the library.
                    public boolean isRemovable() {
                        boolean results = !TaskFlowBean.isRestrictNavigationOn() || TaskFlowBean.getStartFolder().isLibrary();
                        if (!TaskFlowBean.isRestrictNavigationOn()) {
                            results = super.isRemovable();
                        }
                        return results;
                    }

                    // Switches from search mode back to browsing the folder.
                    public void handleLinkActivated(ActionEvent event) {
                        // Performance: Capture the event handler for performance measurements.
                        Profiler.captureEventHandler();
                        try {
                            // resetQuery sets the folder to null first, so setFolder sees a GUID
                            // change and applies browse mode, or search mode inside a system
                            // library, together with that library's filters.
                            resetQuery();

                            // Change search mode back to browse mode.
                            setFolder(folder);
                            handleQueryChanged();
                            MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_ENTER_BROWSE_MODE", folderName);
                        } catch (Exception exp) {
                            WccExceptionHandler.handleException(exp);
                        }
                    }

                    // Removal of the filter moves the constraint up to the library, if any.
                    public void handleRemove(ActionEvent event) {
                        // Performance: Capture the event handler for performance measurements.
                        Profiler.captureEventHandler();
                        try {
                            // Compute the library from the breadcrumb trail.
                            ParsedPath parsedPath = new ParsedPath(folder);
                            String libraryName = parsedPath.getLibraryName();
                            // With no library in the path, the constraint is dropped by resetting
                            // to a plain document query.
                            if (libraryName == null) {
                                // No library - switch back to a plain document query.
                                setQueryType(QueryType.DOCUMENT_QUERY);
                                resetQuery();
                                handleQueryChanged();
                            } else {
                                // Fetch the library. It should always match the first breadcrumb element.
                                assert parsedPath.getBreadcrumbs().get(0).getItemType() == ParsedPath.ItemType.LIBRARY;
                                String libraryPath = parsedPath.getBreadcrumbs().get(0).getItemPath();
                                try {
                                    Library library = (Library)FolderManager.getInstance().findByPath(folder.getWccInstanceName(), libraryPath);
                                    // The folder is set directly on the query rather than through
                                    // setFolder, so the mode and the other filters stay as they
                                    // are and only the folder constraint widens to the library.
                                    m_DocumentQuery.setFolder(library);
                                    handleQueryChanged();
                                } catch (WccException e) {
                                    // A failed lookup leaves the query untouched and shows an
                                    // error.
                                    MessageUtils.addWccErrorMessage(DocumentsBundle.class, "CANNOT_ACCESS_LIBRARY", libraryName);
                                }
                            }
                        } catch (Exception exp) {
                            WccExceptionHandler.handleException(exp);
                        }
                    }
                };

                filterGroup.getFilters().add(filter);
            }
        }
    }

    /**
     * Creates a new filter on default filter groups to represent the expiration date filter if one is currently applied.
     *
     * @param filterGroup Group who owns this filter
     */
    private void addAppliedExpirationDateFilter(FilterGroup filterGroup) {
        assert filterGroup != null;

        // Only for document queries.
        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            // This filter exists only inside the Expired Content system library.
            Folder folder = m_DocumentQuery.getFolder();
            String folderGUID = folder == null ? null : folder.getFFolderGUID();

            // Only if we are in the Expired Content system library.
            if (FolderManager.getExpiredContentSystemLibraryGuid().equals(folderGUID)) {
                // Determine the filter to be applied.
                final Long expirationDate = m_DocumentQuery.getExpirationDate();
                String label;
                String description;

                // The stored expiration date doubles as a mode: null or Long.MIN_VALUE means all
                // expired content, Long.MAX_VALUE all expiring content, a past instant "expired
                // since" and a future instant "expiring before". Example: a value seven days
                // before now reads as expired since that instant.
                if (expirationDate == null || expirationDate.longValue() == Long.MIN_VALUE) {
                    // Searching for expired content.
                    label = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRED_CONTENT_ALL");
                    description = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRED_CONTENT_ALL_DESC");
                } else if (expirationDate.longValue() == Long.MAX_VALUE) {
                    // Searching for expiring content.
                    label = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRING_CONTENT_ALL");
                    description = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRING_CONTENT_ALL_DESC");
                } else if (expirationDate <= System.currentTimeMillis()) {
                    // Expired since a given date.
                    Timestamp t = new Timestamp(expirationDate.longValue());
                    label = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRED_SINCE_X", t);
                    description = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRED_SINCE_X_DESC", t);
                } else {
                    // Expiring before a given date.
                    Timestamp t = new Timestamp(expirationDate.longValue());
                    label = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRING_BEFORE_X", t);
                    description = LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRING_BEFORE_X_DESC", t);
                }

                // Style picks the plain or _alt filter indicator icon.
                final Style style = getStyle(); // for inner class use...
                String icon = (style == Style.BROWSE) ? "/resources/wcc/images/filter_indicator.png" : "/resources/wcc/images/filter_indicator_alt.png";
                boolean applied = true;
                boolean available = false;

                Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                    // You can remove the filter only if it's an expired content library filter other than all.
                    public boolean isRemovable() {
                        // Removable for every choice except "all expired"; removal sets the date
                        // to null, which this filter then shows as "all expired" again.
                        return expirationDate != null && expirationDate.longValue() != Long.MIN_VALUE;
                    }

                    // Modify the search criteria so it no longer considers the expiration date.
                    public void handleRemove(ActionEvent event) {
                        // Performance: Capture the event handler for performance measurements.
                        Profiler.captureEventHandler();
                        try {
                            m_DocumentQuery.setExpirationDate(null);
                            handleQueryChanged();
                        } catch (Exception exp) {
                            WccExceptionHandler.handleException(exp);
                        }
                    }
                };

                filterGroup.getFilters().add(filter);
            }
        }
    }

    /**
     * Adds the additional search expressions currently set as constraint filters to the provided filterGroup parameter.
     *
     * @param filterGroup Group who owns this filter
     */
    private void addAdditionalSearchExpressionFilters(FilterGroup filterGroup) {
        assert filterGroup != null;

        // Constraints only apply to document query types.
        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            // The live list from the query is captured, so removal edits the query's own
            // expressions.
            final List<DocumentQuery.AdditionalSearchExpression> additionalSearchExpressions = m_DocumentQuery.getAdditionalSearchExpressions();

            // Add a removable filter for every additional search expression (constraint).
            for (final DocumentQuery.AdditionalSearchExpression additionalSearchExpression : additionalSearchExpressions) {
                String label = additionalSearchExpression.getDisplayName();
                String description = additionalSearchExpression.getDescription();

                // A missing description falls back to the display name.
                if (description == null) {
                    description = label;
                }

                final Style style = getStyle(); // for inner class use...
                String icon = (style == Style.BROWSE) ? "/resources/wcc/images/filter_indicator.png" : "/resources/wcc/images/filter_indicator_alt.png";
                boolean applied = true;
                boolean available = false;

                Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                    // Never removable under restricted navigation; otherwise the default read-only
                    // rule applies.
                    public boolean isRemovable() {
                        // Restricted navigation should not remove filters
                        boolean results = !TaskFlowBean.isRestrictNavigationOn();
                        if (!TaskFlowBean.isRestrictNavigationOn()) {
                            results = super.isRemovable();
                        }
                        return results;
                    }

                    public void handleRemove(ActionEvent event) {
                        // Performance: Capture the event handler for performance measurements.
                        Profiler.captureEventHandler();

                        try {
                            // Remove the filter from the search criteria.
                            additionalSearchExpressions.remove(additionalSearchExpression);
                            // The controller is notified while m_CurrentQueryFolder is still set,
                            // and the saved-search reference is cleared only afterwards.
                            handleQueryChanged();

                            // The query no longer matches the query folder.
                            m_CurrentQueryFolder = null;
                        } catch (Exception exp) {
                            WccExceptionHandler.handleException(exp);
                        }
                    }
                };

                filterGroup.getFilters().add(filter);
            }
        }
    }

     /**
     * Adds the browse list filter group to the provided filterGroups parameter.
     * These filters restrict the browse list to documents or folders.
     * These filters only apply to browse mode of document queries.
     *
     * @param filterGroups Groups currently available
     */
    private void addBrowseListFilterGroup(List<FilterGroup> filterGroups) {
        assert filterGroups != null;

        // Retention and cloud flags are only computed outside system libraries, and system
        // libraries already exclude the group on their own.
        Folder folder = m_DocumentQuery.getFolder();
        boolean systemLibrary = folder != null && folder.isInSystemLibrary();
        boolean retentionFolder = !systemLibrary && folder != null && folder.isRetentionFolder();
        boolean cloudFolder = !systemLibrary && folder != null && folder.isCloudFolder();
// The enterprise libraries folder is recognised by its GUID and also gets no browse list group.
boolean enterpriseLibrariesFolder = folder != null && folder.getFFolderGUID().equals(FolderManager.getEnterpriseLibrariesFolderGuid());
        // These filters are only available for document queries which are in browse folder mode.
        if (m_QueryType == QueryType.DOCUMENT_QUERY && m_DocumentQuery.getMode() == DocumentQuery.Mode.BROWSE_CHILDREN && !systemLibrary && !retentionFolder &&
            !cloudFolder && !enterpriseLibrariesFolder)
        {
            // A documents-only entry is always attempted, a folders-only entry only while the
            // checked-out-by-me filter is off.
            String filterGroupLabel = LocalizationUtils.formatMessage(SearchBarBundle.class, "BROWSE_LIST");
            FilterGroup filterGroup = new FilterGroup(this, filterGroupLabel, false);

            // Add entry to return documents only.
            addBrowseListFilter(filterGroup,
                "BROWSE_LIST_DOCUMENTS",
                "BROWSE_LIST_DOCUMENTS_DESC",
                DocumentQuery.ListFilter.DOCUMENTS);

            // Listing folders only is not offered when filtering for content checked out by the user.
            if (!m_DocumentQuery.isCheckedOutByMeFilter()) {
                addBrowseListFilter(filterGroup,
                    "BROWSE_LIST_FOLDERS",
                    "BROWSE_LIST_FOLDERS_DESC",
                    DocumentQuery.ListFilter.FOLDERS);
            }

            // The group is added whether or not addBrowseListFilter added any entries, e.g. with
            // list filter FOLDERS and checked-out-by-me on it stays empty.
            filterGroups.add(filterGroup);
        }
    }

    /**
     * Adds a filter to the given filter group that allows to change the browse list content.
     *
     * @param filterGroup The filter group.
     * @param label The label of the filter.
     * @param description The description of the filter.
     * @param listFilter The list filter to set on the query.
     */
    private void addBrowseListFilter(FilterGroup filterGroup, String label, String description, final DocumentQuery.ListFilter listFilter) {
        assert filterGroup != null;
        assert label != null;
        assert description != null;
        assert listFilter != null;

        // When a list filter is set, only that filter is shown.
        final DocumentQuery.ListFilter currentListFilter = m_DocumentQuery.getBrowseListFilter();
        // Once a list filter is set, only the matching entry is built, shown as applied and not
        // available; with none set, every entry is unapplied and available. Example: with
        // DOCUMENTS set, the FOLDERS entry is skipped.
        if (currentListFilter == null || currentListFilter == listFilter) {
            label = LocalizationUtils.formatMessage(SearchBarBundle.class, label);
            description = LocalizationUtils.formatMessage(SearchBarBundle.class, description);
            String icon = null;
            boolean applied = listFilter == currentListFilter;
            boolean available = currentListFilter == null;

            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                // Apply and remove only set or clear the list filter and notify the controller.
                public void handleApply(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_DocumentQuery.setBrowseListFilter(listFilter);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }

                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_DocumentQuery.setBrowseListFilter(null);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }
    }

    /**
     * Adds the filter group with the user related filters (authored, created, favorited, followed and checked out by the user) to the provided filter
     * groups.
     *
     * @param filterGroups Groups currently available.
     */
    private void addSystemFilterGroup(List<FilterGroup> filterGroups) {
        assert filterGroups != null;

        // These filters are not available for asset and packaged search queries.
        if (m_QueryType == QueryType.ASSET_QUERY || m_QueryType == QueryType.PACKAGED_SEARCH_QUERY) {
            // Asset and packaged searches get no user filter group at all.
            return;
        }

        // These filters are not available for the trash perspective.
        if (m_QueryType == QueryType.DOCUMENT_QUERY && m_DocumentQuery.getFolder() != null && m_DocumentQuery.getFolder().isTrashFolder()) {
            return;
        }

        // These flags are computed once up front and decide which of the five user filters are
        // built.
        boolean documentQuery = m_QueryType == QueryType.DOCUMENT_QUERY;
        boolean libraryQuery = m_QueryType == QueryType.LIBRARY_QUERY;
        boolean folderQuery = m_QueryType == QueryType.FOLDER_QUERY;
        boolean browseChildren = documentQuery && m_DocumentQuery.getMode() == DocumentQuery.Mode.BROWSE_CHILDREN;
        Folder folder = m_DocumentQuery.getFolder();
        String folderGUID = folder == null ? null : folder.getFFolderGUID();
        DocumentQuery.ListFilter listFilter = m_DocumentQuery.getBrowseListFilter();
        // The checked-out and work-in-progress GUID checks only count inside a system library,
        // hence the systemLibrary guard.
        boolean systemLibrary = folder != null && folder.isInSystemLibrary();
        boolean checkedOutContentLibrary = systemLibrary && FolderManager.getCheckedOutContentSystemLibraryGuid().equals(folderGUID);
        boolean workInProgressLibrary = systemLibrary && FolderManager.getWorkInProgressSystemLibraryGuid().equals(folderGUID);
        // The folder is read from m_DocumentQuery regardless of query type, so this flag can be
        // true only while the document query holds that folder.
        boolean enterpriseLibrariesFolder = folder != null && folder.getFFolderGUID().equals(FolderManager.getEnterpriseLibrariesFolderGuid());
        // Shortcuts, query folders, retention folders and cloud folders outside system libraries.
        boolean nonRegularFolder = documentQuery && !systemLibrary && folder != null &&
                (folder.isShortcut() || folder.isQueryFolder() || folder.isRetentionFolder() || folder.isCloudFolder());

        // The filter group label depends on the actual query type.
        boolean isSystemFilter = m_LibraryQuery.getLibraryTypeFilter() == LibraryQuery.TypeFilter.SYSTEM;
        String filterGroupLabel = null;

        // The key depends on the query type; browsing a regular folder changes it to ITEMS, and
        // the enterprise libraries folder changes it to LIBRARIES, which wins because it is
        // applied last.
        switch (m_QueryType) {
            case DOCUMENT_QUERY:
                filterGroupLabel = "DOCUMENTS";
                break;
            case LIBRARY_QUERY:
                filterGroupLabel = "LIBRARIES";
                break;
            case FOLDER_QUERY:
                filterGroupLabel = "FOLDERS";
                break;
            case FAVORITE_QUERY:
                filterGroupLabel = "FAVORITES";
                break;
        }

        if (documentQuery && browseChildren && !nonRegularFolder) {
            filterGroupLabel = "ITEMS";
        }

if (enterpriseLibrariesFolder) {
    filterGroupLabel = "LIBRARIES";
}

        filterGroupLabel = LocalizationUtils.formatMessage(SearchBarBundle.class, filterGroupLabel);
        FilterGroup filterGroup = new FilterGroup(this, filterGroupLabel, false);
        String description = null;
        final Style style = getStyle(); // for inner class use...
        String icon = (style == Style.BROWSE) ? "/resources/wcc/images/filter_indicator.png" : "/resources/wcc/images/filter_indicator_alt.png";

        // Authored-by-you is offered for document queries outside special folders, the enterprise
        // libraries folder and system libraries, except the work-in-progress library; browse mode
        // labels it BELONGING_TO_YOU.
        if (documentQuery && !nonRegularFolder && !enterpriseLibrariesFolder && (!systemLibrary || workInProgressLibrary)) {
            String label = browseChildren ? "BELONGING_TO_YOU" : "AUTHORED_BY_YOU";
            label = LocalizationUtils.formatMessage(SearchBarBundle.class, label);
            description = label;
            boolean applied = m_DocumentQuery.isAuthoredByMeFilter();
            // As with the other user filters, a filter is available exactly when it is not
            // applied, so it offers either apply or remove.
            boolean available = !applied;

            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                public void handleApply(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_DocumentQuery.setAuthoredByMeFilter(true);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }

                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_DocumentQuery.setAuthoredByMeFilter(false);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }

        // Created-by-you reads and sets m_LibraryQuery, also when it is shown in the enterprise
        // libraries folder during a document query.
        if (libraryQuery || enterpriseLibrariesFolder) {
            String label = LocalizationUtils.formatMessage(SearchBarBundle.class, "CREATED_BY_YOU");
            description = label;
            boolean applied = m_LibraryQuery.isCreatedByMeFilter();
            // It cannot be applied while the SYSTEM library type is selected; addLibraryTypeFilter
            // likewise makes SYSTEM unavailable while created-by-you or followed is on.
            boolean available = !applied && !isSystemFilter;

            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                public void handleApply(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_LibraryQuery.setCreatedByMeFilter(true);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }

                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_LibraryQuery.setCreatedByMeFilter(false);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }

        // Favorited applies to document queries outside special folders and system libraries and
        // to library and folder queries; the handlers switch on the query type at click time, so
        // they act on whichever query is current then.
        if ((documentQuery && !nonRegularFolder && !systemLibrary) || libraryQuery || folderQuery) {
            String label = LocalizationUtils.formatMessage(SearchBarBundle.class, "FAVORITED_BY_YOU");
            description = label;

            boolean applied = false;

            switch (m_QueryType) {
                case DOCUMENT_QUERY:
                    applied = m_DocumentQuery.isFavoritedByMeFilter();
                    break;
                case LIBRARY_QUERY:
                    applied = m_LibraryQuery.isFavoritedFilter();
                    break;
                case FOLDER_QUERY:
                    applied = m_FolderQuery.isFavoritedFilter();
                    break;
            }

            boolean available = !applied;

            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                public void handleApply(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        switch (m_QueryType) {
                            case DOCUMENT_QUERY:
                                m_DocumentQuery.setFavoritedByMeFilter(true);
                                break;
                            case LIBRARY_QUERY:
                                m_LibraryQuery.setFavoritedFilter(true);
                                break;
                            case FOLDER_QUERY:
                                m_FolderQuery.setFavoritedFilter(true);
                                break;
                        }

                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }

                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        switch (m_QueryType) {
                            case DOCUMENT_QUERY:
                                m_DocumentQuery.setFavoritedByMeFilter(false);
                                break;
                            case LIBRARY_QUERY:
                                m_LibraryQuery.setFavoritedFilter(false);
                                break;
                            case FOLDER_QUERY:
                                m_FolderQuery.setFavoritedFilter(false);
                                break;
                        }

                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }

        if ((documentQuery && !nonRegularFolder && !systemLibrary) || libraryQuery || folderQuery) {
            String label = LocalizationUtils.formatMessage(SearchBarBundle.class, "FOLLOWED_BY_YOU");
            description = label;

            boolean applied = false;

            switch (m_QueryType) {
                case DOCUMENT_QUERY:
                    applied = m_DocumentQuery.isFollowedByMeFilter();
                    break;
                case LIBRARY_QUERY:
                    applied = m_LibraryQuery.isFollowedFilter();
                    break;
                case FOLDER_QUERY:
                    applied = m_FolderQuery.isFollowedFilter();
                    break;
            }
            // Followed mirrors favorited but, like created-by-you, cannot be applied while the
            // SYSTEM library type is selected.
            boolean available = !applied && !isSystemFilter;

            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                public void handleApply(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        switch (m_QueryType) {
                            case DOCUMENT_QUERY:
                                m_DocumentQuery.setFollowedByMeFilter(true);
                                break;
                            case LIBRARY_QUERY:
                                m_LibraryQuery.setFollowedFilter(true);
                                break;
                            case FOLDER_QUERY:
                                m_FolderQuery.setFollowedFilter(true);
                                break;
                        }

                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }

                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        switch (m_QueryType) {
                            case DOCUMENT_QUERY:
                                m_DocumentQuery.setFollowedByMeFilter(false);
                                break;
                            case LIBRARY_QUERY:
                                m_LibraryQuery.setFollowedFilter(false);
                                break;
                            case FOLDER_QUERY:
                                m_FolderQuery.setFollowedFilter(false);
                                break;
                        }

                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }

        // A filter to filter the documents by who has them checked out is offered when browsing (unless only folders are listed)
        // or within the checked out content library.
        if (documentQuery && !nonRegularFolder && !enterpriseLibrariesFolder && (browseChildren && listFilter != DocumentQuery.ListFilter.FOLDERS || checkedOutContentLibrary)) {
            // Example: browsing a regular folder with list filter FOLDERS hides this filter, while
            // inside the checked-out content library it is shown even though that library is
            // searched rather than browsed.
            String label = LocalizationUtils.formatMessage(SearchBarBundle.class, "CHECKED_OUT_BY_YOU");
            description = label;
            boolean applied = m_DocumentQuery.isCheckedOutByMeFilter();
            boolean available = !applied;

            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                public void handleApply(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_DocumentQuery.setCheckedOutByMeFilter(true);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }

                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_DocumentQuery.setCheckedOutByMeFilter(false);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }

        // The group is added only if at least one filter was built; a folder query, for instance,
        // yields only favorited and followed under FOLDERS.
        if (filterGroup.getFilters().size() > 0) {
            filterGroups.add(filterGroup);
        }
    }

    /**
     * Adds the expired content and expiring content filter groups to the provided filterGroups parameter if the currently selected library or folder is the
     * Expired Content system library.
     *
     * @param filterGroups Groups currently available
     */
    private void addExpiredContentFilterGroups(List<FilterGroup> filterGroups) {
        assert filterGroups != null;

        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            Folder folder = m_DocumentQuery.getFolder();
            String folderGUID = folder == null ? null : folder.getFFolderGUID();

            // Two groups of four day offsets; Integer.MIN_VALUE and Integer.MAX_VALUE are the
            // sentinel values for "all".
            if (FolderManager.getExpiredContentSystemLibraryGuid().equals(folderGUID)) {
                // Show expired content.
                FilterGroup filterGroup = new FilterGroup(
                        this, LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRED_CONTENT"), false);
                addExpiredContentFilter(filterGroup, "EXPIRED_CONTENT_ALL", "EXPIRED_CONTENT_ALL_DESC", Integer.MIN_VALUE);
                // A negative offset stores an instant that many days before now, which
                // addAppliedExpirationDateFilter then shows as expired since that instant.
                addExpiredContentFilter(filterGroup, "EXPIRED_CONTENT_1", "EXPIRED_CONTENT_1_DESC", -1);
                addExpiredContentFilter(filterGroup, "EXPIRED_CONTENT_7", "EXPIRED_CONTENT_7_DESC", -7);
                addExpiredContentFilter(filterGroup, "EXPIRED_CONTENT_30", "EXPIRED_CONTENT_30_DESC", -30);
                filterGroups.add(filterGroup);

                // Show expiring content.
                filterGroup = new FilterGroup(
                        this, LocalizationUtils.formatMessage(SearchBarBundle.class, "EXPIRING_CONTENT"), false);
                addExpiredContentFilter(filterGroup, "EXPIRING_CONTENT_ALL", "EXPIRING_CONTENT_ALL_DESC", Integer.MAX_VALUE);
                // A positive offset stores an instant in the future, shown as expiring before that
                // instant.
                addExpiredContentFilter(filterGroup, "EXPIRING_CONTENT_1", "EXPIRING_CONTENT_1_DESC", 1);
                addExpiredContentFilter(filterGroup, "EXPIRING_CONTENT_7", "EXPIRING_CONTENT_7_DESC", 7);
                addExpiredContentFilter(filterGroup, "EXPIRING_CONTENT_30", "EXPIRING_CONTENT_30_DESC", 30);
                filterGroups.add(filterGroup);
            }
        }
    }

    /**
     * Adds an expired content filter to the given filter group that sets an expiration date constraint on the query. The value for <i>expirationDateOffset</i>
     * has a special meaning: {@link Integer#MIN_VALUE} means: expired content for all dates and {@link Integer#MAX_VALUE} expiring content for all dates.
     *
     * @param filterGroup The filter group.
     * @param label The label of the filter.
     * @param description The description of the filter.
     * @param expirationDateOffset The expiration date offset in days or one of the special values.
     */
    private void addExpiredContentFilter(FilterGroup filterGroup, String label, String description, final int expirationDateOffset) {
        assert filterGroup != null;
        assert label != null;
        assert description != null;

        label = LocalizationUtils.formatMessage(SearchBarBundle.class, label);
        description = LocalizationUtils.formatMessage(SearchBarBundle.class, description);
        String icon = getStyle() == Style.BROWSE ? "/resources/wcc/images/filter_indicator.png" : "/resources/wcc/images/filter_indicator_alt.png";
        // Every entry is built unapplied and available; the applied choice is shown by
        // addAppliedExpirationDateFilter instead.
        boolean applied = false;
        boolean available = true;

        Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
            public void handleApply(ActionEvent event) {
                // Performance: Capture the event handler for performance measurements.
                Profiler.captureEventHandler();

                try {
                    long expirationDate;
                    // Sentinel offsets map to Long.MIN_VALUE and Long.MAX_VALUE, the values
                    // addAppliedExpirationDateFilter recognises as "all expired" and "all
                    // expiring".
                    if (expirationDateOffset == Integer.MIN_VALUE) {
                        expirationDate = Long.MIN_VALUE;
                    } else if (expirationDateOffset == Integer.MAX_VALUE) {
                        expirationDate = Long.MAX_VALUE;
                    } else {
                        // Other offsets are added as days on a calendar in the user's time zone
                        // and formatting locale, so offset -1 yields the same wall-clock time one
                        // calendar day earlier, even across a daylight-saving change.
                        LocalizationPreferences localizationPreferences = WccContext.getWccSession().getLocalizationPreferences();
                        TimeZone timeZone = localizationPreferences.getTimeZone();
                        Locale locale = localizationPreferences.getFormattingLocale();
                        GregorianCalendar calendar = new GregorianCalendar(timeZone, locale);
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.add(GregorianCalendar.DAY_OF_MONTH, expirationDateOffset);
                        expirationDate = calendar.getTimeInMillis();
                    }

                    m_DocumentQuery.setExpirationDate(Long.valueOf(expirationDate));
                    handleQueryChanged();
                } catch (Exception exp) {
                    WccExceptionHandler.handleException(exp);
                }
            }

            public void handleRemove(ActionEvent event) {
                // Performance: Capture the event handler for performance measurements.
                Profiler.captureEventHandler();
                try {
                    m_DocumentQuery.setExpirationDate(null);
                    handleQueryChanged();
                } catch (Exception exp) {
                    WccExceptionHandler.handleException(exp);
                }
            }
        };

        filterGroup.getFilters().add(filter);
    }

    /**
     * Creates two filter groups, one for "Assigned to Me" in which the WccUser is designated as an assignee for any workflow step. The second filter group
     * contains any active workflow as a filter.
     *
     * @param filterGroups The filter groups to modify.
     */
    private void addContentInWorkflowFilterGroups(List<FilterGroup> filterGroups) {
        assert filterGroups != null;

        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            Folder folder = m_DocumentQuery.getFolder();
            String folderGUID = folder == null ? null : folder.getFFolderGUID();

            // Only within the Content in Workflow system library.
            if (FolderManager.getContentInWorkflowSystemLibraryGuid().equals(folderGUID)) {
                // Unlike the other groups, this icon ignores the style and always uses the plain
                // indicator.
                String icon = "/resources/wcc/images/filter_indicator.png";
                // folder is non-null here because its GUID matched the Content in Workflow library
                // GUID.
                WccInstance wccInstance = WccContext.getWccInstance(folder.getWccInstanceName());

                // Create Assigned To Me filter only if the configuration is set to true.
                if (ConfigurationManager.getInstance().isWorkflowInQueueEnabled(wccInstance)) {
                    // Assigned-to-you gets its own DOCUMENTS group only when workflow-in-queue is
                    // enabled on the instance, the same setting setFolder uses when entering this
                    // library.
                    FilterGroup filterGroup = new FilterGroup(
                            this, LocalizationUtils.formatMessage(SearchBarBundle.class, "DOCUMENTS"), false);

                    String label = LocalizationUtils.formatMessage(SearchBarBundle.class, "ASSIGNED_TO_YOU");
                    boolean applied = m_DocumentQuery.isAssignedToMeFilter();

                    // The label doubles as the description, and the filter is available exactly
                    // when not applied.
                    Filter filter = new Filter(filterGroup, label, label, icon, applied, !applied) {
                        public void handleApply(ActionEvent event) {
                            // Performance: Capture the event handler for performance measurements.
                            Profiler.captureEventHandler();
                            try {
                                m_DocumentQuery.setAssignedToMeFilter(true);
                                handleQueryChanged();
                            } catch (Exception exp) {
                                WccExceptionHandler.handleException(exp);
                            }
                        }

                        public void handleRemove(ActionEvent event) {
                            // Performance: Capture the event handler for performance measurements.
                            Profiler.captureEventHandler();
                            try {
                                m_DocumentQuery.setAssignedToMeFilter(false);
                                handleQueryChanged();
                            } catch (Exception exp) {
                                WccExceptionHandler.handleException(exp);
                            }
                        }
                    };

                    filterGroup.getFilters().add(filter);
                    filterGroups.add(filterGroup);
                }

                // Create the workflow name filter group only if there's at least one active workflow we can select from.
                ArrayList<Workflow> activeWorkflows = WorkflowManager.getInstance().getActiveWorkflows(wccInstance);

                // An empty active workflow list produces no workflow group.
                if (activeWorkflows.size() > 0) {
                    String currentWorkflowNameFilter = m_DocumentQuery.getWorkflowNameFilter();
                    FilterGroup filterGroup = new FilterGroup(
                            this, LocalizationUtils.formatMessage(SearchBarBundle.class, "WORKFLOW_NAME"), false);

                    for (Workflow w : activeWorkflows) {
                        // Create a workflow name filter for every active workflow.
                        final String wfName = w.getDWfName();
                        // A workflow filter is applied when its name equals the current workflow
                        // name filter, so at most one is applied, and none when that filter is
                        // null.
                        boolean applied = wfName.equals(currentWorkflowNameFilter);

                        // if the description field is empty, default the description
                        // on the UI to be workflow name
                        String wfDesc = w.getDWfDescription();
                        // When trimAndNormalizeEmptyToNull yields null, the workflow name is used
                        // as the description.
                        wfDesc = StringUtils.trimAndNormalizeEmptyToNull(wfDesc) == null ? wfName : wfDesc;

                        Filter filter = new Filter(filterGroup, wfName, wfDesc, icon, applied, !applied) {
                            public void handleApply(ActionEvent event) {
                                // Performance: Capture the event handler for performance measurements.
                                Profiler.captureEventHandler();
                                try {
                                    m_DocumentQuery.setWorkflowNameFilter(wfName);
                                    handleQueryChanged();
                                } catch (Exception exp) {
                                    WccExceptionHandler.handleException(exp);
                                }
                            }

                            public void handleRemove(ActionEvent event) {
                                // Performance: Capture the event handler for performance measurements.
                                Profiler.captureEventHandler();
                                try {
                                    m_DocumentQuery.setWorkflowNameFilter(null);
                                    handleQueryChanged();
                                } catch (Exception exp) {
                                    WccExceptionHandler.handleException(exp);
                                }
                            }
                        };

                        filterGroup.getFilters().add(filter);
                    }

                    filterGroups.add(filterGroup);
                }
            }
        }
    }

    /**
     * Adds a filter group with the library type filters for a library query to the provided filterGroups parameter.
     *
     * @param filterGroups Groups currently available
     */
    private void addLibraryTypeFilterGroup(List<FilterGroup> filterGroups) {
        assert filterGroups != null;

        if (m_QueryType == QueryType.LIBRARY_QUERY) {
            // Both library types are built at indentation 0.
            FilterGroup filterGroup = new FilterGroup(this, LocalizationUtils.formatMessage(SearchBarBundle.class, "LIBRARY_TYPE"), false);
            addLibraryTypeFilter(filterGroup, "LIBRARY_TYPE_ENTERPRISE", 0, "LIBRARY_TYPE_ENTERPRISE_DESC", LibraryQuery.TypeFilter.ENTERPRISE);
            addLibraryTypeFilter(filterGroup, "LIBRARY_TYPE_SYSTEM", 0, "LIBRARY_TYPE_SYSTEM_DESC", LibraryQuery.TypeFilter.SYSTEM);
            filterGroups.add(filterGroup);
        }
    }

    /**
     * Adds a filter to the given filter group that sets an library type constraint on the query.
     *
     * @param filterGroup The filter group.
     * @param label The label of the filter.
     * @param labelIndentation The indentation level of the label.
     * @param description The description of the filter.
     * @param typeFilter The type filter to set on the query.
     */
    private void addLibraryTypeFilter(
            FilterGroup filterGroup, String label, final int labelIndentation, String description, final LibraryQuery.TypeFilter typeFilter) {
        assert filterGroup != null;
        assert label != null;
        assert description != null;
        assert typeFilter != null;

        final LibraryQuery.TypeFilter currentTypeFilter = m_LibraryQuery.getLibraryTypeFilter();

        // Same pattern as the browse list: once a type is chosen only that entry remains, applied.
        // SYSTEM is also unavailable while created-by-you or followed is applied.
        if (currentTypeFilter == null || currentTypeFilter == typeFilter) {
            label = LocalizationUtils.formatMessage(SearchBarBundle.class, label);
            description = LocalizationUtils.formatMessage(SearchBarBundle.class, description);
            String icon = getStyle() == Style.BROWSE ? "/resources/wcc/images/filter_indicator.png" : "/resources/wcc/images/filter_indicator_alt.png";
            boolean applied = typeFilter == currentTypeFilter;
            boolean available =
                    currentTypeFilter == null &&
                            (typeFilter != LibraryQuery.TypeFilter.SYSTEM || !(m_LibraryQuery.isCreatedByMeFilter() || m_LibraryQuery.isFollowedFilter()));

            Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                // Overrides the default indentation of 0 with the value passed in.
                @Override
                public int getLabelIndentation() {
                    return labelIndentation;
                }

                public void handleApply(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_LibraryQuery.setLibraryTypeFilter(typeFilter);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }

                public void handleRemove(ActionEvent event) {
                    // Performance: Capture the event handler for performance measurements.
                    Profiler.captureEventHandler();
                    try {
                        m_LibraryQuery.setLibraryTypeFilter(null);
                        handleQueryChanged();
                    } catch (Exception exp) {
                        WccExceptionHandler.handleException(exp);
                    }
                }
            };

            filterGroup.getFilters().add(filter);
        }
    }

    /**
     * Adds a filter group for every facet of the document query, with a filter for every facet value.
     *
     * @param filterGroups Groups currently available
     */
    private void addFacetedNavigationFilterGroups(List<FilterGroup> filterGroups) {
        assert filterGroups != null;

        if (m_QueryType == QueryType.DOCUMENT_QUERY) {
            // One group per facet of the document query, each with one filter per facet value.
            for (DocumentQuery.Facet facet : m_DocumentQuery.getFacets()) {
                FilterGroup filterGroup = new FilterGroup(this, facet.getDisplayName(), false);

                for (final DocumentQuery.FacetValue facetValue : facet.getFacetValues()) {
                    // Facet name and value are captured as plain keys; the handlers do not change
                    // the captured facetValue but look it up again in the query's current facets
                    // at click time.
                    final String facetName = facet.getName();
                    final String facetValueValue = facetValue.getValue();
                    final Integer facetValueCount = facetValue.getCount();
                    String label = facetValue.getDisplayName();

                    // A value without a display name is shown with the dynamic form's
                    // NO_SELECTION_LABEL.
                    if (label == null || label.length() == 0) {
                        label = LocalizationUtils.formatMessage(DynamicFormBundle.class, "NO_SELECTION_LABEL");
                    }

                    String description = LocalizationUtils.formatMessage(SearchBarBundle.class, "FACETED_NAVIGATION", facet.getDisplayName(), label);
                    String icon = getStyle() == Style.BROWSE ? "/resources/wcc/images/filter_indicator.png" : "/resources/wcc/images/filter_indicator_alt.png";

                    boolean applied = facetValue.isConstraint();
                    boolean available = !applied;

                    Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                        // The only filter type that reports a count: the facet value's count when
                        // the filter was built.
                        public Integer getCount() {
                            return facetValueCount;
                        }

                        public void handleApply(ActionEvent event) {
                            // Performance: Capture the event handler for performance measurements.
                            Profiler.captureEventHandler();
                            try {
                                DocumentQuery.FacetValue facetValue = getFacetValue();

                                // If the value is no longer among the facets, apply only notifies
                                // the controller without changing anything; remove behaves the
                                // same way.
                                if (facetValue != null) {
                                    facetValue.setConstraint(true);
                                }

                                handleQueryChanged();
                            } catch (Exception exp) {
                                WccExceptionHandler.handleException(exp);
                            }
                        }

                        public void handleRemove(ActionEvent event) {
                            // Performance: Capture the event handler for performance measurements.
                            Profiler.captureEventHandler();
                            try {
                                DocumentQuery.FacetValue facetValue = getFacetValue();
                                if (facetValue != null) {
                                    facetValue.setConstraint(false);
                                }

                                handleQueryChanged();
                            } catch (Exception exp) {
                                WccExceptionHandler.handleException(exp);
                            }
                        }

                        // Looks up the matching facet value in the current facets of the query.
                        private DocumentQuery.FacetValue getFacetValue() {
                            // Linear search by facet name, then by value; the labeled break leaves
                            // both loops at the first match, and null is returned when nothing
                            // matches.
                            DocumentQuery.FacetValue facetValue = null;

                            search_facet:
                            for (DocumentQuery.Facet testFacet : m_DocumentQuery.getFacets()) {
                                if (testFacet.getName().equals(facetName)) {
                                    for (DocumentQuery.FacetValue testFacetValue : testFacet.getFacetValues()) {
                                        if (testFacetValue.getValue().equals(facetValueValue)) {
                                            facetValue = testFacetValue;
                                            break search_facet;
                                        }
                                    }
                                }
                            }

                            return facetValue;
                        }
                    };

                    filterGroup.getFilters().add(filter);
                }

                // A facet with no values produces no group.
                if (filterGroup.getFilters().size() > 0) {
                    filterGroups.add(filterGroup);
                }
            }
        }
    }

    /**
     * Adds a new filter group containing the filter to invoke the various advanced search forms to the provided filterGroups parameter.
     *
     * @param filterGroups Groups currently available
     */
    private void addSearchFormFilterGroup(List<FilterGroup> filterGroups) {
        assert filterGroups != null;

        Folder folder = m_DocumentQuery.getFolder();
        boolean systemLibrary = folder != null && folder.isInSystemLibrary();
        // Search forms are offered only in search mode outside system libraries, and the group is
        // flagged as a search form group.
        if (m_QueryType == QueryType.DOCUMENT_QUERY && m_DocumentQuery.getMode() == DocumentQuery.Mode.SEARCH_DESCENDANTS && !systemLibrary) {
            FilterGroup filterGroup = new FilterGroup(this, LocalizationUtils.formatMessage(SearchBarBundle.class, "SEARCH_FORMS"), true);
            Form form = m_DocumentQuery.getAdvancedSearchForm();

            // With no form applied, every advanced search profile becomes a link that opens its
            // form in the pSearchForm popup; with one applied, only that form is listed, as
            // applied.
            if (form == null) {
                // Create a filter for every advanced search profile so it can be used to invoke its advanced search form.
                for (final Profile profile : FormManager.getInstance().getAdvancedSearchProfiles(null)) {
                    String label = profile.getDpDisplayLabel();
                    String description = LocalizationUtils.formatMessage(SearchBarBundle.class, "SEARCH_FORM_X", label);
                    String icon = getStyle() == Style.BROWSE ? "/resources/wcc/images/search_indicator.png" : "/resources/wcc/images/toolbar_search.png";

                    boolean applied = false;
                    boolean available = true;

                    Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                        public boolean isLink() {
                            return true;
                        }

                        public void handleApply(ActionEvent event) {
                            // Performance: Capture the event handler for performance measurements.
                            Profiler.captureEventHandler();
                            try {
                                // The chosen form only goes into the dynamic form bean; the query
                                // changes when handleSearchFormActionEvent validates and applies
                                // it.
                                Form form = FormManager.getInstance().getAdvancedSearchForm(profile);
                                m_DynamicFormBean.setForm(form);
                                RichPopup pSearchForm = (RichPopup)getItSearchText().findComponent("pSearchForm");
                                pSearchForm.show(new RichPopup.PopupHints());
                            } catch (Exception exp) {
                                WccExceptionHandler.handleException(exp);
                            }
                        }
                    };

                    filterGroup.getFilters().add(filter);
                }
            } else {
                // Only one applied search form filter; the entry shows the form name.
                String label = form.getDisplayName();
                String description = LocalizationUtils.formatMessage(SearchBarBundle.class, "SEARCH_FORM_X", label);
                String icon = getStyle() == Style.BROWSE ? "/resources/wcc/images/search_indicator.png" : "/resources/wcc/images/toolbar_search.png";

                boolean applied = true;
                boolean available = false;

                Filter filter = new Filter(filterGroup, label, description, icon, applied, available) {
                    public boolean isLink() {
                        return true;
                    }

                    public void handleLinkActivated(ActionEvent event) {
                        // Performance: Capture the event handler for performance measurements.
                        Profiler.captureEventHandler();
                        try {
                            // Edit a copy of the applied form.
                            Form copyForm = FormManager.getInstance().getForm(form);
                            // The applied form stays on the query until the edited copy is
                            // submitted; cancelling resets only the dynamic form bean.
                            m_DynamicFormBean.setForm(copyForm);
                            RichPopup pSearchForm = (RichPopup)getItSearchText().findComponent("pSearchForm");
                            pSearchForm.show(new RichPopup.PopupHints());
                        } catch (Exception exp) {
                            WccExceptionHandler.handleException(exp);
                        }
                    }

                    public void handleRemove(ActionEvent event) {
                        // Performance: Capture the event handler for performance measurements.
                        Profiler.captureEventHandler();
                        try {
                            m_DocumentQuery.setAdvancedSearchForm(null);
                            handleQueryChanged();
                        } catch (Exception exp) {
                            WccExceptionHandler.handleException(exp);
                        }
                    }
                };

                filterGroup.getFilters().add(filter);
            }

            // The group is empty only when there are no advanced search profiles.
            if (filterGroup.getFilters().size() > 0) {
                filterGroups.add(filterGroup);
            }
        }
    }

    /**
     * Sets Folder Picker default library selection to be current search context should it include one else leaves the default library selection unchanged.
     *
     * @param folderLovBean FolderLovBean in gd active window
     */
    private void setDefaultLibrary(FolderLovBean folderLovBean) {
        // Restricted navigation defaults the value list to the start folder.
        s_Logger.log(Level.FINEST, "TaskFlowBean.isRestrictNavigationOn() = " + TaskFlowBean.isRestrictNavigationOn());
        // Restricted navigation replaces the default library logic entirely.
        if (TaskFlowBean.isRestrictNavigationOn()) {
            setTreeRootAtStartFolder(folderLovBean);
            return;
        }

        // Get library from search context.
        SearchBean searchBean = SearchBean.getCurrentInstance();
        // The folder comes from the SearchBean's search bar bean, which need not be this instance.
        SearchBarBean sbb = searchBean.getSearchBarBean();
        DocumentsBean.getCurrentInstance();
        Folder folder = sbb.getFolder();
        if (folder != null) {
            Library parent = null;
            // For a folder in an enterprise library, the library comes from the first breadcrumb's
            // path; folders with other path types leave parent null.
            if (!folder.isLibrary()) {
                // Search occurred within a library so get it and set it as the default library.
                ParsedPath path = new ParsedPath(folder);
                if (path.getPathType() == ParsedPath.PathType.ENTERPRISE_LIBRARY) {
                    String libPath = path.getBreadcrumbs().get(0).getItemPath();
                    Folder library = null;
                    try {
                        library = FolderManager.getInstance().findByPath(null, libPath);
                    } catch (WccException wcc) {
                        if (wcc.getErrorNumber() == 12418) {
                            // pass through
                            library = null;
                        }
                    }

                    // Any WccException from the lookup leaves library null, so no default is set.
                    parent = library == null ? null : (Library)library;
                }
            } else {
                // A library folder is used through a writable copy.
                parent = (Library)folder.createWritableCopy();  // If user chose to search rather than browse within another library
            }

            if (parent != null) {
                // Check whether the user may create child folders in the parent library
                CapabilitiesManager cm = CapabilitiesManager.getInstance();
                Set<CapabilitiesManager.Capability> capsToInquire = new HashSet<CapabilitiesManager.Capability>();
                capsToInquire = Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER);
                Map<String, Boolean> capsReturned = cm.getCapabilities(Collections.singletonList(parent), capsToInquire);
                // The default library is set only when the user may create child folders in it;
                // otherwise the picker keeps its own default.
                if (capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString())) {
                    folderLovBean.setDefaultLibrary(parent);
                }
            }
        }
    }

    /**
     * If restrict navigation is on, only allow Tree selection values to be those under the tree root start node. This will replace setDefaultLibrary() for
     * same purpose.
     *
     * @param folderLovBean FolderLovBean in gd active window
     */
    private void setTreeRootAtStartFolder(FolderLovBean folderLovBean) {
        s_Logger.log(Level.FINEST, "ENTER ==>");
        // The start folder becomes the tree root only when it exists and the user may create child
        // folders in it; otherwise the picker is left as it is.
        boolean restrictNavigation = TaskFlowBean.isRestrictNavigationOn();

        // Restricted values are what has been passed in (startFolder)
        if (restrictNavigation) {
            Folder startFolder = TaskFlowBean.getStartFolder();
            if (startFolder != null) {
                CapabilitiesManager cm = CapabilitiesManager.getInstance();
                Set<CapabilitiesManager.Capability> capsToInquire = new HashSet<CapabilitiesManager.Capability>();
                capsToInquire = Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER);
                Map<String, Boolean> capsReturned = cm.getCapabilities(Collections.singletonList(startFolder), capsToInquire);
                if (capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString())) {
                    s_Logger.log(Level.FINE, "going to call folderLovBean.setTreeRootAsStartFolder()");
                    folderLovBean.setTreeRootAtStartFolder(startFolder);
                }
            }
        } // end of restrictNavigation = true

    }

    /**
     * Sets Folder Picker default library selection to be current search context should it include one else leaves the default library selection unchanged.
     *
     * @param folderPickerBean FolderPickerBean in gd active window
     */
    private void setDefaultLibrary(FolderPickerBean folderPickerBean) {
        // This overload is the one the save-search popup uses; restricted navigation again hands
        // over to the start-folder variant.
        if (TaskFlowBean.isRestrictNavigationOn()) {
            setFolderPickerAtStartFolder(folderPickerBean);
            return;
        }

        // Get library from search context.
        SearchBean searchBean = SearchBean.getCurrentInstance();
        SearchBarBean sbb = searchBean.getSearchBarBean();
        Folder folder = sbb.getFolder();
        if (folder != null) {
            // Unlike the FolderLovBean overload, library folders are not treated separately and no
            // create-child capability is checked before setting the default.
            ParsedPath path = new ParsedPath(folder);
            if (ParsedPath.PathType.ENTERPRISE_LIBRARY.equals(path.getPathType())) {
                List<ParsedPath.Breadcrumb> pathElements = path.getBreadcrumbs();

                ParsedPath.Breadcrumb libraryCrumb = pathElements.get(0);
                String librayPath = libraryCrumb.getItemPath();

                Library library = null;
                try {
                    library = (Library)FolderManager.getInstance().findByPath(null, librayPath);
                } catch (WccException wcc) {
                    if (wcc.getErrorNumber() == 12418) {
                        // pass through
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
     * If restrict navigation is on, only allow Folder selection values to be those under the tree root start node. This will replace setDefaultLibrary() for
     * same purpose.
     *
     * @param folderPickerBean FolderPickerBean in gd active window
     */
    private void setFolderPickerAtStartFolder(FolderPickerBean folderPickerBean) {
        s_Logger.log(Level.FINEST, "ENTER ==>");
        // Mirrors setTreeRootAtStartFolder, but limits the folder picker to the start folder
        // instead of a tree.
        boolean restrictNavigation = TaskFlowBean.isRestrictNavigationOn();

        // Restricted values are what has been passed in (startFolder)
        if (restrictNavigation) {
            Folder startFolder = TaskFlowBean.getStartFolder();
            if (startFolder != null) {
                CapabilitiesManager cm = CapabilitiesManager.getInstance();
                Set<CapabilitiesManager.Capability> capsToInquire = new HashSet<CapabilitiesManager.Capability>();
                capsToInquire = Collections.singleton(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER);
                Map<String, Boolean> capsReturned = cm.getCapabilities(Collections.singletonList(startFolder), capsToInquire);
                if (capsReturned.get(CapabilitiesManager.Capability.CREATE_CHILD_FOLDER.toString())) {
                    s_Logger.log(Level.FINE, "going to call folderPickerBean.setFolderPickerAtStartFolder()");
                    folderPickerBean.setFolderPickerAtStartFolder(startFolder);
                }
            }
        } // end of restrictNavigation = true
    }

    /**
     * FilterGroup represents a group of filters which may be displayed within an accordion on the client. Each filter must be added to this class's list of
     * filters.
     *
     * @see Filter
     * @see #getFilters()
     */
    public static class FilterGroup implements Serializable {
        /** The search bar bean we participate in. */
        final private SearchBarBean m_SearchBarBean;

        /** Label of the filter group. */
        final private String m_Label;

        /** List of Filter entries that can be applied. */
        final private ArrayList<Filter> m_Filters;

        /** If true, then this filter group represents an Advanced Search form group. */
        final private boolean m_SearchFormFilterGroup;

        /** The display start index of the filters we display. This is controlled using more... and previous... controls. */
        private int m_DisplayStartIndex;

        /**
         * Constructs a FilterGroup instance and initializes the state of this bean.
         *
         * @param searchBarBean The search bar we're a filter group of.
         * @param label Label of the filter group.
         * @param searchFormFilterGroup If <code>true</code> then this filter group represents an advanced search form filter group.
         */
        private FilterGroup(SearchBarBean searchBarBean, String label, boolean searchFormFilterGroup) {
            assert searchBarBean != null;

            // The label may be null, as for the applied-filters collector built in executeQuery.
            m_SearchBarBean = searchBarBean;
            m_Label = label;
            m_Filters = new ArrayList<Filter>();
            m_SearchFormFilterGroup = searchFormFilterGroup;
            m_DisplayStartIndex = 0;
        }

        /**
         * Returns the associated SearchBarBean we participate in.
         *
         * @return The SearchBarBean.
         */
        private SearchBarBean getSearchBarBean() {
            return m_SearchBarBean;
        }

        /**
         * Returns the label of the filter group.
         *
         * @return The label.
         */
        public String getLabel() {
            return m_Label;
        }

        /**
         * Returns the filters of this FilterGroup instance.
         *
         * @return The filters.
         */
        public ArrayList<Filter> getFilters() {
            // Returns the live list; the builders and executeQuery add to it directly.
            return m_Filters;
        }

        /**
         * Returns <code>true</code> if this filter group represents an advanced search form filter group.
         *
         * @return <code>true</code> if this filter group represents an advanced search form filter group; <code>false</code> otherwise.
         */
        public boolean getSearchFormFilterGroup() {
            return m_SearchFormFilterGroup;
        }

        /**
         * Returns the display start index of the filters we display. This is controlled using more... and previous... controls.
         */
        public int getDisplayStartIndex() {
            return m_DisplayStartIndex;
        }

        /**
         * Handles display pagination processing of the more... action to view more filter items.
         *
         * @param actionEvent The action event to process.
         */
        public void handleMore(ActionEvent actionEvent) {
            // Each click moves the start index by one, and the pgl3 panel near the link is
            // re-rendered to show the shifted range.
            m_DisplayStartIndex++;
            UIComponent comp = JsfUtils.findComponentViaParent(actionEvent.getComponent(), "pgl3");
            AdfFacesContext.getCurrentInstance().addPartialTarget(comp);
        }

        /**
         * Handles display pagination processing of the previous... action to view previous filter items.
         *
         * @param actionEvent The action event to process.
         */
        public void handlePrevious(ActionEvent actionEvent) {
            m_DisplayStartIndex--;
            UIComponent comp = JsfUtils.findComponentViaParent(actionEvent.getComponent(), "pgl3");
            AdfFacesContext.getCurrentInstance().addPartialTarget(comp);
        }

        /**
         * Reset pagination state.
         */
        public void resetPaginationState() {
            // Called for every group by SearchBarBean.resetPaginationState.
            m_DisplayStartIndex = 0;
        }
    }

    /**
     * Filter is an abstract class for which a new derived anonymous class representing a single filter that can be applied, removed, or clicked upon may be
     * instantiated. The behavior of the filter is controlled by the derived classes' methods.
     * <p>
     * <b>label</b>: The label of the filter.
     * <p>
     * <b>description</b>: A more precise description of the filter.
     * <p>
     * <b>apply</b>: Handled by {@link #handleApply(ActionEvent)}.
     * <p>
     * <b>remove</b>: Handled by {@link #handleRemove(ActionEvent)}.
     * <p>
     * <b>available</b>: The availability indicator controls whether the filter can be applied.
     * <p>
     * <b>applied</b>: If set, the filter is currently applied.
     * <p>
     * <b>indentation level</b>: indentation level of the filter. It defaults to 0. A value greater than 0 indents the filter label in the UI.
     *
     * @see #getAppliedFilters()
     */
    public static abstract class Filter implements Serializable {
        final private FilterGroup m_FilterGroup;
        final private String m_Label;
        final private String m_Description;
        final private String m_Icon;
        /**
         * Applied and available are fixed at construction, so a filter shows the state at build
         * time; the next executeQuery builds new filters.
         */
        final private boolean m_Applied;
        final private boolean m_Available;

        /**
         * Constructs a Filter instance by initializing the given parameters. A filter must belong to the filter group.
         */
        private Filter(FilterGroup filterGroup, String label, String description, String icon, boolean applied, boolean available) {
            // The constructor is private, so only code in this file can create filters;
            // description and icon may be null.
            assert filterGroup != null;
            assert label != null;

            m_FilterGroup = filterGroup;
            m_Label = label;
            m_Description = description;
            m_Icon = icon;
            m_Applied = applied;
            m_Available = available;
        }

        /** Gets the filter group this Filter belongs to. */
        public FilterGroup getFilterGroup() {
            return m_FilterGroup;
        }

        /**
         * Returns the label of the filter.
         *
         * @return The filter label.
         */
        public String getLabel() {
            return m_Label;
        }

        /**
         * Indentation level of the filter.
         *
         * @return Always 0.
         */
        public int getLabelIndentation() {
            // Overridden only by the library type filters.
            return 0;
        }

        /**
         * Returns the long description of the filter.
         *
         * @return The description.
         */
        public String getDescription() {
            return m_Description;
        }

        /**
         * Returns the icon for this filter.
         *
         * @return The icon or <code>null</code>.
         */
        public String getIcon() {
            return m_Icon;
        }

        /**
         * Returns the applied indicator of this filter.
         *
         * @return <code>true</code> if applied, or <code>false</code>.
         */
        public boolean isApplied() {
            return m_Applied;
        }

        /**
         * Returns <code>true</code> if this filter represents a link.
         *
         * @return Always <code>false</code>.
         */
        public boolean isLink() {
            // Overridden by the library, folder and search form filters.
            return false;
        }

        /**
         * Returns <code>true</code> if this filter can be removed.
         *
         * @return <code>true</code> if not read-only.
         */
        public boolean isRemovable() {
            // The default follows the owning bean's read-only flag; the library, folder,
            // expiration date and additional expression filters add their own rules.
            return !getFilterGroup().getSearchBarBean().isReadOnly();
        }

        /**
         * Returns <code>true</code> if this filter is available.
         *
         * @return Available indicator.
         */
        public boolean isAvailable() {
            return m_Available;
        }

        /**
         * Returns the count of hits for this filter.
         *
         * @return Always <code>null</code>.
         */
        public Integer getCount() {
            // Overridden by facet filters to show the value's count.
            return null;
        }

        /**
         * Ignores the handleApply event.
         *
         * @param event The apply event to ignore.
         */
        public void handleApply(ActionEvent event) {
        }

        /**
         * Ignores the handleLinkActivated event.
         *
         * @param event The link activated event to ignore.
         */
        public void handleLinkActivated(ActionEvent event) {
        }

        /**
         * Ignores the handleRemove event.
         *
         * @param event The remove event to ignore.
         */
        public void handleRemove(ActionEvent event) {
        }
    }

    /** Controller interface to be implemented by parties that react to query changes of a search bar bean. */
    public interface Controller extends Serializable {
        /**
         * Handles the fact that the query state changed in the given search bar bean.
         *
         * @param searchBarBean The affected search bar bean.
         * @param searchBarComponent The top level ADF component of the search bar
         */
        public void handleQueryChanged(SearchBarBean searchBarBean, UIComponent searchBarComponent);
    }
}
