package oracle.lbs.mapcache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.cache.MapCache;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.config.CacheServerConfig;
import oracle.mapviewer.share.util.LogFactory;

/**
 * The map tile layers in service, by data source and name (in any case). A layer taken out of
 * the pool stops its tile fetchers.
 */
public class MapCachePool
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  private LinkedHashMap caches = new LinkedHashMap();

  public MapCachePool(CacheServerConfig csConfig)
  {
    CacheInstanceConfig[] configs = CacheServerConfig.getCacheInstanceConfigs();
    for (int i = 0; i < configs.length; i++)
      createMapCache(configs[i]);
  }

  private static String key(String dataSource, String name)
  {
    return (dataSource + "." + name).toUpperCase();
  }

  public synchronized void clear()
  {
    for (Iterator i = caches.values().iterator(); i.hasNext(); )
      ((MapCache) i.next()).stopAllFetchers();
    caches.clear();
  }

  /** Puts a layer in service; one that fails to start is logged and left out. */
  public synchronized void createMapCache(CacheInstanceConfig config)
  {
    try
    {
      caches.put(key(config.dataSource, config.mapSourceName), new MapCache(config));
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "Map tile layer " + config.dataSource + "." + config.mapSourceName +
              " cannot be used: " + e.getMessage(), e);
    }
  }

  public synchronized void redefineMapCache(CacheInstanceConfig config)
  {
    removeMapCache(config.dataSource, config.mapSourceName);
    createMapCache(config);
  }

  public synchronized void removeMapCachesByDataSource(String dataSource)
  {
    MapCache[] all = getAllMapCaches();
    for (int i = 0; i < all.length; i++)
      if (dataSource.equalsIgnoreCase(all[i].config.dataSource))
        removeMapCache(all[i].config.dataSource, all[i].config.mapSourceName);
  }

  public synchronized MapCache getMapCacheByName(String dataSource, String name)
  {
    return dataSource == null || name == null ? null : (MapCache) caches.get(key(dataSource, name));
  }

  public synchronized ArrayList getMapCachesByBaseMap(String dataSource, String baseMap)
  {
    ArrayList l = new ArrayList();
    for (Iterator i = caches.values().iterator(); i.hasNext(); )
    {
      MapCache c = (MapCache) i.next();
      if (c.config.isInternal && c.config.dataSource.equalsIgnoreCase(dataSource) &&
          c.config.baseMap.equalsIgnoreCase(baseMap))
        l.add(c);
    }
    return l;
  }

  /** The first layer of the base map that has the zoom level. */
  public synchronized MapCache getMapCacheByBaseMap(String dataSource, String baseMap, int zoomLevel)
  {
    ArrayList l = getMapCachesByBaseMap(dataSource, baseMap);
    for (int i = 0; i < l.size(); i++)
      if (((MapCache) l.get(i)).config.zoomLevels.getZoomLevel(zoomLevel) != null)
        return (MapCache) l.get(i);
    return null;
  }

  public synchronized MapCache removeMapCache(String dataSource, String name)
  {
    MapCache c = (MapCache) caches.remove(key(dataSource, name));
    if (c != null)
      c.stopAllFetchers();
    return c;
  }

  public synchronized MapCache[] getAllMapCaches()
  {
    return (MapCache[]) caches.values().toArray(new MapCache[caches.size()]);
  }
}
