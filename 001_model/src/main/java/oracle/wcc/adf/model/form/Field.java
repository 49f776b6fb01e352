/*
 * One metadata field of a form, built from the content server's field definition: its name, label,
 * type, length, whether it is required, its list of values (which, for a list that depends on
 * another field's value, the content server gives anew as that value changes), and in a search
 * form its operators.
 * It holds the value entered (and, for a range, the second value), checks it against the
 * definition, and turns it into the server's text.
 */
package oracle.wcc.adf.model.form;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.resource.ModelResourceBundle;
import oracle.wcc.adf.model.util.LocalizationUtils;

/**
 * A form field.
 */
public class Field extends Item
{
  private static final long serialVersionUID = 1L;

  /** The format of the server's date values. */
  private static final String RIDC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * The type of a field's value.
   */
  public enum Type
  {
    /** Text. */
    STRING,
    /** A whole number. */
    INTEGER,
    /** A decimal number. */
    DECIMAL,
    /** A date and time. */
    DATE,
    /** Yes or no. */
    BOOLEAN
  }

  /**
   * How a search form compares a field with its value.
   */
  public enum Operator
  {
    /** Contains the text. */
    CONTAINS("contains", "<substring>"),
    /** Is the text. */
    MATCHES("matches", "<matches>"),
    /** Starts with the text. */
    STARTS("starts", "<starts>"),
    /** Ends with the text. */
    ENDS("ends", "<ends>"),
    /** Equals the number. */
    EQUALS("equals", "="),
    /** Is less than the number. */
    LESS("less", "<"),
    /** Is greater than the number. */
    GREATER("greater", ">"),
    /** Lies between the value and the second value. */
    BETWEEN("between", null);

    private final String m_Name;
    private final String m_Token;

    private Operator(String name, String token)
    {
      m_Name = name;
      m_Token = token;
    }

    /** @return The operator's name. */
    public String getName()
    {
      return m_Name;
    }

    /** @return The operator's label. */
    public String getLabel()
    {
      return LocalizationUtils.formatMessage(ModelResourceBundle.class, "MOD_OPERATOR_" + name());
    }

    /** @return The operator in the server's query syntax. */
    String getToken()
    {
      return m_Token;
    }
  }

  private final String m_Name;
  private final String m_Label;
  private final Type m_Type;
  private final int m_Length;
  private final boolean m_Required;
  private final boolean m_Memo;
  Form m_Form;
  boolean m_ReadOnly;
  boolean m_Hidden;
  ListOfValues m_ListOfValues;
  String m_WccInstanceName;
  String m_OptionListKey;
  Field m_ParentField;
  private String m_ListParentValue;
  final ArrayList<Field> m_DependentFields = new ArrayList<Field>();
  List<Operator> m_Operators;
  Operator m_Operator;
  Serializable m_InitialValue;
  private Serializable m_Value;
  private Serializable m_SecondaryValue;
  private String m_DisplayedValue;
  private boolean m_Selected;
  private final ArrayList<Value> m_TreeMultiSelectValues = new ArrayList<Value>();

  /**
   * @param name The field's name on the server.
   * @param label The field's label.
   * @param type The type of its value.
   * @param length Its most characters (0 for no limit).
   * @param required Whether a value is required.
   * @param memo Whether the text is entered on several lines.
   */
  Field(String name, String label, Type type, int length, boolean required, boolean memo)
  {
    m_Name = name;
    m_Label = label;
    m_Type = type;
    m_Length = length;
    m_Required = required;
    m_Memo = memo;
  }

  /** @return The field's name on the server. */
  public String getName()
  {
    return m_Name;
  }

  /** @return The field's label. */
  public String getLabel()
  {
    return m_Label;
  }

  /** @return The type of its value. */
  public Type getType()
  {
    return m_Type;
  }

  /** @return Its most characters (digits for a number); 0 for no limit. */
  public int getLength()
  {
    return m_Length;
  }

  /** @return The digits after the decimal point. */
  public int getScale()
  {
    return (m_Type == Type.DECIMAL) ? 2 : 0;
  }

  /** @return The width of its input in characters. */
  public int getColumns()
  {
    return Math.max(1, Math.min((m_Length == 0) ? 30 : m_Length, 40));
  }

  /** @return The lines of its input. */
  public int getRows()
  {
    return m_Memo ? 3 : 1;
  }

  /** @return Whether a value is required. */
  public boolean isRequired()
  {
    return m_Required;
  }

  /** @return Whether the value is shown only. */
  public boolean isReadOnly()
  {
    return m_ReadOnly;
  }

  /** @return Whether the field is hidden. */
  public boolean isHidden()
  {
    return m_Hidden;
  }

  /** @return The form the field belongs to. */
  public Form getForm()
  {
    return m_Form;
  }

  /** @return Its list of values, or null; a dependent list's values for its parent field's value. */
  public ListOfValues getListOfValues()
  {
    String parentValue = (m_ParentField == null) ? null : m_ParentField.toServerValue(m_ParentField.getValue());
    if (parentValue != null && !parentValue.equals(m_ListParentValue))
    {
      m_ListOfValues = FormManager.getInstance().getDependentListOfValues(m_WccInstanceName, m_ListOfValues, m_OptionListKey, parentValue);
      m_ListParentValue = parentValue;
    }
    return m_ListOfValues;
  }

  /** @return The fields whose lists of values depend on this field's value. */
  public List<Field> getDependentFields()
  {
    return m_DependentFields;
  }

  /** @return The operators a search may choose from, or null outside a search form. */
  public List<Operator> getAvailableOperators()
  {
    return m_Operators;
  }

  /** @return The chosen operator, or null. */
  public Operator getOperator()
  {
    return m_Operator;
  }

  /** @param operator The chosen operator. */
  public void setOperator(Operator operator)
  {
    m_Operator = operator;
  }

  /** @return The value, or null. */
  public Serializable getValue()
  {
    return m_Value;
  }

  /** @param value The value, or null. */
  public void setValue(Serializable value)
  {
    m_Value = value;
    m_DisplayedValue = null;
  }

  /** @return The second value of a range, or null. */
  public Serializable getSecondaryValue()
  {
    return m_SecondaryValue;
  }

  /** @param secondaryValue The second value of a range, or null. */
  public void setSecondaryValue(Serializable secondaryValue)
  {
    m_SecondaryValue = secondaryValue;
  }

  /** @return Whether the field is chosen (in a form that propagates the chosen fields). */
  public boolean isSelected()
  {
    return m_Selected;
  }

  /** @param selected Whether the field is chosen. */
  public void setSelected(boolean selected)
  {
    m_Selected = selected;
  }

  /** @return The text shown for the value; empty for none. */
  public String getDisplayedValue()
  {
    if (m_DisplayedValue != null)
    {
      return m_DisplayedValue;
    }
    if (m_Value == null)
    {
      return "";
    }
    if (m_ListOfValues != null)
    {
      return m_ListOfValues.toDisplayedValue(m_ListOfValues.toValues(this), true);
    }
    return (m_Value instanceof Date) ? userDateFormat().format((Date)m_Value) : m_Value.toString();
  }

  /**
   * Shows another text for the current value, until the value changes.
   * @param displayedValue The text.
   */
  public void updateDisplayLabelToCurrent(String displayedValue)
  {
    m_DisplayedValue = displayedValue;
  }

  /**
   * Copies the value to the field of the same name in the other forms of the form's list.
   */
  public void copyValueToOtherForms()
  {
    List<Form> forms = m_Form.getFormList();
    for (int i = 0; forms != null && i < forms.size(); i++)
    {
      Field other = (forms.get(i) == m_Form) ? null : forms.get(i).getField(m_Name);
      if (other != null && !other.isReadOnly())
      {
        other.setValue(m_Value);
        other.setSecondaryValue(m_SecondaryValue);
        other.m_TreeMultiSelectValues.clear();
        other.m_TreeMultiSelectValues.addAll(m_TreeMultiSelectValues);
      }
    }
  }

  /** @return The values chosen in a multi-select tree. */
  public ArrayList<Value> getTreeMultiSelectValues()
  {
    return m_TreeMultiSelectValues;
  }

  /**
   * Adds a value chosen in a multi-select tree.
   * @param shortDisplayedValue Its short text.
   * @param longDisplayedValue Its long text.
   * @param storedValue Its stored value.
   * @return The value added, or null if there is none or it was chosen already.
   */
  public Value addTreeMultiSelectValue(String shortDisplayedValue, String longDisplayedValue, Serializable storedValue)
  {
    Value value = new Value(storedValue, shortDisplayedValue, longDisplayedValue);
    if (storedValue == null || m_TreeMultiSelectValues.contains(value))
    {
      return null;
    }
    m_TreeMultiSelectValues.add(value);
    setValue(m_ListOfValues.toFieldValue(m_TreeMultiSelectValues));
    return value;
  }

  /**
   * Removes a value chosen in a multi-select tree.
   * @param value The value.
   */
  public void removeTreeMultiSelectValue(Value value)
  {
    m_TreeMultiSelectValues.remove(value);
    setValue(m_ListOfValues.toFieldValue(m_TreeMultiSelectValues));
  }

  /** @return Whether the value differs from the one the form was built with. */
  boolean isDirty()
  {
    return !toServerValue(m_Value).equals(toServerValue(m_InitialValue));
  }

  /**
   * Checks the value (and a range's second value) against the field's definition.
   * @param errors Receives the errors.
   * @param checkRequired Whether a missing required value is an error.
   */
  void validate(List<Form.ValidationError> errors, boolean checkRequired)
  {
    if (!m_ReadOnly && !m_Hidden)
    {
      validate(errors, m_Value, false, checkRequired && m_Required);
      if (m_Operator == Operator.BETWEEN)
      {
        validate(errors, m_SecondaryValue, true, false);
      }
    }
  }

  private void validate(List<Form.ValidationError> errors, Serializable value, boolean secondary, boolean required)
  {
    String text = (value == null) ? "" : value.toString();
    if (text.trim().isEmpty())
    {
      if (required)
      {
        errors.add(new Form.ValidationError(m_Name, secondary, "MOD_FORM_REQUIRED", m_Label));
      }
      return;
    }
    try
    {
      toTypedValue(value);
    }
    catch (IllegalArgumentException iae)
    {
      errors.add(new Form.ValidationError(m_Name, secondary, (m_Type == Type.DATE) ? "MOD_FORM_NOT_A_DATE" : "MOD_FORM_NOT_A_NUMBER",
        m_Label, text));
      return;
    }
    if (m_Type == Type.STRING && m_Length > 0 && text.length() > m_Length)
    {
      errors.add(new Form.ValidationError(m_Name, secondary, "MOD_FORM_TOO_LONG", m_Label, m_Length));
    }
    else if (getListOfValues() != null && (m_ListOfValues.getSelectionModel() == ListOfValues.SelectionModel.SINGLE_SELECT
      || m_ListOfValues.getSelectionModel() == ListOfValues.SelectionModel.MULTI_SELECT))
    {
      for (Value listValue : m_ListOfValues.toValues(value))
      {
        if (!m_ListOfValues.getValues().containsKey(listValue.getStoredValue()))
        {
          errors.add(new Form.ValidationError(m_Name, secondary, "MOD_FORM_NOT_IN_LIST", m_Label, listValue.getStoredValue()));
        }
      }
    }
  }

  /**
   * @param value A value entered or read from the server.
   * @return It as a value of the field's type (String, Long, BigDecimal, Date or Boolean), or null.
   * @throws IllegalArgumentException If it is no number or date of that type.
   */
  Serializable toTypedValue(Serializable value)
  {
    String text = (value == null) ? "" : value.toString().trim();
    if (text.isEmpty() || m_Type == Type.STRING || value instanceof Date || value instanceof Boolean)
    {
      return text.isEmpty() ? null : value;
    }
    switch (m_Type)
    {
      case INTEGER:
        return (value instanceof Number) ? Long.valueOf(((Number)value).longValue()) : Long.valueOf(text);
      case DECIMAL:
        return new BigDecimal(text);
      case DATE:
        for (DateFormat format : new DateFormat[] { userDateFormat(), new SimpleDateFormat(RIDC_DATE_FORMAT, Locale.US),
          new SimpleDateFormat("yyyy-MM-dd", Locale.US) })
        {
          ParsePosition position = new ParsePosition(0);
          format.setLenient(false);
          Date date = format.parse(text, position);
          if (date != null && position.getIndex() == text.length())
          {
            return date;
          }
        }
        throw new IllegalArgumentException(text);
      default:
        return Boolean.valueOf("1".equals(text) || "true".equalsIgnoreCase(text));
    }
  }

  /**
   * @param value A value of the field.
   * @return It as the server's text: a date in the server's format, a yes or no as 1 or 0; empty for none.
   */
  String toServerValue(Serializable value)
  {
    Serializable typed = toTypedValueOrSame(value);
    if (typed instanceof Date)
    {
      return new SimpleDateFormat(RIDC_DATE_FORMAT, Locale.US).format((Date)typed);
    }
    if (typed instanceof Boolean)
    {
      return ((Boolean)typed).booleanValue() ? "1" : "0";
    }
    return (typed == null) ? "" : ((typed instanceof BigDecimal) ? ((BigDecimal)typed).toPlainString() : typed.toString());
  }

  /**
   * @param value A value of the field.
   * @return It as a value of the field's type, or as it is if it is no number or date of that type.
   */
  Serializable toTypedValueOrSame(Serializable value)
  {
    try
    {
      return toTypedValue(value);
    }
    catch (IllegalArgumentException iae)
    {
      return value;
    }
  }

  private static DateFormat userDateFormat()
  {
    try
    {
      return WccContext.getWccSession().getLocalizationPreferences().getDateTimeFormat();
    }
    catch (RuntimeException re)
    {
      return new SimpleDateFormat(RIDC_DATE_FORMAT, Locale.US);
    }
  }
}
