/*
 * Maps int keys to objects through a HashMap with boxed Integer keys; every method locks the
 * instance, so threads sharing one table see consistent results.
 */
package oracle.sdovis.util;

import java.util.HashMap;

/**
 * A table keyed by int values.
 */
public class IntHashtable
{
  private HashMap<Integer, Object> map;

  public IntHashtable(int capacity)
  {
    map = new HashMap<Integer, Object>(capacity);
  }

  public synchronized Object get(int key)
  {
    return map.get(key);
  }

  public synchronized Object put(int key, Object value)
  {
    // Returns the value the key held before, or null when it held none.
    return map.put(key, value);
  }

  public synchronized Object remove(int key)
  {
    return map.remove(key);
  }

  public synchronized void clear()
  {
    map.clear();
  }

  public synchronized int size()
  {
    return map.size();
  }
}
