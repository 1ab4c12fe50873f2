package oracle.sdovis.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The primary filter of the geometries against a query window (an optimized
 * rectangle), optionally leaving out geometries smaller than a resolution.
 */
public class SDOBoxFilter extends SpatialOp
{
  private double xl, yl, xh, yh;
  private int srid;
  private double minResolution;

  public SDOBoxFilter(String dataSource, String geomColumn)
  {
    super(dataSource, geomColumn);
  }

  public void setFilterBox(double xl, double yl, double xh, double yh, int srid)
  {
    this.xl = xl;
    this.yl = yl;
    this.xh = xh;
    this.yh = yh;
    this.srid = srid;
  }

  /** geometries smaller than this (in the data's units) are left out */
  public void setMinResoultion(double r)
  {
    minResolution = r;
  }

  public String getSQL(String geomExpr)
  {
    return "MDSYS.SDO_FILTER(" + (geomExpr != null ? geomExpr : geomColumn) +
      ", MDSYS.SDO_GEOMETRY(2003, ?, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3), " +
      "MDSYS.SDO_ORDINATE_ARRAY(?,?,?,?)), ?) = 'TRUE'";
  }

  public int bind(Connection conn, PreparedStatement ps, int i) throws SQLException
  {
    if (srid > 0)
      ps.setInt(i++, srid);
    else
      ps.setNull(i++, Types.INTEGER);
    ps.setDouble(i++, xl);
    ps.setDouble(i++, yl);
    ps.setDouble(i++, xh);
    ps.setDouble(i++, yh);
    ps.setString(i++, (minResolution > 0 ? "min_resolution=" + minResolution + " " : "") +
                      "querytype=WINDOW");
    return i;
  }
}
