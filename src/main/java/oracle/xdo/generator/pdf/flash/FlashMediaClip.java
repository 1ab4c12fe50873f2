/*
 * Writes the media clip data dictionary, which gives the movie a name and a content type and
 * points to the FlashFilespec that holds it.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * The media clip (data) of the SWF movie.
 */
public class FlashMediaClip extends PDFObject
{
    private FlashFilespec mFilespec;
    private String mName;

    public FlashMediaClip(int objNo, int genNo, FlashFilespec filespec, String name)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mFilespec = filespec;
        mName = name;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        // The content type is fixed, so every clip is declared as an SWF movie, whatever its bytes
        // are.
        printL("/Type /MediaClip /S /MCD /N " + textString(mName) + " /CT " + textString("application/x-shockwave-flash"));
        printL("/D " + mFilespec.getIDString() + "R /P << /TF " + textString("TEMPACCESS") + " >>");
        return endDict(out);
    }
}
