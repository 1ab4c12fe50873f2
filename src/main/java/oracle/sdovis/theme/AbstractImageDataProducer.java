/*
 * Base for producers whose data are images with extents. Subclasses add each image with its box
 * through addImage, and the two lists are read back by the same index. clearImages flushes and
 * empties both lists before a reload and on destroy. The feature methods are empty stubs that
 * answer null, and abort only sets a flag for subclasses to poll.
 */
package oracle.sdovis.theme;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import oracle.sdovis.LocalTheme;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;

/**
 * The common part of the producers whose data are images with extents.
 */
public abstract class AbstractImageDataProducer implements ImageDataProducer
{
  protected Theme owner;
  protected ArrayList images = new ArrayList();
  protected ArrayList mbrs = new ArrayList();
  protected volatile boolean aborted;

  protected AbstractImageDataProducer(Theme owner)
  {
    this.owner = owner;
  }

  public Theme getTheme() { return owner; }

  protected void clearImages()
  {
    for (Object o : images)
      ((Image) o).flush();
    images.clear();
    mbrs.clear();
  }

  /** adds an image covering the extent (minX, minY, maxX, maxY, data units of the map) */
  protected void addImage(Image img, double[] mbr)
  {
    // The image and its box are added together or not at all, so both lists keep the same indices.
    if (img != null && mbr != null)
    {
      images.add(img);
      mbrs.add(mbr);
    }
  }

  public int getImageCount() { return images.size(); }
  public Image getImage(int i) { return (Image) images.get(i); }
  public double[] getImageMBR(int i) { return (double[]) mbrs.get(i); }

  public int size() { return images.size(); }

  public double[] getDataMBR()
  {
    // Union of all the boxes; the first is cloned so the stored box is not widened. For example,
    // (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10). The result is null when there are no images.
    double[] m = null;
    for (Object o : mbrs)
    {
      double[] b = (double[]) o;
      if (m == null)
        m = b.clone();
      else
      {
        m[0] = Math.min(m[0], b[0]);
        m[1] = Math.min(m[1], b[1]);
        m[2] = Math.max(m[2], b[2]);
        m[3] = Math.max(m[3], b[3]);
      }
    }
    return m;
  }

  public void postPreparation(VisContext ctx) { }
  public StyledFeature getStyledFeature(int index) { return null; }
  public StyledFeature[] getStyledFeatures() { return null; }
  public void setStyledFeatures(StyledFeature[] features) { }
  public StyledFeature[] getSelectedFeatures(Rectangle2D window) { return null; }
  public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D window, String name) { return null; }
  public StyledFeature getNewStyledFeatureInstance() { return null; }
  public void abort() { aborted = true; }
  public void destroy() { clearImages(); }
}
