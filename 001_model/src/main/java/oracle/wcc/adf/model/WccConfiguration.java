/*
 * The application's settings, read once from the settings file wcc-adf.properties on the class
 * path (the web app ships it in WEB-INF/classes). Each setting is the property of the same name;
 * a missing or empty one takes the default given here.
 */
package oracle.wcc.adf.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.wcc.adf.model.util.StringUtils;

/**
 * The WCC configuration.
 */
public class WccConfiguration
{
  /**
   * The settings file's name on the class path.
   */
  public static final String SETTINGS_FILE = "wcc-adf.properties";

  private final Properties m_Properties = new Properties();

  /**
   * Reads the settings file.
   */
  WccConfiguration()
  {
    InputStream in = WccConfiguration.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
    if (in == null)
    {
      in = Thread.currentThread().getContextClassLoader().getResourceAsStream(SETTINGS_FILE);
    }
    if (in == null)
    {
      throw new IllegalStateException("The settings file " + SETTINGS_FILE + " is not on the class path");
    }
    try
    {
      m_Properties.load(in);
      in.close();
    }
    catch (IOException ioe)
    {
      throw new IllegalStateException("The settings file " + SETTINGS_FILE + " cannot be read", ioe);
    }
  }

  /**
   * @param name A setting's name.
   * @return Its value, or null if missing or empty.
   */
  String getSetting(String name)
  {
    return StringUtils.trimAndNormalizeEmptyToNull(m_Properties.getProperty(name));
  }

  private boolean getBoolean(String name, boolean defaultValue)
  {
    String value = getSetting(name);
    return (value == null) ? defaultValue : Boolean.parseBoolean(value);
  }

  private int getInt(String name, int defaultValue)
  {
    String value = getSetting(name);
    return (value == null) ? defaultValue : Integer.parseInt(value);
  }

  /** @return The names of the content server connections, comma-separated. */
  public String getWccInstanceConnectionName()
  {
    return getSetting("wccInstanceConnectionName");
  }

  /** @return The application's public URL (scheme, host and port), or null to use the request's. */
  public String getApplicationUrl()
  {
    return getSetting("applicationUrl");
  }

  /** @return The URL to go to after logout, or null. */
  public String getCustomLogoutUrl()
  {
    return getSetting("customLogoutUrl");
  }

  /** @return The branding logo's URL, or null. */
  public String getCustomBrandingLogo()
  {
    return getSetting("customBrandingLogo");
  }

  /** @return The branding title, or null. */
  public String getCustomBrandingTitle()
  {
    return getSetting("customBrandingTitle");
  }

  /** @return The skin family. */
  public String getSkinFamily()
  {
    String value = getSetting("skinFamily");
    return (value == null) ? "casablanca" : value;
  }

  /** @return The skin version, or null. */
  public String getSkinVersion()
  {
    return getSetting("skinVersion");
  }

  /** @return The maximum number of browser windows of a session. */
  public int getMaximumWindowsPerSession()
  {
    return getInt("maximumWindowsPerSession", 10);
  }

  /** @return The number of pages shown by the viewer in single-page mode. */
  public int getViewerPagesCountForSinglePageMode()
  {
    return getInt("viewerPagesCountForSinglePageMode", 1);
  }

  /** @return The names of the request parameters that file and thumbnail downloads pass on to the content server. */
  public String[] getCustomRequestBinderProperties()
  {
    String value = getSetting("customRequestBinderProperties");
    return (value == null) ? new String[0] : value.split("\\s*,\\s*");
  }

  /** @return Whether desktop check-in ignores security fields given as URL defaults. */
  public boolean isDisCheckinBlockSecurityUrlDefaults()
  {
    return getBoolean("disCheckinBlockSecurityUrlDefaults", true);
  }

  /** @return The fields that desktop check-in never takes from URL defaults. */
  public String[] getDisCheckinBlockedUrlDefaultFields()
  {
    String value = getSetting("disCheckinBlockedUrlDefaultFields");
    return (value == null) ? new String[] { "dSecurityGroup", "dDocAccount" } : value.split("\\s*,\\s*");
  }

  /** @return Whether a user with read access only may not download. */
  public boolean isDisableDownloadForReadOnlyUser()
  {
    return getBoolean("disableDownloadForReadOnlyUser", false);
  }

  /** @return Whether a duplicate file or folder name is resolved by renaming. */
  public boolean isHandleDuplicateFileFolderName()
  {
    return getBoolean("handleDuplicateFileFolderName", false);
  }

  /** @return Whether a document must be filed in a folder. */
  public boolean isUnfiledDocumentProhibited()
  {
    return getBoolean("unfiledDocumentProhibited", false);
  }

  /** @return Whether the application's own login page is used. */
  public boolean isWccLoginPageEnabled()
  {
    return getBoolean("wccLoginPageEnabled", true);
  }

  /** @return Whether a date field's calendar takes 12 AM as its default time. */
  public boolean isAllowCalendarTime12AMByDefault()
  {
    return getBoolean("allowCalendarTime12AMByDefault", false);
  }

  /** @return Whether the application runs in a cluster (state kept replicable, shared files kept). */
  public boolean isClusterCompatible()
  {
    return getBoolean("clusterCompatible", false);
  }

  /** @return The directory for uploaded files: the setting, else the JVM's temporary directory. */
  public String getTemporaryDirectory()
  {
    String value = getSetting("temporaryDirectory");
    return (value == null) ? System.getProperty("java.io.tmpdir") : value;
  }

  /** @return The largest file size accepted for upload in bytes; negative for no limit. */
  public long getMaximumUploadedFileSize()
  {
    String value = getSetting("maximumUploadedFileSize");
    return (value == null) ? -1L : Long.parseLong(value);
  }

  /** @return The most temporary upload files a user may have; negative for no limit. */
  public int getMaximumTemporaryUploadFilesPerUser()
  {
    return getInt("maximumTemporaryUploadFilesPerUser", -1);
  }

  /** @return The most temporary upload files of all users; negative for no limit. */
  public int getMaximumTemporaryUploadFiles()
  {
    return getInt("maximumTemporaryUploadFiles", -1);
  }
}
