/*
 * Tests of the asset basket: renditions added, listed by AssetQuery, removed and cleared.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/**
 * Every test starts with the signed-in user's basket cleared and one new text document checked in,
 * so the counts asserted concern that document only.
 */
public class AssetBasketManagerTest
{
  private final AssetBasketManager m_Manager = AssetBasketManager.getInstance();
  private final ArrayList<Rendition> m_Renditions = new ArrayList<Rendition>();

  @Before
  public void setUp()
  {
    ModelTestSupport.signIn("alice");
    // Clearing first keeps renditions added by an earlier test out of this test's query.
    m_Manager.clearBasket(ModelTestSupport.instance());
    Library library = new Library();
    library.setFLibraryType(1);
    // The nanoTime suffix gives each setUp a library name of its own.
    library.setFFolderName("Assets" + System.nanoTime());
    Revision revision = new Revision();
    revision.setFParentGUID(FolderManager.getInstance().create(library).getFFolderGUID());
    revision.setValue("dDocTitle", "Logo");
    revision.setValue("dSecurityGroup", "Public");
    revision.setDOriginalName("logo.txt");
    byte[] content = "logo".getBytes(StandardCharsets.UTF_8);
    revision.setDFileSize(content.length);
    BigInteger dID = DocumentManager.getInstance().checkIn(revision, true, false, true, new ByteArrayInputStream(content), "text/plain");
    // JUnit makes a new test instance for each test, so m_Renditions holds only this document's
    // renditions.
    m_Renditions.addAll(DocumentManager.getInstance().findByDID(null, dID).getRenditions());
  }

  /**
   * Runs a new query each time, so the result reflects the basket after the latest add or remove.
   */
  private AssetQuery query()
  {
    AssetQuery query = new AssetQuery();
    query.executeQuery();
    return query;
  }

  @Test
  public void addListsTheRenditionsOfTheAsset()
  {
    m_Manager.addToBasket(m_Renditions);
    AssetQuery query = query();
    // Adding every rendition of the document gives one asset, not one hit per rendition.
    assertEquals(Long.valueOf(1), query.getHitCount());
    AssetBasketItem asset = query.getAssets().get(0);
    assertEquals("logo.txt", asset.getDOriginalName());
    assertEquals(2, asset.getRevisions().get(0).getRenditions().size());
  }

  @Test
  public void removeTakesOutOneRendition()
  {
    m_Manager.addToBasket(m_Renditions);
    ArrayList<AssetBasketItem.Rendition> renditions = query().getAssets().get(0).getRevisions().get(0).getRenditions();
    // Copies the first element out of the subList, so the list passed to removeFromBasket is not a
    // view of the query result.
    ArrayList<AssetBasketItem.Rendition> removed = new ArrayList<AssetBasketItem.Rendition>(renditions.subList(0, 1));
    m_Manager.removeFromBasket(removed);
    // Two renditions minus the one removed leaves one.
    assertEquals(1, query().getAssets().get(0).getRevisions().get(0).getRenditions().size());
  }

  @Test
  public void clearEmptiesTheBasket()
  {
    m_Manager.addToBasket(m_Renditions);
    m_Manager.clearBasket(ModelTestSupport.instance());
    assertEquals(Long.valueOf(0), query().getHitCount());
  }
}
