package oracle.xdo.common.font.subset;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * The used part of a TrueType font, for embedding as a CIDFontType2 font with Identity-H
 * encoding: the character codes in the text are the glyph indexes (CID = GID). The subset keeps
 * the glyph numbering and empties the glyphs that are not used.
 */
public class PDFTTFSubset {
  // the tables a TrueType program of a CIDFontType2 font needs (and OS/2), in tag order
  private static final String[] TABLES =
    {"OS/2", "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "prep"};

  private TrueTypeFont mFont;
  private int mObjNo;
  private boolean mDoCompress;
  private PDFStandardSecurity mSecurity;
  private TreeMap<Integer, Integer> mGlyphs = new TreeMap<Integer, Integer>(); // gid -> code point

  /** objNo is the number of the Type0 font object; the subset tag is derived from it. */
  public PDFTTFSubset(TrueTypeFont font, int objNo) {
    mFont = font;
    mObjNo = objNo;
  }

  public void doCompress(boolean compress) { mDoCompress = compress; }

  public void setSecurity(PDFStandardSecurity security) { mSecurity = security; }

  public boolean isCompressed() { return mDoCompress; }

  public TrueTypeFont getFont() { return mFont; }

  public int getObjNo() { return mObjNo; }

  public void addChar(char c) {
    int gid = mFont.getGlyphID(c);
    if (!mGlyphs.containsKey(gid)) mGlyphs.put(gid, (int)c);
  }

  /** Adds the characters and returns them as glyph indexes, four hex digits each. */
  public String addString(String s) {
    StringBuffer sb = new StringBuffer(s.length() * 4);
    for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
      int cp = s.codePointAt(i);
      int gid = mFont.getGlyphID(cp);
      if (!mGlyphs.containsKey(gid)) mGlyphs.put(gid, cp);
      String h = Integer.toHexString(gid).toUpperCase();
      sb.append("0000".substring(h.length())).append(h);
    }
    return sb.toString();
  }

  /** The used glyphs with the character each one was added for. */
  public Map<Integer, Integer> getGlyphs() { return mGlyphs; }

  /** The PostScript name with a subset tag of six capital letters, e.g. ABAAEF+DejaVuSans. */
  public String getFontName() {
    char[] tag = new char[6];
    for (int i = 5, n = mObjNo; i >= 0; i--, n /= 26) tag[i] = (char)('A' + n % 26);
    return new String(tag) + "+" + mFont.getPostScriptName().replace(" ", "");
  }

  /** Compresses (when set) and encrypts (when set) the data of one stream object. */
  public byte[] encode(byte[] data, int objNo, int genNo) {
    if (mDoCompress) data = DeflateFilter.deflate(data);
    return (mSecurity == null) ? data : mSecurity.encrypt(objNo, genNo, data);
  }

  /** The ToUnicode CMap of the used glyphs. */
  public byte[] getToUnicodeCMap() {
    StringBuffer sb = new StringBuffer(256 + mGlyphs.size() * 20);
    sb.append("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n");
    sb.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n");
    sb.append("/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n");
    sb.append("1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
    ArrayList<Map.Entry<Integer, Integer>> l = new ArrayList<Map.Entry<Integer, Integer>>(mGlyphs.entrySet());
    for (int i = 0; i < l.size(); i += 100) {
      int n = Math.min(100, l.size() - i);
      sb.append(n).append(" beginbfchar\n");
      for (int j = i; j < i + n; j++) {
        sb.append('<').append(String.format("%04X", l.get(j).getKey())).append("> <");
        for (char c : Character.toChars(l.get(j).getValue())) sb.append(String.format("%04X", (int)c));
        sb.append(">\n");
      }
      sb.append("endbfchar\n");
    }
    sb.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
    return sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  /** The subset font file. */
  public byte[] getSubsetFont() throws IOException {
    byte[] head = mFont.getTable("head");
    byte[] loca = mFont.getTable("loca");
    byte[] glyf = mFont.getTable("glyf");
    int numGlyphs = mFont.getNumGlyphs();
    boolean shortLoca = u16(head, 50) == 0;
    int[] offs = new int[numGlyphs + 1];
    for (int i = 0; i <= numGlyphs; i++) {
      offs[i] = shortLoca ? u16(loca, 2 * i) * 2 : (int)((u16(loca, 4 * i) << 16) | u16(loca, 4 * i + 2));
    }
    // used glyphs, glyph 0 and the components of composite glyphs
    BitSet used = new BitSet(numGlyphs);
    ArrayList<Integer> todo = new ArrayList<Integer>(mGlyphs.keySet());
    todo.add(0);
    while (!todo.isEmpty()) {
      int g = todo.remove(todo.size() - 1);
      if (g >= numGlyphs || used.get(g)) continue;
      used.set(g);
      int p = offs[g];
      if (offs[g + 1] > p && (short)u16(glyf, p) < 0) {
        p += 10;
        int flags;
        do {
          flags = u16(glyf, p);
          todo.add(u16(glyf, p + 2));
          p += 4 + ((flags & 1) != 0 ? 4 : 2) + ((flags & 8) != 0 ? 2 : (flags & 0x40) != 0 ? 4 : (flags & 0x80) != 0 ? 8 : 0);
        } while ((flags & 0x20) != 0);
      }
    }
    ByteArrayOutputStream newGlyf = new ByteArrayOutputStream();
    ByteArrayOutputStream newLoca = new ByteArrayOutputStream();
    DataOutputStream locaOut = new DataOutputStream(newLoca);
    for (int g = 0; g < numGlyphs; g++) {
      locaOut.writeInt(newGlyf.size());
      if (used.get(g) && offs[g + 1] > offs[g]) {
        newGlyf.write(glyf, offs[g], offs[g + 1] - offs[g]);
        while (newGlyf.size() % 4 != 0) newGlyf.write(0);
      }
    }
    locaOut.writeInt(newGlyf.size());
    head = head.clone();
    head[50] = 0;
    head[51] = 1; // long loca offsets
    Arrays.fill(head, 8, 12, (byte)0); // checkSumAdjustment, set below

    ArrayList<String> tags = new ArrayList<String>();
    ArrayList<byte[]> data = new ArrayList<byte[]>();
    for (String tag : TABLES) {
      byte[] t = tag.equals("glyf") ? newGlyf.toByteArray() : tag.equals("loca") ? newLoca.toByteArray()
               : tag.equals("head") ? head : mFont.getTable(tag);
      if (t != null) {
        tags.add(tag);
        data.add(t);
      }
    }
    int n = tags.size();
    int pow = Integer.highestOneBit(n);
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(file);
    out.writeInt(0x00010000);
    out.writeShort(n);
    out.writeShort(pow * 16);
    out.writeShort(Integer.numberOfTrailingZeros(pow));
    out.writeShort(n * 16 - pow * 16);
    int offset = 12 + 16 * n;
    for (int i = 0; i < n; i++) {
      byte[] t = data.get(i);
      out.writeBytes(tags.get(i));
      out.writeInt(checksum(t));
      out.writeInt(offset);
      out.writeInt(t.length);
      offset += (t.length + 3) & ~3;
    }
    int headAt = 0;
    for (int i = 0; i < n; i++) {
      if (tags.get(i).equals("head")) headAt = file.size();
      out.write(data.get(i));
      while (file.size() % 4 != 0) out.write(0);
    }
    byte[] font = file.toByteArray();
    int adj = 0xB1B0AFBA - checksum(font);
    font[headAt + 8] = (byte)(adj >> 24);
    font[headAt + 9] = (byte)(adj >> 16);
    font[headAt + 10] = (byte)(adj >> 8);
    font[headAt + 11] = (byte)adj;
    return font;
  }

  private static int u16(byte[] b, int p) {
    return ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
  }

  private static int checksum(byte[] b) {
    int sum = 0;
    for (int i = 0; i < b.length; i += 4) {
      int w = 0;
      for (int j = 0; j < 4; j++) w = (w << 8) | (i + j < b.length ? b[i + j] & 0xff : 0);
      sum += w;
    }
    return sum;
  }
}
