/*
 * Stand-in for the vendor JDBC driver's oracle.jdbc.OracleConnection (the database stand-in,
 * see README). Connections from oracle.jdbc.pool.OracleDataSource implement it over H2.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface OracleConnection extends Connection {
  /** close(PROXY_SESSION) ends a proxy session and keeps the connection. */
  int PROXY_SESSION = 1;
  int PROXYTYPE_USER_NAME = 1;
  int PROXYTYPE_DISTINGUISHED_NAME = 2;
  String PROXY_USER_NAME = "PROXY_USER_NAME";

  /** The type descriptor cached on this connection under the name, or null. */
  Object getDescriptor(String sqlName);

  boolean isProxySession();

  /** Starts a proxy session for the user that prop names under PROXY_USER_NAME. */
  void openProxySession(int type, Properties prop) throws SQLException;

  void close(int opt) throws SQLException;

  OracleSavepoint oracleSetSavepoint() throws SQLException;
}
