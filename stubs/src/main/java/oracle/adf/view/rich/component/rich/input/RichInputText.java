/*
 * Stand-in for the host UI framework's text field: Trinidad's CoreInputText renders it. Adds the
 * host's client-component flag and its visible property, which hides the field by a display style
 * while keeping it in the page for partial refresh.
 */
package oracle.adf.view.rich.component.rich.input;

import org.apache.myfaces.trinidad.component.core.input.CoreInputText;

/**
 * The host framework's text field.
 */
public class RichInputText extends CoreInputText
{
  private static final String HIDDEN = ";display:none;";

  /**
   * Marks whether the field needs a client-side component; kept as an attribute.
   */
  public void setClientComponent(boolean clientComponent)
  {
    getAttributes().put("clientComponent", clientComponent);
  }

  /**
   * Shows or hides the field; a hidden field is still rendered, with display:none.
   */
  public void setVisible(boolean visible)
  {
    String style = getInlineStyle() == null ? "" : getInlineStyle().replace(HIDDEN, "");
    setInlineStyle(visible ? style : style + HIDDEN);
  }
}
