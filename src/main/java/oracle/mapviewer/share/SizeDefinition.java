package oracle.mapviewer.share;

import java.io.Serializable;

/**
 * A size value with its unit, such as "12", "2.5km" or "10px". A null unit, "px" and "pt" count
 * as pixels; any other unit is a ground distance unit.
 */
public class SizeDefinition implements Serializable, Cloneable
{
  static final long serialVersionUID = 3104859627354710181L;

  double value;
  String unit;

  public SizeDefinition(double value, String unit)
  {
    this.value = value;
    this.unit = unit;
  }

  /**
   * Parses a number followed by an optional unit made of letters. Returns null for null, empty or
   * malformed text.
   */
  public static SizeDefinition parse(String s)
  {
    if (s == null)
      return null;
    s = s.trim();
    int i = s.length();
    while (i > 0 && Character.isLetter(s.charAt(i - 1)))
      i--;
    String num = s.substring(0, i).trim();
    if (num.length() == 0)
      return null;
    try
    {
      double v = Double.parseDouble(num);
      if (Double.isNaN(v) || Double.isInfinite(v))
        return null;
      return new SizeDefinition(v, i < s.length() ? s.substring(i) : null);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  static boolean isPixelUnit(String unit)
  {
    return unit == null || unit.equalsIgnoreCase("px") || unit.equalsIgnoreCase("pt");
  }

  public boolean isPixelUnit()
  {
    return isPixelUnit(unit);
  }

  public double getValue() { return value; }
  public void setValue(double value) { this.value = value; }

  public String getUnit() { return unit; }
  public void setUnit(String unit) { this.unit = unit; }

  public Object clone()
  {
    return new SizeDefinition(value, unit);
  }

  public String toString()
  {
    return value + (unit == null ? "" : unit);
  }
}
