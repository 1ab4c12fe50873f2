/*
 * Holds one cache instance's readiness, adapter readiness, online flag and disk space figures, and
 * renders them as a single cache_instance XML element together with values from its configuration.
 */
package oracle.lbs.mapcache.cache;

import oracle.lbs.mapcache.config.CacheInstanceConfig;

/**
 * Contains the cache status information about the current cache instance.
 */
public class CacheStatus {
	boolean ready = true;
	boolean adapterReady = true;
	boolean isOnLine = true;
	long maxDiskSpace = 0;
	long usedDiskSpace = 0;
	String zoomLevelsDesc = null;
	
	CacheInstanceConfig config = null;

	public CacheStatus (CacheInstanceConfig config, boolean ready, boolean adapterReady, boolean isOnLine, long maxDiskSpace, long usedDiskSpace) {
		this.config = config;
		this.ready = ready;
		this.adapterReady = adapterReady;
		this.isOnLine = isOnLine;
		this.maxDiskSpace = maxDiskSpace;
		this.usedDiskSpace = usedDiskSpace;
		this.zoomLevelsDesc = zoomLevelsDesc;
	}
	
	public String toXMLString () {
		String status = null;
		// Internal instances report only "ready" or "not ready"; external instances report
		// "adapter not ready" when the cache is ready but its adapter is not.
		if (config.isInternal) {
			if (ready) {
				status = "ready";
			} else {
				status = "not ready";
			}
		} else {
			if (ready) {
				if (adapterReady) {
					status = "ready";
				} else {
					status = "adapter not ready";
				}
			} else {
				status = "not ready";
			}
		}
		// Internal instances emit base_map, external ones emit service_url and adapter_class_path,
		// and zoom_levels carries the number of zoom levels rather than their list.
		return ("<cache_instance data_source=\"" + config.dataSource + "\"" + " name=\"" + config.mapSourceName + "\" type=\"" + (config.isInternal?("internal\" base_map=\"" + config.baseMap + "\" "):("external\" service_url=\"" + config.externalMapServiceURL + "\" " + "adapter_class_path=\"" + config.adapterClassPath + "\" ")) + "zoom_levels=\"" + config.zoomLevels.getZoomLevelsCount() + "\" " + "cache_root=\"" + config.cacheRoot +"\" " + "status=\"" + status + "\" " + "online=\"" + isOnLine +"\"/>");
	}
}
