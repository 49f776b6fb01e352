/*
 * Stand-in for the content server client library: the answer to a request, as a binder, or as a
 * stream with its headers for a download service (a file without a name, such as a thumbnail, is
 * sent without a Content-Disposition; one whose response binder has IsAttachment 1 as an attachment).
 */
package oracle.stellent.ridc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;

/**
 * A service response.
 */
public class ServiceResponse
{
  private final DataBinder m_Binder;
  private final TransferFile m_File;
  private final Map<String, String> m_Headers = new LinkedHashMap<String, String>();

  /**
   * @param binder The response binder.
   * @param file The downloaded file, or null when the response is the binder alone.
   */
  public ServiceResponse(DataBinder binder, TransferFile file)
  {
    m_Binder = binder;
    m_File = file;
    if (file != null)
    {
      m_Headers.put("Content-Type", file.getContentType());
      m_Headers.put("Content-Length", String.valueOf(file.getContentLength()));
      m_Headers.put("Cache-Control", "no-cache");
      if (file.getFileName() != null)
      {
        m_Headers.put("Content-Disposition", ("1".equals(binder.getLocal("IsAttachment")) ? "attachment" : "inline")
          + "; filename=\"" + file.getFileName() + "\"");
      }
    }
    else
    {
      m_Headers.put("Content-Type", "text/plain; charset=UTF-8");
    }
  }

  /** @return The response binder. */
  public DataBinder getResponseAsBinder()
  {
    return m_Binder;
  }

  /**
   * @return The downloaded file's content, or the binder in HDA form.
   * @throws IOException If the binder cannot be written.
   */
  public InputStream getResponseStream() throws IOException
  {
    if (m_File != null)
    {
      return m_File.getInputStream();
    }
    StringWriter writer = new StringWriter();
    new HdaBinderSerializer("UTF-8", null).serializeBinder(writer, m_Binder);
    return new ByteArrayInputStream(writer.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * @param name A header name.
   * @return Its value, or null.
   */
  public String getHeader(String name)
  {
    return m_Headers.get(name);
  }

  /** @return The header names. */
  public Set<String> getHeaderNames()
  {
    return m_Headers.keySet();
  }

  /** Releases the stream. */
  public void close()
  {
    if (m_File != null)
    {
      try
      {
        m_File.getInputStream().close();
      }
      catch (IOException ioe)
      {
        // nothing to release
      }
    }
  }
}
