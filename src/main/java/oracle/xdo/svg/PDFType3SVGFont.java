package oracle.xdo.svg;

import oracle.xdo.common.font.BaseFont;

/**
 * An SVG font, to be registered with the generator's fonts under its family and style.
 */
public class PDFType3SVGFont extends PDFCommandString {
  private String mFamily;
  private int mStyle;
  private BaseFont mFont;

  public PDFType3SVGFont(String family, int style, BaseFont font) {
    super(TYPE3_FONT);
    mFamily = family;
    mStyle = style;
    mFont = font;
  }

  public String getFamily() { return mFamily; }

  public int getStyle() { return mStyle; }

  /** A Type3Font, or a Type3MultiFont for more than 255 glyphs. */
  public BaseFont getBaseFont() { return mFont; }
}
