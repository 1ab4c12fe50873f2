package oracle.sdovis;

import java.awt.geom.Rectangle2D;

import oracle.mapviewer.share.theme.ThemeDecorator;
import oracle.sdovis.theme.ThemeDataProducer;
import oracle.sdovis.theme.ThemeDefinition;

/**
 * A theme whose data come through another theme built from its definition
 * (a predefined or JDBC geometry theme). The inner theme shares the
 * decorator; it is built when the theme is first prepared, so that settings
 * made after the theme was added take effect.
 */
abstract class ComposedTheme extends Theme
{
  protected Theme inner;

  protected ComposedTheme(String name, ThemeDefinition def)
  {
    super(name, def);
  }

  /** builds the inner theme from the definition's current settings */
  protected abstract Theme buildInner();

  private Theme inner()
  {
    if (inner == null)
    {
      inner = buildInner();
      if (inner != null)
      {
        inner.setDecorator(decorator);
        inner.setSRID(srid);
        producer = inner.getProducer();
      }
    }
    return inner;
  }

  public ThemeDataProducer getProducer()
  {
    return inner() == null ? null : inner.getProducer();
  }

  public void setDecorator(ThemeDecorator d)
  {
    super.setDecorator(d);
    if (inner != null)
      inner.setDecorator(decorator);
  }

  public boolean isShowLabels()
  {
    return inner == null ? showLabels : inner.isShowLabels();
  }

  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
  {
    return inner() == null ? 0 : inner.prepareData(window, ctx);
  }
}
