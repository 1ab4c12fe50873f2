package oracle.sdovis.theme;

import java.awt.Image;

/**
 * A producer whose data are images placed on the map by their extents
 * (image, map tile and shaded relief themes).
 */
public interface ImageDataProducer extends ThemeDataProducer
{
  public int getImageCount();

  public Image getImage(int index);

  /** minX, minY, maxX, maxY of the image in the map's data units */
  public double[] getImageMBR(int index);
}
