/*
 * A theme whose features come from a PredGeomThemeProducer built from its definition and binding
 * parameters. fetchStyledFeatures hands the spatial operation to that producer and passes any
 * DataException through unchanged. Any other exception is wrapped in a new DataException, so
 * callers only have to catch one type.
 */
package oracle.sdovis;

import java.util.Vector;

import oracle.sdovis.query.SpatialOp;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.PredGeomThemeProducer;

/**
 * A theme defined in the theme metadata over a spatial table.
 */
public class PredefinedGeometryTheme extends Theme
{
  public PredefinedGeometryTheme(PredGeomThemeDefinition def)
  {
    this(null, def, null);
  }

  public PredefinedGeometryTheme(String name, PredGeomThemeDefinition def,
                                 Object[] bindingParameters)
  {
    super(name, def);
    // The producer field is not declared here, so it comes from the superclass;
    // fetchStyledFeatures casts it to PredGeomThemeProducer, so this assignment must stay of that
    // type.
    producer = new PredGeomThemeProducer(this, bindingParameters);
  }

  /** the features that satisfy the spatial operation */
  public Vector fetchStyledFeatures(SpatialOp op, VisContext ctx, boolean highlight)
      throws DataException
  {
    try
    {
      return ((PredGeomThemeProducer) producer).fetchFeatures(op, ctx, highlight);
    }
    catch (DataException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new DataException(e);
    }
  }
}
