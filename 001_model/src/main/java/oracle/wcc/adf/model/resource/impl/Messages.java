/*
 * The base of a message catalogue: each message number with its log level, looked up through the
 * map that the subclass hands over.
 */
package oracle.wcc.adf.model.resource.impl;

import java.util.Map;

import oracle.wcc.adf.model.WccLogger.LogLevel;

/**
 * A message catalogue.
 */
public abstract class Messages
{
  /**
   * A numbered message and its level.
   */
  public static class Message
  {
    private final long m_Number;
    private final LogLevel m_Level;

    /**
     * @param number The message number.
     * @param level Its log level.
     */
    public Message(long number, LogLevel level)
    {
      m_Number = number;
      m_Level = level;
    }

    /** @return The message number. */
    public long getNumber()
    {
      return m_Number;
    }

    /** @return The log level. */
    public LogLevel getLevel()
    {
      return m_Level;
    }
  }

  /** @return The component number. */
  public abstract long getComponentNumber();

  /** @return The prefix of the message ids. */
  public abstract String getPrefix();

  /** @return The messages by number. */
  protected abstract Map<String, Message> getMessagesMap();

  /**
   * @param number A message number.
   * @return Whether the catalogue holds it.
   */
  public boolean contains(String number)
  {
    return getMessagesMap().containsKey(number);
  }

  /**
   * @param number A message number.
   * @return Its level; SEVERE for a number the catalogue lacks.
   */
  public LogLevel getLevel(String number)
  {
    Message message = getMessagesMap().get(number);
    return (message == null) ? LogLevel.SEVERE : message.getLevel();
  }
}
