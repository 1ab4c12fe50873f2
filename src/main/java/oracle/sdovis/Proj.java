package oracle.sdovis;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * The globular (orthographic) map projection used for geodetic data when
 * globular projection is on: the globe as seen from space above the center
 * point. Projected units are degrees at the center (the sphere's radius is
 * 180/PI), so projected windows are about as large as geographic ones.
 */
public class Proj
{
  /** a projected or geographic point */
  public static class P2
  {
    public double x, y;

    public P2(double x, double y)
    {
      this.x = x;
      this.y = y;
    }
  }

  static final double R = 180.0 / Math.PI;

  private final double lon0, lat0, sinLat0, cosLat0;

  public Proj(double lon0, double lat0)
  {
    this.lon0 = lon0;
    this.lat0 = Math.max(-90, Math.min(90, lat0));
    sinLat0 = Math.sin(Math.toRadians(this.lat0));
    cosLat0 = Math.cos(Math.toRadians(this.lat0));
  }

  public P2 getCenter()
  {
    return new P2(lon0, lat0);
  }

  /** the antipode of the center, which can not be shown */
  public P2 getOpposite()
  {
    return new P2(lon0 > 0 ? lon0 - 180 : lon0 + 180, -lat0);
  }

  /** the parameters of the projection: kind (1 = globular), center lon/lat, radius */
  public double[] save()
  {
    return new double[] { 1, lon0, lat0, R };
  }

  /** projects a longitude/latitude; null if it is on the far side of the globe */
  public P2 forward(double lon, double lat)
  {
    double phi = Math.toRadians(lat), dl = Math.toRadians(lon - lon0);
    double sinP = Math.sin(phi), cosP = Math.cos(phi), cosDl = Math.cos(dl);
    if (sinLat0 * sinP + cosLat0 * cosP * cosDl < 0)
      return null;
    return new P2(R * cosP * Math.sin(dl), R * (cosLat0 * sinP - sinLat0 * cosP * cosDl));
  }

  /** the longitude/latitude of a projected point; null if outside the globe */
  public P2 inverse(double x, double y)
  {
    double rho = Math.hypot(x, y);
    if (rho > R)
      return null;
    if (rho == 0)
      return getCenter();
    double c = Math.asin(rho / R), sinC = Math.sin(c), cosC = Math.cos(c);
    double lat = Math.asin(cosC * sinLat0 + y * sinC * cosLat0 / rho);
    double lon = Math.toRadians(lon0) +
        Math.atan2(x * sinC, rho * cosLat0 * cosC - y * sinLat0 * sinC);
    return new P2(Math.toDegrees(lon), Math.toDegrees(lat));
  }

  /**
   * Projects the ordinates of a geometry (2D, or the first two dimensions);
   * returns null if any vertex is on the far side.
   */
  public JSDOGeometry project(JSDOGeometry g)
  {
    if (g == null)
      return null;
    int d = g.getDimensions();
    double[] lp = g.getLabelPointXYZ();
    if (lp != null)
    {
      P2 p = forward(lp[0], lp[1]);
      if (p == null)
        return null;
      lp[0] = p.x;
      lp[1] = p.y;
    }
    double[] o = g.getOrdinatesArray();
    double[] n = null;
    if (o != null)
    {
      n = o.clone();
      for (int i = 0; i + 1 < n.length; i += d)
      {
        P2 p = forward(o[i], o[i + 1]);
        if (p == null)
          return null;
        n[i] = p.x;
        n[i + 1] = p.y;
      }
    }
    int gt = g.getDimensions() * 1000 + g.getLRMDimension() * 100 + g.getType();
    return new JSDOGeometry(gt, g.getSRID(), lp == null ? Double.NaN : lp[0],
                            lp == null ? Double.NaN : lp[1],
                            lp == null || lp.length < 3 ? Double.NaN : lp[2],
                            g.getElemInfo(), n);
  }

  /**
   * The projected window that shows the given geographic window on a device
   * of the given size: the projected bounds of the window, widened to the
   * device's aspect ratio.
   */
  public Rectangle2D getBoundingBox(Rectangle2D geo, Rectangle device)
  {
    if (geo == null)
      return null;
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (int i = 0; i <= 8; i++)
      for (int j = 0; j <= 8; j++)
      {
        double lon = Math.max(-180, Math.min(180, geo.getMinX() + geo.getWidth() * i / 8));
        double lat = Math.max(-90, Math.min(90, geo.getMinY() + geo.getHeight() * j / 8));
        P2 p = forward(lon, lat);
        if (p == null)
          continue;
        minX = Math.min(minX, p.x);
        maxX = Math.max(maxX, p.x);
        minY = Math.min(minY, p.y);
        maxY = Math.max(maxY, p.y);
      }
    if (minX > maxX)
      return null;
    Rectangle2D r = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    if (device != null && device.width > 0 && device.height > 0 && r.getHeight() > 0)
    {
      double aspect = device.getWidth() / device.getHeight();
      double w = Math.max(r.getWidth(), r.getHeight() * aspect);
      double h = w / aspect;
      r.setRect(r.getCenterX() - w / 2, r.getCenterY() - h / 2, w, h);
    }
    return r;
  }
}
