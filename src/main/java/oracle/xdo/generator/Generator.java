package oracle.xdo.generator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.FontFactory;

/**
 * Generator interface for XDO. Currently, it is assumed that the
 * implementation generates a PDF file.
 * <P>
 * This class is <strong>NOT</strong> a public API, and its signature
 * may become changed without any notice.
 * </P>
 * <P>
 * If you implement this interface, consider more important interface changes
 * from Adobe PDF specification or an output format specification other than PDF.
 * </P> */
public abstract class Generator {
    /** CVS RCS ID tag. */
    public static final String RCS_ID = "$Header$";
    
    
    /** Upper-Left origin coordinate */
    public static final int ORIGIN_LEFT_TOP = 0;
    /** Lower-Left origin coordinate (Standard for PDF) */
    public static final int ORIGIN_LEFT_BOTTOM = 1;
    
    
    /** Font factory instance for this generator. */
    protected FontFactory mFontFactory;
    
    /**
     * Constructs a generator object
     * Extended class may not have constructor with a paramter, which allows
     * Class.newInstance().
     */
    public Generator()
    {
        // Each generator gets its own factory, so fonts registered on one generator are not
        // visible to another.
        this.mFontFactory = new FontFactory();
    }
    
    
    /**
     * Switches the user-space coordinate system between the upper-left origin
     * and the lower-left orgin.
     * <P>
     * For most concrete generators, the default coordinate system is
     * an upper-left origin coordinate system and it needs to be converted
     * to lower-left origin coordinate system internally. However, if inherit
     * Generator class requires lower-left origin coordinate system without
     * additional user-space translation, it could simply let this method
     * do nothing (empty method).
     *
     * @param origin the coordinate display system, Generator.ORIGIN_LEFT_TOP
     * for upper-left origin system, Generator.ORIGIN_LEFT_BOTTOM for
     * lower-left origin system.
     */
    public abstract void setCoordinateSystem(int origin);
    
    
    /**
     * Registers the trutype Font.
     *
     * @param fontfamily the name of font family. 
     * @param style the style of the font.
     * @param filepath the truetype font path.
     * @param ttcno the font number within a TrueType collection.
     */
    public void registerTrueTypeFont(String fontfamily, int style,
            String filepath, int ttcno)
    {
        // All the font methods delegate to mFontFactory. A subclass that replaces the field after
        // registering fonts leaves those registrations in the old factory, out of reach of
        // isRegistered and getFont.
        this.mFontFactory.registerTrueTypeFont(fontfamily, style, filepath, ttcno);
    }
    
    /**
     * Registers the PostScript Type1 Font.
     *
     * @param fontfamily the name of font family. 
     * @param style the style of the font.
     * @param postscriptname the name of postscript font to register.
     */
    public void registerType1Font(String fontfamily, int style,
            String postscriptname)
    {
        // Registration goes to the same factory that getFont reads from, so a font must be
        // registered here before it is looked up by family and style.
        this.mFontFactory.registerType1Font(fontfamily, style, postscriptname);
    }
    
    /**
     * Registers the PostScript Type1 Font.
     *
     * @param fontfamily the name of font family. 
     * @param style the style of the font.
     * @param pfb_filepath the path of the pfb file.
     * @param pfm_filepath the path of the pfm file.
     */
    public void registerType1CustomFont(String fontfamily, int style,
            String pfb_filepath, String pfm_filepath)
    {
        // Both the pfb and pfm paths are passed straight through to the factory, in that order.
        this.mFontFactory.registerType1CustomFont(fontfamily, style,
                pfb_filepath, pfm_filepath);
    }
    
    /**
     * Returns whether or not the Font has been registered already.
     *
     * @param fontfamily the name of font family to query.
     * @param style the style of the font.
     *
     * @return true when requested font has been registered.
     */
    public boolean isRegistered(String fontfamily, int style)
    {
        // Answers for the family and style pair only, not for a size. One registration serves
        // getFont at every size.
        return this.mFontFactory.isRegistered(fontfamily, style);
    }
    
    /**
     * Returns the font instance.
     *
     * @param fontfamily the name of font family to query.
     * @param style the style of the font.
     * @param size the size of the font.
     *
     * @return registered font instance.
     */
    public Font getFont(String fontfamily, int style, float size)
    {
        // Size is applied per lookup. The same family and style can be fetched at different sizes
        // without registering again.
        return this.mFontFactory.getFont(fontfamily, style, size);
    }
    
    
    /**
     * Sets the position to start drawing text from.
     * This method can be an empty method.
     */
    public abstract void setTextPosition(float x, float y);
    
    /**
     * Sets the font to use. If you specify null, the default font is applied.
     */
    public abstract void setFont(Font font);
    
    /**
     * Draws a line of characters. The text currently drawn is added to the
     * document. All effect values set so far take effect.
     */
    public abstract void drawText(String str);
    
    /** Sets the text line pitch. */
    public abstract void setTextLineHeight(float height);
    
    /**
     * Set a new line start point. The line pitch specified by
     * setTextLineHeight(float) is applied.
     */
    public abstract void newLine();
    
    /**
     * Creates a new page.
     *
     * @param vpWidth the view port width in PS/PDF coordinate system
     * @param vpHeight the view port height in PS/PDF coordinate system
     */
    public abstract void newPage(float vpWidth, float vpHeight);
    
    /**
     * Creates a new page.
     */
    public abstract void newPage();
    
    /**
     * Draw SVG inline/image/flash on the current position.
     */
    public abstract void drawSVG(float x, float y, float w, float h, String svg);

    /**
     * Draw SVG/Flash image on the current position.
     */
    public abstract void drawFlash(float x, float y, float w, float h, byte[] svg);
    
    /** Draws a line to the point (x1, y1) from the point(x0, y0). */
    public abstract void drawLine(float x0, float y0, float x1, float y1);
    
    /** Draws a rectangle with the top-left (x, y) point and size. */
    public abstract void drawRect(float x, float y, float width, float height);
    
    /** Fills a rectangle of a specified size. */
    public abstract void fillRect(float x, float y, float width, float height);
    
    /**
     * Draws a polygon.
     *
     * @param x the array of x-coordinate of the polygon.
     * @param y the array of y-coordinate of the polygon.
     * @param count the number of x and y points.
     */
    public abstract void drawPath(float[] x, float[] y, int count);
    
    /**
     * Fills a polygon. The area is defined by the nonzero
     * winding rule.
     *
     * @param x the array of x-coordinate of the polygon.
     * @param y the array of y-coordinate of the polygon.
     * @param count the number of x and y points.
     */
    public abstract void fillPath(float[] x, float[] y, int count);
    
    /**
     * Fills a polygon. The area is defined by the even-odd winding rule.
     *
     * @param x the array of x-coordinate of the polygon.
     * @param y the array of y-coordinate of the polygon.
     * @param count the number of x and y points.
     */
    public abstract void fillPathEO(float[] x, float[] y, int count);
    
    /** Sets the gray scale. */
    public abstract void setGray(float gray);
    
    /** Sets the color. */
    public abstract void setColor(float red, float green, float blue);
    
    /** Sets the color. */
    public abstract void setColor(int red, int green, int blue);
    
    /** Sets the line width. */
    public abstract void setLineWidth(float width);
    
    /**
     * Creates the PDF file. Returns an IOExecption when an error occurs
     * in I/O.
     *
     * @param filepath a filepath of the PDF file to generate.
     */
    public abstract void open(String filepath)
        throws java.io.IOException;
    
    /**
     * Creates the PDF file. Other Exceptions occur when an error
     * occurs in I/O.
     *
     * @param out OutputStream to generate PDF.
     */
    public abstract void open(OutputStream out);
    
    /**
     * Close the PDF file and destroys the resources.
     */
    public abstract void close();
    
    /**
     * Gets the image instance for image stamping on the current region.
     */
    public abstract Image getImage(String imagePath);
    
    /**
     * Gets the image instance for image stamping on the current region.
     */
    public abstract Image getImage(byte[] image);
    
    /**
     * Stamps the image on the current position.
     * Does nothing on the extended class that does not support image
     * stamping.
     *
     * @param width the image width. 0 indicates default width.
     * @param height the image height. 0 indicates default height.
     * @param image the image instance.
     */
    public abstract void drawImage(float x, float y, float width, float height, Image image);
    
    
    /**
     * Sets the Hyperlink starting string.
     * Does nothing when extended class does not support Hyperlink.
     * This method can be an empty method.
     *
     * @param linkID the identifier of the link(, or null).
     */
    public abstract void setLinkSrc( String linkID,
        float posX, float posY, float width, float height, int usePdfNamedDest );
    
    /**
     * Sets the Hyperlink end point.
     * Does nothing when extended class does not support Hyperlink.
     * This method can be an empty method.
     *
     * @param linkID the identifier of the link(, or null).
     */
    public abstract void setLinkDest( String linkID, float posX, float posY, int usePdfNamedDest );
    
    /**
     * Sets the Hyperlink to a URI.
     * Does nothing when extended class does not support Hyperlink.
     * This method can be an empty method.
     *
     * @param uri the target URI of this link.
     */
    public abstract void setLinkURI(
        float startPosX, float startPosY, float endPosX, float endPosY, String uri );
    
    
    /**
     * Has no default body, so every concrete generator must supply one, even an empty one.
     */
    public abstract void initProperties();
    
    /**
     * Sets the PDFDoc property.
     * <P>
     * This type of generator specific properties may need to be generated via concrete
     * generator class.
     * </P>
     */
    public abstract void setProperties(Properties pdfDocProp);
     
     
    /**
     * Gets the PDFDoc property.
     */
    public abstract Properties getProperties();
    
    
    /**
     * Starts the clipping.
     */
    public abstract void startClip( float x, float y, float w, float h );
    
    /**
     * Ends the clipping.
     */
    public abstract void endClip();
    
    /**
     * Set locale information. Some Generator (ex. FDF) might use local as default
     * font encoding.
     * This method can be an empty method.
     */
    public abstract void setLocale( String localeName );
    
    /**
     * Sets the dash pattern for stroke operations.
     *
     * @param dashArray Array that represents a pattern of dash and gap lengths
     *  (PDF Reference: ISO 32000-1 chapter 7.8.4).
     * @param phase The starting point in the dash array (PDF Reference:
     *  ISO 32000-1 chapter 7.8.4).
     */
    public abstract void setDashPattern(int[] dashArray, int phase);
    
    /**
     * Creates a new outline.
     * This method can be an empty method.
     *
     * @param thisID the ID unique to this outline.
     * @param parentID the ID unique to the parent of this outline(, or null).
     * @param title The outline title.
     * @param titleStyle the style of the font used to display the outline(, or 0).
     * @param titleColor the color of the text used to display the outline(, or 0).
     * @param internalLink internal target ID of the Destination instance(, or null).
     * @param externalLink external target URL of the Destination instance(, or null).
     * @param showContent indicates if the outline is initially in a expanded state.
     */
    public abstract void newOutline(
            String thisID, String parentID, String title, int titleStyle, int titleColor,
            String internalLink, String externalLink, int showContent,
            int usePdfNamedDest
        );
    
    /**
     * Starts rotation.
     *
     * @param degree the angle to rotate. CLOCKWISE, in degrees.
     * @param centerX the x of rotation center
     * @param centerY the y of rotation center
     * @param startXFDP start position
     * @param startYFDP start position
     */
    public abstract void startRotation(float degree,float centerX, float centerY
        , float startXFDP, float startYFDP);
    
    /**
     * Ends rotation.
     */
    public abstract void endRotation();
    
    /**
     * Returns the total page number in this document.
     * When this method is called before actually ends document generation,
     * this method may return an inconsistent (or totally wrong) value,
     * but it is OK (allowed) for the implementations behind this interface.
     *
     * @return the page number.
     */
    public int getTotalPageNumber()
    {
        // The default returns 1 whatever pages were created. Generators that track pages override
        // this, and callers must not rely on it before generation ends.
        return 1;
    }
    
    
    /**
     * Sets if Generator can write other generator's drawing command or not.
     * If generator doesn't support Object Generation, generate procedure
     * must be re-constructed to use ProxyStreamGenerator.
     * If generator does support Object generation, re-construction is optional.
     *
     * @return true if generator can use registerObject() and startDrawObject()
     */
    public boolean isObjectSupported() {
        // ProxyStreamGenerator reads this once in its constructor, so an answer that changes later
        // is not seen there.
        return false;
    }

    /**
     * Register binary data to be used to draw placeholder.
     * Will be valid only after startDrawObject() is called.
     * At least two different data needs be passed to indicate difference
     * between each StartDrawObject.
     *
     * @return the ID of registered data.
     * -1 means error
     */
    public int registerObject(String instanceId, Object[] obj) {
        // The default -1 is not treated as an error by ProxyStreamGenerator. It stores the value
        // per placeholder and passes it back unchanged to startDrawObject.
        return -1;
    }
    
    /**
     * @param id Key returned by registerObject().
     */
    public void startDrawObject(String instanceId, Object[] obj, int id) {
    }
   
    /**
     * Called after each placeholder's output, paired with startDrawObject. The empty defaults let
     * generators without object support ignore both calls.
     */
    public void endDrawObject() {
    }
    
    /**
     * The default is this generator. A wrapping subclass can return the generator it wraps so
     * callers reach the generator doing the drawing.
     */
    public Generator getOriginalGenerator() {
        return this;
    }

}
