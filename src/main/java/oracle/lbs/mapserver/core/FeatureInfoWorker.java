/*
 * Turns a feature-info request document into one info_request XML string per query layer, runs
 * each string through InfoWorker, and joins the results under a single GetFeatureInfo_Result root.
 * process reads the request attributes, the BOX envelope and the layer list, maps the clicked
 * pixel to data coordinates through a viewport built from the box and the image size, then picks
 * attribute columns from each theme definition in the data source's theme cache.
 * buildXMLInfoRequest writes each request, with getWorkspaceAttributes adding workspace attributes
 * and escapeXml quoting each inserted string value. The class keeps no state besides its logger.
 */
package oracle.lbs.mapserver.core;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.logging.Logger;

import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DBThemeCache;
import oracle.sdovis.Proj;
import oracle.sdovis.SRS;
import oracle.sdovis.VisContext;
import oracle.sdovis.XFViewPort;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.ThemeDefinition;
import oracle.sdovis.theme.VectorThemeDefinition;
import oracle.spatial.util.GML;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * processes WMS GetFeatureInfo requests by translating them into info requests.
 *
 */
public class FeatureInfoWorker {
    static private Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);
        
    /**
     * One instance per query layer, and one per info_request in InfoWorker. A null field means the
     * attribute was absent or blank. wspDateFormat starts at the format that getWorkspaceAttributes
     * treats as default and leaves out.
     */
    static class WorkspaceManagerAttributes {
        public String wspName = null;
        public String wspSavedPoint = null; 
        public String wspDate = null;
        /**
         * Only a non-blank workspace_date_format attribute replaces this value, and
         * getWorkspaceAttributes writes the format only when it differs from this exact text.
         */
        public String wspDateFormat = "mmddyyyyhh24miss";
        public String wspDateNlsparam = null;
        /**
         * Set only when workspace_date_tswtz equals "true" ignoring case and surrounding spaces;
         * "yes" or "1" leave it false.
         */
        public boolean wspTimestamp = false;
    }
  
    /**
     * The document must hold a wms_feature_info_request element whose numThemes, numFeatures,
     * width, height, srid, x and y attributes are integers; Integer.parseInt throws
     * NumberFormatException for a missing, blank or fractional value such as "10.5", before any
     * layer is processed.
     */
    public static String process(XMLDocument doc)
    throws OMSException, IOException
    {
        // The wms_feature_info_request element holds a box and a query_layers element;
        // each layer is turned into an info_request that is processed by InfoWorker.
        
        XMLElement wms_feature_info_request = (XMLElement)doc.getElementsByTagName("wms_feature_info_request").item(0);
        Node        box           = null;
        Node        query_layers  = null;
        String      srid          = null;
        String      width         = null;
        String      height        = null;
        
        // Each partial result is placed between these root tags after its own XML declaration is
        // stripped, so the output carries this one declaration only.
        String      XMLPrefix = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        String      rootElement = "<GetFeatureInfo_Result>\n";
        String      closeRootTag = "</GetFeatureInfo_Result>\n";
       
        // Stays null when the data source is not found, and then every layer falls back to the
        // ROWID column.
        DBThemeCache themeCache  = null;
       
        String query_type = null;
        String query_radius = null;
        String query_unit = null;

        // number of themes
        int numThemes = Integer.parseInt(wms_feature_info_request.getAttribute("numThemes"));

        // number of features around the click px
        int numFeatures = Integer.parseInt(wms_feature_info_request.getAttribute("numFeatures"));

        // name of the datasource
        String datasourceName = wms_feature_info_request.getAttribute("datasource");
        
        // Width and height become the device rectangle in pixels, and srid selects the coordinate
        // system from the data source's SRS cache.
        width  = wms_feature_info_request.getAttribute("width");
        height = wms_feature_info_request.getAttribute("height");
        srid = wms_feature_info_request.getAttribute("srid");
        
        int int_width  = Integer.parseInt(width);
        int int_height = Integer.parseInt(height);
        int int_srid = Integer.parseInt(srid);
        
        String geom_X      = wms_feature_info_request.getAttribute("x");
        String geom_Y      = wms_feature_info_request.getAttribute("y");
        int    geomX       = Integer.parseInt(geom_X);
        int    geomY       = Integer.parseInt(geom_Y);
        
        query_type = wms_feature_info_request.getAttribute("query_type");
        query_radius = wms_feature_info_request.getAttribute("radius");
        query_unit = wms_feature_info_request.getAttribute("unit");

        // Under DOM rules getAttribute returns an empty string for an absent attribute, so the
        // length test is what applies the defaults: at_point, radius 0.5 and unit meter.
        if(query_type == null || query_type.length() == 0){
          query_type = "at_point";
        }

        if(query_radius == null || query_radius.length() == 0){
          query_radius = "0.5";
        }

        if(query_unit == null || query_unit.length() == 0){
          query_unit =  "meter";
        }
       
        datasourceName = wms_feature_info_request.getAttribute("datasource");
       
        log.finest("GetFeatureInfo params: numThemes = "+numThemes+" numFeatures = "+numFeatures+
                   " datasource = "+datasourceName+" width = "+width+" height = "+height+" srid = "+srid+
                   " X = "+geom_X+" Y = "+geom_Y);
        double [] mbr = null;
       
        NodeList nl_wmr_children = wms_feature_info_request.getChildNodes();
       
        // Children are taken by position, not by name: item(0) is read as the box and item(1) as
        // the layer list, and fewer than two child nodes fails.
        if(nl_wmr_children.getLength() < 2) {
          throw new OMSException("Missing BBOX and QUERY_LAYERS parameters in GetFeatureInfo request.");
        }
        box = nl_wmr_children.item(0);
        query_layers = nl_wmr_children.item(1);
        NodeList nl_queryLayers_layer = query_layers.getChildNodes();
         
        // The name is matched case-insensitively; if the first child is not a box, mbr stays null
        // and the check below throws.
        if (box.getNodeName().toUpperCase().equals("BOX")) {
          try {
            // The four MBR values are logged as two corner points and passed in this order to
            // getOptimalQueryWindow.
            mbr = GML.fromNodeToEnvelope(box).getMBR();
          } catch (Exception e) {
            throw new OMSException("Invalid BBOX string.", e);
          }
          if(mbr == null) {
            throw new OMSException(MSBundle.getMsg("Invalid BBOX string."));
          } 
          log.finest("GetFeatureInfo bbox = ("+mbr[0]+","+mbr[1]+") ("+mbr[2]+","+mbr[3]+")");
        }
        if(mbr == null) {
          throw new OMSException("Missing BBOX parameter in GetFeatureInfo request.");
        }
       
        // These arrays run parallel: element i of each belongs to the i-th layer element in
        // query_layers.
        String themeNames[] = new String[nl_queryLayers_layer.getLength()];
        String fieldNames[][] = new String[nl_queryLayers_layer.getLength()][];
        String fieldDisplayNames[][] = new String[nl_queryLayers_layer.getLength()][];        
        String xmlInfoRequests[] = new String[nl_queryLayers_layer.getLength()];
        WorkspaceManagerAttributes[] wspAttr = new WorkspaceManagerAttributes[nl_queryLayers_layer.getLength()];
               
        for(int i = 0; i < nl_queryLayers_layer.getLength(); i++) {
          NamedNodeMap attributes2 = nl_queryLayers_layer.item(i).getAttributes();
          // Each layer must carry a name attribute; getNamedItem returns null when it is absent,
          // and getNodeValue then throws NullPointerException.
          themeNames[i] = attributes2.getNamedItem("name").getNodeValue();
          log.finest("Theme name = "+themeNames[i]);

          // A fresh object per layer keeps one layer's workspace settings from reaching another.
          wspAttr[i] = new WorkspaceManagerAttributes();
          // Each optional workspace attribute is copied only when present and non-blank after
          // trimming, but it is stored untrimmed, so " LIVE " keeps its spaces.
          if (attributes2.getNamedItem("workspace_name") != null) {
            String tmpString = attributes2.getNamedItem("workspace_name").getNodeValue();
            if(tmpString != null && tmpString.trim().length() > 0)
              wspAttr[i].wspName = tmpString;
          }
          if (attributes2.getNamedItem("workspace_savepoint") != null) {
            String tmpString = attributes2.getNamedItem("workspace_savepoint").getNodeValue();
            if(tmpString != null && tmpString.trim().length() > 0)
              wspAttr[i].wspSavedPoint = tmpString;
          }
          if (attributes2.getNamedItem("workspace_date") != null) {
            String tmpString = attributes2.getNamedItem("workspace_date").getNodeValue();
            if(tmpString != null && tmpString.trim().length() > 0)
              wspAttr[i].wspDate = tmpString; 
          }
          if (attributes2.getNamedItem("workspace_date_format") != null) {
            String tmpString = attributes2.getNamedItem("workspace_date_format").getNodeValue();
            if(tmpString != null && tmpString.trim().length() > 0)
              wspAttr[i].wspDateFormat = tmpString; 
          }
        
          if (attributes2.getNamedItem("workspace_date_nlsparam") != null) {
            String tmpString = attributes2.getNamedItem("workspace_date_nlsparam").getNodeValue();
            if(tmpString != null && tmpString.trim().length() > 0)
              wspAttr[i].wspDateNlsparam = tmpString; 
          }
          
          if (attributes2.getNamedItem("workspace_date_tswtz") != null) {
            String tmpString = attributes2.getNamedItem("workspace_date_tswtz").getNodeValue();
            if(tmpString != null && tmpString.length() > 0 && tmpString.trim().equalsIgnoreCase("true"))
              wspAttr[i].wspTimestamp = true; 
          }
        }
        // get the query window in data units and the corresponding device window in device units
        SRS cSRS = DSManager.getSRSCache(datasourceName).get(int_srid);
        XFViewPort vp = new XFViewPort();
        Proj proj = null;
           
        // The device rectangle sits at the origin with the image size, so width 800 and height 600
        // give (0,0,800,600).
        Rectangle device = new Rectangle(int_width, int_height);
        // The SRS supplies the data window for this box at this device size; a null window is
        // rejected just below.
        Rectangle2D queryWindow = cSRS.getOptimalQueryWindow(mbr[0], mbr[1], mbr[2], mbr[3], device, new VisContext());
        if (proj != null)
        {
           queryWindow = proj.getBoundingBox(queryWindow, device);
        }

        if (queryWindow == null)
           throw new OMSException("invalid or null query window in feature info request.");
        // The viewport gets its scale, strict mode, data view and device view here, before inverse
        // maps the clicked pixel back through these two views.
        vp.setDataScaleOnX(1.0);
        vp.setStrict(true);
        vp.setDataView (queryWindow);
        vp.setDeviceView (device);

        // convert the clicked device point into data coordinates
        int [] deviceCoord = new int[2];
        deviceCoord[0] = geomX;
        deviceCoord[1] = geomY;
        double [] dataCoord = new double[2]; 
        // dataCoord now holds the data coordinate of the clicked pixel, and every layer's
        // info_request uses it as its query point.
        vp.inverse (deviceCoord, dataCoord);

        // DSManager.get's result is cast, so a data source of another type raises
        // ClassCastException; a null result leaves themeCache null.
        AbstractDBDataSource ds = (AbstractDBDataSource)DSManager.get(datasourceName);
        if(ds != null) 
          themeCache = ds.getThemeCache();                    

        for (int i = 0; i < themeNames.length; i++){
          ThemeDefinition themeDef = null;
          Field[] identifiableCols  = null;
          if(themeCache != null) {
            // An unknown theme throws and aborts the whole request, so no partial output is
            // returned for layers already handled.
            themeDef = themeCache.getOrLoadThemeDefinition(themeNames[i]);
            if(themeDef == null) {
              throw new OMSException(MSBundle.getMsg("MAPVIEWER-00004"));
            }
            String themeType = themeDef.getThemeType();
                
            // Identifiable columns are read only for these four theme types; any other type goes
            // straight to the fallback below.
            if(themeType.equals("GEOMETRY") ||
               themeType.equals("GEOM_DYNAMIC") ||
               themeType.equals("GEOM_PREDEFINED") ||
               themeType.equals("TOPOLOGY")) {
              identifiableCols = ((VectorThemeDefinition)themeDef).getIdentifiableColumns();
            }
            // With no identifiable columns, GEOM_PREDEFINED themes query their key column and all
            // others ROWID, each with a null display name.
            if(identifiableCols == null) {
              String idColName;
              if(themeType.equals("GEOM_PREDEFINED"))
                idColName = ((PredGeomThemeDefinition)themeDef).getKeyColumn();
              else
                idColName = "ROWID";

              identifiableCols = new Field[1];
              identifiableCols[0] = new Field(idColName, (String) null);
            }
            fieldNames[i] = new String[identifiableCols.length];
            fieldDisplayNames[i] = new String[identifiableCols.length];
            for(int j = 0; j < identifiableCols.length; j++) {
              fieldNames[i][j] = identifiableCols[j].getName();
              fieldDisplayNames[i][j] = identifiableCols[j].getDisplayName();
            }
          } else {
            // Without a theme cache the request asks for ROWID; the empty display name is dropped
            // by buildXMLInfoRequest.
            fieldNames[i] = new String[1];
            fieldDisplayNames[i] = new String[1];
            fieldNames[i][0] = "ROWID";
            fieldDisplayNames[i][0] = "";
          }

          xmlInfoRequests[i] = buildXMLInfoRequest(themeNames[i], fieldNames[i], fieldDisplayNames[i],
                                                   datasourceName, numFeatures, 
                                                   dataCoord, query_type, query_radius, query_unit,
                                                   wspAttr[i]);
        }
        
        String outputStringXML = XMLPrefix;
        outputStringXML += rootElement;

        String outputStringParsit;
        for (int i = 0; i < xmlInfoRequests.length; i++){
          
          // This text marks the end of the XML declaration that each InfoWorker result is expected
          // to start with.
          String str = "?>\n";
          int str_length = str.length();

          log.finest("[Processing info_request]: "+xmlInfoRequests[i]);
          // Each request string is parsed and run in layer order, so results appear in the same
          // order as the query layers.
          outputStringParsit = InfoWorker.process(oms.parse(xmlInfoRequests[i]));

          if(outputStringParsit != null) {
            // strip the XML declaration of each partial result
            int strind = outputStringParsit.indexOf(str);
              
            // indexOf returns -1 when the marker is missing, and the text is then appended whole;
            // for "<?xml version=\"1.0\"?>\n<a/>" only "<a/>" is kept. A null result adds nothing.
            if(strind > 0)
              outputStringParsit = outputStringParsit.substring(strind+str_length);
            
            outputStringXML += outputStringParsit;
          }
        }

        outputStringXML += closeRootTag;

        return outputStringXML;
    }
    
   /**
    * Builds one info_request for a theme. numFeatures feeds both numResults and the k of a
    * nearest-neighbour query. Each field name is paired with its display name, so fields ID and
    * NAME with display names null and "Parcel Name" give attr_columns="ID,NAME Parcel Name".
    */
   public static String buildXMLInfoRequest(String themeName, 
                                            String[] fieldNames, 
                                            String[] fieldDisplayNames,
                                            String datasourceName, 
                                            int numFeatures, 
                                            double [] mapPoint, 
                                            String query_type,
                                            String query_radius,
                                            String query_unit,
                                            WorkspaceManagerAttributes wspAttr)
   {
     String query_at_point = "at_point";
     String query_nn = "nn";
     String query_within_radius = "within_radius";
     String query_within_distance = "within_distance";  


     // Fields go into a separate buffer so that an empty field list can be detected and replaced
     // by ROWID.
     StringBuffer sb_FIELDS = new StringBuffer(128);
     StringBuffer sb = new StringBuffer(512);
     sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
     // query_type is used directly, so a null type throws; process always supplies a default. The
     // type attribute keeps the caller's text lower-cased.
     sb.append("  <info_request type=\""+escapeXml(query_type.toLowerCase())+"\" format=\"strict\" datasource=\""+escapeXml(datasourceName)+"\""+getWorkspaceAttributes(wspAttr)+" >\n");
                        
     // Types match case-insensitively, and within_distance shares the within_radius element. An
     // unknown type gets a query_at_point element while its type attribute keeps the unknown name.
     // Coordinates print as Java doubles, for example 12.5,40.0.
     if(query_type.equalsIgnoreCase(query_at_point)) 
       sb.append("     <query_at_point> "+mapPoint[0]+","+mapPoint[1]+" </query_at_point>\n");
     else if(query_type.equalsIgnoreCase(query_nn))
        sb.append("     <query_nn k=\""+numFeatures+"\"> "+mapPoint[0]+","+mapPoint[1]+" </query_nn>\n");
     else if(query_type.equalsIgnoreCase(query_within_radius) ||
             query_type.equalsIgnoreCase(query_within_distance))        
        sb.append("     <query_within_radius radius=\""+escapeXml(query_radius)+"\" unit=\""+escapeXml(query_unit)+"\"> "+
                  mapPoint[0]+","+mapPoint[1]+" </query_within_radius>\n");
     else
       sb.append("     <query_at_point> "+mapPoint[0]+","+mapPoint[1]+" </query_at_point>\n");

     sb.append("     <theme name=\""+escapeXml(themeName)+"\" attr_columns=\"");
     for (int j = 0; j < fieldNames.length; j++) {
       if (j > 0)
         sb_FIELDS.append(",");
       String fieldPlusDispName = fieldNames[j];
       String displayName = fieldDisplayNames[j];
       if(displayName != null && displayName.length() != 0)
         fieldPlusDispName += (" " + displayName);
       
       sb_FIELDS.append(escapeXml(fieldPlusDispName));
     }
     // The buffer is empty only when fieldNames has no entries.
     if(sb_FIELDS.length() > 0)
       sb.append(sb_FIELDS);
     else
       sb.append("ROWID");

     sb.append("\" numResults=\""+numFeatures+"\" />\n");
     sb.append("  </info_request>\n");

     log.finest("XML Inforequest = "+sb.toString());

     return sb.toString();
   }

   /**
    * Every attribute depends on a workspace name, and the date-related ones also need a date; with
    * name W1, a date and the default format, only workspace_name and workspace_date are written.
    * Each piece brings its own spaces, and a null argument gives an empty string.
    */
   private static String getWorkspaceAttributes(WorkspaceManagerAttributes wspAttr){
      String workspace_attrs = "";
      if(wspAttr == null)
        return workspace_attrs;

      if(wspAttr.wspName != null) 
        workspace_attrs += " workspace_name=\""+escapeXml(wspAttr.wspName)+"\" ";
      if(wspAttr.wspName != null && wspAttr.wspSavedPoint != null) 
        workspace_attrs += " workspace_savepoint=\""+escapeXml(wspAttr.wspSavedPoint)+"\" ";
      if(wspAttr.wspName != null && wspAttr.wspDate != null) 
        workspace_attrs += " workspace_date=\""+escapeXml(wspAttr.wspDate)+"\" ";
      if(wspAttr.wspName != null && wspAttr.wspDate != null && !wspAttr.wspDateFormat.equals("mmddyyyyhh24miss")) 
        workspace_attrs += " workspace_date_format=\""+escapeXml(wspAttr.wspDateFormat)+"\" ";
      if(wspAttr.wspName != null && wspAttr.wspDate != null && wspAttr.wspDateNlsparam != null) 
        workspace_attrs += " workspace_date_nlsparam=\""+escapeXml(wspAttr.wspDateNlsparam)+"\" ";
      if(wspAttr.wspName != null && wspAttr.wspDate != null && wspAttr.wspTimestamp) 
        workspace_attrs += " workspace_date_tswtz=\""+wspAttr.wspTimestamp+"\" ";
    
      return workspace_attrs;
   }

   // escapes a value for use inside a double-quoted XML attribute
   private static String escapeXml(String value){
      // A null comes back as null, which string concatenation writes as the text "null".
      if(value == null)
        return null;
      StringBuffer escaped = new StringBuffer(value.length());
      for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        // Covers the five XML special characters, so a"b&c becomes a&quot;b&amp;c. All other
        // characters are copied unchanged.
        switch (c) {
          case '&': escaped.append("&amp;"); break;
          case '<': escaped.append("&lt;"); break;
          case '>': escaped.append("&gt;"); break;
          case '"': escaped.append("&quot;"); break;
          case '\'': escaped.append("&apos;"); break;
          default: escaped.append(c);
        }
      }
      return escaped.toString();
   }
}
