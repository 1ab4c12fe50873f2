package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A link destination: a point on a page (/XYZ). As an object it is the explicit destination
 * array; with a PDF named destination it is also listed in the catalog's /Dests under its ID.
 */
public class PDFLinkDest extends PDFObject
{
    private String mLinkID;
    private boolean mNamed;
    private PDFPage mPage;
    private float mX;
    private float mY;

    public PDFLinkDest(int objNo, int genNo, String linkID, boolean namedDest)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mLinkID = linkID;
        mNamed = namedDest;
    }

    public String getLinkID()
    {
        return mLinkID;
    }

    public void setUsePDFNameDest(boolean named)
    {
        mNamed = named;
    }

    public void setDest(PDFPage page, float x, float y)
    {
        mPage = page;
        mX = x;
        mY = y;
    }

    /** The PDF name of the ID: characters outside ! to ~, and #, written as #xx. */
    String getName()
    {
        StringBuffer sb = new StringBuffer("/");
        byte[] b = mLinkID.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if (c < 0x21 || c > 0x7e || "#()<>[]{}/%".indexOf(c) >= 0) {
                sb.append('#').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
            } else {
                sb.append((char)c);
            }
        }
        return sb.toString();
    }

    private String getArray()
    {
        return (mPage == null) ? "null" : "[" + mPage.getIDString() + "R /XYZ " + f2s(mX) + " " + f2s(mY) + " null]";
    }

    /** "/name [page R /XYZ x y null]" for the catalog's /Dests, or null when not named or not set. */
    public String getNamedDestination()
    {
        return (mNamed && mPage != null) ? getName() + " " + getArray() : null;
    }

    /** The /Dest value of a link or outline item. */
    String getDestValue()
    {
        return mNamed ? getName() : getIDString() + "R";
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        printL(getIDString() + "obj");
        printL(getArray());
        printL("endobj");
        byte[] b = getBytes();
        out.write(b);
        return b.length;
    }
}
