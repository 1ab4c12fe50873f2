package oracle.lbs.mapcommon;

/**
 * Computations on the sphere used to turn distances in meters into
 * geodetic (longitude/latitude degree) units.
 */
public class SphereCG
{
  /** radius of the sphere in meters (the WGS 84 semi-major axis) */
  public static final double EARTH_RADIUS = 6378137.0D;

  /**
   * Converts a radius in meters around the point (lon, lat) into degrees:
   * the half width, in longitude, of the circle of that radius.
   */
  public static double convertRadius(double lon, double lat, double meters)
  {
    double a = Math.min(Math.abs(meters) / EARTH_RADIUS, Math.PI / 2);
    double s = Math.sin(a) / Math.cos(Math.toRadians(lat));
    double d = (s >= 1.0D || s < 0.0D) ? 180.0D : Math.toDegrees(Math.asin(s));
    return meters < 0 ? -d : d;
  }

  /**
   * Converts each radius of the array (meters) into degrees at (lon, lat).
   */
  public static double[] convertRadius(double lon, double lat, double[] meters)
  {
    if (meters == null) return null;
    double[] r = new double[meters.length];
    for (int i = 0; i < meters.length; i++)
      r[i] = convertRadius(lon, lat, meters[i]);
    return r;
  }
}
