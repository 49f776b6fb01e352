/*
 * Stand-in for the content server: the services of folders, libraries, shortcuts, favourites,
 * follows and the folders' trash, answered from the shared Store.
 *
 * A folder record (Store.folders) holds fFolderGUID, fParentGUID, fFolderName, fFolderType
 * ("owner", "soft" for a shortcut with fTargetGUID, "query" for a saved search with fQueryDefinition,
 * "retention", "cloud", "trash", "favorites"), fOwner, fCreator and the editable f* fields; a
 * library also has fIsLibrary 1 and fLibraryType (1 enterprise, 2 system). The well-known folders
 * below exist from the start; an unknown folder fails with status -16, missing rights with -18.
 * Each user has a trash folder and a favourites folder, made on first use and kept outside the
 * root. An item moved to the trash (a folder, or the revisions and links of a document, by
 * fFileGUID) gets the trash folder as fParentGUID, its former parent as fOriginalParentGUID and
 * fIsInTrash 1. A favourite is a shortcut in the user's favourites folder: a folder record with
 * fTargetGUID, or a link record (Store.links, by fFileGUID) with dDocName; both carry fApplication
 * "favorites". A user's rights to a folder are those UserServices.privilege gives; only the owner
 * reaches his trash and favourites and what is in them.
 */
package contentserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectImpl;

/**
 * The Folder services.
 */
public final class FolderServices
{
  /** The root folder. */
  public static final String ROOT = "FLD_ROOT";
  /** The folder of the enterprise libraries. */
  public static final String ENTERPRISE_LIBRARIES = "FLD_ENTERPRISE_LIBRARY";
  /** The folder of the system libraries. */
  public static final String SYSTEM_LIBRARIES = "FLD_SYSTEM_LIBRARY";
  /** The system libraries. */
  public static final String CHECKED_OUT = "FLD_CHECKED_OUT_CONTENT";
  public static final String IN_WORKFLOW = "FLD_CONTENT_IN_WORKFLOW";
  public static final String EXPIRED = "FLD_EXPIRED_CONTENT";
  public static final String WORK_IN_PROGRESS = "FLD_WORK_IN_PROGRESS";

  private static final String ADMIN = "sysadmin";
  private static final int READ = UserServices.READ;
  private static final int WRITE = UserServices.WRITE;
  private static final int DELETE = UserServices.DELETE;
  private static final List<String> EDITABLE = Arrays.asList("fFolderName", "fFolderDescription", "fOwner", "fSecurityGroup",
    "fDocAccount", "fClbraUserList", "fClbraAliasList", "fClbraRoleList", "fQueryDefinition");
  private static final List<String> CREATABLE = Arrays.asList("fFolderType", "fTargetGUID", "fIsLibrary", "fLibraryType",
    "fCloudShared");

  /**
   * The folders' state beside the store.
   */
  public static class Folders
  {
    /** Each user's trash folder. */
    public final Map<String, String> trash = new HashMap<String, String>();
    /** Each user's favourites folder. */
    public final Map<String, String> favorites = new HashMap<String, String>();
    /** The folders each user follows. */
    public final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    /** The default metadata of each folder, by field name. */
    public final Map<String, Map<String, String>> defaults = new HashMap<String, Map<String, String>>();
  }

  private FolderServices()
  {
  }

  /**
   * @param server The server.
   * @return Its folders' state.
   */
  public static Folders folders(ContentServer server)
  {
    return server.state(Folders.class, Folders::new);
  }

  /**
   * @param server The server.
   * @param user A user.
   * @return The GUID of the user's trash folder, which is made on first use.
   */
  public static String trashOf(ContentServer server, String user)
  {
    return userFolder(server, user, folders(server).trash, "Trash", "trash");
  }

  /**
   * @param server The server.
   * @param user A user.
   * @param key A folder's GUID or a document's dDocName.
   * @return Whether it is a favourite of the user.
   */
  public static boolean isFavorite(ContentServer server, String user, String key)
  {
    return favoriteOf(server, user, key) != null;
  }

  /**
   * The values of a folder as the user sees them: its default metadata (d* and x* fields), the
   * record with its path, the type of the library it is in (fLibraryType), fIsFavorite,
   * fIsBrokenShortcut and fPrivilege (R 1, W 2, D 4, A 8).
   * @param server The server.
   * @param user The user.
   * @param record A folder record.
   * @return The row.
   */
  public static DataObject folderRow(ContentServer server, String user, Map<String, String> record)
  {
    Store store = server.store();
    DataObject row = new DataObjectImpl();
    Map<String, String> defaults = folders(server).defaults.get(record.get("fFolderGUID"));
    if (defaults != null)
    {
      row.putAll(defaults);
    }
    row.putAll(record);
    row.put("path", path(store, record));
    for (Map<String, String> f = record; f != null; f = parent(store, f))
    {
      if ("1".equals(f.get("fIsLibrary")))
      {
        row.put("fLibraryType", f.get("fLibraryType"));
        break;
      }
    }
    row.put("fIsFavorite", isFavorite(server, user, record.get("fFolderGUID")) ? "1" : "0");
    if (record.get("fTargetGUID") != null)
    {
      row.put("fIsBrokenShortcut", store.folders.containsKey(record.get("fTargetGUID")) ? "0" : "1");
    }
    row.put("fPrivilege", String.valueOf(privilege(server, user, record)));
    return row;
  }

  static void register(ContentServer server)
  {
    Store store = server.store();
    wellKnown(store, ROOT, null, "Folders", null);
    wellKnown(store, ENTERPRISE_LIBRARIES, ROOT, "Enterprise Libraries", null);
    wellKnown(store, SYSTEM_LIBRARIES, ROOT, "System Libraries", null);
    wellKnown(store, CHECKED_OUT, SYSTEM_LIBRARIES, "Checked Out Content", "2");
    wellKnown(store, IN_WORKFLOW, SYSTEM_LIBRARIES, "Content in Workflow", "2");
    wellKnown(store, EXPIRED, SYSTEM_LIBRARIES, "Expired Content", "2");
    wellKnown(store, WORK_IN_PROGRESS, SYSTEM_LIBRARIES, "Work in Progress", "2");

    server.register("FLD_INFO", call -> {
      String guid = call.param("fFolderGUID");
      Map<String, String> record = (guid == null) ? byPath(call.getServer().store(), call.required("path")) : folder(call, guid);
      require(call, record, READ);
      info(call, record);
    });
    server.register("FLD_CREATE_FOLDER", call -> {
      Store s = call.getServer().store();
      Map<String, String> record = new LinkedHashMap<String, String>();
      for (String name : CREATABLE)
      {
        putIfSent(call, record, name);
      }
      for (String name : EDITABLE)
      {
        putIfSent(call, record, name);
      }
      String parentGuid = call.param("fParentGUID");
      if (parentGuid == null && "1".equals(record.get("fIsLibrary")))
      {
        parentGuid = ENTERPRISE_LIBRARIES;
      }
      Map<String, String> parent = folder(call, (parentGuid == null) ? call.required("fParentGUID") : parentGuid);
      if (!ROOT.equals(parentGuid) && !ENTERPRISE_LIBRARIES.equals(parentGuid))
      {
        require(call, parent, WRITE);
      }
      if (record.get("fTargetGUID") != null)
      {
        Map<String, String> target = folder(call, record.get("fTargetGUID"));
        record.put("fFolderType", "soft");
        if (record.get("fFolderName") == null)
        {
          record.put("fFolderName", target.get("fFolderName"));
        }
      }
      if (record.get("fFolderName") == null || record.get("fFolderName").trim().isEmpty())
      {
        throw new ServiceException(-21, "The folder name is required.");
      }
      checkName(s, parentGuid, record.get("fFolderName"));
      if (record.get("fFolderType") == null)
      {
        record.put("fFolderType", (record.get("fQueryDefinition") == null) ? "owner" : "query");
      }
      newRecord(call, record, parentGuid);
      s.folders.put(record.get("fFolderGUID"), record);
      info(call, record);
    });
    server.register("FLD_EDIT_FOLDER", call -> {
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      require(call, record, WRITE);
      DataObject request = call.getRequest().getLocalData();
      if (request.containsKey("fFolderName") && (request.get("fFolderName") == null || request.get("fFolderName").trim().isEmpty()))
      {
        throw new ServiceException(-21, "The folder name is required.");
      }
      if (request.get("fFolderName") != null && !request.get("fFolderName").equalsIgnoreCase(record.get("fFolderName")))
      {
        checkName(call.getServer().store(), record.get("fParentGUID"), request.get("fFolderName"));
      }
      for (String name : EDITABLE)
      {
        if (request.containsKey(name))
        {
          record.put(name, request.get(name));
        }
      }
      record.put("fLastModifiedDate", now());
      info(call, record);
    });
    server.register("FLD_MOVE", call -> {
      Store s = call.getServer().store();
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      Map<String, String> destination = folder(call, call.required("fParentGUID"));
      require(call, record, WRITE);
      require(call, destination, WRITE);
      if (subtree(s, record.get("fFolderGUID")).contains(destination.get("fFolderGUID")))
      {
        throw new ServiceException(-23, "A folder cannot be moved into itself.");
      }
      checkName(s, destination.get("fFolderGUID"), record.get("fFolderName"));
      record.put("fParentGUID", destination.get("fFolderGUID"));
      info(call, record);
    });
    server.register("FLD_COPY", call -> {
      Store s = call.getServer().store();
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      String destinationGuid = (call.param("dcsChildFolderGUID") == null) ? call.required("fParentGUID") : call.param("dcsChildFolderGUID");
      require(call, record, READ);
      require(call, folder(call, destinationGuid), WRITE);
      if (subtree(s, record.get("fFolderGUID")).contains(destinationGuid))
      {
        throw new ServiceException(-23, "A folder cannot be copied into itself.");
      }
      String name = record.get("fFolderName");
      if (child(s, destinationGuid, name) != null)
      {
        if (!"ResolveDuplicates".equals(call.param("ConflictResolutionMethod")))
        {
          throw new ServiceException(-17, "A folder named '" + name + "' already exists.");
        }
        int n = 1;
        while (child(s, destinationGuid, name + " (" + n + ")") != null)
        {
          n++;
        }
        name = name + " (" + n + ")";
      }
      info(call, copy(call, record, destinationGuid, name));
    });
    server.register("FLD_DELETE", call -> {
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      require(call, record, DELETE);
      if ("1".equals(call.param("moveToTrash")))
      {
        record.put("fOriginalParentGUID", record.get("fParentGUID"));
        record.put("fParentGUID", trashOf(call.getServer(), call.getUser()));
        record.put("fIsInTrash", "1");
      }
      else
      {
        remove(call.getServer().store(), Arrays.asList(record.get("fFolderGUID")));
      }
    });
    server.register("GET_TRASH_FOLDER", call -> call.getResponse().putLocal("fFolderGUID", trashOf(call.getServer(), call.getUser())));
    server.register("RESTORE_FROM_TRASH", call -> {
      Store s = call.getServer().store();
      for (Map<String, String> record : trashed(call))
      {
        String parentGuid = record.get("fOriginalParentGUID");
        if (parentGuid == null && record.get("fFolderGUID") == null)
        {
          record.remove("fIsInTrash");
          record.remove("fParentGUID");
          record.remove("fFileGUID");
          continue;
        }
        Map<String, String> parent = s.folders.get(parentGuid);
        if (parent == null || !visible(s, parent))
        {
          throw new ServiceException(-1, "The folder that held '" + name(record) + "' is gone.");
        }
        if (record.get("fFolderGUID") != null)
        {
          checkName(s, parentGuid, record.get("fFolderName"));
        }
        record.put("fParentGUID", parentGuid);
        record.remove("fOriginalParentGUID");
        record.remove("fIsInTrash");
      }
    });
    server.register("DELETE_FROM_TRASH", call -> {
      List<String> guids = new ArrayList<String>();
      for (Map<String, String> record : trashed(call))
      {
        guids.add(record.get("fFolderGUID"));
        removeFile(call.getServer().store(), record.get("fFileGUID"));
      }
      remove(call.getServer().store(), guids);
      call.getResponse().putLocal("deletedCount", String.valueOf(list(call, "fFolderGUIDs").size() + list(call, "fFileGUIDs").size()));
    });
    server.register("EMPTY_TRASH", call -> {
      Store s = call.getServer().store();
      String trash = trashOf(call.getServer(), call.getUser());
      List<String> guids = new ArrayList<String>();
      for (Map<String, String> record : s.folders.values())
      {
        if (trash.equals(record.get("fParentGUID")))
        {
          guids.add(record.get("fFolderGUID"));
        }
      }
      remove(s, guids);
      s.revisions.values().removeIf(r -> trash.equals(r.get("fParentGUID")));
      s.links.values().removeIf(r -> trash.equals(r.get("fParentGUID")));
    });
    server.register("FOLLOW_FOLDER", call -> follows(call).add(folder(call, call.required("fFolderGUID")).get("fFolderGUID")));
    server.register("UNFOLLOW_FOLDER", call -> follows(call).remove(call.required("fFolderGUID")));
    server.register("SHARE_CLOUD_FOLDER", call -> cloudFolder(call).put("fCloudShared", "1"));
    server.register("UNSHARE_CLOUD_FOLDER", call -> cloudFolder(call).put("fCloudShared", "0"));
    server.register("CREATE_APP_LINK", call -> {
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      require(call, record, READ);
      if (!"cloud".equals(record.get("fFolderType")))
      {
        throw new ServiceException(-1, "'" + record.get("fFolderName") + "' is not a cloud folder.");
      }
      Store s = call.getServer().store();
      DataObject row = folderRow(call.getServer(), call.getUser(), record);
      // The link always points at localhost, and the two tokens are fresh GUIDs that this stub
      // never stores. The real content server instead builds the link from its own address and
      // accepts its tokens for later access to the folder.
      row.put("dLinkUrl", "http://localhost/documents/applink/" + record.get("fFolderGUID"));
      row.put("dAppLinkAccessToken", s.newGuid());
      row.put("dAppLinkRefreshToken", s.newGuid());
      row.put("dRoleName", (privilege(call.getServer(), call.getUser(), record) & WRITE) != 0 ? "contributor" : "viewer");
      call.addResultSet("FolderInfo").addRow(row);
    });
    server.register("UPDATE_FOLDER_DEFAULT_METADATA", call -> {
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      require(call, record, WRITE);
      defaults(call, record.get("fFolderGUID")).putAll(metadata(call));
    });
    server.register("FLD_PROPAGATE", call -> {
      Store s = call.getServer().store();
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      require(call, record, WRITE);
      Map<String, String> values = metadata(call);
      boolean force = "1".equals(call.param("isForced"));
      Set<String> guids = subtree(s, record.get("fFolderGUID"));
      for (String guid : guids)
      {
        if (!guid.equals(record.get("fFolderGUID")))
        {
          merge(defaults(call, guid), values, force);
        }
      }
      if (!"1".equals(call.param("isFoldersOnly")))
      {
        for (Map<String, String> revision : s.revisions.values())
        {
          if (guids.contains(revision.get("fParentGUID")))
          {
            merge(revision, values, force);
          }
        }
      }
    });
    server.register("FLD_BROWSE", call -> {
      Store s = call.getServer().store();
      Map<String, String> record = folder(call, call.required("fFolderGUID"));
      require(call, record, READ);
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      for (Map<String, String> f : s.folders.values())
      {
        if (record.get("fFolderGUID").equals(f.get("fParentGUID")))
        {
          rows.add(f);
        }
      }
      page(call, "ChildFolders", rows);
    });
    server.register("SEARCH_FOLDERS", call -> {
      Store s = call.getServer().store();
      String user = call.getUser();
      boolean libraries = "1".equals(call.param("fIsLibrary"));
      String name = call.param("nameSubstring");
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      for (Map<String, String> f : s.folders.values())
      {
        DataObject row = folderRow(call.getServer(), user, f);
        boolean match = visible(s, f) && libraries == "1".equals(f.get("fIsLibrary")) && (libraries || !isSystem(f))
          && (libraries || row.get("fLibraryType") == null)
          && (call.param("fLibraryType") == null || call.param("fLibraryType").equals(f.get("fLibraryType")))
          && (name == null || f.get("fFolderName").toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
          && (!"1".equals(call.param("createdByMe")) || user.equals(f.get("fCreator")))
          && (!"1".equals(call.param("favorited")) || "1".equals(row.get("fIsFavorite")))
          && (!"1".equals(call.param("followed")) || follows(call).contains(f.get("fFolderGUID")));
        if (match)
        {
          rows.add(f);
        }
      }
      page(call, "Folders", rows);
    });
    server.register("LIST_FOLDER_SHORTCUTS", call -> {
      Store s = call.getServer().store();
      String guid = folder(call, call.required("fFolderGUID")).get("fFolderGUID");
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      for (Map<String, String> f : s.folders.values())
      {
        if (guid.equals(f.get("fTargetGUID")) && visible(s, f))
        {
          rows.add(f);
        }
      }
      page(call, "Shortcuts", rows);
    });
    server.register("ADD_FAVORITE", call -> {
      Store s = call.getServer().store();
      String favorites = userFolder(call.getServer(), call.getUser(), folders(call.getServer()).favorites, "Favorites", "favorites");
      String target = call.param("fTargetGUID");
      String key = (target == null) ? call.required("dDocName") : target;
      if (favoriteOf(call.getServer(), call.getUser(), key) != null)
      {
        return;
      }
      Map<String, String> entry = new LinkedHashMap<String, String>();
      entry.put("fApplication", "favorites");
      if (target != null)
      {
        entry.put("fFolderName", (call.param("fFolderName") == null) ? folder(call, target).get("fFolderName") : call.param("fFolderName"));
        entry.put("fFolderType", "soft");
        entry.put("fTargetGUID", target);
        newRecord(call, entry, favorites);
        s.folders.put(entry.get("fFolderGUID"), entry);
      }
      else
      {
        Map<String, String> revision = DocumentServices.latest(s, key, false);
        if (revision == null)
        {
          throw new ServiceException(-16, "The document '" + key + "' does not exist.");
        }
        entry.put("fFileGUID", s.newGuid());
        entry.put("fParentGUID", favorites);
        entry.put("fFileName", (call.param("fFileName") == null) ? revision.get("dOriginalName") : call.param("fFileName"));
        entry.put("fFileType", "soft");
        entry.put("dDocName", key);
        entry.put("fOwner", call.getUser());
        s.links.put(entry.get("fFileGUID"), entry);
      }
    });
    server.register("REMOVE_FAVORITE", call -> {
      String key = (call.param("fTargetGUID") == null) ? call.required("dDocName") : call.param("fTargetGUID");
      Map<String, String> entry = favoriteOf(call.getServer(), call.getUser(), key);
      if (entry != null)
      {
        Store s = call.getServer().store();
        (entry.get("fFolderGUID") == null ? s.links : s.folders).values().remove(entry);
      }
    });
    server.register("RENAME_FAVORITE", call -> {
      Store s = call.getServer().store();
      String favorites = folders(call.getServer()).favorites.get(call.getUser());
      String guid = call.param("fFolderGUID");
      Map<String, String> entry = (guid == null) ? s.links.get(call.required("fFileGUID")) : s.folders.get(guid);
      if (entry == null || favorites == null || !favorites.equals(entry.get("fParentGUID")))
      {
        throw new ServiceException(-16, "The favorite '" + guid + "' does not exist.");
      }
      entry.put((guid == null) ? "fFileName" : "fFolderName", call.required("newName"));
    });
    server.register("LIST_FAVORITES", call -> {
      Store s = call.getServer().store();
      String favorites = userFolder(call.getServer(), call.getUser(), folders(call.getServer()).favorites, "Favorites", "favorites");
      String name = call.param("nameSubstring");
      List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      for (Map<String, String> entry : concat(s.folders.values(), s.links.values()))
      {
        if (favorites.equals(entry.get("fParentGUID"))
          && (name == null || name(entry).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))))
        {
          rows.add(entry);
        }
      }
      page(call, "Favorites", rows);
    });
  }

  private static void wellKnown(Store store, String guid, String parentGuid, String name, String libraryType)
  {
    Map<String, String> record = new LinkedHashMap<String, String>();
    record.put("fFolderGUID", guid);
    if (parentGuid != null)
    {
      record.put("fParentGUID", parentGuid);
    }
    record.put("fFolderName", name);
    record.put("fFolderType", "owner");
    record.put("fOwner", ADMIN);
    record.put("fCreator", ADMIN);
    if (libraryType != null)
    {
      record.put("fIsLibrary", "1");
      record.put("fLibraryType", libraryType);
    }
    store.folders.put(guid, record);
  }

  private static boolean isSystem(Map<String, String> record)
  {
    String guid = record.get("fFolderGUID");
    return guid.startsWith("FLD_") || "trash".equals(record.get("fFolderType")) || "favorites".equals(record.get("fFolderType"));
  }

  private static String userFolder(ContentServer server, String user, Map<String, String> guids, String name, String type)
  {
    synchronized (server)
    {
      String guid = guids.get(user);
      if (guid == null)
      {
        Map<String, String> record = new LinkedHashMap<String, String>();
        guid = server.store().newGuid();
        record.put("fFolderGUID", guid);
        record.put("fFolderName", name);
        record.put("fFolderType", type);
        record.put("fOwner", user);
        record.put("fCreator", user);
        server.store().folders.put(guid, record);
        guids.put(user, guid);
      }
      return guid;
    }
  }

  private static Map<String, String> favoriteOf(ContentServer server, String user, String key)
  {
    String favorites = folders(server).favorites.get(user);
    if (favorites != null && key != null)
    {
      Store store = server.store();
      for (Map<String, String> entry : concat(store.folders.values(), store.links.values()))
      {
        if (favorites.equals(entry.get("fParentGUID")) && (key.equals(entry.get("fTargetGUID")) || key.equals(entry.get("dDocName"))))
        {
          return entry;
        }
      }
    }
    return null;
  }

  private static List<Map<String, String>> concat(Iterable<Map<String, String>> a, Iterable<Map<String, String>> b)
  {
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    a.forEach(list::add);
    b.forEach(list::add);
    return list;
  }

  private static void putIfSent(ServiceCall call, Map<String, String> record, String name)
  {
    if (call.param(name) != null)
    {
      record.put(name, call.param(name));
    }
  }

  private static void newRecord(ServiceCall call, Map<String, String> record, String parentGuid)
  {
    record.put("fFolderGUID", call.getServer().store().newGuid());
    record.put("fParentGUID", parentGuid);
    record.put("fOwner", call.getUser());
    record.put("fCreator", call.getUser());
    record.put("fCreateDate", now());
  }

  private static String now()
  {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
  }

  private static String name(Map<String, String> record)
  {
    return (record.get("fFolderName") != null) ? record.get("fFolderName") : record.get("fFileName");
  }

  private static Map<String, String> folder(ServiceCall call, String guid) throws ServiceException
  {
    Map<String, String> record = call.getServer().store().folders.get(guid);
    if (record == null)
    {
      throw new ServiceException(-16, "The folder '" + guid + "' does not exist.");
    }
    return record;
  }

  private static Map<String, String> parent(Store store, Map<String, String> record)
  {
    return (record.get("fParentGUID") == null) ? null : store.folders.get(record.get("fParentGUID"));
  }

  private static Map<String, String> child(Store store, String parentGuid, String name)
  {
    for (Map<String, String> record : store.folders.values())
    {
      if (parentGuid.equals(record.get("fParentGUID")) && name.equalsIgnoreCase(record.get("fFolderName")))
      {
        return record;
      }
    }
    return null;
  }

  private static void checkName(Store store, String parentGuid, String name) throws ServiceException
  {
    if (name.contains("/"))
    {
      throw new ServiceException(-25, "The name '" + name + "' contains '/'.");
    }
    if (child(store, parentGuid, name) != null)
    {
      throw new ServiceException(-17, "A folder named '" + name + "' already exists.");
    }
  }

  private static Map<String, String> byPath(Store store, String path) throws ServiceException
  {
    Map<String, String> record = store.folders.get(ROOT);
    for (String name : path.split("/"))
    {
      if (!name.isEmpty())
      {
        record = child(store, record.get("fFolderGUID"), name);
        if (record == null)
        {
          throw new ServiceException(-16, "The folder '" + path + "' does not exist.");
        }
      }
    }
    return record;
  }

  private static String path(Store store, Map<String, String> record)
  {
    if (ROOT.equals(record.get("fFolderGUID")))
    {
      return "/";
    }
    Map<String, String> parent = parent(store, record);
    String parentPath = (parent == null) ? "" : path(store, parent);
    return (parentPath.endsWith("/") ? parentPath : parentPath + "/") + record.get("fFolderName");
  }

  private static boolean visible(Store store, Map<String, String> record)
  {
    Map<String, String> f = record;
    while (parent(store, f) != null)
    {
      f = parent(store, f);
    }
    return ROOT.equals(f.get("fFolderGUID"));
  }

  private static int privilege(ContentServer server, String user, Map<String, String> record)
  {
    Map<String, String> top = record;
    while (parent(server.store(), top) != null)
    {
      top = parent(server.store(), top);
    }
    if (ROOT.equals(top.get("fFolderGUID")))
    {
      return UserServices.privilege(server, user, record);
    }
    return user.equals(top.get("fOwner")) ? UserServices.ALL : 0;
  }

  private static void require(ServiceCall call, Map<String, String> record, int right) throws ServiceException
  {
    if (right != READ && isSystem(record))
    {
      throw new ServiceException(-1, "The system folder '" + record.get("fFolderName") + "' cannot be changed.");
    }
    if ((privilege(call.getServer(), call.getUser(), record) & right) == 0)
    {
      throw new ServiceException(-18, "The user '" + call.getUser() + "' has no rights to '" + record.get("fFolderName") + "'.");
    }
  }

  private static void info(ServiceCall call, Map<String, String> record)
  {
    call.addResultSet("FolderInfo").addRow(folderRow(call.getServer(), call.getUser(), record));
  }

  private static void page(ServiceCall call, String name, List<Map<String, String>> records)
  {
    records.sort(Comparator.comparing(r -> name(r).toLowerCase(Locale.ROOT)));
    int start = (call.param("StartRow") == null) ? 0 : Integer.parseInt(call.param("StartRow")) - 1;
    int count = (call.param("ResultCount") == null) ? records.size() : Integer.parseInt(call.param("ResultCount"));
    DataResultSet rows = call.addResultSet(name);
    Store store = call.getServer().store();
    for (Map<String, String> record : records.subList(Math.min(start, records.size()), Math.min(start + count, records.size())))
    {
      if (record.get("fFileGUID") == null)
      {
        rows.addRow(folderRow(call.getServer(), call.getUser(), record));
      }
      else
      {
        DataObject row = new DataObjectImpl();
        Map<String, String> revision = DocumentServices.latest(store, record.get("dDocName"), false);
        if (revision != null)
        {
          row.putAll(revision);
        }
        row.putAll(record);
        row.put("fIsFavorite", "1");
        row.put("fIsBrokenShortcut", (revision == null) ? "1" : "0");
        rows.addRow(row);
      }
    }
    call.getResponse().putLocal("TotalRows", String.valueOf(records.size()));
  }

  private static Set<String> subtree(Store store, String guid)
  {
    Set<String> guids = new LinkedHashSet<String>();
    guids.add(guid);
    boolean grown = true;
    while (grown)
    {
      grown = false;
      for (Map<String, String> record : store.folders.values())
      {
        if (guids.contains(record.get("fParentGUID")) && guids.add(record.get("fFolderGUID")))
        {
          grown = true;
        }
      }
    }
    return guids;
  }

  private static void remove(Store store, List<String> guids)
  {
    Set<String> all = new LinkedHashSet<String>();
    for (String guid : guids)
    {
      if (guid != null)
      {
        all.addAll(subtree(store, guid));
      }
    }
    for (Iterator<Map<String, String>> i = store.revisions.values().iterator(); i.hasNext();)
    {
      Map<String, String> revision = i.next();
      if (all.contains(revision.get("fParentGUID")))
      {
        store.files.remove(revision.get("dID"));
        i.remove();
      }
    }
    store.links.values().removeIf(r -> all.contains(r.get("fParentGUID")));
    store.folders.keySet().removeAll(all);
  }

  private static void removeFile(Store store, String fFileGUID)
  {
    if (fFileGUID != null)
    {
      for (Iterator<Map<String, String>> i = store.revisions.values().iterator(); i.hasNext();)
      {
        Map<String, String> revision = i.next();
        if (fFileGUID.equals(revision.get("fFileGUID")))
        {
          store.files.remove(revision.get("dID"));
          i.remove();
        }
      }
      store.links.remove(fFileGUID);
    }
  }

  private static Map<String, String> copy(ServiceCall call, Map<String, String> record, String parentGuid, String name)
  {
    Store store = call.getServer().store();
    Map<String, String> copy = new LinkedHashMap<String, String>(record);
    copy.put("fFolderName", name);
    newRecord(call, copy, parentGuid);
    store.folders.put(copy.get("fFolderGUID"), copy);
    Map<String, String> docNames = new HashMap<String, String>();
    for (Map<String, String> revision : new ArrayList<Map<String, String>>(store.revisions.values()))
    {
      if (record.get("fFolderGUID").equals(revision.get("fParentGUID")))
      {
        Map<String, String> revisionCopy = new LinkedHashMap<String, String>(revision);
        String dID = String.valueOf(store.nextId());
        docNames.computeIfAbsent(revision.get("dDocName"), n -> n + "_" + dID);
        revisionCopy.put("dID", dID);
        revisionCopy.put("dDocName", docNames.get(revision.get("dDocName")));
        revisionCopy.put("fFileGUID", store.newGuid());
        revisionCopy.put("fParentGUID", copy.get("fFolderGUID"));
        store.revisions.put(dID, revisionCopy);
        if (store.files.containsKey(revision.get("dID")))
        {
          store.files.put(dID, new LinkedHashMap<String, byte[]>(store.files.get(revision.get("dID"))));
        }
      }
    }
    for (Map<String, String> child : new ArrayList<Map<String, String>>(store.folders.values()))
    {
      if (record.get("fFolderGUID").equals(child.get("fParentGUID")) && child != copy)
      {
        copy(call, child, copy.get("fFolderGUID"), child.get("fFolderName"));
      }
    }
    return copy;
  }

  private static List<Map<String, String>> trashed(ServiceCall call) throws ServiceException
  {
    Store store = call.getServer().store();
    String trash = trashOf(call.getServer(), call.getUser());
    List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    for (String guid : list(call, "fFolderGUIDs"))
    {
      records.add(folder(call, guid));
    }
    for (String guid : list(call, "fFileGUIDs"))
    {
      for (Map<String, String> record : concat(store.revisions.values(), store.links.values()))
      {
        if (guid.equals(record.get("fFileGUID")))
        {
          records.add(record);
        }
      }
    }
    for (Map<String, String> record : records)
    {
      if (!trash.equals(record.get("fParentGUID")))
      {
        throw new ServiceException(-1, "'" + name(record) + "' is not in the trash.");
      }
    }
    return records;
  }

  private static List<String> list(ServiceCall call, String name)
  {
    return (call.param(name) == null) ? new ArrayList<String>() : Arrays.asList(call.param(name).split(","));
  }

  private static Set<String> follows(ServiceCall call)
  {
    return folders(call.getServer()).follows.computeIfAbsent(call.getUser(), u -> new LinkedHashSet<String>());
  }

  private static Map<String, String> defaults(ServiceCall call, String guid)
  {
    return folders(call.getServer()).defaults.computeIfAbsent(guid, g -> new LinkedHashMap<String, String>());
  }

  private static Map<String, String> cloudFolder(ServiceCall call) throws ServiceException
  {
    Map<String, String> record = folder(call, call.required("fFolderGUID"));
    require(call, record, WRITE);
    if (!"cloud".equals(record.get("fFolderType")))
    {
      throw new ServiceException(-1, "'" + record.get("fFolderName") + "' is not a cloud folder.");
    }
    return record;
  }

  private static Map<String, String> metadata(ServiceCall call)
  {
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (Map.Entry<String, String> entry : call.getRequest().getLocalData().entrySet())
    {
      if (entry.getKey().matches("[dx][A-Z].*") && !entry.getKey().equals("dID") && !entry.getKey().equals("dDocName"))
      {
        values.put(entry.getKey(), entry.getValue());
      }
    }
    return values;
  }

  private static void merge(Map<String, String> target, Map<String, String> values, boolean force)
  {
    for (Map.Entry<String, String> entry : values.entrySet())
    {
      String old = target.get(entry.getKey());
      if (force || old == null || old.isEmpty())
      {
        target.put(entry.getKey(), entry.getValue());
      }
    }
  }
}
