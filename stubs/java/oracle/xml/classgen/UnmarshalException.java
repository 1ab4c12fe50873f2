/*
 * Stand-in for the maker's XML kit: oracle.xml.classgen.UnmarshalException, raised when a
 * document cannot be read into generated classes.
 */
package oracle.xml.classgen;

public class UnmarshalException extends Exception
{
  public UnmarshalException(String message)
  {
    super(message);
  }
}
