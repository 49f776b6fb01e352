/*
 * The tree model of a field's option list, for the tree list of values of the dynamic forms: the
 * values without a parent are the rows of the root, and the children of a value are the values
 * whose parent it is; the key of a row is its path, the list of the stored values from the root's
 * row down to its own.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.wcc.adf.model.form.Value;

import org.apache.myfaces.trinidad.model.TreeModel;

/**
 * A tree of option values.
 */
public class OptionListTreeModel extends TreeModel
{
  private List<Value> m_Values;
  private final ArrayList<Serializable> m_Path = new ArrayList<Serializable>();
  private int m_RowIndex = -1;

  /**
   * @param values The values, in the order shown.
   */
  public OptionListTreeModel(List<Value> values)
  {
    m_Values = values;
  }

  /**
   * @return The values whose parent has the stored value (null for the root's rows), in order.
   */
  private List<Value> children(Object parent)
  {
    List<Value> children = new ArrayList<Value>();
    for (Value value : m_Values)
    {
      if (Objects.equals(parent, value.getParentStoredValue()))
      {
        children.add(value);
      }
    }
    return children;
  }

  private List<Value> rows()
  {
    return children(m_Path.isEmpty() ? null : m_Path.get(m_Path.size() - 1));
  }

  private int indexOf(Object storedValue)
  {
    List<Value> rows = rows();
    for (int i = 0; i < rows.size(); i++)
    {
      if (Objects.equals(storedValue, rows.get(i).getStoredValue()))
      {
        return i;
      }
    }
    return -1;
  }

  @Override
  public Object getRowKey()
  {
    if (!isRowAvailable())
    {
      return null;
    }
    ArrayList<Serializable> key = new ArrayList<Serializable>(m_Path);
    key.add(rows().get(m_RowIndex).getStoredValue());
    return key;
  }

  @Override
  public void setRowKey(Object rowKey)
  {
    m_Path.clear();
    m_RowIndex = -1;
    if (rowKey instanceof List && !((List<?>)rowKey).isEmpty())
    {
      List<?> path = (List<?>)rowKey;
      for (Object storedValue : path.subList(0, path.size() - 1))
      {
        m_Path.add((Serializable)storedValue);
      }
      m_RowIndex = indexOf(path.get(path.size() - 1));
    }
  }

  @Override
  public boolean isContainer()
  {
    return isRowAvailable() && !children(rows().get(m_RowIndex).getStoredValue()).isEmpty();
  }

  @Override
  public void enterContainer()
  {
    if (!isRowAvailable())
    {
      throw new IllegalStateException("No row to enter");
    }
    m_Path.add(rows().get(m_RowIndex).getStoredValue());
    m_RowIndex = -1;
  }

  @Override
  public void exitContainer()
  {
    if (m_Path.isEmpty())
    {
      throw new IllegalStateException("The root has no container");
    }
    m_RowIndex = indexOf(m_Path.remove(m_Path.size() - 1));
  }

  @Override
  public Object getContainerRowKey(Object childRowKey)
  {
    List<?> path = (List<?>)childRowKey;
    return (path == null || path.size() < 2) ? null : new ArrayList<Object>(path.subList(0, path.size() - 1));
  }

  @Override
  public boolean isRowAvailable()
  {
    return m_RowIndex >= 0 && m_RowIndex < rows().size();
  }

  @Override
  public int getRowCount()
  {
    return rows().size();
  }

  @Override
  public Object getRowData()
  {
    return isRowAvailable() ? rows().get(m_RowIndex) : null;
  }

  @Override
  public int getRowIndex()
  {
    return m_RowIndex;
  }

  @Override
  public void setRowIndex(int rowIndex)
  {
    m_RowIndex = rowIndex;
  }

  @Override
  public Object getWrappedData()
  {
    return m_Values;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setWrappedData(Object data)
  {
    m_Values = (List<Value>)data;
    m_Path.clear();
    m_RowIndex = -1;
  }
}
