/*
 * Stand-in for the host framework's security context: the signed-in user, as the container (or the
 * context made for a user) tells it. Without one, the user is the anonymous user.
 */
package oracle.adf.share.security;

import java.security.Principal;

/**
 * The signed-in user.
 */
public class SecurityContext
{
  /**
   * The name of the user when no one is signed in.
   */
  public static final String ANONYMOUS_USER = "anonymous";

  private static final Principal ANONYMOUS = new Principal()
  {
    @Override
    public String getName()
    {
      return ANONYMOUS_USER;
    }
  };

  private final Principal m_UserPrincipal;

  /**
   * Creates the security context of the user, or of no one when null.
   */
  public SecurityContext(Principal userPrincipal)
  {
    m_UserPrincipal = userPrincipal;
  }

  /**
   * Whether a user is signed in.
   */
  public boolean isAuthenticated()
  {
    return m_UserPrincipal != null;
  }

  /**
   * The signed-in user, or the anonymous user.
   */
  public Principal getUserPrincipal()
  {
    return m_UserPrincipal == null ? ANONYMOUS : m_UserPrincipal;
  }

  /**
   * The signed-in user's name, or the anonymous user's.
   */
  public String getUserName()
  {
    return getUserPrincipal().getName();
  }
}
