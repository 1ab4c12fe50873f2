/*
 * Keeps the entries in a list of columns, where each add call appends to the last column, and
 * draws them in two passes. First `draw` measures every entry to get each column's width and the
 * tallest column's height. It then places the box by the location or the position hint and paints
 * the entries top-down, column by column. The styles of named entries are looked up by `prepare`
 * against the master data source. The entries made from themes are built again on every draw and
 * resolved with each theme's own data source.
 */
package oracle.sdovis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StylingRule;
import oracle.sdovis.theme.DynGeomThemeDefinition;
import oracle.sdovis.theme.VectorThemeDefinition;

/**
 * The legend of a map: columns of entries (style samples with text, titles,
 * separators), plus entries made from the styles of the themes it names,
 * drawn in a box at a position of the map.
 */
public class Legend
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /** a column of the legend */
  public static class LegendColumn
  {
    /**
     * LegendEntry objects in display order, top to bottom.
     */
    final Vector entries = new Vector();

    /**
     * Clamps the index rather than failing. With 3 entries, i = 7 gives entry 2 and i = -2 gives
     * entry 0. Only an empty column yields null.
     */
    public LegendEntry getEntry(int i)
    {
      if (entries.isEmpty())
        return null;
      return (LegendEntry) entries.get(Math.max(0, Math.min(i, entries.size() - 1)));
    }

    public int size() { return entries.size(); }
  }

  /**
   * Translucent white (alpha 220 of 255), so the map shows faintly through the box; null skips the
   * fill.
   */
  private Color background = new Color(255, 255, 255, 220);
  private Color border = Color.gray;
  private String fontFamily = "Dialog";
  /**
   * Scales the font, sample width and sample height used in `draw`; the setter clamps it to 0..2.
   */
  private int profile = 1;
  private String positionHint = "SOUTH_EAST";
  /**
   * When set, this is the absolute top-left corner in device pixels, and the hint and offsets are
   * ignored.
   */
  private Point location;
  /**
   * Distances from the device edge used with a NORTH/SOUTH/WEST/EAST hint; unused on a centered
   * axis.
   */
  private int offsetX = 10, offsetY = 10;
  private final Vector columns = new Vector();
  private String[] themes;

  public Legend()
  {
  }

  public void setBackground(Color c) { background = c; }
  public void setBorderColor(Color c) { border = c; }
  public void setFontFamily(String f) { fontFamily = f; }
  /** 0 small, 1 medium, 2 large */
  public void setProfile(int p) { profile = Math.max(0, Math.min(2, p)); }
  public void setPositionHint(String p) { positionHint = p; }
  public void setLocation(Point p) { location = p; }
  public void setOffsetX(int x) { offsetX = x; }
  public void setOffsetY(int y) { offsetY = y; }
  /** themes whose styles are added to the legend */
  public void setThemes(String[] t) { themes = t; }

  /**
   * Later addStyle, addSeparator and setTitle calls go into this new column, so call it between
   * groups of entries.
   */
  public void addColumn()
  {
    columns.add(new LegendColumn());
  }

  /**
   * Creates the first column on demand, so entries can be added without calling addColumn first.
   */
  public LegendColumn getCurrentLegendColumn()
  {
    if (columns.isEmpty())
      addColumn();
    return (LegendColumn) columns.lastElement();
  }

  private LegendEntry add(LegendEntry e)
  {
    getCurrentLegendColumn().entries.add(e);
    return e;
  }

  public LegendEntry addStyle(String style, String text)
  {
    return add(new LegendEntry(style, text));
  }

  /**
   * A separator is an entry with neither style nor text, drawn as a line across its column.
   */
  public void addSeparator()
  {
    add(new LegendEntry(null, null)).separator = true;
  }

  /**
   * A title is an ordinary entry placed at the current position, not a header above all columns.
   * It is drawn bold with no style sample.
   */
  public void setTitle(String text)
  {
    add(new LegendEntry(null, text)).title = true;
  }

  /** looks up the styles of the entries */
  public void prepare(VisContext ctx)
  {
    // Resolves with no data source, so `getStyleWithName` falls back to the context's master data
    // source. Entries whose style is not found stay without a sample but still show their text.
    for (int i = 0; i < columns.size(); i++)
      for (Object o : ((LegendColumn) columns.get(i)).entries)
      {
        LegendEntry e = (LegendEntry) o;
        if (e.styleName != null)
        {
          e.style = MapMaker.getStyleWithName(e.styleName, null, ctx);
          if (e.style == null)
            log.warning("legend style not found: " + e.styleName);
        }
      }
  }

  /* the entries made from the themes named */
  private Vector themeColumn(VisContext ctx)
  {
    // The result is rebuilt on each call and never stored in `columns`. `draw` appends it as one
    // extra right-most column.
    Vector v = new Vector();
    for (int i = 0; themes != null && i < themes.length; i++)
    {
      Theme t = ctx.getThemeList().getTheme(themes[i]);
      if (t == null)
        continue;
      Vector names = new Vector();
      // A dynamic-geometry theme has one style, a vector theme one per styling rule, and any other
      // theme the style of its first styled feature.
      if (t.getDefinition() instanceof DynGeomThemeDefinition)
        names.add(((DynGeomThemeDefinition) t.getDefinition()).getFeatureStyleName());
      else if (t.getDefinition() instanceof VectorThemeDefinition)
      {
        StylingRule[] r = ((VectorThemeDefinition) t.getDefinition()).getStylingRules();
        for (int j = 0; r != null && j < r.length; j++)
          names.add(r[j].getFeatureStyleName());
      }
      else if (t.getStyledFeatures() != null && t.getStyledFeatures().length > 0)
        names.add(t.getStyledFeatures()[0].getFeatureStyleName());
      for (int j = 0; j < names.size(); j++)
      {
        if (names.get(j) == null)
          continue;
        // Numbering counts null names as well, so numbers keep the rule positions. Three rules on
        // theme Roads give "Roads 1", "Roads 2", "Roads 3"; a single style gives just "Roads".
        LegendEntry e = new LegendEntry((String) names.get(j),
                                        names.size() > 1 ? t.getName() + " " + (j + 1) : t.getName());
        e.style = MapMaker.getStyleWithName(e.styleName, t.getDataSourceName(), ctx);
        v.add(e);
      }
    }
    return v;
  }

  /** draws the legend box onto the map */
  public void draw(Graphics2D g, VisContext ctx, Rectangle device)
  {
    Vector cols = new Vector();
    for (int i = 0; i < columns.size(); i++)
      cols.add(((LegendColumn) columns.get(i)).entries);
    Vector tc = themeColumn(ctx);
    if (tc.size() > 0)
      cols.add(tc);
    if (cols.isEmpty())
      return;
    // The profile sets these sizes. Profile 1 gives a 12 px font and 20 by 14 px samples, profile
    // 0 gives 10 px and 14 by 10 px.
    int fs = 10 + 2 * profile, sw = 14 + 6 * profile, sh = 10 + 4 * profile, gap = 4, pad = 6, tab = 12;
    int[] cw = new int[cols.size()];
    int totalH = 0;
    for (int c = 0; c < cols.size(); c++)
    {
      int h = 0;
      for (Object o : (Vector) cols.get(c))
      {
        LegendEntry e = (LegendEntry) o;
        int[] d = size(g, e, fs, sw, sh, tab);
        cw[c] = Math.max(cw[c], d[0]);
        h += d[1] + gap;
      }
      totalH = Math.max(totalH, h);
    }
    // One pad on the left and one after each column. Columns 80 and 60 px wide give 6 + 86 + 66 =
    // 158 px.
    int totalW = pad;
    for (int c = 0; c < cw.length; c++)
      totalW += cw[c] + pad;
    totalH += 2 * pad - gap;
    Point2D p;
    if (location != null)
      p = new Point2D.Double(location.x, location.y);
    else
    {
      String pos = positionHint == null ? "SOUTH_EAST" : positionHint.toUpperCase();
      // Starts centered and then moves only the axes the hint names. NORTH/SOUTH set y and
      // WEST/EAST set x, so "SOUTH_EAST" is bottom-right, "NORTH" is top-center and "CENTER" stays
      // centered.
      double x = device.x + (device.width - totalW) / 2.0, y = device.y + (device.height - totalH) / 2.0;
      if (pos.startsWith("NORTH"))
        y = device.y + offsetY;
      else if (pos.startsWith("SOUTH"))
        y = device.y + device.height - totalH - offsetY;
      if (pos.endsWith("WEST"))
        x = device.x + offsetX;
      else if (pos.endsWith("EAST"))
        x = device.x + device.width - totalW - offsetX;
      p = new Point2D.Double(x, y);
    }
    int x0 = (int) p.getX(), y0 = (int) p.getY();
    if (background != null)
    {
      g.setColor(background);
      g.fillRect(x0, y0, totalW, totalH);
    }
    if (border != null)
    {
      g.setColor(border);
      g.setStroke(new BasicStroke(1));
      g.drawRect(x0, y0, totalW, totalH);
    }
    int x = x0 + pad;
    for (int c = 0; c < cols.size(); c++)
    {
      int y = y0 + pad;
      for (Object o : (Vector) cols.get(c))
      {
        LegendEntry e = (LegendEntry) o;
        // Measures again with the same arguments as the layout pass, so each entry gets the same
        // row height it was laid out with.
        int[] d = size(g, e, fs, sw, sh, tab);
        drawEntry(g, e, x, y, cw[c], d, fs, sw, sh, tab);
        y += d[1] + gap;
      }
      x += cw[c] + pad;
    }
  }

  private Font font(LegendEntry e, int fs)
  {
    // A title is bold. An entry's own text size overrides the profile's font size.
    return new Font(fontFamily, e.title ? Font.BOLD : Font.PLAIN, e.textSize > 0 ? e.textSize : fs);
  }

  /* width and height of an entry */
  private int[] size(Graphics2D g, LegendEntry e, int fs, int sw, int sh, int tab)
  {
    // A fixed 10 by 5 px, so a separator never widens its column and takes a thin row.
    if (e.separator)
      return new int[] { 10, 5 };
    int w = e.tabs * tab, h = 0;
    // Titles have no sample. Other entries reserve the sample plus a 6 px gap before the text, and
    // the row is at least the sample's height.
    if (!e.title)
    {
      w += (e.width > 0 ? e.width : sw) + 6;
      h = e.height > 0 ? e.height : sh;
    }
    if (e.text != null && e.text.length() > 0)
    {
      Rectangle2D b = new TextLayout(e.text, font(e, fs), g.getFontRenderContext()).getBounds();
      w += (int) Math.ceil(b.getWidth());
      // The 2 extra pixels keep text from touching the next row.
      h = Math.max(h, (int) Math.ceil(b.getHeight()) + 2);
    }
    return new int[] { w, h };
  }

  private void drawEntry(Graphics2D g, LegendEntry e, int x, int y, int colWidth, int[] d, int fs,
                         int sw, int sh, int tab)
  {
    if (e.separator)
    {
      g.setColor(border != null ? border : Color.gray);
      // The line runs at y + 2, the middle of the separator's 5 px row, across the full column
      // width.
      g.drawLine(x, y + 2, x + colWidth, y + 2);
      return;
    }
    x += e.tabs * tab;
    if (!e.title)
    {
      int w = e.width > 0 ? e.width : sw, h = e.height > 0 ? e.height : sh;
      if (e.style != null)
      {
        try
        {
          // The sample is centered vertically in the row, which may be taller than the sample when
          // the text is higher.
          e.style.apply(g, new Rectangle2D.Double(x, y + (d[1] - h) / 2.0, w, h), null);
        }
        catch (Exception ex)
        {
          log.finer("cannot draw legend sample " + e.styleName + ": " + ex.getMessage());
        }
      }
      x += w + 6;
    }
    if (e.text != null && e.text.length() > 0)
    {
      TextLayout tl = new TextLayout(e.text, font(e, fs), g.getFontRenderContext());
      Rectangle2D b = tl.getBounds();
      g.setColor(Color.black);
      // Subtracting the layout bounds' x and y moves the ink box to the row's left edge,
      // vertically centered. `b.getY()` is negative for text above the baseline.
      tl.draw(g, x - (float) b.getX(), (float) (y + (d[1] - b.getHeight()) / 2 - b.getY()));
    }
  }
}
