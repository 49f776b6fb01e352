/*
 * Stand-in for the content server: a service's failure, with the status code and message that
 * the response carries.
 */
package contentserver;

/**
 * A service failure.
 */
public class ServiceException extends Exception
{
  private final int m_StatusCode;

  /**
   * @param statusCode The status code (negative).
   * @param message The status message.
   */
  public ServiceException(int statusCode, String message)
  {
    super(message);
    m_StatusCode = statusCode;
  }

  /** @return The status code. */
  public int getStatusCode()
  {
    return m_StatusCode;
  }
}
