package oracle.sdovis.style;

/**
 * Thrown when a style definition is invalid or a style cannot be built.
 */
public class StyleException extends Exception
{
  public StyleException(String message)
  {
    super(message);
  }

  public StyleException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
