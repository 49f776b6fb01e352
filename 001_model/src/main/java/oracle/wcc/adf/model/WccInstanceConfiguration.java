/*
 * The settings of one content server connection.
 */
package oracle.wcc.adf.model;

/**
 * A WCC instance configuration.
 */
public interface WccInstanceConfiguration
{
  /** @return The connection's name. */
  String getName();

  /** @return Whether files are served through the application's content proxy. */
  boolean isProxiedContentEnabled();
}
