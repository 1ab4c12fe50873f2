/*
 * Builds a color-scheme bucket style, in which each bucket without its own render style is filled
 * with a shade of one base color, made darker bucket by bucket. The model holds the bucket series
 * and the base color, stroke color and stroke width. It can be built from an XML definition, from
 * explicit colors or from an existing model. Every path that changes a color ends in reset(),
 * which rebuilds the per-bucket StyleColor objects. Drawing a feature with an attribute value
 * delegates to the style that chooseStyle picks for the first job field, while drawing into a
 * plain rectangle renders a legend of all buckets.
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
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.stylex.Bucket;
import oracle.mapviewer.share.stylex.BucketSeries;
import oracle.mapviewer.share.stylex.ColorSchemeStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleColor;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Keeps its state in the inherited bean field, which setModel only ever sets to a
 * ColorSchemeStyleModel; that is why every accessor can cast bean without checking.
 */
public class ColorSchemeStyle extends BucketStyle
{
    /**
     * Shared by all instances; used for finest-level notes in reset() and for warnings when no
     * bucket matches a value.
     */
    private static Logger log =
        LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

    /**
     * Starts from an empty model, so reset() is not called here and the buckets get no generated
     * styles until the colors are set.
     */
    public ColorSchemeStyle()
    {
        bean = new ColorSchemeStyleModel();
    }

    /**
     * Delegates to setModel, so a model of any other type fails with IllegalArgumentException;
     * reset() is not called, so the model's buckets keep whatever render styles they already hold.
     */
    public ColorSchemeStyle(StyleModel bean)
    {
        setModel(bean);
    }

    /**
     * Expects an AdvancedStyle root with a ColorSchemeStyle child holding a Buckets element, and
     * reads its color attributes in a fixed order. Any failure in the required parts is rethrown
     * as a StyleException with a generic message.
     */
    public ColorSchemeStyle(Document xmldoc)
        throws StyleException
    {
        bean = new ColorSchemeStyleModel();
        String buf;
        Node node, subnode, root;

        try
        {
            root = XMLDOMParser.getSubElement(xmldoc, "AdvancedStyle");
            node = XMLDOMParser.getSubElement(root, "ColorSchemeStyle");

            subnode = XMLDOMParser.getSubElement(node, "Buckets");
            // Buckets are filled into the model's own series first, so reset() at the end has
            // buckets to color.
            BucketStyle.fetchBuckets(subnode, ((ColorSchemeStyleModel)bean).getBucketSeries());

            buf = XMLDOMParser.getAttribute(node, "basecolor");
            Color mycolor = StyleUtils.getColor(buf);
            // An unparseable or missing basecolor leaves the model's default base color in place.
            if (mycolor != null)
                ((ColorSchemeStyleModel)bean).setBaseColor(mycolor);

            buf = XMLDOMParser.getAttribute(node, "strokecolor");
            if (buf != null && buf.length() > 0)
                ((ColorSchemeStyleModel)bean).setStrokeColor(StyleUtils.getColor(buf));

            // Opacity is applied after basecolor, because it rebuilds the color already stored in
            // the model; for basecolor "#FF0000" and opacity 128 the result is red with alpha 128.
            buf = XMLDOMParser.getAttribute(node, "basecolor_opacity");
            if ((buf != null) && (buf.trim().length() > 0))
            {
                try
                {
                    int alpha = Integer.parseInt(buf.trim());
                    // Values outside 0 to 255 are dropped silently instead of being clamped.
                    if ((alpha >= 0) && (alpha <= 255))
                    {
                        mycolor = ((ColorSchemeStyleModel)bean).getBaseColor();
                        if (mycolor != null)
                            ((ColorSchemeStyleModel)bean).setBaseColor(new Color(mycolor.getRed(),
                                                                mycolor.getGreen(),
                                                                mycolor.getBlue(),
                                                                alpha));
                    }
                }
                catch (Exception e) {} // ignore invalid value
            }

            // Same rule as basecolor_opacity, applied to the stroke color read just above; with no
            // stroke color the value has no effect.
            buf = XMLDOMParser.getAttribute(node, "strokecolor_opacity");
            if ((buf != null) && (buf.trim().length() > 0))
            {
                try
                {
                    int alpha = Integer.parseInt(buf.trim());
                    if ((alpha >= 0) && (alpha <= 255))
                    {
                        mycolor = ((ColorSchemeStyleModel)bean).getStrokeColor();
                        if (mycolor != null)
                            ((ColorSchemeStyleModel)bean).setStrokeColor(new Color(mycolor.getRed(),
                                                                 mycolor.getGreen(),
                                                                 mycolor.getBlue(),
                                                                 alpha));
                    }
                }
                catch (Exception e) {} // ignore invalid value
            }

            buf = XMLDOMParser.getAttribute(node, "strokewidth");
            if ((buf != null) && (buf.trim().length() > 0))
            {
                try
                {
                    // Widths below 1 are raised to 1, so "0.5" becomes 1.0, and the width is kept
                    // only when a stroke color exists.
                    float sw = Float.parseFloat(buf.trim());
                    if (sw < 1.0f) sw = 1.0f;
                    if (((ColorSchemeStyleModel)bean).getStrokeColor() != null)
                        ((ColorSchemeStyleModel)bean).setStrokeWidth(sw);
                }
                catch (Exception e) {} // ignore invalid value
            }

            // Generates the bucket fill styles from the colors just read; without this the
            // XML-built style would draw nothing for buckets that have no explicit style.
            reset();
        }
        catch (Exception e)
        {
            throw new StyleException("Invalid ColorScheme style definition.");
        }
    }

    /**
     * Both colors are stored before reset(), since reset() reads them to derive every bucket's
     * fill; the base color must not be null because reset() reads its components.
     */
    public ColorSchemeStyle(BucketSeries buckets, Color bColor, Color sColor)
    {
        bean = new ColorSchemeStyleModel(buckets);

        ((ColorSchemeStyleModel)bean).setBaseColor(bColor);
        ((ColorSchemeStyleModel)bean).setStrokeColor(sColor);

        reset();
    }

    /**
     * Same as the three-argument form, but the width is stored before reset() so the generated
     * styles pick it up.
     */
    public ColorSchemeStyle(BucketSeries buckets, Color bColor, Color sColor, float sWidth)
    {
        bean = new ColorSchemeStyleModel(buckets);

        ((ColorSchemeStyleModel)bean).setBaseColor(bColor);
        ((ColorSchemeStyleModel)bean).setStrokeColor(sColor);
        ((ColorSchemeStyleModel)bean).setStrokeWidth(sWidth);

        reset();
    }

    /**
     * Gives the copy a clone of the model in place of the reference inherited from super.clone, so
     * calling setModel on one style does not replace the other's model.
     */
    public Object clone()
    {
        ColorSchemeStyle cs = (ColorSchemeStyle)super.clone();
        cs.setModel((StyleModel)bean.clone());
        return cs;
    }

    /**
     * The definition is the model's XML form, so it reflects whatever the model currently holds.
     */
    public String getDefinition()
    {
        return bean.toXMLString();
    }
    
    public Color getBaseColor() 
    {
        return ((ColorSchemeStyleModel)bean).getBaseColor();
    }

    /**
     * Recomputes all generated bucket styles, so a new base color takes effect at once.
     */
    public void setBaseColor(Color c) 
    {
        ((ColorSchemeStyleModel)bean).setBaseColor(c);
        reset();
    }

    public Color getStrokeColor() 
    {
        return ((ColorSchemeStyleModel)bean).getStrokeColor();
    }
        
    /**
     * Also rebuilds the bucket styles, because each generated StyleColor captures the stroke color
     * and width when it is made.
     */
    public void setStrokeColor(Color c) 
    {
        ((ColorSchemeStyleModel)bean).setStrokeColor(c);
        reset();
    }
    
    /**
     * Keeps the base hue and saturation and lowers brightness linearly with the bucket index:
     * bucket i gets brightness B*(1 - i/size). With 4 buckets and base brightness 1.0 the shades
     * are 1.0, 0.75, 0.5 and 0.25, so the first bucket uses the base color itself. The base color
     * must be non-null; an empty series makes step infinite, but the loop never runs.
     */
    public void reset()
    {
        Color c0 = ((ColorSchemeStyleModel)bean).getBaseColor();
        Color strokeColor = ((ColorSchemeStyleModel)bean).getStrokeColor();
        float strokeWidth = ((ColorSchemeStyleModel)bean).getStrokeWidth();

        int r0 = c0.getRed();
        int g0 = c0.getGreen();
        int b0 = c0.getBlue();
        int alpha = c0.getAlpha();

        float[] hsb = new float[3];
        Color.RGBtoHSB(r0, g0, b0, hsb);

        BucketSeries bSeries = bean.getBucketSeries();
        int size = bSeries.size();
        float step = 1.0f / size;

        for (int i = 0; i < size; i++)
        {
            Bucket b = bSeries.getBucket(i);
            
            //if you specified render style manually, ignore the auto assigned one
            if (b.getRenderStyle() == null && b.getRenderStyleName() == null)
            {
                // The last bucket never reaches black; its percentage is (size-1)/size.
                float percentage = step * i;
                float b1 = hsb[2] - hsb[2] * percentage;
                Color c1 = new Color(Color.HSBtoRGB(hsb[0], hsb[1], b1));
            
                // HSBtoRGB returns an opaque color, so the base color's alpha is put back here.
                Color ic = new Color(c1.getRed(), c1.getGreen(), c1.getBlue(), alpha);
                StyleColor rs = new StyleColor(ic, strokeColor);
                // The width is set only with a stroke color, so a null stroke color leaves the
                // StyleColor's default width.
                if (strokeColor != null)
                    rs.setStrokeWidth(strokeWidth);
                b.setRenderStyle(rs);
            }
            else
            {
                log.finest("using user specified style.");
            }
        }
    }

    /**
     * Legend width comes entirely from the parent bucket style.
     */
    public int getMaxLegendWidth(Graphics2D g, int h)
    {
        return super.getMaxLegendWidth(g, h);
    }
    
    /**
     * Only the series' default render style is looked up here. A name with no object is resolved
     * through Util.getStyle and cached on the series, so later calls skip the lookup. Advanced
     * defaults are not resolved further; the method returns true in every case, including when no
     * model is set.
     */
    public boolean resolveStyles(StyleCache sc, Hashtable theMap)
    {
        if (bean == null) return true;

        String dsn = bean.getBucketSeries().getDefaultRenderStyleName();
        Style ds = (Style)bean.getBucketSeries().getDefaultRenderStyle();

        if ((dsn != null) && (ds == null))
        {
            ds = (Style)Util.getStyle(dsn, sc, theMap);
            bean.getBucketSeries().setDefaultRenderStyle(ds);
        }

        if ((ds != null) && !(ds instanceof AdvancedStyle))
            ds.resolveStyles(sc, theMap);

        return true;
    }
    
    public StyleModel getModel()
    {
        return bean;
    }

    /**
     * Rejects any other model type, which keeps the casts elsewhere in this class valid.
     */
    public void setModel(StyleModel bean)
    {
        if(bean instanceof ColorSchemeStyleModel)
            this.bean = (ColorSchemeStyleModel)bean;
        else
            throw new IllegalArgumentException("Not a ColorSchemeStyleModel instance.");
    }

    /**
     * A color scheme needs an area to fill, so drawing at a single point is always refused.
     */
    public void apply(java.awt.Graphics2D g,
                      float x, float y,
                      StyleModifiers mods)
        throws StyleNotApplicableException
    {
        throw new StyleNotApplicableException("Cannot apply ColorSchemeStyle to a point.");
    }

    /**
     * Draws a legend by splitting the rectangle into equal rows, one per bucket, in series order.
     * Four units of height are held back: a 104-high rectangle with 5 buckets gives rows of 20.
     */
    public void apply(java.awt.Graphics2D g,
                      java.awt.geom.Rectangle2D rect,
                      StyleModifiers mods)
        throws StyleNotApplicableException
    {
        BucketSeries bSeries = bean.getBucketSeries();
        int size = bSeries.size();
        double boxHeight = (rect.getHeight()-4.0)/size;

        Rectangle2D r = new Rectangle2D.Float();
        for (int i = 0; i < size; i++)
        {
            Bucket b = bSeries.getBucket(i);
            double y = rect.getMinY()+boxHeight*i;

            r.setRect(rect.getMinX(),  y,
                      rect.getWidth(), boxHeight);
            drawBucketWithLabel(g, b, r, 0.2f, 0.8f, null);
        }
    }

    /**
     * Without an attribute value only a rectangle is accepted, and it is drawn as the legend
     * above.
     */
    public void apply(java.awt.Graphics2D g,
                      java.awt.Shape s,
                      int vt,
                      StyleModifiers mods)
        throws StyleNotApplicableException
    {
        if (s instanceof Rectangle2D)
            apply(g,(Rectangle2D)s, mods);
        else
            throw new StyleNotApplicableException("ColorSchemeStyle not applicable without an attr value.");
    }

    /**
     * The bucket is chosen from the first job field only, so jobFields must hold at least one
     * entry. Modifiers are not passed on to the chosen style, and a value that matches no bucket
     * draws nothing and logs nothing.
     */
    public void apply(java.awt.Graphics2D g,
                      java.awt.Shape s,
                      int vt,
                      String attrValue,
                      java.awt.geom.Point2D pos,
                      ConflictResolver cs,
                      Field[] jobFields, StyleModifiers mods)
        throws StyleNotApplicableException
    {
        Style aStyle = chooseStyle(jobFields[0]);
        
        if (aStyle != null)
        {
            aStyle.apply(g, s,
                         vt, attrValue,
                         pos, cs, jobFields, null);
        }
    }

    /**
     * Multi-value drawing is handled entirely by the parent bucket style.
     */
    public void apply(java.awt.Graphics2D g,
                      java.awt.Shape s,
                      int vt,
                      String attrValue,
                      java.awt.geom.Point2D pos,
                      ConflictResolver cs,
                      Field[] jobFields,
                      String[] val, StyleModifiers mods)
        throws StyleNotApplicableException
    {
        super.apply(g, s, vt, attrValue,
                    pos, cs, jobFields, val, mods);
    }

    public void apply(java.awt.Graphics2D g,
                      java.awt.Shape s,
                      int vt,
                      String attrValue,
                      java.awt.geom.Point2D pos,
                      ConflictResolver cs,
                      Field[] jobFields,
                      String[] val,
                      Style fs, String[] theStyleNames,
                      String reqPrivi, StyleModifiers mods)
        throws StyleNotApplicableException
    {
        super.apply(g, s, vt, attrValue,
                    pos, cs, jobFields, val, fs, theStyleNames, reqPrivi, mods);
    }

    /**
     * Refused for the same reason as the Graphics2D point form.
     */
    public void apply(oracle.sdovis.SVGMap sMap,
                      float x, float y,
                      StyleModifiers mods)
        throws StyleNotApplicableException
    {
        throw new StyleNotApplicableException("Cannot apply ColorSchemeStyle to a point without attribute.");
    }

    /**
     * Draws an SVG legend in whole pixels: each row is height/size high, the swatch takes 20% of
     * the width, and the label starts 3 pixels to the right of it. For a 100 by 100 rectangle with
     * 4 buckets, rows are 25 high and labels sit at x = minX + 23, 3 pixels above each row's
     * bottom.
     */
    public void apply(oracle.sdovis.SVGMap sMap,
                      java.awt.geom.Rectangle2D rect,
                      StyleModifiers mods)
        throws StyleNotApplicableException
    {
        int centerX = (int)rect.getCenterX();
        int centerY = (int)rect.getCenterY();
        int width = (int)rect.getWidth();
        int height = (int)rect.getHeight();
        int size = bean.getBucketSeries().size();
        try
        {
            int minX = centerX - width/2;
            int minY = centerY - height/2;
            int yold = minY;
            // Integer division drops any remainder, so the rows can stop short of the rectangle's
            // bottom edge.
            int boxHeight = height/size;

            Rectangle2D r = new Rectangle2D.Float();

            for (int i = 0; i < size; i++)
            {
                Bucket b = bean.getBucketSeries().getBucket(i);
                // Uses the bucket's stored render style directly, so reset() or resolution must
                // already have given every bucket one.
                Style aStyle = (Style)b.getRenderStyle();

                r.setRect(minX, minY + i * boxHeight,
                          (int)(width * 0.2) , boxHeight);

          int xi = (int)(minX + width * 0.1);
          int yi = minY+i*boxHeight+boxHeight/2;    // get the center

                aStyle.apply(sMap, r, null);

                String label = b.getBucketLabel();
                if (label != null)
                {
                    sMap.drawText(label,
                                  (int)(minX + width*0.2 + 3),
                                  minY + boxHeight * i + boxHeight - 3,
                                  0,
                                  new Font("Dialog", Font.PLAIN, 10),
                                  Color.black);
                }
            }
        }
        catch (Exception ex)
        {
            sMap.drawText(" * bad style *", 10, 10, 0,
                          new Font("Dialog", Font.PLAIN, 10),
                          Color.black);
        }
    }

    /**
     * Same selection as the Graphics2D form, but a value with no matching bucket is logged as a
     * warning instead of being skipped silently.
     */
    public void apply(oracle.sdovis.SVGMap sMap,
                      java.awt.Shape s,
                      int vt,
                      String attrValue,
                      java.awt.geom.Point2D pos,
                      ConflictResolver cs,
                      Field[] jobFields, StyleModifiers mods)
        throws StyleNotApplicableException
    {
        Style aStyle = chooseStyle(jobFields[0]);
        if (aStyle != null)
        {
            aStyle.apply(sMap, s, vt,  attrValue,
                         pos, cs, jobFields, null);
        }
        else
        {
            log.warning("cannot find a suitable style based on your values [" + jobFields[0] + "].");
        }
    }

    public void apply(oracle.sdovis.SVGMap sMap,
                      java.awt.Shape s,
                      int vt,
                      String attrValue,
                      java.awt.geom.Point2D pos,
                      ConflictResolver cs,
                      Field[] jobFields,
                      String[] val, StyleModifiers mods)
        throws StyleNotApplicableException
    {
        super.apply(sMap, s, vt, attrValue, pos, cs, jobFields, val, mods);
    }

    /**
     * Returns the chosen bucket style's SVG output, or null after a warning when no bucket matches
     * the first job field.
     */
    public String applyToSVG(oracle.sdovis.SVGMap sMap,
                             java.awt.Shape s, int voffset,
                             Field[] jobFields,
                             java.awt.geom.Rectangle2D rect, String xmlns,
                             Style rule, String popup,
                             double maxHeight,
                             boolean colorPreserved, String popupTemplate,
                             StyleModifiers mods)
        throws StyleNotApplicableException
    {
        Style aStyle = chooseStyle(jobFields[0]);

        if (aStyle != null)
        {
            return aStyle.applyToSVG(sMap, s,
                                     voffset, jobFields,
                                     rect, xmlns,
                                     rule, popup,
                                     maxHeight, colorPreserved, popupTemplate, null);
        }
        else
        {
            log.warning("cannot find a suitable style based on your values [" + jobFields[0] + "].");
        }

        return null;
    }

    /**
     * Multi-value SVG output comes entirely from the parent bucket style.
     */
    public String applyToSVG(oracle.sdovis.SVGMap sMap,
                             java.awt.Shape s, int voffset,
                             Field[] jobFields,
                             java.awt.geom.Rectangle2D rect, String xmlns,
                             Style rule, String popup,
                             double maxHeight,
                             boolean colorPreserved, String popupTemplate,
                             String[] valueList, StyleModifiers mods)
        throws StyleNotApplicableException
    {
        return super.applyToSVG(sMap, s, voffset, jobFields, rect, xmlns,
                                rule, popup, maxHeight, colorPreserved, popupTemplate, valueList, mods);
    }

    public String applyToSVG(oracle.sdovis.SVGMap sMap,
                             java.awt.Shape s, int voffset,
                             Field[] jobFields,
                             java.awt.geom.Rectangle2D rect, String xmlns,
                             Style rule, String popup,
                             double maxHeight,
                             boolean colorPreserved, String popupTemplate,
                             String[] valueList,
                             Style fs, String[] styleNames,
                             String reqPrivi, StyleModifiers mods)
        throws StyleNotApplicableException
    {
        return super.applyToSVG(sMap, s, voffset, jobFields,
                                rect, xmlns, rule, popup,
                                maxHeight, colorPreserved,
                                popupTemplate, valueList,
                                fs, styleNames, reqPrivi, mods);
    }
    
    /**
     * No property is exposed by name; the result is null for every property name.
     */
    public Object getPropertyValue(String propertyName) {
        return null;
    }
}
