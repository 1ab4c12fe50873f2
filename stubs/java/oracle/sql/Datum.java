/*
 * Stand-in for the vendor JDBC driver's oracle.sql.Datum (the database stand-in, see README).
 * A Serializable SQL value; subclasses hold numbers, text and object values.
 */
package oracle.sql;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;

public abstract class Datum implements Serializable {
  private static final long serialVersionUID = 1L;

  /** The value as the plain JDBC object (BigDecimal, String, Struct, Array, ...). */
  public abstract Object toJdbc() throws SQLException;

  /** Wraps a plain JDBC value: numbers become NUMBER, text CHAR; Datum values stay. */
  public static Datum fromJdbc(Object value) {
    if (value == null || value instanceof Datum)
      return (Datum) value;
    if (value instanceof Number)
      return new NUMBER((Number) value);
    return new CHAR(value.toString());
  }

  public String stringValue() throws SQLException {
    Object v = toJdbc();
    return v == null ? null : v.toString();
  }

  public Reader characterStreamValue() throws SQLException {
    return new StringReader(stringValue());
  }

  public BigDecimal bigDecimalValue() throws SQLException {
    return new BigDecimal(stringValue().trim());
  }

  public double doubleValue() throws SQLException {
    return bigDecimalValue().doubleValue();
  }

  public int intValue() throws SQLException {
    return bigDecimalValue().intValue();
  }

  public long longValue() throws SQLException {
    return bigDecimalValue().longValue();
  }
}
