package oracle.sdovis;

import oracle.sdovis.style.StylingRule;
import oracle.sdovis.theme.AnnotationTextThemeDefinition;
import oracle.sdovis.theme.DynGeomThemeDefinition;
import oracle.sdovis.theme.PredGeomThemeDefinition;

/**
 * A theme of annotation texts: texts drawn at the locations of their
 * geometries (with the leader line style for linear ones), from a table of
 * the metadata or a SQL query. The geometries themselves are not drawn.
 */
public class AnnotationTextTheme extends ComposedTheme
{
  private String query, textColumn;
  private boolean asis;

  public AnnotationTextTheme(AnnotationTextThemeDefinition def)
  {
    super(null, def);
    decorator.setLabelAlwaysOn(true);
  }

  public AnnotationTextTheme(AnnotationTextThemeDefinition def, String query, String textColumn,
                             boolean asis)
  {
    this(def);
    this.query = query;
    this.textColumn = textColumn;
    this.asis = asis;
  }

  /** only the texts (and leader lines) are drawn */
  public boolean drawsFeatures()
  {
    String s = ((AnnotationTextThemeDefinition) definition).getLeaderLineStyle();
    return s != null && s.length() > 0;
  }

  protected Theme buildInner()
  {
    AnnotationTextThemeDefinition def = (AnnotationTextThemeDefinition) definition;
    if (query != null)
    {
      DynGeomThemeDefinition d = new DynGeomThemeDefinition(name, def.getDataSourceName(), query,
                                                            def.getGeomColumn(), def.getSrid());
      d.setPassthrough(asis);
      d.setLabelColumn(textColumn);
      d.setFeatureStyleName(def.getLeaderLineStyle());
      d.setKeyColumn(def.getKeyColumn());
      return new DynamicGeometryTheme(d);
    }
    PredGeomThemeDefinition p = new PredGeomThemeDefinition(
        name, def.getDataSourceName(), def.getBaseTable(), def.getGeomColumn(),
        def.getKeyColumn(), def.getStylingRules(), def.getSrid());
    p.setCachingMode(3);
    return new PredefinedGeometryTheme(name, p, null);
  }
}
