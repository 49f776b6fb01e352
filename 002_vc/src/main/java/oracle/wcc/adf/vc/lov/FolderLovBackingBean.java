/*
 * Request-scoped holder of the components bound on the pages of the folder lists of values, keyed
 * by the view-scoped FolderLovBean that owns each, so the components themselves are never kept in
 * view state.
 */
package oracle.wcc.adf.vc.lov;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;

/**
 * Backing bean of the folder lists of values, found as #{wccFolderLovBackingBean}.
 */
@ManagedBean(name="wccFolderLovBackingBean")
@RequestScoped
public class FolderLovBackingBean
{
    private final Map<FolderLovBean, RichPanelGroupLayout> m_FolderLovTopPgls = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static FolderLovBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccFolderLovBackingBean}", FolderLovBackingBean.class);
    }

    /**
     * @return The top panel of each FolderLovBean.
     */
    public Map<FolderLovBean, RichPanelGroupLayout> getFolderLovTopPgls()
    {
        return m_FolderLovTopPgls;
    }
}
