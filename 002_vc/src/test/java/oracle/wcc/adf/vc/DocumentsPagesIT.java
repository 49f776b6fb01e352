/*
 * Tests of the documents list, the search bar, the trash and the clipboard of the main view,
 * used through their pages as a user would.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;

import contentserver.AssetServices;
import contentserver.ContentServer;

import oracle.wcc.adf.model.AssetBasketManager;
import oracle.wcc.adf.model.AssetQuery;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Revision;

import org.junit.Test;

import static oracle.wcc.adf.vc.WebAppTestSupport.document;
import static oracle.wcc.adf.vc.WebAppTestSupport.folder;
import static oracle.wcc.adf.vc.WebAppTestSupport.library;

/**
 * Each test first builds its content through the model managers while acting as a user, then
 * drives a new browser signed in as that user. Checks of server state after the browser closes
 * call actAs again before reading through the managers. Names carry System.nanoTime, so they
 * differ from those left by earlier runs against the same server.
 */
public class DocumentsPagesIT
{
  /** The table of the documents list. */
  private static final String DOCS = "DOCSV:tDocs";

  /** The table of the trash. */
  private static final String TRASH = "TRSV:tTrash";

  /**
   * @return Whether the user's trash holds the document.
   */
  private static boolean trashed(Revision revision)
  {
    // Looks the document up again by its dID instead of reading the passed revision, so the answer
    // reflects what the browser did after the revision was made.
    return DocumentManager.getInstance().findByDID(null, revision.getDID()).isTrashed();
  }

  /**
   * @return The number of documents in the clipboard of the user acted as.
   */
  private static long clipboardSize()
  {
    // No criteria are set before executing, so the count is whatever the bare query returns for
    // the current acting user.
    AssetQuery query = new AssetQuery();
    query.executeQuery();
    return query.getHitCount();
  }

  /**
   * @return The e-mail messages the content server has sent.
   */
  private static List<Map<String, String>> sentMessages()
  {
    // The content server is reached on the fixed port 4444; callers read the last element of this
    // list as the newest message.
    return AssetServices.baskets(ContentServer.forPort(4444)).sentMessages;
  }

  /**
   * Signs the user in and opens the main view with the query string.
   */
  private static HtmlPage open(WebClient browser, String user, String query) throws Exception
  {
    // Every user in these tests signs in with the same password.
    WebAppTestSupport.signIn(browser, user, "welcome1");
    String url = WebAppTestSupport.baseUrl() + "/faces/wccmain" + query;
    HtmlPage page = browser.getPage(url);
    // If the request lands on a /wccacc page instead of the main view, it presses bContinue and
    // requests the same url again, so the caller gets the requested view rather than that page.
    if (page.getUrl().toString().contains("/wccacc"))
    {
      click(page, "bContinue");
      page = browser.getPage(url);
    }
    return page;
  }

  /**
   * Types the text into the search bar.
   */
  private static void type(HtmlPage page, String text)
  {
    ((HtmlTextInput)page.getElementById("itSearchText")).setValueAttribute(text);
  }

  /**
   * Signs the user in and opens the folder: types its name into the search bar and follows the
   * instant result.
   */
  private static HtmlPage openFolder(WebClient browser, String user, Folder folder) throws Exception
  {
    // An empty query string opens the default main view, where the search bar is.
    HtmlPage page = open(browser, user, "");
    type(page, folder.getFFolderName());
    // The instant results must contain an anchor whose text is exactly the folder name, or
    // getAnchorByText throws.
    page = click(page, "cilInstant");
    return page.getAnchorByText(folder.getFFolderName()).click();
  }

  /**
   * Clicks the element of the client id.
   */
  private static HtmlPage click(HtmlPage page, String id) throws Exception
  {
    // Returns the page after settle, not the passed page; callers must keep using the returned
    // one, since the click may have replaced or updated it.
    page.getHtmlElementById(id).click();
    return WebAppTestSupport.settle(page.getWebClient());
  }

  /**
   * Clicks the link of the text in the table row that names the item.
   */
  private static HtmlPage clickInRow(HtmlPage page, String item, String link) throws Exception
  {
    // Finds the span whose text equals the item exactly, climbs to its nearest enclosing row and
    // takes the first anchor with the link text there. The item must not contain a single quote.
    // No match leaves anchor null and the click throws. Unlike click, it does not settle, so some
    // tests call settle afterwards.
    HtmlAnchor anchor = page.getFirstByXPath("//span[text()='" + item + "']/ancestor::tr[1]//a[text()='" + link + "']");
    return anchor.click();
  }

  /**
   * Ticks the check box in the table row that names the item.
   */
  private static void tick(HtmlPage page, String item) throws Exception
  {
    // setChecked changes only the box's state on the page; the server learns of it when the next
    // action submits the form.
    HtmlCheckBoxInput box = page.getFirstByXPath("//span[text()='" + item + "']/ancestor::tr[1]//input[@type='checkbox']");
    box.setChecked(true);
  }

  /**
   * Clicks the button of the text, such as a popup's Yes.
   */
  private static HtmlPage press(HtmlPage page, String text) throws Exception
  {
    // normalize-space trims and collapses whitespace around the label, so a button whose text is
    // padded still matches; only the first match is clicked.
    HtmlElement button = page.getFirstByXPath("//button[normalize-space(.)='" + text + "']");
    return button.click();
  }

  /**
   * @return Whether the documents list (DOCSV:tDocs) or the trash (TRSV:tTrash) lists the item.
   */
  private static boolean listed(HtmlPage page, String table, String item)
  {
    // The text must equal the item after whitespace normalization, so a name that is only part of
    // a longer cell does not count. The colon keeps out ids that merely share the prefix: an
    // element DOCSV:tDocs:0:ot1 reading found.txt matches, one with id DOCSV:tDocs2 does not.
    return page.getFirstByXPath("//*[starts-with(@id,'" + table + ":')][normalize-space(.)='" + item + "']") != null;
  }

  /**
   * @return The page's text.
   */
  private static String text(HtmlPage page)
  {
    // Normalized text is used for all substring checks, so line breaks and runs of spaces in the
    // markup do not split phrases.
    return page.asNormalizedText();
  }

  /**
   * Puts the renditions of a new document into the clipboard of the user acted as.
   * @return The document's file name.
   */
  private static String asset(String prefix)
  {
    // For example, prefix zip gives a name such as zip followed by the nanosecond reading and
    // .txt.
    String name = prefix + System.nanoTime() + ".txt";
    Revision revision = document(library("Assets"), name, "text");
    // All renditions of the new revision are added, acting as whoever actAs last set.
    AssetBasketManager.getInstance().addToBasket(revision.getRenditions());
    return name;
  }

  /**
   * Ticks every rendition of the asset; the ticks go to the server with the next submit.
   */
  private static void tickRenditions(HtmlPage page, String name)
  {
    // The nearest div around the name groups that asset's renditions, and every check box in it is
    // ticked.
    List<HtmlCheckBoxInput> boxes = page.getByXPath("//span[text()='" + name + "']/ancestor::div[1]//input[@type='checkbox']");
    for (HtmlCheckBoxInput box : boxes)
    {
      box.setChecked(true);
    }
  }

  @Test
  public void browseFindsAFolderByNameAndOpensIt() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Find");
    String name = "Target" + System.nanoTime();
    // The target sits two levels below the library, under Outer, so the folder search must reach
    // beyond direct children.
    document(folder(folder(library, "Outer"), name), "found.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = openFolder(browser, "alice", library);
      ((HtmlTextInput)page.getElementById("DOCSV:itFolderSearch")).setValueAttribute(name);
      // The search field on the previous line was set without an event, so its value reaches the
      // server with this click.
      page = click(page, "DOCSV:clFolderSearch");
      // The name is unique to this run, so exactly one folder is expected.
      assertTrue(text(page).contains("1 folders found"));
      page = page.getAnchorByText(name).click();
      assertTrue(text(page).contains("Search in " + name));
      assertTrue(listed(page, DOCS, "found.txt"));
    }
  }

  @Test
  public void listChangesPageSizeSortsAndPages() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Pages");
    // Numbers 10 through 30 give 21 documents, all with two digits, so sorting names as text
    // matches their numeric order.
    for (int i = 10; i < 31; i++)
    {
      document(library, "page" + i + ".txt", "text");
    }
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = openFolder(browser, "alice", library);
      HtmlSelect size = (HtmlSelect)page.getElementById("DOCSV:socItemsPerPage");
      // Selecting the option triggers the page's own update, so the page is taken again after
      // settle.
      size.setSelectedAttribute(size.getOptionByText("10"), true);
      page = WebAppTestSupport.settle(browser);
      // 21 documents at 10 a page: the first page shows items 1 to 10.
      assertTrue(text(page).contains("1 to 10 of 21 items"));
      // After sorting by title descending, page one holds page30 down to page21 (ten names), so
      // page20 falls on page two.
      page = page.getAnchorByText("TITLE").click();
      page = click(page, "DOCSV:sf1:clDescending");
      assertTrue(listed(page, DOCS, "page30.txt"));
      assertFalse(listed(page, DOCS, "page20.txt"));

      // Page two then holds page20 down to page11, and page30 is gone.
      page = click(page, "DOCSV:clNext");
      assertTrue(text(page).contains("11 to 20 of 21 items"));
      assertTrue(listed(page, DOCS, "page20.txt"));
      assertFalse(listed(page, DOCS, "page30.txt"));
    }
  }

  @Test
  public void browseExpandsTheTreeAndOpensAFolder() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Tree");
    String name = "Twig" + System.nanoTime();
    // The document sits in the grandchild folder Branch/Twig, which the tree should hide until
    // Branch is expanded.
    document(folder(folder(library, "Branch"), name), "leaf.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The library opens with its own folders shown in the tree.
      HtmlPage page = openFolder(browser, "alice", library);
      assertTrue(page.getElementById("DOCSV:fTree").asNormalizedText().contains("Branch"));
      assertFalse(page.getElementById("DOCSV:fTree").asNormalizedText().contains(name));
      // Takes the first tree anchor whose onclick mentions show, treated as the expand control for
      // Branch.
      HtmlAnchor expand = page.getFirstByXPath("//*[@id='DOCSV:fTree']//a[contains(@onclick,'show')]");
      expand.click();
      // The expansion updates the tree in place, so the page and the tree element are read again
      // after settle.
      page = WebAppTestSupport.settle(browser);
      assertTrue(page.getElementById("DOCSV:fTree").asNormalizedText().contains(name));

      // Clicks the tree node whose normalized text is the twig's name, which opens that folder.
      page = ((HtmlAnchor)page.getFirstByXPath("//*[@id='DOCSV:fTree']//a[normalize-space(.)='" + name + "']")).click();
      assertTrue(text(page).contains("Search in " + name));
      assertTrue(listed(page, DOCS, "leaf.txt"));
    }
  }

  @Test
  public void tableShowsWhenADocumentWasCreatedRelativeToNow() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Created");
    document(library, "new.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // Switches to the tabular view, where the created time is shown relative to now.
      HtmlPage page = click(openFolder(browser, "alice", library), "DOCSV:sf1:clTabularView");
      // Either phrase is accepted because the page may load just after a minute has passed since
      // the document was made.
      assertTrue(text(page).contains("Less than a minute ago") || text(page).contains("1 minutes ago"));
    }
  }

  @Test
  public void favoriteADocumentFromTheList() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Liked");
    Revision revision = document(library, "liked" + System.nanoTime() + ".txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The click's result page is not kept; the favorite flag is read on the server next.
      clickInRow(openFolder(browser, "alice", library), revision.getDOriginalName(), "Add favorite");
      // Reads the document again by dID, so the assertion sees the favorite set by the browser.
      WebAppTestSupport.actAs("alice");
      assertTrue(DocumentManager.getInstance().findByDID(null, revision.getDID()).isFavorite());
      // The link now offers the opposite.
      clickInRow(WebAppTestSupport.settle(browser), revision.getDOriginalName(), "Remove favorite");
    }
    WebAppTestSupport.actAs("alice");
    // After the browser closes the flag must be cleared by the second click.
    assertFalse(DocumentManager.getInstance().findByDID(null, revision.getDID()).isFavorite());
  }

  @Test
  public void rowShowsItsDocumentInfoInline() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Info");
    Revision revision = document(library, "info" + System.nanoTime() + ".txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = openFolder(browser, "alice", library);
      // The content id is not shown until the row's info is expanded.
      assertFalse(text(page).contains(revision.getDDocName()));
      page = clickInRow(page, revision.getDOriginalName(), "Show info");
      assertTrue(text(page).contains(revision.getDDocName()));
      // The expanded row now offers Hide info; settle gives the current page before that link is
      // looked up.
      page = clickInRow(WebAppTestSupport.settle(browser), revision.getDOriginalName(), "Hide info");
      assertFalse(text(page).contains(revision.getDDocName()));
    }
  }

  @Test
  public void rowMenuOfTheTableChecksOutItsDocument() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Menu");
    Revision revision = document(library, "menu" + System.nanoTime() + ".txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The row's Menu link is looked for in the tabular view.
      HtmlPage page = click(openFolder(browser, "alice", library), "DOCSV:sf1:clTabularView");
      page = clickInRow(page, revision.getDOriginalName(), "Menu");
      // DOCSV:tpmCheckOut is the check out entry of the row menu opened by the previous click.
      click(page, "DOCSV:tpmCheckOut");
    }
    WebAppTestSupport.actAs("alice");
    // String.valueOf lets the check pass whether the dIsCheckedOut value comes back as text or as
    // a number; 1 is expected after check out.
    assertEquals("1", String.valueOf(DocumentManager.getInstance().findByDID(null, revision.getDID()).getValue("dIsCheckedOut")));
  }

  @Test
  public void searchFindsDocumentsByText() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    // The word is unique to this run, so among everything the search can reach only fruit.txt
    // holds it.
    String word = "kiwi" + System.nanoTime();
    Folder library = library("Search");
    document(library, "fruit.txt", "green " + word);
    document(library, "other.txt", "no match here");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The search starts from the main view, not from inside the library.
      HtmlPage page = open(browser, "alice", "");
      type(page, word);
      page = click(page, "cilSearch");
      assertTrue(listed(page, DOCS, "fruit.txt"));
      assertFalse(listed(page, DOCS, "other.txt"));
      assertTrue(text(page).contains("1 item"));
    }
  }

  @Test
  public void searchShowsInstantResultsAndOpensTheFolder() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Instant");
    document(library, "inside.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "");
      type(page, library.getFFolderName());
      page = click(page, "cilInstant");
      // Takes the first link inside the instant results panel, which must read exactly the
      // library's name.
      HtmlAnchor hit = page.getFirstByXPath("//div[@id='pInstantSearch']//a");
      assertEquals(library.getFFolderName(), hit.getTextContent());

      page = hit.click();
      assertTrue(text(page).contains("Search in " + library.getFFolderName()));
      assertTrue(listed(page, DOCS, "inside.txt"));
    }
  }

  @Test
  public void searchRefinesResultsWithFacets() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String word = "plum" + System.nanoTime();
    Folder library = library("Facet");
    // The trailing pair sets dDocType, so the two hits differ in the facet used below.
    document(library, "picture.txt", word, "dDocType", "Image");
    document(library, "letter.txt", word, "dDocType", "Document");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "");
      type(page, word);
      page = click(page, "cilSearch");
      assertTrue(listed(page, DOCS, "picture.txt"));
      assertTrue(listed(page, DOCS, "letter.txt"));

      // The Image facet link narrows the results to picture.txt.
      page = page.getAnchorByText("Image").click();
      assertTrue(listed(page, DOCS, "picture.txt"));
      assertFalse(listed(page, DOCS, "letter.txt"));

      // The link titled Remove Image drops that facet and brings back both hits.
      HtmlAnchor remove = page.getFirstByXPath("//a[@title='Remove Image']");
      page = remove.click();
      assertTrue(listed(page, DOCS, "picture.txt"));
      assertTrue(listed(page, DOCS, "letter.txt"));
    }
  }

  @Test
  public void searchWithoutTextListsEverythingWithoutComplaint() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Empty");
    document(library, "any.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = openFolder(browser, "alice", library);
      // Only spaces are typed, so the search has no real text.
      type(page, "   ");
      page = click(page, "cilSearch");
      assertTrue(listed(page, DOCS, "any.txt"));
      // Neither a Showing the documents message nor the word error may appear anywhere on the
      // page.
      assertFalse(text(page).contains("Showing the documents"));
      assertFalse(text(page).contains("error"));
    }
  }

  @Test
  public void trashRestoresAnItem() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String name = "restore" + System.nanoTime() + ".txt";
    Revision revision = document(library("Trash"), name, "text");
    // The document is placed in the trash through the model before the browser opens, so the trash
    // list shows it on first load.
    DocumentManager.getInstance().delete(true, true, revision);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The page query parameter opens the trash view directly.
      HtmlPage page = open(browser, "alice", "?page=trash-list");
      assertTrue(listed(page, TRASH, name));
      page = clickInRow(page, name, "Restore");
      assertFalse(listed(page, TRASH, name));
      // Restoring must also clear the trashed state on the server, not just remove the row.
      assertFalse(trashed(revision));
    }
  }

  @Test
  public void trashDeletesSelectedItemsForGood() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Trash");
    String folderName = "Gone" + System.nanoTime();
    Folder folder = folder(library, folderName);
    // A folder is trashed too, so one delete covers a folder and a document together.
    FolderManager.getInstance().delete(folder);
    String name = "delete" + System.nanoTime() + ".txt";
    Revision revision = document(library, name, "text");
    DocumentManager.getInstance().delete(true, true, revision);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "?page=trash-list");
      tick(page, folderName);
      tick(page, name);
      // Delete selected opens a confirmation popup; nothing is removed until Yes is pressed.
      page = click(page, "TRSV:clDeleteSelected");
      page = press(page, "Yes");
      assertFalse(listed(page, TRASH, name));
      assertFalse(listed(page, TRASH, folderName));
    }
    WebAppTestSupport.actAs("alice");
    // The owner link of the deleted revision selects whose trashed revisions are listed; none may
    // remain.
    List<Revision> left = DocumentManager.getInstance().getTrashedRevisionsList(revision.getOwnerLink());
    assertTrue(left.isEmpty());
  }

  @Test
  public void deletingOneTickedItemFromTheTrashNamesIt() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String name = "one" + System.nanoTime() + ".txt";
    DocumentManager.getInstance().delete(true, true, document(library("Trash"), name, "text"));
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "?page=trash-list");
      tick(page, name);
      page = click(page, "TRSV:clDeleteSelected");
      // With a single ticked item the confirmation names it; the page text is the failure message.
      assertTrue(text(page), text(page).contains("Document " + name));
    }
  }

  @Test
  public void trashRestoresRevisionsOfADocument() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String name = "revisions" + System.nanoTime() + ".txt";
    Revision revision = document(library("Trash"), name, "text");
    DocumentManager.getInstance().delete(true, true, revision);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "?page=trash-list");
      tick(page, name);
      // Opens the popup listing the revisions of the ticked document.
      page = click(page, "TRSV:clRevsInTrash");
      // Ticks the first revision check box in that popup.
      HtmlCheckBoxInput box = page.getFirstByXPath("//div[@id='TRSV:popupRevsInTrash']//input[@type='checkbox']");
      box.setChecked(true);
      // TRSV:rb99 confirms the popup, restoring the ticked revision.
      page = click(page, "TRSV:rb99");
      assertFalse(listed(page, TRASH, name));
    }
    assertFalse(trashed(revision));
  }

  @Test
  public void trashEmptiesEverything() throws Exception
  {
    // A second user, carol, is used so that emptying the trash leaves alice's trash, used by the
    // other tests, untouched.
    WebAppTestSupport.actAs("carol");
    String name = "empty" + System.nanoTime() + ".txt";
    Revision revision = document(library("Trash"), name, "text");
    DocumentManager.getInstance().delete(true, true, revision);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "carol", "?page=trash-list");
      assertTrue(listed(page, TRASH, name));
      page = press(page, "Empty trash");
      page = press(page, "Yes");
      // An emptied trash shows No items.
      assertTrue(text(page).contains("No items"));
    }
    WebAppTestSupport.actAs("carol");
    assertTrue(DocumentManager.getInstance().getTrashedRevisionsList(revision.getOwnerLink()).isEmpty());
  }

  @Test
  public void clipboardListsAssetsAndDownloadsSelectedRenditions() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String name = asset("zip");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "?page=rendition-clipboard");
      assertTrue(text(page).contains(name));
      HtmlCheckBoxInput box = page.getFirstByXPath("//span[text()='" + name + "']/ancestor::div[1]//input[@type='checkbox']");
      // click fires the box's handlers, unlike setChecked, and waitForBackgroundJavaScript gives
      // them up to 5000 ms before the download is pressed.
      box.click();
      browser.waitForBackgroundJavaScript(5000);
      // The response is a file, not HTML, so it is held as a plain Page.
      Page zip = page.getHtmlElementById("ASTSV:gbDownload").click();
      assertEquals(200, zip.getWebResponse().getStatusCode());
      assertEquals("application/zip", zip.getWebResponse().getContentType());
      try (ZipInputStream entries = new ZipInputStream(zip.getWebResponse().getContentAsStream()))
      {
        // The first zip entry sits under a directory and ends with the asset's file name.
        assertTrue(entries.getNextEntry().getName().endsWith("/" + name));
      }
    }
  }

  @Test
  public void clipboardRemovesSelectedRenditions() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String name = asset("remove");
    // The size is taken after the asset is added, so removing it should lower the count by exactly
    // one.
    long size = clipboardSize();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "?page=rendition-clipboard");
      tickRenditions(page, name);
      page = click(page, "ASTSV:clRemove");
      assertFalse(text(page).contains(name));
    }
    WebAppTestSupport.actAs("alice");
    assertEquals(size - 1, clipboardSize());
  }

  @Test
  public void clipboardEmailsLinksOfSelectedAssets() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    String name = asset("mail");
    // A unique address makes the message sent by this test identifiable.
    String address = "friend" + System.nanoTime() + "@example.com";
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "?page=rendition-clipboard");
      tickRenditions(page, name);
      page = press(page, "E-mail links");
      ((HtmlTextInput)page.getElementById("ASTSV:itEmailLinks")).setValueAttribute(address);
      page = click(page, "ASTSV:bSendLinks");
    }
    // The newest message is taken as the last one in the list.
    Map<String, String> message = sentMessages().get(sentMessages().size() - 1);
    assertEquals(address, message.get("to"));
    // The mailed body must carry a link to the web rendition.
    assertTrue(message.get("body").contains("Rendition=web"));
  }

  @Test
  public void clipboardEmpties() throws Exception
  {
    // Emptying the clipboard is done as carol so alice's clipboard, used by the other tests, stays
    // as it was.
    WebAppTestSupport.actAs("carol");
    String name = asset("empty");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "carol", "?page=rendition-clipboard");
      assertTrue(text(page).contains(name));
      page = press(page, "Empty clipboard");
      page = press(page, "Yes");
      assertFalse(text(page).contains(name));
    }
    WebAppTestSupport.actAs("carol");
    // After emptying, the clipboard query finds nothing for carol.
    assertEquals(0, clipboardSize());
  }
}
