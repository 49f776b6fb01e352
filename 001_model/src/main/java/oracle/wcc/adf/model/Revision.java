/*
 * One revision of a document: its metadata under the content server's field names (d* and x*
 * fields, and fParentGUID and fFileGUID of its owner link), and, when read through DOC_INFO, its
 * renditions, its workflow and the capabilities asked for.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.wcc.adf.model.util.StringUtils;

/**
 * A document revision.
 */
public class Revision extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  private ArrayList<Rendition> m_Renditions;
  private Workflow m_Workflow;
  private HashMap<String, Boolean> m_Capabilities;

  /**
   * Creates an empty writable revision, e.g. for a check-in.
   */
  public Revision()
  {
    super(null, new HashMap<String, String>(), true);
  }

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the revision.
   * @param writable Whether the values may be changed.
   */
  Revision(String wccInstanceName, Map<String, String> values, boolean writable)
  {
    super(wccInstanceName, values, writable);
  }

  /**
   * @return A writable copy of this revision.
   */
  public Revision createWritableCopy()
  {
    Revision copy = new Revision(getWccInstanceName(), getValues(), true);
    copy.m_Renditions = m_Renditions;
    copy.m_Workflow = m_Workflow;
    copy.m_Capabilities = m_Capabilities;
    return copy;
  }

  /**
   * @return The values as properties; a value put into the map of a writable revision changes it,
   *   unless it is the value the revision has (an empty value counts as none), as a page sends back
   *   a field that was not edited.
   */
  public HashMap<String, Serializable> getProperties()
  {
    return new HashMap<String, Serializable>(getValues())
    {
      private static final long serialVersionUID = 1L;

      @Override
      public Serializable put(String name, Serializable value)
      {
        String text = (value == null) ? null : value.toString();
        if (isWritable() && !Objects.equals(StringUtils.normalizeEmptyStringToNull(text),
          StringUtils.normalizeEmptyStringToNull(getValue(name))))
        {
          setValue(name, text);
        }
        return super.put(name, value);
      }
    };
  }

  /** @return The revision's ID. */
  public BigInteger getDID()
  {
    String value = AbstractManager.parseRidcString(getValue("dID"), String.class);
    return (value == null) ? null : new BigInteger(value);
  }

  /** @param dID The revision's ID. */
  public void setDID(BigInteger dID)
  {
    setValue("dID", (dID == null) ? null : dID.toString());
  }

  /** @return The content ID. */
  public String getDDocName()
  {
    return AbstractManager.parseRidcString(getValue("dDocName"), String.class);
  }

  /** @param dDocName The content ID. */
  public void setDDocName(String dDocName)
  {
    setValue("dDocName", dDocName);
  }

  /** @return The title. */
  public String getDDocTitle()
  {
    return AbstractManager.parseRidcString(getValue("dDocTitle"), String.class);
  }

  /** @return The document type. */
  public String getDDocType()
  {
    return AbstractManager.parseRidcString(getValue("dDocType"), String.class);
  }

  /** @return The name of the checked-in file. */
  public String getDOriginalName()
  {
    return AbstractManager.parseRidcString(getValue("dOriginalName"), String.class);
  }

  /** @param dOriginalName The name of the file to check in. */
  public void setDOriginalName(String dOriginalName)
  {
    setValue("dOriginalName", dOriginalName);
  }

  /** @return The file's extension. */
  public String getDExtension()
  {
    return AbstractManager.parseRidcString(getValue("dExtension"), String.class);
  }

  /** @param dFileSize The size of the file to check in. */
  public void setDFileSize(long dFileSize)
  {
    setValue("dFileSize", String.valueOf(dFileSize));
  }

  /** @return The revision label. */
  public String getDRevLabel()
  {
    return AbstractManager.parseRidcString(getValue("dRevLabel"), String.class);
  }

  /** @return The revision's number within its document, from 1. */
  public Integer getDRevisionID()
  {
    return AbstractManager.parseRidcString(getValue("dRevisionID"), Integer.class);
  }

  /** @return When the revision was created. */
  public Timestamp getDCreateDate()
  {
    Date date = AbstractManager.parseRidcString(getValue("dCreateDate"), Date.class);
    return (date == null) ? null : new Timestamp(date.getTime());
  }

  /** @return The workflow state (empty when not in a workflow). */
  public String getDWorkflowState()
  {
    String value = getValue("dWorkflowState");
    return (value == null) ? "" : value;
  }

  /** @return The first additional rendition's flag. */
  public String getDRendition1()
  {
    return AbstractManager.parseRidcString(getValue("dRendition1"), String.class);
  }

  /** @return The second additional rendition's flag. */
  public String getDRendition2()
  {
    return AbstractManager.parseRidcString(getValue("dRendition2"), String.class);
  }

  /** @return The GUID of the folder the document is filed in, or null. */
  public String getFParentGUID()
  {
    return AbstractManager.parseRidcString(getValue("fParentGUID"), String.class);
  }

  /** @param fParentGUID The GUID of the folder to file the document in. */
  public void setFParentGUID(String fParentGUID)
  {
    setValue("fParentGUID", fParentGUID);
  }

  /** @return Whether the document is filed in a folder. */
  public boolean getIsFoldered()
  {
    return getFParentGUID() != null;
  }

  /** @return The path of the document in its folder, or null when unfiled. */
  public String getOwnerFilePath()
  {
    String parentPath = AbstractManager.parseRidcString(getValue("fParentPath"), String.class);
    return (parentPath == null) ? null : parentPath + "/" + getDOriginalName();
  }

  /** @return The name to show: the title, else the file name. */
  public String getDisplayName()
  {
    String title = getDDocTitle();
    return (title == null) ? getDOriginalName() : title;
  }

  /** @return Whether the revision is in a workflow. */
  public boolean isInWorkflow()
  {
    return getDWorkflowState().length() > 0;
  }

  /** @return Whether the revision is in the trash. */
  public boolean isTrashed()
  {
    return Boolean.TRUE.equals(AbstractManager.parseRidcString(getValue("fIsInTrash"), Boolean.class));
  }

  /** @return Whether the document is a favorite of the current user. */
  public boolean isFavorite()
  {
    return Boolean.TRUE.equals(AbstractManager.parseRidcString(getValue("fIsFavorite"), Boolean.class));
  }

  /** @return Whether the file is an image. */
  public boolean isImageAsset()
  {
    String format = getValue("dFormat");
    return format != null && format.startsWith("image/");
  }

  /** @return Whether the file is a video. */
  public boolean isVideoAsset()
  {
    String format = getValue("dFormat");
    return format != null && format.startsWith("video/");
  }

  /**
   * @param current The same document read again.
   * @return Whether this revision is out of date against the current one.
   */
  public boolean isStale(Revision current)
  {
    return !String.valueOf(getDID()).equals(String.valueOf(current.getDID()))
      || !String.valueOf(getValue("dIsCheckedOut")).equals(String.valueOf(current.getValue("dIsCheckedOut")));
  }

  /** @return The renditions, or null when not read. */
  public ArrayList<Rendition> getRenditions()
  {
    return m_Renditions;
  }

  void setRenditions(ArrayList<Rendition> renditions)
  {
    m_Renditions = renditions;
  }

  /** @return The workflow the revision is in, or null. */
  public Workflow getWorkflow()
  {
    return m_Workflow;
  }

  void setWorkflow(Workflow workflow)
  {
    m_Workflow = workflow;
  }

  /** @return The capabilities asked for by rediscover, by name, or null. */
  public HashMap<String, Boolean> getCapabilities()
  {
    return m_Capabilities;
  }

  void setCapabilities(HashMap<String, Boolean> capabilities)
  {
    m_Capabilities = capabilities;
  }

  /** @return The owner link (the document in its folder), or null when unfiled. */
  public Link getOwnerLink()
  {
    return (getValue("fFileGUID") == null) ? null : new Link(getWccInstanceName(), getValues(), this, false);
  }
}
