package oracle.sdovis.util;

import java.awt.geom.Rectangle2D;

/**
 * Collects the rectangles taken by labels and symbols drawn so far, so that later ones can avoid
 * them. RectArray implements it.
 */
public interface ConflictResolver
{
  public void insert(Rectangle2D rect);

  public void insert(double x, double y, double w, double h);
}
