/*
 * Renders an area style: it fills a shape with a solid color or a tiled image pattern, then
 * outlines it with either a separately resolved line style or its own border color and stroke. All
 * settings live in an AreaStyleModel. createGraphicsObjects derives the transient stroke and
 * texture paint from that model, and it runs from each constructor, from setModel, from clone and
 * on deserialization, so those objects follow the model. A named border style is looked up only in
 * resolveStyles, which must run before drawing for that border to be used. SVG output passes the
 * model's colors to SVGMap.
 */
package oracle.sdovis.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.style.AreaStyleModel;
import oracle.mapviewer.share.style.StyleModel;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.ImageUtils;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

public class StyleArea
  implements Style 
{
  static final long serialVersionUID = 252711490847139593L;
  
  /**
   * The only serialized state; the other fields are transient and are rebuilt from it.
   */
  AreaStyleModel bean = null;
  
  /**
   * Bounds of the pattern image placed at the origin, set only when the model has fill pattern
   * bytes.
   */
  transient Rectangle2D.Double mbr       = null;
  transient BasicStroke stroke   = null;
  /**
   * Tiling paint over bufferedImage; it stays null when there is no pattern image.
   */
  transient TexturePaint tp      = null;
  transient BufferedImage bufferedImage = null;
  /**
   * Set either by resolveStyles from the model's border style name or by setBorderLineStyle; when
   * present it replaces the plain border stroke.
   */
  transient StyleLine borderLineStyle   = null;


  public StyleArea()
  {
    bean = new AreaStyleModel();
    createGraphicsObjects();
  }
  
  public StyleArea(StyleModel m)
  {
    setModel(m);
  }

  /**
   * The icon bytes are stored before parsing, so createGraphicsObjects, which runs last, can build
   * the pattern from them and use the parsed border width.
   */
  public StyleArea(String name, byte[] iconData)
    throws StyleException
  {
    bean = new AreaStyleModel();
    bean.setFillPatternImage(iconData);
    parseAreaStyle(name);
    createGraphicsObjects();
  }
  
  public Object clone()
  {
    try
    {
      // super.clone copies field references, so the copy still shares borderLineStyle with the
      // original; setModel with a cloned model then builds a new stroke and texture for the copy.
      StyleArea s = (StyleArea) super.clone();
      s.setModel((StyleModel)this.bean.clone());
      return s;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }
  
  public String getDefinition()
  {
    return bean.toXMLString();
  }
  
  /**
   * If parsing fails, or the g class differs from the model's type name, the model is left
   * unchanged. Otherwise the border style name comes from the g style attribute, and the colors
   * and width come from a StyleColor parse of the same text; exceptions in either of those two
   * steps are caught.
   */
  private void parseAreaStyle(String svgStyle)
    throws StyleException 
  {
    XMLDOMParser parser = new XMLDOMParser();
    
    if (!parser.parse(svgStyle)) return;
    
    String gclass = parser.getAttribute("g", "class");
    
    if (!gclass.equalsIgnoreCase(bean.getTypeName()))
    {
      System.err.println("[StyleArea] svg error: wrong type of style (expecting AREA)");
      return;
    }
    
    try {
      bean.setBorderStyleName(parseLineStyleName(parser.getAttribute("g", "style")));
    } catch ( Exception e ) {
      bean.setBorderStyleName(null);
    }
    
    try {
      StyleColor sc = new StyleColor( svgStyle );
			this.bean.setBorderColor(sc.getStrokeColor());			
			this.bean.setFillColor(sc.getFillColor());
			
			float w = sc.getStrokeWidth();
			
			// Widths below 1 are skipped and the model keeps its current width.
			if ( w >= 1.0) this.bean.setBorderWidth(w);
    } catch (Exception e) {}
  }
  
  /**
   * Derives the transient drawing objects from the model. It must run again after the pattern
   * image or border width changes, because apply reads tp and stroke rather than the model for
   * those.
   */
  public void createGraphicsObjects()
  {     
    
    if (bean.getFillPatternImage() != null) 
    {
       Image image =
          Toolkit.getDefaultToolkit().createImage(bean.getFillPatternImage());     
     
      // Toolkit images load asynchronously, so the wait is needed before the width and height are
      // known.
      ImageUtils.waitForImage(image);
      // create buffered image;
      bufferedImage = 
         ImageUtils.makeBufferedImage(image, BufferedImage.TYPE_INT_ARGB);
      
      // create a TexturePaint
      tp = new TexturePaint(bufferedImage, 
        new Rectangle2D.Double(0.0D, 0.0D,
          bufferedImage.getWidth(), bufferedImage.getHeight()));
      
      mbr = new Rectangle2D.Double(0.0D, 0.0D, (double) bufferedImage.getWidth(),
                                               (double) bufferedImage.getHeight());
      
      // The AWT image is needed only for the conversion and is released once the buffered copy
      // exists.
      ImageUtils.removeImageFromTracker(image);  
      image.flush();
      image = null;
    }
    
    float w = bean.getBorderWidth();
    
    // Example: a model width of 0 or 0.5 becomes a 1-pixel stroke.
    if (w < 1.0f) w = 1.0f;
    
    stroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    
  }
  
  /**
   * Returns the text after line-style: up to the next semicolon, or to the end of the string; 11
   * is the length of that key. Example: a:b;line-style:myline;c:d gives myline, and
   * line-style:myline also gives myline. Null, empty or key-less input gives null.
   */
  private String parseLineStyleName(String svgStyle) {
    if (svgStyle == null || svgStyle.length() == 0) return null;
    
    int pos = svgStyle.indexOf("line-style:");
    
    if (pos < 0) {
      return null;
    }
    
    int end = svgStyle.indexOf(";",pos);
    
    if (end < 0) end = svgStyle.length();
    
    if (end <= 0) return null;
    
    String str = svgStyle.substring(pos+11,end);
    
    return str;
  }
  
  
  /**
   * Transient fields come back null, so the stroke and texture are rebuilt here; borderLineStyle
   * stays null until resolveStyles runs again.
   */
  private void readObject(ObjectInputStream in)
       throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    this.createGraphicsObjects();
  } 
  
  public StyleModel getModel()
  {
    return bean;
  }
  
  public void setModel(StyleModel model)
  {
    // Null is rejected as well, because instanceof is false for null.
    if ( ! (model instanceof AreaStyleModel))
    {
      throw new IllegalArgumentException("Not a valid Area style model");
    }
    else
    {
      bean = (AreaStyleModel) model;
      createGraphicsObjects();
    }
  }
  
  /**
   * Looks the border style up by name once, through the cache and the history table, and casts the
   * result to StyleLine. It returns false only when a name is set and the lookup yields null; it
   * returns true when the style is already resolved or no name is set.
   */
  public boolean resolveStyles(StyleCache cache, Hashtable history) 
  {    
    if ( borderLineStyle == null && bean.getBorderStyleName() != null) {
      borderLineStyle = (StyleLine)Util.getStyle(bean.getBorderStyleName(),cache,history);
      return borderLineStyle != null;
    }
    
    return true;
  }

  /**
   * An area style cannot mark a point, so both point overloads throw.
   */
  public void apply (Graphics2D g, float x, float y, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("AREA style cannot be applied to a point.");
  }
  
  /**
   * Rectangles are drawn as polygons through the full overload, without a label.
   */
  public void apply (Graphics2D g, Rectangle2D r, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    // geometry type 3: polygon
    apply(g,r,3,null,null,null,null,modifiers);
  }
  
  public void apply (Graphics2D g, Shape shape, int geomType, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    apply(g,shape,geomType,null,null,null,null,modifiers);
  }
  
  public void apply (Graphics2D g, Shape shape, 
                     int geomType, String label, Point2D location, 
                     ConflictResolver cr, Field[] attrs, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    // Draws the fill, then the border. Area style type 2 uses the texture paint and type 1 uses
    // the fill color. With type 1 and no fill color the fill is skipped; any other type fills with
    // whatever paint g holds when no texture was set here.
    Color sColor = bean.getBorderColor();
    Color fColor = bean.getFillColor();
    
    // get fill style: 1 = solid fill, 2 = pattern fill
    int fillStyle = bean.getAreaStyleType();
     
    if (fillStyle == 2 && tp != null) {
      g.setPaint(tp);
    } else if (fillStyle == 1) {
      g.setPaint(fColor);
    }
        
    if (fillStyle != 1 || fColor != null)
      g.fill(shape);
    
    // A border style that is named but not resolved only prints a warning; drawing then falls back
    // to the border color and stroke below.
    if ( bean.getBorderStyleName() != null && borderLineStyle == null)  {
      System.err.println("Warning: border style not resolved.");
    }
    
    // A resolved line style takes over the border and receives the label arguments; the plain
    // border is drawn only when no line style is resolved.
    if ( borderLineStyle != null ) {
      this.borderLineStyle.apply(g,shape,geomType,label,location,cr,attrs,modifiers);
    } else if (sColor != null && stroke != null) {
      // draw border
      g.setColor(sColor);
      g.setStroke(stroke);
      g.draw(shape);
    }
  }
  
  /**
   * The extra arguments are dropped; area drawing does not use them.
   */
  public void apply (Graphics2D g, Shape shape, int geomType, String label, 
                     Point2D location, ConflictResolver cr, 
                     Field[] attrs, String[] valuesAsString, 
                     StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {        
    apply(g,shape,geomType,label,location,cr,attrs,modifiers);
  }
  
  public void apply (Graphics2D g, Shape shape, int geomType, String label, 
                     Point2D location, ConflictResolver cr, 
                     Field[] attrs, String[] valuesAsString, Style labelStyle, 
                     String[] keyValues, String labelValue, 
                     StyleModifiers modifiers) 
      throws StyleNotApplicableException
  {        
    apply(g,shape,geomType,label,location,cr,attrs,modifiers);
  }          
  
  public void apply(SVGMap svg, float x, float y, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {   
    throw new StyleNotApplicableException("AREA style cannot be applied to a point.");
  }
  
  public void apply(SVGMap svg, 
                    Rectangle2D r, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Nothing is drawn when no border color is set, even if a fill color exists.
    Color sColor = bean.getBorderColor();
    Color fColor = bean.getFillColor();
        
    if (sColor != null)
    {
      svg.drawRectangle(r.getMinX(), r.getMinY(), 
                        r.getWidth(), r.getHeight(), sColor, fColor);
    }
  }
  
  public void apply(SVGMap svg, Shape shape,
                    int geomType, String label, Point2D location,
                    ConflictResolver cr, Field[] attrs, 
                    StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Delegates with no view port, label value or clip region, and a scale of 0.
    applyToSVG(svg, shape, geomType, attrs, null, label, null, null, 0.0D, false, null, modifiers);
  }
  
  public void apply(SVGMap svg, Shape shape,
                    int geomType, String label, Point2D location,
                    ConflictResolver cr, Field[] attrs, 
                    String[] valuesAsString,
                    StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    apply(svg, shape, geomType, label, location, cr, attrs, modifiers);
  }
   
  public String applyToSVG(SVGMap svg, Shape shape, 
                           int geomType, Field[] attrs, 
                           Rectangle2D viewPortRect,
                           String label, Style labelStyle, 
                           String labelValue, double scale, 
                           boolean adjustLabelFont, 
                           String clipRegionID, 
                           StyleModifiers modifiers)
    throws StyleNotApplicableException
  {      
    // The SVG outline is given width 1.0 rather than the model's border width, and neither the
    // pattern fill nor the border line style is passed to SVGMap.
    return svg.drawShape(shape, bean.getBorderColor(), 1.0f, 
                         bean.getFillColor(), label, labelValue, 
                         viewPortRect, scale, adjustLabelFont, clipRegionID);
  }
         
  public String applyToSVG(SVGMap svg, Shape shape, 
                           int geomType, Field[] attrs, 
                           Rectangle2D viewPortRect,
                           String label, Style labelStyle, 
                           String labelValue, double scale, 
                           boolean adjustLabelFont, 
                           String clipRegionID, String[] valuesAsString,
                           StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // The extra arguments are dropped.
    return applyToSVG(svg, shape, geomType, attrs, viewPortRect,
                      label, labelStyle, labelValue, scale,
                      adjustLabelFont, clipRegionID, modifiers);
  }
                             
  public String applyToSVG(SVGMap svg, Shape shape, 
                           int geomType, Field[] attrs, 
                           Rectangle2D viewPortRect,
                           String label, Style labelStyle, 
                           String labelValue, double scale, 
                           boolean adjustLabelFont, 
                           String clipRegionID, String[] valuesAsString,
                           Style labelStyle2, String[] keyValues2, 
                           String labelValue2, StyleModifiers modifiers)
    throws StyleNotApplicableException                             
  {
    return applyToSVG(svg, shape, geomType, attrs, viewPortRect,
                      label, labelStyle, labelValue, scale,
                      adjustLabelFont, clipRegionID, modifiers);
  }                               
  
  /**
   * A style set here makes resolveStyles skip its lookup, because that lookup runs only while this
   * field is null.
   */
  public void setBorderLineStyle(StyleLine lineStyle) {
    borderLineStyle = lineStyle;
  }
  
  public StyleLine getBroderLineStyle() {
    return this.borderLineStyle;
  }
  
  public Object getPropertyValue(String propertyName) {
    // not implemented
    return null;
  }
  
  public StyleModifiers convertToPixelSize(VisContext ctx) { 
    // not implemented
    return null;
  }
}
