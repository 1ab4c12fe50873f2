package oracle.sdovis.ds;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;

/**
 * A data source whose connections come from a pool of the servlet container, found by its JNDI
 * name (as given, else under java:comp/env/).
 */
public class OracleDBDataSource extends AbstractDBDataSource
{
  private DataSource ds;
  private String user;

  public OracleDBDataSource(String name, String jndiName) throws NamingException, SQLException
  {
    this.name = name;
    InitialContext ctx = new InitialContext();
    try
    {
      ds = (DataSource) ctx.lookup(jndiName);
    }
    catch (NamingException e)
    {
      ds = (DataSource) ctx.lookup("java:comp/env/" + jndiName);
    }
    Connection c = ds.getConnection();
    try
    {
      user = readVersion(this, c);
    }
    finally
    {
      c.close();
    }
  }

  /** Sets the version and release flags of the source from the database; returns the user. */
  static String readVersion(AbstractDBDataSource src, Connection c) throws SQLException
  {
    DatabaseMetaData md = c.getMetaData();
    int major = md.getDatabaseMajorVersion();
    src.setDbProductVersion(md.getDatabaseProductVersion());
    src.pre9i = major < 9;
    src.is9i = major == 9;
    src.tenG = major >= 10;
    return md.getUserName();
  }

  /** Opens a proxy session of the given type (USER_NAME or DISTINGUISHED_NAME) on a connection. */
  static Connection openProxySession(Connection c, String type, Properties info) throws SQLException
  {
    int t = "USER_NAME".equalsIgnoreCase(type) ? OracleConnection.PROXYTYPE_USER_NAME
                                              : OracleConnection.PROXYTYPE_DISTINGUISHED_NAME;
    try
    {
      ((OracleConnection) c).openProxySession(t, info);
      return c;
    }
    catch (SQLException e)
    {
      c.close();
      throw e;
    }
  }

  /** Stores the package name and whether the package answers (its clear_user runs). */
  static void checkUserInfoPackage(AbstractDBDataSource src, String pkg)
  {
    src.userInfoPackageName = pkg;
    boolean valid = false;
    if (pkg != null)
    {
      try
      {
        Connection c = src.getConnection();
        try
        {
          valid = DSUtil.validPLSQLPackage(c, pkg);
        }
        finally
        {
          c.close();
        }
      }
      catch (SQLException e)
      {
      }
    }
    src.setUserIfnoPackageValid(valid);
  }

  public Connection getConnection() throws SQLException
  {
    return ds.getConnection();
  }

  public Connection getConnection(String user, String passwd) throws SQLException
  {
    return ds.getConnection(user, passwd);
  }

  public Connection getProxyConnection(String proxyType, Properties info) throws SQLException
  {
    return openProxySession(getConnection(), proxyType, info);
  }

  public String getUserInfoPackageName()
  {
    return userInfoPackageName;
  }

  public void setUserInfoPackageName(String pkg)
  {
    checkUserInfoPackage(this, pkg);
  }

  public boolean supportOLS()
  {
    return true;
  }

  public DataSource getUnwrappedDataSource()
  {
    return ds;
  }

  /** The pool belongs to the container; only this source is marked closed. */
  public void close()
  {
    closed = true;
  }

  public String getUser()
  {
    return user;
  }
}
