/*
 * Stand-in for the host UI framework's help provider, the base of the application's provider of
 * help topics.
 */
package oracle.adf.view.rich.help;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Provides help for topics by id.
 */
public class ResourceBundleHelpProvider
{
  /**
   * The address of the external help for the topic; none by default.
   */
  protected String getExternalUrl(FacesContext context, UIComponent component, String topicId)
  {
    return null;
  }
}
