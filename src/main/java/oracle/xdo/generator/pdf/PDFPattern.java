package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A colored tiling pattern of one cell of width x height, drawn with its own resources; tm is the
 * pattern matrix ("a b c d e f") or null.
 */
public class PDFPattern extends PDFObject
{
    private String mName;
    private float mWidth;
    private float mHeight;
    private PDFResources mResources;
    private String mMatrix;
    private byte[] mData = new byte[0];

    public PDFPattern(int objNo, int genNo, String name, float width, float height,
                      PDFResources resources, String tm)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mName = name;
        mWidth = width;
        mHeight = height;
        mResources = resources;
        mMatrix = tm;
    }

    public String getName()
    {
        return mName;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public float getHeight()
    {
        return mHeight;
    }

    public void setData(byte[] data)
    {
        mData = data;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        return writeStream(out, " /Type /Pattern /PatternType 1 /PaintType 1 /TilingType 1 /BBox [0 0 " + f2s(mWidth)
                           + " " + f2s(mHeight) + "] /XStep " + f2s(mWidth) + " /YStep " + f2s(mHeight)
                           + " /Resources " + mResources.getIDString() + "R"
                           + (mMatrix != null && mMatrix.length() > 0 ? " /Matrix [" + mMatrix + "]" : ""), mData);
    }
}
