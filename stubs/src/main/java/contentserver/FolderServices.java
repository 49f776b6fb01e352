/*
 * Stand-in for the content server: the services of folders, libraries, shortcuts, favourites, follows and the folders' trash.
 */
package contentserver;

/**
 * The Folder services.
 */
public final class FolderServices
{
  private FolderServices()
  {
  }

  static void register(ContentServer server)
  {
  }
}
