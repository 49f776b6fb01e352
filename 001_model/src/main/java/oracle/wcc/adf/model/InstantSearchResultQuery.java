/*
 * The type-ahead query of the search bar and the folder pickers: the folders and libraries whose
 * names, and the documents whose titles or file names, contain the search text, optionally only
 * below a folder, answered by GET_INSTANT_SEARCH_RESULTS.
 */
package oracle.wcc.adf.model;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;

/**
 * An instant search result query.
 */
public class InstantSearchResultQuery extends AbstractQuery
{
  private static final long serialVersionUID = 1L;

  private String m_SearchText;
  private String m_FolderConstraintGUID;
  private boolean m_RevisionSearch;
  private boolean m_FolderSearch;
  private boolean m_LibrarySearch;
  private boolean m_IncludeFolderShortcuts;
  private boolean m_IncludeLibrariesInFolderSearchList;
  private ArrayList<Folder> m_Folders = new ArrayList<Folder>();
  private ArrayList<Library> m_Libraries = new ArrayList<Library>();
  private ArrayList<Revision> m_Revisions = new ArrayList<Revision>();

  /**
   * Runs the query, replacing the folders, libraries and documents found.
   */
  @Override
  public void executeQuery()
  {
    m_Folders = new ArrayList<Folder>();
    m_Libraries = new ArrayList<Library>();
    m_Revisions = new ArrayList<Revision>();
    if (m_SearchText != null && (m_FolderSearch || m_LibrarySearch || m_RevisionSearch))
    {
      WccInstance wccInstance = WccContext.getWccInstance(null);
      WccServiceInvoker invoker = WccServiceInvoker.getGlobalInstance();
      DataBinder requestBinder = invoker.createRequestBinder(wccInstance, "GET_INSTANT_SEARCH_RESULTS");
      requestBinder.putLocal("searchText", m_SearchText);
      requestBinder.putLocal("folderSearch", m_FolderSearch ? "1" : "0");
      requestBinder.putLocal("librarySearch", m_LibrarySearch ? "1" : "0");
      requestBinder.putLocal("revisionSearch", m_RevisionSearch ? "1" : "0");
      requestBinder.putLocal("includeFolderShortcuts", m_IncludeFolderShortcuts ? "1" : "0");
      requestBinder.putLocal("includeLibrariesInFolderSearchList", m_IncludeLibrariesInFolderSearchList ? "1" : "0");
      if (m_FolderConstraintGUID != null)
      {
        requestBinder.putLocal("folderConstraintGUID", m_FolderConstraintGUID);
      }
      requestBinder.putLocal("ResultCount", String.valueOf(getMaxItemCount()));
      DataBinder responseBinder = invoker.getResponseBinder(requestBinder, WccContext.getWccSession().getIdcContext(wccInstance));
      for (DataObject row : responseBinder.getResultSet("Folders").getRows())
      {
        m_Folders.add(Folder.newFolder(wccInstance.getName(), row, false));
      }
      for (DataObject row : responseBinder.getResultSet("Libraries").getRows())
      {
        m_Libraries.add((Library)Folder.newFolder(wccInstance.getName(), row, false));
      }
      for (DataObject row : responseBinder.getResultSet("Revisions").getRows())
      {
        m_Revisions.add(new Revision(wccInstance.getName(), row, false));
      }
    }
    setItemCount(m_Folders.size() + m_Libraries.size() + m_Revisions.size());
    setHitCount(Long.valueOf(m_Folders.size() + m_Libraries.size() + m_Revisions.size()));
  }

  /** @param searchText The text the names must contain. */
  public void setSearchText(String searchText)
  {
    m_SearchText = (searchText == null || searchText.trim().isEmpty()) ? null : searchText.trim();
  }

  /** @param folderConstraintGUID The folder below which to search, or null. */
  public void setFolderConstraintGUID(String folderConstraintGUID)
  {
    m_FolderConstraintGUID = folderConstraintGUID;
  }

  /** @param revisionSearch Whether documents are searched. */
  public void setRevisionSearch(boolean revisionSearch)
  {
    m_RevisionSearch = revisionSearch;
  }

  /** @param folderSearch Whether folders are searched. */
  public void setFolderSearch(boolean folderSearch)
  {
    m_FolderSearch = folderSearch;
  }

  /** @param librarySearch Whether libraries are searched. */
  public void setLibrarySearch(boolean librarySearch)
  {
    m_LibrarySearch = librarySearch;
  }

  /** @param includeFolderShortcuts Whether folder shortcuts are among the folders. */
  public void setIncludeFolderShortcuts(boolean includeFolderShortcuts)
  {
    m_IncludeFolderShortcuts = includeFolderShortcuts;
  }

  /** @param includeLibrariesInFolderSearchList Whether libraries are among the folders. */
  public void setIncludeLibrariesInFolderSearchList(boolean includeLibrariesInFolderSearchList)
  {
    m_IncludeLibrariesInFolderSearchList = includeLibrariesInFolderSearchList;
  }

  /** @return The folders found. */
  public ArrayList<Folder> getFolders()
  {
    return m_Folders;
  }

  /** @return The libraries found. */
  public List<Library> getLibraries()
  {
    return m_Libraries;
  }

  /** @return The documents found (their latest revisions). */
  public List<Revision> getRevisions()
  {
    return m_Revisions;
  }
}
