/*
 * Stand-in for the host UI framework's hook into JSF exception handling, registered in
 * faces-config.xml as the exception-handler-factory. For each exception queued in a JSF request it
 * takes the cause under any FacesException or ELException wrappers (a view that has expired, such
 * as a discarded window's, becomes the controller's exception 12010) and offers it to the
 * ExceptionHandler subclasses named in META-INF/services, in order, each getting what the one
 * before threw. One that returns handles the exception. If none does, the last exception thrown is
 * kept as the current view port's exception data; then the task flow's exception-handler method
 * named by the init parameter oracle.adf.controller.EXCEPTION_HANDLER, if any, handles it and its
 * outcome is navigated to; without one JSF's own handler gets the exception.
 */
package oracle.adf.view.rich.context;

import java.util.Iterator;
import java.util.ServiceLoader;

import javax.el.ELException;
import javax.el.MethodExpression;
import javax.faces.FacesException;
import javax.faces.application.ViewExpiredException;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEventContext;
import javax.faces.event.PhaseId;

import oracle.adf.controller.ControllerException;
import oracle.adf.controller.ViewPortContext;

/**
 * Makes the JSF exception handler that calls the host framework's exception handlers.
 */
public class ExceptionHandlerFactory extends javax.faces.context.ExceptionHandlerFactory
{
  /**
   * The init parameter that names the task flow's exception-handler method, such as
   * #{bean.handleException}.
   */
  public static final String EXCEPTION_HANDLER_PARAM = "oracle.adf.controller.EXCEPTION_HANDLER";

  private final javax.faces.context.ExceptionHandlerFactory m_Parent;

  /**
   * Wraps the factory of JSF's own handler.
   */
  public ExceptionHandlerFactory(javax.faces.context.ExceptionHandlerFactory parent)
  {
    m_Parent = parent;
  }

  /**
   * A handler that calls the host framework's handlers before JSF's own.
   */
  @Override
  public javax.faces.context.ExceptionHandler getExceptionHandler()
  {
    final javax.faces.context.ExceptionHandler wrapped = m_Parent.getExceptionHandler();
    return new ExceptionHandlerWrapper()
    {
      @Override
      public javax.faces.context.ExceptionHandler getWrapped()
      {
        return wrapped;
      }

      @Override
      public void handle()
      {
        Iterator<javax.faces.event.ExceptionQueuedEvent> events =
          getUnhandledExceptionQueuedEvents().iterator();
        while (events.hasNext())
        {
          ExceptionQueuedEventContext queued = events.next().getContext();
          if (handled(queued))
            events.remove();
        }
        wrapped.handle();
      }
    };
  }

  private static boolean handled(ExceptionQueuedEventContext queued)
  {
    Throwable throwable = queued.getException();
    while ((throwable instanceof FacesException || throwable instanceof ELException)
           && throwable.getCause() != null)
      throwable = throwable.getCause();
    if (throwable instanceof ViewExpiredException)
      throwable = new ControllerException("12010", throwable.getMessage()).initCause(throwable);
    FacesContext context = queued.getContext();
    for (ExceptionHandler handler :
         ServiceLoader.load(ExceptionHandler.class, Thread.currentThread().getContextClassLoader()))
    {
      try
      {
        handler.handleException(context, throwable, queued.getPhaseId());
        return true;
      }
      catch (Throwable thrown)
      {
        throwable = thrown;
      }
    }
    context.getExternalContext().getRequestMap().put(ViewPortContext.class.getName(), throwable);
    // The task flow's exception handler: a method named by the init parameter that reads the
    // exception data and returns the outcome to navigate to.
    String handlerMethod = context.getExternalContext().getInitParameter(EXCEPTION_HANDLER_PARAM);
    if (handlerMethod == null || context.getResponseComplete())
      return false;
    MethodExpression method = context.getApplication().getExpressionFactory()
      .createMethodExpression(context.getELContext(), handlerMethod, String.class, new Class<?>[0]);
    String outcome = (String) method.invoke(context.getELContext(), null);
    if (outcome != null && !context.getResponseComplete())
      context.getApplication().getNavigationHandler().handleNavigation(context, handlerMethod, outcome);
    if (context.getCurrentPhaseId() != PhaseId.RENDER_RESPONSE)
      context.renderResponse();
    return true;
  }
}
