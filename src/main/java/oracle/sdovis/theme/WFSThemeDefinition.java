/*
 * Adds a WFS server's address, its SRS name and optional feature ids to the vector theme settings.
 */
package oracle.sdovis.theme;

import oracle.sdovis.style.StylingRule;

/**
 * A theme of the features of a feature type of a WFS server.
 */
public class WFSThemeDefinition extends VectorThemeDefinition
{
  private String serviceUrl;
  private String srs;
  private String[] featureIds;

  public WFSThemeDefinition(String name, String ds, String serviceUrl, String srs,
                            String featureType, String geomColumn, StylingRule[] rules,
                            String[] featureIds, String keyColumn)
  {
    // The feature type is stored as the base table and the SRID stays 0; WFSThemeProducer derives
    // the SRID from the SRS name.
    super(name, ds, featureType, geomColumn, keyColumn, rules, 0);
    this.serviceUrl = serviceUrl;
    this.srs = srs;
    this.featureIds = featureIds;
  }

  public String getThemeType() { return "WFS"; }

  public String getServiceUrl() { return serviceUrl; }
  public String getSrs() { return srs; }
  public String[] getFeatureIds() { return featureIds; }
}
