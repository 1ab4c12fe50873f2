package oracle.sdovis.svg;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * Writes Java2D shapes as SVG path data.
 */
public class ShapeConverter
{
  /**
   * Appends the path data of the shape (through the transform, if any) with
   * x scaled by sx and moved by tx, y by sy and ty, with the given number of
   * decimals.
   */
  public static void appendShapeString(StringBuffer sb, Shape s, AffineTransform at, double sx,
                                       double sy, double tx, double ty, int decimals)
  {
    double[] c = new double[6];
    double f = Math.pow(10, Math.max(0, decimals));
    for (PathIterator it = s.getPathIterator(at); !it.isDone(); it.next())
    {
      int t = it.currentSegment(c);
      int n = 0;
      switch (t)
      {
        case PathIterator.SEG_MOVETO: sb.append('M'); n = 1; break;
        case PathIterator.SEG_LINETO: sb.append('L'); n = 1; break;
        case PathIterator.SEG_QUADTO: sb.append('Q'); n = 2; break;
        case PathIterator.SEG_CUBICTO: sb.append('C'); n = 3; break;
        default: sb.append('Z');
      }
      for (int i = 0; i < n; i++)
      {
        if (i > 0)
          sb.append(' ');
        sb.append(fmt(c[2 * i] * sx + tx, f)).append(',').append(fmt(c[2 * i + 1] * sy + ty, f));
      }
    }
  }

  private static String fmt(double d, double f)
  {
    double r = Math.round(d * f) / f;
    return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
  }
}
