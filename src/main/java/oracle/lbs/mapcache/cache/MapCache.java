package oracle.lbs.mapcache.cache;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import oracle.lbs.mapcache.admin.TaskProgress;
import oracle.lbs.mapcache.admin.TileAdminTask;
import oracle.lbs.mapcache.admin.TileAdminTaskManager;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.config.ZoomLevelDefinition;
import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SRS;
import oracle.sdovis.VisContext;

/**
 * A class to represent a tile pyramid.
 * Each tile pyramid has a directory under the cache root directory. 
 */
public class MapCache {
    public CacheInstanceConfig  config     = null;

    public static final int CACHE_SIZE_BUFFER = 1024;
    public static final String SIZE_FILE_NAME = "size.log";

    private Logger              log        = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
    
    private SynchronizedTileTable tilesBeingFetched  = new SynchronizedTileTable(100);
    private SynchronizedTileTable tilesBeingLoaded  = new SynchronizedTileTable(100);
    private TileFetcherPool       fetcherPool        = null;
    
    private boolean               isOnLine           = true;

    private Tile[]                pngBlankTiles      = null;
    private Tile[]                gifBlankTiles      = null;
    private Tile[]                jpgBlankTiles      = null;

    private long[]                cacheSizeArray     = null;
    private long[]                tileCountArray     = null;

    private TilesRemover          tilesRemover       = null;
    
    
    public MapCache(CacheInstanceConfig config) throws OMSException {
      this.config             = config;
      isOnLine                = this.config.isOnLine;
      // The order below matters. The root and the level directories must exist before the size
      // files are read or created, and the counter arrays must be sized by level count before they
      // are filled.
      Util.createDirectory(this.config.cacheRoot);
      if(!this.config.instanceConfigLogExist())        
        this.config.writeConfigLog();
      else
        this.config.checkInstanceConfigLog();
      createDirsForZoomLevels();
      int levelCount = this.config.getZoomLevels().getZoomLevelsCount();
      pngBlankTiles         = new Tile[levelCount];
      gifBlankTiles         = new Tile[levelCount];
      jpgBlankTiles         = new Tile[levelCount];
      cacheSizeArray        = new long[levelCount];
      tileCountArray        = new long[levelCount];
      loadCacheSizeFromFileSystem();
      //copy offline images from the jar file to the cache root directory.
      loadOffLineImagesFromAdapterJar();
      // The fetcher pool is created last and shares tilesBeingFetched, so the shutdown checks in
      // every method see the same stop flag.
      fetcherPool = new TileFetcherPool(this.config,tilesBeingFetched); 
    }

    public CacheInstanceConfig getConfig() {
      return config;
    }
    
    /**
     * Get a tile from the tile pyramid with the specified file name.
     */
    public Tile getTile(int zoomLevel, String tileFilePath, HttpServletRequest req) throws OMSException {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException("Map tile server is being shutdown!");
      Tile tile = new Tile(this,tileFilePath,zoomLevel);
      // A request that is not allowed gets a blank tile instead of an error.
      if(!accessIsAllowed(tile,req)) {
        tile.fetchBlankTile(tilesBeingFetched);
      } else {
        tile.fetchTile(this.tilesBeingFetched,this.fetcherPool,false,isOnLine,true,null);
      }
      return tile;
    }
    
    /**
     * Get a tile using the specified point info from the tile pyramid.
     */
    public Tile getTile(int zoomLevel, double x, double y, HttpServletRequest req) throws OMSException {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException("Map tile server is being shutdown!");
      Tile tile = new Tile(this,x,y,zoomLevel);
      if(!accessIsAllowed(tile,req)) {
        tile.fetchBlankTile(tilesBeingFetched);
      } else {
        tile.fetchTile(this.tilesBeingFetched,this.fetcherPool,false,isOnLine,true,null);
      }
      return tile;
    }
    
    /**
     * Get a tile using the specified a col number, a row number and a zoom level number from the tile pyramid.
     */
    public Tile getTile(int zoomLevel, long col, long row, HttpServletRequest req) throws OMSException {
      // Unlike the other two getTile methods, this one turns a fetch failure into a blank tile
      // instead of throwing.
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException("Map tile server is being shutdown!");
      Tile tile = new Tile(this,col,row,zoomLevel);
      if(!accessIsAllowed(tile,req)) {
        tile.fetchBlankTile(tilesBeingFetched);
      } else {
        try {
          tile.fetchTile(this.tilesBeingFetched,this.fetcherPool,false,isOnLine,true,null);
        } catch(OMSException mve) {
          tile.fetchBlankTile(tilesBeingFetched);
        }
      }
      return tile;
    }

    /**
     * Get a map tile image from the cache. The map will be stitched together using one
     * or more tile images.
     * @param zoomLevel  the zoom level number that specifies the tiles to use to stitch the image.
     * @param centerX    the X coord of center point of the map. 
     * @param centerY    the Y coord of center point of the map. 
     * @param widthPixels the width of the map image in pixels
     * @param heightPixels the height of the map image in pixels
     * @return the image of the map
     * @exception OMSException on error.
     */
    public Image getMap(int zoomLevel, double centerX, double centerY, int widthPixels, 
           int heightPixels, int outputImageType) throws OMSException {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
      return getMap(zoomLevel, getBoundingBox(zoomLevel, centerX, centerY, widthPixels, heightPixels),outputImageType);
    }

    /**
     * Get a map tile image from the cache. The map will be stitched together using one
     * or more tile images.
     * @param zoomLevel  the zoom level number that specifies the tiles to use to stitch the image.
     * @param bbox       the bounding box of the map to stitch.
     * @param outputImageType  the image type of the map, e.g, PNG, JPG, etc.
     * @return the image of the map
     * @exception OMSException on error.
     */
    public Image getMap(int zoomLevel, Rectangle2D bbox,int outputImageType) throws OMSException {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
      ZoomLevelDefinition zoomLevelDef = this.config.zoomLevels.getZoomLevel(zoomLevel);
      if(zoomLevelDef == null)
        throw new OMSException("Invalid zoom level: " + zoomLevel + ".");
      return renderMap(zoomLevelDef,bbox,outputImageType);
    }

    /**
     * Get a map tile image from the cache. The map will be stitched together using one
     * or more tile images.
     * @param bbox   the bounding box of the map to stitch.
     * @param widthPixels the width of the map image in pixels
     * @param heightPixels the height of the map image in pixels
     * @param returnBlankPixelPosibleInFrontOfNearestZoomLevel
     *               if nearestZoom parameter is true, then use true for this parameter
     *               means if the nearest zoom level can produce a map image that has too many blank pixels,
     *               then it will try to break tiles at neighbouring zoom levels and return an image.
     *               if nearestZoom parameter is false, then this parameter is ignored.
     *               a set of tile images for the map.
     * @param outputImageType  output image type (if it's 14, the output image type will be consistent with the
     *                            platform. otherwise, it will be 0 or 1)
     * @return the image of the map
     * @exception OMSException on error.
     */
    public Image getMap(Rectangle2D bbox, int widthPixels, int heightPixels,
    		boolean returnBlankPixelPosibleInFrontOfNearestZoomLevel, int outputImageType) throws OMSException {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
      ZoomLevelDefinition zoomLevelDef = this.getZoomLevel(bbox, widthPixels, heightPixels,
                returnBlankPixelPosibleInFrontOfNearestZoomLevel);
      // No suitable zoom level gives null instead of an exception.
      if(zoomLevelDef == null)
    	  return null;
      Rectangle2D mapBox = this.getMapBoundingBox(bbox, widthPixels, heightPixels,
                returnBlankPixelPosibleInFrontOfNearestZoomLevel);
      return renderMap(zoomLevelDef,mapBox, outputImageType);
    }

    /**
     * Get a map tile image from the cache. The map will be stitched together using one
     * or more tile images.
     * @param bbox   the bounding box of the map to stitch.
     * @param widthPixels the width of the map image in pixels
     * @param heightPixels the height of the map image in pixels
     * @return the image of the map
     * @exception OMSException on error.
     */
    public Image getMap(Rectangle2D bbox, int widthPixels, int heightPixels) throws OMSException {
    	if(tilesBeingFetched.shouldStopFetchers())
    		throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
    	return this.getMap(bbox, widthPixels, heightPixels,true,14);
    }

    /**
     * Get a map tile image from the cache. The map will be stitched together using one
     * or more tile images.
     * @param bbox   the bounding box of the map to stitch.
     * @param widthPixels the width of the map image in pixels
     * @param heightPixels the height of the map image in pixels
     * @param outputImageType  output image type (if it's 14, the output image type will be consistent with the
     *                            platform. otherwise, it will be 0 or 1)
     * @return the image of the map
     * @exception OMSException on error.
     */
    public Image getMap(Rectangle2D bbox, int widthPixels, int heightPixels,int outputImageType) throws OMSException {
    	if(tilesBeingFetched.shouldStopFetchers())
    		throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
    	return this.getMap(bbox, widthPixels, heightPixels,true,outputImageType);
    }

    /**
     * Get the MBR of a map.
     * @param bbox   the bounding box of the map to stitch.
     * @param widthPixels the width of the map image in pixels
     * @param heightPixels the height of the map image in pixels
     * @param returnBlankPixelPosibleInFrontOfNearestZoomLevel
     *               if nearestZoom parameter is true, then use true for this parameter
     *               means if the nearest zoom level can produce a map image that has too many blank pixels,
     *               then it will try to break tiles at neighbouring zoom levels and return an image.
     *               if nearestZoom parameter is false, then this parameter is ignored.
     * @return the extent of the map tiles that can be composed together. If there 
     *         is no near zoom level, return null. 
     *         The 'no near zoom level' means: there are a zoom level whose
     *         tile scale is bigger than the input map bounding box, and 
     *         it doesn't exist a zoom level x whose tile scale is less than
     *         the input map bounding box and zoom level(x+1) that 
     *         has a tile scale bigger than the input map bounding box. 
     */
    public Rectangle2D getMapBoundingBox(Rectangle2D bbox, int widthPixels, int heightPixels, boolean returnBlankPixelPosibleInFrontOfNearestZoomLevel) {
      ZoomLevelDefinition zoomLevelDef = this.getZoomLevel(bbox, widthPixels, heightPixels, returnBlankPixelPosibleInFrontOfNearestZoomLevel);
      if(zoomLevelDef == null)
        return null;
      double centerX = bbox.getCenterX();
      double centerY = bbox.getCenterY();
      // The box is centred on the input bbox but sized from the pixel size and the chosen level's
      // resolution, so it can differ from the input. With 512 pixels, tileWidth 1000 and
      // tileImageWidth 256, it is 2000 units wide.
      double mapTileWidth = (widthPixels * zoomLevelDef.getTileWidth()) / zoomLevelDef.getTileImageWidth();
      double mapTileHeight = (heightPixels * zoomLevelDef.getTileHeight()) / zoomLevelDef.getTileImageHeight();
      return new Rectangle2D.Double(centerX-mapTileWidth/2,centerY-mapTileHeight/2,mapTileWidth,mapTileHeight);
    }

    /**
     * Fetch and cache the tiles of a zoom level that fall in the bounding box of the task.
     * @param level  the zoom level number of the cache instance,
     * @param task  the admin task that gives the bounding box and tracks the progress.
     */
    public void cacheTiles(int level,TileAdminTask task) throws OMSException {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
      // get the definition of the specified zoom level
      ZoomLevelDefinition zoomLevelDef = this.config.zoomLevels.getZoomLevel(level);
      if(zoomLevelDef == null)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041") + "(" + level + ")");
      fetchTiles(zoomLevelDef,task.getBoundMBR(),task);
    }
    
    /**
     * Same as cacheTiles(), but existing tiles are deleted before they are fetched again.
     * @param level  the zoom level number of the cache instance,
     * @param task  the admin task that gives the bounding box and tracks the progress.
     * @exception OMSException on error.
     */
    public void refreshTiles(int level,TileAdminTask task) throws OMSException  {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
      // get the definition of the specified zoom level
      ZoomLevelDefinition zoomLevelDef = this.config.zoomLevels.getZoomLevel(level);
      if(zoomLevelDef == null)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041") + "(" + level + ")");
      fetchTiles(zoomLevelDef,task.getBoundMBR(),task,true);
    }
    
    /**
     * delete all the tiles (including the tiles of the 'offline mode' and the 'online mode')
     * for the cache instance.
     * @exception OMSException on error.
     */
    public void clearCache() throws OMSException {
      // Removes every level with no task, so the run cannot be stopped part way. The size files
      // and the top-level "offline" files are kept.
      if(this.config.zoomLevels == null)
        return;
      log.log(Level.INFO, "Deleting all tiles that belong to tile layer " + config.dataSource + "."+config.mapSourceName+ ".");
      ZoomLevelDefinition[] levelDefs = this.config.zoomLevels.getAllZoomLevels();
      for(int i = 0; levelDefs != null && i < levelDefs.length; i++) {
      	  deleteTiles(levelDefs[i],null,null);
      }
    }

    /**
     * Delete the tiles of a zoom level that fall in the bounding box of the task.
     * @param level  the zoom level number of the cache instance,
     * @param task  the admin task that gives the bounding box and tracks the progress.
     * @exception OMSException on error.
     */
    public void clearCache(int level,TileAdminTask task) throws OMSException {
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
      // get the definition of the specified zoom level
      ZoomLevelDefinition zoomLevelDef = this.config.zoomLevels.getZoomLevel(level);
      if(zoomLevelDef == null)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041") + "(" + level + ")");
      // Progress is recorded around a single delete pass; at the end the task is marked as having
      // processed every tile.
      TaskProgress progress = task.getProgressByZoomLevel(level);
      progress.setStartTime(new Date(System.currentTimeMillis()));
      deleteTiles(zoomLevelDef,task.getBoundMBR(),task);
      progress.setFinishTime(new Date(System.currentTimeMillis()));
      if(!task.shouldStop())
        progress.setProcessedTileNumber(progress.getTotalTileNumber());
    }

    /** 
     * get the zoom level that is suitable to take a map that conforms to the specified
     * bounding box BBOX, desired pixels width WIDTHPIX and desired pixels height HEIGHPIX.
     * If nearestZoom is true, return either the neighbouring zoom with the bigger
     * tile scale or the neighbouring zoom with smaller tile scale whichever gives produces less
     * blank pixels.
     * 
     * "neighbouring zoom with the smaller scale in double": means the scale is equals 
     * to or slightly smaller than the double of the input BBOX.
     * 
     * @param bbox the bounding box of a map.
     * @param widthPixels the width of the map image in pixels
     * @param heightPixels the height of the map image in pixels
     * @param returnBlankPixelPosibleInFrontOfNearestZoomLevel
     *               if nearestZoom parameter is true, then use true for this parameter
     *               means if the nearest zoom level can produce a map image that has too many blank pixels,
     *               then it will try to break tiles at neighbouring zoom levels and return an image.
     *               if nearestZoom parameter is false, then this parameter is ignored.
     * @return a zoom level which can produce a map of the specified scale, or null if no suitable
     *         zoom level for the input.
     */
    public ZoomLevelDefinition getZoomLevel(Rectangle2D bbox, int widthPixels, int heightPixels, boolean returnBlankPixelPosibleInFrontOfNearestZoomLevel) {
    	// Only the height is used to pick the level. For example, 512 pixels over a bbox 1000 high
    	// gives 0.512 pixels per unit.
    	double pixelsPerYUnit = heightPixels/bbox.getHeight();    	
    	return this.config.zoomLevels.getZoomLevelByPixelsPerYUnit(pixelsPerYUnit,returnBlankPixelPosibleInFrontOfNearestZoomLevel);
    }

    /**
     * Get the status of the cache
     * (currently, only report whether is available or not)
     */
    public CacheStatus getStatus() {
      return new CacheStatus(this.config,
        true,
        this.config.externalMapAdapter!=null,
        this.isOnLine,
        this.config.maxCacheSize,
        0);
    }
    
    /**
     * Stop all current running tile fetchers
     */
    public void stopAllFetchers() {
      tilesBeingFetched.stopAllFetchers();
    }

    /**
     * Configure the tile map cache for offline mode. This operation will set
     * the isOnLine flag to false so further calls to getTile and getMap
     * will fetch tile images from the cache directory.
     * @exception OMSException on error.
     */
    public void takeOffline() throws OMSException {
      this.isOnLine = false;
      this.config.setOnLineStatus(false);
    }

    /**
     * Configure the tile map cache for online mode. This operation will set
     * the isOnLine flag to true so further calls to getTile and getMap
     * will fetch tile images from the external source.
     * @exception OMSException on error.
     */
    public void bringOnline() throws OMSException {
      // An internal cache goes online only if the server, its data source and its base map all
      // exist. Otherwise it stays offline and throws.
      if(!this.config.isInternal) {
        this.isOnLine = true;
      } else {
        if(oms.server == null)
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-06042"));
        if(!oms.server.mapDataSourceExists(this.config.dataSource))
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-06034") + "(" + this.config.dataSource + ")");
        if(!this.config.baseMapExists(this.config.dataSource, this.config.baseMap))
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-06035") + "(" + this.config.dataSource + "," + this.config.baseMap + ")");
        this.isOnLine = true;
      }
      // The online state is saved in the config only after all the checks above have passed.
      this.config.setOnLineStatus(true);
    }

    /*
     * Delete the physical tile files under the zoomLevelDef's tile pyramid 
     * under the cache directory.
     */
    synchronized private void deleteTiles(ZoomLevelDefinition zoomLevelDef,Rectangle2D bbox,TileAdminTask task) throws OMSException {
      // A null bbox removes the whole level: its tiles are deleted and its size and count are
      // reset to zero, then written to the size file.
      if(bbox == null) {//delete all
        String zoomDir = this.config.cacheRoot + File.separator + zoomLevelDef.level;
        File dir = new File(zoomDir);
        if(!deleteDirectory(dir,0,task))
          return;
        this.cacheSizeArray[zoomLevelDef.level] = 0;
        this.tileCountArray[zoomLevelDef.level] = 0;
        updateCacheSizeFile(zoomLevelDef.level);
      } else {//delete tiles by bounding box
        deleteTilesByBBox(zoomLevelDef,bbox,task);
      }
    }
    
    /*
     * Delete the physical tile files under the zoomLevelDef's tile pyramid 
     * under the cache directory that are covered by the bbox.
     * @param zoomLevelDef a zoom level definition whose tiles are being deleted on the cache.
     * @param bbox the bounding box of the tiles to be deleted on the tile pyramid
     */
    private void deleteTilesByBBox(ZoomLevelDefinition zoomLevelDef,Rectangle2D bbox,TileAdminTask task) throws OMSException {
      //get the bounding box of the whole pyramid in terms of the tile numbers at the base zoom level
      long rightTopTileX = (long)Math.floor((zoomLevelDef.coordinateSystem.maxX - zoomLevelDef.coordinateSystem.minX)/
                    (double)zoomLevelDef.getTileWidth());
      // Gives the tile extent of the pyramid and the tile range of the bbox, counted from the
      // coordinate system's minimum corner. With minX 0, tileWidth 100 and a bbox running from x
      // 250 to 730, the range is columns 2..7.
      long rightTopTileY = (long)Math.floor((zoomLevelDef.coordinateSystem.maxY - zoomLevelDef.coordinateSystem.minY)/
                    (double)zoomLevelDef.getTileHeight());
      //get the left bottom tile number of the mapped bbox
      long bboxTileStartX = (long)Math.floor(((double)bbox.getMinX() - zoomLevelDef.coordinateSystem.minX)/
                    zoomLevelDef.getTileWidth());
      long bboxTileEndX = (long)Math.floor(((double)bbox.getMaxX() - zoomLevelDef.coordinateSystem.minX)/
                    zoomLevelDef.getTileWidth());
      long bboxTileStartY = (long)Math.floor(((double)bbox.getMinY() - zoomLevelDef.coordinateSystem.minY)/
                    zoomLevelDef.getTileHeight());
      long bboxTileEndY = (long)Math.floor(((double)bbox.getMaxY() - zoomLevelDef.coordinateSystem.minY)/
                    zoomLevelDef.getTileHeight());
      //check if the bbox is in the range of the pyramid
      if(bboxTileStartX < 0)
        bboxTileStartX = 0; 
      else if(bboxTileStartX > rightTopTileX)
        return;
      // Clips the range to the pyramid. A range that lies wholly outside the pyramid on either
      // axis deletes nothing; a range that lies partly outside is cut back to 0..rightTop.
      if(bboxTileStartY < 0)
        bboxTileStartY = 0; 
      else if(bboxTileStartY > rightTopTileY)
        return;
      if(bboxTileEndX < 0)
        return; 
      else if(bboxTileEndX > rightTopTileX)
        bboxTileEndX = rightTopTileX;
      if(bboxTileEndY < 0)
        return; 
      else if(bboxTileEndY > rightTopTileY)
        bboxTileEndY = rightTopTileY;

      // The cacheRoot is joined directly to the level number here, the same way
      // createDirsForZoomLevels builds the level directories.
      String dirPath = this.config.cacheRoot + zoomLevelDef.level + File.separator;
      deleteTiles(zoomLevelDef,dirPath,0,bboxTileStartX,bboxTileStartY,bboxTileEndX,bboxTileEndY,task);
    }
    
    /** The total size and the number of the tile files under the directory. */
    private static long[] sizeOfTiles(File dir) {
      long[] sizeAndCount = new long[2];
      File[] files = dir.listFiles();
      if(files != null)
        for(File f : files) {
          if(f.isDirectory()) {
            long[] sub = sizeOfTiles(f);
            sizeAndCount[0] += sub[0];
            sizeAndCount[1] += sub[1];
          } else {
            sizeAndCount[0] += f.length();
            sizeAndCount[1]++;
          }
        }
      return sizeAndCount;
    }

    /**
     * Walks one level of the tile directory tree, where each mesh level splits its range into
     * subdirectories named "i_j" and the last level holds tile files named "col_row.ext". The
     * start and end tile numbers are relative to this directory; -1 as an end means "up to this
     * directory's upper edge", and -1 as a start means "from its lower edge".
     */
    private void deleteTiles(ZoomLevelDefinition zoomLevelDef,String dirPath,
               int meshLevel,long startTileX,long startTileY,long endTileX,long endTileY,TileAdminTask task) {
      File dirFile = new File(dirPath);
      if(!dirFile.exists())
        return;
      // Maps the tile range to mesh cells at this level. If tilesPerMeshX[meshLevel] is 400, start
      // tile 850 falls in mesh column 2 and end tile 1210 in mesh column 3.
      int fromMeshX = (int)(startTileX/zoomLevelDef.tilesPerMeshX[meshLevel]);
      int fromMeshY = (int)(startTileY/zoomLevelDef.tilesPerMeshY[meshLevel]);
      // An open end (-1) becomes 20, past the last mesh index 19 that the loop below allows, so
      // every cell up to that edge is visited.
      int toMeshX = endTileX==-1?20:(int)(endTileX/zoomLevelDef.tilesPerMeshX[meshLevel]);
      int toMeshY = endTileY==-1?20:(int)(endTileY/zoomLevelDef.tilesPerMeshY[meshLevel]);
      // Only the last mesh level holds tile files; every level above it holds only subdirectories.
      if(meshLevel == zoomLevelDef.meshCodeLength-1) {
        int startX = (int)startTileX;
        int startY = (int)startTileY;
        int endX = endTileX==-1?20:(int)endTileX;
        int endY = endTileY==-1?20:(int)endTileY;
        // The removed tiles are taken off the cache size and count once, also when the task stops.
        long removedSize = 0;
        int removedCount = 0;
        try {
          for(int i=startX; i<=endX; i++)
            for(int j=startY; j<=endY; j++) {
              if(task != null && task.shouldStop())
                return;
              String fileName = dirPath + i + "_" + j + "." + Tile.getFileExtension(config.imageFormat);
              File file = new File(fileName);
              if(file.exists()) {
                removedSize += file.length();
                removedCount++;
                file.delete();
              }
            }
        } finally {
          if(removedCount > 0)
            changeCacheSize(zoomLevelDef.level,-removedSize,-removedCount);
        }
        // Removes this directory once it is empty, so an emptied branch does not stay behind as a
        // bare directory.
        File[] files = new File(dirPath).listFiles();
        if(files == null || files.length == 0) {
          Util.deleteDir(dirPath,task);
        }
      } else {
        // Mesh indices are kept within 0..19, so a start of -1 or an end of 20 covers the whole
        // directory on that axis.
        for(int i=Math.max(fromMeshX,0); i<=Math.min(toMeshX,19); i++)
          for(int j=Math.max(fromMeshY,0); j<=Math.min(toMeshY,19); j++) {
            if(task != null && task.shouldStop())
              return;
            // A cell strictly inside the range on both axes is wholly covered and is removed as a
            // whole directory. Cells on the range's border may be only partly covered and are
            // handled by recursion.
            if(i>fromMeshX && i<toMeshX && 
               j>fromMeshY && j<toMeshY) {
              String subDirPath = dirPath + i + "_" + j;
              // The tiles removed with it are taken off the cache size and count, as single tiles are.
              long[] before = sizeOfTiles(new File(subDirPath));
              Util.deleteDir(subDirPath,task);
              long[] after = sizeOfTiles(new File(subDirPath));
              if(after[1] != before[1])
                changeCacheSize(zoomLevelDef.level,after[0]-before[0],(int)(after[1]-before[1]));
            } else {
              // Converts the range to the child's local numbering and opens the sides that this
              // cell does not border. With 400 tiles per mesh, start 850 in mesh 2 becomes local
              // start 50; a cell past the start mesh gets -1 (from its lower edge).
              long tempStartX = i==fromMeshX?startTileX%zoomLevelDef.tilesPerMeshX[meshLevel]:-1;
              long tempEndX = i==toMeshX?endTileX%zoomLevelDef.tilesPerMeshX[meshLevel]:-1;
              long tempStartY = j==fromMeshY?startTileY%zoomLevelDef.tilesPerMeshY[meshLevel]:-1;
              long tempEndY = j==toMeshY?endTileY%zoomLevelDef.tilesPerMeshY[meshLevel]:-1;
              String subDirPath = dirPath + i + "_" + j + File.separator;
              deleteTiles(zoomLevelDef,subDirPath,
                       meshLevel+1,tempStartX,tempStartY,tempEndX,tempEndY,task);
            }
          }
        // Removes this directory if the recursion emptied it, so deletions work upward through the
        // tree.
        File[] files = new File(dirPath).listFiles();
        if(files == null || files.length == 0) {
          Util.deleteDir(dirPath);
        }
      }
    }


    /*
     * Delete the tile under the 'dir' that is covered by the 'bbox'.
     * The method is called recursively to traverse the directories
     * under the 'dir' and find all those tiles that are covered by
     * the input bbox.
     */
    @SuppressWarnings("unused")
	private void deleteTilesByFiles(File dir,int level,double startX, double startY, double tileWidth,double tileHeight,Rectangle2D bbox) throws OMSException {
      File[] files = dir.listFiles();        
      for(int i=0; i<files.length; i++) {
        String fileName = files[i].getName();
        if(fileName.indexOf("_") < 0)//the file is not a tile name
          continue;//continue since it is not a tile name
        //remove .xxx
        if(fileName.indexOf(".") > 0)
          fileName = fileName.substring(0,fileName.indexOf("."));
        //get col and row numbers from the name
        String[] tileNames = fileName.split("_");
        if(tileNames.length < 2)
          continue;//only handle those names like 2_3
        int cnum = -1;
        int rnum = -1;
        try {
          cnum = Integer.parseInt(tileNames[0]);
        }
        catch(Exception e) {}
        try {
          rnum = Integer.parseInt(tileNames[1]);
        }
        catch(Exception e) {}
        if(cnum<0 || rnum<0)//tile number should be a non-negative number
          continue;//continue since there is a bad number
        //check if bbox covers the tile
        if(bbox.intersects(startX+cnum*tileWidth,startY+rnum*tileHeight,tileWidth,tileHeight)) {

          if(files[i].isFile()) {//if is a tile image file, delete it
            changeCacheSize(level,-1*files[i].length(),-1);
            files[i].delete();
          } else {//if is a sub directory, check image files in it.
            //calculate the origin of the children directories of the directory
            deleteTilesByFiles(files[i],level,startX+cnum*tileWidth,
                     startY+rnum*tileHeight,tileWidth/20.0,tileHeight/20.0,bbox);
            int L = files[i].listFiles().length;
            if(L == 0) {
              files[i].delete();
            }
          }
        }
      }
    }
    
    private void deleteTile(Tile tile) throws OMSException {
      String filePath = tile.getTileFilePath();
      File file = new File(filePath);
      if(!file.exists())
        return;
      File parentDir = file.getParentFile();
      // Lowers the level's size and count before the file is removed. The parent directory is
      // removed once it is empty.
      changeCacheSize(tile.zoomLevelDef.level,-1*file.length(),-1);
      file.delete();
      if(parentDir.listFiles().length == 0) {
        parentDir.delete();
      }
    }

    /*
     * Delete a director under the cache directory.
     */
    private boolean deleteDirectory(File aDirectory,int level,TileAdminTask task) throws OMSException {
      // Deletes depth-first. A subdirectory is removed only after all its contents were deleted
      // and it is found empty.
      if(aDirectory.exists()) {
        File[] listOfFiles = aDirectory.listFiles();
        for(int i=0; i<listOfFiles.length; i++) {
          if(task != null && task.shouldStop())
            return false;
          // The size file is kept at every depth so that the level's counters stay on disk.
          if(listOfFiles[i].getName().equals(MapCache.SIZE_FILE_NAME))
            continue;
          // Names starting with "offline" are kept only directly under the directory passed in,
          // not deeper.
          if(level == 0 && listOfFiles[i].getName().startsWith("offline"))
            continue;
          if(listOfFiles[i].isDirectory()) {
            // False means the task was stopped part way, so the partly emptied subdirectory is
            // left in place.
            boolean done = deleteDirectory(listOfFiles[i],level + 1,task);
            if(done && listOfFiles[i].list().length == 0) {
              listOfFiles[i].delete();
            }
          } else {
            listOfFiles[i].delete();
          }
        }
      }
      return true;
    }

    private void fetchTiles(ZoomLevelDefinition zoomLevelDef,Rectangle2D boundingBox) throws OMSException {
      fetchTiles(zoomLevelDef,boundingBox,null);
    }

    private void fetchTiles(ZoomLevelDefinition zoomLevelDef,Rectangle2D boundingBox,TileAdminTask task) throws OMSException {
      fetchTiles(zoomLevelDef,boundingBox,task,false);
    }

    /**
     * Resumable. The task's processed tile count is the iterator's starting offset, so a restarted
     * task skips tiles it already handled. The task must not be null here, because its progress is
     * read first.
     */
    private void fetchTiles(ZoomLevelDefinition zoomLevelDef,Rectangle2D boundingBox,TileAdminTask task,boolean forceRefetch) throws OMSException {
      TaskProgress progress = task.getProgressByZoomLevel(zoomLevelDef.level);
      // Only the first run records a start time; a later run that finds every tile processed
      // returns without refetching.
      if(progress.getStartTime() == null) {
        progress.setStartTime(new Date(System.currentTimeMillis()));
        TileAdminTaskManager.updateTask(task);
      }
      else {
        if(progress.getProcessedTileNumber() >= progress.getTotalTileNumber())
          return;
      }
      TileIterator titerator = new TileIterator(this, zoomLevelDef, boundingBox,
                                     progress.getProcessedTileNumber());
      ArrayList tiles = titerator.getNextBatchTiles();
      while(tiles != null) {
        if((task==null || !task.shouldStop()) && !tilesBeingFetched.shouldStopFetchers()) {
          fetchTiles(tiles,false,task,true,forceRefetch);
          while(tiles.size() > 0) tiles.remove(0);
          tiles = titerator.getNextBatchTiles();
        }
        else
          break;
      }
      {
        progress.setFinishTime(new Date(System.currentTimeMillis()));
        // A stopped task keeps its partial count so it can resume. Only a run that finished is
        // marked as having processed every tile.
        if(!task.shouldStop() && !tilesBeingFetched.shouldStopFetchers())
          progress.setProcessedTileNumber(progress.getTotalTileNumber());
        TileAdminTaskManager.updateTask(task);
      }
    }

    /* 
     * Render a map image using tiles under the cache directory.
     * @param zoomLevelDef a zoom level definition that specifies the 
     *        tiles to use to render the map.
     * @param bbox   the bounding box of the map to render.
     * @return the map image
     */
    private Image renderMap(ZoomLevelDefinition zoomLevelDef, Rectangle2D bbox,int outputImageType) throws OMSException {
      //get the tiles that can be used to compose the map
      int outputWidth = (int)Math.round(zoomLevelDef.tileImageWidth*bbox.getWidth()/zoomLevelDef.tileWidth);
      // Output size follows the zoom level's pixels per unit. With tileImageWidth 256, tileWidth
      // 1000 and a bbox 2000 wide, the image is 512 pixels wide.
      int outputHeight = (int)Math.round(zoomLevelDef.tileImageHeight*bbox.getHeight()/zoomLevelDef.tileHeight);
      long start = System.currentTimeMillis();
      TileIterator titerator = new TileIterator(this, zoomLevelDef, bbox, 0);
      ArrayList tiles = titerator.getAllTiles();
      // Fetches every tile before drawing. throwBadImageException is true here, so a bad tile
      // fails the whole map instead of being drawn.
      fetchTiles(tiles,true,null,false,false);
      // A shutdown during the fetch leaves tiles unloaded, so the call fails instead of returning
      // a partly drawn image.
      if(tilesBeingFetched.shouldStopFetchers())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06040"));
      log.finer("time to fetch tiles:" + (System.currentTimeMillis() - start));
      //create image with the tiles by drawing images
      start = System.currentTimeMillis();
      //use an image type with alpha on Mac OS X or if the output image type is 14
      int imageType = BufferedImage.TYPE_INT_RGB;
      // Image type 14, or Mac OS X, gets an alpha channel; every other type gets opaque RGB.
      if(VisContext.MAC_OS_X || outputImageType == 14)
        imageType = BufferedImage.TYPE_INT_ARGB;
      BufferedImage image = new BufferedImage(outputWidth, outputHeight,imageType);
      Graphics2D g = image.createGraphics();
      Point2D tilePoint = null;//upperleft corner
      Tile tile = null;
      int startX = 0;
      int startY = 0;
      int col = 0;
      int row = 0;
      boolean originSet = false;
      for(int i=0; i<tiles.size(); i++) {
        tile = (Tile)tiles.get(i);
        if(tile.outOfBound())
          continue;
        tilePoint = getTileLocationOnMap(bbox,outputWidth,outputHeight,tile.getTileBoundingBox());
        // The first tile in bound sets the pixel origin. Every later tile is placed relative to it by
        // column and row.
        if(!originSet) {
          originSet = true;
          startX = (int)Math.round(tilePoint.getX());
          startY = (int)Math.round(tilePoint.getY());
        }
        // Finds the tile's column and row relative to the origin tile by dividing its pixel offset
        // by the tile image size.
        col = (int)Math.round((tilePoint.getX()-startX)/tile.getTileImageWidth());
        row = (int)Math.round((tilePoint.getY()-startY)/tile.getTileImageHeight());
        int offset_x = 0;
        int offset_y = 0;
        // If the tile's spacing from the origin is within 2 pixels of the tile image size, it is
        // snapped to an exact multiple of that size. This keeps rounding in the coordinate math
        // from leaving gaps or overlaps between neighbouring tiles. Spacing that differs more than
        // that is only rounded.
        if((col == 0) || 
           (Math.abs(col)>0 && Math.abs((tilePoint.getX()-startX)/col - tile.getTileImageWidth())<2))
          tilePoint.setLocation(startX + col*tile.getTileImageWidth(),tilePoint.getY());
        else
          tilePoint.setLocation((int)Math.round(tilePoint.getX()),tilePoint.getY());
        if((row == 0) || 
           (Math.abs(row)>0 && Math.abs((tilePoint.getY()-startY)/row - tile.getTileImageHeight())<2))
          tilePoint.setLocation(tilePoint.getX(),startY + row*tile.getTileImageHeight());
        else
          tilePoint.setLocation(tilePoint.getX(),(int)Math.round(tilePoint.getY()));
        g.drawImage(tile.getTileImage(),(int)tilePoint.getX() + offset_x,(int)tilePoint.getY() + offset_y,
                    tile.getTileImageWidth(),tile.getTileImageHeight(),null);
        g.setColor(Color.RED);
        // Frees each tile's image as soon as it is drawn, so a large map does not hold all tile
        // images at once.
        tile.clearImage();
      }
      tiles.clear();
      g.dispose();
      log.finer("time to render map:" + (System.currentTimeMillis() - start));
      return image;
    }


    /* 
     * Calculate the corresponding point of the LH point of the tile on the map.
     * param mapBounds  the bounding box of the map
     * param mapWidth   the width in pixels of the map image
     * param mapHeight  the height in pixels of the map image
     * param tileBounds the bounding box of the tile
     */
    private Point2D getTileLocationOnMap(Rectangle2D mapBounds, int mapWidth, int mapHeight, Rectangle2D tileBounds) {
      
      // Converts map units to pixels from the map's left edge. With a map 2000 units and 512
      // pixels wide, a tile starting 1000 units in lands at x 256.
      double x = (tileBounds.getMinX() - mapBounds.getMinX())*mapWidth/mapBounds.getWidth();
      // Uses maxY because image rows grow downward while map y grows upward, so the tile's top
      // edge gives its row.
      double y = (mapBounds.getMaxY() - tileBounds.getMaxY())*mapHeight/mapBounds.getHeight();
      return new Point2D.Double(x,y);
    }


    /* 
     * Create sub directories for the zoom levels.
     */
    private void createDirsForZoomLevels() throws OMSException {
        ZoomLevelDefinition[] zoomLevelDefs = this.config.zoomLevels.getAllZoomLevels();
        if(zoomLevelDefs == null)
            return;
        for(int i=0; i<zoomLevelDefs.length; i++)
            Util.createDirectory(this.config.cacheRoot + zoomLevelDefs[i].level);
    }
    

    /* 
     * Get the bounding box of a map in terms of the given centre point, zoom level and the pixels
     * of image width and height. 
     * @param level the zoom level
     * @param centerX the x coord of the centre point of the bounding box
     * @param centerY the y coord of the centre point of the bounding box
     * @param widthPixels the width of bounding box in terms of the pixels of the tile that is
               constructed according to the zoom level. 
     * @param heightPixels the height of bounding box in terms of the pixels of the tile that is
               constructed according to the zoom level. 
     */
    private Rectangle2D getBoundingBox(int level, double centerX, double centerY, int width, int height) throws OMSException {
      ZoomLevelDefinition zoomLevelDef = this.config.zoomLevels.getZoomLevel(level);
      if(zoomLevelDef == null)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041") + "(" + level + ")");
      double tileWidth = zoomLevelDef.tileWidth;
      double tileHeight = zoomLevelDef.tileHeight;
      int    tileImageHeight = zoomLevelDef.tileImageHeight;
      // Same pixel-to-unit conversion as getMapBoundingBox. For example, 512 pixels at tileWidth
      // 1000 and tileImageWidth 256 gives 2000 units.
      double mapTileWidth = (width * tileWidth) / zoomLevelDef.tileImageWidth;
      double mapTileHeight = (height * tileHeight) / tileImageHeight;
      return new Rectangle2D.Double(centerX - mapTileWidth / 2, centerY - mapTileHeight / 2, mapTileWidth,
                                    mapTileHeight);
    }

    /**
     * An empty list returns at once. This also keeps the per-tile time below from dividing by
     * zero.
     */
    private void fetchTiles(ArrayList tiles,boolean throwBadImageException,TileAdminTask task,boolean saveTilesIfOnLine,boolean forceRefetch) throws OMSException {
      if(tiles.size() == 0)
        return;
      long startTime = System.currentTimeMillis();
      int id = 0;
      // With more than one thread and tile saving on, tiles are first fetched one at a time. The
      // first tile that actually has to be downloaded is timed, and that time sets the pool's
      // start delay before the remaining tiles go out in parallel.
      if(config.concurrentThreads > 1 && 
         saveTilesIfOnLine &&
         tiles != null && tiles.size() > 0) {
        while(id < tiles.size()) {
          if(tilesBeingFetched.shouldStopFetchers() || (task!=null && task.shouldStop()))
            return;
          Tile tile = (Tile)tiles.get(id);
          long startTime1 = System.currentTimeMillis();
          if(forceRefetch) {
            //delete tiles first if forceRefetch is true and tile image exists
            deleteTile(tile);
          }
          tile.fetchTile(tilesBeingFetched,this.fetcherPool,!saveTilesIfOnLine,isOnLine,false,task);
          // A tile with no fetcher was served from the cache, so it gives no timing and the scan
          // moves on.
          if(tile.tileFetcherIsNull()) {//already in the cache
            id++;
            continue;
          }
          else {//not in the cache and have downloaded the image to the cache
            tile.joinTileFetcher();
            // Spreads the measured download time across the threads. For example, 800 ms with 4
            // threads gives a delay of 200 ms.
            long averageBorrowTime = (System.currentTimeMillis() - startTime1)/this.config.concurrentThreads;
            this.fetcherPool.setInitDelay(averageBorrowTime,config.concurrentThreads);
            id = id + 1;
            break;
          }
        }
      }
      // Starts after the tiles already handled above; id is 0 when that step was skipped.
      for(int i=id; i<tiles.size(); i++) {
        if(tilesBeingFetched.shouldStopFetchers() || (task!=null && task.shouldStop()))
          break;
        Tile tile = (Tile)tiles.get(i);
        if(forceRefetch) {
          //delete tiles first if forceRefetch is true and tile image exists
          deleteTile(tile);
        }
        tile.fetchTile(tilesBeingFetched,this.fetcherPool, throwBadImageException, isOnLine,false,task);
      }
      // On a stop the pool is aborted instead of waiting; otherwise every tile's fetcher is
      // joined, so all images are in place on return.
      if(tilesBeingFetched.shouldStopFetchers() || (task!=null && task.shouldStop())) {
        fetcherPool.abort();
      }
      else {
        for(int i=0; i<tiles.size(); i++) {
          Tile tile = (Tile)tiles.get(i);
          tile.joinTileFetcher();
        }
      }
      if(task!=null && task.shouldUpdateStatus())
        TileAdminTaskManager.updateTask(task);
      if(task != null) {
        // Seconds per tile for the batch. For example, 5000 ms over 50 tiles gives 0.1.
        double averageTimeCostPerTile = (System.currentTimeMillis() - startTime)/(double)(1000 * tiles.size());
        task.setTimeCostPerTile(averageTimeCostPerTile);
      }
    }

    private boolean accessIsAllowed(Tile tile, HttpServletRequest req) {
      // With no security constraint, every request is allowed.
      if(config.securityConstraint == null)
        return true;
      return config.securityConstraint.isAllowed(req,tile.getZoomLevel(),tile.getTileBoundingBox());
    }

    /**
     * Get the cached blank tile for the specified zoom level.
     * 
     * @param zoomLevel the zoom level.
     * @param imageType the image type of the tile.
     */
    public Tile getCachedBlankTile(int zoomLevel,int imageType) {
        // GIF_STREAM and JPEG_STREAM each have their own array and every other type shares the png array.
        // zoomLevel must be a valid index.
        switch(imageType) {
          case MapRequest.GIF_STREAM:
            return this.gifBlankTiles[zoomLevel];
          case MapRequest.JPEG_STREAM:
            return this.jpgBlankTiles[zoomLevel];
          default:
            return this.pngBlankTiles[zoomLevel];
        }
    }

    /**
     * Add a blank tile for an image type. Once a blank tile is added,
     * there will be no more tiles of this image type to be used as
     * blank tiles.
     * @param tile a tile to use as the the image blank tile.
     */
    public void addCachedBlankTile(Tile tile) {
        //return if the blank tile has not been downloaded yet.
        if(tile.getTileImageBytes() == null || tile.getTileImageBytes().length == 0)
          return;
        // The first tile stored for a level and format is kept. Later ones free their images
        // instead of replacing it.
        int level = tile.getTileDefinition().getZoomLevel();
        switch(tile.getTileDefinition().getImageFormat()) {
          case MapRequest.GIF_STREAM:
            if(this.gifBlankTiles[level] == null)
              this.gifBlankTiles[level] = tile;
            else
              tile.clearImage();
            break;
          case MapRequest.JPEG_STREAM:
            if(this.jpgBlankTiles[level] == null)
              this.jpgBlankTiles[level] = tile;
            else
              tile.clearImage();
            break;
          default:
            if(this.pngBlankTiles[level] == null)
              this.pngBlankTiles[level] = tile;
            else
              tile.clearImage();
        }
    }

    synchronized private void updateCacheSizeFile(int zoomLevel) {
      // Counters are zeroed when the level has neither a size file nor any tile-named entries, so
      // a level that was emptied by hand does not keep stale totals.
      if(shouldResetCacheSize(zoomLevel)) {
        this.cacheSizeArray[zoomLevel] = 0;
        this.tileCountArray[zoomLevel] = 0;
      }
      String fileName = this.config.cacheRoot + zoomLevel + File.separator + MapCache.SIZE_FILE_NAME;
      BufferedWriter writer = null;
      try {
          writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
          // The file holds one line, "size,count", for example "20480,3".
          // loadCacheSizeFromFileSystem reads it back in that form.
          writer.write(this.cacheSizeArray[zoomLevel] + "," + this.tileCountArray[zoomLevel]);
      } catch (IOException e) {
          log.severe("Cannot create cache size file " + fileName);
          log.log(Level.SEVERE, e.getMessage(), e);
      } finally {
          try {if (writer != null) { writer.close();} } catch (Exception e) { }
      }
    }

    /**
     * Check the cache size for a zoom level.
     * @param zoomLevel check the cache size for the specified zoom level.
     */
    synchronized public void checkCacheSize(int zoomLevel) {
      if(shouldResetCacheSize(zoomLevel)) {
        this.cacheSizeArray[zoomLevel] = 0;
        this.tileCountArray[zoomLevel] = 0;
      }
    }

    /**
     * Change the cache size of a zoom level.
     * Starts a tiles remover when the total cache size comes within
     * MapCache.CACHE_SIZE_BUFFER of the maximum size.
     * @param zoomLevel the zoom level
     * @param sizeInbytes the size in bytes, which can be negative.
     * @param tileCount delta change of tile count
     */
    synchronized public void changeCacheSize(int zoomLevel, long sizeInbytes, int tileCount) {
      // Level numbers index the counter arrays directly, so they must run from 0 to the level
      // count minus 1.
      this.cacheSizeArray[zoomLevel] = this.cacheSizeArray[zoomLevel] + sizeInbytes;
      this.tileCountArray[zoomLevel] = this.tileCountArray[zoomLevel] + tileCount;
      // A size below zero means the counters drifted from the disk. Both counters are reset to
      // zero instead of being kept negative.
      if(this.cacheSizeArray[zoomLevel] < 0) {
        this.cacheSizeArray[zoomLevel] = 0;
        this.tileCountArray[zoomLevel] = 0;
      }
      updateCacheSizeFile(zoomLevel);
      // Starts at most one remover at a time; a new one can start only after clearTilesRemover.
      // With maxCacheSize 10,000,000, the remover starts once the total passes 9,998,976.
      if(tilesRemover == null && 
         config.maxCacheSize > 0 &&
         config.maxCacheSize - MapCache.CACHE_SIZE_BUFFER < getTotalCacheSize()) {//delete some files when cache size is bigger than max
        tilesRemover = new TilesRemover(this);
        tilesRemover.start();
      }
    }

    /**
     * Get cache size based on zoom level specified.
     * @param zoomLevel an int, the zoom level for which we want to get corresponding
     *        cache size.
     * @return zoom level based cache size
     */
    public long getCacheSizeByZoomLevel(int zoomLevel) {
       return this.cacheSizeArray[zoomLevel];
    }

    /**
     * Get tile count based on zoom level specified.
     * @param zoomLevel an int, the zoom level for which we want to get corresponding
     *        tile count
     * @return zoom level based tile count
     */
    public long getTileCountByZoomLevel(int zoomLevel) {
      return this.tileCountArray[zoomLevel];
    }

    /**
     * Get the zoom level range given a scale range and a type.
     * @param minScale min scale
     * @param maxScale max scale
     * @param scaleType the scale type, e.g. MAPVIEWER_NATIVE for native scales.
     */
    public int[] getVisibleZoomLevelRange(double minScale, double maxScale, String scaleType) throws OMSException {
      // Converts both scales to tile heights in map units, then matches them against the levels'
      // tile heights.
      double minTileHeight = 0;
      double maxTileHeight = 0;
      if("MAPVIEWER_NATIVE".equalsIgnoreCase(scaleType)) {
        minTileHeight = getTileHeightByNativeScale(minScale);
        maxTileHeight = getTileHeightByNativeScale(maxScale);
      }
      else {
        minTileHeight = getTileHeightByRatioScale(minScale);
        maxTileHeight = getTileHeightByRatioScale(maxScale);        
      }
      int minZoomLevel = -1;
      int maxZoomLevel = -1;
      // The minimum level is the first one, counting up from 0, whose tile height does not exceed
      // minTileHeight.
      for(int i=0; i<config.getZoomLevels().getZoomLevelsCount(); i++) {
        if(minTileHeight >= config.getZoomLevels().getZoomLevel(i).getTileHeight()) {
          minZoomLevel = i;
          break;
        }
      }
      // The maximum level is the last one, counting down from the top, whose tile height is at
      // least maxTileHeight.
      for(int i=config.getZoomLevels().getZoomLevelsCount()-1; i>=0; i--) {
        if(maxTileHeight <= config.getZoomLevels().getZoomLevel(i).getTileHeight()) {
          maxZoomLevel = i;
          break;
        }
      }
      // If either end has no matching level, there is no range and null is returned.
      if(minZoomLevel < 0 || maxZoomLevel < 0)
        return null;
      return new int[]{minZoomLevel,maxZoomLevel};
    }
    
    /**
     * Turns a ratio scale into a tile height in map units, using the screen DPI and the coordinate
     * system's inch conversion.
     */
    public double getTileHeightByRatioScale(double scale) throws OMSException {
      double unitsPerInch = Util.getInchesPerUnit(config.coordinateSystem,config.coordinateSystem.srs);
      // A zero conversion factor gives 0 instead of dividing by zero below.
      if(unitsPerInch == 0)
        return 0;
      double unitsPerPixel = (SRS.getDPI() / scale) * unitsPerInch;
      return config.getTileImageHeight() / unitsPerPixel;
    }
    
    /**
     * With scale 1000, tileImageHeight 256 and a DPI of 96, this gives about 2666.67.
     */
    public double getTileHeightByNativeScale(double scale) {
      return scale * config.getTileImageHeight() / SRS.getDPI();
    }
    
    private long getTotalTileNumber() {
      long totalTileNumber = 0;
      for(int i=0; i<tileCountArray.length; i++) {
        totalTileNumber += tileCountArray[i];
      }
      return totalTileNumber;
    }
    
    public long getTotalCacheSize() {
      long totalCacheSize = 0;
      for(int i=0; i<cacheSizeArray.length; i++) {
        totalCacheSize += cacheSizeArray[i];
      }
      return totalCacheSize;
    }

    /**
     * Get the estimated average tile size in bytes
     * @return the estimated tile size in bytes
     */
    public int getEstimatedTileSizeOnDisk() {
        // Average bytes per tile across all levels. With no tiles counted yet, a typical size is
        // scaled by level 0's tile image area.
        long totalTileNumber = getTotalTileNumber();
        int estimatedSizeInBytes = 0;
        if(totalTileNumber > 0) {
            estimatedSizeInBytes = (int)(getTotalCacheSize()/totalTileNumber);
        }
        else {
            int typicalSizeInBytes = 0;
            if(this.config.getImageFormat() == MapRequest.JPEG_STREAM)
                typicalSizeInBytes = 10000;
            else if(this.config.getImageFormat() == MapRequest.GIF_STREAM)
                typicalSizeInBytes = 10000;
            else if(this.config.getImageFormat() == MapRequest.PNG_STREAM)
            	typicalSizeInBytes = 10000;
            ZoomLevelDefinition zoomLevelDef = this.config.zoomLevels.getZoomLevel(0);
            // Scales to a 256x256 tile and is evaluated left to right in int. For 512x512:
            // 10000*512/256*512/256 = 40000. Formats other than those listed give 0.
            estimatedSizeInBytes = typicalSizeInBytes*zoomLevelDef.tileImageHeight/256*zoomLevelDef.tileImageWidth/256;
        }
        return estimatedSizeInBytes;
    }
    
    public void clearTilesRemover() {
      this.tilesRemover = null;
    }
    
    private boolean shouldResetCacheSize(int level) {
      String fileName = this.config.cacheRoot + File.separator + level + File.separator + MapCache.SIZE_FILE_NAME;
      File sizeFile = new File(fileName);
      // An existing size file is taken as correct and is never reset.
      if(sizeFile.exists())
        return false;
      String dirName = this.config.cacheRoot + File.separator + level;
      File levelDir = new File(dirName);
      // A missing level directory is recreated and counted as empty.
      if(!levelDir.exists()) {
        try {
          Util.createDirectory(dirName);
        }
        catch(Exception e) {
          this.log.log(Level.FINER, e.getMessage(), e);
        }
        return true;
      }
      String[] fileNames = levelDir.list();
      // Any name containing "_" is taken to be a tile or mesh directory, so the level is not
      // empty.
      for(int i=0; i<fileNames.length; i++) {
        if(fileNames[i].indexOf("_") >= 0)
          return false;
      }
      return true;
    }
    
    /**
     * Must run after the level directories exist, since a missing size file is created inside them
     * with "0,0".
     */
    private void loadCacheSizeFromFileSystem() {
      for(int i=0; i<this.config.getZoomLevels().getZoomLevelsCount(); i++) {
        long size = 0;
        long tileNumber = 0;
        String fileName = this.config.cacheRoot + i + File.separator + MapCache.SIZE_FILE_NAME;
        if(!new File(fileName).exists()) {
          BufferedWriter writer = null;
          try {
              writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
              writer.write(size + "," + tileNumber);
          } catch (IOException e) {
              log.severe("Cannot create cache size file " + fileName);
              log.log(Level.SEVERE, e.getMessage(), e);
          } finally {
              try {if (writer != null) { writer.close();} } catch (IOException e) { }
          }
        }
        else {
          BufferedReader reader = null;
          try {
              reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
              String line = reader.readLine();
              if(line == null) {
                size = 0;
                tileNumber = 0;
              }
              else {
                String[] sizeAndTileNumber = line.split(",");
                // If the line cannot be parsed, the counters fall back to 0. If only the count is
                // bad, the parsed size is kept and the count stays 0. "12345,67" gives 12345 bytes
                // and 67 tiles.
                try {
                  size = Long.parseLong(sizeAndTileNumber[0]);
                  tileNumber = Long.parseLong(sizeAndTileNumber[1]);
                }
                catch(Exception e) {
                }
              }
          }
          catch (IOException e) {
              log.severe("Cannot read cache size file " + fileName);
              log.log(Level.SEVERE, e.getMessage(), e);
          } finally {
              try { if (reader != null) { reader.close(); } } catch (IOException e) { }
          }
        }
        cacheSizeArray[i] = size;
        tileCountArray[i] = tileNumber;
      }
    }
    
    /* 
     * Copy the "offline." image files found in the adapter jar file into the
     * cache root directory. Stops at the first one that already exists there.
     */
    private void loadOffLineImagesFromAdapterJar() {
      JarFile jarFile = null;
      try {
        if(config.adapterClassPathIsEmpty())
          return;
        jarFile = new JarFile(config.adapterClassPath);
        if(jarFile == null)
          return;
        Enumeration allFiles = jarFile.entries();
        JarEntry entry;
        while(allFiles.hasMoreElements()) {
          entry = (JarEntry) allFiles.nextElement();
          if(!entry.getName().startsWith("offline."))
            continue;
          InputStream is = jarFile.getInputStream(entry);
          File newFile = new File(this.config.cacheRoot + entry.getName());
          // Returns instead of skipping, so none of the later entries is copied once one file
          // already exists.
          if(newFile.exists())
            return;
          FileOutputStream fos = new FileOutputStream(newFile.getAbsolutePath());
          try {
            byte[] buf = new byte[100];
            int i = is.read(buf);
            while(i > 0) {
              fos.write(buf,0,i);
              i = is.read(buf);
            }
          } finally {
            fos.close();
          }
          is.close();
        }
      }
      catch(IOException ex) {
        log.warning("Cannot load the offline image from the adapter jar file: " + config.adapterClassPath);
        log.log(Level.WARNING, ex.getMessage(), ex);
      }
      finally {
        try { if (jarFile != null) { jarFile.close(); } } catch (IOException e) { }
      }
    }

}
