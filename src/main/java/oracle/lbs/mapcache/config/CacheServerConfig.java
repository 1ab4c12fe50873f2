package oracle.lbs.mapcache.config;

/**
 * Settings of the map tile server.
 */
public class CacheServerConfig
{
  /**
   * Root folder of the tile storage (tile_storage default_root_path in the map server's
   * configuration), ending with a separator; null when not set.
   */
  public static String defaultCacheRoot = null;
}
