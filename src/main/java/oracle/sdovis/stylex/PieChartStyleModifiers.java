/*
 * Holds a pie chart style's radius in pixels for one map request.
 */
package oracle.sdovis.stylex;

import oracle.sdovis.style.StyleModifiers;

/**
 * Pixel sizes of a PieChartStyle.
 */
public class PieChartStyleModifiers extends StyleModifiers
{
  private int pieRadius = 0;

  public PieChartStyleModifiers()
  {
    // Marked ADVANCED, like the other advanced-style modifiers.
    styleType = "ADVANCED";
  }

  public void setPieRadius(int pieRadius) { this.pieRadius = pieRadius; }
  public int getPieRadius() { return pieRadius; }
}
