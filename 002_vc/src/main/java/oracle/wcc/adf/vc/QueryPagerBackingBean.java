/*
 * Request-scoped holder of the components bound on the pages of the query pagers, keyed by the
 * view-scoped QueryPager that owns each, so the components themselves are never kept in view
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
 * Backing bean of the query pagers, found as #{wccQueryPagerBackingBean}.
 */
@ManagedBean(name="wccQueryPagerBackingBean")
@RequestScoped
public class QueryPagerBackingBean
{
    private final Map<Object, RichPanelGroupLayout> m_PagingBars = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static QueryPagerBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccQueryPagerBackingBean}", QueryPagerBackingBean.class);
    }

    /**
     * @return The paging bar of each QueryPager.
     */
    public Map<Object, RichPanelGroupLayout> getPagingBars()
    {
        return m_PagingBars;
    }
}
