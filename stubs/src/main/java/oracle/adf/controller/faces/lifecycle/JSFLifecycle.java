/*
 * Stand-in for the host framework's page lifecycle over JSF: the ids of the JSF phases in page
 * phase events, which are the ordinals of JSF's PhaseId.
 */
package oracle.adf.controller.faces.lifecycle;

import javax.faces.event.PhaseId;

import oracle.adf.controller.v2.lifecycle.Lifecycle;

/**
 * The ids of the JSF phases, beside those of the page lifecycle's own.
 */
public class JSFLifecycle extends Lifecycle
{
  /**
   * JSF restores or creates the view.
   */
  public static final int JSF_RESTORE_VIEW_ID = PhaseId.RESTORE_VIEW.getOrdinal();

  /**
   * JSF takes the submitted values.
   */
  public static final int JSF_APPLY_REQUEST_VALUES_ID = PhaseId.APPLY_REQUEST_VALUES.getOrdinal();

  /**
   * JSF calls the application's actions.
   */
  public static final int JSF_INVOKE_APPLICATION_ID = PhaseId.INVOKE_APPLICATION.getOrdinal();

  /**
   * JSF renders the page.
   */
  public static final int JSF_RENDER_RESPONSE_ID = PhaseId.RENDER_RESPONSE.getOrdinal();
}
