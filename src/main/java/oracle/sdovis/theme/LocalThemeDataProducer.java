/*
 * Stores features in memory. setStyledFeatures takes an array, an ArrayList or a Vector,
 * converting collections into an array, and resets the cached extent; prepareData loads nothing
 * and only reports the count. getDataMBR computes the union of the feature boxes once, caches it
 * until the next set, and returns a copy. Selection filters by box first and then by exact shape
 * for geometries that are not of type 1.
 */
package oracle.sdovis.theme;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import oracle.sdovis.LocalTheme;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;

/**
 * Holds features in memory: the data of a local theme, and the loaded
 * features of the other vector producers.
 */
public class LocalThemeDataProducer implements ThemeDataProducer
{
  private Theme owner;
  private StyledFeature[] features;
  private double[] mbr;

  public LocalThemeDataProducer(Theme owner)
  {
    this.owner = owner;
  }

  public Theme getTheme()
  {
    return owner;
  }

  public void setStyledFeatures(StyledFeature[] f)
  {
    features = f;
    // The cached extent belongs to the old features, so it is recomputed on the next getDataMBR.
    mbr = null;
  }

  public void setStyledFeatures(ArrayList f)
  {
    setStyledFeatures((Collection) f);
  }

  public void setStyledFeatures(Vector f)
  {
    setStyledFeatures((Collection) f);
  }

  private void setStyledFeatures(Collection f)
  {
    setStyledFeatures(f == null ? null : (StyledFeature[]) f.toArray(new StyledFeature[f.size()]));
  }

  /** the features are in memory already: only the count is returned */
  public int prepareData(Rectangle2D window, VisContext ctx)
  {
    return size();
  }

  public void postPreparation(VisContext ctx)
  {
  }

  public int size()
  {
    return features == null ? 0 : features.length;
  }

  public StyledFeature getStyledFeature(int index)
  {
    return features == null || index < 0 || index >= features.length ? null : features[index];
  }

  public StyledFeature[] getStyledFeatures()
  {
    return features;
  }

  public double[] getDataMBR()
  {
    if (mbr == null && features != null)
    {
      for (StyledFeature f : features)
      {
        double[] m = f == null ? null : f.getGeomMBR();
        if (m == null)
          continue;
        // Boxes hold the minimum ordinates and then the maximum ones; only x and y are kept, so a
        // 3D box still yields a 2D extent.
        int d = m.length / 2;
        if (mbr == null)
          mbr = new double[] { m[0], m[1], m[d], m[d + 1] };
        else
        {
          mbr[0] = Math.min(mbr[0], m[0]);
          mbr[1] = Math.min(mbr[1], m[1]);
          mbr[2] = Math.max(mbr[2], m[d]);
          mbr[3] = Math.max(mbr[3], m[d + 1]);
        }
      }
    }
    // Returns a copy, so callers cannot change the cache.
    return mbr == null ? null : mbr.clone();
  }

  /** the features whose geometry (MBR) intersects the window */
  public StyledFeature[] getSelectedFeatures(Rectangle2D window)
  {
    if (features == null)
      return null;
    ArrayList sel = new ArrayList();
    for (StyledFeature f : features)
    {
      double[] m = f == null ? null : f.getGeomMBR();
      if (m == null)
        continue;
      int d = m.length / 2;
      // A box with zero width or height gets a tiny size, because a Rectangle2D with no area
      // intersects nothing. A null window selects every feature that has a box.
      if (window == null || window.intersects(m[0], m[1], Math.max(m[d] - m[0], 1e-12),
                                              Math.max(m[d + 1] - m[1], 1e-12)))
      {
        // The box test can pass for a shape that misses the window, so geometries not of type 1
        // are checked against their exact shape.
        if (f.getGeometry() != null && f.getGeomType() != 1 && window != null &&
            !f.getGeometry().createShape().intersects(window))
          continue;
        sel.add(f);
      }
    }
    return (StyledFeature[]) sel.toArray(new StyledFeature[sel.size()]);
  }

  public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D window, String themeName)
  {
    StyledFeature[] sel = getSelectedFeatures(window);
    if (sel == null)
      return null;
    LocalTheme t = new LocalTheme(themeName, sel);
    if (owner != null)
      t.setSRID(owner.getSRID());
    return t;
  }

  public StyledFeature getNewStyledFeatureInstance()
  {
    return new StyledFeature();
  }

  public void abort()
  {
  }

  public void destroy()
  {
    features = null;
    mbr = null;
  }
}
