/*
 * Encodes images as PNG onto the stream given at construction; a transparent color, when set
 * before encode, turns matching pixels fully transparent in an ARGB copy, while indexed images are
 * written unchanged.
 */
package oracle.sdovis.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images as PNG; pixels of the transparent color, if one is set,
 * become transparent.
 */
public class PNGMaker
{
  private final OutputStream out;
  private Color transparent;

  public PNGMaker(OutputStream out)
  {
    this.out = out;
  }

  public void setTransparentColor(Color c)
  {
    transparent = c;
  }

  public void encode(BufferedImage img) throws IOException
  {
    if (transparent != null && img.getType() != BufferedImage.TYPE_BYTE_INDEXED)
    {
      // Only the RGB bits are compared, so a pixel matches whatever its alpha; e.g. 0x80FF0000
      // matches opaque red and becomes 0.
      int w = img.getWidth(), h = img.getHeight(), tr = transparent.getRGB() & 0xffffff;
      int[] px = img.getRGB(0, 0, w, h, null, 0, w);
      for (int i = 0; i < px.length; i++)
        if ((px[i] & 0xffffff) == tr)
          px[i] = 0;
      BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      t.setRGB(0, 0, w, h, px, 0, w);
      img = t;
    }
    if (!ImageIO.write(img, "png", out))
      throw new IOException("no PNG writer");
  }
}
