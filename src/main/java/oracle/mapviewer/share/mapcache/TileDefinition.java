/*
 * Describes one tile to a map source adapter; the constructor fixes every value, and only the
 * extent and the image size can change afterwards, through setBoundingBox and setImageSize. The
 * getters hand out the stored objects, so the Rectangle2D returned by getBoundingBox is the one
 * held here, and changing it changes the tile's extent.
 */
package oracle.mapviewer.share.mapcache;

import java.awt.geom.Rectangle2D;

/**
 * A map tile as a map source adapter sees it: zoom level, scale, extent in map units, mesh
 * position, image size and format, and the service the tile layer is built on.
 */
public class TileDefinition
{
  private int zoomLevel;
  private double scale;
  private String zoomLevelName;
  /**
   * Stored by reference, not copied, both in the constructor and in setBoundingBox.
   */
  private Rectangle2D boundingBox;
  private long meshX, meshY;
  private int imageWidth, imageHeight;
  private int imageFormat;
  private String mapServiceURL, proxyHost, proxyPort;

  /**
   * Takes every value as given, with no checks, so nulls and zero or negative sizes are stored
   * unchanged.
   */
  public TileDefinition(int zoomLevel, double scale, String zoomLevelName, Rectangle2D boundingBox,
                        long meshX, long meshY, int imageWidth, int imageHeight, int imageFormat,
                        String mapServiceURL, String proxyHost, String proxyPort)
  {
    this.zoomLevel = zoomLevel;
    this.scale = scale;
    this.zoomLevelName = zoomLevelName;
    this.boundingBox = boundingBox;
    this.meshX = meshX;
    this.meshY = meshY;
    this.imageWidth = imageWidth;
    this.imageHeight = imageHeight;
    this.imageFormat = imageFormat;
    this.mapServiceURL = mapServiceURL;
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public int getZoomLevel() { return zoomLevel; }
  public double getScale() { return scale; }
  public String getZoomLevelName() { return zoomLevelName; }
  public Rectangle2D getBoundingBox() { return boundingBox; }
  public long getMeshX() { return meshX; }
  public long getMeshY() { return meshY; }
  public int getImageWidth() { return imageWidth; }
  public int getImageHeight() { return imageHeight; }
  /** 7 GIF, 14 PNG, 22 JPEG, 26 8-bit PNG */
  public int getImageFormat() { return imageFormat; }
  public String getMapServiceURL() { return mapServiceURL; }
  public String getProxyHost() { return proxyHost; }
  public String getProxyPort() { return proxyPort; }

  public void setBoundingBox(Rectangle2D boundingBox)
  {
    this.boundingBox = boundingBox;
  }

  /**
   * Width and height are always replaced together; the extent is left as it is, so a caller that
   * needs both changed must also call setBoundingBox.
   */
  public void setImageSize(int width, int height)
  {
    imageWidth = width;
    imageHeight = height;
  }
}
