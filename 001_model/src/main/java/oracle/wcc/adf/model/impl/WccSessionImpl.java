/*
 * The model's session of the current user, kept in the host's session scope. It is created for
 * the user that the host has signed in (or the anonymous user), and replaced when that user
 * changes. Its user properties are read from the content server on first use and written back
 * on flush.
 */
package oracle.wcc.adf.model.impl;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.adf.share.ADFContext;
import oracle.stellent.ridc.IdcContext;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.User;
import oracle.wcc.adf.model.UserManager;
import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccSession;

/**
 * The WCC session implementation.
 */
public class WccSessionImpl implements WccSession, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The user name of requests that are not signed in.
   */
  public static final String ANONYMOUS_USER = "anonymous";

  private static final String SESSION_SCOPE_KEY = WccSessionImpl.class.getName();

  private final String m_Username;
  private LocalizationPreferences m_LocalizationPreferences = LocalizationPreferencesImpl.newInstance(null, null, null, null);
  private transient UserProperties m_UserProperties;
  private final Map<String, Object> m_Attributes = new HashMap<String, Object>();
  private boolean m_Invalid;

  /**
   * @param username The signed-in user's name.
   */
  public WccSessionImpl(String username)
  {
    m_Username = username;
  }

  /**
   * @return The session of the current user, created on first use.
   */
  public static WccSessionImpl getWccSession()
  {
    ADFContext context = ADFContext.getCurrent();
    String username = context.getSecurityContext().isAuthenticated() ? context.getSecurityContext().getUserName() : ANONYMOUS_USER;
    @SuppressWarnings("unchecked")
    Map<String, Object> sessionScope = context.getSessionScope();
    WccSessionImpl session = (WccSessionImpl)sessionScope.get(SESSION_SCOPE_KEY);
    if (session == null || session.m_Invalid || !session.m_Username.equals(username))
    {
      session = new WccSessionImpl(username);
      sessionScope.put(SESSION_SCOPE_KEY, session);
    }
    return session;
  }

  /**
   * @return The preferred language of the current session, or the default locale when there is none.
   */
  public static Locale getCurrentLanguage()
  {
    try
    {
      return getWccSession().getLocalizationPreferences().getPreferredLanguage();
    }
    catch (RuntimeException re)
    {
      return Locale.getDefault();
    }
  }

  @Override
  public String getUsernameAsAuthenticated()
  {
    return m_Username;
  }

  @Override
  public LocalizationPreferences getLocalizationPreferences()
  {
    return m_LocalizationPreferences;
  }

  /**
   * @param localizationPreferences The user's localization preferences.
   */
  public void setLocalizationPreferences(LocalizationPreferences localizationPreferences)
  {
    m_LocalizationPreferences = localizationPreferences;
  }

  @Override
  public synchronized UserProperties getUserProperties()
  {
    if (m_UserProperties == null)
    {
      m_UserProperties = new UserProperties(WccContext.getWccInstance(null), this);
    }
    return m_UserProperties;
  }

  /**
   * @param wccInstanceName A connection name, or null for the default content server.
   * @return The signed-in user on that server.
   */
  public User getUser(String wccInstanceName)
  {
    return UserManager.getInstance().getCurrentUser(WccContext.getWccInstance(wccInstanceName));
  }

  @Override
  public IdcContext getIdcContext(WccInstance wccInstance)
  {
    return new IdcContext(m_Username);
  }

  @Override
  public synchronized Object getAttribute(String name)
  {
    return m_Attributes.get(name);
  }

  @Override
  public synchronized void setAttribute(String name, Object value)
  {
    m_Attributes.put(name, value);
  }

  @Override
  public synchronized void removeAttribute(String name)
  {
    m_Attributes.remove(name);
  }

  @Override
  public synchronized Set<String> getAttributeNames()
  {
    return Collections.unmodifiableSet(new HashSet<String>(m_Attributes.keySet()));
  }

  /**
   * Writes the changed user properties back to the content server.
   * @param clusterCompatible Whether the session is replicated (nothing more to do here then).
   */
  public synchronized void flush(boolean clusterCompatible)
  {
    if (m_UserProperties != null)
    {
      m_UserProperties.flush(false);
    }
  }

  /**
   * Ends the session: its attributes and cached properties are dropped.
   */
  public synchronized void invalidate()
  {
    m_Invalid = true;
    m_Attributes.clear();
    m_UserProperties = null;
  }
}
