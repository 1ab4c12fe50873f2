/*
 * Writes the screen annotation on a page: its title, its page, its rectangle, the FlashXObject as
 * normal appearance and the FlashAction run when it is activated. Output reads the references of
 * all of these, so each must be set.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;
import oracle.xdo.generator.pdf.PDFPage;

/**
 * The screen annotation where the SWF movie plays; rect holds two corners.
 */
public class FlashAnnot extends PDFObject
{
    private PDFPage mPage;
    private FlashXObject mAppearance;
    private FlashAction mAction;
    private String mName;
    private float[] mRect;

    public FlashAnnot(int objNo, int genNo, PDFPage page, FlashXObject appearance, FlashAction action,
                      String name, float[] rect)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mPage = page;
        mAppearance = appearance;
        mAction = action;
        mName = name;
        mRect = rect;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /Annot /Subtype /Screen /T " + textString(mName) + " /P " + mPage.getIDString() + "R");
        // Takes the smaller and larger value of each coordinate pair, so the corners may come in
        // any order: {100, 200, 50, 20} gives [50 20 100 200].
        printL("/Rect [" + f2s(Math.min(mRect[0], mRect[2])) + " " + f2s(Math.min(mRect[1], mRect[3])) + " "
               + f2s(Math.max(mRect[0], mRect[2])) + " " + f2s(Math.max(mRect[1], mRect[3])) + "]");
        printL("/AP << /N " + mAppearance.getIDString() + "R >> /A " + mAction.getIDString() + "R");
        return endDict(out);
    }
}
