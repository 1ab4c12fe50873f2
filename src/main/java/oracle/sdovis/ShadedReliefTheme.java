package oracle.sdovis;

import oracle.sdovis.theme.ShadedReliefThemeDefinition;
import oracle.sdovis.theme.ShadedReliefThemeProducer;

/**
 * A theme that shades the elevations of a GeoRaster as lit from the camera's
 * direction.
 */
public class ShadedReliefTheme extends Theme
{
  public ShadedReliefTheme(ShadedReliefThemeDefinition def)
  {
    super(null, def);
    producer = new ShadedReliefThemeProducer(this);
  }

  public boolean isRasterTheme() { return true; }
}
