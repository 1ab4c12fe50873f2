/*
 * Fills each requested raster tile pixel by pixel with a linear blend of two colors driven by
 * distance from a point. The blend is clamped, so every pixel at or beyond the radius takes the
 * second color.
 */
package oracle.sdovis.charts.internal;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * The pixels of a RoundGradientPaint in device space: the point color at the centre, blending
 * into the background color at the radius length and beyond.
 */
public class RoundGradientContext implements PaintContext
    {
        protected Point2D   mPoint;
        protected Point2D   mRadius;
        protected Color     mC1, mC2;

        public RoundGradientContext(Point2D p, Color c1, Point2D r, Color c2)
        {
            mPoint = p;
            mC1 = c1;
            mRadius = r;
            mC2 = c2;
        }

        public void dispose() {}

        public ColorModel getColorModel() { return ColorModel.getRGBdefault(); }

        public Raster getRaster(int x, int y, int w, int h)
        {
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
            // Only the length of the radius vector matters; its direction is ignored.
            double radius = mRadius.distance(0, 0);
            // Four samples per pixel, in the default RGB model's band order of red, green, blue
            // and alpha, are written to the raster in one call.
            int[] data = new int[w * h * 4];
            // Distance is measured from each pixel centre in device space, so x and y offset the
            // tile. The ratio is 0 at the point and 1 at the radius or beyond.
            for (int j = 0; j < h; j++)
                for (int i = 0; i < w; i++)
                {
                    // pixel centres
                    double ratio = Math.min(1.0, mPoint.distance(x + i + 0.5, y + j + 0.5) / radius);
                    int base = (j * w + i) * 4;
                    // Each channel is interpolated and then truncated. For example, blending red
                    // (255,0,0) into blue (0,0,255) at ratio 0.5 gives 127.5, truncated to 127 on
                    // both red and blue.
                    data[base]     = (int) (mC1.getRed()   + ratio * (mC2.getRed()   - mC1.getRed()));
                    data[base + 1] = (int) (mC1.getGreen() + ratio * (mC2.getGreen() - mC1.getGreen()));
                    data[base + 2] = (int) (mC1.getBlue()  + ratio * (mC2.getBlue()  - mC1.getBlue()));
                    data[base + 3] = (int) (mC1.getAlpha() + ratio * (mC2.getAlpha() - mC1.getAlpha()));
                }
            raster.setPixels(0, 0, w, h, data);
            return raster;
        }
    }
