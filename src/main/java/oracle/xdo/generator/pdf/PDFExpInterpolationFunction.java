/*
 * Writes a PDF type 2 function dictionary from the arrays and exponent given at construction, and
 * lends its array formatter to the shading objects of the package.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An exponential interpolation function (type 2) from c0 to c1, e.g. the colors of a gradient.
 */
public class PDFExpInterpolationFunction extends PDFObject
{
    private float[] mDomain;
    private float[] mRange;
    private float[] mC0;
    private float[] mC1;
    private float mExponent;

    public PDFExpInterpolationFunction(int objNo, int genNo, float[] domain, float[] range,
                                       float[] c0, float[] c1, float exponent)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mDomain = domain;
        mRange = range;
        mC0 = c0;
        mC1 = c1;
        mExponent = exponent;
    }

    /**
     * An empty array gives "[]"; package-private so PDFAxialShading formats its domain and
     * coordinates the same way.
     */
    String array(float[] a)
    {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < a.length; i++) {
            sb.append(i > 0 ? " " : "").append(f2s(a[i]));
        }
        return sb.append("]").toString();
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        beginDict();
        // Range is optional and left out when null; C0, C1 and N are always written, so those
        // fields must be set.
        printL("/FunctionType 2 /Domain " + array(mDomain) + (mRange != null ? " /Range " + array(mRange) : ""));
        printL("/C0 " + array(mC0) + " /C1 " + array(mC1) + " /N " + f2s(mExponent));
        return endDict(out);
    }
}
