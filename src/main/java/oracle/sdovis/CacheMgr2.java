package oracle.sdovis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.cache.CacheGroup;

/**
 * The in-memory cache of theme geometries: groups of cached geometries by
 * sub-region (one per database schema) and group name (one per theme and
 * SRID), kept within a maximum size (max_cache_size, in MB).
 */
public class CacheMgr2
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private static final Hashtable groups = new Hashtable();
  private static long maxSize = 64L * 1024 * 1024;
  private static long currentSize;
  private static boolean reportStats;
  private static boolean ready = true;

  /** sets the maximum cache size in MB */
  public static void setMaxCacheSize(int mb)
  {
    maxSize = (long) mb * 1024 * 1024;
    ready = true;
  }

  public static long getMaxCacheSize() { return maxSize; }

  /** the bytes now used by cached geometries */
  public static synchronized long getCurrentSize() { return currentSize; }

  public static void setReportStats(boolean b) { reportStats = b; }

  public static boolean isReady() { return ready && maxSize > 0; }

  /** the sub-region of a connection: its database and schema */
  public static String getSubRegionName(Connection conn) throws SQLException
  {
    DatabaseMetaData md = conn.getMetaData();
    return (md.getURL() + "#" + md.getUserName()).toUpperCase();
  }

  private static String key(String subRegion, String group)
  {
    return subRegion + "/" + group;
  }

  public static CacheGroup getGroup(String subRegion, String group)
  {
    return group == null ? null : (CacheGroup) groups.get(key(subRegion, group));
  }

  /** creates the group unless it exists; a preloaded group is pinned */
  public static synchronized void createGeomGroup(String subRegion, String group, int type,
                                                  boolean preload)
  {
    if (group != null && getGroup(subRegion, group) == null)
      groups.put(key(subRegion, group), new CacheGroup(group, preload));
  }

  public static synchronized void removeGroup(String subRegion, String group)
  {
    CacheGroup g = group == null ? null : (CacheGroup) groups.remove(key(subRegion, group));
    if (g != null)
    {
      currentSize -= g.getSize();
      g.clear();
    }
  }

  /** removes the groups whose name ends with the given suffix (all themes of a data source) */
  public static synchronized void removeGroups(String suffix)
  {
    for (Iterator it = groups.values().iterator(); it.hasNext(); )
    {
      CacheGroup g = (CacheGroup) it.next();
      if (suffix == null || g.getName().toUpperCase().endsWith(suffix.toUpperCase()))
      {
        currentSize -= g.getSize();
        g.clear();
        it.remove();
      }
    }
  }

  /**
   * Counts bytes added to (or removed from) a group and trims the unpinned
   * groups when the cache is over its limit. A pinned group over the limit
   * raises OutOfMemoryError.
   */
  public static void added(CacheGroup g, long bytes)
  {
    synchronized (CacheMgr2.class)
    {
      currentSize += bytes;
      if (currentSize <= maxSize || bytes <= 0)
        return;
      long over = currentSize - maxSize + maxSize / 10;
      for (Iterator it = groups.values().iterator(); it.hasNext() && over > 0; )
      {
        CacheGroup o = (CacheGroup) it.next();
        if (!o.isPinned() && o != g)
        {
          long f = o.trim(over);
          currentSize -= f;
          over -= f;
        }
      }
      if (over > 0 && g != null && !g.isPinned())
      {
        long f = g.trim(over);
        currentSize -= f;
        over -= f;
      }
      if (reportStats)
        log.info("geometry cache: " + currentSize / 1024 + "KB of " + maxSize / 1024 + "KB used.");
      if (currentSize > maxSize && g != null && g.isPinned())
        throw new OutOfMemoryError("geometry cache limit reached");
    }
  }

  public static synchronized void destroy()
  {
    for (Iterator it = groups.values().iterator(); it.hasNext(); )
      ((CacheGroup) it.next()).clear();
    groups.clear();
    currentSize = 0;
  }
}
