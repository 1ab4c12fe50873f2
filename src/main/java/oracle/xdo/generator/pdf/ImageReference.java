package oracle.xdo.generator.pdf;

import oracle.xdo.generator.Image;

/**
 * An image loaded into the document, drawn through its image XObject. The source facts given
 * (uri, format, size, resolution) are not needed for drawing and are not kept.
 */
public class ImageReference implements Image
{
    private PDFImage mImage;

    public ImageReference(String uri, int format, int width, int height, int xres, int yres, PDFImage image)
    {
        mImage = image;
    }

    /** The resource name, e.g. "/Im0". */
    public String getName()
    {
        return mImage.getName();
    }
}
