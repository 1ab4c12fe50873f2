package oracle.sdovis.stylex;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Random;

import oracle.sdovis.JSDOGeometry;
import oracle.spatial.geometry.JGeometry;

/**
 * Spreads a number of dots over a polygon for DotDensityStyle. The polygon's square bound is cut
 * into about as many grid cells as there are dots; each cell gets dots in proportion to the part
 * of the polygon it covers, placed at random points of that part.
 */
class DotDistributor
{
  private static final int TRIES = 50;

  private Area area;
  private int numDots;
  private double[] dots;
  private int count = 0;
  private Random random;

  DotDistributor(Shape s, int n)
  {
    Path2D.Double p = new Path2D.Double();
    // flattened, since Grid measures areas of straight edges only
    p.append(s.getPathIterator(null, 0.25), false);
    area = new Area(p);
    numDots = Math.max(0, n);
    dots = new double[2 * numDots];
    random = new Random(numDots);
    Rectangle2D b = area.getBounds2D();
    if (numDots == 0 || area.isEmpty())
      return;
    long side = (long)Math.ceil(Math.sqrt(numDots));
    long gridNum = side * side;
    double size = Math.max(b.getWidth(), b.getHeight());
    Rectangle2D.Double bound = new Rectangle2D.Double(b.getX(), b.getY(), size, size);
    Grid[] grids = new Grid[(int)gridNum];
    double total = 0;
    for (int i = 0; i < grids.length; i++)
    {
      grids[i] = new Grid(i, gridNum, area, bound);
      total += grids[i].getIntersectionSize();
    }
    if (total <= 0)
      return;
    // largest intersections first; they also take the dots lost to rounding down
    Arrays.sort(grids);
    int[] perCell = new int[grids.length];
    int assigned = 0;
    for (int i = 0; i < grids.length; i++)
    {
      perCell[i] = (int)(numDots * grids[i].getIntersectionSize() / total);
      assigned += perCell[i];
    }
    for (int i = 0; assigned < numDots && i < grids.length && grids[i].getIntersectionSize() > 0; i++, assigned++)
      perCell[i]++;
    for (int i = 0; i < grids.length; i++)
      for (int j = 0; j < perCell[i]; j++)
        place(grids[i].getIntersection());
  }

  /** Adds a random point of the area, if one is found within a few tries. */
  private boolean place(Area a)
  {
    Rectangle2D b = a.getBounds2D();
    for (int t = 0; t < TRIES && count < numDots; t++)
    {
      double x = b.getX() + random.nextDouble() * b.getWidth();
      double y = b.getY() + random.nextDouble() * b.getHeight();
      if (a.contains(x, y))
      {
        dots[2 * count] = x;
        dots[2 * count + 1] = y;
        count++;
        return true;
      }
    }
    return false;
  }

  /**
   * Tops up the dots that could not be placed in their (sliver) cells with points anywhere in the
   * polygon.
   */
  void checkDots()
  {
    for (int t = 0; count < numDots && t < numDots; t++)
      place(area);
  }

  /** The dots as a multipoint, or null when there are none. */
  JSDOGeometry getDots()
  {
    if (count == 0)
      return null;
    return JSDOGeometry.recast(new JGeometry(2005, 0, new int[] { 1, 1, count }, Arrays.copyOf(dots, 2 * count)));
  }
}
