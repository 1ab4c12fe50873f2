package oracle.mapviewer.share.stylex;

import oracle.mapviewer.share.SizeDefinition2D;

/**
 * Model of a variable pie chart style: the slices of the pies, and a radius that starts at the
 * start radius and grows by the increment from bucket to bucket.
 */
public class VariablePieChartStyleModel extends AbstractBucketStyleModel
{
  static final long serialVersionUID = -2625367620530367281L;

  SizeDefinition2D sizes = new SizeDefinition2D(0, 0, null);   // start radius, increment
  int numSlices = 0;
  PieSliceInfo[] pieSlices = new PieSliceInfo[0];

  public VariablePieChartStyleModel()
  {
    super(null);
  }

  public VariablePieChartStyleModel(BucketSeries buckets)
  {
    super(buckets);
  }

  public Object clone()
  {
    VariablePieChartStyleModel m = (VariablePieChartStyleModel)super.clone();
    m.sizes = (SizeDefinition2D)sizes.clone();
    m.pieSlices = (PieSliceInfo[])pieSlices.clone();
    return m;
  }

  public String toXMLString()
  {
    return advancedXML("<VariablePieChartStyle" +
                       attr("startradius", sizeString(sizes.getWidth(), sizes.getUnit())) +
                       attr("increment", sizeString(sizes.getHeight(), sizes.getUnit())) + ">\n" +
                       PieChartStyleModel.slicesXML(pieSlices) + bucketSeries.toXMLString() +
                       "</VariablePieChartStyle>\n");
  }

  /** Start radius and increment (width and height of the pair) with their unit. */
  public void setSizes(SizeDefinition2D s) { sizes = (SizeDefinition2D)s.clone(); }

  public void setStartRadius(int r) { sizes.setWidth(r); }
  public double getDoubleStartRadius() { return sizes.getWidth(); }

  public void setIncrement(int inc) { sizes.setHeight(inc); }
  public double getDoubleIncrement() { return sizes.getHeight(); }

  public String getRadiusUnit() { return sizes.getUnit(); }

  public int getNumSlices() { return numSlices; }
  public void setNumSlices(int n) { numSlices = n; }

  public PieSliceInfo[] getPieSlices() { return pieSlices; }
  public void setPieSlices(PieSliceInfo[] slices) { pieSlices = (slices == null) ? new PieSliceInfo[0] : slices; }
}
