/*
 * Tests of a user's update through UserManager, read back from the content server stand-in.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserManagerTest
{
  @Test
  public void updateIsReadBack()
  {
    ModelTestSupport.signIn("carol");
    UserManager manager = UserManager.getInstance();
    // Changes are only made on a writable copy of the user read from the server.
    User user = manager.getCurrentUserForUpdate(ModelTestSupport.instance()).createWritableCopy();
    user.setDFullName("Carol C. Clark");
    user.setDUserTimeZone("Europe/London");
    assertTrue(user.isDirty());
    manager.update(user);

    // The user is read from the server again, not from the copy that was changed.
    User readBack = manager.getCurrentUserForUpdate(ModelTestSupport.instance());
    assertEquals("Carol C. Clark", readBack.getDFullName());
    assertEquals("Europe/London", readBack.getDUserTimeZone());
    // The e-mail was not set on the copy, and the update keeps the server's value.
    assertEquals("carol@localhost", readBack.getDEmail());
  }
}
