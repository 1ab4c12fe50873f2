package oracle.xdo.common.font;

/**
 * Metrics of a string in one font, in points.
 */
public class FontMetrics {
  public float mWidth;
  public float mAscent;
  public float mDescent;
  public float mHeight;
  public float mLineGap;
  public float mUnderlineOffset;
  public float mUnderlineThickness;
}
