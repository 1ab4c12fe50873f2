package oracle.xdo.common.log;

/**
 * A log back end of the report library; levels are the Logger constants.
 */
public interface XDOLog {
  public boolean isEnabled(int appLevel);

  public void setLevel(int level);

  public void setModule(String modulename);

  public void write(Object obj, String msg, int appLevel);

  public void write(String msg, int appLevel);

  public void write(String msgID, int appLevel, Object[] params);
}
