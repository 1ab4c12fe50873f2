package oracle.lbs.mapcache.cache;

import java.util.Hashtable;

/**
 * The tiles being fetched, by zoom level and mesh code, so that a tile is fetched once while
 * other requests for it wait; and the flag that tells the fetchers to stop.
 */
public class SynchronizedTileTable
{
  private Hashtable tiles;
  private volatile boolean stop = false;

  public SynchronizedTileTable(int capacity)
  {
    tiles = new Hashtable(capacity);
  }

  private static String key(int level, String meshCode)
  {
    return level + ":" + meshCode;
  }

  /** The tile already being fetched, or null after adding this one. */
  public synchronized Tile getAndAdd(Tile tile)
  {
    String k = key(tile.getZoomLevel(), tile.getMeshCodeStr());
    Tile t = (Tile) tiles.get(k);
    if (t == null)
      tiles.put(k, tile);
    return t;
  }

  public synchronized void add(Tile tile)
  {
    tiles.put(key(tile.getZoomLevel(), tile.getMeshCodeStr()), tile);
  }

  /** Removes the tile (not another one under its key). */
  public synchronized void remove(Tile tile)
  {
    String k = key(tile.getZoomLevel(), tile.getMeshCodeStr());
    if (tiles.get(k) == tile)
      tiles.remove(k);
  }

  public synchronized Tile get(int level, String meshCode)
  {
    return (Tile) tiles.get(key(level, meshCode));
  }

  public boolean shouldStopFetchers()
  {
    return stop;
  }

  public void stopAllFetchers()
  {
    stop = true;
  }
}
