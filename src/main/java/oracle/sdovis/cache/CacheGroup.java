package oracle.sdovis.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.sdovis.CacheMgr2;

/**
 * A group of cached objects (the geometries of one theme), least recently
 * used first. The sizes count against the cache manager's limit; a pinned
 * group is never trimmed, and filling it beyond the limit fails.
 */
public class CacheGroup
{
  private final String name;
  private final boolean pinned;
  private final LinkedHashMap entries = new LinkedHashMap(256, 0.75f, true);
  private final LinkedHashMap sizes = new LinkedHashMap();
  private long size;

  public CacheGroup(String name, boolean pinned)
  {
    this.name = name;
    this.pinned = pinned;
  }

  public String getName() { return name; }

  public boolean isPinned() { return pinned; }

  public synchronized Object get(String key)
  {
    return entries.get(key);
  }

  public void put(String key, Object value, int objSize)
  {
    long delta;
    synchronized (this)
    {
      delta = objSize - drop(key);
      entries.put(key, value);
      sizes.put(key, Integer.valueOf(objSize));
      size += objSize;
    }
    CacheMgr2.added(this, delta);
  }

  public void remove(String key)
  {
    long s;
    synchronized (this)
    {
      s = drop(key);
    }
    CacheMgr2.added(null, -s);
  }

  private long drop(String key)
  {
    if (entries.remove(key) == null)
      return 0;
    int s = ((Integer) sizes.remove(key)).intValue();
    size -= s;
    return s;
  }

  /** drops least recently used entries until at least the given number of bytes is freed */
  public synchronized long trim(long bytes)
  {
    long freed = 0;
    for (Iterator it = entries.entrySet().iterator(); it.hasNext() && freed < bytes; )
    {
      Object k = ((Map.Entry) it.next()).getKey();
      int s = ((Integer) sizes.remove(k)).intValue();
      it.remove();
      freed += s;
    }
    size -= freed;
    return freed;
  }

  public synchronized long getSize() { return size; }

  public synchronized int getCount() { return entries.size(); }

  public synchronized void clear()
  {
    entries.clear();
    sizes.clear();
    size = 0;
  }
}
