/*
 * Limits the number of concurrently running TileFetcher threads to the configured
 * concurrentThreads, creating a fresh fetcher for each tile and collecting failures they report.
 * getTileFetcher refuses a tile this pool is already handling, then blocks in
 * waitForFreeTileFetcher until a slot is free. Each fetcher's finish calls releaseTileFetcher,
 * which frees the slot and wakes waiters, and shutDown waits until none are active. An optional
 * delay spaces out the start of the first batch of fetchers.
 */
package oracle.lbs.mapcache.cache;

import java.util.ArrayList;
import java.util.logging.Logger;

import oracle.lbs.mapcache.admin.TileAdminTask;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapserver.core.OMSException;
import oracle.mapviewer.share.util.LogFactory;

public class TileFetcherPool
{
  private Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);

  int capacity = 1;
  int activeThreadCount = 0;

  CacheInstanceConfig cacheConfig = null;
  
  SynchronizedTileTable globalTilesBeingFetched = null;
  
  /**
   * Pool-local record of tiles in progress, used to refuse duplicates within this pool.
   */
  SynchronizedTileTable localTilesBeingFetched = new SynchronizedTileTable(10);

  OMSException exception = null;
  
  /**
   * Fetchers still running, kept so abort can interrupt them.
   */
  ArrayList usedFetchers = null;

  long initDelayTime = 0;
  long lastTileFetcherTime = 0;
  int tileBatchSize = 1;
  int delayedTiles = 0;

  public TileFetcherPool(CacheInstanceConfig cacheConfig, SynchronizedTileTable tilesBeingFetched)
  {
    this.cacheConfig = cacheConfig;
    this.capacity = this.cacheConfig.concurrentThreads;
    
    usedFetchers = new ArrayList(capacity);
    
    this.globalTilesBeingFetched = tilesBeingFetched;
  }

  /**
   * Returns null when the tile is already being fetched by this pool; callers must handle that.
   * The tile is registered before waiting so duplicates are refused during the wait.
   */
  public TileFetcher getTileFetcher(Tile tile, boolean fetch, boolean skipDelay, TileAdminTask task)
  {
    synchronized (this)
    {
      if (localTilesBeingFetched.get(tile.getZoomLevel(), tile.getMeshCodeStr()) != null)
        return null;

      localTilesBeingFetched.add(tile);
    }
    return waitForFreeTileFetcher(tile, fetch, skipDelay, task);
  }

  public synchronized void releaseTileFetcher(TileFetcher fetcher, Tile tile)
  {
    localTilesBeingFetched.remove(tile);
    
    activeThreadCount--;
    
    // remove the fetcher
    for (int i = 0; i < usedFetchers.size(); i++)
    {
      if ((TileFetcher)usedFetchers.get(i) == fetcher)
      {
        usedFetchers.remove(i);
        break;
      }
    }
    
    notifyAll();
  }

  public void abort()
  {
    synchronized (this)
    {
      for (int i = 0; i < usedFetchers.size(); i++)
        ((TileFetcher)usedFetchers.get(i)).interrupt();
      
      usedFetchers.clear();
    }
  }

  /**
   * Stops waiting as soon as any fetcher reports an exception, and rethrows it.
   */
  public synchronized void shutDown() throws OMSException
  {
    while(activeThreadCount > 0 && exception == null)
    {
      try
      {
        wait();  // wait for each active tile fetcher to finish
      }catch(InterruptedException e){}
    }

    if(exception != null)
      throw exception;
  }
  
  public synchronized void setException(OMSException e)
  {
    exception = e;
    notifyAll();
  }
  
  public void setInitDelay(long delay, int tileBatchSize)
  {
    initDelayTime = delay;
    this.tileBatchSize = tileBatchSize;
    this.delayedTiles = 0;
  }
  
  private synchronized TileFetcher waitForFreeTileFetcher(Tile tile,
      boolean fetch, boolean skipDelay, TileAdminTask task)
  {
    log.finest("TileFectherPool capacity:"  + capacity + ", active TileFetcher:" + activeThreadCount);
    // wait for free tile fetcher
    while(activeThreadCount >= capacity)
    {
      log.finest("Wait for a free tile fetcher.");
      try
      {
        wait();
      }catch(InterruptedException e){}
    }

    // Delay example with 500 ms and batch size 3: the first tile starts at once because
    // lastTileFetcherTime is reset to 0; each following one waits until 500 ms after the previous
    // start; after three delayed tiles the delay is switched off.
    if (initDelayTime > 0 && !skipDelay)
    {
      if (delayedTiles == 0)
        lastTileFetcherTime = 0;
      if ((lastTileFetcherTime + initDelayTime) > System.currentTimeMillis())
      {
        try
        {
          long timeToDelay = lastTileFetcherTime + this.initDelayTime
              - System.currentTimeMillis();
          log.info("Delay tile fetcher for " + timeToDelay + " ms.");
          // wait releases the pool lock, so other fetchers may be released or obtained during the
          // delay.
          this.wait(timeToDelay);
        }
        catch(Exception e)
        {
        }
      }

      lastTileFetcherTime = System.currentTimeMillis();

      delayedTiles++;
      if (delayedTiles >= tileBatchSize)
        // stop delaying once the batch is done
        initDelayTime = 0;
    }

    // slots may have been taken while the delay released the lock
    while(activeThreadCount >= capacity)
    {
      try
      {
        wait();
      }catch(InterruptedException e){}
    }

    // increase the count of active tile fetcher
    activeThreadCount++;
    log.finest("Obtained a free tile feather. Active TileFetcher:" + activeThreadCount);

    // A new fetcher per tile; the caller must start it.
    TileFetcher freeFetcher = new TileFetcher(this, tile, cacheConfig, fetch, task);
    usedFetchers.add(freeFetcher);
    
    return freeFetcher;
  }
}
