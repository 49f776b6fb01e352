/*
 * Stand-in for the host framework's context of the current request: its scopes and its signed-in
 * user. In a JSF request they come from the JSF external context. Otherwise they come from the
 * context set for the thread: the servlet request that http.ServletADFFilter binds while a request
 * passes through it, or a context made for a user, with scopes of its own, for work outside any
 * request.
 */
package oracle.adf.share;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.share.security.SecurityContext;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidadinternal.context.external.ServletExternalContext;

/**
 * The host framework's context of the current request.
 */
public class ADFContext
{
  private static final ThreadLocal<ADFContext> s_Current = new ThreadLocal<ADFContext>();

  private final ExternalContext m_ExternalContext;
  private final Map<String, Object> m_RequestScope = new HashMap<String, Object>();
  private final Map<String, Object> m_SessionScope = new HashMap<String, Object>();
  private final Principal m_User;

  /**
   * A context of its own, outside any request, with empty scopes and the user signed in; a null
   * user is not signed in.
   */
  public ADFContext(final String user)
  {
    m_ExternalContext = null;
    m_User = user == null ? null : new Principal()
    {
      @Override
      public String getName()
      {
        return user;
      }
    };
  }

  private ADFContext(ExternalContext externalContext)
  {
    m_ExternalContext = externalContext;
    m_User = null;
  }

  /**
   * The context of the current JSF request, else the one set for the thread, else null.
   */
  public static ADFContext getCurrent()
  {
    FacesContext facesContext = FacesContext.getCurrentInstance();
    return facesContext != null ? new ADFContext(facesContext.getExternalContext())
      : s_Current.get();
  }

  /**
   * Sets the context of the thread, or clears it when null.
   */
  public static void setCurrent(ADFContext context)
  {
    if (context == null)
      s_Current.remove();
    else
      s_Current.set(context);
  }

  /**
   * Sets the context of the thread to that of the servlet request, or clears it when null.
   */
  public static void setRequest(HttpServletRequest request)
  {
    setCurrent(request == null ? null : new ADFContext(
      new ServletExternalContext(request.getServletContext(), request, null)));
  }

  /**
   * The request scope.
   */
  public Map<String, Object> getRequestScope()
  {
    return m_ExternalContext == null ? m_RequestScope : m_ExternalContext.getRequestMap();
  }

  /**
   * The session scope; a request's session is made when something is put into it.
   */
  public Map<String, Object> getSessionScope()
  {
    return m_ExternalContext == null ? m_SessionScope : m_ExternalContext.getSessionMap();
  }

  /**
   * The page-flow scope, from Trinidad's context of the request.
   */
  public Map<String, Object> getPageFlowScope()
  {
    return RequestContext.getCurrentInstance().getPageFlowScope();
  }

  /**
   * The signed-in user.
   */
  public SecurityContext getSecurityContext()
  {
    return new SecurityContext(m_ExternalContext == null ? m_User
                               : m_ExternalContext.getUserPrincipal());
  }

  /**
   * The web application's display name; null outside a request.
   */
  public String getApplicationName()
  {
    return m_ExternalContext == null ? null
      : ((ServletContext) m_ExternalContext.getContext()).getServletContextName();
  }
}
