package oracle.xdo.common.font;

import java.io.Serializable;

/**
 * Base class for encapsulating BaseFont and some other settable parameters, such as size
 * and its familyName.
 */
public class Font implements Serializable {
  public static final String RCS_ID =
    "$Header$";

  /**
   * The plain style constant.
   */
  public static final int PLAIN = 0;

  /**
   * The bold style constant.  This can be combined with the other style
   * constants (except PLAIN) for mixed styles.
   */
  public static final int BOLD = 1;

  /**
   * The italicized style constant.  This can be combined with the other
   * style constants (except PLAIN) for mixed styles.
   */
  public static final int ITALIC = 2;

  /*
   * font size of this font, in default resolution, which is 72dpi
   */
  private float mFontSize;
  private String mFamilyName;  // Font family name
  private int mStyle;  // bits are set if this is italic/bold

  private BaseFont mBaseFont;
  private BaseFont mUDCFont = null; // fallback font for user defined characters
  private BaseFont mGlyphLevelFallbackFont = null;
  private int mBaseFontType;

  private float mAscent;
  private float mDescent;
  private float mLineGap;
  private float mLineHeight;
  private float mUnderlineOffset;
  private float mUnderlineThickness;

  private float mBaseFontAscent;
  private float mBaseFontDescent;
  private float mBaseFontLineGap;
  private float mBaseFontLineHeight;
  private float mBaseFontUnderlineOffset;
  private float mBaseFontUnderlineThickness;

  private float mMaxAdvance;
  private CharMap mCharMap = null;

  /**
   * baseFont must be non-null. Metrics are read once at this size into two sets: the base-font
   * set, which never changes, and the effective set, which starts equal and may later be widened
   * by fallback fonts.
   */
  public Font(String familyName, int style, float size, BaseFont baseFont) {
    mFamilyName = familyName;
    mStyle = style;
    mFontSize = size;
    mBaseFont = baseFont;
    mBaseFontType = baseFont.getFontType();

    mBaseFontAscent = baseFont.getAscent(size);
    mBaseFontDescent = baseFont.getDescent(size);
    mBaseFontLineGap = baseFont.getLineGap(size);
    mBaseFontLineHeight = baseFont.getLineHeight(size);
    mBaseFontUnderlineOffset = baseFont.getUnderlineOffset(size);
    mBaseFontUnderlineThickness = baseFont.getUnderlineThickness(size);

    mAscent = mBaseFontAscent;
    mDescent = mBaseFontDescent;
    mLineGap = mBaseFontLineGap;
    mLineHeight = mBaseFontLineHeight;
    mUnderlineOffset = mBaseFontUnderlineOffset;
    mUnderlineThickness = mBaseFontUnderlineThickness;
    mMaxAdvance = baseFont.getMaxAdvance(size);
  }

  /**
   * UDCFont must be non-null, since it is dereferenced at once. Calling again replaces the font,
   * but metrics widened by the earlier one stay.
   */
  protected void addUDCFont(BaseFont UDCFont) {
    mUDCFont = UDCFont;

    float ascent = UDCFont.getAscent(mFontSize);
    float descent = UDCFont.getDescent(mFontSize);
    float lineGap = UDCFont.getLineGap(mFontSize);
    float lineHeight = UDCFont.getLineHeight(mFontSize);
    float maxAdvance = UDCFont.getMaxAdvance(mFontSize);
    updateMatrix(ascent,descent,lineGap,maxAdvance,lineHeight);
  }

  protected void addGlyphLevelFallbackFont(BaseFont glyphLevelFallbackFont) {
    mGlyphLevelFallbackFont = glyphLevelFallbackFont;
    // Passing null clears the fallback for lookups but keeps any metrics it already widened.
    if(mGlyphLevelFallbackFont == null) return;

    float ascent = glyphLevelFallbackFont.getAscent(mFontSize);
    float descent = glyphLevelFallbackFont.getDescent(mFontSize);
    float lineGap = glyphLevelFallbackFont.getLineGap(mFontSize);
    float lineHeight = glyphLevelFallbackFont.getLineHeight(mFontSize);
    float maxAdvance = glyphLevelFallbackFont.getMaxAdvance(mFontSize);
    updateMatrix(ascent,descent,lineGap,maxAdvance,lineHeight);
  }

  /**
   * Widens the effective metrics toward a fallback font, but only when that font's line height at
   * this size exceeds the current one; otherwise nothing changes. Underline offset and thickness
   * are never touched, so they always keep the base font's values.
   */
  private void updateMatrix(float ascent, float descent, float lineGap, float maxAdvance, float lineHeight)
  {
      // adjust to the possibly bigger font
      if(lineHeight > mLineHeight ) {
        // take the min descent from negative values only
        if(mDescent < 0.0f)
        {
          mDescent = Math.min(descent, mDescent);
          mLineGap = Math.max(lineGap, mLineGap);
          mAscent = Math.max(ascent, mAscent);
          mMaxAdvance = Math.max(maxAdvance, mMaxAdvance);
          mLineHeight = mAscent + mDescent + mLineGap;
        }
        else
        {
          mDescent = descent;
          mLineGap = lineGap;
          mAscent = ascent;
          mLineHeight = lineHeight;
          mMaxAdvance = maxAdvance;
        }
      }
  }

  /**
   * Returns the ascent of this font. The ascent is the amount of space
   * required from the baseline to the top of the font.
   */
  public float getAscent() { return mAscent; }

  /**
   * Returns the descent of this font. The descent is the amount of space
   * required from the baseline to the bottom of the font.
   */
  public float getDescent() { return mDescent; }
  public float getLineGap() { return mLineGap; }

  /**
   * Returns line height of this font
   */
  public float getLineHeight() { return mLineHeight; }


  public float getUnderlineOffset() { return mUnderlineOffset; }
  public float getUnderlineThickness() { return mUnderlineThickness; }
  public float getMaxAdvance() { return mMaxAdvance; }

  public float getWidth(String str) {
    float width = 0.0f;
    int len = str.length();
    // Measures each UTF-16 char after the optional CharMap mapping, using the font getBaseFontFor
    // picks. A surrogate pair counts as two chars, and an empty string gives 0.
    for (int i=0; i<len; i++) {
      char c = str.charAt(i);
      if (mCharMap != null) {
        c = mCharMap.map(c);
      }
      BaseFont baseFont = getBaseFontFor(c);
      width += baseFont.getWidth(c, mFontSize);
    }
    return width;
  }


  /*
   * Method returns FontMetrics for the particular str
   */
  public FontMetrics getMetrics(String str) {
    FontMetrics m = new FontMetrics();
    float width = 0.0f;
    int len = str.length();

    boolean isFallbackOrUDCUsed = false;

    for (int i=0; i<len; i++) {
      char c = str.charAt(i);
      if (mCharMap != null) {
        c = mCharMap.map(c);
      }
      BaseFont baseFont = getBaseFontFor(c);
      // A reference comparison suffices, since getBaseFontFor only ever returns one of the held
      // instances.
      if (baseFont != mBaseFont) {
        isFallbackOrUDCUsed = true;
      }
      width += baseFont.getWidth(c, mFontSize);
    }

    m.mWidth = width;
    // Only strings that actually drew a glyph from the UDC or fallback font get the widened
    // metrics. Text taken wholly from the base font keeps the base metrics, so adding a fallback
    // does not enlarge it.
    if (isFallbackOrUDCUsed) {
      m.mAscent = mAscent;
      m.mDescent = mDescent;
      m.mHeight = mLineHeight;
      m.mLineGap = mLineGap;
      m.mUnderlineOffset = mUnderlineOffset;
      m.mUnderlineThickness = mUnderlineThickness;
    } else {
      m.mAscent = mBaseFontAscent;
      m.mDescent = mBaseFontDescent;
      m.mHeight = mBaseFontLineHeight;
      m.mLineGap = mBaseFontLineGap;
      m.mUnderlineOffset = mBaseFontUnderlineOffset;
      m.mUnderlineThickness = mBaseFontUnderlineThickness;
    }
    return m;
  }

  public String getFamilyName() { return mFamilyName; }

  public int getStyle() { return mStyle; }

  public float getSize() { return mFontSize; }

  public BaseFont getBaseFont() {
    return mBaseFont;
  }

  /**
   * Lookup order is the base font, then the UDC font if it has the glyph, then the glyph-level
   * fallback without checking its glyph, and finally the base font again even though it lacks the
   * glyph.
   */
  public BaseFont getBaseFontFor(int charcode) {
    if (mBaseFont.glyphExists(charcode)) {
      return mBaseFont;
    }
    if (mUDCFont != null) {
      if (mUDCFont.glyphExists(charcode)) {
        return mUDCFont;
      }
    }
    if(mGlyphLevelFallbackFont != null)
      return mGlyphLevelFallbackFont;
    else
      return mBaseFont;
  }

  public void setCharMap(CharMap map) {
    mCharMap = map;
  }
}
