package oracle.lbs.mapcommon;

import java.awt.geom.Point2D;
import java.io.Serializable;

import oracle.sdovis.JSDOGeometry;

/**
 * A feature sent with a map request: a geometry with its styles, label,
 * hidden info, SVG event handlers, marker size and orientation, circle
 * radii and attribute values. Also used as the center of a map.
 */
public class GeoFeature implements Serializable
{
  static final long serialVersionUID = 1L;

  private String id;
  private String label;
  private String renderStyleName;
  private String labelStyleName;
  private String hiddenInfo;
  private String address;
  private String onClick, onMouseMove, onMouseOver, onMouseOut;
  private boolean forcedLabeling, fixedSVGLabel, selectableInSVG;
  private int markerStyleSize;
  private double orientX, orientY, orientZ;
  private Object[] attrs;
  private double[] radius, originalRadius;
  private JSDOGeometry geometry;

  public String getID() { return id; }
  public void setID(String id) { this.id = id; }

  public String getLabel() { return label; }
  public void setLabel(String l) { label = l; }

  public String getRenderStyleName() { return renderStyleName; }
  public void setRenderStyleName(String s) { renderStyleName = s; }

  public String getLabelStyleName() { return labelStyleName; }
  public void setLabelStyleName(String s) { labelStyleName = s; }

  public String getHiddenInfo() { return hiddenInfo; }
  public void setHiddenInfo(String s) { hiddenInfo = s; }

  /** postal address of a feature to be geocoded (not accepted in requests) */
  public String getAddress() { return address; }

  public String getOnClick() { return onClick; }
  public void setOnClick(String s) { onClick = s; }
  public String getOnMouseMove() { return onMouseMove; }
  public void setOnMouseMove(String s) { onMouseMove = s; }
  public String getOnMouseOver() { return onMouseOver; }
  public void setOnMouseOver(String s) { onMouseOver = s; }
  public String getOnMouseOut() { return onMouseOut; }
  public void setOnMouseOut(String s) { onMouseOut = s; }

  public boolean forcedLabeling() { return forcedLabeling; }
  public void setForcedLabeling(boolean b) { forcedLabeling = b; }
  public boolean fixedSVGLabel() { return fixedSVGLabel; }
  public void setFixedSVGLabel(boolean b) { fixedSVGLabel = b; }
  public boolean selectableInSVG() { return selectableInSVG; }
  public void setSelectableInSVG(boolean b) { selectableInSVG = b; }

  /** marker size in pixels; 0 keeps the size of the style */
  public int getMarkerStyleSize() { return markerStyleSize; }
  public void setMarkerStyleSize(int s) { markerStyleSize = s; }

  /** orientation vector of the marker */
  public void setMarkerOrientation(double x, double y, double z)
  {
    orientX = x;
    orientY = y;
    orientZ = z;
  }
  public double getOrientationX() { return orientX; }
  public double getOrientationY() { return orientY; }
  public double getOrientationZ() { return orientZ; }

  /** attribute values for the advanced style of the feature */
  public Object[] getAttrs() { return attrs; }
  public void setAttrs(Object[] a) { attrs = a; }

  /** circle radii in the units of the geometry */
  public double[] getRadius() { return radius; }
  public void setRadius(double[] r) { radius = r; }

  /** circle radii in meters as given, for geodetic geometries */
  public double[] getOriginalRadius() { return originalRadius; }
  public void setOriginalRadius(double[] r) { originalRadius = r; }

  public JSDOGeometry getGeometry() { return geometry; }
  public void setGeometry(JSDOGeometry g) { geometry = g; }

  /**
   * The center of the geometry's MBR, or null without a geometry.
   */
  public Point2D getCenterAsPoint2D()
  {
    if (geometry == null) return null;
    double[] mbr = geometry.getMBR();
    if (mbr == null || mbr.length < 4) return null;
    int d = mbr.length / 2;
    return new Point2D.Double((mbr[0] + mbr[d]) / 2.0D,
                              (mbr[1] + mbr[d + 1]) / 2.0D);
  }
}
