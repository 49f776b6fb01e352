/*
 * Servlet filter that checks, per request, that the configured content server connections have
 * their required features, marks the request scope as checked, registers URL templates once,
 * verifies the session's identity, and then passes the request on and flushes the WCC session on
 * the way out. The static flags s_IsChecked and s_AreUrlTemplatesRegistered are shared by all
 * filter instances and threads, and init and destroy reset both. s_IsChecked becomes true only
 * through isConfiguredAndRunning, which reads the request-scope flag that doFilter writes.
 * isRuiContext, overridable by subclasses, chooses between the multi-connection path and the
 * single-connection path.
 */
package oracle.wcc.adf.vc;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.adf.share.ADFContext;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.WccConfiguration;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.impl.WccSessionImpl;
import oracle.wcc.adf.vc.util.UrlUtils;

/**
 * Servlet filter that provides initialization and finalization for the WCC
 * environment.
 * 
 * <p>
 * Using filter initialization (as opposed to servlet initialization) guarantees
 * that the filter will be initialized before any servlets are called.
 */
public class WccServletFilter
  implements Filter
{
  /** WCC logger. */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /** Request-scope flag name. */
  private static final String REQUEST_SCOPE_CHECKED_KEY =
    WccServletFilter.class.getName() + ".Checked";

  /** Checked flag in request scope. */
  // NOTE: Should only be set once in request-scope, but might be read from
  // multiple threads, so marked volatile
  private static volatile boolean s_IsChecked = false;

  /** Indicates whether the URL templates have been registered */
  private static final AtomicBoolean s_AreUrlTemplatesRegistered =
    new AtomicBoolean(false);

  /**
   * Get a flag indicating whether a check was already done with this request.
   * 
   * @return <code>true</code> if a check and initialization was already done
   *         for this request
   */
  static public boolean isConfiguredAndRunning()
  {
    // Once the static flag is true it stays true until init or destroy resets it, so the request
    // scope is read only while it is false.
    if (!s_IsChecked)
    {
      final ADFContext adfContext = ADFContext.getCurrent();
      @SuppressWarnings("unchecked")
      final Map<String, Object> requestScope = adfContext.getRequestScope();
      // Any value other than Boolean.TRUE leaves the flag false, including null when doFilter has
      // not written the key in this request.
      final Object flag = requestScope.get(REQUEST_SCOPE_CHECKED_KEY);
      s_IsChecked = Boolean.TRUE.equals(flag);
      s_Logger.log(Level.FINE, "Set internal flag to ", s_IsChecked);
    }
    return s_IsChecked;
  }

  /**
   * Creates a new WccServletFilter instance.
   */
  public WccServletFilter()
  {
  }

  /**
   * Initialize the filter: reset cached state and register the URL templates
   * if an application URL is configured.
   * 
   * @param filterConfig filter configuration
   * @throws ServletException if a global error occurs
   */
  public void init(final FilterConfig filterConfig)
    throws ServletException
  {
    final long startTime = System.currentTimeMillis();

      // Invalidate any cached resources, eg., URL templates
      s_IsChecked = false;
      s_AreUrlTemplatesRegistered.set(false);

    // Register the URL templates if an application URL is configured
    if (!isRuiContext())
    {
      // Templates are registered eagerly only when an application URL is configured; otherwise
      // doFilter registers them later, from a request with an authenticated user.
      final String applicationUrl =
        WccContext.getWccConfiguration().getApplicationUrl();
      if (applicationUrl != null)
      {
        // null is the same argument doFilter uses when exactly one connection name is configured.
        final WccInstance wccInstance = WccContext.getWccInstance(null);
        UrlUtils.registerUrlTemplates(applicationUrl, null, wccInstance);
        // Setting the flag here makes doFilter skip its lazy registration.
        s_AreUrlTemplatesRegistered.set(true);
      }
    }

    s_Logger.log(Level.FINE, getClass().getName(), " initialized in ",
      System.currentTimeMillis() - startTime, "ms");
  }

  /**
   * Using a "fast path" through the filter allows all initialization to be done
   * the first time the filter is called.
   * 
   * @param servletRequest servlet request
   * @param servletResponse servlet response
   * @param filterChain filter chain
   * @throws IOException if an I/O error occurs
   * @throws ServletException if a global error occurs
   */
  public void doFilter(final ServletRequest servletRequest,
    final ServletResponse servletResponse,
    final FilterChain filterChain)
    throws IOException, ServletException
  {
    final long inStartTime = System.currentTimeMillis();

    Profiler.wccEntry();
    final HttpServletRequest httpReq = (HttpServletRequest) servletRequest;

    // The feature check repeats on every request until isConfiguredAndRunning has latched
    // s_IsChecked.
    if (!s_IsChecked)
    {
      final ConfigurationManager cm = ConfigurationManager.getInstance();
      if (isRuiContext())
      {
        // The connection name setting is a comma-separated list: with one entry the null (default)
        // lookup is used, and with several each trimmed name is looked up, so "a, b" yields "a"
        // and "b".
        String[] connectionNames = WccContext.getWccConfiguration().getWccInstanceConnectionName()
            .split(",");
        for (String connectionName : connectionNames)
        {
          WccInstance currWccInstance = null;
          if (connectionNames.length == 1)
            currWccInstance = WccContext.getWccInstance(null);
          else
            currWccInstance = WccContext.getWccInstance(connectionName.trim());
          try
          {
            // In this path the boolean result is not inspected; only an exception thrown by the
            // check stops the request, and it propagates to the caller.
            cm.areRequiredWccInstanceFeaturesAvailable(currWccInstance, isRuiContext());
            // A disabled workflow-in-queue setting is only logged with message code "10901"; the
            // request continues.
            if (!cm.isWorkflowInQueueEnabled(currWccInstance))
              s_Logger.log("10901", currWccInstance.getName());
          }
          catch (WccException wcce)
          {
            throw wcce;
          }
        }
      }
      else
      {
        // Outside the RUI context only one connection is supported: a list with two or more names
        // gets a 503 response and then a WccException with code "10011".
        if (WccContext.getWccConfiguration().getWccInstanceConnectionName().split(",").length > 1)
        {
          ((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
          throw WccException.getException("10011");
        }

        final WccInstance wccInstance = WccContext.getWccInstance(null);
        boolean featuresOK = false;
        try
        {
          // Initialize WCC if necessary
          // If feature availability is false, enable them anyway;
          // deal w/ exceptions just in case
          featuresOK =
            cm.areRequiredWccInstanceFeaturesAvailable(wccInstance, isRuiContext());
        }
        catch (WccException wcce)
        {
          // Error number 10900 is handled the same as a false result; any other WccException
          // propagates unchanged.
          if (wcce.getErrorNumber() != 10900)
            throw wcce;
          featuresOK = false;
        }

        // When features are missing they are enabled, and this request is answered with 503
        // without reaching the chain or the exit tasks; no request-scope flag is written, so the
        // next request repeats the check.
        if (!featuresOK)
        {
          cm.enableWccInstanceMandatoryFeatures(wccInstance);
          // Reject the current request as unavailable
          ((HttpServletResponse) servletResponse).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
          return;
        }

        if (!cm.isWorkflowInQueueEnabled(wccInstance))
          s_Logger.log("10901", wccInstance.getName());
      }
      // Writing this flag is what lets isConfiguredAndRunning, and through it the WccSessionData
      // constructor, see that the filter ran for the current request.
      final ADFContext adfContext = ADFContext.getCurrent();
      @SuppressWarnings("unchecked")
      final Map<String, Object> requestScope = adfContext.getRequestScope();
      requestScope.put(REQUEST_SCOPE_CHECKED_KEY, Boolean.TRUE);
      s_Logger.log(Level.FINE, "Set request scope flag");
    }

    // Register the URL templates if an application URL is configured
    // or the request is already authenticated
    if (!isRuiContext() && !s_AreUrlTemplatesRegistered.get())
    {
      final String applicationUrl =
        WccContext.getWccConfiguration().getApplicationUrl();
      final WccInstance wccInstance = WccContext.getWccInstance(null);
      boolean shouldRegister = false;
      if (applicationUrl != null)
      {
        shouldRegister = true;
      }
      else if (isRequestAuthenticated(httpReq))
      {
        shouldRegister = true;
      }
      else
      {
        s_Logger.log(Level.FINE, "Skip URL template registration on " +
                     "unauthenticated request");
      }

      // compareAndSet lets only one concurrent request register; the flag is set before
      // registration starts, so other threads skip it even while it is in progress.
      if (shouldRegister &&
          s_AreUrlTemplatesRegistered.compareAndSet(false, true))
      {
        if (applicationUrl != null)
        {
          UrlUtils.registerUrlTemplates(applicationUrl, null, wccInstance);
        }
        else
        {
          // Without an application URL the templates are derived from the incoming request itself.
          UrlUtils.registerUrlTemplates(httpReq, wccInstance);
        }
      }
    }

    final WccSessionImpl wccSessionImpl = WccSessionImpl.getWccSession();

    // Passing false creates no session; a request without a session skips the identity check.
    final HttpSession httpSession = httpReq.getSession(false);
    if (httpSession != null)
    {
      // The attribute name matches the managed-bean name of WccSessionData, so this finds the
      // session-scoped bean once JSF has created it.
      final WccSessionData wccSessionData =
        (WccSessionData) httpSession.getAttribute("wccSessionData");
      if (wccSessionData != null)
      {
        // Check that the principal has not changed
        wccSessionData.verifyIdentity();
      }
    }

    // requestOK tells the outer finally whether executeExitTasks already ran on the normal path,
    // so the exit tasks run once either way.
    boolean requestOK = false;
    long outStartTime = 0L;
    try
    {
      Profiler.wccFilterHandOff(httpSession, wccSessionImpl);
      try
      {
        s_Logger.log(Level.FINE, "Tasks on the way in took ",
                     System.currentTimeMillis() - inStartTime, "ms");
        filterChain.doFilter(servletRequest, servletResponse);
        // Set only when the chain returns normally; when it throws, the closing log line is never
        // reached.
        outStartTime = System.currentTimeMillis();
      }
      finally
      {
        // The hand-back runs even if the chain throws, keeping the profiler calls paired with
        // wccFilterHandOff.
        Profiler.wccFilterHandBack();
      }

      requestOK = true;

      executeExitTasks();
    }
    finally
    {
      if (!requestOK)
      {
        try
        {
          // On the failure path the session is still flushed; an exception from the flush is
          // logged and swallowed so the original exception keeps propagating.
          executeExitTasks();
        }
        catch (Exception e)
        {
          // Don't allow this to mask a problem that triggered this finally
          s_Logger.log("10000", e);
        }
      }
      Profiler.wccExit();
    }

    s_Logger.log(Level.FINE, "Tasks on the way out took ",
                 System.currentTimeMillis() - outStartTime, "ms");
  }

  /** Done with this instance. Resets the cached state. */
  public void destroy()
  {
    // Invalidate any cached resources
    s_IsChecked = false;
    s_AreUrlTemplatesRegistered.set(false);
    s_Logger.log(Level.FINE, getClass().getName(), " destroyed");
  }

  /**
   * Can be overriden by call-specific Servlet Filters, including in Bounded
   * Task Flows called in a Unbounded Task Flow context.
   * 
   * @return <code>true</code> if called in a Unbounded Task Flow context
   */
  protected boolean isRuiContext()
  {
    // The base filter returns false; a subclass returning true takes the multi-connection branch
    // and never registers URL templates.
    return false;
  }
  
  /**
   * Execute tasks to do on the way out: flush the WCC session.
   */
  private void executeExitTasks()
  {
    // The flush mode follows the cluster-compatible setting from the WCC configuration.
    final WccSessionImpl wccSessionImpl = WccSessionImpl.getWccSession();
    final WccConfiguration wccConfiguration =
      WccContext.getWccConfiguration();
    final boolean clusterCompatible = wccConfiguration.isClusterCompatible();
    wccSessionImpl.flush(clusterCompatible);
  }

  /**
   * True if the request carries a user principal or a non-blank remote user.
   */
  private static boolean isRequestAuthenticated(final HttpServletRequest req)
  {
    // A principal is enough on its own; otherwise the remote user counts only if non-blank, so "
    // " is treated as unauthenticated.
    if (req == null)
      return false;
    if (req.getUserPrincipal() != null)
      return true;
    final String remoteUser = req.getRemoteUser();
    return (remoteUser != null && !remoteUser.trim().isEmpty());
  }
}
