/*
 * Stands in for the vendor database's spatial operators (the database stand-in, see README):
 * H2 Java functions that dictionary.sql declares as SDO_FILTER, SDO_RELATE, SDO_ANYINTERACT,
 * SDO_WITHIN_DISTANCE, SDO_GEOM.SDO_DISTANCE (which SqlAdapter uses for SDO_NN), SDO_LENGTH and
 * SDO_AREA. They answer per row, without a spatial index, through oracle.spatial.geometry.JGeometry
 * (JTS). Distances in a geodetic coordinate system are in meters, measured in an azimuthal
 * equidistant projection around the second geometry.
 */
package oracle.jdbc.driver;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;

public final class SdoOperators {
  private SdoOperators() {
  }

  /** "querytype=WINDOW mask=INSIDE+COVEREDBY" as upper-case keys and values. */
  private static Map<String, String> params(String p) {
    Map<String, String> m = new HashMap<String, String>();
    if (p != null)
      for (String kv : p.trim().split("\\s+"))
        if (kv.indexOf('=') > 0)
          m.put(kv.substring(0, kv.indexOf('=')).toUpperCase(), kv.substring(kv.indexOf('=') + 1).toUpperCase());
    return m;
  }

  private static String answer(boolean b) {
    return b ? "TRUE" : "FALSE";
  }

  /** minX, minY, maxX, maxY (null when empty). */
  private static double[] mbr(JGeometry g) {
    double[] m = g.getMBR();
    return m == null || m.length == 4 ? m : new double[] { m[0], m[1], m[m.length / 2], m[m.length / 2 + 1] };
  }

  /** SDO_FILTER(geometry, window, params): the MBRs interact (min_resolution: MBR side at least). */
  public static String filter(Object geometry, Object window, String params) throws SQLException {
    JGeometry g = JGeometry.load((STRUCT) geometry), w = JGeometry.load((STRUCT) window);
    double[] a = g == null ? null : mbr(g), b = w == null ? null : mbr(w);
    if (a == null || b == null)
      return "FALSE";
    String min = params(params).get("MIN_RESOLUTION");
    if (min != null && Math.max(a[2] - a[0], a[3] - a[1]) < Double.parseDouble(min))
      return "FALSE";
    return answer(a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3]);
  }

  /** SDO_RELATE(geometry, window, 'mask=...'): the geometry stands to the window as a mask says. */
  public static String relate(Object geometry, Object window, String params) throws SQLException {
    JGeometry g = JGeometry.load((STRUCT) geometry), w = JGeometry.load((STRUCT) window);
    String mask = params(params).get("MASK");
    if (mask == null)
      throw new SQLException("SDO_RELATE: no mask in '" + params + "'");
    return answer(g != null && w != null && g.relate(w, mask));
  }

  public static String anyinteract(Object geometry, Object window) throws SQLException {
    return relate(geometry, window, "mask=ANYINTERACT");
  }

  /** SDO_WITHIN_DISTANCE(geometry, query, 'distance=d [unit=u]'). */
  public static String withinDistance(Connection conn, Object geometry, Object query, String params)
      throws SQLException {
    Map<String, String> p = params(params);
    if (geometry == null || query == null)
      return "FALSE";
    double d = Double.parseDouble(p.get("DISTANCE")) * unit(p.get("UNIT"));
    return answer(distance(conn, geometry, query, null) <= d);
  }

  /** SDO_GEOM.SDO_DISTANCE(g1, g2, tolerance): meters if geodetic, else coordinate units. */
  public static Double distance(Connection conn, Object g1, Object g2, BigDecimal tolerance) throws SQLException {
    JGeometry a = JGeometry.load((STRUCT) g1), b = JGeometry.load((STRUCT) g2);
    if (a == null || b == null)
      return null;
    int srid = a.getSRID() != 0 ? a.getSRID() : b.getSRID();
    if (srid == 0 || !SdoFunctions.system(conn, srid).isGeographic())
      return a.distance(b);
    double[] m = mbr(b);
    CoordinateReferenceSystem local = SdoFunctions.CRS.createFromParameters(null, "+proj=aeqd +lat_0="
        + (m[1] + m[3]) / 2 + " +lon_0=" + (m[0] + m[2]) / 2 + " +datum=WGS84 +units=m");
    CoordinateTransform t = new CoordinateTransformFactory().createTransform(SdoFunctions.system(conn, srid), local);
    return JGeometry.load(SdoFunctions.transform((STRUCT) g1, t, null))
        .distance(JGeometry.load(SdoFunctions.transform((STRUCT) g2, t, null)));
  }

  /** SDO_GEOM.SDO_LENGTH(geometry, tolerance, 'unit=u'): length or perimeter, meters if geodetic. */
  public static Double length(Connection conn, Object geometry, BigDecimal tolerance, String params)
      throws SQLException {
    return measure(conn, geometry, params, false);
  }

  /** SDO_GEOM.SDO_AREA(geometry, tolerance, 'unit=SQ_u'): area, square meters if geodetic. */
  public static Double area(Connection conn, Object geometry, BigDecimal tolerance, String params)
      throws SQLException {
    return measure(conn, geometry, params, true);
  }

  /* Geodetic geometries are measured in a local equal-area (area) or equidistant projection. */
  private static Double measure(Connection conn, Object geometry, String params, boolean area) throws SQLException {
    JGeometry g = JGeometry.load((STRUCT) geometry);
    if (g == null)
      return null;
    if (g.getSRID() != 0 && SdoFunctions.system(conn, g.getSRID()).isGeographic()) {
      double[] m = mbr(g);
      CoordinateReferenceSystem local = SdoFunctions.CRS.createFromParameters(null, "+proj=" + (area ? "laea" : "aeqd")
          + " +lat_0=" + (m[1] + m[3]) / 2 + " +lon_0=" + (m[0] + m[2]) / 2 + " +datum=WGS84 +units=m");
      g = JGeometry.load(SdoFunctions.transform((STRUCT) geometry,
          new CoordinateTransformFactory().createTransform(SdoFunctions.system(conn, g.getSRID()), local), null));
    }
    Shape s = area ? new Area(g.createShape()) : g.createShape();
    Rectangle2D r = s.getBounds2D();
    double v = 0, x0 = 0, y0 = 0, x = 0, y = 0;
    double[] c = new double[6];
    for (PathIterator pi = s.getPathIterator(null, 1e-6 * Math.max(r.getWidth(), r.getHeight())); !pi.isDone(); pi.next()) {
      int t = pi.currentSegment(c);
      if (t == PathIterator.SEG_MOVETO) {
        x0 = x = c[0];
        y0 = y = c[1];
        continue;
      }
      if (t == PathIterator.SEG_CLOSE) {
        c[0] = x0;
        c[1] = y0;
      }
      v += area ? x * c[1] - c[0] * y : Math.hypot(c[0] - x, c[1] - y);
      x = c[0];
      y = c[1];
    }
    String u = params(params).get("UNIT");
    double f = unit(u != null && u.startsWith("SQ_") ? u.substring(3) : u);
    return area ? Math.abs(v) / 2 / (f * f) : v / f;
  }

  /** Meters per unit of the vendor's unit names (none: the coordinate system's unit). */
  private static double unit(String u) {
    if (u == null)
      return 1;
    switch (u) {
      case "M": case "METER": case "METRE": return 1;
      case "KM": case "KILOMETER": case "KILOMETRE": return 1000;
      case "CM": return 0.01;
      case "MM": return 0.001;
      case "MILE": return 1609.344;
      case "NAUT_MILE": return 1852;
      case "YARD": return 0.9144;
      case "FOOT": return 0.3048;
      case "INCH": return 0.0254;
      default: throw new IllegalArgumentException("unknown unit " + u);
    }
  }
}
