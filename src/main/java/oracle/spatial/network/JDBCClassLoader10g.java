package oracle.spatial.network;

import java.sql.Connection;

/**
 * Loads a Java class registered in a database of release 10g, where constraints have no owner:
 * by its plain name.
 */
public class JDBCClassLoader10g extends JDBCClassLoader {
  public JDBCClassLoader10g(Connection conn) {
    super(conn);
  }
}
