package oracle.spatial.network.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.TestDatabase;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormatTransformerMetisTest {
  @ClassRule
  public static TestDatabase db = new TestDatabase("oracle/spatial/network/roads.sql");
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** The network ROADS of roads.sql as a METIS graph, and a partition of it loaded back. */
  @Test
  public void graphAndPartition() throws Exception {
    try (Connection conn = db.connection()) {
      FormatTransformerMetis metis = new FormatTransformerMetis();
      File graph = dir.newFile("roads.graph");
      assertTrue(metis.fromNDM(conn, "ROADS", graph.getPath(), "ROADS_MAP"));
      List<String> lines = Files.readAllLines(graph.toPath());
      assertEquals("7\t8\t1", lines.get(0).trim());
      // line i: the vertices next to vertex i (node i by node id order), each with its link count
      String[] next = { "2 1,4 1", "1 1,3 1,5 1", "2 1,6 1", "1 1,5 1", "2 1,4 1,6 1", "3 1,5 1,7 1", "6 1" };
      for (int i = 1; i <= 7; i++) {
        String[] v = lines.get(i).split("\t");
        String[] pairs = new String[v.length / 2];
        for (int j = 0; j < pairs.length; j++)
          pairs[j] = v[2 * j] + " " + v[2 * j + 1];
        Arrays.sort(pairs);
        assertEquals(next[i - 1], String.join(",", pairs));
      }
      File part = dir.newFile("roads.graph.part.2");
      Files.write(part.toPath(), Arrays.asList("0", "0", "1", "0", "0", "1", "1"));
      assertTrue(metis.loadPartitionDB(conn, "ROADS", part.getPath(), "ROADS_MAP", "ROADS_PART"));
      ResultSet rs = conn.createStatement().executeQuery("SELECT NODE_ID, PARTITION_ID FROM ROADS_PART ORDER BY NODE_ID");
      String s = "";
      while (rs.next())
        s += rs.getInt(1) + ":" + rs.getInt(2) + " ";
      // partitions from 2 up: node 9, on no link, is alone in partition 1
      assertEquals("1:2 2:2 3:3 4:2 5:2 6:3 7:3 9:1 ", s);
    }
  }
}
