package oracle.sdovis;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;

/**
 * Per-data-source cache of basemap definitions read from USER_SDO_MAPS. Keys are upper-cased, so
 * lookups ignore case. A basemap added with addBasemapToEditedList shadows the cached one until it
 * is removed from that list.
 */
public class DBBasemapCache {

    private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

    /* data-source name of this cache */
    protected String dsName;
    /* hashtable to cache base maps.
     * The key to base map is in upper case.
     * The value is a base cache entry.
     */
    protected Hashtable basemaps = null;
    /* max cache size. # of basemap definitions to cache */
    protected int maxSize = 9999;
    /* the loader to load basemaps from the USER_SDO_MAPS table */
    private MapTable mapTable;
    /* a hashtable for temporary Base Map objects.
     * If a basemap is in the editedBasemaps list, it will override the
     * cached one.
     */
    private Hashtable editedBasemaps = null;

    public DBBasemapCache(String dsn) {
        dsName = dsn;
        basemaps = new Hashtable(17);

        try {
            // If the table loader cannot be created, construction fails with
            // IllegalArgumentException.
            mapTable = new MapTable(dsName, "USER_SDO_MAPS");
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new IllegalArgumentException("cannot create a basemap table.");
        }
    }

    public String getDataSourceName() {
        return dsName;
    }

    /**
     * Lookup order is edited list, then cache, then table. A null result from the table is not
     * cached, so a missing basemap is queried again on every call. Load errors are logged and
     * return null. Synchronized, so only one thread at a time reaches the table through this
     * method.
     */
    public synchronized BaseMap getOrLoadBasemap(String basemap) {
        // A null name throws NullPointerException here.
        basemap = basemap.toUpperCase();
        BaseMap tmp = null;

        if (editedBasemaps != null) {
            tmp = (BaseMap) editedBasemaps.get(basemap);
            if (tmp != null)
                return tmp;
        }

        CacheEntry cen = (CacheEntry) basemaps.get(basemap);
        if (cen != null) {
            // Refreshes the entry's last-use time on every hit.
            cen.mark();
            return cen.basemap;
        }

        tmp = null;

        try {
            tmp = mapTable.loadBasemapDefinition(basemap);
            if (tmp != null)
                putBasemapDefinition(basemap, tmp);

            return tmp;
        } catch (Exception e) {
            log.log(Level.SEVERE, "[datasource:" + dsName +
                "] cannot load basemap " + basemap, e);
             return null;
        }
    }

    /**
     * Same lookup as getOrLoadBasemap without the table step; null means the name is neither
     * edited nor cached.
     */
    public BaseMap getBasemap(String basemap)
    {
        basemap = basemap.toUpperCase();
        BaseMap tmp = null;

        if (editedBasemaps != null) {
            tmp = (BaseMap) editedBasemaps.get(basemap);
            if (tmp != null)
                return tmp;
        }

        CacheEntry cen = (CacheEntry) basemaps.get(basemap);
        if (cen != null) {
            cen.mark();
            return cen.basemap;
        }

        return null;
    }

    public void putBasemapDefinition(String basemap, BaseMap bmdef)
    {
        basemap = basemap.toUpperCase();

        // check if we need to purge the cache
        if (basemaps.size() > maxSize)
            purge();

        CacheEntry cen = new CacheEntry(bmdef);
        // Replaces any entry of the same name, with a fresh timestamp.
        basemaps.put(basemap, cen);
    }

    /* remove a basemap definition entry from the cache */
    public void remove(String basemap)
    {
        basemap = basemap.toUpperCase();
        basemaps.remove(basemap);
    }

    /* remove all cache entries */
    public void removeAll()
    {
        basemaps.clear();
    }

    /* called when the cache is full; currently removes nothing */
    private void purge()
    {
    }

    /**
     * Returns false and stores nothing when either argument is null. The edited table is created
     * on first use.
     */
    public boolean addBasemapToEditedList(String basemap, BaseMap bm) {
        if (basemap == null || bm == null)
            return false;

        if (editedBasemaps == null)
            editedBasemaps = new Hashtable();

        editedBasemaps.put(basemap.toUpperCase(), bm);

        return true;
    }

    /**
     * Returns true even when no entry of that name existed.
     */
    public boolean removeBasemapFromEditedList(String basemap) {
        if (basemap == null || editedBasemaps == null)
            return false;

        editedBasemaps.remove(basemap.toUpperCase());

        return true;
    }

    public void clearBasemapEditedList() {
        if (editedBasemaps != null)
            editedBasemaps.clear();
    }

    public String[] getCachedBasemapNames()
    {
        if (basemaps == null)
            return new String[0];

        String[] retval = new String[basemaps.size()];
        int i = 0;
        // Hashtable key order is unspecified, so the names come back in no particular order.
        for (Enumeration e = basemaps.keys(); e.hasMoreElements(); ) {
            retval[i++] = (String)e.nextElement();
        }

        return retval;
    }

    /* inner class to define entries in basemap cache */
    static class CacheEntry
    {
        BaseMap basemap;
        long lastUsed;

        public CacheEntry(BaseMap tdef)
        {
            basemap = tdef;
            lastUsed = System.currentTimeMillis();
        }
        public void mark()
        {
            lastUsed = System.currentTimeMillis();
        }
    }
}
