/*
 * Stand-in for the host UI framework's authentication servlet. Its URL is protected in web.xml,
 * so the container signs the user in before a request reaches it. With login=true it sends the
 * signed-in user on to the page remembered under "success_url" in the session (or to end_url, or
 * the main page); with logout=true it ends the session and the sign-in, and sends the browser to
 * end_url under the context path.
 */
package oracle.adf.share.security.authentication;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The authentication servlet.
 */
public class AuthenticationServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  private static final String MAIN_PAGE = "/faces/wccmain";

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    String endUrl = request.getParameter("end_url");
    if ("true".equals(request.getParameter("logout")))
    {
      HttpSession session = request.getSession(false);
      if (session != null)
      {
        session.invalidate();
      }
      request.logout();
      response.sendRedirect(request.getContextPath() + ((endUrl == null) ? MAIN_PAGE : endUrl));
      return;
    }
    HttpSession session = request.getSession(false);
    String successUrl = (session == null) ? null : (String)session.getAttribute("success_url");
    if (successUrl != null)
    {
      session.removeAttribute("success_url");
      response.sendRedirect(successUrl);
    }
    else
    {
      response.sendRedirect(request.getContextPath() + ((endUrl == null) ? MAIN_PAGE : endUrl));
    }
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    doGet(request, response);
  }
}
