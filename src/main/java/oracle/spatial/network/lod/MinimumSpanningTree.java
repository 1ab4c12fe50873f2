package oracle.spatial.network.lod;

/**
 * A minimum cost spanning tree algorithm.
 */
public interface MinimumSpanningTree {
    /** The ids of the links of the tree. */
    public long[] minimumSpanningTree(int linkLevel) throws LODNetworkException;
}
