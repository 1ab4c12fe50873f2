/*
 * Exercises the network analyst on the network loaded into a test database from lodnet.sql. The
 * network is checked through neighbour and cost-bounded searches, tracing, connectivity, shortest
 * paths, spanning trees, tours and topological buffers. Further tests cover partition BLOB
 * translation, user data enabled through ConfigManager, printing and ID-list SQL. One connection
 * and one analyst are opened before any test and shared by all of them. The helpers nodes and
 * sorted reduce results to primitive id arrays so they compare with assertArrayEquals. Some tests
 * change the shared database (rows inserted into LODNET_TRUCKING, nodes 7 and 8 deleted), and any
 * test that runs afterwards in the class sees these changes.
 */
package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.TestDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;

import oracle.spatial.network.lod.config.ConfigManager;
import oracle.spatial.network.lod.util.PrintUtility;
import oracle.spatial.network.lod.util.QueryUtility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The analyses of the network LODNET of lodnet.sql, read from the database. */
public class NetworkAnalystTest {
  /**
   * As a class rule, the database is built once for the whole class and is in place before open
   * runs.
   */
  @ClassRule
  public static TestDatabase db = new TestDatabase("oracle/spatial/network/lod/lodnet.sql");
  /**
   * Shared by every test and closed once in close.
   */
  private static Connection conn;
  /**
   * Bound to network LODNET; tests that need another network or another configuration obtain their
   * own analyst.
   */
  private static NetworkAnalyst analyst;

  @BeforeClass
  public static void open() throws Exception {
    conn = db.connection();
    analyst = LODNetworkFactory.getNetworkAnalyst(conn, "LODNET");
  }

  @AfterClass
  public static void close() throws Exception {
    // Runs after the last test; nothing uses the shared analyst after this.
    conn.close();
  }

  /** The start (or end) node ids of the paths' reference paths, sorted when asked. */
  private static long[] nodes(LogicalSubPath[] paths, boolean end, boolean sort) {
    // Takes each subpath's reference path and keeps its end node id when end is true, otherwise
    // its start node id, in result order. Sorting is asked for only where the tests don't assert
    // an order.
    long[] ids = new long[paths.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = end ? paths[i].getReferencePath().getEndNodeId() : paths[i].getReferencePath().getStartNodeId();
    if (sort)
      Arrays.sort(ids);
    return ids;
  }

  /**
   * Unboxes each id into a primitive array and sorts it, so sets with no defined order compare to
   * fixed arrays; a null element would throw NullPointerException on unboxing.
   */
  private static long[] sorted(Collection<Long> ids) {
    long[] a = new long[ids.size()];
    int i = 0;
    for (long id : ids)
      a[i++] = id;
    Arrays.sort(a);
    return a;
  }

  /** A constraint on the next link, reading user data of the given categories. */
  abstract static class LinkFilter implements LODNetworkConstraint {
    /**
     * Returned as is by getUserDataCategories; a subclass built with no arguments gets an empty
     * array, so it asks for no user data.
     */
    private final int[] categories;

    LinkFilter(int... categories) {
      this.categories = categories;
    }

    abstract boolean allows(LogicalLink link);

    public int[] getUserDataCategories() {
      return categories;
    }

    /**
     * Each check judges only the link about to be taken; nodes and the path so far play no part.
     */
    public boolean isSatisfied(LODAnalysisInfo info) {
      return allows(info.getNextLink());
    }

    /**
     * Returns false, so no next node is reported as partially expanded.
     */
    public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info) {
      return false;
    }

    public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info) {
      return false;
    }

    /**
     * The filter carries no user objects.
     */
    public int getNumberOfUserObjects() {
      return 0;
    }
  }

  @Test
  public void nearestNeighborsAndWithinCost() throws Exception {
    // The two results from node 1 end at node 2 and then node 5, in that order. Reaching
    // neighbours of node 1 are read at their start nodes, 6 and then 4.
    assertArrayEquals(new long[] { 2, 5 }, nodes(analyst.nearestNeighbors(new PointOnNet(1), 2, null, null), true, false));
    assertArrayEquals(new long[] { 6, 4 },
                      nodes(analyst.nearestReachingNeighbors(new PointOnNet(1), 2, null, null), false, false));
    // from two start nodes, neither of them a neighbour
    PointOnNet[] starts = { new PointOnNet(1), new PointOnNet(6) };
    // Three neighbours of the two starts together; nodes 1 and 6 are not among the results.
    assertArrayEquals(new long[] { 9, 2, 5 }, nodes(analyst.nearestNeighbors(starts, 3, 1, 1, null, null), true, false));
    // Starts halfway along link 104. The cost to node 5 is 1.5, which matches the later shortest
    // paths: 8 from node 1 over 104, 105, 106 minus 6.5 from the midpoint leaves 1.5, half of link
    // 104.
    LogicalSubPath[] half = analyst.nearestNeighbors(new PointOnNet(104, 0.5), 1, null, null);
    assertEquals(5, half[0].getReferencePath().getEndNodeId());
    assertEquals(1.5, half[0].getCost(), 1e-9);

    // Every node within cost 4.5 of node 1, start node excluded, compared sorted.
    assertArrayEquals(new long[] { 2, 3, 5 }, nodes(analyst.withinCost(new PointOnNet(1), 4.5, null, null), true, true));
    assertArrayEquals(new long[] { 3, 4 },
                      nodes(analyst.withinReachingCost(new PointOnNet(6), 3, null, null), false, true));
  }

  @Test
  public void traceOutAndIn() throws Exception {
    // A trace limited to cost 3; the third subpath reaches node 2 and stops halfway along link
    // 102, where the cost limit runs out.
    LogicalSubPath[] out = analyst.traceOut(new PointOnNet(1), 3, null, null);
    assertEquals(3, out.length);
    // beyond node 2, half of link 102
    assertArrayEquals(new long[] { 101, 102 }, out[2].getReferencePath().getLinkIds());
    assertEquals(0.5, out[2].getEndPercentage(), 1e-9);
    assertEquals(3, out[2].getCost(), 1e-9);
    // Tracing into node 6 with a budget of 1.5. A subpath from node 5 begins at 0.875 of its link,
    // so only the last eighth of that link fits the budget.
    LogicalSubPath[] in = analyst.traceIn(new PointOnNet(6), 1.5, null, null);
    assertArrayEquals(new long[] { 3, 4, 5 }, nodes(in, false, true));
    for (LogicalSubPath p : in)
      if (p.getReferencePath().getStartNodeId() == 5)
        assertEquals(0.875, p.getStartPercentage(), 1e-9);
  }

  @Test
  public void connectivity() throws Exception {
    long[] all = { 1, 2, 3, 4, 5, 6 };
    // Node 9 itself is left out, and nodes 7 and 8 lie in the other component; both search orders
    // give the same set.
    assertArrayEquals(all, sorted(analyst.findConnectedNodes(NetworkAnalyst.BREADTH_FIRST_SEARCH, 9, 1, null, null)));
    assertArrayEquals(all, sorted(analyst.findConnectedNodes(NetworkAnalyst.DEPTH_FIRST_SEARCH, 9, 1, null, null)));
    // Reachable from node 1 includes 9, but nodes reaching 1 do not, and isReachable(9, 1) below
    // is false.
    assertArrayEquals(new long[] { 2, 3, 4, 5, 6, 9 },
                      sorted(analyst.findReachableNodes(NetworkAnalyst.BREADTH_FIRST_SEARCH, 1, 1, null, null)));
    assertArrayEquals(new long[] { 2, 3, 4, 5, 6 },
                      sorted(analyst.findReachingNodes(NetworkAnalyst.DEPTH_FIRST_SEARCH, 1, 1, null, null)));
    // No categories are requested; every link but 106 is allowed.
    LODNetworkConstraint no106 = new LinkFilter() {
      boolean allows(LogicalLink link) {
        return link.getId() != 106;
      }
    };
    // Without link 106, nodes 6 and 9 fall out of both searches, so from node 1 they are reachable
    // only through link 106.
    for (int search : new int[] { NetworkAnalyst.BREADTH_FIRST_SEARCH, NetworkAnalyst.DEPTH_FIRST_SEARCH })
      assertArrayEquals(new long[] { 2, 3, 4, 5 }, sorted(analyst.findReachableNodes(search, 1, 1, no106, null)));
    assertFalse(analyst.isReachable(1, 9, 1, no106));
    assertTrue(analyst.isReachable(1, 9, 1, null));
    assertFalse(analyst.isReachable(9, 1, 1, null));
    // At link level 1 the network splits into two components, and the test expects them in this
    // order.
    OrderedLongSet[] components = analyst.findConnectedComponents(1);
    assertEquals(2, components.length);
    assertArrayEquals(new long[] { 1, 2, 3, 4, 5, 6, 9 }, sorted(components[0]));
    assertArrayEquals(new long[] { 7, 8 }, sorted(components[1]));
  }

  @Test
  public void shortestPaths() throws Exception {
    long[] highway = { 101, 102, 103, 106 };
    LogicalSubPath p = analyst.shortestPathDijkstra(new PointOnNet(1), new PointOnNet(6), null);
    assertArrayEquals(highway, p.getReferencePath().getLinkIds());
    assertEquals(7, p.getCost(), 1e-9);
    // From the midpoint of link 104 the route leaves the highway: 6.5 is 8, the full cost over
    // 104, 105, 106, less the 1.5 already passed.
    p = analyst.shortestPathDijkstra(new PointOnNet(104, 0.5), new PointOnNet(6), null);
    assertArrayEquals(new long[] { 104, 105, 106 }, p.getReferencePath().getLinkIds());
    assertEquals(6.5, p.getCost(), 1e-9);
    p = analyst.shortestPathDijkstra(new PointOnNet(1), new PointOnNet(6), 2, null);
    assertArrayEquals(highway, p.getReferencePath().getLinkIds());
    assertEquals(7, p.getCost(), 1e-9);
    // A* with DummyCostFunction(0) must pick the same links as Dijkstra.
    p = analyst.shortestPathAStar(new PointOnNet(1), new PointOnNet(6), null, new DummyCostFunction(0), 0);
    assertArrayEquals(highway, p.getReferencePath().getLinkIds());

    // Three paths are asked for but only two exist: the highway at cost 7 and the route over 104,
    // 105, 106 at cost 8.
    LogicalSubPath[] k = analyst.kShortestPaths(new PointOnNet(1), new PointOnNet(6), 3, null, null);
    assertEquals(2, k.length);
    assertArrayEquals(highway, k[0].getReferencePath().getLinkIds());
    assertArrayEquals(new long[] { 104, 105, 106 }, k[1].getReferencePath().getLinkIds());
    assertEquals(8, k[1].getCost(), 1e-9);
    // From the midpoint of 104 only one path is found.
    k = analyst.kShortestPaths(new PointOnNet(104, 0.5), new PointOnNet(6), 3, null, null);
    assertEquals(1, k.length);
    assertArrayEquals(new long[] { 104, 105, 106 }, k[0].getReferencePath().getLinkIds());
    assertEquals(6.5, k[0].getCost(), 1e-9);
    // the point's temporary node is gone afterwards
    assertArrayEquals(new long[] { 104 }, analyst.shortestPathDijkstra(new PointOnNet(1), new PointOnNet(5), null)
                      .getReferencePath().getLinkIds());
    // from 0.8 back to 0.2 on the two-way link 108 (7-8): the path runs from 8 to 7
    p = analyst.shortestPathDijkstra(new PointOnNet(108, 0.8), new PointOnNet(108, 0.2), null);
    // Node ids run 8 to 7, against the link's 7-to-8 order.
    assertArrayEquals(new long[] { 8, 7 }, p.getReferencePath().getNodeIds());
    // The percentages are consistent with measuring along the 8-to-7 direction: 1 − 0.8 = 0.2 at
    // the start and 1 − 0.2 = 0.8 at the end.
    assertEquals(0.2, p.getStartPercentage(), 1e-9);
    assertEquals(0.8, p.getEndPercentage(), 1e-9);
  }

  @Test
  public void spanningTreeAndTsp() throws Exception {
    // Six links span the seven nodes 1 to 6 and 9 of the first component, since a tree over 7
    // nodes has 6 links; links 105 and 108 are left out.
    long[] tree = analyst.mcst(1, null);
    Arrays.sort(tree);
    assertArrayEquals(new long[] { 101, 102, 103, 104, 106, 109 }, tree);
    // rooted on link level 2, whose nodes are all in level 1 partition 1 here
    tree = LODNetworkFactory.getNetworkAnalyst(conn, "LODNET2").mcst(2, null);
    Arrays.sort(tree);
    assertArrayEquals(new long[] { 102, 103 }, tree);

    // One single-point stop at each of nodes 1, 3 and 5, listed in that order.
    PointOnNet[][] points = { { new PointOnNet(1) }, { new PointOnNet(3) }, { new PointOnNet(5) } };
    // The expected orders keep node 1 first under OPEN_FIXED_START and node 5 last under
    // OPEN_FIXED_END. The closed tour returns to node 1, giving four entries.
    Object[][] tours = { { TSP.TourFlag.OPEN, new long[] { 1, 5, 3 } }, { TSP.TourFlag.OPEN_FIXED_START, new long[] { 1, 5, 3 } },
                         { TSP.TourFlag.OPEN_FIXED_END, new long[] { 1, 3, 5 } },
                         { TSP.TourFlag.OPEN_FIXED_START_END, new long[] { 1, 3, 5 } },
                         { TSP.TourFlag.CLOSED, new long[] { 1, 5, 3, 1 } } };
    for (Object[] t : tours) {
      TspPath tour = analyst.tsp(points, (TSP.TourFlag) t[0], 1, null);
      long[] order = new long[tour.getTspOrder().length];
      for (int i = 0; i < order.length; i++)
        order[i] = tour.getTspOrder()[i][0].getNodeId();
      // The flag name is the assertion message, so a failure names the tour kind.
      assertArrayEquals(t[0].toString(), (long[]) t[1], order);
      // Consecutive stops are joined by one path each, so there is one path fewer than there are
      // entries; the closed tour gets 3.
      assertEquals(order.length - 1, tour.getPaths().length);
    }
  }

  @Test
  public void topoBuffer() throws Exception {
    // Four nodes: the three found by withinCost(1, 4.5) plus the start node itself, which the
    // buffer includes.
    TopoBuffer tb = analyst.topoBuffer(new PointOnNet[] { new PointOnNet(1) }, 4.5, null);
    assertEquals(4, tb.getTopoElements().getNumberOfNodes());
    assertEquals(3, tb.getNodeCosts(5)[0], 1e-9);
    TopoBuffer.DoubleInterval[] beyond3 = tb.getTopoElements().getLinkIntervals(103).getIntervals();
    // Link 103 is covered only up to 0.25 of its length, where the 4.5 budget ends.
    assertEquals(0.25, beyond3[0].getEnd(), 1e-9);
    // Lowering the bound to 3.5 leaves three of the four nodes.
    assertEquals(3, tb.subSet(3.5).getTopoElements().getNumberOfNodes());
    assertEquals(2, analyst.reverseTopoBuffer(new PointOnNet[] { new PointOnNet(6) }, 1.5, null)
                 .getTopoElements().getNumberOfNodes());
  }

  @Test
  public void partitionBlobs() throws Exception {
    // partition 2: nodes 3 4 7 8, links 103 108 inside, 102 105 (in) and 106 (out) to nodes 2 5 6
    PartitionBlobTranslator ndm = PartitionBlobTranslator11g.getPartitionBlobTranslator();
    ByteArrayOutputStream blob = new ByteArrayOutputStream();
    // Partition 2 at link level 1 is written by the 11g translator and parsed back from the same
    // bytes.
    ndm.partitionToBlob(analyst.getNetworkExplorer().getPartition(2, 1, null), blob, false);
    LogicalPartition p = ndm.blobToPartition("LODNET", 2, new ByteArrayInputStream(blob.toByteArray()), false);
    // Expected counts, checked against the comment above: 4 internal nodes, 3 external (2, 5, 6),
    // 2 internal links (103, 108), 3 boundary links (102, 105, 106), of which 2 are incoming and 1
    // is outgoing.
    assertArrayEquals(new int[] { 4, 3, 2, 3, 2, 1 },
                      new int[] { p.getNumberOfInternalNodes(), p.getNumberOfExternalNodes(), p.getNumberOfInternalLinks(),
                                  p.getNumberOfBoundaryLinks(), p.getNumberOfIncomingLinks(), p.getNumberOfOutgoingLinks() });
    assertTrue(p.getLink(103).isBidirected());
    assertEquals(2, p.getNode(4).getMaxLinkLevel());

    // a router BLOB: partition 5, nodes 1 (10, 20) and 2 (30, 40), link 11 from 1 to 2 of function class 2
    blob.reset();
    // Each node is written as an id, then x = 20·id − 10 and y = 20·id as floats (10, 20 for node
    // 1 and 30, 40 for node 2), a boolean, an int and two link lists. Link 11 appears in the first
    // list of node 1 and the second list of node 2, its start and its end.
    DataOutputStream d = new DataOutputStream(blob);
    d.writeInt(5);
    d.writeInt(2);
    for (long id = 1; id <= 2; id++) {
      d.writeLong(id);
      d.writeFloat(20 * id - 10);
      d.writeFloat(20 * id);
      d.writeBoolean(id == 2);
      d.writeInt(5);
      for (int in = 0; in < 2; in++) {
        d.writeInt(id == 1 + in ? 1 : 0);
        if (id == 1 + in)
          d.writeLong(11);
      }
    }
    // Three ints precede the one link record. The record is written as id, start node, end node,
    // cost 7.5, two shorts and an int. Its second short, 2, is the function class that is read
    // back as the link's level.
    for (int n : new int[] { 1, 0, 0 })
      d.writeInt(n);
    d.writeLong(11);
    d.writeLong(1);
    d.writeLong(2);
    d.writeFloat(7.5f);
    d.writeShort(50);
    d.writeShort(2);
    d.writeInt(0);
    p = PartitionBlobTranslatorRouter11gR2.getPartitionBlobTranslator()
        .blobToPartition("R", 5, new ByteArrayInputStream(blob.toByteArray()), true);
    assertEquals(2, p.getLink(11).getLevel());
    assertEquals(7.5, p.getLink(11).getCost(), 0);
    // User data 0 of node 2 is its x coordinate, 20·2 − 10 = 30.
    assertEquals(30.0, p.getNode(2).getCategorizedUserData().getUserData(0).get(0));
  }

  @Test
  public void truckingUserDataByConfiguration() throws Exception {
    // link 102 is 3.5 high, 103 5; both partitions hold 102
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Written as a link count, then for each link its id and three floats, the first being the
    // height that the filter reads.
    ObjectOutputStream o = new ObjectOutputStream(bytes);
    o.writeInt(2);
    for (long id = 102; id <= 103; id++) {
      o.writeLong(id);
      for (float f : new float[] { id == 102 ? 3.5f : 5, 40, 3 })
        o.writeFloat(f);
    }
    o.close();
    PreparedStatement ps = conn.prepareStatement("INSERT INTO LODNET_TRUCKING VALUES (?, ?)");
    // The same BLOB is stored for partitions 1 and 2, since both hold link 102.
    for (int partition = 1; partition <= 2; partition++) {
      ps.setInt(1, partition);
      ps.setBytes(2, bytes.toByteArray());
      ps.executeUpdate();
    }
    ConfigManager configs = ConfigManager.getConfigManager();
    // The default configuration is empty; only LODNET gets a user data reader for category 1,
    // which takes its data from LODNET_TRUCKING.
    configs.loadConfig(new ByteArrayInputStream(("<LODConfigs><defaultLODConfig><LODConfig/></defaultLODConfig>"
        + "<networkLODConfig><networkName>LODNET</networkName><LODConfig><userDataIO><categoryId>1</categoryId>"
        + "<className>oracle.spatial.network.lod.LODUserDataIORouter</className><tableName>LODNET_TRUCKING</tableName>"
        + "</userDataIO></LODConfig></networkLODConfig></LODConfigs>").getBytes("UTF-8")));
    try {
      // Any other network name gets the default configuration, with no user data readers.
      assertTrue(configs.getConfig("OTHER").getUserDataIOs().isEmpty());
      // trucks 4 high
      LODNetworkConstraint trucks = new LinkFilter(LODUserDataIORouter.CATEGORY_TRUCKING) {
        boolean allows(LogicalLink link) {
          CategorizedUserData data = link.getCategorizedUserData();
          UserData truck = data == null ? null : data.getUserData(LODUserDataIORouter.CATEGORY_TRUCKING);
          // Links without trucking data pass. Link 102, at 3.5, fails the 4 limit and blocks the
          // highway, so the path takes 104, 105, 106.
          return truck == null || (Float) truck.get(LODUserDataIORouter.INDEX_TRUCKING_HEIGHT) >= 4;
        }
      };
      // A fresh analyst is obtained after the configuration is loaded; the shared one was created
      // before it.
      LogicalSubPath p = LODNetworkFactory.getNetworkAnalyst(conn, "LODNET")
          .shortestPathDijkstra(new PointOnNet(1), new PointOnNet(6), trucks);
      assertArrayEquals(new long[] { 104, 105, 106 }, p.getReferencePath().getLinkIds());
    } finally {
      // In finally, so the configuration is replaced even when an assertion fails.
      configs.loadConfig(null);
    }
  }

  @Test
  public void printing() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true);
    PrintUtility.print(out, analyst.getNetworkExplorer().getPartition(2, 1, null), 0);
    // Subpaths from node 1 within cost 3; the output is expected to report two of them.
    PrintUtility.print(out, analyst.withinCost(new PointOnNet(1), 3, null, null), true, 10, 0);
    // The ids reachable from node 6 with search mode 0; the output is expected to report 6 of
    // them.
    PrintUtility.print(out, analyst.findReachableNodes(0, 6, 1, null, null), true, 10, 0);
    String s = bytes.toString();
    for (String line : new String[] { "Partition ID is 2", "Number of external nodes is 3", "Number of subPaths is 2",
                                      "101: 1 - 2", "Number of IDs is 6" })
      assertTrue(line, s.contains(line));
  }

  @Test
  public void idListStatements() throws Exception {
    // Links 101, 105 and 999 are selected under the extra condition COST > 2. Only 105 comes back:
    // 999 has no row, and link 101 fails the cost condition.
    PreparedStatement ps = QueryUtility.prepareIDListStatement(conn, "LODNET_LINK", "l", "l.LINK_ID", "l.LINK_ID",
                                                               new long[] { 101, 105, 999 }, null, "AND l.COST > 2");
    ResultSet rs = ps.executeQuery();
    assertTrue(rs.next());
    assertEquals(105, rs.getLong(1));
    assertFalse(rs.next());
    // Deletes the two rows of nodes 7 and 8 from the shared database for any test that runs
    // afterwards.
    ps = QueryUtility.prepareDeleteIDListStatement(conn, "LODNET_NODE", "n", "n.NODE_ID", new long[] { 7, 8 }, null, null);
    assertEquals(2, ps.executeUpdate());
    // Ids are joined by commas with no spaces.
    assertEquals("7,8", QueryUtility.arrayToString(new long[] { 7, 8 }));
  }
}
