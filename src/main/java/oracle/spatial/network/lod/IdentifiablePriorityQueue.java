package oracle.spatial.network.lod;

/**
 * A priority queue whose elements can be found and replaced by id.
 */
interface IdentifiablePriorityQueue extends PriorityQueue {
    public Identifiable getElement(long id);

    /** Puts an element in the place of the queued one with its id, which it must not exceed. */
    public Identifiable replaceElement(long id, Identifiable element);

    public interface Identifiable extends Comparable {
        public long getId();
    }
}
