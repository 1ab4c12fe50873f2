package oracle.spatial.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * Writes geometries as KML 2 geometry elements (Point, LineString, Polygon, MultiGeometry) in
 * longitude/latitude: a geometry of another coordinate system is first transformed to WGS 84
 * (SRID 8307) by the database, through the connection given to ExtendedKML2.setConnection.
 */
public class KML2
{
  public String to_KMLGeometry(JGeometry geom) throws SQLException
  {
    int srid = geom.getSRID();
    if (srid != 0 && srid != 8307 && srid != 4326)
    {
      Connection conn = ExtendedKML2.getConnection();
      if (conn == null)
        throw new SQLException("No connection to transform SRID " + srid + " to longitude/latitude");
      PreparedStatement ps = conn.prepareStatement("SELECT SDO_CS.TRANSFORM(?, ?) FROM DUAL");
      try
      {
        ps.setObject(1, JGeometry.store(geom, conn));
        ps.setInt(2, 8307);
        ResultSet rs = ps.executeQuery();
        rs.next();
        geom = JGeometry.load((STRUCT) rs.getObject(1));
      }
      finally
      {
        ps.close();
      }
    }
    return GML2.write(geom, true);
  }
}
