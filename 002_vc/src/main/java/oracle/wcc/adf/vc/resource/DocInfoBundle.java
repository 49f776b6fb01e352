/*
 * English texts of the document properties, links and content download, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the document properties, links and content download.
 */
public class DocInfoBundle extends ListResourceBundle
{
    /**
     * Supplies the table that ListResourceBundle turns into its key lookup; keys are matched
     * exactly, case included.
     */
    @Override
    protected Object[][] getContents()
    {
        // Returns the static table unchanged; the bundle keeps no other state.
        return CONTENTS;
    }

    /**
     * Singular and plural keys come in pairs: DELETE_REVISION_TITLE takes the revision, and
     * DELETE_REVISIONS_TITLE takes a count, so 3 gives "Delete 3 Revisions". REV_TABS_CURRENT_TAB
     * and REV_TABS_INACTIVE_TAB_ACC also take the revision in {0}. The comma after the last row is
     * allowed by Java and adds no row.
     */
    private static final Object[][] CONTENTS = {
        { "ACC_ACTN_REV_TAB_MSG", "Show revision {0}" },
        { "CS_CONTENT_NOT_ACCESSIBLE", "The content cannot be opened." },
        { "CS_CONTENT_NOT_ACCESSIBLE_CAUSE", "You do not have access to this content." },
        { "DELETE_REVISIONS_CONFIRM_MESSAGE", "Delete the selected revisions for good?" },
        { "DELETE_REVISIONS_TITLE", "Delete {0} Revisions" },
        { "DELETE_REVISION_CONFIRM_MESSAGE", "Delete this revision for good?" },
        { "DELETE_REVISION_TITLE", "Delete Revision {0}" },
        { "ERROR_MESSAGE_DDOCNAME_DID_MISMATCH", "The content id and the revision id do not belong to the same document." },
        { "ERROR_MESSAGE_INVALID_DID", "The revision id is not valid." },
        { "ERROR_MESSAGE_INVALID_DOCUMENT", "The document does not exist or you cannot see it." },
        { "ERROR_MESSAGE_INVALID_REVISION", "The revision does not exist or you cannot see it." },
        { "ERROR_MESSAGE_MISSING_DDOCNAME", "The content id is missing." },
        { "ERROR_MESSAGE_MISSING_DDOCNAME_AND_DID", "Give a content id or a revision id." },
        { "GET_LINKS_ADDITIONAL_LINK", "Additional link" },
        { "GET_LINKS_LATEST_REVISION_MESSAGE", "These links always open the latest revision." },
        { "GET_LINKS_SPECIFIC_REVISION_MESSAGE", "These links open this revision." },
        { "REV_TABS_CURRENT_TAB", "Revision {0}" },
        { "REV_TABS_HOVER_TEXT_AUTHOR", "Author: {0}" },
        { "REV_TABS_INACTIVE_TAB_ACC", "Revision {0}, not selected" },
        { "WARNING_MESSAGE_LATEST_REVISION_INSTEAD_OF_SPECIFIED", "The given revision was not found; the latest revision is shown." },
    };
}
