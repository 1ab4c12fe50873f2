package oracle.sdovis.theme;

import oracle.sdovis.SRSConstants;
import oracle.sdovis.style.StylingRule;

/**
 * A theme of images stored in a table (an image column with a format, and the box of each image
 * in a geometry or MBR column), or returned by a query.
 */
public class ImageThemeDefinition extends VectorThemeDefinition
{
  private String imageColumn, imageFormat, mbrColumn, imageQuery;
  private boolean asis;
  private float alpha = 1.0f;
  private String resolutionUnit;
  private double resolution;

  /** An empty definition, filled through the setters (image themes of a map request). */
  public ImageThemeDefinition()
  {
  }

  public ImageThemeDefinition(String name, String ds, String baseTable, String geomColumn,
                              String keyColumn, String imageColumn, String imageFormat,
                              StylingRule[] rules, int srid)
  {
    super(name, ds, baseTable, geomColumn, keyColumn, rules, srid);
    this.imageColumn = imageColumn;
    this.imageFormat = imageFormat;
    this.mbrColumn = geomColumn;
  }

  public String getThemeType() { return "IMAGE"; }

  public String getImageColumn() { return imageColumn; }
  public void setImageColumn(String c) { imageColumn = c; }
  public String getImageFormat() { return imageFormat; }
  public void setImageFormat(String f) { imageFormat = f; }
  public String getMBRColumn() { return mbrColumn; }
  public void setMBRColumn(String c) { mbrColumn = c; }
  public String getImageQuery() { return imageQuery; }
  public void setImageQuery(String q) { imageQuery = q; }
  public boolean getASIS() { return asis; }
  public void setASIS(boolean b) { asis = b; }
  public float getAlpha() { return alpha; }
  public void setAlpha(float a) { alpha = a; }
  public String getImageResolutionUnit() { return resolutionUnit; }
  public double getImageResolution() { return resolution; }

  /** The ground size of an image pixel, in a distance unit (METER, KM, FOOT...). */
  public void setImageResolution(String unit, double resolution)
  {
    if (SRSConstants.getDistanceConversionFactor(unit) == null)
      throw new IllegalArgumentException("unknown image resolution unit: " + unit);
    resolutionUnit = unit;
    this.resolution = resolution;
  }
}
