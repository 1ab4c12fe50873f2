package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.pdf.PDFString;

/**
 * The cross-reference section: a classic xref table (PDF 1.4), or an xref stream (PDF 1.7) once
 * setXRefObjectInfo has been called. Output empties the table for the next document.
 */
public class XRef extends PDFObject
{
    private long[] mOffsets = new long[64];
    private int mSize = 1;
    private String mTrailer; // xref stream dictionary entries; null for a classic table

    public void set(int objNo, long offset)
    {
        if (objNo >= mOffsets.length) {
            long[] a = new long[Math.max(objNo + 1, mOffsets.length * 2)];
            System.arraycopy(mOffsets, 0, a, 0, mOffsets.length);
            mOffsets = a;
        }
        mOffsets[objNo] = offset;
        mSize = Math.max(mSize, objNo + 1);
    }

    /** Makes the next output an xref stream, object objNo at the given offset. */
    public void setXRefObjectInfo(int objNo, int genNo, PDFInfo info, PDFCatalog root,
                                  PDFEncrypt encrypt, byte[] fileID, long offset)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        set(objNo, offset);
        String id = PDFString.dump(fileID);
        mTrailer = " /Type /XRef /Size " + mSize + " /W [1 4 2] /Root " + root.getIDString() + "R /Info "
                 + info.getIDString() + "R" + (encrypt != null ? " /Encrypt " + encrypt.getIDString() + "R" : "")
                 + " /ID [<" + id + "><" + id + ">]";
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        long n;
        if (mTrailer == null) {
            printL("xref");
            printL("0 " + mSize);
            printL("0000000000 65535 f");
            for (int i = 1; i < mSize; i++) {
                String s = String.valueOf(mOffsets[i]);
                printL("0000000000".substring(s.length()) + s + (mOffsets[i] > 0 ? " 00000 n" : " 65535 f"));
            }
            byte[] b = getBytes();
            out.write(b);
            n = b.length;
        } else {
            ByteArrayOutputStream rows = new ByteArrayOutputStream(mSize * 7);
            for (int i = 0; i < mSize; i++) {
                long o = mOffsets[i];
                rows.write(i == 0 || o == 0 ? 0 : 1);
                for (int s = 24; s >= 0; s -= 8) rows.write((int)(o >> s));
                rows.write(i == 0 ? 0xff : 0);
                rows.write(i == 0 ? 0xff : 0);
            }
            boolean encrypt = mDoEncrypt;
            mDoEncrypt = false; // an xref stream is never encrypted
            n = writeStream(out, mTrailer, rows.toByteArray());
            mDoEncrypt = encrypt;
        }
        mOffsets = new long[64];
        mSize = 1;
        mTrailer = null;
        return n;
    }
}
