package oracle.xdo.svg.obj;

import java.util.Properties;

import oracle.xdo.generator.pdf.PDFGenerator;

/**
 * Where an SVG goes: the generator, the page size, the box (x, y, w, h in points; y is the top
 * when topDown, else the bottom) and the generator properties; the page width and the locale
 * are not needed.
 */
public class SVGPDFInfo {
  private PDFGenerator mGenerator;
  private float mPageH, mX, mY, mW, mH;
  private boolean mTopDown;
  private Properties mProps;

  public SVGPDFInfo(PDFGenerator gen, float pageW, float pageH, float x, float y, float w, float h,
                    boolean topDown, String locale, Properties props) {
    mGenerator = gen;
    mPageH = pageH;
    mX = x;
    mY = y;
    mW = w;
    mH = h;
    mTopDown = topDown;
    mProps = props;
  }

  public PDFGenerator getGenerator() { return mGenerator; }

  public float getPageHeight() { return mPageH; }

  public float getX() { return mX; }

  public float getY() { return mY; }

  public float getWidth() { return mW; }

  public float getHeight() { return mH; }

  public boolean isTopDown() { return mTopDown; }

  public Properties getProperties() { return mProps; }
}
