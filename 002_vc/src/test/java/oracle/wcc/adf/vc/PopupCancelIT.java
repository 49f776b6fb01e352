/*
 * Tests of closing a popup through its close link (the popup's cancel), used through the pages as
 * a user would.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlFileInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.WccContext;

import org.junit.Test;

/**
 * Its click helper settles after every click, because opening the popup, adding a file and closing
 * each run partial posts.
 */
public class PopupCancelIT
{
  /**
   * Clicks the element of the client id.
   */
  private static HtmlPage click(HtmlPage page, String id) throws Exception
  {
    page.getHtmlElementById(id).click();
    // Returns the page that settle finds, not the click's result, so the partial update and the
    // 200 ms submit guard have passed before the next step.
    return WebAppTestSupport.settle(page.getWebClient());
  }

  /**
   * @return Whether a temporary upload file of the token is on disk.
   */
  private static boolean temporaryFile(String token)
  {
    // Uploaded files wait under the configured temporary directory, in files whose names end with
    // a dash and the upload token.
    File directory = new File(WccContext.getWccConfiguration().getTemporaryDirectory(), "WccAdfTempContentUpload/ToServer");
    String[] names = directory.list((dir, name) -> name.endsWith("-" + token));
    // File.list returns null when the directory does not exist, which counts as no file.
    return names != null && names.length > 0;
  }

  @Test
  public void closingTheUploadPopupDeletesItsTemporaryFiles() throws Exception
  {
    WebAppTestSupport.actAs("alice");
    Folder library = WebAppTestSupport.library("CloseUpload");
    File file = File.createTempFile("closed", ".txt");
    Files.write(file.toPath(), "closed bytes".getBytes(StandardCharsets.UTF_8));
    try (WebClient browser = WebAppTestSupport.newBrowser())
    {
      HtmlPage page = WebAppTestSupport.openFolder(browser, "alice", library);
      ((HtmlElement)page.getFirstByXPath("//a[normalize-space(.)='Upload: Standard Document']")).click();
      // settle lets the popup open before Browse is clicked.
      page = click(WebAppTestSupport.settle(browser), "clBrowse");
      ((HtmlFileInput)page.getElementById("uploadFileInput")).setFiles(file);
      page = click(page, "cbAddFile");
      // The token is read from the page's script, where it is passed as the drop zone's token
      // parameter.
      Matcher token = Pattern.compile("pglDropZone:param.token':'([^']+)'").matcher(page.getWebResponse().getContentAsString());
      assertTrue(page.asNormalizedText(), token.find());
      // After Add, the file is on disk under its token, so the deletion checked below is a real
      // change.
      assertTrue(temporaryFile(token.group(1)));

      page = click(page, "checkInUploadPopup::close");
      // Closing through the popup's close link cancels the upload, and its temporary files are
      // deleted.
      assertFalse(temporaryFile(token.group(1)));
      // The popup's element stays in the page but shows no text once closed.
      assertEquals("", page.getElementById("checkInUploadPopup").asNormalizedText());
    }
    finally
    {
      // Runs after the browser is closed and deletes the local source file whether the test passed
      // or failed.
      file.delete();
    }
  }
}
