package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A form XObject of page size: content given as a command string or as data set later (the
 * output of a placeholder). Without own resources it uses those of the page it is drawn on.
 */
public class PDFFormXObject extends PDFObject
{
    private String mName;
    private float mWidth;
    private float mHeight;
    private byte[] mData;
    private PDFResources mResources;
    private boolean mIsGroup = false;

    public PDFFormXObject(int objNo, int genNo, String name, float width, float height,
                          String command, PDFResources resources)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mName = name;
        mWidth = width;
        mHeight = height;
        mData = command.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        mResources = resources;
    }

    public String getName()
    {
        return mName;
    }

    public void setData(byte[] data)
    {
        mData = data;
    }

    /** A group form is a transparency group, so its content is composited as a whole. */
    public void setIsGroup(boolean isGroup)
    {
        mIsGroup = isGroup;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        return writeStream(out, " /Type /XObject /Subtype /Form /BBox [0 0 " + f2s(mWidth) + " " + f2s(mHeight) + "]"
                           + (mResources != null ? " /Resources " + mResources.getIDString() + "R" : "")
                           + (mIsGroup ? " /Group << /S /Transparency >>" : ""), mData);
    }
}
