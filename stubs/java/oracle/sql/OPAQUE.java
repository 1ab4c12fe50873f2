/*
 * Stand-in for the vendor JDBC driver's oracle.sql.OPAQUE (the database stand-in, see README).
 * A Serializable value of an opaque type (such as SYS.XMLTYPE): its type name and its value.
 */
package oracle.sql;

public class OPAQUE extends Datum {
  private static final long serialVersionUID = 1L;

  private final String typeName;
  private final Object value;

  public OPAQUE(String typeName, Object value) {
    this.typeName = typeName.toUpperCase();
    this.value = value;
  }

  public String getSQLTypeName() {
    return typeName;
  }

  public Object getValue() {
    return value;
  }

  public Object toJdbc() {
    return value;
  }
}
