/*
 * Stand-in for the vendor JDBC driver's oracle.jdbc.OracleSavepoint (the database stand-in,
 * see README).
 */
package oracle.jdbc;

import java.sql.Savepoint;

public interface OracleSavepoint extends Savepoint {
}
