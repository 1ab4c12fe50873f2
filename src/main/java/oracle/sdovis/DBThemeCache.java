package oracle.sdovis;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.theme.ThemeDefinition;

/**
 * Per-data-source cache of theme definitions read from USER_SDO_THEMES. Keys are upper-cased, and
 * a theme added with addThemeToEditedList shadows the cached one until it is removed from that
 * list.
 */
public class DBThemeCache {

    private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

    /* data-source name of this cache */
    protected String dsName;
    /* hashtable to cache themes.
     * The key to theme definition is in upper case.
     * The value is a theme cache entry.
     */
    protected Hashtable themes = null;
    /* max cache size. # of theme definitions to cache */
    protected int maxSize;
    /* the loader to load themes from the USER_SDO_THEMES table */
    private ThemeTable themeTable;
    /* a hashtable for temporary ThemeDefinition objects.
     * If a theme is in the editedThemes list, it will override the
     * cached one.
     */
    private Hashtable editedThemes = null;

    public DBThemeCache(String dsn, int dim) {
        dsName = dsn;
        // putThemeDefinition calls purge once the cache holds more than this many entries.
        maxSize = dim;
        themes = new Hashtable(37);

        try {
            themeTable = new ThemeTable(dsName, "USER_SDO_THEMES");
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new IllegalArgumentException("cannot create a theme table.");
        }
    }

    public String getDataSourceName() {
        return dsName;
    }

    /**
     * Lookup order is edited list, then cache, then table. Whatever the table returns is cached,
     * including null, so later lookups of that name return null without querying again until
     * remove or removeAll. Synchronized, so only one thread at a time reaches the table through
     * this method.
     */
    public synchronized ThemeDefinition getOrLoadThemeDefinition(String theme) {
        theme = theme.toUpperCase();
        ThemeDefinition tmp = null;

        if (editedThemes != null) {
            tmp = (ThemeDefinition) editedThemes.get(theme);
            if (tmp != null)
                return tmp;
        }

        CacheEntry cen = (CacheEntry) themes.get(theme);
        if (cen != null) {
            cen.mark();
            return cen.themeDef;
        }

        tmp = null;

        try {
            tmp = themeTable.getThemeDefinition(theme);

            putThemeDefinition(theme, tmp);

            return tmp;
        } catch (Exception e) {
            // Only the theme name is logged, not the exception.
            log.severe("[datasource:" + dsName +
                "] cannot load theme " + theme);

            return null;
        }
    }

    /**
     * Same lookup as getOrLoadThemeDefinition without the table step; null means not edited and
     * not cached, or cached as null.
     */
    public ThemeDefinition getThemeDefinition(String theme)
    {
        theme = theme.toUpperCase();
        ThemeDefinition tmp = null;

        if (editedThemes != null) {
            tmp = (ThemeDefinition) editedThemes.get(theme);
            if (tmp != null)
                return tmp;
        }

        CacheEntry cen = (CacheEntry) themes.get(theme);
        if (cen != null) {
            cen.mark();
            return cen.themeDef;
        }

        return null;
    }

    public void putThemeDefinition(String theme, ThemeDefinition tdef)
    {
        theme = theme.toUpperCase();

        // check if we need to purge the cache
        if (themes.size() > maxSize)
            purge();

        CacheEntry cen = new CacheEntry(tdef);
        // Replaces any entry of the same name, with a fresh timestamp.
        themes.put(theme, cen);
    }

    /* remove a theme definition entry from the cache */
    public void remove(String theme)
    {
        theme = theme.toUpperCase();
        themes.remove(theme);
    }

    /* remove all cache entries */
    public void removeAll()
    {
        themes.clear();
    }

    /* called when the cache is full; currently removes nothing */
    private void purge()
    {
    }

    /**
     * Returns false and stores nothing when either argument is null. The edited table is created
     * on first use.
     */
    public boolean addThemeToEditedList(String theme, ThemeDefinition tdef) {
        if (theme == null || tdef == null)
            return false;

        if (editedThemes == null)
            editedThemes = new Hashtable();

        editedThemes.put(theme.toUpperCase(), tdef);

        return true;
    }

    /**
     * Returns true even when no entry of that name existed.
     */
    public boolean removeThemeFromEditedList(String theme) {
        if (theme == null || editedThemes == null)
            return false;

        editedThemes.remove(theme.toUpperCase());

        return true;
    }

    public void clearThemeEditedList() {
        if (editedThemes != null)
            editedThemes.clear();
    }

    public String[] getCachedThemeNames()
    {
        if (themes == null)
            return new String[0];

        synchronized (themes) {
            String[] retval = new String[themes.size()];
            int i = 0;
            // Hashtable key order is unspecified, so the names come back in no particular order.
            for (Enumeration e = themes.keys(); e.hasMoreElements(); ) {
                retval[i++] = (String)e.nextElement();
            }

            return retval;
        }
    }

    /* inner class to define entries in theme cache */
    static class CacheEntry
    {
        ThemeDefinition themeDef;
        long lastUsed;

        public CacheEntry(ThemeDefinition tdef)
        {
            themeDef = tdef;
            lastUsed = System.currentTimeMillis();
        }
        public void mark()
        {
            lastUsed = System.currentTimeMillis();
        }
    }
}
