package oracle.sdovis;

/**
 * Raised when the renderer cannot set up a map image (device size, image type...).
 */
public class VisException extends Exception
{
  public VisException(String msg)
  {
    super(msg);
  }

  public VisException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
