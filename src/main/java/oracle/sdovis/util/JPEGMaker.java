/*
 * Encodes an image as JPEG onto the stream given at construction, first redrawing any image that
 * has alpha or is not TYPE_INT_RGB into a new RGB copy.
 */
package oracle.sdovis.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images as JPEG (transparent parts on white).
 */
public class JPEGMaker
{
  private final OutputStream out;

  public JPEGMaker(OutputStream out)
  {
    this.out = out;
  }

  public void encode(BufferedImage img) throws IOException
  {
    if (img.getColorModel().hasAlpha() || img.getType() != BufferedImage.TYPE_INT_RGB)
    {
      BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = rgb.createGraphics();
      // The white background fills transparent pixels, because the RGB copy has no alpha channel.
      g.drawImage(img, 0, 0, Color.white, null);
      g.dispose();
      img = rgb;
    }
    if (!ImageIO.write(img, "jpeg", out))
      throw new IOException("no JPEG writer");
  }
}
