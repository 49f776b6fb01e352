/*
 * Stand-in for the application server's sign-in service: it checks a user name and password with
 * the container's own login for the current request. A user who is signed in already is signed out
 * first, as the container takes no second login; if the container refuses the password, the session
 * attributes that the sign-out removed are put back, and so is the request's own sign-in in the
 * container's request (the servlet API has no call for it), so that the earlier sign-in holds for
 * the rest of the request and from the next request on.
 */
package weblogic.security.services;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Signs a user in.
 */
public class Authentication
{
  /**
   * Signs in the user that the handler names, with the password it gives.
   *
   * @throws FailedLoginException if the container refuses the user name or password
   * @throws LoginException if the handler cannot give them
   */
  public static void login(CallbackHandler handler) throws LoginException
  {
    NameCallback name = new NameCallback("user name");
    PasswordCallback password = new PasswordCallback("password", false);
    try
    {
      handler.handle(new Callback[] { name, password });
    }
    catch (IOException | UnsupportedCallbackException e)
    {
      throw (LoginException) new LoginException(e.toString()).initCause(e);
    }
    HttpServletRequest request =
      (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    ServletRequest container = request;
    while (container instanceof ServletRequestWrapper)
      container = ((ServletRequestWrapper) container).getRequest();
    Method signedIn;
    Object authentication;
    try
    {
      signedIn = container.getClass().getMethod("getAuthentication");
      authentication = signedIn.invoke(container);
    }
    catch (ReflectiveOperationException e)
    {
      throw (LoginException) new LoginException(e.toString()).initCause(e);
    }
    HttpSession session = request.getSession();
    Map<String, Object> attributes = new HashMap<String, Object>();
    for (String attribute : Collections.list(session.getAttributeNames()))
      attributes.put(attribute, session.getAttribute(attribute));
    try
    {
      request.logout();
      request.login(name.getName(), new String(password.getPassword()));
    }
    catch (ServletException e)
    {
      for (Map.Entry<String, Object> attribute : attributes.entrySet())
        if (session.getAttribute(attribute.getKey()) == null)
          session.setAttribute(attribute.getKey(), attribute.getValue());
      try
      {
        container.getClass().getMethod("setAuthentication", signedIn.getReturnType()).invoke(container, authentication);
      }
      catch (ReflectiveOperationException re)
      {
        e.addSuppressed(re);
      }
      throw (LoginException) new FailedLoginException(e.getMessage()).initCause(e);
    }
    finally
    {
      password.clearPassword();
    }
  }
}
