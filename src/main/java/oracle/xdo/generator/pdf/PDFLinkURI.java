/*
 * A link annotation whose action opens a URI, reusing the rectangle code of PDFLinkSrc.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A link annotation that opens a URI.
 */
public class PDFLinkURI extends PDFLinkSrc
{
    private String mURI;

    public PDFLinkURI(int objNo, int genNo, float x, float y, float width, float height, String uri)
    {
        // No destination is passed; the output() below never reaches the parent's /Dest line.
        super(objNo, genNo, x, y, width, height, null);
        mURI = uri;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        printL("/Type /Annot /Subtype /Link " + rect());
        // textString gives a hex string, encrypted when security is set, so the URI needs no
        // escaping.
        printL("/A << /S /URI /URI " + textString(mURI) + " >>");
        return endDict(out);
    }
}
