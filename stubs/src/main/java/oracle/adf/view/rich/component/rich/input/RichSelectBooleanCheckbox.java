/*
 * Stand-in for the host UI framework's check box: Trinidad's CoreSelectBooleanCheckbox renders it.
 */
package oracle.adf.view.rich.component.rich.input;

import org.apache.myfaces.trinidad.component.core.input.CoreSelectBooleanCheckbox;

/**
 * The host framework's check box.
 */
public class RichSelectBooleanCheckbox extends CoreSelectBooleanCheckbox
{
  /**
   * Marks whether the check box needs a client-side component; kept as an attribute.
   */
  public void setClientComponent(boolean clientComponent)
  {
    getAttributes().put("clientComponent", clientComponent);
  }
}
