/*
 * Stand-in for the content server: the services of each user's asset basket.
 */
package contentserver;

/**
 * The Asset services.
 */
public final class AssetServices
{
  private AssetServices()
  {
  }

  static void register(ContentServer server)
  {
  }
}
