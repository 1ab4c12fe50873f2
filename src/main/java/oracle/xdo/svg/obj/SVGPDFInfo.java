package oracle.xdo.svg.obj;

import java.util.Properties;

import oracle.xdo.generator.pdf.PDFGenerator;

/**
 * Where an SVG goes: the generator, the page size, the box (x, y, w, h in points; y is the top
 * when topDown, else the bottom), the locale and the generator properties.
 */
public class SVGPDFInfo {
  private PDFGenerator mGenerator;
  private float mPageW, mPageH, mX, mY, mW, mH;
  private boolean mTopDown;
  private String mLocale;
  private Properties mProps;

  public SVGPDFInfo(PDFGenerator gen, float pageW, float pageH, float x, float y, float w, float h,
                    boolean topDown, String locale, Properties props) {
    mGenerator = gen;
    mPageW = pageW;
    mPageH = pageH;
    mX = x;
    mY = y;
    mW = w;
    mH = h;
    mTopDown = topDown;
    mLocale = locale;
    mProps = props;
  }

  public PDFGenerator getGenerator() { return mGenerator; }

  public float getPageWidth() { return mPageW; }

  public float getPageHeight() { return mPageH; }

  public float getX() { return mX; }

  public float getY() { return mY; }

  public float getWidth() { return mW; }

  public float getHeight() { return mH; }

  public boolean isTopDown() { return mTopDown; }

  public String getLocale() { return mLocale; }

  public Properties getProperties() { return mProps; }
}
