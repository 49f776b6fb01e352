/*
 * Backs a check-in page for a new document that is driven by a client-side caller. Request
 * parameters set up an upload form, and results go back to the caller through injected JavaScript.
 * setUrlDOriginalName runs on each request and, together with setDpTriggerValue, decides whether
 * the page must be rebuilt. A rebuild runs setupPage, which clears all page state, sorts request
 * parameters into control fields and ad hoc defaults, and builds the form through
 * renderFormInternal. Client events then post extra default values (renderForm), pass validation
 * parameters (passAdditionalParams), run validation (validateForm) or drop retained forms.
 * Validation serializes the server response binder to HDA text and may store the form's values in
 * DisCheckinNewSessionBean, so that a later page load can reuse them as defaults.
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

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.wcc.adf.model.DocumentManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.Profile;
import oracle.wcc.adf.model.ProfileManager;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.form.Form;
import oracle.wcc.adf.model.form.FormManager;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.DynamicFormBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.message.GlobalMessageBean;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.CollectionUtils;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.commons.lang.StringEscapeUtils;

public class DisCheckinNewBean implements Serializable {
    // page initial size
    private static final Integer PAGE_MINIMUM_WIDTH = 510;
    private static final Integer PAGE_MINIMUM_HEIGHT = null;

    private static final WccLogger s_Logger = WccLogger.getLogger();

    /*
     * default pageScope
     */
    private boolean m_MustRefreshPage = false;
    private String m_TriggerParameter = null;
    private String m_UrlDOriginalName = null;
    /**
     * dOriginalName value taken from the request's ad hoc parameters during the last setupPage;
     * setUrlDOriginalName compares the incoming URL value against it to decide whether the page
     * must be rebuilt.
     */
    private String m_ResolvedDOriginalName = null;

    /*
     * dis pageScope
     */
    private String m_DisCallback;
    /**
     * Raw disHiddenFields parameter, turned into a field list by DisHelper.getHiddenFields only
     * when the form is built.
     */
    private String m_DisHiddenFields;
    private String m_DpTriggerValue;
    /**
     * GUID of the request folder, filled in by setupPage; validateForm stamps it on the new
     * revision as its parent GUID.
     */
    private String m_ParentFolderGUID;
    /**
     * Together with m_DisFormId, identifies a retained form in the session bean; both must parse
     * as integers for renderFormInternal to look up retained values as defaults.
     */
    private Integer m_DisBatchId;
    private Integer m_DisFormId;
    /**
     * Only Boolean.TRUE defers building the form to a later renderForm event; null or false builds
     * it during setupPage.
     */
    private Boolean m_DisDeferRenderForm;
    private Profile m_Profile;
    private Folder m_Folder;
    /**
     * Defaults taken from request parameters that DisHelper allows; they outrank retained values
     * but are outranked by posted values.
     */
    private HashMap<String, Serializable> m_AdhocValues; // from URL default parameter
    /**
     * Values from the last renderForm event; they have the highest priority when defaults are
     * merged, and setupPage clears them.
     */
    private HashMap<String, Serializable> m_PostedValues;

    private DynamicFormBean m_DynamicFormBean;
    /**
     * Set true once the form manager returns a form; it picks SUCCESS or ERROR for the onload
     * callbacks and gates validateForm.
     */
    private boolean m_FormDefined = false;
    /**
     * Sanitized parameters sent to the server together with the revision during validation.
     */
    private HashMap<String, String> m_DisParameterSetOne = null;
    /**
     * Sanitized parameters that are not validated but are copied into the response binder after a
     * successful validation.
     */
    private HashMap<String, String> m_DisParameterSetTwo = null;
    /**
     * Batch id the client passes before validating; a non-null value makes validateForm retain the
     * form under that batch.
     */
    private Integer m_BatchIdForValidation;

    public DisCheckinNewBean() {
        s_Logger.log(Level.FINE, "constructor");
        if (DisHelper.isPageExpired()) {
            return;
        }
    }

    public void setTriggerParameter(String triggerParameter) {
    }

    public String getTriggerParameter() {
        return m_TriggerParameter;
    }

    public String getDisCallback() {
        return m_DisCallback;
    }

    public DynamicFormBean getDynamicFormBean() {
        return m_DynamicFormBean;
    }

    public boolean isFormDefined() {
        return m_FormDefined;
    }

    /**
     * Runs on every request. The page is rebuilt when the URL name differs from the name resolved
     * by the last setup, when the request folder's GUID differs from the stored folder's, or when
     * setDpTriggerValue sees a changed trigger. Example: on the first visit
     * m_ResolvedDOriginalName is null, so any given name forces setupPage.
     */
    public void setUrlDOriginalName(String urlDOriginalName) {
        m_UrlDOriginalName = urlDOriginalName;

        if (!urlDOriginalName.equals(m_ResolvedDOriginalName)) {
            m_MustRefreshPage = true;
        }
        if (m_Folder != null) {
            Folder requestFolder = UrlUtils.getFolderFromRequest(false);
            if (requestFolder == null || !m_Folder.getFFolderGUID().equals(requestFolder.getFFolderGUID())) {
                m_MustRefreshPage = true;
            }
        }
        FacesContext ctx = FacesContext.getCurrentInstance();
        ExternalContext extCtx = ctx.getExternalContext();
        assert extCtx.getRequest() != null && extCtx.getRequest() instanceof HttpServletRequest;
        HttpServletRequest request = (HttpServletRequest)extCtx.getRequest();

        // Called before the flag is checked, so a trigger value change alone is enough to force a
        // rebuild.
        setDpTriggerValue(request.getParameter("dpTriggerValue"));

        if (m_MustRefreshPage) {
            setupPage();
            // Cleared after setup so that the next request starts unflagged.
            m_MustRefreshPage = false;
        }
    }

    public String getUrlDOriginalName() {
        return m_UrlDOriginalName;
    }

    /**
     * Raises the refresh flag when the value changes between two non-empty values, or between
     * empty or null and non-empty; null and empty count as equal. Example: stored "A" and new ""
     * forces a refresh, while stored null and new "" does not.
     */
    public void setDpTriggerValue(String dpTriggerValue) {
        if (dpTriggerValue != null && !dpTriggerValue.isEmpty()) {
            if (!dpTriggerValue.equals(m_DpTriggerValue)) {
                m_MustRefreshPage = true;
            }
        } else {
            if (m_DpTriggerValue != null && !m_DpTriggerValue.isEmpty()) {
                m_MustRefreshPage = true;
            }
        }
        m_DpTriggerValue = dpTriggerValue;
    }

    public String getDpTriggerValue() {
        return m_DpTriggerValue;
    }

    /**
     * The parameterSet values replace any earlier posted values and outrank ad hoc and retained
     * values when the form is rebuilt. The psl1 component is then re-rendered through a partial
     * target, and the caller gets an onload callback with SUCCESS or ERROR.
     */
    public void renderForm(ClientEvent clientEvent) {
        Profiler.captureEventHandler();

        Map<String, Object> params = clientEvent.getParameters();
        if (params != null) {
            m_PostedValues = CollectionUtils.asHashMap((Map)params.get("parameterSet"));
        }

        renderFormInternal();
        UIComponent psl = JsfUtils.findComponentFromTop("psl1");
        AdfFacesContext.getCurrentInstance().addPartialTarget(psl);
        DisHelper.RenderStatus status = m_FormDefined ? DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;
        String script = DisHelper.generateOnloadCallback(status, PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, getDisCallback());
        JsfUtils.invokeJavaScript(script);
    }

    /**
     * Stores the parameter sets and batch id for the next validateForm; when the event carries no
     * parameters, the earlier values remain.
     */
    public void passAdditionalParams(ClientEvent clientEvent) {
        Profiler.captureEventHandler();

        Map<String, Object> params = clientEvent.getParameters();
        if (params != null) {
            m_DisParameterSetOne =
                    DisHelper.sanitizeAdditionalParameters(CollectionUtils.asHashMap((Map)params.get("parameterSetOne")));
            m_DisParameterSetTwo =
                    DisHelper.sanitizeAdditionalParameters(CollectionUtils.asHashMap((Map)params.get("parameterSetTwo")));
            // The client sends the batch id as a Double, so it is truncated to int; 3.0 becomes 3.
            Double batchId = (Double)params.get("batchId");
            m_BatchIdForValidation = (batchId == null) ? null : batchId.intValue();

            s_Logger.log(Level.FINEST, "@@@ batch ID - ", m_BatchIdForValidation);
        }
    }

    /**
     * Builds a revision from the form, adds the trigger value and parent folder, and validates it
     * as a new document using parameter set one. On success it serializes the response binder,
     * with set two added, to HDA text and retains the form when a batch id was passed. The result
     * script is sent even when validation fails, with validated false.
     */
    public void validateForm(ActionEvent actionEvent) {
        Profiler.captureEventHandler();

        try {
            boolean validated = false;
            String hdaString = null;
            Integer formId = null;

            if (isFormDefined() && m_DynamicFormBean.validateForm()) {
                Form form = m_DynamicFormBean.getForm();
                Revision revision = new Revision();
                form.updateRevision(revision);

                // inject DpTriggerValue unless the form already set it
                if (m_DpTriggerValue != null) {
                    ProfileManager profileMgr = ProfileManager.getInstance();
                    String triggerFieldName = profileMgr.getDpTriggerField(null);
                    if (!revision.getProperties().containsKey(triggerFieldName)) {
                        revision.getProperties().put(triggerFieldName, m_DpTriggerValue);
                    }
                }
                // inject parent folder guid
                if (m_ParentFolderGUID != null) {
                    revision.setFParentGUID(m_ParentFolderGUID);
                }

                boolean newDocument = true;
                DocumentManager.Validation validation = m_DynamicFormBean.validateRevision(revision, newDocument, m_DisParameterSetOne);

                if (validation.isValid()) {
                    validated = true;

                    DataBinder responseBinder = validation.getResponseBinder();
                    // Set two is added only after validation, so its values appear only in the HDA
                    // text returned to the caller.
                    if (m_DisParameterSetTwo != null) {
                        for (Map.Entry<String, String> entry : m_DisParameterSetTwo.entrySet()) {
                            responseBinder.putLocal(entry.getKey(), entry.getValue());
                        }
                    }
                    // When serialization fails, the error is handled but validated stays true with
                    // hdaString null, so generateJavaScript leaves out the HDA text, batch id and
                    // form id.
                    try {
                        StringWriter sw = new StringWriter();
                        new HdaBinderSerializer("UTF-8", new DataFactoryImpl()).serializeBinder(sw, responseBinder);
                        hdaString = sw.toString();
                    } catch (IOException e) {
                        WccExceptionHandler.handleException(e);
                    }

                    // The returned form id goes back to the caller, which can later pass
                    // disBatchId and disFormId to reopen a page with these values as defaults.
                    if (m_BatchIdForValidation != null) {
                        formId = DisCheckinNewSessionBean.getCurrentInstance().addRetainedForm(m_BatchIdForValidation, form);
                    }
                }
            }

            String script = generateJavaScript(validated, hdaString, m_BatchIdForValidation, formId);
            JsfUtils.invokeJavaScript(script);

        } catch (Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Drops every retained form of the named batch; without a batchId parameter, nothing changes.
     */
    public void releaseRetainedForms(ClientEvent clientEvent) {
        Profiler.captureEventHandler();

        Map<String, Object> params = clientEvent.getParameters();
        if (params != null) {
            Double batchId = (Double)params.get("batchId");
            if (batchId != null) {
                DisCheckinNewSessionBean.getCurrentInstance().removeRetainedForms(batchId.intValue());
            }
        }
    }

    /**
     * Resets all page fields, then walks the request parameters. Control parameters fill the dis
     * fields; folder, path, locale and ADF parameters are skipped; other non-null parameters that
     * DisHelper allows become ad hoc defaults. The form is built at once unless a message is
     * already registered or rendering is deferred. Exactly one onload script is sent at the end.
     */
    private void setupPage() {
        m_DisCallback = null;
        m_DisHiddenFields = null;
        m_DpTriggerValue = null;
        m_ParentFolderGUID = null;
        m_DisBatchId = null;
        m_DisFormId = null;
        m_DisDeferRenderForm = null;
        m_Profile = null;
        m_Folder = null;
        m_DynamicFormBean = new DynamicFormBean();
        m_FormDefined = false;
        // EL path through which the dynamic form bean is reached via this bean in view scope.
        m_DynamicFormBean.setDynamicFormBeanExpression("viewScope.disCheckinNewBean.dynamicFormBean");
        m_AdhocValues = new HashMap<>();
        m_PostedValues = null;
        m_ResolvedDOriginalName = null;
        String script = null;

        // process default values, if contains unknown params, set to Adhoc
        FacesContext ctx = FacesContext.getCurrentInstance();
        ExternalContext extCtx = ctx.getExternalContext();
        HttpServletRequest request = (HttpServletRequest)extCtx.getRequest();
        Enumeration paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = (String)paramNames.nextElement();
            String paramValue = request.getParameter(paramName);

            if ("disCallback".equals(paramName)) {
                m_DisCallback = paramValue;
            } else if ("disHiddenFields".equals(paramName)) {
                m_DisHiddenFields = paramValue;
            } else if ("dpTriggerValue".equals(paramName)) {
                m_DpTriggerValue = paramValue;
            } else if ("disBatchId".equals(paramName)) {
                // A value that is not an integer leaves the field null, so the retained-form
                // lookup is skipped, and an error message is queued.
                try {
                    m_DisBatchId = Integer.parseInt(paramValue);
                } catch (NumberFormatException nfe) {
                    MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_INVALID_BATCH_ID");
                }
            } else if ("disFormId".equals(paramName)) {
                try {
                    m_DisFormId = Integer.parseInt(paramValue);
                } catch (NumberFormatException nfe) {
                    MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_INVALID_FORM_ID");
                }
            } else if ("disDeferRenderForm".equals(paramName)) {
                // Boolean.valueOf yields TRUE only for "true", ignoring case; any other text means
                // no deferral.
                m_DisDeferRenderForm = Boolean.valueOf(paramValue);
            } else if ("fFolderGUID".equals(paramName) || // allowed parameters in URL are excluded to be adhoc values
                       "path".equals(paramName) ||
                       "preferredLanguage".equals(paramName) || "formattingLocale".equals(paramName) || "timeZone".equals(paramName)) {
                // skip
            } else if (paramName.startsWith("_adf") || paramName.startsWith("_afr")) {
                // skip ADF parameters
            } else if (paramValue != null && DisHelper.isUrlDefaultAllowed(paramName)) {
                m_AdhocValues.put(paramName, paramValue);
                s_Logger.log(Level.FINEST, "Adhoc parameter: ", paramName, " = ", paramValue);

                // Remembered so that setUrlDOriginalName can tell whether a later request names a
                // different file.
                if ("dOriginalName".equals(paramName)) {
                    m_ResolvedDOriginalName = paramValue;
                }
            }
        }

        DisHelper.processLocalizationPreferences();
        // Without an upload profile, no form is built here and only the status callback below is
        // sent.
        m_Profile = UrlUtils.getUploadProfileFromRequest();

        if (m_Profile != null) {
            m_Folder = UrlUtils.getFolderFromRequest(false);
            if (m_Folder != null) {
                m_ParentFolderGUID = m_Folder.getFFolderGUID();
            }

            // Form building is skipped when a message is already registered.
            if (!GlobalMessageBean.getCurrentInstance().isMessageRegistered()) {
                // renderForm without parameters - use Adhoc values only
                if (!Boolean.TRUE.equals(m_DisDeferRenderForm)) {
                    renderFormInternal();
                } else {
                    // The caller is told to expect deferred rendering; it is then expected to send
                    // a renderForm event.
                    script = DisHelper.generateOnloadCallbackForDeferRender(PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, getDisCallback());
                }
            }
        }

        // Deferred rendering has already produced its script; every other path reports SUCCESS or
        // ERROR based on m_FormDefined.
        if (script == null) {
            DisHelper.RenderStatus status = m_FormDefined ? DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;
            script = DisHelper.generateOnloadCallback(status, PAGE_MINIMUM_WIDTH, PAGE_MINIMUM_HEIGHT, getDisCallback());

        }
        JsfUtils.invokeJavaScript(script);
    }

    /**
     * Merges defaults in rising priority: retained form values, then ad hoc URL values, then
     * posted values, because each later putAll overwrites equal keys. Example: retained title X,
     * URL title Y and posted title Z give the form the default Z.
     */
    private void renderFormInternal() {
        try {
            Map<String, Serializable> defaultValues = new HashMap<>();

            // retrieve retained form values as default
            Map<String, Serializable> retainedFormValues = null;
            if (m_DisBatchId != null && m_DisFormId != null) {
                // The session bean removes the entry it finds, so retained values feed only one
                // render.
                retainedFormValues = DisCheckinNewSessionBean.getCurrentInstance().getRetainedFormValues(m_DisBatchId, m_DisFormId);
                if (retainedFormValues == null) {
                    MessageUtils.addWccWarningMessage(DisBundle.class, "ERROR_MESSAGE_RETAINED_FORM_NOT_FOUND");
                }
            }
            if (retainedFormValues != null) {
                defaultValues.putAll(retainedFormValues);
            }

            // override with adhoc and posted values
            if (m_AdhocValues != null) {
                defaultValues.putAll(m_AdhocValues);
            }
            if (m_PostedValues != null) {
                defaultValues.putAll(m_PostedValues);
            }

            FormManager formMgr = FormManager.getInstance();
            Form form = formMgr.getUploadForm(m_Profile, m_Folder, defaultValues, null);
            if (form != null) {
                m_FormDefined = true;
                m_DynamicFormBean.setForm(form);

                List<String> hiddenFields = DisHelper.getHiddenFields(m_DisHiddenFields);
                if (hiddenFields != null) {
                    form.hideFields(hiddenFields);
                }
            }
        } catch (Exception exp) {
            // Only errors classified as user errors produce a message naming the profile;
            // getUserError itself reports any other error.
            WccException userError = WccExceptionHandler.getUserError(exp);
            if (userError != null) {
                MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_NO_CHECKIN_NEW_FORM", m_Profile.getDpName());
            }
        }
    }

    /**
     * Builds a script that fills returnObj and passes it to _invokeDisCallback under the escaped
     * callback name. hdaString is escaped for a double-quoted JavaScript string, and batch and
     * form ids are added only alongside it. Example: validated with batch 7 and form 12 gives
     * "returnObj.batchId = 7;returnObj.formId = 12;".
     */
    private String generateJavaScript(boolean validated, String hdaString, Integer batchId, Integer formId) {
        StringBuilder sb = new StringBuilder();
        sb.append("var returnObj = new Object();");

        sb.append("returnObj.operation = 'validateComplete';");
        sb.append("returnObj.validated = ");
        sb.append(validated ? "true;" : "false;");

        if (validated) {
            if (hdaString != null) {
                sb.append("returnObj.hdaString = \"");
                sb.append(StringEscapeUtils.escapeJavaScript(hdaString));
                sb.append("\";");

                if (batchId != null) {
                    sb.append("returnObj.batchId = ");
                    sb.append(batchId);
                    sb.append(";");
                }

                if (formId != null) {
                    sb.append("returnObj.formId = ");
                    sb.append(formId);
                    sb.append(";");
                }
            }
        }

        sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
        sb.append(DisHelper.escapeDisCallback(getDisCallback()));
        sb.append("', returnObj);");

        s_Logger.log(Level.FINEST, " ### script = ", sb.toString());
        return sb.toString();
    }
}
