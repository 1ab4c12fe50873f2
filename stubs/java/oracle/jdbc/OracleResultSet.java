/*
 * Stand-in for the vendor JDBC driver's oracle.jdbc.OracleResultSet (the database stand-in,
 * see README).
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

public interface OracleResultSet extends ResultSet {
  CLOB getCLOB(String columnName) throws SQLException;

  BLOB getBLOB(String columnName) throws SQLException;
}
