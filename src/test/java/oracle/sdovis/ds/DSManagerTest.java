/*
 * Registers two DSManager data sources over the same test database and checks that each is
 * registered and can count the three rows of CITIES. The "cont" source is looked up through JNDI;
 * the "nat" source is built from host, port, SID and credentials. JNDI lookups go to Naming, a
 * Context factory named in the initial context factory property only while the container source is
 * registered.
 */
package oracle.sdovis.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import harness.TestDatabase;
import org.junit.ClassRule;
import org.junit.Test;

public class DSManagerTest {
  @ClassRule public static TestDatabase db = new TestDatabase("oracle/sdovis/stream/cities.sql");

  /** The container's naming service: it knows one data source, under java:comp/env/jdbc/mv. */
  public static class Naming implements InitialContextFactory {
    /**
     * Returns a dynamic Context proxy. A lookup of java:comp/env/jdbc/mv yields the test
     * database's data source, any other lookup throws NameNotFoundException with the name, and
     * every other method returns null.
     */
    public Context getInitialContext(Hashtable<?, ?> env) {
      return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
          (p, m, a) -> {
            if (m.getName().equals("lookup") && "java:comp/env/jdbc/mv".equals(a[0]))
              return db.dataSource();
            if (m.getName().equals("lookup"))
              throw new NameNotFoundException(String.valueOf(a[0]));
            return null;
          });
    }
  }

  /** Native and container data sources are registered and hand out connections to their database. */
  @Test
  public void registersNativeAndContainerSources() throws Exception {
    // The property is cleared in finally right after registerContainerDS, even if that call
    // throws. The JNDI lookup therefore has to happen during registration.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
    try {
      DSManager.registerContainerDS("cont", "jdbc/mv");
    } finally {
      System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }
    // Connects to port 1521 on localhost with the test database's SID and user.
    DSManager.registerOracleJdbcDS("nat", "localhost", "1521", db.sid(), TestDatabase.USER, TestDatabase.PASSWORD, "thin", 2);
    for (String name : new String[] { "cont", "nat" }) {
      assertTrue(DSManager.isRegistered(name));
      // The cast requires each registered entry to be a DBDataSource. The connection and result
      // set both close at the end of the block.
      try (Connection c = ((DBDataSource) DSManager.get(name)).getConnection();
           ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM CITIES")) {
        rs.next();
        assertEquals(3, rs.getInt(1));
      }
    }
  }
}
