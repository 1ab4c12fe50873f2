package oracle.lbs.webmapserver;

/**
 * Public class used to define WMS map requests
 */
public class WMSMapRequest
{
   public static final String REQUEST_GET_MAP = "GET_MAP";
   public static final String REQUEST_GET_CAPABILITIES = "GET_CAPABILITIES";
   public static final String REQUEST_GET_CAPABILITIES111 = "GET_CAPABILITIES111";
   public static final String REQUEST_GET_FEATURE_INFO = "GET_FEATURE_INFO";

   public static final String DATA_SOURCE = "DATA_SOURCE";
   public static final String SERVICE_NAME = "SERVICE";
   public static final String BASE_MAP = "BASE_MAP";

   /**
    * Request type codes for setRequestType. WMSREQ is the default, and MVXMLREQ makes
    * toXMLMapRequest return the MapViewer XML request as is.
    */
   public static final int WMSREQ   = 1;
   public static final int MVXMLREQ = 2;

   private String myServiceName = null;

   /**
    * Sets the WMS service name. Null (not set) is the default.
   * @param serviceName The name of the service or null.
   */
   public void setServiceName(String serviceName) {
      myServiceName = serviceName;
   }

   /**
   * Gets the WMS service name.
   * @return String; The service name or null if not set.
   */
   public String getServiceName() {
      return myServiceName;
   }

   private String myDataSource = null;

   /**
    * Sets the datasource the request should use. Null is the default.
   * @param datasource Datasource; May be null.
   */
   public void setDataSource(String datasource) {
      myDataSource = datasource;
   }

   /**
   * Gets the datasource of the request;
   * @return String; The currently set datasource. 
   */
   public String getDataSource() {
      return myDataSource;
   }

   private String myRequest = null;

   /**
   * Sets the request.
   * @param aRequest The String request that represents (typically)
   *                 a proprietary XML representation of the map
   *                 request.
   */
   public void setRequest(String aRequest) {
      myRequest = aRequest;
   }

   /**
   * Gets the request
   * @return String; The request as a String (typically a proprietary XML
   *                 representation of the request) or null if not set.
   */
   public String getRequest() {
      return myRequest;
   }

   /**
    * The version goes into the capabilities and feature info requests only; toXMLMapRequest does
    * not write it.
    */
   private String myVersion = "1.1.1";

   /**
   * Set the version of the request.
   * @param aVersion The version of the request. If not set it defaults to 1.1.1.
   */
   public void setVersion(String aVersion) {
      myVersion = aVersion;
   }

   /**
   * Get the version of the request.
   * @return String; the version of the request as a String.
   */
   public String getVersion() {
      return myVersion;
   }

   private String[] myLayers = null;

   /**
   * Sets the layers for the request. Each layer is written as a theme
   * of the generated XML request.
   * @param layers String[]; The layers for the request as a String array, or null.
   */
   public void setLayers(String[] layers) {
      // The array is stored without copying, so later changes made by the caller show up in the
      // generated XML.
      myLayers = layers;
   }

   /**
    * gets the layer array for the request.
   * @return String []; The layers as a (potential null) String array.
   */
   public String[] getLayers() {
      return myLayers;
   }

   /**
   * Gets the number of layer set for the request
   * @return int; The number of layers set for the request, or 0 if
   *              not set.
   */
   public int getLayerCount() {
      return (myLayers == null) ? 0 : myLayers.length;
   }

   private String[] myStyles = null;

   /**
   * Sets the styles for the request.
   * @param styles The styles for the request as a String array. Null is
   *         a perfectly acceptable value.
   */
   public void setStyles(String[] styles) {
      myStyles = styles;
   }

   /**
    * gets the Styles as a (possible null) String array.
   * @return String []; The Styles for the request as a String array or null when not set.
   */
   public String[] getStyles() {
      return myStyles;
   }

   private WMSFilterInfo[] myFilters = null;

   /**
   * Sets the filters for the request
   * @param filters WMSFilterInfo; The filters for the request.
   */
   public void setFilters(WMSFilterInfo[] filters) {
      myFilters = filters;
   }

   /**
    * gets the current set of filters
   * @return WMSFilterInfo[]; The currently set filters.
   */
   public WMSFilterInfo[] getFilters() {
      return myFilters;
   }

   /**
    * Must be at least four characters long, because the XML builders drop the first four
    * characters to get the SRID.
    */
   private String mySRS = "SDO:8307";

   /**
   * Sets the SRS for the request, for instance "SDO:8307". The generated XML
   * takes the SRID from the characters after the four character prefix.
   * The SRS defaults to "SDO:8307" if not set.
   * @param srs String; The SRS for the request.
   */
   public void setSRS(String srs) {
      mySRS = srs;
   }

   /**
   * Gets the SRS for the request.
   * @return String; The SRS for the request.
   */
   public String getSRS() {
      return mySRS;
   }

   private double mySRSLongitude = 0.0;

   /**
   * Sets the reference longitude of the SRS in degrees.
   * @param longitude double; The reference longitude of the SRS in degrees - 0.0 being the default.
    */
   public void setSRSLongitude(double longitude) {
      mySRSLongitude = longitude;
   }

   /**
    * gets the reference longitude of the SRS in degrees.
   * @return double; The reference longitude of the currently set SRS in degrees. 0.0 is the default.
   */
   public double getSRSLongitude() {
      return mySRSLongitude;
   }

   private double mySRSLatitude = 0.0;

   /**
    * Sets the reference latitude of the SRS in degrees.
    * @param latitude double; The reference latitude of the SRS in degrees - 0.0 being the default.
    */
   public void setSRSLatitude(double latitude) {
      mySRSLatitude = latitude;
    }

    /**
     * gets the reference latitude of the SRS in degrees.
    * @return double; The reference latitude of the currently set SRS in degrees. 0.0 is the default.
    */
    public double getSRSLatitude() {
      return mySRSLatitude;
    }

   private boolean mySRSAuto = false;

   /**
   * Sets whether the SRS is to be automatically determined.
   * @param useAuto boolean; True if the SRS is to be automatically determined. False is the default.
   */
   public void setSRSAuto(boolean useAuto) {
      mySRSAuto = useAuto;
   }

   /**
   * Determines if the SRS is to be automatically determined by the request.
   * @return boolean; Whether or not the SRS is to be automatically determined.
   */
   public boolean isSRSAuto() {
      return mySRSAuto;
   }

   private double myMaxX = 0.0;

   /**
   * Sets the maximum X value Map MBR of the request, in the units of the SRS.
   * @param maxX double; The value of the maximum X of the Map MBR. A value
   *             of 0.0 is the default.
   */
   public void setMaxX(double maxX) {
      myMaxX = maxX;
   }

   /**
   * Gets the Maximum x bounding of the map request.
   * @return double; The maximum X of the map request.
   */
   public double getMaxX() {
      return myMaxX;
   }

   private double myMinX = 0.0;

   /**
   * Sets the minimum x value Map MBR of the request, in the units of the SRS.
   * @param minX double; The value of the minimum X of the Map MBR. A value
   *             of 0.0 is the default.
   */
   public void setMinX(double minX) {
      myMinX = minX;
   }

   /**
   * Gets the minimum x bounding of the map request.
   * @return double; The minimum X of the map request.
   */
   public double getMinX() {
      return myMinX;
   }

   private double myMaxY = 0.0;

   /**
   * Sets the maximum Y value Map MBR of the request, in the units of the SRS.
   * @param maxY double; The value of the maximum Y of the Map MBR. A value
   *             of 0.0 is the default.
   */
   public void setMaxY(double maxY) {
      myMaxY = maxY;
   }

   /**
   * Gets the maximum y bounding of the map request.
   * @return double; The maximum Y of the map request.
   */
   public double getMaxY() {
      return myMaxY;
   }

   private double myMinY = 0.0;

   /**
   * Sets the minimum y value Map MBR of the request, in the units of the SRS.
   * @param minY double; The value of the minimum Y of the Map MBR. A value
   *             of 0.0 is the default.
   */
   public void setMinY(double minY) {
      myMinY = minY;
   }

   /**
   * Gets the minimum y bounding of the map request.
   * @return double; The minimum Y of the map request.
   */
   public double getMinY() {
      return myMinY;
   }

   private int myWidth = 500;

   /**
   * Sets the width in pixels of the resulting image of the request. 500 pixels
   * is the default.
   * @param width int; The width in pixels of the resultant map image.
   */
   public void setWidth(int width) {
      myWidth = width;
   }

   /**
   * Gets the width in pixels of the resultant image of the request.
   * @return int; The width in pixels of the resultant image of the request.
   */
   public int getWidth() {
      return myWidth;
   }

   private int myHeight = 375;

   // Image formats
   public static final String FORMAT_PNG          = "IMAGE/PNG";
   public static final String FORMAT_PNG8         = "IMAGE/PNG8";
   public static final String FORMAT_JPG          = "IMAGE/JPG";
   public static final String FORMAT_JPEG         = "IMAGE/JPEG";
   public static final String FORMAT_GIF          = "IMAGE/GIF";
   public static final String FORMAT_SVG          = "IMAGE/SVG XML";
   public static final String FORMAT_SVGZ         = "IMAGE/SVGZ XML";
   public static final String FORMAT_GML          = "application/vnd.ogc.gml";
   public static final String FORMAT_XML          = "text/xml";


   // Streaming of image formats to the caller
   public static final String FORMAT_GIF_STREAM        = "GIF_STREAM";
   public static final String FORMAT_PNG_STREAM        = "PNG_STREAM";
   public static final String FORMAT_PNG8_STREAM       = "PNG8_STREAM";
   public static final String FORMAT_SVG_STREAM        = "SVG_STREAM";
   public static final String FORMAT_SVGZ_STREAM       = "SVGZ_STREAM";
   public static final String FORMAT_JPEG_STREAM       = "JPEG_STREAM";

   // Returning of the URL of the image formats
   public static final String FORMAT_GIF_URL     = "GIF_URL";
   public static final String FORMAT_PNG_URL     = "PNG_URL";
   public static final String FORMAT_PNG8_URL    = "PNG8_URL";
   public static final String FORMAT_SVG_URL     = "SVG_URL";
   public static final String FORMAT_SVGZ_URL    = "SVGZ_URL";
   public static final String FORMAT_JPEG_URL    = "JPEG_URL";
   public static final String FORMAT_JPG_URL     = "JPG_URL";

   // providing the java image for AWT use;
   public static final String FORMAT_JAVA_IMAGE  = "JAVA_IMAGE";
   public static final String FORMAT_UNKNOWN     = "UNKNOWN";

   public static final String DEFAULT_BGCOLOR    = "#FFFFFF";

   /**
    * Gets the height in pixels of the resultant image of the request.
   * @return int; The height in pixels of the resultant image of the request.
   */
   public int getHeight() {
      return myHeight;
   }

   /**
    * Sets the height in pixels of the resulting image of the request. 375 pixels
    * is the default.
   * @param height int; The height in pixels of the resultant map image.
   */
   public void setHeight(int height) {
      myHeight = height;
   }

   /**
    * FORMAT_UNKNOWN stays in place until a format is set, and it is then written as the format
    * attribute of the map request.
    */
   private String myFormat = FORMAT_UNKNOWN;

   /**
   * Sets the format of the image of the request, one of the FORMAT_* constants.
 * @param format String; The format of the image of the request.
   */
   public void setFormat(String format) {
      myFormat = format;
   }

   /**
   * Gets the format of the image of the request. See setFormat().
   * @return String; The format of the image of the request.
   */
   public String getFormat() {
      return myFormat;
   }

   private String myTransparent = "FALSE";

   /**
   * Set whether or not the background of the image is transparent.
   * @param transparent String; Whether or not the image should be transparent. Either true or false.
   */
   public void setTransparent(String transparent) {
      myTransparent = transparent;
   }

   /**
   * Gets the current setting for the transparency of the map request.
   * @return String; The transparency of the map request.
   */
   public String getTransparent() {
      return myTransparent;
   }

   private String myBackgroundColor = DEFAULT_BGCOLOR;

   /**
   * Sets the background color for the map.
   * @param color String; The HTML color code or name. If null then the DEFAULT_BGCOLOR is
   *        used.
   */
   public void setBackgroundColor(String color) {
      // Null restores DEFAULT_BGCOLOR rather than being stored, so getBackgroundColor never
      // returns null.
      if (color != null) {
         myBackgroundColor = color;
      } else {
         myBackgroundColor = DEFAULT_BGCOLOR;
      }
   }

   /**
    * gets the background color of the map request. Uses by default #FFFFFF.
   * @return String; The current value of the background color of the map request.
   */
   public String getBackgroundColor() {
      return myBackgroundColor;
   }

   private String mapTitle = null;

   /**
   * Sets the title of the map request. The title is not written into the
   * generated XML request.
   * @param mapTitle String; Set the title of the map request.
   */
   public void setMapTitle(String mapTitle) {
      this.mapTitle = mapTitle;
   }

   /**
    * Gets the current set title of the map request.
   * @return String; The title of the map request as a String. Will be null
   *         if not set.
   */
   public String getMapTitle() {
      return mapTitle;
   }

   private String basemap = null;

   /**
   * Sets the base map for the map request. When set it is written as the
   * basemap attribute of the generated map request.
   * @param baseMap String; The name of the basemap, or null.
   */
   public void setBasemap(String baseMap) {
      basemap = baseMap;
   }

   /**
   * Get the baseMap of the Map request.
   * @return String; The basemap of the map request. May be null. See setBasemap().
   */
   public String getBasemap() {
      return basemap;
   }

   /**
    * Written as numFeatures in the feature info request without any range check.
    */
   private int myFeatureCount = 1;
    
    /**
     * Sets the number of features for feature info requests. 1 is the default.
     * @param features The number of features to retrieve for feature info.
     */
    public void setFeatureCount(int features) {
        myFeatureCount = features;
    }
    
    /**
     * Gets the number of features to retrieve for feature info.
     * @return int; The number of features to retrieve for feature info.
     */
    public int getFeatureCount() {
        return myFeatureCount;
    }

   /**
    * Written as the x attribute of the feature info request; together with the y point it locates
    * the query inside the width by height image.
    */
   private int myXPoint = 0;

   /**
   * Sets the x coordinate (in the image space) that should be used in feature info requests.
   * @param xPoint int; The x coordinate in the image space.
   */
   public void setXPoint(int xPoint) {
      myXPoint = xPoint;
   }

   /**
    * Gets the x coordinate that should be used in feature info requests.
   * @return int; The x coordinate used in feature info requests as int.
   */
   public int getXPoint() {
      return myXPoint;
   }

   private int myYPoint = 0;

   /**
   * Sets the y coordinate (in the image space) that should be used in feature info requests.
   * @param yPoint int; The y coordinate in the image space.
   */
   public void setYPoint(int yPoint) {
      myYPoint = yPoint;
   }

   /**
    * Gets the y coordinate that should be used in feature info requests.
   * @return int; The y coordinate used in feature info requests as int.
   */
   public int getYPoint() {
      return myYPoint;
   }

   public String queryType = "at_point";

   /**
   * Sets the query type of a FeatureInfo request. "at_point" is the default;
   * null or empty values are ignored.
   * @param queryType String; The query type of the feature info request.
   */
   public void setQueryType(String queryType) {
      // Null or empty values leave the current query type unchanged, so this setter cannot clear
      // it.
      if (queryType != null && queryType.length() > 0) {
         this.queryType = queryType;
      }
   }

   /**
    * Gets the query type of a FeatureInfo request.
   * @return String; The query type of the feature info request.
   */
   public String getQueryType() {
      return queryType;
   }

   public float radius =0.0F;

   /**
   * Sets the radius for FeatureInfo requests. Values of 0.0 or below are ignored.
    *
    * @param radius The radius to use when looking for features in a FeatureInfo request.
   */
   public void setRadius(float radius) {
      // Zero or negative values keep the previous radius, so once a positive radius is set this
      // setter cannot bring it back to 0.0.
      if (radius > 0.0F) {
         this.radius = radius;
      }
   }

   /**
    * Gets the radius for FeatureInfo requests.
   * @return float; The radius. 0.0 is the default.
   */
   public float getRadius() {
      return radius;
   }

    public String unit = "meter";
    
    /**
     * Sets the distance unit for FeatureInfo requests. "meter" is the default;
     * null or empty values are ignored.
     *
     * @param unit The unit to use for the radius.
     */
    public void setUnit(String unit) {
        // Null or empty values keep the previous unit, so "meter" stays in effect until a
        // non-empty unit is given.
        if(unit != null && unit.length() > 0) {
            this.unit = unit;
        }
    }
    
    /**
     * Gets the distance unit for FeatureInfo requests.
     * @return unit as String.
     */
    public String getUnit() {
        return unit;
    }

    public String mvthemes = null;
    
    public void setMVThemes(String theme) {
        mvthemes = theme;
    }
    
    public String getMVThemes() {
        return mvthemes;
    }

    // Legend request XML added to map requests
    public String legendRequest = null;
    
    public void setLegendRequest(String legendRequest) {
        this.legendRequest = legendRequest;
    }
    
    public String getLegendRequest() {
        return legendRequest;
    }
    
    /**
     * The whole string must begin with "<legend" and end with "</legend>", so leading or trailing
     * whitespace makes the check fail.
     */
    private boolean hasLegendRequest() {
        if (legendRequest != null && 
            legendRequest.startsWith("<legend") && 
            legendRequest.endsWith("</legend>")){
            return true;
        }
        return false;
    }

    // Dynamic styles XML added to map requests
    public String dynamicStyles = null;
    
    public void setDynamicStyles(String dynamicStyles) {
        this.dynamicStyles = dynamicStyles;
    }
    
    public String getDynamicStyles() {
        return dynamicStyles;
    }

    /**
     * The opening tag must be exactly "<styles>", so a styles tag carrying attributes or
     * surrounded by whitespace does not match.
     */
    private boolean hasDynamicStyles() {
        if (dynamicStyles != null && 
            dynamicStyles.startsWith("<styles>") && 
            dynamicStyles.endsWith("</styles>")){
            return true;
        }
        return false;
    }      
    
    
    /**
     * Only WMSREQ and MVXMLREQ are recognised. Any other value makes both isWMSRequest and
     * isMVRequest false, and toXMLMapRequest then goes by the request string.
     */
    private int requestType = WMSREQ;
    
    public void setRequestType(int request) {
        requestType = request;
    }
    
    public int getRequestType() {
        return requestType;
    }
    
    public boolean isWMSRequest() {
        return requestType == WMSREQ;
    }
    
    public boolean isMVRequest() {
        return requestType == MVXMLREQ;
    }    
    
    private String geomCoords = null;
    
    public void setGeomCoords(String geom) {
        geomCoords = geom;
    }
    
    public String getGeomCoords() {
        return geomCoords;
    }

    private String theMVXMLRequest = null;
    /**
     * Sets the full MapViewer XML request string that is
     * returned as is for MapViewer requests.
     * @param request
     */
    public void setMVXMLRequest(String request) {
        this.theMVXMLRequest = request;
    }
    
    /**
     * Gets the direct MapViewer XML request as a String, or null if not set.
     * 
     * @return String
     */
    public String getMVXMLRequest() {
        return theMVXMLRequest;
    }
    
   public WMSMapRequest () {
      // Empty
   }

   /**
    * Constructs a MapRequest of the provided request
   * @param aRequest String; The request.
   */
   public WMSMapRequest (String aRequest) {
      setRequest(aRequest);
   }

   /**
    * Creates an XML version of the WMSMapRequest derived
    * from setting the values of the WMSMapRequest.
   * @return String; The XML version of the WMSMapRequest
    *         bean properties and settings as a String.
   */
   public String toXMLMapRequest () {
      // The prefix leaves the map_request start tag open, so each branch can add attributes before
      // closing it with ">".
      String prefix =  "<?xml version=\"1.0\" standalone=\"yes\"?>\n<map_request\n";
      String result = null;

        // A MapViewer XML request is returned as is
        if (this.isMVRequest()) {
            // May return null when no MapViewer XML request has been set. The string is returned
            // without any check or escaping.
            result = getMVXMLRequest();
        }
        else if (myRequest == null || myRequest.compareToIgnoreCase(REQUEST_GET_MAP) != 0){// Wrap the raw request
            result = prefix + ">\n" + myRequest + "\n</map_request>\n";
        }
        else { // GET_MAP request built from the bean properties

        if (getDataSource() != null && getDataSource().length() > 0) {
                result =  prefix + "  datasource=\"" + escapeXml(getDataSource()) + "\"\n";
        }
            else {
                // The datasource attribute is always written; without a value it holds the literal
                // text null.
                result =  prefix + "  datasource=\"null\"\n";
            }

            // The basemap attribute is written only when a non-empty basemap is set.
            if(getBasemap() != null && getBasemap().length() > 0)
                result += " basemap=\"" + escapeXml(getBasemap()) + "\"\n";

            // The SRID is everything after the first four characters of the SRS, so "SDO:8307"
            // gives srid "8307". An SRS shorter than four characters throws
            // StringIndexOutOfBoundsException, and a null SRS throws NullPointerException.
            result += ("  srid=\"" + escapeXml(getSRS().substring(4)) + "\"\n" +
                        "  width=\"" + getWidth() + "\"\n" +
                        "  height=\"" + getHeight() + "\"\n" +
                        "  bgcolor=\""  + escapeXml(getBackgroundColor()) + "\"\n" +
                        "  transparent=\""  + escapeXml(getTransparent()) + "\"\n" +
                        "  tilelabeling=\"true\"\n" +
                        "  format=\"" + escapeXml(getFormat()) + "\">\n");

            // Bounds of the map request: minX, minY, maxX, maxY
            result += ("<box ID=\"0\" srsName=\"" + escapeXml(getSRS()) + "\">\n" +
                        "  <coordinates>\n"  +
                            "    " + getMinX() + ", " + getMinY() + ", " +
                                   getMaxX() + ", " + getMaxY() + " \n" +
                        "  </coordinates>\n" +
                    "</box>\n");

            // If there is a Legend request then add this to the XML request

            if (hasLegendRequest()){
                result = result + "\n" + getLegendRequest() + "\n";
            }

            // If there is a Dynamic style request string then add this to the XML request

            if (hasDynamicStyles()){
                result = result + "\n" + getDynamicStyles() + "\n";
            }

            // Add the themes if we have them
            String themeString = layersToThemeElementList(getLayers());
            // Null means there are neither layers nor MapViewer themes, so the map request then
            // has no themes element.
            if(themeString != null){
                result += themeString;
            }

            result +=  "</map_request>";
        }
      return result;
   }

    /** Builds the theme elements (the "theme" tags within a "themes" container tag)
     *  from the layers String array and the MapViewer themes.
     * 
     * @param layers
     * @return themelist as a string representation of <themes>theme ...</themes>. 
     * Returns null if no themes.
     */
    private String layersToThemeElementList(String[] layers) {
        String theThemes = null;
        StringBuffer theThemeList = null;
        
        String themesHeader= "<themes>\n";
        String themeHeader = "<theme name=\"";
        String themeFooter = "</theme>\n";
        String themesFooter = "</themes>\n";
        
        
        boolean addWMSLayers = true;
    
        // nothing to do if no layers
        if (layers == null || layers.length == 0) {
            addWMSLayers = false;
        }
        else if (layers.length == 1 && layers[0].equalsIgnoreCase("null")) {
            // Or if a single "null" value is used
            addWMSLayers = false;
        }
        
        // MapViewer themes are only used if they start with <themes>
        String mvThemes = this.getMVThemes();
        
        if (addWMSLayers){
            theThemeList = new StringBuffer(themesHeader);
            // Add the layers
            for (int i = 0; i < layers.length; i++) {
                // Each layer becomes an empty theme element. Names are escaped so quotes or
                // ampersands cannot break the name attribute.
                theThemeList.append(themeHeader + escapeXml(layers[i]) + "\">\n");
                theThemeList.append(themeFooter);
            }
            // Append the mvThemes if we have them
            if(mvThemes != null && mvThemes.startsWith("<themes>")){
                String innerThemes = removeThemesTag(mvThemes.trim());
                if (innerThemes != null) {
                    theThemeList.append(innerThemes);
                }
            }
            
            theThemeList.append(themesFooter);
            
            theThemes = theThemeList.toString();
        }
        else { 
            // Without layers the MapViewer themes are returned whole, including their own themes
            // tags. Null is returned when there are neither layers nor MapViewer themes.
            if(mvThemes != null && mvThemes.startsWith("<themes>")){
                theThemes = mvThemes;
            }
        }
        
        return theThemes;
    }

   /**
    * Creates the XML capabilities request.
    * @return String; The XML capabilities request.
    */
   public String toXMLCapabilitiesRequest () {
      // Only the version is taken from this request; the map properties are not used.
      return "<?xml version=\"1.0\" standalone=\"yes\"?>\n"
            + "<non_map_request>\n" +
               "<wms_capabilities_request request=\"GetCapabilities\" version=" +
                  "\"" + escapeXml(myVersion) + "\" />\n" +
                "</non_map_request>\n";
   }

   /**
    * Creates the XML feature info request.
    * @return String; The XML feature info request.
    */
   public String toXMLFeatureInfoRequest () {
      String datasource = this.getDataSource();

      // An unset or empty datasource falls back to "WMS" here, unlike the map request, which
      // writes datasource="null".
      if (datasource == null || datasource.length() == 0){
            datasource = "WMS";
      }

      String head = ("<?xml version=\"1.0\" standalone=\"yes\"?>\n" +
                  "<non_map_request>\n" +
                  "<wms_feature_info_request\n" +
                  "  version=\"" + escapeXml(myVersion) + "\"\n" +
                  "  datasource=\"" + escapeXml(datasource) + "\"\n" +
                  "  numFeatures=\"" + this.getFeatureCount() + "\"\n" +
                  "  numThemes=\"" + this.getLayerCount() + "\"\n" +
                  "  width=\"" + getWidth() + "\"\n" +
                  "  height=\"" + getHeight() + "\"\n" +
                  "  srid=\"" + escapeXml(getSRS().substring(4)) + "\"\n" +
                  "  x=\"" + getXPoint() + "\"\n" +
                  "  y=\"" + getYPoint() + "\"\n" +
                  "  query_type=\"" + escapeXml(getQueryType()) + "\"\n" +
                  "  radius=\"" + getRadius() + "\"\n" +
                  "  unit=\"" + escapeXml(getUnit()) + "\">\n");

      // Same box layout as the map request, but with ID 1 instead of 0.
      String box = ( "<box ID=\"1\" srsName=\"" + escapeXml(getSRS()) + "\">\n" +
                        "  <coordinates>\n" +
                                   "    " + getMinX() + ", " + getMinY() + ", " +
                                          getMaxX() + ", " + getMaxY() + " \n" +
                        "  </coordinates>\n" +
                    "</box>\n");

      String result = head + box;

      String themeString = layersToThemeElementList(getLayers());

      // Null means there are no themes, so only the header and the box go into the feature info
      // request.
      if(themeString != null){
          result += themeString;
      }
      // Close the FeatureInfo Request
      return result + "</wms_feature_info_request>\n" + "</non_map_request>\n";
   }

    /**
     * Removes the themes tag <themes></themes> from the
     * input and only passes theme elements.
     *
     * @param theThemeList
     * @return <theme></theme>, or null if the input is not enclosed in themes tags.
     *
     */
    private static String escapeXml(String value) {
        // Null passes through as null, which string concatenation in the callers then writes as
        // "null".
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Replaces the five predefined XML entities, so values can sit inside double-quoted
            // attributes. For example, a&"b becomes a&amp;&quot;b.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String removeThemesTag(String theThemeList) {

        String theTheme = null;

        // Returns null unless the input both starts with "<themes>" and ends with "</themes>".
        if(theThemeList != null && theThemeList.startsWith("<themes>") &&
               theThemeList.endsWith("</themes>")){
            int startIndex = "<themes>".length();

            String themeset = theThemeList.substring(startIndex);
            // Example: "<themes><theme name=\"a\"/></themes>" gives "<theme name=\"a\"/>". The cut
            // is made at the first "</themes>" after the opening tag.
            theTheme = themeset.substring(0,themeset.indexOf("</themes>"));
        }
        return theTheme;
     }
}
