/*
 * English texts of the favorites list, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the favorites list.
 */
public class FavoritesBundle extends ListResourceBundle
{
    /**
     * Same override as the other bundles in this package. CLOUD_FOLDER, FOLDER, ENTERPRISE_LIBRARY
     * and SYSTEM_LIBRARY also exist in LibrariesBundle, where their texts differ.
     */
    @Override
    protected Object[][] getContents()
    {
        // The bundle a caller names decides the text: here those shared keys take the name as {0},
        // while in LibrariesBundle they take no argument.
        return CONTENTS;
    }

    /**
     * DOCUMENT_THUMB takes two arguments, the document in {0} and a second part in {1}; given
     * "Plan" and "PDF" it reads "Document Plan, PDF".
     */
    private static final Object[][] CONTENTS = {
        { "BLIND_SHORTCUT_DELETE_SUCCESS", "The broken shortcut {0} was deleted." },
        { "BLIND_SHORTCUT_DOCUMENT_TOOLTIP", "The document of this shortcut is no longer available." },
        { "BLIND_SHORTCUT_ITEM_TOOLTIP", "Target not available" },
        { "CLOUD_FOLDER", "Cloud folder {0}" },
        { "DOCUMENT", "Document {0}" },
        { "DOCUMENT_THUMB", "Document {0}, {1}" },
        { "ENTERPRISE_LIBRARY", "Library {0}" },
        { "FAVORITE_ERROR", "Could not add {0} to your favorites." },
        { "FOLDER", "Folder {0}" },
        { "MARK_AS_FAVORITE", "Add to favorites" },
        { "QUERY_FOLDER", "Saved search {0}" },
        { "RENAME_FAVORITE_ERROR", "Could not rename favorite {0}." },
        { "RENAME_FAVORITE_SUCCESS", "Favorite {0} was renamed to {1}." },
        { "RETENTION_FOLDER", "Retention folder {0}" },
        { "SYSTEM_LIBRARY", "System library {0}" },
        { "UNFAVORITE_ERROR", "Could not remove {0} from your favorites." },
        { "UNMARK_FAVORITE", "Remove from favorites" },
    };
}
