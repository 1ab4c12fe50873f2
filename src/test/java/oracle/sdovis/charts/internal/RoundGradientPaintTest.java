package oracle.sdovis.charts.internal;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class RoundGradientPaintTest {
  /** The point color at the centre, the background at the radius and beyond, blended between. */
  @Test
  public void paintsARoundGradient() {
    BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.translate(10, 0); // the centre moves with the transform
    g.setPaint(new RoundGradientPaint(40, 50, Color.white, 0, 40, Color.black));
    g.fillRect(-10, 0, 100, 100);
    assertEquals(255, img.getRGB(50, 50) & 0xff, 5);
    assertEquals(0xff000000, img.getRGB(50, 95));
    assertEquals(0xff000000, img.getRGB(95, 50));
    assertEquals(127, img.getRGB(70, 50) & 0xff, 5); // half way
  }
}
