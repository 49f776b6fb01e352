/*
 * Stand-in for the imaging viewer's interface to a content repository: the viewer asks it for the
 * responses of repository services, and reports its own HTTP requests to it.
 */
package oracle.imaging.repository.api;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.stellent.ridc.model.DataBinder;

/**
 * A content repository for the imaging viewer.
 */
public interface ContentServiceProvider
{
  /**
   * The repository services the viewer calls, by their service names.
   */
  enum ServiceName
  {
    DOC_INFO, GET_FILE
  }

  /**
   * Whether the instance supports the basic viewer.
   */
  boolean isBasicViewerSupportAvailable(String instanceName);

  /**
   * Whether the instance supports the extended viewer.
   */
  boolean isExtendedViewerSupportAvailable(String instanceName);

  /**
   * Calls the service on the instance with the parameters and returns its response binder.
   */
  DataBinder getResponseBinder(String instanceName, ServiceName serviceName,
                               Map<String, Object> params) throws ContentException;

  /**
   * Calls the service on the instance with the parameters and returns its response stream.
   */
  StreamWithHeaders getResponseStream(String instanceName, ServiceName serviceName,
                                      Map<String, Object> params) throws ContentException;

  /**
   * Called when the viewer starts serving an HTTP request of the given type.
   */
  void httpRequestEntry(HttpServletRequest request, String requestType);

  /**
   * Called when the viewer has served the HTTP request.
   */
  void httpRequestExit();

  /**
   * Called when the viewer handles an event.
   */
  void captureEventHandler();
}
