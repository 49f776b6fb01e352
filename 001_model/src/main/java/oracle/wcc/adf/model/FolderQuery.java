/*
 * The folders page's query: the session user's folders outside the libraries whose names contain
 * a text, optionally only the favourite or followed ones, a page at a time in name order
 * (SEARCH_FOLDERS). Its criteria have a JSON form that a pin stores. The helper that sends a
 * folder list request and turns its rows into folders, libraries and links serves the other
 * folder queries too.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.wcc.adf.model.util.UnmodifiableArrayList;

/**
 * A folder query.
 */
public class FolderQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  /**
   * The JSON form of a query: its criteria, not its results.
   */
  public static class JsonFolderQuery implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private String nameSubstringFilter;
    private boolean favoritedFilter;
    private boolean followedFilter;
    private int maxItemCount;
  }

  private String m_NameSubstringFilter;
  private boolean m_FavoritedFilter;
  private boolean m_FollowedFilter;
  private List<Folder> m_Folders = UnmodifiableArrayList.emptyList();

  @Override
  public void executeQuery()
  {
    List<Folder> folders = new ArrayList<Folder>();
    for (AbstractItem item : execute(this, "SEARCH_FOLDERS", "Folders", "fIsLibrary", "0", "nameSubstring", m_NameSubstringFilter,
      "favorited", m_FavoritedFilter ? "1" : null, "followed", m_FollowedFilter ? "1" : null))
    {
      folders.add((Folder)item);
    }
    m_Folders = UnmodifiableArrayList.wrap(folders);
  }

  /**
   * Sends a folder list request for a page of a query as the session's user on the default
   * content server, and sets the query's item and hit counts.
   * @param query The query.
   * @param serviceName The service.
   * @param resultSetName The result set of the items.
   * @param parameters Names and values of the request; a null value is left out.
   * @return The page's folders, libraries and links.
   */
  static List<AbstractItem> execute(AbstractQuery query, String serviceName, String resultSetName, String... parameters)
  {
    WccInstance wccInstance = WccContext.getWccInstance(null);
    WccServiceInvoker invoker = WccServiceInvoker.getGlobalInstance();
    DataBinder requestBinder = invoker.createRequestBinder(wccInstance, serviceName);
    for (int i = 0; i < parameters.length; i += 2)
    {
      if (parameters[i + 1] != null)
      {
        requestBinder.putLocal(parameters[i], parameters[i + 1]);
      }
    }
    requestBinder.putLocal("StartRow", String.valueOf(query.getItemOffset() + 1));
    requestBinder.putLocal("ResultCount", String.valueOf(query.getMaxItemCount()));
    DataBinder responseBinder = invoker.getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
    String wccInstanceName = wccInstance.getName();
    List<AbstractItem> items = new ArrayList<AbstractItem>();
    for (DataObject row : responseBinder.getResultSet(resultSetName).getRows())
    {
      items.add((row.get("fFileGUID") == null) ? Folder.newFolder(wccInstanceName, row, false)
        : new Link(wccInstanceName, row, new Revision(wccInstanceName, row, false), false));
    }
    query.setItemCount(items.size());
    query.setHitCount(Long.valueOf(responseBinder.getLocal("TotalRows")));
    return items;
  }

  /** @return The folders of the page. */
  public List<Folder> getFolders()
  {
    return m_Folders;
  }

  /** @param folders The folders of the page. */
  public void setFolders(List<Folder> folders)
  {
    m_Folders = folders;
  }

  /** @return The text the folders' names contain, or null. */
  public String getNameSubstringFilter()
  {
    return m_NameSubstringFilter;
  }

  /** @param nameSubstringFilter The text the folders' names contain, or null. */
  public void setNameSubstringFilter(String nameSubstringFilter)
  {
    m_NameSubstringFilter = nameSubstringFilter;
  }

  /** @return Whether only the user's favourites are listed. */
  public boolean isFavoritedFilter()
  {
    return m_FavoritedFilter;
  }

  /** @param favoritedFilter Whether only the user's favourites are listed. */
  public void setFavoritedFilter(boolean favoritedFilter)
  {
    m_FavoritedFilter = favoritedFilter;
  }

  /** @return Whether only the folders the user follows are listed. */
  public boolean isFollowedFilter()
  {
    return m_FollowedFilter;
  }

  /** @param followedFilter Whether only the folders the user follows are listed. */
  public void setFollowedFilter(boolean followedFilter)
  {
    m_FollowedFilter = followedFilter;
  }

  /** @return The JSON form of the query's criteria. */
  public JsonFolderQuery copyToJson()
  {
    JsonFolderQuery json = new JsonFolderQuery();
    json.nameSubstringFilter = m_NameSubstringFilter;
    json.favoritedFilter = m_FavoritedFilter;
    json.followedFilter = m_FollowedFilter;
    json.maxItemCount = getMaxItemCount();
    return json;
  }

  /** @param json The JSON form of criteria to take. */
  public void copyFromJson(JsonFolderQuery json)
  {
    m_NameSubstringFilter = json.nameSubstringFilter;
    m_FavoritedFilter = json.favoritedFilter;
    m_FollowedFilter = json.followedFilter;
    if (json.maxItemCount > 0)
    {
      setMaxItemCount(json.maxItemCount);
    }
    setItemOffset(0);
  }
}
