/*
 * Stand-in for the host UI framework's renderer of its group panel: Trinidad's panel group layout
 * renderer, except that it always writes the panel's client id, as the host does for every
 * component that can be a partial target. Trinidad writes none for a generated id (such as that of
 * a panel built in code), so that a partial refresh of the panel would find nothing to replace.
 */
package oracle.adf.view.rich.render;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Renders the host's group panel (RichPanelGroupLayout) with its client id.
 */
public class PanelGroupLayoutRenderer
  extends org.apache.myfaces.trinidadinternal.renderkit.core.xhtml.PanelGroupLayoutRenderer
{
  /**
   * The renderer type of the host's group panel.
   */
  public static final String RENDERER_TYPE = "oracle.adf.rich.PanelGroupLayout";

  /**
   * Writes the client id always.
   */
  @Override
  protected boolean shouldRenderId(FacesContext context, UIComponent component)
  {
    return true;
  }
}
