/*
 * Stands in for the vendor database's raster storage (the database stand-in, see README): H2 Java
 * functions that georaster.sql declares. An SDO_GEORASTER value is an oracle.sql.STRUCT of type
 * MDSYS.SDO_GEORASTER holding [raster type, spatial extent (SDO_GEOMETRY), raster data table,
 * raster id, metadata (an OPAQUE of type SYS.XMLTYPE)]. SDO_GEOR.INIT makes one,
 * SDO_GEOR_UTL.CREATEDMLTRIGGER keeps ALL_SDO_GEOR_SYSDATA in step with a table's raster column,
 * and the MDSYS.GEOR_* functions read and replace attributes (ObjectAttributes rewrites
 * "t.col.attribute" into them).
 */
package oracle.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import oracle.sql.OPAQUE;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.h2.api.Trigger;

public final class SdoGeor {
  static final String TYPE = "MDSYS.SDO_GEORASTER";
  /** The attributes of SDO_GEORASTER, in their order. */
  static final List<String> ATTRIBUTES = Arrays.asList("RASTERTYPE", "SPATIALEXTENT", "RASTERDATATABLE",
                                                       "RASTERID", "METADATA");

  private SdoGeor() {
  }

  /** SDO_GEOR.INIT(rdt, rid): an empty raster object stored in the given raster data table. */
  public static Object init(String rdt, BigDecimal rid) throws SQLException {
    return new STRUCT(new StructDescriptor(TYPE), null, new Object[] { null, null, rdt.toUpperCase(), rid, null });
  }

  /** XMLTYPE(text): the stand-in keeps XML values as their text. */
  public static String xmlType(String text) {
    return text;
  }

  private static Object attribute(Object geor, String name) {
    return geor == null ? null : ((STRUCT) geor).getAttributes()[ATTRIBUTES.indexOf(name.toUpperCase())];
  }

  public static BigDecimal number(Object geor, String name) {
    Object v = attribute(geor, name);
    return v == null ? null : new BigDecimal(v.toString());
  }

  public static String text(Object geor, String name) {
    Object v = attribute(geor, name);
    return v == null ? null : v.toString();
  }

  public static Object object(Object geor, String name) {
    return attribute(geor, name);
  }

  /** col.METADATA.getClobVal() */
  public static Clob clobVal(Connection conn, Object geor) throws SQLException {
    Object v = attribute(geor, "METADATA");
    if (v == null)
      return null;
    Clob c = conn.createClob();
    c.setString(1, String.valueOf(((OPAQUE) v).getValue()));
    return c;
  }

  /** The raster object with one attribute replaced; metadata text becomes an XMLTYPE value. */
  public static Object setObject(Object geor, String name, Object value) throws SQLException {
    if (geor == null)
      return null;
    Object[] a = ((STRUCT) geor).getAttributes();
    int i = ATTRIBUTES.indexOf(name.toUpperCase());
    a[i] = i == 4 && value instanceof String ? new OPAQUE("SYS.XMLTYPE", value) : value;
    return new STRUCT(new StructDescriptor(TYPE), null, a);
  }

  public static Object setNumber(Object geor, String name, BigDecimal value) throws SQLException {
    return setObject(geor, name, value);
  }

  public static Object setText(Object geor, String name, String value) throws SQLException {
    return setObject(geor, name, value);
  }

  /** SDO_GEOR_UTL.CREATEDMLTRIGGER(table, column): ALL_SDO_GEOR_SYSDATA follows the column. */
  public static void createDMLTrigger(Connection conn, String table, String column) throws SQLException {
    String t = table.toUpperCase(), schema = t.indexOf('.') < 0 ? "" : t.substring(0, t.indexOf('.') + 1);
    try (java.sql.Statement s = conn.createStatement()) {
      s.execute("CREATE TRIGGER IF NOT EXISTS " + schema + "\"GEOR$" + t.substring(schema.length()) + "$"
          + column.toUpperCase() + "\" AFTER INSERT, UPDATE, DELETE ON " + t + " FOR EACH ROW CALL \""
          + Sysdata.class.getName() + "\"");
    }
  }

  /** The trigger "GEOR$table$column" that registers the rasters of a column. */
  public static class Sysdata implements Trigger {
    private String owner, table, column;
    private int index;

    public void init(Connection conn, String schema, String trigger, String table, boolean before, int type)
        throws SQLException {
      owner = schema;
      this.table = table;
      column = trigger.substring(trigger.lastIndexOf('$') + 1);
      try (PreparedStatement ps = conn.prepareStatement("SELECT ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS"
          + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
        ps.setString(1, schema);
        ps.setString(2, table);
        ps.setString(3, column);
        ResultSet rs = ps.executeQuery();
        if (!rs.next())
          throw new SQLException("no raster column " + column + " in " + table);
        index = rs.getInt(1) - 1;
      }
    }

    public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
      STRUCT o = oldRow == null ? null : value(oldRow[index]), n = newRow == null ? null : value(newRow[index]);
      if (o != null)
        update(conn, "DELETE FROM MDSYS.SDO_GEOR_SYSDATA_TABLE WHERE OWNER = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?"
               + " AND RDT_TABLE_NAME = ? AND RASTER_ID = ?", o);
      if (n != null)
        update(conn, "INSERT INTO MDSYS.SDO_GEOR_SYSDATA_TABLE (OWNER, TABLE_NAME, COLUMN_NAME, RDT_TABLE_NAME,"
               + " RASTER_ID) VALUES (?, ?, ?, ?, ?)", n);
    }

    private void update(Connection conn, String sql, STRUCT geor) throws SQLException {
      try (PreparedStatement ps = conn.prepareStatement(sql)) {
        ps.setString(1, owner);
        ps.setString(2, table);
        ps.setString(3, column);
        ps.setString(4, text(geor, "RASTERDATATABLE").toUpperCase());
        ps.setBigDecimal(5, number(geor, "RASTERID"));
        ps.executeUpdate();
      }
    }

    /** Trigger rows carry object values serialized. */
    private static STRUCT value(Object v) throws SQLException {
      if (v instanceof byte[])
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) v))) {
          v = in.readObject();
        } catch (Exception e) {
          throw new SQLException("cannot read the raster object", e);
        }
      return (STRUCT) v;
    }
  }
}
