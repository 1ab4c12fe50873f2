package oracle.sdovis.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images as GIF (reduced to 256 colors); pixels of the transparent
 * color, if given, become transparent.
 */
public class GIFMaker
{
  private final OutputStream out;

  public GIFMaker(OutputStream out)
  {
    this.out = out;
  }

  public void encode(BufferedImage img) throws IOException
  {
    encode(img, null);
  }

  public void encode(BufferedImage img, Color transparent) throws IOException
  {
    BufferedImage ind = img.getType() == BufferedImage.TYPE_BYTE_INDEXED ? img
      : Quantizer.rgb24to8(img, transparent, transparent != null || img.getColorModel().hasAlpha());
    if (!ImageIO.write(ind, "gif", out))
      throw new IOException("no GIF writer");
  }
}
