/*
 * Collects content in an in-memory byte buffer through the append methods and writes it as a PDF
 * stream object on output. Strings are stored as ISO-8859-1 bytes, and the L variants add the line
 * terminator. output compresses if enabled, encrypts, writes the dictionary with the final length
 * and then releases the buffer. All appends must therefore happen before output, and output runs
 * once per stream.
 */
package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;

public class PDFStream extends PDFObject
{    
    public static final int STREAM_MEM = 0;
    public static final int STREAM_FILE = 1;

    
    private ByteArrayOutputStream mStream;
    private int mType;
    private String mAdditionalEntries;
    

    public PDFStream(int objNo, int genNo, int type)
    {
        // The buffer starts at 16 KB and grows as needed.
        mStream = new ByteArrayOutputStream(16384);
        mAdditionalEntries = "";
        
        mObjNo = objNo;
        mGenNo = genNo;
        mType  = type;
    }

    public byte [] getStreamAsBytes()
    {
        return mStream.toByteArray();
    }

    public void append(String s)
    {
        try
        {
            // Characters outside ISO-8859-1 become question marks, per String.getBytes. The catch
            // exists only because write(byte[]) is declared on OutputStream to throw IOException;
            // a byte-array buffer does not raise it.
            mStream.write(s.getBytes("iso-8859-1"));
        }
        catch(java.io.IOException e)
        {
            Logger.log(e);                
        }        
    }

    public void appendL(String s)
    {
        try
        {
            mStream.write( s.getBytes("iso-8859-1") );
            mStream.write(EOL_BYTES);
        }
        catch(java.io.IOException e)
        {
            Logger.log(e);
        }
    }

    public void append(byte[] bytes, int offset, int length)
    {
        // Needs no try block because this write overload of ByteArrayOutputStream declares no
        // IOException.
        mStream.write(bytes, offset, length);
    }

    public void appendL(byte[] bytes, int offset, int length)
    {
        try
        {
            mStream.write( bytes, offset, length );
            mStream.write(EOL_BYTES);
        }
        catch(java.io.IOException e)
        {
            Logger.log(e);
        }
    }

    public void setFile(String filepath)
    {
        //TODO - file support
    }    
    
    /**
     * Inserted verbatim right after << in the dictionary, so entries such as /Subtype /Form come
     * before /Length.
     */
    public void setAdditionalEntries(String entries)
    {
        mAdditionalEntries = entries;
    }

    @Override
    public long output(OutputStream out) throws java.io.IOException
    {
        mStream.flush();

        printL(getIDString() + "obj");
        switch(mType)
        {
            case STREAM_MEM:
            {
                byte [] bytes = mStream.toByteArray();
                // Deflate must come before encryption: a reader decrypts first and then applies
                // the filter. The declared Length counts the final encrypted bytes.
                if(mDoCompress)
                {
                    bytes = DeflateFilter.deflate(bytes);
                    bytes = encrypt(bytes);
                    int length = bytes.length;
                    printL("<<" + mAdditionalEntries + " /Length " + length + " /Filter /FlateDecode >>");
                    printL("stream");
                    printB(bytes);
                    printL("");
                    printL("endstream");
                }
                else
                {   
                    bytes = encrypt(bytes);
                    int length = bytes.length;
                    printL("<<" + mAdditionalEntries + " /Length " + length + " >>");
                    printL("stream");
                    printB(bytes);
                    printL("");
                    printL("endstream");
                }
            }break;

            case STREAM_FILE:
            {
                
            }break;            
        }

        printL("endobj");
        byte[] bytes = getBytes();
        out.write(bytes);

        // release memory!
        mStream = null;
        
        return bytes.length;        
    }
}
