/*
 * Stand-in for the content server client library's connection context: names the user on whose
 * behalf a request is sent. The in-process content server stand-in trusts this name.
 */
package oracle.stellent.ridc;

/**
 * The user context of a request.
 */
public class IdcContext
{
  private final String m_User;

  /**
   * Creates a context for the user.
   * @param user The user name.
   */
  public IdcContext(String user)
  {
    m_User = user;
  }

  /**
   * @return The user name.
   */
  public String getUser()
  {
    return m_User;
  }
}
