/*
 * Stand-in for the content server: the services of profiles and the metadata forms built from the field definitions.
 */
package contentserver;

/**
 * The Form services.
 */
public final class FormServices
{
  private FormServices()
  {
  }

  static void register(ContentServer server)
  {
  }
}
