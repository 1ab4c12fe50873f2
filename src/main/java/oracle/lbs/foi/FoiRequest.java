/*
 * Parses and checks the query parameters of one HTTP FOI request into public fields, then derives
 * more values from them. The constructor reads the raw parameter strings first. It then checks the
 * request type, data source, version, geometry type, image size, ratios and bounding boxes in that
 * order, and returns at the first bad value with valid set to false; most failures also send an
 * error through oms.reportError. After those checks it resolves data source and style or theme
 * names from dotted or XML strings (setDataSource), recomputes the image size from the box
 * (setRatXY), and reads sequence labels, binding parameters, bounding-theme options and temporary
 * styles. Because an early return leaves later fields at their defaults, callers must check valid
 * before using any other field.
 */
package oracle.lbs.foi;

import java.awt.Color;
import java.awt.Shape;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.NsDpInfo;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.lbs.mapserver.core.XMLHelper4Mapper;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.MapMaker;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleFactory;
import oracle.sdovis.VisContext;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.query.SpatialOp;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleText;
import oracle.sdovis.util.UserIdentity;
import oracle.spatial.geometry.JGeometry;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Most state lives in public fields that the accessors below only wrap. The constructor is the
 * only place in this class that fills them from a servlet request.
 */
public class FoiRequest {
    private static Logger log =
        LogFactory.getLogger(LogFactory.LoggerEnum.FOI_SERVER);

    /* Anti-aliasing mode */
    public static final int ANTIALIAS_AUTO = 0;
    /**
     * The aa parameter selects these modes: "n" gives OFF, "y" gives ON, and any other value or no
     * value keeps AUTO.
     */
    public static final int ANTIALIAS_ON = 1;
    public static final int ANTIALIAS_OFF = 2;

    /* Different types of request */
    public static final int REQUEST_UNKNOWN = -1;
    /**
     * setRequestType produces these codes by matching the request parameter without regard to
     * case. The constructor rejects REQUEST_UNKNOWN before it checks anything else.
     */
    public static final int REQUEST_GET_FOI = 0;
    public static final int REQUEST_GET_FIG = 1;
    public static final int REQUEST_GET_FIG_IMAGE = 2;
    public static final int REQUEST_GET_POI_IMAGE = 3;
    public static final int REQUEST_GET_LENGTH = 4;
    public static final int REQUEST_GET_AREA = 5;
    public static final int REQUEST_GET_THEME_ID = 6;
    public static final int REQUEST_ABORT_THEME = 7;

    /* Request type */
    public int requestType;

    /* Data source */
    public String dataSource;

    /* Version */
    public float version = 1.0f;

    /* Theme */
    public String theme;

    /* BoundingBox */
    public double[] bBox;

    /* For UDS */
    public double[] bBox2;

    /* Ratio for X/Y */
    public double ratX;
    /**
     * ratX and ratY are pixels per unit of the bounding box. If either is still zero after
     * parsing, setRatXY derives both from width and height.
     */
    public double ratY;

    /* Image width/height */
    public int width;
    public int height;
    /* For UDS */
    public int width2;
    /**
     * width2 and height2 are set only by setRatXY, from bBox2 scaled by the same ratios as the
     * main box.
     */
    public int height2;

    /* Binding parameters for the request */
    public Object[] parameters;

    /* Whether to calculate area for JGeoemtry Polygon */
    public boolean generateArea = true;

    /* Whether to render images */
    public boolean renderImages = true;

    /* Source SRID */
    public int srcSrid = -1;

    /* Destination SRID */
    public int dstSrid = -1;

    /* Geometry type of 1st layer */
    public int gType = 0;

    /* FOI Style */
    public String foiStyle;

    /* FIG Style */
    public String figStyle;

    /* DetailPOI Style */
    public String poiStyle;

    /* Whether to cache FOI images */
    public boolean cacheFoi = false;

    /* Whether the request is to get tiled FOI images */
    public boolean isTileFoiRequest;

    /* Whether the FOI image is to be rendered to cover the whole viewport */
    public boolean renderWholeImage;

    /* NSDP Information */
    public NsDpInfo nsdp;

    // For Location API support
    public JGeometry geometry = null;
    public String unit = null;
    /**
     * This is true only when the togeodetic parameter equals "yes", ignoring case.
     */
    public boolean tranfromToGeodetic = false;

    // whether to render label features for theme based FOI
    public boolean renderLabels = false;
    /**
     * When this is true, the constructor also runs setBoundingThemeParameters, which requires a
     * mapcache parameter.
     */
    public boolean isBoundingTheme = false;
    public String mapCacheName = null;
    public int mapWindowHeight = 0;
    public int mapWindowWidth = 0;
    /**
     * This stays -1 when wholeimagelevel is missing or is not an integer.
     */
    public int wholeImageThemeLevel = -1;
    public int adjustedZoomLevel = -1;
    /**
     * These MBR arrays are not assigned anywhere in this class.
     */
    public double[] boundingThemeMBR = null;
    public double[] featureMBR = null;

    // dynamic defined rendering styles
    protected Hashtable dynamicStyles = null;
    // Theme rendering style name, can be null
    protected String themeRenderStyleName = null;
    // Parsed  theme document
    public Document themeDoc = null;

    // sdovis SpatialOp from theme 
    public SpatialOp op = null;

    // for json callbacks  
    public String jsCallBackId = null;
    // the image URL for figs
    public String figImageBaseURL = null;
    // the image URL for foi images
    public String foiImageBaseURL = null;

    // whether this FOI request is used for highlighting only
    public boolean highlightOnly = false;


    // Whether to render hit areas
    public boolean clickable = true;

    //whether to return cached images
    public boolean refresh = false;

    public VisContext vc = null;

    //user ids passed by user, can be null
    public UserIdentity ids = null;

    //whether user agent supports gzip or not defined in HttpServletRequest 
    public boolean userAgendSupportsGzip = false;

    //whether the request is used only for get new center (no image needed).
    public boolean recenterOnly = false;

    public Shape shape = null;
    
    public String hiliteStyle;
    
    public String hiliteStyleAbrv;
    
    public int hiliteMarkerWidth = 0;
    public int hiliteMarkerHeight = 0;
    /**
     * Only format=png8 changes this from PNG_STREAM.
     */
    public int format = MapRequest.PNG_STREAM;
    /**
     * This stays null unless the format is png8.
     */
    public Color backgroundColor = null;
    
    public int antiAliasMode = ANTIALIAS_AUTO;
    
    public int antiAliasThreshold = 5000;
    
    /**
     * setDataSource sets exactly one of these flags for a getfoi theme given as XML. It picks JDBC
     * when the text contains jdbc_query, and WFS otherwise.
     */
    public boolean isJDBCTheme = false;
    
    public boolean isWFSTheme = false;
    
    public boolean isPointTheme = true;
    
    //auto adjust whole image level if needed
	public boolean autoWholeImage = true;
	
	//minimum feature count for whole image
	public int minWholeImageFeatures = -1;
	
	//minimum unclickable feature count
	public int minUnclickableFeatures = -1;
	
	//theme id
	public String themeId = null;
	
	// true if request is parsed  successfully. 
	public boolean valid = true;
	
	public boolean aborted = false;

    // support sequence of each branch
    public boolean renderSequence = false;
    /**
     * setSequenceParameters sets 1 for numeric and 2 for alphabetic; the default is 0. getSequence
     * treats any value other than 1 as alphabetic.
     */
    public int sequenceType = 0;
    public StyleText sequenceTextStyle = null;
    public String sequenceTextStyleName = null;
    /**
     * Labels start at 1, so the first label is "1" or "A".
     */
    public int sequence = 1;
    

    

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }

    /**
     * Indices 0 and 2 hold the X bounds and indices 1 and 3 the Y bounds, as setRatXY reads them.
     * The array reference is stored as given.
     */
    public void setBBox(double[] bBox) {
        this.bBox = bBox;
    }

    public double[] getBBox() {
        return bBox;
    }

    public void setRatX(double ratX) {
        this.ratX = ratX;
    }

    public double getRatX() {
        return ratX;
    }

    public void setRatY(double ratY) {
        this.ratY = ratY;
    }

    public double getRatY() {
        return ratY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public void setGenerateArea(boolean generateArea) {
        this.generateArea = generateArea;
    }

    public boolean isGenerateArea() {
        return generateArea;
    }

    public void setRenderImages(boolean renderImages) {
        this.renderImages = renderImages;
    }

    public boolean isRenderImages() {
        return renderImages;
    }

    public void setDstSrid(int dstSrid) {
        this.dstSrid = dstSrid;
    }

    public int getDstSrid() {
        return dstSrid;
    }

    public void setCacheFoi(boolean cacheFoi) {
        this.cacheFoi = cacheFoi;
    }

    public boolean isCacheFoi() {
        return cacheFoi;
    }

    public void setIsTileFoiRequest(boolean isTileFoiRequest) {
        this.isTileFoiRequest = isTileFoiRequest;
    }

    public boolean isIsTileFoiRequest() {
        return isTileFoiRequest;
    }

    public void setRenderWholeImage(boolean renderWholeImage) {
        this.renderWholeImage = renderWholeImage;
    }

    public boolean isRenderWholeImage() {
        return renderWholeImage;
    }

    public void setNsdp(NsDpInfo nsdp) {
        this.nsdp = nsdp;
    }

    public NsDpInfo getNsdp() {
        return nsdp;
    }

    /**
     * Matching ignores case, so "GetFOI" maps to REQUEST_GET_FOI. A null or unmatched name gives
     * REQUEST_UNKNOWN.
     */
    public void setRequestType(String requestName) {
        if (requestName == null)
            this.requestType = REQUEST_UNKNOWN;
        else if (requestName.equalsIgnoreCase("getfoi"))
            this.requestType = REQUEST_GET_FOI;
        else if (requestName.equalsIgnoreCase("getfig"))
            this.requestType = REQUEST_GET_FIG;
        else if (requestName.equalsIgnoreCase("getfigimage"))
            this.requestType = REQUEST_GET_FIG_IMAGE;
        else if (requestName.equalsIgnoreCase("getpoiimage"))
            this.requestType = REQUEST_GET_POI_IMAGE;
        else if (requestName.equalsIgnoreCase("getlength"))
            this.requestType = REQUEST_GET_LENGTH;
        else if (requestName.equalsIgnoreCase("getarea"))
            this.requestType = REQUEST_GET_AREA;
        else if (requestName.equalsIgnoreCase("getthemeid"))
            this.requestType = REQUEST_GET_THEME_ID;
        else if (requestName.equalsIgnoreCase("abort"))
        	this.requestType = REQUEST_ABORT_THEME;
        else
            this.requestType = REQUEST_UNKNOWN;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public float getVersion() {
        return version;
    }

    public void setSrcSrid(int srcSrid) {
        this.srcSrid = srcSrid;
    }

    public int getSrcSrid() {
        return srcSrid;
    }

    public void setGType(int gType) {
        this.gType = gType;
    }

    public int getGType() {
        return gType;
    }

    public void setFoiStyle(String foiStyle) {
        this.foiStyle = foiStyle;
    }

    public String getFoiStyle() {
        return foiStyle;
    }

    public void setFigStyle(String figStyle) {
        this.figStyle = figStyle;
    }

    public String getFigStyle() {
        return figStyle;
    }

    public void setPoiStyle(String poiStyle) {
        this.poiStyle = poiStyle;
    }

    public String getPoiStyle() {
        return poiStyle;
    }

    public void setDynamicStyles(Hashtable dynamicStyles) {
        this.dynamicStyles = dynamicStyles;
    }

    public Hashtable getDynamicStyles() {
        return dynamicStyles;
    }
    

    
    public void setHighlightOnly(boolean highlightOnly) {
        this.highlightOnly = highlightOnly;
    }

    public boolean isHighlightOnly() {
        return highlightOnly;
    }
    
    /**
     * For png8 output this uses the default image type of VisContext. Every other format gets the
     * fixed value 2.
     */
    public int getImageType()
    {
    	// PNG8_STREAM is the PNG8 output format
    	if(format == MapRequest.PNG8_STREAM)
    		return VisContext.getDefaultImageType();
    	
    	return 2;
    }
    
    /**
     * With sequenceType 1, sequence 3 gives "3". Otherwise sequence 1 gives "A" and 3 gives "C",
     * because 'A' + 3 - 1 is 'C'. Sequence 26 gives "Z", and 27 or more falls through to null.
     */
    public String getSequence()
    {
    	// 1 is the numeric sequence type, otherwise letters A-Z are used
    	if(sequenceType == 1)
    		return sequence + "";
    	else
    		if(sequence < 27)
    			return (char)((int)'A' + sequence - 1) + "";
    	
    	return null;
    }

    /**
     * Constructor that extracts parameters from HttpServletRequest object.
     * 
     * @param request
     * @param response
     */
    public FoiRequest(HttpServletRequest request, HttpServletResponse response) {
        // A blank or whitespace-only callback_id counts as absent, so later checks only need to
        // test for null.
        String sCallBackId = request.getParameter("callback_id");
        if (sCallBackId != null && sCallBackId.trim().length() == 0)
            sCallBackId = null;
        jsCallBackId = sCallBackId;
        
        String encoding = request.getHeader("Accept-Encoding");
        
        // gzip is allowed only when the Accept-Encoding header mentions it. Without that header
        // userAgendSupportsGzip keeps its false default.
        if (encoding != null && encoding.indexOf("gzip") >= 0)
        {
            String ua = request.getHeader("user-agent");

            //IE versions before 7 get uncompressed data for json callbacks
            int marker = ua.indexOf("MSIE ");

            // The version check applies only to JSON callback requests from agents with an MSIE
            // token. Every other gzip-capable agent is accepted outright.
            if(jsCallBackId != null && marker > 0)
            {
                // This takes the text between "MSIE " and the next semicolon and keeps what comes
                // before the first dot. For example, "MSIE 6.0;" becomes "6.0" and then "6", which
                // parses to 6, so gzip stays off.
                ua = ua.substring(marker + 5, ua.indexOf(";", marker));

                //2.0; 3.0; 4.0
                if(ua.indexOf(".") > 0)
                    ua = ua.substring(0, ua.indexOf("."));

                // If the version text does not parse, ver stays 0 and gzip is treated as
                // unsupported.
                double ver = 0;
                try
                {
                    ver = Double.parseDouble(ua);
                }
                catch(Exception e)
                {}

                if(ver >= 7)
                    userAgendSupportsGzip = true;
                else
                    userAgendSupportsGzip = false;
            }
            else
                userAgendSupportsGzip = true;
            
        }
        
        // Only an explicit "no" turns off automatic whole-image adjustment. A missing aw parameter
        // keeps it on.
        autoWholeImage = !"no".equalsIgnoreCase(request.getParameter("aw"));
        
        // Integer.parseInt throws on null or malformed text, so an absent or bad mu or mw leaves
        // the -1 default.
        try
    	{
    		minUnclickableFeatures = Integer.parseInt(request.getParameter("mu"));    		
    	}
    	catch(Exception ignore)
    	{}
        
        try
    	{
    		minWholeImageFeatures = Integer.parseInt(request.getParameter("mw"));
    	}
    	catch(Exception ignore)
    	{}
    	
    	themeId = request.getParameter("tid");
    	
        // The request type is set early so that the unknown-type check below can reject the
        // request before the other parameters are parsed.
        setRequestType(request.getParameter("request"));

        dataSource = request.getParameter("datasource");

        theme = request.getParameter("theme");

        // Raw strings are gathered here. They are converted and range-checked further down, after
        // the request type and data source checks.
        String bbox = request.getParameter("bbox"), bbox2 = request.getParameter("bbox2");
        String whd = request.getParameter("width"), heightd = request.getParameter("height");
        String rx = request.getParameter("ratx"), ry = request.getParameter("raty");

        String sVersion = request.getParameter("version");

        foiStyle = request.getParameter("style");

        figStyle = request.getParameter("figstyle");

        poiStyle = request.getParameter("poistyle");
        
        hiliteStyle = request.getParameter("hilitestyle");

        String figOrd = request.getParameter("figord");

        String area = request.getParameter("area");

        String clickable = request.getParameter("clickable");

        String renderimg = request.getParameter("renderimg");

        String srcsrid = request.getParameter("srcsrid");

        String dstsrid = request.getParameter("dstsrid");

        String sCacheFoi = request.getParameter("cachefoi");

        String sGeomType = request.getParameter("figgtype");

        String isTileFOIRequest = request.getParameter("istile");

        String renderWholeImage = request.getParameter("wholeimage");

        unit = request.getParameter("unit");

        String gfTransform = request.getParameter("togeodetic");
        // NSDP Information.
        String nsdp = request.getParameter("nsdp");

        String renderLabels = request.getParameter("renderlabels");
        
        // if this is a bounding theme
        String sBoundingTheme = request.getParameter("boundingtheme");
        this.isBoundingTheme = "yes".equalsIgnoreCase(sBoundingTheme);

        String trs = request.getParameter("trs");

        String sTempStyles = request.getParameter("tempstyles");

        String recenterOnly = request.getParameter("recenteronly");

        String hilite =  request.getParameter("hilite");
        
        String format = request.getParameter("format");
        
        String bgColor =  request.getParameter("bgcolor");
        
        String aa = request.getParameter("aa");
        
        // Values other than "n" or "y" leave antiAliasMode at ANTIALIAS_AUTO.
        if("n".equalsIgnoreCase(aa))
        	antiAliasMode = ANTIALIAS_OFF;
        else
        if("y".equalsIgnoreCase(aa))
        	antiAliasMode = ANTIALIAS_ON;
        
        
        // png8 output always gets a background color: a fixed default, or the bgcolor parameter
        // when it is non-blank.
        if("png8".equalsIgnoreCase(format))
        {
        	this.format = MapRequest.PNG8_STREAM;
        	backgroundColor = new Color(168, 168, 169);
        	if(bgColor != null && bgColor.trim().length() > 0)
        	{
        		// Integer.decode accepts forms such as 0xFF0000, #FF0000 or decimal text.
        		// Color(int) then takes red, green and blue from the low 24 bits.
        		Integer col = Integer.decode(bgColor);
        		backgroundColor = new Color(col.intValue());
        	}
        }
        
        this.recenterOnly = "yes".equalsIgnoreCase(recenterOnly);

        themeRenderStyleName = trs;

        // The parameter only needs to be present; its value is never read.
        refresh = request.getParameter("refresh") != null;

        // Returning here leaves later fields such as bBox unset, which is why valid must be
        // checked by the caller.
        if (requestType == REQUEST_UNKNOWN) {
            oms.reportError(response, "Unknow or missing FOI request type.");
            valid = false;
            return;
        }

        // Only an explicitly named data source is checked against DSManager here. A null name is
        // resolved later in setDataSource.
        if (dataSource != null && DSManager.get(dataSource) == null) {
            oms.reportError(response, "Datasource '" + dataSource + "' does not exist.");
            valid = false;
            return;
        }

        if (figOrd != null)
            geometry = foiUtil.stringToGeometry(figOrd);

        tranfromToGeodetic = "yes".equalsIgnoreCase(gfTransform);

        // When area is present, only "yes" keeps area generation on. When it is absent, the true
        // default stays.
        if (area != null)
            generateArea = area.equalsIgnoreCase("yes");

        if (clickable != null)//Render hit areas
            this.clickable = clickable.equalsIgnoreCase("yes");

        if (renderimg != null)
            renderImages = renderimg.equalsIgnoreCase("yes");
        // cachefoi works the opposite way: any value except "no" turns caching on.
        if (sCacheFoi != null)
            cacheFoi = !"no".equalsIgnoreCase(sCacheFoi);

        // The version must parse as a float and be at least 1. Otherwise the same message is
        // logged and reported for both failures.
        if (sVersion != null) {
            try {
                this.version = Float.parseFloat(sVersion);
                if (this.version < 1)
                {
                    log.severe(MSBundle.getMsg("MAPVIEWER-06012"));
                    oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06012"));
                    valid = false;
                    return;
                }
            } catch (NumberFormatException xNumberFormatException) {
                log.severe(MSBundle.getMsg("MAPVIEWER-06012"));
                oms.reportError(response, MSBundle.getMsg("MAPVIEWER-06012"));
                valid = false;
                return;
            }
        }

        // Only the last decimal digit is tested, so 2003 (digit 3) and 2002 (digit 2) pass, while
        // 2001 (digit 1) is rejected.
        if (sGeomType != null) {
            try {
                gType = Integer.parseInt(sGeomType);
                if (gType % 10 != 3 && gType % 10 != 7 && gType % 10 != 2
                        && gType % 10 != 6) {
                    // only line and polygon types are supported
                    log.severe(MSBundle.getMsg("MAPVIEWER-06013"));
                    oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06013"));
                    valid = false;
                    return;
                }
            } catch (NumberFormatException xNumberFormatException) {
                log.severe(MSBundle.getMsg("MAPVIEWER-06013"));
                oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06013"));
                valid = false;
                return;
            }
        }

        // width and height must be positive integers when given. When absent they stay 0 unless
        // setRatXY changes them.
        if (whd != null) {
            try {
                width = Integer.parseInt(whd);
                if (width <= 0) {
                    log.severe(MSBundle.getMsg("MAPVIEWER-06001"));
                    oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06001"));
                    valid = false;
                    return;
                }
            } catch (NumberFormatException xNumberFormatException) {
                log.severe(MSBundle.getMsg("MAPVIEWER-06001"));
                oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06001"));
                valid = false;
                return;
            }
        }

        if (heightd != null) {
            try {
                height = Integer.parseInt(heightd);
                if (height <= 0) {
                    log.severe(MSBundle.getMsg("MAPVIEWER-06002"));
                    oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06002"));
                    valid = false;
                    return;
                }
            } catch (NumberFormatException xNumberFormatException) {
                log.severe(MSBundle.getMsg("MAPVIEWER-06002"));
                oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06002"));
                valid = false;
                return;
            }
        }

        // The ratios must be positive when given. When absent they stay 0, which tells setRatXY to
        // derive them.
        if (rx != null) {
            try {
                ratX = Double.parseDouble(rx);
                if (ratX <= 0) {
                    log.severe(MSBundle.getMsg("MAPVIEWER-06003"));
                    oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06003"));
                    valid = false;
                    return;
                }
            } catch (NumberFormatException xNumberFormatException) {
                log.severe(MSBundle.getMsg("MAPVIEWER-06003"));
                oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06003"));
                valid = false;
                return;
            }
        }

        if (ry != null) {
            try {
                ratY = Double.parseDouble(ry);
                if (ratY <= 0) {
                    log.severe(MSBundle.getMsg("MAPVIEWER-06004"));
                    oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06004"));
                    valid = false;
                    return;
                }
            } catch (NumberFormatException xNumberFormatException) {
                log.severe(MSBundle.getMsg("MAPVIEWER-06004"));
                oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06004"));
                valid = false;
                return;
            }
        }

        // A malformed srcsrid or dstsrid is ignored without an error and keeps the -1 default.
        if (srcsrid != null) {
            try {
                srcSrid = Integer.parseInt(srcsrid);
            } catch (Exception xNumberFormatException) {
            }
        }

        if (dstsrid != null) {
            try {
                dstSrid = Integer.parseInt(dstsrid);
            } catch (Exception xNumberFormatException) {
            }
        }

        // The expected form is "minX:minY:maxX:maxY", for example "0:0:100:50". With fewer than
        // four values the array access throws, which the catch reports as the same error. Values
        // after the fourth are ignored.
        double[] arrdBBox = new double[4];

        if (bbox != null) {
            try {
                String[] vals = bbox.trim().split(":");
                for (int i = 0; i < 4; i++) {
                    arrdBBox[i] = Double.parseDouble(vals[i]);
                }
                // A box whose minimum equals or exceeds its maximum on either axis is rejected, so
                // every stored box has positive width and height.
                if(arrdBBox[0] >= arrdBBox[2] || arrdBBox[1] >= arrdBBox[3])
                {
                	log.severe(MSBundle.getMsg("MAPVIEWER-06005"));
                	oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06005"));
                	valid = false;
                	return;
                }
                bBox = arrdBBox;
               
            } catch(Exception custom)
            {
            	log.severe(MSBundle.getMsg("MAPVIEWER-06005"));
            	oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06005"));
            	valid = false;
            	return;
            }
        } else {
            // Without a bbox the box covers everything. setRatXY is then skipped, because it is
            // called only when bbox was given.
            arrdBBox[0] = Double.NEGATIVE_INFINITY;
            arrdBBox[1] = Double.NEGATIVE_INFINITY;
            arrdBBox[2] = Double.POSITIVE_INFINITY;
            arrdBBox[3] = Double.POSITIVE_INFINITY;
            bBox = arrdBBox;
        }

        // A new array is needed so that bBox and bBox2 do not share storage.
        arrdBBox = new double[4];
        if (bbox2 != null) {
            try {
                String[] vals = bbox2.trim().split(":");
                for (int i = 0; i < 4; i++) {
                    arrdBBox[i] = Double.parseDouble(vals[i]);
                }
                if(arrdBBox[0] >= arrdBBox[2] || arrdBBox[1] >= arrdBBox[3])
                {
                	log.severe(MSBundle.getMsg("MAPVIEWER-06005"));
                	oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06005"));
                	valid = false;
                	return;
                }
                // bBox2 stays null when bbox2 is absent, and setRatXY then adds no second width.
                bBox2 = arrdBBox;
            } catch (Exception custom) 
            {
            	log.severe(MSBundle.getMsg("MAPVIEWER-06005"));
            	oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06005"));
            	valid = false;
            	return;
            }
        }
        // Each of these flags is true only for the value "yes", ignoring case.
        this.isTileFoiRequest = "yes".equalsIgnoreCase(isTileFOIRequest);
        this.renderWholeImage = "yes".equalsIgnoreCase(renderWholeImage);
        this.renderLabels = "yes".equalsIgnoreCase(renderLabels);
        this.highlightOnly = "yes".equalsIgnoreCase(hilite);
        // A failure to parse nsdp is only logged as a warning. No error is written to the
        // response, but valid still becomes false.
        if (nsdp != null) {
            // validate the NsDpInfo
            try {
                NsDpInfo sNSDP = foiUtil.parseJsonNSDP(nsdp);

                if (sNSDP != null)
                    this.nsdp = sNSDP;
            } catch (Exception xException) {
                
                log.warning(xException.getMessage());
                valid = false;
                return;
            }
        }

        // A configured imageBaseURL takes precedence. Without one, the URLs are built from the
        // request's own base as <base>/images/foi/ and <base>/images/fig/.
        if (RealWorker.getConfig() != null &&
            RealWorker.getConfig().imageBaseURL != null) {
            this.foiImageBaseURL =
                    RealWorker.getConfig().imageBaseURL + "foi" + "/";

            this.figImageBaseURL =
                    RealWorker.getConfig().imageBaseURL + "fig" + "/";
        } else {
            this.foiImageBaseURL =
                    foiUtil.getBaseURL(request) + "/images/" + "foi" + "/";

            this.figImageBaseURL =
                    foiUtil.getBaseURL(request) + "/images/" + "fig" + "/";
        }


        // Update the value with data extracted from parameters.
        setDataSource();
        // setDataSource must run first, because setRatXY looks up the SRS cache by data source
        // name.
        if (bbox != null)
            setRatXY();
        
        // This also runs after setDataSource, because a named sequence style is looked up in the
        // resolved data source.
        setSequenceParameters(request);

        // PARAMnum stays -1 if paramnum is missing or malformed, and the loop below then does
        // nothing. With a value of 0, parameters stays null.
        int PARAMnum = -1;
        try {

            // Capping at the number of request parameters keeps the array from being larger than
            // the request could fill. For example, paramnum=1000 with 12 parameters gives 12.
            PARAMnum = Integer.parseInt(request.getParameter("paramnum"));
            // each binding parameter arrives as its own request parameter
            PARAMnum = Math.min(PARAMnum, request.getParameterMap().size());
            //Getting user parameters
            if (PARAMnum > 0)
                parameters = new Object[PARAMnum];
        } catch (Exception xException) {
        }


        // Parameter names are 1-based (param1, paramtype1, sqltype1, and so on). Each value is
        // converted using the resolved data source.
        for (int i = 0; i < PARAMnum; i++) {
            Object o = foiUtil.getBindingParameter(
                    request.getParameter("param" + (i + 1)),
                    request.getParameter("paramtype" + (i + 1)),
                    request.getParameter("sqltype" + (i + 1)), this.dataSource);
            parameters[i] = o;
        }
        
        // Bounding-theme options are read last among the checks. A failure there ends the
        // constructor before temporary styles are read.
        if(isBoundingTheme)
        {	
    		setBoundingThemeParameters(request,response);    
    		if( !valid)
    			return;
        }

        // Strings of 16 characters or fewer are skipped. An empty or null result leaves
        // dynamicStyles unchanged.
        if(sTempStyles != null && sTempStyles.length() > 16)
        {
            Hashtable styleTable =
                XMLHelper4Mapper.extractDynamicStyles(sTempStyles);
            if (styleTable != null && styleTable.size() > 0)
                this.dynamicStyles = styleTable;
        }
    }


    //set several requests/params related to bounding theme
    //In the following case, valid changes to false and reports error via response
    private void setBoundingThemeParameters(HttpServletRequest request, HttpServletResponse response)
    {
    	 log.finest("Processing params for bounding theme...");
    	 String mapCache = request.getParameter("mapcache");
    	 // A missing or blank mapcache fails the whole request, but only for bounding themes.
    	 if(mapCache == null || mapCache.trim().length() == 0 )
    	 {
    		 valid = false;
    		 log.severe(MSBundle.getMsg("MAPVIEWER-06015"));
             oms.reportError(response,MSBundle.getMsg("MAPVIEWER-06015"));
             return;
    	 }
    	 
    	
         mapCacheName = mapCache;
 		 String mwWidth = request.getParameter("mapwinwidth");
         String mwHeight = request.getParameter("mapwinheight");
         String wImageLevel =
             request.getParameter("wholeimagelevel");
         // A malformed wholeimagelevel is ignored and keeps -1.
         if (wImageLevel != null) {
             try {
            	 wholeImageThemeLevel =
                         Integer.parseInt(wImageLevel);
             } catch (NumberFormatException ignore) {
             }
         }

         // The window width and height are checked only when present. An absent value keeps 0
         // without an error.
         if (mwWidth != null) {
             String errorMessage =
                 "Map window width is missing or invalid for bounding theme request!";
             try {
            	 mapWindowWidth = Integer.parseInt(mwWidth);
                 if (mapWindowWidth <= 0) {
                     log.severe(errorMessage);
                     oms.reportError(response,errorMessage);
                     valid = false;
                     return;
                 }
             } catch (NumberFormatException xNumberFormatException) {
                 log.severe(errorMessage);
                 oms.reportError(response,errorMessage);
                 valid = false;
                 return;
             }
         }

         if (mwHeight != null) {
             String errorMessage =
                 "Map window height is missing or invalid for bounding theme request!";
             try {
            	 mapWindowHeight = Integer.parseInt(mwHeight);
                 if (mapWindowHeight <= 0) {
                     log.severe(errorMessage);
                     oms.reportError(response,errorMessage);
                     valid = false;
                     return;
                 }
             } catch (NumberFormatException xNumberFormatException) {
                 log.severe(errorMessage);
                 oms.reportError(response,errorMessage);
                 valid = false;
                 return;
             }
         }

  

    }
    /**
     * This function substitute the dataSource with the value extracted from
     * the foiLayer parameters.
     */
    private void setDataSource() {
        
        // Names are resolved only for version 1.0 with no explicit datasource. Every other request
        // goes straight to the default fallback at the end.
        if (this.version == 1.0f && this.dataSource == null )
        {
	        if (requestType == REQUEST_GET_FOI) {
	            
	            // A theme whose text contains jdbc_query or wfs_feature_request is treated as a
	            // full XML theme definition rather than a "datasource.theme" name.
	            if (this.theme != null &&
	                (this.theme.indexOf("jdbc_query") >= 0 || this.theme.indexOf("wfs_feature_request") > 0) ) {
	                // This is theme that has full theme definition xml document
	                // theme content
	            	
	            	if(this.theme.indexOf("jdbc_query") >= 0 )
	            		isJDBCTheme = true;
	            	else
	            		isWFSTheme = true;
	            	
	            	String s = this.theme;
	                // Encoded ampersands are restored before parsing, so "a%26b" becomes "a&b" in
	                // both the parsed text and the stored theme.
	                if (s.indexOf("%26") >= 0) {
	                    s = s.replaceAll("%26", "&");
	                    this.theme = s;
	                }
	                Document doc = foiUtil.parseXML(this.theme);
	                // getFOI request document
	
	                this.themeDoc = doc;
	            }
	            // The data source must be read before the theme is rewritten, because both read
	            // the original dotted string. For example, "myds.roads" gives "myds", then
	            // "roads"; in the reverse order the data source would come out null.
	            this.dataSource = getDSFromFOILayer(this.theme, themeDoc);
	            this.theme = getThemeFromFOILayer(this.theme, themeDoc);
	            
	            // A blank hilitestyle becomes null, but only for getfoi requests.
	            if(hiliteStyle != null && hiliteStyle.trim().length() == 0)
	            	hiliteStyle = null;
	        } else if (requestType == REQUEST_GET_FIG ||
	                   requestType == REQUEST_GET_FIG_IMAGE) {
	            // Fig and POI styles use the same "datasource.style" form. For example, "myds.red"
	            // gives data source "myds" and style "red".
	            this.dataSource = getDSFromStyle(this.figStyle);
	            this.figStyle = getStyleFromStyle(this.figStyle);
	        } else if (requestType == REQUEST_GET_POI_IMAGE) {
	            this.dataSource = getDSFromStyle(this.poiStyle);
	            this.poiStyle = getStyleFromStyle(this.poiStyle);
	        }
        }
        // This fallback runs in every case. A name that could not be derived, such as one from an
        // XML theme without a jdbc_query element, gets the configured default data source.
        if( this.dataSource == null  )
        	this.dataSource = RealWorker.getConfig().getDefaultDataSource().name; 
            
    }
    
    private void setSequenceParameters(HttpServletRequest request)
    {
    	//sequence
        String sRenderSequence = request.getParameter("sq");
		// Any sq value beginning with Y or y, such as "yes", turns sequencing on.
		if (sRenderSequence != null &&
			sRenderSequence.toUpperCase().startsWith("Y")) {
			this.renderSequence = true;
			String sSequenceType = request.getParameter("st");
			// An st value other than A or N keeps sequenceType at 0, which getSequence renders as
			// letters.
			if ("A".equalsIgnoreCase(sSequenceType))
				sequenceType = 2; // alphabetic
			else if ("N".equalsIgnoreCase(sSequenceType))
				sequenceType = 1; // numeric
			
			String sSequenceStyle = request.getParameter("ss");
			if( sSequenceStyle != null && sSequenceStyle.trim().length() > 0)
			{
				// A style that exists but is not a text style is ignored. Its name is recorded
				// first, then overwritten with "default" below.
				Style s = MapMaker.getStyleWithName(sSequenceStyle, dataSource, null);
				
				this.sequenceTextStyleName = sSequenceStyle;
				
				if( s != null && s instanceof StyleText)
				{
					this.sequenceTextStyle = (StyleText)s;
				}
			}
			
			// When no usable text style is found, the default text style is used under the name
			// "default".
			if( this.sequenceTextStyle == null )
			{
				this.sequenceTextStyle = (StyleText) StyleFactory.getDefaultTextStyle();
				this.sequenceTextStyleName = "default";
			}
			
		}
    }

    /**
     * Inline XML styles starting with "<style " are returned whole. Otherwise the text after the
     * first dot is returned, so "a.b.c" gives "b.c", and a name with no dot is returned unchanged.
     */
    public static String getStyleFromStyle(String str) {
        if (str != null && str.trim().startsWith("<style "))
            return str;
        if (str != null) {
            int ind = str.indexOf(".");
            if (ind < 0)
                return str;
            return str.substring(ind + 1);
        } else
            return null;
    }

    /**
     * This mirrors getStyleFromStyle. It returns the text before the first dot ("a.b.c" gives
     * "a"), and returns null for inline XML or a name without a dot.
     */
    public static String getDSFromStyle(String str) {
        if (str != null) {
            if (str.trim().startsWith("<style "))
                return null;

            int ind = str.indexOf(".");
            if (ind < 0)
                return null;
            return str.substring(0, ind);
        } else
            return null;
    }

    /**
     * A theme given as XML is kept whole. A dotted name loses its data source prefix, and a name
     * with no dot is returned as it is.
     */
    private static String getThemeFromFOILayer(String str, Document themeDoc) {
        if (str == null) {
            return null;
        } else if (themeDoc != null) {
            // theme content is an XML document
            return str;
        } else {
            int ind = str.indexOf(".");
            if (ind < 0)
                return str;

            return str.substring(ind + 1);
        }
    }

    /**
     * For an XML theme, the datasource attribute of the first jdbc_query element is used. A
     * document with no such element yields null, which setDataSource replaces with the default.
     */
    private static String getDSFromFOILayer(String str, Document themeDoc) {
        if (str == null) {
            return null;
        } else if (themeDoc != null) {
            // theme content is an XML document
            NodeList tags =
                themeDoc.getElementsByTagName("jdbc_query");
            if (tags.getLength() <= 0)
                return null;
            else
                return (((XMLElement)tags.item(0)).getAttribute("datasource"));

        } else {
            int ind = str.indexOf(".");
            if (ind < 0)
                return null;
            return str.substring(0, ind);
        }
    }

    /*
    * We have BBox., and width/height specified by the request, now we
    * calculate the ratio X/Y if not given, then reset width/height to
    * bbox.width*ratX and bbox.height*ratY.
    */

    private void setRatXY() {
        //no need to change if the destination SRS
        //is already in geodetic datum, e.g 8307.
        SRSCache cache = DSManager.getSRSCache(dataSource);
        // The image size is left as given when the destination SRS is geodetic. If the SRS or
        // cache is not found, the size is recomputed.
        if(cache != null) {
            SRS srs = cache.get(dstSrid);
            if(srs != null && srs.isGeodetic()){
                return;
            }
        }
        
        // The span along each axis is measured in bounding-box units. For example, the box
        // 0:0:100:50 gives stepX 100 and stepY 50.
        double stepX = Math.abs(bBox[2] - bBox[0]);
        double stepY = Math.abs(bBox[3] - bBox[1]);

        // Step for the 2nd bounding rectangle for UDS
        double stepX2 = 0.0, stepY2 = 0.0;
        if (bBox2 != null) {
            stepX2 = Math.abs(bBox2[2] - bBox2[0]);
            stepY2 = Math.abs(bBox2[3] - bBox2[1]);
        }

        // The derived X ratio spreads the requested width over both boxes. For example, width 400
        // with stepX 100 and no second box gives ratX 4; with a second box of X span 50 it gives
        // 400/150, about 2.667.
        if (ratX == 0 || ratY == 0) {
            ratX = width / (stepX + stepX2);
            ratY = height / stepY;
        }

        // Sizes are rounded from span times ratio. In the example above with a second box, width
        // becomes round(266.7) = 267 and width2 becomes round(133.3) = 133, which adds up to the
        // requested 400.
        width = (int)Math.round(stepX * ratX);
        height = (int)Math.round(stepY * ratY);
        // Set image width/height for the 2nd bounding rectangle for UDS
        width2 = (int)Math.round(stepX2 * ratX);
        height2 = (int)Math.round(stepY2 * ratY);
    }

}
