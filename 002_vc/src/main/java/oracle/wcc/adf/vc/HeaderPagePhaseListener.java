/*
 * Before each render-response phase, adds headers that tell browsers and proxies not to store or
 * reuse the rendered page. Every other phase, and the after-phase callback, does nothing.
 */
package oracle.wcc.adf.vc;

import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.controller.faces.lifecycle.JSFLifecycle;
import oracle.adf.controller.v2.lifecycle.PagePhaseEvent;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;
import oracle.wcc.adf.model.WccLogger;

public class HeaderPagePhaseListener
  implements PagePhaseListener
{
  private static final WccLogger s_Logger = WccLogger.getLogger();

  public HeaderPagePhaseListener()
  {
    super();
    s_Logger.log(Level.FINE, "Constructor", new Object[] {} );
  }


  public void afterPhase(PagePhaseEvent event)
  {
  }

  public void beforePhase(PagePhaseEvent event)
  {
    // The headers are set before rendering starts, because headers cannot be added once the
    // response has been committed.
    if (event.getPhaseId() == JSFLifecycle.JSF_RENDER_RESPONSE_ID)
    {
      s_Logger.log(Level.FINER, "enter: JSF_RENDER_RESPONSE", new Object[] {} );
      FacesContext fctx = FacesContext.getCurrentInstance();
      ExternalContext extCtx = fctx.getExternalContext();
      HttpServletResponse response = (HttpServletResponse) extCtx.getResponse();
      response.addHeader("Cache-Control", "no-store"); //NOI18N
      response.addHeader("Pragma", "no-cache"); //NOI18N
      // An Expires date of 0 is the epoch, so the page counts as already expired.
      response.setDateHeader("Expires", 0); //NOI18N
      s_Logger.log(Level.FINER, "exit: JSF_RENDER_RESPONSE", new Object[] {} );
    }    
  }
}
