/*
 * Backs a view-scoped properties dialog for one folder or library. Opening the dialog looks the
 * folder up by GUID and keeps a writable copy of it. From that copy it builds the account, owner
 * and user/role/alias access-list helpers and their list-of-values beans, the capability map, the
 * shortcut list and the metadata form. Tab disclosure events record the open tab and pick a help
 * context, depending on whether the folder is a library. On OK, isDirty decides whether anything
 * changed. commitFolderChanges then copies dirty helper values onto the folder copy, sends it
 * through FolderManager and saves default metadata, and the caller closes the popup and refreshes
 * the main page. setSelectedFolder must run before the dirty check or commit, because both read
 * the helpers and beans it creates.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.FolderShortcutQuery;
import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.model.Privilege.Permission;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.WccLogger.LogLevel;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.help.WccHelpDefinition.HelpContext;
import oracle.wcc.adf.vc.lov.LovLargeMultiSelectBean;
import oracle.wcc.adf.vc.lov.LovLargeSingleSelectBean;
import oracle.wcc.adf.vc.lov.RecentItemType;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.upload.CheckInUploadBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.ParsedPath;

import org.apache.myfaces.trinidad.event.DisclosureEvent;

/**
 * 
 * Beans for handling library properties
 * 
 */
@ManagedBean(name = "wccFolderInfoBean")
@ViewScoped
public class FolderInfoBean implements Serializable
{
    /**
     * One logger shared by all instances, used for the User-Agent trace, lookup tracing and failed
     * folder updates.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();
    
    //Id of the General tab, which is disclosed first
    protected static final String s_LibraryPropertiesGeneralTabId   = "sdi1";
    
    /**
     * Help contexts for library tabs. changeHelpContext chooses them only when the current folder
     * is a library and its path type is neither UNFILED nor NON_LIBRARY.
     */
    private static final HelpContext HELPCONTEXT_LIBRARY_PROPERTIES_GENERAL  = HelpContext.LIBRARY_PROPERTIES_GENERAL;
    private static final HelpContext HELPCONTEXT_LIBRARY_PROPERTIES_SECURITY = HelpContext.LIBRARY_PROPERTIES_SECURITY;
    private static final HelpContext HELPCONTEXT_LIBRARY_PROPERTIES_METADATA = HelpContext.LIBRARY_PROPERTIES_METADATA;
    private static final HelpContext HELPCONTEXT_LIBRARY_PROPERTIES_ADVANCED = HelpContext.LIBRARY_PROPERTIES_ADVANCED;
    private static final HelpContext HELPCONTEXT_LIBRARY_PROPERTIES_SHORTCUT = HelpContext.LIBRARY_PROPERTIES_SHORTCUT;
    
    /**
     * Help contexts for folder tabs, chosen for UNFILED or NON_LIBRARY paths and for any folder
     * that is not a library.
     */
    private static final HelpContext HELPCONTEXT_FOLDER_PROPERTIES_GENERAL  = HelpContext.FOLDER_PROPERTIES_GENERAL;
    private static final HelpContext HELPCONTEXT_FOLDER_PROPERTIES_SECURITY = HelpContext.FOLDER_PROPERTIES_SECURITY;
    private static final HelpContext HELPCONTEXT_FOLDER_PROPERTIES_METADATA = HelpContext.FOLDER_PROPERTIES_METADATA;
    private static final HelpContext HELPCONTEXT_FOLDER_PROPERTIES_ADVANCED = HelpContext.FOLDER_PROPERTIES_ADVANCED;
    private static final HelpContext HELPCONTEXT_FOLDER_PROPERTIES_SHORTCUT = HelpContext.FOLDER_PROPERTIES_SHORTCUT;
    
    /**
     * Fallback chosen when the tab id matches none of the known ids, so getHelpContext is never
     * null after changeHelpContext runs.
     */
    private static final HelpContext HELPCONTEXT_NO_TOPICS_EXIST             = HelpContext.PLACEHOLDER_CONTEXT;
    /**
     * Component id searched for with JsfUtils.findComponentViaParent when showing or refreshing
     * the dialog; it is read through getPopupId so a subclass can supply another id.
     */
    private static final String      s_PopupId = "popupFldProperties";

    /**
     * Set directly by setSelectedFolderGuid or taken from the folder in setSelectedFolder. It
     * keeps the requested GUID even when the lookup fails.
     */
    private String                                 m_SelectedFolderGuid;
    /**
     * Writable copy that all edits go to. commitFolderChanges replaces it with a fresh copy of
     * whatever folder it ends with.
     */
    private Folder                                 m_SelectedFolder;
    /**
     * Path classification of the selected folder. Its path type decides whether the security
     * fields are loaded, checked for changes and saved.
     */
    private ParsedPath                             m_FolderParsedPath;
    /**
     * Folder name captured when the folder is selected, used as the argument of the success and
     * error messages.
     */
    private String                                 m_LibName;
    /**
     * Reset to the General tab id every time a folder is selected, and updated by discloseTabs.
     */
    private String                                 m_DisclosedTabId;
    private SecurityGroupHelper                    m_SecurityGroupHelper;
    private AccountHelper                          m_AccountHelper;    
    /**
     * Created only when accounts are enabled, so it stays null otherwise. Every use is guarded by
     * ElFunctions.isAccountsEnabled.
     */
    private LovLargeSingleSelectBean               m_AccountLovBean;
    private LovLargeSingleSelectBean               m_OwnerLovBean;

    /**
     * Each multi-select bean carries one AccessControlList. commitFolderChanges reads that list
     * back to see whether it changed and what to store.
     */
    private LovLargeMultiSelectBean                m_AclUsersLovBean;
    private LovLargeMultiSelectBean                m_RolesLovBean;
    private LovLargeMultiSelectBean                m_AliasesLovBean;
    /**
     * Permission choices passed to every AccessControlList. Both lists are filled once in the
     * constructor and shared by the user, role and alias lists.
     */
    private ArrayList<Privilege.Permission>        m_DisplayedPermissions;
    private ArrayList<Privilege.Permission>        m_DisplayedAnnotationPermissions;

    private UserHelper                             m_UserHelper;
    private UserHelper                             m_OwnerHelper;
    private RoleHelper                             m_RoleHelper;
    
    private AliasHelper                            m_AliasHelper;
    
    /**
     * When true, tab changes do not refresh the popup and metadata saves skip the upload-profile
     * reset.
     */
    private boolean                                m_DisMode;
    
    //Member variables related to security tab
    private HashMap<String,Boolean>                      m_Capabilities;
    /**
     * Capabilities queried for the folder. The answers land in m_Capabilities keyed by string, and
     * initializeMetadataForm reads the "UPDATE_METADATA" entry.
     */
    private HashSet<CapabilitiesManager.Capability>      m_CapabilitiesToTest; 
    
    //Member variables related to help
    private HelpContext                            m_HelpContext;
    
    //Member variables related to metadata tab
    private Form                                   m_MetadataForm;
    /**
     * Holds the same Form object as m_MetadataForm once initializeMetadataForm has run, so edits
     * made through the bean appear in getMetadataValues.
     */
    private DynamicFormBean                        m_MetadataFormBean;
    
    //Member variables related to shortcuts tab
    private ArrayList<ParsedPath>                  m_Shortcuts;
    /**
     * Total hit count reported by the shortcut query. It can exceed m_Shortcuts.size() because the
     * query is capped at 50 items.
     */
    private Long                                   m_ShortcutsCount;
    
    /**
     * Bound visibility flag. It is set true when the dialog opens and false by closePopup.
     */
    private boolean                                m_ShowPopup;
    /**
     * Parsed from the opener's "rhsCtxAction" attribute and handed to the tree refresh after a
     * successful update on the document list page.
     */
    private boolean                                m_rhsCtxAction;

    public FolderInfoBean()
    {
        super();
        
        // The LOV beans are built here so their getters are not null before any folder is
        // selected; setSelectedFolder rebuilds them for each folder.
        this.initializeLovBeans();
        
        //All the permissions we will display 
        m_DisplayedPermissions = new ArrayList<Permission>();
        // The order of these adds is the order the permission lists are handed to each
        // AccessControlList.
        m_DisplayedPermissions.add(Privilege.Permission.READ);
        m_DisplayedPermissions.add(Privilege.Permission.WRITE);
        m_DisplayedPermissions.add(Privilege.Permission.DELETE);
        m_DisplayedPermissions.add(Privilege.Permission.ADMIN);
        
        // Separate permission list for security annotations, passed to the same AccessControlList
        // constructors as their fourth argument.
        m_DisplayedAnnotationPermissions=new ArrayList<Permission>();
        m_DisplayedAnnotationPermissions.add(Privilege.Permission.STANDARD);
        m_DisplayedAnnotationPermissions.add(Privilege.Permission.RESTRICTED);
        m_DisplayedAnnotationPermissions.add(Privilege.Permission.HIDDEN);
        
        // DIS mode starts off until setDisMode(true) is called.
        m_DisMode = false;
        //Capabilities on a folder to test
        m_CapabilitiesToTest = new HashSet<CapabilitiesManager.Capability>();
        // Collections.addAll copies the array elements into the set, so this set is the only
        // record of which capabilities calculateCapabilities asks for.
        Collections.addAll(m_CapabilitiesToTest, new CapabilitiesManager.Capability[] {
                 CapabilitiesManager.Capability.UPDATE_SECURITY_GROUP
                ,CapabilitiesManager.Capability.UPDATE_ACCOUNT
                ,CapabilitiesManager.Capability.UPDATE_ACCESS_CONTROL_LIST
                ,CapabilitiesManager.Capability.UPDATE_AUTHOR
                ,CapabilitiesManager.Capability.UPDATE_METADATA
                ,CapabilitiesManager.Capability.PROPAGATE_METADATA
        });
        
        //Iniialize the metadata bean
        m_MetadataFormBean = new DynamicFormBean();
        
        //This form bean is used as a property of another bean and not bound directly to the page,
        //so its expression has to be set explicitly.
        getMetadataFormBean().setDynamicFormBeanExpression("wccFolderInfoBean.metadataFormBean");
    }
    
    /**
     * 
     * This method finds and returns the FolderInfoBean from the JSF context
     * 
     * @return FolderInfoBean
     */
    public static FolderInfoBean getCurrentInstance()
    {
        // Resolves the managed-bean name declared on this class through EL, which yields the
        // view-scoped instance, creating it if needed.
        FolderInfoBean fldInfoBean = (FolderInfoBean) JsfUtils.resolveExpression("#{wccFolderInfoBean}");

        if (fldInfoBean == null)
        {
            // Throws instead of returning null, so callers never need their own null check.
            throw new NullPointerException("Could not find a FolderInfoBean");
        }

        return fldInfoBean;
    }
    
    /**
     * 
     * Return a copy of the selected folder.
     * 
     * @return m_SelectedFolder
     */
    public Folder getSelectedFolder()
    {
        return m_SelectedFolder;
    }
    
    /**
     * 
     * Set folder guid for which properties dialog will be shown
     * 
     * @param folderGuid
     */
    public void setSelectedFolderGuid(String folderGuid)
    {
        // The assertion is checked only when assertions are enabled. Otherwise a null GUID is
        // stored and passed on to findFolder.
        assert folderGuid != null;

        this.m_SelectedFolderGuid = folderGuid;
        
        // findFolder returns null when the lookup fails, and in that case the previously selected
        // folder stays in place. popupFldPropShowActionListener clears it first so a failure can
        // be detected.
        Folder folder = this.findFolder(this.m_SelectedFolderGuid);
        if (folder!=null)
        {
            this.setSelectedFolder(folder);
        }
    }
    
    public String getSelectedFolderGuid()
    {
        return this.m_SelectedFolderGuid;
    }
    
    /**
     * 
     * Set the selected folder for which properties dialog will be shown
     * 
     * @param folder
     */
    public void setSelectedFolder(final Folder folder)
    {
        assert folder!=null;

        m_SelectedFolderGuid = folder.getFFolderGUID();
        // A writable copy keeps dialog edits away from the folder object passed in until
        // commitFolderChanges sends them.
        m_SelectedFolder     = (Folder) (folder.createWritableCopy());
        m_LibName            = m_SelectedFolder.getFFolderName();
        m_FolderParsedPath   = new ParsedPath(m_SelectedFolder);
        
        // Every newly selected folder opens on the General tab, whatever tab was open for the
        // previous folder.
        this.setDisclosedTabId(FolderInfoBean.s_LibraryPropertiesGeneralTabId);
        // changeHelpContext reads both the selected folder and its parsed path, so the two
        // assignments above must come first.
        this.changeHelpContext(FolderInfoBean.s_LibraryPropertiesGeneralTabId);
        
        // Rebuilding the LOV beans drops selections and access lists left over from the previously
        // shown folder.
        this.initializeLovBeans();
        initializeShortcuts();
        // The capabilities must be computed before initializeMetadataForm below, which reads the
        // "UPDATE_METADATA" entry from the map.
        calculateCapabilities();
        
        //Populate the security fields only for folders in enterprise libraries, Unfiled and non-library folders
        if(m_SelectedFolder.isInEnterpriseLibrary() ||
                ParsedPath.PathType.UNFILED.equals(m_FolderParsedPath.getPathType()) ||
                ParsedPath.PathType.NON_LIBRARY.equals(m_FolderParsedPath.getPathType()))
        {
            // The security group helper starts with an empty name. It is not read back by isDirty
            // or commitFolderChanges.
            this.setSecurityGroupHelper(new SecurityGroupHelper("",new Privilege(new Long(3))));
    
            // The account helper exists only when accounts are enabled. This matches
            // initializeLovBeans, which creates the account LOV bean under the same test.
            if (ElFunctions.isAccountsEnabled())
            {
                this.setAccountHelper(new AccountHelper(this.m_SelectedFolder.getFDocAccount()));
                this.getAccountLovBean().setValue(getAccountHelper().getAccount());
            }
            
            this.setUserHelper(new UserHelper());
            
            // Each access list is built from the list string stored on the folder.
            // commitFolderChanges writes its toString back only when the list reports itself
            // dirty.
            AccessControlList userAclList = new AccessControlList(AccessControlList.Type.USER, m_SelectedFolder.getFClbraUserList(), getDisplayedPermissions(), getDisplayedAnnotationPermissions());
            this.getAclUsersLovBean().setAccessControlList(userAclList);
            
            this.setRoleHelper(new RoleHelper(""));
            
            AccessControlList roleAclList = new AccessControlList(AccessControlList.Type.ROLE, m_SelectedFolder.getFClbraRoleList(), getDisplayedPermissions(), getDisplayedAnnotationPermissions());
            this.getRolesLovBean().setAccessControlList(roleAclList);
            
            this.setAliasHelper(new AliasHelper());
            
            AccessControlList aliasAclList = new AccessControlList(AccessControlList.Type.ALIAS, m_SelectedFolder.getFClbraAliasList(), getDisplayedPermissions(), getDisplayedAnnotationPermissions());
            this.getAliasesLovBean().setAccessControlList(aliasAclList);
            
            // The owner helper is seeded with the owner id and its display name, and the owner LOV
            // is given that user so the field shows the current owner.
            this.setOwnerHelper(new UserHelper(this.m_SelectedFolder.getFOwner(),ElFunctions.getDisplayNameForUser(this.m_SelectedFolder.getFOwner())));
            this.getOwnerLovBean().setValue(getOwnerHelper().getUser());
            
            // Only folders that pass the path test above get a metadata form built here.
            this.initializeMetadataForm();
        }
    }
    
    public ParsedPath getFolderParsedPath()
    {
        return this.m_FolderParsedPath;
    }
    
    /**
     * 
     * Set the selected folder parsed path
     * 
     * @param parsedPath
     */
    public void setFolderParsedPath(final ParsedPath parsedPath)
    {
        // Replaces only the path. The security-eligibility test and help context use it on their
        // next call, but the helpers built for the old path are not rebuilt.
        m_FolderParsedPath = parsedPath;
    }

    /**
     * 
     * Return the disclosed tab id.
     * 
     * @return m_DisclosedTabId
     */
    public String getDisclosedTabId()
    {
        return m_DisclosedTabId;
    }
    
    /**
     * 
     * @param disclosedTabId
     */
    public void setDisclosedTabId(String disclosedTabId)
    {
        // Stores the tab id only; changeHelpContext has to be called separately to update the help
        // context.
        m_DisclosedTabId = disclosedTabId;
    }
    
    public SecurityGroupHelper getSecurityGroupHelper()
    {
        return m_SecurityGroupHelper;
    }

    public void setSecurityGroupHelper(SecurityGroupHelper securityGroupHelper)
    {
        // Replaced for each eligible folder by setSelectedFolder.
        this.m_SecurityGroupHelper = securityGroupHelper;
    }
    
    public AccountHelper getAccountHelper()
    {
        return m_AccountHelper;
    }

    public void setAccountHelper(AccountHelper accountHelper)
    {
        // Set only when accounts are enabled; otherwise it keeps its previous value, null if never
        // set.
        this.m_AccountHelper = accountHelper;
    }

    /**
     * Return the bean associated with the Account from the Updated LOVs
     * @return {@link LovLargeSingleSelectBean} Bean to handle LOV
     */
    public LovLargeSingleSelectBean getAccountLovBean()
    {
        // Null when accounts were disabled as the LOV beans were built.
        return m_AccountLovBean;
    }
    
    /**
     * Return the bean associated with the Owner from the Updated Folder Properties LOVs
     * @return {@link LovLargeSingleSelectBean} Bean to handle LOV
     */
    public LovLargeSingleSelectBean getOwnerLovBean()
    {
        // Its value is set to the current owner by setSelectedFolder, and ownership changes are
        // read through getOwnerHelper at commit.
        return m_OwnerLovBean;
    }

    /**
     * Return the bean associated with the ACL Users from the Updated Folder Properties LOVs
     * @return {@link LovLargeMultiSelectBean} Bean to handle LOV
     */    
    public LovLargeMultiSelectBean getAclUsersLovBean()
    {
        // Holds the user access list that isDirty and commitFolderChanges read through
        // getAccessControlList.
        return m_AclUsersLovBean;
    }
    
    /**
     * Return the bean associated with the ACL Roles from the Updated Folder Properties LOVs
     * @return {@link LovLargeMultiSelectBean} Bean to handle LOV
     */
    public LovLargeMultiSelectBean getRolesLovBean()
    {
        return m_RolesLovBean;
    }
    
    /**
     * Return the bean associated with the ACL Aliases from the Updated Folder Properties LOVs
     * @return {@link LovLargeMultiSelectBean} Bean to handle LOV
     */
    public LovLargeMultiSelectBean getAliasesLovBean()
    {
        return m_AliasesLovBean;
    }
    
    /**
     * 
     * Get the allowed permission for folder security
     * @return
     */
    public List<Permission> getDisplayedPermissions()
    {
        // Returns the live list, so changes made by a caller affect every access list built
        // afterwards.
        return m_DisplayedPermissions;
    }
    
    /**
     * 
     * Get the allowed permission for security annotations
     * @return
     */
    public List<Permission> getDisplayedAnnotationPermissions()
    {
        return m_DisplayedAnnotationPermissions;
    }

    public UserHelper getUserHelper()
    {
        return m_UserHelper;
    }
    
    public void setUserHelper(final UserHelper userHelper)
    {
        m_UserHelper = userHelper;
    }
    
    public UserHelper getOwnerHelper()
    {
        return m_OwnerHelper;
    }
    
    public void setOwnerHelper(final UserHelper OwnerHelper)
    {
        m_OwnerHelper = OwnerHelper;
    }
    
    public RoleHelper getRoleHelper()
    {
        return m_RoleHelper;
    }
    
    public void setRoleHelper(final RoleHelper roleHelper)
    {
        m_RoleHelper = roleHelper;
    }
    
    public AliasHelper getAliasHelper()
    {
        return m_AliasHelper;
    }
    
    public void setAliasHelper(final AliasHelper aliasHelper)
    {
        m_AliasHelper = aliasHelper;
    }
    
    public void setDisMode(boolean mode) 
    {
        // Turning the mode off only clears the flag. A read-only LOV setting applied earlier is
        // not undone.
        m_DisMode = mode;
        
        if (mode) 
        {
            // Needs an active FacesContext whose request is an HttpServletRequest, because the
            // cast below assumes a servlet container.
            FacesContext ctx = FacesContext.getCurrentInstance();
            ExternalContext extCtx = ctx.getExternalContext();
            HttpServletRequest httpRequest = (HttpServletRequest) extCtx.getRequest();
            String userAgent = httpRequest.getHeader("User-Agent");
            s_Logger.log(Level.FINER, "User-Agent string = ", userAgent);
            // Only a User-Agent header containing "MSIE 8.0" switches the metadata form's LOVs to
            // read-only; a missing header leaves them unchanged.
            if (userAgent != null && userAgent.contains("MSIE 8.0")) 
            {
                m_MetadataFormBean.setShowLovReadonly(true);
            }
        }
    }
    
    public boolean isDisMode()
    {
        return m_DisMode;
    }
    
    /**
     * Return the capabilities associated with the folder
     * @return m_Capabilities
     */
    public HashMap<String,Boolean> getCapabilities()
    {
        // Keys are capability names as strings, as returned by CapabilitiesManager.getCapabilities
        // for the set in m_CapabilitiesToTest.
        return m_Capabilities;
    }
    
    /**
     * Set the capabilities associated with the folder
     * @param capabilities
     */
    public void setCapabilities(final HashMap<String,Boolean> capabilities)
    {
        m_Capabilities = capabilities;
    }
    
    //help
    /**
     * Set the help context associated with the folder
     * @param helpContext
     */
    public void setHelpContext(HelpContext helpContext)
    {
        m_HelpContext = helpContext;
    }
    
    /**
     * Get the help context associated with the folder
     * @return
     */
    public HelpContext getHelpContext()
    {
        // After changeHelpContext this is never null; before the first selection it is null.
        return m_HelpContext;
    }
    
    /**
     * Get the metadata bean. This will have all the information for new metadata that will get added.
     * @return m_MetadataFormBean
     */
    public DynamicFormBean getMetadataFormBean()
    {
        return m_MetadataFormBean;
    }
    
    /**
     * Set the metadata bean
     * @param formBean
     */
    public void setMetadataFormBean(final DynamicFormBean formBean)
    {
        m_MetadataFormBean = formBean;
    }
    
    /**
     * Return the shortcuts associated with the folder
     * @return
     */
    public ArrayList<ParsedPath> getShortcuts()
    {
        // At most 50 entries, one ParsedPath per shortcut folder returned by the query.
        return m_Shortcuts;
    }
    
    /**
     * Set the shortcut folder associated with the selected folder
     * @param shortcuts
     */
    public void setShortcuts(final ArrayList<ParsedPath> shortcuts)
    {
        m_Shortcuts = shortcuts;
    }
    
    /**
     * Return the total number of shortcuts
     * @return
     */
    public Long getShortcutsCount()
    {
        // Can be larger than getShortcuts().size() when more than 50 shortcuts exist, for example
        // 120 hits with 50 paths listed.
        return m_ShortcutsCount;
    }
    
    /**
     * Set the total shortcut count
     * @param count
     */
    public void setShortcutsCount(final Long count)
    {
        m_ShortcutsCount = count;
    }
    
    /**
     * Return the metadata form associated with the folder
     * @return {@link Form} Return metadata form associated wit the folder
     */
    public Form getMetadataForm()
    {
        return m_MetadataForm;
    }
    
    /**
     * Set the metadata form associated with the folder
     * @param form
     */
    public void setMetadataForm(final Form form)
    {
        m_MetadataForm = form;
    }

    /**
     * Returns Boolean Flag to show popup on the screen. 
     * @return
     */
    public boolean getShowPopup() {
        return m_ShowPopup;
    }

    /**
     * Set to true to display the popup dialog
     * @param m_ShowPopup
     */
    public void setShowPopup(boolean m_ShowPopup) {
        this.m_ShowPopup = m_ShowPopup;
    }

    /**
     * Commit changes to folder.
     * 
     * @param component
     * @return boolean True on success and false on error.
     */
    public boolean commitFolderChanges(final UIComponent component)
    {
        // Edits are applied directly to the held writable copy; docLib is later reassigned to the
        // server's result or a re-read folder.
        Folder docLib = getSelectedFolder();
        //Going to come as true if all the operations are performed successfully.
        boolean statusFlag = true;
        
        //Save the security fields only for folders in enterprise libraries, Unfiled and non-library folders
        if(docLib.isInEnterpriseLibrary() ||
           ParsedPath.PathType.UNFILED.equals(m_FolderParsedPath.getPathType()) ||
           ParsedPath.PathType.NON_LIBRARY.equals(m_FolderParsedPath.getPathType()))
        {
            
            // Same path test as setSelectedFolder, so the helpers and access lists read here were
            // created for this folder. Only dirty values are copied, so unchanged fields keep the
            // values read from the server.
            if (ElFunctions.isAccountsEnabled() && getAccountHelper().isDirty())
            {
                // The helper's string form is the stored account value.
                docLib.setFDocAccount(getAccountHelper().toString());
            }
            
            if (getOwnerHelper().isDirty())
            {
                docLib.setFOwner(getOwnerHelper().toString());
            }
            
            if (getAclUsersLovBean().getAccessControlList().isDirty())
            {
                docLib.setFClbraUserList(getAclUsersLovBean().getAccessControlList().toString());
            }
            
            if (getRolesLovBean().getAccessControlList().isDirty())
            {
                docLib.setFClbraRoleList(getRolesLovBean().getAccessControlList().toString());
            }
            
            if (getAliasesLovBean().getAccessControlList().isDirty())
            {
                docLib.setFClbraAliasList(getAliasesLovBean().getAccessControlList().toString());
            }        
        }
        FolderManager fm = FolderManager.getInstance();
        
        // The server update runs only when the folder copy itself changed. Metadata-only edits
        // skip it and go straight to the metadata step.
        if (docLib.isDirty())
        {
            try
            {
                // update returns the folder as stored. docLib is switched to it so the metadata
                // step and the final copy start from server state.
                docLib = fm.update(docLib);
                MessageUtils.addWccSuccessMessage(LibrariesBundle.class, "UPDATE_FOLDER_SUCCESS_MESSAGE", m_LibName);
            }
            catch (WccException wecc)
            {
                statusFlag = false;
                //Exception handling
                
                // Reread the folder from the server
                Folder reread = findFolder(docLib.getFFolderGUID());
                if (reread != null)
                {
                    m_SelectedFolder = (Folder) reread.createWritableCopy();
                    docLib = m_SelectedFolder;
                }
                
                // The error message is attached to the hidden "FISV:fldError" component when it
                // can be found; otherwise it is added with a null client id.
                UIComponent invisible = JsfUtils.findComponentViaParent(component, "FISV:fldError");
                String clientId = (invisible == null) ? null : invisible.getClientId();
                FacesMessage message = JsfUtils.addFacesErrorMessageForComponent(clientId, LibrariesBundle.class,
                                                                                 "UPDATE_FOLDER_ERROR_MESSAGE",
                                                                                 m_LibName);
                // The server's error text becomes the message detail, under the localized summary.
                message.setDetail(wecc.getErrorMessage());
                s_Logger.log(LogLevel.FINE, "Unable to update folder :", wecc, m_LibName);
            }
        }

        // Default metadata is saved only if the folder update succeeded or was not needed, so a
        // failed update leaves the metadata unsaved.
        if (statusFlag)
        {
            // Update default metadata only if the folder is NOT a Query Folder or 
            // Retention Policy folder or System Library folder and ALSO if the form associated 
            // with the metadata-tab is actually dirty 
            if(!docLib.isQueryFolder() && !docLib.isRetentionFolder() && !docLib.isInSystemLibrary() && this.isFormDirty())
            {
                // Failed validation sets the result to false without saving, which keeps the popup
                // open for correction.
                if (this.formValidationSuccess())
                {
                    // Sends the field values of m_MetadataForm, the same Form the bean validated.
                    fm.updateDefaultMetadata(docLib, this.getMetadataValues());
                    
                    /**
                     * Refresh the upload profiles so the Check-in Page shows the updated metadata fields
                     * of the folder. Not done in DIS mode.
                     */
                    if(!this.isDisMode())
                    {
                        // The check-in page caches upload profiles, so they are reset here to show
                        // the folder's new metadata defaults.
                        invalidateUploadProfiles();
                    }
                    
                    // When both the folder and its metadata are saved, the user sees this success
                    // message twice.
                    MessageUtils.addWccSuccessMessage(LibrariesBundle.class, "UPDATE_FOLDER_SUCCESS_MESSAGE",
                                                    m_LibName); 
                }
                else
                {
                    // The error message carries no detail because the form bean validated the
                    // fields itself.
                    statusFlag = false;
                    //Exception handling
                    UIComponent invisible = JsfUtils.findComponentViaParent(component, "FISV:fldError");
                    String clientId = (invisible == null) ? null : invisible.getClientId();
                    JsfUtils.addFacesErrorMessageForComponent(clientId, LibrariesBundle.class,
                                                                                     "UPDATE_FOLDER_ERROR_MESSAGE",
                                                                                     m_LibName);
                }
            }
        }
        
        // The held folder becomes a fresh writable copy of the final docLib: the server result
        // after success, the re-read folder after failure (the edited copy if it cannot be
        // re-read), or the edited copy if no update ran.
        // The next commit then starts from it.
        m_SelectedFolder = (Folder) (docLib.createWritableCopy());
        
        return statusFlag;
    }
    
    /**
     * Return true if folder needs to be updated
     * @return boolean
     */
    public boolean isDirty()
    {
        // Checked before committing, so an unchanged dialog gets an information message instead of
        // a server call.
        boolean isDirty = false;
        
        Folder folder = this.getCurrentFolder();
        // A changed folder copy is enough. Otherwise only folders on security-eligible paths check
        // their helpers and metadata form, and all other folders report false.
        if (folder.isDirty())
        {
            isDirty = true;
        }
        //Check the security fields only for folders in enterprise libraries, Unfiled and non-library folders
        else if(folder.isInEnterpriseLibrary() || 
                ParsedPath.PathType.UNFILED.equals(this.getFolderParsedPath().getPathType()) ||
                ParsedPath.PathType.NON_LIBRARY.equals(this.getFolderParsedPath().getPathType()))
        {
            // The account test comes first and is guarded, because the account helper is unset
            // when accounts are disabled.
            isDirty = (ElFunctions.isAccountsEnabled() && getAccountHelper().isDirty()) || 
                      
                      getOwnerHelper().isDirty()                              ||
                      getAclUsersLovBean().getAccessControlList().isDirty()   ||
                      getRolesLovBean().getAccessControlList().isDirty()      ||
                      getAliasesLovBean().getAccessControlList().isDirty()    ||
                      getMetadataForm().isDirty();
        }
        
        return isDirty;
    }
    
    /**
     * Return true if the metadata form validates successfully
     * @return boolean
     */
    public boolean formValidationSuccess()
    {
        // Delegates to the form bean, which validates the Form it holds.
        return getMetadataFormBean().validateForm();
    }
    
    /**
     * Return true if form associated with metadata is dirty. This needs to be updated.
     * @return boolean
     */
    public boolean isFormDirty()
    {
        // Reads the Form held by the bean, the one initializeMetadataForm shares with
        // m_MetadataForm.
        return this.getMetadataFormBean().getForm().isDirty();
    }

    /**
     * Gets metadata values for new metadata(if any)
     * @return Map
     */
    public Map<String, Serializable> getMetadataValues()
    {
        // Reads the field map from the held form; it is valid only after initializeMetadataForm
        // has run.
        return m_MetadataForm.getFieldValues();
    }

    /**
     * Called every time the tabs are clicked
     * @param disclosureEvent
     */
    public void discloseTabs(DisclosureEvent disclosureEvent)
    {
        // Only expanding a tab counts; collapse events leave the tab id and help context
        // unchanged.
        if (disclosureEvent.isExpanded())
        {
            UIComponent component = disclosureEvent.getComponent();
            String tabId = disclosureEvent.getComponent().getId();
            this.setDisclosedTabId(tabId);
            changeHelpContext(tabId);
            // The tab's parent is repainted so the newly disclosed tab and its help context are
            // shown.
            AdfFacesContext.getCurrentInstance().addPartialTarget(component.getParent());
            // In DIS mode there is no popup to look up, so only the tab container is refreshed.
            if (!isDisMode()) 
            {
                RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(component, getPopupId());
                AdfFacesContext.getCurrentInstance().addPartialTarget(popup);
            }
        }
    }
    
    /**
     * On clicking OK button this method will get called and it will update the changes and close the popup.
     * @param actionEvent
     */
    public void fldPropertiesActionListener(ActionEvent actionEvent)
    {
        try
        {
            // Every event handler in this bean records itself with the profiler first.
            Profiler.captureEventHandler();
            
            UIComponent component = actionEvent.getComponent();

            boolean status;
            
            //check if it is actually dirty, is there any changes done in tabs ? 
            boolean updateFlag = this.isDirty();
            
            // With nothing changed, an information message is shown and the popup stays open.
            if (!updateFlag)
            {
                UIComponent invisible = JsfUtils.findComponentViaParent(component, "FISV:fldError");
                String clientId = (invisible == null) ? null : invisible.getClientId();
                String msg = LocalizationUtils.formatMessage(MainBundle.class, "NO_UPDATES_MESSAGE", new Object[0]);
                JsfUtils.addFacesInformationMessageForComponent(clientId, null, msg);
            }
            else
            {
                // The commit result decides whether the popup closes; on failure its error
                // messages stay visible in the open dialog.
                status = this.commitFolderChanges(component);
            
                //Added this to clear old metadata before putting new one and closing the popup
                if (status)
                {
                    // The form bean is reset before closing so the next opening does not show
                    // stale metadata.
                    getMetadataFormBean().reset();
                    closePopup(actionEvent);
                    JsfUtils.refreshPopup(actionEvent);
                }
                
                // The main page is refreshed whenever a commit was attempted, even after an update
                // or validation failure.
                if(updateFlag)
                {
                    MainBean mainBean = MainBean.getCurrentInstance();
                    MainBean.PageType pageType = mainBean.getPageType();
                    // On the document list page the tree is refreshed for this folder's GUID and
                    // the query is rerun; on the folder list page only the query is rerun; other
                    // page types are not refreshed.
                    if (MainBean.PageType.DOCUMENT_LIST_PAGE.equals(pageType))
                    {
                        DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
                        documentsBean.refreshTreeAfterRenameFolderOperation(component, this.getSelectedFolderGuid(),m_rhsCtxAction);
                        mainBean.setRerunQuery();
                        mainBean.updateMainPage(component);
                    }
                    else if (MainBean.PageType.FOLDER_LIST_PAGE.equals(pageType))
                    {
                        mainBean.setRerunQuery();
                        mainBean.updateMainPage(component);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including in the commit or the page refresh, goes to the shared
            // exception handler instead of reaching JSF.
            WccExceptionHandler.handleException(e);
        }
    }
    
    /**
     * On clicking the Cancel button, this method will get called and will close the popup.
     * @param actionEvent
     */
    public void closePopup(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();
            
            // The flag is cleared before closing so a later rerender does not reopen the dialog.
            setShowPopup(false);
            JsfUtils.closePopup(actionEvent);
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }
    
    /**
     * Bread crumb listener to navigate to the library
     * @param actionEvent
     */
    public void breadCrumbListener(ActionEvent actionEvent)
    {
        try
        {
            // This listener closes the dialog before navigating, so its edits are dropped without
            // saving.
            Profiler.captureEventHandler();
            
            UIComponent component = actionEvent.getComponent();

            // close popup
            closePopup(actionEvent);

            // refresh popup
            JsfUtils.refreshPopup(actionEvent);
            
            // navigate
            final String folderPath = (String)component.getAttributes().get("folderPath");
    
            // The path comes from the breadcrumb's "folderPath" attribute; the first argument is
            // null here just as in findFolder.
            final FolderManager fm = FolderManager.getInstance();
            final Folder folder = fm.findByPath(null, folderPath);
    
            final MainBean mainBean = MainBean.getCurrentInstance();
            // MainBean navigates to the resolved folder using the clicked component.
            mainBean.navigateToDestination(folder, component);    
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }
    
    /**
     * 
     * Action handler for the Folder Properties dialog
     * 
     * @param actionEvent
     */
    public void popupFldPropShowActionListener(final ActionEvent actionEvent)
    {
        try
        {
            Profiler.captureEventHandler();
            
            UIComponent component = actionEvent.getComponent();
            
            // The opener supplies the folder GUID as a component attribute.
            String guid = (String)component.getAttributes().get("folderGUID");
            s_Logger.log(Level.FINEST, "link guid = " + guid);
            String actionStr = (String)component.getAttributes().get("rhsCtxAction");
            s_Logger.log(Level.FINEST, "actionStr = " + actionStr);
            // A missing or empty attribute becomes false. Otherwise Boolean.valueOf gives true
            // only for "true" in any letter case: "TRUE" becomes true, while "yes" becomes false.
            m_rhsCtxAction = Boolean.valueOf(((actionStr != null) && (!"".equals(actionStr))) ?  actionStr : "false");
            
            // Clearing the folder first means a failed lookup leaves it null, instead of showing
            // the folder from the previous opening.
            m_SelectedFolder = null;
            this.setSelectedFolderGuid(guid);

            if (getSelectedFolder() != null) //If this folder does not exist any more in the repository, the getSelectedFolder() method will return null
            {
                // Set before show so bound components render as visible.
                setShowPopup(true);
                //An instance of RichPopup class contains the definition of the Properties dialog that appears on the page
                RichPopup popup = (RichPopup)JsfUtils.findComponentViaParent(component, this.getPopupId());

                // show the form
                popup.show(new RichPopup.PopupHints());
            }
        } catch (Exception e) {
            WccExceptionHandler.handleException(e);
        }
    }
    
    public void popupCancelListener(final PopupCanceledEvent popupCanceledEvent)
    {
        // Only the metadata form is reset. The security helpers and LOV beans keep their edits
        // until the next setSelectedFolder rebuilds them.
        Profiler.captureEventHandler();

        //Cancel all the changes made to the metadata form
        getMetadataFormBean().reset();
    }
    
    /**
     * Find the folder with the guid. Displays an error message if not found.
     * @param fFolderGUID
     * @return folder Return the folder with is obtained with guid. Returns null if folder could not be obtained.
     */
    protected Folder findFolder(String fFolderGUID)
    {
        Folder folder = null;

        try
        {
            FolderManager fm = FolderManager.getInstance();
            // The lookup passes null as the first argument and the GUID to search for.
            folder = fm.findByGuid(null, fFolderGUID);
        }
        catch (Exception ex)
        {
            // A user-facing error message is added only when the handler classifies the exception
            // as a user error; any other failure just returns null.
            WccException userError = WccExceptionHandler.getUserError(ex);
            if (userError != null)
            {
                MessageUtils.addWccErrorMessage(MainBundle.class, "ERROR_MESSAGE_INVALID_FOLDER_GUID");
            }
        }
        
        return folder;
    }
    
    protected Folder getCurrentFolder()
    {
        // Hook used by the dirty check, capability query, help context, metadata form and shortcut
        // query.
        return this.getSelectedFolder();
    }

    protected void initializeLovBeans()
    {
        // The account bean is made only when accounts are enabled; the other four beans are always
        // replaced, which clears earlier selections.
        if (ElFunctions.isAccountsEnabled())
        {
            m_AccountLovBean   = new LovLargeSingleSelectBean(RecentItemType.ACCOUNT);
        }
        
        m_OwnerLovBean = new LovLargeSingleSelectBean(RecentItemType.USER);
        m_AclUsersLovBean = new LovLargeMultiSelectBean(RecentItemType.USER);
        m_RolesLovBean = new LovLargeMultiSelectBean(RecentItemType.ROLE);
        m_AliasesLovBean = new LovLargeMultiSelectBean(RecentItemType.ALIAS);
    }

    protected void calculateCapabilities()
    {
        // One folder is wrapped in a list because the capabilities manager accepts a list of
        // items.
        CapabilitiesManager cm = CapabilitiesManager.getInstance();

        //Make a list with this single folder to pass it to the CapabilitiesManager
        List<Folder> items = new ArrayList<Folder>();
        // getCurrentFolder must already return the selected copy, which setSelectedFolder assigns
        // before calling this method.
        items.add(getCurrentFolder());

        //Find the specified capabilities for this folder and initialize the component.
        this.setCapabilities(cm.getCapabilities(items, m_CapabilitiesToTest));
    }
    
    protected void changeHelpContext(String tabId)
    {
        // Both branches below need the folder and its parsed path to be set.
        boolean isLibrary = getCurrentFolder().isLibrary();

        // The context is cleared first so an unknown tab id falls through to the placeholder at
        // the end.
        this.setHelpContext(null);

        // The path type wins over the library flag: a library with a NON_LIBRARY path type gets
        // folder help, while a library on any other path type gets library help.
        if (ParsedPath.PathType.NON_LIBRARY.equals(this.getFolderParsedPath().getPathType()) || ParsedPath.PathType.UNFILED.equals(this.getFolderParsedPath().getPathType())|| !isLibrary)
        {
            // The same tab ids are used in both branches; only the chosen context family differs.
            if (s_LibraryPropertiesGeneralTabId.equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_FOLDER_PROPERTIES_GENERAL);
            }
            else if ("sdi2".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_FOLDER_PROPERTIES_SECURITY);
            }
            else if ("sdi3".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_FOLDER_PROPERTIES_METADATA);
            }
            else if ("sdi5".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_FOLDER_PROPERTIES_ADVANCED);
            }
            else if ("sdi6".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_FOLDER_PROPERTIES_SHORTCUT);
            }
        }
        else if (isLibrary)
        {
            if (s_LibraryPropertiesGeneralTabId.equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_LIBRARY_PROPERTIES_GENERAL);
            }
            else if ("sdi2".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_LIBRARY_PROPERTIES_SECURITY);
            }
            else if ("sdi3".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_LIBRARY_PROPERTIES_METADATA);
            }
            else if ("sdi5".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_LIBRARY_PROPERTIES_ADVANCED);
            }
            else if ("sdi6".equals(tabId))
            {
                this.setHelpContext(HELPCONTEXT_LIBRARY_PROPERTIES_SHORTCUT);
            }
        }
        
        //Finally, if the help context is still undefined,
        if (this.getHelpContext() == null)
        {
            //set the help context to the placeholder context
            this.setHelpContext(HELPCONTEXT_NO_TOPICS_EXIST);
        }
    }

    /** 
     * Set up the metadata form, either just for display (if the user
     * doesn't have the capability to update the metadata), or for editing.
     */
    protected void initializeMetadataForm()
    {
        final FormManager fm = FormManager.getInstance();
        // The capability is looked up by its string key in the map built by calculateCapabilities.
        final Boolean updateMetadataCapbility = (Boolean)this.getCapabilities().get("UPDATE_METADATA");
        
        // With the update capability the form is editable; without it a display-only form is
        // loaded.
        if (updateMetadataCapbility)
        {
            this.setMetadataForm(fm.getUpdateFolderMetadataDefaultsForm(getCurrentFolder()));
        }
        else
        {
            this.setMetadataForm(fm.getDisplayFolderMetadataDefaultsForm(getCurrentFolder()));
        }
        // The bean and the field share one Form, so the bean's validation and dirty check and
        // getMetadataValues all see the same edits.
        this.getMetadataFormBean().setForm(this.getMetadataForm());
    }
    
    /**
     * Set up the shortcuts for the selected folder
     */
    protected void initializeShortcuts()
    {
        // Queries shortcut folders that point at the current folder's GUID.
        FolderShortcutQuery fsq = new FolderShortcutQuery();
        fsq.setFFolderGUID(getCurrentFolder().getFFolderGUID());
        // At most 50 shortcut folders are fetched; the full total still comes from getHitCount.
        fsq.setMaxItemCount(50);
        List<Folder> shortcuts = fsq.getShortcuts();
        // The list is presized to the number of folders returned, and each becomes one ParsedPath
        // in query order.
        ArrayList<ParsedPath> paths = new ArrayList<ParsedPath>(shortcuts.size());
        for (Folder shortcut : shortcuts)
        {
            ParsedPath path = new ParsedPath(shortcut);
            paths.add(path);
        }
        setShortcuts(paths);
        // The hit count is stored separately so the page can show the full total even when the
        // list is truncated.
        setShortcutsCount(fsq.getHitCount());
    }

    protected String getPopupId()
    {
        // Subclasses override this to use another popup id in discloseTabs and
        // popupFldPropShowActionListener.
        return s_PopupId;
    }
    
    /**
     * This method will just call the forceResetProfiles() method from the CheckInUploadBean
     * to force the refresh into the data/cached object of all the profiles.  
     */
    protected void invalidateUploadProfiles()
    {
        // Looks up the check-in bean through the current JSF context and forces its cached upload
        // profiles to reload on next use.
        final CheckInUploadBean checkinUploadBean = CheckInUploadBean.getCurrentInstance();
        
        checkinUploadBean.forceResetProfiles();
    }

}
