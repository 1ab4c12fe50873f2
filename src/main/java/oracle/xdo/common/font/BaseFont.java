package oracle.xdo.common.font;

import java.io.Serializable;

/**
 * A font face, independent of size. Metrics are kept in 1/1000 em and scaled by the size asked
 * for; the descent is positive (below the baseline).
 */
public abstract class BaseFont implements Serializable {
  /** Font types: built-in Type1, TrueType, custom Type1 (pfb/pfm), Type3 (SVG fonts). */
  public static final int TYPE1 = 0;
  public static final int TRUETYPE = 1;
  public static final int TYPE1CUSTOM = 3;
  public static final int TYPE3 = 4;

  protected int mFontType;
  protected String mFullName;
  protected float mAscent;
  protected float mDescent;
  protected float mLineGap;
  protected float mUnderlineOffset = -100;
  protected float mUnderlineThickness = 50;
  protected float mMaxAdvance = 1000;

  public int getFontType() { return mFontType; }

  public String getFullName() { return mFullName; }

  public float getAscent(float size) { return mAscent * size / 1000f; }

  public float getDescent(float size) { return mDescent * size / 1000f; }

  public float getLineGap(float size) { return mLineGap * size / 1000f; }

  public float getLineHeight(float size) { return (mAscent + mDescent + mLineGap) * size / 1000f; }

  public float getUnderlineOffset(float size) { return mUnderlineOffset * size / 1000f; }

  public float getUnderlineThickness(float size) { return mUnderlineThickness * size / 1000f; }

  public float getMaxAdvance(float size) { return mMaxAdvance * size / 1000f; }

  public float getWidth(char c, float size) { return getCharWidth(c) * size / 1000f; }

  public abstract boolean glyphExists(int charcode);

  /** Advance width of the character in 1/1000 em. */
  protected abstract float getCharWidth(int charcode);
}
