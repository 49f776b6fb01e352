/*
 * Limits how many ADF Faces windows a web session may keep, evicting the least recently used one
 * when the configured maximum is exceeded. At the start of each restore-view phase, the listener
 * records the current window id and its path info in an access-ordered map held by a
 * session-scoped bean. Inserting a new id triggers the map's eviction hook. The hook picks a
 * victim, preferring not to evict the only "/wccmain" page, strips that window's Trinidad state
 * from the session, remembers its id in a second map and unloads it. A later request from a
 * remembered id is refused with a ViewExpiredException.
 */
package oracle.wcc.adf.vc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.application.ViewExpiredException;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.adf.controller.faces.lifecycle.JSFLifecycle;
import oracle.adf.controller.v2.lifecycle.PagePhaseEvent;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;
import oracle.adfinternal.view.faces.webapp.rich.RichWindowManager;
import oracle.adfinternal.view.faces.webapp.rich.RichWindowManagerFactory;
import oracle.wcc.adf.model.WccContext;
import oracle.wcc.adf.model.WccLogger;
import oracle.wcc.adf.model.impl.Profiler;
import oracle.wcc.adf.vc.util.JsfUtils;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.context.Window;
import org.apache.myfaces.trinidad.context.WindowManager;

/**
 * JSF Lifecycle listener that imposes a maximum number of ADF Faces root
 * windows per web session. The "oldest" windows are removed using an LRU
 * algorithm. Window limiting is disabled when the configured maximum number
 * of windows per session is not greater than zero.
 */
public class WindowTrackerPagePhaseListener implements PagePhaseListener {
   /**
    * Separator placed between entries of the multi-line debug dumps built at FINER and FINEST
    * levels.
    */
   private static final String NL = System.getProperty("line.separator");
   private static final WccLogger s_Logger = WccLogger.getLogger();

   /**
    * Constructor.
    */
   public WindowTrackerPagePhaseListener() {
      s_Logger.log(Level.FINE, "Constructor", new Object[] {});
   }

   /**
    * Invoked after each phase of the JSF lifecycle.
    * 
    * @param pagePhaseEvent The phase event.
    */
   @Override
   public void afterPhase(PagePhaseEvent pagePhaseEvent) {
      // nothing to do
   }

   /**
    * Invoked before each phase of the JSF lifecycle.
    * 
    * @param pagePhaseEvent The phase event.
    */
   @Override
   public void beforePhase(PagePhaseEvent pagePhaseEvent) {
      // Only the restore-view phase is handled, before the view is restored, so a discarded window
      // is rejected before any of its state is used.
      if (pagePhaseEvent.getPhaseId() == JSFLifecycle.JSF_RESTORE_VIEW_ID) {
         s_Logger.log(Level.FINER, "enter: JSF_RESTORE_VIEW", new Object[] {});
         // determine whether window limiting has been disabled
         WindowTrackerState windowTrackerState = WindowTrackerState.getCurrentInstance();
         // The maximum is read from configuration on every request, and zero or a negative value
         // disables tracking entirely, so neither map is touched; for example, a maximum of 0
         // records nothing.
         if (windowTrackerState.getMaxWindowsPerSession() > 0) {
            FacesContext fctx = FacesContext.getCurrentInstance();
            ExternalContext ectx = fctx.getExternalContext();
            HttpServletRequest request = (HttpServletRequest) ectx.getRequest();
            RequestContext rctx = RequestContext.getCurrentInstance();
            WindowManager wm = rctx.getWindowManager();
            synchronized (windowTrackerState) {
               MostRecentlyUsedWindows mostRecentlyUsedWindows = windowTrackerState.getMostRecentlyUsedWindows();
               MostRecentlyDiscardedWindows mostRecentlyDiscardedWindows = windowTrackerState.getMostRecentlyDiscardedWindows();
               // The id comes from the Trinidad window manager for this request's ExternalContext and
               // is the key shared by both maps and by the session attribute names removed on
               // eviction.
               String currentWindowId = wm.getCurrentWindow(ectx).getId();
               Profiler.captureWindowId(currentWindowId);
               if (mostRecentlyDiscardedWindows.containsKey(currentWindowId)) {
                  // This window has already been discarded. Expire the view to
                  // ensure that the user won't be allowed to modify the window content.
                  s_Logger.log(Level.FINER, "zombie window detected: ", new Object[] { currentWindowId });
                  // Dropping the id here means only the first request after discarding is refused; a
                  // further request with the same id would be recorded again as a new window.
                  mostRecentlyDiscardedWindows.remove(currentWindowId);
                  // Marking the response complete before throwing stops the remaining lifecycle
                  // phases from rendering for the discarded window.
                  fctx.responseComplete();
                  throw new ViewExpiredException("WINDOW_STATE_DISCARDED", null);
               }
               // The path info is kept as the map value because the eviction hook compares it with
               // "/wccmain" to recognise the root page.
               String pathInfo = request.getPathInfo();
               Profiler.capturePathInfo(pathInfo);
               // On the access-ordered map, putting an existing id only moves it to the most recent
               // end. A new id is also checked by removeEldestEntry, which is where the limit is
               // enforced.
               mostRecentlyUsedWindows.put(currentWindowId, pathInfo);
               if (s_Logger.isLoggable(Level.FINER)) {
                  // Iteration runs from least to most recently used, so the copied list is reversed
                  // to log the most recent window first.
                  List<Map.Entry<String, String>> mruWindows = new ArrayList<Map.Entry<String, String>>(mostRecentlyUsedWindows.entrySet());
                  Collections.reverse(mruWindows);
                  s_Logger.log(Level.FINER, "window: ", new Object[] { currentWindowId, "; pathInfo: ", pathInfo,
                                                                       "; MRU list: ", mruWindows });
                  // for debug purposes, log the current windows
                  Map<String, ? extends Window> windows = wm.getWindows(ectx);
                  // Ids are sorted so successive debug dumps list windows in a stable order.
                  List<String> windowIds = new ArrayList<String>(windows.keySet());
                  Collections.sort(windowIds);
                  StringBuilder sb = new StringBuilder();
                  sb.append(windows.size() + " windows:");
                  for (String windowId : windowIds) {
                     sb.append(NL + "  " + windowId + ": " + windows.get(windowId));
                  }
                  s_Logger.log(Level.FINER, sb.toString(), new Object[] {});
               }
            }
         }
         else {
            s_Logger.log(Level.FINER, "window limit disabled", new Object[] {});
         }
         s_Logger.log(Level.FINER, "exit: JSF_RESTORE_VIEW", new Object[] {});
      }
   }

   /**
    * State information for this class.
    */
   @ManagedBean(name = "wccWindowTrackerState")
   @SessionScoped
   public static class WindowTrackerState implements Serializable {
      /**
       * Both maps are transient, so after session serialization they come back null and the
       * getters below start empty maps, losing the earlier window history.
       */
      private transient MostRecentlyUsedWindows m_MostRecentlyUsedWindows;
      private transient MostRecentlyDiscardedWindows m_MostRecentlyDiscardedWindows;

      /**
       * Get the current instance of WindowTrackerState from the managed bean
       * called <b>wccWindowTrackerState</b>.
       *
       * @return current WindowTrackerState instance.
       */
      private static WindowTrackerState getCurrentInstance() {
         // Resolving the EL name returns the session's bean, with JSF creating it on first use in
         // the session.
         return (WindowTrackerState) JsfUtils.resolveExpression("#{wccWindowTrackerState}");
      }

      /**
       * Constructor.
       * 
       * Do not invoke this constructor directly. It is invoked automatically by
       * JSF by following the EL binding expression #{wccWindowTrackerState}.
       */
      public WindowTrackerState() {
         s_Logger.log(Level.FINE, "Constructor", new Object[] {});
         s_Logger.log(Level.FINE, "Maximum windows per session: ", new Object[] { getMaxWindowsPerSession() });
         m_MostRecentlyUsedWindows = null;
         m_MostRecentlyDiscardedWindows = null;
      }

      /**
       * Created lazily on first use, which also restores the map after deserialization left the
       * field null.
       */
      private MostRecentlyUsedWindows getMostRecentlyUsedWindows() {
         if (m_MostRecentlyUsedWindows == null) {
            m_MostRecentlyUsedWindows = new MostRecentlyUsedWindows();
         }
         return m_MostRecentlyUsedWindows;
      }

      private MostRecentlyDiscardedWindows getMostRecentlyDiscardedWindows() {
         if (m_MostRecentlyDiscardedWindows == null) {
            m_MostRecentlyDiscardedWindows = new MostRecentlyDiscardedWindows();
         }
         return m_MostRecentlyDiscardedWindows;
      }

      /**
       * The value is not stored in the bean; every caller reads the current configuration.
       */
      private int getMaxWindowsPerSession() {
         return WccContext.getWccConfiguration().getMaximumWindowsPerSession();
      }
   }


   /**
    * Map of windows keyed by window id. This data structure is used to find the
    * LRU (least recently used) window to be removed from the current web session.
    */
   private static class MostRecentlyUsedWindows extends LinkedHashMap<String, String> {
      /**
       * The third argument selects access order, so get and put move an entry to the end and the
       * eldest entry is the least recently used window.
       */
      private MostRecentlyUsedWindows() {
         super(16, 0.75f, true);
         s_Logger.log(Level.FINE, "Constructor", new Object[] {});
      }

      @Override
      protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
         // The hook runs inside put during the restore-view phase, which is why the current
         // FacesContext and request are available here.
         WindowTrackerState windowTrackerState = WindowTrackerState.getCurrentInstance();
         int maxWindowsPerSession = windowTrackerState.getMaxWindowsPerSession();
         // After an insertion the size exceeds the maximum by one. For example, with a maximum of
         // 3, a fourth distinct window makes the size 4, and one entry is evicted.
         if ((maxWindowsPerSession > 0) && (size() > maxWindowsPerSession)) {
            // discard an LRU window, but avoid discarding the root page
            Map.Entry<String,String> entryToRemove = eldest;
            // Spares a lone root page. If the eldest entry is "/wccmain", the remaining entries
            // are scanned. When another "/wccmain" entry exists, the eldest may still go;
            // otherwise the second-oldest entry is evicted. Example: A(/wccmain), B, C, then new D
            // with a maximum of 3 evicts B.
            if ("/wccmain".equals(entryToRemove.getValue())) {
               Iterator<Map.Entry<String, String>> entries = entrySet().iterator();
               // The size exceeds a positive maximum, so at least two entries exist and the two
               // next() calls below cannot run past the end.
               assert size() >= 2;
               // Skips the eldest entry, which is first in iteration order.
               entries.next();
               entryToRemove = entries.next();
               Map.Entry<String,String> entry = entryToRemove;
               while (true) {
                  if ("/wccmain".equals(entry.getValue())) {
                     // another root page exists, so the eldest one may be discarded
                     entryToRemove = eldest;
                     break;
                  }
                  else if (entries.hasNext()) {
                     entry = entries.next();
                  }
                  else {
                     break;
                  }
               }
            }
            String windowId = entryToRemove.getKey();
            String pathInfo = entryToRemove.getValue();
            s_Logger.log(Level.FINER, "removing LRU window: ", new Object[] { windowId, "=", pathInfo });
            // Removal is done explicitly, and the hook returns false, because the chosen entry may
            // not be the eldest, and returning true would always remove the eldest.
            remove(windowId);
            FacesContext fctx = FacesContext.getCurrentInstance();
            ExternalContext ectx = fctx.getExternalContext();
            HttpServletRequest request = (HttpServletRequest) ectx.getRequest();
            HttpSession session = request.getSession();
            // remove session attributes associated with the removed window
            String s = "org.apache.myfaces.trinidadinternal.application.StateManagerImp.ACTIVE_PAGE_STATE." + windowId;
            if (session.getAttribute(s) != null) {
               s_Logger.log(Level.FINEST, "removing session attribute: ", new Object[] { s });
               session.removeAttribute(s);
            }
            s = "org.apache.myfaces.trinidadinternal.application.VIEW_CACHE." + windowId;
            if (session.getAttribute(s) != null) {
               s_Logger.log(Level.FINEST, "removing session attribute: ", new Object[] { s });
               session.removeAttribute(s);
            }
            // The trailing dot makes the prefix match only this window's per-view cache entries.
            // For window "w1", "VIEW_CACHE.w1.x" matches, but "VIEW_CACHE.w10.x" does not.
            s = s + ".";
            Enumeration e = session.getAttributeNames();
            while (e.hasMoreElements()) {
               // Concatenating with an empty string turns each element of the raw Enumeration into
               // a String.
               String t = "" + e.nextElement();
               if (t.startsWith(s)) {
                  s_Logger.log(Level.FINEST, "removing session attribute: ", new Object[] { t });
                  session.removeAttribute(t);
               }
            }
            if (s_Logger.isLoggable(Level.FINEST)) {
               List<String> attributeNames = Collections.list(session.getAttributeNames());
               Collections.sort(attributeNames);
               StringBuilder sb = new StringBuilder();
               sb.append("remaining session attributes:");
               for (String attributeName : attributeNames) {
                  sb.append(NL + "  " + attributeName + ": " + session.getAttribute(attributeName));
               }
               s_Logger.log(Level.FINER, sb.toString(), new Object[] {});
            }
            // remember the removed windows so that we can detect zombie windows
            windowTrackerState.getMostRecentlyDiscardedWindows().put(windowId, pathInfo);
            // explicitly discard the window
            RichWindowManager windowManager = RichWindowManagerFactory.getCurrentWindowManager(ectx);
            // The rich window manager is told to unload the window as well, beyond the session
            // attributes removed above.
            windowManager.unloadWindow(ectx, windowId, null);
         }
         // Always false, since any eviction has already been carried out above.
         return false;
      }
   }


   /**
    * Map of recently discarded windows keyed by window id. This data structure
    * is used to detect zombie windows.
    */
   private static class MostRecentlyDiscardedWindows extends LinkedHashMap<String, String> {
      private MostRecentlyDiscardedWindows() {
         // Access ordered like the used-windows map, so ids that are looked up often stay longest.
         super(16, 0.75f, true);
         s_Logger.log(Level.FINE, "Constructor", new Object[] {});
      }

      @Override
      protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
         WindowTrackerState windowState = WindowTrackerState.getCurrentInstance();
         // Keeps up to ten times the window limit; for example, a maximum of 5 remembers 50
         // discarded ids before the eldest is dropped. With a maximum of 0, the limit is 0 and any
         // inserted entry is dropped at once.
         int limit = windowState.getMaxWindowsPerSession() * 10;
         // Returning true lets LinkedHashMap remove the eldest entry itself.
         return (size() > limit);
      }
   }
}
