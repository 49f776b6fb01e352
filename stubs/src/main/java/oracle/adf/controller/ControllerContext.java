/*
 * Stand-in for the host framework's page-flow controller context. The stand-in has no task-flow
 * definitions: a page's view id tells its flow and view (see ViewPortContext), and a global view
 * activity is the page of the same name, with the first default suffix, at the top of the web
 * application.
 */
package oracle.adf.controller;

import java.util.Map;

import javax.faces.application.ViewHandler;
import javax.faces.context.FacesContext;

/**
 * The controller context of the current request.
 */
public class ControllerContext
{
  private static final ControllerContext s_Instance = new ControllerContext();

  private ControllerContext()
  {
  }

  /**
   * The controller context; it reads all it tells from the current FacesContext.
   */
  public static ControllerContext getInstance()
  {
    return s_Instance;
  }

  /**
   * The view port of the current page.
   */
  public ViewPortContext getCurrentViewPort()
  {
    return new ViewPortContext();
  }

  /**
   * The address of the page of the given global view activity, such as "wccmain".
   */
  public String getGlobalViewActivityURL(String activityId)
  {
    FacesContext context = FacesContext.getCurrentInstance();
    String suffixes =
      context.getExternalContext().getInitParameter(ViewHandler.DEFAULT_SUFFIX_PARAM_NAME);
    if (suffixes == null)
      suffixes = ViewHandler.DEFAULT_SUFFIX;
    String viewId = "/" + activityId + suffixes.trim().split("\\s+")[0];
    return context.getApplication().getViewHandler().getActionURL(context, viewId);
  }

  /**
   * Marks a scope as changed so that a cluster copies it again. This stand-in runs on one server,
   * which keeps every scope in its own memory, so there is nothing to copy.
   */
  public void markScopeDirty(Map<String, Object> scope)
  {
  }
}
