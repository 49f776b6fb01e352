/*
 * Stand-in for the host UI framework's event that the browser sent to a component, with a type and
 * named parameters.
 */
package oracle.adf.view.rich.render;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * An event from the browser, with its type and parameters. Whoever receives it calls the bound
 * method with it; no listener class takes it.
 */
public class ClientEvent extends FacesEvent
{
  private final String m_Type;
  private final Map<String, Object> m_Parameters;

  /**
   * Creates the event for the given component, type and parameters.
   */
  public ClientEvent(UIComponent source, String type, Map<String, Object> parameters)
  {
    super(source);
    m_Type = type;
    m_Parameters = parameters;
  }

  /**
   * The type of the event.
   */
  public String getType()
  {
    return m_Type;
  }

  /**
   * The parameters the browser sent, by name.
   */
  public Map<String, Object> getParameters()
  {
    return m_Parameters;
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
