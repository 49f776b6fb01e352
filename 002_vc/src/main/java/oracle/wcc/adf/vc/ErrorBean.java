/*
 * Backing bean for the error view: it starts with a localized default system-error message, lets
 * callers replace that text, and offers an action that navigates back to the main view.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.event.ActionEvent;

import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.ErrorBundle;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * Error Backing Bean. Holds the main error message to display on the error view.
 */
public class ErrorBean implements Serializable
{

    private static final WccLogger s_Logger = WccLogger.getLogger();
    
    private String m_ErrorMessage = null;
    
    
    public ErrorBean()
    {
        s_Logger.log(Level.FINE, "constructor", new Object[]{});
        m_ErrorMessage = LocalizationUtils.formatMessage(ErrorBundle.class, "DEFAULT_ERROR_MESSAGE_FOR_SYSTEM_EXCEPTION", new Object[]{});
    }
    
    public void setErrorMessage(String errorMessage)
    {
        m_ErrorMessage = errorMessage;
        
        // The new text now lives only in this field; the pageFlowScope errorMessage value is reset
        // to null, and the getter reads only m_ErrorMessage.
        JsfUtils.setExpressionValue("#{pageFlowScope.errorMessage}", null);
    }    
    
    public String getErrorMessage()
    {
        return m_ErrorMessage;
    }
    
    public void backToMainPage(ActionEvent actionEvent)
    {
        Profiler.captureEventHandler();
        
        // A navigation failure goes to WccExceptionHandler instead of escaping the action
        // listener.
        try
        {
            JsfUtils.navigateToView("wccmain");

        } catch (Exception exp)
        {
            WccExceptionHandler.handleException(exp);
        }
        
    }
}
