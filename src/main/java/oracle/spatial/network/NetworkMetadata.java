package oracle.spatial.network;

/**
 * The metadata of a network: a row of USER_SDO_NETWORK_METADATA with the geometry and user data
 * metadata that go with it. Table names are usable in SQL when qualified is true, as stored
 * otherwise; those of optional tables are null when the network has none.
 */
public interface NetworkMetadata {
  String getName();

  /** The network type (free text, e.g. ROAD). */
  String getType();

  GeometryMetadata getNodeGeomMetadata();

  GeometryMetadata getLinkGeomMetadata();

  /** null when the network has no path table (likewise subpath and LRS tables). */
  GeometryMetadata getPathGeomMetadata();

  GeometryMetadata getSubPathGeomMetadata();

  GeometryMetadata getLRSGeomMetadata();

  String getNodeTableName(boolean qualified);

  String getLinkTableName(boolean qualified);

  String getPathTableName(boolean qualified);

  String getPathLinkTableName(boolean qualified);

  String getSubPathTableName(boolean qualified);

  String getPartitionTableName(boolean qualified);

  String getPartitionBlobTableName(boolean qualified);

  String getComponentTableName(boolean qualified);

  String getNodeGeomColumn();

  String getLinkGeomColumn();

  String getPathGeomColumn();

  String getSubPathGeomColumn();

  /** A column name or an expression such as a function call. */
  String getNodeCostColumn();

  String getLinkCostColumn();

  String getNodeDurationColumn();

  String getLinkDurationColumn();

  int getNoOfHierarchyLevels();

  boolean isHierarchical();

  boolean isDirected();

  boolean isUndirected();

  boolean isLogical();

  boolean isSpatial();

  boolean isSDOGeometry();

  boolean isLRSGeometry();

  boolean isTopoGeometry();

  boolean containsUserData();

  UserDataMetadata getUserDataMetadata();
}
