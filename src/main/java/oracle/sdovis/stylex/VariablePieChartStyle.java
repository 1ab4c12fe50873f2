/*
 * Renders a bucketed pie-chart style where the sum of a feature's attribute values picks a bucket
 * and that bucket's PieChartStyle draws the pie. The VariablePieChartStyleModel in bean holds the
 * radius sizes, the slice definitions and the bucket series, and reset fills buckets that lack
 * their own style with pies of growing radius. The map paths for Graphics2D and SVG sum the
 * fields, choose a bucket and delegate to its style, while the Rectangle2D overloads draw a legend
 * with one pie per bucket. Overloads that take attribute names pick one field per slice and then
 * forward. The legend and SVG paths cast bucket styles to PieChartStyle, so reset or resolveStyles
 * must run first.
 */
package oracle.sdovis.stylex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SizeDefinition2D;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.stylex.Bucket;
import oracle.mapviewer.share.stylex.BucketSeries;
import oracle.mapviewer.share.stylex.PieSliceInfo;
import oracle.mapviewer.share.stylex.VariablePieChartStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 
 * Representing a sequence of pie chart styles, one per bucket. Buckets without
 * their own render style get a pie whose radius starts at startradius and
 * grows by increment from one such bucket to the next.
 * 
 * This type of style is defined in XML using the following:
 * 
 * &lt;AdvancedStyle name="aaaa"&gt;
 * &lt;VariablePieChartStyle startradius="6" increment="5"&gt;
 * &lt;PieSlice name="Boys" color="#B72AC6"/&gt;
 * &lt;PieSlice name="Girls" color="#FF7D00"/&gt;
 * &lt;Buckets&gt;
 * 
 * ...
 * 
 * &lt;/Buckets&gt;
 * &lt;/VariablePieChartStyle&gt;
 * &lt;/AdvancedStyle&gt;
 * 
 */
public class VariablePieChartStyle extends BucketStyle
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /**
   * Starts with an empty model, so sizes, slices and buckets have to be supplied before any
   * rendering.
   */
  public VariablePieChartStyle() {
    bean  = new VariablePieChartStyleModel();
  }

  /**
   * Goes through setModel, so any model other than a VariablePieChartStyleModel is rejected with
   * IllegalArgumentException.
   */
  public VariablePieChartStyle(StyleModel model) {
    setModel(model);
  }

  /**
   * Parses an AdvancedStyle element containing a VariablePieChartStyle with startradius and
   * increment attributes, PieSlice children and a Buckets element. Any failure is reported as one
   * generic StyleException. It does not call reset, so buckets get no pie styles until reset or
   * resolveStyles runs.
   */
  public VariablePieChartStyle(Document doc) throws StyleException
  {
    bean  = new VariablePieChartStyleModel();

    try
    {
      Node adn = XMLDOMParser.getSubElement(doc, "AdvancedStyle");
      Node dn = XMLDOMParser.getSubElement(adn, "VariablePieChartStyle");
  
      // Set radius info
      SizeDefinition2D sz = SizeDefinition2D.parse(
                                            XMLDOMParser.getAttribute(dn, "startradius"), 
                                            XMLDOMParser.getAttribute(dn, "increment"));
      // This StyleException is thrown inside the try, so the catch below replaces it with the
      // generic message.
      if(sz == null)
        throw new StyleException("Invalid sizes in VariablePieChart style definition.");
      else {
        ((VariablePieChartStyleModel)bean).setSizes(sz);
      }

      // Set pie slice info
      ArrayList nl = XMLDOMParser.getSubElements(dn, "PieSlice");
      ((VariablePieChartStyleModel)bean).setNumSlices(nl.size());
      // Slices keep the document order of the PieSlice elements, and numSlices equals their count.
      PieSliceInfo[] slices = new PieSliceInfo[nl.size()];
      for(int i=0; i<nl.size(); i++)
      {
        Node n = (Node)nl.get(i);
        PieSliceInfo slice = new PieSliceInfo();
        slice.setName(XMLDOMParser.getAttribute(n, "name"));
        // A missing or unparsable color does not fail the definition; that slice just gets a null
        // color.
        try
        {
          String str = XMLDOMParser.getAttribute(n, "color");
          slice.setColor(StyleUtils.getColor(str));
        }
        catch(Exception e) {
          slice.setColor(null);
        }
        slices[i] = slice;
      }
      ((VariablePieChartStyleModel)bean).setPieSlices(slices);

      // Buckets
      dn = XMLDOMParser.getSubElement(dn, "Buckets");
      // fetchBuckets fills the model's own bucket series, the same series that reset later walks.
      fetchBuckets(dn, bean.getBucketSeries());
    } catch(Exception ex) {
      throw new StyleException("Invalid VariablePieChartStyle style definition.");
    }
  }

  /**
   * Builds the model from parts and calls reset right away, so buckets without a style get their
   * pies at once. numSlices is set only when slices is non-null.
   */
  public VariablePieChartStyle(BucketSeries bucketSeries, PieSliceInfo[] slices, int startRadius, int increment)
  {
    bean = new VariablePieChartStyleModel(bucketSeries);
    ((VariablePieChartStyleModel)bean).setStartRadius(startRadius);
    ((VariablePieChartStyleModel)bean).setIncrement(increment);
    ((VariablePieChartStyleModel)bean).setPieSlices(slices);
    if(slices != null) 
      ((VariablePieChartStyleModel)bean).setNumSlices(slices.length);
    reset();
  }

  /**
   * Gives the copy the model object returned by bean.clone(), instead of the reference this style
   * holds.
   */
  public Object clone()
  {
    VariablePieChartStyle cs = (VariablePieChartStyle)super.clone();
    cs.setModel((StyleModel)bean.clone());
    return cs;
  }

  public StyleModel getModel() {
    return bean;
  }
  
  public void setModel(StyleModel model) {
    if(!(model instanceof VariablePieChartStyleModel))
      throw new IllegalArgumentException("Not a VariablePieChartStyleModel instance.");
    bean = (VariablePieChartStyleModel)model;
  }

  public String getDefinition() {
    return bean.toXMLString();
  }


  /**
   * Walks the buckets in order and gives each one with neither a render style nor a style name a
   * new PieChartStyle, then raises the radius by the increment. Buckets with their own style are
   * skipped and use no increment. For example, with startradius 6, increment 5 and buckets A
   * (none), B (named style) and C (none), A gets radius 6 and C gets 11. All generated pies share
   * the model's slice definitions and radius unit.
   */
  public void reset()
  {
    double startR = ((VariablePieChartStyleModel)bean).getDoubleStartRadius();
    BucketSeries bs = bean.getBucketSeries();
    if(bs != null)
    {
      // Go through each bucket
      for(int i=0; i<bs.size(); i++)
      {
        Bucket b = bs.getBucket(i);
        // Only allow simple pie style definition
        if(b.getRenderStyle() == null && b.getRenderStyleName() == null)
        {
          // Add pie chart style to bucket
          PieChartStyle s = new PieChartStyle(((VariablePieChartStyleModel)bean).getNumSlices(), ((VariablePieChartStyleModel)bean).getPieSlices());
          s.setPieRadius(startR);
          s.setPieRadiusUnit(((VariablePieChartStyleModel)bean).getRadiusUnit());
          b.setRenderStyle(s);

          // Increment the radius
          startR = startR + ((VariablePieChartStyleModel)bean).getDoubleIncrement();
        }
      }
    }
  }




  /**
   * Ignores the cache and the resolved-style table; this only fills buckets through reset and
   * always reports success.
   */
  public boolean resolveStyles(StyleCache cache, Hashtable resolvedStyles) {
    // For VariablePieChartStyle, simply do reset.
    reset();
    return true;
  }


  /**
   * Defers wholly to BucketStyle.
   */
  public int getMaxLegendWidth(Graphics2D g, int width) {
    return super.getMaxLegendWidth(g, width);
  }


  /**
   * A bare point carries no attribute values to choose a bucket, so this overload always throws.
   */
  public void apply(Graphics2D g, float x, float y, StyleModifiers modifiers) 
    throws StyleNotApplicableException 
  {
    throw new StyleNotApplicableException("Cannot apply VariablePieChartStyle to a point without attribute.");
  }

  /**
   * Draws a legend of pies stacked top to bottom, one row per bucket, each centered horizontally
   * in the width of the widest pie. The widest width is taken from the first and last buckets,
   * where reset puts the smallest and largest radii. Modifiers keyed "PIECHART_<index>" can
   * override those radii. Any exception, such as a bucket style that is not a PieChartStyle, ends
   * in the bad-style text.
   */
  public void apply(Graphics2D g, Rectangle2D bounds, StyleModifiers modifiers) 
    throws StyleNotApplicableException 
  {
    double width  = bounds.getWidth();
    double height = bounds.getHeight();

    BucketSeries bs = bean.getBucketSeries();
    int n = bs.size();

    try
    {
      // Find out max width
      int maxW = ((PieChartStyle)bs.getBucket(n-1).getRenderStyle()).getPieRadius()*2;
      int minW = ((PieChartStyle)bs.getBucket(0).getRenderStyle()).getPieRadius()*2;
      // Check if there's any advanced style modifiers
      if(modifiers != null && modifiers instanceof AdvancedStyleModifiers)
      {
        // Overrides for the first and last pies must also apply to the width bounds, or the
        // centering below would use stale radii.
        StyleModifiers m = ((AdvancedStyleModifiers)modifiers).getStyleModifiers("PIECHART_"+(n-1));
        if(m != null && (m instanceof PieChartStyleModifiers))
          maxW = ((PieChartStyleModifiers)m).getPieRadius()*2;
        m = ((AdvancedStyleModifiers)modifiers).getStyleModifiers("PIECHART_0");
        if(m != null && (m instanceof PieChartStyleModifiers))
          minW = ((PieChartStyleModifiers)m).getPieRadius()*2;
      }
      // Guards against the first pie being larger than the last, for example when modifiers shrink
      // the last one.
      maxW = Math.max(maxW, minW);
      // Draw each pie chart
      int h = 0;
      double x = bounds.getMinX();
      // Rows start 2 pixels below the top, and each following row starts 2 pixels below the
      // previous pie.
      double y = bounds.getMinY()+(double)2;
      Rectangle2D s = new Rectangle2D.Float();
      for(int i=0; i<n; i++)
      {
        StyleModifiers curModifiers = null;
        Bucket curB = bs.getBucket(i);
        PieChartStyle curS = (PieChartStyle)curB.getRenderStyle();
        // The slice-name flag is saved and forced on so each legend row shows only the bucket
        // label rather than slice names; it is restored after drawing.
        boolean bLbl = curS.ignoreSliceDescriptionName();
        curS.ignoreSliceDescriptionName(true);
        int curW = curS.getPieRadius() * 2;
        h = curS.getPieRadius() * 2;

        // Check if there's any advanced style modifiers
        if(modifiers != null && modifiers instanceof AdvancedStyleModifiers)
        {
          // A per-bucket modifier replaces this pie's radius for both its width and its row
          // height.
          curModifiers = ((AdvancedStyleModifiers)modifiers).getStyleModifiers("PIECHART_"+(i));
          if(curModifiers != null && (curModifiers instanceof PieChartStyleModifiers))
          {
            curW = ((PieChartStyleModifiers)curModifiers).getPieRadius() * 2;
            h    = ((PieChartStyleModifiers)curModifiers).getPieRadius() * 2;
          }
        }

        // Draw the legend for the current bucket
        x = bounds.getMinX();
        // Centers the pie within the widest width. For example, with maxW 32 and curW 12, the pie
        // shifts right by 10.
        x = x+(maxW-curW)/2.0;
        s.setRect(x, y, width, h);
        // Passes the pie's width as a fraction of the whole legend width.
        drawBucketWithLabel(g, curB, s, (float)(curW/width), (float)0.0, curModifiers);
        // Next bucket
        y += h + 2;

        // Restore ignore slice name flag
        curS.ignoreSliceDescriptionName(bLbl);
      }
    }
    catch(Exception e) {
      // Any failure while drawing the legend leaves this marker in the top-left corner instead.
      g.drawString(" * bad style *", 10, 10);
    }
  }

  public void apply(Graphics2D g, Shape feature, int mapType, StyleModifiers modifiers) 
    throws StyleNotApplicableException 
  {
    // Only a rectangle is treated as legend bounds; other shapes carry no attribute value to pick
    // a bucket.
    if(feature instanceof Rectangle2D)
      apply(g, (Rectangle2D)feature, modifiers);
    else
      throw new StyleNotApplicableException("VariablePieChartStyle not applicable without an attr value.");
  }

  //------------------------------------------------------------------------
  //   Render the style, use fields to value.
  //------------------------------------------------------------------------
  public void apply(Graphics2D g, 
		    Shape s, int mapType, String geodeticID, Point2D offset,
		    ConflictResolver resolver, Field[] fields, StyleModifiers modifiers) 
                         throws StyleNotApplicableException 
  {
    // The fields are the slice values, and their sum selects the bucket. For example, fields 3 and
    // 4.5 give 7.5, so the bucket whose range holds 7.5 supplies the pie. String fields are parsed
    // as numbers, and a non-numeric string aborts with an exception.
    if(fields == null) throw new StyleNotApplicableException("VariablePieChartStyle not applicable without an attr value.");

    // calculate the sum of the fields, since they are in fact the values of the various slices
    double v = 0.0;
    for(int i=0; i<fields.length; i++) {
      if(fields[i].getShortJavaTypeName().equalsIgnoreCase("string"))
        try
        {
          v += Double.parseDouble(fields[i].getString());
        } catch(Exception e) {
          throw new StyleNotApplicableException("VariablePieChartStyle needs numeric attributes.");
        }
      else
        v += fields[i].getDouble();
    }
    // If no bucket style matches the sum, only a console message is printed and nothing is drawn.
    BucketDescription bucket_desc = chooseRenderStyle(new Field(v), modifiers);

    // apply found style
    if(bucket_desc.style != null) {
      // The chosen pie receives all original fields, so each field becomes one slice.
      bucket_desc.style.apply(g, s, mapType, geodeticID, offset, resolver, fields, bucket_desc.styleMods);
    }
    else
      System.out.println("Pie chart style not found for value: "+v);
  }

  public void apply(Graphics2D g, 
		    Shape s, int mapType, String geodeticID, Point2D offset,
		    ConflictResolver resolver, Field[] fields, String[] anames, StyleModifiers modifiers) 
                        throws StyleNotApplicableException 
  {
    // Picks one field per slice by the first n attribute names, in name order; any extra names are
    // ignored. With no names, the fields are forwarded unchanged.
    if(fields == null) throw new StyleNotApplicableException("PieChartStyle not applicable without attribute values.");
    
    int n = ((VariablePieChartStyleModel)bean).getNumSlices();
    if(anames == null)
      apply(g, s, mapType, geodeticID, offset, resolver, fields, modifiers);
    else
    {
      // check to see if enough style data
      if(n < 1) throw new StyleNotApplicableException("VariablePieChartStyle must have at least one slice.");
      // Fewer names than slices would leave slices without a value, so this is rejected before any
      // lookup.
      if(anames.length < n) throw new StyleNotApplicableException("Not enough style columns for VariablePieChartStyle.");

      Field[] nf = new Field[n]; // n number of slice
      for(int i=0; i<n; i++)
      {
        nf[i] = null;
        String name = anames[i];
        // A name with no matching field aborts the whole feature instead of drawing a partial pie.
        nf[i] = Util.getField(name, fields);
        if(nf[i] == null)
          throw new StyleNotApplicableException("Unable to find attribute "+name+" for VariablePieChartStyle.");
      }

      // forward
      apply(g, s, mapType, geodeticID, offset, resolver, nf, modifiers); 
    }
  }

  public void apply(Graphics2D g, 
		    Shape s, int mapType, String geodeticID, Point2D offset,
		    ConflictResolver resolver, Field[] fields, String[] anames, Style defStyle, String[] extraFields, String defStyleName, StyleModifiers modifiers) 
                         throws StyleNotApplicableException 
  {
    // The default style, extra fields and default style name are not used here.
    apply(g, s, mapType, geodeticID, offset, resolver, fields, anames, modifiers);
  }



  public void apply(SVGMap svgMap, float x, float y, StyleModifiers modifiers) 
    throws StyleNotApplicableException 
  {
    // As with the Graphics2D point variant, a point without attributes cannot select a bucket.
    throw new StyleNotApplicableException("Cannot apply VariablePieChartStyle to a point without attribute.");
  }


  /**
   * SVG legend layout: each bucket gets a fixed 9 by 9 symbol rather than a full-size pie, and
   * rows are spaced by the pie's diameter plus 3, with a minimum of 10. For example, a radius of 6
   * gives h 12 and an advance of 15, while a radius of 4 gives h 8 and an advance of 10.
   */
  public void apply(SVGMap svgMap, Rectangle2D bounds, StyleModifiers modifiers) 
    throws StyleNotApplicableException 
  {
    int px = (int)bounds.getCenterX();
    int py = (int)bounds.getCenterY();
    int width = (int)bounds.getWidth();
    int height = (int)bounds.getHeight();

    BucketSeries bs = bean.getBucketSeries();
    int n = bs.size();

    try
    {
      // Draw each pie chart
      int x = px - width/4;
      // The legend starts at the top edge, a quarter of the width left of center.
      int y = py - height/2;
      int yOffset = 0;

      // Find out max height
      int maxH = ((PieChartStyle)bs.getBucket(n-1).getRenderStyle()).getPieRadius()*2;
      // Draw each pie chart
      Rectangle2D s = new Rectangle2D.Float();
      for(int i=0; i<n; i++)
      {
        Bucket curB = bs.getBucket(i);
        PieChartStyle curS = (PieChartStyle)curB.getRenderStyle();
        int curW = curS.getPieRadius() * 2;
        int h    = curS.getPieRadius() * 2;

        int textX = x;
        int textY = y + yOffset + h/2;
        s.setRect(x, y+yOffset, (double)9, (double)9);  // Fixed size for the legend symbol

        // draw
        if(curS != null) curS.apply(svgMap, s, null);

        // Next bucket
        yOffset += (h < 10)? 10: (h+3);

        // The label is placed after yOffset has advanced, so its baseline sits 3 pixels above the
        // next row. Its x is half the largest pie diameter plus 2 to the right of the symbol's
        // left edge.
        String lbl = curB.getBucketLabel();
        if(lbl != null) {
          int lx = x + maxH/2 + 2;
          int ly = y + yOffset - 3;
          svgMap.drawText(lbl, (double)lx, (double)ly, 0.0, new Font("Dialog", Font.PLAIN, 10), Color.black);    // NLS-OK
        }
      }
    }
    catch(Exception e) {
      // Any failure while drawing the SVG legend leaves this marker near the top-left corner.
      svgMap.drawText(" * bad style *", (double)10, (double)10, 0.0, new Font("Dialog", Font.PLAIN, 10), Color.black);    // NLS-OK
    }
  }


  //--------------------------------------------------------------------------
  //   Draw the pie at the geometry center.
  //--------------------------------------------------------------------------
  public void apply(SVGMap svgMap,
		    Shape s, int mapType, String geodeticID, Point2D offset,
		    ConflictResolver resolver, Field[] fields, StyleModifiers m) 
                                              throws StyleNotApplicableException
  {
    // Determine offset
    if(offset == null && s == null) return;
    // With no offset given, the pie is centered on the shape's bounding box; with neither shape
    // nor offset there is nothing to place. A null fields array also returns silently here, unlike
    // the Graphics2D path, which throws.
    if(offset == null) {
      Rectangle2D r = s.getBounds2D();;
      offset = new Point2D.Double(r.getCenterX(), r.getCenterY());
    }
       
    if(fields == null) return;

    // calculate the sum of the fields, since they are in fact the values of the various slices
    double v = 0.0;
    for(int i=0; i<fields.length; i++) {
      if(fields[i].getShortJavaTypeName().equalsIgnoreCase("string"))
	try
	{
	  v += Double.parseDouble(fields[i].getString());
	} catch(Exception e) {
	  throw new StyleNotApplicableException("VariablePieChartStyle needs numeric attributes.");
	}
      else
	v += fields[i].getDouble();
    }
    // Here the bucket comes from chooseStyle on the summed value, and the modifiers are not
    // consulted. The cast assumes the matched bucket holds a PieChartStyle.
    PieChartStyle ps = (PieChartStyle)chooseStyle(new Field(v));
    if(ps == null)
    {
      // Only the first field appears in this message, even when several were summed.
      System.out.println("cannot find a suitable variable pie chart style based on your values ["+fields[0]+"].");
      return;
    }

    // All fields are passed on as slices, and null replaces the style modifiers.
    ps.apply(svgMap, s, mapType, geodeticID, offset, resolver, fields, null);
  }

  public void apply(SVGMap svgMap, 
		    Shape s, int mapType, String geodeticID, Point2D offset,
		    ConflictResolver resolver, Field[] fields, String[] anames, StyleModifiers modifiers) 
                                                                                  throws StyleNotApplicableException 
  {
    // Uses the same field selection as the Graphics2D overload: the first n names map to slice
    // fields in order, and null names forward the fields as they are.
    if(fields == null) throw new StyleNotApplicableException("VariablePieChartStyle not applicable without an attribute value.");

    if(anames == null)
      apply(svgMap, s, mapType, geodeticID, offset, resolver, fields, modifiers);
    else
    {
      int n = ((VariablePieChartStyleModel)bean).getNumSlices();
      // Check to see if enough style data
      if(n < 1) throw new StyleNotApplicableException("VariablePieChartStyle must have at least one slice.");
      if(anames.length < n) throw new StyleNotApplicableException("Not enough style columns for VariablePieChartStyle.");

      // one column per slice
      Field[] nf = new Field[n];
      for(int i=0; i<n; i++)
      {
        nf[i] = null;
        String name = anames[i];
        nf[i] = Util.getField(name, fields);
        if(nf[i] == null)
          throw new StyleNotApplicableException("Unable to find column "+name+" for VariablePieChartStyle.");
      }

      // forward
      apply(svgMap, s, mapType, geodeticID, offset, resolver, nf, modifiers); 
    }
  }


  public String applyToSVG(SVGMap map, Shape s, int mapType, Field[] fields, 
                           Rectangle2D cbox, String encodingName, Style defStyle, 
                           String defStyleName, double defZ, boolean bPoint, 
                           String className, StyleModifiers modifiers) throws StyleNotApplicableException 
  {
    // encodingName fills the geodetic ID argument, and the offset and resolver are null, so the
    // pie is centered on the shape's bounds. The drawing goes straight into the map, and the
    // return value is always null.
    apply(map, s, mapType, encodingName, null, null, fields, modifiers);
    return null;
  }


  public String applyToSVG(SVGMap map, Shape s, int mapType, Field[] fields, 
                           Rectangle2D cbox, String encodingName, Style defStyle, 
                           String defStyleName, double defZ, boolean bPoint, 
                           String className, String[] anames, StyleModifiers modifiers) throws StyleNotApplicableException 
  {
    // Selects one field per slice by attribute name, exactly as the apply overloads do, before
    // forwarding.
    if(fields == null) throw new StyleNotApplicableException("PieChartStyle not applicable without attribute values.");
    
    int n = ((VariablePieChartStyleModel)bean).getNumSlices();
    if(anames == null)
      return applyToSVG(map, s, mapType, fields, cbox, encodingName, defStyle, defStyleName, defZ, bPoint, className, modifiers);
    else
    {
      // Check to see if enough style data
      if(n < 1) throw new StyleNotApplicableException("VariablePieChartStyle must have at least one slice.");
      if(anames.length < n) throw new StyleNotApplicableException("Not enough style columns for VariablePieChartStyle.");

      Field[] nf = new Field[n]; // n number of slice
      for(int i=0; i<n; i++)
      {
        nf[i] = null;
        String name = anames[i];
        nf[i] = Util.getField(name, fields);
        if(nf[i] == null)
          throw new StyleNotApplicableException("Unable to find attribute "+name+" for VariablePieChartStyle.");
      }

      // Forward
      return applyToSVG(map, s, mapType, nf, cbox, encodingName, defStyle, defStyleName, defZ, bPoint, className, modifiers); 
    }
  }


  public String applyToSVG(SVGMap map, Shape s, int mapType, Field[] fields, 
                           Rectangle2D cbox, String encodingName, Style defStyle, 
                           String defStyleName, double defZ, boolean bPoint, 
                           String className, String[] anames, Style extraStyle, 
                           String[] extraStyleFields, String extraStyleName, 
                           StyleModifiers modifiers) throws StyleNotApplicableException {
    // The extra style, its fields and its name are not used; only the slice attribute names
    // matter.
    return applyToSVG(map, s, mapType, fields, cbox, encodingName, defStyle, defStyleName, defZ, bPoint, 
                      className, anames, modifiers);
  }

  /**
   * No properties are exposed, so every name yields null.
   */
  public Object getPropertyValue(String propName) {
    return null;
  }


}
