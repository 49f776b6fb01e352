/*
 * English texts of the libraries and their operations, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the libraries and their operations.
 */
public class LibrariesBundle extends ListResourceBundle
{
    /**
     * Overrides the one abstract method; this bundle's texts come only from the table below, and
     * the inherited methods look a key up there before asking any parent bundle.
     */
    @Override
    protected Object[][] getContents()
    {
        // Returns the shared static array, so nothing is computed per call. TRASH,
        // ENTERPRISE_LIBRARY and SYSTEM_LIBRARY also appear in MainBundle or FavoritesBundle, and
        // the class a caller names decides which of those texts it gets.
        return CONTENTS;
    }

    /**
     * Plain keys such as FOLDER give a bare type name, and the matching _ALT key takes the item's
     * name, so FOLDER_ALT with "Reports" reads "Folder Reports". In the CREATED_ and MODIFIED_
     * families the user's position differs: the RECENTLY and 1_HOUR keys take only the user, in
     * {0}. The N_MINUTES, 1_DAY and MORE_THAN_1_DAY keys take the user in {1}, after a minute
     * count, a time of day or another value in {0}; for example, 5 and "user1" give "Created 5
     * minutes ago by user1".
     */
    private static final Object[][] CONTENTS = {
        { "CLOUD_FOLDER", "Cloud folder" },
        { "CLOUD_FOLDER_ALT", "Cloud folder {0}" },
        { "CREATED_1_DAY_EARLIER", "Created yesterday at {0} by {1}" },
        { "CREATED_1_HOUR_EARLIER", "Created an hour ago by {0}" },
        { "CREATED_MORE_THAN_1_DAY_EARLIER", "Created {0} by {1}" },
        { "CREATED_N_MINUTES_EARLIER", "Created {0} minutes ago by {1}" },
        { "CREATED_RECENTLY", "Created just now by {0}" },
        { "DELETE_LIBRARY_CONFIRM_MESSAGE", "Delete this library for good?" },
        { "DELETE_LIBRARY_INFO_MESSAGE", "Its folders and documents are deleted too." },
        { "DELETE_SHORTCUT_LIBRARY_INFO_MESSAGE", "Only the shortcut is deleted, not the library." },
        { "DELETE_TRASHED_LIBRARY_DETAIL", "Library {0}" },
        { "ENTERPRISE_LIBRARY", "Library" },
        { "ENTERPRISE_LIBRARY_ALT", "Library {0}" },
        { "FOLDER", "Folder" },
        { "FOLDER_ALT", "Folder {0}" },
        { "LIBRARY_DELETE_SUCCESS", "{0} libraries were deleted." },
        { "LIBRARY_DELETE_SUCCESS_WITH_TIMEOUT", "{0} libraries were deleted; some are still being deleted." },
        { "LIBRARY_DELETE_WARNING", "Not all libraries could be deleted." },
        { "LIBRARY_FOLLOW_ERROR", "Could not follow library {0}." },
        { "LIBRARY_FOLLOW_SUCCESS", "You now follow library {0}." },
        { "LIBRARY_SINGLE_DELETE_ERROR", "Could not delete library {0}." },
        { "LIBRARY_SINGLE_DELETE_SUCCESS", "Library {0} was deleted." },
        { "LIBRARY_SINGLE_DELETE_SUCCESS_WITH_TIMEOUT", "Library {0} is still being deleted." },
        { "LIBRARY_TRASH_DELETE_SUCCESS", "{0} libraries were moved to the {1}." },
        { "LIBRARY_TRASH_DELETE_SUCCESS_WITH_TIMEOUT", "{0} libraries were moved to the {1}; some are still being moved." },
        { "LIBRARY_TRASH_DELETE_WARNING", "Not all libraries could be moved to the trash." },
        { "LIBRARY_TRASH_SINGLE_DELETE_ERROR", "Could not move library {0} to the trash." },
        { "LIBRARY_TRASH_SINGLE_DELETE_SUCCESS", "Library {0} was moved to the {1}." },
        { "LIBRARY_TRASH_SINGLE_DELETE_SUCCESS_WITH_TIMEOUT", "Library {0} is still being moved to the {1}." },
        { "LIBRARY_UNFOLLOW_ERROR", "Could not stop following library {0}." },
        { "LIBRARY_UNFOLLOW_SUCCESS", "You no longer follow library {0}." },
        { "MODIFIED_1_DAY_EARLIER", "Changed yesterday at {0} by {1}" },
        { "MODIFIED_1_HOUR_EARLIER", "Changed an hour ago by {0}" },
        { "MODIFIED_MORE_THAN_1_DAY_EARLIER", "Changed {0} by {1}" },
        { "MODIFIED_N_MINUTES_EARLIER", "Changed {0} minutes ago by {1}" },
        { "MODIFIED_RECENTLY", "Changed just now by {0}" },
        { "QUERY_FOLDER_ALT", "Saved search {0}" },
        { "RETENTION_FOLDER", "Retention folder" },
        { "RETENTION_FOLDER_ALT", "Retention folder {0}" },
        { "SHORTCUT_CREATE_FAILURE", "Could not create a shortcut to {0}." },
        { "SHORTCUT_CREATE_SUCCESS", "A shortcut to {0} was created in {1}." },
        { "SHORTCUT_FOR_TEXT", "Shortcut to {0}" },
        { "SHORTCUT_NO_PATH_SELECTED", "Choose where to put the shortcut." },
        { "SYSTEM_LIBRARY", "System library" },
        { "SYSTEM_LIBRARY_ALT", "System library {0}" },
        { "TRASH", "Trash" },
        { "UPDATE_FOLDER_ERROR_MESSAGE", "Could not update folder {0}." },
        { "UPDATE_FOLDER_SUCCESS_MESSAGE", "Folder {0} was updated." },
        { "UPDATE_LIBRARY_ERROR_MESSAGE", "Could not update library {0}." },
        { "UPDATE_LIBRARY_SUCCESS_MESSAGE", "Library {0} was updated." },
    };
}
