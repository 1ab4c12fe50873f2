package oracle.sdovis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import oracle.sdovis.BaseMap;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.theme.PredGeomThemeDefinition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MMImportTest
{
  @Rule
  public TemporaryFolder dbDir = new TemporaryFolder();

  /** Imports an export file the way a user does, then reads the metadata back as the server does. */
  @Test
  public void importsStylesThemesAndMaps() throws Exception
  {
    System.setProperty("standin.db.dir", dbDir.getRoot().getPath());
    String file = new File(getClass().getResource("metadata.dat").toURI()).getPath();

    MMImport.main(new String[] { file, "localhost", "mmtest", "1521", "mvdemo", "secret" });

    DSManager.registerOracleJdbcDS("mmtest", "localhost", "1521", "mmtest", "mvdemo", "secret",
                                   "thin", 2);
    try
    {
      AbstractDBDataSource ds = (AbstractDBDataSource) DSManager.get("mmtest");
      BaseMap map = ds.getBasemapCache().getOrLoadBasemap("demo_map");
      assertEquals("THEME_CITIES", map.getThemes()[0].name);
      assertEquals(1.0E8, map.getThemes()[0].mods.getMinScale(), 0);
      assertEquals(-120, map.getInitX(), 0);

      PredGeomThemeDefinition theme = (PredGeomThemeDefinition)
        ds.getThemeCache().getOrLoadThemeDefinition("theme_cities");
      assertEquals("CITIES", theme.getBaseTable());
      assertEquals("ID", theme.getKeyColumn());
      assertEquals("CITY", theme.getStylingRules()[0].getLabelColumn());

      assertNotNull(ds.getStyleCache().get("c.red"));
      Connection c = ds.getConnection();
      try
      {
        ResultSet rs = c.createStatement().executeQuery(
          "SELECT DESCRIPTION FROM USER_SDO_STYLES WHERE NAME = 'C.RED'");
        rs.next();
        assertEquals("red fill|stroke", rs.getString(1));
      }
      finally
      {
        c.close();
      }
    }
    finally
    {
      DSManager.remove("mmtest");
    }
  }
}
