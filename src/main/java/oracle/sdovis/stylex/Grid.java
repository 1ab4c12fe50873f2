package oracle.sdovis.stylex;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * This class represents a square grid based on Rectangle2D.Double.
 * It has useful methods for processing grids in positive coordinates.
 */
class Grid implements Comparable
{
  // The grid represented by this class.
  // Area corresponding to the grid.
  private Rectangle2D.Double grid;
  private long               index;
  // Checks whether the grid is totally enclosed in an area or not.
  private boolean            contained;
  // Grid corresponding to this grid's intersection with multipolygon area
  private Area               intersection;
  // Size of the intersection area.
  private double             intersectionSize;

  /**
   * Constructor: Construct a grid based on the grid index, grid num,
   * area, and bounding rect.
   */
  public Grid(long index, long gridNum, Area a, Rectangle2D.Double bound)
  {
    this.index = index;

    // gridNum is taken as a square count of cells: 16 gives 4 per side, and a non-square count is
    // truncated, so 20 also gives 4.
    long gridNumOnOneSide = (long) Math.sqrt(gridNum);
    // Cells are square and sized from the bound's width only; rows use the same size, so a
    // non-square bound is not fully covered in height.
    double gridSize = bound.getWidth() / gridNumOnOneSide;
    
    // Row-major indexing. Example: 4 per side, index 6 gives column 2 and row 1.
    double x = bound.getX() + (index % gridNumOnOneSide) * gridSize;
    double y = bound.getY() + (index / gridNumOnOneSide) * gridSize;

    this.grid = new Rectangle2D.Double(x, y, gridSize, gridSize);
    // Containment is tested against the full area before clipping.
    this.contained = a.contains(grid);
    // The area is cloned because intersect() modifies its receiver, and the caller's area must
    // stay whole.
    this.intersection = (Area) a.clone();
    setIntersection(intersection);
    this.intersectionSize = getAreaSize(intersection, null);        
  }
  
  /**
   * This function sets the grid corresponding to this grid's intersection
   * with a multipolygon area.
   */
  private void setIntersection(Area a)
  {
    a.intersect(new Area(this.grid));
  }

  public Area getIntersection() { return this.intersection; }
  public Rectangle2D.Double getGrid() { return this.grid; }
  
  /**
   * This function returns true if this grid is contained in the multi-polygon area
   */
  public boolean isContained() { return contained; }
  
  /**
   * Returns the area size of the operated area.
   * Only works for polygons (curved edges are not supported).
   */
  private double getAreaSize(Area a, AffineTransform at)
  {
    double size = 0;

    double x0 = 0, y0 = 0;
    int    type;
    double coords[] = new double[6];
    PathIterator p1 = a.getPathIterator(at);

    while (!p1.isDone())
    {
      type = p1.currentSegment(coords);
      switch (type)
      {
        case PathIterator.SEG_MOVETO:
          x0   = coords[0];
          y0   = coords[1];
          break;
        case PathIterator.SEG_LINETO:
          // Shoelace sum over edges. Unit square (0,0),(1,0),(1,1),(0,1) gives 0 + 2 + 0 = 2,
          // halved to 1.
          size += (x0 + coords[0]) * (coords[1] - y0);
          x0   = coords[0];
          y0   = coords[1];
          break;
        case PathIterator.SEG_CLOSE:  break;
        default:
          System.out.println("Error: cannot calculate area of polygon with curve/cubic edge");
          System.exit(1);
          break;
      }
      p1.next();
    }

    size /= 2.0;

    // The absolute value makes the result independent of winding direction.
    return  (size > 0) ? size : -1 * size;
  }
  
  /**
   * Returns the size of the grid.
   */
  public double getSize()
  {
    Area a1   = new Area(grid);
    return getAreaSize(a1, null);
  }
  
  public double getWidth() { return grid.getWidth(); }
  public double getX() { return grid.getX(); }
  public double getY() { return grid.getY(); }

  public double getIntersectionSize() { return this.intersectionSize; }

  //implments comparable:

  /**
   * This compartTo functions inverse the result of compareTo in Double
   */
  public int compareTo(Object g1)
  {
    // Reversed operands give a descending order, so sorting puts cells with the largest
    // intersection first.
    double val = ((Grid)(g1)).getIntersectionSize() - this.intersectionSize;
    if (val > 0) return 1;
    else if (val == 0) return 0;
    else return -1;
  }  
}
