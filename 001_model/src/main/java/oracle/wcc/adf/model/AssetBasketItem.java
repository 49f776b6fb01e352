/*
 * A document in the user's asset basket, with the revisions of it in the basket and, under each,
 * the renditions in the basket. The revisions and renditions are kept as the properties
 * "revisions" and "renditions", so that a writable copy can be given fewer of them (the ones
 * selected) before links to them are e-mailed or zipped.
 */
package oracle.wcc.adf.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An asset of the basket.
 */
public class AssetBasketItem extends AbstractItem
{
  private static final long serialVersionUID = 1L;

  /**
   * A revision of an asset in the basket.
   */
  public static class AssetRevision extends AbstractItem
  {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Serializable> m_Properties;

    /**
     * @param wccInstanceName The content server's connection name.
     * @param values The server's values of the revision.
     * @param properties The revision's renditions as "renditions".
     * @param writable Whether the values may be changed.
     */
    AssetRevision(String wccInstanceName, Map<String, String> values, HashMap<String, Serializable> properties, boolean writable)
    {
      super(wccInstanceName, values, writable);
      m_Properties = properties;
    }

    /** @return A writable copy, with its own properties. */
    public AssetRevision createWritableCopy()
    {
      return new AssetRevision(getWccInstanceName(), getValues(), new HashMap<String, Serializable>(m_Properties), true);
    }

    /** @return The properties: the renditions as "renditions". */
    public HashMap<String, Serializable> getProperties()
    {
      return m_Properties;
    }

    /** @return The renditions in the basket. */
    @SuppressWarnings("unchecked")
    public ArrayList<Rendition> getRenditions()
    {
      return (ArrayList<Rendition>)m_Properties.get("renditions");
    }

    /** @return The revision's dID. */
    public BigInteger getDID()
    {
      return new BigInteger(getValue("dID"));
    }

    /** @return The revision's title. */
    public String getDDocTitle()
    {
      return AbstractManager.parseRidcString(getValue("dDocTitle"), String.class);
    }

    /** @return The revision's label. */
    public String getDRevLabel()
    {
      return AbstractManager.parseRidcString(getValue("dRevLabel"), String.class);
    }

    /** @return The revision's first rendition flag. */
    public String getDRendition1()
    {
      return AbstractManager.parseRidcString(getValue("dRendition1"), String.class);
    }

    /** @return The revision's second rendition flag. */
    public String getDRendition2()
    {
      return AbstractManager.parseRidcString(getValue("dRendition2"), String.class);
    }
  }

  /**
   * A rendition of a revision in the basket: rendName, rendType (native, web, video, ...) and,
   * for a rendition that has one, rendUrl.
   */
  public static class Rendition extends AbstractItem
  {
    private static final long serialVersionUID = 1L;

    /**
     * @param wccInstanceName The content server's connection name.
     * @param values The server's values of the rendition.
     * @param writable Whether the values may be changed.
     */
    Rendition(String wccInstanceName, Map<String, String> values, boolean writable)
    {
      super(wccInstanceName, values, writable);
    }

    /** @return A writable copy. */
    public Rendition createWritableCopy()
    {
      return new Rendition(getWccInstanceName(), getValues(), true);
    }

    /** @return The dID of the rendition's revision. */
    public BigInteger getDID()
    {
      return new BigInteger(getValue("dID"));
    }

    /** @return The name by which the rendition is downloaded. */
    public String getRenditionName()
    {
      return getValue("rendName");
    }

    /** @return The rendition's label. */
    public String getRenLabel()
    {
      return getValue("rendName");
    }

    /** @return "n" for the native file, "w" for the web-viewable file, "a" for another rendition. */
    public String getRenFlag()
    {
      return isNativeRendition() ? "n" : (isWebRendition() ? "w" : "a");
    }

    /** @return The rendition's own URL, or null. */
    public String getRenUrl()
    {
      return AbstractManager.parseRidcString(getValue("rendUrl"), String.class);
    }

    /** @return Whether this is the native file. */
    public boolean isNativeRendition()
    {
      return "native".equals(getValue("rendType"));
    }

    /** @return Whether this is the web-viewable file. */
    public boolean isWebRendition()
    {
      return "web".equals(getValue("rendType"));
    }

    /** @return Whether this is a video rendition. */
    public boolean isVideoRendition()
    {
      return "video".equals(getValue("rendType"));
    }
  }

  private final HashMap<String, Serializable> m_Properties;

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the document.
   * @param properties The asset's revisions as "revisions".
   * @param writable Whether the values may be changed.
   */
  AssetBasketItem(String wccInstanceName, Map<String, String> values, HashMap<String, Serializable> properties, boolean writable)
  {
    super(wccInstanceName, values, writable);
    m_Properties = properties;
  }

  /** @return A writable copy, with its own properties. */
  public AssetBasketItem createWritableCopy()
  {
    return new AssetBasketItem(getWccInstanceName(), getValues(), new HashMap<String, Serializable>(m_Properties), true);
  }

  /** @return The properties: the revisions as "revisions". */
  public HashMap<String, Serializable> getProperties()
  {
    return m_Properties;
  }

  /** @return The revisions in the basket. */
  @SuppressWarnings("unchecked")
  public ArrayList<AssetRevision> getRevisions()
  {
    return (ArrayList<AssetRevision>)m_Properties.get("revisions");
  }

  /** @return The document's content ID. */
  public String getDDocName()
  {
    return getValue("dDocName");
  }

  /** @return The file name of the document's latest revision in the basket. */
  public String getDOriginalName()
  {
    return AbstractManager.parseRidcString(getValue("dOriginalName"), String.class);
  }
}
