/*
 * Turns a repository path for a folder, library or document into a path type, an optional library
 * name, a list of breadcrumbs and a tooltip, all fixed at construction. The Folder and Revision
 * constructors gather the instance name, path, id and item type and pass them to the main
 * constructor. That constructor splits the path on "/" and picks one of four shapes: the root
 * folder, an unfiled document with no slash, a path under the enterprise or system libraries
 * folder, or an ordinary folder path. For the library and ordinary shapes, addBreadcrumbs builds
 * one breadcrumb per segment and appends the same segments to the tooltip, joined by a
 * direction-aware delimiter. The right-to-left choice is read once from the current
 * AdfFacesContext, so stored delimiters reflect the request that built the object.
 */
package oracle.wcc.adf.vc.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.resource.MainBundle;

public class ParsedPath implements Serializable
{
    public static enum PathType { ENTERPRISE_LIBRARY, SYSTEM_LIBRARY, NON_LIBRARY, UNFILED }
    
    public static enum ItemType { LIBRARY, FOLDER, DOCUMENT }
    
    // beginning to end: <LRE> > <PDF>, or <RLE> > <PDF> in right-to-left contexts
    // PDF prevents space to be reordered to the left of the path segment
    private static final String DELIMITER_LIBRARY_PATH     = " \u202A>\u202C ";    
    private static final String DELIMITER_LIBRARY_PATH_RTL = " \u202B>\u202C ";

    // beginning to end: <LRE> / <PDF>, or <RLE> / <PDF> in right-to-left contexts
    // PDF prevents space to be reordered to the left of the path segment
    private static final String DELIMITER_NON_LIBRARY_PATH     = " \u202A/\u202C ";
    private static final String DELIMITER_NON_LIBRARY_PATH_RTL = " \u202B/\u202C ";

    private final PathType m_PathType;
    /**
     * The third segment of a library path, for example "Lib" in "/X/Lib/Docs" when X is a
     * libraries folder name; null for root, unfiled and ordinary folder paths.
     */
    private final String m_LibraryName;
    /**
     * Ordered from the outermost segment to the target; exactly one entry, the final one, has
     * lastItem set.
     */
    private final ArrayList<Breadcrumb> m_Breadcrumbs;
    /**
     * Stored already trimmed; for library paths it starts with the localized libraries heading,
     * for ordinary folders with the segments alone.
     */
    private final String m_Tooltip;
    
    
    public ParsedPath(Folder folder)
    {
        // A Library instance is passed as ItemType.LIBRARY and any other folder as
        // ItemType.FOLDER, which the main constructor then checks against the path length.
        this(folder.getWccInstanceName(), folder.getPath(), folder.getFFolderGUID(), folder instanceof Library ? ItemType.LIBRARY : ItemType.FOLDER);
    }
    
    public ParsedPath(Revision revision)
    {
        // Uses the owner file path when it is non-empty, otherwise the display name; a name
        // without "/" splits into one segment and takes the UNFILED shape, with the document name
        // as the breadcrumb id.
        this(revision.getWccInstanceName(), revision.getOwnerFilePath() != null && revision.getOwnerFilePath().length() != 0 ? revision.getOwnerFilePath() : revision.getDisplayName(), revision.getDDocName(), ItemType.DOCUMENT);
    }
    
    public ParsedPath(String wccInstanceName, String targetPath, String targetGUID, ItemType targetItemType)
    {
        if (wccInstanceName == null)
            throw new NullPointerException("wccInstanceName");

        if (targetPath == null)
            throw new NullPointerException("targetPath");

        if (targetItemType == null)
            throw new NullPointerException("targetItemType");

        // Trimming first means "   " becomes "", which split turns into a single empty segment, so
        // the empty check below rejects it.
        targetPath = targetPath.trim();
        if (targetPath.length() == 0)
            throw new IllegalArgumentException("targetPath: " + targetPath);

        Breadcrumb breadcrumb;
        AdfFacesContext afc = AdfFacesContext.getCurrentInstance();
        // Without a current ADF Faces context the left-to-right delimiters are used.
        boolean rightToLeft = afc != null && afc.isRightToLeft();
        // String.split drops trailing empty strings but keeps a leading one, so "/" gives an empty
        // array, "doc.txt" gives one segment, and "/A/B" gives ["", "A", "B"] with the real names
        // starting at index 1.
        String[] pathSegments = targetPath.split("/");
        // Only a path made entirely of slashes, such as "/", reaches here, and it must name a
        // folder.
        if (pathSegments.length == 0)
        {
            if (targetItemType != ItemType.FOLDER)
                throw new IllegalArgumentException(targetPath + " must be a folder");

            // The root breadcrumb gets the localized root label, the path "/", the root folder id
            // and an empty delimiter, and is last because nothing follows it.
            breadcrumb = new Breadcrumb(ItemType.FOLDER, LocalizationUtils.formatMessage(MainBundle.class, "FOLDER_ROOT"), "/", FolderManager.getRootFolderGuid(), "", true);
            m_PathType = PathType.NON_LIBRARY;
            m_LibraryName = null;
            m_Breadcrumbs = new ArrayList<Breadcrumb>(1);
            m_Breadcrumbs.add(breadcrumb);
            m_Tooltip = LocalizationUtils.formatMessage(MainBundle.class, "FOLDER_ROOT");
        }
        else if (pathSegments.length == 1)
        {
            if (targetItemType != ItemType.DOCUMENT)
                throw new IllegalArgumentException(targetPath + " must be a document");

            String itemName = pathSegments[0];
            assert(itemName != null && itemName.length() > 0);
            // The item path is null here, unlike every other shape; only the target id identifies
            // the document.
            breadcrumb = new Breadcrumb(ItemType.DOCUMENT, itemName, null, targetGUID, "", true);
            m_PathType = PathType.UNFILED;
            m_LibraryName = null;
            m_Breadcrumbs = new ArrayList<Breadcrumb>(1);
            m_Breadcrumbs.add(breadcrumb);
            m_Tooltip = itemName;
        }
        else
        {
            // Index 1 is the first real segment. When it equals this instance's enterprise
            // libraries folder name and a name follows, index 2 is the library: ["", libs, "Lib"]
            // must target a library, while ["", libs, "Lib", "Docs"] must not.
            if (pathSegments.length >= 3 && pathSegments[1].equals(FolderManager.getEnterpriseLibrariesFFolderName(wccInstanceName)))
            {
                if (pathSegments.length == 3 && targetItemType != ItemType.LIBRARY)
                    throw new IllegalArgumentException(targetPath + " must be a library");
                else if (pathSegments.length > 3 && targetItemType == ItemType.LIBRARY)
                    throw new IllegalArgumentException(targetPath + " must not be a library");

                String delimiter = rightToLeft ? DELIMITER_LIBRARY_PATH_RTL : DELIMITER_LIBRARY_PATH;

                m_PathType = PathType.ENTERPRISE_LIBRARY;
                m_LibraryName = pathSegments[2];
                StringBuffer tooltip = new StringBuffer();
                tooltip.append(LocalizationUtils.formatMessage(MainBundle.class, "ENTERPRISE_LIBRARIES"));
                m_Breadcrumbs = new ArrayList<Breadcrumb>();
                // Starting at index 2 leaves the libraries folder out of the breadcrumbs; it
                // appears only as the tooltip heading, though each breadcrumb path is still
                // prefixed with it.
                addBreadcrumbs(pathSegments, 2, ItemType.LIBRARY, targetItemType, targetGUID, m_Breadcrumbs, tooltip, delimiter);
                m_Tooltip = tooltip.toString().trim();
            }
            else if (pathSegments.length >= 3 && pathSegments[1].equals(FolderManager.getSystemLibrariesFFolderName(wccInstanceName)))
            {
                if (pathSegments.length == 3 && targetItemType != ItemType.LIBRARY)
                    throw new IllegalArgumentException(targetPath + " must be a library");
                else if (pathSegments.length > 3 && targetItemType == ItemType.LIBRARY)
                    throw new IllegalArgumentException(targetPath + " must not be a library");

                String delimiter = rightToLeft ? DELIMITER_LIBRARY_PATH_RTL : DELIMITER_LIBRARY_PATH;

                m_PathType = PathType.SYSTEM_LIBRARY;
                m_LibraryName = pathSegments[2];
                StringBuffer tooltip = new StringBuffer();
                tooltip.append(LocalizationUtils.formatMessage(MainBundle.class, "SYSTEM_LIBRARIES"));
                m_Breadcrumbs = new ArrayList<Breadcrumb>();
                addBreadcrumbs(pathSegments, 2, ItemType.LIBRARY, targetItemType, targetGUID, m_Breadcrumbs, tooltip, delimiter);
                m_Tooltip = tooltip.toString().trim();
            }
            else
            {
                // Paths under neither libraries folder, including two-segment paths such as "/A",
                // may hold only folders and documents.
                if (targetItemType == ItemType.LIBRARY)
                    throw new IllegalArgumentException(targetPath + " must not be a library");

                String delimiter = rightToLeft ? DELIMITER_NON_LIBRARY_PATH_RTL : DELIMITER_NON_LIBRARY_PATH;

                m_PathType = PathType.NON_LIBRARY;
                m_LibraryName = null;
                StringBuffer tooltip = new StringBuffer();
                m_Breadcrumbs = new ArrayList<Breadcrumb>();
                // This root entry is not last and has an empty delimiter, while the entries added
                // after it carry the slash delimiter.
                m_Breadcrumbs.add(new Breadcrumb(ItemType.FOLDER, LocalizationUtils.formatMessage(MainBundle.class, "FOLDER_ROOT"), "/", FolderManager.getRootFolderGuid(), "", false));
                
                // Example: "/A/B" for a document adds "/A" as a folder and "/A/B" as the document;
                // the tooltip gets the delimiter before A and before B, and trim removes only the
                // leading space, since the embedding marks are not whitespace.
                addBreadcrumbs(pathSegments, 1, ItemType.FOLDER, targetItemType, targetGUID, m_Breadcrumbs, tooltip, delimiter);
                m_Tooltip = tooltip.toString().trim();
            }
        }
    }

    public PathType getPathType()
    {
        return m_PathType;
    }

    public String getLibraryName()
    {
        return m_LibraryName;
    }

    public List<Breadcrumb> getBreadcrumbs()
    {
        // Returns the stored list itself, so changes made by the caller alter this object.
        return m_Breadcrumbs;
    }
    
    public String getTooltip()
    {
        return m_Tooltip;
    }

    /**
     * The first walked segment always takes firstPathSegmentItemType, even when it is also the
     * last, which is why a three-segment library path must target a library. Middle segments
     * become folders and the last takes targetItemType. Only the last breadcrumb gets targetGUID;
     * the others get null.
     */
    private void addBreadcrumbs(String[] pathSegments, int firstPathSegment, ItemType firstPathSegmentItemType, ItemType targetItemType, String targetGUID, List<Breadcrumb> breadcrumbs, StringBuffer tooltip, String delimiter)
    {
        assert(pathSegments != null);
        assert(firstPathSegmentItemType != null);
        assert(targetItemType != null);
        assert(breadcrumbs != null);
        assert(tooltip != null);
        assert(delimiter != null);

        StringBuffer path = new StringBuffer();
        // Segments before firstPathSegment, skipping the empty index 0, only seed the path prefix:
        // with firstPathSegment 2 the prefix is "/" plus segment 1.
        for (int i = 1; i < firstPathSegment; i++)
            path.append("/" + pathSegments[i]);
        for (int i = firstPathSegment; i < pathSegments.length; i++)
        {
            path.append("/" + pathSegments[i]);
            // The delimiter goes before every name, the first included, which is why callers trim
            // the tooltip afterwards.
            tooltip.append(delimiter + pathSegments[i]);

            boolean lastItem = i == pathSegments.length - 1;

            ItemType itemType = i == firstPathSegment ? firstPathSegmentItemType : lastItem ? targetItemType : ItemType.FOLDER;
            String itemName = pathSegments[i];
            String itemPath = path.toString(); 
            String itemGUID = lastItem ? targetGUID : null;

            breadcrumbs.add(new Breadcrumb(itemType, itemName, itemPath, itemGUID, delimiter, lastItem));
        }
    }

    /**
     * Immutable entry for one path segment, created only by ParsedPath because its constructor is
     * private. The id is null for every entry except the target and the root.
     */
    public static class Breadcrumb implements Serializable
    {
        private final ItemType m_ItemType;
        private final String m_ItemName;
        private final String m_ItemPath;
        private final String m_ItemGUID;

        /**
         * Empty for root and unfiled entries; otherwise the same delimiter that separates segments
         * in the tooltip.
         */
        private final String m_Delimiter;
        private final boolean m_LastItem;

        private Breadcrumb(ItemType itemType, String itemName, String itemPath, String itemGUID, String delimiter, boolean lastItem)
        {
            assert(itemType != null);
            assert(itemName != null);
            assert(delimiter != null);
            m_ItemType = itemType;
            m_ItemName = itemName;
            m_ItemPath = itemPath;
            m_ItemGUID = itemGUID;
            m_Delimiter = delimiter;
            m_LastItem = lastItem;
        }

        public ItemType getItemType()
        {
            return m_ItemType;
        }

        public String getItemName()
        {
            return m_ItemName;
        }

        public String getItemPath()
        {
            return m_ItemPath;
        }

        public String getItemGUID()
        {
            return m_ItemGUID;
        }

        public String getDelimiter()
        {
            return m_Delimiter;
        }

        public boolean isLastItem()
        {
            return m_LastItem;
        }
    }
}
