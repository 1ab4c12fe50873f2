package oracle.sdovis;

import oracle.sdovis.theme.DynGeomThemeDefinition;
import oracle.sdovis.theme.DynGeomThemeProducer;

/**
 * A theme whose features come from a SQL query (JDBC theme).
 */
public class DynamicGeometryTheme extends Theme
{
  public DynamicGeometryTheme(DynGeomThemeDefinition def)
  {
    this(def, null);
  }

  public DynamicGeometryTheme(DynGeomThemeDefinition def, Object[] bindingParameters)
  {
    super(null, def);
    producer = new DynGeomThemeProducer(this, bindingParameters);
  }
}
