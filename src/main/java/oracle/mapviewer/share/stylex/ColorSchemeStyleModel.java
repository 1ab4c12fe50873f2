package oracle.mapviewer.share.stylex;

import java.awt.Color;

import oracle.mapviewer.share.style.StyleUtils;

/**
 * Model of a color scheme style: the base color whose shades fill the buckets, and the stroke
 * color and width of the bucket styles.
 */
public class ColorSchemeStyleModel extends AbstractBucketStyleModel
{
  static final long serialVersionUID = 712430581329358911L;

  Color baseColor = null;
  Color strokeColor = null;
  float strokeWidth = 1;

  public ColorSchemeStyleModel()
  {
    super(null);
  }

  public ColorSchemeStyleModel(BucketSeries buckets)
  {
    super(buckets);
  }

  /**
   * Writes &lt;ColorSchemeStyle basecolor strokecolor ... strokewidth&gt; with the buckets. The
   * strokecolor attribute is always present (empty without a stroke color).
   */
  public String toXMLString()
  {
    String a = attr("basecolor", baseColor == null ? null : StyleUtils.getHexidecimalString(baseColor));
    if (baseColor != null && baseColor.getAlpha() < 255)
      a += attr("basecolor_opacity", String.valueOf(baseColor.getAlpha()));
    a += attr("strokecolor", strokeColor == null ? "" : StyleUtils.getHexidecimalString(strokeColor));
    if (strokeColor != null)
    {
      if (strokeColor.getAlpha() < 255)
        a += attr("strokecolor_opacity", String.valueOf(strokeColor.getAlpha()));
      a += attr("strokewidth", sizeString(strokeWidth, null));
    }
    return advancedXML("<ColorSchemeStyle" + a + ">\n" + bucketSeries.toXMLString() + "</ColorSchemeStyle>\n");
  }

  public Color getBaseColor() { return baseColor; }
  public void setBaseColor(Color c) { baseColor = c; }

  public Color getStrokeColor() { return strokeColor; }
  public void setStrokeColor(Color c) { strokeColor = c; }

  public float getStrokeWidth() { return strokeWidth; }
  public void setStrokeWidth(float w) { strokeWidth = w; }
}
