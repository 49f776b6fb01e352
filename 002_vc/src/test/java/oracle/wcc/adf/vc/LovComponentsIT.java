/*
 * Tests of the list-of-values components that a host page embeds (the tags wcc:folderLov and
 * wcc:lovSmallMultiSelect), through the test host page host/lovhost.xhtml, which the set-up copies
 * into the test web app.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import oracle.wcc.adf.model.Folder;

import org.junit.BeforeClass;
import org.junit.Test;

public class LovComponentsIT
{
  /**
   * Starts the web app and copies the host page into it.
   */
  @BeforeClass
  public static void copyHostPage() throws Exception
  {
    WebAppTestSupport.baseUrl();
    Path host = Paths.get("target/it-webapp/host");
    Files.createDirectories(host);
    Files.copy(Paths.get("src/test/resources/host/lovhost.xhtml"), host.resolve("lovhost.xhtml"),
               StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Signs alice in and opens the host page.
   */
  private static HtmlPage open(WebClient browser) throws Exception
  {
    WebAppTestSupport.signIn(browser, "alice", "welcome1");
    return browser.getPage(WebAppTestSupport.baseUrl() + "/faces/host/lovhost.xhtml");
  }

  /**
   * Clicks the link of the text and returns the page shown once the posts it started are done.
   */
  private static HtmlPage clickText(HtmlPage page, String text) throws Exception
  {
    HtmlAnchor link = page.getFirstByXPath("//a[normalize-space(.)='" + text + "']");
    if (link == null)
    {
      throw new AssertionError("No link " + text + ": " + text(page));
    }
    return settled(link.click());
  }

  private static HtmlPage settled(Page page)
  {
    WebClient browser = page.getEnclosingWindow().getWebClient();
    for (int i = 0; i < 10 && browser.waitForBackgroundJavaScript(1000) > 0; i++)
    {
      // a post still runs
    }
    return (HtmlPage)page.getEnclosingWindow().getEnclosedPage();
  }

  private static String text(HtmlPage page)
  {
    return page.getDocumentElement().getTextContent().replaceAll("\\s+", " ");
  }

  /**
   * A folder found by a search of its name and picked from the hits becomes the field's selected
   * folder, which the value-change client event posts with the host's token.
   */
  @Test
  public void folderFieldPicksAFolderFoundBySearch() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String name = "Picked" + System.nanoTime();
    Folder folder = WebAppTestSupport.folder(WebAppTestSupport.library("LovLib"), name);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser);
      page.getElementByName("flov1:sf_flov:it2_flov").setAttribute("value", name);
      page = settled(page.getHtmlElementById("flov1:sf_flov:find_flov").click());
      page = clickText(page, name);
      assertTrue(text(page), text(page).contains("Selected: " + folder.getFFolderGUID()));
      assertTrue(text(page), text(page).contains("Posted: " + folder.getFFolderGUID() + " host"));
    }
  }

  /**
   * Options clicked are added to the host's list and removed from it again; submitted empty, the
   * required list is refused.
   */
  @Test
  public void smallMultiSelectAddsRemovesAndRequiresAnItem() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = clickText(clickText(open(browser), "Red"), "Green");
      assertTrue(text(page), text(page).contains("Picked: 2"));
      page = clickText(page, "Remove");
      assertTrue(text(page), text(page).contains("Picked: 1 Green"));
      page = clickText(page, "Remove");
      assertTrue(text(page), text(page).contains("Picked: 0"));
      page = settled(page.getElementByName("cbSubmit").click());
      assertTrue(text(page), text(page).contains("Select at least one value."));
    }
  }

  /**
   * A name typed into the folder picker's search field, as a user types it (a click in the field
   * that shows the placeholder, then the keys), finds the folder.
   */
  @Test
  public void folderPickerFindsAFolderByANameTypedIntoItsSearch() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = WebAppTestSupport.library("PickerLib");
    String name = "Typed" + System.nanoTime();
    WebAppTestSupport.folder(library, name);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      HtmlPage page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain?page=library-list");
      page.getElementByName("itSearchText").setAttribute("value", library.getFFolderName());
      page = settled(page.getHtmlElementById("cilSearch").click());
      page = settled(page.getHtmlElementById("LIBSV:libTable:0:libMenuLnk").click());
      page = clickText(page, "Create shortcut");
      HtmlInput search = page.getHtmlElementById("LSC:scfp:it1");
      assertEquals("Search all libraries", search.getValueAttribute());
      search.click();
      search.type(name);
      page = settled(page.getHtmlElementById("LSC:scfp:fpFind").click());
      assertNotNull(text(page), page.getFirstByXPath("//a[starts-with(@id, 'LSC:scfp:fpHits:') and .='" + name + "']"));
    }
  }
}
