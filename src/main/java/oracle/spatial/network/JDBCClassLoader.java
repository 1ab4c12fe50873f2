package oracle.spatial.network;

import java.sql.Connection;

/**
 * Loads a Java class registered in the database (a network constraint or Java object) by its
 * "OWNER:CLASS" name. The database keeps the names of such classes; their code is the
 * application's, so they come from the context class loader.
 */
public class JDBCClassLoader extends ClassLoader {
  public JDBCClassLoader(Connection conn) {
    super(Thread.currentThread().getContextClassLoader());
  }

  public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    return super.loadClass(name.substring(name.indexOf(':') + 1), resolve);
  }
}
