/*
 * Stand-in for the host UI framework's help provider, the base of the application's provider of
 * help topics. A page reaches a topic's external address through the provider's bean, as
 * #{provider.getHelpTopicUrl(topicId)}.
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

  /**
   * The address of the external help for the topic, for the current component.
   */
  public String getHelpTopicUrl(String topicId)
  {
    FacesContext context = FacesContext.getCurrentInstance();
    return getExternalUrl(context, UIComponent.getCurrentComponent(context), topicId);
  }
}
