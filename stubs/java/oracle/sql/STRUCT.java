/*
 * Stand-in for the vendor JDBC driver's oracle.sql.STRUCT (the database stand-in, see README).
 * A Serializable object value: its type name and its attributes (BigDecimal, String, STRUCT,
 * ARRAY, ... or null). H2 keeps it in JAVA_OBJECT columns; an MDSYS.SDO_GEOMETRY holds
 * [gtype, srid, SDO_POINT_TYPE(x, y, z), SDO_ELEM_INFO_ARRAY, SDO_ORDINATE_ARRAY].
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Map;

public class STRUCT extends Datum implements Struct {
  private static final long serialVersionUID = 1L;

  private final StructDescriptor descriptor;
  private final Object[] attributes;
  private transient Connection connection;

  public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) throws SQLException {
    this.descriptor = descriptor;
    this.connection = conn;
    this.attributes = attributes == null ? new Object[0] : attributes.clone();
  }

  public StructDescriptor getDescriptor() {
    return descriptor;
  }

  public String getSQLTypeName() {
    return descriptor.getName();
  }

  public Object[] getAttributes() {
    return attributes.clone();
  }

  public Object[] getAttributes(Map<String, Class<?>> map) {
    return getAttributes();
  }

  public Datum[] getOracleAttributes() {
    Datum[] d = new Datum[attributes.length];
    for (int i = 0; i < d.length; i++)
      d[i] = Datum.fromJdbc(attributes[i]);
    return d;
  }

  public Connection getJavaSqlConnection() {
    return connection;
  }

  /** The connection the value was read through (null if it was not read from the database). */
  public oracle.jdbc.OracleConnection getOracleConnection() {
    return connection instanceof oracle.jdbc.OracleConnection ? (oracle.jdbc.OracleConnection) connection : null;
  }

  public Object toJdbc() {
    return this;
  }

  public boolean equals(Object o) {
    return o instanceof STRUCT && getSQLTypeName().equals(((STRUCT) o).getSQLTypeName())
        && Arrays.deepEquals(attributes, ((STRUCT) o).attributes);
  }

  public int hashCode() {
    return Arrays.deepHashCode(attributes);
  }

  public String toString() {
    return getSQLTypeName() + Arrays.deepToString(attributes);
  }
}
