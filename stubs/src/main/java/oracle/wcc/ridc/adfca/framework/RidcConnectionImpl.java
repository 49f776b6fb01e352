/*
 * Stand-in for the content server client library: a connection by URL. An idc:// URL on this
 * machine (localhost or 127.0.0.1) reaches the in-process content server stand-in of that port.
 */
package oracle.wcc.ridc.adfca.framework;

import java.net.URI;

import contentserver.ContentServer;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.ServiceResponse;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataBinderImpl;
import oracle.wcc.ridc.adfca.RidcConnection;

/**
 * A connection by URL.
 */
public class RidcConnectionImpl implements RidcConnection
{
  private final String m_ConnectionUrl;
  private final String m_CredentialUsername;
  private final ContentServer m_Server;

  /**
   * @param connectionUrl The connection URL, such as idc://localhost:4444.
   * @param credentialUsername The administrator's user name.
   */
  public RidcConnectionImpl(String connectionUrl, String credentialUsername)
  {
    URI uri = URI.create(connectionUrl);
    if (!"idc".equals(uri.getScheme()) || !("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost())))
    {
      throw new IllegalArgumentException("Only idc://localhost:<port> is reachable here: " + connectionUrl);
    }
    m_ConnectionUrl = connectionUrl;
    m_CredentialUsername = credentialUsername;
    m_Server = ContentServer.forPort(uri.getPort());
  }

  /** @return The connection URL. */
  public String getPropConnectionUrl()
  {
    return m_ConnectionUrl;
  }

  /** @return The administrator's user name. */
  public String getPropCredentialUsername()
  {
    return m_CredentialUsername;
  }

  @Override
  public DataBinder createBinder()
  {
    return new DataBinderImpl();
  }

  @Override
  public ServiceResponse sendRequest(IdcContext context, DataBinder binder) throws IdcClientException
  {
    return m_Server.serve(context.getUser(), binder);
  }
}
