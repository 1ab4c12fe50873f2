/*
 * Draws one SVG into a PDF page through PDFGenerator.drawSVG, loads the PDF with PDFBox and checks
 * the result in three ways: the extracted text, the link annotation, and sampled pixel colours of
 * the rendered page. The SVG uses a gradient, opacity, a transformed path, a standard font and an
 * SVG font, a link and an embedded PNG.
 */
package oracle.xdo.svg;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pdf.PDFGenerator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * SVG drawn into a page with PDFGenerator.drawSVG, read back and rendered with PDFBox.
 */
public class SVGTranscoderTest
{
  /**
   * Held in a static field because java.util.logging keeps loggers only weakly, so a level set on
   * an unreferenced logger can be lost.
   */
  private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
  static {
    PDFBOX_LOG.setLevel(Level.SEVERE);
  }

  /**
   * Compares the blue, green and red bytes (shifts 0, 8 and 16) each within 20 and ignores alpha;
   * the message shows the actual colour in hex.
   */
  private static void assertRGB(BufferedImage img, int x, int y, int rgb)
  {
    int c = img.getRGB(x, y);
    for (int s = 0; s < 24; s += 8) {
      assertEquals("pixel " + x + "," + y + " " + Integer.toHexString(c), (rgb >> s) & 255, (c >> s) & 255, 20);
    }
  }

  /**
   * A 200x200 viewBox drawn at 150x150 points: gradient, opacity, transformed path, text in a
   * standard font and in an SVG font, a link and an embedded image.
   */
  @Test
  public void drawsSVGIntoAPage() throws Exception
  {
    // A 1x1 red PNG, base64-encoded into the data URI of the SVG's image element.
    BufferedImage red = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    red.setRGB(0, 0, 0xFF0000);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(red, "png", png);
    String svg = "<svg viewBox='0 0 200 200' xmlns:xlink='http://www.w3.org/1999/xlink'><defs>"
      + "<linearGradient id='g'><stop offset='0' stop-color='#f00'/><stop offset='1' stop-color='#00f'/></linearGradient>"
      + "<font horiz-adv-x='1000'><font-face font-family='Boxes' units-per-em='1000'/>"
      + "<glyph unicode='X' d='M0 0H900V900H0Z'/></font></defs>"
      + "<rect width='100' height='40' fill='url(#g)'/>"
      + "<circle cx='150' cy='50' r='40' fill='lime' fill-opacity='0.5' stroke='blue' stroke-width='10'/>"
      + "<g transform='translate(0,100)'><path d='M0 0h60v60z' fill='#008000'/></g>"
      + "<text x='100' y='180' font-family='Arial, sans-serif' font-size='16'>Hello SVG</text>"
      + "<text x='0' y='190' style='font-family:Boxes;font-size:20'>XX</text>"
      + "<a xlink:href='http://example.com/'><rect x='150' y='150' width='40' height='40'/></a>"
      + "<image x='100' y='100' width='20' height='20' xlink:href='data:image/png;base64,"
      + Base64.getEncoder().encodeToString(png.toByteArray()) + "'/></svg>";
    PDFGenerator gen = new PDFGenerator();
    gen.setCoordinateSystem(Generator.ORIGIN_LEFT_TOP);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.open(out);
    gen.newPage(200, 200);
    // The 200-unit viewBox in a 150-point box scales every SVG coordinate by 0.75.
    gen.drawSVG(0, 0, 150, 150, svg);
    gen.close();

    PDDocument doc = PDDocument.load(out.toByteArray());
    String text = new PDFTextStripper().getText(doc);
    assertTrue(text, text.contains("Hello SVG") && text.contains("XX"));
    // The only annotation on the page comes from the SVG's <a> element.
    PDAnnotationLink link = (PDAnnotationLink)doc.getPage(0).getAnnotations().get(0);
    assertEquals("http://example.com/", ((PDActionURI)link.getAction()).getURI());
    // The link rect starts at SVG x 150, and 150 * 0.75 = 112.5 points.
    assertEquals(112.5, link.getRectangle().getLowerLeftX(), 0.01);
    // The default render is one pixel per point, so SVG coordinate = pixel / 0.75; the traces
    // below use this.
    BufferedImage p = new PDFRenderer(doc).renderImage(0);
    // (2,15) is SVG (2.7,20), at the red start of the gradient rect; (72,15) is SVG x 96, near its
    // blue end at 100.
    assertRGB(p, 2, 15, 0xFF0000);
    assertRGB(p, 72, 15, 0x0000FF);
    // (112,37) is SVG (149,49), the circle centre, where half-opaque lime over white gives 7FFF7F.
    assertRGB(p, 112, 37, 0x7FFF7F); // half transparent fill
    // (142,37) is SVG x 189; the radius-40 edge at 190 with stroke width 10 covers 185 to 195.
    assertRGB(p, 142, 37, 0x0000FF); // opaque stroke
    // (40,80) is SVG (53,107), inside the triangle (0,100) (60,100) (60,160); (7,105) is SVG
    // (9,140), below its diagonal, so white.
    assertRGB(p, 40, 80, 0x008000);
    assertRGB(p, 7, 105, 0xFFFFFF);
    // (5,138) is SVG (7,184); the 900-unit glyph square at size 20 spans x 0 to 18 and y 172 to
    // 190.
    assertRGB(p, 5, 138, 0x000000); // SVG font glyph
    // SVG (180,180) lies in the link rect, filled black by default; (82,82) is SVG (109,109),
    // inside the 20x20 red image at 100.
    assertRGB(p, 135, 135, 0x000000);
    assertRGB(p, 82, 82, 0xFF0000);
    doc.close();
  }
}
