/*
 * Tests of the configuration answers that the web UI relies on, through ConfigurationManager and
 * the content server stand-in.
 */
package oracle.wcc.adf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Set;

import contentserver.ConfigurationServices;

import org.junit.Before;
import org.junit.Test;

public class ConfigurationManagerTest
{
  private final ConfigurationManager m_Manager = ConfigurationManager.getInstance();

  @Before
  public void setUp()
  {
    ModelTestSupport.signIn("sysadmin");
    // Stores null under the environment key for this instance, so the checks below do not read an
    // environment cached by an earlier test.
    WccContext.putInSharedCache("Environment." + ModelTestSupport.instance().getName(), null, 0);
  }

  @Test
  public void environmentGivesVersionAndFeatureFlags()
  {
    WccInstance instance = ModelTestSupport.instance();
    assertEquals("12.2.1.4.0", m_Manager.getWccInstanceVersion(instance));
    assertTrue(m_Manager.isDynamicConversionEnabled(instance));
    assertTrue(m_Manager.isAccountsEnabled(instance));
    assertTrue(m_Manager.isTrashEnabled(instance));
    assertTrue(m_Manager.areDAMFeaturesAvailable(instance));
  }

  @Test
  public void missingFeaturesAreReportedThenEnabled()
  {
    WccInstance instance = ModelTestSupport.instance();
    // enabledComponents is the set the configuration services hold for the test server, so
    // removing a name here changes what the next check sees.
    Set<String> enabled = ConfigurationServices.configuration(ModelTestSupport.server()).enabledComponents;
    enabled.remove("PelveTec");
    try
    {
      // With true, the missing component is reported as false; the one-argument form below throws
      // error 10900 instead.
      assertFalse(m_Manager.areRequiredWccInstanceFeaturesAvailable(instance, true));
      try
      {
        m_Manager.areRequiredWccInstanceFeaturesAvailable(instance);
        fail("missing feature not reported");
      }
      catch (WccException wcce)
      {
        assertEquals(10900, wcce.getErrorNumber());
      }
      try
      {
        // Enabling adds the component but still throws 10902, because the server must restart
        // first; the next assertion shows the component was added anyway.
        m_Manager.enableWccInstanceMandatoryFeatures(instance);
        fail("a restart is needed after enabling");
      }
      catch (WccException wcce)
      {
        assertEquals(10902, wcce.getErrorNumber());
      }
      assertTrue(enabled.contains("PelveTec"));
      // The environment cached before enabling would still list the component as missing, so the
      // cache is cleared again before the check.
      WccContext.putInSharedCache("Environment." + instance.getName(), null, 0);
      assertTrue(m_Manager.areRequiredWccInstanceFeaturesAvailable(instance));
    }
    finally
    {
      // Put back even when an assertion fails, so later tests see the full set of components.
      enabled.add("PelveTec");
    }
  }

  @Test
  public void fieldLabelLengthAndDateFormat()
  {
    WccInstance instance = ModelTestSupport.instance();
    assertEquals("Title", m_Manager.getStandardFieldDisplayLabel(instance, "dDocTitle"));
    assertEquals(255, m_Manager.getFieldLength(instance, "dDocTitle"));
    // The date format is looked up by locale name; English-US gives a 12-hour pattern.
    assertEquals("M/d/yy h:mm a", m_Manager.getDateTimeFormat(instance, "English-US"));
  }

  @Test
  public void cgiAndWebdavUrls()
  {
    WccInstance instance = ModelTestSupport.instance();
    assertEquals("http://localhost:8080/wcc/cs/idcplg", m_Manager.getHttpAbsoluteCgiUrl(instance));
    assertEquals("http://localhost:8080/wcc/cs/idcplg/webdav", m_Manager.getHttpAbsoluteWebdavPath(instance));
  }

  @Test
  public void unknownServiceFails()
  {
    WccServiceInvoker invoker = WccServiceInvoker.getGlobalInstance();
    try
    {
      // Asking for a service the server does not know fails with 10001, and the message names the
      // service.
      invoker.getResponseBinder(invoker.createRequestBinder(ModelTestSupport.instance(), "NO_SUCH_SERVICE"),
        ModelTestSupport.instance().getAdminUserIdcContext());
      fail("unknown service answered");
    }
    catch (WccException wcce)
    {
      assertEquals(10001, wcce.getErrorNumber());
      assertTrue(wcce.getMessage().contains("NO_SUCH_SERVICE"));
    }
  }
}
