/*
 * Stand-in for the content server: the users and what it keeps for each of them. The state holds
 * each user's stored properties (preferences, pins, recent items), the users with their full
 * names, e-mail addresses, locales, roles and accounts, the security groups with the privilege of
 * each role in them, and the aliases (named groups of users). privilege() answers the access
 * checks of the other service areas from this state; GET_ITEM_PRIVILEGES gives the calling user's
 * privilege on folders (as the folder services see it) and revisions, with their state.
 */
package contentserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * The user services.
 */
public final class UserServices
{
  /** The role that may do everything. */
  public static final String ADMIN_ROLE = "admin";

  /** The privilege bits: read, write, delete, admin. */
  public static final int READ = 1, WRITE = 2, DELETE = 4, ADMIN = 8, ALL = 15;

  /**
   * The users' state.
   */
  public static class Users
  {
    /** Each user's stored properties. */
    public final Map<String, Map<String, String>> properties = new LinkedHashMap<String, Map<String, String>>();
    /** The users by name: dName, dFullName, dEmail, dUserLocale, dUserTimeZone. */
    public final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
    /** Each user's roles. */
    public final Map<String, Set<String>> roles = new LinkedHashMap<String, Set<String>>();
    /** Each user's accounts with the privilege in each (an account covers its sub-accounts). */
    public final Map<String, Map<String, Integer>> accounts = new LinkedHashMap<String, Map<String, Integer>>();
    /** The security groups with the privilege of each role in them. */
    public final Map<String, Map<String, Integer>> securityGroups = new LinkedHashMap<String, Map<String, Integer>>();
    /** The aliases with their users. */
    public final Map<String, Set<String>> aliases = new LinkedHashMap<String, Set<String>>();
    /** The time zones a user may choose. */
    public final Set<String> timeZones = new LinkedHashSet<String>(Arrays.asList("UTC", "America/New_York", "Europe/London"));

    Users()
    {
      user("sysadmin", "System Administrator", "sysadmin@localhost", ADMIN_ROLE);
      user("alice", "Alice Archer", "alice@localhost", "contributor");
      user("bob", "Bob Baker", "bob@localhost", "guest");
      user("carol", "Carol Clark", "carol@localhost", "contributor");
      group("Public", "guest", READ, "contributor", READ | WRITE | DELETE);
      group("Secure", "contributor", READ | WRITE);
      accounts.get("alice").put("Sales", READ | WRITE | DELETE);
      accounts.get("bob").put("Sales", READ);
      aliases.put("Editors", new LinkedHashSet<String>(Arrays.asList("alice", "carol")));
    }

    private void user(String name, String fullName, String email, String role)
    {
      Map<String, String> user = new LinkedHashMap<String, String>();
      user.put("dName", name);
      user.put("dFullName", fullName);
      user.put("dEmail", email);
      users.put(name, user);
      roles.put(name, new LinkedHashSet<String>(Arrays.asList(role)));
      accounts.put(name, new LinkedHashMap<String, Integer>());
    }

    private void group(String name, Object... rolesAndBits)
    {
      Map<String, Integer> privileges = new LinkedHashMap<String, Integer>();
      for (int i = 0; i < rolesAndBits.length; i += 2)
      {
        privileges.put((String)rolesAndBits[i], (Integer)rolesAndBits[i + 1]);
      }
      securityGroups.put(name, privileges);
    }

    Map<String, String> propertiesOf(String user)
    {
      Map<String, String> values = properties.get(user);
      if (values == null)
      {
        values = new LinkedHashMap<String, String>();
        properties.put(user, values);
      }
      return values;
    }

    Set<String> rolesOf(String user)
    {
      Set<String> set = roles.get(user);
      return (set == null) ? new LinkedHashSet<String>() : set;
    }

    /**
     * @param user A user.
     * @param group A security group.
     * @return The user's privilege bits in the group through the user's roles.
     */
    public int groupPrivilege(String user, String group)
    {
      if (rolesOf(user).contains(ADMIN_ROLE))
      {
        return ALL;
      }
      int bits = 0;
      Map<String, Integer> privileges = securityGroups.get(group);
      for (String role : rolesOf(user))
      {
        if (privileges != null && privileges.containsKey(role))
        {
          bits |= privileges.get(role);
        }
      }
      return bits;
    }

    private int accountPrivilege(String user, String account)
    {
      int bits = 0;
      Map<String, Integer> own = accounts.get(user);
      for (Map.Entry<String, Integer> entry : (own == null) ? new LinkedHashMap<String, Integer>().entrySet() : own.entrySet())
      {
        if (account.equals(entry.getKey()) || account.startsWith(entry.getKey() + "/"))
        {
          bits |= entry.getValue();
        }
      }
      return bits;
    }

    private int aclPrivilege(String user, String acl)
    {
      int bits = 0;
      for (String entry : acl.split(","))
      {
        entry = entry.trim();
        int open = entry.indexOf('(');
        if (entry.length() < 2 || open < 0)
        {
          continue;
        }
        String principal = entry.substring(1, open);
        boolean matches = (entry.charAt(0) == '&' && principal.equals(user))
          || (entry.charAt(0) == ':' && rolesOf(user).contains(principal))
          || (entry.charAt(0) == '@' && aliases.containsKey(principal) && aliases.get(principal).contains(user));
        if (matches)
        {
          String codes = entry.substring(open).toUpperCase(Locale.US);
          bits |= (codes.contains("R") ? READ : 0) | (codes.contains("W") ? WRITE : 0)
            | (codes.contains("D") ? DELETE : 0) | (codes.contains("A") ? ADMIN : 0);
        }
      }
      return bits;
    }
  }

  private UserServices()
  {
  }

  /**
   * @param server The server.
   * @return Its users' state.
   */
  public static Users users(ContentServer server)
  {
    return server.state(Users.class, Users::new);
  }

  /**
   * The privilege of a user on a folder or document: an administrator and the item's owner may do
   * everything; anyone else has the privilege of their roles in the item's security group (where
   * it has none: read, or all that its access control lists give), limited by their accounts
   * where the item has an account, and by the item's access control lists where it has any.
   * @param server The server.
   * @param user The user.
   * @param item The item's values (f* fields of a folder, d* and x* fields of a revision).
   * @return The privilege bits (READ, WRITE, DELETE, ADMIN).
   */
  public static int privilege(ContentServer server, String user, Map<String, String> item)
  {
    Users users = users(server);
    String owner = value(item, "fOwner", "dDocAuthor");
    if (users.rolesOf(user).contains(ADMIN_ROLE) || user.equals(owner))
    {
      return ALL;
    }
    StringBuilder acl = new StringBuilder();
    for (String list : new String[] { "UserList", "RoleList", "AliasList" })
    {
      String entries = value(item, "fClbra" + list, "xClbra" + list);
      if (entries != null)
      {
        acl.append(',').append(entries);
      }
    }
    String group = value(item, "fSecurityGroup", "dSecurityGroup");
    int bits = (group != null) ? users.groupPrivilege(user, group) : (acl.length() > 0) ? ALL : READ;
    String account = value(item, "fDocAccount", "dDocAccount");
    if (account != null)
    {
      bits &= users.accountPrivilege(user, account);
    }
    if (acl.length() > 0)
    {
      bits &= users.aclPrivilege(user, acl.toString());
    }
    return bits;
  }

  private static String value(Map<String, String> item, String folderName, String documentName)
  {
    String value = item.get(folderName);
    if (value == null || value.isEmpty())
    {
      value = item.get(documentName);
    }
    return (value == null || value.isEmpty()) ? null : value;
  }

  static void register(ContentServer server)
  {
    server.register("GET_USER_PROPERTIES", call -> {
      DataResultSet rows = call.addResultSet("UserProperties", "name", "value");
      for (Map.Entry<String, String> entry : users(call.getServer()).propertiesOf(call.getUser()).entrySet())
      {
        rows.addRow(Arrays.asList(entry.getKey(), entry.getValue()));
      }
    });
    server.register("SAVE_USER_PROPERTIES", call -> {
      Map<String, String> values = users(call.getServer()).propertiesOf(call.getUser());
      DataResultSet rows = call.getRequest().getResultSet("UserProperties");
      if (rows != null)
      {
        for (DataObject row : rows.getRows())
        {
          if (row.get("value") == null)
          {
            values.remove(row.get("name"));
          }
          else
          {
            values.put(row.get("name"), row.get("value"));
          }
        }
      }
    });
    server.register("GET_USER_INFO", call -> {
      Map<String, String> user = users(call.getServer()).users.get(call.getUser());
      if (user == null)
      {
        throw new ServiceException(-1, "The user '" + call.getUser() + "' is not known.");
      }
      call.getResponse().getLocalData().putAll(user);
      DataResultSet locales = call.addResultSet("AvailableLocales", "lcLocaleId");
      for (String locale : ConfigurationServices.configuration(call.getServer()).dateTimeFormats.keySet())
      {
        locales.addRow(Arrays.asList(locale));
      }
      DataResultSet zones = call.addResultSet("AvailableTimeZones", "lcTimeZone");
      for (String zone : users(call.getServer()).timeZones)
      {
        zones.addRow(Arrays.asList(zone));
      }
    });
    server.register("EDIT_USER", call -> {
      Users users = users(call.getServer());
      String name = call.required("dName");
      Map<String, String> user = users.users.get(name);
      if (user == null)
      {
        throw new ServiceException(-1, "The user '" + name + "' is not known.");
      }
      if (!name.equals(call.getUser()) && !users.rolesOf(call.getUser()).contains(ADMIN_ROLE))
      {
        throw new ServiceException(-18, "The user '" + call.getUser() + "' may not edit the user '" + name + "'.");
      }
      for (String field : new String[] { "dFullName", "dEmail", "dUserLocale", "dUserTimeZone" })
      {
        String value = call.getRequest().getLocal(field);
        if (value != null)
        {
          user.put(field, value);
        }
      }
    });
    server.register("GET_ITEM_PRIVILEGES", call -> {
      ContentServer s = call.getServer();
      DataResultSet rows = call.addResultSet("ItemPrivileges", "itemKey", "privilege", "isFollowed", "isLatestRevision");
      for (String guid : list(call.param("fFolderGUIDs")))
      {
        Map<String, String> folder = s.store().folders.get(guid);
        if (folder != null)
        {
          DataObject row = FolderServices.folderRow(s, call.getUser(), folder);
          Set<String> follows = FolderServices.folders(s).follows.get(call.getUser());
          row.put("itemKey", guid);
          row.put("privilege", row.get("fPrivilege"));
          row.put("isFollowed", (follows != null && follows.contains(guid)) ? "1" : "0");
          rows.addRow(row);
        }
      }
      for (String dID : list(call.param("dIDs")))
      {
        Map<String, String> revision = s.store().revisions.get(dID);
        if (revision != null)
        {
          boolean latest = true;
          for (Map<String, String> other : s.store().revisions.values())
          {
            latest &= !(other.get("dDocName").equals(revision.get("dDocName"))
              && Integer.parseInt(other.get("dRevisionID")) > Integer.parseInt(revision.get("dRevisionID")));
          }
          DataObject row = DocumentServices.row(call, revision);
          row.put("itemKey", dID);
          row.put("privilege", String.valueOf(privilege(s, call.getUser(), revision)));
          row.put("isLatestRevision", latest ? "1" : "0");
          rows.addRow(row);
        }
      }
    });
    server.register("GET_USERS", call -> {
      DataResultSet rows = call.addResultSet("Users", "dName", "dFullName", "dEmail");
      for (Map<String, String> user : users(call.getServer()).users.values())
      {
        if (matches(call, user.get("dName"), user.get("dFullName")))
        {
          rows.addRow(Arrays.asList(user.get("dName"), user.get("dFullName"), user.get("dEmail")));
        }
      }
    });
    server.register("GET_ROLES", call -> {
      Set<String> roles = new LinkedHashSet<String>();
      for (Set<String> userRoles : users(call.getServer()).roles.values())
      {
        roles.addAll(userRoles);
      }
      list(call, "Roles", "dRoleName", roles);
    });
    server.register("GET_SECURITYGROUPS", call -> {
      Users users = users(call.getServer());
      Set<String> groups = new LinkedHashSet<String>();
      for (String group : users.securityGroups.keySet())
      {
        if ((users.groupPrivilege(call.getUser(), group) & READ) != 0)
        {
          groups.add(group);
        }
      }
      list(call, "SecurityGroups", "dGroupName", groups);
    });
    server.register("GET_ALIASES", call -> list(call, "Aliases", "dAlias", users(call.getServer()).aliases.keySet()));
    server.register("GET_DOC_ACCOUNTS", call -> {
      Users users = users(call.getServer());
      Set<String> accounts = new LinkedHashSet<String>();
      for (Map<String, Integer> userAccounts : users.accounts.values())
      {
        accounts.addAll(userAccounts.keySet());
      }
      if (!users.rolesOf(call.getUser()).contains(ADMIN_ROLE))
      {
        accounts.retainAll(users.accounts.get(call.getUser()).keySet());
      }
      list(call, "DocumentAccounts", "dDocAccount", accounts);
    });
  }

  private static List<String> list(String values)
  {
    return (values == null) ? new ArrayList<String>() : Arrays.asList(values.split(","));
  }

  private static boolean matches(ServiceCall call, String... values)
  {
    String filter = call.param("filter");
    for (String value : values)
    {
      if (filter == null || (value != null && value.toLowerCase(Locale.US).contains(filter.toLowerCase(Locale.US))))
      {
        return true;
      }
    }
    return false;
  }

  private static void list(ServiceCall call, String resultSet, String field, Set<String> names)
  {
    DataResultSet rows = call.addResultSet(resultSet, field);
    for (String name : names)
    {
      if (matches(call, name))
      {
        rows.addRow(Arrays.asList(name));
      }
    }
  }
}
