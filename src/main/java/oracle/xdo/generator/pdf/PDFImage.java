/*
 * Writes one image XObject whose pixel data comes in one of three forms: JPEG bytes kept
 * unchanged, or RGB or gray samples deflated on entry. output encrypts the stored data and emits
 * the dictionary with the matching decode filter, the size, 8 bits per component and a color space
 * chosen from the component count. It adds a color-key mask for one transparent color when one is
 * set.
 */
package oracle.xdo.generator.pdf;

import java.io.OutputStream;

import oracle.xdo.common.pdf.filter.DeflateFilter;

public class PDFImage extends PDFObject
{
    private byte [] mData;
    private String mName;
    private int mWidth;
    private int mHeight;
    private int mFormat;
    private int mNumberOfComponents;
    private int [] mTransparentColors;

    public PDFImage(int objNo, int genNo, String name, int width, int height, int format)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mName = name;
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    /**
     * Bytes are stored as given because format 0 declares DCTDecode, which reads JPEG data
     * directly.
     */
    public void setDCTData(byte [] dctData, int numComponents)
    {
        mData = dctData;
        mNumberOfComponents = numComponents;        
    }

    /**
     * Deflated here so the stored bytes match the FlateDecode filter that output writes for any
     * non-zero format.
     */
    public void setRGBData(byte [] data)
    {
        mData = DeflateFilter.deflate(data);
        mNumberOfComponents = 3;
    }

    public void setGrayData(byte [] data)
    {
        mData = DeflateFilter.deflate(data);
        mNumberOfComponents = 1;
    }

    public void setTransparentColors(int [] transColors)
    {
        this.mTransparentColors = transColors;
    }

    public String getName()
    {
        return mName;
    }

    @Override
    public long output(OutputStream out) throws java.io.IOException
    {
        // Length is taken from the encrypted bytes, since those are what the stream actually
        // contains.
        byte [] bytes = encrypt(mData);

        printL(getIDString() + "obj");
        printL("<<");
        printL("/Type /XObject");
        printL("/Subtype /Image");

        // Format 0 takes the DCT branch; every other value is treated as Flate data.
        switch(mFormat)
        {
            case 0: // DCT (JPEG) data
            {
                printL("/Filter /DCTDecode");
                printL("/Length " + bytes.length);                
                printL("/Width " + mWidth);
                printL("/Height " + mHeight);
                printL("/BitsPerComponent 8");
                if(mNumberOfComponents == 1)
                    printL("/ColorSpace /DeviceGray");
                else
                    printL("/ColorSpace /DeviceRGB");
    
                printL(">>");
                printL("stream");
                printB(bytes);           
                printL("");
                printL("endstream");
            }break;

            default:
            {
                printL("/Filter /FlateDecode");
                printL("/Length " + bytes.length);
                printL("/Width " + mWidth);
                printL("/Height " + mHeight);
                printL("/BitsPerComponent 8");
                if(mNumberOfComponents == 1)
                    printL("/ColorSpace /DeviceGray");
                else
                    printL("/ColorSpace /DeviceRGB");                
          
                // Only the first transparent color is used. A color-key mask lists a min and max
                // per component, and min equals max here, so only that exact color is masked. For
                // example, 0xFF8000 gives [255 255 128 128 0 0]; a gray image uses the low byte
                // twice.
                if(mTransparentColors != null && mTransparentColors.length > 0)
                {                    
                    int rgb = mTransparentColors[0];
                    int r = (rgb >> 16) & 0xFF;
                    int g = (rgb >> 8)  & 0xFF;
                    int b = rgb & (0xFF);

                    int colorComps[] = (mNumberOfComponents == 1) ? new int[] {b, b} : new int[] {r, r, g, g, b, b};
                    printL(getArrayAsString("/Mask", colorComps));
                }

                printL(">>");
                printL("stream");
                printB(bytes);
                printL("");
                printL("endstream");
                
            }break;
            
        }
        
        printL("endobj");
        bytes = getBytes();
        out.write(bytes);

        // Image data is dropped once written to free memory, so each image is meant to be output
        // once.
        mData = null;

        return bytes.length;
    }
}
