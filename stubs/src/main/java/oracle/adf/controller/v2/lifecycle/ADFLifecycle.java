/*
 * Stand-in for the host framework's page lifecycle. Registered in faces-config.xml as a JSF phase
 * listener, it drives the page lifecycle: for each JSF phase it calls the page phase listeners
 * before and after with that phase's id, and after JSF restores the view it runs the INIT_CONTEXT
 * and PREPARE_MODEL phases. The listeners are those added here by id, and one instance of each
 * class named in the web application's init parameter oracle.adf.controller.PAGE_PHASE_LISTENERS
 * (names split by commas or white space), registered under its class name at the first request.
 * They are called in the order they were added. A listener added during a request that has a
 * session is that session's own. A page may also have a controller of its own, as a page definition
 * names one: the init parameter oracle.adf.controller.PAGE_CONTROLLERS pairs a view id, without its
 * suffix, with an EL expression of its page phase listener (such as
 * "/wcclogin=#{wccLoginBean}", pairs split by commas or white space), resolved for each of that
 * page's phases and called after the other listeners. A page that starts a task flow starts it
 * anew when a request (not a postback) opens it, before the page lifecycle's own phases: with an
 * empty page-flow scope, and the flow's initializer run: the init parameter oracle.adf.controller.TASK_FLOW_INITIALIZERS pairs the view id
 * with a method expression, in the same form ("/wccmain=#{wccTaskFlowBean.taskFlowInitializer}").
 */
package oracle.adf.controller.v2.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import oracle.adf.controller.faces.lifecycle.JSFLifecycle;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * The page lifecycle and its listeners.
 */
public class ADFLifecycle extends JSFLifecycle implements PhaseListener
{
  private static final long serialVersionUID = 1L;

  /**
   * The init parameter that names the page phase listeners to add at the first request.
   */
  public static final String PAGE_PHASE_LISTENERS_PARAM =
    "oracle.adf.controller.PAGE_PHASE_LISTENERS";

  /**
   * The init parameter that names the pages' controllers.
   */
  public static final String PAGE_CONTROLLERS_PARAM = "oracle.adf.controller.PAGE_CONTROLLERS";

  /**
   * The init parameter that names the task flows' initializers.
   */
  public static final String TASK_FLOW_INITIALIZERS_PARAM =
    "oracle.adf.controller.TASK_FLOW_INITIALIZERS";

  private static final ADFLifecycle s_Instance = new ADFLifecycle();

  private static final Map<String, Registration> s_Listeners =
    new LinkedHashMap<String, Registration>();

  private static final Map<String, String> s_Controllers = new LinkedHashMap<String, String>();

  private static final Map<String, String> s_Initializers = new LinkedHashMap<String, String>();

  private static boolean s_Configured;

  /**
   * The page lifecycle.
   */
  public static ADFLifecycle getInstance()
  {
    return s_Instance;
  }

  /**
   * The listener added under the id, or null.
   */
  public PagePhaseListener getPagePhaseListener(String id)
  {
    synchronized (s_Listeners)
    {
      Registration registration = listeners().get(id);
      return registration == null ? null : registration.m_Listener;
    }
  }

  /**
   * Adds the listener under the id, replacing any listener there. It is called before the phases
   * whose ids are in beforeIds and after those in afterIds; a null set stands for every phase.
   */
  public void addPagePhaseListener(PagePhaseListener listener, String id, Set<Integer> beforeIds,
                                   Set<Integer> afterIds)
  {
    synchronized (s_Listeners)
    {
      listeners().put(id, new Registration(listener, beforeIds, afterIds));
    }
  }

  /**
   * Listens to every JSF phase.
   */
  @Override
  public PhaseId getPhaseId()
  {
    return PhaseId.ANY_PHASE;
  }

  /**
   * Calls the listeners before the JSF phase.
   */
  @Override
  public void beforePhase(PhaseEvent event)
  {
    configure(event.getFacesContext());
    fire(true, event.getPhaseId().getOrdinal(), event.getPhaseId().toString());
  }

  /**
   * Calls the listeners after the JSF phase, and after the restore-view phase runs the page
   * lifecycle's own phases unless the response is already complete.
   */
  @Override
  public void afterPhase(PhaseEvent event)
  {
    fire(false, event.getPhaseId().getOrdinal(), event.getPhaseId().toString());
    FacesContext context = event.getFacesContext();
    if (event.getPhaseId() == PhaseId.RESTORE_VIEW && !context.getResponseComplete())
    {
      String initializer = context.isPostback() ? null : s_Initializers.get(viewId(context));
      if (initializer != null)
      {
        RequestContext.getCurrentInstance().getPageFlowScope().clear();
        context.getApplication().getExpressionFactory()
          .createMethodExpression(context.getELContext(), initializer, null, new Class<?>[0])
          .invoke(context.getELContext(), null);
      }
      fire(true, INIT_CONTEXT_ID, "INIT_CONTEXT");
      fire(false, INIT_CONTEXT_ID, "INIT_CONTEXT");
      fire(true, PREPARE_MODEL_ID, "PREPARE_MODEL");
      fire(false, PREPARE_MODEL_ID, "PREPARE_MODEL");
    }
  }

  private static void fire(boolean before, int phaseId, String name)
  {
    List<Registration> registrations;
    synchronized (s_Listeners)
    {
      registrations = new ArrayList<Registration>(s_Listeners.values());
      Map<String, Registration> session = listeners();
      if (session != s_Listeners)
        registrations.addAll(session.values());
    }
    FacesContext context = FacesContext.getCurrentInstance();
    if (context != null && context.getViewRoot() != null)
    {
      String controller = s_Controllers.get(viewId(context));
      if (controller != null)
        registrations.add(new Registration(context.getApplication().evaluateExpressionGet(
          context, controller, PagePhaseListener.class), null, null));
    }
    PagePhaseEvent event = new PagePhaseEvent(phaseId, name);
    for (Registration registration : registrations)
    {
      Set<Integer> ids = before ? registration.m_BeforeIds : registration.m_AfterIds;
      if (ids != null && !ids.contains(phaseId))
        continue;
      if (before)
        registration.m_Listener.beforePhase(event);
      else
        registration.m_Listener.afterPhase(event);
    }
  }

  private static void configure(FacesContext context)
  {
    synchronized (s_Listeners)
    {
      if (s_Configured)
        return;
      s_Configured = true;
      pairs(context, PAGE_CONTROLLERS_PARAM, s_Controllers);
      pairs(context, TASK_FLOW_INITIALIZERS_PARAM, s_Initializers);
      String names = context.getExternalContext().getInitParameter(PAGE_PHASE_LISTENERS_PARAM);
      if (names == null)
        return;
      for (String name : names.trim().split("[,\\s]+"))
      {
        if (name.isEmpty())
          continue;
        try
        {
          Object listener =
            Class.forName(name, true, Thread.currentThread().getContextClassLoader()).newInstance();
          s_Listeners.put(name, new Registration((PagePhaseListener) listener, null, null));
        }
        catch (ReflectiveOperationException e)
        {
          throw new FacesException("Cannot create page phase listener " + name, e);
        }
      }
    }
  }

  private static void pairs(FacesContext context, String param, Map<String, String> pairs)
  {
    String value = context.getExternalContext().getInitParameter(param);
    if (value != null)
      for (String pair : value.trim().split("[,\\s]+"))
      {
        int equals = pair.indexOf('=');
        if (equals > 0)
          pairs.put(pair.substring(0, equals), pair.substring(equals + 1));
      }
  }

  /**
   * The view id of the current page without its suffix.
   */
  private static String viewId(FacesContext context)
  {
    String viewId = context.getViewRoot().getViewId();
    int dot = viewId.lastIndexOf('.');
    return dot > viewId.lastIndexOf('/') ? viewId.substring(0, dot) : viewId;
  }

  /**
   * The listeners of the current request's session (made on first use), or else the global ones.
   */
  @SuppressWarnings("unchecked")
  private static Map<String, Registration> listeners()
  {
    FacesContext context = FacesContext.getCurrentInstance();
    Object session = context == null ? null : context.getExternalContext().getSession(false);
    if (session == null)
      return s_Listeners;
    Map<String, Object> sessionMap = context.getExternalContext().getSessionMap();
    Map<String, Registration> listeners =
      (Map<String, Registration>) sessionMap.get(ADFLifecycle.class.getName());
    if (listeners == null)
    {
      listeners = new LinkedHashMap<String, Registration>();
      sessionMap.put(ADFLifecycle.class.getName(), listeners);
    }
    return listeners;
  }

  private static final class Registration
  {
    final PagePhaseListener m_Listener;
    final Set<Integer> m_BeforeIds;
    final Set<Integer> m_AfterIds;

    Registration(PagePhaseListener listener, Set<Integer> beforeIds, Set<Integer> afterIds)
    {
      m_Listener = listener;
      m_BeforeIds = beforeIds;
      m_AfterIds = afterIds;
    }
  }
}
