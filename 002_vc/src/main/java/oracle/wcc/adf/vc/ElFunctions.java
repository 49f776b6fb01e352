/*
 * Exposes static helpers for page expressions. Each one turns a model object (revision, folder,
 * rendition, asset, privilege, timestamp) or a string into a URL, a localized label or a
 * configuration flag. URL helpers pass the revision, a RevisionSelection and an external flag
 * straight to UrlUtils, so the calling method alone decides between a specific or latest-released
 * revision and between a URL with or without a host part. Feature checks resolve the current
 * WccInstance through WccContext and ask the ConfigurationManager singleton or the WccContext
 * configuration. Formatting helpers read the session's LocalizationPreferences and the message
 * bundles. The class keeps no mutable state, only a logger and string constants, so calls can come
 * in any order, but many of them depend on the current session or ADF Faces context being
 * available.
 */
package oracle.wcc.adf.vc;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.logging.Level;

import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.AbstractItem;
import oracle.wcc.adf.model.AssetBasketItem;
import oracle.wcc.adf.model.AssetBasketItem.AssetRevision;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.LocalizationPreferences;
import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.model.Privilege.Permission;
import oracle.wcc.adf.model.Rendition;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.help.WccHelpDefinition;
import oracle.wcc.adf.vc.help.WccHelpDefinition.HelpContext;
import oracle.wcc.adf.vc.resource.DocumentsBundle;
import oracle.wcc.adf.vc.resource.LibrariesBundle;
import oracle.wcc.adf.vc.resource.MainBundle;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.ParsedPath;
import oracle.wcc.adf.vc.util.UrlUtils;
import oracle.wcc.adf.vc.util.UrlUtils.RevisionSelection;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Class containing the EL functions.
 */
public class ElFunctions
{
    /**
     * Method for getting the versioned URL of a resource.
     * @param resource The resource path.
     * @return The versioned resource.
     */
    public static String getVersionedResource(String resource)
    {
        // Appends a query string built from the fixed release string and the same numeric constant
        // that getWebUIVersion formats, so the URL changes whenever either constant changes. The
        // path is not checked, and a null resource becomes the text "null" at the front through
        // string concatenation.
        return (resource + "?v=" + "12.2.1.4.0" + "-"  + 1793066459258L);
    }

    /**
     * Method for getting the (specific) file revision URL.
     * @param revision The file revision.
     *
     * @return The specified file revision URL.
     */
    public static String getRevisionNativeFileUrl(Revision revision)
    {
        // All four native-file variants call UrlUtils.getNativeFileUrl and differ only in the
        // RevisionSelection and the boolean. False gives the URL without a host part and true
        // gives the host-qualified form named in the external variants' Javadoc.
        return (UrlUtils.getNativeFileUrl(revision, RevisionSelection.SPECIFIC_REVISION, false));
    }

    /**
     * Method for getting the (specific) file revision URL which includes the host name
     * part.
     * @param revision The file revision.
     *
     * @return The specified file revision URL with host name.
     */
    public static String getRevisionNativeFileExternalUrl(Revision revision)
    {
        // Same call as getRevisionNativeFileUrl except for true, which asks UrlUtils for the form
        // that includes the host name.
        return (UrlUtils.getNativeFileUrl(revision, RevisionSelection.SPECIFIC_REVISION, true));
    }

    /**
     * Method for getting the latest file revision URL.
     * @param revision The file revision.
     *
     * @return The latest released file revision URL.
     */
    public static String getLatestReleasedNativeFileUrl(Revision revision)
    {
        // LATEST_RELEASED in place of SPECIFIC_REVISION is the only difference from
        // getRevisionNativeFileUrl; UrlUtils decides how the latest released revision is found.
        return (UrlUtils.getNativeFileUrl(revision, RevisionSelection.LATEST_RELEASED, false));
    }

    /**
     * Method for getting the latest file revision URL which includes the host name part.
     * @param revision The file revision.
     *
     * @return The latest released file revision URL with the host name.
     */
    public static String getLatestReleasedNativeFileExternalUrl(Revision revision)
    {
        // Combines LATEST_RELEASED with the host-qualified flag, the fourth of the four
        // combinations.
        return (UrlUtils.getNativeFileUrl(revision, RevisionSelection.LATEST_RELEASED, true));
    }
    
    /**
     * Method for getting the file's thumbnail image URL.
     * @param revision The file revision.
     * @return The thumbnail file image URL of the file revision.
     */
    public static String getRevisionThumbnailImageUrl(Revision revision)
    {  
        // getRevisionImageUrl treats a null or empty result from this call as "no thumbnail" and
        // switches to a document-type icon.
        return (UrlUtils.getThumbnailImageUrl(revision));
    }
    
    /**
     * Method for getting the annotated pdf file URL
     * @param revision The revision the annotation is based on.
     * @return The annotated pdf file URL.
     */
    public static String getAnnotatedPdfUrl(Revision revision)
    {
    	// The format string is fixed here to "pdf" and in getAnnotatedTiffUrl to "tiff"; both go
    	// to the same UrlUtils annotation download builder.
    	return(UrlUtils.getAnnotationDownloadUrl(revision, "pdf"));
    }

    /**
     * Method for getting the annotated TIFF file URL
     * @param revision The revision the annotation is based on.
     * @return The annotated TIFF file URL.
     */
    public static String getAnnotatedTiffUrl(Revision revision)
    {
    	return(UrlUtils.getAnnotationDownloadUrl(revision, "tiff"));
    }
    
    /**
     * Method for getting the specific revision web viewable file URL.
     * @param revision The file revision.
     * @return The (specific) file revision's web viewable file URL.
     */
    public static String getRevisionWebViewableUrl(Revision revision)
    {
        // The web viewable variants mirror the native-file ones, with the same four combinations
        // of RevisionSelection and the external flag, but they are built by
        // UrlUtils.getWebViewableUrl.
        return (UrlUtils.getWebViewableUrl(revision, RevisionSelection.SPECIFIC_REVISION, false));
    }
    
    /**
     * Method for getting the specific revision web viewable file URL for external table.
     * @param revision The file revision.
     * @return The (specific) file revision's web viewable file URL for external table.
     */
    public static String getRevisionWebViewableExternalUrl(Revision revision)
    {
        return (UrlUtils.getWebViewableUrl(revision, RevisionSelection.SPECIFIC_REVISION, true));
    }
    
    /**
     * Method for getting the latest revision web viewable file URL.
     * @param revision The file revision.
     * @return The (latest) revision's web viewable file URL.
     */
    public static String getLatestReleasedWebViewableUrl(Revision revision)
    {
        // LATEST_RELEASED without a host part; the external variant below differs only in passing
        // true.
        return (UrlUtils.getWebViewableUrl(revision, RevisionSelection.LATEST_RELEASED, false));
    }
    
    /**
     * Method for getting the latest revision web viewable file URL for external table.
     * @param revision The file revision.
     * @return The (latest) revision's web viewable file URL for external table.
     */
    public static String getLatestReleasedWebViewableExternalUrl(Revision revision)
    {
        return (UrlUtils.getWebViewableUrl(revision, RevisionSelection.LATEST_RELEASED, true));
    }
    
    /**
     * Method for getting the file's thumbnail image URL or, if thumbnail image is not
     * present or failed to be generated, some image representing its type.
     * @param revision The file revision.
     * @return The thumbnail file image URL of the file revision or some image representing its type.
     */
    public static String getRevisionImageUrl(Revision revision)
    {  
        // Checked first so that a null revision fails here with a named NullPointerException,
        // instead of deeper inside UrlUtils or at getDDocType.
        if (revision == null)
            throw new NullPointerException("revision");
        String url = null;
        // Reuses the public thumbnail helper, so both paths share UrlUtils.getThumbnailImageUrl.
        String thumbnailImageUrl = getRevisionThumbnailImageUrl(revision);
        if ((thumbnailImageUrl == null) || (thumbnailImageUrl.length() == 0))
        {
            // Default icon. It is kept when getDDocType returns null or a type not listed below,
            // which is the same icon the explicit "Document" branch picks.
            String imageName = "ucm_document.png";
            String docType = revision.getDDocType();
            // The literal is on the left of equals, so a null docType falls through every branch
            // without throwing and keeps the default icon.
            if ("Application".equals(docType))
                imageName = "ucm_application_file.png";
            else if ("Binary".equals(docType))
                imageName = "ucm_binaryfile.png";
            else if ("DigitalMedia".equals(docType))
                imageName = "ucm_digital_asset.png";
            else if ("Document".equals(docType))
                imageName = "ucm_document.png";
            else if ("System".equals(docType))
                imageName = "ucm_system_file.png";
            // Icons resolve under a fixed application-relative folder, while a thumbnail URL, when
            // present, is returned unchanged in the else branch.
            url = "/resources/wcc/images/wcctypes/" + imageName;
        }
        else
            url = thumbnailImageUrl;
        return (url);
    }
    
    /**
     * Method for getting the specific file revision's properties URL.
     * @param revision The file revision.
     * @return The (specific) file revision's properties URL.
     */
    public static String getDocumentPropertiesUrl(Revision revision)
    {
        // The properties URL variants follow the same four-way pattern, each calling
        // UrlUtils.getDocumentPropertiesUrl with a RevisionSelection and the host flag.
        return (UrlUtils.getDocumentPropertiesUrl(revision, RevisionSelection.SPECIFIC_REVISION, false));
    }

    /**
     * Method for getting the specific file revision's properties URL which includes the host name
     * part.
     * @param revision The file revision.
     * @return The (specific) file revision's properties URL with the host name.
     */
    public static String getDocumentPropertiesExternalUrl(Revision revision)
    {
        return (UrlUtils.getDocumentPropertiesUrl(revision, RevisionSelection.SPECIFIC_REVISION, true));
    }
    
    /**
     * Method for getting the latest file revision's properties URL.
     * @param revision The file revision.
     * @return The (latest) file revision's properties URL.
     */
    public static String getLatestReleasedDocumentPropertiesUrl(Revision revision)
    {
        // Resolves the properties page of the latest released revision rather than the revision
        // passed in; the choice is left to UrlUtils.
        return (UrlUtils.getDocumentPropertiesUrl(revision, RevisionSelection.LATEST_RELEASED, false));
    }

    /**
     * Method for getting the latest file revision's properties URL for which include the host name
     * part.
     * @param revision The file revision.
     * @return The (latest) file revision's properties URL with the host name.
     */
    public static String getLatestReleasedDocumentPropertiesExternalUrl(Revision revision)
    {
        return (UrlUtils.getDocumentPropertiesUrl(revision, RevisionSelection.LATEST_RELEASED, true));
    }
    
    /**
     * Method for getting the file revision's dynamic conversion URL.
     * @param revision The file revision.
     * @return The file revision's dynamic conversion URL.
     */
    public static String getDynamicConversionUrl(Revision revision)
    {
        // Passes the revision through unchanged; this helper adds no selection or host flag.
        return (UrlUtils.getDynamicConversionUrl(revision));
    }   
    
    /**
     * Method for getting the doc viewer URL for given the revision.
     * @param revision The file revision.
     * @return The file revision's doc viewer URL.
     */
    public static String getDocViewerUrl(Revision revision)
    {
        // Like getDynamicConversionUrl, the revision goes straight to UrlUtils and nothing is
        // checked here.
        return (UrlUtils.getViewerUrl(revision));
    }
    
    /**
     * Method for getting the URL of the folder.
     * @param folder The folder.
     * @return The folder's URL.
     */
    public static String getFolderUrl(Folder folder)
    {
        // This overload takes a Folder, while getFolderUrlByPath uses the path-based overload with
        // an explicit flag.
        return (UrlUtils.getFolderUrl(folder));
    }
    
    /**
     * Method for getting the URL of the folder with specified folder path.
     * @param path the folder path.
     * @return the folder's URL.
     */
    public static String getFolderUrlByPath(String path)
    {
        // Null is rejected here with a named exception, and the false flag is forwarded as is to
        // UrlUtils.getFolderUrl.
        if (path == null)
            throw new NullPointerException("path");
        return (UrlUtils.getFolderUrl(path, false));
    }

    /**
     * Method for getting a help topic ID associated with a help context key.
     * @param helpContext A help context key.
     * @return A help topic ID associated with the help context key.
     */
    public static String getHelpTopicId(String helpContext)
    {
        if (helpContext == null)
            throw new NullPointerException("help context key");
        // The key must exactly match a HelpContext constant name. Enum.valueOf throws
        // IllegalArgumentException for any other text, while a valid constant with no map entry
        // yields null.
        EnumMap<HelpContext,String> helpMap = WccHelpDefinition.getHelpTopicIdMap();
        return (helpMap.get(HelpContext.valueOf(helpContext)));
    }
    
    /**
     * Method for getting a help topic URL associated with a help context key.
     * @param helpContext The help context key.
     * @return The help topic URL associated with the help context key.
     */
    public static String getHelpTopicUrl(String helpContext)
    {
        String url = null;
        // A null topic id leaves the URL null, so UrlUtils is never asked to build a URL without a
        // topic. An unknown key still throws inside getHelpTopicId.
        String helpTopicId = getHelpTopicId(helpContext);
        if (helpTopicId != null)
            url = UrlUtils.getHelpTopicUrl(helpTopicId);
        return (url);
    }
    
    /**
     * Method for getting the WebCenter Content library documentation URL.
     * @return The WebCenter Content library URL.
     */
    public static String getDocumentLibraryUrl()
    {
        // Returns a class constant, with no session, instance or locale lookup.
        return (DOCUMENT_LIBRARY_URL);
    }
    
    /**
     * Method for getting the WebCenter Content help contents URL.
     * @return The WebCenter Content help contents URL.
     */
    public static String getHelpContentsUrl()
    {
        return (HELP_CONTENTS_URL);
    }
    
    /**
     * Method for getting a help desk information topic URL associated with a help context key.
     * @param helpContext The help context key.
     * @return The help desk information topic URL associated with the help context key.
     */
    public static String getHdiTopicUrl(String helpContext)
    {
        if (helpContext == null)
            throw new NullPointerException("help context key");
        // Follows the same lookup rules as getHelpTopicId, but uses the help desk information map.
        // Its values are already URLs and are returned without going through UrlUtils.
        EnumMap<HelpContext,String> hdiMap = WccHelpDefinition.getHdiTopicUrlMap();
        return (hdiMap.get(HelpContext.valueOf(helpContext)));
    }
    
    /**
     * Method for getting formatted file size
     * @param fileSize
     * @return The file size expressed in KB
     */
    public static String getFileSizeInKB(Long fileSize)
    {
        // The builder stays empty for a null size, so the page shows nothing rather than a zero.
        StringBuilder convertedFileSize = new StringBuilder();
        if (fileSize != null)
        {
            // Rounds up to whole kilobytes: 1 byte gives 1, 1024 bytes give 1, 1500 bytes give 2
            // (1.46 rounded up), and 0 gives 0.
            Long kbSize = (long) Math.ceil(fileSize.longValue() / 1024.0);
            try
            {
                // Both the number formatting and the unit label come from the session's
                // localization preferences, so digit grouping and unit text follow the user's
                // settings.
                LocalizationPreferences localizationPreferences = WccContext.getWccSession().getLocalizationPreferences();
                NumberFormat numberFormat = localizationPreferences.getNumberFormat();
                convertedFileSize.append(numberFormat.format(kbSize));

                String unit = LocalizationUtils.formatMessage(localizationPreferences,
                                DocumentsBundle.class,
                                "UNIT_KB"
                                );
                // The unit is appended only after the number. If the unit lookup fails, the
                // builder already holds the formatted number and that partial text is returned.
                convertedFileSize.append(" ").append(unit);
            }
            catch (Exception exp)
            {
                // Exceptions are logged at FINE and swallowed. The caller receives whatever had
                // been appended before the failure, possibly an empty string.
                s_Logger.log(Level.FINE, "Exception occurred in producing formatted file size string ", new Object[]{kbSize, exp});
            }
        }
        return convertedFileSize.toString();
    }

    /**
     * Method for checking if a displayed string should be truncated and, if truncation 
     * is needed, getting its truncated version.
     * @param text - String var representing the text to be truncated.
     * @param maxSize - int var representing the maximum size the text string should be truncated at.
     * @return String The original String or truncated version of it.
     */
    public static String truncateAt(String text, int maxSize)
    {
        // The text is returned unchanged when it is null, when maxSize is 3 or less, or when it
        // already fits within maxSize.
        String truncatedText = text;
        // Keeps maxSize - 3 characters and appends three dots, so the result is exactly maxSize
        // long. For example, maxSize 10 on a 12-character string keeps 7 characters and returns
        // 10.
        if ((text != null) && (maxSize > 0) && ((maxSize - 3) > 0) && (text.length() > maxSize))
        {
            char cutOffChar = truncatedText.charAt(maxSize - 3);
            //Check if cutOffChar is a surrogate to see whether or to cut it off
            //Need to check if the cutOffChar is a low surrogate first because 
            //Character.isSurrogate returns true no matter if it is a low or high surrogate
            if (Character.isSurrogate(cutOffChar) && Character.isLowSurrogate(cutOffChar))
            {
                // A low surrogate at the cut position normally pairs with a high surrogate just
                // before it, so cutting one character earlier drops both halves together. The
                // result is then one shorter, for example 9 characters for maxSize 10.
                truncatedText = truncatedText.substring(0, maxSize - 4);
            }
            else
            {
                truncatedText = truncatedText.substring(0, maxSize - 3);
            }
            // Three ASCII dots rather than a single ellipsis character, which is why three
            // positions are reserved in the cut.
            truncatedText += "...";
        }
        return truncatedText;
    }
    
    /**
     * A function to escape the given html string before including it in the DOM.
     * @param text The html string to be escaped. May be <code>null</code>.
     * @return The escaped String if text wasn't <code>null</code>, otherwise <code>null</code>.
     */
    public static String escapeHtml(String text)
    {
        // commons-lang StringEscapeUtils.escapeHtml turns characters such as <, > and & into
        // entities; null is passed through explicitly.
        return ((text == null) ? null : StringEscapeUtils.escapeHtml(text));
    }
    
    /**
     * Method for checking if a displayed description (or other long text) string is
     * longer than the given size.
     * @param text - String var representing the description text to be checked at.
     * @param maxSize - int var representing the maximum size the text string can remain whole.
     * @return String The original String if it is longer than maxSize, otherwise null.
     */
    public static String getShortDesc(String text, int maxSize)
    {
        // Returns the full text, not a shortened copy, and only when it is longer than maxSize.
        // Text of exactly maxSize characters, or null, gives null.
        String shortDesc = null;
        if ((text != null) && (text.length() > maxSize))
        {
            shortDesc = text;
        }
        return shortDesc;
    }
    
    /**
     * Reports false for a null item or a null property name instead of throwing; otherwise the
     * item's own isDirty answers for that property.
     */
    public static boolean isPropertyDirty(AbstractItem item, String propertyName)
    {
        boolean isDirty = false;
        if ((item != null) && (propertyName != null))
        {
            isDirty = item.isDirty(propertyName);
        }
        return isDirty;
    }  
    
    /**
     * Method for getting the object created message.
     * @param userName Name of the user who created the object.
     * @param timeStamp Timestamp of item (folder/file) creation.
     * @return Message indicating when the item was created.
     */
    public static String getCreatedMessage(String userName, Timestamp timeStamp)
    {
        // The created and modified helpers share getCreatedOrModifiedText and differ only in the
        // flag that picks the CREATED or MODIFIED bundle keys.
        return (getCreatedOrModifiedText(userName, timeStamp, true));
    }
    
    /**
     * Method for getting the object modified message.
     * @param userName Name of the user who modified object.
     * @param timeStamp Timestamp of the last modification of an item (folder/file).
     * @return Message indicating when the item was last modified.
     */
    public static String getModifiedMessage(String userName, Timestamp timeStamp)
    {
        return (getCreatedOrModifiedText(userName, timeStamp, false));
    }
    
    /**
     * Method for returning user's display name
     * @param dName The user's name
     * @return user's display name
     */
    public static String getDisplayNameForUser(String dName)
    {
        // Delegates to the current user data object; what comes back for an unknown name depends
        // on that object.
        return (WccContext.getUserData().getDisplayName(dName));
    }

    /**
     * Method for getting the library name to be dislayed in the breadcrumb
     * @param parsedPath
     * @return library name for displaying in the breadcrumb
     */
    public static String getDisplayNameForLibraries(ParsedPath parsedPath)
    {
        // Starts as an empty string, so a null path yields "" rather than null.
        String libName = "";
        if (parsedPath != null)
        {
            // Only the enterprise and system library path types get a fixed localized label; every
            // other type shows the library name carried in the path.
            switch (parsedPath.getPathType())
            {
                case ENTERPRISE_LIBRARY:
                    libName = LocalizationUtils.formatMessage(MainBundle.class,
                                            "ENTERPRISE_LIBRARY");
                    break;
                case SYSTEM_LIBRARY:
                    libName = LocalizationUtils.formatMessage(LibrariesBundle.class,
                                                                "SYSTEM_LIBRARY");
                    break;
                default:
                    libName = parsedPath.getLibraryName();
                    break;
            }
        }
        return libName;
    }
    
    /**
     * Method for getting the display name for an object
     * @param label
     * @return label with colon
     */
   public static String getLabelWithColon(String label)
   {
     // The colon comes from the LABEL_WITH_COLON message pattern rather than concatenation, so its
     // position and spacing can follow the locale's bundle.
     return LocalizationUtils.formatMessage(MainBundle.class,
                                       "LABEL_WITH_COLON", label);
   }
    
    /**
     * Method for getting the WebUI version string
     * @return String representing the WebUI version
     */
   public static String getWebUIVersion()
   {
        // Needs a current AdfFacesContext. The reading direction decides how the parentheses
        // around the build string are wrapped.
        final boolean rightToLeft = AdfFacesContext.getCurrentInstance().isRightToLeft();
        // Each parenthesis is wrapped in an embedding mark and POP so that bidirectional layout
        // places it around the build string. In right-to-left mode the opening side holds ")" and
        // the closing side "(".
        final String lparen = (rightToLeft) ? RLE + ")" + POP : LRE + "(" + POP;
        final String rparen = (rightToLeft) ? RLE + "(" + POP : LRE + ")" + POP;
        // Locale.ENGLISH keeps the digits fixed regardless of the user's locale. The pattern gives
        // year, month and day, a dot, then hour and minute.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmm", Locale.ENGLISH);
        // Reads the same numeric constant used by getVersionedResource as milliseconds since the
        // epoch.
        Date buildDate = new Date(1793066459258L);
        String buildString = dateFormat.format(buildDate);
        // The result is the localized version label, a space, then the build string between the
        // direction-wrapped parentheses.
        return LocalizationUtils.formatMessage(MainBundle.class,
                "WEB_UI_VERSION", "12.2.1.4.0") + " " + lparen + buildString + rparen;
   }
    
    /**
     * Method for getting the Content Server version string
     * @return String representing the Content Server version
     */
   public static String getCSVersion()
   {
       // The instance version comes from ConfigurationManager for the instance that WccContext
       // resolves for a null argument, and is then inserted into a localized message.
       WccInstance wccInstance = WccContext.getWccInstance(null);
       String csVersion = ConfigurationManager.getInstance().getWccInstanceVersion(wccInstance);
       return LocalizationUtils.formatMessage(MainBundle.class, "CONTENT_SERVER_VERSION", csVersion);
   }
   
   /**
    * Gets date time format pattern 
    */
   public static String getDateTimeFormatPattern()
   {
       // Reads through WccSessionData.getCurrentInstance, whereas the other formatting helpers use
       // WccContext.getWccSession.
       return WccSessionData.getCurrentInstance().getLocalizationPreferences().getDateTimeFormatPattern();
   }
   
   /**
    * Checks if Accounts are enabled
    * @return boolean
    */
   public static boolean isAccountsEnabled()
   {
       // The feature checks from here on share one shape. Each resolves the WccInstance through
       // WccContext.getWccInstance(null) and returns the ConfigurationManager singleton's answer
       // for it, and the false starting value is always overwritten.
       boolean retVal = false;
       final WccInstance wccInstance = WccContext.getWccInstance(null);
       retVal = ConfigurationManager.getInstance().isAccountsEnabled(wccInstance);
       return retVal;
   }
   
   /**
    * Checks if UserACLs are enabled
    * @return boolean
    */
   public static boolean isUserAclEnabled()
   {
       // The user ACL setting is read per instance, like the account, role and alias checks next
       // to it.
       boolean retVal = false;
       WccInstance wccInstance = WccContext.getWccInstance(null);
       retVal = ConfigurationManager.getInstance().isUserAclEnabled(wccInstance);
       return retVal;
   }
   
   /**
    * Checks if RoleACLs are enabled
    * @return boolean
    */
   public static boolean isRoleAclEnabled()
   {
       boolean retVal = false;
       WccInstance wccInstance = WccContext.getWccInstance(null);
       retVal = ConfigurationManager.getInstance().isRoleAclEnabled(wccInstance);
       return retVal;
   }
   
   /**
    * Checks if AliasACLs are enabled
    * @return boolean
    */
   public static boolean isAliasAclEnabled()
   {
       boolean retVal = false;
       WccInstance wccInstance = WccContext.getWccInstance(null);
       retVal = ConfigurationManager.getInstance().isAliasAclEnabled(wccInstance);
       return retVal;
   }
   
   /**
    * Checks if the trash feature is enabled on the application
    */
   public static boolean isTrashEnabled()
   {
       boolean retVal = false;
       // Trash availability is also a per-instance ConfigurationManager setting, not an
       // application configuration value.
       WccInstance wccInstance = WccContext.getWccInstance(null);
       retVal = ConfigurationManager.getInstance().isTrashEnabled(wccInstance);
       return retVal;
   }
   
   /**
    * Checks if Auto Suggest is enabled
    * @return boolean
    */
   public static boolean isAutoSuggestEnabled()
   {
       boolean retVal = false;
       WccInstance wccInstance = WccContext.getWccInstance(null);
       retVal = ConfigurationManager.getInstance().isAutoSuggestEnabled(wccInstance);
       return retVal;
   }
   
   /**
    * Get disableDownloadForReadOnlyUser
    */
   public static boolean isDisableDownloadForReadOnlyUser()
   {
       // These getters read the application-level WccConfiguration object rather than per-instance
       // ConfigurationManager settings, and return its values unchanged.
       return WccContext.getWccConfiguration().isDisableDownloadForReadOnlyUser();
   }
   
   /**
    * Get custom branding logo
    */
   public static String getCustomBrandingLogo()
   {
       return WccContext.getWccConfiguration().getCustomBrandingLogo();
   }
   
   /**
    * Get custom branding title
    */
   public static String getCustomBrandingTitle()
   {
       return WccContext.getWccConfiguration().getCustomBrandingTitle();
   }
   
   /**
    * Gets the field length for the given ecm field name
    * @param fieldName
    */
   public static int getFieldLength(String fieldName)
   {
       // The length comes from ConfigurationManager for the current instance; any handling of an
       // unknown field name is left to that call.
       return ConfigurationManager.getInstance().getFieldLength(WccContext.getWccInstance(null), fieldName);
   }

   /**
    * Gets the field label for the given ecm field name
    * @param fieldName
    */
   public static String getFieldLabel(String fieldName)
   {
       // Asks for the standard field display label, which getFieldLabelWithColon then formats.
       return ConfigurationManager.getInstance().getStandardFieldDisplayLabel(WccContext.getWccInstance(null), fieldName);
   }
   
   /**
    * Gets the field label  with colon for the given ecm field name
    * @param fieldName
    */
   public static String getFieldLabelWithColon(String fieldName)
   {
       // A null label is returned as null rather than formatted, so a missing field never becomes
       // a lone colon.
       String fieldLabel = getFieldLabel(fieldName);
       return (fieldLabel == null) ? null : getLabelWithColon(fieldLabel);
   }
   
   /**
    * Checks if WebCenter Content and Cloud Integration is enabled
    * @return boolean retVal
    */
    public static boolean isDcsIntegrationEnabled()
    {
        // Another per-instance flag with the same resolve-then-ask pattern as the checks above.
        boolean retVal = false;
        WccInstance wccInstance = WccContext.getWccInstance(null);
        retVal = ConfigurationManager.getInstance().isDcsIntegrationEnabled(wccInstance);
        return retVal;
    }
     
   /**
    * Checks if Cloud Folder can be shared at creation
    * @return boolean retVal
    */
    public static boolean isCloudFolderShareAtCreation()
    {
        boolean retVal = false;
        WccInstance wccInstance = WccContext.getWccInstance(null);
        retVal = ConfigurationManager.getInstance().isCloudFolderShareAtCreation(wccInstance);
        return retVal;
    }
   
     /**
    * Checks if Cloud Folder can be shared anytime
    * @return boolean retVal
    */
    public static boolean isCloudFolderShareAtAnytime()
    {
        boolean retVal = false;
        WccInstance wccInstance = WccContext.getWccInstance(null);
        retVal = ConfigurationManager.getInstance().isCloudFolderShareAtAnytime(wccInstance);
        return retVal;
    }
 
    /**
    * Get external content integration server URL
    * @return String serverUrl
    */
    public static String getDcsServerUrl()
    {
        // Returns the configured server URL exactly as ConfigurationManager supplies it, with no
        // checks here.
        WccInstance wccInstance = WccContext.getWccInstance(null);
        return  ConfigurationManager.getInstance().getDcsServerUrl(wccInstance);
    }
 
    /**
     * Checks if the passed on Folder is a system folder
     * @param folder
     */
    public static boolean isSystemFolder(Folder folder)
    {
        // The FolderManager singleton decides; the folder is forwarded without a null check.
        return FolderManager.getInstance().isSystemFolder(folder);
    }
    
    /**
    * Checks if Checkout and Open in Native application is enabled
    * @return boolean
    */
 public static boolean isCheckoutAndOpenInNativeEnabled()
 {
     // Per-instance flag for the check-out-and-open feature, whose script URL getCoaoJavaScript
     // provides.
     WccInstance wccInstance = WccContext.getWccInstance(null);
     return   ConfigurationManager.getInstance().isCheckoutAndOpenInNativeEnabled(wccInstance); 
}
    /**
     * Get the URL for javascript file to be included on the page to make
     * check-out-and-open-in-native-application functionality work.
     * @return String
     */
    public static String getCoaoJavaScript()
    {
        // The script URL comes entirely from UrlUtils.getCoaoJS.
        return UrlUtils.getCoaoJS();
    }
    
    /**
     * FUnction to check whether unfiled document creation is prohibited or not. 
     * 
     * @return boolean return true only if unfiled document creation is prohibited otherwise return false.
     */
    public static boolean isUnfiledDocumentProhibited()
    {
        return WccContext.getWccConfiguration().isUnfiledDocumentProhibited();
    }

   /**
     * Function to fetch the pages count to be displayed in a single page mode
     * @return  The pages count to be displayed in a single page mode
     */
    public static int getViewerPagesCountForSinglePageMode()
    {
        // An application-level setting read from WccConfiguration, not from the instance.
        return WccContext.getWccConfiguration().getViewerPagesCountForSinglePageMode();
    }

    /**
     * Is Packaged Search Enabled.
     * @return boolean True if packaged searching is enabled.
     */
    public static boolean isPackagedSearchEnabled()
    {
    final WccInstance wccInstance = WccContext.getWccInstance(null);
    return ConfigurationManager.getInstance().isPackagedSearchEnabled(wccInstance);
    }

    /**
     * Return whether DAM features are available
     * @return true if DAM features are available
     */
    public static boolean isDamEnabled()
    {
        // Asks areDAMFeaturesAvailable for the current instance and exposes the answer under a
        // shorter name.
        return ConfigurationManager.getInstance().areDAMFeaturesAvailable(WccContext.getWccInstance(null));
    }

    /**
     * It returns rendition dA url
     * @param rendition
     * @return url to get appropriate digital asset content
     */
    public static String getRenditionUrl(Rendition rendition)
    {
        // The revision is read from the rendition itself, so a null rendition throws a
        // NullPointerException here.
        return (UrlUtils.getRenditionUrl(rendition.getRevision(), rendition));
    }

    /**
     * Method for getting rendition thumbnail file URL
     * @param revision The file revision.
     * @return The rendition thumbnail file URL.
     *
     */
    public static String getRenditionThumbnailImageUrl(AssetRevision revision)
    {
    	// Uses the UrlUtils.getThumbnailImageUrl overload that takes an AssetRevision, separate
    	// from the Revision overload used above.
    	return (UrlUtils.getThumbnailImageUrl(revision));
    }
    
    /**
     * Method to get asset rendition URL.
     * @param rendition
     * @return The asset rendition file URL.
     */
    public static String getAssetRenditionUrl(AssetBasketItem.Rendition rendition)
    {
        // The asset, revision and rendition URL helpers below forward their arguments to the
        // matching UrlUtils builders unchanged.
        return (UrlUtils.getAssetRenditionUrl(rendition));
    }
    
    /**
     * Method to get asset properties URL
     * @param asset
     * @return properties URL.
     */
    public static String getAssetItemPropertiesUrl(AssetBasketItem asset)
    {
        return(UrlUtils.getAssetItemPropertiesUrl(asset));
    }
    
    /**
     * Method to get revision properties URL
     * @param asset, assetRevision
     * @return properties URL.
     */
    public static String getAssetRevisionPropertiesUrl(AssetBasketItem asset, AssetRevision assetRevision)
    {
        return(UrlUtils.getAssetRevisionPropertiesUrl(asset, assetRevision));
    }
    
    /**
     * Method to check if applet is supported for the client machine
     * @return boolean
     */
    public static boolean isAppletSupportedClient()
    {
        boolean retVal = false;
        // True only when JsfUtils reports a Windows platform and not Safari on Windows; every
        // other combination gives false.
        if(JsfUtils.isWindowsPlatform() && !JsfUtils.isSafariAgentOnWindows())
            retVal = true;
        return retVal;
    }

    /**
     * Method to check if Browser client supports placeholder attribute
     * @return boolean
     */
    public static boolean isHTML5PlaceholderSupportedClient()
    {
        boolean retVal = true;
        // Defaults to true; only an IE9 agent on Windows, as detected by JsfUtils, reports no
        // placeholder support.
        if(JsfUtils.isIE9AgentOnWindows())
            retVal = false;
        return retVal;
    }
    
    /**
     * Method to check the Content Server's configuration to check if annotations can be modified by creator only
     * @return boolean
     */
    public static boolean isAnnotationModifiableByCreatorOnly()
    {
        WccInstance wccInstance = WccContext.getWccInstance(null);
        // A per-instance Content Server setting, read the same way as the feature flags above.
        boolean value = ConfigurationManager.getInstance().isAnnotationModifiableByCreatorOnly(wccInstance);
        return value;
    }
    
    /**
     * Returns the appropriate string depending on the permissions allowed 
     * for annotation.
     * @param privilege
     */
    public static String getAnnotationPrivilegeString(Privilege privilege)
    {
        // Starting message, kept when none of the three permissions is included (privCount 0). A
        // null privilege throws at the first check below.
        String privStr = LocalizationUtils.formatMessage(MainBundle.class, "ANNOTATION_PRIVILEGES");
        
        //start the logic to display the correct message
        int privCount = 0;
        // Counts the included permissions; the count alone picks which message key is used.
        if (privilege.isIncludeStandardPermission())
            privCount ++;
        if (privilege.isIncludeRestrictedPermission())
            privCount ++;
        if (privilege.isIncludeHiddenPermission())
            privCount ++;
        
        if (privCount == 1)
        {
            // With exactly one permission, the nested conditional names whichever is set, testing
            // standard, then restricted, then hidden.
            privStr = LocalizationUtils.formatMessage(MainBundle.class, "ANNOTATION_PRIVILEGES_GRANTED_1", 
                                                      privilege.isIncludeStandardPermission() ? Permission.STANDARD.getName() : (privilege.isIncludeRestrictedPermission() ? Permission.RESTRICTED.getName() : Permission.HIDDEN.getName()));
        }
        else if(privCount == 2)
        {
            // Fills two slots in the fixed order standard, restricted, hidden. For restricted plus
            // hidden, perm1 is RESTRICTED and perm2 is HIDDEN; for standard plus hidden, the
            // restricted test sets nothing and hidden becomes perm2.
            Permission perm1 = null;
            Permission perm2 = null;
            if(privilege.isIncludeStandardPermission())
            {
                perm1 = Permission.STANDARD;
            }
            if (privilege.isIncludeRestrictedPermission())
            {
                if (perm1 == null)
                   perm1 = Permission.RESTRICTED;
                else
                   perm2 = Permission.RESTRICTED;
            }
            if (perm2 == null)
            {
                if (privilege.isIncludeHiddenPermission())
                        perm2 = Permission.HIDDEN;  
            }
            // Keeps the starting message unless both slots were filled.
            if (perm1 != null && perm2 != null)
                privStr = LocalizationUtils.formatMessage(MainBundle.class, "ANNOTATION_PRIVILEGES_GRANTED_2", perm1.getName(), perm2.getName());
        }
        else if (privCount ==3)
        {
            // All three names are always passed in the same fixed order.
            privStr = LocalizationUtils.formatMessage(MainBundle.class, "ANNOTATION_PRIVILEGES_GRANTED_3", Permission.STANDARD.getName(), Permission.RESTRICTED.getName(), Permission.HIDDEN.getName());
        }     
        return privStr;
    }
    
    /**
     * @return boolean Is HTML5 File reader support enabled
     */
    public static boolean isHTML5FileReaderSupported()
    {
        return JsfUtils.isHTML5FileReaderSupported();
    }

    /**
     * @return String The root folder GUID
     */
    public static String getRootFolderGUID()
    {
        return FolderManager.getRootFolderGuid();
    }

    /**
     * @return String The Enterprise Libraries root folder GUID
     */
    public static String getEnterpriseLibrariesFolderGUID()
    {
        return FolderManager.getEnterpriseLibrariesFolderGuid();
    }
    
    /**
     * @return String The System Libraries root folder GUID
     */
    public static String getSystemLibrariesFolderGUID()
    {
        return FolderManager.getSystemLibrariesFolderGuid();
    }
    
    
    /**
     * Method for getting the object created or modified message.
     * @param userName Name of the user who created or modified the object.
     * @param timeStamp Timestamp of item (folder/file) creation or modification.
     * @param createdMessage a value of true requests the "object created" message; a value of false requests the "object modified" message.
     * @return Message indicating when the item was created or modified.
     */
    private static String getCreatedOrModifiedText(String userName, Timestamp timeStamp, boolean createdMessage)
    {
        // time constants
        long ONE_HOUR = 60 * 60 * 1000; // 60 * 60 * 1000 = 3,600,000 ms
        long ONE_MINUTE = 60 * 1000 ; // 60 * 1000 = 60,000 ms
        String returnString = "";
        // Elapsed time is measured against the server clock at the moment of the call, and a null
        // timeStamp throws at getTime.
        long now = System.currentTimeMillis();
        long objectTime = timeStamp.getTime();
        // Integer division truncates. For example, 90 minutes ago gives 1 hour and 90 minutes,
        // while 59 minutes 59 seconds ago gives 0 hours and 59 minutes.
        long differenceInHours = (now - objectTime) / ONE_HOUR;
        long differenceInMinutes = (now - objectTime) / ONE_MINUTE;
        // Under one whole hour, the minute count picks the wording. A timestamp in the future
        // gives a negative difference and lands in the "recently" case.
        if(differenceInHours < 1)
        {
            // Covers 0 to 59 seconds, since those truncate to zero minutes.
            if(differenceInMinutes < 1) // Within last minute
            {
                if(createdMessage)
                {
                    // Item created recently. Use resource bundle "key=value" syntax to create strings like this one:
                    // Created recently by John Quincy Adams;
                    returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "CREATED_RECENTLY", userName);
                }
                else
                {
                    // Item modified recently. Use resource bundle "key=value" syntax to create strings like this one:
                    // Modified recently by John Quincy Adams;
                    returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "MODIFIED_RECENTLY", userName);
                }
            }
            else if(differenceInMinutes == 60) // Exactly one hour earlier
            {
                if(createdMessage)
                {
                    // Item created one hour earlier. Use resource bundle "key=value" syntax to create strings like this one:
                    // Created 1 hour earlier by John Quincy Adams;
                    returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "CREATED_1_HOUR_EARLIER", userName);
                }
                else
                {
                    // Item modified one hour earlier. Use resource bundle "key=value" syntax to create strings like this one:
                    // Modified 1 hour earlier by John Quincy Adams;
                    returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "MODIFIED_1_HOUR_EARLIER", userName);
                }
            }
            else // Less than one hour earlier
            {
                // Here differenceInMinutes is passed as the first message argument, ahead of the
                // user name, so the bundle pattern must expect that order.
                if(createdMessage)
                {
                    // Item created "n" minutes earlier. Use resource bundle "key=value" syntax to create strings like this one:
                    // Created 13 minutes earlier by John Quincy Adams;
                    returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "CREATED_N_MINUTES_EARLIER", differenceInMinutes, userName);
                }
                else
                {
                    // Item modified "n" minutes earlier. Use resource bundle "key=value" syntax to create strings like this one:
                    // Modified 13 minutes earlier by John Quincy Adams;
                    returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "MODIFIED_N_MINUTES_EARLIER", differenceInMinutes, userName);
                }
            }
        }
        else if((differenceInHours >= 1) && (differenceInHours < 24))
        {
            // From 1 to 23 whole hours only the time of day is shown, in the user's time format.
            // For example, a change 5 hours ago shows the clock time of the timestamp.
            LocalizationPreferences localizationPreferences = WccContext.getWccSession().getLocalizationPreferences();
            DateFormat timeFormat = localizationPreferences.getTimeFormat();
            String time = timeFormat.format(timeStamp);
            if(createdMessage)
            {
                // Item created earlier today. Use resource bundle "key=value" syntax to create strings like this one:
                // Created 9:33 AM by John Quincy Adams;
                returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "CREATED_1_DAY_EARLIER", time, userName);
            }
            else
            {
                // Item modified earlier today. Use resource bundle "key=value" syntax to create strings like this one:
                // Modified 9:33 AM by John Quincy Adams;
                returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "MODIFIED_1_DAY_EARLIER", time, userName);
            }
        }
        else // more than one day earlier
        {
            // At 24 whole hours or more, the full date and time appear in the user's date-time
            // format.
            LocalizationPreferences localizationPreferences = WccContext.getWccSession().getLocalizationPreferences();
            DateFormat dateFormat = localizationPreferences.getDateTimeFormat();
            String time = dateFormat.format(timeStamp);
            if(createdMessage)
            {
                // Item created more than one day earlier. Use resource bundle "key=value" syntax to create strings like this one:
                // Created Apr 9, 2014 11:30 PM by John Quincy Adams;
                returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "CREATED_MORE_THAN_1_DAY_EARLIER", time, userName);
            }
            else
            {
                // Item modified more than one day earlier. Use resource bundle "key=value" syntax to create strings like this one:
                // Modified Apr 9, 2014 11:30 PM by John Quincy Adams;
                returnString = LocalizationUtils.formatMessage(LibrariesBundle.class, "MODIFIED_MORE_THAN_1_DAY_EARLIER", time, userName);
            }
        }
        // Each branch assigns a message, so the empty starting value is never returned.
        return returnString;
    }
    
    /**
     * The WccLogger instance.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * The right to left embedding character.
     */
    private final static String RLE = "\u202b";

    /**
     * The left to right embedding character.
     */
    private final static String LRE = "\u202a";

    /**
     * POP directional formatting character.
     */
    private final static String POP = "\u202c";

    /**
     * The WebCenter Content library documentation URL.
     */
    private static final String DOCUMENT_LIBRARY_URL = "http://www.oracle.com/pls/topic/lookup?ctx=fmw122140&id=wcc-books";
    
    /**
     * The WebCenter Content help contents URL.
     */
    private static final String HELP_CONTENTS_URL = "http://www.oracle.com/pls/topic/lookup?ctx=en/middleware/webcenter/content/12.2.1.4&id=WCCUS";
}
