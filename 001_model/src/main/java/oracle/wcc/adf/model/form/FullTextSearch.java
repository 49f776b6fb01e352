/*
 * The full-text search item of a search form: the text to find in the documents' contents.
 */
package oracle.wcc.adf.model.form;

/**
 * The full-text search item.
 */
public class FullTextSearch extends Item
{
  private static final long serialVersionUID = 1L;

  private String m_Value;

  /** @return The text to find, or null. */
  public String getValue()
  {
    return m_Value;
  }

  /** @param value The text to find, or null. */
  public void setValue(String value)
  {
    m_Value = value;
  }
}
