/*
 * Keeps one outcome message per view and decides whether the global message box and its popup show
 * it. A message is set, marked rendered the first time the page reads it, and retired by the
 * popup, dialog or link handlers. A retired message stays stored but is hidden during render
 * response, and the next refresh clears it through reset. The box component is kept in the backing
 * bean's map under this instance, so setMessageBox must run before getMessageBox, closeMessageBox
 * or the screen-reader link path can find it. In screen-reader mode the link handlers close or
 * hide the popup themselves.
 */
package oracle.wcc.adf.vc.message;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.PhaseId;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.component.rich.layout.RichPanelGroupLayout;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.wcc.adf.model.Revision;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.TaskFlowBean;
import oracle.wcc.adf.vc.util.JsfUtils;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * Backend bean for the global message box.  Note that this bean is not used directly in the layout of the page.
 * The GlobalMessageBackingBean instance on the layout searches for the current instance of this bean
 * via expression #{wccGlobalMessageBean}.
 *
 */
@ManagedBean(name="wccGlobalMessageBean")
@ViewScoped
public class GlobalMessageBean implements Serializable
{
    private static final WccLogger s_Logger = WccLogger.getLogger();

    // The main message instance
    private WccOutcomeMessage m_Message = null;
    // If a message becomes retired, then it is no longer displayed in the message box even if it's registered in this bean.
    private boolean m_MessageRetired = false;
    // Flag indicating whether message content is displayed in message details or is totally hidden.
    private boolean m_DetailsDisclosed = false;
    // Flag indicating whether the popup holding message content is already shown to end user.
    private boolean m_PopupShown = false;

    public GlobalMessageBean() {
        s_Logger.log(Level.FINE, "constructor");
    }

    /**
     *
     * @return The current GlobalMessageBean instance
     */
    public static GlobalMessageBean getCurrentInstance() {
        // Resolving the EL name lets the JSF managed bean facility return or create the
        // view-scoped instance.
        GlobalMessageBean gmb = (GlobalMessageBean)JsfUtils.resolveExpression("#{wccGlobalMessageBean}");
        if (gmb == null)
            throw new NullPointerException("Could not find a GlobalMessageBean");
        return gmb;
    }

    /**
     * Register the global message box with this bean.  The message box is created in the GMB backing bean.
     * @param messageBox
     */
    public void setMessageBox(RichPanelGroupLayout messageBox) {
        GlobalMessageBackingBean gmbb = GlobalMessageBackingBean.getCurrentInstance();
        // The component is kept outside this serializable bean, keyed by this instance, so
        // getMessageBox finds it only for the same bean object.
        gmbb.getMessageBoxes().put(this, messageBox);

        // The client id goes into a script call so the browser can set accessibility properties on
        // the rendered box.
        JsfUtils.invokeJavaScript("oracle.wcc.adf.util.setAlertBoxAccProperties('" + messageBox.getClientId() + "');");
    }

    /**
     * @return The message box registered with this bean
     */
    public RichPanelGroupLayout getMessageBox() {
        GlobalMessageBackingBean gmbb = GlobalMessageBackingBean.getCurrentInstance();
        return (RichPanelGroupLayout)gmbb.getMessageBoxes().get(this);
    }

    public void setMessage(WccOutcomeMessage message) {
        this.m_Message = message;
        // A new message always starts unretired, even if the previous one was retired.
        m_MessageRetired = false;
        m_PopupShown = false;
    }

    public WccOutcomeMessage getMessage() {
        // Reading the message marks it rendered; retireMessage acts only on rendered messages, so
        // a message the page never read cannot be retired.
        if (m_Message != null && !m_Message.isRendered())
            m_Message.setRendered(true);

        return m_Message;
    }

    /**
     * @return true if a message is registered and not retired
     */
    public boolean isMessageRegistered() {
        return m_Message != null && !m_MessageRetired;
    }

    /**
     * @param type
     * @return true if a message of the same type is registered and not retired
     */
    public boolean isMessageRegistered(WccOutcomeMessage.MessageType type) {
        assert type != null;
        return m_Message != null && !m_MessageRetired && m_Message.getType()==type;
    }

    public void setDetailsDisclosed(boolean detailsDisclosed)
    {
        m_DetailsDisclosed = detailsDisclosed;
    }

    public boolean isDetailsDisclosed() {
        return m_DetailsDisclosed;
    }

    /**
     * @return true if the message box should be displayed on page.
     */
    public boolean isMessageBoxRendered() {
        PhaseId phaseId = FacesContext.getCurrentInstance().getCurrentPhaseId();
        // During render response a retired message is hidden. In other phases any stored message
        // counts as rendered, so components inside the box still take part in event handling.
        boolean rendered = phaseId.equals(PhaseId.RENDER_RESPONSE) ? m_Message!=null && !m_MessageRetired : m_Message!=null;

        return rendered;
    }

    /**
     * The user clicks on the Close icon to close an alert. The alert box will be completely invisible afterward.
     * @param actionEvent
     */
    public void closeMessageBox(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        // Clears the message first; the box lookup goes through the backing bean's map, which
        // reset does not touch.
        reset();
        UIComponent messageBox = getMessageBox();
        // Redraws the box, which now renders nothing because no message is stored.
        AdfFacesContext.getCurrentInstance().addPartialTarget(messageBox);
    }

    public void refreshMessageBox(UIComponent messageBox) {
        assert messageBox != null;

        // With no message nothing is redrawn; a retired message is cleared first, so the redraw
        // shows an empty box.
        if (m_Message != null) {
            if (m_MessageRetired) {
                reset();
                s_Logger.log(Level.FINEST, "clean up retired message");
            }
            AdfFacesContext.getCurrentInstance().addPartialTarget(messageBox);
        }
    }

    public void refreshMessagePopup(UIComponent messageBox) {
        if (m_Message != null) {
            if (m_MessageRetired) {
                reset();
                // Clearing this lets the popup open again for the next message.
                m_PopupShown = false;
                s_Logger.log(Level.FINER, "clean up retired message");
            }
            else {
                String compId = "gmbPopup";
                RichPopup gmbPopup = (RichPopup)JsfUtils.findComponentViaParent(messageBox, compId, true);
                if (gmbPopup == null)
                    s_Logger.log(Level.FINER, "Could not locate the message popup");
                else if (gmbPopup != null && !m_PopupShown) {
                    s_Logger.log(Level.FINER, " ... show message popup");
                    gmbPopup.show(new RichPopup.PopupHints());
                    m_PopupShown = true;
                }
            }
        }
    }

    /**
     * Retire the current message so that no rendering.
     */
    public void retireMessage() {
        // Only a message the page has read can be retired; a repeat call changes nothing and logs
        // nothing.
        if (m_Message!=null && m_Message.isRendered() && !m_MessageRetired) {
            m_MessageRetired = true;
            s_Logger.log(Level.FINER, " >>> Retire global message");
        }
    }

    /**
     * Restore the message so that it is rendered on the next request.
     */
    public void restoreMessage() {
        if (m_MessageRetired) {
            m_MessageRetired = false;
            s_Logger.log(Level.FINER, " <<< Restore global message");
        }
    }

    /**
     * Either disclose or hide the message details
     * @param actionEvent
     */
    public void detailsLinkListener(ActionEvent actionEvent) {
        Profiler.captureEventHandler();
        // Each click flips the flag; restoreMessage then undoes any retirement, so the message
        // stays shown after the toggle.
        m_DetailsDisclosed = !m_DetailsDisclosed;

        restoreMessage();
    }

    /**
     * Handles a click on the embedded link of the message.
     * @param actionEvent
     */
    public void embeddedLinkListener(ActionEvent actionEvent) {
        s_Logger.log(Level.FINE, "ENTER, phase ID = ", FacesContext.getCurrentInstance().getCurrentPhaseId());
        Profiler.captureEventHandler();

        /* Invoke any manually-specified BC methods
         */
        String linkExpr = m_Message.getLinkExpression();
        // m_Message must already be set. When a link expression is present, it is called with the
        // payload and the clicked component as its two arguments.
        Serializable linkPayload = m_Message.getLinkPayload();
        UIComponent component = actionEvent.getComponent();

        if (linkExpr != null) {
            Object [] params = new Object[] {linkPayload, component};
            Class [] paramType = new Class[] {Serializable.class, UIComponent.class};
            // The parameter types are fixed as Serializable and UIComponent, so the target method
            // must accept exactly those two.
            JsfUtils.resolveMethodExpression(linkExpr, null, paramType, params);
        }

        // In screen-reader mode the popup is cancelled after the link action has run.
        if (RequestContext.Accessibility.SCREEN_READER == RequestContext.getCurrentInstance().getAccessibilityMode()) {
            RichPopup gmbPopup = (RichPopup) JsfUtils.findComponentViaParent(component, "gmbPopup");
            gmbPopup.cancel();
        }
    }


    /**
     * Resolves the outcome of the embedded doc properties link.
     * @return
     */
    public String getEmbeddedDocLinkOutcome() {
        s_Logger.log(Level.FINE, "ENTER, phase ID = ", FacesContext.getCurrentInstance().getCurrentPhaseId());

        boolean isScreenReaderMode = RequestContext.getCurrentInstance().getAccessibilityMode()
                                                   == RequestContext.Accessibility.SCREEN_READER;
        // In screen-reader mode a call after the message was retired returns null, so the link
        // causes no navigation.
        if (isScreenReaderMode && m_MessageRetired) {
            s_Logger.log(Level.FINER, "message already retired, skip this method");
            return null;
        }

        assert m_Message.isDocPropertiesLink();

        Serializable linkPayload = m_Message.getLinkPayload();

        // The payload must be a Revision; its dID and dDocName are put in request scope through
        // TaskFlowBean before the outcome is resolved.
        Revision revision = (Revision)linkPayload;
        BigInteger dID = revision.getDID();
        String dDocName = revision.getDDocName();

        TaskFlowBean.setRequestScopeDID(dID);
        TaskFlowBean.setRequestScopeDDocName(dDocName);

        if (isScreenReaderMode) {
            // In screen-reader mode the message is retired and its popup hidden before navigation,
            // so the alert does not stay open.
            retireMessage();
            UIComponent messageBox = getMessageBox();
            if (messageBox != null) {
                RichPopup gmbPopup = (RichPopup)JsfUtils.findComponentViaParent(messageBox, "gmbPopup", true);
                if (gmbPopup != null) {
                    s_Logger.log(Level.FINER, "... message popup to be hidden");
                    gmbPopup.hide();
                }
            }
        }

        // For an embedded doc properties alert, the target of this link must be a region holding wccTaskFlowBean.
        // The method expression is the getDocPropertiesOutcome() method of the task flow bean.
        String outcome =
            (String)JsfUtils.resolveMethodExpression("#{pageFlowScope.wccTaskFlowBean.getDocPropertiesOutcome}",
                                                     String.class,
                                                     new Class[0],
                                                     new Object[0]);
        // Returns whatever the task flow bean's method returns, and JSF uses it as the navigation
        // outcome of the link.
        return outcome;
    }

    /**
     * Handle cancel event on a popup window.
     * @param popupCanceledEvent
     */
    public void messagePopupCanceled(PopupCanceledEvent popupCanceledEvent) {
        Profiler.captureEventHandler();
        s_Logger.log(Level.FINE, "ENTER");
        // Dismissing the popup retires the message, so it is hidden at render and cleared at the
        // next refresh.
        retireMessage();
    }

    /**
     * Handle an event on a dialog window.
     * @param dialogEvent
     */
    public void messageDialogListener(DialogEvent dialogEvent) {
        s_Logger.log(Level.FINE, "ENTER");
        // Retires the message whatever the dialog outcome.
        retireMessage();
    }

    /**
     * Clears the message and its retired and disclosure flags, but leaves m_PopupShown and the
     * registered box as they are.
     */
    private void reset()
    {
        m_Message = null;
        m_MessageRetired = false;
        m_DetailsDisclosed = false;
    }
}
