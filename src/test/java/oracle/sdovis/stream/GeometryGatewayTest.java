package oracle.sdovis.stream;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Statement;

import oracle.jdbc.pool.OracleDataSource;
import oracle.sdovis.ds.DSManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeometryGatewayTest
{
  @Rule
  public TemporaryFolder dbDir = new TemporaryFolder();

  /** The demo run: the cities of THEME_DEMO_CITIES in the box -122,33 .. -115,39. */
  @Test
  public void mainStreamsTheCitiesInTheBox() throws Exception
  {
    System.setProperty("standin.db.dir", dbDir.getRoot().getPath());
    OracleDataSource ods = new OracleDataSource();
    ods.setURL("jdbc:oracle:thin:@localhost:1521:mv");
    ods.setUser("mvdemo");
    ods.setPassword("<password>");
    Connection c = ods.getConnection();
    Statement s = c.createStatement();
    s.execute("CREATE TABLE CITIES (ID NUMBER PRIMARY KEY, CITY VARCHAR2(40), LOCATION SDO_GEOMETRY)");
    String[] rows = { "1, 'San Francisco', -122.42, 37.77", "2, 'Los Angeles', -118.24, 34.05",
                      "3, 'New York', -74.0, 40.71" };
    for (int i = 0; i < rows.length; i++)
    {
      String[] v = rows[i].split(", ");
      s.execute("INSERT INTO CITIES VALUES (" + v[0] + ", " + v[1] + ", MDSYS.SDO_GEOMETRY(2001, 8307," +
                " MDSYS.SDO_POINT_TYPE(" + v[2] + ", " + v[3] + ", NULL), NULL, NULL))");
    }
    s.execute("INSERT INTO USER_SDO_GEOM_METADATA VALUES ('CITIES', 'LOCATION', MDSYS.SDO_DIM_ARRAY(" +
              "MDSYS.SDO_DIM_ELEMENT('X', -180, 180, 0.05), MDSYS.SDO_DIM_ELEMENT('Y', -90, 90, 0.05)), 8307)");
    s.execute("INSERT INTO USER_SDO_THEMES VALUES ('THEME_DEMO_CITIES', NULL, 'CITIES', 'LOCATION', " +
              "'<styling_rules key_column=\"ID\"><rule><features style=\"C.RED\"/>" +
              "<label column=\"CITY\" style=\"C.RED\"> 1 </label></rule></styling_rules>')");
    c.close();

    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      GeometryGateway.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
      DSManager.remove("sdovis_ds");
    }
    assertTrue(buf.toString(), buf.toString().contains("features got: 2"));
  }
}
