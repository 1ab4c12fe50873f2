package oracle.sdovis;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.RenderingRule;
import oracle.sdovis.style.Style;

/**
 * A feature as the renderer draws it: its geometry (in the map's data
 * coordinates), the styles to draw and label it with, its attributes, and
 * once the device transform is known, its shape (or point) in device units.
 */
public class StyledFeature
{
  private String dataSource;
  private String id;
  private String label;
  private String featureStyleName, labelStyleName;
  private Style featureStyle, labelStyle;
  private JSDOGeometry geometry;
  private int geomType = -1;
  private Shape shape;
  private Point2D point, labelPoint;
  private boolean shapeSimplified;
  private int markerStyleSize = -1;
  private double orientation;
  private boolean oriented;
  private double[] radius, originalRadius;
  private boolean forceLabel, fixedSVGLabel, selectableInSVG;
  private String infoStr, onClick, onMouseMove, onMouseOver, onMouseOut;
  private Field[] renderableAttributes, identifiableAttributes;
  private RenderingRule[] renderingRules;
  private int resultSetPosition = -1;
  private String nsdpMetaInfo;

  /** device MBR of the drawn shape or marker (set by the renderer) */
  public Rectangle2D shpMBR;
  /** false: a labelled point must show its marker even if the marker was not drawn */
  public boolean allowNakedPoints = true;

  public StyledFeature()
  {
  }

  // ---- geometry and shape

  public JSDOGeometry getGeometry() { return geometry; }

  public void setGeometry(JSDOGeometry g)
  {
    geometry = g;
    shape = null;
    point = null;
  }

  /** the geometry type (1 point ... 7 multipolygon) */
  public int getGeomType()
  {
    if (geomType < 0 && geometry != null)
      return geometry.getType();
    return geomType;
  }

  public void setGeomType(int t) { geomType = t; }

  public double[] getGeomMBR()
  {
    if (geometry != null)
      return geometry.getMBR();
    if (point != null)
      return new double[] { point.getX(), point.getY(), point.getX(), point.getY() };
    return null;
  }

  public Shape getShape() { return shape; }

  public void setShape(Shape s)
  {
    shape = s;
    shpMBR = s == null ? null : s.getBounds2D();
  }

  public Point2D getPoint() { return point; }

  public void setPoint(Point2D p) { point = p; }

  public Point2D getLabelPoint() { return labelPoint; }

  public void setLabelPoint(Point2D p) { labelPoint = p; }

  public boolean hasRenderableShape()
  {
    return shape != null || point != null;
  }

  public boolean isShapeSimplified() { return shapeSimplified; }

  public void setShapeSimplified(boolean b) { shapeSimplified = b; }

  /**
   * Builds the device shape (or the device point of a point feature) from
   * the geometry with the given data-to-device transform.
   */
  public void buildShapeFromGeometry(AffineTransform at)
  {
    if (geometry == null)
      return;
    if (getGeomType() == 1)
    {
      double[] p = geometry.getPoint();
      if (p == null)
        return;
      point = at == null ? new Point2D.Double(p[0], p[1])
                         : at.transform(new Point2D.Double(p[0], p[1]), null);
      shape = null;
      return;
    }
    Shape s = geometry.createShape(at);
    if (shapeSimplified && (getGeomType() % 4 == 2 || getGeomType() % 4 == 3))
      s = simplify(s);
    setShape(s);
  }

  /* drops vertices closer than half a pixel to the last kept one */
  private static Shape simplify(Shape s)
  {
    Path2D.Double p = new Path2D.Double(Path2D.WIND_EVEN_ODD);
    double[] c = new double[6];
    double lx = 0, ly = 0, px = 0, py = 0;
    boolean pending = false;
    for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next())
    {
      int t = it.currentSegment(c);
      if (t == PathIterator.SEG_LINETO)
      {
        if (Math.abs(c[0] - lx) < 0.5 && Math.abs(c[1] - ly) < 0.5)
        {
          px = c[0];
          py = c[1];
          pending = true;
          continue;
        }
        p.lineTo(c[0], c[1]);
      }
      else
      {
        if (pending)
          p.lineTo(px, py);
        if (t == PathIterator.SEG_MOVETO)
          p.moveTo(c[0], c[1]);
        else if (t == PathIterator.SEG_QUADTO)
          p.quadTo(c[0], c[1], c[2], c[3]);
        else if (t == PathIterator.SEG_CUBICTO)
          p.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
        else
          p.closePath();
      }
      pending = false;
      if (t == PathIterator.SEG_MOVETO || t == PathIterator.SEG_LINETO)
      {
        lx = c[0];
        ly = c[1];
      }
      else if (t != PathIterator.SEG_CLOSE)
      {
        lx = c[t == PathIterator.SEG_QUADTO ? 2 : 4];
        ly = c[t == PathIterator.SEG_QUADTO ? 3 : 5];
      }
    }
    if (pending)
      p.lineTo(px, py);
    return p;
  }

  // ---- styles and label

  public String getDataSource() { return dataSource; }
  public void setDataSource(String ds) { dataSource = ds; }
  public String getID() { return id; }
  public void setID(String id) { this.id = id; }
  public String getLabel() { return label; }
  public void setLabel(String l) { label = l; }
  public String getFeatureStyleName() { return featureStyleName; }
  public void setFeatureStyleName(String s) { featureStyleName = s; }
  public String getLabelStyleName() { return labelStyleName; }
  public void setLabelStyleName(String s) { labelStyleName = s; }
  public Style getFeatureStyle() { return featureStyle; }
  public void setFeatureStyle(Style s) { featureStyle = s; }
  public Style getLabelStyle() { return labelStyle; }
  public void setLabelStyle(Style s) { labelStyle = s; }
  public boolean getForceLabel() { return forceLabel; }
  public void setForceLabel(boolean b) { forceLabel = b; }
  public boolean getFixedSVGLabel() { return fixedSVGLabel; }
  public void setFixedSVGLabel(boolean b) { fixedSVGLabel = b; }
  public boolean isSelectableInSVG() { return selectableInSVG; }
  public void setSelectableInSVG(boolean b) { selectableInSVG = b; }
  public void setAllowNakedPoints(boolean b) { allowNakedPoints = b; }

  // ---- markers

  /** marker size in pixels, or -1 to use the style's own size */
  public int getMarkerStyleSize() { return markerStyleSize; }
  public void setMarkerStyleSize(int s) { markerStyleSize = s; }

  /** marker rotation in radians (device space, counter-clockwise as seen) */
  public double getMarkerStyleOrientation() { return orientation; }

  public void setMarkerStyleOrientation(double angle)
  {
    orientation = angle;
    oriented = true;
  }

  /** sets the orientation from a direction vector in data space (z ignored) */
  public void setMarkerStyleOrientation(double x, double y, double z)
  {
    if (x == 0 && y == 0)
      return;
    setMarkerStyleOrientation(Math.atan2(-y, x));
  }

  /** true if the feature carries an orientation, so it is labelled as an oriented point */
  public boolean labelAsOrientedPoint() { return oriented; }

  /** radii (data units) of circles drawn around a point */
  public double[] getRadius() { return radius; }
  public void setRadius(double[] r) { radius = r; }
  public double[] getOriginalRadius() { return originalRadius; }
  public void setOriginalRadius(double[] r) { originalRadius = r; }

  // ---- attributes and interaction

  public Field[] getRenderableAttributes() { return renderableAttributes; }
  public void setRenderableAttributes(Field[] f) { renderableAttributes = f; }

  public Field getRenderableAttribute(int i)
  {
    return renderableAttributes == null || i < 0 || i >= renderableAttributes.length
           ? null : renderableAttributes[i];
  }

  public Field[] getIdentifiableAttributes() { return identifiableAttributes; }
  public void setIdentifiableAttributes(Field[] f) { identifiableAttributes = f; }

  /** the attributes shown for the feature: its identifiable ones, else its renderable ones */
  public Field[] getAttributes()
  {
    return identifiableAttributes != null ? identifiableAttributes : renderableAttributes;
  }

  public RenderingRule[] getRenderingRules() { return renderingRules; }
  public void setRenderingRules(RenderingRule[] r) { renderingRules = r; }
  public int getResultSetPosition() { return resultSetPosition; }
  public void setResultSetPosition(int p) { resultSetPosition = p; }
  public String getNsdpMetaInfo() { return nsdpMetaInfo; }
  public void setNsdpMetaInfo(String s) { nsdpMetaInfo = s; }
  public String getInfoStr() { return infoStr; }
  public void setInfoStr(String s) { infoStr = s; }
  public String getOnClick() { return onClick; }
  public void setOnClick(String s) { onClick = s; }
  public String getOnMouseMove() { return onMouseMove; }
  public void setOnMouseMove(String s) { onMouseMove = s; }
  public String getOnMouseOver() { return onMouseOver; }
  public void setOnMouseOver(String s) { onMouseOver = s; }
  public String getOnMouseOut() { return onMouseOut; }
  public void setOnMouseOut(String s) { onMouseOut = s; }
}
