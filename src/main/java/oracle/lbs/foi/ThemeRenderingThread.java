package oracle.lbs.foi;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.MCSServlet;
import oracle.lbs.mapcache.MapCacheRequest;
import oracle.lbs.mapcache.cache.MapCache;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.config.PredefinedCacheConfigList;
import oracle.lbs.mapcache.config.ZoomLevelDefinition;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.NsDpInfo;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.RenderingRule;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.stylex.AbstractBucketStyleModel;
import oracle.mapviewer.share.stylex.BarChartStyleModel;
import oracle.mapviewer.share.stylex.Bucket;
import oracle.mapviewer.share.stylex.PieChartStyleModel;
import oracle.mapviewer.share.stylex.VariablePieChartStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DBMapMaker;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.LabelHelper;
import oracle.sdovis.RSBundle;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleFactory;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.XFViewPort;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.georss.GeoFeedParser;
import oracle.sdovis.style.MarkerStyleModifiers;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleColor;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.stylex.AdvancedStyleModifiers;
import oracle.sdovis.stylex.BarChartStyle;
import oracle.sdovis.stylex.BarChartStyleModifiers;
import oracle.sdovis.stylex.BucketStyle;
import oracle.sdovis.stylex.PieChartStyle;
import oracle.sdovis.stylex.PieChartStyleModifiers;
import oracle.sdovis.stylex.VariableMarkerStyle;
import oracle.sdovis.stylex.VariablePieChartStyle;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.ThemeDefinition;
import oracle.sdovis.util.ShapeUtil;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;

/**
 * This class is the top level object used to render FOI data for a theme. 
 */
public class ThemeRenderingThread extends Thread {
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.FOI_SERVER);
  private final static int POINT_WHOLE_IMAGE_THRESHOLD = 750; // render FOI data as whole image in the Java Sever if # of data > THRESHOLD
  private final static int POINT_UNCLICKABLE_THRESHOLD = 2000; // don't support click on FOI data if # of data > THRESHOLD
  private final static int NONPOINT_WHOLE_IMAGE_THRESHOLD = 150; // render FOI data as whole image in the Java Sever if # of data > THRESHOLD
  private final static int NONPOINT_UNCLICKABLE_THRESHOLD = 1000; // don't support click on FOI data if # of data > THRESHOLD
  private final static int MAX_THEME_COUNT = 1000; // theme abbreviation table will be cleared if full

  /** Theme abbreviation table, key is data source:theme, value is theme abbreviation. */
  protected static Hashtable themeAbrvTable = new Hashtable(20); // theme abbreviation table
  /** Count of themes in theme abbreviation table. If > MAX_THEME_COUNT, the table will be cleared */
  protected static int themeCount = 0; // count of themes in theme abbreviation table

  private static Hashtable fileNameTable = new Hashtable(100); // file name table, key is image file name, value is image url

  FoiRequest fr = null;
  /**
   * Render result. Each element holds the FOI data and its rendering information.
   */
  FOIData[] result = null;
  private Exception error = null;

  private volatile DBMapMaker mapper = null; // DBMapMaker 



  public ThemeRenderingThread(FoiRequest fr) {
    this.fr = fr;
  }

  @Override
  public void run() 
  {
    if (fr.aborted)
      return;
    try {
      // render FOI data
      ArrayList al = render();
      if (al == null)
        al = new ArrayList();
      if (fr.bBox2 != null) {
        fr.bBox = fr.bBox2;
        fr.width = fr.width2;
        fr.height = fr.height2;
        ArrayList al2 = render();
        if (al2 != null)
          al.addAll(al2);
      }
      result = (FOIData[])(al.toArray(new FOIData[al.size()])); 
    } catch (Exception e) {
      error = e;
    }

  }

  /**
   * Return the rendering exception if any.
   */
  public Exception getError() {
    return error;
  }

  /** 
   * Return the result array of FOIData containing FOI data and its corresponding rendering information.
   * 
   */
  public FOIData[] getRenderedResult() {
    return result;
  }

  public void abort() {
    fr.aborted = true;
    DBMapMaker m = mapper;
    if (m == null)
      return;
    Theme theme = m.getTheme(0);
    if (theme != null) {
      theme.abortPreparation();
    }
  }




  /** 
   * Main rendering method. This method starts all rendering work for the theme and returns a list of FOIData
   * containing all FOI data and their corresponding rendering data at the server side.
   */
  private ArrayList render() throws Exception {
    if (fr.aborted)
      return null;

    long startTime = System.currentTimeMillis();
    double qwWidth = Math.abs(fr.bBox[2] - fr.bBox[0]);
    double qwHeight = Math.abs(fr.bBox[3] - fr.bBox[1]);
    if (fr.ratX == 0 || fr.ratY == 0) {
      // ratX, ratY was not passed from client
      fr.ratX = fr.width/qwWidth;
      fr.ratY = fr.height/qwHeight;
    }
    if (fr.width == 0 || fr.height == 0) { // generalize theme case where image is not needed.
      // foi_lite request case
      fr.width = (int)(qwWidth * fr.ratX);
      fr.height = (int)(qwHeight * fr.ratY);
    }
    Rectangle2D.Double vw = new Rectangle2D.Double(0, 0, fr.width, fr.height);
    Rectangle2D.Double qw = new Rectangle2D.Double(fr.bBox[0],  fr.bBox[1], qwWidth, qwHeight);

    if (fr.isBoundingTheme) {
      // set qw to unlimited
      qw = new Rectangle2D.Double(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY); 
    }

    VisContext vc = new VisContext();
    vc.setIsFOIRequest(true);
    fr.vc = vc;
    vc.setMasterDataSourceName(fr.dataSource);

    // hilite style
    Style hiliteStyle = null;
    String hiliteStyleAbrv = null;
    String ds = null;
    String sty = null;
    if (fr.hiliteStyle != null) {
      ds = FoiRequest.getDSFromStyle(fr.hiliteStyle);
      sty = FoiRequest.getStyleFromStyle(fr.hiliteStyle);
      hiliteStyle = FOIServer.getStyle(ds, sty);
      hiliteStyleAbrv = FOIServer.getStyleAbbreviation(ds, sty, vc);
    }

    // load geometry data
    ArrayList al = getFeatures(fr, qw, vw);
    if (fr.aborted || al == null || al.size() == 0)
      return null;
    log.finer(al.size() + " features loaded." + (System.currentTimeMillis() - startTime));

    if (fr.isBoundingTheme) {
      // calculate proper query window
      double fMBR[] = getFeaturesMBR(al);
      if (!fr.recenterOnly) {
        qw = getAdjustedQueryWindow(fMBR, fr);
        if (qw == null && fr.adjustedZoomLevel < 0 && fr.boundingThemeMBR != null) { // no map cache found to adjust the query window
          return null;
        }
        fr.ratX = (double)fr.width/qw.getWidth();
        fr.ratY = (double)fr.height/qw.getHeight();
      } else {
        // simply recenter
        double x = (fMBR[0] + fMBR[2])/2;
        double y = (fMBR[3] + fMBR[1])/2;
        qw = new Rectangle2D.Double(x - qwWidth/2, y - qwHeight/2, qwWidth, qwHeight);
        fr.boundingThemeMBR = new double[4];
        fr.boundingThemeMBR[0] = x - qwWidth/2; 
        fr.boundingThemeMBR[1] = y - qwHeight/2; 
        fr.boundingThemeMBR[2] = x + qwWidth/2; 
        fr.boundingThemeMBR[3] = y + qwHeight/2; 
        al = getFeatures(fr, qw, vw);
        if (fr.aborted || al == null || al.size() == 0)
          return null;
        log.finer(al.size() + " features loaded." + (System.currentTimeMillis() - startTime));
      }
      fr.bBox[0] = qw.getMinX();
      fr.bBox[1] = qw.getMinY();
      fr.bBox[2] = qw.getMaxX();
      fr.bBox[3] = qw.getMaxY();
    }

    // create dynamic styles if we have any
    if (fr.dynamicStyles != null && fr.dynamicStyles.size() > 0) {
      StyleFactory.createDynamicStyles(fr.dynamicStyles, fr.dataSource, vc);
      if (fr.cacheFoi) {
        // save dynamci style to FOIServer
        FOIServer.addDynStyles(fr.dynamicStyles, vc);  // add or update dynamic styles cache for foi server
      }
    }

    vc.setDeviceWindow(vw);
    vc.setQueryWindow(qw);
    SRSCache srsCache = DSManager.getSRSCache(fr.dataSource);
    if (srsCache != null) {
      // get Spatial Ref System for the query SRID
      SRS srs = srsCache.get(fr.dstSrid);
      if (srs != null)
        vc.setSrs(srs);
    }

    setWholeImageAndClickable(al, fr, vc);

    long startTime2 = System.currentTimeMillis();

    // render whole theme into an image if requested
    String wholeImageUrl = null;
    if (fr.renderWholeImage) {
      if (fr.renderImages) {
        wholeImageUrl = renderFOILayerAsWholeImage(fr, al, qw, vw, vc);
        log.finer("Render FOI data as whole image:" + (System.currentTimeMillis() - startTime2));
      }

      if (fr.aborted)
        return null;

      if (!fr.clickable) { // we have image and unclickable
        ArrayList alDummy = new ArrayList(0);
        FOIData clicklessFoi = new FOIData();
        clicklessFoi.setImgURL(wholeImageUrl);
        clicklessFoi.setFoiX(0);
        clicklessFoi.setFoiY(0);
        clicklessFoi.setFoiAttrNames(foiUtil.getJSONAttrNamesString(((StyledFeature)(al.get(0))).getAttributes()));
        alDummy.add(clicklessFoi);
        return alDummy;
      }
    }
    
    if (hiliteStyle == null && fr.hiliteStyle != null) {
      hiliteStyle = FOIServer.getStyle(fr.dataSource, fr.hiliteStyle);
      hiliteStyleAbrv = FOIServer.getStyleAbbreviation(fr.dataSource, fr.hiliteStyle, vc);
    }

    ArrayList foiArr = new ArrayList(al.size());

    // check if each point is in the extent
    StyledFeature f;
    int gtype;
    boolean isMulti;
    boolean isPoint = (((StyledFeature)al.get(0)).getGeomType() % 10 == 1) ? true : false;

    String foiNameStr = null;
    int featureNameCount = 0; // index for features that produce null for getID method.
    double lineWidth;

    // indexed boolean array flags: 
    // 0: whether we need rendering the feature as image;
    // 1: whether we need generating shape for a feature because we may need HTML MAP.
    ArrayList renderFlags = createRenderingFlagArray(al); 

    for (int i = 0; !fr.aborted && i < al.size(); i++) {
      f = (StyledFeature)al.get(i);
      gtype = f.getGeomType();
      isPoint = (gtype % 10 == 1 || gtype % 10 == 5) ? true : false; // multi-point as a point case
      isMulti = (gtype % 10 == 5) ? true : false; //  multipoint

      resolveFeatureStyle(f, vc);
      if (f.getFeatureStyle() == null)
        continue;

      // duplicate multipoint data
      if (isMulti) {
        // break multipoint data into points and duplicate them so that each point can be rendered individually
        duplicateMultiplePoints(al, f, vc, renderFlags);
        continue;
      }

      if (gtype % 10 == 7 || gtype % 10 == 6) {
        // break multiple polygons or line strings into separate components and duplicate them so that 
        // each element can be rendered individually
        duplicateMultipleComponents(al, i, vc, renderFlags);
      }

      boolean[] flags = (boolean[])renderFlags.get(i);
      lineWidth = fr.renderWholeImage ? 0 : FOIImageRenderer.getLineWidth(f.getFeatureStyle(), vc);
      if ((f.getGeomType() == 2 || f.getGeomType() == 6) && lineWidth == 0) lineWidth = 1; // default line width.

      double x=0, y=0;  // FOI x and y coord on the whole image. Other way to say it is the screen coords if there is no map
      String foiName = null;
      String foiAttrs = null;
      String foiAttrContexts = null;
      String foiDesc = null;
      String foiLink = null;
      String foiURL = null;  // the url for server side image on which the foi data is rendered
      String foiHtmlMap = null;
      String subComponentId = null; 
      int opacity = 255; // default opacity for FOI data. 255 means fully opacity
      int markerW = 0;
      int markerH = 0;
      FOIData foiData = new FOIData();
      
      double[] mbr = foiUtil.get2DMBR(f.getGeomMBR()); 
      double nwidth = mbr[2] - mbr[0];
      double nheight = mbr[3] - mbr[1];
      String foiId = null;
      boolean cFoi = false; // whether this feature can be cached as FOI for future use
      if (!isPoint) {
        // check whether the geometry intersects with query window for non point data.
        if ((nwidth == 0 && nheight == 0) ||
            (nwidth != 0 && nheight != 0 ? !qw.intersects(mbr[0], mbr[1], nwidth, nheight)
                                         : !qw.intersectsLine(mbr[0], mbr[1], mbr[2], mbr[3]))) {
          continue;
        }
        double halfLineWidth = Math.ceil(lineWidth/2.0);
        if (f.getID() != null && (fr.cacheFoi && (nwidth <= qw.getWidth() && nheight <= qw.getHeight()
                                                  || nwidth * fr.ratX < 1000 && nheight * fr.ratY < 1000)
                                  || !fr.cacheFoi && qw.contains(mbr[0], mbr[1], nwidth, nheight))) {
          x = mbr[0] - halfLineWidth/fr.ratX;
          y = mbr[3] + halfLineWidth/fr.ratY;
          cFoi = true;
        } else {
          x = mbr[0] < qw.getMinX() ? qw.getMinX() - halfLineWidth/fr.ratX : mbr[0] - halfLineWidth/fr.ratX;
          y = mbr[3] < qw.getMaxY() ? mbr[3] + halfLineWidth/fr.ratY : qw.getMaxY() + halfLineWidth/fr.ratY;
        }
      } else {
        // check whether the point is in the query window here
        if (!isMulti && (!qw.contains(mbr[0], mbr[1]) || mbr[1] == qw.getMinY() || mbr[0] == qw.getMaxX())
            || isMulti && !qw.intersects(mbr[0], mbr[1], nwidth, nheight)) {
          continue;
        }
      }
      
      if (f.getID() != null) {

        foiId = f.getID().toString();
        int idx=foiId.indexOf("^foi_sub_&&&_component_id^");
        if (idx > 0) {
            subComponentId = foiId.substring(idx + 26); // skip the sub component separator
            foiId = foiId.substring(0, idx);
        }
      } else {
        foiId = featureNameCount++ + "";
      }

      foiName = f.getLabel();
      foiAttrs = foiUtil.getJSONAttrString(f.getAttributes()); 
      foiAttrContexts = foiUtil.getJSONAttrContextsString(f.getAttributes()); 
      if (foiNameStr == null) {
        foiNameStr = foiUtil.getJSONAttrNamesString(f.getAttributes());
      }
      boolean generateArea = fr.generateArea;
      if (isPoint || isMarkerStyle(f.getFeatureStyle())) { 
        gtype = 2001; // set to an unsupported type for client
        generateArea = false;
        float[] offset = {0f, 0f}; // offset location of the marker in the poi image. The default is zero
        if (!isPoint && !fr.renderWholeImage) {
          // we are not render whole image, the client side will need this information to render the image
          if (markerW == 0)
            markerW = (int)Math.ceil(fr.ratX * (mbr[2] - mbr[0]));
          if (markerH == 0)
            markerH = (int)Math.ceil(fr.ratY * (mbr[3] - mbr[1]));

          buildShape(f, fr.bBox, fr.width, fr.height, fr.ratX, fr.ratY, 0, null);
          offset = calculateMarkerOffset(f, vc);
          if (offset != null) { // Adjust the offset according to ratio
            offset[0] = (float)(offset[0]/fr.ratX);
            offset[1] = (float)(offset[1]/fr.ratY);
          } else {
            offset = new float[] {0f, 0f};
          }
        }

        if (fr.renderWholeImage) { // render whole theme to one image
          if (f.getLabelPoint() != null) {
            x = f.getLabelPoint().getX();
            y = f.getLabelPoint().getY();
          } else {
            x = mbr[0];
            y = mbr[1];
          }
          // find rendered marker size
          int[] dimension = getMarkerSize(f, null, vc.getDynamicStyles(), vc);
          if (dimension == null || dimension[0] <= 0 || dimension[1] <= 0) { // 0 or negative marker skip
            continue;
          }
          markerW = dimension[0] ;
          markerH = dimension[1] ;
        } else if (!fr.renderImages){  /* render point data as x,y */
          x = mbr[0] + offset[0]; 
          y = mbr[1] + offset[1]; 
          if (hiliteStyle != null) 
            foiURL = renderPOIImage(foiData, fr, f, isPoint, (int)lineWidth, hiliteStyle, hiliteStyleAbrv, true, vc);
        } else {
            // align point on to the boundary
          if (isPoint) {
            x = mbr[0];
            y = mbr[1];
          } else {
            x = mbr[0] < qw.getMinX() ? qw.getMinX() : mbr[0]; // adjusted x
            y = mbr[3] < qw.getMaxY() ? mbr[3] : qw.getMaxY();  // adjusted y 
            x += offset[0]; 
            y -= offset[1]; 
          }
          foiURL = renderPOIImage(foiData, fr, f, isPoint, (int)lineWidth, hiliteStyle, hiliteStyleAbrv, false, vc);
          /* render point data as a server side image */
        }
      } else {
        // no label and no attributes: nothing to show for an area
        if ((foiName == null || foiName.length() == 0) && (foiAttrs == null || foiAttrs.length() == 0))
          generateArea = false;
        if (flags[0] && !fr.renderWholeImage) {  // render non point data as image if flags[0] is true
          if (fr.renderImages) {
            foiURL = renderFOIImage(foiData, fr, f, vc, cFoi, lineWidth, mbr, hiliteStyle, hiliteStyleAbrv, false); 
            /* render non-point thematic FOI to an image */
          } else if (hiliteStyle != null) {
            foiURL = renderFOIImage(foiData, fr, f, vc, cFoi, lineWidth, mbr, hiliteStyle, hiliteStyleAbrv, true); 
          }
          if (generateArea && flags[1])
            buildShape(f, fr.bBox, fr.width, fr.height, fr.ratX, fr.ratY, lineWidth, null);
        } else if ((!fr.renderImages && generateArea && flags[1]) || (!fr.renderWholeImage && fr.renderImages && generateArea && !flags[0] && flags[1])) {
          buildShape(f, fr.bBox, fr.width, fr.height, fr.ratX, fr.ratY, lineWidth, null);
        }
      }

      if (fr.renderWholeImage || !fr.renderImages ||       // don't render FOI attributes to an image
         foiURL != null ||  // if failed to render image, skip the entire feature as FOI 
         !flags[0]
         ) {  // non renderable type

        // compute the HTML MAP string for a linestring or polygon data
        if (generateArea && flags[1]) {
          // clip non point geometry for line string, polygon and multi geometry data
          double dx, dy;
          dx = (mbr[0] < qw.getMinX() ? qw.getMinX() - Math.ceil(lineWidth/2.0)/fr.ratX : mbr[0]- Math.ceil(lineWidth/2.0)/fr.ratX);
          dy = (mbr[3] < qw.getMaxY() ? mbr[3] + Math.ceil(lineWidth/2.0)/fr.ratY : qw.getMaxY() + Math.ceil(lineWidth/2.0)/fr.ratY);

          double leftOffset, topOffset;
          leftOffset = (fr.renderWholeImage && fr.renderImages) ? 0 : (dx - qw.getMinX()) * fr.ratX;
          topOffset = (fr.renderWholeImage && fr.renderImages) ? 0 : (qw.getMaxY() - dy) * fr.ratY;

          if (!f.hasRenderableShape()) {
            f.buildShapeFromGeometry(vc.getAffineXF());
          }

          // enable clip for fr.renderWholeImage && fr.renderImages case
          foiHtmlMap = getHTMLMapString(f, fr.width, fr.height, lineWidth, leftOffset, topOffset, fr.renderWholeImage && fr.renderImages/* clip */); // use HTML map

          if (foiHtmlMap == null || foiHtmlMap.trim().length() == 0) {
            // skip the record
            continue;
          }

          if (foiHtmlMap == null && (f.getGeomType() == 3 || f.getGeomType() == 7 || f.getGeomType() == 2 || f.getGeomType() == 6)) {
            foiURL = null;
          }
        } // render map

        foiData.setFoiX(x); 
        foiData.setFoiY(y);
        foiData.setFoiGtype(gtype);
        foiData.setFoiId(foiId);
        foiData.setSubComponentId(subComponentId);

        foiData.setFoiName(foiName);
        foiData.setFoiURL(foiLink);
        foiData.setFoiDesc(foiDesc);
        foiData.setNsdpMetadata(f.getNsdpMetaInfo());

        if (fr.clickable && (flags[1] || generateArea == false)) { // send just image if generateArea == false but fr.clickable == true
          foiData.setFoiAttrs(foiAttrs);
          foiData.setFoiContexts(foiAttrContexts);
        }
        if (fr.renderWholeImage && wholeImageUrl != null) {
          foiData.setImgURL(wholeImageUrl);
          wholeImageUrl = null; // will not set wholeImageUrl to foicards any more
        } else {
          foiData.setImgURL(foiURL);
        }
        foiData.setFoiHtmlMap(foiHtmlMap);
        foiData.setFoiOpacity(opacity);

        if (foiData.getHeight() <= 0)
          foiData.setHeight(markerH);
        if (foiData.getWidth() <= 0)
          foiData.setWidth(markerW);

        foiArr.add(foiData);

      }
    } // check each feature item

    if (fr.aborted)
      return null;

    fr.hiliteStyleAbrv = hiliteStyleAbrv;

    if (foiArr != null && foiArr.size() > 0) {
      if (foiArr.get(0) == null) { 
        foiArr.set(0, new FOIData());
      }
      ((FOIData)(foiArr.get(0))).setFoiAttrNames(foiNameStr);
    }

    log.finer("Total time rendering foi data:" + (System.currentTimeMillis() - startTime2));

    return foiArr;
  }


  /**
   * Render FOI layer as a whole image. @see FoiRequest.renderWholeImage for further description. 
   */
  private String renderFOILayerAsWholeImage(FoiRequest fr, ArrayList al, Rectangle2D qw, Rectangle2D vw, VisContext vc) throws Exception {

    FOIImageRenderer foirs = new FOIImageRenderer();
    BufferedImage returnImg = foirs.renderFeaturesAsWholeImage(al, qw, vw, vc, fr);

    String url = foiUtil.savePNGImage(returnImg, "FOITHEME", null, false, fr);
    returnImg.flush(); // save memory for an image in the theme
    return url;    
  }

  /**
   * Load the geometry of each feature. 
   */
  private ArrayList getFeatures(FoiRequest fr, Rectangle2D qw, Rectangle2D vw) throws Exception {
    if (fr.aborted)
      return null;
    fr.featureMBR = new double[4];
    fr.featureMBR[0] = fr.featureMBR[1] = Double.POSITIVE_INFINITY;
    fr.featureMBR[2] = fr.featureMBR[3] = Double.NEGATIVE_INFINITY;


    if (oms.server == null) {
      log.log(Level.SEVERE, "oms.server is null.");
      return null;
    }
    if (!oms.server.mapDataSourceExists(fr.dataSource)) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019") + " [" + fr.dataSource + "]");
    }

    if (fr.themeDoc != null && fr.isJDBCTheme && !RealWorker.getConfig().isJDBCThemeBasedFOIAllowed(fr.dataSource)) 
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06016") + " [" + fr.dataSource + "]");

    StyledFeature[] data = null;
    mapper = null;
    Exception error = null; 
    try {
      mapper = RealWorker.getFreeMapMaker(fr.dataSource);
      if (mapper == null) {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00002") + " [" + fr.dataSource + "]");
      }
  
      mapper.getVisContext().setUserIdentity(fr.ids);
      mapper.getVisContext().setCurrentScale(Double.POSITIVE_INFINITY);
  
      String theme = fr.theme;
      if (fr.themeDoc != null) {
        if (fr.isJDBCTheme) {
          data = FOIDataProducer.getFoiDataFromJDBCTheme(mapper, fr.dataSource, fr.themeDoc, qw, fr.nsdp, 
              fr.dstSrid, vw);
        } else { // WFSTheme
          data = FOIDataProducer.getFoiDataFromWFSTheme(mapper, fr.dataSource, fr.themeDoc, qw, fr.nsdp);
        }
      } else if (theme.startsWith("__georss__")) {
        String url = theme.substring("__georss__".length());
        log.finer("georss url: " + url);
        data = GeoFeedParser.loadFeatures(url, fr.dataSource, fr.dstSrid);
      } else { // predef theme which is not JDBC Theme
        Theme t = mapper.addPredefinedTheme(theme, mapper.getMasterDataSource(), 0, Double.POSITIVE_INFINITY,
            Double.NEGATIVE_INFINITY, false, -1, false, false, true, fr.parameters);
        if (t == null) {
          throw new OMSException(RSBundle.getMsg("MAPVIEWER-01015") + " [" + fr.dataSource + "." + fr.theme + "]");
        }
        t.getDecorator().fastUnpickle = true;

        ThemeDefinition tdef = t.getDefinition();
        if (tdef instanceof PredGeomThemeDefinition) {
          // handle cache mode and hilite style 
          if (((PredGeomThemeDefinition)tdef).getCachingMode() == 3) { // for this caching mode, we will not cache it
            fr.cacheFoi = false;
          }
          if (((PredGeomThemeDefinition)tdef).getHighlightStyleName() != null && fr.hiliteStyle == null)
            fr.hiliteStyle = ((PredGeomThemeDefinition)tdef).getHighlightStyleName();
        }

        if (!fr.highlightOnly) {
          data = FOIDataProducer.getFoiData(mapper, qw, vw, fr.dstSrid, fr.nsdp);
        } else {
          // filter by first param 
          JGeometry filtergeom = null;
          try 
          {
              filtergeom = (JGeometry)fr.parameters[0];
          }
          catch (Exception e1)
          {
              throw new Exception("No filtering geom found at cgi parameter index 0.", e1);
          }
    
          data = FOIDataProducer.getFoiData4HighlightOnly(mapper, qw, vw, fr.dstSrid, fr.nsdp, filtergeom);
        }
      }

      if (data == null || data.length == 0)
        return new ArrayList();// successful case, empty set; 
      // compute the MBR of all features and apply the theme render style
      for (int i = 0; !fr.aborted&& i < data.length; i++) {
        StyledFeature sf = data[i];

        double[] mbr = data[i].getGeomMBR();
        if (fr.isPointTheme && (data[i].getGeomType() != 1 && data[i].getGeomType() != 5))
          fr.isPointTheme = false;

        if (mbr[0] < fr.featureMBR[0]) fr.featureMBR[0] = mbr[0];
        if (mbr[1] < fr.featureMBR[1]) fr.featureMBR[1] = mbr[1];
        if (mbr[2] > fr.featureMBR[2]) fr.featureMBR[2] = mbr[2];
        if (mbr[3] > fr.featureMBR[3]) fr.featureMBR[3] = mbr[3];


        if (fr.themeRenderStyleName != null) {
          NsDpInfo nsdp = fr.nsdp;
          if (nsdp == null) {
            sf.setFeatureStyleName(fr.themeRenderStyleName);
          } else {
            String customStyle = nsdp.getCustomRenderStyle();
            if (customStyle == null) {
              Field[] fs = sf.getRenderableAttributes();
              if (fs != null && fs.length > 0) {
                sf.setFeatureStyleName(fr.themeRenderStyleName);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      error = e;
    } finally {
      if (mapper != null) {
        DBMapMaker freed = mapper;
        mapper = null;
        RealWorker.freeMapMaker(freed);
      }
      if (fr.aborted)
        return new ArrayList();
    }

    if (error != null) 
      throw error;

    if (data != null && data.length > 0) {
      ArrayList al1 = new ArrayList(data.length);
      for (int i = 0; i <data.length; i++)
        al1.add(data[i]);
      return al1;
    } else {
      return new ArrayList();
    }
  }
  /**
   * Compute the merged MBR of all features
   */
  private double[] getFeaturesMBR(ArrayList features) {
    Rectangle2D r2d = null;
    for (int i = 0; !fr.aborted && i < features.size(); i++) {
      double[] mbr = foiUtil.get2DMBR(((StyledFeature)(features.get(i))).getGeomMBR());
      if (r2d ==  null) {
        r2d = new Rectangle2D.Double(mbr[0], mbr[1], 0, 0);
      } else {
        r2d.add(mbr[0], mbr[1]);
      }
      r2d.add(mbr[2], mbr[3]);
    }
    
    double[] nums = new double[4];
    nums[0] = r2d.getMinX(); nums[1] = r2d.getMinY(); nums[2] = r2d.getMaxX(); nums[3] = r2d.getMaxY(); 
    return nums;
  }

  /** 
   * Get the proper query window for bounding theme.
   */
  private Rectangle2D.Double getAdjustedQueryWindow(double[] fMBR, FoiRequest fr) throws OMSException {
    ZoomLevelDefinition[] zooms = null;

    String mapSourceName = MapCacheRequest.getNameFromMapSourceName(fr.mapCacheName);
    String dataSourceName = MapCacheRequest.getDSFromMapSourceName(fr.mapCacheName);
    if (dataSourceName == null) {
      CacheInstanceConfig cconf = PredefinedCacheConfigList.getCacheConfig(fr.mapCacheName);
      if (cconf != null)
        zooms = cconf.zoomLevels.getAllZoomLevels();
      else if (RealWorker.getConfig().getDefaultDataSource() != null)   
        dataSourceName = RealWorker.getConfig().getDefaultDataSource().name;
    } 

    if (zooms == null) {
      MapCache cache = MCSServlet.server.getMapCacheByName(dataSourceName, mapSourceName);
      if (cache == null) {
        log.log(Level.FINEST, "Adjusting bounding theme: cannot find map cache instance:" + fr.mapCacheName + "!");
        fr.adjustedZoomLevel = -1;
        fr.boundingThemeMBR = fMBR;
        return null;
      }
      zooms = cache.config.zoomLevels.getAllZoomLevels();
    }

    double fWidth = fMBR[2] - fMBR[0];
    double fHeight = fMBR[3] - fMBR[1];
    int zoomLevel = zooms.length-1; 
    double tempWidth = 0, tempHeight = 0;
    for (; zoomLevel >= 0; zoomLevel--) {
      tempWidth = zooms[zoomLevel].tileWidth * fr.mapWindowWidth  / zooms[zoomLevel].tileImageWidth;
      tempHeight = zooms[zoomLevel].tileHeight * fr.mapWindowHeight / zooms[zoomLevel].tileImageHeight;
      if (tempWidth >= fWidth && tempHeight >= fHeight)
        break;
    }

    zoomLevel = zoomLevel < 0 ? 0 : zoomLevel;
    fWidth = fr.width * tempWidth / fr.mapWindowWidth; 
    fHeight = fr.height * tempHeight / fr.mapWindowHeight; 

    if (zoomLevel <= fr.wholeImageThemeLevel) {
      fr.renderWholeImage = true;
    } else {
      fr.renderWholeImage = false;
    }

    double x = (fMBR[2] + fMBR[0])/2;
    double y = (fMBR[3] + fMBR[1])/2;

    fr.adjustedZoomLevel = zoomLevel; 
    fr.boundingThemeMBR = new double[4];
    fr.boundingThemeMBR[0] = x - fWidth/2; 
    fr.boundingThemeMBR[1] = y - fHeight/2; 
    fr.boundingThemeMBR[2] = x + fWidth/2; 
    fr.boundingThemeMBR[3] = y + fHeight/2; 
    return new Rectangle2D.Double(x - fWidth/2, y - fHeight/2, fWidth, fHeight);
  }

  /** 
   * Render POI with on-the-fly style or style definition style method. 
   */
  private String renderPOIImage(FOIData foi, FoiRequest fr, StyledFeature f, boolean isPoint, double lineWidth, Style style, String styleAbrv, boolean reuseExisting, VisContext vc) throws OMSException {
    FOIImageRenderer foirs = new FOIImageRenderer();
    Image img = null;
    File f1;
    String url = null;
    boolean isVarMarker = (f.getFeatureStyle() instanceof VariableMarkerStyle || f.getFeatureStyle() instanceof BucketStyle) ? true : false; // is variable marker or bucket style

    int[] dimension = getMarkerSize(f, null, vc.getDynamicStyles(), vc); 

    if (dimension == null || dimension[0] <= 0 || dimension[1] <= 0) { // non-positive marker, skip it.
      return null;
    }
    int newWidth = dimension[0] + (int)lineWidth;
    int newHeight = dimension[1] + (int)lineWidth;

    boolean exists = false;
    // render POI image &  rendered image with the current style in the same request
    boolean hiStyleExists = false;
    String hiStyleImgName = null;

    // build style file name even if style is not given
    String fn = getPOIImageFileName(fr, f, newWidth, newHeight);

    // append orientation information if necessary
    double ornt = f.getMarkerStyleOrientation();
    if (ornt != 0) {
        int dotPosition = fn.lastIndexOf('.');
        int ortByDegree = (int)(180 / Math.PI * ornt);
        if (ortByDegree < 0) ortByDegree += 360;  
        fn = fn.substring(0, dotPosition) + "_o" + ortByDegree + fn.substring(dotPosition);
    }

    String hiStyleFn = null;
    if (style != null) {
    	hiStyleFn = styleAbrv + fn;
    }
    
    // check POI image in the server    
    boolean legacyStyle = (f.getFeatureStyle() instanceof PieChartStyle || f.getFeatureStyle() instanceof BarChartStyle) ? true : false;
    if (reuseExisting || (fr.cacheFoi && !fr.refresh && !legacyStyle)) {
      if (reuseExisting || (!legacyStyle && fileNameTable.get(fn) != null)) {
        exists = true;
        url = fr.foiImageBaseURL + fn;
      } else { // check file on the disk
        f1 = new File(FOIServer.foiImageDir + fn);
        if (f1.exists()) {
          exists = true;
          url = fr.foiImageBaseURL + fn;
          if (!legacyStyle)
            fileNameTable.put(fn, url);
        }
      }
      
      if (style != null) { // check whether the image for the requested style exists
        if (fileNameTable.get(hiStyleFn) != null) {
          hiStyleExists = true;
        } else {
          f1 = new File(FOIServer.foiImageDir + hiStyleFn);
          if (f1.exists()) {
            hiStyleExists = true;
            fileNameTable.put(hiStyleFn, fr.foiImageBaseURL + hiStyleFn);
          }
        }
      }
    }

    if (!exists) {
      img = foirs.renderPoiImage(f, vc, fr);   
      if (img != null) {
        if (legacyStyle)
          url = foiUtil.savePNGImage(img, "fig", fn, fr.refresh, fr);
        else 
          url = foiUtil.savePNGImage4POI(img, fn, fr);
        img.flush(); // help memory
        img = null;
        if (!legacyStyle)
          fileNameTable.put(fn, url);
      }
    }

    if (url != null && style != null && !hiStyleExists) { // we should at least have basic POI created before we render use the requeste style
      img = null;
      if (isVarMarker && style instanceof StyleMarker) {
        ((StyleMarker)style).setDesiredWidth(dimension[0]);
        ((StyleMarker)style).setDesiredHeight(dimension[1]);
      }

      f.setFeatureStyle(style);
      img = foirs.renderPoiImage(f, vc, fr);
      hiStyleImgName = foiUtil.savePNGImage4POI(img, hiStyleFn, fr);
      if (img != null) {
        img.flush(); // help memory
        img = null;
        fileNameTable.put(hiStyleFn, hiStyleImgName);
      }
    }

    if (url != null && style != null && !isVarMarker) {
      if (fr.hiliteMarkerWidth <= 0) {
        f.setFeatureStyle(style);
        dimension = getMarkerSize(f, null, vc.getDynamicStyles(), vc);
        fr.hiliteMarkerWidth = dimension[0]+ (int)lineWidth;
        fr.hiliteMarkerHeight = dimension[1] + (int)lineWidth;
      }
    }

    foi.setImgURL(url);
    foi.setWidth(newWidth);
    foi.setHeight(newHeight);
    fr.sequence++;

    return url;
  }

  /** 
   * Render thematic FOI image with on-the-fly style or style definition style method. 
   */
  private String renderFOIImage(FOIData foi, FoiRequest fr, StyledFeature f, VisContext vc, boolean isStyleAbrvReliable, double lineWidth, double[] mbr, Style style, String styleAbrv, boolean reuseExisting) throws OMSException, IOException {
    Image img = null;
    String imageName = null;
    String hiStyleImgName = null;
    boolean exists = false;
    boolean hiStyleExists = false;
    File f1;
    String url = null;
    FOIImageRenderer foirs = new FOIImageRenderer();

    int newWidth = 0;
    int newHeight = 0;

    if (isStyleAbrvReliable && fr.cacheFoi) {
      // Always add 2*lineWidth because we clip rectangularly w/o considering the line width.
      newWidth = (int)Math.ceil(2 * lineWidth + fr.ratX * (mbr[2] - mbr[0])); 
      newHeight = (int)Math.ceil(2 * lineWidth + fr.ratY * (mbr[3] - mbr[1])); 
      imageName = getFOIImageFileName(fr, f, newWidth, newHeight);
      f1 = new File(FOIServer.foiImageDir + imageName);
      if (reuseExisting) {
        exists = true;
        url = fr.foiImageBaseURL + imageName;
      } else if (!fr.refresh && f1.exists()) {
        if (FOIServlet.OS.indexOf("windows") >= 0) {
          if (!f1.getCanonicalPath().endsWith(imageName)) {
            // on windows, the file name on disk does not match the image name, do not reuse it
            imageName = null;
            exists = false;
          } else {
            exists = true;
            url = fr.foiImageBaseURL + imageName;
          }
        } else {
          exists = true;
          url = fr.foiImageBaseURL + imageName;
        }
      }
      if (style != null) {
        hiStyleImgName = styleAbrv + imageName;

        f1=new File(FOIServer.foiImageDir + hiStyleImgName);
        if (!fr.refresh && f1.exists()) {
          if (FOIServlet.OS.indexOf("windows") >= 0) {
            if (!f1.getCanonicalPath().endsWith(hiStyleImgName)) {
              // on windows, the file name on disk does not match the image name, do not reuse it
              hiStyleImgName = null;
              hiStyleExists = false;
            } else {
              hiStyleExists = true;
            }
          } else {
            hiStyleExists = true;
          }
        }
      }
    } else {
      if (reuseExisting) {
        exists = true;
        imageName = foiUtil.getNextImageFileName(MapRequest.PNG_URL, "fig"); // any name will do.
        url = fr.figImageBaseURL + imageName;
      }
    }

    if (!exists) {
      img = foirs.renderFoiImage(f, lineWidth, isStyleAbrvReliable, vc, fr);
      if (img != null) {
        url = foiUtil.savePNGImage(img, "fig", imageName, fr.refresh, fr);
        newWidth = img.getWidth(null);
        newHeight = img.getHeight(null);
        img.flush(); // help memory
        img = null;
      }
    } 

    if (style != null && !hiStyleExists) { // render the image with the requested style
      img = null;
      f.setFeatureStyle(style);
      img = foirs.renderFoiImage(f, lineWidth, isStyleAbrvReliable, vc, fr);
      if (img != null) {
        if (hiStyleImgName == null) {
          foiUtil.serverImageCounter--; // no file name given, the image gets a generated name
        }
        hiStyleImgName = foiUtil.savePNGImage(img, styleAbrv +"fig", hiStyleImgName, fr.refresh, fr);
        img.flush(); // help memory
        img = null;
      }
    } 

    foi.setImgURL(url);
    foi.setWidth(newWidth);
    foi.setHeight(newHeight);
    return url;
  }

  protected static String getHTMLMapString(StyledFeature f, int fWidth, int fHeight, double lineWidth, double originalLeftOffset, double originalTopOffset, boolean clip) {
      return getHTMLMapString(f.getShape(), f.getGeomType(), fWidth, fHeight, lineWidth, originalLeftOffset, originalTopOffset, clip);
  }

  /** 
   * Get HTML map of a shape in string format.
   */
  static protected String getHTMLMapString(Shape shape, int gType, int fWidth, int fHeight, double lineWidth, double originalLeftOffset, double originalTopOffset, boolean clip) {
    String areaStr = null;
    Rectangle2D.Double deviceWindow = new Rectangle2D.Double(0, 0, fWidth, fHeight);

    if (gType != 2 && gType != 6 && gType != 3 && gType != 7)
      return null;

    if (clip) {
      if (gType == 2 || gType == 6) {
        shape = ShapeUtil.clipLineString(deviceWindow, shape);
        if (shape == null)
          return null; // clipped outside current view 
      }
      if (gType == 3 || gType == 7) {
        Rectangle2D dData = shape.getBounds2D();
        Rectangle2D dData2 = new Rectangle2D.Double();
        dData2.setFrame(0, 0, fWidth, fHeight);
        shape = ShapeUtil.clipPolygon(dData2, shape);
      }
    }

    if (gType % 10 == 3 || gType % 10 == 7)  // for polygon
      areaStr = foiUtil.getPolygonAreaStr(shape, originalLeftOffset, originalTopOffset);
    else  // for line string
      areaStr = foiUtil.getLineStringAreaStr(shape, lineWidth, originalLeftOffset, originalTopOffset);
    if (areaStr != null && areaStr.trim().length() == 0)
      return null;
    return areaStr;
  }



  // get style columns of an attribute for the feature given a feature's style name 
  private static String[] getStyleColumns(StyledFeature f) {
    RenderingRule[] rules = f.getRenderingRules();
    if (rules == null) return null;

    String[] retArray = null;
    RenderingRule rr;
    String rn;
    for (int i = 0; i < rules.length; i++) {
      rr = rules[i]; 
      rn = rr.getStyleName();
      if (rn != null && rn.equalsIgnoreCase(f.getFeatureStyleName())) {
        retArray = rr.getStyleColumns();
        break;
      }
    }

    return retArray;
  }

  // find correct renderable attribute based on style setting.
  private static Field getRenderableAttribute(StyledFeature sf) {
    Field f = sf.getRenderableAttribute(0);
    String[] columns = getStyleColumns(sf);
    if (columns != null) { // use first applicable column
      String renderableColumnName = columns[0];
      for (int i = 0; i < sf.getRenderableAttributes().length; i++) {
        Field f1 = sf.getRenderableAttribute(i);
        if (f1.getName().equalsIgnoreCase(renderableColumnName)) {
          return f1;
        }
      }
    }
    return f;
  }

  /** Get a rotated object's rotated size. 
   * The method returns the size followed by moved offset x, and moved offset y as offset from the upper left corner
   */ 
  public static float[] getRotatedSize(double rotrad, float width, float height) {
      float[] coords = {0, 0, width, 0, width, height, 0, height}; 
      float[] newcoords = new float[8]; 

      java.awt.geom.AffineTransform af = new java.awt.geom.AffineTransform();
      af.rotate(rotrad, width/2, height/2);
      af.transform(coords, 0, newcoords, 0, 4);

      // get new offset and new size
      float offx=newcoords[0], offy=newcoords[1], width2=newcoords[0], height2=newcoords[1];
      for (int i = 1; i < 4; i++) {
          if (offx > newcoords[i*2]) offx = newcoords[i*2]; 
          if (width2 < newcoords[i*2]) width2 = newcoords[i*2];
          if (offy > newcoords[i*2+1]) offy = newcoords[i*2+1]; 
          if (height2 < newcoords[i*2+1]) height2 = newcoords[i*2+1];
      }

      float[] result = new float[4];
      result[0] = width2 - offx;
      result[1] = height2 - offy;
      result[2] = -offx;  // move in reverse
      result[3] = -offy;  // move in reverse
      return result;
  }

  private void setWholeImageAndClickable(ArrayList al, FoiRequest fr, VisContext vc) {
    if (FOIImageRenderer.isHeatMapRequest(al, vc)) {
      fr.clickable = false;
      fr.renderWholeImage = true;
      return;
    }

    if (!fr.autoWholeImage) // do not set fr.clickable and fr.renderWholeImage and rely on client side for detecting the number of FOI data
      return;

    // detect & set clickable and wholeImage at the server side
    if (fr.minWholeImageFeatures > 0 && al.size() > fr.minWholeImageFeatures) {
      fr.renderWholeImage = true;
    }

    if (fr.minUnclickableFeatures > 0 && al.size() > fr.minUnclickableFeatures) {
      fr.clickable = false;
    }

    if (fr.isPointTheme) {
      // detect if we should turn on the whole image server + unclickable here. 

      if (fr.minWholeImageFeatures <= 0 && al.size() > POINT_WHOLE_IMAGE_THRESHOLD)  {
        // turn on the whole image at the server side  
        fr.renderWholeImage = true;
      }

      if (fr.minUnclickableFeatures <= 0 && al.size() > POINT_UNCLICKABLE_THRESHOLD) {
        // turn off clickable at the server side
        fr.clickable = false;
      }
    } else {
      if (fr.minWholeImageFeatures <= 0 && al.size() > NONPOINT_WHOLE_IMAGE_THRESHOLD) // none-point type
        fr.renderWholeImage = true;

      if (fr.minUnclickableFeatures <= 0 && al.size() > NONPOINT_UNCLICKABLE_THRESHOLD) 
        fr.clickable = false;

      if (fr.renderWholeImage && fr.clickable)
        fr.generateArea = true;
    }
  }

  /**
   * Resolve feature style for a feature. After styling, f.getFeatureStyle() is expected to be not null, except if Bucket Style misses or 
   * it is not resolvable. 
   */
  public static void resolveFeatureStyle(StyledFeature f, VisContext vc) {
    Style fs = f.getFeatureStyle();
    if (fs == null) {
      fs = vc.resolveStyle(f.getFeatureStyleName());
    }
    if (fs == null) { // i.e. non-defined style, use default style
      fs = StyleFactory.getDefaultStyle(f.getGeomType());
    }

    fs.resolveStyles(DSManager.getStyleCache(f.getDataSource()), vc.getDynamicStyles());
    if (fs instanceof VariableMarkerStyle) {
      VariableMarkerStyle vms = ((VariableMarkerStyle)fs);
      Field f1 = getRenderableAttribute(f);

      StyleMarker sm = (StyleMarker)vms.chooseStyle(f1);
      if (sm == null) {
        log.warning("cannot find a suitable variable marker style based on your values [" + f1 + "].");
      } else {
        fs = sm;
      }
    } else if (fs instanceof BucketStyle) {
      // set marker / foi style attrs
      BucketStyle bucketStyle = (BucketStyle)fs;

      int bi = bucketStyle.getBucketIndex(getRenderableAttribute(f));
      if (bi < 0) { // conditionally styling failed to find a suitable style, leave the style unset
        return;
      } else {
        // lookup bucket by index
        Bucket foiBucket = bucketStyle.getBucket(bi);
        if (foiBucket == null) {
          // pick default sub-style if the bucket is not found 
          fs = (Style)((AbstractBucketStyleModel)(bucketStyle.getModel())).getBucketSeries().getDefaultRenderStyle();
        } else {
          fs = (Style)(foiBucket.getRenderStyle());
        }

        // using feature style as name for bucket if no leggend is avaiable.
        String cachedStyleName = fs.getModel().getName();
        if (cachedStyleName == null) { // supply a default name for this particular bucket style
          cachedStyleName = f.getFeatureStyleName() + "_" + ++bi;
        }
        f.setFeatureStyleName(cachedStyleName);
      }
    } else if (fs instanceof VariablePieChartStyle) {
      VariablePieChartStyle vpc = (VariablePieChartStyle)fs;
      Field[] fields = f.getRenderableAttributes();
      String[] columns = getStyleColumns(f);
      if (columns != null) {
        VariablePieChartStyleModel vpcsm = (VariablePieChartStyleModel)(fs.getModel());
        fields = new Field[vpcsm.getNumSlices()];
        for (int si = 0; si < columns.length && si < fields.length; si++) {
          fields[si] = null;
          fields[si] = Util.getField(columns[si], f.getRenderableAttributes());
        }
      }
      // get total value of all attributes
      double d = 0, tmp;
      for (int i = 0; i < fields.length; i++) {
        if (fields[i] == null)
          continue;
        if (fields[i].getShortJavaTypeName().equalsIgnoreCase("string")) {
          try {
            tmp = Double.parseDouble(fields[i].getString());
            d += tmp;
          } catch (Exception e) {
          }
        } else {
          d += fields[i].getDouble();
        }
      }
      Field f1 = new Field(d);
      fs = vpc.chooseStyle(f1);  // choose proper style
      if (fs == null) {  // no proper style found
        return;
      }
    }
    f.setFeatureStyle(fs);
  }

  // duplicate multi point feature data 
  private void duplicateMultiplePoints(ArrayList al, StyledFeature f, VisContext vc, ArrayList renderFlag) {
    Point2D[] pts = f.getGeometry().getJavaPoints();
    int[] elemInfo = f.getGeometry().getElemInfo();
    Style fs = f.getFeatureStyle();
    StyledFeature sf;

    double[] ang = f.getGeometry().getOrdinatesArray();
    for (int i = 0; i < pts.length; i++) {
      sf = new StyledFeature();
      sf.setPoint(pts[i]);
      sf.setGeomType(1);
      sf.setLabel(f.getLabel());
      sf.setFeatureStyle(fs);
      sf.setFeatureStyleName(f.getFeatureStyleName());
      sf.setMarkerStyleOrientation(f.getMarkerStyleOrientation());
      sf.setRenderableAttributes(f.getRenderableAttributes());
      sf.setIdentifiableAttributes(f.getIdentifiableAttributes());
      sf.setID(f.getID() + "^foi_sub_&&&_component_id^" + i);
      sf.setRenderingRules(f.getRenderingRules());
      sf.setNsdpMetaInfo(f.getNsdpMetaInfo());
      if (f.getGeometry().isOrientedMultiPoint()) {
        int angPointer = elemInfo[i*6 + 3] - 1;
        double rdx = ang[angPointer];
        double rdy = - ang[angPointer + 1];
        sf.setMarkerStyleOrientation(Math.atan2(rdy, rdx));
      }
      al.add(sf);
      renderFlag.add(new boolean[] { true /* render foi data as image , default true*/, true /* generate area, default true*/ });
    }
  }

  // duplicate Polygon and Line string components so that each component will look like simple geotype.
  private void duplicateMultipleComponents(ArrayList al, int i, VisContext vc, ArrayList renderFlag) {

    StyledFeature f = (StyledFeature)al.get(i);
    JGeometry[] jelems = {f.getGeometry()}; // initialize to the full geom

    try {
      jelems = f.getGeometry().getElements();
    } catch (Exception e) {
      log.log(Level.WARNING, "Exception from JGeometry.getElements.", e);
      // resume as is
      JGeometry jg = f.getGeometry();
      int[] ei = jg.getElemInfo();
      log.finer("Bad geom: gtype=" + jg.getType());
      if (ei != null) {
        String tmpStr = "Bad geom: elemInfo=";
        for (int k = 0; k < ei.length; k++) {
          tmpStr += ei[k] + " ";
        }
        log.finer(tmpStr);
      }
    }
    Style fs = f.getFeatureStyle();

    StyledFeature sf;
    if (isMarkerStyle(f.getFeatureStyle())) // is it an image or marker style , do nothig
      return;

    // split multi-polygon or multi-linestring geometry into its elements
    if (jelems.length > 1) {
      boolean[] curFlag = (boolean[])renderFlag.get(i); 
      curFlag[1] = false; // no need to generate shape for the original feature because it has multiple elements
      for (int j = 0; j < jelems.length; j++) {
        sf = new StyledFeature();
        sf.setGeometry(new JSDOGeometry(jelems[j].getType(), jelems[j].getSRID(), jelems[j].getElemInfo(), jelems[j].getOrdinatesArray()));
        sf.setLabel(f.getLabel());
        sf.setFeatureStyle(fs);
        sf.setFeatureStyleName(f.getFeatureStyleName());
        sf.setMarkerStyleOrientation(f.getMarkerStyleOrientation());
        sf.setRenderableAttributes(f.getRenderableAttributes());
        sf.setIdentifiableAttributes(f.getIdentifiableAttributes());

        sf.setID(f.getID() + "^foi_sub_&&&_component_id^" + j); 
        sf.setRenderingRules(f.getRenderingRules());
        sf.setNsdpMetaInfo(f.getNsdpMetaInfo());
        al.add(sf);
        renderFlag.add(new boolean[] { false /* don't render as image */, true/* default true*/});
      } // endof for (int j)  
    }

  }

  private boolean isMarkerStyle(Style style) {
    if (style == null)
      return false;
    if (style instanceof StyleMarker || style instanceof PieChartStyle || style instanceof BarChartStyle) 
      return true;
    return false;
  }

  /**
   * Build shape. If JGeometry is null, use JGeometry from the feature
   */
  protected static Shape buildShape(StyledFeature f, double[] bBox, int width, int height, double ratX, double ratY, double lineWidth, JGeometry g) {
    AffineTransform af;
    Shape s = null;

    double[] mbr = foiUtil.get2DMBR((g==null ? f.getGeometry() : g).getMBR()); 

    double minx, miny, maxx, maxy;
    minx = bBox[0] < mbr[0] ? mbr[0] : bBox[0];
    miny = bBox[1] < mbr[1] ? mbr[1] : bBox[1];
    maxx = bBox[2] < mbr[2] ? bBox[2] : mbr[2];
    maxy = bBox[3] < mbr[3] ? bBox[3] : mbr[3];

    double shapeWidth = (maxx - minx) * ratX;
    double shapeHeight = (maxy - miny) * ratY;
    
    int gType = g == null ? f.getGeomType() : g.getType();

    if (shapeWidth <= 0 && shapeHeight <= 0) {
      if (f != null)
        f.setShape(null);
      return null;
    } else if (gType != 2 && gType != 6) {
      if (shapeWidth == 0 || shapeHeight == 0) {
        // not lineString
        if (f != null)
          f.setShape(null);
        return null;
      }
    } else {
      // line string 
      if (shapeWidth == 0) {
        shapeWidth = 1;
      }
      if (shapeHeight == 0) {
        shapeHeight = 1;
      }
    }

    // change minx, miny, maxx, maxy to adjust for zero width or zero height
    Rectangle2D.Double qWindow = new Rectangle2D.Double(minx, miny, maxx - minx == 0 ? 1.0/ratX : maxx - minx, 
                                                                    maxy - miny == 0 ? 1.0/ratY : maxy - miny);
    Rectangle2D.Double vWindow = new Rectangle2D.Double(0, 0, shapeWidth, shapeHeight);

    XFViewPort vp = new XFViewPort();

    vp.setStrict(true);
    vp.setDataView(qWindow);
    vp.setDeviceView(vWindow);
    af = vp.getAffineTransform();

    Rectangle2D dData;
    if (g != null) {
      s = g.createShape(af);
    } else {
      f.buildShapeFromGeometry(af); // build shape for this resolution
      s = f.getShape();
    }

    Rectangle2D.Double deviceWindow = new Rectangle2D.Double(0, 0, width, height);
    // only clip the shape if the geometry is partially out of the bounding box
    if (bBox[0] > mbr[0] || bBox[2] < mbr[2] || bBox[1] > mbr[1] || bBox[3] < mbr[3]) {
      if (gType == 2 || gType == 6) 
        s = ShapeUtil.clipLineString(deviceWindow, s);
      if (gType == 3 || gType == 7) {
        dData = s.getBounds2D();
        Rectangle2D dData2 = new Rectangle2D.Double();
       dData2.setFrame(0, 0, width, height);
       s = ShapeUtil.clipPolygon(dData2, s);
      }
    }

    if (f != null)
      f.setShape(s);

    return s;
  }

  private float[] calculateMarkerOffset(StyledFeature f, VisContext vc) {
    float[] llc = null;  // location of the marker
    Shape s = f.getShape();
    int geom_type = f.getGeomType();

    Style fs = f.getFeatureStyle();
    if (fs instanceof StyleMarker || fs instanceof PieChartStyle || fs instanceof BarChartStyle) {
      double width = 0, height = 0;
      StyleModel styleModel = fs.getModel();
      if (s != null && s instanceof java.awt.geom.Rectangle2D) {      
        Rectangle2D r2d = (java.awt.geom.Rectangle2D) s;
        width = r2d.getWidth();
        height = r2d.getHeight();
        llc = new float[] {(float) r2d.getCenterX(), (float) r2d.getCenterY()}; // shape, not marker, base point
      } else if (s != null && (geom_type == 2 || geom_type == 6)) {
        // for line string geometry only
        {
          Rectangle2D r2d = s.getBounds2D();
          llc = new float[] {(float) r2d.getCenterX(), (float) r2d.getCenterY()}; // location of the line base point
        }
      } else if (s != null && (geom_type == 3 || geom_type == 7)) {
        // find a location for the marker inside the polygon
        double sw = 0, sh = 0;

        if (fs instanceof StyleMarker ) {
          StyleMarker sy1 = (StyleMarker)fs;
          MarkerStyleModifiers mm1 = ((MarkerStyleModifiers)sy1.convertToPixelSize(vc));
          if (mm1 != null) {
            sw = mm1.getWidth();
            sh = mm1.getHeight();
          } else {
            sw = sy1.getDesiredWidth();
            sh = sy1.getDesiredHeight();
          }
        } else if (fs instanceof PieChartStyle) {
          PieChartStyleModifiers strokeWidth = (PieChartStyleModifiers)fs.convertToPixelSize(vc);
          if (strokeWidth != null) {
            sw = strokeWidth.getPieRadius() * 2;
            sh = sw;
          } else {
            sw = ((PieChartStyleModel)styleModel).getPieRadius() * 2;
            sh = sw;
          }
        } else if (fs instanceof BarChartStyle) {
          BarChartStyleModifiers cs = (BarChartStyleModifiers)fs.convertToPixelSize(vc);
          if (cs != null) {
            sw = cs.getBarWidth();
            sh = cs.getBarHeight();
          } else {
            sw = ((BarChartStyleModel)styleModel).getWidth();
            sh = ((BarChartStyleModel)styleModel).getHeight();
          }
        } 

        llc = LabelHelper.findLoc4RectInPolygon(f.getShape(), sw, sh, null, true /* only small portion is overlaid by the marker.*/, true);

        // compensate marker center 
        llc[0] = (float)(llc[0] + sw/2);
        llc[1] = (float)(llc[1] - sh/2);
      }
    }

    return llc;
  }

  /**
   * Get poi marker size. 
   * @param f styled feature
   * @param dss style to use instead of the feature style, may be null
   * @param dss1 dynamic styles
   * @param vc vis context
   * @return marker size in pixels.
   */
  private int[] getMarkerSize(StyledFeature f, Style dss, Hashtable dss1, VisContext vc) {
    // search, assign and resolve style
    Style s2 ;
    if (dss != null) {
      s2 = dss;
    } else {
      s2 = f.getFeatureStyle();

      if (s2 == null) {
        s2 = FOIServer.getStyle(f.getDataSource(), f.getFeatureStyleName());
      }
      if (s2 == null) {
        s2 = StyleFactory.getDefaultStyle(1); // i.e. non-defined style, use default style
      }

      f.setFeatureStyle(s2); // the style may be based on renderable attributes
    }

    int width = 9, height = 9; // set default width and height
    
    if (s2 instanceof StyleMarker) {
      StyleMarker sy1 = (StyleMarker) s2;
      
      int sz0 = f.getMarkerStyleSize();
      if (sz0 > 0) {
        width = height = sz0;
      } else {
        MarkerStyleModifiers strokeWidth2 = (MarkerStyleModifiers)sy1.convertToPixelSize(vc);
        if (strokeWidth2 != null) {
          width = (int)strokeWidth2.getWidth();
          height = (int)strokeWidth2.getHeight();
        } else {
          if (sy1.getDesiredWidth() > 0)
            width = sy1.getDesiredWidth();
          if (sy1.getDesiredHeight() > 0)
            height = sy1.getDesiredHeight();
        }
      }

      if (f.getMarkerStyleOrientation() != 0.0) {
        float[] sz = getRotatedSize(f.getMarkerStyleOrientation(), width, height);
        width = (int)sz[0];
        height = (int)sz[1];
      }
    } else if (s2 instanceof StyleColor) {
      width = height = 6;
    } else if (s2 instanceof VariableMarkerStyle) { // resolve style and return it
      // find real style by current attribute value
      VariableMarkerStyle vms = (VariableMarkerStyle)s2;
      AdvancedStyleModifiers aStrokeWidth = (AdvancedStyleModifiers)vms.convertToPixelSize(vc);

      Field[] fs = f.getRenderableAttributes();
      BucketStyle.BucketDescription bd = vms.chooseRenderStyle(fs[0], aStrokeWidth);
      StyleMarker sm = (StyleMarker)bd.style; 
      if (sm == null) {
        log.warning("cannot find a suitable variable marker style based on your values [" + fs[0] + "].");
      } else {
        if (bd.styleMods != null && bd.styleMods instanceof MarkerStyleModifiers) {
          width = (int)((MarkerStyleModifiers)bd.styleMods).getWidth();
          height = (int)((MarkerStyleModifiers)bd.styleMods).getHeight();
        } else {
          width = sm.getDesiredWidth();
          height = sm.getDesiredHeight();
        }

        if (f.getMarkerStyleOrientation() != 0.0) {
          float[] sz = getRotatedSize(f.getMarkerStyleOrientation(), width, height); // sz follow by movex, and movey 
          width = (int)sz[0];
          height = (int)sz[1];
        }

        f.setFeatureStyle(sm);
      }
    } else if (s2 instanceof BucketStyle) {
      width = 9; // default width of a bucket style that fails to assign style
      height = 9; // default height of a bucket style that fails to assign style

      // choose the sub-style by the first renderable attribute
      Style foiBucket = ((BucketStyle)s2).chooseStyle(f.getRenderableAttributes()[0]);

      if (foiBucket != null) { // found the specific sub-style defined by the renderable attribute value.
        int[] dim = getMarkerSize(f, foiBucket, dss1, vc);
        width = dim[0];
        height = dim[1];

        String cachedStyleName = foiBucket.getModel().getName();
        f.setFeatureStyleName(cachedStyleName);
      } 

      // if sub stye is null, set null to the feature
      f.setFeatureStyle(foiBucket);
    } else if (s2 instanceof PieChartStyle) {  // other type of styles, resolve style and return them
      PieChartStyle pcs = (PieChartStyle)s2;
      PieChartStyleModifiers strokeWidth1 = (PieChartStyleModifiers)pcs.convertToPixelSize(vc);

      width = (int) (2.5 * pcs.getPieRadius());
      height = width;

      if (strokeWidth1 != null) {
        width = (int)(2.5 * strokeWidth1.getPieRadius());
        height = width;
      }

    } else if (s2 instanceof BarChartStyle) {
      BarChartStyle pcs = (BarChartStyle)s2;
      BarChartStyleModifiers strokeWidth1 = (BarChartStyleModifiers)pcs.convertToPixelSize(vc);
      width = ((BarChartStyleModel)(pcs.getModel())).getWidth();
      height = ((BarChartStyleModel)(pcs.getModel())).getHeight();
      if (strokeWidth1 != null) {
        width = (int)(strokeWidth1.getBarWidth());
        height = (int)(strokeWidth1.getBarHeight());
      }
    }

    int[] size = new int[2];
    size[0] = width;
    size[1] = height;
    return size;
  }

  private static String getPOIImageFileName(FoiRequest fr, StyledFeature f, int w, int h) throws OMSException {
    String fn = null;
    String styleName = null;
    String sa = null;

    Style fs = f.getFeatureStyle();
    if (fs != null) {
      // for dynamic styles like pie charts and bar charts.
      if (fs instanceof PieChartStyle || fs instanceof BarChartStyle) {
        return getFOIImageFileName(fr, f, w, h);
      }
    }

    styleName = f.getFeatureStyleName();

    // append text style name for sequence rendering
    if (fr.renderSequence) {
      styleName += fr.sequenceTextStyleName;
    }

    sa = FOIServer.getStyleAbbreviation(fr.dataSource, styleName, fr.vc); 

    fn = "p_" + sa + "_" + w + "_" + h;
    // append sequence id if rendering
    if (fr.renderSequence)
      fn += ("_" + fr.getSequence());

    fn += ".png";
    if (RealWorker.getIslandProcessID() > 0)
      fn = RealWorker.getIslandProcessID() + "_" + fn; // support multi-process ID
    return fn;
  }

  /**
   * Returns the FOI image file name for the feature based on its theme, style, feature id and image size.
   * @throws OMSException 
   */
  private static String getFOIImageFileName(FoiRequest fr, StyledFeature f, int w, int h) throws OMSException {
    if (!fr.cacheFoi)
      return null;

    if (f.getID() == null) {
      throw new OMSException("Feature does not contain an Id or key field.");
    }

    String styleName = f.getFeatureStyleName();

    String sa = FOIServer.getStyleAbbreviation(fr.dataSource, styleName, fr.vc); 

    String lid = f.getID();

    String ta = getThemeAbbreviation(fr.dataSource, fr.theme);
    String fn = ta + "_" + sa + "_" + cleanFileNameString(lid) + "_" + w + "_" + h + (fr.renderLabels ? "l" : "") + ".png";
    // support multi-process ID
    if (RealWorker.getIslandProcessID() > 0)
      fn = RealWorker.getIslandProcessID() + "_" + fn; 
    return fn;
  }


  /**
   * Clean up file name string
   */
  private static String cleanFileNameString(String s) {
    String ns = s;
    ns=ns.replaceAll(":", "_");
    ns=ns.replaceAll("/", "_");
    ns=ns.replaceAll(" ", "_");
    return ns;
  }

  private static synchronized String getThemeAbbreviation(String ds, String tn) {
    String key = (ds + ":" + tn).toUpperCase();
    String tabrv = (String) themeAbrvTable.get(key);
    if (tabrv == null) {
      if ((themeCount % MAX_THEME_COUNT) == 0) { // clear hash table. 
        themeAbrvTable.clear();
      }
      tabrv = "t" + foiUtil.numberToShortString(themeCount++);
      themeAbrvTable.put(key, tabrv);
    }
    return tabrv;
  }

  /**
   * Clear the file name table
   */
  public static void clearFileNameTable() {
    fileNameTable.clear();
  }

  /**
   * cleanup hashtable during foi server cleanup.
   */
  protected static void clearNameTables() {
    if (fileNameTable != null)
      fileNameTable.clear();
    if (themeAbrvTable != null)
      themeAbrvTable.clear();
  }

  /* Indexed boolean array flags: for indexes:
   0: whether we need rendering the feature as image;
   1: whether we need generating shape for a feature because we may need HTML MAP.
   */
  private ArrayList createRenderingFlagArray(ArrayList al) {
    if (al == null)
      return null;
    ArrayList flags = new ArrayList(al.size());
    for (int i = 0; i < al.size(); i++) {
      flags.add(new boolean[] {true, true}); // index 0: means rendering the feature as image; 1: means generating shape for the feature
    }
    return flags;
  }
}
