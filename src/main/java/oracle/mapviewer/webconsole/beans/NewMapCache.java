/*
 * Collects the settings for a new map tile layer from a JSF form, turns them into an XML admin
 * request, and hands that request to the map cache server. The setters fill the fields, which
 * start from initDefaults. dataSrcSelectionChanged fills the base-map choices, and dispatch picks
 * the page for an internal or external source. getInternalMCIConfig and getExternalMCIConfig fill
 * the COM_ tokens of a request template with field text and cache the result. The create actions
 * then parse the request and pass it to MCSServlet.server.createCacheInstance. On success they
 * clear the name and the cached XML and refresh the adminMCIs bean; on failure cacheCreateFailed
 * reports the error.
 */
package oracle.mapviewer.webconsole.beans;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import oracle.adf.view.faces.component.core.data.CoreTable;
import oracle.adf.view.faces.model.RowKeySet;
import oracle.lbs.mapcache.MCSServlet;
import oracle.lbs.mapcache.MapCacheRequest;
import oracle.lbs.mapserver.core.MapperConfig;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.util.LogFactory;
import oracle.mapviewer.webconsole.JSFUtils;

public class NewMapCache {
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.WEBCONSOLE);
  private String name;
  private String mapSource, dataSrc, baseMap, tileFormat;
  private int numZoomLevels;
  private long minScale, maxScale;
  private int srid;
  private double minX, minY, maxX, maxY;
  private int tileWidth, tileHeight;
  /**
   * Null means no bgcolor attribute is written, and the color is ignored when transparent is true.
   */
  private Color bgcolor;
  private boolean transparent;
  private String cacheStorage;
  private String serviceUrl;
  private String adapterClass;
  private Properties adapterProperties;
  private boolean propertiesNeeded;
  /**
   * Choices for the base map drop-down, rebuilt by dataSrcSelectionChanged; empty when no data
   * source is picked or listing fails.
   */
  private SelectItem[] mapList;
  private boolean proxyRequired;
  private String proxyHost, proxyPort;
  private String adapterLocation;
  private String requestMethod;
  /**
   * Cached internal request XML. getInternalMCIConfig returns a stored value longer than 20
   * characters as is instead of rebuilding it, so it has to be set to null for field changes to
   * show up.
   */
  private String internalMCIConfig;
  private String externalMCIConfig;
  private boolean antialiase;
  private boolean extTileTransparent;

  /**
   * Sets the form fields to the values a fresh form shows. properties starts as an empty array
   * rather than null, so addProperty and the loop in getExternalMCIConfig can read its length.
   */
  private void initDefaults() {
    name = "demo_map";
    mapSource = "Internal";
    dataSrc = null;
    baseMap = "demo_map";
    tileFormat = "PNG";
    numZoomLevels = 10;
    minScale = 1000;
    maxScale = 25000000;
    srid = 8307;
    minX = -180;
    minY = -90;
    maxX = 180;
    maxY = 90;
    tileWidth = 256;
    tileHeight = 256;
    bgcolor = null;
    transparent = false;
    cacheStorage = "/scratch/tilecache";
    serviceUrl = null;
    adapterClass = null;
    adapterProperties = null;
    propertiesNeeded = false;
    mapList = new SelectItem[0];
    proxyRequired = false;
    proxyHost = null;
    proxyPort = null;
    adapterLocation = null;
    requestMethod = "GET";
    internalMCIConfig = null;
    externalMCIConfig = null;
    antialiase = true;
    extTileTransparent = false;
    properties = new NamedValue[0];
    httpHeaderExpires = 168; /* a week */
  }

  /**
   * Fixed sample request returned by getInternalMCIConfig when filling internalReq throws, for
   * example while dataSrc is still null, so there is still XML to show.
   */
  private static String internalTemplate =
      "<?xml version=\"1.0\" standalone=\"yes\"?>\n" +
      "<map_tile_server_admin_request>\n" +
      "  <create_map_tile_layer data_source=\"mvdemo\">\n" +
      "    <map_tile_layer \n" +
      "        name=\"demo_map\" \n" +
      "        http_header_expires=\"168\" \n" +
      "        image_format=\"PNG\">\n" +
      "      <internal_map_source base_map=\"demo_map\"/>\n" +
      "      <tile_storage root_path=\"/scratch/tilecache\" />\n" +
      "      <coordinate_system \n" +
      "          srid=\"8307\" \n" +
      "          minX=\"-180\" maxX=\"180\" minY=\"-90\" maxY=\"90\"/>\n" +
      "      <tile_image width=\"250\" height=\"250\" />\n" +
      "      <zoom_levels levels=\"10\" min_scale=\"5000\" max_scale=\"10000000\">\n" +
      "      </zoom_levels>\n" +
      "    </map_tile_layer>\n" +
      "  </create_map_tile_layer>\n" +
      "</map_tile_server_admin_request>\n";

  /**
   * getInternalMCIConfig replaces each COM_ token with field text. COM_BGCOLOR fills a whole
   * attribute slot and becomes either bgcolor="..." or nothing.
   */
  private static String internalReq =
	  "<?xml version=\"1.0\" standalone=\"yes\"?>\n" +
	  "<map_tile_server_admin_request>\n" +
	  "  <create_map_tile_layer data_source=\"COM_DSRC\">\n" +
	  "    <map_tile_layer \n" +
	  "        name=\"COM_NAME\" \n" +
	  "        http_header_expires=\"COM_HTTP_HEADER_EXPIRES\" \n" +
	  "        image_format=\"COM_TILEFORMAT\" antialias=\"COM_AA\">\n" +
	  "      <internal_map_source base_map=\"COM_BASEMAP\" COM_BGCOLOR/>\n" +
	  "      <tile_storage root_path=\"COM_ROOTDIR\" />\n" +
	  "      <coordinate_system \n" +
	  "          srid=\"COM_SRID\" \n" +
	  "          minX=\"COM_MINX\" maxX=\"COM_MAXX\" minY=\"COM_MINY\" maxY=\"COM_MAXY\"/>\n" +
	  "      <tile_image width=\"COM_TILEW\" height=\"COM_TILEH\" />\n" +
	  "      <zoom_levels levels=\"COM_LEVELS\" min_scale=\"COM_MINSCALE\" max_scale=\"COM_MAXSCALE\">\n" +
	  "      </zoom_levels>\n" +
	  "    </map_tile_layer>\n" +
	  "  </create_map_tile_layer>\n" +
	  "</map_tile_server_admin_request>\n";

  /**
   * Sample returned by getExternalMCIConfig when building from externalReq throws; it is not
   * cached, so the next call tries to build again.
   */
  private static String externalTemplate =
      "<?xml version=\"1.0\" standalone=\"yes\"?>\n" +
      "<!-- This is a template only; please modify accordingly. -->\n" +
      "<map_tile_server_admin_request>\n" +
      "   <create_map_tile_layer data_source=\"mvdemo\" >\n" +
      "      <map_tile_layer\n" +
      "        name=\"ext_map\"\n" +
      "        http_header_expires=\"168\" \n" +
      "        image_format=\"PNG\">\n" +
      "        <external_map_source\n" +
      "            url=\"http://www.my_corp.com/getmap\"\n" +
      "            proxy_host=\"www-proxy.my_corp.com\"\n" +
      "            proxy_port=\"80\"\n" +
      "            request_method=\"GET\"\n" +
      "            adapter_class=\"mcsadapter.WMSAdapter\"\n" +
      "            adapter_class_path=\"C:\\temp\\mvadapter.jar\"\n" +
      "            transparent=\"false\">\n" +
      "           <properties>\n" +
      "            <property name=\"srs\" value=\"EPSG:4326\"/>\n" +
      "            <property name=\"service_name\" value=\"USGS_WMS_GTOPO\"/>\n" +
      "            <property name=\"layers\" value=\"COLOR SHADED RELIEF\"/>\n" +
      "            <property name=\"format\" value=\"image/png\"/>\n" +
      "           </properties>\n" +
      "        </external_map_source>\n" +
      "        <tile_storage root_path=\"/scratch/tilecache\"/>\n" +
      "        <coordinate_system srid=\"8307\" minX=\"-180\" maxX=\"180\" minY=\"-90\" maxY=\"90\"/>\n" +
      "        <tile_image width=\"256\" height=\"256\"/>\n" +
      "      <zoom_levels levels=\"12\" min_scale=\"1500\" max_scale=\"25000000\">\n" +
      "      </zoom_levels>\n" +
      "      </map_tile_layer>\n" +
      "   </create_map_tile_layer>\n" +
      "</map_tile_server_admin_request>\n";

  /**
   * COM_PROXY and COM_PROPS are filled with whole attribute and element text, or with empty
   * strings when no proxy or no properties are wanted.
   */
  private static String externalReq =
    "<?xml version=\"1.0\" standalone=\"yes\"?>\n" +
    "<map_tile_server_admin_request>\n" +
    "  <create_map_tile_layer  data_source=\"COM_DSRC\">\n" +
    "    <map_tile_layer \n" +
    "        name=\"COM_NAME\" \n" +
    "        http_header_expires=\"COM_HTTP_HEADER_EXPIRES\" \n" +
    "        image_format=\"COM_TILEFORMAT\">\n" +
    "        <external_map_source\n" +
    "            url=\"COM_SERVICEURL\"\n" +
    "            COM_PROXY \n" +
    "            request_method=\"COM_HTTPMETHOD\"\n" +
    "            adapter_class=\"COM_ADAPTERCLS\"\n" +
    "            adapter_class_path=\"COM_ADAPTERLOC\"\n" +
    "            transparent=\"COM_EXT_TRANS\">\n" +
    "           COM_PROPS\n" +
    "        </external_map_source>\n" +
    "      <tile_storage root_path=\"COM_ROOTDIR\" />\n" +
    "      <coordinate_system \n" +
    "          srid=\"COM_SRID\" \n" +
    "          minX=\"COM_MINX\" maxX=\"COM_MAXX\" minY=\"COM_MINY\" maxY=\"COM_MAXY\"/>\n" +
    "      <tile_image width=\"COM_TILEW\" height=\"COM_TILEH\" />\n" +
    "      <zoom_levels levels=\"COM_LEVELS\" min_scale=\"COM_MINSCALE\" max_scale=\"COM_MAXSCALE\">\n" +
    "      </zoom_levels>\n" +
    "    </map_tile_layer>\n" +
    "  </create_map_tile_layer>\n" +
    "</map_tile_server_admin_request>\n";
  /**
   * Table component bound to the property rows. addProperty and deleteProperty do nothing until it
   * is set, and deleteProperty reads its selection.
   */
  private CoreTable ptable;
  /**
   * Name/value rows written as property elements in the external request; rows with a null name
   * are skipped there.
   */
  private NamedValue[] properties;
  /**
   * Hours, written with Java's double formatting, so the default 168 appears as 168.0 in the XML.
   */
  private double httpHeaderExpires;

  public NewMapCache() {
    initDefaults();
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setMapSource(String mapSource) {
    this.mapSource = mapSource;
  }

  public String getMapSource() {
    return mapSource;
  }

  public void setDataSrc(String dataSrc) {
    this.dataSrc = dataSrc;
  }

  public String getDataSrc() {
    return dataSrc;
  }

  public void setBaseMap(String baseMap) {
    this.baseMap = baseMap;
  }

  public String getBaseMap() {
    return baseMap;
  }

  public void setTileFormat(String tileFormat) {
    this.tileFormat = tileFormat;
  }

  public String getTileFormat() {
    return tileFormat;
  }

  public void setNumZoomLevels(int numZoomLevels) {
    this.numZoomLevels = numZoomLevels;
  }

  public int getNumZoomLevels() {
    return numZoomLevels;
  }

  public void setMinScale(long minScale) {
    this.minScale = minScale;
  }

  public long getMinScale() {
    return minScale;
  }

  public void setMaxScale(long maxScale) {
    this.maxScale = maxScale;
  }

  public long getMaxScale() {
    return maxScale;
  }

  public void setSrid(int srid) {
    this.srid = srid;
  }

  public int getSrid() {
    return srid;
  }

  public void setMinX(double minX) {
    this.minX = minX;
  }

  public double getMinX() {
    return minX;
  }

  public void setMinY(double minY) {
    this.minY = minY;
  }

  public double getMinY() {
    return minY;
  }

  public void setMaxX(double maxX) {
    this.maxX = maxX;
  }

  public double getMaxX() {
    return maxX;
  }

  public void setMaxY(double maxY) {
    this.maxY = maxY;
  }

  public double getMaxY() {
    return maxY;
  }

  /**
   * Values below 10 become 256, while values from 10 to 24 are kept and later rejected by the
   * create methods; for example 5 becomes 256, but 20 stays 20 and fails the 25 minimum.
   */
  public void setTileWidth(int tileWidth) {
    this.tileWidth = tileWidth < 10 ? 256 : tileWidth;
  }

  public int getTileWidth() {
    return tileWidth;
  }

  public void setTileHeight(int tileHeight) {
    this.tileHeight = tileHeight < 10 ? 256 : tileHeight;
  }

  public int getTileHeight() {
    return tileHeight;
  }

  public void setCacheStorage(String cacheStorage) {
    // A null path falls back to a default root, so this setter never leaves cacheStorage null.
    this.cacheStorage = cacheStorage == null ? "C:/temp/tilecache" : cacheStorage;
  }

  public String getCacheStorage() {
    return cacheStorage;
  }

  /**
   * Value-change listener for the data source choice: fills mapList with the map names in that
   * source and preselects the first. Nothing is listed unless a configuration exists, the current
   * user is an admin and a value was chosen.
   */
  public void dataSrcSelectionChanged(ValueChangeEvent e) {
    String dsrc = (String)e.getNewValue();
    MapperConfig cfg = RealWorker.getConfig();
    if (cfg != null && JSFUtils.isAdmin() && dsrc != null) {
      try {
        // A source with no maps makes maps[0] throw, which lands in the catch and clears both the
        // list and the base map.
        String[] maps = cfg.listMapNames(dsrc);
        mapList = new SelectItem[maps.length];
        for (int i = 0; i < maps.length; ++i)
          mapList[i] = new SelectItem(maps[i], maps[i]);
        /* always default to the first map name */
        baseMap = maps[0];
      }
      catch (Exception ex) {
        mapList = new SelectItem[0];
        baseMap = null;
        JSFUtils.addErrorMessage("Unable to list maps in data source '" + dsrc + "': " + ex.getMessage());
      }
    }
    else {
      // baseMap keeps its previous value on this path; only the choices are cleared.
      mapList = new SelectItem[0];
    }
  }

  public SelectItem[] getMapList() {
    return mapList;
  }

  /**
   * Action for the create button: checks the name and that the map server configuration is loaded,
   * then builds and submits the request for the chosen source type. Returns the outcome success or
   * exception. Any mapSource other than the exact string Internal takes the external path.
   */
  public String createNewMCI() {
    MapperConfig config = RealWorker.getConfig();
    String _name = name;
    if (name == null || name.length() == 0) {
      JSFUtils.addErrorMessage(JSFUtils.getStringFromBundle("no_name_error"));
      return "exception";
    }
    if (config == null) {
      JSFUtils.addErrorMessage(JSFUtils.getStringFromBundle("mv_not_ready"));
      return "exception";
    }
    try {
      String res = null;
      if ("Internal".equals(mapSource)) {
        res = createInternalNewMapCache();
      } else {
        res = createExternalNewMapCache();
      }
      if ("success".equals(res)) {
        JSFUtils.addInfoMessage("New map tile layer created successfully!");
        // refresh map cache list in Cache bean
        MapCacheInstances mcis =
            (MapCacheInstances)JSFUtils.getManagedBean("adminMCIs");
        // Refreshing lets the cache instance list show the new layer; the lookup can return null,
        // which is checked here.
        if (mcis != null) {
          mcis.refresh();
        }
      }
      return res;
    }
    catch (Exception ex) {
      // Any failure from building, parsing or submitting the request is reported through
      // cacheCreateFailed instead of being thrown to the page.
      cacheCreateFailed(ex);
      return "exception";
    }
  }

  /**
   * Clearing the cached XML first makes getInternalMCIConfig rebuild from the current fields, so
   * text stored earlier through the setter is not what gets sent here.
   */
  private String createInternalNewMapCache() throws Exception {
    internalMCIConfig = null;
    if (dataSrc == null || baseMap == null ||
        name == null || cacheStorage == null) {
      JSFUtils.addErrorMessage("Ensure all fields are filled in properly.");
      return "exception";
    }
    // Accepted sizes are 25 to 4000 pixels on each side.
    if (tileWidth < 25 || tileHeight < 25 ||
        tileWidth > 4000 || tileHeight > 4000) {
      JSFUtils.addErrorMessage("Invalid tile width or height specified.");
      return "exception";
    }
    MapCacheRequest req = new MapCacheRequest();
    String s = getInternalMCIConfig();
    log.finest("createMapTileLayer xml request:\n" + s);
    // initializeXMLRequest parses the request, and createCacheInstance on the servlet's shared
    // server creates the layer; exceptions from either go up to createNewMCI.
    req.initializeXMLRequest(s);
    MCSServlet.server.createCacheInstance(req);
    // clear bean values
    name = null;
    internalMCIConfig = null;
    return "success";
  }

  /**
   * Same flow as the internal case, but the service URL, adapter class and adapter location are
   * also required, because a null among them would make building throw.
   */
  private String createExternalNewMapCache() throws Exception {
    externalMCIConfig = null;
    if (serviceUrl == null || adapterClass == null || name == null ||
        cacheStorage == null || adapterLocation == null || dataSrc == null) {
      JSFUtils.addErrorMessage("Ensure all fields are filled in properly.");
      return "exception";
    }
    if (tileWidth < 25 || tileHeight < 25 ||
        tileWidth > 4000 || tileHeight > 4000) {
      JSFUtils.addErrorMessage("Invalid tile width or height specified.");
      return "exception";
    }
    MapCacheRequest req = new MapCacheRequest();
    String s = getExternalMCIConfig();
    log.finest("createMapTileLayer xml request:\n" + s);
    req.initializeXMLRequest(s);
    MCSServlet.server.createCacheInstance(req);
    // clear bean values
    name = null;
    externalMCIConfig = null;
    return "success";
  }

  /**
   * Builds the internal request by replacing each COM_ token in internalReq with field text.
   * replace is literal, while replaceAll reads its pattern as a regular expression and treats '$'
   * and '\' in the replacement specially. Numbers use Java's default formatting: srid 8307 gives
   * 8307, and minX -180 gives -180.0.
   */
  public String getInternalMCIConfig() {
    // A cached result is reused; the length > 20 test means a blank or near-empty stored value
    // causes a rebuild.
    if (internalMCIConfig != null && internalMCIConfig.length() > 20)
      return internalMCIConfig;
    try {
      String s = internalReq;
      s = s.replace("COM_DSRC", dataSrc);
      s = s.replace("COM_NAME", name);
      s = s.replace("COM_BASEMAP", baseMap);
      String aa = (antialiase ? "true" : "false");
      s = s.replaceAll("COM_AA", aa);
      // transparent takes precedence over bgcolor: true writes bgcolor="none"; otherwise a set
      // color is written in hex form, and a null color omits the attribute.
      String bgc = (transparent ? "none" : 
                    bgcolor != null ? StyleUtils.getHexidecimalString(bgcolor)
                    : null);
      bgc = (bgc == null ? "" : "bgcolor=\"" + bgc + "\"");
      s = s.replaceAll("COM_BGCOLOR", bgc);
      // literal replacement keeps backslashes in Windows paths
      s = s.replace("COM_ROOTDIR", cacheStorage);

      s = s.replaceAll("COM_SRID", srid + "");
      s = s.replaceAll("COM_MINX", minX + "");
      s = s.replaceAll("COM_MINY", minY + "");
      s = s.replaceAll("COM_MAXX", maxX + "");
      s = s.replaceAll("COM_MAXY", maxY + "");

      s = s.replaceAll("COM_LEVELS", numZoomLevels + "");
      s = s.replaceAll("COM_MINSCALE", minScale + "");
      s = s.replaceAll("COM_MAXSCALE", maxScale + "");

      s = s.replace("COM_TILEFORMAT", tileFormat);
      s = s.replaceAll("COM_TILEW", tileWidth + "");
      s = s.replaceAll("COM_TILEH", tileHeight + "");
      s = s.replaceAll("COM_HTTP_HEADER_EXPIRES", httpHeaderExpires + "");
      
      internalMCIConfig = s;
      return s;
    } catch (Exception e) {
      // An exception, such as a NullPointerException from replacing with a null field like the
      // default null dataSrc, returns the fixed sample without caching it.
      return internalTemplate;
    }
  }

  /**
   * Builds the external request the same way. The service URL and the property names and values
   * pass through xmlEscape, since they can hold characters such as & that cannot stand raw in an
   * XML attribute.
   */
  public String getExternalMCIConfig() {
    if (externalMCIConfig != null && externalMCIConfig.length() > 20)
      return externalMCIConfig;
    try {
      String s = externalReq;
      s = s.replace("COM_NAME", name);
      s = s.replace("COM_DSRC", dataSrc);
      s = s.replace("COM_SERVICEURL", xmlEscape(serviceUrl));

      String proxy = "";
      // With a proxy, two attributes replace COM_PROXY; without one the token becomes empty and
      // only whitespace remains.
      if (proxyRequired) {
        proxy = "proxy_host=\"" + proxyHost + "\"\n" +
                "            proxy_port=\"" + proxyPort + "\"";
      }
      s = s.replaceAll("COM_PROXY", proxy);
      s = s.replaceAll("COM_HTTPMETHOD", requestMethod);
      s = s.replace("COM_ADAPTERCLS", adapterClass); // literal: a nested class name has a '$'
      // literal replacement keeps backslashes in Windows paths
      s = s.replace("COM_ADAPTERLOC", adapterLocation);
      s = s.replaceAll("COM_EXT_TRANS", extTileTransparent ? "true":"false");

      String props = "";
      // The properties element is written only when the flag is set and at least one row exists;
      // the flag with no rows writes nothing.
      if (propertiesNeeded && properties.length > 0) {
        props = "<properties> \n";
        for (int i = 0; i < properties.length; ++i) {
          NamedValue nv = properties[i];
          // Rows with no name are skipped, so an empty row added by addProperty does not reach the
          // request until it gets a name.
          if (nv.getName() == null)
            continue;
          props += "              <property name=\"" + xmlEscape(nv.getName()) + "\" value=\"" +
              xmlEscape(nv.getValue()) + "\" />\n";
        }
        props += "            </properties>";
      }
      s = s.replace("COM_PROPS", props);
      s = s.replace("COM_ROOTDIR", cacheStorage);

      s = s.replaceAll("COM_SRID", srid + "");
      s = s.replaceAll("COM_MINX", minX + "");
      s = s.replaceAll("COM_MINY", minY + "");
      s = s.replaceAll("COM_MAXX", maxX + "");
      s = s.replaceAll("COM_MAXY", maxY + "");

      s = s.replaceAll("COM_LEVELS", numZoomLevels + "");
      s = s.replaceAll("COM_MINSCALE", minScale + "");
      s = s.replaceAll("COM_MAXSCALE", maxScale + "");

      s = s.replace("COM_TILEFORMAT", tileFormat);
      s = s.replaceAll("COM_TILEW", tileWidth + "");
      s = s.replaceAll("COM_TILEH", tileHeight + "");
      s = s.replaceAll("COM_HTTP_HEADER_EXPIRES", httpHeaderExpires + "");

      externalMCIConfig = s;
      return s;
    } catch (Exception e) {
      return externalTemplate;
    }
  }

  /**
   * Escapes the five XML special characters. & is replaced first so the & of entities added after
   * it is not escaped again; for example a&b<c becomes a&amp;b&lt;c. Null passes through as null.
   */
  private static String xmlEscape(String v) {
    if (v == null)
      return null;
    return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
  }

  public void createNewMapCache(ActionEvent actionEvent) {

  }

  /**
   * Navigation outcome naming the next page for the chosen source type; this match ignores case.
   */
  public String dispatch() {
    if (mapSource.equalsIgnoreCase("Internal"))
      return "create_mcs_i";
    else
      return "create_mcs_e";
  }

  public void setServiceUrl(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  public String getServiceUrl() {
    return serviceUrl;
  }

  public void setAdapterClass(String adapterClass) {
    this.adapterClass = adapterClass;
  }

  public String getAdapterClass() {
    return adapterClass;
  }

  public void setAdapterProperties(Properties adapterProperties) {
    this.adapterProperties = adapterProperties;
  }

  public Properties getAdapterProperties() {
    return adapterProperties;
  }

  public void setPropertiesNeeded(boolean propertiesNeeded) {
    this.propertiesNeeded = propertiesNeeded;
  }

  public boolean isPropertiesNeeded() {
    return propertiesNeeded;
  }

  /**
   * Appends an empty row by copying into an array one longer; properties must not be null here.
   */
  public String addProperty() {
    if (ptable == null)
      return null;
    NamedValue nv = new NamedValue();
    NamedValue[] tmp = new NamedValue[properties.length + 1];
    System.arraycopy(properties, 0, tmp, 0, properties.length);
    tmp[properties.length] = nv;
    properties = tmp;
    return null;
  }

  /**
   * Removes one selected row of the property table. Row keys are parsed as decimal index strings,
   * and when several rows are selected only the last key the iteration yields is used. With no
   * selection pos stays -1 and the outcome is exception.
   */
  public String deleteProperty() {
    if (ptable == null)
      return null;
    if (properties.length == 0)
      return null;
    /* Where are the selected rows? */
    RowKeySet rows = ptable.getSelectionState();
    Set set = rows.getKeySet();
    Iterator iter = set.iterator();
    int pos = -1;
    while (iter.hasNext()) {
      pos = Integer.parseInt((String)iter.next());
    }
    /* Delete the row from the named value array */
    if (pos < 0) { return "exception"; }
    properties[pos] = null;
    // Copies every other row into an array one shorter; for rows 0 to 3 with pos 1 the result
    // holds old rows 0, 2 and 3.
    NamedValue[] tmp = new NamedValue[properties.length - 1];
    int k = 0;
    for (int i = 0; i < properties.length; ++i) {
      if (i == pos) { continue; }
      tmp[k++] = properties[i];
    }
    properties = tmp;
    return null;
  }

  public void setPtable(CoreTable ptable) {
    this.ptable = ptable;
  }

  public CoreTable getPtable() {
    return ptable;
  }

  public void setProperties(NamedValue[] properties) {
    this.properties = properties;
  }

  public NamedValue[] getProperties() {
    return properties;
  }

  public void setAdapterLocation(String adapterLocation) {
    this.adapterLocation = adapterLocation;
  }

  public String getAdapterLocation() {
    return adapterLocation;
  }

  public void setProxyRequired(boolean proxyRequired) {
    this.proxyRequired = proxyRequired;
  }

  public boolean isProxyRequired() {
    return proxyRequired;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyPort(String proxyPort) {
    this.proxyPort = proxyPort;
  }

  public String getProxyPort() {
    return proxyPort;
  }

  /**
   * Row count that also handles a null array.
   */
  public int getNumProperties() {
    return properties == null ? 0 : properties.length;
  }

  public void setRequestMethod(String requestMethod) {
    this.requestMethod = requestMethod;
  }

  public String getRequestMethod() {
    return requestMethod;
  }

  /**
   * Submits whatever getExternalMCIConfig returns without checking fields or clearing the cache
   * first, so XML stored through setExternalMCIConfig is sent when it is longer than 20
   * characters.
   */
  public String createNewExternalMCIxml() {
    try {
      MapCacheRequest req = new MapCacheRequest();
      String s = getExternalMCIConfig();
      log.finest("createMapTileLayer xml request:\n" + s);
      req.initializeXMLRequest(s);
      MCSServlet.server.createCacheInstance(req);
      // clear bean values
      name = null;
      JSFUtils.addInfoMessage("New map tile layer created successfully!");
      MapCacheInstances mcis = (MapCacheInstances)JSFUtils.getManagedBean("adminMCIs");
      if (mcis != null)
        mcis.refresh();
      // Cleared after success so the next call builds from the fields again.
      externalMCIConfig = null;
      return "success";
    }
    catch (Exception ex) {
      cacheCreateFailed(ex);
    }
    return "exception";
  }

  /**
   * Reports the exception message, then prints the full stack trace, causes included, into a
   * string so the database error code can be found anywhere in the chain.
   */
  private void cacheCreateFailed(Exception ex) {
    JSFUtils.addErrorMessage("Error creating a new map tile layer: " + ex.getMessage());
    // look for ORA-00942; if found, ask the user to run the definition script
    ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
    PrintWriter pw = new PrintWriter(baos);
    ex.printStackTrace(pw);
    pw.close();
    String s = baos.toString();
    // ORA-00942 is Oracle's table-or-view-not-found error. When it appears, three more messages
    // name the missing view, say a DBA must run a script, and give the script path under the web
    // root.
    if (s.indexOf("ORA-00942") >= 0) {
      String msg = "It appears that system view 'USER_SDO_CACHED_MAPS' does not exist in the data source '" + dataSrc + "'.";
      String msg2 = "You need to run the following SQL script with a DBA role on the database of '" + dataSrc + "'.";
      MapperConfig config = RealWorker.getConfig();
      String msg3 = config.docRootPath + "WEB-INF" + File.separator + "admin" + File.separator + "mcsdefinition.sql";
      JSFUtils.addErrorMessage(msg);
      JSFUtils.addErrorMessage(msg2);
      JSFUtils.addErrorMessage(msg3);
    }
  }

  /**
   * Internal counterpart of createNewExternalMCIxml: sends the cached or freshly built internal
   * XML and clears the cache only after success.
   */
  public String createNewInternalMCIxml() {
    try {
      MapCacheRequest req = new MapCacheRequest();
      String s = getInternalMCIConfig();
      log.finest("createMapTileLayer xml request:\n" + s);
      req.initializeXMLRequest(s);
      MCSServlet.server.createCacheInstance(req);
      // clear bean values
      name = null;
      JSFUtils.addInfoMessage("New map tile layer created successfully!");
      MapCacheInstances mcis = (MapCacheInstances)JSFUtils.getManagedBean("adminMCIs");
      if (mcis != null)
        mcis.refresh();
      internalMCIConfig = null;
      return "success";
    }
    catch (Exception ex) {
      cacheCreateFailed(ex);
    }
    return "exception";
  }

  public void setExternalMCIConfig(String conf) {
    externalMCIConfig = conf;
  }

  public void setInternalMCIConfig(String internalMCIConfig) {
    this.internalMCIConfig = internalMCIConfig;
  }

  public void setBgcolor(Color bgcolor) {
    this.bgcolor = bgcolor;
  }

  public Color getBgcolor() {
    return bgcolor;
  }

  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public boolean isTransparent() {
    return transparent;
  }

  public void setAntialiase(boolean antialiase) {
    this.antialiase = antialiase;
  }

  public boolean isAntialiase() {
    return antialiase;
  }

  public void setExtTileTransparent(boolean extTileTransparent) {
    this.extTileTransparent = extTileTransparent;
  }

  public boolean isExtTileTransparent() {
    return extTileTransparent;
  }

  /**
   * Hours for the http_header_expires attribute of both request kinds.
   */
  public void setHttpHeaderExpires(double hours) {
    this.httpHeaderExpires = hours;
  }

  public double getHttpHeaderExpires() {
    return httpHeaderExpires;
  }
}
