package oracle.sdovis;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mapviewer.share.style.TruetypeFont;
import oracle.sdovis.style.Style;

/**
 * Per-data-source cache of styles and TrueType fonts. Keys are upper-cased. This base class only
 * holds what was put into it (a data source without a database); DBStyleCache loads missing
 * entries from the style tables.
 */
public class StyleCache
{
  /* data-source name of this cache */
  protected String dsName;
  /* max cache size: # of styles to cache */
  protected int maxSize;
  /* upper-case style name -> CacheEntry */
  protected Hashtable styles = new Hashtable(37);
  /* upper-case font name -> TruetypeFont */
  protected Hashtable ttFonts = new Hashtable();

  public StyleCache(String dsName, int maxSize)
  {
    this.dsName = dsName;
    this.maxSize = maxSize;
  }

  public String getDataSourceName()
  {
    return dsName;
  }

  /**
   * The cached style of that name (any case), or null.
   */
  public Style get(String key)
  {
    if (key == null)
      return null;
    CacheEntry ce = (CacheEntry)styles.get(key.toUpperCase());
    if (ce == null)
      return null;
    ce.mark();
    return ce.sty;
  }

  public TruetypeFont getFont(String key)
  {
    return (key == null) ? null : (TruetypeFont)ttFonts.get(key.toUpperCase());
  }

  /**
   * Caches the style under its name; when the cache is full the least recently used style
   * leaves it. A style whose model has no name yet takes the key as its name.
   */
  public synchronized void put(String key, Style s)
  {
    if (key == null || s == null)
      return;
    key = key.toUpperCase();
    if (styles.size() >= maxSize && !styles.containsKey(key))
      purge();
    if (s.getModel() != null && s.getModel().getName() == null)
      s.getModel().setName(key);
    styles.put(key, new CacheEntry(s));
  }

  public void putFont(String key, TruetypeFont font)
  {
    if (key != null && font != null)
      ttFonts.put(key.toUpperCase(), font);
  }

  public void remove(String key)
  {
    if (key != null)
      styles.remove(key.toUpperCase());
  }

  /* removes the least recently used entry */
  private void purge()
  {
    String oldest = null;
    long t = Long.MAX_VALUE;
    for (Enumeration e = styles.keys(); e.hasMoreElements(); )
    {
      String k = (String)e.nextElement();
      CacheEntry ce = (CacheEntry)styles.get(k);
      if (ce != null && ce.lastUsed < t)
      {
        t = ce.lastUsed;
        oldest = k;
      }
    }
    if (oldest != null)
      styles.remove(oldest);
  }

  /**
   * Without a style table the cache itself is the edited list: the style is put into it.
   */
  public boolean addStyleToEditedList(String styleName, Style s)
  {
    if (styleName == null || s == null)
      return false;
    put(styleName, s);
    return true;
  }

  public boolean removeStyleFromEditedList(String styleName)
  {
    if (styleName == null)
      return false;
    remove(styleName);
    return true;
  }

  public void clearStyleEditedList()
  {
    styles.clear();
  }

  /* entries of the style cache */
  protected static class CacheEntry
  {
    public Style sty;
    long lastUsed;

    public CacheEntry(Style s)
    {
      sty = s;
      mark();
    }

    public void mark()
    {
      lastUsed = System.nanoTime();
    }
  }
}
