/*
 * A folder of a content server: its values under the server's field names (f* fields, the
 * folder's "path", and the per-user values the server adds: fLibraryType of the library the folder
 * is in, fIsFavorite, fIsBrokenShortcut and fPrivilege). A shortcut is a folder whose fTargetGUID
 * names the folder it points to; its target is read from the server when asked for.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A folder.
 */
public class Folder extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty writable folder, e.g. for a create.
   */
  public Folder()
  {
    super(null, new HashMap<String, String>(), true);
  }

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the folder.
   * @param writable Whether the values may be changed.
   */
  Folder(String wccInstanceName, Map<String, String> values, boolean writable)
  {
    super(wccInstanceName, values, writable);
  }

  /**
   * Builds a folder, or a library when the values are those of a library.
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values.
   * @param writable Whether the values may be changed.
   * @return The folder.
   */
  static Folder newFolder(String wccInstanceName, Map<String, String> values, boolean writable)
  {
    return "1".equals(values.get("fIsLibrary")) ? new Library(wccInstanceName, values, writable)
      : new Folder(wccInstanceName, values, writable);
  }

  /**
   * @return A writable copy of this folder.
   */
  public Folder createWritableCopy()
  {
    return newFolder(getWccInstanceName(), getValues(), true);
  }

  private String get(String name)
  {
    return AbstractManager.parseRidcString(getValue(name), String.class);
  }

  private boolean is(String name)
  {
    return Boolean.TRUE.equals(AbstractManager.parseRidcString(getValue(name), Boolean.class));
  }

  /** @return The folder's GUID. */
  public String getFFolderGUID()
  {
    return get("fFolderGUID");
  }

  /** @param fFolderGUID The folder's GUID. */
  public void setFFolderGUID(String fFolderGUID)
  {
    setValue("fFolderGUID", fFolderGUID);
  }

  /** @return The folder's name. */
  public String getFFolderName()
  {
    return get("fFolderName");
  }

  /** @param fFolderName The folder's name. */
  public void setFFolderName(String fFolderName)
  {
    setValue("fFolderName", fFolderName);
  }

  /** @return The GUID of the parent folder. */
  public String getFParentGUID()
  {
    return get("fParentGUID");
  }

  /** @param fParentGUID The GUID of the parent folder. */
  public void setFParentGUID(String fParentGUID)
  {
    setValue("fParentGUID", fParentGUID);
  }

  /** @return The GUID of the folder a shortcut points to, or null. */
  public String getFTargetGUID()
  {
    return get("fTargetGUID");
  }

  /** @param fTargetGUID The GUID of the folder the shortcut points to. */
  public void setFTargetGUID(String fTargetGUID)
  {
    setValue("fTargetGUID", fTargetGUID);
  }

  /** @return The owner. */
  public String getFOwner()
  {
    return get("fOwner");
  }

  /** @param fOwner The owner. */
  public void setFOwner(String fOwner)
  {
    setValue("fOwner", fOwner);
  }

  /** @return The description. */
  public String getFFolderDescription()
  {
    return get("fFolderDescription");
  }

  /** @param fFolderDescription The description. */
  public void setFFolderDescription(String fFolderDescription)
  {
    setValue("fFolderDescription", fFolderDescription);
  }

  /** @return The account. */
  public String getFDocAccount()
  {
    return get("fDocAccount");
  }

  /** @param fDocAccount The account. */
  public void setFDocAccount(String fDocAccount)
  {
    setValue("fDocAccount", fDocAccount);
  }

  /** @return The users' access list. */
  public String getFClbraUserList()
  {
    return get("fClbraUserList");
  }

  /** @param fClbraUserList The users' access list. */
  public void setFClbraUserList(String fClbraUserList)
  {
    setValue("fClbraUserList", fClbraUserList);
  }

  /** @return The aliases' access list. */
  public String getFClbraAliasList()
  {
    return get("fClbraAliasList");
  }

  /** @param fClbraAliasList The aliases' access list. */
  public void setFClbraAliasList(String fClbraAliasList)
  {
    setValue("fClbraAliasList", fClbraAliasList);
  }

  /** @return The roles' access list. */
  public String getFClbraRoleList()
  {
    return get("fClbraRoleList");
  }

  /** @param fClbraRoleList The roles' access list. */
  public void setFClbraRoleList(String fClbraRoleList)
  {
    setValue("fClbraRoleList", fClbraRoleList);
  }

  /** @return The user's role in a cloud folder, read with its application link. */
  public String getDRoleName()
  {
    return get("dRoleName");
  }

  /** @return The URL of the application link. */
  public String getDLinkUrl()
  {
    return get("dLinkUrl");
  }

  /** @return The access token of the application link. */
  public String getDAppLinkAccessToken()
  {
    return get("dAppLinkAccessToken");
  }

  /** @return The refresh token of the application link. */
  public String getDAppLinkRefreshToken()
  {
    return get("dAppLinkRefreshToken");
  }

  /** @return The name to show. */
  public String getDisplayName()
  {
    return getFFolderName();
  }

  /** @return The folder's path, such as /Enterprise Libraries/Lib/Folder, or null if not read. */
  public String getPath()
  {
    return get("path");
  }

  /** @return The values by field name, the fIs* flags (fIsLibrary always) as Booleans. */
  public HashMap<String, Serializable> getProperties()
  {
    HashMap<String, Serializable> properties = new HashMap<String, Serializable>();
    for (Map.Entry<String, String> entry : getValues().entrySet())
    {
      properties.put(entry.getKey(), entry.getKey().startsWith("fIs") ? Boolean.valueOf(is(entry.getKey())) : entry.getValue());
    }
    properties.put("fIsLibrary", Boolean.valueOf(isLibrary()));
    return properties;
  }

  /**
   * @return The folder a shortcut points to, read from the server; this folder if it is no
   *   shortcut.
   */
  public Folder getTarget()
  {
    return isShortcut() ? FolderManager.getInstance().findByGuid(getWccInstanceName(), getFTargetGUID()) : this;
  }

  /** @return Whether this is a shortcut. */
  public boolean isShortcut()
  {
    return "soft".equals(getValue("fFolderType"));
  }

  /** @return Whether this is a shortcut that the system keeps, such as a favorite. */
  public boolean isSystemManagedShortcut()
  {
    return isShortcut() && get("fApplication") != null;
  }

  /** @return Whether this is a shortcut whose target no longer exists. */
  public boolean isBrokenShortcut()
  {
    return isShortcut() && is("fIsBrokenShortcut");
  }

  /** @return Whether this is a query folder (a saved search). */
  public boolean isQueryFolder()
  {
    return "query".equals(getValue("fFolderType"));
  }

  /** @return Whether this is a retention folder. */
  public boolean isRetentionFolder()
  {
    return "retention".equals(getValue("fFolderType"));
  }

  /** @return Whether this is a user's trash folder. */
  public boolean isTrashFolder()
  {
    return "trash".equals(getValue("fFolderType"));
  }

  /** @return Whether this is a cloud folder. */
  public boolean isCloudFolder()
  {
    return "cloud".equals(getValue("fFolderType"));
  }

  /** @param cloudFolder Whether to create the folder as a cloud folder. */
  public void setCloudFolder(boolean cloudFolder)
  {
    setValue("fFolderType", cloudFolder ? "cloud" : "owner");
  }

  /** @param cloudFolderShared Whether the cloud folder is shared with the user's cloud account. */
  public void setCloudFolderShared(boolean cloudFolderShared)
  {
    setValue("fCloudShared", cloudFolderShared ? "1" : "0");
  }

  /** @return Whether this is a library. */
  public boolean isLibrary()
  {
    return is("fIsLibrary");
  }

  /** @return Whether the folder is, or is in, an enterprise library. */
  public boolean isInEnterpriseLibrary()
  {
    return "1".equals(getValue("fLibraryType"));
  }

  /** @return Whether the folder is, or is in, a system library. */
  public boolean isInSystemLibrary()
  {
    return "2".equals(getValue("fLibraryType"));
  }

  /** @return Whether the folder is a favorite of the current user. */
  public boolean isFavorite()
  {
    return is("fIsFavorite");
  }
}
