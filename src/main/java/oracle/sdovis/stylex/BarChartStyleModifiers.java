/*
 * Holds a bar chart style's bar sizes in pixels for one map request.
 */
package oracle.sdovis.stylex;

import oracle.sdovis.style.StyleModifiers;

/**
 * Pixel sizes of a BarChartStyle.
 */
public class BarChartStyleModifiers extends StyleModifiers
{
  private int barWidth = 0;
  private int barHeight = 0;

  /**
   * Marked ADVANCED, the same type as the other advanced-style modifiers.
   */
  public BarChartStyleModifiers()
  {
    styleType = "ADVANCED";
  }

  public void setBarWidth(int barWidth) { this.barWidth = barWidth; }
  public int getBarWidth() { return barWidth; }

  public void setBarHeight(int barHeight) { this.barHeight = barHeight; }
  public int getBarHeight() { return barHeight; }
}
