package oracle.xdo;

/**
 * Checked exception of the report library.
 */
public class XDOException extends Exception {
  public XDOException(String msg) {
    super(msg);
  }

  public XDOException(Throwable cause) {
    super(cause);
  }
}
