/*
 * Stores and reads one user's display preferences: a view type and a page size for each list
 * screen, a page size for assets, and a home page. The bean has no instance fields; every getter
 * and setter goes straight to the UserProperties of the current WCC session, so the values last as
 * long as that store keeps them. Enum choices are stored as their names and parsed back with
 * valueOf. Page sizes are stored as Number objects. Each getter writes its default back when the
 * stored value is missing or unparseable, so the next read finds a valid value.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * This bean allows the user to tailor defaults to how they want the information presented to them. It holds
 * the user's choice of view, home page and how many items to display.
 */
public class PersonalizationBean implements Serializable
{
  // Users are given a choice of how many items to display
  public final static int[] ITEMS_PER_PAGE_CHOICES = { 10, 25, 50 };
  /**
   * Fallback for every page-size getter when nothing is stored; it is the middle entry of
   * ITEMS_PER_PAGE_CHOICES. The setters store whatever int they are given and do not check it
   * against those choices.
   */
  private final static int DEFAULT_PAGE_SIZE = 25;

  // Keys for accessing user properties
  public final static String USER_PROPERTY_DOCUMENTS_CONTEXT_VIEW_TYPE = "oracle.wcc.adf.vc.PersonalizationBean.DOCUMENTS_CONTEXT_VIEW_TYPE";
  /**
   * Each screen has its own view-type and page-size key, so a choice made on one screen does not
   * change another. Renaming a key leaves old stored values unread, and the getters then fall back
   * to their defaults.
   */
  public final static String USER_PROPERTY_DOCUMENTS_CONTEXT_PAGE_SIZE = "oracle.wcc.adf.vc.PersonalizationBean.DOCUMENTS_CONTEXT_PAGE_SIZE";
  public final static String USER_PROPERTY_LIBRARIES_CONTEXT_VIEW_TYPE = "oracle.wcc.adf.vc.PersonalizationBean.LIBRARIES_CONTEXT_VIEW_TYPE";
  public final static String USER_PROPERTY_LIBRARIES_CONTEXT_PAGE_SIZE = "oracle.wcc.adf.vc.PersonalizationBean.LIBRARIES_CONTEXT_PAGE_SIZE";
  public final static String USER_PROPERTY_FOLDERS_CONTEXT_VIEW_TYPE = "oracle.wcc.adf.vc.PersonalizationBean.FOLDERS_CONTEXT_VIEW_TYPE";
  public final static String USER_PROPERTY_FOLDERS_CONTEXT_PAGE_SIZE = "oracle.wcc.adf.vc.PersonalizationBean.FOLDERS_CONTEXT_PAGE_SIZE";
  public final static String USER_PROPERTY_FAVORITES_CONTEXT_VIEW_TYPE = "oracle.wcc.adf.vc.PersonalizationBean.FAVORITES_CONTEXT_VIEW_TYPE";
  public final static String USER_PROPERTY_FAVORITES_CONTEXT_PAGE_SIZE = "oracle.wcc.adf.vc.PersonalizationBean.FAVORITES_CONTEXT_PAGE_SIZE";
  /**
   * Assets have only a page-size key; no view type is kept for them.
   */
  public final static String USER_PROPERTY_ASSETS_CONTEXT_PAGE_SIZE = "oracle.wcc.adf.vc.PersonalizationBean.ASSETS_CONTEXT_PAGE_SIZE";
  public final static String USER_PROPERTY_HOME_PAGE = "oracle.wcc.adf.vc.PersonalizationBean.HOME_PAGE";

  // The values that a user can choose
  public enum ViewType
    { LIST_VIEW, THUMBNAIL_VIEW, TABULAR_VIEW }
  public enum HomePageChoice
    { DOCUMENTS, LIBRARIES, FAVORITES }
  /**
   * Resolves the session-held instance through EL and throws instead of returning null, so callers
   * can use the result without a null check.
   */
  public static PersonalizationBean getCurrentInstance()
  {
    PersonalizationBean pBean = (PersonalizationBean)JsfUtils.resolveExpression("#{wccSessionData.personalizationBean}");
    if (pBean == null)
      throw new NullPointerException("Could not find the PersonalizationBean bean.");
    return pBean;
  }

  /**
   * Static, so it is not part of the serialized bean; the bean itself has no other state to
   * serialize.
   */
  private transient static final WccLogger s_Logger = WccLogger.getLogger();
  
  public PersonalizationBean()
  {
    s_Logger.log(Level.FINE, "constructor" );
  }

  /**
   * Stores the enum name, which the getter turns back into a ViewType with valueOf; a null
   * argument throws on toString.
   */
  public void setDocumentsContextViewType(ViewType viewType)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setProperty(USER_PROPERTY_DOCUMENTS_CONTEXT_VIEW_TYPE, viewType.toString());
  }

  public ViewType getDocumentsContextViewType()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    String vt = up.getProperty(USER_PROPERTY_DOCUMENTS_CONTEXT_VIEW_TYPE);
    ViewType viewType = null;
    try
    {
      // valueOf throws NullPointerException when nothing is stored and IllegalArgumentException
      // for a name that is not a ViewType; the catch handles both cases.
      viewType = ViewType.valueOf(vt);
    }
    catch (Exception e)
    {
      // For example, a stored "GRID" gives LIST_VIEW and replaces the stored value, so later reads
      // succeed without reaching this branch.
      viewType = ViewType.LIST_VIEW;
      up.setProperty(USER_PROPERTY_DOCUMENTS_CONTEXT_VIEW_TYPE, viewType.toString());
    }
    return viewType;
  }

  public void setDocumentsContextPageSize(int pageSize)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    // The size is boxed and stored as given, for example 50; zero or negative values are not
    // rejected here.
    up.setNumberProperty(USER_PROPERTY_DOCUMENTS_CONTEXT_PAGE_SIZE, new Integer(pageSize));
  }

  public int getDocumentsContextPageSize()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    Number pageSize = up.getNumberProperty(USER_PROPERTY_DOCUMENTS_CONTEXT_PAGE_SIZE);
    // A missing value becomes 25 and is written back, so the first read also creates the stored
    // preference.
    if (pageSize == null)
    {
      pageSize = new Integer(DEFAULT_PAGE_SIZE);
      up.setNumberProperty(USER_PROPERTY_DOCUMENTS_CONTEXT_PAGE_SIZE, pageSize);
    }
    return pageSize.intValue();
  }

  public void setLibrariesContextViewType(ViewType viewType)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setProperty(USER_PROPERTY_LIBRARIES_CONTEXT_VIEW_TYPE, viewType.toString());
  }

  /**
   * Same parse-or-default rule as the documents view type, kept under the libraries key.
   */
  public ViewType getLibrariesContextViewType()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    String vt = up.getProperty(USER_PROPERTY_LIBRARIES_CONTEXT_VIEW_TYPE);
    ViewType viewType = null;
    try
    {
      viewType = ViewType.valueOf(vt);
    }
    catch (Exception e)
    {
      viewType = ViewType.LIST_VIEW;
      up.setProperty(USER_PROPERTY_LIBRARIES_CONTEXT_VIEW_TYPE, viewType.toString());
    }
    return viewType;
  }

  public void setLibrariesContextPageSize(int pageSize)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setNumberProperty(USER_PROPERTY_LIBRARIES_CONTEXT_PAGE_SIZE, new Integer(pageSize));
  }

  /**
   * Same default-and-store rule as the documents page size, for the libraries key.
   */
  public int getLibrariesContextPageSize()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    Number pageSize = up.getNumberProperty(USER_PROPERTY_LIBRARIES_CONTEXT_PAGE_SIZE);
    if (pageSize == null)
    {
      pageSize = new Integer(DEFAULT_PAGE_SIZE);
      up.setNumberProperty(USER_PROPERTY_LIBRARIES_CONTEXT_PAGE_SIZE, pageSize);
    }
    return pageSize.intValue();
  }

  public void setFoldersContextViewType(ViewType viewType)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setProperty(USER_PROPERTY_FOLDERS_CONTEXT_VIEW_TYPE, viewType.toString());
  }

  /**
   * Folders use the same LIST_VIEW fallback, and the fallback is written back.
   */
  public ViewType getFoldersContextViewType()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    String vt = up.getProperty(USER_PROPERTY_FOLDERS_CONTEXT_VIEW_TYPE);
    ViewType viewType = null;
    try
    {
      viewType = ViewType.valueOf(vt);
    }
    catch (Exception e)
    {
      viewType = ViewType.LIST_VIEW;
      up.setProperty(USER_PROPERTY_FOLDERS_CONTEXT_VIEW_TYPE, viewType.toString());
    }
    return viewType;
  }

  public void setFoldersContextPageSize(int pageSize)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setNumberProperty(USER_PROPERTY_FOLDERS_CONTEXT_PAGE_SIZE, new Integer(pageSize));
  }

  public int getFoldersContextPageSize()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    Number pageSize = up.getNumberProperty(USER_PROPERTY_FOLDERS_CONTEXT_PAGE_SIZE);
    if (pageSize == null)
    {
      pageSize = new Integer(DEFAULT_PAGE_SIZE);
      up.setNumberProperty(USER_PROPERTY_FOLDERS_CONTEXT_PAGE_SIZE, pageSize);
    }
    return pageSize.intValue();
  }

  public void setFavoritesContextViewType(ViewType viewType)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setProperty(USER_PROPERTY_FAVORITES_CONTEXT_VIEW_TYPE, viewType.toString());
  }

  /**
   * Favorites use the same LIST_VIEW fallback, and the fallback is written back.
   */
  public ViewType getFavoritesContextViewType()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    String vt = up.getProperty(USER_PROPERTY_FAVORITES_CONTEXT_VIEW_TYPE);
    ViewType viewType = null;
    try
    {
      viewType = ViewType.valueOf(vt);
    }
    catch (Exception e)
    {
      viewType = ViewType.LIST_VIEW;
      up.setProperty(USER_PROPERTY_FAVORITES_CONTEXT_VIEW_TYPE, viewType.toString());
    }
    return viewType;
  }

  public void setFavoritesContextPageSize(int pageSize)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setNumberProperty(USER_PROPERTY_FAVORITES_CONTEXT_PAGE_SIZE, new Integer(pageSize));
  }

  public int getFavoritesContextPageSize()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    Number pageSize = up.getNumberProperty(USER_PROPERTY_FAVORITES_CONTEXT_PAGE_SIZE);
    if (pageSize == null)
    {
      pageSize = new Integer(DEFAULT_PAGE_SIZE);
      up.setNumberProperty(USER_PROPERTY_FAVORITES_CONTEXT_PAGE_SIZE, pageSize);
    }
    return pageSize.intValue();
  }

  public void setAssetsContextPageSize(int pageSize)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setNumberProperty(USER_PROPERTY_ASSETS_CONTEXT_PAGE_SIZE, new Integer(pageSize));
  }

  /**
   * Assets page size falls back to 25 like the other screens.
   */
  public int getAssetsContextPageSize()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    Number pageSize = up.getNumberProperty(USER_PROPERTY_ASSETS_CONTEXT_PAGE_SIZE);
    if (pageSize == null)
    {
      pageSize = new Integer(DEFAULT_PAGE_SIZE);
      up.setNumberProperty(USER_PROPERTY_ASSETS_CONTEXT_PAGE_SIZE, pageSize);
    }
    return pageSize.intValue();
  }

  /**
   * Stores the HomePageChoice name; getHomePage parses it back and a null choice throws on
   * toString.
   */
  public void setHomePage(HomePageChoice choice)
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    up.setProperty(USER_PROPERTY_HOME_PAGE, choice.toString());
  }

  public HomePageChoice getHomePage()
  {
    UserProperties up = WccContext.getWccSession().getUserProperties();
    String ch = up.getProperty(USER_PROPERTY_HOME_PAGE);
    HomePageChoice hpChoice = null;
    try
    {
      hpChoice = HomePageChoice.valueOf(ch);
    }
    catch (Exception e)
    {
      // A missing or unknown stored name, for example "SEARCH", gives DOCUMENTS, which is stored
      // so the next call reads it directly.
      hpChoice = HomePageChoice.DOCUMENTS;
      up.setProperty(USER_PROPERTY_HOME_PAGE, hpChoice.toString());
    }
    return hpChoice;
  }

}
