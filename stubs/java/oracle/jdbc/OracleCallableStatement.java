/*
 * Stand-in for the vendor JDBC driver's oracle.jdbc.OracleCallableStatement (the database
 * stand-in, see README).
 */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement, OraclePreparedStatement {
}
