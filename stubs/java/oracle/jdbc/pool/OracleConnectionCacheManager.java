/*
 * Stand-in for the vendor JDBC driver's oracle.jdbc.pool.OracleConnectionCacheManager (the
 * database stand-in, see README): the connection caches of the OracleDataSource objects with
 * caching on, by cache name.
 */
package oracle.jdbc.pool;

import java.sql.SQLException;
import java.util.Hashtable;

public class OracleConnectionCacheManager {
  private static final OracleConnectionCacheManager INSTANCE = new OracleConnectionCacheManager();
  private static final Hashtable<String, OracleDataSource> CACHES = new Hashtable<String, OracleDataSource>();

  private OracleConnectionCacheManager() {
  }

  public static OracleConnectionCacheManager getConnectionCacheManagerInstance() {
    return INSTANCE;
  }

  static void register(String name, OracleDataSource ds) {
    CACHES.put(name, ds);
  }

  static void unregister(String name, OracleDataSource ds) {
    CACHES.remove(name, ds);
  }

  private static OracleDataSource cache(String name) throws SQLException {
    OracleDataSource ds = CACHES.get(name);
    if (ds == null)
      throw new SQLException("connection cache " + name + " does not exist");
    return ds;
  }

  /** Connections of the cache now handed out. */
  public int getNumberOfActiveConnections(String cacheName) throws SQLException {
    return cache(cacheName).getActiveCount();
  }

  /** Connections of the cache now idle in it. */
  public int getNumberOfAvailableConnections(String cacheName) throws SQLException {
    return cache(cacheName).getAvailableCount();
  }
}
