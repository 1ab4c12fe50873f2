/*
 * Serves styles and TrueType fonts by upper-cased name. It tries, in order, the edited overrides
 * (for styles only), the inherited cache and finally the ALL_SDO_STYLES table, and puts each table
 * result back into the cache. Table reads are serialized on this object while cache reads are not,
 * and a DataException is logged and returned as null.
 */
package oracle.sdovis;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.style.TruetypeFont;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.style.AllStyleTable;
import oracle.sdovis.style.Style;

/**
 * Cache to store defined styles.
 * Styles and fonts are loaded from the ALL_SDO_STYLES table.
 */

public class DBStyleCache extends StyleCache {

    /* LOGGER */
    private static final Logger log = LogFactory.getLogger(
                                      LogFactory.LoggerEnum.SDOVIS);

    private AllStyleTable styleTable;
	/**
	 * Overrides added through addStyleToEditedList, keyed by upper-cased name; get returns these
	 * ahead of cached or stored styles.
	 */
	private Hashtable editedStyles = new Hashtable();

    public DBStyleCache(String dsn, int cSize) {
        super(dsn, cSize);

        try {
            styleTable = new AllStyleTable(dsn, "ALL_SDO_STYLES");
        } catch (SQLException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new IllegalArgumentException("cannot create a style table."); 
        } 
    }

    @Override
    public String getDataSourceName() {
        return dsName;
    }

    /**
     *  Retrieve the style.
     *
     *  @param  key  name of the style
     *  @return a style instance, or null if not found
     *
     */
    @Override
    public Style get(String key) {
        if (key == null)
            return null;

        // Upper-casing makes lookups case-insensitive and must match the keys used by put and by
        // the edited list.
        key = key.toUpperCase();

        if (editedStyles.size() > 0) {
            Style edited = (Style) editedStyles.get(key);
            if (edited != null)
                return edited;
        }

        CacheEntry ce = (CacheEntry) styles.get(key);
        if (ce != null) {
            ce.mark();
            return ce.sty;
        }

        Style style = null;

        // Only the table read holds the lock, so two threads that miss the same key can both query
        // the table and both put the result.
        try {
            synchronized (this) {
                style = styleTable.getStyleObject(key);
            }

            // A null result is not cached, so every later request for a missing style queries the
            // table again.
            if (style == null) {
                return null;
            } else {
                put(key, style);
                return style;
            }
        }
        catch (DataException e) {
            log.severe("[datasource:" + dsName + "] cannot load style " + key);
            return null;
        }
    }

    @Override
    public TruetypeFont getFont(String key) {
        if (key == null)
            return null;

        key = key.toUpperCase();

        TruetypeFont tt = (TruetypeFont) ttFonts.get(key);
        if (tt != null)
            return tt;

        try {
            synchronized (this) {
                tt = styleTable.getTTFont(key);
            }

            if (tt == null) {
                return null;
            } else {
                putFont(key, tt);
                return tt;
            }
        }
        catch (DataException e) {
            log.severe("[datasource:" + dsName + "] cannot load tt-font " + key);
            return null;
        }
    }

	@Override
	public boolean addStyleToEditedList(String styleName, Style s) {
		if (styleName == null || s == null) 
		    return false;

		editedStyles.put(styleName.toUpperCase(), s);

		return true;
	}

	@Override
	public boolean removeStyleFromEditedList(String styleName) {
		if (styleName == null)
			return false;
        else {
		    editedStyles.remove(styleName.toUpperCase());
		    // Returns true even when no override existed for the name.
		    return true;
        }
	}

	@Override
	public void clearStyleEditedList() {
		editedStyles.clear();
	}
}
