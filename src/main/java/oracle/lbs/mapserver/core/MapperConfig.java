/*
 * Loads the map server's XML configuration file, applies its global settings, and builds one
 * MapperPool of DBMapMaker renderers for each configured map data source. The constructor reads
 * the version, then calls loadConfigFile. That method parses the file once to read the security
 * flags, passes it to scrambleConfigFile (which may rewrite the passwords on disk), then parses it
 * again for loadMapViewerConfig. That method sets logging, image storage, caches, proxy, WMS and
 * map decoration, and calls createMappers for each map_data_source element. The resulting
 * mapDataSources array is the registry that the admin and listing methods search by
 * case-insensitive name before querying the database metadata tables. Much of the state set here
 * is static and shared with other components: enforceSecurityRole, MapMaker globals, system
 * properties, DSManager and CacheServerConfig.
 */
package oracle.lbs.mapserver.core;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.MCSServlet;
import oracle.lbs.mapcache.config.CacheServerConfig;
import oracle.lbs.util.IPMonitor;
import oracle.lbs.webmapserver.EPSG2SDO;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.BaseMap;
import oracle.sdovis.CacheMgr2;
import oracle.sdovis.CustomImageRenderer;
import oracle.sdovis.DBMapMaker;
import oracle.sdovis.MapMaker;
import oracle.sdovis.NSDataProviderMgr;
import oracle.sdovis.SDataProviderMgr;
import oracle.sdovis.ThemeStyleInfo;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.ds.NativeOracleDataSource;
import oracle.sdovis.style.StylingRule;
import oracle.sdovis.theme.BasicThemeInfo;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.ThemeDefinition;
import oracle.sdovis.util.ImageUtils;
import oracle.sdovis.util.UserIdentity;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MapperConfig maintains all Mapper instances that can be used to serve incoming requests.
 */
public class MapperConfig
{
  /**
   * Shared by every instance; all messages from this class go to the MapViewer logger obtained
   * from LogFactory.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);

  // ODS Max connection limit
  public static final int ODS_MAXIMUM_OPEN_CONNECTION_LIMIT = 100; 
  // ODS connection time-to-live timeout
  public static final long ODS_TIME_TO_LIVE_TIMEOUT = 360L;
  /**
   * Only addMapDataSource and redefineDataSource check this bound: a renderer count above 64, or
   * exactly zero, makes them throw OMSException.
   */
  public static final int MAXIMUM_MAPMAKER = 64; // maximum number of map makers for each data source
  /**
   * Starting value of MapDataSource.numMappers, kept when a map_data_source element has neither
   * number_of_renderers nor number_of_mappers.
   */
  public static final int DEFAULT_NUM_MAPMAKER = 3; // default number of map makers for each data source
  public static final String MAPVIEWER_VER = "11.0.0";
  
  /**
   * Static, so one value is shared by every MapperConfig in the JVM. checkSecuritySetting resets
   * it to true on each load, and only an explicit FALSE in the file turns it off. Read through
   * getEnforceSecurityRoleFlag.
   */
  private static boolean enforceSecurityRole = true; // enforce security role by default
  /**
   * createMappers compares this with "true" ignoring case; any other value, including null-like
   * text such as "yes", leaves anti-aliasing off for new DBMapMaker instances.
   */
  public String mapAntiAlias = "false"; // set to true if map uses anti-aliasing for rendering
  /**
   * Starts as an empty array, so the listing methods that loop over it without a null check work
   * before any source is loaded. addMapDataSource, removeDataSource and loadMapViewerConfig
   * replace the whole array rather than editing it in place.
   */
  public MapDataSource [] mapDataSources = new MapDataSource[0]; // list of map data sources

  /**
   * Returned as is by imageBaseURLSetInFile(); nothing in this class changes it from false.
   */
  boolean imageBaseURLSetInFile = false; // was image base url set in configuration file?

  // absolute paths to thisDir, docRootPath and homeDir.
  public String homeDir = null;
  /**
   * Always docRootPath + "WEB-INF/conf/" with a trailing separator. resolveFileLocation joins its
   * base and a relative path by plain string concatenation, so that trailing separator is what
   * keeps the resolved paths valid.
   */
  public String thisDir = null;
  /**
   * The constructor normalizes this to end with the platform separator; every default directory
   * below is built by appending to it.
   */
  public String docRootPath = null;
  
  /**
   * Path of the file most recently loaded by loadConfigFile, including the default path when none
   * was passed in.
   */
  public String configFile = null;
  /**
   * Parent directory of configFile. resolveIslandProcessID keeps its lock file and process-id file
   * here, so it must be set before loadMapViewerConfig runs.
   */
  public String configDir = null;
  /**
   * Directory for generated map images, always ending with a separator once set. Null at the end
   * of loading means the file gave no path, and docRootPath/images/ is used.
   */
  public String saveImagesAt = null;
  /**
   * Same fallback rule as saveImagesAt: null after loading becomes docRootPath/data/.
   */
  public String dataDirectory = null;  // optional data directory for storing nsdyn data
  /**
   * Taken from the url attribute of save_images_at and always stored ending with "/".
   * loadConfigFile resets it to null before each load.
   */
  public String imageBaseURL = null;
  /**
   * Copied from web_proxy. It reaches the system properties only when both host and port are
   * non-empty.
   */
  public String webProxyHost = null;
  public String webProxyPort = null;
  /**
   * File-name prefix handed to MapRecycleThread. A load whose save_images_at element lacks
   * file_prefix restores "omsmap".
   */
  public String imageFilePrefix = "omsmap";
  /**
   * Passed to the recycling thread. It is set to 0 when the life attribute is not a valid integer.
   */
  public int lifeInMinutes = 0;
  /**
   * Default interval of 480 minutes (8 * 60, eight hours) between recycling passes, kept when
   * recycle_interval is absent or unparsable.
   */
  public int recycleIntervalInMinutes = 8 * 60;
  
  /**
   * Decoded in the constructor from the Base64 text in oracleLogo.
   */
  public Image logoImage = null;
  
  /**
   * Holds every DBMapMaker, keyed by data source name. restart replaces it with a fresh pool after
   * destroy has emptied the old one.
   */
  public MapperPool pool = null;
  /**
   * At most one recycling thread is referenced here. loadConfigFile and destroy mark any old
   * thread dead and drop the reference before a new one is started.
   */
  public MapRecycleThread janitor = null; 
  /**
   * When true, startJanitor starts no recycling thread.
   */
  public boolean isLocal = false;
  /**
   * Reset to true on each load; only multiple_processes value="false" clears it. While true, a
   * process number is claimed through the configuration directory and added to log file names.
   */
  public boolean multipleProcesses = true;
  
  /**
   * Rebuilt from the first wms_config element on each load, and left null when the file has none.
   */
  public WMSConfig wmsConfig = null;
  
  /**
   * Filled from the "ver" key of ver.properties. It stays "" when that resource is missing or
   * cannot be read.
   */
  public String versionString = "";
  
  // statistics
  
  public long numMapRequests = 0;
  public long numInfoRequests = 0;
  public long numAdminRequests = 0;
  /**
   * createMappers fills this only while it is still null, so the first data source whose mappers
   * are all created becomes the default unless one was assigned before.
   */
  private MapDataSource defaultDataSource = null;
  
  /**
   * Becomes true when security_config/disable_direct_info_request says TRUE. checkSecuritySetting
   * never sets it back to false.
   */
  public boolean disableDirectInfoReq = false;
  /**
   * Selects the password helper: ChecksumHelper.decAsc when true, CSHelper.decrypt otherwise. It
   * is also passed to Dimmer.rewritePasswd. It is only ever switched on, and stays on across
   * reloads of the same instance.
   */
  public boolean disableCSF = false;
	  
  /**
   *  Create an instance of MapperConfig with given configuration file name.
   */
  public MapperConfig(String configFile)
         throws OMSException
  {
    // Delegates with a null document root, so homeDir stays null and all the defaults derived from
    // docRootPath begin with the text "null".
    this(configFile, null);
  }
  
  /**
   *  Create an instance of MapperConfig with given configuration file name.
   */
  public MapperConfig(String configFile, String docRootPath)   
	     throws OMSException
  {
	// Runs first so the server version is logged before any configuration problem is reported.
	readVersion();  // read MapViewer version
	this.docRootPath = docRootPath;
	// The trailing separator lets later code append names directly; for example "/srv/mv/web"
	// becomes "/srv/mv/web/".
	if (this.docRootPath != null && !this.docRootPath.endsWith(File.separator))
	{
	  this.docRootPath += File.separator;
	}
	// homeDir is the parent of the document root: "/srv/mv/web/" gives "/srv/mv", which the next
	// block turns into "/srv/mv/".
	this.homeDir  = (this.docRootPath == null) ? null : new File(this.docRootPath).getParent();
	if (homeDir != null)
	{
	  if (!homeDir.endsWith(File.separator))
	  {
		homeDir += File.separator;
	  }
	}
	// For docRootPath "/srv/mv/web/" this yields "/srv/mv/web/WEB-INF/conf/", the base for every
	// relative path in the configuration file.
	thisDir  = this.docRootPath + "WEB-INF" + File.separator + "conf" + File.separator;  // mapviewer_home/web/WEB-INF/conf/
	// The pool must exist before loadConfigFile, because loadMapViewerConfig and createMappers add
	// mappers to it.
	this.pool = new MapperPool();
	// loadConfigFile returns false only when a default image or data directory could not be
	// created. Parse errors are logged inside it and do not make this constructor fail.
	if (!loadConfigFile(configFile))
	{
	  throw new OMSException(MSBundle.getMsg("MAPVIEWER-00010"));
	}
	
	// initialize static values
	this.logoImage = ImageUtils.loadFromBase64(oracleLogo);
  }
  
  /**
   * Looks up ver.properties next to this class on the classpath. Any read failure is only logged,
   * so a missing version never stops construction.
   */
  private void readVersion()
  {
	URL uv = this.getClass().getResource("ver.properties");
	if (uv != null)
	{
	  Properties prop;
	  try
	  {
		prop = new Properties();
		InputStream is = uv.openStream();
		prop.load(is);
		// getProperty returns null when the resource has no "ver" key, so versionString can end up
		// null rather than "".
		versionString = prop.getProperty("ver");
		log.info("MapViewer server version: " + versionString);
		is.close();
	  }
	  catch (Exception ex)
	  {
		log.warning(ex.getMessage());
	  }
	}
	else
	{
	  log.warning("Cannot determine MapViewer server version.");
	}
  }
  
  /** Starts the map recycling thread, unless this configuration is local. */
  private void startJanitor()
  {
    // Local configurations skip the thread entirely and never recycle old image files.
    if (!isLocal)
    {
      // The thread captures the prefix, directory and timing values at creation. This is why
      // loadConfigFile starts it only after saveImagesAt has its final value.
      janitor = new MapRecycleThread(imageFilePrefix, 
                       saveImagesAt, lifeInMinutes, recycleIntervalInMinutes);
      // As a daemon thread at minimum priority, it never keeps the JVM alive and yields to request
      // handling.
      janitor.setDaemon(true);  
      janitor.setPriority(Thread.MIN_PRIORITY);
      janitor.start();
      log.info("Map Recycling thread started.");
    }
  }

  /**
   * Restart MapperConfig. 
   */
  public void restart()
  {
	// Rebuilds everything at run time from the data sources already in memory, without rereading
	// the configuration file.
	log.finer("restarting MapperConfig");
    // destroy closes every DSManager registration and empties the pool. createMappers below
    // registers each data source again, so this order is required.
    destroy();
    
    this.pool = new MapperPool();
    
    // destroy stopped the map recycling thread, so start it again.
    startJanitor();
    
    // Guards against a null array, although the fields here only ever assign non-null arrays.
    if (mapDataSources == null)
    {
      return;
    }

    // Each data source is rebuilt on its own: a failure is logged, the remaining sources are still
    // attempted, and the failed one stays in mapDataSources without mappers.
    for (int i=0; i<mapDataSources.length; i++)
    {
      try
      {
        createMappers(mapDataSources[i]);
      }
      catch (OMSException ex)
      {
        log.log(Level.SEVERE, "error creating mappers.", ex);
      }
    }
  }
  
  /**
   * Builds an HTML fragment describing each data source for an admin page. It never shows a real
   * password: a set password appears as asterisks, an unset one as "null".
   */
  public String toHTML()
  {
    // The initial capacity of 4096 characters is only a sizing hint; the buffer grows when there
    // are many data sources.
    StringBuffer buffer = new StringBuffer(4096);
  
    buffer.append("<HR><B> Map data sources: </B><br>");
    if (mapDataSources == null)
    {
      buffer.append("<Font color=red> no map data source found. </font><br>");
    }
    else
    {
      for (int i = 0; i < mapDataSources.length; i++)
      {
        MapDataSource mds = mapDataSources[i];
        buffer.append("<Font color=blue> map data source: " + mds.name + " </font><br>");
        buffer.append("jdbc user: " + mds.jdbcUser + "<br>");
        // Masking happens here, so the plain password never enters the HTML.
        buffer.append("jdbc passwd: " + (mds.jdbcPasswd == null ? null : "********") + "<br>");
        buffer.append("jdbc tnsName: " + mds.tnsName + "<br>");
        buffer.append("jdbc host: " + mds.jdbcHost + "<br>");
        buffer.append("jdbc port: " + mds.jdbcPort + "<br>");
        buffer.append("jdbc sid: " + mds.jdbcSID + "<br>");
        buffer.append("mapper #: " + mds.numMappers + "<br>");
      }
    }
    return (buffer.toString());
  }
  
  /**
   * Clean up MapperConfig and all its internal contents.
   */
  public void destroy()
  {
    // Teardown order matters: mappers are released from the pool before DSManager.closeAll closes
    // the underlying connections. CacheMgr2 and DSManager are static, so this clears them for the
    // whole JVM, not just for this instance.
    log.finer("destroying MapperConfig: connection manager, mapper pool and janitor thread.");
    if (pool != null)
    {
      pool.destroyAll();
    }
    if (janitor != null)
    {
       // Marks the thread dead and drops the reference; startJanitor then creates a new thread
       // object instead of reusing this one.
       janitor.markDead();
       janitor = null;
    }
        
    // destroy map cache
    CacheMgr2.destroy();
    
    DSManager.closeAll();
  }

  //**  public methods  ***//
  public String getConfigFileName()
  {
    return configFile;
  }
  
  /**
   * Rewrites the configuration file in place when Dimmer finds passwords to scramble. It runs
   * after checkSecuritySetting, so disableCSF is already known when it is passed to rewritePasswd.
   * Every failure is logged and swallowed so that startup continues.
   */
  private void scrambleConfigFile(String fileName)
  {
	// parse the config file
	try
	{
	  Dimmer dimmer = new Dimmer(fileName);
	  // A count of zero or less means the file holds no passwords to process, and it is left
	  // untouched.
	  int numPasswordsFound = dimmer.startChecking();
	  if (numPasswordsFound <= 0)
	  {
		return;
	  }
	  else
	  {
		// scramble the passwords in the file and write out the config file
		String resultFile = dimmer.rewritePasswd(this.disableCSF);
		// A null result means no rewrite is needed, so the file on disk is not touched.
		if (resultFile == null)
		{
		  // no need to scramble the file again
		  return;
		}
		else
		{
		  // Written as UTF-8 so that parseConfigFile, which also reads UTF-8, sees the same
		  // characters on the second parse.
		  OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
		  fileWriter.write(resultFile);
		  fileWriter.flush();
		  fileWriter.close();
		  log.info("Passwords in the config file has been encrypted.");
		}
	  }
	}
	catch (Throwable t)
	{
	  // Throwable is caught so that a missing class cannot abort loading. The class-name test
	  // separates NoClassDef/ClassNotFound-style failures, which get their own message, from all
	  // other errors.
	  if (t.getClass().getName().indexOf("NoClass") >= 0)
	  {
		log.log(Level.SEVERE, "Cannot obfucate password. You may be running MapViewer in an old OC4J (pre-11g).", t);
	  }
	  else
	  {
		log.log(Level.SEVERE, MSBundle.getMsg("MAPVIEWER-00012"), t);  
	  }
	}
  }
  
  /**
   * Parses the file into a DOM, reading it as UTF-8 and dropping whitespace-only text. It returns
   * null instead of throwing when anything fails, so callers must check for null.
   */
  private Document parseConfigFile(String fileName)
  {
	Document doc = null;
	
	// parse the config file
	DOMParser parser = new DOMParser();
	Reader fileReader = null;
	
	try
	{
	  fileReader = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
	  parser.setErrorStream(System.err);
	  parser.setValidationMode(0);
	  parser.setPreserveWhitespace(false);
	  parser.showWarnings(true);
	  parser.parse(fileReader);
	  doc = parser.getDocument();
	}
	catch (Exception ex)
	{
	  log.log(Level.WARNING, "error parsing config file.", ex);
	  // The finally block still runs after this return. If opening the file failed, fileReader is
	  // null, and the exception from close() is swallowed by the empty catch.
	  return null;
	}
	finally
	{
	  try
	  {
		fileReader.close();
	  }
	  catch (Exception ex)
	  {}
	}
	return doc;
  }
  
  /**
   * Resets the file-derived paths, stops any old recycling thread, then loads the file. After that
   * it fills in default directories and starts a new recycling thread. The result is false only
   * when a default directory could not be created.
   */
  protected boolean loadConfigFile(String configFile)
  {
    boolean success = true;
    // These fields are cleared so that a reload without save_images_at or a data directory falls
    // back to the defaults below instead of keeping old values.
    saveImagesAt = null;
    dataDirectory = null;
    imageBaseURL = null;
    
    // remove if there was an old janitor thread
    if (janitor != null)
    {
      // The old thread is stopped here because startJanitor below always creates a new one;
      // otherwise two recycling threads would run.
      janitor.markDead();
      janitor = null;
    }
    
    // With no file name given, the default is derived from docRootPath; for "/srv/mv/web/" this is
    // "/srv/mv/web/WEB-INF/conf/mapViewerConfig.xml".
    if (configFile == null)
    {
      // using the default configuration file.
      String path = new String(docRootPath);
      if (!path.endsWith(File.separator))
      {
        path += File.separator;
      }
      configFile = path + "WEB-INF" + File.separator + "conf" + File.separator + "mapViewerConfig.xml";
      log.info("using default config file: " + configFile);
    }
    
    // An empty file name skips parsing entirely and goes straight to the default directories.
    if (configFile != null && configFile.length() > 0)
    {
      // The first parse only reads the security flags. scrambleConfigFile needs disableCSF before
      // it may change the file.
      Document doc = parseConfigFile(configFile); 
      if (doc != null)
      {
        checkSecuritySetting(doc);
      }
      scrambleConfigFile(configFile); // scramble the passwords in the config file.
      log.finer("Loading configuration file: " + configFile);
      this.configFile = configFile;
      // For ".../conf/mapViewerConfig.xml" this sets configDir to ".../conf". When no separator is
      // found after position 0, configDir keeps its previous value.
      int last_fpos = configFile.lastIndexOf(File.separator);
      if (last_fpos > 0)
      {
        configDir = configFile.substring(0, last_fpos);
      }
      else
      {
        log.severe("Cannot determine parent directory of mapViewreConfig.xml.");
      }
      
      // Any exception from loading leaves success as it was (true), so the server starts with
      // whatever settings had been applied before the failure.
      try
      {
        // re-read the file, as its passwords may have been scrambled
    	success = loadMapViewerConfig(parseConfigFile(configFile));
      }
      catch (Exception ex)
      {
        log.log(Level.WARNING, ex.getMessage(), ex);
        log.warning("Error parsing config file (" +  configFile + ")");
        log.warning("MapViewer will attemp to start with default settings.");
      }
    }
    
    // No usable save_images_at path was given, so images go to docRootPath/images/.
    if (saveImagesAt == null)
    {
      // create default image directory
      saveImagesAt = docRootPath + "images" + File.separator;
      File imgDir = new File(saveImagesAt);
      if (!imgDir.exists())
      {
        // mkdir creates only the last directory level; if docRootPath itself does not exist, this
        // fails and success becomes false.
        success = imgDir.mkdir();
        if (!success)
        {
          log.severe("cannot create default images directory: " + saveImagesAt);
        }
      }                   
    }
  
    // kick off map recycling thread.
    startJanitor();
       
    // Mirrors the image directory fallback, using docRootPath/data/.
    if (dataDirectory == null)
    {  
      // create default data directory
      dataDirectory = docRootPath + "data" + File.separator;
     
      File dataDir = new File(dataDirectory);
      if (!dataDir.exists())
      {
        // A failure here sets success to false, even though it is only logged at info level.
        success = dataDir.mkdir();
        if (!success)
        {
          log.info("cannot create default data directory: " + dataDirectory);
        }
      }
    }
    
    return success;
  }

  // ------------------------------------------------------------------------------------------------
  
  public BaseMap.PredefinedThemeDesc[] getMapThemes(String name, String dataSource)
  {
    // get basemap instance from basemap cache
    BaseMap.PredefinedThemeDesc[] themeDesc = null;
    
    // Themes come from the data source's basemap cache, which loads the basemap on first use. The
    // data source must be registered with DSManager as an AbstractDBDataSource.
    AbstractDBDataSource dbds = (AbstractDBDataSource)DSManager.get(dataSource);
    BaseMap bm = dbds.getBasemapCache().getOrLoadBasemap(name);
    if (bm != null)
    {
      themeDesc = bm.getThemes();
    }
    else
    {
      // An unknown basemap yields an empty array rather than null, so callers can loop over the
      // result directly.
      themeDesc = new BaseMap.PredefinedThemeDesc[0];
    }
    return themeDesc;
  }

  /**
   * Add a new map data source
   * @throws OMSException 
   */
  public void addMapDataSource(String dataSourceName, String containerDataSourceName,
		                       String jdbcUser, String jdbcPass, String tns, String host, 
		                       String port, String sidName, String jdbcMode, int maxConnection, 
		                       int numMappers, boolean jdbcThemeBasedFOIAllowed) 
      throws OMSException
  {
    MapDataSource mds;
    
    // Names are compared ignoring case, so "MVDEMO" and "mvdemo" count as duplicates.
    if (mapDataSourceExists(dataSourceName))
    {
      throw new OMSException("Data source with the same name already exists.");
    }
    
    mds = new MapDataSource();
    mds.name = dataSourceName;
    mds.containerDS = containerDataSourceName;
    mds.tnsName = tns;
    mds.jdbcHost = host;
    mds.jdbcPort = port;
    mds.jdbcSID = sidName;
    mds.jdbcUser = jdbcUser;
    mds.jdbcPasswd = jdbcPass;
    mds.jdbcMode = jdbcMode;
    mds.maxConn = maxConnection;
    mds.numMappers = numMappers;
    mds.jdbcThemeBasedFOIAllowed = jdbcThemeBasedFOIAllowed;
    
    // create MapMaker instance and put it in the pool.
    if (numMappers > MAXIMUM_MAPMAKER || numMappers == 0)
    {
    	// For example, 65 and 0 are rejected while 3 passes.
    	throw new OMSException("Invalid mapper number specified.");
    }
    
    // Mappers are created before the source is added, so a failure leaves mapDataSources
    // unchanged. Note that createMappers registers the source with DSManager before it builds any
    // mappers.
    if (!createMappers(mds))
    {
      // MapMaker could not be created.
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00011"));
    }
    
    // Grows the array by copying: with two existing sources, a three-slot array is filled and the
    // new source goes into the last slot.
    int size = (mapDataSources == null) ? 0 : mapDataSources.length;
    MapDataSource [] newList = new MapDataSource[size + 1];
    for (int i=0; i<size; i++)
    {
      newList[i] = mapDataSources[i];
    }

    newList[newList.length - 1] = mds;
    // Publishing the new array in one assignment means readers see either the old list or the
    // complete new one.
    mapDataSources = newList;
    
    // initialize for local cache
    if (MCSServlet.server != null)
    {
      // When a tile server runs in this process, its cache instances for the new data source are
      // set up as well.
      MCSServlet.server.addCacheInstancesForDataSource(dataSourceName);
    }
  }
  
  /**
   * Create mapper(s) for a given MapDataSource. If no default data source
   * is set yet, the given data source becomes the default datasource.
   * Client calls this function with caution, and be aware that duplicated 
   * call to this function would create duplicated extra mappers.
   * 
   * @param mapDataSource
   * @return true if mappers were successfully created. False otherwise.
   * @throws OMSException
   */
  protected boolean createMappers(MapDataSource mapDataSource) throws OMSException
  {
    // Registers the data source with DSManager, applies per-source user settings, then adds
    // numMappers DBMapMaker instances to the pool. It returns false if registration fails. Once
    // registration succeeds, it either creates every mapper or throws after removing the ones it
    // made, so reaching the final return means all were created.
    boolean ret = true;
    
    try
    {
 	  // Connection types are tried in priority order: a container data source name, then a TNS
 	  // name, then host, port and SID.
 	  if (mapDataSource.containerDS != null)
      {
 	    DSManager.registerContainerDS(mapDataSource.name, mapDataSource.containerDS);
      }
      else
      {
    	if (mapDataSource.tnsName != null)
    	{
    	  DSManager.registerOracleJdbcDS(mapDataSource.name, mapDataSource.tnsName, 
			                     mapDataSource.jdbcUser, mapDataSource.jdbcPasswd, 
			                     mapDataSource.jdbcMode, mapDataSource.maxConn);  
    	}
    	else
    	{
    	  DSManager.registerOracleJdbcDS(mapDataSource.name, mapDataSource.jdbcHost, 
			                     mapDataSource.jdbcPort, mapDataSource.jdbcSID, 
			                     mapDataSource.jdbcUser, mapDataSource.jdbcPasswd, 
			                     mapDataSource.jdbcMode, mapDataSource.maxConn); 
    	}
      }
      // If a user info pl/sql package is set for the data source, set it now.
      DBDataSource dbDataSource = (DBDataSource)DSManager.get(mapDataSource.name);
      // The PL/SQL package and the proxy session settings exclude each other: when a package name
      // is set, the proxy session settings are not applied.
      if (dbDataSource != null && mapDataSource.userInfoPackageName != null)
      {	
        log.finest("Setting pl/sql package " + mapDataSource.userInfoPackageName + 
        		   " on data source " + mapDataSource.name + ".");
        dbDataSource.setUserInfoPackageName(mapDataSource.userInfoPackageName);
      }
      // if a proxy session is to be used
      else if (dbDataSource != null && mapDataSource.useProxySession)
      {
        dbDataSource.setUseProxySession(true);
        dbDataSource.setProxyType(mapDataSource.proxyType);
      }
      
      // set the webUserType 
      if (mapDataSource.webUserType != null)
      {
        // loadMapViewerConfig always gives webUserType a value (J2EE_USER by default), so every
        // source loaded from the file reaches this call.
        dbDataSource.setWebUserType(mapDataSource.webUserType);
      }
    }
    catch (Exception jdbcEx)
    {
      log.severe(jdbcEx.getMessage());
      // Returns before any mapper is created, so the pool holds nothing for this source.
      return false;
    }
    
    int nCreated = 0;
    // time to create the map makers.
    for (int i=0; i < mapDataSource.numMappers; i++)
    {
      DBMapMaker mapMaker = null;
      try 
      {
       	  // Each DBMapMaker is bound to the data source by name, so the DSManager registration
       	  // above must come first.
       	  mapMaker = new DBMapMaker(mapDataSource.name);
          if (mapAntiAlias.equalsIgnoreCase("true"))
          {
            // turn on anti-aliasing
            mapMaker.setAntiAliasing(true);
          }
       
          pool.addMapper(mapMaker, mapDataSource.name);
          nCreated++;
      }
      catch (Exception e)
      {
          // connection problem.
          log.warning(e.getMessage());
          // The loop continues after a failure, but any failure leaves nCreated short, which
          // triggers the check below.
          ret = false;
      }
    } // end of for loop

    // For example, if 3 mappers are requested and only 2 are created, both are removed from the
    // pool and an exception is thrown, so a source never runs with part of its mappers.
    if (nCreated < mapDataSource.numMappers)
    {
      // cannot create specified # of map makers for this datasource.
      // get rid of all map makers created so far.
      pool.destroyAllForDataSource(mapDataSource.name);
      throw new OMSException("cannot create specified # of map makers. JDBC connection problem?");
    }

    // The first data source to get all its mappers becomes the default, and later ones do not
    // replace it.
    if (defaultDataSource == null)
    {
      defaultDataSource = mapDataSource;
    }
    return (ret);
  }
  
  private void checkSecuritySetting(Document doc)
  {
	// Reset on every call, so removing the setting from the file restores the default enforcement.
	enforceSecurityRole = true; 
	
    // check if we need to enforeSecurityRole?
    NodeList list = ((XMLDocument)doc).getElementsByTagName("mv_security");
    if (list != null && list.getLength() > 0)
    {
      XMLElement element = (XMLElement)list.item(0);
      // Only the first mv_security element is read. Values are compared ignoring case, so "false"
      // and "FALSE" behave the same.
      String enforce_sec_role = element.getAttribute("enforce_sec_role");
      if (enforce_sec_role != null && enforce_sec_role.length() > 0)
      {
        if ("FALSE".equalsIgnoreCase(enforce_sec_role))
        {
          enforceSecurityRole = false;
          log.warning("esr:false");
        }
      }
      
      String disable_csf = element.getAttribute("disable_csf");
      if (disable_csf != null && disable_csf.length() > 0)
      {
        if ("TRUE".equalsIgnoreCase(disable_csf))
        {
          disableCSF = true;
          log.warning("dcsf:true");
        }
      }
    }
    
    // Only the first security_config element is read; its child element values are matched the
    // same way, ignoring case.
    list = doc.getElementsByTagName("security_config");
    
    if (list != null && list.getLength() > 0)
    {
      Node securityNode = list.item(0);
      Node disableDirectInfoReqNode = XMLDOMParser.getSubElement(securityNode, "disable_direct_info_request");
      if (disableDirectInfoReqNode != null)
      {
        String value = XMLDOMParser.getElementValue(disableDirectInfoReqNode);
        if (value != null && value.length() > 0)
        {
          if ("TRUE".equalsIgnoreCase(value))
          {
            this.disableDirectInfoReq = true;
          }
        }
      }
      
      Node esrNode = XMLDOMParser.getSubElement(securityNode, "enforce_security_role");
      if (esrNode != null)
      {
        String value = XMLDOMParser.getElementValue(esrNode);
        if (value != null && value.length() > 0)
        {
          if ("FALSE".equalsIgnoreCase(value))
          {
            enforceSecurityRole = false;
            log.warning("esr:false");
          }
        }
      }
      
      Node disableCsfNode = XMLDOMParser.getSubElement(securityNode, "disable_csf");
      if (disableCsfNode != null)
      {
        String value = XMLDOMParser.getElementValue(disableCsfNode);
        if (value != null && value.length() > 0)
        {
          if ("TRUE".equalsIgnoreCase(value))
          {
            this.disableCSF = true;
            log.warning("dcsf:true");
          }
        }
      }
    }
  }
 
  /**
   * Extract map data sources from given document
   */
  protected boolean loadMapViewerConfig(Document doc)
  {
    NodeList list;
    Node aNode;
    ArrayList<MapDataSource> dsList;
    MapDataSource ds;
    
    // If we have previous mappers, get rid of them first
    // in case we are re-reading this config file during
    // runtime.
    
    if (pool != null)
    {
      // When the file is reread at run time, all existing mappers are dropped before new ones are
      // created, so none survive from the old definitions.
      pool.destroyAll();
    }
    
    // check if we need to enforeSecurityRole?
    checkSecuritySetting(doc);
    
    // check if we are running multiple-processes topology (default)
    multipleProcesses = true;
    // Only the first multiple_processes element counts, and only the value "false" (in any case)
    // switches to single-process behavior.
    list = doc.getElementsByTagName("multiple_processes");
    if (list != null && list.getLength() > 0)
    {
      Node item = list.item(0);
      String value = XMLDOMParser.getAttribute(item, "value");
      if (value != null && "false".equalsIgnoreCase(value))
      {
        multipleProcesses = false;
      }
    }
    
    if (multipleProcesses)
    {
      try
      {
        // Needs configDir, which loadConfigFile sets before calling this method. A failure is
        // logged and loading continues without a process number.
        resolveIslandProcessID();
      }
      catch (Exception ex)
      {
        log.severe("Cannot resolve island process ID. MapViewer will run in single-process mode.");
      }
    }
    
    // Only the first logging element is applied.
    list = doc.getElementsByTagName("logging");
    if (list != null && list.getLength() > 0)
    {
      XMLElement logNode = (XMLElement)list.item(0);
      setLoggingOptions("MapViewer", logNode);
    }
    
    // Only the first save_images_at element is used. Its attributes path, url, file_prefix, life
    // and recycle_interval are each optional.
    list = doc.getElementsByTagName("save_images_at");
    if (list != null)
    {
      if (list.getLength() > 0)
      {
        aNode = list.item(0);
        NamedNodeMap nm;
        
        nm = aNode.getAttributes();
        Node urlNode = nm.getNamedItem("path");
  
        if (urlNode != null)
        {
          String path = urlNode.getNodeValue();
          // A relative path is resolved against thisDir; for example "../../images" under
          // ".../web/WEB-INF/conf/" becomes ".../web/images".
          if (new File(path).isAbsolute())
          {
            this.saveImagesAt = path;
          }
          else
          {
        	// resolve the relative path, with respect to thisDir (mapviewer_home/web/WEB-INF/conf).
            this.saveImagesAt = resolveFileLocation(thisDir, path);
    	  }
          // The trailing separator lets image file names be appended directly later on.
          if (!this.saveImagesAt.endsWith(File.separator))
          {
            this.saveImagesAt += File.separator;
          }
          
          File f = new File(this.saveImagesAt);
          if (!f.exists())
          {
            // mkdir creates only the last directory level; on failure the path is kept and only an
            // error is logged.
            if (f.mkdir() == false)
            {
               log.severe("cannot create image directory: " + this.saveImagesAt);
            }
          }
      } // end of save_images_at/path
      
      urlNode = nm.getNamedItem("url");
      if (urlNode != null)
      {
        this.imageBaseURL = urlNode.getNodeValue();
        // For example "/mapviewer/images" becomes "/mapviewer/images/", so file names can be
        // appended to it.
        if (!this.imageBaseURL.endsWith("/"))
        {
          this.imageBaseURL += "/";
        }
      } // end of save_image_at/url
      
      // Without file_prefix the prefix goes back to "omsmap", even if an earlier load had set
      // another one.
      urlNode = nm.getNamedItem("file_prefix");
      if (urlNode != null)
      {
        this.imageFilePrefix  = urlNode.getNodeValue();
      }
      else
      {
        this.imageFilePrefix  = "omsmap";
      }
      
      urlNode = nm.getNamedItem("life");
      if (urlNode != null)
      {
        try
        {
          // The value is in minutes and is handed to the recycling thread; text that is not a
          // number gives 0.
          this.lifeInMinutes = Integer.parseInt(urlNode.getNodeValue());
        }
        catch (Exception e)
        {
          log.warning("error getting life value");
          this.lifeInMinutes = 0;
        }
      }
      
      urlNode = nm.getNamedItem("recycle_interval");
      if (urlNode != null)
      {
        try
        {
          // An unparsable value keeps the previous interval (480 by default) instead of setting it
          // to zero.
          this.recycleIntervalInMinutes = Integer.parseInt(urlNode.getNodeValue());
        }
        catch (Exception ex)
        {
          log.warning("Error getting recycle_interval value.");
        }
      }
    }
    
    } // end of save_images_at
    
    // Only the first spatial_data_cache element is read. max_cache_size must be an integer; any
    // other text is logged and the cache size is left alone.
    list = doc.getElementsByTagName("spatial_data_cache");
    
    if (list != null && list.getLength() > 0)
    {
      XMLElement chch = (XMLElement)list.item(0);
      String size_max = chch.getAttribute("max_cache_size");
      
      try
      {
        if (size_max != null && size_max.length() > 0)
        {
          CacheMgr2.setMaxCacheSize(Integer.parseInt(size_max));
        }
      }
      catch (Exception cex)
      {
        log.warning(cex.getMessage());
      }
        
      chch.getAttribute("max_disk_cache_size");
      try
      {
          log.info("Disk-based cache is no longer supported.");
      }
      catch (Exception cex)
      {
         log.warning(cex.getMessage());
      }
      
      String report_stats = chch.getAttribute("report_stats");
      if (report_stats != null && report_stats.length() > 0)
      {
        // Statistics reporting is on only for "true", ignoring case; any other non-empty value
        // turns it off.
        CacheMgr2.setReportStats("true".equalsIgnoreCase(report_stats));
      }
    }
    
    // Only the first web_proxy element is read. The proxy is installed by replacing the JVM-wide
    // system properties, so the setting affects every outbound HTTP connection in the process.
    list = doc.getElementsByTagName("web_proxy");
    if (list != null && list.getLength() > 0)
    {
      // The new Properties object uses the current system properties as its defaults, so existing
      // settings stay visible after the replacement below.
      Properties props = new Properties(System.getProperties());
      XMLElement wp = (XMLElement)list.item(0);
      // proxySet is put into the local copy even when host or port is missing, but that copy is
      // only installed when both are present.
      props.put("proxySet",  "true");

      this.webProxyHost = wp.getAttribute("host");
      if (this.webProxyHost != null)
      {
         props.put("proxyHost", this.webProxyHost);
      }
      this.webProxyPort = wp.getAttribute("port");
      if (webProxyPort != null)
      {
          props.put("proxyPort", this.webProxyPort);
      }
    
      // Both values must be non-empty; for example host "proxy" with an empty port only logs a
      // warning and leaves the system properties unchanged.
      if (this.webProxyHost != null && this.webProxyHost.length() > 0 &&
          this.webProxyPort != null && this.webProxyPort.length() > 0)
      {
         // only do this if both host and port are given.
         System.setProperties(props);
         log.info("setting proxy to: " + webProxyHost + ":" + webProxyPort);
      }
      else
      {
         log.warning("in-complete or invalid web_proxy setting.");
      }     
    }
    
    try
    {
    	// The IP monitor reads its own settings from the same document. Any failure disables
    	// monitoring rather than stopping the load.
    	IPMonitor.loadFromConfig((XMLDocument)doc);
        log.finest(IPMonitor.print());
    }
    catch (Exception e)
    {
    	IPMonitor.enabled = false;
    	log.warning("IP Monitoring is not enabled due to exception.");
    }
    
    // Each custom_image_renderer element names a class to load by reflection and the image format
    // it handles. A bad entry is logged and skipped, and the others are still registered.
    list = doc.getElementsByTagName("custom_image_renderer");
    if (list != null && list.getLength() > 0)
    {
      for (int k = 0; k < list.getLength(); k++)
      {
        try
        {
          XMLElement xe = (XMLElement)list.item(k);
          String format = xe.getAttribute("image_format");
          String cirName = xe.getAttribute("impl_class");
          CustomImageRenderer cir = 
            (CustomImageRenderer)Class.forName(cirName).newInstance();
          // The renderer is registered statically on MapMaker, so every map maker uses it for that
          // image format.
          MapMaker.addCustomImageRenderer(cir, format);  
        }
        catch (Exception ex)
        {
          log.severe("cannot add custom image renderer...");
          log.severe(ex.getMessage());
        }
      } // end of for
    } // end of custom_image_renderer
    
    // srs_mapping
    list = doc.getElementsByTagName("srs_mapping");
    // The mapping file path is resolved against thisDir and loaded right away into the shared
    // EPSG2SDO table.
    if (list != null && list.getLength() > 0)
    {
      Node mappingNode = list.item(0);
      Node mapFileNode = XMLDOMParser.getSubElement(mappingNode, "sdo_epsg_mapfile");
      if (mapFileNode != null)
      {
        String fileName = XMLDOMParser.getElementValue(mapFileNode);
        // get the location of the mapping file
        fileName = resolveFileLocation(thisDir, fileName);
        // load the mapping file
        EPSG2SDO.loadFromCustomMapFile(fileName);
      }
    }
    
    list = doc.getElementsByTagName("wms_config");
    // Cleared first, so a reload without wms_config leaves WMS unconfigured.
    this.wmsConfig = null;
    if (list != null && list.getLength() > 0)
    {
      Node aNode2 = list.item(0);
      this.wmsConfig = new WMSConfig();
      // text/xml is the default MIME type handling; only use_text_xml="FALSE" turns it off.
      wmsConfig.setUseTextXMLAsMimeType(true);
      String attrValue = XMLDOMParser.getAttribute(aNode2, "use_text_xml");
      if (attrValue != null && attrValue.length() > 0)
      {
        if ("FALSE".equalsIgnoreCase(attrValue))
        {
          wmsConfig.setUseTextXMLAsMimeType(false);
        }
      }
      String wms_host = XMLDOMParser.getAttribute(aNode2, "host");
      String wms_port = XMLDOMParser.getAttribute(aNode2, "port");
      // Host and port are applied only as a pair; when one of them is missing, neither is set.
      if (wms_host != null && wms_port != null)
      {
        wmsConfig.setHost(wms_host);
        wmsConfig.setPort(wms_port);
      }
      
      String default_ds = XMLDOMParser.getAttribute(aNode2, "default_datasource");
      if (default_ds != null)
      {
        wmsConfig.setDefaultDataSource(default_ds);
      }
      
      String protocol = XMLDOMParser.getAttribute(aNode2, "protocol");    
      if (protocol != null)
      {
        wmsConfig.setProtocol(protocol);
      }
      
      String public_datasources = XMLDOMParser.getAttribute(aNode2, "public_datasources");
      if (public_datasources != null)
      {
        // A comma-separated list; for example "a,b" becomes the two names "a" and "b". Nothing is
        // set when the split returns no items.
        ArrayList<String> items = Util.splitBy(public_datasources, ",");
        if (items != null && items.size() > 0)
        {
          wmsConfig.setPublicDatasources(items.toArray(new String[items.size()]));
        }
      }
      Node titleNode = XMLDOMParser.getSubElement(aNode2, "title");
      if (titleNode != null)
      {
        wmsConfig.setTitle(XMLDOMParser.getElementValue(titleNode));
      }
      
      Node abstNode = XMLDOMParser.getSubElement(aNode2, "abstract");
      if (abstNode != null)
      {
        wmsConfig.setAbstractTxt(XMLDOMParser.getElementValue(abstNode));
      }
      
      Node epsgNode = XMLDOMParser.getSubElement(aNode2, "sdo_epsg_mapfile");
      if (epsgNode != null)
      {
        String epsgMapFile = XMLDOMParser.getElementValue(epsgNode);
        wmsConfig.setSdoEpsgMapFile(resolveFileLocation(thisDir, epsgMapFile));
        // This runs after srs_mapping, so a mapping file named here is loaded after the one given
        // under srs_mapping.
        EPSG2SDO.loadFromCustomMapFile(wmsConfig.getSdoEpsgMapFile());
      }
    }
    
    // Local adjustment and globular projection are switched off before global_map_config is read,
    // so a reload that drops those attributes turns them off.
    MapMaker.setLocalAdjustment(false);
    MapMaker.setUGP(false);
    // a logo, title or footnote removed from the configuration goes too
    MapMaker.setGlobalCustomLogo(null, null);
    MapMaker.setGlobalMapTitle(null);
    MapMaker.setGlobalMapFootnote(null);

    // Only the first global_map_config element is read. Its element children named logo, note,
    // title, performance and rendering are recognized; any other child is ignored.
    list = doc.getElementsByTagName("global_map_config");
    if (list != null && list.getLength() > 0)
    {
      Node globalMapNode = list.item(0);
      NodeList nodes = globalMapNode.getChildNodes();
      for (int k = 0; k < nodes.getLength(); k++)
      {
        if (nodes.item(k).getNodeType() == Node.ELEMENT_NODE)
        {
          XMLElement ele = (XMLElement)nodes.item(k);
          String name = ele.getNodeName();
          if ("logo".equals(name))
          {
            // custom logo
            String path = ele.getAttribute("image_path");
            String pos = ele.getAttribute("position");
            // Only paths starting with "HTTP:" in any case are passed on unchanged; every other
            // relative path is resolved as a file under thisDir.
            if (path != null && !path.toUpperCase().startsWith("HTTP:"))
            {
              if (!new File(path).isAbsolute())
              {
                path = resolveFileLocation(thisDir, path);
              }
            }
            try
            {
              // A logo that cannot be set is reported on standard error and does not stop the rest
              // of the load.
              MapMaker.setGlobalCustomLogo(path, pos);
            }
            catch (Exception ex)
            {
              ex.printStackTrace(System.err);
            }
          }
          else if ("note".equals(name))
          {
            // footnote
            String text = ele.getAttribute("text");
            // An empty text attribute becomes null, which clears the footnote instead of drawing
            // an empty string.
            if (text != null && text.length() == 0)
            {
              text = null;
            }
            String font = ele.getAttribute("font");
            String pos = ele.getAttribute("position");
            
            MapMaker.setGlobalMapFootnote(text);
            MapMaker.setGlobalMapFootnoteFont(font);
            MapMaker.setGlobalMapFootnotePos(pos);
            
            log.finest("setting global footnote text to: " + text);
            log.finest("setting global footnote font to: " + font);
            log.finest("setting global footnote position to: " + pos);
          }
          else if ("title".equals(name))
          {
            String text = ele.getAttribute("text");
            // As with the footnote, an empty title text becomes null so no title is drawn.
            if (text != null && text.length() == 0)
            {
              text = null;
            }
            String font = ele.getAttribute("font");
            String pos = ele.getAttribute("position");
            
            MapMaker.setGlobalMapTitle(text);
            MapMaker.setGlobalMapTitleFont(font);
            MapMaker.setGlobalMapTitlePos(pos);
            log.finest("setting global title text to: " + text);
            log.finest("setting global title font to: " + font);
            log.finest("setting global title position to: " + pos);
          }
          else if ("performance".equals(name))
          {
            // Setting no_unpickler to TRUE switches MapMaker to fast unpickling. This code never
            // switches it back off.
            String nounpickler = ele.getAttribute("no_unpickler");
            if (nounpickler != null && nounpickler.length() > 0)
            {
              if ("TRUE".equalsIgnoreCase(nounpickler))
              {
                MapMaker.setFastUnpickle(true);
                log.warning("SDOVIS unpickler disabled.");
              }
            }
          }
          else if ("rendering".equals(name))
          {
            String localAdj = ele.getAttribute("allow_local_adjustment");
            if (localAdj != null && localAdj.length() > 0)
            {
              if ("TRUE".equalsIgnoreCase(localAdj))
              {
                MapMaker.setLocalAdjustment(true);
                log.warning("SDOVIS local adjustment on geodetic data: ON.");
              }
            }
            String ugp = ele.getAttribute("use_globular_projection");
            if (ugp != null && ugp.length() > 0)
            {
              if ("TRUE".equalsIgnoreCase(ugp))
              {
                MapMaker.setUGP(true);
                log.warning("Use globular map projection: ON");
              }
            }
          }
        }
      }
    } // end of global map config
    
    // ns_data_provider and s_data_provider
    registerNSDataProviders(doc);
    // Data providers are registered before any data source is created, so themes loaded while the
    // mappers are built can refer to them.
    registerSDataProviders(doc);
    
    MapDataSource firstDataSource = null;
    list = doc.getElementsByTagName("map_data_source");
    int idx = list.getLength();
    // A file without map_data_source elements returns here. mapDataSources keeps its previous
    // contents, and loadMapCacheServerSettings is not called.
    if (idx <= 0)
    {
      // no configuration for data source was found.
      return (true);
    }

    dsList = new ArrayList<MapDataSource>(list.getLength());
    
    // Each element is read into a new MapDataSource. Invalid ones are skipped with continue, and
    // the others still load.
    for (int i=0; i < idx; i++)
    {
      // for each data source element.
      ds = new MapDataSource();
      NamedNodeMap nm;
      aNode = list.item(i);
      nm = aNode.getAttributes();
    
      Node nnn = null;
      // data source name
      nnn = nm.getNamedItem("name");
    
      if (nnn != null)
      {
        ds.name = nnn.getNodeValue();
      }
      else
      {
        // The <map_data_source/> element is missing its name attribute. Just ignore
        // the current data source element. As there may be other 
        // valid data source settings, do not throw out OMSException.
        log.warning("Missing name attribute in map data source definition.");
        continue;
      }

      // if user supplies database info, then we will use direct JDBC
      // connection to the database.
    
      nnn = nm.getNamedItem("container_ds");
      // container_ds takes precedence: when it is present, every jdbc_* and TNS attribute of this
      // element is ignored.
      if (nnn != null)
      {
        ds.containerDS = nnn.getNodeValue();
      }
      else
      {
        // tns_name is read first, with jdbc_tns_name as the fallback attribute name.
        nnn = nm.getNamedItem("tns_name");
        if (nnn != null)
        {
          ds.tnsName = nnn.getNodeValue();
        }
        else
        {
          nnn = nm.getNamedItem("jdbc_tns_name");
          if (nnn != null)
          {
            ds.tnsName = nnn.getNodeValue();
          }
        }
        
        nnn = nm.getNamedItem("jdbc_host");
        if (nnn != null)
        {
          ds.jdbcHost = nnn.getNodeValue();
        }
        else
        {
          // Host, port and SID count as missing only when no TNS name was given; the omission is
          // logged and loading goes on.
          if (ds.tnsName == null)
          {
            log.severe("no jdbc_host in the datasource");
          }
        }
        nnn = nm.getNamedItem("jdbc_port");
        if (nnn != null)
        {
          ds.jdbcPort = nnn.getNodeValue();
        }
        else
        {
          if (ds.tnsName == null)
          {
            log.severe("no jdbc_port in the datasource");
          }
        }
    
        nnn = nm.getNamedItem("jdbc_sid");
        if (nnn != null)
        {
          ds.jdbcSID = nnn.getNodeValue();
        }
        else
        {
          if  (ds.tnsName == null)
          {
            log.severe("no jdbc_sid in the datasource");
          }
        }
    
        nnn = nm.getNamedItem("jdbc_user");
        if (nnn != null)
        {
          ds.jdbcUser = nnn.getNodeValue();
        }
        else
        {
          log.severe("no jdbc_user in the datasource");
        }
    
        // The password may be given as jdbc_passwd or as jdbc_password; the first name wins when
        // both are present.
        nnn = nm.getNamedItem("jdbc_passwd");
        if (nnn == null)
        {
          nnn = nm.getNamedItem("jdbc_password");
        }
        if (nnn != null)
        {
          ds.jdbcPasswd = nnn.getNodeValue();
        }
        else
        {
          log.severe("no jdbc_passowrd in the datasource");
        }
        
        // A password that neither starts with "{MV}" nor has at least 32 characters is rejected:
        // the message MAPVIEWER-00013 is logged and this data source is skipped.
        if (ds.jdbcPasswd != null && !ds.jdbcPasswd.startsWith("{MV}") && ds.jdbcPasswd.length() < 32)
        {
          log.severe("###### " + MSBundle.getMsg("MAPVIEWER-00013"));
          continue;
        }
        
        try
        {
          // disableCSF picks the helper: ChecksumHelper.decAsc when set, CSHelper.decrypt
          // otherwise. If decoding throws, the stored text stays as the password.
          if (disableCSF)
          {
            ds.jdbcPasswd = ChecksumHelper.decAsc(ds.jdbcPasswd);
          }
          else
          {
            ds.jdbcPasswd = CSHelper.decrypt(ds.jdbcPasswd);
          }
        }
        catch (Exception decryptException)
        {
          log.log(Level.WARNING, "cannot decrypt db password.", decryptException);
        }
        
        nnn = nm.getNamedItem("jdbc_mode");
        if (nnn != null)
        {
          ds.jdbcMode = nnn.getNodeValue();
        }
      } // end of dynamic container_ds
    
      // number of mappers to be created.
      nnn = nm.getNamedItem("number_of_renderers");
      // number_of_renderers is preferred over number_of_mappers. A non-numeric value throws out of
      // this method, and loadConfigFile logs it and abandons the rest of the file.
      if (nnn == null)
      {
    	nnn = nm.getNamedItem("number_of_mappers");
      }
      if (nnn != null)
      {
        ds.numMappers = Integer.valueOf(nnn.getNodeValue()).intValue();
      }
    
      // max connection
      nnn = nm.getNamedItem("max_connections");
      if (nnn != null)
      {
        try
        {
          // A bad max_connections value is logged, and maxConn stays 0.
          ds.maxConn = Integer.valueOf(nnn.getNodeValue()).intValue();
        }
        catch (Exception e)
        {
          log.warning(e.getMessage());
        }
      }
      
      // pl/sql package name
      nnn = nm.getNamedItem("plsql_package");
      if (nnn != null)
      {
        try 
        {
          ds.userInfoPackageName = nnn.getNodeValue();     
        } 
        catch (Exception e)
        {
        }
      }
      
      // Web user type
      nnn = nm.getNamedItem("web_user_type");
      if (nnn != null)
      {
        // The web user type defaults to J2EE_USER. getCookieWebUserTypes later reports the values
        // that are neither J2EE nor OSSO users.
        ds.webUserType = nnn.getNodeValue();
      }
      else
      {
        // default is J2EE_USER
        ds.webUserType = UserIdentity.J2EE_USER;   
      }
      
      log.finest("Data source " + ds.name + " will get web user name from: " + ds.webUserType);
      
      // proxy session
      nnn = nm.getNamedItem("proxy_session");
      if (nnn != null)
      {
    	// Proxy sessions are on only for "TRUE" in any case. proxy_type must then be USER_NAME or
    	// DISTINGUISHED_NAME; anything else, including a missing value, falls back to USER_NAME.
    	ds.useProxySession = "TRUE".equalsIgnoreCase(nnn.getNodeValue());
    	if (ds.useProxySession)
    	{
    	  // type of proxy session, default is USER_NAME
    	  nnn = nm.getNamedItem("proxy_type");
    	  if (nnn != null)
    	  {
    	    ds.proxyType = nnn.getNodeValue();
    	  }
    	  if (!("USER_NAME".equalsIgnoreCase(ds.proxyType) || "DISTINGUISHED_NAME".equalsIgnoreCase(ds.proxyType)))
    	  {
    	    ds.proxyType = "USER_NAME";
    	  }
    	}
    	log.finest("Data source " + ds.name + " requires proxy session support [type=" + ds.proxyType + "].");
      }
    
      // Both settings are kept on the object, but createMappers applies only the PL/SQL package
      // when both are present.
      if (ds.userInfoPackageName != null && ds.useProxySession)
      {
        // A data source should only have user_info_plsql or proxy_session.
        log.warning("Data source cannot have both plsql_package and proxy_session attributes [" + ds.name + "].");
      }
    
      try
      {
    	// createMappers returns true, returns false, or throws. Only a true result adds the source
    	// to dsList; in the other cases it is logged and left out.
    	boolean creationSucc = createMappers(ds);
    	if (creationSucc)
    	{
          // append this newly created data source to the list.
          dsList.add(ds);
    	}
    	else
    	{
    	  log.warning(MSBundle.getMsg("MAPVIEWER-00011") + "(" + ds.name + ")");
    	}
      }
      catch (Exception e)
      {
    	log.severe(e.getMessage());
      }
      
      // jdbc theme based FOI support?
      nnn = nm.getNamedItem("allow_jdbc_theme_based_foi");
      if (nnn != null)
      {
        // This flag is read after the mappers have been created, but it is stored on the same
        // object that dsList holds, so it still applies.
        ds.jdbcThemeBasedFOIAllowed = "true".equalsIgnoreCase(nnn.getNodeValue());
      }

      // remember the first data source as the fallback default
      if (i == 0)
      {
        // Records the first element even if its mappers failed. If that element was skipped with
        // continue, firstDataSource stays null.
        firstDataSource = ds;
      }
      
      // if default data source was not already defined.
      if (defaultDataSource == null)
      {
        // Takes effect only while no default has been assigned yet, either by createMappers or by
        // an earlier element.
        nnn = nm.getNamedItem("default_data_source");
        if (nnn != null && "true".equalsIgnoreCase(nnn.getNodeValue()))
        {
          defaultDataSource = ds;
        }
      }
    } // end of for loop

    // add all good data source into mapDataSources list.
    if (dsList.size() > 0)
    {
      // The list is replaced only when at least one source succeeded; otherwise the previous
      // mapDataSources array is kept.
      mapDataSources = dsList.toArray(new MapDataSource[dsList.size()]);
      if (defaultDataSource == null && firstDataSource != null)
      {
        defaultDataSource = firstDataSource;
      }
    }
    
    // Tile server settings are read last, after all data sources exist.
    loadMapCacheServerSettings(doc);

    return true;
  }
  
  protected static Random rnd = new Random();
  
  /**
   * Get the user map table name.
   */
  public String getMapTableName(String dataSourceName)
  {
    // The data source name is not used: every source uses the same user-schema metadata tables.
    return "USER_SDO_MAPS";
  }
  
  /**
   * Get the user theme table name.
   */
  public String getThemeTableName(String dataSourceName)
  {
     return "USER_SDO_THEMES";
  }

  /**
   * Get the user style table name
   */
  public String getStyleTableName(String dataSourceName)
  {
    return "USER_SDO_STYLES";
  }
  
  /**
   * Get the mapper pool.
   */
  public MapperPool getPool()
  {
    return pool;
  }
  /**
   * Does this given dataSourceName exist?
   */
  public boolean mapDataSourceExists(String dataSourceName)
  {
    // The comparison ignores case, matching the duplicate check in addMapDataSource.
    if (mapDataSources != null)
    {
      for (int i=0; i < mapDataSources.length; i++)
      {
        if (dataSourceName.equalsIgnoreCase(mapDataSources[i].name))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Redefine a given data source. If exists, unregister the current definition
   * and add the new definition. If does not exist, simply add the new definition.
   */
  public boolean redefineDataSource(String dataSourceName, String containerDataSourceName,
		                       String jdbcUser, String jdbcPass, String tns, String host, 
		                       String port, String sidName, String jdbcMode, int maxConnection, 
		                       int numMappers, boolean jdbcThemeBasedFOIAllowed) 
      throws OMSException
  {
	  // sanity checks...
	if (numMappers > MAXIMUM_MAPMAKER || numMappers == 0)
	{
	  // Uses the same bounds as addMapDataSource, checked before anything is changed, so an
	  // invalid count leaves the existing definition untouched.
	  throw new OMSException("Invalid mapper number specified.");
	}
	  
	MapDataSource mds = null;
	// Finds the existing entry by case-insensitive name; names are unique because addMapDataSource
	// rejects duplicates.
	for (int i=0; i<mapDataSources.length; i++)
	{
	  if (dataSourceName.equalsIgnoreCase(mapDataSources[i].name))
	  {
	    mds = mapDataSources[i];  
	  }
	}
	
	if (mds == null)
	{
	  // add a new data source definition.
	  addMapDataSource(dataSourceName, containerDataSourceName, jdbcUser, jdbcPass, tns,
			           host, port, sidName, jdbcMode, maxConnection, numMappers, jdbcThemeBasedFOIAllowed);
	  return true;
	}
	else
	{
	  // unregister the old data source definition.
	  if (mds.equals(dataSourceName, containerDataSourceName, jdbcUser, jdbcPass, tns,
			           host, port, sidName, jdbcMode, maxConnection, numMappers))
	  {
		// When every compared value is the same, the running source and its mappers are kept as
		// they are.
		log.finest("datasource is the same and will not be re-defined.");
		return true;
	  }
	  else
	  {
		// The stored password is passed on, so removeDataSource's password check always succeeds
		// here. The new definition is then added with fresh mappers.
		removeDataSource(dataSourceName, mds.jdbcPasswd);
		addMapDataSource(dataSourceName, containerDataSourceName, jdbcUser, jdbcPass, tns,
		         host, port, sidName, jdbcMode, maxConnection, numMappers, jdbcThemeBasedFOIAllowed);
	    return true;
	  }
	}
  } // end of redefineDataSource

  /**
   * Remove a data source. Throws exception if removal failed.
   */
  public boolean removeDataSource(String dataSourceName, String jdbcPasswd) 
         throws OMSException
  {
    boolean found = false;
    MapDataSource mds;
    
    for (int i = 0; i < mapDataSources.length; i++)
    {
      mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        // Removal requires either no stored password or an exactly matching one. A wrong password
        // is treated like an unknown name and leads to MAPVIEWER-00019.
        if (mds.jdbcPasswd == null || jdbcPasswd.equals(mds.jdbcPasswd))
        {
          found = true;
          break;
        }
      }
    }
     
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    ArrayList<MapDataSource> dsList = new ArrayList<MapDataSource>();
    
    // Builds a new list without every entry of that name, then publishes it in one assignment.
    for (int i=0; i < mapDataSources.length; i++)
    {
      if (!mapDataSources[i].name.equalsIgnoreCase(dataSourceName))
      {
        dsList.add(mapDataSources[i]);
      }
    }
    
    mapDataSources = (MapDataSource[])dsList.toArray(new MapDataSource[0]);
    if (pool != null)
    {
      // The pool drops all mappers bound to this name; the tile server cache instances are removed
      // next.
      pool.destroyAllForDataSource(dataSourceName);
    }
    
    // initialize for local cache server
    if (MCSServlet.server != null)
    {
      MCSServlet.server.removeCacheInstancesForDataSource(dataSourceName);
    }
    
    return true;
  }

  
  /**
   * List predefined data sources available in map config. 
   * @return
   */
  public String listDataSources()
  {
    StringBuffer sb = new StringBuffer(1024);
    AbstractDBDataSource dbds;
    
    // Produces an XML list with one map_data_source element per source. Passwords are never
    // included.
    sb.append("<map_data_source_list succeed=\"true\">");
    for (int i=0; i<mapDataSources.length; i++)
    {
      MapDataSource mds = mapDataSources[i];
      sb.append("<map_data_source name=\"" + mds.name + "\" ");
      // A container source reports its user from the DSManager registration, in lower case. Other
      // sources report host, SID, port, user and mode, which are "null" text for a TNS source.
      if (mds.containerDS != null)
      {
        sb.append("container_ds=\"" + mds.containerDS + "\" ");
        dbds = (AbstractDBDataSource)DSManager.get(mds.name);
        if (dbds != null && dbds.getUser() != null)
        {
          sb.append("user=\"" + dbds.getUser().toLowerCase() + "\" ");
        }
      }
      else
      {
        sb.append("host=\"" + mds.jdbcHost + "\" "
               + "sid=\"" + mds.jdbcSID + "\" "
               + "port=\"" + mds.jdbcPort + "\" "
               + "user=\"" + mds.jdbcUser + "\" "
               + "mode=\"" + mds.jdbcMode + "\" ");
      }
      sb.append("numMappers=\"" + mds.numMappers + "\" />");
      sb.append("\n");
    }
    sb.append("</map_data_source_list>");
    return sb.toString();
  }
  
  /**
   * Return a list of the configured data source names, or null if
   * there are none.
   * 
   * @return String[]
   */
  public String[] listDataSourceNames()
  {
    String[] ret = null;
    int dslength = mapDataSources.length;
    
    // Returns null, not an empty array, when no data sources are configured.
    if (dslength > 0)
    {  
      ret  = new String[dslength];
      for (int i=0; i<dslength; i++)
      {
     	ret[i] = new String(mapDataSources[i].name);
      }
    }
    return ret;
  }
  
  /**
   * Return an array of pre-configured web user types.
   */
  public String[] getCookieWebUserTypes()
  {
    ArrayList<String> list = new ArrayList<String>(10);
   
    int dslength = mapDataSources.length;
    if (dslength > 0)
    {  
      for (int i=0; i<dslength; i++)
      {
    	String wut = mapDataSources[i].webUserType;
    	// J2EE and OSSO user types are left out, and duplicates are kept; for sources with
    	// J2EE_USER, "X" and "X", the result is ["X", "X"].
    	if (!UserIdentity.J2EE_USER.equalsIgnoreCase(wut) && !UserIdentity.OSSO_USER.equalsIgnoreCase(wut))
    	{
    	  list.add(wut);
    	}
      }
    }
    return list.toArray(new String[list.size()]);
  }
  
  /**
   * List map names in given data source map metadata table.
   */
  public String[] listMapNames(String dataSourceName)
          throws OMSException
  {
    String[] nameArray = new String[0];
    Connection conn;
    MapDataSource mds;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean found = false;
    
    for (int i=0; i<mapDataSources.length; i++)
    {
      mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    conn = null;
    try
    {
      // Takes a fresh connection from DSUtil rather than borrowing a pooled mapper; the finally
      // block closes it.
      conn = DSUtil.getDBConnection(dataSourceName, null);
      if (conn == null)
      {
         return nameArray;
      }
      else
      {
        ArrayList<String> list = new ArrayList<String>();
        // Reads USER_SDO_MAPS of the connected schema, sorted by name.
        pstmt = conn.prepareStatement("SELECT name from USER_SDO_MAPS order by name");
        rs = pstmt.executeQuery();
        while (rs.next())
        {
          list.add(rs.getString(1));
        }
        nameArray = (String[])list.toArray(nameArray);
      }
    }
    catch (Exception e)
    {
       // Any query error is logged and an empty array is returned, because nameArray is only
       // replaced after all rows are read.
       log.severe(e.getMessage());
    }
    finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
      
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
    
      try
      {
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException sqlEx2)
      {
      }
    }
    return nameArray;
  }
  
  /**
   * return a string array of predefined theme information: theme_name, scalefrom, scaleto,
   * infocolumns etc. Note that the information is separated into two portions, one
   * obtained from the local theme cache, and the other from the database, where the 
   * latter provides geometry information, each element in the array corresponds to a
   * theme.
   * 
   */
  public String[][] listPredefinedThemeNamesScales(String dataSourceName, String mapName)
           throws OMSException
  {
    Hashtable<String, String[]> resultTable;
    String themeNames;
    String[] elements;
    String[][] result;
    BaseMap.PredefinedThemeDesc[] themes;
    
    resultTable = new Hashtable<String, String[]>();
    themeNames = "";
    
    
    boolean found = false;
    for (int i=0; i<mapDataSources.length; i++)
    {
      MapDataSource mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    // getMapThemes returns an empty array for an unknown basemap, in which case the result has no
    // rows.
    themes = getMapThemes(mapName, dataSourceName);
        
    if (themes == null)
    {
      // cannot even get the list of theme on the map
      throw new OMSException("cannot obtain list of themes for " + mapName + ":" + dataSourceName);
    }
    
    result = new String[themes.length][];
    // these values are filled from metadata table.
    for (int i=0; i<result.length; i++)
    {
      // Each row has 37 slots. Slot 0 is the name, 1 and 2 the min and max scale, 3 the info
      // columns, 4 label-always-on, 5 "SDO:"+srid, 6-11 the dimension bounds and tolerances, and
      // 12-35 the optional theme settings. Slot 36 is the base table. A null slot means the
      // default or an unknown value.
      elements = new String[37];
      elements[0] = themes[i].name;
      // quoted, comma separated list of theme names for the metadata query
      if (i > 0)
      {
        themeNames += ",";
      }
      // Builds the IN list for the metadata query; themes "roads" and "parks" give
      // "'ROADS','PARKS'".
      themeNames += "'" + elements[0].toUpperCase() + "'";
      // An infinite minimum scale means no limit and becomes null; a finite 1.0E7 becomes the text
      // "1.0E7".
      elements[1] = (Double.isInfinite(themes[i].mods.getMinScale()) || 
              (themes[i].mods.getMinScale() == Double.POSITIVE_INFINITY)) ? null : "" + themes[i].mods.getMinScale();
      elements[2] = (Double.isInfinite(themes[i].mods.getMaxScale()) || 
              (themes[i].mods.getMaxScale() == Double.NEGATIVE_INFINITY)) ? null : "" + themes[i].mods.getMaxScale();
      elements[3] = null;
      elements[15] = themes[i].mods.scaleType;
      if (themes[i].mods.getInfoColumns() != null)
      { // build comma separated string
        String cols = "";
        String arr[] = themes[i].mods.getInfoColumns();
        // Joins the info columns with commas, so ["A","B","C"] becomes "A,B,C".
        for (int s=0; s<arr.length - 1; s++)
        {
          cols += arr[s] + ",";
        }
        cols += arr[arr.length - 1];
        
        elements[3] = cols;
      }
      // the following values do not exist in metadata table:
      // label attribute, always_on, label_position etc.
      
      if (themes[i].mods.isLabelAlwaysOn())
      {
    	elements[4] = "TRUE";
      }
      else
      {
    	elements[4] = null;
      }
      
      elements[5] = null;  // layer_gtype, filled by metadata.
      // 0.5 is the automatic minimum distance, so it is left out; any other value is stored as
      // text.
      if (themes[i].mods.getMinDistBetweenPoints() != 0.5f)
      {
          // not "auto"
          elements[12] = themes[i].mods.getMinDistBetweenPoints() + "";
      }
      if (themes[i].mods.isSelectableInSVG())
      {
        elements[13] = "TRUE";
      }
      if (themes[i].mods.getOnClickInSVG() != null)
      {
        elements[14] = themes[i].mods.getOnClickInSVG();
      }
      
      if (!themes[i].mods.isFastUnpickle())
      {
        // non-default
        elements[16] = "FALSE";
      }
      if (themes[i].mods.getMinimumFeatureSizePx() > 0)
      {
        elements[17] = themes[i].mods.getMinimumFeatureSizePx() + "";
      }
      if (themes[i].mods.getOpacity() != 1.0f)
      {
        elements[18] = themes[i].mods.getOpacity() + "";
      }
      if (!themes[i].mods.isSimplifiedShapes())
      {
        // non-default
        elements[19] = "FALSE";
      }
      // A fetch size of 100 is the default and is left out; for example 500 is stored as "500".
      if (themes[i].mods.getFetchSize() > 0 && themes[i].mods.getFetchSize() != 100)
      {
        // non-default
        elements[20] = themes[i].mods.getFetchSize() + "";
      }
      if (themes[i].mods.getRequestTimeout() > 0l)
      {
        // non-default
        elements[21] = themes[i].mods.getRequestTimeout() + "";
      }
      if (themes[i].mods.isFixedSVGLabel())
      {
        elements[22] = "TRUE";
      }
      // hover
      if (themes[i].mods.getOnMouseOverInSVG() != null)
      {
        elements[23] = themes[i].mods.getOnMouseOverInSVG();
      }
      // move
      if (themes[i].mods.getOnMouseMoveInSVG() != null)
      {
        elements[24] = themes[i].mods.getOnMouseMoveInSVG();
      }
      // out
      if (themes[i].mods.getOnMouseOutInSVG() != null)
      {
        elements[25] = themes[i].mods.getOnMouseOutInSVG();
      }
      if (themes[i].mods.getWorkspaceName() != null)
      {
        elements[26] = themes[i].mods.getWorkspaceName();
      }
      if (themes[i].mods.getWorkspaceSavedPoint() != null)
      {
        elements[27] = themes[i].mods.getWorkspaceSavedPoint();
      }
      if (themes[i].mods.getWorkspaceDate() != null)
      {
        elements[28] = themes[i].mods.getWorkspaceDate();
      }
      // The date format "mmddyyyyhh24miss" is the default and is left out.
      if (themes[i].mods.getWorkspaceDateFormat() != null &&
          !themes[i].mods.getWorkspaceDateFormat().equalsIgnoreCase("mmddyyyyhh24miss"))
      {
        elements[29] = themes[i].mods.getWorkspaceDateFormat();
      }
      if (themes[i].mods.getWorkspaceDateNlsParam() != null)
      {
        elements[30] = themes[i].mods.getWorkspaceDateNlsParam();
      }
      if (themes[i].mods.isWorkspaceDateTsWtz())
      {
        elements[31] = "TRUE";
      }
      if (themes[i].mods.getNoRepetitiveLabel())
      {
    	elements[32] = "TRUE";
      }
      elements[33] = (Double.isInfinite(themes[i].mods.getLabelMinScale()) || 
              (themes[i].mods.getLabelMinScale() == Double.POSITIVE_INFINITY)) ? null : "" + themes[i].mods.getLabelMinScale();
      elements[34] = (Double.isInfinite(themes[i].mods.getLabelMaxScale()) || 
              (themes[i].mods.getLabelMaxScale() == Double.NEGATIVE_INFINITY)) ? null : "" + themes[i].mods.getLabelMaxScale();
      if (!themes[i].mods.getAllowNakedPoints())
      {
    	  elements[35] = "TRUE";
      }
      
      result[i] = elements;
      // Rows are keyed by upper-case name so that the database rows below can be matched
      // regardless of case.
      resultTable.put(themes[i].name.toUpperCase(), result[i]);
    } // end of for loop
    
    // connect to database to get geometry information.
    PreparedStatement stmt = null;
    ResultSet rset = null;
    Connection conn = null;
    Datum[] unsafeElems, beginElems, endElems;
    ARRAY unsafeObj;
    
    try
    {
      // A null connection returns the rows already built, with their geometry slots still null.
      conn = DSUtil.getDBConnection(dataSourceName, null);
      if (conn == null)
      {
         return result;
      }
      // scan USER_SDO_GEOM_METADATA for the geometry metadata of the themes.
      String sql = "SELECT table_name, column_name, diminfo, srid, name "
           + "FROM USER_SDO_GEOM_METADATA a inner join USER_SDO_THEMES b  on a.TABLE_NAME=b.BASE_TABLE and (a.COLUMN_NAME=b.GEOMETRY_COLUMN  OR a.COLUMN_NAME = (b.GEOMETRY_COLUMN || '.SPATIALEXTENT') OR a.COLUMN_NAME = (b.GEOMETRY_COLUMN || '.PRIVATEENVELOPE'))";
      // The name filter is added only when the map has themes; with no themes the query runs
      // unfiltered, but no row can match the empty table.
      if (result.length > 0)
      {
        sql += " and UPPER(name) in (" + themeNames + ")";
      }
      log.finest("Query: " + sql);
      stmt = conn.prepareStatement(sql);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        String baseTable, columnName;
        int srid;
        int legth;
        String name;
        String[] currItem;
        
        name = rset.getString(5);
        // Rows for themes that are not on this map are skipped.
        currItem = resultTable.get(name.toUpperCase());
        if (currItem == null)
        {
          // not a theme in mapDefinition
          continue;
        }
        
        baseTable = rset.getString(1);
        columnName = rset.getString(2);
        // diminfo is read as an array of structs. Attributes 1 to 3 of the first two elements fill
        // slots 6 to 11; in SDO_DIM_ELEMENT order these are lower bound, upper bound and
        // tolerance.
        unsafeObj = (ARRAY)rset.getObject(3);
        srid = rset.getInt(4);
        
        unsafeElems = unsafeObj.getOracleArray();
        
        legth = unsafeElems.length;
        beginElems = ((STRUCT)unsafeElems[0]).getOracleAttributes();
        endElems = ((STRUCT)unsafeElems[1]).getOracleAttributes();
        
        // For srid 100 this slot holds "SDO:100".
        currItem[5] = "SDO:" + srid;
        currItem[6] = Double.toString(beginElems[1].doubleValue());
        currItem[7] = Double.toString(beginElems[2].doubleValue());
        currItem[8] = Double.toString(beginElems[3].doubleValue());
        currItem[9] = Double.toString(endElems[1].doubleValue());
        currItem[10] = Double.toString(endElems[2].doubleValue());
        currItem[11] = Double.toString(endElems[3].doubleValue());
        // Slot 36 holds the upper-cased base table name, read from column 1.
        currItem[36] = rset.getString(1).toUpperCase();
      }
    }
    catch (Exception e)
    {
      // A failed query is only logged; the rows are still returned, with the geometry slots null.
      log.warning("Exception querying metadata: " + e.getMessage());
    }
    finally
    {
      try
      {
        if (rset != null)
        {
          rset.close();
        }
      }
      catch (SQLException sqlEx)
      {
      }
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
      }
      try
      {
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException sqlEx)
      {
      }
    }
    
    return result;
  }
  
  /**
   * List predefined (static) themes in a given data sources.
   */
  public String[] listPredefinedThemeNames(String dataSourceName)
         throws OMSException
  {
    String[] nameArray = new String[0];
    Connection conn;
    MapDataSource mds;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean found = false;
    
    for (int i=0; i<mapDataSources.length; i++)
    {
      mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    // Without a pool there is no mapper to borrow, so an empty array is returned.
    if (pool == null)
    {
      return (nameArray);
    }
    
    // Borrows a mapper of this data source to use its connection. The finally block frees it again
    // and then closes the statement, result set and connection.
    DBMapMaker mapMaker = (DBMapMaker)pool.getMapper(0L, dataSourceName);
    conn = null;
    if (mapMaker == null)
    {
      throw (new OMSException(MSBundle.getMsg("MAPVIEWER-00002")));
    }
    try
    {
      conn = mapMaker.getJDBCConnection();
      if (conn == null)
      {
         return (nameArray);
      }
      else
      {
        ArrayList<String> list = new ArrayList<String>();
        // getThemeTableName ignores its argument, so this always reads USER_SDO_THEMES.
        pstmt = conn.prepareStatement("SELECT name from " + 
                getThemeTableName(null) + " order by name");
        rs = pstmt.executeQuery();
        while (rs.next())
        {
          list.add(rs.getString(1));
        }
        nameArray = (String[])list.toArray(nameArray);
      }
    }
    catch (Exception e)
    {
       log.severe(e.getMessage());
    }
    finally
    {
      pool.freeMapper(mapMaker);
      
      try
      {
        if (rs != null)
        {
          rs.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
      
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
    
      try
      {
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException sqlEx2)
      {
      }
    }
    return (nameArray);
  }
  
  public ThemeStyleInfo[] listPredefinedThemeStyles(String dataSourceName, 
                                                  String themeName)
         throws OMSException
  {
	AbstractDBDataSource dbds = null;
    // Stores the matching index; -1 means the name is not configured.
    int found = -1;
    for (int i=0; i<mapDataSources.length; i++)
    {
      if (dataSourceName.equalsIgnoreCase(mapDataSources[i].name))
      {
        found = i;
        break;
      }
    }
    
    if (found < 0)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    // Being configured is not enough: the source must also be registered with DSManager, and both
    // failures report MAPVIEWER-00019.
    dbds = (AbstractDBDataSource)DSManager.get(dataSourceName);
    if (dbds == null)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    // The theme definition comes from the data source's theme cache, which loads it on first use.
    ThemeDefinition theme = dbds.getThemeCache().getOrLoadThemeDefinition(themeName);
    
    if (theme == null)
    {
      throw (new OMSException("cannot find theme " + themeName));
    }
    
    return theme.getStyleList();
  }

  public String getThemeInfo(String dataSourceName, String themeName)
         throws OMSException
  {
    boolean found = false;
    for (int i = 0; i < mapDataSources.length; i++)
    {
      if (dataSourceName.equalsIgnoreCase(mapDataSources[i].name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    AbstractDBDataSource dbds = (AbstractDBDataSource)DSManager.get(dataSourceName);
    if (dbds == null)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    ThemeDefinition theme = dbds.getThemeCache().getOrLoadThemeDefinition(themeName);
    if (theme == null)
    {
      throw new OMSException("cannot find theme " + themeName);
    }
    
    // Key column, base table, spatial column, SRID and type are read from the basic theme info and
    // form the first XML elements.
    BasicThemeInfo bninfo = theme.getBasicThemeInfo();
    if (bninfo == null)
    {
      throw new OMSException("get_theme_info: cannot obtain basic theme info instance.");
    }
    
    String defColId = bninfo.getKeyColumn();
    String baseTable = bninfo.getBaseTable();
    String geomColumn = bninfo.getSpatialColumn();
    int srid = bninfo.getSrid();
    String type = bninfo.getType();
    
    StringBuffer sb = new StringBuffer(1024);
    sb.append("<theme_info>\n");
    sb.append("  <name>" + themeName + "</name>\n");
    sb.append("  <type>" + type + "</type>\n");
    sb.append("  <key_column>" + defColId + "</key_column>\n");
    sb.append("  <base_table>" + baseTable + "</base_table>\n");
    sb.append("  <geom_column>" + geomColumn + "</geom_column>\n");
    sb.append("  <srid>" + srid + "</srid>\n");
    
    try
    {
      // Only predefined geometry themes supply labels, attributes and styles. For other theme
      // kinds the cast fails, the exception is swallowed, and the XML ends after srid.
      PredGeomThemeDefinition pgt = (PredGeomThemeDefinition)theme;
      Field[] colArray = pgt.getDistinctAttrColumns();
      ThemeStyleInfo[] styles = pgt.getStyleList();
      
      // contents of label_columns element
      StylingRule[] labelRules = pgt.getStylingRules();
      if (labelRules != null)
      {
    	String labelColumns = "";
    	Hashtable<String, String> ht = new Hashtable<String, String>(10);
    	
    	for (int i=0; i<labelRules.length; i++)
    	{
    	  String labelCol = labelRules[i].getLabelColumn();
    	  if (labelCol != null)
    	  {
    		// The Hashtable removes duplicates while keeping first-seen order; label columns A, B,
    		// A become "A,B".
    		if (ht.get(labelCol) == null)
    	    {
    	      // avoid duplicate entries
    		  ht.put(labelCol, labelCol);
    		  if (labelColumns.length() > 0)
    	      {
    	        labelColumns += "," + labelCol;
    		  }
    	      else
    	      {
    	        labelColumns = labelCol;
    		  }
    		}
    	  }
    	}
    	  
    	// emit this element
    	if (labelColumns.length() > 0)
    	{
          sb.append("  <label_columns>" + labelColumns + "</label_columns>\n");
    	}
      }
      
      if (colArray != null)
      {
        for (int i=0; i<colArray.length; i++)
        {
          Field col = colArray[i];
          // One attribute element per distinct attribute column, carrying its column name and
          // display name.
          sb.append("  <attribute column_name=\"" + col.getName() + "\" " +
                  "display_name=\"" + col.getDisplayName() + "\"/>\n");
        }
      }
      if (styles != null)
      {
        for (int i=0; i < styles.length; i++)
        {
          ThemeStyleInfo sinfo = styles[i];
          // Each style contributes its own XML text via toXMLString.
          sb.append("  " + sinfo.toXMLString() + "\n");
        }
      }
    }
    catch (Exception e)
    {
    }
    catch (Throwable e)
    {
    }
    
    sb.append("</theme_info>\n");
    return sb.toString();
  }

  /**
   * Obtain a list of columns of a given theme, where for each column the column name
   * and column type are returned.
   */
  public Vector listPredefinedThemeColumns(String dataSourceName, String themeName)
   throws OMSException { 
    boolean found = false;
    for (int i = 0; i < mapDataSources.length; i++)
    {
      if (dataSourceName.equalsIgnoreCase(mapDataSources[i].name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    AbstractDBDataSource dbds = (AbstractDBDataSource)DSManager.get(dataSourceName);
    if (dbds == null)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    // Returns, for each column of the theme's base table, a two-element array of name and type.
    // Any database error gives null instead of an exception.
    ThemeDefinition theme = dbds.getThemeCache().getOrLoadThemeDefinition(themeName);

    PredGeomThemeDefinition pgt;
    try {
        pgt = (PredGeomThemeDefinition)theme;
        if (pgt == null) {
          throw new OMSException("cannot find theme " + themeName);
        }
    } catch (ClassCastException cce) {
      // Non-geometry themes cannot be cast, and the ClassCastException is turned into an
      // OMSException.
      throw new OMSException("Theme is not of geometry type.", cce);
    }
        
    // The table name is upper-cased to match how the data dictionary stores it; the name is passed
    // as a bind parameter.
    String tableName = pgt.getBaseTable().toUpperCase();
    Connection         con    = null;
    PreparedStatement  ps     = null;
    ResultSet          rs     = null;        
    try {
        con    = dbds.getConnection();
        ps     = con.prepareStatement("select column_name, data_type, char_length from user_tab_columns where table_name=? order by column_id");
        ps.setString(1, tableName);
        rs     = ps.executeQuery();
        Vector colNames = new Vector();
        while (rs.next()) {
            String colName = rs.getString(1);
            String dataType = rs.getString(2);
            int charLen =rs.getInt(3);
            // Character columns get their length; VARCHAR2 with char_length 40 becomes
            // "VARCHAR2(40)".
            if (dataType.equalsIgnoreCase("varchar2") || dataType.equalsIgnoreCase("varchar")) {
              dataType = dataType + "(" + charLen + ")";
            }
            colNames.add(new String[] {colName, dataType});
        }
        return colNames;
    } catch (Exception ex) {
        ex.printStackTrace();
        return null;
    }finally {
        if (rs != null) 
           try {
               rs.close();
           } catch (Exception ignore) {}
        if (ps != null) 
           try {
               ps.close();
           } catch (Exception ignore) {}
        if (con != null) 
           try {
              con.close ();
           } catch (Exception ignore) {}
    }
  }
  
  /**
   * List predefined theme names (in user_sdo_themes) in a given data sources, together 
   * with their geometry metadata information: srid and dimensional information.
   */
  public String[][] listPredefinedThemeNamesMetadata(String dataSourceName)
         throws OMSException
  {
	// Stays null when the connection or the first query fails, so callers can get null as well as
	// an array.
	String[][] result = null;
    String[] nameArray = new String[0];
    Connection conn;
    MapDataSource mds;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean found = false;
    
    for (int i=0; i<mapDataSources.length; i++)
    {
      mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    conn = null;
    try
    {
      conn = DSUtil.getDBConnection(dataSourceName, null);
      if (conn == null)
      {
         return (result);
      }
      else
      {
        ArrayList<String> list = new ArrayList<String>();
        pstmt = conn.prepareStatement("SELECT name from " + 
                getThemeTableName(null) + " order by name");
        rs = pstmt.executeQuery();
        while (rs.next())
        {
          list.add(rs.getString(1));
        }
        nameArray = (String[])list.toArray(nameArray);
      }
    }
    catch (Exception e)
    {
       log.severe(e.getMessage());
       return (result);
    }
    finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
      
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
    
      try
      {
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException sqlEx2)
      {
      }
    }
    
    // list of themes
    if (nameArray == null)
    {
      // cannot even get the list of theme
      throw new OMSException("cannot obtain list of themes for:" + dataSourceName);
    }
    
    Hashtable<String, String[]> resultTable = new Hashtable<String, String[]>();
    result = new String[nameArray.length][];
    // these values are filled from metadata table.
    for (int i=0; i<result.length; i++)
    {
      // Each row has 8 slots: 0 is the theme name, 1 is "SDO:"+srid, 2-4 are lower bound, upper
      // bound and tolerance of the first dimension, and 5-7 the same for the second dimension.
      String[] elements = new String[8];
      elements[0] = nameArray[i];
      elements[1] = null;  // layer_gtype, filled by metadata.
      result[i] = elements;
      resultTable.put(nameArray[i].toUpperCase(), result[i]);
    }
    
    // connect to database to get geometry information.
    PreparedStatement stmt = null;
    ResultSet rset = null;
    Connection conn2 = null;
    
    try
    {
      // A second connection is opened for the geometry metadata, separate from the one that read
      // the names.
      conn2 = DSUtil.getDBConnection(dataSourceName, null);
      if (conn2 == null)
      {
         return (result);
      }
      // This query has no name filter; rows whose theme name is not in the list are skipped below.
      String sql = "SELECT table_name, column_name, diminfo, srid, name "
           + "FROM USER_SDO_GEOM_METADATA a inner join USER_SDO_THEMES b  on a.TABLE_NAME=b.BASE_TABLE and (a.COLUMN_NAME=b.GEOMETRY_COLUMN  OR a.COLUMN_NAME = (b.GEOMETRY_COLUMN || '.SPATIALEXTENT') OR a.COLUMN_NAME = (b.GEOMETRY_COLUMN || '.PRIVATEENVELOPE'))";
      
      stmt = conn2.prepareStatement(sql);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        String baseTable, columnName;
        int srid;
        String name;
        String[] currItem;
        
        name = rset.getString(5);
        currItem = (String[])resultTable.get(name.toUpperCase());
        if (currItem == null)
        {
          // not a theme in the theme list
          continue;
        }
        
        baseTable = rset.getString(1);
        columnName = rset.getString(2);
        oracle.sql.ARRAY unsafeObj = (oracle.sql.ARRAY)rset.getObject(3);
        srid = rset.getInt(4);
        oracle.sql.Datum[] unsafeElems = unsafeObj.getOracleArray();
        int legth = unsafeElems.length;
        oracle.sql.Datum[] beginElems = ((STRUCT)unsafeElems[0]).getOracleAttributes();
        oracle.sql.Datum[] endElems = ((STRUCT)unsafeElems[1]).getOracleAttributes();
        
        currItem[1] = "SDO:" + srid;
        currItem[2] = Double.toString(beginElems[1].doubleValue());
        currItem[3] = Double.toString(beginElems[2].doubleValue());
        currItem[4] = Double.toString(beginElems[3].doubleValue());
        currItem[5] = Double.toString(endElems[1].doubleValue());
        currItem[6] = Double.toString(endElems[2].doubleValue());
        currItem[7] = Double.toString(endElems[3].doubleValue());
      }
    }
    catch (Exception e)
    {
      // A metadata error returns the rows with whatever slots were filled so far, without logging.
      return result;
    }
    finally
    {
      try
      {
        if (rset != null)
        {
          rset.close();
        }
      }
      catch (SQLException sqlEx)
      {
      }
      try
      {
        if (stmt != null)
        {
          stmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
      }
      try
      {
        if (conn2 != null)
        {
          conn2.close();
        }
      }
      catch (SQLException sqlEx)
      {
      }
    }
    
    return result;
  }
  
  public String[] listStyleNames(String dataSourceName, 
                                 String wantedType)
         throws OMSException
  {
    String[] nameArray = new String[0];
    Connection conn;
    MapDataSource mds;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean found = false;
    
    for (int i=0; i<mapDataSources.length; i++)
    {
      mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    if (pool == null)
    {
      return (nameArray);
    }
    
    // The type is upper-cased and checked against the six known style types, so "line" becomes
    // "LINE". An unknown type returns an empty array without querying.
    if (wantedType != null)
    {
      wantedType = wantedType.toUpperCase();
      if (!(wantedType.equals("COLOR") || wantedType.equals("MARKER") ||
              wantedType.equals("LINE") || wantedType.equals("AREA") 
              || wantedType.equals("TEXT") || wantedType.equals("ADVANCED")))
      {
       return (nameArray);
      }
    }
    DBMapMaker mapMaker = (DBMapMaker)pool.getMapper(0L, dataSourceName);
    conn = null;
    if (mapMaker == null)
    {
      throw (new OMSException(MSBundle.getMsg("MAPVIEWER-00002")));
    }
    try
    {
      conn = mapMaker.getJDBCConnection();
      if (conn == null)
      {
         return (nameArray);
      }
      else
      {
        ArrayList<String> list = new ArrayList<String>();
        
        // Without a type all styles are listed; with a type the value is bound as a parameter to
        // the WHERE clause.
        String sql = (wantedType == null 
                         ? "SELECT name from " + getStyleTableName(null) + " order by name"
                         : "SELECT name from " + getStyleTableName(null) + "  WHERE type=? order by name"); 
        
        pstmt = conn.prepareStatement(sql);
        if (wantedType != null)
        {
          pstmt.setString(1, wantedType);
        }
        rs = pstmt.executeQuery();
        while (rs.next())
        {
          list.add(rs.getString(1));
        }
        nameArray = (String[])list.toArray(nameArray);
      }
    }
    catch (Exception e)
    {
       log.severe(e.getMessage());
    }
    finally
    {
      try
      {
        if (rs != null)
        {
          rs.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
      
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
    
      // The mapper goes back to the pool before its connection is closed.
      pool.freeMapper(mapMaker);
      try
      {
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException sqlEx2)
      {
      }
    }
    return (nameArray);
  } // end of listStyleNames

  /**
   * Getter method for flag enforceSecurityRole.
   */
  public static final boolean getEnforceSecurityRoleFlag()
  {
    // Static, so it reflects whichever configuration was loaded last in this JVM.
    return (enforceSecurityRole);
  }
  
  /**
   * Was image base url set in configuration file?
   */
  public boolean imageBaseURLSetInFile()
  {
    return this.imageBaseURLSetInFile;
  }
  
  /**
   * Return an array of String objects that contain
   * the database connection information for a
   * specified data source.
   * 
   *  [0] = jdbcHost
   *  [1] = jdbcPort
   *  [2] = jdbcSID
   *  [3] = jdbcUser
   *  [4] = jdbcPasswd
   *  [5] = jdbcMode
   */
  public String[] getDataSourceInfo(String dataSourceName)
  {
    // Returns null for an unknown name. For a TNS or container source, host, port and SID are
    // null.
    MapDataSource mds = null;

    for (int i=0; i < mapDataSources.length; i++)
    {
      mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        String[]retVal = new String[6]; 
        retVal[0] = mds.jdbcHost;
        retVal[1] = mds.jdbcPort;
        retVal[2] = mds.jdbcSID;
        retVal[3] = mds.jdbcUser;
        retVal[4] = mds.jdbcPasswd;
        retVal[5] = mds.jdbcMode;
        
        // For a container source the user is read from DSManager and cached in the MapDataSource,
        // so later calls skip the lookup.
        if (mds.jdbcUser == null && mds.containerDS != null)
        {
          // infer jdbcUser value from data source
          AbstractDBDataSource dbds = (AbstractDBDataSource)DSManager.get(dataSourceName);
          mds.jdbcUser = dbds.getUser();
          retVal[3] = mds.jdbcUser;
        }
        return (retVal);
      }
    }
    return (null);
  }

  
  /**
   * Assigns this process a number shared through the file mv_proc.id in configDir, serialized by
   * the lock file mv_resolve.lk. The first process gets 0, and each later one gets the stored
   * number plus one.
   */
  private void resolveIslandProcessID() throws Exception
  {
    File procFile = new File(this.configDir + File.separator + "mv_proc.id");
    File lkFile = new File(this.configDir + File.separator + "mv_resolve.lk");
    
    try
    {
      long ts = System.currentTimeMillis();
      // createNewFile creates the file atomically and returns false if it already exists. It is
      // retried every 500 ms until the lock can be taken.
      while (lkFile.createNewFile() == false)
      {
        try 
        {
          System.out.println("waiting on lock file " + lkFile.toString() + " to disappear.");
          Thread.sleep(500);
        }
        catch (InterruptedException ine)
        {
        }
        // Gives up after 30 seconds of waiting (30 * 1000 ms).
        if (System.currentTimeMillis() - ts > 30*1000L)
        {
          throw new Exception("timed out waiting on lock file mv_resolve.lock.");
        }
      }
      
      FileInputStream fis = null;
      FileOutputStream fos = null;
      
      int nProc = -1;
      byte[] buf = new byte[1024];
      
      if (!procFile.exists())
      {
        procFile.createNewFile();
        nProc = 0;
        RealWorker.setIslandProcessID(nProc);
      }
      else
      {
        fis = new FileInputStream(procFile);
        // A single read of at most 1024 bytes, which is enough for the decimal number this method
        // writes.
        int n = fis.read(buf);
        
        if (n > 0)
        {
          try
          {
              // For example, the contents "2" give 2, and this process becomes 3. Unreadable or
              // empty contents leave -1, which becomes 0.
              nProc = Integer.parseInt(new String(buf, 0, n).trim());
          }
          catch (Exception e)
          {
            log.log(Level.WARNING, "cannot extract id from mv_proc.id file.", e);
          }
        }
        else
        {
          log.warning("found empty mv_proc.id file.");
        }
        nProc++; // we are the next process.
        RealWorker.setIslandProcessID(nProc);
        fis.close();
      }
      // re-write to id file
      fos = new FileOutputStream(procFile);
      // Stores the number as plain decimal text with no newline, for the next process to read.
      fos.write(new String("" + nProc).getBytes());
      fos.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log.severe(e.getMessage());
      // Rethrown so that loadMapViewerConfig can log the failure.
      throw e;
    }
    finally
    {
      try
      {
        // remove the lock file.
        lkFile.delete();
      }
      catch (Exception e2) 
      {
        log.severe(e2.getMessage());
      }
    }
  }
  
  /**
   * Resolve a path with respect to a base directory.
   */
  private String resolveFileLocation(String base, String relativePath)
  {
	// Absolute paths are returned unchanged. Relative ones are appended directly to base, which
	// must end with a separator, then made canonical; for example ".../WEB-INF/conf/" with
	// "../../images" gives ".../web/images".
	if (new File(relativePath).isAbsolute())
	{
	  return relativePath;      
	}
	  
	File relFile = new File(base + relativePath);
    try
    {
      return relFile.getCanonicalPath();
    }
    catch (Exception ex)
    {
      log.warning(ex.getMessage());
      // If canonicalization fails, the unresolved relative path is returned as is.
      return relativePath;
    }
  }


  /**
   * Base64 image text, decoded into logoImage by the constructor through
   * ImageUtils.loadFromBase64.
   */
  public static String oracleLogo = "R0lGODlhdAAQAPcAAAAAAAAAMwAAZgAAmQAAzAAA/wAzAAAzMwAzZgAzmQAzzAAz/wBmAABmMwBmZgBmmQBmzABm/wCZAACZMwCZZgCZmQCZzACZ/wDMAADMMwDMZgDMmQDMzADM/wD/AAD/MwD/ZgD/mQD/zAD//zMAADMAMzMAZjMAmTMAzDMA/zMzADMzMzMzZjMzmTMzzDMz/zNmADNmMzNmZjNmmTNmzDNm/zOZADOZMzOZZjOZmTOZzDOZ/zPMADPMMzPMZjPMmTPMzDPM/zP/ADP/MzP/ZjP/mTP/zDP//2YAAGYAM2YAZmYAmWYAzGYA/2YzAGYzM2YzZmYzmWYzzGYz/2ZmAGZmM2ZmZmZmmWZmzGZm/2aZAGaZM2aZZmaZmWaZzGaZ/2bMAGbMM2bMZmbMmWbMzGbM/2b/AGb/M2b/Zmb/mWb/zGb//5kAAJkAM5kAZpkAmZkAzJkA/5kzAJkzM5kzZpkzmZkzzJkz/5lmAJlmM5lmZplmmZlmzJlm/5mZAJmZM5mZZpmZmZmZzJmZ/5nMAJnMM5nMZpnMmZnMzJnM/5n/AJn/M5n/Zpn/mZn/zJn//8wAAMwAM8wAZswAmcwAzMwA/8wzAMwzM8wzZswzmcwzzMwz/8xmAMxmM8xmZsxmmcxmzMxm/8yZAMyZM8yZZsyZmcyZzMyZ/8zMAMzMM8zMZszMmczMzMzM/8z/AMz/M8z/Zsz/mcz/zMz///8AAP8AM/8AZv8Amf8AzP8A//8zAP8zM/8zZv8zmf8zzP8z//9mAP9mM/9mZv9mmf9mzP9m//+ZAP+ZM/+ZZv+Zmf+ZzP+Z///MAP/MM//MZv/Mmf/MzP/M////AP//M///Zv//mf//zP////8AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACH5BAEAANgALAAAAAB0ABAAAAj+ALEJHEiwoMGDCBMqXMiwocOHECNKnEgxIa2LGB1i3LixIMePtBRmRAiy48iFJU8ODOkRZUqOK1+qjHmR5EuBMw/KNAgSW02bP3WOzIkzKM2cHS0aFbqUZNGnPpmyVFqTKFSCGVVaxdqU61SGLH+KZdowa9erRcMaPeuRrU+3Ld+uFfqw6lmta4PCTStS5teobwPjpKsxpNmSXtvGLOvW71+1ggG3/QtUblqYNHmKpUyWal2oYzVzFm35smjDiLdm9lzX5NakUvkenXwZM+zOVEfr5OnS8erEsivLTTmcePGep/ceRx7cK2rdsm8ux1ybesXr2LNr3869u3ftAQEAOw==";

  /**
   * Holder for a basemap's name, data source and predefined theme descriptors; its fields are
   * package-private.
   */
  public static class BaseMapDefinition
  {
    String name = null;
    String dataSource = null;
    BaseMap.PredefinedThemeDesc[] predefinedThemes = null;

    public BaseMapDefinition(String name)
    {
      this.name = name;
    }
  }
  
  /**
   * MapDataSource class definition.
   */
  public static class MapDataSource
  {

    public  MapDataSource()
    {}

    /**
     * Compare its own content with given parameters.
     * @param dataSourceName
     * @param containerDataSourceName
     * @param jdbcUser
     * @param jdbcPass
     * @param tns
     * @param host
     * @param port
     * @param jdbcSID
     * @param jdbcMode
     * @param max_connection
     * @param numMappers
     * @return
     */
    public boolean equals(String dataSourceName, String containerDataSourceName, 
    		                       String jdbcUser, String jdbcPass, String tns, String host, 
    		                       String port, String jdbcSID, String jdbcMode, int max_connection, 
    		                       int numMappers)
    {
      // This is an overload, not Object.equals. String comparisons ignore case, except the TNS
      // password. For a container data source only the container name and the counts are compared,
      // and for a TNS data source the TNS name, user, password and the counts.
      if (!this.name.equalsIgnoreCase(dataSourceName))
      {
        return false;
      }
      if (this.containerDS != null)
      {
        if (!this.containerDS.equalsIgnoreCase(containerDataSourceName))
        {
          return (false);
        }
      }
      else if (this.tnsName != null)
      {
        if (!this.tnsName.equalsIgnoreCase(tns))
        {
           return (false);
        }
        if (this.jdbcUser == null || !this.jdbcUser.equalsIgnoreCase(jdbcUser))
        {
           return (false);
        }
        if (this.jdbcPasswd == null || !this.jdbcPasswd.equals(jdbcPass))
        {
           return (false);
        }
      }
      else
      {
        // A host/port/SID source also compares jdbcMode. jdbcThemeBasedFOIAllowed is never
        // compared, so changing only that flag counts as unchanged in redefineDataSource.
        if (!this.jdbcHost.equalsIgnoreCase(host))
        {
          return (false);
        }
        if (!this.jdbcPort.equalsIgnoreCase(port))
        {
          return (false);
        }
        if (!this.jdbcSID.equalsIgnoreCase(jdbcSID))
        {
          return (false);
        }
        if (!this.jdbcUser.equalsIgnoreCase(jdbcUser))
        {
          return (false);
        }
        if (!this.jdbcPasswd.equalsIgnoreCase(jdbcPass))
        {
          return (false);
        }
        if (!this.jdbcMode.equalsIgnoreCase(jdbcMode))
        {
          return (false);
        }
      }
      // maxConn and numMappers are compared for every kind of data source.
      if (this.maxConn != max_connection)
      {
    	return false;
      }
      if (this.numMappers != numMappers)
      {
        return (false);
      }
      return (true);
    }
    
    public String name = null;
    public String containerDS = null;  // container datasource name
    public String jdbcHost = null;
    public String jdbcPort = null;
    public String jdbcSID = null;
    public String jdbcUser = null;
    public String jdbcPasswd = null;
    public String jdbcMode = null;
    public String tnsName = null;
    /**
     * Starts at DEFAULT_NUM_MAPMAKER (3) and is replaced only by number_of_renderers or
     * number_of_mappers.
     */
    public int numMappers = DEFAULT_NUM_MAPMAKER;
    /**
     * 0 when max_connections is absent or invalid; it is passed unchanged to
     * DSManager.registerOracleJdbcDS.
     */
    public int maxConn = 0;
    public boolean jdbcThemeBasedFOIAllowed = false;
    public String userInfoPackageName = null;
    public boolean useProxySession = false;
    /**
     * loadMapViewerConfig allows only USER_NAME or DISTINGUISHED_NAME here.
     */
    public String proxyType = "USER_NAME";
    public String webUserType = "J2EE_USER";
  }
  
  
  public String listWorkspaceName(String dataSourceName)
         throws OMSException
  {
    String workspace = null;

    boolean found = false;
    for (int i=0; i<mapDataSources.length; i++)
    {
      MapDataSource mds = mapDataSources[i];
      if (dataSourceName.equalsIgnoreCase(mds.name))
      {
        found = true;
        break;
      }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    if (pool == null)
    {
      return (workspace);
    }

    DBMapMaker mapMaker = (DBMapMaker)pool.getMapper(0L, dataSourceName);
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    Connection conn = null;
    if (mapMaker == null)
    {
      throw (new OMSException(MSBundle.getMsg("MAPVIEWER-00002")));
    }
    try
    {
      conn = mapMaker.getJDBCConnection();
      if (conn == null)
      {
         return (workspace);
      }
      else
      {
        // Asks the workspace manager package DBMS_WM for the session's current workspace; only the
        // first row is used.
        pstmt = conn.prepareStatement("select DBMS_WM.getWorkspace from dual");
        rs = pstmt.executeQuery();
        while (rs.next())
        {
          workspace = rs.getString(1);
          break;
        }
      }
    }
    catch (Exception e)
    {
       // An error is logged and null is returned, the same as when no connection is available.
       log.severe(e.getMessage());
    }
    finally
    {
      try
      {
        if (rs != null)
        {  
          rs.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
      
      try
      {
        if (pstmt != null)
        {  
          pstmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());
      }
    
      pool.freeMapper(mapMaker);
      try
      {
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException sqlEx2)
      {
      }
    }
    return (workspace);
  }
  
  public String[] listWorkspaceSession(String dataSourceName)
  throws OMSException
  {
    String[] result = null;  // index: 0 -- user, 1 -- session_id, 2 -- version
    
    boolean found = false;
    for (int i=0; i<mapDataSources.length; i++)
    {
     MapDataSource mds = mapDataSources[i];
     if (dataSourceName.equalsIgnoreCase(mds.name))
     {
       found = true;
       break;
     }
    }
    
    if (!found)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
    }
    
    if (pool == null)
    {
      return (result);
    }

    DBMapMaker mapMaker = (DBMapMaker)pool.getMapper(0L, dataSourceName);
    CallableStatement pstmt = null;
    Connection conn = null;
    if (mapMaker == null)
    {
      throw (new OMSException(MSBundle.getMsg("MAPVIEWER-00002")));
    }
    try
    {
      conn = mapMaker.getJDBCConnection();
      if (conn == null)
      {
        return (result);
      }
      else
      {
        // DBMS_WM.GetSessionInfo fills three VARCHAR out parameters: user, session id and version,
        // in that order.
        pstmt = conn.prepareCall("call DBMS_WM.GetSessionInfo(?,?,?)");
        pstmt.registerOutParameter(1, Types.VARCHAR);
        pstmt.registerOutParameter(2, Types.VARCHAR);
        pstmt.registerOutParameter(3, Types.VARCHAR);
        pstmt.execute();
        
        // The array is created only after execute succeeds, so any failure returns null.
        result = new String[3];
        result[0] = pstmt.getString(1);  
        result[1] = pstmt.getString(2);
        result[2] = pstmt.getString(3);
      }
    }
    catch (Exception e)
    {
       log.severe(e.getMessage());
    }
    finally
    {
      try
      {
        if (pstmt != null)
        {
          pstmt.close();
        }
      }
      catch (SQLException sqlEx)
      {
        log.severe(sqlEx.getMessage());      
      }
    
      pool.freeMapper(mapMaker);
      try
      {
        if (conn != null)
        {
          conn.close();
        }
      }
      catch (SQLException sqlEx2)
      {
      }
    }
    return (result);
  }

  public void registerNSDataProviders(Document doc)
  {
    NodeList list;
    Node providerNode;
    
    // Each ns_data_provider element needs non-empty id and class attributes. Parameters come from
    // parameters/parameter elements with name and value attributes, and parameters with an empty
    // name are dropped.
    list = doc.getElementsByTagName("ns_data_provider");
    if (list == null || list.getLength() == 0)
    {
      return;
    }
    
    for (int i=0; i<list.getLength(); i++)
    {
      providerNode = list.item(i);
      String id = XMLDOMParser.getAttribute(providerNode, "id");
      if (id == null || id.length() == 0)
      {
        // NS data provider must have an id attribute.
        log.severe("Non-Spatial data provider must have an id attribute.");
        continue;
      }
      
      String className = XMLDOMParser.getAttribute(providerNode, "class");
      if (className == null || className.length() == 0)
      {
        // NS data provider must have a class attribute.
        log.severe("Non-Spatial data provider must have a class attribute.");
        continue;
      }
      
      // obtain parameters
      Properties params = new Properties();
      Node paramsNode = XMLDOMParser.getSubElement(providerNode, "parameters");
      if (paramsNode != null)
      {
        ArrayList<Node> paramNodes = XMLDOMParser.getSubElements(paramsNode, "parameter");
        for (int i2=0; i2<paramNodes.size(); i2++)
        {
          Node node = paramNodes.get(i2);
          String key = XMLDOMParser.getAttribute(node, "name");
          String value = XMLDOMParser.getAttribute(node, "value");
          if (key != null && key.length() > 0)
          {
            params.put(key, value);
          }
        }
      }
      
      try
      {
        // A failed registration is logged and the remaining providers are still registered.
        NSDataProviderMgr.registerProvider(id, className, params);
        log.finest("Non-Spatial Data Provider registered: " + id);
      }
      catch (Exception ex)
      {
        log.severe("Failure registering Non-Spaital Data Provider: " + id);
        log.severe(ex.getMessage());
      }    
    }
  }
  
  public void registerSDataProviders(Document doc)
  {
    NodeList list;
    Node providerNode;
    
    // Handles s_data_provider elements by the same rules as the non-spatial providers, and also
    // tolerates a null parameter list.
    list = doc.getElementsByTagName("s_data_provider");
    if (list == null || list.getLength() == 0)
    {
      return;
    }
    
    for (int i=0; i<list.getLength(); i++)
    {
      providerNode = list.item(i);
      String id = XMLDOMParser.getAttribute(providerNode, "id");
      if (id == null || id.length() == 0)
      {
        // S data provider must have an id attribute.
        log.severe("Spatial data provider must have an id attribute.");
        continue;
      }

      String className = XMLDOMParser.getAttribute(providerNode, "class");
      if (className == null || className.length() == 0)
      {
        // S data provider must have a class attribute.
        log.severe("Spatial data provider must have a class attribute.");
        continue;
      }

      // obtain parameters
      Properties params = new Properties();
      Node paramsNode = XMLDOMParser.getSubElement(providerNode, "parameters");
      if (paramsNode != null)
      {
        ArrayList<Node> paramNodes = XMLDOMParser.getSubElements(paramsNode, "parameter");
        if (paramNodes != null)
        {
          for (int i2=0; i2<paramNodes.size(); i2++)
          {
            Node node = paramNodes.get(i2);
            String key = XMLDOMParser.getAttribute(node, "name");
            String value = XMLDOMParser.getAttribute(node, "value");
            if (key != null && key.length() > 0)
            {
              params.put(key, value);
            }
          }
        }
      }
      
      try
      {
        // A false result is silent; only a success is logged.
        boolean succ = SDataProviderMgr.registerProvider(id, className, null, params);
        if (succ)
        {
          log.finest("Spatial Data Provider registered: " + id);
        }
      }
      catch (Exception ex)
      {
        log.severe("Failure registering Spatial Data Provider: " + id);
        log.severe(ex.getMessage());
      }
    }
  }

  public MapDataSource getDefaultDataSource()
  {
    return defaultDataSource;
  }
  
  public void setDefaultDataSource(MapDataSource defaultDataSource)
  {
    this.defaultDataSource = defaultDataSource;
  }

  /**
   * Does this data source allow JDBC theme based FOI?
   */
  public boolean isJDBCThemeBasedFOIAllowed(String dataSource)
  {
    // An unknown data source name yields false.
    if (mapDataSources != null)
    {
      for (int i=0; i<mapDataSources.length; i++)
      {
        if (dataSource.equalsIgnoreCase(mapDataSources[i].name))
        {
          return mapDataSources[i].jdbcThemeBasedFOIAllowed;
        }
      }
    }
    return false;
  }
  
  private void loadMapCacheServerSettings(Document doc)
  {
    // map_tile_server is preferred, and the older map_cache_server element is used only when the
    // new one is absent.
    NodeList list = doc.getElementsByTagName("map_tile_server");
    if (list == null || list.getLength() == 0)
    {
      // check old configuration element map_cache_server
      list = doc.getElementsByTagName("map_cache_server");
    }
    if (list == null || list.getLength() == 0)
    {
      return;
    }
    
    XMLElement node = (XMLElement)list.item(0);
    
    // Only direct children are searched: tile_storage first, then the older cache_storage.
    NodeList cacheStorageNodes = node.getChildrenByTagName("tile_storage");
    
    if (cacheStorageNodes == null || cacheStorageNodes.getLength() == 0)
    {
      // check old configuration element (replaced by tile storage)
      cacheStorageNodes = node.getChildrenByTagName("cache_storage");
    }
    
    if (cacheStorageNodes == null || cacheStorageNodes.getLength() <= 0)
    {
      return;
    }
    
    XMLElement cacheStorage = (XMLElement)cacheStorageNodes.item(0);
    String defaultRootPath = cacheStorage.getAttribute("default_root_path");
    // A relative default_root_path is resolved against thisDir.
    if (!(new File(defaultRootPath).isAbsolute()))
    {
      defaultRootPath = resolveFileLocation(thisDir, defaultRootPath);
    }
    
    if (defaultRootPath != null && defaultRootPath.trim().length() > 0)
    {
      defaultRootPath = defaultRootPath.trim();
      if (!defaultRootPath.endsWith(File.separator))
      {
        defaultRootPath += File.separator;
      }
      // see if directory exists?
      File rootFolder = new File(defaultRootPath);
      // A missing directory is created (one level only). A path that exists but is not a
      // directory, or cannot be created, makes the root null.
      if (!(rootFolder.exists())
         || !rootFolder.isDirectory())
      {
        // attemp to create default root folder.
        if (!rootFolder.exists())
        {
          try
          {
        	if (rootFolder.mkdir())
        	{
              log.info("Created default root tile storage dir: " + defaultRootPath);
        	}
        	else
        	{
              // cannot create the directory.
              log.severe("Cannot create default cache root directory: " + 
            		         defaultRootPath);
              defaultRootPath = null;
        	}
          }
          catch (Exception ex)
          {
            log.severe("Exception creating default cache root directory: " + 
                       defaultRootPath + ", exception is" + ex.getMessage());
            defaultRootPath = null;
          }
        }
        else
        {
          log.severe("Invalid default cache root directory:" + defaultRootPath);
          defaultRootPath = null;
        }
      } // end of if
    } // end of if
    
    // Stored in a static field even when it is null, so the tile server then has no default root
    // instead of a stale one.
    CacheServerConfig.defaultCacheRoot = defaultRootPath;  
  }
  
  /**
   * Set logging options for a given component.
   * @param loggerName
   */
  private void setLoggingOptions(String loggerName, XMLElement logNode)
  {
    Properties props = new Properties();
    log.info("Setting logging options for " + loggerName);
    
    // Data source monitoring is only configured for the "MapViewer" logger. The interval defaults
    // to 5 and stays 5 when the attribute is missing or not a number.
    if (loggerName.equalsIgnoreCase("MapViewer"))
    {
      // set monitor data source
      Node npool = XMLDOMParser.getSubElement(logNode, "monitor_data_sources");
      if (npool != null)
      {
        if ("TRUE".equalsIgnoreCase(XMLDOMParser.getAttribute(npool, "value")))
        {
          // default interval is 5
          int i_dsInterval = 5; 
          try
          {
            i_dsInterval = Integer.parseInt(XMLDOMParser.getAttribute(npool, "interval"));
          }
          catch (Exception ex)
          {}
          
          //monitor data sources
          NativeOracleDataSource.setMonitoring(true, i_dsInterval);
        }
      } // end of monitor data sources
    }
    
    // log_level takes precedence over level; an empty attribute counts as absent.
    if (logNode.getAttribute("log_level") != null && logNode.getAttribute("log_level").length() > 0)
    {
        props.put("log_level", logNode.getAttribute("log_level"));
        log.info("setting logging level to " + logNode.getAttribute("log_level"));
    }
    else if (logNode.getAttribute("level") != null && logNode.getAttribute("level").length() > 0)
    {
        props.put("log_level", logNode.getAttribute("level"));
        log.info("setting logging level to " + logNode.getAttribute("level"));
    }
    if (logNode.getAttribute("log_thread_name") != null)
    {
        props.put("log_thread_name", logNode.getAttribute("log_thread_name"));
    }
    if (logNode.getAttribute("log_time") != null)
    {
        props.put("log_time", logNode.getAttribute("log_time"));
    }
    
    // Each log_output element names System.out, System.err or a file. Slots for nodes that are not
    // elements stay null in logOutputs.
    NodeList nl = logNode.getChildrenByTagName("log_output");
    String[] logOutputs = new String[nl.getLength()];
    if (nl != null && nl.getLength() > 0)
    {
      for (int i=0; i<nl.getLength(); i++)
      {
        PrintStream ps = null;
        Node outputNode = nl.item(i);
        if (outputNode.getNodeType() == Node.ELEMENT_NODE)
        {
          XMLElement outputElement = (XMLElement)outputNode;
          String output = outputElement.getAttribute("name");
          if (output.equalsIgnoreCase("System.out"))
          {
            ps = System.out;
            logOutputs[i] = "System.out";
          }
          else if (output.equalsIgnoreCase("System.err"))
          {
            ps = System.err; 
            logOutputs[i] = "System.err";
          }
          else
          {
            // assume that the output string represents a file name
            String fileName = resolveFileLocation(thisDir, output);
            
            // append process number
            if (multipleProcesses && RealWorker.getIslandProcessID() > 0)
            {
              // With process number 2, "mapviewer.log" becomes "mapviewer_2.log" and "mv" becomes
              // "mv_2"; process 0 gets no suffix.
              int last = fileName.lastIndexOf(".log");
              if (last > 0)
              {
                fileName = fileName.substring(0, last) + "_" + RealWorker.getIslandProcessID() + ".log";
              }
              else
              {
                fileName += "_" + RealWorker.getIslandProcessID();
              }
            }
            try
            {
              // Opening the stream creates or truncates the file, so an unwritable path fails here
              // and is left out. The stream is closed again, and only the file name is passed on.
              FileOutputStream fos = new FileOutputStream(fileName);
              ps = new PrintStream(fos);
              ps.close();
              logOutputs[i] = fileName;
            }
            catch (Exception ex)
            {
              ps = null;
              log.severe("could not create log output stream for " + fileName);
            }  
          }
        }
      }
    }
    
    // Level, thread-name and time options plus the output list are handed to LogFactory, which
    // applies them to the MapViewer loggers.
    LogFactory.setMapViewerGlobalConfigs(props, logOutputs);
  }
}// end of MapperConfig
