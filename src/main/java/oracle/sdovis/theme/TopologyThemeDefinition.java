package oracle.sdovis.theme;

import oracle.sdovis.style.StylingRule;

/**
 * A theme of the features of a topology (a feature table with a topology geometry column),
 * optionally read through a view of the topology.
 */
public class TopologyThemeDefinition extends VectorThemeDefinition
{
  private String topologyName;
  private int cachingMode;
  private String topoViewName, topoViewColumnName;

  public TopologyThemeDefinition(String name, String ds, String topologyName, String baseTable,
                                 String geomColumn, String keyColumn, StylingRule[] rules,
                                 int srid, int cachingMode)
  {
    super(name, ds, baseTable, geomColumn, keyColumn, rules, srid);
    this.topologyName = topologyName;
    this.cachingMode = cachingMode;
  }

  public String getThemeType() { return "TOPOLOGY"; }

  public String getTopologyName() { return topologyName; }
  public int getCachingMode() { return cachingMode; }
  public String getTopoViewName() { return topoViewName; }
  public String getTopoViewColumnName() { return topoViewColumnName; }

  public void setTopoViewParameters(String viewName, String viewColumnName)
  {
    topoViewName = viewName;
    topoViewColumnName = viewColumnName;
  }
}
