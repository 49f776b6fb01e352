/*
 * Stand-in for the host UI framework's event that the user answered a dialog.
 */
package oracle.adf.view.rich.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Sent with the user's answer to a dialog. The popup calls its dialogListener method with it; no
 * listener class takes it.
 */
public class DialogEvent extends FacesEvent
{
  /**
   * The answers to a dialog.
   */
  public enum Outcome
  {
    ok, yes, no
  }

  private final Outcome m_Outcome;

  /**
   * Creates the event for the given component and answer.
   */
  public DialogEvent(UIComponent source, Outcome outcome)
  {
    super(source);
    m_Outcome = outcome;
  }

  /**
   * The user's answer.
   */
  public Outcome getOutcome()
  {
    return m_Outcome;
  }

  @Override
  public boolean isAppropriateListener(FacesListener listener)
  {
    return false;
  }

  @Override
  public void processListener(FacesListener listener)
  {
    throw new UnsupportedOperationException();
  }
}
