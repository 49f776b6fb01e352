/*
 * Formats the texts of resource bundles: the bundle of a class, in the preferred language of the
 * given localization preferences or of the current session, formatted with MessageFormat.
 */
package oracle.wcc.adf.model.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.impl.WccSessionImpl;

/**
 * Localization utilities.
 */
public final class LocalizationUtils
{
  private LocalizationUtils()
  {
  }

  /**
   * @param lp The localization preferences, or null for the current session's.
   * @param bundleName The bundle's base name.
   * @return The bundle in the preferred language.
   */
  public static ResourceBundle getResourceBundle(LocalizationPreferences lp, String bundleName)
  {
    Locale locale = (lp == null) ? WccSessionImpl.getCurrentLanguage() : lp.getPreferredLanguage();
    return ResourceBundle.getBundle(bundleName, locale);
  }

  /**
   * @param lp The localization preferences, or null for the current session's.
   * @param bundle The bundle's class.
   * @param key The key.
   * @param args The arguments of the text's {0}-style placeholders.
   * @return The formatted text.
   */
  public static String formatMessage(LocalizationPreferences lp, Class<?> bundle, String key, Object... args)
  {
    return formatMessage(lp, getResourceBundle(lp, bundle.getName()), key, args);
  }

  /**
   * @param lp The localization preferences (unused: the bundle is already localized).
   * @param bundle The bundle.
   * @param key The key.
   * @param args The arguments of the text's {0}-style placeholders.
   * @return The formatted text.
   */
  public static String formatMessage(LocalizationPreferences lp, ResourceBundle bundle, String key, Object... args)
  {
    return new MessageFormat(bundle.getString(key), bundle.getLocale()).format((args == null) ? new Object[0] : args);
  }

  /**
   * @param bundle The bundle's class.
   * @param key The key.
   * @param args The arguments of the text's {0}-style placeholders.
   * @return The text formatted in the current session's language.
   */
  public static String formatMessage(Class<?> bundle, String key, Object... args)
  {
    return formatMessage(null, bundle, key, args);
  }
}
