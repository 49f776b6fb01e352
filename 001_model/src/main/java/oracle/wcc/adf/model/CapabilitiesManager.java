/*
 * Says what the current user may do to folders, libraries, documents and revisions. One
 * GET_ITEM_PRIVILEGES request gives the user's privilege on each item with the item's state as the
 * server now has it (checked out and by whom, in review and by whom, filed, followed, the latest
 * revision, a shared cloud folder); each capability follows from those. For several items, a capability holds when it holds for
 * every one of them. A review step that needs a signature (a step type with S) is approved only by
 * signing.
 */
package oracle.wcc.adf.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;

/**
 * The capabilities manager.
 */
public class CapabilitiesManager extends AbstractManager
{
  /**
   * Something a user may do to an item.
   */
  public enum Capability
  {
    /** Approve the revision in its workflow. */
    APPROVE,
    /** Undo the document's check-out. */
    CANCEL_CHECK_OUT,
    /** Check in the checked-out document. */
    CHECK_IN,
    /** Check out the document. */
    CHECK_OUT,
    /** Copy the item. */
    COPY,
    /** Put a document in the folder. */
    CREATE_CHILD_DOCUMENT,
    /** Make a folder in the folder. */
    CREATE_CHILD_FOLDER,
    /** Share the cloud folder. */
    CREATE_DOCS_SHARE,
    /** Delete the item. */
    DELETE,
    /** File the unfiled document in a folder. */
    FILE_DOCUMENT,
    /** Follow the item. */
    FOLLOW,
    /** The revision is the document's latest. */
    LATEST_REVISION,
    /** Move the item. */
    MOVE,
    /** Propagate the folder's metadata to its contents. */
    PROPAGATE_METADATA,
    /** Reject the revision in its workflow. */
    REJECT,
    /** Stop sharing the cloud folder. */
    REMOVE_DOCS_SHARE,
    /** Sign and approve the revision in its workflow. */
    SIGN_AND_APPROVE,
    /** Take the document out of its folder. */
    UNFILE_DOCUMENT,
    /** Stop following the item. */
    UNFOLLOW,
    /** Change the item's access control lists. */
    UPDATE_ACCESS_CONTROL_LIST,
    /** Change the item's account. */
    UPDATE_ACCOUNT,
    /** Change the item's author or owner. */
    UPDATE_AUTHOR,
    /** Change the item's metadata. */
    UPDATE_METADATA,
    /** Change the item's security group. */
    UPDATE_SECURITY_GROUP
  }

  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final CapabilitiesManager s_Instance = new CapabilitiesManager();

  private CapabilitiesManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final CapabilitiesManager getInstance()
  {
    return s_Instance;
  }

  /**
   * @param items Folders, libraries, documents (links) or revisions of one content server.
   * @param capabilities The capabilities to ask about.
   * @return Whether the current user has each capability on all the items, by capability name;
   *   false for all when there are no items or one is not found.
   */
  public HashMap<String, Boolean> getCapabilities(List<? extends AbstractItem> items, Set<Capability> capabilities)
  {
    if (items == null)
    {
      throw new NullPointerException("items");
    }
    if (capabilities == null)
    {
      throw new NullPointerException("capabilities");
    }
    s_Logger.log(Level.FINE, "CapabilitiesManager#getCapabilities ", capabilities);

    HashMap<String, Boolean> results = new HashMap<String, Boolean>();
    for (Capability capability : capabilities)
    {
      results.put(capability.toString(), !items.isEmpty());
    }
    if (items.isEmpty())
    {
      return results;
    }

    StringBuilder folderGUIDs = new StringBuilder();
    StringBuilder dIDs = new StringBuilder();
    String[] keys = new String[items.size()];
    for (int i = 0; i < keys.length; i++)
    {
      AbstractItem item = items.get(i);
      if (item instanceof Link && ((Link)item).getRevision() != null)
      {
        item = ((Link)item).getRevision();
      }
      keys[i] = (item instanceof Folder) ? item.getValue("fFolderGUID") : item.getValue("dID");
      StringBuilder list = (item instanceof Folder) ? folderGUIDs : dIDs;
      list.append((list.length() == 0) ? "" : ",").append(keys[i]);
    }
    WccInstance wccInstance = WccContext.getWccInstance(items.get(0).getWccInstanceName());
    DataBinder requestBinder = createRequestBinder(wccInstance, "GET_ITEM_PRIVILEGES");
    requestBinder.putLocal("fFolderGUIDs", folderGUIDs.toString());
    requestBinder.putLocal("dIDs", dIDs.toString());
    DataBinder responseBinder = getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
    Map<String, DataObject> rows = new HashMap<String, DataObject>();
    for (DataObject row : responseBinder.getResultSet("ItemPrivileges").getRows())
    {
      rows.put(row.get("itemKey"), row);
    }

    String user = WccContext.getWccSession().getUsernameAsAuthenticated();
    for (String key : keys)
    {
      for (Capability capability : capabilities)
      {
        boolean capable = rows.containsKey(key) && isCapable(capability, rows.get(key), user);
        results.put(capability.toString(), results.get(capability.toString()) && capable);
      }
    }
    return results;
  }

  private static boolean isCapable(Capability capability, DataObject row, String user)
  {
    Privilege privilege = new Privilege(Long.valueOf(row.get("privilege")));
    boolean read = privilege.isIncludeReadPermission();
    boolean write = privilege.isIncludeWritePermission();
    boolean delete = privilege.isIncludeDeletePermission();
    boolean admin = privilege.isIncludeAdminPermission();
    boolean followed = is(row, "isFollowed");
    switch (capability)
    {
      case COPY:
        return read;
      case FOLLOW:
        return read && !followed;
      case UNFOLLOW:
        return followed;
      case UPDATE_SECURITY_GROUP:
      case UPDATE_ACCOUNT:
      case UPDATE_ACCESS_CONTROL_LIST:
      case UPDATE_AUTHOR:
        return admin;
      default:
        break;
    }
    if (row.get("dID") == null)
    {
      boolean cloud = "cloud".equals(row.get("fFolderType"));
      switch (capability)
      {
        case CREATE_CHILD_FOLDER:
        case CREATE_CHILD_DOCUMENT:
        case UPDATE_METADATA:
        case PROPAGATE_METADATA:
          return write;
        case MOVE:
          return delete && !is(row, "fIsLibrary");
        case DELETE:
          return delete;
        case CREATE_DOCS_SHARE:
          return admin && cloud && !is(row, "fCloudShared");
        case REMOVE_DOCS_SHARE:
          return admin && cloud && is(row, "fCloudShared");
        default:
          return false;
      }
    }
    boolean checkedOut = is(row, "dIsCheckedOut");
    boolean checkedOutByOther = checkedOut && !user.equals(row.get("dCheckoutUser")) && !admin;
    boolean inReview = "R".equals(row.get("dWorkflowState"));
    boolean filed = parseRidcString(row.get("fParentGUID"), String.class) != null;
    boolean latest = is(row, "isLatestRevision");
    switch (capability)
    {
      case CHECK_OUT:
        return write && latest && !checkedOut && !inReview;
      case CHECK_IN:
      case CANCEL_CHECK_OUT:
        return checkedOut && !checkedOutByOther;
      case UPDATE_METADATA:
        return write && !checkedOutByOther;
      case LATEST_REVISION:
        return latest;
      case MOVE:
        return delete && filed;
      case DELETE:
        return delete && !checkedOut;
      case FILE_DOCUMENT:
        return write && !filed;
      case UNFILE_DOCUMENT:
        return write && filed;
      case APPROVE:
        return inReview && user.equals(row.get("dWfAssignee")) && !new Workflow.Step(null, row.get("dWfStepType")).isSignature();
      case REJECT:
      case SIGN_AND_APPROVE:
        return inReview && user.equals(row.get("dWfAssignee"));
      default:
        return false;
    }
  }

  private static boolean is(DataObject row, String name)
  {
    return Boolean.TRUE.equals(parseRidcString(row.get(name), Boolean.class));
  }
}
