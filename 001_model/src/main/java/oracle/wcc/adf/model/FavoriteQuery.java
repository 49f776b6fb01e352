/*
 * The favourites page's query: the session user's favourite folders, libraries and documents
 * whose names contain a text, a page at a time in name order (LIST_FAVORITES). A favourite folder
 * is a shortcut (a Folder whose target is the favourite); a favourite document is a Link with its
 * revision. Its criteria have a JSON form that a pin stores.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.List;

import oracle.wcc.adf.model.util.UnmodifiableArrayList;

/**
 * A favorite query.
 */
public class FavoriteQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  /**
   * The JSON form of a query: its criteria, not its results.
   */
  public static class JsonFavoriteQuery implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private String nameSubstringFilter;
    private int maxItemCount;
  }

  private String m_NameSubstringFilter;
  private List<AbstractItem> m_Favorites = UnmodifiableArrayList.emptyList();

  @Override
  public void executeQuery()
  {
    m_Favorites = UnmodifiableArrayList.wrap(FolderQuery.execute(this, "LIST_FAVORITES", "Favorites", "nameSubstring",
      m_NameSubstringFilter));
  }

  /** @return The favourites of the page. */
  public List<AbstractItem> getFavorites()
  {
    return m_Favorites;
  }

  /** @param favorites The favourites of the page. */
  public void setFavorites(List<AbstractItem> favorites)
  {
    m_Favorites = favorites;
  }

  /** @return The text the favourites' names contain, or null. */
  public String getNameSubstringFilter()
  {
    return m_NameSubstringFilter;
  }

  /** @param nameSubstringFilter The text the favourites' names contain, or null. */
  public void setNameSubstringFilter(String nameSubstringFilter)
  {
    m_NameSubstringFilter = nameSubstringFilter;
  }

  /** @return The JSON form of the query's criteria. */
  public JsonFavoriteQuery copyToJson()
  {
    JsonFavoriteQuery json = new JsonFavoriteQuery();
    json.nameSubstringFilter = m_NameSubstringFilter;
    json.maxItemCount = getMaxItemCount();
    return json;
  }

  /** @param json The JSON form of criteria to take. */
  public void copyFromJson(JsonFavoriteQuery json)
  {
    m_NameSubstringFilter = json.nameSubstringFilter;
    if (json.maxItemCount > 0)
    {
      setMaxItemCount(json.maxItemCount);
    }
    setItemOffset(0);
  }
}
