/*
 * English texts of the pins of saved page states, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the pins of saved page states.
 */
public class PinningBundle extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return CONTENTS;
    }

    private static final Object[][] CONTENTS = {
        { "ACTIVATE_PIN_ERROR_MESSAGE", "Could not open pin {0}." },
        { "ADD_PIN_ERROR_MESSAGE", "Could not add the pin." },
        { "ADD_PIN_SUCCESS_MESSAGE", "The pin was added." },
        { "INVALID_PIN_MESSAGE", "The pin is not valid. {0}" },
        { "OVERWRITE_PIN_ERROR_MESSAGE", "Could not replace pin {0}." },
        { "OVERWRITE_PIN_SUCCESS_MESSAGE", "Pin {0} was replaced." },
        { "REMOVE_PIN_ERROR_MESSAGE", "Could not remove the pin." },
        { "REMOVE_PIN_SUCCESS_MESSAGE", "The pin was removed." },
    };
}
