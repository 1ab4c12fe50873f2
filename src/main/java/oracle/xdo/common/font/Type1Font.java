package oracle.xdo.common.font;

import java.awt.font.FontRenderContext;

/**
 * One of the 14 standard PDF Type1 fonts, used without embedding. Ascent and descent are those of
 * the standard font; advance widths are measured on the Java logical font of the same kind
 * (SansSerif for Helvetica, Serif for Times, Monospaced for Courier) and are close, not exact.
 */
public class Type1Font extends BaseFont {
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String mPSName;
  protected transient java.awt.Font mAWTFont;
  private float[] mWidths = new float[256];

  public Type1Font(String psName) {
    mFontType = TYPE1;
    mPSName = psName;
    mFullName = psName;
    int style = (psName.indexOf("Bold") > 0 ? java.awt.Font.BOLD : 0)
              | (psName.indexOf("Italic") > 0 || psName.indexOf("Oblique") > 0 ? java.awt.Font.ITALIC : 0);
    String awtName;
    if (psName.startsWith("Times") || psName.equals("Symbol")) {
      awtName = "Serif";
      mAscent = 683;
      mDescent = 217;
    } else if (psName.startsWith("Courier")) {
      awtName = "Monospaced";
      mAscent = 629;
      mDescent = 157;
      mMaxAdvance = 600;
    } else {
      awtName = "SansSerif";
      mAscent = 718;
      mDescent = 207;
    }
    mAWTFont = new java.awt.Font(awtName, style, 1000);
  }

  /** The PostScript name, e.g. Helvetica-Bold. */
  public String getLogicalName() { return mPSName; }

  /** WinAnsiEncoding, or null for the symbolic fonts that keep their own encoding. */
  public String getPDFEncoding() {
    return (mPSName.equals("Symbol") || mPSName.equals("ZapfDingbats")) ? null : "WinAnsiEncoding";
  }

  public boolean glyphExists(int c) {
    return c >= 0 && c < 256;
  }

  protected float getCharWidth(int c) {
    if (mPSName.startsWith("Courier")) {
      return 600;
    }
    if (c < 0 || c > 255) {
      c = '?';
    }
    if (mWidths[c] == 0 && c >= 32) {
      mWidths[c] = (float)mAWTFont.getStringBounds(String.valueOf((char)c), FRC).getWidth();
    }
    return mWidths[c];
  }
}
