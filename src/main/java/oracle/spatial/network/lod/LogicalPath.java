package oracle.spatial.network.lod;

/**
 * A path with the ids of all its links and nodes.
 */
public interface LogicalPath extends LogicalLightPath {
    public long[] getLinkIds();

    public long[] getNodeIds();

    /** Extends this path by a path starting at its end node; returns this path. */
    public LogicalPath append(LogicalPath path);

    /** Extends this path by a path ending at its start node; returns this path. */
    public LogicalPath prepend(LogicalPath path);
}
