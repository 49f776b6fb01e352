/*
 * A user of the content server, as GET_USER_INFO gives the current user: name, full name, e-mail,
 * locale and time zone, with the extended information of the locales and time zones the user may
 * choose from. A writable copy records its changes for UserManager.update.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A user.
 */
public class User extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  /**
   * A value that the server stores, with the name shown for it.
   */
  public static class NamedValue implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String m_InternalValue;
    private final String m_DisplayName;

    /**
     * @param internalValue The stored value.
     * @param displayName The name shown for it.
     */
    NamedValue(String internalValue, String displayName)
    {
      m_InternalValue = internalValue;
      m_DisplayName = displayName;
    }

    /** @return The stored value. */
    public String getInternalValue()
    {
      return m_InternalValue;
    }

    /** @return The name shown for it. */
    public String getDisplayName()
    {
      return m_DisplayName;
    }
  }

  /**
   * The choices of the user's preferences.
   */
  public static class ExtendedInfo implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final List<NamedValue> m_AvailableLocales;
    private final List<NamedValue> m_AvailableTimeZones;
    private final boolean m_AnyPreferenceOverridden;

    /**
     * @param availableLocales The locales to choose from.
     * @param availableTimeZones The time zones to choose from.
     * @param anyPreferenceOverridden Whether the user has a preference of their own.
     */
    ExtendedInfo(List<NamedValue> availableLocales, List<NamedValue> availableTimeZones, boolean anyPreferenceOverridden)
    {
      m_AvailableLocales = availableLocales;
      m_AvailableTimeZones = availableTimeZones;
      m_AnyPreferenceOverridden = anyPreferenceOverridden;
    }

    /** @return The locales to choose from. */
    public List<NamedValue> getAvailableLocales()
    {
      return m_AvailableLocales;
    }

    /** @return The time zones to choose from. */
    public List<NamedValue> getAvailableTimeZones()
    {
      return m_AvailableTimeZones;
    }

    /** @return Whether the user has set a full name, e-mail, locale or time zone instead of the defaults. */
    public boolean isAnyPreferenceOverridden()
    {
      return m_AnyPreferenceOverridden;
    }
  }

  private final ExtendedInfo m_ExtendedInfo;

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the user.
   * @param extendedInfo The choices of the user's preferences, or null.
   * @param writable Whether the values may be changed.
   */
  User(String wccInstanceName, Map<String, String> values, ExtendedInfo extendedInfo, boolean writable)
  {
    super(wccInstanceName, values, writable);
    m_ExtendedInfo = extendedInfo;
  }

  /** @return A writable copy of the user. */
  public User createWritableCopy()
  {
    return new User(getWccInstanceName(), getValues(), m_ExtendedInfo, true);
  }

  /** @return The choices of the user's preferences, or null. */
  public ExtendedInfo getExtendedInfo()
  {
    return m_ExtendedInfo;
  }

  /** @return The user's full name. */
  public String getDFullName()
  {
    return AbstractManager.parseRidcString(getValue("dFullName"), String.class);
  }

  /** @param dFullName The user's full name, or null for none. */
  public void setDFullName(String dFullName)
  {
    setValue("dFullName", dFullName);
  }

  /** @return The user's e-mail address. */
  public String getDEmail()
  {
    return AbstractManager.parseRidcString(getValue("dEmail"), String.class);
  }

  /** @param dEmail The user's e-mail address, or null for none. */
  public void setDEmail(String dEmail)
  {
    setValue("dEmail", dEmail);
  }

  /** @return The user's locale. */
  public String getDUserLocale()
  {
    return AbstractManager.parseRidcString(getValue("dUserLocale"), String.class);
  }

  /** @param dUserLocale The user's locale, or null for the default. */
  public void setDUserLocale(String dUserLocale)
  {
    setValue("dUserLocale", dUserLocale);
  }

  /** @return The user's time zone. */
  public String getDUserTimeZone()
  {
    return AbstractManager.parseRidcString(getValue("dUserTimeZone"), String.class);
  }

  /** @param dUserTimeZone The user's time zone, or null for the default. */
  public void setDUserTimeZone(String dUserTimeZone)
  {
    setValue("dUserTimeZone", dUserTimeZone);
  }
}
