/*
 * One rendition of a revision (the native file, the web-viewable file, or an additional rendition
 * such as an image or video format), as DOC_INFO lists it in its Renditions result set: rendName
 * (the name that GET_FILE takes as Rendition), rendType, rendFormat and rendUrl.
 */
package oracle.wcc.adf.model;

import java.util.Map;

/**
 * A rendition.
 */
public class Rendition extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  private final Revision m_Revision;

  /**
   * @param revision The revision the rendition belongs to.
   * @param values The server's values of the rendition.
   */
  Rendition(Revision revision, Map<String, String> values)
  {
    super(revision.getWccInstanceName(), values, false);
    m_Revision = revision;
  }

  /** @return The revision the rendition belongs to. */
  public Revision getRevision()
  {
    return m_Revision;
  }

  /** @return The rendition's name. */
  public String getRendName()
  {
    return getValue("rendName");
  }

  /** @return The name by which the rendition is downloaded. */
  public String getRenditionLabel()
  {
    return getRendName();
  }

  /** @return The type: native, web, dynamic, indexData, image, video or other. */
  public String getRendType()
  {
    return getValue("rendType");
  }

  /** @return The MIME type. */
  public String getRendFormat()
  {
    return getValue("rendFormat");
  }

  /** @return The rendition's own URL, or null. */
  public String getRendUrl()
  {
    return AbstractManager.parseRidcString(getValue("rendUrl"), String.class);
  }

  /** @return Whether this is the checked-in file. */
  public boolean isNativeRendition()
  {
    return "native".equals(getRendType());
  }

  /** @return Whether this is the web-viewable file. */
  public boolean isWebRendition()
  {
    return "web".equals(getRendType());
  }

  /** @return Whether this rendition is converted on request. */
  public boolean isDynamicConversion()
  {
    return "dynamic".equals(getRendType());
  }

  /** @return Whether this rendition is the asset's index data. */
  public boolean isIndexData()
  {
    return "indexData".equals(getRendType());
  }
}
