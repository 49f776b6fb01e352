/*
 * The model's entry point: the application's configuration, each content server by connection
 * name, the current user's session, and the cache shared by all sessions.
 */
package oracle.wcc.adf.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.wcc.adf.model.impl.WccInstanceConfigurationImpl;
import oracle.wcc.adf.model.impl.WccInstanceImpl;
import oracle.wcc.adf.model.impl.WccSessionImpl;

/**
 * The WCC context.
 */
public final class WccContext
{
  private static WccConfiguration s_Configuration;
  private static final Map<String, WccInstance> s_Instances = new HashMap<String, WccInstance>();
  private static final Map<String, Object[]> s_SharedCache = new ConcurrentHashMap<String, Object[]>();

  private WccContext()
  {
  }

  /**
   * @return The application's configuration.
   */
  public static synchronized WccConfiguration getWccConfiguration()
  {
    if (s_Configuration == null)
    {
      s_Configuration = new WccConfiguration();
    }
    return s_Configuration;
  }

  /**
   * @param name A connection's name, or null for the first configured one.
   * @return Its content server.
   */
  public static synchronized WccInstance getWccInstance(String name)
  {
    WccConfiguration configuration = getWccConfiguration();
    if (name == null)
    {
      name = configuration.getWccInstanceConnectionName().split(",")[0].trim();
    }
    WccInstance instance = s_Instances.get(name);
    if (instance == null)
    {
      String prefix = "connection." + name + ".";
      String url = configuration.getSetting(prefix + "url");
      if (url == null)
      {
        throw WccException.getException("10004", name);
      }
      String adminUser = configuration.getSetting(prefix + "adminUser");
      String proxied = configuration.getSetting(prefix + "proxiedContentEnabled");
      instance = new WccInstanceImpl(new WccInstanceConfigurationImpl(name, url, (adminUser == null) ? "sysadmin" : adminUser,
        configuration.getSetting(prefix + "documentPreviewMode"), (proxied == null) || Boolean.parseBoolean(proxied)));
      s_Instances.put(name, instance);
    }
    return instance;
  }

  /**
   * @return The current user's session.
   */
  public static WccSession getWccSession()
  {
    return WccSessionImpl.getWccSession();
  }

  /**
   * @return The source of other users' data, such as their display names.
   */
  public static UserManager getUserData()
  {
    return UserManager.getInstance();
  }

  /**
   * @param key The cache key.
   * @return The cached value, or null.
   */
  public static Object getFromSharedCache(String key)
  {
    return getFromSharedCache(key, Integer.MAX_VALUE);
  }

  /**
   * @param key The cache key.
   * @param maxAge The maximum age in seconds.
   * @return The cached value if it is neither older nor past its own maximum age, else null.
   */
  public static Object getFromSharedCache(String key, int maxAge)
  {
    Object[] entry = s_SharedCache.get(key);
    if (entry == null)
    {
      return null;
    }
    long age = (System.currentTimeMillis() - (Long)entry[1]) / 1000L;
    if (age > Math.min(maxAge, (Integer)entry[2]))
    {
      return null;
    }
    return entry[0];
  }

  /**
   * @param key The cache key.
   * @param value The value; null removes the entry.
   * @param maxAge The maximum age in seconds.
   */
  public static void putInSharedCache(String key, Object value, int maxAge)
  {
    if (value == null)
    {
      s_SharedCache.remove(key);
    }
    else
    {
      s_SharedCache.put(key, new Object[] { value, System.currentTimeMillis(), maxAge });
    }
  }
}
