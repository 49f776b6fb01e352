/*
 * Stand-in for the host UI framework's server listener, the tag serverListener with the attributes
 * type and method, placed inside the component that sends the client event. The browser sends the
 * event without script, as request parameters of a form post named by that component's client id:
 * "<clientId>:event" carries the type, and "<clientId>:param.<name>" a parameter as a String,
 * "<clientId>:number.<name>" as a Double, "<clientId>:boolean.<name>" as a Boolean, and
 * "<clientId>:json.<name>" a JSON value as the browser's script holds it (an object as a Map, an array
 * as an ArrayList, a number as a Double, true or false as a Boolean). The listener of that type
 * decodes them into a ClientEvent of the enclosing component and calls its method with it
 * in the invoke-application phase. It writes nothing to the page.
 */
package oracle.adf.view.rich.render;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.el.ELContext;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;
import javax.faces.event.PhaseId;

/**
 * Calls a method with the client events of one type that the enclosing component receives.
 */
public class ServerListener extends UIComponentBase
{
  /**
   * Carries the client event to this listener, which calls the method with it.
   */
  private static class Delivery extends FacesEvent
  {
    private final ClientEvent m_Event;

    Delivery(UIComponent listener, ClientEvent event)
    {
      super(listener);
      m_Event = event;
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener)
    {
      return false;
    }

    @Override
    public void processListener(FacesListener listener)
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * The family of this listener, which has no renderer.
   */
  @Override
  public String getFamily()
  {
    return ServerListener.class.getName();
  }

  /**
   * Rendered in every phase but the render-response phase: it decodes, yet takes no place in the
   * enclosing component's layout.
   */
  @Override
  public boolean isRendered()
  {
    return getFacesContext().getCurrentPhaseId() != PhaseId.RENDER_RESPONSE;
  }

  /**
   * Queues the client event that the request parameters carry, as the header comment tells.
   */
  @Override
  public void decode(FacesContext context)
  {
    UIComponent source = getParent();
    String prefix = source.getClientId(context) + ":";
    Map<String, String> request = context.getExternalContext().getRequestParameterMap();
    String type = (String) getAttributes().get("type");
    if (type == null || !type.equals(request.get(prefix + "event")))
      return;
    Map<String, Object> parameters = new HashMap<String, Object>();
    for (Map.Entry<String, String> entry : request.entrySet())
    {
      String name = entry.getKey();
      String value = entry.getValue();
      if (name.startsWith(prefix + "param."))
        parameters.put(name.substring(prefix.length() + 6), value);
      else if (name.startsWith(prefix + "number."))
        parameters.put(name.substring(prefix.length() + 7), Double.valueOf(value));
      else if (name.startsWith(prefix + "boolean."))
        parameters.put(name.substring(prefix.length() + 8), Boolean.valueOf(value));
      else if (name.startsWith(prefix + "json."))
        parameters.put(name.substring(prefix.length() + 5), json(value));
    }
    Delivery delivery = new Delivery(this, new ClientEvent(source, type, parameters));
    delivery.setPhaseId(PhaseId.INVOKE_APPLICATION);
    queueEvent(delivery);
  }

  /**
   * Decodes a JSON parameter, as the header comment tells.
   */
  private static Object json(String value)
  {
    try
    {
      return decode(new ObjectMapper().readTree(value));
    }
    catch (IOException ioe)
    {
      throw new FacesException("A client event parameter is not JSON: " + value, ioe);
    }
  }

  private static Object decode(JsonNode node)
  {
    if (node.isObject())
    {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      for (Iterator<Map.Entry<String, JsonNode>> fields = node.fields(); fields.hasNext();)
      {
        Map.Entry<String, JsonNode> field = fields.next();
        map.put(field.getKey(), decode(field.getValue()));
      }
      return map;
    }
    if (node.isArray())
    {
      ArrayList<Object> list = new ArrayList<Object>();
      for (JsonNode element : node)
        list.add(decode(element));
      return list;
    }
    if (node.isNumber())
      return Double.valueOf(node.doubleValue());
    if (node.isBoolean())
      return Boolean.valueOf(node.booleanValue());
    return node.isNull() ? null : node.asText();
  }

  /**
   * Calls the method with the delivered client event.
   */
  @Override
  public void broadcast(FacesEvent event)
  {
    super.broadcast(event);
    if (!(event instanceof Delivery))
      return;
    FacesContext context = getFacesContext();
    ELContext elContext = context.getELContext();
    context.getApplication().getExpressionFactory()
      .createMethodExpression(elContext, getValueExpression("method").getExpressionString(), null,
                              new Class<?>[] { ClientEvent.class })
      .invoke(elContext, new Object[] { ((Delivery) event).m_Event });
  }
}
