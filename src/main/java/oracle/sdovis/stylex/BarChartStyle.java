/*
 * Draws a bar chart of per-feature numeric attributes onto a Java2D graphics context as a map
 * style. All settings live in a BarChartStyleModel bean, which can be built from defaults, from a
 * supplied model, from explicit size and bars, or from an XML AdvancedStyle/BarChartStyle element.
 * The attribute-driven apply overloads work the same way: they resolve or search for a chart
 * location, register the chart box with the conflict resolver, convert the fields to doubles and
 * hand them to drawBarChart. The Rectangle2D overload instead draws a sample chart from fixed
 * values. convertToPixelSize turns non-pixel bar sizes into pixel modifiers, which the attribute
 * path prefers over the model size.
 */
package oracle.sdovis.stylex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.LabelingHints;
import oracle.mapviewer.share.SizeDefinition2D;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.stylex.BarChartStyleModel;
import oracle.mapviewer.share.stylex.BarInfo;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.LabelHelper;
import oracle.sdovis.SRS;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.style.StyleText;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.RectArray;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Map style that renders one small bar chart per feature, with one bar per configured BarInfo.
 */
public class BarChartStyle implements AdvancedStyle
{
  private static Logger log =
    LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
    
  /**
   * Holds every setting of the style, and every drawing method reads from it. clone replaces it
   * with a cloned model so that copies do not share it.
   */
  private BarChartStyleModel  bean = null;
    
  public BarChartStyle()
  {
    bean = new BarChartStyleModel();
  }
    
  /**
   * setModel rejects anything that is not a BarChartStyleModel, including null, so the bean is
   * always of that type after construction.
   */
  public BarChartStyle( StyleModel model )
  {
    this.setModel(model);
  }
  
  public BarChartStyle(int width, int height, BarInfo[] barInfos)
  {
    bean = new BarChartStyleModel(barInfos);
    bean.setWidth(width);
    bean.setHeight(height);
  }

  public BarChartStyle( Document doc ) throws StyleException
  {
    bean = new BarChartStyleModel();
    try
    {
      // The document must hold an AdvancedStyle element containing a BarChartStyle element. Any
      // exception below is rewrapped as "Invalid BarChartStyle definition.", including the
      // invalid-size StyleException thrown a few lines down and any NumberFormatException from a
      // malformed min or max value.
      Node elem = XMLDOMParser.getSubElement(doc,
        "AdvancedStyle");
      elem = XMLDOMParser.getSubElement(elem, 
        "BarChartStyle");
      SizeDefinition2D sz = SizeDefinition2D.parse(
        XMLDOMParser.getAttribute(elem,
        "width"), 
        XMLDOMParser.getAttribute(elem,
        "height")); 
      if( sz == null )
        throw new StyleException(
          "Invalid bar size in BarChartStyle definition.");
      bean.setWidth(sz.getWidth());
      bean.setHeight(sz.getHeight());
      bean.setSizeUnit(sz.getUnit()); // set the size unit
      // try with the share scale
      String shareScale = XMLDOMParser.getAttribute(elem,
        "share_scale");
      // Only an explicit "false" changes the setting; a missing or other value leaves the model's
      // default in place.
      if( shareScale != null && "false".equalsIgnoreCase(shareScale ))
        bean.setShareScale(false);
      // try with the show x axis
      String showXAxis = XMLDOMParser.getAttribute(elem,
        "show_x_axis");
      // Only an explicit "true" turns the axis on.
      if( showXAxis != null && "true".equalsIgnoreCase(showXAxis ))
        bean.setShowXAxis(true);
      // try with the min/max values
      double minValue = Double.NaN, maxValue = Double.NaN;
      String minValueStr = XMLDOMParser.getAttribute(elem,
        "min_value");
      if( minValueStr != null && minValueStr.length()>0)
        minValue = Double.parseDouble(minValueStr);
      String maxValueStr = XMLDOMParser.getAttribute(elem,
        "max_value");
      if( maxValueStr != null && maxValueStr.length()>0)
        maxValue = Double.parseDouble(maxValueStr);
      // Global min/max values are stored only when both attributes parse; a single bound is
      // ignored.
      if( !Double.isNaN(minValue) && !Double.isNaN(maxValue))
        bean.setMinMaxValues(minValue, maxValue);
      // process bars
      ArrayList elems = XMLDOMParser.getSubElements(elem,
        "Bar");
      BarInfo[] barInfos = new BarInfo[elems.size()];
      for(int i=0; i<elems.size(); i++)
      {
        Node item = (Node) elems.get(i);
        BarInfo ai = new BarInfo();
        ai.setName(XMLDOMParser.getAttribute(item,
          "name"));
        // A color that fails to parse falls back to black instead of failing the whole definition.
        try 
        {
          ai.setColor(StyleUtils.getColor(
            XMLDOMParser.getAttribute(item, "color")));
        }
        catch(Exception e)
        {
          ai.setColor(Color.black);
        }
        barInfos[i] = ai;
      }
      bean.setBars(barInfos);
    }
    catch(Exception e)
    {
      throw new StyleException("Invalid BarChartStyle definition.", e);
    }
  }    
  
  public Object clone()
  {
    try
    {
      // super.clone copies the bean reference, so the model is cloned and set again to keep the
      // copy's settings independent.
      BarChartStyle cp = (BarChartStyle) super.clone();
      cp.setModel( (StyleModel) bean.clone() );
      return cp;
    }
    catch(CloneNotSupportedException e)
    {
      throw new InternalError( e.toString() );
    }
  }

  /**
   * Returns the pixel width of the widest non-empty bar name in plain Serif at fontSize, or 0 if
   * every name is null or empty. With no graphics context, it measures with an identity-transform
   * context that has antialiasing on and fractional metrics off.
   */
  public int getMaxLegendWidth( Graphics2D g, int fontSize )
  {
    int max_width = 0;
    Font font = new Font("Serif", Font.PLAIN, fontSize);
    TextLayout tlayout = null;
    BarInfo items[] = bean.getBars();
    FontRenderContext frc = (g==null)?new FontRenderContext(
      null, true, false):g.getFontRenderContext();
    for(int i=0; i<bean.getNumBars(); i++)
    {
      String text = items[i].getName();
      if(text==null || text.length()==0)
        continue;
      Rectangle2D bounds = font.getStringBounds(text, frc);
      if((int)bounds.getWidth()>max_width)
        max_width = (int)bounds.getWidth();
    }
    return max_width;
  }
      
  /**
   * Retrieves the model of the style.
   *
   * @return the model of the style.
   */
  public StyleModel getModel()
  {
    return bean;
  }
    
  /**
   * Sets the model of the style.
   *
   * @param[in] model the style model.
   */
  public void setModel( StyleModel model )
  {
    // instanceof is false for null, so a null model also throws here.
    if( !(model instanceof BarChartStyleModel) )
      throw new IllegalArgumentException("Not a BarChartStyleModel instance.");
    this.bean = (BarChartStyleModel) model;
  }
    
  /**
   * Retrieves the definition in the form of a XML string.
   *
   * @return the definition of the style in XML.
   */
  public String getDefinition()
  {
    return bean.toXMLString();
  }

  public void setDimension(int width, int height)
  {
    bean.setWidth(width);
    bean.setHeight(height);
  }

  public boolean resolveStyles( StyleCache cache, Hashtable ht)
  {
    return true;
  }

  /**
   * A chart needs attribute values, so point placement is always refused.
   */
  public void apply(Graphics2D g, float x, float y, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException(
      "BarChartStyle not applicable to a point.");
  }
      
  /**
   * Draws a sample chart from synthetic values that peak at the center bar. With 5 bars, space =
   * 100/(2+1) = 33 and the center index is 2, which gives values 34, 67, 96, 67, 34.
   */
  public void apply(Graphics2D g, Rectangle2D box, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    int numBars = bean.getNumBars();
    if(numBars<=0)
      return;
    int space = 100/(numBars/2+1);
    int center_index = (int)Math.ceil(numBars/2.0)-1;
    double[] values = new double[numBars];
    values[center_index] = 96;
    // With an even count the left side runs out first. For 4 bars the center is 1, and at i = 2
    // the write to index -1 throws and is swallowed, which leaves 67, 96, 67, 34.
    for(int i=1; i<=numBars/2; i++)
    {
      try
      {
        values[center_index-i] = 100-i*space;
      }
      catch(Exception e)
      {
      }
      try
      {
        values[center_index+i] = 100-i*space;
      }
      catch(Exception e)
      {
      }
    }
    boolean shareScale = bean.isShareScale();
    boolean showXAxis  = bean.isShowXAxis();
    // The sample is scaled to its own values and always shows the axis. The finally block restores
    // the model's flags even if drawing throws.
    bean.setShareScale(false);
    bean.setShowXAxis(true);
    try
    {
      drawBarChart(g,box,values,true);
    }
    finally
    {
      bean.setShareScale(shareScale);
      bean.setShowXAxis(showXAxis);
    }
  }    
    
  /**
   * Without values only a rectangle can receive the sample chart; any other shape is refused.
   */
  public void apply(Graphics2D g, Shape geo, int subtype,
    StyleModifiers modifiers) 
    throws StyleNotApplicableException
  {
    // try to draw an empty bar chart
    if(geo instanceof Rectangle2D)
      this.apply(g, (Rectangle2D) geo, modifiers);
    else
      throw new StyleNotApplicableException(
        "BarChartStyle not applicable without values.");
  }
    
  public void apply(Graphics2D g, Shape geo, int subtype, String columnName, 
    Point2D loc, ConflictResolver conflictres, Field[] columnValues, 
    StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Pixel sizes from convertToPixelSize, when supplied, override the model's size.
    int bar_width = bean.getWidth(), bar_height = bean.getHeight();
    if(modifiers != null && modifiers instanceof BarChartStyleModifiers)
    {
      bar_width  = ((BarChartStyleModifiers)modifiers).getBarWidth();
      bar_height = ((BarChartStyleModifiers)modifiers).getBarHeight();
    }
    // When no location is given, only subtypes 3 and 7 search for one inside the shape; any other
    // subtype draws nothing. The conflict resolver must be a RectArray for this search, or the
    // cast throws.
    if(loc==null)
    {
      // only region subtypes get a location computed here
      if(subtype==3 || subtype==7)
      {
        // find a spot for the chart inside the polygon
        float result[] = LabelHelper.findLoc4RectInPolygon( geo,
          5.0,
          5.0,
          (RectArray)conflictres,
          true,
          false,
          null);
        // If the search finds no spot, loc stays null. The values are still checked below, but
        // nothing is drawn.
        if( result != null )
          loc = new Point2D.Float( result[0], result[1] );
      }
      else
        return;
    }
    // Reserves the chart box centered on the location. Integer halving means a width of 21 starts
    // the box 10 pixels left of loc.
    if( loc != null && conflictres != null )
      conflictres.insert(loc.getX()-bar_width/2, loc.getY()-bar_height/2,
        bar_width, bar_height);
    int numBars = bean.getNumBars();
    // Bar i takes field i, so there must be at least as many fields as bars. Extra fields are
    // ignored.
    if( columnValues==null || columnValues.length < numBars )
    {
      log.warning("Insufficient attribute fields for the given bar chart style.");
      return;
    }
    double[] values = new double[numBars];
    try
    {
      for( int i=0; i<numBars; i++ )
      {
        // String-typed fields are parsed as numbers. One bad or null field abandons the whole
        // chart with a warning.
        if( columnValues[i].getShortJavaTypeName().equalsIgnoreCase("string"))
          values[i] = Double.parseDouble( columnValues[i].getString() );
        else
          values[i] = columnValues[i].getDouble();
      }
    }
    catch(Exception e)
    {
      log.warning("invalid (type of) values for BarChartStyle.");
      return;
    }
    if( loc == null )
      return;
    int x = (int)loc.getX();
    int y = (int)loc.getY();
    // The box is centered on the truncated integer location. Feature charts draw no bar labels.
    drawBarChart( g, new Rectangle2D.Double(x-bar_width/2, y-bar_height/2,
      bar_width, bar_height), values, false);
  }
    
  /**
   * When style columns are given, bar i draws the field named by styleColumns[i], looked up by
   * name among columnValues. Columns beyond the bar count are ignored, and a name that is not
   * found throws.
   */
  public void apply(Graphics2D g, Shape geo, int subtype, String columnName, 
      Point2D loc, ConflictResolver conflictres, Field[] columnValues, 
      String[] styleColumns, StyleModifiers modifiers)
      throws StyleNotApplicableException
  {
    if( columnValues==null )
      throw new StyleNotApplicableException(
        "BarChartStyle not applicable without attribute values.");
    int numBars = bean.getNumBars();
    if( styleColumns == null )
      this.apply(g,geo,subtype,columnName,loc,conflictres,columnValues,
        modifiers);
    else
    {
      if( numBars<1 )
        throw new StyleNotApplicableException(
          "BarChartStyle must have at least one bar.");
      if( styleColumns.length < numBars )
        throw new StyleNotApplicableException(
          "Not enough style columns for BarChartStyle.");
      Field[] styleColumnValues = new Field[numBars];
      for(int i=0; i<numBars; i++)
      {
        styleColumnValues[i] = null;
        String columnName1 = styleColumns[i];
        styleColumnValues[i] = Util.getField(columnName1, columnValues);
        if( styleColumnValues[i]==null )
          throw new StyleNotApplicableException(
            "Unable to find attribute " + columnName1 + " for BarChartStyle.");
      }
      this.apply(g,geo,subtype,columnName,loc,conflictres,styleColumnValues,
        modifiers);
    }
  }
    
    
  /**
   * The default and defined style arguments are not used. The call dispatches only on whether
   * style columns are present.
   */
  public void apply(Graphics2D g, Shape geo, int subtype, String columnName, 
    Point2D loc, ConflictResolver conflictres, Field[] columnValues, 
    String[] styleColumns, Style defaultStyle, String[] definedStyles, 
    String definedStylesColumn, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    if( styleColumns == null )
      this.apply(g,geo,subtype,columnName,loc,conflictres,columnValues,
        modifiers);
    else
      this.apply(g,geo,subtype,columnName,loc,conflictres,columnValues,
        styleColumns,modifiers);
  }

  public void apply(SVGMap map, float x, float y, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
  }

  public void apply(SVGMap map, Rectangle2D box, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
  }
    
  public void apply(SVGMap map, Shape geo, int subtype, String columnName, 
    Point2D loc, ConflictResolver conflictres, Field[] columnValues, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
  }

  public void apply(SVGMap map, Shape geo, int subtype, String columnName, 
    Point2D loc, ConflictResolver conflictres, Field[] columnValues,
    String[] styleColumns, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
  }

  public String applyToSVG(SVGMap map, Shape geo, int subtype, 
    Field[] columnValues, Rectangle2D box, String columnName, 
    Style defaultStyle, String defaultStyleName, double opacity,
    boolean writeComment, String vizID, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    return null;
  }

  public String applyToSVG(SVGMap map, Shape geo, int subtype,
    Field[] columnValues, Rectangle2D box, String columnName,
    Style defaultStyle, String defaultStyleName, double opacity,
    boolean writeComment, String vizID, String[] styleColumns,
    StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    return null; 
  }

  public String applyToSVG(SVGMap map, Shape geo, int subtype,
    Field[] columnValues, Rectangle2D box, String columnName,
    Style defaultStyle, String defaultStyleName, double opacity,
    boolean writeComment, String vizID, String[] styleColumns,
    Style defaultBarStyle, String[] definedBarStyles,
    String definedBarStylesColumn, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    return null; 
  }

  /**
   * Scales values into box and fills one colored rectangle per bar, left to right, with optional
   * name labels and an optional baseline axis. values must hold at least one entry per bar.
   */
  public void drawBarChart(Graphics2D g, Rectangle2D box, 
    double values[], boolean drawLabels)
  {
    int numBars      = bean.getNumBars();
    double max_width = box.getWidth();
    // Bars are separated by 1-pixel gaps. A 50-pixel box with 5 bars gives (50 - 4) / 5 = 9.2, so
    // each bar is drawn 9 pixels wide on a 10.2-pixel step.
    double max_height= box.getHeight();
    // calculate bar width
    double each_width= (max_width-numBars+1)/numBars;
    
    int base = 0;
    double minValue = bean.getMinValue();
    double maxValue = bean.getMaxValue();
    // find out the min/max values
    double local_minValue = values[0];
    double local_maxValue = values[0];
    for( int i=0; i<values.length; i++ )
    {
      if( local_maxValue < values[i] )
        local_maxValue = values[i];
      if( local_minValue > values[i] )
        local_minValue = values[i];
    }
    // if share scale, use the global min/max values rather than the local values
    if( !bean.isShareScale() || Double.isNaN(minValue) || Double.isNaN(maxValue))
    {
      minValue = local_minValue;
      maxValue = local_maxValue;
    }
    // The scale spans from zero, or from the minimum if that is negative, up to the maximum. With
    // the sample values (34 to 96), a 30-pixel box and a 6-pixel label margin, factor = 24 / 96 =
    // 0.25 pixels per unit.
    double range    = maxValue- (minValue<0?minValue:0.0);
    int    space    = 0;
    if( drawLabels )
      space = 6;
    double factor   = (max_height-space)/range;
    // base is the number of pixels reserved below the baseline for the most negative local value.
    if( local_minValue < 0 )
      base = (int)(Math.abs(local_minValue)*factor);
    float  labelX[] = null, labelY[] = null;
    if( drawLabels )
    {
      labelX = new float[numBars];
      labelY = new float[numBars];
    }
    double curX    = box.getMinX();
    for(int i=0; i<numBars; i++)
    {
      g.setColor(bean.getBarInfo(i).getColor());
      double itemValue = values[i];
      // Non-negative bars are moved up by their height so they rise from the baseline. Negative
      // bars start at the baseline and extend downward.
      double curY = (box.getMaxY()-base+space);
      double dh = Math.abs(itemValue)*factor;
      if(itemValue>=0)
        curY -= dh;
      // Adds one pixel when truncation would leave a gap between the bar and the bottom of the
      // box.
      if((int)curY + (int)dh < (int)box.getMaxY())
        dh++;
      g.fillRect( (int)curX, (int)curY, (int)each_width, (int)dh);
      if(drawLabels)
      {
        labelX[i] = (float)(curX + each_width/2);
        labelY[i] = (float)(curY-6);
      }
      curX += (each_width+1);
    }
    if( drawLabels )
    {
      // Each label is drawn in 9-point black serif, centered 6 pixels above its bar's top. A label
      // that fails to draw is skipped.
      StyleText style = new StyleText(new Font("serif", Font.PLAIN, 9),
        Color.black, (float)2);
      for(int i=0; i<numBars; i++)
      {
        String itemName  = bean.getBarInfo(i).getName();
        try
        {
          style.apply(g, labelX[i], labelY[i], 
            LabelingHints.VALUE_OPOINT_HALIGN_CENTER,
            0.0, 0, itemName, null);
        }
        catch(Exception e)
        {
        }
      }
    }
    // show x axis
    if( bean.isShowXAxis() )
    {
      g.setColor(Color.gray);
      // The axis sits on the baseline and moves up one pixel if it would fall on or below the box
      // bottom. It spans from one pixel left of the box to just past the last bar.
      int where = (int)box.getMaxY()-base+space;
      if( where >=  box.getMaxY() )
        where --;
      g.drawLine( 
        ((int)box.getMinX())-1, 
        where, 
        (int)(curX+1), 
        where);
    }
  }

  public Object getPropertyValue(String name)
  {
    return null;
  }

  /**
   * Returns null when the size is already in pixels, so the attribute path falls back to the
   * model's width and height. Otherwise it returns modifiers, and sizes are filled in only for a
   * real, non-full-extent query window with a known size unit.
   */
  public StyleModifiers convertToPixelSize(VisContext vc)
  {
    if( bean.getBarSize().isPixelUnit() )
      return null;
    BarChartStyleModifiers modifiers = new BarChartStyleModifiers();
    if( vc != null &&
        !Util.isFullExtent(vc.getQueryWindow().getMinX(),
          vc.getQueryWindow().getMinY(), vc.getQueryWindow().getMaxX(),
          vc.getQueryWindow().getMaxY()) &&
        (vc.getQueryWindow().getWidth() != 0.0 ||
         vc.getQueryWindow().getHeight() != 0.0) )
    {
      Rectangle2D deviceWindow = vc.getDeviceWindow();
      Rectangle2D queryWindow = vc.getQueryWindow();
      // map units per pixel in each direction
      double xRatio = queryWindow.getWidth()/deviceWindow.getWidth();
      double yRatio = queryWindow.getHeight()/deviceWindow.getHeight();
      Double unitFactor = null;
      if( bean.getSizeUnit() != null )
        unitFactor = SRS.getDistanceConversionFactor(bean.getSizeUnit());
      if( bean.getBarSize().isPixelUnit() )
      {
        modifiers.setBarWidth(bean.getWidth());
        modifiers.setBarHeight(bean.getHeight());
      }
      else if( unitFactor != null )
      {
        double barWidth = bean.getDoubleWidth()*unitFactor;
        // For geodetic data, the linear size is first passed through SphereCG.convertRadius at the
        // origin before being divided by the ratio.
        if( vc.getSrs() != null && vc.getSrs().isGeodetic() )
          modifiers.setBarWidth((int)(SphereCG.convertRadius(0.0, 0.0,
            barWidth)/xRatio + 0.5));
        else
          modifiers.setBarWidth((int)(barWidth/xRatio + 0.5));
        double barHeight = bean.getDoubleHeight()*unitFactor;
        if( vc.getSrs() != null && vc.getSrs().isGeodetic() )
          modifiers.setBarHeight((int)(SphereCG.convertRadius(0.0, 0.0,
            barHeight)/yRatio + 0.5));
        else
          modifiers.setBarHeight((int)(barHeight/yRatio + 0.5));
      }
    }
    else if( bean.getBarSize().isPixelUnit() )
    {
      modifiers.setBarWidth(bean.getWidth());
      modifiers.setBarHeight(bean.getHeight());
    }
    return modifiers;
  }
}
