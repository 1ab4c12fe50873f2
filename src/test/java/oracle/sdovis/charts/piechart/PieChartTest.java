/*
 * Draws a two-slice PieChartStyle into a white 100 by 100 image and checks colours at chosen
 * pixels. The first check is a feature's pie at (50, 50) with values 1 and 3; the second is the
 * legend sample filling the whole image.
 */
package oracle.sdovis.charts.piechart;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.stylex.PieSliceInfo;
import oracle.sdovis.stylex.PieChartStyle;

import org.junit.Test;

public class PieChartTest {
  private static PieSliceInfo slice(String name, Color c) {
    PieSliceInfo s = new PieSliceInfo();
    s.setName(name);
    s.setColor(c);
    return s;
  }

  /**
   * The image starts all white, so any pixel the style does not paint reads as white.
   */
  private static BufferedImage image() {
    BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 100, 100);
    return img;
  }

  /** A feature's pie: slices in proportion to its values, clockwise from 12 o'clock, at the location. */
  @Test
  public void drawsAPieOfFeatureValues() throws Exception {
    PieChartStyle style = new PieChartStyle(2, new PieSliceInfo[] { slice("A", Color.red), slice("B", Color.blue) });
    style.setPieRadius(40);
    BufferedImage img = image();
    Graphics2D g = img.createGraphics();
    // Values 1 and 3 give slice A a quarter of the circle and slice B three quarters.
    style.apply(g, null, 1, null, new Point2D.Double(50, 50), null, new Field[] { new Field(1.0), new Field(3.0) }, null);
    // (65, 35) lies 15 right of and 15 above the centre, well inside radius 40 and in the upper
    // right quarter. (35, 35) and (65, 65) fall in B's three quarters.
    assertEquals(Color.red.getRGB(), img.getRGB(65, 35)); // the first quarter
    assertEquals(Color.blue.getRGB(), img.getRGB(35, 35));
    assertEquals(Color.blue.getRGB(), img.getRGB(65, 65));
    assertEquals(Color.white.getRGB(), img.getRGB(5, 5)); // outside the circle
    // apply must leave no translation behind in the caller's transform.
    assertEquals(0, g.getTransform().getTranslateX(), 0);

    // the legend sample: equal slices filling the rectangle, named
    img = image();
    style.apply(img.createGraphics(), new Rectangle2D.Double(0, 0, 100, 100), null);
    // (60, 10) is above and right of the centre (50, 50), so it falls in the first half clockwise,
    // which is red. (40, 90) lies in the second half, and (2, 2) is a corner outside the circle.
    assertEquals(Color.red.getRGB(), img.getRGB(60, 10));
    assertEquals(Color.blue.getRGB(), img.getRGB(40, 90));
    assertEquals(Color.white.getRGB(), img.getRGB(2, 2));
  }
}
