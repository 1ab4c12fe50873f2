/*
 * Holds the adjustable settings for drawing line features: an overall width, a center line with
 * its own width, dash pattern and phase, wings, hash marks, markers, and the mp offset and
 * interval. Each value starts at the default declared on its field and changes only through its
 * setter, which stores the argument without any range check.
 */
package oracle.sdovis.style;

/**
 * The LineStyleModifiers object holds the styling properties that are relevant to
 * the features that have line geometry.
 *
 * @see StyleModifiers
 */
public class LineStyleModifiers extends StyleModifiers
{
  private float lineWidth = 1;
  private float centerLineWidth = 1;
  /**
   * The dash patterns start as null and stay null unless a pattern is set.
   */
  private float[] centerLineDashPattern = null;
  private float centerLinePhase = 0;
  private float[] wingDashPattern = null;
  private float wingWidth = 0;
  private float wingPhase = 0;
  /**
   * Hash marks default to a gap of 8.5, a length of 3 and a width of 1; these sizes are plain
   * numbers with no unit conversion in this class.
   */
  private float hashMarkGap = 8.5f;
  private float hashMarkLength = 3;
  private float hashMarkWidth = 1;
  private int markerSize = 8;
  private float mpStartingOffset = 0;
  private float mpInterval = 5;

  public LineStyleModifiers()
  {
    // styleType is inherited; setting it here marks every instance as the LINE kind of modifiers.
    styleType = "LINE";
  }


  public void setLineWidth(float lw)
  {
    lineWidth = lw;
  }

  public float getLineWidth()
  {
    return lineWidth;
  }


  /**
   * The array is kept by reference, so later changes to the caller's array show through
   * getCenterLineDashPattern; the same holds for the wing pattern.
   */
  public void setCenterLineDashPattern(float[] pattern)
  {
    centerLineDashPattern = pattern;
  }

  public float[] getCenterLineDashPattern()
  {
    return centerLineDashPattern;
  }

  public void setCenterLinePhase(float centerLinePhase)
  {
    this.centerLinePhase = centerLinePhase;
  }

  public float getCenterLinePhase()
  {
    return centerLinePhase;
  }

  public void setCenterLineWidth(float centerLineWidth)
  {
    this.centerLineWidth = centerLineWidth;
  }

  public float getCenterLineWidth()
  {
    return centerLineWidth;
  }

  public void setHashMarkGap(float hashMarkGap)
  {
    this.hashMarkGap = hashMarkGap;
  }

  public float getHashMarkGap()
  {
    return hashMarkGap;
  }

  public void setHashMarkLength(float hashMarkLength)
  {
    this.hashMarkLength = hashMarkLength;
  }

  public float getHashMarkLength()
  {
    return hashMarkLength;
  }

  public void setHashMarkWidth(float hashMarkWidth)
  {
    this.hashMarkWidth = hashMarkWidth;
  }

  public float getHashMarkWidth()
  {
    return hashMarkWidth;
  }

  public void setMarkerSize(int markerSize)
  {
    this.markerSize = markerSize;
  }

  public int getMarkerSize()
  {
    return markerSize;
  }

  public void setMpStartingOffset(float mpStartingOffset)
  {
    this.mpStartingOffset = mpStartingOffset;
  }

  public float getMpStartingOffset()
  {
    return mpStartingOffset;
  }

  public void setMpInterval(float mpInterval)
  {
    this.mpInterval = mpInterval;
  }

  public float getMpInterval()
  {
    return mpInterval;
  }

  public void setWingDashPattern(float[] wingDashPattern)
  {
    this.wingDashPattern = wingDashPattern;
  }

  public float[] getWingDashPattern()
  {
    return wingDashPattern;
  }

  public void setWingWidth(float wingWidth)
  {
    this.wingWidth = wingWidth;
  }

  public float getWingWidth()
  {
    return wingWidth;
  }

  public void setWingPhase(float wingPhase)
  {
    this.wingPhase = wingPhase;
  }

  public float getWingPhase()
  {
    return wingPhase;
  }
}
