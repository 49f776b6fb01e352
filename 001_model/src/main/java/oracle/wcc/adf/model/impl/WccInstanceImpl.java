/*
 * A content server connection: the connection by URL, with the administrator's and the current
 * user's contexts.
 */
package oracle.wcc.adf.model.impl;

import java.net.URI;

import oracle.stellent.ridc.IdcContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccInstanceConfiguration;
import oracle.wcc.ridc.adfca.RidcConnection;
import oracle.wcc.ridc.adfca.framework.RidcConnectionImpl;

/**
 * The WCC instance implementation.
 */
public class WccInstanceImpl implements WccInstance
{
  private final WccInstanceConfigurationImpl m_Configuration;
  private final RidcConnection m_RidcConnection;
  private String m_ImagingDocumentId;

  /**
   * @param configuration The connection's settings.
   */
  public WccInstanceImpl(WccInstanceConfigurationImpl configuration)
  {
    m_Configuration = configuration;
    m_RidcConnection = new RidcConnectionImpl(configuration.getUrl(), configuration.getAdminUser());
  }

  @Override
  public String getName()
  {
    return m_Configuration.getName();
  }

  @Override
  public WccInstanceConfiguration getWccInstanceConfiguration()
  {
    return m_Configuration;
  }

  /**
   * @return The connection.
   */
  public RidcConnection getRidcConnection()
  {
    return m_RidcConnection;
  }

  @Override
  public IdcContext getAdminUserIdcContext()
  {
    return new IdcContext(m_Configuration.getAdminUser());
  }

  /**
   * @return The current user's context.
   */
  public IdcContext getIdcContext()
  {
    return WccSessionImpl.getWccSession().getIdcContext(this);
  }

  /**
   * Ends the use of a context; the in-process connection keeps nothing for it.
   * @param idcContext The context.
   */
  public void logout(IdcContext idcContext)
  {
    // A context holds no server session over this connection, so there is nothing to release.
  }

  /**
   * @param imagingDocumentId The imaging document that the next requests are about.
   */
  public void setImagingDocumentId(String imagingDocumentId)
  {
    m_ImagingDocumentId = imagingDocumentId;
  }

  /**
   * @return Whether the connection runs over HTTP(S) rather than the server's own protocol.
   */
  public boolean isConnectionOverHttp()
  {
    String scheme = URI.create(m_Configuration.getUrl()).getScheme();
    return "http".equals(scheme) || "https".equals(scheme);
  }

  /**
   * @return Whether the connection is encrypted.
   */
  public boolean isConnectionSecure()
  {
    return "https".equals(URI.create(m_Configuration.getUrl()).getScheme());
  }
}
