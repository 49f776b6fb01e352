/*
 * English texts of the search bar and its filters, by the keys the code passes to
 * LocalizationUtils.formatMessage; {0}-style arguments as the callers pass them.
 */
package oracle.wcc.adf.vc.resource;

import java.util.ListResourceBundle;

/**
 * Texts of the search bar and its filters.
 */
public class SearchBarBundle extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this the first time any key of this bundle is looked up and copies
     * the rows into its own lookup map. A row with a null key or text makes that first lookup
     * throw a NullPointerException, and a key listed twice keeps only its later text. A bundle for
     * a particular locale that lacks a key falls back to the text here.
     */
    @Override
    protected Object[][] getContents()
    {
        // The same static array is returned on every call, not a copy. Since ListResourceBundle
        // keeps the pairs in its own map, a change to the array after the first lookup would not
        // reach bundles already loaded.
        return CONTENTS;
    }

    /**
     * Each row pairs a key with its English text, and lookup does not depend on the order of the
     * rows. In a text, {0} takes the first argument the caller passes and {1} the second, so
     * FACETED_NAVIGATION with the arguments Type and Report reads Type: Report. Keys ending in _X
     * take one argument. Each _DESC key holds the longer description of the filter its shorter key
     * names; for example, EXPIRED_CONTENT_7 and EXPIRED_CONTENT_7_DESC both speak of 7 days.
     * FOLDERS and FOLDERS_TAG share an English text but are looked up separately, so a translation
     * may word them differently.
     */
    private static final Object[][] CONTENTS = {
        { "ASSETS_TAG", "Clipboard" },
        { "ASSIGNED_TO_YOU", "Assigned to you" },
        { "AUTHORED_BY_YOU", "Authored by you" },
        { "BELONGING_TO_YOU", "Belonging to you" },
        { "BROKEN_SHORTCUT_X", "Broken shortcut {0}" },
        { "BROWSE_ENTERPRISE_LIBRARY_X", "Browse library {0}" },
        { "BROWSE_FOLDER_X", "Browse folder {0}" },
        { "BROWSE_LIST", "Show" },
        { "BROWSE_LIST_DOCUMENTS", "Documents only" },
        { "BROWSE_LIST_DOCUMENTS_DESC", "List documents only" },
        { "BROWSE_LIST_FOLDERS", "Folders only" },
        { "BROWSE_LIST_FOLDERS_DESC", "List folders only" },
        { "BROWSE_SYSTEM_LIBRARY_X", "Browse system library {0}" },
        { "CHECKED_OUT_BY_YOU", "Checked out by you" },
        { "CLOUD_FOLDER_X", "Cloud folder {0}" },
        { "CREATED_BY_YOU", "Created by you" },
        { "DOCUMENTS", "Documents" },
        { "ENTERPRISE_LIBRARY_X", "Library {0}" },
        { "EXPIRED_CONTENT", "Expired" },
        { "EXPIRED_CONTENT_1", "In the last day" },
        { "EXPIRED_CONTENT_1_DESC", "Content that expired in the last day" },
        { "EXPIRED_CONTENT_30", "In the last 30 days" },
        { "EXPIRED_CONTENT_30_DESC", "Content that expired in the last 30 days" },
        { "EXPIRED_CONTENT_7", "In the last 7 days" },
        { "EXPIRED_CONTENT_7_DESC", "Content that expired in the last 7 days" },
        { "EXPIRED_CONTENT_ALL", "All expired" },
        { "EXPIRED_CONTENT_ALL_DESC", "All expired content" },
        { "EXPIRED_SINCE_X", "Expired since {0}" },
        { "EXPIRED_SINCE_X_DESC", "Content that expired since {0}" },
        { "EXPIRING_BEFORE_X", "Expiring before {0}" },
        { "EXPIRING_BEFORE_X_DESC", "Content that expires before {0}" },
        { "EXPIRING_CONTENT", "Expiring" },
        { "EXPIRING_CONTENT_1", "In the next day" },
        { "EXPIRING_CONTENT_1_DESC", "Content that expires in the next day" },
        { "EXPIRING_CONTENT_30", "In the next 30 days" },
        { "EXPIRING_CONTENT_30_DESC", "Content that expires in the next 30 days" },
        { "EXPIRING_CONTENT_7", "In the next 7 days" },
        { "EXPIRING_CONTENT_7_DESC", "Content that expires in the next 7 days" },
        { "EXPIRING_CONTENT_ALL", "All expiring" },
        { "EXPIRING_CONTENT_ALL_DESC", "All content with an expiration date" },
        { "FACETED_NAVIGATION", "{0}: {1}" },
        { "FAVORITED_BY_YOU", "Your favorites" },
        { "FAVORITES", "Favorites" },
        { "FAVORITES_TAG", "Favorites" },
        { "FOLDERS", "Folders" },
        { "FOLDERS_TAG", "Folders" },
        { "FOLDER_X", "Folder {0}" },
        { "FOLLOWED_BY_YOU", "Followed by you" },
        { "ITEMS", "Items" },
        { "LIBRARIES", "Libraries" },
        { "LIBRARIES_TAG", "Libraries" },
        { "LIBRARY_TYPE", "Library type" },
        { "LIBRARY_TYPE_ENTERPRISE", "Libraries" },
        { "LIBRARY_TYPE_ENTERPRISE_DESC", "Show libraries only" },
        { "LIBRARY_TYPE_SYSTEM", "System libraries" },
        { "LIBRARY_TYPE_SYSTEM_DESC", "Show system libraries only" },
        { "PACKAGED_SEARCH_TAG", "Packaged Search" },
        { "RETENTION_FOLDER_X", "Retention folder {0}" },
        { "SAVED_SEARCH_X", "Saved search {0}" },
        { "SAVE_SEARCH_CREATE_SUCCESS", "The search was saved as {0}." },
        { "SAVE_SEARCH_ERROR", "Could not save search {0}." },
        { "SAVE_SEARCH_NO_LOCATION", "Choose where to save the search." },
        { "SAVE_SEARCH_NO_NAME", "Give the search a name." },
        { "SAVE_SEARCH_UPDATE_SUCCESS", "Saved search {0} was updated." },
        { "SEARCH_FORMS", "Search forms" },
        { "SEARCH_FORM_TAG", "Search Form" },
        { "SEARCH_FORM_X", "Search form {0}" },
        { "SEARCH_FOR_ASSETS", "Search the clipboard" },
        { "SEARCH_FOR_DOCUMENTS", "Search documents" },
        { "SEARCH_FOR_FAVORITES", "Search favorites" },
        { "SEARCH_FOR_FOLDERS", "Search folders" },
        { "SEARCH_FOR_LIBRARIES", "Search libraries" },
        { "SHORTCUT_FOLDER_X", "Shortcut {0}" },
        { "SYSTEM_LIBRARY_X", "System library {0}" },
        { "TRASH", "Trash" },
        { "WORKFLOW_NAME", "Workflow" },
    };
}
