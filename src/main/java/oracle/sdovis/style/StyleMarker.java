package oracle.sdovis.style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.SizeDefinition2D;
import oracle.mapviewer.share.style.MarkerStyleModel;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.style.TruetypeFont;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.LabelHelper;
import oracle.sdovis.SRS;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.svg.ShapeConverter;
import oracle.sdovis.util.Base64OutputStream;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.GIFMaker;
import oracle.sdovis.util.ImageUtils;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

/**
 * Marker style: a vector shape, an image or a truetype glyph.
 *
 */
public class StyleMarker implements Style {
  
  /**
   * Shared logger for the SDOVIS category; only parse errors, missing-vector warnings and URL
   * image failures go through it, while encoding and char code failures print to System.err.
   */
  private static Logger log =
        LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /**
   * Identity transform used to reset the Graphics2D before drawing a label, so labels are placed
   * in device space rather than scaled or rotated with the marker.
   */
  static final AffineTransform idTransform = new AffineTransform();
  /**
   * Render context for glyph outlines: no transform, antialiased, integer metrics;
   * FontRenderContext is immutable, so one static instance serves all markers.
   */
  static final FontRenderContext frc =
                    new FontRenderContext(null, true, false);

  /**
   * Persistent definition of the marker; every other instance field is transient and is derived
   * from it or cached beside it.
   */
  MarkerStyleModel bean = null;

  /**
   * Drawable outline for vector and glyph markers, normally with bounds starting at (0,0); it
   * stays null for image markers and until one of the builders runs.
   */
  transient Shape markerShp = null;
  /**
   * Decoded raster for image markers; its natural width and height drive mbr, the SVG image size
   * and the scale factors sent to the map.
   */
  private transient Image image = null;
  /**
   * Fill and stroke colors for vector and glyph markers; when null the SVG path skips the shape,
   * and the Graphics2D path fills glyphs blue and outlines other shapes with the current paint.
   */
  transient StyleColor styColor = null;
 
  /**
   * Bounds of the normalized marker, or the image's natural size; apply divides the target size by
   * its width and height to get the scale, so it must be set and non-empty before any apply call.
   */
  transient Rectangle2D mbr = null;

  /**
   * Bitmap loaded from the model's URL, together with the URL string it came from; the private
   * drawMarker reuses it until the model returns a different String object.
   */
  private transient Image urlImage = null;
  private transient String currentUrl = null;

  /**
   * Constructor 
   */
  public StyleMarker() {
    // Only the model is created here; shape, colors and mbr stay null until setModel, refreshThis
    // or a parse builds them.
    bean = new MarkerStyleModel();
  }

  /**
   * Constructor 
   * @param model StyleModel
   */
  public StyleMarker(StyleModel model) {
    setModel(model);
  }

  /**
   * Rejects anything but a MarkerStyleModel before touching any state, then rebuilds every
   * transient field from the new model through refreshThis.
   */
  public void setModel(StyleModel model) {
    if ( ! (model instanceof MarkerStyleModel)) {
      throw new IllegalArgumentException("Not a valid Marker style model");
    }
    bean = (MarkerStyleModel)model;
    refreshThis();
  }

  public StyleModel getModel() {
    return bean;
  }

  /**
   * Constructor that creates a StyleMarker from the definition string.
   */
  public StyleMarker(String definition) throws StyleException {
    // A false result from parseMarker (bad XML, no g element whose class is MARKER, or a
    // coordinate attribute without numbers) becomes a StyleException; a non-numeric anchor value
    // instead propagates as NumberFormatException.
    bean = new MarkerStyleModel();
    if (!parseMarker(definition))
      throw new StyleException("Invalid marker style definition.");
  }

  /**
   * Constructor that creates a StyleMarker with Image.
   */
  public StyleMarker(
      int imageType, byte[] imageBinary,
      String definition) throws StyleException {
    bean = new MarkerStyleModel();
    // Type 5 marks an image marker; the bytes are decoded before parsing, so recreateImageMarker
    // can fill in the forced size from the image when the model has none.
    bean.setMarkerType(5);
    bean.setMarkerImageBinary(imageBinary);
    bean.setMarkerImageType(imageType);
    recreateImageMarker();
    // A null definition keeps the bare image marker; a non-null one must parse or the constructor
    // fails, and it replaces the marker type if it names a vector or glyph element.
    if (definition != null) {    
      if (!parseMarker(definition))
          throw new StyleException("Invalid marker style definition.");
    }
  }

  /**
   * Constructor that creates a StyleMarker with image type GIF.
   */
  public StyleMarker(Image image, String definition) {
    bean = new MarkerStyleModel();
    bean.setMarkerType(5);      
    // Blocks until the image is loaded so getWidth and getHeight return real sizes instead of -1.
    ImageUtils.waitForImage(image);
    this.image = image;
    mbr = new Rectangle2D.Double(0, 0,
                                image.getWidth(null), image.getHeight(null));
    bean.setForcedWidth(image.getWidth(null));
    bean.setForcedHeight(image.getHeight(null));
    BufferedImage bImage = null;
    // Only a BufferedImage can be handed to the GIF encoder, so any other Image is redrawn into
    // one.
    try {
        bImage = (BufferedImage) image;
    } catch (ClassCastException ce) {
        bImage = ImageUtils.makeBufferedImage(image);
	}
	try {
	    // The image is GIF-encoded into the model so toSVG and deserialization have bytes to work
	    // from; image type 0 is what getImageTypeString reports as GIF.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    BufferedOutputStream bos = new BufferedOutputStream(baos);
	    GIFMaker encoder = new GIFMaker(bos);
	    encoder.encode(bImage);
        bean.setMarkerImageBinary(baos.toByteArray());
        bean.setMarkerImageType(0);    
	}catch(Exception e) {
	    // On an encoding failure the model's image bytes are not set, while the in-memory image
	    // still draws through Graphics2D.
	    e.printStackTrace(System.err);
	} finally {
        ImageUtils.removeImageFromTracker(image);
	}
    		
    // Unlike the byte-array constructor, an empty or unparsable definition is skipped here rather
    // than rejected.
    if (definition != null) {    
      if (definition.length() > 0)
          parseMarker(definition);
    }
  }

  /**
   * Constructor that creates a StyleMarker with a truetype font.
   * @param font The truetype font.
   * @param glyphChar The unicode for the glyph.
   */
  public StyleMarker(Font font, char glyphChar) {
    bean = new MarkerStyleModel();
    // Type 6 is the truetype glyph marker; the outline is not built here but later by
    // getGlyphShape, through refreshThis or resolveStyles.
    bean.setMarkerType(6);
    bean.setTruetypeFont(font);
    bean.setGlyphCharCode(glyphChar);
  }

  public Object clone() {
    try {
      // super.clone copies the transient fields by reference; setModel with a cloned model then
      // rebuilds them through refreshThis, except that an existing glyph outline is kept because
      // getGlyphShape returns early when markerShp is set.
      StyleMarker c = (StyleMarker)super.clone();
      c.setModel((StyleModel)bean.clone());
      return c;
    } catch (CloneNotSupportedException ex) { 
      throw new InternalError(ex.toString());
    }
  }
  
  public String getDefinition() {
    return bean.toXMLString();
  }

  /**
   * Need to recreate the field from the image in the byte array
   */
  private void recreateImageMarker() {  
    // Decodes the model's bytes with the AWT toolkit, which reads GIF, JPEG and PNG data; mbr
    // takes the natural pixel size.
    Toolkit tK = Toolkit.getDefaultToolkit();
    Image img = tK.createImage(bean.getMarkerImageBinary());
    
    ImageUtils.waitForImage(img);
    image = img;
    mbr = new Rectangle2D.Double(0, 0,
                                image.getWidth(null), image.getHeight(null));
    // Forced size is filled in only when either dimension is unset (zero), so a size already
    // stored in the model survives deserialization and cloning.
    if ((bean.getForcedWidth() == 0) || (bean.getForcedHeight() == 0)) {
        bean.setForcedWidth(image.getWidth(null));
        bean.setForcedHeight(image.getHeight(null));
    }
    ImageUtils.removeImageFromTracker(image);
  }  

  /**
   * Parse the SVG Marker definition.
   */
  private boolean parseMarker(String definition) {
    // Rotation is cleared first so a reparsed definition never inherits an earlier orientation.
    bean.setRotation(0);
    XMLDOMParser xml = new XMLDOMParser();
    if (!xml.parse(definition)) return false;
    // The definition needs a g element whose class attribute is MARKER in any letter case; a
    // missing class or any other value fails the parse.
    String class_ = xml.getAttribute("g", "class");

    if (class_ == null) return false;
    if (!class_.toUpperCase().equals("MARKER")) {
        log.warning("svg error: wrong type (expecting " + 
                       "MARKER)");
      return false;
    }
    // Size, anchor, label offset and label font are read from the g element's style string before
    // the shape type is decided.
    extractCommonAttributes(xml.getAttribute("g", "style"), xml);
    String a = null;
    // The first element found wins, in this order: polygon points (type 1), polyline points (2),
    // circle r or a bare circle element (3), rect points (4), image width (5), ttfSymbol fontName
    // (6); with none found the type stays as it was, and a holds the winning attribute value.
    if ((a = xml.getAttribute("polygon", "points")) != null)
      bean.setMarkerType(1);
    else if ((a = xml.getAttribute("polyline", "points")) != null)
      bean.setMarkerType(2);
    else if (((a = xml.getAttribute("circle", "r")) != null) || 
            (xml.getElementNode("circle") != null))
      bean.setMarkerType(3);
    else if ((a = xml.getAttribute("rect", "points")) != null)
      bean.setMarkerType(4);
    else if ((a = xml.getAttribute("image", "width")) != null) 
      bean.setMarkerType(5);
    else if ((a = xml.getAttribute(
                        "ttfSymbol", "fontName")) != null) 
      bean.setMarkerType(6);
    // The glyph's value is a font name, not numbers, so only the other types run their attribute
    // through Util.convert and store the result as the model's vector.
    if ((a != null) && (a.length() > 0) && 
                (bean.getMarkerType() != 6)) {
	    double[] vector = Util.convert(a);
      // An attribute that yields no numbers fails the whole parse.
      if (vector.length < 1) return false;
      bean.setVector(vector);
    }
    // Builds markerShp and mbr right away; for image, glyph and undefined types this returns
    // without doing anything.
    recreateVectorMarker();
    try {
      // StyleColor reads fill and stroke from the full definition; if it finds neither, or throws,
      // styColor stays null and the model's vector colors are left as they were.
      styColor = new StyleColor(definition);
      if ((styColor.getFillColor() == null) && 
             (styColor.getStrokeColor() == null))
       styColor = null;
      else {
        bean.setVectorFillColor(styColor.getFillColor());
        bean.setVectorStrokeColor(styColor.getStrokeColor());
        bean.setVectorStrokeWidth(styColor.getStrokeWidth());
      }
    } catch (Exception e) {
      styColor = null;
    }
    try {
      // Only keep font name info. The glyph shape is created later
      // in resolveStyles.
      if (bean.getMarkerType() == 6) {
	   	// Only the font name and char code are stored; the outline needs a resolved Font, which
	   	// resolveStyles fetches from a StyleCache. A missing or non-numeric charCode is printed
	   	// and the parse still succeeds.
	   	bean.setTruetypeFontName(xml.getAttribute("ttfSymbol", "fontName"));  
        bean.setGlyphCharCode(
              Integer.parseInt(xml.getAttribute("ttfSymbol", "charCode")));
      }
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }
    return true;
  }

  /**
   * Recreate the color style field from the bean values.
   */
  public void recreateColorStyle() {
    // Always yields a StyleColor, even when both model colors are null, unlike parseMarker and
    // setColorStyle, which leave styColor null in that case.
    styColor = new StyleColor(bean.getVectorFillColor(), 
                                bean.getVectorStrokeColor());
    styColor.setStrokeWidth(bean.getVectorStrokeWidth());
  }

  /**
   * Recreate the vector engine representation of the marker.
   */
  public void recreateVectorMarker() {
    int type = bean.getMarkerType();
    // truetype, image and undefined markers have no vector representation
    if ((type == 6) ||
        (type == 5) || 
        (type == 0)) {
      return;
    }
    double[] vector = bean.getVector();
    // Check to see if we have parsed it yet.
    if (vector == null && type != 3) {
        log.warning("Unable to create vector representation due to " +
                "undefined vector value(s)");
      return;
    }    

    switch(type) {
      case 1:
      case 2:
	    // Even-odd winding decides the interior of self-crossing polygons; the vector holds x,y
	    // pairs, so 6 values give 3 vertices and an odd trailing value is dropped by
	    // vector.length/2.
	    GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path.moveTo((float)vector[0], (float)vector[1]);
        for(int i=0; i<(vector.length/2);i++)
          path.lineTo((float)vector[i*2+0], (float)vector[i*2+1]);
        // Only the polygon type is closed; a polyline stays open.
        if (type == 1) path.closePath(); 
        markerShp = path;
        mbr = Util.mbr(vector);
        // The path is shifted so its bounds start at (0,0). Example: vertices (10,5), (20,5),
        // (15,15) have bounds starting at (10,5), so the shape becomes (0,0), (10,0), (5,10) and
        // mbr becomes 0,0,10,10.
        if ((mbr.getMinX() != 0) || (mbr.getMinY() != 0))
          markerShp = 
            AffineTransform.getTranslateInstance(-mbr.getMinX(), -mbr.getMinY()).
                          createTransformedShape(path);
        mbr = markerShp.getBounds2D();
      break;
      case 4:
         // The vector is read as x, y, width, height and must hold at least four values; the
         // rectangle is then moved to the origin as in the polygon case.
         markerShp = new Rectangle2D.Float((float)vector[0],(float)vector[1], 
                                           (float)vector[2], (float)vector[3]);
         mbr = markerShp.getBounds2D();
         if ((mbr.getMinX() != 0) || (mbr.getMinY() != 0))
            markerShp = 
              AffineTransform.getTranslateInstance(-mbr.getMinX(), -mbr.getMinY()).
                              createTransformedShape(markerShp);
      break;
      case 3:
        // A circle marker always starts as a 16 by 16 circle whatever its vector holds; drawMarker
        // and apply swap in a bigger ellipse when asked to draw it larger.
        int dim = 16;
        markerShp = new Ellipse2D.Float(0, 0, dim, dim);
        mbr = new Rectangle2D.Double(0, 0, dim, dim);
      break;
    }
  }
	
  /** 
   * Returns the minimal bounding rectangle (Mbr) of the Marker.
   */
  public Rectangle2D getMBR() { return mbr; }

  /**
   * Returns the forced width, or -1 if none is set.
   * @return integer
   */ 
  public int getDesiredWidth() {
    // Zero or negative forced sizes count as unset and report -1.
    if (bean.getForcedWidth() > 0)
      return bean.getForcedWidth();
    return -1;
  }

  /**
   * Returns the forced height, or -1 if none is set.
   * @return integer
   */ 
  public int getDesiredHeight() {
    if (bean.getForcedHeight() > 0)
      return bean.getForcedHeight();
    return -1;
  }

  /**
   * Set the forced image width 
   */
  public void setDesiredWidth(int width) {
    // This int overload sets the forced pixel size used by drawing, while the double overload
    // below sets the model's marker width, a separate value that convertToPixelSize reads.
    bean.setForcedWidth(width);
  }

  /**
   * Set the forced image height 
   */
  public void setDesiredHeight(int height) { 
    bean.setForcedHeight(height);
  }

  /** 
   * Set the marker width.
   * @param width A value describing the width.
   */
  public void setDesiredWidth(double width) {
    bean.setMarkerWidth(width);
  }
 
  /** 
   * Returns the marker width.
   */
  public double getDoubleDesiredWidth() {
    return bean.getMarkerWidth();
  }

  /** 
   * Set the marker height.
   * @param height A value describing the height
   */
  public void setDesiredHeight(double height) {
    bean.setMarkerHeight(height);
  }
 
  /** 
   * Return the desired height for the marker symbol.
   */
  public double getDoubleDesiredHeight() { 
    return bean.getMarkerHeight();
  }

  /** 
   * Set the desired unit for the marker symbol.
   */
  public void setDesiredUnit(String unit) {
    bean.setMarkerSizeUnit(unit);
  }
  
  /**
   * Sets the orientation of the shape from the given center and angle.
   * @param xCenterE The center x value of a shape
   * @param yCenterE The center y value of a shape
   * @param zAngle radian value of the rotation
   */
  public double setOrientation(double xCenterE, double yCenterE,
		  double zAngle) {
	return bean.setOrientation(xCenterE, yCenterE, zAngle);
  }
	
  /**
   * Returns the angle of rotation for the shape.
   * @return A floating point precision value describing angle of rotation of 
   * a shape.
   */
  public double getOrientation() {
	return bean.getRotation();
  }
	
  /**
   * Sets the angle of rotation for the shape.
   * @param angle A floating point precision value describing angle of rotation 
   * of a shape.
   */
  public void setOrientation(double angle) {
	bean.setRotation(angle);
  }

  /**
   * Resets the angle of rotation for the shape.
   */
  public void resetOrientation() {
   bean.resetOrientation();
  }

  private void extractCommonAttributes(
        String style, XMLDOMParser xml) {
    // Without a style string nothing here runs, so the default 16 by 16 marker size below is not
    // applied either.
    if (style == null) return;
	    
    SizeDefinition size_x = null;
    // Width
    String sizeX = StyleUtils.getNamedString(style, "width") ;
    // Height
    String sizeY = StyleUtils.getNamedString(style, "height") ;

    // Width and height are only used as a pair; if either is missing both fall back to 16 by 16
    // with no unit.
    if (sizeX != null && sizeY != null) {
        bean.setMarkerSize(SizeDefinition2D.parse(sizeX, sizeY));
    } else {
        // default marker size
        bean.setMarkerSize(new SizeDefinition2D(16, 16, null));
    }
    // anchor
    String x = null;
    // Anchor coordinates come from a separate anchor element, not the style string; each is
    // truncated to int (3.9 becomes 3), and a negative value leaves the model's anchor unchanged.
    x = xml.getAttribute("anchor", "x");
    String y = null;
    y = xml.getAttribute("anchor", "y");
    if (x != null || y != null) {
        if (x != null) {
            int anchorX_tmp = (int)Double.parseDouble(x);
            if (anchorX_tmp >= 0) {
                bean.setAnchorX(anchorX_tmp); 
            }
        }

        if (y != null) {
            int anchorY_tmp = (int)Double.parseDouble(y);
            if (anchorY_tmp >= 0) {
                bean.setAnchorY(anchorY_tmp);
            }
        }

    }
    
    // label offset
    String text_offset = null;
    // The x offset's unit becomes the label offset unit; the y offset's unit is used only when no
    // x offset was parsed, so when both parse the x unit is kept for both.
    text_offset = StyleUtils.getNamedString(style, "text-offset-x");
    if (text_offset != null && text_offset.length() > 0) {
       SizeDefinition sd = SizeDefinition.parse(text_offset);
       if (sd != null) {
        size_x = sd;
        bean.setLabelOffsetSizeX(sd.getValue());
        bean.setLabelOffsetUnit(sd.getUnit());
       }
    }
    text_offset = StyleUtils.getNamedString(style, "text-offset-y");
    if (text_offset != null && text_offset.length() > 0) {
       SizeDefinition sd = SizeDefinition.parse(text_offset);
       if (sd != null) {
        bean.setLabelOffsetSizeY(sd.getValue());
        if (size_x == null)
            bean.setLabelOffsetUnit(sd.getUnit());
       }
    }
    
    // label font
    String f_fmy = null;
    String f_sz = null;
    String f_wt = null;
    String f_stl = null;
    String f_fill = null;
    f_fmy = StyleUtils.getNamedString(style, "font-family");
    f_sz = StyleUtils.getNamedString(style, "font-size");
    f_wt = StyleUtils.getNamedString(style, "font-weight");
    f_stl = StyleUtils.getNamedString(style, "font-style");
    f_fill = StyleUtils.getNamedString(style, "font-fill");
    // Label color prefers font-fill and falls back to the shape's fill; when neither is present
    // the model's label color is left as it was.
    if (f_fill == null || f_fill.length() == 0) 
    	f_fill = StyleUtils.getNamedString(style, "fill");

    if (f_fill != null) {
        String font_fill = StyleUtils.getNamedString(style, "font-fill");
        if (font_fill != null && font_fill.length() > 0) {
            bean.setLabelFontColor(StyleUtils.getColor("font-fill", style));
        } else {
            bean.setLabelFontColor(StyleUtils.getColor("fill", style));
        }
    }

    // Italic and bold combine by bit OR, so italic plus bold gives Font.ITALIC | Font.BOLD (value
    // 3); bold alone gives Font.BOLD; any other weight or style text keeps PLAIN.
    int font_style = Font.PLAIN;
    if (f_stl != null) {
      if (f_stl.toUpperCase().equals("ITALIC"))
          font_style = Font.ITALIC;
    }
    if (f_wt != null) {
      if (f_wt.toUpperCase().equals("BOLD")) {
        if (font_style == Font.ITALIC)
          font_style |= Font.BOLD;
        else font_style = Font.BOLD;
      }
    }
    // Font size defaults to 12 when SizeDefinition.parse returns null; a fractional size such as
    // 10.5 becomes 10 for the Font but is stored unrounded as the label font size value.
    int font_sz = 12;
    SizeDefinition sd = SizeDefinition.parse(f_sz);
    if (sd!= null) {
        font_sz = (int)sd.getValue();
        bean.setLabelFontSizeValue((float)sd.getValue());
        bean.setLabelFontSizeUnit(sd.getUnit()); 
    }
    // A missing font-family passes null, for which java.awt.Font uses its default logical font
    // name.
    bean.setLabelFont(new Font(f_fmy, font_style, font_sz));
	
  }

  public String drawMarker(
                      SVGMap map,
                      double x, double y,
                      double orig_width, double orig_height,
                      String labelString,
                      String url,
                      int zoomIndex,
                      boolean locked,
                      String uri) {

    // Forced sizes replace the caller's size after division by the zoom level's scale, so a forced
    // width of 20 at scale 4 gives 5; otherwise orig_width and orig_height are used unchanged.
    int desired_width = bean.getForcedWidth();
    int desired_height = bean.getForcedHeight();
    
    double markerWidth = orig_width;
    double markerHeight = orig_height;
   
    if (desired_width > 0) markerWidth = 
                                       desired_width/map.getScale(zoomIndex);
    if (desired_height > 0) markerHeight = 
                                       desired_height/map.getScale(zoomIndex);

    double phi = bean.getRotation();
    // Turns a negative zero into positive zero, since -0.0 == 0 is true.
    if(phi == 0) phi = 0.0;

    double dw = 0.0;
    double dh = 0.0;

    // (dw1, dh1) is the box centre (w/2, h/2) rotated by phi about the top-left corner, and (dw,
    // dh) is how far the rotation moves it. Example: w 10, h 20, phi pi/2 gives dw1 -10, dh1 5, dw
    // -15, dh -5, so the corner goes to (x+10, y-5) and rotating about it brings the centre back
    // to (x, y).
    if (phi != 0.0) {
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);

        double dw1 =  cos*markerWidth/2.0 - sin*markerHeight/2.0;
        double dh1 =  sin*markerWidth/2.0 + cos*markerHeight/2.0;
        dw = dw1 - markerWidth/2.0;
        dh = dh1 - markerHeight/2.0;
    }
  
    double xCenterE, yCenterE;

    // When the map renders layers only, x and y are passed through as they are, with no centring
    // or rotation shift.
    if(!map.renderLayersOnly()) {
        xCenterE =  x - markerWidth/2.0 - dw;
        yCenterE =  y - markerHeight/2.0 - dh;
    } else {
        xCenterE =  x; 
        yCenterE =  y;
    }


    // Image markers need no colors; the marker is registered with the map the first time and
    // reused by id afterwards, with scale factors relative to the image's pixel size.
    if (bean.getMarkerType() == 5) {
        String symbolId = map.getPredefinedId(this);  
        if (symbolId == null) symbolId = map.addPredefinedMarker(this);
        map.drawPredefinedShape(symbolId, xCenterE, yCenterE,
                                phi, (int)markerWidth, (int)markerHeight,
                                markerWidth*1.0/image.getWidth(null), 
                                markerHeight*1.0/image.getHeight(null),
                                labelString, url, zoomIndex, locked, uri );
    } else if (styColor != null) {
        // Vector and glyph markers are drawn only when they have colors; otherwise only the label
        // below is drawn.
        String symbolId = map.getPredefinedId(this);  
        if (symbolId == null) symbolId = map.addPredefinedMarker(this);
        // shape is captured before a circle may be enlarged, so the scale factors below use the
        // circle's earlier bounds; the enlarged ellipse and mbr stay on the object for later calls
        // and for toSVG.
        Shape shape = markerShp;
        if (bean.getMarkerType() == 3) {
            if ((markerWidth > markerShp.getBounds2D().getWidth()) ||
                    (markerHeight > markerShp.getBounds2D().getHeight())) {
                markerShp = new Ellipse2D.Float(0, 0, 
                                                (float)markerWidth,
                                                (float)markerHeight);
                mbr = new Rectangle2D.Double(0, 0, 
                                             markerWidth,
                                             markerHeight);
            }
        }
        map.drawPredefinedShape(symbolId, xCenterE, yCenterE,
                                phi, (int)markerWidth, (int)markerHeight,
                                markerWidth*1.0/shape.getBounds2D().getWidth(), 
                                markerHeight*1.0/shape.getBounds2D().getHeight(),
                                labelString, url, zoomIndex, locked, uri );
    }
    
    // The label is drawn even when the marker was skipped; its StyleText bounds are divided by the
    // scale, centring the text horizontally on x (after removing the bounds' left offset) and
    // placing it half the text height below y. The local mbr shadows the field.
    if (labelString!= null) {
      StyleText lbl = null;
      if (bean.getLabelFont() != null)
        lbl = new StyleText(bean.getLabelFont(),
              				bean.getLabelFontColor());
      else lbl = new StyleText();
      Rectangle2D mbr = lbl.getVisualBounds(labelString, null);
      if (mbr == null) return null;
      double offset_x = mbr.getMinX() / map.getScale(zoomIndex);
      double offset_y = mbr.getMinY() / map.getScale(zoomIndex);
      map.drawText(labelString, x-mbr.getWidth()/(2*map.getScale(zoomIndex))-offset_x,
            y + mbr.getHeight()/(2*map.getScale(zoomIndex)) , 
            0, lbl.getFont(), lbl.getColor(), zoomIndex);    
    }
    // Always returns null; all output goes to the map.
    return null;
  }

  /**
   * Image type 0 maps to GIF, 1 to JPEG and every other value to PNG, for the data URI media type.
   */
  private String getImageTypeString() {
    if (bean.getMarkerImageType() == 0)
      return "GIF";
    else if (bean.getMarkerImageType() == 1)
      return "JPEG";
    else return "PNG"; 
  }

    /**
    * Print the SVG string.
    * @param id the id string for identifing the shape
    * @param locked whether the selected stroke/fill is used
    * @return the SVG string
    */
  public String toSVG(String id, boolean locked) {
      // Image markers become an SVG image element embedding the model's bytes as a base64 data URI
      // at the image's natural size; any exception yields null.
      if (bean.getMarkerType() == 5) {
        try {
            ByteArrayOutputStream y = new ByteArrayOutputStream(1024); 
            Base64OutputStream out = new Base64OutputStream(y);
            out.write(bean.getMarkerImageBinary());
            out.flush();
            return "<image id=\""+id+"\" width=\""+image.getWidth(null)+"\" "+
             "height=\""+image.getHeight(null)+"\" xlink:href=\"data:image/"+getImageTypeString()+";base64,"+
             y.toString()+"\" />";
        } catch (Exception e){
            return null;
        }
      }

      // Defaults when no colors are set: a black stroke one unit wide and no fill.
      Color stroke = Color.black;
      float width = 1.0f;
      Color fill= null;

      // Getting color
      if(styColor!=null) {
        stroke = styColor.getStrokeColor();
        width = styColor.getStrokeWidth();
        fill = styColor.getFillColor();
      }

      StringBuffer buffer = new StringBuffer(100);
      String strokeFill = "";
      // locked picks the map's selected stroke/fill string instead of the normal one.
      if(locked) {
        strokeFill = SVGMap.getSelectedStrokeFillString(stroke, width, fill);
      } else {
        strokeFill = SVGMap.getStrokeFillString(stroke, width, fill);
      }
       
      // Ellipses are written as SVG circle elements centred in their own bounds; every other shape
      // becomes path data below.
      if(markerShp instanceof Ellipse2D) {
        Ellipse2D ell = (Ellipse2D) markerShp;
	// An unequal ellipse is written as a circle scaled vertically by h/w. Example: 20x10 gives
	// scale(1,0.5) around cx 10, cy 10, r 10.
	if (ell.getWidth() == ell.getHeight()) {
	    buffer.append("<circle id=\""+id+"\" cx=\"" 
			      + (ell.getWidth()/2)
			      + "\" cy=\""
			      + (ell.getWidth()/2)
			      + "\" r=\""
			      + (ell.getWidth()/2) + "\" ");
	    buffer.append(strokeFill);
	    buffer.append("/>\n");
	} else {
	    buffer.append("<g id=\""+id+"\" transform=\"scale(1," + (ell.getHeight()/ell.getWidth()) + ")\">");
	    buffer.append("<circle cx=\"" 
			      + (ell.getWidth()/2)
			      + "\" cy=\""
			      + (ell.getWidth()/2)
			      + "\" r=\""
			      + (ell.getWidth()/2) + "\" ");
	    buffer.append(strokeFill);
	    buffer.append("/>\n</g>\n");
	}
	
	
      } else {	 
        // Any other shape, including glyph outlines and rectangles, becomes an SVG path whose d
        // attribute ShapeConverter fills from the shape's outline.
        buffer.append("<path id=\""+id+"\" d=\"");
        // Adding a path data.
        ShapeConverter.appendShapeString(buffer, 
                                         markerShp, 
                                         null,
                                         1,
                                         1,
                                         0,
                                         0,
                                         1);
        buffer.append("\" ");
        buffer.append(strokeFill);
        buffer.append("/>\n");
      }
   
      return buffer.toString();

    }

  /** 
   * Need custom rules for serialization.
   */
  private void readObject(java.io.ObjectInputStream in)
     throws IOException, ClassNotFoundException{
    // The model is the only non-transient instance field, so refreshThis must follow to rebuild
    // the image or shape, colors and mbr before the marker can draw.
    in.defaultReadObject();
    refreshThis();
  }

  /**
   * Regenerate the marker.
   */
  public void refreshThis() {
    // Image markers only need their image decoded; every other type rebuilds its vector shape and
    // a StyleColor, and glyphs with a loaded font also get their outline.
    if (bean.getMarkerType() == 5) {
      recreateImageMarker();
    } else {
      recreateVectorMarker();
      recreateColorStyle();
      getGlyphShape();
    }
  }

  /**
   * Paints the marker at the origin of the current transform, which the caller has already set up:
   * a URL image, an image marker, a filled glyph, or a stroked and filled vector shape.
   */
  private void drawMarker(Graphics2D grc2D) {
    // A model URL takes precedence over the marker type; the bitmap is fetched and decoded once
    // and kept in urlImage.
    if (bean.getUrl() != null) {
        try {
            // The cache test compares the URL strings by reference, so a distinct String with
            // equal text from the model triggers a reload.
            if (urlImage == null || bean.getUrl() != currentUrl) {
                byte[] imageData = Util.readBinaryFromURL(bean.getUrl());
                Toolkit tK = Toolkit.getDefaultToolkit();
                Image img = tK.createImage(imageData);
                ImageUtils.waitForImage(img);
                urlImage = ImageUtils.makeBufferedImage(img,
                         BufferedImage.TYPE_INT_ARGB);
                ImageUtils.removeImageFromTracker(img);
                currentUrl = bean.getUrl();
            }
            // The interpolation hint is saved, switched to bilinear for the image draw and then
            // restored; if none was set, nearest neighbour is put back instead of null.
            Object interpolationHint = grc2D.getRenderingHint(
                    RenderingHints.KEY_INTERPOLATION);
            if (interpolationHint == null) 
                interpolationHint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
            grc2D.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            if (urlImage != null)
                grc2D.drawImage(urlImage, null, null);
            grc2D.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION,
                    interpolationHint);
        } catch(Exception e) {
            // Any failure to fetch, decode or draw is logged, and the method returns without
            // drawing the marker type's own shape.
            log.log(Level.WARNING,"cannot draw url-based marker: " +
                        bean.getUrl(), e);
        }
        return;
    }
    if (bean.getMarkerType() == 5) {
        Object interpolationHint = grc2D.getRenderingHint(
                RenderingHints.KEY_INTERPOLATION);
        if (interpolationHint == null) 
            interpolationHint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
        grc2D.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (image != null)
            grc2D.drawImage(image, null, null);
        grc2D.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION,
                interpolationHint);
    } else {
      // A vector or glyph marker whose shape was never built draws nothing.
      if (markerShp == null) return;
	 if (bean.getMarkerType() == 6) {
		// Glyphs are filled, not stroked: with the fill color, else the stroke color, and blue
		// when no StyleColor exists.
		Color c = Color.blue;
		if (styColor != null) {
		  c = styColor.getFillColor();
		  if (c == null) c = styColor.getStrokeColor();
		}
		grc2D.setColor(c);
		grc2D.fill(markerShp);
     }
	else {
      // Other shapes use StyleColor's own stroke and fill; without one the outline is drawn with
      // whatever paint and stroke the Graphics2D already has.
      if (styColor != null) styColor.apply(grc2D, markerShp);
	else grc2D.draw(markerShp);
    }
  }
}

	/**
	 * Generate the glyph from its ttf representation.
	 */
	private void getGlyphShape() {
		// Any existing shape short-circuits this, so a glyph outline is built only once and never
		// for markers that already have an outline.
		if (markerShp != null) return;
		TruetypeFont ttf = bean.getTruetypeFont();
		// Nothing happens without a truetype font, with char code 0, or while the font has no
		// loaded Font; resolveStyles supplies the font later.
		if ((ttf != null) && (bean.getGlyphCharCode() != 0)) {
			// Shape for this truetype font is not initialized.
			Font font = ttf.getFont();
			if (font == null) return;
			char[] charCodes = new char[1];
			charCodes[0] = (char)(bean.getGlyphCharCode());
			// The outline is taken at the glyph vector's origin, where the baseline sits at y 0,
			// so glyph parts above the baseline have negative y; the translation below moves the
			// bounds to (0,0).
			GlyphVector glVec = font.createGlyphVector(frc, charCodes);
			markerShp = glVec.getGlyphOutline(0);
			mbr = markerShp.getBounds2D();
			if ((mbr.getMinX() != 0) || (mbr.getMinY() != 0))
          		markerShp = AffineTransform.getTranslateInstance(-mbr.getMinX(), -mbr.getMinY()).
								createTransformedShape(markerShp);
			mbr = markerShp.getBounds2D();
		}
	}

    /**
     * An existing shape means nothing needs resolving; the method returns true in every case, even
     * when the font is not found.
     */
    public boolean resolveStyles(StyleCache cache, Hashtable hashtable) {
      if (markerShp != null) return true;
      // A glyph marker whose TruetypeFont holds no Font yet is resolved by name from the cache; if
      // the cache has no such font the marker stays without an outline.
      if ((bean.getMarkerType() == 6) &&
          (bean.getTruetypeFont() != null) &&
          (bean.getTruetypeFont().getFont() == null)) {
        // Truetype font not yet resolved.
        TruetypeFont font = cache.getFont(bean.getTruetypeFontName());
        if (font != null)
          bean.setTruetypeFont(font.getFont());   
      }
      getGlyphShape();
      return true;
    }

    /**
     * Apply this style to the specified graphics2D object with given location.
     * @param g2d a Graphics2D object
     * @param x specifies the x value for the marker's location
     * @param y specifies the y value for the marker's location
     * @throws StyleNotApplicableException 
     */
    public void apply(Graphics2D g2d, float x, float y, 
			StyleModifiers smod) throws StyleNotApplicableException {
	  // Wraps the point in a box of the marker's own mbr size centred on (x, y), so without forced
	  // sizes or modifiers the marker draws at scale 1.
	  apply(g2d, new Rectangle2D.Float((float)(x - mbr.getWidth()/2), 
                                        (float)(y - mbr.getHeight()/2), 
                                        (float)mbr.getWidth(), 
                                        (float)mbr.getHeight()), smod);
    }

    /**
     * Apply this style to the specified graphics2D object within the given 
     * bounding box.
     * @param g2d a Graphics2D object
     * @param rec specifies the bounding bx for the marker symbol
     * @throws StyleNotApplicableException 
     */
    public void apply(Graphics2D g2d, Rectangle2D rec, 
                StyleModifiers smod) throws StyleNotApplicableException {
        // Target size precedence: a MarkerStyleModifiers size, else the model's forced size, and
        // when that is not positive the box's own size; a modifiers size of 0 therefore falls back
        // to the box, not to the forced size.
        int for_width = bean.getForcedWidth();
        int for_height = bean.getForcedHeight();

        if(smod != null && smod instanceof MarkerStyleModifiers) {
            for_width = ((MarkerStyleModifiers)smod).getWidth();
            for_height = ((MarkerStyleModifiers)smod).getHeight();
        }

        // The centre is truncated to whole units before placement.
        int xCenter = (int) rec.getCenterX();
        int yCenter = (int) rec.getCenterY();

        int try_width = (int)rec.getWidth();
        int try_height = (int)rec.getHeight();

        if( for_width > 0 ) try_width = for_width;
        if( for_height > 0 ) try_height = for_height;

        // Example: box centred at (100, 50), target 20 by 10, mbr 0,0,10,10 gives sx 2, sy 1 and a
        // translation of (90, 45), so the normalized shape covers x 90 to 110 and y 45 to 55.
        double sx = try_width  / mbr.getWidth();
        double sy = try_height / mbr.getHeight();
       
        double translateX = xCenter - (mbr.getMinX() + try_width/2);
        double translateY = yCenter - (mbr.getMinY() + try_height/2);
        
        // Keeps the circle's earlier bounds so they can be put back after drawing.
        Rectangle2D mbr = this.mbr;
        
        boolean setEllipseBack = false;
        // A circle that would be scaled up is rebuilt at the target size and drawn at scale 1, so
        // its stroke is not widened by the scale transform; smaller circles are simply scaled
        // down.
        if(bean.getMarkerType() == 3) {
            if(sx > 1 || sy > 1) {
                markerShp = new Ellipse2D.Float(0, 0, try_width, try_height);
                this.mbr = new Rectangle2D.Double(0, 0, try_width, try_height);
                sx = 1;
                sy = 1;
                setEllipseBack = true;
            }
        }
        
        // The caller's transform is saved and restored around the draw, so the translate, scale
        // and rotate below do not carry over to later drawing.
        AffineTransform savedTransform = g2d.getTransform();
        g2d.transform(AffineTransform.getTranslateInstance(translateX, translateY));
        g2d.transform(AffineTransform.getScaleInstance(sx, sy));
        
        // A modifiers angle replaces the model's rotation even when it is zero; rotation is about
        // the centre of the current mbr in the shape's own coordinates.
        double rot = bean.getRotation();
        if (smod != null && smod instanceof MarkerStyleModifiers)
            rot = ((MarkerStyleModifiers)smod).getOrientationAngle();
        if (rot != 0.0)
            g2d.rotate(rot, this.mbr.getWidth()/2, this.mbr.getHeight()/2);
        
        drawMarker(g2d);
        g2d.setTransform(savedTransform);
        
        // Puts back the circle shape and mbr saved before drawing, so the rebuilt ellipse lasts
        // only for this call.
        if(setEllipseBack) {
            markerShp = new Ellipse2D.Float(0, 0, (float)mbr.getWidth(), (float)mbr.getHeight());
            this.mbr = mbr;
        }
    }

    /**
     * Apply this style to the specified graphics2D object within the given 
     * shaped and a specified geometry type.
     * @param g2d a Graphics2D object
     * @param shp specifies the shape for placing the point symbol
     * @param gtype a geometry type
     * @throws StyleNotApplicableException 
     */
    public void apply(Graphics2D g2d, Shape shp, int gtype,
               StyleModifiers smod) throws StyleNotApplicableException {
        // Rectangles are used as the target box directly, gtype 2 and 6 put the marker at the
        // centre of the shape's bounds, gtypes 3 and 7 place a box inside the shape, and any other
        // gtype throws StyleNotApplicableException.
        if (shp != null && (shp instanceof Rectangle2D)) {
            apply(g2d, (Rectangle2D)shp , smod);
        } else if (shp != null && 
                    (gtype == 2 ||
                       gtype == 6)) {
           Rectangle2D rec = shp.getBounds2D();
           apply(g2d, (float)rec.getCenterX(), (float)rec.getCenterY(), smod);
        } else if (gtype != 3 &&
                   gtype != 7) {
           throw new StyleNotApplicableException(
                "cannot apply MARKER to gtype " + gtype);
        } else {
            // Box size for placement inside the shape: the forced size, or -1 when unset, replaced
            // by any modifiers size.
            double tw = StyleMarker.this.getDesiredWidth();
            double th = StyleMarker.this.getDesiredHeight();
            if(smod != null && smod instanceof MarkerStyleModifiers) {
                tw = ((MarkerStyleModifiers)smod).getWidth();
                th = ((MarkerStyleModifiers)smod).getHeight();
            }
            // The returned point is used as the box's lower-left corner, hence the box's top at
            // loc[1] - th.
            float loc[] = LabelHelper.findLoc4RectInPolygon(
                                        shp,
                                        tw,
                                        th,
                                        null,
                                        true,
                                        true);
            // Any exception from drawing the placed box is swallowed, so a failed placement just
            // draws nothing.
            try{
                apply(g2d, new Rectangle2D.Float(loc[0], (float) (loc[1] - th), (float) tw, (float)th), smod);
            } catch(Exception e) {}
        }
    }

    /**
     * Apply this style to the specified graphics2D object within the given 
     * shaped and a specified geometry type.
     * @param g2d a Graphics2D object
     * @param shp specifies the shape for placing the point symbol
     * @param gtype a geometry type
     * @throws StyleNotApplicableException 
     */
    public void apply(Graphics2D g2d, Shape shp, int gtype,
              String label,Point2D placementPt, ConflictResolver conflictResolver,
              Field[] conflictRules,	      
              StyleModifiers smod) 
          throws StyleNotApplicableException {

	  // The transform is saved up front because the label step below sets it to identity.
	  AffineTransform savedTransform = g2d.getTransform();
      float [] xy = null;

      // An explicit placement point wins over the shape, and no label is drawn in that case.
      if(placementPt != null) {
        apply(g2d, (float)placementPt.getX(), (float)placementPt.getY(), smod);
        return;
      } else if (shp != null && (shp instanceof Rectangle2D)) {
        // A rectangle is drawn into directly, recorded with the conflict resolver, and its centre
        // becomes the label anchor.
        Rectangle2D rec = (Rectangle2D)shp;
        double w = rec.getWidth();
        double h = rec.getHeight();
        apply(g2d, rec , smod);
        if (conflictResolver != null)
          conflictResolver.insert(rec);
        xy = new float[2];
        xy[0] = (float)(rec.getCenterX());
        xy[1] = (float)(rec.getCenterY());
      } else if (shp != null && 
              (gtype == 2 ||
                 gtype == 6)) {
           // gtype 2 and 6 draw at the bounds' centre and return without a label.
           Rectangle2D rec = shp.getBounds2D();
           apply(g2d, (float)rec.getCenterX(), (float)rec.getCenterY(), smod);
           return;
      } else if (shp != null && 
              (gtype == 1)) {
           // gtype 1 draws at the bounds' centre and labels there, but unlike the box cases
           // nothing is inserted into the conflict resolver.
           Rectangle2D rec = shp.getBounds2D();
           apply(g2d, (float)rec.getCenterX(), 
                (float)rec.getCenterY(), smod);
           xy = new float[2];
           xy[0] = (float)(rec.getCenterX());
           xy[1] = (float)(rec.getCenterY());
      } else if (shp != null && 
                 (gtype == 3 ||
                  gtype == 7)) {
             // gtypes 3 and 7 get a box placed by findLoc4RectInPolygon, sized by the forced size
             // or the modifiers, and the box is recorded with the conflict resolver.
             double tw = StyleMarker.this.getDesiredWidth();
             double th = StyleMarker.this.getDesiredHeight();
             if(smod != null && smod instanceof MarkerStyleModifiers) {
                tw = ((MarkerStyleModifiers)smod).getWidth();
                th = ((MarkerStyleModifiers)smod).getHeight();
            }
             xy = LabelHelper.findLoc4RectInPolygon(
                                          shp,
                                          tw,
                                          th,
                                          null,
                                          true,
                                          true);
          Rectangle2D.Float rec = 
                              new Rectangle2D.Float(xy[0], (float) (xy[1] - th), (float) tw, (float)th);			
          apply(g2d, rec, smod);
          if (conflictResolver != null)
            conflictResolver.insert(rec);
          // Moves the anchor from the box's lower-left corner to its centre. Example: loc (40, 80)
          // with tw 20 and th 10 gives the box 40,70,20,10 and an anchor of (50, 75).
          xy[0] += tw/2;
          xy[1] -= th/2;
      }
        
      // Without an anchor there is no label; any gtype not handled above draws nothing and, unlike
      // the four-argument apply, throws nothing.
      if (label != null && xy != null) {
	   // Labels are drawn in device space with antialiasing off; the hint is restored after the
	   // label and the transform at the end.
	   g2d.setTransform(idTransform);
          Object oldHint = g2d.getRenderingHint(
        		  RenderingHints.KEY_ANTIALIASING );
          g2d.setRenderingHint(  
              RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_OFF);
	    StyleText lbl = null;
        // With modifiers, the label keeps the model font's family and style but takes the
        // modifiers' font size.
        if (bean.getLabelFont() != null) {
            if(smod != null && smod instanceof MarkerStyleModifiers) {
                Font font = new Font(bean.getLabelFont().getFamily(),
                        bean.getLabelFont().getStyle(),
                        ((MarkerStyleModifiers)smod).getFontSize());
                lbl = new StyleText(font, bean.getLabelFontColor());
            }else {
                lbl = new StyleText(bean.getLabelFont(),bean.getLabelFontColor());
            
            }
        } else {
	       // With no label font, a default StyleText is used and the graphics color is set to
	       // white first.
	       lbl = new StyleText();
		   g2d.setColor(Color.white);
	    }
        
        // Positive offsets move the label right and up: x adds the offset and y subtracts it.
        int labelOffsetX = bean.getLabelOffsetX();
        int labelOffsetY = bean.getLabelOffsetY();        
        if(smod != null && smod instanceof MarkerStyleModifiers) {
            labelOffsetX = ((MarkerStyleModifiers)smod).getLabelOffsetX();
            labelOffsetY = ((MarkerStyleModifiers)smod).getLabelOffsetY();
        }
        
        lbl.apply(g2d, xy[0] + labelOffsetX, 
							xy[1] - labelOffsetY,
                      label, smod);
        g2d.setRenderingHint(  
                RenderingHints.KEY_ANTIALIASING,
                oldHint);
      }
	  g2d.setTransform(savedTransform);
    }

    /**
     * Apply this style to the specified graphics2D object within the given 
     * shaped and a specified geometry type.
     */
    public void apply(Graphics2D g2d, Shape shp, int gtype,
              String label, Point2D placementPt, ConflictResolver conflictResolver,
              Field[] conflictRules,
              String[] attributeValues,
              StyleModifiers smod) throws StyleNotApplicableException {
        apply(g2d, shp, gtype, label, placementPt, conflictResolver, conflictRules, smod);
    }

    /**
     * Apply this style to the specified graphics2D object within the given 
     * shaped and a specified geometry type.
     */
    public void apply(Graphics2D g2d, Shape shp, int gtype,
              String label, Point2D placementPt, ConflictResolver conflictResolver,
              Field[] conflictRules,
              String[] attributeValues,
              Style lblStyle,
              String[] lblAttributes,
              String lblAttrString,
              StyleModifiers smod) throws StyleNotApplicableException {
        apply(g2d, shp, gtype, label, placementPt, conflictResolver, conflictRules, smod);
    }

    /**
     * Apply this style to the specified map object within the given location.
     * @param map an SVGMap object
     * @param x specifies the x value for the marker's location
     * @param y specifies the y value for the marker's location
     * @throws StyleNotApplicableException 
     */
    public void apply(SVGMap map, float x, float y, 
               StyleModifiers smod) throws StyleNotApplicableException {
        // Draws at a single point with zoom index -1 and no label or URL; the forced size, or -1
        // when unset, is passed as the fallback size.
        drawMarker(map, (double)x, (double)y, getDesiredWidth(), 
                        getDesiredHeight(), null, null, -1, false, null);
    }

    
    /**
     * Apply this style to the specified map object within a given 
     * bounding box.
     * @param map an SVGMap object
     * @param rec specifies the bounding box (in world-coordinate)
     *  where a point symbol should be placed.
     * @throws StyleNotApplicableException 
     */
    public void apply(SVGMap map, Rectangle2D rec, 
           StyleModifiers smod) throws StyleNotApplicableException {
       // The box centre is the position, and its width and height are the fallback size when no
       // forced size is set.
       drawMarker(map, rec.getCenterX(), rec.getCenterY(), 
               rec.getWidth(), rec.getHeight(), null, null, -1, false, null);
    }

    
    /**
     * Apply this style to the specified map object within a given 
     * bounding shape and the geometry type. 
     * @param map an SVGMap object
     * @param shp specifies the shape (in world-coordinate)
     *  where a point symbol should be placed.
     * @param gtype a geometry type
     * @throws StyleNotApplicableException 
     */
    public void apply(SVGMap map, Shape shp, int gtype,
              String label, Point2D placementPt,  ConflictResolver conflictResolver,
              Field[] conflictRules,
              StyleModifiers smod) throws StyleNotApplicableException {
        // Non-rectangular shapes are placed by the centre of their bounds, with the bounds as the
        // fallback size.
        Rectangle2D rec = null;
        if (shp instanceof Rectangle2D)
            rec = (Rectangle2D)shp;
        else rec = shp.getBounds2D();
        drawMarker(map, rec.getCenterX(), rec.getCenterY(), 
            rec.getWidth(), rec.getHeight(), 
            label, null, -1, false, null);
    }

   /**
    * Apply this style to the specified map object within a given 
    * bounding shape and the geometry type. 
    * @param map an SVGMap object
    * @param shp specifies the shape (in world-coordinate)
    *  where a point symbol should be placed.
    * @param gtype a geometry type
    * @throws StyleNotApplicableException 
    */
    public void apply(SVGMap map, Shape shp, int gtype,
              String label, Point2D placementPt, ConflictResolver conflictResolver,
              Field[] conflictRules,	
              String[] attributeValues, 
              StyleModifiers smod) throws StyleNotApplicableException {
        apply(map, shp, gtype, label, placementPt, conflictResolver, conflictRules, smod);
    }
    
  /**
   * Convert the Java2D shape into an SVG string
   */
  public String applyToSVG(
        SVGMap map, 
        Shape shp, int gtype, 
        Field[] fields, Rectangle2D windowRec,
        String labelString,
        Style labelStyle,
        String url, 
        double rotation, 
        boolean locked,
        String uri, 
        StyleModifiers smod) throws StyleNotApplicableException {
    Rectangle2D rec = shp.getBounds2D();
    drawMarker(map, 
                    rec.getCenterX(), rec.getCenterY(),  
                    rec.getWidth(), rec.getHeight(),
                    labelString,  url, -1, locked, uri );
    return null;
  } 
  
  /**
   * Convert the Java2D shape into an SVG string
   */  
  public String applyToSVG(
        SVGMap map, 
        Shape shp, int gtype, 
        Field[] fields,
        Rectangle2D windowRec,
        String labelString,
        Style labelStyle,
        String url, 
        double rotation, 
        boolean locked,
        String uri,
        String[] attributeValues,
        StyleModifiers smod) throws StyleNotApplicableException {
        return applyToSVG(map, shp, gtype, fields, windowRec,
                           labelString, labelStyle,
                           url, rotation, locked, uri, smod);     
     }
  
  /**
   * Convert the Java2D shape into an SVG string
   */  
  public String applyToSVG(
        SVGMap map, 
        Shape shp, int gtype, 
        Field[] fields, Rectangle2D windowRec,
        String labelString,
        Style labelStyle,
        String url, 
        double rotation, 
        boolean locked,
        String uri,
        String[] attributeValues,
        Style lblStyle,
        String[] lblAttributes,
        String lblAttrString,
        StyleModifiers smod) throws StyleNotApplicableException {
        return applyToSVG(map, shp, gtype, fields, windowRec,
                           labelString, labelStyle,
                           url, rotation, locked, uri, smod);     
     }

  /** 
   * Apply the style using the given application mode.
   */
  public String applyToSVG(
        SVGMap map, Shape shp, int gtype, 
        Field[] fields,
        Rectangle2D windowRec,
        String labelString,
        Style labelStyle,
        String url, 
        double rotation, 
        boolean locked,
        String uri,
        int applicationMode,
       StyleModifiers smod) throws StyleNotApplicableException {
    // applicationMode is passed as the zoom index, so the marker is sized by that level's scale.
    Rectangle2D rec = shp.getBounds2D();
    drawMarker(map, 
        rec.getCenterX(), rec.getCenterY(), 
        rec.getWidth(), rec.getHeight(), 
        labelString, url, applicationMode, locked, uri );    
    return null;
  }
    
  /**
   * Apply the marker symbol to a particular svgmap.
   */ 
  public void applyToSVG(
        SVGMap map, 
        Shape shp,
        String labelString,
        Rectangle2D profile,
        String url, 
        double rotation, 
        boolean locked,
        String uri,
       StyleModifiers smod) {
    // First figure out the center.
    Rectangle2D bounds = shp.getBounds2D();
    // The centre of the shape's bounds is where the marker is placed at every zoom level.
    double cx = bounds.getCenterX();
    double cy = bounds.getCenterY();

    double w = bounds.getWidth();
    double h = bounds.getHeight();

    // A modifiers size replaces the forced size; a positive result fixes the marker's size in
    // pixels at every level.
    int svgWidth = bean.getForcedWidth();
    int svgHeight = bean.getForcedHeight();
    if(smod != null && smod instanceof MarkerStyleModifiers) {
        svgWidth = ((MarkerStyleModifiers)smod).getWidth();
        svgHeight = ((MarkerStyleModifiers)smod).getHeight();
    }

    if( svgWidth > 0 ) w = svgWidth;
    if( svgHeight > 0) h = svgHeight;

    // Null label and URL become empty strings before being passed to the map.
    if (labelString == null) labelString = "";
    if (url == null) url = "";

    String symbolId = map.getPredefinedId(this);  
    if (symbolId == null) symbolId = map.addPredefinedMarker(this);

    // Natural size used for scale factors: the image's pixel size, the shape bounds for markers
    // with colors, else 7 by 7.
    double orig_width = 7;
    double orig_height = 7;
    if (bean.getMarkerType() == 5) {
      orig_width = image.getWidth(null);
      orig_height = image.getHeight(null);
      
    } else if (styColor != null) {
      orig_height = markerShp.getBounds2D().getHeight();
      orig_width  = markerShp.getBounds2D().getWidth();
    }

    // A modifiers angle replaces the model's rotation, even when it is zero.
    double phi = bean.getRotation();
    if(smod != null && smod instanceof MarkerStyleModifiers) {
        phi = ((MarkerStyleModifiers)smod).getOrientationAngle();
    }
    if(phi == 0) phi = 0.0;   
   
    // One predefined-shape draw and one cover-list entry per zoom level; a tiny map instead runs a
    // single pass with zoom index -1 and inserts the box into every cover list through
    // insertRectIntoRectArrays.
    for(int i=0; i<map.getZoomLevels(); i++) {
        if (map.isTiny())
    		i = -1;

        double scale = map.getScale(i);
        
        // Example: natural width 16 at scale 4 gives 4; a forced width of 20 would give 5 instead.
        double markerWidth = orig_width/scale;
        double markerHeight = orig_height/scale;
        
        if (svgWidth > 0) markerWidth =  svgWidth/scale;
        if (svgHeight > 0) markerHeight =  svgHeight/scale;
        
        // sx and sy relate the level's size to mbr, and translateX/Y centre a box of that size on
        // (cx, cy) when mbr starts at the origin. Example: mbr 0,0,16,16, markerWidth 4 and cx 100
        // give sx 0.25 and translateX 98, so the box spans 98 to 102.
        double sx = markerWidth/mbr.getWidth();
        double sy = markerHeight/mbr.getHeight();
        
        double translateX =  cx - (mbr.getX() + mbr.getWidth()*sx/2);
        double translateY =  cy - (mbr.getY() + mbr.getHeight()*sy/2);
        
        double dw = 0.0;
        double dh = 0.0;

        // Same rotation correction as in drawMarker: the drawn corner is shifted so the marker's
        // centre stays on (cx, cy) after rotating by phi.
        if (phi != 0.0) {
            double cos = Math.cos(phi);
            double sin = Math.sin(phi);

            double dw1 =  cos*markerWidth/2.0 - sin*markerHeight/2.0;
            double dh1 =  sin*markerWidth/2.0 + cos*markerHeight/2.0;
            dw = dw1 - markerWidth/2.0;
            dh = dh1 - markerHeight/2.0;
        }

        map.drawPredefinedShape(symbolId, 
                                cx - markerWidth/2.0-dw, cy - markerHeight/2.0 - dh, 
                                phi,
                                (int)markerWidth, (int)markerHeight, 
                                markerWidth*1.0/orig_width, markerHeight*1.0/orig_height,
                                labelString, url, i, locked, uri );
             

        // The unrotated box is what goes into the level's cover list.
        Rectangle2D.Double markerMbr = new Rectangle2D.Double(translateX, translateY, markerWidth, markerHeight);

        if(i == -1) {
            LabelHelper.insertRectIntoRectArrays(map.getCoverLists(),
                                                 markerMbr);
            break;
        } else
            map.getCoverList(i).insert(markerMbr);
                
        }
  }

  // Accessors for the marker shape.
  public void setMarkerShp(Shape markerShp) {
    // Replaces the drawn shape without recomputing mbr, so apply keeps scaling by the previous
    // bounds.
    this.markerShp = markerShp;
  }

  public Shape getMarkerShp() {
    return markerShp;
  }

  /**
   * Return StyleColor.
   */
  public StyleColor getColorStyle() { return styColor; }

  /** 
   * Set the StyleColor object.
   */
  public void setColorStyle(StyleColor colorStyle) {
    // A style with neither color clears styColor and both model colors but keeps the stroke width;
    // otherwise the style is kept by reference and its colors and width are copied into the model.
    if ((colorStyle.getFillColor() == null) && 
                (colorStyle.getStrokeColor() == null)) {
        styColor = null;
        bean.setVectorFillColor(null);
        bean.setVectorStrokeColor(null);
    }
    else {
        styColor = colorStyle;
        bean.setVectorFillColor(styColor.getFillColor());
        bean.setVectorStrokeColor(styColor.getStrokeColor());
        bean.setVectorStrokeWidth(styColor.getStrokeWidth());
   }
  }

  /**
   * Query property value.
   */
  public Object getPropertyValue(String id) {
       // No properties are exposed; every id returns null.
       return null;
   }

  /**
   * Convert sizes defined in styles and stored in StyleModel 
   * in geodetic units into display units. StyleModifier
   * is used for that.
   */
  public StyleModifiers convertToPixelSize(VisContext vctx) {
        // When marker size, label font size and label offset are all in pixel units there is
        // nothing to convert, and null means no modifiers.
        if(bean.getMarkerSize().isPixelUnit() && 
           isPixelUnit(bean.getLabelFontSizeUnit()) &&
           bean.getLabelOffsetSize().isPixelUnit())
            return null;
        
        MarkerStyleModifiers smod = new  MarkerStyleModifiers();
       
        // Without a usable view (no context, a full-extent query window, or one with zero width
        // and height) no scale can be derived; only pixel-unit values are copied and the rest keep
        // MarkerStyleModifiers' defaults.
        if (vctx == null || 
                Util.isFullExtent(
                        vctx.getQueryWindow().getMinX(),
                    vctx.getQueryWindow().getMinY(),
                    vctx.getQueryWindow().getMaxX(),
                    vctx.getQueryWindow().getMaxY()) ||
                    (vctx.getQueryWindow().getWidth() == 0 && vctx.getQueryWindow().getHeight() == 0)) {
            if(bean.getMarkerSize().isPixelUnit()) {
                smod.setWidth((int)bean.getMarkerWidth());
                smod.setHeight((int)bean.getMarkerHeight());
            }
            if(isPixelUnit(bean.getLabelFontSizeUnit())) {
                if(bean.getLabelFont() != null)
                    smod.setFontSize(bean.getLabelFont().getSize());
                else smod.setFontSize(12);
            } 
            if(bean.getLabelOffsetSize().isPixelUnit()) {
                smod.setLabelOffsetX((int)bean.getLabelOffsetSizeX());
                smod.setLabelOffsetY((int)bean.getLabelOffsetSizeY());
            }
            return smod;    
        }
        
        Rectangle2D rWindow = vctx.getDeviceWindow();
        
        Rectangle2D qWindow = vctx.getQueryWindow();
        
        
        // yScale is query-window height per device-window height; each converted length is divided
        // by it and rounded half up. Example: a window 1000 units high drawn 500 high gives yScale
        // 2, so a marker 10 units wide becomes (int)(10/2 + 0.5) = 5.
        double xScale = qWindow.getWidth()/rWindow.getWidth();
        double yScale = qWindow.getHeight()/rWindow.getHeight();
    
        // SRS.getDistanceConversionFactor turns the unit name into a factor; a null unit skips the
        // lookup and leaves the factor null.
        Double conversionFactor = null;
        SizeDefinition2D sd = bean.getMarkerSize();
        if(sd.getUnit()!= null)
            conversionFactor = SRS.getDistanceConversionFactor(sd.getUnit());
        if(sd.isPixelUnit()) {
           smod.setWidth((int)bean.getMarkerWidth());
           smod.setHeight((int)bean.getMarkerHeight());
        } else if(conversionFactor == null) {
            smod.setWidth(8);
            smod.setHeight(8);
        } else {
            double w = bean.getMarkerWidth()*conversionFactor;
            double h = bean.getMarkerHeight()*conversionFactor;
            // For geodetic coordinate systems each converted length is first passed through
            // SphereCG.convertRadius before the division by yScale.
            if(vctx.getSrs() != null && vctx.getSrs().isGeodetic()) {
                smod.setWidth((int)((SphereCG.convertRadius(0,0,w)/yScale)+0.5));
                smod.setHeight((int)((SphereCG.convertRadius(0,0,h)/yScale)+0.5));
            } else {
                smod.setWidth((int)((w/yScale)+0.5)); 
                smod.setHeight((int)((h/yScale)+0.5));
            }
        }
       
        // Pixel units copy the label font's integer size, or 12 without a font; other units scale
        // it like the marker size, and a missing font or factor gives 12.
        if(isPixelUnit(bean.getLabelFontSizeUnit())) {
            if(bean.getLabelFont() != null)
                smod.setFontSize(bean.getLabelFont().getSize());
            else smod.setFontSize(12);
        } else {            
            double h = 12;
            conversionFactor = null;
            if(bean.getLabelFontSizeUnit() != null)
                conversionFactor = SRS.getDistanceConversionFactor(bean.getLabelFontSizeUnit());
            if(bean.getLabelFont() != null && conversionFactor != null) {
                h = bean.getLabelFont().getSize()*conversionFactor;
                if(vctx.getSrs() != null && vctx.getSrs().isGeodetic())
                    smod.setFontSize((int)((SphereCG.convertRadius(0,0,h)/yScale)+0.5));
                else smod.setFontSize((int)((h/yScale)+0.5));
            }
            else smod.setFontSize(12);
        }
        
        SizeDefinition2D so = bean.getLabelOffsetSize();
        double cx = 0;
        double cy = 0;
        conversionFactor = null;
        if(so.getUnit() != null)
            conversionFactor = SRS.getDistanceConversionFactor(
                    so.getUnit());
        // Pixel-unit label offsets are copied, offsets with no conversion factor become 0, and
        // others are converted like the marker size.
        if(so.isPixelUnit()) {
            smod.setLabelOffsetX((int)bean.getLabelOffsetSizeX());
            smod.setLabelOffsetY((int)bean.getLabelOffsetSizeY());
        } else if(conversionFactor == null) {
            smod.setLabelOffsetX(0);
            smod.setLabelOffsetY(0);
        } else {
            cx = bean.getLabelOffsetSizeX()*conversionFactor;
            cy = bean.getLabelOffsetSizeY()*conversionFactor;
            if(vctx.getSrs() != null && vctx.getSrs().isGeodetic()) {
                smod.setLabelOffsetX((int)((SphereCG.convertRadius(0,0,cx)/yScale) + 0.5));
                smod.setLabelOffsetY((int)((SphereCG.convertRadius(0,0,cy)/yScale) + 0.5));
            } else {
                smod.setLabelOffsetX((int)((cx/yScale) + 0.5));
                smod.setLabelOffsetY((int)((cy/yScale) + 0.5));
            }
        }
               
        return smod;    
    }
    
    /**
     * null, px and pt, in any letter case, all count as pixel units, so point sizes are never
     * converted.
     */
    private boolean isPixelUnit(String u) {
        if(u == null || u.equalsIgnoreCase("px") || u.equalsIgnoreCase("pt"))
            return true;
        return false;
    }
}
