/*
 * Reads and writes one user's accessibility and display preferences as user properties on the
 * current WCC session, and caches two values derived from them: the accessibility mode string and
 * the Trinidad AccessibilityProfile. The flag getters store a default the first time a property is
 * missing, so a first read can also write. Setters for screen reader, high contrast and large
 * fonts clear only the cached value that depends on that flag, and the next getter rebuilds it.
 * Disabled guidance message keys and LOV recent items are kept as list properties on the same
 * session.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.wcc.adf.model.UserProperties;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.lov.RecentItemType;
import oracle.wcc.adf.vc.util.JsfUtils;

import org.apache.myfaces.trinidad.context.AccessibilityProfile;

public class AccessibilityPreferences
  implements Serializable {

  // Accessibility modes.
  public static final String ACC_MODE_DEFAULT = "default";
  /**
   * getAccessibilityMode returns one of these two values: screenReader when isScreenReader is
   * true, and default otherwise.
   */
  public static final String ACC_MODE_SCREEN_READER = "screenReader";
  
  // User properties associated with accessibility preferences.
  public static final String USER_PROPERTY_SCREENREADER = "oracle.wcc.adf.vc.AccessibilityPreferences.SCREEN_READER";
  public static final String USER_PROPERTY_HIGHCONTRAST = "oracle.wcc.adf.vc.AccessibilityPreferences.HIGH_CONTRAST";
  public static final String USER_PROPERTY_LARGEFONTS = "oracle.wcc.adf.vc.AccessibilityPreferences.LARGE_FONTS";
  public static final String USER_PROPERTY_PROMPTPOSTLOGIN = "oracle.wcc.adf.vc.AccessibilityPreferences.PROMPT_POST_LOGIN";
  /**
   * These two keys use a different prefix from the four above; stored values are looked up by
   * these exact strings, so changing a key would hide values already saved under it.
   */
  public static final String USER_PROPERTY_DISABLEDGUIDANCEMESSAGES = "oracle.wcc.adf.vc.Preferences.DISABLED_GUIDANCE_MESSAGES";
  public static final String USER_PROPERTY_SCAN_UPLOAD = "oracle.wcc.adf.vc.Preferences.SCAN_UPLOAD";

  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Gets the AccessibilityPreferences instance for the current user.
   * @return The AccessibilityPreferences instance for the current user.
   */
  public static AccessibilityPreferences getCurrentInstance() {
    // A missing bean raises a NullPointerException with a message instead of returning null, so
    // callers never need a null check.
    AccessibilityPreferences accessibilityPreferences = (AccessibilityPreferences) JsfUtils.resolveExpression("#{wccSessionData.accessibilityPreferences}");
    if (accessibilityPreferences == null)
      throw new NullPointerException("Could not find the AccessibilityPreferences bean");
    else
      return accessibilityPreferences;
  }

  /**
   * Note that accessibility preferences bean must be in session scope.
   * See {@link Serializable} for details on implications of being serializable.
   */
  public AccessibilityPreferences() {
    s_Logger.log(Level.FINE, "constructor");
  }
  
  /**
   * Gets the current accessibility mode.
   * @return The current accessibility mode.
   */
  public String getAccessibilityMode() {
    // The mode is computed once from isScreenReader and kept until setScreenReader or reset clears
    // it; the high contrast and large font setters leave it cached.
    if (m_AccessibilityMode == null) {
      m_AccessibilityMode = (isScreenReader() ? ACC_MODE_SCREEN_READER : ACC_MODE_DEFAULT);
    }
    return m_AccessibilityMode;
  }
  
  /**
   * Gets the current accessibility profile.
   * @return The current accessibility profile.
   */
  public AccessibilityProfile getAccessibilityProfile() {
    // The profile is rebuilt only after setHighContrast, setLargeFonts or reset clears it;
    // setScreenReader does not affect it.
    if (m_AccessibilityProfile == null) {
      m_AccessibilityProfile = createAccessibilityProfile();
    }
    return m_AccessibilityProfile;
  }
  
  /**
   * Sets whether or not to use a screen reader.
   * @param screenReader - Flag indicating if a screen reader should be used.
   */
  public void setScreenReader(boolean screenReader) {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    userProperties.setBooleanProperty(USER_PROPERTY_SCREENREADER, screenReader);
    // Clearing the cached mode makes the next getAccessibilityMode read the new flag instead of
    // returning the old mode.
    m_AccessibilityMode = null;
  }
  
  /**
   * Gets whether or not a screen reader should be used.
   * @return A flag indicating if a screen reader should be used.
   */
  public boolean isScreenReader() {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    Boolean isScreenReader = userProperties.getBooleanProperty(USER_PROPERTY_SCREENREADER);
    // A missing property counts as false and is stored at once, so later reads find a saved value.
    if (isScreenReader == null) {
      isScreenReader = Boolean.FALSE;
      userProperties.setBooleanProperty(USER_PROPERTY_SCREENREADER, isScreenReader);
    }
    return isScreenReader;
  }
  
  /**
   * Sets whether or not high contrast mode should be used.
   * @param highContrast - Flag indicating if high contrast mode should be used. 
   */
  public void setHighContrast(boolean highContrast) {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    userProperties.setBooleanProperty(USER_PROPERTY_HIGHCONTRAST, highContrast);
    // Contrast feeds the cached profile, so the profile is dropped and rebuilt on the next
    // getAccessibilityProfile.
    m_AccessibilityProfile = null;
  }

  /**
   * Gets whether or not high contrast mode should be used.
   * @return A flag indicating if high contrast mode should be used.
   */
  public boolean isHighContrast() {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    Boolean isHighContrast = userProperties.getBooleanProperty(USER_PROPERTY_HIGHCONTRAST);
    // Same default-and-store pattern as isScreenReader: a missing value becomes a stored false.
    if (isHighContrast == null) {
      isHighContrast = Boolean.FALSE;
      userProperties.setBooleanProperty(USER_PROPERTY_HIGHCONTRAST, isHighContrast);
    }
    return isHighContrast;
  }
  
  /**
   * Sets whether or not large fonts should be used.
   * @param largeFonts - Flag indicating if large fonts should be used.
   */
  public void setLargeFonts(boolean largeFonts) {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    userProperties.setBooleanProperty(USER_PROPERTY_LARGEFONTS, largeFonts);
    // Font size also feeds the cached profile, so it is cleared here as well.
    m_AccessibilityProfile = null;
  }

  /**
   * Gets whether or not large fonts should be used.
   * @return A flag indicating if large fonts should be used.
   */
  public boolean isLargeFonts() {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    Boolean isLargeFonts = userProperties.getBooleanProperty(USER_PROPERTY_LARGEFONTS);
    if (isLargeFonts == null) {
      isLargeFonts = Boolean.FALSE;
      userProperties.setBooleanProperty(USER_PROPERTY_LARGEFONTS, isLargeFonts);
    }
    return isLargeFonts;
  }
  
  /**
   * Sets whether or not to prompt for accessibility options post-login.
   * @param show - Flag indicating if the user should be prompted for accessibility options post-login.
   */
  public void setShowAccPreferencePostLogin(boolean show) {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    userProperties.setBooleanProperty(USER_PROPERTY_PROMPTPOSTLOGIN, show);
  }

  /**
   * Gets whether or not to prompt for accessibility options post-login.
   * @return A flag indicating if the user should be prompted for accessibility options post-login.
   */
  public boolean isShowAccPreferencePostLogin() {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    Boolean show = userProperties.getBooleanProperty(USER_PROPERTY_PROMPTPOSTLOGIN);
    if (show == null) {
      // Unlike the other flags, this one defaults to true, so a user with no stored value is
      // prompted after login.
      show = Boolean.TRUE;
      userProperties.setBooleanProperty(USER_PROPERTY_PROMPTPOSTLOGIN, show);
    }
    return show;
  }
  
  /**
   * Resets the cached accessibility mode and profile.
   * This should be called when the accessibility preferences are updated.
   */
  public void reset() {
    // Only the cached derived values are cleared; the stored user properties are not changed.
    m_AccessibilityMode = null;
    m_AccessibilityProfile = null;
  }
  
  /**
   * Whether or not the guidance message with the given key is disabled.
   * @param messageKey - Key for the guidance message
   * @return Flag indicating if the guidance message is disabled.
   */
  public boolean isGuidanceMessageDisabled(String messageKey) {
    boolean disabled = false;
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    List<String> disabledKeys = userProperties.getListProperty(USER_PROPERTY_DISABLEDGUIDANCEMESSAGES);
    // A null list means no message has been disabled yet, so every key counts as enabled.
    if (null != disabledKeys && disabledKeys.contains(messageKey))
      disabled = true;
    return disabled;
  }
  
  /**
   * Re-enable all previously disabled guidance messages.
   */
  public void resetGuidanceMessages() {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    // Storing null rather than an empty list works because isGuidanceMessageDisabled treats a null
    // list as nothing disabled.
    userProperties.setListProperty(USER_PROPERTY_DISABLEDGUIDANCEMESSAGES, null);
  }
  
  /**
   * Disables a guidance message so that it is not shown to the user again.
   * @param messageKey - Key for the guidance message
   */
  public void disableGuidanceMessage(String messageKey) {
    // This check runs only when assertions are enabled; otherwise a null key would be added to the
    // stored list.
    assert (messageKey != null);
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();
    List<String> disabledKeys = userProperties.getListProperty(USER_PROPERTY_DISABLEDGUIDANCEMESSAGES);
    // With no stored list, the new key is added to an empty list.
    if (null == disabledKeys)
      disabledKeys = new ArrayList<String>();
    // A key that is already present causes no write, so the stored list never holds duplicates.
    if (false == disabledKeys.contains(messageKey)) {
      // Specifically leaving the original collection untouched to ensure a list property is modified.
      List<String> newDisabledKeys = new ArrayList<String>(disabledKeys);
      newDisabledKeys.add(messageKey);
      // For example, a stored list [a] becomes a new list [a, b] after disabling b, while
      // disabling a again writes nothing.
      userProperties.setListProperty(USER_PROPERTY_DISABLEDGUIDANCEMESSAGES, newDisabledKeys);
      }
  }
  
  /**
   * Clears the saved LOV recent items
   */
  public void clearLovRecentItems() {
    UserProperties userProperties = WccContext.getWccSession().getUserProperties();

    // Every constant of the enum is visited, so each recent item type's list property is set to
    // null, not only the types that have stored items.
    RecentItemType[] recentItemTypes = RecentItemType.class.getEnumConstants();
    for (RecentItemType recentItemType : recentItemTypes) {
      userProperties.setListProperty(recentItemType.getKey(), null);
    }
  }

  /**
   * Sets whether or not scan upload should be on by default.
   * @param scanUpload Flag indicating if scan upload should be on.
   */
  public void setScanUpload(boolean scanUpload) {
  	UserProperties userProperties = WccContext.getWccSession().getUserProperties();
  	userProperties.setBooleanProperty(USER_PROPERTY_SCAN_UPLOAD, scanUpload);
  }

  /**
   * Gets whether or not scan upload should be used by default.
   * @return A flag indicating if scan upload should be used by default.
   */
  public boolean isScanUpload() {
  	UserProperties userProperties = WccContext.getWccSession().getUserProperties();
  	Boolean isScanUpload = userProperties.getBooleanProperty(USER_PROPERTY_SCAN_UPLOAD);
  	// Scan upload is off by default, and that false is stored on first read.
  	if (isScanUpload == null) {
  		isScanUpload = Boolean.FALSE;
  		userProperties.setBooleanProperty(USER_PROPERTY_SCAN_UPLOAD, isScanUpload);
  	}
  	return isScanUpload;
  }
  
  // Creates an accessibility profile based on the current settings.
  private AccessibilityProfile createAccessibilityProfile() {
    // High contrast maps to HIGH and otherwise STANDARD; large fonts maps to LARGE and otherwise
    // MEDIUM. Both getters may store their default while building the profile.
    AccessibilityProfile.ColorContrast colorContrast = (isHighContrast() ? AccessibilityProfile.ColorContrast.HIGH : AccessibilityProfile.ColorContrast.STANDARD);
    AccessibilityProfile.FontSize fontSize = (isLargeFonts() ? AccessibilityProfile.FontSize.LARGE : AccessibilityProfile.FontSize.MEDIUM);
    return AccessibilityProfile.getInstance(colorContrast, fontSize);
  }
  
  /**
   * Both caches are transient, so they are null after the bean is deserialized and are recomputed
   * lazily by their getters.
   */
  private transient String m_AccessibilityMode;
  private transient AccessibilityProfile m_AccessibilityProfile;

}
