package oracle.spatial.network.lod;

/**
 * Defines a k-shortest path analysis capability for networks. Given a start and
 * end nodes, the k-shortest path finds the k shortest paths between these two
 * nodes in the network.
 * 
 */
public interface KShortestPaths
{
    /**
     * Finds the shortest paths between the input start and end nodes.
     * 
     * @param startNodeId ID of the start node.
     * @param endNodeId ID of the end node.
     * @param k The number of shortest paths to generate.
     * @param constraints User defined compound cost and goal node constraint. This is used to narrow down the shortest paths 
     * generated between the start and the end nodes. If constraint is null, no such constraints will be considered.
     * @return The generated paths.
     * @throws LODNetworkException
     */
    LogicalPath[] kShortestPaths(long startNodeId, long endNodeId, int k, LODNetworkConstraint constraints) throws LODNetworkException;

    
    /**
     * Assigns a link level selector instance to determine the level in expanding the network
     * around the given node. This enables dynamic selection of level during expansion rather 
     * than using a static level number.
     * @param linkLevelSelector An instance of LinkLevelSelector.
     */
    void setLinkLevelSelector(LinkLevelSelector linkLevelSelector);
}
