/*
 * Stand-in for the host UI framework's popup. It always writes a div with its client id, so that a
 * partial refresh can reach it, and renders its children inside only while it is shown; the shown
 * state is kept in the component's state across requests. show() marks it shown and sends a
 * PopupFetchEvent to its popupFetchListener; hide() and cancel() mark it hidden, and cancel() of a
 * shown popup sends a PopupCanceledEvent to its popupCanceledListener. A listener is a method
 * expression, set by its setter or written as an attribute of the popup's tag. The children of a
 * hidden popup are not in the browser, so they take no part in decoding, validation or updates;
 * those of a popup that the request cancels are decoded but neither validated nor updated.
 *
 * The browser acts on a popup through a request parameter named by the popup's client id: "fetch"
 * shows it, "cancel" hides it with a PopupCanceledEvent, and an outcome of DialogEvent.Outcome
 * ("ok", "yes", "no") hides it with a DialogEvent to its dialogListener. These events reach the
 * listeners in the invoke-application phase.
 *
 * A shown popup with a popupCanceledListener renders a close link ("X", as the host's dialog close
 * icon), which posts the enclosing form with "<client id>=cancel" and the name and value of each
 * f:param child of the popup (such as a client event that the page sends when the popup closes).
 */
package oracle.adf.view.rich.component.rich;

import java.io.IOException;
import java.util.EnumMap;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIPanel;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;

import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.adf.view.rich.event.PopupFetchEvent;

import org.apache.myfaces.trinidad.component.UIXForm;
import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * The host framework's popup.
 */
public class RichPopup extends UIPanel
{
  private static final String SHOWN = "shown";

  private transient boolean m_ChildrenDecoded;

  /**
   * Where the popup would be placed on the screen. The stand-in renders a popup where it stands in
   * the page, so the hints are not used for layout.
   */
  public static class PopupHints extends EnumMap<PopupHints.HintTypes, Object>
  {
    /**
     * The kinds of hint.
     */
    public enum HintTypes
    {
      HINT_ALIGN_ID, HINT_ALIGN
    }

    /**
     * Where the popup goes relative to the component named by HINT_ALIGN_ID.
     */
    public enum AlignTypes
    {
      ALIGN_AFTER_START, ALIGN_AFTER_END
    }

    /**
     * Creates empty hints.
     */
    public PopupHints()
    {
      super(HintTypes.class);
    }

    /**
     * Adds a hint and returns these hints.
     */
    public PopupHints add(HintTypes type, Object value)
    {
      put(type, value);
      return this;
    }
  }

  /**
   * Shows the popup and sends it a PopupFetchEvent.
   */
  public void show(PopupHints hints)
  {
    setShown(true);
    broadcast(new PopupFetchEvent(this));
  }

  /**
   * Hides the popup.
   */
  public void hide()
  {
    setShown(false);
  }

  /**
   * Hides the popup and, if it was shown, sends it a PopupCanceledEvent.
   */
  public void cancel()
  {
    boolean shown = isShown();
    setShown(false);
    if (shown)
      broadcast(new PopupCanceledEvent(this));
  }

  /**
   * Sets the method called with each PopupFetchEvent.
   */
  public void setPopupFetchListener(MethodExpression listener)
  {
    getStateHelper().put("popupFetchListener", listener);
  }

  /**
   * Sets how the popup appears; kept in the popup's state.
   */
  public void setAnimate(String animate)
  {
    getStateHelper().put("animate", animate);
  }

  /**
   * Sets whether a click outside closes the popup; kept in the popup's state.
   */
  public void setAutoCancel(String autoCancel)
  {
    getStateHelper().put("autoCancel", autoCancel);
  }

  /**
   * Sets when the children are created; kept in the popup's state.
   */
  public void setChildCreation(String childCreation)
  {
    getStateHelper().put("childCreation", childCreation);
  }

  /**
   * Sets when the content is delivered; kept in the popup's state.
   */
  public void setContentDelivery(String contentDelivery)
  {
    getStateHelper().put("contentDelivery", contentDelivery);
  }

  /**
   * Acts on the request parameter named by the client id, as the header comment tells.
   */
  @Override
  public void decode(FacesContext context)
  {
    String action = context.getExternalContext().getRequestParameterMap().get(getClientId(context));
    if (action == null)
      return;
    FacesEvent event = "fetch".equals(action) ? new PopupFetchEvent(this)
      : "cancel".equals(action) ? new PopupCanceledEvent(this)
      : new DialogEvent(this, DialogEvent.Outcome.valueOf(action));
    setShown("fetch".equals(action));
    event.setPhaseId(PhaseId.INVOKE_APPLICATION);
    queueEvent(event);
  }

  /**
   * Decodes the children only if the popup is shown when the request comes; the popup itself always.
   */
  @Override
  public void processDecodes(FacesContext context)
  {
    m_ChildrenDecoded = isShown();
    if (m_ChildrenDecoded)
      super.processDecodes(context);
    else if (isRendered())
      decode(context);
    // A cancel, as the host's close, takes in none of the children's values; their client events
    // still reach their listeners.
    if ("cancel".equals(context.getExternalContext().getRequestParameterMap().get(getClientId(context))))
      m_ChildrenDecoded = false;
  }

  /**
   * Validates the children that were decoded.
   */
  @Override
  public void processValidators(FacesContext context)
  {
    if (m_ChildrenDecoded)
      super.processValidators(context);
  }

  /**
   * Updates the model from the children that were decoded.
   */
  @Override
  public void processUpdates(FacesContext context)
  {
    if (m_ChildrenDecoded)
      super.processUpdates(context);
  }

  /**
   * Hands the event to the listeners and then to the popup's method for its kind of event.
   */
  @Override
  public void broadcast(FacesEvent event)
  {
    super.broadcast(event);
    String name = event instanceof PopupFetchEvent ? "popupFetchListener"
      : event instanceof PopupCanceledEvent ? "popupCanceledListener" : "dialogListener";
    ELContext elContext = FacesContext.getCurrentInstance().getELContext();
    ValueExpression tagValue = getValueExpression(name);
    MethodExpression listener = tagValue == null ? (MethodExpression) getStateHelper().get(name)
      : FacesContext.getCurrentInstance().getApplication().getExpressionFactory()
          .createMethodExpression(elContext, tagValue.getExpressionString(), null,
                                  new Class<?>[] { event.getClass() });
    if (listener != null)
      listener.invoke(elContext, new Object[] { event });
  }

  /**
   * The popup renders its children itself.
   */
  @Override
  public boolean getRendersChildren()
  {
    return true;
  }

  /**
   * Opens the popup's div.
   */
  @Override
  public void encodeBegin(FacesContext context) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("div", this);
    writer.writeAttribute("id", getClientId(context), "id");
  }

  /**
   * Renders the children while the popup is shown.
   */
  @Override
  public void encodeChildren(FacesContext context) throws IOException
  {
    if (isShown())
    {
      encodeCloseLink(context);
      super.encodeChildren(context);
    }
  }

  /**
   * Renders the close link as the header comment tells, if the popup has a popupCanceledListener
   * and stands in a form.
   */
  private void encodeCloseLink(FacesContext context) throws IOException
  {
    UIComponent form = getParent();
    while (form != null && !(form instanceof UIXForm || form instanceof UIForm))
      form = form.getParent();
    if (form == null || (getValueExpression("popupCanceledListener") == null
                         && getStateHelper().get("popupCanceledListener") == null))
      return;
    String clientId = getClientId(context);
    StringBuilder parameters = new StringBuilder("{'").append(clientId).append("':'cancel'");
    for (UIComponent child : getChildren())
    {
      if (child instanceof UIParameter)
        parameters.append(",'").append(((UIParameter) child).getName()).append("':'")
          .append(((UIParameter) child).getValue()).append("'");
    }
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("a", this);
    writer.writeAttribute("id", clientId + "::close", null);
    writer.writeAttribute("href", "#", null);
    writer.writeAttribute("title", "Close", null);
    writer.writeAttribute("onclick", "submitForm('" + form.getClientId(context) + "',0,"
                          + parameters + "});return false;", null);
    writer.writeText("X", null);
    writer.endElement("a");
  }

  /**
   * Closes the popup's div.
   */
  @Override
  public void encodeEnd(FacesContext context) throws IOException
  {
    context.getResponseWriter().endElement("div");
  }

  private boolean isShown()
  {
    return Boolean.TRUE.equals(getAttributes().get(SHOWN));
  }

  private void setShown(boolean shown)
  {
    getAttributes().put(SHOWN, shown);
    RequestContext.getCurrentInstance().addPartialTarget(this);
  }
}
