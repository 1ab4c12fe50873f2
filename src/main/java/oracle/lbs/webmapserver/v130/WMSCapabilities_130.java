/*
 * Builds the WMS 1.3.0 GetCapabilities XML document for a map server by filling a JAXB object tree
 * and marshalling it to a string. GetCapabilities first checks the requested version, then fills
 * the Service section and the three advertised operations, then nests layers as root, data source,
 * basemap and theme. It walks each data source in two passes: first the basemaps with their
 * predefined themes, then the remaining themes not yet placed. getLatLonBounds turns a theme's
 * native bounds into geographic bounds through a database query on the current data source's
 * connection. Any failure while building becomes a ServiceExceptionReport string produced by
 * ReportServiceException.
 */
package oracle.lbs.webmapserver.v130;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import oracle.lbs.mapserver.MapServer;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.WMSConfig;
import oracle.lbs.webmapserver.EPSG2SDO;
import oracle.lbs.webmapserver.WMSBundle;
import oracle.lbs.webmapserver.v130.jaxb.BoundingBox;
import oracle.lbs.webmapserver.v130.jaxb.Capability;
import oracle.lbs.webmapserver.v130.jaxb.DCPType;
import oracle.lbs.webmapserver.v130.jaxb.EXGeographicBoundingBox;
import oracle.lbs.webmapserver.v130.jaxb.Get;
import oracle.lbs.webmapserver.v130.jaxb.HTTP;
import oracle.lbs.webmapserver.v130.jaxb.Layer;
import oracle.lbs.webmapserver.v130.jaxb.OnlineResource;
import oracle.lbs.webmapserver.v130.jaxb.OperationType;
import oracle.lbs.webmapserver.v130.jaxb.Post;
import oracle.lbs.webmapserver.v130.jaxb.Request;
import oracle.lbs.webmapserver.v130.jaxb.Service;
import oracle.lbs.webmapserver.v130.jaxb.ServiceExceptionReport;
import oracle.lbs.webmapserver.v130.jaxb.ServiceExceptionType;
import oracle.lbs.webmapserver.v130.jaxb.WMSCapabilities;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DataSourceI;
import oracle.sdovis.util.StringOutputStream;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class implements the WMS Capabilities document
 **/
public class WMSCapabilities_130 {
    /**
     * Shared by all methods: finer and finest carry trace output, and severe is used when closing
     * a connection fails.
     */
    static private Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.WMS);
    /**
     * Only the first element with this tag is read, and only for its version attribute.
     */
    private static final String WMS_CAPABILITIES_REQUEST = "wms_capabilities_request";

    /**
     * This method returns the WMSCapabilities XML Document for the MapViewer
     * configuration pointed to by the MapServer that is passed in.
     **/
    public static final String GetCapabilities(XMLDocument requestXml,
                                               MapServer mapServer,
                                               StringBuffer requestURL,
                                               WMSConfig wmsConfig) {
        // The result is one of three strings: the capabilities XML, the fixed version-error
        // report, or a report from ReportServiceException when building or marshalling throws
        // inside the try below.
        String xmlDoc = null;
        String version = "1.3.0";

        // item(0) is null when the request has no such element, so a missing element or attribute
        // leaves version at the default "1.3.0".
        Node wmsRequest =
            requestXml.getElementsByTagName(WMS_CAPABILITIES_REQUEST).item(0);

        if (wmsRequest != null) {
            NamedNodeMap attrs = wmsRequest.getAttributes();
            if (attrs != null) {
                Node versionAttr = attrs.getNamedItem("version");
                if (versionAttr != null)
                    version = versionAttr.getNodeValue();
            }
        }

        /**
         * Only version 1.3.0 is supported; the version defaults to 1.3.0 when
         * the request does not give one. Any other version gets a service
         * exception report.
         **/
        if (!version.equals("1.3.0")) {
            // The comparison is exact, so "1.3" or "1.3.0 " is rejected here before any data
            // source is touched.
            return "<?xml version='1.0' encoding=\"UTF-8\"?>\n" +
                "<ServiceExceptionReport version=\"1.3.0\"\n" +
                "      xmlns=\"http://www.opengis.net/ogc\"\n" +
                "      xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "      xsi:schemaLocation=\"http://www.opengis.net/ogc\n" +
                "      http://schemas.opengis.net/wms/1.3.0/exceptions_1_3_0.xsd\">\n" +
                "  <ServiceException>\n" +
                "     Invalid version number (must be 1.3.0).\n" +
                "  </ServiceException>\n" +
                "</ServiceExceptionReport>";
        }

        // create JAXB object
        WMSCapabilities capabilities = new WMSCapabilities();
        // Service and Capability are attached to the root object before they are filled, so
        // everything added later through these references is present when the tree is marshalled
        // at the end.
        Service service = new Service();
        Capability capability = new Capability();
        capabilities.setService(service);
        capabilities.setCapability(capability);
        String wmsServiceName = "WMS";
        String wmsServiceTitle = "WMS 1.3.0 interface for Oracle Application Server MapViewer";
        // wmsConfig is optional. A configured request URL replaces the local requestURL reference
        // only, so the caller's StringBuffer is left unchanged.
        if (wmsConfig != null) {
            if (wmsConfig.getTitle() != null)
                wmsServiceTitle = wmsConfig.getTitle();
            if (wmsConfig.getRequestUrl() != null)
                requestURL =
                        new StringBuffer(wmsConfig.getRequestUrl());
        }
        
        log.finer("requestURL: " + requestURL);

        service.setName(wmsServiceName);
        service.setTitle(wmsServiceTitle);

        // The service resource is the bare URL, while the operation endpoints below append "?", so
        // a URL ending in /wms becomes /wms? there.
        OnlineResource onlineResource = new OnlineResource();
        onlineResource.setHref(new String(requestURL));
        service.setOnlineResource(onlineResource);

        Request req = new Request();
        capability.setRequest(req);

        // GetCapabilities itself is offered only as text/xml.
        OperationType getCapabilities = new OperationType();
        getCapabilities.getFormat().add("text/xml");

        OnlineResource hrefGET = new OnlineResource();
        hrefGET.setHref(new String(requestURL) + "?");

        OnlineResource hrefPOST = new OnlineResource();
        hrefPOST.setHref(new String(requestURL) + "?");

        Get getGet = new Get();
        getGet.setOnlineResource(hrefGET);
        Post getPost = new Post();
        getPost.setOnlineResource(hrefPOST);

        HTTP getHTTP = new HTTP();
        getHTTP.setGet(getGet);
        getHTTP.setPost(getPost);

        // One DCPType object, holding the Get and Post endpoints with the same href, is shared by
        // all three operations, so editing it changes every operation's endpoint.
        DCPType getDCPType = new DCPType();
        getDCPType.setHTTP(getHTTP);

        getCapabilities.getDCPType().add(getDCPType);
        req.setGetCapabilities(getCapabilities);


        // These formats are advertised without any check against the data sources.
        OperationType getMap = new OperationType();
        getMap.getFormat().add("image/gif");
        getMap.getFormat().add("image/jpeg");
        getMap.getFormat().add("image/png");
        getMap.getFormat().add("image/png8");
        getMap.getFormat().add("image/svg+xml");
        getMap.getDCPType().add(getDCPType);
        req.setGetMap(getMap);


        // GetFeatureInfo reuses the same endpoints and offers only text/xml.
        OperationType getFeatureInfo = new OperationType();
        getFeatureInfo.getFormat().add("text/xml");
        getFeatureInfo.getDCPType().add(getDCPType);
        req.setGetFeatureInfo(getFeatureInfo);


        // The fully qualified name keeps this JAXB type apart from java.lang.Exception. Service
        // exceptions are advertised in the XML format only.
        oracle.lbs.webmapserver.v130.jaxb.Exception exception =
            new oracle.lbs.webmapserver.v130.jaxb.Exception();
        capability.setException(exception);
        exception.getFormat().add("XML");

        log.finer("Building datasource, basemap and themes list");
        // con holds the connection of the data source being processed and is declared outside the
        // try so the finally block can close whichever one is still open.
        Connection con = null;
        String[] allMaps = null;
        String rootLayerName = "WMS";
        // Both titles come from the message bundle; noDataTitle replaces the root title only when
        // the server returns no data source list.
        String rootLayerTitle = WMSBundle.getMsg("MAPVIEWER-04521");
        String noDataTitle = WMSBundle.getMsg("MAPVIEWER-04522");
        // Set once two added themes of the same basemap have different SRS values; the basemap
        // then gets no CRS entry of its own.
        boolean bmTransDiffCRS = false;
        // names of the themes already placed in some layer
        HashMap themeMap = new HashMap<String, String>(100);
        DBDataSource dbds;
        // Both are reset at the start of each basemap. currBMCRS ends as the raw SRS of the last
        // added theme, and lastBMCRS is the value it is compared against.
        String currBMCRS = null, lastBMCRS = null;
        try {
            // A null list produces a root layer with no children; an empty array keeps the default
            // title and also adds no children.
            String[] dsNames = mapServer.listDataSourceNames();

            // The root always advertises CRS:84 with a whole-world box, whatever the data sources
            // contain.
            Layer root = new Layer();
            root.setName(rootLayerName);
            root.setTitle(rootLayerTitle);
            root.getCRS().add("CRS:84"); // add default CRS

            BoundingBox latLonBBOX = new BoundingBox();
            latLonBBOX.setCRS("CRS:84");
            latLonBBOX.setMinx(-180);
            latLonBBOX.setMiny(-90);
            latLonBBOX.setMaxx(180);
            latLonBBOX.setMaxy(90);
            root.getBoundingBox().add(latLonBBOX);

            capability.setLayer(root);

            if (dsNames == null) {
                root.setTitle(noDataTitle); // overwrite the default root layer title
                log.finer("No data source list returned");
            } else {
                int numDS = dsNames.length;
                int numMaps = 0;
                String[][] preDefThemes = null;
                String[] allowedDS = null;
                // A null or empty public list publishes every data source; otherwise only the
                // names in the list are published.
                if (wmsConfig != null)
                    allowedDS = wmsConfig.getPublicDatasources();
                for (int i = 0; i < numDS; i++) {
                    allMaps =
                            null;
                    String dataSource = dsNames[i];
                    // check against the public DS
                    boolean addThisDS = true;
                    // The match ignores case, so a list holding "DS1" publishes a data source
                    // named "ds1".
                    if (allowedDS != null && allowedDS.length > 0) {
                        boolean isInList = false;
                        for (int x = 0; x < allowedDS.length; x++) {
                            if (dataSource.equalsIgnoreCase(allowedDS[x])) {
                                isInList = true;
                                break;
                            }
                        }
                        if (!isInList) {
                            addThisDS = false;
                        }
                    }

                    if (addThisDS) {
                        Layer dsLayer = new Layer();
                        dsLayer.setName(dataSource);
                        dsLayer.setTitle("Datasource " + dataSource);
                        log.finer("Datasource: " + dataSource);
                        // Only database data sources supply a connection. For any other kind con
                        // is null, getLatLonBounds returns null and the geographic boxes keep
                        // their whole-world defaults.
                        allMaps = mapServer.listMaps(dataSource);
                        DataSourceI dsi = DSManager.get(dataSource);
                        if (dsi instanceof DBDataSource) {
                            dbds = (DBDataSource)dsi;
                            con = dbds.getConnection();
                        } else {
                            con = null;
                        }
                        // A null basemap list skips only the basemap pass; the loose-theme pass
                        // below still runs for this data source.
                        if (allMaps != null) {
                            numMaps = allMaps.length;
                            log.finer("Num base maps = " + numMaps);

                            for (int j = 0; j < numMaps; j++) {
                                // boundStr is shared by all themes of this basemap and ends up
                                // holding the corners of the last theme that had an SRS column.
                                currBMCRS = null;
                                lastBMCRS = null;
                                String[] boundStr = new String[4];
                                Layer bmLayer = new Layer();
                                bmTransDiffCRS = false;
                                bmLayer.setName(allMaps[j]);
                                bmLayer.setTitle("Basemap " + allMaps[j]);
                                // Starts as the whole world and is replaced only by the
                                // transformed bounds of the first added theme whose transform
                                // succeeds.
                                EXGeographicBoundingBox geoBB =
                                    new EXGeographicBoundingBox();
                                geoBB.setWestBoundLongitude(-180.0);
                                geoBB.setEastBoundLongitude(180.0);
                                geoBB.setSouthBoundLatitude(-90.0);
                                geoBB.setNorthBoundLatitude(90.0);
                                bmLayer.setEXGeographicBoundingBox(geoBB);

                                // The column layout of each row is listed in the comment beside
                                // the bounding box code below; the list is used without a null
                                // check.
                                preDefThemes =
                                        mapServer.listPredefinedThemesScales(dataSource,
                                                                             allMaps[j]);
                                int numThemes = preDefThemes.length;
                                log.finer("Num Themes for basemap " +
                                                   allMaps[j] + " = " + numThemes);
                                // create layer object
                                boolean hasThemeExtent = false; //set from the first theme whose bounds transform
                                for (int themeIdx = 0;
                                     themeIdx < numThemes; themeIdx++) {
                                    boolean addTheme = false;
                                    Layer ly = new Layer();
                                    ly.setQueryable(true);
                                    ly.setName(preDefThemes[themeIdx][0]);
                                    // The name is recorded before the bounds are validated, so a
                                    // theme omitted here is still skipped by the loose-theme pass.
                                    themeMap.put(preDefThemes[themeIdx][0],
                                                 preDefThemes[themeIdx][0]);
                                    ly.setTitle(preDefThemes[themeIdx][0]);
                                    String minScale = null;
                                    String maxScale = null;

                                    // An empty scale string is treated as absent, the same as
                                    // null.
                                    if (preDefThemes[themeIdx][1] != null &&
                                        preDefThemes[themeIdx][1].length() !=
                                        0)
                                        minScale = preDefThemes[themeIdx][1];
                                    if (preDefThemes[themeIdx][2] != null &&
                                        preDefThemes[themeIdx][2].length() !=
                                        0)
                                        maxScale = preDefThemes[themeIdx][2];
                                    // Rows with fewer than 12 columns or without an SRID never set
                                    // addTheme, so such themes are always omitted from the
                                    // basemap.
                                    if (preDefThemes[themeIdx].length >= 12 &&
                                        preDefThemes[themeIdx][5] != null) {
                                        String itemSRS =
                                            new String(preDefThemes[themeIdx][5]);
                                        // If the ratio scale attribute is MAPVIEWER_NATIVE,
                                        // convert min/max scale to ratio scales.
                                        if (preDefThemes[themeIdx].length > 15 &&
                                            preDefThemes[themeIdx][15] !=
                                            null &&
                                            preDefThemes[themeIdx][15].equalsIgnoreCase("MAPVIEWER_NATIVE")) {
                                            // Transform maxscale and minscale from mapviewer's native to the item
                                            if (minScale != null) {
                                                // A null conversion result keeps the original native
                                                // value.
                                                String minval =
                                                    Util.getRatioScale(dataSource,
                                                                       itemSRS,
                                                                       minScale);
                                                if (minval != null)
                                                    minScale = minval;
                                            }
                                            if (maxScale != null) {
                                                String maxval =
                                                    Util.getRatioScale(dataSource,
                                                                       itemSRS,
                                                                       maxScale);
                                                if (maxval != null)
                                                    maxScale = maxval;
                                            }
                                        }
                                        // The mapped name replaces itemSRS only when it starts
                                        // with "EPSG:"; otherwise the raw column value is
                                        // advertised. currBMCRS below always keeps the raw value.
                                        String ns = EPSG2SDO.NS_SDOtoEPSG(itemSRS);

                                        if (ns != null &&
                                            ns.startsWith("EPSG:"))
                                            itemSRS = ns;

                                        // 0-Name, 1-MinScale, 2-MaxScale, 5-SRID, 6-minX, 7-maxX, 8-resX,
                                        // 9-minY, 10-maxY, 11-resY, 15-ratio scale attribute
                                        BoundingBox bbox = new BoundingBox();
                                        bbox.setCRS(itemSRS);

                                        // The order is minx, miny, maxx, maxy, which is the order
                                        // getLatLonBounds expects, taken from columns 6, 9, 7 and
                                        // 10.
                                        boundStr[0] = preDefThemes[themeIdx][6];            // minx
                                        boundStr[1] = preDefThemes[themeIdx][9];            // miny
                                        boundStr[2] = preDefThemes[themeIdx][7];            // maxx
                                        boundStr[3] = preDefThemes[themeIdx][10];           // maxy

                                        // parse the bounds
                                        float minx = 0, miny = 0, maxx = 0, maxy =
                                            0;
                                        // Any parse failure, including a null column, sets all
                                        // four corners to zero, which fails the check below, so
                                        // the theme is omitted.
                                        try {
                                            minx =
                                                    Float.valueOf(boundStr[0]).floatValue();
                                            miny =
                                                    Float.valueOf(boundStr[1]).floatValue();
                                            maxx =
                                                    Float.valueOf(boundStr[2]).floatValue();
                                            maxy =
                                                    Float.valueOf(boundStr[3]).floatValue();

                                        } catch (RuntimeException ne) {
                                            maxx = 0;
                                            minx = 0;
                                            maxy = 0;
                                            miny = 0;
                                        }

                                        //check that the values are good, if they're not, don't add theme
                                        if (minx < maxx && miny < maxy) {
                                            // The check needs positive width and height: minx -10,
                                            // maxx 10, miny 5, maxy 5 fails because the height is
                                            // zero.
                                            addTheme = true;
                                            // Set only for themes that are added. After the loop this
                                            // holds the SRS of the last added theme.
                                            currBMCRS =
                                                    new String(preDefThemes[themeIdx][5]); // remember the srs of the last theme processed
                                            // Seeding lastBMCRS with the first added theme's SRS
                                            // makes the first comparison below an equality, so a
                                            // single theme never sets bmTransDiffCRS.
                                            if (lastBMCRS == null)
                                                lastBMCRS = currBMCRS;

                                            // The box is re-parsed as double from the original
                                            // strings; the float values only served the check.
                                            // Unlike the corners, the resolution columns have no
                                            // local catch, so a bad value ends at the outer catch
                                            // and the whole response becomes a service exception
                                            // report.
                                            bbox.setMinx(Double.parseDouble(preDefThemes[themeIdx][6]));
                                            bbox.setMiny(Double.parseDouble(preDefThemes[themeIdx][9]));
                                            bbox.setMaxx(Double.parseDouble(preDefThemes[themeIdx][7]));
                                            bbox.setMaxy(Double.parseDouble(preDefThemes[themeIdx][10]));

                                            bbox.setResx(Double.parseDouble(preDefThemes[themeIdx][8]));
                                            bbox.setResy(Double.parseDouble(preDefThemes[themeIdx][11]));
                                            ly.getCRS().add(itemSRS);
                                            ly.getBoundingBox().add(bbox);
                                        }  // end if valid bbox
                                    } // Theme has SRS

                                    if (addTheme) {
                                        // Scale denominators are set only on added themes; after a
                                        // MAPVIEWER_NATIVE conversion they hold the ratio values.
                                        if (minScale != null)
                                            ly.setMinScaleDenominator(Double.parseDouble(minScale));
                                        if (maxScale != null)
                                            ly.setMaxScaleDenominator(Double.parseDouble(maxScale));

                                        // generate the lat/lon bbox via transform until one theme succeeds
                                        if (!hasThemeExtent && currBMCRS != null) {
                                            // substring(4) drops the four-character prefix, so
                                            // "SDO:8307" passes "8307". A null result leaves geoBB
                                            // unchanged and lets the next added theme try again.
                                            String[] bb =
                                                getLatLonBounds(con,
                                                                currBMCRS.substring(4),
                                                                boundStr);
                                            if (bb != null && bb.length >=
                                                4 &&
                                                bb[0] != null && bb[1] != null &&
                                                bb[2] != null &&
                                                bb[3] != null) {
                                                geoBB.setWestBoundLongitude(Double.parseDouble(bb[0]));
                                                geoBB.setSouthBoundLatitude(Double.parseDouble(bb[1]));
                                                geoBB.setEastBoundLongitude(Double.parseDouble(bb[2]));
                                                geoBB.setNorthBoundLatitude(Double.parseDouble(bb[3]));
                                                hasThemeExtent = true;
                                            }
                                        }

                                        // Once the flag is set it stays set for this basemap. With
                                        // themes in SDO:8307, SDO:8307 and another SRID, the third
                                        // comparison sets it.
                                        if (currBMCRS != null &&
                                            !bmTransDiffCRS) {
                                            if (!currBMCRS.equals(lastBMCRS)) {
                                                bmTransDiffCRS = true;
                                            }
                                            lastBMCRS = currBMCRS;
                                        }

                                        // move this theme to the basemap layer
                                        bmLayer.getLayer().add(ly);
                                    } else {
                                        // Omitted themes leave no trace in the output apart from
                                        // this log line.
                                        log.finest("Omitting theme " +
                                                           preDefThemes[themeIdx][0]);
                                    }
                                } // for themeidx

                                // Advertise the basemap CRS only when all its themes share one
                                if (!bmTransDiffCRS && currBMCRS != null) {
                                    // Case is ignored: SDO:8307 is advertised as EPSG:4326 and
                                    // SDO:8265 as EPSG:4269; any other value, such as an unmapped
                                    // SDO string, is advertised unchanged. A basemap with no added
                                    // themes gets no CRS.
                                    if (currBMCRS.equalsIgnoreCase("SDO:8307")) {
                                        // still have to add 4326!
                                        bmLayer.getCRS().add("EPSG:4326");
                                    } else if (currBMCRS.equalsIgnoreCase("SDO:8265")) {
                                        bmLayer.getCRS().add("EPSG:4269"); // NAD83;
                                    } else {
                                        bmLayer.getCRS().add(currBMCRS);
                                    }
                                }

                                // The basemap layer is added even when all of its themes were
                                // omitted.
                                dsLayer.getLayer().add(bmLayer); // add the basemap to the datasource
                                log.finer("Added layer " + allMaps[j]);
                            } // end for basemap




                        } // allmaps not null


                        // Loop through all themes with metadata and add the ones not used in Basemaps
                        String[][] themes =
                                mapServer.listPredefinedThemesWithMetadata(dataSource);

                        // A null list is treated as empty.
                        int numOfThemes = (themes == null) ? 0 : themes.length;

                        for (int themeIdx = 0;
                             themeIdx < numOfThemes; themeIdx++) {
                            // Unlike the basemap pass, each loose theme gets a fresh corner array.
                            String[] boundStr = new String[4];

                            String thTheName = themes[themeIdx][0];

                            // The name is recorded on first sight, so a duplicate name later in
                            // the same list is skipped as well.
                            if (themeMap.containsKey(thTheName)) {
                                // check if theme is used in Basemap, then skip it
                                //theme has been used by some basemap, do not add it to layer dsLayer
                                log.finest("Theme: " + thTheName +
                                                   " used in some basemap.");
                                continue;
                            } else
                                themeMap.put(thTheName, thTheName);

                            // create layer object
                            Layer ly = new Layer();
                            ly.setQueryable(true);
                            ly.setName(thTheName);
                            ly.setTitle(thTheName);
                            EXGeographicBoundingBox geoBB =
                                new EXGeographicBoundingBox();
                            geoBB.setWestBoundLongitude(-180.0d);
                            geoBB.setEastBoundLongitude(180.0d);
                            geoBB.setSouthBoundLatitude(-90.0d);
                            geoBB.setNorthBoundLatitude(90.0d);
                            //default value
                            String geoCRS = "SDO:8307";
                            // A null SRS column falls back to the default "SDO:8307".
                            if (themes[themeIdx][1] != null) {
                                geoCRS = themes[themeIdx][1];
                            }
                            // Only rows with exactly 8 columns get a CRS, a BoundingBox and a
                            // geographic box; rows of any other length keep only a name and title.
                            if (themes[themeIdx].length == 8) {
                                // 0-Name, 1-SRS, 2-minX, 3-maxX, 4-resX, 5-minY, 6-maxY, 7-resY
                                String epsgCRS_NS =
                                    EPSG2SDO.NS_SDOtoEPSG(geoCRS);

                                // When no mapping exists the raw SRS string is advertised.
                                if (epsgCRS_NS == null ||
                                    epsgCRS_NS.length() == 0) {
                                    epsgCRS_NS = geoCRS;
                                }

                                BoundingBox bbox = new BoundingBox();
                                bbox.setCRS(epsgCRS_NS);
                                // Each missing corner falls back to the world extent, and boundStr
                                // keeps the same value as a string for the transform; a null minX
                                // gives -180 and "-180.0".
                                double minx = -180d, miny = -90d, maxx =
                                    180d, maxy = 90d;
                                boundStr[0] = "-180.0";
                                if (themes[themeIdx][2] != null) {
                                    minx = Double.parseDouble(themes[themeIdx][2]);
                                    boundStr[0] = themes[themeIdx][2];
                                }
                                boundStr[1] = "-90.0";
                                if (themes[themeIdx][5] != null) {
                                    miny = Double.parseDouble(themes[themeIdx][5]);
                                    boundStr[1] = themes[themeIdx][5];
                                }
                                boundStr[2] = "180.0";
                                if (themes[themeIdx][3] != null) {
                                    maxx = Double.parseDouble(themes[themeIdx][3]);
                                    boundStr[2] = themes[themeIdx][3];
                                }
                                boundStr[3] = "90.0";
                                if (themes[themeIdx][6] != null) {
                                    maxy = Double.parseDouble(themes[themeIdx][6]);
                                    boundStr[3] = themes[themeIdx][6];
                                }

                                bbox.setMinx(minx);
                                bbox.setMiny(miny);
                                bbox.setMaxx(maxx);
                                bbox.setMaxy(maxy);

                                // A missing resolution defaults to 5e-07 in that axis.
                                if (themes[themeIdx][4] != null) {
                                    bbox.setResx(Double.parseDouble(themes[themeIdx][4]));
                                } else {
                                    bbox.setResx(5e-07);
                                }
                                if (themes[themeIdx][7] != null) {
                                    bbox.setResy(Double.parseDouble(themes[themeIdx][7]));
                                } else {
                                    bbox.setResy(5e-07);
                                }
                                ly.getCRS().add(epsgCRS_NS);
                                ly.setEXGeographicBoundingBox(geoBB);
                                ly.getBoundingBox().add(bbox);
                            }

                            // The length check keeps substring(4) non-empty. For rows that are not
                            // 8 columns long boundStr stays all null, so getLatLonBounds returns
                            // null.
                            if (geoCRS != null && geoCRS.length() > 4) {
                                String[] bb =
                                        getLatLonBounds(con,
                                                        geoCRS.substring(4),
                                                        boundStr);
                                if (bb != null && bb.length >= 4 &&
                                    bb[0] != null && bb[1] != null &&
                                    bb[2] != null &&
                                    bb[3] != null) {
                                    // geoBB was already attached at setEXGeographicBoundingBox
                                    // above, so updating it in place changes the layer's
                                    // geographic box.
                                    geoBB.setWestBoundLongitude(Double.parseDouble(bb[0]));
                                    geoBB.setSouthBoundLatitude(Double.parseDouble(bb[1]));
                                    geoBB.setEastBoundLongitude(Double.parseDouble(bb[2]));
                                    geoBB.setNorthBoundLatitude(Double.parseDouble(bb[3]));
                                }
                            }

                            dsLayer.getLayer().add(ly);

                        }

                        // The data source layer is added after both passes, so basemaps come
                        // before loose themes within it.
                        root.getLayer().add(dsLayer); // add the datasource to the root

                        // release the datasource connection
                        try {
                            // Closes this data source's connection after its last transform; the
                            // finally block below closes only a connection still open, for example
                            // when an exception skipped this step.
                            if (con != null && !con.isClosed()) {
                                con.close();
                            }
                        } catch (Exception ce) {
                            log.log(Level.SEVERE, ce.getMessage(), ce);
                        }
                    }
                }
            }

            log.finest("Generating result...");
            
            // marshal the capabilities into an XML string
            JAXBContext jaxbContext = JAXBContext.newInstance("oracle.lbs.webmapserver.v130.jaxb");
            // A new context and marshaller are built on every call; formatted output adds line
            // breaks and indentation.
            Marshaller m = jaxbContext.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true ));

            StringOutputStream out = new StringOutputStream(null);
        
            // The root element name and namespace are supplied explicitly through the JAXBElement
            // rather than taken from the class.
            m.marshal(new JAXBElement<WMSCapabilities>(new QName( "http://www.opengis.net/wms","WMS_Capabilities"),                                              WMSCapabilities.class, capabilities), out );
            xmlDoc = out.getString();

            log.finest("Done.");

        } catch (OMSException omse) {
            // Both catch blocks yield a report without an exception code; OMSException is only
            // logged differently.
            log.finer("OMSException:" + omse.getMessage());
            omse.printStackTrace();
            xmlDoc = ReportServiceException(omse, null);
        } catch (Exception e) {
            log.log(Level.FINER, e.getMessage(), e);
            e.printStackTrace();
            xmlDoc = ReportServiceException(e, null);
        } finally {
            // Runs on success and failure alike, so a connection left open by an exception is
            // still closed.
            try {
                if (con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (Exception ce) {
                log.log(Level.SEVERE, ce.getMessage(), ce);
            }
        }

        // The logged result is the capabilities document or the exception report, whichever was
        // produced.
        log.finer("Result:" + xmlDoc);
        return xmlDoc;
    }


    /**
     * Builds a report holding one ServiceException with the exception message, the optional code
     * and the full stack trace as its locator, and marshals it to a string. If marshalling fails,
     * a hand-built XML string is returned instead, so the result is never null.
     */
    public static String ReportServiceException(Exception e, String code) {
        String xmlDoc = null;
        StringWriter sw = new StringWriter(1024);
        PrintWriter pw = new PrintWriter(sw, true);

        ServiceExceptionReport exc = new ServiceExceptionReport();
        ServiceExceptionType type = new ServiceExceptionType();
        exc.getServiceException().add(type);
        // getMessage can be null, which leaves the exception text empty.
        type.setValue(e.getMessage());
        if (code != null) {
            type.setCode(code);
        }

        try {
            // The stack trace goes into the locator attribute; an error while printing it leaves
            // the locator unset and the report is still produced.
            e.printStackTrace(pw);
            pw.close();
            type.setLocator(sw.getBuffer().toString());
        } catch (Exception ee) {
            //Ignore Error
        }        
        // Uses the same JAXB package as the capabilities document, with the OGC namespace as the
        // root element name.
        try {
            // marshal the report into an XML string
            JAXBContext jaxbContext = JAXBContext.newInstance("oracle.lbs.webmapserver.v130.jaxb");
            Marshaller m = jaxbContext.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(true ));

            StringOutputStream out = new StringOutputStream(null);
        
            m.marshal(new JAXBElement<ServiceExceptionReport>(new QName( "http://www.opengis.net/ogc","ServiceExceptionReport"),                                             ServiceExceptionReport.class, exc), out );
            xmlDoc = out.getString();

        } catch (Exception ee) {
            // The fallback carries only the message, with no code or locator.
            xmlDoc =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n" +
                    "<ServiceExceptionReport version=\"1.3.0\" >\n" +
                    "<ServiceException>\n" + e.getMessage() + "\n" +
                    "</ServiceException>\n" + "</ServiceExceptionReport>\n";
        }

        return xmlDoc;
    }


    /**
     * Builds a polygon from the four corner ordinates in the given SRID, transforms it in the
     * database to SRID 8307 (advertised elsewhere in this class as EPSG:4326), and returns its
     * bounding rectangle as strings in the order minx, miny, maxx, maxy. It returns null for a
     * null connection, a null or "0" SRID, incomplete bounds, an empty or null result, or an SQL
     * error.
     */
    private static String[] getLatLonBounds(Connection conn, String srid,
                                            String[] bounds) {
        boolean status = false;
        String[] bb = null;
        String sql =
            "SELECT SDO_CS.TRANSFORM(MDSYS.SDO_GEOMETRY(2003, ?, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3), MDSYS.SDO_ORDINATE_ARRAY(?,?,?,?)), 8307) FROM DUAL";
        PreparedStatement pstmt = null;
        ResultSet rset = null;

        // A null connection means a non-database data source; callers then keep their default
        // extents.
        if (conn == null)
            return null;

        // SRID "0" is treated as having no coordinate system, so no transform is attempted.
        if (srid == null || srid.equals("0"))
            return null;

        // check the bounds
        int ints = Integer.parseInt(srid);
        // The array must have exactly four non-null corners in the order minx, miny, maxx, maxy.
        if (bounds.length != 4 || bounds[0] == null ||
            bounds[1] == null || bounds[2] == null || bounds[3] == null)
            return null;

        // get the bounds
        double minx = Double.parseDouble(bounds[0]);
        // A non-numeric corner throws NumberFormatException, which is not caught in this method.
        double miny = Double.parseDouble(bounds[1]);
        double maxx = Double.parseDouble(bounds[2]);
        double maxy = Double.parseDouble(bounds[3]);

        try {
            // Parameter 1 is the source SRID; parameters 2 to 5 fill the ordinate array in the
            // order minx, miny, maxx, maxy.
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, ints);
            pstmt.setDouble(2, minx);
            pstmt.setDouble(3, miny);
            pstmt.setDouble(4, maxx);
            pstmt.setDouble(5, maxy);

            // get the result object
            rset = pstmt.executeQuery();

            // Returning from inside the try still runs the finally block, so the result set and
            // statement are closed on every path.
            if (!rset.next())
                return null;

            STRUCT jgeom = (STRUCT)rset.getObject(1);
            if (jgeom == null)
                return null;

            JGeometry geom = JGeometry.load(jgeom);
            if (geom == null)
                return null;

            // getMBR gives minx, miny, maxx, maxy for a 2D geometry; string concatenation turns
            // each value into text, for example -122.5 into "-122.5", which callers parse back
            // with Double.parseDouble.
            double[] mbr = geom.getMBR();
            if (mbr == null)
                return null;

            bb = new String[4];
            bb[0] = mbr[0] + "";
            bb[1] = mbr[1] + "";
            bb[2] = mbr[2] + "";
            bb[3] = mbr[3] + "";
            status = true;
        } catch (SQLException sqle) {
            // SQL errors are swallowed here, so callers see null and keep their current geographic
            // box.
            bb = null;
            status = false;
        } finally {
            try {
                if (rset != null)
                    rset.close();
            } catch (SQLException ce) {
                log.log(Level.FINER, ce.getMessage(), ce);
            }
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (SQLException ce) {
                log.log(Level.FINER, ce.getMessage(), ce);
            }
        }

        // status is true only when all four strings were filled, so a partial result is never
        // returned.
        return (status) ? bb : null;
    }
}
