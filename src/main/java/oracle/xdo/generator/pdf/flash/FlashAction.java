/*
 * Writes the rendition action that joins a FlashRendition to the screen annotation that shows it;
 * /OP 0 asks the viewer to play the rendition.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * The rendition action that plays the movie in its screen annotation.
 */
public class FlashAction extends PDFObject
{
    private FlashRendition mRendition;
    private FlashAnnot mAnnot;

    public FlashAction(int objNo, int genNo, FlashRendition rendition)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mRendition = rendition;
    }

    public void setAnnotation(FlashAnnot annot)
    {
        mAnnot = annot;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        // setAnnotation must run before output, because the annotation's reference is read here.
        printL("/Type /Action /S /Rendition /OP 0 /R " + mRendition.getIDString() + "R /AN " + mAnnot.getIDString() + "R");
        return endDict(out);
    }
}
