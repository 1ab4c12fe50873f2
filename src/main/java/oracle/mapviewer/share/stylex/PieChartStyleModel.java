/*
 * Holds a pie chart style as a radius with its unit and an array of slices, and writes it as a
 * PieChartStyle XML element with one PieSlice child per slice. The radius setters change the held
 * SizeDefinition in place, while setPieRadiusSize replaces it with a copy. clone gives the copy
 * its own radius and its own slice array.
 */
package oracle.mapviewer.share.stylex;

import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.style.AbstractStyleModel;
import oracle.mapviewer.share.style.StyleUtils;

/**
 * Model of a pie chart style: the pie radius and the slices (name and color).
 */
public class PieChartStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = -4985262398212532406L;

  SizeDefinition pieRadius = new SizeDefinition(0, null);
  int numSlices = 0;
  PieSliceInfo[] pieSlices = new PieSliceInfo[0];

  public PieChartStyleModel()
  {
    type = 9;
  }

  public PieChartStyleModel(int numSlices, PieSliceInfo[] slices)
  {
    this();
    // numSlices is stored as given and never checked against slices.length; toXMLString writes
    // from the array alone.
    this.numSlices = numSlices;
    setPieSlices(slices);
  }

  public Object clone()
  {
    PieChartStyleModel m = (PieChartStyleModel)super.clone();
    m.pieRadius = (SizeDefinition)pieRadius.clone();
    // Array clone is shallow: the copy has its own array but shares the PieSliceInfo objects, so
    // setName or setColor on a slice shows in both models.
    m.pieSlices = (PieSliceInfo[])pieSlices.clone();
    return m;
  }

  public String toXMLString()
  {
    return advancedXML("<PieChartStyle" + attr("pieradius", sizeString(pieRadius)) + ">\n" +
                       slicesXML(pieSlices) + "</PieChartStyle>\n");
  }

  /** The PieSlice elements of the slices. */
  static String slicesXML(PieSliceInfo[] slices)
  {
    StringBuffer sb = new StringBuffer();
    // A null array yields an empty string. VariablePieChartStyleModel also calls this for its own
    // slices.
    for (int i = 0; slices != null && i < slices.length; i++)
      sb.append("<PieSlice").append(attr("name", slices[i].getName()))
        .append(attr("color", slices[i].getColor() == null ? null : StyleUtils.getHexidecimalString(slices[i].getColor())))
        .append("/>\n");
    return sb.toString();
  }

  /** Copies the size. */
  public void setPieRadiusSize(SizeDefinition size) { pieRadius = (SizeDefinition)size.clone(); }

  /**
   * The cast truncates toward zero, so a radius of 7.9 reads as 7.
   */
  public int getPieRadius() { return (int)pieRadius.getValue(); }
  public double getDoublePieRadius() { return pieRadius.getValue(); }

  public void setPieRadius(int r) { pieRadius.setValue(r); }
  public void setPieRadius(double r) { pieRadius.setValue(r); }

  public String getPieRadiusUnit() { return pieRadius.getUnit(); }
  public void setPieRadiusUnit(String unit) { pieRadius.setUnit(unit); }

  public int getNumSlices() { return numSlices; }
  public void setNumSlices(int n) { numSlices = n; }

  public PieSliceInfo[] getPieSlices() { return pieSlices; }
  /**
   * A null argument becomes an empty array, so clone and slicesXML get an array. A non-null array
   * is kept as passed, not copied, so later changes by the caller show here.
   */
  public void setPieSlices(PieSliceInfo[] slices) { pieSlices = (slices == null) ? new PieSliceInfo[0] : slices; }
}
