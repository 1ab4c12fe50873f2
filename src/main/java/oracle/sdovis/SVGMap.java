/*
 * Builds an SVG map in memory using three buffers: marker symbol definitions, the drawn body with
 * one group per theme, and the labels. Styles call the draw methods in device units with y
 * pointing down, and write() emits the buffers in that order. Unless only the layers are wanted,
 * it wraps them in an svg root element. The current layer, set by beginLayer and cleared by
 * endLayer, is shared state. It decides whether drawn elements get the theme's event handlers and
 * whether drawText writes into the layer group or into the labels. Label placement checks and
 * records boxes in the context's collision array, so the labelling order decides which labels
 * survive.
 */
package oracle.sdovis;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.IdentityHashMap;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleText;
import oracle.sdovis.svg.SVGUtil;
import oracle.sdovis.svg.ShapeConverter;
import oracle.sdovis.util.RectArray;

/**
 * An SVG map being written: the styles draw into it (in device units, y
 * down), one group per theme, with the marker symbols as definitions, then
 * the labels; raster layers are linked or embedded images.
 */
public class SVGMap
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private final VisContext ctx;
  private final int width, height;
  private final boolean tiny;
  /**
   * Each marker symbol appears here once. It is written inside defs before the body, so every use
   * element can refer to it by id.
   */
  private final StringBuffer defs = new StringBuffer();
  private final StringBuffer body = new StringBuffer(16 * 1024);
  private final StringBuffer labels = new StringBuffer();
  /**
   * Keyed by object identity, so two equal but distinct StyleMarker objects get separate ids. The
   * value is the id handed out when the marker was first added.
   */
  private final IdentityHashMap markers = new IdentityHashMap();
  /**
   * One rectangle list per zoom level; there is always at least one, even when the context asks
   * for zero or fewer levels.
   */
  private final RectArray[] coverLists;
  private final double zoomFactor;
  /**
   * Non-null only between beginLayer and endLayer.
   */
  private Theme layer;

  public SVGMap(VisContext ctx, int width, int height, boolean tiny)
  {
    this.ctx = ctx;
    this.width = width;
    this.height = height;
    this.tiny = tiny;
    // Falls back to 2 when the context gives no positive factor. With 2, zoom level 3 means a
    // magnification of 8.
    zoomFactor = ctx.getSVGZoomFactor() > 0 ? ctx.getSVGZoomFactor() : 2;
    coverLists = new RectArray[Math.max(1, ctx.getSVGZoomLevels())];
    for (int i = 0; i < coverLists.length; i++)
      coverLists[i] = new RectArray(32);
  }

  /** an SVG Tiny map (no filters, plain features) */
  public boolean isTiny() { return tiny; }

  /** only the layers are written (an SVG fragment), no map frame */
  public boolean renderLayersOnly() { return ctx.getSVGLayersOnly(); }

  /**
   * Equals the number of cover lists built in the constructor, which is never below 1.
   */
  public int getZoomLevels() { return coverLists.length; }

  /** the magnification at a zoom level (1 at level 0, and for -1: all levels) */
  public double getScale(int zoom)
  {
    // With a factor of 2, level 2 gives 4. Any level of 0 or less, including -1, gives 1.
    return zoom <= 0 ? 1 : Math.pow(zoomFactor, zoom);
  }

  /** the rectangles taken at a zoom level */
  public RectArray getCoverList(int zoom)
  {
    // Clamps out-of-range levels. With 3 levels, zoom 5 uses list 2 and zoom -1 uses list 0.
    return coverLists[Math.max(0, Math.min(zoom, coverLists.length - 1))];
  }

  public RectArray[] getCoverLists() { return coverLists; }

  // ---------------------------------------------------------------- marker symbols

  public String getPredefinedId(StyleMarker m)
  {
    return (String) markers.get(m);
  }

  /** adds the marker's symbol to the definitions; returns its id */
  public String addPredefinedMarker(StyleMarker m)
  {
    String id = getPredefinedId(m);
    if (id == null)
    {
      // The id comes from the map's size before insertion, so ids run mk0, mk1 and so on, and stay
      // distinct while entries are only added.
      id = "mk" + markers.size();
      markers.put(m, id);
      // The id is recorded even when toSVG returns null; in that case nothing is added to the
      // definitions.
      String s = m.toSVG(id, false);
      if (s != null)
        defs.append(s).append('\n');
    }
    return id;
  }

  /** places a symbol: its top left corner at x, y, turned by phi (radians) and scaled */
  public void drawPredefinedShape(String id, double x, double y, double phi, int w, int h,
                                  double sx, double sy, String label, String url, int zoom,
                                  boolean locked, String uri)
  {
    // The link wraps only the use element; the closing tag below depends on the same url test.
    if (url != null)
      body.append("<a xlink:href=\"").append(SVGUtil.UTFEncode(url, false)).append("\">");
    // SVG applies the rightmost transform first. The symbol is therefore scaled, then turned about
    // its own origin, then moved to x, y.
    body.append("<use xlink:href=\"#").append(id).append("\" transform=\"translate(")
        .append(num(x)).append(',').append(num(y)).append(')');
    // The rotation is skipped when it is zero. Radians are turned into the degrees SVG expects, so
    // PI/2 becomes 90.
    if (phi != 0)
      body.append(" rotate(").append(num(Math.toDegrees(phi))).append(')');
    body.append(" scale(").append(num(sx)).append(',').append(num(sy)).append(")\"");
    // Handlers are added only inside a layer and not on tiny maps.
    appendEvents(uri);
    body.append("/>");
    if (url != null)
      body.append("</a>");
    body.append('\n');
  }

  // ---------------------------------------------------------------- drawing

  public static String getStrokeFillString(Color stroke, float w, Color fill)
  {
    // The returned attribute ends with a space, so callers can append further attributes straight
    // after it.
    StringBuffer sb = new StringBuffer("style=\"");
    if (stroke != null)
    {
      sb.append("stroke:").append(rgb(stroke)).append(";stroke-width:").append(w);
      // Opacity is written only for translucent colours. Alpha 128 gives 128/255, which num rounds
      // to 0.5.
      if (stroke.getAlpha() < 255)
        sb.append(";stroke-opacity:").append(num(stroke.getAlpha() / 255.0));
    }
    else
      sb.append("stroke:none");
    if (fill != null)
    {
      sb.append(";fill:").append(rgb(fill));
      if (fill.getAlpha() < 255)
        sb.append(";fill-opacity:").append(num(fill.getAlpha() / 255.0));
    }
    else
      sb.append(";fill:none");
    return sb.append("\" ").toString();
  }

  /** the stroke and fill of a selected feature: a wider stroke */
  public static String getSelectedStrokeFillString(Color stroke, float w, Color fill)
  {
    // A missing stroke becomes red, and the width grows so the selection stands out: width 1.5
    // becomes 4.
    return getStrokeFillString(stroke == null ? Color.red : stroke, w * 2 + 1, fill);
  }

  public void drawRectangle(double x, double y, double w, double h, Color stroke, Color fill)
  {
    // The outline width is fixed at 1.
    body.append("<rect x=\"").append(num(x)).append("\" y=\"").append(num(y))
        .append("\" width=\"").append(num(w)).append("\" height=\"").append(num(h)).append("\" ")
        .append(getStrokeFillString(stroke, 1, fill)).append("/>\n");
  }

  public void drawLine(double x1, double y1, double x2, double y2, Color c, float w, float[] dash)
  {
    body.append("<line x1=\"").append(num(x1)).append("\" y1=\"").append(num(y1))
        .append("\" x2=\"").append(num(x2)).append("\" y2=\"").append(num(y2)).append("\" ")
        .append(getStrokeFillString(c, w, null)).append(dash(dash)).append("/>\n");
  }

  /**
   * A shape (area or line); the label, if any, becomes its title. Returns
   * the id given to the shape.
   */
  public String drawShape(Shape s, Color stroke, float w, Color fill, String label,
                          String labelValue, Rectangle2D viewPort, double scale,
                          boolean adjustFont, String clipId)
  {
    // Body only grows, so the length makes each shape id distinct within this map. The s prefix
    // keeps shape ids apart from line ids.
    String id = "s" + body.length();
    body.append("<path id=\"").append(id).append("\" d=\"");
    // Writes the path data straight into body, between the quotes opened above.
    ShapeConverter.appendShapeString(body, s, null, 1, 1, 0, 0, 1);
    // The even-odd rule makes rings nested inside a polygon show as holes.
    body.append("\" ").append(getStrokeFillString(stroke, w, fill)).append("fill-rule=\"evenodd\"");
    if (clipId != null)
      body.append(" clip-path=\"url(#").append(clipId).append(")\"");
    appendEvents(null);
    // The label value takes precedence over the label as the tooltip title.
    String t = labelValue != null ? labelValue : label;
    // With a title the path needs an explicit closing tag; otherwise it is self-closing. Tiny maps
    // never get titles.
    if (t != null && !tiny)
      body.append("><title>").append(SVGUtil.UTFEncode(t, false)).append("</title></path>\n");
    else
      body.append("/>\n");
    return id;
  }

  /** a line string, with its label set along it when a font is given */
  public String drawLineString(Shape s, Rectangle2D bound, Color c, float w, float[] dash,
                               String featureId, Font font, Color textColor, String url,
                               double scale, boolean lod, String labelText)
  {
    // This id is the one the label's textPath refers to, so it must be set before the label is
    // written.
    String id = featureId != null ? "l" + SVGUtil.UTFEncode(featureId, true) : "l" + body.length();
    if (url != null)
      body.append("<a xlink:href=\"").append(SVGUtil.UTFEncode(url, false)).append("\">");
    body.append("<path id=\"").append(id).append("\" d=\"");
    ShapeConverter.appendShapeString(body, s, null, 1, 1, 0, 0, 1);
    body.append("\" ").append(getStrokeFillString(c, w, null)).append(dash(dash));
    appendEvents(null);
    body.append("/>");
    if (url != null)
      body.append("</a>");
    body.append('\n');
    // The label goes to the labels buffer, which is written after the body, so text lies above
    // every line. It is centred halfway along the path.
    if (labelText != null && font != null && !tiny)
      labels.append("<text ").append(font(font, textColor)).append("><textPath xlink:href=\"#")
            .append(id).append("\" startOffset=\"50%\" text-anchor=\"middle\">")
            .append(SVGUtil.UTFEncode(labelText, false)).append("</textPath></text>\n");
    return id;
  }

  public void drawText(String text, double x, double y, double angle, Font f, Color c)
  {
    drawText(text, x, y, angle, f, c, -1);
  }

  /** text with its baseline starting at x, y, turned by angle (radians) about that point */
  public void drawText(String text, double x, double y, double angle, Font f, Color c, int zoom)
  {
    // Outside a layer, text joins the labels written last; inside one, it stays in that theme's
    // group.
    StringBuffer sb = layer == null ? labels : body;
    sb.append("<text x=\"").append(num(x)).append("\" y=\"").append(num(y)).append("\" ")
      .append(font(f, c));
    // Rotates about the text's own start point, so the baseline origin stays at x, y.
    if (angle != 0)
      sb.append(" transform=\"rotate(").append(num(Math.toDegrees(angle))).append(',')
        .append(num(x)).append(',').append(num(y)).append(")\"");
    sb.append('>').append(SVGUtil.UTFEncode(text, false)).append("</text>\n");
  }

  /** a pie of the values centered at x, y */
  public void drawPieChart(int x, int y, int size, double[] values, Color[] colors, String[] labels)
  {
    double total = 0;
    // Negative values count as zero, so a pie of only zero or negative values draws nothing.
    for (double v : values)
      total += Math.max(0, v);
    if (total <= 0)
      return;
    // The first slice starts at the top of the circle (-PI/2 with y down), and later slices follow
    // clockwise.
    double r = size / 2.0, a = -Math.PI / 2;
    body.append("<g>");
    for (int i = 0; i < values.length; i++)
    {
      // Values 1 and 3 give a total of 4 and slices of PI/2 and 3PI/2.
      double da = 2 * Math.PI * Math.max(0, values[i]) / total;
      if (da <= 0)
        continue;
      Color c = colors != null && i < colors.length ? colors[i] : Color.gray;
      // An arc whose start and end coincide cannot describe a full circle, so a slice holding the
      // whole total is drawn as a circle.
      if (da >= 2 * Math.PI - 1e-9)
        body.append("<circle cx=\"").append(x).append("\" cy=\"").append(y).append("\" r=\"")
            .append(num(r)).append("\" ");
      else
        body.append("<path d=\"M").append(x).append(',').append(y).append(" L")
            .append(num(x + r * Math.cos(a))).append(',').append(num(y + r * Math.sin(a)))
            .append(" A").append(num(r)).append(',').append(num(r)).append(" 0 ")
            .append(da > Math.PI ? 1 : 0).append(",1 ")
            .append(num(x + r * Math.cos(a + da))).append(',').append(num(y + r * Math.sin(a + da)))
            .append(" Z\" ");
      // Every slice gets a thin black outline.
      body.append(getStrokeFillString(Color.black, 0.5f, c));
      // The closing tag has to match the element chosen above, circle or path.
      if (labels != null && i < labels.length && labels[i] != null && !tiny)
        body.append("><title>").append(SVGUtil.UTFEncode(labels[i], false)).append("</title></")
            .append(da >= 2 * Math.PI - 1e-9 ? "circle" : "path").append(">");
      else
        body.append("/>");
      // Only drawn slices move the start angle on, so zero slices leave no gap.
      a += da;
    }
    body.append("</g>\n");
  }

  // ---------------------------------------------------------------- used by the map maker

  /** starts the group of a theme */
  public void beginLayer(Theme t)
  {
    // Set first so that appendEvents and drawText see the theme for everything drawn until
    // endLayer.
    layer = t;
    body.append("<g id=\"").append(SVGUtil.UTFEncode(t.getName(), true)).append('"');
    // The group opacity is written only when the decorator asks for some transparency.
    if (t.getDecorator().getOpacity() < 1)
      body.append(" opacity=\"").append(num(t.getDecorator().getOpacity())).append('"');
    body.append(">\n");
  }

  public void endLayer()
  {
    body.append("</g>\n");
    // Clearing the layer sends later text to the labels buffer and stops event handlers from being
    // added.
    layer = null;
  }

  /** draws a feature with its style (its shape already built) */
  public void drawFeature(StyledFeature f, Style st)
  {
    // The style is converted to pixel sizes once per feature and passed to every apply call.
    StyleModifiers m = st.convertToPixelSize(ctx);
    String ev = null;
    try
    {
      // Features with geometry type ending in 1, or with no built shape, are drawn at their point.
      if (f.getGeomType() % 10 == 1 || f.getShape() == null)
      {
        Point2D p = f.getPoint();
        if (p == null)
          return;
        if (st instanceof StyleMarker && (f.labelAsOrientedPoint() || f.getMarkerStyleSize() > 0))
        {
          // The marker is cloned so that a feature's own orientation and size do not change the
          // shared style.
          StyleMarker sm = (StyleMarker) ((StyleMarker) st).clone();
          if (f.labelAsOrientedPoint())
            sm.setOrientation(f.getMarkerStyleOrientation());
          if (f.getMarkerStyleSize() > 0)
          {
            sm.setDesiredWidth(f.getMarkerStyleSize());
            sm.setDesiredHeight(f.getMarkerStyleSize());
          }
          st = sm;
        }
        st.apply(this, (float) p.getX(), (float) p.getY(), m);
        if (st instanceof StyleMarker)
        {
          // Records the marker's device box, centred on the point, in the feature's MBR.
          int[] wh = VectorRenderer.markerSize((StyleMarker) st, f, m, 9, 9);
          f.shpMBR = new Rectangle2D.Double(p.getX() - wh[0] / 2.0, p.getY() - wh[1] / 2.0, wh[0], wh[1]);
        }
      }
      else
        st.apply(this, f.getShape(), f.getGeomType(), null, f.getPoint(), getCoverList(0),
                 VectorRenderer.getStyleAttributes(f, 0), m);
    }
    catch (Exception e)
    {
      // A failing feature is only logged at the finer level and skipped, so the rest of the map
      // still draws.
      log.finer("cannot draw feature " + f.getID() + " in SVG: " + e.getMessage());
    }
  }

  /** writes the feature's label where the labeller finds room for it */
  public void labelFeature(StyledFeature f, boolean forced)
  {
    Style ls = f.getLabelStyle();
    // The label style is chosen in this order: the feature's own style, then the named style, then
    // the default text style if neither is a StyleText.
    if (ls == null && f.getLabelStyleName() != null)
      ls = MapMaker.getStyleWithName(f.getLabelStyleName(), f.getDataSource(), ctx);
    if (!(ls instanceof StyleText))
      ls = StyleFactory.getDefaultTextStyle();
    StyleText st = (StyleText) ls;
    String text = f.getLabel();
    TextPlacementInfo pi = null;
    // The last digit of the geometry type chooses the placement. 1 uses the point labeller, 3 and
    // 7 the area labeller, and 2 and 6 a box at the shape's centre.
    int gt = f.getGeomType() % 10;
    try
    {
      if (gt == 1 && f.getPoint() != null)
        pi = TextLabeler.findTextLabelPointOnPointFeature(f, st, text, forced || f.getForceLabel(), ctx);
      else if ((gt == 3 || gt == 7) && f.getShape() != null)
        pi = TextLabeler.findTextLabelPointOnAreaFeature(null, f, st, text, forced || f.getForceLabel(), ctx);
      else if ((gt == 2 || gt == 6) && f.getShape() != null)
      {
        Rectangle2D b = f.getShape().getBounds2D();
        Rectangle2D r = st.getVisualBounds(text, st.convertToPixelSize(ctx));
        // A line label is dropped when the text is wider than the longer side of the line's
        // bounds, unless it is forced. An 80-wide text on a 50 by 30 line is dropped.
        if (r == null || (r.getWidth() > Math.max(b.getWidth(), b.getHeight()) && !(forced || f.getForceLabel())))
          return;
        pi = new TextPlacementInfo(text);
        pi.setTextShapeMBR(r);
        pi.setTextCenter((float) b.getCenterX(), (float) b.getCenterY());
      }
    }
    catch (Exception e)
    {
      log.finer("cannot label feature " + f.getID() + " in SVG: " + e.getMessage());
    }
    // A labeller exception leaves pi null, so the feature simply goes unlabelled.
    if (pi == null || pi.getTextShapeMBR() == null)
      return;
    Rectangle2D r = pi.getTextShapeMBR();
    // Turns the centre into the left end of the baseline. A centre of (100,50) with a 40 by 10 box
    // gives x=80, y=55, and a box whose top left is (80,45).
    double x = pi.getTextCenterX() - r.getWidth() / 2, y = pi.getTextCenterY() + r.getHeight() / 2;
    if (!ctx.getDeviceWindow().intersects(x, y - r.getHeight(), r.getWidth(), r.getHeight()))
      return;
    // Forced labels and area labels skip the conflict test. They are still inserted below, so
    // later labels avoid them.
    if (!(forced || f.getForceLabel()) && gt != 3 && gt != 7 && ctx.getCRArray().conflicts(x, y - r.getHeight(), r.getWidth(), r.getHeight()))
      return;
    ctx.getCRArray().insert(x, y - r.getHeight(), r.getWidth(), r.getHeight());
    labels.append("<text x=\"").append(num(x)).append("\" y=\"").append(num(y)).append("\" ")
          .append(font(st.getFont(), st.getColor()));
    if (pi.getRotation() != 0)
      labels.append(" transform=\"rotate(").append(num(Math.toDegrees(pi.getRotation()))).append(',')
            .append(num(pi.getRotationAnchorX())).append(',').append(num(pi.getRotationAnchorY())).append(")\"");
    labels.append('>').append(SVGUtil.UTFEncode(text, false)).append("</text>\n");
  }

  /** a raster layer drawn separately: a linked image covering the map */
  public void addImageLayer(String name, String url)
  {
    // The image covers the whole map, from 0,0 to width by height.
    body.append("<image id=\"").append(SVGUtil.UTFEncode(name, true)).append("\" x=\"0\" y=\"0\" width=\"")
        .append(width).append("\" height=\"").append(height).append("\" xlink:href=\"")
        .append(SVGUtil.UTFEncode(url, false)).append("\"/>\n");
  }

  /** a raster layer embedded as PNG */
  public void addImageLayer(String name, BufferedImage img)
  {
    try
    {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      ImageIO.write(img, "png", bo);
      // The PNG is embedded as a base64 data URI in the same image element the linked form uses.
      addImageLayer(name, "data:image/png;base64," +
                          java.util.Base64.getEncoder().encodeToString(bo.toByteArray()));
    }
    catch (IOException e)
    {
      // If encoding fails, the warning is logged and the layer is left out of the map.
      log.warning("cannot embed image layer " + name + ": " + e.getMessage());
    }
  }

  /** writes the document (or, for layers only, the groups) */
  public void write(Writer w) throws IOException
  {
    // Only full documents get the XML declaration and svg root; layers-only output is a fragment.
    if (!renderLayersOnly())
    {
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      w.write("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"" +
              (tiny ? " version=\"1.2\" baseProfile=\"tiny\"" : " version=\"1.1\"") +
              " width=\"" + width + "\" height=\"" + height + "\" viewBox=\"0 0 " + width + " " + height + "\"");
      if (ctx.getSVGOnClick() != null)
        w.write(" onclick=\"" + SVGUtil.UTFEncode(ctx.getSVGOnClick(), false) + "\"");
      if (ctx.getSVGOnMouseMove() != null)
        w.write(" onmousemove=\"" + SVGUtil.UTFEncode(ctx.getSVGOnMouseMove(), false) + "\"");
      w.write(">\n");
    }
    // Definitions come before the body so the marker ids exist before any use element refers to
    // them.
    if (defs.length() > 0)
      w.write("<defs>\n" + defs + "</defs>\n");
    w.write(body.toString());
    // Labels are written last, so they are painted above all theme groups.
    if (labels.length() > 0)
      w.write("<g id=\"labels\">\n" + labels + "</g>\n");
    if (!renderLayersOnly())
      w.write("</svg>\n");
    // The writer is flushed but not closed; the caller keeps it.
    w.flush();
  }

  // ---------------------------------------------------------------- helpers

  /* the feature events of the current layer */
  private void appendEvents(String uri)
  {
    // Events come from the current layer's decorator, so nothing is added outside a layer or on
    // tiny maps.
    if (layer == null || tiny)
      return;
    oracle.mapviewer.share.theme.ThemeDecorator d = layer.getDecorator();
    event("onclick", d.getOnClickInSVG());
    event("onmousemove", d.getOnMouseMoveInSVG());
    event("onmouseover", d.getOnMouseOverInSVG());
    event("onmouseout", d.getOnMouseOutInSVG());
  }

  private void event(String name, String js)
  {
    if (js != null)
      body.append(' ').append(name).append("=\"").append(SVGUtil.UTFEncode(js, false)).append('"');
  }

  private static String font(Font f, Color c)
  {
    // A missing font falls back to plain Dialog at size 12, and a missing colour to black.
    if (f == null)
      f = new Font("Dialog", Font.PLAIN, 12);
    return "font-family=\"" + SVGUtil.UTFEncode(f.getFamily(), false) + "\" font-size=\"" + f.getSize() +
           "\"" + (f.isBold() ? " font-weight=\"bold\"" : "") + (f.isItalic() ? " font-style=\"italic\"" : "") +
           " fill=\"" + rgb(c == null ? Color.black : c) + "\"";
  }

  private static String dash(float[] d)
  {
    // Returns an empty string when there is no dash, so callers can append the result
    // unconditionally.
    if (d == null || d.length == 0)
      return "";
    StringBuffer sb = new StringBuffer("stroke-dasharray=\"");
    for (int i = 0; i < d.length; i++)
      sb.append(i > 0 ? "," : "").append(d[i]);
    return sb.append("\" ").toString();
  }

  static String rgb(Color c)
  {
    // Alpha is dropped here; callers write opacity separately.
    return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
  }

  static String num(double d)
  {
    // Whole numbers print without a decimal, so 2.0 gives "2". The 1e15 bound keeps the long cast
    // exact.
    if (d == Math.rint(d) && Math.abs(d) < 1e15)
      return String.valueOf((long) d);
    // Other values are rounded to two decimals, so 3.14159 gives 3.14.
    return String.valueOf(Math.round(d * 100) / 100.0);
  }
}
