/*
 * Holds a heat map style's spotlight radius in pixels for one map request.
 */
package oracle.sdovis.stylex;

import oracle.sdovis.style.StyleModifiers;

/**
 * Pixel sizes of a HeatMapStyle.
 */
public class HeatMapStyleModifiers extends StyleModifiers
{
  private int spotLightRadius = 0;

  public HeatMapStyleModifiers()
  {
    // Marked ADVANCED, the same type as the other advanced-style modifiers.
    styleType = "ADVANCED";
  }

  public void setSpotLightRadius(int spotLightRadius) { this.spotLightRadius = spotLightRadius; }
  public int getSpotLightRadius() { return spotLightRadius; }
}
