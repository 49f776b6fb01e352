/*
 * A labelled group of a form's fields, shown as one section that can be opened and closed.
 */
package oracle.wcc.adf.model.form;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of fields.
 */
public class Group extends Item
{
  private static final long serialVersionUID = 1L;

  private final String m_Label;
  private final ArrayList<Field> m_Fields = new ArrayList<Field>();

  /**
   * @param label The group's label.
   */
  Group(String label)
  {
    m_Label = label;
  }

  /** @return The group's label. */
  public String getLabel()
  {
    return m_Label;
  }

  /** @return The group's fields, in order. */
  public List<Field> getFields()
  {
    return m_Fields;
  }

  /** @return Whether all the group's fields are hidden. */
  public boolean isHidden()
  {
    for (Field field : m_Fields)
    {
      if (!field.isHidden())
      {
        return false;
      }
    }
    return true;
  }

  /** @return Whether the group starts open: when one of its fields is required or has a value. */
  public boolean isInitiallyDisclosed()
  {
    for (Field field : m_Fields)
    {
      if (field.isRequired() || field.getValue() != null)
      {
        return true;
      }
    }
    return false;
  }
}
