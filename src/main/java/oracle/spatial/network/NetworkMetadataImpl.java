/*
 * Holds the metadata of a network, built either from three dictionary views or from a map of
 * column values, and answers every getter from that state. Table and geometry column names are
 * looked up by prefixing a kind such as NODE or LINK to a column suffix. Geometry metadata objects
 * are created on each call from the row and the stored SRID and dimension pair. The class also
 * serves as its own UserDataMetadata, matching user data entries by table type and name without
 * regard to case.
 */
package oracle.spatial.network;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The metadata of a network, kept as its USER_SDO_NETWORK_METADATA row (upper-case column name to
 * value), with its user data columns (USER_SDO_NETWORK_USER_DATA) and the SRID and dimensions of
 * its geometry columns (USER_SDO_GEOM_METADATA).
 */
public class NetworkMetadataImpl implements NetworkMetadata, UserDataMetadata {
  /**
   * Keys are upper-cased, so lookups such as "NODE_TABLE_NAME" work whatever case the driver gives
   * labels in. Values are kept as text, so numeric columns are parsed when read.
   */
  private final HashMap<String, String> row = new HashMap<String, String>();
  /**
   * Entries keep the order they were read or added in, and the name arrays follow that order.
   */
  private final Vector<UserDataEntry> userData = new Vector<UserDataEntry>();
  /**
   * Maps a kind to {SRID, number of dimensions}; only kinds with a row in USER_SDO_GEOM_METADATA
   * have an entry.
   */
  private final HashMap<String, int[]> geometry = new HashMap<String, int[]>();
  /**
   * Stays true for metadata built from a column map.
   */
  private boolean pathSeqNo = true;

  /** Reads the metadata of a network of the connected user. */
  public NetworkMetadataImpl(Connection conn, String networkName) throws SQLException, NetworkDataException {
    // One variable serves three statements. Each is closed before ps is reassigned, and the
    // finally block closes the last one, which also covers the exception thrown when the network
    // is missing.
    PreparedStatement ps = conn.prepareStatement(
        "SELECT * FROM USER_SDO_NETWORK_METADATA WHERE UPPER(NETWORK) = UPPER(?)");
    try {
      ps.setString(1, networkName);
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        throw new NetworkDataException("Network: " + networkName + " does not exist");
      ResultSetMetaData md = rs.getMetaData();
      for (int i = 1; i <= md.getColumnCount(); i++)
        row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
      ps.close();
      ps = conn.prepareStatement("SELECT TABLE_TYPE, DATA_NAME, DATA_TYPE, DATA_LENGTH FROM "
                                 + "USER_SDO_NETWORK_USER_DATA WHERE UPPER(NETWORK) = UPPER(?)");
      ps.setString(1, networkName);
      rs = ps.executeQuery();
      while (rs.next())
        userData.add(new UserDataEntry(getName(), rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4)));
      ps.close();
      ps = conn.prepareStatement("SELECT SRID, DIMINFO FROM USER_SDO_GEOM_METADATA "
                                 + "WHERE TABLE_NAME = UPPER(?) AND COLUMN_NAME = UPPER(?)");
      // One statement is reused for each kind. A kind without a table or geometry column is
      // skipped, and PATH_LINK is not among the kinds.
      for (String kind : new String[] { "NODE", "LINK", "PATH", "SUBPATH", "LRS" }) {
        String table = row.get(kind + "_TABLE_NAME"), column = row.get(kind + "_GEOM_COLUMN");
        if (table == null || column == null)
          continue;
        ps.setString(1, table);
        ps.setString(2, column);
        rs = ps.executeQuery();
        if (rs.next()) {
          Object dims = rs.getObject(2);
          // getInt gives 0 for a NULL SRID. The dimension count is the length of the DIMINFO
          // array, so three elements give {srid, 3}; a NULL DIMINFO gives 2.
          geometry.put(kind, new int[] { rs.getInt(1), dims == null ? 2 : ((Object[]) ((Array) dims).getArray()).length });
        }
      }
    } finally {
      ps.close();
    }
    // This runs after the statements are closed. columnExists is false when the path link table is
    // null or unreadable, so a network without one gets false here.
    pathSeqNo = NetworkUtility.columnExists(conn, getPathLinkTableName(true), "SEQ_NO");
  }

  /**
   * The metadata of a new network from the values of its USER_SDO_NETWORK_METADATA columns
   * (NETWORK, NETWORK_CATEGORY, GEOMETRY_TYPE, NODE_TABLE_NAME, ...). Its path link table is taken
   * to have a SEQ_NO column, like those NetworkFactory.createNetworkTables makes.
   */
  public NetworkMetadataImpl(Map<String, String> columns) {
    // Keys are upper-cased as in the other constructor. geometry and userData stay empty, so all
    // geometry metadata report SRID 0 and 2 dimensions.
    for (Map.Entry<String, String> e : columns.entrySet())
      row.put(e.getKey().toUpperCase(), e.getValue());
  }

  /** Whether the path link table orders the links of a path by SEQ_NO. */
  public boolean hasPathSeqNo() {
    return pathSeqNo;
  }

  private String table(String kind, boolean qualified) {
    String name = row.get(kind + "_TABLE_NAME");
    // A null name stays null. A name that is neither plain nor an expression is quoted part by
    // part: "a b.c" becomes "a b"."c" in quotes.
    return qualified ? NetworkUtility.qualifiedSQLName(null, name) : name;
  }

  private GeometryMetadata geometry(final String kind) {
    // NODE and LINK always get metadata even without a table name; the other kinds get null when
    // they have no table.
    if (table(kind, false) == null && !kind.equals("NODE") && !kind.equals("LINK"))
      return null;
    // The pair is read at call time, and kinds without a dictionary row get {0, 2}.
    final int[] g = geometry.containsKey(kind) ? geometry.get(kind) : new int[] { 0, 2 };
    return new GeometryMetadata() {
      public String getTableName(boolean qualified) {
        return table(kind, qualified);
      }

      public String getColumnName() {
        return row.get(kind + "_GEOM_COLUMN");
      }

      public int getSrid() {
        return g[0];
      }

      public int getNoOfDims() {
        return g[1];
      }
    };
  }

  public String getName() {
    return row.get("NETWORK");
  }

  public String getType() {
    return row.get("NETWORK_TYPE");
  }

  public GeometryMetadata getNodeGeomMetadata() {
    return geometry("NODE");
  }

  public GeometryMetadata getLinkGeomMetadata() {
    return geometry("LINK");
  }

  public GeometryMetadata getPathGeomMetadata() {
    return geometry("PATH");
  }

  public GeometryMetadata getSubPathGeomMetadata() {
    return geometry("SUBPATH");
  }

  public GeometryMetadata getLRSGeomMetadata() {
    return geometry("LRS");
  }

  public String getNodeTableName(boolean qualified) {
    return table("NODE", qualified);
  }

  public String getLinkTableName(boolean qualified) {
    return table("LINK", qualified);
  }

  public String getPathTableName(boolean qualified) {
    return table("PATH", qualified);
  }

  public String getPathLinkTableName(boolean qualified) {
    return table("PATH_LINK", qualified);
  }

  public String getSubPathTableName(boolean qualified) {
    return table("SUBPATH", qualified);
  }

  public String getPartitionTableName(boolean qualified) {
    return table("PARTITION", qualified);
  }

  public String getPartitionBlobTableName(boolean qualified) {
    return table("PARTITION_BLOB", qualified);
  }

  public String getComponentTableName(boolean qualified) {
    return table("COMPONENT", qualified);
  }

  public String getNodeGeomColumn() {
    return row.get("NODE_GEOM_COLUMN");
  }

  public String getLinkGeomColumn() {
    return row.get("LINK_GEOM_COLUMN");
  }

  public String getPathGeomColumn() {
    return row.get("PATH_GEOM_COLUMN");
  }

  public String getSubPathGeomColumn() {
    return row.get("SUBPATH_GEOM_COLUMN");
  }

  public String getNodeCostColumn() {
    return row.get("NODE_COST_COLUMN");
  }

  public String getLinkCostColumn() {
    return row.get("LINK_COST_COLUMN");
  }

  public String getNodeDurationColumn() {
    return row.get("NODE_DURATION_COLUMN");
  }

  public String getLinkDurationColumn() {
    return row.get("LINK_DURATION_COLUMN");
  }

  public int getNoOfHierarchyLevels() {
    String n = row.get("NO_OF_HIERARCHY_LEVELS");
    // Parsed as a double so that both "2" and "2.0" give 2. A missing value gives 1, which makes
    // isHierarchical false.
    return n == null ? 1 : (int) Double.parseDouble(n);
  }

  public boolean isHierarchical() {
    return getNoOfHierarchyLevels() > 1;
  }

  public boolean isDirected() {
    // isDirected and isUndirected are both false when LINK_DIRECTION is missing or holds any other
    // value.
    return "DIRECTED".equalsIgnoreCase(row.get("LINK_DIRECTION"));
  }

  public boolean isUndirected() {
    return "UNDIRECTED".equalsIgnoreCase(row.get("LINK_DIRECTION"));
  }

  public boolean isLogical() {
    return "LOGICAL".equalsIgnoreCase(row.get("NETWORK_CATEGORY"));
  }

  public boolean isSpatial() {
    // Any category other than LOGICAL, including a missing one, counts as spatial.
    return !isLogical();
  }

  public boolean isSDOGeometry() {
    return isSpatial() && "SDO_GEOMETRY".equalsIgnoreCase(row.get("GEOMETRY_TYPE"));
  }

  public boolean isLRSGeometry() {
    return isSpatial() && "LRS_GEOMETRY".equalsIgnoreCase(row.get("GEOMETRY_TYPE"));
  }

  public boolean isTopoGeometry() {
    return isSpatial() && "TOPO_GEOMETRY".equalsIgnoreCase(row.get("GEOMETRY_TYPE"));
  }

  public boolean containsUserData() {
    return !userData.isEmpty();
  }

  public UserDataMetadata getUserDataMetadata() {
    return this;
  }

  /** Adds (or, with add false, removes) a user data column of the network. */
  void setUserData(UserDataEntry entry, boolean add) {
    // The loop stops right after the removal, because continuing to iterate the Vector after
    // changing it would throw ConcurrentModificationException. A replaced entry is added back at
    // the end.
    for (UserDataEntry e : userData)
      if (e.getTableType().equalsIgnoreCase(entry.getTableType()) && e.getName().equalsIgnoreCase(entry.getName())) {
        userData.remove(e);
        break;
      }
    if (add)
      userData.add(entry);
  }

  private String[] names(String tableType) {
    Vector<String> v = new Vector<String>();
    for (UserDataEntry e : userData)
      if (e.getTableType().equalsIgnoreCase(tableType))
        v.add(e.getName());
    return v.toArray(new String[v.size()]);
  }

  private String type(String tableType, String name) {
    // The first match wins; a name with no entry gives null.
    for (UserDataEntry e : userData)
      if (e.getTableType().equalsIgnoreCase(tableType) && e.getName().equalsIgnoreCase(name))
        return e.getType();
    return null;
  }

  public String[] getNodeDataNames() {
    return names("NODE");
  }

  public String[] getLinkDataNames() {
    return names("LINK");
  }

  public String[] getPathDataNames() {
    return names("PATH");
  }

  public String getNodeDataType(String name) {
    return type("NODE", name);
  }

  public String getLinkDataType(String name) {
    return type("LINK", name);
  }

  public String getPathDataType(String name) {
    return type("PATH", name);
  }
}
