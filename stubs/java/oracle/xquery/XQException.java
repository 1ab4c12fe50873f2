/*
 * Stand-in for the maker's XQuery engine: oracle.xquery.XQException, the (unchecked) error of a
 * query, with an optional detail.
 */
package oracle.xquery;

public class XQException extends RuntimeException
{
  public XQException(String message)
  {
    super(message);
  }

  public XQException(String message, String detail)
  {
    super(message + ": " + detail);
  }
}
