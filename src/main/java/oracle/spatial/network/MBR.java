package oracle.spatial.network;

import java.util.Arrays;

/**
 * A minimum bounding rectangle: its low and high corners.
 */
public class MBR {
  private final Point low, high;

  public MBR(double[] low, double[] high) {
    this.low = new Point(low);
    this.high = new Point(high);
  }

  public Point getLow() {
    return low;
  }

  public Point getHigh() {
    return high;
  }

  /** The SQL text of the rectangle as an SDO_GEOMETRY of a coordinate system (0 for none). */
  public String toSDOGeometry(int srid) {
    return "MDSYS.SDO_GEOMETRY(2003, " + (srid == 0 ? "NULL" : String.valueOf(srid))
        + ", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(" + low.ord[0] + ", "
        + low.ord[1] + ", " + high.ord[0] + ", " + high.ord[1] + "))";
  }

  public String toString() {
    return Arrays.toString(low.ord) + " - " + Arrays.toString(high.ord);
  }

  /** A corner of the rectangle. */
  public static class Point {
    private final double[] ord;

    Point(double[] ord) {
      this.ord = ord.clone();
    }

    public double[] getOrd() {
      return ord.clone();
    }
  }
}
