package oracle.sdovis;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.stylex.AbstractBucketStyleModel;
import oracle.mapviewer.share.stylex.Bucket;
import oracle.mapviewer.share.stylex.BucketSeries;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleColor;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleLine;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleTable;
import oracle.sdovis.style.StyleText;
import oracle.sdovis.stylex.BarChartStyle;
import oracle.sdovis.stylex.BucketStyle;
import oracle.sdovis.stylex.CollectionStyle;
import oracle.sdovis.stylex.ColorSchemeStyle;
import oracle.sdovis.stylex.DotDensityStyle;
import oracle.sdovis.stylex.HeatMapStyle;
import oracle.sdovis.stylex.PieChartStyle;
import oracle.sdovis.stylex.VariableMarkerStyle;
import oracle.sdovis.stylex.VariablePieChartStyle;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds styles from definition text: advanced styles from their AdvancedStyle document, styles
 * defined in a request (dynamic styles), and the default styles used when a feature's style is
 * unknown.
 */
public class StyleFactory
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private static StyleMarker defaultMarker;
  private static StyleLine defaultLine;
  private static StyleColor defaultColor;
  private static StyleText defaultText;

  /**
   * Builds the advanced style named by the first element inside AdvancedStyle. With a style
   * table, the styles that buckets name are loaded through it.
   */
  public static Style createAdvancedStyle(Document doc, StyleTable cursor) throws StyleException
  {
    Node node = XMLDOMParser.getFirstRealChildNode(XMLDOMParser.getSubElement(doc, "AdvancedStyle"));
    if (node == null)
      throw new StyleException("Invalid advanced style definition.");
    String kind = node.getNodeName();
    Style s;
    if (kind.equals("BarChartStyle"))
      s = new BarChartStyle(doc);
    else if (kind.equals("CollectionStyle"))
      s = new CollectionStyle(doc);
    else if (kind.equals("ColorSchemeStyle"))
      s = new ColorSchemeStyle(doc);
    else if (kind.equals("DotDensityStyle"))
      s = new DotDensityStyle(doc);
    else if (kind.equals("HeatMapStyle"))
      s = new HeatMapStyle(doc);
    else if (kind.equals("PieChartStyle"))
      s = new PieChartStyle(doc);
    else if (kind.equals("VariableMarkerStyle"))
      s = new VariableMarkerStyle(doc);
    else if (kind.equals("VariablePieChartStyle"))
      s = new VariablePieChartStyle(doc);
    else
      throw new StyleException("Unknown advanced style " + kind + ".");

    if (cursor != null && s instanceof BucketStyle)
    {
      BucketSeries bs = ((AbstractBucketStyleModel)s.getModel()).getBucketSeries();
      for (int i = 0; i < bs.size(); i++)
      {
        Bucket b = bs.getBucket(i);
        if (b.getRenderStyle() == null && b.getRenderStyleName() != null)
        {
          try
          {
            b.setRenderStyle(cursor.getStyleObject(b.getRenderStyleName()));
          }
          catch (DataException e)
          {
            log.warning("cannot load bucket style " + b.getRenderStyleName() + ": " + e.getMessage());
          }
        }
      }
    }
    return s;
  }

  /**
   * Builds a style from its definition, which may be wrapped as &lt;style name="..."&gt;
   * definition &lt;/style&gt;, and resolves the styles it refers to among the dynamic styles of
   * the context and the styles of the data source.
   */
  public static Style createStyle(String definition, String dataSource, VisContext ctx)
    throws StyleException
  {
    Style s = parse(definition, null);
    resolve(s, dataSource, ctx);
    return s;
  }

  /**
   * Builds the styles defined in a request (name -> definition text), adds them to the context's
   * dynamic styles, then resolves their references, which may name one another. A definition that
   * fails is logged and left out.
   */
  public static void createDynamicStyles(Hashtable definitions, String dataSource, VisContext ctx)
  {
    Vector created = new Vector();
    for (Enumeration e = definitions.keys(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();
      try
      {
        Style s = parse((String)definitions.get(name), name);
        ctx.addDynamicStyle(name, s);
        created.add(s);
      }
      catch (StyleException ex)
      {
        log.warning("invalid dynamic style " + name + ": " + ex.getMessage());
      }
    }
    for (int i = 0; i < created.size(); i++)
      resolve((Style)created.get(i), dataSource, ctx);
  }

  private static Style parse(String definition, String name) throws StyleException
  {
    if (definition == null)
      throw new StyleException("No style definition.");
    String def = definition.trim();
    if (def.startsWith("<style"))
    {
      try
      {
        name = XMLDOMParser.getAttribute(XMLDOMParser.parseToDoc(def).getDocumentElement(), "name");
      }
      catch (Exception e)
      {
        throw new StyleException("Invalid style definition.", e);
      }
      int end = def.lastIndexOf("</style>");
      def = def.substring(def.indexOf('>') + 1, end < 0 ? def.length() : end).trim();
    }
    Style s = null;
    try
    {
      if (def.indexOf("<AdvancedStyle") >= 0)
        s = createAdvancedStyle(XMLDOMParser.parseToDoc(def), null);
      else
      {
        XMLDOMParser p = new XMLDOMParser();
        if (p.parse(def))
          s = StyleTable.createStyleObject(StyleUtils.getTypeCodeFromName(p.getAttribute("g", "class")),
                                           def, null, null);
      }
    }
    catch (StyleException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new StyleException("Invalid style definition.", e);
    }
    if (s == null)
      throw new StyleException("Invalid style definition" + (name == null ? "." : " of " + name + "."));
    s.getModel().setName(name);
    return s;
  }

  /* resolves the names a style refers to, including those of its buckets */
  private static void resolve(Style s, String dataSource, VisContext ctx)
  {
    StyleCache cache = (dataSource == null) ? null : DSManager.getStyleCache(dataSource);
    Hashtable dynamic = (ctx == null) ? null : ctx.getDynamicStyles();
    if (s instanceof BucketStyle)
    {
      BucketSeries bs = ((AbstractBucketStyleModel)s.getModel()).getBucketSeries();
      for (int i = 0; i < bs.size(); i++)
      {
        Bucket b = bs.getBucket(i);
        if (b.getRenderStyle() == null && b.getRenderStyleName() != null)
          b.setRenderStyle(Util.getStyle(b.getRenderStyleName(), cache, dynamic));
      }
    }
    s.resolveStyles(cache, dynamic);
  }

  /**
   * A new default style for a geometry type: a red circle marker for points (1, 5), a black
   * line for lines (2, 6), a gray fill with black outline for anything else.
   */
  public static Style getDefaultStyle(int gtype)
  {
    synchronized (StyleFactory.class)
    {
      try
      {
        if (defaultMarker == null)
        {
          defaultMarker = new StyleMarker(
            "<svg width=\"1in\" height=\"1in\"><g class=\"marker\" style=\"width:9;height:9;" +
            "fill:#FF0000;stroke:#000000;stroke-width:1\"><circle r=\"4.5\"/></g></svg>");
          defaultLine = new StyleLine(
            "<svg width=\"1in\" height=\"1in\"><g class=\"line\" style=\"fill:#000000;stroke-width:1\">" +
            "<line class=\"base\"/></g></svg>");
          defaultColor = new StyleColor(Color.lightGray, Color.black);
        }
      }
      catch (StyleException e)
      {
        throw new IllegalStateException(e.toString());
      }
    }
    switch (gtype % 10)
    {
      case 1: case 5: return (Style)defaultMarker.clone();
      case 2: case 6: return (Style)defaultLine.clone();
      default: return (Style)defaultColor.clone();
    }
  }

  /**
   * A new default text style: black Dialog, 12 pixels.
   */
  public static Style getDefaultTextStyle()
  {
    synchronized (StyleFactory.class)
    {
      if (defaultText == null)
        defaultText = new StyleText(new Font("Dialog", Font.PLAIN, 12), Color.black);
    }
    return (Style)defaultText.clone();
  }
}
