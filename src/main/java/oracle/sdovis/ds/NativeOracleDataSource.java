/*
 * Builds a JDBC driver data source with connection caching from a full JDBC URL, a bare connect
 * string, or a host, port and SID. It proves the source by opening one connection to read the
 * database version before the object can be used. Connections, proxy sessions and the user-info
 * package check go through this cache and the shared helpers of OracleDBDataSource. A static
 * daemon timer can periodically test every registered source of this class and log its cache
 * counts.
 */
package oracle.sdovis.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;
import oracle.mapviewer.share.util.LogFactory;

/**
 * A data source with its own pool: the JDBC driver's connection cache named
 * "&lt;name&gt;_conncache", holding at most the given number (0: any number) of connections to the database at
 * jdbc:oracle:&lt;mode&gt;:@host:port:sid (or @&lt;tns name or url&gt;).
 */
public class NativeOracleDataSource extends AbstractDBDataSource
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  /**
   * Shared by all instances. At most one monitor runs, and each setMonitoring call replaces it.
   */
  private static Timer monitor = null;

  private String url, host, port, sid, user, password, mode;
  private OracleDataSource ods;

  public NativeOracleDataSource(String name, String url, String host, String port, String sid,
                                String user, String password, String mode, int poolSize)
    throws SQLException
  {
    this.name = name;
    this.host = host;
    this.port = port;
    this.sid = sid;
    this.user = user;
    this.password = password;
    // A null or empty mode falls back to thin, and matches applies the same default so the two
    // agree.
    this.mode = (mode == null || mode.length() == 0) ? "thin" : mode;
    // A URL starting with jdbc: is used as is, and any other URL is treated as a connect string
    // after the @. With no URL, host, port and SID are joined: for example, host h, port 1521, SID
    // orcl and the default mode give jdbc:oracle:thin:@h:1521:orcl.
    if (url == null)
      this.url = "jdbc:oracle:" + this.mode + ":@" + host + ":" + port + ":" + sid;
    else if (url.startsWith("jdbc:"))
      this.url = url;
    else
      this.url = "jdbc:oracle:" + this.mode + ":@" + url;

    ods = new OracleDataSource();
    ods.setURL(this.url);
    ods.setUser(user);
    ods.setPassword(password);
    ods.setConnectionCachingEnabled(true);
    ods.setConnectionCacheName(name + "_conncache");
    Properties p = new Properties();
    p.setProperty("MinLimit", "0");
    if (poolSize > 0) // max_connections; 0 (not set) leaves the cache without a limit
      p.setProperty("MaxLimit", String.valueOf(poolSize));
    // The wait timeout is taken from the DSManager setting at construction.
    p.setProperty("ConnectionWaitTimeout", String.valueOf(DSManager.getConnectionWaitTimeout()));
    ods.setConnectionCacheProperties(p);

    // If getting the connection or reading the version throws, ready stays false. The cache is
    // then closed before the exception leaves the constructor, so a failed source does not keep
    // its cache open.
    boolean ready = false;
    try
    {
      Connection c = ods.getConnection();
      try
      {
        OracleDBDataSource.readVersion(this, c);
      }
      finally
      {
        // Closing a cached connection hands it back to the connection cache.
        c.close();
      }
      ready = true;
    }
    finally
    {
      if (!ready)
      {
        try
        {
          ods.close();
        }
        catch (SQLException e)
        {
          log.log(Level.WARNING, "cannot close data source " + name, e);
        }
      }
    }
  }

  /** Whether this source reaches the same database as the same user. */
  public boolean matches(String host, String port, String sid, String user, String password,
                         String mode)
  {
    // Host, port, SID, user and mode compare case-insensitively, and a null only equals a null.
    // The password must match exactly, and a source with a null password never matches.
    return same(this.host, host) && same(this.port, port) && same(this.sid, sid) &&
      same(this.user, user) && this.password != null && this.password.equals(password) &&
      same(this.mode, (mode == null || mode.length() == 0) ? "thin" : mode);
  }

  private static boolean same(String a, String b)
  {
    return (a == null) ? b == null : a.equalsIgnoreCase(b);
  }

  public Connection getConnection() throws SQLException
  {
    return ods.getConnection();
  }

  public Connection getConnection(String user, String passwd) throws SQLException
  {
    return ods.getConnection(user, passwd);
  }

  public Connection getProxyConnection(String proxyType, Properties info) throws SQLException
  {
    return OracleDBDataSource.openProxySession(getConnection(), proxyType, info);
  }

  public String getUserInfoPackageName()
  {
    return userInfoPackageName;
  }

  public void setUserInfoPackageName(String pkg)
  {
    OracleDBDataSource.checkUserInfoPackage(this, pkg);
  }

  public boolean supportOLS()
  {
    return true;
  }

  public DataSource getUnwrappedDataSource()
  {
    return ods;
  }

  /** Closes the connection cache. */
  public void close()
  {
    // The closed flag turns a second close into a no-op.
    if (closed)
      return;
    closed = true;
    try
    {
      ods.close();
    }
    catch (SQLException e)
    {
      log.log(Level.WARNING, "cannot close data source " + name, e);
    }
  }

  public String getUser()
  {
    return user;
  }

  /**
   * Turns on (or off) a check of the registered pooled sources every interval minutes: each
   * gets a connection tested and its cache use logged.
   */
  public static synchronized void setMonitoring(boolean on, int interval)
  {
    // Any running monitor is cancelled first, so calling with on false or a non-positive interval
    // just stops monitoring.
    if (monitor != null)
    {
      monitor.cancel();
      monitor = null;
    }
    if (!on || interval <= 0)
      return;
    // The daemon timer does not keep the JVM alive. The first check runs one period after
    // scheduling: for example, an interval of 5 gives a delay and period of 300000 ms.
    monitor = new Timer("data source monitor", true);
    long period = interval * 60000L;
    monitor.schedule(new TimerTask()
    {
      public void run()
      {
        String[] names = DSManager.getAllNames();
        // Sources are looked up by name on every run, so sources registered later are checked too,
        // and sources of other classes are skipped.
        for (int i = 0; names != null && i < names.length; i++)
          if (DSManager.get(names[i]) instanceof NativeOracleDataSource)
            ((NativeOracleDataSource) DSManager.get(names[i])).check();
      }
    }, period, period);
  }

  private void check()
  {
    String cache = name + "_conncache";
    try
    {
      Connection c = getConnection();
      try
      {
        // isValid waits up to 10 seconds. An invalid connection is only logged, and the connection
        // is still handed back in the finally block.
        if (!c.isValid(10))
          log.warning("data source " + name + ": connection is not valid.");
      }
      finally
      {
        c.close();
      }
      // The counts come from the driver's cache manager, under the same cache name the constructor
      // set.
      OracleConnectionCacheManager m =
        OracleConnectionCacheManager.getConnectionCacheManagerInstance();
      log.info("data source " + name + ": active connections " +
               m.getNumberOfActiveConnections(cache) + ", available connections " +
               m.getNumberOfAvailableConnections(cache) + ".");
    }
    catch (SQLException e)
    {
      // Any failure is logged and swallowed, so one unreachable source does not stop the timer
      // task from checking the rest.
      log.log(Level.WARNING, "data source " + name + " cannot be reached.", e);
    }
  }
}
