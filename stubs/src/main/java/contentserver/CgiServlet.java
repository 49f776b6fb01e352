/*
 * Stand-in for the content server: its web face, the CGI address (HttpAbsoluteCgiUrl) that pages
 * and desktop clients are given. It runs in the web app's own container, mapped in web.xml under
 * the path of the address that ConfigurationServices.HTTP_ROOT names, and hands each request, with
 * its parameters (IdcService and the service's values) as the request binder, to the in-process
 * server of the init parameter "port" as the signed-in user. A response with a file sends the
 * file (GET_DYNAMIC_CONVERSION's web page, GET_FILE's file); any other sends the response binder
 * as HDA text, with StatusCode and StatusMessage when the service fails.
 */
package contentserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.ServiceResponse;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataBinderImpl;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;

/**
 * The content server's web face.
 */
public class CgiServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    if (request.getRemoteUser() == null)
    {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    DataBinder binder = new DataBinderImpl();
    for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
    {
      binder.putLocal(parameter.getKey(), parameter.getValue()[0]);
    }
    ContentServer server = ContentServer.forPort(Integer.parseInt(getInitParameter("port")));
    try
    {
      ServiceResponse served = server.serve(request.getRemoteUser(), binder);
      for (String header : served.getHeaderNames())
      {
        response.setHeader(header, served.getHeader(header));
      }
      try (InputStream in = served.getResponseStream(); OutputStream out = response.getOutputStream())
      {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
        {
          out.write(buffer, 0, n);
        }
      }
    }
    catch (IdcClientException ice)
    {
      DataBinder failure = new DataBinderImpl();
      failure.putLocal("StatusCode", String.valueOf(ice.getStatusCode()));
      failure.putLocal("StatusMessage", ice.getMessage());
      response.setContentType("text/plain; charset=UTF-8");
      new HdaBinderSerializer("UTF-8", null).serializeBinder(new OutputStreamWriter(response.getOutputStream(),
        StandardCharsets.UTF_8), failure);
    }
  }
}
