package oracle.xdo.svg;

/**
 * An image: top-left corner and size in the generator's coordinates, the data (or null) and
 * else the URI; images with the same uid are loaded once.
 */
public class PDFSVGImage extends PDFCommandString {
  private double mX, mY, mW, mH;
  private byte[] mData;
  private String mUid;
  private String mUri;

  public PDFSVGImage(double x, double y, double w, double h, byte[] data, String uid, String uri) {
    super(IMAGE);
    mX = x;
    mY = y;
    mW = w;
    mH = h;
    mData = data;
    mUid = uid;
    mUri = uri;
  }

  public double getX() { return mX; }

  public double getY() { return mY; }

  public double getW() { return mW; }

  public double getH() { return mH; }

  public byte[] getData() { return mData; }

  public String getUid() { return mUid; }

  public String getUri() { return mUri; }
}
