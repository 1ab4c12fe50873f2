/*
 * Writes an embedded font program as a stream object. A subset is written raw, using the subset's
 * own /Length1 and encoding. A Type1 font is read whole from its .pfb file and its segment headers
 * are stripped. Its clear-text, binary and trailing parts are counted into /Length1, /Length2 and
 * /Length3 before the usual compression and encryption.
 */
package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.log.Logger;

/**
 * An embedded font file: a Type1 font from its .pfb, or a TrueType subset.
 */
public class PDFFontFile2 extends PDFObject
{
    private String mPFBPath;
    private PDFTTFSubset mSubset;

    public PDFFontFile2(int objNo, int genNo, String pfbPath)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mPFBPath = pfbPath;
    }

    public PDFFontFile2(int objNo, int genNo, PDFTTFSubset subset)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mSubset = subset;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        if (mSubset != null) {
            byte[] font = mSubset.getSubsetFont();
            // /Length1 is the unfiltered subset size; encode() yields the bytes that are written,
            // so writeStream's own filtering is not used here.
            return writeRawStream(out, " /Length1 " + font.length + (mSubset.isCompressed() ? " /Filter /FlateDecode" : ""),
                                  mSubset.encode(font, mObjNo, mGenNo));
        }
        // a .pfb holds segments 0x80 <type> <length, 4 bytes LE>: 1 clear text, 2 binary, 3 end
        byte[] pfb;
        RandomAccessFile f = new RandomAccessFile(mPFBPath, "r");
        try {
            pfb = new byte[(int)f.length()];
            f.readFully(pfb);
        } finally {
            f.close();
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream(pfb.length);
        int[] len = new int[3];
        // The loop stops at the end-marker type 3, at a byte other than 0x80, or at a header that
        // would run past the end.
        for (int p = 0, seg = 0; p + 6 <= pfb.length && (pfb[p] & 0xff) == 0x80 && pfb[p + 1] != 3; ) {
            // The segment length is little-endian: bytes 10 02 00 00 give 0x0210, or 528.
            int n = (pfb[p + 2] & 0xff) | (pfb[p + 3] & 0xff) << 8 | (pfb[p + 4] & 0xff) << 16 | (pfb[p + 5] & 0xff) << 24;
            data.write(pfb, p + 6, n);
            // seg becomes 1 at a binary segment and 2 at a clear-text segment that follows one, so
            // text after the binary part counts toward /Length3.
            if (pfb[p + 1] == 2) seg = 1; else if (seg == 1) seg = 2;
            len[seg] += n;
            p += 6 + n;
        }
        // An empty result is only logged; an empty stream is still written.
        if (data.size() == 0) {
            Logger.log("Not a PFB font file: " + mPFBPath, Logger.ERROR);
        }
        return writeStream(out, " /Length1 " + len[0] + " /Length2 " + len[1] + " /Length3 " + len[2], data.toByteArray());
    }
}
