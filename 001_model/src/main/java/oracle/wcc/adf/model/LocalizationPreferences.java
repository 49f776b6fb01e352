/*
 * A user's localization preferences: language, formatting locale, time zone and the date, time
 * and number formats that follow from them.
 */
package oracle.wcc.adf.model;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Localization preferences.
 */
public interface LocalizationPreferences
{
  /** @return The language of texts. */
  Locale getPreferredLanguage();

  /** @return The locale of formatted dates and numbers. */
  Locale getFormattingLocale();

  /** @return The time zone. */
  TimeZone getTimeZone();

  /** @return The date and time pattern. */
  String getDateTimeFormatPattern();

  /** @return A date and time format in the time zone. */
  DateFormat getDateTimeFormat();

  /** @return A time format in the time zone. */
  DateFormat getTimeFormat();

  /** @return A number format. */
  NumberFormat getNumberFormat();
}
