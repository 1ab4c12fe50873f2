package oracle.xdo.generator.pdf;

/**
 * A radial shading between the circles x0 y0 r0 and x1 y1 r1, in RGB.
 */
public class PDFRadialShading extends PDFAxialShading
{
    public PDFRadialShading(int objNo, int genNo, PDFExpInterpolationFunction function,
                            float[] domain, float[] coords, boolean[] extend)
    {
        super(objNo, genNo, function, domain, coords, extend);
        mType = 3;
    }
}
