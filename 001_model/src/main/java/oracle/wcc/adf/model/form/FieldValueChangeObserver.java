/*
 * A change observer that writes the new value into a form field, so that a helper editing a value
 * outside the form (a user picker, an access control list) keeps the field up to date.
 */
package oracle.wcc.adf.model.form;

import java.io.Serializable;

import oracle.wcc.adf.model.ChangeEvent;
import oracle.wcc.adf.model.ChangeObserver;

/**
 * The observer of a field's value.
 */
public class FieldValueChangeObserver implements ChangeObserver, Serializable
{
  private static final long serialVersionUID = 1L;

  private final Field m_Field;

  /**
   * @param field The field that receives the new values.
   * @throws NullPointerException If the field is null.
   */
  public FieldValueChangeObserver(Field field)
  {
    if (field == null)
    {
      throw new NullPointerException("field");
    }
    m_Field = field;
  }

  @Override
  public void changed(ChangeEvent event)
  {
    m_Field.setValue(event.getValue());
  }
}
