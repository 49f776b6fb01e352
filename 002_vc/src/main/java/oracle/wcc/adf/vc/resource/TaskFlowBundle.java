/*
 * English texts of the embedded task flows, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the embedded task flows.
 */
public class TaskFlowBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "GENERIC_TASK_FLOW_ERROR", "The page could not be opened." },
    };
}
