/*
 * Answers configuration questions about a content server instance for the rest of the model, and
 * registers this client's settings with that server. Almost every public query goes through
 * getEnvironment, which calls GET_ENVIRONMENT, turns feature levels and local-data values into
 * boolean flags, and caches one immutable Environment per instance name. The other private getters
 * follow the same fetch-then-cache pattern for key events, field labels, field lengths, date
 * formats and DCS settings. Each request opens an admin IdcContext and logs it out afterwards. The
 * class is a singleton with no instance fields, so all state lives in the shared cache reached
 * through the inherited getFromSharedCache and putInSharedCache.
 */
package oracle.wcc.adf.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataResultSetImpl;
import oracle.wcc.adf.model.impl.WccInstanceConfigurationImpl;
import oracle.wcc.adf.model.impl.WccInstanceImpl;
import oracle.wcc.adf.model.resource.ModelResourceBundle;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.model.util.UnmodifiableHashMap;
import oracle.wcc.adf.model.util.UnmodifiableHashSet;

/**
 * The WCC configuration manager.
 */
public class ConfigurationManager extends AbstractManager
{
  //  ----------------------------------------------------------------
  //  CONSTANTS
  //  ----------------------------------------------------------------

  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();
 
  /**
   * A pattern used to split version strings such as "11.1" into their major and minor parts.
   */
  private static final Pattern DOT_SPLITTER = Pattern.compile("\\.");
  
  /**
   * A sync object for getEnvironment, so that we don't have
   * multiple threads make the call to the content server.
   */
  private static final Object GET_ENV_SYNC_OBJECT = new Object();

  /**
   * The singleton instance.
   */
  private static final ConfigurationManager s_Instance = new ConfigurationManager();
  
  /**
   * Added to the requested key set in getEnvironmentKeyEvents, so its value appears in that
   * method's map; callers can compare it with the two mode values declared next.
   */
  public static final String CFG_FLD_BROWSING_MODE_KEY = "fldBrowsingMode";
  public static final String CFG_BROWSE_MODE_CONSUMPTION_VAL = "consumption";
  public static final String CFG_BROWSE_MODE_CONTRIBUTION_VAL = "contribution";
  
  //  ----------------------------------------------------------------
  //  CONSTRUCTORS
  //  ----------------------------------------------------------------

  /**
   * Creates a new instance of this class.
   */
  private ConfigurationManager()
  {
    // Private so that s_Instance, built once during class initialisation, is the only object;
    // nothing is kept in fields, every cached value sits in the shared cache under a key that
    // includes the instance name.
    super();
  }
  
  //  ----------------------------------------------------------------
  //  METHODS
  //  ----------------------------------------------------------------

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final ConfigurationManager getInstance()
  {
    // Created by the static initialiser, which the JVM runs once under its own lock, so no
    // synchronisation is needed here and the value is never null.
    return s_Instance;
  }
  
  /**
   * Document preview modes
   */
  public enum DocumentPreviewMode
  {
    /** document viewer license is available **/
    DOCUMENT_VIEWER,

    /** web viewable rendition is available **/
    WEB_VIEWABLE,
    
    /** no viewer **/
    NONE
  }
  
  /**
   * Checks what mode of document preview is available based on configuration settings.
   * 
   * @param wccInstance the WCC instance
   * @return one of DOCUMENT_VIEWER, WEB_VIEWABLE or NONE
   */
  public DocumentPreviewMode getDocumentPreviewMode(WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      // Every public entry point rejects a null instance with a NullPointerException naming the
      // parameter, before any logging or server request.
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getDocumentPreviewMode ", wccInstanceName);
    // The cast requires the configuration object to be a WccInstanceConfigurationImpl; any other
    // implementation fails here with a ClassCastException. The configured mode is only a ceiling:
    // the code below can lower it but never raise it.
    WccInstanceConfigurationImpl instanceConfig = (WccInstanceConfigurationImpl)wccInstance.getWccInstanceConfiguration();
    DocumentPreviewMode mode = instanceConfig.getDocumentPreviewMode();
    // Only DOCUMENT_VIEWER is checked against the server; WEB_VIEWABLE and NONE are returned
    // exactly as configured. Example: DOCUMENT_VIEWER configured, dynamic conversion true but
    // BranoLio below 2.4, so the OR below is true and WEB_VIEWABLE is returned.
    if (mode == DocumentPreviewMode.DOCUMENT_VIEWER)
    {
      // Fetched only in this branch, so the other two modes never cause a GET_ENVIRONMENT request.
      Environment env = getEnvironment(wccInstance);
      // The document viewer needs both dynamic conversion and zip rendition management; otherwise fall back to web viewable
      if (env.isDynamicConversionEnabled == false || env.isZipRenditionManagementEnabled == false)
      {
        mode = DocumentPreviewMode.WEB_VIEWABLE;
      } 
    }
    return mode;
  }
  
  /**
   * Gets the current version of Oracle WebCenter Content Server.
   * @param wccInstance A non-null WCC instance for which to get the version.
   * @return The current version of WCC Server.
   */
  public String getWccInstanceVersion(
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getWccInstanceVersion ", wccInstanceName);

    Environment env = getEnvironment(wccInstance);
    // Read straight from the cached GET_ENVIRONMENT local data; returns null when the server sent
    // no ProductVersion, unlike the URL getters below, which raise error 10802 for a missing
    // value.
    return (String)env.localData.get("ProductVersion");
  }

  /**
   * Returns the values of selected system environment keys.
   * @param wccInstance The WCC instance.
   * @return The values of the system environment keys, by key name.
   */
  public HashMap<String, String> getEnvironmentKeyEvents(
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getEnvironmentKeyEvents ", wccInstanceName);

    // Check shared cache first
    final String cacheKey = "EnvironmentKeyEvents." + wccInstanceName;
    // This lookup passes no max age, and the entry is written below with 1800 as the third
    // argument; unlike getEnvironment there is no lock around the miss path.
    UnmodifiableHashMap<String, String> env =
        (UnmodifiableHashMap<String, String>)getFromSharedCache(cacheKey);

    // Update the cache, if needed
    if (env == null)
    {
      // Make RIDC request
      DataBinder requestBinder = createRequestBinder(wccInstance, "GET_SYSTEM_AUDIT_INFO");
            
      // Get the response
      IdcContext adminIdcContext = null;
      try
      {
        // Assigned inside try so the finally block logs out only a context that was really
        // obtained; if getAdminUserIdcContext throws, the variable stays null and no logout is
        // tried.
        adminIdcContext = wccInstance.getAdminUserIdcContext();
        DataBinder responseBinder = getResponseBinder(requestBinder, adminIdcContext);
        // A missing EnvironmentKeyEvents result set is not an error: an empty map is cached and
        // returned, every key lookup by the accessors then yields null, and their flags read
        // false.
        DataResultSet resultSet = responseBinder.getResultSet("EnvironmentKeyEvents");
        HashMap<String, String> envMap = new HashMap<String, String>();
        if (resultSet != null)
        {
          // Only these six keys are kept; all other rows are skipped. An accessor can read a new
          // key from the returned map only after it is added to this set.
          HashSet<String> keyNames = new HashSet<String>();
          keyNames.add("coaoShowLinkExtensions");
          keyNames.add("DisableESigSSLCheck");
          keyNames.add("OnlyCreatorCanModifyAnnotation");
          keyNames.add("OracleDocumentsServerConfigured");
          keyNames.add(CFG_FLD_BROWSING_MODE_KEY);
          keyNames.add("DisableIntegerFormatting");

          Iterator<DataObject> iterator = (Iterator<DataObject>) resultSet.getRows().iterator();
      
          // Stop looping as soon as all requested keys have been found
          while (iterator.hasNext())
          {
            DataObject row = iterator.next();
            // Matching uses HashSet.contains, so it is case-sensitive, whereas
            // getPublicHttpServerAddress compares its keys ignoring case; a row whose KeyName
            // differs only in case is dropped.
            String key = parseRidcString((String)row.get("KeyName"), String.class);
            if (keyNames.contains(key))
            {
              String value = parseRidcString((String)row.get("CurrentValue"), String.class);
              // If a requested key appears in two rows before the loop stops, the later row's
              // value replaces the earlier one.
              envMap.put(key, value);
            } 
            // Stops reading rows once every requested key has a value; the map counts distinct
            // keys, so a duplicate row cannot end the loop early. Example: after the sixth
            // different requested key is put, size 6 equals set size 6 and the remaining rows are
            // not read.
            if (envMap.size() == keyNames.size())
            {
              break;
            }
          }          
        }               
        
        // The map is wrapped before it is cached and shared with every caller for this instance;
        // the declared return type is HashMap, which the wrapper object satisfies.
        env = UnmodifiableHashMap.<String, String>wrap(envMap);
        putInSharedCache(cacheKey, env, 1800);
      } 
      finally
      {
        // Runs whether the request succeeded or threw; a WccException from getResponseBinder still
        // reaches the caller after the logout, and in that case nothing is cached.
        if (adminIdcContext != null)
        {
          WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
          impl.logout(adminIdcContext);
        }
      }
    }
    
    return env;
  }
  
  /**
   * Given a WCC instance, returns the base content server URL: this queries the
   * HttpBaseAbsoluteRoot configuration value, and caches the result.
   * @param wccInstance The WCC instance for which to get the base content server URL. This parameter is non-null.
   * @return The base content server URL.
   */
  public String getHttpBaseAbsoluteRoot(
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getHttpBaseAbsoluteRoot ", wccInstanceName);

    // Get the HTTP base URL
    final Environment env = getEnvironment(wccInstance);
    String httpBaseAbsoluteRoot = (String)env.localData.get("HttpBaseAbsoluteRoot");

    // Check for issues
    if (httpBaseAbsoluteRoot == null)
    {
      // Error 10802 carries the instance name, the missing key and the (null) value; the same
      // check guards each of the URL getters that follow.
      throw WccException.getException("10802",
          wccInstanceName, "HttpBaseAbsoluteRoot", httpBaseAbsoluteRoot);
    }

    return httpBaseAbsoluteRoot;
  }
  
  /**
   * Given a WCC instance, returns the absolute CGI URL for HTTP: this queries the
   * HttpAbsoluteCgiUrl configuration value, and caches the result. If a public HTTP server address
   * is configured, it is used instead.
   * @param wccInstance The WCC instance for which to get the absolute CGI URL for HTTP. This parameter is non-null.
   * @return The absolute CGI URL.
   */
  public String getHttpAbsoluteCgiUrl(        
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getHttpAbsoluteCgiUrl ", wccInstanceName);
    
    final Environment env = getEnvironment(wccInstance);
    // Looked up before the null check below, so GET_GEN_SYS_PROPS may be requested even when this
    // method then throws 10802.
    String publicHttpUrl = getPublicHttpServerAddress(wccInstance);
    // Get the absolute CGI URL for HTTP
    String httpAbsoluteCgiUrl = (String)env.localData.get("HttpAbsoluteCgiUrl");
    
    // Check for issues
    if (httpAbsoluteCgiUrl == null)
    {
      throw WccException.getException("10802",
          wccInstanceName,
          "HttpAbsoluteCgiUrl",
          httpAbsoluteCgiUrl);
    }

    if (publicHttpUrl != null)
    {
      if (publicHttpUrl.startsWith("https://") || publicHttpUrl.startsWith("http://")) {
        httpAbsoluteCgiUrl = publicHttpUrl;
      } else if (httpAbsoluteCgiUrl.startsWith("https")) {
        httpAbsoluteCgiUrl = "https://" + publicHttpUrl;
      } else {
        httpAbsoluteCgiUrl = "http://" + publicHttpUrl;
      }
    } 

    return httpAbsoluteCgiUrl;
  }
  
  /**
   * Given a WCC instance, returns the WCC webdav path
   * @param wccInstance The WCC instance for which to get the Webdav URL. This parameter is non-null.
   * @return The absolute Webdav URL.
   */
  public String getHttpAbsoluteWebdavPath(
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getHttpAbsoluteWebdavPath ", wccInstanceName);

    // Get the absolute Webdav path
    final Environment env = getEnvironment(wccInstance);
    // Same pattern as the base root: read the cached local data and raise 10802 if the key is
    // absent.
    String httpAbsoluteWebdavPath = (String)env.localData.get("HttpAbsoluteWebdavPath");
    
    // Check for issues
    if (httpAbsoluteWebdavPath == null)
    {
      throw WccException.getException("10802",
          wccInstanceName,
          "HttpAbsoluteWebdavPath",
          httpAbsoluteWebdavPath);
    }

    return httpAbsoluteWebdavPath;
  }


  /**
   * Given a WCC instance, returns the webdav URL
   * @param wccInstance The WCC instance for which to get the Webdav URL. This parameter is non-null.
   * @return The absolute Webdav URL.
   */
  public String getHttpAbsoluteCgiUrlWebdav(
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getHttpAbsoluteCgiUrlWebdav ", wccInstanceName);

    // Get the absolute CGI URL for Webdav
    final Environment env = getEnvironment(wccInstance);
    // The variable name matches the previous getter but holds the HttpAbsoluteCgiUrlWebdav value
    // here.
    String httpAbsoluteWebdavPath = (String)env.localData.get("HttpAbsoluteCgiUrlWebdav");
    
    // Check for issues
    if (httpAbsoluteWebdavPath == null)
    {
      throw WccException.getException("10802",
          wccInstanceName,
          "HttpAbsoluteCgiUrlWebdav",
          httpAbsoluteWebdavPath);
    }

    return httpAbsoluteWebdavPath;
  }


  /**
   * Returns the webdavbaseurl entry of the cached GET_ENVIRONMENT local data, with the same
   * null-instance and missing-value (10802) handling as the URL getters above; the key is looked
   * up exactly as spelled, in lowercase, since the local-data map is case-sensitive.
   */
  public String getWebdavbaseurl(
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getWebdavbaseurl ", wccInstanceName);
     
    // Get the Webdav base URL
    final Environment env = getEnvironment(wccInstance);
    String wvsbaseurl = (String)env.localData.get("webdavbaseurl");
    
    // Check for issues
    if (wvsbaseurl == null)
    {
      throw WccException.getException("10802",
          wccInstanceName,
          "webdavbaseurl",
          wvsbaseurl);
    }

    return wvsbaseurl;
  }


  /**
   * Checks if the required features are available in the currently connected WCC instance. Services called by the WCC UI Model
   * require the FrameworkFolders, PelveTec and Imaging features (see {@link #getEnvironment(WccInstance)}), so
   * a check is made and an exception is thrown in case they're absent.
   * @param wccInstance A non-null WCC instance to check for feature availability.
   * @return True if the necessary components are currently available. This method throws an exception if at least one of the required
   * features is not enabled.
   * @see #areRequiredWccInstanceFeaturesAvailable(WccInstance, boolean)
   */
  public boolean areRequiredWccInstanceFeaturesAvailable(
    final WccInstance wccInstance
    )
  {
    // Delegates with isRuiContext false, so any missing feature throws instead of being logged; a
    // normal return from this overload therefore always gives true.
    return areRequiredWccInstanceFeaturesAvailable(wccInstance, false);
  }

  /**
   * Checks if the required features are available in the currently connected WCC instance. Services called by the WCC UI Model
   * require the FrameworkFolders, PelveTec and Imaging features (see {@link #getEnvironment(WccInstance)}), so
   * a check is made against the currently connected WCC instance. Missing features are logged in a RUI context, and
   * cause an exception otherwise.
   * @param wccInstance A non-null WCC instance to check for feature availability.
   * @param isRuiContext <code>true</code> if a check is made for a WCC RUI context; otherwise <code>false</code> for a WCC ADF context.
   * @return True if all necessary components are currently available.
   */
  public boolean areRequiredWccInstanceFeaturesAvailable(
    final WccInstance wccInstance,
    final boolean isRuiContext
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#areRequiredWccInstanceFeaturesAvailable ", wccInstanceName, " ", isRuiContext);

    // Get the environment
    Environment env = getEnvironment(wccInstance);

    // Computed before the individual checks; it equals FrameworkFolders && DCFilterCallbacks &&
    // ViewerCache && Imaging, since isDynamicConversionEnabled is the AND of the two DC flags. In
    // a RUI context this value is returned after every gap is logged; otherwise the return is
    // reached only when it is true.
    boolean result = env.isFrameworkFoldersEnabled && env.isDynamicConversionEnabled && env.isImagingEnabled;
    // Checks run in a fixed order: FrameworkFolders, DCFilterCallbacks, ViewerCache, Imaging.
    // Outside a RUI context the first gap throws 10900, so later gaps go unreported. The version
    // strings match the minimums used in getEnvironment, e.g. '2.1' for featureLevelAtLeast with 2
    // and 1; change both together.
    if (!env.isFrameworkFoldersEnabled)
    {
      if (!isRuiContext)
      {
        throw WccException.getException("10900",
          wccInstanceName,
          "FrameworkFolders",
          "2.1");
      }
          
      s_Logger.log("10900",
        wccInstanceName,
        "FrameworkFolders",
        "2.1");
    }

    // Dynamic conversion is checked as its two component features, so the message names exactly
    // which one is below its minimum level.
    if (!env.isDCFilterCallbacksEnabled)
    {
      if (!isRuiContext)
      {
        throw WccException.getException("10900",
          wccInstanceName,
          "PelveTec->DCFilterCallbacks",
          "2.0");
      }

      s_Logger.log("10900",
        wccInstanceName,
        "PelveTec->DCFilterCallbacks",
        "2.0");
    } 

    if (!env.isViewerCacheEnabled)
    {
      if (!isRuiContext)
      {
        throw WccException.getException("10900",
          wccInstanceName,
          "PelveTec->ViewerCache",
          "1.0");
      }

      s_Logger.log("10900",
        wccInstanceName,
        "PelveTec->ViewerCache",
        "1.0");
    }  
   
    // Imaging is checked last; in a RUI context it is logged like the others and does not stop the
    // method.
    if (!env.isImagingEnabled)
    {
      if (!isRuiContext)
      {
        throw WccException.getException("10900",
          wccInstanceName,
          "Imaging",
          "1.0");
      }
      
      s_Logger.log("10900",
        wccInstanceName,
        "Imaging",
        "1.0");
    }

    return result;
  }
  
  /**
   * Checks if Dynamic Converter is available.
   * @param wccInstance the WCC instance
   * @return whether or not Dynamic Converter is available
   */
  public boolean isDynamicConversionEnabled(
      final WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isDynamicConversionEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);

    // Derived in the Environment constructor as DCFilterCallbacks (at least 2.0) AND ViewerCache
    // (at least 1.0); if either is missing or too old this is false.
    return env.isDynamicConversionEnabled;
  }
  
  /**
   * Checks if Zip Rendition Management is available.
   * @param wccInstance the WCC instance
   * @return Whether or not Zip Rendition Management is available.
   */
  public boolean isZipRenditionManagementEnabled(
      final WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isZipRenditionManagementEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);

    // True only when the BranoLio feature is listed at level 2.4 or higher; e.g. 2.4 and 3.0
    // pass, 2.3 fails.
    return env.isZipRenditionManagementEnabled;
  }
  
  /**
   * Checks if the folder descendants query is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not the folder descendants query is enabled.
   */
  public boolean isFolderDescendantsQueryEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isFolderDescendantsQueryEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);
    // True only when the indexer engine is ORACLETEXTSEARCH and FoldersIndexParentFolderValues is
    // absent or true; see getEnvironment for the derivation.
    return env.isFolderDescendantsQueryEnabled;
  }
  
  /**
   * Checks if accounts are enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not accounts are enabled.
   */
  public boolean isAccountsEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isAccountsEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);
    // False unless UseAccounts parses to true; an absent value counts as false.
    return env.isAccountsEnabled;
  }
  
  /**
   * Checks if user ACLs are enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not user ACLs are enabled.
   */
  public boolean isUserAclEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isUserAclEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);
    // Depends on UseEntitySecurity and, when OracleTextSearch is the engine, on xClbraUserList
    // appearing in ZonedSecurityFields.
    return env.isUserAclEnabled;
  }
  
  /**
   * Checks if alias ACLs are enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not alias ACLs are enabled.
   */
  public boolean isAliasAclEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isAliasAclEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);
    // Same rule as user ACLs, but tests for xClbraAliasList in ZonedSecurityFields.
    return env.isAliasAclEnabled;
  }

  /**
   * Checks if role ACLs are enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not role ACLs are enabled.
   */
  public boolean isRoleAclEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isRoleAclEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);
    // Besides the user/alias conditions (with xClbraRoleList as the field), this also needs the
    // RoleEntityACL feature to be listed at any level.
    return env.isRoleAclEnabled;
  }

  /**
   * Checks if WF queue is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not WF queue is enabled.
   */
  public boolean isWorkflowInQueueEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isWorkflowInQueueEnabled ", wccInstanceName);
    
    Environment env = getEnvironment(wccInstance);
    // False unless UseDatabaseWfInQueue parses to true; an absent value counts as false.
    return env.isWorkflowInQueueEnabled;
  }

  /**
   * Checks if ESig SSL check is disabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not ESig SSL check is disabled.
   */
  public boolean isESigSSLCheckDisabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isESigSSLCheckDisabled ", wccInstanceName);

    Map<String, String> envKeyEvents = getEnvironmentKeyEvents(wccInstance);
    String envValue = envKeyEvents.get("DisableESigSSLCheck");
    // Accepts only 'true' or '1', ignoring case; a missing key (null) or any other value such as
    // 'yes' gives false. The other key-event flags below use the same rule.
    return "true".equalsIgnoreCase(envValue) || "1".equalsIgnoreCase(envValue);
  }
  
  /**
   * Checks if annotations are modifiable by their creator only.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not annotations are modifiable by their creator only.
   */
  public boolean isAnnotationModifiableByCreatorOnly(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isAnnotationModifiableByCreatorOnly ", wccInstanceName);

    Map<String, String> envKeyEvents = getEnvironmentKeyEvents(wccInstance);
    String envValue = envKeyEvents.get("OnlyCreatorCanModifyAnnotation");
    return "true".equalsIgnoreCase(envValue) || "1".equalsIgnoreCase(envValue);
  }
  
  /**
   * Checks if Trash is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not Trash is enabled.
   */
  public boolean isTrashEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isTrashEnabled ", wccInstanceName);
    Environment env = getEnvironment(wccInstance);
    // Always true: getEnvironment stores Boolean.TRUE for this flag without consulting server
    // data.
    return env.isTrashEnabled;
  }
  
  /**
   * Checks if Autosuggest is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not Autosuggest is enabled.
   */
  public boolean isAutoSuggestEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isAutoSuggestEnabled ", wccInstanceName);
    Environment env = getEnvironment(wccInstance);
    // True when the AutoSuggestConfig feature is listed at level 1.0 or higher.
    return env.isAutoSuggestEnabled;
  }
  
  /**
   * Checks if the Oracle Documents Folders feature is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not the Oracle Documents Folders feature is enabled.
   */
  public boolean isOracleDocumentsFoldersEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isOracleDocumentsFoldersEnabled ", wccInstanceName);
    Environment env = getEnvironment(wccInstance);
    // True when the OracleDocumentsFolders feature is listed at level 1.0 or higher; unlike the
    // server-configured check below, this comes from the feature list, not from key events.
    return env.isOracleDocumentsFoldersEnabled;
  }
  
  /**
   * Checks if the Oracle Documents server is configured.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not the Oracle Documents server is configured.
   */
  public boolean isOracleDocumentsServerConfigured(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isOracleDocumentsServerConfigured ", wccInstanceName);

    Map<String, String> envKeyEvents = getEnvironmentKeyEvents(wccInstance);
    String envValue = envKeyEvents.get("OracleDocumentsServerConfigured");
    // Read from the key-event map, so it costs a GET_SYSTEM_AUDIT_INFO request on a cache miss
    // rather than GET_ENVIRONMENT.
    return "true".equalsIgnoreCase(envValue) || "1".equalsIgnoreCase(envValue);
  }
  
  /**
   * Checks if integer fields formatting is disabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not fields formatting is disabled.
   */
  public boolean isIntegerFormattingDisabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isIntegerFormattingDisabled ", wccInstanceName);

    Map<String, String> envKeyEvents = getEnvironmentKeyEvents(wccInstance);
    String envValue = envKeyEvents.get("DisableIntegerFormatting");
    // Same 'true' or '1' rule applied to the DisableIntegerFormatting key.
    return "true".equalsIgnoreCase(envValue) || "1".equalsIgnoreCase(envValue);
  }
  
  /**
   * Checks if DCS integration is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not DCS integration is enabled.
   */
  public boolean isDcsIntegrationEnabled(
    final WccInstance wccInstance
    )
  {
    // Has no null check of its own; a null instance reaches isOracleDocumentsFoldersEnabled, which
    // throws. When the folders feature is absent, short-circuiting skips the key-event request.
    // getDcsConfiguration relies on this result to decide whether to call the DCS service at all.
    return isOracleDocumentsFoldersEnabled(wccInstance) && isOracleDocumentsServerConfigured(wccInstance);    
  }
  
  /**
   * Checks if Checkout and Open in Native is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not Checkout and Open in Native are enabled.
   */
  public boolean isCheckoutAndOpenInNativeEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isCheckoutAndOpenInNativeEnabled ", wccInstanceName);
    Environment env = getEnvironment(wccInstance);
    // True when the checkoutandopeninnative feature is listed at level 1.0 or higher; the feature
    // name is matched exactly as written.
    return env.isCheckoutAndOpenInNativeEnabled;
  }
  
  /**
   * Checks if Packaged Search is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not Packaged Search is enabled.
   */
  public boolean isPackagedSearchEnabled(
    final WccInstance wccInstance
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#isPackagedSearchEnabled ", wccInstanceName);
    Environment env = getEnvironment(wccInstance);
    // True when the PackagedSearch feature is listed at level 1.0 or higher.
    return env.isPackagedSearchEnabled;
  }
  
  /**
   * Gets the preferred label corresponding to the given standard field name for a specific content server instance.
   * @param wccInstance The WCC instance to query.
   * @param fieldName A non-null field name; this must be a standard field name. This method is case-insensitive but *reliance* on case
   * insensitivity should be avoided.
   * @return The label corresponding to a standard field name, or null if one couldn't be obtained.
   * @see #getStandardFieldsDisplayLabels(WccInstance)
   */
  public String getStandardFieldDisplayLabel(
    final WccInstance wccInstance,
    String fieldName
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    if (fieldName == null)
    {
      throw new NullPointerException("fieldName");
    }
    
    // Uppercased with Locale.US to match how getStandardFieldsDisplayLabels stores its keys; a
    // fixed locale keeps default-locale case rules, such as the Turkish dotted and dotless i, from
    // producing a key that never matches. Example: 'dTitle' becomes 'DTITLE'.
    fieldName = fieldName.toUpperCase(Locale.US);
    
    // Null for names the server did not list, except dOriginalName and dDocName, which the label
    // map always contains.
    return getStandardFieldsDisplayLabels(wccInstance).get(fieldName);
  }
  
  /**
   * Gets the length of a standard field.
   * @param wccInstance The WCC instance to query.
   * @param fieldName A non-null field name; for this method to work, it must be a standard field name (not a custom field name).
   * This method is case-insensitive but *reliance* on case insensitivity should be avoided.
   * @return The length corresponding to the given field name, or 0 if it couldn't be determined.
   */
  public int getFieldLength(
    final WccInstance wccInstance,
    String fieldName
    )
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    if (fieldName == null)
    {
      throw new NullPointerException("fieldName");
    }

    fieldName = fieldName.toUpperCase(Locale.US);

    // Unknown names give 0 instead of an error, so a field the server reports with length 0 cannot
    // be told apart from a missing one. Example: 'dtitle' is looked up as 'DTITLE'.
    final Integer val = getFieldLengths(wccInstance).get(fieldName);
    final int fieldLength = (val == null) ? 0 : val;

    return fieldLength;
  }
  
  /**
   * Gets the date/time format corresponding to a given locale. Note that date/time formats are *not* available for all locales. The resulting format string
   * can be used with {@link SimpleDateFormat}. Note that this *excludes* the AM/PM specifier, if present.
   * @param wccInstance The WCC instance to query.
   * @param localeId The locale for which to get a date/time format; this must not be null.
   * @return The date/time format (as accepted by {@link SimpleDateFormat}), or null if it couldn't be obtained. This method already takes into account ambiguities in date/time
   * formats and validates that a {@link SimpleDateFormat} can be created with the pattern.
   * @see #getDateTimeFormats(WccInstance)
   */
  public String getDateTimeFormat(
    final WccInstance wccInstance,
    final String localeId
    )
  {
    // Check the method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    if (localeId == null)
    {
      throw new NullPointerException("localeId");
    }
    
    // Return the date format corresponding to the requested locale
    return getDateTimeFormats(wccInstance).get(localeId);
  }
  
  /**
   * Checks if CloudFolder sharing at the time of creation is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not CloudFolder sharing at the time of creation is enabled.
   */
  public boolean isCloudFolderShareAtCreation(
      final WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    // getDcsConfiguration returns an empty map when DCS integration is off, so the level is null
    // and both sharing checks return false.
    String dcsSharingLevel = getDcsConfiguration(wccInstance).get("DCSSharingLevel");
    // Both 'create' and 'always' allow sharing at creation, compared ignoring case; 'always' also
    // satisfies isCloudFolderShareAtAnytime, so it is the wider of the two levels.
    return "create".equalsIgnoreCase(dcsSharingLevel) || "always".equalsIgnoreCase(dcsSharingLevel);
  }
  
  /**
   * Checks if CloudFolder sharing at any time is enabled.
   * @param wccInstance The WCC instance to query.
   * @return Whether or not CloudFolder sharing at any time is enabled.
   */
  public boolean isCloudFolderShareAtAnytime(
      final WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String dcsSharingLevel = getDcsConfiguration(wccInstance).get("DCSSharingLevel");
    return "always".equalsIgnoreCase(dcsSharingLevel);
  }
  
  /**
   * Gets the DCS server URL, as returned by the DCS connection configuration.
   * @param wccInstance The WCC instance to query.
   * @return The DCS server URL, or null if none configured.
   */
  public String getDcsServerUrl(
      final WccInstance wccInstance)
  {
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    // Null when integration is off or the server sent no DCSServerURL, because getDcsConfiguration
    // stores only non-null values.
    return getDcsConfiguration(wccInstance).get("DCSServerURL");
  }
  
  /**
   * Registers the given URL templates with the content server, together with the client version and the Trash support information.
   * @param wccInstance The WCC instance of which to register UI URL templates. This parameter is non-null.
   * @param urlTemplates A map of UI URL templates that we register to this application. This parameter is non-null.
   */
  public void registerUrlTemplates(
      final WccInstance wccInstance,
      final Map<String, String> urlTemplates
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    if (urlTemplates == null)
    {
      throw new NullPointerException("urlTemplates");
    }

    // Create the RIDC request
    final DataBinder requestBinder = createRequestBinder(wccInstance, "SET_CLIENT_CONFIGURATION");
    // Identifies the client type to SET_CLIENT_CONFIGURATION alongside the configuration rows
    // built below.
    requestBinder.putLocal("clientType", "oracle.wcc.adf");

    // A two-column result set (configKey, configValue) carries every setting; the fields are set
    // before any row is added so each two-element row lines up with them.
    final DataResultSet clientConfiguration = new DataResultSetImpl();
    requestBinder.addResultSet("ClientConfiguration", clientConfiguration);

    List<DataResultSet.Field> fields = new ArrayList<DataResultSet.Field>(2);
    fields.add(new DataResultSet.Field("configKey"));
    fields.add(new DataResultSet.Field("configValue"));
    clientConfiguration.setFields(fields);

    // Add the (optional) URL templates
    for (final Map.Entry<String, String> urlTemplate : urlTemplates.entrySet())
    {
      // Each template becomes one row, in the map's iteration order; an empty map is allowed and
      // then only the version and Trash rows are sent.
      final List<String> row = new ArrayList<String>(2);
      row.add(urlTemplate.getKey());
      row.add(urlTemplate.getValue());
      clientConfiguration.addRow(row);
    }

    // Add the version information (version string plus build date).
    final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmm", Locale.ENGLISH);
    // A fixed millisecond value rendered with the yyyyMMdd.HHmm pattern; SimpleDateFormat uses the
    // JVM default time zone, so the rendered stamp depends on where this runs.
    final Date buildDate = new Date(1793066459258L);
    final String buildString = dateFormat.format(buildDate);
    // The sent value has the form '12.2.1.4.0 (yyyyMMdd.HHmm)' with the stamp filled in.
    final String versionString = "12.2.1.4.0" + " (" + buildString + ")";

    List<String> row = new ArrayList<String>(2);
    row.add("oracle.wcc.adf.version");
    row.add(versionString);
    clientConfiguration.addRow(row);

    // Add the Trash support information.
    row = new ArrayList<String>(2);
    row.add("oracle.wcc.adf.trashFeatureSupported");
    // Since isTrashEnabled always returns true, this row always carries 'true'; the call can still
    // trigger a GET_ENVIRONMENT request if the environment is not cached.
    row.add(String.valueOf(isTrashEnabled(wccInstance)));
    clientConfiguration.addRow(row);

    // Send the metadata to the server
    IdcContext adminIdcContext = null;
    try
    {
      // Obtained inside try so the logout in finally runs even when the request fails; the
      // response binder is discarded, and a service error reaches the caller as an exception.
      adminIdcContext = wccInstance.getAdminUserIdcContext();
      getResponseBinder(requestBinder, adminIdcContext);
    }
    finally
    {
      if (adminIdcContext != null)
      {
        WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
        impl.logout(adminIdcContext);
      }
    }
  }

  /**
   * Checks if DAM features are available.
   * @param wccInstance The WCC instance.
   * @return Whether or not DAM features are available.
   */
  public boolean areDAMFeaturesAvailable(
    final WccInstance wccInstance
    )
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#areDAMFeaturesAvailable ", wccInstanceName);

    // Get the environment
    Environment env = getEnvironment(wccInstance);
    // All four must hold: DAM UI at least 2.3, DAM Converter at least 8.0, BranoLio at least
    // 2.4 and QuavaZa at least 1.0.
    return env.isCytaFenEnabled && env.isBelveToEnabled && env.isZipRenditionManagementEnabled && env.isQuavaZaEnabled;
  }

  /**
   * Returns the list of all 'special-auth groups', as given by the SpecialAuthGroups value of the content server environment.
   * @param wccInstance The WCC instance. This parameter is non-null.
   * @return The list of all 'special-auth groups', or an empty set if none are configured. This method returns an unmodifiable
   * collection.
   */
  public HashSet<String> getAllSpecialAuthGroupNames(WccInstance wccInstance)
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    s_Logger.log(Level.FINE, "ConfigurationManager#getAllSpecialAuthGroupNames ", wccInstance.getName());
    
    // Get the environment
    final Environment env = getEnvironment(wccInstance);
    // Returns the set built once in the Environment constructor and shared with every caller
    // through the cache; the UnmodifiableHashSet object satisfies the declared HashSet type.
    return env.specialAuthGroups;
  }

  /**
   * Enables the features required by the WCC UI Model for a specific WCC instance, by toggling the FrameworkFolders and
   * PelveTec components on, and the Imaging component as well if it isn't enabled yet.
   * @param wccInstance The WCC instance for which to toggle the ADF required components.
   * @throws WccException Always thrown once the required content server features were toggled within the given WCC instance
   * (WCCERROR_10902).
   */
  public void enableWccInstanceMandatoryFeatures(final WccInstance wccInstance)
  {
    // Check method parameters
    if (wccInstance == null)
    {
      throw new NullPointerException("wccInstance");
    }
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#enableWccInstanceMandatoryFeatures ", wccInstanceName);
    
    // Connect to the content server using RIDC (no open user connection)
    DataBinder requestBinder = createRequestBinder(wccInstance, "TOGGLE_COMPONENTS");
    
    // Determine how the component list will be modified (either FrameworkFolders,PelveTec or FrameworkFolders,PelveTec,Imaging).
    String componentListToEnable = "FrameworkFolders,PelveTec";
    
    // Same key format and max age as getEnvironment, so this reads the same cache entry that
    // getEnvironment writes.
    final String cacheKey = "Environment." + wccInstanceName;
    final int maxAge = 1800;
    Environment env = (Environment) getFromSharedCache(cacheKey, maxAge);
    if (env == null)
    {
      // On a miss getEnvironment runs its own cache check and may issue GET_ENVIRONMENT, so a
      // failure there throws before any toggle request is sent.
      env = getEnvironment(wccInstance);
    }
   
    if (!env.isImagingEnabled)
    {
      // Imaging is appended only when missing, so the request is either
      // 'FrameworkFolders,PelveTec' or 'FrameworkFolders,PelveTec,Imaging'; the
      // first two are always sent, even when already enabled.
      componentListToEnable += "," + "Imaging";
    }
    
    // Set up the ComponentList parameter (list of components we want the content server to maintain)
    setRequiredRequestParameter(requestBinder, "EnableComponentList", componentListToEnable);

    // Set the ToggleComponents mode to Update
    setRequiredRequestParameter(requestBinder, "ToggleComponents", "Update");
    
    // Get the response
    IdcContext adminIdcContext = null;
    try
    {
      // Obtained from getAdminUserIdcContext as in the other requests of this class; it is logged
      // out in finally.
      adminIdcContext = wccInstance.getAdminUserIdcContext();
      // The response is ignored; only an exception from the service changes the outcome.
      getResponseBinder(requestBinder, adminIdcContext);
    }
    finally
    {
      if (adminIdcContext != null)
      {
        WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
        impl.logout(adminIdcContext);
      }
    }
    
    // Reached only after TOGGLE_COMPONENTS returned without error, so a caller always gets either
    // the service failure or error 10902. The cached Environment is not cleared here, so feature
    // queries keep their earlier answers until a new GET_ENVIRONMENT result replaces that entry.
    throw WccException.getException("10902", wccInstanceName);
  }
  
    
  /**
   * Checks if a feature is defined with a minimum version (with a minor revision part or not).
   * @param features A non-null set of features to look through.
   * @param featureName The name of the feature to check. This parameter is non-null. To check if a feature is available, this parameter must be an
   * IDC feature name as shown in the result of GET_ENVIRONMENT.
   * @param majorLevel The level to validate, e.g. if the method parameter is set to 11.1, this will be 11. A non-negative integer value.
   * @param minorLevel The minor level to validate, e.g. if the method parameter is set to 11.1, this will be 1. A non-negative integer value, 
   * or 0 if none.
   * @return True if the feature is found, and has a version which is equal or higher than the given major and minor levels; otherwise false.
   */
  private static boolean featureLevelAtLeast(
    final Map<String, String> features,
    final String featureName,
    final int majorLevel,
    final int minorLevel
    )
  {
    // These preconditions are checked only when the JVM runs with assertions enabled.
    assert(features != null);
    assert(featureName != null);
    assert(majorLevel >= 0);
    assert(minorLevel >= 0);

    boolean result = false;
    // A feature absent from the map is always false, whatever minimum is asked. A listed feature
    // with a null level keeps major and minor at 0, which passes only a 0.0 minimum, as used for
    // RoleEntityACL.
    if (features.containsKey(featureName))
    {
      int major = 0;
      int minor = 0;
      String level = features.get(featureName);
      if (level != null)
      {
        // Split a value such as "11.1" into 1 or 2 integer components
        String[] v = DOT_SPLITTER.split(level);
        // Only the first two dot-separated parts count: '8.0.1' is read as 8.0. An empty level
        // gives an empty first part; with assertions off, parseInt then throws
        // NumberFormatException, which getEnvironment does not catch, so it reaches that method's
        // caller.
        assert v[0].length() > 0; // v[0] must not be empty
        major = Integer.parseInt(v[0]); // Throws NumberFormatException if not a number
        if (v.length > 1)
        {
          assert v[1].length() > 0;  // v[1] can't be empty
          // Minor parts compare as integers, not text: '2.10' gives minor 10, which passes a 2.4
          // minimum.
          minor = Integer.parseInt(v[1]); // Throws NumberFormatException if not a number
        }
      }

      // && binds tighter than ||, so this reads major > majorLevel || (major == majorLevel &&
      // minor >= minorLevel). Example: '2.4' against 2.1 gives 2 == 2 and 4 >= 1, true; '1.9'
      // against 2.1 gives false; '3' against 2.4 gives 3 > 2, true although the minor part is
      // missing.
      result = ((major > majorLevel) || (major == majorLevel) && (minor >= minorLevel));
      s_Logger.log(Level.FINER, "Checked feature ", featureName, ", found level ", level, ", at least ", majorLevel, ".", minorLevel, ": ", result);
    }
    else
    {
      s_Logger.log(Level.FINER, "Feature ", featureName, " not enabled");
    }
    
    // Hook for the FeatureLevelTest entry: when a TreeMap is stored in the WccContext shared cache
    // under this key, every check records the feature's raw level with the requested minimum, and
    // absent features appear with a 'null' level.
    @SuppressWarnings("unchecked")
    TreeMap<String, String> devTestFeatures = (TreeMap<String, String>)WccContext.getFromSharedCache("oracle.wcc.adf.test.model.devtest.FeatureLevelTest");
    if (devTestFeatures != null)
    {
      devTestFeatures.put(featureName, features.get(featureName) + " (Checked minimum " + majorLevel + "." + minorLevel + ")");
    }

    return result;
  }
  
  /**
   * Returns the PublicHttpServerAddress value joined with the RemoteAbsoluteHttpCgiPath value,
   * both read from GET_GEN_SYS_PROPS and cached per instance, or null when either is unknown;
   * getHttpAbsoluteCgiUrl uses the result to replace the server's own CGI URL.
   */
  private String getPublicHttpServerAddress(final WccInstance wccInstance)
  {
    assert wccInstance != null;

    String wccInstanceName = wccInstance.getName();
    // The two GET_GEN_SYS_PROPS local-data keys, matched ignoring case in the loop below.
    final String PUBLIC_HTTP_SERVER_ADDRESS = "PublicHttpServerAddress";

    final String REMOTE_HTTP_CGI_PATH = "RemoteAbsoluteHttpCgiPath";
    s_Logger.log(Level.FINE, "ConfigurationManager#getPublicHttpServerAddress ", wccInstanceName);

    String httpAddressCacheKey = "ServerGeneralConfiguration.PublicHttpAddress." + wccInstanceName;
    String cgiPathCacheKey = "ServerGeneralConfiguration.RemoteCgiPath." + wccInstanceName;
    final int maxAge = 1800;
    // Both values are read with the same max age; only a missing address triggers a new request,
    // which refreshes the path as well.
    String publicHttpServerAddress = (String) getFromSharedCache(httpAddressCacheKey, maxAge);
    String httpCgiPath = (String) getFromSharedCache(cgiPathCacheKey, maxAge);

    s_Logger.log(Level.FINE, "ConfigurationManager#getPublicHttpServerAddress value from cache - ", publicHttpServerAddress);
    if (publicHttpServerAddress == null)
    {
      DataBinder requestBinder = createRequestBinder(wccInstance, "GET_GEN_SYS_PROPS");
      
      IdcContext systemIdcContext = null;
      try
      {
        systemIdcContext = wccInstance.getAdminUserIdcContext();
        DataBinder responseBinder = getResponseBinder(requestBinder, systemIdcContext);
        DataObject localData = responseBinder.getLocalData();
        // Every local-data entry is scanned for the two keys; if the response has no
        // PublicHttpServerAddress, nothing is cached for it and the request is repeated on the
        // next call.
        for (Map.Entry<String, String> entry : localData.entrySet())
        {
          String key = entry.getKey();
          String value = parseRidcString(entry.getValue(), String.class);
          if (PUBLIC_HTTP_SERVER_ADDRESS.equalsIgnoreCase(key))
          {
            s_Logger.log(Level.FINE, "ConfigurationManager#getPublicHttpServerAddress value from service - ", value);
            // Written with Integer.MAX_VALUE but read back with maxAge 1800, so how long it counts
            // as fresh is governed by the max age passed on reads.
            putInSharedCache(httpAddressCacheKey, value, Integer.MAX_VALUE);
          }
          if (REMOTE_HTTP_CGI_PATH.equalsIgnoreCase(key))
          {
            putInSharedCache(cgiPathCacheKey, value, Integer.MAX_VALUE);
          }
        }
      }
      catch (WccException wcce)
      {
        // On a service failure the error is logged as 10000 rather than thrown, so the method
        // returns what the cache holds, null when nothing was stored, and getHttpAbsoluteCgiUrl
        // then keeps the server's CGI URL.
        s_Logger.log("10000", wcce, new Object[0]);
      }
      finally
      {
        if (systemIdcContext != null)
        {
          WccInstanceImpl impl = (WccInstanceImpl) wccInstance;
          impl.logout(systemIdcContext);
        }
      }

      // Re-read from the cache so the values just stored by the loop are returned.
      publicHttpServerAddress = (String) getFromSharedCache(httpAddressCacheKey, maxAge);
      httpCgiPath = (String) getFromSharedCache(cgiPathCacheKey, maxAge);
    }
    // Example: address 'pubhost' with path '/cgi' gives 'pubhost/cgi', which getHttpAbsoluteCgiUrl
    // then prefixes with a scheme because it has none.
    return (publicHttpServerAddress != null && httpCgiPath != null) ? publicHttpServerAddress.concat(httpCgiPath) : null;
  }
  
  /**
   * Gets the environment data for a specific content server instance.
   * @param wccInstance The WCC instance to query.
   * @return A non-null environment object.
   */
  private Environment getEnvironment(
    final WccInstance wccInstance
    )
  {
    assert(wccInstance != null);

    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getEnvironment ", wccInstanceName);

    // Check cache.
    final String cacheKey = "Environment." + wccInstanceName;
    final int maxAge = 1800;
    // A fresh entry is returned without touching the lock; most calls end here.
    Environment env = (Environment)getFromSharedCache(cacheKey, maxAge);

    // If not in the cache, check if another instance has been to the service,
    // that way we don't call the content server multiple times for the same environment.
    if (env == null)
    {
      boolean callService = false;
      // One static lock serves all instances, so misses for different instance names also wait on
      // each other while the cache is re-checked.
      synchronized(GET_ENV_SYNC_OBJECT)
      {
        // Make sure a thread that was waiting for another thread to
        // execute the environment call doesn't perform the environment
        // call.  Once we get past the sync block, put in the cache
        // if we were able to get an older version of the data.  This
        // way if there is an error in the service, we still have information
        // for those who initially failed.
        env = (Environment)getFromSharedCache(cacheKey, maxAge);
        // Re-checked inside the lock because another thread may have stored a result while this
        // one waited; only a thread that still finds no fresh entry sets callService.
        if (env == null)
        {
          callService = true;
          // The lookup without a max age is used to find an older Environment. Re-putting it gives
          // waiting threads a value to use and keeps env non-null, so a failed request below falls
          // back to that copy instead of throwing.
          env = (Environment)getFromSharedCache(cacheKey);
          if (env != null)
          {
            putInSharedCache(cacheKey, env, Integer.MAX_VALUE);
          }
        }
      }
      
      // Only call the service if this instance was the first one in
      if (callService)
      {
        // Make RIDC request
        DataBinder requestBinder = createRequestBinder(wccInstance, "GET_ENVIRONMENT");
              
        // Get the response
        IdcContext systemIdcContext = null;
        try
        {
          // Assigned inside try so the finally block logs out only a context that was really
          // obtained.
          systemIdcContext = wccInstance.getAdminUserIdcContext();
      
          DataBinder responseBinder = getResponseBinder(requestBinder, systemIdcContext);
          
          DataObject localData = responseBinder.getLocalData();
          HashMap<String, String> localDataStrings = new HashMap<String, String>();
          // Each local-data value is passed through parseRidcString into a plain string map, which
          // becomes Environment.localData and backs the URL and version getters above.
          for (Map.Entry<String, String> entry : localData.entrySet())
          {
             String key = entry.getKey();
             String value = parseRidcString(entry.getValue(), String.class);
             localDataStrings.put(key, value);    
          }
          localDataStrings = UnmodifiableHashMap.<String, String>wrap(localDataStrings);
     
          Map<String, String> features = null;
          DataResultSet resultSet = responseBinder.getResultSet("Features");
          // Without a Features result set the map is empty, so featureLevelAtLeast returns false
          // for every feature and only the flags derived from local data can be true.
          if (resultSet == null)
          {
            // No features returned: all feature checks fail
            features = Collections.<String, String>emptyMap();
          }
          else
          {
            features = new HashMap<String, String>();
            for (DataObject row : (List<DataObject>)resultSet.getRows())
            {
              String idcFeatureName = parseRidcString((String)row.get("idcFeatureName"), String.class);
              String idcFeatureLevel = parseRidcString((String)row.get("idcFeatureLevel"), String.class);
              // A repeated feature name keeps the level from its last row.
              features.put(idcFeatureName, idcFeatureLevel);
            }
          }
     
          // Check the feature levels
          boolean isFrameworkFoldersEnabled = featureLevelAtLeast(features, "FrameworkFolders", 2, 1);
          // Each minimum is major then minor: AutoSuggestConfig 1.0, DCFilterCallbacks 2.0,
          // ViewerCache 1.0, Imaging 1.0. The 10900 messages in
          // areRequiredWccInstanceFeaturesAvailable quote the same levels.
          boolean isAutoSuggestEnabled = featureLevelAtLeast(features, "AutoSuggestConfig", 1, 0);
          boolean isDCFilterCallbacksEnabled = featureLevelAtLeast(features, "DCFilterCallbacks", 2, 0);
          boolean isViewerCacheEnabled = featureLevelAtLeast(features, "ViewerCache", 1, 0);
          boolean isImagingEnabled = featureLevelAtLeast(features, "Imaging", 1, 0);
          // BranoLio in DC need to be enabled to support zip rendition management.
          boolean isZipRenditionManagementEnabled = featureLevelAtLeast(features, "BranoLio", 2, 4);

          // The folder descendants query requires OracleTextSearch, and FoldersIndexParentFolderValues not being turned off.
          boolean isOracleTextSearchEnabled = "ORACLETEXTSEARCH".equals(localDataStrings.get("SearchIndexerEngineName"));
          // Read from the raw localData rather than localDataStrings; null when the key is absent,
          // which counts as enabled in the next line.
          Boolean foldersIndexParentFolderValues = parseRidcString((String)localData.get("FoldersIndexParentFolderValues"), Boolean.class);
          // Example: engine ORACLETEXTSEARCH with the flag absent gives true, with the flag false
          // gives false; any other engine gives false. The engine comparison is exact and
          // case-sensitive.
          boolean isFolderDescendantsQueryEnabled = isOracleTextSearchEnabled && ( (foldersIndexParentFolderValues == null) || foldersIndexParentFolderValues);
          
          // Check if Accounts are enabled.
          Boolean useAccounts = parseRidcString((String)localData.get("UseAccounts"), Boolean.class);
          // Null (key absent) is treated as false, unlike FoldersIndexParentFolderValues above,
          // where null counts as true.
          boolean isAccountsEnabled = (useAccounts != null) && useAccounts;
  
          // Check if ACLs are enabled.
          Boolean useEntitySecurity = parseRidcString((String)localData.get("UseEntitySecurity"), Boolean.class);
          boolean aclsEnabled = (useEntitySecurity != null) && useEntitySecurity;
             
          // A 0.0 minimum means the feature only has to be listed; any level, even none, passes.
          boolean roleEntityACL = featureLevelAtLeast(features, "RoleEntityACL", 0, 0);
          
          Boolean useDatabaseWfInQueue = parseRidcString((String)localData.get("UseDatabaseWfInQueue"), Boolean.class);
          // Null (key absent) is treated as false.
          boolean isWorkflowInQueueEnabled = (useDatabaseWfInQueue != null) && useDatabaseWfInQueue;
          
  
          // Determine which of the individual ACL types are enabled.
          //  => With OracleTextSearch, an ACL type also needs its field in ZonedSecurityFields.
          boolean isUserAclEnabled, isAliasAclEnabled, isRoleAclEnabled;
          // With OracleTextSearch, each ACL type also needs its field in ZonedSecurityFields,
          // tested as a substring. Example: 'xClbraUserList,xClbraAliasList' enables user and
          // alias ACLs but not role ACLs, given UseEntitySecurity is true.
          if (isOracleTextSearchEnabled)
          {
            String zonedSecurityFields = localDataStrings.get("ZonedSecurityFields");
            if (zonedSecurityFields == null)
            {
              // A missing value becomes empty so contains can run; all three ACL types are then
              // false.
              zonedSecurityFields = "";
            }
            isUserAclEnabled = aclsEnabled && zonedSecurityFields.contains("xClbraUserList");
            isAliasAclEnabled = aclsEnabled && zonedSecurityFields.contains("xClbraAliasList");
            isRoleAclEnabled = roleEntityACL && aclsEnabled && zonedSecurityFields.contains("xClbraRoleList");
          }
          else
          {
            // Without OracleTextSearch, user and alias ACLs follow UseEntitySecurity alone, and
            // role ACLs also need RoleEntityACL.
            isUserAclEnabled = isAliasAclEnabled = aclsEnabled;
            isRoleAclEnabled = roleEntityACL && aclsEnabled;
          }
  
          // Detect the DAM features
          Boolean isBelveToEnabled = featureLevelAtLeast(features, "DAM Converter", 8, 0);
          // Boxed results of featureLevelAtLeast, so never null; they unbox into the boolean
          // constructor parameters.
          Boolean isCytaFenEnabled = featureLevelAtLeast(features, "DAM UI", 2, 3);
          Boolean isQuavaZaEnabled = featureLevelAtLeast(features, "QuavaZa", 1, 0);

          // Fixed to true; no server data is consulted for this flag.
          Boolean isTrashEnabled = Boolean.TRUE;
          
          // Detect whether the OracleDocumentsFolders component is enabled
          Boolean isOracleDocumentsFoldersEnabled = featureLevelAtLeast(features, "OracleDocumentsFolders", 1, 0);
          
          // Detect whether Checkout and Open in Native is enabled
          Boolean isCheckoutAndOpenInNativeEnabled = featureLevelAtLeast(features, "checkoutandopeninnative", 1, 0);

          //Detect if packaged search is enabled
          Boolean isPackagedSearchEnabled = featureLevelAtLeast(features, "PackagedSearch", 1, 0);
          
          // Build the 'environment' instance now.
          env = new Environment(
            isFrameworkFoldersEnabled,
            isAutoSuggestEnabled,
            isDCFilterCallbacksEnabled,
            isViewerCacheEnabled,
            isImagingEnabled,
            isZipRenditionManagementEnabled,
            isFolderDescendantsQueryEnabled,
            isAccountsEnabled,
            isUserAclEnabled,
            isAliasAclEnabled,
            isRoleAclEnabled,
            isOracleTextSearchEnabled,
            isWorkflowInQueueEnabled,
            isBelveToEnabled,
            isCytaFenEnabled,
            isQuavaZaEnabled,
            isTrashEnabled,
            isOracleDocumentsFoldersEnabled,
            isCheckoutAndOpenInNativeEnabled,
            isPackagedSearchEnabled,
            (UnmodifiableHashMap<String, String>)localDataStrings);
          
          // Put in the cache.
          putInSharedCache(cacheKey, env, Integer.MAX_VALUE);
        }
        catch (WccException wcce)
        {
          // Only a WccException is handled here; the admin context is logged out in finally.

          // if we have a valid env use it.  Otherwise throw an error 
          if (env == null)
          {
            // No older Environment was found under the lock, so the failure becomes error 10000
            // wrapping the cause. With an older copy, the error is only logged and that copy,
            // already re-cached under the lock, is returned.
            throw WccException.getException("10000", wcce);
          }
          else
          {
            s_Logger.log("10000", wcce, new Object[0]);
          }
        }
        finally
        {
          if (systemIdcContext != null)
          {
            WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
            impl.logout(systemIdcContext);
          }
        }
      }
    }

    // Non-null on every normal return: a fresh hit, a value found when re-checking under the lock,
    // a newly built Environment, or the older copy after a failed request.
    return env;
  }
  
  /**
   * Gets a list of standard fields to their display labels. Standard fields are fields like dTitle, dDocCreator. The result
   * of this method depends on the preferred language, so the cache key includes the language as well.
   * @param wccInstance The WCC instance to query.
   * @return A non-null set of standard fields and their display labels, as such:
   * 1 : dTitle -&gt; Title
   * 2 : dSecurityGroup -&gt; Security Group
   * 3 : dDocAuthor -&gt; Author
   * ...
   * The keys in this map are always uppercase, so case-insensitivity is supported. For optimization, the returned map is unmodifiable.
   */
  private UnmodifiableHashMap<String, String> getStandardFieldsDisplayLabels(WccInstance wccInstance)
  {
    assert(wccInstance != null);

    // Get the localization preferences
    final String wccInstanceName = wccInstance.getName();
    // The preferred language comes from the current WccSession, so the result depends on the
    // calling session as well as on the instance.
    final LocalizationPreferences lp = WccContext.getWccSession().getLocalizationPreferences();
    final String preferredLang = lp.getPreferredLanguage().toString();
    s_Logger.log(Level.FINE, "ConfigurationManager#getStandardFieldDisplayLabels ", wccInstanceName, " ", preferredLang);
    
    // Check cache.
    final String cacheKey = "StandardFieldsDisplayLabels." + preferredLang + "." + wccInstanceName;
    // The key combines language and instance name, so each language gets its own cached map and
    // labels in one language are never served to a session preferring another.
    UnmodifiableHashMap<String, String> labels = (UnmodifiableHashMap<String, String>)getFromSharedCache(cacheKey);
    
    // Update the cache, if needed
    if (labels == null)
    {
      // Make RIDC request
      DataBinder requestBinder = createRequestBinder(wccInstance, "GET_DISPLAY_FIELD_LABELS");
      
      // Get the response
      IdcContext adminIdcContext = null;
      try
      {
        adminIdcContext = wccInstance.getAdminUserIdcContext();
        DataBinder responseBinder = getResponseBinder(requestBinder, adminIdcContext);
        // The basic metadata is available in a result set
        DataResultSet resultSet = responseBinder.getResultSet("DISPLAY_FIELD_LABELS");
        assert resultSet != null;
       
        // Add the fields and their names to a hashtable
        HashMap<String, String> results = new HashMap<String, String>();
        for (DataObject row : (List<DataObject>)resultSet.getRows())
        {
          // Get the two important fields here
          String fieldName = parseRidcString((String)row.get("fieldName"), String.class);
          assert fieldName != null;
          String fieldLabel = parseRidcString((String)row.get("fieldLabel"), String.class);
          assert fieldLabel != null;

          // Keys are stored in uppercase to implement our case-insensitivity rule.
          results.put(fieldName.toUpperCase(Locale.US), fieldLabel);
        }
        
        // Add the display labels of dOriginalName and dDocName
        results.put("dOriginalName".toUpperCase(Locale.US), LocalizationUtils.formatMessage(lp, ModelResourceBundle.class, "MOD_FIELD_DORIGINALNAME"));
        // These two labels are set after the server rows, so they replace any server label for
        // DORIGINALNAME and DDOCNAME, and are formatted from ModelResourceBundle with the
        // session's localization preferences.
        results.put("dDocName".toUpperCase(Locale.US), LocalizationUtils.formatMessage(lp, ModelResourceBundle.class, "MOD_FIELD_DDOCNAME"));
        
        // Turn the hashtable into unmodifiable hashtable and place in cache
        labels = UnmodifiableHashMap.<String, String>wrap(results);
        // Cached with 1800 as the third argument, like the other per-instance maps except the
        // Environment.
        putInSharedCache(cacheKey, labels, 1800);
      }
      finally
      {
        if (adminIdcContext != null)
        {
          WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
          impl.logout(adminIdcContext);
        }
      }
    }
    
    return labels;
  }
  
  /**
   * Gets the field lengths for a content server instance.
   * @param wccInstance The WCC instance to query.
   * @return A non-null map of uppercase field names to their lengths. For optimization, the returned map is unmodifiable.
   */
  private UnmodifiableHashMap<String, Integer> getFieldLengths(WccInstance wccInstance)
  {
    assert(wccInstance != null);
    final String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getFieldLengths ", wccInstanceName);

    // Check cache.
    final String cacheKey = "FieldLengths." + wccInstanceName;
    UnmodifiableHashMap<String, Integer> fieldLengths = (UnmodifiableHashMap<String, Integer>)getFromSharedCache(cacheKey);
    
    // Update the cache, if needed
    if (fieldLengths == null)
    {
      // Make RIDC request
      DataBinder requestBinder = createRequestBinder(wccInstance, "GET_FIELD_LENGTHS");
      
      // Get the response
      IdcContext adminIdcContext = null;
      try
      {
        adminIdcContext = wccInstance.getAdminUserIdcContext();
        DataBinder responseBinder = getResponseBinder(requestBinder, adminIdcContext);
        // The basic metadata is available in a result set
        DataResultSet resultSet = responseBinder.getResultSet("FIELD_LENGTHS");
        assert resultSet != null;
       
        // Add the fields and their lengths to a hashtable
        HashMap<String, Integer> results = new HashMap<String, Integer>();
        for (DataObject row : (List<DataObject>)resultSet.getRows())
        {
          // Get the two important fields here
          String fieldName = parseRidcString((String)row.get("fieldName"), String.class);
          assert fieldName != null;
          // parseRidcString converts the text to an Integer; keys are uppercased with Locale.US,
          // matching the lookup in getFieldLength.
          Integer fieldLength = parseRidcString((String)row.get("fieldLength"), Integer.class);
          assert fieldLength != null;
       
          // Add to the hashtable; keys are stored in uppercase to implement our case-insensitivity rule.
          results.put(fieldName.toUpperCase(Locale.US), fieldLength);
        }
        
        // Turn the hashtable into unmodifiable hashtable and place in cache
        fieldLengths = UnmodifiableHashMap.<String, Integer>wrap(results);
        // Cached per instance only; field lengths do not depend on the session language.
        putInSharedCache(cacheKey, fieldLengths, 1800);
      }
      finally
      {
        if (adminIdcContext != null)
        {
          WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
          impl.logout(adminIdcContext);
        }
      }
    }
    
    return fieldLengths;
  }
  
  /**
   * Gets the date format for all or some locales. The resulting format string can be used with {@link SimpleDateFormat}.
   * @param wccInstance The WCC instance. This parameter is non-null.
   * @return A map of locale identifier to date format strings (as accepted by {@link SimpleDateFormat}), or an empty map if some information 
   * couldn't be obtained. This method already takes into account ambiguities in date/time formats and validates that a {@link SimpleDateFormat}
   * can be created with the pattern.
   */
  private UnmodifiableHashMap<String, String> getDateTimeFormats(WccInstance wccInstance)
  {
    assert(wccInstance != null);
    final String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getDateTimeFormats ", wccInstanceName);

    // Check cache.
    final String cacheKey = "DateTimeFormats." + wccInstanceName;
    // One map per instance holds the formats for every locale; getDateTimeFormat picks one entry
    // from it.
    UnmodifiableHashMap<String, String> dateTimeFormats = (UnmodifiableHashMap<String, String>)getFromSharedCache(cacheKey);
    
    // Update the cache, if needed
    if (dateTimeFormats == null)
    {
      // Make RIDC request
      DataBinder requestBinder = createRequestBinder(wccInstance, "LOAD_USER_LOCALIZATION");
      
      // Get the response
      IdcContext adminIdcContext = null;
      try
      {
        adminIdcContext = wccInstance.getAdminUserIdcContext();
        DataBinder responseBinder = getResponseBinder(requestBinder, adminIdcContext);
        // All locales are returned in a result set named LocaleConfig.
        DataResultSet resultSet = responseBinder.getResultSet("LocaleConfig");
        assert resultSet != null;
        
        // Check the return format
        HashMap<String, String> results = new HashMap<String, String>();
        for (DataObject row : (List<DataObject>)resultSet.getRows())
        {
          String localeId = parseRidcString((String)row.get("lcLocaleId"), String.class);
          assert localeId != null;
          String dateTimeFormat = parseRidcString((String)row.get("lcDateTimeFormat"), String.class);
          assert dateTimeFormat != null;
          
          // Skip formats containing {} or [] expressions
          if ((dateTimeFormat.indexOf("{") != -1) || (dateTimeFormat.indexOf("}") != -1) || (dateTimeFormat.indexOf("[") != -1) || (dateTimeFormat.indexOf("]") != -1))
          {
            // Formats containing braces or brackets are dropped, so those locales have no entry
            // and getDateTimeFormat returns null for them.
            continue;
          }

          // Remove AM/PM part
          int i = dateTimeFormat.indexOf("!m");
          // Everything from the first '!m' onward is cut. Example: 'dd.MM.yy HH:mm!mX' becomes
          // 'dd.MM.yy HH:mm'.
          if (i >= 0)
          {
            dateTimeFormat = dateTimeFormat.substring(0, i);
          }

          // And finally validate that this format works
          boolean formatValidated = false;
          // SimpleDateFormat throws IllegalArgumentException for a pattern it rejects, such as one
          // with an unquoted letter it does not know; such locales are skipped without logging.
          try
          {
            // Attempt to create a SimpleDateFormat. This will validate the format.
            new SimpleDateFormat(dateTimeFormat);
            formatValidated = true;
          }
          catch (IllegalArgumentException iae)
          {
            // ignore
          }
          if (formatValidated)
          {
            s_Logger.log(Level.FINER, dateTimeFormat, " for ", localeId, " is valid.");
           
            // If two rows share a locale id, the later valid format replaces the earlier one.
            results.put(localeId, dateTimeFormat);
          }
        }
        
        // Place in cache
        dateTimeFormats = UnmodifiableHashMap.<String, String>wrap(results);
        // Cached even when empty, so a server whose formats all fail validation is not asked again
        // until the entry is gone.
        putInSharedCache(cacheKey, dateTimeFormats, 1800);
      }
      finally
      {
        if (adminIdcContext != null)
        {
          WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
          impl.logout(adminIdcContext);
        }
      }
    }
    
    return dateTimeFormats;
  }
  
  /**
   * Returns the DCS configuration of the content server instance.
   * @param wccInstance The WCC instance. This parameter is non-null.
   * @return The DCS configuration of the content server instance, or an empty map if some information couldn't
   * be obtained (e.g. DCS is not configured).
   */
  private UnmodifiableHashMap<String, String> getDcsConfiguration(
      final WccInstance wccInstance)
  {
    assert(wccInstance != null);
    
    String wccInstanceName = wccInstance.getName();
    s_Logger.log(Level.FINE, "ConfigurationManager#getDcsConfiguration ", wccInstanceName);

    final String cacheKey = "DcsConfiguration." + wccInstanceName;
    // A cached empty map counts as a hit, so when integration is off the integration checks are
    // not repeated while the entry stays cached.
    UnmodifiableHashMap<String, String> dcsConfiguration = (UnmodifiableHashMap<String, String>) getFromSharedCache(cacheKey);
    
    if (dcsConfiguration == null)
    {
      HashMap<String, String> results = new HashMap<String, String>();
      
      // Invoke DCS_CONFIGURE_CONNECTION only if OracleDocumentsFolders is enabled and DCS Connector is configured
      if (isDcsIntegrationEnabled(wccInstance))
      {
        // Sent only when both the OracleDocumentsFolders feature and the
        // OracleDocumentsServerConfigured key event are true.
        DataBinder requestBinder = createRequestBinder(wccInstance, "DCS_CONFIGURE_CONNECTION");
        IdcContext adminIdcContext = null;
        try
        {
          adminIdcContext = wccInstance.getAdminUserIdcContext();
          DataBinder responseBinder = getResponseBinder(requestBinder, adminIdcContext);
          
          // Retrieve the individual properties
          String dcsServerURL = responseBinder.getLocal("DCSServerURL");
          String dcsServerUser = responseBinder.getLocal("DCSServerUser");
          String dcsSharingLevel = responseBinder.getLocal("DCSSharingLevel");
          
          s_Logger.log(Level.FINER, "DCS Configuration: DCSServerURL=", dcsServerURL, ", DCSServerUser=", dcsServerUser, ", DCSSharingLevel=", dcsSharingLevel);
          
          // Transfer the properties into the DCS configuration map
          if (dcsServerURL != null)
          {
            // Only non-null values are stored, so absent keys read back as null in getDcsServerUrl
            // and the sharing checks.
            results.put("DCSServerURL", dcsServerURL);
          }
          
          if (dcsServerUser != null)
          {
            results.put("DCSServerUser", dcsServerUser);
          }
          
          if (dcsSharingLevel != null)
          {
            results.put("DCSSharingLevel", dcsSharingLevel);
          }
        }
        finally
        {
          // Runs whether the request succeeded or threw; a service error then reaches the caller
          // and the code that caches the map is never reached.
          if (adminIdcContext != null)
          {
            WccInstanceImpl impl = (WccInstanceImpl)wccInstance;
            impl.logout(adminIdcContext);
          }
        }
      }
      
      // Convert the hash map to an unmodifiable one and place in cache
      dcsConfiguration = UnmodifiableHashMap.<String, String>wrap(results);
      // Reached with an empty map when integration is off, which is cached like a real
      // configuration.
      putInSharedCache(cacheKey, dcsConfiguration, 1800);
    }

    return dcsConfiguration;
  }
  
  
  
  //  ----------------------------------------------------------------
  //  NESTED CLASSES
  //  ----------------------------------------------------------------

  /**
   * An internal class that represents the environment of a content server. Such environments can be retrieved by calling the GET_ENVIRONMENT
   * service and are cached.
   * @see #getEnvironment(WccInstance)
   */
  private static class Environment
  {
    //  ----------------------------------------------------------------
    //  FIELDS
    //  ----------------------------------------------------------------
    
    /**
     * Whether framework folders are enabled in the content server.
     */
    private final boolean isFrameworkFoldersEnabled;
    
    /**
     * Whether the AutoSuggestConfig component is enabled, serving a version that is at or above 1.0.
     */
    private final boolean isAutoSuggestEnabled;
    
    /**
     * Whether the DCFilterCallbacks component is enabled, serving a version that is at or above 2.0.
     */
    private final boolean isDCFilterCallbacksEnabled;
    
    /**
     * Whether the ViewerCache component is enabled, serving a version that is at or above 1.0.
     */
    private final boolean isViewerCacheEnabled;
    
    /**
     * Determines whether dynamic conversion is enabled (whether both ViewerCache and DCFilterCallbacks are enabled
     * and meet the minimum required version).
     */
    private final boolean isDynamicConversionEnabled;
    
    /**
     * Whether the Imaging component is enabled, serving a version that is at or above 1.0.
     */
    private final boolean isImagingEnabled;
    
    /**
     * Whether ZIP rendition management is enabled in the Dynamic Converter (this will be true
     * if "BranoLio" is present and has at least version 2.4).
     */
    private final boolean isZipRenditionManagementEnabled;
    
    /**
     * Whether the folder descedants query is enabled.
     */
    private final boolean isFolderDescendantsQueryEnabled;
    
    /**
     * Whether accounts are enabled.
     */
    private final boolean isAccountsEnabled;
    
    /**
     * Whether user ACLs are enabled.
     */
    private final boolean isUserAclEnabled;
    
    /**
     * Whether alias ACLs are enabled.
     */
    private final boolean isAliasAclEnabled;
    
    /**
     * Whether role ACLs are enabled.
     */
    private final boolean isRoleAclEnabled;
    
    /**
     * Whether the Oracle Text Search engine is enabled.
     */
    private final boolean isOracleTextSearchEnabled;
    
    /**
     * Whether WF queue is enabled.
     */
    private final boolean isWorkflowInQueueEnabled;
    
    /**
     * Whether DAM converter support is enabled.
     */
    private final boolean isBelveToEnabled;
    
    /**
     * Whether DAM UI is enabled.
     */
    private final boolean isCytaFenEnabled;

    /**
     * Whether QuavaZa is enabled.
     */
    private final boolean isQuavaZaEnabled;
    
    /**
     * Whether Trash is enabled.
     */
    private final boolean isTrashEnabled;
    
    /**
     * Whether the Oracle Documents Folders feature is enabled.
     */
    private final boolean isOracleDocumentsFoldersEnabled;
    
    /**
     * Whether Checkout and Open in Native is enabled.
     */
    private final boolean isCheckoutAndOpenInNativeEnabled;

    /**
     * Whether Packaged Search is enabled.
     */
    private final boolean isPackagedSearchEnabled;
 

    
    /**
     * The set of special-auth groups, as listed in the SpecialAuthGroups value.
     */
    private final UnmodifiableHashSet<String> specialAuthGroups;
    
    /**
     * A set of local data strings returned by the content server service.
     */
    private final UnmodifiableHashMap<String, String> localData;
    
    //  ----------------------------------------------------------------
    //  METHODS
    //  ----------------------------------------------------------------

    /**
     * Private constructor, since creating 'environment' objects require data to come from a content server.
     * @param isFrameworkFoldersEnabled Whether framework folders are enabled in the content server.
     * @param isAutoSuggestEnabled True if the AutoSuggestConfig component is enabled, or False.
     * @param isDCFilterCallbacksEnabled True if the DCFilterCallbacks component is enabled, or False.
     * @param isViewerCacheEnabled True if the ViewerCache component is enabled, or False.
     * @param isImagingEnabled True if the Imaging component is enabled,or False.
     * @param isZipRenditionManagementEnabled True if ZIP rendition management is enabled, or False.
     * @param isFolderDescendantsQueryEnabled True if the folder descendants query is enabled, or False.
     * @param isAccountsEnabled True if accounts are enabled, or False.
     * @param isUserAclEnabled True if user ACLs are enabled, or False.
     * @param isAliasAclEnabled True if alias ACLs are enabled, or False.
     * @param isRoleAclEnabled True if role ACLs are enabled, or False.
     * @param isOracleTextSearchEnabled True/False.
     * @param isWorkflowInQueueEnabled True if WF queue is enabled, or False.
     * @param isBelveToEnabled True if DAM converter support is enabled, or False.
     * @param isCytaFenEnabled True if DAM UI is enabled, or False.
     * @param isQuavaZaEnabled True if Content Basket is enabled, or False.
     * @param isTrashEnabled True if Trash is enabled, or false
     * @param isOracleDocumentsFoldersEnabled True if OracleDocumentsFolders is enabled, or False
     * @param isCheckoutAndOpenInNativeEnabled True if Checkout and Open in Native is enabled, or False
     * @param isPackagedSearchEnabled True if Packaged Search is enabled, or False
     * @param localData a set of strings returned in GET_ENVIRONMENT
     */
    private Environment(
      final boolean isFrameworkFoldersEnabled,
      final boolean isAutoSuggestEnabled,
      final boolean isDCFilterCallbacksEnabled,
      final boolean isViewerCacheEnabled,
      final boolean isImagingEnabled,
      final boolean isZipRenditionManagementEnabled,
      final boolean isFolderDescendantsQueryEnabled,
      final boolean isAccountsEnabled,
      final boolean isUserAclEnabled,
      final boolean isAliasAclEnabled,
      final boolean isRoleAclEnabled,
      final boolean isOracleTextSearchEnabled,
      final boolean isWorkflowInQueueEnabled,
      final boolean isBelveToEnabled,
      final boolean isCytaFenEnabled,
      final boolean isQuavaZaEnabled,
      final boolean isTrashEnabled,
      final boolean isOracleDocumentsFoldersEnabled,
      final boolean isCheckoutAndOpenInNativeEnabled,
      final boolean isPackagedSearchEnabled,
      final UnmodifiableHashMap<String, String> localData
      )
    {
      this.isFrameworkFoldersEnabled = isFrameworkFoldersEnabled;
      this.isAutoSuggestEnabled = isAutoSuggestEnabled;
      this.isDCFilterCallbacksEnabled = isDCFilterCallbacksEnabled;
      this.isViewerCacheEnabled = isViewerCacheEnabled;
      // The only derived flag: true only when both DCFilterCallbacks (at least 2.0) and
      // ViewerCache (at least 1.0) passed. Example: true and false give false, which makes
      // getDocumentPreviewMode lower DOCUMENT_VIEWER to WEB_VIEWABLE.
      this.isDynamicConversionEnabled = isDCFilterCallbacksEnabled && isViewerCacheEnabled;
      this.isImagingEnabled = isImagingEnabled;
      this.isZipRenditionManagementEnabled = isZipRenditionManagementEnabled;
      this.isFolderDescendantsQueryEnabled = isFolderDescendantsQueryEnabled;
      this.isAccountsEnabled = isAccountsEnabled;
      this.isUserAclEnabled = isUserAclEnabled;
      this.isAliasAclEnabled = isAliasAclEnabled;
      this.isRoleAclEnabled = isRoleAclEnabled;
      this.isOracleTextSearchEnabled = isOracleTextSearchEnabled;
      this.isWorkflowInQueueEnabled = isWorkflowInQueueEnabled;
      this.isBelveToEnabled = isBelveToEnabled;
      this.isCytaFenEnabled = isCytaFenEnabled;
      this.isQuavaZaEnabled = isQuavaZaEnabled;
      this.isTrashEnabled = isTrashEnabled;
      this.isOracleDocumentsFoldersEnabled = isOracleDocumentsFoldersEnabled;
      this.isCheckoutAndOpenInNativeEnabled = isCheckoutAndOpenInNativeEnabled;
      this.isPackagedSearchEnabled = isPackagedSearchEnabled;
      // localData must be non-null, because it is read right below.
      this.localData = localData;
      
      // Extract value of SpecialAuthGroups
      String sags = localData.get("SpecialAuthGroups");
      // Only a null result from this helper takes the empty-set branch; anything else is split.
      sags = StringUtils.trimAndNormalizeEmptyToNull(sags);
      if (sags == null)
      {
        specialAuthGroups = UnmodifiableHashSet.<String>emptySet();
      }
      else
      {
        final HashSet<String> sagSet = new HashSet<String>();
        // Split on commas and trim each part. Example: 'a, b ,c' gives {a, b, c}; duplicates
        // collapse in the set, and an empty part from ',,' is kept as the empty string.
        for (final String s : sags.split(","))
        {
          sagSet.add(s.trim());
        }
        // Wrapped before it is stored, because the same set is handed to every caller by
        // getAllSpecialAuthGroupNames.
        specialAuthGroups = UnmodifiableHashSet.<String>wrap(sagSet);
      }
      
      // Log all data when fine logging is enabled
      if (s_Logger.isLoggable(Level.FINE))
      {
        // Built only when FINE is loggable, so the string work is skipped otherwise; it includes
        // the whole local-data map, so the message can be large.
        StringBuilder sb = new StringBuilder("\nEnvironment:\n");
        sb.append("  isFrameworkFoldersEnabled = " + isFrameworkFoldersEnabled + "\n");
        sb.append("  isAutoSuggestEnabled = " + isAutoSuggestEnabled + "\n");
        sb.append("  isDynamicConversionEnabled = " + isDynamicConversionEnabled + "\n");
        sb.append("    - isDCFilterCallbacksEnabled = " + isDCFilterCallbacksEnabled + "\n");
        sb.append("    - isViewerCacheEnabled = " + isViewerCacheEnabled + "\n");
        sb.append("  isImagingEnabled = " + isImagingEnabled + "\n");
        sb.append("  isZipRenditionManagementEnabled = " + isZipRenditionManagementEnabled + "\n");
        sb.append("  isFolderDescendantsQueryEnabled = " + isFolderDescendantsQueryEnabled + "\n");
        sb.append("  isAccountsEnabled = " + isAccountsEnabled + "\n");
        sb.append("  isUserAclEnabled = " + isUserAclEnabled + "\n");
        sb.append("  isAliasAclEnabled = " + isAliasAclEnabled + "\n");
        sb.append("  isRoleAclEnabled = " + isRoleAclEnabled + "\n");
        sb.append("  isOracleTextSearchEnabled = " + isOracleTextSearchEnabled + "\n");
        sb.append("  isWorkflowInQueueEnabled = " + isWorkflowInQueueEnabled + "\n");
        sb.append("  isTrashEnabled = " + isTrashEnabled + "\n");
        sb.append("  isBelveToEnabled = " + isBelveToEnabled + "\n");
        sb.append("  isCytaFenEnabled = " + isCytaFenEnabled + "\n");
        sb.append("  isQuavaZaEnabled = " + isQuavaZaEnabled + "\n");
        sb.append("  isOracleDocumentsFoldersEnabled = " + isOracleDocumentsFoldersEnabled + "\n");
        sb.append("  isCheckoutAndOpenInNativeEnabled = " + isCheckoutAndOpenInNativeEnabled + "\n");
        sb.append("  isPackagedSearchEnabled = " + isPackagedSearchEnabled + "\n");
        sb.append("  specialAuthGroups = " + specialAuthGroups + "\n");
        sb.append("  localData = " + localData);
        s_Logger.log(Level.FINE, sb.toString());
      }
    }
  }
}
