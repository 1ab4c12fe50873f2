package oracle.sdovis;

import java.util.ArrayList;

import oracle.sdovis.theme.LocalThemeDataProducer;

/**
 * A theme of features held in memory (geo-features of a request, selections,
 * features of interest).
 */
public class LocalTheme extends Theme
{
  public LocalTheme(String name, StyledFeature[] features)
  {
    super(name, null);
    LocalThemeDataProducer p = new LocalThemeDataProducer(this);
    p.setStyledFeatures(features);
    producer = p;
  }

  public LocalTheme(String name, ArrayList features)
  {
    super(name, null);
    LocalThemeDataProducer p = new LocalThemeDataProducer(this);
    p.setStyledFeatures(features);
    producer = p;
  }
}
