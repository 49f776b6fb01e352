/*
 * Stand-in for the host UI framework's request filter: binds each servlet request to its thread,
 * so that ADFContext works in filters and servlets outside the JSF lifecycle.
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

import oracle.adf.share.ADFContext;

/**
 * The host's request filter.
 */
public class ServletADFFilter implements Filter
{
  @Override
  public void init(FilterConfig filterConfig)
  {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    ADFContext.setRequest((HttpServletRequest)request);
    try
    {
      chain.doFilter(request, response);
    }
    finally
    {
      ADFContext.setRequest(null);
    }
  }

  @Override
  public void destroy()
  {
  }
}
