/*
 * Hands out the session pool of each content server.
 */
package oracle.wcc.adf.model.session;

import java.util.HashMap;
import java.util.Map;

/**
 * The session pool manager.
 */
public final class WccSessionPoolManager
{
  private static final WccSessionPoolManager s_Current = new WccSessionPoolManager();

  private final Map<String, WccSessionPool> m_Pools = new HashMap<String, WccSessionPool>();

  private WccSessionPoolManager()
  {
  }

  /**
   * @return The manager.
   */
  public static WccSessionPoolManager getCurrent()
  {
    return s_Current;
  }

  /**
   * @param wccInstanceName A connection name.
   * @return Its pool.
   */
  public synchronized WccSessionPool getSessionPool(String wccInstanceName)
  {
    WccSessionPool pool = m_Pools.get(wccInstanceName);
    if (pool == null)
    {
      pool = new WccSessionPool(wccInstanceName);
      m_Pools.put(wccInstanceName, pool);
    }
    return pool;
  }
}
