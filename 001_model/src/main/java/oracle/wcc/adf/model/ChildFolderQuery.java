/*
 * The folders in a folder, a page at a time in name order (FLD_BROWSE), for folder trees and
 * pickers. Reading the folders of a query not yet executed executes it.
 */
package oracle.wcc.adf.model;

import java.util.ArrayList;
import java.util.List;

import oracle.wcc.adf.model.util.UnmodifiableArrayList;

/**
 * A child folder query.
 */
public class ChildFolderQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  private String m_FFolderGUID;
  private List<Folder> m_Folders;

  @Override
  public void executeQuery()
  {
    m_Folders = folders(FolderQuery.execute(this, "FLD_BROWSE", "ChildFolders", "fFolderGUID", m_FFolderGUID));
  }

  /**
   * @param items Items that are folders.
   * @return The folders, unmodifiable.
   */
  static List<Folder> folders(List<AbstractItem> items)
  {
    List<Folder> folders = new ArrayList<Folder>();
    for (AbstractItem item : items)
    {
      folders.add((Folder)item);
    }
    return UnmodifiableArrayList.wrap(folders);
  }

  /** @param fFolderGUID The GUID of the folder whose folders are listed. */
  public void setFFolderGUID(String fFolderGUID)
  {
    m_FFolderGUID = fFolderGUID;
  }

  /** @return The folders of the page. */
  public List<Folder> getFolders()
  {
    if (m_Folders == null)
    {
      executeQuery();
    }
    return m_Folders;
  }
}
