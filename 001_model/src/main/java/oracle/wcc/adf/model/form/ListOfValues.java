/*
 * The list of values of a field (an option list of the content server): its values by stored
 * value, how they are shown and how many may be chosen. A multi-select field stores its values
 * joined by the storage delimiter.
 */
package oracle.wcc.adf.model.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of values.
 */
public class ListOfValues implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * How the values are offered.
   */
  public enum Type
  {
    /** A choice list. */
    SHORT_LIST,
    /** A list too long for a choice, searched instead. */
    LONG_LIST,
    /** A tree of values. */
    TREE
  }

  /**
   * How many values may be chosen, and whether other values may be typed.
   */
  public enum SelectionModel
  {
    /** One value of the list. */
    SINGLE_SELECT,
    /** One value, of the list or typed. */
    SINGLE_SELECT_COMBO,
    /** Several values of the list. */
    MULTI_SELECT,
    /** Several values, of the list or typed. */
    MULTI_SELECT_COMBO
  }

  private final Type m_Type;
  private final SelectionModel m_SelectionModel;
  private final LinkedHashMap<Serializable, Value> m_Values = new LinkedHashMap<Serializable, Value>();

  /**
   * @param type How the values are offered.
   * @param selectionModel How many values may be chosen.
   * @param values The values, in order.
   */
  ListOfValues(Type type, SelectionModel selectionModel, List<Value> values)
  {
    m_Type = type;
    m_SelectionModel = selectionModel;
    for (Value value : values)
    {
      m_Values.put(value.getStoredValue(), value);
    }
  }

  /** @return How the values are offered. */
  public Type getType()
  {
    return m_Type;
  }

  /** @return How many values may be chosen. */
  public SelectionModel getSelectionModel()
  {
    return m_SelectionModel;
  }

  /** @return The values by stored value, in order. */
  public Map<Serializable, Value> getValues()
  {
    return Collections.unmodifiableMap(m_Values);
  }

  /** @return The delimiter between the stored values of a multi-select field. */
  public String getMultiSelectStorageDelimiter()
  {
    return ",";
  }

  /** @return The delimiter between the shown values of a multi-select field. */
  public String getMultiSelectDisplayDelimiter()
  {
    return ", ";
  }

  /**
   * @param storedValue A field's stored value.
   * @return Its values (a new list); a stored value that is not in the list gets a value of its own.
   */
  public List<Value> toValues(Serializable storedValue)
  {
    ArrayList<Value> values = new ArrayList<Value>();
    String stored = (storedValue == null) ? "" : storedValue.toString();
    String[] parts = isMultiSelect() ? stored.split(getMultiSelectStorageDelimiter()) : new String[] { stored };
    for (String part : parts)
    {
      part = part.trim();
      if (!part.isEmpty())
      {
        Value value = m_Values.get(part);
        values.add((value == null) ? new Value(part, part, part) : value);
      }
    }
    return values;
  }

  /**
   * @param field A field of this list.
   * @return Its values: a tree field's chosen values, else those of its stored value.
   */
  public List<Value> toValues(Field field)
  {
    return (m_Type == Type.TREE && isMultiSelect()) ? field.getTreeMultiSelectValues() : toValues(field.getValue());
  }

  /**
   * @param values Values of this list.
   * @return The stored value of a field holding them, or null for none.
   */
  public Serializable toFieldValue(List<Value> values)
  {
    if (values.isEmpty())
    {
      return null;
    }
    if (!isMultiSelect())
    {
      return values.get(0).getStoredValue();
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.size(); i++)
    {
      sb.append((i == 0) ? "" : getMultiSelectStorageDelimiter()).append(values.get(i).getStoredValue());
    }
    return sb.toString();
  }

  /**
   * @param values Values of this list.
   * @param longDisplayedValues Whether to show their long texts, else their short ones.
   * @return Their texts joined by the display delimiter; empty for none.
   */
  public String toDisplayedValue(List<Value> values, boolean longDisplayedValues)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.size(); i++)
    {
      sb.append((i == 0) ? "" : getMultiSelectDisplayDelimiter());
      sb.append(longDisplayedValues ? values.get(i).getLongDisplayedValue() : values.get(i).getShortDisplayedValue());
    }
    return sb.toString();
  }

  boolean isMultiSelect()
  {
    return m_SelectionModel == SelectionModel.MULTI_SELECT || m_SelectionModel == SelectionModel.MULTI_SELECT_COMBO;
  }
}
