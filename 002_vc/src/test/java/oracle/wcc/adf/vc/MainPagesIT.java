/*
 * Tests of the main view's frame (tabs, preferences, pins, messages), the sign-in, error and
 * accessibility pages, used through their pages as a user would.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import com.gargoylesoftware.htmlunit.HttpMethod;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.util.NameValuePair;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.UserManager;
import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Each test opens its own browser, so cookies and sessions are not shared between tests. Names
 * that must be unique on the server carry System.nanoTime.
 */
public class MainPagesIT
{
  /**
   * Signs the user in through the login page.
   * @return The page the browser ends on.
   */
  private static HtmlPage signIn(WebClient browser, String user, String password) throws Exception
  {
    // Unlike WebAppTestSupport.signIn, this fills the login page's own fields, so a failed sign-in
    // leaves the browser on that page with its message.
    HtmlPage page = browser.getPage(WebAppTestSupport.baseUrl() + "/adfAuthentication?login=true");
    ((HtmlInput)page.getElementById("username")).setValueAttribute(user);
    ((HtmlInput)page.getElementById("password")).setValueAttribute(password);
    return click(page, "login");
  }

  /**
   * Signs the user in and opens the main view, passing the accessibility page if it comes.
   */
  private static HtmlPage open(WebClient browser, String user) throws Exception
  {
    HtmlPage page = signIn(browser, user, "welcome1");
    // The accessibility page appears after sign-in only when the user's prompt property asks for
    // it (see accessibilityPageAfterSignIn). Continuing from it lands on the main view.
    return url(page).contains("/wccacc") ? click(page, "bContinue") : page;
  }

  /**
   * Clicks the element of the client id.
   */
  private static HtmlPage click(HtmlPage page, String id) throws Exception
  {
    // Returns the page that click gives without waiting for background scripts. Tests that trigger
    // a partial post call settle instead.
    return page.getHtmlElementById(id).click();
  }

  /**
   * Clicks the button of the text, such as a popup's Yes.
   */
  private static HtmlPage press(HtmlPage page, String text) throws Exception
  {
    // If no button has this text, button is null and the click throws NullPointerException.
    HtmlElement button = page.getFirstByXPath("//button[normalize-space(.)='" + text + "']");
    return button.click();
  }

  /**
   * @return The page once the browser has applied a partial update it waits for.
   */
  private static HtmlPage settle(WebClient browser) throws Exception
  {
    return WebAppTestSupport.settle(browser);
  }

  private static String text(HtmlPage page)
  {
    return page.asNormalizedText();
  }

  private static String url(HtmlPage page)
  {
    return page.getUrl().toString();
  }

  /**
   * @return The user's properties, read afresh from the content server.
   */
  private static UserProperties properties(String user)
  {
    WebAppTestSupport.actAs(user);
    // The session call reads the properties of the user that actAs made current on this thread.
    return WccContext.getWccSession().getUserProperties();
  }

  @Test
  public void signInWithWrongThenRightPasswordAndSkipLoginPageWhenSignedIn() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = signIn(browser, "alice", "wrong");
      assertTrue(text(page).contains("The user name or password is not valid."));
      // A wrong password keeps the login form on screen, so the same page can be submitted again.
      assertTrue(page.getElementById("username") != null);

      ((HtmlInput)page.getElementById("password")).setValueAttribute("welcome1");
      page = click(page, "login");
      // Depending on that user's accessibility prompt, the right password leads to either the main
      // view or the accessibility page.
      assertTrue(url(page), url(page).contains("/wccmain") || url(page).contains("/wccacc"));

      page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wcclogin");
      // A user who is already signed in and asks for the login page is sent on to the main view.
      assertTrue(url(page), url(page).contains("/wccmain"));
    }
  }

  @Test
  public void signOut() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(open(browser, "bob"), "clSignOut");
      assertTrue(url(page), url(page).contains("/wcclogin"));
      page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccdoc");
      // After sign-out, a protected page sends the browser back to the login page.
      assertTrue(url(page), url(page).contains("/wcclogin"));
      assertTrue(page.getElementById("username") != null);
    }
  }

  @Test
  public void openMainViewWithUrlParameters() throws Exception
  {
    // The library is created as carol, so carol can open it in the browser.
    WebAppTestSupport.actAs("carol");
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Url" + System.nanoTime());
    Folder folder = FolderManager.getInstance().create(library);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      open(browser, "carol");
      // The fFolderGUID parameter opens the folder directly, and its name shows on the page.
      HtmlPage page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain?fFolderGUID="
                                      + folder.getFFolderGUID());
      assertTrue(text(page), text(page).contains(folder.getFFolderName()));

      // The page parameter picks the view; the favorites view is recognised by its guidance text.
      page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain?page=favorite-list");
      assertTrue(text(page).contains("Your favorites are listed in the order you added them."));
    }
  }

  @Test
  public void switchMainTabs() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "carol");
      // Each tab is recognised by a text that only its view shows.
      page = click(page, "glb:clLibraries");
      assertTrue(text(page).contains("Checked Out Content"));
      page = click(page, "glb:clFolders");
      assertTrue(text(page).contains("Search folders"));
      page = click(page, "glb:clFavorites");
      assertTrue(text(page).contains("Search favorites"));
      page = click(page, "glb:clTrash");
      assertTrue(text(page).contains("Empty trash"));
      page = click(page, "glb:clWorkflow");
      assertTrue(text(page).contains("Content in Workflow"));
      page = click(page, "glb:clDocuments");
      assertTrue(text(page).contains("Search documents"));
    }
  }

  @Test
  public void editPreferences() throws Exception
  {
    String name = "Carol " + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(open(browser, "carol"), "clPreferences");
      ((HtmlCheckBoxInput)page.getElementById("sbcSystemDefaults")).setChecked(false);
      ((HtmlInput)page.getElementById("itFullName")).setValueAttribute(name);
      page = click(page, "bSavePreferences");
      // The browser session is closed before the check below, which reads the saved full name
      // through the model rather than the page.
      assertTrue(text(page).contains("Your preferences were saved."));
    }
    WebAppTestSupport.actAs("carol");
    assertEquals(name, UserManager.getInstance().getCurrentUserForUpdate(WccContext.getWccInstance(null)).getDFullName());
  }

  @Test
  public void pinTheStateAndReopenIt() throws Exception
  {
    String label = "Pin" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(open(browser, "alice"), "glb:clLibraries");
      // A pin captures the current view (libraries here), which the link of its label restores
      // later.
      page = click(page, "pinIcon");
      ((HtmlInput)page.getElementById("itPinLabel")).setValueAttribute(label);
      page = click(page, "bAddPin");
      assertTrue(text(page).contains("The pin was added."));

      page = click(page, "glb:clDocuments");
      // Moving to the documents tab first proves that following the pin really changes the view.
      assertFalse(text(page).contains("Checked Out Content"));
      page = page.getAnchorByText(label).click();
      assertTrue(text(page).contains("Checked Out Content"));
    }
  }

  @Test
  public void dismissMessagesAndSwitchGuidanceOff() throws Exception
  {
    String label = "Pin" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(open(browser, "bob"), "pinIcon");
      ((HtmlInput)page.getElementById("itPinLabel")).setValueAttribute(label);
      page = click(page, "bAddPin");
      assertTrue(text(page).contains("The pin was added."));
      // Closing the message bar removes the confirmation from the page.
      page = click(page, "clGmbClose");
      assertFalse(text(page).contains("The pin was added."));

      page = click(page, "glb:clFavorites");
      assertTrue(text(page).contains("Your favorites are listed in the order you added them."));
      ((HtmlCheckBoxInput)page.getElementById("sbcGdmbOff")).setChecked(true);
      // Checking the box starts a partial post. settle waits for it to finish and for the
      // double-submit guard to pass, otherwise the next click could be dropped.
      page = settle(browser);
      page = click(page, "glb:clFavorites");
      // The favorites guidance is gone once it has been switched off.
      assertFalse(text(page).contains("Your favorites are listed in the order you added them."));
    }
  }

  @Test
  public void errorPageAndBack() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      open(browser, "alice");
      // This pin parameter makes the main view fail, so the error page is shown.
      HtmlPage page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain?pin=%7Bbroken");
      assertTrue(text(page).contains("An unexpected error occurred."));
      // The error page's back button returns to the main view on its documents tab.
      page = click(page, "back");
      assertTrue(url(page), url(page).contains("/wccmain"));
      assertTrue(text(page).contains("Search documents"));
    }
  }

  @Test
  public void accessibilityPageAfterSignIn() throws Exception
  {
    UserProperties properties = properties("sysadmin");
    properties.setBooleanProperty(AccessibilityPreferences.USER_PROPERTY_PROMPTPOSTLOGIN, true);
    // The flush writes the property to the server before the browser signs in, so the sign-in sees
    // it.
    properties.flush(true);
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = signIn(browser, "sysadmin", "welcome1");
      assertTrue(url(page), url(page).contains("/wccacc"));
      ((HtmlCheckBoxInput)page.getElementById("sbcLargeFonts")).setChecked(true);
      page = click(page, "bContinue");
      assertTrue(url(page), url(page).contains("/wccmain"));
    }
    properties = properties("sysadmin");
    // Passing the accessibility page switches the prompt off; a fresh read returns FALSE.
    assertEquals(Boolean.FALSE, properties.getBooleanProperty(AccessibilityPreferences.USER_PROPERTY_PROMPTPOSTLOGIN));
  }

  @Test
  public void overwriteAndRemovePin() throws Exception
  {
    String label = "Pin" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(open(browser, "alice"), "pinIcon");
      ((HtmlInput)page.getElementById("itPinLabel")).setValueAttribute(label);
      // The first pin is saved on the documents view; the second, under the same label, is taken
      // on the folders view.
      page = click(click(page, "bAddPin"), "glb:clFolders");
      page = click(page, "pinIcon");
      ((HtmlInput)page.getElementById("itPinLabel")).setValueAttribute(label);
      // A second pin with an existing label asks for confirmation, and pressing Yes replaces the
      // first pin.
      page = press(click(page, "bAddPin"), "Yes");
      assertTrue(text(page).contains("Pin " + label + " was replaced."));

      // Each pin's remove link carries the title "Remove" plus its label.
      HtmlAnchor remove = page.getFirstByXPath("//a[@title='Remove " + label + "']");
      page = remove.click();
      assertTrue(text(page).contains("The pin was removed."));
      assertFalse(text(page).contains(label));
    }
  }

  @Test
  public void pagesAreNotCachedAndKeepTheirFrameAncestors() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice");
      assertEquals("no-store", page.getWebResponse().getResponseHeaderValue("Cache-Control"));
      // The policy header must keep frame-ancestors 'self'; other directives may also be present.
      assertTrue(page.getWebResponse().getResponseHeaderValue("Content-Security-Policy")
                 .contains("frame-ancestors 'self'"));
    }
  }

  @Test
  public void anotherUserSigningInInTheSameBrowserSeesOnlyTheirOwnState() throws Exception
  {
    String label = "Pin" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(open(browser, "alice"), "pinIcon");
      ((HtmlInput)page.getElementById("itPinLabel")).setValueAttribute(label);
      assertTrue(text(click(page, "bAddPin")).contains(label));

      // The second user signs in within the same browser without signing out, so cookies from the
      // first sign-in are still present.
      WebAppTestSupport.signIn(browser, "bob", "welcome1");
      page = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain");
      // alice's pin label must not appear in bob's main view.
      assertFalse(text(page).contains(label));
    }
  }

  @Test
  public void windowsBeyondTheLimitAreDiscarded() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = postFromDiscardedWindow(browser, open(browser, "carol"));
      // A post from a discarded main window is not an error. The browser gets status 200 and ends
      // on the plain main view, even though the post named the libraries tab as its source.
      assertEquals(200, page.getWebResponse().getStatusCode());
      assertTrue(url(page), url(page).endsWith("/wcc/faces/wccmain"));
      assertTrue(text(page).contains("Search documents"));
    }
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      open(browser, "carol");
      // For a page other than the main view, a post from a discarded window leads to the expired
      // page instead.
      Page page = postFromDiscardedWindow(browser, browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccacc"));
      assertTrue(page.getUrl().toString(), page.getUrl().toString().endsWith("/wcc/wcc/expired.html"));
    }
  }

  /**
   * Opens ten main windows after the window of the page, then posts the page's form.
   */
  private static <P extends Page> P postFromDiscardedWindow(WebClient browser, HtmlPage first) throws Exception
  {
    // Copies the three hidden fields that tie a post to its form, window and view state, then adds
    // the libraries tab link as the event source.
    List<NameValuePair> post = new ArrayList<NameValuePair>();
    for (String name : new String[] { "org.apache.myfaces.trinidad.faces.FORM", "_windowId",
                                      "javax.faces.ViewState" })
    {
      post.add(new NameValuePair(name, first.getForms().get(0).getInputByName(name).getValueAttribute()));
    }
    post.add(new NameValuePair("source", "glb:clLibraries"));
    for (int i = 0; i < 10; i++)
    {
      // Each GET opens a new main window, so ten of them push the first page's window past the
      // limit.
      browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccmain");
    }
    // The form's action attribute is resolved against the page's own URL to get the post address.
    WebRequest request = new WebRequest(new URL(first.getUrl(), first.getForms().get(0).getActionAttribute()),
                                        HttpMethod.POST);
    request.setRequestParameters(post);
    // P is inferred from the caller's variable, so an HTML response assigned to a Page works,
    // while a non-HTML response assigned to an HtmlPage fails with ClassCastException.
    return browser.getPage(request);
  }

  @Test
  public void helpFollowsThePage() throws Exception
  {
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = click(open(browser, "alice"), "glb:clLibraries");
      // The help link's topic follows the current view, here the libraries page.
      assertTrue(page.getAnchorByText("Help").getHrefAttribute().contains("topic=libraries_page"));
      page = click(page, "glb:clFavorites");
      HtmlAnchor help = page.getAnchorByText("Help");
      // Fetches the help URL itself; the response must name the favorites topic and the English
      // locale.
      String topic = browser.getPage(page.getFullyQualifiedUrl(help.getHrefAttribute())).getWebResponse().getContentAsString();
      assertTrue(topic, topic.contains("Help topic favorites_page") && topic.contains("Locale: en"));
    }
  }

  @Test
  public void featureFlagsAndSkinReachThePage() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    // The flags are read as alice on the test's thread, and the tab links must be present exactly
    // when each flag is on.
    boolean trash = ElFunctions.isTrashEnabled();
    boolean clipboard = ElFunctions.isDamEnabled();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = open(browser, "alice");
      assertEquals(trash, page.getElementById("glb:clTrash") != null);
      assertEquals(clipboard, page.getElementById("glb:clClipboard") != null);
      // The page must refer to the skin's resources by the path /casablanca-desktop.
      assertTrue(page.getWebResponse().getContentAsString().contains("/casablanca-desktop"));
    }
  }

  @Test
  public void jumpToANewLibraryFromItsMessage() throws Exception
  {
    String name = "Jump" + System.nanoTime();
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      // The new-library wizard is reached from the libraries tab. Its name field is ELW:it7, and
      // Finish posts a message whose link opens the new library.
      HtmlPage page = click(click(open(browser, "sysadmin"), "glb:clLibraries"), "LIBSV:libNew");
      ((HtmlInput)page.getElementById("ELW:it7")).setValueAttribute(name);
      page = click(page, "ELW:elwFinish");
      page = click(page, "clGmbLink");
      assertTrue(text(page), text(page).contains("Search in " + name));
    }
  }
}
