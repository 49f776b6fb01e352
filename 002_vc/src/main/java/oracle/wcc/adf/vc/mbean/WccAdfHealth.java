/*
 * Answers two management queries about the current WCC instance by reading private members through
 * reflection. One query calls the configuration manager's getEnvironment for that instance, reads
 * three Boolean fields from the result, and joins them as key=value pairs separated by semicolons.
 * The other reads the instance's connection field and reports the URL and user name when it holds
 * a RidcConnectionImpl. Both catch any exception and return text instead of throwing, so a caller
 * always gets a string. The registration callbacks do nothing.
 */
package oracle.wcc.adf.vc.mbean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.util.LocalizationUtils;
import oracle.wcc.adf.vc.mbean.resources.WccAdfHealthBundle;
import oracle.wcc.ridc.adfca.RidcConnection;
import oracle.wcc.ridc.adfca.framework.RidcConnectionImpl;

/**
 * WccAdfHealth has the implementation for the WccAdfHealthMBean interface functions reporting whether
 * features are enabled (framework folders, auto suggest, dynamic conversion) and Content Server connection information
 *
 */
public class WccAdfHealth implements WccAdfHealthMBean, MBeanRegistration {

    @Override
    public String getMandatoryCSFeaturesInfo() {
        String errorMessage = null;
        // The flags start false, but the result only lists them when all three reads succeed; any
        // failure returns the error text instead.
        Boolean isFrameworkFoldersEnabledValue = false;
        Boolean isAutoSuggestEnabledValue = false;
        Boolean isDynamicConversionEnabledValue = false;

        ConfigurationManager cm = ConfigurationManager.getInstance();

        try {
            // getEnvironment is looked up on the manager's runtime class itself, with a single
            // WccInstance parameter; setAccessible lets it be called even when it is not public.
            Class[] paramTypes = {WccInstance.class};
            Method getEnv = cm.getClass().getDeclaredMethod("getEnvironment", paramTypes);
            getEnv.setAccessible(true);

            // Passes null to WccContext, which decides which instance that yields.
            WccInstance wccInstance = WccContext.getWccInstance(null);
            Object[] params = { wccInstance };
            Object environment = getEnv.invoke(cm, params);

            // Each name is a field on the environment object, not a method, and is read through
            // getEnvironmentConfiguration.
            isFrameworkFoldersEnabledValue = this.getEnvironmentConfiguration(environment, "isFrameworkFoldersEnabled");
            isAutoSuggestEnabledValue = this.getEnvironmentConfiguration(environment, "isAutoSuggestEnabled");
            isDynamicConversionEnabledValue = this.getEnvironmentConfiguration(environment, "isDynamicConversionEnabled");

        } catch (Exception e) {
            // When the exception carries no message of its own, as a wrapping exception from
            // Method.invoke may not, the message of its cause is used.
            if(e.getMessage()!=null){
                errorMessage = e.getLocalizedMessage();
            }else{
                errorMessage = e.getCause().getLocalizedMessage();
            }
        }
        if(errorMessage != null){
            return errorMessage;
        }
        StringBuilder sb = new StringBuilder();
        // Result example:
        // FrameworkFoldersEnabled=true;AutoSuggestEnabled=false;DynamicConversionEnabled=true,
        // with no trailing semicolon; a field holding null prints as null.
        sb.append("FrameworkFoldersEnabled=" + isFrameworkFoldersEnabledValue + ";");
        sb.append("AutoSuggestEnabled=" + isAutoSuggestEnabledValue + ";");
        sb.append("DynamicConversionEnabled=" + isDynamicConversionEnabledValue);
        return sb.toString();
    }

    @Override
    public String getContentServerConnectionInfo() {
        // Becomes true only when the field holds a RidcConnectionImpl; any other RidcConnection
        // type, or none, is reported as not connected.
        boolean csConnectionState = false;
        RidcConnectionImpl connImpl = null;
        String errorMessage = null;
        try {
            // Getting the current WCC Instance
            WccInstance wccInstance = WccContext.getWccInstance(null);

            // Accessing the "m_RidcConnection" value member field of WCC Instance.class
            Field ridcConnection = wccInstance.getClass().getDeclaredField("m_RidcConnection");
            // The field is private to the instance's class, so access must be opened before get
            // can read it.
            ridcConnection.setAccessible(true);
            RidcConnection m_RidcConnection = (RidcConnection)ridcConnection.get(wccInstance);

            // A null field fails the instanceof test anyway, so both null and other
            // implementations fall through to the failure message.
            if(m_RidcConnection != null && m_RidcConnection instanceof RidcConnectionImpl){
                connImpl = (RidcConnectionImpl) m_RidcConnection;
                csConnectionState = true;
            }
        } catch (Exception e) {
            // The exception text is kept so it can be put in front of the localized failure
            // message.
            errorMessage = e.getLocalizedMessage();
        }
        // The success message is filled with the connection URL and then the credential user name,
        // in that order.
        if(csConnectionState){
            return LocalizationUtils.formatMessage(WccAdfHealthBundle.class,
                                                   "MSG_WCCADF_CS_CONNECTION_SUCCESS",
                                                   new Object[]{connImpl.getPropConnectionUrl(),
                                                   connImpl.getPropCredentialUsername()});
        }
        // Returns the error message and the message for Unavailability of Content Server connection.
        return ((errorMessage != null ? errorMessage : "") + LocalizationUtils.formatMessage(WccAdfHealthBundle.class,
                                                               "MSG_WCCADF_CS_CONNECTION_FAILURE",
                                                               new Object[]{}));
    }

    @Override
    public ObjectName preRegister(MBeanServer mBeanServer, ObjectName objectName) throws Exception {
        return null;
    }

    @Override
    public void postRegister(Boolean aBoolean) {
    }

    @Override
    public void preDeregister() throws Exception {
    }

    @Override
    public void postDeregister() {
    }

    /**
     * Reads a field by its exact name as declared on the environment's own class, not its
     * superclasses. A wrong name throws NoSuchFieldException and a non-Boolean value throws
     * ClassCastException; the caller catches both.
     */
    private Boolean getEnvironmentConfiguration(Object environment, String feature) throws Exception {
        Field isFeatureEnabledField =
            environment.getClass().getDeclaredField(feature);
        isFeatureEnabledField.setAccessible(true);

        Boolean isFeatureEnabledValue = (Boolean) isFeatureEnabledField.get(environment);
        return isFeatureEnabledValue;
    }

}
