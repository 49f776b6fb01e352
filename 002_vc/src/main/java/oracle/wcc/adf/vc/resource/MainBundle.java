/*
 * English texts of the main page and texts shared by several pages, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the main page and texts shared by several pages.
 */
public class MainBundle extends ListResourceBundle
{
    /**
     * WccGuidanceMessage names this class when it formats its text, so the key a guidance message
     * is created with is looked up in this table. That same key is what the user's accessibility
     * preferences record when the message is switched off. Renaming a GUIDANCE_MESSAGE_ key
     * therefore means changing the callers too, and a switch-off saved under the old key no longer
     * matches.
     */
    @Override
    protected Object[][] getContents()
    {
        // Returns the static table as is; ListResourceBundle copies its rows into a map the first
        // time a key is read, so row order has no effect on lookup. A key absent here makes
        // getString throw a MissingResourceException unless a parent bundle holds it.
        return CONTENTS;
    }

    /**
     * The suffix of ANNOTATION_PRIVILEGES_GRANTED_1, _2 and _3 matches the number of arguments
     * each text takes; "Read" and "Write" with _2 give "Annotation privileges: Read, Write".
     * IN_ONE_HOUR and ONE_HOUR_AGO hold the same texts as IN_X_MINUTES and X_MINUTES_AGO and
     * likewise put a minute count in {0}, so 60 gives "In 60 minutes".
     * GUIDANCE_MESSAGE_ENTER_SEARCH_MODE takes two names. DYNAMIC_WINDOW_TITLE and
     * LABEL_WITH_COLON add only a separator around their arguments, as "Reports" gives "Reports:".
     */
    private static final Object[][] CONTENTS = {
        { "ALL_OTHER_ITEMS", "All other items" },
        { "ANNOTATION_PRIVILEGES", "Annotation privileges" },
        { "ANNOTATION_PRIVILEGES_GRANTED_1", "Annotation privileges: {0}" },
        { "ANNOTATION_PRIVILEGES_GRANTED_2", "Annotation privileges: {0}, {1}" },
        { "ANNOTATION_PRIVILEGES_GRANTED_3", "Annotation privileges: {0}, {1}, {2}" },
        { "CANCEL_BUTTON", "Cancel" },
        { "CHOOSE_DESTINATION_PROFILE_MESSAGE", "Choose where to put {0}, or choose a profile to upload it without a folder." },
        { "CHOOSE_DESTINATION_PROFILE_MESSAGE_SHORT", "Choose where to put {0}." },
        { "CONTENT_SERVER_VERSION", "Content server version {0}" },
        { "CREATE_LIBRARY_ERROR_MESSAGE", "Could not create library {0}." },
        { "CREATE_LIBRARY_SUCCESS_MESSAGE", "Library {0} was created." },
        { "DELETE_FROM_TRASH_ERROR_MSG", "Could not delete the items from the trash." },
        { "DELETE_FROM_TRASH_TIMEOUT_MSG", "Deleting from the trash takes longer than expected and goes on in the background." },
        { "DELETE_TRASHED_MULTI_CONFIRM_MSG", "Delete the selected items for good?" },
        { "DELETE_TRASHED_MULTI_DETAIL_MSG", "{0} items are selected." },
        { "DELETE_TRASHED_MULTI_INFO_MSG", "Deleted items cannot be restored." },
        { "DIS_SERVER_NAME_ERROR_MESSAGE", "The server name is not valid." },
        { "DYNAMIC_WINDOW_TITLE", "{0} - {1}" },
        { "EMPTY_TRASH_ERROR_MSG", "Could not empty the trash." },
        { "EMPTY_TRASH_SUCCESS_CLOUD_FOLDER_NO_ACCESS_MSG", "The trash was emptied, except cloud folders you cannot access." },
        { "EMPTY_TRASH_SUCCESS_MSG", "The trash was emptied." },
        { "EMPTY_TRASH_TIMEOUT_MSG", "Emptying the trash takes longer than expected and goes on in the background." },
        { "ENTERPRISE_LIBRARIES", "Libraries" },
        { "ENTERPRISE_LIBRARY", "Library" },
        { "ERROR_INVALID_PARAMETER_VALUE", "The value of parameter {0} is not valid." },
        { "ERROR_MESSAGE_AMBIGUOUS_FOLDER_REFERENCE", "Give either a folder id or a path, not both." },
        { "ERROR_MESSAGE_CANNOT_RESOLVE_FOLDER", "The folder does not exist or you cannot see it." },
        { "ERROR_MESSAGE_INVALID_FOLDER_GUID", "The folder id is not valid." },
        { "ERROR_MESSAGE_MISSING_FOLDER", "The folder is missing." },
        { "FAVORITES", "Favorites" },
        { "FOLDER_LOV_FIND_BY_ID_ERROR", "Could not find the folder: {0}" },
        { "FOLDER_LOV_FOLDER_PLACEHOLDER_TEXT", "Choose a library first" },
        { "FOLDER_LOV_SEARCH_PLACEHOLDER_TEXT", "Search folders in {0}" },
        { "FOLDER_ROOT", "Folders" },
        { "GUIDANCE_MESSAGE_CHECKED_OUT_CONTENT_SYSTEM_LIBRARY", "These are the documents checked out to you." },
        { "GUIDANCE_MESSAGE_CONTENT_IN_WORKFLOW_SYSTEM_LIBRARY", "These are the documents in workflow that are waiting for you." },
        { "GUIDANCE_MESSAGE_ENTER_BROWSE_MODE", "You are browsing {0}." },
        { "GUIDANCE_MESSAGE_ENTER_SEARCH_MODE", "You are searching {0} and the folders in {1}." },
        { "GUIDANCE_MESSAGE_EXPIRED_CONTENT_SYSTEM_LIBRARY", "These are the expired documents." },
        { "GUIDANCE_MESSAGE_FAVORITES_ORDER", "Your favorites are listed in the order you added them." },
        { "GUIDANCE_MESSAGE_SAVED_SEARCH", "These are the results of the saved search {0}." },
        { "GUIDANCE_MESSAGE_SAVED_SEARCH_FOR_ANONYMOUS_USER", "These are the results of the saved search {0}. Sign in to see more." },
        { "GUIDANCE_MESSAGE_SEARCH_TEXT_IN_BROWSE_MODE", "Showing the documents in {0} that match {1}." },
        { "GUIDANCE_MESSAGE_SEARCH_TEXT_IN_CIW", "Showing the documents in workflow that match {0}." },
        { "GUIDANCE_MESSAGE_SEARCH_TEXT_IN_SEARCH_MODE", "Showing the documents that match {0}." },
        { "GUIDANCE_MESSAGE_SEARCH_TEXT_IN_TRASH_BROWSE_MODE", "Showing the items in {0} that match {1}." },
        { "GUIDANCE_MESSAGE_WORK_IN_PROGRESS_SYSTEM_LIBRARY", "These are the documents still in progress." },
        { "INVALID_DIS_SERVER_NAME", "Use only letters, digits, spaces, dashes, underscores and commas." },
        { "IN_LESS_THAN_ONE_MINUTE", "In less than a minute" },
        { "IN_ONE_HOUR", "In {0} minutes" },
        { "IN_X_MINUTES", "In {0} minutes" },
        { "LABEL_WITH_COLON", "{0}:" },
        { "LESS_THAN_ONE_MINUTE_AGO", "Less than a minute ago" },
        { "LIBRARIES", "Libraries" },
        { "LOV_REQUIRED_ERROR_MESSAGE", "Select at least one value." },
        { "LOV_SPECIFY_A_LIBRARY", "Choose a library." },
        { "MESSAGE_TYPE_CONFIRMATION", "Confirmation" },
        { "MESSAGE_TYPE_ERROR", "Error" },
        { "MESSAGE_TYPE_INFORMATION", "Information" },
        { "MESSAGE_TYPE_STOPPED", "Stopped" },
        { "MESSAGE_TYPE_WARNING", "Warning" },
        { "NO_DESTINATION_SELECTED_ERROR", "Choose a destination." },
        { "NO_PROFILE_CHOOSE_PROFILE_ERROR", "Choose a profile." },
        { "NO_UPDATES_MESSAGE", "Nothing was changed." },
        { "OK_BUTTON", "OK" },
        { "ONE_HOUR_AGO", "{0} minutes ago" },
        { "RESTORE_FROM_TRASH_ERROR_MSG", "Could not restore the items from the trash." },
        { "RESTORE_FROM_TRASH_TIMEOUT_MSG", "Restoring takes longer than expected and goes on in the background." },
        { "SEARCH_ALL_FOLDERS", "Search all folders" },
        { "SEARCH_ALL_LIBRARIES", "Search all libraries" },
        { "SEARCH_IN_THIS_FOLDER", "Search in this folder" },
        { "SEARCH_IN_THIS_LIBRARY", "Search in this library" },
        { "SYSTEM_LIBRARIES", "System Libraries" },
        { "TRASH", "Trash" },
        { "TRASHED_MULTI_DELETE_SUCCESS_MSG", "{0} items were deleted for good." },
        { "TRASH_MULTIPLE_RESTORE_SUCCESS", "{0} items were restored." },
        { "TRASH_SINGLE_RESTORE_SUCCESS", "{0} was restored." },
        { "WEBCENTERCONTENT", "Content Manager" },
        { "WEB_UI_VERSION", "Web UI version {0}" },
        { "X_MINUTES_AGO", "{0} minutes ago" },
    };
}
