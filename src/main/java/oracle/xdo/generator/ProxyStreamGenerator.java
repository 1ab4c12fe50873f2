package oracle.xdo.generator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.font.Font;

/**
 * Base for Rendering Engines using Tempolary Objects(non sequential rendering of
 * placeholder, such as NBP)<br>
 * API may change without notice.
 *
 */
public class ProxyStreamGenerator extends ProxyGenerator {
    public static final String RCS_ID = "$Header$";

    private boolean mSupportObj;

    /**
     * Number of placeholders inserted so far. It is also the next free slot in mPlaceHolderIds and
     * the suffix of the "fx" instance id.
     */
    private int mPlaceHolderCount = 0;        // counter to hold the number of FODataProvider
    /**
     * Holds registerObject's result for each placeholder, indexed by insertion order. It starts at
     * 100000 ints (400,000 bytes) and grows by doubling.
     */
    private int[] mPlaceHolderIds; // holds id
    /**
     * Flat list read back in pairs: start index, Object[], start index, Object[], ..., then -1
     * added by close. For example, objects changing at placeholders 0 and 3 give [0, A, 3, B, -1].
     */
    private Vector mObjects; // hold objects
    /**
     * Starts as a private Integer sentinel that no registered object can equal. This guarantees
     * the first placeholder always records an entry.
     */
    private Object[] mCurrentObject; // hold current objects
    private Object[] mNewObject;


    public ProxyStreamGenerator() {
        this(null);
    }

    public ProxyStreamGenerator(Generator aGenerator) {
        super( aGenerator );
        // Sized for large runs up front. ensureCapacity grows it only when every slot is used.
        this.mPlaceHolderIds = new int[100000];
        this.mObjects = new Vector(20000);
        mCurrentObject = new Object[]{ new Integer( 0 ) };
        mNewObject = new Object[1];
        // Read once here and never refreshed.
        this.mSupportObj = mGenerator.isObjectSupported();
    }
    
    private void ensureCapacity() {
        // Grows only when full. For example, inserting placeholder number 100000 grows the array
        // from 100000 to 200000 slots, keeping all existing ids.
        if (mPlaceHolderCount == mPlaceHolderIds.length) {
            // 倍
            int[] newIds = new int[mPlaceHolderIds.length * 2];
            System.arraycopy(mPlaceHolderIds, 0, newIds, 0, mPlaceHolderIds.length);
            mPlaceHolderIds = newIds;
        }
    }

    private void addObjectIfNeccessary() {
        // Compares slot 0 by reference. registerObject may store into mNewObject, and a new entry
        // is recorded only when that slot holds a different object from the current one. Two nulls
        // count as the same, so no entry is added.
        if (mCurrentObject[0] != mNewObject[0]) {
            //ins Object
            mObjects.addElement(new Integer(mPlaceHolderCount));
            mObjects.addElement(mNewObject);
            // The recorded array becomes current, and a fresh array is handed to the next
            // registerObject call.
            mCurrentObject = mNewObject;
            mNewObject = new Object[1];
        }
    }
       
    /**
     * Insert a placeholder.
     */
    @Override
    public void insertPlaceholder(ProxyGeneratorPlaceholder placeholder) {
        // Write the placeholder
        writePlaceholder(placeholder);
            
        // 現在のFODataProviderのdataを保存する
        ensureCapacity();
        // データをクリアするまえにobjectGeneratorに登録
        mPlaceHolderIds[mPlaceHolderCount] = mGenerator.registerObject("fx" + mPlaceHolderCount, mNewObject);

        // ラッパにセット
        addObjectIfNeccessary();
        
        // Must come last, because the old count served as the array slot, the "fx" id and the
        // recorded start index for this placeholder.
        mPlaceHolderCount++;
    }



    // ----------------------------------------------------------------------
    // The following methods support for Generator interface
    // They are not needed to touch, but ...
    // ----------------------------------------------------------------------

    /**
     * Switches the coordinate system of the wrapped generator.
     */
    @Override
    public void setCoordinateSystem(int origin) {
        mGenerator.setCoordinateSystem(origin);    
    }

    /**
     * Sets the position to start drawing text from.
     * This method can be an empty method.
     */
    @Override
    public void setTextPosition(float x, float y) {
        mGenerator.setTextPosition(x, y);    
    }
    
    /**
     * Sets the font to use. If you specify null, the default font is applied.
     */
    @Override
    public void setFont(Font font) {
        mGenerator.setFont(font);
    }
    
    /**
     * Draws a line of characters. The text currently drawn is added to the
     * document. All effect values set so far take effect.
     */
    @Override
    public void drawText(String str) {
        mGenerator.drawText(str);
    }
    
    /** Sets the text line pitch. */
    @Override
    public void setTextLineHeight(float lineheight) {
        mGenerator.setTextLineHeight(lineheight);
    }
    
    /**
     * Set a new line start point. The line pitch specified by
     * setTextLineHeight(float) is applied.
     */
    @Override
    public void newLine() {
        mGenerator.newLine();
    }
    
    @Override
    public void newOutline(
            String thisID, String parentID, String title, int titleStyle, int titleColor,
            String internalLink, String externalLink, int showContent,
            int usePdfNamedDest
        ) {
        mGenerator.newOutline( thisID, parentID, title, titleStyle, titleColor,
            internalLink, externalLink, showContent, usePdfNamedDest );
    }
    
    /**
     * Creates a new page.
     */
    @Override
    public void newPage(float vpw, float vph) {
        mGenerator.newPage( vpw, vph );
    }

    @Override
    public void newPage() {
        mGenerator.newPage();
    }
    
    /** Draws a line to the point (x1, y1) from the point(x0, y0). */
    @Override
    public void drawLine( float x0, float y0, float x1, float y1) {
        mGenerator.drawLine( x0, y0, x1, y1);
    }
    
    /** Draws a rectangle with the top-left (x, y) point and size. */
    @Override
    public void drawRect( float x, float y, float width, float height) {
        mGenerator.drawRect( x, y, width, height);
    }
    
    /** Fills a rectangle of a specified size. */
    @Override
    public void fillRect( float x, float y, float width, float height) {
        mGenerator.fillRect( x, y, width, height);
    }

    /**
     * Draws a polygon.
     *
     * @param x the array of x-coordinate of the polygon.
     * @param y the array of y-coordinate of the polygon.
     * @param count the number of x and y points.
     */
    @Override
    public void drawPath( float[] x, float[] y, int count) {
        mGenerator.drawPath( x, y, count);
    }

    /**
     * Fills a polygon. The area is defined by the nonzero
     * winding rule.
     *
     * @param x the array of x-coordinate of the polygon.
     * @param y the array of y-coordinate of the polygon.
     * @param count the number of x and y points.
     */
    @Override
    public void fillPath( float[] x, float[] y, int count) {
        mGenerator.fillPath( x, y, count);
    }

    /**
     * Fills a polygon. The area is defined by the even-odd winding rule.
     *
     * @param x the array of x-coordinate of the polygon.
     * @param y the array of y-coordinate of the polygon.
     * @param count the number of x and y points.
     */
    @Override
    public void fillPathEO( float[] x, float[] y, int count) {
        mGenerator.fillPathEO( x, y, count);
    }
    
    /** Sets the gray scale. */
    @Override
    public void setGray(float gray) {
        mGenerator.setGray(gray);
    }
    
    /** Sets the color. */
    @Override
    public void setColor( float red, float green, float blue) {
        mGenerator.setColor( red, green, blue);
    }
    
    @Override
    public void setColor( int red, int green, int blue) {
        mGenerator.setColor(red, green, blue);
    }
        
    /** Sets the line width. */
    @Override
    public void setLineWidth(float width) {
        mGenerator.setLineWidth(width);
    }

    /**
     * Creates the PDF file. Returns an IOExecption when an error occurs
     * in I/O.
     *
     * @param filepath a filepath of the PDF file to generate.
     */
    @Override
    public void open(String filepath)
        throws java.io.IOException {
        mGenerator.open(filepath);
    }
    
    /**
     * Creates the PDF file. Other Exceptions occur when an error
     * occurs in I/O.
     *
     * @param out OutputStream to generate PDF.
     */
    @Override
    public void open(OutputStream out) {
        mGenerator.open(out);
    }
    
    /**
     * Gets the image instance for image stamping on the current region.
     */
    @Override
    public Image getImage(String imagePath) {
        return mGenerator.getImage(imagePath);
    }
    
    /**
     * Gets the image instance for image stamping on the current region.
     */
    @Override
    public Image getImage(byte[] image) {
        return mGenerator.getImage(image);
    }

    @Override
    public void drawSVG(float x, float y, float w, float h, String svg) {
        mGenerator.drawSVG(x, y, w, h, svg);
    }
    
     /**
     * Stamps the image on the current position.
     * Does nothing on the extended class that does not support image
     * stamping.
     *
     * @param w the image width. 0 indicates default width.
     * @param h the image height. 0 indicates default height.
     * @param image the image instance.
     */
    @Override
    public void drawImage(float x, float y, float w, float h, Image image) {
        mGenerator.drawImage(x, y, w, h, image);
    }
    
    /**
     * Sets the Hyperlink starting string.
     * Does nothing when extended class does not support Hyperlink.
     * This method can be an empty method.
     *
     * @param linkID the identifier of the link(, or null).
     */
    @Override
    public void setLinkSrc( String linkID, float x, float y, float w, float h, int usePdfNamedDest ) {
        mGenerator.setLinkSrc(linkID, x, y, w, h, usePdfNamedDest );
    }

    /**
     * Sets the Hyperlink end point.
     * Does nothing when extended class does not support Hyperlink.
     * This method can be an empty method.
     *
     * @param linkID the identifier of the link(, or null).
     */
    @Override
    public void setLinkDest( String linkID, float x, float y, int usePdfNamedDest ) {
        mGenerator.setLinkDest(linkID, x, y, usePdfNamedDest);
    }
    
    @Override
    public void setLinkURI( float x, float y, float w, float h, String uri ) {
        mGenerator.setLinkURI( x, y, w, h, uri );
    }

    /**
     * Starts the clipping.
     */
    @Override
    public void startClip( float x, float y, float w, float h ) {
        mGenerator.startClip(x, y, w, h);
    }

    /**
     * Ends the clipping.
     */
    @Override
    public void endClip() { mGenerator.endClip(); }

    /**
     * Set locale information. Some Generator (ex. FDF) might use local as default
     * font encoding.
     * This method can be an empty method.
     */
    @Override
    public void setLocale( String localeName ) {
        mGenerator.setLocale(localeName);
    }


    /**
     * Sets the dash pattern for stroke operations.
     *
     * @param dashArray Array that represents a pattern of dash and gap lengths
     *  (PDF Reference: ISO 32000-1 chapter 7.8.4).
     * @param phase The starting point in the dash array (PDF Reference:
     *  ISO 32000-1 chapter 7.8.4).
     */
    @Override
    public void setDashPattern(int[] dashArray, int phase) {
        mGenerator.setDashPattern(dashArray, phase);
    }

    /**
     * Starts rotation.
     *
     * @param degree the angle to rotate. CLOCKWISE, in degrees.
     * @param centerX the x of rotation center
     * @param centerY the y of rotation center
     * @param startPosX start position
     * @param startPosY start position
     */
    @Override
    public void startRotation(float degree, float centerX, float centerY,
        float startPosX, float startPosY) {
        mGenerator.startRotation(degree, centerX, centerY, startPosX
            , startPosY);
    }

    /**
     * Ends rotation.
     */
    @Override
    public void endRotation() {
        mGenerator.endRotation();
    }

    /**
     * Close the PDF file and destroys the resources.
     */
    @Override
    public void close() {
        // The order matters: add the terminator, finish writing placeholders, reopen them for
        // reading, replay them, then close the wrapped generator. Any failure is printed and
        // rethrown as XDORuntimeException, and temp files are removed either way.
        try {
            // set in termination object
            mObjects.addElement(new Integer(-1));
                
            // Writing must be finished before the placeholders are read back below.
            closePlaceholderOutputStream();
                
            try {
                initPlaceholderInputStream();
                processPlaceholders();
            } finally {
                // Closed after every placeholder has been drawn into it, and also when reading
                // back or replay throws.
                mGenerator.close(); // close wrapped Generator
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new XDORuntimeException(e);
        } finally
        {
            // clean TMP files even in case of exception.
            cleanAllTmlFiles();
        }
    }

    /**
     * Replays placeholders in insertion order, one read per counted insert. Each is bracketed by
     * startDrawObject and endDrawObject with the object data that was current when it was
     * inserted.
     */
    private void processPlaceholders() {
        Object holderId = null;
        ProxyGeneratorPlaceholder placeholder = null;
        int psp = 0;
        // This is 0 when any placeholder was inserted, since the first insert always records an
        // entry. Otherwise it is the -1 terminator.
        int nextObjectAt = ((Integer)mObjects.elementAt( psp )).intValue();

        // 各plaholderに対し処理を行う
        for (int i = 0; i < mPlaceHolderCount; i++) {
            placeholder = readPlaceholder();
            // switch to the object registered at this placeholder
            if (i == nextObjectAt) {
                // Steps two entries: the next object, then the next start index. After the last
                // object the terminator -1 is read, which no i matches.
                mCurrentObject = (Object[])mObjects.elementAt(++psp);
                nextObjectAt = ((Integer)mObjects.elementAt(++psp)).intValue();
            }
            // Uses the same "fx"+i id and registerObject result that were produced when
            // placeholder i was inserted.
            mGenerator.startDrawObject( "fx" + i, mCurrentObject, mPlaceHolderIds[i]);
            
            placeholder.generatePlaceholderOutput(mGenerator, mGeneralProperties);
            mGenerator.endDrawObject();
        }
    }

}
