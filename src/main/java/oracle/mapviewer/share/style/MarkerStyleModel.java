/*
 * Holds the settings of a MARKER style and writes them as an SVG-like style definition in
 * toXMLString. That method gathers size, colors, label font and label offset into one CSS-like
 * style text with the inherited addEntry and addColor, and it adds a single shape element picked
 * by markerType, then an optional anchor element. Size and label offset are SizeDefinition2D
 * objects owned by the model: clone and setMarkerSize copy them, while the per-axis and unit
 * setters change the owned object in place. The TrueType font holder is built afresh by
 * setTruetypeFont and setTruetypeFontName.
 */
package oracle.mapviewer.share.style;

import java.awt.Color;
import java.awt.Font;

import oracle.mapviewer.share.SizeDefinition2D;

/**
 * MarkerStyleModel represents a MARKER style. Marker types: 0 undefined, 1 polygon, 2 polyline,
 * 3 circle, 4 rectangle, 5 image, 6 TrueType glyph. The marker size doubles as the forced pixel
 * size of the drawn symbol (its whole part, when positive).
 */
public class MarkerStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = -3413695004860346627L;

  int markerType = 0;
  /**
   * Starts at 0 x 0 with no unit; toXMLString writes width and height only when both are positive,
   * so the default size adds no entry.
   */
  SizeDefinition2D markerSize = new SizeDefinition2D(0, 0, null);
  /**
   * The shape coordinates for the polygon, polyline and rectangle markers; the circle marker uses
   * only vector[0], as its radius.
   */
  double[] vector = null;
  Color vectorFillColor = null;
  Color vectorStrokeColor = null;
  /**
   * The default width of 1 is written only when a stroke color is set.
   */
  float vectorStrokeWidth = 1;
  double rotation = 0;
  byte[] markerImageBinary = null;
  int markerImageType = 0;          // 0 GIF, 1 JPEG, else PNG
  /**
   * Null until setTruetypeFont or setTruetypeFontName is called, so getTruetypeFontName returns
   * null before that.
   */
  TruetypeFont truetypeFont = null;
  int glyphCharCode = 0;
  Font labelFont = null;
  Color labelFontColor = null;
  /**
   * With 0 or a negative value, toXMLString writes the point size of labelFont instead of this
   * value and labelFontSizeUnit.
   */
  float labelFontSizeValue = 0;
  String labelFontSizeUnit = null;
  SizeDefinition2D labelOffset = new SizeDefinition2D(0, 0, null);
  /**
   * -1 means unset; any negative value keeps the anchor coordinate out of the XML.
   */
  int anchorX = -1;
  int anchorY = -1;
  String url = null;

  public MarkerStyleModel()
  {
    type = 2;
  }

  /**
   * super.clone copies only references, so the size, the label offset and the vector are copied
   * here to keep the two models apart; the image bytes, the TrueType font holder and the fonts
   * stay shared.
   */
  public Object clone()
  {
    MarkerStyleModel m = (MarkerStyleModel)super.clone();
    m.markerSize = (SizeDefinition2D)markerSize.clone();
    m.labelOffset = (SizeDefinition2D)labelOffset.clone();
    if (vector != null)
      m.vector = (double[])vector.clone();
    return m;
  }

  /**
   * Writes &lt;g class="marker" style="width;height;fill;stroke;stroke-width;font-...;
   * text-offset-x;text-offset-y"&gt; with the shape element of the marker type and the anchor.
   */
  public String toXMLString()
  {
    StringBuffer css = new StringBuffer();
    // Width and height are written as a pair: a size of 10 x 0 writes neither of them.
    if (markerSize.getWidth() > 0 && markerSize.getHeight() > 0)
    {
      addEntry(css, "width", sizeString(markerSize.getWidth(), markerSize.getUnit()));
      addEntry(css, "height", sizeString(markerSize.getHeight(), markerSize.getUnit()));
    }
    addColor(css, "fill", vectorFillColor);
    addColor(css, "stroke", vectorStrokeColor);
    if (vectorStrokeColor != null)
      addEntry(css, "stroke-width", sizeString(vectorStrokeWidth, null));
    if (labelFont != null)
    {
      addEntry(css, "font-family", labelFont.getName());
      // A 12-point labelFont with labelFontSizeValue 0 gives font-size 12, with no unit.
      addEntry(css, "font-size", labelFontSizeValue > 0 ? sizeString(labelFontSizeValue, labelFontSizeUnit)
                                                         : String.valueOf(labelFont.getSize()));
      if (labelFont.isItalic())
        addEntry(css, "font-style", "italic");
      if (labelFont.isBold())
        addEntry(css, "font-weight", "bold");
    }
    // Written even when no label font is set.
    addColor(css, "font-fill", labelFontColor);
    // Written as a pair whenever either axis is nonzero: an offset of (3, 0) writes text-offset-x
    // 3 and text-offset-y 0.
    if (labelOffset.getWidth() != 0 || labelOffset.getHeight() != 0)
    {
      addEntry(css, "text-offset-x", sizeString(labelOffset.getWidth(), labelOffset.getUnit()));
      addEntry(css, "text-offset-y", sizeString(labelOffset.getHeight(), labelOffset.getUnit()));
    }
    String shape = "";
    // Type 0 or any unlisted code leaves the shape empty, so the g element holds at most the
    // anchor.
    switch (markerType)
    {
      case 1: shape = "<polygon" + attr("points", points()) + "/>"; break;
      case 2: shape = "<polyline" + attr("points", points()) + "/>"; break;
      // Without a vector, attr gets null and drops the attribute, giving a bare circle element.
      case 3: shape = "<circle" + attr("r", vector != null && vector.length > 0 ? sizeString(vector[0], null) : null) + "/>"; break;
      case 4: shape = "<rect" + attr("points", points()) + "/>"; break;
      // The image size is the forced size, the truncated whole part of the marker size; the image
      // bytes are not part of the text.
      case 5: shape = "<image x=\"0\" y=\"0\"" + attr("width", String.valueOf(getForcedWidth())) +
                      attr("height", String.valueOf(getForcedHeight())) + "/>"; break;
      case 6: shape = "<ttfSymbol" + attr("fontName", getTruetypeFontName()) +
                      attr("charCode", String.valueOf(glyphCharCode)) + "/>"; break;
    }
    // Written when either coordinate is set, and each attribute only for a set coordinate: anchorX
    // 4 with anchorY -1 gives an anchor with x="4" only.
    if (anchorX >= 0 || anchorY >= 0)
      shape += "\n<anchor" + attr("x", anchorX >= 0 ? String.valueOf(anchorX) : null) +
               attr("y", anchorY >= 0 ? String.valueOf(anchorY) : null) + "/>";
    return svgHeader("marker", null, css.toString()) + shape + "\n</g>\n</svg>\n";
  }

  /**
   * Joins every coordinate with commas and no spaces. A null vector gives an empty string, which
   * attr still writes as points="", because attr drops only null values.
   */
  private String points()
  {
    if (vector == null)
      return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < vector.length; i++)
      sb.append(i > 0 ? "," : "").append(sizeString(vector[i], null));
    return sb.toString();
  }

  public int getMarkerType() { return markerType; }
  public void setMarkerType(int t) { markerType = t; }

  //
  // size
  //
  public SizeDefinition2D getMarkerSize() { return markerSize; }

  /** Copies the size; null resets it to 0 x 0 without unit. */
  public void setMarkerSize(SizeDefinition2D size)
  {
    // Copies the given size, so the caller's object and the model's size can change independently
    // afterwards.
    markerSize = (size == null) ? new SizeDefinition2D(0, 0, null) : (SizeDefinition2D)size.clone();
  }

  /**
   * Changes the owned size in place; a clone made earlier keeps its own unit.
   */
  public void setMarkerSizeUnit(String unit) { markerSize.setUnit(unit); }

  public double getMarkerWidth() { return markerSize.getWidth(); }
  public void setMarkerWidth(double w) { markerSize.setWidth(w); }

  public double getMarkerHeight() { return markerSize.getHeight(); }
  public void setMarkerHeight(double h) { markerSize.setHeight(h); }

  /** Width in whole pixels. */
  public int getForcedWidth() { return (int)markerSize.getWidth(); }
  /**
   * Stores the integer as the width and leaves the unit as it is, so a size in km stays in km.
   */
  public void setForcedWidth(int w) { markerSize.setWidth(w); }

  /**
   * The cast truncates toward zero: a height of 7.9 gives 7.
   */
  public int getForcedHeight() { return (int)markerSize.getHeight(); }
  public void setForcedHeight(int h) { markerSize.setHeight(h); }

  //
  // vector shape
  //
  public double[] getVector() { return vector; }
  public void setVector(double[] v) { vector = v; }

  public Color getVectorFillColor() { return vectorFillColor; }
  public void setVectorFillColor(Color c) { vectorFillColor = c; }

  public Color getVectorStrokeColor() { return vectorStrokeColor; }
  public void setVectorStrokeColor(Color c) { vectorStrokeColor = c; }

  public float getVectorStrokeWidth() { return vectorStrokeWidth; }
  public void setVectorStrokeWidth(float w) { vectorStrokeWidth = w; }

  //
  // rotation
  //
  public double getRotation() { return rotation; }
  public void setRotation(double r) { rotation = r; }

  /**
   * Sets the rotation from a direction vector (x, y) with y pointing up, as in map coordinates:
   * the drawn symbol, in device space with y down, turns to follow the vector. z is not used.
   * Returns the rotation in radians.
   */
  public double setOrientation(double x, double y, double z)
  {
    // atan2(-y, x) flips y for device space: direction (1, 1) gives -π/4 and (0, 1), straight up,
    // gives -π/2. The zero vector is tested first so that it gives a rotation of 0.
    rotation = (x == 0 && y == 0) ? 0 : Math.atan2(-y, x);
    return rotation;
  }

  public void resetOrientation() { rotation = 0; }

  //
  // image
  //
  public byte[] getMarkerImageBinary() { return markerImageBinary; }
  public void setMarkerImageBinary(byte[] b) { markerImageBinary = b; }

  public int getMarkerImageType() { return markerImageType; }
  public void setMarkerImageType(int t) { markerImageType = t; }

  public String getUrl() { return url; }

  //
  // TrueType glyph
  //
  public TruetypeFont getTruetypeFont() { return truetypeFont; }

  /** Keeps the font name; the font object itself may be null until it is resolved. */
  public void setTruetypeFont(Font font)
  {
    // The current name is read before the holder is replaced, so an existing name wins over
    // font.getName(): with name "A" already set, passing a font named "B" keeps "A".
    String fontName = getTruetypeFontName();
    truetypeFont = new TruetypeFont();
    truetypeFont.setName(fontName != null ? fontName : (font != null ? font.getName() : null));
    truetypeFont.setFont(font);
  }

  public String getTruetypeFontName()
  {
    return truetypeFont == null ? null : truetypeFont.getName();
  }

  /** Names the font to resolve later; the font object is null until then. */
  public void setTruetypeFontName(String fontName)
  {
    // The new holder drops any font object that was already resolved.
    truetypeFont = new TruetypeFont();
    truetypeFont.setName(fontName);
  }

  public int getGlyphCharCode() { return glyphCharCode; }
  public void setGlyphCharCode(int code) { glyphCharCode = code; }

  //
  // label
  //
  public Font getLabelFont() { return labelFont; }
  public void setLabelFont(Font f) { labelFont = f; }

  public Color getLabelFontColor() { return labelFontColor; }
  public void setLabelFontColor(Color c) { labelFontColor = c; }

  /**
   * toXMLString uses this value, with labelFontSizeUnit, only when it is positive.
   */
  public void setLabelFontSizeValue(float v) { labelFontSizeValue = v; }

  public String getLabelFontSizeUnit() { return labelFontSizeUnit; }
  public void setLabelFontSizeUnit(String unit) { labelFontSizeUnit = unit; }

  public SizeDefinition2D getLabelOffsetSize() { return labelOffset; }

  public double getLabelOffsetSizeX() { return labelOffset.getWidth(); }
  public void setLabelOffsetSizeX(double x) { labelOffset.setWidth(x); }

  public double getLabelOffsetSizeY() { return labelOffset.getHeight(); }
  public void setLabelOffsetSizeY(double y) { labelOffset.setHeight(y); }

  /**
   * Changes the owned offset in place; both axes share the one unit.
   */
  public void setLabelOffsetUnit(String unit) { labelOffset.setUnit(unit); }

  /** Offsets in whole pixels. */
  public int getLabelOffsetX() { return (int)labelOffset.getWidth(); }
  /**
   * The casts truncate toward zero, so an offset of -2.5 gives -2.
   */
  public int getLabelOffsetY() { return (int)labelOffset.getHeight(); }

  /**
   * Any negative value means unset, and toXMLString writes no attribute for that coordinate.
   */
  public void setAnchorX(int x) { anchorX = x; }
  public void setAnchorY(int y) { anchorY = y; }
}
