package oracle.spatial.network;

/**
 * A network in memory: nodes, links, paths and subpaths with its metadata. Additions, deletions
 * and changes of its elements wait in its cache until writeNetwork stores them.
 */
public interface Network {
  String getName();

  NetworkMetadata getMetadata();

  /** The metadata view that holds the network. */
  String getMetadataViewName();

  NetworkCache getNetworkCache();

  Node getNode(int id);

  Link getLink(int id);

  Path getPath(int id);

  SubPath getSubPath(int id);

  int getNoOfNodes();

  int getNoOfLinks();

  boolean isDirected();

  boolean isHierarchical();

  boolean isLogical();

  boolean isSDOGeometry();

  boolean isLRSGeometry();

  /** true once the network is stored in the database */
  boolean isPersistent();

  boolean isReadOnly();

  /** The largest ids in the stored tables (read with the network), or added since. */
  int getMaxNodeID();

  int getMaxLinkID();

  int getMaxPathID();

  int getMaxSubPathID();

  void setMaxNodeID(int id);

  void setMaxLinkID(int id);

  void setMaxPathID(int id);

  void setMaxSubPathID(int id);

  Object getUserData(String name);

  void setUserData(String name, Object data);

  void addNode(Node node);

  /** Adds a link between two nodes of the network. */
  void addLink(Link link);

  void addPath(Path path);

  /** Deletes a node with its links. */
  void deleteNode(int id);

  /** Deletes a link with the paths through it. */
  void deleteLink(int id);

  /** Deletes a path with its subpaths. */
  void deletePath(int id);

  /** Adds a user data column of a node, link or path table (the column itself must exist). */
  void addUserDataEntry(UserDataEntry entry);

  void deleteUserDataEntry(UserDataEntry entry);
}
