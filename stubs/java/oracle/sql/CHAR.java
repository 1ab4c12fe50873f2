/*
 * Stand-in for the vendor JDBC driver's oracle.sql.CHAR (the database stand-in, see README).
 */
package oracle.sql;

public class CHAR extends Datum {
  private static final long serialVersionUID = 1L;

  private final String value;

  public CHAR(String value) {
    this.value = value;
  }

  public Object toJdbc() {
    return value;
  }

  public String toString() {
    return value;
  }
}
