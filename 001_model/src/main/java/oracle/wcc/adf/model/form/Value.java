/*
 * One value of a list of values: the value stored in the field, the short and long texts shown
 * for it, and in a tree of values the stored value of its parent. Two values are equal when their
 * stored values are.
 */
package oracle.wcc.adf.model.form;

import java.io.Serializable;

/**
 * A value of a list of values.
 */
public class Value implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final Serializable m_StoredValue;
  private final String m_ShortDisplayedValue;
  private final String m_LongDisplayedValue;
  Serializable m_ParentStoredValue;

  /**
   * @param storedValue The value stored in the field.
   * @param shortDisplayedValue The short text shown for it.
   * @param longDisplayedValue The long text shown for it.
   */
  Value(Serializable storedValue, String shortDisplayedValue, String longDisplayedValue)
  {
    m_StoredValue = storedValue;
    m_ShortDisplayedValue = shortDisplayedValue;
    m_LongDisplayedValue = longDisplayedValue;
  }

  /** @return The value stored in the field. */
  public Serializable getStoredValue()
  {
    return m_StoredValue;
  }

  /** @return The short text shown for the value. */
  public String getShortDisplayedValue()
  {
    return m_ShortDisplayedValue;
  }

  /** @return The long text shown for the value. */
  public String getLongDisplayedValue()
  {
    return m_LongDisplayedValue;
  }

  /** @return In a tree of values, the stored value of the value's parent; null at the root. */
  public Serializable getParentStoredValue()
  {
    return m_ParentStoredValue;
  }

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof Value) && String.valueOf(m_StoredValue).equals(String.valueOf(((Value)other).m_StoredValue));
  }

  @Override
  public int hashCode()
  {
    return String.valueOf(m_StoredValue).hashCode();
  }
}
