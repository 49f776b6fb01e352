/*
 * A metadata form, built by FormManager from the content server's field definitions: its items in
 * order (fields, groups of fields, the full-text search text), the values entered into them, and
 * their validation. A form can belong to a list of forms (one per file of an upload), among which
 * a field's value can be copied. A search form gives its values as a query expression; the others
 * give them as the server's field values.
 */
package oracle.wcc.adf.model.form;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.resource.ModelResourceBundle;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.model.util.UqlExpressionBuilder;

/**
 * A form.
 */
public class Form implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * What a form is for.
   */
  public enum Type
  {
    /** Checking in a revision of a document. */
    CHECK_IN,
    /** Uploading new documents. */
    UPLOAD,
    /** Searching. */
    ADVANCED_SEARCH,
    /** Propagating the chosen values to a folder's contents. */
    PROPAGATE_METADATA,
    /** Editing or showing other metadata. */
    METADATA
  }

  /**
   * A value of a form that does not fit its field's definition.
   */
  public static class ValidationError implements Serializable
  {
    private static final long serialVersionUID = 1L;

    private final String m_FieldName;
    private final boolean m_Secondary;
    private final String m_Key;
    private final Object[] m_Args;

    /**
     * @param fieldName The field's name.
     * @param secondary Whether the error is in a range's second value.
     * @param key The message's key in ModelResourceBundle.
     * @param args The message's arguments.
     */
    ValidationError(String fieldName, boolean secondary, String key, Object... args)
    {
      m_FieldName = fieldName;
      m_Secondary = secondary;
      m_Key = key;
      m_Args = args;
    }

    /** @return The field's name. */
    public String getFieldName()
    {
      return m_FieldName;
    }

    /** @return Whether the error is in a range's second value. */
    public boolean isShowMessageOnSecondaryValue()
    {
      return m_Secondary;
    }

    /** @return The message. */
    public String getMessage()
    {
      return LocalizationUtils.formatMessage(ModelResourceBundle.class, m_Key, m_Args);
    }
  }

  private final Type m_Type;
  private final String m_DisplayName;
  private final ArrayList<Item> m_Items;
  private List<Form> m_FormList;

  /**
   * @param type What the form is for.
   * @param displayName Its name (its profile's label), or null.
   * @param items Its items.
   */
  Form(Type type, String displayName, ArrayList<Item> items)
  {
    m_Type = type;
    m_DisplayName = displayName;
    m_Items = items;
    for (Field field : getFields())
    {
      field.m_Form = this;
    }
  }

  /** @return What the form is for. */
  public Type getFormType()
  {
    return m_Type;
  }

  /** @return The form's name (its profile's label), or null. */
  public String getDisplayName()
  {
    return m_DisplayName;
  }

  /** @return The form's items, in order. */
  public List<Item> getItems()
  {
    return m_Items;
  }

  /** @return The list of forms this form belongs to, or null. */
  public List<Form> getFormList()
  {
    return m_FormList;
  }

  /** @param formList The list of forms this form belongs to. */
  void setFormList(List<Form> formList)
  {
    m_FormList = formList;
  }

  /**
   * @param name A field's name.
   * @return The field, in the form or one of its groups, or null.
   */
  public Field getField(String name)
  {
    for (Field field : getFields())
    {
      if (field.getName().equals(name))
      {
        return field;
      }
    }
    return null;
  }

  /**
   * Hides fields.
   * @param names The names of the fields to hide; names not in the form are ignored.
   */
  public void hideFields(List<String> names)
  {
    for (String name : names)
    {
      Field field = getField(name);
      if (field != null)
      {
        field.m_Hidden = true;
      }
    }
  }

  /**
   * Checks the values entered: required values (except in a search), lengths, option lists,
   * numbers and dates. Read-only, hidden and (in a propagation form) unchosen fields are not checked.
   * @return The errors; empty if the values are valid.
   */
  public List<ValidationError> validate()
  {
    List<ValidationError> errors = new ArrayList<ValidationError>();
    for (Field field : getFields())
    {
      if (m_Type != Type.PROPAGATE_METADATA || field.isSelected())
      {
        field.validate(errors, m_Type != Type.ADVANCED_SEARCH);
      }
    }
    return errors;
  }

  /** @return Whether the values need entering before they are sent: whether they are not valid yet. */
  public boolean isPromptForMetadata()
  {
    return !validate().isEmpty();
  }

  /** @return Whether a value differs from the one the form was built with. */
  public boolean isDirty()
  {
    for (Field field : getFields())
    {
      if (field.isDirty())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return The values by field name, as values of their fields' types (String, Long, BigDecimal,
   *   Date, Boolean); in a propagation form, those of the chosen fields only.
   */
  public HashMap<String, Serializable> getFieldValues()
  {
    HashMap<String, Serializable> values = new LinkedHashMap<String, Serializable>();
    for (Field field : getFields())
    {
      if (m_Type != Type.PROPAGATE_METADATA || field.isSelected())
      {
        values.put(field.getName(), field.toTypedValueOrSame(field.getValue()));
      }
    }
    return values;
  }

  /**
   * Writes the values into a revision as the server's field values.
   * @param revision A writable revision.
   */
  public void updateRevision(Revision revision)
  {
    for (Field field : getFields())
    {
      if (!field.isReadOnly())
      {
        revision.setValue(field.getName(), field.toServerValue(field.getValue()));
      }
    }
  }

  /**
   * @param parentFolderGUID The folder to search in, or null for everywhere.
   * @return The values entered as a query expression, each field compared by its operator.
   */
  public String getUqlExpression(String parentFolderGUID)
  {
    StringBuilder sb = new StringBuilder();
    if (parentFolderGUID != null)
    {
      and(sb, "fParentGUID", "<matches>", parentFolderGUID);
    }
    for (Field field : getFields())
    {
      String value = field.toServerValue(field.getValue());
      Field.Operator operator = (field.getOperator() == null) ? Field.Operator.MATCHES : field.getOperator();
      if (operator == Field.Operator.BETWEEN)
      {
        and(sb, field.getName(), ">=", value);
        and(sb, field.getName(), "<=", field.toServerValue(field.getSecondaryValue()));
      }
      else
      {
        and(sb, field.getName(), operator.getToken(), value);
      }
    }
    return sb.toString();
  }

  private static void and(StringBuilder sb, String name, String operator, String value)
  {
    if (!value.isEmpty())
    {
      sb.append((sb.length() == 0) ? "" : " <AND> ").append(name).append(' ').append(operator).append(' ');
      sb.append(UqlExpressionBuilder.quoteLiteral(value));
    }
  }

  /** @return A copy of the form with its values, belonging to no list of forms. */
  Form copy()
  {
    List<Form> formList = m_FormList;
    m_FormList = null;
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(this);
      out.close();
      return (Form)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
    catch (IOException | ClassNotFoundException e)
    {
      throw WccException.getException("10000", e);
    }
    finally
    {
      m_FormList = formList;
    }
  }

  private List<Field> getFields()
  {
    List<Field> fields = new ArrayList<Field>();
    for (Item item : m_Items)
    {
      if (item instanceof Field)
      {
        fields.add((Field)item);
      }
      else if (item instanceof Group)
      {
        fields.addAll(((Group)item).getFields());
      }
    }
    return fields;
  }
}
