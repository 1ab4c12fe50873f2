/*
 * Writes an empty form XObject that serves as the screen annotation's normal appearance, so the
 * annotation draws nothing of its own.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * The (empty) appearance of the screen annotation.
 */
public class FlashXObject extends PDFObject
{
    private float[] mBBox;

    public FlashXObject(int objNo, int genNo, float[] bbox)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mBBox = bbox;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        // The box numbers are written in the order given; unlike FlashAnnot, this class does not
        // sort the corners.
        return writeStream(out, " /Type /XObject /Subtype /Form /BBox [" + f2s(mBBox[0]) + " " + f2s(mBBox[1]) + " "
                           + f2s(mBBox[2]) + " " + f2s(mBBox[3]) + "]", new byte[0]);
    }
}
