/*
 * Stand-in for the host UI framework's helper that resets the input fields of a part of a page.
 */
package oracle.adf.view.rich.util;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;

/**
 * Resets input fields.
 */
public class ResetUtils
{
  /**
   * Drops the submitted values of every input field in and under the component, so that each shows
   * its model value again.
   */
  public static void reset(UIComponent component)
  {
    if (component instanceof EditableValueHolder)
      ((EditableValueHolder) component).resetValue();
    for (UIComponent child : component.getChildren())
      reset(child);
    for (UIComponent facet : component.getFacets().values())
      reset(facet);
  }
}
