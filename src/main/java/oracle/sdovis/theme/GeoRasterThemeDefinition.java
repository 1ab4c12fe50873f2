package oracle.sdovis.theme;

import java.util.Hashtable;

import oracle.mapviewer.share.GeoRasterBitmapMask;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.SRSConstants;
import oracle.sdovis.style.StylingRule;

/**
 * A theme of GeoRaster objects: those of a table's GeoRaster column (predefined), or those a
 * query returns, or a single raster (id and raster data table); with bands, pyramid level,
 * polygon and bitmap masks and image processing operations.
 */
public class GeoRasterThemeDefinition extends ThemeDefinition
{
  String mBaseTable;
  String mBands;
  boolean passThrough;
  boolean predefined;
  StylingRule mSRule;
  private String geoRasterColumn, rasterTable, rasterId, pyramidLevel, imageQuery;
  private String keyColumn;
  private JSDOGeometry polygonMask;
  private float alpha = 1.0f;
  private String[] imageProcessNames;
  private Hashtable imageProcessParameters;
  private Hashtable bitmapMasks;
  private String resolutionUnit;
  private double resolution;

  /** A theme of the theme table on a base table's GeoRaster column. */
  public GeoRasterThemeDefinition(String name, String ds, String baseTable, String geoRasterColumn,
                                  String keyColumn, String rasterTable, String rasterId,
                                  String pyramidLevel, String bands, StylingRule[] rules, int srid)
  {
    super(name, ds, srid);
    mBaseTable = baseTable;
    this.geoRasterColumn = geoRasterColumn;
    this.keyColumn = keyColumn;
    this.rasterTable = rasterTable;
    this.rasterId = rasterId;
    this.pyramidLevel = pyramidLevel;
    mBands = bands;
    mSRule = (rules != null && rules.length > 0) ? rules[0] : null;
    imageQuery = "SELECT * FROM " + baseTable;
    predefined = true;
  }

  /** A theme of a map request: the rasters of a query, or a single raster. */
  public GeoRasterThemeDefinition(String name, String ds, String baseTable, String geoRasterColumn,
                                  String rasterId, String rasterTable, String pyramidLevel,
                                  String query)
  {
    super(name, ds, 0);
    mBaseTable = baseTable;
    this.geoRasterColumn = geoRasterColumn;
    this.rasterId = rasterId;
    this.rasterTable = rasterTable;
    this.pyramidLevel = pyramidLevel;
    imageQuery = query;
    if (query == null && rasterId != null) // the single raster: binds its id and data table
      imageQuery = "SELECT grt." + geoRasterColumn + " FROM " + baseTable + " grt WHERE grt." +
                   geoRasterColumn + ".rasterid = ? AND grt." + geoRasterColumn + ".rasterdatatable = ?";
  }

  public String getThemeType() { return "GEORASTER"; }

  public String getBaseTable() { return mBaseTable; }
  public String getKeyColumn() { return keyColumn; }
  public String getGeoRasterColumn() { return geoRasterColumn; }
  public void setGeoRasterColumn(String c) { geoRasterColumn = c; }
  public String getRasterTable() { return rasterTable; }
  public void setRasterTable(String t) { rasterTable = t; }
  public String getRasterId() { return rasterId; }
  public void setRasterId(String id) { rasterId = id; }
  public String getImageQuery() { return imageQuery; }
  public void setBands(String bands) { mBands = bands; }
  public void setASIS(boolean b) { passThrough = b; }
  public float getAlpha() { return alpha; }
  public void setAlpha(float a) { alpha = a; }

  /** The pyramid level the theme names, null when it is chosen from the map scale. */
  public String getOriginalPyramidLevel() { return pyramidLevel; }
  public void setPyramidLevel(String level) { pyramidLevel = level; }

  /** The pyramid level as a number (0 when none is named). */
  public double getPyramidLevel()
  {
    try
    {
      return (pyramidLevel == null) ? 0 : Double.parseDouble(pyramidLevel.trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public JSDOGeometry getPolygonMask() { return polygonMask; }

  /** The mask as the ordinates (x,y pairs) of one polygon ring. */
  public void setPolygonMask(double[] ordinates, int srid)
  {
    polygonMask = (ordinates == null || ordinates.length < 6) ? null
      : new JSDOGeometry(2003, srid, new int[] { 1, 1003, 1 }, ordinates);
  }

  public String[] getImageProcessNames() { return imageProcessNames; }
  public Hashtable getImageProcessParameters() { return imageProcessParameters; }

  /** Operation names, and per operation name a table of its parameters. */
  public void setImageProcess(String[] names, Hashtable parameters)
  {
    imageProcessNames = names;
    imageProcessParameters = parameters;
  }

  /** The masks, kept by "raster id:RASTER DATA TABLE". */
  public void setBitmapMasks(GeoRasterBitmapMask[] masks)
  {
    bitmapMasks = null;
    for (int i = 0; masks != null && i < masks.length; i++)
    {
      if (bitmapMasks == null)
        bitmapMasks = new Hashtable();
      bitmapMasks.put((long) masks[i].getRasterId() + ":" +
                      masks[i].getRasterDataTableName().toUpperCase(), masks[i]);
    }
  }

  public GeoRasterBitmapMask getBitmapMask(String key)
  {
    return (bitmapMasks == null) ? null : (GeoRasterBitmapMask) bitmapMasks.get(key);
  }

  public String getImageResolutionUnit() { return resolutionUnit; }
  public double getImageResolution() { return resolution; }

  public void setImageResolution(String unit, double resolution)
  {
    if (SRSConstants.getDistanceConversionFactor(unit) == null)
      throw new IllegalArgumentException("unknown image resolution unit: " + unit);
    resolutionUnit = unit;
    this.resolution = resolution;
  }

  public BasicThemeInfo getBasicThemeInfo()
  {
    return new BasicThemeInfo(getThemeType(), mBaseTable, keyColumn, geoRasterColumn, srid);
  }
}
