/*
 * The settings of one content server connection, read from the settings file's properties
 * connection.NAME.*: url, adminUser, documentPreviewMode and proxiedContentEnabled.
 */
package oracle.wcc.adf.model.impl;

import oracle.wcc.adf.model.ConfigurationManager.DocumentPreviewMode;
import oracle.wcc.adf.model.WccInstanceConfiguration;

/**
 * A WCC instance configuration.
 */
public class WccInstanceConfigurationImpl implements WccInstanceConfiguration
{
  private final String m_Name;
  private final String m_Url;
  private final String m_AdminUser;
  private final DocumentPreviewMode m_DocumentPreviewMode;
  private final boolean m_ProxiedContentEnabled;

  /**
   * @param name The connection's name.
   * @param url The connection URL.
   * @param adminUser The administrator's user name.
   * @param documentPreviewMode The preview mode, or null for WEB_VIEWABLE.
   * @param proxiedContentEnabled Whether files are served through the content proxy.
   */
  public WccInstanceConfigurationImpl(String name, String url, String adminUser, String documentPreviewMode, boolean proxiedContentEnabled)
  {
    m_Name = name;
    m_Url = url;
    m_AdminUser = adminUser;
    m_DocumentPreviewMode = (documentPreviewMode == null) ? DocumentPreviewMode.WEB_VIEWABLE : DocumentPreviewMode.valueOf(documentPreviewMode);
    m_ProxiedContentEnabled = proxiedContentEnabled;
  }

  @Override
  public String getName()
  {
    return m_Name;
  }

  /** @return The connection URL. */
  public String getUrl()
  {
    return m_Url;
  }

  /** @return The administrator's user name. */
  public String getAdminUser()
  {
    return m_AdminUser;
  }

  /** @return The configured document preview mode. */
  public DocumentPreviewMode getDocumentPreviewMode()
  {
    return m_DocumentPreviewMode;
  }

  @Override
  public boolean isProxiedContentEnabled()
  {
    return m_ProxiedContentEnabled;
  }
}
