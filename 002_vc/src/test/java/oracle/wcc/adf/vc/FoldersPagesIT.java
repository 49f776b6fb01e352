/*
 * Tests of the libraries, folders and favorites lists and of the folder and library popups (create,
 * rename, copy or move with the folder picker, delete, shortcuts, follow, favorites, properties
 * with their lists of values, propagation, the create-library wizard), used through their pages
 * as a user would; what the content server then holds is read through the model.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.ChildFolderQuery;
import oracle.wcc.adf.model.FavoriteManager;
import oracle.wcc.adf.model.FavoriteQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.FolderQuery;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.LibraryQuery;
import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;

import org.junit.Test;

/**
 * Each test makes its data through the model with a name ending in System.nanoTime(), so that runs
 * on the same server do not meet each other's items. It then drives the pages through a fresh
 * HtmlUnit browser inside try-with-resources, and most tests check what the server holds through
 * the model after that browser is closed.
 */
public class FoldersPagesIT
{
  /**
   * Creates, finds and deletes folders and libraries on the model side of the tests; every use of
   * it follows a WebAppTestSupport.actAs call in the same helper or test.
   */
  private final FolderManager m_Folders = FolderManager.getInstance();

  /**
   * Signs the user in and opens the main view with the URL's parameters, such as
   * "page=folder-list" or "path=/A".
   */
  private static HtmlPage open(WebClient browser, String user, String parameters) throws Exception
  {
    // With the resynchronizing controller, HtmlUnit runs the page's Ajax calls in step with each
    // click, so a partial update has finished before the next step reads the page.
    browser.setAjaxController(new NicelyResynchronizingAjaxController());
    // Sign-in comes before the first page load, so the request for the view is made in that user's
    // session.
    WebAppTestSupport.signIn(browser, user, "welcome1");
    // The parameters are appended exactly as given, so callers that pass a path URL-encode it
    // themselves, as the tests do with URLEncoder.
    return browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain?" + parameters);
  }

  /**
   * Signs the user in, opens the list ("library-list", "folder-list" or "favorite-list") and
   * searches it for the name, so that the item is on the first page however many the list holds.
   */
  private static HtmlPage list(WebClient browser, String user, String list, String name) throws Exception
  {
    HtmlPage page = open(browser, user, "page=" + list);
    // The search text goes into the list's search field, and the page returned after clicking
    // cilSearch is the filtered list that the row helpers then scan.
    type(page, "itSearchText", name);
    return click(page, "cilSearch");
  }

  /**
   * Clicks the element of the client id.
   */
  private static HtmlPage click(HtmlPage page, String id) throws Exception
  {
    // The page that a click returns may still be waiting on a partial request, so it is passed
    // through settled before anything reads it; the other click helpers all end the same way.
    return settled(page.getHtmlElementById(id).click());
  }

  /**
   * Waits for a partial page request that the page started, and returns the page then shown.
   */
  private static HtmlPage settled(Page page) throws InterruptedException
  {
    // The page returned is obtained from the web client behind the page's window, not from the
    // page argument, so it reflects any navigation the click caused.
    return WebAppTestSupport.settle(page.getEnclosingWindow().getWebClient());
  }

  /**
   * Clicks the link of the text.
   */
  private static HtmlPage clickText(HtmlPage page, String text) throws Exception
  {
    // normalize-space folds leading, trailing and repeated whitespace in the link text, so "New
    // folder" still matches a link rendered with line breaks around it. The text is spliced
    // between single quotes, so it must not contain one. When several links show the same text,
    // the first one in document order is taken.
    HtmlAnchor link = page.getFirstByXPath("//a[normalize-space(.)='" + text + "']");
    if (link == null)
    {
      // The failure message carries the flattened text of the whole page, which shows what was on
      // screen instead of the link.
      throw new AssertionError("No link " + text + ": " + text(page));
    }
    return settled(link.click());
  }

  /**
   * Clicks the link whose id ends with the suffix in the row of the table (a client id) whose link
   * nameId shows the name.
   */
  private static HtmlPage clickInRow(HtmlPage page, String table, String nameId, String name, String suffix)
    throws Exception
  {
    // Scans every anchor whose id lies under the table's prefix, that is, each id that starts with
    // the table id followed by ":".
    for (Object element : page.getByXPath("//a[starts-with(@id, '" + table + ":')]"))
    {
      HtmlAnchor link = (HtmlAnchor)element;
      // Both the id ending and the trimmed link text must match, so only a row's name link counts.
      // Of several rows showing the same name, the first in document order is used.
      if (link.getId().endsWith(":" + nameId) && name.equals(link.getTextContent().trim()))
      {
        // Cuts nameId off the end of the matching id, keeping the row's prefix, and appends the
        // suffix. With id "T:0:open", nameId "open" and suffix "sel", the click goes to "T:0:sel".
        // When the suffix equals nameId, the name link itself is clicked.
        return click(page, link.getId().substring(0, link.getId().length() - nameId.length()) + suffix);
      }
    }
    // Reached when no row shows the name, which includes an empty table or a table id that matches
    // no anchor.
    throw new AssertionError(name + " is not listed in " + table + ": " + text(page));
  }

  /**
   * Clicks the first item that the popup of the client id lists, such as the first match of a
   * list of values.
   */
  private static HtmlPage clickFirstIn(HtmlPage page, String popup) throws Exception
  {
    // Takes the first anchor anywhere inside the popup's div, in document order; the tests call
    // this right after a find, when the popup lists the matches.
    HtmlAnchor link = page.getFirstByXPath("//div[@id='" + popup + "']//a");
    if (link == null)
    {
      throw new AssertionError(popup + " lists nothing: " + text(page));
    }
    // As with the other click helpers, the page is settled, so the value the popup writes back is
    // present when the caller presses OK or Next.
    return settled(link.click());
  }

  /**
   * Types the text into the input of the client id.
   */
  private static void type(HtmlPage page, String id, String text)
  {
    ((HtmlInput)page.getHtmlElementById(id)).setValueAttribute(text);
  }

  /**
   * Flattens the whole document's text, turning each run of whitespace into one space. This lets
   * assertions find phrases that the markup splits across lines, and it is also the message of
   * most failed assertions.
   */
  private static String text(HtmlPage page)
  {
    return page.getDocumentElement().getTextContent().replaceAll("\\s+", " ");
  }

  /**
   * In the folder picker of the client id, moves up to the root folder and selects the folder of
   * the name.
   */
  private static HtmlPage pick(HtmlPage page, String picker, String name) throws Exception
  {
    // A single click of Up is taken to reach the root listing; every destination picked through
    // this helper in these tests is made directly under the root.
    page = clickText(page, "Up");
    // The picker's rows sit under picker + ":fpRows". A row is found by its "open" link and then
    // its "sel" link is clicked, following the prefix rule of clickInRow.
    return clickInRow(page, picker + ":fpRows", "open", name, "sel");
  }

  /**
   * Creates a folder through the model, as the user, under the parent (null: the root folder).
   */
  private Folder folder(String user, Folder parent, String name)
  {
    // Switches the acting user before the model call, as every model use in these tests does.
    WebAppTestSupport.actAs(user);
    Folder folder = new Folder();
    // A null parent maps to the root folder's GUID; any other parent gives its own fFolderGUID as
    // the new folder's parent.
    folder.setFParentGUID(parent == null ? FolderManager.getRootFolderGuid() : parent.getFFolderGUID());
    folder.setFFolderName(name);
    // The object that the manager returns is the one tests later use for its GUID and path.
    return m_Folders.create(folder);
  }

  /**
   * Creates an enterprise library through the model, as the user.
   */
  private Library library(String user, String name)
  {
    WebAppTestSupport.actAs(user);
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName(name);
    // The created item is cast back to Library, and the callers use its name, path and GUID.
    return (Library)m_Folders.create(library);
  }

  /**
   * @return The folders in the folder, read as the user.
   */
  private static List<Folder> children(String user, Folder parent)
  {
    WebAppTestSupport.actAs(user);
    ChildFolderQuery query = new ChildFolderQuery();
    // The query is keyed only on the parent's folder GUID, and getFolders is read without the
    // separate executeQuery step that the LibraryQuery and FolderQuery uses below make.
    query.setFFolderGUID(parent.getFFolderGUID());
    return query.getFolders();
  }

  /**
   * Keeps the folders' order, and serves both as readable assertion messages and for contains
   * checks.
   */
  private static List<String> names(List<Folder> folders)
  {
    List<String> names = new ArrayList<String>();
    for (Folder folder : folders)
    {
      names.add(folder.getFFolderName());
    }
    return names;
  }

  private Folder reread(String user, Folder folder)
  {
    WebAppTestSupport.actAs(user);
    // Looks the item up again by its GUID, so assertions see what the server holds after the
    // browser's changes rather than the object built before them.
    return m_Folders.findByGuid(null, folder.getFFolderGUID());
  }

  @Test
  public void createAFolderInTheShownLibrary() throws Exception
  {
    Library library = library("alice", "CreateIn" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "library-list", library.getFFolderName());
      // Passing libOpen as both nameId and suffix clicks the library's own name link, which opens
      // it.
      page = clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libOpen");
      page = clickText(page, "New folder");
      // it31 is the name field of the New folder popup, and crfOk is its OK button; the same pair
      // is used by the other New folder tests.
      type(page, "it31", "Plans");
      page = click(page, "crfOk");
      assertTrue(text(page), text(page).contains("Plans"));
    }
    // children is called again in each assertion, so each one re-reads the server. The message
    // lists the names if the count is not 1.
    assertEquals(names(children("alice", library)).toString(), 1, children("alice", library).size());
    assertEquals("Plans", children("alice", library).get(0).getFFolderName());
  }

  @Test
  public void aTakenNameInNewFolderKeepsThePopupOpenWithItsMessage() throws Exception
  {
    Library library = library("alice", "Taken" + System.nanoTime());
    // The library already holds Plans before the page is used, so creating Plans through the popup
    // meets a name taken in that parent.
    folder("alice", library, "Plans");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "path=" + URLEncoder.encode(library.getPath(), "UTF-8"));
      page = clickText(page, "New folder");
      type(page, "it31", "Plans");
      page = click(page, "crfOk");
      assertTrue(text(page), text(page).contains("An item with this name already exists."));
      // The name field still being on the page shows that the popup stayed open after the refusal.
      assertNotNull(page.getElementById("it31"));
      // Creating Budget next shows that the popup still works after the message. The library
      // should end with Plans from the model and Budget from the page.
      page = clickText(page, "New folder");
      type(page, "it31", "Budget");
      click(page, "crfOk");
    }
    List<String> names = names(children("alice", library));
    // Checking for exactly two names also shows that no second Plans was made, since that would
    // give three.
    assertTrue(names.toString(), names.size() == 2 && names.contains("Budget"));
  }

  @Test
  public void aNameWithASlashInNewFolderIsRefusedWithItsMessage() throws Exception
  {
    Library library = library("alice", "Slash" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "path=" + URLEncoder.encode(library.getPath(), "UTF-8"));
      page = clickText(page, "New folder");
      // A slash in a folder name is refused, and the final check shows that nothing was created.
      type(page, "it31", "a/b");
      page = click(page, "crfOk");
      assertTrue(text(page), text(page).contains("A folder or library name cannot contain \"/\"."));
      assertNotNull(page.getElementById("it31"));
    }
    assertTrue(children("alice", library).isEmpty());
  }

  @Test
  public void theFolderLinkPopupShowsAnAddressThatOpensTheFolderInANewWindow() throws Exception
  {
    Folder folder = folder("alice", null, "Linked" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "path=" + URLEncoder.encode(folder.getPath(), "UTF-8"));
      // curFldLink opens the link popup, and the trimmed text of otFldUrl is used as the folder's
      // address.
      String address = click(page, "curFldLink").getHtmlElementById("otFldUrl").getTextContent().trim();
      // The window is opened in the same WebClient, so it shares the signed-in session's cookies.
      page = (HtmlPage)browser.openWindow(new URL(address), "link").getEnclosedPage();
      // The new window is shown to hold the folder's view by its "Search in" label.
      assertTrue(text(page), text(page).contains("Search in " + folder.getFFolderName()));
    }
  }

  @Test
  public void createASharedCloudFolderThenUnshareAndShareItFromItsMenu() throws Exception
  {
    Library library = library("alice", "Cloudy" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "library-list", library.getFFolderName());
      page = clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libOpen");
      page = clickText(page, "New folder");
      type(page, "it31", "Cloud");
      HtmlSelect type = (HtmlSelect)page.getHtmlElementById("crfType");
      // The folder type and the share box are set before OK, so the folder is created both as a
      // cloud folder and as shared.
      type.setSelectedAttribute(type.getOptionByText("Cloud folder"), true);
      ((HtmlCheckBoxInput)page.getHtmlElementById("crfShare")).setChecked(true);
      click(page, "crfOk");
      // cloudShared reads the value through the model while the browser stays open, so each menu
      // action is checked before the next one.
      assertEquals("1", cloudShared(library, "Cloud"));

      // Navigates the same browser, and so the same session, straight to the new folder by its
      // path: the library's path plus "/Cloud".
      page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain?path="
        + URLEncoder.encode(library.getPath() + "/Cloud", "UTF-8"));
      // The Folder actions menu must be opened before its Unshare entry can be clicked; the page
      // from the first click is passed to the second.
      page = clickText(clickText(page, "Folder actions"), "Unshare");
      assertEquals("0", cloudShared(library, "Cloud"));
      clickText(clickText(page, "Folder actions"), "Share");
    }
    // Checked after the browser is closed, so the final Share is seen as the server stored it.
    assertEquals("1", cloudShared(library, "Cloud"));
  }

  @Test
  public void shareAndUnshareACloudFolderOfTheFoldersList() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder folder = new Folder();
    folder.setFParentGUID(FolderManager.getRootFolderGuid());
    folder.setFFolderName("Cloud" + System.nanoTime());
    // Built here rather than through the folder helper, because that helper has no way to set the
    // cloud flag. The returned object is ignored, and the folder is later found by its name.
    folder.setCloudFolder(true);
    m_Folders.create(folder);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", folder.getFFolderName());
      // The fldMenuLnk suffix opens the row's own action menu, which holds Share, Unshare, Rename
      // and the other folder actions.
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", folder.getFFolderName(), "fldMenuLnk");
      page = clickText(page, "Share");
      assertEquals("1", cloudShared(null, folder.getFFolderName()));

      // The row menu is opened again from the page returned after Share, so the row shows the
      // folder's current state.
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", folder.getFFolderName(), "fldMenuLnk");
      clickText(page, "Unshare");
    }
    assertEquals("0", cloudShared(null, folder.getFFolderName()));
  }

  /**
   * @return fCloudShared of the cloud folder of the name in the parent (null: the root folder), as
   *   the content server holds it.
   */
  private String cloudShared(Folder parent, String name)
  {
    WebAppTestSupport.actAs("alice");
    // The path is the parent's path, or "" for the root, then "/" and the name. A parent at "/L"
    // and the name "Cloud" give "/L/Cloud", and a null parent gives "/Cloud".
    Folder folder = m_Folders.findByPath(null, (parent == null ? "" : parent.getPath()) + "/" + name);
    // Makes sure the item found is a cloud folder before its fCloudShared value is read.
    assertTrue(folder.isCloudFolder());
    return folder.getValue("fCloudShared");
  }

  @Test
  public void renameAFolderOfTheFoldersList() throws Exception
  {
    Folder folder = folder("alice", null, "Old" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", folder.getFFolderName());
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", folder.getFFolderName(), "fldMenuLnk");
      page = clickText(page, "Rename");
      // The new name is the old one plus "-new", and it is typed into the rename popup's field
      // before rnfOk.
      type(page, "rnfName", folder.getFFolderName() + "-new");
      click(page, "rnfOk");
    }
    // Rereading by GUID shows that the rename kept the folder's identity and changed only its
    // name.
    assertEquals(folder.getFFolderName() + "-new", reread("alice", folder).getFFolderName());
  }

  @Test
  public void moveAFolderIntoAnotherThroughTheFolderPicker() throws Exception
  {
    // Searching for the shared prefix lists both the folder and name-to. clickInRow matches the
    // exact text, so the source row is the one whose menu opens.
    String name = "Move" + System.nanoTime();
    Folder destination = folder("alice", null, name + "-to");
    Folder folder = folder("alice", null, name);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", name);
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", name, "fldMenuLnk");
      page = clickText(page, "Move");
      page = pick(page, "FCP:mvfp", destination.getFFolderName());
      click(page, "FCP:fcpMove");
    }
    // Moving is confirmed by the folder's parent GUID on the server now being the destination's
    // GUID.
    assertEquals(destination.getFFolderGUID(), reread("alice", folder).getFParentGUID());
  }

  @Test
  public void aMoveWithoutADestinationIsRefusedInThePopup() throws Exception
  {
    Folder folder = folder("alice", null, "Stay" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", folder.getFFolderName());
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", folder.getFFolderName(), "fldMenuLnk");
      page = clickText(page, "Move");
      // Move is pressed without any folder picked in FCP:mvfp.
      page = click(page, "FCP:fcpMove");
      assertTrue(text(page), text(page).contains("Choose where to move the folder."));
      // The Move button still being there shows that the popup stayed open with its message.
      assertNotNull(page.getElementById("FCP:fcpMove"));
    }
    // The folder's parent is still the root, so nothing was moved.
    assertEquals(FolderManager.getRootFolderGuid(), reread("alice", folder).getFParentGUID());
  }

  @Test
  public void copyAFolderTwiceResolvingTheNameConflict() throws Exception
  {
    String name = "Copy" + System.nanoTime();
    Folder destination = folder("alice", null, name + "-to");
    // The destination already holds a folder of the same name, so copying the root folder of that
    // name into it causes a conflict.
    folder("alice", destination, name);
    folder("alice", null, name);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", name);
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", name, "fldMenuLnk");
      page = clickText(page, "Copy");
      page = pick(page, "FCP:cpfp", destination.getFFolderName());
      // Next moves the popup to its conflict step, where FCP:fcpConflict asks how to treat the
      // taken name.
      page = click(page, "FCP:fcpNext");
      HtmlSelect conflict = (HtmlSelect)page.getHtmlElementById("FCP:fcpConflict");
      conflict.setSelectedAttribute(conflict.getOptionByText("Copy under another name"), true);
      click(page, "FCP:fcpCopy");
    }
    List<String> copied = names(children("alice", destination));
    // The destination should then hold the first folder under the name and the copy under the name
    // followed by " (1)".
    assertTrue(copied.toString(), copied.contains(name) && copied.contains(name + " (1)"));
  }

  @Test
  public void deleteAFolderToTheTrash() throws Exception
  {
    Folder folder = folder("alice", null, "Gone" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", folder.getFFolderName());
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", folder.getFFolderName(), "fldMenuLnk");
      page = clickText(page, "Delete");
      // Delete asks for confirmation, and the folder is removed only after Yes.
      clickText(page, "Yes");
    }
    WebAppTestSupport.actAs("alice");
    // The deleted folder can still be found by its GUID, now with the user's trash folder as its
    // parent.
    assertEquals(m_Folders.getUserTrashFolderGuid(null), reread("alice", folder).getFParentGUID());
  }

  @Test
  public void browseTheFoldersListAndShowAFoldersPath() throws Exception
  {
    Folder parent = folder("alice", null, "Outer" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", parent.getFFolderName());
      // fldPathLnk shows the folder's path in fldPathText on the same page without leaving the
      // list.
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", parent.getFFolderName(), "fldPathLnk");
      assertTrue(text(page), page.getHtmlElementById("FLDSV:fldPathText").getTextContent().contains(parent.getFFolderName()));
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", parent.getFFolderName(), "fldOpen");
      // The "New folder" action appearing shows that the name link opened the folder's view.
      assertTrue(text(page), text(page).contains("New folder"));
    }
  }

  @Test
  public void createAShortcutOfAFolderFoundBySearchInThePicker() throws Exception
  {
    String name = "Target" + System.nanoTime();
    Folder destination = folder("alice", null, name + "-dest");
    Folder folder = folder("alice", null, name);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", name);
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", name, "fldMenuLnk");
      page = clickText(page, "Create shortcut");
      // Going Up first gives the picker the root listing; the search below then narrows it.
      page = clickText(page, "Up");
      // The search text name + "-d" is a prefix of the destination's name (name + "-dest") but not
      // of the source's name, so only the destination matches.
      type(page, "FSC:scfp:it1", name + "-d");
      page = click(page, "FSC:scfp:fpFind");
      // The destination's name in the picker's results is clicked, and then its row in fpRows is
      // selected with sel.
      page = clickText(page, destination.getFFolderName());
      page = clickInRow(page, "FSC:scfp:fpRows", "open", destination.getFFolderName(), "sel");
      type(page, "FSC:fscName", "Link to " + name);
      click(page, "FSC:fscOk");
    }
    // The destination held nothing before, so the one child is the new shortcut. Its fTargetGUID
    // is compared with the source folder's GUID.
    List<Folder> shortcuts = children("alice", destination);
    assertEquals(1, shortcuts.size());
    assertEquals("Link to " + name, shortcuts.get(0).getFFolderName());
    assertEquals(folder.getFFolderGUID(), shortcuts.get(0).getFTargetGUID());
  }

  @Test
  public void createAShortcutOfALibrary() throws Exception
  {
    Library library = library("alice", "Lib" + System.nanoTime());
    // The destination's name is the library's name plus "-dest"; it is made at the root, where
    // pick looks for it.
    Folder destination = folder("alice", null, library.getFFolderName() + "-dest");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "library-list", library.getFFolderName());
      page = clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libMenuLnk");
      page = clickText(page, "Create shortcut");
      page = pick(page, "LSC:scfp", destination.getFFolderName());
      click(page, "LSC:lscOk");
    }
    List<Folder> shortcuts = children("alice", destination);
    assertEquals(1, shortcuts.size());
    // The shortcut's target GUID is the library's own GUID.
    assertEquals(library.getFFolderGUID(), shortcuts.get(0).getFTargetGUID());
  }

  @Test
  public void followAndUnfollowALibrary() throws Exception
  {
    Library library = library("carol", "Followed" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "carol", "library-list", library.getFFolderName());
      page = clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libMenuLnk");
      page = clickText(page, "Follow");
      // Checked while the browser stays open, so following is confirmed before Unfollow is tried.
      assertTrue(followedLibraries("carol").contains(library.getFFolderName()));

      // The row menu is opened again from the page returned after Follow.
      page = clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libMenuLnk");
      clickText(page, "Unfollow");
    }
    assertFalse(followedLibraries("carol").contains(library.getFFolderName()));
  }

  private static List<String> followedLibraries(String user)
  {
    WebAppTestSupport.actAs(user);
    LibraryQuery query = new LibraryQuery();
    query.setFollowedFilter(true);
    // Only up to 1000 followed libraries are read, which is enough here as long as the user
    // follows no more than that.
    query.setMaxItemCount(1000);
    // executeQuery must run before getLibraries returns the results.
    query.executeQuery();
    List<String> names = new ArrayList<String>();
    for (Library library : query.getLibraries())
    {
      names.add(library.getFFolderName());
    }
    return names;
  }

  @Test
  public void followAFolderFromItsMenu() throws Exception
  {
    Folder folder = folder("carol", null, "Watched" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "carol", "path=" + URLEncoder.encode(folder.getPath(), "UTF-8"));
      clickText(clickText(page, "Folder actions"), "Follow");
    }
    WebAppTestSupport.actAs("carol");
    FolderQuery query = new FolderQuery();
    query.setFollowedFilter(true);
    // The name carries a timestamp, so the substring filter should match exactly the one folder
    // just followed.
    query.setNameSubstringFilter(folder.getFFolderName());
    query.executeQuery();
    assertEquals(1, query.getFolders().size());
  }

  @Test
  public void switchTheViewOfTheLibrariesFoldersAndFavoritesLists() throws Exception
  {
    // Each entry holds a list page and its id prefix, separated by a space. "folder-list
    // FLDSV:fld" gives the buttons FLDSV:fldTabularView and FLDSV:fldListView.
    for (String list : new String[] { "library-list LIBSV:lib", "folder-list FLDSV:fld", "favorite-list FAVSV:fav" })
    {
      String[] pageAndPrefix = list.split(" ");
      try (WebClient browser = WebAppTestSupport.newBrowser())
      {
        click(open(browser, "bob", "page=" + pageAndPrefix[0]), pageAndPrefix[1] + "TabularView");
      }
      // A second browser starts a new session, so finding TABULAR_VIEW there shows that the choice
      // was stored for the user beyond the first session.
      try (WebClient browser = WebAppTestSupport.newBrowser())
      {
        HtmlPage page = open(browser, "bob", "page=" + pageAndPrefix[0]);
        assertTrue(list + ": " + text(page), text(page).contains("View: TABULAR_VIEW"));
        // The same user is switched back to the list view before the next list is tried.
        click(page, pageAndPrefix[1] + "ListView");
      }
    }
  }

  @Test
  public void markALibraryAsFavorite() throws Exception
  {
    Library library = library("carol", "Liked" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "carol", "library-list", library.getFFolderName());
      // The libFav link in the library's row marks it as a favorite, with no further confirmation
      // in this test.
      clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libFav");
    }
    assertTrue(reread("carol", library).isFavorite());
  }

  @Test
  public void openAFavoriteFolder() throws Exception
  {
    Folder folder = folder("carol", null, "Fav" + System.nanoTime());
    // Runs as the user the folder helper has just set, so the favorite belongs to that user.
    FavoriteManager.getInstance().favorite(folder, null);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "carol", "favorite-list", folder.getFFolderName());
      page = clickInRow(page, "FAVSV:favTable", "favOpen", folder.getFFolderName(), "favOpen");
      assertTrue(text(page), text(page).contains("New folder"));
      assertTrue(text(page), text(page).contains(folder.getFFolderName()));
    }
  }

  @Test
  public void theFavoritesListOffersToAddBackARemovedItem() throws Exception
  {
    Folder folder = folder("carol", null, "Toggled" + System.nanoTime());
    FavoriteManager.getInstance().favorite(folder, null);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "carol", "favorite-list", folder.getFFolderName());
      // favToggle in the row removes the favorite, and the row then offers to add it back.
      page = clickInRow(page, "FAVSV:favTable", "favOpen", folder.getFFolderName(), "favToggle");
      assertFalse(reread("carol", folder).isFavorite());
      assertTrue(text(page), text(page).contains("Add favorite"));
    }
  }

  @Test
  public void renameAFavorite() throws Exception
  {
    Folder folder = folder("carol", null, "Named" + System.nanoTime());
    FavoriteManager.getInstance().favorite(folder, null);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "carol", "favorite-list", folder.getFFolderName());
      page = clickInRow(page, "FAVSV:favTable", "favOpen", folder.getFFolderName(), "favFldRenameLnk");
      // The new name is typed into the favorite's rename field before favFldOk.
      type(page, "FAVSV:favFldName", folder.getFFolderName() + "-fav");
      click(page, "FAVSV:favFldOk");
    }
    WebAppTestSupport.actAs("carol");
    FavoriteQuery query = new FavoriteQuery();
    query.setMaxItemCount(1000);
    query.executeQuery();
    List<String> favorites = new ArrayList<String>();
    for (AbstractItem item : query.getFavorites())
    {
      // Items that are not folders add null, so only folder favorites can match the expected name.
      favorites.add(item instanceof Folder ? ((Folder)item).getFFolderName() : null);
    }
    assertTrue(favorites.toString(), favorites.contains(folder.getFFolderName() + "-fav"));
  }

  @Test
  public void createALibraryWithTheWizardAndItsAccountFromTheList() throws Exception
  {
    String name = "Wizard" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "sysadmin", "page=library-list");
      page = clickText(page, "New library");
      type(page, "ELW:it7", name);
      // Typing part of the account name and pressing find fills the account list of values with
      // its matches, and the "Sales" link is then chosen from them.
      type(page, "ELW:account:itext_lovssli", "Sal");
      page = click(page, "ELW:account:find_lovssli");
      page = clickText(page, "Sales");
      page = click(page, "ELW:elwNext");
      page = click(page, "ELW:elwFinish");
      assertTrue(text(page), text(page).contains(name));
    }
    WebAppTestSupport.actAs("sysadmin");
    // New libraries from the wizard are found under the enterprise libraries folder at the root,
    // by the path "/", that folder's name, "/", and the library's name.
    Folder library = m_Folders.findByPath(null, "/" + FolderManager.getEnterpriseLibrariesFFolderName(null) + "/" + name);
    assertTrue(library.isLibrary());
    assertEquals("Sales", library.getFDocAccount());
  }

  @Test
  public void aScreenReaderUserPicksTheAccountInTheListsOwnPopup() throws Exception
  {
    WebAppTestSupport.actAs("sysadmin");
    UserProperties properties = WccContext.getWccSession().getUserProperties();
    // The screen-reader preference is set and flushed before signing in, so the pages render the
    // list of values with its screen-reader popup.
    properties.setBooleanProperty(AccessibilityPreferences.USER_PROPERTY_SCREENREADER, true);
    properties.flush(true);
    String name = "Reader" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = clickText(open(browser, "sysadmin", "page=library-list"), "New library");
      type(page, "ELW:it7", name);
      type(page, "ELW:account:itext_lovssli", "Sal");
      page = click(page, "ELW:account:find_lovssli");
      // The screen-reader popup's element must be on the page after find.
      assertNotNull(page.getElementById("ELW:account:sslilov_screenReader"));
      page = click(clickText(page, "Sales"), "ELW:elwNext");
      click(page, "ELW:elwFinish");
    }
    finally
    {
      // Reset in finally, so the user's pages return to the default rendering even when an
      // assertion above fails.
      properties.setBooleanProperty(AccessibilityPreferences.USER_PROPERTY_SCREENREADER, false);
      properties.flush(true);
    }
    WebAppTestSupport.actAs("sysadmin");
    // The account still ends as "Sales", the same as in the default rendering.
    assertEquals("Sales", m_Folders.findByPath(null, "/" + FolderManager.getEnterpriseLibrariesFFolderName(null) + "/" + name).getFDocAccount());
  }

  @Test
  public void openALibraryOfTheLibrariesList() throws Exception
  {
    Library library = library("alice", "Open" + System.nanoTime());
    // The library's folder made through the model must show once the library is opened.
    folder("alice", library, "Inside");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "library-list", library.getFFolderName());
      page = clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libOpen");
      assertTrue(text(page), text(page).contains("Inside"));
    }
  }

  /**
   * Opens the library's Properties as sysadmin and picks carol as its owner, unsaved.
   */
  private static HtmlPage pickCarolAsOwnerInProperties(WebClient browser, Library library) throws Exception
  {
    HtmlPage page = list(browser, "sysadmin", "library-list", library.getFFolderName());
    page = clickInRow(page, "LIBSV:libTable", "libOpen", library.getFFolderName(), "libMenuLnk");
    page = clickText(page, "Properties");
    // The owner list of values is searched the same way as the wizard's account field.
    type(page, "LISV:owner:itext_lovssli", "carol");
    page = click(page, "LISV:owner:find_lovssli");
    // The first suggestion is taken and the page is returned unsaved, so each caller chooses when
    // to press lipOk.
    return clickFirstIn(page, "LISV:owner:pop-auto-lovssli");
  }

  @Test
  public void changeTheOwnerOfALibraryInItsProperties() throws Exception
  {
    Library library = library("alice", "Owned" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      click(pickCarolAsOwnerInProperties(browser, library), "LISV:lipOk");
    }
    // Rereading the library shows the chosen user as its fOwner on the server.
    assertEquals("carol", reread("alice", library).getFOwner());
  }

  @Test
  public void savingThePropertiesOfALibraryDeletedMeanwhileKeepsThePopupWithTheReason() throws Exception
  {
    Library library = library("alice", "Removed" + System.nanoTime());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = pickCarolAsOwnerInProperties(browser, library);
      WebAppTestSupport.actAs("alice");
      // The library is deleted through the model while the Properties popup is still open on it,
      // so OK then updates an item that no longer exists.
      m_Folders.delete(library);
      page = click(page, "LISV:lipOk");
      // The popup stays, with the server's reason for refusing the update.
      assertTrue(text(page), text(page).contains("You do not have access to this item."));
    }
  }

  @Test
  public void grantAUserWriteAccessInTheAccessListOfANewLibrary() throws Exception
  {
    String name = "Shared" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "sysadmin", "page=library-list");
      page = clickText(page, "New library");
      type(page, "ELW:it7", name);
      // Next leads from the name step of the wizard to its access step, which holds the users list
      // of values.
      page = click(page, "ELW:elwNext");
      type(page, "ELW:users:it_lovmsli", "bob");
      page = click(page, "ELW:users:find_lovmsli");
      // The first suggestion adds the user as row 0 of the access list, whose perm select is then
      // set to Write.
      page = clickFirstIn(page, "ELW:users:autoSuggestPopup_lovmsli");
      HtmlSelect permission = (HtmlSelect)page.getHtmlElementById("ELW:users:acl_lovmsli:0:perm");
      permission.setSelectedAttribute(permission.getOptionByText("Write"), true);
      click(page, "ELW:elwFinish");
    }
    WebAppTestSupport.actAs("sysadmin");
    Folder library = m_Folders.findByPath(null, "/" + FolderManager.getEnterpriseLibrariesFFolderName(null) + "/" + name);
    // The stored collaboration user list is compared as a string.
    assertEquals("&bob(RW)", library.getFClbraUserList());
  }

  @Test
  public void theUsersFieldOfTheLibraryWizardStartsEmptyAndFindsWhatIsTyped() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "sysadmin", "page=library-list");
      page = clickText(page, "New library");
      type(page, "ELW:it7", "Users" + System.nanoTime());
      page = click(page, "ELW:elwNext");
      HtmlInput users = (HtmlInput)page.getHtmlElementById("ELW:users:it_lovmsli");
      // The users field starts with no value on the access step.
      assertEquals("", users.getValueAttribute());
      // HtmlInput.type sends key strokes, unlike the type helper, which only sets the value
      // attribute, so the field's key handlers run.
      users.type("ali");
      page = click(page, "ELW:users:find_lovmsli");
      // The popup's normalized text must be exactly one user's display name, which shows that the
      // search found a single match.
      assertEquals("Alice Archer", page.getHtmlElementById("ELW:users:autoSuggestPopup_lovmsli").asNormalizedText());
    }
  }

  @Test
  public void propagateTheSecurityGroupToTheSubfolders() throws Exception
  {
    Folder folder = folder("alice", null, "Source" + System.nanoTime());
    Folder inside = folder("alice", folder, "Inside");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = list(browser, "alice", "folder-list", folder.getFFolderName());
      page = clickInRow(page, "FLDSV:fldTable", "fldOpen", folder.getFFolderName(), "fldMenuLnk");
      page = clickText(page, "Propagate metadata");
      ((HtmlCheckBoxInput)page.getHtmlElementById("PMSV:wcc_0_sbc")).setChecked(true);
      HtmlSelect group = (HtmlSelect)page.getHtmlElementById("PMSV:wcc_0");
      // chosen without the list's own partial submit, which the Propagate button's submit would overtake
      group.removeAttribute("onchange");
      // The chosen value is set directly on the select.
      group.setSelectedAttribute(group.getOptionByText("Secure"), true);
      page = click(page, "PMSV:pmOk");
      assertTrue(text(page), text(page).contains("propagated"));
    }
    // The subfolder's dSecurityGroup shows that the value reached the folder below, not only the
    // source.
    assertEquals("Secure", reread("alice", inside).getValue("dSecurityGroup"));
  }

  @Test
  public void aMoveIntoItsOwnSubfolderIsRefusedWithItsMessageAndTheFolderStaysShown() throws Exception
  {
    Folder folder = folder("alice", null, "Alpha" + System.nanoTime());
    folder("alice", folder, "Inner");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice", "path=" + URLEncoder.encode(folder.getPath(), "UTF-8"));
      // curFldMenuLnk opens the menu of the folder currently shown, not a row of a list.
      page = click(page, "curFldMenuLnk");
      page = clickText(page, "Move");
      page = clickText(page, "Up");
      // With "open" as the suffix, the folder itself is opened in the picker, so its subfolder
      // Inner is listed for selection.
      page = clickInRow(page, "DCP:mvfp:fpRows", "open", folder.getFFolderName(), "open");
      page = clickInRow(page, "DCP:mvfp:fpRows", "open", "Inner", "sel");
      page = click(page, "DCP:dcpMove");
      // The refusal message names both the folder and the chosen destination.
      assertTrue(text(page), text(page).contains("Could not move folder " + folder.getFFolderName() + " to Inner."));
      // The "Search in" label shows that the folder's view is still on screen after the refused
      // move.
      assertTrue(text(page), text(page).contains("Search in " + folder.getFFolderName()));
    }
    // The parent is still the root, so the refused move changed nothing on the server.
    assertEquals(FolderManager.getRootFolderGuid(), reread("alice", folder).getFParentGUID());
  }
}
