/*
 * Records where the time of a request goes: entry and exit of the model and of the host's
 * phases, the event handler that ran, the path, session and window of the request. A profile is
 * kept only while a profiler is connected, which is while the logger "oracle.wcc.adf.profiler" is
 * loggable at FINEST; each record goes to that log with the milliseconds since the request began.
 */
package oracle.wcc.adf.model.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The profiler.
 */
public final class Profiler
{
  private static final Logger s_Logger = Logger.getLogger("oracle.wcc.adf.profiler");

  private static final ThreadLocal<Long> s_Start = new ThreadLocal<Long>();

  private Profiler()
  {
  }

  /**
   * @return Whether a profiler is connected.
   */
  public static boolean isConnected()
  {
    return s_Logger.isLoggable(Level.FINEST);
  }

  private static void record(String what, Object detail)
  {
    if (isConnected())
    {
      Long start = s_Start.get();
      long elapsed = (start == null) ? 0L : System.currentTimeMillis() - start;
      s_Logger.finest(elapsed + "ms " + what + ((detail == null) ? "" : " " + detail));
    }
  }

  /** Records the model's entry at the start of a request. */
  public static void wccEntry()
  {
    s_Start.set(System.currentTimeMillis());
    record("wccEntry", null);
  }

  /** Records the model's exit at the end of a request. */
  public static void wccExit()
  {
    record("wccExit", null);
    s_Start.remove();
  }

  /**
   * Records the hand-off from the filter to the rest of the request.
   * @param httpSession The HTTP session, or null.
   * @param wccSession The model's session.
   */
  public static void wccFilterHandOff(Object httpSession, WccSessionImpl wccSession)
  {
    record("wccFilterHandOff", (wccSession == null) ? null : wccSession.getUsernameAsAuthenticated());
  }

  /** Records the return to the filter. */
  public static void wccFilterHandBack()
  {
    record("wccFilterHandBack", null);
  }

  /**
   * Records the event handler that calls this (the caller's method).
   * @param details What the handler was asked to do, if anything.
   */
  public static void captureEventHandler(Object... details)
  {
    if (isConnected())
    {
      StackTraceElement caller = new Throwable().getStackTrace()[1];
      record("eventHandler", caller.getClassName() + "." + caller.getMethodName() + java.util.Arrays.toString(details));
    }
  }

  /**
   * @param pathInfo The request's path.
   */
  public static void capturePathInfo(String pathInfo)
  {
    record("path", pathInfo);
  }

  /**
   * @param httpSession The HTTP session, or null.
   */
  public static void captureSession(Object httpSession)
  {
    record("session", (httpSession == null) ? null : Integer.toHexString(httpSession.hashCode()));
  }

  /**
   * @param windowId The browser window's id.
   */
  public static void captureWindowId(String windowId)
  {
    record("window", windowId);
  }

  /**
   * @param phase The host phase that begins.
   */
  public static void adfPhaseEntry(Object phase)
  {
    record("phaseEntry", phase);
  }

  /**
   * @param phase The host phase that ends.
   * @param phaseId Its id.
   */
  public static void adfPhaseExit(Object phase, Object phaseId)
  {
    record("phaseExit", phase + " " + phaseId);
  }
}
