/*
 * English texts of the folder operations, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the folder operations.
 */
public class FoldersBundle extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this once per bundle instance, when the first key is looked up or
     * the keys are listed, and keeps the rows in its own map afterwards; a text changed in the
     * array after that point is not seen by that instance. SHORTCUT_CREATE_FAILURE,
     * SHORTCUT_CREATE_SUCCESS and SHORTCUT_NO_PATH_SELECTED also exist in LibrariesBundle. The
     * first two read differently there, and an edit to one table does not reach the other.
     */
    @Override
    protected Object[][] getContents()
    {
        // Hands back the static table itself. ListResourceBundle reads element 0 of each row as
        // the String key and element 1 as the value, so every row must keep that shape: a
        // non-String key fails with a ClassCastException, and a null key or value fails with a
        // NullPointerException while the map is built. The rows are put into a HashMap in order,
        // so when a key appears twice the later row wins, and where a row sits has no other effect
        // on lookup.
        return CONTENTS;
    }

    /**
     * Keys come in families that differ by outcome and scale. Single-item keys such as
     * FOLDER_SINGLE_DELETE_SUCCESS take the name in {0}; multi-item keys such as
     * FOLDER_DELETE_SUCCESS take a count there; the WITH_TIMEOUT and TIMEOUT variants report work
     * still going on. The trash keys put a second argument after "moved to the": given "Reports"
     * and "Trash", FOLDER_SINGLE_TRASH_DELETE_SUCCESS reads "Folder Reports was moved to the
     * Trash." Copy and move keys take the source in {0} and the destination in {1}.
     * DELETE_TRASHED_CLOUD_FOLDER_DETAIL_MSG is made only of its two arguments joined by a space.
     */
    private static final Object[][] CONTENTS = {
        { "CFL_SHARE_ERROR", "Could not share the cloud folder." },
        { "CFL_SHARE_SUCCESS", "The cloud folder was shared." },
        { "CFL_UNSHARE_ERROR", "Could not stop sharing the cloud folder." },
        { "CFL_UNSHARE_SUCCESS", "The cloud folder is no longer shared." },
        { "CONFLICT_SINGLE_FLD_RENAME_COPY_DESC", "Keep both and rename the copy." },
        { "CONFLICT_SINGLE_FLD_STOP_OPERATION_DESC", "Stop and copy nothing." },
        { "DCS_FLD_COPY_COPIED_SUCCESSFULLY", "Folder {0} was copied to cloud folder {1}." },
        { "DCS_FLD_COPY_COPY_ERROR", "Could not copy folder {0} to cloud folder {1}." },
        { "DELETE_DCS_CONFIRM_MESSAGE", "Delete this cloud folder for good?" },
        { "DELETE_DCS_INFO_MESSAGE", "Its content is deleted for all members." },
        { "DELETE_FLD_SHORTCUT_ERROR", "Could not delete shortcut {0}." },
        { "DELETE_FLD_SHORTCUT_SUCCESS", "Shortcut {0} was deleted." },
        { "DELETE_FOLDER_CONFIRM_MESSAGE", "Delete this folder for good?" },
        { "DELETE_FOLDER_INFO_MESSAGE", "The folder is deleted with everything in it." },
        { "DELETE_FOLDER_QFL_CONFIRM_MESSAGE", "Delete the selected folders and saved searches for good?" },
        { "DELETE_FOLDER_QFL_INFO_MESSAGE", "Folders are deleted with everything in them; saved searches only lose the search." },
        { "DELETE_MULTI_FOLDER_CONFIRM_MESSAGE", "Delete the selected folders for good?" },
        { "DELETE_MULTI_QFL_CONFIRM_MESSAGE", "Delete the selected saved searches?" },
        { "DELETE_QFL_CONFIRM_MESSAGE", "Delete this saved search?" },
        { "DELETE_QFL_INFO_MESSAGE", "Only the search is deleted, not the documents it finds." },
        { "DELETE_SHORTCUT_FOLDER_INFO_MESSAGE", "Only the shortcut is deleted, not its folder." },
        { "DELETE_TRASHED_CLOUD_FOLDER_DETAIL_MSG", "{0} {1}" },
        { "DELETE_TRASHED_FOLDER_DETAIL", "Folder {0}" },
        { "DELETE_TRASHED_MULTI_CLOUD_FOLDER_NO_ACCESS_MSG", "Cloud folders you cannot access were not deleted." },
        { "DELETE_TRASHED_SINGLE_CLOUD_FOLDER_NO_ACCESS_MSG", "You cannot access this cloud folder, so it was not deleted." },
        { "DELETE_TRASH_DCS_CONFIRM_MESSAGE", "Move this cloud folder to the trash?" },
        { "DELETE_TRASH_DCS_INFO_MESSAGE", "Its content moves to the trash for all members." },
        { "DELETE_TRASH_FLD_SHORTCUT_ERROR", "Could not move shortcut {0} to the trash." },
        { "DELETE_TRASH_FLD_SHORTCUT_SUCCESS", "Shortcut {0} was moved to the {1}." },
        { "DELETE_TRASH_FOLDER_CONFIRM_MESSAGE", "Move this folder to the trash?" },
        { "DELETE_TRASH_FOLDER_QFL_CONFIRM_MESSAGE", "Move the selected folders and saved searches to the trash?" },
        { "DELETE_TRASH_MULTI_FOLDER_CONFIRM_MESSAGE", "Move the selected folders to the trash?" },
        { "DELETE_TRASH_MULTI_QFL_CONFIRM_MESSAGE", "Move the selected saved searches to the trash?" },
        { "DELETE_TRASH_QFL_CONFIRM_MESSAGE", "Move this saved search to the trash?" },
        { "FLD_COPY_COPIED_SUCCESSFULLY", "Folder {0} was copied to {1}." },
        { "FLD_COPY_COPY_ERROR", "Could not copy folder {0} to {1}." },
        { "FLD_COPY_NO_DEST_SELECTED", "Choose where to copy the folder." },
        { "FLD_COPY_TIMEOUT", "Copying folder {0} to {1} takes longer than expected and goes on in the background." },
        { "FLD_FOLLOW_ERROR", "Could not follow folder {0}." },
        { "FLD_FOLLOW_SUCCESSFUL", "You now follow folder {0}." },
        { "FLD_MOVE_MOVED_SUCCESSFULLY", "Folder {0} was moved to {1}." },
        { "FLD_MOVE_MOVE_ERROR", "Could not move folder {0} to {1}." },
        { "FLD_MOVE_NO_DEST_SELECTED", "Choose where to move the folder." },
        { "FLD_MOVE_TIMEOUT", "Moving folder {0} to {1} takes longer than expected and goes on in the background." },
        { "FLD_PROPAGATE_GENERAL_ERROR", "Could not propagate the metadata of folder {0}." },
        { "FLD_PROPAGATE_SUCCESSFUL", "The metadata of folder {0} was propagated." },
        { "FLD_PROPAGATE_TIMEOUT", "Propagating the metadata of folder {0} goes on in the background." },
        { "FLD_UNFOLLOW_ERROR", "Could not stop following folder {0}." },
        { "FLD_UNFOLLOW_SUCCESSFUL", "You no longer follow folder {0}." },
        { "FOLDER_DELETE_SUCCESS", "{0} folders were deleted." },
        { "FOLDER_DELETE_SUCCESS_WITH_TIMEOUT", "{0} folders were deleted; some are still being deleted." },
        { "FOLDER_DELETE_WARNING", "Not all folders could be deleted." },
        { "FOLDER_SINGLE_DELETE_ERROR", "Could not delete folder {0}." },
        { "FOLDER_SINGLE_DELETE_SUCCESS", "Folder {0} was deleted." },
        { "FOLDER_SINGLE_DELETE_SUCCESS_WITH_TIMEOUT", "Folder {0} is still being deleted." },
        { "FOLDER_SINGLE_TRASH_DELETE_ERROR", "Could not move folder {0} to the trash." },
        { "FOLDER_SINGLE_TRASH_DELETE_SUCCESS", "Folder {0} was moved to the {1}." },
        { "FOLDER_SINGLE_TRASH_DELETE_SUCCESS_WITH_TIMEOUT", "Folder {0} is still being moved to the {1}." },
        { "FOLDER_TRASH_DELETE_SUCCESS", "{0} folders were moved to the {1}." },
        { "FOLDER_TRASH_DELETE_SUCCESS_WITH_TIMEOUT", "{0} folders were moved to the {1}; some are still being moved." },
        { "FOLDER_TRASH_DELETE_WARNING", "Not all folders could be moved to the trash." },
        { "PROPAGATE_SELECT_A_FIELD", "Select at least one field." },
        { "QFL_COPY_COPIED_SUCCESSFULLY", "Saved search {0} was copied to {1}." },
        { "QFL_COPY_COPY_ERROR", "Could not copy saved search {0} to {1}." },
        { "QFL_MOVE_MOVED_SUCCESSFULLY", "Saved search {0} was moved to {1}." },
        { "QFL_MOVE_MOVE_ERROR", "Could not move saved search {0} to {1}." },
        { "QFL_MOVE_NO_DEST_SELECTED", "Choose where to move the saved search." },
        { "QFL_SINGLE_DELETE_ERROR", "Could not delete saved search {0}." },
        { "QFL_SINGLE_DELETE_SUCCESS", "Saved search {0} was deleted." },
        { "QFL_SINGLE_TRASH_DELETE_ERROR", "Could not move saved search {0} to the trash." },
        { "QFL_SINGLE_TRASH_DELETE_SUCCESS", "Saved search {0} was moved to the {1}." },
        { "RENAME_FLD_SHORTCUT_ERROR", "Could not rename shortcut {0}." },
        { "RENAME_FLD_SHORTCUT_SUCCESS", "Shortcut {0} was renamed to {1}." },
        { "RENAME_FOLDER_ERROR_MESSAGE", "Could not rename folder {0}." },
        { "RENAME_FOLDER_SUCCESS_MESSAGE", "Folder {0} was renamed to {1}." },
        { "SFL_COPY_COPIED_SUCCESSFULLY", "Shortcut {0} was copied to {1}." },
        { "SFL_COPY_COPY_ERROR", "Could not copy shortcut {0} to {1}." },
        { "SFL_COPY_NO_DEST_SELECTED", "Choose where to copy the shortcut." },
        { "SFL_MOVE_MOVED_SUCCESSFULLY", "Shortcut {0} was moved to {1}." },
        { "SFL_MOVE_MOVE_ERROR", "Could not move shortcut {0} to {1}." },
        { "SFL_MOVE_NO_DEST_SELECTED", "Choose where to move the shortcut." },
        { "SHORTCUT_CREATE_FAILURE", "Could not create a shortcut to folder {0}." },
        { "SHORTCUT_CREATE_SUCCESS", "A shortcut to folder {0} was created in {1}." },
        { "SHORTCUT_NO_PATH_SELECTED", "Choose where to put the shortcut." },
    };
}
