/*
 * Draws a feature or legend icon with several named member styles in turn, choosing members by
 * geometry type and by an optional point, line or polygon shape tag on each member. The member
 * list lives in a CollectionStyleModel; the Document constructor fills it from XML with names and
 * tags only. resolveStyles must run before any apply call, because until it looks the names up
 * every member's style is null and each apply variant skips it. Every apply and applyToSVG variant
 * walks the members in index order and picks each member's own modifiers out of an
 * AdvancedStyleModifiers keyed by the upper-cased style name. convertToPixelSize builds that keyed
 * container, so its result is the modifiers argument the apply methods expect.
 */
package oracle.sdovis.stylex;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.style.StyleModel;
import oracle.mapviewer.share.stylex.CollectionStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleArea;
import oracle.sdovis.style.StyleColor;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleLine;
import oracle.sdovis.style.StyleMarker;
import oracle.sdovis.style.StyleModifiers;
import oracle.sdovis.style.StyleNotApplicableException;
import oracle.sdovis.util.ConflictResolver;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * It applies a collection of styles.
 */
public class CollectionStyle implements AdvancedStyle
{
  /**
   * Shared logger; the Document constructor uses it only to report style elements that lack a
   * name.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  /**
   * Ordered member entries, each holding a name, a resolved Style and an optional shape tag. Every
   * constructor and setter shown assigns a non-null model, because both setModel variants reject
   * null through their instanceof check.
   */
  private CollectionStyleModel bean = null;

  public CollectionStyle()
  {
    // Starts with an empty collection, so every apply variant draws nothing until members are
    // added to the model.
    bean = new CollectionStyleModel();
  }

  public CollectionStyle(CollectionStyleModel bean)
  {
    // Delegates to the typed setter, so a null model throws IllegalArgumentException here as well.
    setModel(bean);
  }

  public void setModel(CollectionStyleModel bean)
  {
    // instanceof is false for null, so this test turns a null argument into
    // IllegalArgumentException; any non-null argument already has this type.
    if (!(bean instanceof CollectionStyleModel))
    {
      throw new IllegalArgumentException("Not a CollectionStyleModel instance.");
    }
    this.bean = bean;

  }

  public StyleModel getModel()
  {
    return this.bean;
  }

  /**
   * Generic setter of the style interface. It accepts only a CollectionStyleModel and rejects null
   * or any other StyleModel kind with IllegalArgumentException before casting.
   */
  public void setModel(StyleModel bean)
  {
    if (!(bean instanceof CollectionStyleModel))
    {
      throw new IllegalArgumentException("Not a CollectionStyleModel instance.");
    }
    this.bean = (CollectionStyleModel) bean;
  }

  /**
   * Parses the AdvancedStyle element and its CollectionStyle child of doc into member entries.
   */
  public CollectionStyle(Document doc) throws StyleException
  {
    bean = new CollectionStyleModel();
    try
    {
      // The path is AdvancedStyle, then CollectionStyle; any exception raised while walking it or
      // reading the children is caught below.
      Node parentNode1 = XMLDOMParser.getSubElement(doc, "AdvancedStyle");
      Node parentNode2 = XMLDOMParser.getSubElement(parentNode1, "CollectionStyle");
      ArrayList childs = XMLDOMParser.getRealChildNodes(parentNode2);

      // An empty CollectionStyle element yields a valid style with no members rather than an
      // error.
      if (childs != null && childs.size() > 0)
      {
        for (int i = 0; i < childs.size(); i++)
        {
          Node stylenode = (Node) childs.get(i);
          // Child elements other than style are ignored, and the tag name is matched without
          // regard to case.
          if (stylenode.getNodeName().equalsIgnoreCase("style"))
          {
            String name = XMLDOMParser.getAttribute(stylenode, "name");
            // A nameless entry is logged and skipped, so it takes no member slot. For example,
            // children style(name=A), style(), style(name=B) give two members A and B, and the log
            // reports index 1.
            if (name == null || name.trim().length() < 1)
            {
              log.info("Style name (index " + i + ") must be defined.");
              continue;
            }
            String shape = XMLDOMParser.getAttribute(stylenode, "shape");
            if (shape == null || shape.trim().length() < 1)
            {
              // A blank shape attribute is stored as null, which makes the apply methods choose
              // this member by its style class instead of by a shape tag.
              shape = null;
            }
            // Only the name and shape are stored here; the Style object stays null until
            // resolveStyles looks the name up.
            bean.addStyle(name, null, shape);
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Every parsing failure surfaces as this one StyleException message.
      throw new StyleException("Invalid Collection style definition.");
    }
  }

  /**
   * return the definition of this composite style
   */
  public String getDefinition()
  {
    // The model does the serialization, so the XML reflects the member names and shapes currently
    // held in bean.
    return bean.toXMLString();
  }

  /**
   * Binds every member name to a Style from the cache or the given tables and must run before
   * drawing. It returns false only when there is no model. Names that cannot be found are left
   * unbound without error, and every apply method then skips those members.
   */
  public boolean resolveStyles(StyleCache cache, Hashtable tables)
  {
    if (bean == null)
    {
      return false;
    }

    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      String name = bean.getStyleName(i);
      // Util.getStyle decides how the cache and tables are searched; a null result leaves this
      // member's style null.
      Style s = Util.getStyle(name, cache, tables);
      if (s != null)
      {
        bean.setStyle(name, s);
        // Resolves the member's own references too, so a nested advanced style is ready when this
        // collection draws it.
        s.resolveStyles(cache, tables);
      }
    }
    return true;
  }

  /**
   * Applies the style Collection to the given Point2D.
   * The given point2D is the center of the legend icon of this
   * Collection style.
   */
  public void apply(java.awt.Graphics2D g, float x, float y,
                    StyleModifiers modifiers) throws StyleNotApplicableException
  {
    if (bean == null)
    {
      return;
    }

    // Members draw in index order, so later ones are painted after earlier ones at the same point.
    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        // Per-member modifiers are taken only from an AdvancedStyleModifiers, using the
        // upper-cased member name, the same key convertToPixelSize writes. Any other modifiers
        // type gives each member null modifiers.
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());

        String shape = bean.getStyleShape(i);
        if (shape != null)
        {
          // With a shape tag, only point-tagged simple styles draw at a point; line-tagged and
          // polygon-tagged members and nested advanced styles are skipped.
          if (shape.equalsIgnoreCase(CollectionStyleModel.POINT_SHAPE) &&
              !(style instanceof AdvancedStyle))
          {
            style.apply(g, x, y, modifiers_i);
          }
        }
        else
        {
          // Without a tag, only marker and color styles are drawn at a point; line, area and
          // advanced styles are skipped.
          if ((style instanceof StyleMarker) ||
              (style instanceof StyleColor))
          {
            style.apply(g, x, y, modifiers_i);
          }
        }
      }
    }
  }

  /**
   * Applies the style Collection to the given Rectangle.
   * The given rectangle is the bounding box of the legend icon of this
   * Collection style.
   * Each style is applied to an equal-width slice of the rectangle.
   */
  public void apply(Graphics2D g, Rectangle2D bbox, StyleModifiers modifiers) throws
      StyleNotApplicableException
  {
    if (bean == null)
    {
      return;
    }

    // Width of each slice: for a 90-wide bbox and 3 members each gets 30, starting at offsets 0,
    // 30 and 60. With no members the loop never runs, so the quotient is never used.
    double w = bbox.getWidth() / bean.getNumberOfStyles();
    double offset = 0;
    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      java.awt.geom.Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double();
      // Each slice keeps the top edge and full height of bbox; only its left edge moves.
      r.setRect(bbox.getMinX() + offset, bbox.getMinY(), w, bbox.getHeight());
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());
        // Unlike the point variant, this one applies every resolved member whatever its shape tag
        // or class.
        style.apply(g, r, modifiers_i);
      }
      // The offset advances even for an unresolved member, so that member's slice stays blank
      // instead of going to the next style.
      offset += w;
    }
  }

  /**
   * Applies this composite style to the given geometry object.
   * @param g java.awt.Graphics2D
   * @param shape java.awt.Shape
   * @param geometryType int
   */
  public void apply(Graphics2D g, Shape shape, int geometryType, StyleModifiers modifiers) throws
      StyleNotApplicableException
  {
    if (bean == null)
    {
      return;
    }
    // Without a shape there is nothing to draw, so every member is skipped.
    if (shape == null)
    {
      return;
    }

    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());


        String targetShape = bean.getStyleShape(i);
        // A tagged member draws only on geometries of its tag's kind: codes 1 and 5 count as
        // point, 2 and 6 as line, 3 and 7 as polygon, and 4 takes every member. A code outside 1
        // to 7 matches no case and draws nothing.
        if (targetShape != null)   //shape might be one of point, line or polygon
        {
          switch (geometryType)
          {
            case 1: //point
            case 5: //treat multi point as a point legend
            {
              if (targetShape.equalsIgnoreCase(CollectionStyleModel.POINT_SHAPE))
              {
                // A nested advanced style is kept out of this plain geometry drawing even when its
                // tag matches.
                if (!(style instanceof AdvancedStyle))
                {
                  style.apply(g, shape, geometryType, modifiers_i);
                }
              }

              break;
            }
            case 2: //line
            case 6: //treat multi line as a line
            {
              if (targetShape.equalsIgnoreCase(CollectionStyleModel.LINE_SHAPE))
              {
                if (!(style instanceof AdvancedStyle))
                {
                  style.apply(g, shape, geometryType, modifiers_i);
                }
              }
              break;
            }

            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if (targetShape.equalsIgnoreCase(CollectionStyleModel.POLYGON_SHAPE))
              {
                if (!(style instanceof AdvancedStyle))
                {
                  style.apply(g, shape, geometryType, modifiers_i);
                }
              }
              break;
            }

            case 4: //geometry collection; may need to sort this out
            {
              // For a geometry collection the tag is ignored and every resolved member draws,
              // advanced ones included.
              style.apply(g, shape, geometryType, modifiers_i);
              break;
            }
          }
        }
        else       //no shape given
        {
          // Untagged members are chosen by class. For example, untagged members A (StyleArea) and
          // B (StyleLine) on geometry type 3 both draw, A first and then B; on type 2 only B
          // draws, and on type 1 neither does.
          switch (geometryType)
          {
            case 1:  //point: the marker and color styles are applied here
            case 5: //treat multi point as a point legend
            {
              if ((style instanceof StyleMarker) ||
                  (style instanceof StyleColor))
              {
                style.apply(g, shape, geometryType, modifiers_i);
              }
              break;
            }
            case 2:  //line: line and color styles
            case 6: //treat multi line as a line
            {
              if ((style instanceof StyleLine) ||
                  (style instanceof StyleColor))
              {
                style.apply(g, shape, geometryType, modifiers_i);
              }
              break;
            }
            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if ((style instanceof StyleArea) ||
                  (style instanceof StyleColor) ||
                  (style instanceof StyleLine))
              {
                style.apply(g, shape, geometryType, modifiers_i);
              }
              break;
            }
            case 4: //geometry collection; may need to sort this out
            {
              // As in the tagged branch, a geometry collection draws with every resolved member,
              // whatever its class.
              style.apply(g, shape, geometryType, modifiers_i);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Applies this composite style to the given shape with label text
   * @param g java.awt.Graphics2D
   * @param geometryType int
   * @param shape java.awt.Shape
   * @param label java.lang.String
   * @param pos Point2D
   */
  public void apply(Graphics2D g, Shape shape, int geometryType, String label,
                    Point2D pos, ConflictResolver resolver, Field[] fields,
                    StyleModifiers modifiers) throws StyleNotApplicableException
  {

    if (bean == null)
    {
      return;
    }

    // Without a shape there is nothing to label, so every member is skipped.
    if (shape == null)
    {
      return;
    }

    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());

        String targetShape = bean.getStyleShape(i);
        if (targetShape != null) //shape can be only one of POINT, LINE, or POLYGON
        {
          switch (geometryType)
          {
            case 1: //point
            case 5: //treat multi point as a point legend
            {
              if (targetShape.equalsIgnoreCase(CollectionStyleModel.POINT_SHAPE))
              {
                // Unlike the unlabeled variant, a member whose tag matches draws even if it is
                // itself an advanced style.
                style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              }
              break;
            }
            case 2: //line
            case 6: //treat multi line as a line
            {
              if (targetShape.equalsIgnoreCase(CollectionStyleModel.LINE_SHAPE))
              {
                style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              }
              break;
            }
            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if (targetShape.equalsIgnoreCase(CollectionStyleModel.POLYGON_SHAPE))
              {
                style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              }

              break;
            }

            case 4: //geometry collection; may need to sort this out
            {
              style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              break;
            }
          }
        }
        else    // the shape tag is missing or invalid
        {
          switch (geometryType)
          {
            case 1:  //point: the marker, color and advanced styles are applied here
            case 5: //treat multi point as a point legend
            {
              // Untagged advanced styles are included for every geometry kind, so a nested
              // collection also receives the labeled call and applies its own rules.
              if ((style instanceof StyleMarker) ||
                  (style instanceof StyleColor) ||
                  (style instanceof AdvancedStyle))
              {
                style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              }
              break;
            }

            case 2:  //line: line, color and advanced styles
            case 6: //treat multi line as a line
            {
              if ((style instanceof StyleLine) ||
                  (style instanceof StyleColor) ||
                  (style instanceof AdvancedStyle))
              {
                style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              }
              break;
            }

            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if ((style instanceof StyleArea) ||
                  (style instanceof StyleColor) ||
                  (style instanceof StyleLine) ||
                  (style instanceof AdvancedStyle))
              {
                style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              }

              break;
            }

            case 4: //geometry collection; may need to sort this out
            {
              style.apply(g, shape, geometryType, label, pos, resolver, fields, modifiers_i);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * The theme field names are not used; the labeled apply above handles the call.
   */
  public void apply(Graphics2D g, Shape shape, int geometryType,
                    String label,
                    Point2D pos,
                    ConflictResolver resolver,
                    Field[] fields,
                    String[] theme_fields,
                    StyleModifiers modifiers) throws StyleNotApplicableException
  {
    apply(g, shape, geometryType, label, pos, resolver,
          fields, modifiers);
  }

  /**
   * The shield style, shield field names and marker image URL are not used by this collection;
   * only the common labeled arguments are passed on.
   */
  public void apply(Graphics2D g, Shape shape,
                    int geometryType,
                    String label,
                    Point2D pos,
                    ConflictResolver resolver,
                    Field[] fields,
                    String[] theme_fields,
                    Style shieldStyle,
                    String[] shield_theme_fields,
                    String markerImageUrl,
                    StyleModifiers modifiers) throws StyleNotApplicableException
  {
    apply(g, shape, geometryType, label, pos, resolver,
          fields, modifiers);
  }

  /**
   * Applies this composite style to an advanced mapviewer object
   * @param map SVGMap
   */
  public void apply(SVGMap map, float x, float y, StyleModifiers modifiers) throws
      StyleNotApplicableException
  {
    if (bean == null)
    {
      return;
    }

    // Follows the same rules as the Graphics2D point variant: point-tagged simple styles, or
    // untagged marker and color styles.
    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());

        String shape = bean.getStyleShape(i);
        if (shape != null)
        {
          if (shape.equalsIgnoreCase(CollectionStyleModel.POINT_SHAPE) &&
              !(style instanceof AdvancedStyle))
          {
            style.apply(map, x, y, modifiers_i);
          }
        }
        else
        {
          if ((style instanceof StyleMarker) ||
              (style instanceof StyleColor))
          {
            style.apply(map, x, y, modifiers_i);
          }
        }
      }
    }
  }

  /**
   * Applies this composite style to an advanced mapviewer object
   * @param map SVGMap
   * @param bounds Rectangle2D
   */
  public void apply(SVGMap map, Rectangle2D bounds, StyleModifiers modifiers) throws
      StyleNotApplicableException
  {
    if (bean == null)
    {
      return;
    }

    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());

        String shape = bean.getStyleShape(i);
        if (shape != null)
        {
          // Here the tag test is inverted: any tag other than point qualifies, so line-tagged and
          // polygon-tagged simple styles draw into the bounds while point-tagged ones are skipped.
          if (!shape.equalsIgnoreCase(CollectionStyleModel.POINT_SHAPE) &&
              !(style instanceof AdvancedStyle))
          {
            // Each member gets the whole bounds; this variant does not split them into slices as
            // the Graphics2D rectangle variant does.
            style.apply(map, bounds, modifiers_i);
          }
        }
        else
        {
          // Untagged area, color and line styles draw into the bounds; marker and advanced styles
          // are left out.
          if ((style instanceof StyleArea) ||
              (style instanceof StyleColor) ||
              (style instanceof StyleLine))
          {
            style.apply(map, bounds, modifiers_i);
          }
        }
      }
    }
  }

  /**
   * Uses the same per-geometry rules as the Graphics2D labeled apply, but each member draws onto
   * the SVG map.
   */
  public void apply(SVGMap map, Shape shape, int geometryType,
                    String label,
                    Point2D pos,
                    ConflictResolver resolver,
                    Field[] fields,
                    StyleModifiers modifiers) throws StyleNotApplicableException
  {

    if (bean == null)
    {
      return;
    }

    if (shape == null)
    {
      return;
    }

    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());


        String style_shape = bean.getStyleShape(i);
        // Tagged members draw only when the tag fits the geometry kind; advanced styles are not
        // excluded, as in the Graphics2D labeled variant.
        if (style_shape != null) //shape can be only one of POINT, LINE, or POLYGON
        {
          switch (geometryType)
          {
            case 1: //point
            case 5: //treat multi point as a point legend
            {
              if (style_shape.equalsIgnoreCase(CollectionStyleModel.POINT_SHAPE))
              {
                style.apply(map, shape, geometryType, label, pos, resolver,
                                   fields, modifiers_i);

              }
              break;
            }
            case 2: //line
            case 6: //treat multi line as a line
            {
              if (style_shape.equalsIgnoreCase(CollectionStyleModel.LINE_SHAPE))
              {
                style.apply(map, shape, geometryType, label, pos, resolver,
                                   fields, modifiers_i);
              }
              break;
            }

            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if (style_shape.equalsIgnoreCase(CollectionStyleModel.POLYGON_SHAPE))
              {
                style.apply(map, shape, geometryType, label, pos, resolver,
                                   fields, modifiers_i);
              }
              break;
            }

            case 4: //geometry collection; may need to sort this out
            {
              style.apply(map, shape, geometryType, label, pos, resolver,
                                 fields, modifiers_i);
              break;
            }
          }
        }
        else    // the shape tag is missing or invalid
        {
          // Untagged members are chosen by class, and advanced styles are accepted for every
          // geometry kind.
          switch (geometryType)
          {
            case 1:  //point: the marker, color and advanced styles are applied here
            case 5: //treat multi point as a point legend
            {
              if ((style instanceof StyleMarker) ||
                  (style instanceof StyleColor) ||
                  (style instanceof AdvancedStyle))
              {
                style.apply(map, shape, geometryType, label, pos, resolver,
                                   fields, modifiers_i);
              }
              break;
            }

            case 2:  //line: line, color and advanced styles
            case 6: //treat multi line as a line
            {
              if ((style instanceof StyleLine) ||
                  (style instanceof StyleColor) ||
                  (style instanceof AdvancedStyle))
              {
                style.apply(map, shape, geometryType, label, pos, resolver,
                                   fields, modifiers_i);
              }
              break;
            }

            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if ((style instanceof StyleArea) ||
                  (style instanceof StyleColor) ||
                  (style instanceof StyleLine) ||
                  (style instanceof AdvancedStyle))
              {
                style.apply(map, shape, geometryType, label, pos, resolver,
                                   fields, modifiers_i);
              }

              break;
            }

            case 4: //geometry collection; may need to sort this out
            {
              style.apply(map, shape, geometryType, label, pos, resolver,
                                 fields, modifiers_i);
              break;
            }
          }
        }
      }

    }
  }

  public void apply(SVGMap map, Shape shape,
                    int geometryType,
                    String label,
                    Point2D pos,
                    ConflictResolver resolver,
                    Field[] fields, String[] theme_fields,
                    StyleModifiers modifiers) throws StyleNotApplicableException
  {
    // The theme field names are not used; the call goes to the labeled SVGMap apply above.
    apply(map, shape, geometryType, label, pos, resolver, fields, modifiers);
  }

  /**
   * Returns the SVG text of the first member, in index order, that qualifies under the same rules
   * as the labeled apply; later members are not consulted.
   */
  public String applyToSVG(SVGMap map, Shape shape,
                           int geometryType,
                           Field[] theme_fields,
                           Rectangle2D bbox,
                           String markerId,
                           Style shieldStyle,
                           String baseImageUrl,
                           double dpi,
                           boolean fillDefined,
                           String clipRefId,
                           StyleModifiers modifiers) throws StyleNotApplicableException
  {
    if (bean == null)
    {
      return null;
    }

    if (shape == null)
    {
      return null;
    }

    // Unresolved members are skipped, so the first resolved member that qualifies supplies the
    // result.
    for (int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if (style != null)
      {
        StyleModifiers modifiers_i = null;
        if (modifiers != null && modifiers instanceof AdvancedStyleModifiers)
          modifiers_i = ((AdvancedStyleModifiers) modifiers).
              getStyleModifiers(bean.getStyleName(i).toUpperCase());

        String shape_style = bean.getStyleShape(i);
        if (shape_style != null) //shape can be only one of POINT, LINE, or POLYGON
        {
          switch (geometryType)
          {
            case 1: //point
            case 5: //treat multi point as a point legend
            {
              if (shape_style.equalsIgnoreCase(CollectionStyleModel.POINT_SHAPE))
              {
                // Returning here ends the loop, so when two members are point-tagged only the
                // first one contributes SVG.
                return style.applyToSVG(map, shape, geometryType, theme_fields,
                                        bbox, markerId, shieldStyle, baseImageUrl,
                                        dpi, fillDefined, clipRefId, modifiers_i);
              }
              // A mismatch leaves only the switch, and the loop goes on to try the next member.
              break;
            }
            case 2: //line
            case 6: //treat multi line as a line
            {
              if (shape_style.equalsIgnoreCase(CollectionStyleModel.LINE_SHAPE))
              {
                return style.applyToSVG(map, shape, geometryType, theme_fields,
                                        bbox, markerId, shieldStyle, baseImageUrl,
                                        dpi, fillDefined, clipRefId, modifiers_i);

              }
              break;
            }

            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if (shape_style.equalsIgnoreCase(CollectionStyleModel.POLYGON_SHAPE))
              {
                return style.applyToSVG(map, shape, geometryType, theme_fields,
                                        bbox, markerId, shieldStyle, baseImageUrl,
                                        dpi, fillDefined, clipRefId, modifiers_i);

              }
              break;
            }

            case 4: //geometry collection; may need to sort this out
            {
              // A geometry collection returns the SVG of the first resolved member, whatever its
              // tag.
              return style.applyToSVG(map, shape, geometryType, theme_fields,
                                      bbox, markerId, shieldStyle, baseImageUrl,
                                      dpi, fillDefined, clipRefId, modifiers_i);

            }
          }
        }
        else    // the shape tag is missing or invalid
        {
          switch (geometryType)
          {
            case 1:  //point: the marker, color and advanced styles are applied here
            case 5: //treat multi point as a point legend
            {
              // Untagged members are chosen by class, with advanced styles accepted for every
              // geometry kind.
              if ((style instanceof StyleMarker) ||
                  (style instanceof StyleColor) ||
                  (style instanceof AdvancedStyle))
              {
                return style.applyToSVG(map, shape, geometryType, theme_fields,
                                        bbox, markerId, shieldStyle, baseImageUrl,
                                        dpi, fillDefined, clipRefId, modifiers_i);

              }
              break;
            }

            case 2:  //line: line, color and advanced styles
            case 6: //treat multi line as a line
            {
              if ((style instanceof StyleLine) ||
                  (style instanceof StyleColor) ||
                  (style instanceof AdvancedStyle))
              {
                return style.applyToSVG(map, shape, geometryType, theme_fields,
                                        bbox, markerId, shieldStyle, baseImageUrl,
                                        dpi, fillDefined, clipRefId, modifiers_i);
              }
              break;
            }

            case 3: //polygon
            case 7: //treat multiple polygon as a polygon
            {
              if ((style instanceof StyleArea) ||
                  (style instanceof StyleColor) ||
                  (style instanceof StyleLine) ||
                  (style instanceof AdvancedStyle))
              {
                return style.applyToSVG(map, shape, geometryType, theme_fields,
                                        bbox, markerId, shieldStyle, baseImageUrl,
                                        dpi, fillDefined, clipRefId, modifiers_i);
              }

              break;
            }

            case 4: //geometry collection; may need to sort this out
            {
              return style.applyToSVG(map, shape, geometryType, theme_fields,
                                      bbox, markerId, shieldStyle, baseImageUrl,
                                      dpi, fillDefined, clipRefId, modifiers_i);

            }
          }
        }
      }
    }
    // Reached when no member qualifies, for example when every member is line-tagged and the
    // geometry is a point, or when the geometry code matches no case.
    return null;
  }

  public String applyToSVG(SVGMap map, Shape shape,
                           int geometryType,
                           Field[] theme_fields,
                           Rectangle2D bbox,
                           String markerId,
                           Style shieldStyle,
                           String baseImageUrl,
                           double dpi,
                           boolean fillDefined,
                           String clipRefId,
                           String[] theme_field_names,
                           StyleModifiers modifiers) throws StyleNotApplicableException
  {
    // The theme field names are not used; the basic applyToSVG makes the selection.
    return applyToSVG(map, shape, geometryType, theme_fields,
                      bbox, markerId, shieldStyle, baseImageUrl,
                      dpi, fillDefined, clipRefId, modifiers);
  }

  public String applyToSVG(SVGMap map, Shape shape,
                           int geometryType,
                           Field[] theme_fields,
                           Rectangle2D bbox,
                           String markerId,
                           Style shieldStyle,
                           String baseImageUrl,
                           double dpi,
                           boolean fillDefined,
                           String clipRefId,
                           String[] theme_field_names,
                           Style legend_style,
                           String [] legend_theme_field_names,
                           String fillDefinedStr,
                           StyleModifiers modifiers) throws StyleNotApplicableException
  {
    // The legend style, the legend field names and the fill string are not used; only the common
    // arguments are passed on.
    return applyToSVG(map, shape, geometryType, theme_fields,
                      bbox, markerId, shieldStyle, baseImageUrl,
                      dpi, fillDefined, clipRefId, modifiers);
  }

  /**
   * Reports no legend width of its own: the result is 0 whatever the members or maxHeight.
   */
  public int getMaxLegendWidth(Graphics2D g, int maxHeight)
  {
    return 0;
  }

  public java.lang.Object getPropertyValue(String propertyName)
  {
    // No property is exposed: every name gives null.
    return null;
  }

  public StyleModifiers convertToPixelSize(VisContext vcontext)
  {
    // Gathers pixel-size modifiers from each resolved member under its upper-cased name, the same
    // key the apply methods use to pick them back out.
    AdvancedStyleModifiers smodifiers = new AdvancedStyleModifiers();

    for(int i = 0; i < bean.getNumberOfStyles(); i++)
    {
      Style style = bean.getStyle(i);
      if(style != null){
        StyleModifiers modifiers = style.convertToPixelSize(vcontext);
        // A member that returns null adds no entry.
        if(modifiers != null)
          smodifiers.addStyleModifiers(bean.getStyleName(i).toUpperCase(), modifiers);
      }
    }//for
    // An empty container is returned as null, so callers get null when no member produced
    // modifiers; passed back to an apply method, it gives every member null modifiers.
    if(smodifiers.getStyleModifiers().size() == 0)
      return null;
    else
      return smodifiers;
  }
}//class CollectionStyle
