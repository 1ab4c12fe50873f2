package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.font.subset.PDFTTFSubset;

/**
 * The ToUnicode CMap of an embedded TrueType subset, so that its text can be extracted.
 */
public class PDFToUnicode extends PDFObject
{
    private PDFTTFSubset mSubset;

    public PDFToUnicode(int objNo, int genNo, PDFTTFSubset subset)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mSubset = subset;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        return writeRawStream(out, mSubset.isCompressed() ? " /Filter /FlateDecode" : "",
                              mSubset.encode(mSubset.getToUnicodeCMap(), mObjNo, mGenNo));
    }
}
