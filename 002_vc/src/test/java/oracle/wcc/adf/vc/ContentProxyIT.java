/*
 * The content proxy in the running web app: a document checked in through the model is served
 * back, byte for byte, to a signed-in browser at the URL that UrlUtils builds for its file (the
 * download link of the document view).
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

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
  @Test
  public void checkedInFileIsServedThroughTheProxy() throws Exception
  {
    String base = WebAppTestSupport.baseUrl();
    WebAppTestSupport.actAs("alice");
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Proxy" + System.nanoTime());
    Revision revision = new Revision();
    revision.setFParentGUID(FolderManager.getInstance().create(library).getFFolderGUID());
    byte[] content = "proxied bytes".getBytes(StandardCharsets.UTF_8);
    revision.setValue("dDocTitle", "Proxied");
    revision.setDOriginalName("proxied.txt");
    revision.setDFileSize(content.length);
    BigInteger dID = DocumentManager.getInstance().checkIn(revision, true, false, true, new ByteArrayInputStream(content), "text/plain");

    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      WebAppTestSupport.signIn(browser, "alice", "welcome1");
      HtmlPage view = browser.getPage(base + "/faces/wccdoc?dID=" + dID);
      String url = view.getElementById("glDownload").getAttribute("href");
      Page file = browser.getPage(view.getFullyQualifiedUrl(url));
      assertEquals(200, file.getWebResponse().getStatusCode());
      assertArrayEquals(content, IOUtils.toByteArray(file.getWebResponse().getContentAsStream()));
    }
  }
}
