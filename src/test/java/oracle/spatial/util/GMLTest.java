/*
 * Tests reading GML into geometries and writing it back. A map-request box and a GML 3 envelope
 * become rectangles with their SRID. GML 2 and GML 3 polygons with a hole must give the same
 * ordinates. A multipolygon written by GML2 is parsed back, and its rectangle comes out as a full
 * ring.
 */
package oracle.spatial.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.spatial.geometry.JGeometry;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class GMLTest {
  private static Element parse(String xml) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Needed so the gml prefix resolves to its namespace URI when the elements are read.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  private static final String NS = " xmlns:gml=\"http://www.opengis.net/gml\"";

  /** The box of a map request (as the WMS front end writes it) and a GML 3 envelope. */
  @Test
  public void readsEnvelopes() throws Exception {
    // The SRID is taken from the number after SDO:, and the coordinates are a comma list with
    // spaces and line breaks around it.
    JGeometry box = GML.fromNodeToEnvelope(parse("<box ID=\"0\" srsName=\"SDO:8307\">\n  <coordinates>\n"
                                                 + "    -105.5, 39.25, -104, 40.75 \n  </coordinates>\n</box>"));
    assertEquals(8307, box.getSRID());
    // The MBR is xmin, ymin, xmax, ymax.
    assertArrayEquals(new double[] { -105.5, 39.25, -104, 40.75 }, box.getMBR(), 0);
    box = GML.fromNodeToEnvelope(parse("<gml:Envelope" + NS + " srsName=\"EPSG:4326\"><gml:lowerCorner>1 2</gml:lowerCorner>"
                                       + "<gml:upperCorner>3 4</gml:upperCorner></gml:Envelope>"));
    assertEquals(4326, box.getSRID());
    assertArrayEquals(new double[] { 1, 2, 3, 4 }, box.getMBR(), 0);
  }

  /** GML 2 and GML 3 polygons with a hole, and a multi polygon written by GML2 and read back. */
  @Test
  public void readsAndWritesGeometries() throws Exception {
    JGeometry p = GML.fromNodeToGeometry(parse("<gml:Polygon" + NS + " srsName=\"SDO:8307\"><gml:outerBoundaryIs><gml:LinearRing>"
        + "<gml:coordinates>0,0 10,0 10,10 0,10 0,0</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs><gml:innerBoundaryIs>"
        + "<gml:LinearRing><gml:coordinates>2,2 2,4 4,4 2,2</gml:coordinates></gml:LinearRing></gml:innerBoundaryIs></gml:Polygon>"));
    assertEquals(3, p.getType());
    // The hole starts at ordinate 11, because the five-point exterior ring uses ordinates 1 to 10.
    assertArrayEquals(new int[] { 1, 1003, 1, 11, 2003, 1 }, p.getElemInfo());
    JGeometry p3 = GML.fromNodeToGeometry(parse("<gml:Polygon" + NS + " srsName=\"SDO:8307\"><gml:exterior><gml:LinearRing>"
        + "<gml:posList>0 0 10 0 10 10 0 10 0 0</gml:posList></gml:LinearRing></gml:exterior><gml:interior><gml:LinearRing>"
        + "<gml:posList>2 2 2 4 4 4 2 2</gml:posList></gml:LinearRing></gml:interior></gml:Polygon>"));
    // posList in GML 3 must give the same ordinates as the coordinates of GML 2.
    assertArrayEquals(p.getOrdinatesArray(), p3.getOrdinatesArray(), 0);

    // The third element, type 1003 with interpretation 3, is a rectangle given by its two corners
    // 20, 20 and 30, 25.
    JGeometry multi = new JGeometry(2007, 8307, new int[] { 1, 1003, 1, 11, 2003, 1, 19, 1003, 3 },
        new double[] { 0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 4, 4, 4, 2, 2, 20, 20, 30, 25 });
    JGeometry back = GML.fromNodeToGeometry(parse(GML2.to_GMLGeometry(multi)));
    assertEquals(7, back.getType());
    assertEquals(8307, back.getSRID());
    // The rectangle comes back with interpretation 1, as a five-point ring.
    assertArrayEquals(new int[] { 1, 1003, 1, 11, 2003, 1, 19, 1003, 1 }, back.getElemInfo());
    // Ordinates 18 to 27 hold the expanded corners, after the 10 + 8 ordinates of the first
    // polygon.
    assertArrayEquals(new double[] { 20, 20, 30, 20, 30, 25, 20, 25, 20, 20 },
                      java.util.Arrays.copyOfRange(back.getOrdinatesArray(), 18, 28), 0);
  }
}
