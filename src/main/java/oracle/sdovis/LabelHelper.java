package oracle.sdovis;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import oracle.sdovis.util.RectArray;

/**
 * Finds room for a rectangle (a label, a chart, a marker) inside a polygon on
 * the device.
 */
public class LabelHelper
{
  private static final int GRID = 12;

  public static float[] findLoc4RectInPolygon(Graphics2D g, Shape polygon, double w, double h,
                                              RectArray taken, boolean force, boolean reserve,
                                              Rectangle2D within)
  {
    return findLoc4RectInPolygon(polygon, w, h, taken, force, reserve, within);
  }

  public static float[] findLoc4RectInPolygon(Shape polygon, double w, double h,
                                              RectArray taken, boolean force, boolean reserve)
  {
    return findLoc4RectInPolygon(polygon, w, h, taken, force, reserve, null);
  }

  /**
   * Looks for a w by h rectangle that lies inside the polygon (and inside
   * within, if given) and is free in taken, as near to the middle of the
   * polygon as possible. When there is none, a forced search returns the
   * rectangle centered on an inner point of the polygon. With reserve the
   * rectangle found is added to taken.
   *
   * @return left, bottom and rotation (radians) of the rectangle, or null
   */
  public static float[] findLoc4RectInPolygon(Shape polygon, double w, double h,
                                              RectArray taken, boolean force, boolean reserve,
                                              Rectangle2D within)
  {
    if (polygon == null)
      return null;
    Rectangle2D b = polygon.getBounds2D();
    if (within != null)
      b = b.createIntersection(within);
    if (b.getWidth() < 0 || b.getHeight() < 0)
      return null;
    double cx = b.getCenterX(), cy = b.getCenterY();
    Rectangle2D best = null;
    double bestD = Double.MAX_VALUE;
    Rectangle2D r = new Rectangle2D.Double();
    for (int k = -1; k < GRID * GRID; k++)
    {
      // the middle first, then a grid over the bounds
      double x = k < 0 ? cx : b.getMinX() + b.getWidth() * (k % GRID + 0.5) / GRID;
      double y = k < 0 ? cy : b.getMinY() + b.getHeight() * (k / GRID + 0.5) / GRID;
      double d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
      if (d >= bestD)
        continue;
      r.setRect(x - w / 2, y - h / 2, w, h);
      if (!polygon.contains(r) || (within != null && !within.contains(r)) ||
          (taken != null && taken.conflicts(r)))
        continue;
      best = (Rectangle2D) r.clone();
      bestD = d;
    }
    if (best == null && force)
    {
      double[] p = innerPoint(polygon, b);
      best = new Rectangle2D.Double(p[0] - w / 2, p[1] - h / 2, w, h);
    }
    if (best == null)
      return null;
    if (reserve && taken != null)
      taken.insert(best);
    return new float[] { (float) best.getMinX(), (float) best.getMaxY(), 0f };
  }

  /* a point inside the polygon near the middle of its bounds (the middle if none is found) */
  private static double[] innerPoint(Shape polygon, Rectangle2D b)
  {
    double cx = b.getCenterX(), cy = b.getCenterY();
    if (polygon.contains(cx, cy))
      return new double[] { cx, cy };
    double[] best = { cx, cy };
    double bestD = Double.MAX_VALUE;
    int n = 3 * GRID;
    for (int i = 0; i < n; i++)
      for (int j = 0; j < n; j++)
      {
        double x = b.getMinX() + b.getWidth() * (i + 0.5) / n;
        double y = b.getMinY() + b.getHeight() * (j + 0.5) / n;
        double d = (x - cx) * (x - cx) + (y - cy) * (y - cy);
        if (d < bestD && polygon.contains(x, y))
        {
          best = new double[] { x, y };
          bestD = d;
        }
      }
    return best;
  }

  /** adds the rectangle to every list (SVG cover lists of all zoom levels) */
  public static void insertRectIntoRectArrays(RectArray[] lists, Rectangle2D r)
  {
    for (int i = 0; lists != null && i < lists.length; i++)
      if (lists[i] != null)
        lists[i].insert(r);
  }
}
