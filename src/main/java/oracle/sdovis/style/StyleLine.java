/*
 * Turns an XML line-style definition into a LineStyleModel and draws line geometries from it,
 * either onto a Graphics2D in stacked layers or into an SVGMap as a single polyline. Parsing and
 * setModel fill the model and build cached BasicStrokes; those strokes are transient, so
 * readObject rebuilds them from the model after deserialization. Marker styles are held only by
 * name in the model and must be looked up through resolveStyles before any marker is drawn.
 * convertToPixelSize can return LineStyleModifiers holding pixel sizes, and every drawing path
 * prefers those values over the model's when they are passed in.
 */
package oracle.sdovis.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.style.LineStyleModel;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SRS;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.ShapeUtil;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * Style for drawing LINE geometries.
  */
public class StyleLine implements Style
{
  /**
   * Used only in casedFill3, to log a warning when multiple markers are combined with a start or
   * end position.
   */
  private final static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /**
   * Only the model is serialized, because every stroke and resolved marker field is transient.
   */
  static final long serialVersionUID = -9142054770024138861L;

  /**
   * Holds all parsed settings. It is the source for getDefinition, for clone and for every stroke
   * built by this class.
   */
  LineStyleModel    bean;

  /**
   * Drawn at the full overall line width in the wing colour. Its presence alone decides
   * hasParallelLine, so a null value means no cased edges are drawn.
   */
  transient Stroke       parallelStroke  = null;
  transient Stroke       overallFillStroke = null;
  /**
   * Drawn last among the strokes, on top of the fill, using the centre-line width, dash and phase.
   */
  transient Stroke       centerLineStroke = null;
  /**
   * Sets only the thickness of the hash-mark ticks; ShapeUtil takes the gap and length separately.
   */
  transient Stroke       hashMarkStroke   = null;
  
  /**
   * Built lazily by prepareMPStroke and cached only when no modifiers are in use.
   */
  transient MarkerStroke mpStroke        = null;

  /**
   * Filled by resolveStyles in the same order as the model's marker-pattern names. An entry stays
   * null when its name cannot be found.
   */
  transient StyleMarker[] mpMarkerStyles = null;
  /**
   * Resolved from the model's marker style name. casedFill3 draws no single marker while this is
   * null.
   */
  transient StyleMarker   markerStyle = null;

  /**
   * Starts from an empty model, so every stroke stays null until a setter or setModel supplies
   * sizes.
   */
  public StyleLine()
  {
    bean = new LineStyleModel();
  }

  /**
   * Goes through setModel, so a non-LineStyleModel argument raises IllegalArgumentException and
   * the strokes are built from the given model.
   */
  public StyleLine(StyleModel bean)
  {
    this.setModel(bean);
  }

  /**
   * parseLineStyles also builds the strokes as it reads. A false result from it becomes a
   * StyleException.
   */
  public StyleLine(String definitionString) throws StyleException
  {
      bean = new LineStyleModel();
      if( !parseLineStyles( definitionString))
          throw (new StyleException("Invalid line style definition."));
  }

  
  /**
   * Returns the style text definition for this line style.
   */
  public String getDefinition()
  {
    // Serializes the current model, so changes made through setters after parsing show up in the
    // returned text.
    return bean.toXMLString();
  }
  
  
  /**
   * super.clone copies field references, including resolved marker styles and strokes. setModel
   * then gives the copy its own cloned model and rebuilds whichever strokes createStrokes can
   * build from it.
   */
  public Object clone()
  {
    try 
    {
      StyleLine styleLine = (StyleLine) super.clone();
      styleLine.setModel((StyleModel)this.bean.clone());
      return styleLine;
    }
    catch(CloneNotSupportedException ex)
    {
      // Turns the checked exception into an unchecked error, so callers of clone need no catch
      // block.
      throw new InternalError(ex.toString());
    }
  }

  /**
   * Reads the g element's attributes, its line children of class BASE, PARALLEL or HASHMARK, and
   * an optional marker-pattern element into the model, building strokes as it goes. Returns false
   * when the XML does not parse, when no line elements exist, or when none of the three classes is
   * present. By then the model may already hold the g-level settings. Throws
   * IllegalArgumentException when a marker-pattern has no marker child.
   */
  private boolean parseLineStyles(String definitionString)
  {
    XMLDOMParser parser = new XMLDOMParser();

    boolean parsed = parser.parse(definitionString);
    if ( parsed == false)
      return false;

    // Get the cased value of the line style
    String casedAttribute = parser.getAttribute("g", "cased");
    // Any non-empty value other than a case-insensitive "true" sets cased to false; an absent or
    // empty attribute leaves the model's default.
    if ( casedAttribute != null && casedAttribute.length() > 0)
    {
      bean.setCased( ("true".equalsIgnoreCase(casedAttribute) ? true : false));
    }

    // Get overall style
    String overallStyle = parser.getAttribute("g", "style");
    
    // The g element's stroke-width becomes the overall line width, which is the full width of the
    // parallel stroke. A missing width stores 0 with no unit.
    SizeDefinition strokeWidthSize = StyleUtils.getStrokeWidthSize( overallStyle);
    if ( strokeWidthSize == null)
    {
      bean.setLineWidth(0);
      bean.setLineWidthUnit(null);
    }
    else
    {
      bean.setLineWidth( (float)strokeWidthSize.getValue());
      bean.setLineWidthUnit( strokeWidthSize.getUnit());
    }

    // Get marker style name
    String markerStyleURL = StyleUtils.getNamedString( overallStyle, "marker-name");
    // Stored upper-cased; resolveStyles later looks up exactly this string.
    if ( markerStyleURL != null)
      bean.setMarkerStyleName( markerStyleURL.toUpperCase());

    // Get marker position
    String markerPosition = StyleUtils.getNamedString( overallStyle, "marker-position");
    if ( markerPosition != null)
    {
      try
      {
        // A fraction of the line length, used by casedFill3 as the first marker position. Text
        // that does not parse falls back to 0.75.
        bean.setMarkerPosition( Double.parseDouble( markerPosition));
      }
      catch ( Exception ex)
      {
        bean.setMarkerPosition( 0.75);
      }
    }

    // Get marker size
    String markerSize = StyleUtils.getNamedString( overallStyle, "marker-size");
    if ( markerSize != null)
    {
      // An unparsable size falls back to 8 with no unit, and isPixelUnit treats a missing unit as
      // pixels.
      SizeDefinition sizeDef = SizeDefinition.parse( markerSize);
      if ( sizeDef != null)
      {
        bean.setMarkerSizeValue(sizeDef.getValue());
        bean.setMarkerSizeUnit( sizeDef.getUnit());
      }
      else
      {
        bean.setMarkerSizeValue(8);
        bean.setMarkerSizeUnit(null);
      }
    }
    
    // Get style for drawing multiple markers
    String multipleMarkerStr = StyleUtils.getNamedString(overallStyle, "multiple-marker");
    // Enabled only by the exact word "true", ignoring case and surrounding spaces; anything else
    // leaves the model's default.
    if (multipleMarkerStr != null && multipleMarkerStr.trim().equalsIgnoreCase("true"))
      bean.setMultipleMarker(true);
    
    
    // Look for the line elements: the base line, the parallel line
    // and the hashmark.
    Node lineElement = null;
    NodeList lineElementsList = parser.getElementNodes("line");
    // A missing list counts as an invalid definition, even if the g attributes above were valid.
    if ( lineElementsList == null)
      return false;

    Node baseElement     = null;
    Node parallelElement = null;
    Node hashmarkElement = null;
    // Class names are compared case-insensitively and elements without a class are skipped. If
    // several elements share a class, the last one wins.
    for ( int i = 0; i < lineElementsList.getLength(); i++)
    {
      lineElement = (Node)(lineElementsList.item(i));

      // Get the class of each line element
      String classValue = XMLDOMParser.getAttribute( lineElement, "class");
      if ( classValue == null)
        continue;

      // Is it a base element
      if ( classValue.toUpperCase().equals("BASE"))
        baseElement = lineElement;

      // Is it a parallel element
      else if ( classValue.toUpperCase().equals("PARALLEL"))
        parallelElement = lineElement;
      
      // Is it a hashmark element
      else if ( classValue.toUpperCase().equals("HASHMARK"))
        hashmarkElement = lineElement;
    }

    // At least one recognised line layer is required for the definition to count as valid.
    if(baseElement == null && parallelElement == null && hashmarkElement == null)
      return false;

    // Codes 0, 1 and 2 match BasicStroke's CAP_BUTT, CAP_ROUND and CAP_SQUARE. They are read
    // before any stroke below is built, because every stroke takes its cap from the model.
    // Unrecognised names leave the current cap.
    String sCap  = StyleUtils.getNamedString( overallStyle, "stroke-linecap");
    if ( sCap != null)
    {
      sCap = sCap.toUpperCase();
      if ( sCap.equals("BUTT"))
      {
        bean.setCap(0);
      }
      else if ( sCap.equals("ROUND"))
      {
        bean.setCap(1);
      }
      else if ( sCap.equals("SQUARE"))
      {
        bean.setCap(2);
      }
    }
    
    // Codes 0, 1 and 2 match BasicStroke's JOIN_MITER, JOIN_ROUND and JOIN_BEVEL. Unrecognised
    // names leave the current join.
    String sJoin = StyleUtils.getNamedString( overallStyle, "stroke-linejoin");
    if ( sJoin != null)
    {
      sJoin = sJoin.toUpperCase();
      if ( sJoin.equals("BEVEL"))
      {
        bean.setJoin(2);
      }
      else if ( sJoin.equals("MITER"))
      {
        bean.setJoin(0);
      }
      else if ( sJoin.equals("ROUND"))
      {
        bean.setJoin(1);
      }
    }
    
    String styleValue;
    
    /* Get the centerline parameters from base element */
    if (baseElement != null)
    {
      // Set only when the base element has a dash, phase or style attribute. A bare base element
      // still gets a colour and width below, but no centre-line stroke.
      boolean centerLineDefined = false;
      // dash
      styleValue = XMLDOMParser.getAttribute( baseElement, "dash");
      if ( styleValue != null)
      {
        centerLineDefined = true;
        // Each comma-separated entry is parsed as a size, and an invalid entry becomes 0. The
        // whole pattern takes the last non-null unit seen, so in a list like 5,3 where only the
        // first entry carries a unit, the array is {5,3} in that unit.
        ArrayList strArr = Util.splitBy( styleValue, ",");
        String units = null;
        if ( strArr != null && strArr.size() > 0)
        {
          float[] dashArr = new float[strArr.size()];
          for ( int i = 0; i < strArr.size(); i++)
          {
            SizeDefinition szDef = SizeDefinition.parse( (String)strArr.get(i));
            if ( szDef != null) 
            {
              dashArr[i] = (float)szDef.getValue();
            }
            // Invalid size, default to 0
            else
            {
              dashArr[i] = 0;
            }
            if ( szDef != null && szDef.getUnit() != null)
              units = szDef.getUnit();
          }
          bean.setCenterLineDashPattern(dashArr);
          bean.setCenterLineDashPatternUnit(units);
          dashArr = null;
        }
      }
      
      float phase = 0.0f;
      styleValue = XMLDOMParser.getAttribute( baseElement, "phase");
      if ( styleValue != null)
      {
        centerLineDefined = true;
        // Float.valueOf throws NumberFormatException on unparsable text, and nothing here catches
        // it.
        phase = (float)Float.valueOf( styleValue).floatValue();
        bean.setCenterLinePhase(phase);
      }
      else
      {
        bean.setCenterLinePhase(0.0f);
      }
      
      // Get line style
      styleValue = XMLDOMParser.getAttribute( baseElement, "style");
      if ( styleValue != null)
      {
        centerLineDefined = true;
        SizeDefinition szDef = StyleUtils.getStrokeWidthSize( styleValue);
        if ( szDef == null)
        {
          bean.setCenterLineWidth(0);
          bean.setCenterLineWidthUnit(null);
        }
        else
        {
          bean.setCenterLineWidth( (float)szDef.getValue());
          bean.setCenterLineWidthUnit( szDef.getUnit());
        }

        // The centre line's colour comes from the base style's fill, not its stroke.
        bean.setCenterLineColor( StyleUtils.getColor( "fill", styleValue));
      }
      // Falls back to the g element's fill colour when the base style gave none.
      if ( bean.getCenterLineColor() == null)
        bean.setCenterLineColor( StyleUtils.getColor( "fill", overallStyle));

      // Look for the line style in the g element if
      // we could not find them in the base element.
      if ( bean.getCenterLineWidth() == 0)
      {
        SizeDefinition szDef = StyleUtils.getStrokeWidthSize( overallStyle);
        if ( szDef != null)
        {
          bean.setCenterLineWidth( (float)szDef.getValue());
          bean.setCenterLineWidthUnit( szDef.getUnit());
        }
        else
        {
          bean.setCenterLineWidth(0);
          bean.setCenterLineWidthUnit(null);
        }
      }
      
      // The miter limit is fixed at 1.0.
      if (centerLineDefined)
        centerLineStroke  = new BasicStroke( bean.getCenterLineWidth(), bean.getCap(), bean.getJoin(),   1.0f,  bean.getCenterLineDashPattern(),  bean.getCenterLinePhase());
    }
    else
      centerLineStroke = null;
    
    // Shared by the parallel and hash-mark sections; each one resets it before collecting its own
    // unit.
    String units = null;
    if (parallelElement != null)
    { /* Get the wing lines parameters */
      SizeDefinition szDef = null;
      // dash
      styleValue = XMLDOMParser.getAttribute( parallelElement, "dash");
      if ( styleValue != null)
      {
        ArrayList strArr = Util.splitBy( styleValue, ",");
        units = null;
        if ( strArr != null && strArr.size() > 0)
        {
          float[] dashArr = new float[strArr.size()];
          for ( int i = 0; i < strArr.size(); i++)
          {
            szDef = SizeDefinition.parse( (String)strArr.get(i));
            if ( szDef != null) 
            {
              dashArr[i] = (float)szDef.getValue();
            }
            // Invalid size, default to 0
            else
            {
              dashArr[i] = 0;
            }
            if ( szDef != null && szDef.getUnit() != null)
              units = szDef.getUnit();
          }
          bean.setWingDashPattern(dashArr);
          bean.setWingDashPatternUnit(units);
          dashArr = null;
        }
      }
      
      float phase = 0.0f;
      styleValue = XMLDOMParser.getAttribute( parallelElement, "phase");
      if ( styleValue != null)
      {
        phase = (float)Float.valueOf( styleValue).floatValue();
        bean.setWingPhase(phase);
      }
      else
      {
        bean.setWingPhase(0.0f);
      }
      
      // Get line style
      styleValue = XMLDOMParser.getAttribute( parallelElement, "style");
      if ( styleValue != null)
      {
        // This width is not the parallel stroke's width. It only shrinks the inner fill stroke,
        // leaving an edge of this width on each side.
        szDef = StyleUtils.getStrokeWidthSize( styleValue);
        if ( szDef == null)
        {
          bean.setWingWidth(0);
          bean.setWingWidthUnit(null);
        }
        else
        {
          bean.setWingWidth( (float)szDef.getValue());
          bean.setWingWidthUnit( szDef.getUnit());
        }

        // Set parallel line color
        bean.setWingColor( StyleUtils.getColor( "fill", styleValue));
      }
      // If the parallel line color is not defined explicitly,
      // set it to be same as stroke color 
      if ( bean.getWingColor() == null)
        bean.setWingColor( StyleUtils.getColor( "stroke", overallStyle));
    
      // Uses the overall line width, so the wing lines are really one wide stroke that the fill
      // stroke later covers in the middle.
      parallelStroke  = new BasicStroke(bean.getLineWidth(), bean.getCap(), bean.getJoin(),  1.0f,  bean.getWingDashPattern(),  bean.getWingPhase());
    }

    else if (casedAttribute != null && casedAttribute.length() > 0 && "true".equalsIgnoreCase(casedAttribute))
    { //parallelStroke == null and cased attribute exists, set default values for parallel line style
      // A cased style with no parallel element gets a wing with null colour, zero width and no
      // dash. setParallelLineStyle then builds the parallel stroke only if the overall line width
      // is positive.
      setParallelLineStyle(null, 0, null, 0);
    }
    
    /* Get hashmark style */
    if (hashmarkElement != null)
    {
      // Enabled as soon as the element exists, but nothing is drawn until a hash-mark stroke
      // exists or modifiers supply one.
      bean.setHashMarkEnabled(true);
      
      // Get hashmark color
      styleValue = XMLDOMParser.getAttribute( hashmarkElement, "style");
      if ( styleValue != null)
      {
        bean.setHashMarkColor( StyleUtils.getColor( "fill", styleValue));
      }
      if ( bean.getHashMarkColor() == null)
        bean.setHashMarkColor( StyleUtils.getColor( "stroke", overallStyle));
      
      units = null;
      // Get hashmark gap, length and width
      styleValue = XMLDOMParser.getAttribute( hashmarkElement, "dash");
      if ( styleValue != null)
      {
        ArrayList strArr = Util.splitBy( styleValue, ",");
        if ( strArr != null && strArr.size() > 0)
        {
          SizeDefinition szDef = null;
          
          szDef = SizeDefinition.parse( (String)strArr.get(0));
          if (szDef != null)
          {
            bean.setHashMarkGap( (float)szDef.getValue());
            if ( szDef.getUnit() != null)
              units = szDef.getUnit();
          }
          else
            bean.setHashMarkGap( 8.5f);    // set default value
          
          szDef = (strArr.size() > 1) ? SizeDefinition.parse( (String)strArr.get(1)) : null;
          if (szDef != null)
          {
            bean.setHashMarkLength( (float)szDef.getValue());
            if ( szDef.getUnit() != null)
              units = szDef.getUnit();
          }
          else
            bean.setHashMarkLength( 3f);   // set default value
          
          if (strArr.size() > 2)
          {
            szDef = SizeDefinition.parse( (String)strArr.get(2));
            if (szDef != null)
            {
              bean.setHashMarkWidth( (float)szDef.getValue());
              if ( szDef.getUnit() != null)
                units = szDef.getUnit();
            }
            else
              bean.setHashMarkWidth( 1f);    // set default value
          }
          
          strArr = null;
        }
        
        // Set only when a dash attribute exists. Without one, the hash-mark unit keeps its
        // previous value.
        bean.setHashMarkUnit(units);
        
        // For non-pixel units no stroke is built here, so hash marks then appear only when
        // modifiers supply a converted width.
        if (isPixelUnit(bean.getHashMarkUnit()))
          hashMarkStroke = new BasicStroke(bean.getHashMarkWidth());            
      }
    }
    
    /* Get the overall fill color and fill stroke */
    if (overallStyle != null)
    {
      // The fill colour comes from the g element's fill, and may be null if the style has none.
      bean.setFillColor( StyleUtils.getColor( "fill", overallStyle));
      // Built only for a pixel line width of at least 1 and a pixel wing dash unit; a null unit
      // counts as pixel. Example: width 8 with wing 2 gives a 4-wide fill stroke, while width 4
      // with wing 2 gives 0 and no stroke.
      if (bean.getLineWidth() >= 1 && bean.getLineWidthSize().isPixelUnit() && isPixelUnit(bean.getWingDashPatternUnit()))
      {
        float overallFillStrokeWidth = bean.getLineWidth()-bean.getWingWidth()*2;
        if (overallFillStrokeWidth > 0)
          overallFillStroke = new BasicStroke(overallFillStrokeWidth, bean.getCap(), bean.getJoin(), (float)1, bean.getWingDashPattern(), bean.getWingPhase());
        else
          overallFillStroke = null;
      }
      else
        overallFillStroke = null;
    }
    else
    { // filled with red (1,0,0)
      // With no g style at all, the fill defaults to red.
      bean.setFillColor( Color.red);
    }

    // Offset and interval fall back to 0 and 5 with no unit when they are unparsable. Marker names
    // are stored as text here and become StyleMarker objects only in resolveStyles.
    Node elm = parser.getElementNode("marker-pattern");
    if (elm != null)
    {
      // offset
      styleValue = XMLDOMParser.getAttribute( elm, "offset");
      if ( styleValue != null)
      {
        SizeDefinition szDef = SizeDefinition.parse( styleValue);
        if ( szDef != null)
        {
          bean.setMpStartingOffset( (float)szDef.getValue());
          bean.setMpStartingOffsetUnit( szDef.getUnit());
        }
        else
        {
          bean.setMpStartingOffset(0);
          bean.setMpStartingOffsetUnit(null);
        }
      }
      
      // interval
      styleValue = XMLDOMParser.getAttribute( elm, "interval");
      if ( styleValue != null)
      {
        SizeDefinition szDef = SizeDefinition.parse( styleValue);
        if ( szDef != null)
        {
          bean.setMpInterval( (float)szDef.getValue());
          bean.setMpIntervalUnit( szDef.getUnit());
        }
        else
        {
          bean.setMpInterval(5);
          bean.setMpIntervalUnit(null);
        }
      }
        
      // marker
      ArrayList nodelist = XMLDOMParser.getSubElements(elm, "marker");
      // A pattern needs at least one marker, so this throws instead of returning false.
      if (nodelist == null || nodelist.size() == 0)
        throw new IllegalArgumentException("Marker pattern is missing <marker> element.");

      String[] styles = new String[nodelist.size()];
      for (int i = 0; i < nodelist.size(); i++)
      {
        Node e = (Node)nodelist.get(i);
        styles[i] = XMLDOMParser.getElementValue(e);
      }
      bean.setMpMarkerStyles(styles);
    }

    return true;
  }
  
  /**
   * Rebuilds strokes from the model after setModel or deserialization. Each stroke is built only
   * when its relevant sizes are in pixels, with a missing unit counting as pixel. Otherwise the
   * field keeps its current value, and drawing relies on strokes built from modifiers.
   */
  private void createStrokes() 
  {
    if (bean.getLineWidth() > 0 && bean.getLineWidthSize().isPixelUnit() 
        && bean.getWingWidthSize().isPixelUnit() && isPixelUnit(bean.getWingDashPatternUnit()))
      parallelStroke = new BasicStroke(bean.getLineWidth(), bean.getCap(), bean.getJoin(),  1.0f,  bean.getWingDashPattern(),  bean.getWingPhase());
    
    if (bean.getCenterLineWidth() > 0 && bean.getCenterLineWidthSize().isPixelUnit() 
        && isPixelUnit(bean.getCenterLineDashPatternUnit()))
      centerLineStroke = new BasicStroke( bean.getCenterLineWidth(), bean.getCap(), bean.getJoin(),  1.0f,  bean.getCenterLineDashPattern(),  bean.getCenterLinePhase());

    // Unlike the parse path, there is no minimum line width here; the fill stroke is built only
    // when lineWidth minus twice the wing width is positive.
    if (bean.getLineWidthSize().isPixelUnit() && isPixelUnit(bean.getWingWidthUnit()) && isPixelUnit(bean.getWingDashPatternUnit()))
    {
      float overallFillStrokeWidth = bean.getLineWidth() - bean.getWingWidth()*2;
      if (overallFillStrokeWidth > 0)
        overallFillStroke = new BasicStroke(overallFillStrokeWidth, bean.getCap(), bean.getJoin(), (float)1, bean.getWingDashPattern(), bean.getWingPhase());
    }

    // The hash-mark stroke needs a positive width as well as a pixel unit.
    if (bean.getHashMarkWidth() > 0 && isPixelUnit(bean.getHashMarkUnit()))
      hashMarkStroke = new BasicStroke(bean.getHashMarkWidth());
  }
    
  public void setOverallStyle(Color color, float width, int cap, int join)
  {
    // Clearing the cached fill stroke makes prepareFillStroke rebuild it lazily from the new
    // width. The parallel stroke is not rebuilt here.
    this.overallFillStroke = null;
    bean.setOverallStyle(color, width, cap, join);
  }

  public void setCenterLineStyle(Color color, float width, float[] dash, float phase)
  {
    // The stroke is rebuilt only for a positive width. Zero or less leaves it null, so
    // hasCenterLine returns false.
    this.centerLineStroke = null;
    bean.setCenterLineStyle(color, width, dash, phase);
    if (width > 0)
      this.centerLineStroke = new BasicStroke( bean.getCenterLineWidth(), bean.getCap(), bean.getJoin(),  1.0f,  bean.getCenterLineDashPattern(),  bean.getCenterLinePhase());
  }

  public void setParallelLineStyle(Color color, float width, float[] dash, float phase)
  {
    // Both cached strokes are dropped because the fill width depends on the wing width. The fill
    // stroke comes back lazily through prepareFillStroke.
    this.parallelStroke = null;
    this.overallFillStroke = null;
    bean.setWingLineStyle(color, width, dash, phase);
    // Built from the overall line width, not the width argument, which only changes the wing edge.
    if (bean.getLineWidth() > 0)
      this.parallelStroke = new BasicStroke( bean.getLineWidth(), bean.getCap(), bean.getJoin(),  1.0f,  bean.getWingDashPattern(),  bean.getWingPhase());
  }

  private Stroke prepareFillStroke(StyleModifiers styleModifiers)
  {
    if (styleModifiers == null || !(styleModifiers instanceof LineStyleModifiers))
    {
      if (overallFillStroke == null)
      {
        float overallFillStrokeWidth = bean.getLineWidth() - bean.getWingWidth()*2;
        if (overallFillStrokeWidth > 0)
        {
          overallFillStroke = new BasicStroke(overallFillStrokeWidth, bean.getCap(), bean.getJoin(), (float)1, bean.getWingDashPattern(), bean.getWingPhase());
          return overallFillStroke;
        }
        else
          return null;
      }
      else
        return overallFillStroke;
    }
    
    LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
    float overallFillStrokeWidth = mod.getLineWidth() - mod.getWingWidth()*2;
    if (overallFillStrokeWidth > 0)
      return new BasicStroke(overallFillStrokeWidth, bean.getCap(), bean.getJoin(), (float)1, mod.getWingDashPattern(), mod.getWingPhase());
    else
      return null;
  }

  /**
   * Uses whatever marker styles resolveStyles has placed in mpMarkerStyles. Only the unmodified
   * stroke is cached; with modifiers, a new MarkerStroke takes their pixel interval and offset.
   */
  private MarkerStroke prepareMPStroke(StyleModifiers styleModifiers)
  {
    if (styleModifiers == null || !(styleModifiers instanceof LineStyleModifiers))
    {
      if (mpStroke == null)
      {
        mpStroke = new  MarkerStroke(mpMarkerStyles, bean.getMpInterval(), bean.getMpStartingOffset());
        return mpStroke;
      }
      else
        return mpStroke;
    }
    
    LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
    return new MarkerStroke(mpMarkerStyles, mod.getMpInterval(), mod.getMpStartingOffset());
  }

  public void setHashMarkStyle(Color color, float width, float gap, float length)
  {
    // The stroke is always rebuilt from the given width, whatever the model's hash-mark unit is.
    bean.setHashMarkStyle(color, width, gap, length);
    this.hashMarkStroke = new BasicStroke( width);
  }
  
  /**
   * Returns the resolved marker, or null before resolveStyles or when the name was not found.
   */
  public StyleMarker getMarkerStyle()
  {
    return markerStyle;
  }
  
  /**
   * A marker set here is kept by resolveStyles, which resolves by name only while this field is
   * null.
   */
  public void setMarkerStyle(StyleMarker markerStyle)
  {
    this.markerStyle = markerStyle;
  }
  
  /**
   * Returns the array built by resolveStyles, in the order of the model's marker names.
   */
  public StyleMarker[] getMarkerPatternStyles()
  {
    return mpMarkerStyles;
  }

  /**
   * The cached mpStroke is not rebuilt here. Like the single marker, a non-null array also stops
   * resolveStyles from resolving again.
   */
  public void setMarkerPatternStyles(StyleMarker[] mpStyle)
  {
    this.mpMarkerStyles = mpStyle;
  }

  
  /**
   * Reflects the cached stroke, not the model, so it turns false after a width change that builds
   * no stroke.
   */
  public boolean hasParallelLine()
  {
    return parallelStroke != null;
  }
  
  public boolean hasCenterLine()
  {
    return centerLineStroke != null;
  }
  
  /**
   * True when a fill colour exists and the inner fill stroke would have a positive width, which is
   * the same width test prepareFillStroke uses.
   */
  public boolean hasFill()
  {
    return ( bean.getFillColor() != null 
        && bean.getLineWidth() > bean.getWingWidth()*2);
  }
  
  /**
   * A cased line needs the cased flag, wing edges and an inner fill that covers their middle.
   */
  public boolean supportCasedLine()
  {
    return bean.isCased() && hasParallelLine() && hasFill();
  }

  /**
   * Transient strokes and marker styles come back null after deserialization. Strokes are rebuilt
   * here, but marker styles reappear only after resolveStyles is called again.
   */
  private void readObject(ObjectInputStream is)
      throws IOException, ClassNotFoundException
  {
    is.defaultReadObject();

    //create strokes
    createStrokes();
  }

  /**
   * Returns the live model, so changes made through it bypass the stroke rebuilding done by the
   * setters.
   */
  public StyleModel getModel()
  {
    return this.bean;
  }

  
  /**
   * Rejects any other model type before replacing the current one, so a failed call leaves the old
   * model in place.
   */
  public void setModel(StyleModel model)
  {
    if (!(model instanceof LineStyleModel))
      throw new IllegalArgumentException("Not a LineStyleModel instance .");
    
    this.bean = (LineStyleModel)model;
    
    //create strokes
    createStrokes();
  } 

  /**
   * Sets the all internal sub-styles that have name referred to StyleTable.
   * The method resolves those styles and assigns styles to the fields.
   * @param styleTable 
   * @param processedNames names of the styles which are already processed.
   * @return true if all styles are resolved; false otherwise 
   */
  public boolean resolveStyles(StyleCache styleTable, Hashtable processedNames)
  {
    // Looks up each named style only while its field is still null. The result is false if any
    // lookup fails, and failed marker-pattern entries stay null in the array.
    boolean result = true;
    
    String markerStyleName = this.bean.getMarkerStyleName();
    if (markerStyleName != null && markerStyle == null) 
    {
      markerStyle = (StyleMarker) Util.getStyle(markerStyleName, styleTable, processedNames);
      if (markerStyle == null) result = false;
    }
    
    String[] mpMarkerNames = this.bean.getMpMarkerStyles();
    if (mpMarkerNames != null && this.mpMarkerStyles == null)
    {
      mpMarkerStyles = new StyleMarker[mpMarkerNames.length];
      for (int i = 0; i < mpMarkerNames.length; i++)
      {
        mpMarkerStyles[i] = (StyleMarker) Util.getStyle(mpMarkerNames[i], styleTable, processedNames);
        if (mpMarkerStyles[i] == null) result = false;
      }
    }
    
    return result;
  }

  /**
   * Cannot apply line style to point => StyleNotApplicableException 
   */
  public void apply(Graphics2D g2d, float x, float y, StyleModifiers styleModifiers) throws StyleNotApplicableException
  {
    // Points have no length to stroke, so every point call fails.
    throw new StyleNotApplicableException("cannot apply LINE style to a point");
  }

  /**
   * Applies this style to a rectangular area.
   * @param g2d
   * @param bound
   * @param styleModifiers
   * @throws StyleNotApplicableException
   */
  public void apply(Graphics2D g2d, Rectangle2D bound, StyleModifiers styleModifiers) throws StyleNotApplicableException
  {
    // Draws a horizontal sample line through the vertical centre, inset 5 units at each end.
    // Example: a bound from x 0 to 40 and y 0 to 20 gives a line from (5,10) to (35,10).
    GeneralPath g = new GeneralPath();
    float x1 = (float) (bound.getMinX() + 5);
    float y1 = (float) (bound.getCenterY());
    g.moveTo(x1, y1);
    g.lineTo((float) (bound.getMaxX() - 5), y1);
    
    apply(g2d, g, 2, null, null, null, null, styleModifiers);
  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#apply(java.awt.Graphics2D, java.awt.Shape, int, oracle.sdovis.style.StyleModifiers)
   */
  public void apply(Graphics2D g2d, Shape shape, int antialias, StyleModifiers styleModifiers) 
  throws StyleNotApplicableException 
  {
    // Passes null labels so the full drawing path is used without labelling.
    apply(g2d, shape, antialias, null, null, null, null, styleModifiers);
  }


  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#apply(java.awt.Graphics2D, java.awt.Shape, int, java.lang.String, java.awt.geom.Point2D, oracle.sdovis.util.ConflictResolver, oracle.mapviewer.share.Field[], oracle.sdovis.style.StyleModifiers)
   */
  public void apply(Graphics2D g2d, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, StyleModifiers styleModifiers) throws StyleNotApplicableException {

    // The layers must run in this order because each one paints over the last: wing stroke, then
    // the fill stroke that hides the wing's middle, then the centre line, hash marks and markers.
    // Swapping the first two would hide the fill under the wing colour.
    casedFill1(g2d, shape, antialias, labelFormat, labelPos, labelResolver, fields, styleModifiers);
    casedFill2(g2d, shape, antialias, labelFormat, labelPos, labelResolver, fields, styleModifiers);
    casedFill3(g2d, shape, antialias, labelFormat, labelPos, labelResolver, fields, styleModifiers);

  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#apply(java.awt.Graphics2D, java.awt.Shape, int, java.lang.String, java.awt.geom.Point2D, oracle.sdovis.util.ConflictResolver, oracle.mapviewer.share.Field[], java.lang.String[], oracle.sdovis.style.StyleModifiers)
   */
  public void apply(Graphics2D g2d, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, String[] textFmts, StyleModifiers styleModifiers) throws StyleNotApplicableException 
  {
    // The extra text formats are ignored.
    apply(g2d, shape, antialias, labelFormat, labelPos, labelResolver, fields, styleModifiers); 
  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#apply(java.awt.Graphics2D, java.awt.Shape, int, java.lang.String, java.awt.geom.Point2D, oracle.sdovis.util.ConflictResolver, oracle.mapviewer.share.Field[], java.lang.String[], oracle.sdovis.style.Style, java.lang.String[], oracle.sdovis.style.StyleModifiers)
   */
  public void apply(Graphics2D g2d, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, String[] textFmts, Style labelStyle, String[] styleFields, String styleFmt, StyleModifiers styleModifiers) throws StyleNotApplicableException 
  {
    // The label style and style fields are ignored; only the shape is drawn.
    apply(g2d, shape, antialias, labelFormat, labelPos, labelResolver, fields, styleModifiers);
  }

  /**
   * Layer one draws the parallel stroke in the wing colour. The prepareFillStroke result is
   * discarded here; the call only fills the cached fill stroke. A modifier stroke replaces the
   * cached one only when the modifier line width is positive.
   */
  public void casedFill1(Graphics2D g2d, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, StyleModifiers styleModifiers) throws StyleNotApplicableException {

    prepareFillStroke(styleModifiers);

    
    // Draw the parallel lines in wing color
    Stroke curFillStroke = parallelStroke;
    if (styleModifiers != null && (styleModifiers instanceof LineStyleModifiers))
    {
      LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
      if (mod.getLineWidth() > 0)
        curFillStroke = new BasicStroke(mod.getLineWidth(), bean.getCap(), bean.getJoin(),  1.0f,  mod.getWingDashPattern(),  mod.getWingPhase());
    }
    
    // The colour is set even when no stroke is drawn, so it stays on the Graphics2D for the next
    // layer.
    if ( bean.getWingColor() != null)
      g2d.setColor( bean.getWingColor());
    if (curFillStroke != null)
    {
      g2d.setStroke(curFillStroke);
      g2d.draw( shape);
    }
  }

  /**
   * Layer two draws the inner fill stroke in the fill colour, and is skipped when there is no fill
   * colour or the stroke width is not positive.
   */
  public void casedFill2(Graphics2D g2d, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, StyleModifiers styleModifiers) throws StyleNotApplicableException {

    Stroke curParallelStroke=prepareFillStroke(styleModifiers);

    // Fill the shape in fill color
    if ( bean.getFillColor() != null)
    {
      if (curParallelStroke != null)
      {
        g2d.setColor( bean.getFillColor());
        g2d.setStroke(curParallelStroke);
        g2d.draw( shape);
      }
    }
  }

  /**
   * Layer three draws the centre line, hash marks, the named markers and the marker pattern, in
   * that order.
   */
  public void casedFill3(Graphics2D g2d, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, StyleModifiers styleModifiers) throws StyleNotApplicableException {

    prepareFillStroke(styleModifiers);
    
    // Draw the centerline with dashed stroke
    Stroke curCenterLineStroke = centerLineStroke;
    if (styleModifiers != null && (styleModifiers instanceof LineStyleModifiers))
    {
      LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
      // The modifier stroke is used only for a positive width; otherwise the cached centre-line
      // stroke, which may be null, is kept.
      if (mod.getCenterLineWidth() > 0)
        curCenterLineStroke = new BasicStroke( mod.getCenterLineWidth(), bean.getCap(), bean.getJoin(),  1.0f,  mod.getCenterLineDashPattern(),  mod.getCenterLinePhase());
    }

    if ( curCenterLineStroke != null)
    {
      g2d.setColor( bean.getCenterLineColor());
      g2d.setStroke( curCenterLineStroke);
      g2d.draw( shape);
    }
    
    // Draw the hashmark if there is any
    Stroke curHashMarkStroke = hashMarkStroke;
    if (styleModifiers != null && (styleModifiers instanceof LineStyleModifiers))
    {
      LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
      // With modifiers, the stroke is always rebuilt from the modifier width, even when that width
      // is 0.
      curHashMarkStroke = new  BasicStroke(mod.getHashMarkWidth());            
    }

    // A stroke alone is not enough to draw: the model must also have hash marks enabled.
    if (bean.isHashMarkEnabled() && curHashMarkStroke != null)
    {
      float gap = bean.getHashMarkGap();
      float length = bean.getHashMarkLength();
      if (styleModifiers != null && (styleModifiers instanceof LineStyleModifiers))
      {
        LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
        gap = mod.getHashMarkGap();
        length = mod.getHashMarkLength();
      }
      
      g2d.setColor( bean.getHashMarkColor());
      g2d.setStroke(curHashMarkStroke);
      ShapeUtil.drawHashmarksOnShape( g2d, bean.getHashMarkColor(), shape, gap, length);
    }

    // Draw the named marker(s) along the line
    if (bean.getMarkerStyleName() != null && markerStyle != null)
    {
      // Fractional marker sizes are truncated to whole pixels.
      int w = (int) bean.getMarkerSize();
      int h = (int) bean.getMarkerSize();
      if (styleModifiers != null && (styleModifiers instanceof LineStyleModifiers))
      {
        LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
        w = mod.getMarkerSize();
        h = mod.getMarkerSize();
      }

      // Markers are drawn only when the width is under 75% of the line length. Example: length 40
      // allows widths up to 29, since 30 is not less than 30.
      if (w < (0.75 * ShapeUtil.lengthOf( shape)))
      {
        float []pos = new float[2];
        // With multiple markers, the position repeats as its own step. Example: 0.25 draws at
        // 0.25, 0.5, 0.75 and 1.0, then hits the 1.0 case and stops with a warning. A negative or
        // above-1 position draws nothing.
        double posRatio = bean.getMarkerPosition();
        while (posRatio >= 0.0 && posRatio <= 1.0)
        {
          // When no point is found at this ratio, drawing is skipped but the ratio still advances.
          if (ShapeUtil.lrPoint(shape, posRatio, pos))
          {
            //draw marker at this point
            double[] p = new double[4];
            // p holds the endpoints of the segment under the ratio, and their difference gives the
            // marker's direction, with the y component negated.
            ShapeUtil.lrSegmentPoints(shape, posRatio, p);
 
            double oX = p[2] - p[0];
            double oY = p[3] - p[1];
              
            // Size and orientation are set on a clone, so the cached marker keeps its own
            StyleMarker marker = (StyleMarker) markerStyle.clone();
            marker.setDesiredWidth(w);
            marker.setDesiredHeight(h);
            marker.setOrientation(oX, -oY, 0.0);

            // Centres the box on the point with a 0.5 offset. w/2 is integer division, so w 9
            // gives 4.
            Rectangle2D bound = new Rectangle2D.Double(pos[0]+0.5-w/2, pos[1]+0.5-h/2, w, h);
            
            marker.apply(g2d, bound, null);
          }

          // supports multiple marker style for non named marker
          if (bean.isMultipleMarker())
          {
            if (posRatio == 0.0 || posRatio == 1.0)
            {
              log.warning("Multiple marker is ignored if start or end position is defined.");
              break;
            }
            else
              posRatio += bean.getMarkerPosition();
          }
          else
            break;  // only draw marker with specified position if multiple marker is not set
        }
      }
    }
    
    // Exceptions from placing or drawing the pattern are printed and swallowed, so the call still
    // returns normally.
    if (bean.getMpMarkerStyles() != null)
    {
      MarkerStroke mps = prepareMPStroke(styleModifiers);
      
      if (mps != null)
      {
        try
        {
          MarkerStroke.MarkerPosition[] markerPos = mps.placeMarkers(shape);
          mps.drawMarkers(g2d, markerPos);
        }
        catch (Exception ex)
        {
          ex.printStackTrace(System.err);
        }
      }
    }
  }


  /**
   * Cannot apply line style to point => StyleNotApplicableException 
   */
  public void apply(SVGMap svgMap, float x, float y, StyleModifiers styleModifiers) throws StyleNotApplicableException
  {
    // Points have no length to stroke, so every point call fails.
    throw new StyleNotApplicableException("cannot apply LINE style to a point");
  }

  /**
   * Applies this style to a rectangular area. 
   * @param svgMap
   * @param bound
   * @param styleModifiers
   * @throws StyleNotApplicableException
   */
  public void apply(SVGMap svgMap, Rectangle2D bound, StyleModifiers styleModifiers) throws StyleNotApplicableException
  {
    // Unlike the Graphics2D sample, this line spans the full bound width with no inset. Only the
    // centre-line width and dash are used.
    double x1 =  bound.getCenterX();
    double y1 = bound.getCenterY();
    double w = bound.getWidth();
    float[] lineDashPattern = bean.getCenterLineDashPattern();
    float width = bean.getCenterLineWidth();
    if (styleModifiers != null && (styleModifiers instanceof LineStyleModifiers))
    {
      LineStyleModifiers mod = (LineStyleModifiers) styleModifiers;
      lineDashPattern = mod.getCenterLineDashPattern();
      width = mod.getCenterLineWidth();
    }
    Color fillColor = null;
    // Colour priority is fill, then wing, then the centre-line colour only when a dash exists,
    // then black.
    if(bean.getFillColor()!= null)
        fillColor = bean.getFillColor();
    else if( bean.getWingColor() != null)
        fillColor = bean.getWingColor();
    else if(lineDashPattern != null)
        fillColor = bean.getCenterLineColor();
    else
        fillColor = Color.black;
    svgMap.drawLine(x1-w/2, y1, x1+w/2, y1, fillColor, width, lineDashPattern);
  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#apply(oracle.sdovis.SVGMap, java.awt.Shape, int, java.lang.String, java.awt.geom.Point2D, oracle.sdovis.util.ConflictResolver, oracle.mapviewer.share.Field[], oracle.sdovis.style.StyleModifiers)
   */
  public void apply(SVGMap svgMap, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, StyleModifiers styleModifiers) throws StyleNotApplicableException {

    // Label position and resolver are dropped; only the label format reaches applyToSVG.
    this.applyToSVG(svgMap,shape,antialias,fields, null, labelFormat, null, null, 0, false,null, styleModifiers);
  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#apply(oracle.sdovis.SVGMap, java.awt.Shape, int, java.lang.String, java.awt.geom.Point2D, oracle.sdovis.util.ConflictResolver, oracle.mapviewer.share.Field[], java.lang.String[], oracle.sdovis.style.StyleModifiers)
   */
  public void apply(SVGMap svgMap, Shape shape, int antialias, String labelFormat, Point2D labelPos, ConflictResolver labelResolver, Field[] fields, String[] textFmts, StyleModifiers styleModifiers) throws StyleNotApplicableException 
  {
    // The extra text formats are ignored.
    apply(svgMap, shape, antialias, labelFormat, labelPos, labelResolver, fields, styleModifiers);
  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#applyToSVG(oracle.sdovis.SVGMap, java.awt.Shape, int, oracle.mapviewer.share.Field[], java.awt.geom.Rectangle2D, java.lang.String, oracle.sdovis.style.Style, java.lang.String, double, boolean, java.lang.String, oracle.sdovis.style.StyleModifiers)
   */
  public String applyToSVG(SVGMap svgMap, Shape shape, int antialias, Field[] fields, Rectangle2D bound, String labelFormat, Style style, String fmt, double scale, boolean lodFlag, String altStyle, StyleModifiers styleModifiers) throws StyleNotApplicableException {
  
    // The result is unused. SVG output is a single polyline with one colour, so the cased layers
    // are not reproduced.
    prepareFillStroke(styleModifiers);
    // Choose the line color
    Color fillColor = null;
    // Here the centre-line colour is chosen whenever it exists, unlike the legend sample, which
    // also requires a dash.
    if(bean.getFillColor()!= null)
        fillColor = bean.getFillColor();
    else if( bean.getWingColor() != null)
        fillColor = bean.getWingColor();
    else if(bean.getCenterLineColor() != null)
        fillColor = bean.getCenterLineColor();
    else
      fillColor = Color.black;
    // A negative scale is replaced with 1.0 before it is passed to SVGMap.
    if (scale<0)
      scale = 1.0;
    String url=null;
    float lineWidth = 1.0f;
    
    float centerLineWidth = bean.getCenterLineWidth();
    float parallelLineWidth = bean.getLineWidth();
    float[] lineDashPattern = bean.getCenterLineDashPattern();
    if (styleModifiers != null && (styleModifiers instanceof LineStyleModifiers))
    {
      LineStyleModifiers mod = (LineStyleModifiers) styleModifiers; 
      centerLineWidth = mod.getCenterLineWidth();
      parallelLineWidth = mod.getLineWidth();
      lineDashPattern = mod.getCenterLineDashPattern();
    }
      
    lineWidth = ( bean.getFillColor() == null &&  centerLineWidth > 0) ? centerLineWidth : parallelLineWidth;

    // A font and text colour are passed only when the label style is a StyleText; other styles get
    // nulls.
    if(style instanceof StyleText){
        StyleText textStyle=(StyleText)style;
        java.awt.Font font = textStyle.getFont(); 
        Color textColor = textStyle.getColor(); 
        url = svgMap.drawLineString(shape, bound, fillColor,  lineWidth, lineDashPattern, labelFormat, font, textColor, fmt, scale, lodFlag, altStyle);

    }
    else
    {
        url = svgMap.drawLineString(shape, bound, fillColor,  lineWidth, lineDashPattern,labelFormat,null,null,fmt,scale,lodFlag, altStyle);
    }

    return url;
    
  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#applyToSVG(oracle.sdovis.SVGMap, java.awt.Shape, int, oracle.mapviewer.share.Field[], java.awt.geom.Rectangle2D, java.lang.String, oracle.sdovis.style.Style, java.lang.String, double, boolean, java.lang.String, java.lang.String[], oracle.sdovis.style.StyleModifiers)
   */
  public String applyToSVG(SVGMap svgMap, Shape shape, int antialias, Field[] fields, Rectangle2D bound, String labelFormat, Style style, String fmt, double scale, boolean lodFlag, String altStyle, String[] altValues, StyleModifiers styleModifiers) throws StyleNotApplicableException 
  {
    // The alternate values are ignored.
    return this.applyToSVG( svgMap,  shape,  antialias,  fields,  bound,  labelFormat, style,  fmt, scale, lodFlag,  altStyle, styleModifiers);
  }

  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#applyToSVG(oracle.sdovis.SVGMap, java.awt.Shape, int, oracle.mapviewer.share.Field[], java.awt.geom.Rectangle2D, java.lang.String, oracle.sdovis.style.Style, java.lang.String, double, boolean, java.lang.String, java.lang.String[], oracle.sdovis.style.Style, java.lang.String[], java.lang.String, oracle.sdovis.style.StyleModifiers)
   */
  public String applyToSVG(SVGMap svgMap, Shape shape, int antialias, Field[] fields, Rectangle2D bound, String labelFormat, Style style, String fmt, double scale, boolean lodFlag, String altStyle, String[] altValues, Style altPen, String[] fScales, String shapeOpScale, StyleModifiers styleModifiers) throws StyleNotApplicableException 
  {
    // The alternate pen, scales and shape operation scale are ignored.
    return this.applyToSVG( svgMap,  shape,  antialias,  fields,  bound,  labelFormat, style,  fmt, scale, lodFlag,  altStyle, styleModifiers);
  }

  public Object getPropertyValue(String propertyName) {
    // Always returns null, whatever property is asked for.
    return null;
  }


  /* (non-Javadoc)
   * @see oracle.sdovis.style.Style#convertToPixelSize(oracle.sdovis.VisContext)
   */
  public StyleModifiers convertToPixelSize(VisContext context) 
  {
    // Return null if all values are defined in pixel
    if (bean.getLineWidthSize().isPixelUnit() 
        && bean.getCenterLineWidthSize().isPixelUnit() 
        && isPixelUnit(bean.getCenterLineDashPatternUnit())
        && isPixelUnit(bean.getWingDashPatternUnit())
        && bean.getWingWidthSize().isPixelUnit()
        && isPixelUnit(bean.getHashMarkUnit())
        && bean.getMarkerSizeDef().isPixelUnit()
        && bean.getMpStartingOffsetSize().isPixelUnit()
        && bean.getMpIntervalSize().isPixelUnit())
      return null;

    // Create a StyleModifier which has all size in pixel
    LineStyleModifiers lineMod = new LineStyleModifiers();
    
    // Scaled conversion runs only with a context whose query window is not the full extent and is
    // not empty in both directions. Otherwise only pixel values are copied, plus the readability
    // fallbacks below.
    if (context != null && !Util.isFullExtent(context.getQueryWindow().getMinX(),
          context.getQueryWindow().getMinY(), context.getQueryWindow().getMaxX(),
          context.getQueryWindow().getMaxY()) &&
        (context.getQueryWindow().getWidth() != 0 || context.getQueryWindow().getHeight() != 0))
    {
      // If there is map scale change, convert to new dimension
      // based on device resolution
      Rectangle2D drawRect = context.getDeviceWindow();
      Rectangle2D queryRect = context.getQueryWindow();
      // Only the vertical ratio is used: query units per device pixel. Example: a query height of
      // 1000 over 500 pixels gives 2.
      double xRatio = queryRect.getWidth() / drawRect.getWidth();
      double yRatio = queryRect.getHeight() / drawRect.getHeight(); 
      double ratio = yRatio;
      
      double unitDec;
      
      // Line width
      unitDec = getPixelValue( bean.getLineWidthSize(), ratio, context);
      // Only positive results are stored, so an unconvertible unit, which returns 0, leaves the
      // modifier's default.
      if ( unitDec > 0)
        lineMod.setLineWidth((float)unitDec);
      
      // Center line width
      unitDec = getPixelValue( bean.getCenterLineWidthSize(), ratio, context);
      if ( unitDec > 0)
        lineMod.setCenterLineWidth((float)unitDec);
      
      // Center line dash pattern 
      float[] dashPattern = bean.getCenterLineDashPattern();
      if ( dashPattern != null && dashPattern.length > 0)
      {
        float[] pixelDashPattern = new float[dashPattern.length];
        String units = bean.getCenterLineDashPatternUnit();
        // Pixel patterns are copied as they are. Other units are converted entry by entry, and an
        // entry that converts to 0 or less stays 0.
        if ( isPixelUnit(units) == true)
        {
          for ( int i = 0; i < dashPattern.length; i++)
          {
            pixelDashPattern[i] = dashPattern[i];
          }
          lineMod.setCenterLineDashPattern( pixelDashPattern);
        }
        else
        {
          for ( int i = 0; i < dashPattern.length; i++)
          {
            unitDec = getPixelValue( new SizeDefinition(dashPattern[i], units), ratio, context);
            if ( unitDec > 0)
              pixelDashPattern[i] = (float)unitDec;
          }
          lineMod.setCenterLineDashPattern( pixelDashPattern);
        }
      }

      // Parallel (wing) line dash pattern 
      dashPattern = bean.getWingDashPattern();
      if ( dashPattern != null && dashPattern.length > 0)
      {
        float[] pixelDashPattern = new float[dashPattern.length];
        String units = bean.getWingDashPatternUnit();
        if ( isPixelUnit(units) == true)
        {
          for ( int i = 0; i < dashPattern.length; i++)
          {
            pixelDashPattern[i] = dashPattern[i];
          }
          lineMod.setWingDashPattern( pixelDashPattern);
        }
        else
        {
          for ( int i = 0; i < dashPattern.length; i++)
          {
            unitDec = getPixelValue( new SizeDefinition(dashPattern[i], units), ratio, context);
            if ( unitDec > 0)
              pixelDashPattern[i] = (float)unitDec;
          }
          lineMod.setWingDashPattern( pixelDashPattern);
        }
      }
      
      // Parallel (wing) line width, keep same phase as defined in Style
      unitDec = getPixelValue( bean.getWingWidthSize(), ratio, context);
      if ( unitDec > 0)
        lineMod.setWingWidth((float)unitDec);
      // Phase is copied without conversion, even when the dash pattern was converted.
      lineMod.setWingPhase(bean.getWingPhase());
      
      // Hashmark gap, length and width
      String hashmarkUnit = bean.getHashMarkUnit();
      // Gap, length and width share one unit, so they are either all copied or all converted.
      if ( isPixelUnit( hashmarkUnit) == true)
      {
        lineMod.setHashMarkGap(bean.getHashMarkGap());
        lineMod.setHashMarkLength(bean.getHashMarkLength());
        lineMod.setHashMarkWidth(bean.getHashMarkWidth());
      }
      else
      {
        unitDec = getPixelValue( new SizeDefinition(bean.getHashMarkGap(), hashmarkUnit), ratio, context);
        if ( unitDec > 0)
          lineMod.setHashMarkGap((float)unitDec);

        unitDec = getPixelValue( new SizeDefinition(bean.getHashMarkLength(), hashmarkUnit), ratio, context);
        if ( unitDec > 0)
          lineMod.setHashMarkLength((float)unitDec);
  
        unitDec = getPixelValue( new SizeDefinition(bean.getHashMarkWidth(), hashmarkUnit), ratio, context);
        if ( unitDec > 0)
          lineMod.setHashMarkWidth((float)unitDec);
      }
      
      // Marker size
      unitDec = getPixelValue(bean.getMarkerSizeDef(), ratio, context);
      // Truncated to int, so the 0.5 added by getPixelValue rounds to the nearest pixel.
      if ( unitDec > 0)
        lineMod.setMarkerSize((int)unitDec);
      
      // Marker pattern
      unitDec = getPixelValue(bean.getMpStartingOffsetSize(), ratio, context);
      if ( unitDec > 0)
        lineMod.setMpStartingOffset((float)unitDec);
      
      unitDec = getPixelValue(bean.getMpIntervalSize(), ratio, context);
      if ( unitDec > 0)
        lineMod.setMpInterval((float)unitDec);
    }
    else
    {
      SizeDefinition szDef;
      
      // Line width
      szDef = bean.getLineWidthSize();
      // Without a usable scale, non-pixel sizes cannot be converted, so they keep the modifier
      // defaults unless a fallback below applies.
      if (szDef.isPixelUnit())
        lineMod.setLineWidth((float)szDef.getValue());
      
      // Center line width
      szDef = bean.getCenterLineWidthSize();
      if (szDef.isPixelUnit())
        lineMod.setCenterLineWidth((float)szDef.getValue());
      // if line width is less than center line width,
      // use the center line width + 4 instead for readability
      if (bean.getLineWidthSize().isPixelUnit() == false && lineMod.getLineWidth() < lineMod.getCenterLineWidth())
        lineMod.setLineWidth(lineMod.getCenterLineWidth()+4);
      
      // Center line dash pattern
      float[] dashPattern = bean.getCenterLineDashPattern();
      if ( dashPattern != null && dashPattern.length > 0)
      {
        String units = bean.getCenterLineDashPatternUnit();
        if ( isPixelUnit(units) == true)
        {
          float[] pixelDashPattern = new float[dashPattern.length];
          for ( int i = 0; i < dashPattern.length; i++)
          {
            pixelDashPattern[i] = dashPattern[i];
          }
          lineMod.setCenterLineDashPattern( pixelDashPattern);
        }
      }

      // Parallel (wing) line dash pattern 
      dashPattern = bean.getWingDashPattern();
      if ( dashPattern != null && dashPattern.length > 0)
      {
        String units = bean.getWingDashPatternUnit();
        if ( isPixelUnit(units) == true)
        {
          float[] pixelDashPattern = new float[dashPattern.length];
          for ( int i = 0; i < dashPattern.length; i++)
          {
            pixelDashPattern[i] = dashPattern[i];
          }
          lineMod.setWingDashPattern( pixelDashPattern);
        }
      }
      
      // Parallel (wing) line width
      szDef = bean.getWingWidthSize();
      // A non-zero, non-pixel wing width becomes 1 pixel, so the cased edges stay visible.
      if (szDef.isPixelUnit())
        lineMod.setWingWidth((float)szDef.getValue());
      else if (szDef.getValue() != 0.0f)
        lineMod.setWingWidth(1.0f);
      lineMod.setWingPhase(bean.getWingPhase());

      // if line width is not greater than wing width, use the wing width + 4 instead
      if (bean.getLineWidthSize().isPixelUnit() == false && lineMod.getLineWidth() <= lineMod.getWingWidth())
        lineMod.setLineWidth(lineMod.getWingWidth()+4);
      
      if (isPixelUnit( bean.getHashMarkUnit()))
      {
        lineMod.setHashMarkGap(bean.getHashMarkGap());
        lineMod.setHashMarkLength(bean.getHashMarkLength());
        lineMod.setHashMarkWidth(bean.getHashMarkWidth());
      }
      
      // Marker size
      if (bean.getMarkerSizeDef().isPixelUnit())
        lineMod.setMarkerSize(bean.getMarkerSize());
      
      // Marker pattern
      szDef = bean.getMpStartingOffsetSize();
      if (szDef.isPixelUnit())
        lineMod.setMpStartingOffset((float)szDef.getValue());
      
      szDef = bean.getMpIntervalSize();
      if (szDef.isPixelUnit())
        lineMod.setMpInterval((float)szDef.getValue());
    }

    return lineMod;
  }
  
  /**
   * Pixel sizes come back unchanged. Other units are multiplied by the SRS conversion factor and
   * divided by the query-per-pixel ratio, plus 0.5. Example: a factor of 1, a value of 10 and a
   * ratio of 2 give 5.5. Geodetic SRSs first pass the value through SphereCG.convertRadius at
   * (0.0, 0.0). Units with no factor give 0, which callers treat as unset.
   */
  private double getPixelValue(SizeDefinition szDef, double ratio, VisContext context)
  {
    Double multiplier = null;
    if (szDef.getUnit() != null)
      multiplier = SRS.getDistanceConversionFactor(szDef.getUnit());
    
    if (szDef.isPixelUnit())
      return szDef.getValue();
    else if (multiplier != null)
    {
      double unitValue = szDef.getValue() * multiplier.doubleValue();
      
      if (context.getSrs() != null && context.getSrs().isGeodetic())
        return (SphereCG.convertRadius(0.0, 0.0, unitValue)) / ratio + 0.5;
       else
        return unitValue / ratio + 0.5;
    }
    else
      return 0;
  }
  
  /**
   * A missing unit, px and pt all count as pixels, so pt values are used unscaled.
   */
  private boolean isPixelUnit(String units)
  {
    // If no units, it's in pixel
    if (units == null || units.equalsIgnoreCase("px") || units.equalsIgnoreCase("pt"))
      return true;
    
    // Any other unit is not pixel
    return false;
  }

}
