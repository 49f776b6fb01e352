/*
 * Static helpers shared by the DIS page beans. They detect an expired page from a missing
 * disCallback parameter, copy request localization preferences into the session, and build
 * JavaScript that hands a returnObj to oracle.wcc.adf.dis._invokeDisCallback under the escaped
 * callback name. They also filter values that come from the URL: isUrlDefaultAllowed consults the
 * configured block list, and sanitizeAdditionalParameters drops any key that
 * isAllowedAdditionalParameter rejects. DisFolderInfoBean and DisLibraryInfoBean call
 * isPageExpired first and build callbacks only when it returns false.
 */
package oracle.wcc.adf.vc.dis;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.WccSessionData;
import oracle.wcc.adf.vc.resource.DisBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A collection of static utility methods used by all of the page beans for
 * Direct Incorporation Support (Dis).
 */
public class DisHelper {
	/**
	 * Operations that a page can perform - defined in the callback's
	 * "operation" property.
	 */
	public static final String OPERATION_RENDERCOMPLETE = "renderComplete";
	public static final String OPERATION_DEFERRENDER = "deferRender";
	public static final String OPERATION_VALIDATECOMPLETE = "validateComplete";
	public static final String OPERATION_CHECKCHANGECOMPLETE = "checkChangeComplete";
	public static final String OPERATION_VIEWRENDITION = "viewRendition";
	public static final String OPERATION_LAUNCHIPMVIEWER = "launchIpmViewer";
	public static final String OPERATION_DISMISSHOSTCONTROL = "dismissHostControl";

	/**
	 * Matched against keys that isAllowedAdditionalParameter has already trimmed and lowercased,
	 * so every entry must be lowercase to ever match. Arrays.asList makes this list fixed-size.
	 */
	private static final List<String> PROTECTED_BINDER_KEYS = Arrays.asList(
			"idcservice",
			"#wccinstance",
			"wccinstance",
			"duser",
			"remoteuser",
			"username",
			"userpassword",
			"password",
			"auth",
			"authorization",
			"idcauth");

	/**
	 * Render Status - defined in the callback's "renderStatus" property.
	 */
	public static enum RenderStatus {
		/**
		 * SUCCESS reaches the host as renderStatus '0' and ERROR as '1'.
		 */
		SUCCESS, ERROR
	};

	public static final String OPERATION_CHECKSELECTCOMPLETE = "checkSelectComplete";
	public static final String OPERATION_SELECTCOMPLETE = "selectComplete";
	public static final String OPERATION_APPROVECOMPLETE = "approveComplete";

	private static final WccLogger s_Logger = WccLogger.getLogger();

	public static final boolean isPageExpired() {
		boolean expired = false;

		// Only a null result counts as expired.
		if (JsfUtils.resolveExpression("#{param.disCallback}") == null) {
			expired = true;
			// An error message is queued on every call that finds the parameter missing.
			MessageUtils.addWccErrorMessage(DisBundle.class, "ERROR_MESSAGE_PAGE_EXPIRED");
		}
		return expired;
	}

	/**
	 * Returns true if the given field is allowed to be populated from URL
	 * default values. If blocking of security URL defaults is enabled in the
	 * configuration and the field is one of the configured blocked fields, the
	 * method returns false and logs a warning.
	 */
	public static final boolean isUrlDefaultAllowed(String fieldName) {
		// With blocking disabled, every field is allowed and the block list is never read.
		if (!WccContext.getWccConfiguration().isDisCheckinBlockSecurityUrlDefaults()) {
			return true;
		}
		for (String blockedField : WccContext.getWccConfiguration().getDisCheckinBlockedUrlDefaultFields()) {
			// The comparison ignores case: a field named "ABC" is blocked by a configured entry
			// "abc".
			if (fieldName.equalsIgnoreCase(blockedField)) {
				s_Logger.log(Level.WARNING, "Ignoring blocked DIS URL default field: ", fieldName);
				return false;
			}
		}
		return true;
	}

	/**
	 * Processes the localization preferences received from the DIS URL params
	 */
	public static final void processLocalizationPreferences() {
		LocalizationPreferences lp = UrlUtils.getLocalizationPreferencesFromRequest();
		// Without preferences in the request, the session keeps the ones it already has.
		if (lp != null) {
			WccSessionData wccSessionData = (WccSessionData) JsfUtils.resolveExpression("#{wccSessionData}");
			wccSessionData.setLocalizationPreferences(lp);
		}
	}

	/**
	 * Generates the script invoking the callback with the renderComplete
	 * operation and the given render status.
	 * 
	 * @return the script
	 */
	public static final String generateOnloadCallback(DisHelper.RenderStatus status, Integer minWidth, Integer minHeight,
																										String disCallback) {
		StringBuilder sb = new StringBuilder();
		sb.append("var returnObj = new Object();");
		sb.append("returnObj.operation = '" + DisHelper.OPERATION_RENDERCOMPLETE + "';");
		sb.append("returnObj.renderStatus = ");
		// A null status throws NullPointerException at the switch; the default branch runs only
		// for an enum constant not listed here.
		switch (status) {
			case SUCCESS:
				sb.append("'0';");
				break;
			case ERROR:
				sb.append("'1';");
				break;
			default:
				throw new IllegalArgumentException("Render status not supported: " + status);
		}
		// For example, minWidth 545 with minHeight null appends "returnObj.minWidth = 545;" and no
		// minHeight statement.
		if (minWidth != null)
			sb.append("returnObj.minWidth = " + minWidth + ";");
		if (minHeight != null)
			sb.append("returnObj.minHeight = " + minHeight + ";");
		sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
		// Escaping the name keeps a quote or backslash in it from ending the single-quoted
		// JavaScript literal it sits in.
		sb.append(escapeDisCallback(disCallback));
		sb.append("', returnObj);");

		s_Logger.log(Level.FINEST, " ### onload script = ", sb.toString());
		return sb.toString();
	}

	/**
	 * Generates the script invoking the callback with the deferRender
	 * operation.
	 * 
	 * @return the script
	 */
	public static final String generateOnloadCallbackForDeferRender(Integer minWidth, Integer minHeight,
																																	String disCallback) {
		// Same shape as generateOnloadCallback, but it reports deferRender and carries no
		// renderStatus.
		StringBuilder sb = new StringBuilder();
		sb.append("var returnObj = new Object();");
		sb.append("returnObj.operation = '" + DisHelper.OPERATION_DEFERRENDER + "';");
		if (minWidth != null)
			sb.append("returnObj.minWidth = " + minWidth + ";");
		if (minHeight != null)
			sb.append("returnObj.minHeight = " + minHeight + ";");
		sb.append("oracle.wcc.adf.dis._invokeDisCallback('");
		sb.append(escapeDisCallback(disCallback));
		sb.append("', returnObj);");

		s_Logger.log(Level.FINEST, " ### onload script = ", sb.toString());
		return sb.toString();
	}

	public static final List<String> getHiddenFields(String disHiddenFields) {
		List<String> hiddenFields = null;
		// Null or empty input returns null, not an empty list, so callers must check for null.
		if (disHiddenFields != null && disHiddenFields.length() > 0) {
			// No trimming is done: "a, b" gives "a" and " b". Trailing empty pieces are dropped,
			// so "a,b," gives two entries, while ",a" gives "" and "a".
			String[] fs = disHiddenFields.split(",");
			hiddenFields = Arrays.asList(fs);
		}
		return hiddenFields;
	}

	/**
	 * Escapes the callback name for use inside a JavaScript string literal.
	 * 
	 * @param disCallback
	 * @return the escaped callback name
	 */
	public static final String escapeDisCallback(String disCallback) {
		return StringEscapeUtils.escapeJavaScript(disCallback);
	}

	/**
	 * Removes any protected binder keys, and keys starting with '#' or '@',
	 * from a DIS parameter map.
	 */
	public static final HashMap<String, String> sanitizeAdditionalParameters(Map<String, String> parameters) {
		// Null in gives null out, so callers must check for null.
		if (parameters == null) {
			return null;
		}

		// A new map is built and the caller's map is left unchanged; only keys are checked, and
		// values pass through as they are.
		HashMap<String, String> sanitizedParameters = new HashMap<String, String>();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			String key = parameter.getKey();
			if (isAllowedAdditionalParameter(key)) {
				sanitizedParameters.put(key, parameter.getValue());
			} else {
				s_Logger.log(Level.WARNING, "Ignoring protected DIS parameter: ", key);
			}
		}
		return sanitizedParameters;
	}

	public static final boolean isAllowedAdditionalParameter(String key) {
		if (key == null) {
			return false;
		}
		// Locale.ENGLISH keeps the lowercasing independent of the server's default locale. For
		// example, " Password " becomes "password" and is rejected below.
		String normalizedKey = key.trim().toLowerCase(Locale.ENGLISH);
		if (normalizedKey.length() == 0) {
			return false;
		}
		// A key beginning with '#' or '@' after trimming, such as " @x", is rejected.
		if (normalizedKey.startsWith("#") || normalizedKey.startsWith("@")) {
			return false;
		}
		return !PROTECTED_BINDER_KEYS.contains(normalizedKey);
	}
}
