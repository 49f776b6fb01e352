/*
 * Holds a username and password taken from a login form and checks them against the container,
 * either as a fresh servlet login or as a re-check of a user who is already signed in. The
 * password is kept as UTF-8 bytes that are zeroed and replaced by an empty array after every
 * authenticate or reauthenticate call, so it must be set again before each attempt.
 * Re-authentication counts failures in session state under a key built from the class name and
 * logs the user out at three. Both paths start from ERROR and report through a Result value
 * instead of throwing.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.share.ADFContext;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.util.UrlUtils;

import weblogic.security.URLCallbackHandler;
import weblogic.security.services.Authentication;

public class AuthenticatorBean implements Serializable
{
  /**
   * Authentication result.
   */
  public static enum Result
  {
    SUCCESS,
    FAILURE,
    FAILURE_MAX_ATTEMPTS,
    ERROR,
  }

  /**
   * The logger.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Empty byte array - this is used initially before an actual password is set.
   */
  private static final byte[] EMPTY_PASSWORD = new byte[0];

  /**
   * Maximum number of retry attempts allowed before forcing logout.
   */
  private static final int MAX_REAUTH_ATTEMPTS = 3;

  /**
   * Username for authentication.
   */
  private String m_Username;

  /**
   * Password for authentication. Note that this is stored as a byte array
   * so that the password bytes can be deterministically cleared after use
   * compared to relying on garbage collection.
   * This field is transient as it should not be serialized.
   */
  private transient byte[] m_Password;

  /**
   * Constructor.
   */
  public AuthenticatorBean()
  {
    s_Logger.log(Level.FINER, "AuthenticatorBean#constructor");
  }

  /**
   * @return Username used for authentication. This must never return
   * <code>null</code>.
   */
  public final String getUsername()
  {
    // A null field becomes empty text on first read, so bindings and log calls never see null.
    if (m_Username == null)
    {
      m_Username = "";
    }

    return m_Username;
  }

  /**
   * @param username the username to set.
   * This must never attempt to set <code>null</code> (it should convert
   * <code>null</code> to empty string instead).
   */
  public final void setUsername(String username)
  {
    m_Username = (username == null ? "" : username);
  }

  /**
   * WARNING: Calling this method converts the password into a String and
   * therefore it will stay in memory until it is garbage collected. There is no
   * guarantee when (or if) it will be garbage collected. Any additional
   * security hardening required because of this should be done by the caller.
   *
   * @return Password given for authentication. This must never return
   * <code>null</code>.
   */
  public final String getPassword()
  {
    // The field is null before any password is set and again after deserialization because it is
    // transient; both cases read as an empty password.
    if (m_Password == null)
    {
      m_Password = EMPTY_PASSWORD;
    }

    try
    {
      // UTF-8 is a charset every Java platform must support, so the catch below is not expected to
      // run.
      return new String(m_Password, "UTF-8");
    }
    catch (UnsupportedEncodingException uee)
    {
      // This should never happen.
      throw WccException.getException("10000", uee);
    }
  }

  /**
   * @param password the password to set.
   */
  public final void setPassword(String password)
  {
    // Zeroes the previous bytes before replacing the array, so an overwritten password does not
    // stay in the old array.
    clearPassword();

    try
    {
      // A null password is stored as the shared empty array rather than as null.
      m_Password = (password == null ? EMPTY_PASSWORD : password.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException uee)
    {
      // This should never happen.
      throw WccException.getException("10000", uee);
    }
  }

  /**
   * Top-level authenticate.
   * @param httpRequest valid HTTP request needed to log in.
   * @return {@link Result#SUCCESS} if authentication is successful,
   * {@link Result#FAILURE} if failed, or
   * {@link Result#ERROR} if something goes wrong.
   */
  public final Result authenticate(HttpServletRequest httpRequest)
  {
    // Must never fail open I.E. when something goes wrong, the user
    // should not be allowed to login. However for usability, initialize
    // this to ERROR instead of FAILURE as that will allow better diagnosis
    // in the case where something goes wrong.
    Result result = Result.ERROR;

    try
    {
      // A null request is raised inside the try, so it ends as ERROR through the handler instead
      // of escaping to the caller.
      if (httpRequest == null)
      {
        throw new NullPointerException("httpRequest");
      }

      // Perform authentication
      s_Logger.log(Level.FINER, "Attempting authentication for user ", getUsername());

      // A ServletException from the container login is treated as a bad username or password; any
      // other exception gives ERROR.
      httpRequest.login(getUsername(), getPassword());

      result = Result.SUCCESS;

      s_Logger.log(Level.FINER, "Authentication success for user ", getUsername());
    }
    catch (ServletException se)
    {
      // Most likely this is a failure (invalid username/password).
      result = Result.FAILURE;
      s_Logger.log(Level.FINER, "Authentication failure for user ", getUsername());
    }
    catch (Exception e)
    {
      result = Result.ERROR;
      WccExceptionHandler.handleException(e);
    }
    finally
    {
      // Wipe out the password bytes to lessen the time it is resident in memory
      clearPassword();
    }

    return result;
  }

  /**
   * Top-level re-authenticate.
   * This routine will attempt to authenticate using the WLS API by passing
   * an URL callback as a CallbackHandler.
   * @param enforceLogout if <code>true</code>, this will force logout when a
   * failed re-authentication reaches the maximum number of attempts.
   * @return {@link Result#SUCCESS} if authentication is successful,
   * {@link Result#FAILURE} if failed,
   * {@link Result#FAILURE_MAX_ATTEMPTS} if the maximum number of attempts
   * has been reached, or
   * {@link Result#ERROR} if something goes wrong.
   */
  public final Result reauthenticate(boolean enforceLogout)
  {
    // Must never fail open I.E. when something goes wrong, the user
    // should not be allowed to login. However for usability, initialize
    // this to ERROR instead of FAILURE as that will allow better diagnosis
    // in the case where something goes wrong.
    Result result = Result.ERROR;

    // A caller who is not signed in gets ERROR, because no branch changes the starting value in
    // that case.
    try
    {
      // Re-authentication only applies to an already authenticated user.
      if (ADFContext.getCurrent().getSecurityContext().isAuthenticated())
      {
        // Set the username on the bean.
        setUsername(ADFContext.getCurrent().getSecurityContext().getUserName());

        // Read the retry count from the session and check if it's maxed-out.
        // The attribute in the session is stored by class name to prevent
        // accidentally colliding with some other attribute in the session.
        String authCountStateKey = getClass().getName() + ".AuthenticationAttemptCount";
        // The count is kept in session state, so it spans requests and bean instances until a
        // success removes it.
        WccSessionData wccSessionData = WccSessionData.getCurrentInstance();
        Integer attempts = (Integer)wccSessionData.getState(authCountStateKey);

        // Example: after three failed tries the stored count is 3, so the next call returns
        // FAILURE_MAX_ATTEMPTS and logs out without checking the password.
        if (attempts != null &&
            attempts.intValue() >= MAX_REAUTH_ATTEMPTS)
        {
          result = Result.FAILURE_MAX_ATTEMPTS;
          s_Logger.log(Level.FINER, "Re-authentication max attempts reached, logging out");

          // Already at max attempts: log out now regardless of enforceLogout
          UrlUtils.logout();
        }
        else
        {
          // Perform re-authentication
          try
          {
            // Hands the handler the bean's own password array.
            CallbackHandler handler = new URLCallbackHandler(getUsername(), getPasswordBytes());

            s_Logger.log(Level.FINER, "Attempting re-authentication using WLS API for user ", getUsername());
            // Returns normally only on success. A wrong password arrives as FailedLoginException,
            // while other failures fall to the outer catch as ERROR and leave the count unchanged.
            Authentication.login(handler);

            // If we get here, login must have succeeded.
            result = Result.SUCCESS;

            // Re-authentication successful, reset the number of attempts made.
            wccSessionData.removeState(authCountStateKey);
            s_Logger.log(Level.FINER, "Re-authentication success for user ", getUsername());
          }
          catch (FailedLoginException fle)
          {
            // Increment the number of failed attempts.
            attempts = (attempts == null ? Integer.valueOf(1) : attempts.intValue() + 1);
            wccSessionData.putState(authCountStateKey, attempts);
            s_Logger.log(Level.FINER, "Re-authentication failure for user ", getUsername(), " attempts ", attempts);

            if (attempts.intValue() >= MAX_REAUTH_ATTEMPTS)
            {
              result = Result.FAILURE_MAX_ATTEMPTS;
              s_Logger.log(Level.FINER, "Re-authentication max attempts reached");

              // With enforceLogout false the caller receives FAILURE_MAX_ATTEMPTS and decides what
              // to do; the next call logs out anyway through the check above.
              if (enforceLogout)
              {
                // Log out now since we've reached the max number of failed attempts.
                s_Logger.log(Level.FINER, "Logging out");
                UrlUtils.logout();
              }
            }
            else
            {
              result = Result.FAILURE;
            }
          }
        } // (attempts == null || attempts.intValue() < MAX_REAUTH_ATTEMPTS)
      } // (ADFContext.getCurrent().getSecurityContext().isAuthenticated())
    }
    catch (Exception e)
    {
      result = Result.ERROR;
      WccExceptionHandler.handleException(e);
    }
    finally
    {
      // Wipe out the password bytes to lessen the time it is resident in memory
      clearPassword();
    }

    return result;
  }

  /**
   * Resets the bean to its default state.
   * This will clear the password and username fields.
   */
  public final void reset()
  {
    // Leaves the re-authentication count in the session untouched.
    clearPassword();
    setUsername("");
  }

  /**
   * @return Byte array representation of password. This must never return
   * <code>null</code>.
   */
  private byte[] getPasswordBytes()
  {
    // Returns the live array, not a copy, so clearPassword also zeroes what the caller was given.
    if (m_Password == null)
    {
      m_Password = EMPTY_PASSWORD;
    }

    return m_Password;
  }

  /**
   * Wipe out the current password by zeroing each byte, then reset it to
   * the empty password.
   */
  private void clearPassword()
  {
    // Zeroing the shared EMPTY_PASSWORD array changes nothing, because its length is zero.
    if (m_Password != null)
    {
      for (int i = 0; i < m_Password.length; i++)
      {
        m_Password[i] = 0;
      }
    }

    m_Password = EMPTY_PASSWORD;
  }
}
