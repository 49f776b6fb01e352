/*
 * The tree model of a field's option list, for the tree list of values of the dynamic forms: the
 * values are the rows of the root, none of them a container, and the key of a row is its path,
 * the one-element list of the value's stored value.
 */
package oracle.wcc.adf.vc;

import java.util.Collections;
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
  private int m_RowIndex = -1;

  /**
   * @param values The values, in the order shown.
   */
  public OptionListTreeModel(List<Value> values)
  {
    m_Values = values;
  }

  @Override
  public Object getRowKey()
  {
    return isRowAvailable() ? Collections.singletonList(m_Values.get(m_RowIndex).getStoredValue()) : null;
  }

  @Override
  public void setRowKey(Object rowKey)
  {
    m_RowIndex = -1;
    if (rowKey instanceof List && ((List<?>)rowKey).size() == 1)
    {
      Object storedValue = ((List<?>)rowKey).get(0);
      for (int i = 0; i < m_Values.size() && m_RowIndex < 0; i++)
      {
        if (Objects.equals(storedValue, m_Values.get(i).getStoredValue()))
        {
          m_RowIndex = i;
        }
      }
    }
  }

  @Override
  public boolean isContainer()
  {
    return false;
  }

  @Override
  public void enterContainer()
  {
    throw new IllegalStateException("An option has no children");
  }

  @Override
  public void exitContainer()
  {
    throw new IllegalStateException("The options are at the root");
  }

  @Override
  public Object getContainerRowKey(Object childRowKey)
  {
    return null;
  }

  @Override
  public boolean isRowAvailable()
  {
    return m_RowIndex >= 0 && m_RowIndex < m_Values.size();
  }

  @Override
  public int getRowCount()
  {
    return m_Values.size();
  }

  @Override
  public Object getRowData()
  {
    return isRowAvailable() ? m_Values.get(m_RowIndex) : null;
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
    m_RowIndex = -1;
  }
}
