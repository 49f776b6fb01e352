/*
 * Backs a popup for adding a server. When the popup is fetched, the form is reset with the
 * instance's CGI and WebDAV URLs and the application base URL. The add action calls a client-side
 * script with the button's client id, the typed server name and the base URL, each value escaped
 * for a single-quoted JavaScript literal. A client event callback and the cancel button both close
 * the popup with id addServerPopup.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.logging.Level;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.RichPopup;
import oracle.adf.view.rich.event.PopupFetchEvent;
import oracle.adf.view.rich.render.ClientEvent;
import oracle.wcc.adf.model.ConfigurationManager;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccInstance;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.util.JsfUtils;
import oracle.wcc.adf.vc.util.UrlUtils;

/**
 * Support bean for the add server popup.
 * <p/>
 */
@ManagedBean(name = "wccDisConfigBean")
@ViewScoped
public class DISConfigBean
  implements Serializable
{
  private static final WccLogger s_Logger = WccLogger.getLogger();


  private String m_ServerName;
  private String m_Cgi_url;
  private String m_Webdav_url;
  private String m_Ui_url;

  public DISConfigBean()
  {
    s_Logger.log(Level.FINE, "constructor");
  }

  public void setServerName(String ServerName)
  {
    m_ServerName = ServerName;
  }

  public String getServerName()
  {
    return m_ServerName;
  }

  public void setCgi_url(String cgi_url)
  {
    m_Cgi_url = cgi_url;
  }

  public String getCgi_url()
  {
    return m_Cgi_url;
  }

  public void setWebdav_url(String webdav_url)
  {
    m_Webdav_url = webdav_url;
  }

  public String getWebdav_url()
  {
    return m_Webdav_url;
  }

  /**
   * Has no setter; only resetAddServerForm assigns this value.
   */
  public String getUi_url()
  {
    return m_Ui_url;
  }

  public void addServer(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();

    try
    {
      UIComponent component = actionEvent.getComponent();

      // Example: a name O'Brien is sent as O\'Brien inside the quotes. A null name is written as
      // the text null, because string concatenation prints a null reference that way.
      JsfUtils.invokeJavaScript("oracle.wcc.adf.applet.addServer('" +
                                component.getClientId() + "','" +
                                escapeJavaScript(getServerName()) + "','" +
                                escapeJavaScript(getUi_url()) + "');");
    }
    catch (Exception exp)
    {
      WccExceptionHandler.handleException(exp);
    }
  }

  public void coaoAddServerCallback(ClientEvent clientEvent)
  {
    // Client event handler that only closes the popup; it uses nothing from the event except its
    // component.
    Profiler.captureEventHandler();
    UIComponent component = clientEvent.getComponent();

    RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(component, "addServerPopup");
    popup.cancel();
  }

  public void resetAddServerForm(PopupFetchEvent popupFetchEvent)
  {
    Profiler.captureEventHandler();

    WccInstance wccInstance = WccContext.getWccInstance(null);
    ConfigurationManager cm = ConfigurationManager.getInstance();

    // The name starts empty each time the popup opens, while the URL fields are recomputed from
    // the current configuration.
    m_ServerName = null;

    m_Cgi_url = cm.getHttpAbsoluteCgiUrl(wccInstance);
    m_Webdav_url = cm.getHttpAbsoluteCgiUrlWebdav(wccInstance);
    m_Ui_url = UrlUtils.getApplicationServletBaseUrl();
  }

  public void handleCancelButton(ActionEvent actionEvent)
  {
    Profiler.captureEventHandler();

    UIComponent component = actionEvent.getComponent();
    RichPopup popup = (RichPopup) JsfUtils.findComponentViaParent(component, "addServerPopup");
    popup.cancel();
  }

  /**
   * Escapes a value for use inside a single-quoted JavaScript string literal.
   * <code>null</code> is returned unchanged.
   */
  private static String escapeJavaScript(String value)
  {
    // Null is returned unchanged, so callers that concatenate the result get the text null.
    if (value == null)
    {
      return null;
    }

    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
      // Backslash is escaped first in effect, since each character is handled once; the added
      // escapes are therefore not doubled.
      case '\\': sb.append("\\\\"); break;
      case '\'': sb.append("\\'"); break;
      case '"': sb.append("\\\""); break;
      case '\n': sb.append("\\n"); break;
      case '\r': sb.append("\\r"); break;
      // Angle brackets become unicode escapes, so text such as a closing script tag cannot end an
      // enclosing script block.
      case '<': sb.append("\\u003c"); break;
      case '>': sb.append("\\u003e"); break;
      default: sb.append(c); break;
      }
    }
    return sb.toString();
  }
}
