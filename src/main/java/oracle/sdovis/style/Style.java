package oracle.sdovis.style;

import java.io.Serializable;
import java.util.Hashtable;

import oracle.mapviewer.share.style.StyleModel;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;

public interface Style extends StyleRenderer,  StyleRendererForSVG,
                                Serializable, Cloneable
{
  /**
   * Property key for the fill color.
   */
  public final static String FILL_COLOR_PROPERTY = "FILL_COLOR";

  /**
   * AllStyleTable sets a description on this model right after creating a style, so styles built
   * there need a non-null model.
   */
  public StyleModel getModel();

  /**
   * Returns the definition of the Style.
   *
   * @return  SVG definition of this Style.
   */
  public String getDefinition();


  /**
   * Sets the style model.
   */
  public void setModel(StyleModel model);

  /**
   *  Resolves all the sub-styles referenced by this <code>Style</code>.
   *
   *  @param sCache  StyleCache object which contains the style signature to style mapping.
   *  @param cachedObjects Hashtable storing referred url and object to avoid loading the
   *                same object more than once.
   *  @return <code>true</code> if all reference styles are resolved, otherwise <code>false</code>.
   */
  public boolean resolveStyles(StyleCache sCache, Hashtable cachedObjects);


  /**
   * Gets property value out of style.
   */
  public Object getPropertyValue(String name);

  /**
   * Returns a scaled StyleModifiers based on the context.
   */
  public StyleModifiers convertToPixelSize(VisContext vct);


}
