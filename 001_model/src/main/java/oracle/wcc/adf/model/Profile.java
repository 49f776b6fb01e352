/*
 * A content profile of the content server: a named set of metadata fields for checking in or
 * searching documents, picked by a value of the profile trigger field.
 */
package oracle.wcc.adf.model;

import java.util.Map;

/**
 * A profile.
 */
public class Profile extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the profile.
   */
  Profile(String wccInstanceName, Map<String, String> values)
  {
    super(wccInstanceName, values, false);
  }

  /** @return The profile's name. */
  public String getDpName()
  {
    return getValue("dpName");
  }

  /** @return The profile's label. */
  public String getDpDisplayLabel()
  {
    String label = AbstractManager.parseRidcString(getValue("dpDisplayLabel"), String.class);
    return (label == null) ? getDpName() : label;
  }

  /** @return The profile's description. */
  public String getDpDescription()
  {
    return AbstractManager.parseRidcString(getValue("dpDescription"), String.class);
  }

  /** @return The value of the trigger field that picks the profile, or null. */
  public String getDpTriggerValue()
  {
    return AbstractManager.parseRidcString(getValue("dpTriggerValue"), String.class);
  }
}
