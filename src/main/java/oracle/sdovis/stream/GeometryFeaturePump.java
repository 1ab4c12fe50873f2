/*
 * Turns the features of a geometry theme into serializable SimpleFeature and SimpleGeometry
 * objects. The constructor accepts only predefined or dynamic geometry themes. getFeatures asks
 * that theme's producer to prepareData for a window and VisContext, reads the styled features from
 * the producer, and converts them one by one through the static toSimpleFeature and
 * toSimpleGeometry helpers. The features are read only after prepareData has run on the producer.
 */
package oracle.sdovis.stream;

import java.awt.geom.Rectangle2D;

import oracle.sdovis.DynamicGeometryTheme;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.PredefinedGeometryTheme;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.theme.ThemeDataProducer;
import oracle.spatial.geometry.JGeometry;

public class GeometryFeaturePump
{
  Theme theme;

  public GeometryFeaturePump(Theme t)
  {
    if (!(t instanceof PredefinedGeometryTheme) &&
        !(t instanceof DynamicGeometryTheme))
    {
         throw new IllegalArgumentException("Only geometry themes are supported.");
    }
    theme = t;
  }

  public SimpleFeature[] getFeatures(VisContext vctx, Rectangle2D filterWindow)
  {
    ThemeDataProducer themeDataProducer = theme.getProducer();
    // A null window is replaced by one that starts at the lowest finite coordinate and has infinite
    // width and height, so it covers every finite coordinate.
    if (filterWindow == null)
      filterWindow = new Rectangle2D.Double(-Double.MAX_VALUE,
                                            -Double.MAX_VALUE,
                                            Double.POSITIVE_INFINITY,
                                            Double.POSITIVE_INFINITY);
    try
    {
      // Any exception while loading makes the method return null, which callers must tell apart
      // from the empty array they get when no features exist.
      themeDataProducer.prepareData(filterWindow, vctx);
    }
    catch (Exception ex)
    {
      return null;
    }
    StyledFeature[] styledFeatures = themeDataProducer.getStyledFeatures();
    return toSimpleFeature(styledFeatures);
  }

  public SimpleFeature[] getFeatures(JGeometry filter1, String relation)
  {
    return null;
  }


  public static SimpleFeature[] toSimpleFeature(StyledFeature[] styledFeatures)
  {
    // A null or empty input gives a zero-length array, never null, so callers can loop over the
    // result directly.
    if (styledFeatures == null || styledFeatures.length == 0) return new SimpleFeature[0];
    SimpleFeature[] simpleFeatures = new SimpleFeature[styledFeatures.length];
    for (int i = 0; i < styledFeatures.length; i++)
    {
      // Null entries map to null, so the output keeps the input's length and index order.
      simpleFeatures[i] = toSimpleFeature(styledFeatures[i]);
    }
    return simpleFeatures;
  }

  public static SimpleFeature toSimpleFeature(StyledFeature styledFeature)
  {
    if (styledFeature == null) return null;
    SimpleFeature sf = new SimpleFeature();
    sf.geometry = toSimpleGeometry(styledFeature.getGeometry());
    sf.renderingStyleName = styledFeature.getFeatureStyleName();
    // When the feature has no style name of its own, the style name of its first rendering rule is
    // used instead.
    if (sf.renderingStyleName == null && styledFeature.getRenderingRules() != null)
    {
      sf.renderingStyleName = styledFeature.getRenderingRules()[0].getStyleName();
    }
    sf.labelingStyleName = styledFeature.getLabelStyleName();
    sf.infoAttributes = styledFeature.getIdentifiableAttributes();
    sf.renderableAttributes = styledFeature.getRenderableAttributes();

    return sf;
  }

  public static SimpleGeometry toSimpleGeometry(JSDOGeometry geom)
  {
    // geom must be non-null, since its getters are called without a check.
    SimpleGeometry sg = new SimpleGeometry();
    sg.dim = geom.getDimensions();
    sg.setGtype(geom.getType());
    sg.setSrid(geom.getSRID());
    sg.setElemInfo(geom.getElemInfo());
    sg.setOrdinates(geom.getOrdinatesArray());
    double[] labelPointXYZ = geom.getLabelPointXYZ();
    // The label point is optional: x and y come from its first two values and z only when a third
    // value exists, so a 2D point leaves z unset.
    if (labelPointXYZ != null)
    {
      sg.setX(labelPointXYZ[0]);
      sg.setY(labelPointXYZ[1]);
      if (labelPointXYZ.length > 2)
      {
        sg.setZ(labelPointXYZ[2]);
      }
    }
    sg.setLinfo(geom.getLRMDimension());
    sg.setMbr(geom.getMBR());
    return sg;
  }
}
