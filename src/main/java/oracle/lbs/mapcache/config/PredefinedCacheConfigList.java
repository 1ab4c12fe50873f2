package oracle.lbs.mapcache.config;

import java.util.Hashtable;

/**
 * The map tile layers of the tile server's configuration file, by name (a name without a data
 * source prefix refers to one of them).
 */
public class PredefinedCacheConfigList
{
  private static Hashtable list = new Hashtable();

  public static void init()
  {
    list.clear();
    CacheInstanceConfig[] all = CacheServerConfig.getCacheInstanceConfigs();
    for (int i = 0; i < all.length; i++)
      if (!all[i].isDBConfig)
        list.put(all[i].mapSourceName, all[i]);
  }

  public static CacheInstanceConfig getCacheConfig(String name)
  {
    return name == null ? null : (CacheInstanceConfig) list.get(name.toUpperCase());
  }
}
