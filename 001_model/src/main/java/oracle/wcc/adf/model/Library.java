/*
 * A library: a folder (fIsLibrary) of a type (fLibraryType 1 for an enterprise library, 2 for a
 * system library).
 */
package oracle.wcc.adf.model;

import java.util.Map;

/**
 * A library.
 */
public class Library extends Folder
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty writable library, e.g. for a create.
   */
  public Library()
  {
    super();
    setValue("fIsLibrary", "1");
  }

  /**
   * @param wccInstanceName The content server's connection name.
   * @param values The server's values of the library.
   * @param writable Whether the values may be changed.
   */
  Library(String wccInstanceName, Map<String, String> values, boolean writable)
  {
    super(wccInstanceName, values, writable);
  }

  /** @param fLibraryType The library's type: 1 enterprise, 2 system. */
  public void setFLibraryType(int fLibraryType)
  {
    setValue("fLibraryType", String.valueOf(fLibraryType));
  }

  /** @return Whether this is an enterprise library. */
  public boolean isEnterpriseLibrary()
  {
    return isInEnterpriseLibrary();
  }

  /** @return Whether this is a system library. */
  public boolean isSystemLibrary()
  {
    return isInSystemLibrary();
  }
}
