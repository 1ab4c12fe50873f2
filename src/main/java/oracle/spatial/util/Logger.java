package oracle.spatial.util;

import java.util.logging.Level;

/**
 * The logger of the spatial libraries, over java.util.logging: debug is FINE, warn WARNING and
 * error SEVERE; messages may name the class and method they come from.
 */
public class Logger {
  private final java.util.logging.Logger log;

  private Logger(String name) {
    log = java.util.logging.Logger.getLogger(name);
  }

  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  public void finest(String msg) {
    log.finest(msg);
  }

  public void debug(String msg) {
    log.fine(msg);
  }

  public void debug(String msg, String className, String method) {
    log.logp(Level.FINE, className, method, msg);
  }

  public void info(String msg) {
    log.info(msg);
  }

  public void info(String msg, String className, String method) {
    log.logp(Level.INFO, className, method, msg);
  }

  public void warn(String msg, String className, String method) {
    log.logp(Level.WARNING, className, method, msg);
  }

  public void error(String msg) {
    log.severe(msg);
  }

  public void error(String msg, String className, String method) {
    log.logp(Level.SEVERE, className, method, msg);
  }

  public void error(Throwable t) {
    log.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
  }
}
