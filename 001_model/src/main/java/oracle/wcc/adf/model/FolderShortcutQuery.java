/*
 * The shortcuts that point to a folder, a page at a time in name order (LIST_FOLDER_SHORTCUTS).
 * Reading the shortcuts of a query not yet executed executes it.
 */
package oracle.wcc.adf.model;

import java.util.List;

/**
 * A folder shortcut query.
 */
public class FolderShortcutQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  private String m_FFolderGUID;
  private List<Folder> m_Shortcuts;

  @Override
  public void executeQuery()
  {
    m_Shortcuts = ChildFolderQuery.folders(FolderQuery.execute(this, "LIST_FOLDER_SHORTCUTS", "Shortcuts", "fFolderGUID",
      m_FFolderGUID));
  }

  /** @param fFolderGUID The GUID of the folder the shortcuts point to. */
  public void setFFolderGUID(String fFolderGUID)
  {
    m_FFolderGUID = fFolderGUID;
  }

  /** @return The shortcuts of the page. */
  public List<Folder> getShortcuts()
  {
    if (m_Shortcuts == null)
    {
      executeQuery();
    }
    return m_Shortcuts;
  }
}
