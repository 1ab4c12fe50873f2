package oracle.sdovis.style;

/**
 * Thrown when a style cannot draw the given form, e.g. an AREA style applied to a point.
 */
public class StyleNotApplicableException extends Exception
{
  public StyleNotApplicableException(String message)
  {
    super(message);
  }

  public StyleNotApplicableException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
