/*
 * Turns styled map features, single styles and tagged coordinate strings into Java2D images and
 * shapes. Each instance method sizes a BufferedImage from a bounding box scaled by pixel ratios,
 * from a requested width and height, or from a style's own size. It then sets up a viewport that
 * maps data coordinates to pixels, paints an optional background, and hands the drawing to the
 * style or to VectorRenderer; most of them log a failure and return null. Several methods write
 * viewport, window, collision-array and cased-line state into the VisContext they receive and
 * clear what they collect. The static helpers parse colon-separated tagged coordinate strings or
 * WKT into shapes, bounding boxes and comma-separated coordinate lists, report a style's stroke
 * width, and detect and draw heat maps.
 */
package oracle.lbs.foi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.MapRequest;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.RenderingRule;
import oracle.mapviewer.share.style.AreaStyleModel;
import oracle.mapviewer.share.style.ColorStyleModel;
import oracle.mapviewer.share.style.LineStyleModel;
import oracle.mapviewer.share.style.MarkerStyleModel;
import oracle.mapviewer.share.stylex.BarChartStyleModel;
import oracle.mapviewer.share.stylex.VariablePieChartStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.HeatMapRenderer;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.MapMaker;
import oracle.sdovis.RSBundle;
import oracle.sdovis.StyleFactory;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.VectorRenderer;
import oracle.sdovis.VisContext;
import oracle.sdovis.XFViewPort;
import oracle.sdovis.style.LineStyleModifiers;
import oracle.sdovis.style.MarkerStyleModifiers;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleArea;
import oracle.sdovis.style.StyleColor;
import oracle.sdovis.style.StyleLine;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.stylex.BarChartStyle;
import oracle.sdovis.stylex.BarChartStyleModifiers;
import oracle.sdovis.stylex.BucketStyle;
import oracle.sdovis.stylex.HeatMapStyle;
import oracle.sdovis.stylex.PieChartStyle;
import oracle.sdovis.stylex.PieChartStyleModifiers;
import oracle.sdovis.stylex.VariableMarkerStyle;
import oracle.sdovis.stylex.VariablePieChartStyle;
import oracle.sdovis.util.RectArray;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.WKT;

/**
 * Has no instance fields, so one instance can serve many requests; all per-request state arrives
 * through FoiRequest, StyledFeature and VisContext arguments.
 */
public class FOIImageRenderer {
    /**
     * Per the FontRenderContext constructor, this is the identity transform with anti-aliased and
     * non-fractional text metrics, shared by every instance.
     */
    private static FontRenderContext fontRenderContext = new FontRenderContext(null,true,false);    
    /**
     * One logger shared by the static helpers and the instance methods; failures inside the render
     * methods end up here instead of propagating.
     */
    private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.FOI_SERVER);
    public FOIImageRenderer() {
        super();
    }
    /**
     * Renders one styled feature into an image sized to its bounding box, or to the part of that
     * box inside the request box, at fq.ratX and fq.ratY pixels per data unit. It configures
     * aContext's viewport so VectorRenderer draws in image pixels, then draws the feature, any
     * cased lines and an optional label. valueOutRatio pads the image on every side. Returns null
     * on an empty extent or on any exception.
     */
    public Image renderFoiImage(StyledFeature sf,
                                double valueOutRatio, boolean doFeature,VisContext aContext,FoiRequest fq ) {
        double [] bbox = fq.bBox;
        double aRatX = fq.ratX;
        double aRatY = fq.ratY;
        String aDataSource = fq.dataSource;
        try {
            // The MBR is read as [minX, minY, maxX, maxY] throughout the method.
            double[] mbr = foiUtil.get2DMBR(sf.getGeometry().getMBR());

            double mbrx0, mbry0, mbrx1, mbry1;
            // With doFeature the whole feature box is used. Otherwise the box is intersected with
            // the request box: the larger of the two minimums and the smaller of the two maximums.
            // For example, bbox [0,0,10,10] and mbr [5,-2,12,4] give [5,0,10,4].
            if (doFeature) {
                mbrx0 = mbr[0];
                mbry0 = mbr[1];
                mbrx1 = mbr[2];
                mbry1 = mbr[3];
            } else {
                mbrx0 = (bbox[0] < mbr[0]) ? mbr[0] : bbox[0];
                mbry0 = (bbox[1] < mbr[1]) ? mbr[1] : bbox[1];
                mbrx1 = (bbox[2] < mbr[2]) ? bbox[2] : mbr[2];
                mbry1 = (bbox[3] < mbr[3]) ? bbox[3] : mbr[3];
            }
            // Pixel size of the kept extent. For example, a width of 0.5 data units at ratX 100
            // gives IW = 50.
            double IW = (mbrx1 - mbrx0) * aRatX;
            double IH = (mbry1 - mbry0) * aRatY;
            // Null comes back only when both sizes are zero or negative. A vertical line with
            // mbrx0 == mbrx1 = 5 and y from 0 to 4 at ratY 10 gives IW 0 and IH 40, and it still
            // renders through the one-pixel fallback below.
            if (IW <= 0 && IH <= 0)
                return null;
            // A zero-width or zero-height extent is widened to 1/ratio data units, which the
            // viewport maps to exactly one pixel. This keeps the data-to-device scale finite.
            Rectangle2D.Double dataRect =
                new Rectangle2D.Double(mbrx0, mbry0, ((mbrx1 - mbrx0) == 0 ? 1.0 / aRatX : (mbrx1 -
                                                                                            mbrx0)),
                                       ((mbry1 - mbry0) == 0 ? 1.0 / aRatY : (mbry1 - mbry0)));
            // The device rectangle starts at half the padding, rounded up, and is one pixel larger
            // than the extent. For example, valueOutRatio 3 with IW 50 and IH 40 gives origin
            // (2,2) and size 51 x 41.
            Rectangle2D.Double deviceRect =
                new Rectangle2D.Double(Math.ceil(valueOutRatio / 2),
                                       Math.ceil(valueOutRatio / 2), IW + 1, IH + 1);
            
            // Everything set on aContext from here on stays on it after return, so a caller
            // reusing the context sees this feature's data source, transform and windows.
            aContext.setMasterDataSourceName(aDataSource);
            // antiAliasMode ANTIALIAS_OFF leaves anti-aliasing off; any other mode turns it on in the context.
            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF){
              aContext.setAntialiasing(true);
            }
            
            // The viewport belongs to the context. The data and device views must be set before
            // getAffineTransform is read, or the stored affine transform would reflect the
            // previous request.
            XFViewPort aViewPort = aContext.getViewportTransform();
            aViewPort.setStrict(true);
            aViewPort.setDataView(dataRect);
            aViewPort.setDeviceView(deviceRect);
            aContext.setAffineXF(aViewPort.getAffineTransform());
            aContext.setDeviceWindow(deviceRect);
            // The query window is the full request box, not the clipped rectangle used for the
            // viewport. Math.abs keeps the width and height positive if the corners arrive
            // reversed.
            aContext.setQueryWindow(new Rectangle2D.Double(bbox[0], bbox[1],Math.abs(bbox[2] - bbox[0]), Math.abs(bbox[3] - bbox[1])));

            // The image is the extent plus valueOutRatio on each side, rounded up. With the
            // numbers above, 50 + 6 and 40 + 6 give a 56 x 46 image, leaving room for strokes that
            // spill past the box.
            BufferedImage foiImg = 
                new BufferedImage((int)Math.ceil(IW + 2 * valueOutRatio),(int)Math.ceil(IH + 2 * valueOutRatio), fq.getImageType());
            Graphics2D g2 = foiImg.createGraphics();            
            // The Graphics-level hint is set only for PNG_STREAM; other formats rely on the context
            // setting.
            if (fq.format == MapRequest.PNG_STREAM && fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF){                
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            }
            
            // Without a background colour the pixels keep the image type's initial value.
            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,foiImg.getWidth()+2,foiImg.getHeight()+2);
            }            
            // The instance is needed only for labelling; the feature itself is drawn through the
            // static renderStyledFeature call.
            VectorRenderer vr =new VectorRenderer();
            VectorRenderer.renderStyledFeature(g2,sf,aContext);
            // Cased lines collected while rendering are drawn afterwards in one pass. Clearing
            // them stops them being drawn again by the next render that shares this context.
            if (aContext.getCasedLines().size() >0){
               aContext.getCasedLines().renderCasedLines(g2,aContext);
               aContext.getCasedLines().clear();    
            }
            // Labels are drawn only when requested and the label text is non-empty. The context's
            // CR array is replaced with a new one-slot RectArray first, so rectangles left by
            // earlier use of the context are not carried into this label.
            if(fq.renderLabels && sf.getLabel() != null && sf.getLabel().length() > 0){
                aContext.setCRArray(new RectArray(1));
                vr.labelStyledFeature(g2, sf, new float[6], false, false, aContext);        
            }
            return foiImg;
        } catch (Exception e) {
            log.log(Level.SEVERE, "Error rendering FOI image!", e);
        }
        return null;
    }

    /**
     * Draws a geometry at a fixed pixel size fq.width x fq.height using the style named by
     * fq.figStyle. The geometry's own MBR is stretched to fill that size, and the device-space
     * shape is left in fq.shape for the caller. Returns null when the style is missing or drawing
     * fails.
     */
    public BufferedImage renderFigImage(FoiRequest fq, JGeometry aJGeo, VisContext aContext) {
        String aDataSource = fq.dataSource;
        String aFigStyle = fq.figStyle;
        double aWidth = fq.width;
        double aHeight = fq.height;
        BufferedImage image = null;
        try {
    
            double[] mbr = foiUtil.get2DMBR(aJGeo.getMBR());
 
            // A degenerate width or height is replaced by 0.1 data units, so a point or a straight
            // horizontal or vertical line still gets a finite scale.
            Rectangle2D.Double dataRect =
                new Rectangle2D.Double(mbr[0], mbr[1], (mbr[2] - mbr[0]) == 0 ? 0.1 : (mbr[2] - mbr[0]), (mbr[3] - mbr[1]) == 0 ? 0.1 : (mbr[3] - mbr[1]));
            
            // An unknown style is logged and returns null before any image is allocated.
            Style s = FOIServer.getStyle(aDataSource,aFigStyle);
            if(s == null){
                log.severe("Cannot find rendering style. (" + aFigStyle +")");
                return null;
            }
            // The style's stroke width in pixels pads the image, so borders drawn on the MBR edge
            // are not cut off.
            float w = getLineWidth(s,aContext);
            // Offsetting by half the stroke width, rounded up, puts the shape inside the padded
            // image. For example, width 100, height 50 and w 2 give origin (1,1) and device size
            // 101 x 51.
            Rectangle2D.Double deviceRect = new Rectangle2D.Double(Math.ceil(w/2), Math.ceil(w/2),aWidth + 1, aHeight + 1);
            
            // Uses a fresh viewport instead of the context's, so the context's transform is not
            // changed by this call.
            XFViewPort  aViewPort = new XFViewPort();
            aViewPort.setStrict(true);
            aViewPort.setDataView(dataRect);
            aViewPort.setDeviceView(deviceRect);
            // The shape is built directly in image pixels. Storing it on fq is a side effect that
            // callers can read after the image is returned.
            Shape shape = (Shape) aJGeo.createShape(aViewPort.getAffineTransform());
            fq.shape = shape;
            // With the numbers above, the image is ceil(100 + 4) x ceil(50 + 4) = 104 x 54.
            image = new BufferedImage((int)Math.ceil(aWidth + 2 * w), (int)Math.ceil(aHeight + 2 * w), fq.getImageType());
            Graphics2D g2 = image.createGraphics();
            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
            }            
            
            // The style draws the pixel-space shape with modifiers converted for this context; the
            // null arguments leave the optional inputs unset.
            s.apply(g2,shape,aJGeo.getType(),null,null,null,null,s.convertToPixelSize(aContext) );
            g2.dispose();
        return image;
        } catch (Exception e) {
            log.severe("!!!Render fig image error!!!");
            if (image != null){
                image.flush();
                image = null;
            }
        }
        return null;
    }


    
    /**
     * Like renderFigImage, but the image covers only the part of the geometry's MBR inside
     * fq.bBox, scaled by fq.ratX and fq.ratY instead of a fixed size. The pixel-space shape is
     * still left in fq.shape.
     */
    public BufferedImage renderFigImage1(FoiRequest fq, JGeometry aJGeo, VisContext aContext) {
        String aDataSource = fq.dataSource;
        String aFigStyle = fq.figStyle;            
        double aRatX = fq.ratX;
        double aRatY = fq.ratY;
        double[] aBBox = fq.bBox;
        
        //计算出符号片所带的点中，X和Y的最大值和最小值
        //进而得到点的相应的2D范围dataRect        
        BufferedImage image = null;
        try {
            double[] mbr = foiUtil.get2DMBR(aJGeo.getMBR());
        
            // Intersection of the request box and the geometry box: larger minimums and smaller
            // maximums.
            double mbrx0 = (aBBox[0] < mbr[0])? mbr[0] : aBBox[0];
            double mbry0 = (aBBox[1] < mbr[1])? mbr[1] : aBBox[1];
            double mbrx1 = (aBBox[2] < mbr[2])? aBBox[2] : mbr[2];
            double mbry1 = (aBBox[3] < mbr[3])? aBBox[3] : mbr[3];
            double IW =  (mbrx1 - mbrx0) * aRatX;
            double IH =  (mbry1 - mbry0) * aRatY;
            // Only a negative size, meaning the boxes do not overlap, stops here. A zero size
            // falls through to the 1/ratio widening below.
            if(IW < 0 || IH < 0){
               log.log(Level.FINE,"Fig image can not be rendered: invalid fig image size.");
               return null;
            }

            Style s = FOIServer.getStyle(aDataSource,aFigStyle);            
            float w = getLineWidth(s,aContext); 
            
            //dataRect是该图片占用的实际区域大小，即对应的deviceRect的实际区域大小
            Rectangle2D.Double dataRect = new Rectangle2D.Double(mbrx0, mbry0, ((mbrx1 - mbrx0) == 0 ? 1.0/aRatX : (mbrx1 - mbrx0)), ((mbry1 - mbry0)==0 ? 1.0/aRatY : (mbry1 - mbry0)));

            // Unlike renderFigImage, the device rectangle is exactly IW x IH, with no extra pixel.
            Rectangle2D.Double deviceRect = new Rectangle2D.Double(Math.ceil(w/2),Math.ceil(w/2),IW,IH);
            XFViewPort aViewPort = new XFViewPort();
            aViewPort.setStrict(true);
            aViewPort.setDataView(dataRect);
            aViewPort.setDeviceView(deviceRect);
            
            Shape shape = (Shape)aJGeo.createShape(aViewPort.getAffineTransform());
            fq.shape = shape;
            
            // The image adds the stroke width on every side. For example, IW 80, IH 30 and w 1
            // give an 82 x 32 image.
            image = new BufferedImage((int)Math.ceil(IW + 2*w), (int)Math.ceil(IH + 2*w), fq.getImageType());
            
            Graphics2D g2 = image.createGraphics();

            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            
            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
            }            
            // Drawing uses pixel modifiers for this context, as in renderFigImage.
            s.apply(g2,shape,aJGeo.getType(),null,null,null,null,s.convertToPixelSize(aContext) );
            g2.dispose();
        } catch (Exception e) {
            log.log(Level.SEVERE,"Error rendering fig image.",e);
            if (image != null){
                image.flush();
                image = null;
            }
            return null;
        }

        return image;
    }



    /**
     * Builds the symbol image for a point feature from its style. Marker, colour, pie-chart and
     * bar-chart styles are drawn directly. Variable-marker, variable-pie and bucket styles pick a
     * concrete style from the feature's attributes, store it on the feature and recurse. An
     * unsupported style type yields null.
     */
    public BufferedImage renderPoiImage(StyledFeature sf,VisContext aContext,FoiRequest fq) {
       // Style resolution order: the style already on the feature, then a lookup by the feature's
       // style name in its data source, then the default style from StyleFactory.
       Style aStyle = sf.getFeatureStyle();
       if(aStyle == null){
         aStyle = FOIServer.getStyle(sf.getDataSource(),sf.getFeatureStyleName());
         if(aStyle == null)
           aStyle = StyleFactory.getDefaultStyle(1);
         // Storing the resolved style on the feature means later calls, including the recursive
         // ones below, skip the lookup.
         sf.setFeatureStyle(aStyle);
       }
       // 如果存在单值或多值渲染(rendering rules)，那么取出其中style = featureStyle的一个渲染规则的属性字段列表
       RenderingRule [] rr = sf.getRenderingRules ();
       String [] aStyleColumns = null;
       if (rr != null){
         // The first rule whose style name matches the feature's style name, compared without
         // case, supplies the attribute columns. With no match, aStyleColumns stays null and the
         // branches below fall back to the feature's own attribute order.
         for (int i = 0; i < rr.length; i++)
         {
             String aStyleName = rr[i].getStyleName ();
             if (aStyleName != null && aStyleName.equalsIgnoreCase(sf.getFeatureStyleName ()) )
             {
                aStyleColumns = rr [i].getStyleColumns ();
                break;
             }
         }
       }
            
       BufferedImage image = null;
       
       //point style width/height in pixel  
         
       StyleModifiers modifiers = aStyle.convertToPixelSize(aContext);
        
       // The 9 x 9 default applies only when a marker supplies no positive size of its own.
       int html_x_off=9;
       int html_y_off=9;       
       // The stroke width, truncated to an int, is added to the marker image size so its border
       // stays inside.
       int lineWidth = (int)getLineWidth(aStyle,aContext);
       
        //如果该点样式是StyleMark，则生成BufferedImage实例，大小等于
        //aStyle中指定的大小
       
       Graphics2D g2 = null;
       
       // Marker branch: the image is the marker size, grown to hold the marker's rotated bounds,
       // plus the stroke width.
       if(aStyle instanceof StyleMarker){
             
            MarkerStyleModifiers mm = (MarkerStyleModifiers)modifiers; 
            StyleMarker aMarker = (StyleMarker)aStyle;           
            
            // Rotation goes onto the per-call modifiers when they exist. Otherwise it goes onto a
            // clone, so the shared marker style is not left rotated for other features.
            if(sf.getMarkerStyleOrientation() != 0d){
              if(mm != null)
                  mm.setOrientationAngle(sf.getMarkerStyleOrientation());
              else {
                  aMarker = (StyleMarker)aMarker.clone();
                  aMarker.setOrientation(sf.getMarkerStyleOrientation());
              }
            }    

            // A positive per-feature size overrides both desired dimensions, so a size of 16 gives
            // a 16 x 16 marker. The original desired sizes are saved because aMarker may be the
            // shared style object.
            int w = sf.getMarkerStyleSize ();
            double origW = 0;
            double origH = 0;
            if (w > 0)
            {
               origW = aMarker.getDoubleDesiredWidth();
               origH = aMarker.getDoubleDesiredHeight();
               aMarker.setDesiredWidth(w);
               aMarker.setDesiredHeight(w);
               if(mm != null){
                   mm.setWidth(w);
                   mm.setHeight(w);
               }
            }            
            
            // Without modifiers the size comes from the marker's desired size; zero or negative
            // values keep the 9-pixel default.
            if (mm == null)
            {
              if (aMarker.getDesiredWidth() > 0)
                html_x_off = aMarker.getDesiredWidth();
              if (aMarker.getDesiredHeight() > 0)
                html_y_off= aMarker.getDesiredHeight();
            }
            else 
            {
              // Modifiers smaller than one pixel make the symbol invisible. The overridden size is
              // restored before null is returned, so the shared style is unchanged.
              if(mm.getWidth()<1 || mm.getHeight()<1) 
              {
                if (w > 0)
                {
                  //恢复
                  aMarker.setDesiredWidth(origW);
                  aMarker.setDesiredHeight(origH);
                } 
                return null;
              }
              html_x_off = mm.getWidth();
              html_y_off = mm.getHeight();
            }
            
            // Start from the unrotated size; the two offsets stay 0 when there is no rotation.
            int w_offset= html_x_off;
            int h_offset = html_y_off;
            
            float offsetX=0;
            float offsetY=0;
            // For a rotated marker, getRotatedSize's result is read as new width, new height, then
            // x and y drawing offsets, so the turned marker fits the image.
            if(sf.getMarkerStyleOrientation() != 0 )  {
                float w_h[] = ThemeRenderingThread.getRotatedSize(sf.getMarkerStyleOrientation(),html_x_off,html_y_off);
                w_offset = (int)w_h[0];
                h_offset = (int)w_h[1];
                offsetX = w_h[2];
                offsetY = w_h[3];
            }
             
            // For example, a 16 x 16 unrotated marker with stroke width 1 gives a 17 x 17 image.
            image = new BufferedImage(w_offset + lineWidth, h_offset + lineWidth, fq.getImageType());            
            g2 = image.createGraphics();
                      
            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            
            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
            }            
            
            try{
                // A sequence text is passed to the marker only when the request asks for sequence
                // rendering; otherwise null.
                String sequence = fq.renderSequence?fq.getSequence():null;
                // A failure while drawing is only logged, and the image is still returned,
                // possibly blank.
                aMarker.apply(g2,new Rectangle2D.Float(offsetX,offsetY,html_x_off,html_y_off),1,sequence,null,null,null,mm);                
            }catch(Exception e){
               log.warning(e.getMessage());
            }finally{
                // The finally block restores the saved desired size whether drawing succeeded or
                // threw.
                if (w > 0){
                   //恢复
                   aMarker.setDesiredWidth(origW);
                   aMarker.setDesiredHeight(origH);
                }              
            }
        }
            
        //如果该点样式是StyleColor，则绘制一个叉号
        else if (aStyle instanceof StyleColor) {
            
            // Colour branch: draws a small X, because a colour style has no marker shape of its
            // own.
            StyleColor aColor = (StyleColor)aStyle;

            html_x_off = 3;
            html_y_off = 3;
            
            // The X's half-size of 3 is doubled and padded by the stroke width on both sides. A
            // stroke width of 1 gives an 8 x 8 image.
            image = new BufferedImage(2*html_x_off + 2* lineWidth, 2*html_y_off + 2 * lineWidth, fq.getImageType());
            g2 = image.createGraphics();
           
            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            
            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
            }            
             
            // When both colours are set the stroke colour is applied last and wins.
            if (aColor.getFillColor() != null)
                g2.setColor(aColor.getFillColor());
            if (aColor.getStrokeColor() != null)
                g2.setColor(aColor.getStrokeColor());

            // Two diagonals from (0,0) to (6,6) and from (0,6) to (6,0), crossing at (3,3).
            g2.drawLine(html_x_off - 3, html_y_off - 3,
                        html_x_off + 3, html_y_off + 3);
            g2.drawLine(html_x_off - 3, html_y_off + 3,
                        html_x_off + 3, html_y_off - 3);
        }
            
        //如果该点样式是VariableMarkerStyle，则递归调用该方法renderPOIImage
        //根据choseStyle选择出来的具体点样式进行绘制
        else if (aStyle instanceof VariableMarkerStyle) {
            
            // Variable marker branch: a single attribute value selects the concrete style.
            VariableMarkerStyle vms = (VariableMarkerStyle)aStyle;            
            
            // The first renderable attribute is used by default. When the matched rendering rule
            // names columns, the attribute whose name equals its first column, compared without
            // case, is used instead.
            Field aChooseStyle_field = sf.getRenderableAttribute(0);            
            
            if(aStyleColumns != null){
              String columnName = aStyleColumns[0];
              Field fds[] = sf.getRenderableAttributes();
              for(int i=0;i<fds.length;i++){                 
                 Field field = sf.getRenderableAttribute(i);
                 if(field.getName().equalsIgnoreCase(columnName)){
                   aChooseStyle_field = field;
                   break;      
                 }    
              }     
            }            
            
            // If no style fits the value, there is no image. Otherwise the chosen style replaces
            // the feature's style on sf itself, which is not undone, and the recursion draws it
            // with the branches above.
            Style aChooseStyle = (Style)vms.chooseStyle(aChooseStyle_field);
            if(aChooseStyle == null)
               return null;
            sf.setFeatureStyle(aChooseStyle);           
            return renderPoiImage(sf,aContext,fq);
        } 
        //如果该点样式是VariablePieChartStyle，则递归调用该方法renderPOIImage
        //根据choseStyle选择出来的具体点样式进行绘制
        else if (aStyle instanceof VariablePieChartStyle) {
            
            // Variable pie-chart branch: the size style is chosen from the sum of the slice
            // attributes.
            VariablePieChartStyle vpcs = (VariablePieChartStyle)aStyle;
            
            Field s[] = sf.getRenderableAttributes();            

            if(aStyleColumns != null){
              //选用符合aStyleColumns配置的字段
              s = new Field[((VariablePieChartStyleModel)aStyle.getModel()).getNumSlices()];
              for(int i=0;i<aStyleColumns.length;i++){  
                s[i] = Util.getField(aStyleColumns[i], sf.getRenderableAttributes());
              }
            }
            
            //将这些属性字段的值求和
            double sum = 0;
            // String attributes are parsed as numbers, and unparseable ones add nothing. For
            // example, a string "12" and a double 3.5 give a sum of 15.5.
            for(int i=0;i<s.length;i++){
              if(s[i].getShortJavaTypeName().equalsIgnoreCase("string")){
                 try{
                   sum += Double.parseDouble(s[i].getString());    
                 }catch(Exception e){}                  
              }else{
                  sum += s[i].getDouble();    
              }             
            }   
            
            // The sum is wrapped in a Field so chooseStyle sees it like any attribute value; the
            // chosen style is then set on the feature and drawn recursively.
            Style aChooseStyle = (Style)vpcs.chooseStyle(new Field(sum));
            if(aChooseStyle == null)
               return null;
            sf.setFeatureStyle(aChooseStyle);            

            return renderPoiImage(sf,aContext,fq);
            
        }
        //如果该点样式是BucketStyle，则递归调用该方法renderPOIImage
        //根据choseStyle选择出来的具体点样式进行绘制
        else if (aStyle instanceof BucketStyle) {
            
            // Bucket branch: the attribute is chosen the same way as for variable markers, and the
            // selected bucket style is drawn recursively.
            BucketStyle bs = (BucketStyle)aStyle;            
            
            Field aChooseStyle_field = sf.getRenderableAttribute(0);            
            
            if(aStyleColumns != null){
              String columnName = aStyleColumns[0];
              Field fds[] = sf.getRenderableAttributes();
              for(int i=0;i<fds.length;i++){                 
                 Field field = sf.getRenderableAttribute(i);
                 if(field.getName().equalsIgnoreCase(columnName)){
                   aChooseStyle_field = field;
                   break;      
                 }    
              }     
            }
            
            Style aChooseStyle = (Style)bs.chooseStyle(aChooseStyle_field);
            if(aChooseStyle == null)
              return null;
            sf.setFeatureStyle(aChooseStyle);            

            return renderPoiImage(sf,aContext,fq);
        }
        else if (aStyle instanceof PieChartStyle) {
            
            // Pie-chart branch: the image side is 2.5 times the radius, truncated. A radius of 10
            // gives a 25 x 25 image, leaving room around the pie.
            PieChartStyle pcs = (PieChartStyle)aStyle;          
            
            int R = (int)( pcs.getPieRadius() * 2.5d );
            html_x_off = R;
            html_y_off = R;
            
            // Pixel-size modifiers, when present, replace the model radius with the converted one.
            PieChartStyleModifiers pm = (PieChartStyleModifiers)modifiers;
            if(pm != null){
                R = (int)(pm.getPieRadius() * 2.5d);
                html_x_off = R;
                html_y_off = R;   
            }
             
            image = new BufferedImage(html_x_off, html_y_off, fq.getImageType());
            g2 = image.createGraphics();
                        
            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
           
            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
            }            
             
            // The pie is centred with integer division, so a 25-pixel image is centred at (12,12).
            Point2D.Float pt = new Point2D.Float(html_x_off/2,html_y_off/2);
            try{
             // The feature's attributes and the rule columns are passed so the style can read its
             // slice values. Failures are logged and the image is returned anyway.
             pcs.apply(g2,null,sf.getGeomType(),null,pt,null,sf.getRenderableAttributes(),aStyleColumns,pm);
            }catch(Exception e){
              log.warning(e.getMessage());  
            }
            
        }
        //如果该点样式是BarChartStyle，则绘制柱状图
        else if (aStyle instanceof BarChartStyle) {
            
           BarChartStyle bcs = (BarChartStyle)aStyle;
            
            // Bar-chart branch: the image is the model's chart width and height, or the modifiers'
            // bar width and height when they exist.
            html_x_off = ((BarChartStyleModel)bcs.getModel()).getWidth();
            html_y_off = ((BarChartStyleModel)bcs.getModel()).getHeight();
            
            BarChartStyleModifiers bm = (BarChartStyleModifiers)modifiers;
            if(bm != null){
                html_x_off = bm.getBarWidth();
                html_y_off = bm.getBarHeight();   
            }
            
            image = new BufferedImage(html_x_off, html_y_off, fq.getImageType());
            g2 = image.createGraphics();
                        
            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
           
            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
            }            
             
            // The chart is anchored at the image centre, as with the pie chart.
            Point2D.Float pt = new Point2D.Float(html_x_off/2,html_y_off/2);
            try{
             bcs.apply(g2,null,sf.getGeomType(),null,pt,null,sf.getRenderableAttributes(),aStyleColumns,bm);
            }catch(Exception e){
              log.warning(e.getMessage());  
            }
            
        }
        else {
            // Any other style type is logged and leaves image null, so the caller gets null.
            log.severe(RSBundle.getMsg("MAPVIEWER-01006") );
        }
        
        // g2 is null only on the unsupported-style path, where no image was created.
        if(g2 != null)
          g2.dispose();
        return image;
    }

    /**
     * Draws a stand-alone sample of a style at fq.width x fq.height, with no feature involved.
     * Markers are scaled into that box. Everything else is drawn as an X in the colour style's
     * colours, or in red when the style is not a colour style or would be invisible. Returns null
     * for a marker with no usable size or on any exception.
     */
    public BufferedImage renderPoiImage(Style aStyle,FoiRequest fq){
         BufferedImage image = null;
         int html_x_off=fq.width;
         int html_y_off=fq.height;
         Style s = aStyle;
         try{
         if(s instanceof StyleMarker){
             
            StyleMarker marker = (StyleMarker)s;         
            // Width resolution order: a positive requested width, then the marker's desired width
            // rounded up, then the width of the marker's MBR. Height follows the same order.
            int w = (html_x_off >0 ? html_x_off:(int)Math.ceil( marker.getDesiredWidth()));
            int h = (html_y_off >0 ? html_y_off:(int)Math.ceil( marker.getDesiredHeight()));
            
            if(w <=0 && marker.getMBR() != null)
               w = (int)marker.getMBR().getWidth();
            if(h <=0 && marker.getMBR() != null )
               h = (int)marker.getMBR().getHeight();   
            // A marker with no size from any source cannot be drawn.
            if(w==0 || h==0)
               return null;
            
            // A clone takes the requested size, so the shared style keeps its own desired width
            // and height.
            StyleMarker scaledMarker = (StyleMarker)marker.clone();
            if(html_x_off > 0)
               scaledMarker.setDesiredWidth(html_x_off);
            if(html_y_off > 0)
               scaledMarker.setDesiredHeight(html_y_off);
             
            // A null context is enough here, because getLineWidth reads only the marker's colour
            // style for marker styles.
            int lineWidth = (int)getLineWidth(marker,null);
            // The image is padded by twice the stroke width, but the marker is drawn into the w x
            // h box at the origin.
            image = new BufferedImage(w + 2*lineWidth, h + 2*lineWidth, fq.getImageType());
            Graphics2D g2 = image.createGraphics();
            
            if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            
            if (fq.backgroundColor != null){
              g2.setColor(fq.backgroundColor);
              g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
            }            
            scaledMarker.apply(g2,new Rectangle2D.Double(0,0,w,h),null);
        }else{
            // Non-marker styles are drawn as an X; a style that is not a colour style falls back
            // to red.
            StyleColor aColor;
        if (!(s instanceof StyleColor))
          aColor = new StyleColor(Color.RED);
        else
          aColor = (StyleColor)s;

          // A colour style counts as visible if either colour exists with non-zero alpha.
          // Otherwise red is used, so the sample never comes out blank.
          boolean isVisible = false;
          if((aColor.getFillColor() != null) && (aColor.getFillColor().getAlpha() != 0))
            isVisible = true;
          if((aColor.getStrokeColor() != null) && (aColor.getStrokeColor().getAlpha() != 0))
            isVisible = true;
          if(isVisible == false) aColor = new StyleColor(Color.RED);

          // Default sample size is 6 x 6 pixels, overridden by any positive requested size.
          int w = 6;
          int h = 6;
          if(html_x_off > 0) w = html_x_off;
          if(html_y_off > 0) h = html_y_off;

          image = new BufferedImage(w, h, fq.getImageType());
          Graphics2D g2 = image.createGraphics();
                      
          if (fq.antiAliasMode != FoiRequest.ANTIALIAS_OFF)
              g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
          
          if (fq.backgroundColor != null){
            g2.setColor(fq.backgroundColor);
            g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
          }            
           
          // The stroke colour, when present, overrides the fill colour because it is set last.
          if (aColor.getFillColor() != null)
              g2.setColor(aColor.getFillColor());
          if (aColor.getStrokeColor() != null)
              g2.setColor(aColor.getStrokeColor());
          // The X runs corner to corner across the whole sample image.
          g2.drawLine(0, 0,
                      w, h);
          g2.drawLine(0, h,
                      w, 0);
        }
       }catch(Exception e){
         log.severe("!!!render poi image error!!!");
         if (image != null){
             image.flush();
             image = null;
         }
         return null; 
      }
      return image;
      
    }


    /**
     * Draws a whole list of StyledFeature objects into one image whose size is deviceRect, mapping
     * dataRect onto it through the context's viewport. A heat-map style on the first feature
     * switches to heat-map rendering of the whole list. Otherwise each feature is drawn in list
     * order, then cased lines and labels. The loop stops early if the request is aborted.
     * Rendering exceptions are rethrown after the image is released.
     */
    public BufferedImage renderFeaturesAsWholeImage(
                ArrayList al,
                Rectangle2D dataRect,
                Rectangle2D deviceRect,                
                VisContext theContext,
                FoiRequest fq)
        throws Exception{
    String aDataSource = fq.dataSource;
    boolean isRenderLabel = fq.renderLabels;
    BufferedImage image = null;
    
    // The image size is the device rectangle's width and height, truncated to ints.
    image = new BufferedImage((int)deviceRect.getWidth(),(int)deviceRect.getHeight(),fq.getImageType());
    Graphics2D g2 = image.createGraphics();
    // Anti-aliasing is on when the mode is ANTIALIAS_ON or when the list is smaller than
    // fq.antiAliasThreshold, whatever the mode. With a threshold of 500, 120 features get
    // anti-aliasing and 800 features get it only under ANTIALIAS_ON.
    if (fq.antiAliasMode == FoiRequest.ANTIALIAS_ON || (al.size() < fq.antiAliasThreshold))
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    
    if (fq.backgroundColor != null){
      g2.setColor(fq.backgroundColor);
      g2.fillRect(0,0,image.getWidth()+2,image.getHeight()+2);
    } 
  
    // Resetting the marker sequence makes numbering restart for every image built from this
    // context.
    if (fq.renderSequence){
        theContext.enableMarkerSequence(fq.sequenceType);
        theContext.resetMarkerSequence();
    }

    // A fresh CR array sized to the feature count replaces whatever an earlier request left in the
    // context.
    theContext.setCRArray(new RectArray(al.size()));
    theContext.setMasterDataSourceName(aDataSource);
    // The data and device views are set before the affine transform is read, so setAffineXF stores
    // this request's mapping.
    XFViewPort aViewPort = theContext.getViewportTransform();
    aViewPort.setStrict(true);
    aViewPort.setDataView(dataRect);
    aViewPort.setDeviceView(deviceRect);
    theContext.setAffineXF(aViewPort.getAffineTransform());
    theContext.setDeviceWindow(deviceRect);
    // Here the query window is the data rectangle itself.
    theContext.setQueryWindow(dataRect);
    
    VectorRenderer vr =new VectorRenderer();
      
    // prepare must run on the context after the transform is set and before any feature is
    // rendered.
    vr.prepare(theContext);
    //先预览一遍，判断是不是需要渲染HEATMAP
    //如是则直接渲染，然后结束
    
    boolean isRenderHeatMap = isHeatMapRequest(al,theContext);
    
    // Heat maps skip per-feature drawing, cased lines and labels entirely and return as soon as
    // the heat map is painted.
    if(isRenderHeatMap){
      renderHeatMap(al,theContext,g2);
      g2.dispose();
      return image;  
    }     
    
    StyledFeature sf = null;    
    // Holds the anchor point returned for each feature, by list index. Entries stay null for
    // features that already have a label point.
    Point2D []antPts = new Point2D[al.size()];
    try{  
       // fq.aborted is checked before each feature, so a cancelled request returns the partly
       // drawn image instead of throwing.
       for(int j =0;(!fq.aborted) && j<al.size();++j){
         sf = (StyledFeature)al.get(j);
         // Features without a device shape get one built from their geometry with the context
         // transform set above.
         if(!sf.hasRenderableShape()){
           sf.buildShapeFromGeometry(theContext.getAffineXF());           
         }
         Point2D anchorPT = null;
         try{
          // A geometry type whose last digit is 1, when sequencing is on, is drawn by
          // renderStyledPoint. That call returns no anchor point, so these features get no stored
          // anchor.
          if((sf.getGeomType()%10) == 1 && fq.renderSequence)
              vr.renderStyledPoint(g2, sf, theContext,true);
          else   
            anchorPT = vr.renderStyledFeature(g2,sf,theContext);
         }catch(Exception e){
           g2.dispose();
           image.flush();
           image = null;
           throw e;
         }
         // remember the anchor point of features that have no label point yet
         if(sf.getLabelPoint() == null)
            antPts[j] = anchorPT; 
       }
       // Cased lines gathered from all features are drawn once after the last feature, then
       // cleared so the context can be reused.
       if(theContext.getCasedLines().size() >0){
          theContext.getCasedLines().renderCasedLines(g2,theContext);
          theContext.getCasedLines().clear();    
       }       
       if (isRenderLabel){
         renderWholeImageThemeLabels(vr,g2,al,theContext);
       }

       // store the remembered anchor points as label points
       for(int i=0;i<antPts.length;i++){
          // This runs after labelling, so the label points set here are not in place for the
          // labelStyledFeature calls in this method, only for later use of the features.
          if(antPts[i] != null){
            sf = (StyledFeature)al.get(i);
            sf.setLabelPoint(antPts[i]);
          }
       }
       
    }catch(Exception e){
       throw e; 
    }    
    g2.dispose();
    return image;
    }

    /**
     * Labels every feature in the list that has non-empty label text, drawing onto the same
     * graphics as the features. Afterwards it moves the rectangles of rendered markers into the
     * context's CR array and frees them.
     */
    private void renderWholeImageThemeLabels(VectorRenderer vr,Graphics2D g2,ArrayList sfs,VisContext vc){
      // A six-slot padding array reused for every label.
      float[] paddings = new float[6];
      
      Graphics2D gl = null;
      try{           
       gl = g2;       
       StyledFeature sf=null;         
       
       // Null list entries and empty labels are skipped.
       for (int i=0; i < sfs.size(); i++){
         if((sf = (StyledFeature)sfs.get(i)) != null){
           String label = sf.getLabel();
           if(label == null|| label.length() ==0)
             continue;//Ignore label is empty       
             //clearing paddings before each label rendering
             for(int k=0;k<6;++k)
               paddings[k]=0;
           // A style that cannot label a feature is logged and the loop moves on. Any other
           // exception ends labelling and propagates.
           try{
             vr.labelStyledFeature(gl,sf,paddings,false,false,vc);
           }catch(StyleNotApplicableException e){              
              log.warning(e.getMessage());
           }
         }
       }  
       // The marker rectangles are added to the CR array and then freed, so they are not added
       // twice by a later call.
       vc.getCRArray().addAll(vc.getRenderedMarkerCRArray());
       vc.getRenderedMarkerCRArray().freeAll();
      }catch(Throwable e){
         throw e;  
      }
    }
    
    
    
    /**
     * Makes one palette colour transparent in an indexed-colour image. The colour is compared as a
     * full ARGB int, so opaque white must be passed as 0xFFFFFFFF; a value with a different alpha
     * will not match. Images without an IndexColorModel, or without the colour, are returned
     * unchanged.
     */
    private BufferedImage transparentize(BufferedImage image, int color) {
        ColorModel cm = image.getColorModel();

        if (cm instanceof IndexColorModel) {
            IndexColorModel icm = (IndexColorModel)cm;

            int size = icm.getMapSize();

            int[] rgbs = new int[size];
            // getRGBs fills the array with the palette entries as ARGB ints, one per index.
            icm.getRGBs(rgbs);

            int transpIndex = -1;
            // Only the first matching palette index is used; later duplicates of the colour stay
            // opaque.
            for (int i=0;i<rgbs.length;i++) {
                if (rgbs[i] == color) {
                    transpIndex = i;
                    break;
                }
            }

            // only replace the color model when the color was found
            if (transpIndex != -1) {
                rgbs[transpIndex] = 0;

                // The new model is 8-bit, keeps the palette with the matched entry zeroed, and
                // marks that index as transparent.
                IndexColorModel icm2 = new IndexColorModel(8, rgbs.length, rgbs, 0, true, transpIndex, DataBuffer.TYPE_BYTE);

                //create a raster with the new IndexColorModel
                BufferedImage image2 = new BufferedImage(icm2, image.getRaster(), false, null);
                Image temp = image;
                image = image2;

                // Flushing the old image releases its cached resources; its raster lives on inside
                // the new image.
                temp.flush();
                temp = null;
            }
        }

        return image;
    }    
    
    /**
     * Computes [minX, minY, maxX, maxY] of a colon-separated tagged coordinate string without
     * building a shape. The FL, FA, FP, FR and FC tags are handled as in getShapeData, and other
     * tokens are skipped one at a time. If no coordinates are read, the result keeps its infinite
     * starting values.
     */
    public static double[] getShapeMBR(String sdoElemInfo,int geom_type) {
       double[] mbr = new double[4];
       // A copy with every tag replaced by YY lets the scan below find the next tag of any kind
       // with one comparison. The token positions are unchanged, so str and str1 stay aligned.
       String sdoElemInfo1 = sdoElemInfo.replaceAll("FM","YY").replaceAll("FL","YY").replaceAll("FA","YY").replaceAll("FP","YY").replaceAll("FR","YY").replaceAll("FC","YY");
       String[] str = sdoElemInfo.split(":");
       String[] str1 = sdoElemInfo1.split(":");
       // Infinite starting values let the first coordinate set every bound.
       mbr[0]=Double.POSITIVE_INFINITY;
       mbr[1]=Double.POSITIVE_INFINITY;
       mbr[2]=Double.NEGATIVE_INFINITY;
       mbr[3]=Double.NEGATIVE_INFINITY;       
       int i=0,j=0,k=0;
       int firstY_pos = 0;
       int length = str1.length;
       // The index advances by each element's full length inside its branch, or by one for
       // unrecognised tokens.
       for(i=0;i<str.length;){       
        // The scan starts two tokens past the tag and steps by two, assuming coordinate pairs. For
        // "FL:1:2:3:4:5:6:FP", j stops at index 7 (FP), so firstY_pos is 6 and six numbers are
        // read. If no later tag exists, the loop ends at or past the end and the last token is
        // used.
        if (str[i].equals("FL")) {
            // find the next element tag after the first coordinate pair
            for (j=i+3;j<length;j+=2) {
              if (str1[j].equals("YY")) {
                 break;
              }
            }
            firstY_pos = j - 1;
            // The array length is the count of numbers between the tag and the next tag.
            double[] coords_FL = new double[(firstY_pos-i)];
            
            for (j=i+1,k=0; j <= (firstY_pos); j++,++k) {
                coords_FL[k] = Double.parseDouble(str[j]);
                 
                // An odd k completes an x,y pair at k-1 and k; only then is the pair folded into
                // the box.
                if(k%2 != 0){  
            		 if (coords_FL[k-1] < mbr[0]){
                         mbr[0] = coords_FL[k-1];
                     }
                     if (coords_FL[k] < mbr[1]){
                         mbr[1] = coords_FL[k];
                     }
                     if (coords_FL[k-1] > mbr[2]){
                         mbr[2] = coords_FL[k-1];
                     }   
                     if (coords_FL[k] > mbr[3]){
                         mbr[3] = coords_FL[k];
                     }                                     
                }           
                    
            }//end for
            i=firstY_pos+1;
            
        }else if (str[i].equals("FA")) {
            // Six numbers are read and handed on as three x,y points.
            double[] coords_FA = new double[6];
            
            for (j=i+1,k=0; j <= i+6; ++j,++k) {
                coords_FA[k] = Double.parseDouble(str[j]);
            }
            // The bounds come from the linearized points, so an arc that bulges past its three
            // points is still covered, to the accuracy of linearizeArc.
            double [] pts = JSDOGeometry.linearizeArc(coords_FA[0], coords_FA[1], coords_FA[2], coords_FA[3], coords_FA[4], coords_FA[5]);
            for(j=0;j<pts.length;j+=2){
                if (pts[j]< mbr[0]){
                       mbr[0] = pts[j];
                }
                if (pts[j+1] < mbr[1]){
                      mbr[1] = pts[j+1];
                }
                if (pts[j] > mbr[2]){
                       mbr[2] = pts[j];
                }   
               if (pts[j+1] > mbr[3]){
                       mbr[3] = pts[j+1];
                } 
             }  
            // Skip the tag and its six numbers.
            i=i+7;
        }else if (str[i].equals("FP")) {
            // find the next element tag after the first coordinate pair
            for (j=i+3;j<length;j+=2) {
              if (str1[j].equals("YY")) {
                 break;
              }
            }
            // Same tag scan and pair handling as for FL.
            firstY_pos = j - 1;
            double[] coords_FP = new double[(firstY_pos-i)];
            
            for (j=i+1,k=0; j <= firstY_pos; j++,++k) {
                 coords_FP[k] = Double.parseDouble(str[j]);
                  
                 if(k%2 != 0){//归纳mbr值
                     if (coords_FP[k-1] < mbr[0]){
                         mbr[0] = coords_FP[k-1];
                     }
                     if (coords_FP[k] < mbr[1]){
                         mbr[1] = coords_FP[k];
                     }
                     if (coords_FP[k-1] > mbr[2]){
                         mbr[2] = coords_FP[k-1];
                     }   
                     if (coords_FP[k] > mbr[3]){
                         mbr[3] = coords_FP[k];
                     }                                     
                 }
            }//end for
            i = firstY_pos + 1;
        }else if (str[i].equals("FR")) {
            // Four numbers are two opposite corners. For "FR:0:0:4:3" the five corners are (0,0),
            // (0,3), (4,3), (4,0), (0,0), giving a box of [0,0,4,3].
            double[] coords_FR = new double[4];
            double[] mapCoords = new double[10];
            
            for (j=i+1,k=0; j <= i+4; j++,k++) {
                coords_FR[k] = Double.parseDouble(str[j]);
            }
            mapCoords[0] = coords_FR[0];
            mapCoords[1] = coords_FR[1];
            
            mapCoords[2] = coords_FR[0];
            mapCoords[3] = coords_FR[3];
            
            mapCoords[4] = coords_FR[2];
            mapCoords[5] = coords_FR[3];
            
            mapCoords[6] = coords_FR[2];
            mapCoords[7] = coords_FR[1];
            
            mapCoords[8] = mapCoords[0];
            mapCoords[9] = mapCoords[1];
            
            for(k=0;k<10;++k){
                if(k%2 != 0){//归纳mbr值
                            if (mapCoords[k-1] < mbr[0]){
                                mbr[0] = mapCoords[k-1];
                            }
                            if (mapCoords[k] < mbr[1]){
                                mbr[1] = mapCoords[k];
                            }
                            if (mapCoords[k-1] > mbr[2]){
                                mbr[2] = mapCoords[k-1];
                            }   
                            if (mapCoords[k] > mbr[3]){
                                mbr[3] = mapCoords[k];
                            }                                     
                }
            }//end for
            // Skip the tag and its four numbers.
            i +=5;
        }else if(str[i].equals("FC")) {
            // Six numbers read from the next six tokens, handed on as three points.
            double[] coords_Arc = new double[6];
            j=i+1;
            for (k=0; k < 6; k++) {
                coords_Arc[k] = Double.parseDouble(str[j]);
                ++j;
            }
            // The result is read as centre x, centre y, radius, so the box is the circle's
            // bounding square.
            double[] mapcoords = JSDOGeometry.computeArc(coords_Arc[0], coords_Arc[1], coords_Arc[2], coords_Arc[3], coords_Arc[4], coords_Arc[5]);
            if (mapcoords[0]-mapcoords[2] < mbr[0]){
               mbr[0] = mapcoords[0]-mapcoords[2];
            }
            if (mapcoords[1]-mapcoords[2] < mbr[1]){
               mbr[1] = mapcoords[1]-mapcoords[2];
            }
            if (mapcoords[0]+mapcoords[2] > mbr[2]){
               mbr[2] = mapcoords[0]+mapcoords[2];
            }   
            if (mapcoords[1]+mapcoords[2] > mbr[3]){
               mbr[3] = mapcoords[1]+mapcoords[2];
            }
            // Skip the tag and its six numbers.
            i = i+7;
        }else{ 
            i++;
        }
        }//end for
        
        return mbr;
    }

    /**
     * Parses a colon-separated tagged coordinate string into three results: an even-odd
     * GeneralPath, the [minX, minY, maxX, maxY] box, and a comma-separated coordinate string. The
     * string begins each part of types 2 and 6 with "L," and repeats the first point plus a tail
     * after each part of types 3 and 7. The input needs at least three tokens, because the tail
     * reads tokens 1 and 2.
     */
    public static shapeData getShapeData(String sdoElemInfo,int geom_type) {
        shapeData sd = new shapeData();
        String mapStr = "";
        // Only the last digit of the geometry type chooses the output format.
        int type = geom_type%10;
        // cleared once an arc or rectangle element has been read
        boolean pathOnly = true;
        // Even-odd winding makes inner rings appended to the same path come out as holes.
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        String sdoElemInfo1 = sdoElemInfo.replaceAll("FM","YY").replaceAll("FL","YY").replaceAll("FA","YY").replaceAll("FP","YY").replaceAll("FR","YY").replaceAll("FC","YY");
        String[] str = sdoElemInfo.split(":");
        String[] str1 = sdoElemInfo1.split(":");
        // The tail is the raw text of tokens 1 and 2. For "FL:1:2:3:4" with type 3, the map string
        // becomes "1.0,2.0,3.0,4.0,1.0,2.0,1,2" after the trailing comma is trimmed.
        String tail = str[1]+","+str[2];
        double[] mbr = new double[4];
        mbr[0]=Double.POSITIVE_INFINITY;
        mbr[1]=Double.POSITIVE_INFINITY;
        mbr[2]=Double.NEGATIVE_INFINITY;
        mbr[3]=Double.NEGATIVE_INFINITY;
        int i=0,j=0,k=0;
        int firstY_pos = 0;
        int length = str1.length;
        for(i=0;i<str.length;){       
         if (str[i].equals("FL")) {
             // find the next element tag after the first coordinate pair
             for (j=i+3;j<length;j+=2) {
               if (str1[j].equals("YY")) {
                  break;
               }
             }
             firstY_pos = j - 1;
             // Coordinates between the tag and the next tag, found by the same pair-stepping scan
             // as in getShapeMBR.
             double[] coords_FL = new double[(firstY_pos-i)];
             // line string parts are prefixed with "L,"
             if(type==2 || type==6){
                  mapStr += "L,";
             }
             for (j=i+1,k=0; j <= (firstY_pos); j++,++k) {
                 coords_FL[k] = Double.parseDouble(str[j]);
                  
                 if(k%2 != 0){  
                     if(k==1){               
                         // The first pair starts a new subpath; every later pair extends it with a
                         // line.
                         gp.moveTo((float)coords_FL[0], (float)coords_FL[1]);
                     }else{
                         gp.lineTo((float)coords_FL[k-1],(float)coords_FL[k]);
                     }
                     if (coords_FL[k-1] < mbr[0]){
                         mbr[0] = coords_FL[k-1];
                     }
                     if (coords_FL[k] < mbr[1]){
                         mbr[1] = coords_FL[k];
                     }
                     if (coords_FL[k-1] > mbr[2]){
                         mbr[2] = coords_FL[k-1];
                     }   
                     if (coords_FL[k] > mbr[3]){
                         mbr[3] = coords_FL[k];
                     }                                     
                 }
                // Every number is appended as a Double string, so an input of 1 appears as "1.0".
                mapStr+=coords_FL[k]+","  ;
             }//end for
               if(type==3 || type==7){                
                    //close the ring with the first point
                    mapStr+=coords_FL[0]+","+ coords_FL[1]+","+tail+",";
               }

             i=firstY_pos+1;
        }else if (str[i].equals("FA")) {
            // Arc elements clear pathOnly.
            pathOnly = false;
            double[] coords_FA = new double[6];
            
            for (j=i+1,k=0; j <= i+6; ++j,++k) {
                coords_FA[k] = Double.parseDouble(str[j]);            
            }//end for
            // The path starts at the arc's first point so the arc appended below connects to it.
            gp.moveTo((float) coords_FA[0], (float) coords_FA[1]);
            
            double [] pts = JSDOGeometry.linearizeArc(coords_FA[0], coords_FA[1], coords_FA[2], coords_FA[3], coords_FA[4], coords_FA[5]);
            
            if(type==2 || type==6){
                  mapStr += "L,";
            }
            for(j=0;j<pts.length;j+=2){
                if (pts[j]< mbr[0]){
                       mbr[0] = pts[j];
                }
                if (pts[j+1] < mbr[1]){
                      mbr[1] = pts[j+1];
                }
                if (pts[j] > mbr[2]){
                       mbr[2] = pts[j];
                }   
               if (pts[j+1] > mbr[3]){
                       mbr[3] = pts[j+1];
                }
               // The map string gets the linearized points, while the path gets a true arc.
               mapStr += pts[j]+","+pts [j+1]+",";
            }  
            if(type==3 || type==7){                
                    //close the ring with the first point
                    mapStr+=pts[0]+","+ pts[1]+","+tail+",";
            }
            // The result is read as centre x, centre y, radius, start angle and end angle in
            // radians, at indices 0, 1, 2, 3 and 5.
            double [] pt =  JSDOGeometry.reFormulateArc(new double[]{coords_FA[0], coords_FA[1],coords_FA[2], coords_FA[3], coords_FA[4], coords_FA[5]});
            // Radians become degrees for Arc2D. A start of pi/2 and an end of pi give a 90-degree
            // start and a 90-degree extent.
            Arc2D arc = new Arc2D.Double(pt[0]-pt[2],pt[1]-pt[2],pt[2]*2d,2*pt[2],(pt[3]/Math.PI) *180d,((pt[5]- pt[3])/Math.PI) *180d,Arc2D.OPEN);
            // Appending with connect true joins the arc to the current point instead of starting a
            // new subpath.
            gp.append(arc,true);
            
            i=i+7;
        }else if (str[i].equals("FP")) {
            // find the next element tag after the first coordinate pair
            for (j=i+3;j<length;j+=2) {
              if (str1[j].equals("YY")) {
                 break;
              }
            }
            firstY_pos = j - 1;
            // Coordinates are found and read as for FL, but without the "L," prefix.
            double[] coords_FP = new double[(firstY_pos-i)];
            
            for (j=i+1,k=0; j <= firstY_pos; j++,++k) {
                 coords_FP[k] = Double.parseDouble(str[j]);
                  
                 if(k%2 != 0){//归纳mbr值
            	     if(k==1){               
                         gp.moveTo((float)coords_FP[0], (float)coords_FP[1]);
                     }else{
                         gp.lineTo((float)coords_FP[k-1],(float)coords_FP[k]);
                     }
                     if (coords_FP[k-1] < mbr[0]){
                         mbr[0] = coords_FP[k-1];
                     }
                     if (coords_FP[k] < mbr[1]){
                         mbr[1] = coords_FP[k];
                     }
                     if (coords_FP[k-1] > mbr[2]){
                         mbr[2] = coords_FP[k-1];
                     }   
                     if (coords_FP[k] > mbr[3]){
                         mbr[3] = coords_FP[k];
                     }                                     
                 }
                 mapStr+=coords_FP[k]+","  ;
            }//end for
             if(type==3 || type==7){     
                       //for polygon,first point must equals to last point
                       mapStr+=coords_FP[0]+","+coords_FP[1]+","+tail+",";
             }
               
            // If the last point differs from the first, a line back to the first point closes the
            // ring in the path.
            if(coords_FP[0] != coords_FP[coords_FP.length-2] || coords_FP[1] != coords_FP[coords_FP.length-1] ){
                       gp.lineTo((float)coords_FP[0],(float)coords_FP[1]);        
            }
            i = firstY_pos + 1;
        }else if (str[i].equals("FR")) {
            // Rectangle elements clear pathOnly.
            pathOnly = false;
            double[] coords_FR = new double[4];
            double[] mapCoords = new double[10];
            
            for (j=i+1,k=0; j <= i+4; j++,k++) {
                coords_FR[k] = Double.parseDouble(str[j]);
            }
            mapCoords[0] = coords_FR[0];
            mapCoords[1] = coords_FR[1];
            
            mapCoords[2] = coords_FR[0];
            mapCoords[3] = coords_FR[3];
            
            mapCoords[4] = coords_FR[2];
            mapCoords[5] = coords_FR[3];
            
            mapCoords[6] = coords_FR[2];
            mapCoords[7] = coords_FR[1];
            
            mapCoords[8] = mapCoords[0];
            mapCoords[9] = mapCoords[1];
            
            // All ten corner numbers go into the map string, and the five corners trace the path.
            for(k=0;k<mapCoords.length;++k){
               if(k%2 != 0){//归纳mbr值
                           if(k==1){               
                               gp.moveTo((float)mapCoords[0], (float)mapCoords[1]);
                           }else{
                               gp.lineTo((float)mapCoords[k-1],(float)mapCoords[k]);
                           }
                            if (mapCoords[k-1] < mbr[0]){
                                mbr[0] = mapCoords[k-1];
                            }
                            if (mapCoords[k] < mbr[1]){
                                mbr[1] = mapCoords[k];
                            }
                            if (mapCoords[k-1] > mbr[2]){
                                mbr[2] = mapCoords[k-1];
                            }   
                            if (mapCoords[k] > mbr[3]){
                                mbr[3] = mapCoords[k];
                            }                                     
                }
                mapStr+=mapCoords[k]+",";
            }//end for
            
            // The corner list already ends on its first corner, so types 3 and 7 add only the
            // tail.
            if(type==3 || type==7){     
                       mapStr+=tail+",";
            }
            
            i +=5;
        }else if(str[i].equals("FC")) {
            double[] coords_Arc = new double[6];
            j=i+1;
            for (k=0; k < 6; k++) {
                coords_Arc[k] = Double.parseDouble(str[j]);
                ++j;
            }//end for
            // The path starts at the element's first point; the circle is added below as a
            // separate subpath.
            gp.moveTo((float)coords_Arc[0], (float)coords_Arc[1]);
            double[] mapcoords = JSDOGeometry.computeArc(coords_Arc[0], coords_Arc[1], coords_Arc[2], coords_Arc[3], coords_Arc[4], coords_Arc[5]);
            if (mapcoords[0]-mapcoords[2] < mbr[0]){
               mbr[0] = mapcoords[0]-mapcoords[2];
            }
            if (mapcoords[1]-mapcoords[2] < mbr[1]){
               mbr[1] = mapcoords[1]-mapcoords[2];
            }
            if (mapcoords[0]+mapcoords[2] > mbr[2]){
               mbr[2] = mapcoords[0]+mapcoords[2];
            }   
            if (mapcoords[1]+mapcoords[2] > mbr[3]){
               mbr[3] = mapcoords[1]+mapcoords[2];
            }
            
           // The four extreme points of the circle in order: left, top, right, bottom.
           double[] circum_corner = new double[] {mapcoords[0]-mapcoords[2],mapcoords[1],mapcoords[0],mapcoords[1]+mapcoords[2],mapcoords[0]+mapcoords[2],mapcoords[1],mapcoords[0],mapcoords[1]-mapcoords[2]};
           // The circle is linearized as two half-circles: left through top to right, then right
           // through bottom back to left.
           double[] index0_index1 = JSDOGeometry.linearizeArc(circum_corner[0], circum_corner [1], circum_corner [2], circum_corner [3], circum_corner [4], circum_corner [5]);
            double[] index1_index0 = JSDOGeometry.linearizeArc(circum_corner [4], circum_corner [5], circum_corner [6], circum_corner [7], circum_corner [0], circum_corner [1]);
            
            String s ="";
            for (k=0;k<index0_index1.length;++k){
                if(k==0){
               	     s = s+(index0_index1[k]);
                }else{
                	 s = s+","+(index0_index1[k]);
                }
            }
            for (k=0;k<index1_index0.length;++k){
                 s = s+","+(index1_index0[k]);
            }            
            // The first point is repeated so the circle's coordinate list ends where it began.
            s = s+","+index0_index1[0]+","+index0_index1[1];
            mapStr += s + ",";
            // The full circle is appended as an ellipse without connecting it to the current
            // point.
            gp.append(new Ellipse2D.Double(mapcoords[0]-mapcoords[2], mapcoords[1]-mapcoords[2], mapcoords[2]*2d, mapcoords[2]*2d),false);
            i = i+7;
        }else{ 
            i++;
        }
        }//end for
        // Drops the final trailing comma.
        mapStr = mapStr.substring(0, mapStr.length()-1);
            if((type != 3 && type != 7) || pathOnly){
            }
            // closePath adds a segment back to the start of the current subpath.
            gp.closePath();        
            
        sd.setShape(gp);
        sd.setMBR(mbr);
        sd.setMapStr(mapStr);
        return sd;
    }

    /**
     * Same parsing as getShapeData, but each coordinate pair is passed through the transform
     * before use. The path, box and map string are therefore in transformed space; for example, a
     * scale of 2 turns the pair 1:2 into 2.0,4.0. A null transform falls back to the untransformed
     * version.
     */
    public static shapeData getShapeData(String sdoElemInfo,int geom_type,AffineTransform transform) {
    if(transform == null){
        return getShapeData(sdoElemInfo, geom_type);
    }
    double[] mbr = new double[4];    
    String mapStr = "";
    int type = geom_type%10;
    // cleared once an arc or rectangle element has been read
	boolean pathOnly = true;
    GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    String sdoElemInfo1 = sdoElemInfo.replaceAll("FM","YY").replaceAll("FL","YY").replaceAll("FA","YY").replaceAll("FP","YY").replaceAll("FR","YY").replaceAll("FC","YY");
    String[] str = sdoElemInfo.split(":");
    String[] str1 = sdoElemInfo1.split(":");
    String tail = str[1]+","+str[2];
    // Two reusable points avoid creating an object per coordinate pair.
    Point2D src = new Point2D.Double();
    Point2D dst = new Point2D.Double();
    
    mbr[0]=Double.POSITIVE_INFINITY;
    mbr[1]=Double.POSITIVE_INFINITY;
    mbr[2]=Double.NEGATIVE_INFINITY;
    mbr[3]=Double.NEGATIVE_INFINITY;
    
    int i=0,j=0,k=0;    
    int firstY_pos = 0;
    
    int length = str1.length;
    for(i=0;i<str.length;){       
     if (str[i].equals("FL")) {
         // find the next element tag after the first coordinate pair
         for (j=i+3;j<length;j+=2) {
           if (str1[j].equals("YY")) {
              break;
           }
         }
         firstY_pos = j - 1;
         double[] coords_FL = new double[(firstY_pos-i)];
         // line string parts are prefixed with "L,"
         if(type==2 || type==6){
              mapStr += "L,";
         }
         for (j=i+1,k=0; j <= (firstY_pos); j++,++k) {
             coords_FL[k] = Double.parseDouble(str[j]);
              
             if(k%2 != 0){       
                  // Each pair is transformed in place, so the path, the box and the map string all
                  // see transformed values.
                  src.setLocation(coords_FL[k-1], coords_FL[k]);
                  transform.transform(src, dst);  
                  coords_FL[k-1] = dst.getX();
                  coords_FL[k] = dst.getY();
                 //move to the first point  
                 if(k==1){               
                     gp.moveTo((float)coords_FL[0], (float)coords_FL[1]);                     
                 }else{
                     gp.lineTo((float)coords_FL[k-1],(float)coords_FL[k]);
                 }
                 if (coords_FL[k-1] < mbr[0]){
                     mbr[0] = coords_FL[k-1];
                 }
                 if (coords_FL[k] < mbr[1]){
                     mbr[1] = coords_FL[k];
                 }
                 if (coords_FL[k-1] > mbr[2]){
                     mbr[2] = coords_FL[k-1];
                 }   
                 if (coords_FL[k] > mbr[3]){
                     mbr[3] = coords_FL[k];
                 }                                     
                 // Pairs are appended only after both halves have been transformed.
                 mapStr+=coords_FL[k-1]+","+coords_FL[k]+",";
             }
         }//end for
               if(type==3 || type==7){                
                    //close the ring with the first point
                    mapStr+=coords_FL[0]+","+ coords_FL[1]+","+tail+",";
               }
         i=firstY_pos+1;
    }else if (str[i].equals("FA")) {
        pathOnly = false;
        double[] coords_FA = new double[6];
        
        for (j=i+1,k=0; j <= i+6; ++j,++k) {
            coords_FA[k] = Double.parseDouble(str[j]);
             
            // The three arc points are transformed first, so linearization and the arc geometry
            // are worked out in transformed space.
            if(k%2 != 0){       
                 src.setLocation(coords_FA[k-1], coords_FA[k]);
                 transform.transform(src, dst);  
                 coords_FA[k-1] = dst.getX();
                 coords_FA[k] = dst.getY();
            }
        }//end for
        gp.moveTo((float)coords_FA[0], (float)coords_FA[1]);        
        double [] pts = JSDOGeometry.linearizeArc(coords_FA[0], coords_FA[1], coords_FA[2], coords_FA[3], coords_FA[4], coords_FA[5]);
        
        if(type==2 || type==6){
              mapStr += "L,";
        }
        for(j=0;j<pts.length;j+=2){
            if (pts[j]< mbr[0]){
                   mbr[0] = pts[j];
            }
            if (pts[j+1] < mbr[1]){
                  mbr[1] = pts[j+1];
            }
            if (pts[j] > mbr[2]){
                   mbr[2] = pts[j];
            }   
           if (pts[j+1] > mbr[3]){
                   mbr[3] = pts[j+1];
            }
             mapStr += pts[j]+","+pts [j+1]+",";
        }//end of for
        if(type==3 || type==7){                
                //close the ring with the first point
                mapStr+=pts[0]+","+ pts[1]+","+tail+",";
        }
        // the path gets a true arc, not the segmented points
        double [] pt =  JSDOGeometry.reFormulateArc(new double[]{coords_FA[0], coords_FA[1],coords_FA[2], coords_FA[3], coords_FA[4], coords_FA[5]});
        Arc2D arc = new Arc2D.Double(pt[0]-pt[2],pt[1]-pt[2],pt[2]*2d,2*pt[2],(pt[3]/Math.PI) *180d,((pt[5]- pt[3])/Math.PI) *180d,Arc2D.OPEN);
        gp.append(arc,true);
        i=i+7;
    }else if (str[i].equals("FP")) {
        // find the next element tag after the first coordinate pair
        for (j=i+3;j<length;j+=2) {
          if (str1[j].equals("YY")) {
             break;
          }
        }
        firstY_pos = j - 1;
        double[] coords_FP = new double[(firstY_pos-i)];
        for (j=i+1,k=0; j <= firstY_pos; j++,++k) {
             coords_FP[k] = Double.parseDouble(str[j]);
             
             // Pairs are transformed and then handled as in the untransformed FP branch.
             if(k%2 != 0){//归纳mbr值
				 src.setLocation(coords_FP[k-1], coords_FP[k]);
                 transform.transform(src, dst);
                 coords_FP[k-1] = dst.getX();
                 coords_FP[k] = dst.getY();
           	     if(k==1){               
                     gp.moveTo((float)coords_FP[0], (float)coords_FP[1]);						 
                 }else{
                     gp.lineTo((float)coords_FP[k-1],(float)coords_FP[k]);
                 }
                 if (coords_FP[k-1] < mbr[0]){
                     mbr[0] = coords_FP[k-1];
                 }
                 if (coords_FP[k] < mbr[1]){
                     mbr[1] = coords_FP[k];
                 }
                 if (coords_FP[k-1] > mbr[2]){
                     mbr[2] = coords_FP[k-1];
                 }   
                 if (coords_FP[k] > mbr[3]){
                     mbr[3] = coords_FP[k];
                 }                                     
                 mapStr += coords_FP[k-1]+","+coords_FP[k]+",";
             }
        }//end for
         if(type==3 || type==7){     
                   //for polygon,first point must equals to last point
                   mapStr+=coords_FP[0]+","+coords_FP[1]+","+tail+",";
         }
           
        if(coords_FP[0] != coords_FP[coords_FP.length-2] || coords_FP[1] != coords_FP[coords_FP.length-1] ){
                   gp.lineTo((float)coords_FP[0],(float)coords_FP[1]);        
        }
        i = firstY_pos + 1;
    }else if (str[i].equals("FR")) {
        pathOnly = false;
        double[] coords_FR = new double[4];
        double[] mapCoords = new double[10];
        
        for (j=i+1,k=0; j <= i+4; j++,k++) {
            coords_FR[k] = Double.parseDouble(str[j]);
            
            // Only the two corners are transformed. The rectangle is then rebuilt from them, so it
            // stays axis-aligned in transformed space even under a rotating transform.
            if(k%2 != 0){       
                 src.setLocation(coords_FR[k-1], coords_FR[k]);
                 transform.transform(src, dst);  
                 coords_FR[k-1] = dst.getX();
                 coords_FR[k] = dst.getY();
            }
        }
        mapCoords[0] = coords_FR[0];
        mapCoords[1] = coords_FR[1];
        
        mapCoords[2] = coords_FR[0];
        mapCoords[3] = coords_FR[3];
        
        mapCoords[4] = coords_FR[2];
        mapCoords[5] = coords_FR[3];
        
        mapCoords[6] = coords_FR[2];
        mapCoords[7] = coords_FR[1];
        
        mapCoords[8] = mapCoords[0];
        mapCoords[9] = mapCoords[1];
        
        for(k=0;k<mapCoords.length;++k){
           if(k%2 != 0){//归纳mbr值
                       if(k==1){               
                           gp.moveTo((float)mapCoords[0], (float)mapCoords[1]);
                       }else{
                           gp.lineTo((float)mapCoords[k-1],(float)mapCoords[k]);
                       }
                        if (mapCoords[k-1] < mbr[0]){
                            mbr[0] = mapCoords[k-1];
                        }
                        if (mapCoords[k] < mbr[1]){
                            mbr[1] = mapCoords[k];
                        }
                        if (mapCoords[k-1] > mbr[2]){
                            mbr[2] = mapCoords[k-1];
                        }   
                        if (mapCoords[k] > mbr[3]){
                            mbr[3] = mapCoords[k];
                        }                                     
            }
            mapStr+=mapCoords[k]+",";
        }//end for
        if(type==3 || type==7){     
                   mapStr+=tail+",";
        }        
        i +=5;
    }else if(str[i].equals("FC")) {
        double[] coords_Arc = new double[6];
        j=i+1;
        for (k=0; k < 6; k++) {
            coords_Arc[k] = Double.parseDouble(str[j]);
            
            // The three circle points are transformed before computeArc, so centre and radius are
            // in transformed space.
            if(k%2 != 0){       
                 src.setLocation(coords_Arc[k-1], coords_Arc[k]);
                 transform.transform(src, dst);  
                 coords_Arc[k-1] = dst.getX();
                 coords_Arc[k] = dst.getY();
            }
            ++j;
        }//end for
        
        gp.moveTo((float)coords_Arc[0], (float)coords_Arc[1]);
        double[] mapcoords = JSDOGeometry.computeArc(coords_Arc[0], coords_Arc[1], coords_Arc[2], coords_Arc[3], coords_Arc[4], coords_Arc[5]);
        if (mapcoords[0]-mapcoords[2] < mbr[0]){
           mbr[0] = mapcoords[0]-mapcoords[2];
        }
        if (mapcoords[1]-mapcoords[2] < mbr[1]){
           mbr[1] = mapcoords[1]-mapcoords[2];
        }
        if (mapcoords[0]+mapcoords[2] > mbr[2]){
           mbr[2] = mapcoords[0]+mapcoords[2];
        }   
        if (mapcoords[1]+mapcoords[2] > mbr[3]){
           mbr[3] = mapcoords[1]+mapcoords[2];
        }
        
       double[] circum_corner = new double[] {mapcoords[0]-mapcoords[2],mapcoords[1],mapcoords[0],mapcoords[1]+mapcoords[2],mapcoords[0]+mapcoords[2],mapcoords[1],mapcoords[0],mapcoords[1]-mapcoords[2]};
       double[] index0_index1 = JSDOGeometry.linearizeArc(circum_corner[0], circum_corner [1], circum_corner [2], circum_corner [3], circum_corner [4], circum_corner [5]);
       double[] index1_index0 = JSDOGeometry.linearizeArc(circum_corner [4], circum_corner [5], circum_corner [6], circum_corner [7], circum_corner [0], circum_corner [1]);        
       String s ="";
       for (k=0;k<index0_index1.length;++k){
            if(k==0){
           	     s = s+(index0_index1[k]);
            }else{
            	 s = s+","+(index0_index1[k]);
            }
       }// end of for
       for (k=0;k<index1_index0.length;++k){
             s = s+","+(index1_index0[k]);
       }// end of for        
       s = s+","+index0_index1[0]+","+index0_index1[1];
       mapStr += s + ",";
       gp.append(new Ellipse2D.Double(mapcoords[0]-mapcoords[2], mapcoords[1]-mapcoords[2], mapcoords[2]*2d, mapcoords[2]*2d),false);
       i = i+7;
    }else{ 
        i++;
    }
    }//end for
    // Drops the trailing comma, as in the untransformed version.
    mapStr = mapStr.substring(0, mapStr.length()-1);

    if((type != 3 && type != 7) || pathOnly){
    }
    // The path's last subpath is closed in every case.
    gp.closePath();
    shapeData sd = new shapeData();
    sd.setShape(gp);
    sd.setMBR(mbr);
    sd.setMapStr(mapStr);
    return sd;
    }

    /**
     * Parses WKT text through the WKT parser into a JGeometry and returns its shape in geometry
     * coordinates. On any parse or conversion failure it logs the message and returns null.
     */
    public static Shape getShape(String input,int geomType){
       Shape shape = null;
       byte []b = null;
       JGeometry geom = null;
       try{
         // getBytes uses the platform's default charset.
         b = input.getBytes();
         geom = (new WKT()).toJGeometry(b);
         shape = geom.createShape();
       }catch(Exception e){
         log.warning(e.getMessage());  
       }  
       return shape;
    }

    /**
     * Same as the two-argument overload, but the shape is created through the given transform, for
     * example straight into pixel space.
     */
    public static Shape getShape(String input,int geomType,AffineTransform transform){
          Shape shape = null;
          byte []b = null;
          JGeometry geom = null;
          try{
            b = input.getBytes();
            geom = (new WKT()).toJGeometry(b);
            shape = geom.createShape(transform);
          }catch(Exception e){
            log.warning(e.getMessage());  
          }  
          return shape;
       }


    /**
     * Holds the three results of getShapeData: path, bounding box and coordinate string.
     */
    public static class shapeData {

        private Shape shape = null;
        /**
         * Until a box is set this is four zeros, and the string is empty.
         */
        private double[] mbr = new double[4];
        private String mapStr = "";

        public shapeData() {
        }
        public void setShape(Shape s){this.shape = s;}
        public Shape getShape(){return this.shape;}

        public void setMBR(double[] mbr){this.mbr = mbr;}
        public double[] getMBR(){return this.mbr;}

        public void setMapStr(String s){this.mapStr = s;}
        public String getMapStr(){return this.mapStr;}

    }
    
    
    /**
     * Returns the stroke width a style draws with, in pixels where the style allows. The render
     * methods use it to pad images so borders are not clipped. A null style, or any style not
     * handled below, gives 0.
     */
    public static float getLineWidth(Style s,VisContext theContext){
       if (s == null)
           return 0.0f;
       if (s instanceof StyleLine) {
           // A width already in pixels is used as is; otherwise the context converts it through
           // the line style's pixel modifiers.
           if(((LineStyleModel)s.getModel()).getLineWidthSize().isPixelUnit() )
              return ((LineStyleModel)s.getModel()).getLineWidth();            
            else
              return ((LineStyleModifiers)((StyleLine)s).convertToPixelSize(theContext)).getLineWidth();
       } else if (s instanceof StyleArea) {
           // Area styles report their border width, and colour styles their stroke width, straight
           // from the model.
           return ((AreaStyleModel)s.getModel()).getBorderWidth();
       } else if (s instanceof StyleColor) {
           return ((ColorStyleModel)s.getModel()).getStrokeWidth();
       } else if ((s instanceof StyleMarker) &&
                    ((MarkerStyleModel)((StyleMarker)s).getModel()).getMarkerType() != 5 &&
                    ((MarkerStyleModel)((StyleMarker)s).getModel()).getMarkerType() != 6) {
               // Marker types 5 and 6 are left out; the other markers use the stroke width of
               // their colour style, or 0 when they have none.
               StyleColor sc = ((StyleMarker)s).getColorStyle();
               if(sc!=null){
                   return sc.getStrokeWidth();
               }                    
       }
       return 0.0f;
    }
    
    public static void renderAFeature(StyledFeature sf){
    }
  /**
   * Decides heat-map rendering from the first feature only. Its own style is used, or else a
   * lookup by the feature's style name through MapMaker. An empty list makes get(0) throw, which
   * is logged and reported as false.
   */
  public static boolean isHeatMapRequest(ArrayList al,VisContext ctx){
    try{
     // A null first entry means no heat map.
     StyledFeature sf = (StyledFeature)al.get(0);
     if(sf == null)
       return false;
     Style s = sf.getFeatureStyle();
     if(s == null)
       s = MapMaker.getStyleWithName (sf.getFeatureStyleName(), sf.getDataSource(),ctx); 
     if(s == null)
       return false;
     return (s instanceof HeatMapStyle );           
    }catch(Exception e){
         log.log(Level.WARNING,"Exception determining heat map style.",e);
    }
    return false;        
  }

  /**
   * Wraps the whole feature list in a temporary local theme with a fixed internal name so
   * HeatMapRenderer can draw it with the given context and graphics.
   */
  public static void renderHeatMap(ArrayList al,VisContext ctx,Graphics2D g2d){
    HeatMapRenderer.renderHeatMap(g2d,new LocalTheme("__temp_heatmap_theme__",al),ctx);
  }  
    
}
