package oracle.sdovis;

import oracle.sdovis.theme.MapCacheThemeProducer;

/**
 * A theme drawn from the tiles of a map tile cache: one of this server's
 * cache instances, or one of another map server given by its URL.
 */
public class MapCacheTheme extends Theme
{
  private final String cacheName, externalURL;
  private final boolean snapToTileScale;

  public MapCacheTheme(String name, String ds, String cacheName, boolean snapToTileScale,
                       String externalURL)
  {
    super(name, null);
    dataSourceName = ds;
    this.cacheName = cacheName;
    this.snapToTileScale = snapToTileScale;
    this.externalURL = externalURL;
    producer = new MapCacheThemeProducer(this);
  }

  public boolean isRasterTheme() { return true; }

  public String getCacheName() { return cacheName; }

  public boolean snapToTileScale() { return snapToTileScale; }

  /** the URL of the map server that has the cache, or null for this server */
  public String getExternalMapViewerURL() { return externalURL; }

  public boolean cacheInstanceExists()
  {
    return MapCacheThemeProducer.getMapCache(dataSourceName, cacheName) != null;
  }
}
