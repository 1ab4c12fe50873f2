/*
 * Creates one java.util.logging child logger per LoggerEnum value below the oracle.mapviewer
 * logger when the class loads, and hands them out by enum. setMapViewerGlobalConfigs reconfigures
 * that tree. It maps the level name, pushes the level to the parent and each child, builds one
 * line formatter, and replaces the parent's handlers with one per output. Repeated calls discard
 * the previous call's handlers.
 */
package oracle.mapviewer.share.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * Hands out the java.util.logging loggers of the map server's parts. They all hang below
 * one parent logger, whose level, outputs and line format the configuration file sets.
 */
public class LogFactory
{
  public enum LoggerEnum
  {
    MAPVIEWER, ACCESS, FOI_SERVER, MAPCACHE_SERVER, WMS, SDOVIS, WEBCONSOLE
  }

  private static final String ROOT = "oracle.mapviewer";

  private static final Logger rootLogger = Logger.getLogger(ROOT);

  /** held here, so that the level set on them stays; info until a configuration names one */
  private static final EnumMap<LoggerEnum, Logger> loggers = new EnumMap<LoggerEnum, Logger>(LoggerEnum.class);
  static
  {
    for (LoggerEnum which : LoggerEnum.values())
    {
      // A dotted name such as oracle.mapviewer.foi_server makes each logger a child of rootLogger,
      // so its records reach the handlers installed there.
      loggers.put(which, Logger.getLogger(ROOT + "." + which.name().toLowerCase()));
      loggers.get(which).setLevel(Level.INFO);
    }
  }

  public static Logger getLogger(LoggerEnum which)
  {
    return loggers.get(which);
  }

  /**
   * Applies the logging settings: log_level (fatal, error, warning, notification, info,
   * debug, finest, all), log_thread_name and log_time (true/false), and the outputs
   * (System.out, System.err or a file name; null slots are skipped).
   */
  public static synchronized void setMapViewerGlobalConfigs(Properties props, String[] outputs)
  {
    rootLogger.setLevel(toLevel(props.getProperty("log_level", "info")));
    // Each child's own level overrides the parent's, so without this copy the children would stay
    // at INFO.
    for (Logger l : loggers.values())
      l.setLevel(rootLogger.getLevel());
    final boolean thread = "true".equalsIgnoreCase(props.getProperty("log_thread_name"));
    // Time stamps are on unless log_time is exactly false in any case, while thread names need
    // log_thread_name true.
    final boolean time = !"false".equalsIgnoreCase(props.getProperty("log_time"));
    Formatter fmt = new Formatter()
    {
      public String format(LogRecord r)
      {
        StringBuilder sb = new StringBuilder();
        // A new SimpleDateFormat per record avoids sharing one, since that class is not
        // thread-safe.
        if (time)
          sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(r.getMillis()))).append(' ');
        if (thread)
          sb.append('[').append(Thread.currentThread().getName()).append("] ");
        sb.append(r.getLevel()).append(' ').append(r.getLoggerName()).append(": ").append(formatMessage(r));
        if (r.getThrown() != null)
        {
          StringWriter sw = new StringWriter();
          r.getThrown().printStackTrace(new PrintWriter(sw));
          sb.append('\n').append(sw);
        }
        return sb.append('\n').toString();
      }
    };
    // Closing the old handlers first keeps a repeated call from duplicating output. getHandlers
    // returns an array, so removing inside the loop does not disturb it.
    for (Handler h : rootLogger.getHandlers())
    {
      rootLogger.removeHandler(h);
      h.close();
    }
    if (outputs == null)
      return;
    for (String out : outputs)
    {
      if (out == null)
        continue;
      PrintStream ps;
      if (out.equalsIgnoreCase("System.out"))
        ps = System.out;
      else if (out.equalsIgnoreCase("System.err"))
        ps = System.err;
      else
      {
        try
        {
          // Append mode keeps earlier file content, and the autoflush flag flushes on println.
          ps = new PrintStream(new FileOutputStream(out, true), true);
        }
        catch (IOException e)
        {
          rootLogger.severe("cannot open log output " + out);
          continue;
        }
      }
      // Console handlers only flush on close, so replacing handlers leaves System.out and
      // System.err open.
      final boolean console = ps == System.out || ps == System.err;
      Handler h = new StreamHandler(ps, fmt)
      {
        public synchronized void publish(LogRecord r)
        {
          super.publish(r);
          // Flushing after each record makes lines appear at once rather than when the buffer
          // fills.
          flush();
        }

        public synchronized void close()
        {
          if (console)
            flush();
          else
            super.close();
        }
      };
      // Handlers accept every level, so only the loggers' levels filter.
      h.setLevel(Level.ALL);
      rootLogger.addHandler(h);
    }
    // With at least one handler, records stop here; with none, they fall through to the parent's
    // handlers.
    rootLogger.setUseParentHandlers(rootLogger.getHandlers().length == 0);
  }

  private static Level toLevel(String name)
  {
    // Trimming and lowercasing let " DEBUG " match debug and map to FINE.
    name = name.trim().toLowerCase();
    if (name.equals("fatal") || name.equals("error") || name.equals("severe"))
      return Level.SEVERE;
    if (name.equals("warning") || name.equals("warn"))
      return Level.WARNING;
    if (name.equals("notification") || name.equals("info"))
      return Level.INFO;
    if (name.equals("config"))
      return Level.CONFIG;
    if (name.equals("debug") || name.equals("fine"))
      return Level.FINE;
    if (name.equals("finer"))
      return Level.FINER;
    if (name.equals("finest") || name.equals("trace"))
      return Level.FINEST;
    if (name.equals("all"))
      return Level.ALL;
    if (name.equals("off"))
      return Level.OFF;
    // An unknown name such as verbose falls back to INFO instead of failing.
    return Level.INFO;
  }
}
