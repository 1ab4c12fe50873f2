package oracle.mapviewer.share.stylex;

import java.io.Serializable;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.XMLUtil;
import oracle.mapviewer.share.style.StyleUtils;

/**
 * One bucket of a bucket style: a range of numbers (low and high, both inclusive; an absent
 * bound is open) or, for a collection bucket, a list of values. It names the style that renders
 * the values it holds, or holds that style directly.
 */
public class Bucket implements Serializable, Cloneable
{
  static final long serialVersionUID = -1822066212541911573L;

  String label = null;
  String renderStyleName = null;
  Object renderStyle = null;
  double low = Double.NEGATIVE_INFINITY;
  double high = Double.POSITIVE_INFINITY;
  String[] values = null;

  /** A ranged bucket. */
  public Bucket(String label, double low, double high, String renderStyleName)
  {
    this.label = label;
    this.low = low;
    this.high = high;
    this.renderStyleName = renderStyleName;
  }

  /** A collection bucket. */
  public Bucket(String label, String[] values, String renderStyleName)
  {
    this.label = label;
    this.values = values;
    this.renderStyleName = renderStyleName;
  }

  public String getBucketLabel() { return label; }

  public String getRenderStyleName() { return renderStyleName; }

  /** The style object (an oracle.sdovis.style.Style), or null while only the name is known. */
  public Object getRenderStyle() { return renderStyle; }
  public void setRenderStyle(Object style) { renderStyle = style; }

  /**
   * Whether the value falls into this bucket: one of the listed values (compared as text, or as
   * numbers when both are numeric), or a number within [low, high].
   */
  public boolean contains(Field f)
  {
    if (f == null || f.isNull() || f.getValue() == null)
      return false;
    String s = f.getString().trim();
    double d = Double.NaN;
    try
    {
      d = f.isNumeric() ? f.getDouble() : Double.parseDouble(s);
    }
    catch (NumberFormatException e) {}
    if (values == null)
      return !Double.isNaN(d) && d >= low && d <= high;
    for (int i = 0; i < values.length; i++)
    {
      String v = values[i].trim();
      if (v.equals(s))
        return true;
      try
      {
        if (!Double.isNaN(d) && Double.parseDouble(v) == d)
          return true;
      }
      catch (NumberFormatException e) {}
    }
    return false;
  }

  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  String toXMLString()
  {
    String a = attr("label", label);
    if (values == null)
    {
      if (!Double.isInfinite(low))
        a += attr("low", number(low));
      if (!Double.isInfinite(high))
        a += attr("high", number(high));
      return "<RangedBucket" + a + attr("style", renderStyleName) + "/>\n";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.length; i++)
      sb.append(i > 0 ? "," : "").append(values[i]);
    return "<CollectionBucket" + a + attr("style", renderStyleName) + ">" +
           XMLUtil.replaceXMLEntities(sb.toString()) + "</CollectionBucket>\n";
  }

  private static String number(double d)
  {
    return StyleUtils.cleanDecimalZeros(StyleUtils.getUSLocaleFormat(d), 1);
  }

  static String attr(String name, String value)
  {
    return value == null ? "" : " " + name + "=\"" + XMLUtil.replaceXMLEntities(value) + "\"";
  }
}
