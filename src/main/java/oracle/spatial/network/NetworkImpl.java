/*
 * Keeps a network's nodes, links, paths and subpaths in maps keyed by element id, and keeps their
 * cross-references in step as elements are loaded, added and deleted: each node's in- and out-link
 * lists, each link's path list and each path's subpath list. load walks nested maps and gives each
 * element its network back-reference, its map entry and its links to neighbours. add reuses load
 * for a single element and then records it in the cache. Deletion cascades from node to links,
 * from link to paths and from path to subpaths, and records each removal in the cache.
 */
package oracle.spatial.network;

import java.util.HashMap;
import java.util.Map;

/**
 * A network in memory. Its elements belong to it once added or read; changes to those of a
 * stored network go to its cache.
 */
public class NetworkImpl implements Network {
  private final NetworkMetadata metadata;
  /**
   * An element that is not a Node, Link or Path is filed in subPaths.
   */
  private final HashMap<Integer, Object> nodes = new HashMap<Integer, Object>(), links = new HashMap<Integer, Object>(),
      paths = new HashMap<Integer, Object>(), subPaths = new HashMap<Integer, Object>();
  private final int noOfPartitions;
  private final NetworkCache cache = new NetworkCache();
  private final HashMap<String, Object> userData = new HashMap<String, Object>();
  private boolean persistent, readOnly;
  /**
   * Only the add methods raise these, and they never lower them; NetworkManager numbers the paths
   * it builds from getMaxPathID() + 1.
   */
  private int maxNodeID, maxLinkID, maxPathID, maxSubPathID;

  /**
   * A network of the given elements: nodes and links as level to (id to element) maps, paths and
   * subpaths as id to element maps (each may be null).
   */
  public NetworkImpl(NetworkMetadata metadata, HashMap nodes, HashMap links, HashMap paths, HashMap subPaths,
                     int noOfPartitions) {
    this.metadata = metadata;
    this.noOfPartitions = noOfPartitions;
    load(nodes);
    load(links);
    load(paths);
    load(subPaths);
  }

  /** Takes stored elements in (maps of them, or of such maps), without recording changes. */
  void load(Map<?, ?> elements) {
    // A null map is skipped, so the constructor accepts absent path or subpath maps. A value that
    // is itself a map is walked recursively, so a level to (id to element) map works at any depth.
    if (elements != null)
      for (Object o : elements.values())
        if (o instanceof Map)
          load((Map<?, ?>) o);
        else {
          // Any value that is not a map must be an ElementImpl, or this cast throws
          // ClassCastException.
          ElementImpl e = (ElementImpl) o;
          e.network = this;
          (o instanceof Node ? nodes : o instanceof Link ? links : o instanceof Path ? paths : subPaths).put(e.id, o);
          if (o instanceof Link)
            attach((LinkImpl) o, true);
          else if (o instanceof SubPath)
            ((PathImpl) ((SubPath) o).getReferencePath()).subPaths.add((SubPath) o);
          else if (o instanceof Path)
            for (Link l : ((Path) o).getLinkArray())
              ((LinkImpl) l).paths.add((Path) o);
        }
  }

  /**
   * Removing before adding keeps a link listed only once at each node when it is attached again,
   * as load followed by findInOutLinks does. With on false, this only detaches the link.
   */
  private void attach(LinkImpl l, boolean on) {
    NodeImpl s = (NodeImpl) l.getStartNode(), e = (NodeImpl) l.getEndNode();
    s.outLinks.remove(l);
    e.inLinks.remove(l);
    if (on) {
      s.outLinks.add(l);
      e.inLinks.add(l);
    }
  }

  /** Lists each link with the nodes it starts and ends at. */
  void findInOutLinks() {
    // Attaching a link that load already attached does not list it twice, because attach removes
    // it first.
    for (Object l : links.values())
      attach((LinkImpl) l, true);
  }

  /** Lists each subpath with its reference path. */
  void findPathInfo() {
    // The lists are cleared first so that running this again does not list a subpath twice.
    for (Object p : paths.values())
      ((PathImpl) p).subPaths.clear();
    for (Object s : subPaths.values())
      ((PathImpl) ((SubPath) s).getReferencePath()).subPaths.add((SubPath) s);
  }

  /** Lists each path with the links it runs through. */
  void findPathLinkInfo() {
    // The lists are cleared first, for the same reason as in findPathInfo.
    for (Object l : links.values())
      ((LinkImpl) l).paths.clear();
    for (Object p : paths.values())
      for (Link l : ((Path) p).getLinkArray())
        ((LinkImpl) l).paths.add((Path) p);
  }

  /** Resolves the parents of nodes and links, read as ids. */
  void findHierarchyInfo() {
    for (Object o : nodes.values()) {
      NodeImpl n = (NodeImpl) o;
      // A null parentID means no parent. A parent id that is not in the map gives a null parent.
      if (n.parentID != null)
        n.parent = getNode(n.parentID);
    }
    for (Object o : links.values()) {
      LinkImpl l = (LinkImpl) o;
      if (l.parentID != null)
        l.parent = getLink(l.parentID);
    }
  }

  void setPersistentFlag(boolean persistent) {
    this.persistent = persistent;
  }

  void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public String getName() {
    return metadata.getName();
  }

  public NetworkMetadata getMetadata() {
    return metadata;
  }

  public String getMetadataViewName() {
    return "USER_SDO_NETWORK_METADATA";
  }

  public NetworkCache getNetworkCache() {
    return cache;
  }

  public Node getNode(int id) {
    return (Node) nodes.get(id);
  }

  public Link getLink(int id) {
    return (Link) links.get(id);
  }

  public Path getPath(int id) {
    return (Path) paths.get(id);
  }

  public SubPath getSubPath(int id) {
    return (SubPath) subPaths.get(id);
  }

  public int getNoOfNodes() {
    return nodes.size();
  }

  public int getNoOfLinks() {
    return links.size();
  }

  public int getNoOfPartitions() {
    return noOfPartitions;
  }

  public boolean isDirected() {
    return metadata.isDirected();
  }

  public boolean isHierarchical() {
    return metadata.isHierarchical();
  }

  public boolean isLogical() {
    return metadata.isLogical();
  }

  public boolean isSDOGeometry() {
    return metadata.isSDOGeometry();
  }

  public boolean isLRSGeometry() {
    return metadata.isLRSGeometry();
  }

  public boolean isPersistent() {
    return persistent;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public int getMaxNodeID() {
    return maxNodeID;
  }

  public int getMaxLinkID() {
    return maxLinkID;
  }

  public int getMaxPathID() {
    return maxPathID;
  }

  public int getMaxSubPathID() {
    return maxSubPathID;
  }

  public void setMaxNodeID(int id) {
    maxNodeID = id;
  }

  public void setMaxLinkID(int id) {
    maxLinkID = id;
  }

  public void setMaxPathID(int id) {
    maxPathID = id;
  }

  public void setMaxSubPathID(int id) {
    maxSubPathID = id;
  }

  public Object getUserData(String name) {
    return userData.get(name);
  }

  public void setUserData(String name, Object data) {
    userData.put(name, data);
  }

  /**
   * Wraps the element in a one-entry map so that load files it and links it to its neighbours;
   * only after that is it recorded in the cache.
   */
  private void add(Object element) {
    HashMap<Object, Object> m = new HashMap<Object, Object>();
    m.put(element, element);
    load(m);
    cache.add(element);
  }

  public void addNode(Node node) {
    add(node);
    // The maximum only grows: with maxNodeID 10, adding node 7 leaves it at 10.
    maxNodeID = Math.max(maxNodeID, node.getID());
  }

  public void addLink(Link link) {
    add(link);
    maxLinkID = Math.max(maxLinkID, link.getID());
  }

  public void addPath(Path path) {
    add(path);
    maxPathID = Math.max(maxPathID, path.getID());
  }

  private void remove(HashMap<Integer, Object> map, int id) {
    // An id that is not present is a no-op: nothing is unset and nothing goes to the cache.
    ElementImpl e = (ElementImpl) map.remove(id);
    if (e != null) {
      e.network = null;
      cache.delete(e);
    }
  }

  public void deleteNode(int id) {
    NodeImpl n = (NodeImpl) getNode(id);
    if (n == null)
      return;
    // Each link deletion also deletes the paths through that link, so deleting a node removes
    // every path that touches it.
    for (Link l : n.getInLinks())
      deleteLink(l.getID());
    for (Link l : n.getOutLinks())
      deleteLink(l.getID());
    remove(nodes, id);
  }

  public void deleteLink(int id) {
    LinkImpl l = (LinkImpl) getLink(id);
    if (l == null)
      return;
    // Copied to an array because deletePath removes p from l.paths while this loop runs.
    for (Path p : l.paths.toArray(new Path[0]))
      deletePath(p.getID());
    // The link leaves its nodes' link lists before it leaves the map.
    attach(l, false);
    remove(links, id);
  }

  public void deletePath(int id) {
    PathImpl p = (PathImpl) getPath(id);
    if (p == null)
      return;
    for (SubPath s : p.subPaths)
      remove(subPaths, s.getID());
    // Unregisters the path from each link it runs through, so those links no longer list it.
    for (Link l : p.getLinkArray())
      ((LinkImpl) l).paths.remove(p);
    remove(paths, id);
  }

  public void addUserDataEntry(UserDataEntry entry) {
    ((NetworkMetadataImpl) metadata).setUserData(entry, true);
    cache.add(entry);
  }

  public void deleteUserDataEntry(UserDataEntry entry) {
    ((NetworkMetadataImpl) metadata).setUserData(entry, false);
    cache.delete(entry);
  }
}
