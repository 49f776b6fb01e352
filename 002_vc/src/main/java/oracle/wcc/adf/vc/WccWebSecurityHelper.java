/*
 * Adds browser security headers and SameSite session-cookie handling to servlet responses.
 * computeCspFrameAncestorsValue turns the Trinidad frame-busting init parameter into a
 * frame-ancestors directive. Callers pass that value to updateSecurityHeaders or
 * updateContentSecurityPolicyHeader, and both only fill in missing headers or extend an existing
 * Content-Security-Policy. wrapResponseForSameSite returns a wrapper that appends SameSite=Lax to
 * WCCSID/JSESSIONID Set-Cookie headers and records that one was written.
 * reissueSessionCookiesWithSameSiteIfNeeded relies on that record, a request attribute and two
 * session attributes to re-send incoming session cookies at most once per request and once per
 * distinct set of cookie values.
 */
package oracle.wcc.adf.vc;

import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import oracle.wcc.adf.model.WccLogger;

/**
 * Helper methods that set web security response headers (including CSP frame-ancestors
 * for clickjacking protection) and the SameSite attribute on session cookies.
 */
public final class WccWebSecurityHelper
{       
  /**
   * Throwing here, not just hiding the constructor, also stops instantiation through reflection.
   */
  private WccWebSecurityHelper()
  {
    throw new AssertionError("WccWebSecurityHelper must not be instantiated");
  }
  
  /**
   * The parameter is trimmed and compared case-sensitively, so "differentOrigin" gives 'self',
   * "always" gives 'none', and "Always", any other text, a blank value or a missing parameter all
   * end at the 'self' default below; the result is never null.
   */
  public static String computeCspFrameAncestorsValue(ServletContext ctxt)
  {
    String frameAncestorsValue = null;

    String cfgVal = ctxt.getInitParameter("org.apache.myfaces.trinidad.security.FRAME_BUSTING");
    if (cfgVal != null)
    {
      cfgVal = cfgVal.trim();
      if (!cfgVal.isEmpty())
      {
        if ("differentOrigin".equals(cfgVal))
        {
          frameAncestorsValue = "frame-ancestors 'self'";
        }
        else if ("always".equals(cfgVal))
        {
          frameAncestorsValue = "frame-ancestors 'none'";
        }
      }
    }
    else
    {
      s_Logger.log(Level.FINE, "The parameter for org.apache.myfaces.trinidad.security.FRAME_BUSTING", new Object[]{" has not been supplied via the application configuration"});
    }

    // Every path that did not match one of the two known values lands here.
    if ((frameAncestorsValue == null) || frameAncestorsValue.isEmpty())
    {
      frameAncestorsValue = "frame-ancestors 'self'";
    }

    s_Logger.log(Level.FINE, "CSP frame-ancestors default value is: ", new Object[]{frameAncestorsValue});
    
    return frameAncestorsValue;
  }
  
  /**
   * Acts only on an HTTP request/response pair whose response is not yet committed, and never
   * overwrites a header that is already present, so a value set earlier by the application wins;
   * returns true if at least one header was added or changed.
   */
  public static boolean updateSecurityHeaders(String frameAncestorsValue, ServletRequest req, ServletResponse res)
  {
    boolean updated = false;
        
    if ((req instanceof HttpServletRequest) && (res instanceof HttpServletResponse))
    {
      HttpServletRequest httpReq = (HttpServletRequest)req;
      HttpServletResponse httpRes = (HttpServletResponse)res;
            
      s_Logger.log(Level.FINE, "HTTP Request URL", new Object[]{httpReq.getRequestURL()});

      // The servlet container ignores header changes after commit, so nothing is attempted and the
      // method returns false.
      if (httpRes.isCommitted())
      {
        s_Logger.log(Level.FINE, "HTTP Response is already committed, security headers cannot be set", new Object[]{});
      }
      else
      {
        if (!httpRes.containsHeader("X-Content-Type-Options"))
        {
          httpRes.setHeader("X-Content-Type-Options", "nosniff"); 
          s_Logger.log(Level.FINE, "HTTP Response header X-Content-Type-Options set to \"nosniff\"", new Object[]{});
          updated = true;
        }      
        if (!httpRes.containsHeader("X-XSS-Protection"))
        {
          httpRes.setHeader("X-XSS-Protection", "1; mode=block");
          s_Logger.log(Level.FINE, "HTTP Response header X-XSS-Protection set to \"1; mode=block\"", new Object[]{});
          updated = true;
        }
        // Shares its merge rules with updateContentSecurityPolicyHeader, so both entry points
        // treat an existing policy the same way.
        if (updateContentSecurityPolicyHeaderValue(httpRes, frameAncestorsValue))
        {
          updated = true;
        }
      }
    }
    else
    {
      s_Logger.log(Level.FINE, "Request or response is not of type HTTP, security headers cannot be set!", new Object[]{req.getClass().getName(), res.getClass().getName()});
    }
          
    return updated;
  }

  /**
   * The wrapper has to be passed down the chain in place of the original response; only then does
   * hasSessionCookieSetHeader in the reissue step see the Set-Cookie headers that later code
   * writes.
   */
  public static HttpServletResponse wrapResponseForSameSite(HttpServletResponse res)
  {
    return new SameSiteCookieResponseWrapper(res);
  }

  /**
   * Re-sends the WCCSID and JSESSIONID values the browser already holds as new Set-Cookie headers
   * with HttpOnly, SameSite=Lax, and Secure when the request came over HTTPS. It does so only for
   * an authenticated request with an existing session, when no session cookie was written in this
   * response and the values differ from the last reissue.
   */
  public static void reissueSessionCookiesWithSameSiteIfNeeded(ServletRequest req, ServletResponse res)
  {
    if (!((req instanceof HttpServletRequest) && (res instanceof HttpServletResponse)))
    {
      return;
    }

    HttpServletRequest httpReq = (HttpServletRequest)req;
    HttpServletResponse httpRes = (HttpServletResponse)res;

    if (Boolean.TRUE.equals(httpReq.getAttribute(SAME_SITE_REISSUED_REQUEST_ATTR)))
    {
      return;
    }
    // The flag is set before any other check, so a second call in the same request always returns
    // early, whatever the first call decided.
    httpReq.setAttribute(SAME_SITE_REISSUED_REQUEST_ATTR, Boolean.TRUE);

    if (!isRequestAuthenticated(httpReq))
    {
      return;
    }

    // getSession(false) never creates a session, so an unauthenticated or sessionless request
    // leaves no side effects beyond the request flag.
    HttpSession session = httpReq.getSession(false);
    if (session == null)
    {
      return;
    }

    // A session Set-Cookie already written through the wrapper carries SameSite, so re-issuing
    // would only send a duplicate; this can only be detected when res is that wrapper.
    if (hasSessionCookieSetHeader(httpRes))
    {
      return;
    }

    Cookie[] cookies = httpReq.getCookies();
    boolean hasAnyTargetCookie = false;

    for (String cookieName : SESSION_COOKIE_NAMES)
    {
      String cookieVal = getCookieValue(cookies, cookieName);
      if ((cookieVal != null) && !cookieVal.isEmpty())
      {
        hasAnyTargetCookie = true;
        break;
      }
    }

    if (!hasAnyTargetCookie)
    {
      return;
    }

    boolean secure = isRequestSecure(httpReq);

    // Example: a request with only WCCSID=abc gives "WCCSID=abc|JSESSIONID=". A new session id
    // changes the string and triggers one more reissue, while the same values on later requests
    // are skipped.
    String lastVals = (String)session.getAttribute(SAME_SITE_REISSUED_COOKIE_VALUES_SESSION_ATTR);
    String currentVals = buildCookieValuesFingerprint(cookies);

    // Both attributes must match; a missing lastVals never equals the fingerprint, so the first
    // authenticated request of a session always reissues.
    if (currentVals.equals(lastVals) && Boolean.TRUE.equals(session.getAttribute(SAME_SITE_REISSUED_SESSION_ATTR)))
    {
      return;
    }

    for (String cookieName : SESSION_COOKIE_NAMES)
    {
      String cookieVal = getCookieValue(cookies, cookieName);
      if ((cookieVal != null) && !cookieVal.isEmpty())
      {
        // A browser replaces a stored cookie only when name, domain and path match, so these paths
        // decide which stored cookie each header overwrites.
        String path = computeDefaultCookiePath(cookieName);
        // addHeader rather than setHeader, so both cookies can go out together; the value is
        // copied as received and no Domain or expiry is added.
        httpRes.addHeader("Set-Cookie", buildSetCookieHeader(cookieName, cookieVal, path, true, secure));
      }
    }

    // Recorded only after the headers are added, so an earlier return leaves the session state
    // unchanged.
    session.setAttribute(SAME_SITE_REISSUED_SESSION_ATTR, Boolean.TRUE);
    session.setAttribute(SAME_SITE_REISSUED_COOKIE_VALUES_SESSION_ATTR, currentVals);

    s_Logger.log(Level.FINE, "Re-issued session cookies with ", new Object[]{SAME_SITE_ATTRIBUTE, ", secure=", secure});
  }

  private static String safeValue(String v)
  {
    return v == null ? "" : v;
  }

  /**
   * Uses the fixed order of SESSION_COOKIE_NAMES and writes a missing cookie as an empty value, so
   * the result is never null and can be compared with equals.
   */
  private static String buildCookieValuesFingerprint(Cookie[] cookies)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < SESSION_COOKIE_NAMES.length; ++i)
    {
      if (i > 0)
      {
        sb.append('|');
      }
      String name = SESSION_COOKIE_NAMES[i];
      sb.append(name).append('=');
      sb.append(safeValue(getCookieValue(cookies, name)));
    }
    return sb.toString();
  }

  private static String computeDefaultCookiePath(String cookieName)
  {
    if (cookieName == null)
    {
      return "/";
    }
    if ("WCCSID".equalsIgnoreCase(cookieName))
    {
      return "/wcc/";
    }
    if ("JSESSIONID".equalsIgnoreCase(cookieName))
    {
      return "/";
    }
    return "/";
  }

  /**
   * A principal is enough; otherwise a remote user that is null or only whitespace counts as
   * unauthenticated.
   */
  private static boolean isRequestAuthenticated(HttpServletRequest req)
  {
    if (req == null)
    {
      return false;
    }
    if (req.getUserPrincipal() != null)
    {
      return true;
    }
    String remoteUser = req.getRemoteUser();
    return (remoteUser != null) && !remoteUser.trim().isEmpty();
  }

  /**
   * HTTPS is taken from the connection itself or from an X-Forwarded-Proto of "https" or a
   * WL-Proxy-SSL of "true"; both headers are trimmed and matched case-insensitively.
   */
  private static boolean isRequestSecure(HttpServletRequest req)
  {
    if (req.isSecure())
    {
      return true;
    }
    String proto = req.getHeader("X-Forwarded-Proto");
    if ((proto != null) && "https".equalsIgnoreCase(proto.trim()))
    {
      return true;
    }
    String ssl = req.getHeader("WL-Proxy-SSL");
    if ((ssl != null) && "true".equalsIgnoreCase(ssl.trim()))
    {
      return true;
    }
    return false;
  }

  /**
   * Names match case-insensitively and the first match wins; a null array, which getCookies
   * returns when the request has no cookies, yields null.
   */
  private static String getCookieValue(Cookie[] cookies, String cookieName)
  {
    if ((cookies == null) || (cookieName == null))
    {
      return null;
    }
    for (Cookie c : cookies)
    {
      if ((c != null) && cookieName.equalsIgnoreCase(c.getName()))
      {
        return c.getValue();
      }
    }
    return null;
  }

  /**
   * Example: ("WCCSID", "abc", "/wcc/", true, true) gives "WCCSID=abc; Path=/wcc/; HttpOnly;
   * Secure; SameSite=Lax"; SameSite is always appended.
   */
  private static String buildSetCookieHeader(String name, String value, String path, boolean httpOnly, boolean secure)
  {
    StringBuilder sb = new StringBuilder(64);
    sb.append(name).append("=").append(value);

    if ((path != null) && !path.isEmpty())
    {
      sb.append("; Path=").append(path);
    }
    if (httpOnly)
    {
      sb.append("; HttpOnly");
    }
    if (secure)
    {
      sb.append("; Secure");
    }
    sb.append("; ").append(SAME_SITE_ATTRIBUTE);
    return sb.toString();
  }

  private static boolean hasSessionCookieSetHeader(HttpServletResponse res)
  {
    return (res instanceof SameSiteCookieResponseWrapper) && 
      ((SameSiteCookieResponseWrapper)res).hasSessionCookieSetHeader();
  }

  private static boolean isSessionCookieName(String cookieName)
  {
    if ((cookieName == null) || cookieName.isEmpty())
    {
      return false;
    }
    for (String name : SESSION_COOKIE_NAMES)
    {
      if (name.equalsIgnoreCase(cookieName))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The cookie name is the trimmed text before the first '=', so " JSESSIONID =x; Path=/" matches,
   * while a value with no '=' or one starting with '=' does not.
   */
  private static boolean isSessionCookieHeader(String headerValue)
  {
    if ((headerValue == null) || headerValue.isEmpty())
    {
      return false;
    }
    int nameEnd = headerValue.indexOf('=');
    if (nameEnd <= 0)
    {
      return false;
    }
    return isSessionCookieName(headerValue.substring(0, nameEnd).trim());
  }

  private static boolean hasSameSiteAttribute(String headerValue)
  {
    if (headerValue == null)
    {
      return false;
    }
    // A plain substring test, so any existing SameSite value, such as SameSite=None, is kept as it
    // is.
    return headerValue.toLowerCase().contains("samesite=");
  }

  /**
   * Returns the input unchanged unless it is a WCCSID or JSESSIONID cookie without a SameSite
   * attribute; other cookies pass through untouched.
   */
  private static String appendSameSiteIfNeeded(String headerValue)
  {
    if ((headerValue == null) || headerValue.isEmpty())
    {
      return headerValue;
    }
    if (hasSameSiteAttribute(headerValue))
    {
      return headerValue;
    }
    if (!isSessionCookieHeader(headerValue))
    {
      return headerValue;
    }
    return headerValue + "; " + SAME_SITE_ATTRIBUTE;
  }

  /**
   * Same guards as updateSecurityHeaders but only for Content-Security-Policy; a non-HTTP pair
   * returns false without logging.
   */
  public static boolean updateContentSecurityPolicyHeader(String frameAncestorsValue, ServletRequest req, ServletResponse res)
  {
    boolean updated = false;

    if ((req instanceof HttpServletRequest) && (res instanceof HttpServletResponse))
    {
      HttpServletResponse httpRes = (HttpServletResponse)res;

      if (httpRes.isCommitted())
      {
        s_Logger.log(Level.FINE, "HTTP Response is already committed, CSP header cannot be set", new Object[]{});
      }
      else if (updateContentSecurityPolicyHeaderValue(httpRes, frameAncestorsValue))
      {
        updated = true;
      }
    }
    
    return updated;    
  }

  /**
   * Example: "frame-ancestors 'none'" gives the base policy followed by "; frame-ancestors
   * 'none'", and a null or empty value gives the base policy followed by ";".
   */
  private static String buildContentSecurityPolicyValue(String frameAncestorsValue)
  {
    // Base policy followed by the frame-ancestors directive, if any.
    String cspValue = CONTENT_SECURITY_POLICY_HEADER_VALUE_BASE;

    if ((frameAncestorsValue != null) && !frameAncestorsValue.isEmpty())
    {
      cspValue += "; " + frameAncestorsValue;
    }
    else
    {
      // Just close off the sequence.
      cspValue += ";";
    }
    
    return cspValue;    
  }

  /**
   * If the header is absent or blank, the full default policy is set; if it exists without
   * frame-ancestors, only that directive is appended and the existing directives are kept; if it
   * already has one, nothing changes and false is returned.
   */
  private static boolean updateContentSecurityPolicyHeaderValue(HttpServletResponse httpRes, String frameAncestorsValue)
  {
    if (!httpRes.containsHeader(CONTENT_SECURITY_POLICY_HEADER))
    {
      // No such header yet: set the default policy including frame-ancestors.
      String cspValue = buildContentSecurityPolicyValue(frameAncestorsValue);
      httpRes.setHeader(CONTENT_SECURITY_POLICY_HEADER, cspValue);

      s_Logger.log(Level.FINE, "HTTP Response header Content-Security-Policy set to: ", new Object[]{cspValue});
      return true;
    }
    else
    {
      String cspValue = httpRes.getHeader(CONTENT_SECURITY_POLICY_HEADER);
      if ((cspValue == null) || cspValue.trim().isEmpty())
      {
        // Set our default content security (which contains frame-ancestors) policy.
        String defaultCspValue = buildContentSecurityPolicyValue(frameAncestorsValue);
        httpRes.setHeader(CONTENT_SECURITY_POLICY_HEADER, defaultCspValue);

        s_Logger.log(Level.FINE, "HTTP Response header Content-Security-Policy set to: ", new Object[]{defaultCspValue});
        return true;
      }
      
      if (!hasContentSecurityPolicyDirective(cspValue, "frame-ancestors"))
      {
        String updatedCspValue = appendContentSecurityPolicyDirective(cspValue, frameAncestorsValue);
        httpRes.setHeader(CONTENT_SECURITY_POLICY_HEADER, updatedCspValue);

        s_Logger.log(Level.FINE, "HTTP Response header Content-Security-Policy updated to include: ", new Object[]{frameAncestorsValue});
        return true;
      }
    }

    return false;
  }

  private static boolean hasContentSecurityPolicyDirective(String cspValue, String directiveName)
  {
    if ((cspValue == null) || (directiveName == null))
    {
      return false;
    }

    // A directive matches when it is exactly the name or the name followed by a space,
    // case-insensitively, so "frame-ancestors-x" is not taken as frame-ancestors.
    String[] directives = cspValue.split(";");
    String lowerDirectiveName = directiveName.toLowerCase(Locale.ENGLISH);

    for (String directive : directives)
    {
      String trimmedDirective = directive.trim().toLowerCase(Locale.ENGLISH);
      if (trimmedDirective.equals(lowerDirectiveName) || trimmedDirective.startsWith(lowerDirectiveName + " "))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Example: "default-src 'self';" plus "frame-ancestors 'none'" gives "default-src 'self';
   * frame-ancestors 'none'"; a blank directive falls back to frame-ancestors 'self'.
   */
  private static String appendContentSecurityPolicyDirective(String cspValue, String directiveValue)
  {
    String trimmedCspValue = cspValue.trim();
    String trimmedDirectiveValue = (directiveValue == null) ? "" : directiveValue.trim();

    if (trimmedDirectiveValue.isEmpty())
    {
      trimmedDirectiveValue = "frame-ancestors 'self'";
    }

    if (trimmedCspValue.endsWith(";"))
    {
      return trimmedCspValue + " " + trimmedDirectiveValue;
    }

    return trimmedCspValue + "; " + trimmedDirectiveValue;
  }


  private static final WccLogger s_Logger = WccLogger.getLogger();

  private static final String CONTENT_SECURITY_POLICY_HEADER_VALUE_BASE =
    "default-src 'self'; base-uri 'self'; object-src 'none'; script-src 'self' 'unsafe-inline' 'unsafe-eval'; style-src 'self' 'unsafe-inline'";

  private static final String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy"; 

  /**
   * The order fixes the fingerprint layout and the order in which cookies are re-issued.
   */
  private static final String[] SESSION_COOKIE_NAMES =
    new String[]{"WCCSID", "JSESSIONID"};

  private static final String SAME_SITE_ATTRIBUTE = "SameSite=Lax";

  /**
   * These keys are prefixed with the class name so they do not collide with other session or
   * request attributes.
   */
  private static final String SAME_SITE_REISSUED_SESSION_ATTR =
    WccWebSecurityHelper.class.getName() + ".SameSiteReissued";

  private static final String SAME_SITE_REISSUED_COOKIE_VALUES_SESSION_ATTR =
    WccWebSecurityHelper.class.getName() + ".SameSiteReissuedCookieValues";

  private static final String SAME_SITE_REISSUED_REQUEST_ATTR =
    WccWebSecurityHelper.class.getName() + ".SameSiteReissuedRequest";

  /**
   * Only values passed to addHeader and setHeader are rewritten; cookies added with addCookie go
   * straight to the wrapped response unchanged.
   */
  private static final class SameSiteCookieResponseWrapper extends HttpServletResponseWrapper
  {
    private SameSiteCookieResponseWrapper(HttpServletResponse response)
    {
      super(response);
    }

    private boolean hasSessionCookieSetHeader()
    {
      return m_HasSessionCookieSetHeader;
    }

    @Override
    public void addHeader(String name, String value)
    {
      // The header name is matched case-insensitively, so "set-cookie" is handled too.
      if ("Set-Cookie".equalsIgnoreCase(name))
      {
        // Set even when the value already carries SameSite, and never reset, so it means a session
        // cookie was written at some point through this wrapper.
        if (isSessionCookieHeader(value))
        {
          m_HasSessionCookieSetHeader = true;
        }
        super.addHeader(name, appendSameSiteIfNeeded(value));
      }
      else
      {
        super.addHeader(name, value);
      }
    }

    @Override
    public void setHeader(String name, String value)
    {
      if ("Set-Cookie".equalsIgnoreCase(name))
      {
        if (isSessionCookieHeader(value))
        {
          m_HasSessionCookieSetHeader = true;
        }
        super.setHeader(name, appendSameSiteIfNeeded(value));
      }
      else
      {
        super.setHeader(name, value);
      }
    }

    private boolean m_HasSessionCookieSetHeader = false;
  }
}
