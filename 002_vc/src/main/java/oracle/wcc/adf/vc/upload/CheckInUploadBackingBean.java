/*
 * Request-scoped holder of the components bound on the pages of the check-in and upload dialogs,
 * keyed by the view-scoped CheckInUploadBean that owns each, so the components themselves are
 * never kept in view state.
 */
package oracle.wcc.adf.vc.upload;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;

/**
 * Backing bean of the check-in and upload dialogs, found as #{wccCheckInUploadBackingBean}.
 */
@ManagedBean(name="wccCheckInUploadBackingBean")
@RequestScoped
public class CheckInUploadBackingBean
{
    private final Map<Object, RichPanelGroupLayout> m_PglDropZones = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static CheckInUploadBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccCheckInUploadBackingBean}", CheckInUploadBackingBean.class);
    }

    /**
     * @return The drop zone panel of each CheckInUploadBean.
     */
    public Map<Object, RichPanelGroupLayout> getPglDropZones()
    {
        return m_PglDropZones;
    }
}
