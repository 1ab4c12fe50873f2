/*
 * Stand-in for the vendor JDBC driver's oracle.sql.StructDescriptor (the database stand-in,
 * see README). It names an object type; the type's attributes travel with each STRUCT.
 */
package oracle.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

public class StructDescriptor implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;

  public StructDescriptor(String name) {
    this.name = name.toUpperCase();
  }

  public static StructDescriptor createDescriptor(String name, Connection conn) throws SQLException {
    return new StructDescriptor(name);
  }

  public String getName() {
    return name;
  }
}
