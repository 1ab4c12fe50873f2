package oracle.spatial.network;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Vector;

/**
 * Reads networks from the database (through its NetworkAdapter) and analyses them in memory:
 * shortest paths and the nodes within a cost. Analysis follows the active links the way they run
 * (both ways when bidirected) through active nodes, adding link costs.
 */
public class NetworkManager {
  private static final NetworkAdapterSDO adapter = new NetworkAdapterSDO();

  /** The adapter that reads and writes networks in the database. */
  public static NetworkAdapter getNetworkAdapter() {
    return adapter;
  }

  /** The nodes in a window (the whole network when mbr is null) and the links between them. */
  public static Network readNetwork(Connection conn, String networkName, MBR mbr, boolean readForUpdate)
      throws SQLException, NetworkDataException {
    return adapter.readNetwork(conn, networkName, mbr, readForUpdate);
  }

  /** Reads the nodes with the given ids into a network; returns them by id. */
  public static HashMap readNodes(Connection conn, Network network, int[] ids) throws SQLException, NetworkDataException {
    return load(network, adapter.readNodesFromDB(conn, network, ids));
  }

  /** Reads links into a network, those whose nodes it holds; returns them by id. */
  public static HashMap readLinks(Connection conn, Network network, int[] ids) throws SQLException, NetworkDataException {
    return load(network, adapter.readLinksFromDB(conn, network, ids));
  }

  /** Reads paths into a network, those whose links it holds; returns them by id. */
  public static HashMap readPaths(Connection conn, Network network, int[] ids) throws SQLException, NetworkDataException {
    return load(network, adapter.readPathsFromDB(conn, network, ids));
  }

  /** Reads subpaths into a network, those whose paths it holds; returns them by id. */
  public static HashMap readSubPaths(Connection conn, Network network, int[] ids) throws SQLException, NetworkDataException {
    return load(network, adapter.readSubPathsFromDB(conn, network, ids));
  }

  private static HashMap load(Network network, HashMap elements) {
    ((NetworkImpl) network).load(elements);
    return elements;
  }

  public static boolean networkExists(Connection conn, String networkName) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(
        "SELECT COUNT(*) FROM USER_SDO_NETWORK_METADATA WHERE UPPER(NETWORK) = UPPER(?)")) {
      ps.setString(1, networkName);
      ResultSet rs = ps.executeQuery();
      return rs.next() && rs.getInt(1) > 0;
    }
  }

  /**
   * "TRUE" when the network's metadata and tables are there with the columns the adapter needs,
   * otherwise what is wrong.
   */
  public static String validateNetworkSchema(Connection conn, String networkName) throws SQLException {
    NetworkMetadata md;
    try {
      md = new NetworkMetadataImpl(conn, networkName);
    } catch (NetworkDataException e) {
      return e.getMessage();
    }
    String nodeGeom = md.isSDOGeometry() ? md.getNodeGeomColumn() : null, linkGeom = md.isSDOGeometry() ? md.getLinkGeomColumn() : null;
    String[][] tables = { { md.getNodeTableName(true), "NODE_ID", nodeGeom },
                          { md.getLinkTableName(true), "LINK_ID", "START_NODE_ID", "END_NODE_ID", linkGeom },
                          { md.getPathTableName(true), "PATH_ID", "START_NODE_ID", "END_NODE_ID" },
                          { md.getPathLinkTableName(true), "PATH_ID", "LINK_ID" },
                          { md.getSubPathTableName(true), "SUBPATH_ID", "REFERENCE_PATH_ID" } };
    for (String[] t : tables) {
      if (t[0] == null)
        continue;
      HashSet<String> columns = NetworkUtility.columns(conn, t[0]);
      if (columns == null)
        return "Network " + networkName + ": table " + t[0] + " does not exist";
      for (int i = 1; i < t.length; i++)
        if (t[i] != null && !columns.contains(t[i].toUpperCase()))
          return "Network " + networkName + ": column " + t[i] + " missing in table " + t[0];
    }
    return "TRUE";
  }

  public static Path shortestPathDijkstra(Network network, int startNodeId, int endNodeId) throws NetworkDataException {
    return shortestPath(network, startNodeId, endNodeId, false);
  }

  /** Like Dijkstra, searching first towards the end node as the crow flies (node geometries). */
  public static Path shortestPathAStar(Network network, int startNodeId, int endNodeId) throws NetworkDataException {
    return shortestPath(network, startNodeId, endNodeId, true);
  }

  /** The shortest paths from a node to each node reachable within a cost, nearest first. */
  public static Path[] withinCost(Network network, int startNodeId, double cost) throws NetworkDataException {
    Node start = node(network, startNodeId);
    Map<Node, Link> reached = search(start, null, cost, false);
    reached.remove(start);
    Path[] paths = new Path[reached.size()];
    int i = 0;
    for (Node n : reached.keySet()) {
      paths[i] = path(network.getMaxPathID() + 1 + i, start, n, reached);
      i++;
    }
    return paths;
  }

  /** null when no path leads from start to end. */
  private static Path shortestPath(Network network, int startNodeId, int endNodeId, boolean aStar)
      throws NetworkDataException {
    Node start = node(network, startNodeId), end = node(network, endNodeId);
    Map<Node, Link> reached = search(start, end, Double.POSITIVE_INFINITY, aStar);
    return reached.containsKey(end) ? path(network.getMaxPathID() + 1, start, end, reached) : null;
  }

  private static Node node(Network network, int id) throws NetworkDataException {
    Node n = network.getNode(id);
    if (n == null)
      throw new NetworkDataException("Node " + id + " is not in network " + network.getName());
    return n;
  }

  /**
   * The nodes reached from start within limit, in the order their least cost was settled, with
   * the link each was reached by; the search ends at goal when there is one.
   */
  private static LinkedHashMap<Node, Link> search(Node start, Node goal, double limit, boolean aStar) {
    HashMap<Node, Double> cost = new HashMap<Node, Double>();
    HashMap<Node, Link> via = new HashMap<Node, Link>();
    LinkedHashMap<Node, Link> settled = new LinkedHashMap<Node, Link>();
    PriorityQueue<Object[]> open = new PriorityQueue<Object[]>(11, (a, b) -> Double.compare((Double) a[1], (Double) b[1]));
    cost.put(start, 0.0);
    open.add(new Object[] { start, 0.0 });
    while (!open.isEmpty()) {
      Node n = (Node) open.poll()[0];
      if (settled.containsKey(n))
        continue;
      settled.put(n, via.get(n));
      if (n == goal)
        break;
      for (Link[] links : new Link[][] { n.getOutLinks(), n.getInLinks() })
        for (Link l : links) {
          boolean forward = l.getStartNode() == n;
          Node m = forward ? l.getEndNode() : l.getStartNode();
          double c = cost.get(n) + l.getCost();
          Double old = cost.get(m);
          if (l.getState() && m.getState() && (forward || l.isBidirected()) && c <= limit && (old == null || c < old)) {
            cost.put(m, c);
            via.put(m, l);
            open.add(new Object[] { m, c + (aStar ? distance(m, goal) : 0) });
          }
        }
    }
    return settled;
  }

  private static double distance(Node a, Node b) {
    double[] p = a.getGeometry() == null ? null : a.getGeometry().getPoint();
    double[] q = b.getGeometry() == null ? null : b.getGeometry().getPoint();
    return p == null || q == null ? 0 : Math.hypot(p[0] - q[0], p[1] - q[1]);
  }

  /** The path from start to end along the links the nodes were reached by. */
  private static Path path(int id, Node start, Node end, Map<Node, Link> via) {
    Vector<Link> links = new Vector<Link>();
    for (Node n = end; n != start; ) {
      Link l = via.get(n);
      links.add(0, l);
      n = l.getEndNode() == n ? l.getStartNode() : l.getEndNode();
    }
    PathImpl path = new PathImpl(id, start, end, true);
    path.setPathLinks(links);
    return path;
  }
}
