/*
 * One content server that the application is connected to.
 */
package oracle.wcc.adf.model;

import oracle.stellent.ridc.IdcContext;

/**
 * A WCC instance.
 */
public interface WccInstance
{
  /** @return The connection's name. */
  String getName();

  /** @return The connection's settings. */
  WccInstanceConfiguration getWccInstanceConfiguration();

  /** @return A context for the administrator; log it out after use. */
  IdcContext getAdminUserIdcContext();
}
