package oracle.spatial.network.lod;

import java.util.LinkedHashSet;

/**
 * A set of ids (Long) in the order they were added.
 */
public class OrderedLongSet extends LinkedHashSet<Long> {
}
