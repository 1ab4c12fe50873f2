/*
 * A raster theme whose data a GeoRasterThemeProducer fetches, with optional query binding
 * parameters; the one-argument constructor passes null for them.
 */
package oracle.sdovis;

import oracle.sdovis.theme.GeoRasterThemeDefinition;
import oracle.sdovis.theme.GeoRasterThemeProducer;

/**
 * A theme of GeoRaster images.
 */
public class GeoRasterTheme extends Theme
{
  public GeoRasterTheme(GeoRasterThemeDefinition def)
  {
    this(def, null);
  }

  public GeoRasterTheme(GeoRasterThemeDefinition def, Object[] bindingParameters)
  {
    super(null, def);
    producer = new GeoRasterThemeProducer(this, bindingParameters);
  }

  public boolean isRasterTheme() { return true; }
}
