/*
 * Test support for the web app's tests (*IT, run after the war is packaged): starts the war in an
 * embedded Jetty on a free port (where the content server stand-in's web address points), with
 * the realm of WEB-INF/realm.properties, once for all tests.
 * The web app loads its classes from the test class path first, so the tests and the web app
 * share the in-process content server stand-in.
 */
package oracle.wcc.adf.vc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import contentserver.ConfigurationServices;

import oracle.adf.share.ADFContext;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Revision;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web app for tests.
 */
public final class WebAppTestSupport
{
  private static Server s_Server;
  private static final int PORT = freePort();

  static
  {
    // The content server stand-in's web address is in this Jetty, as the start sets it.
    System.setProperty(ConfigurationServices.HTTP_ROOT, "http://localhost:" + PORT + "/wcc/cs/");
  }

  private WebAppTestSupport()
  {
  }

  /**
   * @return The web app's base URL, such as http://localhost:PORT/wcc, starting it on first use.
   * @throws Exception If it cannot start.
   */
  public static synchronized String baseUrl() throws Exception
  {
    if (s_Server == null)
    {
      Server server = new Server(PORT);
      Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
        "org.eclipse.jetty.annotations.AnnotationConfiguration");
      server.addBean(new HashLoginService("wcc", "src/main/webapp/WEB-INF/realm.properties"));
      WebAppContext webApp = new WebAppContext();
      webApp.setContextPath("/wcc");
      webApp.setWar(testWebApp().getPath());
      webApp.setParentLoaderPriority(true);
      server.setHandler(webApp);
      server.start();
      s_Server = server;
    }
    return "http://localhost:" + ((ServerConnector)s_Server.getConnectors()[0]).getLocalPort() + "/wcc";
  }

  private static int freePort()
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
    catch (IOException ioe)
    {
      throw new IllegalStateException(ioe);
    }
  }

  /**
   * @return A copy of the packaged web app whose WEB-INF/lib keeps only the JSF jar (for its tag
   * library's listener): the other jars are on the test class path, which the web app loads first,
   * and their configuration must not be found twice.
   * @throws IOException If the copy fails.
   */
  private static File testWebApp() throws IOException
  {
    final Path from = Paths.get("target/wcc");
    final Path to = Paths.get("target/it-webapp");
    if (Files.exists(to))
    {
      Files.walkFileTree(to, new SimpleFileVisitor<Path>()
      {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
        {
          Files.delete(file);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
        {
          Files.delete(dir);
          return FileVisitResult.CONTINUE;
        }
      });
    }
    Files.walkFileTree(from, new SimpleFileVisitor<Path>()
    {
      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
      {
        Files.createDirectories(to.resolve(from.relativize(dir).toString()));
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
      {
        String name = file.getFileName().toString();
        if (!name.endsWith(".jar") || name.startsWith("javax.faces-"))
        {
          Files.copy(file, to.resolve(from.relativize(file).toString()));
        }
        return FileVisitResult.CONTINUE;
      }
    });
    return to.toFile();
  }

  /**
   * @return A browser that runs the pages' scripts and does not fail on their errors.
   */
  public static WebClient newBrowser()
  {
    WebClient browser = new WebClient(BrowserVersion.FIREFOX);
    browser.setAjaxController(new NicelyResynchronizingAjaxController());
    browser.getOptions().setThrowExceptionOnScriptError(false);
    browser.getOptions().setThrowExceptionOnFailingStatusCode(false);
    browser.getOptions().setCssEnabled(false);
    return browser;
  }

  /**
   * Waits until the browser has applied the partial update it waits for, and then until the page
   * takes another submit: Trinidad's script drops a submit that comes within 200 ms of the one
   * before (its guard against double clicks), and a partial update keeps the page, with the time of
   * its last submit.
   * @param browser The browser.
   * @return The page the browser shows.
   * @throws InterruptedException If the wait is interrupted.
   */
  public static HtmlPage settle(WebClient browser) throws InterruptedException
  {
    browser.waitForBackgroundJavaScript(5000);
    return waitOutGuard((HtmlPage)browser.getCurrentWindow().getEnclosedPage());
  }

  /**
   * Waits until the page takes another submit (see {@link #settle}).
   * @param page The page, such as one in a frame.
   * @return The page.
   * @throws InterruptedException If the wait is interrupted.
   */
  public static HtmlPage waitOutGuard(HtmlPage page) throws InterruptedException
  {
    Object wait = page.executeJavaScript("window._lastDateSubmitted ? 200 - (new Date() - _lastDateSubmitted) : 0")
      .getJavaScriptResult();
    if (((Number)wait).longValue() > 0)
    {
      Thread.sleep(((Number)wait).longValue());
    }
    return page;
  }

  /**
   * Signs the user in and opens the folder: types its name into the search bar and follows the
   * instant result.
   * @param browser The browser.
   * @param user The user.
   * @param folder The folder.
   * @return The page the browser then shows.
   * @throws Exception If a request fails.
   */
  public static HtmlPage openFolder(WebClient browser, String user, Folder folder) throws Exception
  {
    signIn(browser, user, "welcome1");
    HtmlPage page = browser.getPage(baseUrl() + "/faces/wccmain");
    ((HtmlInput)page.getElementById("itSearchText")).setValueAttribute(folder.getFFolderName());
    page = page.getHtmlElementById("cilInstant").click();
    return page.getAnchorByText(folder.getFFolderName()).click();
  }

  /**
   * Signs a user in through the container's form login.
   * @param browser The browser.
   * @param user The user.
   * @param password The password.
   * @return The page the browser ends on.
   * @throws Exception If a request fails.
   */
  public static Page signIn(WebClient browser, String user, String password) throws Exception
  {
    browser.getPage(baseUrl() + "/adfAuthentication?login=true");
    return browser.getPage(new URL(baseUrl() + "/j_security_check?j_username=" + user + "&j_password=" + password));
  }

  /**
   * Makes the user the signed-in user of the test's own thread, for calls into the model.
   * @param user The user.
   */
  public static void actAs(String user)
  {
    ADFContext.setCurrent(new ADFContext(user));
  }

  /**
   * @return A new library of the user acted as, named after the prefix.
   */
  public static Folder library(String prefix)
  {
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName(prefix + System.nanoTime());
    return FolderManager.getInstance().create(library);
  }

  /**
   * @return A new folder in the parent.
   */
  public static Folder folder(Folder parent, String name)
  {
    Folder folder = new Folder();
    folder.setFParentGUID(parent.getFFolderGUID());
    folder.setFFolderName(name);
    return FolderManager.getInstance().create(folder);
  }

  /**
   * Checks in a text document into the folder (none: unfiled); metadata fields and values follow
   * in pairs.
   * @return Its revision as the content server holds it.
   */
  public static Revision document(Folder folder, String name, String text, String... values)
  {
    byte[] content = text.getBytes(StandardCharsets.UTF_8);
    Revision revision = new Revision();
    revision.setFParentGUID(folder == null ? null : folder.getFFolderGUID());
    revision.setValue("dDocTitle", name);
    revision.setDOriginalName(name);
    revision.setDFileSize(content.length);
    for (int i = 0; i < values.length; i += 2)
    {
      revision.setValue(values[i], values[i + 1]);
    }
    BigInteger dID = DocumentManager.getInstance().checkIn(revision, true, false, true,
      new ByteArrayInputStream(content), "text/plain");
    return DocumentManager.getInstance().findByDID(null, dID);
  }
}
