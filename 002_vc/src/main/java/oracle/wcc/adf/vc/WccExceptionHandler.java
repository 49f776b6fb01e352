/*
 * Sorts exceptions into three groups and reacts to each. User errors and system alerts add a
 * message to the current page, and everything else stores a generic error message and sends the
 * user to the error view. Classification looks at the first WccException in the cause chain. There
 * are three entry points: the static handleException navigates by itself, getUserError deals with
 * alerts and errors but hands user errors back to the caller, and the instance handleException,
 * bound in ADFc, returns an outcome string instead of navigating.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.application.ViewExpiredException;

import oracle.adf.controller.ControllerContext;
import oracle.adf.controller.ViewPortContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.ErrorBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 * Handles exceptions in several ways depending on the WccException type:
 *   - WCC user errors: Stay at the same page and display the error message in the web client user interface
 *   
 *   - WCC system alerts: Stay at the same page and display a warning message
 *   
 *   - Other exceptions: Log the exception (unless it is a WccException) and go to the error view
 *   
 * The handleException methods are responsible for invoking the exception handling logic.
 */
public class WccExceptionHandler implements Serializable
{
  /**
   * Outcome meaning stay on the current page and re-render.
   */
  private static final String OUTCOME_EXIT = "exit";
  /**
   * Used both as the returned outcome and as the view passed to navigateToView.
   */
  private static final String OUTCOME_TO_ERROR_VIEW = "to-wccerror";
  private final static WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Navigates only when the exception is a system error; for user errors and alerts the message is
   * already queued and the caller's page is re-rendered.
   */
  public static void handleException(Exception exp)
  {
    // Handle exception and get navigation outcome
    String outcome = handleExceptionInternal(exp);
    
    if(OUTCOME_TO_ERROR_VIEW.equals(outcome))
    {
      navigateToErrorView();
    }
  }

  /**
   * Lets a caller show user errors its own way: a user error is returned and not displayed. Alerts
   * are queued as warnings and other errors navigate to the error view, and for both of these the
   * result is null.
   */
  public static WccException getUserError(Exception exp)
  {
    return handleSystemExceptionInternal(exp);
  }
 
  // Implements handling logic and returns navigation outcome
  private static String handleExceptionInternal(Exception exp)
  {
    // Default outcome for user errors and system alerts
    // It means stay on current page/wizard and re-render
    String outcome = OUTCOME_EXIT;

    // A null exception gives OUTCOME_EXIT with no message.
    if(exp != null)
    {
        // Check if a system alert was generated or a user error
        WccException userError = getUserErrorInternal(exp);
        // User errors are tested before system alerts, so a WccException that reports both is
        // treated as a user error.
        if(userError != null)
        {
          // Handle user error
          handleUserError(userError);
        }
        else
        {
          // Check if a system alert should be created
          WccException systemAlert = getSystemAlertInternal(exp);
          if(systemAlert != null)
          {
            // Handle system alert
            handleSystemAlert(systemAlert);
          }        
          else
          {
            // System error, so handle it and navigate to the error view
            handleSystemError(exp);
            // Only system errors change the outcome away from OUTCOME_EXIT.
            outcome = OUTCOME_TO_ERROR_VIEW;
          }        
        }
    }
    
    return outcome;
  }
 
  // Handles system alerts and system errors, returns the user error if there is one
  private static WccException handleSystemExceptionInternal(Exception exp)
  {
    WccException userError = null;
    
    if(exp != null)
    {
      // Check if a system alert was generated or a user error
      userError = getUserErrorInternal(exp);
      if(userError == null)
      {
        // Check if a system alert should be created
        WccException systemAlert = getSystemAlertInternal(exp);
        if(systemAlert == null)
        {
          // System error, so handle it and navigate to the error view
          handleSystemError(exp);
          // Unlike handleExceptionInternal, this path navigates directly because the method
          // returns the user error rather than an outcome.
          navigateToErrorView();
        }
        else
        {
          handleSystemAlert(systemAlert);
        }
      }
    }

    return userError;
  }
  
  private static WccException getUserErrorInternal(Exception exp)
  {
     WccException userError = null;
     
     if(exp != null)
    {
      // Find first instance of WccException within this exception
      WccException wccExp = null;
      // Walks the cause chain and stops at the first WccException. If that one is not a user
      // error, null is returned even when a deeper cause is one.
      Throwable t = exp;
      do
      {
        if(t instanceof WccException)
        {
          wccExp = (WccException)t;
          break;
        }
        t = t.getCause();
      }
      while (t != null);
      
      if(wccExp != null)
      {
        // A WccException that is not a user error is left for getSystemAlertInternal or
        // handleSystemError.
        if(wccExp.isUserError())
        {
          userError = wccExp;
        }
      }
    }
    
    return userError;
  }
 
  private static WccException getSystemAlertInternal(Exception exp)
  {
     WccException systemAlert = null;
     
     if(exp != null)
    {
      // Find first instance of WccException within this exception
      WccException wccExp = null;
      // Uses the same first-match walk as getUserErrorInternal, so both methods always examine the
      // same WccException.
      Throwable t = exp;
      do
      {
        if(t instanceof WccException)
        {
          wccExp = (WccException)t;
          break;
        }
        t = t.getCause();
      }
      while (t != null);
      
      if(wccExp != null)
      {
        if(wccExp.isSystemAlert())
        {
          systemAlert = wccExp;
        }
      }
    }
    return systemAlert;
  }
 
  private static void handleUserError(WccException wccExp)
  {
    String msg = wccExp.getErrorMessage();
    // Error number 11420 is the one user error shown as a warning instead of an error. Both
    // branches use the same bundle key, with the exception's message as its argument.
    if (wccExp.getErrorNumber() == 11420) 
    {
      MessageUtils.addWccWarningMessage(ErrorBundle.class,
                                        "DEFAULT_ERROR_MESSAGE_FOR_USER_ERROR", 
                                        msg);
    }
    else
    {
      MessageUtils.addWccErrorMessage(ErrorBundle.class, 
                                      "DEFAULT_ERROR_MESSAGE_FOR_USER_ERROR", 
                                      msg);
    }
  }
 
  private static void handleSystemAlert(WccException wccExp)
  {
    String msg = wccExp.getErrorMessage();
    // System alerts always appear as warnings, using the same key as user errors.
    MessageUtils.addWccWarningMessage(ErrorBundle.class,
                                    "DEFAULT_ERROR_MESSAGE_FOR_USER_ERROR", 
                                    msg);
  }
 
  private static void handleSystemError(Exception exp)
  {
    // Log the exception only if it is not a WccException
    if(!(exp instanceof WccException))
      s_Logger.log("10000", exp);
 
    // Store a custom message to be rendered in the exception dialog
    String errorMessage =
       LocalizationUtils.formatMessage(ErrorBundle.class,
                                                  "DEFAULT_ERROR_MESSAGE_FOR_SYSTEM_EXCEPTION");
    // The error view reads this pageFlowScope value to show the generic message; the specific
    // exception text is not shown to the user.
    JsfUtils.setExpressionValue("#{pageFlowScope.errorMessage}",
                                     errorMessage);
  }

  // Navigate to main error view
  private static void navigateToErrorView()
  {
    JsfUtils.navigateToView(OUTCOME_TO_ERROR_VIEW);
  }

  
  // Instance methods and variables
  
  public WccExceptionHandler()
  {
    // The handler keeps no per-instance state, so the instance methods only give ADFc a bean to
    // bind to.
    s_Logger.log(Level.FINE, "constructor");
  }

  // Method that is bound to the exception property and called from ADFc
  public String handleException()
  {
    s_Logger.log(Level.FINE, "ENTER");
    ControllerContext controllerCtx = ControllerContext.getInstance();
    ViewPortContext vpc = controllerCtx.getCurrentViewPort();
    Exception exp = vpc.getExceptionData();
    
    String outcome;

    // Expired views return OUTCOME_EXIT without queueing a message, leaving recovery to the ADF
    // lifecycle.
    if (exp instanceof ViewExpiredException)
    {
      // Leave the expired view to the ADF lifecycle
      s_Logger.log(Level.FINE, "Skip ViewExpiredException so it can be processed by ADF lifecycle");
      outcome = OUTCOME_EXIT;
    }
    else
    {
      // Handle exception and gets navigation outcome
      outcome = handleExceptionInternal(exp);
    }

    return outcome;
  }
}
