/*
 * Builds the Graphics2D that callers draw on: for FMT_PDF it creates a G2DPDFGenerator, opens it
 * on the given stream and wraps it in XDOGraphics2DGenImpl sized to the page. The public create
 * always passes a false debug flag. The protected overload turns PDF compression off before the
 * generator is opened and wraps the result in XDOGraphics2DDebuggable when its debug flag is set.
 * Any other format code builds no generator.
 */
package oracle.xdo.generator.graphics2d;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.generator.graphics2d.gen.pdf.G2DPDFGenerator;
import oracle.xdo.generator.graphics2d.impl.XDOGraphics2DDebuggable;
import oracle.xdo.generator.graphics2d.impl.XDOGraphics2DGenImpl;
import oracle.xdo.generator.graphics2d.impl.XDOGraphics2DImpl;

/**
 *
 * G2D抽象クラス実装オブジェクトのファクトリークラス
 *
 */
public class XDOGraphics2DFactory {
  public static final int FMT_UNKNOWN = 0;
  public static final int FMT_PDF = 1;

  /**
   * XDOGraphics2Dオブジェクトのを作成します。
   *
   * @param format 定数FMT_PDF
   * @param outStream 出力先
   * @param pageWidth ページの幅
   * @param pageHeight ページの高さ
   * @return XDOGraphics2D(interface)
   */
  public static Graphics2D create(int format,
                                  OutputStream outStream,
                                  float pageWidth, float pageHeight) {
    // The public entry never wraps the result for debugging and sets no compression property.
    return create(format, outStream, pageWidth, pageHeight, false);
  }

  /**
   * XDOGraphics2Dオブジェクトのを作成します。
   *
   * @param format 定数FMT_PDF
   * @param outStream 出力先
   * @param pageWidth ページの幅
   * @param pageHeight ページの高さ
   * @param debugFlag デバッグフラグ
   * @return XDOGraphics2D(interface)
   */
  protected static Graphics2D create(int format,
                                     OutputStream outStream,
                                     float pageWidth, float pageHeight,
                                     boolean debugFlag) {

    XDOGraphics2DImpl xdoG2DImpl = null;

    // Generatorの作成
    // 引数のフォーマットに合わせてgeneratorを入れ替えることが可能
    switch (format) {
      case FMT_PDF: {
          G2DPDFGenerator pdfgen = new G2DPDFGenerator();

          if (debugFlag) {
            // デバッグモードではPDFの圧縮を行わない
            Properties pdfProp = new Properties();
            pdfProp.setProperty("pdf-compression", "false");
            pdfgen.setProperties(pdfProp);
          }

          // The compression setting is applied before the generator is opened on the stream.
          pdfgen.open(outStream);

          xdoG2DImpl = new XDOGraphics2DGenImpl(pdfgen, pageWidth, pageHeight);

          break;
        }
      // FMT_UNKNOWN and any other code leave the implementation null, so without the debug flag
      // create returns null.
      default: {
          break;
        }
    }

    // XDOGraphics2DImpl is assignable to XDOGraphics2D, which the method returns as a Graphics2D.
    XDOGraphics2D xdoG2D = xdoG2DImpl;

    //デバッグ
    if (debugFlag) {
      // The debug wrapper is built around whatever implementation the switch produced.
      xdoG2D = new XDOGraphics2DDebuggable(xdoG2DImpl);
    }

    return xdoG2D;
  }
}
