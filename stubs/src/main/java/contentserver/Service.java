/*
 * Stand-in for the content server: one named service.
 */
package contentserver;

/**
 * A service.
 */
public interface Service
{
  /**
   * Answers a call.
   * @param call The call, with its request and response.
   * @throws ServiceException If the request cannot be served.
   */
  void serve(ServiceCall call) throws ServiceException;
}
