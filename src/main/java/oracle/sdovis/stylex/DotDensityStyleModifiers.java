/*
 * Holds a dot density style's dot sizes in pixels for one map request.
 */
package oracle.sdovis.stylex;

import oracle.sdovis.style.StyleModifiers;

/**
 * Pixel sizes of a DotDensityStyle.
 */
public class DotDensityStyleModifiers extends StyleModifiers
{
  private int dotWidth = 0;
  private int dotHeight = 0;

  public DotDensityStyleModifiers()
  {
    // Marked ADVANCED, the same type as the other advanced-style modifiers.
    styleType = "ADVANCED";
  }

  public void setDotWidth(int dotWidth) { this.dotWidth = dotWidth; }
  public int getDotWidth() { return dotWidth; }

  public void setDotHeight(int dotHeight) { this.dotHeight = dotHeight; }
  public int getDotHeight() { return dotHeight; }
}
