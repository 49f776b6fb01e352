/*
 * Stand-in for the content server client library: the error a request ends with, carrying the
 * server's status code and message.
 */
package oracle.stellent.ridc;

/**
 * A failed request.
 */
public class IdcClientException extends Exception
{
  private final int m_StatusCode;

  /**
   * @param statusCode The server's status code (negative).
   * @param message The server's status message.
   */
  public IdcClientException(int statusCode, String message)
  {
    super(message);
    m_StatusCode = statusCode;
  }

  /**
   * @return The server's status code.
   */
  public int getStatusCode()
  {
    return m_StatusCode;
  }
}
