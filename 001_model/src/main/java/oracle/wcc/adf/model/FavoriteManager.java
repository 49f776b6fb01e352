/*
 * Adds folders, libraries and documents to the session user's favourites, removes them and renames
 * the favourites. A favourite is a shortcut in the user's favourites on the content server; each
 * call is one favourites service request sent with the user's IdcContext.
 */
package oracle.wcc.adf.model;

import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;

/**
 * The WCC favorite manager.
 */
public class FavoriteManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final FavoriteManager s_Instance = new FavoriteManager();

  /**
   * Creates a new instance of this class.
   */
  private FavoriteManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final FavoriteManager getInstance()
  {
    return s_Instance;
  }

  /**
   * Makes a folder or library a favourite.
   * @param folder The folder.
   * @param name The favourite's name, or null for the folder's name.
   */
  public void favorite(Folder folder, String name)
  {
    DataBinder requestBinder = createRequestBinder(folder, "ADD_FAVORITE");
    requestBinder.putLocal("fTargetGUID", folder.getFFolderGUID());
    putName(requestBinder, "fFolderName", name);
    send(folder, requestBinder);
    folder.serverChanged("fIsFavorite", "1");
  }

  /**
   * Makes a document a favourite.
   * @param revision A revision of the document.
   * @param name The favourite's name, or null for the document's file name.
   */
  public void favorite(Revision revision, String name)
  {
    DataBinder requestBinder = createRequestBinder(revision, "ADD_FAVORITE");
    requestBinder.putLocal("dDocName", revision.getDDocName());
    putName(requestBinder, "fFileName", name);
    send(revision, requestBinder);
    revision.serverChanged("fIsFavorite", "1");
  }

  /**
   * Removes a folder or library from the favourites.
   * @param folder The folder.
   */
  public void unfavorite(Folder folder)
  {
    DataBinder requestBinder = createRequestBinder(folder, "REMOVE_FAVORITE");
    requestBinder.putLocal("fTargetGUID", folder.getFFolderGUID());
    send(folder, requestBinder);
    folder.serverChanged("fIsFavorite", "0");
  }

  /**
   * Removes a document from the favourites.
   * @param revision A revision of the document.
   */
  public void unfavorite(Revision revision)
  {
    DataBinder requestBinder = createRequestBinder(revision, "REMOVE_FAVORITE");
    requestBinder.putLocal("dDocName", revision.getDDocName());
    send(revision, requestBinder);
    revision.serverChanged("fIsFavorite", "0");
  }

  /**
   * Renames a favourite folder or library.
   * @param favorite The favourite, as a favourites query gives it.
   * @param name The new name.
   */
  public void rename(Folder favorite, String name)
  {
    DataBinder requestBinder = createRequestBinder(favorite, "RENAME_FAVORITE");
    requestBinder.putLocal("fFolderGUID", favorite.getFFolderGUID());
    putName(requestBinder, "newName", name);
    send(favorite, requestBinder);
  }

  /**
   * Renames a favourite document.
   * @param favorite The favourite, as a favourites query gives it.
   * @param name The new name.
   */
  public void rename(Link favorite, String name)
  {
    DataBinder requestBinder = createRequestBinder(favorite, "RENAME_FAVORITE");
    requestBinder.putLocal("fFileGUID", favorite.getFFileGUID());
    putName(requestBinder, "newName", name);
    send(favorite, requestBinder);
  }

  private DataBinder createRequestBinder(AbstractItem item, String serviceName)
  {
    if (item == null)
    {
      throw new NullPointerException("item");
    }
    s_Logger.log(Level.FINE, "FavoriteManager ", serviceName);
    return createRequestBinder(WccContext.getWccInstance(item.getWccInstanceName()), serviceName);
  }

  private static void putName(DataBinder requestBinder, String field, String name)
  {
    if (name != null)
    {
      requestBinder.putLocal(field, name);
    }
  }

  private void send(AbstractItem item, DataBinder requestBinder)
  {
    WccInstance wccInstance = WccContext.getWccInstance(item.getWccInstanceName());
    getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
  }
}
