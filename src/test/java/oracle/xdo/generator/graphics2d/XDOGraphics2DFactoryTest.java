package oracle.xdo.generator.graphics2d;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Java2D drawing written as PDF through XDOGraphics2DFactory, read back and rendered with PDFBox
 * (72 dpi, so one pixel per point).
 */
public class XDOGraphics2DFactoryTest
{
  private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
  static {
    PDFBOX_LOG.setLevel(Level.SEVERE); // no font substitution notes
  }

  private static void assertRGB(BufferedImage img, int x, int y, int rgb)
  {
    int c = img.getRGB(x, y);
    for (int s = 0; s < 24; s += 8) {
      assertEquals("pixel " + x + "," + y + " " + Integer.toHexString(c), (rgb >> s) & 255, (c >> s) & 255, 3);
    }
  }

  /** Fills, transparency, a clip, an image, lines, text, a new page and a render region. */
  @Test
  public void drawsPages() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Graphics2D g = XDOGraphics2DFactory.create(XDOGraphics2DFactory.FMT_PDF, out, 200, 100);
    g.setColor(Color.red);
    g.fillRect(10, 10, 40, 20);
    g.setColor(new Color(0, 0, 255, 128));
    g.fill(new Ellipse2D.Double(60, 10, 40, 40));
    g.setClip(new Rectangle(110, 0, 20, 100));
    g.setColor(Color.green);
    g.fillRect(100, 10, 60, 20);
    g.setClip(null);
    BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
    img.setRGB(0, 0, 0xFFFF0000); // the second pixel stays transparent
    g.drawImage(img, 150, 50, 40, 20, null);
    g.setColor(Color.black);
    g.setStroke(new BasicStroke(3));
    g.drawLine(0, 90, 200, 90);
    g.setFont(new Font("Serif", Font.PLAIN, 12));
    g.drawString("Hello PDF", 10, 75);
    XDOGraphics2D x = (XDOGraphics2D)g;
    x.newPage(100, 50);
    x.setRenderRegion(new Rectangle2D.Double(50, 0, 50, 50));
    g.fillRect(0, 0, 100, 100); // only the region, moved to its corner
    x.setRenderRegion(null);
    g.drawString("Page two", 5, 45);
    g.dispose();

    PDDocument doc = PDDocument.load(out.toByteArray());
    assertEquals(2, doc.getNumberOfPages());
    assertEquals(100, doc.getPage(1).getMediaBox().getWidth(), 0);
    String text = new PDFTextStripper().getText(doc);
    assertTrue(text, text.contains("Hello PDF") && text.contains("Page two"));
    PDResources res = doc.getPage(0).getResources();
    assertEquals("Times-Roman", res.getFont(res.getFontNames().iterator().next()).getName());
    BufferedImage p1 = new PDFRenderer(doc).renderImage(0);
    assertRGB(p1, 30, 20, 0xFF0000);
    assertRGB(p1, 80, 30, 0x7F7FFF); // half transparent blue on white
    assertRGB(p1, 120, 20, 0x00FF00);
    assertRGB(p1, 140, 20, 0xFFFFFF); // clipped away
    assertRGB(p1, 160, 60, 0xFF0000);
    assertRGB(p1, 180, 60, 0xFFFFFF); // the transparent pixel
    assertRGB(p1, 100, 90, 0x000000);
    BufferedImage p2 = new PDFRenderer(doc).renderImage(1);
    assertRGB(p2, 75, 25, 0x000000);
    assertRGB(p2, 25, 20, 0xFFFFFF);
    doc.close();
  }

  /**
   * A disposed copy keeps the generator open, clips nest and unwind in step (one Q per q, setClip(null) ends a nested clip too), the
   * alpha survives the end of a clip, quadratic curves and sheared images keep their shape, and glyph vectors are filled.
   */
  @Test
  public void clipsCurvesImagesAndGlyphs() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Graphics2D g = XDOGraphics2DFactory.create(XDOGraphics2DFactory.FMT_PDF, out, 200, 100);
    ((XDOGraphics2D)g).setRenderRegion(new Rectangle2D.Double(0, 0, 200, 100));
    g.create().dispose(); // a copy leaves the generator and the region to this context
    g.setColor(new Color(255, 0, 0, 128));
    g.setClip(new Rectangle(0, 0, 50, 50));
    g.setClip(new Rectangle(0, 0, 100, 50)); // replaces the first clip
    g.fillRect(60, 0, 20, 20);
    g.clip(new Ellipse2D.Double(0, 0, 100, 50)); // nested in the clip; setClip(null) ends both
    g.setClip(null);
    g.fillRect(120, 0, 20, 20);
    g.setColor(Color.blue);
    g.fill(new QuadCurve2D.Double(100, 100, 150, 0, 200, 100)); // peak at (150, 50)
    BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
    Graphics2D ig = img.createGraphics();
    ig.setColor(Color.red);
    ig.fillRect(0, 0, 10, 10);
    g.drawImage(img, new AffineTransform(1, 0, 1, 1, 20, 60), null); // x' = x + y + 20
    Font f = new Font("SansSerif", Font.BOLD, 60);
    GlyphVector gv = f.createGlyphVector(g.getFontRenderContext(), "I");
    g.drawGlyphVector(gv, 100, 60);
    g.dispose();

    PDDocument doc = PDDocument.load(out.toByteArray());
    String content = new String(doc.getPage(0).getContents().readAllBytes(), "ISO-8859-1");
    assertEquals(content.split("\\bq\\b", -1).length, content.split("\\bQ\\b", -1).length);
    BufferedImage p = new PDFRenderer(doc).renderImage(0);
    assertRGB(p, 70, 10, 0xFF7F7F);
    assertRGB(p, 130, 10, 0xFF7F7F);
    assertRGB(p, 150, 53, 0x0000FF);
    assertRGB(p, 33, 68, 0xFF0000);
    assertRGB(p, 24, 68, 0xFFFFFF);
    Rectangle2D b = gv.getOutline(100, 60).getBounds2D();
    assertRGB(p, (int)b.getCenterX(), (int)b.getCenterY(), 0x0000FF);
    doc.close();
  }
}
