package oracle.lbs.mapserver;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.MapResponse;
import oracle.lbs.mapcommon.ThemeDescriptor;
import oracle.lbs.mapserver.core.InfoWorker;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.MapperConfig;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.lbs.mapserver.core.SockListener;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.util.ImageUtils;

/**
 * implements all API methods defined in the interface MapServer.
 *
 */
public class MapServerImpl implements MapServer {   

   /**
    * Logger shared by all instances; its level also decides the initial verbose flag in the
    * two-argument constructor.
    */
   private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);
   
   /**
    * Default configuration path, used only by the no-argument constructor; the other constructors
    * overwrite it with the caller's path.
    */
   String configFile = "omsConfig.xml";
   SockListener sockListener = null;
   
   /**
    * Copied into every MapRequest by renderMap. It is set by the two-argument constructor from the
    * log level, or later by setMapServerVerbose.
    */
   boolean verbose = false;
   
   /**
    * Delegates with isLocal false.
    */
   public MapServerImpl(String pConfigFile) throws OMSException
   {
      this(pConfigFile, false);
   }
   
   /**
    * The configuration is installed through the static RealWorker.setConfig and is not held on
    * this object. Every method below reaches it again through RealWorker.getConfig().
    */
   public MapServerImpl(String pConfigFile, boolean isLocal) throws OMSException
   {
      this.configFile = pConfigFile;
      MapperConfig mapperConfig = new MapperConfig(configFile, oms.webRootPath);
      mapperConfig.isLocal = isLocal;
      // Verbose only when this logger has its own level at FINER or finer (FINER is 400, FINEST
      // 300, ALL the lowest int). A null level means the level is inherited, and verbose then
      // stays false whatever the parent is set to.
      if (log.getLevel()!=null && log.getLevel().intValue() <= Level.FINER.intValue())
         verbose = true;
      RealWorker.setConfig(mapperConfig);
   }
   
   /**
    * Uses the default omsConfig.xml path. isLocal keeps MapperConfig's own value, and verbose is
    * not derived from the log level.
    */
   public MapServerImpl() throws OMSException
   {
      RealWorker.setConfig(new MapperConfig(configFile, oms.webRootPath));
   }
   
   /**
   * Stops the socket listener. Does nothing.
   */
   public void stopSocketListener()
   {
      ;
   }
   
   /**
   * Renders a map image as requested by the input MapRequest object and returns the rendered map or data.
   *
   * @param mapRequest the input MapRequest object that describes what to render.
   * @return the MapResponse object that contains the rendered map or data
   * @throws oracle.lbs.mapserver.core.OMSException
   */
   public MapResponse renderMap(MapRequest mapRequest) throws OMSException
   {
      MapResponse resp = null;
      try
      {
         // A null request is only logged. The method then returns null instead of throwing, so
         // callers must check the result.
         if (mapRequest != null) 
         {
            // Set before processing so the request carries the server's current flag. Changing
            // verbose afterwards does not touch a request already passed on.
            mapRequest.setVerbose(verbose);
            resp = RealWorker.process(mapRequest);
         }
         else
            log.severe("Null MapRequest object found."); 
      }
      catch (Exception ex)
      {
         // Every failure, including an OMSException from RealWorker, is rewrapped with the same
         // message and the original as cause.
         throw new OMSException(ex.getMessage(), ex);
      }
      
      return resp;
   }
   
   /**
    * Not declared in MapServer. It restarts the configuration held by RealWorker, which every
    * method of every instance reads.
    */
   public void restart()
   {
      RealWorker.getConfig().restart();
   }
   
   /**
   * returns a theme containing the selected features of the input theme within the given rectangle.
   *
   * @param mapName the name of the base map
   * @param themeDesc ThemeDescriptor of the input theme
   * @param keyCol the key column of the features
   * @return the theme containing the selected features
   * @throws oracle.lbs.mapserver.core.OMSException
   */
   
   public LocalTheme getSelectedFeatureAsTheme(String mapName, ThemeDescriptor themeDesc, String keyCol, double minx, double miny, double maxx, double maxy) 
   throws OMSException 
   {
      log.finer("Getting selected features as a theme..."); 
      try 
      {
         // Rectangle2D.Double takes x, y, width and height, so maxx and maxy reach RealWorker as
         // width and height, as the interface javadoc describes. For example, minx 10 with maxx 5
         // spans 10 to 15.
         return RealWorker.getSelectedFeaturesAsTheme(mapName, themeDesc, keyCol, new Rectangle2D.Double(minx, miny, maxx, maxy));
      } 
      catch (OMSException oe) 
      {
         // Only OMSException is caught and rewrapped; unchecked exceptions pass through unwrapped.
         throw new OMSException(oe.getMessage(), oe);
      }
   }
   
   /**
    * Only affects renderMap calls made after this one, since the flag is copied into each request
    * there.
    */
   public void setMapServerVerbose(boolean flag)
   {
      this.verbose = flag;
   }
   
  /**
  * add an image marker from a given URL into the rendering engine, e.g. "gas_station_icon_13"
  * some advanced users may want to add their own new styles prior to issuing a render request.
  *
  * @param url the URL location of the image to be used as a marker
  * @param imageForMarker the name for the image marker
  * @throws oracle.lbs.mapserver.core.OMSException
   */
   public void addImageMarkerFromURL(String url, String imageForMarker) throws OMSException
   {
      
      log.info("adding an image marker from  url: "+url);
      try 
      {
        // An empty pool is rejected first. That exception is caught below, so callers always
        // receive MAPVIEWER-00014 with the specific reason as cause.
        if (RealWorker.getConfig().getPool().size() == 0) 
          throw new OMSException("MapViewer has no existing data source or MapMaker.");
        // A malformed URL or a failed load also ends in MAPVIEWER-00014. A null image counts as a
        // failed load.
        Image img2 = ImageUtils.blockingLoad(new URL(url));
        if (img2 == null)
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-00015"));
        StyleMarker sm = new StyleMarker(img2, null);
        // Registered under imageForMarker in every mapper of the pool, so later renders on any
        // data source can refer to that name.
        RealWorker.getConfig().getPool().addStyleToAllMappers(sm, imageForMarker);
       } 
       catch (Exception e) 
       {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00014"), e);
       }
   }
   
  
    /**
   * adds a (spatial) map data source to the map rendering server.
   * allows embedded MapViewer users to add map data sources into the map rendering server on the fly.
   *
   * @param name the name for the map data source
   * @param jdbcInfo the jdbc connect string
   * @param username the username used to connect to the target database repository that contains the base map data
   * @param passwd the password used to connect to the target database repository that contains the base map data
   * @param mapTable the table name for the base map data in the repository
   * @param geomCol the name of the SDO_GEOMETRY column in the mapTable
   * @param keyCol the name of the key/id column in the mapTable
   * @param labelCol the name of the column whose values will be used for labeling purpose
   * @param desc the description for the map data source
   * @param minzoom the minimum zoom level for which this map data source will be used
   * @param maxzoom the maximum zoom level for which this map data source will be used
   * @param cached true if the datasource is being cached
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void addMapDataSource(String name, String jdbcInfo, String username,
  String passwd, String mapTable, String geomCol, String keyCol, String labelCol, 
  String desc, int minzoom, int maxzoom, boolean cached) throws OMSException
  {
     // Only the name is logged; the connection details and password are passed on without being
     // written out. Nothing is rewrapped here, so an OMSException from the config reaches the
     // caller as thrown.
     log.info("adding a map data src [name="+name+"]");
         RealWorker.getConfig().addMapDataSource(name,jdbcInfo, username, passwd, mapTable, 
                                       geomCol, keyCol, labelCol, desc, minzoom, maxzoom,
                                       cached);
  }

    /**
     * Fixed literal, not read from configuration. It is not declared in MapServer, so it can only
     * be called on MapServerImpl.
     */
    public String getMapServerVersion() throws OMSException
    {
       return "11.0.0";
    }

  public boolean mapDataSourceExists(String dataSourceName) throws OMSException
  {
     return RealWorker.getConfig().mapDataSourceExists(dataSourceName);
  }

  public boolean markerStyleExists(String styleName) throws OMSException
  {
     return RealWorker.getConfig().getPool().styleExists(styleName);
  }
  
  public void addStyle(String styleName, String styleDef) throws OMSException
  {
     // Always throws; the arguments are never read.
     throw new OMSException("This request type has been disabled."); 
  }
  
  /**
   * Never returns a value; it always throws, like addStyle.
   */
  public boolean deleteStyle(String styleName) throws OMSException
  {
     throw new OMSException("This request type has been disabled."); 
  }

  /**
   * clears the caches for all themes associated or internally used by the named data source.
   *
   * @param connName the name of data source whose render cache to be cleared.
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void clearCache(String connName) 
  throws OMSException
  {
   log.info("clearing the caches for all mappers associated with datasource \""+connName+"\"");
   
    try 
    {
      // Any failure, checked or not, becomes MAPVIEWER-00016 with the original as cause.
      RealWorker.getConfig().getPool().clearCachesForDataSource(connName);
    }
    catch (Exception e)
    {
         throw new OMSException(MSBundle.getMsg("MAPVIEWER-00016"), e);
    }
  }
  
  /**
   * clears the cached data for the theme specified by the input theme name and datasource name.
   *
   * @param datasourceName name of the datasource containing the theme
   * @param themeName name of the theme whose data will be cleared from cache
   * @throws oracle.lbs.mapserver.core.OMSException
   */  
  public void clearThemeDataCache(String datasourceName, String themeName)
  throws OMSException
  {
    try 
    {
      RealWorker.getConfig().getPool().clearThemeDataCache(datasourceName, themeName);
    }
    catch (Exception e)
    {
         // The message names only the theme, not the datasource.
         throw new OMSException("Error clearing theme "+themeName+"'s cached data.", e);
    }

  }
  
    /**
   *  clears the cached data for ALL themes within the input datasource 
   */
  public void clearAllThemeDataCaches(String datasourceName) 
  throws OMSException
  {
    try 
    {
      RealWorker.getConfig().getPool().clearAllThemeDataCaches(datasourceName);
    }
    catch (Exception e)
    {
         throw new OMSException("Error clearing datasource "+datasourceName+"'s cached data.", e);
    }

  }

  
    /**
   * redefines an existing (spatial) map data source to the map rendering server.
   *
   * @param name the name for the map data source
   * @param jdbcInfo the jdbc connect string
   * @param username the username used to connect to the target database repository that contains the base map data
   * @param passwd the password used to connect to the target database repository that contains the base map data
   * @param mapTable the table name for the base map data in the repository
   * @param geomCol the name of the SDO_GEOMETRY column in the mapTable
   * @param keyCol the name of the key/id column in mapTable
   * @param labelCol the name of the column whose values will be used for labeling purpose
   * @param desc the description for the map data source
   * @param minzoom the minimum zoom level for which this map data source will be used
   * @param maxzoom the maximum zoom level for which this map data source will be used
   * @param cached true if the datasource is being cached
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void redefineDataSource(String name, String jdbcInfo,
    String username, String passwd, String mapTable, String geomCol,
    String keyCol, String labelCol, String desc, int minzoom, int maxzoom, boolean cached)
    throws OMSException
  {
    log.info("redefining datasource "+name);

    // Passed through unchanged, and errors from the config are not rewrapped.
    RealWorker.getConfig().redefineDataSource(name, jdbcInfo, username, passwd,
    mapTable, geomCol, keyCol, labelCol, desc, minzoom, maxzoom, cached);

  }

  /**
   * returns the list of data sources as XML
   *
   * @return the string representation in XML of available data sources
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public String listDataSources() throws OMSException
  {
     return RealWorker.getConfig().listDataSources();
  }
  
  /**
   * returns the array of data source names
   *
   * @return the array of the names of data sources
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public String[] listDataSourceNames() throws OMSException
  {
     return RealWorker.getConfig().listDataSourceNames();
  }


  /**
   * removes the data source with the input datasource name from the MapViewer Server and returns true if the data source has been removed.
   *
   * @param dataSourceName the name of the data source to be removed e.g. "parcels"
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return true if the datasource exists and the removal is successful
   */
  public boolean removeDataSource(String dataSourceName, String cleanup) 
  throws OMSException
  {
      log.info("removing datasource "+dataSourceName);
      // The second argument is passed through as given; the interface calls it option.
      return RealWorker.getConfig().removeDataSource(dataSourceName, cleanup);
  }

  /**
   * returns the list of map names given a datasource name
   *
   * @param dataSourceName name of the datasource whose maps to list
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of map names
   */
  public String[] listMaps(String dataSourceName)
    throws OMSException
  {
     return RealWorker.getConfig().listMapNames(dataSourceName);
  }

  /**
   * always returns an empty array.
   *
   * @param dataSourceName the name of the datasource
   * @param mapName The name of the base map to which the predefined themes belong
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return an empty array
   */
  public String[] listPredefinedThemes(String dataSourceName, String mapName)
    throws OMSException
  {
     // Both arguments are ignored. The one-argument overload is the one that queries the
     // configuration.
     return new String[0];
  }

  /**
   * returns the rendering scales of predefined (static) themes given the name of a data source & map
   * @param dataSourceName the name of the datasource whose theme names to request
   * @param mapName the name of the base map to which the predefined themes belong
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return a multi-dim array of predefined theme names and their scales (as Strings)
   */
  public String[][] listPredefinedThemesScales(String dataSourceName, String mapName) throws OMSException
  {
      return RealWorker.getConfig().listPredefinedThemeNamesScales(dataSourceName, mapName);
  }



  /**
   * returns the list of predefined (static) theme names given the name of a data source.
   * @param dataSourceName the name of the datasource
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of predefined theme names
   */
  public String[] listPredefinedThemes(String dataSourceName)
    throws OMSException
  {
     return RealWorker.getConfig().listPredefinedThemeNames(dataSourceName);
  }

  /**
   * returns the list of predefined (static) theme names with their metadata given the name of a data source.
   * @param dataSourceName the name of the datasource
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of predefined theme names and metadata
   */
  public String[][] listPredefinedThemesWithMetadata(String dataSourceName) throws OMSException
  {
      return RealWorker.getConfig().listPredefinedThemeNamesMetadata(dataSourceName);
  }

  /**
   * returns the list of styles available for the map.
   *
   * @param dataSourceName name of the datasource whose themes to request
   * @param mapName name of the base map whose styles to list
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of the names of styles available for the input map
   */
  public String[] listStyles(String dataSourceName, String mapName)
    throws OMSException
  {
     return RealWorker.getConfig().listStyleNames(dataSourceName, mapName);
  }

  /**
   * requests attribute info for a layer, as in the case where the user
   * clicked on an area or selects features.
   *
   * @param dataSourceName the data source name to query
   * @param themeName the theme on which info is requested e.g. "parcels"
   * @param queryType the type of query to be issued e.g. "within_radius"
   * @param x the x coordinate of the point of interest
   * @param y the y coordinate of the point of interest
   * @param radius the radius of the query
   * @param lengthUnit the length unit of the radius e.g. "meter"
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return a two dimensional String array containing the attributes requested
   */
  public String[][] getAttributes(String dataSourceName, String themeName, String queryType,
    String x, String y, String radius, String lengthUnit)
    throws OMSException
  {
     // Served by InfoWorker directly rather than through RealWorker's config. Coordinates and
     // radius stay strings and are passed on unparsed, with null as the final argument.
     return InfoWorker.processDirectInfoRequest(dataSourceName, themeName, queryType, x, y, radius, lengthUnit, null);
  }

  /**
   * gets the workspace name for the input datasource.
   *
   * @param datasourceName name of the datasource, e.g. "parcels"
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the workspace name
   */
  public String listWorkspaceName(String datasourceName)
  throws OMSException
  {
     return RealWorker.getConfig().listWorkspaceName(datasourceName);
  }

  /**
   * returns the workspace session information for the input datasource.
   *
   * @param datasourceName name of the datasource, e.g. "parcels"
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the workspace session information
   */
   public String[] listWorkspaceSession(String datasourceName)
   throws OMSException
   {
      return RealWorker.getConfig().listWorkspaceSession(datasourceName);
   }
}
