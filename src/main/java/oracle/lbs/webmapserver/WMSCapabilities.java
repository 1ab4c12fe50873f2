/*
 * Builds a WMS GetCapabilities XML response from the map server's data sources, base maps and
 * predefined themes, and returns either that document or a service exception report as a string.
 * GetCapabilities fills a tree of capability element objects. First come fixed service and request
 * sections that point every operation at the request URL, then a root layer holding one layer per
 * allowed data source. Each data source layer holds base-map layers with their theme layers, plus
 * standalone metadata themes. For themes with an SRID it calls getLatLonBounds, which asks the
 * data source's database to transform the theme extent and returns its bounding rectangle as
 * strings. Exceptions raised while building or printing are turned into XML by
 * ReportServiceException, and a database connection is held only while its data source is
 * processed.
 */
package oracle.lbs.webmapserver;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapserver.MapServer;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.WMSConfig;
import oracle.lbs.webmapserver.dtdelements.AccessConstraints;
import oracle.lbs.webmapserver.dtdelements.BoundingBox;
import oracle.lbs.webmapserver.dtdelements.Capability;
import oracle.lbs.webmapserver.dtdelements.DCPType;
import oracle.lbs.webmapserver.dtdelements.Fees;
import oracle.lbs.webmapserver.dtdelements.Format;
import oracle.lbs.webmapserver.dtdelements.Get;
import oracle.lbs.webmapserver.dtdelements.GetCapabilities;
import oracle.lbs.webmapserver.dtdelements.GetFeatureInfo;
import oracle.lbs.webmapserver.dtdelements.GetMap;
import oracle.lbs.webmapserver.dtdelements.HTTP;
import oracle.lbs.webmapserver.dtdelements.LatLonBoundingBox;
import oracle.lbs.webmapserver.dtdelements.Layer;
import oracle.lbs.webmapserver.dtdelements.Name;
import oracle.lbs.webmapserver.dtdelements.OnlineResource;
import oracle.lbs.webmapserver.dtdelements.Post;
import oracle.lbs.webmapserver.dtdelements.Request;
import oracle.lbs.webmapserver.dtdelements.SRS;
import oracle.lbs.webmapserver.dtdelements.ScaleHint;
import oracle.lbs.webmapserver.dtdelements.Service;
import oracle.lbs.webmapserver.dtdelements.ServiceException;
import oracle.lbs.webmapserver.dtdelements.ServiceExceptionReport;
import oracle.lbs.webmapserver.dtdelements.Title;
import oracle.lbs.webmapserver.dtdelements.VendorSpecificCapabilities;
import oracle.lbs.webmapserver.dtdelements.WMT_MS_Capabilities;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DataSourceI;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;
import oracle.xml.classgen.InvalidContentException;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WMSCapabilities
{
  /**
   * Shared logger; the detailed build trace goes out at FINER and FINEST, so it appears only when
   * those levels are enabled.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.WMS);
  /**
   * Tag name of the element in the incoming request document whose version attribute becomes the
   * version of the capabilities root.
   */
  private static final String WMS_CAPABILITIES_REQUEST = "wms_capabilities_request";

  /**
   * Takes the parsed request, the map server that lists data sources, maps and themes, the URL the
   * request arrived on, and an optional configuration. When config is null, the default title and
   * requestURL are used and every data source is published. Exceptions caught here come back as a
   * service exception report string instead of being thrown.
   */
  public static final String GetCapabilities(XMLDocument xmlDoc, MapServer oms,  StringBuffer requestURL, WMSConfig config)
  {
    // Default root layer name, service name and title; of these only the title can be overridden
    // from config.
    String wmsName = "WMS";//Name of the root layer
    String wmsService = "OGC:WMS";
    String wmsTitle   = "WMS 1.1 interface for Oracle Application Server MapViewer";


    String mime_caps  = "application/vnd.ogc.wms_xml";
    String mime_fi    = "text/xml";
    String mime_ex    = "text/xml";
    String mime_pt    = "text/plain";
    String mime_gif   = "image/gif";
    String mime_jpg   = "image/jpeg";
    String mime_png   = "image/png";
    String mime_png8  = "image/png8";
    String mime_bmp   = "image/bmp";
    String mime_svg   = "image/svg+xml";
    
    String searchpat_dslc = "data_source name=\"wms\" ";
    String searchpat_dslc_uc = "data_source name=\"WMS\" ";
    

    String[]            dataSourceNames = null;

    // When the config has a request URL, it replaces the incoming one for every OnlineResource in
    // the document, so the published links can differ from the URL the request came in on.
    StringBuffer requestURLB = requestURL;
    if (config != null)
    {
        if (config.getTitle() != null)
            wmsTitle = config.getTitle();
        if (config.getRequestUrl() != null)
            requestURLB = new StringBuffer(config.getRequestUrl());
    }

    // Names of themes already seen during this call, across all data sources; the metadata pass
    // consults it and skips any theme whose name is already present.
    HashMap<String, String> themesURIHimap =
          new HashMap<String, String>(100);

    WMT_MS_Capabilities wmt_ms_caps = new WMT_MS_Capabilities();
    oracle.lbs.webmapserver.dtdelements.Service    service = new oracle.lbs.webmapserver.dtdelements.Service();
    Capability             caps = new Capability();
    Request                request = new Request();
    GetMap                 getmap;
    GetFeatureInfo         getfi;
    oracle.lbs.webmapserver.dtdelements.Exception exp;
    AccessConstraints      accesscns;
    Fees                   fees;
    Format                 fmt;
    OnlineResource         urlobj;
    OnlineResource         urlobj_capsget;
    OnlineResource         urlobj_capspost;
    OnlineResource         urlobj_figet;
    OnlineResource         urlobj_fipost;
    OnlineResource         urlobj_mapget;
    OnlineResource         urlobj_mappost;
    Name                   nm;
    Title                  title;
    SRS                    srs;
    LatLonBoundingBox      latlonbox;
    BoundingBox            bbox;
    DCPType                dcp_cap = new DCPType();
    DCPType                dcp_map = new DCPType();
    HTTP                   http_cap = new HTTP();
    HTTP                   http_map = new HTTP();
    Get                    get_cap = new Get();
    Get                    get_map = new Get();
    Post                   post_cap = new Post();
    Post                   post_map = new Post();
    DCPType                dcp_fi = new DCPType();
    HTTP                   http_fi = new HTTP();
    Get                    get_fi = new Get();
    Post                   post_fi = new Post();
    Layer                  layer;
    String[]               mbrs;
    String[][]             scalehints;
    ScaleHint              scalehint;

    new VendorSpecificCapabilities();
    GetCapabilities                  get_caps;
    String                           autoval = null;
    int                              numDS   = 0;
    int                              numBM   = 0;
    int                              showall = 1;
    DataSourceI                      dsi = null;
    // Receives the printed capabilities document; on failure the same stream is handed to
    // ReportServiceException.
    ByteArrayOutputStream            bos = new ByteArrayOutputStream();
    String[]                         maps = null;
    Connection                       conn = null;
    
    String result = null;
    
    try
    {
      log.finer("requestURL: " + requestURLB);

      // Stays 1.1.1 when the request has no wms_capabilities_request element or that element lacks
      // a version attribute.
      String ver = "1.1.1";
      Node n = xmlDoc.getElementsByTagName(WMS_CAPABILITIES_REQUEST).item(0);
      if (n != null)
      {
        NamedNodeMap attrs = n.getAttributes();
        if (attrs != null)
        {
          n = attrs.getNamedItem("version");
          if (n != null)
            ver = n.getNodeValue();
        }
      }
      
      wmt_ms_caps.setVersion(ver);

      fmt = new Format(mime_caps);
      Format fmt_gif = new Format(mime_gif);
      Format fmt_svg = new Format(mime_svg);
      Format fmt_png8 = new Format(mime_png8);
      Format fmt_png = new Format(mime_png);
      Format fmt_jpg = new Format(mime_jpg);
      Format fmt_exp = new Format(mime_ex);
      Format fmt_fi = new Format(mime_fi);

      // The service-level OnlineResource is the bare URL, while each operation's GET and POST
      // resource gets a trailing "?" so parameters can be appended directly, e.g. a URL ending in
      // /wms becomes one ending in /wms?.
      urlobj = new OnlineResource(new String(requestURLB));
      urlobj_capsget = new OnlineResource(new String(requestURLB) + "?");
      urlobj_mapget = new OnlineResource(new String(requestURLB) + "?");
      urlobj_capspost = new OnlineResource(new String(requestURLB) + "?");
      urlobj_mappost = new OnlineResource(new String(requestURLB) + "?");
      urlobj_figet = new OnlineResource(new String(requestURLB) + "?");
      urlobj_fipost = new OnlineResource(new String(requestURLB) + "?");

      log.finer("Will build doc.");
      // service
      nm = new Name(wmsService);
      title = new Title(wmsTitle);

      service.setName(nm);
      service.setTitle(title);
      service.setOnlineResource(urlobj);
      accesscns = new AccessConstraints("none");
      fees = new Fees("none");
      service.setFees(fees);
      service.setAccessConstraints(accesscns);

      wmt_ms_caps.setService(service);

      // request
      exp = new oracle.lbs.webmapserver.dtdelements.Exception();
      // Exceptions are advertised as text/xml, the kind of document ReportServiceException
      // produces.
      exp.setFormat(fmt_exp);
      caps.setRequest(request);
      caps.setException(exp);
      get_caps = new GetCapabilities();
      get_caps.setFormat(fmt);

      get_cap.setOnlineResource(urlobj_capsget);
      post_cap.setOnlineResource(urlobj_capspost);
      http_cap.setGet(get_cap);
      http_cap.setPost(post_cap);
      dcp_cap.setHTTP(http_cap);
      get_caps.setDCPType(dcp_cap);

      // GetMap advertises PNG, GIF, JPEG, SVG and PNG8 output, while GetFeatureInfo below
      // advertises only text/xml.
      getmap = new GetMap();
      getmap.setFormat(fmt_png);
      getmap.setFormat(fmt_gif);
      getmap.setFormat(fmt_jpg);
      getmap.setFormat(fmt_svg);
      getmap.setFormat(fmt_png8);
      get_map.setOnlineResource(urlobj_mapget);
      post_map.setOnlineResource(urlobj_mappost);
      http_map.setGet(get_map);
      http_map.setPost(post_map);
      dcp_map.setHTTP(http_map);
      getmap.setDCPType(dcp_map);

      getfi = new GetFeatureInfo();
      getfi.setFormat(fmt_fi);

      get_fi.setOnlineResource(urlobj_figet);
      post_fi.setOnlineResource(urlobj_fipost);
      http_fi.setGet(get_fi);
      http_fi.setPost(post_fi);
      dcp_fi.setHTTP(http_fi);
      getfi.setDCPType(dcp_fi);

      //request adding
      request.setGetCapabilities(get_caps);
      request.setGetMap(getmap);
      request.setGetFeatureInfo(getfi);

      //-------------Basemap-----------
      log.finer("Building datasource, basemap and themes list");
      String[] meta_themes = null;
      String[][] metaValues = null;
      String[][] metaTargs = null;
      String warnMsg, infoMsg;
      warnMsg = WMSBundle.getMsg("MAPVIEWER-04521");
      infoMsg = WMSBundle.getMsg("MAPVIEWER-04522");
      // A null list leaves the root layer childless and sets its title to the info message;
      // otherwise the root title gets the warning message and each data source is examined.
      dataSourceNames = oms.listDataSourceNames();
      Layer basemap = new Layer();
      basemap.setName(new Name(wmsName));
      Title basemapTitle = new Title();
      basemap.setTitle(basemapTitle);
      // The root layer declares EPSG:4326 with a whole-world lat/lon box; child layers carry their
      // own SRS and boxes.
      SRS bmSRS = new SRS("EPSG:4326");
      basemap.setSRS(bmSRS);
      LatLonBoundingBox bmLatlon = new LatLonBoundingBox("-180.0", "-90.0", "180.0", "90.0");
      basemap.setLatLonBoundingBox(bmLatlon);
      
      // add to wms "capability" the WMS "layer" as root layer 
     caps.setLayer(basemap);
    

      if (dataSourceNames == null)
      {
          basemapTitle.addData(infoMsg);
          log.finer("No data source list returned");
      }
      else
      {
        basemapTitle.addData(warnMsg);
        numDS = dataSourceNames.length;
        
        // A null or empty public data source list publishes every data source; otherwise only
        // names matching an entry are kept, compared case-insensitively, so "mvdemo" matches
        // "MVDEMO".
        String[]  _datasources_allowed = null;
        if(config != null)
            _datasources_allowed = config.getPublicDatasources();
        
        String[] boundsStr = null;
        String[][] predefThemesScales= null;
        String[][] scalehintsAll = null; 

       
        int     themelen =0;
        int        nummetathemes = 0;
        int        xx = 0;

        for (int k = 0; k < numDS; k++)
        { //for each data source
          boolean datasourceOK = true;
          String activeDS  = dataSourceNames[k];
          if((_datasources_allowed != null)&& (_datasources_allowed.length > 0))
          {
                datasourceOK = false;
                int i=0;
                int size = _datasources_allowed.length;
                while(i < size)
                {
                    if(activeDS.equalsIgnoreCase(_datasources_allowed[i])){
                        //must be included ds.
                        datasourceOK = true;
                        break;
                    }
                    i++;
                }
          }
          
          if(datasourceOK)
          {
              // One layer per allowed data source; it is attached to the root only after all its
              // base maps and metadata themes have been added, at the end of this block.
              layer = new Layer();
              layer.setName(new Name(activeDS));
              layer.setTitle(new Title("Datasource " + activeDS));
            log.finer("Datasource: " + activeDS);

            maps = oms.listMaps(activeDS);

            // Only database-backed data sources supply a connection; for the others conn stays
            // null, getLatLonBounds returns null, and lat/lon boxes keep their whole-world
            // defaults.
            dsi = DSManager.get(activeDS);
            if (dsi instanceof DBDataSource)
            {
              conn = ((DBDataSource)dsi).getConnection();
            }
            else
              conn = null;

            if (maps != null)
            {
              numBM = maps.length;
              log.finer("Num base maps = " + numBM);
              // Each base map becomes a layer whose SRS text, lat/lon box and theme children are
              // filled in by the theme loop below.
              for (int j = 0; j < numBM; j++)
              {//for each basemap
                // Fresh for each base map; holds the extent of the latest theme that has an SRID,
                // which getLatLonBounds transforms.
                boundsStr = new String[4];
                Layer mapLayer = new Layer();
                nm           = new Name(maps[j]);
                log.finer("Basemap: " + maps[j]);
                title        = new Title("Basemap " + maps[j]);
                // The base map's SRS element starts empty and receives text after the theme loop
                // only if every counted theme shares one SRID.
                bmSRS          = new SRS();
                boolean  thesame = true; 
                // srid holds the srs of the previous theme, srsS that of the current one
                String srid = null;
                String srsS = null;
                mapLayer.setName(nm);
                mapLayer.setTitle(title);
                mapLayer.setSRS(bmSRS);
                latlonbox = new LatLonBoundingBox("-180.0", "-90.0", "180.0", "90.0");
                mapLayer.setLatLonBoundingBox(latlonbox);
                // Each row describes one theme: name at 0, scale values at 1 and 2, SRID at 5, x
                // min and max at 6 and 7, x resolution at 8, y min and max at 9 and 10, and y
                // resolution at 11.
                predefThemesScales = oms.listPredefinedThemesScales(activeDS, maps[j]);

                themelen = predefThemesScales.length;
                log.finer("Num Themes for basemap " + maps[j] + " = " + themelen);
                boolean coordavailable = false;
                //for all themes in current map
                for ( xx = 0; xx < themelen; xx++)
                { //for each theme in basemap
                    String sc1 = null;
                    String sc2 = null;

                    boolean coordOK = false;
                    Layer     themelayer = new Layer();
                    themelayer.setQueryable(2);
                    scalehint    = null;
                    Name      ttnm = new Name(predefThemesScales[xx][0]);
                    // The name is recorded even when the theme is later omitted for bad bounds, so
                    // the metadata pass will not list that theme either.
                    themesURIHimap.put(predefThemesScales[xx][0],predefThemesScales[xx][0]);
                    Title tTitle = new Title(predefThemesScales[xx][0]);
                    themelayer.setName(ttnm);
                    themelayer.setTitle(tTitle);

                    //Set ScaleHint
                    if((predefThemesScales[xx][1] != null) && predefThemesScales[xx][1].length() != 0)
                        sc1 = predefThemesScales[xx][1];
                    else
                        sc1 = "1000000";
                    if((predefThemesScales[xx][2] != null) && predefThemesScales[xx][2].length() != 0)
                        sc2 = predefThemesScales[xx][2];
                    else
                        sc2 = "0";
                    scalehint = new ScaleHint(sc1,sc2);

                    // A row shorter than 12 columns or without an SRID gets no bounding box, so
                    // coordOK stays false and the theme is omitted.
                    if((predefThemesScales[xx].length >= 12) && (predefThemesScales[xx][5] != null))
                    {//set SRS and BoundingBox
                        String themeSrid = new String(predefThemesScales[xx][5]);
                        srsS = new String(predefThemesScales[xx][5]);
                        if (srid == null)
                          srid = srsS;
                        // The SRID is shown in EPSG form when the conversion yields an "EPSG:"
                        // code; otherwise the original SDO text is kept.
                        String s = EPSG2SDO.NS_SDOtoEPSG(themeSrid);
                        if (s != null && s.startsWith("EPSG:"))
                          themeSrid = s;
                        srs = new SRS(themeSrid);
                        bbox = new BoundingBox(themeSrid, predefThemesScales[xx][6], predefThemesScales[xx][9],
                        predefThemesScales[xx][7], predefThemesScales[xx][10]);
                        boundsStr[0] = predefThemesScales[xx][6]; // xMin
                        boundsStr[1] = predefThemesScales[xx][9]; // yMin
                        boundsStr[2] = predefThemesScales[xx][7]; // xMax
                        boundsStr[3] = predefThemesScales[xx][10]; // yMax
                        float  xMin = 0;
                        float  yMin = 0;
                        float  xMax = 0;
                        float  yMax = 0;
                        // Unparseable bounds become all zeros, which fail the min-less-than-max
                        // test below, so that theme is dropped rather than aborting the whole
                        // document.
                        try
                        {
                            xMin = Float.valueOf(boundsStr[0]).floatValue();
                            yMin = Float.valueOf(boundsStr[1]).floatValue();
                            xMax = Float.valueOf(boundsStr[2]).floatValue();
                            yMax = Float.valueOf(boundsStr[3]).floatValue();
                        }
                        catch(RuntimeException e)
                        {
                            xMin = 0.0f;
                            yMin = 0.0f;
                            xMax = 0.0f;
                            yMax = 0.0f;
                        }

                        // Only a non-empty extent is accepted: x running from 10 to 5, or equal y
                        // values, fail the test, and the theme gets no SRS, box or scale hint.
                        if((xMin < xMax) && (yMin < yMax))
                        {
                            coordOK = true;
                            bbox.setResx(predefThemesScales[xx][8]);
                            bbox.setResy(predefThemesScales[xx][11]);
                            themelayer.setSRS(srs);
                            themelayer.setBoundingBox(bbox);
                        }
                    }
                    // Accepted themes get their scale hint and join the base map layer; omitted
                    // ones are only logged at FINEST.
                    if(coordOK)
                    {
                        themelayer.setScaleHint(scalehint);
                        // The base map's lat/lon box comes from the first accepted theme whose
                        // transformation succeeds; substring(4) strips a four-character prefix, so
                        // "SDO:8307" gives "8307". Later themes do not change the box, and if no
                        // transformation succeeds the whole-world default stays.
                        if( !coordavailable && (srsS != null))
                        {
                            String[] boundsLatLon = getLatLonBounds(conn, srsS.substring(4), boundsStr);
                            if ((boundsLatLon == null) || (boundsLatLon.length < 4) || (boundsLatLon[0] == null) ||
                               (boundsLatLon[1] == null)   ||   (boundsLatLon[2] == null) || (boundsLatLon[3] == null))
                            {
                                coordavailable = false;
                            }
                            else
                            {
                                 // latlonbox
                                 latlonbox.setMinx(boundsLatLon[0]);
                                 latlonbox.setMiny(boundsLatLon[1]);
                                 latlonbox.setMaxx(boundsLatLon[2]);
                                 latlonbox.setMaxy(boundsLatLon[3]);
                                 coordavailable = true;

                            }


                        }
                        // Tracks whether all themes share one SRID: srid holds the first SRID
                        // seen, thesame turns false at the first different one, and after that no
                        // further comparison is made.
                        if( (srsS!= null) && thesame)
                        {
                            if(srsS.equals(srid))
                            {
                                thesame = true;
                            }
                            else
                            {
                                thesame = false;
                                srid = srsS;
                            }
                        }

                        mapLayer.setLayer(themelayer);
                    }
                    else
                    {
                      log.finest("Omitting theme " + predefThemesScales[xx][0]);
                    }
                }
                //If all themes have the same srid avoid repetition of srs code
                if((thesame)&&(srid != null))
                {
                    if (srid.equalsIgnoreCase("SDO:8307")) {
                        bmSRS.addData("EPSG:4326");
                    } else if (srid.equalsIgnoreCase("SDO:8265")) {
                        bmSRS.addData("EPSG:4269");
                    } else
                        bmSRS.addData(srid);
                }
                layer.setLayer(mapLayer);
                log.finer("Added layer " + maps[j]);
              }//end-for each basemap
            }//end-if there are base maps in current data source



              meta_themes = null;
              // Themes with stored metadata that were not already seen become direct children of
              // the data source layer, beside the base maps.
              metaValues = oms.listPredefinedThemesWithMetadata(activeDS);
              nummetathemes = (metaValues == null) ? 0 : metaValues.length;

              for ( int i = 0; i < nummetathemes; i++ )
              {
                String ttnm = metaValues[i][0];

                //these metadata themes shall be different from thoses defined
                //in any basemap, so only those that are not defined in basemap
                //shall be considered
                if(themesURIHimap.containsKey(ttnm))
                {
                    log.finest("Theme: " +  ttnm + " used in some basemap.");
                    continue;
                }
                else
                    themesURIHimap.put(ttnm, ttnm);
                boundsStr = new String[4];
                Layer themelayer = new Layer();
                themelayer.setQueryable(2);
                nm = new Name(ttnm);
                title = new Title(ttnm);
                themelayer.setName(nm);
                themelayer.setTitle(title);
                latlonbox = new LatLonBoundingBox("-180.0", "-90.0", "180.0", "90.0");
                // Each metadata row has the name at 0 and the SRID at 1; full rows of 8 columns
                // add x min and max at 2 and 3, x resolution at 4, y min and max at 5 and 6, and y
                // resolution at 7. Other row lengths yield a layer with only a name and title.
                String srid = metaValues[i][1];

                if(metaValues[i].length == 8)
                {
                  // metadata themes: SDO srid to EPSG code
                  String epsg = EPSG2SDO.NS_SDOtoEPSG(srid);
                  // Falls back to the raw SRID when no EPSG code is found, so the SRS text is not
                  // blank while srid is set.
                  if(epsg == null || epsg.length() == 0)epsg = srid;
                    // bbox
                    srs = null;
                    // Without an SRID the theme is advertised as a whole-world EPSG:4326 box with
                    // a fixed resolution of 5.0E-6 on both axes.
                    if (srid == null)
                    {
                      srs = new SRS("EPSG:4326");
                      bbox = new BoundingBox("EPSG:4326", "-180.0", "-90.0", "180.0", "90.0");
                    }
                    else
                    {
                      srs = new SRS(epsg);
                      bbox = new BoundingBox(epsg, metaValues[i][2], metaValues[i][5],
                        metaValues[i][3], metaValues[i][6]);
                    }

                    boundsStr[0] = metaValues[i][2];
                    boundsStr[1] = metaValues[i][5];
                    boundsStr[2] = metaValues[i][3];
                    boundsStr[3] = metaValues[i][6];

                    if(srid == null)
                    {
                      bbox.setResx("5.0E-6");
                      bbox.setResy("5.0E-6");
                    }
                    else
                    {
                      bbox.setResx(metaValues[i][4]);
                      bbox.setResy(metaValues[i][7]);
                    }

                  themelayer.setSRS(srs);
                  themelayer.setLatLonBoundingBox(latlonbox);
                  themelayer.setBoundingBox(bbox);
                }


                // The transformation needs an SRID longer than four characters, because its first
                // four are stripped before the value is passed on as a number.
                if((srid != null) && (srid.length() > 4))
                {
                  String[] boundsLatLon = getLatLonBounds(conn,srid.substring(4),boundsStr);

                  if ((boundsLatLon != null) && (boundsLatLon.length >= 4) &&
                    (boundsLatLon[0] != null) && (boundsLatLon[1] != null) &&
                    (boundsLatLon[2] != null) && (boundsLatLon[3] != null))
                  {
                    // latlonbox
                    latlonbox.setMinx(boundsLatLon[0]);
                    latlonbox.setMiny(boundsLatLon[1]);
                    latlonbox.setMaxx(boundsLatLon[2]);
                    latlonbox.setMaxy(boundsLatLon[3]);
                  }
                }

                layer.setLayer(themelayer);
              }


            // Closes this data source's connection before the next one is opened, so only one is
            // held at a time; the finally block below covers a failure partway through the loop.
            try
            {
              if ((conn != null) && (!conn.isClosed())) conn.close();
            }
            catch (Exception e)
            {
              log.log(Level.SEVERE,e.getMessage(), e);
            }

            // A data source with no maps and no metadata themes is still added, as an empty layer
            // with a name and title.
            basemap.setLayer(layer);
          }
        }
      }

      wmt_ms_caps.setCapability(caps);
      // The document is printed with the "UTF8" charset name, and the string is decoded with the
      // same name.
      wmt_ms_caps.print(bos, "UTF8");
	
      result = bos.toString("UTF8"); 
   
      int index;
      // Everything up to the first "?>" is replaced with a fixed UTF-8 declaration, so the
      // declared encoding matches the bytes; any text before the declaration is dropped as well.
      if((index = result.indexOf("<?xml")) >= 0) 
      {
	//replace XML declaration
	int index2 = result.indexOf("?>");
	result = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + result.substring(index2+2);
      }

    }
    catch (InvalidContentException e)
    {
      // All three handlers produce the same exception report and differ only in how the error is
      // logged.
      log.finer("InvalidContentException" + e.getMessage());
      e.printStackTrace();
      result = ReportServiceException(bos, e);
    }
    catch (OMSException e)
    {
      log.finer("OMSException:" + e.getMessage());
      e.printStackTrace();
      result = ReportServiceException(bos, e);
    }
    catch (Exception e)
    {
      log.log(Level.FINER, e.getMessage(),e);
      e.printStackTrace();
      result = ReportServiceException(bos, e);
    }
    finally
    {
      // Closes the connection of the data source being processed when an exception cut the loop
      // short; after a normal run it is already closed, and the isClosed check skips a second
      // close.
      try
      {
        if ((conn != null) && (!conn.isClosed())) conn.close();
      }
      catch (Exception e)
      {
        log.log(Level.SEVERE,e.getMessage(), e);
      }
    }

    log.finer("returning:" + result);

    return result;
  }

  /**
   * Renders an exception as a ServiceExceptionReport whose single ServiceException holds the full
   * stack trace as CDATA, printed into bOut and returned as UTF-8 text. If building or printing
   * the report fails, a hand-written report carrying only the exception message is returned
   * instead; a null message appears there as the text "null".
   */
  private static String ReportServiceException(ByteArrayOutputStream bOut, Exception e)
  {
	ServiceExceptionReport serviceexceptionreport;
    StringWriter stringWriter = null;
    PrintWriter buffWriter = null;
    String result  = null;
    try
    {
    	// supply the exceptions with more detailed info 
        stringWriter = new StringWriter(1024);
        // Closing the PrintWriter flushes the trace into the StringWriter before its buffer is
        // read.
        buffWriter = new PrintWriter(stringWriter, true); 
        e.printStackTrace(buffWriter);
        buffWriter.close();
        String msg = stringWriter.getBuffer().toString();
    	stringWriter = null; 
    	buffWriter = null;
    	serviceexceptionreport = new ServiceExceptionReport();
        ServiceException exp = new ServiceException();    
	    exp.addCDATASection(msg);
	    serviceexceptionreport.setServiceException(exp);
	    
	    serviceexceptionreport.print(bOut, "UTF-8");
	    result =  bOut.toString("UTF-8");
      
    }
    catch (Exception ex2)
    {
      result = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n<ServiceExceptionReport version=\"1.1.1\" >\n<ServiceException>\n" +
          e.getMessage() + "\n" + "</ServiceException>\n" + "</ServiceExceptionReport>\n";
    }

    return result;
  }

   /**
    * Transforms a rectangle, given as x min, y min, x max and y max strings in the numeric SRID
    * srid, to SRID 8307 through the database, and returns its bounding rectangle as four strings
    * in the same order. Returns null when conn is null, srid is null or "0", bounds is not four
    * non-null values, no row or a null geometry comes back, or an SQLException occurs. A
    * non-numeric srid or bound throws NumberFormatException to the caller.
    */
   private static String[] getLatLonBounds(Connection conn, String srid, String[] bounds)
   {
      // Element info (1,1003,3) declares an SDO_GEOMETRY optimized rectangle defined by its
      // lower-left and upper-right corners, so only the two corner points are bound.
      String sqltxt = "SELECT SDO_CS.TRANSFORM(MDSYS.SDO_GEOMETRY(2003, ?, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3), MDSYS.SDO_ORDINATE_ARRAY(?,?,?,?)), 8307) FROM DUAL";
      PreparedStatement pstm = null;
      ResultSet rset = null;
      String[]  mbrs       = null;
      boolean ok = true;
      if(conn == null)return null;
      if((srid == null) || (srid.equals("0")))ok = false;
      if(ok)
      {
        int SID = Integer.parseInt(srid);
        if((bounds.length != 4) || (bounds[0] == null) || (bounds[1] == null) ||
           (bounds[2] == null) || (bounds[3] == null))
          ok = false;
      }
      if(ok)
      {
        double boundsd[] = null;

        int SID = Integer.parseInt(srid);
        double xMin = Double.parseDouble(bounds[0]);
        double yMin = Double.parseDouble(bounds[1]);
        double xMax = Double.parseDouble(bounds[2]);
        double yMax = Double.parseDouble(bounds[3]);
        try
        {
           // The bind order follows the placeholders: the SRID first, then x min, y min, x max and
           // y max as the two corners.
           pstm = conn.prepareStatement(sqltxt);
           pstm.setInt(1,SID);
           pstm.setDouble(2,xMin);
           pstm.setDouble(3,yMin);
           pstm.setDouble(4,xMax);
           pstm.setDouble(5,yMax);

          rset = pstm.executeQuery();

          if(rset.next())
          {
            STRUCT st = (STRUCT) rset.getObject(1);
             if(st == null)ok = false;
            else
            {
              JGeometry jg = JGeometry.load(st);
              if(jg == null)ok = false;
              else
              {
                 // getMBR yields min x, min y, max x and max y; each is turned into its Double
                 // text form, so -122.5 becomes "-122.5".
                 boundsd = jg.getMBR();
                 if(boundsd == null) ok = false;
                 else
                 {
                     mbrs = new String[4];
                     mbrs[0] = ""+boundsd[0];
                     mbrs[1] = ""+boundsd[1];
                     mbrs[2] = ""+boundsd[2];
                     mbrs[3] = ""+boundsd[3];
                 }
              }
            }
          }
          else ok = false;
       }
       catch(SQLException sql)
       {
           ok = false;
       }
       finally
       {
           // Close errors are ignored so they cannot replace the result already computed.
           try
           {
             if (rset != null) rset.close();
           }
           catch (SQLException e) {}
           try
           {
             if (pstm != null) pstm.close();
           }
           catch (SQLException e) {}
       }
    }
    // mbrs is returned only when every step succeeded; any failure has set ok to false and yields
    // null.
    if(ok)return mbrs;
    return null;
  }

}
