package oracle.sdovis.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Measures and clipping of (device space) shapes, with curves flattened.
 */
public class ShapeUtil
{
  private static final double FLATNESS = 0.5;

  /** The segments of the shape as {x1, y1, x2, y2} rows, a SEG_CLOSE giving the closing one. */
  private static ArrayList segments(Shape s)
  {
    ArrayList segs = new ArrayList();
    double[] c = new double[6];
    double sx = 0, sy = 0, lx = 0, ly = 0;
    for (PathIterator it = s.getPathIterator(null, FLATNESS); !it.isDone(); it.next())
    {
      switch (it.currentSegment(c))
      {
        case PathIterator.SEG_MOVETO:
          sx = lx = c[0];
          sy = ly = c[1];
          break;
        case PathIterator.SEG_LINETO:
          segs.add(new double[] { lx, ly, c[0], c[1] });
          lx = c[0];
          ly = c[1];
          break;
        case PathIterator.SEG_CLOSE:
          if (lx != sx || ly != sy)
            segs.add(new double[] { lx, ly, sx, sy });
          lx = sx;
          ly = sy;
          break;
      }
    }
    return segs;
  }

  private static double len(double[] g)
  {
    return Math.hypot(g[2] - g[0], g[3] - g[1]);
  }

  public static int numCloseSegments(Shape s)
  {
    int n = 0;
    double[] c = new double[6];
    for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next())
      if (it.currentSegment(c) == PathIterator.SEG_CLOSE)
        n++;
    return n;
  }

  public static double lengthOf(Shape s)
  {
    double l = 0;
    ArrayList segs = segments(s);
    for (int i = 0; i < segs.size(); i++)
      l += len((double[]) segs.get(i));
    return l;
  }

  /** The segment holding the point at the ratio (0..1) of the length, and its offset in it. */
  private static double[] locate(Shape s, double ratio)
  {
    ArrayList segs = segments(s);
    double total = 0;
    for (int i = 0; i < segs.size(); i++)
      total += len((double[]) segs.get(i));
    if (segs.isEmpty() || ratio < 0 || ratio > 1)
      return null;
    double target = ratio * total, run = 0;
    for (int i = 0; i < segs.size(); i++)
    {
      double[] g = (double[]) segs.get(i);
      double l = len(g);
      if (run + l >= target || i == segs.size() - 1)
        return new double[] { g[0], g[1], g[2], g[3],
                              (l == 0) ? 0 : Math.min(1, (target - run) / l) };
      run += l;
    }
    return null;
  }

  /** Puts the point at the ratio (0..1) of the shape's length into pos; false if there is none. */
  public static boolean lrPoint(Shape s, double ratio, float[] pos)
  {
    double[] g = locate(s, ratio);
    if (g == null)
      return false;
    pos[0] = (float) (g[0] + g[4] * (g[2] - g[0]));
    pos[1] = (float) (g[1] + g[4] * (g[3] - g[1]));
    return true;
  }

  /** Puts the start and end points of the segment at the ratio of the length into p. */
  public static void lrSegmentPoints(Shape s, double ratio, double[] p)
  {
    double[] g = locate(s, ratio);
    if (g != null)
      System.arraycopy(g, 0, p, 0, 4);
  }

  /** First x, first y, last x, last y of the shape's outline, or null when it is empty. */
  public static double[] getEndPoints(Shape s)
  {
    ArrayList segs = segments(s);
    if (segs.isEmpty())
      return null;
    double[] a = (double[]) segs.get(0), b = (double[]) segs.get(segs.size() - 1);
    return new double[] { a[0], a[1], b[2], b[3] };
  }

  /** Puts the foot of the perpendicular from (x, y) on the line (x1,y1)-(x2,y2) into out. */
  public static void projection(double x, double y, double x1, double y1, double x2, double y2,
                                Point2D out)
  {
    double dx = x2 - x1, dy = y2 - y1, d2 = dx * dx + dy * dy;
    double t = (d2 == 0) ? 0 : ((x - x1) * dx + (y - y1) * dy) / d2;
    out.setLocation(x1 + t * dx, y1 + t * dy);
  }

  /** Draws marks of the given length across the shape every gap units along it. */
  public static void drawHashmarksOnShape(Graphics2D g, Color color, Shape s, float gap,
                                          float length)
  {
    if (gap <= 0)
      return;
    if (color != null)
      g.setColor(color);
    ArrayList segs = segments(s);
    double next = gap, run = 0;
    for (int i = 0; i < segs.size(); i++)
    {
      double[] sg = (double[]) segs.get(i);
      double l = len(sg);
      if (l == 0)
        continue;
      double ux = (sg[2] - sg[0]) / l, uy = (sg[3] - sg[1]) / l;
      while (next <= run + l)
      {
        double t = next - run;
        double px = sg[0] + ux * t, py = sg[1] + uy * t;
        g.draw(new Line2D.Double(px - uy * length / 2, py + ux * length / 2,
                                 px + uy * length / 2, py - ux * length / 2));
        next += gap;
      }
      run += l;
    }
  }

  /** The parts of the line string inside the rectangle, or null when none is. */
  public static Shape clipLineString(Rectangle2D r, Shape s)
  {
    GeneralPath out = new GeneralPath();
    boolean any = false;
    double lastX = Double.NaN, lastY = Double.NaN;
    ArrayList segs = segments(s);
    for (int i = 0; i < segs.size(); i++)
    {
      double[] c = clip(r, (double[]) segs.get(i));
      if (c == null)
        continue;
      if (!any || c[0] != lastX || c[1] != lastY)
        out.moveTo((float) c[0], (float) c[1]);
      out.lineTo((float) c[2], (float) c[3]);
      lastX = c[2];
      lastY = c[3];
      any = true;
    }
    return any ? out : null;
  }

  /** The segment clipped to the rectangle (Liang-Barsky), null when it lies outside. */
  private static double[] clip(Rectangle2D r, double[] g)
  {
    double t0 = 0, t1 = 1, dx = g[2] - g[0], dy = g[3] - g[1];
    double[] p = { -dx, dx, -dy, dy };
    double[] q = { g[0] - r.getMinX(), r.getMaxX() - g[0],
                   g[1] - r.getMinY(), r.getMaxY() - g[1] };
    for (int i = 0; i < 4; i++)
    {
      if (p[i] == 0)
      {
        if (q[i] < 0)
          return null;
      }
      else
      {
        double t = q[i] / p[i];
        if (p[i] < 0)
          t0 = Math.max(t0, t);
        else
          t1 = Math.min(t1, t);
      }
    }
    if (t0 > t1)
      return null;
    return new double[] { g[0] + t0 * dx, g[1] + t0 * dy, g[0] + t1 * dx, g[1] + t1 * dy };
  }

  /** The part of the polygon inside the rectangle. */
  public static Shape clipPolygon(Rectangle2D r, Shape s)
  {
    Area a = new Area(s);
    a.intersect(new Area(r));
    return a;
  }
}
