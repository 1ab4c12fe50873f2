/*
 * Holds the settings of a TEXT style and writes them as the SVG-like definition a text style
 * parser reads. toXMLString puts the halo, wrapping and spacing settings into attributes of the g
 * element, and the font, fill, alignment and decoration into its style text. It writes the opoint
 * and text-along-path labeling hints as child elements. Size values are SizeDefinition objects
 * that the model owns and changes in place, which is why clone copies them.
 */
package oracle.mapviewer.share.style;

import java.awt.Color;
import java.awt.Font;

import oracle.mapviewer.share.LabelingHints;
import oracle.mapviewer.share.SizeDefinition;

/**
 * TextStyleModel represents a TEXT style: font, color, halo (float), wrapping, spacing,
 * decoration and the labeling hints for oriented points and text along lines.
 */
public class TextStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = 2210597624983180545L;

  public static final String TEXT_DECORATION_NONE = "none";
  public static final String TEXT_DECORATION_UNDERLINE = "underline";
  public static final String TEXT_DECORATION_LINETHROUGH = "line-through";
  public static final String TEXT_DECORATION_OVERLINE = "overline";

  /**
   * May be set to null; toXMLString then takes family, italic and bold from the default font, and
   * getFontSize falls back to 12.
   */
  Font font = getDefaultFont();
  Color color = Color.black;
  /**
   * An explicit size is kept when setFont later changes the font, so it overrides the new font's
   * size.
   */
  SizeDefinition fontSize = null;        // null: the size of the font, in pixels
  /**
   * A width of 0 turns the halo off; see haloEnabled.
   */
  SizeDefinition haloSize = new SizeDefinition(0, null);
  Color haloColor = Color.white;
  String textDecoration = TEXT_DECORATION_NONE;
  boolean sticky = false;
  boolean autoTextWrap = false;
  int wrappingWidth = 100;
  boolean honorNewline = false;
  float letterSpacing = 0;
  float multilineSpacing = 0;
  boolean smartPathFollowing = false;
  boolean straightLineLabeling = false;
  LabelingHints labelingHints = new LabelingHints();

  public TextStyleModel()
  {
    // Type code 5 is TEXT.
    type = 5;
  }

  public static Font getDefaultFont()
  {
    return new Font("Dialog", Font.PLAIN, 12);
  }

  public Object clone()
  {
    // super.clone copies fields shallowly. The size and hint objects are then copied because
    // setHaloWidth, setHaloWidthUnit and setLabelingHint change them in place, which would
    // otherwise alter the original too.
    TextStyleModel m = (TextStyleModel)super.clone();
    if (fontSize != null)
      m.fontSize = (SizeDefinition)fontSize.clone();
    m.haloSize = (SizeDefinition)haloSize.clone();
    m.labelingHints = (LabelingHints)labelingHints.clone();
    return m;
  }

  /**
   * Writes &lt;g class="text" float-width float-color ... style="font-...;fill;text-align;
   * text-decoration"&gt; with the opoint and text-along-path elements of the labeling hints.
   */
  public String toXMLString()
  {
    String a = "";
    if (haloEnabled())
    {
      // Halo attributes are written only when the halo is enabled, that is with a positive width
      // and a color.
      a += attr("float-width", sizeString(haloSize));
      a += attr("float-color", StyleUtils.getHexidecimalString(haloColor));
      // The alpha goes out as a raw 0-255 number, e.g. 128 for a half transparent halo, and only
      // when the color is not opaque.
      if (haloColor.getAlpha() < 255)
        a += attr("float-color-opacity", String.valueOf(haloColor.getAlpha()));
    }
    if (sticky)
      a += attr("sticky", "true");
    // The wrapping width is written only with auto-wrap on; a width set while wrapping is off is
    // not written.
    if (autoTextWrap)
      a += attr("auto-wrap", "true") + attr("wrapping-width", String.valueOf(wrappingWidth));
    if (honorNewline)
      a += attr("honor-newline", "true");
    // Zero or negative spacing is left out.
    if (letterSpacing > 0)
      a += attr("letter-spacing", sizeString(letterSpacing, null));
    if (multilineSpacing > 0)
      a += attr("multiline-spacing", sizeString(multilineSpacing, null));

    StringBuffer css = new StringBuffer();
    // font-size still comes from getFontSize, so it can differ from the fallback font's own size
    // when an explicit size is set.
    Font f = (font == null) ? getDefaultFont() : font;
    addEntry(css, "font-family", f.getName());
    addEntry(css, "font-size", sizeString(getFontSize()));
    if (f.isItalic())
      addEntry(css, "font-style", "italic");
    if (f.isBold())
      addEntry(css, "font-weight", "bold");
    addColor(css, "fill", color);
    Object h = getLabelingHint(LabelingHints.KEY_MULTILINE_TEXT_ALIGN);
    addEntry(css, "text-align", h == null ? null : h.toString());
    // A decoration of none, in any case, is omitted.
    if (!TEXT_DECORATION_NONE.equalsIgnoreCase(textDecoration))
      addEntry(css, "text-decoration", textDecoration);

    String body = "";
    Object ha = getLabelingHint(LabelingHints.KEY_OPOINT_HALIGN);
    Object va = getLabelingHint(LabelingHints.KEY_OPOINT_VALIGN);
    // opoint is written when either alignment is set; text-along-path when the line alignment or
    // either of the two flags is set.
    if (ha != null || va != null)
      body += "<opoint" + attr("halign", ha) + attr("valign", va) + "/>\n";
    Object lv = getLabelingHint(LabelingHints.KEY_LINE_VALIGN);
    if (lv != null || smartPathFollowing || straightLineLabeling)
      body += "<text-along-path" + attr("valign", lv) +
              (smartPathFollowing ? attr("smart-path-following", "true") : "") +
              (straightLineLabeling ? attr("straight-line-labeling", "true") : "") + "/>\n";
    return svgHeader("text", a, css.toString()) + body + "</g>\n</svg>\n";
  }

  public Font getFont() { return font; }
  public void setFont(Font f) { font = f; }

  public Color getColor() { return color; }
  public void setColor(Color c) { color = c; }

  /** The font size with its unit; without one set, the size of the font in pixels. */
  public SizeDefinition getFontSize()
  {
    // Without an explicit size a new SizeDefinition is built on each call, so changing it leaves
    // the model as it was; e.g. a 14-point font gives 14 with no unit, and no font gives 12.
    if (fontSize != null)
      return fontSize;
    return new SizeDefinition(font == null ? 12 : font.getSize2D(), null);
  }

  public void setFontSize(float size, String unit)
  {
    fontSize = new SizeDefinition(size, unit);
  }

  //
  // halo
  //
  public float getHaloWidth() { return (float)haloSize.getValue(); }
  /**
   * Changes the haloSize object in place, so a unit set by setHaloWidthUnit is kept.
   */
  public void setHaloWidth(float w) { haloSize.setValue(w); }

  public void setHaloWidthUnit(String unit) { haloSize.setUnit(unit); }

  /**
   * Returns the model's own object; changes to it change the model.
   */
  public SizeDefinition getHaloSize() { return haloSize; }

  public Color getHaloColor() { return haloColor; }
  public void setHaloColor(Color c) { haloColor = c; }

  public boolean haloEnabled()
  {
    return haloSize.getValue() > 0 && haloColor != null;
  }

  //
  // text layout
  //
  public String getTextDecoration() { return textDecoration; }

  public void setTextDecoration(String d)
  {
    // null is stored as none so toXMLString can compare against it.
    textDecoration = (d == null) ? TEXT_DECORATION_NONE : d;
  }

  public boolean isAutoTextWrap() { return autoTextWrap; }
  public void setAutoTextWrap(boolean b) { autoTextWrap = b; }

  public int getWrappingWidth() { return wrappingWidth; }
  public void setWrappingWidth(int w) { wrappingWidth = w; }

  public boolean isHonorNewline() { return honorNewline; }
  public void setHonorNewline(boolean b) { honorNewline = b; }

  public float getLetterSpacing() { return letterSpacing; }
  public void setLetterSpacing(float s) { letterSpacing = s; }

  public float getMultilineSpacing() { return multilineSpacing; }
  public void setMultilineSpacing(float s) { multilineSpacing = s; }

  //
  // labeling
  //
  public LabelingHints getLabelingHints() { return labelingHints; }

  public Object getLabelingHint(Object key) { return labelingHints.get(key); }

  /**
   * toXMLString writes the values stored under the opoint, line and multiline alignment keys.
   */
  public void setLabelingHint(Object key, Object value) { labelingHints.put(key, value); }

  public boolean isSticky() { return sticky; }
  public void setSticky(boolean b) { sticky = b; }

  public boolean isSmartPathFollowing() { return smartPathFollowing; }
  public void setSmartPathFollowing(boolean b) { smartPathFollowing = b; }

  public boolean isStraightLineLabeling() { return straightLineLabeling; }
  public void setStraightLineLabeling(boolean b) { straightLineLabeling = b; }
}
