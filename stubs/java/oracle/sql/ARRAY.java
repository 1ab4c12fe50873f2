/*
 * Stand-in for the vendor JDBC driver's oracle.sql.ARRAY (the database stand-in, see README).
 * A Serializable collection value: its type name and its elements (BigDecimal, String,
 * STRUCT, ... or null). Primitive arrays given to the constructor are boxed to BigDecimal.
 */
package oracle.sql;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Map;

public class ARRAY extends Datum implements java.sql.Array {
  private static final long serialVersionUID = 1L;

  private final ArrayDescriptor descriptor;
  private final Object[] elements;
  private transient Connection connection;

  public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
    this.descriptor = descriptor;
    this.connection = conn;
    int n = elements == null ? 0 : Array.getLength(elements);
    this.elements = new Object[n];
    for (int i = 0; i < n; i++) {
      Object e = Array.get(elements, i);
      if (e instanceof Number && !(e instanceof BigDecimal))
        e = e instanceof Double || e instanceof Float ? BigDecimal.valueOf(((Number) e).doubleValue())
                                                      : BigDecimal.valueOf(((Number) e).longValue());
      else if (e instanceof NUMBER)
        e = ((NUMBER) e).bigDecimalValue();
      this.elements[i] = e;
    }
  }

  public ArrayDescriptor getDescriptor() {
    return descriptor;
  }

  public String getSQLTypeName() {
    return descriptor.getName();
  }

  /**
   * Gives the collection's own type name, while java.sql.Array specifies the SQL type name of the
   * elements.
   */
  public String getBaseTypeName() {
    return descriptor.getName();
  }

  /**
   * This is always OTHER in this stub; java.sql.Array specifies the java.sql.Types code of the
   * elements.
   */
  public int getBaseType() {
    return java.sql.Types.OTHER;
  }

  public int length() {
    return elements.length;
  }

  public Object getArray() {
    return elements.clone();
  }

  /**
   * The type map is ignored here, so no element is mapped to a custom class as a JDBC type map
   * would do.
   */
  public Object getArray(Map<String, Class<?>> map) {
    return getArray();
  }

  public Object getArray(long index, int count) {
    return Arrays.copyOfRange(elements, (int) index - 1, (int) index - 1 + count);
  }

  public Object getArray(long index, int count, Map<String, Class<?>> map) {
    return getArray(index, count);
  }

  public Datum[] getOracleArray() {
    Datum[] d = new Datum[elements.length];
    for (int i = 0; i < d.length; i++)
      d[i] = Datum.fromJdbc(elements[i]);
    return d;
  }

  public double[] getDoubleArray() {
    double[] d = new double[elements.length];
    for (int i = 0; i < d.length; i++)
      d[i] = elements[i] == null ? Double.NaN : ((Number) elements[i]).doubleValue();
    return d;
  }

  public int[] getIntArray() {
    int[] d = new int[elements.length];
    for (int i = 0; i < d.length; i++)
      d[i] = ((Number) elements[i]).intValue();
    return d;
  }

  /**
   * Every getResultSet overload ends here and throws, whereas the driver's ARRAY returns the
   * elements as a result set.
   */
  public ResultSet getResultSet() throws SQLException {
    throw new SQLFeatureNotSupportedException("ARRAY.getResultSet");
  }

  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
    return getResultSet();
  }

  public ResultSet getResultSet(long index, int count) throws SQLException {
    return getResultSet();
  }

  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
    return getResultSet();
  }

  public void free() {
  }

  public Connection getJavaSqlConnection() {
    return connection;
  }

  public Object toJdbc() {
    return this;
  }

  public boolean equals(Object o) {
    return o instanceof ARRAY && getSQLTypeName().equals(((ARRAY) o).getSQLTypeName())
        && Arrays.deepEquals(elements, ((ARRAY) o).elements);
  }

  public int hashCode() {
    return Arrays.deepHashCode(elements);
  }

  public String toString() {
    return getSQLTypeName() + Arrays.deepToString(elements);
  }
}
