/*
 * Supplies the external URL for an ADF help topic by asking UrlUtils to build it from the topic
 * id.
 */
package oracle.wcc.adf.vc;

import java.util.logging.Level;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.help.ResourceBundleHelpProvider;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.util.UrlUtils;

public class WccHelpProvider extends ResourceBundleHelpProvider
{
    private final static WccLogger s_Logger = WccLogger.getLogger();

    public WccHelpProvider()
    {
        s_Logger.log(Level.FINE, "constructor");
    }

    protected String getExternalUrl(FacesContext context,
                                    UIComponent component, 
                                    String topicId)
    {
        // A null topic id returns null without calling UrlUtils.
        String url = null;
        if(topicId != null)
          url = UrlUtils.getHelpTopicUrl(topicId);
        return url;
    }
}
