package oracle.spatial.network.lod;

/**
 * One partition of one link level: its internal nodes, the links at them (those of the link level
 * and above) and, as external nodes, the other ends of its boundary links.
 */
public interface LogicalPartition extends LogicalBasicNetwork {
    public int getPartitionId();

    /** Adds a node that belongs to the given partition. */
    public void addNode(LogicalNetNode node, int nodePartitionId);

    /** Adds a link and joins it to its end nodes. */
    public void addLink(LogicalNetLink link);

    /** The partition a node of this partition belongs to; -1 for an unknown node. */
    public int getNodePartitionId(long nodeId);

    public int getNumberOfInternalNodes();

    public int getNumberOfExternalNodes();

    public int getNumberOfInternalLinks();

    public int getNumberOfBoundaryLinks();

    public int getNumberOfIncomingLinks();

    public int getNumberOfOutgoingLinks();

    public boolean isUserDataLoaded();

    public void setIsUserDataLoaded(boolean loaded);

    public boolean isUserDataCategoryLoaded(int category);

    public void addUserDataCategory(int category);
}
