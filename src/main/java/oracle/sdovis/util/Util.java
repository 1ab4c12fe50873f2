package oracle.sdovis.util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleCache;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.style.Style;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * Helpers shared by the rendering engine: strings and files, LOB writes, workspace switching,
 * SRID conversion through the database, geometry rotation, result-set values as Fields.
 */
public class Util
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /** The tokens of s between any of the delimiter characters (empty tokens are dropped). */
  public static ArrayList splitBy(String s, String delims)
  {
    ArrayList list = new ArrayList();
    if (s == null)
      return list;
    StringTokenizer st = new StringTokenizer(s, delims);
    while (st.hasMoreTokens())
      list.add(st.nextToken());
    return list;
  }

  /** The numbers in a list separated by commas and/or blanks, e.g. "0,0 10,0 10,10". */
  public static double[] convert(String s)
  {
    ArrayList t = splitBy(s, ", \t\r\n");
    double[] d = new double[t.size()];
    for (int i = 0; i < d.length; i++)
      d[i] = Double.parseDouble((String) t.get(i));
    return d;
  }

  /** The bounding box of x,y pairs. */
  public static Rectangle2D mbr(double[] xy)
  {
    if (xy == null || xy.length < 2)
      return null;
    double minx = xy[0], maxx = xy[0], miny = xy[1], maxy = xy[1];
    for (int i = 2; i + 1 < xy.length; i += 2)
    {
      minx = Math.min(minx, xy[i]);
      maxx = Math.max(maxx, xy[i]);
      miny = Math.min(miny, xy[i + 1]);
      maxy = Math.max(maxy, xy[i + 1]);
    }
    return new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
  }

  public static byte[] readFile(String fileName) throws IOException
  {
    return Files.readAllBytes(Paths.get(fileName));
  }

  public static byte[] readBinaryFromURL(String url) throws IOException
  {
    return readBinaryFromURL(new URL(url));
  }

  public static byte[] readBinaryFromURL(URL url) throws IOException
  {
    InputStream in = url.openStream();
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      return out.toByteArray();
    }
    finally
    {
      in.close();
    }
  }

  /** Replaces the contents of a (locked) CLOB with the string. */
  public static void putClobContents(Clob clob, String s) throws IOException, SQLException
  {
    Writer w = clob.setCharacterStream(1);
    w.write(s == null ? "" : s);
    w.close();
    int len = (s == null) ? 0 : s.length();
    if (clob.length() > len)
      clob.truncate(len);
  }

  /** Replaces the contents of a (locked) BLOB with the bytes. */
  public static void putBlobContents(Blob blob, byte[] data) throws IOException, SQLException
  {
    OutputStream out = blob.setBinaryStream(1);
    if (data != null)
      out.write(data);
    out.close();
    int len = (data == null) ? 0 : data.length;
    if (blob.length() > len)
      blob.truncate(len);
  }

  /** The schema the connection works in (its user), or def when it cannot be read. */
  public static String getCurrentSchema(Connection conn, String def)
  {
    PreparedStatement ps = null;
    try
    {
      ps = conn.prepareStatement("SELECT USER FROM DUAL");
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getString(1).toUpperCase() : def;
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, e.getMessage(), e);
      return def;
    }
    finally
    {
      try { if (ps != null) ps.close(); } catch (Exception e) { }
    }
  }

  /** The database's version text ("" when it cannot be read). */
  public static String getDBVersion(Connection conn)
  {
    try
    {
      return conn.getMetaData().getDatabaseProductVersion();
    }
    catch (SQLException e)
    {
      log.log(Level.WARNING, e.getMessage(), e);
      return "";
    }
  }

  public static boolean is9i(Connection conn) throws SQLException
  {
    return conn.getMetaData().getDatabaseMajorVersion() == 9;
  }

  /** Only single queries (SELECT or WITH, no statement separator) may come from a request. */
  public static boolean isQueryAllowed(String sql)
  {
    if (sql == null)
      return false;
    String s = sql.trim().toUpperCase();
    if (s.endsWith(";"))
      s = s.substring(0, s.length() - 1);
    return (s.startsWith("SELECT") || s.startsWith("WITH")) && s.indexOf(';') < 0;
  }

  public static void gotoWorkspace(Connection conn, String wsName) throws SQLException
  {
    call(conn, "{ call dbms_wm.GotoWorkspace(?) }", new String[] { wsName });
  }

  public static void gotoWorkspaceSavedPoint(Connection conn, String wsName, String savePoint)
    throws SQLException
  {
    gotoWorkspace(conn, wsName);
    call(conn, "{ call dbms_wm.GotoSavepoint(?) }", new String[] { savePoint });
  }

  public static void gotoWorkspaceDate(Connection conn, String wsName, String date,
                                       String dateFormat, String nlsParam, boolean tswtz)
    throws SQLException
  {
    gotoWorkspace(conn, wsName);
    if (nlsParam != null)
      call(conn, "{ call dbms_wm.GotoDate(?,?,?," + tswtz + ") }",
           new String[] { date, dateFormat, nlsParam });
    else
      call(conn, "{ call dbms_wm.GotoDate(?,?,null," + tswtz + ") }",
           new String[] { date, dateFormat });
  }

  private static void call(Connection conn, String sql, String[] args) throws SQLException
  {
    CallableStatement cs = conn.prepareCall(sql);
    try
    {
      for (int i = 0; i < args.length; i++)
        cs.setString(i + 1, args[i]);
      cs.execute();
    }
    finally
    {
      cs.close();
    }
  }

  /**
   * Transforms a box (xmin, ymin, xmax, ymax) from one SRID to another in the database and
   * returns the box of the result; the box itself when no conversion is needed, null on failure.
   */
  public static double[] convertMBR(double[] mbr, int fromSrid, int toSrid, Connection conn)
  {
    if (mbr == null || fromSrid == toSrid || fromSrid <= 0 || toSrid <= 0)
      return mbr;
    PreparedStatement ps = null;
    try
    {
      ps = conn.prepareStatement(
        "SELECT MDSYS.SDO_CS.TRANSFORM(MDSYS.SDO_GEOMETRY(2003,?,NULL," +
        "MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3),MDSYS.SDO_ORDINATE_ARRAY(?,?,?,?)),?) FROM DUAL");
      ps.setInt(1, fromSrid);
      for (int i = 0; i < 4; i++)
        ps.setDouble(i + 2, mbr[i]);
      ps.setInt(6, toSrid);
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        return null;
      JGeometry g = JGeometry.load((STRUCT) rs.getObject(1));
      return (g == null) ? null : g.getMBR();
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "cannot convert box from srid " + fromSrid + " to " + toSrid, e);
      return null;
    }
    finally
    {
      try { if (ps != null) ps.close(); } catch (Exception e) { }
    }
  }

  /** Transforms a geometry from one SRID to another in the database. */
  public static JSDOGeometry transform(Connection conn, JGeometry geom, int fromSrid, int toSrid)
  {
    if (geom == null || fromSrid == toSrid || fromSrid <= 0 || toSrid <= 0)
      return JSDOGeometry.recast(geom);
    PreparedStatement ps = null;
    try
    {
      if (geom.getSRID() != fromSrid)
        geom.setSRID(fromSrid);
      ps = conn.prepareStatement("SELECT MDSYS.SDO_CS.TRANSFORM(?,?) FROM DUAL");
      ps.setObject(1, JGeometry.store(geom, conn));
      ps.setInt(2, toSrid);
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        return null;
      return JSDOGeometry.recast(JGeometry.load((STRUCT) rs.getObject(1)));
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "cannot transform geometry from srid " + fromSrid + " to " +
              toSrid, e);
      return null;
    }
    finally
    {
      try { if (ps != null) ps.close(); } catch (Exception e) { }
    }
  }

  /** Transforms a geometry to the SRID over a connection of the data source. */
  public static JGeometry processSRIDConversion(String dsName, JGeometry geom, int toSrid)
    throws SQLException
  {
    Connection conn = DSUtil.getDBConnection(dsName, null);
    try
    {
      return transform(conn, geom, geom.getSRID(), toSrid);
    }
    finally
    {
      DSUtil.closeDBConnection(conn, dsName);
    }
  }

  /** The descriptors JGeometry.store needs for SDO_GEOMETRY binds on this connection. */
  public static Object[] createDBGeomDescriptors(Connection conn) throws SQLException
  {
    return new Object[] {
      StructDescriptor.createDescriptor("MDSYS.SDO_GEOMETRY", conn),
      StructDescriptor.createDescriptor("MDSYS.SDO_POINT_TYPE", conn),
      ArrayDescriptor.createDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", conn),
      ArrayDescriptor.createDescriptor("MDSYS.SDO_ORDINATE_ARRAY", conn) };
  }

  /** Whether a registered data source knows the SRID as geodetic. */
  public static boolean isGeodetic(int srid)
  {
    String[] names = DSManager.getAllNames();
    for (int i = 0; names != null && i < names.length; i++)
    {
      SRSCache c = DSManager.getSRSCache(names[i]);
      if (c != null && c.isGeodetic(srid))
        return true;
    }
    return false;
  }

  /** The SRID of an EPSG code: the code itself when the data source knows it, else 0. */
  public static int EPSGsrid_To_Oraclesrid(String dsName, int epsg)
  {
    SRSCache c = DSManager.getSRSCache(dsName);
    return (c != null && c.get(epsg) != null) ? epsg : 0;
  }

  /**
   * A native scale (data units per inch) in the SRS "SDO:srid" as ratio scale text; null when
   * it cannot be converted.
   */
  public static String getRatioScale(String dsName, String srs, String scale)
  {
    try
    {
      int srid = Integer.parseInt(srs.substring(srs.indexOf(':') + 1).trim());
      SRS s = DSManager.getSRSCache(dsName).get(srid);
      if (s == null)
        return null;
      return String.valueOf(s.getRatioScale(Double.parseDouble(scale), null));
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** Whether the window is unbounded (infinite or undefined bounds). */
  public static boolean isFullExtent(double minx, double miny, double maxx, double maxy)
  {
    double[] v = { minx, miny, maxx, maxy };
    for (int i = 0; i < 4; i++)
      if (Double.isInfinite(v[i]) || Double.isNaN(v[i]))
        return true;
    return false;
  }

  /** The box of the rectangle rotated by angle (degrees) about its center. */
  public static double[] rotateMBR(double x1, double y1, double x2, double y2, double angle)
  {
    double cx = (x1 + x2) / 2, cy = (y1 + y2) / 2;
    double[] xy = { x1, y1, x2, y1, x2, y2, x1, y2 };
    rotate(xy, 2, cx, cy, angle);
    Rectangle2D r = mbr(xy);
    return new double[] { r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY() };
  }

  private static void rotate(double[] ords, int dim, double cx, double cy, double angle)
  {
    double a = Math.toRadians(angle), cos = Math.cos(a), sin = Math.sin(a);
    for (int i = 0; i + 1 < ords.length; i += dim)
    {
      double dx = ords[i] - cx, dy = ords[i + 1] - cy;
      ords[i] = cx + dx * cos - dy * sin;
      ords[i + 1] = cy + dx * sin + dy * cos;
    }
  }

  /** The geometry rotated counterclockwise by angle (degrees) about (cx, cy). */
  public static JGeometry rotateGeometry(JGeometry g, double cx, double cy, double angle)
  {
    if (g == null)
      return null;
    double[] ords = g.getOrdinatesArray();
    if (ords == null || ords.length == 0)
    {
      double[] p = g.getPoint();
      if (p == null)
        return null;
      double[] xy = { p[0], p[1] };
      rotate(xy, 2, cx, cy, angle);
      return new JGeometry(xy[0], xy[1], g.getSRID());
    }
    ords = (double[]) ords.clone();
    rotate(ords, g.getDimensions(), cx, cy, angle);
    int gtype = g.getDimensions() * 1000 + g.getLRMDimension() * 100 + g.getType();
    return new JGeometry(gtype, g.getSRID(), g.getElemInfo(), ords);
  }

  /** A circle polygon (three points on the circle) as a polygon of 72 vertices. */
  public static JGeometry linearizeCircle(JGeometry g)
  {
    if (g == null || !g.isCircle())
      return g;
    double[] o = g.getOrdinatesArray();
    int d = g.getDimensions();
    double ax = o[0], ay = o[1], bx = o[d], by = o[d + 1], cx = o[2 * d], cy = o[2 * d + 1];
    double den = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
    if (den == 0)
      return g;
    double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
    double ux = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / den;
    double uy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / den;
    double r = Math.hypot(ax - ux, ay - uy);
    int n = 72;
    double[] ords = new double[2 * (n + 1)];
    for (int i = 0; i <= n; i++)
    {
      double t = 2 * Math.PI * (i % n) / n;
      ords[2 * i] = ux + r * Math.cos(t);
      ords[2 * i + 1] = uy + r * Math.sin(t);
    }
    return new JGeometry(2003, g.getSRID(), new int[] { 1, 1003, 1 }, ords);
  }

  /** The point at a fraction (0..1) of the length of a line given as x,y pairs. */
  public static Point2D getLinePoint(double[] xy, double frac)
  {
    double[] s = locate(xy, frac);
    return (s == null) ? null
      : new Point2D.Double(s[0] + s[4] * (s[2] - s[0]), s[1] + s[4] * (s[3] - s[1]));
  }

  /** The segment (x1, y1, x2, y2) holding the point at a fraction of the line's length. */
  public static double[] getLineSegment(double[] xy, double frac)
  {
    double[] s = locate(xy, frac);
    return (s == null) ? null : new double[] { s[0], s[1], s[2], s[3] };
  }

  /** The segment holding the point at the fraction, plus the point's fraction of that segment. */
  private static double[] locate(double[] xy, double frac)
  {
    if (xy == null || xy.length < 4)
      return null;
    double total = 0;
    for (int i = 2; i + 1 < xy.length; i += 2)
      total += Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
    double target = Math.max(0, Math.min(1, frac)) * total, run = 0;
    int i = 2;
    for (; i + 3 < xy.length; i += 2)
    {
      double l = Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
      if (run + l >= target)
        break;
      run += l;
    }
    double l = Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]);
    double t = (l == 0) ? 0 : Math.min(1, (target - run) / l);
    return new double[] { xy[i - 2], xy[i - 1], xy[i], xy[i + 1], t };
  }

  /** The field of that name (ignoring case), or null. */
  public static Field getField(String name, Field[] fields)
  {
    if (name == null || fields == null)
      return null;
    for (int i = 0; i < fields.length; i++)
      if (fields[i] != null && name.equalsIgnoreCase(fields[i].getName()))
        return fields[i];
    return null;
  }

  /** The column value of the current row as a Field of the matching Java type. */
  public static Field getFieldFromResultSet(int sqlType, ResultSet rs, int col) throws SQLException
  {
    Field f;
    switch (sqlType)
    {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
        f = new Field(rs.getInt(col)); break;
      case Types.BIGINT:
        f = new Field(rs.getLong(col)); break;
      case Types.NUMERIC: case Types.DECIMAL: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
        f = new Field(rs.getDouble(col)); break;
      case Types.BOOLEAN: case Types.BIT:
        f = new Field(rs.getBoolean(col)); break;
      case Types.DATE:
        f = new Field(rs.getDate(col)); break;
      case Types.TIME:
        f = new Field(rs.getTime(col)); break;
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
        f = new Field(rs.getTimestamp(col)); break;
      case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
        f = new Field(rs.getBytes(col)); break;
      default:
        f = new Field(rs.getString(col));
    }
    if (rs.wasNull())
      f.setNull();
    return f;
  }

  /**
   * The style of that name: the one in the given table of styles (keyed by upper-case name, such
   * as the request's dynamic styles), else the one of the data source's style cache.
   */
  public static Style getStyle(String name, StyleCache cache, Hashtable styles)
  {
    if (name == null)
      return null;
    Object s = (styles == null) ? null : styles.get(name.toUpperCase());
    if (s instanceof Style)
      return (Style) s;
    return (cache == null) ? null : cache.get(name);
  }
}
