/*
 * Checks R-tree entries through the metadata object that creates them. The metadata writes entries
 * to a file with a header and reads them back in the same order and with equal contents. Its
 * comparator sorts the entries, and an entry's box is tested for intersection.
 */
package oracle.spatial.shape.rtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.shape.ShapeMBR;
import oracle.spatial.shape.bms.Record;
import oracle.spatial.shape.bms.RecordInputStream;
import oracle.spatial.shape.bms.RecordOutputStream;

import org.junit.Test;

public class RtreeMetaDataTest {
  /**
   * The bounds go as the x range, then the y range.
   */
  private static RtreeEntry entry(int child, double x0, double x1, double y0, double y1) {
    return RtreeEntry.createShapeRtreeEntry(child, ShapeMBR.createMBR(new double[][] { { x0, x1 }, { y0, y1 } }));
  }

  /** Entries written to a sort file come back equal, in order, and sort on the chosen key. */
  @Test
  public void writesReadsAndSortsEntries() throws Exception {
    RtreeMetaData md = RtreeMetaData.createShapeMetaData(1, 2);
    List<Record> in = new ArrayList<>();
    in.add(entry(1, 0, 2, 5, 9));
    in.add(entry(2, 4, 6, -1, 1));
    in.add(entry(3, 1, 1, 2, 4));
    File f = File.createTempFile("rtree", ".dat");
    f.deleteOnExit();
    RecordOutputStream out = md.createRecordOutputStream(f.getPath());
    out.writeHeader();
    for (Record r : in)
      out.write(r);
    out.close();

    RecordInputStream rin = md.createRecordInputStream(f.getPath());
    assertTrue(rin.readHeader());
    assertEquals(2, rin.getNumberKeys());
    List<Record> back = new ArrayList<>();
    // Reads until read returns null at the end of the records.
    for (Record r; (r = rin.read()) != null;)
      back.add(r);
    rin.close();
    assertEquals(3, back.size());
    for (int i = 0; i < 3; i++)
      assertTrue(((RtreeEntry) in.get(i)).equals((RtreeEntry) back.get(i)));

    back.sort(md.getComparator()); // on the y midpoints 7, 0, 3
    assertEquals(2, back.get(0).getRecordID());
    assertEquals(3, back.get(1).getRecordID());
    assertEquals(1, back.get(2).getRecordID());
    // Entry 2 spans x 4 to 6 and y −1 to 1. The query box x 5.5 to 8, y 0.5 to 3 overlaps it; with
    // x from 6.5 it misses, since 6.5 > 6.
    assertTrue(((RtreeEntry) back.get(0)).intersect(new double[][] { { 5.5, 8 }, { 0.5, 3 } }, 0));
    assertFalse(((RtreeEntry) back.get(0)).intersect(new double[][] { { 6.5, 8 }, { 0.5, 3 } }, 0));
    // Metadata built with 4 in place of 1 has no comparator.
    assertNull(RtreeMetaData.createShapeMetaData(4, 2).getComparator());
    assertNull(entry(9, 2, 1, 0, 0)); // min above max
  }
}
