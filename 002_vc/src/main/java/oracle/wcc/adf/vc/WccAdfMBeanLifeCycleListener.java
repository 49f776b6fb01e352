/*
 * Registers a WccAdfHealth MBean with the JVM's platform MBean server when the web application
 * starts, and removes it when the application stops. Both steps build the same object name from
 * one field, so the name used to unregister always matches the name used to register.
 */
package oracle.wcc.adf.vc;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.wcc.adf.model.WccException;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.vc.mbean.WccAdfHealth;

/**
 * This class helps in registering and unregistering the MBean.
 */
public class WccAdfMBeanLifeCycleListener implements ServletContextListener
{
    private final static WccLogger s_Logger = WccLogger.getLogger();
    /**
     * An instance field, not a static one. Changing this string changes the JMX name under which
     * the health bean can be found, for both registration and removal.
     */
    public final String WCCADF_MBEAN_OBJECT_NAME = "oracle.wcc.adf:type=WccAdfHealth";

    /** True only while the bean registered by this listener instance is in place. */
    private volatile boolean m_Registered = false;

    /**
     * Register the MBean.
     * @param servletContextEvent
     */
    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent)
    {
        try
        {
            // Get the platform MBeanServer
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            // Create the MBean
            WccAdfHealth mbean = new WccAdfHealth();
            
            // Uniquely identify the MBean and register it with the MBeanServer
            ObjectName oname = new ObjectName(WCCADF_MBEAN_OBJECT_NAME);
            // Skips registration if a bean with this name already exists, for example from another
            // application in the same JVM. Registering twice would make registerMBean throw.
            if (!mbs.isRegistered(oname))
            {
                mbs.registerMBean(mbean, oname);
                m_Registered = true;
                s_Logger.log(Level.FINE, "Web UI MBean registered successfully in the platform mbean server.");
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a malformed name or a rejected registration, is wrapped with
            // error code "30002" and rethrown, so the context initialization fails instead of
            // continuing without the bean.
            throw WccException.getException("30002", e);
        }
    }

    /**
     * Unregister the MBean.
     * @param servletContextEvent
     */
    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent)
    {
        try
        {
            // Get the platform MBeanServer
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            // Unregisters only a bean that this listener registered. If the bean is absent, the
            // exception is caught below.
            if (m_Registered)
            {
                m_Registered = false;
                mbs.unregisterMBean(new ObjectName(WCCADF_MBEAN_OBJECT_NAME));
                s_Logger.log(Level.FINE, "Web UI MBean unregistered successfully in the platform mbean server.");
            }
        }
        catch (Exception e)
        {
            // Failures here are only logged at FINE level, so application shutdown always
            // proceeds.
            s_Logger.log(Level.FINE, "Error unregistering Web UI MBean.", e);
        }
    }

}
