/*
 * Writes the movie bytes as the embedded file stream that FlashFilespec points to.
 */
package oracle.xdo.generator.pdf.flash;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.generator.pdf.PDFObject;

/**
 * The embedded file stream holding the SWF movie.
 */
public class FlashStream extends PDFObject
{
    private byte[] mSWF;

    public FlashStream(int objNo, int genNo, byte[] swf)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mSWF = swf;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        // #2F escapes the slash of the MIME type, because a PDF name cannot hold it as is.
        return writeStream(out, " /Type /EmbeddedFile /Subtype /application#2Fx-shockwave-flash", mSWF);
    }
}
