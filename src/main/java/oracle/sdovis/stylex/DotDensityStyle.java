package oracle.sdovis.stylex;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SizeDefinition2D;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.stylex.DotDensityStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.SRS;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

/**
 * Dot-density renderer: draws as many dots inside a polygon as the first attribute value says,
 * either with a resolved marker style or as plain filled ovals.
 */
public class DotDensityStyle implements AdvancedStyle
{
  private static Logger log =
    LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private DotDensityStyleModel bean;

  /*
   * marker style used to draw a dot which is defined by the style externally.
   */
  transient StyleMarker markerStyle = null;

  public DotDensityStyle()
  {
    bean = new DotDensityStyleModel();
  }

  public DotDensityStyle(StyleModel bean)
  {
    setModel(bean);
  }

  public DotDensityStyle(int dotWidth, int dotHeight, 
                         String markerStyle)
  {
    bean = new DotDensityStyleModel();
    bean.setDotWidth(dotWidth);
    bean.setDotHeight(dotHeight);
    bean.setMarkerStyleName(markerStyle);
  }


  /**
   * Any failure while parsing, including the invalid-dot-size case, is logged and rethrown as one
   * generic StyleException, so callers never see the specific message.
   */
  public DotDensityStyle(org.w3c.dom.Document def) throws StyleException
  {
    bean = new DotDensityStyleModel();
    try
    {
      /*
       * node is 'DotDensityStyle'
       */
      org.w3c.dom.Node node =
              XMLDOMParser.getSubElement(
            /* node is 'AdvancedStyle': */ XMLDOMParser.getSubElement(def,
                                                                    "AdvancedStyle"),
                                          "DotDensityStyle");

      SizeDefinition2D dotSize =
              SizeDefinition2D.parse(XMLDOMParser.getAttribute(node,
                                                               "DotWidth"),
                                     XMLDOMParser.getAttribute(node,
                                                               "DotHeight"));
      // A null size means the DotWidth/DotHeight attributes could not be parsed.
      if (dotSize == null)
        throw new StyleException("Invalid dot size in DotDensityStyle definition.");
      
      bean.setDotWidth(dotSize.getWidth());
      bean.setDotHeight(dotSize.getHeight());
      bean.setDotUnit(dotSize.getUnit());

      String styleName = XMLDOMParser.getAttribute(node, "MarkerStyle");
      bean.setMarkerStyleName(styleName);
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, e.getMessage(), e);
      throw new StyleException("Invalid DotDensity style definition.");
    }
  }

  @Override
  public Object clone()
  {
    try
    {
      // super.clone() copies fields shallowly, so the clone shares markerStyle with this instance,
      // while the model is cloned so edits to one model don't reach the other.
      DotDensityStyle s = (DotDensityStyle) super.clone();
      s.setModel((StyleModel) bean.clone());
      return s;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  /**
   * The first attribute holds the dot count; it is cast to int, so 2.9 gives 2 dots. Zero or
   * negative counts draw nothing, and counts above getMaxDots() are logged and skipped rather than
   * clamped.
   */
  void applyToShape(java.awt.Graphics2D g, Shape s, 
                    Field[] attributes,
                    StyleModifiers modifiers)
  {
    /*
     * gets number of dots. if value is 0 or less, do not draw
     * anything.
     */
    int numDots = (int)attributes[0].getDouble();
    if (numDots <= 0)
      return;

    /*
     * The distributor gives us all dots.
     */
    if (numDots > DotDensityStyleModel.getMaxDots())
    {
      log.warning("count value is too big for Dot-Density style.");
      return;
    }
    DotDistributor distributor = new DotDistributor(s, numDots);

    /*
     * paint dots in the result on the graphics.
     */
    distributor.checkDots();
    JSDOGeometry dots = distributor.getDots();
    drawMarkers(g, dots, modifiers);
  }

  /**
   * Ordinates are read as x,y pairs, one pair per dot centre.
   */
  public void drawMarkers(java.awt.Graphics2D g, 
                          JSDOGeometry markers, 
                          StyleModifiers modifiers)
  {
    if (markers == null) return;
    double[] ordinates = markers.getOrdinatesArray();
    if (ordinates == null) return;

    int dotWidth = bean.getDotWidth();
    int dotHeight = bean.getDotHeight();
    // Sizes from DotDensityStyleModifiers, such as the pixel sizes from convertToPixelSize, take
    // precedence over the model's sizes.
    if (modifiers != null && modifiers instanceof DotDensityStyleModifiers) 
    {
        dotWidth = ((DotDensityStyleModifiers)modifiers).getDotWidth();
        dotHeight = ((DotDensityStyleModifiers)modifiers).getDotHeight();
    }

    /* 
     * draw markers.
     */
    //If markerStyle is defined, use it. Otherwise draw small circles.
    if (markerStyle != null) 
    {
      // The marker's desired size is changed only for this loop and put back afterwards, so later
      // users of the same marker keep their size.
      double origW = markerStyle.getDoubleDesiredWidth();
      double origH = markerStyle.getDoubleDesiredHeight();
      
      markerStyle.setDesiredWidth(dotWidth);
      markerStyle.setDesiredHeight(dotHeight);  
          
      //make bounding box for marker
      Rectangle2D rect = new Rectangle2D.Float();    
      for (int i = 0; i < ordinates.length ; i+=2) 
      {          
        // dotWidth / 2 is integer division, so a width of 5 offsets the box by 2, not 2.5.
        rect.setRect(ordinates[i] - dotWidth / 2,
                    ordinates[i + 1] - dotHeight / 2, dotWidth, dotHeight);
        try 
        {
          markerStyle.apply(g, rect, null);
        }
        catch(Exception e)
        {
          log.log(Level.WARNING, e.getMessage(), e);
        }
      }

       //recover the desired dimension of style marker.
      markerStyle.setDesiredWidth(origW);
      markerStyle.setDesiredHeight(origH);
    }
    //draw small circles for dots
    else 
    {
      g.setColor(java.awt.Color.black.brighter());
      for (int i = 0; i < ordinates.length; i+=2) 
      {
        g.fillOval((int) (ordinates[i] - dotWidth / 2),
                  (int) (ordinates[i + 1] - dotHeight / 2), dotWidth, dotHeight);
      }
    }
  }

  public int getMaxLegendWidth(java.awt.Graphics2D g, int h)
  {
    //no need to return a value.
    return 0;
  }

  /**
   * Resolves the marker only once. Returns false only when a marker name is set but the lookup
   * finds nothing; with no name, plain ovals are drawn.
   */
  public boolean resolveStyles(StyleCache cache, java.util.Hashtable h)
  {
    String markerStyleName = bean.getMarkerStyleName();
    if (markerStyleName != null && markerStyle == null) 
    {
      markerStyle = (StyleMarker)
          Util.getStyle(markerStyleName, cache, h);
      return (markerStyle != null);
    }
    return true;
  }

  public StyleModel getModel()
  {
    return bean;
  }

  public void setModel(StyleModel bean)
  {
    // Also rejects null, since instanceof is false for null.
    if (! (bean instanceof DotDensityStyleModel))
      throw new IllegalArgumentException("Not a DotDensityStyleModel instance.");
    this.bean = (DotDensityStyleModel) bean;
  }

  public String getDefinition()
  {
    return bean.toXMLString();
  }


  public void apply(java.awt.Graphics2D g, float x, float y,
                    StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("DotDensityStyle not applicable to points.");
  }

  public void apply(java.awt.Graphics2D g, Rectangle2D r, 
                    StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    Field[] attributes = new Field[] {new Field(13)};
    applyToShape(g, r, attributes, modifiers);
  }

  public void apply(java.awt.Graphics2D g, Shape s, int geometryType, 
                    StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    // Only rectangles can be drawn without attributes; any other shape is rejected.
    if (s instanceof Rectangle2D)
      apply(g, (Rectangle2D) s, modifiers);
    else
      throw new StyleNotApplicableException("cannot apply DotDensityStyle without attributes.");
  }

  public void apply(java.awt.Graphics2D g, Shape s, int geometryType, 
                    String id, Point2D anchor, ConflictResolver cr, 
                    Field[] attributes, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    // Apply style to only polygon (3) and multi-polygon (7) objects
    if (geometryType != 3 && geometryType != 7) 
    {
      // Other geometry types are logged and skipped instead of throwing.
      log.warning("Cannot apply dot density style to non-polygon features.");
      return;
    }
    applyToShape(g, s, attributes, modifiers);
  }

  public void apply(java.awt.Graphics2D g, Shape s, int geometryType, 
                    String id, Point2D anchor, ConflictResolver cr, 
                    Field[] attributes, String[] fields, 
                    StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    // When no attribute matches, the full attribute array is passed on unchanged and its first
    // entry is used as the count.
    Field[] values = pickValues(attributes, fields);
    if (values != null)
        attributes = values;
    apply(g, s, geometryType, id, anchor, cr, attributes, modifiers);
  }

  public void apply(java.awt.Graphics2D g,
                    Shape s, int geometryType, String id,
                    Point2D anchor, ConflictResolver cr, 
                    Field[] attributes, String[] fields,
                    Style legendStyle, String[] ranges, String label,
                    StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    Field[] values = pickValues(attributes, fields);
    if (values != null)
        attributes = values;

    apply(g, s, geometryType, id, anchor, cr, attributes, modifiers);
  }

  /**
   * Only fields[0] is matched, case-insensitively, and the first matching attribute wins; fields
   * must hold at least one element.
   */
  private Field[] pickValues(Field[] attributes, String[] fields)
  {
    if (attributes == null || fields == null)
        return null;

    //picks the attribute whose name matches the first given field name.
    Field v = null;
    String attrName = fields[0];
    for (int i = 0; i < attributes.length; i++)
        if (attributes[i].getName().equalsIgnoreCase(attrName)) 
        {
            v = attributes[i];
            break;
        }
    if (v != null) 
    {
        Field[] attrs = new Field[1];
        attrs[0] = v;
        return attrs;
    }
    return null;
  }

  public void apply(SVGMap svg, float x, float y, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("DotDensityStyle not applicable to points.");
  }
    
  public void apply(SVGMap svg, Rectangle2D r, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    /*
     * svg is not supported for DotDensityStyle. Ignore for now even
     * it is painted.
     */
  }

  public void apply(SVGMap svg, Shape s, int geometryType, String id, 
                    Point2D anchor, ConflictResolver cr, 
                    Field[] attributes, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
  }

  public void apply(SVGMap svg, Shape s, int geometryType, String id, 
                    Point2D anchor, ConflictResolver cr, 
                    Field[] attributes, String[] fields, 
                    StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    apply(svg, s, geometryType, id, anchor, cr, attributes, modifiers);
  }

  public String applyToSVG(SVGMap svg, Shape s, int geometryType, 
                           Field[] attributes, Rectangle2D clip, 
                           String id, Style legend, String transform, 
                           double offset, boolean flip, String tooltip, 
                           String[] fields, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    return applyToSVG(svg, s, geometryType, attributes, clip, id, legend, 
                      transform, offset, flip, tooltip, modifiers);
  }

  public String applyToSVG(SVGMap svg, Shape s, int geometryType, 
                           Field[] attributes, Rectangle2D clip, 
                           String id, Style legend, String transform, 
                           double offset, boolean flip, String tooltip, 
                           StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    return null;
  }   

  public String applyToSVG(SVGMap svg, Shape s, int geometryType, 
                           Field[] attributes, Rectangle2D clip, 
                           String id, Style legend, String transform, 
                           double offset, boolean flip, String tooltip, 
                           String[] fields, Style legendStyle, 
                           String[] ranges, String label, StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    return applyToSVG(svg, s, geometryType, attributes, clip, id, legend, 
                      transform, offset, flip, tooltip, modifiers);
  }

  public Object getPropertyValue(String property_name)
  {
    return null;
  }

  /**
   * Returns null when sizes are already in pixels, so drawMarkers then uses the model's sizes.
   */
  public StyleModifiers convertToPixelSize(VisContext context)
  {  
    SizeDefinition2D size = bean.getDotSize();        

    // If dot size is defined in pixel units, nothing needs to be calculated
    if ( size.isPixelUnit() ) 
      return null;
      
    /*
     * Convert to pixel size if dotSize is not defined in pixel units;
     * otherwise nothing to be done.
     */
    DotDensityStyleModifiers mod = new DotDensityStyleModifiers();

    /*
     * context can be null when style manager is used to get 
     * something like getStyleDefinition
     */
    if (context == null 
      || Util.isFullExtent(context.getQueryWindow().getMinX(), 
         context.getQueryWindow().getMinY(),
         context.getQueryWindow().getMaxX(),
         context.getQueryWindow().getMaxY())
      || (context.getQueryWindow().getWidth() == 0 && context.getQueryWindow().getHeight() == 0 ) ) 
    {
      /*
       * in case of full extent refresh.
       */
       if ( !size.isPixelUnit() ) 
       {
         mod.setDotWidth(bean.getDotWidth());
         mod.setDotHeight(bean.getDotHeight());
       }       
    }
    else
    {        
      /* when UOM information of semantic thematic mapping and reference
       * system of the internal map are different for geodetic map,
       * we do need to take care of the difference. Here conversion of
       * DotWidth and DotHeight uses the the map scale calculated from
       * DotWidth, DotHeight, and user unit of reference system of the map..        
       * if the map is flat one and unit of semantic mapping is different
       * from that of reference system of the internal map, this could generate
       * small difference between them depending on the difference. 
       */
      Rectangle2D dr = context.getDeviceWindow();
      Rectangle2D wr = context.getQueryWindow();        
          
      //find out which one is larger.
      double ratio = Math.max(wr.getWidth() / dr.getWidth(), wr.getHeight() / dr.getHeight());
        
      Double userUnit = null;        
      // Without a known unit conversion factor, userUnit stays null and no pixel size is set.
      if (bean.getDotUnit() != null)
        userUnit = SRS.getDistanceConversionFactor(bean.getDotUnit());
                
      if ( size.isPixelUnit() )
      {
        mod.setDotWidth(bean.getDotWidth());
        mod.setDotHeight(bean.getDotHeight());
      }
      else if (userUnit != null)
      {
        /*
         * Here width of dot is determined by the size of dot from 
         * SRID and the ratio between window and device.
         * If SRID is geodatic, ratio corresponds to the one in unit of
         * other than degree.
         */
        double doubleWidth = bean.getDoubleDotWidth() * userUnit.doubleValue();                
        // For geodetic systems the distance is first passed through SphereCG.convertRadius at
        // (0,0) so it is in the same units as the query window before dividing by ratio.
        if (context.getSrs() != null && context.getSrs().isGeodetic())
        {
          mod.setDotWidth((int)(SphereCG.convertRadius(0,0,doubleWidth)/ratio + 0.5)); 
        }
        else
        {
          // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative sizes.
          mod.setDotWidth((int)(doubleWidth / ratio + 0.5));     
        }
        /*
         * Here height of dot is determined by the size of dot from 
         * SRID and the ratio between window and device.
         * If SRID is geodatic, ratio should be same as width. 
         * So DotWidth and DotHeight are proportionally modified even for
         * geodetic map. 
         */
       double doubleHeight = bean.getDoubleDotHeight() * userUnit.doubleValue();
       if (context.getSrs() != null && context.getSrs().isGeodetic())
       {
         mod.setDotHeight((int)(SphereCG.convertRadius(0,0,doubleHeight)/ratio + 0.5)); 
       }
       else
       {
         mod.setDotHeight((int)(doubleHeight / ratio + 0.5));     
       }
      }
    }   
    return mod;
  }
}
