/*
 * A HashMap with Long keys that can also return its keys as a primitive array.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A map keyed by long ids.
 */
public class LongHashMap<V> extends HashMap<Long, V> {
    public LongHashMap() {
    }

    public LongHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public LongHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Unboxes each key into a new array. The order follows the HashMap's iteration and is
     * unspecified.
     */
    public long[] keys() {
        long[] keys = new long[size()];
        int i = 0;
        for (Long key : keySet())
            keys[i++] = key;
        return keys;
    }

    /**
     * Iterates the live values view, so removing through the iterator removes the entry from the
     * map.
     */
    public Iterator<V> valuesIterator() {
        return values().iterator();
    }
}
