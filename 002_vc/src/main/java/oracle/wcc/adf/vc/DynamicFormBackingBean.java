/*
 * Request-scoped holder of the components bound on the pages of the dynamic forms, keyed by the
 * view-scoped DynamicFormBean that owns each, so the components themselves are never kept in view
 * state.
 */
package oracle.wcc.adf.vc;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;

/**
 * Backing bean of the dynamic forms, found as #{wccDynamicFormBackingBean}.
 */
@ManagedBean(name="wccDynamicFormBackingBean")
@RequestScoped
public class DynamicFormBackingBean
{
    private final Map<Object, RichPanelGroupLayout> m_PglFdls = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_PglForms = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static DynamicFormBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccDynamicFormBackingBean}", DynamicFormBackingBean.class);
    }

    /**
     * @return The form div of each DynamicFormBean.
     */
    public Map<Object, RichPanelGroupLayout> getPglFdls()
    {
        return m_PglFdls;
    }

    /**
     * @return The form panel of each DynamicFormBean.
     */
    public Map<Object, RichPanelGroupLayout> getPglForms()
    {
        return m_PglForms;
    }
}
