package oracle.sdovis.style;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import oracle.mapviewer.share.Field;
import oracle.sdovis.SVGMap;
import oracle.sdovis.util.ConflictResolver;

/**
 * Interface for style objects that support transformation to Client style SVG 
 * representation.
 */
public interface StyleRendererForSVG{
	/**
	 * Apply style to a location in the map. This will result in a business logic SVG element that can be
	 * rendered in the client tier to create style.
	 */
	public void apply(SVGMap mapView, float x, float y, StyleModifiers styleModifiers) throws StyleNotApplicableException;
	
	/**
	 * Apply the style to a region in the map. This will result in a business logic SVG element that can be
	 * rendered in the client tier to create style.
	 */
	public void apply(SVGMap mapView, Rectangle2D boundingRect, StyleModifiers styleModifiers) 
		throws StyleNotApplicableException;
	
	/**
	 * Apply the style to a geometry and a region in the map. This will result in a business logic SVG element 
	 * that can be rendered in the client tier to create style.
	 */	
	public void apply(SVGMap mapView, Shape shape, int geomType, String selectedField, Point2D dims, ConflictResolver conflictResolver,
					  Field[] fields, StyleModifiers styleModifiers) 
		throws StyleNotApplicableException;
	
	/**
	 * Apply the style to a geometry and a region in the map. This will result in a business logic SVG element 
	 * that can be rendered in the client tier to create style.
	 */		
	public void apply(SVGMap mapView, Shape shape, int geomType, String selectedField, Point2D dims, ConflictResolver conflictResolver,
					  Field[] fields, String[] fieldsFirst, StyleModifiers styleModifiers) 
		throws StyleNotApplicableException;	
	
	/**
	 * Apply the style to a geometry and a region in the map. This will result in a business logic SVG element 
	 * that can be rendered in the client tier to create style.
	 */
	public String applyToSVG(SVGMap mapView, Shape shape, int geomType, Field[] fields, Rectangle2D boundingRect, String featureID, 
						   Style insideStyle, String hotSpotURL, double conflictResolutionValue, boolean dataRender, 
						   String labelText, StyleModifiers styleModifiers) 
	throws StyleNotApplicableException;
	
	/**
	 * Apply the style to a geometry and a region in the map. This will result in a business logic SVG element 
	 * that can be rendered in the client tier to create style.
	 */	
	public String applyToSVG(SVGMap mapView, Shape shape, int geomType, Field[] fields, Rectangle2D boundingRect, String featureID,  Style style, 
						   String hotSpotURL, double conflictResolutionValue, boolean dataRender, 
						   String labelText, String[] labelFieldNames,  StyleModifiers styleModifiers) 
	throws StyleNotApplicableException;
    
    /**
     * Apply the style to a geometry and a region in the map. This will result in a business logic SVG element 
     * that can be rendered in the client tier to create style.
     */    
    public String applyToSVG(SVGMap mapView, Shape shape, int geomType, Field[] fields, Rectangle2D boundingRect, String featureID, 
                           Style insideStyle, String hotSpotURL, double conflictResolutionValue, boolean dataRender, 
                           String labelText, String[] labelFieldNames, Style outsideStyle, String[] patternFieldNames, String labelFont, 
                           StyleModifiers styleModifiers) 
    throws StyleNotApplicableException;
}
