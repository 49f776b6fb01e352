/*
 * Stand-in for the locale utility of the server's internationalization library, which no served
 * jar has.
 */
package oracle.i18n.util.locale;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocaleUtil
{
  /**
   * The locale that a string such as "en", "en-US", "en_US" or "en_US_POSIX" names: language,
   * country and variant, split by '-' or '_'.
   */
  public static Locale getLocaleFromString(String locale)
  {
    String[] parts = locale.split("[-_]", 3);
    return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
  }
}
