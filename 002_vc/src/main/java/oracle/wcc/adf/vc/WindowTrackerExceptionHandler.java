/*
 * Handles exceptions raised during JSF phase processing. A ControllerException with error number
 * 12010 or 12019 becomes a browser redirect and ends the JSF response, and any other throwable is
 * rethrown to the next handler.
 */
package oracle.wcc.adf.vc;

import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.controller.ControllerException;
import oracle.adf.view.rich.context.ExceptionHandler;
import oracle.wcc.adf.model.WccLogger;

public class WindowTrackerExceptionHandler extends ExceptionHandler
{
  public WindowTrackerExceptionHandler()
  {
    s_Logger.log(Level.FINE, "Constructor", new Object[]{});
  }
  
  /**
   * For 12010 the target is the index page when path info is exactly "/wccmain" and the expired
   * page otherwise; 12019 always goes to the expired page.
   */
  public void handleException( FacesContext context, Throwable t, PhaseId id ) throws Throwable
  {
    s_Logger.log(Level.FINE, "handleException", t, new Object[]{});

    // If we detect an ADFC-12010, notify via a redirect.
    if (t instanceof ControllerException && ((ControllerException)t).getErrorNumber().equals("12010"))
    {
      s_Logger.log(Level.FINE, "Detected ADFC-12010; re-directing", new Object[]{});

      ExternalContext externalContext = context.getExternalContext();
      HttpServletRequest request = (HttpServletRequest)externalContext.getRequest();
      String pathInfo = request.getPathInfo();
      
      // Redirect target depends on the current path info.
      String redirectUrl = "/wccmain".equals(pathInfo) ? "/wcc/index.html" : "/wcc/wcc/expired.html";

      // responseComplete after redirect tells JSF to skip the remaining phases and rendering, so
      // nothing is written after the redirect.
      externalContext.redirect(redirectUrl);
      context.responseComplete();
    }

    // If we detect an ADFC-12019, notify via a redirect.
    else if (t instanceof ControllerException && ((ControllerException)t).getErrorNumber().equals("12019"))
    {
      s_Logger.log(Level.FINE, "Detected ADFC-12019; re-directing", new Object[]{});

      ExternalContext externalContext = context.getExternalContext();
      externalContext.redirect("/wcc/wcc/expired.html");
      context.responseComplete();
    }

    // Otherwise forward the exception for handling elsewhere.
    else
    {
      // Rethrowing the same throwable leaves all other errors to the framework's default handling.
      throw t;
    }
  }
  
  private static final WccLogger s_Logger = WccLogger.getLogger();
}
