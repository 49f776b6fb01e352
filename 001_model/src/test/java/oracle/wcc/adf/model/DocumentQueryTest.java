/*
 * Tests of document queries against the content server stand-in: search by text and by a
 * metadata value, sorting and paging, facet counts, and the JSON form read back.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.wcc.adf.model.util.UqlExpressionBuilder;

import org.junit.Before;
import org.junit.Test;

/**
 * Every test searches the same five documents in a new library, sorted by name ascending unless
 * the test changes it: three of type Document, one Image and one Video, with xComments set to keep
 * on apple and berry.
 */
public class DocumentQueryTest
{
  private Folder m_Folder;
  private DocumentQuery m_Query;

  @Before
  public void setUp()
  {
    ModelTestSupport.signIn("sysadmin");
    m_Folder = DocumentManagerTest.library();
    DocumentManagerTest.checkIn(m_Folder, "apple.txt", "red fruit from the orchard", "dDocType", "Document", "xComments", "keep");
    DocumentManagerTest.checkIn(m_Folder, "berry.txt", "small red fruit", "dDocType", "Image", "xComments", "keep");
    DocumentManagerTest.checkIn(m_Folder, "carrot.txt", "orange root", "dDocType", "Document");
    DocumentManagerTest.checkIn(m_Folder, "date.txt", "sweet brown fruit", "dDocType", "Document");
    DocumentManagerTest.checkIn(m_Folder, "eggplant.txt", "purple vegetable", "dDocType", "Video");
    m_Query = new DocumentQuery();
    m_Query.setFolder(m_Folder);
    m_Query.setMode(DocumentQuery.Mode.SEARCH_DESCENDANTS);
    m_Query.setSortField(DocumentQuery.SortField.NAME);
    m_Query.setSortDirection(SortDirection.ASCENDING);
  }

  private List<String> names()
  {
    // Runs the query each time, so the names follow the settings just made.
    m_Query.executeQuery();
    List<String> names = new ArrayList<String>();
    for (Link link : m_Query.getLinks())
    {
      names.add(link.getRevision().getDOriginalName());
    }
    return names;
  }

  @Test
  public void searchFindsByTextAndByMetadata()
  {
    m_Query.setSearchText("red fruit");
    // Only apple and berry contain both red and fruit; date has fruit but not red.
    assertEquals(Arrays.asList("apple.txt", "berry.txt"), names());
    m_Query.setSearchText(null);
    m_Query.getAdditionalSearchExpressions().add(new DocumentQuery.AdditionalSearchExpression("Kept", null,
      UqlExpressionBuilder.quoteLiteral(UqlExpressionBuilder.condition("xComments", "<matches>", "keep"))));
    m_Query.setSearchText("orchard");
    // The added expression stays in the list, and with the text orchard only apple is expected.
    assertEquals(Arrays.asList("apple.txt"), names());
  }

  @Test
  public void sortingAndPagingGiveThePageAndTotal()
  {
    m_Query.setSortDirection(SortDirection.DESCENDING);
    m_Query.setMaxItemCount(2);
    m_Query.setItemOffset(2);
    // In descending order the names are eggplant, date, carrot, berry, apple; skipping two and
    // taking two gives carrot and berry.
    assertEquals(Arrays.asList("carrot.txt", "berry.txt"), names());
    // The hit count is the total of five, while the item count is the two on the page.
    assertEquals(Long.valueOf(5), m_Query.getHitCount());
    assertEquals(Integer.valueOf(2), m_Query.getItemCount());
  }

  @Test
  public void facetsCountValuesAndConstrain()
  {
    m_Query.executeQuery();
    DocumentQuery.Facet types = m_Query.getFacets().get(0);
    assertEquals("dDocType", types.getName());
    assertEquals("Document", types.getFacetValues().get(0).getValue());
    // Document is expected first with a count of 3, ahead of Image and Video at one each.
    assertEquals(Integer.valueOf(3), types.getFacetValues().get(0).getCount());
    assertEquals(3, types.getFacetValues().size());
    types.getFacetValues().get(0).setConstraint(true);
    // Constraining on Document leaves the three Document files.
    assertEquals(Arrays.asList("apple.txt", "carrot.txt", "date.txt"), names());
  }

  @Test
  public void jsonFormReadBackGivesTheSameQuery() throws Exception
  {
    m_Query.setSearchText("fruit");
    m_Query.setAuthoredByMeFilter(true);
    m_Query.setSortDirection(SortDirection.DESCENDING);
    ObjectMapper mapper = new ObjectMapper();
    // Field visibility ANY lets Jackson read and write the fields of the JSON classes directly.
    mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    String json = mapper.writeValueAsString(m_Query.copyToJson());
    DocumentQuery.JsonDocumentQuery read = mapper.readValue(json, DocumentQuery.JsonDocumentQuery.class);
    DocumentQuery query = new DocumentQuery();
    assertEquals(true, query.validateJsonQuery(read));
    query.copyFromJson(read);
    // Serialising the copied query again must give the same JSON, so nothing is lost in the round
    // trip.
    assertEquals(json, mapper.writeValueAsString(query.copyToJson()));
    assertEquals(m_Folder.getFFolderGUID(), query.getFolder().getFFolderGUID());
    m_Query = query;
    // fruit matches apple, berry and date; sysadmin checked in all of them, so the authored-by-me
    // filter keeps them, and descending order gives date, berry, apple.
    assertEquals(Arrays.asList("date.txt", "berry.txt", "apple.txt"), names());
  }
}
