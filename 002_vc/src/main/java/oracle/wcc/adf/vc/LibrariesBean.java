/*
 * Backs the Libraries page as a view-scoped JSF managed bean. It pages a library query through a
 * QueryPager and wraps each returned Library in a FolderItem that carries a checkbox flag. It also
 * serves rendering data such as icons, capability maps and client-side selection scripts. When the
 * pager reports a finished query, QueryExecutedListener rebuilds the FolderItem list, so
 * selections last only until the next query. Row popups and dropdowns first record a library
 * through setDocLibraryGUID, and later dialog actions (shortcut, follow, delete) read that stored
 * library back; most actions end by asking MainBean to rerun the query and redraw the main page.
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

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.CapabilitiesManager.Capability;
import oracle.wcc.adf.model.FavoriteManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.LibraryQuery;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.FavoritesBundle;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * View scope bean used on the Libraries Page.
 * 
 */
@ManagedBean(name =  "wccLibrariesBean")
@ViewScoped
public class LibrariesBean
  implements Serializable
{
  
  /**
   * Private logger class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();
  
  /**
   * Selected View type of the libraries data.
   */
  private PersonalizationBean.ViewType m_SelectedView;
  
  /**
   * Query pager used for the Libraries query.
   */
  private QueryPager m_QueryPager;
  
  /**
   * Current selected Document Library GUID - this is updated when user uses the 
   * dropdown menu on one of the Libraries.
   */
  private String m_DocLibraryGUID;
  
  /**
   * Current selected Document Library - this is updated when user uses the dropdown
   * menu on one of the Libraries.
   */
  private Folder m_DocLibrary;
  
  /**
   * FolderItems that can display the selection state of receiving
   * a Folder object.
   */
  private ArrayList<FolderItem> m_FolderItems;
  
  /**
   * Used to denote whether the user has clicked Select All checkbox or not.
   */
  private boolean m_SelectAll;
  
  /**
   * The name of the shortcut that user wants to create through the Create Library Shortcut 
   * popup dialog.  Initially it is set from the SHORTCUT_FOR_TEXT message.
   */
  private String m_ShortcutName;
  
  /**
   * This is the bean that is used for creating shortcuts for the libraries.
   */
  private FolderPickerBean m_ShortcutLovBean;
	
	/**
	 * Contains current capabilities to be used from the button and menu rendered attributes.
	 */
	private HashMap<String, Boolean> m_Capabilities;
  
 	/**
 	 * Contains capabilities to be inquired for inquire capabilities call.
 	 */
 	private HashSet<Capability> m_CapabilitiesToInquire;
	
	
  /**
   * Enum type associated with the selection of files when user clicks on 
   * a checkbox or when user clicks on selectALL commandLink.
   */
  public enum SelectionType 
  {
    ALL,
    NONE,
    /**
     * FAVORITE and UNFAVORITE are accepted by valueOf in selectionListener but match no case in
     * its switch, so those attribute values leave the selection unchanged.
     */
    FAVORITE,
    UNFAVORITE
  }

  /**
   * Gets the current instance of the LibrariesBean.
   * 
   * @return LibrariesBean instance.
   */
  public static LibrariesBean getCurrentInstance()
  {
    // Resolves the bean through its managed-bean name, so static code and nested classes that hold
    // no bean reference can still reach the current view's instance.
    LibrariesBean docLibHomeBean = (LibrariesBean)JsfUtils.resolveExpression("#{wccLibrariesBean}");
    // A null result becomes an immediate NullPointerException with a message, so callers never
    // receive null from this method.
    if (docLibHomeBean == null)
      throw new NullPointerException("Could not find a LibrariesBean");

    return docLibHomeBean;
  }

  /**
   * Requires PersonalizationBean and SearchBean to be resolvable when the bean is created, which
   * happens once per view because of ViewScoped.
   */
  public LibrariesBean()
  {
    super();
    
    s_Logger.log(Level.FINE, "constructor");

    // The starting view type comes from the stored personalization, so a new view reopens in the
    // last chosen layout.
    PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
    m_SelectedView = pb.getLibrariesContextViewType();

    SearchBean searchBean = SearchBean.getCurrentInstance();
    // The pager shares the search bar's LibraryQuery object, so the criteria set on the search bar
    // are what this page pages through; the cast fails if the search bar holds another query type.
    LibraryQuery libraryQuery =(LibraryQuery) searchBean.getSearchBarBean().getLibraryQuery();

    m_QueryPager = new QueryPager();
    // The listener set below is what keeps m_FolderItems in step with each executed page of
    // results.
    m_QueryPager.setItemsPerPageChoices(PersonalizationBean.ITEMS_PER_PAGE_CHOICES);
    m_QueryPager.setQuery(libraryQuery);
    m_QueryPager.setQueryExecutedListener(new QueryExecutedListener());
    
    // Starts empty and is filled only when QueryExecutedListener runs updateFolderItems after the
    // pager executes a query.
    m_FolderItems = new ArrayList<FolderItem>();
    
    m_CapabilitiesToInquire = new HashSet<Capability>();    
    // These five capabilities are the only ones requested from CapabilitiesManager in
    // getCapabilities, so the capability map never holds results for any other capability.
    Collections.addAll(m_CapabilitiesToInquire, new Capability[] {Capability.FOLLOW, 
                                                                  Capability.UNFOLLOW, 
                                                                  Capability.UPDATE_METADATA,
                                                                  Capability.DELETE,
                                                                  Capability.PROPAGATE_METADATA}); 
					
    // Clears client-side single-select state left from an earlier view; script is emitted only in
    // a bounded task flow with multi-select disabled.
    resetSingleSelectState();
  }
  
  /**
   * Sets the current selected view of the document libraries tab.
   * @param selectedView
   */
  public void setSelectedView(PersonalizationBean.ViewType selectedView)
  {
    // Changes only this view's state; unlike setViewFromPin and selectView it does not write the
    // choice to PersonalizationBean.
    this.m_SelectedView = selectedView;
  }
  
  /**
   * It is possible for the user to change the view type using
   * the pin icon dialog.  This
   * method takes that newly selected view type and resets
   * the view value of the current instance.  Effectively, this
   * method simply calls {@link #setSelectedView} but adds
   * the synchronization of the current PersonalizationBean.
   */
  public void setViewFromPin(PersonalizationBean.ViewType viewFromPin)
  {
    // Comparing with != is enough because ViewType is an enum; when the type is unchanged, nothing
    // is written to personalization.
    if (getSelectedView() != viewFromPin)
    {
      setSelectedView(viewFromPin);
      
      PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
      pb.setLibrariesContextViewType(viewFromPin);
    }
  }

  /**
   * Gets the current selected view type, i.e.: thumbnail, list or table.
   * @return
   */
  public PersonalizationBean.ViewType getSelectedView()
  {
    return m_SelectedView;
  } 
  
  /**
   * Gets the Document Libraries Query object which includes both
   * the Search criteria and the results.
   * @return
   */
  public LibraryQuery getLibraryQuery()
  {
    // The cast assumes the pager still holds the LibraryQuery set in the constructor.
    return (LibraryQuery)m_QueryPager.getQuery();
  }
  
  /**
   * Gets the query pager for the Libraries Query.  This pager is used to facilitate 
   * & control the pagination of the results.
   * @return
   */
  public QueryPager getQueryPager()
  {
    return m_QueryPager;
  }
  
  /**
   * Gets a list of the FolderItem objects that contain the
   * Folder on the Libraries Page.
   * @return
   */
  public List<FolderItem> getFolderItems()
  {
    // Returns the live list rather than a new one, so FolderItem.setSelected, the page and the
    // selection checks below all work on the same objects.
    return m_FolderItems;
  } 
  
  /**
   * Sets the current docLibrary GUID of the selected document library.  This is
   * used to obtain the full data for the Library for use by the
   * dialog pop-up dialogs use on the pages.
   * @param fFolderGUID
   */
  public void setDocLibraryGUID(String fFolderGUID)
  {
    s_Logger.log(Level.FINEST, "fFolderGUID = " +fFolderGUID);
    s_Logger.log(Level.FINEST, "m_DocLibraryGUID = " +m_DocLibraryGUID);
    // The GUID is stored before it is checked, so an empty or null value is remembered as given
    // while the library itself is cleared.
    m_DocLibraryGUID = fFolderGUID;
    
    // Null or empty means no library is targeted: the stored library becomes null and the search
    // is skipped.
    if (fFolderGUID == null || fFolderGUID.equals(""))
    {
      m_DocLibrary = null;
      return;
    }
    
    List<FolderItem> folderItems = getFolderItems();
    if (folderItems != null)
    {    
    	// A linear search over the current page of items only; the first FolderItem whose GUID
    	// matches wins.
    	for (FolderItem fi : folderItems)
      {  
        if (fi.getFolder().getFFolderGUID().equals(fFolderGUID))
        {
          s_Logger.log(Level.FINEST, "Found the selected doc lib = " +fFolderGUID);
          // The held object is a copy made by createWritableCopy, not the Folder shown in the
          // list.
          m_DocLibrary = (Folder)fi.getFolder().createWritableCopy();   
          break;
        }
      }
    }
  }
  
  /**
   * Get the selected document library GUID.
   * @return
   */
  public String getDocLibraryGUID()
  {
    return m_DocLibraryGUID;
  }
  
  /**
   * Get the Document Library item object full data.  This is used to 
   * obtain, for the current library, the capabilities for use in 
   * the dialog pop-up dialogs.
   * @return
   */
  public Folder getDocLibrary()
  {
    // Null until setDocLibraryGUID finds a matching row, and null again after an empty or null
    // GUID is set.
    return m_DocLibrary;
  }
  
  /**
   * Determines whether any of the individual Libraries on the current
   * page of Search Results have been selected.
   * 
   * @return <code>true</code> if any of the Libraries are selected.
   */
  public boolean isSelected()
  {
    // Returns true as soon as one checked item is found; an empty list yields false.
    boolean selected = false;
    for (FolderItem fi : m_FolderItems)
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
   * Determines if only one individual Library is selected.
   * 
   * @return <code>true</code> if only one Library is selected
   */
  public boolean isSingleSelected()
  {
    // Three-state tracker: null means no checked item seen yet, true means exactly one so far,
    // false means a second was found. With items [unchecked, checked, checked] it goes null, true,
    // false and stops; with nothing checked it stays null and the method returns false.
    Boolean singleSelected = null;
    for (FolderItem fi : m_FolderItems)
    {
      if (fi.isSelected())
      {
        if (singleSelected != null)
        {
          singleSelected = false;
          break;
        }
        singleSelected = true;
      }
    }

    return singleSelected == null ? false : singleSelected;   
  }
  
  /**
   * Determines if multiple Libraries are selected
   *
   * @return <code>true</code> if the user has selected
   * multiple libraries
   */
  public boolean isMultipleSelected()
  {
    // Counting stops at two because only "two or more" matters; with five checked items the loop
    // exits after the second and still returns true.
    int count = 0;
    for (FolderItem fi : m_FolderItems)
    {
      if (fi.isSelected())
      {
        count++;
        if (count == 2)
          break;
      }
    }

    return count >= 2;
  }

  /**
   * Gets a Folder that is selected by the user, if one is selected.
   *
   * @return The selected Folder or <code>null</code> if none are selected.
   */
  public Folder getSelectedItem()
  {
    // Returns the first checked item in list order, or null; followLibrary and unfollowLibrary
    // treat null as the signal to fall back to the dropdown library.
    Folder folder = null;
    for (FolderItem fi : m_FolderItems)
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
   * Get the list of selected Folder from the current list of FolderItems.
   *
   * @return The list of selected Folder.
   */
  public List<Folder> getSelectedItems()
  {
    // Builds a new list on every call; it is never null and is empty when nothing is checked,
    // which deleteLibrary relies on for its fallback.
    List<Folder> folders = new ArrayList<Folder>();
    for (FolderItem fi : m_FolderItems)
    {
      if (fi.isSelected())
        folders.add(fi.getFolder());
    }

    return folders;
  }

  /**
   * Get a count of the number of items that are selected.
   *
   * @return The number of selected objects
   */
  public int getSelectedItemsCount()
  {
    // Counts by building the full selected list, so the cost grows with the page size.
    return getSelectedItems().size();
  }

  /**
   * Sets whether the user has clicked select all or select none.
   */
  public void setSelectAll(boolean selectAll)
  {
    // Only records the flag; selectAll and selectNone change the items themselves, and
    // updateFolderItems resets the flag to false on every new query.
    this.m_SelectAll = selectAll;
  }
  
  /**
   * Returns whether the user has clicked select all or select none.
   */
  public boolean isSelectAll()
  {
    return m_SelectAll;
  }
  
  /**
   * Returns the path to the appropriate icon for the Library Item.  This method
   * handles the logic for determining which icon is appropriate for the 
   * Library item, whether it is an enterprise library or a system library.
   * 
   * @return Map of icon/alt info for the Libraries Name column.
   */
  public Map<String, String> getFolderTypeIcon() 
  {
    // small icon, large icon, alt text
    Map<String, String> properties = new HashMap<String, String>(2);

    // The folder comes from the EL variable folderItem, so this getter gives a result only while
    // the page is iterating items under that name; outside that iteration the resolved value is
    // null.
    final Folder obj = (Folder)JsfUtils.resolveExpression("#{folderItem.folder}");

    // The update of the library list always should strip out the shortcuts.
    String libraryName = obj.getFFolderName();
    // Shortcuts are expected to be stripped from the library list before this point; the assertion
    // is checked only when the JVM runs with assertions enabled.
    assert !obj.isShortcut();
    
    // A folder that is not a Library gets no entries, so the page receives an empty map.
    if (obj.isLibrary()) 
    {
      Library libraryObj = (Library)obj;
      // System and enterprise libraries differ only in the icon file names and in which alt
      // message key is formatted with the folder name.
      if(libraryObj.isSystemLibrary())
      {
        properties.put("src_sm", "system_library.png");
        properties.put("src_lg", "system_library_lg.png");
        properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class, 
                                                              "SYSTEM_LIBRARY_ALT", 
                                                              new Object[]{libraryName}));
      }
      else 
      {
        properties.put("src_sm", "library.png");         
        properties.put("src_lg", "library_lg.png");         
        properties.put("alt", LocalizationUtils.formatMessage(LibrariesBundle.class, 
                                                              "ENTERPRISE_LIBRARY_ALT", 
                                                              new Object[]{libraryName}));
      }
    }

    return properties;
  }
  
  /**
   * Sets the name of the shortcut that is to be created.
   * 
   * @param name Name of the shortcut.
   */
  public void setShortcutName(String name)
  {
    // Bound to the dialog's text field, so the user's edit replaces the default set by
    // libShortcutPopupFetchListener; createShortcutActionListener reads it back as the new
    // folder's name.
    m_ShortcutName = name;
  }
  
  /**
   * Gets the name of the shortcut that is to be created.  The
   * default value comes from the SHORTCUT_FOR_TEXT message unless
   * the user has changed it.
   * 
   * @return Name of the shortcut to be created for the library.
   */
  public String getShortcutName()
  {
    return m_ShortcutName;
  }
  
  /**
   * Sets the LOV bean associated with the creation of the shortcut
   * for the library.
   */
  public void setShortcutLovBean(FolderPickerBean folderLov)
  {
    // Replaced by a new FolderPickerBean each time the shortcut popup is fetched, so picker state
    // does not carry over between dialogs.
    m_ShortcutLovBean = folderLov;
  }
  
  /**
   * Gets the LOV bean associated with the creation of the shortcut
   * for the library.  This is used when the user wants to 
   * see the LOV opened to select the path of the shortcut
   * to be created.
   * 
   * @return
   */
  public FolderPickerBean getShortcutLovBean()
  {
    return m_ShortcutLovBean;
  }
	
	/**
	 * Gets capabilities for the buttons and/or dropdowns accessed in Libraries 
	 * pages (i.e.: menu dropdown, Follow/Unfollow, etc.).  The map will have each 
	 * capability field as a key for a single button/dropdown along with a value 
	 * indicating whether it is authorized or not.
	 *
	 * @return capabilities
	 */	
	public Map<String, Boolean> getMenuCapabilities()
	{
		// Null until popupMenuFetchListener or a selection change first fills it; afterwards it
		// holds whichever result was computed last, for the dropdown library or for the checked
		// items.
		return m_Capabilities;
	}
  
  /**
   * This will determine whether the special rendering of the system
   * library names is needed or not.  A system library will be
   * displayed with the localized string and a tooltip that
   * provides information as to what the internal name of 
   * the system library is.
   * 
   * @return
   */
  public boolean getRenderSystemLibrarySpecial()
  {
    // Both checks below test isLibrary, so the result is true only for a system library whose
    // stored name differs from its display name; an enterprise library or a non-library folder
    // always gives false.
    boolean isSystemLibrary = false;
  
    // check if system library
    final Folder obj = (Folder)JsfUtils.resolveExpression("#{folderItem.folder}");
    if (obj.isLibrary()) 
    {
      Library libraryObj = (Library)obj;
      if(libraryObj.isSystemLibrary())
      {
        isSystemLibrary = true;
      }
    }
    
    // check if localized name is different from library name
    boolean displayLocalizedName = false;    
    if (obj.isLibrary())
    {
      // Compares stored and display names exactly, so any difference, even in letter case, counts
      // as a localized name.
      displayLocalizedName = !obj.getFFolderName().equals(obj.getDisplayName());      
    }
    
    return isSystemLibrary && displayLocalizedName;
  }

  /**
   * Call this method to initialize the partial-submit support for the 
   * List View.
   */
  public String getListViewRefresher()
  {
    // partial support is needed for selection
    MainBean mb = MainBean.getCurrentInstance();
    // The getter returns null so the EL expression renders nothing; it is used for its side effect
    // of queuing JavaScript each time the list view renders.
    InstanceBean ib = InstanceBean.getCurrentInstance();    
    String wccListViewRowCssId = mb.getWccListViewRowCss().getClientId();
    // The instance key routes the call to this page instance's client object, and the row CSS
    // component's client id lets the script find the list rows.
    JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + "', 'revisionResults.initClientBehaviorHandling', 'libraries', 'list', '"+wccListViewRowCssId+"');");

    return null;
  }
  
  /**
   * Call this method to initialize the partial-submit support for the 
   * Thumbnail View.
   */
  public String getThumbnailViewRefresher()
  {
    // partial support is needed for selection
    MainBean mb = MainBean.getCurrentInstance();    
    // Same pattern as the list view, but for the thumbnail layout.
    InstanceBean ib = InstanceBean.getCurrentInstance();    
    String wccThumbnailViewBorderCssId = mb.getWccThumbnailViewBorderCss().getClientId();
    // Same script as the list view in "thumbnail" mode, passing the border CSS component's client
    // id instead of the row one.
    JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + "', 'revisionResults.initClientBehaviorHandling', 'libraries', 'thumbnail', '"+wccThumbnailViewBorderCssId+"');");

    return null;
  }
  
  /**
   * Call this method to initialize the partial-submit support for 
   * the Table View.
   */
  public String getTabularViewRefresher()
  {
    // partial support is needed for selection
    InstanceBean ib = InstanceBean.getCurrentInstance();
    // Table mode passes only the instance key, the page name and the mode, with no CSS component
    // id.
    JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + "', 'revisionResults.initClientBehaviorHandling', 'libraries', 'tabular');");

    return null;
  }
  
  /**
   * Action listener that is invoked when the user selects all or none
   * of the library items.
   *
   * @param actionEvent
   */
  public void selectionListener(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      UIComponent component = actionEvent.getComponent();
      // The "selection" attribute on the clicked component names a SelectionType; when the
      // attribute is missing, nothing changes.
      String selection = (String)component.getAttributes().get("selection");

      if (selection != null)
      {
        // Depending on what the user selected, call the appropriate method
        SelectionType selectionType = SelectionType.valueOf(selection);
        // An unknown string makes valueOf throw IllegalArgumentException, which the catch below
        // hands to WccExceptionHandler; only ALL and NONE have cases here.
        switch(selectionType)
        {
          case ALL:
            selectAll();
            break;
          case NONE:
            selectNone();
            break;
        }
      }
    }
    catch (Exception e)
    {
      // All failures, including bad attribute values, go to the shared handler instead of
      // propagating out of the listener.
      WccExceptionHandler.handleException(e);
    }
  }
  /**
   * Action listener that is called when user clicks on one of view 
   * items on this page.  This method will set the current
   * view and update the PersonalizationBean's
   * LibrariesContextViewType object.
   *
   * @param actionEvent Action even that is used to
   * obtain the command component used to store
   * the view type reference.
   */
  public void selectView(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      UIComponent component = actionEvent.getComponent();

      // The "view" attribute must match a ViewType constant name exactly; when it is missing, the
      // view stays as it is.
      String view = (String)component.getAttributes().get("view");
      if (view != null)
      {
        // Convert the string to a ViewType enumeration value
        PersonalizationBean.ViewType newView = PersonalizationBean.ViewType.valueOf(view);
        
        if (newView != getSelectedView())
        {
          setSelectedView(newView);
          
          // Only in a bounded task flow whose override mode is not Off, and only with multi-select
          // disabled, does a layout change clear both the server-side checks and the client's last
          // single-selected row.
          if (TaskFlowBean.isBoundedTaskFlow() && !TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode()))
          {
            // when multi-select is disabled, reset the single select state and clear
            // out "selectAlls" if any
            if (TaskFlowBean.isDisableMultiSelect())
            {
              selectNone();
              resetSingleSelectState();
            }
          }
          
          PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
          // Persisted after the local change, so the next new view starts in this layout.
          pb.setLibrariesContextViewType(newView);
        }
      }
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  /**
   * Popup fetch listener that sets the current library from the
   * folderGUID attribute of the source component.
   *
   * @param popupFetchEvent
   */
  public void popupFetchListener(PopupFetchEvent popupFetchEvent)
  {

    // The source EL variable refers to the component that launched the popup, and its folderGUID
    // attribute names the library row.
    Profiler.captureEventHandler();

    // grab the GUID from the source component and use that to set
    // the current library explicitly.  This is going to be
    // used by the popup dialogs to obtain the document library
    // for operations that will operate on this library.
    String guid = (String)JsfUtils.resolveExpression("#{source.attributes.folderGUID}");
    
    s_Logger.log(Level.FINEST, "popup guid = " + guid);
    
    // Delegates to setDocLibraryGUID, so the library is looked up among the current page items and
    // held as a writable copy for the dialogs.
    setDocLibraryGUID(guid);      
  }
  
  /**
   * Popup fetch listener that is called when the popup that displays the library's 
   * full path is fetched.
   *
   * @param popupFetchEvent
   */
  public void popupPathFetchListener(PopupFetchEvent popupFetchEvent)
  {

    Profiler.captureEventHandler();

    // The path popup needs only the GUID, so a new Folder with only its GUID set is handed to
    // PathInfoBean.
    PathInfoBean pathInfoBean = PathInfoBean.getCurrentInstance();
         
    String guid = (String)JsfUtils.resolveExpression("#{source.attributes.folderGUID}");
    
    Folder folder = new Folder();
    folder.setFFolderGUID(guid);
    try
    {
      pathInfoBean.setAbstractItem(folder);
    }
    catch (Exception e)
    {
      // On failure the popup is cancelled before the error is reported, so the path dialog does
      // not open.
      RichPopup popup = (RichPopup)popupFetchEvent.getSource();
      popup.cancel();
      WccExceptionHandler.handleException(e);
    }
    
    // Restore the global and guidance messages
    GlobalMessageBean.getCurrentInstance().restoreMessage();
    // Runs whether or not setting the item failed, restoring the global and guidance messages
    // after the fetch.
    GuidanceMessageBean.getCurrentInstance().restoreMessage();     
  }

  /**
   * Popup fetch listener that is called when a Create Shortcut dialog is opened
   * for the library.
   *
   * @param popupFetchEvent
   */
  public void libShortcutPopupFetchListener(PopupFetchEvent popupFetchEvent)
  {
    
    // The library must be set by popupFetchListener before the default name is built, because
    // getDocLibrary() is read right after that call.
    Profiler.captureEventHandler();
    // Call the popupFetchListener first, to determine which library
    // is to have a shortcut created for.    
    popupFetchListener(popupFetchEvent);
    
    // Once we know the library, we can set the initial
    // shortcut value. 
    String shortcutName = LocalizationUtils.formatMessage(LibrariesBundle.class, "SHORTCUT_FOR_TEXT", 
                                              new Object[] { getDocLibrary().getFFolderName() } );
    // The default name is SHORTCUT_FOR_TEXT formatted with the library's stored folder name, not
    // its display name.
    setShortcutName(shortcutName);    
    
    // Initialize the LOV folder picker.
    FolderPickerBean folderPicker = new FolderPickerBean();
    // Each fetch initializes a new picker from the fetch event, replacing any picker from a
    // previous dialog.
    folderPicker.initFolderPicker(popupFetchEvent);
    setShortcutLovBean(folderPicker);                
  } 

  /**
   * Action listener associated with the creation of the shortcut.
   * This will actually create the shortcut.
   *  
   * @param actionEvent
   */
  public void createShortcutActionListener(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      // Kept to locate the hidden "libShrctErr" component near the button when a missing path must
      // be reported.
      UIComponent component = actionEvent.getComponent();
      
      // Obtain the currently selected path from the LOV folder picker
      Folder targetFolder = getShortcutLovBean().getSelectedFolder();

      // With no path chosen, the error is attached to that hidden component and the method returns
      // before any folder is built, leaving the popup open.
      if (targetFolder == null)
      {
        UIComponent invisible = JsfUtils.findComponentViaParent(component,"libShrctErr");
        String clientId = invisible == null ? null : invisible.getClientId();
        JsfUtils.addFacesErrorMessageForComponent(clientId, LibrariesBundle.class,
                                                  "SHORTCUT_NO_PATH_SELECTED");
        return;
      }
      
      // Get newly set shortcut name    
      String shortcutName = getShortcutName();
      
      try
      {
        // Create a new Folder with the
        // instance, shortcut name and target/parent path.
        Folder folder = new Folder();
        // The shortcut is a Folder in the library's own WCC instance, placed under the chosen
        // folder (parent GUID), pointing at the library (target GUID) and named by the user's
        // text.
        folder.setWccInstanceName(getDocLibrary().getWccInstanceName());
        folder.setFParentGUID(targetFolder.getFFolderGUID());
        folder.setFTargetGUID(getDocLibrary().getFFolderGUID());
        folder.setFFolderName(shortcutName);
    
        FolderManager fm = FolderManager.getInstance();
        // If creation throws, control jumps to the inner catch, so the popup close and success
        // message below are skipped.
        fm.create(folder);
        
        // The popup closes before the success message is queued; the message links to the target
        // folder through wccMainBean.navigateToDestination.
        closePopup(actionEvent);
        
        // Display a success message
        MessageUtils.addWccSuccessMessage(targetFolder.getFFolderName(), "#{wccMainBean.navigateToDestination}", 
                                    targetFolder, LibrariesBundle.class,
                                    "SHORTCUT_CREATE_SUCCESS", getDocLibrary().getFFolderName());
      }    
      catch (Exception e)
      {
        // Only errors that WccExceptionHandler turns into a user error produce a failure message
        // and close the popup; for any other error neither happens and the dialog stays open.
        WccException userError = WccExceptionHandler.getUserError(e);
        if (userError != null)
        {
          String message = LocalizationUtils.formatMessage(LibrariesBundle.class, 
                                                           "SHORTCUT_CREATE_FAILURE",                                                      
                                                           new Object[] { getDocLibrary().getFFolderName() });
          MessageUtils.addWccErrorMessage(message, userError);
          
          closePopup(actionEvent);
        }
        
      }
      
      // refresh the popup
      JsfUtils.refreshPopup(actionEvent);
    }
    catch (Exception e)
    {
      // Failures outside the create step, such as message or popup handling, go to the shared
      // handler.
      WccExceptionHandler.handleException(e);
    } 
  }  
  
  /**
   * Action listener that simply closes the popup.
   *  
   * @param actionEvent Event containing data used
   * to close the popup.
   */
  public void closePopup(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      // Wrapped in its own try, so a failure to close is reported instead of escaping into a
      // caller such as createShortcutActionListener.
      JsfUtils.closePopup(actionEvent);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }    
  }
  
  /**
   * Action listener used when the dialog prompting the user to
   * create a shortcut closes.  Resets the shortcut name text field
   * and the LOV, then closes the popup.
   *  
   * @param actionEvent Event containing data used
   * to close the popup.
   */
  public void closeLibShortcutPopup(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      UIComponent comp = actionEvent.getComponent();
      Map<String, Object> attrs = comp.getAttributes();
  
      // The text field is named by the "textFieldId" attribute and looked up relative to the
      // clicked component; resetValue drops what the user typed so the next fetch shows a new
      // default.
      String textFieldId = (String)attrs.get("textFieldId");
      if (textFieldId != null)
      {
        RichInputText textField = (RichInputText) JsfUtils.findComponentViaParent(comp, textFieldId);
        textField.resetValue();
      }
  
      // Clears the picker through resetLov before closing; this needs
      // libShortcutPopupFetchListener to have run first, since the picker is created only there.
      getShortcutLovBean().resetLov(actionEvent.getComponent());
  
      JsfUtils.closePopup(actionEvent);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }    
  }
  
  /**
   * Action listener that is called when a dropdown menu is fetched for 
   * one of the libraries.  It is used to obtain data about the individual 
   * library to guide what options are rendered.
   * @param popupFetchEvent
   */
  public void popupMenuFetchListener(PopupFetchEvent popupFetchEvent)
  {
    // Unlike popupFetchListener, this also clears checked rows and recomputes the capability map
    // for the single library under the menu.
    Profiler.captureEventHandler();

    // grab the GUID from the source component and use that to set
    // the current library explicitly.  This is going to be
    // used by the popup dialogs to obtain the document library
    // for operations that will operate on this library.
    String guid = (String)JsfUtils.resolveExpression("#{source.attributes.folderGUID}");

    // When the popup menu is fetched and any objects are selected,
    // deselect all of them.
    if (isSingleSelected() || isMultipleSelected())
    {
      // Checked rows are cleared when a row dropdown opens, so the menu acts on its own library;
      // follow and unfollow prefer getSelectedItem(), so a leftover check would otherwise change
      // their target.
      selectNone();
      
      UIComponent component = popupFetchEvent.getComponent();
      UIComponent pComponent = JsfUtils.findComponentViaParent(component, "pglMV");
      // The "pglMV" layout found near the menu is redrawn so the cleared checkboxes show.
      AdfFacesContext.getCurrentInstance().addPartialTarget(pComponent);          
    }
    
    s_Logger.log(Level.FINEST, "popup guid = " + guid);
    
    // Sets both the GUID and the writable copy of the library before capabilities are requested
    // for it.
    setDocLibraryGUID(guid);
      
    List<AbstractItem> folder = new ArrayList<AbstractItem>();
    folder.add(getDocLibrary());
    // Capabilities for this one library replace the shared map, overwriting any computed from
    // checked items.
    m_Capabilities = getCapabilities(folder);
  }  
  
  /**
   * Action listener that follows the associated document library using
   * the FolderOperationHelper.
   * @param actionEvent
   */
  public void followLibrary(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      
      // A checked item takes priority over the dropdown library; with nothing checked, the library
      // from the last popup fetch is used.
      Folder targetFolder = null == getSelectedItem() ? getDocLibrary() : getSelectedItem();      
      FolderOperationHelper.followFolder(targetFolder);
      // Reruns the query and redraws the main page so the follow state shown reflects the change.
      refreshPage(actionEvent);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }
  
  /**
   * Action listener that unfollows the associated document library using
   * the FolderOperationHelper.
   * @param actionEvent
   */
  public void unfollowLibrary(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      
      Folder targetFolder = null == getSelectedItem() ? getDocLibrary() : getSelectedItem();      
      // Same target choice as followLibrary: first checked item, otherwise the dropdown library.
      FolderOperationHelper.unfollowFolder(targetFolder);
      refreshPage(actionEvent);
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  public void toggleFavorite(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      
      UIComponent component = actionEvent.getComponent();    
      // The row's FolderItem arrives as the "currentFolderItem" component attribute; the assertion
      // is checked only when assertions are enabled.
      FolderItem fi = (FolderItem) component.getAttributes().get("currentFolderItem");
  
      assert fi != null;
      Folder folder = fi.getFolder();
      
      // The state is read before the call, so the error message below names the operation
      // attempted: UNFAVORITE_ERROR for a favorite, FAVORITE_ERROR otherwise.
      boolean isFavorite = folder.isFavorite();
      
      try 
      {
        // Favoriting passes null as the second argument to FavoriteManager.favorite.
        if (isFavorite)
          FavoriteManager.getInstance().unfavorite(folder);
        else
          FavoriteManager.getInstance().favorite(folder, null);
      }
      catch(WccException wcc)
      {
        // Obtain a user error from the WCC exception.
        WccException userError = WccExceptionHandler.getUserError(wcc);

        // Only a user error produces a message; either way the clicked component is still redrawn
        // below.
        if (userError != null)
        {
          String messageName = isFavorite ? "UNFAVORITE_ERROR" : "FAVORITE_ERROR";
          String message = LocalizationUtils.formatMessage(FavoritesBundle.class,
                                                           messageName,
                                                           new Object[] {folder.getFFolderName()});
          // Create a message describing what the problem was
          MessageUtils.addWccErrorMessage(message, userError);
        }
      }
      
      // Redraws only the clicked component, not the whole page, and this also happens after a
      // failed toggle.
      AdfFacesContext.getCurrentInstance().addPartialTarget(component); 
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }     
  }
    
  /**
   * Runs when the confirmation dialog closes, and any outcome other than yes does nothing; the
   * targets are the checked items, or the dropdown library when nothing is checked.
   */
  public void deleteLibrary(DialogEvent dialogEvent)
  {
    UIComponent component = dialogEvent.getComponent();
    if (DialogEvent.Outcome.yes.equals(dialogEvent.getOutcome()))
    {
      List<Folder> selectedDocLibs = getSelectedItems();
      
      // getSelectedItems never returns null, so the empty check is what triggers the fallback to
      // the library set by the last popup fetch.
      if (selectedDocLibs == null || selectedDocLibs.size() == 0)
      {
        selectedDocLibs = new ArrayList<Folder>();
        selectedDocLibs.add(getDocLibrary());
      }

      List<String> itemNames = new ArrayList<String>(selectedDocLibs.size());
      List<String> timedOutItemNames = new ArrayList<String>();
      // Stays -1 until a non-timeout error occurs; after that the loop stops calling delete
      // and only records names. With three libraries where the second fails, it becomes 1, the
      // third is listed but not deleted, and itemNames holds all three.
      int exceptionIndex = -1; 
      WccException wccException = null;
      String message = null;
      String detailSuccessMessage = null;
      String detailTimedOutMessage = null;
      String detailErrorMessage = null;
      String detailStoppedMessage = null;

      if (selectedDocLibs.size() > 0)
      {
        FolderManager fm = FolderManager.getInstance();
        
        for (Folder docLib : selectedDocLibs)
        {
          try 
          {
            // once an error has occurred, the remaining items
            // are not deleted but still listed.
            if (exceptionIndex == -1)
            {
              fm.delete(docLib);
            }
            
            // Every item's name is added exactly once, whether deleted, skipped after an error or
            // failed, so itemNames lines up with selectedDocLibs by index.
            itemNames.add(docLib.getFFolderName());
          }
          catch (WccException wcce)
          {
            // Obtain a user error from the WCC exception.
            WccException userError = WccExceptionHandler.getUserError(wcce);
            
            boolean isTimedOut = false;
            
            if (userError != null)
            {
              // Error number 11420 is handled as a timeout: the item is added to timedOutItemNames
              // and processing of later items continues.
              if (userError.getErrorNumber() == 11420)
              {
                isTimedOut = true;
              }
              else
              {
                // Because later items are no longer sent to delete, at most one failing user error
                // is ever kept here.
                wccException = userError;
                // remember the index of the failed item
                exceptionIndex = selectedDocLibs.indexOf(docLib);
              }
            }
            else
            {
              wccException = wcce;
              exceptionIndex = selectedDocLibs.indexOf(docLib);
            }

            itemNames.add(docLib.getFFolderName());       
            
            if (isTimedOut)
            {
              timedOutItemNames.add(docLib.getFFolderName());
            }
          }
        }
        
        // The trash setting decides both the message keys and whether a trash link or a trash name
        // is offered.
        boolean isTrashEnabled = ElFunctions.isTrashEnabled();
        // The localized trash word is used below either as a link label or as a message argument.
        String trash = LocalizationUtils.formatMessage(MainBundle.class,
                                                       "TRASH", new Object[] {});
        
        // True when at least one item hit the timeout error number, which selects the
        // _WITH_TIMEOUT message variants.
        boolean timedOut = timedOutItemNames.size() > 0;
        
        String messageKey = null;
        if (exceptionIndex == -1)
        {
          // The key depends on item count, timeout and trash; for example, one library, no timeout
          // and trash on gives LIBRARY_TRASH_SINGLE_DELETE_SUCCESS.
          if (selectedDocLibs.size() == 1)
          {
             messageKey = timedOut? 
            		  isTrashEnabled?
                            "LIBRARY_TRASH_SINGLE_DELETE_SUCCESS_WITH_TIMEOUT":
                            "LIBRARY_SINGLE_DELETE_SUCCESS_WITH_TIMEOUT" :
                           isTrashEnabled?
                            "LIBRARY_TRASH_SINGLE_DELETE_SUCCESS":
                            "LIBRARY_SINGLE_DELETE_SUCCESS";
             
            // A single delete that timed out is reported as an information message rather than a
            // success.
            if (timedOut)
            {
              if (isTrashEnabled)
              {
                // With restricted navigation, the trash word goes into the message text; otherwise
                // it becomes a link label whose action is wccMainBean.navigateToTrash.
                if (TaskFlowBean.isRestrictNavigationOn())
                {
                  MessageUtils.addWccInformationMessage(LibrariesBundle.class, messageKey,
                                                        selectedDocLibs.get(0).getFFolderName(), trash);
                }
                else
                {
                  MessageUtils.addWccInformationMessage(trash, 
                                                        "#{wccMainBean.navigateToTrash}", 
                                                        null, LibrariesBundle.class, messageKey, 
                                                        selectedDocLibs.get(0).getFFolderName());
                }
              }
              else
              {
                MessageUtils.addWccInformationMessage(LibrariesBundle.class, messageKey, 
                                                      selectedDocLibs.get(0).getFFolderName());
              }
            }
            else // not timed out
            {
              if (isTrashEnabled)
              {
                 if (TaskFlowBean.isRestrictNavigationOn())
                 {
                  MessageUtils.addWccSuccessMessage(LibrariesBundle.class, messageKey,
                                                    selectedDocLibs.get(0).getFFolderName(), trash);
                 }
                 else
                 {
                  MessageUtils.addWccSuccessMessage(trash, 
                                                    "#{wccMainBean.navigateToTrash}",
                                                    null, LibrariesBundle.class, messageKey, 
                                                    selectedDocLibs.get(0).getFFolderName());
                 }
              }
              else
              {
                MessageUtils.addWccSuccessMessage(LibrariesBundle.class, messageKey, 
                                                  selectedDocLibs.get(0).getFFolderName());
              }
            }
          }
          else
          {
            // Multi-item success uses the same three-way key choice, adds per-item status texts
            // from DocumentsBundle, and passes the item count as a message argument.
            messageKey = timedOut?
            		           isTrashEnabled?
                             "LIBRARY_TRASH_DELETE_SUCCESS_WITH_TIMEOUT":
                             "LIBRARY_DELETE_SUCCESS_WITH_TIMEOUT" :
                            isTrashEnabled?
                             "LIBRARY_TRASH_DELETE_SUCCESS":
                             "LIBRARY_DELETE_SUCCESS";

            detailSuccessMessage = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                   "BATCH_OPERATION_SUCCESS_STATUS", 
                                                                   new Object[] {});
            
            detailTimedOutMessage = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                    "BATCH_OPERATION_TIMEDOUT_STATUS", 
                                                                    new Object[] {});
            // Same restricted-navigation split as the single case: the trash word goes into the
            // text, or it becomes a link to the trash page.
            if (isTrashEnabled)
            {
            	if (TaskFlowBean.isRestrictNavigationOn())
            	{
                MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames,
                                                  detailSuccessMessage, detailTimedOutMessage,
                                                  LibrariesBundle.class, 
                                                  messageKey, 
                                                  selectedDocLibs.size(), trash);
            	}
            	else
            	{
                MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames, 
                                                  detailSuccessMessage, detailTimedOutMessage,
                                                  trash, "#{wccMainBean.navigateToTrash}", 
                                                  null, LibrariesBundle.class, 
                                                  messageKey, selectedDocLibs.size());              		
            	}
            }
            else
            {
              MessageUtils.addWccSuccessMessage(itemNames, timedOutItemNames,
                                                detailSuccessMessage, detailTimedOutMessage,
                                                LibrariesBundle.class, messageKey, 
                                                selectedDocLibs.size());
            }
          }        
        }
        else // something went wrong
        {
          // On error, a single item gets one error message built around its name, while several
          // items get a warning with per-item status texts.
          if (selectedDocLibs.size() == 1)
          {
            messageKey = isTrashEnabled ?
                                               "LIBRARY_TRASH_SINGLE_DELETE_ERROR":
                                               "LIBRARY_SINGLE_DELETE_ERROR";
            
            message = LocalizationUtils.formatMessage(LibrariesBundle.class, messageKey, 
                                                      new Object[]{selectedDocLibs.get(0).getFFolderName()});
            
            // Create a message describing what the problem was
            MessageUtils.addWccErrorMessage(message, wccException);
          }
          else // multi-select case with exception
          {
            messageKey = isTrashEnabled ?
                                               "LIBRARY_TRASH_DELETE_WARNING":
                                               "LIBRARY_DELETE_WARNING";
              
            message = LocalizationUtils.formatMessage(LibrariesBundle.class, messageKey, 
                                                      new Object[]{});
            
            detailSuccessMessage = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                   "BATCH_OPERATION_SUCCESS_STATUS", 
                                                                   new Object[] {});
            
            detailTimedOutMessage = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                    "BATCH_OPERATION_TIMEDOUT_STATUS", 
                                                                    new Object[] {});
            
            detailErrorMessage = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                 "BATCH_OPERATION_ERROR_STATUS", 
                                                                 new Object[] {});
            
            detailStoppedMessage = LocalizationUtils.formatMessage(DocumentsBundle.class,
                                                                   "BATCH_OPERATION_UNPROCESSED_STATUS", 
                                                                   new Object[] {});
                       
            // Passes every name, the timed-out names, the failing error and its index, plus texts
            // for the success, timeout, error and unprocessed states; items after exceptionIndex
            // were never sent to delete.
            MessageUtils.addWccErrorMessage(message, itemNames, timedOutItemNames, wccException, 
                                            exceptionIndex, detailSuccessMessage, 
                                            detailTimedOutMessage, detailErrorMessage, 
                                            detailStoppedMessage);
          }
        }
      } // if selectedDocLibs > 0
      
      // Runs for every yes outcome, success or not: the popup is refreshed and the main page
      // reruns its query so deleted libraries leave the list.
      JsfUtils.refreshPopup(dialogEvent);
      MainBean mainBean = MainBean.getCurrentInstance();
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component);
    }
  }  
  
  /**
   * Action listener for when the document library is clicked.
   * This will activate the page containing the 
   * Library's contents and allow the user to view it.  This method
   * will execute the Document List Page query using the search bar criteria.
   *
   * @param actionEvent
   */
  public void navigateToLibrary(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      final MainBean mainBean = MainBean.getCurrentInstance();
      final SearchBean searchBean = SearchBean.getCurrentInstance();
      
      UIComponent component = actionEvent.getComponent();
      
      // The row's Folder arrives as the "currentFolder" component attribute; only its instance
      // name and GUID are used, to reload the folder.
      Folder folder = (Folder) component.getAttributes().get("currentFolder");
      String wccInstanceName = folder.getWccInstanceName();
      String fFolderGUID = folder.getFFolderGUID();
          
      // Reload the folder by its GUID so that we can navigate to it.
      folder = FolderManager.getInstance().findByGuid(wccInstanceName, fFolderGUID);
	         
      // change the query type
      searchBean.getSearchBarBean().setQueryType(SearchBarBean.QueryType.DOCUMENT_QUERY);

      // initial fixed folder to current folder for the query
      searchBean.getSearchBarBean().setFolder(folder);
      
      // The document list bean needs to know which library
      // we were navigating to.
      final DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
      // The search bar has already been switched to a document query scoped to the reloaded
      // folder; after DocumentsBean learns the library, the page type changes and the query reruns
      // so the list page opens on its contents.
      documentsBean.setDocumentLibrary(folder);
          
      mainBean.setPageType(MainBean.PageType.DOCUMENT_LIST_PAGE);
      mainBean.setRerunQuery();
      mainBean.updateMainPage(actionEvent.getComponent());
    }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }                          
    
  /**
   * Rebuilds the folder items and resets the single select state.
   */  
  public void updatePageBean()
  {
    // The same two steps QueryExecutedListener runs, without its partial-page refresh; rebuilding
    // from the current LibraryQuery results drops all selections.
    updateFolderItems();
    resetSingleSelectState();
  }

  /**
   * Called by followLibrary and unfollowLibrary after their operation, and usable directly as an
   * action listener.
   */
  public void refreshPage(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      UIComponent component = actionEvent.getComponent();
            
      MainBean mainBean = MainBean.getCurrentInstance();
      // Flags the query to rerun, then redraws the main page from the event's component.
      mainBean.setRerunQuery();
	    mainBean.updateMainPage(component);
	  }
    catch (Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }
  
  /**
   * Client listener that adds the event's component as a partial target.
   * 
   * @param clientEvent
   */
  public void uncheckCheckbox(ClientEvent clientEvent)
  {
    Profiler.captureEventHandler();
        
    UIComponent component = clientEvent.getComponent();
    
    // Only schedules the event's component for partial refresh; no selection state changes here.
    AdfFacesContext.getCurrentInstance().addPartialTarget(component);
  }
  
	private void updateFolderItems()
	{
    // Clearing first drops the previous page's items together with their selection flags, and the
    // select-all flag is reset with them.
    m_FolderItems.clear();
    setSelectAll(false);
    
    LibraryQuery libraryQuery = getLibraryQuery();
    // A null list is skipped below, leaving the page with no items.
    List<Library> libraries = (List<Library>)libraryQuery.getLibraries();

    // If the libraries list is null, then there was a possible error
    // with the query performed.  This should be ignored when
    // populating the list of FolderItem objects.
    if (libraries != null)
    {
      // Each Library becomes a new, unselected FolderItem, kept in query order.
      for (Library lib : libraries)
      {
        FolderItem fi = new FolderItem(lib);
        m_FolderItems.add(fi);
      }
    }
	}
  
  private void selectAll()
  {
    for (FolderItem fi : m_FolderItems)
    {
      // setSelectedOnly skips the side effects of setSelected, so capabilities are computed once
      // after the loop instead of once per item.
      fi.setSelectedOnly(true);
    }

    setSelectAll(true);
    
    // Set the capabilities for the menu and buttons when select all 
    // is clicked.
		setToolbarMenuCapabilities();    
  } 
    
  private void selectNone()
  {
    for (FolderItem fi : m_FolderItems)
    {
      fi.setSelectedOnly(false);
    }

    setSelectAll(false);
  }
  
  private void resetSingleSelectState()
  {
    // The same gate as in selectView and FolderItem.setSelected: a bounded task flow, an override
    // mode other than Off, and multi-select disabled.
    if (TaskFlowBean.isBoundedTaskFlow() && !TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode()))
    {
      // when multi-select is disabled, reset the client-side single select state
      if (TaskFlowBean.isDisableMultiSelect())
      {
        StringBuilder sb = new StringBuilder();
        // The script sets the client's last single-selected row index to -1 and its last selected
        // object to null, so the next click starts a new single selection.
        sb.append("oracle.wcc.adf.revisionResults.lastSingleSelectedRowIndex = -1;");
        sb.append("oracle.wcc.adf.revisionResults.lastSingleSelected = null;");
        JsfUtils.invokeJavaScript(sb.toString());
      }
    }
  }  
  
	private HashMap<String, Boolean> getCapabilities(List<AbstractItem> folders)
	{
		// Callers must pass at least one item: setToolbarMenuCapabilities skips the call when
		// nothing is checked, and popupMenuFetchListener passes exactly one.
		assert folders != null && folders.size() > 0;
		
		CapabilitiesManager cm = CapabilitiesManager.getInstance();
		// Only the five capabilities registered in the constructor are requested.
		return cm.getCapabilities(folders, m_CapabilitiesToInquire);
	}
	
	private void setToolbarMenuCapabilities()
	{
		// Starts as an empty map, so with nothing checked the page gets an empty map rather than
		// null.
		HashMap<String, Boolean> results = new HashMap<String, Boolean>();
		
		List<Folder> selectedFolders = getSelectedItems();
		if(selectedFolders != null && selectedFolders.size() > 0)
		{
			List<AbstractItem> items = new ArrayList<AbstractItem>();
			items.addAll(selectedFolders);
			
			results = getCapabilities(items);
		}
		
		// Replaces the shared map read by getMenuCapabilities.
		m_Capabilities = results;
	}
	
  /**
   * Class that aggregates a Library object to provide a selected
   * attribute for UI state management.
   */
  public static class FolderItem 
    implements Serializable
  {
    /**
     * Holds no reference to the bean; setSelected looks it up through getCurrentInstance on each
     * call.
     */
    private Folder m_Folder;
    private boolean m_Selected;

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

    /**
     * Called when a checkbox value is applied; unlike setSelectedOnly it also enforces single
     * selection or recomputes capabilities, depending on the task-flow mode.
     */
    public void setSelected(boolean selected)
    {
      m_Selected = selected;
      
      LibrariesBean librariesBean = LibrariesBean.getCurrentInstance();
        
      // special handling for multiSelect for boundedTaskflow
      if (TaskFlowBean.isBoundedTaskFlow() && !TaskFlowBean.OverrideMode.Off.toString().equals(TaskFlowBean.getOverrideMode()))
      {
        // when multi-select is disabled, deselect all other items
        if (selected && TaskFlowBean.isDisableMultiSelect())
        {
          // Clears every checked item, this one included, which is why m_Selected is set again
          // after the loop. With row 2 checked and row 5 now selected, row 2 is cleared, row 5 is
          // cleared, then row 5 is set back to true.
          for (FolderItem fi : librariesBean.getFolderItems())
          {
            // Writes the field directly instead of calling setSelected, which would re-enter this
            // method for every item.
            if (fi.isSelected())
              fi.m_Selected = false;
          }
          m_Selected = selected;
        }
      }
      else // normal case with checkboxes
      {
        // Set the capabilities for the menu and buttons when the 
        // selection changes.
        librariesBean.setToolbarMenuCapabilities();
      }
    }
    
    /**
     * A plain flag setter with no capability or single-select side effects, used by the bulk
     * selection loops.
     */
    public void setSelectedOnly(boolean selected)
    {
      m_Selected = selected;      
    }

    public boolean isSelected()
    {
      return m_Selected;
    }
  }
  
  /**
   * Static, so it keeps no reference to a bean instance and finds the current LibrariesBean
   * through EL on every call.
   */
  private static class QueryExecutedListener implements QueryPager.QueryExecutedListener
  {
    public QueryExecutedListener()
    {
    }

    public void queryExecuted(UIComponent component)
    {
      // Rebuilds the items from the new results and clears client single-select state; both
      // lookups resolve the same view-scoped bean.
      LibrariesBean.getCurrentInstance().updateFolderItems();
      LibrariesBean.getCurrentInstance().resetSingleSelectState();
      
      AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
      // Redraws the "pglMV" layout found from the pager's component so the new items appear.
      UIComponent uic = JsfUtils.findComponentViaParent(component, "pglMV");
      adfFacesContext.addPartialTarget(uic);
    }
  }
}
