package oracle.spatial.network;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Reads and writes networks, their metadata and the network constraints and Java objects
 * registered with them where they are kept (NetworkManager.getNetworkAdapter() gives the one for
 * the database). Filters are SQL conditions on the node table as n, the link table as l, and
 * the path and subpath tables; reading for update locks the rows read.
 */
public interface NetworkAdapter {
  Network readNetwork(Connection conn, String networkName) throws SQLException, NetworkDataException;

  Network readNetwork(Connection conn, String networkName, boolean readForUpdate)
      throws SQLException, NetworkDataException;

  /** The nodes in a window and the links between them. */
  Network readNetwork(Connection conn, String networkName, MBR mbr, boolean readForUpdate)
      throws SQLException, NetworkDataException;

  Network readNetwork(Connection conn, String networkName, MBR mbr, boolean readForUpdate, UserDataIO ioFunc)
      throws SQLException, NetworkDataException;

  Network readNetwork(Connection conn, String networkName, boolean readForUpdate, UserDataIO ioFunc)
      throws SQLException, NetworkDataException;

  Network readNetwork(Connection conn, String networkName, boolean readForUpdate, UserDataIO ioFunc,
                      String nodeFilter, String linkFilter, String pathFilter) throws SQLException, NetworkDataException;

  /**
   * With useGeometryFilter, a link is read when both its nodes pass the node filter; otherwise
   * when either does (and the nodes of the links read are read).
   */
  Network readNetwork(Connection conn, String networkName, boolean readForUpdate, UserDataIO ioFunc,
                      String nodeFilter, String linkFilter, String pathFilter, boolean useGeometryFilter)
      throws SQLException, NetworkDataException;

  Network readNetwork(Connection conn, String networkName, boolean readForUpdate, UserDataIO ioFunc,
                      String nodeFilter, String linkFilter, String pathFilter, String subPathFilter,
                      boolean useGeometryFilter) throws SQLException, NetworkDataException;

  /** The links of one level and their nodes. */
  Network readNetwork(Connection conn, String networkName, int linkLevel, boolean readForUpdate)
      throws SQLException, NetworkDataException;

  Network readNetwork(Connection conn, String networkName, int linkLevel, boolean readForUpdate,
                      UserDataIO ioFunc) throws SQLException, NetworkDataException;

  Network readNetwork(FileInputStream in);

  /** Writes the changes in the network's cache in one transaction. */
  void writeNetwork(Connection conn, Network network) throws SQLException, NetworkDataException;

  void writeNetwork(Connection conn, Network network, UserDataIO ioFunc) throws SQLException, NetworkDataException;

  void writeNetwork(FileOutputStream out, Network network);

  /** The metadata of the user's networks by name. */
  HashMap readNetworkMetadata(Connection conn) throws SQLException, NetworkDataException;

  NetworkMetadata readNetworkMetadata(Connection conn, String networkName) throws SQLException, NetworkDataException;

  /** Stores the metadata of a new network. */
  void writeNetworkMetadata(Connection conn, NetworkMetadata metadata) throws SQLException, NetworkDataException;

  String getNetworkNameFromID(Connection conn, int id) throws SQLException;

  int getNetworkIDFromName(Connection conn, String networkName) throws SQLException;

  /** Network id to name. */
  HashMap getNetworkIDs(Connection conn) throws SQLException;

  /** Network name to id. */
  HashMap getNetworkNames(Connection conn) throws SQLException;

  /** A new instance of the class of a constraint, named "[OWNER:]NAME". */
  Object readNetworkConstraint(Connection conn, String constraint) throws SQLException, NetworkDataException,
      ClassNotFoundException, InstantiationException, IllegalAccessException;

  /** "OWNER:NAME" to a new instance of each registered NetworkConstraint. */
  HashMap readNetworkConstraints(Connection conn) throws SQLException, NetworkDataException,
      ClassNotFoundException, InstantiationException, IllegalAccessException;

  Object readJavaObject(Connection conn, String javaObjName) throws SQLException, NetworkDataException,
      ClassNotFoundException, InstantiationException, IllegalAccessException;

  void registerNetworkConstraint(Connection conn, String consName, String ownerName, String conClassName,
                                 String conCreator) throws SQLException, NetworkDataException;

  void deregisterNetworkConstraint(Connection conn, String consName) throws SQLException, NetworkDataException;

  void registerJavaObject(Connection conn, String objName, String ownerName, String objClassName, String objCreator,
                          String javaObjAlias) throws SQLException, NetworkDataException;

  void deregisterJavaObject(Connection conn, String objName) throws SQLException, NetworkDataException;

  String getName();

  String getVersion();
}
