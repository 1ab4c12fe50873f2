/*
 * Holds the settings and working state of one map rendering. The query window and SRID, the device
 * window, the transform and the scale describe which part of the data lands where in the image.
 * The SRS is looked up lazily from the master data source and SRID, and is dropped when either of
 * them changes. Dynamic styles and a memo of looked-up styles are keyed by name, and
 * resetConflictResolution clears the collision arrays, the cased lines and the memo between maps.
 * Image type, request kinds, decorations and SVG options are plain settings.
 */
package oracle.sdovis;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import oracle.mapviewer.share.NorthArrow;
import oracle.mapviewer.share.ScaleBar;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.style.Style;
import oracle.sdovis.util.RectArray;
import oracle.sdovis.util.UserIdentity;

/**
 * The state of one map rendering: the query window (data units) and device
 * window (pixels) with the transform between them, scale, SRS, the themes,
 * dynamic styles, collision arrays for labels and markers, the map decorations
 * (title, footnote, scale bar, north arrow) and the SVG options.
 */
public class VisContext
{
  public static final Color DEFAULT_MAP_BACKGROUND = new Color(166, 202, 240);
  /**
   * Checked once, when the class loads, from os.name; a missing property counts as an empty name
   * and gives false.
   */
  public static final boolean MAC_OS_X =
    System.getProperty("os.name", "").toLowerCase().startsWith("mac os x");

  // ---- windows and transform
  private Rectangle2D queryWindow;
  private Rectangle2D queryWindowConstraint;
  private int queryWindowSrid;
  /** the device window in pixels */
  public Rectangle2D deviceWindow = new Rectangle2D.Double(0, 0, 500, 375);
  private XFViewPort viewport = new XFViewPort();
  private AffineTransform affineXF = new AffineTransform();
  /**
   * Infinite until setScale or setCurrentScale stores a real value.
   */
  private double currentScale = Double.POSITIVE_INFINITY;
  private double rotation;
  private Proj projection;
  private SRS srs;
  /**
   * One shared instance is returned whenever the SRS cannot be resolved, so getSrs does not return
   * null.
   */
  private static final SRS UNKNOWN_SRS = new SRS();
  private boolean noQuery;

  // ---- data source and themes
  private String masterDataSourceName;
  private int masterSRID;
  private ThemeList themeList = new ThemeList();
  private boolean keepThemesOrder;
  private boolean renderRasterOnly, renderRasterBaseMapInSVG;
  private String[] rasterThemeNames, rasterImageNames;
  private String[] boundingThemes;
  private float boundingThemesMargin;
  private boolean boundingThemesKeepAspect = true;
  private double boundingThemesSizeHint;
  private DataException dataException;
  private UserIdentity userIdentity;
  private Vector nsDpHandlers = new Vector();
  private Hashtable dynamicStyles = new Hashtable();
  /**
   * Emptied by both clearDynamicStyles and resetConflictResolution, so memoized lookups are
   * dropped with each new map or change of dynamic styles.
   */
  private Hashtable styleMemo = new Hashtable();

  // ---- rendering state
  private int imageType = getDefaultImageType();
  private boolean transparent, antialiasing, pdfRequest, tileRequest, foiRequest;
  private RectArray crArray = new RectArray(64);
  private RectArray markerCRArray = new RectArray(64);
  private RectArray renderedMarkerCRArray = new RectArray(64);
  private CasedLines casedLines = new CasedLines();
  /**
   * A value of -1 means markers get no sequence; see enableMarkerSequence.
   */
  private int markerSequenceType = -1;
  private int markerSequence;
  private String mapFileName, bgImageUrl;
  private boolean disableMapPieces, cachedBaseMap, snapToCachedZoomLevel;
  private String cachedBaseMapName;

  // ---- decorations
  private String title, titleStyleName, footnote, footnoteStyleName;
  private Style titleStyle, footnoteStyle;
  private ScaleBar scaleBar;
  private NorthArrow northArrow;

  // ---- SVG options
  private int svgZoomLevels = 4;
  /**
   * SVG defaults are 4 zoom levels, zoom factor 2 and initial scale 1. Navigation bar, info,
   * styles and labels start on; layers-only and device coordinates start off.
   */
  private double svgZoomFactor = 2, svgInitScale = 1;
  private boolean svgNavigationBar = true, svgShowInfo = true, svgLayersOnly,
    svgStyles = true, svgLabels = true, svgInDevCoordSys;
  private String svgOnClick, svgOnMouseMove, svgOnRectangleSelect,
    svgOnPolygonSelect, svgInfoFont;

  public VisContext()
  {
  }

  public static int getDefaultImageType()
  {
    return BufferedImage.TYPE_INT_RGB;
  }

  // ---------------------------------------------------------------- windows

  public Rectangle2D getQueryWindow() { return queryWindow; }

  public void setQueryWindow(Rectangle2D qw)
  {
    // A copy is kept, so later changes to the caller's rectangle do not move the window; the
    // getter returns the stored copy itself.
    queryWindow = qw == null ? null : (Rectangle2D) qw.clone();
  }

  /** an extent the query window must stay within (null: none) */
  public Rectangle2D getQueryWindowConstraint() { return queryWindowConstraint; }
  /**
   * Unlike the query window, the constraint is stored as given, without a copy.
   */
  public void setQueryWindowConstraint(Rectangle2D r) { queryWindowConstraint = r; }
  public int getQueryWindowSrid() { return queryWindowSrid; }
  public void setQueryWindowSrid(int srid) { queryWindowSrid = srid; }

  public Rectangle2D getDeviceWindow() { return deviceWindow; }

  public void setDeviceWindow(Rectangle2D r)
  {
    // Also copied, but unlike setQueryWindow, a null rectangle throws NullPointerException.
    deviceWindow = (Rectangle2D) r.clone();
  }

  public XFViewPort getViewportTransform() { return viewport; }

  /** the data to device transform of the current rendering */
  public AffineTransform getAffineXF() { return affineXF; }
  /**
   * The transform object is stored, not copied, so changes the caller makes to it show up here.
   */
  public void setAffineXF(AffineTransform at) { affineXF = at; }

  /**
   * Sets the current scale from a query window and the device window showing
   * it: data units of map height per inch of device height.
   */
  public void setScale(Rectangle2D qw, Rectangle2D dw)
  {
    // A query window 1000 units high shown on 375 pixels, if getDPI() returned 96, spans 375 / 96
    // = 3.90625 inches, giving a scale of 256. Null windows, a device height of zero or less, or
    // an infinite or NaN query height give an infinite scale.
    if (qw == null || dw == null || dw.getHeight() <= 0 ||
        Double.isInfinite(qw.getHeight()) || Double.isNaN(qw.getHeight()))
      currentScale = Double.POSITIVE_INFINITY;
    else
      currentScale = qw.getHeight() / (dw.getHeight() / SRSConstants.getDPI());
  }

  public double getCurrentScale() { return currentScale; }
  /**
   * Stored as given, so it can differ from what setScale would compute for the current windows.
   */
  public void setCurrentScale(double s) { currentScale = s; }
  public double getRotation() { return rotation; }
  public void setRotation(double r) { rotation = r; }
  public Proj getProjection() { return projection; }
  public void setProjection(Proj p) { projection = p; }
  /** the SRS of the master SRID (an unknown one if it is not known) */
  public SRS getSrs()
  {
    // Resolved on the first call and kept. With no SRID above 0, no data source name, no SRS cache
    // or a null lookup, nothing is stored and the lookup is tried again on the next call.
    if (srs == null && masterSRID > 0 && masterDataSourceName != null &&
        DSManager.getSRSCache(masterDataSourceName) != null)
      srs = DSManager.getSRSCache(masterDataSourceName).get(masterSRID);
    return srs != null ? srs : UNKNOWN_SRS;
  }

  public void setSrs(SRS s) { srs = s; }
  /** true: the themes are not queried (their data is already there) */
  public boolean getNoQuery() { return noQuery; }
  public void setNoQuery(boolean b) { noQuery = b; }

  // ---------------------------------------------------------------- data

  public String getMasterDataSourceName() { return masterDataSourceName; }
  public void setMasterDataSourceName(String ds)
  {
    // A null-safe comparison: the cached SRS is dropped only when the name really changes,
    // including to or from null.
    if (ds == null ? masterDataSourceName != null : !ds.equals(masterDataSourceName))
      srs = null;
    masterDataSourceName = ds;
  }
  public int getMasterSRID() { return masterSRID; }

  public void setMasterSRID(int srid)
  {
    // As with the data source, the cached SRS is dropped only on a real change of SRID.
    if (srid != masterSRID)
      srs = null;
    masterSRID = srid;
  }

  public ThemeList getThemeList() { return themeList; }
  /**
   * A null list is replaced by an empty one, so callers can always iterate the themes.
   */
  public void setThemeList(ThemeList tl) { themeList = tl == null ? new ThemeList() : tl; }
  public boolean getKeepThemesOrder() { return keepThemesOrder; }
  public void setKeepThemesOrder(boolean b) { keepThemesOrder = b; }

  /** true if a theme of the map draws images (raster, WMS, map tiles) */
  public boolean hasRasterThemes()
  {
    // Stops at the first raster theme; every element of the list is cast to Theme.
    Vector v = themeList.getThemes();
    for (int i = 0; i < v.size(); i++)
      if (((Theme) v.get(i)).isRasterTheme())
        return true;
    return false;
  }

  public boolean getRenderRasterOnly() { return renderRasterOnly; }
  public void setRenderRasterOnly(boolean b) { renderRasterOnly = b; }
  public boolean renderRasterBaseMapInSVG() { return renderRasterBaseMapInSVG; }
  public void setRenderRasterBaseMapInSVG(boolean b) { renderRasterBaseMapInSVG = b; }
  /** names of the raster themes drawn into separate images of an SVG map */
  public String[] getRasterThemeNames() { return rasterThemeNames; }
  public void setRasterThemeNames(String[] n) { rasterThemeNames = n; }
  public String[] getRasterImageNames() { return rasterImageNames; }
  public void setRasterImageNames(String[] n) { rasterImageNames = n; }

  /** themes whose extent decides the map window when none is given */
  public String[] getBoundingThemes() { return boundingThemes; }

  /**
   * The three settings are replaced together; the size hint is set separately.
   */
  public void setBoundingThemes(String[] themes, float margin, boolean keepAspect)
  {
    boundingThemes = themes;
    boundingThemesMargin = margin;
    boundingThemesKeepAspect = keepAspect;
  }

  public float getBorderMarginForBoundingThemes() { return boundingThemesMargin; }
  public boolean boundingThemesRespectAspectRatio() { return boundingThemesKeepAspect; }
  public double getBoundingThemesSizeHint() { return boundingThemesSizeHint; }
  public void setBoundingThemesSizeHint(double h) { boundingThemesSizeHint = h; }

  /** the first error a theme raised while the themes were prepared */
  public DataException getDataException() { return dataException; }
  public void setDataException(DataException e) { dataException = e; }
  public UserIdentity getUserIdentity() { return userIdentity; }
  public void setUserIdentity(UserIdentity u) { userIdentity = u; }

  /**
   * Handlers are kept in the order added, and the same handler may be added more than once.
   */
  public void addNsDpHandler(NsDpHandler h) { nsDpHandlers.add(h); }
  public void removeAllNsDpHandlers() { nsDpHandlers.clear(); }
  public Vector getNsDpHandlers() { return nsDpHandlers; }

  // ---------------------------------------------------------------- styles

  public void addDynamicStyle(String name, Style s)
  {
    // Names are stored upper-case so lookups ignore case. A null name or style is ignored, and a
    // second style of the same name replaces the first.
    if (name != null && s != null)
      dynamicStyles.put(name.toUpperCase(), s);
  }

  public Style getDynamicStyle(String name)
  {
    return name == null ? null : (Style) dynamicStyles.get(name.toUpperCase());
  }

  public Hashtable getDynamicStyles() { return dynamicStyles; }

  public void clearDynamicStyles()
  {
    // The memo is cleared too, so names that resolved to a removed dynamic style are looked up
    // again.
    dynamicStyles.clear();
    styleMemo.clear();
  }

  /** the styles looked up for the map being drawn (key: data source and name) */
  Hashtable getStyleMemo() { return styleMemo; }

  /** the style of the given name: a dynamic style, else one of the master data source */
  public Style resolveStyle(String name)
  {
    return MapMaker.getStyleWithName(name, masterDataSourceName, this);
  }

  // ---------------------------------------------------------------- rendering state

  public int getImageType() { return imageType; }

  public void setImageType(int type) throws VisException
  {
    // Six image types are accepted; any other throws VisException and leaves the current type
    // unchanged.
    if (type != BufferedImage.TYPE_INT_RGB && type != BufferedImage.TYPE_INT_ARGB &&
        type != BufferedImage.TYPE_INT_ARGB_PRE && type != BufferedImage.TYPE_3BYTE_BGR &&
        type != BufferedImage.TYPE_4BYTE_ABGR && type != BufferedImage.TYPE_INT_BGR)
      throw new VisException("unsupported image type: " + type);
    imageType = type;
  }

  public boolean isTransparent() { return transparent; }
  public void setTransparent(boolean b) { transparent = b; }
  public boolean getAntialiasing() { return antialiasing; }
  public void setAntialiasing(boolean b) { antialiasing = b; }
  public boolean isPDFformatRequest() { return pdfRequest; }
  public void setPDFformatRequest(boolean b) { pdfRequest = b; }
  /** a map tile: labels must stay inside the device window */
  public boolean isTileRequest() { return tileRequest; }
  public void setIsTileRequest(boolean b) { tileRequest = b; }
  public boolean isFOIRequest() { return foiRequest; }
  public void setIsFOIRequest(boolean b) { foiRequest = b; }

  /** rectangles taken by labels */
  public RectArray getCRArray() { return crArray; }
  public void setCRArray(RectArray r) { crArray = r; }
  /** rectangles taken by the markers of earlier themes */
  public RectArray getMarkerCRArray() { return markerCRArray; }
  /** rectangles taken by the markers of the theme being drawn */
  public RectArray getRenderedMarkerCRArray() { return renderedMarkerCRArray; }
  /** cased line features kept to be drawn together */
  public CasedLines getCasedLines() { return casedLines; }

  /** clears the collision arrays before a new map */
  public void resetConflictResolution()
  {
    // crArray gets a new object, so anyone holding the old one, such as one passed to setCRArray,
    // keeps it untouched. The two marker arrays and the cased lines are emptied in place.
    styleMemo.clear();
    crArray = new RectArray(64);
    markerCRArray.freeAll();
    renderedMarkerCRArray.freeAll();
    casedLines.clear();
  }

  /** numbers (type 0) or letters (type 1) drawn on point markers */
  public void enableMarkerSequence(int type) { markerSequenceType = type; }
  /**
   * Any type from 0 up enables sequences, and a negative type turns them off.
   */
  public boolean isMarkerSequenceEnabled() { return markerSequenceType >= 0; }
  public void resetMarkerSequence() { markerSequence = 0; }

  public String nextMarkerSequence()
  {
    // The counter is increased before use, so after resetMarkerSequence the first value is 1. Any
    // type other than 1 gives decimal numbers.
    int n = ++markerSequence;
    if (markerSequenceType != 1)
      return String.valueOf(n);
    StringBuffer sb = new StringBuffer();
    // Letters count in bijective base 26: 1 gives A, 26 gives Z and 27 gives AA. For 28, 27 % 26
    // gives B, then n becomes 27 / 26 = 1, which puts A in front, so the result is AB.
    for (; n > 0; n = (n - 1) / 26)
      sb.insert(0, (char) ('A' + (n - 1) % 26));
    return sb.toString();
  }

  public String getMapFileName() { return mapFileName; }
  public void setMapFileName(String s) { mapFileName = s; }
  public String getBgImageUrl() { return bgImageUrl; }
  public void setBgImageUrl(String s) { bgImageUrl = s; }
  public boolean isDisableMapPieces() { return disableMapPieces; }
  public void setDisableMapPieces(boolean b) { disableMapPieces = b; }

  /** draw the base map from the map tile cache of the same name */
  public void enableCachedBaseMap(String basemap)
  {
    // Passing null turns the cached base map off, the same as disableCachedBaseMap.
    cachedBaseMap = basemap != null;
    cachedBaseMapName = basemap;
  }

  public void disableCachedBaseMap()
  {
    cachedBaseMap = false;
    cachedBaseMapName = null;
  }

  public boolean useCachedBaseMap() { return cachedBaseMap; }
  public String getCachedBaseMapName() { return cachedBaseMapName; }
  public boolean snapToCachedZoomLevel() { return snapToCachedZoomLevel; }
  public void setSnapToCachedZoomLevel(boolean b) { snapToCachedZoomLevel = b; }

  // ---------------------------------------------------------------- decorations

  public String getTitle() { return title; }
  /**
   * Each decoration name and its Style object are stored separately; setting one leaves the other
   * as it is.
   */
  public void setTitle(String s) { title = s; }
  public String getTitleStyleName() { return titleStyleName; }
  public void setTitleStyleName(String s) { titleStyleName = s; }
  public Style getTitleStyle() { return titleStyle; }
  public void setTitleStyle(Style s) { titleStyle = s; }
  public String getFootnote() { return footnote; }
  public void setFootnote(String s) { footnote = s; }
  public String getFootnoteStyleName() { return footnoteStyleName; }
  public void setFootnoteStyleName(String s) { footnoteStyleName = s; }
  public Style getFootnoteStyle() { return footnoteStyle; }
  public void setFootnoteStyle(Style s) { footnoteStyle = s; }
  public ScaleBar getScaleBar() { return scaleBar; }
  public void setScaleBar(ScaleBar s) { scaleBar = s; }
  public NorthArrow getNorthArrow() { return northArrow; }
  public void setNorthArrow(NorthArrow n) { northArrow = n; }

  // ---------------------------------------------------------------- SVG

  public int getSVGZoomLevels() { return svgZoomLevels; }
  /**
   * The SVG setters store values as given, with no range checks.
   */
  public void setSVGZoomLevels(int n) { svgZoomLevels = n; }
  public double getSVGZoomFactor() { return svgZoomFactor; }
  public void setSVGZoomFactor(double f) { svgZoomFactor = f; }
  public double getSVGInitScale() { return svgInitScale; }
  public void setSVGInitScale(double s) { svgInitScale = s; }
  public boolean getSVGShowNavigationBar() { return svgNavigationBar; }
  public void setSVGShowNavigationBar(boolean b) { svgNavigationBar = b; }
  public boolean getSVGShowInfo() { return svgShowInfo; }
  public void setSVGShowInfo(boolean b) { svgShowInfo = b; }
  public String getSVGOnClick() { return svgOnClick; }
  public void setSVGOnClick(String s) { svgOnClick = s; }
  public String getSVGOnMouseMove() { return svgOnMouseMove; }
  public void setSVGOnMouseMove(String s) { svgOnMouseMove = s; }
  public boolean getSVGLayersOnly() { return svgLayersOnly; }
  public void setSVGLayersOnly(boolean b) { svgLayersOnly = b; }
  public boolean getSVGStyles() { return svgStyles; }
  public void setSVGStyles(boolean b) { svgStyles = b; }
  public boolean getSVGLabels() { return svgLabels; }
  public void setSVGLabels(boolean b) { svgLabels = b; }
  public boolean getSVGInDevCoordSys() { return svgInDevCoordSys; }
  public void setSVGInDevCoordSys(boolean b) { svgInDevCoordSys = b; }
  public String getSVGOnRectangleSelect() { return svgOnRectangleSelect; }
  public void setSVGOnRectangleSelect(String s) { svgOnRectangleSelect = s; }
  public String getSVGOnPolygonSelect() { return svgOnPolygonSelect; }
  public void setSVGOnPolygonSelect(String s) { svgOnPolygonSelect = s; }
  public String getSVGInfoFont() { return svgInfoFont; }
  public void setSVGInfoFont(String s) { svgInfoFont = s; }
}
