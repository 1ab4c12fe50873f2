/*
 * Stand-in for the maker's XML kit: oracle.xml.classgen.InvalidContentException, raised when
 * generated-class content does not match its DTD.
 */
package oracle.xml.classgen;

public class InvalidContentException extends Exception
{
  public InvalidContentException(String message)
  {
    super(message);
  }
}
