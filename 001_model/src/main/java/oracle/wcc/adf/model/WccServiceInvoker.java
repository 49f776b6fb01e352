/*
 * Sends request binders to a content server: creates a binder for a service name on an
 * instance's connection, and returns the response as a binder or as a stream with headers. A
 * failed request becomes a WccException naming the service and the server's message: numbered
 * 12400 plus the absolute value of the server's status code where the catalogue has that
 * number, else 10001.
 */
package oracle.wcc.adf.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.ServiceResponse;
import oracle.stellent.ridc.model.DataBinder;
import oracle.wcc.adf.model.impl.WccInstanceImpl;
import oracle.wcc.adf.model.resource.impl.MessagesImpl;

/**
 * The WCC service invoker.
 */
public final class WccServiceInvoker
{
  private static final WccLogger s_Logger = WccLogger.getLogger();

  private static final WccServiceInvoker s_Instance = new WccServiceInvoker();

  /**
   * The instance that each request binder was created for.
   */
  private final Map<DataBinder, WccInstanceImpl> m_Instances = Collections.synchronizedMap(new WeakHashMap<DataBinder, WccInstanceImpl>());

  /**
   * A response read as a stream.
   */
  public static final class ResponseStream
  {
    private final ServiceResponse m_Response;
    private final InputStream m_InputStream;

    private ResponseStream(ServiceResponse response) throws IOException
    {
      m_Response = response;
      try
      {
        m_InputStream = response.getResponseStream();
      }
      catch (IOException ioe)
      {
        response.close();
        throw ioe;
      }
    }

    /** @return The content. */
    public InputStream getInputStream()
    {
      return m_InputStream;
    }

    /**
     * @param name A header's name.
     * @return Its value, or null.
     */
    public String getHeader(String name)
    {
      return m_Response.getHeader(name);
    }

    /** @return The header names. */
    public Set<String> getHeaderNames()
    {
      return m_Response.getHeaderNames();
    }

    /** Releases the stream. */
    public void close()
    {
      m_Response.close();
    }
  }

  private WccServiceInvoker()
  {
  }

  /**
   * @return The shared invoker.
   */
  public static WccServiceInvoker getGlobalInstance()
  {
    return s_Instance;
  }

  /**
   * @param wccInstance The content server.
   * @param serviceName The service's name.
   * @return A new request binder for the service.
   */
  public DataBinder createRequestBinder(WccInstance wccInstance, String serviceName)
  {
    WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
    DataBinder binder = impl.getRidcConnection().createBinder();
    binder.putLocal("IdcService", serviceName);
    m_Instances.put(binder, impl);
    return binder;
  }

  private ServiceResponse send(DataBinder requestBinder, IdcContext idcContext)
  {
    WccInstanceImpl impl = m_Instances.get(requestBinder);
    String serviceName = requestBinder.getLocal("IdcService");
    s_Logger.log(Level.FINE, "Calling ", serviceName, " as ", idcContext.getUser());
    try
    {
      return impl.getRidcConnection().sendRequest(idcContext, requestBinder);
    }
    catch (IdcClientException ice)
    {
      // A status code the catalogue knows as 12400 + |code| (such as -16, item not found) keeps
      // its own number; any other failure is reported as a failed service.
      String number = String.valueOf(12400 - ice.getStatusCode());
      if (!MessagesImpl.getInstance().contains(number))
      {
        number = "10001";
      }
      throw WccException.getException(number, serviceName, ice.getMessage(), ice);
    }
  }

  /**
   * @param requestBinder A binder made by createRequestBinder.
   * @param idcContext The user context.
   * @return The response binder.
   */
  public DataBinder getResponseBinder(DataBinder requestBinder, IdcContext idcContext)
  {
    return send(requestBinder, idcContext).getResponseAsBinder();
  }

  /**
   * @param requestBinder A binder made by createRequestBinder.
   * @param idcContext The user context.
   * @return The response as a stream.
   */
  public ResponseStream getResponseStream(DataBinder requestBinder, IdcContext idcContext)
  {
    try
    {
      return new ResponseStream(send(requestBinder, idcContext));
    }
    catch (IOException ioe)
    {
      throw WccException.getException("10000", ioe);
    }
  }
}
