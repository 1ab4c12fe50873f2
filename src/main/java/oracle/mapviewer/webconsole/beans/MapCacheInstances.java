package oracle.mapviewer.webconsole.beans;

import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.config.CacheServerConfig;

/**
 * The web console's list of the map tile layers of the tile server (managed bean adminMCIs).
 */
public class MapCacheInstances {
  private CacheInstanceConfig[] instances;

  public MapCacheInstances() {
    refresh();
  }

  /** Reads the list again, e.g. after a tile layer was created. */
  public void refresh() {
    instances = CacheServerConfig.getCacheInstanceConfigs();
  }

  public CacheInstanceConfig[] getInstances() {
    return instances;
  }
}
