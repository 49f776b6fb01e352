/*
 * Tests of what the owner of a library may do to it against what a reader may.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

import oracle.wcc.adf.model.CapabilitiesManager.Capability;

import org.junit.Test;

/**
 * Signs in first as the creator and then as another user, and compares the answers for the same
 * five capabilities on the same library.
 */
public class CapabilitiesManagerTest
{
  @Test
  public void ownerAgainstReader()
  {
    ModelTestSupport.signIn("alice");
    Library library = new Library();
    library.setFLibraryType(1);
    library.setFFolderName("Capabilities" + System.nanoTime());
    library = (Library)FolderManager.getInstance().create(library);
    EnumSet<Capability> asked = EnumSet.of(Capability.COPY, Capability.UPDATE_METADATA, Capability.DELETE,
      Capability.UPDATE_SECURITY_GROUP, Capability.CHECK_OUT);

    Map<String, Boolean> owner = CapabilitiesManager.getInstance().getCapabilities(Collections.singletonList(library), asked);
    // The creator gets every capability asked for except CHECK_OUT.
    assertEquals(Arrays.asList(true, true, true, true, false), values(owner));

    ModelTestSupport.signIn("bob");
    Map<String, Boolean> reader = CapabilitiesManager.getInstance().getCapabilities(Collections.singletonList(library), asked);
    // Signed in as bob, who did not create the library, only COPY comes back true.
    assertEquals(Arrays.asList(true, false, false, false, false), values(reader));
  }

  /**
   * Reads the map in one fixed order so it can be compared with a list; a capability missing from
   * the map shows as null.
   */
  private static java.util.List<Boolean> values(Map<String, Boolean> capabilities)
  {
    return Arrays.asList(capabilities.get("COPY"), capabilities.get("UPDATE_METADATA"), capabilities.get("DELETE"),
      capabilities.get("UPDATE_SECURITY_GROUP"), capabilities.get("CHECK_OUT"));
  }
}
