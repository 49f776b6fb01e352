/*
 * Backs a library-information page opened by a DIS host. On construction it checks that a
 * disCallback request parameter exists, applies localization preferences, resolves a folder from
 * the request and posts renderComplete with a success or error status. It accepts only a folder
 * that reports itself a library, and hands it to the shared LibraryInfoBean instance in DIS mode.
 * The URL setters re-run that resolution when their value differs from what was last resolved. The
 * save, cancel and checkUnsavedChanges actions read LibraryInfoBean's dirty state and reply to the
 * stored callback through generateJavaScript.
 */
package oracle.wcc.adf.vc.dis;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.wcc.adf.model.CapabilitiesManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.LibraryInfoBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

public class DisLibraryInfoBean implements Serializable {
    /**
     * Sent to the host as returnObj.minWidth; the null height below makes generateOnloadCallback
     * leave minHeight out of the script.
     */
    private static final Integer PAGE_MINIMUM_WIDTH = 545;
    private static final Integer PAGE_MINIMUM_HEIGHT = null;

    private static final WccLogger s_Logger = WccLogger.getLogger();

    // trigger mechanism
    private String m_TriggerParameter = null;
    /**
     * Read once, from the disCallback request parameter in the constructor; it stays null on an
     * expired page because the constructor returns before reaching that step.
     */
    private String m_DisCallback;
    private String m_UrlFFolderGUID, m_UrlPath;
    /**
     * Filled only by updateLibrarySetup when the request resolves to a library; a non-null GUID is
     * what isLibraryDefined tests.
     */
    private String m_ResolvedFFolderGUID, m_ResolvedPath;
    /**
     * Comes from the library's UPDATE_METADATA capability; false until a library resolves.
     */
    private boolean m_Updatable = false;

    public DisLibraryInfoBean() {
        s_Logger.log(Level.FINE, "constructor");

        // If the Dis callback is not present on the URL, then the page has
        // expired and no further work should be done...
        if (DisHelper.isPageExpired())
            return;

        // Ensure a clean setup to begin with (i.e. undefined library)
        m_UrlFFolderGUID = null;
        m_UrlPath = null;
        m_ResolvedFFolderGUID = null;
        m_ResolvedPath = null;

        // Extract the callback, if any. We must have one for the page to work
        // correctly.
        m_DisCallback = (String) JsfUtils.resolveExpression("#{param.disCallback}");

        // Process the localization preferences
        DisHelper.processLocalizationPreferences();

        // The callback must already be stored at this point, because updateLibrarySetup embeds it
        // in the renderComplete script it sends.
        updateLibrarySetup();
    }

    public void setTriggerParameter(String triggerParameter) {
        // Only included so we have a valid setter for triggerParameter
    }

    /**
     * Getter required for the triggerParameter property. The value is never
     * set (see setTriggerParameter).
     *
     * @return the trigger parameter
     */
    public String getTriggerParameter() {
        return m_TriggerParameter;
    }

    public String getDisCallback() {
        return m_DisCallback;
    }

    public void setUrlFFolderGUID(String urlFFolderGUID) {
        s_Logger.log(Level.FINE, "ENTER");
        assert urlFFolderGUID != null;
        // An empty string becomes null, so an empty URL value and a missing one take the same path
        // below.
        urlFFolderGUID = StringUtils.normalizeEmptyStringToNull(urlFFolderGUID);
        m_UrlFFolderGUID = urlFFolderGUID;
        // Re-resolves only on a change. With "L1" resolved, "L1" does nothing and "L2"
        // re-resolves. "" becomes null and re-resolves because something had been resolved. Null
        // with nothing resolved does nothing. updateLibrarySetup reads the folder from the
        // request, not from this argument.
        if ((urlFFolderGUID != null) && !urlFFolderGUID.equals(m_ResolvedFFolderGUID)
                || (urlFFolderGUID == null) && (m_ResolvedFFolderGUID != null))
            updateLibrarySetup();
    }

    public String getUrlFFolderGUID() {
        return m_UrlFFolderGUID;
    }

    public void setUrlPath(String urlPath) {
        s_Logger.log(Level.FINE, "ENTER");
        assert urlPath != null;
        urlPath = StringUtils.normalizeEmptyStringToNull(urlPath);
        m_UrlPath = urlPath;
        // Same change test as setUrlFFolderGUID, compared against the last resolved path.
        if ((urlPath != null) && !urlPath.equals(m_ResolvedPath) || (urlPath == null) && (m_ResolvedPath != null))
            updateLibrarySetup();
    }

    public String getUrlPath() {
        return m_UrlPath;
    }

    public boolean isLibraryDefined() {
        return m_ResolvedFFolderGUID != null;
    }

    public boolean isUpdatable() {
        return m_Updatable;
    }

    /**
     * Commit any changes and dismiss the dialog.
     *
     * @param actionEvent
     */
    public void save(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        try {
            UIComponent component = actionEvent.getComponent();
            LibraryInfoBean libraryInfoBean = LibraryInfoBean.getCurrentInstance();
            // Short-circuit: a clean library counts as success without calling
            // commitLibraryChanges. If the commit returns false, no script runs and the dialog
            // stays open.
            boolean success = !libraryInfoBean.isDirty() || libraryInfoBean.commitLibraryChanges(component);
            if (success) {
                // The false flag has no effect here, since generateJavaScript writes
                // unsavedChanges only for checkChangeComplete.
                String script = generateJavaScript(DisHelper.OPERATION_DISMISSHOSTCONTROL, false);
                JsfUtils.invokeJavaScript(script);
            }
        } catch (Exception exp) {
            // Any failure, including one thrown during the commit, goes to WccExceptionHandler and
            // the dialog is not dismissed.
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Dismiss the dialog but do not commit changes (if any).
     *
     * @param actionEvent
     */
    public void cancel(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        try {
            boolean isDirty = LibraryInfoBean.getCurrentInstance().isDirty();

            // The host is told to dismiss whether or not the library is dirty; nothing is
            // committed.
            String script = generateJavaScript(DisHelper.OPERATION_DISMISSHOSTCONTROL, isDirty);
            JsfUtils.invokeJavaScript(script);
        } catch (Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }

    /**
     * Reports to the DIS callback whether the library has unsaved changes. The
     * 'returnObj.unsavedChanges' property is only relevant for this operation.
     *
     * @param actionEvent
     */
    public void checkUnsavedChanges(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        try {
            // When no library resolved, LibraryInfoBean is not consulted and the host hears there
            // are no unsaved changes.
            boolean isDirty = isLibraryDefined() ? LibraryInfoBean.getCurrentInstance().isDirty() : false;
            s_Logger.log(Level.FINEST, "@@@ library is ", isDirty ? "dirty" : "clean");

            String script = generateJavaScript(DisHelper.OPERATION_CHECKCHANGECOMPLETE, isDirty);
            JsfUtils.invokeJavaScript(script);
        } catch (Exception exp) {
            WccExceptionHandler.handleException(exp);
        }
    }

    // Local utility methods...
    /**
     * Resolves the library from the request, sets up the LibraryInfoBean and
     * fires the DisHelper.OPERATION_RENDERCOMPLETE operation with a success or
     * error status.
     */
    private void updateLibrarySetup() {
        // Clearing first means a failed lookup or a non-library folder leaves isLibraryDefined
        // false, even after an earlier success.
        m_ResolvedFFolderGUID = null;
        m_ResolvedPath = null;

        Folder folder = UrlUtils.getFolderFromRequest(true);
        if (folder != null) {
            // The reverse of the folder page: an ordinary folder is refused with an error message,
            // so the host receives renderStatus ERROR.
            if (!folder.isLibrary()) {
                MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_FFOLDERGUID_NOT_A_LIBRARY");
            } else {
                m_ResolvedFFolderGUID = folder.getFFolderGUID();
                m_ResolvedPath = folder.getPath();
                LibraryInfoBean libInfoBean = LibraryInfoBean.getCurrentInstance();
                // The resolved folder becomes LibraryInfoBean's document library, and
                // setDisMode(true) follows, so the shared bean works on this library in DIS mode.
                libInfoBean.setDocLibrary(folder);
                libInfoBean.setDisMode(true);
                // Only an explicit Boolean.TRUE under the UPDATE_METADATA key enables updates; a
                // missing key or any other value gives false.
                m_Updatable = Boolean.TRUE.equals(libInfoBean.getCapabilities().get(CapabilitiesManager.Capability.UPDATE_METADATA.toString()));
            }
        }

        // If the page was unable to resolve the required library for any
        // reason, the callback reports an error status.
        DisHelper.RenderStatus status = isLibraryDefined() ? DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;

        // Runs on every resolution, including ones the URL setters trigger, so renderComplete can
        // reach the host more than once.
        String script = DisHelper.generateOnloadCallback(status,
                PAGE_MINIMUM_WIDTH,
                PAGE_MINIMUM_HEIGHT,
                getDisCallback());
        JsfUtils.invokeJavaScript(script);
    }

    /**
     * Builds the script that invokes the DIS callback with the given
     * operation. The unsavedChanges flag is only included for the
     * DisHelper.OPERATION_CHECKCHANGECOMPLETE operation.
     *
     * @param operation
     * @param unsavedChanges
     * @return the script
     */
    private String generateJavaScript(String operation, boolean unsavedChanges) {
        assert operation != null;

        StringBuilder sb = new StringBuilder();
        sb.append("var returnObj = new Object();");
        // The operation goes in unescaped and only the callback name is escaped, so operation must
        // contain no quote, as the DisHelper constants do not.
        sb.append("returnObj.operation = '" + operation + "';");
        if (operation.equals(DisHelper.OPERATION_CHECKCHANGECOMPLETE)) {
            sb.append("returnObj.unsavedChanges = ");
            // For a dirty library this adds "returnObj.unsavedChanges = true;" after the operation
            // statement.
            sb.append(unsavedChanges ? "true;" : "false;");
        }
        sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
        // The escaped name stays inside the single-quoted literal even if it contains quotes or
        // backslashes.
        sb.append(DisHelper.escapeDisCallback(getDisCallback()));
        sb.append("', returnObj);");

        return sb.toString();
    }
}
