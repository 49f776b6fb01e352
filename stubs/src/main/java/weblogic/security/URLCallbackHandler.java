/*
 * Stand-in for the application server's callback handler that hands a user name and password to a
 * sign-in.
 */
package weblogic.security;

import java.nio.charset.StandardCharsets;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers name and password callbacks with the given user name and password.
 */
public class URLCallbackHandler implements CallbackHandler
{
  private final String m_Username;
  private final byte[] m_Password;

  /**
   * Creates the handler for the user name and the UTF-8 bytes of the password; the bytes are read
   * when a callback asks for them.
   */
  public URLCallbackHandler(String username, byte[] password)
  {
    m_Username = username;
    m_Password = password;
  }

  /**
   * Fills in the name and password callbacks.
   */
  @Override
  public void handle(Callback[] callbacks) throws UnsupportedCallbackException
  {
    for (Callback callback : callbacks)
    {
      if (callback instanceof NameCallback)
        ((NameCallback) callback).setName(m_Username);
      else if (callback instanceof PasswordCallback)
        ((PasswordCallback) callback)
          .setPassword(new String(m_Password, StandardCharsets.UTF_8).toCharArray());
      else
        throw new UnsupportedCallbackException(callback);
    }
  }
}
