/*
 * Runs the shortest-path and within-cost analysis of NetworkManager on ROADS, read whole or
 * through a window, and compares link ids and costs with the known layout. Both tests only read
 * the database, so they share one database for the class.
 */
package oracle.spatial.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import harness.TestDatabase;

import java.sql.Connection;

import org.junit.ClassRule;
import org.junit.Test;

/** Analysis of the network ROADS of roads.sql read from the database, as the network theme calls it. */
public class NetworkManagerTest {
  @ClassRule
  public static TestDatabase db = new TestDatabase("oracle/spatial/network/roads.sql");

  /**
   * Lists the link ids of a path in path order, so they can be compared with int arrays.
   */
  private static int[] ids(Path path) {
    Link[] links = path.getLinkArray();
    int[] ids = new int[links.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = links[i].getID();
    return ids;
  }

  @Test
  public void shortestPath() throws Exception {
    try (Connection conn = db.connection()) {
      Network net = NetworkManager.readNetwork(conn, "ROADS", null, false);
      // link 5 runs from 6 to 3 only
      Path path = NetworkManager.shortestPathDijkstra(net, 1, 6);
      assertArrayEquals(new int[] { 1, 4, 7 }, ids(path));
      assertEquals(6, path.getCost(), 0);
      path.computeGeometry(0.0);
      // The ordinates are the points along nodes 1 to 6: (0, 0), (1, 0), (1, 1) and (2, 1).
      assertArrayEquals(new double[] { 0, 0, 1, 0, 1, 1, 2, 1 }, path.getGeometry().getOrdinatesArray(), 0);
      // The reverse trip takes the one-way link 5 from 6 to 3 and then links 2 and 1.
      assertArrayEquals(new int[] { 5, 2, 1 }, ids(NetworkManager.shortestPathAStar(net, 6, 1)));
      // Node 9 is on no link, so it is unreachable and null comes back.
      assertNull(NetworkManager.shortestPathDijkstra(net, 1, 9));

      Network window = NetworkManager.readNetwork(conn, "ROADS",
          NetworkFactory.createMBR(new double[] { -0.5, -0.5 }, new double[] { 2.5, 1.5 }), false);
      // The window holds nodes 1–6, enough for the same path as in the whole network.
      assertArrayEquals(new int[] { 1, 4, 7 }, ids(NetworkManager.shortestPathAStar(window, 1, 6)));
      try {
        // Node 7 lies outside the window, and that throws NetworkDataException rather than
        // returning null as for node 9 above.
        NetworkManager.shortestPathAStar(window, 1, 7);
        fail("a path to a node outside the window");
      } catch (NetworkDataException e) {
      }
    }
  }

  @Test
  public void withinCost() throws Exception {
    try (Connection conn = db.connection()) {
      Network net = NetworkManager.readNetwork(conn, "ROADS", null, false);
      Path[] paths = NetworkManager.withinCost(net, 1, 2.5);
      // Within 2.5 of node 1 are link 1 at cost 1 and links 1 and 2 at cost 2.
      assertEquals(2, paths.length);
      assertArrayEquals(new int[] { 1 }, ids(paths[0]));
      assertArrayEquals(new int[] { 1, 2 }, ids(paths[1]));
      // from 6: 3 by the one-way link 5, 5 by link 7, then 2 (through 3), 4 and 1
      paths = NetworkManager.withinCost(net, 6, 4);
      assertEquals(5, paths.length);
      // The fifth path costs exactly the limit of 4, so a cost equal to the limit is still
      // included.
      assertEquals(4, paths[4].getCost(), 0);
    }
  }
}
