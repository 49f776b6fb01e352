/*
 * The model's logger: writes through java.util.logging under the calling class's name, joining
 * the parts of a message only when the level is loggable, and logs numbered messages at the
 * level that the message catalogue gives them.
 */
package oracle.wcc.adf.model;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.wcc.adf.model.resource.MessageResourceBundle;
import oracle.wcc.adf.model.resource.impl.MessagesImpl;
import oracle.wcc.adf.model.util.LocalizationUtils;

/**
 * The WCC logger.
 */
public final class WccLogger
{
  /**
   * The levels of the numbered messages.
   */
  public enum LogLevel
  {
    /** An incident: an internal error that needs a report. */
    INCIDENT_ERROR(Level.SEVERE),
    /** A system alert. */
    SYSTEM_ALERT(Level.SEVERE),
    /** A severe error. */
    SEVERE(Level.SEVERE),
    /** An error of the user's. */
    USER_ERROR(Level.WARNING),
    /** A warning. */
    WARNING(Level.WARNING),
    /** Information. */
    INFO(Level.INFO),
    /** Detail. */
    FINE(Level.FINE);

    private final Level m_Level;

    private LogLevel(Level level)
    {
      m_Level = level;
    }

    /**
     * @return The java.util.logging level.
     */
    public Level getLevel()
    {
      return m_Level;
    }
  }

  private static final Logger s_UserActivity = Logger.getLogger("oracle.wcc.adf.useractivity");

  private final Logger m_Logger;

  private WccLogger(String name)
  {
    m_Logger = Logger.getLogger(name);
  }

  /**
   * @return A logger named after the calling class.
   */
  public static WccLogger getLogger()
  {
    StackTraceElement[] stack = new Throwable().getStackTrace();
    return new WccLogger(stack.length > 1 ? stack[1].getClassName() : "oracle.wcc.adf");
  }

  /**
   * Logs a user's activity.
   * @param activity The activity's name.
   * @param parts The parts of the message.
   */
  public static void traceUserActivity(String activity, Object... parts)
  {
    if (s_UserActivity.isLoggable(Level.INFO))
    {
      s_UserActivity.info(activity + ": " + join(parts));
    }
  }

  /**
   * @param level A level.
   * @return Whether a message of that level is written.
   */
  public boolean isLoggable(Level level)
  {
    return m_Logger.isLoggable(level);
  }

  /**
   * Logs a message whose parts are joined, with the elements of an array part in their turn; a
   * last part that is a Throwable is logged as its cause.
   * @param level The level.
   * @param parts The parts.
   */
  public void log(Level level, Object... parts)
  {
    if (m_Logger.isLoggable(level))
    {
      Throwable thrown = null;
      int count = parts.length;
      if (count > 0 && parts[count - 1] instanceof Throwable)
      {
        thrown = (Throwable)parts[--count];
      }
      Object[] shown = new Object[count];
      System.arraycopy(parts, 0, shown, 0, count);
      m_Logger.log(level, join(shown), thrown);
    }
  }

  /**
   * Logs a message whose parts are joined, at the level of a numbered message's kind.
   * @param level The kind of message.
   * @param parts The parts; a last part that is a Throwable is logged as its cause.
   */
  public void log(LogLevel level, Object... parts)
  {
    log(level.getLevel(), parts);
  }

  /**
   * Logs a numbered message at its catalogue level.
   * @param messageNumber The message number.
   * @param args The message's arguments; a last argument that is a Throwable is logged as its cause.
   */
  public void log(String messageNumber, Object... args)
  {
    Level level = MessagesImpl.getInstance().getLevel(messageNumber).getLevel();
    if (m_Logger.isLoggable(level))
    {
      Throwable thrown = (args.length > 0 && args[args.length - 1] instanceof Throwable) ? (Throwable)args[args.length - 1] : null;
      m_Logger.log(level, MessagesImpl.getInstance().getPrefix() + "-" + messageNumber + ": "
        + LocalizationUtils.formatMessage(MessageResourceBundle.class, messageNumber, args), thrown);
    }
  }

  /**
   * Logs an exception at its message's level.
   * @param exception The exception.
   */
  public void log(WccException exception)
  {
    Level level = exception.getLogLevel().getLevel();
    if (m_Logger.isLoggable(level))
    {
      m_Logger.log(level, exception.getMessage(), exception);
    }
  }

  private static String join(Object[] parts)
  {
    StringBuilder sb = new StringBuilder();
    for (Object part : parts)
    {
      sb.append((part instanceof Object[]) ? join((Object[])part) : part);
    }
    return sb.toString();
  }
}
