package oracle.spatial.georaster;

/**
 * Error raised by the GeoRaster classes: an invalid object or metadata, or a failed read.
 */
public class GeoRasterException extends Exception
{
  public GeoRasterException( String message )
  {
    super( message );
  }
}
