package oracle.lbs.mapcache.config;

import java.awt.geom.Rectangle2D;

import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.sdovis.SRS;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * One zoom level of a map tile layer, from a zoom_level element (level, name, description, and
 * scale or tile_width/tile_height, optionally tile_image_width/tile_image_height): the tile size
 * in map units and in pixels, and the mesh codes that address its tiles. A tile's mesh x and y
 * are its column and row counted from the minimum corner of the coordinate system, written as
 * meshCodeLength base-20 digits (one directory level per digit).
 */
public class ZoomLevelDefinition
{
  public int level = -1;
  public String levelName, description;
  /** ratio scale (1:scale) */
  public double scale;
  public double tileWidth, tileHeight;
  public int tileImageWidth, tileImageHeight;
  public int meshCodeLength = 1;
  /** tiles per digit, from the most significant digit on */
  public long[] tilesPerMeshX, tilesPerMeshY;
  /** the tiles fetched together (an upper level tile) */
  public int upperLevelXFactor = 1, upperLevelYFactor = 1;
  /** the tiles inside the bound */
  public long minMeshX, minMeshY, maxMeshX, maxMeshY;
  public boolean fetchUpperLevelTile;
  public CoordinateSystem coordinateSystem;

  public ZoomLevelDefinition(CoordinateSystem cs, XMLDocument dom, XMLElement e, boolean fetchUpper,
                             int imgW, int imgH, Rectangle2D bound) throws OMSException
  {
    coordinateSystem = cs;
    fetchUpperLevelTile = fetchUpper;
    level = (int) number(e, "level", -1);
    levelName = e.getAttribute("name");
    description = e.getAttribute("description");
    tileImageWidth = (int) number(e, "tile_image_width", imgW);
    tileImageHeight = (int) number(e, "tile_image_height", imgH);
    if (tileImageWidth <= 0 || tileImageHeight <= 0)
      throw new OMSException("Invalid tile image size of zoom level " + level + ".");
    double pixelsPerUnit = SRS.getDPI() * Util.getInchesPerUnit(cs, cs.srs);
    scale = number(e, "scale", 0);
    tileWidth = number(e, "tile_width", 0);
    tileHeight = number(e, "tile_height", 0);
    if (tileWidth <= 0 && tileHeight <= 0)
    {
      if (scale <= 0)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06038") + "(" + level + ")");
      if (pixelsPerUnit <= 0)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06039") + "(" + cs.srid + ")");
      tileWidth = tileImageWidth * scale / pixelsPerUnit;
    }
    if (tileWidth <= 0)
      tileWidth = tileHeight * tileImageWidth / tileImageHeight;
    if (tileHeight <= 0)
      tileHeight = tileWidth * tileImageHeight / tileImageWidth;
    if (scale <= 0)
      scale = tileWidth * pixelsPerUnit / tileImageWidth;
    e.setAttribute("scale", "" + scale);
    e.setAttribute("tile_width", "" + tileWidth);
    e.setAttribute("tile_height", "" + tileHeight);

    Rectangle2D b = new Rectangle2D.Double(cs.minX, cs.minY, cs.width, cs.height);
    if (bound != null)
      b = b.createIntersection(bound);
    minMeshX = (long) Math.floor((b.getMinX() - cs.minX) / tileWidth);
    minMeshY = (long) Math.floor((b.getMinY() - cs.minY) / tileHeight);
    maxMeshX = Math.max(minMeshX, (long) Math.ceil((b.getMaxX() - cs.minX) / tileWidth - 1e-9) - 1);
    maxMeshY = Math.max(minMeshY, (long) Math.ceil((b.getMaxY() - cs.minY) / tileHeight - 1e-9) - 1);

    long columns = (long) Math.ceil(cs.width / tileWidth - 1e-9);
    long rows = (long) Math.ceil(cs.height / tileHeight - 1e-9);
    for (long n = 20; n < Math.max(columns, rows); n *= 20)
      meshCodeLength++;
    tilesPerMeshX = new long[meshCodeLength];
    tilesPerMeshY = tilesPerMeshX;
    for (int i = meshCodeLength - 1, n = 1; i >= 0; i--, n *= 20)
      tilesPerMeshX[i] = n;
    if (fetchUpper)
    {
      upperLevelXFactor = (int) Math.min(2, columns);
      upperLevelYFactor = (int) Math.min(2, rows);
    }
  }

  private static double number(XMLElement e, String name, double dflt) throws OMSException
  {
    String s = e.getAttribute(name);
    if (s == null || s.trim().length() == 0)
      return dflt;
    try
    {
      return Double.parseDouble(s.trim());
    }
    catch (NumberFormatException ex)
    {
      throw new OMSException("Invalid zoom level attribute " + name + "=" + s, ex);
    }
  }

  public double getTileWidth() { return tileWidth; }
  public double getTileHeight() { return tileHeight; }
  public int getTileImageWidth() { return tileImageWidth; }
  public int getTileImageHeight() { return tileImageHeight; }
  public double getScale() { return scale; }

  public String toXMLString()
  {
    return "<zoom_level level=\"" + level + "\" name=\"" + (levelName == null ? "" : levelName) +
           "\" scale=\"" + scale + "\" tile_width=\"" + tileWidth + "\" tile_height=\"" + tileHeight +
           "\" tile_image_width=\"" + tileImageWidth + "\" tile_image_height=\"" + tileImageHeight + "\"/>";
  }

  /** Same tiles: level, tile size in units and pixels, and origin. */
  public boolean equals(Object o)
  {
    if (!(o instanceof ZoomLevelDefinition))
      return false;
    ZoomLevelDefinition z = (ZoomLevelDefinition) o;
    return level == z.level && tileWidth == z.tileWidth && tileHeight == z.tileHeight &&
           tileImageWidth == z.tileImageWidth && tileImageHeight == z.tileImageHeight &&
           coordinateSystem.minX == z.coordinateSystem.minX && coordinateSystem.minY == z.coordinateSystem.minY;
  }

  public int hashCode()
  {
    return level;
  }
}
