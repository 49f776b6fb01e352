/*
 * A document in a folder: its link's values under the server's field names (fFileGUID,
 * fFileName, fParentGUID, fFileType "owner" for the document's own place or "soft" for a
 * shortcut, fIsBrokenShortcut) and the revision it leads to.
 */
package oracle.wcc.adf.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A link.
 */
public class Link extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  private Revision m_Revision;

  /**
   * Creates an empty writable link, e.g. for a create.
   */
  public Link()
  {
    super(null, new HashMap<String, String>(), true);
  }

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the link.
   * @param revision The revision it leads to.
   * @param writable Whether the values may be changed.
   */
  Link(String wccInstanceName, Map<String, String> values, Revision revision, boolean writable)
  {
    super(wccInstanceName, values, writable);
    m_Revision = revision;
  }

  /**
   * @return A writable copy of this link.
   */
  public Link createWritableCopy()
  {
    return new Link(getWccInstanceName(), getValues(), m_Revision, true);
  }

  /** @return The revision the link leads to. */
  public Revision getRevision()
  {
    return m_Revision;
  }

  /** @param revision The revision the link leads to. */
  public void setRevision(Revision revision)
  {
    m_Revision = revision;
  }

  /** @return The link's GUID. */
  public String getFFileGUID()
  {
    return AbstractManager.parseRidcString(getValue("fFileGUID"), String.class);
  }

  /** @return The name of the document in the folder. */
  public String getFFileName()
  {
    return AbstractManager.parseRidcString(getValue("fFileName"), String.class);
  }

  /** @param fFileName The name of the document in the folder. */
  public void setFFileName(String fFileName)
  {
    setValue("fFileName", fFileName);
  }

  /** @param fFileType "owner" or "soft". */
  public void setFFileType(String fFileType)
  {
    setValue("fFileType", fFileType);
  }

  /** @param fParentGUID The GUID of the folder. */
  public void setFParentGUID(String fParentGUID)
  {
    setValue("fParentGUID", fParentGUID);
  }

  /** @return Whether the link is a shortcut. */
  public boolean isShortcut()
  {
    return "soft".equals(getValue("fFileType"));
  }

  /** @return Whether the link is a shortcut to a document that no longer exists. */
  public boolean isBrokenShortcut()
  {
    return isShortcut() && Boolean.TRUE.equals(AbstractManager.parseRidcString(getValue("fIsBrokenShortcut"), Boolean.class));
  }
}
