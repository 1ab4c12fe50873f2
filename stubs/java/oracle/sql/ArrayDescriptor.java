/*
 * Stand-in for the vendor JDBC driver's oracle.sql.ArrayDescriptor (the database stand-in,
 * see README). It names a collection type (VARRAY or nested table).
 */
package oracle.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;

  public ArrayDescriptor(String name) {
    this.name = name.toUpperCase();
  }

  public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException {
    return new ArrayDescriptor(name);
  }

  public String getName() {
    return name;
  }
}
