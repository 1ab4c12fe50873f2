/*
 * Draws a heat map from a theme's styled features. The style of the first feature decides whether
 * anything is drawn. Each feature's point, or the center of its shape's bounds, adds weight to a
 * coarse grid over the device window, and the colored grid is scaled back over the window.
 */
package oracle.sdovis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import oracle.mapviewer.share.stylex.HeatMapStyleModel;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.stylex.HeatMapStyle;
import oracle.sdovis.stylex.HeatMapStyleModifiers;

/**
 * Draws the points of a theme as a heat map: each point spreads a falling
 * weight over the spot light radius, and the summed weights are colored by
 * the color stops of the theme's heat map style.
 */
public class HeatMapRenderer
{
  public static void renderHeatMap(Graphics2D g, Theme t, VisContext ctx)
  {
    StyledFeature[] fs = t.getStyledFeatures();
    if (fs == null || fs.length == 0)
      return;
    Style st = VectorRenderer.getFeatureStyle(fs[0], ctx);
    // Only the first feature's style is checked; if it is not a heat map style, nothing is drawn.
    if (!(st instanceof HeatMapStyle))
      return;
    HeatMapStyleModel m = (HeatMapStyleModel) st.getModel();
    StyleModifiers mods = st.convertToPixelSize(ctx);
    // A radius from the pixel-size modifiers wins over the model's radius; any result under 2 is
    // raised to 2.
    int r = mods instanceof HeatMapStyleModifiers ? ((HeatMapStyleModifiers) mods).getSpotLightRadius()
                                                  : (int) m.getSpotLightRadius();
    r = Math.max(2, r);
    int w = (int) ctx.getDeviceWindow().getWidth(), h = (int) ctx.getDeviceWindow().getHeight();
    int step = Math.max(1, (int) Math.round(m.getGridSampleFactor() > 0 ? m.getGridSampleFactor() : 1));
    // One cell covers step pixels, plus one extra row and column: an 800x600 window with step 4
    // gives 201x151 cells.
    int gw = w / step + 1, gh = h / step + 1;
    double[] grid = new double[gw * gh];
    double max = 0;
    for (StyledFeature f : fs)
    {
      Point2D p = f == null ? null : VectorRenderer.getPointOfPointFeature(f, ctx);
      if (p == null && f != null && f.getShape() != null)
        p = new Point2D.Double(f.getShape().getBounds2D().getCenterX(), f.getShape().getBounds2D().getCenterY());
      if (p == null)
        continue;
      int cx = (int) (p.getX() / step), cy = (int) (p.getY() / step), rr = r / step + 1;
      for (int y = Math.max(0, cy - rr); y <= Math.min(gh - 1, cy + rr); y++)
        for (int x = Math.max(0, cx - rr); x <= Math.min(gw - 1, cx + rr); x++)
        {
          // The distance in pixels is divided by r, so d is 0 at the center and 1 at the radius;
          // the weight (1 - d)^2 is 1 at the center and 0.25 at half the radius.
          double d = Math.hypot(x - cx, y - cy) * step / r;
          if (d < 1)
          {
            int i = y * gw + x;
            grid[i] += (1 - d) * (1 - d);
            max = Math.max(max, grid[i]);
          }
        }
    }
    if (max <= 0)
      return;
    Color[] stops = m.getColorStops();
    if (stops == null || stops.length == 0)
      stops = new Color[] { Color.blue, Color.green, Color.yellow, Color.red };
    int alpha = m.getAlpha() > 0 ? Math.min(255, m.getAlpha()) : 200;
    BufferedImage img = new BufferedImage(gw, gh, BufferedImage.TYPE_INT_ARGB);
    for (int i = 0; i < grid.length; i++)
    {
      if (grid[i] <= 0)
        continue;
      // With four stops, a cell at half the maximum gives v = 1.5 and mixes stops 1 and 2 halfway;
      // capping k at length - 2 keeps k + 1 in range.
      double v = grid[i] / max * (stops.length - 1);
      int k = Math.min(stops.length - 2, (int) v);
      Color c = stops.length == 1 ? stops[0] : mix(stops[k], stops[k + 1], v - k);
      // Opacity starts at 30% of alpha and reaches full alpha at 70% of the maximum weight.
      int a = (int) (alpha * Math.min(1, 0.3 + grid[i] / max));
      img.setRGB(i % gw, i / gw, (a << 24) | (c.getRGB() & 0xffffff));
    }
    g.drawImage(img, 0, 0, gw * step, gh * step, null);
  }

  private static Color mix(Color a, Color b, double t)
  {
    return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * t),
                     (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                     (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t));
  }
}
