/*
 * Hooks into every ADF page phase to do per-request housekeeping. In cluster-compatible mode it
 * marks the view and page-flow scopes dirty. It also redirects once per session to the
 * accessibility preferences page after login, and retires and then refreshes global and guidance
 * message boxes. Screen-reader mode changes when global message popups are refreshed. Each phase
 * is timed by Profiler entry and exit calls.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.controller.ControllerContext;
import oracle.adf.controller.faces.lifecycle.JSFLifecycle;
import oracle.adf.controller.v2.lifecycle.Lifecycle;
import oracle.adf.controller.v2.lifecycle.PagePhaseEvent;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.WccConfiguration;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.message.GlobalMessageBackingBean;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBackingBean;
import oracle.wcc.adf.vc.message.GuidanceMessageBean;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * Session scoped, so the m_CheckAccPreferences flag lasts across all requests in one user session.
 */
@ManagedBean(name = "wccPagePhaseListener") 
@SessionScoped
public class WccPagePhaseListener implements PagePhaseListener, Serializable 
{
  private final static WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Resolves the session bean through EL and throws NullPointerException if it cannot be found.
   */
  public static WccPagePhaseListener getCurrentInstance()
  {
    WccPagePhaseListener listener =
        (WccPagePhaseListener) JsfUtils.resolveExpression("#{wccPagePhaseListener}");
    if (listener == null)
      throw new NullPointerException("Could not find a WccPagePhaseListener.");
    return listener;
  }
  
  public WccPagePhaseListener() 
  {
    s_Logger.log(Level.FINE, "constructor");
    // Starts true, so the first qualifying page view in a session runs the accessibility check.
    m_CheckAccPreferences = true;
  }

  // Called after each ADF phase
  public void afterPhase(PagePhaseEvent event) 
  {
    int phaseId = event.getPhaseId();
      
    // When cluster-compatible mode is on, the view and page-flow scopes are marked dirty on every
    // request, so the controller treats their contents as changed.
    if(phaseId == JSFLifecycle.INIT_CONTEXT_ID) 
    {
      // If we are running in cluster compatible mode then mark the scope dirty.
      WccConfiguration wccConfiguration = WccContext.getWccConfiguration();
      boolean clusterCompatible = wccConfiguration.isClusterCompatible();
      if (clusterCompatible)
      {
        s_Logger.log(Level.FINER, "HA: Marking bean scopes dirty");
        AdfFacesContext afc = AdfFacesContext.getCurrentInstance();
        assert (afc != null);
        ControllerContext cctx = ControllerContext.getInstance();
        assert (cctx != null);
        Map<String,Object> scope = afc.getViewScope();
        assert (scope != null);
        cctx.markScopeDirty(scope);
        scope = afc.getPageFlowScope();
        assert (scope != null);
        cctx.markScopeDirty(scope);
      }
    }
    else if(phaseId == JSFLifecycle.JSF_INVOKE_APPLICATION_ID) 
    {
      // Screen reader mode refreshes the message popups in INVOKE_APPLICATION
      if(isScreenReader())
      {
        // In screen-reader mode, global message popups are refreshed after INVOKE_APPLICATION
        // instead of before RENDER_RESPONSE.
        GlobalMessageBackingBean gmbb = GlobalMessageBackingBean.getCurrentInstance();
        Map<GlobalMessageBean, RichPanelGroupLayout> messageBoxes = gmbb.getMessageBoxes();
        Set<GlobalMessageBean> keys = messageBoxes.keySet();
        for(GlobalMessageBean gmb : keys)
        {
          RichPanelGroupLayout messageBox = messageBoxes.get(gmb);
          gmb.refreshMessagePopup(messageBox);          
        }
      }
      
    }
    
    // Closes the Profiler entry opened in beforePhase for the same phase.
    Profiler.adfPhaseExit(event.getDebugValue(), event.getPhaseId());
  }

  // Called before each ADF phase
  public void beforePhase(PagePhaseEvent event) 
  {
    Profiler.adfPhaseEntry(event.getDebugValue());
    
    int phaseId = event.getPhaseId();
      
    if(phaseId == Lifecycle.PREPARE_MODEL_ID) 
    {
      // The check runs only until one of the matching views is seen. After that it never runs
      // again in this session.
      if(m_CheckAccPreferences)
      {
        // Post login redirection of accessibility preferences page
        
        String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();
        // The page's view id less its suffix: "/wccmain.xhtml" is "/wccmain".
        viewId = viewId.replaceFirst("\\.[^./]*$", "");
  
        // Reaching the accessibility page directly turns off the check without any redirect.
        if(viewId.equals("/wccacc"))
        {
          m_CheckAccPreferences = false;
        }
        else if(viewId.equals("/wccmain") || viewId.equals("/wccdoc") || viewId.startsWith("/dis"))
        {
          // The flag is cleared before navigating, so the redirect happens at most once per
          // session.
          m_CheckAccPreferences = false;
        
          AccessibilityPreferences ap = AccessibilityPreferences.getCurrentInstance();
          boolean showAcc = ap.isShowAccPreferencePostLogin();
          if(showAcc)
          {
            s_Logger.log(Level.FINE, 
                         "Post login accessibility preferences page is enabled, navigating to it");
    
            HttpServletRequest httpRequest = 
              (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest();
            String incomingUrl = UrlUtils.getIncomingRequestUrl(httpRequest);
            // Saves the originally requested URL in session state, so the accessibility page can
            // send the user back to it afterwards.
            WccSessionData.getCurrentInstance().putState(AccPreferencesBean.SESSION_STATE_KEY_POST_WCCACC_RIDIRECT_URL, 
                                                         incomingUrl);
            s_Logger.log(Level.FINE, "Saved post accessibility page redirect URL to session: ", 
                         new Object[]{incomingUrl});
          
            JsfUtils.navigateToView("wccacc");                                  
          }
        }
      }
    }
    else if(phaseId == JSFLifecycle.JSF_APPLY_REQUEST_VALUES_ID)
    {
      // Global messages are retired only outside screen-reader mode. Guidance messages below are
      // retired in both modes.
      if(!isScreenReader())
      {
        // Retire any outstanding message
        GlobalMessageBackingBean gmbb = GlobalMessageBackingBean.getCurrentInstance();
        Map<GlobalMessageBean, RichPanelGroupLayout> messageBoxes = gmbb.getMessageBoxes();
        Set<GlobalMessageBean> keys = messageBoxes.keySet();
        for(GlobalMessageBean gmb : keys)
        {
          gmb.retireMessage();
        }
      }
      
      // Retire any outstanding guidance message
      GuidanceMessageBackingBean gmbb = GuidanceMessageBackingBean.getCurrentInstance();
      // Guidance messages are retired at the start of every request, so each one lasts for a
      // single request unless it is added again.
      Map<GuidanceMessageBean, RichPanelGroupLayout> messageBoxes = gmbb.getMessageBoxes();
      Set<GuidanceMessageBean> keys = messageBoxes.keySet();
      for(GuidanceMessageBean gmb : keys)
      {
        gmb.retireMessage();
      }

      // Look for a WCC outcome message
      MessageUtils.retrieveWccOutcomeMessgeFromSession();
    }
    else if(phaseId == JSFLifecycle.JSF_RENDER_RESPONSE_ID)
    {
      // Global message boxes are refreshed here only outside screen-reader mode; in screen-reader
      // mode this happened in afterPhase.
      if(!isScreenReader())
      {
        // Refresh any messages before rendering
        // Note: in screen reader mode the message popups are
        // refreshed after INVOKE_APPLICATION instead

        GlobalMessageBackingBean gmbb = GlobalMessageBackingBean.getCurrentInstance();
        Map<GlobalMessageBean, RichPanelGroupLayout> messageBoxes = gmbb.getMessageBoxes();
        Set<GlobalMessageBean> keys = messageBoxes.keySet();
        for(GlobalMessageBean gmb : keys)
        {
          RichPanelGroupLayout messageBox = messageBoxes.get(gmb);
          gmb.refreshMessageBox(messageBox);
        }
      }

      // Refresh any guidance messages before rendering
      GuidanceMessageBackingBean gmbb = GuidanceMessageBackingBean.getCurrentInstance();
      // Guidance boxes are refreshed in every mode, after any messages added during this request.
      Map<GuidanceMessageBean, RichPanelGroupLayout> messageBoxes = gmbb.getMessageBoxes();
      Set<GuidanceMessageBean> keys = messageBoxes.keySet();
      for(GuidanceMessageBean gmb : keys)
      {
        RichPanelGroupLayout messageBox = messageBoxes.get(gmb);
        gmb.refreshMessageBox(messageBox);
      }
    }
  }

  /**
   * True only when the Trinidad accessibility mode is exactly SCREEN_READER. Other accessibility
   * modes use the default message handling.
   */
  private boolean isScreenReader()
  {
    // For screen reader we need to do something completely different for messages
    
    RequestContext rc = RequestContext.getCurrentInstance();
    
    // Return only true when it is screen reader mode
    return rc.getAccessibilityMode() == RequestContext.Accessibility.SCREEN_READER;
  }

  /**
   * Not transient, so it is kept when the session bean is serialized.
   */
  private boolean m_CheckAccPreferences;

}
