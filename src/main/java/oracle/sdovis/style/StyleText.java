/*
 * Turns a string into filled glyph outlines on a Graphics2D, or into drawText calls on an SVGMap,
 * using the font, color, halo, wrapping, spacing and alignment settings kept in a TextStyleModel.
 * getStringOutline builds the outline, either as plain glyphs or as line-broken, newline-split
 * layout. getLayout, drawString and the apply variants then position that outline, and drawOutline
 * or _drawString paint the halo stroke, then the fill, then any decoration line. The model comes
 * from an XML definition via parseTextStyle, from a font and color, or from setModel. Instance
 * state shared between calls is the reusable transform, the cached halo stroke and the measured
 * width of "A". convertToPixelSize yields TextStyleModifiers whose font size and halo width
 * replace the model's values wherever modifiers are passed.
 */
package oracle.sdovis.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.Bidi;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.LabelingHints;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.style.TextStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SRS;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.TextPlacementInfo;
import oracle.sdovis.VisContext;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Node;

/**
Renders text with or without a float box.
*/
public class StyleText implements Style, StyleLabeler
{

  /**
   * Receives warnings when an outline cannot be built and when individual XML attributes fail to
   * parse.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  /**
   * Every rendering and measuring method reads font, color, halo and layout settings from this
   * model; setModel and clone replace it.
   */
  TextStyleModel bean;
  /**
   * One transform that drawString and apply(Graphics2D, Rectangle2D, ...) overwrite in place on
   * each call, so these calls on one instance share it; it is transient and recreated in
   * readObject.
   */
  transient java.awt.geom.AffineTransform at = new java.awt.geom.AffineTransform();
  /**
   * Halo stroke cached by initFloatingStroke the first time a halo is drawn without modifiers; it
   * is built from the model's halo width at that moment.
   */
  transient BasicStroke floatingStroke = null;
  /**
   * CSS-like font keys (font-family, font-size, font-weight, font-style, font-fill), filled by
   * parseTextStyle or setFontProperties.
   */
  transient Properties fontProperties;
  /**
   * Outline width of a capital "A", used by getCoarseVisualLength as a per-character estimate; 0
   * means it was never measured.
   */
  double visualWidthOfA = 0;
  /**
   * Identity-transform context with antialiasing on and fractional metrics off; every outline is
   * measured with it, so sizes do not depend on the transform of the Graphics2D being drawn on.
   */
  private static java.awt.font.FontRenderContext frc =
    new java.awt.font.FontRenderContext(null, true, false);

  static final long serialVersionUID = 6356666330058786798L;
  
  /**
   * Starts from an empty model; visualWidthOfA stays 0, so coarse length estimates return 0 until
   * a pixel-sized font is measured.
   */
  public StyleText()
  {
    this.bean = new TextStyleModel();
  }
  
  /**
   * Goes through setModel, so any model that is not a TextStyleModel is rejected with
   * IllegalArgumentException.
   */
  public StyleText(StyleModel model)
  {
    this.setModel(model);
  }

  public StyleText (Font font, Color color, float floatingWidth)
  {
    // The two-argument constructor runs first, so the model exists before the halo width is
    // written into it.
    this(font, color);
    bean.setHaloWidth(floatingWidth);
  }

  /**
   * Fills a fresh model from the XML; parseTextStyle returns false when the XML does not parse,
   * the g element's class is not TEXT, or there is no style attribute, and that becomes a
   * StyleException.
   */
  public StyleText (String xmlDefinition) throws StyleException
  {
    bean = new TextStyleModel();

    if (!parseTextStyle(xmlDefinition))
      throw new StyleException("Invalid text style definition.");
  }

  public StyleText (Font font, Color color)
  {
    bean = new TextStyleModel();
    bean.setFont(font);
    bean.setColor(color);
    // The font must be set before this call, because getVisualBounds returns null when the model
    // has no font; the "A" width is only stored when bounds come back.
    Rectangle2D b = getVisualBounds("A", null);
    if (b != null)
    {
      visualWidthOfA = b.getWidth();
    }
  }

  /**
   * Object.clone copies the remaining fields as references; only the model is deep-copied and
   * installed through setModel.
   */
  public Object clone()
  {
    try
    {
      StyleText obj = (StyleText)super.clone();
      obj.setModel((StyleModel)bean.clone());
      return obj;
    }
    catch (CloneNotSupportedException e)
    {
      // Turns the checked clone failure into an unchecked error, so callers never have to handle
      // it.
      throw new InternalError(e.toString());
    }
  }

  public void setModel(StyleModel model) 
  {
    if(!(model instanceof TextStyleModel))
    {
      throw new IllegalArgumentException("Not a TextStyleModel instance."); 
    }
    
    this.bean = (TextStyleModel)model;
  }

  public StyleModel getModel() 
  {
    return bean;
  }

  public String getDefinition()
  {
    return bean.toXMLString();
  }

  public Font getFont()
  {
    return bean.getFont();
  }

  public Color getColor()
  {
    return bean.getColor();
  }

  public void setFontProperties(Properties fontProperties)
  {
    this.fontProperties = fontProperties;
    // createFont also writes the fill color and the font size with its unit into the model as side
    // effects, besides returning the Font.
    bean.setFont(createFont(fontProperties));
  }

  public Properties getFontProperties()
  {
    return fontProperties;
  }

  /**
   * Returns 0 unless the font size is in pixel units and "A" was measured; for example, "Main"
   * with an "A" width of 8 gives 4 * 8 = 32.
   */
  public double getCoarseVisualLength(String text)
  {
    if(!bean.getFontSize().isPixelUnit())
    {
      return 0;
    }

    return (visualWidthOfA > 0) ? (text.length() * visualWidthOfA) : 0;
  }

  /**
   * Returns the visual bounding box of the text based on the current font.
   * @param text is to the shape that will be drawn
   * @return is a rectangle2D indicating the bounding box of text. 
   */
  public Rectangle2D getVisualBounds(String text, StyleModifiers modifiers ) {
    // With no font there is nothing to measure, so the method reports on stderr and returns null
    // instead of throwing.
    if (bean.getFont() == null || frc == null)
    {
      System.err.println("no font specified.");
      return null;
    }
    if (text==null)
      return null;

    // Use bounding box of text string's outline
    Shape shape = getStringOutline(text, bean, modifiers);
    // getBounds rounds outward to whole pixels, so the box can be up to one pixel wider and taller
    // than the exact outline.
    return (shape == null)?null:shape.getBounds();
  }
  
  public static Shape getStringOutline(String string, TextStyleModel model, StyleModifiers modifiers){
    // Takes the single-line glyph path unless auto wrap is on, or newlines are honored and the
    // string really contains a line feed.
    if(!(model.isAutoTextWrap()||(model.isHonorNewline() && hasLF(string)))){
      return getSimpleStringOutline(string, model, modifiers);
    }
    return getStringOutline2(string, model, modifiers);
  }
  
  /**
   * Splits the text at line feeds and wraps each paragraph on its own; each paragraph's outline is
   * then moved down by the total height of the paragraphs before it. For example, two 15-pixel
   * lines in the first paragraph put the second paragraph at y = 30.
   */
  protected static Shape getStringOutline2(String string, TextStyleModel model, StyleModifiers modifiers){
    String[] a_string = breakAtLF(string, model);
    Shape shape;
    // One-element array that getWrappedOutline uses as an out-parameter for the height of the
    // paragraph it just laid out.
    float[] adv = new float[1];
    float h = 0; // total advance in vertical direction
    GeneralPath gp = new GeneralPath();
    for(int i=0; i<a_string.length; i++){
      shape = getWrappedOutline(a_string[i], model, adv, modifiers);
      // Empty paragraphs, such as the one between two consecutive line feeds, return null and add
      // no height, so blank lines take no vertical space.
      if(shape !=null){
	  if(i>0)
	    shape = AffineTransform.getTranslateInstance(0, h).createTransformedShape(shape);
	  gp.append(shape, false);
	  h += adv[0];
      }
     }
    return gp;
  }

  /**
   * Lays the string out line by line with a LineBreakMeasurer on the shared render context.
   * Without auto wrap the break width is 25000, so lines are broken only where the measurer finds
   * no room in that width. The first baseline is at y = 0, and each later baseline is placed by
   * the previous line's ascent, descent and leading (or the model's multiline spacing).
   */
  protected static Shape getWrappedOutline(String givenStr, TextStyleModel model, float[] totalAdvanceY, StyleModifiers modifiers){
    if(givenStr==null || givenStr.length()==0)
	return null;
    GeneralPath gp = new GeneralPath();
   	  Font f = (Font)model.getFont(); // use base font  
  	  if(model.getFont()!=null && modifiers != null && modifiers instanceof TextStyleModifiers){
	  // A TextStyleModifiers font size replaces the model's size, but keeps the model font's
	  // family and style.
	  f = new Font(model.getFont().getFamily(),model.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
  	  }
	AttributedString s = new AttributedString(givenStr);
	s.addAttribute(TextAttribute.FONT, f, 0, givenStr.length()); 
          float l = (model.isAutoTextWrap())?model.getWrappingWidth():25000;
	AttributedCharacterIterator itr = s.getIterator();
	LineBreakMeasurer lbm = new LineBreakMeasurer(itr, frc);
	int pos, xtra=0, xl=0, yc =0;
	TextLayout layout;
	Shape shape;
	AffineTransform mat;
	// Keeps asking for the next line until the measurer's position reaches the end of the string.
	while((pos=lbm.getPosition())<givenStr.length()){
		layout = lbm.nextLayout(l); 
              mat = AffineTransform.getTranslateInstance(xl, yc);
	      shape = layout.getOutline(mat);
              // The hint is compared by reference, so only the exact LabelingHints constants
              // match; a left or missing hint leaves each line at x = 0.
              Object ha=model.getLabelingHint(LabelingHints.KEY_MULTILINE_TEXT_ALIGN);
              if(LabelingHints.VALUE_MULTILINE_TEXT_ALIGN_CENTER==ha){
                // Moves the line so its bounds center sits at half the wrapping width; for
                // example, width 200 and a line center of 40 gives a shift of +60.
                mat = AffineTransform.getTranslateInstance(l/2-shape.getBounds2D().getCenterX(), 0);
	        shape = mat.createTransformedShape(shape);
              }else if(LabelingHints.VALUE_MULTILINE_TEXT_ALIGN_RIGHT==ha){
                // Moves the line so its right edge lands on the wrapping width.
                mat = AffineTransform.getTranslateInstance(l-shape.getBounds2D().getMaxX(), 0);
	        shape = mat.createTransformedShape(shape);
              }
	      gp.append(shape, false);
	      xtra = (int) (yc+layout.getAscent());
	      // Next baseline = current baseline + ascent + descent + leading, or + multiline spacing
	      // when that is above 0. For example, ascent 10, descent 3, leading 1 gives 14, and
	      // spacing 5 gives 18; the int casts truncate at each step.
	      yc = (int) ((model.getMultilineSpacing()<=0)?(xtra + (layout.getDescent()+layout.getLeading())):(xtra + (layout.getDescent()+model.getMultilineSpacing())));
	  }
  // Reports the height consumed by all lines, which is the baseline offset at which the next line
  // would have started.
  totalAdvanceY[0] = yc;
  return gp;
  }

  protected static boolean hasLF(String s){
    if(s==null)
      return false;
    char[] c = s.toCharArray();
    if(c==null)
       return false;
    for(int t=0; t<c.length; t++){
      if(c[t]=='\n')
        return true;
    }
    return false;
  }

  /**
   * When newlines are not honored, the whole string is returned as one element, line feeds
   * included.
   */
  protected static String[] breakAtLF(String s, TextStyleModel d)
  {
    if(!d.isHonorNewline())
      return new String[]{s};
    char[] c = s.toCharArray();
    int t = 0;
    // The first pass counts line feeds to size the array, which has one slot more than the count.
    for(int i=0; i<c.length; i++){
      if(c[i]=='\n')
        t++;
    }
      String result[] = new String[t+1];
      int start = 0, pos = 0;
      for(int i=0; i<c.length; i++){
        if(c[i]=='\n'){
          result[pos++]=s.substring(start, i);
          start = i+1;
        }
      }
      // The text after the last line feed fills the last slot, so "a\nb\n" yields "a", "b" and an
      // empty string.
      result[pos]=s.substring(start);
  return result;
  }

  /**
   * Builds a single-line outline with its origin at the start of the baseline, and returns null
   * for empty text or on any failure.
   */
  protected static Shape getSimpleStringOutline(String s, TextStyleModel _bean, StyleModifiers modifiers)
  {
    if (s == null || s.length() == 0)
      return null;

    Shape t = null;
    Font font = _bean.getFont();
    if(_bean.getFont()!=null && modifiers != null && modifiers instanceof TextStyleModifiers)
      font = new Font(_bean.getFont().getFamily(),_bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
    try
    {
      char[] bidi = s.toCharArray();
      // Text that needs no bidirectional reordering uses a GlyphVector, which allows per-glyph
      // letter spacing. Mixed-direction text goes through TextLayout so the glyphs appear in
      // visual order; letter spacing is not applied on that path.
      if (!Bidi.requiresBidi(bidi, 0, bidi.length))
      {
        GlyphVector v = null;
        // When the model has no font, the default font from TextStyleModel is used.
        if (font == null)
          v = TextStyleModel.getDefaultFont().createGlyphVector(frc, s);
        else
          v = font.createGlyphVector(frc, s);
        if (_bean.getLetterSpacing() > 0)
          v = applySpacing(v, _bean.getLetterSpacing());
        t = v.getOutline();
      }
      else
      {
        TextLayout tl = new TextLayout(s, (font == null)?TextStyleModel.getDefaultFont():font, frc);
        t = tl.getOutline(null);
      }
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, e.getMessage(), e);
      return null;
    }
    return t;
  }

  /**
   * Centers the outline's bounds on (x, y), then shifts it along the text direction according to
   * halign and offset, then rotates about (x, y). With width 100, START and offset 5, the left
   * edge ends up 5 past the anchor; END puts the right edge 5 before it; CENTER moves the text
   * down by offset instead.
   */
  public static Shape getLayout(Graphics2D g2, String s, float x, float y,
                                Object halign, double rotate, int offset,
                                TextStyleModel _bean, StyleModifiers modifiers)
  {
    Shape shape = null;

    // Override unknown halignment value with VALUE_OPOINT_HALIGN_START default
    if (halign != LabelingHints.VALUE_OPOINT_HALIGN_START
        && halign != LabelingHints.VALUE_OPOINT_HALIGN_CENTER
        && halign != LabelingHints.VALUE_OPOINT_HALIGN_END)
      halign = LabelingHints.VALUE_OPOINT_HALIGN_START;

    shape = getStringOutline(s, _bean, modifiers);
    if ( shape == null ) return null;

    // Get width of string
    double width = shape.getBounds2D().getWidth();
    
    // Compute x and y offsets for translation and rotation
    double xOffset = x - shape.getBounds2D().getCenterX();
    double yOffset = y - shape.getBounds2D().getCenterY();

    // A local transform, so this static method does not touch the instance's shared transform.
    AffineTransform at = new AffineTransform();

    // Add rotation transformation
    if( rotate != 0 ) {
      // AffineTransform applies transforms concatenated later first, so the translations below act
      // in the text's own direction, and the result is then rotated around the anchor.
      at.setToRotation(rotate, x, y);
    }

    // String is center justified by default, so add xOffset to start or
    // end x-coordinates of unrotated string (LABEL OPTION_START or OPTION_END)
    if( halign == LabelingHints.VALUE_OPOINT_HALIGN_START ) {
      at.translate(xOffset + width / 2 + offset, yOffset);
    } else if( halign == LabelingHints.VALUE_OPOINT_HALIGN_CENTER ) {
      at.translate(xOffset, yOffset + offset);
    } else {
      at.translate(xOffset - width / 2 - offset, yOffset);
    }

    return at.createTransformedShape(shape);
  }

  /**
   * Draws the outline with its origin at (x, y) by translating the graphics. The finally block
   * undoes the translation and the two rendering hints even if drawing throws. The paint stays set
   * to the text color afterwards.
   */
  private void _drawString(Graphics2D g2, float x, float y, String s, StyleModifiers modifiers)
  {
    Shape shape = getStringOutline(s, bean, modifiers);
    if (shape == null)
      return;

    g2.translate(x, y); 
    Stroke oldStroke = g2.getStroke();
    Object oldRender = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    Object oldMetrics = g2.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS);
    try
    {
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // The halo is stroked before the fill, so the fill covers the inner half of the stroke and
      // only a ring outside the glyphs stays visible.
      if(bean.haloEnabled())
        applyHalo(g2, shape, modifiers);
      g2.setPaint(bean.getColor());
      g2.fill(shape);
  	// Decoration uses the outline's untranslated bounds because the graphics is still translated
  	// at this point.
  	drawTextDecoration(g2, shape.getBounds2D(), null, modifiers);
    }
    finally
    {
      g2.translate(-x, -y);
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, oldMetrics);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRender);
    }
  }

  /**
   * Strokes the outline with the halo color. A TextStyleModifiers halo width below 1.5 skips the
   * halo completely. The previous stroke is put back, but the paint is left as the halo color for
   * the caller to replace.
   */
  public void applyHalo(Graphics2D g2, Shape shape, StyleModifiers modifiers)
  {
    // Don't apply insanely thin halos
    if(modifiers!=null && modifiers instanceof TextStyleModifiers && (((TextStyleModifiers)modifiers).getHaloWidth() < 1.5f) )
      return;

    // With modifiers, a new stroke is built for each call; without them, the cached stroke is
    // reused.
    Stroke floatingStroke = initFloatingStroke(modifiers);
    Stroke oldStroke = g2.getStroke();
    g2.setStroke(floatingStroke);
    g2.setPaint(bean.getHaloColor());
    g2.draw(shape);
    g2.setStroke(oldStroke);
  }

  /**
   * Reads style settings from attributes of the root g element and from its opoint and
   * text-along-path children. Settings read before the class and style checks are already written
   * into the model even when the method returns false.
   */
  private boolean parseTextStyle(String styleNode)
  {
    XMLDOMParser parser = new XMLDOMParser();

    if (!parser.parse(styleNode))
      return false;

    // get CSS values into fontProperties
    String type = parser.getAttribute("g", "class");
    // The class must be TEXT, in any letter case, or the definition is rejected.
    if (type == null || !type.toUpperCase().equals("TEXT"))
      return false;

    String sizeStr = parser.getAttribute("g", "float-width");
    if (sizeStr != null && sizeStr.length() > 0)
    {
      // An unparseable float-width stores width -1 with no unit.
      SizeDefinition sdef = SizeDefinition.parse(sizeStr);
      if (sdef != null)
      {
        bean.setHaloWidth((float)sdef.getValue());
        bean.setHaloWidthUnit(sdef.getUnit());
      }
      else
      {
        bean.setHaloWidth(-1f);  
        bean.setHaloWidthUnit(null); 
      }
    }
    String color = parser.getAttribute("g", "float-color");
    if (color != null && color.length() > 0)
    {
      try
      {
        // The key is prefixed to the value because StyleUtils.getColor takes a named key plus a
        // CSS-like string, as in the fill lookup that passes the whole style.
        bean.setHaloColor(StyleUtils.getColor("float-color", "float-color:" + color));
        color = parser.getAttribute("g", "float-color-opacity");
        if (color != null && color.trim().length()>0)
        {
          // The opacity becomes the alpha channel. Color throws IllegalArgumentException outside
          // 0..255, and a non-integer makes parseInt throw; either way the catch below logs it and
          // keeps the color already set.
          int opacity = Integer.parseInt(color.trim());
          Color _c = bean.getHaloColor();
          if(_c != null)
            bean.setHaloColor(new Color(_c.getRed(),_c.getGreen(), _c.getBlue(),opacity));
        }
      }
      catch (Exception e)
      {
        log.warning("error parsing float-color attr.");
      }
    }
    
    // Defaults the sticky property to false
    bean.setSticky(false);

    String sticky = parser.getAttribute("g", "sticky");
    if (sticky != null && sticky.length() > 0)
    {
      bean.setSticky("true".equalsIgnoreCase(sticky));
    }
    String autoWrap = parser.getAttribute("g","auto-wrap");
    if(autoWrap != null && autoWrap.length() > 0)
    {
      bean.setAutoTextWrap("true".equalsIgnoreCase(autoWrap));
      // wrapping-width is read only when auto-wrap is present and is truncated, so "120.7" becomes
      // 120. A non-numeric value is not caught here, so its NumberFormatException leaves the
      // constructor.
      autoWrap = parser.getAttribute("g", "wrapping-width");
      if(autoWrap != null && autoWrap.length() > 0)
      {
        bean.setWrappingWidth((int)Double.parseDouble(autoWrap));
      }
    }
    String _honor_newline = parser.getAttribute("g","honor-newline");
    if(_honor_newline != null && _honor_newline.length()>0){
       bean.setHonorNewline("true".equalsIgnoreCase(_honor_newline));
    }

    // The sticky variable is reused as a scratch string for the following attributes.
    sticky = parser.getAttribute("g","letter-spacing");
    if (sticky != null && sticky.length()>0)
    {
      try
      {
        // The value is a percentage of the average glyph advance; applySpacing ignores values of 5
        // or less.
        bean.setLetterSpacing(Float.parseFloat(sticky));
      }
      catch(Exception ex)
      {
        log.warning("invalid letter-spacing value.");
      }
    }
    sticky = parser.getAttribute("g","multiline-spacing");
    if (sticky != null && sticky.length()>0)
    {
      try
      {
        // A value of 0 or below makes getWrappedOutline fall back to the font's own leading.
        bean.setMultilineSpacing(Float.parseFloat(sticky));
      }
      catch(Exception ex)
      {
        log.warning("invalid multiline-spacing value.");
      }
    }

    // get style string
    String style = parser.getAttribute("g", "style");
    if (style == null)
      return false;

    String fontFamily = StyleUtils.getNamedString(style, "font-family");
    String fontSize = StyleUtils.getNamedString(style, "font-size");
    String fontWeight = StyleUtils.getNamedString(style, "font-weight");
    String fontStyle = StyleUtils.getNamedString(style, "font-style");
    String fontFill = StyleUtils.getNamedString(style, "fill");
    // "left" and "right" map to their hints; any other non-empty value centers multi-line text.
    String textAlign = StyleUtils.getNamedString(style, "text-align");
    if(textAlign != null && textAlign.length()>0)
    {
      if ("left".equalsIgnoreCase(textAlign))
        bean.setLabelingHint(LabelingHints.KEY_MULTILINE_TEXT_ALIGN, LabelingHints.VALUE_MULTILINE_TEXT_ALIGN_LEFT);
      else if ("right".equalsIgnoreCase(textAlign))
        bean.setLabelingHint(LabelingHints.KEY_MULTILINE_TEXT_ALIGN, LabelingHints.VALUE_MULTILINE_TEXT_ALIGN_RIGHT);
      else
        bean.setLabelingHint(LabelingHints.KEY_MULTILINE_TEXT_ALIGN, LabelingHints.VALUE_MULTILINE_TEXT_ALIGN_CENTER);
    }

    String textDecoration = StyleUtils.getNamedString(style, "text-decoration");
    if(textDecoration != null && textDecoration.length()>0)
      bean.setTextDecoration(textDecoration);

    // Rebuilt on every parse; missing keys are stored as empty strings rather than left out.
    fontProperties = new Properties();
    fontProperties.put("font-family", (fontFamily != null)?fontFamily:"");
    fontProperties.put("font-size", (fontSize != null)?fontSize:"");
    fontProperties.put("font-weight", (fontWeight != null)?fontWeight:"");
    fontProperties.put("font-style", (fontStyle != null)?fontStyle:"");
    fontProperties.put("font-fill", (fontFill != null)?fontFill:"");

    // The fill color is looked up in the full style string, not in the extracted value.
    if (fontFill != null)
      bean.setColor(StyleUtils.getColor("fill", style));

    // Italic and bold combine; for example, font-style italic with font-weight bold gives BOLD |
    // ITALIC. Any other value stays PLAIN.
    int type_bits = Font.PLAIN;

    if (fontStyle != null && fontStyle.toUpperCase().equals("ITALIC"))
      type_bits = Font.ITALIC;

    if (fontWeight != null && fontWeight.toUpperCase().equals("BOLD"))
      if (type_bits == Font.ITALIC)
        type_bits = Font.BOLD | Font.ITALIC;
      else
        type_bits = Font.BOLD;

    int ptSize = 12;

    // With no font-size the model's size is left as it was, and the Font below uses 12.
    if (fontSize != null)
    {
      SizeDefinition sdef = SizeDefinition.parse(fontSize);
      if (sdef != null)
      {
        // The Font takes a truncated integer size while the model keeps the exact value and unit;
        // for example, 10.5 gives a 10-point Font and a recorded 10.5.
        ptSize = (int)sdef.getValue();
        bean.setFontSize((float)sdef.getValue(),sdef.getUnit());
      }
      else
      {
        bean.setFontSize(12f, null);
      }
    }

    bean.setFont(new Font(fontFamily, type_bits, ptSize));

    // Point-label alignment defaults to center and middle both when the attribute is missing and
    // when its value is not recognized.
    Node opointNode = parser.getElementNode("opoint");

    if (opointNode != null)
    {
      String halign = XMLDOMParser.getAttribute(opointNode, "halign");
      String valign = XMLDOMParser.getAttribute(opointNode, "valign");

      if (halign == null || halign.length() == 0)
        halign = "center";
      if (valign == null || valign.length() == 0)
        valign = "middle";

      halign = halign.toLowerCase();
      valign = valign.toLowerCase();

      Object ohalign = null;
      Object ovalign = null;

      if ("center".equals(halign))
      {
        ohalign = LabelingHints.VALUE_OPOINT_HALIGN_CENTER;
      }
      else if ("start".equals(halign))
      {
        ohalign = LabelingHints.VALUE_OPOINT_HALIGN_START;
      }
      else if ("end".equals(halign))
      {
        ohalign = LabelingHints.VALUE_OPOINT_HALIGN_END;
      }
      else
      {
        ohalign = LabelingHints.VALUE_OPOINT_HALIGN_CENTER;
      }

      if ("middle".equals(valign))
      {
        ovalign = LabelingHints.VALUE_OPOINT_VALIGN_MIDDLE;
      }
      else if ("top".equals(valign))
      {
        ovalign = LabelingHints.VALUE_OPOINT_VALIGN_TOP;
      }
      else if ("bottom".equals(valign))
      {
        ovalign = LabelingHints.VALUE_OPOINT_VALIGN_BOTTOM;
      }
      else if ("baseline".equals(valign))
      {
        ovalign = LabelingHints.VALUE_OPOINT_VALIGN_BASELINE;
      }
      else
      {
        ovalign = LabelingHints.VALUE_OPOINT_VALIGN_MIDDLE;
      }
        
      bean.setLabelingHint(LabelingHints.KEY_OPOINT_HALIGN, ohalign);
      bean.setLabelingHint(LabelingHints.KEY_OPOINT_VALIGN, ovalign);
    }

    // Line-label vertical alignment falls back to middle the same way; the two flags below are
    // true only for the literal "true" in any case.
    Node textAlongPathNode = parser.getElementNode("text-along-path");

    if (textAlongPathNode != null)
    {
      String valign = XMLDOMParser.getAttribute(textAlongPathNode, "valign");

      if (valign == null || valign.length() == 0)
        valign = "middle";

      valign = valign.toLowerCase();

      Object lvalign = null;

      if ("middle".equals(valign))
      {
        lvalign = LabelingHints.VALUE_LINE_VALIGN_MIDDLE;
      }
      else if ("top".equals(valign))
      {
        lvalign = LabelingHints.VALUE_LINE_VALIGN_TOP;
      }
      else if ("bottom".equals(valign))
      {
        lvalign = LabelingHints.VALUE_LINE_VALIGN_BOTTOM;
      }
      else if ("baseline".equals(valign))
      {
        lvalign = LabelingHints.VALUE_LINE_VALIGN_BASELINE;
      }
      else
      {
        lvalign = LabelingHints.VALUE_LINE_VALIGN_MIDDLE;
      }

      bean.setLabelingHint(LabelingHints.KEY_LINE_VALIGN, lvalign);


      String smartPathFollowing =
       XMLDOMParser.getAttribute(textAlongPathNode, "smart-path-following");

      if(smartPathFollowing != null && "true".equalsIgnoreCase(smartPathFollowing))
       bean.setSmartPathFollowing(true);
      else
       bean.setSmartPathFollowing(false);

      String straightLineLabeling =
       XMLDOMParser.getAttribute(textAlongPathNode, "straight-line-labeling");

      if(straightLineLabeling != null && "true".equalsIgnoreCase(straightLineLabeling))
       bean.setStraightLineLabeling(true);
      else
       bean.setStraightLineLabeling(false);
    }
    // Retrieve visual width of capital A
    if (bean.getFontSize().isPixelUnit())
    {
      Rectangle2D b = getVisualBounds("A", null);
      if (b != null)
      {
        visualWidthOfA = b.getWidth();
      }
    }
    return true;
  }

  /**
   * Applies the same style, weight and size rules as parseTextStyle, but reads a Properties
   * object. The font-fill value itself is passed to getColor as the string to search.
   */
  private Font createFont(Properties fontProperties)
  {
    String fontFamily = fontProperties.getProperty("font-family");
    String fontSize = fontProperties.getProperty("font-size");
    String fontWeight = fontProperties.getProperty("font-weight");
    String fontStyle = fontProperties.getProperty("font-style");
    String fontFill = fontProperties.getProperty("font-fill");

    if (fontFill != null && fontFill.length() > 0)
      bean.setColor(StyleUtils.getColor("fill", fontFill));

    int type_bits = Font.PLAIN;

    if (fontStyle != null && fontStyle.toUpperCase().equals("ITALIC"))
      type_bits = Font.ITALIC;

    if (fontWeight != null && fontWeight.toUpperCase().equals("BOLD"))
      if (type_bits == Font.ITALIC)
        type_bits =  Font.BOLD | Font.ITALIC;
      else
        type_bits = Font.BOLD;

    int ptSize = 12;

    if (fontSize != null && fontSize.length() > 0)
    {
      SizeDefinition sdef = SizeDefinition.parse(fontSize);
      if (sdef != null)
      {
        ptSize = (int)sdef.getValue();
        bean.setFontSize((float)sdef.getValue(),sdef.getUnit());
      }
      else
      {
        bean.setFontSize(12f, null);
      }
    }
    return new Font(fontFamily, type_bits, ptSize);
  }
  private Stroke initFloatingStroke( StyleModifiers modifiers )
  {
    // Each modifiers-driven call gets its own stroke, so the cache only ever holds the model-width
    // stroke.
    if(modifiers != null )
      return createFloatingStroke(modifiers);

    if(floatingStroke==null)
    {
      floatingStroke = (BasicStroke)createFloatingStroke(null);
      return floatingStroke;
    }
    else
    {
      return floatingStroke;
    }
  }

  /**
   * Stroke width comes from a TextStyleModifiers halo width when present, otherwise from the
   * model. Bevel joins keep sharp glyph corners from sprouting miter spikes.
   */
  public Stroke createFloatingStroke(StyleModifiers modifiers )
  {
    float width = bean.getHaloWidth();

    if (modifiers != null  && modifiers instanceof TextStyleModifiers )
      width = ((TextStyleModifiers)modifiers).getHaloWidth();

    return  new BasicStroke(width,
                         BasicStroke.CAP_BUTT,
                         BasicStroke.JOIN_BEVEL);
  }

  /**
   * Computes the text origin so the outline's bounds center lands on (x, y). For example, width
   * 40, height 12, minX 1, minY -10 and center (100, 50) give a left and top of 80 and 44, so the
   * origin is (79, 54), truncated to ints for the map.
   */
  public void applyToCenter(SVGMap map, int x, int y, String text, StyleModifiers modifiers)
  {
    double xp = 0.0;
    double yp = 0.0;

    Rectangle2D bounds = getVisualBounds(text, modifiers);
    if (bounds == null)
      return;

    double bx0 = bounds.getMinX();
    double by0 = bounds.getMinY();

    double bx1 = x - bounds.getWidth() / 2;
    double by1 = y - bounds.getHeight() / 2;

    xp = bx1 - bx0;
    yp = by1 - by0;

    Font font = bean.getFont();

    if(bean.getFont()!=null && modifiers != null && modifiers instanceof TextStyleModifiers)
      font = new Font(bean.getFont().getFamily(),bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());

    map.drawText(text, (int)xp, (int)yp,0, font,bean.getColor());
  }

  public void revealSelf(SVGMap map, double x, double y, double angle, double scale, StyleModifiers modifiers)
  {
    Font font = bean.getFont();
    if (bean.getFont() != null && modifiers!=null  && modifiers instanceof TextStyleModifiers )
      font = new Font(bean.getFont().getFamily(),bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
    // Draws a fixed sample string, shifted 10 units left of the given point, in the style's font
    // and color.
    map.drawText("Hello World", x - 10, y, 0, font, bean.getColor());
  }

  public void applyToSVG(SVGMap map, double x, double y, double angle, String text, int scaleIndex, StyleModifiers modifiers)
  {
    Font font = bean.getFont();
    if (bean.getFont() != null && modifiers!=null  && modifiers instanceof TextStyleModifiers )
      font = new Font(bean.getFont().getFamily(),bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
    // Passes the scale index on, so the map can place the text for that scale level.
    map.drawText(text, x, y, angle, font,bean.getColor(), scaleIndex);
  }

  public void applyToSVG(SVGMap map,double x, double y, double angle, String text, StyleModifiers modifiers)
  {
    Font font = bean.getFont();
    if (bean.getFont() != null && modifiers!=null  && modifiers instanceof TextStyleModifiers )
      font = new Font(bean.getFont().getFamily(),bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
    map.drawText(text, x, y, angle, font,bean.getColor());
  }

  public void applyToSVG(SVGMap map, double x, double y,
                         double rotate, Object halign, int offset,
                         String testString, StyleModifiers modifiers)
  {
    Font font = bean.getFont();
    if (bean.getFont() != null && modifiers!=null  && modifiers instanceof TextStyleModifiers )
      font = new Font(bean.getFont().getFamily(),bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
    // Moves the anchor according to halign before drawing, using the measured width of this same
    // string.
    Point2D p = getAnchorForSVG(map,  x,  y,rotate,halign, offset, testString, 0, modifiers );
    map.drawText(testString,p.getX(),p.getY(),rotate,font,bean.getColor());
  }

  public void applyToSVG(SVGMap map, double x, double y,
                         double rotate, Object halign, int offset, String text, int scaleIndex, StyleModifiers modifiers)
  {
    Font font = bean.getFont();
    if (bean.getFont() != null && modifiers!=null  && modifiers instanceof TextStyleModifiers )
      font = new Font(bean.getFont().getFamily(),bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
    Point2D p = getAnchorForSVG(map,  x,  y, rotate,halign, offset, text, scaleIndex, modifiers );
    map.drawText(text, p.getX(), p.getY(), rotate,font,bean.getColor(),scaleIndex);
  }

  /**
   * Measures the text width and moves the anchor back along the rotation direction. START adds
   * offset to x only; CENTER moves half the width; END moves the full width plus offset in x.
   * Distances are divided by the map's scale for the index; for example, width 60, angle 0, scale
   * 2 and CENTER give x -= 15. An unknown halign returns the point unchanged.
   */
  private Point2D getAnchorForSVG(SVGMap map, double x, double y,
                                  double rotate, Object halign, int offset, String s, int scaleIndex , StyleModifiers modifiers)
  {
    Rectangle2D rect = null;
    char[] bidi = s.toCharArray();
    // Plain text is measured like on-screen drawing. Mixed-direction text is measured with a
    // TextLayout, and only its width is used, so the translation applied to that outline does not
    // matter.
    if (!Bidi.requiresBidi(bidi, 0, bidi.length))
      rect = getVisualBounds(s,modifiers);
    else
    {
    	Font font = bean.getFont();
	if(bean.getFont()!=null && modifiers != null && modifiers instanceof TextStyleModifiers)
 	   font = new Font(bean.getFont().getFamily(),bean.getFont().getStyle(),((TextStyleModifiers)modifiers).getFontSize());
      TextLayout tl = new TextLayout(s, (bean.getFont() == null)?TextStyleModel.getDefaultFont():font, frc);
      Shape t = tl.getOutline(AffineTransform.getTranslateInstance(x, y));
      rect = t.getBounds2D();
    }

    // Half the width is split into x and y parts along the rotation; both are truncated to int
    // before scaling.
    int xOffset = (int)(Math.cos(rotate) * rect.getWidth() / 2);
    int yOffset = (int)(Math.sin(rotate) * rect.getWidth() / 2);

    double scale = map.getScale(scaleIndex);
    if (LabelingHints.VALUE_OPOINT_HALIGN_START == halign)
    {
      x = x + offset;
    }
    else if (LabelingHints.VALUE_OPOINT_HALIGN_CENTER == halign)
    {
      x -= xOffset/scale;
      y -= yOffset/scale;
    }
    else if (LabelingHints.VALUE_OPOINT_HALIGN_END == halign)
    {
      x = x - xOffset*2/scale - offset;
      y -= yOffset*2/scale;
    }

    return new Point2D.Double(x,y);
  }

  private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException
  {
    ois.defaultReadObject();
    // The transient transform would be null after deserialization, so it is recreated; the halo
    // stroke is rebuilt lazily and fontProperties stays null.
    at = new java.awt.geom.AffineTransform();
  }

  public boolean resolveStyles(StyleCache styleCache, java.util.Hashtable ht)
  {
    // A text style refers to no other styles, so there is nothing to look up in the cache.
    return true;
  }

  /**
   *Draws a string at a specified rotate angle(in radian) using a specified StyleModifiers. 
   * <p>For unrotated text, the fractional metrics and anti aliasing rendering hints are set on the Graphics2D
   * and restored before returning.</p> 
   * @param g2 the Graphics2D on which to draw the text string. 
   * @param x the x payload for text drawing.
   * @param y the y payload for text drawing.
   * @param rotate the rotate angle (in radian) for text drawing.  
   * @param text the String to be drawn. 
   * @param modifiers the StyleModifiers instance to be used to draw the text.
   * @throws StyleNotApplicableException if something went wrong during the rendering operation.
   */
  public void drawString(Graphics2D g2, float x, float y, double rotate, String text, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    if (rotate == 0)
    {
      // Unrotated text goes through _drawString, which sets and restores the rendering hints; the
      // Graphics2D keeps the style's font afterwards.
      g2.setFont(bean.getFont());
      Rectangle2D rect = getVisualBounds(text,modifiers);
      _drawString(g2,x,y,text,modifiers);
      return;
    }

    // Get outline of string before rotating
    Shape shape = getStringOutline(text, bean, modifiers);
    if (shape == null)
      return;

    Rectangle2D rect = null;

    rect = shape.getBounds2D();
    // Rotates the outline about its own origin and then moves it to (x, y), reusing the shared
    // transform field. Unlike the unrotated path, no rendering hints are set here.
    at.setToRotation(rotate);
    shape = at.createTransformedShape(shape);

    rect = shape.getBounds2D();

    at.setToTranslation(x, y);
    shape = at.createTransformedShape(shape);
    rect = shape.getBounds2D();

    if (bean.haloEnabled())
      applyHalo(g2, shape, modifiers);

    // With no model color, the fill uses whatever paint the Graphics2D already had.
    if (bean.getColor() != null)
      g2.setColor(bean.getColor());

    g2.fill(shape);
    // Decoration is placed on the axis-aligned bounds of the rotated and translated outline, and
    // no extra transform is applied to it.
    drawTextDecoration(g2,rect,null, modifiers);
  }

  /**
   * Draws a specified string at a specified anchor point using specified StyleModifiers. It's the same as
   * apply(g2, x, y, LabelingHints.VALUE_OPOINT_HALIGN_CENTER, 0, 0, text, modifiers);
   *
   * <p>To make the content of text string look better, the fractial text drawing and color anti aliasing rendering hint are set returned Graphics2D.<p> 
   * 
   * <p>The original rendering hint for selected Graphics2D will be restored before returning Graphics2D instance.</p>
   * @param g2 is the Graphics2D instance to draw String on.   
   * @param x is used as anchor point.
   * @param y is used as anchor point.
   * @param text is to be drawn.
   * @param modifiers the StyleModifiers instance to be used to draw the text.
   * @throws StyleNotApplicableException if something went wrong during the rendering operation.
   */
  public void apply(Graphics2D g2, float x, float y, String text, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Same as the full apply with CENTER alignment, no rotation and no offset; the string is
    // centered on (x, y).
    apply(g2, x, y, LabelingHints.VALUE_OPOINT_HALIGN_CENTER, 0, 0, text, modifiers);

  }
  
  /**
   * Draws a string centered in the rectangle specified by the bounds parameter.
   * 
   * @param g2 is the Graphics2D instance to draw String on.   
   * @param bounds the Rectangular2D which as a reference object to align the drawn text to.
   * @param text is to be drawn.
   * @param modifiers the StyleModifiers instance to be used to draw the text.
   * @throws StyleNotApplicableException if something went wrong during the rendering operation.
   */
  public void apply(Graphics2D g2, Rectangle2D bounds, String text, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Get outline of string before translating
    Shape shape = getStringOutline(text, bean, modifiers);
    if (shape == null)
      return;

    Rectangle2D rect = null;

    rect = shape.getBounds2D();
    double xx = bounds.getCenterX();
    double yy = bounds.getCenterY();
    // Moves the outline's center onto the rectangle's center; for example, bounds center (50, 20)
    // and outline center (30, -5) give a shift of (20, 25).
    at.setToTranslation(xx - rect.getCenterX(), yy - rect.getCenterY());
    shape = at.createTransformedShape(shape);
    if (bean.haloEnabled())
      applyHalo(g2, shape, modifiers);

    if (bean.getColor() != null)
      g2.setColor(bean.getColor());

    g2.fill(shape);
    // The untransformed bounds are passed together with the transform, so the decoration line
    // moves exactly like the text.
    drawTextDecoration(g2, rect, at, modifiers);
  }
  /**
   * Draws a specified string at specified anchor using specified styleModifiers.   
   *
   * <p>To make the content of text string look better, the fractial text drawing and color anti aliasing rendering hint are set returned Graphics2D.<p> 
   * 
   * <p>The original rendering hint for selected Graphics2D will be restored before returning Graphics2D instance.</p>
   * 
   * @param g2 is the Graphics2D instance to draw String on.   
   * @param x payload of the anchor point
   * @param y payload of the anchor point
   * @param halign is the horizontal alignment used for align text. It could be LabelingHints.VALUE_OPOINT_HALIGN_START, LabelingHints.VALUE_OPOINT_HALIGN_CENTER or LabelingHints.VALUE_OPOINT_HALIGN_END.
   * @param rotate rotate angle of the text in radians. 
   * @param testString text to be drawn.
   * @param modifiers the StyleModifiers instance to be used to draw the text.
   * @throws StyleNotApplicableException if something went wrong during the rendering operation.
   */

  public void apply(Graphics2D g2, float x, float y, Object halign,
                    double rotate, int offset, String testString, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {

    // This path draws halo and fill only; no text decoration is drawn.
    Shape shape = getLayout(g2, testString, x, y, halign, rotate, offset, bean, modifiers);
    if ( shape == null ) return;

    drawOutline(g2,shape,modifiers);
  }

  /**
   * Sets fractional metrics and antialiasing, draws halo then fill, and restores both hints in
   * finally even if drawing fails.
   */
  private void drawOutline(Graphics2D g2, Shape shape, StyleModifiers modifiers){
    Object rule = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    Object rule2 = g2.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS);
    try
    {
    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (bean.haloEnabled())
      applyHalo(g2, shape, modifiers);

    if (bean.getColor() != null)
      g2.setColor(bean.getColor());

    g2.fill(shape);
    } finally{
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, rule2);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, rule);    
    }
  }

  /**
   * Draw any text decoration, such as underline and line-through, associated with the style
   * @param g2 to be used to render object on
   * @param shapeRect is the bounds of the text shape
   * @param t is the affine transform applied to the decoration line, or null
   * @param modifiers to be applied to the text style
   */
  private void drawTextDecoration(Graphics2D  g2, Rectangle2D shapeRect, AffineTransform t,StyleModifiers modifiers){
    if(g2==null || shapeRect==null)
      return;
    String d = bean.getTextDecoration();
    if(d.equalsIgnoreCase(TextStyleModel.TEXT_DECORATION_NONE))
      return;
    else
    {
	double x = shapeRect.getBounds().x;
	double y = shapeRect.getBounds().y;
	double w = shapeRect.getBounds().width;
	double h = shapeRect.getBounds().height;

	// With a halo, the bounds grow by half the halo width on each side so the line spans the halo
	// too; for example, (10, 20, 100, 15) with width 4 becomes (8, 18, 104, 19), and an underline
	// lands at y = 37.
	if(bean.haloEnabled()){
		float _w = bean.getHaloWidth();
		if(modifiers != null && modifiers instanceof TextStyleModifiers)
		_w = ((TextStyleModifiers)modifiers).getHaloWidth();

		x -=_w/2.0d;
		y -=_w/2.0d;
		w += _w;
		h +=_w;
	}
	Line2D.Double l2d = new Line2D.Double();
	if(d.equalsIgnoreCase(TextStyleModel.TEXT_DECORATION_UNDERLINE))
		l2d.setLine(x, y+h, x+w, y+h);
	else if(d.equalsIgnoreCase(TextStyleModel.TEXT_DECORATION_LINETHROUGH))
		l2d.setLine(x, y+(int) (0.5*h), x+w, y+(int) (0.5*h));
	else if(d.equalsIgnoreCase(TextStyleModel.TEXT_DECORATION_OVERLINE))
		l2d.setLine(x, y, x+w, y);
	else
        	return;
    	Shape dp = l2d; // decoration path
	if(t!=null)
		dp = t.createTransformedShape(l2d);
	g2.draw(dp);
    }
  }

  /**
   *  The apply method is not applicable. 
   */
  public void apply(Graphics2D g2D, float x, float y, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Text styles need a string, so applying without one is always refused.
    throw new StyleNotApplicableException("Invalid style application.");
  }

  /**
   * This method renders sample text to depict the given style, using a fixed string which mimicks a street address. 
   */
  public void apply(Graphics2D g2D, Rectangle2D r, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Draws a fixed sample address centered in the rectangle, for example to preview the style.
    apply(g2D, r, "123 Main St", modifiers);
  }

  /**
   * The apply method is not applicable.
   */
  public void apply(Graphics2D g2d, Shape data, int leadType, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("Invalid style application.");
  }

  /**
   * The apply method is not applicable.
   *
   */
  public void apply(Graphics2D g2d, Shape data, int leadType, String labelingHAlign,
                    Point2D labelingSubDivFraction, ConflictResolver conflictResolver,
                    Field[] fields, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("Invalid style application.");
  }

  /**
   * The apply method is not applicable. 
   *
   */
  public void apply(Graphics2D g2d, Shape data, int leadType, String labelingHAlign,
                    Point2D labelingSubDivFraction, ConflictResolver conflictResolver,
                    Field[] fields, String[] fieldNames, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Forwards to the variant without field names, which always throws, so this one throws too.
    apply(g2d, data, leadType, labelingHAlign, labelingSubDivFraction, conflictResolver,
          fields, modifiers);
  }

  /**
   * The apply method is not applicable. 
   *
   */
  public void apply(Graphics2D g2d, Shape data, int leadType, String labelingHAlign,
                    Point2D labelingSubDivFraction, ConflictResolver conflictResolver,
                    Field[] fields, String[] fieldNames, Style style, String[] labelFields, String group, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Forwards to the overload that always throws, so this variant throws too.
    apply(g2d, data, leadType, labelingHAlign, labelingSubDivFraction, conflictResolver,
          fields, modifiers);
  }

  /**
   * This method is used to render a text label at a given TextPlacementInfo location. 
   */
  public void apply(Graphics2D g2d, TextPlacementInfo textPlacementInfo, VisContext context, StyleModifiers modifiers)
  {
    // The placement info supplies the outline and its bounds in the outline's own coordinates. The
    // translation that moves the bounds center onto the target center is applied before the
    // optional rotation about the rotation anchor.
    Shape shape = textPlacementInfo.getTextShape();
    Rectangle2D mbr = textPlacementInfo.getTextShapeMBR();

    AffineTransform t = new AffineTransform();
    double rotateAngle = textPlacementInfo.getRotation();

    if (rotateAngle != 0)
    {
      t.setToRotation(rotateAngle, textPlacementInfo.getRotationAnchorX(),
                      textPlacementInfo.getRotationAnchorY());
    }

    float offsetx = (float)(textPlacementInfo.getTextCenterX() - mbr.getCenterX());
    float offsety = (float)(textPlacementInfo.getTextCenterY() - mbr.getCenterY());

    if (offsetx != 0 || offsety != 0)
    {
      t.translate(offsetx, offsety);
    }

    shape = t.createTransformedShape(shape);
    drawOutline(g2d, shape, modifiers);
    // Decoration uses the same bounds and transform, so it follows the rotated, shifted text.
    drawTextDecoration(g2d, mbr, t, modifiers);

    if(context != null)
    {
      // The final drawn bounds are added to the array returned by the context's getCRArray.
      context.getCRArray().insert(shape.getBounds2D());
    }
  }

  /**
   * The apply method is not applicable.
   */
  public void apply(SVGMap map, float x, float y, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Text styles do not draw on an SVGMap through this entry; the applyToSVG methods with a text
    // string are used instead.
    throw new StyleNotApplicableException("Invalid style application.");
  }

  /**
   * The apply method is not applicable.
   */
  public void apply(SVGMap map, Rectangle2D r, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("Invalid style application.");
  }

  /**
   * The apply method is not applicable.
   *
   */
  public void apply(SVGMap map, Shape data, int leadType,  String labelingHAlign,
                    Point2D labelingSubDivFraction, ConflictResolver conflictResolver,
                    Field[] fields, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("Invalid style application.");
  }

  /**
   * The apply method is not applicable. 
   *
   */
  public void apply(SVGMap map, Shape data, int leadType, String labelingHAlign,
                    Point2D labelingSubDivFraction, ConflictResolver conflictResolver,
                    Field[] fields, String[] fieldNames, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Delegates to the overload that always throws.
    apply(map, data, leadType, labelingHAlign, labelingSubDivFraction, conflictResolver,
          fields, modifiers);
  }

  /**
   * The apply method is not applicable.
   *
   */
  public String applyToSVG(SVGMap map, Shape data, int leadType, Field[] fields,
                           Rectangle2D mbr, String uniqueID, Style style,
                           String labelingHAlign, double labelingSubDivFraction,
                           boolean lineTransformation, String fieldIndices, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException("Invalid style application.");
  }

  /**
   * The apply method is not applicable. 
   *
   */
  public String applyToSVG(SVGMap map, Shape data, int leadType, Field[] fields,
                           Rectangle2D mbr, String uniqueID, Style style,
                           String labelingHAlign, double labelingSubDivFraction,
                           boolean lineTransformation, String fieldIndices,
                           String[] fieldNames, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Delegates to the overload that always throws.
    return applyToSVG(map, data, leadType, fields,
                           mbr, uniqueID, style,
                           labelingHAlign, labelingSubDivFraction,
                           lineTransformation, fieldIndices, modifiers); 
  }

  /**
   * The apply method is not applicable. 
   *
   */
  public String applyToSVG(SVGMap map, Shape data, int leadType, Field[] fields,
                           Rectangle2D mbr, String uniqueID, Style style,
                           String labelingHAlign, double labelingSubDivFraction,
                           boolean lineTransformation, String fieldIndices,
                           String[] fieldNames, Style style2, String[] fieldIndices2,
                           String fieldIndices3, StyleModifiers modifiers)
    throws StyleNotApplicableException
  {
    // Delegates to the overload that always throws.
    return applyToSVG(map, data, leadType, fields,
                           mbr, uniqueID, style,
                           labelingHAlign, labelingSubDivFraction,
                           lineTransformation, fieldIndices, modifiers); 
  }

  /**
   * Spreads glyphs by s percent of the average glyph advance, adding it cumulatively and changing
   * the given vector in place. For example, width 100, 5 glyphs and s = 20 shift the glyphs by 0,
   * 4, 8, 12 and 16. Spacing of 5 or less leaves the vector unchanged.
   */
  protected static GlyphVector applySpacing(GlyphVector gv, float s)
  {
    if (s <= 5f)
      return gv;
    int l = gv.getNumGlyphs();
    double wd = (gv.getLogicalBounds().getWidth() / (double)l) * (double)s / 100d;
    double wt = 0;
    Point2D p;
    for (int j = 0; j < l; j++)
    {
      p = gv.getGlyphPosition(j);
      gv.setGlyphPosition(j, new Point2D.Double(p.getX() + wt, p.getY()));
      wt += wd;
    }
    return gv;
  }

  public Object getPropertyValue(String s)
  {
    // This style exposes no named properties, so every lookup yields null.
    return null;
  }
  
  /**
   * returns a StyleModifiers instance from this object if this style contains model object with any of SizeDefinition properties are not with pixel unit, null if this text style has pixel unit for its font and halo size. 
   * @params context is the VisContext needs to be used to perform the strle conversion.
   * @return a StyleModifiers instance from this object if this style contains model object with any of SizeDefinition properties are not with pixel unit, null if this text style has pixel unit for its font and halo size. 
   */
  public StyleModifiers convertToPixelSize(VisContext context){
    // If both sizes are already in pixels, there is nothing to convert and null tells callers to
    // use the model directly.
    if(bean.getFontSize().isPixelUnit() && bean.getHaloSize().isPixelUnit())
      return null;
    TextStyleModifiers result = new TextStyleModifiers();
    // Scaled conversion applies only with a context whose query window is neither the full extent
    // nor zero-sized in both directions. Otherwise only pixel-unit sizes are copied, and the rest
    // are left unset.
    if(context!= null && !(Util.isFullExtent(context.getQueryWindow().getMinX(), context.getQueryWindow().getMinY(), context.getQueryWindow().getMaxX(), context.getQueryWindow().getMaxY()) || 
      (context.getQueryWindow().getWidth() == 0 && context.getQueryWindow().getHeight() == 0))) {

      
      Rectangle2D deviceWindow = context.getDeviceWindow();
      Rectangle2D queryWindow = context.getQueryWindow();
      double wScaleRatio = queryWindow.getWidth()/deviceWindow.getWidth();  
      double hScaleRatio = queryWindow.getHeight()/deviceWindow.getHeight();
      
      // Map units per device pixel from the heights; for example, a 1000-unit window on 500 pixels
      // gives 2.
      double scale = hScaleRatio;
      double dx;
      
      dx  = getPixelValue(bean.getFontSize(), scale, context);
      
      // Results of 0 or below leave the modifier field unset; positive ones are truncated, so 10.5
      // becomes 10.
      if (dx > 0)
          result.setFontSize((int)dx);
      
          dx  = getPixelValue(bean.getHaloSize(), scale, context);
      if (dx > 0)
          result.setHaloWidth((int)dx);
    }else{
      SizeDefinition sd = bean.getFontSize();
      if(sd.isPixelUnit()){
        result.setFontSize((int)sd.getValue());
      }
      sd = bean.getHaloSize();
      if(sd.isPixelUnit()){
        result.setHaloWidth((int)sd.getValue());
      }
    }
    
    return result;
  }

  /**
   * Pixel sizes pass through unchanged. Other units are turned into distance with SRS's conversion
   * factor, passed through SphereCG.convertRadius for geodetic SRSs, and divided by scale. For
   * example, 20 units with factor 1 and scale 2 give 10.5, where the 0.5 makes the caller's
   * truncation round. An unknown unit returns 0.
   */
  private double getPixelValue(SizeDefinition def, double scale, VisContext context)
  {
    Double cf = null;
    
    if(def.getUnit()!=null){
         cf = SRS.getDistanceConversionFactor(def.getUnit());
    }
    
    if(def.isPixelUnit())
      return def.getValue();
    if (cf != null)
    {
      double d = def.getValue()*cf;
      if (context.getSrs() != null && context.getSrs().isGeodetic())
      {
        d = SphereCG.convertRadius(0, 0, d);
        return d/scale + 0.5d;
      }
      else
        return d/scale + 0.5d;
    }
    return 0d;
  }
}
