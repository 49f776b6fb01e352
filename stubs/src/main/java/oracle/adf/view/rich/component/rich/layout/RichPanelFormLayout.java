/*
 * Stand-in for the host UI framework's form layout panel: Trinidad's CorePanelFormLayout renders
 * it. Its visible property hides it by a display style while keeping it in the page for partial
 * refresh.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelFormLayout;

/**
 * The host framework's form layout panel.
 */
public class RichPanelFormLayout extends CorePanelFormLayout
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
