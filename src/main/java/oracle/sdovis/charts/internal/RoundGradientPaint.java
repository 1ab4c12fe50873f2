/*
 * Implements the Java 2D Paint contract for a radial gradient between two colors. The constructor
 * stores a center point and a radius vector in user space. createContext maps both into device
 * space with the current transform and hands them, with the two colors, to RoundGradientContext,
 * which produces the pixels.
 */
package oracle.sdovis.charts.internal;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/* ********************************************************************************************************************
 *   This class implements Paint to paint a round gradient 
 *   between a point color and a background color, going from the
 *   center point outwards along the given radius.
 *
 ***********************************************************************************************************************/

public class RoundGradientPaint implements Paint
    {
        protected Point2D   mPoint;
        protected Point2D   mRadius;
        protected Color     mPointColor;
        protected Color     mBackgroundColor; 
        
        
        public RoundGradientPaint (double px,double py,Color pointColor,double r,double g,Color backgroundColor)
        {
            // The radius is a vector (r, g), and only its length from the origin is checked: (3,
            // 4) passes with length 5, while (0, 0) throws.
            mRadius = new Point2D.Double(r,g);
            if (mRadius.distance(0, 0) <= 0)
                throw new IllegalArgumentException("Radius must be greater than 0");

            mPoint = new Point2D.Double(px, py);
            
            mPointColor = pointColor;
            mBackgroundColor = backgroundColor;
        }
             
        public PaintContext createContext(ColorModel cm,
            Rectangle deviceBounds,
            Rectangle2D userBounds,
            AffineTransform xform,
            RenderingHints hints)
        {
            // transform moves the center with the full transform, translation included, while
            // deltaTransform drops translation for the radius vector, so a translated Graphics
            // moves the center but keeps the gradient's size.
            Point2D transformedPoint = xform.transform(mPoint, null);
            Point2D transformedRadius = xform.deltaTransform(mRadius, null);
            
            return new RoundGradientContext(transformedPoint, mPointColor,transformedRadius,mBackgroundColor);
        }
        
        public int getTransparency()
        {
            int a1 = mPointColor.getAlpha();
            int a2 = mBackgroundColor.getAlpha();
            // Alphas lie in 0..255, so the AND equals 0xff only when both are 255; for example 255
            // & 128 gives 128, and the paint reports TRANSLUCENT.
            return (((a1 & a2) == 0xff) ? OPAQUE : TRANSLUCENT);
        }
}
