package oracle.lbs.mapcache;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.lbs.foi.foiUtil;
import oracle.lbs.mapcache.admin.TaskSchedule;
import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.spatial.geometry.JGeometry;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A request to the map tile server, from the parameters of an HTTP request
 * (request=get_tile&amp;data_source=mvdemo&amp;map_tile_layer=demo_map&amp;zoom_level=2&amp;mesh_code=0_1...),
 * or from the XML form given in xml_request: a map_tile_server_admin_request whose one element is
 * named after the request, with the same parameters as attributes, e.g.
 * <pre>
 * &lt;map_tile_server_admin_request&gt;
 *   &lt;create_map_tile_layer data_source="mvdemo"&gt;&lt;map_tile_layer name="demo_map" ...&gt;...
 *   &lt;/create_map_tile_layer&gt;
 * &lt;/map_tile_server_admin_request&gt;
 * </pre>
 * Parameters: map_tile_layer (a name, "DS.NAME", or for get_client_config a list of them),
 * data_source, zoom_level, format (PNG, PNG8, GIF, JPEG; for get_client_config JS, JSON or
 * XML), the tile by mesh_code, by a point (tx, ty) or by column and row (mx, my), the map by
 * bbox (minX,minY,maxX,maxY) or center (cx, cy) and size (width, height), callback_id, locale;
 * for tasks zoom_levels ("0,3-5"), bbox (in the layer's coordinate system) and start_time
 * ("yyyy-MM-dd HH:mm:ss"), interval and duration (minutes), or in XML a schedule element with
 * these attributes; id (the task); remove_permanently and clean_disk (true or false); for
 * transform_cs geometry (SDO_GEOMETRY(...)) and dst_srid.
 */
public class MapCacheRequest
{
  private static final String[] TYPES = {
    "get_tile", "get_map", "clear_tiles", "refresh_tiles", "prefetch_tiles", null, "restart",
    "create_map_tile_layer", "redefine_map_tile_layer", "remove_map_tile_layer", "get_status",
    "get_task_info", "get_client_config", "get_tile_url", "take_offline", "bring_online",
    "transform_cs", null, "remove_task", "resume_task", "stop_task", "restart_task",
    "get_estimates", "get_info_messages" };

  public int requestType = -1;
  public String dataSource = null;
  public String mapSourceName = null;
  public String[] mapSourceList = null;
  public int zoomLevel = -1;
  public int imageFormat = MapRequest.PNG_STREAM;
  /** 0 JavaScript, 1 XML, 2 JSON, 4 JSON for a callback */
  public int clientConfigFormat = 1;
  public String meshCode = null;
  public Double tileX = null, tileY = null;
  public Long meshX = null, meshY = null;
  public Rectangle2D boundingBox = null;
  public Double mapCenterX = null, mapCenterY = null;
  public Integer mapImageWidth = null, mapImageHeight = null;
  public String jsCallBackId = null;
  public String requestURL = null;
  public Locale locale = null;
  public JGeometry geometry = null;
  public int dstSrid = -1;
  public long adminRequestId = -1;
  public boolean removeCachePermanently = true;
  public boolean cleanDisk = false;
  public double httpHeaderExpires = -1;
  public long lastModified = -1;
  public XMLDocument document = null;
  public XMLElement cacheInstanceXML = null;
  public HttpServletRequest servletRequest = null;

  private String zoomLevels = null;
  private TaskSchedule schedule = null;
  private XMLElement element = null;
  private String xml = null;

  public MapCacheRequest()
  {
  }

  public MapCacheRequest(HttpServletRequest request) throws OMSException
  {
    servletRequest = request;
    requestURL = request.getRequestURL().toString();
    locale = request.getLocale();
    String x = param("xml_request");
    if (x != null)
      initializeXMLRequest(x);
    else
      parse(param("request"));
  }

  /** Reads the XML form of a request. */
  public void initializeXMLRequest(String xmlRequest) throws OMSException
  {
    xml = xmlRequest;
    try
    {
      document = oms.parse(xmlRequest);
    }
    catch (Exception e)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06052"), e);
    }
    if (!"map_tile_server_admin_request".equals(document.getDocumentElement().getNodeName()))
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06049"));
    for (Node n = document.getDocumentElement().getFirstChild(); n != null && element == null; n = n.getNextSibling())
      if (n instanceof XMLElement)
        element = (XMLElement) n;
    if (element == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06051"));
    parse(element.getNodeName());
  }

  /** A parameter (an attribute in the XML form); null when empty. */
  private String param(String name)
  {
    String s = element != null ? element.getAttribute(name)
      : servletRequest != null ? servletRequest.getParameter(name) : null;
    return s == null || s.trim().length() == 0 ? null : s.trim();
  }

  private Double number(String name, String msg) throws OMSException
  {
    String s = param(name);
    try
    {
      return s == null ? null : Double.valueOf(s);
    }
    catch (NumberFormatException e)
    {
      throw new OMSException(MSBundle.getMsg(msg) + "(" + name + "=" + s + ")");
    }
  }

  private void parse(String type) throws OMSException
  {
    for (int i = 0; i < TYPES.length; i++)
      if (TYPES[i] != null && TYPES[i].equalsIgnoreCase(type))
        requestType = i;
    if (requestType < 0)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06051") + "(" + type + ")");
    jsCallBackId = param("callback_id");
    if (param("locale") != null)
      locale = Locale.forLanguageTag(param("locale").replace('_', '-'));
    dataSource = param("data_source");
    String layer = param("map_tile_layer");
    if (layer != null && getDSFromMapSourceName(layer) != null && layer.indexOf(',') < 0)
    {
      dataSource = getDSFromMapSourceName(layer);
      layer = getNameFromMapSourceName(layer);
    }
    mapSourceName = layer;
    String format = param("format");
    imageFormat = Util.getImageFormat(format);
    clientConfigFormat = "JS".equalsIgnoreCase(format) ? 0 : "JSON".equalsIgnoreCase(format)
      ? (jsCallBackId == null ? 2 : 4) : 1;
    Double d = number("zoom_level", "MAPVIEWER-06053");
    if (d != null)
      zoomLevel = d.intValue();
    else if (requestType == 0 || requestType == 1 || requestType == 13)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06053"));
    meshCode = param("mesh_code");
    tileX = number("tx", "MAPVIEWER-06054");
    tileY = number("ty", "MAPVIEWER-06054");
    d = number("mx", "MAPVIEWER-06054");
    meshX = d == null ? null : Long.valueOf(d.longValue());
    d = number("my", "MAPVIEWER-06054");
    meshY = d == null ? null : Long.valueOf(d.longValue());
    if ((requestType == 0 || requestType == 13) && meshCode == null && (tileX == null || tileY == null) &&
        (requestType == 13 || meshX == null || meshY == null))
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06054"));
    String bbox = param("bbox");
    if (bbox != null)
    {
      String[] b = bbox.split("[, ]+");
      try
      {
        double x1 = Double.parseDouble(b[0]), y1 = Double.parseDouble(b[1]);
        double x2 = Double.parseDouble(b[2]), y2 = Double.parseDouble(b[3]);
        if (b.length != 4 || x1 >= x2 || y1 >= y2)
          throw new NumberFormatException();
        boundingBox = new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
      }
      catch (RuntimeException e)
      {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06056") + "(" + bbox + ")");
      }
    }
    mapCenterX = number("cx", "MAPVIEWER-06055");
    mapCenterY = number("cy", "MAPVIEWER-06055");
    d = number("width", "MAPVIEWER-06055");
    mapImageWidth = d == null ? null : Integer.valueOf(d.intValue());
    d = number("height", "MAPVIEWER-06055");
    mapImageHeight = d == null ? null : Integer.valueOf(d.intValue());
    if (requestType == 1 && boundingBox == null &&
        (mapCenterX == null || mapCenterY == null || mapImageWidth == null || mapImageHeight == null))
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06055"));
    if (requestType == 12 && layer != null)
    {
      mapSourceList = layer.split("\\s*,\\s*");
      for (int i = 0; i < mapSourceList.length; i++)
        if (getDSFromMapSourceName(mapSourceList[i]) == null && dataSource != null)
          mapSourceList[i] = dataSource + "." + mapSourceList[i];
    }
    zoomLevels = param("zoom_levels");
    if (requestType >= 2 && requestType <= 4 && zoomLevels == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06041"));
    XMLElement s = element == null ? null : (XMLElement) element.getChildrenByTagName("schedule").item(0);
    if (s != null)
      schedule = new TaskSchedule(s);
    else if (param("start_time") != null || param("interval") != null || param("duration") != null)
      schedule = new TaskSchedule(param("start_time"), param("interval"), param("duration"));
    d = number("id", "MAPVIEWER-06051");
    if (d != null)
      adminRequestId = d.longValue();
    removeCachePermanently = !"false".equalsIgnoreCase(param("remove_permanently"));
    cleanDisk = "true".equalsIgnoreCase(param("clean_disk"));
    if (requestType == 16)
    {
      try
      {
        geometry = foiUtil.stringToGeometry(param("geometry"));
      }
      catch (RuntimeException e)
      {
        throw new OMSException("Invalid geometry: " + param("geometry"), e);
      }
      d = number("dst_srid", "MAPVIEWER-06051");
      dstSrid = d == null ? -1 : d.intValue();
    }
    if (requestType == 7 || requestType == 8)
    {
      NodeList l = element == null ? null : element.getChildrenByTagName("map_tile_layer");
      if (l == null || l.getLength() == 0)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-06050"));
      cacheInstanceXML = (XMLElement) l.item(0);
    }
  }

  /** The data source of a "DS.NAME" map tile layer name; null without one. */
  public static String getDSFromMapSourceName(String name)
  {
    int i = name == null ? -1 : name.lastIndexOf('.');
    return i > 0 ? name.substring(0, i) : null;
  }

  /** The layer name of a "DS.NAME" (or plain) map tile layer name. */
  public static String getNameFromMapSourceName(String name)
  {
    return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
  }

  public String getDataSource()
  {
    return dataSource;
  }

  public String getMapSourceName()
  {
    return mapSourceName;
  }

  /** The zoom levels of a task, e.g. "0,3-5". */
  public String getZoomLevels()
  {
    return zoomLevels;
  }

  public Rectangle2D getBoundingBox()
  {
    return boundingBox;
  }

  public TaskSchedule getSchedule()
  {
    return schedule;
  }

  /** The XML form of the request (the parameters as attributes of its element). */
  public String toXMLString()
  {
    if (xml != null)
      return xml;
    StringBuffer sb = new StringBuffer("<map_tile_server_request");
    if (servletRequest != null)
      for (Enumeration e = servletRequest.getParameterNames(); e.hasMoreElements(); )
      {
        String n = (String) e.nextElement();
        sb.append(" " + n + "=\"" + servletRequest.getParameter(n).replace("&", "&amp;").replace("\"", "&quot;")
                  .replace("<", "&lt;") + "\"");
      }
    return sb.append("/>").toString();
  }
}
