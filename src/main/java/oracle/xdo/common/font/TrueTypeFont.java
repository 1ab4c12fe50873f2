/*
 * Loads a whole TrueType or collection file into a byte array and answers each query by reading
 * big-endian values at offsets taken from the table directory. The constructor fills mTables from
 * that directory, scales metrics to 1/1000 em through toEm, reads names through name and picks a
 * cmap subtable through findCmap. getGlyphID walks that subtable and getGlyphWidth reads hmtx, and
 * getCharWidth combines the two for BaseFont's size scaling. The constructor throws IOException
 * when head, hhea or hmtx is absent or the collection has no font of the given number.
 */
package oracle.xdo.common.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * A TrueType font (.ttf), or one font of a TrueType collection (.ttc), read into memory. Gives
 * the names, metrics, character to glyph mapping and the raw tables that subsetting needs.
 */
public class TrueTypeFont extends BaseFont {
  private transient byte[] mData;
  private int mDirCount = 1;
  private HashMap<String, int[]> mTables = new HashMap<String, int[]>(); // tag -> {offset, length}
  private int mUnitsPerEm;
  private int mNumGlyphs;
  private int mNumHMetrics;
  /**
   * -1 means no usable subtable, and getGlyphID then returns glyph 0 for every character.
   */
  private int mCmap = -1;   // offset of the chosen cmap subtable
  private boolean mSymbolic;
  private boolean mBold;
  private boolean mItalic;
  private boolean mFixedPitch;
  private float mItalicAngle;
  private float mCapHeight;
  private int[] mBBox = new int[4];
  private String mPSName;

  public TrueTypeFont(String path, int ttcNo) throws IOException {
    mFontType = TRUETYPE;
    RandomAccessFile f = new RandomAccessFile(path, "r");
    try {
      mData = new byte[(int)f.length()];
      f.readFully(mData);
    } finally {
      f.close();
    }
    int off = 0;
    // A collection holds its font count and then one directory offset per font, and ttcNo picks
    // one of them; a plain font keeps off at 0.
    if (u32(0) == 0x74746366) { // 'ttcf'
      mDirCount = (int)u32(8);
      if (ttcNo < 0 || ttcNo >= mDirCount) {
        throw new IOException("No font " + ttcNo + " in " + path);
      }
      off = (int)u32(12 + 4 * ttcNo);
    }
    int n = u16(off + 4);
    for (int i = 0; i < n; i++) {
      // Each directory record is 16 bytes: tag, checksum, offset, length. Offsets count from the
      // start of the file, so they index mData directly, even inside a collection.
      int r = off + 12 + 16 * i;
      mTables.put(new String(mData, r, 4, "ISO-8859-1"), new int[] {(int)u32(r + 8), (int)u32(r + 12)});
    }
    int head = table("head");
    int hhea = table("hhea");
    if (head < 0 || hhea < 0 || table("hmtx") < 0) {
      throw new IOException("Not a TrueType font: " + path);
    }
    mUnitsPerEm = u16(head + 18);
    for (int i = 0; i < 4; i++) mBBox[i] = (int)toEm(s16(head + 36 + 2 * i));
    mBold = (u16(head + 44) & 1) != 0;
    mItalic = (u16(head + 44) & 2) != 0;
    mAscent = toEm(s16(hhea + 4));
    // The hhea descender is negative below the baseline, while BaseFont keeps descent positive:
    // -434 units at 2048 per em becomes about 211.9.
    mDescent = -toEm(s16(hhea + 6));
    mLineGap = toEm(s16(hhea + 8));
    mMaxAdvance = toEm(u16(hhea + 10));
    mNumHMetrics = u16(hhea + 34);
    mNumGlyphs = (table("maxp") >= 0) ? u16(table("maxp") + 4) : mNumHMetrics;
    mCapHeight = mAscent;
    int os2 = table("OS/2");
    if (os2 >= 0) {
      mBold |= (u16(os2 + 62) & 0x20) != 0;
      mItalic |= (u16(os2 + 62) & 1) != 0;
      if (u16(os2) >= 2) mCapHeight = toEm(s16(os2 + 88));
    }
    int post = table("post");
    if (post >= 0) {
      // A signed 16.16 fixed-point value: 0xFFF40000 gives -786432 / 65536 = -12 degrees.
      mItalicAngle = (int)u32(post + 4) / 65536f;
      mUnderlineOffset = toEm(s16(post + 8));
      mUnderlineThickness = toEm(s16(post + 10));
      mFixedPitch = u32(post + 12) != 0;
    }
    mFullName = name(4);
    mPSName = name(6);
    // These fallbacks keep both names non-null: a missing PostScript name becomes the full name
    // without spaces, or else "TrueType".
    if (mPSName == null) mPSName = (mFullName != null) ? mFullName.replace(" ", "") : "TrueType";
    if (mFullName == null) mFullName = mPSName;
    findCmap();
  }

  private int table(String tag) {
    int[] t = mTables.get(tag);
    return (t == null) ? -1 : t[0];
  }

  private int u16(int p) { return ((mData[p] & 0xff) << 8) | (mData[p + 1] & 0xff); }

  private int s16(int p) { return (short)u16(p); }

  private long u32(int p) { return ((long)u16(p) << 16) | u16(p + 2); }

  /**
   * Converts font units to 1/1000 em: 1638 units at 2048 per em give 799.8.
   */
  private float toEm(int units) { return units * 1000f / mUnitsPerEm; }

  // a name record, preferring the Windows Unicode ones (English first) over the Mac Roman ones
  private String name(int id) throws IOException {
    int t = table("name");
    if (t < 0) return null;
    int count = u16(t + 2);
    int strings = t + u16(t + 4);
    String best = null;
    int bestRank = 0;
    for (int i = 0; i < count; i++) {
      int r = t + 6 + 12 * i;
      int platform = u16(r);
      int lang = u16(r + 4);
      if (u16(r + 6) != id) continue;
      // Rank 3 is Windows US English, 2 other Windows, 1 Mac. Other platforms rank 0 and are never
      // chosen, and on a tie the first record found wins.
      int rank = (platform == 3) ? (lang == 0x409 ? 3 : 2) : (platform == 1 ? 1 : 0);
      if (rank > bestRank) {
        bestRank = rank;
        best = new String(mData, strings + u16(r + 10), u16(r + 8), platform == 3 ? "UTF-16BE" : "ISO-8859-1");
      }
    }
    return best;
  }

  // picks the Unicode cmap: (3,10) format 12, then (3,1) or (0,*), then the symbol one (3,0)
  private void findCmap() {
    int t = table("cmap");
    if (t < 0) return;
    int bestRank = 0;
    for (int i = 0, n = u16(t + 2); i < n; i++) {
      int r = t + 4 + 8 * i;
      int platform = u16(r);
      int enc = u16(r + 2);
      int sub = t + (int)u32(r + 4);
      int format = u16(sub);
      // getGlyphID decodes only formats 4 and 12, so other subtables are skipped whatever their
      // platform.
      if (format != 4 && format != 12) continue;
      int rank = (platform == 3 && enc == 10) ? 4 : (platform == 3 && enc == 1) ? 3 : (platform == 0) ? 2 : (platform == 3 && enc == 0) ? 1 : 0;
      if (rank > bestRank) {
        bestRank = rank;
        mCmap = sub;
        mSymbolic = (rank == 1);
      }
    }
  }

  /** The glyph index of a Unicode character, 0 when the font has none. */
  public int getGlyphID(int c) {
    if (mCmap < 0) return 0;
    // A symbol font maps its characters at 0xF000 and up, so 'A' (0x41) is looked up as 0xF041.
    if (mSymbolic && c < 0x100) c |= 0xF000;
    if (u16(mCmap) == 12) {
      for (int i = 0, n = (int)u32(mCmap + 12); i < n; i++) {
        int g = mCmap + 16 + 12 * i;
        // Each group is 12 bytes: first code, last code and first glyph; a code inside the group
        // maps linearly from that first glyph.
        if (c >= u32(g) && c <= u32(g + 4)) return (int)(u32(g + 8) + c - u32(g));
      }
      return 0;
    }
    if (c > 0xFFFF) return 0;
    int segs = u16(mCmap + 6) / 2;
    int ends = mCmap + 14;
    for (int i = 0; i < segs; i++) {
      // Segments are sorted by end code, so the first one ending at or after c is the only one
      // that can hold it.
      if (u16(ends + 2 * i) < c) continue;
      int start = u16(ends + 2 * segs + 2 + 2 * i);
      if (start > c) return 0;
      int delta = u16(ends + 4 * segs + 2 + 2 * i);
      int rangeAt = ends + 6 * segs + 2 + 2 * i;
      int range = u16(rangeAt);
      // The delta is added modulo 65536: with start 0x20 and delta 0xFFE3, 'A' (65) gives (65 +
      // 65507) & 0xFFFF = 36.
      if (range == 0) return (c + delta) & 0xFFFF;
      // A non-zero range offset counts from its own slot and points into the glyph array.
      int g = u16(rangeAt + range + 2 * (c - start));
      return (g == 0) ? 0 : (g + delta) & 0xFFFF;
    }
    return 0;
  }

  /** Advance width of the glyph in 1/1000 em. */
  public float getGlyphWidth(int gid) {
    // Glyphs past the last full hmtx record share its advance, so the index is capped; each record
    // is 4 bytes, advance first.
    int i = Math.min(gid, mNumHMetrics - 1);
    return toEm(u16(table("hmtx") + 4 * i));
  }

  public boolean glyphExists(int c) {
    return getGlyphID(c) != 0;
  }

  protected float getCharWidth(int c) {
    return getGlyphWidth(getGlyphID(c));
  }

  /** The bytes of a table, or null when the font has none. */
  public byte[] getTable(String tag) {
    int[] t = mTables.get(tag);
    if (t == null) return null;
    byte[] b = new byte[t[1]];
    System.arraycopy(mData, t[0], b, 0, t[1]);
    return b;
  }

  /** Number of fonts in the file: 1 for a .ttf, the collection size for a .ttc. */
  public int getDirectoryCount() { return mDirCount; }

  /** Releases the font data. */
  public void close() { mData = null; }

  public String getPostScriptName() { return mPSName; }

  public int getNumGlyphs() { return mNumGlyphs; }

  public boolean isBoldFont() { return mBold; }

  public boolean isItalicFont() { return mItalic; }

  public boolean isFixedPitch() { return mFixedPitch; }

  public boolean isSymbolic() { return mSymbolic; }

  public float getItalicAngle() { return mItalicAngle; }

  public float getCapHeight() { return mCapHeight; }

  /** Bounding box of all glyphs in 1/1000 em: xMin, yMin, xMax, yMax. */
  public int[] getBBox() { return mBBox; }
}
