package oracle.sdovis.theme;

import oracle.sdovis.style.StylingRule;

/**
 * A theme of annotation text objects (text with its placement) stored in a base table.
 */
public class AnnotationTextThemeDefinition extends VectorThemeDefinition
{
  public AnnotationTextThemeDefinition(String name, String ds, String baseTable,
                                       String geomColumn, String keyColumn, StylingRule[] rules,
                                       int srid)
  {
    super(name, ds, baseTable, geomColumn, keyColumn, rules, srid);
  }

  private String leaderLineStyle;

  public String getThemeType() { return "ANNOTATION"; }

  /** The line style of the leader lines from the texts to their features. */
  public String getLeaderLineStyle() { return leaderLineStyle; }
  public void setLeaderLineStyle(String s) { leaderLineStyle = s; }
}
