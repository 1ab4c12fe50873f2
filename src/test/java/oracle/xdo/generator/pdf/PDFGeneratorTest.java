/*
 * Builds PDFs with PDFGenerator and checks them with PDFBox. It covers fonts registered by font.*
 * properties with and without embedding, links, named destinations and outlines across pages, and
 * a repeated close. It also covers the standard security handler at three encryption levels. Each
 * test opens the generator on a byte stream, draws and closes it, then loads the bytes as a
 * PDDocument.
 */
package oracle.xdo.generator.pdf;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.generator.Generator;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Documents written with PDFGenerator and read back with PDFBox.
 */
public class PDFGeneratorTest
{
  private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
  static {
    // Keeps PDFBox notes, such as font substitution, out of the output.
    PDFBOX_LOG.setLevel(Level.SEVERE);
  }

  /**
   * Latin letters plus Greek capital omega, which WinAnsi encoding lacks.
   */
  private static final String TT_TEXT = "AB \u03A9";

  /** A TrueType font of this machine that has the test text, else the tiny one of the tests. */
  static String trueTypeFont() throws Exception
  {
    // The JDK's own fonts come first, then common system folders; folders that don't exist are
    // skipped.
    String[] dirs = {System.getProperty("java.home") + "/lib/fonts", "/usr/share/fonts", "/Library/Fonts", "C:/Windows/Fonts"};
    for (String dir : dirs) {
      if (!new File(dir).isDirectory()) continue;
      try (Stream<Path> s = Files.walk(new File(dir).toPath())) {
        // Casting the method reference to Iterable lets the stream feed a for loop, while the try
        // still closes it.
        for (Path p : (Iterable<Path>)s.filter(f -> f.toString().toLowerCase().endsWith(".ttf"))::iterator) {
          // Files that fail to load or lack a glyph are passed over.
          try {
            TrueTypeFont f = new TrueTypeFont(p.toString(), 0);
            if (f.glyphExists('A') && f.glyphExists('B') && f.glyphExists('\u03A9')) return p.toString();
          } catch (Exception e) {
            // not a usable font
          }
        }
      }
    }
    // The fallback is a font from the test resources next to this class.
    return new File(PDFGeneratorTest.class.getResource("tiny.ttf").toURI()).getPath();
  }

  private static Map<String, PDFont> fonts(PDPage page) throws Exception
  {
    Map<String, PDFont> m = new HashMap<String, PDFont>();
    for (COSName n : page.getResources().getFontNames()) {
      PDFont f = page.getResources().getFont(n);
      // A six-letter subset tag is replaced by '+', so a subset of font X is found as '+X'
      // whatever tag it got.
      m.put(f.getName().replaceFirst("^[A-Z]{6}\\+", "+"), f);
    }
    return m;
  }

  /**
   * Type1 and TrueType fonts registered by font.* properties; TrueType text is embedded as a
   * subset, or with pdf-font-embedding=false written in WinAnsi where it can be.
   */
  @Test
  public void fontsRegisteredByProperties() throws Exception
  {
    String ttf = trueTypeFont();
    for (String embed : new String[] {"true", "false"}) {
      Properties p = new Properties();
      // Family Mono, any style, bold weight, maps to the built-in Courier-Bold; the lookup of MONO
      // below still finds it.
      p.setProperty("font.Mono.*.bold", "type1.Courier-Bold");
      p.setProperty("font.TT.normal.normal", "truetype." + ttf);
      p.setProperty("pdf-font-embedding", embed);
      PDFGenerator gen = new PDFGenerator();
      gen.setProperties(p);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      gen.open(out);
      gen.newPage(300, 100);
      gen.setFont(gen.getFont("MONO", Font.BOLD, 12));
      gen.setTextPosition(10, 80);
      gen.drawText("Courier text");
      gen.setFont(gen.getFont("TT", Font.PLAIN, 20));
      gen.setTextPosition(10, 40);
      gen.drawText(TT_TEXT);
      gen.close();

      PDDocument doc = PDDocument.load(out.toByteArray());
      String text = new PDFTextStripper().getText(doc);
      assertTrue(text, text.contains("Courier text") && text.contains(TT_TEXT));
      Map<String, PDFont> fonts = fonts(doc.getPage(0));
      // The Type1 base font is referenced, not embedded.
      assertFalse(fonts.get("Courier-Bold").isEmbedded());
      String ps = new TrueTypeFont(ttf, 0).getPostScriptName();
      // With either setting, the text with omega is in a Type0 font with an embedded TrueType
      // subset (FontFile2).
      PDType0Font sub = (PDType0Font)fonts.get("+" + ps);
      assertTrue(sub.isEmbedded());
      assertTrue(sub.getDescendantFont().getFontDescriptor().getFontFile2() != null);
      // With embedding off, the same font also appears as a simple, unembedded TrueType font,
      // making three fonts on the page instead of two.
      if (embed.equals("false")) {
        PDTrueTypeFont tt = (PDTrueTypeFont)fonts.get(ps);
        assertFalse(tt.isEmbedded());
        assertEquals(3, fonts.size());
      } else {
        assertEquals(2, fonts.size());
      }
      doc.close();
    }
  }

  /** Links to a later page (explicit and named destinations), URI links and outlines. */
  @Test
  public void linksOutlinesAndNamedDestinations() throws Exception
  {
    PDFGenerator gen = new PDFGenerator();
    // With a top-left origin, link rectangles and destination y values are measured from the top
    // of the page.
    gen.setCoordinateSystem(Generator.ORIGIN_LEFT_TOP);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.open(out);
    gen.newPage(200, 200);
    // Links are made before their destinations exist. The last argument selects the target kind: 0
    // gives an explicit destination and 1 a named one, as read back below.
    gen.setLinkSrc("intro", 10, 10, 50, 20, 0);
    gen.setLinkSrc("end", 10, 40, 50, 20, 1);
    gen.setLinkURI(10, 70, 50, 20, "http://example.com/a b");
    gen.newPage();
    // On a 200-point page, y 50 from the top becomes top 150 in PDF's bottom-up space, and y 150
    // becomes 50.
    gen.setLinkDest("intro", 0, 50, 0);
    gen.setLinkDest("end", 0, 150, 1);
    // c1 is bold, links to intro and is checked as open. s1 is its child through the parent id c1,
    // and web has a URI in place of a link name.
    gen.newOutline("c1", null, "Chapter 1", Font.BOLD, 0xFF0000, "intro", null, 1, 0);
    gen.newOutline("s1", "c1", "Section \u03A9", 0, 0, "end", null, 0, 1);
    gen.newOutline("web", null, "Web", 0, 0, null, "http://example.com/", 0, 0);
    gen.close();

    PDDocument doc = PDDocument.load(out.toByteArray());
    PDPage page2 = doc.getPage(1);
    // The annotations come back in the order the links were made.
    PDAnnotationLink[] links = doc.getPage(0).getAnnotations().toArray(new PDAnnotationLink[3]);
    PDPageXYZDestination d = (PDPageXYZDestination)links[0].getDestination();
    assertEquals(page2, d.getPage());
    assertEquals(150, d.getTop());
    PDNamedDestination named = (PDNamedDestination)links[1].getDestination();
    PDPageXYZDestination end = (PDPageXYZDestination)doc.getDocumentCatalog().findNamedDestinationPage(named);
    assertEquals(page2, end.getPage());
    assertEquals(50, end.getTop());
    assertEquals("http://example.com/a b", ((PDActionURI)links[2].getAction()).getURI());
    // The URI rectangle, at y 70 with height 20, ends 90 from the top, so its lower edge is 200 -
    // 90 = 110.
    assertEquals(110, links[2].getRectangle().getLowerLeftY(), 0);

    PDOutlineItem c1 = doc.getDocumentCatalog().getDocumentOutline().getFirstChild();
    assertEquals("Chapter 1", c1.getTitle());
    assertTrue(c1.isBold() && !c1.isItalic() && c1.isNodeOpen());
    assertEquals(page2, c1.findDestinationPage(doc));
    assertEquals("Section \u03A9", c1.getFirstChild().getTitle());
    assertEquals(page2, c1.getFirstChild().findDestinationPage(doc));
    assertEquals("http://example.com/", ((PDActionURI)c1.getNextSibling().getAction()).getURI());
    doc.close();
  }

  /** A second close writes nothing more to the caller's stream. */
  @Test
  public void closeTwiceWritesOnce() throws Exception
  {
    PDFGenerator gen = new PDFGenerator();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.open(out);
    gen.newPage(200, 100);
    gen.close();
    int size = out.size();
    // Any bytes written by a second close would change the size recorded after the first.
    gen.close();
    assertEquals(size, out.size());
  }

  /** The standard security handler at each level: passwords, key length and permissions. */
  @Test
  public void encryptedDocument() throws Exception
  {
    for (int level = 0; level <= 2; level++) {
      Properties p = new Properties();
      p.setProperty("pdf-security", "true");
      p.setProperty("pdf-open-password", "user");
      p.setProperty("pdf-permissions-password", "owner");
      p.setProperty("pdf-encryption-level", String.valueOf(level));
      // For the open password, printing is denied and copying allowed; modifying is allowed only
      // at level 0, as checked below.
      p.setProperty("pdf-no-printing", "true");
      p.setProperty("pdf-enable-copying", "true");
      PDFGenerator gen = new PDFGenerator();
      gen.setProperties(p);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      gen.open(out);
      gen.newPage(200, 100);
      gen.setFont(gen.getFont("serif", 0, 12));
      gen.setTextPosition(10, 50);
      gen.drawText("Secret " + level);
      // PDF strings such as outline titles are encrypted like page content, so reading the title
      // back checks string decryption too.
      gen.newOutline("o", null, "Title " + level, 0, 0, null, "http://example.com/", 0, 0);
      gen.close();

      try {
        // A document with an open password can't be loaded without it.
        PDDocument.load(out.toByteArray()).close();
        fail("opened without the password");
      } catch (InvalidPasswordException e) {
        // expected
      }
      PDDocument doc = PDDocument.load(out.toByteArray(), "user");
      assertEquals("Secret " + level, new PDFTextStripper().getText(doc).trim());
      assertEquals("Title " + level, doc.getDocumentCatalog().getDocumentOutline().getFirstChild().getTitle());
      // Level 0 gives a 40-bit key with version 1, level 1 a 128-bit key with version 2, and level
      // 2 a 128-bit key with version 4.
      assertEquals(level == 0 ? 40 : 128, doc.getEncryption().getLength());
      assertEquals(level == 0 ? 1 : level == 1 ? 2 : 4, doc.getEncryption().getVersion());
      AccessPermission ap = doc.getCurrentAccessPermission();
      assertFalse(ap.canPrint());
      assertEquals(level == 0, ap.canModify());
      assertTrue(ap.canExtractContent());
      doc.close();
      // The permissions password opens the document with owner rights.
      doc = PDDocument.load(out.toByteArray(), "owner");
      assertTrue(doc.getCurrentAccessPermission().isOwnerPermission());
      doc.close();
    }
  }
}
