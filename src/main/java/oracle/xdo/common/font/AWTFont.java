package oracle.xdo.common.font;

import java.awt.Graphics2D;

/**
 * A Java font seen as the standard Type1 font of its kind (Times for serif, Courier for
 * monospaced, Helvetica otherwise), measured with the Java font's own metrics.
 */
public class AWTFont extends Type1Font {
  public AWTFont(Graphics2D g, java.awt.Font font) {
    super(psName(font));
    java.awt.FontMetrics fm = g.getFontMetrics(font.deriveFont(1000f));
    mAscent = fm.getAscent();
    mDescent = fm.getDescent();
    mLineGap = fm.getLeading();
    mAWTFont = font.deriveFont(1000f);
  }

  private static String psName(java.awt.Font f) {
    String fam = f.getFamily().toLowerCase();
    boolean bold = f.isBold();
    boolean italic = f.isItalic();
    if (fam.indexOf("mono") >= 0 || fam.indexOf("courier") >= 0 || fam.equals("dialoginput")) {
      return "Courier" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
    }
    if (fam.indexOf("serif") >= 0 && fam.indexOf("sans") < 0 || fam.indexOf("times") >= 0) {
      return bold ? (italic ? "Times-BoldItalic" : "Times-Bold") : (italic ? "Times-Italic" : "Times-Roman");
    }
    return "Helvetica" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
  }
}
