/*
 * Stand-in for the content server: a plain in-process server that keeps its state in memory and
 * answers, by service name, the services that the model sends. One server stands behind each
 * idc://localhost:<port> URL of this JVM. Each area of services (configuration, folders,
 * documents, ...) registers its services here and keeps its own state object.
 */
package contentserver;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.ServiceResponse;
import oracle.stellent.ridc.model.DataBinder;

/**
 * The content server stand-in.
 */
public class ContentServer
{
  private static final Map<Integer, ContentServer> s_Servers = new HashMap<Integer, ContentServer>();

  private final Map<String, Service> m_Services = new HashMap<String, Service>();
  private final Map<Class<?>, Object> m_State = new HashMap<Class<?>, Object>();

  /**
   * @param port The port of its idc:// URL.
   * @return The server of that port, started on first use.
   */
  public static synchronized ContentServer forPort(int port)
  {
    ContentServer server = s_Servers.get(port);
    if (server == null)
    {
      server = new ContentServer();
      s_Servers.put(port, server);
    }
    return server;
  }

  /**
   * Starts a server with every area's services.
   */
  public ContentServer()
  {
    ConfigurationServices.register(this);
    UserServices.register(this);
    FolderServices.register(this);
    DocumentServices.register(this);
    SearchServices.register(this);
    WorkflowServices.register(this);
    FormServices.register(this);
    AssetServices.register(this);
  }

  /**
   * @return The content this server holds.
   */
  public Store store()
  {
    return state(Store.class, Store::new);
  }

  /**
   * @param name The service name.
   * @param service The service.
   */
  public void register(String name, Service service)
  {
    m_Services.put(name, service);
  }

  /**
   * @param type The state's class.
   * @param creator Creates the state on first use.
   * @return The state of an area.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> T state(Class<T> type, Supplier<T> creator)
  {
    Object state = m_State.get(type);
    if (state == null)
    {
      state = creator.get();
      m_State.put(type, state);
    }
    return (T)state;
  }

  /**
   * Runs the service that the request's IdcService names.
   * @param user The user on whose behalf the request is sent.
   * @param request The request binder.
   * @return The response.
   * @throws IdcClientException With the server's status code and message, if the service fails.
   */
  public synchronized ServiceResponse serve(String user, DataBinder request) throws IdcClientException
  {
    String name = request.getLocal("IdcService");
    Service service = m_Services.get(name);
    if (service == null)
    {
      throw new IdcClientException(-1, "The service '" + name + "' is not known to the content server.");
    }
    ServiceCall call = new ServiceCall(this, user, request);
    try
    {
      service.serve(call);
    }
    catch (ServiceException se)
    {
      throw new IdcClientException(se.getStatusCode(), se.getMessage());
    }
    call.getResponse().putLocal("StatusCode", "0");
    return new ServiceResponse(call.getResponse(), call.getFile());
  }
}
