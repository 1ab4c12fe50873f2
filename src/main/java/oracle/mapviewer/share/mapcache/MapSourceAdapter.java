package oracle.mapviewer.share.mapcache;

import java.util.Properties;

/**
 * Gets the tiles of an external map tile layer from its map service. A subclass (named by
 * adapter_class in the layer's external_map_source, with a public no-argument constructor)
 * builds the request for a tile and returns the bytes of its image. The tile server hands it
 * the layer's settings before the first tile.
 */
public abstract class MapSourceAdapter
{
  private String mapServiceURL, proxyHost, proxyPort, httpMethod;
  private Properties properties;
  private int connectionTimeout;

  /**
   * The image of the tile (in the tile's image format), or, for a tile of text, "?&?" followed
   * by "$style:" a text style name and "$text:" the text.
   */
  public abstract byte[] getTileImageBytes(TileDefinition tile) throws Exception;

  public void setMapServiceURL(String url) { mapServiceURL = url; }
  public void setProperties(Properties props) { properties = props; }
  public void setProxyHost(String host) { proxyHost = host; }
  public void setProxyPort(String port) { proxyPort = port; }
  /** in milliseconds */
  public void setConnectionTimeout(int timeout) { connectionTimeout = timeout; }
  /** GET or POST */
  public void setHTTPMethod(String method) { httpMethod = method; }

  public String getMapServiceURL() { return mapServiceURL; }
  /** a property of the layer's external_map_source, or null */
  public String getProperty(String name)
  {
    return properties == null ? null : properties.getProperty(name);
  }
  public String getProxyHost() { return proxyHost; }
  public String getProxyPort() { return proxyPort; }
  public int getConnectionTimeout() { return connectionTimeout; }
  public String getHTTPMethod() { return httpMethod; }
}
