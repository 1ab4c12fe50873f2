/*
 * Serves map tiles and map images from a pool of named tile caches, and manages those caches at
 * run time. The constructor loads every cache instance config from the web root into a server
 * config collection and builds the cache pool from it. Each request or admin task finds its cache
 * by datasource plus name, checks its zoom input and then hands the work to that cache. Create,
 * redefine and remove operations keep three things in step: the config collection, the pool and,
 * where called, the admin task manager. Status and client-config methods only read the pool and
 * format the caches they find there.
 */
package oracle.lbs.mapcache;

import java.awt.Image;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.admin.TileAdminTask;
import oracle.lbs.mapcache.admin.TileAdminTaskManager;
import oracle.lbs.mapcache.cache.MapCache;
import oracle.lbs.mapcache.cache.Tile;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.config.CacheServerConfig;
import oracle.lbs.mapcache.config.ConfigLoader;
import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;

public class MapCacheServer
{
    Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);

    // cache instance configurations currently loaded by the cache server
    private CacheServerConfig csConfig = null;
    // dynamic MapCache object pool
    private MapCachePool mapCachePool = null;
    // web root
    private String webRoot = null;

    //
    // load configuration information
    //
    public MapCacheServer(String webRoot) throws OMSException
    {
        // The web root is kept because restart() reloads the configs from the same location.
        this.webRoot = webRoot;
        csConfig = ConfigLoader.loadCacheConfigs(webRoot);
        mapCachePool = new MapCachePool(csConfig);
    }

    //
    // restart - reload configuration information 
    //
    public void restart() throws OMSException
    {
        // The old config and the old pool are cleared before reloading, and the pool is rebuilt from the new config.
        // Tasks are reloaded only after the new pool exists.
        csConfig.clear();
        mapCachePool.clear();
        csConfig = ConfigLoader.loadCacheConfigs(webRoot);
        mapCachePool = new MapCachePool(csConfig);
        TileAdminTaskManager.loadTasks();
        log.info( "Map cache server is restarted!");
    }
    //
    // Add cache instances defined in a datasource. 
    //
    public void addCacheInstancesForDataSource(String dataSource)
    {
        // The datasource is uppercased before the lookup, so a null argument throws here. A null
        // list leaves both the config collection and the pool unchanged. The configs are
        // registered first, and one cache is then built for each entry.
        ArrayList momCacheConfigList = ConfigLoader.loadConfigsFromDataSource(dataSource.toUpperCase());
        if( momCacheConfigList != null )
        {
             csConfig.addCacheInstanceConfigs( momCacheConfigList );
             for( int i=0; i<momCacheConfigList.size(); i++ )
                    mapCachePool.createMapCache( (CacheInstanceConfig)momCacheConfigList.get(i) );
        }
    }
    //
    // redefine cache instances for a datasource. 
    //
    public void redefineCacheInstancesForDataSource(String dataSource)
    {
        // The uppercased name is used both for loading and for removal, so the old configs that
        // get removed are the ones stored under the same key as the new ones.
        dataSource = dataSource.toUpperCase();
        ArrayList momCacheConfigList = ConfigLoader.loadConfigsFromDataSource(dataSource);
        if( momCacheConfigList != null )
        {
            // This step runs only when loading succeeded, so a null list keeps the current
            // configs. Each listed instance is then redefined in the pool rather than created.
            csConfig.removeCacheInstancesByDataSource( dataSource );
            csConfig.addCacheInstanceConfigs( momCacheConfigList );
            for( int i=0; i<momCacheConfigList.size(); i++ )
                mapCachePool.redefineMapCache( (CacheInstanceConfig)momCacheConfigList.get(i) );
        }
    }
    //
    // remove cache instances for a datasource. 
    //
    public void removeCacheInstancesForDataSource(String dataSource)
    {
        // The configs are removed before the pool entries, and both use the same uppercased key.
        dataSource = dataSource.toUpperCase();
        csConfig.removeCacheInstancesByDataSource( dataSource );
        mapCachePool.removeMapCachesByDataSource( dataSource );
    }
    //
    //
    //  generate an image (tile or map) based on the request 
    //  
    public InputStream getMapImageStream(MapCacheRequest request)throws OMSException 
    {
        // Any failure to find the cache by datasource and name ends the request here with an
        // exception, before any zoom or tile work starts.
        MapCache cache = mapCachePool.getMapCacheByName( request.dataSource, request.mapSourceName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047")+"("+request.mapSourceName+")");
        // The expiry header is copied onto the request before validation, so the caller can read
        // it even when a later check throws.
        request.httpHeaderExpires = cache.config.httpHeaderExpires;
        // check zoom level 
        if( request.zoomLevel < 0 ) throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
        // tile request
        if( request.requestType == 0 )
        {
            Tile tile = null;
            if( request.meshCode!=null )
                tile = cache.getTile( request.zoomLevel, request.meshCode,request.servletRequest );
            else if( request.tileX!=null && request.tileY!=null )
                tile = cache.getTile( request.zoomLevel, request.tileX.doubleValue(), 
                                                         request.tileY.doubleValue(),request.servletRequest );
            else if( request.meshX!=null && request.meshY!=null )
                tile = cache.getTile( request.zoomLevel, request.meshX.longValue(), 
                                                         request.meshY.longValue(),request.servletRequest );
            else 
                throw new OMSException(MSBundle.getMsg("MAPVIEWER-06044"));
            // The last-modified time is handed back through the request so the caller can set
            // response headers, and the stream comes in the requested format.
            request.lastModified = tile.getLastModified();
            return tile.getTileImageStream(request.imageFormat);
        }
        // map request
        else if( request.requestType == 1 )
        {
            Image image = null;
            
            // A bounding box takes precedence. Without one, the center and size fields are
            // unboxed, so all four must be non-null.
            if( request.boundingBox != null )
                image = cache.getMap(request.zoomLevel, request.boundingBox, request.imageFormat );
            else 
                image = cache.getMap(request.zoomLevel, request.mapCenterX.doubleValue(), 
                             request.mapCenterY.doubleValue(), request.mapImageWidth.intValue(), 
                             request.mapImageHeight.intValue(), request.imageFormat );
            return Util.convertImageToStream(image, request.imageFormat);
        }
        else 
        {
            // A request type other than 0 or 1 produces null rather than an error.
            return null;
        }
    }
    //
    //  generate a tile image based on the request 
    //  
    public Image getMapImage(MapCacheRequest request)throws OMSException 
    {
        // This works like getMapImageStream but returns a decoded Image. It sets no expiry or
        // last-modified value, it has no mesh X/Y addressing, and it handles tile requests only.
        MapCache cache = mapCachePool.getMapCacheByName( request.dataSource, request.mapSourceName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047")+"("+request.mapSourceName+")");
        // check zoom level 
        if( request.zoomLevel < 0 ) throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
        // tile request
        if( request.requestType == 0 )
        {
            Tile tile = null;
            if( request.meshCode!=null )
                tile = cache.getTile( request.zoomLevel, request.meshCode,request.servletRequest );
            else if( request.tileX!=null && request.tileY!=null )
                tile = cache.getTile( request.zoomLevel, request.tileX.doubleValue(), 
                                                         request.tileY.doubleValue(),request.servletRequest );
            else 
                throw new OMSException(MSBundle.getMsg("MAPVIEWER-06044"));
            return tile.getTileImage();
        }
        else 
        {
            return null;
        }
    }
    //
    //  prefetch cache 
    //
    public void prefetchCache(TileAdminTask task)throws OMSException 
    {
        // The cache must exist, and both the zoom level array and the bound must be non-null. An
        // empty zoom array passes these checks and caches nothing.
        MapCache cache = mapCachePool.getMapCacheByName( task.dataSource, task.tileLayerName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047")+"("+task.tileLayerName+")");
        // check zoom level 
        if( task.zoomLevels == null ) 
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
        // check bound
        if( task.bound == null )
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-06056"));
        for( int i=0;i<task.zoomLevels.length;i++ )
        {
            // Levels are processed in array order, and the same task object is passed to every
            // call.
            cache.cacheTiles( task.zoomLevels[i], task );
        }
    }
    //
    //  clear cache 
    //
    public void clearCache(TileAdminTask task)throws OMSException 
    {
        // Unlike prefetch and refresh, clearing needs no bound, so a task without one still
        // reaches the cache.
        MapCache cache = mapCachePool.getMapCacheByName( task.dataSource, task.tileLayerName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047")+"("+task.tileLayerName+")");
        // check zoom level 
        if( task.zoomLevels == null ) 
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
        for( int i=0;i<task.zoomLevels.length;i++ )
        {
            cache.clearCache( task.zoomLevels[i], task );
        }
    }
    //
    //  clear cache 
    //
    public void clearCacheByBaseMap( String dataSource, String baseMap )throws OMSException 
    {
        // Every cache built on the given base map is cleared completely with no zoom or task
        // filter. A null list is a no-op.
        ArrayList mapCacheList = mapCachePool.getMapCachesByBaseMap( dataSource, baseMap );
        if( mapCacheList != null )
            for( int i=0; i<mapCacheList.size(); i++ )
            {
                ((MapCache)mapCacheList.get(i)).clearCache();
            }
    }
    //
    //  refresh cache 
    //
    public void refreshCache(TileAdminTask task)throws OMSException 
    {
        // This applies the same checks as prefetchCache, then calls refreshTiles for each listed
        // zoom level in order.
        MapCache cache = mapCachePool.getMapCacheByName( task.dataSource, task.tileLayerName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047")+"("+task.tileLayerName+")");
        // check zoom level 
        if( task.zoomLevels == null ) 
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
        // check bound
        if( task.bound == null )
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-06056"));
        for( int i=0;i<task.zoomLevels.length;i++ )
        {
            cache.refreshTiles( task.zoomLevels[i], task );
        }
    }
    //
    //  redefine cache instance 
    //
    public void redefineCacheInstance(MapCacheRequest request )throws OMSException 
    {
        // A null or blank datasource is rejected before the config is built from the request's XML
        // and document.
        if(request.dataSource==null||request.dataSource.trim().length()==0)
             throw new OMSException( MSBundle.getMsg("MAPVIEWER-06032"));
        // The config is resolved against the servlet's static web root path, not the webRoot field
        // of this server.
        CacheInstanceConfig config = new CacheInstanceConfig(MCSServlet.webRootPath,
                                      null, request.document,request.cacheInstanceXML, request.dataSource );
        // Tasks for the layer are reset first. The old pool entry is then dropped and the stored
        // config replaced, and only after that is a new cache built from the new config.
        TileAdminTaskManager.resetTasksForTileLayer( config.dataSource, config.mapSourceName );
        // remove the old instance from pool
        mapCachePool.removeMapCache( config.dataSource, config.mapSourceName );
        // remove the corresponding configuration from configuration collection and add the new config. 
        csConfig.reDefineCacheInstanceConfig( request.cacheInstanceXML, config );
        mapCachePool.createMapCache( config );
    }
    //
    //  add cache instance 
    //
    public void createCacheInstance(MapCacheRequest request )throws OMSException 
    {
        // This rejects a null or blank datasource in the same way as redefineCacheInstance.
        if(request.dataSource==null||request.dataSource.trim().length()==0)
             throw new OMSException( MSBundle.getMsg("MAPVIEWER-06032"));
        CacheInstanceConfig config = new CacheInstanceConfig(MCSServlet.webRootPath,
                                      null, request.document,request.cacheInstanceXML,request.dataSource);
        // check if the new instance already exists
        if( mapCachePool.getMapCacheByName( config.dataSource, config.mapSourceName ) != null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06057"));
        csConfig.addCacheInstanceConfig( request.cacheInstanceXML, config );
        mapCachePool.createMapCache( config );
    }
    //
    //  remove cache instance 
    //
    public void removeCacheInstance(MapCacheRequest request )throws OMSException 
    {
        // The instance must exist in the pool. Its tasks are always removed, but its config is
        // dropped only for a permanent removal, so a non-permanent removal leaves the config to be
        // loaded again on restart.
        MapCache cache = mapCachePool.getMapCacheByName( request.dataSource, request.mapSourceName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047"));
        // remove task for the tile layer 
        TileAdminTaskManager.removeTasksForTileLayer( request.dataSource, request.mapSourceName );
        // remove configuration from configuration collection
        if( request.removeCachePermanently )
            csConfig.removeCacheInstanceConfig( request.dataSource, request.mapSourceName );
        // The cache object returned by the pool supplies the cache root, so the disk directory
        // deleted is the one this instance used.
        cache = mapCachePool.removeMapCache( request.dataSource, request.mapSourceName );
        if( request.cleanDisk )
            Util.deleteDir( cache.config.cacheRoot );
    }
    //
    //  getStatus 
    //
    public String getStatus()
    {
        // The caches are wrapped in a tile_server_status element, with one XML status per cache on
        // its own line.
        StringBuffer status = new StringBuffer( 1000 );
        status.append("<tile_server_status>");
        
        MapCache [] mycaches = mapCachePool.getAllMapCaches();
        
        // This is a bubble sort on the datasource concatenated with the layer name, ignoring case.
        // It repeats full passes until one pass makes no swap. For example, the key "DS1ROADS"
        // compares greater than "ds1air", so the two caches are swapped and another pass follows.
        // A null array skips both the sort and the output loop.
        boolean sorted = true;
        
        while( sorted &&  mycaches != null )
        {
            sorted = false;
            // bubble sort by datasource+maptile_layer_name
            for( int k=0; k<mycaches.length; k++ )
            {
                // The bound check keeps k+1 inside the array on the last index, and an array of
                // length 0 or 1 never swaps.
                if( k+1 < mycaches.length )
                {
                    String key1 = mycaches[k].config.dataSource+mycaches[k].config.mapSourceName;
                    String key2 = mycaches[k+1].config.dataSource+mycaches[k+1].config.mapSourceName;
                    if( key1.compareToIgnoreCase( key2 ) > 0 )
                    {
                        MapCache babyTemp = mycaches[k];
                        mycaches[k] = mycaches[k+1];
                        mycaches[k+1] = babyTemp;
                        sorted = true;
                    }
                }
            }
        }
        if( mycaches != null )
        {
            for( int k=0; k<mycaches.length; k++ )
            {
                status.append( mycaches[k].getStatus().toXMLString() + "\n" );
            }
        }
        status.append("</tile_server_status>");
        return status.toString();
    }
    //
    // Get all map cache objects, after redefining the cache instances of every datasource
    //
    public MapCache [] listAllMapCaches()
    {
        try
        {
            // Every datasource is redefined first, so the array returned reflects the configs now
            // stored in each datasource.
            String[] dataSources =  oms.server.listDataSourceNames();
            if( dataSources != null )
                for( int i=0; i<dataSources.length; i++ )
                {
                    redefineCacheInstancesForDataSource(dataSources[i]);
                }
        }
        catch( OMSException e )
        {
            // A failure while listing or redefining is only logged. The pool as it stands is still
            // returned.
            log.log( Level.WARNING, e.getMessage(), e);
        }
        // This returns null only when no pool exists.
        return mapCachePool == null?null:mapCachePool.getAllMapCaches(); 
    }
    //
    // Get a map cache object by base map 
    //
    public MapCache getMapCacheByBaseMap( String dataSource, 
                                          String baseMap, int zoomLevel )
    {
        // The lookup is passed straight to the pool, which picks the cache for the base map at the
        // given zoom level.
        return mapCachePool.getMapCacheByBaseMap( dataSource, baseMap, zoomLevel );
    }
    //
    // Get a map cache object by object name
    //
    public MapCache getMapCacheByName( String dataSource, String mapSourceName )
    {
        return mapCachePool.getMapCacheByName( dataSource, mapSourceName );
    }
    //
    // Return the client side tile layer configuration 
    //
    public String getClientConfig( String [] mapSources, int format, String cbk )
    {
        // Format 0 gives a JavaScript config and formats 2 to 4 give JSON. Any other value,
        // including 1, falls through to XML.
        switch( format )
        {
           // JavaScript config
           case 0:
                return getJSClientConfig(mapSources,cbk);
           // JSON based configs
           case 2:
           case 3:
           case 4:
                return getJSONClientConfig(mapSources,cbk);
        }
        return getXMLClientConfig(mapSources);
    }
    //
    // Return the url for a tile
    //
    public String getTileURL(MapCacheRequest request)throws OMSException 
    {
        // The cache lookup and zoom check match getMapImageStream, but only request type 13 yields
        // a URL.
        MapCache cache = mapCachePool.getMapCacheByName( request.dataSource, request.mapSourceName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047")+"("+request.mapSourceName+")");
        // check zoom level 
        if( request.zoomLevel < 0 ) throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
        // tile URL request
        if( request.requestType == 13 )
        {
            Tile tile = null;
            // A mesh code wins over tile X/Y. Mesh X/Y is not accepted here.
            if( request.meshCode!=null )
                tile = cache.getTile( request.zoomLevel, request.meshCode,request.servletRequest );
            else if( request.tileX!=null && request.tileY!=null )
                tile = cache.getTile( request.zoomLevel, request.tileX.doubleValue(), 
                                                         request.tileY.doubleValue(),request.servletRequest );
            else 
                throw new OMSException(MSBundle.getMsg("MAPVIEWER-06044"));
            return tile.getTileURL();
        }
        else 
        {
            // Any request type other than 13 gives null rather than an error.
            return null;
        }
    }
    //
    // Take cache offline 
    //
    public void takeCacheOffline(String dataSource, String cacheName )throws OMSException 
    {
        MapCache cache = mapCachePool.getMapCacheByName( dataSource, cacheName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047"));
        cache.takeOffline();
    }
    //
    //  Bring cache online
    //
    public void bringCacheOnline( String dataSource, String cacheName )throws OMSException 
    {
        MapCache cache = mapCachePool.getMapCacheByName( dataSource, cacheName );
        if( cache == null )
            throw new OMSException( MSBundle.getMsg("MAPVIEWER-06047"));
        cache.bringOnline();
    }
    //=========================== PRIVATE ================================
    //
    //  return an array of integer zoom levels represented by a string 
    //
    private ArrayList getZoomLevels( String zLevels )
    {
        // Tokens are split on commas and spaces. For "3, 1-2, 5-4, x, -1" the result is [3, 1, 2,
        // 4, 5]. "3" parses directly, "1-2" becomes a range, "5-4" is swapped into 4 to 5, "x" has
        // no valid ends and is dropped, and "-1" parses as a negative number and is skipped.
        // Levels keep the order in which they first appear and are not sorted.
        StringTokenizer st = new StringTokenizer( zLevels, ", ");
        ArrayList zArray = new ArrayList(20);
        
        while( st.hasMoreTokens() )
        {
            String level = st.nextToken().trim();
            int begin = -1;
            try
            {
                int value1 = Integer.parseInt(level);
                // A negative single number is skipped without trying the range parse.
                if( value1 < 0 ) continue;
                addLevel( zArray, value1 );
            }
            catch( Exception e )
            {
                // not a single number, try a range such as "2-5"
                String [] segs = level.split("-");
                // Each end starts at -1, so an end that fails to parse, or is missing so that
                // segs[1] is out of bounds, leaves the whole token ignored.
                int value2 = -1;
                int value3 = -1;
                try
                {
                    value2 = Integer.parseInt( segs[0] );
                }
                catch( Exception e1 )
                {
                }
                try
                {
                    value3 = Integer.parseInt( segs[1] );
                }
                catch( Exception e2 )
                {
                }
                if( value2 >= 0 && value3 >= 0 )
                {
                    // A reversed range is swapped, so "5-2" adds the same levels as "2-5".
                    if( value2 > value3 )
                    {
                        int temp = value2;
                        value2 = value3;
                        value3 = temp;
                    }
                    for( int k=value2; k<=value3; k++ )
                        addLevel( zArray, k );
                }
            }
        }
        return zArray;
    }
    // 
    //  add a level to the given level-array 
    //
    private void addLevel( ArrayList zArray, int level )
    {
        // A linear scan keeps the list free of duplicates, so "2,2-3" yields [2, 3].
        boolean zExist = false;
        for( int k=0; k<zArray.size(); k++ )		
            if( level == ((Integer)zArray.get(k)).intValue() )
            {
                zExist = true;
                break;
            }
        if( !zExist )
            zArray.add( new Integer(level) );
    }
    //
    // generate a JSON client config string
    //
    private String getJSONClientConfig( String [] mapSources, String callback )
    {
        // A null source list returns a plain text message rather than a JSON array.
        if( mapSources == null )
            return "No client side map tile layer configuration is generated.";
        StringBuffer jsoncConfig = new StringBuffer(2000);

        jsoncConfig.append("[");
        for( int k=0; k<mapSources.length; k++)
        {
            // Each entry is split into a datasource and a name by the request helpers. Entries
            // with no matching cache are skipped silently.
            MapCache mapCache = mapCachePool.getMapCacheByName(MapCacheRequest.getDSFromMapSourceName(mapSources[k]), 
                                                               MapCacheRequest.getNameFromMapSourceName(mapSources[k]) );
            if( mapCache == null ) continue;
            CacheInstanceConfig config = mapCache.config;
            if( config != null )
            {
                // A length above 1 means something follows the opening bracket, so a comma is
                // needed. Two matches give "[a,b]", and none give "[]".
                if( jsoncConfig.length()>1 ) jsoncConfig.append(",");
                jsoncConfig.append( config.toJSONClientConfig() );
            }
        }
        jsoncConfig.append("]");

        if( jsoncConfig.length()==0 )
            return "No client side map tile layer configuration is generated.";
        return jsoncConfig.toString();
    }
    //
    // generate a JS client config string
    //
    private String getJSClientConfig(String [] mapSources, String mapViewerVar )
    {
        // A null source list gives an empty script.
        if( mapSources == null )
            return "";
       
        StringBuffer jsoncConfig = new StringBuffer(2000);

        for( int k=0; k<mapSources.length; k++)
        {
            MapCache mapCache = mapCachePool.getMapCacheByName(MapCacheRequest.getDSFromMapSourceName(mapSources[k]), 
                                                               MapCacheRequest.getNameFromMapSourceName(mapSources[k]) );
            if( mapCache == null ) continue;
            CacheInstanceConfig config = mapCache.config;
            if( config != null )
            {
                 // Each config is assigned to the same variable and registered straight away, so
                 // the statement pairs must stay in this order.
                 jsoncConfig.append("var TMPJSONCONFIG=");
                 jsoncConfig.append(config.toJSONClientConfig()+";\n" );
                 jsoncConfig.append("MVMapView.addMapTileLayerConfig(TMPJSONCONFIG);\n");
            }
        }
        // If no source matched, the script shows an alert instead of registering anything.
        if( jsoncConfig.length()==0 )
        {
            return "alert('No client side map tile layer configuration is generated.');";
        }
        return jsoncConfig.toString();
    }

    //
    // generate an XML client side config string
    //
    private String getXMLClientConfig( String [] mapSources )
    {
       // A null list or one with no matches yields an empty map_tile_layer_config element.
       StringBuffer xmlConfig = new StringBuffer(2000);
       xmlConfig.append("<map_tile_layer_config>");
       if( mapSources != null )
       {
            for( int k=0; k<mapSources.length; k++)
            {
                MapCache mapCache = mapCachePool.getMapCacheByName(MapCacheRequest.getDSFromMapSourceName(mapSources[k]), 
                                                                   MapCacheRequest.getNameFromMapSourceName(mapSources[k]) );
                if( mapCache == null ) continue;
                CacheInstanceConfig config = mapCache.config;
                if( config != null )
                    xmlConfig.append( config.toXMLClientConfig() );
            }
        }
        xmlConfig.append("</map_tile_layer_config>");
        return xmlConfig.toString();
    }
}
