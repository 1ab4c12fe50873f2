package oracle.xdo.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log facade of the report library. Messages go to java.util.logging (logger "oracle.xdo") and,
 * when the debug config file (ConfigLocation.getPath(2)) is present, to xdo.log in its LogDir.
 */
public class Logger {
  public static final int STATEMENT = 1;
  public static final int PROCEDURE = 2;
  public static final int EVENT = 3;
  public static final int EXCEPTION = 4;
  public static final int ERROR = 5;
  public static final int UNEXPECTED = 6;
  public static final int OFF = 7;

  private static final XDOLog sLog = new JDKLogImpl();
  private static final DebugUtil sDebug = new DebugUtil();

  static {
    sDebug.checkConfigFile();
  }

  private static boolean isDebugEnabled(int level) {
    return sDebug.isDebugMode() && level >= sDebug.getLogLevel() && sDebug.getLogLevel() != OFF;
  }

  public static boolean isEnabled(int level) {
    return isDebugEnabled(level) || sLog.isEnabled(level);
  }

  /** Sets the lowest level logged through java.util.logging. */
  public static void setLevel(int level) {
    sLog.setLevel(level);
  }

  /** The debug log folder, or null when debug mode is off. */
  public static String getLogDir() {
    return sDebug.getLogDir();
  }

  public static void log(String msg, int level) {
    out(null, msg, level);
  }

  public static void log(Object obj, String msg, int level) {
    out(obj, msg, level);
  }

  public static void log(Throwable t) {
    out(null, trace(t), EXCEPTION);
  }

  public static void log(Throwable t, int level) {
    out(null, trace(t), level);
  }

  public static void log(Object obj, Throwable t, int level) {
    out(obj, trace(t), level);
  }

  private static String trace(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  private static void out(Object obj, String msg, int level) {
    if (isDebugEnabled(level)) {
      sDebug.write(obj, msg, level);
    }
    if (sLog.isEnabled(level)) {
      sLog.write(obj, msg, level);
    }
  }
}
