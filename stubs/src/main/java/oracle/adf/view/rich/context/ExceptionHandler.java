/*
 * Stand-in for the host UI framework's exception handler: the application names its subclass in
 * META-INF/services/oracle.adf.view.rich.context.ExceptionHandler, and ExceptionHandlerFactory
 * hands it each exception of a JSF request.
 */
package oracle.adf.view.rich.context;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;

/**
 * Handles an exception raised in a phase of a JSF request.
 */
public abstract class ExceptionHandler
{
  /**
   * Handles the exception, or throws it (or another) to leave it to the next handler.
   */
  public abstract void handleException(FacesContext context, Throwable throwable, PhaseId phaseId)
    throws Throwable;
}
