/*
 * Request-scoped holder of the guidance message boxes: the panel components bound on the page,
 * keyed by the view-scoped GuidanceMessageBean that owns each, so the components themselves are
 * never kept in view state.
 */
package oracle.wcc.adf.vc.message;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

/**
 * Backing bean of the guidance message boxes, found as #{wccGuidanceMessageBackingBean}.
 */
@ManagedBean(name="wccGuidanceMessageBackingBean")
@RequestScoped
public class GuidanceMessageBackingBean
{
    private final Map m_MessageBoxes = new HashMap();

    /**
     * @return The instance of the current request.
     */
    public static GuidanceMessageBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccGuidanceMessageBackingBean}", GuidanceMessageBackingBean.class);
    }

    /**
     * @return The message box (a RichPanelGroupLayout) of each GuidanceMessageBean.
     */
    public Map getMessageBoxes()
    {
        return m_MessageBoxes;
    }
}
