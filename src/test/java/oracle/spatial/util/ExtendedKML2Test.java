/*
 * Tests KML output for a single geometry and for rows read from the PARCELS table. The output is
 * parsed with DOM, and named elements are read by position. Checks cover Region bounds,
 * coordinates, the four child NetworkLinks of the next level and one Folder per row. The table
 * rows are projected to longitude and latitude through a static connection, which is cleared
 * afterwards.
 */
package oracle.spatial.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import harness.TestDatabase;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

import org.junit.ClassRule;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ExtendedKML2Test {
  @ClassRule
  public static TestDatabase db = new TestDatabase("oracle/spatial/util/parcels.sql");

  /**
   * Parallel one-entry arrays: table PARCELS, column GEOM, label t and level 3.
   */
  private static final String[] TABLE = { "PARCELS" }, COLUMN = { "GEOM" }, LABEL = { "t" }, LOD = { "3" };

  private static Document parse(String kml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(kml)));
  }

  private static String text(Document d, String tag, int i) {
    // Text of the i-th element with the tag, trimmed; a missing element throws
    // NullPointerException.
    return d.getElementsByTagName(tag).item(i).getTextContent().trim();
  }

  /** A rectangle: its Region, its geometry, and four child tiles asking for the next level. */
  @Test
  public void writesKMLOfAGeometry() throws Exception {
    // A single exterior ring of five points closing a box from −10, 40 to 10, 50.
    JGeometry g = new JGeometry(2003, 8307, new int[] { 1, 1003, 1 }, new double[] { -10, 40, 10, 40, 10, 50, -10, 50, -10, 40 });
    Document d = parse(ExtendedKML2.to_KML(g, TABLE, COLUMN, 5, LABEL, LOD, new boolean[] { false }));
    assertEquals("40.0 50.0 10.0 -10.0", text(d, "south", 0) + " " + text(d, "north", 0) + " " + text(d, "east", 0) + " " + text(d, "west", 0));
    assertEquals("-10.0,40.0 10.0,40.0 10.0,50.0 -10.0,50.0 -10.0,40.0", text(d, "coordinates", 0));
    assertEquals(4, d.getElementsByTagName("NetworkLink").getLength());
    // The first child tile is the northwest quarter: the box splits at x 0, the middle of −10 to
    // 10, and at y 45, the middle of 40 to 50. The label grows to t00 and the level goes from 3 to
    // 4.
    assertTrue(text(d, "href", 0), text(d, "href", 0).endsWith(
        "kmlservlet?BBOX=-10.0,45.0,0.0,50.0&TABLENAME=PARCELS&COLUMNNAME=GEOM&GEOMETRYCOUNT=5&LABEL=t00&LOD=4"));
  }

  /** Rows of a web mercator table come out in longitude/latitude, one Folder each, in one document. */
  @Test
  public void writesKMLOfTableRows() throws Exception {
    try (Connection c = db.connection()) {
      ArrayList<JGeometry> rows = new ArrayList<JGeometry>();
      ResultSet rs = c.createStatement().executeQuery("SELECT GEOM FROM PARCELS ORDER BY ID");
      while (rs.next())
        rows.add(JGeometry.load((STRUCT) rs.getObject(1)));
      // The connection is static, so it is cleared in finally for later callers.
      ExtendedKML2.setConnection(c);
      Document d = parse(ExtendedKML2.to_KML(rows, TABLE, COLUMN, 2, LABEL, LOD, new boolean[] { false }));
      assertEquals(2, d.getElementsByTagName("Folder").getLength());
      // Splitting on commas and spaces leaves 10 numbers, 5 points; x values sit at even indexes
      // and y at odd ones.
      String[] xy = text(d, "coordinates", 1).split("[, ]");
      assertEquals(10, xy.length);
      assertEquals(-104.0, Double.parseDouble(xy[0]), 1e-5);
      assertEquals(40.0, Double.parseDouble(xy[1]), 1e-5);
      assertEquals(-103.0, Double.parseDouble(xy[2]), 1e-5);
      assertEquals(41.0, Double.parseDouble(xy[5]), 1e-5);
    } finally {
      ExtendedKML2.setConnection(null);
    }
  }
}
