package oracle.sdovis.util;

import java.io.OutputStream;

/**
 * 
 * Sometimes it is best to have a simple OutputStream that contains 
 * a String that could be appended/initiated as it is called.
 * 
 */

public class StringOutputStream extends OutputStream
{
    /**
     * Each write builds a new String, so the cost grows with the accumulated length.
     */
    private String outstring="";

    public StringOutputStream(String init)
    {
        if (init!=null)
            outstring = init;
    }
    
    /**
     * close and flush do nothing, and getString still works after close.
     */
    public void close()
    {
    }

    public void flush()
    {
    }

    public void write(byte[] bs)
    {
        // Each call decodes its bytes on its own, using the platform default charset.
        outstring += new String(bs);
    }

    public void write(byte[] bs, int off, int len)
    {
        outstring += new String(bs, off, len);
    }

    public void write(int a)
    {
        // The value is cast straight to a char rather than decoded, so byte 0xE9 becomes U+00E9.
        outstring += new String("" + ((char)a));
    }

    public String getString()
    {
        return outstring;
    }
    
    public void clearString()
    {
        outstring = "";
    }

}
