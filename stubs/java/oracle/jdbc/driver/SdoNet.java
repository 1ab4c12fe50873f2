/*
 * Stands in for the vendor database's SDO_NET package (the database stand-in, see README): H2
 * Java functions that network.sql declares. GET_NODE_GEOMETRY / GET_LINK_GEOMETRY give the
 * geometry of a node or link: its geometry column in a network of SDO geometries, the part of its
 * LRS geometry between its measures in an LRS network. REGISTER_CONSTRAINT, REGISTER_JAVA_OBJECT
 * and their DEREGISTER_ calls keep the names and classes in MDSYS.SDO_NETWORK_CONSTRAINTS.
 */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

public final class SdoNet {
  private SdoNet() {
  }

  public static Object getNodeGeometry(Connection conn, String network, BigDecimal id) throws SQLException {
    return geometry(conn, network, "NODE", id);
  }

  public static Object getLinkGeometry(Connection conn, String network, BigDecimal id) throws SQLException {
    return geometry(conn, network, "LINK", id);
  }

  /** The first row of a query with one value bound, as an array; null when there is none. */
  private static Object[] row(Connection conn, String sql, Object value) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      ps.setObject(1, value);
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        return null;
      Object[] row = new Object[rs.getMetaData().getColumnCount()];
      for (int i = 0; i < row.length; i++)
        row[i] = rs.getObject(i + 1);
      return row;
    }
  }

  private static Object geometry(Connection conn, String network, String kind, BigDecimal id) throws SQLException {
    Object[] md = row(conn, "SELECT GEOMETRY_TYPE, " + kind + "_TABLE_NAME, " + kind + "_GEOM_COLUMN, LRS_TABLE_NAME, "
                      + "LRS_GEOM_COLUMN FROM USER_SDO_NETWORK_METADATA WHERE UPPER(NETWORK) = UPPER(?)", network);
    if (md == null)
      throw new SQLException("network " + network + " does not exist");
    if ("SDO_GEOMETRY".equals(md[0])) {
      Object[] g = row(conn, "SELECT " + md[2] + " FROM " + md[1] + " WHERE " + kind + "_ID = ?", id);
      return g == null ? null : g[0];
    }
    if (!"LRS_GEOMETRY".equals(md[0]))
      throw new SQLException("network " + network + ": the stand-in has no geometries of type " + md[0]);
    Object[] m = row(conn, "SELECT GEOM_ID, " + (kind.equals("NODE") ? "MEASURE, MEASURE" : "START_MEASURE, END_MEASURE")
                     + " FROM " + md[1] + " WHERE " + kind + "_ID = ?", id);
    Object[] g = m == null ? null : row(conn, "SELECT " + md[4] + " FROM " + md[3] + " WHERE GEOM_ID = ?", m[0]);
    return g == null || g[0] == null ? null
        : clip((STRUCT) g[0], ((Number) m[1]).doubleValue(), ((Number) m[2]).doubleValue());
  }

  /**
   * The part of an LRS line (measures rising along it) from one measure to another, without
   * measures; its point when they are equal.
   */
  static STRUCT clip(STRUCT lrs, double from, double to) throws SQLException {
    JGeometry g = JGeometry.load(lrs);
    int d = g.getDimensions(), m = (g.getLRMDimension() > 0 ? g.getLRMDimension() : d) - 1;
    double[] o = g.getOrdinatesArray();
    double lo = Math.min(from, to), hi = Math.max(from, to);
    List<Double> out = new ArrayList<Double>();
    for (int i = 0; i + d < o.length; i += d) {
      double m0 = o[i + m], m1 = o[i + d + m];
      if (m1 < lo || m0 > hi)
        continue;
      for (double t : new double[] { Math.max(lo, m0), Math.min(hi, m1) }) {
        double f = m1 == m0 ? 0 : (t - m0) / (m1 - m0), x = o[i] + f * (o[i + d] - o[i]), y = o[i + 1] + f * (o[i + d + 1] - o[i + 1]);
        int n = out.size();
        if (n == 0 || out.get(n - 2) != x || out.get(n - 1) != y) {
          out.add(x);
          out.add(y);
        }
      }
    }
    double[] c = new double[out.size()];
    for (int i = 0; i < c.length; i += 2) {
      int k = from <= to ? i : c.length - 2 - i;
      c[k] = out.get(i);
      c[k + 1] = out.get(i + 1);
    }
    if (c.length == 0)
      return null;
    return JGeometry.store(c.length == 2 ? JGeometry.createPoint(c, 2, g.getSRID())
                           : JGeometry.createLinearLineString(c, 2, g.getSRID()), null);
  }

  public static void registerConstraint(Connection conn, String name, String owner, String className, String creator)
      throws SQLException {
    registerJavaObject(conn, name, owner, className, creator, null);
  }

  public static void registerJavaObject(Connection conn, String name, String owner, String className, String creator,
                                        String alias) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement("MERGE INTO MDSYS.SDO_NETWORK_CONSTRAINTS KEY (OWNER, \"CONSTRAINT\") "
                                                      + "VALUES (COALESCE(UPPER(?), CURRENT_USER), ?, ?, ?, ?)")) {
      Object[] values = { owner, name, className, creator, alias };
      for (int i = 0; i < values.length; i++)
        ps.setObject(i + 1, values[i]);
      ps.execute();
    }
  }

  /** DEREGISTER_CONSTRAINT and DEREGISTER_JAVA_OBJECT: drops a name of the session's user. */
  public static void deregister(Connection conn, String name) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(
        "DELETE FROM MDSYS.SDO_NETWORK_CONSTRAINTS WHERE OWNER = CURRENT_USER AND \"CONSTRAINT\" = ?")) {
      ps.setString(1, name);
      ps.execute();
    }
  }
}
