/*
 * Stand-in for the host UI framework's event that a popup was closed by canceling it.
 */
package oracle.adf.view.rich.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Sent by a popup when it is canceled. The popup calls its popupCanceledListener method with it;
 * no listener class takes it.
 */
public class PopupCanceledEvent extends FacesEvent
{
  /**
   * Creates the event for the given popup.
   */
  public PopupCanceledEvent(UIComponent source)
  {
    super(source);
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
