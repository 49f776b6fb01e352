/*
 * Loads a writable copy of the current user from the WebCenter Content instance, turns the user's
 * extended info into locale and time zone pick lists, and keeps display labels for the current
 * selections. initialize() must run first: until then the user is null, the lists are empty and
 * the labels are null. The two value-change listeners keep the labels in step with the pickers,
 * using the lists built during initialize(). save() compares the defaults flag captured at load
 * with its current value to decide whether to clear the user's own fields, and contacts the server
 * only when the copy is dirty.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import oracle.wcc.adf.model.User;
import oracle.wcc.adf.model.UserManager;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.PreferencesBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.MessageUtils;

/**
 *  Backing bean to manage current user preferences.
 *  <p>
 *  Once this bean is initialized, the caller can inspect various properties related
 *  to the current user preferences (availableLocales, availableTimeZones, effective
 *  fullName, email, userLocale, userTimeZone, as well as systemDefaults).
 *  Changing availableLocales or availableTimeZones have no effect, but the caller can
 *  set fullName, email, userLocale, and userTimeZone to override system defaults defined
 *  in the Oracle WebCenter Content instance.  Changing these values doesn't automatically
 *  trigger system defaults to be set to false.  The caller must be responsible to set
 *  systemDefaults to false to override system defaults.
 */
@ManagedBean(name="wccUserBean")
@ViewScoped
public class UserBean implements Serializable
{
  /**
   *  Returns the current, initialized instance Bean from the JSF EL context (i.e.
   *  expression "#{wccUserBean}").  It is an error to reference this variable until
   *  the Bean is initialized.
   */
  public static UserBean getCurrentInstance()
  {
    // A null result becomes an explicit NullPointerException naming this class, so callers never
    // receive null from this method.
    UserBean bean = (UserBean) JsfUtils.resolveExpression("#{wccUserBean}");
    if (bean == null)
      throw new NullPointerException("Could not find a " + UserBean.class.getSimpleName() + ".");
    return bean;
  }

  /**
   *  Creates the Bean with no user and empty locale and time zone lists.
   */
  public UserBean()
  {
    s_Logger.log(Level.FINE, "constructor", new Object[0]);

    // Ensure all objects are instantiated, so we don't have to null check in getters
    m_User = null;
    // The lists start empty so their getters never return null before initialize(); m_User, by
    // contrast, stays null until then.
    m_AvailableLocales = new ArrayList<SelectItem>();
    m_AvailableTimeZones = new ArrayList<SelectItem>();
  }

  /**
   *  Returns the writable User object that will be saved back to the Oracle WebCenter Content
   *  instance if they are modified.
   */
  public User getUser()
  {
    // Null until initialize() runs; after that, edits made through this object are what save()
    // sends.
    return m_User;
  }

  /**
   *  Returns the available locales to select from.
   */
  public List<SelectItem> getAvailableLocales()
  {
    return m_AvailableLocales;
  }

  /**
   *  Returns the available time zones to select from.
   */
  public List<SelectItem> getAvailableTimeZones()
  {
    return m_AvailableTimeZones;
  }

  /**
   *  Returns the label corresponding to the currently selected available locale,
   *  or the locale value if no label can be found for that locale.
   */
  public String getUserLocaleLabel()
  {
    return m_UserLocaleLabel;
  }

  /**
   *  Returns the label corresponding to the currently selected available time zone,
   *  or the time zone value if no label can be found for that time zone.
   */
  public String getUserTimeZoneLabel()
  {
    return m_UserTimeZoneLabel;
  }

  /**
   *  When set to true, the user is actively saying he wants to clear the existing values
   *  and just use system defaults.  On save, the user-specific fullName, email, userLocale
   *  and userTimeZone are then cleared.
   */
  public void setSystemDefaults(boolean systemDefaults)
  {
    // Only recorded here; save() acts on it, and clears the user's fields only if the user
    // originally had overrides.
    m_SystemDefaults = systemDefaults;
  }

  /**
   *  If this value is "true", then the user has no stored preferences, so the system defaults
   *  from the Oracle WebCenter Content instance are being used.
   */
  public boolean isSystemDefaults()
  {
    return m_SystemDefaults;
  }

  /**
   *  Preload all the information this Bean will need.
   */
  public void initialize()
  {
    s_Logger.log(Level.FINER, "ENTER", new Object[0]);

    // Retrieve the current User information, which includes Roles and preferences
    WccInstance wcc = WccContext.getWccInstance(null);
    UserManager umgr = UserManager.getInstance();
    // The fetched user is immediately replaced by the result of createWritableCopy(), and later
    // edits and save() use that result.
    m_User = umgr.getCurrentUserForUpdate(wcc);
    m_User = (User) m_User.createWritableCopy();

    // Setup the information necessary to populate the locale and time zone pickers
    m_AvailableLocales.clear();
    m_AvailableTimeZones.clear();
    // Without extended info the user is treated as using system defaults, and both pick lists stay
    // empty.
    m_SystemDefaults = true;
    User.ExtendedInfo extendedInfo = m_User.getExtendedInfo();
    if (extendedInfo != null)
    {
      // The extended preference details are present, so translate from the server response
      List<User.NamedValue> serverLocales = extendedInfo.getAvailableLocales();
      for (User.NamedValue serverLocale : serverLocales)
        m_AvailableLocales.add(new SelectItem(serverLocale.getInternalValue(), serverLocale.getDisplayName()));
      List<User.NamedValue> serverTimeZones = extendedInfo.getAvailableTimeZones();
      for (User.NamedValue serverTimeZone : serverTimeZones)
        m_AvailableTimeZones.add(new SelectItem(serverTimeZone.getInternalValue(), serverTimeZone.getDisplayName()));

      // Use the server information to determine if this user has selected any of the preferences
      m_SystemDefaults = !extendedInfo.isAnyPreferenceOverridden();
    }
    // Snapshot of the state at load time, which save() compares against to detect a switch to or
    // from defaults.
    m_SystemDefaultsOriginal = m_SystemDefaults;

    // Determine the labels for the current selected locale and time zone
    m_UserLocaleLabel = getLabelFromValue(m_AvailableLocales, m_User.getDUserLocale());
    m_UserTimeZoneLabel = getLabelFromValue(m_AvailableTimeZones, m_User.getDUserTimeZone());
  }

  /**
   *  Saves the updated User entity to the instance, if any editable values have
   *  changed.  Returns whether or not changes were actually made to the instance.
   */
  public boolean save()
  {
    boolean changed = false;

    // Determine if any of the modifiable information has changed
    if (m_SystemDefaultsOriginal && m_SystemDefaults)
    {
      // There is no action to take, and no changes made to the Oracle WebCenter Content instance, so just
      // exit -- no changes were done.
    }
    else
    {
      // Only the switch from own preferences to defaults clears the four fields; the reverse
      // switch just sends whatever edits were made.
      if (!m_SystemDefaultsOriginal && m_SystemDefaults)
      {
        // Clear out all the user-specific preferences
        m_User.setDFullName(null);
        m_User.setDEmail(null);
        m_User.setDUserLocale(null);
        m_User.setDUserTimeZone(null);
      }

      // Only send the user to the server if it was modified
      if (m_User.isDirty())
      {
        try
        {
          UserManager.getInstance().update(m_User);
          // Set only after update() returns without throwing, so a failed update leaves the result
          // false.
          changed = true;
        }
        catch (Exception exp)
        {
          // Every exception is caught here; a page error message is added only when the handler
          // yields a user error, and getUserError itself reports any other failure.
          WccException we = WccExceptionHandler.getUserError(exp);
          if (we != null)
            MessageUtils.addWccErrorMessage(PreferencesBundle.class, "ERROR_MESSAGE");
        }
      }
    }

    return changed;
  }

  /**
   *  Informs the Bean that the selected locale has changed.  This updates the label
   *  used in the user display.
   */
  public void localeChanged(ValueChangeEvent valueChangeEvent)
  {
    Profiler.captureEventHandler();

    try
    {
      // The cast expects the picker to submit a String; any failure here is passed to
      // handleException instead of escaping the listener.
      String value = (String) valueChangeEvent.getNewValue();
      m_UserLocaleLabel = getLabelFromValue(m_AvailableLocales, value);
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   *  Informs the Bean that the selected time zone has changed.  This updates the label
   *  used in the user display.
   */
  public void timeZoneChanged(ValueChangeEvent valueChangeEvent)
  {
    Profiler.captureEventHandler();

    try
    {
      String value = (String) valueChangeEvent.getNewValue();
      m_UserTimeZoneLabel = getLabelFromValue(m_AvailableTimeZones, value);
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  }

  /**
   *  Given a list of select items and a value, this returns the corresponding label.  If
   *  no label could be found, it returns the original value, or the localized
   *  "no selection" message if the original value is null.
   */
  private String getLabelFromValue(ArrayList<SelectItem> items, String value)
  {
    // Example: with items [("en","English")], "en" gives "English", "fr" gives "fr", and null
    // gives the localized NO_SELECTION text.
    String label = value;
    if (items != null && value != null)
    {
      for (SelectItem si : items)
      {
        // The first item with an equal value wins, so a duplicate value later in the list is never
        // used.
        if (si.getValue().equals(value))
        {
          label = si.getLabel();
          break;
        }
      }
    }
    if (label == null)
    {
      label = LocalizationUtils.formatMessage(PreferencesBundle.class, "NO_SELECTION", new Object[0]);
    }

    return label;
  }

  // Local variables
  private static final WccLogger      s_Logger = WccLogger.getLogger();
  private User                        m_User;                // current user, being the latest retrieved from the server but cloned to support modifications
  /**
   * Filled by initialize() and returned as-is by getAvailableLocales(); m_AvailableTimeZones works
   * the same way.
   */
  private ArrayList<SelectItem>       m_AvailableLocales;
  private ArrayList<SelectItem>       m_AvailableTimeZones;
  private String                      m_UserLocaleLabel;     // label corresponding to the user selection for locale
  private String                      m_UserTimeZoneLabel;   // label corresponding to the user selection for time zone
  private boolean                     m_SystemDefaults;           // if true, user is saying to override user-specific values with system defaults
  private boolean                     m_SystemDefaultsOriginal;   // this is True if the original User had no override of preferences
}
