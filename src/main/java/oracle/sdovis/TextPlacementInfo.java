package oracle.sdovis;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Where a label goes: the outline of its text, the text's center on the device,
 * and a rotation about an anchor point.
 */
public class TextPlacementInfo
{
  private String label;
  private Shape textShape;
  private Rectangle2D textShapeMBR;
  private float centerX, centerY;
  private double rotation;
  private float anchorX, anchorY;

  public TextPlacementInfo(String label)
  {
    this.label = label;
  }

  public String getLabel() { return label; }
  public Shape getTextShape() { return textShape; }
  public void setTextShape(Shape s) { textShape = s; }
  /** the bounds of the text outline (at its own origin) */
  public Rectangle2D getTextShapeMBR() { return textShapeMBR; }
  public void setTextShapeMBR(Rectangle2D r) { textShapeMBR = r; }
  public float getTextCenterX() { return centerX; }
  public float getTextCenterY() { return centerY; }

  public void setTextCenter(float x, float y)
  {
    centerX = x;
    centerY = y;
  }

  /** rotation in radians */
  public double getRotation() { return rotation; }
  public float getRotationAnchorX() { return anchorX; }
  public float getRotationAnchorY() { return anchorY; }

  public void setRotation(double angle, float ax, float ay)
  {
    rotation = angle;
    anchorX = ax;
    anchorY = ay;
  }
}
