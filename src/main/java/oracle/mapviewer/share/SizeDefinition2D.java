package oracle.mapviewer.share;

import java.io.Serializable;

/**
 * A pair of sizes (width and height, or start and increment) sharing one unit.
 */
public class SizeDefinition2D implements Serializable, Cloneable
{
  static final long serialVersionUID = -2260771046394316482L;

  double width;
  double height;
  String unit;

  public SizeDefinition2D(double width, double height, String unit)
  {
    this.width = width;
    this.height = height;
    this.unit = unit;
  }

  /**
   * Parses both values; null when either is missing or malformed. The unit is the first one
   * given, so "10km" and "4" give 10 and 4 in km.
   */
  public static SizeDefinition2D parse(String w, String h)
  {
    SizeDefinition sw = SizeDefinition.parse(w);
    SizeDefinition sh = SizeDefinition.parse(h);
    if (sw == null || sh == null)
      return null;
    return new SizeDefinition2D(sw.getValue(), sh.getValue(),
                                sw.getUnit() != null ? sw.getUnit() : sh.getUnit());
  }

  public boolean isPixelUnit()
  {
    return SizeDefinition.isPixelUnit(unit);
  }

  public double getWidth() { return width; }
  public void setWidth(double width) { this.width = width; }

  public double getHeight() { return height; }
  public void setHeight(double height) { this.height = height; }

  public String getUnit() { return unit; }
  public void setUnit(String unit) { this.unit = unit; }

  public Object clone()
  {
    return new SizeDefinition2D(width, height, unit);
  }
}
