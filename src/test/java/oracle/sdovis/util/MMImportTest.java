/*
 * Runs the metadata import tool on an export file against the test database, then registers a JDBC
 * data source on the same schema and reads the imported base map, themes and style back through
 * its caches. It also checks the stored descriptions by querying the user metadata views directly,
 * then tries a map update that fails. The data source must be registered only after the import,
 * and it is removed in the outer finally block so that "mmtest" stays registered only for the
 * length of the test.
 */
package oracle.sdovis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import harness.TestDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sdovis.BaseMap;
import oracle.sdovis.MapTable;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.theme.PredGeomThemeDefinition;

import org.junit.ClassRule;
import org.junit.Test;

public class MMImportTest
{
  /**
   * The database is set up once for the class and torn down after its only test.
   */
  @ClassRule
  public static TestDatabase db = new TestDatabase();

  /** Imports an export file the way a user does, then reads the metadata back as the server does. */
  @Test
  public void importsStylesThemesAndMaps() throws Exception
  {
    // The export file is found on the classpath next to this class and passed as a file path,
    // since the tool takes only string arguments.
    String file = new File(getClass().getResource("metadata.dat").toURI()).getPath();

    // Arguments go in this order: file, host, SID, port, user and password, the same connection
    // data used for the data source below.
    MMImport.main(new String[] { file, "localhost", db.sid(), "1521", TestDatabase.USER,
                                 TestDatabase.PASSWORD });

    DSManager.registerOracleJdbcDS("mmtest", "localhost", "1521", db.sid(), TestDatabase.USER,
                                   TestDatabase.PASSWORD, "thin", 2);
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
      theme = (PredGeomThemeDefinition) ds.getThemeCache().getOrLoadThemeDefinition("theme_roads");
      assertEquals("(type = 'highway')", theme.getStylingRules()[0].getFeatureCond());

      assertNotNull(ds.getStyleCache().get("c.red"));
      Connection c = db.connection();
      try
      {
        // The view is queried by the upper-case name, while the style cache above was asked for
        // the lower-case "c.red".
        ResultSet rs = c.createStatement().executeQuery(
          "SELECT DESCRIPTION FROM USER_SDO_STYLES WHERE NAME = 'C.RED'");
        rs.next();
        assertEquals("red fill|stroke", rs.getString(1));
        rs = c.createStatement().executeQuery("SELECT DESCRIPTION FROM USER_SDO_MAPS WHERE NAME = 'DEMO_MAP'");
        rs.next();
        assertEquals("Demo|map", rs.getString(1));

        // an update whose new record can't be written keeps the old one
        MapTable mt = new MapTable("mmtest", "USER_SDO_MAPS");
        mt.setName("demo_map");
        // With 4001 characters the update must throw SQLException, and the row has to be there
        // afterwards.
        mt.setDescription("x".repeat(4001));
        mt.setMapDefinition("<map_definition/>");
        try
        {
          mt.update();
          fail();
        }
        catch (SQLException expected)
        {
        }
        // Only the presence of a DEMO_MAP row is asserted here, not that its old description is
        // unchanged.
        rs = c.createStatement().executeQuery("SELECT DESCRIPTION FROM USER_SDO_MAPS WHERE NAME = 'DEMO_MAP'");
        assertTrue(rs.next());
      }
      finally
      {
        c.close();
      }
    }
    finally
    {
      // This runs even when an assertion fails, so the next registration of "mmtest" does not meet
      // a stale one.
      DSManager.remove("mmtest");
    }
  }
}
