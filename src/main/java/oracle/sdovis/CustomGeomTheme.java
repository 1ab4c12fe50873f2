/*
 * Collects the settings of a theme drawn from a spatial data provider. The geometry column comes
 * from the definition, and the feature style, label column, label style and attribute columns come
 * from its first styling rule, if there is one. A CustomGeomThemeProducer is created with this
 * theme as its source.
 */
package oracle.sdovis;

import oracle.sdovis.style.StylingRule;
import oracle.sdovis.theme.CustomGeomThemeDefinition;
import oracle.sdovis.theme.CustomGeomThemeProducer;

/**
 * A theme of the features of a spatial data provider.
 */
public class CustomGeomTheme extends Theme
{
  private String geomColumn, featureStyle, labelColumn, labelStyle;
  private String[] attributes;

  public CustomGeomTheme(CustomGeomThemeDefinition def)
  {
    super(null, def);
    StylingRule[] r = def.getStylingRules();
    if (r != null && r.length > 0)
    {
      featureStyle = r[0].getFeatureStyleName();
      labelColumn = r[0].getLabelColumn();
      labelStyle = r[0].getLabelStyleName();
      attributes = r[0].getAttributeColumnsAsArray();
    }
    geomColumn = def.getGeomColumn();
    producer = new CustomGeomThemeProducer(this);
  }

  /**
   * Runs the definition constructor first, so the producer already exists. It then overwrites
   * every setting with the given values, and a null argument replaces what the styling rule
   * supplied.
   */
  public CustomGeomTheme(CustomGeomThemeDefinition def, String geomColumn, String style,
                         String labelColumn, String labelStyle, String[] attributes)
  {
    this(def);
    this.geomColumn = geomColumn;
    featureStyle = style;
    this.labelColumn = labelColumn;
    this.labelStyle = labelStyle;
    this.attributes = attributes;
  }

  public String getGeomColumn() { return geomColumn; }
  public String getFeatureStyleName() { return featureStyle; }
  public String getLabelColumn() { return labelColumn; }
  public String getLabelStyleName() { return labelStyle; }
  public String[] getAttributes() { return attributes; }
}
