/*
 * Backs the main content page: it decides which list view is shown, keeps the shared
 * SearchBarBean's query type and folder in step with it, and handles the menu bar and toolbar
 * popups for creating enterprise libraries, choosing an upload destination and profile, and
 * editing preferences. Navigation paths call setPageType and setRerunQuery, then updateMainPage,
 * which consumes both flags, runs the query, updates the matching page bean and refreshes the page
 * parts. setupMainPage picks the first view from a request-scope page, a pin, a folder parameter,
 * a page parameter or the home page choice. The m_Resolved fields let the URL setters skip setup
 * when nothing changed.
 */
package oracle.wcc.adf.vc;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.FINEST;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import oracle.adf.controller.ControllerContext;
import oracle.adf.share.ADFContext;
import oracle.adf.view.rich.component.rich.RichMenuBar;
import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichSelectOneChoice;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.layout.RichToolbar;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.model.Privilege.Permission;
import oracle.wcc.adf.model.Profile;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.WorkflowManager;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.help.WccHelpDefinition;
import oracle.wcc.adf.vc.intg.ReturnValueBean;
import oracle.wcc.adf.vc.lov.LovLargeMultiSelectBean;
import oracle.wcc.adf.vc.lov.LovLargeSingleSelectBean;
import oracle.wcc.adf.vc.lov.RecentItemType;
import oracle.wcc.adf.vc.message.WccOutcomeMessage;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.resource.PinningBundle;
import oracle.wcc.adf.vc.resource.PreferencesBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBarBean.QueryType;
import oracle.wcc.adf.vc.search.SearchBarBean.Style;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.upload.CheckInUploadBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.myfaces.trinidad.context.Agent;
import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.DisclosureEvent;

/**
 * Bean for the Main page, and buttons on the Main page's menubar/toolbar.
 *
 */
@ManagedBean(name="wccMainBean")
@ViewScoped
public class MainBean implements Serializable
{
    /**
     * Help contexts that updateMainPage chooses for the document list. Search or browse mode
     * follows the SearchBarBean style, and the workflow and other system-library variants follow
     * the GUID of the folder being browsed.
     */
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_DOCUMENTS_PAGE_SEARCH_MODE =
        WccHelpDefinition.HelpContext.DOCUMENTS_PAGE_SEARCH_MODE;
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_DOCUMENTS_PAGE_BROWSE_MODE =
        WccHelpDefinition.HelpContext.DOCUMENTS_PAGE_BROWSE_MODE;
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_DOCUMENTS_PAGE_BROWSE_CONTENT_IN_WORKFLOW_LIBRARY =
        WccHelpDefinition.HelpContext.DOCUMENTS_PAGE_BROWSE_CONTENT_IN_WORKFLOW_LIBRARY;
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_DOCUMENTS_PAGE_BROWSE_OTHER_SYSTEM_LIBRARY =
        WccHelpDefinition.HelpContext.DOCUMENTS_PAGE_BROWSE_OTHER_SYSTEM_LIBRARY;
    /**
     * Help context for the asset list page, set when updateMainPage switches to ASSET_LIST_PAGE.
     */
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_DOCUMENTS_PAGE_RENDITION_CLIPBOARD =
        WccHelpDefinition.HelpContext.DOCUMENTS_PAGE_RENDITION_CLIPBOARD;
    /**
     * Help context for the trash list page, set by updateMainPage on a change to TRASH_LIST_PAGE.
     */
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_DOCUMENTS_PAGE_TRASH_MODE =
        WccHelpDefinition.HelpContext.DOCUMENTS_PAGE_TRASH_MODE;

    /**
     * Help contexts for the library, folder and favorite list pages, set by updateMainPage only
     * when the page type has just changed.
     */
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_LIBRARIES_PAGE =
        WccHelpDefinition.HelpContext.LIBRARIES_PAGE;
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_FOLDERS_PAGE =
        WccHelpDefinition.HelpContext.FOLDERS_PAGE;
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_FAVORITES_PAGE =
        WccHelpDefinition.HelpContext.FAVORITES_PAGE;
    /**
     * Help contexts for the three preferences tabs. fetchPreferencesPopup starts on the general
     * one and preferencesDisclosureListener switches among them.
     */
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_PREFERENCES_GENERAL =
        WccHelpDefinition.HelpContext.USER_PREFERENCES_GENERAL;
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_PREFERENCES_PERSONALIZATION =
        WccHelpDefinition.HelpContext.USER_PREFERENCES_PERSONALIZATION;  
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_PREFERENCES_ACCESSIBILITY =
        WccHelpDefinition.HelpContext.USER_PREFERENCES_ACCESSIBILITY;
    /**
     * Help contexts for the two steps of the enterprise library popup: the summary step on reset
     * and after Back, the detail step after Next.
     */
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_CREATE_ENTERPRISE_LIBRARY_SUMMARY =
        WccHelpDefinition.HelpContext.CREATE_ENTERPRISE_LIBRARY_SUMMARY;
    private static final WccHelpDefinition.HelpContext HELPCONTEXT_CREATE_ENTERPRISE_LIBRARY_DETAIL =
        WccHelpDefinition.HelpContext.CREATE_ENTERPRISE_LIBRARY_DETAIL;

    /**
     * Compared with the id of the disclosed component in preferencesDisclosureListener;
     * TAB_ID_GENERAL is also the tab fetchPreferencesPopup opens on. If a tab's component id
     * changes, the matching constant here must change too, or that tab stops updating the help
     * context.
     */
    private static final String TAB_ID_GENERAL = "sdiGen";
    private static final String TAB_ID_PERSONALIZATION = "sdiPers";
    private static final String TAB_ID_ACCESSIBILITY = "sdiAcc";

    /**
     * The types of the pages that we can be on.
     *
     */
    public enum PageType
    {
        /**
         * Each constant maps to a SearchBarBean query type in updateMainPage and, except
         * PACKAGED_SEARCH_PAGE, to a page bean in updatePageBean. TRASH_LIST_PAGE reuses
         * DOCUMENT_QUERY and DocumentsBean. generatePageType maps URL page values onto these
         * constants.
         */
        DOCUMENT_LIST_PAGE,
        LIBRARY_LIST_PAGE,
        FAVORITE_LIST_PAGE,
        FOLDER_LIST_PAGE,
        ASSET_LIST_PAGE,
        TRASH_LIST_PAGE,
        PACKAGED_SEARCH_PAGE
    }
    
    /**
     * The types of the links on the side nav bar that we can select.
     *
     */
    public enum LinkSelection
    {
        /**
         * Computed by getLinkSelection from the search bar style, its query type and the page
         * type. NONE is returned for a browse-style query type that no other constant covers.
         */
        SEARCH,
        PACKAGED_SEARCH,
        BROWSE,
        FAVORITES,
        ASSETS,
        TRASH,
        NONE
    }

    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Selects the step of the enterprise library popup: false for the summary step, true for the
     * detail step. It is reset to false whenever a new library is prepared.
     */
    private boolean m_IsVisible = false;
    /**
     * Current page. Only setPageType changes it, and it raises m_PageTypeChanged only when the
     * value differs.
     */
    private PageType m_PageType;
    /**
     * Help context of the main page, recomputed by updateMainPage.
     */
    private WccHelpDefinition.HelpContext m_PageHelpContext;
    /**
     * Set by setPageType and cleared by updateMainPage, which then resets the search bar's query
     * type and help context. Without the flag those resets would run on every update and override
     * query types set by navigation code.
     */
    private boolean m_PageTypeChanged = false;
    /**
     * When true, the next updateMainPage runs searchBarBean.executeQuery once and clears the flag.
     * setRerunQuery sets it; after a page type change, updateMainPage sets it to the inverse of
     * queryExecuted.
     */
    private boolean m_RerunQuery = false;

    // significant parameters from the request URL
    private String m_UrlPin; // WCC user interface UI pin
    /**
     * Raw request values stored by the URL setters. Each setter compares its value with the
     * matching m_Resolved field below to decide whether setupMainPage must run again.
     */
    private String m_UrlFFolderGUID;
    private String m_UrlPath;
    private String m_UrlPage;

    /**
     * Values setupMainPage actually used for the current view. All four are cleared at the start
     * of every setup, and only the source that decided the page is filled in: a pin, a folder GUID
     * with its path, or a page value.
     */
    private String m_ResolvedPin;
    private String m_ResolvedFFolderGUID;
    private String m_ResolvedPath;
    private String m_ResolvedPage;

    /**
     * Library being built in the enterprise library popup. resetLibraryForCreation creates it, the
     * popup fills it, handleFinishButton sends it to the server and destroyCreateLibrary drops it.
     */
    private Library m_CreateLibrary;

    /**
     * Permission columns offered in the access control lists of a new library. They are fixed in
     * the constructor and passed in this order to every AccessControlList built here.
     */
    private ArrayList<Permission> m_DisplayedPermissions;
    private ArrayList<Permission> m_DisplayedAnnotationPermissions;
    /**
     * Helpers for the detail step of a new library. They stay null until resetLibraryForCreation
     * runs for an enterprise library.
     */
    private SecurityGroupHelper m_SecurityGroupHelper;
    private AccountHelper m_AccountHelper;
    private UserHelper m_UserHelper;
    private RoleHelper m_RoleHelper;

    /**
     * LOV beans for account, users and roles. The account bean exists only when accounts are
     * enabled, and resetLibraryForCreation replaces all three with fresh ones.
     */
    private LovLargeSingleSelectBean m_AccountLovBean;
    private LovLargeMultiSelectBean m_UsersLovBean;
    private LovLargeMultiSelectBean m_RolesLovBean;

    /**
     * State of the preferences popup: the help context and the id of the tab last expanded.
     */
    private WccHelpDefinition.HelpContext m_PreferencesHelpContext;
    private String m_PreferencesTabId;
    /**
     * Help context shown in the enterprise library popup. It moves between summary and detail with
     * the Back and Next buttons.
     */
    private WccHelpDefinition.HelpContext m_LibraryHelpContext;

    /**
     * Last workflow assignment count seen by getMyWorkflowAssignmentCount. A different new count
     * makes the flag component repaint.
     */
    private int m_WorkflowAssignmentsFlagCount;

    /**
     * Folder picker of the Choose Destination popup. A new one is made on every fetch of that
     * popup.
     */
    private FolderPickerBean m_ChooseDestinationLovBean;
    /**
     * Profile picked in the Choose Destination popup. It defaults to the first upload profile for
     * the current destination and is copied to CheckInUploadBean on Go.
     */
    private Profile m_Profile;

    public MainBean()
    {
        // The constructor ends with setupMainPage, so building this bean already resolves the pin
        // or request parameters, sets the search bar and may run a query. The JSF and ADF contexts
        // must therefore be available when the bean is created.
        s_Logger.log(FINE, "constructor");
        // The account LOV is created only when accounts are enabled, so getAccountLovBean returns
        // null otherwise.
        if(ElFunctions.isAccountsEnabled()) {
            m_AccountLovBean = new LovLargeSingleSelectBean(RecentItemType.ACCOUNT);
        }

        m_UsersLovBean = new LovLargeMultiSelectBean(RecentItemType.USER);
        m_RolesLovBean = new LovLargeMultiSelectBean(RecentItemType.ROLE);
        // The list order is the column order used by the access control lists built in
        // resetLibraryForCreation.
        m_DisplayedPermissions = new ArrayList<Permission>();
        m_DisplayedPermissions.add(Permission.READ);
        m_DisplayedPermissions.add(Permission.WRITE);
        m_DisplayedPermissions.add(Permission.DELETE);
        m_DisplayedPermissions.add(Permission.ADMIN);
        m_DisplayedAnnotationPermissions = new ArrayList<Permission>();
        m_DisplayedAnnotationPermissions.add(Permission.STANDARD);
        m_DisplayedAnnotationPermissions.add(Permission.RESTRICTED);
        m_DisplayedAnnotationPermissions.add(Permission.HIDDEN);
        m_WorkflowAssignmentsFlagCount = 0;

        // The URL fields start empty. setupMainPage below fills the m_Resolved fields that later
        // URL setter calls compare against.
        m_UrlPin = null;
        m_UrlFFolderGUID = null;
        m_UrlPath = null;
        m_UrlPage = null;
        
        setupMainPage();
    }
    
    public static MainBean getCurrentInstance()
    {
        // Looks first in the page flow scope under the managed bean name, then resolves the
        // #{wccMainBean} expression. If both give null, a NullPointerException is thrown, so
        // callers never receive null.
        AdfFacesContext afc = AdfFacesContext.getCurrentInstance();

        Map<String, Object> pageFlowScope = afc.getPageFlowScope(); 
        MainBean mainBean = (pageFlowScope == null ? null :
            (MainBean)pageFlowScope.get("wccMainBean"));
        if (mainBean == null)
        {
            mainBean = (MainBean)JsfUtils.resolveExpression(
                "#{wccMainBean}");
        }

        if (mainBean == null)
        {
            throw new NullPointerException("Could not find a MainBean");
        }

        return mainBean;
    }

    public boolean isVisible()
    {
        return m_IsVisible;
    }

    public void setVisible(boolean isVisible)
    {
        m_IsVisible = isVisible;
    }
    
    public void setPageType(PageType pageType)
    {
        // Setting the same type again leaves m_PageTypeChanged alone, so updateMainPage keeps the
        // current query type and help context. For example, going from DOCUMENT_LIST_PAGE to
        // DOCUMENT_LIST_PAGE changes nothing here.
        if (m_PageType != pageType)
        {
            m_PageTypeChanged = true;
            m_PageType = pageType;
        }
    }

    /**
     * This method MUST be called only from WCC URL instance. 
     * @param urlPin the pin ID.
     */
    public void setUrlPin(String urlPin)
    {
        s_Logger.log(FINE, "ENTER");
        
        // The assert only runs with assertions enabled. The value is normalized before it is
        // stored and compared.
        assert urlPin != null;
        urlPin = StringUtils.normalizeEmptyStringToNull(urlPin);
        m_UrlPin = urlPin;
        // Setup reruns only on a real change: a non-null pin different from the resolved one, or a
        // null pin while a pin is still resolved. Setting the pin already resolved, or null when
        // none is resolved, only stores the value.
        if ((urlPin != null && !urlPin.equals(m_ResolvedPin)) ||
            (urlPin == null && m_ResolvedPin != null))
        {
            setupMainPage();
        }
    }

    public String getUrlPin()
    {
        return m_UrlPin;
    }
    
    /**
     * This method MUST be called only from WCC URL instance.
     * @param urlFFolderGUID the GUID of initial folder.
     */
    public void setUrlFFolderGUID(String urlFFolderGUID)
    {
        s_Logger.log(FINE, "ENTER");
        
        // In a bounded task flow the GUID is only stored, with no normalization and no new setup.
        // Outside one, it follows the same change test as setUrlPin.
        if (TaskFlowBean.isBoundedTaskFlow())
        {
            m_UrlFFolderGUID = urlFFolderGUID;
        }
        else
        {
            assert urlFFolderGUID != null;
            urlFFolderGUID =
                StringUtils.normalizeEmptyStringToNull(urlFFolderGUID);
            m_UrlFFolderGUID = urlFFolderGUID;
            // Compared against m_ResolvedFFolderGUID, which setupMainPage fills only when the page
            // was opened from a folder found in the request.
            if ((urlFFolderGUID != null && !urlFFolderGUID.equals(m_ResolvedFFolderGUID)) ||
                (urlFFolderGUID == null && m_ResolvedFFolderGUID != null))
            {
                setupMainPage();
            }
        }
    }

    public String getUrlFFolderGUID()
    {
        return m_UrlFFolderGUID;
    }
    
    /**
     * This method MUST be called only from WCC URL instance.
     * @param urlPath
     */
    public void setUrlPath(String urlPath)
    {
        s_Logger.log(FINE, "ENTER");
        assert urlPath != null;
        urlPath = StringUtils.normalizeEmptyStringToNull(urlPath);
        m_UrlPath = urlPath;
        // Same change test as the pin, against m_ResolvedPath, which holds the path of the folder
        // that setupMainPage browsed into.
        if ((urlPath != null && !urlPath.equals(m_ResolvedPath)) ||
            (urlPath == null && m_ResolvedPath != null))
        {
            setupMainPage();
        }
    }

    public String getUrlPath()
    {
        return m_UrlPath;
    }

    /**
     * This method MUST be called only from WCC URL instance.
     * @param urlPage
     */
    public void setUrlPage(String urlPage)
    {
        s_Logger.log(FINE, "ENTER");
        assert urlPage != null;
        urlPage = StringUtils.normalizeEmptyStringToNull(urlPage);
        m_UrlPage = urlPage;
        // Same change test against m_ResolvedPage, which holds the page value that setupMainPage
        // turned into a page type through generatePageType.
        if ((urlPage != null && !urlPage.equals(m_ResolvedPage)) ||
            (urlPage == null && m_ResolvedPage != null))
        {
            setupMainPage();
        }
    }

    public String getUrlPage()
    {
        return m_UrlPage;
    }

    public void setCreateLibrary(Library CreateLibrary)
    {
        m_CreateLibrary = CreateLibrary;
    }

    public void setRerunQuery()
    {
        // Only raises the flag. The query runs at the next updateMainPage call, which also clears
        // it.
        m_RerunQuery = true;
    }
    
    public PageType getPageType()
    {
        return m_PageType;
    }
    
    /**
     * Return the selection of the link on the side nav bar.
     * @return
     */
    public LinkSelection getLinkSelection()
    {
        // Starts from SEARCH, which is also the result when the search bar style is neither SEARCH
        // nor BROWSE.
        LinkSelection ls = LinkSelection.SEARCH;
        SearchBarBean searchBarBean =
            SearchBean.getCurrentInstance().getSearchBarBean();
        if (searchBarBean.getStyle() == Style.SEARCH)
        {
            // Search style yields PACKAGED_SEARCH only when both the query type and the page type
            // are the packaged-search ones. A packaged-search query on any other page still counts
            // as SEARCH.
            if (searchBarBean.getQueryType() == QueryType.PACKAGED_SEARCH_QUERY
                && getPageType() == PageType.PACKAGED_SEARCH_PAGE)
            {
                ls = LinkSelection.PACKAGED_SEARCH;
            }
            else
            {
                ls = LinkSelection.SEARCH;
            }
        }
        else if (searchBarBean.getStyle() == Style.BROWSE)
        {
            // Trash and plain document browsing share DOCUMENT_QUERY, so the page type tells them
            // apart: DOCUMENT_QUERY on TRASH_LIST_PAGE gives TRASH, and on any other page BROWSE.
            // Library and folder queries also map to BROWSE.
            if (searchBarBean.getQueryType() == QueryType.DOCUMENT_QUERY
                && getPageType() == PageType.TRASH_LIST_PAGE)
            {
                ls = LinkSelection.TRASH;
            }
            else if (searchBarBean.getQueryType() == QueryType.DOCUMENT_QUERY
               || searchBarBean.getQueryType() == QueryType.LIBRARY_QUERY
               || searchBarBean.getQueryType() == QueryType.FOLDER_QUERY)
            {
               ls = LinkSelection.BROWSE;
            }
            else if (searchBarBean.getQueryType() == QueryType.FAVORITE_QUERY)
            {
               ls = LinkSelection.FAVORITES;
            }
            else if (searchBarBean.getQueryType() == QueryType.ASSET_QUERY)
            {
               ls = LinkSelection.ASSETS;
            }
            else
            {
               ls = LinkSelection.NONE;
            }
        }
        
        return ls;
    }

    public void setPageHelpContext(WccHelpDefinition.HelpContext pageHelpContext)
    {
        m_PageHelpContext = pageHelpContext;
    }
    
    public WccHelpDefinition.HelpContext getPageHelpContext()
    {
        return m_PageHelpContext;
    }

    public Library getCreateLibrary()
    {
        return m_CreateLibrary;
    }

    public SecurityGroupHelper getSecurityGroupHelper()
    {
        return m_SecurityGroupHelper;
    }

    public AccountHelper getAccountHelper()
    {
        return m_AccountHelper;
    }

    public UserHelper getUserHelper()
    {
        return m_UserHelper;
    }
    
    public RoleHelper getRoleHelper()
    {
        return m_RoleHelper;
    }

    public LovLargeSingleSelectBean getAccountLovBean()
    {
        return m_AccountLovBean;
    }
    
    public LovLargeMultiSelectBean getUsersLovBean()
    {
        return m_UsersLovBean;
    }
    
    public LovLargeMultiSelectBean getRolesLovBean()
    {
        return m_RolesLovBean;
    }

    /**
     * Set the FolderPickerBean for choosing the destination when creating a new
     * document.
     * 
     * @param chooseDestinationLovBean
     */
    public void setChooseDestinationLovBean(FolderPickerBean chooseDestinationLovBean)
    {
        m_ChooseDestinationLovBean = chooseDestinationLovBean;
    }

    /**
     * Return the FolderPickerBean for choosing the destination when creating a
     * new document.
     * 
     * @return the FolderPickerBean.
     */
    public FolderPickerBean getChooseDestinationLovBean()
    {
        return m_ChooseDestinationLovBean;
    }

    /**
     * Set the profile for creating a new document.
     * 
     * @param profile
     */
    public void setProfile(Profile profile)
    {
        this.m_Profile = profile;
    }

    /**
     * Return the profile for creating a new document.
     * 
     * @return the profile.
     */
    public Profile getProfile()
    {
        return m_Profile;
    }

    public List<Permission> getDisplayedPermissions()
    {
        return m_DisplayedPermissions;
    }

    public List<Permission> getDisplayedAnnotationPermissions()
    {
        return m_DisplayedAnnotationPermissions;
    }

    /**
     * Return an array of display profiles for use in the check-in flow, in which
     * we choose a profile when the user chooses to check in a document based on
     * a profile and not a specific revision. This will update the displayed
     * profiles correspondign to the selected destination. 
     * 
     * @return an array of display profiles
     */
    public ArrayList<SelectItem> getUploadProfiles()
    {
        List<Profile> profiles;
        // Which profiles are offered depends on the chosen destination: with a selected folder,
        // FormManager returns the profiles for that folder; otherwise it returns those for no
        // folder. getChooseDestinationLovBean must already be set, which
        // chooseDestProfilePopupFetchListener does.
        if (getChooseDestinationLovBean().getSelectedFolder() != null) {
            profiles = FormManager.getInstance().getUploadProfiles(
                getChooseDestinationLovBean().getSelectedFolder());
        }
        else {
            profiles = FormManager.getInstance().getUploadProfiles(
                (String)null);
        }

        ArrayList<SelectItem> profilesAsSelectItems =
            new ArrayList<SelectItem>(profiles.size());
        // Each item's value is the Profile itself, so the profile picker hands Profile objects to
        // setProfile. The label and description come from the profile's display label and
        // description.
        for (Profile profile : profiles)
        {
            profilesAsSelectItems.add(new SelectItem(profile,
                profile.getDpDisplayLabel(), profile.getDpDescription()));
        }

        return profilesAsSelectItems;
    }

    public void setPreferencesHelpContext(
        WccHelpDefinition.HelpContext preferencesHelpContext)
    {
        m_PreferencesHelpContext = preferencesHelpContext;
    }
    
    public WccHelpDefinition.HelpContext getPreferencesHelpContext()
    {
        return m_PreferencesHelpContext;
    }

    public String getPreferencesTabId()
    {
        return m_PreferencesTabId;
    }

    public void setLibraryHelpContext(
        WccHelpDefinition.HelpContext libraryHelpContext)
    {
        m_LibraryHelpContext = libraryHelpContext;
    }
    
    public WccHelpDefinition.HelpContext getLibraryHelpContext()
    {
        return m_LibraryHelpContext;
    }

    public void globalLinkActionListener(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        try
        {
            UIComponent component = actionEvent.getComponent();
            // The link's pageType attribute must name a PageType constant; PageType.valueOf throws
            // for any other text, and the catch below reports that. Without the attribute, only
            // the query is rerun and the page refreshed.
            String pageType = (String)component.getAttributes().get("pageType");
            Profiler.captureEventHandler(pageType);
            String componentClientId = component.getClientId();
            String clientIdwithchangedSubView=null;
            PageType pt = null;
            if (pageType != null)
            {
                SearchBarBean searchBarBean =
                    SearchBean.getCurrentInstance().getSearchBarBean();
                // The query is reset before switching, so the new page does not start from the
                // previous page's search.
                searchBarBean.resetQuery();
                pt = PageType.valueOf(pageType);
                setPageType(pt);
   
                // The three document-based pages get default sorting. PACKAGED_SEARCH_PAGE also
                // drops its stored packaged-search hash and the list's selection, so that its
                // operations act on the document picked in its frame.
                if (pt == PageType.DOCUMENT_LIST_PAGE
                    || pt == PageType.TRASH_LIST_PAGE
                    || pt == PageType.PACKAGED_SEARCH_PAGE)
                {
                    //These calls sets it to default   
                    DocumentsBean docBean = DocumentsBean.getCurrentInstance();
                    docBean.setupSortingCriteria();                
                    // Rewrites the link's client id to the sub-view of the target page so focus
                    // can be moved there afterwards. For example, an id containing FAVSV becomes
                    // one containing DOCSV.
                    clientIdwithchangedSubView=updatedClientId(componentClientId,"DOCSV");
                    if (pt == PageType.PACKAGED_SEARCH_PAGE) {
                        docBean.setPackagedSearchHash(null);
                        if (docBean.isSingleSelected() || docBean.isMultipleSelected()) {
                            docBean.selectNone();
                        }
                    }
                }
                else if (pt == PageType.LIBRARY_LIST_PAGE)
                {
                    clientIdwithchangedSubView=updatedClientId(componentClientId,"LIBSV");
                }
                else if (pt == PageType.FAVORITE_LIST_PAGE)
                {
                    MessageUtils.addWccGuidanceMessage(
                         "GUIDANCE_MESSAGE_FAVORITES_ORDER");
                    clientIdwithchangedSubView=updatedClientId(componentClientId,"FAVSV");
                }
                else if (pt == PageType.FOLDER_LIST_PAGE)
                {
                    clientIdwithchangedSubView=updatedClientId(componentClientId,"FLDSV");
                }
                else if (pt == PageType.ASSET_LIST_PAGE)
                {
                    clientIdwithchangedSubView=updatedClientId(componentClientId,"ASTSV");
                }
            }

            // postOperation is false here, so a packaged search page takes the normal path in
            // updateMainPage instead of only messaging the search frame.
            setRerunQuery();
            updateMainPage(component, false, false);
            
            // Focus is moved only for page types that rewrote the client id. The script is queued
            // after updateMainPage has added the main view as a partial target.
            if(clientIdwithchangedSubView != null ) {
                JsfUtils.invokeJavaScript("oracle.wcc.adf.util.setFocusByComponentId('" + clientIdwithchangedSubView +"');");
            }
            
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    public void homeLinkActionListener(ActionEvent actionEvent)
    {
        // Passing true makes setupMainPage skip the navigation pin and the start-folder
        // restriction check. The home link therefore rebuilds the page from the remaining request
        // data or the home page preference, then refreshes it.
        setupMainPage(true);
        refreshMainPage(actionEvent.getComponent());
    }

    public void resetLibraryForCreation(
        PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();
        // Runs on each fetch of the popup, so every open starts from a new library in the summary
        // step. Selections from an earlier open are not kept.
        m_CreateLibrary = new Library();
        m_CreateLibrary.setFLibraryType(1);
        setVisible(false);
        // The access control setup below runs only when the new library reports itself as an
        // enterprise library.
        if (m_CreateLibrary.isEnterpriseLibrary())
        {
            // New helpers and LOV beans replace the ones built by the constructor or an earlier
            // popup. The account helper starts from the library's document account, and its
            // account is copied into the account LOV as its value.
            m_SecurityGroupHelper = new SecurityGroupHelper("",
                new Privilege(new Long(3L)));
            if(ElFunctions.isAccountsEnabled()) {
                m_AccountHelper = new AccountHelper(m_CreateLibrary.getFDocAccount());
                m_AccountLovBean = new LovLargeSingleSelectBean(RecentItemType.ACCOUNT);
                m_AccountLovBean.setValue(m_AccountHelper.getAccount());
            }
            m_UserHelper = new UserHelper();
            // The user and role LOV beans each get an access control list with the permission
            // columns from getDisplayedPermissions and getDisplayedAnnotationPermissions, seeded
            // from the library's getFClbraUserList and getFClbraRoleList values.
            AccessControlList userAclList =
                 new AccessControlList(AccessControlList.Type.USER,
                     m_CreateLibrary.getFClbraUserList(),
                     this.getDisplayedPermissions(),
                     this.getDisplayedAnnotationPermissions());
            m_UsersLovBean = new LovLargeMultiSelectBean(RecentItemType.USER);
            m_UsersLovBean.setAccessControlList(userAclList);
            m_RoleHelper = new RoleHelper("");
            AccessControlList roleAclList =
                new AccessControlList(AccessControlList.Type.ROLE,
                    m_CreateLibrary.getFClbraRoleList(),
                    this.getDisplayedPermissions(),
                    this.getDisplayedAnnotationPermissions());
            m_RolesLovBean = new LovLargeMultiSelectBean(RecentItemType.ROLE);
            m_RolesLovBean.setAccessControlList(roleAclList);
            setLibraryHelpContext(HELPCONTEXT_CREATE_ENTERPRISE_LIBRARY_SUMMARY);
        }
    }

    public void destroyCreateLibrary(PopupCanceledEvent
        popupCanceledEvent)
    {
        Profiler.captureEventHandler();
        // Drops the library so a canceled popup leaves nothing to create. getCreateLibrary returns
        // null until the next fetch.
        m_CreateLibrary = null;
    }

    public void handleCancelButton(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        try
        {
            UIComponent component = actionEvent.getComponent();
            // The popup is looked up by the id enterpriseLibrary, starting from the button. A
            // failed lookup or cancel goes to WccExceptionHandler instead of escaping the
            // listener.
            RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(
                component, "enterpriseLibrary");
            popup.cancel();
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * This handles the Next button of the New Enterprise Library popup, used
     * to go the second step where Details is used, where the user can select
     * accounts, users, and roles.
     * 
     * @param actionEvent
     */
    public void handleNextButton(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        try
        {
            // The detail step shows when m_IsVisible is true. The whole popup is made a partial
            // target so the step switch and the new help context render together.
            setVisible(true);
            setLibraryHelpContext(HELPCONTEXT_CREATE_ENTERPRISE_LIBRARY_DETAIL);
            UIComponent component = actionEvent.getComponent();
            String popupId = "enterpriseLibrary";
            RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(
                       component, popupId);
            AdfFacesContext.getCurrentInstance().addPartialTarget(popup);
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * This handles the Back button of the New Enterprise library popup, used
     * to go back to first step where SummaryStep (Account (if applicable),
     * Name, Description) is used.
     * 
     * @param actionEvent
     */
    public void handlePrevButton(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        try
        {
            // Mirror of handleNextButton: it returns to the summary step with the summary help
            // context and re-renders the popup.
            setVisible(false);
            setLibraryHelpContext(HELPCONTEXT_CREATE_ENTERPRISE_LIBRARY_SUMMARY);
            UIComponent component = actionEvent.getComponent();
            String popupId = "enterpriseLibrary";
            RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(
                       component, popupId);
            AdfFacesContext.getCurrentInstance().addPartialTarget(popup);
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    public void handleFinishButton(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        UIComponent component = actionEvent.getComponent();
        // Read outside the try so the catch can still name the library in the failure message.
        Folder folderToCreate = this.getCreateLibrary();
        try
        {
            FolderManager fm = FolderManager.getInstance();

            // For enterprise libraries, the helper and LOV state is written into the library as
            // strings before creation. The account is written only when accounts are enabled, then
            // the user and role access control lists.
            if (folderToCreate.isInEnterpriseLibrary())
            {
               if(ElFunctions.isAccountsEnabled()) {
                   folderToCreate.setFDocAccount(getAccountHelper().toString());
               }
               folderToCreate.setFClbraUserList(
                   getUsersLovBean().getAccessControlList().toString());
               folderToCreate.setFClbraRoleList(
                   getRolesLovBean().getAccessControlList().toString());
            }
            // The folder returned by create replaces the local one, so the success message names
            // the created folder. Its link runs navigateToDestination through the EL string.
            folderToCreate = fm.create(folderToCreate);

            String linkEL = "#{wccMainBean.navigateToDestination}";
            handleCreateSuccessMessage(folderToCreate.getFFolderName(),
                linkEL, folderToCreate);

            RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(
                 component, "enterpriseLibrary");
            // The popup is closed only after a successful create. The list is then rerun and
            // updateMainPage is called with postOperation true.
            popup.cancel();

            setRerunQuery();
            updateMainPage(component);
            
        }
        catch (Exception exp)
        {
            // Only errors that WccExceptionHandler classifies as user errors produce a message
            // here. It is attached to the component with id it7, with the server's error text as
            // detail.
            WccException userError =
                WccExceptionHandler.getUserError(exp);
            if (userError != null)
            {
                UIComponent invisible = JsfUtils.findComponentViaParent
                    (component, "it7");
                String clientId = invisible.getClientId();
                handleCreateFailureMessage(clientId,
                    folderToCreate.getFFolderName(), userError.getErrorMessage());
            }
        }
    }

    /**
     * For go button in Choose Destination dialog, navigate to upload popup
     * 1.SetProfile and Upload destination field from bean 2.Call the show
     * popup method in Upload dialog for uploading with only upload destination
     */
    public void chooseDestProfileActionListener(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        UIComponent component = actionEvent.getComponent();
        // unfiled documents are prohibited and no destination was chosen
        if (ElFunctions.isUnfiledDocumentProhibited()
            && getChooseDestinationLovBean().getSelectedFolder() == null) {
           UIComponent invisible = JsfUtils.findComponentViaParent
               (component, "chdestErr");
           // The null check keeps a missing chdestErr component from being dereferenced. The
           // method then returns without touching the upload bean.
           String clientId = (invisible == null) ? null :
               invisible.getClientId();
           JsfUtils.addFacesErrorMessageForComponent(clientId,
               MainBundle.class, "NO_DESTINATION_SELECTED_ERROR");
           return;
       }

        // The profile is copied to the upload bean before it is checked, so a null profile is also
        // stored there when the error below is shown.
        CheckInUploadBean uploadBean =
            CheckInUploadBean.getCurrentInstance();
        uploadBean.setDocProfile(getProfile());
        
        // set the destination in the revision in the upload bean for creating
        // the new document
        if (getChooseDestinationLovBean().getSelectedFolder()!=null)
        {
            // The destination GUID is set on the revision obtained from createWritableCopy, and
            // that revision is stored back with setRevision. With no folder selected, the bean's
            // revision is left as it was.
            Revision rev = (Revision)uploadBean.getRevision().createWritableCopy();
            rev.setFParentGUID(getChooseDestinationLovBean()
                .getSelectedFolder().getFFolderGUID());
            uploadBean.setRevision(rev);
        }
        
        RichSelectOneChoice profilePicker =
            (RichSelectOneChoice)JsfUtils.findComponentViaParent(
                actionEvent.getComponent(), "profilePicker");
        // With no profile, the error goes to the profile picker and the popup stays open.
        // Otherwise the popup named by the button's popupId attribute is hidden before the upload
        // popup is shown.
        if (getProfile() == null)
        {
            JsfUtils.addFacesErrorMessageForComponent(
                profilePicker.getClientId(),
                MainBundle.class, "NO_PROFILE_CHOOSE_PROFILE_ERROR");
        }
        else
        {
            String poupId = (String)component.getAttributes().get("popupId");
            RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(
                component, poupId);
            popup.hide();
            uploadBean.showUploadPopup(actionEvent);
        }
    }

    /**
     * chooseDestinationEvent which sets the destination folder for upload while changing it.
     * 
     * @param clientEvent
     */
    public void chooseDestinationEvent(ClientEvent clientEvent)
    {
        Profiler.captureEventHandler();
        CheckInUploadBean uploadBean =
            CheckInUploadBean.getCurrentInstance();
        // Passes the picker's selected folder to the upload bean, or null when none is selected.
        uploadBean.setDestinationFolder(getChooseDestinationLovBean()
                .getSelectedFolder()!=null?
                getChooseDestinationLovBean().getSelectedFolder():null);

        UIComponent component = clientEvent.getComponent();
        RichSelectOneChoice profilePicker =
            (RichSelectOneChoice)JsfUtils.findComponentViaParent(
                component, "profilePicker");
        // The profile list is recomputed for the new destination and its first entry becomes the
        // selected profile, so the list must not be empty. resetValue clears the picker's local
        // and submitted value, so it shows the new profile after the partial refresh.
        List<SelectItem> profiles = getUploadProfiles();
        profilePicker.resetValue();
        setProfile((Profile)profiles.get(0).getValue());
        AdfFacesContext.getCurrentInstance().addPartialTarget(profilePicker);
    }

    /**
     * Closes the ChooseDestination Profile popup
     * @param actionEvent
     * 
     */
    public void closeChooseDestProfilePopup(ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();
            // reset Destination Folder Chooser if canceled
            getChooseDestinationLovBean().resetLov(actionEvent.getComponent());
            JsfUtils.closePopup(actionEvent);
        }
        catch(Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    public void handleCreateFailureMessage(String clientId,
        String fName, String errorMessage)
    {
        // The summary comes from the bundle with the folder name filled in, and its detail is then
        // replaced by the server's error text. This relies on addFacesErrorMessageForComponent
        // returning the message it added.
        FacesMessage message =
            JsfUtils.addFacesErrorMessageForComponent(
                clientId, MainBundle.class,
                "CREATE_LIBRARY_ERROR_MESSAGE", fName);
        message.setDetail(errorMessage);
    }

    public void handleCreateSuccessMessage(String linkText, String linkEL,
        Folder folderToCreate)
    {
        // The message carries the folder name as link text, the EL of the action that opens the
        // folder, and the folder itself.
        MessageUtils.addWccSuccessMessage(linkText, linkEL, folderToCreate, MainBundle.class,
            "CREATE_LIBRARY_SUCCESS_MESSAGE");
    }

    public void fetchPreferencesPopup(PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();
        UserBean userBean = UserBean.getCurrentInstance();
        // Both preference beans are reloaded on every fetch, so unsaved edits from a previous open
        // are discarded. The popup always opens on the general tab.
        userBean.initialize();

        AccPreferencesBean apBean =
            AccPreferencesBean.getCurrentInstance();
        apBean.reinitialize();

        m_PreferencesTabId = TAB_ID_GENERAL;
        setPreferencesHelpContext(HELPCONTEXT_PREFERENCES_GENERAL);
    }

    /**
     * Method called in PopupFetchListener of Choose Destination Profile.
     * 
     * @param popupFetchEvent
     */
    public void chooseDestProfilePopupFetchListener(PopupFetchEvent popupFetchEvent)
    {
        Profiler.captureEventHandler();
        
        // A new folder picker replaces the old one on each fetch. The first upload profile for the
        // picker's initial selection becomes the default, so getUploadProfiles must return at
        // least one profile here. The upload bean's destination is then cleared.
        FolderPickerBean folderPicker = new FolderPickerBean();
        folderPicker.initFolderPicker(popupFetchEvent);
        setChooseDestinationLovBean(folderPicker);
        List<SelectItem> profiles = getUploadProfiles();
        setProfile((Profile)profiles.get(0).getValue());
        
        CheckInUploadBean uploadBean =
            CheckInUploadBean.getCurrentInstance();
        uploadBean.setDestinationFolder(null);
    }

    /**
     * Method called in PopupCancelListener of Choose Destination Profile.
     * 
     * @param popupCancelEvent
     */
    public void chooseDestProfilePopupCancelListener(
        PopupCanceledEvent popupCancelEvent )
    {
        Profiler.captureEventHandler();
        UIComponent component = popupCancelEvent.getComponent();
        RichSelectOneChoice profilePicker =
            (RichSelectOneChoice)JsfUtils.findComponentViaParent(
            component, "profilePicker");
        // Clears the picker's local value and re-renders it, so a canceled choice is not shown on
        // the next open.
        profilePicker.resetValue();
        AdfFacesContext.getCurrentInstance().addPartialTarget(profilePicker);
    }
    
    public void savePreferences(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        try
        {
            UserBean userBean = UserBean.getCurrentInstance();
            // Both beans are saved and each reports whether anything changed. The second save runs
            // even when the first reports a change.
            boolean userChanged = userBean.save();

            AccPreferencesBean apBean =
                AccPreferencesBean.getCurrentInstance();
            boolean accChanged = apBean.saveForDialog();

            if (userChanged || accChanged)
            {
                // The system-defaults message is used only when the user preferences changed and
                // were set to system defaults. A change made only through AccPreferencesBean gets
                // the plain message.
                String messageKey = (userChanged && userBean.isSystemDefaults()) ?
                    "SUCCESS_MESSAGE_FOR_SYSTEM_DEFAULTS" : "SUCCESS_MESSAGE";
                // The message is stored in the session so it can be shown after the navigation to
                // wccmain that follows.
                MessageUtils.saveWccOutcomeMessageInSession(
                    WccOutcomeMessage.MessageType.SUCCESS,
                    PreferencesBundle.class, messageKey);
                
                JsfUtils.closePopup(actionEvent);
                JsfUtils.navigateToView("wccmain");
            }
            else
            {
                // With nothing changed, the popup is closed and refreshed instead of the whole
                // view being reloaded.
                JsfUtils.closePopup(actionEvent);
                JsfUtils.refreshPopup(actionEvent);
            }
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    public void cancelPreferences(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        // Only closes the popup. The beans are reloaded on the next fetch, which is when edits
        // made here are dropped.
        JsfUtils.closePopup(actionEvent);
    }

    /**
     * Binds to the disclosure listener for preferences tabs.
     * 
     * @param disclosureEvent the disclosure event object
     */
    public void preferencesDisclosureListener(DisclosureEvent disclosureEvent)
    {
        // Collapse events are ignored. For an expanded item, its id is stored as the current tab
        // even when it is none of the three known ids, but the help context and refresh change
        // only for those three.
        if (disclosureEvent.isExpanded())
        {
            UIComponent component = disclosureEvent.getComponent();
            m_PreferencesTabId = component.getId();

            // Don't refresh the popup if user just collapsed a facet.
            // That causes the popup to cancel out, user loses all selections
            boolean refresh = false;
            if (TAB_ID_GENERAL.equals(m_PreferencesTabId))
            {
                setPreferencesHelpContext(HELPCONTEXT_PREFERENCES_GENERAL);
                refresh = true;
            }
            else if (TAB_ID_PERSONALIZATION.equals(m_PreferencesTabId))
            {
                setPreferencesHelpContext(
                    HELPCONTEXT_PREFERENCES_PERSONALIZATION);
                refresh = true;
            }
            else if (TAB_ID_ACCESSIBILITY.equals(m_PreferencesTabId))
            {
                setPreferencesHelpContext(
                    HELPCONTEXT_PREFERENCES_ACCESSIBILITY);
                refresh = true;
            }
            // Only the prefPopup component is re-rendered, so the help link follows the tab.
            if (refresh) {
                String compId = 
                    "prefPopup";
                UIComponent popup =
                    JsfUtils.findComponentViaParent(component,
                        compId);
                AdfFacesContext.getCurrentInstance().addPartialTarget(popup);
            }
        }
    }

    /**
     * Validate a Display server name according to regular expression.
     * 
     */
    public void validateDisServerName(FacesContext context, 
                                UIComponent component, 
                                Object value) throws ValidatorException
    {
        String serverName = (String) value;
        // Accepts one or more letters, digits, spaces, hyphens, underscores or commas, and
        // matches() requires the whole value to fit. For example, "Disp_1, West-A" passes, while
        // "disp.1" fails on the dot and the empty string fails because of the plus.
        String pattern = "[-_,A-Za-z0-9 ]+";
        Pattern serverNamePattern = Pattern.compile(pattern);
        Matcher nameMatcher = serverNamePattern.matcher(serverName);
        FacesMessage message = null;

        // if the server name does not match the pattern, throw Validator Exception
        if (!nameMatcher.matches()) {
            // The summary and detail both come from MainBundle. Throwing ValidatorException makes
            // JSF mark the input invalid and show this message.
            message =
                new FacesMessage(LocalizationUtils.formatMessage
                                 (MainBundle.class,"DIS_SERVER_NAME_ERROR_MESSAGE"),
                                 LocalizationUtils.formatMessage(MainBundle.class,
                                                                 "INVALID_DIS_SERVER_NAME"));
            throw new ValidatorException(message);
        }
        
    }

    public void updateMainPage(UIComponent component)
    {
        // postOperation true is for callers reacting to a completed operation; on an unchanged
        // packaged search page, that only notifies the search frame. queryExecuted false leaves
        // the rerun decision to m_RerunQuery.
        updateMainPage(component, false, true);
    }

    public void updateMainPage(UIComponent component,
        boolean queryExecuted, boolean postOperation)
    {
        SearchBarBean searchBarBean =
            SearchBean.getCurrentInstance().getSearchBarBean();

        // A page type change resets the query type and, for most pages, the help context.
        // DOCUMENT_LIST_PAGE gets its help context further down, and PACKAGED_SEARCH_PAGE gets
        // none here.
        if (m_PageTypeChanged)
        {
            m_PageTypeChanged = false;
            
            switch (m_PageType)
            {
                case DOCUMENT_LIST_PAGE:
                    searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
                    break;
    
                case LIBRARY_LIST_PAGE:
                    searchBarBean.setQueryType(QueryType.LIBRARY_QUERY);
                    setPageHelpContext(HELPCONTEXT_LIBRARIES_PAGE);
                    break;
    
                case FAVORITE_LIST_PAGE:
                    searchBarBean.setQueryType(QueryType.FAVORITE_QUERY);
                    setPageHelpContext(HELPCONTEXT_FAVORITES_PAGE);
                    break;
    
                case FOLDER_LIST_PAGE:
                    searchBarBean.setQueryType(QueryType.FOLDER_QUERY);
                    setPageHelpContext(HELPCONTEXT_FOLDERS_PAGE);
                    break;
    
                case ASSET_LIST_PAGE:
                    searchBarBean.setQueryType(QueryType.ASSET_QUERY);
                    setPageHelpContext(HELPCONTEXT_DOCUMENTS_PAGE_RENDITION_CLIPBOARD);
                    break;
    
                case TRASH_LIST_PAGE:
                    searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
                    setPageHelpContext(HELPCONTEXT_DOCUMENTS_PAGE_TRASH_MODE);
                    break;
    
                case PACKAGED_SEARCH_PAGE:
                    searchBarBean.setQueryType(QueryType.PACKAGED_SEARCH_QUERY);
                    break;
            }
    
            // After a page type change, the query reruns unless the caller already ran it.
            // setupMainPage passes true when it executed the folder query itself, and this
            // assignment overrides any earlier setRerunQuery.
            m_RerunQuery = !queryExecuted;
        }
        // Post operation for Packaged search page when the page type is unchanged
        else if (m_PageType == PageType.PACKAGED_SEARCH_PAGE && postOperation)
        {
            // On an unchanged packaged search page, a finished operation is only reported to the
            // search frame through JavaScript, with the frame component's client id as the
            // instance key. The early return skips the query, the page bean update and the
            // refresh.
            DocumentsBean db = DocumentsBean.getCurrentInstance();
            // sends message to search frame including the key
            String jsInstanceKey = db.getPsFrame().getClientId();
            JsfUtils.invokeJavaScript(
               "oracle.wcc.adf.instances.callInstanceMethod('" + jsInstanceKey + "', 'ps.sendMessagePostOperation');");  
            return;
        }

        // The document list's help context follows the browsed folder: the workflow library, one
        // of the checked-out, expired or work-in-progress libraries, or else search or browse
        // mode. equals is called on the library GUIDs, so a null folder GUID matches none of them.
        if (m_PageType == PageType.DOCUMENT_LIST_PAGE)
        {
            String folderGuid = searchBarBean.getFolder() == null ? null : 
               searchBarBean.getFolder().getFFolderGUID();
            if (FolderManager.getContentInWorkflowSystemLibraryGuid().equals(
                    folderGuid)) {
                setPageHelpContext(HELPCONTEXT_DOCUMENTS_PAGE_BROWSE_CONTENT_IN_WORKFLOW_LIBRARY);
            }
            else if (FolderManager.getCheckedOutContentSystemLibraryGuid().equals(
                folderGuid) ||
                FolderManager.getExpiredContentSystemLibraryGuid().equals(
                    folderGuid) ||
                FolderManager.getWorkInProgressSystemLibraryGuid().equals(
                    folderGuid)) {
                setPageHelpContext(HELPCONTEXT_DOCUMENTS_PAGE_BROWSE_OTHER_SYSTEM_LIBRARY);
            }
            else {
                setPageHelpContext(searchBarBean.getStyle() ==
                    Style.SEARCH ? HELPCONTEXT_DOCUMENTS_PAGE_SEARCH_MODE :
                    HELPCONTEXT_DOCUMENTS_PAGE_BROWSE_MODE);
            }
        }
        else if (m_PageType == PageType.TRASH_LIST_PAGE)
        {
            // The trash page always browses the user's trash folder. It is looked up on every
            // update and set on both the search bar and DocumentsBean before the query runs below.
            FolderManager fm = FolderManager.getInstance();
            String fFolderGUID = fm.getUserTrashFolderGuid(null);
            Folder folder = fm.findByGuid(null, fFolderGUID);
            searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
            searchBarBean.setFolder(folder);
            DocumentsBean documentsBean =
                DocumentsBean.getCurrentInstance();
            documentsBean.setDocumentLibrary(folder);
        }
        
        // The flag is cleared before the query runs, so a failing query is reported once and not
        // retried on the next update.
        if (m_RerunQuery)
        {
            m_RerunQuery = false;

            try
            {
                searchBarBean.executeQuery();
            }
            catch (Exception exp)
            {
                WccExceptionHandler.handleException(exp);
            }
        }

        // The page bean update runs even when no query ran. A null component, as passed by
        // setupMainPage, skips the partial refresh.
        updatePageBean(m_PageType);
        if (component != null) {
            refreshMainPage(component);
        }
    }


    public void refreshMainPage(UIComponent component)
    {
        // The main view, toolbar and menu bar come from MainBackingBean maps keyed by this bean,
        // so their setters must have run for this instance. The search bar is found inside the
        // main view by the id sb.
        AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
                
        // Refresh main view
        UIComponent pglMV = getPglMainView();
        adfFacesContext.addPartialTarget(pglMV);
        
        // Refresh tool bar
        UIComponent userToolbar = getUserToolbar();
        adfFacesContext.addPartialTarget(userToolbar);
        
        // Refresh Menu bar
        UIComponent userMenuBar = getUserMenuBar();
        adfFacesContext.addPartialTarget(userMenuBar);
        
        // Refresh search bar
        UIComponent searchBarView = JsfUtils.findComponentViaParent(pglMV, "sb");       
        adfFacesContext.addPartialTarget(searchBarView);

        // update skip link in screen-reader mode
        if (RequestContext.getCurrentInstance().getAccessibilityMode() == 
            RequestContext.Accessibility.SCREEN_READER) 
        {
            // The skip-navigation-link component shows up only in main page 
            // and not in other bounded bunch of pages so screen reader
            // is positioned to main-content of the page.
            if (!TaskFlowBean.isBoundedTaskFlow()) {
                UIComponent skipLink = JsfUtils.findComponentViaParent(pglMV,
                    "skipLinkMainContent");
                adfFacesContext.addPartialTarget(skipLink);
            }
        }
        
       // in bounded task flow, refresh global link facet
       if (TaskFlowBean.isBoundedTaskFlow())
       {
          // In a bounded task flow, the global links inside the main view are re-rendered too.
          UIComponent globalSelectLink = JsfUtils.findComponentViaParent
              (pglMV, "glb:tfGlobalLinks");
          adfFacesContext.addPartialTarget(globalSelectLink);
       }
       
       // For the ie agent, a pinning script gets the client id of the parent of the component that
       // triggered the refresh, so that component must have a parent.
       RequestContext      requestCtx  = RequestContext.getCurrentInstance();
       Agent               agent       = requestCtx.getAgent();
       String              agentName   = agent.getAgentName();
       
       if ("ie".equalsIgnoreCase(agentName))
       {
           String pinClientId = component.getParent().getClientId();
           // Handler for Pin link for IE Agent
           JsfUtils.invokeJavaScript(
               "oracle.wcc.adf.pinning.pinLinkActionReturn('"+ pinClientId +"');");
       }
    }

    /**
     * Looks up the folder named by the component's "folderGuid" attribute and
     * navigates to it.
     * 
     * @param actionEvent the action event.
     */
    public void navigateToDestination(ActionEvent actionEvent)
    {
        UIComponent component = actionEvent.getComponent();
        // The GUID comes from the link's folderGuid attribute and is looked up with a null
        // instance name before delegating to the payload version.
        String folderGUID = (String)component.getAttributes().get("folderGuid");
        Folder folder = FolderManager.getInstance().findByGuid(null, folderGUID);
        navigateToDestination(folder, component);
    }
    
    /**
     * Determines if a type ahead folder, selected from a saved search type
     * ahead, query folder or if a regular type ahead folder, and if required
     * execute the query and set the results in the DocumentsBean.
     * 
     * @param payload the payload, which must be a Folder.
     */
    public void navigateToDestination(Serializable payload, UIComponent component)
    {
        SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
        // The payload is cast to Folder, so any other Serializable throws ClassCastException.
        Folder folder = (Folder)payload;
        
        // A folder with no path, or a query folder that is neither a shortcut nor in a system
        // library, is looked up again by instance name and GUID before use.
        if (folder.getPath() == null ||
            ( !folder.isShortcut() &&
               folder.isQueryFolder() &&
               !folder.isInSystemLibrary() ))
        {
            //OK, the folder came from a saved search and we do not know
            //where it is located so re-find the folder
            String wccInstanceName = folder.getWccInstanceName();
            String fFolderGUID = folder.getFFolderGUID();
            
            folder = FolderManager.getInstance().findByGuid(wccInstanceName,
               fFolderGUID);
        }

        // enter the folder as a browse (taking us to the page)
        searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
        // The folder is set on both the search bar and DocumentsBean, so both refer to the same
        // folder before the query runs.
        searchBarBean.setFolder(folder);
        DocumentsBean documentsBean =
            DocumentsBean.getCurrentInstance();
        documentsBean.setDocumentLibrary(folder);
        
        // Saved searches also get a guidance message, which differs for anonymous users. They are
        // then entered as query folders, and the sorting is reset to the defaults.
        if (!folder.isShortcut() &&
            folder.isQueryFolder() &&
            !folder.isInSystemLibrary()) 
        {
            String messageKey =
                ADFContext.getCurrent().getSecurityContext().isAuthenticated() ? 
                    "GUIDANCE_MESSAGE_SAVED_SEARCH" : "GUIDANCE_MESSAGE_SAVED_SEARCH_FOR_ANONYMOUS_USER";            
            MessageUtils.addWccGuidanceMessage(messageKey, folder.getFFolderName());
            searchBarBean.enterQueryFolder(folder);
            documentsBean.setupSortingCriteria();
        }

        // The rerun and refresh go through updateMainPage with postOperation true, but the page
        // type is now DOCUMENT_LIST_PAGE, so the packaged-search shortcut never applies.
        setPageType(PageType.DOCUMENT_LIST_PAGE);
        setRerunQuery();
        updateMainPage(component);
    }
    
    /**
     * Find the Workflow system library and navigate to it directly.
     * 
     * @param actionEvent the action event.
     */
    public void navigateToContentInWorkflowLibraryActionListener(
        ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();
            UIComponent component = actionEvent.getComponent();
            SearchBarBean searchBarBean =
                SearchBean.getCurrentInstance().getSearchBarBean();
            // Same steps as navigateToDestination, for the folder found by the workflow library's
            // GUID and without the saved-search handling. updateMainPage then picks the
            // workflow-library help context because of this GUID.
            String wfGUID =
                FolderManager.getContentInWorkflowSystemLibraryGuid();            
            Folder wfLib =
                FolderManager.getInstance().findByGuid(null, wfGUID);
            searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
            searchBarBean.setFolder(wfLib);
            DocumentsBean documentsBean =
                DocumentsBean.getCurrentInstance();
            documentsBean.setDocumentLibrary(wfLib);
            setPageType(PageType.DOCUMENT_LIST_PAGE);
            setRerunQuery();
            updateMainPage(component);            
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }

    /**
     * Shows preferences dialog.
     * 
     * @param payload value expression payload
     * @param component the component
     */
    public void showPreferencesDialog(Serializable payload,
        UIComponent component)
    {
        // Both the popup and the mbUser menu bar are found from the given component, and the popup
        // is aligned to the menu bar with ALIGN_AFTER_END. The payload is not used.
        RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(
           component, "prefPopup");
        UIComponent menuBar = JsfUtils.findComponentViaParent(component,
            "mbUser");
        RichPopup.PopupHints hints = new RichPopup.PopupHints();
        hints.add(RichPopup.PopupHints.HintTypes.HINT_ALIGN_ID,
        menuBar).add(RichPopup.PopupHints.HintTypes.HINT_ALIGN,
        RichPopup.PopupHints.AlignTypes.ALIGN_AFTER_END);
        popup.show(hints);
    }

    /**
     * Handler for Asset view by clipboard popup.
     * 
     * @param actionEvent 
     */
    public void clipboardActionListener(ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();
            // Delegates with a null payload, which navigateToClipboard ignores.
            navigateToClipboard(null, actionEvent.getComponent());
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
    }
    
    /**
     * Page navigation to the rendition clipboard page.
     * 
     * @param payload ignored
     * @param component the component used to refresh the main page
     */
    public void navigateToClipboard(Serializable payload, UIComponent component)
    {               
        ControllerContext controllerCtx = ControllerContext.getInstance();
        
        // The way the rendition clipboard is reached depends on the current view. Every path ends
        // at ASSET_LIST_PAGE.
        if (TaskFlowBean.isBoundedTaskFlow())
        {
            String viewId = controllerCtx.getCurrentViewPort().getViewId();
            s_Logger.log(FINEST, "view ID = ", viewId);
            
            // From the document detail view in a task flow, the page name is put in request scope
            // and the viewport is switched to main. setupMainPage reads that request-scope page
            // first, and generatePageType maps "rendition-clipboard" to ASSET_LIST_PAGE. A view
            // other than docInfo or main does nothing.
            if (viewId.equals("/wccmain/docInfo")) {
                TaskFlowBean.setRequestScopePage("rendition-clipboard");
                controllerCtx.getCurrentViewPort().setViewId("main");
            } else if (viewId.equals("/wccmain/main")) {
                // On the main view, the page switches in place without navigation.
                SearchBarBean searchBarBean =
                    SearchBean.getCurrentInstance().getSearchBarBean();
                searchBarBean.setQueryType(QueryType.ASSET_QUERY);
                setPageType(PageType.ASSET_LIST_PAGE);
                setRerunQuery();
                updateMainPage(component);
            }
        } 
        else
        {
            String viewId = FacesContext.getCurrentInstance().getViewRoot().
               getViewId();
            s_Logger.log(FINEST, "view ID = ", viewId);
            
            // Outside a task flow, the document view redirects to the wccmain activity URL with
            // page=rendition-clipboard. setupMainPage's page-parameter path then turns that into
            // ASSET_LIST_PAGE.
            if (viewId.equals("/wccdoc")) {
                FacesContext fctx = FacesContext.getCurrentInstance();
                ExternalContext ectx = fctx.getExternalContext();
                
                String url = controllerCtx.getGlobalViewActivityURL("wccmain");
                // sometimes url contains start folder and other parameters after the question mark
                // the following logic remove all after the question mark before append page parameter
                int index = url.indexOf ("?");
                // Everything from the first '?' is cut off, so the next test never finds a '?' and
                // the parameter is always appended after '?'. A URL ending "main?folder=X" becomes
                // "main?page=rendition-clipboard".
                if (index >= 0)
                    url = url.substring(0, index);
                url = url + (url.indexOf("?") > 0 ? "&" : "?");
                url = url + "page=rendition-clipboard";
                    
                s_Logger.log(FINEST, "redirect url = ", url);
                
                try {
                    ectx.redirect(url);
                } catch (IOException ioe) {
                    // A failed redirect is rethrown as a WccException with the IOException as
                    // cause. When called from clipboardActionListener, its catch reports it.
                    throw WccException.getException("10000", ioe);
                }
            } else {                   
                SearchBarBean searchBarBean =
                    SearchBean.getCurrentInstance().getSearchBarBean();
                searchBarBean.setQueryType(QueryType.ASSET_QUERY);
                setPageType(PageType.ASSET_LIST_PAGE);
                setRerunQuery();
                updateMainPage(component);
            }
        }
    }

    public void setWccListViewRowCss(
        RichPanelGroupLayout wccListViewRowCss)
    {
       // The component is stored in MainBackingBean keyed by this bean instance rather than in a
       // field, so each MainBean finds its own component. MainBackingBean is not null-checked
       // here.
       MainBackingBean mbb = MainBackingBean.getCurrentInstance();
       mbb.getWccListViewRowCsses().put(this, wccListViewRowCss);
    }
    
    public RichPanelGroupLayout getWccListViewRowCss()
    {
        // Unlike most getters here, a missing MainBackingBean yields null rather than an
        // exception.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        if (mbb!=null){
           s_Logger.log(FINER,"MainBean: the MainbackingBean is not nulll");
           return (RichPanelGroupLayout)mbb.getWccListViewRowCsses().get(this);
        }
        else{
           s_Logger.log(FINER,"MainBean: the MainbackingBean has found to be Null");
           return null;
        }
    }

    public void setWccThumbnailViewBorderCss(
        RichPanelGroupLayout wccThumbnailViewBorderCss)
    {
       // Same keyed storage as setWccListViewRowCss, for the thumbnail border component.
       MainBackingBean mbb = MainBackingBean.getCurrentInstance();
       mbb.getWccThumbnailViewBorderCsses().put(this, wccThumbnailViewBorderCss);
    }
    
    public RichPanelGroupLayout getWccThumbnailViewBorderCss()
    {          
        // Null-safe in the same way as getWccListViewRowCss.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        if (mbb!=null){
           s_Logger.log(FINER,"MainBean: the MainbackingBean is not nulll");
           return (RichPanelGroupLayout)mbb.getWccThumbnailViewBorderCsses().get(this);  
        }
        else{
           s_Logger.log(FINER,"MainBean: the MainbackingBean has found to be Null");
           return null;
        }
    }
    
    public void setBrandingBar(RichPanelGroupLayout brandingBar)
    {
        // Stored in MainBackingBean under this bean instance, like the other layout components.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        mbb.getBrandingBars().put(this, brandingBar);
    }
    
    public RichPanelGroupLayout getBrandingBar()
    {
        // There is no null check, so if MainBackingBean.getCurrentInstance returns null, as
        // getWccListViewRowCss allows for, this throws NullPointerException.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        return (RichPanelGroupLayout)mbb.getBrandingBars().get(this);
    }

    public void setTabBar(RichPanelGroupLayout tabBar)
    {
        // Stored under this bean instance in MainBackingBean's tab bar map.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        mbb.getTabBars().put(this, tabBar);
    }
    
    public RichPanelGroupLayout getTabBar()
    {
        // Returns what setTabBar stored for this bean. There is no null check on MainBackingBean.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        return (RichPanelGroupLayout)mbb.getTabBars().get(this);
    }

     /*
      * Returns an instance of the generated RichToolbar if it exists else returns null.
      * @return
      */

    public RichToolbar getPinningBar() {
        // Returns what setPinningBar stored for this bean, and null before that.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        RichToolbar pinningBar = 
                    (RichToolbar) mbb.getPinningBars().get(this);
        return pinningBar;
    }

    /* Method to store generated RichToolbar instances into
      * the map. 
      * WARNING: Do not call the getter method without first 
      * setting the instance of the RichToolbar this method.
      * @param pinningBar
      */

    public void setPinningBar(RichToolbar pinningBar) {   
        // Must run before getPinningBar is used for this bean instance.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        mbb.getPinningBars().put(this, pinningBar);
    }
    /*
       * Returns an instance of the AccPinningBar if it exists else returns null.
       * @return
       */
    
      public RichPanelGroupLayout getAccPinningBar() {
          // Returns what setAccPinningBar stored for this bean, and null before that.
          MainBackingBean mbb = MainBackingBean.getCurrentInstance();
          RichPanelGroupLayout accPinningBar = 
                      (RichPanelGroupLayout) mbb.getAccPinningBars().get(this);
          return accPinningBar;
      }

      /* Method to store generated getAccPinningBar instances into
       * the map. 
       * WARNING: Do not call the getter method without first 
       * setting the instance of the getAccPinningBar using this method.
       * @param accPinningBar
       */

       public void setAccPinningBar(RichPanelGroupLayout accPinningBar) {   
           // Keyed by this bean instance, like the other bar setters.
           MainBackingBean mbb = MainBackingBean.getCurrentInstance();
           mbb.getAccPinningBars().put(this, accPinningBar);
       }
      /**
      * Returns an instance of the generated user toolbar RichPanelGroupLayout if it exists else returns null
      * @return
      */

    public RichPanelGroupLayout getUserToolbar() {
        // refreshMainPage adds this as a partial target, so setUserToolbar must have run for this
        // instance first.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        RichPanelGroupLayout userToolbar = 
                    (RichPanelGroupLayout) mbb.getUserToolbars().get(this);
        return userToolbar;
    }
    
    /* Method to store generated user toolbar RichPanelGroupLayout instances into
     * the map. 
     * WARNING: Do not call the getter method without first 
     * setting the instance of the user toolbar using this method.
     * @param userToolbar
     */
    public void setUserToolbar(RichPanelGroupLayout userToolbar) {
        // Registers the toolbar that refreshMainPage re-renders.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        mbb.getUserToolbars().put(this, userToolbar);
    }

    /**
     * Returns an instance of the generated RichMenuBar instance if it exists else returns null
     * @return
     */
    public RichMenuBar getUserMenuBar()
    {
        // refreshMainPage re-renders this too, so setUserMenuBar must have run for this instance.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        RichMenuBar userMenuBar = (RichMenuBar)mbb.getUserMenuBars().get(this);
        return userMenuBar;
    }
    
    /* Method to store generated RichMenuBar instances into
     * the map. 
     * WARNING: Do not call the getter method without first 
     * setting the instance of the RichMenuBar using this method.
     * @param userMenuBar
     */
    public void setUserMenuBar(RichMenuBar userMenuBar)
    {
        // Registers the menu bar that refreshMainPage re-renders.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        mbb.getUserMenuBars().put(this, userMenuBar);
    }

    /* Method to store generated RichPanelGroupLayout for main view instances into
     * the map. 
     * @param pglMV
     */
    public void setPglMainView(RichPanelGroupLayout pglMV)
    {
        // The main view is the root from which refreshMainPage and getMyWorkflowAssignmentCount
        // search for child components.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        mbb.getPglMainViews().put(this, pglMV);
    }

    public RichPanelGroupLayout getPglMainView()
    {
        // getMyWorkflowAssignmentCount copes with a null result; refreshMainPage searches below it
        // without a null check.
        MainBackingBean mbb = MainBackingBean.getCurrentInstance();
        return (RichPanelGroupLayout)mbb.getPglMainViews().get(this);
    }

    /**
     * In context picker mode, captures the current state as a pin and stores
     * it on the ReturnValueBean.
     * 
     * @param actionEvent ignored.
     */
     public void actionButtonListener(ActionEvent actionEvent)
     {
         s_Logger.log(FINE, "ENTER");

         // Acts only when a return value bean exists and the override mode is ContextPicker; in
         // every other case the button does nothing here. The captured pin is the kind of value
         // setupMainPage restores through restoreStates.
         ReturnValueBean rvBean = TaskFlowBean.getReturnValueBean();
         String overrideMode = TaskFlowBean.getOverrideMode();
         
         if (rvBean != null &&
             TaskFlowBean.OverrideMode.ContextPicker.toString().equals
                 (overrideMode))
         {
             String pin =
                 UserPinHelper.getInstance().captureStates();
             rvBean.setWccPin(pin);
             s_Logger.log(FINER, "Pin generated and saved on ReturnValueBean");
         }
     }

    /**
     * Reset all fields from the pin and/or request parameters and set up the 
     * main page.
     */
    private void setupMainPage()
    {
        // Normal setup honours the navigation pin; only the home link passes true.
        setupMainPage(false);
    }

    /**
     * Reset all fields from the pin and/or request parameters and set up the 
     * main page.
     */
    private void setupMainPage(boolean skipNavigationPin)
    {
        // The resolved values are cleared first, so after setup only the source that decided the
        // page is recorded for the URL setters to compare against.
        m_ResolvedPin = null;
        m_ResolvedFFolderGUID = null;
        m_ResolvedPath = null;
        m_ResolvedPage = null;

        // These defaults apply whenever no source picks a page, including after a failed pin
        // restore.
        PageType type = PageType.DOCUMENT_LIST_PAGE;
        boolean queryExecuted = false;
        SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
        Folder startFolder = null;
        String wccnavPage =
            TaskFlowBean.isBoundedTaskFlow() ? TaskFlowBean.getRequestScopePage() : 
                null;
        
        // In a bounded task flow, a page requested through the request scope
        // takes precedence over the pin and request parameters.
        if (wccnavPage!= null)
        {
            // navigateToClipboard and navigateToTrash put this request-scope page in place before
            // switching the viewport to main.
            type = generatePageType(wccnavPage);
            m_ResolvedPage = wccnavPage;
        }
        else
        {
            // A non-empty pin wins over the folder and page parameters. restoreStates writes back
            // into this bean and the search bar, so the page type and folder are read from them
            // afterwards.
            String pin = UrlUtils.getPinFromRequest(skipNavigationPin);
            if (pin != null && pin.length() > 0)
            {
                try
                {
                    UserPinHelper.getInstance().restoreStates(null, pin, this);
                    type = getPageType();
                    startFolder = searchBarBean.getFolder();
                    // A query folder restored from the pin is not kept as the start folder; only
                    // ordinary folders may become the task flow's start folder.
                    if (startFolder != null && startFolder.isQueryFolder())
                    {
                        startFolder = null;
                    }
                    // Recorded only after a successful restore, so a failing pin stays unresolved
                    // and setting the same pin again retries it.
                    m_ResolvedPin = pin;
                }
                catch (Exception exp)
                {
                   // Only user errors are shown, as an invalid-pin message. The page then opens as
                   // the default document list.
                   WccException userError =
                       WccExceptionHandler.getUserError(exp);
                   if (userError != null)
                   {
                       String userErrorMsg = userError.getErrorMessage();
                       MessageUtils.addWccErrorMessage(PinningBundle.class,
                           "INVALID_PIN_MESSAGE", userErrorMsg );
                   }
                }
            }
            else
            {
                // The FolderGUID parameter is also used for bounded bunch of pages.
                // So it is not involved in setting page restriction on navigation for entire
                // bounded pages. Hence false value is passed to the method.
                Folder folder = UrlUtils.getFolderFromRequest(false);
                // A folder from the request is browsed right away: saved searches are entered as
                // query folders with a guidance message, and other folders become the start
                // folder. The query runs here, so queryExecuted stops updateMainPage from running
                // it again.
                if (folder != null)
                {
                    searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
                    searchBarBean.setFolder(folder);
    
                    if (!folder.isShortcut() &&
                        folder.isQueryFolder() &&
                       !folder.isInSystemLibrary())
                    {
                        String messageKey =
                           ADFContext.getCurrent().getSecurityContext().isAuthenticated() ?
                           "GUIDANCE_MESSAGE_SAVED_SEARCH" : "GUIDANCE_MESSAGE_SAVED_SEARCH_FOR_ANONYMOUS_USER";            
                       MessageUtils.addWccGuidanceMessage(messageKey, folder.getFFolderName());
                       searchBarBean.enterQueryFolder(folder);
                    }
                    else
                    {
                        startFolder = folder;
                    }

                    searchBarBean.executeQuery();
                    queryExecuted = true;
    
                    DocumentsBean documentsBean =
                        DocumentsBean.getCurrentInstance();
                    documentsBean.setDocumentLibrary(folder);
    
                    // remember the resolved folder GUID and path
                    m_ResolvedFFolderGUID = folder.getFFolderGUID();
                    m_ResolvedPath = folder.getPath();
                }
                else
                {
                    // Without a folder, a page parameter is mapped through generatePageType.
                    // Without that, the home page preference picks libraries or favorites, and any
                    // other choice keeps the document list.
                    String page = UrlUtils.getPageFromRequest();
                    if (page != null)
                    {
                        type = generatePageType(page);
                        m_ResolvedPage = page;
                    }
                    else
                    {
                        PersonalizationBean pb =
                            PersonalizationBean.getCurrentInstance();
                        PersonalizationBean.HomePageChoice hpChoice =
                            pb.getHomePage();
                        if (PersonalizationBean.HomePageChoice.LIBRARIES ==
                            hpChoice)
                        {
                            type = PageType.LIBRARY_LIST_PAGE;
                        }
                        else if (PersonalizationBean.HomePageChoice.FAVORITES ==
                            hpChoice)
                        {
                            type = PageType.FAVORITE_LIST_PAGE;
                            MessageUtils.addWccGuidanceMessage(
                                "GUIDANCE_MESSAGE_FAVORITES_ORDER");
                        }
                    }
                }
            }
        }
        
        //set the start folder that the user allowed to navigate (not shortcut nor QF)
        if (startFolder != null &&
            TaskFlowBean.isBoundedTaskFlow())
        {
            // The start folder is recorded only in a bounded task flow. It is overwritten unless
            // navigation is restricted in place and the pin tried to move it: if the flow started
            // at folder A and the pin names folder B, A is kept. The home link skips this check.
            boolean overwrite = true;
            
            //check if the user seems to be clicking the home button and we have
            //a restiction navigation on in place mode and also in an in place mode
            if (!skipNavigationPin && TaskFlowBean.isRestrictNavigationOn() &&
                TaskFlowBean.isInplaceNavigation())
            {
                //check to see if the user attempted to change the start folder
                //during the pinning call by looking at the original start folder
                Folder origStartFolder = TaskFlowBean.getStartFolder();
                // Requires a start folder to be set already whenever restricted in-place
                // navigation is on.
                if (!origStartFolder.getFFolderGUID().equals(startFolder.getFFolderGUID()))
                {
                    overwrite = false;
                }
            }
            if (overwrite)
            {
                TaskFlowBean.setStartFolder(startFolder);
            }
        }
        
        // The page type is applied last, and the query is requested only if it has not run yet.
        // The null component means there is no partial refresh during setup.
        if (type != null)
        {
            setPageType(type);
            if (!queryExecuted)
            {
                setRerunQuery();
            }
            updateMainPage(null, queryExecuted, false);
        }
    }   

    /**
     * Method to generate the PageType parameter from WCC URL page parameter.
     * 
     * @param page String for the page parameter
     * @return PageType the corresponding PageType parameter.
     */
    private PageType generatePageType(String page)
    {
        // Unknown values fall back to DOCUMENT_LIST_PAGE, as does "trash-list" when trash is
        // disabled. "favorite-list" also adds a guidance message as a side effect. page must not
        // be null; both callers check it.
        PageType type = PageType.DOCUMENT_LIST_PAGE;
        if (page.equals("document-list"))
        {
            type = PageType.DOCUMENT_LIST_PAGE;
        }
        else if (page.equals("library-list"))
        {
            type = PageType.LIBRARY_LIST_PAGE;
        }
        else if (page.equals("favorite-list"))
        {
            type = PageType.FAVORITE_LIST_PAGE;
            MessageUtils.addWccGuidanceMessage(
                "GUIDANCE_MESSAGE_FAVORITES_ORDER");
        }
        else if (page.equals("folder-list"))
        {
            type = PageType.FOLDER_LIST_PAGE;
        }
        else if (page.equals("rendition-clipboard"))
        {
            type = PageType.ASSET_LIST_PAGE;
        }
        else if (page.equals("trash-list"))
        {
            if (ElFunctions.isTrashEnabled()) {
                type = PageType.TRASH_LIST_PAGE;
            }
            else {
                type = PageType.DOCUMENT_LIST_PAGE;
            }
        }
        return type;
    }
    private String updatedClientId(String clientId, String subViewId) {
            
        // Only the first of the five sub-view ids is replaced, and a client id with none of them
        // comes back unchanged. For example, "r1:LIBSV:lnk" with "FAVSV" gives "r1:FAVSV:lnk".
        // replaceFirst treats '$' and backslash in subViewId as special characters.
        String regex = "(DOC|LIB|FAV|FLD|AST)SV";
        Pattern pattern = Pattern.compile(regex);
        // Replace the first sub-view id in the client id with the new one
        clientId = pattern.matcher(clientId).replaceFirst(subViewId);
        
        return clientId;
    }
    
    private void updatePageBean(PageType pageType)
    {
        try
        {
            // Trash shares DocumentsBean with the document list. PACKAGED_SEARCH_PAGE has no case,
            // so no page bean is updated for it, and a null page type throws inside the switch and
            // is handled by the catch.
            switch (pageType) 
            {
               case DOCUMENT_LIST_PAGE:
               case TRASH_LIST_PAGE:
                   DocumentsBean docBean =
                       DocumentsBean.getCurrentInstance();
                   docBean.updatePageBean();
                   break;
     
               case LIBRARY_LIST_PAGE:
                   LibrariesBean docLibBean =
                       LibrariesBean.getCurrentInstance();
                   docLibBean.updatePageBean();
                   break;
     
               case FAVORITE_LIST_PAGE:
                   FavoritesBean favBean =
                       FavoritesBean.getCurrentInstance();
                   favBean.updatePageBean();
                   break;
     
               case FOLDER_LIST_PAGE:
                   FoldersBean fldBean = FoldersBean.getCurrentInstance();
                   fldBean.updatePageBean();
                   break;
     
               case ASSET_LIST_PAGE:
                   AssetsBean astBean = AssetsBean.getCurrentInstance();
                   astBean.updatePageBean();
                   break;
            }
        }
        catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
    }

    public String getWindowTitle()
    {
        // Delegates to the search bar, which decides the title for the current view.
        SearchBarBean sbb = SearchBean.getCurrentInstance().getSearchBarBean();
        return sbb.getWindowTitle();
    }

    public static String getBrandedDynamicWindowTitle(String pageTitle)
    {
        //use the brand from the config
        return getDynamicWindowTitle(pageTitle, null);
    }

    public static String getDynamicWindowTitle(String pageTitle,
        String brandTitle)
    {
        // All messages are formatted with the session's localization preferences.
        LocalizationPreferences locPrefs =
            WccContext.getWccSession().getLocalizationPreferences();
        ResourceBundle mainBundle =
            LocalizationUtils.getResourceBundle(locPrefs, MainBundle.class.getName());
        String title;
        
        // The brand title falls back from the argument, to the configured custom branding title,
        // to the bundle's application name. getBrandedDynamicWindowTitle always starts this chain
        // with null.
        if (brandTitle == null)
        {
            //check for a custom branding title
            brandTitle = 
               WccContext.getWccConfiguration().getCustomBrandingTitle();
            
            //get the title of the app from the bundle
            if (brandTitle == null)
            {
                brandTitle = LocalizationUtils.formatMessage(locPrefs,
                    mainBundle, "WEBCENTERCONTENT");
            }
        }
        // A null page title yields the brand alone; otherwise DYNAMIC_WINDOW_TITLE combines the
        // page and brand titles.
        if (pageTitle == null)
        {
            //if we don't have a page title, just use the brand title
            title = brandTitle;
        }
        else
        {
            title = LocalizationUtils.formatMessage(locPrefs,
                mainBundle, "DYNAMIC_WINDOW_TITLE", pageTitle,
                brandTitle);
        }

        //the title can be really long, so truncate it
        title = ElFunctions.truncateAt(title, 100);

        return title;
    }

    public int getMyWorkflowAssignmentCount()
    {
       // The count is fetched from the server on every call. When it differs from the last value,
       // the flag inside the main view is re-rendered: if the last count was 0 and the server now
       // returns 3, the flag repaints and 3 is stored, while a second call returning 3 repaints
       // nothing. A missing main view or flag skips the repaint but still stores the count.
       WccInstance wccInstance = WccContext.getWccInstance(null);
       int count =
                WorkflowManager.getInstance().getAssignedToMeCount(wccInstance);
       
       if (count != m_WorkflowAssignmentsFlagCount)
       {
          UIComponent pglMV = getPglMainView();
          UIComponent wfFlag = 
              (pglMV == null ? null :
                  JsfUtils.findComponentViaParent(pglMV, "workflowNotificationFlag"));
          if (wfFlag != null)
          {
              AdfFacesContext adfFacesContext = 
                  AdfFacesContext.getCurrentInstance();
              adfFacesContext.addPartialTarget(wfFlag);
          }
          m_WorkflowAssignmentsFlagCount = count;
       }
       
       return count;
    }

    public String getChooseDestProfileDialogMessage()
    {
        CheckInUploadBean uploadBean =
            CheckInUploadBean.getCurrentInstance();
        // The shorter message is used when unfiled documents are prohibited. Both messages take
        // the document name from the upload bean.
        String docName = uploadBean.getDocumentName();
        String msgKey = ElFunctions.isUnfiledDocumentProhibited() ?
           "CHOOSE_DESTINATION_PROFILE_MESSAGE_SHORT" : "CHOOSE_DESTINATION_PROFILE_MESSAGE";
        return LocalizationUtils.formatMessage(MainBundle.class,
           msgKey, docName);
    }
    
    /**
     * Page navigation from Document detail page to Trash list view page when link
     * is clicked in selection view.
     * 
     * @param payload the serializable payload
     * @param component UI component
     */
    public void navigateToTrash(Serializable payload, UIComponent component)
    {             
       // Mirrors navigateToClipboard with the trash-list page. In place,
       // setPageType(TRASH_LIST_PAGE) lets updateMainPage set the trash help context and look up
       // the user's trash folder before the query runs.
       ControllerContext controllerCtx = ControllerContext.getInstance();
       
       if (TaskFlowBean.isBoundedTaskFlow())
       {
           String viewId = controllerCtx.getCurrentViewPort().getViewId();
           s_Logger.log(FINEST, "view ID = ", viewId);

           if (viewId.equals("/wccmain/docInfo")) {
               // generatePageType turns "trash-list" into TRASH_LIST_PAGE only when trash is
               // enabled, and into the document list otherwise.
               TaskFlowBean.setRequestScopePage("trash-list");
               controllerCtx.getCurrentViewPort().setViewId("main");
           } else if (viewId.equals("/wccmain/main")) {
               SearchBarBean searchBarBean =
                   SearchBean.getCurrentInstance().getSearchBarBean();
               searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
               setPageType(PageType.TRASH_LIST_PAGE);
               setRerunQuery();
               updateMainPage(component);
           }
       } 
       else
       {
           String viewId = FacesContext.getCurrentInstance().getViewRoot().
              getViewId();
           s_Logger.log(FINEST, "view ID = ", viewId);
           
           if (viewId.equals("/wccdoc")) {
               FacesContext fctx = FacesContext.getCurrentInstance();
               ExternalContext ectx = fctx.getExternalContext();
               
               String url = controllerCtx.getGlobalViewActivityURL("wccmain");
               // sometimes url contains start folder and other parameters after the question mark
               // the following logic remove all after the question mark before append page parameter
               int index = url.indexOf ("?");
               // Same stripping as navigateToClipboard: the query string is removed and
               // "?page=trash-list" is always appended.
               if (index >= 0)
                   url = url.substring(0, index);
               url = url + (url.indexOf("?") > 0 ? "&" : "?");
               url = url + "page=trash-list";
                   
               s_Logger.log(FINEST, "redirect url = ", url);
               
               try {
                   ectx.redirect(url);
               } catch (IOException ioe) {
                   // A failed redirect becomes a WccException with the IOException as cause and
                   // propagates to the caller.
                   throw WccException.getException("10000", ioe);
               }
           } else {                   
               SearchBarBean searchBarBean =
                   SearchBean.getCurrentInstance().getSearchBarBean();
               searchBarBean.setQueryType(QueryType.DOCUMENT_QUERY);
               setPageType(PageType.TRASH_LIST_PAGE);
               setRerunQuery();
               updateMainPage(component);
           }
       }
    }

    /**
     * Logs the current user out.
     *
     * @param actionEvent ignored
     */
     public void logoutEndUrl(ActionEvent actionEvent)
     {
        Profiler.captureEventHandler();
        try
        {
            // Any logout failure is passed to WccExceptionHandler instead of propagating out of
            // the listener.
            UrlUtils.logout();
        }
        catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }
     }
}
