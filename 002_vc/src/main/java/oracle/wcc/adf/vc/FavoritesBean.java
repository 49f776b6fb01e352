/*
 * Backs the favorites panel: it keeps the user's favorite documents, folders and libraries as
 * FavoriteItem wrappers, picks which one a popup or row action works on, and sends favorite,
 * unfavorite, rename and navigation requests to the model managers. The constructor links a
 * QueryPager to the search bar's FavoriteQuery, and every executed query calls back to rebuild
 * m_FavoriteItems and repaint the panel. Popup fetch listeners resolve a GUID from the firing
 * component, look it up in m_FavoriteItems and store writable copies in m_DocLink or m_DocLibrary.
 * Rename and info actions then read those copies, so a fetch listener must run before them. Icon
 * and tooltip getters read the current row through the favItem expression.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.FavoriteManager;
import oracle.wcc.adf.model.FavoriteQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.FavoritesBundle;
import oracle.wcc.adf.vc.search.SearchBarBean;
import oracle.wcc.adf.vc.search.SearchBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * The backing bean for the favorites panel.
 */
@ManagedBean(name = "wccFavoritesBean")
@ViewScoped
public class FavoritesBean implements Serializable
{
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Kind of a favorite row, decided in the FavoriteItem constructor from the model object's class;
   * popup listeners read its name back from a component attribute with valueOf.
   */
  public enum ItemType
  {
    DOCUMENT,
    LIBRARY,
    FOLDER
  }
  
  /**
   * Creates a new FavoritesBean instance.
   */
  public FavoritesBean()
  {
    s_Logger.log(Level.FINE, "constructor");
    
    // The starting layout comes from the user's stored personalization, so each new view opens in
    // the last chosen mode.
    PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
    m_SelectedView = pb.getFavoritesContextViewType();
    
    // The pager shares the search bar's FavoriteQuery object, so getFavoriteQuery and getFavorites
    // read the same results.
    FavoriteQuery fq = SearchBean.getCurrentInstance().getSearchBarBean().getFavoriteQuery();

    m_QueryPager = new QueryPager();
    m_QueryPager.setItemsPerPageChoices(PersonalizationBean.ITEMS_PER_PAGE_CHOICES);
    m_QueryPager.setQuery(fq);
    // After each execution the listener rebuilds m_FavoriteItems and repaints the panel.
    m_QueryPager.setQueryExecutedListener(new QueryExecutedListener());

    // Stays empty until a query executes or updatePageBean is called.
    m_FavoriteItems = new ArrayList<FavoriteItem>();
  }

  /**
   * Returns the current FavoritesBean instance from the current .jspx page.
   * 
   * @return   The current FavoritesBean instance.
   */
  public static FavoritesBean getCurrentInstance()
  {
    // Resolves the view-scoped bean through EL and throws a NullPointerException with a message,
    // rather than returning null, when none can be found.
    FavoritesBean favBean = (FavoritesBean)JsfUtils.resolveExpression("#{wccFavoritesBean}");
    if(favBean == null)
    {
      throw new NullPointerException("Could not find a FavoritesBean");
    }
    return favBean;
  }
  
  /**
   * Reads the raw favorites from the search bar's query again on every call instead of using the
   * FavoriteItem wrappers in m_FavoriteItems.
   */
  public List<AbstractItem> getFavorites()
  {
    return SearchBean.getCurrentInstance().getSearchBarBean().getFavoriteQuery().getFavorites();
  }
  
  public void setSelectedView(PersonalizationBean.ViewType selectedView)
  {
    m_SelectedView = selectedView;
  }
  
  /**
   * Same change as selectView, but the new mode arrives as a value; personalization is written
   * only when the mode actually changes, so a repeated value costs no save.
   */
  public void setViewFromPin(PersonalizationBean.ViewType viewFromPin)
  {
    if(getSelectedView() != viewFromPin)
    {
      setSelectedView(viewFromPin);
      PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
      pb.setFavoritesContextViewType(viewFromPin);
    }
  }
  
  public PersonalizationBean.ViewType getSelectedView()
  {
    return m_SelectedView;
  }

  public void setShortcutRenameToName(String shortcutRenameToName)
  {
    m_ShortcutRenameToName = shortcutRenameToName;
  }

  public String getShortcutRenameToName()
  {
    return m_ShortcutRenameToName;
  }

  /**
   * The cast holds because the constructor always gives the pager a FavoriteQuery.
   */
  public FavoriteQuery getFavoriteQuery()
  {
    return (FavoriteQuery) m_QueryPager.getQuery();
  }

  public QueryPager getQueryPager()
  {
    return m_QueryPager;
  }

  public List<FavoriteItem> getFavoriteItems()
  {
    return m_FavoriteItems;
  }

  /**
   * Order matters: the non-sentinel branch copies the revision from m_DocLink, so setDocLinkGUID
   * must already have selected the document.
   */
  public void setDocInfoRevisionID(BigInteger dID)
  {
    m_DocInfoRevisionID = dID;
    if(dID == BigInteger.valueOf(-1))
    {
      m_DocInfoRevision = null;
    }
    else
    {
      m_DocInfoRevision = m_DocLink.getRevision();
    }
  }

  public BigInteger getDocInfoRevisionID()
  {
    return m_DocInfoRevisionID;
  }

  public Revision getDocInfoRevision()
  {
    return m_DocInfoRevision;
  }

  /**
   * Selects the document favorite a popup works on: a null or empty GUID clears it, otherwise
   * m_FavoriteItems is scanned for a Link with that fFileGUID and only a match replaces m_DocLink.
   */
  public void setDocLinkGUID(String fFileGUID)
  {
    s_Logger.log(Level.FINEST, "fFileGUID = " + fFileGUID);
    s_Logger.log(Level.FINEST, "m_DocLinkGUID = " + m_DocLinkGUID);
    m_DocLinkGUID = fFileGUID;
    if(fFileGUID == null || fFileGUID.equals(""))
    {
      m_DocLink = null;
    }
    else
    {
      List<FavoriteItem> favItems = getFavoriteItems();
      if(favItems != null)
      {
        for(FavoriteItem fi : favItems)
        {
          // Anything that is neither a library nor a folder is a DOCUMENT row, whose item the
          // FavoriteItem constructor proves to be a Link.
          if((fi.getType() != ItemType.LIBRARY) && (fi.getType() != ItemType.FOLDER))
          {
            Link lnk = (Link)fi.getAbstractItem();
            if(lnk.getFFileGUID().equals(fFileGUID))
            {
              s_Logger.log(Level.FINEST, "Found the selected doc link = " + fFileGUID);
              // A writable copy is stored so that edits made in a popup do not change the object
              // held in the favorites list.
              m_DocLink = (Link)lnk.createWritableCopy();
              break;
            }
          }
        }
      }
    }
  }

  public String getDocLinkGUID()
  {
    return m_DocLinkGUID;
  }

  public Link getDocLink()
  {
    return m_DocLink;
  }

  /**
   * Library and folder version of setDocLinkGUID: the GUID is matched against fFolderGUID and a
   * writable copy of the match goes into m_DocLibrary, which renameFldShortcut later renames in
   * place.
   */
  public void setDocLibraryGUID(String fFolderGUID)
  {
    s_Logger.log(Level.FINEST, "fFolderGUID = " + fFolderGUID);
    s_Logger.log(Level.FINEST, "m_DocLibraryGUID = " + m_DocLibraryGUID);
    m_DocLibraryGUID = fFolderGUID;
    if(fFolderGUID == null || fFolderGUID.equals(""))
    {
      m_DocLibrary = null;
    }
    else
    {
      List<FavoriteItem> favItems = getFavoriteItems();
      if(favItems != null)
      {
        for(FavoriteItem fi : favItems)
        {
          // Document rows hold Links, so they are skipped before the Folder cast; LIBRARY rows
          // cast to Folder because Library is a Folder subtype.
          if(fi.getType() == ItemType.DOCUMENT)
          {
            continue;
          }
          Folder fld = (Folder)fi.getAbstractItem();
          if(fld.getFFolderGUID().equals(fFolderGUID))
          {
            s_Logger.log(Level.FINEST, "Found the selected doc lib = " + fFolderGUID);
            m_DocLibrary = (Folder)fld.createWritableCopy();
            break;
          }
        }
      }
    }
  }

  public String getDocLibraryGUID()
  {
    return m_DocLibraryGUID;
  }

  public Folder getDocLibrary()
  {
    return m_DocLibrary;
  }

  /**
   * Set only by popupTableFetchListener, so the tabular view can show the popup that fits the
   * clicked row.
   */
  public ItemType getSelectedItemType()
  {
    return m_SelectedItemType;
  }

  /**
   * Builds the alt text for the document icon in the current favItem row; the result is never
   * null.
   */
  public String getDocImageShortDesc()
  {
    String shortDesc = "";

    // favItem is the row variable of the page iterator, so this getter is only valid while a
    // document row is being rendered.
    Link link = (Link)JsfUtils.resolveExpression("#{favItem.abstractItem}");

    String filename = link.getFFileName();
    String thumbnailUrl = UrlUtils.getThumbnailImageUrl(link.getRevision());
    String docAlt = LocalizationUtils.formatMessage(FavoritesBundle.class, "DOCUMENT", new Object[] { filename });
    // Broken shortcuts take the first branch whatever the accessibility mode, and get the
    // broken-shortcut tooltip after the name in parentheses.
    if(link.isBrokenShortcut())
    {
      String brokenDocShortcutMsg = LocalizationUtils.formatMessage(
        FavoritesBundle.class, "BLIND_SHORTCUT_DOCUMENT_TOOLTIP");
      shortDesc = docAlt + " (" + brokenDocShortcutMsg + ")";
    }
    else if(RequestContext.getCurrentInstance().getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER && 
       thumbnailUrl != null)
    {
      String dDocTitle = link.getRevision().getDDocTitle();
      String title = "";
      // The title is passed only when it adds something: for file "a.txt" with title "a.txt" the
      // DOCUMENT_THUMB message gets an empty title, while with title "Budget" it gets "Budget".
      if(dDocTitle != null && !filename.equals(dDocTitle))
      {
        title = dDocTitle;
      }

      shortDesc = LocalizationUtils.formatMessage(FavoritesBundle.class, "DOCUMENT_THUMB", new Object[] { 
        filename, title });
      
    }
    else
    {
      shortDesc = docAlt;
    }
    
    return shortDesc;
  }

  /**
   * Returns keys src_sm, src_lg and alt for the current folder or library row; the alt text always
   * uses the row's own name, even when the icon follows a shortcut's target.
   */
  public Map<String, String> getFolderTypeIcon()
  {
    Map<String, String> properties = new HashMap<String, String>(2);
    
    Folder obj = (Folder)JsfUtils.resolveExpression("#{favItem.abstractItem}");

    String folderName = obj.getFFolderName();
    String shortDesc = "";

    // Checked before any target lookup, so a broken shortcut never tries to resolve its target.
    if(obj.isBrokenShortcut())
    {
      properties.put("src_sm", "blind_folder_shortcut.png");
      properties.put("src_lg", "blind_folder_shortcut_lg.png");
      shortDesc = LocalizationUtils.formatMessage(FavoritesBundle.class, "FOLDER", new Object[] { folderName }) +  
                  " (" + LocalizationUtils.formatMessage(FavoritesBundle.class, "BLIND_SHORTCUT_ITEM_TOOLTIP") + ")";
      properties.put("alt", shortDesc);
      return properties;
    }

    // A working shortcut takes the icon of what it points to, so a shortcut to a system library
    // shows the system library image.
    if(obj.isShortcut())
    {
      obj = obj.getTarget();
    }

    if(obj.isLibrary())
    {
      Library libraryObj = (Library)obj;
      if(libraryObj.isSystemLibrary())
      {
        properties.put("src_sm", "system_library.png");
        properties.put("src_lg", "system_library_lg.png");
        properties.put("alt", 
                        LocalizationUtils.formatMessage(FavoritesBundle.class, "SYSTEM_LIBRARY", new Object[] { folderName }));
      }
      else
      {
        properties.put("src_sm", "library.png");
        properties.put("src_lg", "library_lg.png");
        properties.put("alt", 
                        LocalizationUtils.formatMessage(FavoritesBundle.class, "ENTERPRISE_LIBRARY", new Object[] { folderName }));
      }
    }
    else
    {
      Folder folderObj = obj;
      // Query, retention and cloud are tested in that order, so a folder that reports more than
      // one kind gets the first matching icon.
      if(folderObj.isQueryFolder())
      {
        properties.put("src_sm", "queryfolder.png");
        properties.put("src_lg", "queryfolder_lg.png");
        properties.put("alt", 
                        LocalizationUtils.formatMessage(FavoritesBundle.class, "QUERY_FOLDER", new Object[] { folderName }));
      }
      else if(folderObj.isRetentionFolder())
      {
        properties.put("src_sm", "retnfolder.png");
        properties.put("src_lg", "retnfolder_lg.png");
        properties.put("alt", 
                        LocalizationUtils.formatMessage(FavoritesBundle.class, "RETENTION_FOLDER", new Object[] { folderName }));
      }
      else if(folderObj.isCloudFolder())
      {
        properties.put("src_sm", "cloudfolder.png");
        properties.put("src_lg", "cloudfolder_lg.png");
        properties.put("alt", 
                        LocalizationUtils.formatMessage(FavoritesBundle.class, "CLOUD_FOLDER", new Object[] { folderName }));
      }
      else
      {
        properties.put("src_sm", "folder.png");
        properties.put("src_lg", "folder_lg.png");
        properties.put("alt", 
                        LocalizationUtils.formatMessage(FavoritesBundle.class, "FOLDER", new Object[] { folderName }));
      }
    }
    
    return properties;
  }

  /**
   * Returns keys src, src_ovr, alt and alt2 for the star toggle in a folder row; the "on" set
   * means clicking will unfavorite.
   */
  public Map<String, String> getFolderFavoriteIcon()
  {
    Map<String, String> properties = new HashMap<String, String>(2);
    
    Folder obj = (Folder)JsfUtils.resolveExpression("#{favItem.abstractItem}");
    
    // Broken shortcuts always show as favorites, which matches toggleFavorite sending unfavorite
    // for them.
    if(obj.isBrokenShortcut())
    {
      properties.put("src", "favorite_on_ena.png");
      properties.put("src_ovr", "favorite_on_ovr.png");
      properties.put("alt", LocalizationUtils.formatMessage(FavoritesBundle.class, "UNMARK_FAVORITE"));
      properties.put("alt2", LocalizationUtils.formatMessage(DocumentsBundle.class, "YOUR_FAVORITE"));
      return properties;
    }

    // Unlike getFolderTypeIcon, system-managed shortcuts are also followed here, so the star shows
    // the target's favorite state.
    if(obj.isShortcut() || obj.isSystemManagedShortcut())
    {
      obj = obj.getTarget();
    }

    if(obj.isFavorite())
    {
      properties.put("src", "favorite_on_ena.png");
      properties.put("src_ovr", "favorite_on_ovr.png");
      properties.put("alt", LocalizationUtils.formatMessage(FavoritesBundle.class, "UNMARK_FAVORITE"));
      properties.put("alt2", LocalizationUtils.formatMessage(DocumentsBundle.class, "YOUR_FAVORITE"));
    }
    else
    {
      properties.put("src", "favorite_off_ena.png");
      properties.put("src_ovr", "favorite_off_ovr.png");
      properties.put("alt", LocalizationUtils.formatMessage(FavoritesBundle.class, "MARK_AS_FAVORITE"));
      properties.put("alt2", LocalizationUtils.formatMessage(DocumentsBundle.class, "NOT_YOUR_FAVORITE"));
    }
    
    return properties;
  }

  /**
   * True only when the row resolves to a system library whose display name differs from its folder
   * name, e.g. name "X" with display name "X" gives false; broken shortcuts always give false.
   */
  public boolean getRenderSystemLibrarySpecial()
  {
    boolean isSystemLibrary = false;
    Folder obj = (Folder)JsfUtils.resolveExpression("#{favItem.abstractItem}");
    
    if(obj.isBrokenShortcut())
    {
      return false;
    }

    if(obj.isShortcut())
    {
      obj = obj.getTarget();
    }

    if(obj.isLibrary())
    {
      Library libraryObj = (Library)obj;
      if(libraryObj.isSystemLibrary())
      {
        isSystemLibrary = true;
      }
    }
    
    boolean displayLocalizedName = false;
    if(obj.isLibrary())
    {
      // Non-library rows leave displayLocalizedName false, so the result is false for plain
      // folders.
      displayLocalizedName = !obj.getFFolderName().equals(obj.getDisplayName());
    }

    return isSystemLibrary && displayLocalizedName;
  }

  /**
   * Bound as a page value but used for its side effect: every evaluation queues client script that
   * re-initializes row behavior for the favorites list view, passing the instance key and the
   * client id of the row CSS component; null is returned so nothing is rendered.
   */
  public String getListViewRefresher()
  {
    MainBean mb = MainBean.getCurrentInstance();
    InstanceBean ib = InstanceBean.getCurrentInstance();
    String wccListViewRowCssId = mb.getWccListViewRowCss().getClientId();
    
    JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + 
                              "', 'revisionResults.initClientBehaviorHandling'," +  
                              " 'favorites', 'list', '" + wccListViewRowCssId + "');");
    return null;
  }
  
  /**
   * Thumbnail version of getListViewRefresher, passing the client id of the thumbnail border CSS
   * component.
   */
  public String getThumbnailViewRefresher()
  {
    MainBean mb = MainBean.getCurrentInstance();
    InstanceBean ib = InstanceBean.getCurrentInstance();
    String wccThumbnailViewBorderCssId = mb.getWccThumbnailViewBorderCss().getClientId();
    
    JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + 
                              "', 'revisionResults.initClientBehaviorHandling'," +  
                              " 'favorites', 'thumbnail', '" + wccThumbnailViewBorderCssId + "');");
    return null;
  }

  /**
   * Tabular version of the refreshers; the script call passes no component id.
   */
  public String getTabularViewRefresher()
  {
    InstanceBean ib = InstanceBean.getCurrentInstance();
    
    JsfUtils.invokeJavaScript("oracle.wcc.adf.instances.callInstanceMethod('" + ib.getInstanceKey() + 
                              "', 'revisionResults.initClientBehaviorHandling'," +  
                              " 'favorites', 'tabular');");
    return null;
  }
  
  /**
   * Reads a ViewType name from the "view" attribute of the clicked component; a name that is not a
   * constant throws in valueOf and goes to the shared exception handler.
   */
  public void selectView(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      // Get the command component
      UIComponent component = actionEvent.getComponent();
      
      // Get the ViewType from the attached attribute
      String view = (String) component.getAttributes().get("view");
  
      if(view != null)
      {
        // A missing attribute leaves the view unchanged; personalization is saved only for a real
        // change.
        PersonalizationBean.ViewType newView = PersonalizationBean.ViewType.valueOf(view);
        if(newView != getSelectedView())
        {
          setSelectedView(newView);
          PersonalizationBean pb = PersonalizationBean.getCurrentInstance();
          pb.setFavoritesContextViewType(newView);
        }
      }
    }
    catch(Exception e)
    {
        WccExceptionHandler.handleException(e);
    }
  }

  /**
   * Prepares the document popup: selects the link, then the revision, then defaults the rename
   * field; the fFileGUID attribute must match a document in m_FavoriteItems for getDocLink to
   * return the link.
   */
  public void popupDocFetchListener(PopupFetchEvent popupFetchEvent)
  {
    Profiler.captureEventHandler();
    
    // Get the fFileGUID for the selected Favorite item
    String fFileGUID = (String)JsfUtils.resolveExpression("#{source.attributes.fFileGUID}");
    s_Logger.log(Level.FINEST, "popup fFileGUID = " + fFileGUID);

    // Must come first, because the following lines and setDocInfoRevisionID all read m_DocLink.
    setDocLinkGUID(fFileGUID);

    BigInteger dID = getDocLink().getRevision().getDID();
    s_Logger.log(Level.FINEST, "popup dID = " + dID);

    setDocInfoRevisionID(dID);

    // Default the rename-to name to the current file name
    setShortcutRenameToName(getDocLink().getFFileName());
  }

  /**
   * Runs the full document popup setup first, then hands the revision's dID and dDocName to
   * DocumentLinksInfoBean before asking it to build the URL links for the popup.
   */
  public void getDocumentUrlsPopupListener(PopupFetchEvent popupFetchEvent)
  {
    Profiler.captureEventHandler();
    
    //get the doc favorite document shortcut info
    popupDocFetchListener(popupFetchEvent);
    
    BigInteger dID = getDocLink().getRevision().getDID();
    String dDocName = getDocLink().getRevision().getDDocName();
    s_Logger.log(Level.FINEST, "popup dID = " + dID);
    s_Logger.log(Level.FINEST, "popup dDocName = " + dDocName);

    // Set the Info to be passed to the document links popup.
    setDocInfoRevisionID(dID);
    // Both identifiers are set before setupLinks, which receives the popup component.
    DocumentLinksInfoBean docLinksInfoBean = DocumentLinksInfoBean.getCurrentInstance();
    docLinksInfoBean.setDID(dID);
    docLinksInfoBean.setDDocName(dDocName);
    
    //get the URLs links
    docLinksInfoBean.setupLinks(popupFetchEvent.getComponent());
  }

  /**
   * Folder and library version of popupDocFetchListener; the folderGUID attribute must match an
   * entry in m_FavoriteItems for getDocLibrary to return the folder used by the rename default.
   */
  public void popupFldFetchListener(PopupFetchEvent popupFetchEvent)
  {
      Profiler.captureEventHandler();

      //Get the guid for the selected Favorite item
      String guid = (String)JsfUtils.resolveExpression("#{source.attributes.folderGUID}");
      s_Logger.log(Level.FINEST, "popup guid = " + guid);
      setDocLibraryGUID(guid);
      
      // Default the rename-to name to the current folder name
      setShortcutRenameToName(getDocLibrary().getFFolderName());
  }

  /**
   * The popup listener for the tabular Favorites view that will figure out which
   * popup window to be displayed, and update the Favorite popup data for the corresponding
   * window.
   */
  public void popupTableFetchListener(PopupFetchEvent popupFetchEvent)
  {
    Profiler.captureEventHandler();

    //Get the guid or fFileGUID for the selected Favorite item
    String itemTypeString = (String)JsfUtils.resolveExpression("#{source.attributes.itemType}");
    ItemType itemType = ItemType.valueOf(itemTypeString);
    // Records the row kind before branching so the page can show the document or the folder popup;
    // DOCUMENT follows the popupDocFetchListener steps and anything else follows
    // popupFldFetchListener.
    m_SelectedItemType = itemType;
    if(itemType == ItemType.DOCUMENT)
    {
      String fFileGUID = (String)JsfUtils.resolveExpression("#{source.attributes.itemID}");
      s_Logger.log(Level.FINEST, "popup fFileGUID = " + fFileGUID);
      setDocLinkGUID(fFileGUID);
      BigInteger dID = getDocLink().getRevision().getDID();
      s_Logger.log(Level.FINEST, "popup dID = " + dID);
      setDocInfoRevisionID(dID);
      setShortcutRenameToName(getDocLink().getFFileName());
    }
    else
    {
      String guid = (String)JsfUtils.resolveExpression("#{source.attributes.itemID}");
      s_Logger.log(Level.FINEST, "popup guid = " + guid);
      setDocLibraryGUID(guid);
      setShortcutRenameToName(getDocLibrary().getFFolderName());
    }
  }

  /**
   * Flips the favorite state of the row passed in the "currentItem" attribute and shows a
   * localized error when the manager reports a user-facing failure.
   */
  public void toggleFavorite(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      
      // Get the command component
      UIComponent component = actionEvent.getComponent();
      
      //the return type can be used directly
      FavoriteItem fi = (FavoriteItem) component.getAttributes().get("currentItem");
      assert(fi != null);
      
      boolean isBrokenShortcut = false;
      String brokenShortcutName = "";
      
      if(fi.getType() == ItemType.DOCUMENT)
      {
        Link link = (Link)fi.getAbstractItem();
        Revision revision = link.getRevision();
        if(link.isBrokenShortcut())
        {
          isBrokenShortcut = true;
          brokenShortcutName = link.getFFileName();
        }
        
        // State is read before the call, so the error message can say which action failed: a
        // favorite revision gets UNFAVORITE_ERROR, otherwise FAVORITE_ERROR.
        boolean isFavorite = revision.isFavorite();
        try
        {
          if(isFavorite)
          {
            FavoriteManager.getInstance().unfavorite(revision);
          }
          else
          {
            FavoriteManager.getInstance().favorite(revision, link.getFFileName());
          }
        }
        catch(WccException wcc)
        {
          WccException userError = WccExceptionHandler.getUserError(wcc);
          if(userError != null)
          {
            String messageName = isFavorite ? "UNFAVORITE_ERROR" : "FAVORITE_ERROR";
            String itemName = isBrokenShortcut ? brokenShortcutName : link.getFFileName();
            String message = LocalizationUtils.formatMessage(FavoritesBundle.class, messageName, new Object[]{itemName});
            MessageUtils.addWccErrorMessage(message, userError);
          }
        }
      }
      else
      {
        Folder folder = (Folder)fi.getAbstractItem();
        Folder scFolder = folder;
        // A broken shortcut cannot resolve its target, so a stub Folder carrying only the target
        // GUID is what gets unfavorited.
        if(folder.isBrokenShortcut())
        {
          isBrokenShortcut = true;
          brokenShortcutName = folder.getFFolderName();
          String targetGUID = folder.getFTargetGUID();
          folder = new Folder();
          folder.setFFolderGUID(targetGUID);
        }
        else if(folder.isShortcut())
        { 
          folder = folder.getTarget();
        }
        
        boolean isFavorite = folder.isFavorite();
        try
        {
          // A broken shortcut is always unfavorited, never favorited, which removes it from the
          // list.
          if(isBrokenShortcut || isFavorite)
          {
            FavoriteManager.getInstance().unfavorite(folder);
          }
          else
          {
            FavoriteManager.getInstance().favorite(folder, scFolder.getFFolderName());
          }
        }
        catch(WccException wcc)
        {
          WccException userError = WccExceptionHandler.getUserError(wcc);
          if(userError != null)
          {
            // The message always names the row's own folder (scFolder), not the shortcut target.
            String messageName = isFavorite ? "UNFAVORITE_ERROR" : "FAVORITE_ERROR";
            String message = 
              LocalizationUtils.formatMessage(FavoritesBundle.class, messageName, new Object[]{scFolder.getFFolderName()});
            MessageUtils.addWccErrorMessage(message, userError);
          }
        }
      }
      // Removing a broken shortcut changes the list, so the whole page query is rerun; a normal
      // toggle only repaints the clicked component to update its star.
      if(isBrokenShortcut)
      {
        MessageUtils.addWccSuccessMessage(FavoritesBundle.class, "BLIND_SHORTCUT_DELETE_SUCCESS", brokenShortcutName);
        refreshPage(actionEvent);
      }
      else
      {
        AdfFacesContext.getCurrentInstance().addPartialTarget(component);
      }
    }
    catch(Exception e)
    {
        WccExceptionHandler.handleException(e);
    }
  }

  /**
   * Opens the chosen folder or library in the document list: reloads it, points the search bar at
   * it, switches the page type, remembers it in DocumentsBean and forces the main page query to
   * run again.
   */
  public void navigateToLibrary(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      // Get the MainBean.
      MainBean mainBean = MainBean.getCurrentInstance();
      
      // Get the SearchBean.
      SearchBean searchBean = SearchBean.getCurrentInstance();

      // Get the command component
      UIComponent component = actionEvent.getComponent();
      
      //Get the folder attached to the command component
      Folder folder = (Folder) component.getAttributes().get("currentFolder");
      
      //get the instance name
      String wccInstanceName = folder.getWccInstanceName();
     
      // The GUID and instance name come from the possibly stale object on the component;
      // findByGuid returns a current copy, so the shortcut and query-folder checks below use fresh
      // properties.
      String fFolderGUID = folder.getFFolderGUID();
       
      //get updated folder property to understand if this is a shortcut
      folder = FolderManager.getInstance().findByGuid(wccInstanceName, fFolderGUID);
      
      // Set up the search bar.
      SearchBarBean searchBarBean = searchBean.getSearchBarBean();
      
      //Set up the search bar
      searchBarBean.setQueryType(SearchBarBean.QueryType.DOCUMENT_QUERY);
      searchBarBean.setFolder(folder);
  
      // Change the page to document list.
      mainBean.setPageType(MainBean.PageType.DOCUMENT_LIST_PAGE);
      
      // Only a real query folder outside the system library turns into a saved search on the
      // search bar; shortcuts and system library query folders open as ordinary folders.
      if (!folder.isShortcut() && folder.isQueryFolder() && !folder.isInSystemLibrary())
      {
        //Display a guidance message that we just entered a dynamic query folder        
        MessageUtils.addWccGuidanceMessage("GUIDANCE_MESSAGE_SAVED_SEARCH", folder.getFFolderName() );

        //Enter the query folder on the search bar
        searchBarBean.enterQueryFolder(folder);
      }
      
      //Save off the last viewed folder.
      DocumentsBean documentsBean = DocumentsBean.getCurrentInstance();
      documentsBean.setDocumentLibrary( folder );
      
      //Always rerun the query on navigating to a document library from the Favorites microcontainer
      mainBean.setRerunQuery();
      // setRerunQuery is called first so updateMainPage runs the query again instead of reusing
      // results.
      mainBean.updateMainPage(actionEvent.getComponent());
    }
    catch(Exception e)
    {
        WccExceptionHandler.handleException(e);
    }
  }

  /**
   * Renames the selected document favorite to m_ShortcutRenameToName; popupDocFetchListener or
   * popupTableFetchListener must have set m_DocLink first.
   */
  public void renameDocShortcut(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      // Get the active folder component 
      UIComponent component = actionEvent.getComponent();
  
      //What am I trying to rename
      FavoriteManager fm = FavoriteManager.getInstance();
      // The name is read before the rename, so the success or error message shows the old name.
      Link linkCopy = (Link)getDocLink().createWritableCopy();
      String oldName = linkCopy.getFFileName();

      try
      {
        fm.rename(linkCopy, getShortcutRenameToName());
        MessageUtils.addWccSuccessMessage(FavoritesBundle.class, "RENAME_FAVORITE_SUCCESS", oldName, getShortcutRenameToName());
      }
      catch (Exception exp)
      {
        WccException userError = WccExceptionHandler.getUserError(exp);
        if(userError != null)
        {
          String message = LocalizationUtils.formatMessage(FavoritesBundle.class, "RENAME_FAVORITE_ERROR", new Object[]{oldName});
          MessageUtils.addWccErrorMessage(message, userError);
        }
      }

      // The popup is closed and the main page query rerun whether the rename succeeded or failed.
      closePopup(actionEvent);
      JsfUtils.refreshPopup(actionEvent);
      
      // Update views that depend on the page model
      MainBean mainBean = MainBean.getCurrentInstance();
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component);
    }
    catch(Exception e)
    {
        WccExceptionHandler.handleException(e);
    }
  }

  /**
   * Renames m_DocLibrary to m_ShortcutRenameToName; a folder fetch listener must have selected it
   * first, and unlike renameDocShortcut the stored copy itself is passed to rename.
   */
  public void renameFldShortcut(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      // Get the active folder component 
      UIComponent component = actionEvent.getComponent();
      
      //what am I working on
      FavoriteManager favm = FavoriteManager.getInstance();
      // Read before the rename so both messages can show the old name.
      String oldName = getDocLibrary().getFFolderName();

      try
      {
        favm.rename(getDocLibrary(), getShortcutRenameToName());
        MessageUtils.addWccSuccessMessage(FavoritesBundle.class, "RENAME_FAVORITE_SUCCESS", oldName, getShortcutRenameToName());
      }
      catch (Exception exp)
      {
        WccException userError = WccExceptionHandler.getUserError(exp);
        if(userError != null)
        {
          String message = LocalizationUtils.formatMessage(FavoritesBundle.class, "RENAME_FAVORITE_ERROR", new Object[]{oldName});
          MessageUtils.addWccErrorMessage(message, userError);

          //  The rename failed, so restore the selected library from the
          //  favorites model.
          for(FavoriteItem fi : m_FavoriteItems)
          {
            // Document rows are skipped by the instanceof test; the loop does not break, so if two
            // folder rows share the GUID the last one wins.
            if(fi.getAbstractItem() instanceof Folder)
            {
              Folder fld = (Folder)fi.getAbstractItem();
              if(m_DocLibraryGUID.equals(fld.getFFolderGUID()))
              {
                m_DocLibrary = (Folder)fld.createWritableCopy();
              }
            }
          }
        }
      }

      closePopup(actionEvent);
      JsfUtils.refreshPopup(actionEvent);
      
      // Update views that depend on the page model
      MainBean mainBean = MainBean.getCurrentInstance();
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component);
    }
    catch(Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }
  
  /**
   * Errors while closing the popup go to the shared exception handler instead of reaching the
   * caller.
   */
  public void closePopup(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();
      JsfUtils.closePopup(actionEvent);
    }
    catch(Exception e)
    {
      WccExceptionHandler.handleException(e);
    }
  }

  /**
   * Updates the FavoritesBean's internal models to reflect page context.
   */
  public void updatePageBean()
  {
    // Rebuilds the wrapper list from the current query results; the query is not executed again
    // here.
    updateFavoriteItems();
  }

  /**
   * Reruns the main page query and repaints from the clicked component; toggleFavorite calls this
   * after removing a broken shortcut.
   */
  @SuppressWarnings("oracle.jdeveloper.java.unused-assignment")
  public void refreshPage(ActionEvent actionEvent)
  {
    try
    {
      Profiler.captureEventHandler();

      // Get the command component
      UIComponent component = actionEvent.getComponent();
      
      // Update views that depend on the page model
      MainBean mainBean = MainBean.getCurrentInstance();
      mainBean.setRerunQuery();
      mainBean.updateMainPage(component);
    }
    catch(Exception e)
    {
        WccExceptionHandler.handleException(e);
    }    
  }

  /**
   * Gives PathInfoBean a minimal item for the clicked favorite: for documents a Revision holding
   * only the dID, for folders and libraries a Folder holding only the shortcut target's GUID.
   */
  public void popupPathFetchListener(PopupFetchEvent popupFetchEvent)
  {
    Profiler.captureEventHandler();

    String itemTypeString = (String)JsfUtils.resolveExpression("#{source.attributes.itemType}");
    ItemType itemType = ItemType.valueOf(itemTypeString);
    Revision revision = null;
    Folder folder = null;
    if(itemType == ItemType.DOCUMENT)
    {
      String fFileGUID = (String)JsfUtils.resolveExpression("#{source.attributes.itemID}");
      // Starts at -1 and is replaced only when a document row with the clicked fFileGUID is found.
      BigInteger dID = BigInteger.valueOf(-1);
      for(FavoriteItem fi : getFavoriteItems())
      {
        if(!fi.getType().equals(ItemType.DOCUMENT))
        {
          continue;
        }
        Link link = (Link)fi.getAbstractItem();
        if(link.getFFileGUID().equals(fFileGUID))
        {
          dID = link.getRevision().getDID();
          break;
        }
      }
      if(dID != BigInteger.valueOf(-1))
      {
        revision = new Revision();
        revision.setDID(dID);
      }
    }
    else
    {
      String guid = (String)JsfUtils.resolveExpression("#{source.attributes.itemID}");
      String fFolderGuid = "";
      for(FavoriteItem fi : getFavoriteItems()) 
      {
        if(!(fi.getType().equals(ItemType.FOLDER) || fi.getType().equals(ItemType.LIBRARY)))
        {
          continue;
        }
        Folder fav = (Folder)fi.getAbstractItem();
        if(fav.getFFolderGUID().equals(guid))
        {
          // The path is built for the target's GUID, not the favorite row's, so a shortcut shows
          // where its target lives.
          fFolderGuid = fav.getTarget().getFFolderGUID();
          break;
        }
      }
      // Stays empty when no folder or library row matches, leaving folder null.
      if(!fFolderGuid.equals(""))
      {
        folder = new Folder();
        folder.setFFolderGUID(fFolderGuid);
      }
    }
    
    // Get the bean backing the popup. 
    PathInfoBean pathInfoBean = PathInfoBean.getCurrentInstance();

    // A failure while loading the path cancels the popup instead of showing it empty.
    try
    {
      if(itemType == ItemType.DOCUMENT)
      {
        pathInfoBean.setAbstractItem(revision);
      }
      else
      {
        pathInfoBean.setAbstractItem(folder);
      }
    }
    catch(Exception e)
    {
        RichPopup popup = (RichPopup)popupFetchEvent.getSource();
        popup.cancel();
        WccExceptionHandler.handleException(e);
    }
    // Restore any global message raised from previous processing.
    GlobalMessageBean.getCurrentInstance().restoreMessage();
    GuidanceMessageBean.getCurrentInstance().restoreMessage();
  }

  /**
   * Clears and rebuilds m_FavoriteItems in result order; a null result list leaves it empty. Popup
   * lookups made after this see only the new items.
   */
  private void updateFavoriteItems()
  {
    m_FavoriteItems.clear();
    FavoriteQuery favQuery = getFavoriteQuery();
    List<AbstractItem> items = favQuery.getFavorites();
    if(items != null)
    {
      for(AbstractItem item : items)
      {
        FavoriteItem fi = new FavoriteItem(item);
        m_FavoriteItems.add(fi);
      }
    }
  }

  /**
   * Called by the pager after each query; it finds the bean through EL instead of holding a
   * reference, then rebuilds its items and adds the "pglMV" component found from the event's
   * component as a partial target.
   */
  private static class QueryExecutedListener implements QueryPager.QueryExecutedListener
  {
    /**
     * The listener queryExecuted method called from the QueryPager bean. It will update the documents
     * on the page. 
     * 
     * @param component   The component that is associated with this queryExecuted event.
     */
    @Override
    public void queryExecuted(UIComponent component)
    {
      // Update the PageBean's internal model as the documents on the main page will change.
      FavoritesBean.getCurrentInstance().updateFavoriteItems();
      
      // Partial update the documents on the page.
      AdfFacesContext adfFacesContext = AdfFacesContext.getCurrentInstance();
      UIComponent uic = JsfUtils.findComponentViaParent(component, "pglMV");
      adfFacesContext.addPartialTarget(uic);
    }
  }

  /**
   * Represents the Favorite items for the table viewtype
   */
  public static class FavoriteItem implements Serializable
  {
    /**
     * Sets the type and item ID once from the item's class; Library is tested before the folder
     * fallback because a Library is also a Folder, and anything that is neither a Link nor a
     * Library is cast to Folder.
     */
    public FavoriteItem(AbstractItem item)
    {
      m_AbstractItem = item;
      
      if(item instanceof Link)
      {
        m_Type = ItemType.DOCUMENT;
        // Documents are identified by fFileGUID; folders and libraries by fFolderGUID.
        m_ItemID = ((Link)item).getFFileGUID();
      }
      else if(item instanceof Library)
      {
        m_Type = ItemType.LIBRARY;
        m_ItemID = ((Folder)item).getFFolderGUID();
      }
      else
      {
        m_Type = ItemType.FOLDER;
        m_ItemID = ((Folder)item).getFFolderGUID();
      }
    }
    
    public void setAbstractItem(AbstractItem item)
    {
      m_AbstractItem = item;
    }

    public AbstractItem getAbstractItem()
    {
      return m_AbstractItem;
    }

    public ItemType getType()
    {
      return m_Type;
    }

    public String getTypeString()
    {
      // Gives the same text as the enum constant's name, so popup listeners can turn it back into
      // an ItemType with valueOf.
      String typeString = "DOCUMENT";
      if(m_Type == ItemType.FOLDER)
      {
        typeString = "FOLDER";
      }
      else if(m_Type == ItemType.LIBRARY)
      {
        typeString = "LIBRARY";
      }
      return typeString;
    }

    public String getItemID()
    {
      return m_ItemID;
    }
    
    /**
     * Equality uses only the item ID, so a document and a folder with equal GUIDs would compare
     * equal.
     */
    public boolean equals(Object obj)
    {
      return obj instanceof FavoriteItem && getItemID().equals(((FavoriteItem)obj).getItemID());
    }
    
    public int hashCode()
    {
      // Agrees with equals, and a null ID hashes to 0.
      return getItemID() == null ? 0 : getItemID().hashCode();
    }
    
    private AbstractItem m_AbstractItem;
    private ItemType m_Type;
    private String m_ItemID;
  }

  /**
   * Current layout of the panel; it starts from personalization and is written back on each
   * change.
   */
  private PersonalizationBean.ViewType m_SelectedView;
  private QueryPager m_QueryPager;
  /**
   * Identifier and revision read by the document info popup; setDocInfoRevisionID sets both
   * together.
   */
  private BigInteger m_DocInfoRevisionID;
  private Revision m_DocInfoRevision;
  /**
   * GUID and writable copy of the document favorite chosen by the last document popup fetch.
   */
  private String m_DocLinkGUID;
  private Link m_DocLink;
  /**
   * GUID and writable copy of the folder or library favorite chosen by the last folder popup
   * fetch.
   */
  private String m_DocLibraryGUID;
  private Folder m_DocLibrary;
  private ItemType m_SelectedItemType;
  // The favorite items of the current query results.
  private ArrayList<FavoriteItem> m_FavoriteItems;
  /**
   * Edit value of the rename popups, defaulted by the fetch listeners to the item's current name.
   */
  private String m_ShortcutRenameToName;
}
