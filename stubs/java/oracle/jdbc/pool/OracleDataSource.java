/*
 * Stand-in for the vendor JDBC driver's oracle.jdbc.pool.OracleDataSource (the database
 * stand-in, see README). A URL jdbc:oracle:<mode>:@host:port:sid, @//host:port/service or
 * @tnsname names an embedded H2 database (MODE=Oracle) called after the sid, service or TNS
 * name, in the folder the system property standin.db.dir gives (default: <java.io.tmpdir>/
 * standin-db); host and port always mean this machine. On its first use in this JVM a database
 * gets the vendor dictionary (oracle/jdbc/driver/dictionary.sql, georaster.sql). Connections are
 * oracle.jdbc.OracleConnection wrappers over H2's; with connection caching on they come from a
 * cache of at most MaxLimit physical connections (see OracleConnectionCacheManager).
 */
package oracle.jdbc.pool;

import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleProxy;

import org.h2.tools.RunScript;

public class OracleDataSource implements DataSource {
  public static final String DIR_PROPERTY = "standin.db.dir";
  private static final Pattern URL = Pattern.compile(
      "jdbc:oracle:\\w+:(?:[^/@]*/[^@]*)?@(?://)?(?:[^:/]+(?::\\d+)?[:/])?([\\w.$#-]+)");
  private static final Set<String> READY = new HashSet<String>();

  private String url, user, password;
  private boolean caching;
  private String cacheName;
  private Properties cacheProperties = new Properties();
  private final LinkedList<Connection> idle = new LinkedList<Connection>();
  private int active;
  private PrintWriter logWriter;
  private int loginTimeout;

  public void setURL(String url) {
    this.url = url;
  }

  public String getURL() {
    return url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getUser() {
    return user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setConnectionCachingEnabled(boolean on) {
    caching = on;
  }

  public void setConnectionCacheName(String name) {
    cacheName = name;
  }

  /** Reads MaxLimit (connections) and ConnectionWaitTimeout (seconds to wait for a free one). */
  public void setConnectionCacheProperties(Properties p) {
    cacheProperties = p == null ? new Properties() : p;
  }

  /**
   * The H2 URL of the database a vendor URL names (CONSTRAINT is no keyword there: the network
   * constraint views have a column of that name). A query never reuses its last result: H2 may
   * keep one read while another session's write was not yet committed, and serve it on.
   */
  public static String h2Url(String oracleUrl) throws SQLException {
    Matcher m = URL.matcher(oracleUrl == null ? "" : oracleUrl);
    if (!m.lookingAt())
      throw new SQLException("Invalid Oracle URL specified: " + oracleUrl);
    File dir = new File(System.getProperty(DIR_PROPERTY, System.getProperty("java.io.tmpdir") + "/standin-db"));
    return "jdbc:h2:" + new File(dir, m.group(1).toLowerCase()).getAbsolutePath()
        + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;IGNORE_CATALOGS=TRUE;NON_KEYWORDS=CONSTRAINT;OPTIMIZE_REUSE_RESULTS=0";
  }

  /** A new physical connection; the database gets the dictionary on its first use here. */
  private Connection open(String user, String password) throws SQLException {
    String h2 = h2Url(url);
    boolean fresh = !new File(h2.substring(8, h2.indexOf(';')) + ".mv.db").exists();
    Properties info = new Properties();
    info.setProperty("user", user == null ? "" : user);
    info.setProperty("password", password == null ? "" : password);
    Connection conn = org.h2.Driver.load().connect(h2, info);
    synchronized (READY) {
      if (fresh || !READY.contains(h2)) {
        for (String script : new String[] { "dictionary.sql", "georaster.sql" })
          try (Reader r = new InputStreamReader(OracleProxy.class.getResourceAsStream(script),
                                                StandardCharsets.UTF_8)) {
            RunScript.execute(conn, r);
          } catch (java.io.IOException e) {
            throw new SQLException("cannot read the dictionary script", e);
          }
        READY.add(h2);
      }
    }
    return conn;
  }

  public Connection getConnection() throws SQLException {
    if (!caching)
      return getConnection(user, password);
    synchronized (this) {
      OracleConnectionCacheManager.register(cacheName(), this);
      int max = Integer.parseInt(cacheProperties.getProperty("MaxLimit", "" + Integer.MAX_VALUE));
      long until = System.currentTimeMillis()
          + 1000L * Integer.parseInt(cacheProperties.getProperty("ConnectionWaitTimeout", "0"));
      while (idle.isEmpty() && active >= max) {
        long wait = until - System.currentTimeMillis();
        if (wait <= 0)
          throw new SQLException("connection cache " + cacheName + " has no free connection");
        try {
          wait(wait);
        } catch (InterruptedException e) {
          throw new SQLException(e);
        }
      }
      Connection c = idle.isEmpty() ? open(user, password) : idle.removeFirst();
      active++;
      return OracleProxy.connection(c, this::release);
    }
  }

  private synchronized void release(Connection c) throws SQLException {
    active--;
    notifyAll();
    if (c.isClosed())
      return;
    c.setAutoCommit(true);
    if (caching)
      idle.add(c);
    else
      c.close();
  }

  public Connection getConnection(String user, String password) throws SQLException {
    return OracleProxy.connection(open(user, password), Connection::close);
  }

  private String cacheName() {
    if (cacheName == null)
      cacheName = "cache" + System.identityHashCode(this);
    return cacheName;
  }

  synchronized int getActiveCount() {
    return active;
  }

  synchronized int getAvailableCount() {
    return idle.size();
  }

  /** Closes the cached connections and leaves the cache manager. */
  public synchronized void close() throws SQLException {
    for (Connection c : idle)
      c.close();
    idle.clear();
    if (cacheName != null)
      OracleConnectionCacheManager.unregister(cacheName, this);
  }

  public PrintWriter getLogWriter() {
    return logWriter;
  }

  public void setLogWriter(PrintWriter out) {
    logWriter = out;
  }

  public void setLoginTimeout(int seconds) {
    loginTimeout = seconds;
  }

  public int getLoginTimeout() {
    return loginTimeout;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("not a wrapper for " + iface);
  }

  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }
}
