package oracle.sdovis.theme;

import javax.vecmath.Vector3d;

/**
 * A theme drawing the elevation rasters of a GeoRaster theme as relief shaded by a light from
 * the camera position and azimuth (degrees).
 */
public class ShadedReliefThemeDefinition extends ThemeDefinition
{
  private GeoRasterThemeDefinition geoRasterDefinition;
  private Vector3d cameraPosition;
  private double azimuth;
  private int deviceWidth, deviceHeight;
  private int xStep, yStep;

  public ShadedReliefThemeDefinition(String name, GeoRasterThemeDefinition def,
                                     Vector3d cameraPosition, double azimuth, int xStep,
                                     int yStep)
  {
    this(name, def, cameraPosition, azimuth, 0, 0, xStep, yStep);
  }

  /** With the size of the device the relief is drawn on. */
  public ShadedReliefThemeDefinition(String name, GeoRasterThemeDefinition def,
                                     Vector3d cameraPosition, double azimuth, int deviceWidth,
                                     int deviceHeight, int xStep, int yStep)
  {
    super(name, def.getDataSourceName(), def.getSrid());
    geoRasterDefinition = def;
    this.cameraPosition = cameraPosition;
    this.azimuth = azimuth;
    this.deviceWidth = deviceWidth;
    this.deviceHeight = deviceHeight;
    this.xStep = xStep;
    this.yStep = yStep;
  }

  public String getThemeType() { return "SHADED_RELIEF"; }

  public GeoRasterThemeDefinition getGeoRasterThemeDefinition() { return geoRasterDefinition; }
  public Vector3d getCameraPosition() { return cameraPosition; }
  public double getAzimuth() { return azimuth; }
  public int getDeviceWidth() { return deviceWidth; }
  public int getDeviceHeight() { return deviceHeight; }
  /** every how many raster cells an elevation is sampled, across and down */
  public int getXStep() { return xStep; }
  public int getYStep() { return yStep; }
}
