package oracle.sdovis.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sdovis.JSDOGeometry;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * Reads spatial object values from the current row of a result set.
 */
public class JDBCUtil
{
  /** The object value of the column as STRUCT, null for SQL NULL. */
  public static STRUCT getOracleSTRUCT(ResultSet rs, int col) throws SQLException
  {
    Object o = rs.getObject(col);
    if (o == null || o instanceof STRUCT)
      return (STRUCT) o;
    throw new SQLException("column " + col + " is not an object type: " + o.getClass().getName());
  }

  /**
   * The SDO_GEOMETRY of the column, null for SQL NULL. The fast unpickler reads the same
   * object value here, so both modes give the same geometry.
   */
  public static JSDOGeometry loadGeometry(ResultSet rs, int col, boolean fastUnpickle)
    throws SQLException
  {
    STRUCT st = getOracleSTRUCT(rs, col);
    if (st == null)
      return null;
    return JSDOGeometry.recast(JGeometry.load(st));
  }
}
