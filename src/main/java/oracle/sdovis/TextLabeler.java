package oracle.sdovis;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Bidi;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.LabelingHints;
import oracle.mapviewer.share.style.TextStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.style.MarkerStyleModifiers;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.style.StyleText;
import oracle.sdovis.style.TextPath;
import oracle.sdovis.style.TextStyleModifiers;
import oracle.sdovis.util.BestFitText;
import oracle.sdovis.util.ShapeUtil;
import oracle.spatial.geometry.JGeometry;

/**
 * TextLabeler provides helper methods for labeling points, line-strings and polygon features using a 
 * text label.
 *
 */
public class TextLabeler
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  
  /**
   * Labels point, line-string and polygon features using the provided text label value.
   * @param graphics the graphics to draw on
   * @param feature the feature to label
   * @param labelStyle the text style used for the label
   * @param labelValue the label text
   * @param forced if true, the label is placed even if it conflicts with other labels
   * @param isLastCall passed on to the line-string labeling
   * @param vcontext the current visualization context
   * @throws StyleNotApplicableException
   * @return true if the feature was labeled, false otherwise
   */
  public static boolean applyTextLabel(Graphics2D graphics, StyledFeature feature, StyleText labelStyle, 
      String labelValue, boolean forced, boolean isLastCall, VisContext vcontext) 
    throws StyleNotApplicableException
  {
    // Without a label style nothing is drawn.
    if(labelStyle == null)
      return false;
    
    // we force labeling for all styles that have the sticky label model attribute set.
    if(((TextStyleModel)labelStyle.getModel()).isSticky())
      forced = true;
    
    boolean isLabeled = false;

    // Geometry types not listed here leave the result false.
    switch (feature.getGeomType())
    {
      case 1: // point
        isLabeled = labelPointFeature(graphics, feature, labelStyle, labelValue, forced, vcontext);
        break;
      case 2: // line string
        // fallthrough
      case 6: // multi line string
        isLabeled = labelLineStringWithText(graphics, labelStyle, feature.getShape(), labelValue, 
            forced || feature.getForceLabel(), isLastCall, vcontext);
        break;
      case 3: // polygon
        // fallthrough
      case 7: // multi polygon
        isLabeled = labelPolygonWithText(graphics, labelStyle, feature, labelValue,
            forced || feature.getForceLabel(), vcontext);
        break;
      case 5: // multi point
        // we handle two cases here: multipoint geometry with or without orientation.
        if(!feature.getGeometry().isOrientedMultiPoint())
        {
          TextPlacementInfo [] placeInfo = findTextLabelPointsOnMultiPoint(feature, labelStyle, labelValue, 
              forced, vcontext);
          
          // now apply the placement info
          if(placeInfo != null)
          {
            TextStyleModifiers modifiers = (TextStyleModifiers)labelStyle.convertToPixelSize(vcontext);
            for(int i = 0; i < placeInfo.length; i++)
              labelStyle.apply(graphics, placeInfo[i], vcontext, modifiers);
          }
          
          // Reported as labeled even when no point received a placement.
          isLabeled = true;
        }
        else
          isLabeled = labelOrientedMultiPoint(graphics, feature, labelStyle, labelValue, forced, vcontext);
        break;
    }
        
    return isLabeled;  
  }
  
  
  /**
   * Finds a suitable text label position for a given point.
   * @param pointF a StyledFeature with a point
   * @param labelStyle the label style definition
   * @param labelValue the label value - usually one of the properties
   * @param forceLabel if true, then force labeling (place a label even if this causes overlaps)
   * @param vcontext the current visualization context
   * @return a placement info object with the text label position, or null if no position was found
   */
  public static TextPlacementInfo findTextLabelPointOnPointFeature(StyledFeature pointF, 
      StyleText labelStyle, String labelValue, boolean forceLabel, VisContext vcontext)
  {
    // distance in pixels between marker and text
    float pxeDistance = 2.0f;
    
    // get the text shape for this geo
    TextStyleModifiers modifiers = (TextStyleModifiers)labelStyle.convertToPixelSize(vcontext);
    Shape textShape = StyleText.getStringOutline(labelValue, (TextStyleModel)labelStyle.getModel(), modifiers);
    
    if(textShape == null)
      return null;
    
    TextPlacementInfo placeInfo = new TextPlacementInfo(labelValue);
    
    placeInfo.setTextShape(textShape); 
    // textMBR is reused for each candidate rectangle via setRect, so the stored MBR must be a
    // copy.
    Rectangle2D textMBR =  textShape.getBounds2D();
    
    // let's save the text shape MBR  
    placeInfo.setTextShapeMBR((Rectangle2D)textMBR.clone());
    
    
    // the marker MBR
    Rectangle2D markerMBR = pointF.shpMBR;
    
    // A 5x3 box stands in for a missing marker MBR, so the text sits close to the point.
    if(markerMBR == null)
      markerMBR = new Rectangle2D.Float(0,0,5,3); // use a very narrow default
    
    // the text rectangle
    float rectWidth = (float)textMBR.getWidth();
    float rectHeight = (float)textMBR.getHeight();
    
    // P0 point details (in pixels)
    float xP0 = (float)pointF.getPoint().getX();
    float yP0 = (float)pointF.getPoint().getY();
    
    // marker half dimensions plus distance (width=horizonal=X, height=vertical=Y)
    float xDiff = (float)markerMBR.getWidth() / 2.0f + pxeDistance;
    float yDiff = (float)markerMBR.getHeight() / 2.0f + pxeDistance;
    
    // now we try to place the text in 8 positions around the marker
    // we check the text rectangle which has the size of the enclosing rect of the text shape 
    
    // First try Right =(xP0+xDiff, yP0) from center
    textMBR.setRect(xP0+xDiff, yP0-rectHeight/2.0f, rectWidth, rectHeight);
    
    // for tile requests the text must lie inside the tile; it must not conflict with 
    // other labels or markers
    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed on the right side
        placeInfo.setTextCenter(xP0 + xDiff + rectWidth / 2.0f, yP0);
        return placeInfo;
      }
    }
    
    // Next try Left =(xP0-xDiff, yP0)
    textMBR.setRect(xP0-xDiff-rectWidth, yP0-rectHeight/2.0f, rectWidth, rectHeight);
    
    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed on the left side
        placeInfo.setTextCenter(xP0 - xDiff - rectWidth / 2.0f, yP0);
        return placeInfo;
      }
    }
    
    // Next try Top =(xP0, yP0-yDiff)
    textMBR.setRect(xP0-rectWidth/2.0f, yP0-rectHeight-yDiff, rectWidth, rectHeight);

    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed on the top side
        placeInfo.setTextCenter(xP0, yP0 - rectHeight / 2.0f - yDiff);
        return placeInfo;
      }
    }
    
    // Next try Bottom =(xP0, yP0+yDiff)
    textMBR.setRect(xP0-rectWidth/2.0f, yP0+yDiff, rectWidth, rectHeight);

    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed on the bottom side
        placeInfo.setTextCenter(xP0, yP0 + rectHeight / 2.0f + yDiff);
        return placeInfo;
      }
    }


    // Next try Q1 (calculate position)
    textMBR.setRect(xP0+xDiff-2.0f, yP0-yDiff+2.0f, rectWidth, rectHeight);

    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed in Q1
        placeInfo.setTextCenter(xP0+xDiff-2.0f+rectWidth/2.0f, yP0+rectHeight/2.0f-yDiff+2.0f);
        return placeInfo;
      }
    }
    
    // Next try Q2 (calculate position)
    textMBR.setRect(xP0+xDiff-2.0f, yP0+yDiff-2.0f, rectWidth, rectHeight);

    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed in Q2
        placeInfo.setTextCenter(xP0+xDiff-2.0f+rectWidth/2.0f, yP0+rectHeight/2.0f+yDiff-2.0f);
        return placeInfo;
      }
    }
    
    // Next try Q3 (calculate position)
    textMBR.setRect(xP0-xDiff+2.0f-rectWidth, yP0+yDiff-2.0f, rectWidth, rectHeight);

    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed in Q3
        placeInfo.setTextCenter(xP0-xDiff+2.0f-rectWidth/2.0f, yP0+rectHeight/2.0f+yDiff-2.0f);
        return placeInfo;
      }
    }
    
    // Next try Q4 (calculate position)
    textMBR.setRect(xP0-xDiff+2.0f-rectWidth, yP0-yDiff+2.0f, rectWidth, rectHeight);

    if (!vcontext.isTileRequest() || vcontext.deviceWindow.contains(textMBR)) {
      if (!vcontext.getCRArray().conflicts(textMBR) && !vcontext.getMarkerCRArray().conflicts(textMBR)) {
        // text is placed in Q4
        placeInfo.setTextCenter(xP0-xDiff+2.0f-rectWidth/2.0f, yP0+rectHeight/2.0f-yDiff+2.0f);
        return placeInfo;
      }
    }
    // forced labeling: ignore conflicts, but for tile requests use the first position inside the tile
    if(forceLabel){
      textMBR.setRect(xP0 + xDiff, yP0 - rectHeight / 2.0f, rectWidth, rectHeight);
      double x = xP0 + xDiff + rectWidth / 2.0f; // Right
      double y = yP0; 
      int failed = 1;
      // Forced order is right, left, bottom, top, then Q1..Q4. Bottom comes before top, unlike the
      // unforced search. Outside tile requests the right position is always used.
      if (vcontext.isTileRequest() && !vcontext.deviceWindow.contains(textMBR)) {
        textMBR.setRect(xP0 - xDiff - rectWidth, yP0 - rectHeight / 2.0f, rectWidth, rectHeight);
        x = xP0 - xDiff - rectWidth / 2.0f; // Left
        y = yP0;
        if (!vcontext.deviceWindow.contains(textMBR)) {
          textMBR.setRect(xP0 - rectWidth / 2.0f, yP0 + yDiff, rectWidth, rectHeight);
          x = xP0;
          y = yP0 + yDiff + rectHeight / 2.0f; // Bottom
          if (!vcontext.deviceWindow.contains(textMBR)) {
            textMBR.setRect(xP0 - rectWidth / 2.0f, yP0 - rectHeight - yDiff, rectWidth, rectHeight);
            x = xP0;
            y = yP0 - rectHeight / 2.0f - yDiff; // Top
            if (!vcontext.deviceWindow.contains(textMBR)) {
              textMBR.setRect(xP0 + xDiff - 2.0f, yP0 - yDiff + 2.0f, rectWidth, rectHeight);
              x = xP0 + xDiff - 2.0f + rectWidth / 2.0f;
              y = yP0 + rectHeight / 2.0f - yDiff + 2.0f; //Q1
              if (!vcontext.deviceWindow.contains(textMBR)) {
                textMBR.setRect(xP0 + xDiff - 2.0f, yP0 + yDiff - 2.0f, rectWidth, rectHeight);
                x = xP0 + xDiff - 2.0f + rectWidth / 2.0f;
                y = yP0 + rectHeight / 2.0f + yDiff - 2.0f; //Q2
                if (!vcontext.deviceWindow.contains(textMBR)) {
                  textMBR.setRect(xP0 - xDiff + 2.0f - rectWidth, yP0 + yDiff - 2.0f, rectWidth, rectHeight);
                  x = xP0 - xDiff + 2.0f - rectWidth / 2.0f;
                  y = yP0 + rectHeight / 2.0f + yDiff - 2.0f; // Q3
                  if (!vcontext.deviceWindow.contains(textMBR)) {
                    textMBR.setRect(xP0 - xDiff + 2.0f - rectWidth, yP0 - yDiff + 2.0f, rectWidth, rectHeight);
                    x = xP0 - xDiff + 2.0f - rectWidth / 2.0f;
                    y = yP0 + rectHeight / 2.0f - yDiff + 2.0f; // Q4
                    if (!vcontext.deviceWindow.contains(textMBR)) {
                      // No position fits inside the tile. The method then returns null even though
                      // labeling is forced.
                      failed = 0;
                    }
                  }
                }
              }
            }
          }
        }
      }

      if (failed != 0) {
        placeInfo.setTextCenter((float)x, (float)y);
        return placeInfo;
      }
    }
  
    // labeling failed ...
  
    return null;
  }

  public static TextPlacementInfo findTextLabelPointOnOrientedPoint(
      StyledFeature pointF, StyleText labelStyle, String labelValue,
      boolean forceLabel, VisContext vcontext)
  { 
    // get the text shape for this geo
    TextStyleModifiers modifiers = (TextStyleModifiers) labelStyle.convertToPixelSize(vcontext);
    Shape textShape = StyleText.getStringOutline(labelValue, (TextStyleModel) labelStyle.getModel(), modifiers);

    if(textShape == null)
      return null;

    TextPlacementInfo placeInfo = new TextPlacementInfo(labelValue);
    placeInfo.setTextShape(textShape);
    
    Rectangle2D textMBR =  textShape.getBounds2D();
    placeInfo.setTextShapeMBR(textMBR);

    // P0 point details (in pixels)
    float xP0 = (float)pointF.getPoint().getX();
    float yP0 = (float)pointF.getPoint().getY();
    
    double orientation = pointF.getMarkerStyleOrientation();
    
    LabelingHints labelHints = ((TextStyleModel)labelStyle.getModel()).getLabelingHints();

    Object hAlign = labelHints.get(LabelingHints.KEY_OPOINT_HALIGN);
    Object vAlign = labelHints.get(LabelingHints.KEY_OPOINT_VALIGN);
    
    if(hAlign == null)
      hAlign = LabelingHints.VALUE_OPOINT_HALIGN_CENTER;
    if(vAlign == null)
      vAlign = LabelingHints.VALUE_OPOINT_VALIGN_MIDDLE;
    

    double textWidth = textMBR.getWidth();
	double halfTextWidth = textWidth / 2.0;
    double textHeight = textMBR.getHeight();
	double halfTextHeight = textHeight / 2.0;
    
    
    float x = 0,y = 0;
    // Alignment hints are compared by identity, so only the LabelingHints constants themselves
    // match. Any other value falls to the last branch.
    if(LabelingHints.VALUE_OPOINT_HALIGN_CENTER == hAlign)
      x = xP0;
    else
    if(LabelingHints.VALUE_OPOINT_HALIGN_START == hAlign)
      x = (float)(xP0 + halfTextWidth);
    else
      x = (float)(xP0 - halfTextWidth);
    
    if(LabelingHints.VALUE_OPOINT_VALIGN_MIDDLE == vAlign)
      y = yP0;
    else
    if(LabelingHints.VALUE_OPOINT_VALIGN_TOP == vAlign)
      y = (float)(yP0 + halfTextHeight);
    else
      y = (float)(yP0 - halfTextHeight);
    
    placeInfo.setTextCenter(x, y);

    // set the rotation to be applied prior to applying a text label to the graphics object.
    placeInfo.setRotation(orientation, xP0, yP0);
    
    return placeInfo;
  }
    
  /**
   * Finds a suitable text label position for a given area feature. This is performed using the 
   * <code>LabelHelper</code> helper methods.
   * @param graphics the graphics instance
   * @param af the polygon styled feature
   * @param labelStyle a valid StyleText sub-class (Scalable or Bitmap fonts)
   * @param labelValue the text property or some literal
   * @param forceLabel if true, then force labeling
   * @param context the current visualization context
   * @return a text placement info instance or null if the label cannot be solved
   */
  public static TextPlacementInfo findTextLabelPointOnAreaFeature(Graphics2D graphics, 
      StyledFeature af, StyleText labelStyle, String labelValue, boolean forceLabel, 
      VisContext context)
  {   
    Shape polygon = af.getShape();
    if(polygon == null)
      return null;
    
    // generate text shape
    TextStyleModifiers modifiers = (TextStyleModifiers)labelStyle.convertToPixelSize(context);
    Shape textShape = StyleText.getStringOutline(labelValue, (TextStyleModel)labelStyle.getModel(), modifiers);

    if(textShape == null)
      return null;
    
    TextPlacementInfo placeInfo = new TextPlacementInfo(labelValue);

    placeInfo.setTextShape(textShape);
    Rectangle2D textMBR =  textShape.getBounds2D();
    placeInfo.setTextShapeMBR((Rectangle2D)textMBR.clone());
    
    float[] placement = null;
    float textShapeMinX = (float)textMBR.getMinX(), textShapeMinY = (float)textMBR.getMinY();
    float textWidth = (float)textMBR.getWidth();
    float textHeight = (float)textMBR.getHeight();
    
    // Outside tile requests the rectangle is padded by 2 px on each axis.
    if(!context.isTileRequest())
      placement = LabelHelper.findLoc4RectInPolygon(graphics, polygon, 
        (int)textWidth+2, (int)textHeight+2, 
        context.getCRArray(), forceLabel, true, null);
    else
    {
      // if we host a tile request we have to be sure that the label drawing is not going to modify 
      // surrounding tiles and hence will not get out of our tile box defined by context.deviceWindow.
      placement = LabelHelper.findLoc4RectInPolygon(polygon, (int)textWidth, (int)textHeight, 
          context.getCRArray(), forceLabel, false, null);
	  if (placement != null) {
		  float dx = placement[0]; // Left
		  // placement[0] is the left and placement[1] the bottom of the label in screen
		  // coordinates, so the top is placement[1] minus the height.
		  float dy = placement[1] - textHeight; // Bottom
		  // Only a label whose center lies in the tile is kept. A label with its center outside is
		  // left unlabeled in this tile.
		  if(dx + textWidth/2.0f >= context.deviceWindow.getMinX() &&
		     dx + textWidth/2.0f <  context.deviceWindow.getMaxX() &&
		     dy + textHeight/2.0f>= context.deviceWindow.getMinY() &&
		     dy + textHeight/2.0f<  context.deviceWindow.getMaxY()) {
			  // the label center is inside the tile; if the label is not fully inside, search again within the tile
			  if(!context.deviceWindow.contains(dx, dy) ||
			     !context.deviceWindow.contains(dx+textWidth, dy+textHeight)) {
				  // The repeated search is limited to the tile box so the label does not spill
				  // into neighbouring tiles.
				  placement = LabelHelper.findLoc4RectInPolygon(polygon, (int)textWidth, (int)textHeight, 
				          context.getCRArray(), forceLabel, false, context.deviceWindow);
			  }
		  } else {
			  placement = null; // label center is outside of the tile
		  }
	  }
    }
    // LABELING failed ...
    if(placement == null)
      return null;

    // place label via plane coordinates
    placeInfo.setTextCenter(placement[0] + textWidth/2.0f, placement[1] - textHeight/2.0f);
    placeInfo.setRotation((double)placement[2], placement[0], placement[1]);
    
    return placeInfo;
  }
  
  /**
   * Finds a suitable text label position for each point of the given multi-point feature.
   * @param pointF a <code>StyledFeature</code> instance. Its shape holds the scaled points.
   * @param labelStyle the label style definition
   * @param labelValue the label text
   * @param forceLabel if true, then force labeling
   * @param vcontext the current visualization context
   * @return an array of <code>TextPlacementInfo</code> objects that represent placement information.
   */
  public static TextPlacementInfo [] findTextLabelPointsOnMultiPoint(StyledFeature pointF, 
      StyleText labelStyle, String labelValue, boolean forceLabel, VisContext vcontext)
  {
    Shape polyShape = pointF.getShape();
    if(polyShape == null)
      return null;

    // get the points of the scaled multi-point shape.
    PathIterator pathIterator = polyShape.getPathIterator(null);
    
    // PathIterator.currentSegment may write up to six values, so the buffer needs six entries.
    float [] coords = new float[6]; 
    Vector<TextPlacementInfo> placeInfos = new Vector<TextPlacementInfo>();
    
    while(!pathIterator.isDone())
    {
      int segType = pathIterator.currentSegment(coords);
      switch(segType)
      {
        // Every move-to and line-to vertex is labeled as an independent point. Close and curve
        // segments are skipped.
        case PathIterator.SEG_MOVETO:
          //fallthrough
        case PathIterator.SEG_LINETO:
          {
            StyledFeature poiPointF = new StyledFeature();
            poiPointF.setGeomType(1);
            poiPointF.setPoint(new Point2D.Float(coords[0], coords[1]));
            TextPlacementInfo placeInfo = findTextLabelPointOnPointFeature(poiPointF, labelStyle, labelValue,
              forceLabel, vcontext);
            // Points with no position are dropped, so the array may be shorter than the point
            // count or empty.
            if(placeInfo != null)
              placeInfos.add(placeInfo);
          }
          break;
      }
      
      pathIterator.next();
    }
        
    // we just return the text placement info operation array
    return placeInfos.toArray(new TextPlacementInfo[placeInfos.size()]);
  }
  
  // -------------- private methods for Point, Multi/LineString and Polygon labeling --------------------------
  
  private static boolean labelPointFeature(Graphics2D graphics, StyledFeature pointF, StyleText labelStyle, String labelValue,
      boolean forceLabel, VisContext vcontext) throws StyleNotApplicableException
  {
    int deviceWidth = (int)vcontext.getDeviceWindow().getWidth();
    int deviceHeight = (int)vcontext.getDeviceWindow().getHeight();
    
    float xP0 = (float)pointF.getPoint().getX();
    float yP0 = (float)pointF.getPoint().getY();
    
    // points outside the device window are not labeled
    if(xP0<0 || xP0>=deviceWidth || yP0<0 || yP0>=deviceHeight)
      return false;

    TextPlacementInfo placeInfo = null;
    
    // support labeling of oriented points 
    if(pointF.getGeometry() != null)
      if(pointF.getGeometry().isOrientedPoint() || pointF.labelAsOrientedPoint())
        placeInfo = findTextLabelPointOnOrientedPoint(pointF, labelStyle, labelValue, forceLabel || pointF.getForceLabel(), vcontext);
      else
        placeInfo = findTextLabelPointOnPointFeature(pointF, labelStyle, labelValue, forceLabel || pointF.getForceLabel(), vcontext);
    else
      placeInfo = findTextLabelPointOnPointFeature(pointF, labelStyle, labelValue, forceLabel || pointF.getForceLabel(), vcontext);
    
    if(placeInfo != null)
    {
      // draw the marker of a point that has none yet before the label is applied
      if((!pointF.allowNakedPoints)){ 
    	  pointF.allowNakedPoints=true;
    	  Point2D nakedPoint = VectorRenderer.getPointOfPointFeature(pointF, vcontext);
    	  if(nakedPoint != null){
    		  // Size precedence: the feature's marker size, then the pixel-size modifiers, then
    		  // the desired size, then 9x9.
    		  int mwidth=9,mheight=9;
    		  Style s = pointF.getFeatureStyle();
    		  if(s == null)
    			  s = MapMaker.getStyleWithName(pointF.getFeatureStyleName(), pointF.getDataSource(), vcontext);
    		  if(s==null) // fall back to the default point style
    			  s = StyleFactory.getDefaultStyle(1);
    		  if(s instanceof StyleMarker){
    			  int pointMSize = pointF.getMarkerStyleSize();
    			  StyleMarker sm = (StyleMarker)s;
    			  if (pointMSize > 0) {
    				  mwidth = pointMSize;
    				  mheight = pointMSize;
    			  } else {
    				  MarkerStyleModifiers modifier = null;
    				  modifier = (MarkerStyleModifiers)sm.convertToPixelSize(vcontext);
    				  if(modifier != null){
    					  // use the pixel size where set
    					  if(modifier.getWidth()>0)
    						  mwidth=modifier.getWidth();
    					  if(modifier.getHeight()>0)
    						  mheight=modifier.getHeight();
    				  } else {
    					  if(sm.getDesiredWidth()>0){
    						  mwidth=sm.getDesiredWidth();
    					  }
    					  if(sm.getDesiredHeight()>0)
    						  mheight = sm.getDesiredHeight();
    				  }
    			  }
    			  // mwidth/2 is integer division. For example, 9 gives an offset of 4, so the box
    			  // spans nakedPoint.x-4 to nakedPoint.x+5.
    			  Rectangle2D.Float mrBox = new Rectangle2D.Float(
					  (float) (nakedPoint.getX() - mwidth/2),
					  (float) (nakedPoint.getY() - mheight/2),
					  mwidth,
					  mheight
    				  );
    			  // If the marker box is taken, true is returned without drawing the marker or the
    			  // label.
    			  if (vcontext.getCRArray().conflicts(mrBox)) {
    				  // the marker space is already taken: neither marker nor label is drawn
    				  return true;
    			  }
    			  VectorRenderer.drawMarkerOnPoint(graphics, (StyleMarker)s, pointF, nakedPoint, vcontext,9,9);
    		  }
    	  }
      }
            
      labelStyle.apply(graphics, placeInfo, vcontext, (TextStyleModifiers)labelStyle.convertToPixelSize(vcontext));
    }
    return true;
  }
  
  private static boolean labelOrientedMultiPoint(Graphics2D graphics, StyledFeature pointF, StyleText labelStyle, String labelValue,
      boolean forceLabel, VisContext vcontext)
  {
    int [] elementInfo = pointF.getGeometry().getElemInfo();
    double [] ordArray = pointF.getGeometry().getOrdinatesArray();
    int dims = pointF.getGeometry().getDimensions();
    
    float [] coords = new float[6]; 
    PathIterator pathIterator = pointF.getShape().getPathIterator(null);
    
    int elementIndex = 0;
    while(!pathIterator.isDone())
    {
      int segType = pathIterator.currentSegment(coords);
      switch(segType)
      {
        case PathIterator.SEG_MOVETO:
          //fallthrough
        case PathIterator.SEG_LINETO:
          {
            StyledFeature poiPointF = new StyledFeature();
            poiPointF.setPoint(new Point2D.Double(coords[0], coords[1]));
            poiPointF.setGeomType(1);
            poiPointF.setFeatureStyle(pointF.getFeatureStyle());
            poiPointF.setFeatureStyleName(pointF.getFeatureStyleName());
            poiPointF.setLabelStyle(pointF.getLabelStyle());
            poiPointF.setLabelStyleName(pointF.getLabelStyleName());
            
            // Each oriented point takes two element-info triples, six entries in all: the point
            // and its orientation vector. The offsets are 1-based, hence the -1.
            int ordStart = (int)elementInfo[elementIndex*6 + 0] - 1;
            int propStart = (int)elementInfo[elementIndex*6 + 3] - 1;
            
            // A single oriented point: a point element followed by its orientation element. The
            // gtype below is, for example, 2001 when dims is 2.
            int [] elemInfo = new int[]{1,1,1,3,1,0};
            double [] coordArray = new double[dims + 2];
            
            // Copies the point's ordinates plus the dims+2 values read for the orientation vector.
            for(int i = 0; i < dims + 2; i++)
              coordArray[i] = ordArray[ordStart + i]; // copy the current point
            
            JGeometry pPoint = new JGeometry(dims * 1000 + 1, pointF.getGeometry().getSRID(), 
                elemInfo, coordArray);
            poiPointF.setGeometry(JSDOGeometry.recast(pPoint));
            
            // Screen y grows downward, so the y component of the orientation vector is negated.
            // For example, a vector (0, 1) gives atan2(-1, 0) = -pi/2.
            double orientation = Math.atan2(-ordArray[propStart + 1], ordArray[propStart]);
            poiPointF.setMarkerStyleOrientation(orientation);
            
            // label the single oriented point
            try
            {
              labelPointFeature(graphics, poiPointF, labelStyle, labelValue, forceLabel, vcontext);
            }
            catch(StyleNotApplicableException xany)
            {}
          }
          break;
      }

      pathIterator.next();
      elementIndex++;
    }
    
    return true;
  }
    
  private static boolean labelLineStringWithText(Graphics2D graphics, StyleText labelStyle, 
      Shape lineShape, String labelValue, boolean forceLabel, boolean isLastCall, 
      VisContext vcontext)
  {
    TextStyleModifiers modifiers = (TextStyleModifiers)labelStyle.convertToPixelSize(vcontext);
    // do a pretest to see if labelling is possible
    double minTextWidth =  labelStyle.getCoarseVisualLength(labelValue);
    
    // A coarse length of zero falls back to the visual bounds under the pixel-size modifiers.
    if(minTextWidth == 0.0)
      minTextWidth = labelStyle.getVisualBounds(labelValue, modifiers).getWidth();
    
    // if the text is so large that we can't fit on the line, let's give up
    if(minTextWidth > ShapeUtil.lengthOf(lineShape)*0.90 && !forceLabel)
      return false;
    
    // first, we clip the path to the device window
    try
    {
      // Clipping failures are logged and reported as not labeled.
      lineShape = ShapeUtil.clipLineString(vcontext.getDeviceWindow(), lineShape);
    }
    catch(Exception xAny)
    {
      log.log(Level.FINER, "exception while clipping a line string.", xAny);
      return false;
    }
    
    if(lineShape == null)
      return false; // line is outside of device window 
    
    try
    {
      // second, we write the text on the available path.
      TextPath textPath;
      
      Shape labelShape;
      char[] errorArray = labelValue.toCharArray();
      // Curved path text is used only when straight-line labeling is off and the text needs no
      // bidirectional layout. Otherwise the best-fit straight line is used.
      if( !((TextStyleModel)labelStyle.getModel()).isStraightLineLabeling() && 
          !Bidi.requiresBidi(errorArray, 0, errorArray.length))
      {
	      textPath =
	          new TextPath((TextStyleModel)labelStyle.getModel(), modifiers);
	      labelShape = textPath.putTextOnPath(graphics, lineShape, labelValue, minTextWidth, 
          vcontext.getCRArray(), forceLabel, isLastCall);
      }
      else
      {
	      labelShape =
	          new BestFitText().putTextOnBestFitLine(
	              new TextPath((TextStyleModel)labelStyle.getModel(), modifiers),
	              graphics, lineShape, labelValue, minTextWidth, 
	              vcontext.getCRArray(), forceLabel, isLastCall);
      }

      if(labelShape == null)
        return false;

      Rectangle2D textShapeMBR =  labelShape.getBounds2D();
      // A label whose bounds leave the device window is discarded, even when forced.
      if(!vcontext.getDeviceWindow().contains(textShapeMBR))
        return false;

      // The halo is painted before the fill so the text stays on top.
      if(((TextStyleModel)labelStyle.getModel()).haloEnabled())
        labelStyle.applyHalo(graphics, labelShape, modifiers);

      graphics.setColor(((TextStyleModel)labelStyle.getModel()).getColor());
      graphics.fill(labelShape);
    }
    catch(Exception xAny)
    {
      log.log(Level.FINER, "Exception while labeling text along path.", xAny);
      return false;
    }
    return true;
  }

  private static boolean labelPolygonWithText(Graphics2D graphics, StyleText labelStyle, 
      StyledFeature af, String labelValue, boolean forceLabel, VisContext vcontext)
  {
    TextPlacementInfo placeInfo = findTextLabelPointOnAreaFeature(graphics, af, labelStyle, labelValue, 
        forceLabel, vcontext);
    if(placeInfo != null)
    {
      labelStyle.apply(graphics, placeInfo, vcontext, (TextStyleModifiers)labelStyle.convertToPixelSize(vcontext));
      return true;
    }
    return false;
  }
}
