/*
 * Drives a PDFGenerator through a ProxyStreamGenerator for three pages. Each page gets a
 * placeholder that prints "Page n of m" from the generator's total page count. Each page also gets
 * a header from static content, which is recorded on the first page and drawn on every page.
 * PDFBox then reads each page's text and checks that the pages share one header stream.
 */
package oracle.xdo.generator;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import oracle.xdo.generator.pdf.PDFGenerator;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Placeholders drawn when the document is complete, and static content shared by pages.
 */
public class ProxyStreamGeneratorTest
{
  /** "Page n of m", which needs the page count. */
  static class PageOfPages implements ProxyGeneratorPlaceholder
  {
    /**
     * The page number is fixed when the placeholder is made; the total is asked from the generator
     * at drawing time.
     */
    private int mPage;

    PageOfPages(int page)
    {
      mPage = page;
    }

    /**
     * Sets its own font and position before drawing, into whichever generator it is given.
     */
    public void generatePlaceholderOutput(Generator gen, Properties props)
    {
      gen.setFont(gen.getFont("sans-serif", 0, 10));
      gen.setTextPosition(10, 20);
      gen.drawText("Page " + mPage + " of " + gen.getTotalPageNumber());
    }
  }

  @Test
  public void placeholdersAndStaticContent() throws Exception
  {
    PDFGenerator pdf = new PDFGenerator();
    // With a top-left origin, y grows downward, so y 20 and 50 are measured from the top of each
    // page.
    pdf.setCoordinateSystem(Generator.ORIGIN_LEFT_TOP);
    ProxyStreamGenerator gen = new ProxyStreamGenerator(pdf);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.open(out);
    for (int i = 1; i <= 3; i++) {
      gen.newPage(200, 100);
      // Inserted while the total page count is still unknown.
      gen.insertPlaceholder(new PageOfPages(i));
      // The header is recorded only on the first page; later pages find it available and just draw
      // it.
      if (!pdf.isStaticContentAvailable("header")) {
        pdf.startStaticContent("header");
        pdf.setFont(pdf.getFont("serif", 0, 12));
        pdf.setTextPosition(10, 50);
        pdf.drawText("Report header");
        pdf.endStaticContent();
      }
      pdf.drawStaticContent("header");
    }
    gen.close();

    PDDocument doc = PDDocument.load(out.toByteArray());
    assertEquals(3, doc.getNumberOfPages());
    PDFTextStripper strip = new PDFTextStripper();
    for (int i = 1; i <= 3; i++) {
      strip.setStartPage(i);
      strip.setEndPage(i);
      String text = strip.getText(doc);
      assertTrue(text, text.contains("Page " + i + " of 3") && text.contains("Report header"));
    }
    COSArray first = (COSArray)doc.getPage(0).getCOSObject().getDictionaryObject(COSName.CONTENTS);
    COSArray last = (COSArray)doc.getPage(2).getCOSObject().getDictionaryObject(COSName.CONTENTS);
    // Content entry 1 is the header, one shared object for the first and the last page.
    assertSame(first.getObject(1), last.getObject(1)); // one header stream
    doc.close();
  }
}
