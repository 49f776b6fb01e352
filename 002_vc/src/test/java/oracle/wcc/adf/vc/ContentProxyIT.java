/*
 * The content proxy in the running web app: a document checked in through the model is served
 * back, byte for byte, to a signed-in browser at the URL that UrlUtils builds for its file (the
 * download link of the document view), and a PDF as its annotated PDF download, which a file of
 * another type does not have; an image's thumbnail is served at the document view's thumbnail
 * address.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import org.apache.commons.io.IOUtils;

import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Revision;

import org.junit.Test;

public class ContentProxyIT
{
  /**
   * Checks a file in as alice, in a new library, and returns its dID.
   */
  private static BigInteger checkIn(String name, byte[] content, String type) throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Proxy" + System.nanoTime());
    Revision revision = new Revision();
    revision.setFParentGUID(FolderManager.getInstance().create(library).getFFolderGUID());
    revision.setValue("dDocTitle", "Proxied");
    revision.setDOriginalName(name);
    revision.setDFileSize(content.length);
    return DocumentManager.getInstance().checkIn(revision, true, false, true, new ByteArrayInputStream(content), type);
  }

  /**
   * Opens the document view of the dID and follows its link of the id.
   */
  private static Page follow(WebClient browser, BigInteger dID, String id) throws Exception
  {
    HtmlPage view = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccdoc?dID=" + dID);
    return browser.getPage(view.getFullyQualifiedUrl(view.getElementById(id).getAttribute("href")));
  }

  @Test
  public void checkedInFileIsServedThroughTheProxy() throws Exception
  {
    byte[] content = "proxied bytes".getBytes(StandardCharsets.UTF_8);
    BigInteger dID = checkIn("proxied.txt", content, "text/plain");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      Page file = follow(browser, dID, "glDownload");
      assertEquals(200, file.getWebResponse().getStatusCode());
      assertArrayEquals(content, IOUtils.toByteArray(file.getWebResponse().getContentAsStream()));
    }
  }

  @Test
  public void pdfIsItsOwnAnnotatedPdfButNoTiff() throws Exception
  {
    byte[] content = "%PDF-1.4 annotated".getBytes(StandardCharsets.UTF_8);
    BigInteger dID = checkIn("annotated.pdf", content, "application/pdf");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      Page file = follow(browser, dID, "glAnnotatedPdf");
      assertEquals("application/pdf", file.getWebResponse().getContentType());
      assertArrayEquals(content, IOUtils.toByteArray(file.getWebResponse().getContentAsStream()));
      assertEquals(404, follow(browser, dID, "glAnnotatedTiff").getWebResponse().getStatusCode());
    }
  }

  @Test
  public void imageHasAThumbnail() throws Exception
  {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
    BigInteger dID = checkIn("picture.png", png.toByteArray(), "image/png");
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      HtmlPage view = browser.getPage(WebAppTestSupport.baseUrl() + "/faces/wccdoc?dID=" + dID);
      Page thumbnail = browser.getPage(view.getFullyQualifiedUrl(view.getElementById("iThumbnail").getAttribute("src")));
      assertEquals("image/png", thumbnail.getWebResponse().getContentType());
      BufferedImage image = ImageIO.read(thumbnail.getWebResponse().getContentAsStream());
      assertEquals(80, image.getWidth());
      assertEquals(40, image.getHeight());
    }
  }
}
