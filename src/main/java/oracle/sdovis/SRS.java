package oracle.sdovis;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A spatial reference system: its unit and the unit's conversion factor (meters per unit, or
 * radians per unit for geodetic systems), its kind and spheroid. Scales of the engine are data
 * units per device inch; a ratio scale is ground length per device length.
 */
public class SRS implements Serializable
{
  /** kinds */
  public static final int UNKNOWN = 0, GEODETIC = 1, PROJECTED = 2, LOCAL = 3;

  private static final double WGS84_A = 6378137.0;
  private static final double METERS_PER_INCH = 0.0254;

  private String dataSource;
  private int srid = 0;
  private String unit = null;
  private double factor = 1.0;
  private int type = UNKNOWN;
  private Spheroid spheroid = null;

  public SRS()
  {
  }

  public SRS(String dataSource)
  {
    this.dataSource = dataSource;
  }

  public void set(int srid, String unit, double factor, int type, Spheroid spheroid)
  {
    this.srid = srid;
    this.unit = unit;
    this.factor = factor;
    this.type = type;
    this.spheroid = spheroid;
  }

  public int getSRID() { return srid; }
  public String getUnit() { return unit; }
  public double getConversionFactor() { return factor; }
  public boolean isGeodetic() { return type == GEODETIC; }

  public static int getDPI()
  {
    return SRSConstants.getDPI();
  }

  public static Double getDistanceConversionFactor(String unit)
  {
    return SRSConstants.getDistanceConversionFactor(unit);
  }

  /** Meters per data unit (along a meridian for geodetic systems). */
  private double metersPerUnit()
  {
    if (isGeodetic())
      return factor * (spheroid == null ? WGS84_A : spheroid.getSemiMajorAxis());
    return (factor > 0) ? factor : 1.0;
  }

  /** The ratio scale (1:n gives n) of a scale in data units per inch. */
  public double getRatioScale(double scale, Point2D center)
  {
    return scale * metersPerUnit() / METERS_PER_INCH;
  }

  /**
   * For geodetic systems, the geometry moved by whole turns (360 units of longitude) so that it
   * overlaps the window when it lies beside it; the geometry itself otherwise.
   */
  public JSDOGeometry shift(JSDOGeometry g, Rectangle2D window)
  {
    if (g == null || !isGeodetic() || window == null)
      return g;
    double turn = 2 * Math.PI / ((factor > 0) ? factor : Math.PI / 180);
    double[] mbr = g.getMBR();
    if (mbr == null || Double.isInfinite(window.getWidth()) || Double.isNaN(window.getWidth()))
      return g;
    int d = mbr.length / 2;
    double dx = 0;
    while (mbr[d] + dx < window.getMinX() && mbr[0] + dx + turn <= window.getMaxX())
      dx += turn;
    while (mbr[0] + dx > window.getMaxX() && mbr[d] + dx - turn >= window.getMinX())
      dx -= turn;
    if (dx == 0)
      return g;
    int dims = g.getDimensions();
    double[] o = g.getOrdinatesArray();
    double[] n = null;
    if (o != null)
    {
      n = (double[]) o.clone();
      for (int i = 0; i < n.length; i += dims)
        n[i] += dx;
    }
    double[] lp = g.getLabelPointXYZ();
    int gt = dims * 1000 + g.getLRMDimension() * 100 + g.getType();
    return new JSDOGeometry(gt, g.getSRID(), lp == null ? Double.NaN : lp[0] + dx,
                            lp == null ? Double.NaN : lp[1],
                            lp == null || lp.length < 3 ? Double.NaN : lp[2], g.getElemInfo(), n);
  }

  /** The geometry in the projection; null when part of it can not be shown. */
  public static JSDOGeometry proj(JSDOGeometry g, Proj p, int mode)
  {
    return (p == null) ? g : p.project(g);
  }

  /**
   * The window (x1,y1)-(x2,y2) widened around its center to the shape of the device, so that
   * data units are square on the device.
   */
  public Rectangle2D getOptimalQueryWindow(double x1, double y1, double x2, double y2,
                                           Rectangle device, VisContext ctx)
  {
    double w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
    double cx = (x1 + x2) / 2, cy = (y1 + y2) / 2;
    if (device != null && device.width > 0 && device.height > 0 && w > 0 && h > 0)
    {
      double aspect = device.getWidth() / device.getHeight();
      if (w / h < aspect)
        w = h * aspect;
      else
        h = w / aspect;
    }
    return new Rectangle2D.Double(cx - w / 2, cy - h / 2, w, h);
  }
}
