package oracle.lbs.mapcommon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import oracle.mapviewer.share.MapBounds;
import oracle.mapviewer.share.NorthArrow;
import oracle.mapviewer.share.ScaleBar;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.Legend;
import oracle.sdovis.util.UserIdentity;
import oracle.spatial.geometry.JGeometry;

/**
 * A map request: what to draw (map definition with data source, base map
 * and themes, geo features), where (center and size or scale, box, bounds
 * or bounding themes), how (device size, SRID, format, colors, title,
 * legend, scale bar, north arrow, SVG options) and who asks.
 */
public class MapRequest implements Serializable
{
  static final long serialVersionUID = 1L;

  /** image formats (values of the format code) */
  public static final int JAVA_IMAGE = 0;
  public static final int GIF = 1;
  public static final int BMP = 2;
  public static final int GIF_URL = 3;
  public static final int BMP_URL = 4;
  public static final int GIF_STREAM = 7;
  public static final int JAVA_IMAGE_COMPRESSED = 9;
  public static final int FLASH_XML = 10;
  public static final int PNG_URL = 13;
  public static final int PNG_STREAM = 14;
  public static final int SVG_URL = 15;
  public static final int SVG_STREAM = 16;
  public static final int SVGTINY_URL = 17;
  public static final int SVGTINY_STREAM = 18;
  public static final int JPEG_URL = 21;
  public static final int JPEG_STREAM = 22;
  public static final int PNG8_URL = 25;
  public static final int PNG8_STREAM = 26;
  public static final int SVGZ_URL = 27;
  public static final int SVGZ_STREAM = 28;
  /** a BufferedImage, for in-process callers (map tiles) */
  public static final int BUFFERED_IMAGE = 29;
  public static final int PDF_URL = 51;
  public static final int PDF_STREAM = 53;

  private MapDefinition mapDefinition;
  private String title, titleStyleName, footnote, footnoteStyleName;
  private int srid;
  private String srs;
  private Dimension deviceSize;
  private int imageFormat = GIF_URL;
  private boolean keepThemesOrder;
  private boolean bgTransparent;
  private Color backgroundColor;
  private String backgroundImageURL;
  private String mapFileName;
  private double rotation;
  private boolean antiAliasing;
  private boolean imageScaling = true;
  private boolean tileRequest, tileLabeling;
  private boolean useCachedBaseMap, snapToCachedZoomLevel;
  private boolean disableMapPieces;
  private boolean verbose;

  // extent
  private GeoFeature center;
  private double size;
  private long mapScale;
  private double[] queryWindow;
  private Rectangle2D queryWindowConstraint;
  private MapBounds mapBounds;
  private String[] boundingThemes;
  private float boundingThemesMargin = 0.05F;
  private boolean boundingThemesAspectRatio = true;
  private double boundingThemesSizeHint;

  // content
  private GeoFeature[] geoFeatures;
  private transient Legend legend;
  private ScaleBar scaleBar;
  private NorthArrow northArrow;
  private ThemeIdentify themeIdentify;
  private Vector nsDps;
  private Hashtable themeModifiers = new Hashtable();
  private String originalXMLRequest = ""; // RealWorker reads its <styles> even for requests built in Java
  private transient UserIdentity userIdentity;

  // SVG
  private int svgZoomLevels = 4;
  private double svgZoomFactor = 2.0D;
  private double svgInitScale = 1.0D;
  private boolean svgNavigationBar = true;
  private boolean svgShowInfo = true;
  private String svgInfoFont, svgOnClick, svgOnMouseMove;
  private String svgType;
  private boolean svgInDevCoordSys;
  private String onRectangleSelect, onPolygonSelect;
  private boolean rasterBaseMapInSVG;

  public MapDefinition getMapDefinition() { return mapDefinition; }
  public void setMapDefinition(MapDefinition def) { mapDefinition = def; }

  public String getMapDataSource()
  {
    return mapDefinition == null ? null : mapDefinition.getMapDataSource();
  }

  public String getBaseMap()
  {
    return mapDefinition == null ? null : mapDefinition.getBaseMap();
  }

  /** true when the map definition has request themes */
  public boolean hasThemes()
  {
    return mapDefinition != null && mapDefinition.getThemes().length > 0;
  }

  /** the title of the request, else that of the map definition */
  public String getTitle()
  {
    if (title == null && mapDefinition != null) return mapDefinition.getTitle();
    return title;
  }
  public void setTitle(String t) { title = t; }
  public String getTitleStyleName() { return titleStyleName; }
  public void setTitleStyleName(String s) { titleStyleName = s; }
  public String getFootnote() { return footnote; }
  public void setFootnote(String s) { footnote = s; }
  public String getFootnoteStyleName() { return footnoteStyleName; }
  public void setFootnoteStyleName(String s) { footnoteStyleName = s; }

  public int getSRID() { return srid; }
  public void setSRID(int srid) { this.srid = srid; }
  public String getSRS() { return srs; }
  public void setSRS(String srs) { this.srs = srs; }

  /** the image size in pixels; null keeps the size of the mapper */
  public Dimension getDeviceSize() { return deviceSize; }
  public void setDeviceSize(Dimension d) { deviceSize = d; }

  public int getImageFormat() { return imageFormat; }
  public void setImageFormat(int f) { imageFormat = f; }

  public boolean isSVGRequest()
  {
    return imageFormat == SVG_URL || imageFormat == SVG_STREAM
      || imageFormat == SVGTINY_URL || imageFormat == SVGTINY_STREAM
      || imageFormat == SVGZ_URL || imageFormat == SVGZ_STREAM;
  }

  public boolean isPDFRequest()
  {
    return imageFormat == PDF_URL || imageFormat == PDF_STREAM;
  }

  public boolean getKeepThemesOrder() { return keepThemesOrder; }
  public void setKeepThemesOrder(boolean b) { keepThemesOrder = b; }

  public boolean isBgTransparent() { return bgTransparent; }
  public void setBgTransparent(boolean b) { bgTransparent = b; }

  /** null keeps the background color of the mapper */
  public Color getBackgroundColor() { return backgroundColor; }
  public void setBackgroundColor(Color c) { backgroundColor = c; }

  public String getBackgroundImageURL() { return backgroundImageURL; }
  public void setBackgroundImageURL(String url) { backgroundImageURL = url; }

  /** file name (without extension) for the URL formats */
  public String getMapFileName() { return mapFileName; }
  public void setMapFileName(String name) { mapFileName = name; }

  public double getRotation() { return rotation; }
  public void setRotation(double r) { rotation = r; }

  public boolean getAntiAliasing() { return antiAliasing; }
  public void setAntiAliasing(boolean b) { antiAliasing = b; }

  public boolean getImageScaling() { return imageScaling; }
  public void setImageScaling(boolean b) { imageScaling = b; }

  public boolean isTileRequest() { return tileRequest; }
  public void setIsTileRequest(boolean b) { tileRequest = b; }
  public boolean isTileLabeling() { return tileLabeling; }
  public void setTileLabeling(boolean b) { tileLabeling = b; }

  public boolean useCachedBaseMap() { return useCachedBaseMap; }
  public void setUseCachedBaseMap(boolean b) { useCachedBaseMap = b; }
  public boolean snapToCachedZoomLevel() { return snapToCachedZoomLevel; }
  public void setSnapToCachedZoomLevel(boolean b) { snapToCachedZoomLevel = b; }

  public boolean isDisableMapPieces() { return disableMapPieces; }
  public void setDisableMapPieces(boolean b) { disableMapPieces = b; }

  public boolean isVerbose() { return verbose; }
  public void setVerbose(boolean b) { verbose = b; }

  // ---- extent

  public GeoFeature getCenter() { return center; }
  public void setCenter(GeoFeature gf) { center = gf; }

  /** the map height in data units */
  public double getSize() { return size; }
  public void setSize(double s) { size = s; }

  /** the scale asked for (1:scale), 0 when none */
  public long getMapScale() { return mapScale; }
  public void setMapScale(long s) { mapScale = s; }

  /**
   * Centers the map on (x, y), in the SRID of the request, with the
   * given height in data units.
   */
  public void setCenterAndSize(double x, double y, double size)
  {
    GeoFeature gf = new GeoFeature();
    gf.setGeometry(JSDOGeometry.recast(new JGeometry(x, y, srid)));
    this.center = gf;
    this.size = size;
  }

  /** the query window: minx, miny, maxx, maxy */
  public double[] getQueryWindow() { return queryWindow; }
  public void setQueryWindow(double[] w) { queryWindow = w; }
  public void setQueryWindow(double x1, double y1, double x2, double y2)
  {
    queryWindow = new double[] { Math.min(x1, x2), Math.min(y1, y2),
                                 Math.max(x1, x2), Math.max(y1, y2) };
  }

  /** the window beyond which nothing is queried */
  public Rectangle2D getQueryWindowConstraint() { return queryWindowConstraint; }
  public void setQueryWindowConstraint(Rectangle2D r) { queryWindowConstraint = r; }

  public MapBounds getMapBounds() { return mapBounds; }
  public void setMapBounds(MapBounds mb) { mapBounds = mb; }

  /**
   * Themes whose features fix the extent of the map, with the margin
   * (a fraction of the extent) and whether the aspect ratio is kept.
   */
  public void setBoundingThemes(String[] themes, float margin, boolean keepAspectRatio)
  {
    boundingThemes = themes;
    boundingThemesMargin = margin;
    boundingThemesAspectRatio = keepAspectRatio;
  }
  public String[] getBoundingThemes() { return boundingThemes; }
  public float getBorderMarginForBoundingThemes() { return boundingThemesMargin; }
  public boolean boundingThemesRespectAspectRatio() { return boundingThemesAspectRatio; }
  public double getBoundingThemesSizeHint() { return boundingThemesSizeHint; }
  public void setBoundingThemesSizeHint(double h) { boundingThemesSizeHint = h; }

  // ---- content

  public GeoFeature[] getGeoFeatures() { return geoFeatures; }
  public void setGeoFeatures(GeoFeature[] gfs) { geoFeatures = gfs; }

  public Legend getLegend() { return legend; }
  public void setLegend(Legend l) { legend = l; }
  public ScaleBar getScaleBar() { return scaleBar; }
  public void setScaleBar(ScaleBar sb) { scaleBar = sb; }
  public NorthArrow getNorthArrow() { return northArrow; }
  public void setNorthArrow(NorthArrow na) { northArrow = na; }

  public ThemeIdentify getThemeIdentify() { return themeIdentify; }
  public void setThemeIdentify(ThemeIdentify ti) { themeIdentify = ti; }

  /** the non-spatial data providers (NsDpInfo), or null */
  public Vector getNsDps() { return nsDps; }
  public void addNsDp(NsDpInfo dp)
  {
    if (nsDps == null) nsDps = new Vector();
    nsDps.add(dp);
  }

  /**
   * Adds a modifier (key, value) for a base map theme; modifiers are kept
   * per upper-cased theme name.
   */
  public void addThemeModifier(String theme, String key, String value)
  {
    String t = theme.toUpperCase();
    Hashtable mods = (Hashtable) themeModifiers.get(t);
    if (mods == null) {
      mods = new Hashtable();
      themeModifiers.put(t, mods);
    }
    mods.put(key, value);
  }

  /** upper-cased theme name to Hashtable of modifiers */
  public Hashtable getThemeModifiers() { return themeModifiers; }

  public String getOriginalXMLRequest() { return originalXMLRequest; }
  public void setOriginalXMLRequest(String xml) { originalXMLRequest = xml; }

  public UserIdentity getUserIdentity() { return userIdentity; }
  public void setUserIdentity(UserIdentity u) { userIdentity = u; }

  // ---- SVG

  public int getSVGZoomLevels() { return svgZoomLevels; }
  public void setSVGZoomLevels(int n) { svgZoomLevels = n; }
  public double getSVGZoomFactor() { return svgZoomFactor; }
  public void setSVGZoomFactor(double f) { svgZoomFactor = f; }
  public double getSVGInitScale() { return svgInitScale; }
  public void setSVGInitScale(double s) { svgInitScale = s; }

  public boolean getSVGShowNavigationBar() { return svgNavigationBar; }
  public void setSVGNavigationBar(String on) { svgNavigationBar = !"false".equalsIgnoreCase(on); }
  public boolean getShowSVGInfo() { return svgShowInfo; }
  public void setShowSVGInfo(String on) { svgShowInfo = !"false".equalsIgnoreCase(on); }

  public String getSVGInfoFont() { return svgInfoFont; }
  public void setSVGInfoFont(String f) { svgInfoFont = f; }
  public String getSVGOnClick() { return svgOnClick; }
  public void setSVGOnClick(String s) { svgOnClick = s; }
  public String getSVGOnMouseMove() { return svgOnMouseMove; }
  public void setSVGOnMouseMove(String s) { svgOnMouseMove = s; }

  /**
   * The SVG fragment type of an SVG stream: a list of the parts wanted
   * ("layers", "styles", "labels"). Any type asks for a fragment with
   * the theme layers instead of a whole document; null for a document.
   */
  public String getSVGType() { return svgType; }
  public void setSVGType(String t)
  {
    svgType = (t == null || t.trim().length() == 0) ? null : t.trim().toLowerCase();
  }
  public boolean renderSVGLayersOnly() { return svgType != null; }
  public boolean getSVGLayersOnly() { return renderSVGLayersOnly(); }
  public boolean renderSVGStyles() { return svgType == null || svgType.indexOf("style") >= 0; }
  public boolean renderSVGLabels() { return svgType == null || svgType.indexOf("label") >= 0; }

  /** whether SVG coordinates are device coordinates */
  public boolean getSVGInDevCoordSys() { return svgInDevCoordSys; }
  public void setSVGInDevCoordSys(String on) { svgInDevCoordSys = "true".equalsIgnoreCase(on); }

  public String getOnRectangleSelect() { return onRectangleSelect; }
  public void setOnRectangleSelect(String s) { onRectangleSelect = s; }
  public String getOnPolygonSelect() { return onPolygonSelect; }
  public void setOnPolygonSelect(String s) { onPolygonSelect = s; }

  public boolean renderRasterBaseMapInSVG() { return rasterBaseMapInSVG; }
  public void setRenderRasterBaseMapInSVG(boolean b) { rasterBaseMapInSVG = b; }
}
