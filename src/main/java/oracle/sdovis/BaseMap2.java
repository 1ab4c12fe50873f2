package oracle.sdovis;

/**
 * A base map defined by zoom levels: each level has its scale, SRID and themes. Only the themes
 * of the level nearest to the map's current scale are drawn.
 */
public class BaseMap2 extends BaseMap
{
  /** a zoom level of the map */
  public static class ZoomLevel implements java.io.Serializable
  {
    public int id;
    public int srid;
    public double scale;
    public PredefinedThemeDesc[] themes;
  }

  protected ZoomLevel[] zoomLevels;

  public BaseMap2()
  {
  }

  public ZoomLevel[] getZoomLevels() { return zoomLevels; }
  public void setZoomLevels(ZoomLevel[] levels) { zoomLevels = levels; }

  /**
   * The level (of the given SRID, or of SRID 0, when there is one) whose scale is nearest to the
   * scale on a logarithmic scale; null without levels.
   */
  public ZoomLevel getZoomLevel(double scale, int srid)
  {
    ZoomLevel best = null;
    double bestDist = Double.POSITIVE_INFINITY;
    for (int pass = 0; pass < 2 && best == null; pass++)
      for (int i = 0; zoomLevels != null && i < zoomLevels.length; i++)
      {
        ZoomLevel z = zoomLevels[i];
        if (pass == 0 && z.srid != 0 && z.srid != srid)
          continue;
        double d = (z.scale > 0 && scale > 0 && !Double.isInfinite(scale))
          ? Math.abs(Math.log(z.scale / scale)) : Math.abs(z.scale - scale);
        if (best == null || d < bestDist)
        {
          best = z;
          bestDist = d;
        }
      }
    return best;
  }

  public void addMapToMapMaker(DBMapMaker mapper)
  {
    ZoomLevel z = getZoomLevel(mapper.getVisContext().getCurrentScale(), mapper.getMasterSrid());
    if (z != null)
      addThemes(mapper, z.themes);
  }
}
