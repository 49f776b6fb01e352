/*
 * The libraries page's query: the libraries whose names contain a text, optionally only those of
 * one type, created by the session user, or the user's favourites or followed ones, a page at a
 * time in name order (SEARCH_FOLDERS). Its criteria have a JSON form that a pin stores.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.wcc.adf.model.util.UnmodifiableArrayList;

/**
 * A library query.
 */
public class LibraryQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  /**
   * The type of the libraries listed.
   */
  public enum TypeFilter
  {
    /** Enterprise libraries. */
    ENTERPRISE,

    /** System libraries. */
    SYSTEM
  }

  /**
   * The JSON form of a query: its criteria, not its results.
   */
  public static class JsonLibraryQuery implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private String nameSubstringFilter;
    private TypeFilter libraryTypeFilter;
    private boolean createdByMeFilter;
    private boolean favoritedFilter;
    private boolean followedFilter;
    private int maxItemCount;
  }

  private String m_NameSubstringFilter;
  private TypeFilter m_LibraryTypeFilter;
  private boolean m_CreatedByMeFilter;
  private boolean m_FavoritedFilter;
  private boolean m_FollowedFilter;
  private List<Library> m_Libraries = UnmodifiableArrayList.emptyList();

  @Override
  public void executeQuery()
  {
    List<Library> libraries = new ArrayList<Library>();
    for (AbstractItem item : FolderQuery.execute(this, "SEARCH_FOLDERS", "Folders", "fIsLibrary", "1",
      "fLibraryType", (m_LibraryTypeFilter == null) ? null : (m_LibraryTypeFilter == TypeFilter.ENTERPRISE) ? "1" : "2",
      "nameSubstring", m_NameSubstringFilter, "createdByMe", m_CreatedByMeFilter ? "1" : null,
      "favorited", m_FavoritedFilter ? "1" : null, "followed", m_FollowedFilter ? "1" : null))
    {
      libraries.add((Library)item);
    }
    m_Libraries = UnmodifiableArrayList.wrap(libraries);
  }

  /** @return The libraries of the page. */
  public List<Library> getLibraries()
  {
    return m_Libraries;
  }

  /** @param libraries The libraries of the page. */
  public void setLibraries(List<Library> libraries)
  {
    m_Libraries = libraries;
  }

  /** @return The text the libraries' names contain, or null. */
  public String getNameSubstringFilter()
  {
    return m_NameSubstringFilter;
  }

  /** @param nameSubstringFilter The text the libraries' names contain, or null. */
  public void setNameSubstringFilter(String nameSubstringFilter)
  {
    m_NameSubstringFilter = nameSubstringFilter;
  }

  /** @return The type of the libraries listed, or null for all. */
  public TypeFilter getLibraryTypeFilter()
  {
    return m_LibraryTypeFilter;
  }

  /** @param libraryTypeFilter The type of the libraries listed, or null for all. */
  public void setLibraryTypeFilter(TypeFilter libraryTypeFilter)
  {
    m_LibraryTypeFilter = libraryTypeFilter;
  }

  /** @return Whether only the libraries the user created are listed. */
  public boolean isCreatedByMeFilter()
  {
    return m_CreatedByMeFilter;
  }

  /** @param createdByMeFilter Whether only the libraries the user created are listed. */
  public void setCreatedByMeFilter(boolean createdByMeFilter)
  {
    m_CreatedByMeFilter = createdByMeFilter;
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

  /** @return Whether only the libraries the user follows are listed. */
  public boolean isFollowedFilter()
  {
    return m_FollowedFilter;
  }

  /** @param followedFilter Whether only the libraries the user follows are listed. */
  public void setFollowedFilter(boolean followedFilter)
  {
    m_FollowedFilter = followedFilter;
  }

  /** @return The JSON form of the query's criteria. */
  public JsonLibraryQuery copyToJson()
  {
    JsonLibraryQuery json = new JsonLibraryQuery();
    json.nameSubstringFilter = m_NameSubstringFilter;
    json.libraryTypeFilter = m_LibraryTypeFilter;
    json.createdByMeFilter = m_CreatedByMeFilter;
    json.favoritedFilter = m_FavoritedFilter;
    json.followedFilter = m_FollowedFilter;
    json.maxItemCount = getMaxItemCount();
    return json;
  }

  /** @param json The JSON form of criteria to take. */
  public void copyFromJson(JsonLibraryQuery json)
  {
    m_NameSubstringFilter = json.nameSubstringFilter;
    m_LibraryTypeFilter = json.libraryTypeFilter;
    m_CreatedByMeFilter = json.createdByMeFilter;
    m_FavoritedFilter = json.favoritedFilter;
    m_FollowedFilter = json.followedFilter;
    if (json.maxItemCount > 0)
    {
      setMaxItemCount(json.maxItemCount);
    }
    setItemOffset(0);
  }

  /**
   * @param json The JSON form of criteria.
   * @return Whether they can be taken: system libraries are neither created by a user nor
   *   followed.
   */
  public boolean validateJsonQuery(JsonLibraryQuery json)
  {
    return json != null && (json.libraryTypeFilter != TypeFilter.SYSTEM || !(json.createdByMeFilter || json.followedFilter));
  }
}
