/*
 * Writes the file specification that names the movie and points to its FlashStream through the
 * embedded-file dictionary.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * The file specification of the embedded SWF movie.
 */
public class FlashFilespec extends PDFObject
{
    private FlashStream mStream;
    private String mFileName;

    public FlashFilespec(int objNo, int genNo, FlashStream stream, String fileName)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mStream = stream;
        mFileName = fileName;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        // The same name goes in /F and /UF, and textString encodes both.
        printL("/Type /Filespec /F " + textString(mFileName) + " /UF " + textString(mFileName));
        printL("/EF << /F " + mStream.getIDString() + "R >>");
        return endDict(out);
    }
}
