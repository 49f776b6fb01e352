/*
 * Stand-in for the imaging viewer's exception of a failed repository call.
 */
package oracle.imaging.repository.api;

/**
 * A repository call failed.
 */
public class ContentException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception with its message and cause.
   */
  public ContentException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
