/*
 * The sessions of one content server for code that runs outside the page lifecycle (such as the
 * content proxy): lends the current user's session and takes it back, writing its changes.
 */
package oracle.wcc.adf.model.session;

import oracle.wcc.adf.model.WccSession;
import oracle.wcc.adf.model.impl.WccSessionImpl;

/**
 * A session pool.
 */
public class WccSessionPool
{
  private final String m_WccInstanceName;

  /**
   * @param wccInstanceName The content server's connection name.
   */
  WccSessionPool(String wccInstanceName)
  {
    m_WccInstanceName = wccInstanceName;
  }

  /**
   * @return The connection name.
   */
  public String getWccInstanceName()
  {
    return m_WccInstanceName;
  }

  /**
   * @return The current user's session.
   */
  public WccSession getSession()
  {
    return WccSessionImpl.getWccSession();
  }

  /**
   * Takes a session back, writing its changes.
   * @param session The session, or null.
   */
  public void release(WccSession session)
  {
    if (session != null)
    {
      ((WccSessionImpl)session).flush(false);
    }
  }
}
