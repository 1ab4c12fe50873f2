/*
 * Stand-in for the vendor JDBC driver's oracle.sql.NUMBER (the database stand-in, see README).
 */
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER extends Datum implements Comparable<NUMBER> {
  private static final long serialVersionUID = 1L;

  private final BigDecimal value;

  public NUMBER(long value) {
    this.value = BigDecimal.valueOf(value);
  }

  public NUMBER(double value) {
    this.value = BigDecimal.valueOf(value);
  }

  public NUMBER(Number value) {
    this.value = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
  }

  public Object toJdbc() {
    return value;
  }

  public BigDecimal bigDecimalValue() {
    return value;
  }

  public double doubleValue() {
    return value.doubleValue();
  }

  public int intValue() {
    return value.intValue();
  }

  public long longValue() {
    return value.longValue();
  }

  /** The value's bytes (here its decimal text), which toString(byte[]) reads back. */
  public byte[] getBytes() {
    return value.toPlainString().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
  }

  /**
   * This stub reads only the ASCII decimal text that getBytes writes here, not the driver's packed
   * NUMBER byte format.
   */
  public static String toString(byte[] bytes) {
    return new String(bytes, java.nio.charset.StandardCharsets.US_ASCII);
  }

  public int compareTo(NUMBER other) {
    return value.compareTo(other.value);
  }

  public boolean equals(Object o) {
    return o instanceof NUMBER && compareTo((NUMBER) o) == 0;
  }

  public int hashCode() {
    return value.stripTrailingZeros().hashCode();
  }

  public String toString() {
    return value.toPlainString();
  }
}
