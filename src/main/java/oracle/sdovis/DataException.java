package oracle.sdovis;

/**
 * Raised when the data of a theme (or anything else the renderer reads from a
 * data source) cannot be fetched.
 */
public class DataException extends Exception
{
  public DataException(String msg)
  {
    super(msg);
  }

  public DataException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  public DataException(Throwable cause)
  {
    super(cause);
  }
}
