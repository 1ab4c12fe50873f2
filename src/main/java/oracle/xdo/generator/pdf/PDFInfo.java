/*
 * Writes the document information dictionary, which holds only the fixed producer string. With
 * encryption on, the string's ISO-8859-1 bytes are encrypted and then escaped, so any parenthesis
 * or backslash produced by encryption cannot end the literal string early. Otherwise the plain
 * text is escaped and written directly.
 */
package oracle.xdo.generator.pdf;

import java.io.OutputStream;

public class PDFInfo extends PDFObject
{    
    String mProducer = "Oracle BI Publisher 11.1.1.2.0";

    public PDFInfo(int objNo, int genNo)
    {
        mObjNo = objNo;
        mGenNo = genNo;
    }

    @Override
    public long output(OutputStream out) throws java.io.IOException
    {
        printL(getIDString() + "obj");
        printL("<<");
        printL("/Type /Info");
        
        if(mDoEncrypt)
        {
            print("/Producer (");			
            printB(oracle.xdo.common.pdf.PDFString.escape(encrypt(mProducer.getBytes("ISO8859_1"))));
            printL(")");
        }
        else
        {
            printL("/Producer (" + oracle.xdo.common.pdf.PDFString.escape(mProducer)+ ")");
        }

        printL(">>");
        printL("endobj");
        byte [] bytes = getBytes();
        out.write(bytes);
        return bytes.length;
    }

}
