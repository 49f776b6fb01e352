/*
 * Stand-in for the host UI framework's group panel: Trinidad's CorePanelGroupLayout renders it.
 * Adds the host's alignment attributes and its visible property, which hides the panel by a
 * display style while keeping it in the page for partial refresh. The stand-in's renderer
 * (oracle.adf.view.rich.render.PanelGroupLayoutRenderer) writes its client id always.
 */
package oracle.adf.view.rich.component.rich.layout;

import oracle.adf.view.rich.render.PanelGroupLayoutRenderer;

import org.apache.myfaces.trinidad.component.core.layout.CorePanelGroupLayout;

/**
 * The host framework's group panel.
 */
public class RichPanelGroupLayout extends CorePanelGroupLayout
{
  private static final String HIDDEN = ";display:none;";

  /**
   * Creates the panel, rendered by the stand-in's renderer.
   */
  public RichPanelGroupLayout()
  {
    super(PanelGroupLayoutRenderer.RENDERER_TYPE);
  }

  /**
   * Sets the horizontal alignment of the children; kept as an attribute.
   */
  public void setHalign(String halign)
  {
    getAttributes().put("halign", halign);
  }

  /**
   * Sets the vertical alignment of the children; kept as an attribute.
   */
  public void setValign(String valign)
  {
    getAttributes().put("valign", valign);
  }

  /**
   * Shows or hides the panel; a hidden panel is still rendered, with display:none.
   */
  public void setVisible(boolean visible)
  {
    String style = getInlineStyle() == null ? "" : getInlineStyle().replace(HIDDEN, "");
    setInlineStyle(visible ? style : style + HIDDEN);
  }
}
