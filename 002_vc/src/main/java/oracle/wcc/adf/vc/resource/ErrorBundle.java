/*
 * English texts of the error handling, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the error handling.
 */
public class ErrorBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "DEFAULT_ERROR_MESSAGE_FOR_SYSTEM_EXCEPTION", "An unexpected error occurred." },
        { "DEFAULT_ERROR_MESSAGE_FOR_USER_ERROR", "{0}" },
    };
}
