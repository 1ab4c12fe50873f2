/*
 * Holds a fill opacity and a stroke opacity and writes them as an ExtGState dictionary with the
 * Normal blend mode, buffering the text through printL and then copying the bytes to the stream.
 * Both opacities default to 1.0, fully opaque; the name is only stored and returned for callers.
 */
package oracle.xdo.generator.pdf;

import java.io.OutputStream;

/**
 *
 *  Manages a graphics state dictionary as per PDF specification
 *
 *  This is the sample object for ExtGState object.
 *  4 3
 *  obj
 *  <<
 *    /Type /ExtGState
 *    /CA 0.5
 *    /ca 0.5
 *    /BM /Normal
 *  >>
 *  endobj 
 */
public class PDFExtGState extends PDFObject
{
    public static final String RCS_ID = "$Header$";
    
    private float mOpacity = 1.0f;
    private float mStrokeOpacity = 1.0f;

    private String mName;
    String mProducer = "Oracle BI Publisher 11.1.1.2.0";
    
    public PDFExtGState(int objNo, int genNo)
    {
        mObjNo = objNo;
        mGenNo = genNo;
    }

    public void setOpacity(float opacity)
    {
        mOpacity = opacity;
    }

    public void setStrokeOpacity(float opacity)
    {
        mStrokeOpacity = opacity;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getName()
    {
        return this.mName;
    }

    @Override
    public long output(OutputStream out) throws java.io.IOException
    {
        printL(getIDString() + "obj");
        printL("<<");
        printL("/Type /ExtGState");                
        // In the PDF format uppercase CA applies to stroking and lowercase ca to filling, so the
        // stroke value belongs on this line and the fill value on the next.
        printL("/CA " + f2s(mStrokeOpacity));
        printL("/ca " + f2s(mOpacity));
        printL("/BM /Normal");        
        
        printL(">>");
        printL("endobj");
        byte bytes [] = getBytes();
        out.write(bytes);
        return bytes.length;
    }    
}
