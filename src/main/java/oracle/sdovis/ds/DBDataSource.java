package oracle.sdovis.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A data source whose connections reach a database, with the settings DSUtil uses to pass the
 * web user on to the database (PL/SQL user-info package or proxy session).
 */
public interface DBDataSource extends DataSourceI
{
  public Connection getConnection() throws SQLException;

  /** A connection with a proxy session opened for the user named in info. */
  public Connection getProxyConnection(String proxyType, Properties info) throws SQLException;

  public String getUserInfoPackageName();
  public void setUserInfoPackageName(String pkg);
  public boolean isUserIfnoPackageValid();

  public boolean useProxySession();
  public void setUseProxySession(boolean b);
  public String getProxyType();
  public void setProxyType(String type);

  public String getWebUserType();
  public void setWebUserType(String type);
}
