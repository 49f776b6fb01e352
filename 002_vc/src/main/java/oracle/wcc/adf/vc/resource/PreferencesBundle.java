/*
 * English texts of the preferences dialog, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the preferences dialog.
 */
public class PreferencesBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "ERROR_MESSAGE", "Could not save your preferences." },
        { "NO_SELECTION", "None" },
        { "RECENT_DOCUMENTS", "Recent Documents" },
        { "SUCCESS_MESSAGE", "Your preferences were saved." },
        { "SUCCESS_MESSAGE_FOR_SYSTEM_DEFAULTS", "Your preferences were reset to the system defaults." },
    };
}
