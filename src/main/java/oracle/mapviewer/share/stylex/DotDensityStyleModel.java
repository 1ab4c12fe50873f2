/*
 * Holds a dot density style's dot size and the name of the marker style that draws a dot, and
 * writes them as a DotDensityStyle element passed through advancedXML.
 */
package oracle.mapviewer.share.stylex;

import oracle.mapviewer.share.SizeDefinition2D;
import oracle.mapviewer.share.style.AbstractStyleModel;

/**
 * Model of a dot density style: the dot size and the marker style that draws a dot.
 */
public class DotDensityStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = 3375823719264505171L;

  /** Most dots drawn in one feature. */
  static final int MAX_DOTS = 10000;

  /**
   * Width and height share one unit.
   */
  SizeDefinition2D dotSize = new SizeDefinition2D(0, 0, null);
  String markerStyleName = null;

  public DotDensityStyleModel()
  {
    // Type code 9 is ADVANCED.
    type = 9;
  }

  public static int getMaxDots()
  {
    return MAX_DOTS;
  }

  public Object clone()
  {
    DotDensityStyleModel m = (DotDensityStyleModel)super.clone();
    // Copied because the setters change dotSize in place; sharing it would let changes on the
    // clone reach the original.
    m.dotSize = (SizeDefinition2D)dotSize.clone();
    return m;
  }

  public String toXMLString()
  {
    // Both dimensions use dotSize's single unit; the marker style is referred to by name only.
    return advancedXML("<DotDensityStyle" +
                       attr("DotWidth", sizeString(dotSize.getWidth(), dotSize.getUnit())) +
                       attr("DotHeight", sizeString(dotSize.getHeight(), dotSize.getUnit())) +
                       attr("MarkerStyle", markerStyleName) + "/>\n");
  }

  public SizeDefinition2D getDotSize() { return dotSize; }

  /**
   * Truncates toward zero, e.g. 3.6 gives 3; getDoubleDotWidth keeps the fraction.
   */
  public int getDotWidth() { return (int)dotSize.getWidth(); }
  public void setDotWidth(double w) { dotSize.setWidth(w); }
  public double getDoubleDotWidth() { return dotSize.getWidth(); }

  public int getDotHeight() { return (int)dotSize.getHeight(); }
  public void setDotHeight(double h) { dotSize.setHeight(h); }
  public double getDoubleDotHeight() { return dotSize.getHeight(); }

  public String getDotUnit() { return dotSize.getUnit(); }
  public void setDotUnit(String unit) { dotSize.setUnit(unit); }

  public String getMarkerStyleName() { return markerStyleName; }
  public void setMarkerStyleName(String name) { markerStyleName = name; }
}
