/*
 * Stand-in for the content server: the services of profiles and the metadata forms built from the
 * field definitions. The state holds the content profiles (each picked by a value of the trigger
 * field, showing its own fields, and offered only to users with its role, if it has one; the
 * default profile has no trigger value and is the one for a form that names none) and the
 * named forms that are not built from a profile. The field definitions and option lists come from
 * the configuration state; the security group and account lists are those of the calling user
 * (the groups they may write to, or read from for a search form). A tree's options come with their
 * parent options; a list that depends on another field's value is answered, for a value of that
 * field, by GET_SCHEMA_VIEW_FRAGMENT (schViewName the list, schParentValue the value).
 */
package contentserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectImpl;

/**
 * The Form services.
 */
public final class FormServices
{
  /**
   * The forms' state.
   */
  public static class Forms
  {
    /** The field whose value picks a profile. */
    public String triggerField = "dDocType";
    /** The profiles by name: dpName, dpDisplayLabel, dpDescription, dpTriggerValue, dpRole, dpFields. */
    public final Map<String, Map<String, String>> profiles = new LinkedHashMap<String, Map<String, String>>();
    /** The named forms with their fields. */
    public final Map<String, List<String>> forms = new LinkedHashMap<String, List<String>>();

    Forms()
    {
      profile("StandardDocument", "Standard Document", "Documents with the standard fields", "Document", null,
        "dDocTitle,dDocType,xSubType,dSecurityGroup,dDocAccount,dDocAuthor,dInDate,dOutDate,xComments,xPages,xKeywords,xCategory,xProject");
      profile("Image", "Image", "Images", "Image", "contributor", "dDocTitle,dDocType,dSecurityGroup,dDocAuthor,xComments");
      profile("Default", "Default", "All documents", null, null,
        "dDocTitle,dDocType,xSubType,dSecurityGroup,dDocAccount,dDocAuthor,dInDate,dOutDate,xComments,xKeywords,xCategory,xProject");
      forms.put("CheckIn", Arrays.asList("dDocTitle", "dDocType", "xSubType", "dSecurityGroup", "dDocAccount", "dDocAuthor", "dInDate",
        "dOutDate", "xComments", "xPages", "xKeywords", "xCategory", "xProject"));
      forms.put("FolderMetadataDefaults", Arrays.asList("dDocType", "dSecurityGroup", "dDocAccount", "dDocAuthor", "xComments"));
      forms.put("PropagateMetadata", Arrays.asList("dSecurityGroup", "dDocAccount", "dDocAuthor", "xComments"));
      forms.put("SignatureProperties", Arrays.asList("xSignatureReason"));
    }

    private void profile(String name, String label, String description, String trigger, String role, String fields)
    {
      Map<String, String> profile = new LinkedHashMap<String, String>();
      profile.put("dpName", name);
      profile.put("dpDisplayLabel", label);
      profile.put("dpDescription", description);
      profile.put("dpTriggerValue", trigger);
      profile.put("dpRole", role);
      profile.put("dpFields", fields);
      profiles.put(name, profile);
    }
  }

  private FormServices()
  {
  }

  /**
   * @param server The server.
   * @return Its forms' state.
   */
  public static Forms forms(ContentServer server)
  {
    return server.state(Forms.class, Forms::new);
  }

  static void register(ContentServer server)
  {
    server.register("GET_DOCPROFILES", call -> {
      Forms forms = forms(call.getServer());
      call.getResponse().putLocal("dpTriggerField", forms.triggerField);
      DataResultSet rows = call.addResultSet("DocumentProfiles", "dpName", "dpDisplayLabel", "dpDescription", "dpTriggerValue");
      for (Map<String, String> profile : forms.profiles.values())
      {
        Set<String> roles = UserServices.users(call.getServer()).rolesOf(call.getUser());
        if (profile.get("dpRole") == null || roles.contains(profile.get("dpRole")) || roles.contains(UserServices.ADMIN_ROLE))
        {
          rows.addRow(Arrays.asList(profile.get("dpName"), profile.get("dpDisplayLabel"), profile.get("dpDescription"),
            profile.get("dpTriggerValue")));
        }
      }
    });
    server.register("GET_DOC_METADATA_INFO", call -> {
      Forms forms = forms(call.getServer());
      List<String> fields;
      if (call.param("dpName") != null)
      {
        Map<String, String> profile = forms.profiles.get(call.param("dpName"));
        if (profile == null)
        {
          throw new ServiceException(-16, "The profile '" + call.param("dpName") + "' is not known.");
        }
        fields = Arrays.asList(profile.get("dpFields").split(","));
      }
      else
      {
        fields = forms.forms.get(call.required("formName"));
        if (fields == null)
        {
          throw new ServiceException(-16, "The form '" + call.param("formName") + "' is not known.");
        }
      }
      ConfigurationServices.Configuration config = ConfigurationServices.configuration(call.getServer());
      DataResultSet definitions = call.addResultSet("DocMetaDefinition", "dName", "dType", "dIsRequired", "dGroup", "dOptionListKey",
        "dOptionListType", "dOptionListView", "dDependsOnField");
      DataResultSet options = call.addResultSet("OptionLists", "dName", "dOption", "dParentOption");
      for (String field : fields)
      {
        String[] definition = config.definitions.get(field);
        definitions.addRow(Arrays.asList(field, definition[0], definition[1], text(definition[3]), text(definition[2]), text(definition[4]),
          text(definition[5]), text(definition[6])));
        // A dependent list's options come with the value of the field it depends on (GET_SCHEMA_VIEW_FRAGMENT).
        addOptions(options, field, (definition[6] != null) ? Arrays.<String>asList() : options(call, config, definition[2]), "",
          "tree".equals(definition[5]) ? config.optionLists : null, definition[2]);
      }
    });
    server.register("GET_SCHEMA_VIEW_FRAGMENT", call -> {
      List<String> values = ConfigurationServices.configuration(call.getServer()).optionLists
        .get(call.required("schViewName") + "/" + call.param("schParentValue"));
      DataResultSet rows = call.addResultSet(call.param("schViewName"), "dOption");
      for (String value : (values == null) ? Arrays.<String>asList() : values)
      {
        rows.addRow(Arrays.asList(value));
      }
    });
  }

  private static String text(String value)
  {
    return (value == null) ? "" : value;
  }

  /**
   * Adds the options, and in a tree each option's children after it, to the OptionLists rows.
   */
  private static void addOptions(DataResultSet rows, String field, Iterable<String> options, String parent,
    Map<String, List<String>> tree, String list)
  {
    for (String option : options)
    {
      DataObject row = new DataObjectImpl();
      row.put("dName", field);
      row.put("dOption", option);
      row.put("dParentOption", parent);
      rows.addRow(row);
      List<String> children = (tree == null) ? null : tree.get(list + "/" + option);
      if (children != null)
      {
        addOptions(rows, field, children, option, tree, list + "/" + option);
      }
    }
  }

  private static Iterable<String> options(ServiceCall call, ConfigurationServices.Configuration config, String list)
  {
    UserServices.Users users = UserServices.users(call.getServer());
    if ("securityGroups".equals(list))
    {
      int needed = (call.param("forSearch") != null) ? UserServices.READ : UserServices.WRITE;
      List<String> groups = new ArrayList<String>();
      for (String group : users.securityGroups.keySet())
      {
        if ((users.groupPrivilege(call.getUser(), group) & needed) != 0)
        {
          groups.add(group);
        }
      }
      return groups;
    }
    if ("docAccounts".equals(list))
    {
      Map<String, Integer> accounts = users.accounts.get(call.getUser());
      return (accounts == null) ? Arrays.<String>asList() : accounts.keySet();
    }
    return (list == null) ? Arrays.<String>asList() : config.optionLists.get(list);
  }
}
