/*
 * The imaging viewer's part, which cannot be had here, done against WccContentServiceProviderImpl:
 * a text document is checked in to the in-process content server (which starts empty), the
 * provider is asked for its file as the viewer asks, and the file's size and headers are printed
 * and checked.
 */
package oracle.wcc.adf.vc.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import oracle.adf.share.ADFContext;
import oracle.imaging.repository.api.ContentServiceProvider;
import oracle.imaging.repository.api.StreamWithHeaders;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.vc.viewer.impl.WccContentServiceProviderImpl;

import org.junit.Test;

public class ViewerExampleTest
{
  @Test
  public void providerServesTheCheckedInFile() throws Exception
  {
    ADFContext.setCurrent(new ADFContext("alice"));
    // The nanoTime suffix makes each run's bytes distinct, so the final comparison cannot pass on
    // a file left by an earlier check-in.
    byte[] content = ("A page for the imaging viewer " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
    Library library = new Library();
    library.setFLibraryType(1);
    // A unique folder name keeps this folder from clashing with another of the same name in the
    // same server.
    library.setFFolderName("Viewer" + System.nanoTime());
    Revision revision = new Revision();
    revision.setFParentGUID(FolderManager.getInstance().create(library).getFFolderGUID());
    revision.setValue("dDocTitle", "page.txt");
    revision.setDOriginalName("page.txt");
    // The declared size matches the stream handed to checkIn, and the Content-Length check below
    // expects this same count.
    revision.setDFileSize(content.length);
    // The returned dID is the only key the viewer's request carries.
    BigInteger dID = DocumentManager.getInstance().checkIn(revision, true, false, true,
      new ByteArrayInputStream(content), "text/plain");

    // The viewer's request.
    ContentServiceProvider provider = new WccContentServiceProviderImpl();
    Map<String, Object> params = Collections.<String, Object>singletonMap("dID", dID.toString());
    StreamWithHeaders file = provider.getResponseStream(null, ContentServiceProvider.ServiceName.GET_FILE, params);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Try-with-resources closes the provider's stream even if a read throws.
    try (InputStream in = file.getInputStream())
    {
      // Reads byte by byte until read gives -1 at end of stream.
      for (int b = in.read(); b >= 0; b = in.read())
      {
        out.write(b);
      }
    }

    // Printing is only for a person reading the run; no assertion depends on it.
    System.out.println("dID " + dID + ": " + out.size() + " bytes");
    for (Map.Entry<String, String> header : file.getHeaders().entrySet())
    {
      System.out.println(header.getKey() + ": " + header.getValue());
    }
    assertArrayEquals(content, out.toByteArray());
    assertEquals("text/plain", file.getHeaders().get("Content-Type"));
    // All the text is ASCII, so bytes equal characters: 30 for the fixed prefix plus the nanoTime
    // digits, for example 15 digits gives 45 and a header of "45".
    assertEquals(String.valueOf(content.length), file.getHeaders().get("Content-Length"));
  }
}
