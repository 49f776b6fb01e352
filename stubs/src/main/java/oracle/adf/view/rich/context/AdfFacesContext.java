/*
 * Stand-in for the host UI framework's per-request context: it hands each call on to Trinidad's
 * RequestContext of the current request.
 */
package oracle.adf.view.rich.context;

import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * The host framework's context of the current request.
 */
public class AdfFacesContext
{
  private final RequestContext m_RequestContext;

  private AdfFacesContext(RequestContext requestContext)
  {
    m_RequestContext = requestContext;
  }

  /**
   * The context of the current request, or null outside a request that Trinidad serves.
   */
  public static AdfFacesContext getCurrentInstance()
  {
    RequestContext requestContext = RequestContext.getCurrentInstance();
    return requestContext == null ? null : new AdfFacesContext(requestContext);
  }

  /**
   * Has the component rendered again in this partial request.
   */
  public void addPartialTarget(UIComponent component)
  {
    m_RequestContext.addPartialTarget(component);
  }

  /**
   * The page-flow scope.
   */
  public Map<String, Object> getPageFlowScope()
  {
    return m_RequestContext.getPageFlowScope();
  }

  /**
   * The view scope.
   */
  public Map<String, Object> getViewScope()
  {
    return m_RequestContext.getViewMap();
  }

  /**
   * Whether the page reads from right to left.
   */
  public boolean isRightToLeft()
  {
    return m_RequestContext.isRightToLeft();
  }
}
