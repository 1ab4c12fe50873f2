/*
 * Defines a theme fed by a custom spatial data provider, with no data source, base table or
 * geometry column. It holds the provider id, the fixed provider parameters and the runtime
 * properties. CustomGeomThemeProducer merges these in that order, ahead of the request's own
 * properties, and later entries override earlier ones.
 */
package oracle.sdovis.theme;

import java.util.Properties;

import oracle.sdovis.style.StylingRule;

/**
 * A theme whose features come from a custom spatial data provider, chosen by its id, with the
 * provider's parameters.
 */
public class CustomGeomThemeDefinition extends VectorThemeDefinition
{
  /**
   * The producer looks this up in SDataProviderMgr; an unregistered id makes the load throw a
   * DataException.
   */
  private String providerId;
  private Properties providerParameters;
  private Properties runtimeProperties;

  public CustomGeomThemeDefinition(String name, String providerId, Properties providerParameters,
                                   int srid, StylingRule[] rules, String keyColumn)
  {
    super(name, null, null, null, keyColumn, rules, srid);
    this.keyColumn = keyColumn;
    this.providerId = providerId;
    this.providerParameters = providerParameters;
  }

  public String getThemeType() { return "GEOM_CUSTOM"; }

  public String getProviderId() { return providerId; }
  public Properties getProviderParameters() { return providerParameters; }
  public Properties getRuntimeProperties() { return runtimeProperties; }
  public void setRuntimeProperties(Properties p) { runtimeProperties = p; }
}
