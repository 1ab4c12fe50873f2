package oracle.sdovis;

import java.awt.geom.Rectangle2D;

import oracle.mapviewer.share.theme.ThemeDecorator;
import oracle.sdovis.theme.ThemeDataProducer;
import oracle.sdovis.theme.ThemeDefinition;

/**
 * A layer of a map: its definition (what to fetch), the producer that fetches
 * its data for a query window, and the decorator with its display options
 * (scale limits, labelling, workspace...). The kinds of theme differ in their
 * definition and producer.
 */
public class Theme
{
  protected String name;
  protected ThemeDefinition definition;
  protected ThemeDataProducer producer;
  protected ThemeDecorator decorator = new ThemeDecorator();
  protected int srid;
  protected String dataSourceName;
  protected boolean showLabels = true;

  protected Theme(String name, ThemeDefinition def)
  {
    this.name = name;
    this.definition = def;
    if (def != null)
    {
      if (name == null)
        this.name = def.getName();
      srid = def.getSrid();
      dataSourceName = def.getDataSourceName();
    }
  }

  public String getName() { return name; }

  public ThemeDefinition getDefinition() { return definition; }

  public ThemeDataProducer getProducer() { return producer; }

  public ThemeDecorator getDecorator() { return decorator; }

  public void setDecorator(ThemeDecorator d)
  {
    if (d != null)
      decorator = d;
  }

  public int getSRID() { return srid; }

  public void setSRID(int srid) { this.srid = srid; }

  public String getDataSourceName() { return dataSourceName; }

  public void setDataSourceName(String ds) { dataSourceName = ds; }

  /** false when the current scale is outside the theme's label scale range */
  public boolean isShowLabels() { return showLabels; }

  public void setShowLabels(boolean b) { showLabels = b; }

  /** false for themes whose features are not drawn, only labelled */
  public boolean drawsFeatures() { return true; }

  /** true for the themes that draw images rather than features */
  public boolean isRasterTheme() { return false; }

  /** rows fetched per round trip: the decorator's setting, else the definition's */
  public int getFetchSize()
  {
    int fs = decorator.getFetchSize();
    if (fs == 100 && definition != null && definition.getFetchSize() > 0)
      fs = definition.getFetchSize();
    return fs > 0 ? fs : 100;
  }

  /**
   * Whether the current scale of the context is within the theme's scale
   * limits (ratio scales when the decorator says so); turns the labels off
   * outside the label scale limits.
   */
  public boolean checkScale(VisContext ctx)
  {
    double s = ctx.getCurrentScale();
    if (Double.isInfinite(s) || Double.isNaN(s))
      return true;
    if ("RATIO".equals(decorator.getScaleType()) && ctx.getQueryWindow() != null)
      s = ctx.getSrs().getRatioScale(s, new java.awt.geom.Point2D.Double(
            ctx.getQueryWindow().getCenterX(), ctx.getQueryWindow().getCenterY()));
    showLabels = decorator.withinLabelScaleLimits(s);
    return decorator.withinScaleLimits(s);
  }

  /** fetches the theme's data for the window (data units of the map) */
  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
  {
    showLabels = true;
    return producer == null ? 0 : producer.prepareData(window, ctx);
  }

  public StyledFeature[] getStyledFeatures()
  {
    return producer == null ? null : producer.getStyledFeatures();
  }

  public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D window, String themeName)
  {
    return producer == null ? null : producer.getSelectedFeaturesAsTheme(window, themeName);
  }

  public void abortPreparation()
  {
    if (producer != null)
      producer.abort();
  }

  public void destroy()
  {
    if (producer != null)
      producer.destroy();
  }

  public String toString()
  {
    return getClass().getName() + "[" + name + "]";
  }
}
