package oracle.spatial.network;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;

/**
 * Dictionary and SQL helpers of the network adapter.
 */
public class NetworkUtility {
  private static final String NAME = "([A-Za-z][\\w$#]*|\"[^\"]+\")(\\.([A-Za-z][\\w$#]*|\"[^\"]+\"))?";

  /** The upper-case column names of a result set. */
  public static HashSet<String> getColumnNames(ResultSet rs) throws SQLException {
    HashSet<String> names = new HashSet<String>();
    ResultSetMetaData md = rs.getMetaData();
    for (int i = 1; i <= md.getColumnCount(); i++)
      names.add(md.getColumnLabel(i).toUpperCase());
    return names;
  }

  /** The columns of a table or view (a name usable in SQL), null when it cannot be read. */
  static HashSet<String> columns(Connection conn, String table) {
    if (table == null)
      return null;
    try (Statement stmt = conn.createStatement()) {
      return getColumnNames(stmt.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0"));
    } catch (SQLException e) {
      return null;
    }
  }

  public static boolean tableExists(Connection conn, String table) {
    return columns(conn, table) != null;
  }

  public static boolean columnExists(Connection conn, String table, String column) {
    HashSet<String> c = columns(conn, table);
    return c != null && column != null && c.contains(column.toUpperCase());
  }

  /**
   * The columns of the network metadata view (kind METADATA, network may be null) or of a
   * network's NODE, LINK, PATH or SUBPATH table; empty when the table is missing.
   */
  public static HashSet<String> getNDMSchemaInfo(Connection conn, Network network, String kind) {
    String table = "USER_SDO_NETWORK_METADATA";
    if (!kind.equalsIgnoreCase("METADATA")) {
      NetworkMetadata md = network.getMetadata();
      table = kind.equalsIgnoreCase("NODE") ? md.getNodeTableName(true) : kind.equalsIgnoreCase("LINK")
          ? md.getLinkTableName(true) : kind.equalsIgnoreCase("PATH") ? md.getPathTableName(true) : md.getSubPathTableName(true);
    }
    HashSet<String> c = columns(conn, table);
    return c == null ? new HashSet<String>() : c;
  }

  /** A table or column name as SQL takes it: quoted when it is not a plain name or an expression. */
  public static String qualifiedSQLName(Connection conn, String name) {
    if (name == null || name.matches("[\\w$#.]+|.*[\"(].*"))
      return name;
    return "\"" + name.replace(".", "\".\"") + "\"";
  }

  /**
   * Checks that a network has a name, node and link tables, and that its table and geometry
   * column names are plain or quoted SQL names.
   */
  public static void validateMetadataNames(Connection conn, NetworkMetadata md) throws NetworkDataException {
    if (md.getName() == null || md.getNodeTableName(false) == null || md.getLinkTableName(false) == null)
      throw new NetworkDataException("Network " + md.getName() + ": name, node or link table missing");
    String[] names = { md.getNodeTableName(false), md.getLinkTableName(false), md.getPathTableName(false),
                       md.getPathLinkTableName(false), md.getSubPathTableName(false), md.getPartitionTableName(false),
                       md.getNodeGeomColumn(), md.getLinkGeomColumn(), md.getPathGeomColumn(), md.getSubPathGeomColumn() };
    for (String name : names)
      if (name != null && !qualifiedSQLName(conn, name).matches(NAME))
        throw new NetworkDataException("Network " + md.getName() + ": invalid name " + name);
  }

  /** The Workspace Manager workspace of the session. */
  public static String getWorkspace(Connection conn) throws SQLException {
    try (Statement stmt = conn.createStatement()) {
      ResultSet rs = stmt.executeQuery("SELECT DBMS_WM.GetWorkspace FROM DUAL");
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /** The Workspace Manager savepoint the session is at, null when it is at none. */
  public static String getSavepoint(Connection conn) throws SQLException {
    try (CallableStatement cs = conn.prepareCall("call DBMS_WM.GetSessionInfo(?,?,?)")) {
      for (int i = 1; i <= 3; i++)
        cs.registerOutParameter(i, Types.VARCHAR);
      cs.execute();
      return "SAVEPOINT".equalsIgnoreCase(cs.getString(3)) ? cs.getString(2) : null;
    }
  }
}
