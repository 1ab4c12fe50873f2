/*
 * Turns Graphics2D calls into path, text, image and clip commands on a G2DPDFGenerator. A 1x1
 * BufferedImage Graphics2D holds the Java-side state (font, color, stroke, paint, composite,
 * hints) for the getters and supplies font metrics. Drawing coordinates go through mMatrix first
 * and are then shifted by the corner of the current render region, in page units;
 * performTransformation, draw, fill, clip, drawString and drawImage all use this order. Render
 * regions form a stack: each push opens a generator clip and each pop ends one, while clip,
 * setClip and clipRect levels are counted in mClipLevels. A context from the copy constructor
 * shares the generator, and only the context built from a Generator closes it in dispose.
 */
package oracle.xdo.generator.graphics2d.impl;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.GraphicAttribute;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.graphics2d.XDOGraphics2D;
import oracle.xdo.generator.graphics2d.gen.pdf.G2DPDFGenerator;
import oracle.xdo.generator.graphics2d.impl.image.XDOGraphics2DImageCache;
import oracle.xdo.generator.graphics2d.impl.math.Ellipse;

public class XDOGraphics2DGenImpl extends XDOGraphics2DImpl {

    /**
     * Clip shapes recorded so far, kept as subpaths of one path; getClip, getClipBounds and
     * hitClip read it.
     */
    protected GeneralPath mClip = null;     // no clip
    /**
     * clip, setClip and clipRect each add one level. setClip(null) sends one endClip per level,
     * and clip(null) sends one.
     */
    protected int mClipLevels = 0;          // graphics state levels opened by the clips
    /**
     * Current render region. The drawing code reads only its x and y, which are added to every
     * coordinate after the matrix.
     */
    protected Rectangle2D.Float mCurRenderRegion = new Rectangle2D.Float(); // Translation
    /**
     * Regions saved by pushes, bottom first; each entry pairs with one startClip on the generator,
     * and each pop sends one endClip.
     */
    protected Stack<Rectangle2D.Float> mRenderRegionStack = new Stack<Rectangle2D.Float>();
    /**
     * Receives every drawing call; contexts built by the copy constructor share this same object.
     */
    protected G2DPDFGenerator mGen = null;
    // Regions taken over from the parent by a context from create(); -1 in the context that owns
    // the generator.
    protected int mParentRegions = -1;
    /**
     * Shadow context on a 1x1 ARGB image: it keeps font, color, stroke, paint, composite,
     * background and hints for the getters and gives font metrics, but nothing drawn on it reaches
     * the output.
     */
    protected Graphics2D mGraphics2D = (Graphics2D)new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
    /**
     * Asked by the drawImage methods for BufferedImage and generator-image forms of an AWT image;
     * a copied context gets a fresh one.
     */
    protected XDOGraphics2DImageCache mImgCache = new XDOGraphics2DImageCache();
    protected HashMap mImgReference = new HashMap();
    /**
     * User-space transform, identity at first; the region offset is added after it.
     */
    protected AffineTransform mMatrix = new AffineTransform();
    /**
     * Sends a path to the generator as a clip path: close segments emit nothing, and end finishes
     * the path with endClipPath and its winding rule. clip and setClip push the graphics status
     * before using it.
     */
    XDOGraphics2DHelper.ShapeProcessor spClip =
        new XDOGraphics2DHelper.ShapeProcessor() {
            public void close() {
            }

            public void cubicTo(float[] coords) {
                mGen.cubicTo(coords, 0);
            }

            public void end(int windingRule) {
                mGen.endClipPath(windingRule);
            }

            public void lineTo(float[] coords) {
                mGen.lineTo(coords, 0);
            }

            public void moveTo(float[] coords) {
                mGen.moveTo(coords, 0);
            }

            public void quadTo(float[] coords) {
                mGen.quadTo(coords, 0);
            }
        };

    /**
     * Builds a context that draws into the same generator and page but has its own copies of the
     * region stack, clip, transform, page size and shadow Graphics2D. Changes to these stay in
     * this context, but generator calls from either context go to the one generator.
     */
    protected XDOGraphics2DGenImpl(XDOGraphics2DGenImpl self) {
        // elements() runs bottom to top, so the copied stack keeps the parent's order and pops
        // back in the same sequence.
        Enumeration e = self.mRenderRegionStack.elements();
        while (e.hasMoreElements()) {
            Rectangle2D r = (Rectangle2D)e.nextElement();
            mRenderRegionStack.add((Rectangle2D.Float)r.clone());
        }
        // Graphics.create gives a separate shadow whose font, color and hints start as the
        // parent's and then change on their own.
        mGraphics2D = (Graphics2D)self.mGraphics2D.create();
        mImgReference = (HashMap)self.mImgReference.clone();
        mClip = (self.mClip == null) ? null : (GeneralPath)self.mClip.clone();
        mClipLevels = self.mClipLevels;
        mImageAlpha = self.mImageAlpha;
        mCurRenderRegion =
                (Rectangle2D.Float)self.mCurRenderRegion.clone();
        mMatrix = (AffineTransform)self.mMatrix.clone();
        mPageDim = (Dimension)self.mPageDim.clone();
        // The generator is shared, not copied, and only the context that owns it closes it.
        // mImgCache is not assigned here, so the copy keeps the new cache from its field
        // initializer.
        mGen = self.mGen;
        // Records how many regions came from the parent, so dispose pops only those above this
        // depth. Example: a parent with 2 pushed regions gives 2 here; if this context pushes one
        // more, its dispose ends that one and stops at 2.
        mParentRegions = mRenderRegionStack.size();
    }

    /**
     * Creates a graphics context that starts a new page of the given size
     * on the generator.
     */
    public XDOGraphics2DGenImpl(Generator g, float PageWidth, float PageHeight) {
        // Any other Generator type fails this cast with ClassCastException. mGen must be set
        // before the setters below, because each of them sends its value to the generator.
        mGen = (G2DPDFGenerator)g;
        g.newPage(PageWidth, PageHeight);
        g.setCoordinateSystem(Generator.ORIGIN_LEFT_TOP);
        // Stored before the default region is built, because createDefaultRenderRegion reads it; a
        // page of 612 by 792 gives the region (0, 0, 612, 792).
        mPageDim.setSize(PageWidth, PageHeight);

        mCurRenderRegion =
                (Rectangle2D.Float)createDefaultRenderRegion();

        mImgCache = new XDOGraphics2DImageCache();
        // A null map only logs and returns, so the shadow keeps its default hints.
        setRenderingHints(null);
        setTransform(new AffineTransform());
        setFont(new Font("DEFAULT", Font.PLAIN, 12));

        setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
                                  BasicStroke.JOIN_BEVEL, 1f));
        // SrcOver has alpha 1, which becomes mImageAlpha for the images drawn later.
        setComposite(AlphaComposite.SrcOver);
        setBackground(Color.white);
        // Sends white with its alpha to the generator as well as to the shadow.
        setColor(Color.white);

    }

    /**
     * Uses clone() unless it throws CloneNotSupportedException; only then is the copy constructor
     * used, and that context shares the generator without closing it.
     */
    public Graphics create() {
        Graphics g = null;
        try {
            g = (XDOGraphics2D)clone();
        } catch (CloneNotSupportedException e) {
            g = new XDOGraphics2DGenImpl(this);
        }
        return g;
    }

    /**
     * dispose can run more than once: a second call finds mGen null and no region above its base,
     * so it sends nothing.
     */
    public void finalize() {
        this.dispose();
    }

    /**
     * Ends this context's render regions with endClip, and only the owning context (mParentRegions
     * -1) closes the generator. Either branch leaves mGen null, so any later call here that
     * reaches the generator throws NullPointerException.
     */
    public void dispose() {
        if (mParentRegions >= 0) {
            // A context from create() ends only the regions that it pushed and leaves the shared
            // generator open for its parent.
            while (mRenderRegionStack.size() > mParentRegions)
                clearRenderRegion();
            mGen = null;
            return;
        }
        // Ends every pushed region. clearRenderRegion then runs once more, ending nothing further
        // and falling back to the whole page.
        emptyRenderRegionStack();
        clearRenderRegion();
        if (mGen != null)
            mGen.close();
        mGen = null;
    }

    public Generator getGenerator() {
        return mGen;
    }

    /**
     * Logged as unsupported at level 6, then answered by the shadow image context, so the result
     * describes an in-memory image and not the output.
     */
    public GraphicsConfiguration getDeviceConfiguration() {
        Logger.log("XDOGraphics2D.getDeviceConfiguration not supported.",
                   6);
        return mGraphics2D.getDeviceConfiguration();
    }

    /**
     * Starts a new page with the current page dimensions.
     * Font, color and stroke are not changed.
     */
    public void newPage() {
        newPage((float)mPageDim.getWidth(), (float)mPageDim.getHeight());
    }

    /**
     * w and h go only to the generator. mPageDim keeps the earlier size, so the default region and
     * the no-argument newPage still use that size.
     */
    public void newPage(float w, float h) {
        // Clips of the old page are ended before the new page starts. The setRenderRegion(null)
        // below then resets the region to the default rectangle built from mPageDim.
        setClip(null);
        emptyRenderRegionStack();
        mGen.newPage(w, h);
        setTransform(new AffineTransform());
        setRenderRegion(null);
    }

    /**
     * Size of x and y point array must be the same size.
     * The render region offset is added later by performTransformation.
     */
    private float[] array2in1(int[] xPoints, int[] yPoints, int nPoints) {
        // Interleaves the arrays as x0, y0, x1, y1, ...; points (1, 2) and (3, 4) give {1, 2, 3,
        // 4}. A negative nPoints throws NegativeArraySizeException here, and arrays shorter than
        // nPoints throw ArrayIndexOutOfBoundsException.
        float[] xy = new float[2 * nPoints];
        int j = 0;
        for (int i = 0; i < nPoints; i++) {
            xy[j++] = (float)xPoints[i];
            xy[j++] = (float)yPoints[i];
        }
        return xy;

    }

    /**
     * Sends one endClip per pushed region; the last pop leaves mCurRenderRegion at the bottom
     * entry, the region that was current before the first push.
     */
    private void emptyRenderRegionStack() {
        while (!mRenderRegionStack.isEmpty())
            clearRenderRegion();
    }

    /**
     * Saves the current region, opens a generator clip on the rectangle as given in page units (no
     * matrix or offset), and makes it current. Later drawing is shifted by its corner: with region
     * (50, 100, 200, 300) and an identity matrix, user point (0, 0) lands at (50, 100).
     */
    private void setRenderRegion(float x, float y, float width, float height) {
        mRenderRegionStack.push(mCurRenderRegion);
        mGen.startClip(x, y, width, height);
        mCurRenderRegion =
                new Rectangle2D.Float(x, y, width, height);
    }

    /**
     * A null rect ends only the newest region, one level per call; on an empty stack the region
     * falls back to the whole page.
     */
    public void setRenderRegion(Rectangle2D rect) {
        if (rect == null) { //cancel current render region
            clearRenderRegion();
        } else {
            float x = (float)rect.getX();
            float y = (float)rect.getY();
            float width = (float)rect.getWidth();
            float height = (float)rect.getHeight();
            //push current render region first and then change it
            setRenderRegion(x, y, width, height);
        }
    }

    /**
     * @return whole page shape
     */
    private Rectangle2D createDefaultRenderRegion() {
        // Origin (0, 0), so drawing in this region gets no offset.
        float w = (float)mPageDim.getWidth();
        float h = (float)mPageDim.getHeight();
        return new Rectangle2D.Float(0, 0, w, h);
    }

    private void clearRenderRegion() {
        // endClip runs only when a region was pushed. On an empty stack pop throws
        // EmptyStackException, and the region falls back to the whole page.
        if (!mRenderRegionStack.isEmpty())
            mGen.endClip();
        Rectangle2D.Float r = null;
        try {
            // Restores the region that was current before the matching push.
            r = (Rectangle2D.Float)mRenderRegionStack.pop();
        } catch (Exception e) {
            //put default page shape
            r = (Rectangle2D.Float)createDefaultRenderRegion();
        }
        mCurRenderRegion = r;
    }

    /**
     * Logs at level 6 and ignores onStroke. s is tested as given, without the current transform,
     * and the exact intersects test runs only when its bounding box meets rect.
     */
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        Logger.log("XDOGraphics2D.hit not supported.", 6);
        boolean b = false;
        if ((s.getBounds2D()).intersects(rect))
            b = s.intersects(rect);
        return b;
    }

    /**
     * No clip means everything is visible. Otherwise only the bounding box of mClip is tested, not
     * its exact outline.
     */
    public boolean hitClip(int x, int y, int width, int height) {
        Rectangle clipRect = getClipBounds();
        if (clipRect == null)
            return true;
        return clipRect.intersects(x, y, width, height);
    }


    /**
     * Adds a level on top of those already open rather than replacing them, so each call nests one
     * more generator clip.
     */
    public void clip(Shape s) {
        if (s == null) {
            // Unlike setClip(null), this ends a clip even when mClip is null.
            mGen.endClip();
            if (mClipLevels > 0)
                mClipLevels--;
            mClip = null;
            return;
        }
        // transform shape first
        s = mMatrix.createTransformedShape(s);
        // The region offset is applied after the matrix, in page units, as in draw.
        s =
                AffineTransform.getTranslateInstance(mCurRenderRegion.getX(),
                                                     mCurRenderRegion.getY()).createTransformedShape(s);

        PathIterator p = s.getPathIterator(new AffineTransform());
        // The graphics status is pushed before the clip path is written, and endClipPath counts
        // it as a clip level, so the endClip in clip(null) or setClip(null) removes this clip.
        mGen.pushGraphicsStatus();
        mClipLevels++;
        // spClip writes the path and finishes it with endClipPath.
        XDOGraphics2DHelper.processShape(p, spClip);
        //merge current clip with new clip
        if (mClip == null)
            mClip = new GeneralPath();
        // The shape stored here is already in page units, after the matrix and offset.
        mClip.append(s, false);
    }

    /**
     * For simplicity, we use PathIterator to establish clip
     */
    public void setClip(Shape clip) {
        // A non-null clip also calls this branch first, so the new shape opens a fresh level
        // instead of nesting inside the old clips.
        if (clip == null) {
            // Pops only when a clip is set, so calling this with no clip leaves the generator
            // state alone. Every level the clips opened is closed.
            if (mClip != null) {
                // One endClip for every level, including those from clip and clipRect, counting
                // down to zero.
                for (; mClipLevels > 0; mClipLevels--)
                    mGen.endClip();
                mClip = null;
            }
            return; //reset clip;
        }
        // the new clip replaces the current one
        setClip(null);

        // transform shape first
        Shape s = mMatrix.createTransformedShape(clip);
        s =
                AffineTransform.getTranslateInstance(mCurRenderRegion.getX(),
                                                     mCurRenderRegion.getY()).createTransformedShape(s);
        PathIterator p = s.getPathIterator(new AffineTransform());
        // Same steps as clip: one pushed graphics status, counted as one level, then the path
        // through spClip.
        mGen.pushGraphicsStatus();
        mClipLevels++;
        XDOGraphics2DHelper.processShape(p, spClip);

        // set clip with new parameters
        if (mClip == null)
            mClip = new GeneralPath();
        // Stores clip as the caller passed it, before the matrix and offset.
        mClip.append(clip, false);
    }

    public void clipRect(int x, int y, int width, int height) {
        // The rectangle goes to startClip as given, without mMatrix or the region offset, and
        // counts as one level that setClip(null) ends.
        mGen.startClip(x, y, width, height);
        mClipLevels++;
        if (mClip == null)
            mClip = new GeneralPath();
        mClip.append(new Rectangle(x, y, width, height), false);
    }

    public void clearRect(int x, int y, int width, int height) {
        Logger.log("XDOGraphics2D.clearRect not supported.", 6);
    }


    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        Logger.log("XDOGraphics2D.copyArea not supported.", 6);
    }

    /**
     * The glyphs are filled as outline shapes at (x, y) with the current transform, offset and
     * color, not sent as text.
     */
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        fill(g.getOutline(x, y));
    }

    /**
     * Filters img into a new image with the default RGB color model and draws the result unscaled
     * at (x, y) with no observer.
     */
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        BufferedImage dest =
            op.createCompatibleDestImage(img, ColorModel.getRGBdefault());
        drawImage(op.filter(img, dest), x, y, null);
    }

    /**
     * Passes the image's full size as both source and destination size, so it is drawn unscaled.
     */
    public boolean drawImage(Image img, int x, int y, Color bgcolor,
                             ImageObserver observer) {
        return drawImage(img, x, y, img.getWidth(null), img.getHeight(null),
                         bgcolor, observer);
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {

        return drawImage(img, x, y, img.getWidth(null), img.getHeight(null),
                         observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height,
                             Color bgcolor, ImageObserver observer) {
        return drawImage(img, x, y, x + width, y + height, 0, 0, img.getWidth(null),
                         img.getHeight(null), bgcolor, observer);

    }

    /**
     * Scales the image's own size to width by height with a scale-and-translate matrix. Example: a
     * 100 by 50 image at (10, 20) with width 200 and height 50 gives sx 2, sy 1 and the matrix (2,
     * 0, 0, 1, 10, 20).
     */
    public boolean drawImage(Image img, int x, int y, int width, int height,
                             ImageObserver observer) {
        int srcWidth = img.getWidth(null); //may not be loaded
        int srcHeight = img.getHeight(null);
        // With an unknown size (-1) or 0 the scale is negative or infinite, but the affine
        // drawImage reads the same size and returns false without drawing.
        double sx = (double)width / srcWidth;
        double sy = (double)height / srcHeight;
        return drawImage(img, new AffineTransform(sx, 0, 0, sy, x, y),
                         observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, Color bgcolor,
                             ImageObserver observer) {
        // dx2 below dx1 gives a negative width, which becomes a negative scale in the matrix
        // below.
        int dw = (dx2 - dx1);
        int dh = (dy2 - dy1);
        // The cache gets the source corners and bgcolor, and the image it returns is scaled so
        // that its own size fills dw by dh.
        BufferedImage bimg =
            mImgCache.queryBufferedImage(img, sx1, sy1, sx2, sy2, bgcolor);
        return drawImage(bimg, dx1, dy1, dw, dh, observer);
    }


    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2,
                             ImageObserver observer) {
        // A fully transparent background color is used when none is given.
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
                         new Color(0, 0, 0, 0), observer);
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        // Renders the image at its default size, then draws it through the same cache path as a
        // RenderedImage.
        drawRenderedImage(img.createDefaultRendering(), xform);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        /*
         * Cache Image
         */
        BufferedImage bimg = mImgCache.queryBufferedImage(img);
        // Drawn with xform after the current matrix and with no observer.
        drawImage(bimg, xform, null);
    }

    public boolean drawImage(Image img, AffineTransform xform,
                             ImageObserver obs) {
        // mMatrix is cloned so that concatenating xform leaves the context transform unchanged;
        // xform acts on image space first.
        AffineTransform mat = (AffineTransform)mMatrix.clone();
        if (xform != null) {
            mat.concatenate(xform);
        }
        double[] matrix = new double[6];
        // The generator receives a PDF matrix: with the y axis flipped (and the image drawn
        // upwards from -imgH) the shear terms are swapped and negated.
        matrix[0] = mat.getScaleX();
        matrix[1] = -mat.getShearY();
        matrix[2] = -mat.getShearX();
        matrix[3] = mat.getScaleY();
        matrix[4] = mat.getTranslateX();
        matrix[5] = mat.getTranslateY();


        // The sizes are checked before anything is sent, so an image of unknown (-1) or zero size
        // returns false with no generator call.
        float imgW = (float)img.getWidth(null);
        float imgH = (float)img.getHeight(null);

        if (imgW <= 0 || imgH <= 0)
            return false;

        oracle.xdo.generator.Image xdoImg = null;
        xdoImg = mImgCache.queryXDOImage(img, mGen);
        // Adding the offset to the translation only is the same as shifting in page units after
        // the matrix, as performTransformation does.
        matrix[4] = matrix[4] + (float)mCurRenderRegion.getX();
        matrix[5] = matrix[5] + (float)mCurRenderRegion.getY();
        // The image is drawn as an imgW by imgH rectangle at the origin of this transform; this
        // startTransform is matched by the endTransform below.
        mGen.startTransform(matrix);
        // The image alpha comes from the last AlphaComposite, not from the color.
        mGen.setAlpha(mImageAlpha);
        mGen.drawImage(0.0f, 0.0f, imgW, imgH, 0.0f, 0.0f, xdoImg);
        // reset alpha
        mGen.setAlpha(mGraphics2D.getColor().getAlpha());
        mGen.endTransform();
        // The observer, if any, is told the image is complete once it has been handed to the
        // generator.
        if (obs != null) {
            obs.imageUpdate(img, ImageObserver.ALLBITS, 0, 0, 0, 0);
        }
        return true;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        // createLine gives the end points as x1, y1, x2, y2, which are read below as d[0] to d[3].
        float[] d = XDOGraphics2DHelper.createLine(null, x1, y1, x2, y2);
        //apply current transform and render region offset
        performTransformation(d);
        mGen.drawLine(d[0], d[1], d[2], d[3]);
    }

    private float[] Arc_to_QuadBezierCoordinate(int x, int y, int width,
                                                int height, int startAngle,
                                                int arcAngle) {
        // The shift halves the size and rounds toward negative infinity: width 11 gives 5, so x 0
        // with width 11 has its center at x 5.
        int halfheight = height >> 1;
        int halfwidth = width >> 1;

        // The ellipse is centered on the box with half the width and height; the vertical
        // half-size is passed negated. Its result is read as a start point followed by 4-float
        // quadratic segments.
        Ellipse e =
            new Ellipse(new Point2D.Double(x + halfwidth, y + halfheight),
                        new Dimension(halfwidth, -halfheight), 0.0);
        return e.getArcCoords(0, startAngle, arcAngle);
    }

    Hashtable<String, Object> mArcQuadBezierCache =
        new Hashtable<String, Object>();
    /**
     * Alpha of the last AlphaComposite given to setComposite; drawImage sends it before each
     * image.
     */
    private float mImageAlpha;

    /**
     * Returns raw user-space coordinates; callers apply performTransformation themselves.
     */
    private float[] queryArcCoordinate(int x, int y, int width, int height,
                                       int startAngle, int arcAngle) {
        float[] f =
            Arc_to_QuadBezierCoordinate(x, y, width, height, startAngle,
                                        arcAngle);
        return f;
    }

    /**
     * Writes the arc with mGen.lineTo() and mGen.quadTo(), leaving the
     * current path open.
     */
    private float[] flushArcCoordinateLineTo(int x, int y, int width,
                                             int height, int startAngle,
                                             int arcAngle) {

        float[] coords =
            queryArcCoordinate(x, y, width, height, startAngle, arcAngle);
        performTransformation(coords);

        // lineTo joins the arc start to the current point, so a path must already be open. quadTo
        // then runs at offsets 2, 6, 10, ..., one call per 4 floats.
        mGen.lineTo(coords, 0);
        for (int i = 2; i < coords.length; i = i + 4)
            mGen.quadTo(coords, i);
        return coords;
    }

    private float[] flushArcCoordinateMoveTo(int x, int y, int width,
                                             int height, int startAngle,
                                             int arcAngle) {

        float[] coords =
            queryArcCoordinate(x, y, width, height, startAngle, arcAngle);
        performTransformation(coords);
        // Starts a new subpath at the arc start instead of joining the current point.
        mGen.moveTo(coords, 0);
        for (int i = 2; i < coords.length; i = i + 4)
            mGen.quadTo(coords, i);
        return coords;
    }

    private void flushRoundRectCoordinate(int x, int y, int width, int height,
                                          int arcWidth, int arcHeight) {
        int w = width;
        int h = height;
        int aw = arcWidth;
        int ah = arcHeight;

        //start point
        float[] xy0 = new float[] { 0f, 0f };


        // Each corner is an arc inside a box arcWidth by arcHeight, so arcWidth and arcHeight
        // are corner diameters. Example: arcWidth 10 gives a corner box 10 units wide. Corners run
        // top left, bottom left, bottom right, top right, and each is joined to the previous one
        // by the lineTo at its arc start.
        float[] coords =
            flushArcCoordinateMoveTo(x, y, aw, ah, 90, 90);
        // The start point is saved after transformation, so the final lineTo returns to it in page
        // units without transforming it again.
        xy0[0] = coords[0];
        xy0[1] = coords[1];
        coords =
                flushArcCoordinateLineTo(x, y + h - ah, aw, ah, 180,
                                         90); //bottomleft
        coords =
                flushArcCoordinateLineTo(x + w - aw, y + h - ah, aw,
                                         ah, 270, 90); //bottomright

        coords =
                flushArcCoordinateLineTo(x + w - aw, y, aw, ah, 0,
                                         90); //topright
        // Closes the outline along the left edge back to the top-left arc start; the caller then
        // sends endDrawPath or endFillPath.
        mGen.lineTo(xy0, 0);
    }

    /**
     * Stroked as an open path, so neither a chord nor radii are drawn.
     */
    public void drawArc(int x, int y, int width, int height, int startAngle,
                        int arcAngle) {
        flushArcCoordinateMoveTo(x, y, width, height, startAngle, arcAngle);
        mGen.endDrawPath(false);
    }

    /**
     * A full arc with a 360-degree span from angle 0, stroked as an open path.
     */
    public void drawOval(int x, int y, int width, int height) {
        flushArcCoordinateMoveTo(x, y, width, height, 0, 360);
        mGen.endDrawPath(false);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        //do not consider xor mode
        float[] xy = array2in1(xPoints, yPoints, nPoints);
        performTransformation(xy);
        // A closed path, so the last point joins the first.
        drawPath(xy, nPoints, true);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {

        float[] xy = array2in1(xPoints, yPoints, nPoints);
        performTransformation(xy);
        drawPath(xy, nPoints, false);
    }

    public void drawRect(int x, int y, int width, int height) {

        // createRect gives the four corners as 8 floats; moveTo at 0 and lineTo at 2, 4 and 6
        // trace them, and endDrawPath(true) adds the closing edge.
        float[] p = XDOGraphics2DHelper.createRect(null, x, y, width, height);
        performTransformation(p);
        mGen.moveTo(p, 0);
        mGen.lineTo(p, 2);
        mGen.lineTo(p, 4);
        mGen.lineTo(p, 6);
        mGen.endDrawPath(true);
    }

    public void drawRoundRect(int x, int y, int width, int height,
                              int arcWidth, int arcHeight) {
        flushRoundRectCoordinate(x, y, width, height, arcWidth, arcHeight);
        mGen.endDrawPath(false);
    }

    /**
     * Draws a path through the points, closed if closePath is set.
     */
    private void drawPath(float[] xy, int numPoints, boolean closePath) {
        // No points means nothing is sent. Example: 3 points give moveTo at 0 and lineTo at 2 and
        // 4, stopping before index 6.
        if (numPoints <= 0)
            return;
        mGen.moveTo(xy, 0);
        for (int i = 2; i < numPoints * 2; i += 2) {
            mGen.lineTo(xy, i);
        }
        mGen.endDrawPath(closePath);
    }


    /**
     * Strokes the outline in page units: matrix first, then the offset; the iterator below uses
     * identity because the shape is already transformed.
     */
    public void draw(Shape s) {
        // transform shape first
        s = mMatrix.createTransformedShape(s);
        s =
                AffineTransform.getTranslateInstance(mCurRenderRegion.getX(),
                                                     mCurRenderRegion.getY()).createTransformedShape(s);

        PathIterator p = s.getPathIterator(new AffineTransform());
        processDrawShape(p);
    }

    private void processDrawShape(PathIterator p) {
        float[] coords = new float[6];
        while (!p.isDone()) {
            switch (p.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
                mGen.moveTo(coords, 0);
                break;
            case PathIterator.SEG_LINETO:
                mGen.lineTo(coords, 0);
                break;
            case PathIterator.SEG_QUADTO:
                mGen.quadTo(coords, 0);
                break;
            case PathIterator.SEG_CUBICTO:
                mGen.cubicTo(coords, 0);
                break;
            // Each close strokes its subpath at once, so a shape with several closed subpaths is
            // stroked piece by piece. The endDrawPath(false) after the loop ends whatever open
            // path is left.
            case PathIterator.SEG_CLOSE:
                mGen.endDrawPath(true);
                break;
            }
            p.next();
        }

        mGen.endDrawPath(false);
    }


    public void fill(Shape s) {
        // transform shape first
        s = mMatrix.createTransformedShape(s);
        s =
                AffineTransform.getTranslateInstance(mCurRenderRegion.getX(),
                                                     mCurRenderRegion.getY()).createTransformedShape(s);

        PathIterator p = s.getPathIterator(new AffineTransform());
        processFillShape(p);
    }

    private void processFillShape(PathIterator p) {
        float[] coords = new float[6];

        // Maps the PathIterator rule to a generator code: non-zero becomes 1 and even-odd 0. The
        // fill methods below pass these same codes.
        int windingRule = p.getWindingRule();
        switch (windingRule) {
        case PathIterator.WIND_NON_ZERO:
            windingRule = 1;
            break;
        default:
            windingRule = 0;
            break;
        }

        while (!p.isDone()) {
            switch (p.currentSegment(coords)) {
            case PathIterator.SEG_MOVETO:
                mGen.moveTo(coords, 0);
                break;
            case PathIterator.SEG_LINETO:
                mGen.lineTo(coords, 0);
                break;
            case PathIterator.SEG_QUADTO:
                mGen.quadTo(coords, 0);
                break;
            case PathIterator.SEG_CUBICTO:
                mGen.cubicTo(coords, 0);
                break;
            // Close segments send nothing; all subpaths are filled together by the single
            // endFillPath.
            case PathIterator.SEG_CLOSE:
                break;
            }
            p.next();
        }
        mGen.endFillPath(windingRule);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle,
                        int arcAngle) {
        // Integer division places the center as the arc code does: width 11 at x 0 gives center x
        // 5.
        float[] center = new float[] { x + (width / 2), y + (height / 2) };
        float[] coords =
            queryArcCoordinate(x, y, width, height, startAngle, arcAngle);
        performTransformation(center);
        performTransformation(coords);
        // The path runs from the center straight to the arc start, along the arc and back to the
        // center, and is filled with code 0, the even-odd rule in processFillShape's mapping.
        mGen.moveTo(center, 0);
        mGen.lineTo(coords, 0);
        for (int i = 2; i < coords.length; i = i + 4)
            mGen.quadTo(coords, i);
        mGen.lineTo(center, 0);
        mGen.endFillPath(0);
    }

    public void fillOval(int x, int y, int width, int height) {
        float[] coords = queryArcCoordinate(x, y, width, height, 0, 360);
        performTransformation(coords);
        mGen.moveTo(coords, 0);
        for (int i = 2; i < coords.length; i = i + 4)
            mGen.quadTo(coords, i);
        // The lineTo back to the first arc point closes the outline before the even-odd fill.
        mGen.lineTo(coords, 0);
        mGen.endFillPath(0);
    }


    private void fillPath(float[] xy, int numPoints, int windRule) {
        if (numPoints <= 0)
            return;
        mGen.moveTo(xy, 0);
        for (int i = 2; i < numPoints * 2; i += 2) {
            mGen.lineTo(xy, i);
        }
        mGen.endFillPath(windRule);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {

        float[] xy = array2in1(xPoints, yPoints, nPoints);
        performTransformation(xy);
        // Code 1 fills with the non-zero rule.
        fillPath(xy, nPoints, 1);
    }

    public void fillRect(int x, int y, int width, int height) {
        float[] p = XDOGraphics2DHelper.createRect(null, x, y, width, height);
        performTransformation(p);
        mGen.moveTo(p, 0);
        mGen.lineTo(p, 2);
        mGen.lineTo(p, 4);
        mGen.lineTo(p, 6);
        // Code 0 fills with the even-odd rule.
        mGen.endFillPath(0);
    }

    public void fillRoundRect(int x, int y, int width, int height,
                              int arcWidth, int arcHeight) {
        flushRoundRectCoordinate(x, y, width, height, arcWidth, arcHeight);
        // Code 1 fills with the non-zero rule, over the same outline that drawRoundRect strokes.
        mGen.endFillPath(1);
    }

    /**
     * Splits the text into runs with the same color, font and size and draws each run with
     * drawString(String), moving x by each run's width. Character replacements are drawn as
     * graphics between runs.
     */
    public void drawString(AttributedCharacterIterator iterator, float x,
                           float y) {

        //push current font and color
        Font oFont = this.getFont();
        Color oColor = this.getColor();
        // Runs are compared against cur_Font and cur_Color, which start as the current font
        // without a transform and as black.
        Font cur_Font = oFont.deriveFont(new AffineTransform());
        Color cur_Color = Color.BLACK;

        StringBuffer cur_TextBuffer = new StringBuffer();

        // All runs share the baseline y; only x advances.
        for (char c = iterator.first(); c != CharacterIterator.DONE;
             c = iterator.next()) {
            //get current status;
            Map maps = iterator.getAttributes();
            Paint attrForeGround = (Paint)maps.get(TextAttribute.FOREGROUND);
            GraphicAttribute attrCharReplacement =
                (GraphicAttribute)maps.get(TextAttribute.CHAR_REPLACEMENT);
            Font attrFont = (Font)maps.get(TextAttribute.FONT);
            Float attrSize = (Float)maps.get(TextAttribute.SIZE);
            //check status change and render prev buffer and set font; and color
            boolean eqForeGround =
                attrForeGround == null ? true : cur_Color.equals(attrForeGround);
            boolean eqFont =
                attrFont == null ? true : cur_Font.equals(attrFont);
            boolean eqSize =
                attrSize == null ? true : cur_Font.getSize2D() == attrSize.floatValue();
            // A missing attribute counts as equal, so a char without FOREGROUND, FONT or SIZE
            // keeps what is current.
            boolean isAllEqual = eqFont && eqSize && eqForeGround;
            // A buffer longer than 100000 chars is drawn before the next char is added, which caps
            // the size of a single drawText call.
            boolean isTextOverFlow =
                cur_TextBuffer.length() > (10 * 10 * 1000);
            boolean isCharReplacement = attrCharReplacement != null;
            // A character replacement always forces a flush, even when the attributes are equal,
            // so its graphic lands after the text before it.
            boolean bRenderPrev =
                !isAllEqual || isCharReplacement || isTextOverFlow;

            if (bRenderPrev) {
                if (cur_TextBuffer.length() != 0) {
                    drawString(cur_TextBuffer.toString(), x, y);
                    // The next run starts where this one ends, measured with the metrics of the
                    // font this run was drawn with.
                    x +=
                            mGraphics2D.getFontMetrics().stringWidth(cur_TextBuffer.toString());
                    //reuse string buffer
                    cur_TextBuffer.delete(0, cur_TextBuffer.length());

                }
                //set Font
                if (!eqForeGround) {
                    // A FOREGROUND that is not a Color throws ClassCastException here.
                    cur_Color = (Color)attrForeGround;
                    this.setColor(cur_Color);
                }
                // Size is applied before FONT, so when both differ the FONT attribute wins: a FONT
                // of size 10 with a SIZE of 14 ends at size 10.
                if (!eqSize) {
                    cur_Font = cur_Font.deriveFont(attrSize.floatValue());
                    this.setFont(cur_Font);
                }
                if (!eqFont) {
                    cur_Font = attrFont;
                    this.setFont(attrFont);
                }
                if (attrCharReplacement != null) {
                    // The graphic is drawn through this context at the pen position and x moves by
                    // its bounds width; its char is not added to the text.
                    attrCharReplacement.draw(this, x, y);
                    x += attrCharReplacement.getBounds().getWidth();
                }

                bRenderPrev = false;
            }
            //end render string
            //accumulate new char
            boolean bAccChar = attrCharReplacement == null;
            if (bAccChar)
                cur_TextBuffer.append(c);

        }
        // The last run is drawn; x is not advanced because nothing follows.
        if (cur_TextBuffer.length() != 0) {
            drawString(cur_TextBuffer.toString(), x, y);
        }
        //pop current font and color
        this.setFont(oFont);
        // Both restores go through the setters, so the generator gets the old font and color back
        // as well.
        this.setColor(oColor);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float)x, (float)y);
    }

    public void drawString(String s, float x, float y) {
        double[] flatmatrix = new double[6];
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        // at maps (0, 0) to the transformed (x, y) shifted by the region offset, so the text
        // starts at the origin of the generator transform.
        at.preConcatenate(mMatrix);
        at.preConcatenate(AffineTransform.getTranslateInstance(mCurRenderRegion.getX(),
                                                               mCurRenderRegion.getY()));
        // Example: identity matrix, region (5, 0), x 10 and y 20 give [1, 0, 0, 1, 15, 20], so
        // drawText starts at page point (15, 20).
        at.getMatrix(flatmatrix);
        //negate the shear terms
        flatmatrix[1] = -flatmatrix[1];
        flatmatrix[2] = -flatmatrix[2];
        // This startTransform is matched by the endTransform after the one drawText.
        mGen.startTransform(flatmatrix);
        mGen.drawText(s);
        mGen.endTransform();
    }

    public void drawString(String s, int x, int y) {

        drawString(s, (float)x, (float)y);
    }

    /**
     * Returns the stored path itself, not a copy, so a caller changing it changes the recorded
     * clip but sends nothing to the generator.
     */
    public Shape getClip() {
        return mClip;
    }

    /**
     * Goes through setClip(Shape), so the matrix and offset apply, unlike clipRect.
     */
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    public Rectangle getClipBounds() {
        return (mClip == null) ? null : mClip.getBounds();
    }

    /**
     * Copies the clip bounds into r and returns it; with no clip, r is returned unchanged. A null
     * r always ends in NullPointerException: thrown explicitly when there is no clip, and by the
     * field writes otherwise.
     */
    public Rectangle getClipBounds(Rectangle r) {
        Rectangle clipRect = getClipBounds();

        if (clipRect != null) {
            r.x = clipRect.x;
            r.y = clipRect.y;
            r.width = clipRect.width;
            r.height = clipRect.height;
        } else if (r == null) {
            throw new NullPointerException("null rectangle parameter");
        }
        return r;

    }

    /**
     * The font is read from the shadow; the generator only receives the converted font from
     * setFont.
     */
    public Font getFont() {
        return mGraphics2D.getFont();
    }

    /**
     * Converts the font to the generator's type and sends it, then records the AWT font in the
     * shadow so that getFont and the metrics match.
     */
    public void setFont(Font awtFont) {
        oracle.xdo.common.font.Font f =
            XDOGraphics2DHelper.convertToXdoFont(mGen, awtFont);
        mGen.setFont(f);
        mGraphics2D.setFont(awtFont);
    }

    /**
     * Metrics come from the shadow image context; drawString(AttributedCharacterIterator) uses
     * them to place its runs.
     */
    public FontMetrics getFontMetrics(Font f) {
        return mGraphics2D.getFontMetrics(f);
    }

    public FontRenderContext getFontRenderContext() {
        return mGraphics2D.getFontRenderContext();
    }

    public Stroke getStroke() {
        return mGraphics2D.getStroke();
    }

    private void applyStroke(BasicStroke bs) {
        float[] dashArray = bs.getDashArray();
        float dashPhase = bs.getDashPhase();
        float lw = bs.getLineWidth();
        int lj = bs.getLineJoin();
        int lc = bs.getEndCap();
        // The miter limit is scaled by 0.22 before it is sent: the BasicStroke default of 10
        // becomes 2.2.
        float ml =
            (float)0.22 * bs.getMiterLimit(); //scaled miter limit


        // AWT cap constants map to the generator codes butt 0, round 1 and square 2; an unknown
        // value is logged and sent unmapped.
        switch (lc) {
        case BasicStroke.CAP_BUTT:
            lc = 0;
            break;
        case BasicStroke.CAP_ROUND:
            lc = 1;
            break;
        case BasicStroke.CAP_SQUARE:
            lc = 2;
            break;
        default:
            Logger.log("XDOGraphics2D.applyStroke: stroke end cap not supported. Type #" +
                       lc, 6);
            break;
        }
        // Joins map to miter 0, round 1 and bevel 2, with the same logging for unknown values.
        switch (lj) {
        case BasicStroke.JOIN_BEVEL:
            lj = 2;
            break;
        case BasicStroke.JOIN_MITER:
            lj = 0;
            break;
        case BasicStroke.JOIN_ROUND:
            lj = 1;
            break;
        default:
            Logger.log("XDOGraphics2D.applyStroke: line join not supported. Type #" +
                       lj, 6);
            break;
        }
        mGen.setLineWidth(lw);
        mGen.setLineJoin(lj);
        mGen.setMiterLimit(ml);
        mGen.setLineCap(lc);
        // The dash array is null for a solid line; it and the phase are sent as BasicStroke
        // reports them.
        mGen.setDashPattern(dashArray, dashPhase);

    }

    /**
     * null becomes a 1-unit butt, bevel stroke with miter limit 1, as in the constructor. Any
     * Stroke other than BasicStroke throws ClassCastException before the shadow is updated.
     */
    public void setStroke(Stroke s) {
        if (s == null) {
            s =
                    new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                                    1f);
        }
        applyStroke((BasicStroke)s);
        mGraphics2D.setStroke(s);
    }


    /**
     * Logged and kept only in the shadow; output sent to the generator does not change.
     */
    public void setXORMode(Color c1) {
        Logger.log("XDOGraphics2D.setXORMode not supported.", 6);
        mGraphics2D.setXORMode(c1);
    }


    /**
     * null is ignored. A Color also goes to the generator through setColor; any other paint is
     * stored only in the shadow, and the generator keeps its last color.
     */
    public void setPaint(Paint paint) {
        if (paint == null)
            return;
        if (paint instanceof Color) {
            setColor((Color)paint);
        }
        mGraphics2D.setPaint(paint);
        return;
    }


    public void setPaintMode() {
        Logger.log("XDOGraphics2D.setPaintMode not supported.",
                   6);
        mGraphics2D.setPaintMode();
    }


    /**
     * Alpha is sent as the 0 to 255 component, then RGB; a null color throws NullPointerException
     * before anything is sent.
     */
    public void setColor(Color c) {
        mGen.setAlpha(c.getAlpha());
        mGen.setColor(c.getRed(), c.getGreen(), c.getBlue());
        mGraphics2D.setColor(c);
    }
    public Color getColor() {
        return mGraphics2D.getColor();
    }
    public Paint getPaint() {
        return mGraphics2D.getPaint();
    }
    public Color getBackground() {
        return mGraphics2D.getBackground();
    }

    /**
     * The background is kept only in the shadow, for getBackground.
     */
    public void setBackground(Color color) {
        mGraphics2D.setBackground(color);
    }

    public Composite getComposite() {
        return mGraphics2D.getComposite();
    }

    public void setComposite(Composite comp) {
        //only the alpha of an AlphaComposite is used, for images
        if (comp instanceof AlphaComposite) {
            AlphaComposite c = (AlphaComposite)comp;
            // Kept for drawImage only; vector drawing uses the color's alpha.
            mImageAlpha = c.getAlpha();
        }

        mGraphics2D.setComposite(comp);
    }
    /**
     * A null key or value is dropped instead of being passed to the shadow.
     */
    public void setRenderingHint(RenderingHints.Key hintKey,
                                 Object hintValue) {
        if (hintValue == null)
            return;

        else if (hintKey == null)
            return;
        mGraphics2D.setRenderingHint(hintKey, hintValue);
    }
    /**
     * null is logged at level 1 and leaves the current hints in place.
     */
    public void setRenderingHints(Map hints) {
        if (hints == null) {
            Logger.log("XDOGraphics2D.setRenderingHints((Map) null) detected.",
                       1);
            return;
        }

        mGraphics2D.setRenderingHints(hints);
    }
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return mGraphics2D.getRenderingHint(hintKey);
    }
    public RenderingHints getRenderingHints() {
        return mGraphics2D.getRenderingHints();
    }
    public void addRenderingHints(Map hints) {
        mGraphics2D.addRenderingHints(hints);
    }

    /**
     * Cloning means later changes to the caller's transform do not move this context; null resets
     * the matrix to identity in place.
     */
    public void setTransform(AffineTransform Tx) {
        if (Tx == null) {
            mMatrix.setToIdentity(); //clear transform
        } else
            mMatrix = (AffineTransform)Tx.clone();
    }

    public void shear(double shx, double shy) {
        mMatrix.shear(shx, shy);
    }

    /**
     * Concatenation applies Tx to user coordinates before the existing matrix, as translate,
     * rotate, scale and shear do. Example: scale(2, 2) then translate(10, 0) maps (0, 0) to (20,
     * 0).
     */
    public void transform(AffineTransform Tx) {
        mMatrix.concatenate((AffineTransform)Tx.clone());
    }

    public void translate(double tx, double ty) {
        mMatrix.concatenate(AffineTransform.getTranslateInstance(tx, ty));
    }

    public void translate(int x, int y) {
        translate((double)x, (double)y);
    }

    public void rotate(double theta) {
        mMatrix.concatenate(AffineTransform.getRotateInstance(theta));
    }

    public void rotate(double theta, double x, double y) {
        mMatrix.concatenate(AffineTransform.getRotateInstance(theta, x, y));
    }

    public void scale(double sx, double sy) {
        mMatrix.concatenate(AffineTransform.getScaleInstance(sx, sy));
    }

    /**
     * Returns a copy, so the caller cannot change mMatrix through it.
     */
    public AffineTransform getTransform() {
        return (mMatrix == null) ? null : (AffineTransform)mMatrix.clone();
    }


    /**
     * Use current transform and shift to the region
     * @param p x,y pairs, transformed in place
     */
    private void performTransformation(float[] p) {
        // Points become M(p) + offset. The region offset is added after the matrix, in page
        // units, as in draw(). Example: a scale of 2, offset (10, 0) and point (1, 1) give
        // (12, 2).
        int numPoints = p.length >> 1;
        // An odd-length array keeps its last value untouched, because only length / 2 points are
        // transformed.
        double rX = mCurRenderRegion.getX();
        double rY = mCurRenderRegion.getY();
        AffineTransform at = AffineTransform.getTranslateInstance(rX, rY);
        // Concatenating mMatrix after the translation makes the matrix act first and the offset
        // second.
        at.concatenate(mMatrix);
        at.transform(p, 0, p, 0, numPoints);
    }
}
