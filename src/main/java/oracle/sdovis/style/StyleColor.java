/*
 * Renders a plain color style made of an optional fill color, an optional stroke color and a
 * stroke width, all held in a ColorStyleModel. The transient basicStroke follows the model's width
 * and is rebuilt when the width is set through this class, when a model is installed, or on
 * deserialization if it is null. Drawing to Graphics2D chooses fill, outline or both by geometry
 * type, and splits mixed collections into open and closed sub-paths. SVG output hands the model's
 * colors and width to SVGMap. A style can be built from colors, from a model, or by parsing an
 * SVG-like definition string for fill, stroke and stroke width.
 */
package oracle.sdovis.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.style.ColorStyleModel;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.ShapeUtil;
import oracle.sdovis.util.XMLDOMParser;

public class StyleColor
  implements Style  
{
  static final long serialVersionUID = -7634361956221034855L;
  
  /**
   * The only serialized state; the colors are read from it on every draw.
   */
  ColorStyleModel bean;
    
  /**
   * Field initializers do not run on deserialization, so readObject rebuilds this from the model's
   * width. setModel also rebuilds it from the new model's width.
   */
  transient Stroke basicStroke = new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL);
    
  /**
   * Starts with a new model and the 1-pixel stroke from the field initializer.
   */
  public StyleColor()
  {
    bean = new ColorStyleModel();
  }
  
  public StyleColor(StyleModel m)
  {
    setModel(m);
  }
  
  public StyleColor(Color fillColor)
  {
    bean = new ColorStyleModel();
    bean.setFillColor(fillColor);
  }

  public StyleColor(Color fillColor, Color strokeColor)
  {
    bean = new ColorStyleModel();
    bean.setFillColor(fillColor);
    bean.setStrokeColor(strokeColor);
  }
  
  /**
   * Throws StyleException when the definition cannot be parsed or lacks the g class or g style
   * attribute.
   */
  public StyleColor(String styleDefinition)
    throws StyleException
  {
    bean = new ColorStyleModel();
    parseStyleColor(styleDefinition);
  }

  public StyleModel getModel()
  {
    return bean;
  }
  
  /**
   * A negative model width keeps the previous stroke, which for a newly constructed object is the
   * 1-pixel stroke from the field initializer.
   */
  public void setModel(StyleModel m)
  {
    if (!(m instanceof ColorStyleModel))
    {
      throw new IllegalArgumentException("Not a ColorStyleModel instance.");
    }
    bean = (ColorStyleModel)m;
    if (bean.getStrokeWidth() >= 0)
    {
      basicStroke = new BasicStroke(bean.getStrokeWidth(),
                                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    }
  }
  
  public String getDefinition()
  {
    return bean.toXMLString();
  }
  
  private void parseStyleColor(String style)
   throws StyleException
  {
    // Rebuilds the stroke if it is null; inside the constructor the field initializer has already
    // set it.
    if (basicStroke == null)
    {
      basicStroke = new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL);
    }
    
    XMLDOMParser parser = new XMLDOMParser();    
    if (!parser.parse(style)) 
    {
      throw new StyleException("Invalid color style definition.");
    }
    // Only the presence of a class attribute is checked, not its value.
    if (parser.getAttribute("g","class") == null)
    {
      throw new StyleException("Invalid color style definition (expecting COLOR).");
    }

    String gstyle = parser.getAttribute("g", "style");

    if (gstyle == null)
    {
      throw new StyleException("Invalid color style definition (no color attribute).");
    }

    // get initial color
    bean.setFillColor(StyleUtils.getColor("fill", gstyle));
    // get stroke color
    bean.setStrokeColor(StyleUtils.getColor("stroke", gstyle));

    // get stroke width
    float strokeWidth = StyleUtils.getStrokeWidth(gstyle);

    // A parsed width of zero or less leaves the model's width and the current stroke in place.
    // Example: a parsed width of 3 gives a 3-pixel stroke and a model width of 3.
    if (strokeWidth > 0)
    {
      float w = strokeWidth;
      basicStroke = new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
      bean.setStrokeWidth(w);
    }
    
  }
  
  private static StyleColor getDefault()
  {
    return new StyleColor(null, Color.black);
  }
  
  /**
   * Sets the width of a StyleColor in pixels.
   *
   */
  public void setStrokeWidth(float width)
  {
    // Negative widths are ignored. Zero is accepted, and a BasicStroke of width 0 draws the
    // thinnest line the device can render. The model and the stroke are updated together, so SVG
    // and Graphics2D output use the same width.
    if (width < 0)
    {
      return;
    }
    else
    {
      bean.setStrokeWidth(width);
      basicStroke = new BasicStroke(width, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_BEVEL);      

    }
  }

  /**
   * Returns the width of a StyleColor in pixels.
   */
  public float getStrokeWidth()
  {
    return (float)bean.getStrokeWidth();
  }

  /**
   * The copy gets a cloned model, and setModel rebuilds its stroke; if the width is negative, the
   * copy keeps the original's BasicStroke object, which cannot be changed after it is built.
   */
  public Object clone()
  {
    try
    {
      StyleColor s = (StyleColor) super.clone();
      s.setModel((StyleModel)(this.bean.clone()));
      return s;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }
  
  public Color getFillColor()
  {
    return bean.getFillColor();
  }

  /**
   * Colors change only the model; no derived object depends on them, so nothing needs rebuilding.
   */
  public void setFillColor(Color fill)
  {
    bean.setFillColor(fill);    
  }

  public Color getStrokeColor()
  {
    return bean.getStrokeColor();    
  }  

  public void setStrokeColor(Color stroke)
  {
    bean.setStrokeColor(stroke);    
  }
  
  /**
   * Nothing to resolve, because this style refers to no other style by name.
   */
  public boolean resolveStyles(StyleCache cache, Hashtable history)
  {
    return true;
  }
  
  /**
   * Marks the point with an X whose arms reach 3 pixels each way, drawn with g's current stroke.
   * Both colors go to setColor in turn, so the stroke color overrides the fill color when both are
   * set. Example: at (10, 20) the lines run from (7, 17) to (13, 23) and from (7, 23) to (13, 17).
   */
  public void apply (Graphics2D g, float x, float y, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    Color fglColor = bean.getFillColor();
    Color bglColor = bean.getStrokeColor();
    
    if (fglColor != null)
    {
      g.setColor(fglColor);
    }

    if (bglColor != null)
    {
      g.setColor(bglColor);
    }

    g.drawLine((int)(x-3), (int)(y-3), (int)(x+3), (int)(y+3));
    g.drawLine((int)(x-3), (int)(y+3), (int)(x+3), (int)(y-3));    
  }
 
  /**
   * Fills with the fill color, then outlines on top with the stroke color and basicStroke; each
   * step is skipped when its color is null.
   */
  public void apply (Graphics2D g, Rectangle2D r, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    Color fglColor = bean.getFillColor();
    Color bglColor = bean.getStrokeColor();
    
    if (fglColor != null)
    {
      g.setPaint(fglColor);
      g.fill(r);
    }

    if (bglColor != null)
    {
      g.setStroke(basicStroke);
      g.setPaint(bglColor);
      g.draw(r);
    }
  }
 
  /**
   * In the stroke-only branch the line uses the stroke color if set, else the fill color, else the
   * paint already on g. Type 4 with at least one closed segment is split by
   * applyToCollectionWithRing, and every other type is filled and outlined.
   */
  public void apply (Graphics2D g, Shape shape, int geomType, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    Color fglColor = bean.getFillColor();

    // geometry types 2 and 6 and collections (4) without closed rings are only stroked
    if (geomType == 2 ||
       geomType == 6 ||
       (geomType == 4 && 
       ShapeUtil.numCloseSegments(shape) == 0))
    {
      Color bglColor = bean.getStrokeColor();

      if (fglColor != null)
      {
        g.setPaint(fglColor);
      }

      if (bglColor != null)
      {
        g.setPaint(bglColor);
      }
   
      g.setStroke(basicStroke);
      g.draw(shape);
    }
    else if (geomType == 4)
    {
      this.applyToCollectionWithRing(g,shape);
    }
    else
    {
      apply(g, shape);
    }

  }

  public void apply (Graphics2D g, Shape shape, 
                     int geomType, String label, Point2D location,
                     ConflictResolver cr,
                     Field[] attrs,
                     StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    // Label, location, conflict resolver and attributes are ignored for color styles.
    apply(g, shape, geomType, modifiers);
  }

  /**
   * Shared fill-then-outline step, also used for the closed group of a collection.
   */
  protected void apply (Graphics2D g, Shape shape)
  {
    Color fglColor = bean.getFillColor();
    Color bglColor = bean.getStrokeColor();
    
    if (fglColor != null)
    {
      g.setPaint(fglColor);
      g.fill(shape);
    }

    if (bglColor != null)
    {
      g.setStroke(basicStroke);
      g.setPaint(bglColor);
      g.draw(shape);
    }           
  }
  
  public void apply (Graphics2D g, Shape shape, 
                     int geomType, String label, Point2D location, 
                     ConflictResolver cr, Field[] attrs, String[] valuesAsString,
                     StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    apply(g, shape, geomType, label, location, cr, attrs, modifiers);
  }
  
  public void apply (Graphics2D g, Shape shape, 
                     int geomType, String label, Point2D location,
                     ConflictResolver conflictResolver, Field[] attrs, 
                     String[] valuesAsString, Style labelStyle, 
                     String[] keyValues, String labelValue, StyleModifiers modifiers) 
      throws StyleNotApplicableException
  {
    apply(g, shape, geomType, label, location, conflictResolver, attrs, modifiers);
  }
  
  
  /**
   * Splits the shape into sub-paths at each move-to and sorts each sub-path into openRings or
   * closeRings by whether it holds a close segment. Open sub-paths are only stroked; closed ones
   * are filled and outlined. Example: a line string followed by a closed square gives one open
   * group and one closed group.
   */
  protected void applyToCollectionWithRing(Graphics2D g, Shape shape)
  {
     // open rings
     GeneralPath openRings = null;
     
     // close rings
     GeneralPath closeRings = null;
     
     // path iterator
     PathIterator it = shape.getPathIterator(null);
          
     // current ring
     GeneralPath currentRing = null;

     // Six floats hold the three points that a cubic segment returns.
     float[] coords = new float[6];
              
     while(!it.isDone())
     {
       switch(it.currentSegment(coords))
       {
          case PathIterator.SEG_MOVETO:
            // A move-to ends the previous sub-path, so that sub-path is filed before a new one
            // starts.
            if ( currentRing != null)
            {
              if (ShapeUtil.numCloseSegments(currentRing) == 0)
              {
                if ( openRings == null)
                {
                  openRings = new GeneralPath();
                }
                // Appending with connect set to false keeps the sub-paths separate within a group.
                openRings.append(currentRing, false);
              }
              else
              {
                if (closeRings == null)
                {
                  closeRings = new GeneralPath();
                }
                closeRings.append(currentRing, false);
              }
            }
          currentRing = new GeneralPath();
          currentRing.moveTo(coords[0], coords[1]);
          break;
          case PathIterator.SEG_LINETO: 
            currentRing.lineTo(coords[0], coords[1]); 
          break;
          case PathIterator.SEG_QUADTO:
            currentRing.quadTo(coords[0], coords[1], 
                               coords[2], coords[3]); 
          break;
          case PathIterator.SEG_CUBICTO: 
            currentRing.curveTo(coords[0], coords[1], 
                                coords[2], coords[3], 
                                coords[4], coords[5]); 
          break;
          case PathIterator.SEG_CLOSE: 
            currentRing.closePath(); 
            
          break;
       }
       it.next();
     } 
     
     // The last sub-path has no move-to after it, so it is filed here.
     if (currentRing != null)
     {
       if (ShapeUtil.numCloseSegments(currentRing) == 0)
       {
         if ( openRings == null)
         {
           openRings = new GeneralPath();
         }
         openRings.append(currentRing, false);
       }
       else
       {
         if (closeRings == null)
         {
           closeRings = new GeneralPath();
         }
         closeRings.append(currentRing, false);
       }
     }
     
     // Open sub-paths are drawn first, so the fills of closed sub-paths paint over any overlap.
     if ( openRings != null)
     {
       this.applyToCollectionElement(g, openRings, false);
     }
     if ( closeRings != null)
     {
       this.applyToCollectionElement(g, closeRings, true);
     }
  }
  
  /**
   * Closed groups take the fill-and-outline path. Open groups are stroked with the stroke color if
   * set, else the fill color.
   */
  private void applyToCollectionElement(Graphics2D g, GeneralPath gp, boolean isClosed)
  {
    Color fglColor = bean.getFillColor();
    Color bglColor = bean.getStrokeColor();

    if ( isClosed) 
    {
      // filled
      apply(g, gp);
    }
    else
    {  
      // open ring         
      if (fglColor != null)
      {
        g.setPaint(fglColor);
      }
      if (bglColor != null)
      {
        g.setPaint(bglColor);
      }
   
      g.setStroke(basicStroke);
      g.draw(gp);
    }
     
        
  }
  
  /**
   * Color styles cannot mark points in SVG, so this always throws.
   */
  public void apply (SVGMap svg, float x, float y, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("svg color point not supported.");
  }
  
  /**
   * Unlike StyleArea, this draws the rectangle even when there is no stroke color; null colors are
   * passed to SVGMap as they are.
   */
  public void apply(SVGMap svg, 
                    Rectangle2D r, StyleModifiers modifiers)
  {
    svg.drawRectangle(r.getMinX(), r.getMinY(), 
                      r.getWidth(), r.getHeight(), bean.getStrokeColor(), bean.getFillColor());
  }
  
  public void apply(SVGMap svg, Shape shape,
                    int geomType, String label, Point2D location,
                    ConflictResolver cr, Field[] attrs, 
                    StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // The string returned by drawShape is discarded; the label text is passed, but no label value,
    // view port, scale or clip region.
    svg.drawShape(shape, bean.getStrokeColor(), bean.getStrokeWidth(), bean.getFillColor(),
                  label, null, null, 0D, false, null);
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
    
    // Passes the model's stroke width, the same width basicStroke is built from.
    return svg.drawShape(shape, bean.getStrokeColor(), bean.getStrokeWidth(), 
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
    return applyToSVG(svg, shape, geomType, attrs, 
                      viewPortRect, label, labelStyle, 
                      labelValue, scale, adjustLabelFont, 
                      clipRegionID, modifiers);
  }
  
  public String applyToSVG(SVGMap svg, Shape shape, 
                           int geomType, Field[] attrs, 
                           Rectangle2D viewPortRect,
                           String label, Style labelStyle, 
                           String labelValue, double scale, 
                           boolean adjustLabelFont, 
                           String clipRegionID, String[] valuesAsString,
                           Style labelStyle2, String[] keyValues2,
                           String labelValue2,StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    return applyToSVG(svg, shape, geomType, attrs, 
                      viewPortRect, label, labelStyle, 
                      labelValue, scale, adjustLabelFont, 
                      clipRegionID, modifiers);
  }
  
  private void readObject(ObjectInputStream in)
       throws IOException, ClassNotFoundException
  {
    // The model must be read first, because the stroke width comes from it.
    in.defaultReadObject();
    if (this.basicStroke == null)
    {
      basicStroke=  new BasicStroke(bean.getStrokeWidth(),
                                    BasicStroke.CAP_BUTT, 
                                    BasicStroke.JOIN_BEVEL);
    }
  } 
  
  /**
   * Obtains a property value by name. Only FILL_COLOR is 
   * supported now. 
   */  
  public Object getPropertyValue(String propertyName) {
    // Matching ignores case, so fill_color also works; any other name yields null.
    if (propertyName == null) return null;
    if (propertyName.equalsIgnoreCase("FILL_COLOR"))
    {
      return bean.getFillColor();
    }
    
    return null;
  }
  
  /**
   * Convert to pixel size.
   */    
  public StyleModifiers convertToPixelSize(VisContext ctx) {
    // not implemented
    return null;
  }
}
