package oracle.sdovis.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A spatial condition on the geometry column of a theme's table, as SQL with
 * bind parameters.
 */
public abstract class SpatialOp
{
  protected String dataSource;
  protected String geomColumn;

  protected SpatialOp(String dataSource, String geomColumn)
  {
    this.dataSource = dataSource;
    this.geomColumn = geomColumn;
  }

  public String getGeomColumn() { return geomColumn; }

  /** the condition on the given geometry column expression (the own column if null) */
  public abstract String getSQL(String geomExpr);

  /** binds the condition's parameters from the index on; returns the next index */
  public abstract int bind(Connection conn, PreparedStatement ps, int index) throws SQLException;
}
