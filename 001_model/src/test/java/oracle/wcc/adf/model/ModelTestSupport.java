/*
 * Test support: signs a user in on the current thread and reaches the content server stand-in
 * behind the default connection of the test settings.
 */
package oracle.wcc.adf.model;

import contentserver.ContentServer;

import oracle.adf.share.ADFContext;

/**
 * Helpers for the model's tests.
 */
public final class ModelTestSupport
{
  private ModelTestSupport()
  {
  }

  /**
   * Makes the user the signed-in user of this thread, with a fresh session.
   * @param user The user's name.
   */
  public static void signIn(String user)
  {
    ADFContext.setCurrent(new ADFContext(user));
  }

  /**
   * @return The default content server.
   */
  public static WccInstance instance()
  {
    return WccContext.getWccInstance(null);
  }

  /**
   * @return The content server stand-in behind the default connection.
   */
  public static ContentServer server()
  {
    return ContentServer.forPort(4444);
  }
}
