/*
 * Turns a map tile theme into one image for the requested window. When the theme names an external
 * map viewer URL, it sends that server an XML map request for the same theme and tile layer and
 * loads the PNG reply. Otherwise it finds the local tile cache by reflection through getMapCache
 * and asks it for the map. That map is either snapped to a tile scale and placed on the box the
 * cache reports, or drawn at the zoom level the cache picks for the window. prepareData clears
 * earlier images first and adds at most one image, with its box.
 */
package oracle.sdovis.theme;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.net.URLEncoder;

import oracle.sdovis.DataException;
import oracle.sdovis.MapCacheTheme;
import oracle.sdovis.MapMaker;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.svg.SVGUtil;
import oracle.sdovis.util.ImageUtils;

/**
 * Makes the image of a map tile theme for the window from the tiles of the
 * map cache (snapped to the nearest tile scale when asked); for a cache of
 * another map server, that server renders the same theme.
 */
public class MapCacheThemeProducer extends AbstractImageDataProducer
{
  private final MapCacheTheme theme;

  public MapCacheThemeProducer(Theme owner)
  {
    super(owner);
    theme = (MapCacheTheme) owner;
  }

  /**
   * The map cache instance of this server (the tile cache server is part of
   * the web application, so it is looked up by name), or null.
   */
  public static Object getMapCache(String ds, String name)
  {
    try
    {
      // The field is static, so it is read with a null target. Any reflective failure, such as the
      // class or method being absent, lands in the catch and yields null, the same result as an
      // unknown cache.
      Object server = Class.forName("oracle.lbs.mapcache.MCSServlet").getField("server").get(null);
      return server == null ? null : server.getClass().getMethod("getMapCacheByName", String.class,
                                                               String.class).invoke(server, ds, name);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
  {
    // Clearing comes before every early return, so a skipped or failed request never leaves the
    // previous window's image behind.
    clearImages();
    if (!owner.checkScale(ctx))
      return 0;
    if (MapMaker.isSpecial(window.getMinX(), window.getMinY(), window.getMaxX(), window.getMaxY()))
      return 0;
    // Device size in whole pixels; fractions are truncated by the cast.
    int w = (int) ctx.getDeviceWindow().getWidth(), h = (int) ctx.getDeviceWindow().getHeight();
    try
    {
      if (theme.getExternalMapViewerURL() != null)
      {
        // Only the names are encoded for the XML attributes; the window's coordinates are written
        // as plain doubles.
        String req = "<map_request datasource=\"" + SVGUtil.UTFEncode(theme.getDataSourceName(), false) + "\" srid=\"" +
          ctx.getMasterSRID() + "\" width=\"" + w + "\" height=\"" + h + "\" format=\"PNG_STREAM\"" +
          " transparent=\"true\"><box><coordinates>" + window.getMinX() + "," + window.getMinY() +
          " " + window.getMaxX() + "," + window.getMaxY() + "</coordinates></box><themes><theme name=\"" +
          SVGUtil.UTFEncode(theme.getName(), false) + "\"><map_tile_theme map_tile_layer=\"" +
          SVGUtil.UTFEncode(theme.getCacheName(), false) +
          "\"/></theme></themes></map_request>";
        // Trailing slashes are removed so that a URL ending in "//" still gets exactly one slash
        // before omserver; the whole request is URL-encoded as UTF-8.
        String url = theme.getExternalMapViewerURL().replaceAll("/+$", "") + "/omserver?xml_request=" +
                     URLEncoder.encode(req, "UTF-8");
        // The reply is rendered for exactly the window, so the window is its box.
        addImage(ImageUtils.blockingLoad(new URL(url)),
                 new double[] { window.getMinX(), window.getMinY(), window.getMaxX(), window.getMaxY() });
        return size();
      }
      Object cache = getMapCache(theme.getDataSourceName(), theme.getCacheName());
      if (cache == null)
        return 0;
      Rectangle2D box = window;
      Image im = null;
      if (theme.snapToTileScale())
      {
        // The snapped box can differ from the window; the image is later placed on this box, and a
        // null box means no image is added.
        box = (Rectangle2D) cache.getClass().getMethod("getMapBoundingBox",
          Rectangle2D.class, int.class, int.class, boolean.class).invoke(cache, window, w, h, true);
        im = (Image) cache.getClass().getMethod("getMap", Rectangle2D.class, int.class,
                                                int.class).invoke(cache, window, w, h);
      }
      else
      {
        // The cache's level object is read through its public level field.
        Object level = cache.getClass().getMethod("getZoomLevel", Rectangle2D.class, int.class,
          int.class, boolean.class).invoke(cache, window, w, h, true);
        if (level != null)
          im = (Image) cache.getClass().getMethod("getMap", int.class, Rectangle2D.class, int.class)
                 .invoke(cache, level.getClass().getField("level").getInt(level), window, 14);
      }
      if (im != null && box != null)
        addImage(im, new double[] { box.getMinX(), box.getMinY(), box.getMaxX(), box.getMaxY() });
      return size();
    }
    catch (Exception e)
    {
      // Any failure, including an exception thrown inside a reflective call, is wrapped with the
      // cache name.
      throw new DataException("cannot get the tiles of " + theme.getCacheName(), e);
    }
  }
}
