/*
 * English texts of the clipboard of renditions, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the clipboard of renditions.
 */
public class AssetsBundle extends ListResourceBundle
{
    /**
     * Overrides the one abstract method of ListResourceBundle; all lookups of these texts go
     * through the inherited getString and getObject.
     */
    @Override
    protected Object[][] getContents()
    {
        // Returns the same static array on every call; ListResourceBundle reads it into its own
        // lookup table when the first key is asked for, so the order of the rows does not matter.
        return CONTENTS;
    }

    /**
     * ADD_TO_BASKET_SUCCESS takes two arguments: given "Report" and "Clipboard" it reads "Report
     * was added to the Clipboard." The key ending in SUCCESS_ERROR holds the failure text for the
     * rendition links.
     */
    private static final Object[][] CONTENTS = {
        { "ADD_TO_BASKET_ERROR", "Could not add {0} renditions to the clipboard." },
        { "ADD_TO_BASKET_SUCCESS", "{0} was added to the {1}." },
        { "CLEAR_BASKET_ERROR", "Could not clear the clipboard." },
        { "CLEAR_BASKET_SUCCESS", "The clipboard was cleared." },
        { "CLIPBOARD_DOC_THUMB_ACC_ALT", "Document {0}, revision {1}, title {2}" },
        { "CLIPBOARD_DOC_THUMB_ALT", "Document {0}, revision {1}" },
        { "DELETE_RENDITIONS_ERROR", "Could not remove the renditions." },
        { "DELETE_RENDITIONS_SUCCESS", "The renditions were removed." },
        { "EMAIL_CLIPBOARD_LINKS_ERROR", "Could not e-mail the clipboard links." },
        { "EMAIL_CLIPBOARD_LINKS_SUCCESS", "The clipboard links were e-mailed." },
        { "EMAIL_RENDITION_LINKS_SUCCESS", "The rendition links of {0} were e-mailed." },
        { "EMAIL_RENDITION_LINKS_SUCCESS_ERROR", "Could not e-mail the rendition links of {0}." },
        { "REMOVE_FROM_BASKET_ERROR", "Could not remove {0} renditions from the clipboard." },
        { "REMOVE_FROM_BASKET_SUCCESS", "{0} renditions were removed from the clipboard." },
        { "RENDITION_CLIPBOARD", "Clipboard" },
        { "REVISION_LABEL", "Revision {0}" },
    };
}
