/*
 * Turns the key/value parameters of an OGC Web Map Service request into a WMSMapRequest for the
 * map server. getMapRequest is the entry point: it reads the REQUEST name, maps it to an internal
 * code, and then for maps and feature queries it checks the required parameters and fills the
 * request. Bounding boxes, coordinate systems, list values, output formats and filters each go
 * through their own helper. The parser's version field decides whether CRS or SRS, and I/J or X/Y,
 * are read, and which error messages are used. Set the version before parsing.
 */
package oracle.lbs.webmapserver;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.mapviewer.share.util.LogFactory;

/**
 * Parses a WMS request str into a WMSMapRequest based on the WMS Version.
 */
public class WMSParser 
{
  private static Logger log =
      LogFactory.getLogger (LogFactory.LoggerEnum.WMS);
  
  /**
   * Keys for the request Properties. Properties lookups are case-sensitive, so the caller's keys
   * must match these spellings exactly, including the mixed-case Filter.
   */
  public final static String REQUEST = "REQUEST";

  public final static String LAYERS = "LAYERS";
  public final static String QUERY_LAYERS = "QUERY_LAYERS";
  
  public final static String STYLES = "STYLES";

  public final static String SRS = "SRS";
  public final static String CRS = "CRS";   //WMS 1.3.0 use CRS element
  public final static String BBOX = "BBOX";
  public final static String WIDTH = "WIDTH";
  public final static String HEIGHT = "HEIGHT";
  public final static String FORMAT = "FORMAT";
  public final static String TRANSPARENT = "TRANSPARENT";
  public final static String BGCOLOR = "BGCOLOR";
  public final static String EXCEPTIONS = "EXCEPTIONS";

  public final static String SERVICE = "SERVICE";

  public final static String INFO_FORMAT = "INFO_FORMAT";  
  public final static String X_POINT = "X";
  public final static String I_POINT = "I";  //ver 1.3.0
  public final static String Y_POINT = "Y";
  public final static String J_POINT = "J";  //ver 1.3.0
  public final static String FEATURE_COUNT = "FEATURE_COUNT";
  public final static String FILTER = "Filter";
  public final static String XML_REQUEST = "XML_REQUEST";
  public final static String MVTHEMES = "MVTHEMES";
  
  public final static String QUERY_WINDOW = "QUERY_WINDOW";
  public final static String QUERY_TYPE = "QUERY_TYPE";
  public final static String LEGEND_REQUEST = "LEGEND_REQUEST";
  public final static String RADIUS = "RADIUS";
  public final static String UNIT = "UNIT";
  public final static String INFO_COLUMNS = "INFO_COLUMNS";
  public final static String DYNAMIC_STYLES = "DYNAMIC_STYLES";

  /**
   * Prefixes recognised by setSRS. Every coordinate system setSRS produces, except AUTO ones, is
   * written with the SDO prefix.
   */
  final static String SDO = "SDO";
  final static String EPSG = "EPSG";
  
  /**
   * Request names for each protocol version. getRequest(String) compares against these without
   * regard to case, so the 1.3.0 names are matched through the identical 1.1.1 names.
   */
  final static String GetMapStrVer100 = "Map";
  final static String GetMapStrVer111 = "GetMap";
  final static String GetMapStrVer130 = "GetMap";
  
  final static String GetCapabilitiesStrVer100 = "Capabilities";
  final static String GetCapabilitiesStrVer111 = "GetCapabilities";
  final static String GetCapabilitiesStrVer130 = "GetCapabilities";
  
  final static String GetFeatureInfoStrVer100 = "Feature_info";
  final static String GetFeatureInfoStrVer111 = "GetFeatureInfo";
  final static String GetFeatureInfoStrVer130 = "GetFeatureInfo";

  public final static String DATASOURCE = "DATASOURCE";

  public final static String BASEMAP = "BASEMAP";

  public final static String DEFAULT_DATASOURCE = "WMS";
  
  /**
   * The parse methods compare the version with equals, so only the exact string 1.3.0 switches on
   * CRS, I/J and the 1.3.0 error messages.
   */
  public final static String Version100 = "1.0.0";
  public final static String Version110 = "1.1.0";
  public final static String Version111 = "1.1.1";
  public final static String Version130 = "1.3.0";
  
  /**
   * The three name fields start with their 1.0.0 values and change only through
   * setStringsForVersion.
   */
  private String version = Version100;
  private String getMapParamStr = GetMapStrVer100;
  private String getCapabilitiesParamStr = GetCapabilitiesStrVer100;
  private String getFeatureInfoParamStr = GetFeatureInfoStrVer100;
  
  /**
   * Constructor builds a new parser.
   */
  public WMSParser()
  {
  }

  public WMSParser(String version)
  {
    // Only the version is stored here; the three request-name fields keep their defaults until
    // setStringsForVersion is called.
    this.version = version;
  }
  
  public String getVersion()
  {
    return version;
  }
  
  public void setVersion(String version)
  {
    // Like the constructor, this changes only the version field used by the parse methods and
    // leaves the request-name fields as they are.
    this.version = version;
  }
  
  /**
   * sets the GetMap, GetCapabilities,GetFeatureInfo strings based on the 
   * WMS version
   * @param version the WMS version
   */
  public void setStringsForVersion(String version)
  {
    // A null version and both 1.1.x versions get the 1.1.1 names, 1.0.0 gets the old names, and
    // any other string falls through to the 1.3.0 names. The version field itself is never changed
    // here.
    if (version == null || 
        version.equalsIgnoreCase(Version110) || version.equalsIgnoreCase(Version111) )
    {
      getMapParamStr = GetMapStrVer111;
      getCapabilitiesParamStr = GetCapabilitiesStrVer111;
      getFeatureInfoParamStr = GetFeatureInfoStrVer111;      
    }
    else if (version.equalsIgnoreCase(Version100) )
    {
      getMapParamStr = GetMapStrVer100;
      getCapabilitiesParamStr = GetCapabilitiesStrVer100;
      getFeatureInfoParamStr = GetFeatureInfoStrVer100;
    }
    else if (version.equalsIgnoreCase(Version130))
    {
      getMapParamStr = GetMapStrVer130;
      getCapabilitiesParamStr = GetCapabilitiesStrVer130;
      getFeatureInfoParamStr = GetFeatureInfoStrVer130;      
    }
    else  //for other versions? assume version 1.3
    {
      getMapParamStr = GetMapStrVer130;
      getCapabilitiesParamStr = GetCapabilitiesStrVer130;
      getFeatureInfoParamStr = GetFeatureInfoStrVer130;            
    }
  }
  
  /**
   * Gets the map request in the WMS request properties.
   * 
   * @param reqProperties
   *    request properties
   * @return WMSMapRequest
   *    the parsed WMSMapRequest
   * @exception OMSException
   *    Map Server request exception
   */
  public WMSMapRequest getMapRequest(Properties reqProperties)
    throws OMSException
  {
    // An XML_REQUEST with text returns straight away as an MVXMLREQ request, and every other
    // parameter is ignored. Otherwise the REQUEST code picks at most one of the blocks below.
    WMSMapRequest req = new WMSMapRequest();

    String xmlRequest = reqProperties.getProperty(XML_REQUEST);
    if (xmlRequest != null && xmlRequest.length () > 0)
    {
      req.setMVXMLRequest(xmlRequest);
      req.setRequestType(WMSMapRequest.MVXMLREQ);
      return req;
    }

    // Throws if REQUEST is missing or unknown. Otherwise it yields GET_MAP, GET_CAPABILITIES,
    // GET_CAPABILITIES111 or GET_FEATURE_INFO, which the branches below compare against.
    req.setRequest(getRequest(reqProperties.getProperty(REQUEST)));

    if (req.getRequest().equals("GET_MAP"))
    {
      // The data source is chosen in this order: the request's DATASOURCE if it is not empty, then
      // the configured default if a WMS config exists and its default is not empty, and otherwise
      // the literal WMS.
      String dataSource = reqProperties.getProperty(DATASOURCE);
      if (dataSource == null || dataSource.length() ==0)
      {
        //no data source specified in HTTP request, check config
        if (RealWorker.getConfig().wmsConfig != null)
        {
          String sdefaultDS = RealWorker.getConfig().wmsConfig.getDefaultDataSource();
          if (sdefaultDS == null || sdefaultDS.length() ==0)          
          {
            req.setDataSource (DEFAULT_DATASOURCE); //TODO: change to config
          }
          else  //User config data source
          {
            req.setDataSource(sdefaultDS);
          }
        }
        else //default to just WMS
        {
          req.setDataSource (DEFAULT_DATASOURCE);
        }
      }
      else //user request data source
      {
        req.setDataSource(dataSource);
      }
      
      /* Do we need BASEMAP??? */
      String basemap = reqProperties.getProperty(BASEMAP);
      if (basemap != null)
      {
        req.setBasemap(basemap);
      }  
      /* Do we need BASEMAP??? */      

      String layersStr = reqProperties.getProperty(LAYERS);
      // LAYERS is the only list this branch requires. A missing STYLES gives an empty array,
      // because getListFromString accepts null.
      if (layersStr == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04501"));
      }
      req.setLayers(getListFromString(layersStr));
      
      String stylesStr = reqProperties.getProperty(STYLES);
      req.setStyles(getListFromString(stylesStr));
      
      // The required coordinate-system key depends on the parser version, not on any version sent
      // in the request.
      if (version != null && version.equals(Version130)) 
      {
        String crs = reqProperties.getProperty(CRS);
        if (crs == null)
        {
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04525"));
        }
        setSRS(req, crs);
      }
      else
      {
        String srs = reqProperties.getProperty(SRS);
        if (srs == null)
        {
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04515"));
        }
        setSRS(req, srs);
      }
      
      String bbox = reqProperties.getProperty(BBOX);
      if (bbox == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04502"));
      }
      // setBoundingBox sets nothing, and raises no error, when BBOX does not split into exactly
      // four values. For example, 1,2,3 passes this step with the bounds left unset.
      setBoundingBox(req, reqProperties.getProperty(BBOX));
          
      String widthStr = reqProperties.getProperty(WIDTH);
      if (widthStr == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04503"));
      }
      // A value that is not an integer, such as 256.5, is reported with the width error rather
      // than the missing-width error.
      try
      { 
        req.setWidth(Integer.parseInt(widthStr));
      }
      catch (Exception e)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04505"));
      }

      String heightStr = reqProperties.getProperty(HEIGHT);
      if (heightStr == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04504"));
      }
      try
      { 
        req.setHeight(Integer.parseInt(heightStr));
      }
      catch (Exception e)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04506"));
      }
        
      // A missing FORMAT becomes PNG_STREAM. An unrecognised one comes back as UNKNOWN and is
      // rejected here.
      String format = getFormat(reqProperties.getProperty(FORMAT));
      if (format != null && format.equals("UNKNOWN"))
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04520"));
      }
      req.setFormat(format);
        
      String transparentStr = reqProperties.getProperty(TRANSPARENT);
      // The transparency text is passed on as given, with no check of its value. When it is
      // absent, FALSE is used.
      if (transparentStr != null)
      {
        req.setTransparent(transparentStr);
      }
      else
      {
        req.setTransparent("FALSE");
      }
        
      String bgcolorStr = reqProperties.getProperty(BGCOLOR);
      // The first two characters are dropped and replaced by a hash, so 0xFF8800 becomes #FF8800.
      // Without BGCOLOR the background is white.
      if (bgcolorStr != null)
      {
        //alter string
        bgcolorStr = "#"+bgcolorStr.substring(2);
        req.setBackgroundColor(bgcolorStr);
      }
      else
      {
        req.setBackgroundColor("#FFFFFF");
      }
      
      String mvThemesStr = reqProperties.getProperty(MVTHEMES);
      // MVTHEMES, LEGEND_REQUEST and DYNAMIC_STYLES are copied only when they are not empty, so
      // empty values leave the request's own defaults in place.
      if (mvThemesStr != null && mvThemesStr.length() > 0)
      {
        req.setMVThemes(mvThemesStr);
      }
      
      String legendRequestStr = reqProperties.getProperty(LEGEND_REQUEST);
      if (legendRequestStr != null && legendRequestStr.length() >0)
      {
        req.setLegendRequest(legendRequestStr);
      }
    
      String dynamicStylesStr = reqProperties.getProperty(DYNAMIC_STYLES);
      if (dynamicStylesStr != null && dynamicStylesStr.length() > 0)
      {
        req.setDynamicStyles(dynamicStylesStr);
      }
          
      String filterStr = reqProperties.getProperty(FILTER);
      // Filter is the one mixed-case key; getFilters splits it into layer, operator and value
      // entries.
      if (filterStr != null)
      {
        req.setFilters(getFilters(filterStr));
      }
    }
    if (req.getRequest().equals("GET_CAPABILITIES"))
    {
      // For a capabilities request written in the old form, SERVICE=WMS is required unless the
      // parser itself is 1.0.0. The reply version is fixed at 1.1.1 or 1.0.0.
      if (!version.equals(Version100))
      {
        //check for mandatory service parameter
        String serviceStr = reqProperties.getProperty(SERVICE);
        if (serviceStr == null)
        {
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04508"));
        }
        if (!serviceStr.equalsIgnoreCase("WMS"))
        {
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04509"));
        }
        req.setVersion(Version111);
      }
      else
        req.setVersion(Version100);
    }   
    else if (req.getRequest().equals("GET_CAPABILITIES111"))
    {
      // The newer GetCapabilities form always requires SERVICE, which must be WMS in any letter
      // case.
      String serviceStr = reqProperties.getProperty(SERVICE);
      if (serviceStr == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04508"));
      }
      if (!serviceStr.equalsIgnoreCase("WMS"))
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04509"));
      }          
      // A parser version of 1.3.0 or null answers with 1.3.0; every other version answers with
      // 1.1.1.
      if (version != null && !version.equals(Version130)) 
        req.setVersion(Version111);
      else
        req.setVersion(Version130);
    }
    
    if (req.getRequest().equals("GET_FEATURE_INFO"))
    {
      // Uses the same three-step data source fallback as the GET_MAP branch.
      String dataSource = reqProperties.getProperty(DATASOURCE);
      if (dataSource == null || dataSource.length() ==0)
      {
        //no data source specified in HTTP request, check config
        if (RealWorker.getConfig().wmsConfig != null)
        {
          String sdefaultDS = RealWorker.getConfig().wmsConfig.getDefaultDataSource();
          if (sdefaultDS == null || sdefaultDS.length() ==0)          
          {
            req.setDataSource (DEFAULT_DATASOURCE); //TODO: change to config
          }
          else  //User config data source
          {
            req.setDataSource(sdefaultDS);
          }
        }
        else //default to just WMS
        {
          req.setDataSource (DEFAULT_DATASOURCE);
        }
      }
      else //user request data source
      {
        req.setDataSource(dataSource);
      }      
    
      String layerStr = reqProperties.getProperty(LAYERS);
      String mvThemesStr = reqProperties.getProperty(MVTHEMES);
      if (mvThemesStr != null && mvThemesStr.length() > 0)
      {
        req.setMVThemes(mvThemesStr);
      }
      else
      {
        // An empty MVTHEMES is turned into null, so the next check treats it as missing.
        mvThemesStr = null;
      }
      
      String queryLayerStr = reqProperties.getProperty(QUERY_LAYERS);
      // At least one of QUERY_LAYERS or a non-empty MVTHEMES is needed to say what to query.
      if (queryLayerStr == null && mvThemesStr == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04507"));
      }
      // When both LAYERS and QUERY_LAYERS are given, every queried layer must also appear in
      // LAYERS. A failure is reported with the same message as a missing LAYERS.
      if (layerStr != null)
      {
        if (queryLayerStr != null)
        {
          if (!isSuperSet(layerStr, queryLayerStr))
          {
            throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04501"));
          }
        }
      }
      if (queryLayerStr != null)
      {
        // The request's layers come from QUERY_LAYERS, not LAYERS. If only MVTHEMES was given, the
        // layers stay unset.
        req.setLayers(getListFromString(queryLayerStr));
      }
          
      if (version != null && version.equals(Version130)) 
      {
        String crs = reqProperties.getProperty(CRS);
        if (crs == null)
        {
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04525"));
        }
        setSRS(req, crs);
      }
      else
      {
        String srs = reqProperties.getProperty(SRS);
        if (srs == null)
        {
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04515"));
        }
        setSRS(req, srs);
      }
      
      String bbox = reqProperties.getProperty(BBOX);
      if (bbox == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04502"));
      }
      setBoundingBox(req, reqProperties.getProperty(BBOX));
            
      String widthStr = reqProperties.getProperty(WIDTH);
      if (widthStr == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04503"));
      }
      // Width and height are also kept in local variables for the click-position bounds check
      // further down.
      int width = 0;
      try
      { 
        req.setWidth(Integer.parseInt(widthStr));
        width = Integer.parseInt(widthStr);
      }
      catch (Exception e)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04505"));
      }        
        
      String heightStr = reqProperties.getProperty(HEIGHT);
      if (heightStr == null)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04504"));
      }
      int height = 0;
      try
      { 
        req.setHeight(Integer.parseInt(heightStr));
        height = Integer.parseInt(heightStr);
      }
      catch (Exception e)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04506"));
      }
        
      String formatStr = reqProperties.getProperty(INFO_FORMAT);
      // isUnsupportedInfoFormat treats an empty string as supported, so INFO_FORMAT= stays empty.
      // A missing value or any other unlisted format becomes text/xml.
      if (formatStr == null || isUnsupportedInfoFormat(formatStr))
      {
        formatStr = "text/xml";
      }
      req.setFormat(formatStr);
    
      String featureCountStr = reqProperties.getProperty(FEATURE_COUNT);
      // FEATURE_COUNT is optional, but if it is present it must be an integer.
      if (featureCountStr != null)
      {
        try
        { 
          req.setFeatureCount(Integer.parseInt(featureCountStr));
        }
        catch (Exception e)
        {
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04510"));
        }
      }
      
      int x,y;
      String xCoord = X_POINT;
      String yCoord = Y_POINT;
      
      String errorMsgX = WMSBundle.getMsg("MAPVIEWER-04511");
      String errorMsgY = WMSBundle.getMsg("MAPVIEWER-04512");
      
      if (version != null && version.equals(Version130))
      {
        xCoord = I_POINT;
        yCoord = J_POINT;
        errorMsgX = WMSBundle.getMsg("MAPVIEWER-04523");
        errorMsgY = WMSBundle.getMsg("MAPVIEWER-04524");        
      }
      
      // A missing key gives null. Integer.parseInt then throws, so a missing coordinate gets the
      // same message as a malformed one.
      String xStr = reqProperties.getProperty(xCoord);
      try
      {
        x=Integer.parseInt(xStr);
      }
      catch (Exception e)
      {
        throw new OMSException(errorMsgX);      
      }
      req.setXPoint(x);
    
      String yStr = reqProperties.getProperty(yCoord);
      try
      {
         y=Integer.parseInt(yStr);
      }
      catch (Exception e)
      {
        throw new OMSException(errorMsgY);   
      }
      req.setYPoint(y);     
      
      // The position must be a pixel inside the image, counted from zero. With WIDTH=256, an X of
      // 255 passes and an X of 256 is rejected.
      if (x < 0 || y < 0 || x >= width || y >= height)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04518"));
      }
      
      String queryTypeStr = reqProperties.getProperty(QUERY_TYPE);
      if (queryTypeStr != null && queryTypeStr.length() > 0)
      {
        req.setQueryType(queryTypeStr);
      }
      
      // RADIUS is optional. A value that does not parse as a float is ignored without any error,
      // and no radius is set.
      float fRadius = 0;
      String radiusStr = reqProperties.getProperty(RADIUS);
      if (radiusStr != null && radiusStr.length() >0)
      {
        try
        {
          fRadius = Float.parseFloat(radiusStr);
          req.setRadius(fRadius);
        }
        catch (Exception e)
        {
          //TODO: throw exception here?
        }
      }
      
      // UNIT is copied only when it is not empty; its value is not checked.
      String unitStr = reqProperties.getProperty(UNIT);
      if (unitStr != null && unitStr.length() > 0)
      {
        req.setUnit(unitStr);
      }
    }
    // For capabilities requests only the request code and version are filled in.
    return req;
  }

  /**
   * Parses the request and sets its serviceName
   * @param reqProperties
   * @exception OMSException
   */
  public void getRequest(Properties reqProperties)
       throws OMSException
  {
    WMSMapRequest req = null;
    // Runs the full parse, so any invalid parameter throws here. It then stores SERVICE, which may
    // be null, as the parsed request's service name. The method returns nothing.
    req = getMapRequest(reqProperties);

    String str = reqProperties.getProperty(SERVICE);
    req.setServiceName(str);
  }
  
  private boolean isUnsupportedInfoFormat(String format)
  {
    // Only GML and text/xml, in any letter case, count as supported. An empty or null format also
    // counts as supported, because the caller replaces null itself.
    if (format == null || format.length() == 0)
    {
      return false;
    }
    if (format.equalsIgnoreCase("application/vnd.ogc.gml") || 
        format.equalsIgnoreCase("text/xml"))
    {
      return false;
    }
    else
    {
      return true;
    }
  }
  private String getRequest(String request)
         throws OMSException
  {
    // Two request names map to each of the feature-info and map codes. The capabilities names give
    // different codes, because the two forms are validated differently in getMapRequest.
    if (request == null)
    {
      throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04514"));
    }
    else
    {
      if (request.equalsIgnoreCase(GetMapStrVer100))
        return "GET_MAP";
      else if (request.equalsIgnoreCase(GetMapStrVer111))
        return "GET_MAP";
      else if (request.equalsIgnoreCase(GetCapabilitiesStrVer100))
        return "GET_CAPABILITIES";
      else if (request.equalsIgnoreCase(GetCapabilitiesStrVer111))
        return "GET_CAPABILITIES111";
      else if (request.equalsIgnoreCase(GetFeatureInfoStrVer100))
        return "GET_FEATURE_INFO";
      else if (request.equalsIgnoreCase(GetFeatureInfoStrVer111))
        return "GET_FEATURE_INFO";
      else
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04513"));
    }
  }

  /**
   * Gets the GetCapabilities request in the WMS request properties.
   * @param req
   * @exception OMSException
   */
  public void getCapabilitiesRequest(WMSMapRequest req)
    throws OMSException
  {
    // Requires only that a service name was set, as getRequest(Properties) does from SERVICE. The
    // name's value is not checked.
    if (req.getServiceName() == null)
    {
      throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04508"));
    }
  }

  /**
   * Turns the comma delimeted String parameter into a String list.
   *
   * @param listString
   *    The comma delimeted String parameter
   * @return String[]
   *    The String list
   */
  public String[] getListFromString(String listString)
  {
    // StringTokenizer skips empty tokens and keeps spaces, so a,,b gives [a, b] and a, b gives [a,
    // " b"]. Null or empty input gives an empty array, never null.
    ArrayList list = new ArrayList();
    if (listString != null)
    {
      StringTokenizer st = new StringTokenizer(listString, ",");
      while(st.hasMoreElements())
      {
        list.add(st.nextToken());
      }
    }
    
    //turn the list into a String array
    String[] strList = new String[list.size()];
    list.toArray(strList);
    return strList;
  }

  /**
   * Turns the comma delimeted String parameter into a boundingBox.
   * 
   * @param request
   *    original wms request
   * @param boundingBoxStr
   *    the comma delimeted String parameter
   * @exception OMSException
   */
  public void setBoundingBox(WMSMapRequest request, String boundingBoxStr)
    throws OMSException
  {
    // Nothing is set unless the text splits into exactly four values. Fewer or more values are
    // ignored without error.
    if (boundingBoxStr == null) return;
    String[] boundingBox = getListFromString(boundingBoxStr);
    if (boundingBox == null) return;
    if (boundingBox.length == 4)
    {
      double minX, minY, maxX, maxY;
      try
      {
        // The values are read in min-x, min-y, max-x, max-y order; for example -180,-90,180,90.
        minX = Double.parseDouble(boundingBox[0]);
        minY = Double.parseDouble(boundingBox[1]);
        maxX = Double.parseDouble(boundingBox[2]);
        maxY = Double.parseDouble(boundingBox[3]);
      }
      catch (Exception e)
      {
        throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04502"));
      }
      // Both ranges must be strictly increasing. A box with zero width or height, such as
      // 0,0,0,10, is rejected.
      if (minX < maxX && minY < maxY)
      {
        request.setMinX(minX);
        request.setMinY(minY);
        request.setMaxX(maxX);
        request.setMaxY(maxY);
      }
      else
      {
        throw new OMSException(WMSBundle.getMsg(
                "MAPVIEWER-04517"));
      }
    }
  }

  /**
   * @param wmsReq
   *    input WMSMapRequest to which the SRS is added
   * @param srsProperty
   *    the SRS or CRS parameter value of the request
   * @exception OMSException
   */
  public void setSRS(WMSMapRequest wmsReq, String srsProperty)
    throws OMSException
  {
    // The three error texts are swapped for their CRS versions when the parser is 1.3.0.
    String srsExceptionMessageAuto = WMSBundle.getMsg("MAPVIEWER-04515");
    String srsExceptionMessageLatitude = WMSBundle.getMsg("MAPVIEWER-04516");
    String srsExceptionMessageSRS = WMSBundle.getMsg("MAPVIEWER-04519");
  
    if (version != null && version.equals(Version130)) 
    {
      srsExceptionMessageAuto = WMSBundle.getMsg("MAPVIEWER-04525");
      srsExceptionMessageLatitude = WMSBundle.getMsg("MAPVIEWER-04527");
      srsExceptionMessageSRS = WMSBundle.getMsg("MAPVIEWER-04526");
    }

  if (srsProperty != null)
    {
      String srs = srsProperty;
      
      // Prefixes are compared in upper case, so auto:, epsg: and sdo: match too. AUTO is tested
      // first, so an AUTO2 value also takes this path.
      if ((srs.toUpperCase()).startsWith("AUTO"))
      {
        int startCommaPos = 0;

        try
        {
          // Skips the five-character AUTO: prefix, or the six-character AUTO2: one.
          int offset = 5;
          if ((srs.toUpperCase()).startsWith("AUTO2"))
            offset = 6;
          
          // Trace for AUTO:1,2,-100,45. The first comma is at index 6, so the code is "1". The
          // next comma is at 8, so the unit is "2" and the stored SRS is AUTO:1,2. The comma at 13
          // splits the longitude -100 from the latitude 45.
          int endCommaPos = srs.indexOf(",");
          
          // If a comma is missing, indexOf returns -1 and substring throws, and the outer catch
          // reports that with the AUTO message.
          String generatingProjCode = srs.substring(offset,endCommaPos);
          startCommaPos = endCommaPos;
          endCommaPos = srs.indexOf(",", startCommaPos+1);

          String unit = srs.substring(startCommaPos+1, endCommaPos);
          // Only the prefix, code and unit are kept as the SRS text. The centre point is stored
          // separately as latitude and longitude.
          wmsReq.setSRS(srs.substring(0, endCommaPos));
          startCommaPos = endCommaPos;
          endCommaPos = srs.indexOf(",",startCommaPos+1);
          String longitude = srs.substring(startCommaPos+1,endCommaPos);
          String latitude = srs.substring(endCommaPos+1);
          
          double dLatitude = 0, dLongitude = 0;
          
          try
          {
            dLatitude = Double.parseDouble(latitude);
          }
          catch (NumberFormatException e)
          {
            throw new OMSException(srsExceptionMessageLatitude);
          }
          wmsReq.setSRSLatitude(dLatitude);
          
          try
          {
            dLongitude = Double.parseDouble(longitude);
          }
          catch (NumberFormatException e)
          {
            throw new OMSException(srsExceptionMessageLatitude);
          }
          
          wmsReq.setSRSLongitude(dLongitude);
          wmsReq.setSRSAuto(true);
        }
        catch (Exception e)
        {
          throw new OMSException(srsExceptionMessageAuto);
        }
      }
      else if ((srs.toUpperCase()).startsWith(EPSG))
      {
        String sdoSRS = null;
    
        // Drops the five-character EPSG: prefix, so EPSG:nnnn gives nnnn. If EPSG2SDO has a
        // mapping for nnnn, the mapped code is used; otherwise nnnn itself becomes SDO:nnnn.
        String code = srs.substring(5);
        if (code != null) 
        {
          String sdoCode = EPSG2SDO.EPSGtoSDO(code);
          
          if (sdoCode != null) 
          {
            sdoSRS = SDO + ":" + sdoCode;
          }
          else
          {
            sdoSRS = SDO + ":" + code;
          }
          
        }
        else
        {
          sdoSRS = SDO + ":0";
        }
        wmsReq.setSRS(sdoSRS);
      } 
      else if ((srs.toUpperCase()).startsWith("CRS")) 
      {
        String sdoCode = null; 
        // Drops the four-character CRS: prefix. Only the codes 1, 84, 83 and 27 are accepted;
        // anything else throws.
        String stringCode = srs.substring(4);
        if (stringCode == null) throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04526"));
        
        // CRS:1 becomes SDO:0, the same value used for none and for a missing coordinate system.
        if (stringCode.equals("1"))
          sdoCode = SDO + ":0";
        else if (stringCode.equals("84"))
          sdoCode = SDO + ":8307"; // WGS84, longitude-latitude.
        else if (stringCode.equals("83"))
          sdoCode = SDO + ":8265"; // NAD83, longitude-latitude.
        else if (stringCode.equals("27"))
          sdoCode = SDO + ":8260"; // NAD27, longitude-latitude.
        else
          throw new OMSException(WMSBundle.getMsg("MAPVIEWER-04526"));
        
        wmsReq.setSRS(sdoCode);
      } 
      else if (srs.equalsIgnoreCase("none"))
      {
        // The comparison ignores case, so NONE and None map to SDO:0 as well.
        wmsReq.setSRS(SDO + ":0");
      }
      else if ((srs.toUpperCase()).startsWith(SDO)) 
      {
        // An SDO value is passed through unchanged, including its original letter case.
        wmsReq.setSRS(srs);
      } 
      else
      {
        throw new OMSException(srsExceptionMessageSRS);
      }
    }
    else
    {
      // A null coordinate system is not an error here; it becomes SDO:0.
      wmsReq.setSRS(SDO + ":0");
    }
  }

  /**
   * Converts WMS format to the mapviewer output format.
   *
   * @param wmsFormat
   *    The WMS Map output format
   * @return String 
   *    The mapviewer Map output format
   */
  protected static String getFormat(String wmsFormat)
  {
    //default to png if no image format specified
    if (wmsFormat == null)
      return "PNG_STREAM";
    
    // MIME names, and the short URL names that ask for a URL instead of a stream, are matched
    // without regard to case. JPG and JPEG both map to JPEG, and the SVG forms expect a space
    // before XML. Any other text falls through to UNKNOWN.
    if (wmsFormat.equalsIgnoreCase("IMAGE/PNG"))
      return "PNG_STREAM";
    
    if (wmsFormat.equalsIgnoreCase("IMAGE/PNG8"))
      return "PNG8_STREAM";
    
    if (wmsFormat.equalsIgnoreCase("IMAGE/GIF"))
      return "GIF_STREAM";
    
    if (wmsFormat.equalsIgnoreCase("IMAGE/SVG XML"))
      return "SVG_STREAM";
    
    if (wmsFormat.equalsIgnoreCase("IMAGE/SVGZ XML"))
      return "SVGZ_STREAM";
    
    if (wmsFormat.equalsIgnoreCase("IMAGE/JPG"))
      return "JPEG_STREAM";
    
    if (wmsFormat.equalsIgnoreCase("IMAGE/JPEG"))
      return "JPEG_STREAM";        

    if (wmsFormat.equalsIgnoreCase("PNG_URL"))
      return "PNG_URL";
    
    if (wmsFormat.equalsIgnoreCase("PNG8_URL"))
      return "PNG8_URL";
    
    if (wmsFormat.equalsIgnoreCase("GIF_URL"))
      return "GIF_URL";
    
    if (wmsFormat.equalsIgnoreCase("SVG_URL"))
      return "SVG_URL";
    
    if (wmsFormat.equalsIgnoreCase("SVGZ_URL"))
      return "SVGZ_URL";
    
    if (wmsFormat.equalsIgnoreCase("JPG_URL"))
      return "JPEG_URL";
    if (wmsFormat.equalsIgnoreCase("JPEG_URL"))
      return "JPEG_URL";

    return "UNKNOWN";
  }
  
  /**
   * Turns a string into a filter array.
   *
   * @param filterString
   *    The string to be turned into a filter
   * @return WMSFilterInfo[]
   *    The filters parsed from the string
   */
  protected WMSFilterInfo[] getFilters(String filterString)
  {
    // The input is a comma-separated list of layer:operator:value entries. For example,
    // roads:GT:5,rivers:LT gives (roads, GT, 5) and (rivers, LT, "").
    ArrayList list = new ArrayList();
    StringTokenizer st1 = new StringTokenizer(filterString);
    while(st1.hasMoreElements())
    {
      // Passing a comma makes it the delimiter for this and every later call on st1, so whitespace
      // no longer splits entries.
      String subFilter = st1.nextToken(",");
      StringTokenizer st2 = new StringTokenizer(subFilter);
      if (st2.hasMoreElements())
      {
        String layerName = st2.nextToken(":");
        // An entry with only a layer name is dropped, and anything after a third colon is ignored.
        if (st2.hasMoreElements())
        {
          String operator = st2.nextToken(":");
          // A missing third field gives an empty value rather than null.
          String number = "";
          if (st2.hasMoreElements())
            number = st2.nextToken(":");
          list.add(new WMSFilterInfo(layerName, operator, number));
        }
      }
    }
    WMSFilterInfo[] filters = new WMSFilterInfo[list.size()];
    list.toArray(filters);
    return filters;
  }

  private boolean isSuperSet(String superStr, String subStr)
  {
    boolean bRet = false;
    String layerName = null;
    String[] type = null;
    int offsetX = 0;
    int offsetY = 0;
    
    // An empty list on either side counts as not contained, so the method returns false.
    if (superStr == null || superStr.length() == 0) return bRet;
    if (subStr == null || subStr.length() == 0) return bRet;
    
    String[] superSet = getListFromString(superStr);
    String[] subSet = getListFromString(subStr);
    
    if (superSet == null || subSet == null) return bRet;
    
    int superLen = superSet.length;
    int subLen = subSet.length;
    
    // If the second list has more entries, the result is false at once. So a,a checked against a
    // fails even though both entries match.
    if (superLen < subLen) return bRet;
    
    // Each entry of the second list must equal some entry of the first, ignoring case. The first
    // one that has no match ends the loop with false.
    for (int i=0; i<subLen; i++)
    {
      bRet = false;
      for (int j=0; j< superLen; j++)
      {
        if (subSet[i].equalsIgnoreCase(superSet[j]))
        {
          bRet = true;
          break;
        }
      }
      if (bRet == false) return bRet;
    }
    
    return bRet;
  }  
}
