/*
 * Converts an image to TYPE_BYTE_INDEXED with palette index 0 kept for transparency. A first pass
 * gives each distinct non-transparent RGB color its own index 1..255; with more colors it falls
 * back to a fixed color cube and rounds each pixel's channels to it.
 */
package oracle.sdovis.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.HashMap;

/**
 * Reduces a true color image to an 8 bit palette image: its own colors if it
 * has at most 255, else a color cube. The transparent color (and transparent
 * pixels) can map to a transparent palette entry.
 */
public class Quantizer
{
  public static BufferedImage rgb24to8(BufferedImage img, Color transparent, boolean keepTransparency)
  {
    int w = img.getWidth(), h = img.getHeight();
    int[] px = img.getRGB(0, 0, w, h, null, 0, w);
    // -1 never equals a masked 24-bit RGB value, so a null color matches no pixel.
    int tr = transparent == null ? -1 : transparent.getRGB() & 0xffffff;
    HashMap index = new HashMap();
    boolean exact = true;
    for (int i = 0; i < px.length && exact; i++)
      if (!isTransparent(px[i], tr, keepTransparency) && !index.containsKey(px[i] & 0xffffff))
      {
        // Meeting a 256th distinct color ends the scan and switches to the cube.
        if (index.size() == 255)
          exact = false;
        else
          index.put(px[i] & 0xffffff, index.size() + 1);
      }
    byte[] r = new byte[256], g = new byte[256], b = new byte[256];
    if (exact)
      for (Object k : index.keySet())
      {
        int c = (Integer) k, i = (Integer) index.get(k);
        r[i] = (byte) (c >> 16);
        g[i] = (byte) (c >> 8);
        b[i] = (byte) c;
      }
    else // 6 x 7 x 6 color cube after the transparent entry
      for (int i = 1; i <= 252; i++)
      {
        int k = i - 1;
        r[i] = (byte) (k / 42 * 51);
        // Green has 7 levels in steps of 255/6; e.g. k = 50 gives red 51, green 42 and blue 102.
        g[i] = (byte) (k / 6 % 7 * 255 / 6);
        b[i] = (byte) (k % 6 * 51);
      }
    // Entry 0 stays black in both cases and is transparent only when keepTransparency is set.
    IndexColorModel cm = keepTransparency ? new IndexColorModel(8, 256, r, g, b, 0)
                                          : new IndexColorModel(8, 256, r, g, b);
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
    byte[] data = ((java.awt.image.DataBufferByte) out.getRaster().getDataBuffer()).getData();
    // Cube pixels use index 1 + red*42 + green*6 + blue; e.g. 0xFF8040 gives 1 + 5*42 + 3*6 + 1 =
    // 230.
    for (int i = 0; i < px.length; i++)
    {
      int c = px[i];
      if (isTransparent(c, tr, keepTransparency))
        data[i] = 0;
      else if (exact)
        data[i] = (byte) ((Integer) index.get(c & 0xffffff)).intValue();
      else
        data[i] = (byte) (1 + Math.round(((c >> 16) & 255) / 51f) * 42 +
                          Math.round(((c >> 8) & 255) * 6 / 255f) * 6 + Math.round((c & 255) / 51f));
    }
    return out;
  }

  private static boolean isTransparent(int argb, int tr, boolean keep)
  {
    return keep && ((argb >>> 24) < 128 || (argb & 0xffffff) == tr);
  }
}
