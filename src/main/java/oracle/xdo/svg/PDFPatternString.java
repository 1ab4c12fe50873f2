package oracle.xdo.svg;

/**
 * Opens (status 1) or closes (status 2) a tiling pattern cell; what is drawn in between becomes
 * the cell. Images in the cell treat the mask colors as transparent.
 */
public class PDFPatternString extends PDFCommandString {
  private int mStatus;
  private String mName;
  private double mWidth;
  private double mHeight;
  private String mTransform;
  private int[] mMaskColors;

  public PDFPatternString(int status, String name, double width, double height, String transform, int[] maskColors) {
    super(PATTERN);
    mStatus = status;
    mName = name;
    mWidth = width;
    mHeight = height;
    mTransform = transform;
    mMaskColors = maskColors;
  }

  public int getStatus() { return mStatus; }

  public String getName() { return mName; }

  public double getWidth() { return mWidth; }

  public double getHeight() { return mHeight; }

  /** The pattern matrix "a b c d e f", or null. */
  public String getTransform() { return mTransform; }

  public int[] getMaskColors() { return mMaskColors; }
}
