package oracle.sdovis.theme;

import java.awt.geom.Rectangle2D;

import oracle.sdovis.DataException;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;

/**
 * Fetches the data of a theme for a query window: the styled features of a
 * vector theme, or the images of a raster theme (read through the producer's
 * own accessors).
 */
public interface ThemeDataProducer
{
  public Theme getTheme();

  /** loads the data in the window (data units of the map); returns the number of features */
  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException;

  /** called once all themes of a map are prepared */
  public void postPreparation(VisContext ctx);

  public int size();

  public StyledFeature getStyledFeature(int index);

  public StyledFeature[] getStyledFeatures();

  public void setStyledFeatures(StyledFeature[] features);

  /** minX, minY, maxX, maxY of the loaded data, or null */
  public double[] getDataMBR();

  public StyledFeature[] getSelectedFeatures(Rectangle2D window);

  public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D window, String themeName);

  public StyledFeature getNewStyledFeatureInstance();

  /** stops a running prepareData */
  public void abort();

  public void destroy();
}
