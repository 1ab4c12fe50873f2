package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds an object number for an object written later under the same number (a placeholder's
 * form XObject). Until then the number refers to a null object.
 */
public class PDFDummyObject extends PDFObject
{
    public PDFDummyObject(int objNo, int genNo)
    {
        mObjNo = objNo;
        mGenNo = genNo;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        printL(getIDString() + "obj null endobj");
        byte[] b = getBytes();
        out.write(b);
        return b.length;
    }
}
