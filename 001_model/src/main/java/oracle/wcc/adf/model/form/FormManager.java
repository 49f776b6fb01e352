/*
 * Builds the metadata forms from the content server's field definitions: the check-in, upload,
 * upload-similar and advanced-search forms (of a content profile, or the server's default
 * check-in form), the folder metadata-defaults and propagation forms, and the signature-properties
 * form. GET_DOC_METADATA_INFO gives the fields of a profile or named form with their types,
 * required flags, groups, their option lists (how they are chosen from: one or several values, of
 * the list or typed, a list or a tree, and the field whose value a list depends on) and the
 * options the current user may choose, a tree's with their parents; GET_SCHEMA_VIEW_FRAGMENT gives
 * a dependent list's options for a value of its parent field. ConfigurationManager gives
 * their labels and lengths. Initial values are the default values given, else those of the
 * revision the form is for, else the default values of its folder.
 */
package oracle.wcc.adf.model.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.wcc.adf.model.AbstractManager;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.Profile;
import oracle.wcc.adf.model.ProfileManager;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;

/**
 * The form manager.
 */
public class FormManager extends AbstractManager
{
  /**
   * The logger for this class.
   */
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * The singleton instance.
   */
  private static final FormManager s_Instance = new FormManager();

  private FormManager()
  {
    super();
  }

  /**
   * Gets the singleton instance. This value is non-null.
   * @return The singleton instance.
   */
  public static final FormManager getInstance()
  {
    return s_Instance;
  }

  /**
   * @param wccInstanceName The connection's name, or null for the default one.
   * @return The profiles the current user may upload with.
   */
  public ArrayList<Profile> getUploadProfiles(String wccInstanceName)
  {
    return ProfileManager.getInstance().getProfiles(wccInstanceName);
  }

  /**
   * @param folder The folder to upload to.
   * @return The profiles the current user may upload with, on the folder's content server.
   */
  public ArrayList<Profile> getUploadProfiles(Folder folder)
  {
    if (folder == null)
    {
      throw new NullPointerException("folder");
    }
    return getUploadProfiles(folder.getWccInstanceName());
  }

  /**
   * @param wccInstanceName The connection's name, or null for the default one.
   * @return The profiles the current user may search with.
   */
  public ArrayList<Profile> getAdvancedSearchProfiles(String wccInstanceName)
  {
    return ProfileManager.getInstance().getProfiles(wccInstanceName);
  }

  /**
   * @param profile The profile, or null for the server's check-in form.
   * @param folder The folder whose default values apply, or null.
   * @param revision The revision being checked in.
   * @param defaultValues Values that replace the revision's, or null.
   * @return The form for checking in the revision.
   */
  public Form getCheckInForm(Profile profile, Folder folder, Revision revision, Map<String, Serializable> defaultValues)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    return buildForm(revision.getWccInstanceName(), Form.Type.CHECK_IN, profile, "CheckIn", false, defaultValues, revision.getValues(),
      getDefaultMetadata(folder));
  }

  /**
   * @param revision The revision being checked in.
   * @param defaultValues Values that replace the revision's, or null.
   * @return The server's form for checking in the revision.
   */
  public Form getCheckInForm(Revision revision, Map<String, Serializable> defaultValues)
  {
    return getCheckInForm(null, null, revision, defaultValues);
  }

  /**
   * Builds the form of one file of an upload and adds it to the upload's list of forms.
   * @param profile The profile, or null for the server's check-in form.
   * @param folder The folder uploaded to, whose default values apply, or null.
   * @param defaultValues Values that replace the folder's, or null.
   * @param formList The upload's list of forms, or null.
   * @return The form.
   */
  public Form getUploadForm(Profile profile, Folder folder, Map<String, Serializable> defaultValues, List<Form> formList)
  {
    String wccInstanceName = (folder != null) ? folder.getWccInstanceName() : ((profile != null) ? profile.getWccInstanceName() : null);
    HashMap<String, Serializable> values = new HashMap<String, Serializable>();
    String triggerField = (profile == null) ? null : ProfileManager.getInstance().getDpTriggerField(wccInstanceName);
    if (triggerField != null)
    {
      values.put(triggerField, profile.getDpTriggerValue());
    }
    if (defaultValues != null)
    {
      values.putAll(defaultValues);
    }
    Form form = buildForm(wccInstanceName, Form.Type.UPLOAD, profile, "CheckIn", false, values, getDefaultMetadata(folder));
    if (formList != null)
    {
      formList.add(form);
      form.setFormList(formList);
    }
    return form;
  }

  /**
   * @param revision The revision the new document is like.
   * @param defaultValues Values that replace the revision's, or null.
   * @return The form for uploading a document with the revision's values.
   */
  public Form getUploadSimilarForm(Revision revision, Map<String, Serializable> defaultValues)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    return buildForm(revision.getWccInstanceName(), Form.Type.UPLOAD, null, "CheckIn", false, defaultValues, revision.getValues());
  }

  /**
   * @param profile The profile.
   * @return The profile's search form.
   */
  public Form getAdvancedSearchForm(Profile profile)
  {
    if (profile == null)
    {
      throw new NullPointerException("profile");
    }
    return buildForm(profile.getWccInstanceName(), Form.Type.ADVANCED_SEARCH, profile, null, false, null);
  }

  /**
   * @param form A form.
   * @return A copy of it with its values, belonging to no list of forms.
   */
  public Form getForm(Form form)
  {
    if (form == null)
    {
      throw new NullPointerException("form");
    }
    return form.copy();
  }

  /**
   * @param folder The folder.
   * @return The form whose chosen values are propagated to the folder's contents.
   */
  public Form getPropagateMetadataForm(Folder folder)
  {
    return buildForm((folder == null) ? null : folder.getWccInstanceName(), Form.Type.PROPAGATE_METADATA, null, "PropagateMetadata",
      false, null, getDefaultMetadata(folder));
  }

  /**
   * @param folder The folder.
   * @return The form for editing the default values of documents put in the folder.
   */
  public Form getUpdateFolderMetadataDefaultsForm(Folder folder)
  {
    if (folder == null)
    {
      throw new NullPointerException("folder");
    }
    return buildForm(folder.getWccInstanceName(), Form.Type.METADATA, null, "FolderMetadataDefaults", false, null,
      getDefaultMetadata(folder));
  }

  /**
   * @param folder The folder.
   * @return The form showing the default values of documents put in the folder.
   */
  public Form getDisplayFolderMetadataDefaultsForm(Folder folder)
  {
    if (folder == null)
    {
      throw new NullPointerException("folder");
    }
    return buildForm(folder.getWccInstanceName(), Form.Type.METADATA, null, "FolderMetadataDefaults", true, null,
      getDefaultMetadata(folder));
  }

  /**
   * @param revision The revision being signed.
   * @return The form of the signature's values.
   */
  public Form getUpdateSignaturePropertiesForm(Revision revision)
  {
    if (revision == null)
    {
      throw new NullPointerException("revision");
    }
    return buildForm(revision.getWccInstanceName(), Form.Type.METADATA, null, "SignatureProperties", false, null, revision.getValues());
  }

  /**
   * @param wccInstanceName The connection's name, or null for the default one.
   * @param type What the form is for.
   * @param profile The profile whose fields the form has, or null.
   * @param formName Without a profile, the server's form whose fields the form has.
   * @param readOnly Whether all values are shown only.
   * @param defaultValues Initial values, or null.
   * @param itemValues The server's values (of a revision, or a folder's default values) that are the
   *   initial values where no default is given, in order of precedence; null ones are skipped.
   * @return The form.
   */
  @SafeVarargs
  private final Form buildForm(String wccInstanceName, Form.Type type, Profile profile, String formName, boolean readOnly,
    Map<String, Serializable> defaultValues, Map<String, String>... itemValues)
  {
    s_Logger.log(Level.FINE, "FormManager#buildForm ", type, formName);
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    DataBinder requestBinder = createRequestBinder(wccInstance, "GET_DOC_METADATA_INFO");
    if (profile != null)
    {
      requestBinder.putLocal("dpName", profile.getDpName());
    }
    else
    {
      setRequiredRequestParameter(requestBinder, "formName", formName);
    }
    if (type == Form.Type.ADVANCED_SEARCH)
    {
      requestBinder.putLocal("forSearch", "1");
    }
    DataBinder responseBinder = getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));

    Map<String, List<Value>> options = new HashMap<String, List<Value>>();
    Map<String, Value> parents = new HashMap<String, Value>();
    DataResultSet optionRows = responseBinder.getResultSet("OptionLists");
    for (DataObject row : (optionRows == null) ? Collections.<DataObject>emptyList() : optionRows.getRows())
    {
      if (!options.containsKey(row.get("dName")))
      {
        options.put(row.get("dName"), new ArrayList<Value>());
      }
      // A tree's option comes after its parent and is shown in full with the parent's path.
      Value parent = parents.get(row.get("dName") + "/" + parseRidcString(row.get("dParentOption"), String.class));
      Value value = new Value(row.get("dOption"), row.get("dOption"),
        (parent == null) ? row.get("dOption") : parent.getLongDisplayedValue() + "/" + row.get("dOption"));
      value.m_ParentStoredValue = (parent == null) ? null : parent.getStoredValue();
      parents.put(row.get("dName") + "/" + row.get("dOption"), value);
      options.get(row.get("dName")).add(value);
    }

    ConfigurationManager configurationManager = ConfigurationManager.getInstance();
    ArrayList<Item> formItems = new ArrayList<Item>();
    Map<String, Group> groups = new LinkedHashMap<String, Group>();
    Map<Field, String> parentFields = new HashMap<Field, String>();
    for (DataObject row : responseBinder.getResultSet("DocMetaDefinition").getRows())
    {
      String name = row.get("dName");
      String label = configurationManager.getStandardFieldDisplayLabel(wccInstance, name);
      String serverType = row.get("dType");
      Field.Type fieldType = "Int".equals(serverType) ? Field.Type.INTEGER : "Decimal".equals(serverType) ? Field.Type.DECIMAL
        : "Date".equals(serverType) ? Field.Type.DATE : "Boolean".equals(serverType) ? Field.Type.BOOLEAN : Field.Type.STRING;
      Field field = new Field(name, (label == null) ? name : label, fieldType, configurationManager.getFieldLength(wccInstance, name),
        Boolean.TRUE.equals(parseRidcString(row.get("dIsRequired"), Boolean.class)), "Memo".equals(serverType));
      field.m_ReadOnly = readOnly;
      field.m_WccInstanceName = wccInstanceName;
      String listType = parseRidcString(row.get("dOptionListType"), String.class);
      if (options.containsKey(name) || listType != null)
      {
        ListOfValues.SelectionModel selection = "combo".equals(listType) ? ListOfValues.SelectionModel.SINGLE_SELECT_COMBO
          : "multi".equals(listType) ? ListOfValues.SelectionModel.MULTI_SELECT
          : "multicombo".equals(listType) ? ListOfValues.SelectionModel.MULTI_SELECT_COMBO : ListOfValues.SelectionModel.SINGLE_SELECT;
        field.m_ListOfValues = new ListOfValues("tree".equals(row.get("dOptionListView")) ? ListOfValues.Type.TREE : ListOfValues.Type.SHORT_LIST,
          selection, options.containsKey(name) ? options.get(name) : new ArrayList<Value>());
        field.m_OptionListKey = row.get("dOptionListKey");
      }
      if (parseRidcString(row.get("dDependsOnField"), String.class) != null)
      {
        parentFields.put(field, row.get("dDependsOnField"));
      }
      if (type == Form.Type.ADVANCED_SEARCH && fieldType != Field.Type.BOOLEAN)
      {
        field.m_Operators = (fieldType == Field.Type.DATE) ? Arrays.asList(Field.Operator.BETWEEN)
          : (fieldType != Field.Type.STRING) ? Arrays.asList(Field.Operator.EQUALS, Field.Operator.LESS, Field.Operator.GREATER, Field.Operator.BETWEEN)
          : (field.m_ListOfValues != null) ? Arrays.asList(field.m_ListOfValues.isMultiSelect()
            ? Field.Operator.CONTAINS : Field.Operator.MATCHES)
          : Arrays.asList(Field.Operator.CONTAINS, Field.Operator.MATCHES, Field.Operator.STARTS, Field.Operator.ENDS);
        field.m_Operator = field.m_Operators.get(0);
      }
      Serializable value = (defaultValues == null) ? null : defaultValues.get(name);
      for (int i = 0; value == null && (defaultValues == null || !defaultValues.containsKey(name)) && i < itemValues.length; i++)
      {
        value = (itemValues[i] == null) ? null : parseRidcString(itemValues[i].get(name), String.class);
      }
      try
      {
        field.m_InitialValue = field.toTypedValue(value);
      }
      catch (IllegalArgumentException iae)
      {
        field.m_InitialValue = value;
      }
      field.setValue(field.m_InitialValue);
      if (field.m_ListOfValues != null && field.m_ListOfValues.getType() == ListOfValues.Type.TREE && field.m_ListOfValues.isMultiSelect())
      {
        field.getTreeMultiSelectValues().addAll(field.m_ListOfValues.toValues(field.m_InitialValue));
      }

      String groupLabel = parseRidcString(row.get("dGroup"), String.class);
      if (groupLabel == null)
      {
        formItems.add(field);
      }
      else
      {
        if (!groups.containsKey(groupLabel))
        {
          groups.put(groupLabel, new Group(groupLabel));
          formItems.add(groups.get(groupLabel));
        }
        groups.get(groupLabel).getFields().add(field);
      }
    }
    Form form = new Form(type, (profile == null) ? null : profile.getDpDisplayLabel(), formItems);
    for (Map.Entry<Field, String> entry : parentFields.entrySet())
    {
      entry.getKey().m_ParentField = form.getField(entry.getValue());
      if (entry.getKey().m_ParentField != null)
      {
        entry.getKey().m_ParentField.m_DependentFields.add(entry.getKey());
      }
    }
    return form;
  }

  /**
   * @param wccInstanceName The connection's name, or null for the default one.
   * @param listOfValues A dependent list of values.
   * @param viewName The name of its option list.
   * @param parentValue The value of the field it depends on, as the server's text.
   * @return The list with the options that the server gives for the value.
   */
  ListOfValues getDependentListOfValues(String wccInstanceName, ListOfValues listOfValues, String viewName, String parentValue)
  {
    WccInstance wccInstance = WccContext.getWccInstance(wccInstanceName);
    DataBinder requestBinder = createRequestBinder(wccInstance, "GET_SCHEMA_VIEW_FRAGMENT");
    requestBinder.putLocal("schViewName", viewName);
    requestBinder.putLocal("schParentValue", parentValue);
    DataBinder responseBinder = getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
    List<Value> values = new ArrayList<Value>();
    for (DataObject row : responseBinder.getResultSet(viewName).getRows())
    {
      values.add(new Value(row.get("dOption"), row.get("dOption"), row.get("dOption")));
    }
    return new ListOfValues(listOfValues.getType(), listOfValues.getSelectionModel(), values);
  }

  /**
   * @param folder A folder, or null.
   * @return The values that documents put in the folder get by default (the d* and x* values the
   *   server now gives with the folder), or null.
   */
  private static Map<String, String> getDefaultMetadata(Folder folder)
  {
    return (folder == null) ? null
      : FolderManager.getInstance().findByGuid(folder.getWccInstanceName(), folder.getFFolderGUID()).getValues();
  }
}
