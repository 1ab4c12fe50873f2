package oracle.lbs.mapcache;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import oracle.mapviewer.share.mapcache.MapSourceAdapter;
import oracle.mapviewer.share.mapcache.TileDefinition;

/** A map source of one color (property "color", e.g. "#00ff00"), as PNG tiles of the asked size. */
public class ColorAdapter extends MapSourceAdapter
{
  public byte[] getTileImageBytes(TileDefinition tile) throws Exception
  {
    BufferedImage im = new BufferedImage(tile.getImageWidth(), tile.getImageHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    g.setColor(Color.decode(getProperty("color")));
    g.fillRect(0, 0, im.getWidth(), im.getHeight());
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(im, "png", out);
    return out.toByteArray();
  }
}
