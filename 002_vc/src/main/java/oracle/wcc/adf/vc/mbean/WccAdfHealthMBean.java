/*
 * The management interface of WccAdfHealth: its two read-only attributes, the content server
 * features the UI needs and the state of the connection to the content server.
 */
package oracle.wcc.adf.vc.mbean;

/**
 * Health of the web UI, as shown over JMX.
 */
public interface WccAdfHealthMBean
{
    /**
     * @return Which mandatory content server features are enabled.
     */
    String getMandatoryCSFeaturesInfo();

    /**
     * @return Whether the content server can be reached, and where.
     */
    String getContentServerConnectionInfo();
}
