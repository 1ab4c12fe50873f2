package oracle.xdo;

/**
 * Unchecked exception of the report library, mostly wrapping a checked one.
 */
public class XDORuntimeException extends RuntimeException {
  public XDORuntimeException(Throwable cause) {
    super(cause);
  }
}
