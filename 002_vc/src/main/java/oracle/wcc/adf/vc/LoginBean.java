/*
 * View-scoped bean for the login page. It reports whether the login page is enabled, builds the
 * branded window title and authenticates submitted credentials through the inherited authenticate
 * method. A successful login is forwarded to the ADF authentication servlet. As an ADF page phase
 * listener, it also redirects a user who is already authenticated to the wccmain view before the
 * prepare-model phase, so they never see the login form.
 */
package oracle.wcc.adf.vc;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.controller.ControllerContext;
import oracle.adf.controller.v2.lifecycle.Lifecycle;
import oracle.adf.controller.v2.lifecycle.PagePhaseEvent;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;
import oracle.adf.share.ADFContext;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.LoginBundle;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * This class is responsible for modeling all the values needed by the login
 * screen.
 */
@ManagedBean(name = "wccLoginBean")
@ViewScoped
public class LoginBean extends AuthenticatorBean implements Serializable, PagePhaseListener
{
	private static final WccLogger s_Logger = WccLogger.getLogger();

	//==================================================================
	// Constructor for the class
	//==================================================================
    public LoginBean()
    {
        s_Logger.log(Level.FINER, "LoginBean#constructor");
    }

    //==================================================================
	// Indicates if login page is enabled
	//==================================================================
	public boolean isLoginPageEnabled()
    {
        return WccContext.getWccConfiguration().isWccLoginPageEnabled();
    }
    
    //==================================================================
    // Returns the branded window title for the login page
    //==================================================================
    public String getWindowTitle()
    {
        // The localized LOGIN text is passed through the same branding as other window titles.
        final String login = LocalizationUtils.formatMessage(LoginBundle.class, "LOGIN");
        return MainBean.getBrandedDynamicWindowTitle(login);
    }

    //==================================================================
	// This method is responsible for processing the logging in
	//==================================================================
	public String doLogin()
	{
	    Result result = null;
        try
        {
            Profiler.captureEventHandler();
            
            final FacesContext facesContext = FacesContext.getCurrentInstance();
            assert facesContext != null;
            final ExternalContext externalContext = facesContext.getExternalContext();
            assert externalContext != null;
            final HttpServletRequest request = (HttpServletRequest)externalContext.getRequest();
            assert request != null;
            final HttpServletResponse response = (HttpServletResponse)externalContext.getResponse();
            assert response != null;

            //authenticate user
            result = authenticate(request);
            
            if (result == Result.SUCCESS)
            {
                WccLogger.traceUserActivity("LOGIN", "Logged in as ", getUsername());
                // A server-side forward, not a redirect, hands the same request and response to
                // the authentication endpoint with login=true.
                String forwardUrl = "/adfAuthentication?login=true";
                
                s_Logger.log(Level.FINE, "Forwarding to URL: ", forwardUrl);
                
                RequestDispatcher dispatcher = request.getRequestDispatcher(forwardUrl);
                dispatcher.forward(request, response);
                // Marks the response done so JSF does not render the login view over what the
                // forward wrote.
                facesContext.responseComplete();
            }
            else if (result == Result.FAILURE)
            {
                // Bad credentials add an error message and leave the user on the login page.
                JsfUtils.addFacesErrorMessage(LoginBundle.class, "INVALID_CREDENTIALS");
            }
            else
            {
                s_Logger.log(Level.FINE, "Authentication result: ", result);
            }
        }
        catch (final Exception e)
        {
            result = Result.ERROR;
            WccExceptionHandler.handleException(e);
        }
		// Always null, which keeps JSF on the current view; on success, navigation happens through
		// the forward instead.
		return null;
	}
	
    /**
     * Sends a client-side redirect through the ExternalContext, unlike doLogin's server-side
     * forward.
     */
    private void sendRedirect(String redirectUrl) throws IOException
    {
        assert redirectUrl != null;
        s_Logger.log(Level.FINE, "Redirecting to URL: ", redirectUrl);
        final FacesContext facesContext = FacesContext.getCurrentInstance();
        assert facesContext != null;
        final ExternalContext externalContext = facesContext.getExternalContext();
        assert externalContext != null;
        externalContext.redirect(redirectUrl);
    }

    @Override
    public void afterPhase(PagePhaseEvent event)
    {
    }

    @Override
    public void beforePhase(PagePhaseEvent event)
    {
        final int phaseId = event.getPhaseId();
        // Only the prepare-model phase is checked, so the redirect is decided once per request,
        // before the page model is prepared.
        if (phaseId == Lifecycle.PREPARE_MODEL_ID)
        {
            final ADFContext context = ADFContext.getCurrent();
            if (context.getSecurityContext().isAuthenticated())
            {
                final ControllerContext controllerCtx = ControllerContext.getInstance();
                assert controllerCtx != null;
                // The redirect target is built by the ADF controller from the global view activity
                // id wccmain.
                final String activityURL = controllerCtx.getGlobalViewActivityURL("wccmain");
                s_Logger.log(Level.FINE, "User already authenticated, redirecting to: ", activityURL);
                try
                {
                    sendRedirect(activityURL);
                }
                catch (IOException ioe)
                {
                    // beforePhase declares no checked exceptions, so the IOException is wrapped in
                    // a WccException with code 10000 and rethrown.
                    throw WccException.getException("10000", ioe);
                }
            }
        }
    }
}
