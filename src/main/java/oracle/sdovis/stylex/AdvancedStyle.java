package oracle.sdovis.stylex;

import java.awt.Graphics2D;

import oracle.sdovis.style.Style;

/**
 * An advanced style (type ADVANCED): a style built from an &lt;AdvancedStyle&gt; definition that
 * draws from attribute values, such as charts, dot density and bucket styles.
 */
public interface AdvancedStyle extends Style
{
  /**
   * Width in pixels that the legend texts of this style need at the given font size (or height).
   */
  public int getMaxLegendWidth(Graphics2D g, int size);
}
