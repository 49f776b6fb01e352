/*
 * Stand-in for the host UI framework's window manager factory. Trinidad finds it through
 * META-INF/services/org.apache.myfaces.trinidad.context.WindowManagerFactory in the stand-ins' jar.
 */
package oracle.adfinternal.view.faces.webapp.rich;

import javax.faces.context.ExternalContext;

import org.apache.myfaces.trinidad.context.WindowManager;
import org.apache.myfaces.trinidad.context.WindowManagerFactory;

/**
 * Gives the one RichWindowManager.
 */
public class RichWindowManagerFactory extends WindowManagerFactory
{
  private static final RichWindowManager s_WindowManager = new RichWindowManager();

  /**
   * The window manager, for Trinidad.
   */
  @Override
  public WindowManager getWindowManager(ExternalContext context)
  {
    return s_WindowManager;
  }

  /**
   * The window manager.
   */
  public static RichWindowManager getCurrentWindowManager(ExternalContext context)
  {
    return s_WindowManager;
  }
}
