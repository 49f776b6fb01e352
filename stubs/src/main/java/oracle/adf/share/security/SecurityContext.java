/*
 * Stand-in for the host framework's security context: the signed-in user, as the container (or the
 * context made for a user) tells it.
 */
package oracle.adf.share.security;

import java.security.Principal;

/**
 * The signed-in user.
 */
public class SecurityContext
{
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
   * The signed-in user, or null.
   */
  public Principal getUserPrincipal()
  {
    return m_UserPrincipal;
  }

  /**
   * The signed-in user's name, or null.
   */
  public String getUserName()
  {
    return m_UserPrincipal == null ? null : m_UserPrincipal.getName();
  }
}
