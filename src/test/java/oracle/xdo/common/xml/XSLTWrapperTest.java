/*
 * Transforms a small XML list with a text stylesheet through an XSLTWrapper built from a
 * Properties config, once normally and once in secure mode. The key xslt.title becomes the
 * stylesheet parameter title. The currency-format entry reaches the stylesheet as the parameter
 * _XDOCURMASKS.
 */
package oracle.xdo.common.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Properties;

import oracle.xdo.XDOException;

import org.junit.Test;

/**
 * XSL transformations through the wrapper: parameters and currency masks from the config, and the
 * secure mode's check of Java extensions.
 */
public class XSLTWrapperTest
{
  private static final String XML = "<items><item>a</item><item>b</item></items>";

  /**
   * The output is the title, each item's text and the currency masks, joined by colons.
   * extraNamespace is added to the root element.
   */
  private static String xsl(String extraNamespace)
  {
    return "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'" + extraNamespace + ">"
           + "<xsl:output method='text'/><xsl:param name='title'/><xsl:param name='_XDOCURMASKS'/>"
           + "<xsl:template match='/'><xsl:value-of select='$title'/>:<xsl:for-each select='//item'>"
           + "<xsl:value-of select='.'/></xsl:for-each>:<xsl:value-of select='$_XDOCURMASKS'/></xsl:template>"
           + "</xsl:stylesheet>";
  }

  @Test
  public void transform() throws Exception
  {
    Properties config = new Properties();
    // The value is an XPath expression, so the quotes make it the text Items.
    config.setProperty("xslt.title", "'Items'");
    config.setProperty("currency-format.USD", "9G990D00");
    XSLTWrapper w = new XSLTWrapper(config);
    assertNotNull(w.getReleaseVersion());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    w.transform(new ByteArrayInputStream(XML.getBytes("UTF-8")), new StringReader(xsl("")), out);
    // The mask arrives as the currency code and the mask joined by a colon.
    assertEquals("Items:ab:USD:9G990D00", out.toString("UTF-8"));

    // secure mode rejects a stylesheet bound to a Java extension class
    config.setProperty("xdk-secure-io-mode", "true");
    // A new wrapper is built so the transform runs with secure mode on.
    w = new XSLTWrapper(config);
    try {
      // Declaring a namespace bound to a Java class is enough to be rejected, even though the
      // stylesheet never calls it.
      w.transform(new StringReader(XML),
                  new StringReader(xsl(" xmlns:j='http://www.oracle.com/XSL/Transform/java/java.lang.Runtime'")), out);
      fail("Java extension passed the secure check");
    } catch (XDOException expected) {
    }
  }
}
