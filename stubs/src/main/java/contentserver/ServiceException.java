/*
 * Stand-in for the content server: a service's failure, with the status code and message that
 * the response carries. Each kind of refusal has its own status: -16 not found, -17 the name is
 * taken, -18 no rights, -19 checked out, -21 a required value (such as a name) is empty, -22 not an
 * e-mail address, -23 a folder moved or copied into itself, -24 a revision that is not the latest,
 * -25 a folder's or library's name that contains '/'; -1 any other failure.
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
