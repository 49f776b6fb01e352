/*
 * The event that a ChangeObserver receives: the object whose value changed, and its new value.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.util.EventObject;

/**
 * A change event.
 */
public class ChangeEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  private final Serializable m_Value;

  /**
   * @param source The object whose value changed.
   * @param value Its new value.
   */
  public ChangeEvent(Object source, Serializable value)
  {
    super(source);
    m_Value = value;
  }

  /**
   * @return The new value.
   */
  public Serializable getValue()
  {
    return m_Value;
  }
}
