/*
 * Writes a PDF type 2 shading dictionary that refers to its color function by object reference,
 * with the domain, coordinates and extend flags given at construction.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An axial (linear gradient) shading along coords x0 y0 x1 y1, in RGB.
 */
public class PDFAxialShading extends PDFObject
{
    /**
     * Written as /ShadingType; 2 marks axial shading.
     */
    protected int mType = 2;
    private PDFExpInterpolationFunction mFunction;
    private float[] mDomain;
    private float[] mCoords;
    private boolean[] mExtend;

    public PDFAxialShading(int objNo, int genNo, PDFExpInterpolationFunction function,
                           float[] domain, float[] coords, boolean[] extend)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mFunction = function;
        mDomain = domain;
        mCoords = coords;
        mExtend = extend;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        // The function is referenced, not inlined, so it must be output as its own object.
        printL("/ShadingType " + mType + " /ColorSpace /DeviceRGB /Function " + mFunction.getIDString() + "R");
        printL("/Domain " + mFunction.array(mDomain) + " /Coords " + mFunction.array(mCoords)
               + " /Extend [" + mExtend[0] + " " + mExtend[1] + "]");
        return endDict(out);
    }
}
