/*
 * Tests of folders, libraries, the trash and favourites through FolderManager and FavoriteManager
 * and the content server stand-in.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test runs as alice in a new library whose nanoTime suffix makes its name unique.
 */
public class FolderManagerTest
{
  private final FolderManager m_Manager = FolderManager.getInstance();
  private Library m_Library;

  @Before
  public void setUp()
  {
    ModelTestSupport.signIn("alice");
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Lib" + System.nanoTime());
    m_Library = (Library)m_Manager.create(library);
  }

  private Folder create(Folder parent, String name)
  {
    Folder folder = new Folder();
    folder.setFParentGUID(parent.getFFolderGUID());
    folder.setFFolderName(name);
    return m_Manager.create(folder);
  }

  private static List<String> names(String fFolderGUID)
  {
    ChildFolderQuery query = new ChildFolderQuery();
    query.setFFolderGUID(fFolderGUID);
    List<String> names = new ArrayList<String>();
    for (Folder folder : query.getFolders())
    {
      names.add(folder.getFFolderName());
    }
    return names;
  }

  /**
   * Passes only if call throws WccException; if call returns, fail reports the test, and any other
   * exception propagates.
   */
  private void assertFails(Runnable call)
  {
    try
    {
      call.run();
      fail("no error");
    }
    catch (WccException wcce)
    {
      // expected
    }
  }

  @Test
  public void libraryAndFolderAreFoundByGuidAndPath()
  {
    // A library's path is a slash, the enterprise libraries folder name, a slash and the library's
    // own name.
    String path = "/" + FolderManager.getEnterpriseLibrariesFFolderName(null) + "/" + m_Library.getFFolderName();
    assertTrue(m_Library.isEnterpriseLibrary());
    assertEquals(path, m_Library.getPath());
    Folder folder = create(m_Library, "Plans");

    Folder byGuid = m_Manager.findByGuid(null, folder.getFFolderGUID());
    assertEquals(path + "/Plans", byGuid.getPath());
    assertTrue(byGuid.isInEnterpriseLibrary());
    assertFalse(byGuid.isLibrary());
    // findByPath on the folder's full path gives the same GUID, and on the library's path gives a
    // Library object.
    assertEquals(folder.getFFolderGUID(), m_Manager.findByPath(null, path + "/Plans").getFFolderGUID());
    assertTrue(m_Manager.findByPath(null, path) instanceof Library);
    // The expired content library is a system library, unlike the enterprise library above.
    assertTrue(m_Manager.findByGuid(null, FolderManager.getExpiredContentSystemLibraryGuid()).isInSystemLibrary());
  }

  @Test
  public void renameKeepsTheFolder()
  {
    Folder folder = create(m_Library, "Old");
    Folder copy = folder.createWritableCopy();
    copy.setFFolderName("New");
    // The writable copy tracks only the field that changed, and update is given that copy.
    assertEquals(Collections.singleton("fFolderName"), copy.getChangedNames());
    m_Manager.update(copy);
    assertEquals("New", m_Manager.findByGuid(null, folder.getFFolderGUID()).getFFolderName());
    // The rename keeps the GUID, and the library still has its one child.
    assertEquals(Arrays.asList("New"), names(m_Library.getFFolderGUID()));
  }

  @Test
  public void copyResolvesOrFailsOnANameConflict()
  {
    Folder source = create(m_Library, "Report");
    create(source, "Inside");
    Folder destination = create(m_Library, "Archive");
    // Archive already holds a Report, so copying Report into it conflicts.
    create(destination, "Report");

    assertFails(() -> m_Manager.copy(source, destination, null, FolderManager.CopyNameConflictResolution.FailDuplicates));
    Folder copy = m_Manager.copy(source, destination, null, FolderManager.CopyNameConflictResolution.ResolveDuplicates);
    // ResolveDuplicates names the copy Report (1), and the child Inside is copied with it.
    assertEquals("Report (1)", copy.getFFolderName());
    assertEquals(Arrays.asList("Report", "Report (1)"), names(destination.getFFolderGUID()));
    assertEquals(Arrays.asList("Inside"), names(copy.getFFolderGUID()));
  }

  @Test
  public void moveFailsOnANameConflict()
  {
    Folder folder = create(m_Library, "Report");
    Folder full = create(m_Library, "Full");
    create(full, "Report");
    Folder empty = create(m_Library, "Empty");

    // Full holds a Report, so the move fails; Empty does not, so the move into it succeeds.
    assertFails(() -> m_Manager.move(folder, full));
    Folder moved = m_Manager.move(folder, empty);
    assertEquals(m_Library.getPath() + "/Empty/Report", moved.getPath());
    // Report has left the library's top level, which leaves Empty and Full in name order.
    assertEquals(Arrays.asList("Empty", "Full"), names(m_Library.getFFolderGUID()));
  }

  @Test
  public void trashTakesRestoresAndDeletes()
  {
    Folder kept = create(m_Library, "Kept");
    Folder gone = create(m_Library, "Gone");
    String trash = m_Manager.getUserTrashFolderGuid(null);
    assertTrue(m_Manager.isSystemFolder(m_Manager.findByGuid(null, trash)));

    m_Manager.delete(kept);
    m_Manager.delete(gone);
    // Delete moves the folder under the user's trash folder instead of removing it.
    assertEquals(trash, m_Manager.findByGuid(null, kept.getFFolderGUID()).getFParentGUID());
    assertTrue(names(m_Library.getFFolderGUID()).isEmpty());

    // Restore puts Kept back in the library, while deleteFromTrash removes Gone for good and
    // returns the count 1, so looking Gone up by GUID fails.
    m_Manager.restoreFromTrash(Collections.<AbstractItem>singletonList(kept));
    assertEquals(Arrays.asList("Kept"), names(m_Library.getFFolderGUID()));
    assertEquals(1, m_Manager.deleteFromTrash(Collections.<AbstractItem>singletonList(gone)));
    assertFails(() -> m_Manager.findByGuid(null, gone.getFFolderGUID()));

    m_Manager.delete(kept);
    // emptyTrash removes everything in the trash, so Kept can no longer be found.
    m_Manager.emptyTrash();
    assertTrue(names(trash).isEmpty());
    assertFails(() -> m_Manager.findByGuid(null, kept.getFFolderGUID()));
  }

  @Test
  public void favoriteAndUnfavorite()
  {
    FavoriteManager favorites = FavoriteManager.getInstance();
    Folder folder = create(m_Library, "Liked");
    // Favouriting with a null name and then unfavouriting is read back through the folder's
    // isFavorite flag.
    favorites.favorite(folder, null);
    assertTrue(m_Manager.findByGuid(null, folder.getFFolderGUID()).isFavorite());

    favorites.unfavorite(folder);
    assertFalse(m_Manager.findByGuid(null, folder.getFFolderGUID()).isFavorite());
  }

  @Test
  public void aReaderCannotDeleteTheOwnersFolder()
  {
    Folder folder = create(m_Library, "Owned");
    ModelTestSupport.signIn("bob");
    // Signed in as bob, who did not create the folder, the delete fails and the folder stays.
    assertFails(() -> m_Manager.delete(folder));
    assertEquals("Owned", m_Manager.findByGuid(null, folder.getFFolderGUID()).getFFolderName());
  }

  @Test
  public void createUnderAnUnknownFolderFails()
  {
    Folder folder = new Folder();
    folder.setFParentGUID("NO_SUCH_GUID");
    folder.setFFolderName("Orphan");
    // A parent GUID the server does not know makes create fail.
    assertFails(() -> m_Manager.create(folder));
  }
}
