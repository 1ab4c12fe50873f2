/*
 * Holds the table, geometry and key columns and the styling rules of a vector theme. getStyleList
 * flattens the style names of the rules, and getBasicThemeInfo reports the table and columns that
 * the base class leaves null.
 */
package oracle.sdovis.theme;

import java.util.ArrayList;

import oracle.mapviewer.share.RenderingRule;
import oracle.sdovis.ThemeStyleInfo;
import oracle.sdovis.style.StylingRule;

/**
 * A theme of vector features read from a table (or query) with a geometry column and a key
 * column, styled by rules.
 */
public abstract class VectorThemeDefinition extends ThemeDefinition
{
  protected String baseTable;
  protected String geomColumn;
  /**
   * Kept when the constructor is given a null key column.
   */
  protected String keyColumn = "ROWID";
  protected StylingRule[] stylingRules;
  protected String highlightStyleName;
  protected RenderingRule[] renderingRules;

  protected VectorThemeDefinition()
  {
  }

  protected VectorThemeDefinition(String name, String ds, String baseTable, String geomColumn,
                                  String keyColumn, StylingRule[] rules, int srid)
  {
    super(name, ds, srid);
    this.baseTable = baseTable;
    this.geomColumn = geomColumn;
    if (keyColumn != null)
      this.keyColumn = keyColumn;
    this.stylingRules = rules;
  }

  public String getBaseTable() { return baseTable; }
  public String getGeomColumn() { return geomColumn; }
  public String getKeyColumn() { return keyColumn; }
  public void setKeyColumn(String c) { keyColumn = c; }
  public StylingRule[] getStylingRules() { return stylingRules; }
  public String getHighlightStyleName() { return highlightStyleName; }
  public void setHighlightStyleName(String s) { highlightStyleName = s; }
  /** The advanced-style rules of a theme not styled by styling rules. */
  public RenderingRule[] getRenderingRules() { return renderingRules; }
  public void setRenderingRules(RenderingRule[] r) { renderingRules = r; }

  /** The feature, label and rendering styles of the rules, in rule order. */
  public ThemeStyleInfo[] getStyleList()
  {
    // No rules gives null, while rules that name no styles give an empty array.
    if (stylingRules == null)
      return null;
    ArrayList l = new ArrayList();
    for (int i = 0; i < stylingRules.length; i++)
    {
      StylingRule r = stylingRules[i];
      // Each entry carries its rule index i, and rendering rules without a style name are left
      // out. Rule 0 with feature style F and a rendering rule on style S, then rule 1 with only
      // feature style G, give (F, feature, 0), (S, rendering, 0), (G, feature, 1).
      if (r.getFeatureStyleName() != null)
        l.add(new ThemeStyleInfo(r.getFeatureStyleName(), "feature", i));
      if (r.getLabelStyleName() != null)
        l.add(new ThemeStyleInfo(r.getLabelStyleName(), "label", i));
      RenderingRule[] rr = r.getRenderingRules();
      for (int j = 0; rr != null && j < rr.length; j++)
        if (rr[j].getStyleName() != null)
          l.add(new ThemeStyleInfo(rr[j].getStyleName(), "rendering", i));
    }
    return (ThemeStyleInfo[]) l.toArray(new ThemeStyleInfo[l.size()]);
  }

  /**
   * Unlike the base class, this fills in the base table, key and geometry columns.
   */
  public BasicThemeInfo getBasicThemeInfo()
  {
    return new BasicThemeInfo(getThemeType(), baseTable, keyColumn, geomColumn, srid);
  }
}
