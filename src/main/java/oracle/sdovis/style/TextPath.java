/*
 * Lays a text string along a polyline Shape glyph by glyph and returns the moved glyph outlines as
 * one Shape. getCandidates splits the straight segments of the path into CandidateRuns, and each
 * run offers three starting choices. The Graphics2D overload of putTextOnPath tries those choices,
 * and the array overload places the glyphs: it flips the run if needed, builds a GlyphVector and
 * passes each segment to processSegment, which rotates and places glyphs until all fit or the
 * attempt aborts. glyphVector, nGlyphs and glyphTransform are instance fields shared by these two
 * methods, and the bean's vertical-alignment hint may be swapped during an attempt and restored
 * afterwards. Glyph boxes are tested against the caller's RectArray and added to it only when a
 * whole attempt succeeds.
 */
package oracle.sdovis.style;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.LabelingHints;
import oracle.mapviewer.share.style.TextStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.util.RectArray;
import oracle.sdovis.util.ShapeUtil;

public class TextPath
{
    private static Logger log = LogFactory.
        getLogger( LogFactory.LoggerEnum.SDOVIS );

    /**
     * Built with an identity transform, antialiasing on and fractional metrics off; both the
     * ascent and every glyph vector use it, so their metrics agree.
     */
    static final FontRenderContext frc = new FontRenderContext( null, true, false );
    private TextStyleModel bean;
    private TextStyleModifiers textMods = null;
    private Font font;
    /**
     * The array overload of putTextOnPath sets glyphVector and nGlyphs on each call, and
     * processSegment reads them, so processSegment must only run inside that call.
     */
    private GlyphVector glyphVector;
    private int nGlyphs;
    private AffineTransform transform = new AffineTransform();
    /**
     * Reused for every glyph; processSegment resets it to identity before building each glyph's
     * transform.
     */
    private AffineTransform glyphTransform = new AffineTransform();   
    /**
     * Ascent of the font at its effective size; CandidateRuns.append merges a new vertex into the
     * previous one when they are closer than half of this.
     */
    private double ascent;
    
    public TextPath(TextStyleModel tsm, TextStyleModifiers textMods1)
    {
        bean = tsm;
        textMods = textMods1;
        font = bean.getFont();
        Font currentFont = bean.getFont();
        // The modifiers' font size replaces the model's size but keeps its family and style, the
        // same rule putTextOnPath uses, so the ascent matches the glyphs that are drawn.
        if( textMods1 != null )
            currentFont = new Font( font.getFamily(),
                                    font.getStyle(),
                                    textMods1.getFontSize()
                                  );
        ascent = currentFont.getLineMetrics("ljqLJQ", frc).getAscent();
    }

    public TextStyleModifiers getTextStyleModifiers()
    {
        return textMods;
    }

    public double getAscent()
    {
        return ascent;
    }

    public TextStyleModel getBean()
    {
        return bean;
    }

    public void setBean( TextStyleModel bean )
    {
        this.bean = bean;
    }

    public FontRenderContext getFrc()
    {
        return frc;
    }

    /**
     * Builds candidate runs from linearGeom, tries up to three start choices per run and appends
     * each successful placement to sh. If no run accepts the text and allowModeEngaged is set, it
     * returns a straight layout at the centre of the bounds instead of a path.
     */
    public Shape putTextOnPath( Graphics2D g2d,
                                Shape linearGeom,
                                String txt,
                                double minLen,
                                RectArray mbrs,
                                boolean allowModeEngaged,
                                boolean just1 )
    {
        boolean done = false;
        GeneralPath sh = new GeneralPath();
        CandidateRuns[] runs = getCandidates( linearGeom, minLen );
        // With just1 the loop stops after the first run that places the text; otherwise every run
        // is tried and each success adds another copy of the label.
        for( int i = 0; i < runs.length && ( !done || !just1 ); i++ )
        {
            CandidateRuns crs = runs[i];
            // Runs with at most one vertex, or shorter than minLen, cannot hold the text, so they
            // are skipped.
            if( crs.size <= 1 || crs.length < minLen )
                continue;
            int idxOfLast = -1;
            // Choices are tried in the order: single long segment (indexes[0]), run centred on its
            // length (indexes[1]), then the run start (indexes[2]).
            for( int j = 0; j < 3; j++ )
            {
                int idx = crs.indexes[j];
                // -1 marks a choice that does not exist; a start equal to the one just tried is
                // skipped so the same placement is not repeated.
                if( idx >= 0 && idx != idxOfLast )
                {
                    idxOfLast = idx;
                    
                    Shape oneRunOnLinear =
                        putTextOnPath( crs.xs,
                                       crs.ys,
                                       idx,
                                       crs.numPoints[j],
                                       txt,
                                       mbrs,
                                       allowModeEngaged );
                    if( oneRunOnLinear != null )
                    {
                        done = true;
                        sh.append( oneRunOnLinear, false );
                        // One successful choice per run is enough; the remaining choices for this
                        // run are not tried.
                        break;
                    }
                }
            }
        }
        if( !done )
        {
            // The fallback runs only when no run placed the text; without allowModeEngaged the
            // method returns the empty sh.
            if( allowModeEngaged )
            {
                Rectangle2D mbr = linearGeom.getBounds2D();
                int x = (int)mbr.getCenterX();
                int y = (int)mbr.getCenterY();
                double[] endPts = ShapeUtil.getEndPoints( linearGeom );
                double rotationAngle = 0.0;
                // endPts holds x1, y1, x2, y2, so the label is rotated to the chord from the first
                // end point to the last; if there are no end points it stays horizontal.
                if( endPts != null )
                    rotationAngle = Math.atan2( endPts[3]-endPts[1], 
                                                endPts[2]-endPts[0] );
                return StyleText.getLayout( g2d,
                                            txt,
                                            x,
                                            y,
                                            LabelingHints.VALUE_OPOINT_HALIGN_CENTER,
                                            rotationAngle, 
                                            5,
                                            bean,
                                            textMods );
            }
        }
        return sh;
    }

    /**
     * Holds one connected chain of vertices, its total length and up to three start choices, as a
     * start index and a point count for each.
     */
    class CandidateRuns
    {
        float[] xs, ys;
        int[] indexes;
        int[] numPoints;
        int size;
        double length;

        public CandidateRuns()
        {
            // indexes[0] and indexes[1] default to -1 (no choice); indexes[2] is always vertex 0,
            // and its numPoints stays 0 until setStartingIndexes finds a fitting length.
            indexes = new int[3];
            indexes[0] = -1;
            indexes[1] = -1;
            indexes[2] = 0;
            numPoints = new int[3];
            numPoints[0] = 0;
            numPoints[1] = 0;
            numPoints[2] = 0;
            size = 0;
        }

        public CandidateRuns( int holdPts )
        {
            this();
            xs = new float[holdPts];
            ys = new float[holdPts];
        }

        /**
         * Adds a vertex. Near points are merged, and a segment longer than reqLen gets an extra
         * vertex so that it can become choice 0.
         */
        public void append( float x, float y, double reqLen )
        {
            if( size >= 1 )
            {
                double dist = Point2D.distance( xs[size-1], ys[size-1],
                                                x, y );
                // A vertex closer than half the ascent replaces the last one, so very short
                // segments do not change the glyph angle.
                if( dist < ascent*0.5 )
                {
                    xs[size-1] = x;
                    ys[size-1] = y;
                    return;
                }
                // Example: last vertex (0,0), new vertex (100,0), reqLen 60: extra is 20, so a
                // vertex is added at (18,0) and then (100,0). Choice 0 is the 82-unit segment
                // starting at 18, which leaves the text about centred.
                if( dist > reqLen )
                {
                    double nx = (x-xs[size-1])/dist;
                    double ny = (y-ys[size-1])/dist;
                    double extra = (dist-reqLen)/2.0;
                    float nX = (float)(xs[size-1]+nx*(extra-2.0));
                    float nY = (float)(ys[size-1]+ny*(extra-2.0));
                    ensureCapacity( size+1 );
                    // Only the most recent long segment is kept as choice 0, and its two points
                    // are the inserted vertex and the one that follows.
                    indexes[0] = size;
                    numPoints[0] = 2;
                    xs[size] = nX;
                    ys[size++] = nY;
                }
            }
            ensureCapacity( size+1 );
            xs[size] = x;
            ys[size++] = y;
        }

        /**
         * Stores the polyline length in the length field, which setStartingIndexes and the outer
         * putTextOnPath read.
         */
        public double getLength()
        {
            if( size == 0 )
                return 0.0;
            length = 0.0;
            float xOfPrevVtx = xs[0];
            float yOfPrevVtx = ys[0];
            float xOfPrevSeg = 0.0f;
            float yOfPrevSeg = 0.0f;
            for( int i = 1; i < size; i++ )
            {
                float xx = xs[i];
                float yy = ys[i];
                length += Point2D.distance( xOfPrevVtx, yOfPrevVtx,
                                            xx, yy );
                xOfPrevVtx = xx;
                yOfPrevVtx = yy;
            }
            return length;
        }
        
        /**
         * Grows both arrays to holdPoints + GROW_SIZE when xs is null or not longer than
         * holdPoints, and copies only the first size entries.
         */
        public void ensureCapacity( int holdPoints )
        {
            if( xs != null && xs.length > holdPoints )
                return;  // just grow on demand
            float[] newXs = new float[holdPoints +
                                      TextPath.GROW_SIZE];
            if( xs != null )
                System.arraycopy( xs,
                                  0,
                                  newXs,
                                  0,
                                  size );
            xs = newXs;
            float[] newYs = new float[holdPoints +
                                      TextPath.GROW_SIZE];
            if( ys != null )
                System.arraycopy( ys,
                                  0,
                                  newYs,
                                  0,
                                  size );
            ys = newYs;
        }
      
        /**
         * Sets choice 1 (centred) and the point count for choice 2. Example: cumulative vertex
         * distances 0, 30, 70, 100 with reqLen 40 give extra 30, start vertex 1, end vertex 2
         * (numPoints[1]=2), and numPoints[2]=3.
         */
        public void setStartingIndexes( double reqLen )
        {
            if( xs == null || ys == null )
            {
                indexes[1] = -1;
                return;
            }
            // length is 0 until getLength runs, so it is computed lazily on the first call.
            if( length <= 0.0 )
                getLength();
            // When the run is shorter than reqLen, numPoints[2] also stays 0, so the array
            // overload rejects choice 2 as well.
            if( length < reqLen )
            {
                indexes[1] = -1;
                return;
            }
            double extra = (length - reqLen)/2.0;
            indexes[1] = findStartVertexForOffset( extra );
            numPoints[1] = findEndVertexForOffset( extra + reqLen ) -
                indexes[1] + 1;
            numPoints[2] = findEndVertexForOffset( reqLen ) + 1;
        }

        /**
         * Returns the vertex that begins the segment containing offset, or the vertex lying
         * exactly at it; -1 if the run never reaches offset.
         */
        private int findStartVertexForOffset( double offset )
        {
            if( xs == null || ys == null )
                return -1;
            double xyDists = 0.0;
            float xOfPrevVtx = xs[0];
            float yOfPrevVtx = ys[0];
            float xOfPrevSeg = 0.0f;
            float yOfPrevSeg = 0.0f;
            for( int i = 1; i < size; i++ )
            {
                float xx = xs[i];
                float yy = ys[i];
                xyDists += Point2D.distance( xOfPrevVtx, yOfPrevVtx,
                                             xx, yy );
                if( xyDists > offset )
                    return i-1;
                else if( xyDists == offset )
                    return i;
                xOfPrevVtx = xx;
                yOfPrevVtx = yy;
            }
            return -1;
        }

        /**
         * Returns the first vertex at or beyond offset; if the run is shorter than offset it
         * returns the last vertex.
         */
        private int findEndVertexForOffset( double offset )
        {
            double xyDists = 0.0;
            float xOfPrevVtx = xs[0];
            float yOfPrevVtx = ys[0];
            float xOfPrevSeg = 0.0f;
            float yOfPrevSeg = 0.0f;
            for( int i = 1; i < size; i++ )
            {
                float xx = xs[i];
                float yy = ys[i];
                xyDists += Point2D.distance( xOfPrevVtx, yOfPrevVtx,
                                             xx, yy );
                if( xyDists >= offset )
                    return i;
                xOfPrevVtx = xx;
                yOfPrevVtx = yy;
            }
            return size-1;
        }        
    }
    
    static int GROW_SIZE = 32;

    public int getGROW_SIZE()
    {
        return GROW_SIZE;
    }
    
    /**
     * Walks the path segments without flattening; quadratic, cubic and close segments are ignored,
     * so only MOVETO and LINETO points form runs.
     */
    private CandidateRuns[] getCandidates( Shape linearGeom,
                                           double reqLen )
    {
        Vector candidates = null;
        PathIterator pathIt = linearGeom.getPathIterator( null );
        int segIdx = 0;
        float[] coords = new float[6];
        float xOfCurrSegPt = 0.0f, yOfCurrSegPt = 0.0f;
        float xOfPrevSegPt = 0.0f, yOfPrevSegPt = 0.0f;
        double xyDists = 0.0;
        CandidateRuns runs = new CandidateRuns();
        for( ; !pathIt.isDone(); pathIt.next() )
        {
            switch( pathIt.currentSegment(coords) )
            {
            case PathIterator.SEG_MOVETO:
                xOfCurrSegPt = coords[0];
                yOfCurrSegPt = coords[1];
                // A MOVETO that lands exactly on the previous LINETO end point continues the
                // current run, so touching subpaths join into one candidate.
                if( segIdx == 0 ) // nothing to finalize
                {
                    runs.append( xOfCurrSegPt, yOfCurrSegPt, reqLen );
                }
                else if( xOfCurrSegPt != xOfPrevSegPt ||
                         yOfCurrSegPt != yOfPrevSegPt )
                {
                    // get ready for a new series of candidates
                    runs.setStartingIndexes( reqLen );
                    // The finished run is closed out with its start choices before a fresh run
                    // begins at the new MOVETO point.
                    if( candidates == null )
                        candidates = new Vector(1);
                    candidates.add( runs );
                    runs = new CandidateRuns();
                    runs.append( xOfCurrSegPt, yOfCurrSegPt, reqLen );
                }
                break;
            case PathIterator.SEG_LINETO:
                xOfPrevSegPt = coords[0];
                yOfPrevSegPt = coords[1];
                runs.append( xOfPrevSegPt, yOfPrevSegPt, reqLen );
                break;
            }
            segIdx++;
        }
        // The last run is always returned, even if it has fewer than two points; the caller
        // filters these out by size.
        runs.setStartingIndexes( reqLen );
        if( candidates == null )
        {
            return new CandidateRuns[]{ runs };
        }
        candidates.add( runs );
        return (CandidateRuns[])candidates.toArray(
            new CandidateRuns[candidates.size()]
            );
    }

    /**
     * Places txt on npoints vertices of xs/ys starting at start, one segment at a time. It returns
     * the glyph path on success and null when the text does not fit, conflicts with mbrs or
     * throws.
     */
    public Shape putTextOnPath( float[] xs,
                                float[] ys,
                                int start,
                                int npoints,
                                String txt,
                                RectArray mbrs,
                                boolean accomodateAllText )
    {
        // A run with at most one point has no segment to follow.
        if( npoints <= 1 )
            return null;

        // Flip the run in place so the text is not drawn upside down.
        boolean reorientInPlace = ensureUpRight( xs, ys, start, npoints );
        Object tmpHint = null;
        // When the run is flipped and smart path following is on, TOP and BOTTOM alignment are
        // swapped on the bean for this attempt; the finally block puts the original hint back.
        if( reorientInPlace && bean.isSmartPathFollowing() )
        {
            tmpHint = bean.getLabelingHint( LabelingHints.KEY_LINE_VALIGN );
            if( tmpHint != null )
            {
                if( tmpHint == LabelingHints.VALUE_LINE_VALIGN_BOTTOM )
                {
                    bean.setLabelingHint( LabelingHints.KEY_LINE_VALIGN,
                                          LabelingHints.VALUE_LINE_VALIGN_TOP );
                }
                else if( tmpHint == LabelingHints.VALUE_LINE_VALIGN_TOP )
                {
                    bean.setLabelingHint( LabelingHints.KEY_LINE_VALIGN,
                                          LabelingHints.VALUE_LINE_VALIGN_BOTTOM );
                }
            }
        }
        try
        {
            // Uses the same size override as the constructor, so the glyphs match the ascent used
            // for candidate runs.
            Font fontToUse = font;
            if( font != null && textMods != null )
                fontToUse  = new Font( font.getFamily(),
                                       font.getStyle(),
                                       textMods.getFontSize()
                                     );

            SegmentCtl segCtl = new SegmentCtl();
            GlyphVectorInfo glyphInfo = new GlyphVectorInfo();
            glyphInfo.txt = txt;
            glyphVector = fontToUse.createGlyphVector( frc, txt );
            glyphVector.performDefaultLayout();

            // Proceed with adjustments
            nGlyphs = glyphVector.getNumGlyphs();
            glyphInfo.visualBounds = glyphVector.getVisualBounds();
            // Visual width over glyph count; processSegment lets glyph centres run up to this far
            // past a segment's end.
            glyphInfo.avgGlyphWidth =
                glyphInfo.visualBounds.getWidth()/glyphVector.getNumGlyphs();
            glyphInfo.visualCenterY = glyphInfo.visualBounds.getCenterY();
            // Tracks the layout position of the glyph being placed; differences between successive
            // positions give the advance along the path.
            Point2D xyPos = glyphVector.getGlyphPosition( 0 );
            glyphInfo.lastX = xyPos.getX();
            glyphInfo.lastY = xyPos.getY();

            // Prepare controlling variables for processSegment
            int k0, k1;
            segCtl.startX = xs[k0=start];
            segCtl.startY = ys[k0];
            k0++;
            k1 = start+npoints-1;
            // processSegment returns true once every glyph is placed or the attempt aborts, which
            // ends the walk early.
            for( int i = k0; i <= k1; i++ )
            {
                segCtl.endX = xs[i];
                segCtl.endY = ys[i];
                if( processSegment( segCtl,
                                    glyphInfo,
                                    i==k1,
                                    mbrs,
                                    accomodateAllText ) )
                {
                    break;
                }
                segCtl.startX = segCtl.endX;
                segCtl.startY = segCtl.endY;
            }
            // Accepts the attempt when it did not abort and glyphIndex reached at least nGlyphs-1,
            // i.e. at most the last glyph was left unplaced.
            if( glyphInfo.glyphIndex >= nGlyphs-1 &&
                !segCtl.abort )
            {
                // The caller's boxes grow only on success, so failed attempts leave later
                // collision checks unchanged.
                if( mbrs != null )
                    mbrs.addAll( segCtl.mbrs );
                return segCtl.path;
            }
            return null;
        } catch( Exception e )
        {
          // Any exception during layout is logged at INFO and the attempt yields null.
          log.log( Level.INFO, e.getMessage(), e );
        } finally
        {
            // Reversing again restores the caller's arrays, which the other start choices of the
            // same CandidateRuns reuse.
            if( reorientInPlace )
            {
                reorient( xs, ys, start, npoints );
                if( tmpHint != null && bean.isSmartPathFollowing() )
                {
                    bean.setLabelingHint( LabelingHints.KEY_LINE_VALIGN,
                                          tmpHint );
                }
            }
        }
        return null;
    }

    /**
     * Four corners of a transformed glyph's bounding box, in the order (minX,maxY), (minX,minY),
     * (maxX,minY), (maxX,maxY).
     */
    class GlyphCorners
    {
        Point2D[] points;

        public GlyphCorners()
        {
            points = new Point2D[4];
            for( int i = 0; i < 4; i++ )
                points[i] = new Point2D.Double( 0.0, 0.0 );
        }

        /**
         * Copies each point's coordinates into new Point2D objects, so later setCorners calls on
         * the source do not change the copy.
         */
        public Object clone()
        {
            GlyphCorners gc = new GlyphCorners();
            for( int i = 0; i < 4; i++ )
                gc.points[i].setLocation( points[i] );
            return gc;
        }

        public void setCorners( Shape glyph,
                                AffineTransform xform )
        {
            Shape glft = xform.createTransformedShape( glyph );
            Rectangle2D mbrInBaseline = glft.getBounds2D();
            points[0].setLocation( mbrInBaseline.getMinX(),
                                   mbrInBaseline.getMaxY() );
            points[1].setLocation( mbrInBaseline.getMinX(),
                                   mbrInBaseline.getMinY() );
            points[2].setLocation( mbrInBaseline.getMaxX(),
                                   mbrInBaseline.getMinY() );
            points[3].setLocation( mbrInBaseline.getMaxX(),
                                   mbrInBaseline.getMaxY() );
        }

        /**
         * Returns the live array; callers read the points without copying them.
         */
        public Point2D[] getCorners()
        {
            return points;
        }
        
    }

    /**
     * State for one placement attempt: the abort and fit flags, the glyph path and boxes built so
     * far, the current segment's ends, the corners of the last two glyphs and the turn count.
     */
    class SegmentCtl
    {
        boolean abort = false;
        boolean fits = true;
        GeneralPath path;
        Vector mbrs;
        double startX, startY, endX, endY;
        GlyphCorners previousCorners = null;
        GlyphCorners previousCorners2 = null;
        
        /**
         * The old latest corners are copied into previousCorners2 before being overwritten, so
         * getRealStartPoint can look at the last two placed glyphs.
         */
        public void setCorners( Shape glyph,
                                AffineTransform xform )
        {
            if( previousCorners != null )
                previousCorners2 = (GlyphCorners)previousCorners.clone();
            if( previousCorners == null )
                previousCorners = new GlyphCorners();
            previousCorners.setCorners( glyph, xform );
        }

        /**
         * Angle of the previous segment in radians, compared with the next segment's angle to
         * count sharp turns.
         */
        double previousAngle;
        int numSharpTurns;
        public SegmentCtl()
        {
            numSharpTurns = 0;
            path = new GeneralPath();
            mbrs = new Vector(24);
        }
    }

    class GlyphVectorInfo
    {
        String txt = null;
        Rectangle2D visualBounds;
        double visualCenterY = 0.0;
        int glyphIndex;
        double lastX;
        double lastY;
        double avgGlyphWidth;
    }

    static int MIN_GLYPH_WIDTH = 4;
    /**
     * Places glyphs along one segment from startX,startY to endX,endY, continuing from
     * glyphInfo.glyphIndex. It returns true when all glyphs are placed or the attempt must stop.
     */
    private boolean processSegment( SegmentCtl segCtl,
                                    GlyphVectorInfo glyphInfo,
                                    boolean last,
                                    RectArray mbrs,
                                    boolean accomodateAllText )
    {
        double xyDist = Point2D.distance( segCtl.startX,
                                          segCtl.startY,
                                          segCtl.endX,
                                          segCtl.endY );
        double theta = Math.atan2( segCtl.endY - segCtl.startY, 
                                   segCtl.endX - segCtl.startX );

        // A segment whose direction lies beyond this fixed angle on either side of the +x axis
        // aborts the attempt unless all text must be accommodated.
        if( Math.abs( theta ) > 2.199114857512855 &&
            !accomodateAllText )
        {
            segCtl.abort = true;
            return true;
        }
        // Unit direction of the segment; glyph centres are advanced along this vector.
        double dx = (segCtl.endX - segCtl.startX)/xyDist;
        double dy = (segCtl.endY - segCtl.startY)/xyDist;
        double xOfTrPt = segCtl.startX;
        double yOfTrPt = segCtl.startY;
        // After the first glyph, the start point on this segment comes from the corners of the
        // glyphs already placed, so new glyphs do not overlap them across the bend.
        // previousCorners is set whenever glyphIndex is above 0.
        if( glyphInfo.glyphIndex != 0 )
        {
            Point2D trPt = getRealStartPoint( segCtl, glyphInfo );
            if( trPt == null )
            {
                segCtl.abort = true;
                return true;
            }
            // The projected point is used only if it is no farther from the segment end than the
            // segment start is; otherwise the segment start is kept.
            if( trPt.distance( segCtl.endX,
                               segCtl.endY ) <= xyDist )
            {
                xOfTrPt = trPt.getX();
                yOfTrPt = trPt.getY();
            }
        }
        Rectangle2D mbrPerRun = glyphVector.getGlyphLogicalBounds(
            glyphInfo.glyphIndex ).getBounds2D();
        double w = mbrPerRun.getWidth();
        // Moves half the glyph's logical width along the segment, so the glyph's left edge sits at
        // the start point.
        double xOfIdealCenter = xOfTrPt + 0.5*w*dx;
        double yOfIdealCenter = yOfTrPt + 0.5*w*dy;

        // we have the glyph start point on the baseline
        Object verticalAlignment =
            bean.getLabelingHint( LabelingHints.KEY_LINE_VALIGN );
        if( verticalAlignment == null )
            verticalAlignment = LabelingHints.VALUE_LINE_VALIGN_BASELINE;
        // Moves the centre perpendicular to the segment according to the alignment hint; BASELINE
        // is used when no hint is set.
        double[] adjust = getGlyphOffset( glyphInfo, theta, verticalAlignment );
        double xOfAdjCenter = xOfIdealCenter + adjust[0];
        double yOfAdjCenter = yOfIdealCenter + adjust[1];

        if( glyphInfo.glyphIndex > 0 )
        {
            // A change of more than 1.4 radians from the previous segment counts as a sharp turn;
            // the third one aborts unless all text must be accommodated.
            if( Math.abs(theta-segCtl.previousAngle) >
                1.4 ) // abort after 3 sharp turns
            {
                segCtl.numSharpTurns++;
                if( segCtl.numSharpTurns >= 3 &&
                    !accomodateAllText )
                {
                    segCtl.abort = true;
                    return true;
                }
            }
        }
        segCtl.previousAngle = theta;
            
        segCtl.fits = true;
        while( segCtl.fits )
        {
            Shape gl = glyphVector.getGlyphOutline( glyphInfo.glyphIndex );
            double gWidth = glyphVector.getGlyphLogicalBounds(
                glyphInfo.glyphIndex).getBounds2D().getWidth();
            // trx and TRY are the glyph's own centre in glyph-vector space: the horizontal middle
            // of its logical box and the vertical centre of the whole text.
            double trx = glyphInfo.lastX+gWidth/2.0;
            double TRY = glyphInfo.visualCenterY;
            double adjX = xOfAdjCenter-trx;
            double adjY = yOfAdjCenter-TRY;
            glyphTransform.setToIdentity();
            glyphTransform.rotate( theta,
                                   xOfAdjCenter,
                                   yOfAdjCenter );
            // The translate acts first: it moves the glyph centre onto the adjusted centre, and
            // the rotation then turns the glyph about that point to the segment angle.
            glyphTransform.translate( adjX, adjY );
            segCtl.setCorners( gl, glyphTransform );
            Shape glft = glyphTransform.createTransformedShape( gl );
            Rectangle2D mbr = glft.getBounds2D();
            // Only boxes already in the caller's RectArray are checked, not earlier glyphs of this
            // attempt; any conflict aborts unless all text must be accommodated.
            if( mbrs == null ||
                accomodateAllText ||
                !mbrs.conflicts( mbr ) )
            {
                segCtl.mbrs.addElement( mbr );
                segCtl.path.append( glft, false );
            }
            else
            {
                segCtl.abort = true;
                break;
            }
            glyphInfo.glyphIndex++;
            if( glyphInfo.glyphIndex >= nGlyphs )
                break;

            // preliminary checks done, is it possible to generate
            // a valid path with remaining glyphs ?
            Point2D pt;
            // The distance between successive glyph positions gives the advance used to step the
            // centre along the segment.
            pt = glyphVector.getGlyphPosition( glyphInfo.glyphIndex );
            double glyphOffset = Point2D.distance( pt.getX(),
                                                   pt.getY(),
                                                   glyphInfo.lastX,
                                                   glyphInfo.lastY );
            // keep a minimum advance between glyphs
            if( glyphOffset < 4.0 ) 
            {
                glyphOffset = 4.0;
            }
            xOfAdjCenter += dx * glyphOffset;
            yOfAdjCenter += dy * glyphOffset;
            glyphInfo.lastX = pt.getX();
            glyphInfo.lastY = pt.getY();
            // The next glyph fits while its centre is less than the segment length plus one
            // average glyph width from the segment start.
            segCtl.fits =
                Point2D.distance(xOfAdjCenter,
                                 yOfAdjCenter,
                                 segCtl.startX,
                                 segCtl.startY) <
                xyDist+glyphInfo.avgGlyphWidth;
            if( !segCtl.fits )
            {
                // On the last segment, glyphs may run past the end only if at most 0.14 of them
                // remain: 1 of 10 left (0.1) continues, 2 of 10 left (0.2) aborts.
                if( last )
                {
                    if( (nGlyphs - glyphInfo.glyphIndex)/(double)nGlyphs > 0.14 &&
                        !accomodateAllText )
                        segCtl.abort = true;
                    else
                    {
                        segCtl.fits = true;
                        segCtl.abort = false;
                    }
                }
                else if( glyphInfo.glyphIndex == nGlyphs-1 )
                {
                    // On an earlier segment, a lone remaining glyph is still placed here rather
                    // than on the next segment.
                    segCtl.fits = true;
                    segCtl.abort = false;
                }
            }
        }
        // false means the segment is full but glyphs remain, so the caller moves on to the next
        // segment.
        return glyphInfo.glyphIndex >= nGlyphs ||
            segCtl.abort;
    }

    // Projects the previous glyph corners onto the segment and picks
    // the projection closest to the segment end.
    private Point2D getRealStartPoint( SegmentCtl segCtl,
                                       GlyphVectorInfo glyphInfo )
    {
        // Uses the latest glyph's four corners, plus the previous glyph's four once a second glyph
        // has been placed.
        int num = segCtl.previousCorners2 == null ? 4 : 8;
        Point2D[] trPoints = new Point2D[num];
        for( int i = 0; i < num; i++ )
            trPoints[i] = new Point2D.Double( 0.0, 0.0 );
        Point2D[] corners = new Point2D[num];
        for( int i = 0; i < 4; i++ )
        {
            corners[i] =
                segCtl.previousCorners.getCorners()[i];
                                       
        }
        if( num > 4 )
        {
            for( int i = 4; i < 8; i++ )
            {
                corners[i] =
                    segCtl.previousCorners2.getCorners()[i-4];
                                           
            }
        }
        
        // ShapeUtil.projection writes each corner's projection onto the segment line into
        // trPoints.
        for( int j = 0; j < num; j++ )
        {
            Point2D corner = corners[j];
            ShapeUtil.projection( corner.getX(),
                                  corner.getY(),
                                  segCtl.startX,
                                  segCtl.startY,
                                  segCtl.endX,
                                  segCtl.endY,
                                  trPoints[j] );
        }
        // Choosing the projection nearest the segment end picks the farthest point along the
        // segment that the placed glyphs reach.
        double minDist = 99999.0;
        int minInd = -1;
        for( int i = 0; i < num; i++ )
        {
            Point2D trPt = trPoints[i];
            double dist =
                Point2D.distance( trPt.getX(),
                                  trPt.getY(),
                                  segCtl.endX,
                                  segCtl.endY );
            if( dist < minDist )
            {
                minDist = dist;
                minInd = i;
            }
        }
        return trPoints[minInd];
    }

    /**
     * Returns the x,y shift of the glyph centre for the alignment option, perpendicular to the
     * segment angle rad; unknown options give no shift, and MIDDLE keeps the centre on the line.
     */
    private double[] getGlyphOffset( GlyphVectorInfo glyphInfo,
                                     double rad,
                                     Object opt )
    {
        double dx = 0.0;
        double dy = 0.0;
        if( opt == LabelingHints.VALUE_LINE_VALIGN_MIDDLE )
        {
            dx = 0.0;
            dy = 0.0;
        }
        else if( opt == LabelingHints.VALUE_LINE_VALIGN_BASELINE ) // default
        {
            // adj is the gap from the baseline to the text's visual centre; shifting the centre by
            // it along (-sin, cos) puts the baseline on the line.
            double adj = (glyphInfo.visualCenterY-glyphInfo.lastY);
            dx = -adj * Math.sin(rad);
            dy = adj * Math.cos(rad);
        }
        else if( opt == LabelingHints.VALUE_LINE_VALIGN_BOTTOM )
        {
            // Half the text height plus one: with a visual height of 10, adj is 6, so at angle 0
            // BOTTOM shifts the centre by -6 in y and TOP by +6.
            double adj = (glyphInfo.visualBounds.getHeight()/2.0)+1;
            dx = adj * Math.sin(rad);
            dy = -adj * Math.cos(rad);
        }
        else if( opt == LabelingHints.VALUE_LINE_VALIGN_TOP )
        {
            double adj = (glyphInfo.visualBounds.getHeight()/2.0)+1;
            dx = -adj * Math.sin(rad);
            dy = adj * Math.cos(rad);
        }
        return( new double[]{dx, dy} );
    }

    // Reverses the run in place when it runs right to left; returns whether it did
    private boolean ensureUpRight( float[] xs,
                                   float[] ys,
                                   int start,
                                   int npoints )
    {
        // With fewer than two points there is no direction to test.
        if( npoints < 2 )
            return false;
        float xOfFirstPt = xs[start];
        float yOfFirstPt = xs[start+1];
        float xOfLastPt = xs[start+npoints-1];
        // The run is reversed if its first x is greater than the x halfway along the run, or
        // greater than the value stored in yOfFirstPt.
        if( xOfFirstPt > xs[start+npoints/2] ||
            xOfFirstPt > yOfFirstPt )
        {
            reorient( xs, ys, start, npoints );
            return true;
        }
        return false;
    }

    /**
     * Reverses points start through start+npoints-1 in both arrays by swapping npoints/2 pairs; an
     * odd middle point stays put. Calling it twice restores the original order.
     */
    private void reorient( float[] xs, float[] ys, int start, int npoints )
    {
        int x = start;
        int X = start+npoints-1;
        while( x < start+npoints/2 )
        {
            float flippin = xs[x];
            xs[x] = xs[X];
            xs[X] = flippin;
            flippin = ys[x];
            ys[x] = ys[X];
            ys[X] = flippin;
            x++;
            X--;
        }
    }
}
