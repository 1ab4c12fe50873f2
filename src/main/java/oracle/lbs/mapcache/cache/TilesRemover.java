/*
 * Daemon thread that trims a cache's tile files on disk. It gathers files under the numeric
 * zoom-level folders of cacheRoot, sorts them oldest-modified first and deletes them until
 * cache.getTotalCacheSize() is at most the target, reporting each deletion through
 * changeCacheSize. cache.clearTilesRemover runs at the end even when the run throws.
 */
package oracle.lbs.mapcache.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;

/**
 * Deletes the least recently written tiles of a layer until its tiles take no more than 90% of
 * max_cache_size.
 */
public class TilesRemover extends Thread
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  private MapCache cache;

  public TilesRemover(MapCache cache)
  {
    this.cache = cache;
    setDaemon(true);
  }

  public void run()
  {
    try
    {
      // Dividing first keeps the product within range; the remainder is dropped, so 1005 gives
      // 900.
      long target = cache.config.maxCacheSize / 10 * 9;
      ArrayList files = new ArrayList();
      File[] levels = new File(cache.config.cacheRoot).listFiles();
      for (int i = 0; levels != null && i < levels.length; i++)
        if (levels[i].isDirectory() && levels[i].getName().matches("\\d+"))
          collect(levels[i], files);
      File[] tiles = (File[]) files.toArray(new File[files.size()]);
      // Modification times are read once and indexes sorted by them, so the order cannot shift
      // while files are deleted.
      long[] times = new long[tiles.length];
      Integer[] order = new Integer[tiles.length];
      for (int i = 0; i < tiles.length; i++)
      {
        times[i] = tiles[i].lastModified();
        order[i] = i;
      }
      Arrays.sort(order, (a, b) -> Long.compare(times[a], times[b]));
      // The +1 skips the separator after cacheRoot, so root/12/a/b_1.png leaves 12/a/b_1.png,
      // whose first folder is level 12.
      int root = new File(cache.config.cacheRoot).getAbsolutePath().length() + 1;
      for (int i = 0; i < order.length && cache.getTotalCacheSize() > target; i++)
      {
        File f = tiles[order[i]];
        String level = f.getAbsolutePath().substring(root);
        // The size is read before deleting, and the cache totals change only when the delete
        // succeeds.
        long size = f.length();
        if (f.delete())
          cache.changeCacheSize(Integer.parseInt(level.substring(0, level.indexOf(File.separator))), -size, -1);
      }
      log.info("Tiles of " + cache.config.mapSourceName + " removed down to " + cache.getTotalCacheSize() + " bytes.");
    }
    finally
    {
      cache.clearTilesRemover();
    }
  }

  /** The tile files (not size.log or offline images) under the folder. */
  private static void collect(File dir, ArrayList files)
  {
    // Recurses into subfolders and takes only names containing '_' as tiles.
    File[] l = dir.listFiles();
    for (int i = 0; l != null && i < l.length; i++)
      if (l[i].isDirectory())
        collect(l[i], files);
      else if (l[i].getName().indexOf('_') >= 0)
        files.add(l[i]);
  }
}
