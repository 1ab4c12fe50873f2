/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XSLException, the error of a failed
 * XSL transformation.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception
{
  public XSLException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
