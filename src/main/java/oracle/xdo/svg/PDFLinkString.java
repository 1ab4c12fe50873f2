package oracle.xdo.svg;

/**
 * A link area: top-left corner and size in the generator's coordinates; "#id" links inside the
 * document, anything else is a URI.
 */
public class PDFLinkString extends PDFCommandString {
  private String mLink;
  private double mX1, mY1, mWidth, mHeight;

  public PDFLinkString(String link, double x1, double y1, double width, double height) {
    super(LINK);
    mLink = link;
    mX1 = x1;
    mY1 = y1;
    mWidth = width;
    mHeight = height;
  }

  public String getLink() { return mLink; }

  public double getX1() { return mX1; }

  public double getY1() { return mY1; }

  public double getWidth() { return mWidth; }

  public double getHeight() { return mHeight; }
}
