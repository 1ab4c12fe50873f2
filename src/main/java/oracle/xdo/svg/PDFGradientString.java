package oracle.xdo.svg;

/**
 * Defines a shading resource: a linear (type 2, x1 y1 to x2 y2) or radial (type 3, circle x1 y1
 * r1 to circle x2 y2 r2) blend from the start color to the end color.
 */
public class PDFGradientString extends PDFCommandString {
  public static final int LINEAR = 2;
  public static final int RADIAL = 3;

  /** An RGB color with components from 0 to 1. */
  public static class Color {
    private double[] mRGB;

    public Color(double r, double g, double b) {
      mRGB = new double[] {r, g, b};
    }

    public double[] getColorAsArray() { return mRGB; }
  }

  private int mGradientType;
  private String mName;
  private Color mStart;
  private Color mEnd;
  private double mX1, mY1, mR1, mX2, mY2, mR2;

  public PDFGradientString(int type, String name, Color start, Color end,
                           double x1, double y1, double r1, double x2, double y2, double r2) {
    super(GRADIENT);
    mGradientType = type;
    mName = name;
    mStart = start;
    mEnd = end;
    mX1 = x1;
    mY1 = y1;
    mR1 = r1;
    mX2 = x2;
    mY2 = y2;
    mR2 = r2;
  }

  public int getGradientType() { return mGradientType; }

  public String getName() { return mName; }

  public Color getStartColor() { return mStart; }

  public Color getEndColor() { return mEnd; }

  public double getX1() { return mX1; }

  public double getY1() { return mY1; }

  public double getR1() { return mR1; }

  public double getX2() { return mX2; }

  public double getY2() { return mY2; }

  public double getR2() { return mR2; }

  /** The colors extend beyond both ends (SVG spreadMethod pad). */
  public boolean getStartExtend() { return true; }

  public boolean getEndExtend() { return true; }
}
