/*
 * Stand-in for the host UI framework's date field: Trinidad's CoreInputDate renders it.
 */
package oracle.adf.view.rich.component.rich.input;

import java.util.Date;

import org.apache.myfaces.trinidad.component.core.input.CoreInputDate;

/**
 * The host framework's date field.
 */
public class RichInputDate extends CoreInputDate
{
  /**
   * Marks whether the field needs a client-side component; kept as an attribute.
   */
  public void setClientComponent(boolean clientComponent)
  {
    getAttributes().put("clientComponent", clientComponent);
  }

  /**
   * Sets the date the picker offers while the field is empty; kept as an attribute.
   */
  public void setDefaultValue(Date defaultValue)
  {
    getAttributes().put("defaultValue", defaultValue);
  }
}
