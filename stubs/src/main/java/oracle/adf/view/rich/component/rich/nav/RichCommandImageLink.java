/*
 * Stand-in for the host UI framework's command link with an icon: Trinidad's CoreCommandLink
 * renders it, and the icon is an image that the stand-in keeps as the link's first child.
 */
package oracle.adf.view.rich.component.rich.nav;

import javax.faces.component.UIComponent;

import org.apache.myfaces.trinidad.component.core.nav.CoreCommandLink;
import org.apache.myfaces.trinidad.component.core.output.CoreImage;

/**
 * The host framework's command link with an icon.
 */
public class RichCommandImageLink extends CoreCommandLink
{
  /**
   * Sets the address of the icon that the link shows.
   */
  public void setIcon(String icon)
  {
    UIComponent first = getChildCount() > 0 ? getChildren().get(0) : null;
    CoreImage image = first instanceof CoreImage ? (CoreImage) first : new CoreImage();
    if (image != first)
      getChildren().add(0, image);
    image.setSource(icon);
  }

  /**
   * Sets the address of the icon shown while the pointer is over the link; kept as an attribute.
   */
  public void setHoverIcon(String hoverIcon)
  {
    getAttributes().put("hoverIcon", hoverIcon);
  }
}
