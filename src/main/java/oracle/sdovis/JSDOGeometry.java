package oracle.sdovis;

import java.awt.Shape;

import oracle.spatial.geometry.JGeometry;

/**
 * The geometry the renderer works with: a JGeometry plus the few things the
 * renderer needs (cache size, point-in-polygon test, arc helpers).
 */
public class JSDOGeometry extends JGeometry
{
  public JSDOGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates)
  {
    super(gtype, srid, elemInfo, ordinates);
  }

  public JSDOGeometry(int gtype, int srid, double x, double y, double z,
                      int[] elemInfo, double[] ordinates)
  {
    super(gtype, srid, x, y, z, elemInfo, ordinates);
  }

  /**
   * Returns the given geometry as a JSDOGeometry (the same object if it is one
   * already), or null for null.
   */
  public static JSDOGeometry recast(JGeometry g)
  {
    if (g == null || g instanceof JSDOGeometry)
      return (JSDOGeometry) g;
    double[] p = g.getLabelPointXYZ();
    return new JSDOGeometry(g.getDimensions() * 1000 + g.getLRMDimension() * 100 + g.getType(),
                            g.getSRID(),
                            p == null ? Double.NaN : p[0], p == null ? Double.NaN : p[1],
                            p == null || p.length < 3 ? Double.NaN : p[2],
                            g.getElemInfo(), g.getOrdinatesArray());
  }

  /**
   * Approximate memory size in bytes, used by the geometry cache.
   */
  public int getSize()
  {
    return 64 + (elemInfo == null ? 0 : 4 * elemInfo.length)
              + (ordinates == null ? 0 : 8 * ordinates.length);
  }

  /**
   * True if this is a (multi)polygon that contains the point.
   */
  public boolean pointInPolygon(double x, double y)
  {
    int t = getType();
    if (t != 3 && t != 7 && t != 4)
      return false;
    Shape s = createShape();
    return s != null && s.contains(x, y);
  }

  /**
   * Center x, y and radius of the circle through three points; for collinear
   * points an infinite radius.
   */
  public static double[] computeArc(double x1, double y1, double x2, double y2,
                                    double x3, double y3)
  {
    double det = 2 * (x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2));
    if (det == 0)
      return new double[] { (x1 + x3) / 2, (y1 + y3) / 2, Double.POSITIVE_INFINITY };
    double a = x1 * x1 + y1 * y1, b = x2 * x2 + y2 * y2, c = x3 * x3 + y3 * y3;
    double cx = (a * (y2 - y3) + b * (y3 - y1) + c * (y1 - y2)) / det;
    double cy = (a * (x3 - x2) + b * (x1 - x3) + c * (x2 - x1)) / det;
    return new double[] { cx, cy, Math.hypot(x1 - cx, y1 - cy) };
  }

  /**
   * The arc from the first point through the second to the third as center,
   * radius and the angles of the three points (radians, as Arc2D counts them:
   * counter-clockwise with y pointing down); the end angle (index 5) is given
   * relative to the start so that the arc passes through the middle point.
   */
  public static double[] reFormulateArc(double[] p)
  {
    double[] c = computeArc(p[0], p[1], p[2], p[3], p[4], p[5]);
    double a1 = Math.atan2(-(p[1] - c[1]), p[0] - c[0]);
    double d2 = norm(Math.atan2(-(p[3] - c[1]), p[2] - c[0]) - a1);
    double d3 = norm(Math.atan2(-(p[5] - c[1]), p[4] - c[0]) - a1);
    if (d2 > d3) // the other way round
    {
      d2 -= 2 * Math.PI;
      d3 -= 2 * Math.PI;
    }
    return new double[] { c[0], c[1], c[2], a1, a1 + d2, a1 + d3 };
  }

  /**
   * The arc from the first point through the second to the third as a line
   * string (x, y pairs, both end points included).
   */
  public static double[] linearizeArc(double x1, double y1, double x2, double y2,
                                      double x3, double y3)
  {
    double[] a = reFormulateArc(new double[] { x1, y1, x2, y2, x3, y3 });
    if (Double.isInfinite(a[2]))
      return new double[] { x1, y1, x3, y3 };
    double ext = a[5] - a[3];
    int n = Math.max(2, (int) Math.ceil(Math.abs(ext) / (Math.PI / 36)));
    double[] xy = new double[2 * (n + 1)];
    for (int i = 0; i <= n; i++)
    {
      double t = a[3] + ext * i / n;
      xy[2 * i] = a[0] + a[2] * Math.cos(t);
      xy[2 * i + 1] = a[1] - a[2] * Math.sin(t);
    }
    xy[0] = x1; xy[1] = y1;
    xy[2 * n] = x3; xy[2 * n + 1] = y3;
    return xy;
  }

  private static double norm(double a)
  {
    a %= 2 * Math.PI;
    return a < 0 ? a + 2 * Math.PI : a;
  }
}
