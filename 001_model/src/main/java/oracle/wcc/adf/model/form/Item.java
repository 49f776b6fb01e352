/*
 * One item of a form, in the form's order: a field, a group of fields, or the full-text search
 * text.
 */
package oracle.wcc.adf.model.form;

import java.io.Serializable;

/**
 * A form item.
 */
public abstract class Item implements Serializable
{
  private static final long serialVersionUID = 1L;
}
