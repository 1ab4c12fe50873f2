package oracle.mapviewer.share.style;

import java.awt.Color;

/**
 * ColorStyleModel represents a COLOR style: a fill color and a stroke color with its width.
 */
public class ColorStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = 1907235496417309622L;

  Color fillColor = null;
  Color strokeColor = null;
  float strokeWidth = 1;

  public ColorStyleModel()
  {
    type = 1;
  }

  /**
   * Writes &lt;g class="color" style="fill;stroke;stroke-width"&gt;. The width is written only
   * with a stroke color.
   */
  public String toXMLString()
  {
    StringBuffer css = new StringBuffer();
    addColor(css, "fill", fillColor);
    addColor(css, "stroke", strokeColor);
    if (strokeColor != null)
      addEntry(css, "stroke-width", sizeString(strokeWidth, null));
    return svgHeader("color", null, css.toString()) + "<rect width=\"50\" height=\"50\"/>\n</g>\n</svg>\n";
  }

  public Color getFillColor() { return fillColor; }
  public void setFillColor(Color c) { fillColor = c; }

  public Color getStrokeColor() { return strokeColor; }
  public void setStrokeColor(Color c) { strokeColor = c; }

  public float getStrokeWidth() { return strokeWidth; }
  public void setStrokeWidth(float w) { strokeWidth = w; }
}
