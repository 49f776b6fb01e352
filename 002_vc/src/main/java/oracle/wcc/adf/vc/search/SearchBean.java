/*
 * Owns a search bar and reacts whenever that bar's query changes. For document queries it first
 * moves the document tree to the queried folder. It may also post a guidance message and enter a
 * saved-search folder. It then chooses the list page type that matches the query kind and asks the
 * main bean to flag a rerun and refresh the page. getCurrentInstance lets other code reach the
 * live bean from either the page flow scope or an EL lookup.
 */
package oracle.wcc.adf.vc.search;

import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;

import oracle.adf.share.ADFContext;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.DocumentsBean;
import oracle.wcc.adf.vc.MainBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

@ManagedBean(name = "wccSearchBean")
@ViewScoped
public class SearchBean implements Serializable, SearchBarBean.Controller
{
	private static final WccLogger s_Logger = WccLogger.getLogger();

	/**
	 * Created once per bean, with this bean as its controller, so the bar calls handleQueryChanged
	 * back whenever its query changes.
	 */
	private final SearchBarBean m_SearchBarBean; 

	public SearchBean()
	{
        s_Logger.log(Level.FINE, "constructor");
        // The second argument is the EL path under which the search bar is reachable from pages,
        // through getSearchBarBean.
        m_SearchBarBean = new SearchBarBean(this, "wccSearchBean.searchBarBean", false);
	}
	
	/**
	 * Looks in the ADF page flow scope under "wccSearchBean" first, then falls back to resolving
	 * the EL expression. It throws NullPointerException instead of returning null, so callers
	 * never need a null check.
	 */
	public static SearchBean getCurrentInstance() 
	{
	    AdfFacesContext afc = AdfFacesContext.getCurrentInstance();
	    Map<String, Object> pageFlowScope = afc.getPageFlowScope();
	    // A missing page flow scope is treated like a missing entry, which moves the lookup on to
	    // the EL fallback.
	    SearchBean searchBean = (pageFlowScope == null) ? null : (SearchBean)pageFlowScope.get("wccSearchBean");
	    if (searchBean == null)
	    {
            searchBean = (SearchBean)JsfUtils.resolveExpression("#{wccSearchBean}");
	    }
	    
	    if (searchBean == null)
	    {
	        throw new NullPointerException("Could not find a SearchBean");
	    }
	    
        return searchBean;
	}
	
	public SearchBarBean getSearchBarBean()
	{
		return m_SearchBarBean; 
	}

    @Override
    public void handleQueryChanged(SearchBarBean searchBarBean, UIComponent searchBar)
    {
        assert searchBarBean != null;
        assert searchBar != null;

		MainBean mainBean = MainBean.getCurrentInstance();
		DocumentsBean documentsBean  = DocumentsBean.getCurrentInstance();

        // Read once and used twice: for the folder sync below and again for the trash check when
        // the page type is chosen.
        DocumentQuery documentQuery = m_SearchBarBean.getDocumentQuery();
  	    // For document queries, bring the document tree to the queried folder.
		if (m_SearchBarBean.getQueryType() == SearchBarBean.QueryType.DOCUMENT_QUERY)
		{
			String rootFolderGUID = documentsBean.getDocumentLibraryGUID();
			String selectedFolderGUID = documentsBean.getSelectedFolderGUID();
		  	Folder newFolder = documentQuery.getFolder();
		  	String newFolderGUID = (newFolder == null) ? null : newFolder.getFFolderGUID();
		  	// A document query with no folder skips the tree sync, but still reaches
		  	// setupSortingCriteria.
		  	if (newFolderGUID != null)
		  	{
	  			// If we are not currently in the folder that the user asked to search,
	  			// switch to it.
	  			if (!newFolderGUID.equals(selectedFolderGUID))
		  			if (newFolderGUID.equals(rootFolderGUID))
		  				documentsBean.resetTreeToLibraryRoot();
		  			else
		  				documentsBean.setDocumentLibrary(newFolder);

		  		// If the selected folder is a saved search, we should emit a guidance message 
		  		// then enter the query folder immediately.
			    if (newFolder.isShortcut())
			    {}
			    else if (newFolder.isQueryFolder())
			    {
			    	// Query folders in the system library get no guidance message and are not
			    	// entered.
			    	if (newFolder.isInSystemLibrary())
			    	{
			    	}
			    	else
			    	{
						// The message key depends only on whether the current user is
						// authenticated; the folder name fills the message.
						String messageKey = (ADFContext.getCurrent()
								 .getSecurityContext()
								 .isAuthenticated()
										 ? "GUIDANCE_MESSAGE_SAVED_SEARCH"
										 : "GUIDANCE_MESSAGE_SAVED_SEARCH_FOR_ANONYMOUS_USER");
			    		MessageUtils.addWccGuidanceMessage(messageKey, newFolder.getFFolderName());
			    		m_SearchBarBean.enterQueryFolder(newFolder);
			    	}
			    }
		  	}
			//perform initial setup
	  		documentsBean.setupSortingCriteria();
		}
		
        // Stays null for any query type without a case, which trips the assertion below when
        // assertions are enabled.
        MainBean.PageType pageType = null;
        switch (m_SearchBarBean.getQueryType())
        {
		case DOCUMENT_QUERY:
			pageType = MainBean.PageType.DOCUMENT_LIST_PAGE;
			// A document query aimed at the trash folder shows the trash page instead of the plain
			// document list.
			if ((documentQuery.getFolder() != null) && documentQuery.getFolder().isTrashFolder())
		        pageType = MainBean.PageType.TRASH_LIST_PAGE;
			break;
		case LIBRARY_QUERY:
			pageType = MainBean.PageType.LIBRARY_LIST_PAGE;
			break;
		case FOLDER_QUERY:
			pageType = MainBean.PageType.FOLDER_LIST_PAGE;
			break;
		case FAVORITE_QUERY:
			pageType = MainBean.PageType.FAVORITE_LIST_PAGE;
			break;
		case ASSET_QUERY:
			pageType = MainBean.PageType.ASSET_LIST_PAGE;
			break;
		default:
			//do nothing
			break;
        
        }
        assert (pageType != null);
        // Order matters: the page type and rerun flag are set before updateMainPage, with the
        // search bar passed as the triggering component.
        mainBean.setPageType(pageType);
        mainBean.setRerunQuery();
        mainBean.updateMainPage(searchBar);
    }


}
