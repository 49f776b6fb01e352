/*
 * Backs a library-information page that a DIS host opens. On construction it checks for a
 * disCallback request parameter, applies localization preferences, resolves a folder from the
 * request and posts a renderComplete script to that callback. The URL setters re-run that
 * resolution whenever their value no longer matches what was last resolved. Each successful
 * resolution hands the folder to the shared FolderInfoBean instance. The save, cancel and
 * checkUnsavedChanges actions read that bean's dirty state and answer the host through
 * generateJavaScript, which always targets the callback captured in the constructor.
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
import oracle.wcc.adf.vc.FolderInfoBean;
import oracle.wcc.adf.vc.WccExceptionHandler;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

public class DisFolderInfoBean implements Serializable {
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
	 * Set only by updateFolderSetup when a non-library folder resolves; a non-null GUID here is
	 * exactly what isFolderDefined tests.
	 */
	private String m_ResolvedFFolderGUID, m_ResolvedPath;
	/**
	 * Derived from the resolved folder's UPDATE_METADATA capability; false until some folder has
	 * resolved.
	 */
	private boolean m_Updatable = false;

	public DisFolderInfoBean() {
		s_Logger.log(Level.FINE, "constructor");

		// If the Dis callback is not present on the URL, then the page has
		// expired and no further work should be done...
		if (DisHelper.isPageExpired())
			return;

		// Ensure a clean setup to begin with (i.e. undefined folder)
		m_UrlFFolderGUID = null;
		m_UrlPath = null;
		m_ResolvedFFolderGUID = null;
		m_ResolvedPath = null;

		// Extract the callback, if any. We must have one for the page to work
		// correctly.
		m_DisCallback = (String) JsfUtils.resolveExpression("#{param.disCallback}");

		// Process the localization preferences
		DisHelper.processLocalizationPreferences();

		// The callback must already be stored at this point, because updateFolderSetup embeds it
		// in the renderComplete script it sends.
		updateFolderSetup();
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
		// Re-resolves only on a change. With "F1" resolved, passing "F1" does nothing and "F2"
		// re-resolves. Passing "" becomes null and re-resolves because a folder had been resolved.
		// Null with nothing resolved does nothing. The resolution reads the folder from the
		// request, not from this argument.
		if ((urlFFolderGUID != null) && !urlFFolderGUID.equals(m_ResolvedFFolderGUID)
				|| (urlFFolderGUID == null) && (m_ResolvedFFolderGUID != null))
			updateFolderSetup();
	}

	public String getUrlFFolderGUID() {
		return m_UrlFFolderGUID;
	}

	public void setUrlPath(String urlPath) {
		s_Logger.log(Level.FINE, "ENTER");
		assert urlPath != null;
		urlPath = StringUtils.normalizeEmptyStringToNull(urlPath);
		m_UrlPath = urlPath;
		// Same change test as setUrlFFolderGUID, here compared against the last resolved path.
		if ((urlPath != null) && !urlPath.equals(m_ResolvedPath) || (urlPath == null) && (m_ResolvedPath != null))
			updateFolderSetup();
	}

	public String getUrlPath() {
		return m_UrlPath;
	}

	public boolean isFolderDefined() {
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
			FolderInfoBean folderInfoBean = FolderInfoBean.getCurrentInstance();

			// Short-circuit: a clean folder counts as success without calling commitFolderChanges.
			// When the commit returns false, no script is sent and the dialog stays open.
			boolean success = !folderInfoBean.isDirty() || folderInfoBean.commitFolderChanges(component);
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
			boolean isDirty = FolderInfoBean.getCurrentInstance().isDirty();

			String script = generateJavaScript(DisHelper.OPERATION_DISMISSHOSTCONTROL, isDirty);
			JsfUtils.invokeJavaScript(script);
		} catch (Exception exp) {
			WccExceptionHandler.handleException(exp);
		}
	}

	/**
	 * Reports to the DIS callback whether the folder has unsaved changes. The
	 * 'returnObj.unsavedChanges' property is only relevant for this operation.
	 * 
	 * @param actionEvent
	 */
	public void checkUnsavedChanges(ActionEvent actionEvent) {
		Profiler.captureEventHandler();
		try {
			// When no folder resolved, FolderInfoBean is not consulted and the host is told there
			// are no unsaved changes.
			boolean isDirty = isFolderDefined() ? FolderInfoBean.getCurrentInstance().isDirty() : false;
			s_Logger.log(Level.FINEST, "@@@ folder is ", isDirty ? "dirty" : "clean");

			String script = generateJavaScript(DisHelper.OPERATION_CHECKCHANGECOMPLETE, isDirty);
			JsfUtils.invokeJavaScript(script);
		} catch (Exception exp) {
			WccExceptionHandler.handleException(exp);
		}
	}

	// Local utility methods...
	/**
	 * Resolves the folder from the request, sets up the FolderInfoBean and
	 * fires the DisHelper.OPERATION_RENDERCOMPLETE operation with a success or
	 * error status.
	 */
	private void updateFolderSetup() {
		// Clearing first means a failed lookup or a library leaves isFolderDefined false, even if
		// an earlier call had resolved a folder.
		m_ResolvedFFolderGUID = null;
		m_ResolvedPath = null;

		Folder folder = UrlUtils.getFolderFromRequest(true);
		if (folder != null) {
			// Libraries are refused: an error message is queued, nothing is resolved, and the host
			// therefore receives renderStatus ERROR.
			if (folder.isLibrary()) {
				MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_FFOLDERGUID_SHOULD_NOT_BE_A_LIBRARY");
			} else {
				m_ResolvedFFolderGUID = folder.getFFolderGUID();
				m_ResolvedPath = folder.getPath();
				FolderInfoBean fldInfoBean = FolderInfoBean.getCurrentInstance();
				fldInfoBean.setSelectedFolder(folder);
				fldInfoBean.setDisMode(true);
				// Only an explicit Boolean.TRUE under the UPDATE_METADATA key enables updates; a
				// missing key or any other value gives false.
				m_Updatable = Boolean.TRUE.equals(fldInfoBean.getCapabilities().get(CapabilitiesManager.Capability.UPDATE_METADATA.toString()));
			}
		}

		// If the page was unable to resolve the required folder for any
		// reason, the callback reports an error status.
		DisHelper.RenderStatus status = isFolderDefined() ? DisHelper.RenderStatus.SUCCESS : DisHelper.RenderStatus.ERROR;

		// Sent on every resolution, including ones the URL setters trigger, so the host can
		// receive renderComplete more than once per page.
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
		// The operation is inserted without escaping and only the callback name is escaped, so
		// operation must contain no quote, as the DisHelper constants do not.
		sb.append("returnObj.operation = '" + operation + "';");
		if (operation.equals(DisHelper.OPERATION_CHECKCHANGECOMPLETE)) {
			sb.append("returnObj.unsavedChanges = ");
			// For a dirty folder the output so far is "returnObj.operation =
			// 'checkChangeComplete';returnObj.unsavedChanges = true;".
			sb.append(unsavedChanges ? "true;" : "false;");
		}
		sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
		sb.append(DisHelper.escapeDisCallback(getDisCallback()));
		sb.append("', returnObj);");

		s_Logger.log(Level.FINEST, " ### script = ", sb.toString());
		return sb.toString();
	}
}
