package oracle.lbs.mapcache.config;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import oracle.lbs.mapserver.core.OMSException;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * The zoom levels of a map tile layer, level 0 the farthest out. They are given one by one, or
 * generated: n levels from max_scale down to min_scale (or from max_tile_width down to
 * min_tile_width) in equal ratios, written into the zoom_levels element as zoom_level elements.
 */
public class ZoomLevels
{
  private ArrayList levels = new ArrayList();

  public ZoomLevels()
  {
  }

  public ZoomLevels(CoordinateSystem cs, XMLDocument dom, XMLElement zoomLevelsEl, int n,
                    double minScale, double maxScale, double minTileWidth, double maxTileWidth,
                    int imgW, int imgH, boolean fetchUpper, Rectangle2D bound) throws OMSException
  {
    boolean byScale = minScale > 0 && maxScale > 0;
    double from = byScale ? maxScale : maxTileWidth, to = byScale ? minScale : minTileWidth;
    for (int i = 0; i < n; i++)
    {
      double v = n == 1 ? from : from * Math.pow(to / from, i / (double) (n - 1));
      XMLElement e = (XMLElement) dom.createElement("zoom_level");
      e.setAttribute("level", "" + i);
      e.setAttribute(byScale ? "scale" : "tile_width", "" + v);
      zoomLevelsEl.appendChild(e);
      addZoomLevel(new ZoomLevelDefinition(cs, dom, e, fetchUpper, imgW, imgH, bound));
    }
  }

  /** A level without a number gets the next one. */
  public void addZoomLevel(ZoomLevelDefinition def)
  {
    if (def.level < 0)
      def.level = levels.size();
    levels.add(def);
  }

  public ZoomLevelDefinition getZoomLevel(int level)
  {
    for (int i = 0; i < levels.size(); i++)
      if (((ZoomLevelDefinition) levels.get(i)).level == level)
        return (ZoomLevelDefinition) levels.get(i);
    return null;
  }

  public int getZoomLevelsCount()
  {
    return levels.size();
  }

  public ZoomLevelDefinition[] getAllZoomLevels()
  {
    return (ZoomLevelDefinition[]) levels.toArray(new ZoomLevelDefinition[levels.size()]);
  }

  /**
   * The level for a map of the given pixels per unit (y): the closest level that shows the whole
   * map (fewer pixels per unit), or with nearest the closest one either way. Null when every
   * level has more pixels per unit and nearest is false.
   */
  public ZoomLevelDefinition getZoomLevelByPixelsPerYUnit(double pixelsPerUnit, boolean nearest)
  {
    ZoomLevelDefinition below = null, above = null;
    for (int i = 0; i < levels.size(); i++)
    {
      ZoomLevelDefinition z = (ZoomLevelDefinition) levels.get(i);
      double p = z.tileImageHeight / z.tileHeight;
      if (p <= pixelsPerUnit && (below == null || p > below.tileImageHeight / below.tileHeight))
        below = z;
      if (p > pixelsPerUnit && (above == null || p < above.tileImageHeight / above.tileHeight))
        above = z;
    }
    if (!nearest || above == null)
      return below;
    if (below == null)
      return above;
    double b = pixelsPerUnit / (below.tileImageHeight / below.tileHeight);
    double a = (above.tileImageHeight / above.tileHeight) / pixelsPerUnit;
    return b <= a ? below : above;
  }

  public String toFullXMLString()
  {
    StringBuffer sb = new StringBuffer("   <zoom_levels>\n");
    for (int i = 0; i < levels.size(); i++)
      sb.append("     " + ((ZoomLevelDefinition) levels.get(i)).toXMLString() + "\n");
    return sb.append("   </zoom_levels>").toString();
  }
}
