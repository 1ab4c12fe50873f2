package oracle.sdovis;

import oracle.sdovis.theme.NetworkThemeDefinition;
import oracle.sdovis.theme.NetworkThemeProducer;

/**
 * A theme that draws a spatial network: links, nodes, paths and analysis results.
 */
public class NetworkTheme extends Theme
{
  public NetworkTheme(NetworkThemeDefinition def)
  {
    super(null, def);
    producer = new NetworkThemeProducer(this);
  }
}
