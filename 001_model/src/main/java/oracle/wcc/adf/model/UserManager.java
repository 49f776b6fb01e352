/*
 * Gives the current user (GET_USER_INFO), kept in the session until it is updated, and writes a
 * user's changed values back (EDIT_USER).
 */
package oracle.wcc.adf.model;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * The user manager.
 */
public class UserManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final UserManager s_Instance = new UserManager();

  /**
   * The session attribute of the current user, followed by the connection name.
   */
  private static final String SESSION_KEY = UserManager.class.getName() + ".user.";

  private UserManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final UserManager getInstance()
  {
    return s_Instance;
  }

  /**
   * @param wccInstance The content server.
   * @return The current user, as kept in the session.
   */
  public User getCurrentUser(WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    WccSession session = WccContext.getWccSession();
    User user = (User)session.getAttribute(SESSION_KEY + wccInstance.getName());
    if (user == null)
    {
      user = getCurrentUserForUpdate(wccInstance);
      session.setAttribute(SESSION_KEY + wccInstance.getName(), user);
    }
    return user;
  }

  /**
   * @param wccInstance The content server.
   * @return The current user as the server now has it, with the choices of the user's preferences.
   */
  public User getCurrentUserForUpdate(WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    s_Logger.log(Level.FINE, "UserManager#getCurrentUserForUpdate ", wccInstance.getName());
    DataBinder requestBinder = createRequestBinder(wccInstance, "GET_USER_INFO");
    DataBinder responseBinder = getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
    DataObject values = responseBinder.getLocalData();
    boolean overridden = false;
    for (String name : new String[] { "dFullName", "dEmail", "dUserLocale", "dUserTimeZone" })
    {
      overridden |= parseRidcString(values.get(name), String.class) != null;
    }
    User.ExtendedInfo extendedInfo = new User.ExtendedInfo(getNamedValues(responseBinder, "AvailableLocales", "lcLocaleId"),
      getNamedValues(responseBinder, "AvailableTimeZones", "lcTimeZone"), overridden);
    return new User(wccInstance.getName(), values, extendedInfo, false);
  }

  /**
   * Writes the changed values of a user to the server.
   * @param user A writable copy of the user with the changes.
   */
  public void update(User user)
  {
    if (user == null)
    {
      throw new NullPointerException("user");
    }
    WccInstance wccInstance = WccContext.getWccInstance(user.getWccInstanceName());
    s_Logger.log(Level.FINE, "UserManager#update ", user.getChangedNames());
    DataBinder requestBinder = createRequestBinder(wccInstance, "EDIT_USER");
    setRequiredRequestParameter(requestBinder, "dName", user.getValue("dName"));
    for (String name : user.getChangedNames())
    {
      String value = user.getValue(name);
      requestBinder.putLocal(name, (value == null) ? "" : value);
    }
    getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
    WccContext.getWccSession().removeAttribute(SESSION_KEY + wccInstance.getName());
  }

  /**
   * @param userName A user's name.
   * @return The user's full name on the default content server, or the name itself if the user
   * has none or is unknown.
   */
  public String getDisplayName(String userName)
  {
    if (userName == null)
    {
      throw new NullPointerException("userName");
    }
    WccInstance wccInstance = WccContext.getWccInstance(null);
    String cacheKey = "UserDisplayName." + wccInstance.getName() + "." + userName;
    String displayName = (String)getFromSharedCache(cacheKey, 1800);
    if (displayName == null)
    {
      displayName = userName;
      DataBinder requestBinder = createRequestBinder(wccInstance, "GET_USERS");
      requestBinder.putLocal("filter", userName);
      DataResultSet users = getResponseBinder(requestBinder, wccInstance.getAdminUserIdcContext()).getResultSet("Users");
      for (DataObject row : users.getRows())
      {
        String fullName = parseRidcString(row.get("dFullName"), String.class);
        if (userName.equals(row.get("dName")) && fullName != null)
        {
          displayName = fullName;
        }
      }
      putInSharedCache(cacheKey, displayName, 1800);
    }
    return displayName;
  }

  private static List<User.NamedValue> getNamedValues(DataBinder responseBinder, String resultSetName, String fieldName)
  {
    List<User.NamedValue> namedValues = new ArrayList<User.NamedValue>();
    DataResultSet resultSet = responseBinder.getResultSet(resultSetName);
    if (resultSet != null)
    {
      for (DataObject row : resultSet.getRows())
      {
        namedValues.add(new User.NamedValue(row.get(fieldName), row.get(fieldName)));
      }
    }
    return namedValues;
  }
}
