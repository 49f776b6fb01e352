/*
 * Stand-in for the host framework's page-flow controller exception, which carries an error number.
 */
package oracle.adf.controller;

/**
 * An error of the page-flow controller.
 */
public class ControllerException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  private final String m_ErrorNumber;

  /**
   * Creates the exception with its error number, such as "12019", and message.
   */
  public ControllerException(String errorNumber, String message)
  {
    super(message);
    m_ErrorNumber = errorNumber;
  }

  /**
   * The error number.
   */
  public String getErrorNumber()
  {
    return m_ErrorNumber;
  }
}
