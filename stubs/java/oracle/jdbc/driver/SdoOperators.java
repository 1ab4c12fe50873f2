/*
 * Stands in for the vendor database's spatial operators (the database stand-in, see README):
 * H2 Java functions that dictionary.sql declares as SDO_FILTER, SDO_RELATE, SDO_ANYINTERACT,
 * SDO_WITHIN_DISTANCE and SDO_GEOM.SDO_DISTANCE (which SqlAdapter uses for SDO_NN). They answer
 * per row, without a spatial index, through oracle.spatial.geometry.JGeometry (JTS). Distances in
 * a geodetic coordinate system are in meters, measured in an azimuthal equidistant projection
 * around the second geometry.
 */
package oracle.jdbc.driver;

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
