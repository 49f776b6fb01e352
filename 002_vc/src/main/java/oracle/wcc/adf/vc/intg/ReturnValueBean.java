/*
 * Holds, for the lifetime of one JSF view, what a content-server page or task flow hands back: a
 * PIN string plus lists of chosen documents, folders or generic items. JSF creates the bean the
 * first time the name wccReturnValueBean is looked up, and getCurrentInstance does that lookup
 * through an EL expression, so all callers in a view share one instance. Each field is independent
 * and starts null; callers fill whichever one fits the selection mode and clear them all with
 * reset. Document and Folder both extend Item, which records an ItemType, so the elements of a
 * mixed Item list can be told apart without instanceof checks.
 */
package oracle.wcc.adf.vc.intg;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * The bean to store the return values of the WCC
 * page and or default task flows.
 * Apart from the returned PIN it contains the 
 * selected files, the selected folder or
 * the selected items depending on the selecton mode 
 * the return values are managed by this bean. 
 * 
*/
@ManagedBean (name="wccReturnValueBean")
@ViewScoped
public class ReturnValueBean implements Serializable
{
  private static final WccLogger s_Logger =
    WccLogger.getLogger();
  
  public ReturnValueBean()
  {
    s_Logger.log (Level.FINE, "constructor");
    
    // The fields already default to null, so this call only makes the starting state match what
    // reset produces; anything added to reset later will also apply to new beans.
    reset();
  }
  
  public static ReturnValueBean getCurrentInstance()
  {
    // The expression name must match the ManagedBean name above, or a different bean or none is
    // resolved; the cast assumes the resolved object is this class.
    return (ReturnValueBean) JsfUtils.resolveExpression ("#{wccReturnValueBean}");
  }
  
  /**
   * Sets the wcc pin value to be stored by the ReturnValueBean
   * 
   * @param wccPin
  */
  public void setWccPin (String wccPin)
  {
    m_WccPin = wccPin;
  }
  
  /**
   * Retrieves the wcc pin value 
   * 
   * @return String
  */    
  public String getWccPin()
  {
    return m_WccPin;
  }
  
  /**
   * Sets the list of selected Document objects with {@link ReturnValueBean}
   * @param selectedDocuments  ArrayList<Document>
   * @see Document
  */
  public void setSelectedDocuments (ArrayList<Document> selectedDocuments)
  {
    // The list is stored by reference, not copied, so later changes the caller makes to it are
    // visible through the getter; null is accepted.
    m_SelectedDocuments = selectedDocuments;
  }

  /**
   * Gets the list of selected Document objects
   * 
   * @return ArrayList<Document>
   * @see Document
  */  
  public ArrayList<Document> getSelectedDocuments()
  {
    // Returns the stored list itself, or null when nothing was set since construction or the last
    // reset.
    return m_SelectedDocuments;
  }
  
  /**
   * Sets the list of selected Folder objects with {@link ReturnValueBean}
   * @param selectedFolders ArrayList<Folder>
   * @see Folder
  */
  public void setSelectedFolders (ArrayList<Folder> selectedFolders)
  {
    m_SelectedFolders = selectedFolders;
  }
  
  /**
   * Gets the list of selected Folder objects
   * 
   * @return ArrayList<Folder>
   * @see Folder
  */
  public ArrayList<Folder> getSelectedFolders()
  {
    return m_SelectedFolders;
  }  
  
  /**
   * Sets the list of selected Item objects
   * @param selectedItems ArrayList<Item>
   * @see Item
  */
  public void setSelectedItems (ArrayList<Item> selectedItems)
  {
    m_SelectedItems = selectedItems;
  }
  
  /**
   * Gets the list of selected Item objects
   * 
   * @return ArrayList<Item>
   * @see Item
  */
  public ArrayList<Item> getSelectedItems()
  {
    return m_SelectedItems;
  }  
  
  /**
   * Resets the stored values, sets all to null
  */
  public void reset()
  {
    // After this call every getter returns null, not an empty list, so a reader must check for
    // null.
    m_WccPin = null;
    m_SelectedDocuments = null;
    m_SelectedFolders = null;
    m_SelectedItems = null;
  }  
  
  /**
   * An enum which represents the type of the item in the repository
   * document or folder.  Used to distinguish between the folder and 
   * document items.
  */
  public static enum ItemType
  {
    /** A document in the repository */
    DOCUMENT,
    
    /** A folder in the repository */
    FOLDER
  }
  
  private String m_WccPin;
  
  private ArrayList<Document> m_SelectedDocuments;
  private ArrayList<Folder> m_SelectedFolders;
  // May hold a mix of Document and Folder objects; getType on each element tells which kind it is.
  private ArrayList<Item> m_SelectedItems;
  
  /**
   * Base class for both file and folder.
   * Provides the type of the item.
   * 
   * @see ItemType
  */
  public static abstract class Item implements Serializable
  {
    /** 
     * Creates an instance of this class.
     *  
     * @param type
    */
    public Item (ItemType type)
    {
      // The type is fixed at construction and has no setter; Document passes DOCUMENT and Folder
      // passes FOLDER.
      m_Type = type;
    }
    
    /**
     * Returns the item type.
     * 
     * @return ItemType
     * @see ItemType  
    */
    public ItemType getType()
    {
      return m_Type;
    }
    
    private ItemType m_Type;
  }  

  /**
   * Holds data of the file.
   * 
   * @see Item
  */
  public static class Document extends Item
  {
    /** 
     * Creates an instance of this class.
     * 
     * @param dDocName The 'DocName' field.
     * @param dID The 'ID' field.
     * @param dOriginalName The 'OriginalName' field.
    */
    public Document (String dDocName, 
                     BigInteger dID,
                     String dOriginalName)
    {
      super (ItemType.DOCUMENT);
      
      // These checks run only when assertions are enabled with -ea; otherwise null values are
      // stored without complaint. dOriginalName is not checked and may be null.
      assert dDocName != null;
      assert dID != null;
      
      m_DDocName = dDocName;
      // The ID is a BigInteger, so values beyond the range of long are kept exactly.
      m_DID = dID;
      m_DOriginalName = dOriginalName;
    } 

    /**
     * Gets the Docname. 
     *  
     * @return The 'DocName' field.
    */
    public String getDDocName()
    {
      return m_DDocName;
    }
    
    /**
     * Gets the unique ID. 
     * 
     * @return The 'ID' field.
    */
    public BigInteger getDID()
    {
      return m_DID;
    }
    
    /**
     * Gets the original filename. 
     * 
     * @return The 'OriginalName' field.
    */
    public String getDOriginalName()
    {
      return m_DOriginalName;
    }    
   
    private String m_DDocName;
    private BigInteger m_DID;
    private String m_DOriginalName;
  }
  
  /**
   * Holds data of the folder.
   * 
   * @see Item
  */
  public static class Folder  extends Item
  {
    /** 
     * Creates an instance of this class.
     * 
     * @param fFolderName
     * @param fFolderGUID
    */
    public Folder (String fFolderName, 
                   String fFolderGUID)
    {
      super (ItemType.FOLDER);
      
      // As with Document, a null name or GUID is rejected only when assertions are enabled.
      assert fFolderName != null;
      assert fFolderGUID != null;
      
      m_FFolderName = fFolderName;
      m_FFolderGUID = fFolderGUID;
    }
   
    /**
     * Gets the Folder name. 
     *  
     * @return The 'fFolderName' field.
    */
    public String getFFolderName()
    {
      return m_FFolderName;
    }

    /**
     * Gets the unique ID. 
     * 
     * @return The 'fFolderGUID' field.
    */ 
    public String getFFolderGUID()
    {
      return m_FFolderGUID;
    } 
     
    private String m_FFolderName;
    private String m_FFolderGUID;
  }
}
