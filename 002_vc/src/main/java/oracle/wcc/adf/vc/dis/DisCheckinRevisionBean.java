/*
 * Backs a check-in dialog that edits a revision's metadata and reports validation results to a
 * client-side callback. The constructor reads the request parameters. It keeps disCallback and
 * disHiddenFields apart and offers the other allowed parameters as form defaults. It then builds
 * the check-in form for the revision named in the request and sends an onload callback reporting
 * SUCCESS or ERROR. passAdditionalParams caches two client-supplied parameter maps for
 * validateForm: the first goes to server-side validation and the second is merged into the
 * response binder. validateForm then serializes that binder as HDA text and hands it back through
 * generateJavaScript.
 */
package oracle.wcc.adf.vc.dis;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.view.rich.render.ClientEvent;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.DynamicFormBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.CollectionUtils;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.commons.lang.StringEscapeUtils;

public class DisCheckinRevisionBean
  implements Serializable
{

  // **************************************************************************
  // * Constants
  // **************************************************************************
  
  private static final Integer PAGE_MINIMUM_WIDTH = 510;
  private static final Integer PAGE_MINIMUM_HEIGHT = null;
  
  private static final WccLogger s_Logger = WccLogger.getLogger();
  
  // **************************************************************************
  // * Instance Variables
  // **************************************************************************
  
  private String m_TriggerParameter = null;
  /**
   * Name of the client callback, taken from the disCallback request parameter; it is used in both
   * the onload script and the validation result script, escaped by DisHelper there.
   */
  private String m_DisCallback;
  /**
   * Raw disHiddenFields request value; DisHelper.getHiddenFields turns it into the list of fields
   * to hide, and a null list leaves every field visible.
   */
  private String m_DisHiddenFields;
  
  private Revision m_Revision;
  /**
   * Request parameters accepted as defaults for the check-in form, keyed by parameter name; stays
   * null when the page has expired.
   */
  private HashMap<String, Serializable> m_DefaultValues;
  
  private DynamicFormBean m_DynamicFormBean;
  /**
   * Set only when getCheckInForm returns a non-null form without throwing; it decides the onload
   * status and whether validateForm validates at all.
   */
  private boolean m_FormDefined = false;
  
  // additional function call parameters passed in from client
  private HashMap<String, String> m_DisParameterSetOne = null;
  
  // optional parameters that WCC will serialize responseBinder
  private HashMap<String, String> m_DisParameterSetTwo = null;
  
  // **************************************************************************
  // * Construction and Initialization
  // **************************************************************************
  
  public DisCheckinRevisionBean()
  {
    s_Logger.log(Level.FINE, "constructor");
    
    // On an expired page the constructor stops here: no defaults, form bean or revision are built
    // and no onload callback is sent, so getDynamicFormBean and getRevision return null and
    // isFormDefined is false.
    if (DisHelper.isPageExpired()) return;
    
    // Get adhoc parameters from request for use as default values.
    //
    m_DefaultValues = new HashMap<String, Serializable>();
    
    FacesContext ctx = FacesContext.getCurrentInstance();
    ExternalContext extCtx = ctx.getExternalContext();
    HttpServletRequest request = (HttpServletRequest)extCtx.getRequest();
    
    // Each request parameter falls into one of four cases; for example
    // disCallback=cb&dID=7&title=x keeps cb as the callback, skips dID as a known non-field, and
    // offers title as a default if DisHelper allows it.
    Enumeration paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements())
    {
      String paramName = (String)paramNames.nextElement();
      // getParameter returns only the first value of a multi-valued parameter, so only that value
      // can become a default.
      String paramValue = request.getParameter(paramName);
      
      if ("disCallback".equals(paramName))
      {
        m_DisCallback = paramValue;
      }
      else if ("disHiddenFields".equals(paramName))
      {
        m_DisHiddenFields = paramValue;
      }
      // skip any known parameters that are not fields
      else if ("dID".equals(paramName) || "preferredLanguage".equals(paramName) || "formattingLocale".equals(paramName) ||
               "timeZone".equals(paramName) || paramName.startsWith("_adf") || paramName.startsWith("_afr"))
      {
      }
      else if (null != paramValue)
      {
        
        // Parameters that DisHelper rejects are dropped without a log entry, so they never reach
        // the form.
        if (DisHelper.isUrlDefaultAllowed(paramName))
        {
          m_DefaultValues.put(paramName, paramValue);
          
          s_Logger.log(Level.FINEST, "Adhoc parameter: ", paramName, " = ", paramValue);
        }
      }
    }
    
    // Construct the dynamic form backing bean.
    // The dynamic form bean is responsible for actual form model construction 
    // based on the URL input parameters.
    //
    m_DynamicFormBean = new DynamicFormBean();
    // The expression reaches getDynamicFormBean through viewScope.disCheckinRevisionBean, so it
    // depends on this bean being registered under that name.
    m_DynamicFormBean.setDynamicFormBeanExpression("viewScope.disCheckinRevisionBean.dynamicFormBean");
    
    // Push any locale preferences from the request to the managed context.
    //
    DisHelper.processLocalizationPreferences();
    
    // Extract the target revision from the request parameters.
    //
    m_Revision = UrlUtils.getRevisionFromRequest();
    
    // Without a revision in the request no form is built, m_FormDefined stays false and the onload
    // callback reports ERROR.
    if (null != m_Revision)
    {
      try
      {
        // Create the checkin form.
        //
        Form form = FormManager.getInstance().getCheckInForm(m_Revision, m_DefaultValues);
        // A null form is handled like a failure: the flag stays false and the page reports ERROR.
        if (null != form)
        {
          // Mark form as defined and fully constructed.
          //
          m_FormDefined = true;
          
          // Associate the form with the form backing bean.
          //
          m_DynamicFormBean.setForm(form);
          
          // Apply field hiding to the form if requested by caller.
          //
          List<String> hiddenFields = DisHelper.getHiddenFields(m_DisHiddenFields);
          
          if (null != hiddenFields)
          {
            form.hideFields(hiddenFields);
          }
        }
      }
      catch (Exception exp)
      {
        // Only exceptions that WccExceptionHandler classifies as user errors produce this message;
        // getUserError itself reports any other exception. In both cases the page reports ERROR
        // below.
        WccException userError = WccExceptionHandler.getUserError(exp);

        // quietly swallow stack traces for user error       
        if (userError != null)
        {
          MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_NO_CHECKIN_REVISION_FORM");
        }
      }
    }
    
    // The onload callback is sent on every non-expired load, so the client learns of failure as
    // well as success.
    DisHelper.RenderStatus status = m_FormDefined ? 
      DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;
    
    String script = 
      DisHelper.generateOnloadCallback(status, 
                                       PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, 
                                       getDisCallback());
    JsfUtils.invokeJavaScript(script);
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

  public String getDisCallback()
  {
    return m_DisCallback;
  }

  public Revision getRevision()
  {
    return m_Revision;
  }
  
  public DynamicFormBean getDynamicFormBean()
  {
    return m_DynamicFormBean;
  }

  public boolean isFormDefined()
  {
    return m_FormDefined;
  }
  
  // **************************************************************************
  // * Event Handlers
  // **************************************************************************
  
  public void passAdditionalParams(ClientEvent clientEvent)
  {

    Profiler.captureEventHandler();

    // cache the additional parameters sent from client
    Map<String, Object> params = clientEvent.getParameters();
    if (null != params)
    {
      // Each event replaces both cached maps, so validateForm uses the values from the most recent
      // event.
      m_DisParameterSetOne = DisHelper.sanitizeAdditionalParameters(CollectionUtils.asHashMap((Map) params.get("parameterSetOne")));
      m_DisParameterSetTwo = DisHelper.sanitizeAdditionalParameters(CollectionUtils.asHashMap((Map) params.get("parameterSetTwo")));
    }
  }
  
  /**
   * Sends a validateComplete script whenever no exception escapes, with validated false when the
   * form is undefined, fails form validation or is rejected by the server. An exception from any
   * step goes to WccExceptionHandler, and then no script is sent.
   */
  public void validateForm(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();

    try
    {
      boolean validated = false;
      String hdaString = null;
      
      // Perform form validation.
      //
      if (isFormDefined() && m_DynamicFormBean.validateForm())
      {
        // Apply form updates to a (transient) copy of the revision.
        //
        Form form = m_DynamicFormBean.getForm();
        // Form values are applied to the object returned by createWritableCopy rather than to
        // m_Revision itself.
        Revision revision = (Revision)getRevision().createWritableCopy();
        form.updateRevision(revision);
        
        // Validate the revision with the "content server".
        //
        boolean newDocument = false;
        
        DocumentManager.Validation validation = 
          m_DynamicFormBean.validateRevision(revision, newDocument, m_DisParameterSetOne);
        
        if (validation.isValid())
        {
          validated = true;
          DataBinder responseBinder = validation.getResponseBinder();
          
          // Entries from the second client parameter set are added to the response binder as local
          // values, so they come back to the client inside the HDA string.
          if (m_DisParameterSetTwo != null)
          {
            for (Map.Entry<String, String> entry : m_DisParameterSetTwo.entrySet()) {
              responseBinder.putLocal(entry.getKey(), entry.getValue());
            }
          }
          
          // Serialize the response as HDA data.
          //
          try
          {
            StringWriter sw = new StringWriter();
            HdaBinderSerializer serializer =
              new HdaBinderSerializer("UTF-8", new DataFactoryImpl());
            // If serialization throws, the error is reported but validated stays true and
            // hdaString stays null, so the script reports success without an hdaString property.
            serializer.serializeBinder(sw, responseBinder);

            hdaString = sw.toString();
          }
          catch (IOException e)
          {
            WccExceptionHandler.handleException(e);
          }
        }
      }

      // Generate the callback script.
      //
      String script = generateJavaScript(validated, hdaString);
      
      JsfUtils.invokeJavaScript(script);      
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  }
  
  /**
   * Builds a script that fills a returnObj and passes it to oracle.wcc.adf.dis._invokeDisCallback
   * under the escaped callback name. For example, validated true with HDA text gives operation
   * 'validateComplete', validated true, and hdaString set to the escaped HDA inside double quotes.
   */
  private String generateJavaScript(boolean validated, String hdaString)
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append("var returnObj = new Object();");
    sb.append("returnObj.operation = 'validateComplete';");
    sb.append("returnObj.validated = ");
    sb.append(validated ? "true;" : "false;");
    if (validated && hdaString != null)
    {
      sb.append("returnObj.hdaString = \"");
      // escapeJavaScript escapes quotes, backslashes and line breaks, so the multi-line HDA text
      // fits inside one double-quoted literal.
      sb.append(StringEscapeUtils.escapeJavaScript(hdaString));
      sb.append("\";");
    }
    sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
    sb.append(DisHelper.escapeDisCallback(getDisCallback()));
    sb.append("', returnObj);");

    s_Logger.log(Level.FINEST, " ### script = ", sb.toString());

    return sb.toString();
  }
}
