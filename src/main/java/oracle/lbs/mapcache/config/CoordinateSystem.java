package oracle.lbs.mapcache.config;

import oracle.lbs.mapcache.util.Util;
import oracle.sdovis.SRS;

/**
 * The coordinate system of a map tile layer and the extent its tiles are counted from.
 */
public class CoordinateSystem
{
  public int srid;
  public SRS srs;
  public double minX, minY, maxX, maxY;
  public double width, height;

  public CoordinateSystem(int srid, SRS srs, double minX, double maxX, double minY, double maxY)
  {
    this.srid = srid;
    this.srs = srs;
    this.minX = minX;
    this.maxX = maxX;
    this.minY = minY;
    this.maxY = maxY;
    width = maxX - minX;
    height = maxY - minY;
  }

  public String getTypeString()
  {
    return srs != null && srs.isGeodetic() ? "GEODETIC" : "PROJECTED";
  }

  /** Meters in one unit; 0 when the coordinate system has no SRS. */
  public double getDistanceConversionFactor()
  {
    return Util.getInchesPerUnit(this, srs) * 0.0254;
  }

  public String toXMLString(boolean clientSide)
  {
    return "<coordinate_system srid=\"" + srid + "\" minX=\"" + minX + "\" maxX=\"" + maxX +
           "\" minY=\"" + minY + "\" maxY=\"" + maxY + "\"" +
           (clientSide ? " type=\"" + getTypeString() + "\" dist_conv_factor=\"" +
                         getDistanceConversionFactor() + "\"" : "") + "/>";
  }
}
