/*
 * Builds an MDSYS.SDO_RELATE condition with two placeholders, and bind fills them in order: the
 * operation geometry, stored through the given connection, then the mask parameter.
 * setOperationGeometry needs to run before bind.
 */
package oracle.sdovis.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;

/**
 * The geometries in a spatial relation (mask: anyinteract, inside...) with a
 * given geometry.
 */
public class SDORelate extends SpatialOp
{
  private final String mask;
  private JGeometry geometry;

  public SDORelate(String dataSource, String geomColumn, String mask)
  {
    super(dataSource, geomColumn);
    this.mask = mask;
  }

  public void setOperationGeometry(JGeometry g)
  {
    geometry = g;
  }

  public String getSQL(String geomExpr)
  {
    return "MDSYS.SDO_RELATE(" + (geomExpr != null ? geomExpr : geomColumn) + ", ?, ?) = 'TRUE'";
  }

  public int bind(Connection conn, PreparedStatement ps, int i) throws SQLException
  {
    ps.setObject(i++, JGeometry.store(geometry, conn, Util.createDBGeomDescriptors(conn)));
    // The mask is upper-cased into the parameter string, so anyinteract becomes mask=ANYINTERACT.
    ps.setString(i++, "mask=" + mask.toUpperCase());
    return i;
  }
}
