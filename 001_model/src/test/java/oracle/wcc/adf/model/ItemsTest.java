/*
 * Tests of the model's items as the managers build them from the content server's result-set
 * rows: each kind reads its values back through its typed getters, and a writable copy records
 * only what was changed in it.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ItemsTest
{
  /**
   * Turns alternating name, value arguments into a row: ("a", "1", "b", "2") gives {a=1, b=2}. An
   * odd count throws on pairs[i + 1], and a repeated name keeps its last value.
   */
  private static Map<String, String> row(String... pairs)
  {
    Map<String, String> row = new HashMap<String, String>();
    for (int i = 0; i < pairs.length; i += 2)
    {
      row.put(pairs[i], pairs[i + 1]);
    }
    return row;
  }

  @Test
  public void eachKindOfItemReadsItsRowBack()
  {
    // With fIsLibrary "1", newFolder gives a Library, and fLibraryType "1" makes it an enterprise
    // library.
    Folder library = Folder.newFolder("wcc", row("fFolderGUID", "G1", "fFolderName", "Lib", "fIsLibrary", "1", "fLibraryType", "1"), false);
    assertTrue(library instanceof Library);
    assertTrue(((Library)library).isEnterpriseLibrary());
    assertEquals("G1", library.getFFolderGUID());
    // Without fIsLibrary, the same factory gives a plain Folder.
    Folder folder = Folder.newFolder("wcc", row("fFolderGUID", "G2", "fFolderName", "Sub", "fParentGUID", "G1"), false);
    assertFalse(folder instanceof Library);
    assertEquals("Sub", folder.getFFolderName());

    Revision revision = new Revision("wcc", row("dID", "42", "dDocName", "DOC1", "dDocTitle", "Title", "dOriginalName", "a.txt"), false);
    // dID is read back as a number: "42" becomes BigInteger 42.
    assertEquals(BigInteger.valueOf(42), revision.getDID());
    assertEquals("DOC1", revision.getDDocName());
    assertEquals("a.txt", revision.getDOriginalName());
    assertEquals("web", new Rendition(revision, row("rendName", "web", "rendType", "w")).getRendName());
    // With only dpName in the row, the display label reads back as that name.
    assertEquals("Document", new Profile("wcc", row("dpName", "Document")).getDpDisplayLabel());
    // The instance name comes from the first constructor argument, not from the row.
    assertEquals("wcc", new User("wcc", row("dName", "alice"), null, false).getWccInstanceName());
  }

  @Test
  public void aWritableCopyRecordsOnlyItsChanges()
  {
    Revision revision = new Revision("wcc", row("dID", "42", "dDocTitle", "Old", "xComments", "c"), false);
    // A refused change must leave the item's value as it was, so the catch block checks it.
    try
    {
      revision.setValue("dDocTitle", "New");
      fail("a read-only item was changed");
    }
    catch (UnsupportedOperationException uoe)
    {
      assertEquals("Old", revision.getDDocTitle());
    }
    Revision copy = revision.createWritableCopy();
    copy.setValue("dDocTitle", "New");
    // Only the field that was set is recorded, not the others copied from the row.
    assertEquals(Collections.singleton("dDocTitle"), copy.getChangedNames());
    assertEquals("New", copy.getDDocTitle());
    // Unchanged values are carried over into the copy.
    assertEquals("c", copy.getValue("xComments"));
    // Changing the copy leaves the original untouched.
    assertEquals("Old", revision.getDDocTitle());
  }
}
