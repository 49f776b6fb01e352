/*
 * Stand-in for the host framework's listener to the phases of the page lifecycle.
 */
package oracle.adf.controller.v2.lifecycle;

/**
 * Called before and after each phase of the page lifecycle.
 */
public interface PagePhaseListener
{
  /**
   * Called before the phase.
   */
  void beforePhase(PagePhaseEvent event);

  /**
   * Called after the phase.
   */
  void afterPhase(PagePhaseEvent event);
}
