/*
 * The base of the model's items (folders, libraries, revisions, links, ...): the content server's
 * values of the item under the server's field names, read from a result-set row or local data.
 * A writable copy records which values were changed, so that an update sends only those.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An item of a content server.
 */
public abstract class AbstractItem implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String m_WccInstanceName;
  private final HashMap<String, String> m_Values;
  private final boolean m_Writable;
  private final LinkedHashSet<String> m_ChangedNames = new LinkedHashSet<String>();

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the item (copied).
   * @param writable Whether the values may be changed.
   */
  protected AbstractItem(String wccInstanceName, Map<String, String> values, boolean writable)
  {
    m_WccInstanceName = wccInstanceName;
    m_Values = new HashMap<String, String>(values);
    m_Writable = writable;
  }

  /**
   * @return The content server's connection name.
   */
  public String getWccInstanceName()
  {
    return m_WccInstanceName;
  }

  /**
   * @param wccInstanceName The content server's connection name, e.g. of a new item.
   */
  public void setWccInstanceName(String wccInstanceName)
  {
    m_WccInstanceName = wccInstanceName;
  }

  /**
   * @param name A field name of the server.
   * @return Its value, or null.
   */
  public String getValue(String name)
  {
    return m_Values.get(name);
  }

  /**
   * Changes a value of a writable copy, recording the change.
   * @param name A field name of the server.
   * @param value The new value.
   * @throws UnsupportedOperationException If the item is not a writable copy.
   */
  public void setValue(String name, String value)
  {
    if (!m_Writable)
    {
      throw new UnsupportedOperationException("read-only item");
    }
    m_Values.put(name, value);
    m_ChangedNames.add(name);
  }

  /**
   * Keeps a value that the server has just changed, such as the favourite state, as it now is.
   * @param name A field name of the server.
   * @param value Its value on the server.
   */
  void serverChanged(String name, String value)
  {
    m_Values.put(name, value);
  }

  /**
   * @return Whether the item is a writable copy.
   */
  public boolean isWritable()
  {
    return m_Writable;
  }

  /**
   * @return The values of the item.
   */
  public Map<String, String> getValues()
  {
    return Collections.unmodifiableMap(m_Values);
  }

  /**
   * @return The names of the values changed in this copy, in the order of change.
   */
  public Set<String> getChangedNames()
  {
    return Collections.unmodifiableSet(m_ChangedNames);
  }

  /**
   * @return Whether any value of this copy was changed.
   */
  public boolean isDirty()
  {
    return !m_ChangedNames.isEmpty();
  }

  /**
   * @param name A field name of the server.
   * @return Whether that value of this copy was changed.
   */
  public boolean isDirty(String name)
  {
    return m_ChangedNames.contains(name);
  }
}
