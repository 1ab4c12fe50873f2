/*
 * Builds MBR windows from two corners or from a geometry's bounds. It also issues CREATE TABLE for
 * the node, link, path, path link and subpath tables named in a network's metadata. Names are
 * validated before any table is made. A table is skipped when its name is null or it already
 * exists. LRS, hierarchy, geometry, cost and duration columns are added only when the metadata
 * calls for them.
 */
package oracle.spatial.network;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import oracle.spatial.geometry.JGeometry;

/**
 * Makes windows and the tables of new networks.
 */
public class NetworkFactory {
  public static MBR createMBR(double[] low, double[] high) {
    return new MBR(low, high);
  }

  /** The MBR of a geometry. */
  public static MBR createMBR(JGeometry geometry) {
    double[] m = geometry.getMBR();
    // The bounds array is split in half, lows then highs: [1, 2, 5, 6] gives low [1, 2] and high
    // [5, 6].
    return new MBR(Arrays.copyOf(m, m.length / 2), Arrays.copyOfRange(m, m.length / 2, m.length));
  }

  /** Creates those of the network's node, link, path, path link and subpath tables that are missing. */
  public static void createNetworkTables(Connection conn, Network network) throws SQLException, NetworkDataException {
    NetworkMetadata md = network.getMetadata();
    // Runs before any CREATE TABLE, so a bad name is reported before tables are made.
    NetworkUtility.validateMetadataNames(conn, md);
    boolean sdo = md.isSDOGeometry(), lrs = md.isLRSGeometry(), tree = md.isHierarchical();
    // LRS networks add GEOM_ID and MEASURE, hierarchical ones add the level and parent node, and
    // only SDO geometry networks get a geometry column.
    create(conn, md.getNodeTableName(true), "NODE_ID NUMBER PRIMARY KEY, NODE_NAME VARCHAR2(200), NODE_TYPE VARCHAR2(200), "
           + "ACTIVE VARCHAR2(1), PARTITION_ID NUMBER" + (lrs ? ", GEOM_ID NUMBER, MEASURE NUMBER" : "")
           + (tree ? ", HIERARCHY_LEVEL NUMBER, PARENT_NODE_ID NUMBER" : ""),
           sdo ? md.getNodeGeomColumn() : null, md.getNodeCostColumn(), md.getNodeDurationColumn());
    create(conn, md.getLinkTableName(true), "LINK_ID NUMBER PRIMARY KEY, START_NODE_ID NUMBER NOT NULL, "
           + "END_NODE_ID NUMBER NOT NULL, LINK_NAME VARCHAR2(200), LINK_TYPE VARCHAR2(200), ACTIVE VARCHAR2(1), "
           + "LINK_LEVEL NUMBER, BIDIRECTED VARCHAR2(1)" + (lrs ? ", GEOM_ID NUMBER, START_MEASURE NUMBER, END_MEASURE NUMBER" : "")
           + (tree ? ", PARENT_LINK_ID NUMBER" : ""),
           sdo ? md.getLinkGeomColumn() : null, md.getLinkCostColumn(), md.getLinkDurationColumn());
    create(conn, md.getPathTableName(true), "PATH_ID NUMBER PRIMARY KEY, PATH_NAME VARCHAR2(200), PATH_TYPE VARCHAR2(200), "
           + "START_NODE_ID NUMBER NOT NULL, END_NODE_ID NUMBER NOT NULL, COST NUMBER, SIMPLE VARCHAR2(1)",
           sdo ? md.getPathGeomColumn() : null);
    // The path link table gets no primary key, geometry or number columns.
    create(conn, md.getPathLinkTableName(true), "PATH_ID NUMBER NOT NULL, LINK_ID NUMBER NOT NULL, SEQ_NO NUMBER", null);
    create(conn, md.getSubPathTableName(true), "SUBPATH_ID NUMBER PRIMARY KEY, SUBPATH_NAME VARCHAR2(200), "
           + "SUBPATH_TYPE VARCHAR2(200), REFERENCE_PATH_ID NUMBER NOT NULL, START_LINK_INDEX NUMBER NOT NULL, "
           + "END_LINK_INDEX NUMBER NOT NULL, START_PERCENTAGE NUMBER NOT NULL, END_PERCENTAGE NUMBER NOT NULL, COST NUMBER",
           sdo ? md.getSubPathGeomColumn() : null);
  }

  /** Creates a table with the columns given, a geometry column and number columns (not expressions) when named. */
  private static void create(Connection conn, String table, String columns, String geometry, String... numbers)
      throws SQLException {
    // An existing table is left as it is, even when it lacks columns this method would add.
    if (table == null || NetworkUtility.tableExists(conn, table))
      return;
    if (geometry != null)
      columns += ", " + geometry + " SDO_GEOMETRY";
    // Null names and names containing '(' (expressions such as F(X)) get no column; a plain name
    // like COST adds "COST NUMBER".
    for (String n : numbers)
      if (n != null && n.indexOf('(') < 0)
        columns += ", " + n + " NUMBER";
    // The statement is closed even when the CREATE fails, and its SQLException goes to the caller.
    try (Statement stmt = conn.createStatement()) {
      stmt.execute("CREATE TABLE " + table + " (" + columns + ")");
    }
  }
}
