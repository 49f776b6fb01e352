/*
 * View-scoped JSF bean behind the library properties popup, extending the folder info bean with
 * library-specific loading and saving. Opening the popup resolves the clicked folder GUID and
 * takes a writable copy of the library. For enterprise libraries only, it also seeds the owner,
 * account, user, role and alias access lists and the metadata form from that copy. Saving copies
 * dirty helper values back onto the copy, saves it through FolderManager, then saves default
 * metadata, and finally refreshes the search bar, the document list and the main page.
 * m_DocLibrary is the shared working copy, so setDocLibrary must run before commitLibraryChanges.
 */
package oracle.wcc.adf.vc;

import java.util.logging.Level;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.ParsedPath;

/**
 * This class represents all the values used on the UI for configuring the
 * Library properties - Metadata tab should be hidden for all non-
 * Enterprise/Core libraries.
 */
@ManagedBean(name = "wccLibraryInfoBean")
@ViewScoped
public class LibraryInfoBean extends FolderInfoBean
{
	private static final WccLogger s_Logger = WccLogger.getLogger();
	/**
	 * Id of the popup component, returned by getPopupId and used to find the RichPopup relative to
	 * the clicked component.
	 */
	private static final String s_PopupId = "popupLibProperties";
	
	/**
	 * Kept apart from the folder so the library can be reloaded from the server after a failed
	 * update.
	 */
	private String m_DocLibraryGuid;
	private String m_LibName;
	/**
	 * Always a writable copy, never the folder that was looked up, so edits stay local until
	 * commitLibraryChanges saves them.
	 */
	private Folder m_DocLibrary;

	
    //==================================================================
    // Constructor for the class
    //==================================================================
    public LibraryInfoBean()
    {
        super();
        // Binds the dynamic metadata form through this bean's EL name, so form values resolve
        // against wccLibraryInfoBean.
        getMetadataFormBean().setDynamicFormBeanExpression("wccLibraryInfoBean.metadataFormBean");
    }
    
	//==================================================================
	// Returns the current instance of the bean
	//==================================================================
	public static LibraryInfoBean getCurrentInstance()
	{
		// Resolving the EL name returns the view-scoped instance; a missing bean throws here, so
		// callers never need a null check.
		final LibraryInfoBean libInfoBean = (LibraryInfoBean) JsfUtils.resolveExpression("#{wccLibraryInfoBean}");
		if ( libInfoBean == null )
		{
			throw new NullPointerException("Could not find a LibraryInfoBean");
		}
		return libInfoBean;
	}

	//==================================================================
	// Returns the doc library represented by this bean.
	//==================================================================
	public Folder getDocLibrary()
	{
		return m_DocLibrary;
	}
	
	//==================================================================
	// Returns the guid for the doc library represented by this bean.
	//==================================================================
	public String getDocLibraryGuid()
	{
		return m_DocLibraryGuid;
	}
	public void setDocLibraryGuid(String libraryGuid)
	{
	    assert libraryGuid != null;
	    m_DocLibraryGuid = libraryGuid;
	    
	    // When no folder matches, only the GUID changes and m_DocLibrary keeps its prior value;
	    // libPropShowActionListener clears it first so that a miss leaves it null.
	    final Folder folder = findFolder(m_DocLibraryGuid);
	    if (folder != null)
	    {
	      setDocLibrary(folder);
	    }
	}

	//==================================================================
	// Sets the doc library represented by this bean.
	//==================================================================
	public void setDocLibrary(Folder folder)
	{
	    assert folder != null;
	    
	    // The GUID is taken from the folder, so both fields stay consistent even when this setter
	    // is called directly rather than through setDocLibraryGuid.
	    m_DocLibraryGuid = folder.getFFolderGUID();
	    m_DocLibrary = (Folder)folder.createWritableCopy();
	    assert m_DocLibrary.isLibrary();
	    m_LibName = m_DocLibrary.getFFolderName();

	    setFolderParsedPath(new ParsedPath(m_DocLibrary));
	    
	    //default tab should always be the first one
	    setDisclosedTabId("sdi1");
        // The help context follows the disclosed tab, so help matches the tab shown when the popup
        // opens.
        changeHelpContext("sdi1");

	    //initialize beans
	    initializeLovBeans();
        // These run after m_DocLibrary is assigned, and getCurrentFolder returns that field.
        initializeShortcuts();
        calculateCapabilities();
        
        // The helpers below are rebuilt only for enterprise libraries, and commitLibraryChanges
        // reads them only in the same case.
        if (((Library)m_DocLibrary).isEnterpriseLibrary())
        {
  	      // The security group helper starts with an empty group name.
  	      setSecurityGroupHelper(new SecurityGroupHelper("", new Privilege(new Long(3))));

	      if (ElFunctions.isAccountsEnabled())
	      {
	        // The account LOV is primed with the library's stored account, so an unchanged account
	        // reads back as not dirty.
	        setAccountHelper(new AccountHelper(m_DocLibrary.getFDocAccount()));
	        getAccountLovBean().setValue(getAccountHelper().getAccount());
	      }

	      setUserHelper(new UserHelper());
	      // Each access list is parsed from the library's stored string for one principal type,
	      // using the same permission columns; commit writes the list's string form back only when
	      // it is dirty.
	      AccessControlList userAclList = new AccessControlList(AccessControlList.Type.USER,
	          m_DocLibrary.getFClbraUserList(), getDisplayedPermissions(), getDisplayedAnnotationPermissions());
	      getAclUsersLovBean().setAccessControlList(userAclList);

	      setRoleHelper(new RoleHelper(""));
	      AccessControlList roleAclList = new AccessControlList(AccessControlList.Type.ROLE,
	          m_DocLibrary.getFClbraRoleList(), getDisplayedPermissions(), getDisplayedAnnotationPermissions());
	      getRolesLovBean().setAccessControlList(roleAclList);

	      setAliasHelper(new AliasHelper());
          AccessControlList aliasAclList = new AccessControlList(AccessControlList.Type.ALIAS,
              m_DocLibrary.getFClbraAliasList(), getDisplayedPermissions(), getDisplayedAnnotationPermissions());
          getAliasesLovBean().setAccessControlList(aliasAclList);
          
	      // The owner helper pairs the stored owner with its display name, so the LOV shows a
	      // readable name.
	      setOwnerHelper(new UserHelper(m_DocLibrary.getFOwner(), ElFunctions.getDisplayNameForUser(m_DocLibrary.getFOwner())));
          getOwnerLovBean().setValue(getOwnerHelper().getUser());

          //initialize metadata form - folder tab should be visible only for Enterprise/Core libraries
          initializeMetadataForm();
        }
	}

	//==================================================================
	// This method is responsible for committing changes related to the
	// current library in popup window
	//==================================================================
	public boolean commitLibraryChanges(UIComponent component)
	{
	    // Stays true only if every step that ran succeeded; libPropertiesActionListener closes the
	    // popup only on true.
	    boolean statusFlag = true;
	       
	    // Step 1: update library level information if necessary
		Folder docLib = m_DocLibrary;
        // Only dirty helpers are written back, so untouched fields keep their loaded values.
        if (((Library)docLib).isEnterpriseLibrary())
        {
	      if (getOwnerHelper().isDirty())
	      {
	        docLib.setFOwner(getOwnerHelper().toString());
	      }

	      if (ElFunctions.isAccountsEnabled())
	      {
	        if (getAccountHelper().isDirty())
	        {
	          docLib.setFDocAccount(getAccountHelper().toString());
	        }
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
		
	    final FolderManager fm = FolderManager.getInstance();	
		// A clean library skips the server call, and the metadata step below still runs.
		if (docLib.isDirty())
		{
			try
			{
				// The saved folder returned by update replaces docLib, so the metadata step and
				// the final copy work from server state.
				docLib = fm.update(docLib);
                MessageUtils.addWccSuccessMessage(LibrariesBundle.class, "UPDATE_LIBRARY_SUCCESS_MESSAGE", m_LibName);
            }
            catch (WccException wecc)
            {
                statusFlag = false;
                // On failure the library is reloaded by GUID when it can still be found, which
                // discards the user's edits. The false flag also skips the metadata step.
                final Folder reloaded = findFolder(m_DocLibraryGuid);
                if (reloaded != null)
                {
                    m_DocLibrary = (Folder) reloaded.createWritableCopy();
                }
                docLib = m_DocLibrary;

                // The message is attached to the libError component found from the given
                // component; if that component is missing, a null client id is passed.
                final UIComponent invisible = JsfUtils.findComponentViaParent(component, "LISV:libError");
                final String clientId = (invisible == null ? null : invisible.getClientId());
                final FacesMessage message = JsfUtils.addFacesErrorMessageForComponent(clientId, LibrariesBundle.class,
                        "UPDATE_LIBRARY_ERROR_MESSAGE", m_LibName);
                // The detail line carries the server's error text under the localized summary.
                message.setDetail(wecc.getErrorMessage());
                s_Logger.log(WccLogger.LogLevel.FINE, "Unable to update folder :", wecc, new Object[] { m_LibName });
            }
        }
		
		//Step 2: update metadata form if necessary
		//Perform validation on default folder form only for core/enterprise library
		if (statusFlag && docLib.isInEnterpriseLibrary() && isFormDirty())
		{
			if (formValidationSuccess())
			{
			    //Saving update operation to server
				fm.updateDefaultMetadata(docLib, getMetadataValues());
	            if (!isDisMode())
	            {
	              // Upload profiles are invalidated after a metadata save unless dis mode is on.
	              invalidateUploadProfiles();
	            }
	            
	            MessageUtils.addWccSuccessMessage(LibrariesBundle.class, "UPDATE_LIBRARY_SUCCESS_MESSAGE", m_LibName);
			}
	        else
	        {
		        statusFlag = false;
		        final UIComponent invisible = JsfUtils.findComponentViaParent(component, "LISV:libError");
		        final String clientId = (invisible == null ? null : invisible.getClientId());
			    JsfUtils.addFacesErrorMessageForComponent(clientId, LibrariesBundle.class, "UPDATE_LIBRARY_ERROR_MESSAGE", m_LibName);
		    }
		}
		
		// A fresh writable copy becomes the working library, so later UI edits never touch the
		// object that was just saved.
		m_DocLibrary = (Folder) docLib.createWritableCopy();
		return statusFlag;
	}

	//==================================================================
    // This method is used to show the popup window with the library info
	//==================================================================
	public void libPropShowActionListener(ActionEvent actionEvent)
	{
	    try
        {
            Profiler.captureEventHandler();
            final UIComponent component = actionEvent.getComponent();
            final String guid = (String) component.getAttributes().get("folderGUID");
    
            s_Logger.log(Level.FINEST, "link guid = " + guid);
    
            // reset the current document library to force new bean refresh
            m_DocLibrary = null;
            setDocLibraryGuid(guid);
            
            // The popup opens only when the GUID resolved to a folder; otherwise nothing is shown.
            if (getDocLibrary() != null)
            {
		        //show popup
                setShowPopup(true);
    		    // The popup is looked up by id relative to the clicked component.
    		    RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(component, getPopupId());
    		    popup.show(new RichPopup.PopupHints());
            }
	    }
        catch (Exception e)
        {
            // Any failure goes to the shared handler rather than escaping the listener.
            WccExceptionHandler.handleException(e);
        }
	}

	//==================================================================
	// This method is responsible for committing changes related to the
	// current library in popup window
	//==================================================================
	public void libPropertiesActionListener(ActionEvent actionEvent)
	{
        try
        {
            Profiler.captureEventHandler();
            final UIComponent component = actionEvent.getComponent();
            boolean status = true;
            // isDirty comes from the base class and covers all pending UI edits.
            if (!isDirty())
            {
                // nothing to do if no updates pending on UI
                final UIComponent invisible = JsfUtils.findComponentViaParent(component, "LISV:libError");
                final String clientId = (invisible == null ? null : invisible.getClientId());
                String msg = LocalizationUtils.formatMessage(MainBundle.class, "NO_UPDATES_MESSAGE");
                JsfUtils.addFacesInformationMessageForComponent(clientId, null, msg);
            }
            else
            {
                status = commitLibraryChanges(component);
                if (status)
                {
                    //reset bean to discard user modifications
                    getMetadataFormBean().reset();

                    // The popup is closed and then refreshed only after a fully successful commit.
                    closePopup(actionEvent);
                    JsfUtils.refreshPopup(actionEvent);
		        }
		        
		        // The main page is refreshed even when the commit failed, and it then shows the
		        // reloaded server copy.
		        MainBean mainBean = MainBean.getCurrentInstance();
		        final MainBean.PageType pageType = mainBean.getPageType();
		        
		        //update main documentlist bean
		        if (MainBean.PageType.DOCUMENT_LIST_PAGE.equals(pageType))
		        {
		            // On the document list page, the search bar and the document list are given
		            // the new working copy, so they show the saved library.
		            final SearchBarBean searchBarBean = SearchBean.getCurrentInstance().getSearchBarBean();
		            searchBarBean.setFolder(m_DocLibrary);
		    
	                final DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
	                documentsBean.setDocumentLibrary(m_DocLibrary);
	            }
	            
		        // The query is flagged to rerun before the main page is updated, so the update
		        // reflects the saved changes.
		        mainBean.setRerunQuery();
		        mainBean.updateMainPage(component);
		    }
		}
		catch (Exception e)
        {
            WccExceptionHandler.handleException(e);
        }

	}

    @Override
    protected Folder getCurrentFolder()
    {
        // Base class logic reads the working folder through this hook; it is null until a library
        // has been set.
        return getDocLibrary();
    }

    @Override
    protected String getPopupId()
    {
        return s_PopupId;
    }

}
