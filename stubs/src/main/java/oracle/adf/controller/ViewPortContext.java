/*
 * Stand-in for the host framework's view port: the part of the window that shows the current page.
 * The page's view id, less its suffix, is "/<flow>/<view>", as in "/wccmain/main"; its first part
 * names the task flow. A page at the top of the web application, "/<flow>", is its task flow's
 * default view, main: "/wccmain" is "/wccmain/main".
 */
package oracle.adf.controller;

import javax.faces.context.FacesContext;

/**
 * The view port of the current page.
 */
public class ViewPortContext
{
  ViewPortContext()
  {
  }

  /**
   * The current page's view id without its suffix, such as "/wccmain/main".
   */
  public String getViewId()
  {
    String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
    int dot = viewId.lastIndexOf('.');
    viewId = dot > viewId.lastIndexOf('/') ? viewId.substring(0, dot) : viewId;
    return viewId.indexOf('/', 1) < 0 ? viewId + "/main" : viewId;
  }

  /**
   * Goes to the given view of the current task flow, such as "main".
   */
  public void setViewId(String viewId)
  {
    FacesContext context = FacesContext.getCurrentInstance();
    String flowId = getTaskFlowContext().getTaskFlowId().getLocalTaskFlowId();
    context.getApplication().getNavigationHandler()
      .handleNavigation(context, null, "/" + flowId + "/" + viewId);
  }

  /**
   * The task flow of the current page.
   */
  public TaskFlowContext getTaskFlowContext()
  {
    String viewId = getViewId();
    int slash = viewId.indexOf('/', 1);
    return new TaskFlowContext(new TaskFlowId(slash < 0 ? viewId.substring(1)
                                                         : viewId.substring(1, slash)));
  }

  /**
   * The exception that no exception handler took in this request, or null.
   */
  public Exception getExceptionData()
  {
    Object data = FacesContext.getCurrentInstance().getExternalContext().getRequestMap()
      .get(ViewPortContext.class.getName());
    return data instanceof Exception ? (Exception) data : null;
  }
}
