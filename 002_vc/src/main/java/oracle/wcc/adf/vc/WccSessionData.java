/*
 * Session-scoped JSF bean that keeps per-session state objects keyed by ID, plus transient
 * references to the WCC session, the authenticated username and per-session preference beans. The
 * constructor refuses to run outside a bounded task flow unless WccServletFilter has marked the
 * request as checked, then calls init. The filter calls verifyIdentity on each request that has a
 * session; when the ADF principal differs from the cached username, init rebuilds the transient
 * fields and may also clear the state map. valueUnbound invalidates the WCC session and drops the
 * transient references when the bean leaves the HttpSession. Transient fields are not serialized,
 * so after deserialization they stay null until init runs again.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import oracle.adf.share.ADFContext;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.User;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.WccSessionImpl;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * Serializable bean that provides easily accessible session data. Attaches
 * listeners to its own instance to be informed that it is being used and
 * cleared.
 */
@ManagedBean(name = "wccSessionData")
@SessionScoped
public final class WccSessionData
  implements Serializable, HttpSessionBindingListener
{
  /** WCC logger. */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /** Session state information (state ID --> state object). */
  private HashMap<String, Serializable> m_State;

  /** State ID sequence for this session. */
  private int m_StateIdSequence;

  /** Username that was authenticated for this WccSessionImpl. */
  private transient String m_AuthenticatedUsername;

  /** Accessibility preferences made available for use by ADF Faces. */
  private transient AccessibilityPreferences m_AccessibilityPreferences;

  /** Personalization bean for this session. */
  private transient PersonalizationBean m_PersonalizationBean;

  /** WCC session object. */
  private transient WccSessionImpl m_WccSessionImpl;

  /**
   * Creates a new WccSessionData instance.
   */
  public WccSessionData()
  {
    // When called within a bounded task flow, skip the servlet filter check
    boolean isRui=false;
    // Any exception from the task-flow check is treated as not bounded, so the filter check then
    // applies.
    try {
      isRui = TaskFlowBean.isBoundedTaskFlow();
    } catch (Exception e) {}
    if (!isRui && !WccServletFilter.isConfiguredAndRunning())
    {
      throw WccException.getException("30000",
        WccServletFilter.class.getName());
    }

    // true because a fresh instance has no state map yet.
    init(true);
  }

  /**
   * Convenience method for calling code to obtain an instance of the current
   * WccSessionData.
   * 
   * @return the current WccSessionData instance
   */
  static public WccSessionData getCurrentInstance()
  {
    // Resolving the EL expression lets JSF create the session-scoped bean on first use.
    final WccSessionData wccSessionData = (WccSessionData)
      JsfUtils.resolveExpression("#{wccSessionData}");
    if (wccSessionData == null)
      throw new NullPointerException("wccSessionData");
    return wccSessionData;
  }

 
  /**
   * Get the localization preferences (in effect the locale) for this session.
   * 
   * @return the locale
   */
  public LocalizationPreferences getLocalizationPreferences()
  {
    // Preferences live in the WCC session captured by init, not in this bean, so they follow that
    // session across re-initialization.
    return m_WccSessionImpl.getLocalizationPreferences();
  }

  /**
   * Set the localization preferences (in effect the locale) for this session.
   * 
   * @param locPrefs localization preferences.
   * 
   * @throws NullPointerException if locPrefs is null
   */
  public void setLocalizationPreferences(final LocalizationPreferences locPrefs)
  {
    if (locPrefs == null)
      throw new NullPointerException("locPrefs");
    s_Logger.log(Level.FINE, "Setting custom LocalizationPreferences: ",
                 locPrefs);
    m_WccSessionImpl.setLocalizationPreferences(locPrefs);
  }

  /**
   * Get the accessibility preferences made available for use by ADF Faces for
   * this session.
   * 
   * @return the AccessibilityPreferences; will never be null
   */
  public AccessibilityPreferences getAccessibilityPreferences()
  {
    return m_AccessibilityPreferences;
  }

  /**
   * Get the personalization bean made available for this session.
   * 
   * @return the PersonalizationBean; will never be null
   */
  public PersonalizationBean getPersonalizationBean()
  {
    return m_PersonalizationBean;
  }

  /** 
   * Get the user as authenticated for this session.
   * 
   * @return user the authenticated user; will never be null
   */
  public User getUser()
  {
    // Use default WCC instance
    return m_WccSessionImpl.getUser(null);
  }

  /**
   * Add state information.
   * 
   * @param id state identifier (if null one will be generated)
   * @param state state (if null the state with id will be removed, if any)
   * 
   * @return id; may be a new generated ID
   * 
   * @throws NullPointerException if both id and state are null
   */
  public synchronized String putState(String id, final Serializable state)
  {
    if (id == null && state == null)
      throw new NullPointerException("id and state");

    if (id == null)
    {
      // Generated IDs are "wcc" plus the sequence number: starting at 1, calls return "wcc1",
      // "wcc2" and so on; if a caller already put "wcc2" explicitly, the call after "wcc1" tries
      // "wcc2", finds it taken and returns "wcc3", and the sequence advances past both.
      do
      {
        // Generate an ID that is not currently in use. If one is in use, chug
        // along; don't spend a lot of time pre-checking.
        id = "wcc" + m_StateIdSequence;
        ++m_StateIdSequence;
      } while (m_State.containsKey(id));
    }

    // A null id with a null state has already thrown, so removal only happens for a caller-given
    // ID, which is still returned.
    if (state == null)
      m_State.remove(id);
    else
      m_State.put(id, state);

    return id;
  }

  /**
   * Get state information.
   * 
   * @param id identifier of state
   * 
   * @return if found, state; otherwise, null
   * 
   * @throws NullPointerException if id is null
   */
  public synchronized Serializable getState(final String id)
  {
    if (id == null)
      throw new NullPointerException("id");

    return (m_State.get(id));
  }

  /**
   * Remove state information.
   * 
   * @param id identifier of state
   * 
   * @return if found, state; otherwise, null (and no state was removed)
   * 
   * @throws NullPointerException if id is null
   */
  public synchronized Serializable removeState(final String id)
  {
    if (id == null)
      throw new NullPointerException("id");

    return (m_State.remove(id));
  }

  /**
   * Called when this instance is bound to a session. Nothing to do.
   * 
   * @param httpSessionBindingEvent container-supplied binding event
   */
  public void valueBound(
    @SuppressWarnings("unused") final HttpSessionBindingEvent httpSessionBindingEvent)
  {
  }

  /**
   * Called when this instance is unbound from a session. Does clean-up.
   * 
   * @param httpSessionBindingEvent container-supplied binding event
   */
  public void valueUnbound(
    @SuppressWarnings("unused") final HttpSessionBindingEvent httpSessionBindingEvent)
  {
    s_Logger.log(Level.FINE, "Unbinding session bean from HttpSession");

    m_AuthenticatedUsername = null;
    // Whatever the RUI status, invalidate session, if present
    if (m_WccSessionImpl != null)
    {
      // The WCC session is invalidated whenever the bean leaves the HttpSession, whether the
      // session is invalidated or the attribute is removed.
      m_WccSessionImpl.invalidate();
      m_WccSessionImpl = null;
    }
    m_AccessibilityPreferences = null;
    m_PersonalizationBean = null;
  }

  /**
   * Check that the current ADF identity hasn't changed; if it has, re-initialize
   * this session data.
   */
  final void verifyIdentity()
  {
    // The comparison ignores case, so "Alice" against "alice" is not a switch; a null cached
    // username, as after deserialization or unbinding, always counts as a change because
    // equalsIgnoreCase(null) is false.
    final String contextUsername = ADFContext.getCurrent().getSecurityContext()
      .getUserPrincipal().getName();
    assert contextUsername != null;
    if (!contextUsername.equalsIgnoreCase(m_AuthenticatedUsername))
    {
      s_Logger.log(Level.FINE, "Switching identity from ",
                   m_AuthenticatedUsername, " to ", contextUsername);

      @SuppressWarnings("unchecked")
      final Map<String, Object> sessionScope = 
        ADFContext.getCurrent().getSessionScope();
      // The "IMAGING_DOCUMENT_CACHE" session-scope entry is dropped so the new identity does not
      // see entries cached under the previous one.
      sessionScope.remove("IMAGING_DOCUMENT_CACHE");
      
      // A real switch (previous username non-null) also clears the state map and restarts the ID
      // sequence; when the cached username was null, existing state is kept and only transient
      // fields are rebuilt.
      init(m_AuthenticatedUsername != null);
    }
  }

  /**
   * Initialize an instance of this class.
   * 
   * @param initNonTransientState whether to initialize non-transient state (may
   *          be non-null if this is a re-initialization)
   */
  private void init(final boolean initNonTransientState)
  {
    m_WccSessionImpl = WccSessionImpl.getWccSession();
    // The username cached here is the value verifyIdentity compares against the ADF principal.
    m_AuthenticatedUsername = m_WccSessionImpl.getUsernameAsAuthenticated();
    m_AccessibilityPreferences = new AccessibilityPreferences();
    m_PersonalizationBean = new PersonalizationBean();

    if (initNonTransientState)
    {
      m_State = new HashMap<String, Serializable>();
      m_StateIdSequence = 1;
    }
  }
}
