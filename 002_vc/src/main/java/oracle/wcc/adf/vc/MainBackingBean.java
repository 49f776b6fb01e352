/*
 * Request-scoped holder of the components bound on the main page, keyed by the view-scoped
 * MainBean that owns each, so the components themselves are never kept in view state.
 */
package oracle.wcc.adf.vc;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.RichMenuBar;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.layout.RichToolbar;

/**
 * Backing bean of the main page, found as #{wccMainBackingBean}.
 */
@ManagedBean(name="wccMainBackingBean")
@RequestScoped
public class MainBackingBean
{
    private final Map<Object, RichPanelGroupLayout> m_WccListViewRowCsses = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_WccThumbnailViewBorderCsses = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_BrandingBars = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_TabBars = new HashMap<>();
    private final Map<Object, RichToolbar> m_PinningBars = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_AccPinningBars = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_UserToolbars = new HashMap<>();
    private final Map<Object, RichMenuBar> m_UserMenuBars = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_PglMainViews = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static MainBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccMainBackingBean}", MainBackingBean.class);
    }

    /**
     * @return The list view row style panel of each MainBean.
     */
    public Map<Object, RichPanelGroupLayout> getWccListViewRowCsses()
    {
        return m_WccListViewRowCsses;
    }

    /**
     * @return The thumbnail view border style panel of each MainBean.
     */
    public Map<Object, RichPanelGroupLayout> getWccThumbnailViewBorderCsses()
    {
        return m_WccThumbnailViewBorderCsses;
    }

    /**
     * @return The branding bar of each MainBean.
     */
    public Map<Object, RichPanelGroupLayout> getBrandingBars()
    {
        return m_BrandingBars;
    }

    /**
     * @return The tab bar of each MainBean.
     */
    public Map<Object, RichPanelGroupLayout> getTabBars()
    {
        return m_TabBars;
    }

    /**
     * @return The pinning bar of each MainBean.
     */
    public Map<Object, RichToolbar> getPinningBars()
    {
        return m_PinningBars;
    }

    /**
     * @return The accessible pinning bar of each MainBean.
     */
    public Map<Object, RichPanelGroupLayout> getAccPinningBars()
    {
        return m_AccPinningBars;
    }

    /**
     * @return The user toolbar of each MainBean.
     */
    public Map<Object, RichPanelGroupLayout> getUserToolbars()
    {
        return m_UserToolbars;
    }

    /**
     * @return The user menu bar of each MainBean.
     */
    public Map<Object, RichMenuBar> getUserMenuBars()
    {
        return m_UserMenuBars;
    }

    /**
     * @return The main view panel of each MainBean.
     */
    public Map<Object, RichPanelGroupLayout> getPglMainViews()
    {
        return m_PglMainViews;
    }
}
