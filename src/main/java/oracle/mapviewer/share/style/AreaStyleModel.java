package oracle.mapviewer.share.style;

import java.awt.Color;

/**
 * AreaStyleModel represents an AREA style: a solid fill color or a fill pattern image, and a
 * border drawn either by a named LINE style or with a color and width.
 */
public class AreaStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = -8339130738081813532L;

  Color fillColor = null;
  byte[] fillPatternImage = null;
  Color borderColor = null;
  float borderWidth = 1;
  String borderStyleName = null;

  public AreaStyleModel()
  {
    type = 4;
  }

  public Object clone()
  {
    AreaStyleModel m = (AreaStyleModel)super.clone();
    if (fillPatternImage != null)
      m.fillPatternImage = (byte[])fillPatternImage.clone();
    return m;
  }

  /**
   * Writes &lt;g class="area" style="fill;stroke;stroke-width;line-style"&gt;. The pattern image
   * is not part of the text; it is kept in the IMAGE column of the style table.
   */
  public String toXMLString()
  {
    StringBuffer css = new StringBuffer();
    addColor(css, "fill", fillColor);
    addColor(css, "stroke", borderColor);
    if (borderColor != null)
      addEntry(css, "stroke-width", sizeString(borderWidth, null));
    addEntry(css, "line-style", borderStyleName);
    return svgHeader("area", null, css.toString()) + "<rect width=\"50\" height=\"50\"/>\n</g>\n</svg>\n";
  }

  /**
   * 1 for a solid fill, 2 for a pattern fill (when a pattern image is set).
   */
  public int getAreaStyleType()
  {
    return (fillPatternImage != null) ? 2 : 1;
  }

  public Color getFillColor() { return fillColor; }
  public void setFillColor(Color c) { fillColor = c; }

  public byte[] getFillPatternImage() { return fillPatternImage; }
  public void setFillPatternImage(byte[] image) { fillPatternImage = image; }

  public Color getBorderColor() { return borderColor; }
  public void setBorderColor(Color c) { borderColor = c; }

  public float getBorderWidth() { return borderWidth; }
  public void setBorderWidth(float w) { borderWidth = w; }

  public String getBorderStyleName() { return borderStyleName; }
  public void setBorderStyleName(String name) { borderStyleName = name; }
}
