/*
 * Tests parsing well-known text into geometries: a polygon with a hole, a two-part multilinestring
 * and a point.
 */
package oracle.spatial.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import oracle.spatial.geometry.JGeometry;

import org.junit.Test;

public class WKTTest {
  @Test
  public void readsWellKnownText() throws Exception {
    JGeometry g = new WKT().toJGeometry("POLYGON ((0 0, 10 0, 10 10, 0 0), (2 1, 8 1, 8 7, 2 1))".getBytes());
    assertEquals(3, g.getType());
    // The hole starts at ordinate 9, after the 4 points, or 8 ordinates, of the outer ring.
    assertArrayEquals(new int[] { 1, 1003, 1, 9, 2003, 1 }, g.getElemInfo());
    g = new WKT().toJGeometry("MULTILINESTRING ((0 0, 1 1), (2 2, 3 3, 4 4))".getBytes());
    assertEquals(6, g.getType());
    // The second line starts at ordinate 5, after the 2 points of the first.
    assertArrayEquals(new int[] { 1, 2, 1, 5, 2, 1 }, g.getElemInfo());
    assertArrayEquals(new double[] { 5, 6 }, new WKT().toJGeometry("POINT (5 6)".getBytes()).getPoint(), 0);
  }
}
