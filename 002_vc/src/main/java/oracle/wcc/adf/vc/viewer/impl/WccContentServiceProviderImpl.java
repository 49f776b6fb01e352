/*
 * Serves the document viewer's content requests by running content server services on a named WCC
 * instance. Both request methods look up the instance, have the shared WccServiceInvoker create a
 * request binder for the service name, and copy the String and TransferFile parameters into it.
 * They then obtain the IdcContext before invoking the service. Inside the "imaging" application's
 * bounded task flow, getIdcContext first stores the imaging document id on the instance, so that
 * value is in place before the call. A failed service call is logged at FINE and rethrown as
 * ContentException, and the http hooks pass request details to Profiler.
 */
package oracle.wcc.adf.vc.viewer.impl;

import java.util.Map;
import java.util.logging.Level;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.share.ADFContext;
import oracle.imaging.repository.api.ContentException;
import oracle.imaging.repository.api.ContentServiceProvider;
import oracle.imaging.repository.api.StreamWithHeaders;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.TransferFile;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.WccServiceInvoker;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.impl.WccInstanceImpl;
import oracle.wcc.adf.vc.TaskFlowBean;

/**
 *
 *   ContentServiceProvider backed by a WCC instance.
 *   This performs the following functions :
 *   - Determines if a WCC instance supports the basic or extended viewer
 *   - Construct a request binder for a content server service
 *   - Call the service using the WccServiceInvoker class and return
 *     the response binder or stream
 *
 */
public class WccContentServiceProviderImpl implements ContentServiceProvider
{
    /**
     * Shared logger that records service failures at FINE before they are wrapped.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();


    /**
     * 
     * Returns true if dynamic conversion is enabled and Zip Rendition
     * management is also enabled.
     * 
     * @param instanceName
     * @return whether the basic viewer is supported
     */
    public boolean isBasicViewerSupportAvailable(String instanceName)
    {
        WccInstance wccInstance = WccContext.getWccInstance(instanceName);
        ConfigurationManager cm = ConfigurationManager.getInstance();
        // The && short-circuits, so zip rendition management is not checked when dynamic
        // conversion is off.
        return (cm.isDynamicConversionEnabled(wccInstance) && cm.isZipRenditionManagementEnabled(wccInstance));
    }


    /**
     * The extended viewer is not supported; always returns false.
     * 
     * @param instanceName
     * @return false
     */
    public boolean isExtendedViewerSupportAvailable(String instanceName)
    {
        return false;
    }

    /**
     * Invokes the given service on the WCC instance, passing the
     * params as request values, and returns the response binder.
     * 
     * @param wccInstanceName
     * @param serviceName
     * @param params
     * @return the response binder
     * @throws ContentException
     */
    public DataBinder getResponseBinder(String wccInstanceName, ServiceName serviceName, Map<String, Object> params) throws ContentException
    {
        DataBinder retBinder = null;

        WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);

        // Creating and populating the binder happen outside the try below, so errors there
        // propagate as they are rather than as ContentException.
        WccServiceInvoker serviceInvoker = WccServiceInvoker.getGlobalInstance();

        // create the request binder
        DataBinder requestBinder = serviceInvoker.createRequestBinder(wccInstance, serviceName.toString());

        // populate binder from the context.
        populateRequestBinder(requestBinder, params);

        IdcContext idcContext = getIdcContext(wccInstance);
        try
        {
            // Any exception from the call, checked or not, is caught below and wrapped with the
            // original as its cause.
            retBinder = serviceInvoker.getResponseBinder(requestBinder, idcContext);
        }
        catch (Exception ex)
        {
            s_Logger.log(Level.FINE, "Exception getting response binder :" + ex.getLocalizedMessage());
            throw new ContentException("getResponseBinder() from ContentServiceProvider failed.", ex);
        }

        return retBinder;
    }


    /**
     * Follows the same request steps as getResponseBinder but returns the response body as a
     * stream together with its headers. On failure it throws instead of returning, so the initial
     * null is never returned.
     */
    public StreamWithHeaders getResponseStream(String instanceName, ServiceName serviceName, Map<String, Object> params) throws ContentException
    {
        StreamWithHeaders returnStream = null;

        WccInstance wccInstance = WccContext.getWccInstance(instanceName);

        WccServiceInvoker serviceInvoker = WccServiceInvoker.getGlobalInstance();

        // create the request binder
        DataBinder requestBinder = serviceInvoker.createRequestBinder(wccInstance, serviceName.toString());

        // populate binder from the context.
        populateRequestBinder(requestBinder, params);

        IdcContext idcContext = getIdcContext(wccInstance);
        try
        {
            WccServiceInvoker.ResponseStream responseStream = serviceInvoker.getResponseStream(requestBinder, idcContext);
            // The input stream is handed to StreamWithHeaders without being read here.
            returnStream = new StreamWithHeaders(responseStream.getInputStream());
            // populate the headers..
            Map<String, String> headers = returnStream.getHeaders();
            // Copies each response header name and value into the map exposed by the returned
            // object.
            for (String name : responseStream.getHeaderNames()) 
            {
                headers.put(name, responseStream.getHeader(name));
            }
            
        }
        catch (Exception ex)
        {
            s_Logger.log(Level.FINE, "Exception getting response binder :" + ex.getLocalizedMessage());
            throw new ContentException("getResponseStream() from ContentServiceProvider failed.", ex);
        }

        return returnStream;
    }

    /**
     * 
     * Copies the String and TransferFile values of params into the
     * requestBinder; null values and other types are ignored.
     * 
     * @param requestBinder
     * @param params
     */
    private void populateRequestBinder(DataBinder requestBinder, Map<String, Object> params) throws ContentException
    {
        // A null params map leaves the binder with only what createRequestBinder put in it.
        if (params != null)
        {
            for (String key : params.keySet())
            {
                Object value = params.get(key);
                // Null values are skipped, so they neither add nor clear a binder entry.
                if (value != null)
                {
                    // binder parameter has to be a String only 
                    if (String.class.isAssignableFrom(value.getClass()))
                    {
                        // String is final, so this test matches only String values; numbers,
                        // booleans and other types fail both tests and are dropped without notice.
                        requestBinder.putLocal(key, (String)value);
                    }
                    // TransferFile is allowed as well!
                    else if (TransferFile.class.isAssignableFrom(value.getClass()))
                    {
                        // Adds the value as a file under the same key instead of as a local value.
                        requestBinder.addFile(key, (TransferFile)value);
                    }
                }
            }
        }
    }

    /**
     * Returns the IdcContext object from wccInstance, or null if there is
     * no wccInstance. In the imaging application with a bounded task flow,
     * the imaging document id is set on the wccInstance first.
     * @param wccInstance
     * @return the IdcContext, or null
     */
    private IdcContext getIdcContext(WccInstance wccInstance)
    {
        // The imaging step runs only inside a JSF request, because otherwise FacesContext has no
        // current instance.
        if (FacesContext.getCurrentInstance() != null)
        {
            ADFContext ctx = ADFContext.getCurrent();
            String appName = ctx.getApplicationName();
            // Only the application named "imaging" takes this step; others go straight to reading
            // the context.
            if("imaging".equals(appName))
            {
                if (wccInstance != null && TaskFlowBean.isBoundedTaskFlow())
                {
                    // set the imaging document id..
                    String imagingDocId = TaskFlowBean.getImagingDocumentId();
                    ((WccInstanceImpl)wccInstance).setImagingDocumentId(imagingDocId);
                }
            }
        }
        IdcContext idcContext;
        if (wccInstance != null)
        {
            // The cast throws ClassCastException for any WccInstance implementation other than
            // WccInstanceImpl.
            idcContext = ((WccInstanceImpl)wccInstance).getIdcContext();
        }
        else
        {
            idcContext = null;
        }
        return idcContext;
    }
    

    /**
     * Reports to Profiler only when it is connected: the existing session, the request path info,
     * and the request type as the event handler. getSession(false) never creates a session, so a
     * request without one passes null.
     */
    public void httpRequestEntry(HttpServletRequest request, String requestType)
    {
        if (Profiler.isConnected())
        {
            Profiler.wccEntry();
            // Capture session
            Profiler.captureSession(request.getSession(false));

            // Capture pathInfo
            Profiler.capturePathInfo(request.getPathInfo());

            // Capture eventHandler
            Profiler.captureEventHandler(requestType);
        }
    }

    public void httpRequestExit()
    {
        // Unlike httpRequestEntry, this calls wccExit without first checking Profiler.isConnected.
        Profiler.wccExit();
    }

    public void captureEventHandler()
    {
        // Calls the no-argument Profiler.captureEventHandler, not the request-type form used in
        // httpRequestEntry.
        Profiler.captureEventHandler();
    }

}
