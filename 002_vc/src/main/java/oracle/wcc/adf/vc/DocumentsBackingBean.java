/*
 * Request-scoped holder of the components bound on the pages of the document listing, keyed by the
 * view-scoped DocumentsBean that owns each, so the components themselves are never kept in view
 * state.
 */
package oracle.wcc.adf.vc;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.data.RichTree;
import oracle.adf.view.rich.component.rich.layout.RichPanelBorderLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.component.rich.layout.RichPanelStretchLayout;
import oracle.adf.view.rich.component.rich.output.RichInlineFrame;

/**
 * Backing bean of the document listing, found as #{wccDocumentsBackingBean}.
 */
@ManagedBean(name="wccDocumentsBackingBean")
@RequestScoped
public class DocumentsBackingBean
{
    private final Map<Object, RichPanelBorderLayout> m_ToolBars = new HashMap<>();
    private final Map<Object, RichTree> m_LhsFolderTrees = new HashMap<>();
    private final Map<Object, RichTree> m_RuiFolderTrees = new HashMap<>();
    private final Map<Object, RichInlineFrame> m_InlineFrames = new HashMap<>();
    private final Map<Object, RichInlineFrame> m_PsFrames = new HashMap<>();
    private final Map<Object, RichPanelGroupLayout> m_NoDcsMsgBoxes = new HashMap<>();
    private final Map<Object, RichPanelStretchLayout> m_ListingTitles = new HashMap<>();
    private final Map<Object, RichPanelStretchLayout> m_ListingBreadcrumbs = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static DocumentsBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccDocumentsBackingBean}", DocumentsBackingBean.class);
    }

    /**
     * @return The toolbar of each DocumentsBean.
     */
    public Map<Object, RichPanelBorderLayout> getToolBars()
    {
        return m_ToolBars;
    }

    /**
     * @return The left-hand folder tree of each DocumentsBean.
     */
    public Map<Object, RichTree> getLhsFolderTrees()
    {
        return m_LhsFolderTrees;
    }

    /**
     * @return The RUI folder tree of each DocumentsBean.
     */
    public Map<Object, RichTree> getRuiFolderTrees()
    {
        return m_RuiFolderTrees;
    }

    /**
     * @return The inline frame of each DocumentsBean.
     */
    public Map<Object, RichInlineFrame> getInlineFrames()
    {
        return m_InlineFrames;
    }

    /**
     * @return The psFrame inline frame of each DocumentsBean.
     */
    public Map<Object, RichInlineFrame> getPsFrames()
    {
        return m_PsFrames;
    }

    /**
     * @return The message box shown in place of the inline frame of each DocumentsBean.
     */
    public Map<Object, RichPanelGroupLayout> getNoDcsMsgBoxes()
    {
        return m_NoDcsMsgBoxes;
    }

    /**
     * @return The listing title of each DocumentsBean.
     */
    public Map<Object, RichPanelStretchLayout> getListingTitles()
    {
        return m_ListingTitles;
    }

    /**
     * @return The listing breadcrumb of each DocumentsBean.
     */
    public Map<Object, RichPanelStretchLayout> getListingBreadcrumbs()
    {
        return m_ListingBreadcrumbs;
    }
}
