package oracle.sdovis.theme;

/**
 * A theme whose features come from a SQL query (a JDBC theme), with its geometry either in a
 * spatial column or in point X and Y columns, and one feature style, label and rendering rules.
 */
public class DynGeomThemeDefinition extends VectorThemeDefinition
{
  private String query;
  private boolean passthrough;
  private String featureStyleName;
  private String labelColumn;
  private String labelStyleName;
  private String pointXColumn, pointYColumn;

  public DynGeomThemeDefinition(String name, String ds, String query, String spatialColumn,
                                int srid)
  {
    super(name, ds, null, spatialColumn, null, null, srid);
    this.query = query;
  }

  public String getThemeType() { return "GEOM_DYNAMIC"; }

  public String getQuery() { return query; }
  public String getSpatialColumn() { return geomColumn; }
  public boolean isPassthrough() { return passthrough; }
  public void setPassthrough(boolean b) { passthrough = b; }
  public String getFeatureStyleName() { return featureStyleName; }
  public void setFeatureStyleName(String s) { featureStyleName = s; }
  public String getLabelColumn() { return labelColumn; }
  public void setLabelColumn(String s) { labelColumn = s; }
  public String getLabelStyleName() { return labelStyleName; }
  public void setLabelStyleName(String s) { labelStyleName = s; }
  public String getPointXColumn() { return pointXColumn; }
  public String getPointYColumn() { return pointYColumn; }

  /** Point features from the X and Y columns instead of a spatial column. */
  public void setPointColumns(String x, String y)
  {
    pointXColumn = x;
    pointYColumn = y;
  }
}
