package oracle.sdovis;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import oracle.sdovis.theme.LocalThemeDataProducer;
import oracle.sdovis.util.Util;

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

  private JSDOGeometry[] given; // the features' own geometries, once a map turned them

  /** in a rotated map the features turn about the window's centre, as the other themes' data do */
  public int prepareData(Rectangle2D w, VisContext ctx) throws DataException
  {
    LocalThemeDataProducer p = (LocalThemeDataProducer) producer;
    StyledFeature[] fs = p.getStyledFeatures();
    boolean turn = ctx.getRotation() != 0 &&
                   !MapMaker.isSpecial(w.getMinX(), w.getMinY(), w.getMaxX(), w.getMaxY());
    if (fs != null && (turn || given != null))
    {
      if (given == null)
      {
        given = new JSDOGeometry[fs.length];
        for (int i = 0; i < fs.length; i++)
          given[i] = fs[i] == null ? null : fs[i].getGeometry();
      }
      for (int i = 0; i < fs.length; i++)
        if (fs[i] != null && given[i] != null)
          fs[i].setGeometry(!turn ? given[i] : JSDOGeometry.recast(
              Util.rotateGeometry(given[i], w.getCenterX(), w.getCenterY(), ctx.getRotation())));
      p.setStyledFeatures(fs);
    }
    return super.prepareData(w, ctx);
  }
}
