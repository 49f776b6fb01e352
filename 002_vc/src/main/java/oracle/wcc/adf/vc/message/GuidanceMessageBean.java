/*
 * Tracks one guidance message per view and decides whether its box shows it. The user can also
 * switch the message off with a checkbox. A message is set, marked rendered when the page reads
 * it, can be retired, and is cleared by the next refreshMessageBox. The box component is kept in
 * the guidance backing bean's map under this instance, so setMessageBox must run before
 * getMessageBox or closeMessageBox can find it. A disabled message is hidden in every phase, while
 * retirement hides it only during render response.
 */
package oracle.wcc.adf.vc.message;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.util.JsfUtils;

/**
 * Backend bean for the guidance message box.  Note that this bean is not used directly in the layout of the page.
 * The GuidanceMessageBackingBean instance on the layout searches for the current instance of this bean
 * via expression #{wccGuidanceMessageBean}.
 *
 */
@ManagedBean(name="wccGuidanceMessageBean")
@ViewScoped
public class GuidanceMessageBean implements Serializable
{
    private static final WccLogger s_Logger = WccLogger.getLogger();

    private WccGuidanceMessage m_Message = null;
    private boolean m_MessageRetired = false;

    public GuidanceMessageBean() {
        s_Logger.log(Level.FINE, "constructor");
    }

    /**
     *
     * @return The current GuidanceMessageBean instance
     */
    public static GuidanceMessageBean getCurrentInstance() {
        GuidanceMessageBean gmb = (GuidanceMessageBean)JsfUtils.resolveExpression("#{wccGuidanceMessageBean}");
        if (gmb == null)
            throw new NullPointerException("Could not find a GuidanceMessageBean");
        return gmb;
    }

    /**
     * Register the guidance message box with this bean.  The message box is created in the GMB backing bean.
     * @param messageBox
     */
    public void setMessageBox(RichPanelGroupLayout messageBox) {
        GuidanceMessageBackingBean gmbb = GuidanceMessageBackingBean.getCurrentInstance();
        // The component is stored outside this serializable bean, keyed by this instance, so only
        // the same bean object finds it again.
        gmbb.getMessageBoxes().put(this, messageBox);

        JsfUtils.invokeJavaScript("oracle.wcc.adf.util.setAlertBoxAccProperties('" + messageBox.getClientId() + "');");
    }

    /**
     * @return The message box registered with this bean
     */
    public RichPanelGroupLayout getMessageBox() {
        GuidanceMessageBackingBean gmbb = GuidanceMessageBackingBean.getCurrentInstance();
        return (RichPanelGroupLayout)gmbb.getMessageBoxes().get(this);
    }

    public void setMessage(WccGuidanceMessage message) {
        this.m_Message = message;
        // A new message always starts unretired.
        m_MessageRetired = false;
    }

    public WccGuidanceMessage getMessage() {
        // Reading the message marks it rendered, which retireMessage requires before it will
        // retire it.
        if (m_Message != null && !m_Message.isRendered())
            m_Message.setRendered(true);

        return m_Message;
    }

    /**
     * @return true if the message box should be displayed on page.
     */
    public boolean isMessageBoxRendered() {
        PhaseId phaseId = FacesContext.getCurrentInstance().getCurrentPhaseId();
        // Example: a retired, enabled message gives false during render response but true in
        // earlier phases, so its components still handle events; a disabled message gives false in
        // both.
        boolean rendered = phaseId.equals(PhaseId.RENDER_RESPONSE) ? m_Message!=null && !m_Message.isDisabled() && !m_MessageRetired 
                                                                   : m_Message!=null && !m_Message.isDisabled();
        return rendered;
    }

    /**
     * The user clicks on the Close icon to close an alert. The alert box will be completely invisible afterward.
     * @param actionEvent
     */
    public void closeMessageBox(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        reset();
        UIComponent messageBox = getMessageBox();
        AdfFacesContext.getCurrentInstance().addPartialTarget(messageBox);
    }

    /**
     * When the user checks the checkbox, the guidance message is disabled.
     * @param valueChangeEvent
     */
    public void checkboxChangeListener(ValueChangeEvent valueChangeEvent) {
        // Only a new value equal to Boolean true disables the message; unchecking does not enable
        // it again, and m_Message must be set.
        if (valueChangeEvent.getNewValue().equals(true))
            m_Message.setDisabled(true);
    }

    public void refreshMessageBox(UIComponent messageBox) {
        assert messageBox != null;

        if (m_Message != null) {
            // A retired message is cleared first, so the redraw shows an empty box.
            if (m_MessageRetired) {
                reset();
                s_Logger.log(Level.FINEST, "clean up retired message");
            }
            // The box is redrawn only when a message was stored, retired or not.
            AdfFacesContext.getCurrentInstance().addPartialTarget(messageBox);
        }
    }

    public void retireMessage() {
        // Only a message the page has read and that is not yet retired is retired; repeat calls
        // change nothing.
        if (m_Message!=null && m_Message.isRendered() && !m_MessageRetired) {
            m_MessageRetired = true;
            s_Logger.log(Level.FINEST, " >>> Retire global message");
        }
    }

    public void restoreMessage() {
        // Lets a retired message show again at the next render, as long as no refresh has cleared
        // it in the meantime.
        if (m_MessageRetired) {
            m_MessageRetired = false;
            s_Logger.log(Level.FINEST, " <<< Restore global message");
        }
    }


    /**
     * Only the message and its retired flag are cleared; the disabled state belongs to the
     * discarded message object.
     */
    private void reset()
    {
        m_Message = null;
        m_MessageRetired = false;
    }
}
