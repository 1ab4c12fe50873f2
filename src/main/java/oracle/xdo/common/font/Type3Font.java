package oracle.xdo.common.font;

import java.util.Arrays;

/**
 * A Type3 font built from glyph outlines (SVG fonts). Glyph space is 1/1000 em. The characters
 * get the codes 1..n in sorted order; code 0 is the missing glyph when there is one.
 */
public class Type3Font extends BaseFont {
  private char[] mChars;
  private String[] mCommands;
  private float[] mWidths;
  private float[] mBBox;
  private String mMissingGlyph;
  private float mMissingWidth;
  private boolean mSVGFont;

  /**
   * chars must be sorted; commands are the PDF path operators of each glyph (painted with the
   * text color), widths their advances.
   */
  public Type3Font(String name, char[] chars, String[] commands, float[] widths, float[] bbox,
                   float ascent, float descent, String missingGlyph, float missingWidth, boolean svgFont) {
    mFontType = TYPE3;
    mFullName = name;
    mChars = chars;
    mCommands = commands;
    mWidths = widths;
    mBBox = bbox;
    mAscent = ascent;
    mDescent = descent;
    mMissingGlyph = missingGlyph;
    mMissingWidth = missingWidth;
    mSVGFont = svgFont;
  }

  public boolean isSVGFont() { return mSVGFont; }

  public boolean hasMissingGlyph() { return mMissingGlyph != null; }

  public String getMissingGlyphCommand() { return mMissingGlyph; }

  public float getMissingGlyphWidth() { return mMissingWidth; }

  public char[] getChars() { return mChars; }

  public char[] getSortedChars() { return mChars; }

  public String[] getCommands() { return mCommands; }

  public float[] getWidths() { return mWidths; }

  public float[] getBBox() { return mBBox; }

  /** The first code used: 0 with a missing glyph, else 1. */
  public int getFirstChar() { return hasMissingGlyph() ? 0 : 1; }

  /** The code of a character, -1 when it has none. */
  public int getCode(int c) {
    int i = (c > 0xFFFF) ? -1 : Arrays.binarySearch(mChars, (char)c);
    return (i >= 0) ? i + 1 : hasMissingGlyph() ? 0 : -1;
  }

  /** The codes of the string, two hex digits each; characters without a code are left out. */
  public String addString(String s) {
    StringBuffer sb = new StringBuffer(s.length() * 2);
    for (int i = 0; i < s.length(); i++) {
      int code = getCode(s.charAt(i));
      if (code >= 0) sb.append(Character.forDigit(code >> 4, 16)).append(Character.forDigit(code & 15, 16));
    }
    return sb.toString().toUpperCase();
  }

  public boolean glyphExists(int c) {
    return c <= 0xFFFF && Arrays.binarySearch(mChars, (char)c) >= 0;
  }

  protected float getCharWidth(int c) {
    int i = (c > 0xFFFF) ? -1 : Arrays.binarySearch(mChars, (char)c);
    return (i >= 0) ? mWidths[i] : mMissingWidth;
  }
}
