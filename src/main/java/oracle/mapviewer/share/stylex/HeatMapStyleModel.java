package oracle.mapviewer.share.stylex;

import java.awt.Color;
import java.util.StringTokenizer;

import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.style.AbstractStyleModel;
import oracle.mapviewer.share.style.StyleUtils;

/**
 * Model of a heat map style: the color stops of the gradient, its number of steps and alpha,
 * the radius of each point's spot light, the grid sample factor and the optional name of the
 * theme whose area bounds the heat map.
 */
public class HeatMapStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = -6741287733812903187L;

  int numSteps = 200;
  int alpha = 128;
  Color[] colorStops = null;
  SizeDefinition spotLightRadius = new SizeDefinition(30, null);
  double gridSampleFactor = 2.5;
  String containerThemeName = null;

  public HeatMapStyleModel()
  {
    type = 9;
  }

  public Object clone()
  {
    HeatMapStyleModel m = (HeatMapStyleModel)super.clone();
    m.spotLightRadius = (SizeDefinition)spotLightRadius.clone();
    if (colorStops != null)
      m.colorStops = (Color[])colorStops.clone();
    return m;
  }

  /**
   * Colors separated by commas or blanks; an entry that is not a color gives null.
   */
  public static Color[] stringToColorStops(String s)
  {
    StringTokenizer st = new StringTokenizer(s == null ? "" : s, ", \t\r\n");
    Color[] c = new Color[st.countTokens()];
    for (int i = 0; i < c.length; i++)
      c[i] = StyleUtils.getColor(st.nextToken());
    return c;
  }

  public String toXMLString()
  {
    StringBuffer stops = new StringBuffer();
    for (int i = 0; colorStops != null && i < colorStops.length; i++)
      stops.append(i > 0 ? "," : "").append(StyleUtils.getHexidecimalString(colorStops[i]));
    return advancedXML("<HeatMapStyle>\n<color_stops" + attr("num_steps", String.valueOf(numSteps)) +
                       attr("alpha", String.valueOf(alpha)) + ">" + stops + "</color_stops>\n" +
                       "<spot_light_radius>" + sizeString(spotLightRadius) + "</spot_light_radius>\n" +
                       "<grid_sample_factor>" + gridSampleFactor + "</grid_sample_factor>\n" +
                       (containerThemeName == null ? "" : "<container_theme>" +
                        oracle.mapviewer.share.XMLUtil.replaceXMLEntities(containerThemeName) + "</container_theme>\n") +
                       "</HeatMapStyle>\n");
  }

  public int getNumSteps() { return numSteps; }
  public void setNumSteps(int n) { numSteps = n; }

  public int getAlpha() { return alpha; }
  public void setAlpha(int a) { alpha = a; }

  public Color[] getColorStops() { return colorStops; }
  public void setColorStops(Color[] c) { colorStops = c; }

  /** Copies the size. */
  public void setSpotLightRadiusSize(SizeDefinition size) { spotLightRadius = (SizeDefinition)size.clone(); }

  public double getSpotLightRadius() { return spotLightRadius.getValue(); }
  public String getSpotLightRadiusUnit() { return spotLightRadius.getUnit(); }

  public double getGridSampleFactor() { return gridSampleFactor; }
  public void setGridSampleFactor(double f) { gridSampleFactor = f; }

  public String getContainerThemeName() { return containerThemeName; }
  public void setContainerThemeName(String name) { containerThemeName = name; }
}
