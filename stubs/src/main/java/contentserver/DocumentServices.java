/*
 * Stand-in for the content server: the services of documents, revisions, their files and renditions, check-out and the documents' trash.
 */
package contentserver;

/**
 * The Document services.
 */
public final class DocumentServices
{
  private DocumentServices()
  {
  }

  static void register(ContentServer server)
  {
  }
}
