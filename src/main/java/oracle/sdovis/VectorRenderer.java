/*
 * Draws styled features and their labels on a Graphics2D, in device pixels. renderStyledFeature
 * builds the feature's shape from its geometry through the context's transform when needed and
 * sends point features to renderStyledPoint. Otherwise it applies the resolved style, then any sub
 * style, with special handling for markers and cased lines. labelStyledFeature resolves a text
 * style and hands the label to TextLabeler. Marker rectangles go into the context's
 * rendered-marker collision array and cased lines into its CasedLines; prepare empties both, so it
 * is called before each new image.
 */
package oracle.sdovis;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.RenderingRule;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.style.MarkerStyleModifiers;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleLine;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.style.StyleText;

/**
 * Draws and labels styled features on a Graphics2D, in device units.
 */
public class VectorRenderer
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  public VectorRenderer()
  {
  }

  /** readies the context for a new image */
  public void prepare(VisContext ctx)
  {
    // Cased lines kept from an earlier image and that image's marker rectangles would otherwise
    // carry over into this one.
    ctx.getCasedLines().clear();
    ctx.getRenderedMarkerCRArray().freeAll();
  }

  /** the feature style: its own, the named one, else the default for its type */
  public static Style getFeatureStyle(StyledFeature f, VisContext ctx)
  {
    Style s = f.getFeatureStyle();
    if (s == null && f.getFeatureStyleName() != null)
      s = MapMaker.getStyleWithName(f.getFeatureStyleName(), f.getDataSource(), ctx);
    if (s == null)
      s = StyleFactory.getDefaultStyle(f.getGeomType());
    return s;
  }

  /**
   * Draws the feature with its style (cased lines are kept in the context
   * to be drawn later). Returns the point a label of the feature is anchored
   * to, or null.
   */
  public static Point2D renderStyledFeature(Graphics2D g, StyledFeature f, VisContext ctx)
  {
    // The shape is built from the geometry with the current data-to-device transform only when the
    // feature does not yet have a renderable shape.
    if (!f.hasRenderableShape())
      f.buildShapeFromGeometry(ctx.getAffineXF());
    int gtype = f.getGeomType();
    // Any type whose last digit is 1, and any feature with a device point but no shape, is drawn
    // as a point, without a sequence number.
    if (gtype % 10 == 1 || (f.getShape() == null && f.getPoint() != null))
      return renderStyledPoint(g, f, ctx, false);
    Shape shape = f.getShape();
    if (shape == null)
      return null;
    Style st = getFeatureStyle(f, ctx);
    // The style's sizes are converted to pixels for this context once, and the result is passed to
    // every draw call below.
    StyleModifiers m = st.convertToPixelSize(ctx);
    // Cased-line styles are not drawn here but queued in the context's CasedLines, so only the
    // other styles draw at once.
    try
    {
      // For type 5 with a marker style, a marker is drawn at the start of each subpath (each
      // MOVETO), with 9 by 9 pixels as the fallback size; other segments are ignored.
      if (gtype == 5 && st instanceof StyleMarker)
      {
        double[] c = new double[6];
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
          if (it.currentSegment(c) == PathIterator.SEG_MOVETO)
            drawMarker(g, (StyleMarker) st, f, c[0], c[1], m, 9, 9, ctx);
      }
      else if (st instanceof StyleLine && ((StyleLine) st).supportCasedLine())
        ctx.getCasedLines().add(shape, (StyleLine) st, m);
      else
        st.apply(g, shape, gtype, null, null, ctx.getRenderedMarkerCRArray(),
                 getStyleAttributes(f, 0), m);
      // The sub style is drawn right away, even when the line itself was only queued as a cased
      // line.
      applySubStyle(g, f, shape, gtype, ctx);
    }
    catch (StyleNotApplicableException e)
    {
      // A style that cannot draw this geometry is logged at FINER and skipped; other runtime
      // errors are logged the same way, so one feature that fails does not stop the rest.
      log.finer(e.getMessage());
    }
    catch (RuntimeException e)
    {
      log.log(Level.FINER, "cannot draw feature " + f.getID(), e);
    }
    // The bounds are recorded even if drawing failed, and the label anchor is their center: x 10,
    // y 20, width 30, height 40 gives (25, 40).
    f.shpMBR = shape.getBounds2D();
    return new Point2D.Double(f.shpMBR.getCenterX(), f.shpMBR.getCenterY());
  }

  /* the sub style of the feature's rendering rule, drawn over the feature */
  private static void applySubStyle(Graphics2D g, StyledFeature f, Shape shape, int gtype,
                                    VisContext ctx) throws StyleNotApplicableException
  {
    RenderingRule[] rr = f.getRenderingRules();
    // Only the first rendering rule is consulted; with no rule or no sub style name, nothing extra
    // is drawn.
    if (rr == null || rr.length == 0 || rr[0] == null || rr[0].getSubStyleName() == null)
      return;
    Style sub = MapMaker.getStyleWithName(rr[0].getSubStyleName(), f.getDataSource(), ctx);
    // An unknown sub style name yields null and is skipped. The sub style reads the attributes
    // picked by the rule's sub style columns (kind 1).
    if (sub != null)
      sub.apply(g, shape, gtype, null, f.getPoint(), ctx.getRenderedMarkerCRArray(),
                getStyleAttributes(f, 1), sub.convertToPixelSize(ctx));
  }

  /**
   * The attributes a style reads: those named by the style (kind 0) or sub
   * style (kind 1) columns of the feature's rendering rule, else all its
   * renderable attributes.
   */
  public static Field[] getStyleAttributes(StyledFeature f, int kind)
  {
    Field[] all = f.getRenderableAttributes();
    RenderingRule[] rr = f.getRenderingRules();
    // With no attributes, or no first rule, the full attribute array is returned as it is,
    // possibly null.
    if (all == null || rr == null || rr.length == 0 || rr[0] == null)
      return all;
    String[] cols = kind == 0 ? rr[0].getStyleColumns() : rr[0].getSubStyleColumns();
    if (cols == null || cols.length == 0)
      return all;
    // The result lines up with the columns, not with the attributes: column i fills slot i, an
    // unmatched column leaves null, and if several attributes match, the last one wins. Only the
    // column name is trimmed. Columns {"POP", " area"} with attributes {AREA, POP} give {POP,
    // AREA}.
    Field[] sel = new Field[cols.length];
    for (int i = 0; i < cols.length; i++)
      for (int j = 0; j < all.length; j++)
        if (all[j] != null && cols[i] != null && cols[i].trim().equalsIgnoreCase(all[j].getName()))
          sel[i] = all[j];
    return sel;
  }

  /** the device point of a point feature */
  public static Point2D getPointOfPointFeature(StyledFeature f, VisContext ctx)
  {
    // The point is built from the geometry only when it is missing, so later calls return the same
    // point.
    if (f.getPoint() == null && f.getGeometry() != null)
      f.buildShapeFromGeometry(ctx.getAffineXF());
    return f.getPoint();
  }

  /**
   * Draws a point feature: its marker (rotated and sized as the feature
   * says), circles of its radii, or whatever its style draws at a point; with
   * sequence on, the next sequence number on the marker.
   */
  public static Point2D renderStyledPoint(Graphics2D g, StyledFeature f, VisContext ctx,
                                          boolean sequence)
  {
    Point2D p = getPointOfPointFeature(f, ctx);
    if (p == null)
      return null;
    Style st = getFeatureStyle(f, ctx);
    StyleModifiers m = st.convertToPixelSize(ctx);
    try
    {
      // Radii are in data units and are scaled by the absolute x scale of the transform, so radius
      // 10 at scale 0.5 gives a circle 10 pixels across. With even-odd winding, nested circles
      // alternate filled and empty, so two radii give a ring.
      if (f.getRadius() != null)
      {
        Path2D.Double circles = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        double s = Math.abs(ctx.getAffineXF().getScaleX());
        for (double r : f.getRadius())
          circles.append(new Ellipse2D.Double(p.getX() - r * s, p.getY() - r * s, 2 * r * s, 2 * r * s), false);
        // A marker style is swapped for the default style of type 3, the type the circles are
        // drawn as.
        if (st instanceof StyleMarker)
          st = StyleFactory.getDefaultStyle(3);
        st.apply(g, circles, 3, null, p, null, f.getRenderableAttributes(), m);
        // The circles are stored as the feature's shape, and the point is kept as its point.
        f.setShape(circles);
        f.setPoint(p);
      }
      else if (st instanceof StyleMarker)
      {
        Rectangle2D r = drawMarker(g, (StyleMarker) st, f, p.getX(), p.getY(), m, 9, 9, ctx);
        f.shpMBR = r;
        // The sequence number is drawn only when the caller asks for it and the context has
        // sequences enabled; each such call uses up the next number.
        if (sequence && ctx.isMarkerSequenceEnabled())
          drawSequence(g, ctx.nextMarkerSequence(), r);
      }
      else
        st.apply(g, new Rectangle2D.Double(p.getX(), p.getY(), 0, 0), 1, null, p,
                 ctx.getRenderedMarkerCRArray(), getStyleAttributes(f, 0), m);
      // This is reached only when drawing succeeded; a StyleNotApplicableException skips it.
      f.allowNakedPoints = true;
    }
    catch (StyleNotApplicableException e)
    {
      // Unlike renderStyledFeature, runtime errors are not caught here and reach the caller.
      log.finer(e.getMessage());
    }
    // The point is returned even when the style could not be applied.
    return p;
  }

  /** draws a marker on the point (sizes default to the given ones) and marks its place taken */
  public static void drawMarkerOnPoint(Graphics2D g, StyleMarker sm, StyledFeature f, Point2D p,
                                       VisContext ctx, int w, int h)
  {
    try
    {
      f.shpMBR = drawMarker(g, sm, f, p.getX(), p.getY(), sm.convertToPixelSize(ctx), w, h, ctx);
    }
    catch (StyleNotApplicableException e)
    {
      log.finer(e.getMessage());
    }
  }

  private static Rectangle2D drawMarker(Graphics2D g, StyleMarker sm, StyledFeature f, double x,
                                        double y, StyleModifiers m, int dw, int dh, VisContext ctx)
      throws StyleNotApplicableException
  {
    // The size is resolved first. Then either the per-call modifiers are changed or the style is
    // cloned before being resized or turned, so the shared style object is not changed here.
    int[] wh = markerSize(sm, f, m, dw, dh);
    int w = wh[0], h = wh[1];
    MarkerStyleModifiers mm = m instanceof MarkerStyleModifiers ? (MarkerStyleModifiers) m : null;
    boolean resized = f.getMarkerStyleSize() > 0;
    if (resized || f.labelAsOrientedPoint())
    {
      if (mm != null)
      {
        mm.setWidth(w);
        mm.setHeight(h);
        // The orientation is set only for features labeled as oriented points; a resize alone
        // leaves the angle as it was.
        if (f.labelAsOrientedPoint())
          mm.setOrientationAngle(f.getMarkerStyleOrientation());
      }
      else
      {
        sm = (StyleMarker) sm.clone();
        if (resized)
        {
          sm.setDesiredWidth(w);
          sm.setDesiredHeight(h);
        }
        if (f.labelAsOrientedPoint())
          sm.setOrientation(f.getMarkerStyleOrientation());
      }
    }
    // The rectangle is centered on the point: x 100, y 50 with a 9 by 9 marker gives a rectangle
    // starting at (95.5, 45.5), 9 wide and 9 high. It is added to the rendered-marker collision
    // array and returned.
    Rectangle2D r = new Rectangle2D.Double(x - w / 2.0, y - h / 2.0, w, h);
    sm.apply(g, r, m);
    ctx.getRenderedMarkerCRArray().insert(r);
    return r;
  }

  /** the width and height a marker is drawn with for the feature (defaults dw, dh) */
  static int[] markerSize(StyleMarker sm, StyledFeature f, StyleModifiers m, int dw, int dh)
  {
    int w = dw, h = dh;
    MarkerStyleModifiers mm = m instanceof MarkerStyleModifiers ? (MarkerStyleModifiers) m : null;
    // The feature's own size comes first (square), then the modifiers' width, then the style's
    // desired width, then its MBR, then the defaults. A missing height copies the width, so
    // modifiers with width 12 and height 0 give 12 by 12.
    if (f.getMarkerStyleSize() > 0)
      w = h = f.getMarkerStyleSize();
    else if (mm != null && mm.getWidth() > 0)
    {
      w = mm.getWidth();
      h = mm.getHeight() > 0 ? mm.getHeight() : w;
    }
    else if (sm.getDesiredWidth() > 0)
    {
      w = sm.getDesiredWidth();
      h = sm.getDesiredHeight() > 0 ? sm.getDesiredHeight() : w;
    }
    else if (sm.getMBR() != null && sm.getMBR().getWidth() > 0)
    {
      // The MBR size is rounded, so 8.5 by 7.4 becomes 9 by 7.
      w = (int) Math.round(sm.getMBR().getWidth());
      h = (int) Math.round(sm.getMBR().getHeight());
    }
    return new int[] { w, h };
  }

  private static void drawSequence(Graphics2D g, String text, Rectangle2D r)
  {
    // The font size is 60 percent of the marker height, at least 8: a 20-pixel marker gives 12,
    // and a 9-pixel one gives 5, raised to 8.
    Font font = new Font("Dialog", Font.BOLD, Math.max(8, (int) (r.getHeight() * 0.6)));
    TextLayout tl = new TextLayout(text, font, new FontRenderContext(null, true, false));
    Rectangle2D b = tl.getBounds();
    // The outline is moved so the text's visual bounds center on the marker's center. It is filled
    // white, and the caller's color is restored afterwards.
    Shape s = tl.getOutline(AffineTransform.getTranslateInstance(
        r.getCenterX() - b.getCenterX(), r.getCenterY() - b.getCenterY()));
    Color c = g.getColor();
    g.setColor(Color.white);
    g.fill(s);
    g.setColor(c);
  }

  /**
   * Labels the feature with its label style (or the default text style).
   *
   * @return true if the label was placed
   */
  public boolean labelStyledFeature(Graphics2D g, StyledFeature f, float[] paddings,
                                    boolean forced, boolean lastCall, VisContext ctx)
    throws StyleNotApplicableException
  {
    String label = f.getLabel();
    // Labels that are empty or only whitespace are not placed.
    if (label == null || label.trim().length() == 0)
      return false;
    if (!f.hasRenderableShape())
      f.buildShapeFromGeometry(ctx.getAffineXF());
    // With neither a shape nor a point, even after building, there is nothing to anchor the label
    // to.
    if (f.getShape() == null && f.getPoint() == null)
      return false;
    Style ls = f.getLabelStyle();
    if (ls == null && f.getLabelStyleName() != null)
      ls = MapMaker.getStyleWithName(f.getLabelStyleName(), f.getDataSource(), ctx);
    if (ls == null)
      ls = StyleFactory.getDefaultTextStyle();
    // A label style that resolves to anything other than a text style is thrown to the caller, not
    // skipped.
    if (!(ls instanceof StyleText))
      throw new StyleNotApplicableException("label style is not a text style: " + f.getLabelStyleName());
    // Type 1 features need a point to be labeled; features of other types go on with their shape.
    if (f.getGeomType() == 1 && f.getPoint() == null)
      return false;
    // The forced and lastCall flags are passed unchanged to TextLabeler, whose answer is returned
    // as is.
    return TextLabeler.applyTextLabel(g, f, (StyleText) ls, label, forced, lastCall, ctx);
  }
}
