/*
 * English texts of the sign-in page, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the sign-in page.
 */
public class LoginBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "INVALID_CREDENTIALS", "The user name or password is not valid." },
        { "LOGIN", "Sign In" },
    };
}
