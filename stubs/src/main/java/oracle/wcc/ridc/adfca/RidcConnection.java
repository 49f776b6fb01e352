/*
 * Stand-in for the content server client library: a connection that sends request binders to a
 * content server.
 */
package oracle.wcc.ridc.adfca;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.ServiceResponse;
import oracle.stellent.ridc.model.DataBinder;

/**
 * A connection to a content server.
 */
public interface RidcConnection
{
  /**
   * @return A new empty request binder.
   */
  DataBinder createBinder();

  /**
   * Sends a request; its IdcService local value names the service.
   * @param context The user context.
   * @param binder The request binder.
   * @return The response.
   * @throws IdcClientException If the server answers with an error status.
   */
  ServiceResponse sendRequest(IdcContext context, DataBinder binder) throws IdcClientException;
}
