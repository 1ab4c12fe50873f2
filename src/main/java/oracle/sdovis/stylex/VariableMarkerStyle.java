/*
 * Draws a bucketed marker style in which each bucket's marker is, unless the bucket has its own
 * style, a copy of one base marker enlarged by a fixed step per bucket. The style is built from an
 * XML definition, a model, or explicit buckets and sizes. reset() fills in missing bucket markers,
 * and resolveStyles() looks up named default and base markers in a StyleCache, rerunning reset()
 * once the base marker is found. Legend drawing stacks the bucket markers vertically in Graphics2D
 * or SVG; map drawing picks one marker from the first field value and centers it on the feature.
 * The remaining overloads pass straight through to BucketStyle.
 */
package oracle.sdovis.stylex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SizeDefinition2D;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.stylex.Bucket;
import oracle.mapviewer.share.stylex.BucketSeries;
import oracle.mapviewer.share.stylex.VariableMarkerStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.style.MarkerStyleModifiers;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VariableMarkerStyle extends BucketStyle 
{
  /**
   * Used only by reset() to note buckets that keep a user-specified style.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  // Base marker from which the per-bucket render styles are generated.
  StyleMarker baseMarker = null;

  /**
   * baseMarker stays null here until setBaseMarkerStyle or resolveStyles supplies it, and reset()
   * needs it non-null for any bucket it has to generate.
   */
  public VariableMarkerStyle()
  {
    this.bean = new VariableMarkerStyleModel();
  }  

  /**
   * setModel rejects anything but a VariableMarkerStyleModel with IllegalArgumentException.
   */
  public VariableMarkerStyle(
		StyleModel model)
  {
    this.setModel(model);
  }

  /**
   * Reads the AdvancedStyle/VariableMarkerStyle element: its Buckets child, plus the basemarker,
   * startsize and increment attributes. Only the base marker's name is stored; the StyleMarker
   * itself is looked up later in resolveStyles. Any exception inside the try, including the sizes
   * check, surfaces as the generic message at the catch.
   */
  public VariableMarkerStyle(Document d) throws StyleException
  {
    this.bean =  new VariableMarkerStyleModel();

    try {
      Node styleNode = XMLDOMParser.getSubElement(d, "AdvancedStyle");
      styleNode = XMLDOMParser.getSubElement(styleNode, "VariableMarkerStyle");

      Node node = XMLDOMParser.getSubElement(styleNode, "Buckets");
      fetchBuckets(node, bean.getBucketSeries());

      ((VariableMarkerStyleModel)bean).setBaseMarkerName(XMLDOMParser.getAttribute(styleNode,"basemarker"));

      // A null result from parse counts as an invalid definition.
      SizeDefinition2D sizes = SizeDefinition2D.parse(XMLDOMParser.getAttribute(styleNode,"startsize"), XMLDOMParser.getAttribute(styleNode, "increment"));
      if (sizes == null)
        throw new StyleException("Invalid sizes in VariableMarker style definition.");
      
     ((VariableMarkerStyleModel)bean).setSizes(sizes);

    } catch (Exception e) {
      throw new StyleException("Invalid VariableMarker style definition.");
    }

  }

  /**
   * reset() runs at once, so baseMarker must be non-null if any bucket has neither a render style
   * nor a render style name.
   */
  public VariableMarkerStyle
  (
	BucketSeries bucketSeries,  
	StyleMarker baseMarker,  
	int startSize,  
	int increment  
  )
  {
    bean = new VariableMarkerStyleModel(bucketSeries);
    this.baseMarker = baseMarker;
 
    ((VariableMarkerStyleModel)bean).setStartSize(startSize);
    ((VariableMarkerStyleModel)bean).setIncrement(increment);

    reset();
  }

  /**
   * The copy is given its own clone of the model through setModel, so its buckets can be changed
   * without touching this style's model.
   */
  public Object clone()
  {
    VariableMarkerStyle bstyle = (VariableMarkerStyle) super.clone();
    bstyle.setModel( (StyleModel) bean.clone());

    return bstyle;
  }
  
  public StyleModel getModel()
  {
    return bean;
  }
  
  /**
   * Only swaps the model; it neither clears baseMarker nor regenerates bucket styles, so call
   * reset() afterwards if the buckets need markers.
   */
  public void setModel(StyleModel model)
  {
    if (!(model instanceof VariableMarkerStyleModel))
      throw new IllegalArgumentException("Not a VariableMarkerStyleModel instance.");

    this.bean = (VariableMarkerStyleModel) model;  
  }

  /**
	* @hidden
	* @NoDisplay 
  */
  public String getBaseMarkerName()
  {
	 return ((VariableMarkerStyleModel)bean).getBaseMarkerName();
  }

  /**
	* @hidden
	* @NoDisplay 
  */
  public void setBaseMarkerName(String name)
  {
	 ((VariableMarkerStyleModel)bean).setBaseMarkerName(name);
  }

  /**
	* @hidden
	* @NoDisplay 
  */
  public StyleMarker getBaseMakerStyle()
  {
    // Null until setBaseMarkerStyle is called or resolveStyles finds the named marker.
    return baseMarker;
  }

  public void setBaseMarkerStyle(StyleMarker markerStyle)
  {
    baseMarker = markerStyle;
  }

  public String getDefinition()
  {
    return bean.toXMLString();
  }


  /**
   * Walks the buckets in order, carrying a running size that starts at the model's start size and
   * grows by the increment only when a bucket is generated. For example, with start 10 and
   * increment 5, three empty buckets get 10, 15 and 20; if the middle bucket has its own style,
   * the others get 10 and 15.
   */
  public void reset()
  {
    // auto-generates the bucket render styles from the base marker.

    double size =((VariableMarkerStyleModel)bean).getDoubleStartSize();
    BucketSeries buckets = bean.getBucketSeries();
    for (int i = 0; i <buckets.size();i++)
    {
      Bucket bucket = buckets.getBucket(i);
      Object renderStyle = bucket.getRenderStyle();
      // A bucket counts as user-specified if it has either a resolved style or just a style name,
      // so named but unresolved buckets are left alone.
      if (renderStyle == null && bucket.getRenderStyleName() == null)
      {
        // Initialize render style from base marker (with updated size)
        StyleMarker sm = (StyleMarker)baseMarker.clone();
        // Width and height get the same value, so generated markers keep a square target size in
        // the model's unit.
        sm.setDesiredWidth(size);
        sm.setDesiredHeight(size);
		  sm.setDesiredUnit(((VariableMarkerStyleModel)bean).getSizesUnit());
        bucket.setRenderStyle(sm);
        size += ((VariableMarkerStyleModel)bean).getDoubleIncrement();
      }
      else 
      {
        // autogeneration has found a valid renderstyle
        log.finest("using user specified style.");
      }

    }
  }

  /**
   * Resolves the default render style first, looking it up only when a name exists and nothing is
   * cached, and storing the result back on the series. It then resolves the base marker the same
   * way. It returns false only when a base name is set but no marker is found; it returns true
   * when the marker was found (after reset), already resolved, or not named at all.
   */
  public boolean resolveStyles(StyleCache sc, Hashtable mvInfo)
  {
    String sn = bean.getBucketSeries().getDefaultRenderStyleName();
    Style rs = (Style)bean.getBucketSeries().getDefaultRenderStyle();
    if (sn != null && rs==null)
    {
      rs = (Style) Util.getStyle(sn, sc, mvInfo);
      bean.getBucketSeries().setDefaultRenderStyle(rs);
    }
    // Advanced styles are excluded from the recursive resolve; plain styles get a chance to
    // resolve their own references.
    if (rs != null && !(rs instanceof AdvancedStyle))
      rs.resolveStyles(sc, mvInfo); 

    sn = ((VariableMarkerStyleModel)bean).getBaseMarkerName();
    if (sn != null && baseMarker==null)
	 {
      baseMarker = (StyleMarker)Util.getStyle(sn, sc, mvInfo);
		if (baseMarker != null)
      {
        // reset style autogeneration using new info!
        this.reset(); 
        return true;
      }
      return false;
    }

    return true;
  }                  

  public int getMaxLegendWidth(Graphics2D g2, int info)
  {
    return super.getMaxLegendWidth(g2, info);
  }

  /**
   * A bare point carries no attribute value to choose a bucket, so this overload always throws.
   */
  public void apply(Graphics2D g2, float x, float y,
                    StyleModifiers mods)
    throws StyleNotApplicableException
  {
    throw new StyleNotApplicableException(
		"Cannot apply VariableMarkerStyle to a point without attribute.");
  }

  /**
   * Legend drawing stacks every bucket marker top to bottom with 2 pixels between rows, each
   * centered horizontally in a column as wide as the wider of the first and last markers. Style
   * modifiers keyed as the upper-cased base name plus "_" plus the bucket index override a
   * marker's width and height. Any exception, such as a bucket whose render style is not a
   * StyleMarker, draws " * bad style *" at (10,10) instead.
   */
  public void apply(Graphics2D g2,
                    Rectangle2D rect, StyleModifiers mods)
    throws StyleNotApplicableException
  {
    double width = rect.getWidth();
    rect.getHeight();
    BucketSeries buckets = bean.getBucketSeries();
    int size = buckets.size();
    try {

      int smallWidth = ((StyleMarker)buckets.getBucket(
		     size-1).getRenderStyle()).getDesiredWidth();
      int largeWidth = ((StyleMarker)buckets.getBucket(
		      0).getRenderStyle()).getDesiredWidth();
      if (mods != null && mods instanceof AdvancedStyleModifiers)
      {
        StyleModifiers sm = ((AdvancedStyleModifiers) mods).getStyleModifiers(
									getBaseMarkerName().toUpperCase()+"_"+(size-1));
        if(sm != null && sm instanceof MarkerStyleModifiers)
          smallWidth = ((MarkerStyleModifiers) sm).getWidth();
        sm = ((AdvancedStyleModifiers) mods).getStyleModifiers(
									getBaseMarkerName().toUpperCase()+"_0");
        if(sm != null && sm instanceof MarkerStyleModifiers)
          largeWidth = ((MarkerStyleModifiers) sm).getWidth();
      }
      // Only the end buckets are compared, which finds the widest marker when sizes step evenly as
      // reset() makes them.
      int maxWidth = Math.max(smallWidth, largeWidth);
	
      double x = rect.getMinX();
      // Rows start 2 pixels below the rectangle's top edge.
      double y = rect.getMinY()+2;

      Rectangle2D newRect = new Rectangle2D.Float();
      for (int i= 0; i< size; i++)
      {
        StyleModifiers newSM = null;
        Bucket bucket = buckets.getBucket(i);
        StyleMarker renderStyle = (StyleMarker)bucket.getRenderStyle();
        int sWidth = renderStyle.getDesiredWidth();
        int sHeight = renderStyle.getDesiredHeight();

        if (mods != null && mods instanceof AdvancedStyleModifiers)
        {
			  newSM = ((AdvancedStyleModifiers) mods).getStyleModifiers(
								getBaseMarkerName().toUpperCase() + "_" + i);
  				
          if (newSM != null && newSM instanceof MarkerStyleModifiers)
          {
            sWidth = ((MarkerStyleModifiers) newSM).getWidth();
            sHeight = ((MarkerStyleModifiers) newSM).getHeight();
          }
        }

        // Centering example: maxWidth 20 and sWidth 8 shift the marker right by 6. The scale
        // argument is the marker width as a fraction of the legend width, e.g. 8/100 = 0.08.
        newRect.setRect(x + (maxWidth-sWidth)/2.0, y, width, sHeight);
        drawBucketWithLabel( g2,
                             bucket, 
						             newRect,  
                             (float)(sWidth/width),  
                             0f,   
						             newSM);
		
        // Each row advances by its own (possibly overridden) height, so rows never overlap.
        y += sHeight + 2;
		
      }
    } catch (Exception e) {
      g2.drawString(" * bad style *", 10,10);
    }

  }


  public void apply(Graphics2D g2,
                    Shape shape,
                    int customDataProp,
                    StyleModifiers mods)
    throws StyleNotApplicableException
  {
    // Only rectangles, as used for legend boxes, are drawn; any other shape has no attribute to
    // bucket on and throws.
    if (shape instanceof Rectangle2D)
    {
      Rectangle2D rect = (Rectangle2D)shape;
      apply(g2, rect, mods);
      
      return;
    }
    throw new StyleNotApplicableException(
		"VariableMarkerStyle not applicable without an attr value.");
  }

  /**
   * Overloads 310, 324 and 338 add no behavior; bucket selection and drawing come from
   * BucketStyle.
   */
  public void apply(
	Graphics2D g2,
	Shape shape,
	int gtype,
	String attribute,
	Point2D location,
	ConflictResolver resolver,
	Field[] columns,
	StyleModifiers mods) throws StyleNotApplicableException
  {
    super.apply(g2, shape, gtype, attribute, location, resolver, columns, mods);
    return;
  }

  public void apply(
	Graphics2D g2,
	Shape shape,
	int gtype,
	String attribute,
	Point2D location,
	ConflictResolver resolver,
	Field[] columns,
	String[] otherAttributes,
	StyleModifiers mods) throws StyleNotApplicableException
  {	
    super.apply(g2, shape, gtype, attribute, location, resolver, columns, otherAttributes,mods);
  }

  public void apply(
	Graphics2D g2,
	Shape shape,
	int gtype,
	String attribute,
	Point2D location,
	ConflictResolver resolver,
	Field[] columns,
	String[] styleAttrNames,
	Style otherStyle,
	String[] smallStyleAttrNames,
	String otherStyleAttr,
	StyleModifiers mods) throws StyleNotApplicableException
  {
    super.apply(g2, shape, gtype, attribute, location, resolver, columns, styleAttrNames, otherStyle,  smallStyleAttrNames, otherStyleAttr, mods);
  }

  /**
   * Always throws, for the same reason as the Graphics2D point overload.
   */
  public void apply(SVGMap sm, float x, float y,
		StyleModifiers ss)
	 throws StyleNotApplicableException
  {
	 throw new StyleNotApplicableException(
		 "Cannot apply ColorSchemeStyle to a point without attribute.");
  }
  /**
   * SVG legend: the column starts a quarter width left of the center and at the rectangle's top.
   * Each marker is drawn into a fixed 9×9 swatch whatever its size. A bucket without a render
   * style draws nothing but still takes a row.
   */
  public void apply(SVGMap sm,
                    Rectangle2D rect, StyleModifiers ss)
    throws StyleNotApplicableException
  {
    int cx = (int) rect.getCenterX();
    int cy = (int) rect.getCenterY();
    int width = (int) rect.getWidth();
    int height = (int) rect.getHeight();
    BucketSeries buckets = bean.getBucketSeries();
    int size = buckets.size();
    try {

      int bx = cx - width/4;
      int by = cy - height/2;
      int lx;
      int ly = by;
      int swatch = 9;
      int offset = 0;
      // The last bucket's width fixes the label x position for every row.
      StyleMarker lastStyle = (StyleMarker)buckets.getBucket(size-1).getRenderStyle();
      int sWidth = (lastStyle != null) ? lastStyle.getDesiredWidth() : 0;

		
      Rectangle2D newRect = new Rectangle2D.Float();
      for (int i= 0; i< size; i++)
      {
        Bucket bucket = buckets.getBucket(i);
        StyleMarker renderStyle = (StyleMarker)bucket.getRenderStyle();
        int swWidth = (renderStyle != null) ? renderStyle.getDesiredWidth() : 0;
        int swHeight = (renderStyle != null) ? renderStyle.getDesiredHeight() : 0;
        lx = bx;
        ly = by + offset + swHeight/2;
        newRect.setRect(bx, by+offset, swatch, swatch);
	
        if (renderStyle != null)
          renderStyle.apply(sm, newRect, null);
        
        // Rows take at least 10 units; taller markers take their height plus 3. Heights 6 then 12
        // give offsets 10 then 25.
        offset += (swHeight < 10) ? 10 : swHeight + 3;

        String label = bucket.getBucketLabel();
        if (label != null)
        {
          // Drawn after the offset advance, so the baseline sits 3 units above the next row's top.
          sm.drawText(label, 
					  bx + sWidth/2 + 2, 
					  by + offset - 3, 
					  0, 
                 new Font("Dialog", Font.PLAIN, 10),
                 Color.black);
        }
      }
    } catch (Exception e) {
      sm.drawText(" * bad style *", 10, 10, 0,
                  new Font("Dialog", Font.PLAIN, 10),
                  Color.black);
    }
  }

  /**
   * Draws one feature: with no centroid, the center of the shape's bounds is used, and nothing is
   * drawn if both are null or the first field is null. chooseStyle picks the marker from
   * record[0]; if none matches, a message goes to standard output and nothing is drawn. Integer
   * halving places a width-15 marker's left edge at cx - 7.
   */
  public void apply(SVGMap sm,
                    Shape shape, int gtype, String geoRepresentation,
                    Point2D centroid, ConflictResolver cr,
                    Field[] record,
                    StyleModifiers ss) throws StyleNotApplicableException
  {

    if ((centroid == null) && (shape == null))
      return;
    else if (centroid == null)
    {
      Rectangle2D rect = shape.getBounds2D();
      centroid = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
    }

    if (record[0] == null)
      return;
    int cx = (int) centroid.getX();
    int cy = (int) centroid.getY();

    StyleMarker markerStyle = (StyleMarker) chooseStyle(record[0]);
    if (markerStyle == null)
    {
	    System.out.println("cannot find a suitable variable marker style based on your values [" + record[0] + "].");
		 return;
	 }

	 int width = markerStyle.getDesiredWidth();
    int height = markerStyle.getDesiredHeight();

    markerStyle.apply(sm,
					new Rectangle2D.Float(cx - width/2, cy - height/2, width, height), 
                   null);

    return;
  }


  /**
   * With otherAttributes, only its first name is used. That column is found in columns and passed
   * alone, so the delegated overload reads it as record[0].
   */
  public void apply(SVGMap sm, Shape shape,
                    int gtype, String geoRepresentation,
                    Point2D centroid, ConflictResolver cr,
                    Field[] columns, String[] otherAttributes,
                    StyleModifiers ss) throws StyleNotApplicableException
  {
    if (columns == null)
      throw new StyleNotApplicableException("BucketStyle not applicable "+
                                            "without an attribute value.");

    if (otherAttributes == null)
      apply(sm, shape, gtype, geoRepresentation, centroid, cr, columns, ss);
    else
    {
      Field[] subColumns = new Field[1];
      subColumns[0] = null;
      String s = otherAttributes[0];
      subColumns[0] = Util.getField(s, columns);
      if (subColumns[0] == null)
        throw new StyleNotApplicableException("Unable to find column "+s+
                                              " for BucketStyle.");

      apply(sm, shape, gtype, geoRepresentation, centroid, cr, subColumns,
            ss);
    }

  }


  /**
   * Draws directly into sm and returns null. label is passed where the geometry representation
   * is expected, and the centroid and resolver are null.
   */
  public String applyToSVG(SVGMap sm, Shape shape,
                           int gtype, Field[] columns,
                           Rectangle2D bbox,
                           String label,
                           Style labelStyle, String labelValue, double scale,
                           boolean adjustFont, String clipId,
                           StyleModifiers ss)
    throws StyleNotApplicableException
  {
     apply(sm, shape, gtype, label, null, null, columns, ss);
	  return null;
  }

  public String applyToSVG(
    SVGMap sm,
    Shape shape,
    int gtype,
    Field[] columns,
    Rectangle2D bbox,
    String label,
	 Style labelStyle,
	 String labelValue,
    double scale,
    boolean adjustFont,
    String clipId,
	 String[] otherAttributes,
	 StyleModifiers ss) throws StyleNotApplicableException
  {
	  String result = super.applyToSVG( 
		sm,
		shape,
		gtype,
		columns,
		bbox,
		label,
		labelStyle,
		labelValue,
		scale,
		adjustFont,
		clipId,
		otherAttributes,
		ss);
	  return result;
  }


  public String applyToSVG(SVGMap sm, Shape shape,
	int gtype,
	Field[] columns,
	Rectangle2D bbox,
	String label,
	Style labelStyle,
	String labelValue,
   double scale,
   boolean adjustFont,
	String clipId,
	String[] styleAttrNames,
	Style otherStyle,
	String[] smallStyleAttrNames,
	String otherStyleAttr,
	StyleModifiers ss) throws StyleNotApplicableException
  {
	  String result = super.applyToSVG(
		sm,
		shape,
		gtype,
		columns,
		bbox,
		label,
		labelStyle,
		labelValue,
		scale,
		adjustFont,
		clipId,
		styleAttrNames,
		otherStyle,
		smallStyleAttrNames,
		otherStyleAttr,
		ss);

	  return result;
}


  /**
   * Returns null for every property name.
   */
  public Object getPropertyValue(String propertyName)
  {
    return null;
  }
       

}
