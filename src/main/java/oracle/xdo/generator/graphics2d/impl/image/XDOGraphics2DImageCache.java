/*
 * Caches converted images in one HashMap shared by three lookups: a scaled sub-region of an AWT
 * Image, a whole RenderedImage, and a generator image built from raw encoded pixels. Each lookup
 * builds a string key and returns the stored object on a hit. On a miss it draws or encodes the
 * image once and stores the result. Keys come from the image's toString, so two images share an
 * entry exactly when their strings match.
 */
package oracle.xdo.generator.graphics2d.impl.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import oracle.xdo.common.image.RAWImageEncoder;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;

/*
 *   Unlike typical image caches, this cache is a little bit simpler,
 *   meant for single time association. Each image is assumed different unique image,
 *   There is no remove method, and it doesn't optimize cache keys.
 *
 */
public class XDOGraphics2DImageCache
{
    private HashMap<String, Object> mImgReference = new HashMap<String, Object>();

    /**
     * Copies the source rectangle (sx1,sy1)-(sx2,sy2) into a new ARGB image of size (sx2-sx1) by
     * (sy2-sy1). For example, 10,20,50,80 gives 40 by 60. A zero or negative span makes the
     * BufferedImage constructor throw.
     */
    public BufferedImage queryBufferedImage(Image img, int sx1, int sy1, int sx2, int sy2, Color bgcolor)
    {
        // cache up image
        String id = createImageCacheIDStr(img, sx1, sy1, sx2, sy2, bgcolor);
        BufferedImage bimg = (BufferedImage) mImgReference.get(id); // query from cache

        if (bimg != null)
            return bimg;
        
        int w = sx2 - sx1;
        int h = sy2 - sy1;

        bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB); // draw
        Graphics2D g = (Graphics2D)bimg.getGraphics();

        // bgcolor fills transparent source pixels, so the same region drawn over different colors
        // must be cached separately, which is why the color is part of the key.
        g.drawImage(img, 0,0,w,h, sx1, sy1, sx2, sy2, bgcolor, null);

        mImgReference.put(id, bimg);
        
        return bimg;
    }

    public BufferedImage queryBufferedImage(RenderedImage img)
    {
        // Keyed by toString alone, with no region or color, because the whole image is always
        // drawn at its own size.
        String id = img.toString(); // query
        BufferedImage bimg = (BufferedImage) mImgReference.get(id);

        if (bimg != null)
            return bimg;

        bimg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB); // draw
        ((Graphics2D)bimg.getGraphics()).drawRenderedImage(img, null);

        mImgReference.put(id, bimg);

        return bimg;
    }

    public oracle.xdo.generator.Image queryXDOImage(Image img, Generator gen) {
        // The xdo: prefix keeps these entries apart from BufferedImage entries for the same image
        // object; without it such an entry could be found here and fail the cast.
        String id = "xdo:" + img.toString(); // query
        oracle.xdo.generator.Image xdoImg = (oracle.xdo.generator.Image) mImgReference.get(id);

        if (xdoImg != null) {
            Logger.log("XDOGraphics2DImageCache: queryXDOImage hit " + img, 1);
            return xdoImg;
        }
        Logger.log("XDOGraphics2DImageCache: queryXDOImage missed " + img, 1);
        byte[] byteRGB = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            RAWImageEncoder encoder = new RAWImageEncoder(baos);
            encoder.encode(img);
            byteRGB = baos.toByteArray();
        } catch (Exception e) {
            // On encoding failure nothing is cached and null is returned, so a later call for the
            // same image tries again.
            e.printStackTrace();
            return null;
        }

        // byteRGB is set here, since a failed encoding returns above.
        xdoImg = gen.getImage(byteRGB);
        mImgReference.put(id, xdoImg);

        return xdoImg;
    }
    
    private String createImageCacheIDStr(Image img, int sx1, int sy1, int sx2, int sy2, Color bgcolor)
    {
        return (""+img+"_"+sx1+"_"+sy1+"_"+sx2+"_"+sy2+"_"+bgcolor);
    }
}
