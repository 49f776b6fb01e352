/*
 * Adds security-related HTTP response headers to every request and applies SameSite handling to
 * cookies. The Content-Security-Policy frame-ancestors value is computed once in init and reused.
 * Requests under the content proxy path get the full header set before the chain, while other
 * requests get only CSP at that point. After the chain runs, session cookies are reissued if
 * needed and the full header set is applied again, so values set by later filters or servlets are
 * brought back in line.
 */
package oracle.wcc.adf.vc;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.wcc.adf.model.WccLogger;

/**
 * Apply and maintain HTTP response headers on a per-request basis
 * to improve application security and compliance.
 */
public class WccSecureResponseFilter implements Filter {
	private final static WccLogger s_Logger = WccLogger.getLogger();
	/**
	 * Set once in init and read by every request; destroy resets it to null.
	 */
	private transient String m_frameAncestorsValue = null;
	
    public WccSecureResponseFilter() {
    }
	
	/* Calculate ContentSecurityPolicy "frame-ancestors" directive value */
	public void init(FilterConfig filterConfig) throws ServletException {
		s_Logger.log(Level.FINE,getClass().getName(),new Object[]{" initialized"});
		m_frameAncestorsValue =
			WccWebSecurityHelper.computeCspFrameAncestorsValue(filterConfig.getServletContext());
		s_Logger.log(Level.FINE,getClass().getName(),new Object[]{
			"CSP frameAncestors final value is: ",
				m_frameAncestorsValue});
    }

	/**
	 * Update HTTP response headers for this request.
	 */
	public void doFilter(ServletRequest req, ServletResponse res,
						 FilterChain chain) throws IOException, ServletException {
		ServletResponse responseToUse = res;
		// Non-HTTP responses are passed on unwrapped.
		if (res instanceof HttpServletResponse) {
			responseToUse = WccWebSecurityHelper.wrapResponseForSameSite((HttpServletResponse)res);
		}
		boolean headersUpdated = false;

		if (isContentProxyRequest(req)) {
			headersUpdated =
				WccWebSecurityHelper.updateSecurityHeaders(m_frameAncestorsValue, req, responseToUse);
		} else {
			/* Other requests only get the Content-Security-Policy header before the chain */
			headersUpdated =
				WccWebSecurityHelper.updateContentSecurityPolicyHeader(m_frameAncestorsValue, req, responseToUse);
		}

		// Proceed with response pipeline (through further filters)
		chain.doFilter(req, responseToUse);

		// Apply SameSite to session cookies after normal servlet processing (for all requests)
		WccWebSecurityHelper.reissueSessionCookiesWithSameSiteIfNeeded(req, responseToUse);

		// Apply the security headers again after later filters or servlets have run
		boolean postChainHeadersUpdated =
			WccWebSecurityHelper.updateSecurityHeaders(m_frameAncestorsValue, req, responseToUse);
		// The "altered" log message appears if either pass, before or after the chain, changed a
		// header.
		headersUpdated = headersUpdated || postChainHeadersUpdated;

		if (headersUpdated) {
			s_Logger.log(Level.FINE,getClass().getName(),new Object[]{"HTTP Response Headers have been altered"});
		} else {
			s_Logger.log(Level.FINE,getClass().getName(),new Object[]{"HTTP Response Headers are unchanged"});
		}
	}

	/* Release the computed value on destroy */
	public void destroy() {
		// Once destroyed, any further doFilter call would pass null as the frame-ancestors value.
		m_frameAncestorsValue = null;
		s_Logger.log(Level.FINE,getClass().getName(),new Object[]{"destroyed"});
	}

	/**
	 * Whether the request targets the content proxy path
	 * ("/wccproxy" under the context path).
	 */
	private static boolean isContentProxyRequest(ServletRequest req) {
		if (!(req instanceof HttpServletRequest)) {
			return false;
		}
		HttpServletRequest httpReq = (HttpServletRequest)req;
		String requestUri = httpReq.getRequestURI();
		String contextPath = httpReq.getContextPath();
		// A request without a URI is never treated as a proxy request.
		if (requestUri == null) {
			return false;
		}
		// A null context path counts as empty. With context "/cs", both "/cs/wccproxy" and
		// "/cs/wccproxy/a" match, but "/cs/wccproxyx" does not.
		String proxyPath = (contextPath != null ? contextPath : "") + "/wccproxy";
		return requestUri.equals(proxyPath) || requestUri.startsWith(proxyPath + "/");
	}
}
