/*
 * Writes a small configuration file into a temporary folder, has Dimmer scan and rewrite it, and
 * checks the text it returns. Only the password without the {MV} prefix gets a new value, and that
 * value must decode back to the clear text. The rewrite runs once for each value of disableCSF:
 * ChecksumHelper.decAsc decodes the result of one pass and CSHelper.decrypt the other. A second
 * test changes one character of an encoded value and expects decAsc to refuse it.
 */
package oracle.lbs.mapserver.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The scrambling of the configuration file's passwords. */
public class DimmerTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void scramblesOnlyClearTextPasswordsReversibly() throws Exception
  {
    // The attribute holds "!p&amp;w". Once it is XML-unescaped and its leading "!" is dropped, the
    // clear text is "p&w", which is what the assertion at the end of the loop expects back.
    File f = dir.newFile("c.xml");
    Files.write(f.toPath(), ("<MapperConfig><map_data_source name=\"a\" jdbc_password=\"!p&amp;w\"/>" +
      "<map_data_source name='b' jdbc_passwd='{MV}kept'/></MapperConfig>").getBytes());
    for (boolean disableCSF : new boolean[] { true, false })
    {
      Dimmer d = new Dimmer(f.getPath());
      // For this file the count is 2: there are two data sources, and each has one password
      // attribute.
      assertEquals(2, d.startChecking());
      String text = d.rewritePasswd(disableCSF);
      assertTrue(text, text.contains("jdbc_passwd='{MV}kept'"));
      // The group captures the new double-quoted jdbc_password value only if that value now starts
      // with {MV}.
      Matcher m = Pattern.compile("jdbc_password=\"(\\{MV\\}[^\"]+)\"").matcher(text);
      assertTrue(text, m.find());
      assertEquals("p&w", disableCSF ? ChecksumHelper.decAsc(m.group(1)) : CSHelper.decrypt(m.group(1)));
    }

    Files.write(f.toPath(), "<x jdbc_password=\"{MV}kept\"/>".getBytes());
    Dimmer d = new Dimmer(f.getPath());
    d.startChecking();
    // Every password here already carries the prefix, so the rewrite returns null instead of text.
    assertNull("nothing to scramble", d.rewritePasswd(true));
  }

  @Test
  public void refusesAlteredText() throws Exception
  {
    String s = ChecksumHelper.encAsc("secret");
    // Index 8 is set to 'B' if it held 'A' and to 'A' otherwise. The altered string therefore
    // differs from the encoded one in exactly one position.
    String altered = s.substring(0, 8) + (s.charAt(8) == 'A' ? 'B' : 'A') + s.substring(9);
    try
    {
      ChecksumHelper.decAsc(altered);
      fail("an altered password passed its checksum");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }
}
