/*
 * Stands in for the vendor database's spatial object constructors and packages (the database
 * stand-in, see README): H2 Java functions that dictionary.sql declares as MDSYS.SDO_GEOMETRY,
 * SDO_POINT_TYPE, SDO_ELEM_INFO_ARRAY, SDO_ORDINATE_ARRAY, SDO_DIM_ELEMENT, SDO_DIM_ARRAY,
 * SDO_CS.TRANSFORM / VIEWPORT_TRANSFORM, EMPTY_CLOB / EMPTY_BLOB and DBMS_WM. Object values are
 * oracle.sql STRUCT / ARRAY with BigDecimal numbers; coordinate systems come from MDSYS.CS_SRS
 * (its PROJ4 column) through proj4j.
 */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.h2.engine.SessionLocal;
import org.h2.jdbc.JdbcConnection;
import org.h2.tools.SimpleResultSet;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Builds spatial values as STRUCT and ARRAY objects with a null connection and computes coordinate
 * transforms with proj4j from the PROJ4 text of MDSYS.CS_SRS, caching each parsed system per H2
 * database and SRID, whereas the vendor's database does this work on the server.
 */
public final class SdoFunctions {
  /** Coordinate systems by database and SRID. */
  private static final Map<Object, Map<Integer, CoordinateReferenceSystem>> SYSTEMS =
      Collections.synchronizedMap(new WeakHashMap<Object, Map<Integer, CoordinateReferenceSystem>>());
  static final CRSFactory CRS = new CRSFactory();

  private SdoFunctions() {
  }

  static STRUCT struct(String type, Object... attributes) throws SQLException {
    return new STRUCT(new StructDescriptor(type), null, attributes);
  }

  static ARRAY array(String type, Object elements) throws SQLException {
    return new ARRAY(new ArrayDescriptor(type), null, elements);
  }

  public static Object geometry(BigDecimal gtype, BigDecimal srid, Object point, Object elemInfo, Object ordinates)
      throws SQLException {
    return struct("MDSYS.SDO_GEOMETRY", gtype, srid, point, elemInfo, ordinates);
  }

  public static Object point(BigDecimal x, BigDecimal y, BigDecimal z) throws SQLException {
    return struct("MDSYS.SDO_POINT_TYPE", x, y, z);
  }

  public static Object elemInfo(BigDecimal... values) throws SQLException {
    return array("MDSYS.SDO_ELEM_INFO_ARRAY", values);
  }

  public static Object ordinates(BigDecimal... values) throws SQLException {
    return array("MDSYS.SDO_ORDINATE_ARRAY", values);
  }

  public static Object dimElement(String name, BigDecimal lower, BigDecimal upper, BigDecimal tolerance)
      throws SQLException {
    return struct("MDSYS.SDO_DIM_ELEMENT", name, lower, upper, tolerance);
  }

  public static Object dimArray(Object... elements) throws SQLException {
    return array("MDSYS.SDO_DIM_ARRAY", elements);
  }

  /** The coordinate system of an SRID, from the PROJ4 column of MDSYS.CS_SRS. */
  static CoordinateReferenceSystem system(Connection conn, int srid) throws SQLException {
    Object db = ((SessionLocal) ((JdbcConnection) conn).getSession()).getDatabase();
    Map<Integer, CoordinateReferenceSystem> systems =
        SYSTEMS.computeIfAbsent(db, k -> new ConcurrentHashMap<Integer, CoordinateReferenceSystem>());
    CoordinateReferenceSystem crs = systems.get(srid);
    if (crs == null) {
      try (PreparedStatement ps = conn.prepareStatement("SELECT PROJ4 FROM MDSYS.CS_SRS WHERE SRID = ?")) {
        ps.setInt(1, srid);
        ResultSet rs = ps.executeQuery();
        if (!rs.next() || rs.getString(1) == null)
          throw new SQLException("coordinate system " + srid + " has no PROJ4 definition in MDSYS.CS_SRS");
        crs = CRS.createFromParameters(String.valueOf(srid), rs.getString(1));
      }
      systems.put(srid, crs);
    }
    return crs;
  }

  /** SDO_CS.TRANSFORM(geometry, srid): the geometry's coordinates in another coordinate system. */
  public static Object transform(Connection conn, Object geometry, BigDecimal srid) throws SQLException {
    STRUCT g = (STRUCT) geometry;
    if (g == null || srid == null)
      return g;
    Object from = g.getAttributes()[1];
    if (from == null)
      throw new SQLException("SDO_CS.TRANSFORM: the geometry has no SRID");
    if (((Number) from).intValue() == srid.intValue())
      return g;
    return transform(g, new CoordinateTransformFactory().createTransform(
        system(conn, ((Number) from).intValue()), system(conn, srid.intValue())), srid);
  }

  /** The geometry with each x, y through t, and the SRID given. */
  static STRUCT transform(STRUCT g, CoordinateTransform t, BigDecimal srid) throws SQLException {
    Object[] a = g.getAttributes();
    if (a[2] != null) {
      Object[] p = ((STRUCT) a[2]).getAttributes();
      ProjCoordinate c = t.transform(new ProjCoordinate(num(p[0]), num(p[1])), new ProjCoordinate());
      a[2] = point(BigDecimal.valueOf(c.x), BigDecimal.valueOf(c.y), (BigDecimal) p[2]);
    }
    if (a[4] != null) {
      Object[] o = (Object[]) ((ARRAY) a[4]).getArray();
      int dim = Math.max(((Number) a[0]).intValue() / 1000, 2);
      for (int i = 0; i + 1 < o.length; i += dim) {
        ProjCoordinate c = t.transform(new ProjCoordinate(num(o[i]), num(o[i + 1])), new ProjCoordinate());
        o[i] = BigDecimal.valueOf(c.x);
        o[i + 1] = BigDecimal.valueOf(c.y);
      }
      a[4] = array("MDSYS.SDO_ORDINATE_ARRAY", o);
    }
    a[1] = srid;
    return struct("MDSYS.SDO_GEOMETRY", a);
  }

  private static double num(Object o) {
    return ((Number) o).doubleValue();
  }

  /**
   * SDO_CS.VIEWPORT_TRANSFORM(geometry, srid): a viewport rectangle (SRID 0) as a polygon of the
   * given (geodetic) coordinate system.
   */
  public static Object viewportTransform(Object geometry, BigDecimal srid) throws SQLException {
    STRUCT g = (STRUCT) geometry;
    if (g == null)
      return null;
    Object[] a = g.getAttributes();
    a[1] = srid;
    Object[] e = a[3] == null ? new Object[0] : (Object[]) ((ARRAY) a[3]).getArray();
    Object[] o = a[4] == null ? new Object[0] : (Object[]) ((ARRAY) a[4]).getArray();
    if (e.length == 3 && num(e[2]) == 3 && o.length == 4) {
      a[3] = array("MDSYS.SDO_ELEM_INFO_ARRAY", new int[] { 1, 1003, 1 });
      a[4] = array("MDSYS.SDO_ORDINATE_ARRAY", new Object[] { o[0], o[1], o[2], o[1], o[2], o[3], o[0], o[3], o[0], o[1] });
    }
    return struct("MDSYS.SDO_GEOMETRY", a);
  }

  public static Clob emptyClob(Connection conn) throws SQLException {
    return conn.createClob();
  }

  public static Blob emptyBlob(Connection conn) throws SQLException {
    return conn.createBlob();
  }

  // DBMS_WM: the stand-in keeps no versions; the session's workspace and context are recorded
  // in session variables and reported back.

  private static void set(Connection conn, String variable, String value) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement("SET @" + variable + " = ?")) {
      ps.setString(1, value);
      ps.execute();
    }
  }

  public static void gotoWorkspace(Connection conn, String workspace) throws SQLException {
    set(conn, "WM_WORKSPACE", workspace.toUpperCase());
    set(conn, "WM_CONTEXT", "LATEST");
    set(conn, "WM_CONTEXT_TYPE", "LATEST");
  }

  /**
   * Records the date text unchanged and ignores format, nls and tswtz, unlike DBMS_WM.GotoDate,
   * which moves the session to that point in time.
   */
  public static void gotoDate(Connection conn, String date, String format, String nls, Boolean tswtz) throws SQLException {
    set(conn, "WM_CONTEXT", date);
    set(conn, "WM_CONTEXT_TYPE", "DATE");
  }

  public static void gotoSavepoint(Connection conn, String savepoint) throws SQLException {
    set(conn, "WM_CONTEXT", savepoint.toUpperCase());
    set(conn, "WM_CONTEXT_TYPE", "SAVEPOINT");
  }

  public static String getWorkspace(Connection conn) throws SQLException {
    ResultSet rs = conn.createStatement().executeQuery("SELECT COALESCE(@WM_WORKSPACE, 'LIVE')");
    rs.next();
    return rs.getString(1);
  }

  /** DBMS_WM.GetSessionInfo(workspace OUT, context OUT, context_type OUT) as one result row. */
  public static ResultSet getSessionInfo(Connection conn, String w, String c, String t) throws SQLException {
    SimpleResultSet rs = new SimpleResultSet();
    rs.addColumn("WORKSPACE", Types.VARCHAR, 30, 0);
    rs.addColumn("CONTEXT", Types.VARCHAR, 30, 0);
    rs.addColumn("CONTEXT_TYPE", Types.VARCHAR, 30, 0);
    if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:"))
      return rs;
    ResultSet r = conn.createStatement().executeQuery(
        "SELECT COALESCE(@WM_WORKSPACE, 'LIVE'), COALESCE(@WM_CONTEXT, 'LATEST'), COALESCE(@WM_CONTEXT_TYPE, 'LATEST')");
    r.next();
    rs.addRow(r.getString(1), r.getString(2), r.getString(3));
    return rs;
  }
}
