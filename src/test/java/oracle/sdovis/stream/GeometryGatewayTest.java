/*
 * Runs GeometryGateway.main against an "mv" database created in the test database's folder,
 * captures what it prints to System.out, and expects it to report two features. The finally block
 * restores the output stream, removes the sdovis_ds registration and deletes the mv files.
 */
package oracle.sdovis.stream;

import static org.junit.Assert.assertTrue;

import harness.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;

import oracle.jdbc.pool.OracleDataSource;
import oracle.sdovis.ds.DSManager;

import org.h2.tools.DeleteDbFiles;
import org.h2.tools.RunScript;
import org.junit.ClassRule;
import org.junit.Test;

public class GeometryGatewayTest
{
  /** gives the folder of the stand-in databases; main's own database "mv" is made there */
  @ClassRule
  public static TestDatabase db = new TestDatabase();

  /** The demo run of main: the cities of THEME_DEMO_CITIES in the box -122,33 .. -115,39. */
  @Test
  public void mainStreamsTheCitiesInTheBox() throws Exception
  {
    // Fills the mv database that main uses with cities.sql before main runs.
    OracleDataSource mv = new OracleDataSource();
    mv.setURL("jdbc:oracle:thin:@localhost:1521:mv");
    mv.setUser("mvdemo");
    mv.setPassword("<password>");
    Connection c = mv.getConnection();
    RunScript.execute(c, new InputStreamReader(getClass().getResourceAsStream("cities.sql"), "UTF-8"));
    c.close();

    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Standard output is replaced by an auto-flushing buffer so the lines main prints can be
    // searched afterwards.
    System.setOut(new PrintStream(buf, true));
    try
    {
      GeometryGateway.main(new String[0]);
    }
    finally
    {
      // Runs in finally, so a failing main still restores System.out, removes the data source
      // registered as sdovis_ds and deletes the mv database files.
      System.setOut(out);
      DSManager.remove("sdovis_ds");
      DeleteDbFiles.execute(System.getProperty(OracleDataSource.DIR_PROPERTY), "mv", true);
    }
    assertTrue(buf.toString(), buf.toString().contains("features got: 2"));
  }
}
