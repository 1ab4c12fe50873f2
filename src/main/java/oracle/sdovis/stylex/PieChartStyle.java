package oracle.sdovis.stylex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.stylex.PieChartStyleModel;
import oracle.mapviewer.share.stylex.PieSliceInfo;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.LabelHelper;
import oracle.sdovis.SRS;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.charts.piechart.PieChart;
import oracle.sdovis.charts.types.PieSliceDesc;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleColor;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.RectArray;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * PieChartStyle renders attribute values of a feature as a pie chart.
 * Each slice of the pie corresponds to one attribute value; the name and
 * color of each slice are taken from the style definition.
 */
public class PieChartStyle implements AdvancedStyle {

    private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
    private boolean ignoreSliceDescName = false;//when generating pie chart, ignore any slice description name

    private PieChartStyleModel bean;
    
    /**
     * Default constructor.
     */
    public PieChartStyle() {
        bean = new PieChartStyleModel();
    }
    
    /**
     * Constructor.
     * @param model style model
     */
    public PieChartStyle(StyleModel model) {
        setModel(model);
    }

    /**
     * Constructor
     * @param numSlices default num of slices
     * @param slices pie slice info such as name and color of a slice.
     */
    public PieChartStyle(int numSlices, PieSliceInfo[] slices) {
        bean = new PieChartStyleModel(numSlices, slices);
    }

    /**
     * Constructs a PieChartStyle object from its DOM definition.
     * @param styleDefn is the DOM definition of the style
     */
    public PieChartStyle(Document styleDefn) throws oracle.sdovis.style.StyleException {

        // Any failure inside, including a missing or invalid pieradius, is rethrown as the same
        // generic StyleException, and the original cause is dropped.
        bean = new PieChartStyleModel();
        try {
            Node asNode = XMLDOMParser.getSubElement(styleDefn, "AdvancedStyle");
            Node pcsNode = XMLDOMParser.getSubElement(asNode, "PieChartStyle");
            String ps = XMLDOMParser.getAttribute(pcsNode, "pieradius");
            SizeDefinition size = SizeDefinition.parse(ps); 
            if(size == null)
                throw new StyleException("Invalid pie radius size in PieChartStyle definition.");
            bean.setPieRadiusSize(size);
            bean.setPieRadiusUnit(size.getUnit());
            
            ArrayList sliceList = XMLDOMParser.getSubElements(pcsNode, "PieSlice");
            // The slice count is taken from the number of PieSlice elements, so count and array
            // length agree for parsed styles.
            bean.setNumSlices(sliceList.size());
            PieSliceInfo[] slices = new PieSliceInfo[sliceList.size()];
            for(int i = 0; i < sliceList.size(); i++ ) {
                Node sliceNode = (Node)sliceList.get(i);
                String name = XMLDOMParser.getAttribute(sliceNode, "name");
                PieSliceInfo slice = new PieSliceInfo();
                slice.setName(name);
                try {
                    // A missing or unparseable color leaves the slice color null; the name may
                    // also be null.
                    String cs = XMLDOMParser.getAttribute(sliceNode, "color");
                    slice.setColor(StyleUtils.getColor(cs));
                } catch(Exception e) {
                    //its valid to have no color
                    slice.setColor(null);
                }
                slices[i] = slice;
            }
            bean.setPieSlices(slices);
        } catch (Exception e) {
            throw new StyleException("Invalid PieChartStyle definition.");
        }
    }
    
    /**
     * Returns a copy of this style with a cloned model.
     */
    @Override
    public Object clone() {
        try {
            PieChartStyle st = (PieChartStyle)super.clone();
            // super.clone shares the model, so the copy gets its own cloned model and changes to
            // one style's slices don't reach the other.
            st.setModel((StyleModel) bean.clone());
            return st;
        } catch (CloneNotSupportedException e) {
            // this should never happen since we are cloneable
            throw new InternalError(e.toString());
        }
    }

    public String getDefinition() {
        return bean.toXMLString();
    }
    
    /**
     * Gets the radius of this pie in int.
     */
    public int getPieRadius() {
        return bean.getPieRadius();
    }

    /**
     * Gets the radius of this pie in double.
     */
    public double getDoublePieRadius() {
        return bean.getDoublePieRadius();
    }

    /**
     * Sets the radius of the pie.
     * @param rad The radius of the pie.
     */
    public void setPieRadius(int rad) {
        bean.setPieRadius(rad);
    }

    /**
     * Sets the radius of the pie as double.
     * @param rad The radius of the pie.
     */
    public void setPieRadius(double rad) {
        bean.setPieRadius(rad);
    }
    
    /**
     * Sets the unit for the pie radius size. 
     * @param unit the unit name, e.g. px or km
     */
    public void setPieRadiusUnit(String unit) {
        bean.setPieRadiusUnit(unit);
    }
    
    /**
     * Gets the size unit for the pie radius.
     * @return the size unit, e.g. px or km
     */
    public String getPieRadiusUnit() {
        return bean.getPieRadiusUnit();
    }

    /**
     * Returns the number of slices per pie chart.
     * @see #setNumSlices
     */
    public int getNumSlices() {
        return bean.getNumSlices();
    }

    /**
     * Sets the number of slices for each pie chart.
     */
    public void setNumSlices(int num) {
        bean.setNumSlices(num);
    }

    /**
     * Returns the maximum length of legend labels (i.e. slice names) needed for this style.
     * @param g graphics context
     * @param fontsize font size
     */
    public int getMaxLegendWidth(Graphics2D g, int fontsize) {
        int gw = 0;
        int maxW = 0;
        //use serif for better visibility scaled down
        Font font = new Font("Serif", Font.PLAIN, fontsize);
        FontRenderContext frc = null;

        PieSliceInfo[] slices = bean.getPieSlices();
        if(g == null) {
            // Without a graphics context, widths are measured with an identity transform,
            // antialiasing on and fractional metrics off.
            frc = new FontRenderContext(null, true, false);
        } else {
            frc = g.getFontRenderContext();
        }
            
        // The slices array must hold at least getNumSlices entries. Null or empty names are
        // skipped, so the result is 0 when no slice has a name.
        for (int i = 0; i < getNumSlices(); i++) {
            String name = slices[i].getName();
            if(name == null || name.length() == 0)
                continue;
            // Widths are truncated to whole pixels.
            gw = (int) (font.getStringBounds(name, frc).getWidth());
            if (gw > maxW)
                maxW = gw;
        }

        return maxW;
    }

    /**
     * Does nothing.
     */
    public boolean resolveStyles(StyleCache cache, Hashtable parameters) {
        // Nothing needs resolving, so false is always returned.
        return false;
    }

    public StyleModel getModel() {
        return bean;
    }

    public void setModel(StyleModel model) {
        // Any other model type is rejected, so bean always holds a PieChartStyleModel.
        if(!(model instanceof PieChartStyleModel))
            throw new IllegalArgumentException("Not a PieChartStyleModel instance.");
        bean = (PieChartStyleModel)model;
    }
    
    public void apply(Graphics2D g2, float x, float y, StyleModifiers smods) throws StyleNotApplicableException {
        // A bare point carries no values or size to chart, so this form always throws.
        throw new StyleNotApplicableException("PieChartStyle not applicable to a point.");
    }

    /**
     * Draws a sample pie chart into the given rectangle.
     */
    public void apply(Graphics2D g2, Rectangle2D r, StyleModifiers smods) throws StyleNotApplicableException {
        //the colors should be taken from the bean.slice.color
        //the labels should be taken from bean.slice.name

        AffineTransform at = g2.getTransform();
        // The sample gives every slice the same weight of 25, so the legend pie shows equal slices
        // whatever the data. Errors are logged, and the transform is restored afterward in both
        // cases.
        try {
            int startX = (int)r.getMinX();
            int startY = (int)r.getMinY();
            int numSlices = bean.getNumSlices();
            //populate the Pie Slices
            PieSliceInfo[] slices = bean.getPieSlices();
            PieSliceDesc[] dsc = new PieSliceDesc[numSlices];
            for(int i = 0; i < numSlices; i++ ) {
                // When names are ignored, slices are drawn unlabeled.
                if(!ignoreSliceDescName)
                    dsc[i] = new PieSliceDesc(slices[i].getName(), 25);
                else
                    dsc[i] = new PieSliceDesc(null, 25);
                dsc[i].setBackground(slices[i].getColor());
            }
            //create the pie chart
            PieChart chart = new PieChart();
            chart.setSize((int)r.getWidth(), (int)r.getHeight());
            chart.setBackground(null);
            chart.setBackgroundRectOff();
            chart.setSeries(dsc);
            if(!this.ignoreSliceDescName) //only needed when slice names are shown
                chart.setLastWordNewline();
            // Zero borders let the pie use the whole rectangle.
            chart.setBorderLeft(0);
            chart.setBorderRight(0);
            chart.setBorderTop(0);
            chart.setBorderBottom(0);

            //offset the X,Y location
            g2.translate(startX, startY);
            //offer the g2d to the ChartObject
            chart.drawBuffer(g2);
        } catch (Exception e) {
            //print a warning since something is wrong
            log.log(Level.WARNING, e.getMessage(), e);
        }
        //reset the Graphics transformation because the ChartObject may have modified the transformation
        g2.setTransform(at);
    }

    public void apply(Graphics2D g2, Shape shape, int gtype, StyleModifiers smods)
                                    throws StyleNotApplicableException {
        // Only a rectangle gets the sample pie; any other shape needs attribute values.
        if(shape instanceof Rectangle2D)
            apply(g2, (Rectangle2D)shape, smods);
        else
            throw new StyleNotApplicableException("PieChartStyle not applicable without values.");
    }

    /**
     * Renders a pie chart at the given location using the given value fields.
     * If no location is given, a location inside the area shape is searched for.
     */
    public void apply(Graphics2D g2, Shape shape, int gtype, String annoText, 
                    Point2D location, ConflictResolver rectCache, 
                    Field[] valueFields, StyleModifiers smods)
        throws StyleNotApplicableException {

        // This is the diameter. Modifiers from convertToPixelSize replace the model radius, so a
        // radius of 10 gives 20 px. A diameter below 1 draws and reserves nothing.
        int size = (int) (bean.getPieRadius()*2);
        if (smods != null && smods instanceof PieChartStyleModifiers)
            size = ((PieChartStyleModifiers) smods).getPieRadius()*2;
        if(size < 1)
            return;
        int hsize = size;
        if(location == null) {
            // only area geometries get a computed location
            if(gtype != 3 && gtype != 7)
               return;
            //area feature
            float ret[] = LabelHelper.findLoc4RectInPolygon(
                             shape, 5, 5,
                              (RectArray) rectCache,
                              true,
                              false,
                              null);
            // If no place inside the polygon is found, location stays null and the pie is skipped
            // after the values are checked.
            if(ret != null) {
                location = new Point2D.Float(ret[0],ret[1]);
            }
        }
        int xpos;
        int ypos;
        if(location != null && rectCache != null) {
            // The pie's square is reserved in rectCache before the values are read, so the space
            // stays taken even if the values then prove invalid and nothing is drawn. For location
            // (100,50) and size 20, the reserved box is (90,40,20,20); size/2 is integer division,
            // so size 21 also gives an offset of 10.
            rectCache.insert(location.getX()-size/2, location.getY()-hsize/2, size, hsize);
        }
        int numSlices = bean.getNumSlices();
        // Only the first numSlices fields are used, in order; extra fields are ignored. Too few
        // fields logs a warning and draws nothing.
        if(valueFields == null || valueFields.length < numSlices) {
            log.warning("Insufficient attribute fields for the given pie chart style.");
            return;
        }
        double[] values = new double[numSlices];
        try {
            for(int i = 0; i < numSlices; i++ ) {
                // String fields are parsed as numbers. One non-numeric value aborts the whole pie,
                // not just its slice.
                if(valueFields[i].getShortJavaTypeName().equalsIgnoreCase("string"))
                    values[i] = Double.parseDouble(valueFields[i].getString());
                else
                    values[i] = valueFields[i].getDouble();
            }
        } catch(Exception e) {
            log.warning("invalid (type of) values for PieChartStyle.");
            return;
        }

        // Checked after the values so that bad values are still logged when no location exists.
        if(location == null)
            return;

        xpos = (int)location.getX();
        ypos = (int)location.getY();

        //populate the Pie Slices
        PieSliceInfo[] slices = bean.getPieSlices();
        PieSliceDesc[] dsc = new PieSliceDesc[numSlices];
        for(int i = 0; i < numSlices; i++ ) {
            dsc[i] = new PieSliceDesc(null, values[i]);
            //use the default slice colors defined in the style
            dsc[i].setBackground(slices[i].getColor());
        }
        //create the pie chart
        PieChart chart = new PieChart();
        int assoc_pie_size = (int) (bean.getPieRadius()*2);
        if (smods != null && smods instanceof PieChartStyleModifiers) {
            assoc_pie_size = ((PieChartStyleModifiers) smods).getPieRadius()*2;
        }
        chart.setSize(assoc_pie_size, assoc_pie_size);
        chart.setBackground(null);
        chart.setBackgroundRectOff();
        chart.setBorderLeft(0);
        chart.setBorderRight(0);
        chart.setBorderTop(0);
        chart.setBorderBottom(0);

        //offer the g2 to the ChartObject
        AffineTransform at = g2.getTransform();
        try {
            chart.setSeries(dsc);
            //center the pie chart on the location
            g2.translate(xpos-assoc_pie_size/2, ypos-assoc_pie_size/2);
            chart.drawBuffer(g2);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        //reset the Graphics transformation because the ChartObject may have modified the transformation
        g2.setTransform(at);
    }
    
    /**
     * Renders a pie chart whose slice values are taken from the named attributes.
     * @param g2
     * @param shape
     * @param gtype the geometry type
     * @param annoText
     * @param location
     * @param rectCache
     * @param valueFields
     * @param styleFields the attribute names, in the order of the slices
     * @param smods
     * @throws StyleNotApplicableException
     */
    public void apply(Graphics2D g2, Shape shape, int gtype,
                      String annoText, Point2D location,
                      ConflictResolver rectCache, Field[] valueFields,
                      String[] styleFields, StyleModifiers smods)
                                    throws StyleNotApplicableException {
        // A null valueFields throws here, while the positional form only logs and returns when
        // given too few fields.
        if (valueFields == null)
            throw new StyleNotApplicableException("PieChartStyle not applicable without attribute values.");
        
        int numSlices = bean.getNumSlices();
        if (styleFields == null) { // simple case
            apply(g2, shape, gtype, annoText, location, rectCache, valueFields, smods);
            return;
        } else {
            if(numSlices < 1)
                throw new StyleNotApplicableException("PieChartStyle must have at least one slice.");
            if(styleFields.length < numSlices)
                throw new StyleNotApplicableException("Not enough style columns for PieChartStyle.");
        }
            
        Field[] actualFields = new Field[numSlices];
        // This reorders the fields by name: actualFields[i] is the field named styleFields[i].
        // Names beyond numSlices are ignored.
        for (int i = 0; i < numSlices; i++) {
            actualFields[i] = null;
            String sn = styleFields[i];
            actualFields[i] = Util.getField(sn, valueFields);
            if(actualFields[i] == null) //this shouldn't happen, just a verification
                throw new StyleNotApplicableException("Unable to find attribute "+sn+" for PieChartStyle.");
        }
        
        apply(g2, shape, gtype, annoText, location, rectCache, actualFields, smods);
    }
    
    /**
     * Renders a pie chart; the style and color arguments are not used.
     * @param g2
     * @param shape
     * @param annoType
     * @param annotateValue
     * @param location the annotation target location
     * @param rectCache
     * @param valueFields the value fields of the target features themselves
     * @param annotateAttrs the attribute names for the slices
     * @param st
     * @param colorFields
     * @param colorRule
     * @param smods
     * @throws StyleNotApplicableException
     */
    public void apply(Graphics2D g2, Shape shape, int annoType,
                      String annotateValue, Point2D location,
                      ConflictResolver rectCache, Field[] valueFields,
                      String[] annotateAttrs, Style st, String[] colorFields,
                      String colorRule, StyleModifiers smods)
                                    throws StyleNotApplicableException {
        // st, colorFields and colorRule do not affect the rendering.
        if (annotateAttrs == null) { // simple pie chart form.
            apply(g2, shape, annoType, annotateValue,
                  location, rectCache, valueFields, smods);
        } else {
            apply(g2, shape, annoType, annotateValue,
                  location, rectCache, valueFields,
                  annotateAttrs, smods);
        }
    }

    /**
     * Does nothing.
     */
    public void apply(SVGMap map, float x, float y, StyleModifiers smods) throws StyleNotApplicableException {
    }

    public void apply(SVGMap map, Rectangle2D r, StyleModifiers smods) throws StyleNotApplicableException {
        try {
            int startX = (int)r.getMinX();
            int startY = (int)r.getMinY();
            //populate the Pie Slices
            int numSlices = bean.getNumSlices();
            int totalWidth = (int)r.getWidth();
            int totalHeight = (int)r.getHeight();
            int xpos = startX;
            int ypos = startY;
            // Draws a vertical swatch list rather than a pie. For a 100x60 rectangle with 3
            // slices, rows are 20 high, swatches 20 wide, and labels sit at x 23 with baselines
            // 17, 37 and 57. Zero slices divides by zero and the catch writes the error text
            // instead.
            int slice_height = totalHeight / numSlices;
            PieSliceInfo[] slices = bean.getPieSlices();
            Rectangle2D rect = new Rectangle2D.Float();
            for(int i = 0; i < numSlices; i++ ) {
                Color c = slices[i].getColor();
                StyleColor fill_style = new StyleColor(c, Color.BLACK);
                int x = xpos + (int)(totalWidth * 0.1);
                int y = ypos + (i * slice_height) + (slice_height / 2);
                int width = (int)(totalWidth * 0.2);
                int height = slice_height;
                rect.setRect(xpos, ypos + (i * slice_height), width, height); 
                fill_style.apply(map, rect, null);
                
                String text = slices[i].getName();
                if (text != null) {
                    map.drawText(text, (int)(startX + totalWidth * 0.2 + 3), ypos + (slice_height * i) + slice_height - 3, 0, new Font("Dialog", Font.PLAIN, 10), Color.black);
                }
            }
        }
        catch (Exception e) {
            map.drawText(" * bad style *", 10, 10, 0.0, new Font("Dialog", Font.PLAIN, 10), Color.black);
        }
    }

    public void apply(SVGMap map, Shape shape, int geometryType, String annoText, Point2D location, 
        ConflictResolver rectCache, Field[] valueFields, StyleModifiers smods) 
                  throws StyleNotApplicableException {
      int x = 0;
      int y = 0;
      if (location != null) {
          x = (int)location.getX();
          y = (int)location.getY();
      }
      else { //try using shape.getBounds();
          // Without a location the pie goes at the center of the shape's bounding box; no free
          // spot is searched and rectCache is not used.
          x = (int)shape.getBounds().getCenterX();
          y = (int)shape.getBounds().getCenterY();
      }

      int numSlices = bean.getNumSlices();
      PieSliceInfo[] slices = bean.getPieSlices();

      double[] values = new double[numSlices];
      Color[] colors = new Color[numSlices];
      String[] labels = new String[numSlices];
      try {
          // Any failure reading values, including a null or too short valueFields, is caught here:
          // a warning is logged and no pie is drawn.
          for(int i = 0; i < values.length && i < numSlices;  i++ ) {
              if(valueFields[i].getShortJavaTypeName().equalsIgnoreCase("string"))
                  values[i] = Double.parseDouble(valueFields[i].getString());
              else
                  values[i] = valueFields[i].getDouble(); 
              colors[i] = slices[i].getColor();
              labels[i] = slices[i].getName();
              // Blank or whitespace-only slice names are passed on as null labels.
              if (labels[i] != null && labels[i].trim().length() == 0) {
                  labels[i] = null;
              }
          }
      }
      catch(Exception e) {
          log.warning("invalid (type of) values for PieChartStyle.");
          return;
      }
      int size  = bean.getPieRadius()*2;
      
      if (smods != null && smods instanceof PieChartStyleModifiers) {
          size = ((PieChartStyleModifiers) smods).getPieRadius()*2;
      }
      map.drawPieChart(x, y, size, values, colors, labels);
    }

    public void apply(SVGMap map, Shape shape, int annoType, String annotateValue,
                Point2D location, ConflictResolver rectCache, Field[] valueFields,
                String[] annotateAttrs, StyleModifiers smods) throws StyleNotApplicableException {
        if (valueFields == null)
            throw new StyleNotApplicableException("PieChartStyle not applicable without attribute values.");

        int numSlices = bean.getNumSlices();
        if (annotateAttrs == null) { // simple case
            apply(map, shape, annoType, annotateValue, location, rectCache, valueFields, smods);
            return;
        } else {
            if(numSlices < 1) {
                throw new StyleNotApplicableException("PieChartStyle must have at least one slice.");
            }
            if(annotateAttrs.length < numSlices) {
                throw new StyleNotApplicableException("Not enough style columns for PieChartStyle.");
            }                                                          
        }
        Field[] actualFields = new Field[numSlices];
        for (int i = 0; i < numSlices; i++) {
            actualFields[i] = null;
            String sn = annotateAttrs[i];
            // Same name-to-slice mapping as the Graphics2D form; a missing name throws instead of
            // drawing.
            actualFields[i] = Util.getField(sn, valueFields);
            if(actualFields[i] == null) {
                throw new StyleNotApplicableException("Unable to find attribute "+sn+" for PieChartStyle.");
            }
        }
        apply(map, shape, annoType, annotateValue, location, rectCache, actualFields, smods);
    }    

    public String applyToSVG(SVGMap map, Shape fillShape, int geometryType, Field[] fieldValues,
                            Rectangle2D extent, String annotation, Style annotationStyle,
                            String annotationParam, double scaleFactor, boolean fixedSize,
                            String classes, StyleModifiers smods) throws StyleNotApplicableException {
        // No location or rectCache is passed, so the pie sits at the center of the shape's bounds.
        // The result is always null.
        apply(map, fillShape, geometryType, annotation, null, null, fieldValues, smods);
        return null;
    }

    public String applyToSVG(SVGMap map, Shape fillShape, int geometryType, Field[] fieldValues,
                            Rectangle2D extent, String annotation, Style annotationStyle,
                            String annotationParam, double scaleFactor, boolean fixedSize,
                            String classes, String[] annotateAttrs, StyleModifiers smods)
                                    throws StyleNotApplicableException {

        if(fieldValues == null)
            throw new StyleNotApplicableException("PieChartStyle not applicable without attribute values.");

        int numSlices = bean.getNumSlices();
        if(annotateAttrs == null) {
            return applyToSVG(map, fillShape, geometryType, fieldValues, extent, annotation, annotationStyle,
                          annotationParam, scaleFactor, fixedSize, classes, smods);
        } else {
            if(numSlices < 1) {
                throw new StyleNotApplicableException("PieChartStyle must have at least one slice.");
            }
            if(annotateAttrs.length < numSlices) {
                throw new StyleNotApplicableException("Not enough style columns for PieChartStyle.");
            }
        }
        Field[] actualFields = new Field[numSlices];
        for (int i = 0; i < numSlices; i++) {
            actualFields[i] = null;
            String sn = annotateAttrs[i];
            actualFields[i] = Util.getField(sn, fieldValues);
            if(actualFields[i] == null) {
                throw new StyleNotApplicableException("Unable to find attribute "+sn+" for PieChartStyle.");
            }
        }
        return applyToSVG(map, fillShape, geometryType, actualFields, extent, annotation, annotationStyle,
                        annotationParam, scaleFactor, fixedSize, classes, smods);
    }

    /**
     * Renders this style into the SVG map, using <code>annotateStyles</code>
     * as the attribute names for the slices.
     * @param map SVGMap
     * @param shape the shape to be filled
     * @param geometryType the geometry type of the shape
     * @param fieldValues the field values of the current shape
     * @param extent the extent of the map rendering request
     * @param annotation annotation
     * @param annotationStyle annotation style
     * @param annotationParam annotation parameter
     */
    public String applyToSVG(SVGMap map, Shape shape, int geometryType, Field[] fieldValues, Rectangle2D extent,
                    String annotation, Style annotationStyle,
                    String annotationParam, double scaleFactor, boolean fixedSize, String classes, 
                    String[] annotateAttrs, Style styleStyle, String[] annotateStyles, String colorRule, 
                    StyleModifiers smods)
                            throws StyleNotApplicableException {
        // annotateStyles supply the slice attribute names; annotateAttrs, styleStyle and colorRule
        // are not used.
        return applyToSVG(map, shape, geometryType, fieldValues, extent, annotation, annotationStyle,
                        annotationParam, scaleFactor, fixedSize, classes, annotateStyles, smods);
    }

    
    /**
     * No properties are exposed; every key yields null.
     */
    public Object getPropertyValue(String key) {
        return null;
    }
    
    public boolean ignoreSliceDescriptionName() {
        return ignoreSliceDescName;
    }

    public void ignoreSliceDescriptionName(boolean ignore) {
        ignoreSliceDescName = ignore;
    }

    /**
     * @inheritDoc
     */
    public StyleModifiers convertToPixelSize(VisContext context) {
        // Pixel units need no scaling; returning null makes the apply methods fall back to the
        // radius in the model.
        if (isPixelUnit(bean.getPieRadiusUnit())) {
            return null;
        }
        
        PieChartStyleModifiers smods = new PieChartStyleModifiers();
        // Conversion happens only for a partial query window of nonzero size. At full extent or
        // with no context, the returned modifiers get no radius set here.
        if(context != null && !Util.isFullExtent(context.getQueryWindow().getMinX(), context.getQueryWindow().getMinY(),
                                context.getQueryWindow().getMaxX(), context.getQueryWindow().getMaxY()) &&
                                        (context.getQueryWindow().getWidth() != 0 || context.getQueryWindow().getHeight() != 0)) {
            Rectangle2D db = context.getDeviceWindow();
            Rectangle2D qr = context.getQueryWindow();
            //compute horizontal scale factor
            double dx = qr.getWidth() / db.getWidth();
            // Only the vertical ground-per-pixel ratio is used to scale the radius. For a
            // conversion factor of 1000, a radius of 2 and dy of 10, dist is 2000 and the pixel
            // radius is (int)(200 + 0.5) = 200.
            double dy = qr.getHeight() / db.getHeight();
            Double scale = null;
            if (bean.getPieRadiusUnit() != null) {
                // An unknown unit yields no factor, so no radius is set on the modifiers.
                scale = SRS.getDistanceConversionFactor(bean.getPieRadiusUnit());
            } 
            if (isPixelUnit(bean.getPieRadiusUnit())) {
                smods.setPieRadius(bean.getPieRadius());
            } else if (scale != null) {
                double dist = bean.getDoublePieRadius() * scale.doubleValue();
                if (context.getSrs() != null && context.getSrs().isGeodetic()) {
                    // For a geodetic SRS the ground distance goes through SphereCG.convertRadius
                    // before the division, evaluated at 0,0 rather than at the map location.
                    smods.setPieRadius((int)(SphereCG.convertRadius(0, 0, dist)/dy + 0.5));
                } else {
                    smods.setPieRadius((int)(dist/dy + 0.5));
                }
            }
        } else {
            if (isPixelUnit(bean.getPieRadiusUnit())) {
                smods.setPieRadius(bean.getPieRadius());
            }            
        }
        return smods;
    }
    
    private boolean isPixelUnit(String unit) {
        // A null unit counts as pixels, and so does pt, with no point-to-pixel scaling.
        if (unit == null || unit.equalsIgnoreCase("px") || unit.equalsIgnoreCase("pt")) {
            return true;
        } else {
            return false;
        }
    }
}
