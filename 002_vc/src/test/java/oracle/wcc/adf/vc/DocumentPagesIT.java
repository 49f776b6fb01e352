/*
 * Tests of the document operations, their popups, upload and check-in, workflow, the document
 * view, advanced and saved searches and the packaged search of the main view, used through their
 * pages as a user would; each checks what the content server then holds or what comes back.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.gargoylesoftware.htmlunit.HttpMethod;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.attachment.Attachment;
import com.gargoylesoftware.htmlunit.attachment.CollectingAttachmentHandler;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInlineFrame;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlLabel;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTextArea;
import com.gargoylesoftware.htmlunit.util.NameValuePair;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

import contentserver.ContentServer;
import contentserver.WorkflowServices;

import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.AssetQuery;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.DocumentQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Link;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;

import org.junit.Test;

import static oracle.wcc.adf.vc.WebAppTestSupport.document;
import static oracle.wcc.adf.vc.WebAppTestSupport.folder;
import static oracle.wcc.adf.vc.WebAppTestSupport.library;

/**
 * Every test sets the model's user with actAs(), builds its library through the static helpers of
 * WebAppTestSupport, and drives a new browser, closed by try-with-resources. Afterwards it reads
 * the content server's state through DocumentManager or a query. The page helpers return the page
 * that results from their action, because clicks and posts replace the page.
 */
public class DocumentPagesIT
{
  /**
   * @return The revision of the dID as the content server now holds it.
   */
  private static Revision reread(BigInteger dID)
  {
    // Always fetches from the server; the Revision objects the tests hold are not updated by the
    // operations done in the browser.
    return DocumentManager.getInstance().findByDID(null, dID);
  }

  /**
   * @return The latest revision of the document as the content server now holds it.
   */
  private static Revision latest(Revision revision)
  {
    // Looks up by dDocName, so it follows the document to whatever revision the server now
    // reports. Checkout state, new names and new folders are checked on this.
    return DocumentManager.getInstance().findByDDocName(null, revision.getDDocName(), false);
  }

  /**
   * Signs the user in, opens the folder and ticks the document in the list.
   */
  private static HtmlPage select(WebClient browser, String user, Folder folder, Revision revision) throws Exception
  {
    // The folder is opened with the given user signed in, and the document's row is ticked by its
    // original file name.
    return tick(WebAppTestSupport.openFolder(browser, user, folder), revision.getDOriginalName());
  }

  /**
   * Clicks the element of the client id.
   */
  private static HtmlPage click(HtmlPage page, String id) throws Exception
  {
    // The element must exist: getHtmlElementById throws if the id is not on the page.
    return page.getHtmlElementById(id).click();
  }

  /**
   * Ticks the check box in the table row that names the item; the list then knows the selection.
   */
  private static HtmlPage tick(HtmlPage page, String item) throws Exception
  {
    // Finds any element whose text is exactly the item's name, goes up to its nearest table row,
    // and takes the first check box in that row. A name containing a single quote would break the
    // XPath, and a missing row leaves box null.
    HtmlCheckBoxInput box = page.getFirstByXPath("//*[text()='" + item + "']/ancestor::tr[1]//input[@type='checkbox']");
    box.setChecked(true);
    // Posts the tick at once so the server knows the selection before an operation link that acts
    // on it is clicked.
    return post(page);
  }

  /**
   * Clicks the link or button of the text, such as a popup's Yes.
   */
  private static HtmlPage press(HtmlPage page, String text) throws Exception
  {
    // Matches links and buttons by their whitespace-normalized text and clicks the first one; a
    // missing text leaves button null.
    HtmlElement button = page.getFirstByXPath("//*[(self::a or self::button) and normalize-space(.)='" + text + "']");
    return button.click();
  }

  /**
   * Sets the text of the input of the client id.
   */
  private static void type(HtmlPage page, String id, String text)
  {
    // Text areas and inputs are set differently. Any other element type would fail the cast to
    // HtmlInput.
    if (page.getElementById(id) instanceof HtmlTextArea)
      ((HtmlTextArea)page.getElementById(id)).setText(text);
    else
      ((HtmlInput)page.getElementById(id)).setValueAttribute(text);
  }

  /**
   * Posts the page's form as the browser would (its fields as sent with the page, its ticked check
   * boxes), with the extra parameters (name, value, ...) in place of fields of the same name, such
   * as the source of an action or a client event that a script of the page would send.
   */
  private static <P extends Page> P post(HtmlPage page, String... parameters) throws Exception
  {
    return post(page, null, null, parameters);
  }

  /**
   * Posts the page's form as post(page, parameters) does; with a file name, as a file upload with
   * the file (name and content) in the file input uploadFileInput.
   */
  private static <P extends Page> P post(HtmlPage page, String fileName, byte[] content, String... parameters) throws Exception
  {
    // A LinkedHashMap keeps the fields in page order, and a later put for the same name replaces
    // the earlier value. That is how the extra parameters replace fields.
    Map<String, String> values = new LinkedHashMap<String, String>();
    String html = page.getWebResponse().getContentAsString();
    // Reads inputs from the HTML as the server sent it, not from the live DOM. Values set later by
    // script or by setValueAttribute are not sent unless they are passed as extra parameters,
    // which is why tests pass field() results.
    Matcher input = Pattern.compile("<input ([^>]*)>").matcher(html);
    while (input.find())
    {
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
      Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
      // Check boxes, radio buttons and file inputs are left out here; check boxes are added from
      // the live DOM below. An input with no value attribute is sent as "".
      if (name.find() && !input.group(1).matches(".*type=\"(checkbox|radio|file)\".*"))
        values.put(name.group(1), value.find() ? StringEscapeUtils.unescapeHtml(value.group(1)) : "");
    }
    // DOTALL lets a select span several lines. The select's name must come before its closing >,
    // and the lazy (.*?) stops at the first </select>.
    Matcher select = Pattern.compile("<select [^>]*name=\"([^\"]*)\"[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(html);
    while (select.find())
    {
      // Only an option written as value="..." directly followed by selected counts. A list with
      // none is posted as "".
      Matcher option = Pattern.compile("<option value=\"([^\"]*)\" selected").matcher(select.group(2));
      values.put(select.group(1), option.find() ? option.group(1) : "");
    }
    // Check boxes come from the live DOM of the first form, so boxes ticked with setChecked are
    // sent and unticked ones are left out, as a browser does.
    for (HtmlInput box : page.getForms().get(0).getElementsByAttribute("input", "type", "checkbox").toArray(new HtmlInput[0]))
    {
      if (box.isChecked())
        values.put(box.getNameAttribute(), box.getValueAttribute());
    }
    // Extra parameters come in name/value pairs and are applied last, so they win. An odd count
    // throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < parameters.length; i += 2)
    {
      values.put(parameters[i], parameters[i + 1]);
    }
    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    for (Map.Entry<String, String> value : values.entrySet())
    {
      pairs.add(new NameValuePair(value.getKey(), value.getValue()));
    }
    // The form's action attribute, resolved against the page's address, is the target, so the post
    // reaches the same view that rendered the page.
    WebRequest request = new WebRequest(page.getFullyQualifiedUrl(page.getForms().get(0).getActionAttribute()), HttpMethod.POST);
    if (fileName == null)
    {
      // Without a file, the pairs are sent as an ordinary form post.
      request.setRequestParameters(pairs);
    }
    else
    {
      // A nanoTime-based boundary is unlikely to appear in the field values or the file content
      // that it separates.
      String boundary = "----upload" + System.nanoTime();
      StringBuilder body = new StringBuilder();
      for (NameValuePair pair : pairs)
      {
        // Each value is encoded as UTF-8 bytes and read back as ISO-8859-1 characters, one
        // character per byte. With the request charset set to ISO-8859-1 below, the server gets
        // the exact UTF-8 bytes: "é" goes out as the two bytes C3 A9.
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(pair.getName())
          .append("\"\r\n\r\n").append(new String(pair.getValue().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1))
          .append("\r\n");
      }
      // The file part always sits in the field uploadFileInput with the type text/plain. Its bytes
      // go through the same one-character-per-byte mapping, so any content, including empty, is
      // sent unchanged.
      body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"uploadFileInput\"; filename=\"")
        .append(fileName).append("\"\r\nContent-Type: text/plain\r\n\r\n")
        .append(new String(content, StandardCharsets.ISO_8859_1)).append("\r\n--").append(boundary).append("--\r\n");
      request.setAdditionalHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
      // ISO-8859-1 turns every character of the body back into one byte, which undoes the mapping
      // above.
      request.setCharset(StandardCharsets.ISO_8859_1);
      request.setRequestBody(body.toString());
    }
    // The result type P is chosen by the caller's assignment. A response of another page type
    // fails there with a ClassCastException.
    return page.getWebClient().getPage(request);
  }

  /**
   * Selects the folder in the folder picker of the popup and returns the page.
   */
  private static HtmlPage pick(HtmlPage page, String pickerId, String folderName) throws Exception
  {
    // Takes the picker row, with an id starting with the picker's id plus ":fpRows:", that shows
    // the folder name as a link or as plain text, and clicks that row's Select link. For example,
    // pick(page, "DMFP", "Target") selects Target in the move picker.
    HtmlAnchor select = page.getFirstByXPath("//*[starts-with(@id,'" + pickerId + ":fpRows:')]"
      + "[.//a[normalize-space(.)='" + folderName + "'] or .//span[normalize-space(.)='" + folderName + "']]//a[normalize-space(.)='Select']");
    return select.click();
  }

  /**
   * Chooses a file for the upload popup through its file input, posting the form as the browser
   * posts it.
   */
  private static HtmlPage addFile(HtmlPage page, String name, byte[] content) throws Exception
  {
    // First posts fileSelectPopup with "fetch" to get the popup's form. It then posts that page
    // again as a multipart upload with source cbAddFile, so the file reaches the form as if it had
    // been chosen.
    return post(post(page, "fileSelectPopup", "fetch"), name, content, "source", "cbAddFile");
  }

  /**
   * Fills the upload popup's form, which partial posts have just shown, with the title and the
   * Public security group, and uploads.
   */
  private static void uploadAsPublic(HtmlPage page, String title) throws Exception
  {
    ((HtmlSelect)page.getElementById(((HtmlLabel)page.getFirstByXPath("//label[.='Security Group:']")).getForAttribute()))
      .getOptionByText("Public").setSelected(true);
    ((HtmlInput)page.getElementById(((HtmlLabel)page.getFirstByXPath("//label[.='Title:']")).getForAttribute())).type(title);
    // The list's choice was posted; the page ignores another post within 200 ms of it.
    WebAppTestSupport.settle(page.getWebClient()).getHtmlElementById("ciUpldBtn").click();
  }

  /**
   * @return The name and value of the metadata form's field of the label, as the form posts them
   *   with the value given (for a list, the index of its option of that text).
   */
  private static String[] field(HtmlPage page, String label, String value)
  {
    // Reads the raw HTML, so this works for forms that partial posts have just rendered. The label
    // and the value become part of regular expressions as they are.
    String html = page.getWebResponse().getContentAsString();
    Matcher name = Pattern.compile("<label for=\"([^\"]*)\">" + label + ":</label>").matcher(html);
    // Fails with the label's name if no label with that exact text and a for attribute exists.
    assertTrue(label, name.find());
    // For a list, finds the first option after the select with that id whose text is the value,
    // and returns the option's value attribute. Without a match the value is returned unchanged.
    // So field(page, "Title", t) gives t, and field(page, "Security Group", "Public") gives the
    // posted value of the Public option.
    Matcher option = Pattern.compile("<select id=\"" + name.group(1) + "\".*?<option value=\"([^\"]*)\"[^>]*>"
      + value + "</option>").matcher(html);
    return new String[] { name.group(1), option.find() ? option.group(1) : value };
  }

  /**
   * @return The bytes at the address of the link of the client id.
   */
  private static byte[] download(HtmlPage page, String id) throws Exception
  {
    Page file = page.getWebClient().getPage(page.getFullyQualifiedUrl(page.getElementById(id).getAttribute("href")));
    // Checks the status before reading, so a failed fetch does not pass as empty bytes.
    assertEquals(200, file.getWebResponse().getStatusCode());
    return IOUtils.toByteArray(file.getWebResponse().getContentAsStream());
  }

  @Test
  public void checkOutAndUndo() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("CheckOut");
    Revision revision = document(library, "out.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clCheckOut");
      // "1" shows that the server holds the document as checked out.
      assertEquals("1", latest(revision).getValues().get("dIsCheckedOut"));
      // The checkout re-rendered the list without the selection, so the row is ticked again before
      // undoing.
      page = click(tick(page, "out.txt"), "clUndoCheckOut");
      assertEquals("0", latest(revision).getValues().get("dIsCheckedOut"));
    }
  }

  @Test
  public void downloadReturnsTheCheckedInBytes() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Download");
    Revision revision = document(library, "down.txt", "downloaded text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = select(browser, "alice", library, revision);
      // The download link goes through the content proxy, and the bytes must equal those checked
      // in.
      assertArrayEquals("downloaded text".getBytes(StandardCharsets.UTF_8), download(page, "glDocDownload"));
    }
  }

  @Test
  public void linksPopupShowsTheFileAndPropertiesAddresses() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Links");
    Revision revision = document(library, "linked.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clLinks");
      String text = page.getElementById("popupGetUrl").asNormalizedText();
      // The popup lists two addresses: the file through the content proxy's /wccproxy/d/ path, and
      // the document view, both by dDocName, so they follow the latest revision.
      assertTrue(text, text.contains("/wccproxy/d/") && text.contains("dDocName=" + revision.getDDocName()));
      assertTrue(text, text.contains("/wccdoc?dDocName=" + revision.getDDocName()));
    }
  }

  @Test
  public void linksPopupRedrawsTheLinksOfThisRevision() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("LinksRev");
    Revision revision = document(library, "linkedrev.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clLinks");
      ((HtmlElement)page.getFirstByXPath("//label[normalize-space(.)='This revision']")).click();
      String text = WebAppTestSupport.settle(browser).getElementById("popupGetUrl").asNormalizedText();
      // For this revision, the links carry the dID instead of the dDocName.
      assertTrue(text, text.contains("These links open this revision.") && text.contains("dID=" + revision.getDID()));
    }
  }

  @Test
  public void renameKeepsTheExtension() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Rename");
    Revision revision = document(library, "before.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clRename");
      // Only the base name is typed; the server keeps the old extension.
      type(page, "itRenameName", "after");
      click(page, "bRenameOk");
      assertEquals("after.txt", latest(revision).getDOriginalName());
    }
  }

  @Test
  public void moveToAnotherFolder() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Move");
    Folder target = folder(library, "Target");
    Revision revision = document(library, "moved.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clMove");
      // DMFP is the move popup's folder picker; bDocMoveOk confirms the move.
      click(pick(page, "DMFP", "Target"), "bDocMoveOk");
      assertEquals(target.getFFolderGUID(), latest(revision).getFParentGUID());
    }
  }

  @Test
  public void deleteMovesToTheTrash() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Delete");
    Revision revision = document(library, "gone.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clDelete");
      // Delete asks for confirmation first, and clDelDocYes confirms it.
      click(page, "clDelDocYes");
      assertTrue(reread(revision.getDID()).isTrashed());
    }
  }

  @Test
  public void uploadNewDocumentWithMetadata() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Upload");
    byte[] content = "uploaded bytes".getBytes(StandardCharsets.UTF_8);
    String title = "Uploaded" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      page = addFile(page, "new.txt", content);
      // field() returns the posted names and values from the raw form, because post() does not
      // read values set in the DOM.
      String[] titleField = field(page, "Title", title);
      String[] groupField = field(page, "Security Group", "Public");
      // Posting with source ciUpldBtn acts as the upload button, with the title and the security
      // group set.
      post(page, titleField[0], titleField[1], groupField[0], groupField[1], "source", "ciUpldBtn");
      Revision revision = titled(library, title);
      assertEquals("new.txt", revision.getDOriginalName());
      // The uploaded file's bytes come back through the download link, unchanged.
      assertArrayEquals(content, download(select(browser, "alice", library, revision), "glDocDownload"));
    }
  }

  @Test
  public void uploaderIsTheAuthorAndCreatorTheOwner() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Author");
    // The library was created by the test user, so that user is its owner.
    assertEquals("alice", library.getFOwner());
    String title = "Authored" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      uploadAsPublic(addFile(page, "mine.txt", "mine".getBytes(StandardCharsets.UTF_8)), title);
    }
    // Sets the model's user again before the query, so the authored-by-me filter applies to the
    // uploader.
    WebAppTestSupport.actAs("alice");
    DocumentQuery query = new DocumentQuery();
    query.setFolder(library);
    query.setAuthoredByMeFilter(true);
    query.executeQuery();
    // Exactly one item with the filter on shows that the upload counts as authored by the user who
    // uploaded it.
    assertEquals(1, query.getItems().size());
    assertEquals(title, ((Link)query.getItems().get(0)).getRevision().getDDocTitle());
  }

  @Test
  public void aWriterInTheAccessListOfALibraryMayUpload() throws Exception
  {
    WebAppTestSupport.actAs("sysadmin");
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Writable" + System.nanoTime());
    // Created by sysadmin, so the test user reaches the library only through this access list.
    library.setFClbraUserList("&alice(RW)");
    Folder created = FolderManager.getInstance().create(library);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = WebAppTestSupport.openFolder(browser, "alice", created);
      // The upload action shows only when the user may write to the folder.
      assertNotNull(page.getFirstByXPath("//a[normalize-space(.)='Upload: Standard Document']"));
    }
  }

  @Test
  public void uploadMessageLinksTheDocumentAndItsFolder() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder folder = folder(library("Told"), "Inbox");
    byte[] content = "text".getBytes(StandardCharsets.UTF_8);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The message's folder link opens the folder; the document link the document's view.
      HtmlPage page = addFile(press(WebAppTestSupport.openFolder(browser, "alice", folder), "Upload: Standard Document"), "a.txt", content);
      uploadAsPublic(page, "Told");
      // settle() waits for the upload's message. Its folder link must open the folder, whose
      // search box then names it.
      page = click(WebAppTestSupport.settle(browser), "clGmbFolderLink");
      assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("Search in Inbox"));
      uploadAsPublic(addFile(press(page, "Upload: Standard Document"), "b.txt", content), "Viewed");
      // The message's document link opens the document view, and its Summary tab shows the
      // dDocName.
      page = click(WebAppTestSupport.settle(browser), "clGmbDocLink").getAnchorByText("Summary").click();
      assertEquals(titled(folder, "Viewed").getDDocName(), page.getElementById("otDocName").asNormalizedText());
    }
  }

  /**
   * @return The revision of the title in the folder, or null.
   */
  private static Revision titled(Folder folder, String title)
  {
    DocumentQuery query = new DocumentQuery();
    query.setFolder(folder);
    query.executeQuery();
    // Only Link items are documents; folders in the results are skipped. The first revision with
    // the title is returned.
    for (AbstractItem item : query.getItems())
    {
      if (item instanceof Link && title.equals(((Link)item).getRevision().getDDocTitle()))
        return ((Link)item).getRevision();
    }
    // Callers do not check for null, so a missing title fails them with a NullPointerException.
    return null;
  }

  @Test
  public void checkInNewRevision() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("CheckIn");
    Revision revision = document(library, "rev.txt", "first");
    byte[] content = "second".getBytes(StandardCharsets.UTF_8);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clCheckOut");
      // The checkout re-rendered the list, so the row is ticked again before Check In opens the
      // upload popup.
      page = click(tick(page, "rev.txt"), "clCheckIn");
      // No metadata fields are passed, so the new revision keeps the form's values as the popup
      // filled them.
      page = post(addFile(page, "rev.txt", content), "source", "ciUpldBtn");
      Revision second = latest(revision);
      // The second check-in of the same document gives revision number 2.
      assertEquals(2, second.getDRevisionID().intValue());
      assertArrayEquals(content, download(tick(page, "rev.txt"), "glDocDownload"));
    }
  }

  @Test
  public void uploadThatTheServerRefusesShowsItsReason() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Twice");
    document(library, "twice.txt", "first");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      // The same file name again, in the same folder, as a new document.
      uploadAsPublic(addFile(page, "twice.txt", "second".getBytes(StandardCharsets.UTF_8)), "Second");
      String messages = WebAppTestSupport.settle(browser).getElementById("msgs").asNormalizedText();
      // The server's refusal reaches the page's message area with its reason.
      assertTrue(messages, messages.contains("The folder already holds a file named 'twice.txt'."));
    }
  }

  @Test
  public void uploadOfAnEmptyFileIsRefused() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Empty");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      page = addFile(page, "empty.txt", new byte[0]);
      // The empty file stays in the popup with an error and is not added to the upload list.
      assertTrue(page.getElementById("upldMainPl").asNormalizedText().contains("The file is empty."));
      assertFalse(page.getElementById("uploadFilelist").asNormalizedText().contains("empty.txt"));
    }
  }

  @Test
  public void uploadOfDroppedFiles() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Drop");
    String title = "Dropped" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The drop area's script lists the dropped file, posts it to the content proxy and hands over
      // the temporary file's token, in partial posts that re-render parts of the page.
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      // Builds a drop event with a File of known name, type and content, and dispatches it on the
      // drop zone, as dragging a file onto the page does.
      page.executeJavaScript("var drop = document.createEvent('Event'); drop.initEvent('drop', true, true);"
        + "drop.dataTransfer = { files: [new File(['dropped bytes'], 'dropped.txt', { type: 'text/plain' })] };"
        + "document.getElementById('pglDropZone').dispatchEvent(drop);");
      // The drop starts a chain of partial posts and a proxy upload, so it gets up to ten seconds
      // instead of the two the other waits use.
      browser.waitForBackgroundJavaScript(10000);
      uploadAsPublic(page, title);
      Revision revision = titled(library, title);
      assertEquals("dropped.txt", revision.getDOriginalName());
      // The bytes of the dropped file are stored and come back through the download.
      assertArrayEquals("dropped bytes".getBytes(StandardCharsets.UTF_8), download(select(browser, "alice", library, revision), "glDocDownload"));
    }
  }

  /**
   * @return The items that the folder holds.
   */
  private static List<AbstractItem> children(Folder folder)
  {
    DocumentQuery query = new DocumentQuery();
    query.setFolder(folder);
    query.executeQuery();
    return query.getItems();
  }

  /**
   * @return A criteria workflow reviewed by sysadmin and the metadata value that brings a
   *   revision into it.
   */
  private static String workflow()
  {
    // The nanoTime suffix makes the criteria value unique, so only revisions checked in with it in
    // xComments enter this new workflow.
    String criteria = "review " + System.nanoTime();
    WorkflowServices.workflows(ContentServer.forPort(4444)).add("Review" + criteria, "Reviewed by sysadmin",
      "xComments", criteria, "sysadmin");
    return criteria;
  }

  @Test
  public void copyToAnotherFolder() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Copy");
    Folder target = folder(library, "Target");
    Revision revision = document(library, "copied.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clCopy");
      // DCFP is the copy popup's folder picker.
      click(pick(page, "DCFP", "Target"), "bDocCopyOk");
      List<AbstractItem> copies = children(target);
      // The target holds exactly the copy.
      assertEquals(1, copies.size());
      assertEquals("copied.txt", ((Link)copies.get(0)).getRevision().getDOriginalName());
      // The original stays in the library, which distinguishes a copy from a move.
      assertEquals(library.getFFolderGUID(), latest(revision).getFParentGUID());
    }
  }

  @Test
  public void shortcutInAnotherFolder() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Shortcut");
    folder(library, "Target");
    Revision revision = document(library, "target.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clShortcut");
      page = click(pick(page, "DSFP", "Target"), "bDocShortcutOk");
      // The confirmation names the file; the target folder then lists a row for target.txt in its
      // document table.
      assertTrue(page.asNormalizedText().contains("A shortcut to target.txt was created in"));
      page = page.getAnchorByText("Target").click();
      assertTrue(page.getFirstByXPath("//*[starts-with(@id,'DOCSV:tDocs:')][normalize-space(.)='target.txt']") != null);
    }
  }

  @Test
  public void unfileAndFileAgain() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("File");
    Revision revision = document(library, "filed.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clUnfile");
      click(page, "clUnfileYes");
      // An unfiled document has no parent folder, so getFParentGUID() is null.
      assertEquals(null, latest(revision).getFParentGUID());

      // The unfiled document is no longer in the folder list, so it is found through the search
      // box and ticked in the results.
      type(page, "itSearchText", "filed.txt");
      page = tick(click(page, "cilSearch"), "filed.txt");
      page = click(page, "clFile");
      // DLFP is the file popup's picker. The library is chosen by its name, and the document's
      // parent becomes the library again.
      click(pick(page, "DLFP", library.getFFolderName()), "bDocFileOk");
      assertEquals(library.getFFolderGUID(), latest(revision).getFParentGUID());
    }
  }

  @Test
  public void followAndUnfollow() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Follow");
    Revision revision = document(library, "followed.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // After following, the list re-renders. Ticking again lets the selection's menu show
      // Unfollow instead of Follow.
      HtmlPage page = tick(click(select(browser, "alice", library, revision), "clFollow"), "followed.txt");
      assertTrue(page.getElementById("clUnfollow") != null);
      page = tick(click(page, "clUnfollow"), "followed.txt");
      assertTrue(page.getElementById("clFollow") != null);
    }
  }

  @Test
  public void deleteAMixedSelection() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Mixed");
    folder(library, "Sub");
    Revision revision = document(library, "mixed.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The subfolder is ticked on a page where the document is already selected, so the
      // multi-delete acts on both a folder and a document.
      HtmlPage page = tick(select(browser, "alice", library, revision), "Sub");
      click(click(page, "clMultiDelete"), "clDelMultiYes");
      assertTrue(reread(revision.getDID()).isTrashed());
      // The document goes to the trash and the subfolder is removed, leaving the library empty.
      assertEquals(0, children(library).size());
    }
  }

  @Test
  public void uploadSimilarDocument() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Similar");
    // The model document has a custom xComments value, which the similar upload is expected to
    // carry over.
    Revision revision = document(library, "model.txt", "text", "xComments", "shared comment");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clUploadSimilar");
      // No metadata is passed, so the upload keeps what the form was prefilled with from the
      // model.
      post(addFile(page, "similar.txt", "similar".getBytes(StandardCharsets.UTF_8)), "source", "ciUpldBtn");
      Revision similar = null;
      for (AbstractItem item : children(library))
      {
        if ("similar.txt".equals(((Link)item).getRevision().getDOriginalName()))
          similar = reread(((Link)item).getRevision().getDID());
      }
      // similar stays null if no item has that name, and this line then throws a
      // NullPointerException.
      assertEquals("shared comment", similar.getValue("xComments"));
    }
  }

  @Test
  public void uploadTakesTheFormsListValues() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Form");
    String title = "Form" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      page = addFile(page, "form.txt", "text".getBytes(StandardCharsets.UTF_8));
      String[] titleField = field(page, "Title", title);
      // For a list, field() returns the option's value for the text "Image", so the post sends
      // what choosing it in the browser would send.
      String[] typeField = field(page, "Type", "Image");
      String[] groupField = field(page, "Security Group", "Secure");
      post(page, titleField[0], titleField[1], typeField[0], typeField[1], groupField[0], groupField[1], "source", "ciUpldBtn");
      Revision revision = titled(library, title);
      assertEquals("Image", revision.getDDocType());
      // The security group is read through getValue, as there is no typed getter for it here.
      assertEquals("Secure", revision.getValue("dSecurityGroup"));
    }
  }

  @Test
  public void uploadTakesATreeOptionAndADependentValue() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Lists");
    String title = "Lists" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      page = addFile(page, "lists.txt", "text".getBytes(StandardCharsets.UTF_8));
      // Changing Type re-renders the form; the Subtype list offers options that depend on the
      // chosen type.
      choose(page, "Type", "Image");
      // Diagram is a subtype of images only.
      choose(WebAppTestSupport.settle(browser), "Subtype", "Diagram");
      // The category is chosen in a tree: open Other Information, open the Category picker, expand
      // Finance, pick Invoices and confirm with OK. Each step waits with settle() for the
      // re-render.
      page = ((HtmlElement)WebAppTestSupport.settle(browser).getFirstByXPath("//a[normalize-space(.)='Other Information']")).click();
      page = ((HtmlElement)WebAppTestSupport.settle(browser).getFirstByXPath("//a[@title='Category']")).click();
      page = ((HtmlElement)WebAppTestSupport.settle(browser).getFirstByXPath("//tr[.//span[@title='Finance']]//a[contains(@onclick,'show')]")).click();
      page = WebAppTestSupport.settle(browser).getAnchorByText("Invoices").click();
      page = ((HtmlElement)WebAppTestSupport.settle(browser).getFirstByXPath("//button[normalize-space(.)='OK']")).click();
      uploadAsPublic(WebAppTestSupport.settle(browser), title);
      // Read again by dID, so the custom fields come from the server and not from the query's
      // item.
      Revision revision = reread(titled(library, title).getDID());
      assertEquals("Diagram", revision.getValue("xSubType"));
      assertEquals("Invoices", revision.getValue("xCategory"));
    }
  }

  /**
   * Chooses the option of the text in the metadata form's list of the label, as the browser does.
   */
  private static void choose(HtmlPage page, String label, String option)
  {
    ((HtmlSelect)page.getElementById(((HtmlLabel)page.getFirstByXPath("//label[.='" + label + ":']")).getForAttribute()))
      .getOptionByText(option).setSelected(true);
  }

  @Test
  public void approveReleasesTheRevision() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Approve");
    Revision revision = document(library, "approve.txt", "text", "xComments", workflow());
    // The criteria value in xComments puts the new revision into review as soon as it is checked
    // in.
    assertEquals("REVIEW", reread(revision.getDID()).getValue("dStatus"));
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // sysadmin, the reviewer of the workflow, selects the document and approves it.
      HtmlPage page = click(select(browser, "sysadmin", library, revision), "clApprove");
      click(page, "clApproveOk");
      assertEquals("RELEASED", reread(revision.getDID()).getValue("dStatus"));
    }
  }

  @Test
  public void signAndApproveReleasesTheSignedRevision() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Sign");
    String criteria = "sign " + System.nanoTime();
    // addSigned makes the approval require a signature, so approving asks for a reason and a
    // password.
    WorkflowServices.workflows(ContentServer.forPort(4444)).addSigned("Sign" + criteria, "Signed by sysadmin",
      "xComments", criteria, "sysadmin");
    Revision revision = document(library, "sign.txt", "text", "xComments", criteria);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "sysadmin", library, revision), "clApprove");
      // field() with an empty value gives the reason input's id, which type() then fills.
      type(page, field(page, "Reason for Signing", "")[0], "approved");
      type(page, "APPSV:it2", "welcome1");
      click(page, "APPSV:bSignOk");
      Revision signed = reread(revision.getDID());
      assertEquals("RELEASED", signed.getValue("dStatus"));
      // The signature records who signed.
      assertEquals("sysadmin", signed.getValue("dWfSignedBy"));
    }
  }

  @Test
  public void rejectSendsTheRevisionBackWithTheReason() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Reject");
    Revision revision = document(library, "reject.txt", "text", "xComments", workflow());
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "sysadmin", library, revision), "clReject");
      type(page, "itRejectReason", "needs work");
      click(page, "bRejectOk");
      // Rejection sets the workflow state to the value the server stores for a rejected revision,
      // here "E".
      assertEquals("E", reread(revision.getDID()).getValue("dWorkflowState"));
    }
  }

  @Test
  public void removeFromMyWorkflowAssignments() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Remove");
    String criteria = "remove " + System.nanoTime();
    // The only reviewer of this workflow is carol, who removes the assignment below.
    WorkflowServices.workflows(ContentServer.forPort(4444)).add("Remove" + criteria, "Reviewed by carol", "xComments",
      criteria, "carol");
    Revision revision = document(library, "remove.txt", "text", "xComments", criteria);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "carol", library, revision), "clRemoveAssignment");
      page = click(click(page, "clRemoveYes"), "glb:clWorkflow");
      // The workflow notification count drops to 0, and the workflow list shows no items.
      assertEquals("0", page.getElementById("workflowNotificationFlag").asNormalizedText());
      assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("No items"));
    }
  }

  @Test
  public void addRenditionsToTheClipboard() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Clip");
    Revision revision = document(library, "clip.txt", "text");
    // The asset count before the action is the baseline, so the check works even when earlier
    // tests left assets behind.
    AssetQuery before = new AssetQuery();
    before.executeQuery();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, revision), "clClipboard");
      ((HtmlCheckBoxInput)page.getFirstByXPath("//*[@id='attTab']//input[@type='checkbox']")).setChecked(true);
      click(page, "bClipboardOk");
      AssetQuery after = new AssetQuery();
      after.executeQuery();
      // Exactly one asset is added, one for the one ticked rendition.
      assertEquals(before.getHitCount() + 1, (long)after.getHitCount());
    }
  }

  @Test
  public void thumbnailComesThroughTheProxy() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Thumb");
    Revision revision = document(library, "thumb.txt", "text");
    byte[] image = "thumbnail image".getBytes(StandardCharsets.UTF_8);
    // Writes a thumbnail file and the dRendition1 value into the content server's stored maps for
    // this dID, so the server reports a thumbnail that the proxy can fetch.
    ContentServer.forPort(4444).store().files.get(revision.getDID().toString()).put("thumbnail", image);
    ContentServer.forPort(4444).store().revisions.get(revision.getDID().toString()).put("dRendition1", "T");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(WebAppTestSupport.openFolder(browser, "alice", library), "DOCSV:sf1:clThumbnailView");
      // In thumbnail view, the images point at the content proxy's /wccproxy/t/ path.
      HtmlElement thumbnail = page.getFirstByXPath("//img[contains(@src,'/wccproxy/t/')]");
      Page file = browser.getPage(page.getFullyQualifiedUrl(thumbnail.getAttribute("src")));
      assertArrayEquals(image, IOUtils.toByteArray(file.getWebResponse().getContentAsStream()));
    }
  }

  @Test
  public void advancedSearchFindsByTitle() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Advanced");
    String title = "Advanced" + System.nanoTime();
    document(library, "found.txt", "text");
    Revision revision = document(library, "wanted.txt", "text");
    // The title is changed through a writable copy and update, so only wanted.txt matches the
    // unique title.
    Revision titledRevision = (Revision)revision.createWritableCopy();
    titledRevision.setValue("dDocTitle", title);
    DocumentManager.getInstance().update(titledRevision);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      HtmlPage page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain");
      page = press(page, "Standard Document");
      String[] titleField = field(page, "Title", title);
      // The search is posted with the title field, as the search form's OK button would post it.
      page = post(page, titleField[0], titleField[1], "source", "bSearchFormOk");
      String text = page.getWebResponse().getContentAsString();
      assertTrue(text.contains("wanted.txt"));
      // found.txt is in the same library but has another title, so it must not appear.
      assertFalse(text.contains("found.txt"));
    }
  }

  @Test
  public void savedSearchRunsFromItsMessageAndItsMenu() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Rerun");
    String name = "Search" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      HtmlPage page = click(browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain"), "clSaveSearch");
      type(page, "itSaveSearchName", name);
      // Clicking the library in the picker navigates into it. The next assertion checks that the
      // typed name is kept.
      page = ((HtmlAnchor)page.getFirstByXPath("//a[starts-with(@id,'SSFP:fpRows:')][.='" + library.getFFolderName() + "']")).click();
      assertEquals(name, ((HtmlInput)page.getElementById("itSaveSearchName")).getValueAttribute());
      // Goes up one level, selects the library, saves, and follows the message's link, which runs
      // the saved search.
      page = click(click(pick(click(page, "SSFP:fpUp"), "SSFP", library.getFFolderName()), "bSaveSearchOk"), "clGmbLink");
      assertTrue(page.asNormalizedText().contains("These are the results of the saved search " + name + "."));
      // The saved search is stored as a query folder with its definition, under the library at
      // library path + "/" + name.
      Folder saved = FolderManager.getInstance().findByPath(null, library.getPath() + "/" + name);
      assertTrue(saved.isQueryFolder());
      assertNotNull(saved.getValue("fQueryDefinition"));

      // Selected in the tree, the saved search is the shown folder, whose menu runs it again.
      page = WebAppTestSupport.openFolder(browser, "alice", library);
      page = ((HtmlAnchor)page.getFirstByXPath("//*[@id='DOCSV:fTree']//a[normalize-space(.)='" + name + "']")).click();
      // Closes the message, opens the current folder's menu and runs the search again from it.
      page = click(click(click(page, "clGdmbClose"), "curFldMenuLnk"), "tfmGo");
      assertTrue(page.asNormalizedText().contains("These are the results of the saved search " + name + "."));
    }
  }

  @Test
  public void packagedSearchRunsAnOperationOnItsDocument() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Packaged");
    Revision revision = document(library, "packaged.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      HtmlPage page = click(browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain"), "glb:clPackagedSearch");
      // The frame's page sends the client events of the document row that the user picks in it.
      HtmlPage frame = (HtmlPage)((HtmlInlineFrame)page.getHtmlElementById("psFrame")).getEnclosedPage();
      // The row whose cell is the document's dDocName; clicking it makes the frame send that row's
      // client events.
      HtmlElement row = frame.getFirstByXPath("//tr[td='" + revision.getDDocName() + "']");
      row.click();
      // The events come from inside the frame, so the main page is taken from the top window after
      // settle().
      page = (HtmlPage)WebAppTestSupport.settle(browser).getEnclosingWindow().getTopWindow().getEnclosedPage();
      // The operation is found by its text, checkOut, as the packaged search shows it.
      press(page, "checkOut");
      assertEquals("1", latest(revision).getValues().get("dIsCheckedOut"));
    }
  }

  @Test
  public void packagedSearchActsOnTheFramesDocumentAndTellsItsPlace() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Picked");
    Revision ticked = document(library, "ticked.txt", "text");
    Revision picked = document(library, "picked.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(select(browser, "alice", library, ticked), "glb:clPackagedSearch");
      HtmlPage frame = (HtmlPage)((HtmlInlineFrame)page.getHtmlElementById("psFrame")).getEnclosedPage();
      // Changing the frame's hash makes the main page send updatePsHash with the new hash, so the
      // place in the search is kept.
      frame.executeJavaScript("location.hash = '#results2'");
      page = (HtmlPage)WebAppTestSupport.settle(browser).getEnclosingWindow().getTopWindow().getEnclosedPage();
      // The parameters of the request that produced the current page are those of the event that
      // the hash change caused.
      List<NameValuePair> sent = page.getWebResponse().getWebRequest().getRequestParameters();
      assertTrue(sent.toString(), sent.contains(new NameValuePair("pglpsintg:event", "updatePsHash")));
      assertTrue(sent.toString(), sent.contains(new NameValuePair("pglpsintg:param.psLocationHash", "#results2")));

      // The main page was replaced, so the frame is looked up again on the new page.
      frame = (HtmlPage)((HtmlInlineFrame)page.getHtmlElementById("psFrame")).getEnclosedPage();
      ((HtmlElement)frame.getFirstByXPath("//tr[td='" + picked.getDDocName() + "']")).click();
      page = (HtmlPage)WebAppTestSupport.settle(browser).getEnclosingWindow().getTopWindow().getEnclosedPage();
      press(page, "checkOut");
      assertEquals("1", latest(picked).getValues().get("dIsCheckedOut"));
      // The list's ticked document is not checked out; the operation acts on the document picked
      // in the frame.
      assertFalse("1".equals(latest(ticked).getValues().get("dIsCheckedOut")));
    }
  }

  @Test
  public void addServerPopupHandsTheServerToTheDesktopClient() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Server");
    Revision revision = document(library, "server.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // Fetches the add-server popup as the page's script would request it.
      HtmlPage page = post(select(browser, "alice", library, revision), "addServerPopup", "fetch");
      type(page, "itServerName", "disp.1");
      page = click(page, "bAddServer");
      // A name with a dot is refused with this message, and the popup stays open.
      assertTrue(page.asNormalizedText().contains("Use only letters, digits, spaces, dashes, underscores and commas."));
      type(page, "itServerName", "Content");
      page = click(page, "bAddServer");
      // An accepted name gives a script call that hands the server name to the desktop client.
      assertTrue(page.getWebResponse().getContentAsString().contains("oracle.wcc.adf.applet.addServer('bAddServer','Content','"));
    }
  }

  @Test
  public void scanDownloadsItsLauncherAndAddsTheScannedPages() throws Exception
  {
    WebAppTestSupport.actAs("carol");
    UserProperties properties = WccContext.getWccSession().getUserProperties();
    // Turns on scan upload for the user, and flushes it so the next sign-in sees the setting and
    // the upload popup offers the scan.
    properties.setBooleanProperty(AccessibilityPreferences.USER_PROPERTY_SCAN_UPLOAD, true);
    properties.flush(true);
    Folder library = library("Scan");
    byte[] scanned = "scanned pages".getBytes(StandardCharsets.UTF_8);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      List<Attachment> downloads = new ArrayList<Attachment>();
      // Collects downloads instead of opening them, so the launcher the scan button sends can be
      // inspected.
      browser.setAttachmentHandler(new CollectingAttachmentHandler(downloads));
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "carol", library), "Upload: Standard Document");
      // The page's script makes the scan's temporary file and has the browser download the launcher.
      click(page, "cbScan");
      page = WebAppTestSupport.settle(browser);
      // Exactly one launcher is downloaded per scan.
      assertEquals(1, downloads.size());
      String jnlp = downloads.get(0).getPage().getWebResponse().getContentAsString();
      // Group 1 is the proxy's temporary-file address under /wccproxy/u/ without its query. The
      // launcher gives that address with ?complete=true.
      Matcher scanUrl = Pattern.compile("(http[^\"<\\s]*/wccproxy/u/[^?\"<]*)\\?complete=true").matcher(jnlp);
      assertTrue(jnlp, scanUrl.find());
      // The launcher must contain an information element with a vendor.
      assertTrue(jnlp, jnlp.matches("(?s).*<information>.*<vendor>.*</information>.*"));

      // The scan client adds the pages to that file; confirming the scan lists it as sent.
      WebRequest pages = new WebRequest(new URL(scanUrl.group(1) + "?complete=true"), HttpMethod.POST);
      pages.setRequestBody(new String(scanned, StandardCharsets.ISO_8859_1));
      browser.loadWebResponse(pages);
      // Confirming the scan lists the temporary file as sent, so the upload takes it.
      click(WebAppTestSupport.settle(browser), "clScanOk");
      page = WebAppTestSupport.settle(browser);
      uploadAsPublic(page, "Scanned");
      Revision revision = titled(library, "Scanned");
      // The scan's file name is "scan_", twelve digits, "_", three digits and ".tif".
      assertTrue(revision.getDOriginalName(), revision.getDOriginalName().matches("scan_\\d{12}_\\d{3}\\.tif"));
    }
  }

  @Test
  public void checkOutAndOpenChecksTheDocumentOutOpensTheFileAndCallsThePageBack() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Native");
    Revision revision = document(library, "native.txt", "text");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The content server's script (from the content proxy's /coao) checks the document out at
      // the content server's web address, opens the file's address in a window and sends the page
      // the return code.
      HtmlPage page = select(browser, "alice", library, revision);
      page.getHtmlElementById("glCheckOutAndOpen").click();
      // The script opens a window and calls the page back in the background, so the test waits up
      // to five seconds.
      browser.waitForBackgroundJavaScript(5000);
      // The second top-level window holds the file that the script opened.
      Page file = browser.getTopLevelWindows().get(1).getEnclosedPage();
      assertEquals("text", file.getWebResponse().getContentAsString());
      // The first window is the main page, which got the return code and shows the checkout
      // message.
      page = (HtmlPage)browser.getTopLevelWindows().get(0).getEnclosedPage();
      assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("native.txt was checked out."));
      assertEquals("alice", reread(revision.getDID()).getValue("dCheckoutUser"));
    }
  }

  @Test
  public void viewAsWebPageShowsTheDocumentsTextFromTheContentServersWebAddress() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Convert");
    // The content holds < and &, so the converted page must escape them.
    Revision revision = document(library, "convert.txt", "1 < 2 & 3");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The link opens the converted page in a new top-level window, the second one.
      select(browser, "alice", library, revision).getHtmlElementById("glDocConvert").click();
      Page converted = browser.getTopLevelWindows().get(1).getEnclosedPage();
      // The converted page comes from the content server's web address, under /cs/idcplg on the
      // application's base address.
      assertTrue(converted.getUrl().toString(), converted.getUrl().toString().startsWith(WebAppTestSupport.baseUrl() + "/cs/idcplg"));
      String html = converted.getWebResponse().getContentAsString();
      // The text is shown HTML-escaped inside a pre element.
      assertTrue(html, html.contains("<pre>1 &lt; 2 &amp; 3</pre>"));
    }
  }

  @Test
  public void removedKeywordLeavesTheForm() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Keywords");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      page = addFile(page, "keywords.txt", "text".getBytes(StandardCharsets.UTF_8));
      ((HtmlElement)page.getFirstByXPath("//a[normalize-space(.)='Other Information']")).click();
      // Each keyword choice re-renders the field, so the page is taken from settle() before the
      // next choice.
      choose(WebAppTestSupport.settle(browser), "Keywords", "legal");
      choose(WebAppTestSupport.settle(browser), "Keywords", "finance");
      ((HtmlElement)WebAppTestSupport.settle(browser).getFirstByXPath("//a[@title='Remove legal from Keywords']")).click();
      page = WebAppTestSupport.settle(browser);
      // legal is gone from the form, while finance is still chosen.
      assertNull(page.getFirstByXPath("//a[@title='Remove legal from Keywords']"));
      assertNotNull(page.getFirstByXPath("//a[@title='Remove finance from Keywords']"));
    }
  }

  @Test
  public void uploadTakesThePages() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = library("Pages");
    String title = "Pages" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = press(WebAppTestSupport.openFolder(browser, "alice", library), "Upload: Standard Document");
      page = addFile(page, "pages.txt", "text".getBytes(StandardCharsets.UTF_8));
      ((HtmlElement)page.getFirstByXPath("//a[normalize-space(.)='Other Information']")).click();
      // Expanding the section re-renders the form, so the page is taken from settle() before the
      // Pages field is read.
      page = WebAppTestSupport.settle(browser);
      ((HtmlInput)page.getElementById(((HtmlLabel)page.getFirstByXPath("//label[.='Pages:']")).getForAttribute())).type("7");
      uploadAsPublic(page, title);
      // The page count typed into the form is stored in xPages as "7".
      assertEquals("7", reread(titled(library, title).getDID()).getValue("xPages"));
    }
  }
}
