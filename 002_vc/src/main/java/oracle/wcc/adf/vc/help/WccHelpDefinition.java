/*
 * The help topics the pages name: one HelpContext per page, dialog step or tab, and the maps from
 * a context to its help topic id (made into a URL by UrlUtils) and to its help desk topic URL.
 * Every context but the placeholder has a topic id, its lower-case name; no help desk topics are
 * defined, so that map is empty.
 */
package oracle.wcc.adf.vc.help;

import java.util.EnumMap;
import java.util.Locale;

/**
 * Help contexts and their topics.
 */
public final class WccHelpDefinition
{
    /**
     * A place in the UI that has its own help topic.
     */
    public enum HelpContext
    {
        DOCUMENTS_PAGE_SEARCH_MODE,
        DOCUMENTS_PAGE_BROWSE_MODE,
        DOCUMENTS_PAGE_BROWSE_CONTENT_IN_WORKFLOW_LIBRARY,
        DOCUMENTS_PAGE_BROWSE_OTHER_SYSTEM_LIBRARY,
        DOCUMENTS_PAGE_RENDITION_CLIPBOARD,
        DOCUMENTS_PAGE_TRASH_MODE,
        LIBRARIES_PAGE,
        FOLDERS_PAGE,
        FAVORITES_PAGE,
        USER_PREFERENCES_GENERAL,
        USER_PREFERENCES_PERSONALIZATION,
        USER_PREFERENCES_ACCESSIBILITY,
        CREATE_ENTERPRISE_LIBRARY_SUMMARY,
        CREATE_ENTERPRISE_LIBRARY_DETAIL,
        LIBRARY_PROPERTIES_GENERAL,
        LIBRARY_PROPERTIES_SECURITY,
        LIBRARY_PROPERTIES_METADATA,
        LIBRARY_PROPERTIES_ADVANCED,
        LIBRARY_PROPERTIES_SHORTCUT,
        FOLDER_PROPERTIES_GENERAL,
        FOLDER_PROPERTIES_SECURITY,
        FOLDER_PROPERTIES_METADATA,
        FOLDER_PROPERTIES_ADVANCED,
        FOLDER_PROPERTIES_SHORTCUT,
        WCC_COPY_CHOOSE_DESTINATION,
        WCC_MOVE_CHOOSE_DESTINATION,
        WCC_COPY_OPTIONS,
        UPLOAD_NEW_DOCUMENT,
        UPLOAD_CHECK_IN,
        UPLOAD_CHECK_IN_NEW_REVISION,
        UPLOAD_SIMILAR_DOCUMENT,
        /** A place with no help topic. */
        PLACEHOLDER_CONTEXT
    }

    private static final EnumMap<HelpContext, String> s_HelpTopicIds =
        new EnumMap<HelpContext, String>(HelpContext.class);
    private static final EnumMap<HelpContext, String> s_HdiTopicUrls =
        new EnumMap<HelpContext, String>(HelpContext.class);

    static
    {
        for (HelpContext context : HelpContext.values())
        {
            if (context != HelpContext.PLACEHOLDER_CONTEXT)
                s_HelpTopicIds.put(context, context.name().toLowerCase(Locale.ENGLISH));
        }
    }

    private WccHelpDefinition()
    {
    }

    /**
     * @return The help topic id of each context that has one.
     */
    public static EnumMap<HelpContext, String> getHelpTopicIdMap()
    {
        return s_HelpTopicIds;
    }

    /**
     * @return The help desk topic URL of each context that has one.
     */
    public static EnumMap<HelpContext, String> getHdiTopicUrlMap()
    {
        return s_HdiTopicUrls;
    }
}
