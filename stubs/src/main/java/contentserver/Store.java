/*
 * Stand-in for the content server: the content it holds, shared by its service areas. Each
 * record is a map of the server's field names to values: folders and libraries (f* fields, keyed
 * by fFolderGUID), document revisions (d* and x* fields, keyed by dID, with their files' bytes),
 * and shortcuts (keyed by their GUID).
 */
package contentserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The content store.
 */
public class Store
{
  /** Folders and libraries by fFolderGUID. */
  public final Map<String, Map<String, String>> folders = new LinkedHashMap<String, Map<String, String>>();
  /** Document revisions by dID. */
  public final Map<String, Map<String, String>> revisions = new LinkedHashMap<String, Map<String, String>>();
  /** The files of revisions by dID, then by rendition name ("primaryFile" for the checked-in file). */
  public final Map<String, Map<String, byte[]>> files = new LinkedHashMap<String, Map<String, byte[]>>();
  /** Shortcuts to documents and folders by their GUID. */
  public final Map<String, Map<String, String>> links = new LinkedHashMap<String, Map<String, String>>();

  private int m_LastId;

  /**
   * @return A new number for a dID or a revision, increasing.
   */
  public synchronized int nextId()
  {
    return ++m_LastId;
  }

  /**
   * @return A new GUID.
   */
  public String newGuid()
  {
    return UUID.randomUUID().toString().replace("-", "").toUpperCase();
  }
}
