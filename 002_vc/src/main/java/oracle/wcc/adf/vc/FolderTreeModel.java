/*
 * Presents a WCC folder hierarchy as a Trinidad tree model whose root is the folder given on
 * construction. Each tree row is a Node that copies the folder's attributes once and keeps no
 * Folder object. A Node fetches its child folders from WCC only when its children are first
 * requested. Nodes are keyed by folder GUID. isContainer and isContainerEmpty read the current
 * row, so the tree's row key must be set before either is called.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;

import oracle.wcc.adf.model.ChildFolderQuery;
import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.WccLogger;

import org.apache.myfaces.trinidad.model.RowKeyPropertyTreeModel;

/**
 * <p>FolderTreeModel</p>
 *
 * <p>A tree-model of a WCC folder hierarchy.</p>
 *
 * <p>The root folder is the folder specified on construction.</p>
 *
 * <p>Lazy evaluation of the children (Folder) of the specified root folder.</p>
 *
 * <p>The GUID is used as the unique key of each folder.</p>
 *
 * <p>No item-caching: A Folder object is never stored locally.
 * Instead, the GUID of each folder in the tree is saved for lazy evaluation.
 * Therefore: All change-events are irrelevant.</p>
 *
 * @see oracle.wcc.adf.model.Folder
 */
public class FolderTreeModel
  extends RowKeyPropertyTreeModel
{
  private static final WccLogger s_Logger = WccLogger.getLogger();

  /**
   * Construct a new tree-model using the specified Folder as its root
   *
   * @param rootFolder Folder to use as root-node
   */
  public FolderTreeModel(final Folder rootFolder)
  {
    // The superclass finds children through the "childNodes" property and row keys through the
    // "GUID" property, so it relies on Node.getChildNodes and Node.getGUID; renaming those getters
    // breaks navigation. The root is built with a null parent.
    super(new Node(rootFolder, null), "childNodes", "GUID");
  }

  /**
   * Whether a nodes is a container or not.
   *
   * Check depends on prooperties of the current row/node!!!
   *
   * @return True if current row is container
   */
  @Override 
  public boolean isContainer()
  {
    // While the folder-tree right-click context-menu flag of the current DocumentsBean is set,
    // every row is reported as a leaf, whatever kind of folder it is.
    if (DocumentsBean.getCurrentInstance().getFolderTreeRightClickContextMenu()) 
        return false;
    Node node = (Node)getRowData();
    // Shortcuts, query folders, retention folders and cloud folders never expand; any other node
    // counts as a container even if it has no child folders.
    return !node.isShortcut() && !node.isQueryFolder() && !node.isRetentionFolder() && !node.isCloudFolder();
  }

  /**
   * Test whether a container is empty or not.
   *
   * This is an extension to the RowKeyPropertyTreeModel class.
   *
   * Check depends on prooperties of the current row/node!!!
   *
   * @return True if current row is an empty container
   */
  public boolean isContainerEmpty()
  {
    Node node = (Node)getRowData();
    // This is the exact opposite of the node test in isContainer and never asks WCC for children,
    // so an ordinary folder with zero subfolders still returns false here. The context-menu flag
    // has no effect on this method.
    return node.isShortcut() || node.isQueryFolder() || node.isRetentionFolder() || node.isCloudFolder();
  }

  /**
   * <p>Node</p>
   *
   * <p>Navigation node-structure within the tree model.</p>
   */
  public static class Node
    implements Serializable
  {

    /**
     * Set once in the constructor: NONE for a folder that is not a library, otherwise ENTERPRISE
     * or SYSTEM.
     */
    public enum LibraryType
    {
      ENTERPRISE, SYSTEM, NONE;
    };


    private final String m_GUID;

    private final String m_Name;
    private final String m_Description;
    private final boolean m_IsLibrary;
    private final LibraryType m_LibraryType;
    private final boolean m_IsShortcut;
    private final boolean m_IsBrokenShortcut;
    private final boolean m_IsQueryFolder;
    private final boolean m_IsRetentionFolder;
    private final boolean m_IsCloudFolder;
    private final boolean m_IsEnterpriseLibraryShortcut;
    private final boolean m_IsSystemLibraryShortcut;

    /**
     * Null only for the root node; each child gets the node whose getChildNodes created it.
     */
    private final Node m_ParentNode;
    // Mutable attributes:

    // Not 'final' in order to support a reset() method.
    private ArrayList<Node> m_ChildNodes;

    /**
     * Private so that nodes are created only by the tree model (root) and by getChildNodes
     * (children). The folder is read here and not kept.
     */
    private Node(final Folder folder, final Node parent)
    {
      // The folder is only used for initialisation purposes
      assert folder != null;

      m_GUID = folder.getFFolderGUID();
      m_Name = folder.getFFolderName();
      m_Description = folder.getFFolderDescription();
      m_IsLibrary = folder.isLibrary();
      m_IsShortcut = folder.isShortcut();
      m_IsBrokenShortcut = folder.isBrokenShortcut();
      m_IsQueryFolder = folder.isQueryFolder();
      m_IsRetentionFolder = folder.isRetentionFolder();
      m_IsCloudFolder = folder.isCloudFolder();
      m_ParentNode = parent;

      m_ChildNodes = null;
      // A library inside the enterprise library becomes ENTERPRISE; every other library becomes
      // SYSTEM, even if it is not in the system library.
      LibraryType libraryType = LibraryType.NONE;
      if ( m_IsLibrary )
      {
        if (folder.isInEnterpriseLibrary())
        {
          libraryType = LibraryType.ENTERPRISE;
        }
        else
        {
          libraryType = LibraryType.SYSTEM;
        }
      }
      m_LibraryType = libraryType;
      boolean isSystemLibraryShortcut = false;
      // True only for a shortcut that is also a query folder and whose non-null target is in the
      // system library.
      if (m_IsShortcut && m_IsQueryFolder && folder.getTarget() != null)
      {
        Folder targetFolder = folder.getTarget();
        if (targetFolder.isInSystemLibrary())
        {
          isSystemLibraryShortcut = true;
        }
      }
      m_IsSystemLibraryShortcut = isSystemLibraryShortcut;
      
      boolean isEnterpriseLibraryShortcut = false;
      // True only for a shortcut that is not a query folder and whose target is a library in the
      // enterprise library. Because of the query-folder test, this flag and the system-library
      // flag are never both true.
      if (m_IsShortcut && !m_IsQueryFolder && folder.getTarget() != null)
      {
        Folder targetFolder = folder.getTarget();
        if (targetFolder.isLibrary() && targetFolder.isInEnterpriseLibrary())
        {
          isEnterpriseLibraryShortcut = true;
        }
      }
      m_IsEnterpriseLibraryShortcut = isEnterpriseLibraryShortcut;
    }

    public String getGUID()
    { return m_GUID; }

    public String getName()
    { return m_Name; }

    public String getDescription()
    { return m_Description; }

    public boolean isLibrary()
    { return m_IsLibrary; }

    public LibraryType getLibraryType()
    { return m_LibraryType; }

    public boolean isShortcut()
    { return m_IsShortcut; }

    public boolean isBrokenShortcut()
    { return m_IsBrokenShortcut; }

    public boolean isQueryFolder()
    { return m_IsQueryFolder; }

    public boolean isRetentionFolder()
    { return m_IsRetentionFolder; }
    
    public boolean isCloudFolder()
    { return m_IsCloudFolder; }

    public boolean isEnterpriseLibraryShortcut()
    { return m_IsEnterpriseLibraryShortcut; }
    
    public boolean isSystemLibraryShortcut()
    { return m_IsSystemLibraryShortcut; }

    /**
     * Retrieve the node's parent (null for the root node)
     *
     * @return parent node
     */
    public Node getParentNode()
    { return m_ParentNode; }

    /**
     * Retrieve the node's children (null means no children)
     *
     * This property is lazy-evaluated!
     *
     * @return child nodes as ArrayList
     */
    public ArrayList<Node> getChildNodes()
    {
      // A null list means the children were never resolved or the last attempt failed, so a failed
      // query is tried again on the next call.
      if ( m_ChildNodes == null )
      {
        s_Logger.log(Level.FINE, "FolderTreeModel#getChildNodes: resolving ", new Object[] { m_GUID, " ", m_Name } );

        // Ask WCC for child-folders of this node:
        final ChildFolderQuery cfq = new ChildFolderQuery();
        cfq.setFFolderGUID( m_GUID );

        try
        {
          cfq.executeQuery();

          // The item count reported by the query only sets the starting capacity; the list holds
          // whatever getFolders returns.
          final ArrayList<Node> childNodes = new ArrayList<Node>( cfq.getItemCount().intValue() );

          // Create node-structures of all sub-folders:
          for ( Folder folder : cfq.getFolders() )
            childNodes.add( new Node( folder, this) );

          // Publish the results locally
          m_ChildNodes = childNodes;
        }
        catch (final Exception e)
        {
          // Any failure is logged and null is returned, which the tree treats as no children.
          s_Logger.log(Level.WARNING, "FolderTreeModel#getChildNodes: query failed ", m_GUID, " ", m_Name, " ", e);
          m_ChildNodes = null;
        }
      }

      return m_ChildNodes;
    }

    /**
     * Reset all child-nodes
     */
    public void reset()
    {
      // Clears this node's resolved children and the resolved descendants below them, so the next
      // getChildNodes call asks WCC again.
      s_Logger.log(Level.FINE, "FolderTreeModel#reset: ", new Object[] { m_GUID, " ", m_Name } );
      _reset();
    }

    private void _reset()
    {
      // Reset only those children, which have been requested! (no point in modifying sth unnecessarily.
      if ( m_ChildNodes != null )
      {
        // Depth-first, so descendants that are still held elsewhere also drop their cached lists;
        // subtrees that were never resolved are skipped.
        for ( final Node node : m_ChildNodes )
          node._reset();

        m_ChildNodes = null;
      }
    }
  }

}
