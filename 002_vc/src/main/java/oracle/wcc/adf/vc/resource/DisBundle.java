/*
 * English texts of the desktop integration pages, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the desktop integration pages.
 */
public class DisBundle extends ListResourceBundle
{
    /**
     * The only override; a key missing from this table makes the inherited getString throw a
     * MissingResourceException, unless a parent bundle holds that key.
     */
    @Override
    protected Object[][] getContents()
    {
        // No copy is made: the static array itself goes to ListResourceBundle, which builds its
        // map from it once.
        return CONTENTS;
    }

    /**
     * All fourteen keys start with ERROR_MESSAGE_, and four of the texts take a single argument.
     * For example, NO_CHECKIN_NEW_FORM given "Invoice" reads "Profile Invoice has no check-in
     * form."
     */
    private static final Object[][] CONTENTS = {
        { "ERROR_MESSAGE_CANNOT_RESOLVE_DPTRIGGERVALUE", "No profile matches the given trigger value." },
        { "ERROR_MESSAGE_FFOLDERGUID_NOT_A_LIBRARY", "The given folder is not a library." },
        { "ERROR_MESSAGE_FFOLDERGUID_SHOULD_NOT_BE_A_LIBRARY", "The given folder is a library, not a folder." },
        { "ERROR_MESSAGE_INVALID_BATCH_ID", "The batch id is not valid." },
        { "ERROR_MESSAGE_INVALID_FORM_ID", "The form id is not valid." },
        { "ERROR_MESSAGE_MISSING_DPTRIGGERVALUE", "The profile trigger value is missing." },
        { "ERROR_MESSAGE_NO_ADVANCED_SEARCH_FORM", "Profile {0} has no advanced search form." },
        { "ERROR_MESSAGE_NO_CHECKIN_NEW_FORM", "Profile {0} has no check-in form." },
        { "ERROR_MESSAGE_NO_CHECKIN_REVISION_FORM", "There is no form to check in a revision." },
        { "ERROR_MESSAGE_NO_PROPAGATE_METADATA_CAPABILITY", "You cannot propagate metadata in folder {0}." },
        { "ERROR_MESSAGE_NO_SELECTION", "Nothing is selected." },
        { "ERROR_MESSAGE_NO_SIGN_AND_APPROVE_CAPABILITY", "You cannot sign and approve {0}." },
        { "ERROR_MESSAGE_PAGE_EXPIRED", "This page has expired. Open it again." },
        { "ERROR_MESSAGE_RETAINED_FORM_NOT_FOUND", "The saved form was not found." },
    };
}
