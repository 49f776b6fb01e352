/*
 * Stand-in for the host UI framework's label-and-message panel: Trinidad's CorePanelLabelAndMessage
 * renders it. Its visible property hides it by a display style while keeping it in the page for
 * partial refresh.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelLabelAndMessage;

/**
 * The host framework's label-and-message panel.
 */
public class RichPanelLabelAndMessage extends CorePanelLabelAndMessage
{
  private static final String HIDDEN = ";display:none;";

  /**
   * Shows or hides the panel; a hidden panel is still rendered, with display:none.
   */
  public void setVisible(boolean visible)
  {
    String style = getInlineStyle() == null ? "" : getInlineStyle().replace(HIDDEN, "");
    setInlineStyle(visible ? style : style + HIDDEN);
  }
}
