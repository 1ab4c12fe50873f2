package oracle.lbs.foi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import oracle.lbs.mapserver.core.OMSException;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;

/**
 * The measuring requests of the FOI server (getlength, getarea), answered by the data source's
 * database: the length or area of a geometry in a unit (e.g. KM, MILE, SQ_KM), after converting
 * it to longitude/latitude (8307) if toGeodetic is asked, so that a projected geometry is
 * measured on the earth rather than on the map.
 */
public class UtilRequestHandler {
  private static final int GEODETIC_SRID = 8307;

  public static double getLength(JGeometry geom, String ds, String unit, boolean toGeodetic) throws OMSException {
    return measure("SDO_LENGTH", geom, ds, unit, toGeodetic);
  }

  public static double getArea(JGeometry geom, String ds, String unit, boolean toGeodetic) throws OMSException {
    return measure("SDO_AREA", geom, ds, unit, toGeodetic);
  }

  private static double measure(String function, JGeometry geom, String ds, String unit, boolean toGeodetic)
      throws OMSException {
    if (geom == null)
      throw new OMSException("No geometry (figord) given.");
    boolean transform = toGeodetic && geom.getSRID() > 0 && !Util.isGeodetic(geom.getSRID());
    String sql = "SELECT SDO_GEOM." + function + "("
        + (transform ? "SDO_CS.TRANSFORM(?, " + GEODETIC_SRID + ")" : "?") + ", 0.05, ?) FROM DUAL";
    Connection con = null;
    try {
      con = DSUtil.getDBConnection(ds, null);
      try (PreparedStatement ps = con.prepareStatement(sql)) {
        ps.setObject(1, JGeometry.store(geom, con, Util.createDBGeomDescriptors(con)));
        if (unit == null || unit.trim().length() == 0)
          ps.setNull(2, Types.VARCHAR);
        else
          ps.setString(2, "unit=" + unit.trim());
        try (ResultSet rs = ps.executeQuery()) {
          rs.next();
          return rs.getDouble(1);
        }
      }
    } catch (Exception e) {
      throw new OMSException("Cannot compute " + function + " of the geometry.", e);
    } finally {
      if (con != null)
        DSUtil.closeDBConnection(con, ds);
    }
  }
}
