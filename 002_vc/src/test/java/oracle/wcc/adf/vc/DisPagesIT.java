/*
 * The desktop-integration pages and the embedded task flows through the running web app. Each
 * desktop-integration page is opened, as the desktop client opens it, in a frame of a host page
 * whose function "cb" collects the return objects that the page hands over through
 * oracle.wcc.adf.dis._invokeDisCallback. The task flows are opened as a host application starts
 * them; the tests' host registers its own RUI configuration (HostRuiConfiguration). The main view
 * runs the client script (js/wcc.js) that its beans send without a script error.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.gargoylesoftware.htmlunit.ScriptException;
import com.gargoylesoftware.htmlunit.StringWebResponse;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInlineFrame;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.javascript.DefaultJavaScriptErrorListener;

import contentserver.ContentServer;
import contentserver.WorkflowServices;

import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Revision;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test gets a freshly signed-in browser from signIn(), which runs before it. The helpers
 * page(), results(), post(), click() and field() all act on the frame of the host that open() last
 * loaded, so a test calls open() first. A test that never calls open() uses only m_Browser and the
 * model calls.
 */
public class DisPagesIT
{
  /**
   * The browser of the running test; signIn() replaces it before every test, so session state from
   * one test does not reach the next.
   */
  private WebClient m_Browser;
  /**
   * The synthetic host page that open() loads; it holds the results array that page callbacks
   * fill. It stays null until the first open(), so calling page() or results() before then throws
   * a NullPointerException.
   */
  private HtmlPage m_Host;

  /**
   * Both sides are set to the same account: signIn() for the browser session, and actAs() before
   * the model calls that library(), folder() and checkIn() make directly. What the tests create is
   * then visible to the pages they open.
   */
  @Before
  public void signIn() throws Exception
  {
    m_Browser = WebAppTestSupport.newBrowser();
    WebAppTestSupport.signIn(m_Browser, "sysadmin", "welcome1");
    WebAppTestSupport.actAs("sysadmin");
  }

  /**
   * Opens the DIS page, with its parameters, in the host page's frame.
   * @return The DIS page.
   */
  private HtmlPage open(String pageAndParameters) throws Exception
  {
    // The host is served under the application's own base address, at base + "/dishost", so it has
    // the frame's origin. That lets the framed page call the host's cb and lets results() run
    // script in the host.
    String base = WebAppTestSupport.baseUrl();
    // cb stores each return object as a JSON string, in call order, so results() can compare exact
    // text. For example, open("docinfo?disCallback=cb&dDocName=X") frames base +
    // "/faces/dis/docinfo?disCallback=cb&dDocName=X", and that page names cb as its callback.
    String html = "<html><body><script>var results = []; function cb(r) { results.push(JSON.stringify(r)); }</script>"
      + "<iframe id='dis' src='" + base + "/faces/dis/" + pageAndParameters + "'></iframe></body></html>";
    // The host's HTML is loaded straight into the current window as a string response, so no
    // request goes to /dishost itself. Only the frame's address is fetched from the application.
    m_Host = (HtmlPage)m_Browser.loadWebResponseInto(new StringWebResponse(html, new URL(base + "/dishost")),
      m_Browser.getCurrentWindow());
    // Gives the frame's scripts up to two seconds to finish, so the first callback, usually
    // renderComplete, is already in results when the test checks it.
    m_Browser.waitForBackgroundJavaScript(2000);
    return page();
  }

  /** @return The DIS page now in the host's frame. */
  private HtmlPage page()
  {
    // Looks up the frame's page on every call instead of caching it, because a post or click can
    // replace the page inside the frame. A held reference would then point to the old document.
    return (HtmlPage)((HtmlInlineFrame)m_Host.getElementById("dis")).getEnclosedPage();
  }

  /** @return The return objects handed to the host so far, as JSON, one a line. */
  private String results()
  {
    // Waits first, so callbacks from a partial post that is still running are included before the
    // array is read.
    m_Browser.waitForBackgroundJavaScript(2000);
    // The Java string "\\n" reaches the script as the escape \n, so the return objects are joined
    // one to a line. An empty array gives "", which the expired-page test compares against. Tests
    // take split("\n")[1] to get the second object, the one after renderComplete.
    return String.valueOf(m_Host.executeJavaScript("results.join('\\n')").getJavaScriptResult());
  }

  /** As the host does: posts the DIS page's form with the parameters, given as a script object. */
  private void post(String parameters)
  {
    // The parameters text is inserted into the script exactly as given, so it must be a valid
    // JavaScript object literal. Its keys and values are sent along with form f1.
    page().executeJavaScript("submitForm('f1', 0, " + parameters + ")");
    m_Browser.waitForBackgroundJavaScript(2000);
  }

  private void click(String id) throws Exception
  {
    // Clicks in the current frame page, then waits for background script and waits out the page's
    // guard on the page that is then in the frame, which may be a new one.
    page().getHtmlElementById(id).click();
    m_Browser.waitForBackgroundJavaScript(2000);
    WebAppTestSupport.waitOutGuard(page());
  }

  /** @return The input of the dynamic form's field with the label. */
  private HtmlElement field(String label)
  {
    // Only the text of the label is compared, trimmed, against the label plus a colon:
    // field("Title") matches a label reading "Title:". The first match wins.
    for (DomElement element : page().getElementsByTagName("label"))
    {
      if (element.getTextContent().trim().equals(label + ":"))
      {
        // The label's for attribute names the input, so the returned element is the control
        // itself, not its label.
        return page().getHtmlElementById(element.getAttribute("for"));
      }
    }
    // Fails the test with the missing label's name instead of returning null, which would fail
    // later with a less clear error.
    throw new AssertionError("No field " + label);
  }

  private static String encode(String text) throws Exception
  {
    // Form-encodes the value as UTF-8, so spaces become + and <, > and ` are percent-encoded. For
    // example, "dDocTitle <matches> `Sel1`" becomes "dDocTitle+%3Cmatches%3E+%60Sel1%60".
    return URLEncoder.encode(text, "UTF-8");
  }

  /**
   * The System.nanoTime() suffix gives every run its own library name, so repeated runs against
   * the same content server never collide.
   */
  private static Folder library()
  {
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Dis" + System.nanoTime());
    return FolderManager.getInstance().create(library);
  }

  /**
   * Creates a uniquely named folder directly under the given parent and returns the folder as the
   * server created it, with its GUID.
   */
  private static Folder folder(Folder parent)
  {
    Folder folder = new Folder();
    folder.setFParentGUID(parent.getFFolderGUID());
    folder.setFFolderName("Folder" + System.nanoTime());
    return FolderManager.getInstance().create(folder);
  }

  /**
   * values holds name/value pairs. An odd count throws ArrayIndexOutOfBoundsException at values[i
   * + 1].
   */
  private static Revision checkIn(Folder folder, String title, String... values)
  {
    // The file's content is the title's UTF-8 bytes, and the declared file size is taken from the
    // same array, so the two always match.
    byte[] content = title.getBytes(StandardCharsets.UTF_8);
    Revision revision = new Revision();
    revision.setFParentGUID(folder.getFFolderGUID());
    revision.setValue("dDocTitle", title);
    for (int i = 0; i < values.length; i += 2)
    {
      revision.setValue(values[i], values[i + 1]);
    }
    revision.setDOriginalName(title + ".txt");
    revision.setDFileSize(content.length);
    BigInteger dID = DocumentManager.getInstance().checkIn(revision, true, false, true,
      new ByteArrayInputStream(content), "text/plain");
    // Reads the revision back by its dID to get the fields the server fills in, such as dDocName,
    // which the tests put into page addresses.
    return DocumentManager.getInstance().findByDID(null, dID);
  }

  @Test
  public void checkInNewValidatesTheMetadataAndKeepsTheForm() throws Exception
  {
    Folder library = library();
    String title = "New" + System.nanoTime();
    open("checkinnew?disCallback=cb&dpTriggerValue=Document&dOriginalName=new.txt&dDocTitle=" + title
      + "&fFolderGUID=" + library.getFFolderGUID());
    // Compared as an exact string, so the order and the type of each value count: renderStatus is
    // the string "0" and minWidth is the number 510.
    assertEquals("{\"operation\":\"renderComplete\",\"renderStatus\":\"0\",\"minWidth\":510}", results());

    // Sets the security group on the element through script, so the value is part of the form when
    // the next post sends it.
    page().executeJavaScript("document.getElementById('" + field("Security Group").getId() + "').value = '0'");
    // The batch id goes out as the text '7' and comes back as the number 7 in the return object,
    // which the endsWith check below depends on.
    post("{'psl1:event':'passAdditionalParams', 'psl1:number.batchId':'7', source:'validate'}");
    // Index 1 is the second callback, the validateComplete that the post caused; index 0 is the
    // renderComplete from opening the page.
    String result = results().split("\n")[1];
    assertTrue(result, result.startsWith("{\"operation\":\"validateComplete\",\"validated\":true,\"hdaString\":"));
    assertTrue(result, result.contains("dDocTitle=" + title));
    assertTrue(result, result.contains("fParentGUID=" + library.getFFolderGUID()));
    assertTrue(result, result.endsWith("\"batchId\":7,\"formId\":1}"));
  }

  @Test
  public void checkInRevisionValidatesTheEditedMetadata() throws Exception
  {
    Revision revision = checkIn(library(), "Rev" + System.nanoTime());
    // A check-in-revision page opened by dID fills its form from that revision, so only the title
    // is changed before validating.
    open("checkinrevision?disCallback=cb&dID=" + revision.getDID());
    ((HtmlInput)field("Title")).setValueAttribute("Edited " + revision.getDDocTitle());
    click("validate");
    String result = results().split("\n")[1];
    assertTrue(result, result.startsWith("{\"operation\":\"validateComplete\",\"validated\":true,\"hdaString\":"));
    assertTrue(result, result.contains("dDocTitle=Edited " + revision.getDDocTitle()));
    // dDocName must come back unchanged, showing that the validated metadata belongs to the
    // existing document and not to a new one.
    assertTrue(result, result.contains("dDocName=" + revision.getDDocName()));
  }

  @Test
  public void selectedDocumentsReturnTheirIds() throws Exception
  {
    Revision revision = checkIn(library(), "Sel" + System.nanoTime());
    // The title carries a nanoTime suffix, so the search returns only this revision, and the first
    // check box on the page is its row.
    open("documents?disCallback=cb&searchSpecification=" + encode("dDocTitle <matches> `" + revision.getDDocTitle() + "`"));
    ((HtmlCheckBoxInput)page().getByXPath("//input[@type='checkbox']").get(0)).setChecked(true);
    click("select");
    // selectedIds holds dIDs as numbers, so the one ticked row gives exactly this revision's dID.
    assertEquals("{\"operation\":\"renderComplete\",\"renderStatus\":\"0\",\"minWidth\":713,\"minHeight\":500}\n"
      + "{\"operation\":\"selectComplete\",\"selectedIds\":[" + revision.getDID() + "]}", results());
  }

  @Test
  public void mainViewRunsTheScriptsItsBeansSend() throws Exception
  {
    final List<String> errors = new ArrayList<String>();
    // Collects every script exception instead of letting the listener's default handling run, so
    // the test can assert afterwards that the list is empty.
    m_Browser.setJavaScriptErrorListener(new DefaultJavaScriptErrorListener()
    {
      @Override
      public void scriptException(HtmlPage page, ScriptException exception)
      {
        errors.add(exception.getMessage());
      }
    });
    HtmlPage page = m_Browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain");
    page = page.getHtmlElementById("glb:clTrash").click();
    // Compares the list's text with "[]", so a failing test shows each script error message.
    assertEquals("[]", errors.toString());
    // After the click, the focused element must be the trash link itself.
    assertEquals("glb:clTrash", page.getFocusedElement().getId());
  }

  @Test
  public void searchFormReturnsTheSearchSpecification() throws Exception
  {
    Folder library = library();
    String title = "Find" + System.nanoTime();
    // The search form takes the library's GUID as a parameter. The check below expects the
    // generated search specification to contain both the title and that GUID.
    open("searchform?disCallback=cb&dpTriggerValue=Document&fFolderGUID=" + library.getFFolderGUID());
    ((HtmlInput)field("Title")).setValueAttribute(title);
    click("generate");
    String result = results().split("\n")[1];
    assertTrue(result, result.startsWith("{\"operation\":\"validateComplete\",\"validated\":true,\"searchSpec\":"));
    assertTrue(result, result.contains(title));
    assertTrue(result, result.contains(library.getFFolderGUID()));
  }

  @Test
  public void documentPropertiesReportUnsavedChangesAndAreSaved() throws Exception
  {
    Revision revision = checkIn(library(), "Info" + System.nanoTime());
    open("docinfo?disCallback=cb&dDocName=" + revision.getDDocName());
    ((HtmlInput)page().getHtmlElementById("itTitle")).setValueAttribute("Edited " + revision.getDDocTitle());
    // The check is clicked before the save, so checkChangeComplete reports unsaved changes. The
    // save adds no return object, so results holds exactly two lines.
    click("check");
    click("save");
    assertEquals("{\"operation\":\"renderComplete\",\"renderStatus\":\"0\",\"minWidth\":540}\n"
      + "{\"operation\":\"checkChangeComplete\",\"unsavedChanges\":true}", results());
    // Reads the revision back from the server to prove that the save stored the edited title.
    assertEquals("Edited " + revision.getDDocTitle(), DocumentManager.getInstance().findByDID(null, revision.getDID()).getDDocTitle());
    // A dDocName that names no document still renders the page, with renderStatus "1" instead of
    // "0".
    open("docinfo?disCallback=cb&dDocName=NOSUCH" + System.nanoTime());
    assertEquals("{\"operation\":\"renderComplete\",\"renderStatus\":\"1\",\"minWidth\":540}", results());
  }

  @Test
  public void folderPropertiesAreSaved() throws Exception
  {
    Folder folder = folder(library());
    String name = "Renamed" + System.nanoTime();
    open("folderinfo?disCallback=cb&fFolderGUID=" + folder.getFFolderGUID());
    ((HtmlInput)page().getHtmlElementById("FISV:name")).setValueAttribute(name);
    ((HtmlInput)page().getHtmlElementById("FISV:owner:itext_lovssli")).setValueAttribute("carol");
    click("FISV:owner:find_lovssli");
    click(((HtmlElement)page().getFirstByXPath("//div[@id='FISV:owner:pop-auto-lovssli']//a")).getId());
    // Closes the list-of-values popup before the account is chosen the same way.
    click("FISV:sdi2__xc_");
    ((HtmlInput)page().getHtmlElementById("FISV:account:itext_lovssli")).setValueAttribute("Sal");
    click("FISV:account:find_lovssli");
    // Typing "Sal" narrows the account list, and the link whose text is exactly "Sales" picks that
    // account.
    click(((HtmlElement)page().getFirstByXPath("//a[normalize-space(.)='Sales']")).getId());
    click("FISV:save");
    // A successful save asks the host to close its control; no validate or select result is sent.
    assertEquals("{\"operation\":\"renderComplete\",\"renderStatus\":\"0\",\"minWidth\":545}\n"
      + "{\"operation\":\"dismissHostControl\"}", results());
    Folder saved = FolderManager.getInstance().findByGuid(null, folder.getFFolderGUID());
    // Joining the three values into one string lets a single assertion show all of them when it
    // fails.
    assertEquals(name + " carol Sales", saved.getFFolderName() + " " + saved.getFOwner() + " " + saved.getFDocAccount());
  }

  @Test
  public void folderMetadataIsPropagated() throws Exception
  {
    Folder folder = folder(library());
    Revision revision = checkIn(folder, "Prop" + System.nanoTime());
    String account = "acct" + System.nanoTime();
    open("propagatemetadata?disCallback=cb&fFolderGUID=" + folder.getFFolderGUID());
    ((HtmlCheckBoxInput)page().getHtmlElementById(field("Account").getId() + "_sbc")).setChecked(true);
    ((HtmlInput)field("Account")).setValueAttribute(account);
    click("check");
    click("propagate");
    assertEquals("{\"operation\":\"renderComplete\",\"renderStatus\":\"0\",\"minWidth\":540}\n"
      + "{\"operation\":\"checkSelectComplete\",\"metadataSelected\":true}\n{\"operation\":\"dismissHostControl\"}", results());
    // The document in the folder now carries the account that was propagated from the folder.
    assertEquals(account, DocumentManager.getInstance().findByDID(null, revision.getDID()).getValue("dDocAccount"));
  }

  @Test
  public void revisionIsSignedAndApproved() throws Exception
  {
    ContentServer server = ContentServer.forPort(4444);
    String criteria = "sign " + System.nanoTime();
    // The criteria value contains a nanoTime suffix, so only the revision checked in with it in
    // xComments enters this workflow. Its reviewer is sysadmin, the account the test is signed in
    // as.
    WorkflowServices.workflows(server).add("Sign" + criteria, "Signed by sysadmin", "xComments", criteria, "sysadmin");
    Revision revision = checkIn(library(), "Sign" + System.nanoTime(), "xComments", criteria);
    open("workflowapproval?disCallback=cb&dDocName=" + revision.getDDocName());
    ((HtmlInput)page().getHtmlElementById("APPSV:it2")).setValueAttribute("welcome1");
    ((HtmlInput)field("Reason for Signing")).setValueAttribute("approved");
    click("approve");
    assertEquals("{\"operation\":\"renderComplete\",\"renderStatus\":\"0\",\"minWidth\":500}\n"
      + "{\"operation\":\"approveComplete\",\"operationStatus\":\"SUCCESS\"}", results());
    Revision approved = DocumentManager.getInstance().findByDID(null, revision.getDID());
    // Released status and the stored reason show that the approval and the signature both reached
    // the server.
    assertEquals("RELEASED", approved.getValue("dStatus"));
    assertEquals("approved", approved.getValue("xSignatureReason"));
  }

  @Test
  public void pageOpenedWithoutCallbackHasExpired() throws Exception
  {
    Folder folder = folder(library());
    // The address has no disCallback, so the page has nothing to call back.
    HtmlPage page = open("folderinfo?fFolderGUID=" + folder.getFFolderGUID());
    assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("expired"));
    // results() is empty because the page made no callback.
    assertEquals("", results());
    // The save button is not rendered, so the expired page cannot change the folder.
    assertTrue(page.getElementsById("FISV:save").isEmpty());
  }

  @Test
  public void taskFlowsStartWithTheirParameters() throws Exception
  {
    Folder folder = folder(library());
    Revision revision = checkIn(folder, "Flow" + System.nanoTime());
    // The /faces/intg/ pages are the task flows as a host application starts them, with their
    // parameters in the query string.
    String base = WebAppTestSupport.baseUrl() + "/faces/intg/";
    assertTrue(m_Browser.<HtmlPage>getPage(base + "wccmain?fFolderGUID=" + folder.getFFolderGUID()).asNormalizedText()
      .contains(revision.getDDocTitle()));
    assertEquals(revision.getDDocTitle(), m_Browser.<HtmlPage>getPage(base + "wccdoc?dDocName=" + revision.getDDocName())
      .getHtmlElementById("otTitle").asNormalizedText());
    // The viewer takes the dID as the parameter DID and shows the title, then the dDocName and the
    // dID in brackets.
    assertEquals(revision.getDDocTitle() + " (" + revision.getDDocName() + ", " + revision.getDID() + ")",
      m_Browser.<HtmlPage>getPage(base + "wccviewer?DID=" + revision.getDID()).getHtmlElementById("otTitle").asNormalizedText());
    // An unknown folder GUID gives this message instead of an error page.
    assertEquals("The folder does not exist or you cannot see it.",
      m_Browser.<HtmlPage>getPage(base + "wccmain?fFolderGUID=NOSUCH").getHtmlElementById("otError").asNormalizedText());
  }

  @Test
  public void pickedDocumentsReturnToTheCaller() throws Exception
  {
    Folder folder = folder(library());
    Revision revision = checkIn(folder, "Pick" + System.nanoTime());
    // In FilePicker mode the folder view picks documents instead of opening them. selectDocuments
    // returns the ticked rows to the caller page.
    HtmlPage page = m_Browser.getPage(WebAppTestSupport.baseUrl() + "/faces/intg/wccmain?overrideMode=FilePicker&fFolderGUID="
      + folder.getFFolderGUID());
    ((HtmlCheckBoxInput)page.getByXPath("//input[contains(@id,'sbcSelect')]").get(0)).setChecked(true);
    page = page.getHtmlElementById("selectDocuments").click();
    // Each returned document is shown as its dDocName, its dID and its original file name,
    // separated by spaces.
    assertEquals(revision.getDDocName() + " " + revision.getDID() + " " + revision.getDOriginalName(),
      page.getHtmlElementById("itDocuments:0:otDocument").asNormalizedText());
  }

  @Test
  public void documentViewShowsTheTabsOfTheHostConfiguration() throws Exception
  {
    Revision revision = checkIn(library(), "Tabs" + System.nanoTime());
    HtmlPage page = m_Browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccdoc?dID=" + revision.getDID());
    String text = page.asNormalizedText();
    // The host configuration decides which tabs appear: Summary, Metadata and Preview are shown,
    // Security is not.
    assertTrue(text, text.contains("Summary") && text.contains("Metadata") && text.contains("Preview") && !text.contains("Security"));
    assertTrue(text, page.getAnchorByText("Host notes") != null && page.getElementById("glDownload") != null);
    // The host's tab shows the revision in a frame, and the page in that frame must carry the same
    // document title.
    page = page.getAnchorByText("Host notes").click();
    HtmlInlineFrame frame = page.getFirstByXPath("//iframe");
    assertEquals(revision.getDDocTitle(), ((HtmlPage)frame.getEnclosedPage()).getHtmlElementById("otTitle").asNormalizedText());
  }

  @Test
  public void aSubfolderOpenedInTheEmbeddedFlowListsItsDocuments() throws Exception
  {
    Folder parent = folder(library());
    Folder subfolder = folder(parent);
    Revision revision = checkIn(subfolder, "Sub" + System.nanoTime());
    HtmlPage page = m_Browser.getPage(WebAppTestSupport.baseUrl() + "/faces/intg/wccmain?fFolderGUID=" + parent.getFFolderGUID());
    page = page.getAnchorByText(subfolder.getFFolderName()).click();
    // settle() waits for the folder change to finish and returns the page that is then shown.
    page = WebAppTestSupport.settle(m_Browser);
    assertTrue(page.asNormalizedText(), page.asNormalizedText().contains(revision.getDOriginalName()));
  }

  @Test
  public void restrictedNavigationRefusesAShortcutToTheFolderBesideWhoseNameBeginsLikeTheStartFolder() throws Exception
  {
    Folder start = folder(library());
    Folder beside = new Folder();
    beside.setFParentGUID(start.getFParentGUID());
    // The neighbour's name is the start folder's name plus "B", for example "Folder123" and
    // "Folder123B". A comparison that only looks at how the path begins would accept it as inside
    // the start folder.
    beside.setFFolderName(start.getFFolderName() + "B");
    beside = FolderManager.getInstance().create(beside);
    Folder shortcut = new Folder();
    shortcut.setFParentGUID(start.getFFolderGUID());
    shortcut.setFFolderName("Shortcut" + System.nanoTime());
    // The shortcut sits inside the start folder but points at the neighbour, which is outside it.
    shortcut.setFTargetGUID(beside.getFFolderGUID());
    FolderManager.getInstance().create(shortcut);
    HtmlPage page = m_Browser.getPage(WebAppTestSupport.baseUrl() + "/faces/intg/wccmain?restrictNavigationMode=true&fFolderGUID=" + start.getFFolderGUID());
    page = page.getAnchorByText(shortcut.getFFolderName()).click();
    page = WebAppTestSupport.settle(m_Browser);
    // Restricted navigation refuses to follow the shortcut and shows this message.
    assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("You cannot open folders here."));
  }

  @Test
  public void hostConfigurationAddsItsDocumentLink() throws Exception
  {
    Folder folder = folder(library());
    Revision revision = checkIn(folder, "Host" + System.nanoTime());
    HtmlPage page = m_Browser.getPage(WebAppTestSupport.baseUrl() + "/faces/intg/wccmain?fFolderGUID=" + folder.getFFolderGUID());
    ((HtmlCheckBoxInput)page.getByXPath("//input[contains(@id,'sbcSelect')]").get(0)).setChecked(true);
    // Posts form f1 so the server learns which row is ticked before the Links popup opens.
    page.executeJavaScript("submitForm('f1', 0)");
    m_Browser.waitForBackgroundJavaScript(2000);
    // The submit replaced the page, so the window's current page is read again instead of using
    // the old reference.
    page = (HtmlPage)m_Browser.getCurrentWindow().getEnclosedPage();
    page = page.getHtmlElementById("clLinks").click();
    // The Links popup lists the address that the host configuration builds from the document's
    // dDocName.
    assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("http://host.invalid/documents/" + revision.getDDocName()));
  }
}
