/*
 * Writes a catalog folder holding one XLIFF file and points a SawDataSource at it. Translations
 * are then read through a SawDictionarySource, and through a SawMtomDictionarySource that also has
 * a SawCatalogService on the same catalog URI.
 */
package oracle.xdo.common.lang;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import oracle.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.xdo.servlet.data.SawDataSource;

import org.junit.Test;

/**
 * Translation dictionaries loaded from the catalog, directly and through the catalog service.
 */
public class SawDictionarySourceTest
{
  @Test
  public void dictionaryFromCatalog() throws Exception
  {
    File catalog = Files.createTempDirectory("catalog").toFile();
    File xlf = new File(catalog, "shared/msgs/report_fr_FR.xlf");
    xlf.getParentFile().mkdirs();
    // The second trans-unit has no target, and its source text is expected in its place.
    Files.write(xlf.toPath(), ("<xliff version='1.0'><file target-language='fr-FR'><body>"
                               + "<trans-unit id='hello'><source>Hello</source><target>Bonjour</target></trans-unit>"
                               + "<trans-unit id='bye'><source>Bye</source></trans-unit></body></file></xliff>").getBytes("UTF-8"));
    SawDataSource ds = new SawDataSource("catalog", catalog.toURI().toString(), "admin");

    SawDictionarySource source = new SawDictionarySource("/shared");
    source.setDataSource(ds);
    MessageDictionary dict = source.getNewDictionary("msgs.report", Locale.FRANCE, null);
    assertEquals("Bonjour", dict.getString("hello"));
    assertEquals("Bye", dict.getString("bye"));
    // no file for the locale: an empty dictionary
    assertFalse(source.getNewDictionary("msgs.report", Locale.GERMANY, null).getKeys().hasMoreElements());

    SawMtomDictionarySource mtom = new SawMtomDictionarySource("/shared");
    mtom.setDataSource(ds);
    // The service and the data source both refer to the same catalog URI.
    mtom.setCatalogService(new SawCatalogService(catalog.toURI().toString()));
    assertEquals("Bonjour", mtom.getNewDictionary("msgs.report", Locale.FRANCE, null).getString("hello"));
  }
}
