package oracle.sdovis;

import oracle.sdovis.theme.ImageThemeDefinition;
import oracle.sdovis.theme.ImageThemeProducer;

/**
 * A theme of images kept in a table (or given by a query), each placed by
 * its extent geometry.
 */
public class ImageTheme extends Theme
{
  public ImageTheme(ImageThemeDefinition def)
  {
    super(null, def);
    producer = new ImageThemeProducer(this);
  }

  public boolean isRasterTheme() { return true; }
}
