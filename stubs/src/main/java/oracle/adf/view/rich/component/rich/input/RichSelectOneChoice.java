/*
 * Stand-in for the host UI framework's drop-down list: Trinidad's CoreSelectOneChoice renders it.
 */
package oracle.adf.view.rich.component.rich.input;

import org.apache.myfaces.trinidad.component.core.input.CoreSelectOneChoice;

/**
 * The host framework's drop-down list.
 */
public class RichSelectOneChoice extends CoreSelectOneChoice
{
  /**
   * Marks whether the list needs a client-side component; kept as an attribute.
   */
  public void setClientComponent(boolean clientComponent)
  {
    getAttributes().put("clientComponent", clientComponent);
  }

  /**
   * The display mode, such as "compact"; null when none was set.
   */
  public String getMode()
  {
    return (String) getAttributes().get("mode");
  }

  /**
   * Sets the display mode.
   */
  public void setMode(String mode)
  {
    getAttributes().put("mode", mode);
  }
}
