/*
 * Finds, creates, changes, copies, moves and deletes the folders and libraries of a content server
 * for the session's user, and runs the user's trash, follows, cloud folder sharing, application
 * links and folder metadata defaults. Each call is one folder service request sent with the
 * user's IdcContext; a folder in the response's FolderInfo result set becomes a Folder (a Library
 * for a library). The well-known folders have fixed GUIDs; the names of the two library folders
 * are read once with the administrator's context and cached in the shared cache.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.wcc.adf.model.impl.WccInstanceImpl;

/**
 * The WCC folder manager.
 */
public class FolderManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final FolderManager s_Instance = new FolderManager();

  /**
   * What a copy does when the destination already holds a folder of the same name.
   */
  public enum CopyNameConflictResolution
  {
    /** The copy gets a new name, such as "Name (1)". */
    ResolveDuplicates,

    /** The copy fails. */
    FailDuplicates
  }

  /**
   * Creates a new instance of this class.
   */
  private FolderManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final FolderManager getInstance()
  {
    return s_Instance;
  }

  /** @return The GUID of the root folder. */
  public static String getRootFolderGuid()
  {
    return "FLD_ROOT";
  }

  /** @return The GUID of the folder of the enterprise libraries. */
  public static String getEnterpriseLibrariesFolderGuid()
  {
    return "FLD_ENTERPRISE_LIBRARY";
  }

  /** @return The GUID of the folder of the system libraries. */
  public static String getSystemLibrariesFolderGuid()
  {
    return "FLD_SYSTEM_LIBRARY";
  }

  /** @return The GUID of the system library of checked-out content. */
  public static String getCheckedOutContentSystemLibraryGuid()
  {
    return "FLD_CHECKED_OUT_CONTENT";
  }

  /** @return The GUID of the system library of content in workflow. */
  public static String getContentInWorkflowSystemLibraryGuid()
  {
    return "FLD_CONTENT_IN_WORKFLOW";
  }

  /** @return The GUID of the system library of expired content. */
  public static String getExpiredContentSystemLibraryGuid()
  {
    return "FLD_EXPIRED_CONTENT";
  }

  /** @return The GUID of the system library of work in progress. */
  public static String getWorkInProgressSystemLibraryGuid()
  {
    return "FLD_WORK_IN_PROGRESS";
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @return The name of the folder of the enterprise libraries.
   */
  public static String getEnterpriseLibrariesFFolderName(String wccInstanceName)
  {
    return s_Instance.getWellKnownFolderName(wccInstanceName, getEnterpriseLibrariesFolderGuid());
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @return The name of the folder of the system libraries.
   */
  public static String getSystemLibrariesFFolderName(String wccInstanceName)
  {
    return s_Instance.getWellKnownFolderName(wccInstanceName, getSystemLibrariesFolderGuid());
  }

  /**
   * @param folder A folder.
   * @return Whether it is one of the well-known folders or a trash folder.
   */
  public boolean isSystemFolder(Folder folder)
  {
    if (folder == null)
    {
      throw new NullPointerException("folder");
    }
    String guid = folder.getFFolderGUID();
    return folder.isTrashFolder() || getRootFolderGuid().equals(guid) || getEnterpriseLibrariesFolderGuid().equals(guid)
      || getSystemLibrariesFolderGuid().equals(guid) || getCheckedOutContentSystemLibraryGuid().equals(guid)
      || getContentInWorkflowSystemLibraryGuid().equals(guid) || getExpiredContentSystemLibraryGuid().equals(guid)
      || getWorkInProgressSystemLibraryGuid().equals(guid);
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @return The GUID of the current user's trash folder.
   */
  public String getUserTrashFolderGuid(String wccInstanceName)
  {
    s_Logger.log(Level.FINE, "FolderManager#getUserTrashFolderGuid ", wccInstanceName);
    DataBinder requestBinder = createRequestBinder(WccContext.getWccInstance(wccInstanceName), "GET_TRASH_FOLDER");
    return send(wccInstanceName, requestBinder).getLocal("fFolderGUID");
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @param fFolderGUID The folder's GUID.
   * @return The folder.
   * @throws WccException If there is no such folder or the user may not see it.
   */
  public Folder findByGuid(String wccInstanceName, String fFolderGUID)
  {
    if (fFolderGUID == null)
    {
      throw new NullPointerException("fFolderGUID");
    }
    s_Logger.log(Level.FINE, "FolderManager#findByGuid ", fFolderGUID);
    DataBinder requestBinder = createRequestBinder(WccContext.getWccInstance(wccInstanceName), "FLD_INFO");
    requestBinder.putLocal("fFolderGUID", fFolderGUID);
    return sendForFolder(wccInstanceName, requestBinder);
  }

  /**
   * @param wccInstanceName The connection name, or null for the default.
   * @param path The folder's path, such as /Enterprise Libraries/Lib.
   * @return The folder.
   * @throws WccException If there is no such folder or the user may not see it.
   */
  public Folder findByPath(String wccInstanceName, String path)
  {
    if (path == null)
    {
      throw new NullPointerException("path");
    }
    s_Logger.log(Level.FINE, "FolderManager#findByPath ", path);
    DataBinder requestBinder = createRequestBinder(WccContext.getWccInstance(wccInstanceName), "FLD_INFO");
    requestBinder.putLocal("path", path);
    return sendForFolder(wccInstanceName, requestBinder);
  }

  /**
   * Creates a folder, a library (a Library without a parent goes to the enterprise libraries) or
   * a shortcut (a folder with a target GUID), from the values of a new folder.
   * @param folder The new folder.
   * @return The created folder.
   */
  public Folder create(Folder folder)
  {
    DataBinder requestBinder = createFolderRequestBinder(folder, "FLD_CREATE_FOLDER");
    putValues(requestBinder, folder, folder.getValues().keySet());
    return sendForFolder(folder.getWccInstanceName(), requestBinder);
  }

  /**
   * Saves the changed values of a writable copy, such as a new name.
   * @param folder The writable copy.
   * @return The saved folder.
   */
  public Folder update(Folder folder)
  {
    DataBinder requestBinder = createFolderRequestBinder(folder, "FLD_EDIT_FOLDER");
    putValues(requestBinder, folder, folder.getChangedNames());
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    return sendForFolder(folder.getWccInstanceName(), requestBinder);
  }

  /**
   * Deletes a folder with its content: to the user's trash where the server has one, else for
   * good.
   * @param folder The folder.
   */
  public void delete(Folder folder)
  {
    DataBinder requestBinder = createFolderRequestBinder(folder, "FLD_DELETE");
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    if (ConfigurationManager.getInstance().isTrashEnabled(WccContext.getWccInstance(folder.getWccInstanceName())))
    {
      requestBinder.putLocal("moveToTrash", "1");
    }
    send(folder.getWccInstanceName(), requestBinder);
  }

  /**
   * Copies a folder with its content into another folder.
   * @param folder The folder to copy.
   * @param destination The folder to copy into.
   * @param dcsChildFolderGUID The folder inside a cloud destination to copy into, or null.
   * @param conflictResolution What to do if the destination holds a folder of the same name.
   * @return The copy.
   */
  public Folder copy(Folder folder, Folder destination, String dcsChildFolderGUID, CopyNameConflictResolution conflictResolution)
  {
    if (destination == null)
    {
      throw new NullPointerException("destination");
    }
    DataBinder requestBinder = createFolderRequestBinder(folder, "FLD_COPY");
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    requestBinder.putLocal("fParentGUID", destination.getFFolderGUID());
    if (dcsChildFolderGUID != null)
    {
      requestBinder.putLocal("dcsChildFolderGUID", dcsChildFolderGUID);
    }
    requestBinder.putLocal("ConflictResolutionMethod",
      (conflictResolution == null) ? CopyNameConflictResolution.FailDuplicates.name() : conflictResolution.name());
    return sendForFolder(folder.getWccInstanceName(), requestBinder);
  }

  /**
   * Moves a folder into another folder; a folder of the same name there makes it fail.
   * @param folder The folder to move.
   * @param destination The folder to move into.
   * @return The moved folder.
   */
  public Folder move(Folder folder, Folder destination)
  {
    if (destination == null)
    {
      throw new NullPointerException("destination");
    }
    DataBinder requestBinder = createFolderRequestBinder(folder, "FLD_MOVE");
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    requestBinder.putLocal("fParentGUID", destination.getFFolderGUID());
    return sendForFolder(folder.getWccInstanceName(), requestBinder);
  }

  /**
   * Puts folders and documents of the user's trash back where they were.
   * @param items Folders, and links or revisions of documents, in the trash.
   */
  public void restoreFromTrash(List<AbstractItem> items)
  {
    sendForTrashItems("RESTORE_FROM_TRASH", items);
  }

  /**
   * Deletes folders and documents of the user's trash for good.
   * @param items Folders, and links or revisions of documents, in the trash.
   * @return The number of items deleted.
   */
  public int deleteFromTrash(List<AbstractItem> items)
  {
    return Integer.parseInt(sendForTrashItems("DELETE_FROM_TRASH", items).getLocal("deletedCount"));
  }

  /**
   * Deletes everything in the user's trash on the default content server for good.
   */
  public void emptyTrash()
  {
    s_Logger.log(Level.FINE, "FolderManager#emptyTrash");
    send(null, createRequestBinder(WccContext.getWccInstance(null), "EMPTY_TRASH"));
  }

  /**
   * Makes the user follow a folder.
   * @param folder The folder.
   */
  public void follow(Folder folder)
  {
    sendForFolderGuid(folder, "FOLLOW_FOLDER");
  }

  /**
   * Makes the user stop following a folder.
   * @param folder The folder.
   */
  public void unfollow(Folder folder)
  {
    sendForFolderGuid(folder, "UNFOLLOW_FOLDER");
  }

  /**
   * Shares a cloud folder with the user's cloud account.
   * @param folder The cloud folder.
   */
  public void shareCloudFolder(Folder folder)
  {
    sendForFolderGuid(folder, "SHARE_CLOUD_FOLDER");
  }

  /**
   * Stops sharing a cloud folder.
   * @param folder The cloud folder.
   */
  public void unshareCloudFolder(Folder folder)
  {
    sendForFolderGuid(folder, "UNSHARE_CLOUD_FOLDER");
  }

  /**
   * Creates an application link to a cloud folder.
   * @param folder The cloud folder.
   * @return The folder with the link's URL, tokens and the user's role.
   */
  public Folder createAppLink(Folder folder)
  {
    DataBinder requestBinder = createFolderRequestBinder(folder, "CREATE_APP_LINK");
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    return sendForFolder(folder.getWccInstanceName(), requestBinder);
  }

  /**
   * Saves the metadata values that documents added to a folder get by default.
   * @param folder The folder.
   * @param values The values by field name.
   */
  public void updateDefaultMetadata(Folder folder, Map<String, Serializable> values)
  {
    DataBinder requestBinder = createFolderRequestBinder(folder, "UPDATE_FOLDER_DEFAULT_METADATA");
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    putMetadata(requestBinder, values);
    send(folder.getWccInstanceName(), requestBinder);
  }

  /**
   * Gives the folders below a folder, and unless foldersOnly the documents in them, metadata
   * values.
   * @param folder The folder.
   * @param values The values by field name.
   * @param foldersOnly Whether only the folders' default metadata gets the values.
   * @param forcePropagation Whether values already set are replaced.
   * @param portalSiteAdministrator Whether the user administers the portal site of the folder.
   */
  public void propagateMetadata(Folder folder, Map<String, Serializable> values, boolean foldersOnly, boolean forcePropagation,
    boolean portalSiteAdministrator)
  {
    DataBinder requestBinder = createFolderRequestBinder(folder, "FLD_PROPAGATE");
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    requestBinder.putLocal("isFoldersOnly", foldersOnly ? "1" : "0");
    requestBinder.putLocal("isForced", forcePropagation ? "1" : "0");
    requestBinder.putLocal("isPortalSiteAdministrator", portalSiteAdministrator ? "1" : "0");
    putMetadata(requestBinder, values);
    send(folder.getWccInstanceName(), requestBinder);
  }

  private String getWellKnownFolderName(String wccInstanceName, String fFolderGUID)
  {
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    final String cacheKey = "FolderName." + wccInstance.getName() + "." + fFolderGUID;
    String name = (String)getFromSharedCache(cacheKey);
    if (name == null)
    {
      DataBinder requestBinder = createRequestBinder(wccInstance, "FLD_INFO");
      requestBinder.putLocal("fFolderGUID", fFolderGUID);
      IdcContext adminIdcContext = null;
      try
      {
        adminIdcContext = wccInstance.getAdminUserIdcContext();
        DataBinder responseBinder = getResponseBinder(requestBinder, adminIdcContext);
        name = responseBinder.getResultSet("FolderInfo").getRows().get(0).get("fFolderName");
        putInSharedCache(cacheKey, name, 1800);
      }
      finally
      {
        if (adminIdcContext != null)
        {
          ((WccInstanceImpl)wccInstance).logout(adminIdcContext);
        }
      }
    }
    return name;
  }

  private DataBinder createFolderRequestBinder(Folder folder, String serviceName)
  {
    if (folder == null)
    {
      throw new NullPointerException("folder");
    }
    s_Logger.log(Level.FINE, "FolderManager ", serviceName, " ", folder.getFFolderGUID());
    return createRequestBinder(WccContext.getWccInstance(folder.getWccInstanceName()), serviceName);
  }

  private void sendForFolderGuid(Folder folder, String serviceName)
  {
    DataBinder requestBinder = createFolderRequestBinder(folder, serviceName);
    requestBinder.putLocal("fFolderGUID", folder.getFFolderGUID());
    send(folder.getWccInstanceName(), requestBinder);
  }

  private DataBinder sendForTrashItems(String serviceName, List<AbstractItem> items)
  {
    if (items == null)
    {
      throw new NullPointerException("items");
    }
    s_Logger.log(Level.FINE, "FolderManager ", serviceName, " ", items.size());
    StringBuilder folders = new StringBuilder();
    StringBuilder files = new StringBuilder();
    for (AbstractItem item : items)
    {
      StringBuilder list = (item instanceof Folder) ? folders : files;
      list.append((list.length() == 0) ? "" : ",").append(item.getValue((item instanceof Folder) ? "fFolderGUID" : "fFileGUID"));
    }
    String wccInstanceName = items.isEmpty() ? null : items.get(0).getWccInstanceName();
    DataBinder requestBinder = createRequestBinder(WccContext.getWccInstance(wccInstanceName), serviceName);
    requestBinder.putLocal("fFolderGUIDs", folders.toString());
    requestBinder.putLocal("fFileGUIDs", files.toString());
    return send(wccInstanceName, requestBinder);
  }

  private static void putValues(DataBinder requestBinder, AbstractItem item, Iterable<String> names)
  {
    for (String name : names)
    {
      String value = item.getValue(name);
      requestBinder.putLocal(name, (value == null) ? "" : value);
    }
  }

  private static void putMetadata(DataBinder requestBinder, Map<String, Serializable> values)
  {
    if (values == null)
    {
      throw new NullPointerException("values");
    }
    for (Map.Entry<String, Serializable> entry : values.entrySet())
    {
      Serializable value = entry.getValue();
      requestBinder.putLocal(entry.getKey(), (value == null) ? ""
        : (value instanceof Date) ? new SimpleDateFormat(RIDC_DATE_FORMAT, Locale.US).format((Date)value) : value.toString());
    }
  }

  private Folder sendForFolder(String wccInstanceName, DataBinder requestBinder)
  {
    DataBinder responseBinder = send(wccInstanceName, requestBinder);
    return Folder.newFolder(WccContext.getWccInstance(wccInstanceName).getName(),
      responseBinder.getResultSet("FolderInfo").getRows().get(0), false);
  }

  /**
   * Sends a request as the session's user.
   * @param wccInstanceName The connection name, or null for the default.
   * @param requestBinder The request.
   * @return The response.
   */
  private DataBinder send(String wccInstanceName, DataBinder requestBinder)
  {
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    return getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
  }
}
