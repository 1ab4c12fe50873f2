/*
 * Holds the settings of one cached map tile layer, read from an XML element into public fields
 * that also have getters and setters. Every constructor except the no-argument one ends in init,
 * which reads the layer name and flags, then either an external map source served through an
 * adapter class or an internal one named by a data source and base map, then tile storage, the
 * coordinate system, tile image size, bound, zoom levels and security. A copy of the element is
 * kept as instance.conf under the cache root, and checkInstanceConfigLog re-parses it to delete
 * cached tiles whose settings changed. The settings can be written back as full XML, as client XML
 * or as JSON.
 */
package oracle.lbs.mapcache.config;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.MapperConfig;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.mapcache.MapSourceAdapter;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.BaseMap;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.theme.ThemeDefinition;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLPrintDriver;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
  * Configuration information for a cached map
  *
  */
public class CacheInstanceConfig
{
  /**
   * Shared by all instances; used for warnings about unreadable settings, files and adapter
   * classes.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);

  /**
   * Set to false by loadExternalMapSourceDef and true by loadInternalMapSourceDef; it picks which
   * source element getFullXMLString writes and whether init loads an adapter class.
   */
  public boolean isInternal = true;
  public String mapSourceName = null;
  /**
   * Code returned by Util.getImageFormat for the image_format attribute; getImageFormatString
   * turns it back into a name.
   */
  public int imageFormat = MapRequest.PNG_STREAM;
  /**
   * Only returned by getTransparentBG when transparent is also set; written as a hex bgcolor by
   * getInternalMapSourceXMLString when not transparent.
   */
  public Color backGroundColor = VisContext.DEFAULT_MAP_BACKGROUND;
  public String dataSource = null;
  public String baseMap = null;
  public String adapterClass = null;

  /**
   * Path of the jar holding the adapter class; it may be absolute or relative, and
   * loadAdapterClass prefixes adapterRoot when the path as given does not exist.
   */
  public String adapterClassPath = null;
  /**
   * Built in init as docRoot/WEB-INF/tileserver/adapterlibs/<dataSource>.<mapSourceName>.jar and
   * used when the element names no jar and no built-in adapter could be created.
   */
  public String defaultAdapterClassPath = null;

  /**
   * Size in bytes; loadCacheStorageDef only replaces it with a positive parsed value.
   */
  public long maxCacheSize = 0;//Unlimited
  /**
   * Upper-cased text as given, such as "512M", so getCacheStorageXMLString writes the same unit
   * back instead of the byte count.
   */
  private String maxCacheSizeString = null;
  /**
   * Ends with a separator and with the per-layer directory <dataSource>.<mapSourceName>;
   * checkInstanceConfigLog joins child names directly onto it, so the trailing separator is
   * required.
   */
  public String cacheRoot = null;

  public String baseURL = null;
  public CoordinateSystem coordinateSystem = null;

  /**
   * Set only by loadCacheBound, from four ordinates with min strictly below max; passed into every
   * zoom level definition.
   */
  public Rectangle2D cacheBound = null; //Cache Bound
  public Rectangle2D initCacheBound = null;
  public ZoomLevels zoomLevels = null;
  public boolean fetchUpperLevelTile = true;
  public String externalMapServiceURL = null;
  public String proxyHost = null;
  public String proxyPort = null;
  public String httpMethod = null;
  /**
   * Kept when the timeout attribute is missing or not an integer; handed to the adapter by
   * loadAdapterClass.
   */
  public int timeout = 15000;
  public MapSourceAdapter externalMapAdapter = null;
  public Properties extMapAdapterProp = null;
  /**
   * Negative parsed values are replaced by 1 in init; getFullXMLString writes the attribute only
   * when the value is above 1.
   */
  public int concurrentThreads = 3;
  public boolean transparent = false;

  public CacheInstanceSecurityConstraint securityConstraint = null;
  public int clippingBuffer = 0;

  public double httpHeaderExpires = 168; //7*24 hours
  public boolean delayRequests = true;

  /**
   * Set in init to cacheRoot + "instance.conf" once cacheRoot is final; methods that use it need
   * init to have run.
   */
  private String configLogFile = null;
  /**
   * The layer element printed by writeConfigLog; kept by reference, so attribute edits init makes
   * later on the same element appear in the log.
   */
  private XMLElement configElem = null;
  private String docRoot = null;
  public String adapterRoot = null;
  private String configRoot = null;
  private SRS srs = null;
  private boolean loadAdapterClass = true;

  public boolean isOnLine = true;
  /**
   * True only when the object is rebuilt from instance.conf by loadInstanceConfigLog; it skips the
   * name check, server checks, the adapter class check and adapter loading.
   */
  private boolean isConfigLog = false;

  public boolean antiAliasOn = true;

  public String tilesTable = null;
  /**
   * True for the constructors that take the data source from a database row; such configs may omit
   * internal_map_source and keep name and offline status from the constructor.
   */
  public boolean isDBConfig = false; //load from database
  // default tile image size, set in loadTileImageDef()
  private int tileImageWidth = -1;
  private int tileImageHeight = -1;
  /**
   * Whole XML document serialized as UTF-8 at the end of init, after init has edited its
   * attributes.
   */
  private String originalXmlDef = null;


  /**
   * Leaves every field at its default; clone uses it and then copies each field in.
   */
  public CacheInstanceConfig(){};

  /**
   * Used by the four- and five-argument public constructors and by loadInstanceConfigLog, the only
   * caller passing isConfigLog as true.
   */
  private CacheInstanceConfig(String docRoot, final String configRoot,
                             XMLDocument dom, XMLElement instEl,
                             boolean isInternal, boolean isConfigLog, boolean isDBConfig)
    throws OMSException
  {
    init(docRoot, configRoot, dom, instEl, isInternal, isConfigLog, isDBConfig);
  }

  /**
   * A non-blank dataSource makes this a database config: the name and offline status are read here
   * because init skips them when isDBConfig is true, and the trimmed name is upper-cased later in
   * init.
   */
  public CacheInstanceConfig(String docRoot, final String configRoot,
                             XMLDocument dom, XMLElement instEl,
                             String dataSource) throws OMSException
  {
    if(dataSource != null && dataSource.trim().length() > 0)
    {
      this.dataSource = dataSource.trim();
      mapSourceName = instEl.getAttribute("name");
      if(mapSourceName == null || mapSourceName.trim().length() <= 0)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06021"));
      // The name is later joined to the data source with a dot in cache directory and jar names,
      // so a dot inside it is rejected.
      if(mapSourceName.indexOf(".") >= 0)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06020") + "(" + mapSourceName + ")");
      mapSourceName = mapSourceName.trim();
      String temp = instEl.getAttribute("offline");
      if("true".equalsIgnoreCase(temp))
        isOnLine = false;
      // Passing false as the isInternal argument only sets the loadAdapterClass flag;
      // this.isInternal is decided by which map source element init finds.
      init(docRoot, configRoot, dom, instEl, false, false, true);
    }
    else
      init(docRoot, configRoot, dom, instEl, false, false, false);
  }

  /**
   * Plain file configuration: not a config log and not a database config.
   */
  public CacheInstanceConfig(String docRoot, final String configRoot,
                             XMLDocument dom, XMLElement instEl)
                             throws OMSException
  {
    this(docRoot, configRoot, dom, instEl, true, false, false);
  }

  /**
   * Builds a layer from a database row whose blob holds the adapter jar. For a non-internal layer
   * the blob is copied to adapterlibs/<dataSource>.<name>.jar before init; with configRoot null,
   * init takes adapterRoot from ConfigLoader.adapterRoot.
   */
  public CacheInstanceConfig(String docRoot, String dataSource, String mapSourceName,
                             boolean isInternal, String baseMap, Blob blob,
                             boolean isOnLine, String tilesTable,
                             XMLDocument dom, XMLElement instEl)
    throws OMSException
  {
    this.dataSource = dataSource;
    if(mapSourceName.indexOf(".") >= 0)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06020") + "(" + mapSourceName + ")");
    this.mapSourceName = mapSourceName;
    this.isInternal = isInternal;
    this.baseMap = baseMap;
    this.isOnLine = isOnLine;
    this.tilesTable = tilesTable;
    if(!isInternal)
    {
      // docRoot is joined without a separator, so it must already end with one.
      String adapterlibs = docRoot + "WEB-INF" + File.separator +
          "tileserver" + File.separator + "adapterlibs";
      File file = new File(adapterlibs);
      if(!file.exists())
        Util.createDirectory(adapterlibs);
      adapterClassPath = adapterlibs + File.separator +
          dataSource + "." + this.mapSourceName + ".jar";
      defaultAdapterClassPath = adapterClassPath;

      FileOutputStream fos = null;
      InputStream is = null;
      try
      {
        is = blob.getBinaryStream();
        byte buffer[] = new byte[1024];
        // When the first read returns no bytes, no file is created and adapterClassPath stays
        // null, which makes loadExternalMapSourceDef fall back to the element's adapter_class_path
        // attribute.
        int read = is.read(buffer);
        if(read > 0)
        {
          fos = new FileOutputStream(adapterClassPath);
          // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
          while(read > 0)
          {
            fos.write(buffer, 0, read);
            read = is.read(buffer);
          }
        }
        else
        {
          adapterClassPath = null;
        }
      }
      catch(Exception ex)
      {
        // Any read or write failure becomes an OMSException carrying the cause; the finally block
        // still closes both streams.
        throw new OMSException("Failed to load adapter jar lib from database", ex);
      }
      finally
      {
        // Close errors are swallowed so they cannot replace the result or the exception thrown
        // above.
        if(is != null)
        {
          try
          {
            is.close();
          }
          catch(Exception ex){}
        }
        if(fos != null)
        {
          try
          {
            fos.close();
          }
          catch(Exception ex){}
        }
      }
    }

    // Database config with isInternal argument true; init does not re-read the name or the offline
    // status.
    init(docRoot, null, dom, instEl, true, false, true);
  }

  /**
   * The boolean is passed through as the isInternal argument of the private constructor, which
   * init stores in the loadAdapterClass flag.
   */
  public CacheInstanceConfig(String docRoot, final String configRoot,
                             XMLDocument dom, XMLElement instEl, boolean loadAdapterClass)
                             throws OMSException
  {
    this(docRoot, configRoot, dom, instEl, loadAdapterClass, false, false);
  }

  public String getMapSourceName()
  {
    return mapSourceName;
  }

  public void setMapSourceName(String mapSourceName)
  {
    this.mapSourceName = mapSourceName;
  }

  /**
   * Needs configLogFile, which init or clone sets.
   */
  public boolean instanceConfigLogExist()
  {
    File file = new File(configLogFile);
    return file.exists();
  }


  /**
   * Prints configElem over instance.conf. Failures are logged as warnings and not thrown, so the
   * method returns normally; FileWriter does not create missing directories, so the write fails
   * and is only logged if cacheRoot does not exist.
   */
  public void writeConfigLog()
  {
    PrintWriter out = null;
    try
    {
      out = new PrintWriter(new FileWriter(configLogFile));
      configElem.print(out);
    }
    catch(Exception ex)
    {
      log.log(Level.WARNING, "Cannot write instance configuration log file. ("
              + configLogFile + ")", ex);
    }
    finally
    {
      if(out != null)
        out.close();
    }
  }


  //if configuration log is incompatible with the configuration,
  //rewrite the configuration log and delete all tiles in the cached map.
  public void checkInstanceConfigLog()
  {
    // A missing or unparsable log yields null, which is handled like a changed configuration and
    // clears every tile.
    CacheInstanceConfig logConfig = loadInstanceConfigLog();
    //configuration is changed, clear the cache
    if( logConfig == null ||
        imageFormat != logConfig.imageFormat ||
        !stringsAreEqual(baseMap, logConfig.baseMap) ||
        (isInternal && !stringsAreEqual(dataSource, logConfig.dataSource)) ||
        !stringsAreEqual(externalMapServiceURL, logConfig.externalMapServiceURL) ||
        transparent != logConfig.transparent
      )
    {
      // A change in format, base map, external URL or transparency, or in data source for internal
      // layers, invalidates all tiles. stringsAreEqual ignores case and surrounding blanks, so
      // "WORLD" and " world " match.
      Util.deleteAllFiles(cacheRoot);
      writeConfigLog();
      return;
    }

    //if any zoom level is changed, delete the zoom level directory
    String subdirs[] = new File(cacheRoot).list();
    for(int i=0; i<subdirs.length; i++)
    {
      File f = new File(cacheRoot + subdirs[i]);
      if( f.isDirectory() )
      {
        // A directory name that is not an integer leaves level at -1 and is then looked up as
        // level -1.
        int level = -1;
        try
        {
          level = Integer.parseInt(subdirs[i]);
        }
        catch(Exception ex){}

        if( zoomLevels.getZoomLevel(level) == null ||
            logConfig.zoomLevels.getZoomLevel(level) == null )
        {
          Util.deleteDir(cacheRoot + subdirs[i]);
        }
        else if( !zoomLevels.getZoomLevel(level).equals(
                logConfig.zoomLevels.getZoomLevel(level)))
        {
          Util.deleteDir(cacheRoot + subdirs[i]);
        }
      }
    }

    // Rewritten even when nothing changed, so the log matches the current settings afterwards
    // unless the write fails.
    writeConfigLog();
  }

  /**
   * Splits the first child's text on commas and whitespace; a null element or one with no child
   * yields an empty array. Example: "-180,-90, 180 90" gives {-180, -90, 180, 90}.
   */
  public static final double[] getOrdinatesFromNode(XMLElement node)
  {
    if(node != null && node.getFirstChild() != null)
      return parseCoordinates(node.getFirstChild().getNodeValue(), ", \n\t\r\f");
    else
      return new double[0];
  }

  /**
   * When no adapter exists yet, finds the jar (as given, then under adapterRoot), loads the class
   * through a new URLClassLoader whose parent is this class's loader and creates it with its
   * no-argument constructor. An adapter that already exists, such as a built-in one, is not
   * reloaded; every call then pushes URL, properties, proxy, timeout and HTTP method into it.
   */
  public void loadAdapterClass() throws OMSException
  {
    log.info(adapterClassPath);
    if(externalMapAdapter == null)
    {
      if(adapterClassPath == null)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06022") + "(" + adapterClass + ")");

      File adapterFile = new File(adapterClassPath);
      if(!adapterFile.exists())
      {
        //try the path relative to the adapter root
        adapterClassPath = adapterRoot + adapterClassPath;
        adapterFile = new File(adapterClassPath);
      }

      if(!adapterFile.exists())
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06022") + "(" + adapterClass + ")");

      try
      {
        URL[] urls = new URL[1];
        urls[0] = adapterFile.toURL();
        ClassLoader cl = this.getClass().getClassLoader();
        URLClassLoader newCl = new URLClassLoader(urls, cl);
        // The class name must match adapterClass exactly and the class must be a MapSourceAdapter,
        // or the cast fails and is reported below.
        Class adapterCls = newCl.loadClass(adapterClass);
        externalMapAdapter = (MapSourceAdapter)adapterCls.newInstance();
      }
      catch(Exception ex)
      {
        log.log(Level.WARNING, MSBundle.getMsg("MAPVIEWER-06022") + "(" + adapterClass + ")", ex);
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06022") + "(" + adapterClass + ")", ex);
      }
      catch(Error ex)
      {
        log.log(Level.WARNING, MSBundle.getMsg("MAPVIEWER-06022") + "(" + adapterClass + ")", ex);
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06022") + "(" + adapterClass + ")", ex);
      }
    }
    // Runs for both new and existing adapters, so changed settings reach the adapter on each call.
    externalMapAdapter.setMapServiceURL(externalMapServiceURL);
    externalMapAdapter.setProperties(extMapAdapterProp);
    externalMapAdapter.setProxyHost(proxyHost);
    externalMapAdapter.setProxyPort(proxyPort);
    externalMapAdapter.setConnectionTimeout(timeout);
    externalMapAdapter.setHTTPMethod(httpMethod);
  }


  /**
   * Builds the JSON by string concatenation. zoomLevel is the array position from
   * getAllZoomLevels, scale is written as a quoted string and the other sizes as numbers;
   * coordinateSystem and zoomLevels must be loaded.
   */
  public String toJSONClientConfig()
  {
    StringBuffer out = new StringBuffer(1000);
    out.append("{\"mapTileLayer\":\"" + mapSourceName + "\",");
    out.append("\"mapSource\":\"" + mapSourceName + "\",");
    out.append("\"dataSource\":\"" + dataSource + "\",");
    out.append("\"format\":\"" + getImageFormatString() + "\",");
    out.append("\"transparent\":" + transparent + ",");
    out.append("\"coordSys\":{");
    out.append("\"srid\":" + coordinateSystem.srid + ",");
    out.append("\"type\":\"" + coordinateSystem.getTypeString() + "\",");
    out.append("\"distConvFactor\":" + coordinateSystem.getDistanceConversionFactor() + ",");
    out.append("\"minX\":" + coordinateSystem.minX + ",");
    out.append("\"minY\":" + coordinateSystem.minY + ",");
    out.append("\"maxX\":" + coordinateSystem.maxX + ",");
    out.append("\"maxY\":" + coordinateSystem.maxY + "},");

    out.append("\"zoomLevels\":");
    out.append("[");
    ZoomLevelDefinition[] zoomLevelDefs = zoomLevels.getAllZoomLevels();
    for(int i=0; i<zoomLevelDefs.length; i++)
    {
      // A comma goes before every element except the first, giving a valid array for any count
      // including zero.
      if(i>0)
        out.append(",");
      out.append("{");
      out.append("\"zoomLevel\":" + i + ",");
      out.append("\"name\":\"" + zoomLevelDefs[i].levelName + "\",");
      out.append("\"scale\":\"" +zoomLevelDefs[i].getScale() + "\",");
      out.append("\"tileWidth\":" + zoomLevelDefs[i].getTileWidth() + ",");
      out.append("\"tileHeight\":" + zoomLevelDefs[i].getTileHeight() + ",");
      out.append("\"tileImageWidth\":" + zoomLevelDefs[i].getTileImageWidth() + ",");
      out.append("\"tileImageHeight\":" + zoomLevelDefs[i].getTileImageHeight());
      out.append("}");
    }
    out.append("]");
    out.append("}");

    return out.toString();
  }

  /**
   * Carries the same data as toJSONClientConfig; a null level name becomes an empty attribute
   * instead of the text null.
   */
  public String toXMLClientConfig()
  {
    StringBuffer out = new StringBuffer(1000);
    out.append("<map_tile_layer name=\"" + mapSourceName + "\" data_source=\"" + dataSource +
               "\" format=\"" + getImageFormatString() + "\" transparent=\"" + transparent + "\">\n");
    out.append("  " + coordinateSystem.toXMLString(true) + "\n");
    ZoomLevelDefinition[] zoomLevelDefs = zoomLevels.getAllZoomLevels();
    out.append("  <zoom_levels>\n");
    for(int i=0; i<zoomLevelDefs.length; i++)
    {
      out.append("    <zoom_level level=\"" + i + "\" ");
      out.append("name=\"" + (zoomLevelDefs[i].levelName == null ? "" : zoomLevelDefs[i].levelName) + "\" ");
      out.append("scale=\"" +zoomLevelDefs[i].getScale() + "\" ");
      out.append("tile_width=\"" + zoomLevelDefs[i].getTileWidth() + "\" ");
      out.append("tile_height=\"" + zoomLevelDefs[i].getTileHeight() + "\" ");
      out.append("tile_image_width=\"" + zoomLevelDefs[i].getTileImageWidth() + "\" ");
      out.append("tile_image_height=\"" + zoomLevelDefs[i].getTileImageHeight() + "\"/>\n");
    }
    out.append("  </zoom_levels>\n");
    out.append("</map_tile_layer>\n");

    return out.toString();
  }

  /**
   * Case-insensitive match against the maps the server lists for the data source; a listing error
   * or null result returns false. name must not be null.
   */
  public boolean baseMapExists(String dataSourceName, String name)
  {
    String[] maps = null;
    try
    {
      maps = oms.server.listMaps(dataSourceName);
    }
    catch(Exception ex)
    {
      log.log(Level.WARNING, "Cannot list base maps.", ex);
      maps = null;
    }
    if(maps == null)
      return false;
    for(int i=0; i<maps.length; i++)
    {
      if(name.equalsIgnoreCase(maps[i]))
        return true;
    }

    return false;
  }

  /**
   * The field is changed before the database update, so the in-memory status changes even when the
   * update fails. The row is found by mapSourceName, which init upper-cases, and is_online gets
   * YES or NO, followed by a commit.
   */
  public void setOnLineStatus(boolean onLine) throws OMSException
  {
    isOnLine = onLine;
    Connection conn = null;
    Exception ex1 = null;
    try
    {
      conn = DSUtil.getDBConnection(dataSource, null);
      PreparedStatement stmt = conn.prepareStatement(
          "update user_sdo_cached_maps set is_online =? where name=?");
      String name = mapSourceName;
      if(onLine)
        stmt.setString(1, "YES");
      else
        stmt.setString(1, "NO");
      stmt.setString(2,name);
      stmt.execute();
      stmt.close();
      conn.commit();
    }
    catch(Exception ex)
    {
      ex1 = ex;
    }
    finally{try{conn.close();}catch(Exception ex){}}
    // Thrown only after the finally block has closed the connection, with the first failure as the
    // cause.
    if(ex1 != null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06023") + "(" + dataSource +
                           "," + mapSourceName + ")", ex1);

  }

  public boolean isIsInternal()
  {
    return isInternal;
  }

  public int getImageFormat()
  {
    return imageFormat;
  }

  public void setImageFormat(int imageFormat)
  {
    this.imageFormat = imageFormat;
  }

  public Color getBackGroundColor()
  {
    return backGroundColor;
  }

  public void setBackGroundColor(Color backGroundColor)
  {
    this.backGroundColor = backGroundColor;
  }

  public String getDataSource()
  {
    return dataSource;
  }

  public void setDataSource(String dataSource)
  {
    this.dataSource = dataSource;
  }

  /**
   * Zero before zoom levels are loaded.
   */
  public int getNumZoomLevels()
  {
    return (zoomLevels == null ? 0 : zoomLevels.getZoomLevelsCount());
  }

  public String getBaseMap()
  {
    return baseMap;
  }

  public void setBaseMap(String baseMap)
  {
    this.baseMap = baseMap;
  }

  public String getAdapterClass()
  {
    return adapterClass;
  }

  //could be relative path or absolute path
  public String getAdapterClassPath()
  {
    return adapterClassPath;
  }

  public long getMaxCacheSize()
  {
    return maxCacheSize;
  }

  public String getCacheRoot()
  {
    return cacheRoot;
  }

  public void setCacheRoot(String cacheRoot)
  {
    this.cacheRoot = cacheRoot;
  }

  public String getBaseURL()
  {
    return baseURL;
  }

  public CoordinateSystem getCoordinateSystem()
  {
    return coordinateSystem;
  }

  public void setCoordinateSystem(CoordinateSystem cs)
  {
    coordinateSystem = cs;
  }

  //may be null
  public Rectangle2D getCacheBound()
  {
    return cacheBound;
  }

  public Rectangle2D getInitCacheBound()
  {
    return initCacheBound;
  }

  public ZoomLevels getZoomLevels()
  {
    return zoomLevels;
  }

  public void setZoomLevels(ZoomLevels zoomLevels)
  {
    this.zoomLevels = zoomLevels;
  }

  //flag indicating whether larger tiles may be fetched (fetch_larger_tiles attribute)
  public boolean isFetchUpperLevelTile()
  {
    return fetchUpperLevelTile;
  }

  //
  //for external map source only
  //
  public String getExternalMapServiceURL()
  {
    return externalMapServiceURL;
  }

  public MapSourceAdapter getExternalMapAdapter()
  {
    return externalMapAdapter;
  }

  public Properties getExtMapAdapterProp()
  {
    return extMapAdapterProp;
  }

  public int getConcurrentThreads()
  {
    return concurrentThreads;
  }

  public boolean isTransparent()
  {
    return transparent;
  }

  public void setTransparent(boolean transparent)
  {
    this.transparent = transparent;
  }

  public String getDocRoot()
  {
    return docRoot;
  }

  public String getAdapterRoot()
  {
    return adapterRoot;
  }

  public boolean isIsOnLine()
  {
    return isOnLine;
  }

  public boolean isAntiAliasOn()
  {
    return antiAliasOn;
  }

  public void setAntiAliasOn(boolean antiAliasOn)
  {
    this.antiAliasOn = antiAliasOn;
  }

  public String getTilesTable()
  {
    return tilesTable;
  }

  public boolean isIsDBConfig()
  {
    return isDBConfig;
  }

  public int getTileImageWidth()
  {
    return tileImageWidth;
  }

  public int getTileImageHeight()
  {
    return tileImageHeight;
  }

  public void setTileImageWidth(int tileImageWidth)
  {
    this.tileImageWidth = tileImageWidth;
  }

  public void setTileImageHeight(int tileImageHeight)
  {
    this.tileImageHeight = tileImageHeight;
  }


  /**
   * Returns the background color only when transparent is set and a color exists, else null. With
   * bgcolor="none" the default background color is kept, so this returns
   * VisContext.DEFAULT_MAP_BACKGROUND.
   */
  public Color getTransparentBG()
  {
    return (transparent && backGroundColor != null ? backGroundColor : null);
  }

  /**
   * init drops an empty constraint, so a layer without rules takes the first return and allows
   * every request.
   */
  public boolean isAllowed(String userId, int zoomLevel, Rectangle2D bounds)
  {
    if(securityConstraint == null)
      return true;

    return securityConstraint.isAllowed(userId, zoomLevel, bounds);
  }


  /**
   * Order matters: the name and data source must be set before the default jar and cache paths are
   * built, the cache root before configLogFile, and the coordinate system, tile image size and
   * bound before zoom levels, because each zoom level definition takes them. Any OMSException
   * aborts construction.
   */
  private void init(String docRoot, final String configRoot,
                    XMLDocument dom, XMLElement instEl, boolean isInternal,
                    boolean isConfigLog, boolean isDBConfig)
    throws OMSException
  {
    this.isDBConfig = isDBConfig;
    this.docRoot = docRoot;
    this.configRoot = configRoot;
    // The isInternal argument is used only here.
    loadAdapterClass = isInternal;
    this.isConfigLog = isConfigLog;
    // When rebuilding from instance.conf the name is neither read nor checked; that object serves
    // only for comparisons in checkInstanceConfigLog.
    if(!this.isConfigLog)
    {
      //for custom map when loaded from database, the name attribute is already set
      if(!isDBConfig)
      {
        mapSourceName = instEl.getAttribute("name");
        if(mapSourceName.indexOf(".") >= 0)
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-06020") + "(" + mapSourceName + ")");
      }
      if(mapSourceName == null || mapSourceName.trim().length() == 0)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06021"));
      // Upper-cased, so "roads" and "ROADS" name the same layer and the same cache directory.
      mapSourceName = mapSourceName.trim().toUpperCase();
    }

    if(!isDBConfig)
    {
      //for custom map, this is loaded from database, the offline status is already set
      String statusStr = instEl.getAttribute("offline");
      if("true".equalsIgnoreCase(statusStr))
        isOnLine = false;
    }

    // Relative adapter jar paths are resolved against this root.
    if(this.configRoot != null)
      adapterRoot = this.configRoot;
    else
      adapterRoot = ConfigLoader.adapterRoot ;

    //image format
    String format = instEl.getAttribute("image_format");
    imageFormat = Util.getImageFormat(format);

    try
    {
      // A missing attribute makes parseDouble throw, which is ignored, leaving 168.
      httpHeaderExpires = Double.parseDouble(instEl.getAttribute("http_header_expires"));
    }
    catch(Exception ex){}

    String flag = instEl.getAttribute("fetch_larger_tiles");
    // Only an explicit FALSE in any case, trimmed, turns fetching of larger tiles off.
    if(flag != null && "FALSE".equalsIgnoreCase(flag.trim()))
      fetchUpperLevelTile = false;

    try
    {
      concurrentThreads = Integer.parseInt(instEl.getAttribute("concurrent_fetching_threads"));
    }
    catch(Exception ex){}
    // Only negatives are changed; zero is kept.
    if(concurrentThreads < 0) concurrentThreads = 1;

    flag = instEl.getAttribute("delay_requests");
    // Anything other than "false" in any case, including a missing attribute, enables delays;
    // unlike fetch_larger_tiles the value is not trimmed.
    if("false".equalsIgnoreCase(flag))
      delayRequests = false;
    else
      delayRequests = true;

    configElem = instEl;

    //set default adapter class path
    String adapterlibs = this.docRoot + "WEB-INF" + File.separator +
        "tileserver" + File.separator + "adapterlibs";
    File file = new File(adapterlibs);
    if(!file.exists())
      Util.createDirectory(adapterlibs);
    defaultAdapterClassPath =  adapterlibs + File.separator +
                               dataSource + "." + mapSourceName + ".jar";

    // external_map_source takes precedence over internal_map_source, and only the first element of
    // each is read.
    NodeList extMap = instEl.getChildrenByTagName("external_map_source");
    if(extMap != null && extMap.getLength() > 0)
    {
      loadExternalMapSourceDef((XMLElement)extMap.item(0));
    }
    else
    {
      extMap = instEl.getChildrenByTagName("internal_map_source");
      XMLElement mapEl = null;
      if(extMap != null && extMap.getLength() > 0)
      {
        mapEl = (XMLElement)extMap.item(0);
        loadInternalMapSourceDef(mapEl, isDBConfig);
      }
      else
      {
        // A database config may have neither element; isInternal then keeps its default true and
        // the data source and base map from the constructor.
        if(!isDBConfig) //database configurations need no internal_map_source tag
        {
          log.warning(MSBundle.getMsg("MAPVIEWER-06024"));
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-06024"));
        }
      }
      //set data_source and base_map back to the current values
      if(mapEl == null)
      {
        // Creating the element when absent makes instance.conf and the saved XML record the
        // current data source and base map, as trimmed and upper-cased by
        // loadInternalMapSourceDef.
        mapEl = (XMLElement)dom.createElement("internal_map_source");
        instEl.appendChild(mapEl);
      }
      mapEl.setAttribute("data_source", dataSource);
      mapEl.setAttribute("base_map", baseMap);
    }
    // Also normalizes the external-source case, where dataSource is not upper-cased elsewhere.
    if(dataSource != null)
      dataSource = dataSource.toUpperCase();
    if(mapSourceName != null)
      mapSourceName = mapSourceName.toUpperCase();

    XMLElement e = null;
    extMap = instEl.getChildrenByTagName("tile_storage");
    if(extMap == null || extMap.getLength() == 0) //try the old config tag
      extMap = instEl.getChildrenByTagName("cache_storage");
    if(extMap != null && extMap.getLength() > 0)
    {
      loadCacheStorageDef((XMLElement)extMap.item(0));
    }

    // Default root when tile_storage gave none or an invalid one. Example with docRoot "/app/",
    // data source MVDEMO and name WORLD on a system using '/': "/app/tilecache/MVDEMO.WORLD/".
    if(cacheRoot == null || cacheRoot.trim().length() == 0)
    {
      if(CacheServerConfig.defaultCacheRoot != null)
        cacheRoot = CacheServerConfig.defaultCacheRoot + dataSource + "." + mapSourceName + File.separator;
      else
        cacheRoot = this.docRoot + "tilecache" +
                    File.separator + dataSource + "." + mapSourceName + File.separator;
    }

    configLogFile = cacheRoot + "instance.conf";
    extMap = instEl.getChildrenByTagName("coordinate_system");
    // coordinate_system is required, and the tile image, bound and zoom levels are read only
    // inside this branch because the zoom levels depend on them.
    if(extMap != null && extMap.getLength() > 0)
    {
      e = (XMLElement)extMap.item(0);
      coordinateSystem = loadCoordinateSystemDef(e, srs);

      //load tile image size
      extMap = instEl.getChildrenByTagName("tile_image");
      // Optional here: without tile_image both sizes stay -1, which loadZoomLevelsDef rejects when
      // it must generate levels.
      if(extMap != null && extMap.getLength() > 0)
      {
        e = (XMLElement)extMap.item(0);
        loadTileImageDef(e);
      }

      extMap = instEl.getChildrenByTagName("tile_bound");
      if(extMap == null || extMap.getLength() == 0) //try the old config tag
        extMap = instEl.getChildrenByTagName("cache_bound");
      if(extMap != null && extMap.getLength() > 0)
      {
        e = (XMLElement)extMap.item(0);
        loadCacheBound(e);
      }

      extMap = instEl.getChildrenByTagName("zoom_levels");
      if(extMap != null && extMap.getLength() > 0)
      {
        e = (XMLElement)extMap.item(0);
        loadZoomLevelsDef(dom, e);
      }
      else
      {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06025"));
      }
    }
    else
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06026"));
    }

    // Read after zoom levels because the constraint is sized by the zoom level count.
    extMap = instEl.getChildrenByTagName("security_constraint");
    if(extMap != null && extMap.getLength() > 0)
    {
      e = (XMLElement)extMap.item(0);
      securityConstraint = new CacheInstanceSecurityConstraint(e, zoomLevels.getZoomLevelsCount());
      if(securityConstraint.isEmpty())
        securityConstraint = null;
    }

    // A jar that cannot be found or loaded aborts construction here.
    if(!this.isInternal && !isConfigLog)
      loadAdapterClass();

    //save original xml definition
    saveXmlDocContents(dom);
  }


  /**
   * Serializes the whole document in memory; a failure is only logged and leaves originalXmlDef
   * null.
   */
  private void saveXmlDocContents(Document doc)
  {
    try
    {
      ByteArrayOutputStream os  = new ByteArrayOutputStream(4096);
      XMLPrintDriver pr = new XMLPrintDriver( os );
      pr.setEncoding("utf-8");
      pr.printDocument((XMLDocument)doc);
      pr.close();

      originalXmlDef = os.toString();
    }
    catch(Exception ex)
    {
      log.log(Level.WARNING, "error converting XML DOM to string", ex);
    }
  }

  /**
   * Proxy settings default to empty strings, not null. Only GET in any case is kept as given for
   * the request method; "get" stays "get", while a missing value or "PUT" becomes "POST".
   */
  private void loadExternalMapSourceDef(XMLElement extMapEl) throws OMSException
  {
    isInternal = false;
    adapterClass = extMapEl.getAttribute("adapter_class");
    externalMapServiceURL = extMapEl.getAttribute("url");
    proxyHost = extMapEl.getAttribute("proxy_host");
    if(proxyHost == null) proxyHost = "";
    proxyPort = extMapEl.getAttribute("proxy_port");
    if(proxyPort == null) proxyPort = "";
    try
    {
      // Missing or non-integer values keep the current timeout.
      timeout = Integer.parseInt(extMapEl.getAttribute("timeout"));
    }
    catch(Exception ex){}

    httpMethod = extMapEl.getAttribute("request_method");
    if(httpMethod == null || !httpMethod.equalsIgnoreCase("GET"))
      httpMethod = "POST";
    // File configs always read adapter_class_path; database configs read it only when the blob
    // gave no jar. With an empty path, a class in the oracle.lbs.mapcache.adapter package is
    // created directly from the classpath, and failing that the default jar path is used.
    if(!isDBConfig || adapterClassPath == null)
    {
      adapterClassPath = extMapEl.getAttribute("adapter_class_path");
      if(adapterClassPathIsEmpty())
      {
        //Try to use default built-in adapter
        if(adapterClass.startsWith("oracle.lbs.mapcache.adapter"))
        {
          try
          {
            externalMapAdapter = (MapSourceAdapter)Class.forName(adapterClass).newInstance();
          }
          catch(Exception ex){}
        }
        // A non-null adapter makes loadAdapterClass skip jar loading and only configure it.
        if(externalMapAdapter == null)
          adapterClassPath = defaultAdapterClassPath;
      }
    }

    if(isDBConfig)
    {
      // For database configs the jar comes from the blob, so the attribute is removed from the
      // DOM, and instance.conf and the saved XML omit it.
      extMapEl.removeAttribute("adapter_class_path");
    }

    if(!isConfigLog)
    {
      // A config log may lack the adapter class; every other configuration must name one.
      if(adapterClass == null || adapterClass.trim().length() == 0)
      {
        log.warning(MSBundle.getMsg("MAPVIEWER-06027") + "(" + dataSource +
                    "," + mapSourceName + ")");
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06027") + "(" + dataSource +
                            "," + mapSourceName + ")");
      }
    }
    String flag = extMapEl.getAttribute("transparent");
    // Only "true" in any case makes the layer transparent.
    transparent =  "true".equalsIgnoreCase(flag);

    try
    {
      clippingBuffer = Integer.parseInt(extMapEl.getAttribute("clipping_buffer"));
    }
    catch(Exception ex){}

    NodeList extMap = extMapEl.getChildrenByTagName("properties");
    if(extMap != null && extMap.getLength() > 0)
    {
      loadProperties((XMLElement)extMap.item(0));
    }
  }

  /**
   * Maps each property name to its trimmed value; extMapAdapterProp stays null when there are no
   * property children. A blank name is only logged, names are not trimmed, and a repeated name
   * replaces the earlier value.
   */
  private void loadProperties(XMLElement extMapEl)
  {
    NodeList extMap = extMapEl.getChildrenByTagName("property");
    if(extMap == null || extMap.getLength() == 0)
      return;
    extMapAdapterProp = new Properties();
    for(int i=0; i<extMap.getLength(); i++)
    {
      XMLElement e = (XMLElement)extMap.item(i);
      String name = e.getAttribute("name");
      if(name == null || name.trim().length() == 0)
      {
        log.warning(MSBundle.getMsg("MAPVIEWER-06028"));
      }
      String value = e.getAttribute("value");
      if(value != null) value = value.trim();
      extMapAdapterProp.put(name, value);
    }
  }

  /**
   * Width and height must both parse as positive integers; a missing attribute fails the parse and
   * gives the same exception.
   */
  private void loadTileImageDef(XMLElement tileImgEl) throws OMSException
  {
    //tile image size
    String widthStr = tileImgEl.getAttribute("width");
    try
    {
      tileImageWidth = Integer.parseInt(widthStr);
    }
    catch(Exception ex)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06029"));
    }
    String heightStr = tileImgEl.getAttribute("height");
    try
    {
      tileImageHeight = Integer.parseInt(heightStr);
    }
    catch(Exception ex)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06029"));
    }
    if(tileImageWidth <= 0)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06029"));
    if(tileImageHeight <= 0)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06029"));
  }

  //determine whether two strings are equal;
  //treat null as empty string
  private boolean stringsAreEqual(String str1, String str2)
  {
    // Example: null and "  " compare equal because the blank value trims to "".
    if(str1 == null) str1 = "";
    else str1 = str1.trim();
    if(str2 == null) str2 = "";
    else str2 = str2.trim();
    return str1.equalsIgnoreCase(str2);
  }

  /**
   * Parses instance.conf without validation, dropping whitespace and sending parser errors to
   * System.err. The root is map_tile_layer or the older cache_instance, and the result is null on
   * any IO, parse or construction failure or when neither element exists.
   */
  private CacheInstanceConfig loadInstanceConfigLog()
  {
    FileReader fr = null;
    DOMParser parser = null;
    XMLDocument doc = null;
    CacheInstanceConfig cacheInstConfig = null;
    try
    {
      fr = new FileReader(configLogFile);
      parser = new DOMParser();
      parser.setErrorStream(System.err);
      parser.setValidationMode(0);
      parser.setPreserveWhitespace(false);
      parser.showWarnings(true);
      parser.parse(fr);
      doc =  parser.getDocument();

      XMLElement mapTileLayer = null;
      NodeList l = doc.getChildrenByTagName("map_tile_layer");
      if(l != null && l.getLength() > 0)
      {
        mapTileLayer = (XMLElement)l.item(0);
      }
      else //try the old tag
      {
        l = doc.getChildrenByTagName("cache_instance");
        if(l != null && l.getLength() > 0)
        {
          mapTileLayer = (XMLElement)l.item(0);
        }
      }
      if(mapTileLayer != null)
      {
        // This nested object runs init with isConfigLog true, so it skips server checks and
        // adapter loading.
        cacheInstConfig = new CacheInstanceConfig(docRoot, null, doc, mapTileLayer, false, true, false);
      }
    }
    catch(IOException ex)
    {
      log.log(Level.WARNING, "Unable to open configuration file. (" +
              configLogFile + ")", ex);
      cacheInstConfig = null;
    }
    catch(Exception ex)
    {
      log.log(Level.WARNING, "Error in parsing configuration file. (" +
              configLogFile + ")", ex);
      cacheInstConfig = null;
    }
    finally
    {
      // fr is null when the file could not be opened; the resulting exception is swallowed here.
      try{fr.close();}catch(Exception ex){}
    }

    return cacheInstConfig;
  }

  /**
   * Explicit zoom_level children are built in document order; otherwise levels are generated from
   * a count and a scale or tile width range. coordinateSystem, tile image sizes and cacheBound
   * must already be set, which init's order ensures.
   */
  protected void loadZoomLevelsDef(XMLDocument dom, XMLElement zoomLevelsEl) throws OMSException
  {
    NodeList zooms = zoomLevelsEl.getChildrenByTagName("zoom_level");
    if(zooms != null && zooms.getLength() > 0)
    {
      zoomLevels = new ZoomLevels();
      for(int i=0; i<zooms.getLength(); i++)
      {
        XMLElement e = (XMLElement)zooms.item(i);
        ZoomLevelDefinition zoomDef = new ZoomLevelDefinition(coordinateSystem, dom, e, fetchUpperLevelTile, tileImageWidth, tileImageHeight, cacheBound);
        zoomLevels.addZoomLevel(zoomDef);
      }
    }
    else
    {
      int levels = 0;
      double minScale = 0;
      double maxScale = 0;
      double minTileWidth = 0;
      double maxTileWidth = 0;
      double minTileHeight = 0;
      double maxTileHeight = 0;

      try
      {
        levels = Integer.parseInt(zoomLevelsEl.getAttribute("levels"));
      }
      catch(Exception ex){}

      try
      {
        minScale = Double.parseDouble(zoomLevelsEl.getAttribute("min_scale"));
      }
      catch(Exception ex){}
      try
      {
        maxScale = Double.parseDouble(zoomLevelsEl.getAttribute("max_scale"));
      }
      catch(Exception ex){}
      try
      {
        minTileWidth = Double.parseDouble(zoomLevelsEl.getAttribute("min_tile_width"));
      }
      catch(Exception ex){}
      try
      {
        maxTileWidth = Double.parseDouble(zoomLevelsEl.getAttribute("max_tile_width"));
      }
      catch(Exception ex){}
      // && binds tighter than ||: the count must be non-zero and either both scales or both tile
      // widths positive. Example: levels=10, min_scale=1000, max_scale absent and no widths fails
      // and throws.
      if(levels != 0 && (minScale > 0 && maxScale > 0 ||
                         minTileWidth > 0 && maxTileWidth > 0))
      {
        // the tile image size is required to generate the zoom levels
        if(tileImageWidth <= 0)
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-06029"));      
        if(tileImageHeight <= 0)
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-06029"));
        
        zoomLevels = new ZoomLevels(coordinateSystem, dom, zoomLevelsEl, levels,
                                    minScale, maxScale, minTileWidth, maxTileWidth, 
                                    tileImageWidth, tileImageHeight,
                                    fetchUpperLevelTile, cacheBound);
      }
      else
      {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06030"));
      }
    }
  }

  /**
   * Expects four numbers minX, minY, maxX, maxY in the first coordinates child. Example:
   * "0,0,100,50" gives a rectangle at (0,0) with width 100 and height 50; any other count or a min
   * not strictly below its max is only logged.
   */
  private void loadCacheBound(XMLElement cacheBoundEl)
  {
    NodeList l = cacheBoundEl.getChildrenByTagName("coordinates");
    if(l != null && l.getLength() > 0)
    {
      XMLElement e = (XMLElement)l.item(0);
      double[] ordinates = getOrdinatesFromNode(e);
      if(ordinates == null || ordinates.length != 4)
      {
        log.warning("Invalid initialization tile bound.");
      }
      else
      {
        if(ordinates[0] < ordinates[2] && ordinates[1] < ordinates[3])
          cacheBound = new Rectangle2D.Double(ordinates[0], ordinates[1],
                                              ordinates[2]-ordinates[0],
                                              ordinates[3]-ordinates[1]);
        else
          log.warning("Invalid initialization tile bound.");
      }
    }
  }

  /**
   * @return double array of coordinates
   */
  private static final double[] parseCoordinates(String coordString, String regex)
  {
    // regex is a set of delimiter characters for StringTokenizer, not a regular expression. The
    // array doubles from 8 when full and is trimmed when the tokenizer runs out; ten values grow
    // it to 16 and return 10. A non-numeric token throws NumberFormatException to the caller.
    int count = 0;
    double[] dimArr = new double[8];
    StringTokenizer tokenizer = new StringTokenizer(coordString, regex);
    double d;
    try
    {
      while (true)
      {
        d = Double.parseDouble(tokenizer.nextToken());
        if (count >= dimArr.length)
        {
          // extend the array
          double[] arr = new double[dimArr.length * 2];
          System.arraycopy(dimArr, 0, arr, 0, dimArr.length);
          dimArr = arr;
        }
        dimArr[count++] = d;
      }
    }
    catch (NoSuchElementException nsee)
    {
      // trim to the currently used length.
      double[] arr = new double[count];
      System.arraycopy(dimArr, 0, arr, 0, count);
      return arr;
    }
  }

  /**
   * The four bounds must all parse, with min strictly below max; a blank srid counts as absent. An
   * SRS is looked up only when none is passed and an srid is given; an unparsable srid stays -1,
   * for which getSRS returns null.
   */
  private CoordinateSystem loadCoordinateSystemDef(XMLElement cs, SRS srs) throws OMSException
  {
    int srid = -1;
    String srsId = cs.getAttribute("srid");
    if(srsId != null && srsId.trim().length() == 0)
      srsId = null;
    double minX = 0;
    double minY = 0;
    double maxX = 0;
    double maxY = 0;

    String str = cs.getAttribute("minX");
    try
    {
      minX = Double.parseDouble(str);
    }
    catch(Exception ex)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06031") + "minX");
    }
    str = cs.getAttribute("maxX");
    try
    {
      maxX = Double.parseDouble(str);
    }
    catch(Exception ex)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06031") + "maxX");
    }
    str = cs.getAttribute("minY");
    try
    {
      minY = Double.parseDouble(str);
    }
    catch(Exception ex)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06031") + "minY");
    }
    str = cs.getAttribute("maxY");
    try
    {
      maxY = Double.parseDouble(str);
    }
    catch(Exception ex)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06031") + "maxY");
    }
    if(minX >= maxX)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06031") + "minX>=maxX");

    if(minY >= maxY)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06031") + "minY>=maxY");

    if(srs == null && srsId != null)
    {
      try
      {
        srid = Integer.parseInt(srsId);
      }
      catch(Exception ex){}
      // dataSource is upper-cased by this point, so the lookup uses the normalized name.
      srs = getSRS(srid, dataSource);
    }

    CoordinateSystem thisCoordinateSystem =
        new CoordinateSystem(srid, srs, minX, maxX, minY, maxY);
    return thisCoordinateSystem;
  }

  /**
   * K, M and G multiply by 1024, 1024² and 1024³ after upper-casing, so "512M" gives 536870912
   * bytes and "2g" gives 2147483648. An unparsable value leaves both fields unchanged, and a zero
   * result sets only the string.
   */
  private void loadCacheStorageDef(XMLElement extMap)
  {
    String str = extMap.getAttribute("max_cache_size");
    long cacheSize = 0;
    if(str != null && str.trim().length() > 0)
    {
      str = str.trim().toUpperCase();
      try
      {
        if(str.endsWith("K"))
          cacheSize = Long.parseLong(str.substring(0, str.length()-1))*1024;
        else if(str.endsWith("M"))
          cacheSize = Long.parseLong(str.substring(0, str.length()-1))*1024*1024;
        else if(str.endsWith("G"))
          cacheSize = Long.parseLong(str.substring(0, str.length()-1))*1024*1024*1024;
        else
          cacheSize = Long.parseLong(str);

        maxCacheSizeString = str;
      }
      catch(Exception ex){}

      if(cacheSize > 0)
        maxCacheSize = cacheSize;
    }

    // The path must exist as a directory, else cacheRoot is cleared and init uses the default. The
    // layer directory is appended unless already present, so "/data/tiles" becomes
    // "/data/tiles/MVDEMO.WORLD/", and rereading that written path does not append it twice.
    str = extMap.getAttribute("root_path");
    if(str != null && str.trim().length() > 0)
    {
         cacheRoot = str.trim();
         if(!cacheRoot.endsWith(File.separator))
             cacheRoot += File.separator;
         File cacheDir = new File(cacheRoot);
         if(!cacheDir.exists() || !cacheDir.isDirectory())
         {
           log.warning("Invalid cache root directory:" + cacheRoot + ". Cache root directory will be set to default root directory.");
           cacheRoot = null;
         }
         else if(!cacheRoot.endsWith(dataSource + "." + mapSourceName + File.separator))
         {
             cacheRoot += dataSource + "." + mapSourceName + File.separator;
         }
    }
    else
    {
      // Clearing it lets init apply the default root.
      cacheRoot = null;
    }

    str = extMap.getAttribute("base_url");
    if(str != null && str.trim().length() > 0)
    {
      // Stored untrimmed.
      baseURL = str;
    }
  }

  private void loadInternalMapSourceDef(XMLElement mapEl, boolean isDBConfig)
  throws OMSException
  {
    isInternal = true;
    //data source and base map already set by a constructor are kept;
    //otherwise they are taken from the internal_map_source element.
    if(dataSource == null)
    {
      dataSource = mapEl.getAttribute("data_source");
    }
    if(baseMap == null)
    {
      baseMap = mapEl.getAttribute("base_map");
    }

    if(dataSource == null || dataSource.trim().length() == 0)
    {
      log.warning(MSBundle.getMsg("MAPVIEWER-06032"));
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06032"));
    }
    dataSource = dataSource.trim().toUpperCase();
    if(baseMap == null || baseMap.trim().length() == 0)
    {
      log.warning(MSBundle.getMsg("MAPVIEWER-06033"));
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06033"));
    }
    baseMap = baseMap.trim().toUpperCase();
    // A config log may be built while the map server is not running; other configurations need it.
    if(oms.server == null && !isConfigLog)
      throw new OMSException("MapViewer is not ready. Cannot create map tile layer for internal map source.(" +
                          dataSource + ")");

    String flag = mapEl.getAttribute("antialias");
    if("false".equalsIgnoreCase(flag))
      antiAliasOn = false;

    // Offline layers and config logs skip the existence checks for data source and base map.
    if(isOnLine && !isConfigLog)
    {
      if(!oms.server.mapDataSourceExists(dataSource))
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06034") + "(" + dataSource + ")");
      if(!baseMapExists(dataSource, baseMap))
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06035") + "(" + dataSource + "," +
                            baseMap + ")");
    }

    String bgcolorStr = mapEl.getAttribute("bgcolor");
    if("none".equalsIgnoreCase(bgcolorStr))
    {
      transparent = true;
    }
    else if(bgcolorStr != null && bgcolorStr.trim().length() > 0)
    {
      // Integer.decode accepts "#FF0000", "0xFF0000" or decimal; a bad value throws
      // NumberFormatException out of this method. Color(int) ignores the top byte, giving an
      // opaque color.
      Integer num = Integer.decode(bgcolorStr);
      backGroundColor = new Color(num.intValue());
    }
  }

  /**
   * A negative srid returns null. A null data source is replaced by the first listed one, and a
   * failed lookup returns null instead of throwing.
   */
  public static SRS getSRS(int srid, String dataSource)
  throws OMSException
  {
    if(srid < 0)
      return null;
    SRS srs = null;
    if(dataSource == null)
    {
      String[] dsNames = oms.server.listDataSourceNames();
      if(dsNames != null && dsNames.length > 0)
        dataSource = dsNames[0];
    }
    try
    {
      SRSCache srsCache = DSManager.getSRSCache(dataSource);
      if(srsCache != null)
        srs = srsCache.get(srid);
    }
    catch(Exception ex)
    {
      srs = null; //try not to use SRS
    }
    return srs;
  }

  /**
   * Finds the SRS of the first theme in the base map, preferring the loaded base map's themes over
   * MapperConfig's list; it also stores the result in the srs field.
   */
  private SRS getSRS(String dataSource, String baseMap) throws OMSException
  {
    MapperConfig config = RealWorker.getConfig();
    config.getPool();
    BaseMap.PredefinedThemeDesc[] themes = config.getMapThemes(baseMap, dataSource);

    AbstractDBDataSource ds = (AbstractDBDataSource)DSManager.get(dataSource);
    BaseMap bm = ds.getBasemapCache().getOrLoadBasemap(baseMap);
    if(bm != null)
    {
      themes = bm.getThemes();
    }
    if(themes == null || themes.length == 0)
      throw new OMSException("No theme is defined in the base map.");
    ThemeDefinition def = null;

    def = ds.getThemeCache().getOrLoadThemeDefinition(themes[0].name);

    SRSCache srsCache = DSManager.getSRSCache(dataSource);
    srs = (srsCache != null ? srsCache.get(def.getSrid()) : null);

    return srs;
  }


  public String getOriginalXmlDef()
  {
    return originalXmlDef;
  }

  public String getImageFormatString()
  {
    // Codes come from Util.getImageFormat. An unknown code is reported as PNG. The field default
    // PNG_STREAM is the code named PNG here.
    switch(imageFormat)
    {
      case MapRequest.GIF_STREAM:
           return "GIF";
      case MapRequest.JPEG_STREAM:
           return "JPEG";
      case MapRequest.PNG_STREAM:
           return "PNG";
      case MapRequest.PNG8_STREAM:
           return "PNG8";
      default:
           return "PNG";
    }
  }
  /**
   * Clone this instance
   * @return Cloned cache instance configuration information
   */
  @Override
  public CacheInstanceConfig clone()
  {
    // Shallow copy: the clone shares the same coordinate system, zoom levels, adapter, properties,
    // security constraint and XML element, so changes inside those objects show in both, while
    // reassigning a field does not.
    CacheInstanceConfig cacheInfo = new CacheInstanceConfig();
    cacheInfo.httpHeaderExpires = this.httpHeaderExpires;
    cacheInfo.isInternal = this.isInternal;
    cacheInfo.mapSourceName = this.mapSourceName;
    cacheInfo.imageFormat = this.imageFormat;
    cacheInfo.backGroundColor = this.backGroundColor;
    cacheInfo.dataSource = this.dataSource;
    cacheInfo.baseMap = this.baseMap;
    cacheInfo.adapterClass = this.adapterClass;

    cacheInfo.adapterClassPath = this.adapterClassPath;
    cacheInfo.defaultAdapterClassPath = this.defaultAdapterClassPath;

    cacheInfo.maxCacheSize = this.maxCacheSize;
    cacheInfo.maxCacheSizeString = this.maxCacheSizeString;
    cacheInfo.cacheRoot = this.cacheRoot;

    cacheInfo.baseURL = baseURL;
    cacheInfo.coordinateSystem = coordinateSystem;

    cacheInfo.cacheBound = this.cacheBound;
    cacheInfo.initCacheBound = this.initCacheBound;
    cacheInfo.zoomLevels = this.zoomLevels;
    cacheInfo.fetchUpperLevelTile = fetchUpperLevelTile;
    cacheInfo.externalMapServiceURL = externalMapServiceURL;
    cacheInfo.proxyHost = proxyHost;
    cacheInfo.proxyPort = proxyPort;
    cacheInfo.httpMethod = httpMethod;
    cacheInfo.timeout = timeout;
    cacheInfo.externalMapAdapter = externalMapAdapter;
    cacheInfo.extMapAdapterProp = extMapAdapterProp;
    cacheInfo.concurrentThreads = concurrentThreads;
    cacheInfo.delayRequests = delayRequests;
    cacheInfo.transparent = transparent;

    cacheInfo.securityConstraint = securityConstraint;
    cacheInfo.clippingBuffer = clippingBuffer;

    cacheInfo.configLogFile = configLogFile;
    cacheInfo.configElem = configElem;
    cacheInfo.docRoot = docRoot;
    cacheInfo.adapterRoot = adapterRoot;
    cacheInfo.configRoot = configRoot;
    cacheInfo.srs = srs;
    cacheInfo.loadAdapterClass = loadAdapterClass;
    cacheInfo.isOnLine = isOnLine;
    cacheInfo.isConfigLog = isConfigLog;
    cacheInfo.antiAliasOn = antiAliasOn;
    cacheInfo.tilesTable = tilesTable;

    cacheInfo.isDBConfig = isDBConfig;
    cacheInfo.tileImageWidth = tileImageWidth;
    cacheInfo.tileImageHeight = tileImageHeight;

    cacheInfo.originalXmlDef = originalXmlDef;

    return cacheInfo;
  }


  /**
   * Optional attributes appear only when they differ from the defaults: fetch_larger_tiles when
   * false, concurrent_fetching_threads when above 1, delay_requests when false. coordinateSystem
   * and zoomLevels must be loaded.
   */
  public String getFullXMLString()
  {
    StringBuffer out = new StringBuffer(1000);
    out.append("<map_tile_layer name=\"" + mapSourceName + "\" image_format=\"" +
               getImageFormatString() + "\" http_header_expires=\"" + httpHeaderExpires + "\" " +
               (!fetchUpperLevelTile ? "fetch_larger_tiles=\"" + fetchUpperLevelTile + "\" " : "") +
               (concurrentThreads > 1 ? "concurrent_fetching_threads=\"" + concurrentThreads + "\"" : "") +
               (!delayRequests ? "delay_requests=\"false\" " : "") + ">\n");
    if(isInternal)
    {
      out.append(getInternalMapSourceXMLString());
    }
    else
    {
      out.append(getExternalMapSourceXMLString());
    }
    out.append(getCacheStorageXMLString());
    out.append(coordinateSystem.toXMLString(false) + "\n");
    //tile image size
    out.append("   <tile_image width=\"" + tileImageWidth + "\" height=\"" + tileImageHeight + "\"/>\n");
    if(cacheBound != null)
    {
      // Written in minX, minY, maxX, maxY order.
      out.append("   <tile_bound>" + cacheBound.getMinX() + "," + cacheBound.getMinY() +
                 "," + cacheBound.getMaxX() + "," + cacheBound.getMaxY() +
                 "</tile_bound>\n");
    }
    out.append(zoomLevels.toFullXMLString() + "\n");
    if(securityConstraint != null)
      out.append(securityConstraint.toXMLString() + "\n");

    out.append("</map_tile_layer>");

    return out.toString();
  }

  /**
   * antialias is written only when off; a transparent layer gets bgcolor none. Example: opaque red
   * has getRGB 0xFFFF0000, hex "ffff0000", and dropping two characters gives "#ff0000".
   */
  private String getInternalMapSourceXMLString()
  {
    StringBuffer out = new StringBuffer(200);
    out.append("   <internal_map_source data_source=\"" + dataSource +
               "\" base_map=\"" + baseMap + "\"");
    if(!antiAliasOn)
      out.append(" antialias=\"false\"");

    if(transparent)
    {
      out.append(" bgcolor=\"none\"");
    }
    else if(backGroundColor != null)
    {
      String color = Integer.toHexString(backGroundColor.getRGB());
      //drop the alpha byte at the beginning;
      //only the least significant 6 hex digits are used.
      color = color.substring(2);
      out.append(" bgcolor=\"#" + color + "\"");
    }
    out.append("/>\n");

    return out.toString();
  }

  private String getExternalMapSourceXMLString()
  {
    StringBuffer out = new StringBuffer(400);
    // adapter_class_path is written as currently held, which may already carry the adapterRoot
    // prefix.
    out.append("   <external_map_source url=\"" + externalMapServiceURL +
               "\" request_method=\"" + httpMethod + "\" timeout=\"" + timeout +
               "\" adapter_class=\"" + adapterClass +
               "\" adapter_class_path=\"" + adapterClassPath + "\"");
    // Proxy attributes are written only when a non-blank host is set.
    if(proxyHost != null && proxyHost.trim().length() > 0)
    {
      out.append(" proxy_host=\"" + proxyHost +
                 "\" proxy_port=\"" + proxyPort + "\"");
    }
    out.append(" transparent=\"" + transparent + "\"");
    out.append(" clipping_buffer=\"" + clippingBuffer + "\">\n");


    if(extMapAdapterProp != null && !extMapAdapterProp.isEmpty())
    {
      out.append("     <properties>\n");
      // Properties are a Hashtable, so properties come out in no fixed order.
      Enumeration e = extMapAdapterProp.keys();
      while(e.hasMoreElements())
      {
        String key = (String)e.nextElement();
        out.append("       <property name=\"" + key + "\" value=\"" +
                   (String)extMapAdapterProp.get(key) + "\"/>\n");
      }
      out.append("     </properties>\n");
    }

    out.append("   </external_map_source>\n");

    return out.toString();
  }

  private String getCacheStorageXMLString()
  {
    StringBuffer out = new StringBuffer(150);
    // root_path is the full per-layer directory; loadCacheStorageDef recognizes that ending and
    // does not append the layer directory again.
    out.append("   <tile_storage root_path=\"" + cacheRoot + "\"");
    if(maxCacheSizeString != null)
      out.append(" max_cache_size=\"" + maxCacheSizeString + "\"");
    if(baseURL != null && baseURL.length() > 0)
      out.append(" base_url=\"" + baseURL + "\"");
    out.append("/>\n");
    return out.toString();
  }

  /*
   * check the adapterClassPath for adapter class. A null, blank or
   * "\\\\mvbuiltin" value counts as empty.
   */
  public boolean adapterClassPathIsEmpty()
  {
    // loadExternalMapSourceDef uses this to decide between a built-in adapter and the default jar
    // path.
    if(adapterClassPath == null ||
           adapterClassPath.trim().length() == 0 ||
           adapterClassPath.equalsIgnoreCase("\\\\mvbuiltin"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
