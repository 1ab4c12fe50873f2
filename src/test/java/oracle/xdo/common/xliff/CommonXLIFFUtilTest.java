/*
 * Writes an XLIFF document with an XLIFFHeaderInfo header and two trans-units from makeTransUnit.
 * It prints the document, parses it back with the XDK DOMParser, and checks the locale, the
 * attributes and the units. CommonXLIFFProperty takes its settings from a Properties object stored
 * in ContextCache under the same key, here an expansion of 200 percent. A second test checks the
 * header built from default values.
 */
package oracle.xdo.common.xliff;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.util.ContextCache;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.junit.Test;

/**
 * An XLIFF document written with the header and trans-unit helpers, then read back.
 */
public class CommonXLIFFUtilTest
{
  @Test
  public void writeAndRead() throws Exception
  {
    Properties config = new Properties();
    config.setProperty("xliff-trans-expansion", "200");
    // loadProperties is given the same key, xlf-test, and the maxwidth checked below follows from
    // this expansion.
    ContextCache.addContext("xlf-test", 15, config);
    CommonXLIFFProperty props = new CommonXLIFFProperty();
    props.loadProperties("xlf-test");

    XMLDocument doc = new XMLDocument();
    // No document is given here; generateXLIFFHeader receives the document to build into.
    CommonXLIFFUtil.XLIFFHeaderInfo header = new CommonXLIFFUtil.XLIFFHeaderInfo(null);
    header.setSourceLanguage("en-US");
    header.setTargetLanguage("fr-FR");
    header.setExtractorVersion("1");
    // The returned element is the body that the trans-units are appended to.
    XMLElement body = header.generateXLIFFHeader(doc);
    Vector tokens = new Vector();
    tokens.addElement("&A");
    // &A is listed as an untranslatable token, and it comes back as the unit's untrans list.
    TransUnit unit = new TransUnit("total", "Total [&A]", "sum line", 0, tokens);
    unit.setTargetValue("Somme [&A]");
    body.appendChild(CommonXLIFFUtil.makeTransUnit(doc, unit, props));
    // A unit whose source is only a number is written with translate set to no.
    body.appendChild(CommonXLIFFUtil.makeTransUnit(doc, new TransUnit("n", "1,234.00", null, 0, null), props));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.print(out);

    DOMParser parser = new DOMParser();
    parser.parse(new ByteArrayInputStream(out.toByteArray()));
    XMLDocument read = parser.getDocument();
    // The target-language fr-FR gives Locale.FRANCE.
    assertEquals(Locale.FRANCE, CommonXLIFFUtil.getLocale(read));
    XMLElement tu = (XMLElement) read.getElementsByTagName("trans-unit").item(0);
    assertEquals("30", tu.getAttribute("maxwidth")); // 6 characters, at least 15, 200%
    assertEquals("yes", tu.getAttribute("translate"));
    assertEquals("no", ((XMLElement) read.getElementsByTagName("trans-unit").item(1)).getAttribute("translate"));
    // Units come back in a table keyed by their id.
    Hashtable units = CommonXLIFFUtil.XLIFF2TransUnits(read);
    TransUnit back = (TransUnit) units.get("total");
    assertEquals("Total [&A]", back.getSourceValue());
    assertEquals("Somme [&A]", back.getTargetValue());
    assertEquals(tokens, back.getUntransList());
    // The hash of a fixed input must equal a fixed lower-case hex string, so a change of algorithm
    // or encoding fails here.
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonXLIFFUtil.getHashValue("abc"));
  }

  /** A header with the default values: no template name, no locale, the plain extractor version. */
  @Test
  public void defaultHeader() throws Exception
  {
    XMLDocument doc = new XMLDocument();
    // The document goes to the constructor and no setters are called, so every value checked below
    // is a default.
    new CommonXLIFFUtil.XLIFFHeaderInfo(doc).generateXLIFFHeader(doc);
    XMLElement file = (XMLElement) doc.getElementsByTagName("file").item(0);
    assertEquals("orphan.xlf", file.getAttribute("original"));
    // With no target language set, the default is written in upper case.
    assertEquals("EN-US", file.getAttribute("target-language"));
    assertEquals("11.1.1.2.0", doc.getElementsByTagName("prop").item(0).getTextContent());
  }
}
