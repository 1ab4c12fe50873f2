/*
 * Base for bucket style models; it keeps the BucketSeries and sets the ADVANCED type code 9.
 */
package oracle.mapviewer.share.stylex;

import oracle.mapviewer.share.style.AbstractStyleModel;

/**
 * Base of the models of bucket styles (color scheme, variable marker, variable pie chart).
 */
public abstract class AbstractBucketStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = 2951794325101380766L;

  protected BucketSeries bucketSeries;

  protected AbstractBucketStyleModel(BucketSeries buckets)
  {
    type = 9;
    // A null series is replaced by an empty one, so getBucketSeries never returns null.
    bucketSeries = (buckets == null) ? new BucketSeries() : buckets;
  }

  public BucketSeries getBucketSeries()
  {
    return bucketSeries;
  }

  public Object clone()
  {
    AbstractBucketStyleModel m = (AbstractBucketStyleModel)super.clone();
    // Copies the series so the clone's buckets can change separately; their style objects stay
    // shared.
    m.bucketSeries = (BucketSeries)bucketSeries.clone();
    return m;
  }
}
