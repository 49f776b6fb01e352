/*
 * Stand-in for the imaging viewer's response stream with its headers.
 */
package oracle.imaging.repository.api;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A response stream and its headers.
 */
public class StreamWithHeaders
{
  private final InputStream m_InputStream;
  private final Map<String, String> m_Headers = new HashMap<String, String>();

  /**
   * Creates it for the stream, with no headers yet.
   */
  public StreamWithHeaders(InputStream inputStream)
  {
    m_InputStream = inputStream;
  }

  /**
   * The response stream.
   */
  public InputStream getInputStream()
  {
    return m_InputStream;
  }

  /**
   * The headers by name; callers add to it.
   */
  public Map<String, String> getHeaders()
  {
    return m_Headers;
  }
}
