/*
 * Backs a DIS page that propagates metadata from a folder. The constructor runs once per bean
 * instance: it reads the disCallback request parameter, applies localization preferences and
 * resolves the folder from the request. It then checks the PROPAGATE_METADATA capability and, if
 * that is granted, configures the shared PropagateMetadataBean for the folder in DIS mode. Whether
 * that bean yields a metadata form decides the SUCCESS or ERROR status sent to the host by the
 * onload script. The action listeners delegate to the same PropagateMetadataBean and answer the
 * host by injecting JavaScript that calls the named callback with a returnObj.
 */
package oracle.wcc.adf.vc.dis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.faces.event.ActionEvent;

import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.CapabilitiesManager.Capability;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.PropagateMetadataBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

/**
 * 
 * <b>INTERNAL ONLY</b> This class represents a wrapper bean for propagating metadata operations.
 *
 */
public class DisPropagateMetadataBean implements Serializable {
  /**
   * Minimum page width handed to DisHelper.generateOnloadCallback; the height constant is null and
   * is passed through unchanged.
   */
  private final static Integer PAGE_MINIMUM_WIDTH  = 540;
  private final static Integer PAGE_MINIMUM_HEIGHT = null;
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Never assigned in this class, so getTriggerParameter always returns null, and
   * setTriggerParameter discards its argument.
   */
  private String m_TriggerParameter = null;
  /**
   * Stays null when the page is expired, because the constructor returns before reading the
   * request parameter.
   */
  private String m_DisCallback      ;
  /**
   * Becomes true only after the capability check passes and PropagateMetadataBean returns a
   * non-null form; it drives the onload status and whether checkMetadataSelected queries the
   * shared bean.
   */
  private boolean m_FormDefined     = false;

  public DisPropagateMetadataBean() {
    s_Logger.log(Level.FINE, "constructor");
    // Returning here skips all setup and the onload script, leaving m_FormDefined false and
    // m_DisCallback null.
    if(DisHelper.isPageExpired())
      return;

    // Fetch the bean properties
    m_DisCallback = (String) JsfUtils.resolveExpression("#{param.disCallback}");

    DisHelper.processLocalizationPreferences();

    Folder folder = UrlUtils.getFolderFromRequest(true);

    // A null folder skips the capability check, so m_FormDefined stays false and the onload status
    // is ERROR.
    if(folder != null) {
      // Check the user's permissions on the folder
      CapabilitiesManager cm = CapabilitiesManager.getInstance();

      Set<Capability> testSet = new HashSet<Capability>();
      testSet.add(Capability.PROPAGATE_METADATA);
      List<Folder> items = new ArrayList<Folder>();
      items.add(folder);
      Map<String, Boolean> capabilities = cm.getCapabilities(items, testSet);
      // The map is keyed by the capability's string form, and a missing or null entry counts as no
      // capability because Boolean.TRUE.equals(null) is false.
      boolean hasCapability = Boolean.TRUE.equals(capabilities.get(Capability.PROPAGATE_METADATA.toString()));

      if(!hasCapability) {
        MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_NO_PROPAGATE_METADATA_CAPABILITY", folder.getFFolderName());

      } else {
        PropagateMetadataBean pmBean = PropagateMetadataBean.getCurrentInstance();

        // Any exception while configuring the shared bean or reading its form leaves m_FormDefined
        // false; a message is added only when WccExceptionHandler maps the exception to a user
        // error.
        try {
          pmBean.setFolder(folder);
          pmBean.setDisMode(true);

          // If the PropagateMetadataBean has a metadata form, then the form is defined
          if(pmBean.getMetadataFormBean().getForm() != null)
            m_FormDefined = true;

        } catch (Exception e) {
          WccException userError = WccExceptionHandler.getUserError(e);
          if(userError != null)
            WccExceptionHandler.handleException(userError);
        }
      }
    }

    // Resolve doc complete onload callback
    DisHelper.RenderStatus status = isFormDefined() ? DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;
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

  public boolean isFormDefined() {
    return m_FormDefined;
  }

  /**
   * ActionListener for "Propagate" command of DIS page
   * 
   * @param actionEvent
   */
  public void propagate(ActionEvent actionEvent) {
    Profiler.captureEventHandler();
    try {
      // Delegate operations to PropagateMetadataBean
      boolean success = PropagateMetadataBean.getCurrentInstance().propagateMetadata(actionEvent);

      if(success) {
        // Generate javascript to command the host control to dismiss
        String script = generateJavaScript("dismissHostControl", false);
        JsfUtils.invokeJavaScript(script);
      }

    } catch (Exception exp) {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   * ActionListener for "Cancel" command of DIS page
   * 
   * @param actionEvent
   */
  public void cancel(ActionEvent actionEvent) {
    Profiler.captureEventHandler();
    try {
      boolean isSelected = PropagateMetadataBean.getCurrentInstance().isMetadataSelected();

      // Generate javascript to command the host control to dismiss
      String script = generateJavaScript("dismissHostControl", isSelected);
      JsfUtils.invokeJavaScript(script);

    } catch (Exception exp) {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   * ActionListener for "Check Metadata Selected" command of DIS page
   * 
   * @param actionEvent
   */
  public void checkMetadataSelected(ActionEvent actionEvent) {
    Profiler.captureEventHandler();
    try {
      // If there is a metadata form, then check whether metadata is selected
      boolean isSelected = isFormDefined() ? PropagateMetadataBean.getCurrentInstance().isMetadataSelected() : false;
      s_Logger.log(Level.FINEST, "@@@ isSelected = ", isSelected);

      // Generate javascript to notify the host control that the selection is complete
      String script = generateJavaScript("checkSelectComplete", isSelected);
      JsfUtils.invokeJavaScript(script);

    } catch (Exception exp) {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   * Builds a returnObj and passes it to the DIS callback; e.g. checkSelectComplete with true
   * yields "var returnObj = new Object();returnObj.operation =
   * 'checkSelectComplete';returnObj.metadataSelected = true;" followed by the _invokeDisCallback
   * call. The operation is inserted without escaping, so callers pass fixed literals.
   */
  private String generateJavaScript(String operation, boolean metadataSelected) {
    assert (operation != null);
    StringBuilder sb = new StringBuilder();
    sb.append("var returnObj = new Object();");

    // Specify the operation
    sb.append("returnObj.operation = '" + operation + "';");

    if(operation.equals("checkSelectComplete")) {
      // Pass whether metadata was selected
      sb.append("returnObj.metadataSelected = ");
      sb.append(metadataSelected ? "true;" : "false;");
    }

    // Invoke the DIS callback with this returnObj
    sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
    // The callback name comes from a request parameter and sits inside a single-quoted string
    // literal, so it goes through DisHelper.escapeDisCallback.
    sb.append(DisHelper.escapeDisCallback(getDisCallback()));
    sb.append("', returnObj);");

    s_Logger.log(Level.FINEST, " ### script = ", sb.toString());
    return sb.toString();
  }

}
