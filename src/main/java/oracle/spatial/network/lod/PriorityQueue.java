package oracle.spatial.network.lod;

/**
 * A queue handing out its least element first.
 */
interface PriorityQueue {
    public void insert(Comparable item);

    /** The least element, removed; null when the queue is empty. */
    public Comparable deleteMin();

    public boolean isEmpty();
}
