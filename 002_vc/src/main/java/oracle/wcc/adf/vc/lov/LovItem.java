/*
 * Represents one entry in a list of values: an id used as the submitted value, a display name, a
 * pinned flag and a short description. getSelectItem turns the entry into a JSF SelectItem for
 * rendering, with the id as value and the name as label. Equality and hashing use the id alone,
 * while natural ordering uses the name, so sorting arranges entries by display name and sets or
 * map keys collapse entries by id.
 */
package oracle.wcc.adf.vc.lov;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.model.SelectItem;

import oracle.wcc.adf.model.WccLogger;

/**
 * Holds the information about the item.
 * 
 * 
*/
public class LovItem implements Comparable<LovItem>, Serializable
{
  private static final WccLogger s_Logger =
    WccLogger.getLogger();

  /**
   *  
   *  Creates a new LovItem object with given unique identifier, 
   *  name, pin status and short description. 
   * 
   * @param id
   * @param name
   * @param isPinned  
   * @param description
  */
  public LovItem (String id,
                  String name,
                  Boolean isPinned,
                  String description)
  {
    m_Id = id;
    m_Name = name;
    // isPinned is unboxed into a primitive field, so a null Boolean throws NullPointerException
    // here; id and name are stored even when null, but equals, hashCode and compareTo need them
    // non-null.
    m_isPinned = isPinned;
    m_ShortDescription = description;
  }

  /**
   * Sets the name associated with the item. This name appears in the view.
   * 
   * @param name
  */
  public void setName (String name)
  {
    m_Name = name;
  }

  /**
   * Gets the name associated with the item.
   * 
   * @return String
  */
  public String getName()
  {
    return m_Name;
  }

  /**
   * Sets the ID associated with this item.
   * 
   * @param id
  */
  public void setId (String id)
  {
    m_Id = id;
  }

  /**
   *  Gets the ID associated with this item.
   *  
   * @return String
  */
  public String getId()
  {
    return m_Id;
  }

  /**
   * Sets the boolean value associated with the LovItem, which indicates whether the item is pinned.
   * 
   * @param isPinned
  */
  public void setIsPinned (boolean isPinned)
  {
    m_isPinned = isPinned;
  }

  /**
   * Gets the boolean value which indicates whether the item is pinned or not.
   * 
   * @return boolean
  */
  public boolean getIsPinned()
  {
    return m_isPinned;
  }

  /**
   * Sets the description associated with LovItem
   * 
   * @param shortDesc
  */
  public void setShortDescription (String shortDesc)
  {
    m_ShortDescription = shortDesc;
  }

  /**
   * Return the short description associated with the LovItem
   * 
   * @return String
  */
  public String getShortDescription()
  {
    return m_ShortDescription;
  }

  /**
   * Gets the SelectItem associated with this item
   * 
   * @return SelectItem
  */
  public SelectItem getSelectItem()
  {
    // A fresh SelectItem is built on every call, so a later setName or setId shows up in the next
    // result but not in items already returned.
    SelectItem item = new SelectItem();
    item.setDescription(m_ShortDescription);
    item.setValue(m_Id);
    item.setLabel(m_Name);
    return item;
  }
  
  /**
   * Checks the current item 'equal' the specified object.
   * 
   * @param obj
   * 
   * @return boolean
  */
  @Override
  public boolean equals(Object obj) 
  {
    boolean equal = false;
    if(obj instanceof LovItem) 
    {
      // Only ids are compared, so two items with the same id but different names are equal. A null
      // obj fails the instanceof test and gives false.
      if(((LovItem)obj).getId().equals(m_Id)) {
          equal = true;
      }
    } else {
         equal = false;
      }
    return equal;
  }
  
  /**
   * Calculates a hash value using the hashcode method of String class
   * 
   * @return hashValue contains the generated hash value
  */
  @Override
  public int hashCode()
  {
    // Uses the same id as equals, so equal items hash alike; changing the id with setId while the
    // item is in a HashSet or is a HashMap key leaves it in the wrong bucket.
    return m_Id.hashCode();
  }
  
  /**
   * This method overrides toString() method in java.lang.Object class and returns complete LovItem information in string format
   * 
   * @return string complete LovItem information in string format
   * 
  */
  @Override
  public String toString()
  {
    //Initialise String Buffer to append information of LovItem object
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("Item ID : ").append(m_Id).append(",");
    strBuf.append("Item Name : ").append(m_Name).append(",");
    strBuf.append("Item IsPinned : ").append(m_isPinned).append(",");
    strBuf.append("Item description : ").append(m_ShortDescription);
    
    // Every call logs the full text at FINE, including calls made implicitly through string
    // concatenation.
    String lovItem = strBuf.toString();
    
    //Log LovItem information
    s_Logger.log (Level.FINE, "lovItem = " + lovItem);
    return lovItem;
  } 

  /**
   *  Compares the current LovItem to a given LovItem by name for ordering
   *  
   *  @param lovItem LovItem object input parameter that is compared with the current LovItem
   *  @return -1 if the input LovItem is null, otherwise a negative value, zero or a positive value
   *          as the name of the current LovItem is less than, equal to or greater than the name of the input LovItem
  */
  @Override
  public int compareTo(LovItem lovItem) 
  {
    // Compare current LovItem with a given LovItem
    return (null == lovItem ? -1 : 
              (m_Name.compareTo(lovItem.m_Name)));
  }
 
  /**
   * Sort key for compareTo: for example, names "Alpha" and "Beta" give a negative result, so Alpha
   * sorts first. The comparison is case-sensitive, so "beta" sorts after "Zeta".
   */
  private String m_Name;
  private String m_Id;
  private boolean m_isPinned;
  private String m_ShortDescription;
}
