/*
 * Backs a document information dialog that reports back to a client-side callback. It puts the
 * view's DocInfoBean into dialog mode and forwards the dDocName and dID URL properties to it. Once
 * at construction and after each of those sets, updateRenderStatus compares the revision ID that
 * DocInfoBean now resolves with the cached one, and sends an onload callback when it changes, or an
 * error status when a named document resolves no revision.
 * checkUnsavedChanges and launchWindowContext send operation scripts through generateJavaScript;
 * the first reports DocInfoBean's dirty flag when a revision is resolved.
 */
package oracle.wcc.adf.vc.dis;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.logging.Level;

import javax.faces.event.ActionEvent;

import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.DocInfoBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.util.JsfUtils;

public class DisDocInfoBean
  implements Serializable
{

  // **************************************************************************
  // * Constants
  // **************************************************************************
  
  private static final Integer PAGE_MINIMUM_WIDTH = 540;
  // allows component tree expansion without restricting minimum size
  private static final Integer PAGE_MINIMUM_HEIGHT = null;
  
  private static final WccLogger s_Logger = WccLogger.getLogger();
  
  // **************************************************************************
  // * Instance Variables
  // **************************************************************************
  
  private String m_TriggerParameter = null;
  private String m_DisCallback;
  /**
   * dID of the revision last reported to the client; null means none has been resolved, which
   * isRevisionDefined exposes.
   */
  private java.math.BigInteger m_ResolvedDID;

  // **************************************************************************
  // * Construction and Initialization
  // **************************************************************************
  
  public static DisDocInfoBean getCurrentInstance()
  {
    // Looks up the instance registered as disDocInfoBean in view scope, throwing
    // NullPointerException instead of returning null when none is found.
    DisDocInfoBean ddiBean = (DisDocInfoBean)JsfUtils.resolveExpression("#{viewScope.disDocInfoBean}");
    if (ddiBean == null)
    {
      throw new NullPointerException("Could not find a DisDocInfoBean");
    }
    
    return ddiBean;
  }

  public DisDocInfoBean()
  {
    s_Logger.log(Level.FINE, "constructor");

    // When the page has expired nothing below runs, so DocInfoBean is not put in dialog mode and
    // no onload callback is sent from here.
    if (DisHelper.isPageExpired()) return;
    
    m_ResolvedDID = null;
    
    // Define callback object for function and fire callback.
    // callback required so an onLoad event can be forced in certain cases
    m_DisCallback = (String)JsfUtils.resolveExpression("#{param.disCallback}");
    
    // Push any locale preferences from the request to the managed context.
    //
    DisHelper.processLocalizationPreferences();

    // Configure DocInfoBean for dialog operation.
    //
    DocInfoBean docInfoBean = DocInfoBean.getCurrentInstance();
    docInfoBean.setDisMode(true); // must be set before updating render status
    
    // Update render status in case of the expected (simple) case that DocInfoBean properties
    // have already been set.
    updateRenderStatus();
  }

  // **************************************************************************
  // * General Accessors
  // **************************************************************************
  
  public void setTriggerParameter(String triggerParameter)
  {
  }

  public String getTriggerParameter()
  {
    return m_TriggerParameter;
  }

  // Note that these URL parameter accessors are just proxies to the properties in the
  // contained DocInfoBean.
  
  public void setDDocName(String dDocName)
  {
    // Each URL setter hands its value to DocInfoBean and then rechecks render status, since the
    // revision may resolve only after this property is set.
    DocInfoBean.getCurrentInstance().setUrlDDocName(dDocName);
    
    updateRenderStatus();
  }

  public String getDDocName()
  {
    return DocInfoBean.getCurrentInstance().getUrlDDocName();
  }

  public void setDID(String dID)
  {
    DocInfoBean.getCurrentInstance().setUrlDID(dID);
    
    updateRenderStatus();
  }

  public String getDID()
  {
    return DocInfoBean.getCurrentInstance().getUrlDID();
  }

  public String getDisCallback()
  {
    return m_DisCallback;
  }
  
  public boolean isRevisionDefined()
  {
    return (m_ResolvedDID != null);
  }

  // **************************************************************************
  // * Event Handlers
  // **************************************************************************
  
  public void checkUnsavedChanges(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();
    
    try
    {
      // The functional details here are governed by the dirty flag for active document info editing.
      // To ensure the correctness of data capture, this method assumes that the browser has already
      // flushed client-side edits to the server.
      
      boolean isDirty = 
        isRevisionDefined() ? DocInfoBean.getCurrentInstance().isDirty() : false;
      
      // isDirty is false whenever no revision has been resolved, so DocInfoBean's dirty flag is
      // consulted only for a resolved revision.
      String script = generateJavaScript("checkChangeComplete", isDirty);
      
      JsfUtils.invokeJavaScript(script);      
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  
  }
  
  public void launchWindowContext(String launchTarget)
  {
    assert (null != launchTarget);
    
    String operation = null;
    // Only RENDITION and IPMVIEWER map to operations; for example "RENDITION" sends operation
    // 'viewRendition', while any other target is only logged and sends nothing. With assertions
    // disabled, a null target reaches equals and throws NullPointerException.
    if (launchTarget.equals("RENDITION"))
    {
      operation = "viewRendition";
    }
    else if (launchTarget.equals("IPMVIEWER"))
    {
      operation = "launchIpmViewer";
    }
    
    if (null != operation)
    {
      String script = generateJavaScript(operation, false); // unsavedChanges is N/A here
      JsfUtils.invokeJavaScript(script);
    }
    else
    {
      s_Logger.log(Level.FINE, "unrecognized launch target: ", launchTarget);
    }
  }
  
  // **************************************************************************
  // * Private Helpers
  // **************************************************************************
  
  private void updateRenderStatus()
  {
    Revision newRevision = DocInfoBean.getCurrentInstance().getRevision();
    // A missing revision is treated as a null dID.
    java.math.BigInteger newDID = newRevision == null ? null : newRevision.getDID();

    // The expected (simple) case is that page properties will be immediately set on page load.
    // In this case, the page properties are already set so it is sufficient to evaluate render
    // status during bean construction.  Later changes should be rare.
    
    // Detect values indicative of an actual change, or a named document that does not resolve.
    if ((newDID != null && !newDID.equals(m_ResolvedDID)) ||
         (newDID == null && (m_ResolvedDID != null || getDDocName() != null || getDID() != null)))
    {
      // Cache resolved revision for use in determining success/failure.
      m_ResolvedDID = newDID;
      
      // The condition above fires on a real change or a failure: cached null and new 42 sends
      // SUCCESS, cached 42 and new null sends ERROR, as does a dDocName or dID that resolves no
      // revision; 42 to 42, or null with nothing named (as at construction), sends nothing.
      DisHelper.RenderStatus status = 
          (newDID != null) 
          ? DisHelper.RenderStatus.SUCCESS 
          : DisHelper.RenderStatus.ERROR;
      
      String script = 
        DisHelper.generateOnloadCallback(status, 
                                         PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, 
                                         getDisCallback());
      JsfUtils.invokeJavaScript(script);
    }
  }
  
  private String generateJavaScript(String operation, boolean unsavedChanges)
  {
    assert (null != operation);
    
    StringBuilder sb = new StringBuilder();
    
    sb.append("var returnObj = new Object();");
    sb.append("returnObj.operation = '" + operation + "';");
    // Only checkChangeComplete carries unsavedChanges; for other operations the flag is ignored.
    if (operation.equals("checkChangeComplete"))
    {
      sb.append("returnObj.unsavedChanges = ");
      sb.append(unsavedChanges ? "true;" : "false;");
    }
    sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
    // The callback name goes through DisHelper.escapeDisCallback before being placed inside the
    // single-quoted literal.
    sb.append(DisHelper.escapeDisCallback(getDisCallback()));
    sb.append("', returnObj);");

    s_Logger.log(Level.FINEST, " ### script = ", sb.toString());

    return sb.toString();
  }
}
