package oracle.xdo.svg;

/**
 * One piece of transcoded SVG for the PDF generator; the type tells which kind.
 */
public abstract class PDFCommandString {
  public static final int DRAWING = 1;
  public static final int TEXT = 2;
  public static final int IMAGE = 3;
  public static final int PATTERN = 4;
  public static final int GRADIENT = 5;
  public static final int LINK = 6;
  public static final int TYPE3_FONT = 7;

  private int mType;

  protected PDFCommandString(int type) {
    mType = type;
  }

  public int getType() {
    return mType;
  }
}
