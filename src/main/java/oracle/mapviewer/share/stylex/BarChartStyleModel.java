/*
 * Holds a bar chart style's size, bars and scale settings and writes them as a BarChartStyle
 * element passed through advancedXML. Width and height share the single unit of barSize.
 */
package oracle.mapviewer.share.stylex;

import oracle.mapviewer.share.SizeDefinition2D;
import oracle.mapviewer.share.style.AbstractStyleModel;
import oracle.mapviewer.share.style.StyleUtils;

/**
 * Model of a bar chart style: the chart size, the bars (name and color), whether all charts
 * share one scale (from min_value to max_value) and whether an x axis is drawn.
 */
public class BarChartStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = 5377026009548474101L;

  SizeDefinition2D barSize = new SizeDefinition2D(0, 0, null);
  boolean shareScale = true;
  boolean showXAxis = false;
  /**
   * NaN means unset.
   */
  double minValue = Double.NaN;
  double maxValue = Double.NaN;
  BarInfo[] bars = new BarInfo[0];

  public BarChartStyleModel()
  {
    // Type code 9 is ADVANCED.
    type = 9;
  }

  public BarChartStyleModel(BarInfo[] bars)
  {
    this();
    setBars(bars);
  }

  public Object clone()
  {
    BarChartStyleModel m = (BarChartStyleModel)super.clone();
    m.barSize = (SizeDefinition2D)barSize.clone();
    // Only the array is copied; the BarInfo objects stay shared, so setColor on a bar of the clone
    // also changes the original.
    m.bars = (BarInfo[])bars.clone();
    return m;
  }

  public String toXMLString()
  {
    StringBuffer sb = new StringBuffer("<BarChartStyle");
    // Both dimensions are written with barSize's single unit.
    sb.append(attr("width", sizeString(barSize.getWidth(), barSize.getUnit())));
    sb.append(attr("height", sizeString(barSize.getHeight(), barSize.getUnit())));
    sb.append(attr("share_scale", String.valueOf(shareScale)));
    sb.append(attr("show_x_axis", String.valueOf(showXAxis)));
    // A range with either end NaN is left out entirely.
    if (!Double.isNaN(minValue) && !Double.isNaN(maxValue))
      sb.append(attr("min_value", String.valueOf(minValue))).append(attr("max_value", String.valueOf(maxValue)));
    sb.append(">\n");
    for (int i = 0; i < bars.length; i++)
      sb.append("<Bar").append(attr("name", bars[i].getName()))
        .append(attr("color", bars[i].getColor() == null ? null : StyleUtils.getHexidecimalString(bars[i].getColor())))
        .append("/>\n");
    return advancedXML(sb.append("</BarChartStyle>\n").toString());
  }

  public SizeDefinition2D getBarSize() { return barSize; }

  /**
   * Truncates toward zero, e.g. 12.7 gives 12; getDoubleWidth keeps the fraction.
   */
  public int getWidth() { return (int)barSize.getWidth(); }
  public void setWidth(double w) { barSize.setWidth(w); }
  public double getDoubleWidth() { return barSize.getWidth(); }

  public int getHeight() { return (int)barSize.getHeight(); }
  public void setHeight(double h) { barSize.setHeight(h); }
  public double getDoubleHeight() { return barSize.getHeight(); }

  public String getSizeUnit() { return barSize.getUnit(); }
  public void setSizeUnit(String unit) { barSize.setUnit(unit); }

  public boolean isShareScale() { return shareScale; }
  public void setShareScale(boolean b) { shareScale = b; }

  public boolean isShowXAxis() { return showXAxis; }
  public void setShowXAxis(boolean b) { showXAxis = b; }

  /** The shared scale's range; NaN while unset. */
  public void setMinMaxValues(double min, double max)
  {
    minValue = min;
    maxValue = max;
  }

  public double getMinValue() { return minValue; }
  public double getMaxValue() { return maxValue; }

  /**
   * Returns the model's own array; changes to it change the model.
   */
  public BarInfo[] getBars() { return bars; }
  /**
   * null becomes an empty array, so getNumBars and toXMLString need no null check.
   */
  public void setBars(BarInfo[] bars) { this.bars = (bars == null) ? new BarInfo[0] : bars; }

  public int getNumBars() { return bars.length; }

  /**
   * Throws ArrayIndexOutOfBoundsException outside 0 to getNumBars() - 1.
   */
  public BarInfo getBarInfo(int i) { return bars[i]; }
}
