/*
 * Stand-in for the host UI framework's splitter panel: the stand-in lays out its children as a
 * Trinidad group panel, without a movable divider. Its visible property hides it by a display style
 * while keeping it in the page for partial refresh.
 */
package oracle.adf.view.rich.component.rich.layout;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelGroupLayout;

/**
 * The host framework's splitter panel.
 */
public class RichPanelSplitter extends CorePanelGroupLayout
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
