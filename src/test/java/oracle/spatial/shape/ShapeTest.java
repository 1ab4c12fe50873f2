package oracle.spatial.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ShapeTest {
  /** A record as in a .shp file: big-endian header (number, length), then little-endian content. */
  private static byte[] record(int number, int type, double... values) {
    ByteBuffer b = ByteBuffer.allocate(12 + 8 * values.length);
    b.putInt(number).putInt((4 + 8 * values.length) / 2);
    b.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(type);
    for (double v : values)
      b.putDouble(v);
    return b.array();
  }

  @Test
  public void readsTheMBROfARecord() {
    // polygon: box xmin, ymin, xmax, ymax, then parts and points (not read)
    Shape s = Shape.createShape(record(7, 5, -10.5, 40, 10, 50.25, 1), 7, 5);
    assertEquals(7, s.getID());
    assertTrue(s.getMBR().equals(ShapeMBR.createMBR(new double[][] { { -10.5, 10 }, { 40, 50.25 } })));
    // point: x, y
    s = Shape.createShape(record(300, 1, 3.5, -2), 300, 1);
    assertTrue(s.getMBR().equals(ShapeMBR.createMBR(new double[][] { { 3.5, 3.5 }, { -2, -2 } })));
    assertNull(Shape.createShape(record(8, 5, 0, 0, 1, 1), 7, 5)); // another record
    assertNull(Shape.createShape(record(7, 4, 0, 0, 1, 1), 7, 4)); // not a shape type
  }
}
