/*
 * Exercises the network adapter on the networks of roads.sql. It reads networks whole, filtered,
 * by window and by link level, reads elements by id into a partial network, and writes changes and
 * new networks. It also covers metadata, network ids and names, and the registration of
 * constraints and Java objects. The database is rebuilt for each test, so writes in one test are
 * not seen by another, and a connection is opened before and closed after each test. Many expected
 * id lists follow from ROADS: nodes 1–7 and 9, with 9 on no link, links 1–8, and paths 1 and 2.
 */
package oracle.spatial.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import harness.TestDatabase;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.spatial.geometry.JGeometry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The adapter's jobs on the networks of roads.sql, a fresh stand-in database for each test. */
public class NetworkAdapterSDOTest {
  /**
   * A per-test Rule, unlike the ClassRule of the other tests, gives each write test an unchanged
   * ROADS.
   */
  @Rule
  public TestDatabase db = new TestDatabase("oracle/spatial/network/roads.sql");
  private final NetworkAdapter adapter = NetworkManager.getNetworkAdapter();
  private Connection conn;

  @Before
  public void open() throws Exception {
    conn = db.connection();
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  /** The network has just these nodes and links. */
  private static void assertElements(Network net, int[] nodes, int[] links) {
    assertEquals(nodes.length, net.getNoOfNodes());
    assertEquals(links.length, net.getNoOfLinks());
    for (int id : nodes)
      assertEquals(id, net.getNode(id).getID());
    for (int id : links)
      assertEquals(id, net.getLink(id).getID());
  }

  @Test
  public void readNetwork() throws Exception {
    Network net = adapter.readNetwork(conn, "ROADS");
    assertElements(net, new int[] { 1, 2, 3, 4, 5, 6, 7, 9 }, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 });
    assertTrue(net.isReadOnly() && net.isPersistent());
    // The maximum id is 9 although there are eight nodes, since there is no node 8.
    assertEquals(9, net.getMaxNodeID());
    assertEquals("LIVE", net.getUserData("workspace"));
    Node n1 = net.getNode(1);
    assertEquals("TOWN", n1.getType());
    assertEquals(100, n1.getUserData("POPULATION"));
    assertEquals(5, n1.getDuration(), 0);
    assertArrayEquals(new double[] { 0, 0 }, n1.getGeometry().getPoint(), 0);
    assertEquals(2, n1.getOutLinks().length);
    assertTrue(net.getLink(1).isBidirected());
    assertFalse(net.getLink(5).isBidirected());
    assertEquals(2, net.getLink(8).getLinkLevel());
    assertEquals(12, net.getLink(8).getCost(), 0);
    Path p1 = net.getPath(1);
    assertEquals(2, p1.getCost(), 0);
    assertEquals(net.getLink(2), p1.getLinkArray()[1]);
    assertEquals(1, net.getSubPath(1).getCost(), 1e-9);

    // a link when both its nodes pass the node filter; paths by their filter
    net = adapter.readNetwork(conn, "ROADS", false, null, "n.NODE_ID <= 6", null, "PATH_NAME = 'P2'");
    assertElements(net, new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 1, 2, 3, 4, 5, 6, 7 });
    assertNull(net.getPath(1));
    assertEquals(4, net.getPath(2).getCost(), 0);
    // without the geometry filter, a link when either node does, and the nodes of those links
    net = adapter.readNetwork(conn, "ROADS", false, null, "n.PARTITION_ID = 2", null, null, false);
    assertElements(net, new int[] { 2, 3, 5, 6, 7 }, new int[] { 2, 5, 7, 8 });
    // Links 3 and 7 have both nodes at 6 or below but fail COST < 3, so they are the two links
    // missing.
    net = adapter.readNetwork(conn, "ROADS", false, null, "n.NODE_ID <= 6", "l.COST < 3", null, false);
    assertElements(net, new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 1, 2, 4, 5, 6 });
    // the links that pass the link filter and their nodes
    net = adapter.readNetwork(conn, "ROADS", false, null, null, "l.COST = 1", null);
    assertElements(net, new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 1, 2, 5, 6 });

    // The window from (-0.5, -0.5) to (2.5, 1.5) takes the same nodes 1–6 and links 1–7 as the
    // node filter above.
    net = adapter.readNetwork(conn, "ROADS", new MBR(new double[] { -0.5, -0.5 }, new double[] { 2.5, 1.5 }), false);
    assertElements(net, new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 1, 2, 3, 4, 5, 6, 7 });
    net = adapter.readNetwork(conn, "ROADS", 2, false);
    // Link 8 is the one level-2 link, and nodes 6 and 7 are its ends.
    assertElements(net, new int[] { 6, 7 }, new int[] { 8 });

    // LRS: geometries between the measures on the LRS line
    net = adapter.readNetwork(conn, "LRSNET");
    assertArrayEquals(new double[] { 10, 5 }, net.getNode(2).getGeometry().getPoint(), 1e-9);
    assertArrayEquals(new double[] { 0, 0, 10, 0, 10, 5 }, net.getLink(1).getGeometry().getOrdinatesArray(), 1e-9);
  }

  @Test
  public void readElementsById() throws Exception {
    Network net = adapter.readNetwork(conn, "ROADS", 2, false);
    // Nodes 1, 2 and 3 exist, id 99 does not, so three are read into the level-2 network.
    assertEquals(3, NetworkManager.readNodes(conn, net, new int[] { 1, 2, 3, 99 }).size());
    // links and paths come with their nodes and links in the network only
    assertEquals(2, NetworkManager.readLinks(conn, net, new int[] { 1, 2, 3 }).size());
    assertEquals(1, NetworkManager.readPaths(conn, net, new int[] { 1, 2 }).size());
    assertEquals(1, NetworkManager.readSubPaths(conn, net, new int[] { 1 }).size());
    assertTrue(NetworkManager.readLinks(conn, net, new int[0]).isEmpty());
    assertTrue(NetworkManager.readPaths(conn, net, new int[0]).isEmpty());
    assertTrue(NetworkManager.readSubPaths(conn, net, new int[0]).isEmpty());
    // Holds the level-2 elements (nodes 6 and 7, link 8) plus everything read by id above.
    assertElements(net, new int[] { 1, 2, 3, 6, 7 }, new int[] { 1, 2, 8 });
    assertEquals(net.getNode(2), net.getLink(1).getEndNode());
    assertEquals(5, net.getNode(1).getDuration(), 0);
    assertEquals(net.getPath(1), net.getSubPath(1).getReferencePath());
    // Links 2 and 1, read by id, now connect nodes 3 and 1.
    assertEquals(2, NetworkManager.shortestPathDijkstra(net, 3, 1).getLinkArray().length);
  }

  private static JGeometry point(double x, double y) {
    return JGeometry.createPoint(new double[] { x, y }, 2, 0);
  }

  @Test
  public void writeNetworkChanges() throws Exception {
    // The network is read without the update flag, so writeNetwork throws.
    try {
      adapter.writeNetwork(conn, adapter.readNetwork(conn, "ROADS"));
      fail("a network read without update was written");
    } catch (NetworkDataException e) {
    }
    try (Statement st = conn.createStatement()) {
      // The link table gets a SPEED column so that the user data entry added below has a column to
      // write to.
      st.execute("ALTER TABLE ROADS_LINK ADD SPEED NUMBER");
    }
    Network net = adapter.readNetwork(conn, "ROADS", true);
    Node n10 = new NodeImpl(10, "N10", true, 0, null, null, point(3, 0));
    net.addNode(n10);
    // Link 9 joins existing node 3 to the new node 10, which the read-back checks as its end node.
    net.addLink(new LinkImpl(9, "L9", net.getNode(3), n10, true, 2, 1, null));
    net.getLink(7).setCost(1);
    net.getNode(2).setType("CROSSING");
    net.getNode(1).setUserData("POPULATION", 150);
    net.addUserDataEntry(new UserDataEntry("ROADS", "LINK", "SPEED", "NUMBER", 0));
    net.getLink(1).setUserData("SPEED", 50.0);
    net.deleteNode(4); // with links 3 and 6, and path 2 through 6
    net.deletePath(1); // with subpath 1
    adapter.writeNetwork(conn, net);
    // After a write, the network's cache is empty.
    assertTrue(net.getNetworkCache().isEmpty());

    net = adapter.readNetwork(conn, "ROADS");
    // Node 4 and links 3 and 6 are gone, node 10 and link 9 are added, and both paths are removed.
    assertElements(net, new int[] { 1, 2, 3, 5, 6, 7, 9, 10 }, new int[] { 1, 2, 4, 5, 7, 8, 9 });
    assertEquals(net.getNode(10), net.getLink(9).getEndNode());
    assertEquals(1, net.getLink(7).getCost(), 0);
    assertEquals("CROSSING", net.getNode(2).getType());
    assertEquals(150, net.getNode(1).getUserData("POPULATION"));
    assertEquals(50.0, net.getLink(1).getUserData("SPEED"));
    assertNull(net.getPath(1));
    assertNull(net.getPath(2));
    assertNull(net.getSubPath(1));
  }

  /** Renamed and retyped paths written alone (table by table) and among other changes (one by one). */
  @Test
  public void writeModifiedPaths() throws Exception {
    Network net = adapter.readNetwork(conn, "ROADS", true);
    net.getPath(2).setName("SOUTH");
    adapter.writeNetwork(conn, net);
    // Node 9 is on no link, so deleting it removes no link or path, and path 1 keeps its new type
    // for the read-back.
    net.getPath(1).setType("BUS");
    net.deleteNode(9);
    adapter.writeNetwork(conn, net);
    net = adapter.readNetwork(conn, "ROADS");
    assertEquals("SOUTH", net.getPath(2).getName());
    assertEquals("BUS", net.getPath(1).getType());
  }

  /** Metadata read and written, network ids and names, and a new network written whole. */
  @Test
  public void networkMetadata() throws Exception {
    NetworkMetadata roads = adapter.readNetworkMetadata(conn, "ROADS");
    assertEquals("ROADS_PLINK", roads.getPathLinkTableName(false));
    assertTrue(roads.isDirected() && roads.isSDOGeometry() && !roads.isHierarchical());
    assertArrayEquals(new String[] { "POPULATION" }, roads.getUserDataMetadata().getNodeDataNames());

    HashMap<String, String> columns = new HashMap<String, String>();
    // Key and value pairs, put into the map two entries at a time.
    String[] values = { "NETWORK", "TRAILS", "NETWORK_CATEGORY", "SPATIAL", "GEOMETRY_TYPE", "SDO_GEOMETRY",
                        "LINK_DIRECTION", "UNDIRECTED", "NODE_TABLE_NAME", "TRAILS_NODE", "NODE_GEOM_COLUMN", "GEOMETRY",
                        "LINK_TABLE_NAME", "TRAILS_LINK", "LINK_GEOM_COLUMN", "GEOMETRY", "LINK_COST_COLUMN", "COST",
                        "PATH_TABLE_NAME", "TRAILS_PATH", "PATH_GEOM_COLUMN", "GEOMETRY", "PATH_LINK_TABLE_NAME", "TRAILS_PLINK" };
    for (int i = 0; i < values.length; i += 2)
      columns.put(values[i], values[i + 1]);
    NetworkMetadata md = new NetworkMetadataImpl(columns);
    adapter.writeNetworkMetadata(conn, md);
    // Writing the same metadata a second time throws.
    try {
      adapter.writeNetworkMetadata(conn, md);
      fail("metadata written twice");
    } catch (NetworkDataException e) {
    }
    // The lower-case name finds the id of TRAILS.
    int id = adapter.getNetworkIDFromName(conn, "trails");
    assertEquals("TRAILS", adapter.getNetworkNameFromID(conn, id));
    assertEquals(id, adapter.getNetworkNames(conn).get("TRAILS"));
    assertEquals("TRAILS", adapter.getNetworkIDs(conn).get(id));
    // ROADS, LRSNET and now TRAILS make three networks.
    assertEquals(3, adapter.readNetworkMetadata(conn).size());
    assertEquals("TRAILS_NODE", adapter.readNetworkMetadata(conn, "TRAILS").getNodeTableName(false));

    // a new network: its tables made, its elements added
    NetworkImpl net = new NetworkImpl(md, null, null, null, null, 0);
    for (int i = 1; i <= 3; i++)
      net.addNode(new NodeImpl(i, null, true, 0, null, null, point(i, 0)));
    net.addLink(new LinkImpl(1, null, net.getNode(1), net.getNode(2), true, 1, 1, null));
    net.addLink(new LinkImpl(2, null, net.getNode(3), net.getNode(2), true, 1, 1, null));
    ((LinkImpl) net.getLink(2)).setBidirected(true);
    Path path = NetworkManager.shortestPathDijkstra(net, 1, 3);
    // The geometry is computed before the path is added, so the path is written with it; it reads
    // back as the points of nodes 1, 2 and 3.
    path.computeGeometry(0);
    net.addPath(path);
    adapter.writeNetwork(conn, net);
    Network back = adapter.readNetwork(conn, "TRAILS");
    assertElements(back, new int[] { 1, 2, 3 }, new int[] { 1, 2 });
    assertEquals(back.getLink(2), back.getPath(1).getLinkArray()[1]);
    assertArrayEquals(new double[] { 1, 0, 2, 0, 3, 0 }, back.getPath(1).getGeometry().getOrdinatesArray(), 0);
    // changes all of one kind are written table by table
    Network net2 = adapter.readNetwork(conn, "TRAILS", true);
    net2.getLink(1).setCost(5);
    adapter.writeNetwork(conn, net2);
    net2.deleteNode(3); // with link 2 and path 1
    adapter.writeNetwork(conn, net2);
    back = adapter.readNetwork(conn, "TRAILS");
    assertElements(back, new int[] { 1, 2 }, new int[] { 1 });
    assertEquals(5, back.getLink(1).getCost(), 0);
    assertNull(back.getPath(1));
  }

  /** A constraint class and a Java object for registerJavaObject. */
  public static class OneWay implements NetworkConstraint {
  }

  @Test
  public void constraintsAndJavaObjects() throws Exception {
    adapter.registerNetworkConstraint(conn, "ONE_WAY", null, OneWay.class.getName(), "test");
    adapter.registerJavaObject(conn, "LIST", "mvdemo", ArrayList.class.getName(), "test", "list");
    assertTrue(adapter.readNetworkConstraint(conn, "ONE_WAY") instanceof OneWay);
    // The constraint is found under its plain name and also under the name prefixed with
    // "MVDEMO:".
    assertTrue(adapter.readNetworkConstraint(conn, "MVDEMO:ONE_WAY") instanceof OneWay);
    assertTrue(adapter.readJavaObject(conn, "LIST") instanceof ArrayList);
    // Java objects that are no network constraints are left out
    HashMap all = adapter.readNetworkConstraints(conn);
    // The ArrayList is not counted, and the map key is the prefixed name.
    assertEquals(1, all.size());
    assertTrue(all.get("MVDEMO:ONE_WAY") instanceof OneWay);
    adapter.deregisterNetworkConstraint(conn, "ONE_WAY");
    adapter.deregisterJavaObject(conn, "LIST");
    try {
      // After deregistration, reading the object throws instead of returning null.
      adapter.readJavaObject(conn, "LIST");
      fail("a Java object was read after its deregistration");
    } catch (NetworkDataException e) {
    }
  }
}
