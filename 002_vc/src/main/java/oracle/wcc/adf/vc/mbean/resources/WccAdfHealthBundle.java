/*
 * English texts of the health MBean, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.mbean.resources;

import java.util.ListResourceBundle;

/**
 * Texts of the health MBean.
 */
public class WccAdfHealthBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "MSG_WCCADF_CS_CONNECTION_FAILURE", "Could not connect to the content server." },
        { "MSG_WCCADF_CS_CONNECTION_SUCCESS", "Connected to {0} as {1}." },
    };
}
