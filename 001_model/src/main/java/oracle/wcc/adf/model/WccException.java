/*
 * The model's unchecked exception: a numbered message of the message catalogue, its text formatted
 * from MessageResourceBundle with the arguments given, and the cause when one of them is a
 * Throwable.
 */
package oracle.wcc.adf.model;

import java.util.List;

import oracle.wcc.adf.model.WccLogger.LogLevel;
import oracle.wcc.adf.model.resource.MessageResourceBundle;
import oracle.wcc.adf.model.resource.impl.MessagesImpl;
import oracle.wcc.adf.model.util.LocalizationUtils;

/**
 * A WCC exception.
 */
public class WccException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  private final String m_ErrorNumber;
  private final Object[] m_Args;
  private String m_BatchSuccessMessage;
  private List<String> m_BatchErrorMessages;

  /**
   * @param errorNumber The message number.
   * @param args The message's arguments.
   * @param cause The cause, or null.
   */
  protected WccException(String errorNumber, Object[] args, Throwable cause)
  {
    super(MessagesImpl.getInstance().getPrefix() + "-" + errorNumber + ": "
      + LocalizationUtils.formatMessage(MessageResourceBundle.class, errorNumber, args), cause);
    m_ErrorNumber = errorNumber;
    m_Args = args;
  }

  /**
   * Creates the exception of a message number; an argument that is a Throwable becomes the cause.
   * @param errorNumber The message number.
   * @param args The message's arguments.
   * @return The exception.
   */
  public static WccException getException(String errorNumber, Object... args)
  {
    Throwable cause = null;
    for (Object arg : args)
    {
      if (arg instanceof Throwable)
      {
        cause = (Throwable)arg;
      }
    }
    return new WccException(errorNumber, args, cause);
  }

  /**
   * @return The message number.
   */
  public int getErrorNumber()
  {
    return Integer.parseInt(m_ErrorNumber);
  }

  /**
   * @return The message's arguments.
   */
  public Object[] getArgs()
  {
    return m_Args;
  }

  /**
   * @return The message text, without the number.
   */
  public String getErrorMessage()
  {
    return LocalizationUtils.formatMessage(MessageResourceBundle.class, m_ErrorNumber, m_Args);
  }

  /**
   * @return The catalogue level of the message.
   */
  public LogLevel getLogLevel()
  {
    return MessagesImpl.getInstance().getLevel(m_ErrorNumber);
  }

  /**
   * @return Whether the message is a user's error.
   */
  public boolean isUserError()
  {
    return getLogLevel() == LogLevel.USER_ERROR;
  }

  /**
   * @return Whether the message is a system alert.
   */
  public boolean isSystemAlert()
  {
    return getLogLevel() == LogLevel.SYSTEM_ALERT;
  }

  /**
   * Records the outcome of a batch operation that this exception ends.
   * @param successMessage What succeeded, or null.
   * @param errorMessages What failed, one message per item, or null.
   */
  public void setBatchMessages(String successMessage, List<String> errorMessages)
  {
    m_BatchSuccessMessage = successMessage;
    m_BatchErrorMessages = errorMessages;
  }

  /**
   * @return What the batch operation did succeed in, or null.
   */
  public String getBatchSuccessMessage()
  {
    return m_BatchSuccessMessage;
  }

  /**
   * @return What failed in the batch operation, or null.
   */
  public List<String> getBatchErrorMessages()
  {
    return m_BatchErrorMessages;
  }
}
