/*
 * Holds a heat map style's settings in a HeatMapStyleModel, filled either from a given model or by
 * parsing an XML definition under AdvancedStyle/HeatMapStyle. The XML constructor reads color
 * stops with optional step count and alpha, a required spot light radius, an optional grid sample
 * factor and a container theme name, and turns any failure into a StyleException.
 * convertToPixelSize turns a ground-distance radius into pixels for the current view, and returns
 * null when the radius is already in pixel units. Of the drawing methods, only the Graphics2D
 * rectangle overload of apply paints anything: a legend strip of the color gradient.
 */
package oracle.sdovis.stylex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.stylex.HeatMapStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SRS;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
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
 * The style class for the MapViewer's heat map style.
 *
 */
public class HeatMapStyle implements AdvancedStyle
{
    private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
    
    /**
     * The style's settings, read by every getter and drawing method; setModel and both
     * constructors replace it.
     */
    HeatMapStyleModel bean;
    
    /**
     * The width is fixed at 250 whatever the graphics context or height.
     */
    public int getMaxLegendWidth(Graphics2D g2d, int height)
    {
        return 250; 
    }

    public StyleModel getModel() {
        return bean;
    }

    public void setModel(StyleModel bean) {
        // A model of any other type fails this cast with a ClassCastException.
        this.bean = (HeatMapStyleModel) bean;
    }

    /**
     * Construct a <code>HeatMapStyle</code> from its bean.
     * 
     * @param bean
     */
    public HeatMapStyle(StyleModel bean)
    {
        setModel(bean);
    }
    
    /**
     * The constructor for <code>HeatMapStyle</code>.
     * 
     * @param definitionDoc the XML Document that defines the style
     * @throws StyleException 
     */
    public HeatMapStyle(Document definitionDoc) throws StyleException
    {
        // Created before parsing so that optional values left unparsed keep the model's defaults.
        bean = new HeatMapStyleModel();
        try
        {
            Node subNode = XMLDOMParser.getSubElement(definitionDoc, "AdvancedStyle");
            subNode = XMLDOMParser.getSubElement(subNode, "HeatMapStyle");
            
            Node element = XMLDOMParser.getSubElement(subNode, "color_stops");
            String numStepsStr = XMLDOMParser.getAttribute(element, "num_steps");
            try 
            {
                // A non-numeric or missing value throws here and is swallowed, so the model's
                // default step count stays.
                int numSteps = Integer.parseInt(numStepsStr);
                bean.setNumSteps(numSteps);
            }
            catch (Exception ex)
            {
                // use default number of steps
            }
        
            String alphaStr = XMLDOMParser.getAttribute(element, "alpha");
            try 
            {
                // As with num_steps, a bad alpha leaves the default in place rather than failing
                // the definition.
                int alpha = Integer.parseInt(alphaStr);
                bean.setAlpha(alpha);
            }
            catch (Exception ex)
            {
                // use default alpha 
            }
            
            // get color stops
            String colorStopsStr = XMLDOMParser.getElementValue(element);
            Color[] colorStops = HeatMapStyleModel.stringToColorStops(colorStopsStr);
            // A gradient needs at least two stops; this exception is caught by the outer catch and
            // surfaces as a StyleException.
            if (colorStops.length < 2)
            {
                log.severe("Must have at least two color stops.");
                throw new IllegalArgumentException("Invalid number of color stops.");
            }
            // Every stop must be a color; a null entry aborts the whole definition.
            for (int i = 0; i < colorStops.length; i++)
            {
                if (colorStops[i] == null)
                    throw new IllegalArgumentException("Invalid color in color stops.");
            }
            bean.setColorStops(colorStops);

            Node radiusElement = XMLDOMParser.getSubElement(subNode, "spot_light_radius");  

            String radiusStr = XMLDOMParser.getElementValue(radiusElement);

            // The radius is the one required size value; a null from parse rejects the definition.
            SizeDefinition radius = SizeDefinition.parse(radiusStr);
            if (radius == null)
                throw new StyleException("Invalid spot light radius size in HeatMapStyle definition.");

            bean.setSpotLightRadiusSize(radius);

            // get the optional grid factor
            Node sampleFactorElement = XMLDOMParser.getSubElement(subNode, "grid_sample_factor");  
            String gridSampleFactorStr = XMLDOMParser.getElementValue(sampleFactorElement);
            
            // grid sample factor is optional
            try
            {
                // If the value is absent or not a number, parseDouble throws and the default
                // factor is kept.
                double gridSampleFactor = Double.parseDouble(gridSampleFactorStr);
                bean.setGridSampleFactor(gridSampleFactor);
            }
            catch (Exception ex)
            {
                // use default grid sample factor
            }

            // the optional container theme name
            Node nameElement = XMLDOMParser.getSubElement(subNode, "container_theme");  
            String themeName = XMLDOMParser.getElementValue(nameElement);
            // Stored as read, with no check.
            bean.setContainerThemeName(themeName);

        }
        catch (Exception ex)
        {
            // Catches everything above, including the StyleException for the radius, so callers
            // always see this message with the first cause attached.
            throw new StyleException("Invalid HeatMapStyle definition.", ex);
        }
    }

    public String getDefinition() {
        return bean.toXMLString();
    }

    public boolean resolveStyles(StyleCache styleCache, Hashtable styleRefMap) {
        // no nested styles 
        return true;
    }

    public Object getPropertyValue(String attrName) {
        // no attribute
        return null;
    }
    
    /**
     * Returns null when the radius is already in pixel units (px, pt or no unit), since nothing
     * needs converting.
     */
    public StyleModifiers convertToPixelSize(VisContext vc)
    {
        String radiusUnitStr = bean.getSpotLightRadiusUnit();
        if (isPixelUnit(radiusUnitStr))
        {
            return null;
        }

        HeatMapStyleModifiers modifiers = new HeatMapStyleModifiers();
        // With no context, a full-extent window or a zero-size window there is no usable scale, so
        // the modifiers come back without a converted radius.
        if (vc == null ||
            Util.isFullExtent(vc.getQueryWindow().getMinX(), vc.getQueryWindow().getMinY(),
                              vc.getQueryWindow().getMaxX(), vc.getQueryWindow().getMaxY()) ||
            vc.getQueryWindow().getWidth() == 0 && vc.getQueryWindow().getHeight() == 0)
        {
            if (isPixelUnit(radiusUnitStr))
            {
                int radius = (int) bean.getSpotLightRadius();
                modifiers.setSpotLightRadius(radius);
            }
        }
        else
        {
            Rectangle2D deviceRect = vc.getDeviceWindow();
            Rectangle2D queryWindow = vc.getQueryWindow();
            // Scale is ground units per device pixel; only scaleY is used for the radius.
            double scaleX = queryWindow.getWidth() / deviceRect.getWidth();
            double scaleY = queryWindow.getHeight() / deviceRect.getHeight();

            Double radiusUnitPerMeter = null;
            if (bean.getSpotLightRadiusUnit() != null)
            {
                radiusUnitPerMeter = SRS.getDistanceConversionFactor(bean.getSpotLightRadiusUnit());
            }

            if (isPixelUnit(radiusUnitStr))
            {
                int radius = (int) bean.getSpotLightRadius();
                modifiers.setSpotLightRadius(radius); // pt, px
            }
            else if (radiusUnitPerMeter != null)
            {
                double radius = bean.getSpotLightRadius();
                radius *= radiusUnitPerMeter;

                // Geodetic windows are in angular units, so the distance first goes through
                // SphereCG.convertRadius, with zero for its first two arguments, before the same
                // division.
                if (vc.getSrs() != null && vc.getSrs().isGeodetic())
                {
                    double c = SphereCG.convertRadius(0., 0., radius);
                    radius = c / scaleY + 0.5;
                }
                else
                {
                    // Adding 0.5 before the int cast rounds to the nearest pixel: a 105 unit
                    // radius over a scale of 2 units per pixel gives 52.5 + 0.5 = 53.
                    radius = radius / scaleY + 0.5;
                }
                modifiers.setSpotLightRadius((int) radius);
            }
        }

        return modifiers;
    }
    
    /**
     * A null unit counts as pixels, so a radius given without a unit is never converted.
     */
    private boolean isPixelUnit(String unitStr)
    {
        if (unitStr == null || unitStr.equalsIgnoreCase("px")  ||
            unitStr.equalsIgnoreCase("pt"))
        {
            return true;
        }
        else return false;
    }
    
    public Object clone()
    {
        Object o = null;
        try 
        {
            // Gives the copy the result of bean.clone() in place of the reference the shallow copy
            // would share; the cast fails if the model's clone is not a StyleModel.
            o = super.clone();
            ((HeatMapStyle) o).setModel((StyleModel) bean.clone());
        } 
        catch (CloneNotSupportedException ex) 
        {
            // Only reached if the superclass refuses to clone.
            throw new InternalError(ex.toString());
        }
        return o;
    }
    
    /**
     * Point placement draws nothing for this style.
     */
    public void apply(Graphics2D g2d, float x, float y, StyleModifiers mod) throws StyleNotApplicableException
    {
        
    }
    
    /**
     * Paints the legend: the gradient is drawn as one-pixel columns into an image colors.length
     * wide and the rectangle's height tall, then stretched into rect.
     */
    public void apply(Graphics2D g2d, Rectangle2D rect, StyleModifiers mod) throws StyleNotApplicableException
    {
        Color[] colors = null;
        try 
        {
            // Any failure building the gradient from stops, step count and alpha is reported as
            // not applicable.
            colors = StyleUtils.createMultiStopGradient(bean.getColorStops(), bean.getNumSteps(), bean.getAlpha());
        }
        catch (Exception ex)
        {
            throw new StyleNotApplicableException("failed to create gradient", ex);
        }
        
        // Height is truncated to whole pixels; a rectangle under one pixel tall, or an empty
        // gradient, makes the BufferedImage constructor throw IllegalArgumentException.
        int h = (int) rect.getHeight();
        BufferedImage image = new BufferedImage(colors.length, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d2 = (Graphics2D)image.getGraphics();
        for (int i=0; i < colors.length; i++)
        {
            g2d2.setColor(colors[i]);
            g2d2.fillRect(i, 0, 1, h);
        }

        // The image's graphics context is disposed before the image is drawn so its resources are
        // released.
        g2d2.dispose();
        g2d2 = null;
        
        // The strip is scaled into rect. With 10 colors and a 250-wide rect, each color covers
        // 25 pixels.
        g2d.drawImage(image, (int)rect.getX(), (int)rect.getY(),
                      (int)rect.getX() + (int)rect.getWidth(), (int)rect.getY() + h,
                      0, 0, colors.length, h,
                      null);

        // Frees the strip's image resources once it has been copied onto the target.
        image.flush();
        image = null;

    }
    
    /**
     * Shapes and labels draw nothing through this style; it only draws its legend strip.
     */
    public void apply(Graphics2D g2d, Shape geomShape, int drawOrder, StyleModifiers mod) throws StyleNotApplicableException
    {
    }
    
    public void apply(Graphics2D g2d, Shape geomShape, int drawOrder, String text, Point2D labelPosition, ConflictResolver conflictResolver, Field[] fields, StyleModifiers mod) throws StyleNotApplicableException
    {

    }

    public void apply(Graphics2D g2d, Shape geomShape, int drawOrder, String text, Point2D labelPosition, ConflictResolver conflictResolver, Field[] fields, String[] labelProperties, StyleModifiers mod) throws StyleNotApplicableException 
    {

    }

    public void apply(Graphics2D g2d, Shape geomShape, int drawOrder, String text, Point2D labelPosition, ConflictResolver conflictResolver, Field[] fields, String[] labelProperties, Style labelStyle, String[] labelStyleProperties, String labelStyleName, StyleModifiers mod) throws StyleNotApplicableException
    {
    }

    /**
     * SVG output draws nothing for this style, including the legend.
     */
    public void apply(SVGMap map, float x, float y, StyleModifiers mod) throws StyleNotApplicableException
    {
    }

    public void apply(SVGMap map, Rectangle2D rect, StyleModifiers mod) throws StyleNotApplicableException
    {
    }
    
    public void apply(SVGMap map, Shape geomShape, int drawOrder, String text, Point2D labelPosition, ConflictResolver conflictResolver, Field[] fields, StyleModifiers mod) throws StyleNotApplicableException
    {

    }

    public void apply(SVGMap map, Shape geomShape, int drawOrder, String text, Point2D labelPosition, ConflictResolver conflictResolver, Field[] fields, String[] labelProperties, StyleModifiers mod) throws StyleNotApplicableException 
    {

    }

    /**
     * Returns null, so no SVG markup is produced for any feature.
     */
    public String applyToSVG(SVGMap map, Shape geomShape, int drawOrder, Field[] fields, Rectangle2D bounds, String featureId, Style labelStyle, String labelText, double scale, boolean selected, String attributes, StyleModifiers mod) throws StyleNotApplicableException
    {
        return null;
    }

    public String applyToSVG(SVGMap map, Shape geomShape, int drawOrder, Field[] fields, Rectangle2D bounds, String featureId, Style labelStyle, String labelText, double scale, boolean selected, String attributes, String[] labelProperties, StyleModifiers mod) throws StyleNotApplicableException
    {
        return null;
    }

    public String applyToSVG(SVGMap map, Shape geomShape, int drawOrder, Field[] fields, Rectangle2D bounds, String featureId, Style labelStyle, String labelText, double scale, boolean selected, String attributes, String[] labelProperties, Style textStyle, String[] textStyleProperties, String textStyleName, StyleModifiers mod) throws StyleNotApplicableException
    {
        return null;
    }
}
