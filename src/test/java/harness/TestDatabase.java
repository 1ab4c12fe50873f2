package harness;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

import org.h2.tools.DeleteDbFiles;
import org.h2.tools.RunScript;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * A fresh stand-in database for a test class:
 * <pre>
 *   &#64;ClassRule public static TestDatabase db = new TestDatabase("cities.sql");
 * </pre>
 * names a new database after the class (sid() in jdbc:oracle:thin:@localhost:1521:&lt;sid&gt;), in a
 * temporary folder that it points the system property standin.db.dir to, runs the given scripts
 * of src/test/resources on it (through the stand-in), and deletes it after the class.
 */
public class TestDatabase implements TestRule {
  public static final String USER = "mvdemo", PASSWORD = "mvdemo";
  private static int count;
  private static String dir;

  private final String[] scripts;
  private String sid;
  private OracleDataSource dataSource;

  public TestDatabase(String... scripts) {
    this.scripts = scripts;
  }

  public Statement apply(final Statement base, final Description d) {
    return new Statement() {
      public void evaluate() throws Throwable {
        open(d.getTestClass().getSimpleName());
        try {
          base.evaluate();
        } finally {
          close();
        }
      }
    };
  }

  private void open(String name) throws Exception {
    synchronized (TestDatabase.class) {
      if (dir == null)
        dir = Files.createTempDirectory("standin-db").toString();
      System.setProperty(OracleDataSource.DIR_PROPERTY, dir);
      sid = (name + "_" + ++count + "_" + System.nanoTime()).toLowerCase();
    }
    dataSource = new OracleDataSource();
    dataSource.setURL(url());
    dataSource.setUser(USER);
    dataSource.setPassword(PASSWORD);
    dataSource.setConnectionCachingEnabled(true); // keeps the database open between connections
    dataSource.setConnectionCacheName(sid);
    for (String s : scripts)
      runScript(s);
  }

  private void close() throws SQLException {
    dataSource.close();
    DeleteDbFiles.execute(dir, sid, true);
  }

  public String sid() {
    return sid;
  }

  public String url() {
    return "jdbc:oracle:thin:@localhost:1521:" + sid;
  }

  public OracleDataSource dataSource() {
    return dataSource;
  }

  public Connection connection() throws SQLException {
    return dataSource.getConnection();
  }

  /** Runs a script of src/test/resources (a path from the class path root) through the stand-in. */
  public void runScript(String resource) throws Exception {
    try (Connection c = connection();
         Reader r = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(resource),
                                          StandardCharsets.UTF_8)) {
      RunScript.execute(c, r);
    }
  }
}
