/*
 * A link annotation to a PDFLinkDest: its rectangle plus a /Dest taken from the destination,
 * either its name or an object reference.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A link annotation to a destination in the document.
 */
public class PDFLinkSrc extends PDFObject
{
    /**
     * These are the origin and size in page units; rect() turns them into corners.
     */
    private float mX, mY, mW, mH;
    private PDFLinkDest mDest;

    public PDFLinkSrc(int objNo, int genNo, float x, float y, float width, float height, PDFLinkDest dest)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mX = x;
        mY = y;
        mW = width;
        mH = height;
        mDest = dest;
    }

    String rect()
    {
        // Corners are llx lly urx ury: x 10, y 20, w 100, h 15 gives [10 20 110 35]. /Border [0 0
        // 0] draws no frame.
        return "/Rect [" + f2s(mX) + " " + f2s(mY) + " " + f2s(mX + mW) + " " + f2s(mY + mH) + "] /Border [0 0 0]";
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /Annot /Subtype /Link " + rect());
        // This needs a non-null destination; PDFLinkURI passes null and overrides output().
        printL("/Dest " + mDest.getDestValue());
        return endDict(out);
    }
}
