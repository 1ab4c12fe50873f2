/*
 * Holds the settings a WFS theme's producer reads: the feature style, the label column and style,
 * the attributes kept per feature, the style attributes, and either a query condition or a set of
 * feature ids. Themes built from a definition take these settings from its first styling rule. The
 * public convenience constructors build the definition themselves and take the settings directly.
 * Every constructor ends by attaching a WFSThemeProducer bound to this theme.
 */
package oracle.sdovis;

import oracle.mapviewer.share.Field;
import oracle.sdovis.style.StylingRule;
import oracle.sdovis.theme.WFSThemeDefinition;
import oracle.sdovis.theme.WFSThemeProducer;

/**
 * A theme of the features of a feature type of a WFS server.
 */
public class WFSTheme extends Theme
{
  private String featureStyle, labelColumn, labelStyle, queryCondition;
  private String[] attributes;
  private Object styleAttributes;

  public WFSTheme(WFSThemeDefinition def)
  {
    super(null, def);
    StylingRule[] r = def.getStylingRules();
    // Only the first styling rule is read. With no rules, the style, label and attribute settings
    // stay null here.
    if (r != null && r.length > 0)
    {
      featureStyle = r[0].getFeatureStyleName();
      labelColumn = r[0].getLabelColumn();
      labelStyle = r[0].getLabelStyleName();
      attributes = r[0].getAttributeColumnsAsArray();
    }
    Field[] ic = def.getIdentifiableColumns();
    // Identifiable column names stand in only when no rule supplied attribute columns. With
    // neither source, attributes stays null.
    if (attributes == null && ic != null)
    {
      attributes = new String[ic.length];
      for (int i = 0; i < ic.length; i++)
        attributes[i] = ic[i].getName();
    }
    producer = new WFSThemeProducer(this);
  }

  private WFSTheme(String name, String ds, String url, String srs, String featureType,
                   String geomCol, String style, String labelCol, String labelStyle,
                   String[] attrs, Object styleAttrs, String cond, String[] ids)
  {
    // The two public callers pass exactly one of cond and ids as non-null, which chooses between a
    // filtered query and a fetch by id.
    super(name, new WFSThemeDefinition(name, ds, url, srs, featureType, geomCol, null, ids, "fid"));
    featureStyle = style;
    labelColumn = labelCol;
    this.labelStyle = labelStyle;
    attributes = attrs;
    styleAttributes = styleAttrs;
    queryCondition = cond;
    producer = new WFSThemeProducer(this);
  }

  /** the features that satisfy the condition (an OGC filter) in the map window */
  public WFSTheme(String name, String ds, String url, String srs, String featureType,
                  String geomCol, String style, String labelCol, String labelStyle,
                  String[] attrs, Object styleAttrs, String cond)
  {
    // A null id list makes this theme select features by the OGC filter condition.
    this(name, ds, url, srs, featureType, geomCol, style, labelCol, labelStyle, attrs, styleAttrs,
         cond, null);
  }

  /** the features of the given ids */
  public WFSTheme(String name, String ds, String url, String srs, String featureType,
                  String geomCol, String style, String labelCol, String labelStyle,
                  String[] attrs, Object styleAttrs, String[] featureIds)
  {
    // A null condition makes this theme select features by the given ids.
    this(name, ds, url, srs, featureType, geomCol, style, labelCol, labelStyle, attrs, styleAttrs,
         null, featureIds);
  }

  public String getFeatureStyleName() { return featureStyle; }
  public String getLabelColumn() { return labelColumn; }
  public String getLabelStyleName() { return labelStyle; }
  public String getQueryCondition() { return queryCondition; }
  /** the attributes kept with each feature */
  public String[] getAttributes() { return attributes; }
  public Object getStyleAttributes() { return styleAttributes; }
}
