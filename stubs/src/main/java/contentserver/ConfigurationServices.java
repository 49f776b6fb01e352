/*
 * Stand-in for the content server: the environment and configuration services. The state holds
 * the server's settings, its enabled components (each bringing its features), the metadata
 * fields with their labels and lengths (and the definitions that forms are built from: types,
 * required flags, option lists, groups, how a list is chosen from, and the field that a list's
 * values depend on), the locales' date formats and the client configurations
 * registered with the server. A cloud documents server is configured (the OracleDocumentsFolders
 * component, the OracleDocumentsServerConfigured key event and the DCS* connection settings), so
 * cloud folders can be made and shared. Check-out-and-open is installed (the
 * CheckoutAndOpenInNative component and the coaoShowLinkExtensions key event, the file extensions
 * that it opens). The server is set up for plain HTTP: electronic signatures need no secure
 * connection (the DisableESigSSLCheck key event). Its web address comes from a setting
 * (HTTP_ROOT).
 */
package contentserver;

import java.net.URI;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * The configuration services.
 */
public final class ConfigurationServices
{
  /**
   * The system property that names the server's web address (HttpBaseAbsoluteRoot, ending in a
   * slash), where CgiServlet answers under idcplg; the start sets it (002_vc/pom.xml).
   */
  public static final String HTTP_ROOT = "contentserver.httpRoot";

  /**
   * The configuration state.
   */
  public static class Configuration
  {
    /** The server's settings, sent as GET_ENVIRONMENT's local data. */
    public final Map<String, String> settings = new LinkedHashMap<String, String>();
    /** The key events of GET_SYSTEM_AUDIT_INFO. */
    public final Map<String, String> keyEvents = new LinkedHashMap<String, String>();
    /** Each component with the features (name, level, ...) it brings. */
    public final Map<String, String[]> componentFeatures = new LinkedHashMap<String, String[]>();
    /** The enabled components. */
    public final Set<String> enabledComponents = new LinkedHashSet<String>();
    /** The metadata fields: name to {label, length}. */
    public final Map<String, String[]> fields = new LinkedHashMap<String, String[]>();
    /**
     * The metadata fields' definitions: name to {type, required ("1" or "0"), option list, group,
     * option list type (choice, combo, multi or multicombo), "tree" for a tree of options, the field
     * whose value the options depend on}.
     */
    public final Map<String, String[]> definitions = new LinkedHashMap<String, String[]>();
    /**
     * The option lists by name. The children of a tree's option, and the options of a dependent
     * list for a value of the field it depends on, are the list "name/option" or "name/value".
     */
    public final Map<String, List<String>> optionLists = new LinkedHashMap<String, List<String>>();
    /** The date-time format of each locale. */
    public final Map<String, String> dateTimeFormats = new LinkedHashMap<String, String>();
    /** The client configurations registered, by client type. */
    public final Map<String, Map<String, String>> clientConfigurations = new LinkedHashMap<String, Map<String, String>>();

    Configuration()
    {
      settings.put("ProductVersion", "12.2.1.4.0");
      settings.put("SearchIndexerEngineName", "DATABASE.METADATA");
      settings.put("UseAccounts", "true");
      settings.put("UseEntitySecurity", "true");
      settings.put("UseDatabaseWfInQueue", "true");
      settings.put("SpecialAuthGroups", "");
      String root = System.getProperty(HTTP_ROOT, "http://localhost:8080/wcc/cs/");
      URI address = URI.create(root);
      settings.put("HttpBaseAbsoluteRoot", root);
      settings.put("HttpAbsoluteCgiUrl", root + "idcplg");
      settings.put("HttpAbsoluteWebdavPath", root + "idcplg/webdav");
      settings.put("HttpAbsoluteCgiUrlWebdav", root + "idcplg/webdav/idcplg");
      settings.put("webdavbaseurl", root + "idcplg/webdav");
      settings.put("PublicHttpServerAddress", address.getScheme() + "://" + address.getRawAuthority());
      settings.put("RemoteAbsoluteHttpCgiPath", address.getRawPath() + "idcplg");
      settings.put("DCSServerURL", "http://localhost/documents");
      settings.put("DCSServerUser", "sysadmin");
      settings.put("DCSSharingLevel", "always");
      keyEvents.put("fldBrowsingMode", "contribution");
      keyEvents.put("OracleDocumentsServerConfigured", "true");
      keyEvents.put("coaoShowLinkExtensions", "doc*|xls*|ppt*|odt|ods|odp|rtf|txt");
      keyEvents.put("DisableESigSSLCheck", "true");
      componentFeatures.put("FrameworkFolders", new String[] { "FrameworkFolders", "2.1" });
      componentFeatures.put("PelveTec", new String[] { "DCFilterCallbacks", "2.0", "ViewerCache", "1.0" });
      componentFeatures.put("Imaging", new String[] { "Imaging", "1.0" });
      componentFeatures.put("AutoSuggestConfig", new String[] { "AutoSuggestConfig", "1.0" });
      componentFeatures.put("PackagedSearch", new String[] { "PackagedSearch", "1.0" });
      componentFeatures.put("DigitalAssetManager", new String[] { "DAM UI", "2.3", "DAM Converter", "8.0",
        "BranoLio", "2.4", "QuavaZa", "1.0" });
      componentFeatures.put("OracleDocumentsFolders", new String[] { "OracleDocumentsFolders", "1.0" });
      componentFeatures.put("CheckoutAndOpenInNative", new String[] { "checkoutandopeninnative", "1.0" });
      enabledComponents.addAll(componentFeatures.keySet());
      field("dDocName", "Content ID", "100");
      field("dDocTitle", "Title", "255");
      field("dDocType", "Type", "30");
      field("dSecurityGroup", "Security Group", "30");
      field("dDocAccount", "Account", "30");
      field("dDocAuthor", "Author", "50");
      field("dInDate", "Release Date", "20");
      field("dOutDate", "Expiration Date", "20");
      field("xComments", "Comments", "255");
      field("xPages", "Pages", "8");
      field("xSignatureReason", "Reason for Signing", "100");
      field("xSubType", "Subtype", "30");
      field("xKeywords", "Keywords", "255");
      field("xCategory", "Category", "50");
      field("xProject", "Project", "50");
      define("dDocName", "Text", "0", null, null);
      define("dDocTitle", "Text", "1", null, null);
      define("dDocType", "Text", "1", "docTypes", null);
      define("dSecurityGroup", "Text", "1", "securityGroups", null);
      define("dDocAccount", "Text", "0", "docAccounts", null);
      define("dDocAuthor", "Text", "0", null, null);
      define("dInDate", "Date", "0", null, null);
      define("dOutDate", "Date", "0", null, null);
      define("xComments", "Memo", "0", null, "Other Information");
      define("xPages", "Int", "0", null, "Other Information");
      define("xSignatureReason", "Text", "1", null, null);
      define("xSubType", "Text", "0", "docSubTypes", null, "choice", null, "dDocType");
      define("xKeywords", "Text", "0", "keywords", "Other Information", "multi", null, null);
      define("xCategory", "Text", "0", "categories", "Other Information", "choice", "tree", null);
      define("xProject", "Text", "0", "projects", "Other Information", "combo", null, null);
      optionLists.put("docTypes", Arrays.asList("Document", "Image", "Video"));
      optionLists.put("docSubTypes/Document", Arrays.asList("Contract", "Report", "Memo"));
      optionLists.put("docSubTypes/Image", Arrays.asList("Photo", "Diagram"));
      optionLists.put("docSubTypes/Video", Arrays.asList("Recording", "Animation"));
      optionLists.put("keywords", Arrays.asList("finance", "legal", "marketing", "internal"));
      optionLists.put("categories", Arrays.asList("Finance", "Legal"));
      optionLists.put("projects", Arrays.asList("Apollo", "Gemini"));
      optionLists.put("categories/Finance", Arrays.asList("Invoices", "Payroll"));
      optionLists.put("categories/Legal", Arrays.asList("Contracts", "Patents"));
      dateTimeFormats.put("English-US", "M/d/yy h:mm a");
      dateTimeFormats.put("English-UK", "dd/MM/yy HH:mm");
    }

    private void field(String name, String label, String length)
    {
      fields.put(name, new String[] { label, length });
    }

    private void define(String name, String type, String required, String optionList, String group)
    {
      define(name, type, required, optionList, group, null, null, null);
    }

    private void define(String name, String type, String required, String optionList, String group, String optionListType,
      String view, String dependsOn)
    {
      definitions.put(name, new String[] { type, required, optionList, group, optionListType, view, dependsOn });
    }
  }

  private ConfigurationServices()
  {
  }

  /**
   * @param server The server.
   * @return Its configuration state.
   */
  public static Configuration configuration(ContentServer server)
  {
    return server.state(Configuration.class, Configuration::new);
  }

  static void register(ContentServer server)
  {
    server.register("GET_ENVIRONMENT", call -> {
      Configuration config = configuration(call.getServer());
      call.getResponse().getLocalData().putAll(config.settings);
      DataResultSet features = call.addResultSet("Features", "idcFeatureName", "idcFeatureLevel");
      for (String component : config.enabledComponents)
      {
        String[] list = config.componentFeatures.get(component);
        for (int i = 0; i < list.length; i += 2)
        {
          features.addRow(Arrays.asList(list[i], list[i + 1]));
        }
      }
    });
    server.register("GET_SYSTEM_AUDIT_INFO", call -> {
      DataResultSet events = call.addResultSet("EnvironmentKeyEvents", "KeyName", "CurrentValue");
      for (Map.Entry<String, String> entry : configuration(call.getServer()).keyEvents.entrySet())
      {
        events.addRow(Arrays.asList(entry.getKey(), entry.getValue()));
      }
    });
    server.register("GET_GEN_SYS_PROPS", call -> {
      Map<String, String> settings = configuration(call.getServer()).settings;
      call.getResponse().putLocal("PublicHttpServerAddress", settings.get("PublicHttpServerAddress"));
      call.getResponse().putLocal("RemoteAbsoluteHttpCgiPath", settings.get("RemoteAbsoluteHttpCgiPath"));
    });
    server.register("GET_DISPLAY_FIELD_LABELS", call -> {
      DataResultSet labels = call.addResultSet("DISPLAY_FIELD_LABELS", "fieldName", "fieldLabel");
      for (Map.Entry<String, String[]> entry : configuration(call.getServer()).fields.entrySet())
      {
        labels.addRow(Arrays.asList(entry.getKey(), entry.getValue()[0]));
      }
    });
    server.register("GET_FIELD_LENGTHS", call -> {
      DataResultSet lengths = call.addResultSet("FIELD_LENGTHS", "fieldName", "fieldLength");
      for (Map.Entry<String, String[]> entry : configuration(call.getServer()).fields.entrySet())
      {
        lengths.addRow(Arrays.asList(entry.getKey(), entry.getValue()[1]));
      }
    });
    server.register("LOAD_USER_LOCALIZATION", call -> {
      DataResultSet locales = call.addResultSet("LocaleConfig", "lcLocaleId", "lcDateTimeFormat");
      for (Map.Entry<String, String> entry : configuration(call.getServer()).dateTimeFormats.entrySet())
      {
        locales.addRow(Arrays.asList(entry.getKey(), entry.getValue()));
      }
    });
    server.register("SET_CLIENT_CONFIGURATION", call -> {
      Map<String, String> values = new LinkedHashMap<String, String>();
      DataResultSet rows = call.getRequest().getResultSet("ClientConfiguration");
      if (rows != null)
      {
        for (DataObject row : rows.getRows())
        {
          values.put(row.get("configKey"), row.get("configValue"));
        }
      }
      configuration(call.getServer()).clientConfigurations.put(call.required("clientType"), values);
    });
    server.register("TOGGLE_COMPONENTS", call -> {
      Configuration config = configuration(call.getServer());
      for (String component : call.required("EnableComponentList").split(","))
      {
        if (!config.componentFeatures.containsKey(component.trim()))
        {
          throw new ServiceException(-1, "The component '" + component + "' is not installed.");
        }
        config.enabledComponents.add(component.trim());
      }
    });
    server.register("DCS_CONFIGURE_CONNECTION", call -> {
      Map<String, String> settings = configuration(call.getServer()).settings;
      for (String name : new String[] { "DCSServerURL", "DCSServerUser", "DCSSharingLevel" })
      {
        if (settings.get(name) != null)
        {
          call.getResponse().putLocal(name, settings.get(name));
        }
      }
    });
  }
}
