/*
 * Gives the content profiles that the current user may check in or search with, and the profile
 * trigger field, through GET_DOCPROFILES.
 */
package oracle.wcc.adf.model;

import java.util.ArrayList;
import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * The profile manager.
 */
public class ProfileManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final ProfileManager s_Instance = new ProfileManager();

  private ProfileManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final ProfileManager getInstance()
  {
    return s_Instance;
  }

  /**
   * @param wccInstanceName The connection's name, or null for the default one.
   * @return The name of the field whose value picks a profile, or null.
   */
  public String getDpTriggerField(String wccInstanceName)
  {
    s_Logger.log(Level.FINE, "ProfileManager#getDpTriggerField ", wccInstanceName);
    return parseRidcString(getProfilesResponse(WccContext.getWccInstance(wccInstanceName)).getLocal("dpTriggerField"), String.class);
  }

  /**
   * @param wccInstanceName The connection's name, or null for the default one.
   * @return The profiles the current user may use, in the server's order.
   */
  public ArrayList<Profile> getProfiles(String wccInstanceName)
  {
    s_Logger.log(Level.FINE, "ProfileManager#getProfiles ", wccInstanceName);
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    ArrayList<Profile> profiles = new ArrayList<Profile>();
    DataResultSet resultSet = getProfilesResponse(wccInstance).getResultSet("DocumentProfiles");
    if (resultSet != null)
    {
      for (DataObject row : resultSet.getRows())
      {
        profiles.add(new Profile(wccInstance.getName(), row));
      }
    }
    return profiles;
  }

  private DataBinder getProfilesResponse(WccInstance wccInstance)
  {
    DataBinder requestBinder = createRequestBinder(wccInstance, "GET_DOCPROFILES");
    return getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
  }
}
