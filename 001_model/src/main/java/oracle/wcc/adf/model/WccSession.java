/*
 * The model's session of one signed-in user: the user's localization preferences and properties,
 * the IdcContext of each content server, and attributes kept for the session's lifetime.
 */
package oracle.wcc.adf.model;

import java.util.Set;

import oracle.stellent.ridc.IdcContext;

/**
 * A WCC session.
 */
public interface WccSession
{
  /** @return The user name that the session was authenticated as. */
  String getUsernameAsAuthenticated();

  /** @return The user's localization preferences. */
  LocalizationPreferences getLocalizationPreferences();

  /** @return The user's properties on the default content server. */
  UserProperties getUserProperties();

  /**
   * @param wccInstance A content server.
   * @return The user's context for it.
   */
  IdcContext getIdcContext(WccInstance wccInstance);

  /**
   * @param name An attribute's name.
   * @return Its value, or null.
   */
  Object getAttribute(String name);

  /**
   * @param name An attribute's name.
   * @param value Its value.
   */
  void setAttribute(String name, Object value);

  /**
   * @param name The attribute to remove.
   */
  void removeAttribute(String name);

  /** @return The attributes' names. */
  Set<String> getAttributeNames();
}
