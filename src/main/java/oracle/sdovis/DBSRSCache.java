/*
 * Resolves spatial reference ids to SRS objects on demand. get checks the inherited srsList and,
 * on a miss, opens a connection; register then reads the WKT text from MDSYS.cs_srs, checks its
 * brackets and passes it to parseAndAdd. parseAndAdd classifies the text, extracts the spheroid
 * and the last UNIT clause, records new units in the shared SRSConstants tables and stores the
 * SRS. isGeodetic reads geodeticSrids, which loadGeodeticSrids fills at construction and
 * parseAndAdd extends. Load failures are logged and returned as null.
 */
package oracle.sdovis;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.Util;

/**
 * Cache to store SRS objects loaded from the database's MDSYS.CS_SRS table.
 */
public class DBSRSCache extends SRSCache {

    /* LOGGER */
    private static Logger log = LogFactory.getLogger(
                                    LogFactory.LoggerEnum.SDOVIS );

    /**
     * A failed connection or query is only logged, which leaves geodeticSrids empty until
     * parseAndAdd registers ids.
     */
    public DBSRSCache( String dsn ) {
        super(dsn);

        Connection conn = null;
        try {
            conn = DSUtil.getDBConnection( mDataSource, null );
            loadGeodeticSrids(conn);
        }
        catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
        finally {
            if (conn != null)
                try { conn.close(); } catch (Exception ex) { }
        }
    }

    @Override
    public SRS get( int srid ) {
        // Negative ids are rejected before any database work; id 0 is rejected later, in register.
        if (srid < 0)
            return null;

        SRS srs = (SRS)srsList.get( new Integer(srid) );
        if (srs != null)
            return srs;

        Connection conn = null;
        try {
            conn = DSUtil.getDBConnection( mDataSource, null );
            if (conn != null) {
                srs = register(srid, conn, mDataSource);
            }
            // srs stays null when no connection was obtained or register failed; the finally block
            // closes the connection in every case.
            return srs;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (conn != null)
                try { conn.close(); } catch (Exception ex) { }
        }
    }

    @Override
    public SRS put( int key, SRS newvalue ) {
        // Returns the SRS previously stored under key, or null; unlike get it does no loading.
        return (SRS) srsList.put( new Integer(key), newvalue );
    }

    private SRS register(int srid, Connection conn, String ds)
    {
        if (srid == 0)
            return null;

        Integer key = new Integer(srid);

        if (srsList.get(key) != null)
            return (SRS)srsList.get(key);

        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            if (log.isLoggable(Level.INFO))
                log.info("Loading SRS information from MDSYS.cs_srs "
                        + "(srid=" + srid + ").");

            pstmt = conn.prepareStatement(
                    "select wktext from MDSYS.cs_srs where srid=?");
            pstmt.setInt(1, srid);
            rset = pstmt.executeQuery();

            if (rset.next()) {
                String wkt = rset.getString(1);
                if (!isValidWKT(wkt)) {
                    throw new Exception("invalid wkt string found (srid="+
                            srid + ")");
                }

                // parseAndAdd may log and return without storing anything; in that case the lookup
                // below returns null.
                parseAndAdd(srid, wkt, ds);

                return (SRS)srsList.get(key);
            }
            else {
                log.severe("Not found in MDSYS.CS_SRS: " +
                        "srid= " + srid);
                return null;
            }
        }
        catch (Exception e) {
            log.severe("cannot register SRS with srid: " + srid);
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
        finally {
            try { if (rset != null) rset.close(); }
            catch (Exception ex) {}
            try { if (pstmt != null) pstmt.close(); }
            catch (Exception ex) {}
        }
    }

    private static String LSB = "[";
    private static String RSB = "]";

    /**
     * Checks only that the '[' and ']' counts match, not their nesting: "A[B[C]]" (2 and 2)
     * passes, "A[B" fails, and "]A[" also passes. Null counts as valid because parseAndAdd handles
     * it.
     */
    public static boolean isValidWKT( String wkt)
    {
        if (wkt == null)
            return true;

        int lsb = 0;
        int rsb = 0;

        for (int i=0; i<wkt.length(); i++) {
            char c = wkt.charAt(i);
            if (c == '[')
                lsb++;
            else if (c == ']')
                rsb++;
        }
        return (lsb == rsb);
    }

    private void parseAndAdd(int srid, String wkt, String ds)
    {
        // Empty or null text stores an SRS only for id 999999, built with no unit, factor 1.0 and
        // type 0; any other id stores nothing.
        if (wkt == null || wkt.length() == 0) {
            if (srid == 999999) {
                SRS srs = new SRS();
                srs.set(srid, null, 1.0, 0, null);
                if (srsList.get(new Integer(srid)) == null) {
                    if (log.isLoggable(Level.FINER))
                        log.finer("Registering srs " + srid);
                    srsList.put(new Integer(srid), srs);
                }
            }

            return;
        }

        SRS srs = new SRS(ds);
        int srsType = SRS.UNKNOWN;

        // PROJCS is tested first because projected WKT also contains a GEOGCS clause, so only text
        // with GEOGCS and no PROJCS is geodetic and added to geodeticSrids; text matching none of
        // the three stays UNKNOWN.
        String ucstr = wkt.toUpperCase();
        // check if its a projected coordinate system
        if (ucstr.indexOf("PROJCS") >= 0)
            srsType = SRS.PROJECTED;
        else if (ucstr.indexOf("GEOGCS") >= 0) {
            srsType = SRS.GEODETIC;
            geodeticSrids.put(srid, "");
        } else if (ucstr.indexOf("LOCAL_CS") >= 0)
            srsType = SRS.LOCAL;

        Spheroid ssph = extractSpheroidInfo(ucstr);

        // let's parse unit information
        int index = ucstr.lastIndexOf("UNIT");
        int pos1 = 0, pos2;
        String unit = null;
        double factor = 0;

        // index is the start of the last UNIT in the text, so for projected text the projected
        // unit wins over the unit inside its GEOGCS.
        if (index < 0) {
            log.severe("cannot find UNIT parameter in wkt.");
            return;
        }

        // Trace for UNIT ["Meter", 1.0]]: after upper-casing, "METER" is taken from between the
        // quotes that follow the '['. The text after the next ',' up to the next ']' is " 1.0",
        // which Double.valueOf parses to 1.0 because it ignores surrounding whitespace.
        try {
            // Each scan runs until it finds its character; if a '[', quote, ',' or ']' is missing,
            // charAt runs past the end and throws StringIndexOutOfBoundsException, which the outer
            // catch handles.
            while ( ucstr.charAt(index) != LSB.charAt(0) )
                index++;
            while ( ucstr.charAt(index) != '"' )
                index++;
            // now we are pointing to next char after the first double-quote
            pos1 = ++index;
            // set pos2 to point to the second double-quote
            pos2 = index;
            while ( ucstr.charAt(pos2) != '"' )
                pos2++;

            unit = ucstr.substring(pos1, pos2);
            if (unit == null || unit.length() == 0) {
                log.severe("no unit name.");
                return;
            }

            index = pos2;
            while ( ucstr.charAt(index) != ',' )
                index++;
            // point to the first digit of factor
            index += 1;
            pos1 = index;

            while (ucstr.charAt(index) != RSB.charAt(0))
                index++;
            pos2 = index;

            try {
                factor = Double.valueOf(ucstr.substring(pos1, pos2)).doubleValue();
            } catch (Exception e2) {
                log.severe("cannot parse unit conversion factor." );
                return;
            }
        } catch (Exception e1) {
            log.severe("error parsing UNIT parameter in wkt.");
            return;
        }

        // Geodetic units go to the angular table, all other types to the distance table, and only
        // when the name is absent, so the first factor seen for a unit name is the one kept.
        if (srsType == SRS.GEODETIC) {
            Hashtable angulars = SRSConstants.getAngularUnitList();
            if (angulars.get(unit) == null)
                angulars.put(unit, new Double(factor));
        }
        else {  // non-geodetic
            Hashtable distances = SRSConstants.getDistanceUnitList();
            if (distances.get(unit) == null)
                distances.put(unit, new Double(factor));
        }

        srs.set(srid, unit, factor, srsType, ssph);
        // An id that is already present is not replaced, so repeated loads keep the first stored
        // SRS.
        if (srsList.get(new Integer(srid)) == null) {
            if (log.isLoggable(Level.FINER))
                log.finer("Registering srs " + srid + ", " +
                        "isGeodetic=" + srs.isGeodetic() + ", " +
                        "unit=" + unit );

            srsList.put(new Integer(srid), srs);
        }
    }

    /**
     * Reads the name and the two numbers after SPHEROID inside a GEOGCS. For SPHEROID ["WGS 84",
     * 6378137, 298.257223563] the name is WGS 84, the first value is 6378137, and the second is
     * inverted to about 0.0033528. Any missing part or unparsable number logs a warning and
     * returns null.
     */
    private Spheroid extractSpheroidInfo(String wkt)
    {
        int i = wkt.indexOf("GEOGCS");
        if (i < 0)
            return null;

        i = wkt.indexOf("SPHEROID", i);
        if (i < 0)
            return null;

        try {
            i = wkt.indexOf("[", i);
            i = wkt.indexOf("\"", i);

            int j = wkt.indexOf("\"", i+1);
            String sph_name = wkt.substring(i+1, j);
            // now find a or f
            i = wkt.indexOf(",", j);
            j = wkt.indexOf("]", i);
            ArrayList af = Util.splitBy(wkt.substring(i+1, j), ", ");
            double sma = Double.parseDouble( (String)af.get(0) );
            double fl = 1.0 / Double.parseDouble((String) af.get(1));
            return new Spheroid(sph_name, sma, fl);
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    public void loadGeodeticSrids(Connection conn)
    {
        // Clears first, so ids added earlier by parseAndAdd are also dropped, and a failed query
        // leaves the set empty.
        geodeticSrids.clear();

        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            // The LIKE pattern matches only text that begins with GEOGCS, so projected systems,
            // whose GEOGCS is nested inside, are excluded.
            pstmt = conn.prepareStatement(
                    "SELECT srid FROM MDSYS.cs_srs where " +
                    "WKTEXT like 'GEOGCS%'");
            rset = pstmt.executeQuery();
            while (rset.next()) {
                geodeticSrids.put(rset.getInt(1), "");
            }

            if (log.isLoggable(Level.FINEST))
                log.finest("Number of geodetic srids loaded: " +
                        + geodeticSrids.size() + ".");
        } catch (Exception e) {
            if (log.isLoggable(Level.FINEST))
                log.finest("falling to fetch geodetic srids.");

            log.log(Level.WARNING, e.getMessage(), e);
        } finally {
            try {
                if (rset != null)
                    rset.close();
            } catch (Exception ex) {
            }
            try {
                if (pstmt != null)
                    pstmt.close();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean isGeodetic(int srid) {
        // Answers only from geodeticSrids and never loads, so an id missed by the startup query
        // and not yet parsed reports false.
        return (geodeticSrids.get(srid) != null);
    }
}
