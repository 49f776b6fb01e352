/*
 * Tests of the privilege bits turned into permission codes and back.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.wcc.adf.model.Privilege.Permission;

import org.junit.Test;

public class PrivilegeTest
{
  @Test
  public void bitsToCodes()
  {
    // Bits 1, 2 and 32 give the codes R, W and T, so write is included and delete is not.
    Privilege privilege = new Privilege(Long.valueOf(1 + 2 + 32));
    assertEquals("RWT", privilege.getPrivilegeCodes());
    assertTrue(privilege.isIncludeWritePermission());
    assertFalse(privilege.isIncludeDeletePermission());
    assertTrue(privilege.isIncludeRestrictedPermission());
    // The RWDA value keeps only bits 1 to 8: 35 gives 3. The annotation value keeps 32.
    assertEquals(3L, privilege.getPrivilegeRWDAValue());
    assertEquals(32L, privilege.getPrivilegeAnnotationsValue());
  }

  @Test
  public void codesToBits()
  {
    long value = 0;
    // Sums the value of each permission whose code is found in "RWDAH".
    for (Permission permission : Permission.values())
    {
      if ("RWDAH".contains(permission.getCode()))
      {
        value += permission.getValue();
      }
    }
    // R, W, D and A give 1+2+4+8 = 15, and H gives 64, so 79, which turns back into "RWDAH".
    assertEquals(15L + 64L, value);
    assertEquals("RWDAH", new Privilege(Long.valueOf(value)).getPrivilegeCodes());
  }
}
