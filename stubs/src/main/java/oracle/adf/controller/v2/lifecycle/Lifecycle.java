/*
 * Stand-in for the host framework's page lifecycle: the ids of its own phases, which run after
 * JSF restores the view (see ADFLifecycle).
 */
package oracle.adf.controller.v2.lifecycle;

/**
 * The ids of the page lifecycle's own phases.
 */
public class Lifecycle
{
  /**
   * Sets up the request's context.
   */
  public static final int INIT_CONTEXT_ID = 101;

  /**
   * Prepares the page's model.
   */
  public static final int PREPARE_MODEL_ID = 102;
}
