/*
 * Exposes the skin family and skin version from the WCC configuration to JSF through an
 * application-scoped bean named wccTrinidadConfigBean. Each getter reads WccContext's
 * configuration again on every call, so the bean keeps no state of its own.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccLogger;

@ManagedBean(name = "wccTrinidadConfigBean")
@ApplicationScoped
public class TrinidadConfigBean implements Serializable
{
    /**
     * The logger.
     */
    private static final WccLogger s_Logger = WccLogger.getLogger();

    /**
     * Construct a trinidad configuration bean.
     */
    public TrinidadConfigBean()
    {
        s_Logger.log(Level.FINE, "constructor");
    }

    /**
     * Gets the skin family to use.
     *
     * @return the skin family to use
     */
    public String getSkinFamily()
    {
        // Whatever the configuration returns, including null, is passed through unchanged.
        return WccContext.getWccConfiguration().getSkinFamily();
    }

    /**
     * Gets the skin version.
     *
     * @return the skin version
     */
    public String getSkinVersion()
    {
        return WccContext.getWccConfiguration().getSkinVersion();
    }
}
