package oracle.spatial.network;

/**
 * The user data columns of a network's node, link and path tables and their types (INTEGER,
 * NUMBER, VARCHAR2, SDO_GEOMETRY, DATE or TIMESTAMP), as USER_SDO_NETWORK_USER_DATA lists them.
 */
public interface UserDataMetadata {
  String[] getNodeDataNames();

  String[] getLinkDataNames();

  String[] getPathDataNames();

  String getNodeDataType(String name);

  String getLinkDataType(String name);

  String getPathDataType(String name);
}
