package oracle.sdovis.style;

/**
 * The TextStyleModifiers object holds the pixel sizes of a text style: font size and halo width.
 *
 * @see StyleModifiers
 */
public class TextStyleModifiers extends StyleModifiers
{
  private int fontSize = 12;
  /**
   * A halo narrower than 1.5 pixels is not drawn.
   */
  private float haloWidth = 0;

  public TextStyleModifiers()
  {
    styleType = "TEXT";
  }

  public void setFontSize(int fontSize) { this.fontSize = fontSize; }
  public int getFontSize() { return fontSize; }

  public void setHaloWidth(float haloWidth) { this.haloWidth = haloWidth; }
  public float getHaloWidth() { return haloWidth; }
}
