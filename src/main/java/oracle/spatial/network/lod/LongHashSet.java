/*
 * Wraps a HashSet of Long so callers work with primitive long ids.
 */
package oracle.spatial.network.lod;

import java.util.HashSet;

/**
 * A set of long ids.
 */
public class LongHashSet {
    private final HashSet<Long> set;

    public LongHashSet(int initialCapacity) {
        set = new HashSet<Long>(initialCapacity);
    }

    /**
     * Returns false when the id is already present, and the set stays unchanged.
     */
    public boolean add(long id) {
        return set.add(id);
    }

    public boolean remove(long id) {
        return set.remove(id);
    }

    /**
     * Unboxes into a new array, in the HashSet's unspecified iteration order.
     */
    public long[] toArray() {
        long[] ids = new long[set.size()];
        int i = 0;
        for (Long id : set)
            ids[i++] = id;
        return ids;
    }
}
