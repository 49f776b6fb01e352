/*
 * Stand-in for the online help system, which cannot be had here. Mapped in web.xml to the path
 * that UrlUtils.OHW_SERVLET_PATH names (/wccuh), it answers a help page that names the topic and
 * the locale of the request's "topic" and "locale" parameters.
 */
package help;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The help pages by topic.
 */
public class HelpServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    String topic = escape(request.getParameter("topic"));
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = response.getWriter();
    out.println("<!DOCTYPE html><html><head><title>Help: " + topic + "</title></head><body>");
    out.println("<h1>Help topic " + topic + "</h1>");
    out.println("<p>Locale: " + escape(request.getParameter("locale")) + "</p></body></html>");
  }

  private static String escape(String text)
  {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
