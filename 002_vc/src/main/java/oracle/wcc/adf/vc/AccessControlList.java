/*
 * Parses a comma-separated access control string into an editable list of entries and turns them
 * back into the same format. Each element has the form prefix, principal, then privilege codes in
 * parentheses. The prefix depends on the list's principal type, and elements that are malformed
 * are dropped with a single log message. Entries are SelectItems that share one Privilege-backed
 * bit value: the read, write, delete and admin levels are cumulative, while the annotation bits
 * are toggled one at a time. Every change to the entry list, an entry's principal or an entry's
 * privilege calls back to the owning list, which passes the new string to an optional
 * ChangeObserver. Dirtiness is judged by comparing the current string with the normalized string
 * built at construction.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.faces.model.SelectItem;

import oracle.wcc.adf.model.ChangeEvent;
import oracle.wcc.adf.model.ChangeObserver;
import oracle.wcc.adf.model.Privilege;
import oracle.wcc.adf.model.Privilege.Permission;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.util.CollectionUtils;

/**
 * Represents a concrete access control list, which is a list of access control entries.
 */
public class AccessControlList implements Serializable
{
  private static final WccLogger s_Logger = WccLogger.getLogger();
  
  /**
   * Encapsulates the type (i.e. principal type) of an access control list. 
   */
  public enum Type 
  {
    /** A principal type of user. */
    USER('&'),

    /** A principal type of role. */
    ROLE(':'),

    /** A principal type of alias. */
    ALIAS('@');

    /**
     * Character that starts every element of this type in the string form, both when parsing and
     * when building the string.
     */
    private final char m_PrincipalPrefix;
    Type(char principalPrefix)
    {
      m_PrincipalPrefix = principalPrefix;
    }
    
    /**
     * Retrieves the prefix used in the string representation of this principal 
     * type.
     */
    protected char getPrincipalPrefix()
    {
      return m_PrincipalPrefix;
    }
  }
  
  /**
   * Must be assigned before parsing, because each new entry reads the list's type to pick its
   * label.
   */
  private final Type m_Type;
  /**
   * Normalized form of the parsed input rather than the raw string, so spacing or dropped
   * malformed elements never make the list dirty.
   */
  private final String m_OriginalValue;
  /**
   * Notifying list shared with the entries; every mutation goes through it and fires handleChange.
   */
  private final AccessControlEntryList m_AccessControlEntries;
  /**
   * Copies made through CollectionUtils; they only steer what an editor shows and play no part in
   * parsing or in the string form.
   */
  private final ArrayList<Permission> m_DisplayedPermissions;
  private final ArrayList<Permission> m_DisplayedAnnotationPermissions;
  /**
   * Optional; when null, changes are tracked only through isDirty.
   */
  private final ChangeObserver m_ChangeObserver;
  
  /**
   * Constructs a new AccessControlList from a string.
   * @param type The principal type of the list.
   * @param value The string value of the list.
   * @param permissions The permissions (i.e. privileges) that are displayed 
   * when editing the list.
   * @param annotPermissions The annotation permissions that are displayed 
   * when editing the list.
   * @throws NullPointerException When <code>type</code>, <code>permissions</code> or 
   * <code>annotPermissions</code> is null. 
   */  
  public AccessControlList(Type type, String value, 
                           List<Permission> permissions, 
                           List<Permission> annotPermissions)
  {
    this(type, value, permissions, annotPermissions, null);
  }
  
  /**
   * Constructs a new AccessControlList from a string with an optional change observer.
   * @param type The principal type of the list.
   * @param value The string value of the list.
   * @param permissions The permissions (i.e. privileges) that are displayed 
   * when editing the list.
   * @param annotPermissions The annotation permissions that are displayed 
   * when editing the list.
   * @param changeObserver An observer that will be notified when the list 
   * is changed.
   * @throws NullPointerException When <code>type</code>, <code>permissions</code> or 
   * <code>annotPermissions</code> is null. 
   */  
  public AccessControlList(Type type, String value, 
                           List<Permission> permissions, 
                           List<Permission> annotPermissions,
                           ChangeObserver changeObserver)
  {
    if (type == null)
    {
      throw new NullPointerException("type");
    }
    
    // A null value is treated as an empty list and is not an error.
    if (value == null)
    {
      value = "";
    }

    if (permissions == null)
    {
      throw new NullPointerException("permissions");
    }

    if (annotPermissions == null)
    {
      throw new NullPointerException("annotPermissions");
    }

    m_Type = type;
    
    // Parse the specified value and create an access control entry for each well-formed element.
    AccessControlEntryList accessControlEntries = new AccessControlEntryList(this);
    // Collects whether any element was dropped, so that only one log line is written for the whole
    // input.
    boolean malformedValue = false;
    
    // Empty elements from doubled or trailing commas are skipped silently and are not counted as
    // malformed.
    for (String s : value.split(","))
    {
      s = s.trim();
      
      if (s.length() == 0)
      {
        continue;
      }
      
      // Five characters is the shortest possible element, prefix, one principal character, "(",
      // one code and ")"; for example ":a(b)" passes for a role list, while "&a(b)" in a role list
      // fails on the prefix.
      if (s.length() < 5 || s.charAt(0) != type.getPrincipalPrefix() || s.charAt(s.length() - 1) != ')')
      {
        malformedValue = true;
        continue;
      }
      
      // The first "(" splits principal from codes, so a principal that contains "(" cannot be
      // parsed.
      int pos = s.indexOf('(');
      
      // A position of at least 2 leaves one principal character, and at most length minus 3 leaves
      // one code character; for example ":ab(c)" has length 6 with "(" at 3, and 3 is no more than
      // 3.
      if (pos < 2 || pos > s.length() - 3)
      {
        malformedValue = true;
        continue;
      }
      
      // Both parts are trimmed again, so inner spaces are allowed but a part that is only spaces
      // is rejected below.
      String principal = s.substring(1, pos).trim();
      String privilegeString = s.substring(pos + 1, s.length() - 1).trim();
      
      if (principal.length() == 0 || privilegeString.length() == 0)
      {
        malformedValue = true;
        continue;
      }
      
      /*************************************************************
       * Convert the given ACE/ACL characters into integer value.
       *************************************************************/
      privilegeString = privilegeString.toUpperCase(Locale.US);
      
      Privilege privilege;
      
      // Built by adding the value of each permission whose code appears anywhere in the string, so
      // the code order does not matter.
      int totalPrivilegeValue = 0;
      s_Logger.log(Level.FINEST, "==> privilegeString = " + privilegeString);
      s_Logger.log(Level.FINEST, "==> totalPrivilegeValue (before) = " + totalPrivilegeValue);

      // Each Permission constant is tested once, so a repeated code adds its value only once, and
      // characters that match no code are ignored; for example, codes for permissions valued a and
      // b plus an unknown letter give a plus b.
      for (Permission testPermission : Permission.values())
      {
          if (privilegeString.indexOf(testPermission.getCode()) != -1)
          {
            totalPrivilegeValue = totalPrivilegeValue + testPermission.getValue();
          }
      }
      s_Logger.log(Level.FINEST, "==> totalPrivilegeValue (after) = " + totalPrivilegeValue);
      
      // A privilege string without any known permission code is malformed.
      if (totalPrivilegeValue == 0)
      {
        malformedValue = true;
        continue;
      }
      
      // The summed bits become one Privilege; the entry keeps it as a whole value and does not
      // keep the separate codes.
      privilege = new Privilege(new Long(totalPrivilegeValue));
      
      // The new entry is built on the list while it is still being constructed; m_Type is already
      // set, so the label logic works.
      AccessControlEntry ace = newAccessControlEntry(principal, privilege);
      
      // This goes through the notifying list, but no observer is assigned yet, so parsing fires no
      // change events.
      accessControlEntries.add(ace);
    }
      
    // The parsed entries are kept even when some elements were dropped.
    if (malformedValue)
    {
      s_Logger.log(Level.FINE, "Malformed ACL: ", value);
    }
    
    // Taken from the parsed entries, so re-encoding them gives the baseline that isDirty compares
    // against.
    m_OriginalValue = toString(type, accessControlEntries);
    m_AccessControlEntries = accessControlEntries;
    m_DisplayedPermissions = CollectionUtils.asArrayList(permissions);
    m_DisplayedAnnotationPermissions = CollectionUtils.asArrayList(annotPermissions);
    m_ChangeObserver = changeObserver;
  }
  
  /**
   * Retrieves the ordered list of access control entries.
   */
  public List<AccessControlEntry> getAccessControlEntries()
  {
    return m_AccessControlEntries;
  }
  
  /**
   * Retrieves the ordered list of permissions that are displayed when editing the list.
   */
  public List<Permission> getDisplayedPermissions()
  {
    return m_DisplayedPermissions;
  }
  
  /**
   * Retrieves the ordered list of annotation permissions that are displayed 
   * when editing the list.
   */
  public List<Permission> getDisplayedAnnotationPermissions()
  {
    return m_DisplayedAnnotationPermissions;
  }
  
  /**
   * Retrieves the principal type of this access control list.
   */
  public Type getType()
  {
    return m_Type;
  }
  
  /**
   * Retrieves whether this access control list is dirty (i.e. it has changed 
   * since being constructed).
   */
  public boolean isDirty()
  {
    // The string is rebuilt on every call, so isDirty costs a full pass over the entries. Changing
    // an entry and then changing it back leaves the list clean.
    return !m_OriginalValue.equals(toString());
  }
  
  /**
   * Creates a new access control entry based on the specified principal.
   * @param principal The principal whose privilege is specified in the new entry.
   * @param privilege The privilege of the specified principal.
   * @throws NullPointerException When <code>principal</code> or <code>privilege</code> 
   * is null.
   */
  public AccessControlEntry newAccessControlEntry(String principal, Privilege privilege)
  {
    // The entry is returned but not added; callers insert it through getAccessControlEntries,
    // which fires the change event.
    if (principal == null)
    {
      throw new NullPointerException("principal");
    }
    
    if (privilege == null)
    {
      throw new NullPointerException("privilege");
    }
    
    // The private entry constructor is reached only through here and the parser, so every entry is
    // tied to this list.
    return new AccessControlEntry(this, principal, privilege);
  }
  
  /**
   * Fires a change event for this access control list.
   */
  private void handleChange()
  {
    // Also runs during construction, while the observer is still unset, and then does nothing.
    if (m_ChangeObserver != null)
    {
      // The event carries the freshly built string, so observers get the new value and do not need
      // to query the list.
      ChangeEvent event = new ChangeEvent(this, toString());
      m_ChangeObserver.changed(event);
    }
  }
  
  /**
   * Retrieves a string representation of this access control list.
   */
  @Override
  public String toString()
  {
    return toString(m_Type, m_AccessControlEntries);
  }
  
  /**
   * Retrieves a string representation of the specified access control entries.
   * @param type The type that determines how the access control entries are 
   * represented in the string.
   * @param accessControlEntries The access control entries that are represented in 
   * the string.
   */
  private static String toString(Type type, List<AccessControlEntry> accessControlEntries)
  {
    assert(type != null);
    assert(accessControlEntries != null);
    
    // Elements are joined with a leading comma each, and the first comma is cut off at the end,
    // which gives "x,y" with no spaces.
    StringBuffer sb = new StringBuffer();
    
    for (AccessControlEntry ace : accessControlEntries)
    {
        // The codes come from the Privilege, so the output reflects the summed bits and not the
        // original input codes.
        sb.append("," + type.getPrincipalPrefix() + 
                    ace.getPrincipal() + "(" + 
                    ace.getPrivilege().getPrivilegeCodes() + ")");        
    }
    
    // An empty list gives an empty string, matching what an empty or wholly malformed input parses
    // to.
    return sb.length() == 0 ? "" : sb.substring(1);
  }
  
  /**
   * Represents a concrete access control entry, which is the representation of 
   * one principal along with a privilege assigned to it.
   * 
   * @see AccessControlList
   */
  public static class AccessControlEntry extends SelectItem
  {
    /**
     * Owning list, used to report changes made through this entry.
     */
    private final AccessControlList m_AccessControlList;
    /**
     * Replaced, never changed in place, by setPrivilege and setPermission.
     */
    private Privilege m_Privilege;
    
    /**
     * Constructs a new AccessControlEntry.
     * @param acl The access control list that contains the new entry.
     * @param principal The principal whose privilege is specified in the new entry.
     * @param privilege The privilege of the specified principal.
     */
    private AccessControlEntry(AccessControlList acl, String principal, Privilege privilege)
    {
      assert(acl != null);
      assert(principal != null);
      assert(privilege != null);
      
      m_AccessControlList = acl;
      m_Privilege = privilege;
      
      // Calls the superclass directly to bypass this class's setValue override, so construction
      // fires no change event.
      super.setValue(principal);
      
      // User lists label entries with a display name from ElFunctions; other types show the raw
      // principal. The description always holds the raw principal.
      if (acl.getType() == AccessControlList.Type.USER)
      {
        setLabel(ElFunctions.getDisplayNameForUser(principal));
        setDescription(principal);
      }
      else
      {
        setLabel(principal);
        setDescription(principal);
      }
    }
    
    /**
     * Retrieves the principal whose privilege is defined in this access control entry.
     */
    public String getPrincipal()
    {
      // The principal lives in the SelectItem value, so renaming through setValue changes what
      // getPrincipal returns.
      return (String) getValue();
    }

    /**
     * Retrieves the privilege of this access control entry.
     */
    public Privilege getPrivilege()
    {
      return m_Privilege;
    }
    
    /**
     * Sets the privilege of this access control entry.
     * @param privilege The new privilege.
     * @throws NullPointerException When <code>privilege</code> is null.
     */
    public void setPrivilege(Privilege privilege)
    {
      if (privilege == null)
      {
        throw new NullPointerException("privilege");
      }
      
      // Reference comparison: a different Privilege object with equal bits still counts as a
      // change.
      if (privilege != m_Privilege)
      {
        m_Privilege = privilege;
        
        // Notify the access control list that its state has changed.
        m_AccessControlList.handleChange();
      }
    }
    
    /*
     * Retrieves the highest of the read, write, delete and admin permissions
     * included in the privilege; read when none is included.
     */
    public Permission getPermission()
    {
      // Starts at READ, so a privilege holding only annotation bits reports READ as well.
      Permission retPerm = Permission.READ;
      
      if (m_Privilege.isIncludeAdminPermission())
      {
        retPerm = Permission.ADMIN;
      }
      else if (m_Privilege.isIncludeDeletePermission())
      {
        retPerm = Permission.DELETE;
      }
      else if (m_Privilege.isIncludeWritePermission())
      {
        retPerm = Permission.WRITE;
      }
      else if (m_Privilege.isIncludeReadPermission())
      {
        retPerm = Permission.READ;
      }
      
      return retPerm;
    }
    
    /*
     * Sets the read, write, delete or admin level while keeping the annotation
     * bits, or toggles the given annotation permission.
     */
    public void setPermission(Permission permission)
    {
      if (permission == null)
      {
        throw new NullPointerException("permission");
      }
      
      // The two parts are read separately so that a level change keeps the annotation bits and an
      // annotation toggle keeps the level.
      long existingRWDAValue = m_Privilege.getPrivilegeRWDAValue();
      s_Logger.log(Level.FINEST, "==> existing RWDA value = " + existingRWDAValue);
      
      long existingAnnotationsValue = m_Privilege.getPrivilegeAnnotationsValue();
      s_Logger.log(Level.FINEST, "==> existing Annotations value = " + existingAnnotationsValue);
      
      Privilege newPrivilege = null;
      
      // Levels are cumulative: each higher level adds its value to all lower ones, so a DELETE
      // choice yields READ plus WRITE plus DELETE plus the current annotation bits.
      if (permission == Permission.READ)
      {
        newPrivilege = new Privilege(new Long(Permission.READ.getValue() + existingAnnotationsValue));
      }
      else if (permission == Permission.WRITE)
      {
        newPrivilege = new Privilege(new Long(Permission.READ.getValue() + Permission.WRITE.getValue() + existingAnnotationsValue));
      }
      else if (permission == Permission.DELETE)
      {
        newPrivilege = new Privilege(new Long(Permission.READ.getValue() + Permission.WRITE.getValue() + Permission.DELETE.getValue() + existingAnnotationsValue));
      }
      else if (permission == Permission.ADMIN)
      {
        newPrivilege = new Privilege(new Long(Permission.READ.getValue() + Permission.WRITE.getValue() + Permission.DELETE.getValue() + Permission.ADMIN.getValue() + existingAnnotationsValue));
      }
      else if (permission == Permission.STANDARD)
      {
        // The annotation choices toggle: calling twice with STANDARD restores the original value,
        // since its value is subtracted when set and added when not set.
        s_Logger.log(Level.FINEST, "==> It is STANDARD permission");
        
        // Reverse existing Standard permission.
        if (m_Privilege.isIncludeStandardPermission())
        {
          s_Logger.log(Level.FINEST, "==> STANDARD bit was ON");
          existingAnnotationsValue = existingAnnotationsValue - (long) Permission.STANDARD.getValue();
        }
        else
        {
          s_Logger.log(Level.FINEST, "==> STANDARD bit was OFF");
          existingAnnotationsValue = existingAnnotationsValue + (long) Permission.STANDARD.getValue();
        }
        
        // The level bits are reused unchanged, so toggling an annotation never alters read, write,
        // delete or admin.
        newPrivilege = new Privilege(new Long(existingRWDAValue + existingAnnotationsValue));
        
      }
      else if (permission == Permission.RESTRICTED)
      {
        s_Logger.log(Level.FINEST, "==> It is RESTRICTED permission");
        
        // Reverse existing Restricted permission.
        if (m_Privilege.isIncludeRestrictedPermission())
        {
          s_Logger.log(Level.FINEST, "==> RESTRICTED bit was ON");
          existingAnnotationsValue = existingAnnotationsValue - (long) Permission.RESTRICTED.getValue();
        }
        else
        {
          s_Logger.log(Level.FINEST, "==> RESTRICTED bit was OFF");
          existingAnnotationsValue = existingAnnotationsValue + (long) Permission.RESTRICTED.getValue();
        }
        
        newPrivilege = new Privilege(new Long(existingRWDAValue + existingAnnotationsValue));
        
      }
      else if (permission == Permission.HIDDEN)
      {
        s_Logger.log(Level.FINEST, "==> It is HIDDEN permission");
        
        // Reverse existing Hidden permission.
        if (m_Privilege.isIncludeHiddenPermission())
        {
          s_Logger.log(Level.FINEST, "==> HIDDEN bit was ON");
          existingAnnotationsValue = existingAnnotationsValue - (long) Permission.HIDDEN.getValue();
        }
        else
        {
          s_Logger.log(Level.FINEST, "==> HIDDEN bit was OFF");
          existingAnnotationsValue = existingAnnotationsValue + (long) Permission.HIDDEN.getValue();
        }
        
        newPrivilege = new Privilege(new Long(existingRWDAValue + existingAnnotationsValue));
        
      }
      
      // Logging only; the result does not affect what is stored.
      long finalRWDAValue = newPrivilege.getPrivilegeRWDAValue();
      s_Logger.log(Level.FINEST, "==> final RWDA value = " + finalRWDAValue);
      
      newPrivilege.getPrivilegeAnnotationsValue();
      s_Logger.log(Level.FINEST, "==> existing Annotations value = " + existingAnnotationsValue);
      
      // newPrivilege is always a freshly built object, so this check passes whenever a privilege
      // was built, and the list is notified even when the bits are unchanged.
      if (newPrivilege != m_Privilege)
      {
        m_Privilege = newPrivilege;
        
        // Notify the access control list that its state has changed.
        m_AccessControlList.handleChange();
      }
    }
    
    /**
     * Sets the principal of this entry and notifies the access control list 
     * when it changes.
     */
    @Override
    public void setValue(Object value)
    {
      // Passing the same instance or null again is ignored; any other value is stored and reported
      // to the list.
      Object oldValue = getValue();
      
      if (value != oldValue || (value != null && !value.equals(oldValue)))
      {
        super.setValue(value);
        
        // Notify the access control list that its state has changed.
        m_AccessControlList.handleChange();
      }
    }
  }
  
  /**
   * Represents the list of access control entries, which notifies its access 
   * control list of every change.
   */
  private static class AccessControlEntryList extends AbstractList<AccessControlEntry> 
                                              implements Serializable
  {
    /**
     * Owning list, notified after each structural change.
     */
    private final AccessControlList m_AccessControlList;
    /**
     * Backing storage; the AbstractList methods all read from and write to it.
     */
    private final ArrayList<AccessControlEntry> m_AccessControlEntries;
    
    /**
     * Constructs a new AccessControlEntryList.
     * @param acl The access control list that contains the new list of access control entries.
     */
    private AccessControlEntryList(AccessControlList acl)
    {
      assert(acl != null);
      
      m_AccessControlList = acl;
      m_AccessControlEntries = new ArrayList<AccessControlEntry>();
    }
    
    @Override
    public AccessControlEntry get(int index)
    {
      // Reads are not notified; only set, add and remove report changes.
      return m_AccessControlEntries.get(index);
    }
    
    @Override
    public int size()
    {
      return m_AccessControlEntries.size();
    }
    
    @Override
    public AccessControlEntry set(int index, AccessControlEntry element)
    {
      // Replace the existing entry.
      AccessControlEntry ace = m_AccessControlEntries.set(index, element);

      // Notify the access control list that its state has changed.
      m_AccessControlList.handleChange();
      
      // Returns the replaced entry, which keeps its back-reference to this list.
      return ace;
    }
    
    @Override
    public void add(int index, AccessControlEntry element)
    {
      // Add the new entry.
      m_AccessControlEntries.add(index, element);
      
      // Notify the access control list that its state has changed.
      m_AccessControlList.handleChange();
    }
    
    @Override
    public AccessControlEntry remove(int index)
    {
      // Remove the existing entry.
      AccessControlEntry ace = m_AccessControlEntries.remove(index);
      
      // Notify the access control list that its state has changed.
      m_AccessControlList.handleChange();
      
      // Through AbstractList, clear and iterator removal also come through here, so each removed
      // entry fires its own change event.
      return ace;
    }
  }
}
