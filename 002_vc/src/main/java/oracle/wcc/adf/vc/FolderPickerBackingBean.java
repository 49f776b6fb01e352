/*
 * Request-scoped holder of the components bound on the pages of the folder pickers, keyed by the
 * view-scoped FolderPickerBean that owns each, so the components themselves are never kept in view
 * state.
 */
package oracle.wcc.adf.vc;

import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.output.RichInlineFrame;

/**
 * Backing bean of the folder pickers, found as #{wccFolderPickerBackingBean}.
 */
@ManagedBean(name="wccFolderPickerBackingBean")
@RequestScoped
public class FolderPickerBackingBean
{
    private final Map<Object, RichInlineFrame> m_DcsPickerInlineFrames = new HashMap<>();
    private final Map<Object, RichInputText> m_FpErrors = new HashMap<>();

    /**
     * @return The instance of the current request.
     */
    public static FolderPickerBackingBean getCurrentInstance()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().evaluateExpressionGet(context,
            "#{wccFolderPickerBackingBean}", FolderPickerBackingBean.class);
    }

    /**
     * @return The inline frame of the picker of each FolderPickerBean.
     */
    public Map<Object, RichInlineFrame> getDcsPickerInlineFrames()
    {
        return m_DcsPickerInlineFrames;
    }

    /**
     * @return The error input of each FolderPickerBean.
     */
    public Map<Object, RichInputText> getFpErrors()
    {
        return m_FpErrors;
    }
}
