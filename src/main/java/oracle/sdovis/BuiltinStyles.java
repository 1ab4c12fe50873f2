package oracle.sdovis;

import java.awt.Color;

import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleColor;
import oracle.sdovis.style.StyleException;
import oracle.sdovis.style.StyleLine;

/**
 * Styles the renderer has of its own, found by name before the styles of the
 * data sources.
 */
public class BuiltinStyles
{
  /** the style of highlighted (selected) features */
  public static String highlightColorStyleName = "MV_BUILTIN_HIGHLIGHT";
  /** the style of graticule lines */
  public static String graticuleStyleName = "MV_BUILTIN_GRATICULE";

  private static Style highlight, graticule;

  /** the built-in style of the name, or null */
  public static synchronized Style get(String name)
  {
    if (highlightColorStyleName.equalsIgnoreCase(name))
    {
      if (highlight == null)
        highlight = new StyleColor(new Color(255, 255, 0, 128), Color.red);
      return highlight;
    }
    if (graticuleStyleName.equalsIgnoreCase(name))
    {
      if (graticule == null)
        try
        {
          graticule = new StyleLine("<svg width=\"1in\" height=\"1in\"><g class=\"line\" " +
                                    "style=\"fill:#A0A0A0;stroke-width:1\"><line class=\"base\"/></g></svg>");
        }
        catch (StyleException e)
        {
          throw new IllegalStateException(e.toString());
        }
      return graticule;
    }
    return null;
  }
}
