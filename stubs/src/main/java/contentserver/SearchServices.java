/*
 * Stand-in for the content server: the services of search and browse over the store.
 */
package contentserver;

/**
 * The Search services.
 */
public final class SearchServices
{
  private SearchServices()
  {
  }

  static void register(ContentServer server)
  {
  }
}
