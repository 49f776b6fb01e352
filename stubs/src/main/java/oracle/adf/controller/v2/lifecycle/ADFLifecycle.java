/*
 * Stand-in for the host framework's page lifecycle. Registered in faces-config.xml as a JSF phase
 * listener, it drives the page lifecycle: for each JSF phase it calls the page phase listeners
 * before and after with that phase's id, and after JSF restores the view it runs the INIT_CONTEXT
 * and PREPARE_MODEL phases. The listeners are those added here by id, and one instance of each
 * class named in the web application's init parameter oracle.adf.controller.PAGE_PHASE_LISTENERS
 * (names split by commas or white space), registered under its class name at the first request.
 * They are called in the order they were added.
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

  private static final ADFLifecycle s_Instance = new ADFLifecycle();

  private static final Map<String, Registration> s_Listeners =
    new LinkedHashMap<String, Registration>();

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
      Registration registration = s_Listeners.get(id);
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
      s_Listeners.put(id, new Registration(listener, beforeIds, afterIds));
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
    if (event.getPhaseId() == PhaseId.RESTORE_VIEW
        && !event.getFacesContext().getResponseComplete())
    {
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
