/*
 * An attachment of a revision: an additional rendition of it, known by its external rendition
 * name (extRenditionName), which GET_FILE takes as Rendition.
 */
package oracle.wcc.adf.model;

import java.util.Map;

/**
 * An attachment.
 */
public class Attachment extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the attachment.
   */
  Attachment(String wccInstanceName, Map<String, String> values)
  {
    super(wccInstanceName, values, false);
  }

  /** @return The name by which the attachment is downloaded. */
  public String getExtRenditionName()
  {
    return getValue("extRenditionName");
  }
}
