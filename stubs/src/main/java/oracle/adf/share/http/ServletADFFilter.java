/*
 * Stand-in for the host UI framework's request filter: binds each servlet request to its thread,
 * so that ADFContext works in filters and servlets outside the JSF lifecycle; a nested dispatch
 * (forward, error page) puts the outer binding back when it ends. It also stands for the host
 * controller's view activities: a page URL under /faces without an extension, such as
 * /faces/wccmain, is forwarded to its Facelets page /faces/wccmain.xhtml, once the filters after
 * this one have run. The page, on the forward and on its postbacks to /faces/wccmain.xhtml, has
 * the path of its view activity (path info /wccmain), while JSF finds its view by the page's path
 * (the include path info that JSF reads first).
 */
package oracle.adf.share.http;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.adf.share.ADFContext;

/**
 * The host's request filter.
 */
public class ServletADFFilter implements Filter
{
  /**
   * The init parameter that marks the filter instance, mapped last, that forwards view
   * activities to their pages.
   */
  public static final String VIEW_ACTIVITIES_PARAM = "viewActivities";

  /** The request attribute that JSF reads the view's path from before the path info. */
  private static final String INCLUDE_PATH_INFO = "javax.servlet.include.path_info";

  private boolean m_ViewActivities;

  @Override
  public void init(FilterConfig filterConfig)
  {
    m_ViewActivities = "true".equals(filterConfig.getInitParameter(VIEW_ACTIVITIES_PARAM));
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    if (m_ViewActivities)
    {
      String page = httpRequest.getPathInfo();
      if ("/faces".equals(httpRequest.getServletPath()) && page != null && page.indexOf('.') < 0
          && request.getServletContext().getResource(page + ".xhtml") != null)
      {
        request.getRequestDispatcher("/faces" + page + ".xhtml").forward(request, response);
      }
      else if ("/faces".equals(httpRequest.getServletPath()) && page != null && page.endsWith(".xhtml"))
      {
        String activity = page.substring(0, page.length() - ".xhtml".length());
        chain.doFilter(new HttpServletRequestWrapper(httpRequest)
        {
          @Override
          public String getPathInfo()
          {
            return activity;
          }

          @Override
          public Object getAttribute(String name)
          {
            return INCLUDE_PATH_INFO.equals(name) ? page : super.getAttribute(name);
          }
        }, response);
      }
      else
      {
        chain.doFilter(request, response);
      }
      return;
    }
    ADFContext outer = ADFContext.getCurrent();
    ADFContext.setRequest(httpRequest);
    try
    {
      chain.doFilter(request, response);
    }
    finally
    {
      ADFContext.setCurrent(outer);
    }
  }

  @Override
  public void destroy()
  {
  }
}
