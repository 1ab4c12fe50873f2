package oracle.sdovis.style;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import oracle.mapviewer.share.Field;
import oracle.sdovis.util.ConflictResolver;

/**
 * Java2D drawing entry points for a style. A style that cannot draw a given form throws
 * StyleNotApplicableException, as StyleArea does for points. StyleArea and StyleColor forward the
 * longer shape overloads to the eight-argument form and ignore the extra value and label
 * arguments.
 */
public interface StyleRenderer
{

  /**
   * Applies the current style to the given point.
   *
   */
  public void apply (Graphics2D g, float x, float y, StyleModifiers modifiers) 
    throws StyleNotApplicableException;

  /**
   * Applies the current style to the given rectangle.
   *
   */
  public void apply (Graphics2D g, Rectangle2D r, StyleModifiers modifiers) 
    throws StyleNotApplicableException;
  


  /**
   * Applies the current style to the given shape.
   *
   */
  public void apply (Graphics2D g, Shape shape, int geomType, 
                     StyleModifiers modifiers) 
    throws StyleNotApplicableException;
  
  /**
   * Applies the current style to the given shape.
   *
   */
  public void apply (Graphics2D g, Shape shape, int geomType, String label, 
                     Point2D location, ConflictResolver conflictResolver, 
                     Field[] attrs, 
                     StyleModifiers modifiers) 
    throws StyleNotApplicableException;
  
  /**
   * Applies the current style to the given shape.
   *
   */
  public void apply (Graphics2D g, Shape shape, int geomType, String label, 
                     Point2D location, ConflictResolver conflictResolver, 
                     Field[] attrs, 
                     String[] valuesAsString,
                     StyleModifiers modifiers) 
    throws StyleNotApplicableException;        

  /**
   * Applies the current style to the given shape.
   *
   */
  public void apply (Graphics2D g, Shape shape, int geomType, String label, 
                     Point2D location, ConflictResolver conflictResolver, 
                     Field[] attrs, 
                     String[] valuesAsString,
                     Style labelStyle, String[] keyValues, String labelValue, 
                     StyleModifiers modifiers) 
    throws StyleNotApplicableException;                          
          
}
