package oracle.xdo.common.font;

import java.util.Vector;

/**
 * A Type3 font with more glyphs than one-byte codes allow, split into sub fonts.
 */
public class Type3MultiFont extends BaseFont {
  private Type3Font[] mSubFonts;

  public Type3MultiFont(String name, Type3Font[] subFonts) {
    mFontType = TYPE3;
    mFullName = name;
    mSubFonts = subFonts;
    mAscent = subFonts[0].mAscent;
    mDescent = subFonts[0].mDescent;
  }

  public Type3Font[] getSubFonts() { return mSubFonts; }

  private int subFontFor(int c) {
    for (int i = 0; i < mSubFonts.length; i++) {
      if (mSubFonts[i].glyphExists(c)) return i;
    }
    return 0;
  }

  /**
   * Splits the string into runs of one sub font: [Integer sub font index, String hex codes, ...].
   */
  public Vector addMultiString(String s) {
    Vector v = new Vector();
    int start = 0;
    for (int i = 1; i <= s.length(); i++) {
      int sub = subFontFor(s.charAt(start));
      if (i == s.length() || subFontFor(s.charAt(i)) != sub) {
        v.addElement(new Integer(sub));
        v.addElement(mSubFonts[sub].addString(s.substring(start, i)));
        start = i;
      }
    }
    return v;
  }

  public boolean glyphExists(int c) {
    return mSubFonts[subFontFor(c)].glyphExists(c);
  }

  protected float getCharWidth(int c) {
    return mSubFonts[subFontFor(c)].getCharWidth(c);
  }
}
