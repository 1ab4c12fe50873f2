package oracle.sdovis;

import java.util.Hashtable;

import oracle.sdovis.util.IntHashtable;

/**
 * An SRS cache for the SpatialViewer.
 */
public class SRSCache {
  protected String        mDataSource;
  protected IntHashtable  geodeticSrids  = new IntHashtable(31);
  protected Hashtable     srsList = new Hashtable(41);

  /**
   * Constructs an SRS cache with the specified string as spatial context
   * descriptor.
   * @param sdc The spatial context descriptor string.
   */
  public SRSCache(String sdc) {
    mDataSource = sdc;
    // ID 0 always maps to a default SRS from construction, so a lookup of 0 finds an entry until
    // it is replaced.
    srsList.put(new Integer(0), new SRS());
  }

  /**
   * Returns whether the specified SRS ID identifies a geodetic SRS.
   * @param srid The SRS ID.
   * @return true (geodetic SRS) or false (otherwise).
   */
  public boolean isGeodetic(int srid) {
    return (geodeticSrids.get(srid) != null);
  }

  /**
   * Returns the specific SRS, given its SRS ID.
   * @param srid The SRS ID.
   * @return An SRS object.
   */
  public SRS get(int srid) {
    // Negative IDs return null without a table lookup.
    if (srid < 0) {
      return null;
    }

    return (SRS)srsList.get(new Integer(srid));
  }

  /**
   * Inserts the specific SRS, given its SRS ID.
   * @param srid The SRS ID.
   * @param srs The SRS to store.
   * @return The SRS previously stored under the ID, or null.
   */
  public SRS put(int srid, SRS srs) {
    // Hashtable rejects null, so a null srs throws NullPointerException rather than removing the
    // entry.
    return (SRS)srsList.put(new Integer(srid), srs);
  }
}
