/*
 * Tests of the list-of-values helpers over the content server stand-in's users, roles, security
 * groups, aliases and accounts: each search returns exactly the matching entries.
 */
package oracle.wcc.adf.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.model.SelectItem;

import oracle.adf.share.ADFContext;
import oracle.wcc.adf.vc.lov.LovSearchable;

import org.junit.After;
import org.junit.Test;

/**
 * Each call to values sets the acting user first, so one helper object can be queried as several
 * users, and its results follow whichever user is current at the time of the call.
 */
public class LovHelpersTest
{
  @After
  public void tearDown()
  {
    // Clears the thread's context, so a later test on this thread does not inherit the user left
    // by values or by a direct setCurrent.
    ADFContext.setCurrent(null);
  }

  /**
   * Sets the user, runs the instant search and keeps each item's value, not its label, in the
   * order the helper returns them. The count and the term are passed through unchanged.
   */
  private static List<Object> values(LovSearchable helper, String user, Integer count, String searchTerm)
  {
    ADFContext.setCurrent(new ADFContext(user));
    List<Object> values = new ArrayList<Object>();
    for (SelectItem item : helper.getInstantSearchResults(count, searchTerm))
    {
      values.add(item.getValue());
    }
    return values;
  }

  @Test
  public void usersMatchNameOrFullName()
  {
    // The term "AR" matches regardless of case: "alice" matches through the full name that the
    // next assertion reads as its label, and "carol" matches through its own name.
    assertEquals(Arrays.asList("alice", "carol"), values(new UserHelper(), "sysadmin", null, "AR"));
    // No user is set here, so this call runs with the sysadmin context left by the values call
    // just above.
    assertEquals("Alice Archer", new UserHelper().getInstantSearchResults(null, "alice").get(0).getLabel());
  }

  @Test
  public void countLimitsTheUsers()
  {
    // With a count of 2 and an empty term, only the first two users come back, in the helper's own
    // order.
    assertEquals(Arrays.asList("sysadmin", "alice"), values(new UserHelper(), "sysadmin", 2, ""));
  }

  @Test
  public void rolesMatch()
  {
    assertEquals(Arrays.asList("admin", "contributor", "guest"), values(new RoleHelper(), "bob", null, null));
    // Matching ignores case, so "Ues" finds "guest".
    assertEquals(Arrays.asList("guest"), values(new RoleHelper(""), "bob", null, "Ues"));
  }

  @Test
  public void securityGroupsAreThoseTheUserMayRead()
  {
    SecurityGroupHelper helper = new SecurityGroupHelper("", null);
    assertEquals(Arrays.asList("Public", "Secure"), values(helper, "sysadmin", null, null));
    assertEquals(Arrays.asList("Secure"), values(helper, "sysadmin", null, "sec"));
    // The same helper queried as bob returns only the group that bob may read.
    assertEquals(Arrays.asList("Public"), values(helper, "bob", null, null));
  }

  @Test
  public void aliasesMatch()
  {
    assertEquals(Arrays.asList("Editors"), values(new AliasHelper(), "bob", null, "edit"));
    assertEquals(Arrays.asList(), values(new AliasHelper(), "bob", null, "x"));
  }

  @Test
  public void accountsAreThoseOfTheUser()
  {
    assertEquals(Arrays.asList("Sales"), values(new AccountHelper(null), "bob", null, "sal"));
    // A user with no accounts gets an empty list, even with no term.
    assertEquals(Arrays.asList(), values(new AccountHelper(null), "carol", null, null));
  }

  @Test
  public void onlyListedEntriesAreValid()
  {
    // The context is set directly here, because isItemValid is called without going through
    // values.
    ADFContext.setCurrent(new ADFContext("sysadmin"));
    assertTrue(new RoleHelper().isItemValid(new SelectItem("guest")));
    // A prefix of a listed role is refused, so only an exact value is valid.
    assertFalse(new RoleHelper().isItemValid(new SelectItem("gue")));
  }
}
