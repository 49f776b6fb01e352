/*
 * The health MBean registered at start as WccAdfMBeanLifeCycleListener does, and read back
 * through the platform MBean server: the content server's features and its connection.
 */
package oracle.wcc.adf.vc.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.adf.share.ADFContext;
import oracle.wcc.adf.vc.WccAdfMBeanLifeCycleListener;

import org.junit.Test;

/**
 * Reads the health MBean's attributes through JMX by name, as a management console would, rather
 * than calling the bean directly.
 */
public class WccAdfHealthTest
{
  @Test
  public void healthIsReadThroughThePlatformMBeanServer() throws Exception
  {
    // The user set here is the one the connection info must name at the assertion below.
    ADFContext.setCurrent(new ADFContext("sysadmin"));
    WccAdfMBeanLifeCycleListener listener = new WccAdfMBeanLifeCycleListener();
    listener.contextInitialized(null);
    try
    {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      ObjectName name = new ObjectName(listener.WCCADF_MBEAN_OBJECT_NAME);
      assertEquals("FrameworkFoldersEnabled=true;AutoSuggestEnabled=true;DynamicConversionEnabled=true",
        server.getAttribute(name, "MandatoryCSFeaturesInfo"));
      String connection = (String)server.getAttribute(name, "ContentServerConnectionInfo");
      // The connection text is also the failure message, so a mismatch shows what was actually
      // read.
      assertTrue(connection, connection.contains("idc://localhost:4444") && connection.contains("sysadmin"));
    }
    finally
    {
      // Runs even when an assertion fails, so the listener's teardown is never skipped.
      listener.contextDestroyed(null);
    }
  }
}
