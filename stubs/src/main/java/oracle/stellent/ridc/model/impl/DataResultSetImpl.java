/*
 * Stand-in for the content server client library: a result set kept as a field list and a list of
 * row maps.
 */
package oracle.stellent.ridc.model.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * A result set.
 */
public class DataResultSetImpl implements DataResultSet
{
  private final List<Field> m_Fields = new ArrayList<Field>();
  private final List<DataObject> m_Rows = new ArrayList<DataObject>();

  @Override
  public List<Field> getFields()
  {
    return m_Fields;
  }

  @Override
  public void setFields(List<Field> fields)
  {
    m_Fields.clear();
    m_Fields.addAll(fields);
  }

  @Override
  public List<DataObject> getRows()
  {
    return m_Rows;
  }

  @Override
  public void addRow(List<String> values)
  {
    if (values.size() != m_Fields.size())
    {
      throw new IllegalArgumentException("row has " + values.size() + " values for " + m_Fields.size() + " fields");
    }
    DataObject row = new DataObjectImpl();
    for (int i = 0; i < values.size(); i++)
    {
      row.put(m_Fields.get(i).getName(), values.get(i));
    }
    m_Rows.add(row);
  }

  @Override
  public void addRow(DataObject row)
  {
    for (String name : row.keySet())
    {
      if (!hasField(name))
      {
        m_Fields.add(new Field(name));
      }
    }
    DataObject copy = new DataObjectImpl();
    copy.putAll(row);
    m_Rows.add(copy);
  }

  private boolean hasField(String name)
  {
    for (Field field : m_Fields)
    {
      if (field.getName().equals(name))
      {
        return true;
      }
    }
    return false;
  }
}
