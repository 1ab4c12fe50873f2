package oracle.xdo.common.log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats one log line for the debug log file.
 */
public class XDOLogImpl {
  private static final String[] LEVELS =
    {"", "STATEMENT", "PROCEDURE", "EVENT", "EXCEPTION", "ERROR", "UNEXPECTED", "OFF"};

  /**
   * Writes "[time] [level] [class] message"; the class is left out when obj is null.
   */
  public static void write(Object obj, String msg, int level, PrintWriter w) {
    StringBuffer sb = new StringBuffer();
    sb.append('[').append(new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS").format(new Date())).append("] [");
    sb.append(level > 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level)).append("] ");
    if (obj != null) {
      sb.append('[').append(obj.getClass().getName()).append("] ");
    }
    w.println(sb.append(msg).toString());
  }
}
