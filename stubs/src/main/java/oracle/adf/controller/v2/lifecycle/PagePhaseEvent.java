/*
 * Stand-in for the host framework's event of a phase of the page lifecycle.
 */
package oracle.adf.controller.v2.lifecycle;

/**
 * A phase of the page lifecycle, by id (see Lifecycle and JSFLifecycle) and by name.
 */
public class PagePhaseEvent
{
  private final int m_PhaseId;
  private final String m_DebugValue;

  /**
   * Creates the event of the phase with the given id and name.
   */
  public PagePhaseEvent(int phaseId, String debugValue)
  {
    m_PhaseId = phaseId;
    m_DebugValue = debugValue;
  }

  /**
   * The id of the phase.
   */
  public int getPhaseId()
  {
    return m_PhaseId;
  }

  /**
   * The name of the phase, such as "RENDER_RESPONSE 6" or "PREPARE_MODEL".
   */
  public String getDebugValue()
  {
    return m_DebugValue;
  }
}
