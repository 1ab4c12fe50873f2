package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * An indirect PDF object. Subclasses print their text into a buffer and write it in output(),
 * which returns the number of bytes written.
 */
public abstract class PDFObject
{
    public static final byte[] EOL_BYTES = {'\r', '\n'};

    protected int mObjNo;
    protected int mGenNo;
    protected boolean mDoEncrypt = false;
    protected boolean mDoCompress = true;
    protected PDFStandardSecurity mSecurity;
    private boolean mWritable = false;
    private ByteArrayOutputStream mBuf = new ByteArrayOutputStream(256);

    public void print(String s)
    {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        mBuf.write(b, 0, b.length);
    }

    public void printL(String s)
    {
        print(s);
        mBuf.write(EOL_BYTES, 0, 2);
    }

    public void printB(byte[] b)
    {
        mBuf.write(b, 0, b.length);
    }

    /** Returns the text printed so far and empties the buffer. */
    public byte[] getBytes()
    {
        byte[] b = mBuf.toByteArray();
        mBuf.reset();
        return b;
    }

    /** "objNo genNo " (with the trailing space), to be followed by obj or R. */
    public String getIDString()
    {
        return mObjNo + " " + mGenNo + " ";
    }

    public int getObjNo()
    {
        return mObjNo;
    }

    public void setSecurity(PDFStandardSecurity security)
    {
        mSecurity = security;
        mDoEncrypt = (security != null);
    }

    public void doCompress(boolean compress)
    {
        mDoCompress = compress;
    }

    public void setWritable(boolean writable)
    {
        mWritable = writable;
    }

    public boolean isWritable()
    {
        return mWritable;
    }

    /** Encrypts string or stream data of this object; returns it unchanged without security. */
    public byte[] encrypt(byte[] data)
    {
        return (mDoEncrypt && mSecurity != null) ? mSecurity.encrypt(mObjNo, mGenNo, data) : data;
    }

    /** A number with at most three decimals, e.g. 1.5, 2, -0.25. */
    public String f2s(float f)
    {
        return new BigDecimal(f).setScale(3, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** e.g. "/Mask [255 255 0 0 0 0]". */
    public String getArrayAsString(String key, int[] values)
    {
        StringBuffer sb = new StringBuffer(key).append(" [");
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? " " : "").append(values[i]);
        }
        return sb.append("]").toString();
    }

    /** A text string as a hex string, UTF-16 when it is not Latin-1, encrypted with security. */
    protected String textString(String s)
    {
        boolean latin1 = true;
        for (int i = 0; i < s.length() && latin1; i++) {
            latin1 = s.charAt(i) < 256;
        }
        byte[] b = latin1 ? s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)
                          : ("\uFEFF" + s).getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        return "<" + PDFString.dump(encrypt(b)) + ">";
    }

    /** Prints "n g obj" and the start of the dictionary. */
    protected void beginDict()
    {
        printL(getIDString() + "obj");
        printL("<<");
    }

    /** Ends the dictionary and the object and writes it. */
    protected long endDict(OutputStream out) throws IOException
    {
        printL(">>");
        printL("endobj");
        byte[] b = getBytes();
        out.write(b);
        return b.length;
    }

    /**
     * Writes a stream object: the data is compressed (when set) and encrypted (when set); dict
     * holds the other dictionary entries.
     */
    protected long writeStream(OutputStream out, String dict, byte[] data) throws IOException
    {
        if (mDoCompress) {
            data = DeflateFilter.deflate(data);
        }
        return writeRawStream(out, dict + (mDoCompress ? " /Filter /FlateDecode" : ""), encrypt(data));
    }

    /** Writes a stream object whose data is already filtered and encrypted. */
    protected long writeRawStream(OutputStream out, String dict, byte[] data) throws IOException
    {
        printL(getIDString() + "obj");
        printL("<<" + dict + " /Length " + data.length + " >>");
        printL("stream");
        printB(data);
        printL("");
        printL("endstream");
        printL("endobj");
        byte[] b = getBytes();
        out.write(b);
        return b.length;
    }

    public abstract long output(OutputStream out) throws IOException;
}
