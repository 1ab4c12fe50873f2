/*
 * Renders maps from state shared between calls. Each render starts with `setupContext`, which sets
 * the query window, scale, projection and data-to-device transform in the context. It also clears
 * the conflict arrays, live features and rendered theme names, so the getters report only the last
 * map. The fetch, drawing and label steps then read that transform from the context. `render` and
 * `renderSVG` are synchronized because they reuse the instance's context and image. The static
 * fields hold server-wide settings (logo, title, footnote, image renderers and geometry flags)
 * that every instance reads.
 */
package oracle.sdovis;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.ThemeDescriptor;
import oracle.mapviewer.share.MapBounds;
import oracle.mapviewer.share.NorthArrow;
import oracle.mapviewer.share.ScaleBar;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleText;
import oracle.sdovis.stylex.HeatMapStyle;
import oracle.sdovis.theme.GeoRasterThemeProducer;
import oracle.sdovis.theme.ImageDataProducer;
import oracle.sdovis.theme.ThemeDataProducer;
import oracle.sdovis.theme.WMSMapThemeProducer;

/**
 * The map renderer. It holds the themes of a map (in its VisContext) and
 * renders them for a query window: each theme's producer fetches the
 * theme's data for the window, the features are projected to the device and
 * drawn with their styles, theme by theme; then the labels, and last the
 * legend, scale bar, north arrow, title, footnote and logo. The map can go to
 * an image, to any Graphics2D (PDF), or to SVG.
 */
public class MapMaker
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  // ---- settings of all map makers (server configuration)
  private static final Hashtable customImageRenderers = new Hashtable();
  /**
   * Server-wide decorations. A map's own title and footnote, taken from the context or set with
   * `setMapTitle`, take precedence over these.
   */
  private static CustomLogo globalLogo;
  private static String globalTitle, globalTitleFont, globalTitlePos;
  private static String globalFootnote, globalFootnoteFont, globalFootnotePos;
  private static boolean fastUnpickle, localAdjustment, ugp;

  /**
   * Holds the themes, styles and per-map state; every rendering step reads and writes it.
   */
  protected VisContext ctx = new VisContext();
  /**
   * The device window: an offset and a size in pixels. The size defaults to 500 by 375 until
   * `setDeviceSize` is called.
   */
  protected int devX, devY, devW = 500, devH = 375;
  protected Color bgColor = VisContext.DEFAULT_MAP_BACKGROUND;
  protected boolean antiAliasing, imageScaling = true;
  protected Image bgImage;
  protected Legend legend;
  protected String mapTitle;
  protected BufferedImage image;
  /**
   * Filled while drawing clickable themes to an image. It is cleared at the start of each render.
   */
  protected Vector liveFeatures = new Vector();
  protected Vector renderedThemes = new Vector();
  protected String masterDataSource;
  protected int masterSRID;

  public MapMaker()
  {
  }

  // ================================================================ statics

  /** true if the window is the full extent (an infinite bound) */
  public static boolean isSpecial(double xl, double yl, double xh, double yh)
  {
    // The whole-world window used by `prepareThemes` has infinite bounds, so this test tells it
    // apart from a real extent. A NaN x bound also counts as special.
    return Double.isInfinite(xl) || Double.isInfinite(yl) || Double.isInfinite(xh) ||
           Double.isInfinite(yh) || Double.isNaN(xl) || Double.isNaN(xh);
  }

  public static void addCustomImageRenderer(CustomImageRenderer r, String format)
  {
    // Formats are stored in upper case, so lookups by any case find the same renderer.
    if (r != null && format != null)
      customImageRenderers.put(format.toUpperCase(), r);
  }

  public static CustomImageRenderer getCustomImageRenderer(String format)
  {
    return format == null ? null : (CustomImageRenderer) customImageRenderers.get(format.toUpperCase());
  }

  public static void setGlobalCustomLogo(String path, String pos)
  {
    globalLogo = path == null ? null : new CustomLogo(path, pos);
  }

  public static void setGlobalMapTitle(String s) { globalTitle = s; }
  public static void setGlobalMapTitleFont(String s) { globalTitleFont = s; }
  public static void setGlobalMapTitlePos(String s) { globalTitlePos = s; }
  public static void setGlobalMapFootnote(String s) { globalFootnote = s; }
  public static void setGlobalMapFootnoteFont(String s) { globalFootnoteFont = s; }
  public static void setGlobalMapFootnotePos(String s) { globalFootnotePos = s; }

  /** geometries read without the fast unpickler (configuration no_unpickler) */
  public static void setFastUnpickle(boolean b) { fastUnpickle = b; }
  public static boolean getFastUnpickle() { return fastUnpickle; }

  /** geodetic data shifted by whole turns to the map window (allow_local_adjustment) */
  public static void setLocalAdjustment(boolean b) { localAdjustment = b; }
  public static boolean getLocalAdjustment() { return localAdjustment; }

  /** geodetic maps drawn in the globular projection (use_globular_projection) */
  public static void setUGP(boolean b) { ugp = b; }
  public static boolean getUGP() { return ugp; }

  /**
   * The style of the given name: a dynamic style of the context, else the
   * style of the data source (the context's master data source if none given),
   * with the styles it refers to resolved.
   */
  public static Style getStyleWithName(String name, String dataSource, VisContext ctx)
  {
    if (name == null || name.length() == 0) // an absent attribute of a request reads as ""
      return null;
    // Dynamic styles of the context win over built-in styles, and both win over data source
    // styles. None of these three is memoized.
    Style s = ctx == null ? null : ctx.getDynamicStyle(name);
    if (s == null)
      s = BuiltinStyles.get(name);
    if (s != null)
      return s;
    if (dataSource == null && ctx != null)
      dataSource = ctx.getMasterDataSourceName();
    // The memo key joins the data source and the upper-cased name. Names differing only in case
    // share one memo entry within a context.
    String key = dataSource + "|" + name.toUpperCase();
    if (ctx != null && ctx.getStyleMemo().get(key) != null)
      return (Style) ctx.getStyleMemo().get(key);
    StyleCache cache = dataSource == null ? null : DSManager.getStyleCache(dataSource);
    if (cache == null)
      return null;
    s = cache.get(name);
    if (s != null)
    {
      // The style's references to other styles are resolved against the same cache and the dynamic
      // styles. The result is memoized per context, so the cache is read once per name and map.
      s.resolveStyles(cache, ctx == null ? null : ctx.getDynamicStyles());
      if (ctx != null)
        ctx.getStyleMemo().put(key, s);
    }
    return s;
  }

  /** the data units of map height per inch of device height, for a map of the given height */
  public static double computeScale(double size, int deviceHeight)
  {
    if (deviceHeight <= 0 || Double.isNaN(size) || Double.isInfinite(size))
      return Double.POSITIVE_INFINITY;
    // Divides the map height by the device height in inches. For example, at 100 DPI a 500 px
    // device is 5 inches, so a map 1000 units high gives 200 units per inch. A zero height or an
    // infinite size gives an infinite scale.
    return size / ((double) deviceHeight / SRSConstants.getDPI());
  }

  // ================================================================ settings

  public VisContext getVisContext() { return ctx; }

  public int getDeviceWidth() { return devW; }
  public int getDeviceHeight() { return devH; }

  public void setDeviceSize(int x, int y, int w, int h)
  {
    devX = x;
    devY = y;
    // Sizes below 1 become 1, so the aspect ratio divisions elsewhere never divide by zero.
    devW = Math.max(1, w);
    devH = Math.max(1, h);
    // Drops the image so that the next `getImage` allocates one of the new size.
    image = null;
  }

  /** sets the device size and allocates the map image */
  public void setDeviceSize2(int x, int y, double w, double h) throws VisException
  {
    setDeviceSize(x, y, (int) Math.round(w), (int) Math.round(h));
    try
    {
      // Allocates at once, so a size too large for memory fails here as a VisException rather than
      // during rendering.
      getImage();
    }
    catch (OutOfMemoryError e)
    {
      image = null;
      throw new VisException("cannot allocate a map image of " + devW + "x" + devH, e);
    }
  }

  public Color getBackgroundColor() { return bgColor; }
  public void setBackgroundColor(Color c) { bgColor = c; }
  public boolean getAntiAliasing() { return antiAliasing; }
  public void setAntiAliasing(boolean b) { antiAliasing = b; }
  public boolean getImageScaling() { return imageScaling; }
  /** raster images are scaled smoothly (bicubic) rather than by nearest neighbour */
  public void setImageScaling(boolean b) { imageScaling = b; }
  public Image getBackgroundImage() { return bgImage; }
  public void setBackgroundImage(Image i) { bgImage = i; }
  public Legend getLegend() { return legend; }
  public void setLegend(Legend l) { legend = l; }
  public void setMapTitle(String t) { mapTitle = t; }

  public String getMasterDataSource() { return masterDataSource; }

  public void setMasterDataSource(String ds)
  {
    masterDataSource = ds;
    // The name also goes to the context, which `getStyleWithName` uses when no data source is
    // given.
    ctx.setMasterDataSourceName(ds);
  }

  public int getMasterSrid() { return masterSRID; }

  public void setMasterSRID(int srid)
  {
    masterSRID = srid;
    ctx.setMasterDataSourceName(masterDataSource);
    ctx.setMasterSRID(srid);
  }

  public SRS getSRS() { return ctx.getSrs(); }

  public void clearRotation() { ctx.setRotation(0); }

  /** the data to device transform of the last map */
  public AffineTransform getAffineTransform() { return ctx.getAffineXF(); }

  /** the query window of the last map */
  public Rectangle2D getQueryWindow() { return ctx.getQueryWindow(); }

  public Vector getLiveFeatureVector() { return liveFeatures; }
  public void clearLiveFeatures() { liveFeatures.clear(); }

  /** the names of the themes of the last map (those that drew something, unless all) */
  public String[] getRenderedThemes(boolean all)
  {
    // With all, the names of every theme in list order; otherwise only those that drew something
    // in the last render.
    Vector v = all ? themeNames() : renderedThemes;
    return (String[]) v.toArray(new String[v.size()]);
  }

  private Vector themeNames()
  {
    Vector v = new Vector();
    for (int i = 0; i < getNumThemes(); i++)
      v.add(getTheme(i).getName());
    return v;
  }

  // ================================================================ themes

  public Vector getThemes() { return ctx.getThemeList().getThemes(); }
  public int getNumThemes() { return getThemes().size(); }
  public Theme getTheme(int i) { return i < 0 || i >= getNumThemes() ? null : (Theme) getThemes().get(i); }
  public Theme getTheme(String name) { return ctx.getThemeList().getTheme(name); }

  /** inserts the theme at the index (appends it past the end) */
  public void addTheme(Theme t, int index)
  {
    Vector v = getThemes();
    // An index out of range, such as -1, appends the theme rather than failing.
    if (index < 0 || index > v.size())
      v.add(t);
    else
      v.insertElementAt(t, index);
  }

  public void addTheme(Theme t)
  {
    addTheme(t, -1);
  }

  public void removeAllThemes()
  {
    Vector v = getThemes();
    // Local themes are removed without destroy, so their in-memory features are left to the code
    // that supplied them.
    for (int i = 0; i < v.size(); i++)
      if (!(v.get(i) instanceof LocalTheme))
        ((Theme) v.get(i)).destroy();
    v.clear();
  }

  /** frees the data of the themes and the state of the last map */
  public void clear()
  {
    // Unlike `removeAllThemes`, the themes stay in the list and can be fetched again on the next
    // render.
    Vector v = getThemes();
    for (int i = 0; i < v.size(); i++)
      if (!(v.get(i) instanceof LocalTheme))
        ((Theme) v.get(i)).destroy();
    liveFeatures.clear();
    renderedThemes.clear();
    ctx.resetConflictResolution();
  }

  /**
   * Fetches the data of all themes for the context's query window. A theme
   * that fails is logged and left empty; the first error is kept in the
   * context.
   */
  public void prepareThemes(VisContext vc)
  {
    // Resets the error so that only a failure of this fetch is reported.
    vc.setDataException(null);
    Rectangle2D qw = vc.getQueryWindow();
    // With no window, the data is fetched for an unbounded window with infinite bounds, which
    // `isSpecial` recognizes.
    if (qw == null)
      qw = new Rectangle2D.Double(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
                                  Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    Vector v = vc.getThemeList().getThemes();
    for (int i = 0; i < v.size(); i++)
    {
      Theme t = (Theme) v.get(i);
      try
      {
        // Each theme is fetched on its own. A failure is logged and the loop goes on, so one bad
        // theme leaves only itself empty. Runtime errors are wrapped so the context always holds a
        // DataException.
        t.prepareData(qw, vc);
      }
      catch (DataException e)
      {
        log.log(Level.WARNING, "cannot fetch data of theme " + t.getName(), e);
        if (vc.getDataException() == null)
          vc.setDataException(e);
      }
      catch (RuntimeException e)
      {
        log.log(Level.WARNING, "cannot fetch data of theme " + t.getName(), e);
        if (vc.getDataException() == null)
          vc.setDataException(new DataException(e));
      }
    }
    // A second loop, so each producer's post step runs only after every theme has finished
    // fetching.
    for (int i = 0; i < v.size(); i++)
      if (((Theme) v.get(i)).getProducer() != null)
        ((Theme) v.get(i)).getProducer().postPreparation(vc);
  }

  /** before the themes are prepared: nothing to do but check the providers are there */
  public void beginHandlingNSProviders(VisContext vc, Vector themes)
  {
    Vector h = vc.getNsDpHandlers();
    for (int i = 0; i < h.size(); i++)
      if (NSDataProviderMgr.getProvider(((NsDpHandler) h.get(i)).getInfo().getDpId()) == null)
        log.warning("non-spatial data provider not registered: " +
                    ((NsDpHandler) h.get(i)).getInfo().getDpId());
  }

  /** joins the non-spatial data of the context's providers to their themes */
  public void endHandlingNSProviders(VisContext vc, Vector themes)
  {
    Vector h = vc.getNsDpHandlers();
    if (h.size() == 0)
      return;
    // A null list means all themes of the context. Each handler is offered every theme and joins
    // only those it handles.
    Vector v = themes != null ? themes : vc.getThemeList().getThemes();
    for (int i = 0; i < h.size(); i++)
      for (int j = 0; j < v.size(); j++)
        if (((NsDpHandler) h.get(i)).handles((Theme) v.get(j)))
        {
          try
          {
            ((NsDpHandler) h.get(i)).join((Theme) v.get(j));
          }
          catch (DataException e)
          {
            log.log(Level.WARNING, e.getMessage(), e);
            // Join errors are recorded the same way as fetch errors: the first one is kept and the
            // rest are only logged.
            if (vc.getDataException() == null)
              vc.setDataException(e);
          }
        }
  }

  /**
   * The extent of the bounding themes (fetched for the whole world), widened
   * by the margin, or null if they have no data.
   */
  public Rectangle2D prepareBoundingThemes(VisContext vc) throws DataException
  {
    String[] names = vc.getBoundingThemes();
    if (names == null)
      return null;
    Rectangle2D all = new Rectangle2D.Double(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
                                             Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    vc.setScale(null, null); // fetched whole, at no scale: the themes' scale limits don't apply
    Rectangle2D mbr = null;
    for (int i = 0; i < names.length; i++)
    {
      // Names are trimmed. Unknown names and themes without a producer are skipped, as are themes
      // that report no data extent.
      Theme t = getTheme(names[i] == null ? null : names[i].trim());
      if (t == null || t.getProducer() == null)
        continue;
      t.prepareData(all, vc);
      double[] m = t.getProducer().getDataMBR();
      if (m == null)
        continue;
      Rectangle2D r = new Rectangle2D.Double(m[0], m[1], m[2] - m[0], m[3] - m[1]);
      if (mbr == null)
        mbr = r;
      else
        mbr.add(r);
    }
    if (mbr == null)
      return null;
    double margin = vc.getBorderMarginForBoundingThemes();
    // A single point has zero extent; a floor of 1e-9 keeps the later aspect ratio division
    // finite. The size hint replaces it only when both width and height are zero.
    double w = Math.max(mbr.getWidth(), 1e-9), h = Math.max(mbr.getHeight(), 1e-9);
    if (vc.getBoundingThemesSizeHint() > 0 && mbr.getWidth() == 0 && mbr.getHeight() == 0)
      w = h = vc.getBoundingThemesSizeHint();
    // The margin is a fraction added on each side. Width 100 with margin 0.1 becomes 120.
    w *= 1 + 2 * margin;
    h *= 1 + 2 * margin;
    if (vc.boundingThemesRespectAspectRatio())
    {
      // Widens the narrower dimension to the device aspect and never shrinks either one. On a 500
      // by 375 device (aspect 1.333), 120 by 60 has w/h = 2, so h becomes 90.
      double aspect = (double) devW / devH;
      if (w / h < aspect)
        w = h * aspect;
      else
        h = w / aspect;
    }
    return new Rectangle2D.Double(mbr.getCenterX() - w / 2, mbr.getCenterY() - h / 2, w, h);
  }

  // ================================================================ rendering entry points

  public Image renderMap() throws DataException { return render(defaultWindow(), null); }

  public Image renderMap(MapBounds mb) throws DataException { return render(window(mb), null); }

  public Image renderMap(double cx, double cy, double size) throws DataException
  {
    return render(window(cx, cy, size), null);
  }

  public Image renderMap(double x1, double y1, double x2, double y2) throws DataException
  {
    return render(window(x1, y1, x2, y2), null);
  }

  public Image renderMap(Graphics2D g) throws DataException { return render(defaultWindow(), g); }

  public Image renderMap(MapBounds mb, Graphics2D g) throws DataException { return render(window(mb), g); }

  public Image renderMap(double cx, double cy, double size, Graphics2D g) throws DataException
  {
    return render(window(cx, cy, size), g);
  }

  public Image renderMap(double x1, double y1, double x2, double y2, Graphics2D g)
    throws DataException
  {
    return render(window(x1, y1, x2, y2), g);
  }

  public void renderSVGMap(Writer w, boolean tiny) throws DataException, IOException
  {
    renderSVG(defaultWindow(), w, tiny);
  }

  public void renderSVGMap(Writer w, MapBounds mb, boolean tiny) throws DataException, IOException
  {
    renderSVG(window(mb), w, tiny);
  }

  public void renderSVGMap(Writer w, double cx, double cy, double size, boolean tiny)
    throws DataException, IOException
  {
    renderSVG(window(cx, cy, size), w, tiny);
  }

  public void renderSVGMap(Writer w, double x1, double y1, double x2, double y2, boolean tiny)
    throws DataException, IOException
  {
    renderSVG(window(x1, y1, x2, y2), w, tiny);
  }

  // ---- windows

  protected Rectangle2D window(double cx, double cy, double size)
  {
    // The size is the window height, and the width follows the device aspect. Size 300 on 500 by
    // 375 gives a window 400 wide.
    double w = size * devW / devH;
    return new Rectangle2D.Double(cx - w / 2, cy - size / 2, w, size);
  }

  protected Rectangle2D window(double x1, double y1, double x2, double y2)
  {
    // The corners may come in any order.
    return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  protected Rectangle2D window(MapBounds mb)
  {
    if (mb.getType() == MapBounds.CENTER_SIZE)
      return window(mb.getCenterX(), mb.getCenterY(), mb.getSize());
    if (mb.getType() == MapBounds.CENTER_SCALE)
    {
      // a ratio scale 1:n shows n inches of ground per inch of device
      double mpu = ctx.getSrs().getRatioScale(1, null) * 0.0254;
      // The device height in inches, times the scale, is ground inches; times 0.0254 it is meters;
      // divided by meters per unit it is data units. At scale 10000 and 5 device inches, that is
      // 50000 inches, 1270 m, and 1270 units at one meter per unit.
      double size = mb.getScale() * ((double) devH / SRSConstants.getDPI()) * 0.0254 /
                    (mpu > 0 ? mpu : 1);
      return window(mb.getCenterX(), mb.getCenterY(), size);
    }
    Rectangle2D r = window(mb.getMinX(), mb.getMinY(), mb.getMaxX(), mb.getMaxY());
    if (mb.keepAspectRatio() && r.getHeight() > 0)
    {
      // Grows the narrower side to the device aspect around the same center. On 500 by 375, 100 by
      // 100 becomes 133.3 by 100 and 200 by 100 becomes 200 by 150.
      double w = Math.max(r.getWidth(), r.getHeight() * devW / devH);
      double h = w * devH / devW;
      r.setRect(r.getCenterX() - w / 2, r.getCenterY() - h / 2, w, h);
    }
    return r;
  }

  /** the bounding themes' extent, else the last window, else the extent of all data */
  protected Rectangle2D defaultWindow() throws DataException
  {
    // The bounding themes are tried first, then the last window if it is a real extent, and only
    // then a full fetch.
    Rectangle2D r = ctx.getBoundingThemes() == null ? null : prepareBoundingThemes(ctx);
    if (r == null && ctx.getQueryWindow() != null && !isSpecial(ctx.getQueryWindow().getMinX(),
        ctx.getQueryWindow().getMinY(), ctx.getQueryWindow().getMaxX(), ctx.getQueryWindow().getMaxY()))
      r = ctx.getQueryWindow();
    if (r != null)
      return r;
    // Clearing the window and scale makes `prepareThemes` fetch the whole world at no scale, so
    // scale limits do not hide data.
    ctx.setQueryWindow(null);
    ctx.setScale(null, null);
    prepareThemes(ctx);
    for (int i = 0; i < getNumThemes(); i++)
    {
      ThemeDataProducer p = getTheme(i).getProducer();
      double[] m = p == null ? null : p.getDataMBR();
      if (m == null || isSpecial(m[0], m[1], m[2], m[3]))
        continue;
      Rectangle2D d = new Rectangle2D.Double(m[0], m[1], m[2] - m[0], m[3] - m[1]);
      if (r == null)
        r = d;
      else
        r.add(d);
    }
    // With no data at all, the window is the full longitude and latitude range.
    if (r == null)
      return new Rectangle2D.Double(-180, -90, 360, 180);
    double w = Math.max(r.getWidth(), 1e-9), h = Math.max(r.getHeight(), 1e-9);
    // Same fit as in `prepareBoundingThemes`, but with no margin.
    if (w / h < (double) devW / devH)
      w = h * devW / devH;
    else
      h = w * devH / devW;
    return new Rectangle2D.Double(r.getCenterX() - w / 2, r.getCenterY() - h / 2, w, h);
  }

  // ================================================================ the rendering

  protected BufferedImage getImage()
  {
    int type = ctx.getImageType();
    // Raster-only maps always get an alpha channel, so `drawBackground` can clear them to
    // transparent.
    if (ctx.getRenderRasterOnly())
      type = BufferedImage.TYPE_INT_ARGB;
    // The image is reused across renders unless the size or type changed. Callers must not keep a
    // returned image while rendering again.
    if (image == null || image.getWidth() != devW || image.getHeight() != devH || image.getType() != type)
      image = new BufferedImage(devW, devH, type);
    return image;
  }

  /** sets the windows, scale, projection and transform of the context for the query window */
  protected void setupContext(Rectangle2D qw)
  {
    Rectangle2D c = ctx.getQueryWindowConstraint();
    // Only the center is constrained. It is clamped into the constraint rectangle and the size is
    // kept. With a constraint x range of 0..100, a center at 130 moves to 100.
    if (c != null && !c.contains(qw.getCenterX(), qw.getCenterY()))
    {
      double cx = Math.max(c.getMinX(), Math.min(c.getMaxX(), qw.getCenterX()));
      double cy = Math.max(c.getMinY(), Math.min(c.getMaxY(), qw.getCenterY()));
      qw = new Rectangle2D.Double(cx - qw.getWidth() / 2, cy - qw.getHeight() / 2, qw.getWidth(), qw.getHeight());
    }
    // The scale is computed for a device window at the origin. The viewport below uses the device
    // offset.
    Rectangle2D dw = new Rectangle2D.Double(0, 0, devW, devH);
    ctx.setQueryWindow(qw);
    ctx.setDeviceWindow(dw);
    ctx.setScale(qw, dw);
    if (masterDataSource != null)
      ctx.setMasterDataSourceName(masterDataSource);
    Rectangle2D view = qw;
    ctx.setProjection(null);
    // Globular projection is used only for finite geodetic windows. If no projected box comes
    // back, the plain window is kept and the projection stays null.
    if (ugp && ctx.getSrs().isGeodetic() &&
        !isSpecial(qw.getMinX(), qw.getMinY(), qw.getMaxX(), qw.getMaxY()))
    {
      Proj p = new Proj(qw.getCenterX(), qw.getCenterY());
      Rectangle2D pv = p.getBoundingBox(qw, new Rectangle(devW, devH));
      if (pv != null)
      {
        ctx.setProjection(p);
        view = pv;
      }
    }
    XFViewPort vp = ctx.getViewportTransform();
    vp.setStrict(true);
    vp.setDataView(view);
    vp.setDeviceView(new Rectangle(devX, devY, devW, devH));
    ctx.setAffineXF(vp.getAffineTransform());
    // Resets the per-map state, so labels, live features and rendered theme names never carry over
    // from an earlier map.
    ctx.resetConflictResolution();
    liveFeatures.clear();
    renderedThemes.clear();
  }

  /**
   * Renders the map for the query window onto the given graphics, or onto
   * the map image (returned) when none is given.
   */
  protected synchronized Image render(Rectangle2D qw, Graphics2D target) throws DataException
  {
    setupContext(qw);
    // A caller's graphics draws no image, so null is returned in that case. Only graphics created
    // here are disposed at the end.
    BufferedImage img = target == null ? getImage() : null;
    Graphics2D g = target != null ? target : img.createGraphics();
    try
    {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasing || ctx.getAntialiasing()
                         ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, imageScaling
                         ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                         : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      drawBackground(g, img);
      // With no query, the themes draw whatever data they already hold.
      if (!ctx.getNoQuery())
      {
        prepareThemes(ctx);
        endHandlingNSProviders(ctx, null);
      }
      drawThemes(g);
      // Labels come after every theme, so no later theme covers them. Decorations come last, on
      // top of everything.
      drawLabels(g);
      if (!ctx.getRenderRasterOnly())
        drawDecorations(g);
    }
    finally
    {
      if (target == null)
        g.dispose();
    }
    return img;
  }

  protected void drawBackground(Graphics2D g, BufferedImage img)
  {
    // Raster-only maps, or maps with no background color, are cleared to transparent. That is
    // possible only on the map image, so with a caller's graphics nothing is painted.
    boolean clear = ctx.getRenderRasterOnly() || bgColor == null;
    if (clear && img != null)
    {
      Composite c = g.getComposite();
      g.setComposite(AlphaComposite.Clear);
      g.fillRect(0, 0, devW, devH);
      g.setComposite(c);
    }
    else if (!clear)
    {
      g.setColor(bgColor);
      g.fillRect(devX, devY, devW, devH);
    }
    if (bgImage != null && !ctx.getRenderRasterOnly())
      g.drawImage(bgImage, devX, devY, devW, devH, null);
  }

  protected void drawThemes(Graphics2D g)
  {
    VectorRenderer vr = new VectorRenderer();
    vr.prepare(ctx);
    Vector v = getThemes();
    for (int i = 0; i < v.size(); i++)
    {
      Theme t = (Theme) v.get(i);
      ThemeDataProducer p = t.getProducer();
      if (p == null)
        continue;
      Composite comp = g.getComposite();
      // Only opacities in [0, 1) change the composite. The previous composite is restored in
      // finally, so opacity never leaks into the next theme.
      float opacity = t.getDecorator().getOpacity();
      if (opacity >= 0 && opacity < 1)
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
      try
      {
        // Images are tried first. The theme's features are drawn only when no image was drawn and
        // the producer holds data.
        if (drawImages(g, t) > 0)
          renderedThemes.add(t.getName());
        else if (p.size() > 0)
        {
          drawFeatures(g, t);
          renderedThemes.add(t.getName());
        }
      }
      catch (RuntimeException e)
      {
        log.log(Level.WARNING, "cannot draw theme " + t.getName(), e);
      }
      finally
      {
        g.setComposite(comp);
      }
    }
  }

  /* draws the features of a vector theme, noting live features of clickable themes */
  private void drawFeatures(Graphics2D g, Theme t)
  {
    StyledFeature[] fs = t.getStyledFeatures();
    if (fs == null || fs.length == 0)
      return;
    AffineTransform at = ctx.getAffineXF();
    // The first feature's style decides whether the whole theme is drawn as a heat map.
    Style first = VectorRenderer.getFeatureStyle(fs[0], ctx);
    if (!t.drawsFeatures())
    {
      // Themes that do not draw features still get device shapes for the current transform, though
      // nothing is painted.
      for (int i = 0; i < fs.length; i++)
        if (fs[i] != null)
          fs[i].buildShapeFromGeometry(at);
      return;
    }
    if (first instanceof HeatMapStyle)
    {
      HeatMapRenderer.renderHeatMap(g, t, ctx);
      return;
    }
    boolean live = t.getDecorator() instanceof ThemeDescriptor &&
                   ((ThemeDescriptor) t.getDecorator()).clickable;
    for (int i = 0; i < fs.length; i++)
    {
      if (fs[i] == null)
        continue;
      fs[i].buildShapeFromGeometry(at);
      VectorRenderer.renderStyledFeature(g, fs[i], ctx);
      // A live feature is noted only once its shape has device bounds.
      if (live && fs[i].shpMBR != null)
        liveFeatures.add(new LiveFeature(t.getName(), fs[i], fs[i].shpMBR));
    }
    // Cased lines gathered while drawing this theme's features are drawn after all of them, then
    // cleared so the next theme starts empty.
    if (ctx.getCasedLines().size() > 0)
    {
      ctx.getCasedLines().renderCasedLines(g, ctx);
      ctx.getCasedLines().clear();
    }
  }

  /* draws the images of a raster theme; returns how many were drawn (0 for other themes) */
  private int drawImages(Graphics2D g, Theme t)
  {
    ThemeDataProducer p = t.getProducer();
    AffineTransform at = ctx.getAffineXF();
    int n = 0;
    if (p instanceof WMSMapThemeProducer)
    {
      Image im = ((WMSMapThemeProducer) p).getWMSMap();
      if (im != null)
      {
        // the WMS image is made for the whole device window
        g.drawImage(im, devX, devY, devW, devH, null);
        n++;
      }
      return n;
    }
    if (p instanceof GeoRasterThemeProducer)
    {
      GeoRasterThemeProducer gp = (GeoRasterThemeProducer) p;
      double[][] mbrs = gp.getMBRs();
      Shape clip = g.getClip();
      JSDOGeometry mask = gp.getPolygonMask();
      // The mask clip is added to the current clip and removed at the end by restoring the saved
      // clip.
      if (mask != null)
        g.clip(mask.createShape(at));
      for (int i = 0; mbrs != null && i < mbrs.length; i++)
      {
        RenderedImage ri = gp.getRenderedImage(i);
        if (ri == null || mbrs[i] == null)
          continue;
        AffineTransform old = g.getTransform();
        // Each tile's data extent (minX, minY, maxX, maxY) is turned into its device box.
        Rectangle2D d = at.createTransformedShape(new Rectangle2D.Double(
            mbrs[i][0], mbrs[i][1], mbrs[i][2] - mbrs[i][0], mbrs[i][3] - mbrs[i][1])).getBounds2D();
        double rot = gp.getImageRotation(i);
        if (rot != 0)
        {
          // a grid turned against the map axes: the image turned about its middle, clipped
          // to the raster's extent
          JSDOGeometry rm = gp.getImageRotationMask(i);
          if (rm != null)
            g.clip(rm.createShape(at));
          g.rotate(Math.toRadians(rot), d.getCenterX(), d.getCenterY());
        }
        // Maps image pixels onto the device box. A 256 by 256 tile on a 512 by 128 box is scaled
        // by 2 and 0.5.
        AffineTransform it = AffineTransform.getTranslateInstance(d.getX(), d.getY());
        it.scale(d.getWidth() / ri.getWidth(), d.getHeight() / ri.getHeight());
        if (gp.isImageFlipped(i))
        {
          // Mirrors the image vertically: y becomes height minus y, so the rows are drawn
          // bottom-up.
          it.translate(0, ri.getHeight());
          it.scale(1, -1);
        }
        g.drawRenderedImage(ri, it);
        g.setTransform(old);
        if (rot != 0)
        {
          // The rotation mask was added to the clip, so the clip is rebuilt from the saved one
          // plus the polygon mask before the next tile.
          g.setClip(clip);
          if (mask != null)
            g.clip(mask.createShape(at));
        }
        n++;
      }
      g.setClip(clip);
      return n;
    }
    if (p instanceof ImageDataProducer)
    {
      ImageDataProducer ip = (ImageDataProducer) p;
      for (int i = 0; i < ip.getImageCount(); i++)
      {
        Image im = ip.getImage(i);
        double[] m = ip.getImageMBR(i);
        if (im == null || m == null)
          continue;
        Rectangle2D d = at.createTransformedShape(
            new Rectangle2D.Double(m[0], m[1], m[2] - m[0], m[3] - m[1])).getBounds2D();
        // Plain images are drawn at their device box rounded to whole pixels.
        g.drawImage(im, (int) Math.round(d.getX()), (int) Math.round(d.getY()),
                    (int) Math.round(d.getWidth()), (int) Math.round(d.getHeight()), null);
        n++;
      }
    }
    return n;
  }

  /* labels the features of the vector themes, themes in order */
  protected void drawLabels(Graphics2D g)
  {
    VectorRenderer vr = new VectorRenderer();
    Vector v = getThemes();
    float[] pad = new float[6];
    // point labels keep clear of all markers drawn
    ctx.getMarkerCRArray().addAll(ctx.getRenderedMarkerCRArray());
    ctx.getRenderedMarkerCRArray().freeAll();
    for (int i = 0; i < v.size(); i++)
    {
      Theme t = (Theme) v.get(i);
      // Labels are skipped for hidden, raster and producer-less themes.
      if (!t.isShowLabels() || t.getProducer() == null || t.isRasterTheme())
        continue;
      StyledFeature[] fs = t.getStyledFeatures();
      if (fs == null)
        continue;
      boolean always = t.getDecorator().isLabelAlwaysOn();
      // With no repetitive labels, a text is skipped once it has been placed. It is recorded only
      // when placing succeeds, so a feature with the same text that failed can still be tried
      // later.
      HashSet done = t.getDecorator().getNoRepetitiveLabel() ? new HashSet() : null;
      for (int j = 0; j < fs.length; j++)
      {
        if (fs[j] == null || fs[j].getLabel() == null || fs[j].getLabel().length() == 0)
          continue;
        if (done != null && done.contains(fs[j].getLabel()))
          continue;
        try
        {
          // The flag tells the renderer which feature is the theme's last.
          if (vr.labelStyledFeature(g, fs[j], pad, always, j == fs.length - 1, ctx) && done != null)
            done.add(fs[j].getLabel());
        }
        catch (Exception e)
        {
          log.finer("cannot label feature " + fs[j].getID() + ": " + e.getMessage());
        }
      }
    }
  }

  // ================================================================ decorations

  protected void drawDecorations(Graphics2D g)
  {
    if (legend != null)
      legend.draw(g, ctx, new Rectangle(devX, devY, devW, devH));
    if (ctx.getScaleBar() != null)
      drawScaleBar(g, ctx.getScaleBar());
    if (ctx.getNorthArrow() != null)
      drawNorthArrow(g, ctx.getNorthArrow());
    // The context's title wins over the map title, which wins over the global title.
    String title = ctx.getTitle() != null ? ctx.getTitle() : mapTitle != null ? mapTitle : globalTitle;
    if (title != null && title.length() > 0) // an empty title (map tiles) shows none
      drawNote(g, title, textStyle(ctx.getTitleStyle(), ctx.getTitleStyleName()),
               globalTitleFont, "Dialog Bold 16", globalTitlePos == null ? "NORTH" : globalTitlePos);
    String note = ctx.getFootnote() != null ? ctx.getFootnote() : globalFootnote;
    if (note != null && note.length() > 0)
      drawNote(g, note, textStyle(ctx.getFootnoteStyle(), ctx.getFootnoteStyleName()),
               globalFootnoteFont, "Dialog Plain 10",
               globalFootnotePos == null ? "SOUTH_WEST" : globalFootnotePos);
    CustomLogo logo = globalLogo;
    Image li = logo == null ? null : logo.getLogo();
    if (li != null)
    {
      int w = li.getWidth(null), h = li.getHeight(null);
      // The logo goes at the configured position 4 px from the edges, bottom-right by default.
      Point2D p = place(logo.getPositionHint() == null ? "SOUTH_EAST" : logo.getPositionHint(), w, h, 4);
      g.drawImage(li, (int) p.getX(), (int) p.getY(), null);
    }
  }

  private Style textStyle(Style s, String name)
  {
    if (s == null && name != null)
      s = getStyleWithName(name, masterDataSource, ctx);
    // Only a text style is used; any other style falls back to the font spec.
    return s instanceof StyleText ? s : null;
  }

  /** the top left corner of a w by h box at the named position of the device window */
  protected Point2D place(String pos, double w, double h, double margin)
  {
    pos = pos.toUpperCase();
    // Centered by default. NORTH/SOUTH set the top and WEST/EAST set the left side, margin px from
    // the edge, so "CENTER" stays centered.
    double x = devX + (devW - w) / 2, y = devY + (devH - h) / 2;
    if (pos.startsWith("NORTH"))
      y = devY + margin;
    else if (pos.startsWith("SOUTH"))
      y = devY + devH - h - margin;
    if (pos.endsWith("WEST"))
      x = devX + margin;
    else if (pos.endsWith("EAST"))
      x = devX + devW - w - margin;
    return new Point2D.Double(x, y);
  }

  /* a title or footnote: with a text style, else with a font given as "family style size" */
  private void drawNote(Graphics2D g, String text, Style st, String fontSpec, String defFont,
                        String pos)
  {
    // Commas become spaces for `Font.decode`, so "Arial,Bold,14" reads as "Arial Bold 14".
    Font font = Font.decode(fontSpec != null ? fontSpec.replace(',', ' ') : defFont);
    Color color = Color.black;
    if (st != null)
    {
      font = ((StyleText) st).getFont();
      color = ((StyleText) st).getColor();
    }
    TextLayout tl = new TextLayout(text, font, g.getFontRenderContext());
    Rectangle2D b = tl.getBounds();
    Point2D p = place(pos, b.getWidth(), b.getHeight(), 4);
    Shape s = tl.getOutline(AffineTransform.getTranslateInstance(p.getX() - b.getX(), p.getY() - b.getY()));
    // The outline is stroked in translucent white before the fill, giving a halo that keeps the
    // text readable over the map.
    g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(255, 255, 255, 200));
    g.draw(s);
    g.setColor(color);
    g.fill(s);
  }

  /* a bar of alternating segments whose length is a round ground distance */
  protected void drawScaleBar(Graphics2D g, ScaleBar sb)
  {
    Rectangle2D qw = ctx.getQueryWindow();
    if (qw == null || isSpecial(qw.getMinX(), qw.getMinY(), qw.getMaxX(), qw.getMaxY()))
      return;
    double mpu = ctx.getSrs().getRatioScale(1, null) * 0.0254; // meters per data unit
    if (!(mpu > 0))
      mpu = 1;
    if (ctx.getSrs().isGeodetic())
      mpu *= Math.cos(Math.toRadians(Math.max(-85, Math.min(85, qw.getCenterY()))));
    double metersPerPixel = qw.getWidth() * mpu / devW;
    boolean us = sb.getMode() != null && sb.getMode().toUpperCase().startsWith("US");
    double unit = us ? 0.3048 : 1; // feet or meters
    // The default bar is 150 px, or a quarter of the device width if smaller. For a 10000 m wide
    // window on 500 px (20 m/px), that is 125 px, or 2500 m, which becomes 2.5 km.
    double len = (sb.getLengthHint() > 0 ? sb.getLengthHint() : Math.min(150, devW / 4)) * metersPerPixel / unit;
    String uname = us ? "ft" : "m";
    if (us && len > 5280)
    {
      unit *= 5280;
      len /= 5280;
      uname = "mi";
    }
    else if (!us && len > 1000)
    {
      unit *= 1000;
      len /= 1000;
      uname = "km";
    }
    double p10 = Math.pow(10, Math.floor(Math.log10(len)));
    // Rounds down to 1, 2 or 5 times a power of ten: 2.5 km becomes 2 km, drawn 2000 / 20 = 100 px
    // long.
    double nice = len >= 5 * p10 ? 5 * p10 : len >= 2 * p10 ? 2 * p10 : p10;
    int px = (int) Math.round(nice * unit / metersPerPixel);
    Font font = sb.getLabelFont() != null ? sb.getLabelFont() : new Font("Dialog", Font.PLAIN, 10);
    String label = (nice == Math.floor(nice) ? String.valueOf((long) nice) : String.valueOf(nice)) + " " + uname;
    TextLayout tl = new TextLayout(label, font, g.getFontRenderContext());
    int th = (int) Math.ceil(tl.getBounds().getHeight());
    int bw = Math.max(px, (int) tl.getBounds().getWidth()), bh = 6 + th + 4;
    Point2D p = place(sb.getPosition() == null ? "SOUTH_WEST" : sb.getPosition(), bw, bh, 8);
    // A positive offsetY moves the bar up and a positive offsetX moves it right.
    int x = (int) p.getX() + sb.getOffsetX(), y = (int) p.getY() - sb.getOffsetY();
    boolean labelAbove = !"BOTTOM".equalsIgnoreCase(sb.getLabelPosition());
    int by = labelAbove ? y + th + 4 : y;
    for (int k = 0; k < 4; k++)
    {
      g.setColor(k % 2 == 0 ? sb.getColor1() : sb.getColor2());
      // The last segment takes the remainder, so the segments add up to px. For px = 101 they are
      // 25, 25, 25 and 26.
      g.fillRect(x + k * px / 4, by, px / 4 + (k == 3 ? px % 4 : 0), 6);
    }
    g.setColor(sb.getColor1());
    g.setStroke(new BasicStroke(1));
    g.drawRect(x, by, px, 6);
    Shape s = tl.getOutline(AffineTransform.getTranslateInstance(
        x - tl.getBounds().getX(), (labelAbove ? y : by + 6 + 2) - tl.getBounds().getY()));
    if (sb.getLabelHaloSize() > 0)
    {
      g.setColor(Color.white);
      g.setStroke(new BasicStroke(sb.getLabelHaloSize() * 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.draw(s);
    }
    g.setColor(sb.getLabelColor() != null ? sb.getLabelColor() : Color.black);
    g.fill(s);
  }

  /* the north arrow's marker style, or a plain arrow, at its location (top left by default) */
  protected void drawNorthArrow(Graphics2D g, NorthArrow na)
  {
    int w = na.getSize() != null ? na.getSize().width : 32;
    int h = na.getSize() != null ? na.getSize().height : 32;
    int x = na.getLocation() != null ? na.getLocation().x : devX + 8;
    int y = na.getLocation() != null ? na.getLocation().y : devY + 8;
    // Turns against the map's rotation about the arrow's center, so the arrow keeps pointing
    // north.
    double angle = -Math.toRadians(ctx.getRotation());
    Style st = na.getStyle() == null ? null : getStyleWithName(na.getStyle(), masterDataSource, ctx);
    AffineTransform old = g.getTransform();
    g.rotate(angle, x + w / 2.0, y + h / 2.0);
    try
    {
      if (st instanceof StyleMarker)
      {
        // The return still runs the finally, which restores the transform.
        st.apply(g, new Rectangle2D.Double(x, y, w, h), (StyleModifiers) null);
        return;
      }
      GeneralPath a = new GeneralPath();
      a.moveTo(x + w / 2f, y);
      a.lineTo(x + w * 0.8f, y + h * 0.75f);
      a.lineTo(x + w / 2f, y + h * 0.6f);
      a.lineTo(x + w * 0.2f, y + h * 0.75f);
      a.closePath();
      g.setColor(Color.black);
      g.fill(a);
      // The plain arrow is a dart with an "N" whose baseline is the box's bottom edge.
      Font f = new Font("Dialog", Font.BOLD, Math.max(8, h / 4));
      TextLayout tl = new TextLayout("N", f, g.getFontRenderContext());
      tl.draw(g, (float) (x + w / 2.0 - tl.getBounds().getWidth() / 2), (float) (y + h));
    }
    catch (Exception e)
    {
      log.finer("cannot draw north arrow: " + e.getMessage());
    }
    finally
    {
      g.setTransform(old);
    }
  }

  // ================================================================ SVG

  /**
   * Renders the map for the query window as an SVG document: each theme a
   * group of device-space shapes drawn by its styles, then the labels and
   * the decorations; raster themes are either images linked by the context
   * (rendered separately) or embedded.
   */
  protected synchronized void renderSVG(Rectangle2D qw, Writer w, boolean tiny)
    throws DataException, IOException
  {
    setupContext(qw);
    if (!ctx.getNoQuery())
    {
      prepareThemes(ctx);
      endHandlingNSProviders(ctx, null);
    }
    SVGMap svg = new SVGMap(ctx, devW, devH, tiny);
    if (bgColor != null)
      svg.drawRectangle(0, 0, devW, devH, null, bgColor);
    // The URL goes into the SVG as a link, not as image data.
    if (ctx.getBgImageUrl() != null) // an SVG map links the background image (it is not loaded)
      svg.addImageLayer("background", ctx.getBgImageUrl());
    // raster layers drawn before into images of their own are linked
    String[] rasterNames = ctx.getRasterThemeNames(), rasterImages = ctx.getRasterImageNames();
    HashSet linked = new HashSet();
    for (int i = 0; rasterNames != null && i < rasterNames.length; i++)
    {
      // Raster names and image names are read as parallel arrays by index.
      svg.addImageLayer(rasterNames[i], rasterImages[i]);
      linked.add(rasterNames[i]);
    }
    AffineTransform at = ctx.getAffineXF();
    Vector v = getThemes();
    for (int i = 0; i < v.size(); i++)
    {
      Theme t = (Theme) v.get(i);
      // Themes already linked, and base map themes when the base map is rendered as a raster, are
      // left out.
      if (t.getProducer() == null || linked.contains(t.getName()) ||
          (ctx.renderRasterBaseMapInSVG() && t.getDecorator().isPartOfBaseMap()))
        continue;
      if (t.isRasterTheme())
      {
        // Each raster theme is drawn into its own transparent full-device image and embedded only
        // if it drew an image.
        BufferedImage bi = new BufferedImage(devW, devH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        int n = drawImages(g, t);
        g.dispose();
        if (n > 0)
        {
          svg.addImageLayer(t.getName(), bi);
          renderedThemes.add(t.getName());
        }
        continue;
      }
      StyledFeature[] fs = t.getStyledFeatures();
      if (fs == null || fs.length == 0)
        continue;
      // Recorded before drawing, so a theme counts as rendered even if all its features are null.
      // No live features are collected for SVG.
      renderedThemes.add(t.getName());
      svg.beginLayer(t);
      for (int j = 0; j < fs.length; j++)
      {
        if (fs[j] == null)
          continue;
        fs[j].buildShapeFromGeometry(at);
        svg.drawFeature(fs[j], VectorRenderer.getFeatureStyle(fs[j], ctx));
      }
      svg.endLayer();
    }
    // Labels are written only when the context asks for SVG labels. They follow every layer.
    if (ctx.getSVGLabels())
      for (int i = 0; i < v.size(); i++)
      {
        Theme t = (Theme) v.get(i);
        boolean inRaster = ctx.renderRasterBaseMapInSVG() && t.getDecorator().isPartOfBaseMap();
        StyledFeature[] fs = t.isShowLabels() && !t.isRasterTheme() && !inRaster ? t.getStyledFeatures() : null;
        for (int j = 0; fs != null && j < fs.length; j++)
          if (fs[j] != null && fs[j].getLabel() != null && fs[j].getLabel().length() > 0)
            svg.labelFeature(fs[j], t.getDecorator().isLabelAlwaysOn());
      }
    if (!ctx.getRenderRasterOnly())
    {
      // Decorations are drawn antialiased into a transparent bitmap and embedded as one image
      // layer.
      BufferedImage deco = new BufferedImage(devW, devH, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = deco.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      drawDecorations(g);
      g.dispose();
      svg.addImageLayer("decorations", deco);
    }
    svg.write(w);
  }
}
