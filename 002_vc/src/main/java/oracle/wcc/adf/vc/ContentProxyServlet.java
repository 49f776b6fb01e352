/*
 * Proxies document content and selected content-server services to browser clients, and accepts
 * file uploads into server-side temporary storage. GET and HEAD requests are routed by the first
 * path segment. Commands starting with "ps" go to doGetOrHeadForPS; the others build a request
 * binder for one named service and stream the returned body and sanitized headers back. POST
 * requests run chunked or single-request uploads and deletions through the UploadHelper singleton,
 * which hands out tokens. Every request passes through service, which sets security headers before
 * any output stream is obtained and, in its finally block, releases the per-thread sessions that
 * both GET paths borrow through ThreadWccSessionManager.
 */
package oracle.wcc.adf.vc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.share.ADFContext;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.WccServiceInvoker;
import oracle.wcc.adf.model.WccSession;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.model.impl.WccInstanceImpl;
import oracle.wcc.adf.model.resource.MessageResourceBundle;
import oracle.wcc.adf.model.session.WccSessionPool;
import oracle.wcc.adf.model.session.WccSessionPoolManager;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.resource.DocInfoBundle;
import oracle.wcc.adf.vc.upload.UploadHelper;
import oracle.wcc.adf.vc.util.UrlUtils;

/**
 * Servlet to retrieve document content from a WebCenter Content server.
 *
 * <p>The Content proxy servlet retrieves files from WCC server. It can be
 * accessed using the following URLs:</p>
 *
 * <p><ol><li><code>&lt;context&gt;/wccproxy/d</code></li>
 * <li><code>&lt;context&gt;/wccproxy/t</code> (Thumbnail)</li>
 * <li><code>&lt;context&gt;/wccproxy/zip</code> (Zip)</li>
 * <li><code>&lt;context&gt;/wccproxy/pdfa</code> (Annotated PDF)</li>
 * <li><code>&lt;context&gt;/wccproxy/tifa</code> (Annotated TIFF)</li>
 * <li><code>&lt;context&gt;/wccproxy/coao</code></li>
 * </ol></p>
 *
 * where <code>&lt;context&gt;</code> depends on the deployment
 * context for this application.</p>
 */
public class ContentProxyServlet extends HttpServlet
{
  /**
   * Joined with the context path and "/ps" in doGetOrHeadForPS to build the hostAppServiceRoot
   * value sent to the packaged-search service.
   */
  public final static String SERVLET_PATH = "/wccproxy";

  /**
   * isValidPostRequest requires this header name with exactly this value, compared
   * case-sensitively, on every POST except /u/<token>.
   */
  private final static String POST_REQUEST_HEADER = "X-WCC-Requested-With";
  private final static String POST_REQUEST_HEADER_VALUE = "XMLHttpRequest";

  /**
   * Matches one or more slashes, so repeated slashes collapse into one separator: "/d//inst"
   * splits the same way as "/d/inst".
   */
  private final static Pattern PATH_SPLITTER = Pattern.compile("/+");
  
  /**
   * Size in bytes (8192) of the copy buffer used each time a response body is streamed to the
   * client.
   */
  private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

  /**
   * HttpServletResponse has no constant for this status. doPost sends it when UploadHelper refuses
   * to create another temporary file.
   */
  private static final int SC_TOO_MANY_REQUESTS = 429;
  
  /**
   * sanitizeUserAgent truncates the client's User-Agent to this many characters before it is
   * forwarded in a request binder.
   */
  private static final int MAX_USER_AGENT_LENGTH = 512;

  /**
   * sanitizeHeaderValue truncates every value to this many characters after removing CR and LF.
   */
  private static final int MAX_HEADER_VALUE_LENGTH = 4096;

  /**
   * Used with String.matches, so the whole parameter name must match. "pkg:dDocName12" is copied
   * into a zip request binder, while "pkg:dID" (no digits) and "dID3" (no prefix) are dropped.
   */
  private static final String GET_BUNDLE_PARAM_FORMAT = "pkg:(dID|dDocName|Rendition|RevisionSelectionMethod|AuxRenditionType)[0-9]+";

  
  /**
   * Allow list for the IdcService parameter of /ps requests. A name outside this list leaves the
   * request invalid and yields 400.
   */
  static final private List<String> PS_SERVICE_NAMES = Arrays.asList("GET_CLIENT_CONFIGURATION",
                                                                     "GET_PACKAGED_SEARCH_LIST",          
                                                                     "GET_PS_DATA",
                                                                     "GET_DISPLAY_FIELDS",
                                                                     "GET_SEARCH_RESULTS",
                                                                     "FLD_TEST_USER_CAPABILITIES",
                                                                     "GET_PACKAGED_SEARCH_RESULTS",
                                                                     "GET_PS_DOC_ACTIONS",
                                                                     "FLD_ADD_FAVORITES",
                                                                     "FLD_DELETE_FAVORITES");
  
  /**
   * Services from the allow list that are also checked with isSameOriginRequest; they are refused
   * with 403 unless the request is same-origin.
   */
  static final private List<String> PS_STATE_CHANGING_SERVICE_NAMES = Arrays.asList("FLD_ADD_FAVORITES",
                                                                                    "FLD_DELETE_FAVORITES");
  /**
   * Set only on web-viewable renditions whose media type isActiveWebContentType accepts. A bare
   * "sandbox" directive applies every sandbox restriction, the 'none' sources block scripts,
   * plugins, base and form targets, and frame-ancestors 'self' permits framing only from the same
   * origin.
   */
  static final private String PROXY_ACTIVE_CONTENT_CSP = 
      "sandbox; " + 
       "default-src 'none'; " +
       "script-src 'none'; " +
       "object-src 'none'; " + 
       "base-uri 'none'; " +       
       "form-action 'none'; " +
       "frame-ancestors 'self'"; 
  
  private static final WccLogger s_Logger = WccLogger.getLogger();


  /**
   * Computed once in init and passed to updateSecurityHeaders on every request; destroy resets it
   * to null.
   */
  private transient String m_frameAncestorsValue = null;
  
  /**
   * Each request thread lazily gets its own manager through initialValue. service removes the
   * entry in its finally block, so a pooled thread starts its next request with empty session
   * maps.
   */
  private final ThreadLocal<ThreadWccSessionManager> m_ThreadSessionManager = new ThreadLocal<ThreadWccSessionManager>()
      {
        @Override
        protected ThreadWccSessionManager initialValue()
        {
            return new ThreadWccSessionManager();
        }
     };
  
  /**
   * Reads the frame-ancestors configuration once from the servlet context so that requests do not
   * recompute it.
   */
  public void init() throws ServletException
  {
    m_frameAncestorsValue = WccWebSecurityHelper.computeCspFrameAncestorsValue(getServletContext());
    s_Logger.log(Level.FINE, 
                 this.getClass().getName(), 
                 new Object[] { "CSP frameAncestors final value is: ",m_frameAncestorsValue });

    s_Logger.log(Level.FINE, this.getClass().getName(), new Object[] { " initialized" });
  }

  /**
   * Deletes every temporary upload file, so any token still held by a client stops resolving after
   * shutdown.
   */
  @Override
  public void destroy()
  {
    s_Logger.log(Level.FINE, 
                 "Cleaning up all uploaded files");
    UploadHelper.getInstance().deleteAllFiles();
    
    m_frameAncestorsValue = null;
    
    s_Logger.log(Level.FINE, this.getClass().getName(), new Object[] { " destroyed" });
    super.destroy();
  }

  /**
   * Wraps every HTTP method: it sets the request encoding, adds security headers, dispatches, and
   * always releases borrowed sessions. Timing and URL capture run only when FINE logging is on or
   * the profiler is connected, and the end-of-request log line is written only when FINE logging
   * is on.
   */
  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    // Must run before any parameter is read, because the container decodes parameters with
    // whatever encoding is set when they are first parsed.
    req.setCharacterEncoding("UTF-8");
    
    boolean doLogging = s_Logger.isLoggable(Level.FINE);
    String url = null;
    long time = 0;
    
    if (doLogging || Profiler.isConnected() )
    {
      String pathInfo  = req.getPathInfo();
      String queryParams = req.getQueryString();
      url = pathInfo;
      if (queryParams != null)
        url = url + '?' + queryParams;
        
      s_Logger.log(Level.FINE, "Start ", req.getMethod(), " ", url);
      time = System.currentTimeMillis();
      Profiler.wccEntry();
      // getSession(false) hands the profiler an existing session, or null, without creating a new
      // one.
      Profiler.captureSession(req.getSession(false));
      
      Profiler.capturePathInfo(pathInfo);
    }
    
    try
    {
        // Updating security headers for raw HTTP client requests 
        // going through servlet's servlets, filters and the like. 
        // Must be done first before any invocation of getWriter()/getOutputStream() is made.
        if( WccWebSecurityHelper.updateSecurityHeaders(
            m_frameAncestorsValue, req, resp) )
        {
              s_Logger.log(Level.FINE,
                           this.getClass().getName(),
                            new Object[] { "HTTP Response Headers have been altered" });          
        }
        else
        {
              s_Logger.log(Level.FINE,
                           this.getClass().getName(),
                            new Object[] { "HTTP Response Headers are unchanged" });          
        }      
        
        // HttpServlet.service dispatches to doGet, doHead or doPost according to the request
        // method.
        super.service(req, resp);
    }
    finally
    {
      // The order matters. Calling cleanup first returns every borrowed session to its pool.
      // Calling remove first would make getThreadSessionManager create a fresh, empty manager, and
      // the sessions held by the old one would never be released.
      getThreadSessionManager().cleanup();
      m_ThreadSessionManager.remove();
      
      Profiler.wccExit();
      
      if (doLogging )
      {
        time = System.currentTimeMillis() - time;
        s_Logger.log(Level.FINE, "End ", req.getMethod(), " ", url, " ", time, " msecs");
      }
    }
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    doGetOrHead(req, resp, false);
  }
  
  @Override
  protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {
    doGetOrHead(req, resp, true);
  }
  
  /**
   * Accepts only authenticated callers (401 otherwise) and paths of one or two segments: "/u"
   * gives ["u"], "/u/tok" gives ["u","tok"], and "/u/a/b" or an empty path gives 400. Each branch
   * that sends its own error leaves validRequest true, so the final 400 is not sent a second time.
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
  {

      if (!ADFContext.getCurrent().getSecurityContext().isAuthenticated())
      {
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        return;
      }
    
      // in order to greatly reduce the possibility of a cross-site form POST request 
      // that has access to cookies or other ambient authentication mechanism a special 
      // header is required for /u requests, it is NOT checked for /u/ requests
      // NOTE: the only requests that need the header are the 1st requests to upload 
      //       a file, subsequent requests send a token obtained as a response
      //       of the first request
      String pathInfo = req.getPathInfo();
      String[] pathElems = splitPath(pathInfo);
      
      // A null result from splitPath means no usable path segments. It fails this test without
      // indexing the array.
      boolean validRequest = pathElems != null && pathElems.length < 3;
      // The header check runs only on correctly shaped requests, so a wrong-shaped POST gets 400
      // rather than 403.
      if (validRequest && !isValidPostRequest(req, pathElems))
      {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }
      
      if (validRequest)
      {
        // Chunked upload. "/u" creates a new temporary file and returns its token in JSON.
        // "/u/<token>" appends the request body to an existing file. Any chunk with complete=true
        // (parsed case-insensitively by Boolean.parseBoolean) finalizes the file.
        if ("u".equals(pathElems[0]))
        {
          Profiler.captureEventHandler("uploadChunk");
          UploadHelper uploadHelper = UploadHelper.getInstance();
          boolean isNew = pathElems.length == 1;
          String token;
          if (isNew)
          {
            try
            {
              token = uploadHelper.createNewFile();
            }
            catch(UploadHelper.TemporaryUploadFileLimitExceededException e)
            {
              // too many server-managed temporary files
              resp.sendError(SC_TOO_MANY_REQUESTS, e.getMessage());
              return;
            }
          }
          else
          {
            // TODO: validate token
            token = pathElems[1];
          }
          
          ServletInputStream is = req.getInputStream();
          // The return value is read as follows: zero or more is the byte count appended, -2 means
          // the size limit was exceeded, and any other negative value is treated as an unknown
          // token.
          long bytes = uploadHelper.append(token, is);
          s_Logger.log(Level.FINER, "Appended bytes: ", bytes);
          boolean ok = bytes >= 0;
          if (ok)
          {
            boolean complete = Boolean.parseBoolean(req.getParameter("complete"));
            if (complete)
            {
              // A false result here also leads to the 404 below, because bytes is non-negative and
              // so the -2 test cannot match.
              ok = uploadHelper.completeUpload(token);              
            }
          }
          
          if (!ok)
          {
            if (bytes == -2)
            {
              // above total size limit for server-managed temporary files
              
              String maxSizeKB = ElFunctions.getFileSizeInKB( uploadHelper.getMaximumAllowedFileSize() );
              // The limit is formatted in kilobytes and inserted into the localized message
              // template sent with the 413 status.
              String msg = LocalizationUtils.formatMessage(MessageResourceBundle.class,
                                                           "11804",
                                                           new Object[] { maxSizeKB }
                                                          ); 
              resp.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, msg);
            }
            else
            {
              // token was invalid
              resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
          }
          else
          {
            // Only the request that created the file returns the token; later chunks get an empty
            // 200 because the client already holds the token.
            if (isNew)
            {
              resp.setContentType("application/json; charset=UTF-8");
              resp.setStatus(HttpServletResponse.SC_OK);
              PrintWriter out = resp.getWriter();
              out.println("{ \"ContentItem\": { \"Token\" : \"" + token + "\" } }" );
            }
            else
            {
              resp.setStatus(HttpServletResponse.SC_OK);              
            }
          }
        }
        else if ("du".equals(pathElems[0]))
        {
          // Deleting needs exactly "/du/<token>"; "/du" alone is a bad request. On success no
          // status is set explicitly, so the container's default 200 is sent with an empty body.
          if (pathElems.length == 2)
          {
            String token = pathElems[1];
            UploadHelper uploadHelper = UploadHelper.getInstance();
            uploadHelper.delete(token);
          }
          else
            validRequest = false;
        }
        else if ("a".equals(pathElems[0]) || "r".equals(pathElems[0]))
        {
          // /a and /r upload the whole file in one request
          Profiler.captureEventHandler("uploadChunk");
          // Unlike /u, these commands always create a new file and complete it in the same
          // request. A second path segment, if present, is ignored.
          UploadHelper uploadHelper = UploadHelper.getInstance();
          String token;
          try
          {
            token = uploadHelper.createNewFile();
          }
          catch(UploadHelper.TemporaryUploadFileLimitExceededException e)
          {
            // too many server-managed temporary files
            resp.sendError(SC_TOO_MANY_REQUESTS, e.getMessage());
            return;
          }
          
          ServletInputStream is = req.getInputStream();
          // Same return-value convention as the chunked branch: -2 leads to 413, and any other
          // failure, including a false completeUpload, leads to 404.
          long bytes = uploadHelper.append(token, is);
          s_Logger.log(Level.FINER, "Appended bytes: ", bytes);
          boolean ok = bytes >= 0;
          if (ok)
          {
            ok = uploadHelper.completeUpload(token);              
          }
          
          if (!ok)
          {
            if (bytes == -2)
            {
              // above total size limit for server-managed temporary files
              
              String maxSizeKB = ElFunctions.getFileSizeInKB( uploadHelper.getMaximumAllowedFileSize() );
              String msg = LocalizationUtils.formatMessage(MessageResourceBundle.class,
                                                           "11804",
                                                           new Object[] { maxSizeKB }
                                                          ); 
              resp.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, msg);
            }
            else
            {
              // token was invalid
              resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
          }
          else
          {
            // The JSON token lets the client refer to the completed upload later, for example in a
            // /da or /dr delete.
            resp.setContentType("application/json; charset=UTF-8");
            resp.setStatus(HttpServletResponse.SC_OK);
            PrintWriter out = resp.getWriter();
            out.println("{ \"ContentItem\": { \"Token\" : \"" + token + "\" } }" );
          }          
        }
        else if ("da".equals(pathElems[0]) || "dr".equals(pathElems[0]))
        {
          // /da and /dr delete an uploaded file
          if (pathElems.length == 2)
          {
            String token = pathElems[1];
            UploadHelper uploadHelper = UploadHelper.getInstance();
            uploadHelper.delete(token);
          }
          else
            validRequest = false;          
        }
        
        else
          validRequest = false;
      }
      
      // Reached for unknown commands and for malformed delete paths, whose branches cleared
      // validRequest.
      if (!validRequest)
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
  }
  
  /**
   * Returns true when the custom header is present with its exact value. The only exception is
   * "/u/<token>", so "/u", "/a", "/r", "/du", "/da" and "/dr" all need the header.
   */
  private boolean isValidPostRequest(HttpServletRequest req, String[] pathElems)
  {
    if (POST_REQUEST_HEADER_VALUE.equals(req.getHeader(POST_REQUEST_HEADER)))
      return true;
    
    // allow a POST request to /u/<token> without the special header
    return pathElems.length == 2 && "u".equals(pathElems[0]);
  }
  
  /**
   * Shared by doGet and doHead. When headersOnly is true, every header, including the upstream
   * Content-Length, is set but no body bytes are copied. The first path segment selects the
   * service, and each command accepts only a fixed number of segments.
   */
  private void doGetOrHead(HttpServletRequest httpRequest, 
                              HttpServletResponse httpResponse, 
                              boolean headersOnly) 
      throws ServletException, IOException
  {
    String pathInfo = httpRequest.getPathInfo();
    String[] pathElems = splitPath(pathInfo);
    boolean validRequest = pathElems != null && pathElems.length >= 1;
    if (validRequest)
    {
      String cmd = pathElems[0];
      
      // Any command beginning with "ps" is routed here, including names that are not "ps" or
      // "psinit". doGetOrHeadForPS answers those with 400.
      if (cmd.startsWith("ps"))
      {
        // the default WccInstance doesn't matter here because all we are
        // looking for is the WccConfiguration
        WccInstance wccInstance = WccContext.getWccInstance(null);
        
        // Packaged search can be turned off in configuration; while it is off, every "ps..."
        // command gets 400.
        boolean isPackagedSearchEnabled = ConfigurationManager.getInstance().isPackagedSearchEnabled(wccInstance);
        if (isPackagedSearchEnabled)
        {
          doGetOrHeadForPS(httpRequest, httpResponse, headersOnly, pathElems);
        }
        else 
        {
          httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
        
        return;
      }
      
      String serviceName = null;
      String instanceName = null;
      String dDocName = null;
      String dID = null; 
      String rendition = null;
      boolean isAttachment = false;
      boolean isWeb = false;
      boolean isZip = false;
      boolean isAnnotation = false;
      boolean isCoao = false;
      String bundleKeys = null;
      String[] customProperties = null;

      // A thumbnail needs exactly three segments, "/t/<instance>/<dID>", so both the instance and
      // the revision ID come from the path instead of from parameters.
      boolean isThumbnail = pathElems.length == 3 && "t".equals(cmd);
      if (isThumbnail)
      {
        Profiler.captureEventHandler("thumbnail");
        serviceName = "GET_THUMBNAIL";
        instanceName = pathElems[1];
        dID = pathElems[2];
      }
      
      else if ("d".equals(cmd) && (pathElems.length == 1 || pathElems.length == 2) )
      {
        // "/d/<instance>" selects a named instance. "/d" leaves instanceName null and is passed
        // unchanged to getWccInstance.
        if (pathElems.length == 2 && pathElems[1] != null && pathElems[1].length() > 0)
          instanceName = pathElems[1];
        
        serviceName = "GET_FILE";
        rendition = StringUtils.normalizeEmptyStringToNull(httpRequest.getParameter("Rendition"));
        // Only the exact value "1" asks for an attachment. A "web" rendition (case-insensitive)
        // marks the response as web-viewable only when it is not an attachment.
        isAttachment = "1".equals(httpRequest.getParameter("IsAttachment"));
        isWeb = !isAttachment && "web".equalsIgnoreCase(rendition);
        // An empty Rendition parameter was normalized to null above. For an attachment that makes
        // the request invalid; otherwise "primary" is used, so "/d?dID=5" requests the primary
        // file.
        if (rendition == null)
        {
          if (isAttachment)
            validRequest = false;
          else
            rendition = "primary";
        }
      }
      
      else if ("zip".equals(cmd) && pathElems.length > 0)
      {
        serviceName = "GET_ZIP_BUNDLE";
        // The zip command requires a bundleKeys parameter; without it the request gets 400.
        bundleKeys = httpRequest.getParameter("bundleKeys");
        validRequest = bundleKeys != null;
        isZip = true;        
      }
      
      else if ("pdfa".equals(cmd) && pathElems.length == 2)
      {
        // The annotated PDF and TIFF commands take the revision ID from the second path segment,
        // as in "/pdfa/123".
        serviceName = "GET_ANNOTATED_PDF";
        dID = pathElems[1];
        validRequest = dID != null;
        isAnnotation = true;
      }
      
      else if ("tifa".equals(cmd) && pathElems.length == 2)
      {
          serviceName = "GET_ANNOTATED_TIFF";
          dID = pathElems[1];
          validRequest = dID != null;
          isAnnotation = true;
      }
      
      else if ("coao".equals(cmd) && pathElems.length == 1)
      {
         // "/coao" takes no document identifier, so it is excluded from the dID/dDocName check
         // below.
         serviceName = "GET_COAO_JS";
         validRequest = true;
         isCoao = true;
      }
      
      
      // rendition is still null here for every command except d.
      Profiler.captureEventHandler(rendition);
      
      // These requests must carry exactly one of dID or dDocName. Comparing the two null tests
      // with != rejects both a request with neither and a request with both.
      if (validRequest && !isZip && !isThumbnail && !isAnnotation && !isCoao)
      {
        dID = httpRequest.getParameter("dID");
        dDocName = httpRequest.getParameter("dDocName");
        
        validRequest = (dID == null) != (dDocName == null);        
      }
        
      
      if (validRequest)
      {
        WccServiceInvoker.ResponseStream ridcStream = null;

        // The User-Agent is stripped of CR/LF and truncated to 512 characters before it is copied
        // into the binder.
        String userAgent = sanitizeUserAgent(httpRequest.getHeader("User-Agent"));
        
        try
        {
          WccInstanceImpl instance = (WccInstanceImpl)WccContext.getWccInstance(instanceName);
  
          WccServiceInvoker serviceInvoker = WccServiceInvoker.getGlobalInstance();
          DataBinder requestBinder = serviceInvoker.createRequestBinder(instance, serviceName);
          
          // Getting overriding properties from proxy servlet parameters into request binder
          // Allows tunneling/forwarding of binder parameters from client HTTP GET requests, for GET_FILE and GET_THUMBNAIL
          // Using wccConfig property customRequestBinderProperties
    
          if ((serviceName != null) && (serviceName.equals("GET_THUMBNAIL") || serviceName.equals("GET_FILE")))
          {
            // Configured parameter names whose non-empty query values are passed into the binder
            // for GET_FILE and GET_THUMBNAIL. Names that are absent, or whose value is empty, are
            // skipped.
            customProperties = WccContext.getWccConfiguration().getCustomRequestBinderProperties();
    
            for (int i = 0; i < customProperties.length; i++)
            {
                String customProperty = customProperties[i];
                String customPropertyValue = httpRequest.getParameter(customProperty);

                if ((customPropertyValue != null) && (customPropertyValue.length() > 0))
                {
                    requestBinder.putLocal(customProperty, customPropertyValue);
                }
            }
          }
          
          if (!isZip)
          {
              // Every non-zip request gets allowInterrupt and ForceCacheHeaders. After that,
              // thumbnails receive a private cache lifetime of 3600 seconds, and all other
              // requests receive noCache together with their rendition and attachment flags.
              requestBinder.putLocal("allowInterrupt", "1");
              
              requestBinder.putLocal("ForceCacheHeaders", "1");
        
              if (isThumbnail)
              {
                // cache thumbnails 1 hour on client
                requestBinder.putLocal("privateCache", "3600");
              }
              else
              {
                requestBinder.putLocal("noCache", "1");
                if (rendition != null)
                  requestBinder.putLocal("Rendition", rendition);
                if (isAttachment)
                  requestBinder.putLocal("IsAttachment", "1");
                // noSaveAs is sent only for the web-viewable case chosen by isWeb.
                if (isWeb)
                  requestBinder.putLocal("noSaveAs", "1");
              }
              
              // The document is identified in order of precedence: coao sends no identifier, a dID
              // names an exact revision, and otherwise the dDocName is resolved to its latest
              // released revision.
              if (isCoao)
              {
                requestBinder.putLocal("IsJava", "0");                
              }
              else if (dID != null)
              {
                requestBinder.putLocal("dID", dID);
              }
              else
              {
                assert dDocName != null;
                requestBinder.putLocal("dDocName", dDocName);
                requestBinder.putLocal("RevisionSelectionMethod", "LatestReleased");
              }
          }
          else
          {
              // A zip request forwards bundleKeys plus only those parameters whose names match
              // GET_BUNDLE_PARAM_FORMAT; every other query parameter is dropped.
              requestBinder.putLocal("bundleKeys", bundleKeys);
              
              Enumeration e = httpRequest.getParameterNames();
              while (e.hasMoreElements())
              {
                String paramName = (String)e.nextElement();
                if (paramName.matches(GET_BUNDLE_PARAM_FORMAT))
                  requestBinder.putLocal(paramName, httpRequest.getParameter(paramName));
              }
          }
          if (userAgent != null)
            requestBinder.putLocal("User-Agent", userAgent);
          // The session is borrowed from this thread's manager and reused for the rest of the
          // request; service returns it to its pool in its finally block.
          WccSession session = this.getThreadSessionManager().getSession(instance);
              
          IdcContext idcContext = session.getIdcContext(instance);
          // If anything in the try block throws, ridcStream stays null and the catch block below
          // chooses the error response.
          ridcStream = serviceInvoker.getResponseStream(requestBinder, idcContext);
        }  
        catch (Exception e)
        {
          // Error number 12420 triggers an authentication prompt, and 12418 writes a localized
          // HTML notice. Any other exception, WccException or not, is logged and answered with
          // 404.
          boolean genericError = true;
          if (e instanceof WccException)
          {
            WccException wcce = (WccException)e;
            // user not authenticated
            if (wcce.getErrorNumber() == 12420)
            {
              s_Logger.log(Level.FINE, "Authentication required");
              
              UrlUtils.promptForAuthentication(httpRequest, httpResponse); 
              genericError = false;
            }
            
            // user not authorized
            else if (wcce.getErrorNumber() == 12418)
            {
              s_Logger.log(Level.FINE, "Authorization failed");
              
              String errorMsg   = LocalizationUtils.formatMessage(DocInfoBundle.class, 
                                                                 "CS_CONTENT_NOT_ACCESSIBLE", new Object[0]);
              String errorCauseMsg   = LocalizationUtils.formatMessage(DocInfoBundle.class, 
                                                                 "CS_CONTENT_NOT_ACCESSIBLE_CAUSE", new Object[0]);
              // The page is assembled from two localized strings, encoded as UTF-8 and copied
              // through the same buffered loop used for content. The output is flushed, not
              // closed, and no status is set explicitly.
              String userMsg = "<div></br></br></br><center><font face=\"arial\"><h2>" + errorMsg + "</h2>" + errorCauseMsg + "</font></center></div>";              
              
              httpResponse.setContentType("text/html;charset=UTF-8");
              
              ServletOutputStream httpOutputStream = null;
              try
              {
            
                  httpOutputStream = httpResponse.getOutputStream();
      
                  InputStream contentStream = new ByteArrayInputStream(userMsg.getBytes(StandardCharsets.UTF_8));

                  int len;
                  byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                  while ((len = contentStream.read(buffer)) >= 0) 
                  {
                    httpOutputStream.write(buffer, 0, len);
                  } 
              } 
              finally
              {
                if (httpOutputStream != null )
                  httpOutputStream.flush();
              }
              
              genericError = false;
            }
          }
          
          if (genericError)
          {
            s_Logger.log(Level.FINE, "Error retrieving content from WCC server", e);

            // if there was an error getting content then the file might not
            // exist, so send a 404 error
            httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
          }
        }
        
        // Upstream headers are passed through sanitizeHeaderValue before being set on the client
        // response, so a CR or LF in them cannot start an extra header line. The assertions record
        // expected upstream headers and are checked only when assertions are enabled.
        if (ridcStream != null)
        {
          ServletOutputStream httpOutputStream = null;
          try
          {
            InputStream contentStream = ridcStream.getInputStream();
            assert contentStream != null;
            
            String contentType = sanitizeHeaderValue(ridcStream.getHeader("Content-Type"));
            assert contentType != null;
            
            String contentLength = sanitizeHeaderValue(ridcStream.getHeader("Content-Length"));
            assert contentLength != null;
            
            String cacheControl = sanitizeHeaderValue(ridcStream.getHeader("Cache-Control"));
            assert  cacheControl != null || isZip || 
                    (userAgent != null && (userAgent.contains("MSIE") || userAgent.contains("Trident")));   
            
            String contentDisposition = sanitizeHeaderValue(ridcStream.getHeader("Content-Disposition"));
            assert (isThumbnail == (contentDisposition == null));
            
            // implement CSP for WebCenter Content Web Viewable rendition 
            boolean activeWebContent = isWeb && isActiveWebContentType(contentType);
            if (activeWebContent) 
            {
                // no CSP override is ever allowed for Content Web Viewable rendition
                httpResponse.setHeader("Content-Security-Policy", PROXY_ACTIVE_CONTENT_CSP);
                httpResponse.setHeader("X-Content-Security-Policy", "sandbox");
            }
            
            // set X-Content-Type-Options: nosniff
            if (!httpResponse.containsHeader("X-Content-Type-Options"))
            {
              httpResponse.setHeader("X-Content-Type-Options", "nosniff");
            }
            
            httpResponse.setContentType(contentType);
            // The upstream length is forwarded for HEAD requests as well, so a HEAD response
            // reports the size a GET would send.
            httpResponse.setHeader("Content-Length", contentLength);
            if (cacheControl != null)
              httpResponse.setHeader("Cache-Control", cacheControl);
            if (contentDisposition != null)
              httpResponse.setHeader("Content-Disposition", contentDisposition);
            httpResponse.setStatus(HttpServletResponse.SC_OK);
    
            httpOutputStream = httpResponse.getOutputStream();
            // For HEAD the output stream is obtained but nothing is written; only the headers
            // above reach the client.
            if (!headersOnly)
            {
              int len;
              byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
              while ((len = contentStream.read(buffer)) >= 0) 
              {
                httpOutputStream.write(buffer, 0, len);
              } 
            }
          } 
          finally
          {
            // Runs even when copying fails part way, so the upstream stream is always released.
            // The client stream is only flushed, and the container closes it.
            ridcStream.close();
            if (httpOutputStream != null )
              httpOutputStream.flush();
          }
        }
      }
    }
    
    // Covers a missing path, commands not handled above, wrong segment counts, and failed
    // parameter checks.
    if (!validRequest )
      httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
  }
  
  /**
   * Serves the two packaged-search commands. "psinit" starts a session with host-application
   * details, and "ps" forwards an allow-listed IdcService with all its parameters and asks for
   * JSON. instanceName is never assigned here, so getWccInstance always receives null.
   */
  private void doGetOrHeadForPS(HttpServletRequest httpRequest, 
                                HttpServletResponse httpResponse, 
                                boolean headersOnly,
                                String[] pathElems)
    throws ServletException, IOException
   {
       assert pathElems != null && pathElems.length >= 1;
  
       String cmd = pathElems[0];
       
       String serviceName = null;
       String instanceName = null;
      
       boolean validRequest = false;
      
       // flags
       boolean isPsInit = false;
       boolean isPsService = false;
      
       //
       // psinit
       //
       
       if ("psinit".equals(cmd))
       {
          serviceName = "INIT_PACKAGED_SEARCH";
          isPsInit = true;
          validRequest = true;
       }
       
       //
       // /ps = service request
       //
       
       else if ("ps".equals(cmd))
       {
         // only a subset of IdcService allowed through
         serviceName = httpRequest.getParameter("IdcService");
         if (serviceName != null && PS_SERVICE_NAMES.contains(serviceName))
         {
           // State-changing services must come from the same origin. The 403 is sent and the
           // method returns before any session is borrowed.
           if( PS_STATE_CHANGING_SERVICE_NAMES.contains(serviceName)
               && !isSameOriginRequest(httpRequest) )
           {
             httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
             return;
           }          
           isPsService = true;
           validRequest = true;
         }
       }
       
       //
       // processing common to either request type
       //
      
       if (validRequest)
       {
          WccServiceInvoker.ResponseStream ridcStream = null;
  
          String userAgent = sanitizeUserAgent(httpRequest.getHeader("User-Agent"));
          
          try
          {
            WccInstanceImpl instance = (WccInstanceImpl)WccContext.getWccInstance(instanceName);
    
            WccServiceInvoker serviceInvoker = WccServiceInvoker.getGlobalInstance();
            
            DataBinder requestBinder = serviceInvoker.createRequestBinder(instance, serviceName);
            
            // set standard properties for each request
            
            if (isPsInit)
            {
              // hostAppUrl
              String appUrl = StringUtils.normalizeEmptyStringToNull(                        
                              WccContext.getWccConfiguration().getApplicationUrl());
              if (appUrl == null)
                appUrl = httpRequest.getContextPath();
              
              // hostAppServiceRoot 
              String serviceRoot = httpRequest.getContextPath() + 
                                   ContentProxyServlet.SERVLET_PATH +
                                   "/ps";
              
              requestBinder.putLocal("IsJava", "0");
              requestBinder.putLocal("clientType", "oracle.wcc.adf");    
              requestBinder.putLocal("hidePsHeading", "true");
              // The preferred language is sent as a BCP 47 tag produced by Locale.toLanguageTag,
              // for example "en-US".
              requestBinder.putLocal("hostLanguageId", WccContext.getWccSession().getLocalizationPreferences().getPreferredLanguage().toLanguageTag());
              
              requestBinder.putLocal("hostAppUrl", appUrl);
              requestBinder.putLocal("hostAppServiceRoot", serviceRoot);
            }
            else if (isPsService)
            {
              // pass all HTTP client request params to WCC
              Enumeration e = httpRequest.getParameterNames();
              while (e.hasMoreElements())
              {
                String paramName = (String)e.nextElement();
                // make sure IdcService is not passed as it has been retrieved earlier and checked against white list
                if (!paramName.equals("IdcService"))
                {
                  requestBinder.putLocal(paramName, httpRequest.getParameter(paramName));
                }
              }
              requestBinder.putLocal("IsJson", "1");
            }
    
            if (userAgent != null)
            {
              requestBinder.putLocal("User-Agent", userAgent);
            }
            
            requestBinder.putLocal("noCache", "1");
    
            WccSession session = this.getThreadSessionManager().getSession(instance);  
            IdcContext idcContext = session.getIdcContext(instance);
            ridcStream = serviceInvoker.getResponseStream(requestBinder, idcContext);
          }  
          catch (Exception e)
          {
            boolean genericError = true;
            // Handling differs from doGetOrHead: error number 12420 prompts for authentication,
            // 12418 returns a plain 403 instead of an HTML page, and anything else returns 404.
            if (e instanceof WccException)
            {
              WccException wcce = (WccException)e;
              // user not authenticated
              if (wcce.getErrorNumber() == 12420)
              {
                s_Logger.log(Level.FINE, "Authentication required");
                
                UrlUtils.promptForAuthentication(httpRequest, httpResponse); 
                genericError = false;
              }            
              // user not authorized
              else if (wcce.getErrorNumber() == 12418)
              {
                s_Logger.log(Level.FINE, "Authorization failed");
                
                httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN);
                genericError = false;              
              }
            }
            
            if (genericError)
            {
              s_Logger.log(Level.FINE, "Error retrieving response stream for PackagedSearch request from WCC server", e);
              
              // if there was an error getting content then the file might not
              // exist, so send a 404 error
              httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
          }
          
          if (ridcStream != null)
          {
            ServletOutputStream httpOutputStream = null;
            try
            {
              InputStream contentStream = ridcStream.getInputStream();
              assert contentStream != null;
              
              String contentType = sanitizeHeaderValue(ridcStream.getHeader("Content-Type"));
              assert contentType != null;
              
              String contentLength = sanitizeHeaderValue(ridcStream.getHeader("Content-Length"));
              assert contentLength != null;
              
              String cacheControl = sanitizeHeaderValue(ridcStream.getHeader("Cache-Control"));
              s_Logger.log(Level.FINEST, "Cache-Control response header from '", serviceName, "' = ", cacheControl);
              // When the service sends no Cache-Control, caching is explicitly disabled so that
              // per-user results are not reused. The null check further down can therefore never
              // skip the header.
              if (cacheControl == null)
              {
                cacheControl = "max-age=0, no-cache, no-store";
              }
              
              // Set response headers.
              httpResponse.setContentType(contentType);
              httpResponse.setHeader("Content-Length", contentLength);
              // Unlike doGetOrHead, this path sets no Content-Disposition, CSP or nosniff header
              // of its own.
              if (cacheControl != null)
                httpResponse.setHeader("Cache-Control", cacheControl);            
              httpResponse.setStatus(HttpServletResponse.SC_OK);
      
              // Stream response content.
              httpOutputStream = httpResponse.getOutputStream();
              if (!headersOnly)
              {
                int len;
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                while ((len = contentStream.read(buffer)) >= 0) 
                {
                  httpOutputStream.write(buffer, 0, len);
                } 
              }
            } 
            finally
            {
              ridcStream.close();
              if (httpOutputStream != null )
                httpOutputStream.flush();
            }
          }
       }
      
       if (!validRequest )
       {
           httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
       }
   }

  
  /**
   * Path info starts with a slash, so splitting on PATH_SPLITTER always yields a leading empty
   * element, which is dropped. "/d/inst" gives ["", "d", "inst"] and then ["d", "inst"]. A
   * trailing slash adds nothing, because split discards trailing empty strings. A null path or "/"
   * returns null rather than an empty array.
   */
  private String[] splitPath(String path)
  {
    String[] result = null;
    if (path != null)
    {
      String[] elements = PATH_SPLITTER.split(path);
      int len = elements.length - 1;
      if (len > 0)
      {
        result = new String[len];
        System.arraycopy(elements, 1, result, 0, len);
      }
    }
    
    return result;
  }
  
  /**
   * Only the first header present is used. A mismatching Origin returns false even if the Referer
   * would match, and with none of the three headers the request is not treated as same-origin.
   */
  private static boolean isSameOriginRequest(HttpServletRequest req) 
  {
    // prefer Origin header over Referer header, then Sec-Fetch-Site
    String origin = req.getHeader("Origin");
    if (origin != null && origin.length() > 0)
    {
      return isSameOriginUri(origin, req);
    }
    String referer = req.getHeader("Referer");
    if (referer != null && referer.length() > 0)
    {
      return isSameOriginUri(referer, req);
    }

    String fetchSite = req.getHeader("Sec-Fetch-Site");
    if (fetchSite != null && fetchSite.length() > 0)
    {
      return "same-origin".equalsIgnoreCase(fetchSite);
    }
    
    return false;
  }
  
  /**
   * Compares scheme and host case-insensitively, plus the port after default-port normalization.
   * Because only these parts are compared, a Referer with a path and query still matches. A
   * relative value, or the literal Origin "null", has no scheme or host and fails.
   */
  private static boolean isSameOriginUri(String uriValue, HttpServletRequest req)
  {
    try
    {
      URI uri = new URI(uriValue);
      String scheme = uri.getScheme();
      String host = uri.getHost();
      // URI must be absolute
      if (scheme == null || host == null)
        return false;
      
      return scheme.equalsIgnoreCase(req.getScheme())
          && host.equalsIgnoreCase(req.getServerName())
          && normalizePort(scheme, uri.getPort()) == normalizePort(req.getScheme(), req.getServerPort());
    }
    catch(URISyntaxException e)
    {
      s_Logger.log(Level.FINE, "Invalid request origin header", e);
      return false;
    }
    catch(IllegalArgumentException e)
    {
      s_Logger.log(Level.FINE, "Invalid request origin header", e);
      return false;
    }
  }
  
  private static int normalizePort(String scheme, int port)
  {
    if (port >= 0)
      return port;

    if ("http".equalsIgnoreCase(scheme))
      return 80;
    
    if ("https".equalsIgnoreCase(scheme))
      return 443;
    
    // default
    return port;
  }

  /**
   * A null header stays null. A 600-character value is cut to its first 512 characters after CR/LF
   * removal, which already limited it to 4096.
   */
  private static String sanitizeUserAgent(String userAgent) 
  {
    String sanitized = sanitizeHeaderValue(userAgent);
    if (sanitized != null && sanitized.length() > MAX_USER_AGENT_LENGTH)
    {
      sanitized = sanitized.substring(0, MAX_USER_AGENT_LENGTH);
    }
    return sanitized;
  }
  
  /**
   * Line breaks are removed before truncating, so the 4096-character limit applies to the cleaned
   * value.
   */
  private static String sanitizeHeaderValue(String value)
  {
    if (value == null)
      return null;
    
    // defense-in-depth: remove CR/LF
    String sanitized = value.replace("\r", "").replace("\n", "");
    
    // also limit length of this value
    if (sanitized.length() > MAX_HEADER_VALUE_LENGTH)
      sanitized = sanitized.substring(0, MAX_HEADER_VALUE_LENGTH);
    
    return sanitized;
  }

  /**
   * Parameters after the first semicolon are dropped, and the rest is trimmed and lower-cased:
   * "Text/HTML; charset=UTF-8" becomes "text/html" and matches. Locale.ENGLISH keeps case mapping
   * independent of the server's default locale.
   */
  private static boolean isActiveWebContentType(String contentType)
  {
    if (contentType == null)
      return false;
    
    // strip off parameters
    String mediaType = contentType;
    int semicolon = mediaType.indexOf(';');
    if (semicolon >= 0)
      mediaType = mediaType.substring(0, semicolon);
    
    mediaType = mediaType.trim().toLowerCase(Locale.ENGLISH);
    
    // HTML, XML, SVG, script and CSS content is sandboxed
    return "text/html".equals(mediaType) 
        || "application/xhtml+xml".equals(mediaType) 
        || "image/svg+xml".equals(mediaType) 
        || "text/xml".equals(mediaType) 
        || "application/xml".equals(mediaType) 
        || "application/rss+xml".equals(mediaType)
        || "application/atom+xml".equals(mediaType)
        || "text/javascript".equals(mediaType) 
        || "application/javascript".equals(mediaType)         
        || "text/ecmascript".equals(mediaType) 
        || "application/ecmascript".equals(mediaType)
        || "text/css".equals(mediaType);
        
  }
  
  /**
   * ThreadLocal.get calls initialValue on first use, so this never returns null and can create a
   * new manager, even from service's finally block.
   */
  ThreadWccSessionManager getThreadSessionManager()
  {
      return m_ThreadSessionManager.get();
  }
  
  /**
   * Holds, for the current thread only, one session pool and at most one borrowed session per
   * instance name. Its maps are plain HashMaps because each instance is confined to one thread.
   */
  static final class ThreadWccSessionManager
  {

   /**
    * Every name present in the session map below is also present here, because getSession obtains
    * its pool through getSessionPool first. cleanup depends on this to find the pool for each
    * borrowed session.
    */
   private Map<String, WccSessionPool> m_WccInstanceToSesionPoolMap =  
        new HashMap<String, WccSessionPool>();
    
   /**
    * Maps each accessed WccInstance name to one WccSession
    */
   private Map<String, WccSession> m_WccInstanceToSesionlMap = 
           new HashMap<String, WccSession>();

    /**
     * Asks the current WccSessionPoolManager for the pool only on the first request for a name.
     * Because containsKey is tested, even a null pool is cached and not requested again.
     */
    WccSessionPool getSessionPool(String wccInstanceName)
    {
        if (!m_WccInstanceToSesionPoolMap.containsKey(wccInstanceName))
        {
            WccSessionPoolManager manager = WccSessionPoolManager.getCurrent();
            WccSessionPool sessionPool = manager.getSessionPool(wccInstanceName);
            m_WccInstanceToSesionPoolMap.put(wccInstanceName, sessionPool);            
        }
        
        return  m_WccInstanceToSesionPoolMap.get(wccInstanceName);
    }
    
    WccSession getSession(WccInstance wccInstance)
    {
        String wccInstanceName = wccInstance.getName();
        return getSession(wccInstanceName);
    }
    
    /**
     * The first call for an instance name borrows a session from that instance's pool. Later calls
     * during the same request return the same session, so one request never holds two sessions for
     * one instance.
     */
    WccSession getSession(String wccInstanceName)
    {
        if (!m_WccInstanceToSesionlMap.containsKey(wccInstanceName))
        {
           WccSessionPool sessionPool = getSessionPool(wccInstanceName);
           WccSession session = sessionPool.getSession();
           m_WccInstanceToSesionlMap.put(wccInstanceName, session);         
        }
        return m_WccInstanceToSesionlMap.get(wccInstanceName);

    }

   /**
    * Releases each borrowed session to the pool it came from, looked up by instance name, then
    * empties both maps. A name whose pool was cached but whose session was never borrowed passes
    * null to release.
    */
   public void cleanup()
    {
        for(String wccInstanceName : m_WccInstanceToSesionPoolMap.keySet())
        {
            WccSessionPool sessionPool = m_WccInstanceToSesionPoolMap.get(wccInstanceName);
            if (sessionPool != null)
                sessionPool.release(m_WccInstanceToSesionlMap.get(wccInstanceName));
        }           

        m_WccInstanceToSesionPoolMap.clear();
        m_WccInstanceToSesionlMap.clear();
    }
    }
}
