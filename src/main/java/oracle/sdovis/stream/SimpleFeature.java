package oracle.sdovis.stream;

import java.io.Serializable;

import oracle.mapviewer.share.Field;

/**
 * SimpleFeature is a spatial feature with simple geometry and attributes
 * that can be transferred using Java serialization.
 */

public class SimpleFeature implements Serializable
{
  public SimpleGeometry geometry;
  public Field[] renderableAttributes;
  public Field[] infoAttributes;

  // styles
  public String renderingStyleName;
  public String labelingStyleName;
  /**
   * GeometryFeaturePump.toSimpleFeature fills every field except this one, which it leaves null.
   */
  public String highlightStyleName;

  public SimpleFeature()
  {
  }
}
