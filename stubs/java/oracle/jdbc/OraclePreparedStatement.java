/*
 * Stand-in for the vendor JDBC driver's oracle.jdbc.OraclePreparedStatement (the database
 * stand-in, see README).
 */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.NUMBER;

public interface OraclePreparedStatement extends PreparedStatement {
  /** With n > 1, executeUpdate() queues its row and sends the queue once it holds n rows. */
  void setExecuteBatch(int n) throws SQLException;

  /** Sends the queued rows; returns the number of rows they changed. */
  int sendBatch() throws SQLException;

  void setNUMBER(int index, NUMBER value) throws SQLException;
}
