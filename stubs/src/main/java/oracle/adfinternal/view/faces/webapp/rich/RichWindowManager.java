/*
 * Stand-in for the host UI framework's window manager, which Trinidad uses through
 * RichWindowManagerFactory. A window is a page the browser shows: every form carries its window id
 * in a hidden field, so a postback keeps its window, and a request without one (a page loaded
 * afresh) opens a new window. The windows of a session are kept in the session until unloaded.
 */
package oracle.adfinternal.view.faces.webapp.rich;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.myfaces.trinidad.context.Window;
import org.apache.myfaces.trinidad.context.WindowManager;
import org.apache.myfaces.trinidad.event.WindowLifecycleListener;

/**
 * The windows of the session.
 */
public class RichWindowManager extends WindowManager
{
  private static final String WINDOW_ID_PARAM = "_windowId";
  private static final String WINDOWS_KEY = RichWindowManager.class.getName() + ".windows";
  private static final String CURRENT_KEY = RichWindowManager.class.getName() + ".current";
  private static final AtomicLong s_LastWindowId = new AtomicLong();

  /**
   * The window of the request: the one its form names, or a new one.
   */
  @Override
  public Window getCurrentWindow(ExternalContext context)
  {
    Map<String, Object> requestMap = context.getRequestMap();
    RichWindow window = (RichWindow) requestMap.get(CURRENT_KEY);
    if (window == null)
    {
      String id = context.getRequestParameterMap().get(WINDOW_ID_PARAM);
      if (id == null)
        id = "w" + s_LastWindowId.incrementAndGet();
      Map<String, RichWindow> windows = windows(context);
      window = windows.get(id);
      if (window == null)
        windows.put(id, window = new RichWindow(id));
      else
        window.m_New = false;
      requestMap.put(CURRENT_KEY, window);
    }
    return window;
  }

  /**
   * The session's windows by id.
   */
  @Override
  public Map<String, ? extends Window> getWindows(ExternalContext context)
  {
    return windows(context);
  }

  /**
   * Forgets the window; a later request from it opens it again under the same id.
   *
   * @param unused not used by the stand-in
   */
  public void unloadWindow(ExternalContext context, String windowId, Object unused)
  {
    windows(context).remove(windowId);
  }

  @SuppressWarnings("unchecked")
  private static Map<String, RichWindow> windows(ExternalContext context)
  {
    Map<String, Object> sessionMap = context.getSessionMap();
    synchronized (context.getSession(true))
    {
      Map<String, RichWindow> windows = (Map<String, RichWindow>) sessionMap.get(WINDOWS_KEY);
      if (windows == null)
        sessionMap.put(WINDOWS_KEY, windows = new ConcurrentHashMap<String, RichWindow>());
      return windows;
    }
  }

  /**
   * Writes the current window's id into the form being rendered.
   */
  @Override
  public void writeState(FacesContext context) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("input", null);
    writer.writeAttribute("type", "hidden", null);
    writer.writeAttribute("name", WINDOW_ID_PARAM, null);
    writer.writeAttribute("value", getCurrentWindow(context.getExternalContext()).getId(), null);
    writer.endElement("input");
  }

  /**
   * Not supported: the stand-in tells no one of windows opening or closing.
   */
  @Override
  public void addWindowLifecycleListener(ExternalContext context, WindowLifecycleListener listener)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Not supported: the stand-in tells no one of windows opening or closing.
   */
  @Override
  public void removeWindowLifecycleListener(ExternalContext context,
                                            WindowLifecycleListener listener)
  {
    throw new UnsupportedOperationException();
  }

  private static final class RichWindow extends Window
  {
    private static final long serialVersionUID = 1L;

    private final String m_Id;
    private final Map<String, Object> m_WindowMap = new HashMap<String, Object>();
    private boolean m_New = true;

    RichWindow(String id)
    {
      m_Id = id;
    }

    @Override
    public String getId()
    {
      return m_Id;
    }

    @Override
    public LifecycleState getLifecycleState()
    {
      return LifecycleState.OPEN;
    }

    @Override
    public Usage getUsage()
    {
      return Usage.FRAME;
    }

    @Override
    public boolean isNew()
    {
      return m_New;
    }

    @Override
    public Map<String, Object> getWindowMap()
    {
      return m_WindowMap;
    }
  }
}
