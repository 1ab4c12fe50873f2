/*
 * Builds a /FontDescriptor dictionary from a custom Type1 font, a TrueType font or a TrueType
 * subset. Each constructor fills in the metrics and /Flags bits, and output() prints them with a
 * fixed /StemV 80 plus the font file reference when one is set. Only the Type1 and subset
 * constructors set that reference. The file objects are found by number, so they must sit at
 * objNo+1 or at the subset's number + 3.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1CustomFont;
import oracle.xdo.common.font.subset.PDFTTFSubset;

/**
 * A font descriptor. For an embedded font the font file follows: a custom Type1 font's /FontFile
 * is objNo+1, a subset's /FontFile2 is the subset's font number + 3.
 */
public class PDFFontDesc extends PDFObject
{
    private String mFontName;
    private int mFlags;
    private float[] mBBox;
    private float mItalicAngle;
    private float mAscent;
    private float mDescent;
    private float mCapHeight;
    /**
     * This is the full entry, such as "/FontFile 12 0 R"; null writes no file entry.
     */
    private String mFontFile;

    public PDFFontDesc(int objNo, int genNo, Type1CustomFont font)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mFontName = font.getPostScriptName();
        // Flag value 1 marks fixed pitch, 32 nonsymbolic and 64 italic; a proportional upright
        // font gets 32, a fixed-pitch italic one gets 97.
        mFlags = (font.isFixedPitch() ? 1 : 0) | 32 | (font.getItalicAngle() != 0 ? 64 : 0);
        mAscent = font.getAscent(1000f);
        // Negating the descent turns a positive distance below the baseline into the negative
        // value a descriptor carries.
        mDescent = -font.getDescent(1000f);
        // The bbox is estimated: a zero left edge, descent to ascent vertically, and the widest
        // advance as the right edge.
        mBBox = new float[] {0, mDescent, font.getMaxAdvance(1000f), mAscent};
        mItalicAngle = font.getItalicAngle();
        mCapHeight = font.getCapHeight();
        mFontFile = "/FontFile " + (objNo + 1) + " 0 R";
    }

    public PDFFontDesc(int objNo, int genNo, TrueTypeFont font)
    {
        // Spaces are dropped from the PostScript name because output() prints the name after a
        // slash without escaping.
        this(objNo, genNo, font, font.getPostScriptName().replace(" ", ""));
    }

    public PDFFontDesc(int objNo, int genNo, PDFTTFSubset subset)
    {
        this(objNo, genNo, subset.getFont(), subset.getFontName());
        mFontFile = "/FontFile2 " + (subset.getObjNo() + 3) + " 0 R";
        // Clears the nonsymbolic bit (32) and sets symbolic (4), so 96 becomes 68.
        mFlags = (mFlags & ~32) | 4; // symbolic: the codes are glyph indexes
    }

    private PDFFontDesc(int objNo, int genNo, TrueTypeFont font, String name)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mFontName = name;
        // Symbolic fonts get 4 instead of 32; a font never carries both bits from this
        // constructor.
        mFlags = (font.isFixedPitch() ? 1 : 0) | (font.isSymbolic() ? 4 : 32) | (font.isItalicFont() ? 64 : 0);
        int[] b = font.getBBox();
        mBBox = new float[] {b[0], b[1], b[2], b[3]};
        mItalicAngle = font.getItalicAngle();
        mAscent = font.getAscent(1000f);
        mDescent = -font.getDescent(1000f);
        mCapHeight = font.getCapHeight();
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /FontDescriptor /FontName /" + mFontName + " /Flags " + mFlags);
        printL("/FontBBox [" + f2s(mBBox[0]) + " " + f2s(mBBox[1]) + " " + f2s(mBBox[2]) + " " + f2s(mBBox[3]) + "]");
        printL("/ItalicAngle " + f2s(mItalicAngle) + " /Ascent " + f2s(mAscent) + " /Descent " + f2s(mDescent)
               + " /CapHeight " + f2s(mCapHeight) + " /StemV 80");
        // The plain TrueType constructor leaves mFontFile null, so this line is skipped for it.
        if (mFontFile != null) printL(mFontFile);
        return endDict(out);
    }
}
