package oracle.sdovis.util;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;

import oracle.sdovis.style.TextPath;

/**
 * Places a label on the straight line that best follows a line string: the chord between its
 * ends, centered on the middle of the line string and at least as long as the text.
 */
public class BestFitText
{
  public Shape putTextOnBestFitLine(TextPath textPath, Graphics2D g2d, Shape line, String text,
                                    double minTextWidth, RectArray conflicts, boolean force,
                                    boolean lastCall)
  {
    double[] ends = ShapeUtil.getEndPoints(line);
    float[] mid = new float[2];
    if (ends == null || !ShapeUtil.lrPoint(line, 0.5, mid))
      return null;
    double dx = ends[2] - ends[0], dy = ends[3] - ends[1], chord = Math.hypot(dx, dy);
    if (chord == 0)
      return null;
    double half = Math.max(chord, minTextWidth * 1.05) / 2;
    dx = dx / chord * half;
    dy = dy / chord * half;
    Shape fit = new Line2D.Double(mid[0] - dx, mid[1] - dy, mid[0] + dx, mid[1] + dy);
    return textPath.putTextOnPath(g2d, fit, text, minTextWidth, conflicts, force, lastCall);
  }
}
