/*
 * Backs a DIS page that shows an Advanced Search form and turns the user's input into a UQL search
 * expression for the host control. The constructor reads disCallback and creates a
 * DynamicFormBean. It resolves the Advanced Search profile and an optional parent folder from the
 * request, then loads the form through FormManager. Whether a form was loaded decides the SUCCESS
 * or ERROR onload status. generateSearchSpec later validates that form and sends the validation
 * flag and the UQL expression, scoped to the parent folder GUID, back through the callback.
 */
package oracle.wcc.adf.vc.dis;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.event.ActionEvent;

import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.Profile;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.DynamicFormBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 
 * <b>INTERNAL ONLY</b> This class represents a wrapper bean for a DynamicFormBean that
 * generates a UQL search expression that the user specifies on an
 * Advanced Search form.
 *
 */
public class DisSearchFormBean implements Serializable {
  private final static Integer PAGE_MINIMUM_WIDTH  = 800;
  private final static Integer PAGE_MINIMUM_HEIGHT = null;
  private static final WccLogger s_Logger = WccLogger.getLogger();

  private String       m_TriggerParameter = null;
  private String       m_DisCallback      ;
  /**
   * Stays null when the request names no folder; it is passed as is to Form.getUqlExpression.
   */
  private String       m_ParentFolderGUID = null;
  private DynamicFormBean m_DynamicFormBean;
  private boolean      m_FormDefined      = false;

  public DisSearchFormBean() {
    s_Logger.log(Level.FINE, "constructor");
    if(DisHelper.isPageExpired())
      return;

    // Fetch the bean properties
    m_DisCallback = (String) JsfUtils.resolveExpression("#{param.disCallback}");
    m_DynamicFormBean = new DynamicFormBean();
    // The expression points at this bean's dynamicFormBean property under
    // viewScope.disSearchFormBean, so renaming the bean or the getter means changing this string
    // too.
    m_DynamicFormBean.setDynamicFormBeanExpression("viewScope.disSearchFormBean.dynamicFormBean");

    DisHelper.processLocalizationPreferences();

    // Determine which form should be displayed:
    // If an Advanced Search profile is NOT specified, then form is not defined
    Profile profile = UrlUtils.getAdvancedSearchProfileFromRequest();
    // Without a profile no form is loaded, so the page reports ERROR.
    if(profile != null) {
      // Check the parent folder and store it
      Folder folder = UrlUtils.getFolderFromRequest(false);
      if(folder != null)
        m_ParentFolderGUID = folder.getFFolderGUID();

      // If a global message is already registered, form loading is skipped entirely and the form
      // stays undefined.
      if(!GlobalMessageBean.getCurrentInstance().isMessageRegistered()) {
        try {
          // If Advanced Search form needing to be displayed can be retrieved, then it is defined
          Form form = FormManager.getInstance().getAdvancedSearchForm(profile);
          if(form != null) {
            m_FormDefined = true;

            // Pass the form to the DynamicFormBean
            m_DynamicFormBean.setForm(form);
          }

        } catch (Exception exp) {
          // The error message naming the profile is added only when the exception maps to a user
          // error; either way m_FormDefined stays false.
          WccException userError = WccExceptionHandler.getUserError(exp);
          if(userError != null)
            MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_NO_ADVANCED_SEARCH_FORM", profile.getDpName());
        }
      }
    }

    // Resolve doc complete onload callback
    DisHelper.RenderStatus status = m_FormDefined ? DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;
    String script = DisHelper.generateOnloadCallback(status, PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, getDisCallback());
    JsfUtils.invokeJavaScript(script);
  }

  public void setTriggerParameter(String triggerParameter) {
    // Intentionally empty
  }

  public String getTriggerParameter() {
    return m_TriggerParameter;
  }

  public String getDisCallback() {
    return m_DisCallback;
  }

  public String getParentFolderGUID() {
    return m_ParentFolderGUID;
  }

  public DynamicFormBean getDynamicFormBean() {
    return m_DynamicFormBean;
  }

  public boolean isFormDefined() {
    return m_FormDefined;
  }

  /**
   * ActionListener for "Generate Search Spec" command. This simply validates the form.
   * The validation results and the search spec are returned to the host control via the
   * DIS API.
   * 
   * @param actionEvent
   */
  public void generateSearchSpec(ActionEvent actionEvent) {
    Profiler.captureEventHandler();
    try {
      // These defaults are sent when there is no form or validation fails: validated false and an
      // empty search spec.
      String searchSpec = "";
      boolean validated = false;

      // If there is a form to validate, then validate it
      if(isFormDefined() && m_DynamicFormBean.validateForm()) {
        validated = true;
        Form form = m_DynamicFormBean.getForm();

        // Compute the UQL expression from the form data
        searchSpec = form.getUqlExpression(getParentFolderGUID());
      }

      // Generate javascript to pass the results of the Generate Search Spec call
      // back to the host control
      String script = generateJavaScript(validated, searchSpec);
      JsfUtils.invokeJavaScript(script);

    } catch (Exception exp) {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   * Always reports operation validateComplete; e.g. validated true with a spec containing a double
   * quote produces "returnObj.validated = true;returnObj.searchSpec = \"…\";" with the quote
   * escaped, then invokes the DIS callback.
   */
  private String generateJavaScript(boolean validated, String searchSpec) {
    StringBuilder sb = new StringBuilder();
    sb.append("var returnObj = new Object();");

    // Specify the operation
    sb.append("returnObj.operation = 'validateComplete';");

    // Pass the validation results
    sb.append("returnObj.validated = ");
    sb.append(validated ? "true;" : "false;");

    // Pass the search spec as a string
    sb.append("returnObj.searchSpec = \"");
    // escapeJavaScript escapes quotes, backslashes and control characters so the UQL text cannot
    // end the double-quoted literal early.
    sb.append(StringEscapeUtils.escapeJavaScript(searchSpec));
    sb.append("\";");

    // Invoke the DIS callback with this returnObj
    sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
    sb.append(DisHelper.escapeDisCallback(getDisCallback()));
    sb.append("', returnObj);");

    s_Logger.log(Level.FINEST, " ### script = ", sb.toString());
    return sb.toString();
  }
}
