package oracle.sdovis.style;

/**
 * Pixel sizes of a style for one map request, computed by Style.convertToPixelSize from sizes
 * given in ground units. They override the style model's sizes while drawing and never change
 * the model.
 */
public class StyleModifiers
{
  /**
   * The kind of style these modifiers belong to, e.g. "LINE".
   */
  protected String styleType = null;
}
