package oracle.sdovis.style;

/**
 * The MarkerStyleModifiers object holds the pixel sizes of a marker style: symbol size, label
 * font size and label offset, plus the orientation angle of the symbol.
 *
 * @see StyleModifiers
 */
public class MarkerStyleModifiers extends StyleModifiers
{
  private int width = 0;
  private int height = 0;
  private int fontSize = 12;
  private int labelOffsetX = 0;
  private int labelOffsetY = 0;
  private double orientationAngle = 0;

  public MarkerStyleModifiers()
  {
    styleType = "MARKER";
  }

  public void setWidth(int width) { this.width = width; }
  public int getWidth() { return width; }

  public void setHeight(int height) { this.height = height; }
  public int getHeight() { return height; }

  public void setFontSize(int fontSize) { this.fontSize = fontSize; }
  public int getFontSize() { return fontSize; }

  public void setLabelOffsetX(int x) { labelOffsetX = x; }
  public int getLabelOffsetX() { return labelOffsetX; }

  public void setLabelOffsetY(int y) { labelOffsetY = y; }
  public int getLabelOffsetY() { return labelOffsetY; }

  /** Rotation of the symbol in radians. */
  public void setOrientationAngle(double angle) { orientationAngle = angle; }
  public double getOrientationAngle() { return orientationAngle; }
}
