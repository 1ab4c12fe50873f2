package oracle.sdovis.stylex;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.stylex.AbstractBucketStyleModel;
import oracle.mapviewer.share.stylex.Bucket;
import oracle.mapviewer.share.stylex.BucketSeries;
import oracle.sdovis.SVGMap;
import oracle.sdovis.VisContext;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Node;

/**
 * Base of the styles that draw a feature with the style of the bucket its attribute value falls
 * into (ColorSchemeStyle, VariableMarkerStyle, VariablePieChartStyle). The buckets are defined by
 * a &lt;Buckets default_style="..."&gt; element holding &lt;RangedBucket label low high style/&gt;
 * (both bounds inclusive, either may be left out) and &lt;CollectionBucket label style&gt;v1,v2
 * &lt;/CollectionBucket&gt; elements; the first bucket that holds the value wins.
 */
public abstract class BucketStyle implements AdvancedStyle
{
  protected AbstractBucketStyleModel bean = null;

  /**
   * The style chosen for a value, with its pixel-size modifiers.
   */
  public static class BucketDescription
  {
    public Style style = null;
    public StyleModifiers styleMods = null;
  }

  /**
   * Reads the bucket elements of a Buckets element into the series.
   */
  public static void fetchBuckets(Node node, BucketSeries series) throws StyleException
  {
    if (node == null)
      throw new StyleException("Missing Buckets element.");
    String def = XMLDOMParser.getAttribute(node, "default_style");
    if (def != null && def.trim().length() > 0)
      series.setDefaultRenderStyleName(def.trim());
    ArrayList nodes = XMLDOMParser.getRealChildNodes(node);
    for (int i = 0; i < nodes.size(); i++)
    {
      Node n = (Node)nodes.get(i);
      String label = XMLDOMParser.getAttribute(n, "label");
      String style = XMLDOMParser.getAttribute(n, "style");
      if (style != null && style.trim().length() == 0)
        style = null;
      if (n.getNodeName().equals("RangedBucket"))
      {
        series.addBucket(new Bucket(label, bound(XMLDOMParser.getAttribute(n, "low"), Double.NEGATIVE_INFINITY),
                                    bound(XMLDOMParser.getAttribute(n, "high"), Double.POSITIVE_INFINITY), style));
      }
      else if (n.getNodeName().equals("CollectionBucket"))
      {
        String v = XMLDOMParser.getElementValue(n);
        series.addBucket(new Bucket(label, (String[])Util.splitBy(v, ",").toArray(new String[0]), style));
      }
      else
        throw new StyleException("Unknown bucket element " + n.getNodeName() + ".");
    }
  }

  private static double bound(String s, double open)
  {
    return (s == null || s.trim().length() == 0) ? open : Double.parseDouble(s.trim());
  }

  /**
   * Index of the first bucket holding the value; without one, the bucket count when there is a
   * default style (getBucket then gives null), else -1.
   */
  public int getBucketIndex(Field value)
  {
    BucketSeries bs = bean.getBucketSeries();
    int i = bs.findBucket(value);
    if (i >= 0)
      return i;
    return (bs.getDefaultRenderStyle() != null) ? bs.size() : -1;
  }

  /**
   * The bucket at that index, or null outside the series.
   */
  public Bucket getBucket(int i)
  {
    BucketSeries bs = bean.getBucketSeries();
    return (i >= 0 && i < bs.size()) ? bs.getBucket(i) : null;
  }

  /**
   * The style of the first bucket holding the value, else the default style (null if none).
   */
  public Style chooseStyle(Field value)
  {
    BucketSeries bs = bean.getBucketSeries();
    int i = bs.findBucket(value);
    return (Style)((i >= 0) ? bs.getBucket(i).getRenderStyle() : bs.getDefaultRenderStyle());
  }

  /**
   * Like chooseStyle, with the chosen bucket's modifiers taken from the AdvancedStyleModifiers
   * that convertToPixelSize returned.
   */
  public BucketDescription chooseRenderStyle(Field value, StyleModifiers mods)
  {
    BucketDescription bd = new BucketDescription();
    BucketSeries bs = bean.getBucketSeries();
    int i = bs.findBucket(value);
    bd.style = (Style)((i >= 0) ? bs.getBucket(i).getRenderStyle() : bs.getDefaultRenderStyle());
    if (i >= 0 && mods instanceof AdvancedStyleModifiers)
      bd.styleMods = ((AdvancedStyleModifiers)mods).getStyleModifiers(modifiersKey(i));
    return bd;
  }

  /**
   * Key of bucket i's modifiers: "PIECHART_i" for variable pie charts, the upper-cased base
   * marker name and "_i" for variable markers, else "BUCKET_i".
   */
  protected String modifiersKey(int i)
  {
    if (this instanceof VariablePieChartStyle)
      return "PIECHART_" + i;
    if (this instanceof VariableMarkerStyle)
      return String.valueOf(((VariableMarkerStyle)this).getBaseMarkerName()).toUpperCase() + "_" + i;
    return "BUCKET_" + i;
  }

  /**
   * Draws one legend row: the bucket's style in a swatch at the left of the row (wFrac of its
   * width; hFrac of its height, or all of it when hFrac is 0), then the bucket label.
   */
  protected void drawBucketWithLabel(Graphics2D g, Bucket b, Rectangle2D row, float wFrac, float hFrac,
                                     StyleModifiers mods) throws StyleNotApplicableException
  {
    double sh = (hFrac > 0) ? row.getHeight() * hFrac : row.getHeight();
    Rectangle2D swatch = new Rectangle2D.Double(row.getMinX(), row.getCenterY() - sh / 2,
                                                row.getWidth() * wFrac, sh);
    if (b.getRenderStyle() instanceof Style)
      ((Style)b.getRenderStyle()).apply(g, swatch, mods);
    if (b.getBucketLabel() != null)
    {
      Font font = new Font("Dialog", Font.PLAIN, 10);
      FontMetrics fm = g.getFontMetrics(font);
      g.setFont(font);
      g.setColor(Color.black);
      g.drawString(b.getBucketLabel(), (float)(swatch.getMaxX() + 3),
                   (float)(row.getCenterY() + (fm.getAscent() - fm.getDescent()) / 2.0));
    }
  }

  /**
   * Widest bucket label at the given font size.
   */
  public int getMaxLegendWidth(Graphics2D g, int fontSize)
  {
    Font font = new Font("Dialog", Font.PLAIN, fontSize);
    FontRenderContext frc = (g == null) ? new FontRenderContext(null, true, false) : g.getFontRenderContext();
    BucketSeries bs = bean.getBucketSeries();
    int max = 0;
    for (int i = 0; i < bs.size(); i++)
    {
      String label = bs.getBucket(i).getBucketLabel();
      if (label != null && label.length() > 0)
        max = Math.max(max, (int)font.getStringBounds(label, frc).getWidth());
    }
    return max;
  }

  /**
   * The bucket styles' modifiers under their keys (see modifiersKey); null when no bucket style
   * needs any.
   */
  public StyleModifiers convertToPixelSize(VisContext vc)
  {
    AdvancedStyleModifiers am = new AdvancedStyleModifiers();
    BucketSeries bs = bean.getBucketSeries();
    for (int i = 0; i < bs.size(); i++)
    {
      Object s = bs.getBucket(i).getRenderStyle();
      StyleModifiers m = (s instanceof Style) ? ((Style)s).convertToPixelSize(vc) : null;
      if (m != null)
        am.addStyleModifiers(modifiersKey(i), m);
    }
    return (am.getStyleModifiers().size() == 0) ? null : am;
  }

  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  /**
   * The attribute that chooses the bucket: the one named by the first style column, else all of
   * them (the first is used).
   */
  private static Field[] pickValues(Field[] attrs, String[] styleColumns) throws StyleNotApplicableException
  {
    if (attrs == null || attrs.length == 0)
      throw new StyleNotApplicableException("BucketStyle not applicable without an attribute value.");
    if (styleColumns == null || styleColumns.length == 0)
      return attrs;
    Field f = Util.getField(styleColumns[0], attrs);
    if (f == null)
      throw new StyleNotApplicableException("Unable to find column " + styleColumns[0] + " for BucketStyle.");
    return new Field[] { f };
  }

  /**
   * Draws the feature with the style of the bucket that the first attribute falls into; nothing
   * when no bucket and no default style applies.
   */
  public void apply(Graphics2D g, Shape s, int gtype, String label, Point2D loc,
                    ConflictResolver cr, Field[] attrs, StyleModifiers mods)
    throws StyleNotApplicableException
  {
    attrs = pickValues(attrs, null);
    BucketDescription bd = chooseRenderStyle(attrs[0], mods);
    if (bd.style != null)
      bd.style.apply(g, s, gtype, label, loc, cr, attrs, bd.styleMods);
  }

  public void apply(Graphics2D g, Shape s, int gtype, String label, Point2D loc,
                    ConflictResolver cr, Field[] attrs, String[] styleColumns, StyleModifiers mods)
    throws StyleNotApplicableException
  {
    apply(g, s, gtype, label, loc, cr, pickValues(attrs, styleColumns), mods);
  }

  public void apply(Graphics2D g, Shape s, int gtype, String label, Point2D loc,
                    ConflictResolver cr, Field[] attrs, String[] styleColumns,
                    Style labelStyle, String[] labelColumns, String labelValue, StyleModifiers mods)
    throws StyleNotApplicableException
  {
    apply(g, s, gtype, label, loc, cr, attrs, styleColumns, mods);
  }

  public void apply(SVGMap map, Shape s, int gtype, String label, Point2D loc,
                    ConflictResolver cr, Field[] attrs, String[] styleColumns, StyleModifiers mods)
    throws StyleNotApplicableException
  {
    apply(map, s, gtype, label, loc, cr, pickValues(attrs, styleColumns), mods);
  }

  public String applyToSVG(SVGMap map, Shape s, int gtype, Field[] attrs, Rectangle2D viewPort,
                           String label, Style labelStyle, String labelValue, double scale,
                           boolean adjustFont, String clipId, String[] styleColumns, StyleModifiers mods)
    throws StyleNotApplicableException
  {
    return applyToSVG(map, s, gtype, pickValues(attrs, styleColumns), viewPort, label, labelStyle,
                      labelValue, scale, adjustFont, clipId, mods);
  }

  public String applyToSVG(SVGMap map, Shape s, int gtype, Field[] attrs, Rectangle2D viewPort,
                           String label, Style labelStyle, String labelValue, double scale,
                           boolean adjustFont, String clipId, String[] styleColumns,
                           Style labelStyle2, String[] labelColumns, String labelValue2, StyleModifiers mods)
    throws StyleNotApplicableException
  {
    return applyToSVG(map, s, gtype, attrs, viewPort, label, labelStyle, labelValue, scale,
                      adjustFont, clipId, styleColumns, mods);
  }
}
