package oracle.mapviewer.share.stylex;

import oracle.mapviewer.share.SizeDefinition2D;

/**
 * Model of a variable marker style: the base marker drawn for each bucket, at a size that starts
 * at the start size and grows by the increment from bucket to bucket.
 */
public class VariableMarkerStyleModel extends AbstractBucketStyleModel
{
  static final long serialVersionUID = 8180935245102367704L;

  String baseMarkerName = null;
  SizeDefinition2D sizes = new SizeDefinition2D(0, 0, null);   // start size, increment

  public VariableMarkerStyleModel()
  {
    super(null);
  }

  public VariableMarkerStyleModel(BucketSeries buckets)
  {
    super(buckets);
  }

  public Object clone()
  {
    VariableMarkerStyleModel m = (VariableMarkerStyleModel)super.clone();
    m.sizes = (SizeDefinition2D)sizes.clone();
    return m;
  }

  public String toXMLString()
  {
    return advancedXML("<VariableMarkerStyle" + attr("basemarker", baseMarkerName) +
                       attr("startsize", sizeString(sizes.getWidth(), sizes.getUnit())) +
                       attr("increment", sizeString(sizes.getHeight(), sizes.getUnit())) + ">\n" +
                       bucketSeries.toXMLString() + "</VariableMarkerStyle>\n");
  }

  public String getBaseMarkerName() { return baseMarkerName; }
  public void setBaseMarkerName(String name) { baseMarkerName = name; }

  /** Start size and increment (width and height of the pair) with their unit. */
  public void setSizes(SizeDefinition2D s) { sizes = (SizeDefinition2D)s.clone(); }

  public void setStartSize(int size) { sizes.setWidth(size); }
  public double getDoubleStartSize() { return sizes.getWidth(); }

  public void setIncrement(int inc) { sizes.setHeight(inc); }
  public double getDoubleIncrement() { return sizes.getHeight(); }

  public String getSizesUnit() { return sizes.getUnit(); }
}
