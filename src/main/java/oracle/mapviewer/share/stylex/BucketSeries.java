package oracle.mapviewer.share.stylex;

import java.io.Serializable;
import java.util.Vector;

import oracle.mapviewer.share.Field;

/**
 * The ordered buckets of a bucket style, with the default style for values in no bucket.
 * Written as &lt;Buckets default_style="..."&gt; holding &lt;RangedBucket label low high
 * style/&gt; and &lt;CollectionBucket label style&gt;v1,v2&lt;/CollectionBucket&gt; elements.
 */
public class BucketSeries implements Serializable, Cloneable
{
  static final long serialVersionUID = 6094364981207468126L;

  Vector buckets = new Vector();
  String defaultRenderStyleName = null;
  Object defaultRenderStyle = null;

  public BucketSeries()
  {
  }

  public int size() { return buckets.size(); }

  public Bucket getBucket(int i) { return (Bucket)buckets.get(i); }

  public void addBucket(Bucket b) { buckets.add(b); }

  /** Index of the first bucket holding the value, or -1. */
  public int findBucket(Field f)
  {
    for (int i = 0; i < buckets.size(); i++)
      if (getBucket(i).contains(f))
        return i;
    return -1;
  }

  public String getDefaultRenderStyleName() { return defaultRenderStyleName; }
  public void setDefaultRenderStyleName(String name) { defaultRenderStyleName = name; }

  public Object getDefaultRenderStyle() { return defaultRenderStyle; }
  public void setDefaultRenderStyle(Object style) { defaultRenderStyle = style; }

  /** Copies the buckets too; their style objects stay shared. */
  public Object clone()
  {
    try
    {
      BucketSeries bs = (BucketSeries)super.clone();
      bs.buckets = new Vector();
      for (int i = 0; i < buckets.size(); i++)
        bs.buckets.add(getBucket(i).clone());
      return bs;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  public String toXMLString()
  {
    StringBuffer sb = new StringBuffer("<Buckets" + Bucket.attr("default_style", defaultRenderStyleName) + ">\n");
    for (int i = 0; i < buckets.size(); i++)
      sb.append(getBucket(i).toXMLString());
    return sb.append("</Buckets>\n").toString();
  }
}
