/*
 * Tests of documents and revisions through DocumentManager and the content server stand-in:
 * check-in and the file read back, revisions, check-out, metadata updates, copy and move between
 * folders, the trash, and an error of the server.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test runs as sysadmin in a library of its own; the static helpers library and checkIn are
 * also used by DocumentQueryTest.
 */
public class DocumentManagerTest
{
  private final DocumentManager m_Manager = DocumentManager.getInstance();
  private Folder m_Folder;

  @Before
  public void setUp()
  {
    ModelTestSupport.signIn("sysadmin");
    m_Folder = library();
  }

  /**
   * @return A new library.
   */
  static Folder library()
  {
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Lib" + System.nanoTime());
    // create returns the library with the GUID and path the server recorded, which the tests
    // compare against.
    return FolderManager.getInstance().create(library);
  }

  /**
   * Checks in a new text document, or a new revision when the revision names its dDocName.
   * @param revision The metadata; fields and values follow in pairs.
   * @return The revision checked in.
   */
  static Revision checkIn(Revision revision, String name, String text, String... values)
  {
    byte[] content = text.getBytes(StandardCharsets.UTF_8);
    revision.setDOriginalName(name);
    revision.setDFileSize(content.length);
    // values holds field and value pairs, read two at a time; an odd count throws
    // ArrayIndexOutOfBoundsException on the last value. For example, "xComments", "draft" sets
    // xComments to draft.
    for (int i = 0; i < values.length; i += 2)
    {
      revision.setValue(values[i], values[i + 1]);
    }
    // A revision without a dDocName is checked in as a new document; one that has a dDocName, such
    // as a writable copy of an earlier revision, becomes that document's next revision.
    BigInteger dID = DocumentManager.getInstance().checkIn(revision, revision.getDDocName() == null, false, true,
      new ByteArrayInputStream(content), "text/plain");
    // Reads the revision back by the new dID, so callers see what the server stored rather than
    // the object they passed in.
    return DocumentManager.getInstance().findByDID(null, dID);
  }

  static Revision checkIn(Folder folder, String name, String text, String... values)
  {
    Revision revision = new Revision();
    revision.setFParentGUID(folder.getFFolderGUID());
    // The title is set to the file name, which the first test relies on.
    revision.setValue("dDocTitle", name);
    return checkIn(revision, name, text, values);
  }

  private static String read(Revision revision) throws IOException
  {
    WccInstance instance = ModelTestSupport.instance();
    DataBinder request = WccServiceInvoker.getGlobalInstance().createRequestBinder(instance, "GET_FILE");
    request.putLocal("dID", revision.getDID().toString());
    // Fetches the file with the admin user's context, whoever is signed in.
    WccServiceInvoker.ResponseStream response = WccServiceInvoker.getGlobalInstance().getResponseStream(request,
      instance.getAdminUserIdcContext());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = response.getInputStream())
    {
      // Copies byte by byte until read returns -1 at end of stream; try-with-resources closes the
      // stream even when reading fails.
      for (int b = in.read(); b >= 0; b = in.read())
      {
        out.write(b);
      }
    }
    assertEquals("text/plain", response.getHeader("Content-Type"));
    assertTrue(response.getHeader("Content-Disposition").contains(revision.getDOriginalName()));
    // Content-Length must equal the number of bytes actually read, for example 11 for "first
    // notes".
    assertEquals(String.valueOf(out.size()), response.getHeader("Content-Length"));
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  @Test
  public void checkInGivesFileAndMetadataBack() throws IOException
  {
    Revision revision = checkIn(m_Folder, "notes.txt", "first notes", "xComments", "draft");
    assertEquals("notes.txt", revision.getDOriginalName());
    assertEquals("notes.txt", revision.getDDocTitle());
    assertEquals("draft", revision.getValue("xComments"));
    assertEquals(m_Folder.getFFolderGUID(), revision.getFParentGUID());
    // The owner path is the library path plus a slash and the file name.
    assertEquals(m_Folder.getPath() + "/notes.txt", revision.getOwnerFilePath());
    assertEquals(Integer.valueOf(1), revision.getDRevisionID());
    assertEquals("first notes", read(revision));
    assertEquals(revision.getDID(), m_Manager.findByDDocName(null, revision.getDDocName(), true).getDID());
  }

  @Test
  public void newRevisionReplacesTheFile() throws IOException
  {
    Revision first = checkIn(m_Folder, "plan.txt", "version one");
    // The writable copy keeps dDocName, so checkIn makes revision 2 of the same document.
    Revision second = checkIn(first.createWritableCopy(), "plan.txt", "version two");
    assertEquals(first.getDDocName(), second.getDDocName());
    assertEquals(Integer.valueOf(2), second.getDRevisionID());
    assertEquals("version two", read(second));
    // The earlier revision keeps its own file.
    assertEquals("version one", read(first));
    // With false, the lookup by dDocName gives the second revision.
    assertEquals(second.getDID(), m_Manager.findByDDocName(null, first.getDDocName(), false).getDID());
  }

  @Test
  public void checkOutThenUndo()
  {
    Revision revision = checkIn(m_Folder, "a.txt", "a");
    m_Manager.checkOut(revision, true);
    // The checkout records the signed-in user, here sysadmin.
    assertEquals("sysadmin", m_Manager.findByDID(null, revision.getDID()).getValue("dCheckoutUser"));
    m_Manager.undoCheckout(revision, true);
    assertEquals("0", m_Manager.findByDID(null, revision.getDID()).getValue("dIsCheckedOut"));
  }

  @Test
  public void checkingOutACheckedOutDocumentFails()
  {
    Revision revision = checkIn(m_Folder, "b.txt", "b");
    m_Manager.checkOut(revision, false);
    try
    {
      // A second checkout of the same revision fails with 12419.
      m_Manager.checkOut(revision, false);
      fail("checked out twice");
    }
    catch (WccException wcce)
    {
      assertEquals(12419, wcce.getErrorNumber());
      assertTrue(wcce.getMessage().contains("already checked out"));
    }
  }

  @Test
  public void updateSendsTheChangedMetadata()
  {
    Revision copy = checkIn(m_Folder, "c.txt", "c", "xComments", "old").createWritableCopy();
    copy.setValue("xComments", "new");
    copy.setDOriginalName("renamed.txt");
    Revision updated = m_Manager.update(copy);
    assertEquals("new", updated.getValue("xComments"));
    assertEquals("renamed.txt", updated.getDOriginalName());
    // The title was not changed on the copy, so it stays c.txt.
    assertEquals("c.txt", updated.getDDocTitle());
  }

  @Test
  public void copyAndMoveBetweenFolders()
  {
    Folder copies = library();
    Folder moved = library();
    Revision revision = checkIn(m_Folder, "d.txt", "d");
    // The first copy meets no name conflict in the empty folder; the second meets d.txt and is
    // renamed to d (2).txt.
    m_Manager.copy(revision.getOwnerLink(), copies, null, DocumentManager.CopyNameConflictResolution.FailDuplicates);
    m_Manager.copy(revision.getOwnerLink(), copies, null, DocumentManager.CopyNameConflictResolution.ResolveDuplicates);
    m_Manager.move(revision.getOwnerLink(), moved);

    DocumentQuery query = new DocumentQuery();
    query.setMode(DocumentQuery.Mode.BROWSE_CHILDREN);
    query.setFolder(copies);
    query.setSortField(DocumentQuery.SortField.NAME);
    query.executeQuery();
    assertEquals(2, query.getLinks().size());
    // Sorted by name, d (2).txt comes first because a space sorts before a dot.
    assertEquals("d (2).txt", query.getLinks().get(0).getFFileName());
    assertEquals("d.txt", query.getLinks().get(1).getFFileName());
    // The copy is a new document with its own dDocName.
    assertNotEquals(revision.getDDocName(), query.getLinks().get(1).getRevision().getDDocName());
    // Move keeps the dID and changes only the parent folder.
    assertEquals(moved.getFFolderGUID(), m_Manager.findByDID(null, revision.getDID()).getFParentGUID());
  }

  @Test
  public void deleteToTrashThenRestore()
  {
    Revision revision = checkIn(m_Folder, "e.txt", "e");
    m_Manager.delete(true, true, revision);
    Revision trashed = m_Manager.findByDID(null, revision.getDID());
    assertTrue(trashed.isTrashed());
    // Deleting to the trash moves the revision under the user's trash folder.
    assertEquals(FolderManager.getInstance().getUserTrashFolderGuid(null), trashed.getFParentGUID());

    List<Revision> revisions = m_Manager.getTrashedRevisionsList(trashed.getOwnerLink());
    assertEquals(1, revisions.size());
    // restoreRevisionsFromTrash returns the number restored, here the one revision, which goes
    // back to its original folder.
    assertEquals(1, m_Manager.restoreRevisionsFromTrash(revisions));
    Revision restored = m_Manager.findByDID(null, revision.getDID());
    assertFalse(restored.isTrashed());
    assertEquals(m_Folder.getFFolderGUID(), restored.getFParentGUID());
  }
}
