package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The encoding of a Type3 font: code 0 is /mg (the missing glyph, when there is one), codes
 * 1..n are /g1../gn for the sorted characters.
 */
public class PDFFontEncoding extends PDFObject
{
    private int mCount;
    private boolean mHasMissingGlyph;

    public PDFFontEncoding(int objNo, int genNo, char[] sortedChars, boolean hasMissingGlyph)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mCount = sortedChars.length;
        mHasMissingGlyph = hasMissingGlyph;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /Encoding");
        print("/Differences [" + (mHasMissingGlyph ? "0 /mg" : "1"));
        for (int i = 1; i <= mCount; i++) {
            print((i % 16 == 0 ? "\r\n" : " ") + "/g" + i);
        }
        printL("]");
        return endDict(out);
    }
}
