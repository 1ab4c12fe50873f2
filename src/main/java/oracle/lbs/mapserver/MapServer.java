package oracle.lbs.mapserver;

import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.MapResponse;
import oracle.lbs.mapcommon.ThemeDescriptor;
import oracle.lbs.mapserver.core.OMSException;
import oracle.sdovis.LocalTheme;

/**
 * The interface of a MapViewer server.
 */

public interface MapServer
{
  /**
   * Stops the socket listener.
   */
  public void stopSocketListener();

  /**
   * Renders a map image as requested by the input MapRequest object and returns the rendered map or data.
   *
   * @param mapRequest the input MapRequest object that describes what to render.
   * @return the MapResponse object that contains the rendered map or data
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public MapResponse renderMap(MapRequest mapRequest) throws OMSException;

  /**
   * returns a theme containing the selected features of the input theme within the given rectangle.
   *
   * @param mapName the name of the base map
   * @param themeDesc the descriptor for retrieving the features
   * @param keyCol the key column of the features
   * @param minx the x coordinate of the search rectangle
   * @param miny the y coordinate of the search rectangle
   * @param maxx the width of the search rectangle
   * @param maxy the height of the search rectangle
   * @return the theme containing only those features
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public LocalTheme getSelectedFeatureAsTheme(String mapName, ThemeDescriptor themeDesc, String keyCol, double minx, double miny, double maxx, double maxy) throws OMSException;

  /**
   * allows embedded MapViewer user to turn verbosity on (true) or off (false)
   * @param verbose true for verbose mode, false for normal mode.
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void setMapServerVerbose(boolean verbose) throws OMSException;

  /**
   * add an image marker from a given URL into the rendering engine, e.g. "gas_station_icon_13"
   * some advanced users may want to add their own new styles prior to issuing a render request.
   *
   * @param url the URL location of the image to be used as a marker
   * @param imageForMarker the name for the image marker
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void addImageMarkerFromURL(String url, String imageForMarker) throws OMSException;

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
  public void addMapDataSource(String name, String jdbcInfo, String username, String passwd, String mapTable, String geomCol, String keyCol, String labelCol, String desc, int minzoom, int maxzoom, boolean cached) throws OMSException;

  /**
   * Checks if the datasource with the input name is registered in the given map rendering server.
   * @param dataSourceName the data source name e.g. "parcels"
   * @return true if the datasource is registered in the given map rendering server.
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public boolean mapDataSourceExists(String dataSourceName) throws OMSException;

  /**
   * Checks if the style specified by the name exists in the list of styles
   * loaded into the map rendering engine.
   *
   * @param styleName the style name to be checked e.g. "university_8"
   * @return true if the style exists in the list of styles available in the system
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public boolean markerStyleExists(String styleName) throws OMSException;

  /**
   * adds a style into the given the map server.
   *
   * @param styleName the name of the new style
   * @param styleDef the style definition string (must be in the style definition string format).
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void addStyle(String styleName, String styleDef) throws OMSException;

  /**
   * deletes a style from the given the map server.
   *
   * @param styleName the name of the style for deletion.
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public boolean deleteStyle(String styleName) throws OMSException;

  /**
   * clears the caches for all themes associated or internally used by the named data source.
   *
   * @param connName the name of data source whose render cache to be cleared.
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void clearCache(String connName) throws OMSException;

  /**
   * clears the cached data for the theme specified by the input theme name and datasource name.
   *
   * @param datasourceName name of the datasource containing the theme
   * @param themeName name of the theme whose data will be cleared from cache
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public void clearThemeDataCache(String datasourceName, String themeName) throws OMSException;

  
  /**
   * clears the cached data for all themes within the input datasource.
   *
   * @param datasourceName name of the datasource containing the themes
   *
   */
  public void clearAllThemeDataCaches(String datasourceName) throws OMSException;

  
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
    throws OMSException;

  /**
   * returns the list of data sources as XML
   *
   * @return the string representation in XML of available data sources
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public String listDataSources() throws OMSException;

  /**
   * returns the array of data source names
   *
   * @return the array of the names of data sources
   * @throws oracle.lbs.mapserver.core.OMSException
   */
  public String[] listDataSourceNames() throws OMSException;

  /**
   * removes the data source with the input datasource name from the MapViewer Server and returns true if the data source has been removed.
   *
   * @param dataSourceName the name of the data source to be removed e.g. "parcels"
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return true if the datasource exists and the removal is successful
   */
  public boolean removeDataSource(String dataSourceName, String option)  throws OMSException;

  /**
   * returns the list of map names given a datasource name
   *
   * @param dataSourceName name of the datasource whose maps to list
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of map names
   */
  public String[] listMaps(String dataSourceName) throws OMSException;

  /**
   * returns the list of predefined (static) theme names given the name of a data source & map.
   *
   * @param dataSourceName the name of the datasource
   * @param mapName name of the base map to which the predefined themes belong
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of predefined theme names
   */
  public String[] listPredefinedThemes(String dataSourceName, String mapName)
    throws OMSException;

  /**
   * returns the rendering scales of predefined (static) themes given the name of a data source & map
   * 
   * @param dataSourceName name of the datasource whose theme names to request
   * @param mapName name of the base map to which the predefined themes belong
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return a multi-dim array of predefined theme names and their scales (as Strings)
   */
  public String[][] listPredefinedThemesScales(String dataSourceName, String mapName) throws OMSException;



  /**
   * returns the list of predefined (static) theme names given the name of a data source.
   *
   * @param dataSourceName the name of the datasource
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of predefined theme names
   */
  public String[] listPredefinedThemes(String dataSourceName)
    throws OMSException;

  /**
   * returns the list of predefined (static) theme names with their metadata given the name of a data source.
   *
   * @param dataSourceName the name of the datasource
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of predefined theme names and metadata
   */
  public String[][] listPredefinedThemesWithMetadata(String dataSourceName) throws OMSException;

  /**
   * returns the list of styles available for the map.
   *
   * @param dataSourceName name of the datasource whose themes to request
   * @param mapName name of the base map whose styles to list
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the array of the names of styles available for the input map
   */
  public String[] listStyles(String dataSourceName, String mapName)
    throws OMSException;

  /**
   * requests attribute info for a layer, as in the case where the user clicked on an area or selects features.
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
    String x, String y, String radius, String lengthUnit) throws OMSException;

  /**
   * gets the workspace name for the input datasource.
   *
   * @param datasourceName name of the datasource, e.g. "parcels"
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the workspace name
   */
  public String listWorkspaceName(String datasourceName) throws OMSException;

  /**
   * returns the workspace session information for the input datasource.
   *
   * @param datasourceName name of the datasource, e.g. "parcels"
   * @throws oracle.lbs.mapserver.core.OMSException
   * @return the workspace session information
   */
   public String[] listWorkspaceSession(String datasourceName) throws OMSException;

}
