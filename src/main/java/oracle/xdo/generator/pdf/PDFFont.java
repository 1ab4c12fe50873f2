package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1CustomFont;
import oracle.xdo.common.font.Type3Font;
import oracle.xdo.common.font.subset.PDFTTFSubset;

/**
 * A font dictionary: a standard Type1 font, an embedded custom Type1 font, a TrueType font with
 * WinAnsiEncoding (not embedded), an embedded TrueType subset (a Type0 font and its
 * CIDFontType2 descendant) or a Type3 font. The objects a font refers to follow it in the object
 * numbers the generator gives them: descriptor, font file, ...
 */
public class PDFFont extends PDFObject
{
    private static final int TYPE1 = 0, TYPE1CUSTOM = 1, TRUETYPE = 2, TYPE0 = 3, CIDTYPE2 = 4, TYPE3 = 5;

    private int mKind;
    private String mName;
    private String mBaseFont;
    private String mEncoding;
    private int mDescNo;
    private Type1CustomFont mType1Custom;
    private TrueTypeFont mTrueType;
    private PDFTTFSubset mSubset;
    private Type3Font mType3;
    private String mType3Refs;
    private boolean mLocalFont = false;

    /** A standard Type1 font; baseFontName like "/Helvetica", encoding like "/WinAnsiEncoding" or null. */
    public PDFFont(int objNo, int genNo, String name, String baseFontName, String encoding)
    {
        this(objNo, genNo, TYPE1, name);
        mBaseFont = baseFontName;
        mEncoding = encoding;
    }

    /** An embedded custom Type1 font; descriptor objNo+1. */
    public PDFFont(int objNo, int genNo, String name, Type1CustomFont font)
    {
        this(objNo, genNo, TYPE1CUSTOM, name);
        mType1Custom = font;
        mBaseFont = "/" + font.getPostScriptName();
        mDescNo = objNo + 1;
    }

    /** A TrueType font used with a one-byte encoding, not embedded. */
    public PDFFont(int objNo, int genNo, String name, String baseFontName, String encoding,
                   TrueTypeFont font, int fontDescNo)
    {
        this(objNo, genNo, TRUETYPE, name);
        mBaseFont = baseFontName;
        mEncoding = encoding;
        mTrueType = font;
        mDescNo = fontDescNo;
    }

    /** The Type0 font of an embedded subset; descendant, descriptor, file and ToUnicode follow. */
    public PDFFont(int objNo, int genNo, String name, PDFTTFSubset subset)
    {
        this(objNo, genNo, TYPE0, name);
        mSubset = subset;
    }

    /** The CIDFontType2 descendant of an embedded subset. */
    public PDFFont(int objNo, int genNo, PDFTTFSubset subset)
    {
        this(objNo, genNo, CIDTYPE2, null);
        mSubset = subset;
    }

    /** A Type3 font; cmap is the ToUnicode stream, filled here. */
    public PDFFont(int objNo, int genNo, int encNo, int encGen, int charProcNo, int charProcGen,
                   String name, PDFStream cmap, Type3Font font)
    {
        this(objNo, genNo, TYPE3, name);
        mType3 = font;
        mType3Refs = "/Encoding " + encNo + " " + encGen + " R /CharProcs " + charProcNo + " " + charProcGen
                   + " R /ToUnicode " + cmap.getIDString() + "R";
        char[] chars = font.getChars();
        cmap.appendL("/CIDInit /ProcSet findresource begin 12 dict begin begincmap");
        cmap.appendL("/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def");
        cmap.appendL("/CMapName /Adobe-Identity-UCS def /CMapType 2 def");
        cmap.appendL("1 begincodespacerange <00> <FF> endcodespacerange");
        for (int i = 0; i < chars.length; i += 100) {
            int n = Math.min(100, chars.length - i);
            cmap.appendL(n + " beginbfchar");
            for (int j = i; j < i + n; j++) {
                cmap.appendL(String.format("<%02X> <%04X>", font.getCode(chars[j]), (int)chars[j]));
            }
            cmap.appendL("endbfchar");
        }
        cmap.appendL("endcmap CMapName currentdict /CMap defineresource pop end end");
    }

    private PDFFont(int objNo, int genNo, int kind, String name)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mKind = kind;
        mName = name;
    }

    /** The PDF name of a TrueType font: its PostScript name without blanks. */
    public static String getPDFFontName(TrueTypeFont font)
    {
        return "/" + font.getPostScriptName().replace(" ", "");
    }

    /** The resource name, e.g. "/F1". */
    public String getFontDisplayName()
    {
        return mName;
    }

    /** For an embedded subset: adds the characters and returns their codes as hex digits. */
    public String addString(String s)
    {
        return mSubset.addString(s);
    }

    /** A local font is dropped from the generator's font cache after the SVG that made it. */
    public boolean isLocalFont()
    {
        return mLocalFont;
    }

    public void setLocalFont(boolean local)
    {
        mLocalFont = local;
    }

    private void printWidths(int first, int last, float[] widths)
    {
        printL("/FirstChar " + first + " /LastChar " + last);
        print("/Widths [");
        for (int i = 0; i < widths.length; i++) {
            print((i % 16 == 0 ? "\r\n" : " ") + f2s(widths[i]));
        }
        printL("]");
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /Font");
        switch (mKind) {
        case TYPE1:
            printL("/Subtype /Type1 /BaseFont " + mBaseFont);
            if (mEncoding != null) printL("/Encoding " + mEncoding);
            break;
        case TYPE1CUSTOM: {
            int[] w = mType1Custom.getWidths();
            float[] fw = new float[w.length];
            for (int i = 0; i < w.length; i++) fw[i] = w[i];
            printL("/Subtype /Type1 /BaseFont " + mBaseFont + " /FontDescriptor " + mDescNo + " 0 R");
            printWidths(mType1Custom.getFirstChar(), mType1Custom.getFirstChar() + w.length - 1, fw);
            break;
        }
        case TRUETYPE: {
            float[] w = new float[224];
            for (int c = 32; c < 256; c++) w[c - 32] = mTrueType.getWidth((char)c, 1000f);
            printL("/Subtype /TrueType /BaseFont " + mBaseFont + " /FontDescriptor " + mDescNo + " 0 R");
            if (mEncoding != null) printL("/Encoding " + mEncoding);
            printWidths(32, 255, w);
            break;
        }
        case TYPE0: {
            int n = mSubset.getObjNo();
            printL("/Subtype /Type0 /BaseFont /" + mSubset.getFontName() + " /Encoding /Identity-H");
            printL("/DescendantFonts [" + (n + 1) + " 0 R] /ToUnicode " + (n + 4) + " 0 R");
            break;
        }
        case CIDTYPE2: {
            printL("/Subtype /CIDFontType2 /BaseFont /" + mSubset.getFontName());
            printL("/CIDSystemInfo << /Registry " + textString("Adobe") + " /Ordering " + textString("Identity") + " /Supplement 0 >>");
            printL("/FontDescriptor " + (mSubset.getObjNo() + 2) + " 0 R /CIDToGIDMap /Identity");
            print("/W [");
            int i = 0;
            for (Map.Entry<Integer, Integer> e : mSubset.getGlyphs().entrySet()) {
                print((i++ % 8 == 0 ? "\r\n" : " ") + e.getKey() + " [" + f2s(mSubset.getFont().getGlyphWidth(e.getKey())) + "]");
            }
            printL("]");
            break;
        }
        case TYPE3: {
            float[] b = mType3.getBBox();
            printL("/Subtype /Type3 /FontBBox [" + f2s(b[0]) + " " + f2s(b[1]) + " " + f2s(b[2]) + " " + f2s(b[3]) + "]");
            printL("/FontMatrix [0.001 0 0 0.001 0 0] /Resources << >>");
            printL(mType3Refs);
            float[] cw = mType3.getWidths();
            int first = mType3.getFirstChar();
            float[] w = new float[cw.length + 1 - first];
            if (first == 0) w[0] = mType3.getMissingGlyphWidth();
            System.arraycopy(cw, 0, w, 1 - first, cw.length);
            printWidths(first, cw.length, w);
            break;
        }
        default:
        }
        return endDict(out);
    }
}
