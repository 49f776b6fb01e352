/*
 * Holds one library selection as a SelectItem and records its starting value as a string so that
 * changes can be detected. As a LovSearchable it runs instant library searches and returns only
 * libraries outside the system library. As a DynamicToolTipBean it builds a tooltip from the path
 * of a library given by GUID, following a shortcut to its target. Every item this class builds
 * uses the folder GUID as its value.
 */
package oracle.wcc.adf.vc;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.faces.model.SelectItem;

import oracle.wcc.adf.model.Folder;
import oracle.wcc.adf.model.FolderManager;
import oracle.wcc.adf.model.InstantSearchResultQuery;
import oracle.wcc.adf.model.Library;
import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.util.StringUtils;
import oracle.wcc.adf.vc.lov.DynamicToolTipBean;
import oracle.wcc.adf.vc.lov.LovSearchable;
import oracle.wcc.adf.vc.util.ParsedPath;

public class LibraryHelper
  implements LovSearchable, DynamicToolTipBean 
{
  private static final WccLogger s_Logger = WccLogger.getLogger();
 
  public static List<SelectItem> convertToSelectItems(final List<Library> libraries)
  {
    // The folder name is used for both the label and the description.
    final List<SelectItem> librariesAsSelectItems = new ArrayList<SelectItem>( libraries.size() );

    for (Library library : libraries)
      librariesAsSelectItems.add( new SelectItem(library.getFFolderGUID(), library.getFFolderName(), library.getFFolderName()) );

    return librariesAsSelectItems;
  }

  private final String m_OriginalValue;
  private SelectItem m_Library;

  public LibraryHelper(final String path, final String label, final String description)
  {
    m_Library = new SelectItem( path, label, description );
    // Recorded once from the initial path value; it is null when that path is null.
    m_OriginalValue = LibraryHelper.toString( m_Library );
  }

  public String getOriginalValue()
  { return m_OriginalValue; }

  public void setLibrary(final SelectItem selectItem)
  { m_Library = selectItem; }

  public SelectItem getLibrary()
  { return m_Library; }

  public boolean isDirty()
  {
    // Compares value strings only. For example, original "A" with the current value null gives
    // true, and null against null gives false.
    return ( m_OriginalValue != null ) ? !m_OriginalValue.equals( toString() ) : ( toString() != null );
  }

  @Override
  public String toString()
  { return toString( m_Library ); }

  /**
   * A null item value gives null rather than the string "null".
   */
  private static String toString(final SelectItem library)
  { return ( library.getValue() != null ) ? library.getValue().toString() : null; }

  //
  // LovSearchable :
  //

  @Override
  public List<SelectItem> getInstantSearchResults(final Integer count, String searchTerm)
  {
    // Turns an empty search term into null before it is passed to the query.
    searchTerm = StringUtils.normalizeEmptyStringToNull( searchTerm );

    final InstantSearchResultQuery searchResultQry = new InstantSearchResultQuery();
    searchResultQry.setMaxItemCount( count );
    searchResultQry.setLibrarySearch(true);
    searchResultQry.setSearchText( searchTerm );

    searchResultQry.executeQuery();
    List<Library>libraries=  searchResultQry.getLibraries();
    //filter out system-libs.
    List<Library> filteredList= new ArrayList<Library>();
    for (Library library : libraries)
    {
      // Libraries in the system library are left out of the returned list.
      if (!library.isInSystemLibrary()) filteredList.add(library);
    }
    return LibraryHelper.convertToSelectItems( filteredList );
  }

  @Override
  public boolean isItemValid(final SelectItem item)
  {
    // Returns false for every item.
    return false;
  }
 
  public String getDynamicTooltip(String libraryId)
  {
    String tooltip=null;
    ParsedPath m_ParsedPath = null;
    Folder folder = null;
    try
    {
      // If the GUID names a shortcut, the tooltip is built from the path of its target instead of
      // the shortcut itself.
      folder = FolderManager.getInstance().findByGuid(null, libraryId);
      if (folder.isShortcut())
      {
        m_ParsedPath = new ParsedPath(folder.getTarget());
      }
      else
      {
        m_ParsedPath = new ParsedPath(folder);
      }
      tooltip = m_ParsedPath.getTooltip();
    }
    catch (WccException wccException)
    {
      // A lookup failure is logged only at FINEST, and the method returns null, meaning no
      // tooltip.
      s_Logger.log(Level.FINEST, "The user does not have RW access to this library OR the item with the specified folderGUID does not exist, Library Id = "+ libraryId, new Object[] {});
    }
    return tooltip;
  }
}
