/*
 * Request-scoped holder of the global message boxes: the panel components bound on the page,
 * keyed by the view-scoped GlobalMessageBean that owns each, so the components themselves are
 * never kept in view state.
 */
package oracle.wcc.adf.vc.message;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

/**
 * Backing bean of the global message boxes, found as #{wccGlobalMessageBackingBean}.
 */
@ManagedBean(name="wccGlobalMessageBackingBean")
@RequestScoped
public class GlobalMessageBackingBean
{
    private final Map m_MessageBoxes = new HashMap();

    /**
     * @return The instance of the current request.
     */
    public static GlobalMessageBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccGlobalMessageBackingBean}", GlobalMessageBackingBean.class);
    }

    /**
     * @return The message box (a RichPanelGroupLayout) of each GlobalMessageBean.
     */
    public Map getMessageBoxes()
    {
        return m_MessageBoxes;
    }
}
