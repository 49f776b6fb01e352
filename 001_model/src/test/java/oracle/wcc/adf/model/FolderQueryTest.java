/*
 * Tests of the folder, library, child folder and favourite queries and their JSON forms, with
 * folders made through FolderManager in the content server stand-in.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;

/**
 * Every test runs under a new nanoTime prefix, so the name filters match only the folders and
 * favourites that test creates.
 */
public class FolderQueryTest
{
  private final FolderManager m_Manager = FolderManager.getInstance();
  private String m_Prefix;

  @Before
  public void setUp()
  {
    ModelTestSupport.signIn("carol");
    m_Prefix = "Q" + System.nanoTime();
  }

  /**
   * A library is made without a parent GUID; a folder gets the given one.
   */
  private Folder create(String parentGuid, String name, boolean library)
  {
    Folder folder = library ? new Library() : new Folder();
    if (library)
    {
      ((Library)folder).setFLibraryType(1);
    }
    else
    {
      folder.setFParentGUID(parentGuid);
    }
    folder.setFFolderName(name);
    return m_Manager.create(folder);
  }

  /**
   * Reads fFolderName through getValue, so the same helper serves folders, libraries and
   * favourites.
   */
  private static List<String> names(List<? extends AbstractItem> items)
  {
    List<String> names = new ArrayList<String>();
    for (AbstractItem item : items)
    {
      names.add(item.getValue("fFolderName"));
    }
    return names;
  }

  @Test
  public void childFolderQueryListsAFoldersChildren()
  {
    Folder parent = create(FolderManager.getRootFolderGuid(), m_Prefix, false);
    create(parent.getFFolderGUID(), "b", false);
    create(parent.getFFolderGUID(), "a", false);
    ChildFolderQuery query = new ChildFolderQuery();
    query.setFFolderGUID(parent.getFFolderGUID());
    // b is made before a, yet the children come back in name order.
    assertEquals(Arrays.asList("a", "b"), names(query.getFolders()));
  }

  @Test
  public void folderQueryListsFoldersByName()
  {
    Folder parent = create(FolderManager.getRootFolderGuid(), m_Prefix + " top", false);
    create(parent.getFFolderGUID(), m_Prefix + " inner", false);
    FolderQuery query = new FolderQuery();
    // The filter is the prefix in lower case while the names start with an upper-case Q, so the
    // match must ignore case.
    query.setNameSubstringFilter(m_Prefix.toLowerCase());
    query.executeQuery();
    // Both the top folder and the one inside it match, and inner sorts before top.
    assertEquals(Arrays.asList(m_Prefix + " inner", m_Prefix + " top"), names(query.getFolders()));
  }

  @Test
  public void libraryQueryListsLibraries()
  {
    create(null, m_Prefix + " one", true);
    create(null, m_Prefix + " two", true);
    LibraryQuery query = new LibraryQuery();
    query.setNameSubstringFilter(m_Prefix);
    query.setCreatedByMeFilter(true);
    query.executeQuery();
    // Carol made both libraries and both contain the prefix.
    assertEquals(Arrays.asList(m_Prefix + " one", m_Prefix + " two"), names(query.getLibraries()));

    query = new LibraryQuery();
    query.setLibraryTypeFilter(LibraryQuery.TypeFilter.SYSTEM);
    query.executeQuery();
    // The system type filter gives the four system libraries in name order.
    assertEquals(Arrays.asList("Checked Out Content", "Content in Workflow", "Expired Content", "Work in Progress"),
      names(query.getLibraries()));
  }

  @Test
  public void favoriteQueryListsFavorites()
  {
    ModelTestSupport.signIn("bob");
    FavoriteManager favorites = FavoriteManager.getInstance();
    // bob favourites two system libraries under names of his own, old and wip after the prefix.
    favorites.favorite(m_Manager.findByGuid(null, FolderManager.getWorkInProgressSystemLibraryGuid()), m_Prefix + " wip");
    favorites.favorite(m_Manager.findByGuid(null, FolderManager.getExpiredContentSystemLibraryGuid()), m_Prefix + " old");
    FavoriteQuery query = new FavoriteQuery();
    query.setNameSubstringFilter(m_Prefix);
    query.executeQuery();
    assertEquals(Arrays.asList(m_Prefix + " old", m_Prefix + " wip"), names(query.getFavorites()));
    // The first favourite by name is old, a shortcut whose target is the expired content library.
    Folder favorite = (Folder)query.getFavorites().get(0);
    assertTrue(favorite.isShortcut());
    assertEquals(FolderManager.getExpiredContentSystemLibraryGuid(), favorite.getTarget().getFFolderGUID());

    // After old is renamed to x, the order becomes wip, x.
    favorites.rename(favorite, m_Prefix + " x");
    query.executeQuery();
    assertEquals(Arrays.asList(m_Prefix + " wip", m_Prefix + " x"), names(query.getFavorites()));
    // Unfavouriting goes through the shortcut's target, and only wip remains.
    favorites.unfavorite(favorite.getTarget());
    query.executeQuery();
    assertEquals(Arrays.asList(m_Prefix + " wip"), names(query.getFavorites()));
  }

  @Test
  public void pagesComeInNameOrderWithTheTotal()
  {
    Folder parent = create(FolderManager.getRootFolderGuid(), m_Prefix, false);
    for (String name : new String[] { "c", "a", "e", "b", "d" })
    {
      create(parent.getFFolderGUID(), name, false);
    }
    ChildFolderQuery query = new ChildFolderQuery();
    query.setFFolderGUID(parent.getFFolderGUID());
    query.setMaxItemCount(2);
    query.setItemOffset(2);
    query.executeQuery();
    // Five children made out of order come back as a to e; skipping two and taking two gives c and
    // d.
    assertEquals(Arrays.asList("c", "d"), names(query.getFolders()));
    // String.valueOf compares the counts as text whatever their numeric type: two on the page and
    // five in all.
    assertEquals("2", String.valueOf(query.getItemCount()));
    assertEquals("5", String.valueOf(query.getHitCount()));
  }

  @Test
  public void jsonFormReadBackGivesTheSameQuery() throws Exception
  {
    ObjectMapper mapper = new ObjectMapper();
    mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    LibraryQuery query = new LibraryQuery();
    query.setNameSubstringFilter("plans");
    query.setLibraryTypeFilter(LibraryQuery.TypeFilter.ENTERPRISE);
    query.setFollowedFilter(true);
    query.setMaxItemCount(10);

    LibraryQuery readBack = new LibraryQuery();
    // The query goes out to JSON and is read back into a new LibraryQuery.
    readBack.copyFromJson(mapper.readValue(mapper.writeValueAsString(query.copyToJson()), LibraryQuery.JsonLibraryQuery.class));
    assertEquals("plans", readBack.getNameSubstringFilter());
    assertEquals(LibraryQuery.TypeFilter.ENTERPRISE, readBack.getLibraryTypeFilter());
    // Only the followed flag was set, so the other two flags read back false.
    assertTrue(readBack.isFollowedFilter() && !readBack.isCreatedByMeFilter() && !readBack.isFavoritedFilter());
    assertEquals(10, readBack.getMaxItemCount());
    // validateJsonQuery accepts the JSON form of the original query.
    assertTrue(readBack.validateJsonQuery(query.copyToJson()));
  }
}
