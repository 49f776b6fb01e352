/*
 * Stand-in for the host UI framework's inline frame. Trinidad has no inline frame, so the stand-in
 * writes the iframe element itself, with its client id and the "source" attribute as its address.
 */
package oracle.adf.view.rich.component.rich.output;

import java.io.IOException;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The host framework's inline frame.
 */
public class RichInlineFrame extends UIComponentBase
{
  /**
   * The family of output components.
   */
  @Override
  public String getFamily()
  {
    return "javax.faces.Output";
  }

  /**
   * Opens the iframe element.
   */
  @Override
  public void encodeBegin(FacesContext context) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("iframe", this);
    writer.writeAttribute("id", getClientId(context), "id");
    Object source = getAttributes().get("source");
    if (source != null)
      writer.writeURIAttribute("src", source, "source");
  }

  /**
   * Closes the iframe element.
   */
  @Override
  public void encodeEnd(FacesContext context) throws IOException
  {
    context.getResponseWriter().endElement("iframe");
  }
}
