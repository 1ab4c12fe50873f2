package oracle.lbs.mapcommon;

import java.util.Hashtable;
import java.util.Properties;

import oracle.mapviewer.share.GeoRasterBitmapMask;
import oracle.mapviewer.share.RenderingRule;
import oracle.mapviewer.share.theme.ThemeDecorator;
import oracle.sdovis.LocalTheme;

/**
 * A theme of a map request. The type tells its kind and which of the
 * fields below describe it; the display options (scales, labels, SVG,
 * workspace...) are those of the ThemeDecorator it extends, so the
 * descriptor serves as the decorator of the theme built from it.
 */
public class ThemeDescriptor extends ThemeDecorator
{
  static final long serialVersionUID = 1L;

  /** theme kinds (values of type) */
  public static final int PREDEFINED = 1;
  public static final int JDBC = 2;
  public static final int LOCAL = 3;
  public static final int JDBC_IMAGE = 4;
  public static final int JDBC_GEORASTER = 5;
  public static final int JDBC_NETWORK = 6;
  public static final int JDBC_TOPOLOGY = 7;
  public static final int WMS = 8;
  public static final int MAP_CACHE = 9;
  public static final int WFS = 10;
  public static final int CUSTOM_GEOM = 11;
  public static final int JDBC_ANNOTATION = 12;
  public static final int JDBC_SHADED_RELIEF = 13;

  public int type;
  public String name;
  public String dataSource;
  public String templateTheme;
  public boolean clickable;
  public boolean renderLabels = true;
  public boolean visibleInSVG = true;
  public boolean isDebugTheme;
  public String markerSequence;

  // query themes
  public String query;
  public boolean passThrough;
  public int SRID;
  public String spatialColumn, labelColumn, keyColumn, xColumn, yColumn;
  public String renderStyleName, labelStyleName;
  public String featureTableName;
  public String[] hiddenInfoColumns, hiddenInfoNames;
  public RenderingRule[][] renderRules;
  public Object[] bindingParameters;
  public Object renderStyleAttributes;

  // ad-hoc JDBC connection
  public String host, port, sid, user, passwd;
  public String mode = "thin";

  // image and raster themes
  public String imageFormat, imageColumn, imageMBRColumn, imageResUnit;
  public double imageResolution;
  public float imageAlpha = 1.0F;
  public String geoRasterTable, geoRasterColumn, rasterTable, rasterID;
  public String pyramidLevel, bands;
  public double[] polygonMask;
  public int polygonMaskSRID;
  public String[] operationNames;
  public Hashtable operationParameters;
  public GeoRasterBitmapMask[] bitmapMasks;
  public double camLocX, camLocY, camLocZ, camAngle;

  // network themes
  public String networkName;
  public int networkLevel;
  public String linkStyle, directionStyle, bidirectionStyle, nodeStyle;
  public double directionPosition, directionMarkerSize, nodeMarkerSize;
  public String directionMarkerSizeUnit, nodeMarkerSizeUnit;
  public boolean multipleMarker;
  public String pathIds, pathStyles;
  public String linksLabelStyle, linksLabelColumn, nodesLabelStyle,
    nodesLabelColumn, pathsLabelStyle, pathsLabelColumn;
  public String spAlgorithm, spStyle, spStartStyle, spEndStyle;
  public int spStartNode, spEndNode;
  public double spCost;

  // topology themes
  public String topologyName, topoView, topoViewColumn;
  public String edgeLabelStyle, nodeLabelStyle, faceStyle, faceLabelStyle;

  // WMS themes
  public String WMS_ServiceURLPrefix, WMS_Request, WMS_Version, WMS_SRS,
    WMS_Format, WMS_BgColor, WMS_Exceptions;
  public String[] WMS_Layers, WMS_Styles;
  public boolean WMS_Transparent, WMS_IsBackgroundImage, WMS_UseURLEncoding;
  /** String[2][n]: names and values */
  public Object WMS_VendorSpecificParameters;

  // WFS themes
  public String WFS_url, WFS_queryCondition;
  public String[] WFS_attributeList, WFS_featureIds;

  // map tile themes
  public String cacheMapSource, externalMapViewerURL;
  public boolean snapToCacheScale;

  // custom geometry themes
  public String providerId;
  public Properties providerRuntimeProperties;

  // local themes
  public transient LocalTheme localTheme;

  /**
   * Sets the marker sequence (labels such as A, B, C... or 1, 2, 3...
   * put on the markers of the theme); blank means none.
   */
  public void setMarkerSequence(String seq)
  {
    markerSequence = (seq == null || seq.trim().length() == 0) ? null : seq.trim();
  }

  public String getMarkerSequence() { return markerSequence; }

  public String toString()
  {
    return name + " (type " + type + ", data source " + dataSource + ")";
  }
}
