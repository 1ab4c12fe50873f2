/*
 * Reads a Windows .pfm file whole and fills the metrics and the per-code width table from
 * little-endian fields at fixed offsets, then follows the extended-metrics, extent-table and
 * driver-info offsets for the rest; the .pfb path is only stored. glyphExists and getCharWidth
 * both depend on the code range from mFirstChar to mFirstChar + mWidths.length - 1.
 */
package oracle.xdo.common.font;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A Type1 font given as a .pfb (outlines, embedded in the PDF) and a .pfm (Windows metrics:
 * name, ascent, descent, cap height and the widths of the codes it covers).
 */
public class Type1CustomFont extends BaseFont {
  private String mPFBPath;
  private String mPSName;
  private int mFirstChar;
  private int[] mWidths;
  private float mCapHeight;
  private float mItalicAngle;
  private boolean mFixedPitch;

  public Type1CustomFont(String pfbPath, String pfmPath) throws IOException {
    mFontType = TYPE1CUSTOM;
    mPFBPath = pfbPath;
    byte[] b;
    RandomAccessFile f = new RandomAccessFile(pfmPath, "r");
    try {
      b = new byte[(int)f.length()];
      f.readFully(b);
    } finally {
      f.close();
    }
    mAscent = u16(b, 74);
    // A clear low bit in this byte is read as fixed pitch.
    mFixedPitch = (b[90] & 1) == 0;
    mFirstChar = b[95] & 0xff;
    int last = b[96] & 0xff;
    mMaxAdvance = u16(b, 93);
    int etm = (int)u32(b, 119);
    mCapHeight = u16(b, etm + 14);
    // The value is read signed and made positive to match BaseFont's descent; the angle after it
    // is in tenths of a degree, so -120 gives -12.0.
    mDescent = Math.abs((short)u16(b, etm + 20));
    mItalicAngle = (short)u16(b, etm + 22) / 10f;
    mUnderlineOffset = -(short)u16(b, etm + 32);
    mUnderlineThickness = u16(b, etm + 34);
    int ext = (int)u32(b, 123);
    // One slot per code from first to last, so 32 to 255 gives 224 slots; with no extent table
    // (offset 0), every width stays 0.
    mWidths = new int[last - mFirstChar + 1];
    for (int i = 0; ext > 0 && i < mWidths.length; i++) mWidths[i] = u16(b, ext + 2 * i);
    int p = (int)u32(b, 139);
    int e = p;
    while (e < b.length && b[e] != 0) e++;
    mPSName = new String(b, p, e - p, "ISO-8859-1");
    mFullName = mPSName;
  }

  /**
   * Little-endian: the bytes 0x34 then 0x12 read as 0x1234.
   */
  private static int u16(byte[] b, int p) { return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8); }

  private static long u32(byte[] b, int p) { return u16(b, p) | ((long)u16(b, p + 2) << 16); }

  public String getPFBPath() { return mPFBPath; }

  public String getPostScriptName() { return mPSName; }

  public int getFirstChar() { return mFirstChar; }

  /** Widths in 1/1000 em from getFirstChar() on. */
  public int[] getWidths() { return mWidths; }

  public float getCapHeight() { return mCapHeight; }

  public float getItalicAngle() { return mItalicAngle; }

  public boolean isFixedPitch() { return mFixedPitch; }

  public boolean glyphExists(int c) {
    return c >= mFirstChar && c < mFirstChar + mWidths.length;
  }

  protected float getCharWidth(int c) {
    return glyphExists(c) ? mWidths[c - mFirstChar] : 0;
  }
}
