/*
 * Stand-in for the content server client library: a file sent with a request or returned by a
 * download service.
 */
package oracle.stellent.ridc.model;

import java.io.InputStream;

/**
 * A file in transfer.
 */
public class TransferFile
{
  private final InputStream m_InputStream;
  private final String m_FileName;
  private final long m_ContentLength;
  private final String m_ContentType;

  /**
   * @param inputStream The content.
   * @param fileName The file name.
   * @param contentLength The length in bytes, or -1 if unknown.
   * @param contentType The MIME type.
   */
  public TransferFile(InputStream inputStream, String fileName, long contentLength, String contentType)
  {
    m_InputStream = inputStream;
    m_FileName = fileName;
    m_ContentLength = contentLength;
    m_ContentType = contentType;
  }

  /** @return The content. */
  public InputStream getInputStream()
  {
    return m_InputStream;
  }

  /** @return The file name. */
  public String getFileName()
  {
    return m_FileName;
  }

  /** @return The length in bytes, or -1 if unknown. */
  public long getContentLength()
  {
    return m_ContentLength;
  }

  /** @return The MIME type. */
  public String getContentType()
  {
    return m_ContentType;
  }
}
