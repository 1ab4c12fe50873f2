package oracle.sdovis;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import oracle.sdovis.theme.DynGeomThemeDefinition;
import oracle.sdovis.theme.LocalThemeDataProducer;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.TopologyThemeDefinition;

/**
 * A theme of topology features: those of a feature table (or topology view)
 * of the metadata, those of a SQL query, or for debugging the edges and nodes
 * of the topology itself.
 */
public class TopologyTheme extends ComposedTheme
{
  private DynGeomThemeDefinition query;
  private String[] debugStyles;

  public TopologyTheme(TopologyThemeDefinition def)
  {
    super(null, def);
  }

  /** the features of a query */
  public TopologyTheme(TopologyThemeDefinition def, DynGeomThemeDefinition query)
  {
    super(null, def);
    this.query = query;
  }

  /**
   * The edges and nodes of the topology; styles: edge, direction, edge label,
   * node, node label, face, face label.
   */
  public TopologyTheme(TopologyThemeDefinition def, String[] styles, int directionSize)
  {
    super(null, def);
    debugStyles = styles;
  }

  protected Theme buildInner()
  {
    TopologyThemeDefinition def = (TopologyThemeDefinition) definition;
    if (debugStyles != null)
      return new DebugTheme(def);
    if (query != null)
    {
      query.setRenderingRules(def.getRenderingRules());
      return new DynamicGeometryTheme(query);
    }
    boolean view = def.getTopoViewName() != null;
    PredGeomThemeDefinition p = new PredGeomThemeDefinition(
        name, def.getDataSourceName(), view ? def.getTopoViewName() : def.getBaseTable(),
        view ? def.getTopoViewColumnName() : def.getGeomColumn(), def.getKeyColumn(),
        def.getStylingRules(), def.getSrid());
    p.setCachingMode(3);
    p.setIdentifiableColumns(def.getIdentifiableColumns());
    return new PredefinedGeometryTheme(name, p, null);
  }

  /* the edges and nodes of the topology tables, as two JDBC themes merged */
  private class DebugTheme extends Theme
  {
    private final DynamicGeometryTheme edges, nodes;

    DebugTheme(TopologyThemeDefinition def)
    {
      super(TopologyTheme.this.name, null);
      String topo = def.getTopologyName(), ds = def.getDataSourceName();
      edges = new DynamicGeometryTheme(DBMapMaker.jdbcDefinition(name, ds,
          "SELECT EDGE_ID, GEOMETRY FROM " + topo + "_EDGE$", "GEOMETRY", "" + def.getSrid(),
          debugStyles[0], debugStyles[2] == null ? null : "EDGE_ID", debugStyles[2], false, null, null));
      nodes = new DynamicGeometryTheme(DBMapMaker.jdbcDefinition(name, ds,
          "SELECT NODE_ID, GEOMETRY FROM " + topo + "_NODE$", "GEOMETRY", "" + def.getSrid(),
          debugStyles[3], debugStyles[4] == null ? null : "NODE_ID", debugStyles[4], false, null, null));
      producer = new LocalThemeDataProducer(this);
    }

    public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
    {
      edges.setDecorator(getDecorator());
      nodes.setDecorator(getDecorator());
      ArrayList all = new ArrayList();
      for (Theme t : new Theme[] { edges, nodes })
        if (t.prepareData(window, ctx) > 0)
          for (StyledFeature f : t.getStyledFeatures())
            all.add(f);
      ((LocalThemeDataProducer) producer).setStyledFeatures(all);
      return all.size();
    }
  }
}
