/*
 * Stand-in for the content server client library: a named table of a binder, with its fields and
 * its rows.
 */
package oracle.stellent.ridc.model;

import java.util.List;

/**
 * A result set.
 */
public interface DataResultSet
{
  /**
   * A column of a result set.
   */
  public static class Field
  {
    private final String m_Name;

    /**
     * @param name The field name.
     */
    public Field(String name)
    {
      m_Name = name;
    }

    /**
     * @return The field name.
     */
    public String getName()
    {
      return m_Name;
    }
  }

  /**
   * @return The fields, in column order.
   */
  List<Field> getFields();

  /**
   * Sets the fields; rows added later line up with them.
   * @param fields The fields.
   */
  void setFields(List<Field> fields);

  /**
   * @return The rows, each a map of field name to value.
   */
  List<DataObject> getRows();

  /**
   * Adds a row of values in field order.
   * @param values The values.
   */
  void addRow(List<String> values);

  /**
   * Adds a row; fields it names that the set lacks are added.
   * @param row The row.
   */
  void addRow(DataObject row);
}
