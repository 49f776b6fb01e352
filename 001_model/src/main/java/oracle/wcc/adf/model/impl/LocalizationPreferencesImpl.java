/*
 * Localization preferences held as values; a missing formatting locale follows the language, a
 * missing time zone is the JVM's and a missing pattern is the formatting locale's short one.
 */
package oracle.wcc.adf.model.impl;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import oracle.wcc.adf.model.LocalizationPreferences;

/**
 * The localization preferences implementation.
 */
public final class LocalizationPreferencesImpl implements LocalizationPreferences, Serializable
{
  private static final long serialVersionUID = 1L;

  private final Locale m_PreferredLanguage;
  private final Locale m_FormattingLocale;
  private final TimeZone m_TimeZone;
  private final String m_DateTimeFormatPattern;

  private LocalizationPreferencesImpl(Locale preferredLanguage, Locale formattingLocale, TimeZone timeZone, String dateTimeFormatPattern)
  {
    m_PreferredLanguage = (preferredLanguage == null) ? Locale.getDefault() : preferredLanguage;
    m_FormattingLocale = (formattingLocale == null) ? m_PreferredLanguage : formattingLocale;
    m_TimeZone = (timeZone == null) ? TimeZone.getDefault() : timeZone;
    m_DateTimeFormatPattern = (dateTimeFormatPattern == null)
      ? ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, m_FormattingLocale)).toPattern()
      : dateTimeFormatPattern;
  }

  /**
   * @param preferredLanguage The language, or null for the default locale.
   * @param formattingLocale The formatting locale, or null for the language.
   * @param timeZone The time zone, or null for the default one.
   * @param dateTimeFormatPattern The date and time pattern, or null for the locale's.
   * @return The preferences.
   */
  public static LocalizationPreferences newInstance(Locale preferredLanguage, Locale formattingLocale, TimeZone timeZone, String dateTimeFormatPattern)
  {
    return new LocalizationPreferencesImpl(preferredLanguage, formattingLocale, timeZone, dateTimeFormatPattern);
  }

  @Override
  public Locale getPreferredLanguage()
  {
    return m_PreferredLanguage;
  }

  @Override
  public Locale getFormattingLocale()
  {
    return m_FormattingLocale;
  }

  @Override
  public TimeZone getTimeZone()
  {
    return m_TimeZone;
  }

  @Override
  public String getDateTimeFormatPattern()
  {
    return m_DateTimeFormatPattern;
  }

  @Override
  public DateFormat getDateTimeFormat()
  {
    DateFormat format = new SimpleDateFormat(m_DateTimeFormatPattern, m_FormattingLocale);
    format.setTimeZone(m_TimeZone);
    return format;
  }

  @Override
  public DateFormat getTimeFormat()
  {
    DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, m_FormattingLocale);
    format.setTimeZone(m_TimeZone);
    return format;
  }

  @Override
  public NumberFormat getNumberFormat()
  {
    return NumberFormat.getInstance(m_FormattingLocale);
  }

  @Override
  public String toString()
  {
    return m_PreferredLanguage + "/" + m_FormattingLocale + "/" + m_TimeZone.getID() + "/" + m_DateTimeFormatPattern;
  }
}
