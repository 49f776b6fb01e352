/*
 * Request-scoped holder of the components bound on the pages of the search bars, keyed by the
 * view-scoped SearchBarBean that owns each, so the components themselves are never kept in view
 * state.
 */
package oracle.wcc.adf.vc.search;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.input.RichInputText;

/**
 * Backing bean of the search bars, found as #{wccSearchBarBackingBean}.
 */
@ManagedBean(name="wccSearchBarBackingBean")
@RequestScoped
public class SearchBarBackingBean
{
    private final Map<Object, RichInputText> m_ItSearchTexts = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static SearchBarBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccSearchBarBackingBean}", SearchBarBackingBean.class);
    }

    /**
     * @return The search text input of each SearchBarBean.
     */
    public Map<Object, RichInputText> getItSearchTexts()
    {
        return m_ItSearchTexts;
    }
}
